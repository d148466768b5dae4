/*
 * A small exposure test panel. Three buttons post literal Integer codes on the bus, and the value
 * to display comes back as an Event. onFinishInflate binds the views before registering, so update
 * always has a label to write to.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class TestExpose extends LinearLayout implements View.OnClickListener {

    public TestExpose(Context context) {
        super(context);
    }

    public TestExpose(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TestExpose(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestExpose(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    void initUI() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();

        // The views are bound here instead of in the empty initUI.
        tvExposure = findViewById(R.id.tv_expose);
        btnDown = findViewById(R.id.btn_expose_down);
        btnUp = findViewById(R.id.btn_expose_up);
        btnExposureOn = findViewById(R.id.btn_expose_on);

        btnDown.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnExposureOn.setOnClickListener(this);

        // Registered after tvExposure is bound, because update writes to it as soon as an Event
        // arrives.
        BusProvider.getInstance().register( this );
        BusProvider.unregisterOnDetach(this);
    }

    Button btnDown, btnUp, btnExposureOn;
    TextView tvExposure;

    @Override
    public void onClick(View v) {

        // Each button posts a fixed boxed Integer. An id with no case posts nothing.
        switch ( v.getId() ) {
            case R.id.btn_expose_on:
                BusProvider.getInstance().post( new Integer(50841574) );
                break;
            case R.id.btn_expose_down:
                BusProvider.getInstance().post( new Integer(50841572) );
                break;
            case R.id.btn_expose_up:
                BusProvider.getInstance().post( new Integer(50841573) );
                break;
        }
    }


    @Subscribe
    public void update( Event event ) {
        // The value is shown as a plain decimal, e.g. 3 becomes "3". An Event built without
        // setValue shows 0.
        tvExposure.setText( event.value + "" );
    }

    /**
     * Carries one int. setValue returns this so the Event can be built and posted in one
     * expression.
     */
    public static class Event {
        public int value;

        public Event setValue(int value) {
            this.value = value;
            return this;
        }
    }
}
