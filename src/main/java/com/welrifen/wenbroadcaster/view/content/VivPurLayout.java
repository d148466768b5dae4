/*
 * Plain LinearLayout container that only passes construction and inflation to the base class, with
 * no child lookups and no event posting.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class VivPurLayout extends LinearLayout implements View.OnClickListener {

    public VivPurLayout(Context context) {
        super(context);
    }

    public VivPurLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VivPurLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


    }

    public VivPurLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No view is registered with this listener in the class, and the handler body is empty, so any
     * click routed here has no effect.
     */
    @Override
    public void onClick(View view) {

    }
}
