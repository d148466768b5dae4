/*
 * A LinearLayout whose height is forced to a quarter of the screen's shorter side, whatever the
 * parent or the children ask for.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MenuTopLinearLayout extends LinearLayout {
    public MenuTopLinearLayout(Context context) {
        super(context);
    }

    public MenuTopLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuTopLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuTopLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass runs first, so the children are measured with the original height spec
        // and getMeasuredWidth is valid.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are screen sizes, not the parent's spec. For 1920x1080 landscape, h/4 = 270; for
        // 1080x1920 portrait, w/4 = 270; so the height is the same in both orientations.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        if(w>h) {
            setMeasuredDimension(getMeasuredWidth(), h / 4);
        }else{
            setMeasuredDimension(getMeasuredWidth(), w / 4);
        }
    }
}
