/*
 * An overlay that darkens everything outside a centered square, whose side is 70% of the view's
 * shorter side, and marks the square's corners with green L-shaped brackets of fixed pixel size.
 * The four dark rectangles tile the area around the hole, and the brackets straddle its edges.
 * onDraw ends with invalidate, so drawing repeats continuously while the view is shown.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class QRHoverView extends View {
    Paint pArea, pPoint;
    TextPaint pText;
    int canvasWidth, canvasHeight;

    private float widthGap = 0.4f;
    private float heightGap = 0.4f;


    public QRHoverView(Context context) {
        super(context);
        init(context);
    }

    public QRHoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QRHoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QRHoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context c) {
        pArea = new Paint(Paint.ANTI_ALIAS_FLAG);
        pArea.setStyle(Paint.Style.FILL);
        pArea.setARGB(112,1,1,1);


        pPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPoint.setStyle(Paint.Style.FILL);
        // Fully opaque green for the corner brackets.
        pPoint.setARGB(255, 28, 221, 93);

        pText = new TextPaint();
        pText.setStyle(Paint.Style.FILL);
        pText.setColor(Color.WHITE);
        pText.setTextSize(60f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        int w = getWidth();
        int h = getHeight();
        // After this line, w holds the shorter of the two view sides.
        if(w > h) w = h;

        // side of the centered square: 70% of the shorter view side
        float side = w * 0.7f;
        // getWidth()/2 is integer division done before the conversion to float, so an odd width
        // drops the half pixel: 1081 gives 540.
        float centerX = getWidth()/2;
        float centerY = getHeight()/2;

        // On a 1080x1920 view: side = 756, center (540, 960), so left 162, right 918, top 582,
        // bottom 1338.
        float left = centerX - side/2;
        float right = centerX + side/2;
        float top = centerY - side/2;
        float bottom = centerY + side/2;

        // Full-width bands above and below the square, plus side pieces between top and bottom,
        // cover the outside once each.
        canvas.drawRect(0,0, getWidth(), top, pArea);
        canvas.drawRect(0,bottom, getWidth(), getHeight(), pArea);
        canvas.drawRect(0,top, left, bottom, pArea);
        canvas.drawRect(right, top, getWidth(), bottom, pArea);

        canvas.save();

        // Horizontal bracket arms are 20 px thick and centered on the edge line, and run 110 px
        // from 10 px outside the corner. In the example the top-left arm spans x 152–262, y
        // 572–592. On a square smaller than 200 px, opposite arms overlap.
        canvas.drawRect(
                left - 10f,
                top - 10f,
                left + 100f,
                top + 10f,
                pPoint
        );
        canvas.drawRect(
                right - 100f,
                top - 10f,
                right + 10f,
                top + 10f,
                pPoint
        );

        canvas.drawRect(
                left - 10f,
                bottom - 10f,
                left + 100f,
                bottom + 10f,
                pPoint
        );
        canvas.drawRect(
                right - 100f,
                bottom - 10f,
                right + 10f,
                bottom + 10f,
                pPoint
        );


        // Vertical arms are 20 px wide, centered on the side line, and run 100 px along it; the
        // horizontal arms already cover the corner itself. In the example the top-left one spans x
        // 152–172, y 582–682.
        canvas.drawRect(
                left - 10f,
                top,
                left + 10f,
                top + 100f,
                pPoint
        );
        canvas.drawRect(
                right - 10f,
                top,
                right + 10f,
                top + 100f,
                pPoint
        );

        // The bottom vertical arms end at the bottom edge and reach 100 px upward.
        canvas.drawRect(
                left - 10f,
                bottom - 100f,
                left + 10f,
                bottom,
                pPoint
        );
        canvas.drawRect(
                right - 10f,
                bottom - 100f,
                right + 10f,
                bottom,
                pPoint
        );
        canvas.restore();

        // Calling invalidate from onDraw schedules another draw, so the view redraws every frame
        // while it is visible.
        invalidate();
    }
}
