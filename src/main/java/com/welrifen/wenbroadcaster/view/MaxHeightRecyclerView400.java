/*
 * A RecyclerView that caps its measured height at maxHeight pixels by rewriting the height
 * MeasureSpec before the normal measure runs.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView400 extends RecyclerView {

    /**
     * Pixels, not dp. Code in the same package or a subclass can change it, and the new value
     * applies from the next measure pass.
     */
    public int maxHeight = 400;

    public MaxHeightRecyclerView400(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView400(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView400(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = heightSpec;
        // Set the height to at most maxHeight. Keep the width untouched.
        int height = MeasureSpec.getSize(heightSpec);
        // Only a spec larger than the cap is replaced, and the replacement is AT_MOST. For
        // example, EXACTLY 900 becomes AT_MOST 400, so the list wraps its items up to 400 px.
        // Specs of 400 or less, including UNSPECIFIED with size 0, pass through unchanged.
        if (height > maxHeight) {
            expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, expandSpec);
    }

}
