package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    private static final String TAG = SquareRelativeLayout.class.getSimpleName();

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Children are not measured here; only this view's own size is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 70% of the available width: 1000 gives 700.
        final double k = 0.7;
        int width = (int)(k * MeasureSpec.getSize(widthMeasureSpec));
        int height = (int)(k * MeasureSpec.getSize(heightMeasureSpec));

        Log.d(TAG, width+"x"+height);
        // UNSPECIFIED is mode zero, so this spec equals the plain pixel size, 700 for a width of
        // 1000.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED));
    }
}
