/*
 * Panel that talks to the rest of the app only through the bus. Each time it is inflated it posts
 * MenuConst.PAIR_RECEIVE, and a tap on its start button posts MenuConst.PAIR_INTERRUPT. The only
 * state it keeps is the button reference.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.util.BusProvider;

public class VivVtpLayout extends LinearLayout implements View.OnClickListener{

    View btnBot;

    public VivVtpLayout(Context context) {
        super(context);
    }

    public VivVtpLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivVtpLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivVtpLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initUI();

        // PAIR_RECEIVE is posted every time this layout finishes inflating, after the button lookup.
        BusProvider.getInstance().post(MenuConst.PAIR_RECEIVE);
    }

    /**
     * Expects an nsa_start child in the inflated XML; it is called from onFinishInflate, so that
     * child already exists.
     */
    @SuppressLint("WrongViewCast")
    public void initUI(){

        btnBot = findViewById(R.id.nsa_start);
        btnBot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the start button's ID triggers the interrupt post, so other views sharing this
        // listener post nothing.
        if(view.getId() == R.id.nsa_start){
            BusProvider.getInstance().post(MenuConst.PAIR_INTERRUPT);
        }
    }
}
