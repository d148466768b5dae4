/*
 * TextView that can outline its text: attributes turn the stroke on or off and set its width and
 * colour, and onDraw paints a stroke pass in the outline colour beneath the normal fill pass.
 */
package com.welrifen.wenbroadcaster.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrifen.vivider.R;

@SuppressLint("AppCompatCustomView")
public class OutlineTextView extends TextView {
    private boolean hasStroke = false;
    private float mStrokeWidth = 0.0F;
    private int mStrokeColor;

    /**
     * Skips initView, so a view made in code has no outline.
     */
    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first so the fill drawn after it covers the inner half of the
        // stroke; the saved ColorStateList is restored because setTextColor(int) replaces it.
        if (hasStroke) {
            ColorStateList states = getTextColors();
            getPaint().setAntiAlias(true);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }
        super.onDraw(canvas);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        hasStroke = a.getBoolean(R.styleable.OutlineTextView_textStroke, false);
        mStrokeWidth = a.getFloat(R.styleable.OutlineTextView_textStrokeWidth, 0.0F);
        // Defaults: no outline, width 0, white colour.
        mStrokeColor = a.getColor(R.styleable.OutlineTextView_textStrokeColor, Color.WHITE);
        a.recycle();
    }
}
