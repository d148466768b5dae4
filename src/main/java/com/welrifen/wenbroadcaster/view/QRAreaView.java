/*
 * An overlay that darkens everything outside a central box covering 20% to 80% of the view's width
 * and height, marks the box's corners with red strips 5 px thick, and draws a centered string near
 * the top. Its paints are built once in init, from every constructor. onDraw ends with invalidate,
 * so the view redraws continuously while it is shown.
 */
package com.welrifen.wenbroadcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welrifen.vivider.R;

public class QRAreaView extends View {
    Paint pArea, pPoint;
    TextPaint pText;
    int canvasWidth, canvasHeight;
    final String TAG = QRAreaView.class.getSimpleName();

    private float widthGap = 0.4f;
    private float heightGap = 0.4f;


    public QRAreaView(Context context) {
        super(context);
        init(context);
    }

    public QRAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QRAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QRAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context c) {
        pArea = new Paint(Paint.ANTI_ALIAS_FLAG);
        pArea.setStyle(Paint.Style.FILL);
        // Near-black at alpha 112 of 255, so the scene behind stays visible through the dark area.
        pArea.setARGB(112,1,1,1);


        pPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPoint.setStyle(Paint.Style.FILL);
        // Semi-opaque red used for the corner strips.
        pPoint.setARGB(170, 255, 1, 1);

        pText = new TextPaint();
        pText.setStyle(Paint.Style.FILL);
        pText.setColor(Color.WHITE);
        // Paint text size is in pixels, so the text does not scale with screen density.
        pText.setTextSize(60f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // The four rectangles tile the frame without overlap: full-width bands for 0–20% and
        // 80–100% of the height, and side columns between them. On a 1000x2000 view the undarkened
        // hole is x 200–800, y 400–1600.
        canvas.drawRect(0,0, getWidth(), getHeight() * 0.2f, pArea);
        canvas.drawRect(0,getHeight() * 0.8f, getWidth(), getHeight(), pArea);
        canvas.drawRect(0,getHeight() * 0.2f, getWidth() * 0.2f, getHeight() * 0.8f, pArea);
        canvas.drawRect(getWidth() * 0.8f,getHeight() * 0.2f, getWidth(), getHeight() * 0.8f, pArea);

        // Horizontal corner strips are 10% of the width long and 5 px thick. The top ones grow
        // downward from the 20% line and the bottom ones upward from the 80% line, so all of them
        // stay inside the hole. At a width of 1000 the top-left strip spans x 200–300.
        canvas.drawRect(getWidth() * 0.2f,getHeight() * 0.2f, getWidth() * 0.3f, getHeight() * 0.2f + 5, pPoint);
        canvas.drawRect(getWidth() * 0.7f,getHeight() * 0.2f, getWidth() * 0.8f, getHeight() * 0.2f + 5, pPoint);

        canvas.drawRect(getWidth() * 0.2f,getHeight() * 0.8f - 5, getWidth() * 0.3f, getHeight() * 0.8f, pPoint);
        canvas.drawRect(getWidth() * 0.7f,getHeight() * 0.8f - 5, getWidth() * 0.8f, getHeight() * 0.8f, pPoint);

        // Vertical strips are 5 px wide and 10% of the height long. Each one moves inward from the
        // hole's left or right edge, so together with the horizontal strips they form L-shaped
        // corners.
        canvas.drawRect(getWidth() * 0.2f,getHeight() * 0.2f, getWidth() * 0.2f + 5, getHeight() * 0.3f, pPoint);
        canvas.drawRect(getWidth() * 0.8f - 5,getHeight() * 0.2f, getWidth() * 0.8f, getHeight() * 0.3f, pPoint);

        canvas.drawRect(getWidth() * 0.2f,getHeight() * 0.7f, getWidth() * 0.2f + 5, getHeight() * 0.8f, pPoint);
        canvas.drawRect(getWidth() * 0.8f - 5,getHeight() * 0.7f, getWidth() * 0.8f, getHeight() * 0.8f, pPoint);


        // The save and restore confine the translate to the text, so later draws are not shifted.
        canvas.save();
        // The string wraps at the full view width and is centered, with a line-spacing multiplier
        // of 1, no extra spacing and no font padding.
        StaticLayout staticLayout = new StaticLayout(
                getResources().getString(R.string.qr_find_code), pText,
                getWidth(),
                Layout.Alignment.ALIGN_CENTER,
                1, 0, false
        );
        // Moves the top of the text 6% down the view, which keeps short text inside the dark top
        // band that ends at 20%.
        canvas.translate(0, getHeight() * 0.06f);
        staticLayout.draw(canvas);
        canvas.restore();

        // Calling invalidate from onDraw schedules another draw, so the view redraws every frame
        // while it is visible.
        invalidate();
    }
}
