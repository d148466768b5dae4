/*
 * A LinearLayout that keeps the normal LinearLayout measuring and can, on request, find and
 * remember an ImageView among its direct children.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only checkChild sets this, and only to true; it stays true even if that ImageView is later
     * removed.
     */
    boolean isChecked = false;
    ImageView imageView;
    /**
     * Sees only the children present at the time of the call, so it must run after they are added.
     * The loop does not stop at the first match, so with two ImageViews the later one is kept;
     * with none, both fields stay as they were.
     */
    public void checkChild() {
        for (int i=0;i<getChildCount();i++) {
            if(getChildAt(i) instanceof ImageView) {
                isChecked = true;
                imageView = (ImageView) getChildAt(i);
            }
        }
    }

    private Rect rect;

}
