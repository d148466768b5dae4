/*
 * Broadcasts a test S2PP packet over UDP and shows each packet sent and received as a line in a
 * text view. A click on the send button runs search on a worker thread. That thread broadcasts the
 * packet, interrupts the receiver thread from the previous search and starts a new receiver on the
 * same port. Each packet received comes back through onReceive, which echoes it on the UI thread
 * and, for a pair-complete code, posts a UDPRecv with a rewritten url on the bus. The view
 * registers with the bus once inflated and is unregistered when detached.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.protocol.P2SP;
import com.welrifen.wenbroadcaster.protocol.S2PP;
import com.welrifen.wenbroadcaster.protocol.VPHandler;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class TestUDPControl extends LinearLayout implements View.OnClickListener , VPHandler.ReceiveListener {
    Button btnSearch;
    TextView tvResult;
    VPHandler vpHandler = new VPHandler();
    /**
     * Holds the receiver thread started by the last search, so the next search can interrupt it
     * before starting its own.
     */
    Thread recv = null;

    public TestUDPControl(Context context) {
        super(context);
    }

    public TestUDPControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TestUDPControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestUDPControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();

        BusProvider.getInstance().register(this);
        BusProvider.unregisterOnDetach(this);
    }

    void initUI() {
        tvResult = findViewById(R.id.tv_udp_result);

        btnSearch = findViewById(R.id.btn_send);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                search();
                break;
        }
    }

    @Subscribe
    public void update(P2SP p2SP) {
        // Joins no, pin and url with "|", formats that through VPHandler and parses the result as
        // HTML before appending it, so each packet adds one entry to tvResult.
        tvResult.append(Html.fromHtml(VPHandler.getSimpleText(VPHandler.SIMPLE_TYPE_SEND, p2SP.no + "|" + p2SP.pin + "|" + p2SP.url)));
    }

    @Subscribe
    public void update(S2PP s2PP) {
        tvResult.append(Html.fromHtml(VPHandler.getSimpleText(VPHandler.SIMPLE_TYPE_SEND, s2PP.no + "|" + s2PP.pin + "|" + s2PP.message)));
    }

    void search() {
        int port = VPHandler.MIN_PORT;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // All-ones IPv4 address, the limited broadcast address, so the packet goes to
                // every host on the local segment.
                byte [] addr = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
                S2PP s2PP = vpHandler.getSimpleS2PP();
                s2PP.no = "100";

                // run is called directly, so the broadcast finishes on this worker before the old
                // receiver is interrupted and a new one is started.
                vpHandler.getBroadcastingRunnable(addr, s2PP, port).run();

                if (recv != null && !recv.isInterrupted())
                    recv.interrupt();

                // The text view may only be touched from the UI thread, so the sent packet is
                // echoed through post.
                post(new Runnable() {
                    @Override
                    public void run() {
                        update(s2PP);
                    }
                });

                recv = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        VPHandler.getReceiveRunnable(TestUDPControl.this, port).run();
                    }
                };

                // The receiver runs on its own thread, so the next search's interrupt is aimed at
                // it and this worker ends.
                recv.start();

            }
        }.start();
    }

    @Override
    public void onReceive(final P2SP p2SP, String ip) {
        post(new Runnable() {
            @Override
            public void run() {
                update(p2SP);
            }
        });

        // no must hold a decimal integer, because Integer.parseInt throws NumberFormatException
        // otherwise; by then the echo has already been queued.
        int code = Integer.parseInt(p2SP.no);

        switch (code) {
            case VPHandler.RECV_SEARCH:
                // A search reply needs nothing beyond the echo above.
                break;
            case VPHandler.RECV_PAIR_COMP:
                String senderIp = ip;
                if (senderIp.startsWith("/"))
                    senderIp = senderIp.substring(1);

                // the sender's address takes the place of the PCIP placeholder
                String url = p2SP.url.replace("PCIP", senderIp);
                // The event type equals the code just matched, and str carries the rewritten
                // url.
                BusProvider.getInstance().post(new UDPRecv(UDPRecv.PAIR_COMP, url));
                break;
        }

    }


    /**
     * Bus event for a received result: type names the code that produced it and str carries its
     * payload.
     */
    public static class UDPRecv {
        public int type;
        public String str;

        public static final int PAIR_COMP = 201;

        public UDPRecv(int type, String str) {
            this.type = type;
            this.str = str;
        }
    }

}
