/*
 * Turns tracker output into on-screen rectangles and turns touches back into tracker input.
 * Setters that receive rectangles, mode and results only store them in volatile fields and call
 * postInvalidate, so they can be called off the UI thread; onDraw then maps them through
 * frameToView. Nothing is drawn and no touch is taken until onReadyCanvas, and onClearCanvas
 * returns to that state. A tap or drag is mapped back through the inverse of the same matrix, so
 * drawing and input agree on rotation, mirroring and scale. Gimbal moves go through a queue
 * drained by one lazily started worker thread that stops when the view leaves the window.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wentracker.GimbalRotate;
import com.welrifen.wentracker.obj.WRect;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tracking overlay laid over the preview. Rectangles come in camera frame pixels (the frame size
 * given by setScreenXY) and are drawn in view pixels: the frame is turned upright for the display
 * rotation (ROTATION_90 shows it as is) and mirrored for the front camera, then scaled to the
 * view. Both callbacks report camera frame pixels too. Touches are only taken while a track runs,
 * so pinch zoom reaches the activity otherwise.
 */
public class ResizeRectangleView extends View {
    /**
     * Also names the gimbal worker thread, as TAG + "_gimbal".
     */
    final String TAG = ResizeRectangleView.class.getSimpleName();

    /**
     * DETECT draws every detected box and lets a tap pick one; TRACK draws the single tracked box;
     * ROI lets a drag mark an area.
     */
    public static final int MODE_DETECT = 1000;
    public static final int MODE_TRACK = 1001;
    public static final int MODE_ROI = 1002;

    public interface CropVisionFinishCallback {
        void onCropVisionAreaFinish(Rect cropRectFrom);
    }

    public interface TrackState {
        boolean getTrackStatus();
    }

    public interface OnSelectDetectedObjectListener {
        void onSelect(float x, float y);

        void onCancel();
    }

    Paint pDetect, pTrack, pFrame, pRoi;

    private CropVisionFinishCallback mUpCallback;
    private TrackState trackState;
    private OnSelectDetectedObjectListener selectListener;

    /**
     * Used until setScreenXY gives the real frame size; rectangles from frames of another size
     * land in the wrong place.
     */
    private int frameWidth = 1280, frameHeight = 720;
    private volatile int mode = MODE_DETECT;
    private volatile int rotation = Surface.ROTATION_90;
    private volatile boolean isFront = false;
    private volatile boolean isAF = false;
    private volatile boolean trackResult = false;
    private volatile boolean ready = false;
    /**
     * Replaced as a whole and never edited in place, so onDraw iterates one consistent array even
     * while a new one arrives.
     */
    private volatile WRect[] detectRects = new WRect[0];
    /**
     * Read once into a local in onDraw, so a swap from another thread cannot turn it null between
     * the check and the draw.
     */
    private volatile WRect trackRect = null;

    // ROI drag start and end, in view pixels.
    private float startX, startY, endX, endY;
    /**
     * True only in ROI mode, between ACTION_DOWN and ACTION_UP; onDraw shows the drag box only
     * while it is set.
     */
    private boolean dragging = false;

    private final LinkedBlockingQueue<GimbalRotate> gimbalQueue = new LinkedBlockingQueue<>();
    private Thread gimbalThread;

    public ResizeRectangleView(Context context) {
        super(context);
        init(context);
    }

    public ResizeRectangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResizeRectangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context c) {
        // Detect boxes green, tracked box red, tracked box white while isAF is set, ROI drag
        // yellow-orange.
        pDetect = strokePaint(255, 28, 221, 93);
        pTrack = strokePaint(255, 255, 1, 1);
        pFrame = strokePaint(255, 255, 255, 255);
        pRoi = strokePaint(255, 255, 200, 0);
    }

    private Paint strokePaint(int a, int r, int g, int b) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5f);
        p.setARGB(a, r, g, b);
        return p;
    }

    public void setCropVisionFinishCallback(CropVisionFinishCallback callback) {
        this.mUpCallback = callback;
    }

    public void setTrackState(TrackState trackState) {
        this.trackState = trackState;
    }

    public void setSelectDetectedObjectListener(OnSelectDetectedObjectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Size of the camera frames that the tracker's rectangles refer to.
     */
    public void setScreenXY(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        postInvalidate();
    }

    public void setIsAF(boolean isAF) {
        this.isAF = isAF;
    }

    public void setTrackResult(boolean trackResult) {
        this.trackResult = trackResult;
        postInvalidate();
    }

    public void initPoint() {
        startX = startY = endX = endY = 0;
        dragging = false;
    }

    public void onClearCanvas() {
        // Clearing ready also makes onTouchEvent refuse touches until onReadyCanvas is called
        // again.
        ready = false;
        detectRects = new WRect[0];
        trackRect = null;
        trackResult = false;
        postInvalidate();
    }

    public void onReadyCanvas() {
        ready = true;
        postInvalidate();
    }

    public void setDetectRects(WRect[] rects, boolean isFront) {
        this.isFront = isFront;
        // Detection reads the display rotation itself, while onShowTracking takes the rotation
        // from its caller.
        this.rotation = displayRotation();
        detectRects = rects == null ? new WRect[0] : rects;
        postInvalidate();
    }

    public void onShowTracking(WRect rect, int rotation, boolean isFront) {
        this.rotation = rotation;
        this.isFront = isFront;
        trackRect = rect;
        postInvalidate();
    }

    /**
     * Moves run on a worker thread. After each move it waits the move's time and drops the
     * rotations queued meanwhile: they were measured while the gimbal was still turning.
     */
    public void addGimbalRotateQueue(GimbalRotate rotate) {
        if (rotate == null)
            return;
        // The rotation is queued before the thread check, so the first call both queues it and
        // starts the thread that consumes it.
        gimbalQueue.offer(rotate);
        // Locking on the queue keeps this check-and-start from racing onDetachedFromWindow, so at
        // most one worker runs.
        synchronized (gimbalQueue) {
            if (gimbalThread == null) {
                gimbalThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (!Thread.currentThread().isInterrupted()) {
                                GimbalRotate r = gimbalQueue.take();
                                // Skipped rotations cost no wait and clear nothing; zero yaw and
                                // zero pitch means there is nothing to move.
                                if (trackState == null || !trackState.getTrackStatus() || (r.yaw == 0 && r.pitch == 0))
                                    continue;
                                WNBApplication.moveGimbal(r);
                                // time is in seconds: 0.5 blocks for 500 ms.
                                Thread.sleep((long) (r.time * 1000));
                                gimbalQueue.clear();
                            }
                        } catch (InterruptedException e) {
                            Log.d(TAG, "gimbal thread end");
                        }
                    }
                }, TAG + "_gimbal");
                // Daemon, so the worker does not keep the process alive.
                gimbalThread.setDaemon(true);
                gimbalThread.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (gimbalQueue) {
            if (gimbalThread != null)
                gimbalThread.interrupt();
            // Reset to null so the next addGimbalRotateQueue starts a fresh worker.
            gimbalThread = null;
        }
        gimbalQueue.clear();
    }

    private int displayRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the previous rotation is kept.
        return wm == null ? rotation : wm.getDefaultDisplay().getRotation();
    }

    /**
     * Camera frame pixels to view pixels. For example, ROTATION_0 turns a 1280x720 frame clockwise
     * into 720x1280, so its top-left corner lands at the view's top-right.
     */
    private Matrix frameToView() {
        Matrix m = new Matrix();
        // rw and rh are the frame's size after turning; they swap for ROTATION_0 and ROTATION_180,
        // where 1280x720 becomes 720x1280.
        float rw = frameWidth, rh = frameHeight;
        switch (rotation) {
            case Surface.ROTATION_0:
                m.postRotate(90);
                m.postTranslate(frameHeight, 0);
                rw = frameHeight;
                rh = frameWidth;
                break;
            case Surface.ROTATION_180:
                // Rotating 270 maps (x, y) to (y, -x), and the shift by frameWidth brings it back
                // on screen: corner (1280, 0) lands at (0, 0).
                m.postRotate(270);
                m.postTranslate(0, frameWidth);
                rw = frameHeight;
                rh = frameWidth;
                break;
            case Surface.ROTATION_270:
                // Upside down: corner (0, 0) moves to (1280, 720).
                m.postRotate(180);
                m.postTranslate(frameWidth, frameHeight);
                break;
        }
        if (isFront) {
            // Mirrors within the turned frame: with rw 720, x 100 becomes 620.
            m.postScale(-1, 1);
            m.postTranslate(rw, 0);
        }
        // Skipped before layout, where a zero size would collapse the matrix and make it
        // non-invertible. With a 720x1280 turned frame on a 1080x1920 view, both scales are 1.5;
        // the two scales differ when the aspect ratios do.
        if (getWidth() > 0 && getHeight() > 0)
            m.postScale(getWidth() / rw, getHeight() / rh);
        return m;
    }

    private RectF toView(Matrix m, WRect r) {
        // WRect gives x, y, width and height; mapRect returns the bounding box, which is exact for
        // turns by multiples of 90 degrees.
        RectF out = new RectF(r.x, r.y, r.x + r.width, r.y + r.height);
        m.mapRect(out);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready)
            return;
        Matrix m = frameToView();
        if (mode == MODE_DETECT) {
            for (WRect r : detectRects)
                canvas.drawRect(toView(m, r), pDetect);
        } else if (mode == MODE_TRACK) {
            WRect r = trackRect;
            if (trackResult && r != null)
                canvas.drawRect(toView(m, r), isAF ? pFrame : pTrack);
        } else if (mode == MODE_ROI && dragging) {
            // Drawn in view pixels without the matrix; min and max let the drag go in any
            // direction.
            canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), pRoi);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes the touch on, which is how pinch zoom reaches the activity when
        // no track runs.
        if (!ready || trackState == null || !trackState.getTrackStatus())
            return false;
        // Clamped to the view, so a drag past the edge still maps inside the frame.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = endX = x;
                startY = endY = y;
                dragging = mode == MODE_ROI;
                break;
            case MotionEvent.ACTION_MOVE:
                endX = x;
                endY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endX = x;
                endY = y;
                // In TRACK mode there are no candidate boxes, so a tap ends in onCancel.
                if (mode == MODE_ROI)
                    finishRoi();
                else
                    selectAt(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                initPoint();
                invalidate();
                break;
        }
        return true;
    }

    private void finishRoi() {
        dragging = false;
        invalidate();
        Matrix inv = new Matrix();
        // Inversion fails only for a singular matrix; the drag is then dropped.
        if (!frameToView().invert(inv))
            return;
        RectF f = new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
        inv.mapRect(f);
        // Rounded to whole frame pixels; intersect clips to the frame and returns false when there
        // is no overlap, and isEmpty drops a tap without a drag.
        Rect r = new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
        if (!r.intersect(0, 0, frameWidth, frameHeight) || r.isEmpty())
            return;
        if (mUpCallback != null)
            mUpCallback.onCropVisionAreaFinish(r);
    }

    private void selectAt(float x, float y) {
        if (selectListener == null)
            return;
        Matrix m = frameToView();
        // Only DETECT mode offers boxes to pick; in other modes every tap reports onCancel.
        WRect[] rects = mode == MODE_DETECT ? detectRects : new WRect[0];
        for (WRect r : rects) {
            // The first box in array order that holds the point wins when boxes overlap.
            if (toView(m, r).contains(x, y)) {
                Matrix inv = new Matrix();
                float[] p = {x, y};
                if (m.invert(inv))
                    inv.mapPoints(p);
                // Reports the tapped point in frame pixels, not the box's center.
                selectListener.onSelect(p[0], p[1]);
                return;
            }
        }
        selectListener.onCancel();
    }
}
