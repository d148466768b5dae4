/*
 * A ScrollView that forwards each scroll-position change to an optional listener after its own
 * handling has run.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MenuScrollLayout extends ScrollView {
    public MenuScrollLayout(Context context) {
        super(context);
    }

    public MenuScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Package-private, with no setter, so only code in this package can assign it; while it is
     * null, scroll changes are not forwarded.
     */
    OnScrollListener onScrollChangeListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent handles the change first, so the listener sees the scroll already applied.
        super.onScrollChanged(l, t, oldl, oldt);

        if(onScrollChangeListener!=null)
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnScrollListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
