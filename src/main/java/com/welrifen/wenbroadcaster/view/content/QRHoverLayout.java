/*
 * An overlay with change-camera, reconnect and help controls, each turning a tap into a MenuConst
 * code posted on the bus. The view only posts and never subscribes. At startup, initView hides the
 * reconnect control when no pair IP is stored. Other code can show or hide it later through
 * visibleReconnect.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class QRHoverLayout extends RelativeLayout implements View.OnClickListener {

    public QRHoverLayout(Context context) {
        super(context);
    }

    public QRHoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRHoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QRHoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View view) {

        switch ( view.getId() ) {
            case R.id.qhl_iv_cam:
                Log.d("QRHoverLayout", "OnClick_CHANGE_CAM");
                // CHANGE_CAM is also the code BottomMenu's change-camera button posts, so both reach
                // the same subscribers.
                BusProvider.getInstance().post(MenuConst.CHANGE_CAM);
                break;
            case R.id.qhl_reconnect:
                Log.d("QRHoverLayout", "OnClick_PAIR_RECONNECT");
                BusProvider.getInstance().post(MenuConst.PAIR_RECONNECT);
                break;
            case R.id.qhl_link:
                Log.d("QRHoverLayout", "OnClick_PAIR_HELP");
                BusProvider.getInstance().post(MenuConst.PAIR_HELP);
                break;
        }
    }

    /**
     * Bound in initView. They stay null until onFinishInflate has run.
     */
    View changeCam, reconnect;
    TextView tvHelp;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    void initView() {
        changeCam = findViewById(R.id.qhl_iv_cam);
        reconnect = findViewById(R.id.qhl_reconnect);
        tvHelp = findViewById(R.id.qhl_link);
        // setPaintFlags replaces every existing paint flag with the underline flag alone.
        tvHelp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG) ;

        changeCam.setOnClickListener(this);
        reconnect.setOnClickListener(this);
        tvHelp.setOnClickListener(this);

        // An empty stored pair IP hides reconnect at startup. A later visibleReconnect(true) can
        // still show it.
        if ( OptionHelper.Default.Pair.getPairInfo().ip.equals("") )
            reconnect.setVisibility(View.GONE);
    }

    /**
     * Only usable after inflation, because reconnect is looked up in initView.
     */
    public void visibleReconnect( boolean visible ) {
        Log.d("QRHoverLayout", "visibleReconnect - " + visible);
        reconnect.setVisibility( visible ? VISIBLE : GONE );
    }
}
