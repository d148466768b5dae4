// Stand-in for android.net.rtp.RtpStream, which Robolectric's android-all lacks: keeps the
// addresses and mode that the app gives; no RTP packets are sent (the audio device isn't here).
package android.net.rtp;

import java.net.InetAddress;
import java.net.SocketException;

public class RtpStream {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEND_ONLY = 1;
    public static final int MODE_RECEIVE_ONLY = 2;

    private final InetAddress localAddress;
    private InetAddress remoteAddress;
    private int remotePort = -1;
    private int mode = MODE_NORMAL;

    RtpStream(InetAddress address) throws SocketException {
        if (address == null) throw new SocketException("no local address");
        localAddress = address;
    }

    public InetAddress getLocalAddress() { return localAddress; }

    public InetAddress getRemoteAddress() { return remoteAddress; }

    public int getRemotePort() { return remotePort; }

    public int getMode() { return mode; }

    public void setMode(int mode) { this.mode = mode; }

    public void associate(InetAddress address, int port) {
        remoteAddress = address;
        remotePort = port;
    }

    public void release() { remoteAddress = null; }
}
