/*
 * Panel whose start button is gated on Wi-Fi. After inflation the button is wired to this
 * listener. A tap posts the integer 4 on the app bus when NetworkStatus.checkWifi reports true,
 * and otherwise shows a toast with the wcv_mid_title string.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.NetworkStatus;
import com.welrifen.wenbroadcaster.util.RyudUtil;

public class VivWCLayout extends LinearLayout implements View.OnClickListener {

    View btnBot;

    public VivWCLayout(Context context) {
        super(context);
    }

    public VivWCLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivWCLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivWCLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();
    }

    @SuppressLint("WrongViewCast")
    public void initUI(){
        btnBot = findViewById(R.id.nsa_start);

        btnBot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nsa_start) {
            // The check runs at tap time, so turning Wi-Fi on or off while the panel is shown
            // changes the result of the next tap; nothing is posted while it reports false.
            if (NetworkStatus.checkWifi(getContext())) {
                BusProvider.getInstance().post(4);
            } else {
                RyudUtil.simpleToast(getContext(), R.string.wcv_mid_title);
            }
        }
    }
}
