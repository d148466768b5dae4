// Stand-in for android.net.rtp.AudioCodec (see RtpStream).
package android.net.rtp;

public class AudioCodec {
    /**
     * Only PCMU exists here, unlike the platform class, which also defines PCMA, GSM, AMR and
     * others.
     */
    public static final AudioCodec PCMU = new AudioCodec(0, "PCMU/8000");

    public final int type;
    public final String rtpmap;

    private AudioCodec(int type, String rtpmap) {
        this.type = type;
        this.rtpmap = rtpmap;
    }
}
