/*
 * An ImageView that keeps a ColorStateList and sets its color filter to the list's color for the
 * current drawable state, so the tint follows states such as pressed or selected.
 * setColorFilter(ColorStateList) stores the list and applies it once; drawableStateChanged
 * re-applies it on each state change while the list is stateful.
 */
package com.welrifen.wenbroadcaster.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class TintImageView extends ImageView  {
    private ColorStateList tint;

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TintImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TintImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // tint is null until the list overload is called, so state changes before then are
        // ignored.
        if (tint != null && tint.isStateful()) {
            updateTintColor();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        // tint must be non-null; a state with no match gives color 0.
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void updateTintColor() {
        int color = tint.getColorForState(getDrawableState(), 0);
        // Calls the int overload of setColorFilter, which leaves the stored list in place.
        setColorFilter(color);
    }
}
