package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom text view which automatically resizes text to fit within bounds.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Interface to listen for a text resize event.
     */
    public interface OnTextResizeListener {
        /**
         * Notification that the text size has changed.
         *
         * @param textView    instance of the textView that the size changed on.
         * @param oldSize     the old size before text change.
         * @param newSize     the new size after text change.
         */
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    /**
     * Both limits are in pixels, because the fitted size is applied with COMPLEX_UNIT_PX.
     */
    public static final float MAX_TEXT_SIZE = 128;
    public static final float MIN_TEXT_SIZE = 26;

    private boolean mNeedsResize = false;
    private float mMaxTextSize = MAX_TEXT_SIZE;
    private float mMinTextSize = MIN_TEXT_SIZE;
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;
    private float mTextSize;
    private OnTextResizeListener mTextResizeListener;

    // if we should add ellipsis or not
    private boolean mAddEllipsis = true;
    private static final String mEllipsis = "...";

    /**
     * Caps the bisection at 29 halvings. With the default 26 to 128 range, the gap drops to 1
     * pixel or less after 7.
     */
    private static final int BISECTION_LOOP_WATCH_DOG = 30;


    public AutoResizeTextView(final Context context) {
        this(context, null);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);

        // using super's textSize attr value as default text size
        mTextSize = getTextSize();
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // If this runs from the superclass constructor, field initializers have not run yet.
        // mNeedsResize is then reset to false by its initializer, and mTextSize is still 0, so
        // resetTextSize does nothing.
        mNeedsResize = true;
        // Since this view may be reused, it is good to reset the text size
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    /**
     * Resize text listener
     *
     * @param listener OnTextResizeListener for the text size changes
     */
    public void setOnResizeListener(final OnTextResizeListener listener) {
        mTextResizeListener = listener;
    }

    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        // resizeText also applies its result through this override, so after a fit mTextSize holds
        // the fitted size, and resetTextSize restores that size.
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        // Kept so the StaticLayout measurements use the same spacing the view draws with.
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Set the upper text size limit and invalidate the view
     *
     * @param maxTextSize the max text size limit
     */
    public void setMaxTextSize(final float maxTextSize) {
        mMaxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit.
     *
     * @return the max text size
     */
    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize the min text size
     */
    public void setMinTextSize(final float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit.
     *
     * @return the min text size
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * Set flag to add ellipsis to text that overflows at the smallest text size
     *
     * @param addEllipsis true if we add ellipsis, false otherwise
     */
    public void setAddEllipsis(final boolean addEllipsis) {
        mAddEllipsis = addEllipsis;
    }

    /**
     * Return flag to add ellipsis to text that overflows at the smallest text size
     */
    public boolean getAddEllipsis() {
        return mAddEllipsis;
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize() {
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom) {
        if (changed || mNeedsResize) {
            // Uses compound padding, which includes drawable space, while resizeText() with no
            // arguments subtracts plain padding only.
            final int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            final int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Resize the text size with default width and height
     */
    public void resizeText() {
        final int heightLimit = getHeight() - getPaddingBottom()
                - getPaddingTop();
        final int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(widthLimit, heightLimit);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param width  the width to fit the text to
     * @param height the height to fit the text to
     */
    public void resizeText(final int width, final int height) {
        final CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text or if mTextSize has not been initialized
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || mTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        final TextPaint textPaint = getPaint();

        // Store the current text size
        final float oldTextSize = textPaint.getTextSize();

        // Start for our lower bound on the text size
        float lowerTextSize = mMinTextSize;
        // The result is the largest tried size whose layout fits the height, or mMinTextSize if
        // none fits. It never exceeds mMaxTextSize.
        float higherTextSize = mMaxTextSize;

        // get the calculated text height at the middle of the size range
        int targetTextHeight = getTextHeight(text, textPaint, width,(lowerTextSize + higherTextSize) / 2);

        // bisect the size range until the text fits the height
        int loops = 1;
        while (loops < BISECTION_LOOP_WATCH_DOG
                && higherTextSize - lowerTextSize > 1) {
            final float proposedSize = (lowerTextSize + higherTextSize) / 2;

            targetTextHeight = getTextHeight(text, textPaint, width,proposedSize);
            if (targetTextHeight > height) {
                higherTextSize = proposedSize; // too big
            } else {
                lowerTextSize = proposedSize; // too small
            }

            loops ++;
        }

        // Re-measure at the chosen size, since the last height computed in the loop may belong to
        // a rejected size.
        targetTextHeight = getTextHeight(text, textPaint, width, lowerTextSize);

        // check for ellipsize option
        if (mAddEllipsis && lowerTextSize == mMinTextSize && targetTextHeight > height) {
            // Ellipsis is added only when even the minimum size overflows the height.
            final TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(lowerTextSize);
            final StaticLayout layout = new StaticLayout(text, paint, width,
                    Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, false);
            if (layout.getLineCount() > 0) {
                // getLineForVertical gives the line at y = height, so the line before it is the
                // last one that ends above the limit. A result of -1 means not even the first line
                // fits, and the text is cleared.
                final int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine < 0) {
                    setText("");
                } else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText(mEllipsis);

                    // Drops one character at a time from the end of that line until the line plus
                    // "..." fits the width.
                    while (width < lineWidth + ellipseWidth) {
                        lineWidth = paint.measureText(text.subSequence(start,
                                --end + 1).toString());
                    }
                    // setText re-enters onTextChanged, which sets mNeedsResize and resets the
                    // size. The setTextSize below then applies the fitted size, and the flag is
                    // cleared at the end.
                    setText(text.subSequence(0, end) + mEllipsis);
                }
            }
        }

        // use new text size and line spacing
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextSize);
        setLineSpacing(mSpacingAdd, mSpacingMult);

        // notify the text size changed
        if (mTextResizeListener != null) {
            // Both sizes passed to the listener are in pixels.
            mTextResizeListener.onTextResize(this, oldTextSize, lowerTextSize);
        }

        // clear the resize flag
        mNeedsResize = false;
    }

    /**
     * Measures on a copy of the paint so trial sizes never change the size the view draws with.
     */
    private int getTextHeight(CharSequence originalText, TextPaint drawTextPaint, int width, float textSize){
        final TextPaint paint = new TextPaint(drawTextPaint);
        paint.setTextSize(textSize);

        final StaticLayout layout = new StaticLayout(originalText, paint,  width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
        return layout.getHeight();
    }
}
