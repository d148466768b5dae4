/*
 * A RecyclerView whose measured height is capped at maxHeight pixels, and whose width is measured
 * as the parent asks.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * In pixels, because it is compared with and placed into MeasureSpec sizes.
     */
    public int maxHeight = 400;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = heightSpec;
        // Set the height to at most maxHeight. Keep the width untouched.
        int height = MeasureSpec.getSize(heightSpec);
        // A parent size above the cap becomes AT_MOST maxHeight in any mode. For example, EXACTLY
        // 1000 turns into AT_MOST 400, so a match_parent list can end up shorter than its parent.
        // A spec at or under the cap passes unchanged, so an UNSPECIFIED spec of size 0 is not
        // capped.
        if (height > maxHeight) {
            expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, expandSpec);
    }

}
