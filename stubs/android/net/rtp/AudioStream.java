// Stand-in for android.net.rtp.AudioStream (see RtpStream): a stream joins one AudioGroup.
package android.net.rtp;

import java.net.InetAddress;
import java.net.SocketException;

public class AudioStream extends RtpStream {
    private AudioCodec codec;
    private AudioGroup group;

    public AudioStream(InetAddress address) throws SocketException {
        super(address);
    }

    /**
     * No busy check here, unlike the platform class, which throws IllegalStateException while the
     * stream is in a group.
     */
    public void setCodec(AudioCodec codec) { this.codec = codec; }

    public AudioCodec getCodec() { return codec; }

    public AudioGroup getGroup() { return group; }

    public void join(AudioGroup group) {
        if (this.group != null) this.group.remove(this);
        this.group = group;
        if (group != null) group.add(this);
    }

    @Override
    public void release() {
        join(null);
        super.release();
    }
}
