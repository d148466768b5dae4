/*
 * Draws a divider drawable at the bottom of attached RecyclerView rows, over the item views. The
 * orientation value only chooses the side inset, 13dp or 15dp, which applies when the list clips
 * to its padding. One Rect, mBounds, is reused for every child's bounds.
 */
package com.welrifen.wenbroadcaster.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.wenbroadcaster.WNBApplication;

public class DividerItemDecorator extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private Drawable mDivider;
    private int mOrientation;
    private final Rect mBounds = new Rect();

    /**
     * Stores the orientation without checking it, unlike setOrientation, so any value other than
     * HORIZONTAL gets the 15dp inset.
     */
    public DividerItemDecorator(Drawable divider, int orientation) {
        mDivider = divider;
        mOrientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both orientations draw the row dividers
        drawVertical(c, parent);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int left;
        int right;
        // save and restore keep the clip set below from affecting later drawing on the same
        // canvas.
        canvas.save();
        if (parent.getClipToPadding()) {
            // With clipToPadding on, dividers are inset from both sides and clipped to the
            // vertical padding. With it off, they span the full width without clipping.
            left = (mOrientation == HORIZONTAL) ? (int) WNBApplication.dp2Float(13) : (int) WNBApplication.dp2Float(15);
            right = parent.getWidth() - ((mOrientation == HORIZONTAL) ? (int) WNBApplication.dp2Float(13) : (int) WNBApplication.dp2Float(15));

            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // With 10 attached children the loop draws 7 dividers, for indexes 0 to 6. With 3 or fewer
        // it draws none.
        int childCount = parent.getChildCount();
        Log.d("Divider", "" + childCount);
        // The last three children get no divider
        for (int i = 0; i <= childCount - 4; i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps the divider attached to a row while the row animates. The
            // divider sits inside the row's bottom edge, one intrinsic height tall.
            int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        int top, bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Mirrors drawVertical for columns: each divider ends at the child's right edge plus
            // translationX and spans the padded height.
            int right = mBounds.right + Math.round(child.getTranslationX());
            int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }
}
