/*
 * AsyncTask that sends the bundled raw resource test to a host over TCP. doInBackground opens a
 * socket to ip and port, writes the tag "file" and the name "test.mp3" with writeUTF, then copies
 * the resource in 4096-byte chunks, logging elapsed time and byte count; it returns 79 on success
 * and -1 on any exception.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrifen.vivider.R;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class Raw2PC extends AsyncTask<Void, Void ,Integer> {

    String ip;
    int port;
    Context context;

    public Raw2PC(String ip, int port, Context context) {
        this.ip = ip;
        this.port = port;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        Integer result = -1;
        long StartTime = 0;
        long EndTime = 0;

        // Both are closed when the block ends, whether it finishes or throws.
        try (Socket s = new Socket ( ip, port );
             BufferedInputStream in = new BufferedInputStream(context.getResources().openRawResource(R.raw.test))) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // writeUTF prefixes each string with a two-byte length so the receiver can split tag
            // and name; the file bytes follow with no length, so only the socket closing marks
            // their end.
            out.writeUTF("file");
            out.flush();

            out.writeUTF("test.mp3");

            int len = 0;
            byte[] buff = new byte[4096];

            // Timing covers only the copy loop, not connecting or the header strings.
            StartTime = System.currentTimeMillis();
            long TotalSize = 0;
            while ( ( len = in.read (buff) ) != -1 )
            {
                out.write (buff, 0, len);
                TotalSize += len;
            }

            EndTime = System.currentTimeMillis();

            Log.d("Raw2PC", "GAP - "+ (EndTime - StartTime));
            Log.d("Raw2PC", "TSize - "+TotalSize);

            out.flush();

            result = 79;
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
            result = -1;
        }
        return result;
    }
}
