/*
 * A tuning panel that nudges the static translation, zoom and rotation fields on SizeCalculator
 * and shows their current values. Each step button changes one static field, and onClick then
 * refreshes all four labels. Three further buttons post literal Integer codes on the bus. A bus
 * Event carries no data and only triggers the same refresh, so other code that changes these
 * fields can ask the panel to redraw.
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
import com.welrifen.encoder.utils.gl.SizeCalculator;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class MatrixTest extends LinearLayout implements View.OnClickListener {

    public MatrixTest(Context context) {
        super(context);
    }

    public MatrixTest(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MatrixTest(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MatrixTest(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Step buttons. The "Sub" pair moves X by 0.01 instead of 0.1.
     */
    View transXup, transXdown;
    View transXupSub, transXdownSub;
    View transYup, transYdown;
    View zoomUp, zoomDown;
    View rUp, rDown;

    /**
     * Empty, so all view binding happens directly in onFinishInflate.
     */
    void initUI() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        transXup = findViewById( R.id.x_up );
        transXdown = findViewById( R.id.x_down );
        transXupSub = findViewById( R.id.x_up_sub );
        transXdownSub = findViewById( R.id.x_down_sub );
        transYup = findViewById( R.id.y_up );
        transYdown = findViewById( R.id.y_down );
        zoomUp = findViewById(R.id.z_up );
        zoomDown = findViewById(R.id.z_down );
        rUp = findViewById( R.id.r_up );
        rDown = findViewById( R.id.r_down );

        transXup.setOnClickListener( this );
        transXdown.setOnClickListener( this );
        transXupSub.setOnClickListener( this );
        transXdownSub.setOnClickListener( this );
        transYup.setOnClickListener( this );
        transYdown.setOnClickListener( this );
        zoomUp.setOnClickListener( this );
        zoomDown.setOnClickListener( this );
        rUp.setOnClickListener( this );
        rDown.setOnClickListener( this );

        tvTransX = findViewById( R.id.tv_x );
        tvTransY = findViewById( R.id.tv_y );
        tvZoom = findViewById( R.id.tv_z );
        tvRot = findViewById( R.id.tv_r );

        btnEptz = findViewById( R.id.btn_eptz );
        btnInit = findViewById( R.id.btn_init );
        btnStart = findViewById( R.id.btn_start );

        btnEptz.setOnClickListener( this );
        btnInit.setOnClickListener( this );
        btnStart.setOnClickListener( this );

        // Must follow the TextView lookups, because updateValues writes into them.
        updateValues();
        // Registered only after the labels are bound, since getEvent calls updateValues.
        BusProvider.getInstance().register( this );
        BusProvider.unregisterOnDetach(this);
    }

    TextView tvTransX, tvTransY, tvZoom, tvRot;
    Button btnEptz, btnInit, btnStart;

    /**
     * "%.2f" rounds for display using the default locale, e.g. 0.1f + 0.1f shows as 0.20. Rotation
     * is printed as the raw integer.
     */
    void updateValues() {
        tvTransX.setText( String.format( "%.2f", SizeCalculator.transX ) );
        tvTransY.setText( String.format( "%.2f", SizeCalculator.transY ) );
        tvZoom.setText( String.format( "%.2f", SizeCalculator.zoom ) );
        tvRot.setText( SizeCalculator.staticRotation + "" );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eptz:
                BusProvider.getInstance().post( new Integer( 5004949 ) );
                break;
            case R.id.btn_init:
                BusProvider.getInstance().post( new Integer( 5004951 ) );
                break;
            case R.id.btn_start:
                BusProvider.getInstance().post( new Integer( 5004950 ) );
                break;
            case R.id.x_up:
                // Each step adds a float and the result is not clamped, so zoom and translation
                // can go negative. Repeated steps accumulate float error that the two-decimal
                // display hides.
                SizeCalculator.transX += 0.1f;
                break;
            case R.id.x_down:
                SizeCalculator.transX -= 0.1f;
                break;
            case R.id.x_up_sub:
                SizeCalculator.transX += 0.01f;
                break;
            case R.id.x_down_sub:
                SizeCalculator.transX -= 0.01f;
                break;
            case R.id.y_up:
                SizeCalculator.transY += 0.1f;
                break;
            case R.id.y_down:
                SizeCalculator.transY -= 0.1f;
                break;
            case R.id.z_up:
                SizeCalculator.zoom += 0.1f;
                break;
            case R.id.z_down:
                SizeCalculator.zoom -= 0.1f;
                break;
            case R.id.r_up:
                // Rotation cycles through 0, 90, 180 and 270. For example, 270 + 90 gives 360,
                // which wraps to 0. This holds while the value starts at a multiple of 90 in that
                // range.
                SizeCalculator.staticRotation += 90;
                if ( SizeCalculator.staticRotation == 360 )
                    SizeCalculator.staticRotation = 0;
                break;
            case R.id.r_down:
                // At 0, the value is first raised to 360 so that subtracting 90 gives 270 instead
                // of -90.
                if ( SizeCalculator.staticRotation == 0 )
                    SizeCalculator.staticRotation = 360;
                SizeCalculator.staticRotation -= 90;
                break;
        }
        // The refresh runs after every click, including the three buttons that only post codes.
        updateValues();
    }

    @Subscribe
    public void getEvent( Event event ) {
        updateValues();
    }
    public static class Event {

    }
}
