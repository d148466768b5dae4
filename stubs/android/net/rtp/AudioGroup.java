// Stand-in for android.net.rtp.AudioGroup (see RtpStream): keeps its streams and its mode.
package android.net.rtp;

import java.util.ArrayList;
import java.util.List;

public class AudioGroup {
    public static final int MODE_ON_HOLD = 0;
    public static final int MODE_MUTED = 1;
    public static final int MODE_NORMAL = 2;

    private final List<AudioStream> streams = new ArrayList<>();
    private int mode = MODE_ON_HOLD;

    public synchronized AudioStream[] getStreams() { return streams.toArray(new AudioStream[0]); }

    public int getMode() { return mode; }

    /**
     * Any int is kept here, while the platform class rejects modes out of its range with
     * IllegalArgumentException.
     */
    public void setMode(int mode) { this.mode = mode; }

    public synchronized void clear() {
        for (AudioStream stream : getStreams()) stream.join(null);
    }

    synchronized void add(AudioStream stream) { streams.add(stream); }

    synchronized void remove(AudioStream stream) { streams.remove(stream); }
}
