/*
 * Converts tracked-object positions, given as pixel rectangles or as 0..1 points, into a pan
 * translation and a zoom, and writes them into SizeCalculator's static fields, so all state here
 * is static and shared. The camera and encoder sizes stored by initEptzCnE feed getCoord and
 * getMinZoom, so they should be set before initEptz or any move. getCoord maps a point to a
 * translation, clamped so the crop stays inside the frame, and getCurEptzPoint maps a translation
 * back to a point. EptzMoveThread smooths motion by stepping a current point toward the latest
 * target every 10 ms through getSimpleMovePoint and moveEptzPoint.
 */
package com.welrifen.wentracker;

import android.graphics.PointF;
import android.util.Log;

import com.welrifen.encoder.utils.gl.SizeCalculator;
import com.welrifen.wentracker.obj.WRect;

import org.opencv.core.Rect2d;

public class EptzHelper {
    private static final String TAG = "EptzHelper";
    /**
     * With equal camera and encoder defaults, getMinZoom is 1 until initEptzCnE stores real sizes.
     */
    public static int cameraHeight = 1080;
    public static int cameraWidth = 1920;
    public static int encoderHeight = 1080;
    public static int encoderWidth = 1920;
    /**
     * Step per tick in 0..1 frame units, used by getSimpleMovePoint; with the thread's 10 ms
     * sleep, 0.001 moves about a tenth of the frame per second.
     */
    public static float mvX = 0.001f;
    public static float mvY = 0.001f;
    
    /**
     * Resets to no pan and zoom 1, whatever the stored sizes are.
     */
    public static void initEptz(boolean usingEptz) {
        SizeCalculator.usingEptz = usingEptz;
        SizeCalculator.transX = 0.f;
        SizeCalculator.transY = 0.f;
        SizeCalculator.zoom = 1.f;
    }
    
    public static void initEptz(boolean usingEptz, int w, int h) {
        initEptz(usingEptz);
        // For 1920x1080, w/h is about 1.778, so both translations become -(1 - 0.5625) = -0.4375.
        SizeCalculator.transX = -1 * (1 - 1f/((float)w/h));
        SizeCalculator.transY = -1 * (1 - 1f/((float)w/h));
        SizeCalculator.zoom = getMinZoom();
    }
    
    public static void initEptzCnE(int cw , int ch, int ew, int eh) {
        cameraWidth = cw;
        cameraHeight = ch;
        encoderWidth = ew;
        encoderHeight = eh;
        
        Log.d(TAG, cameraWidth + "x" + cameraHeight + " | " + encoderWidth + "x" + encoderHeight);
    }
    
    public static PointF getScreenRatio(int sw, int sh, Rect2d rect) {
        PointF ratio = new PointF();
        
        // The center is truncated to a whole pixel before dividing, e.g. x 100 and width 50 on a
        // 1000-wide screen give 125 and a ratio of 0.125.
        int x = (int) (rect.x + rect.width/2);
        int y = (int) (rect.y + rect.height/2);
        
        ratio.x = (float)x/sw;
        ratio.y = (float)y/sh;
        
        return ratio;
    }
    
    public static PointF getScreenRatio(int sw, int sh, WRect rect) {
        PointF ratio = new PointF();
        
        int x = (int) (rect.x + rect.width/2.0);
        int y = (int) (rect.y + rect.height/2.0);
        
        ratio.x = (float)x/sw;
        ratio.y = (float)y/sh;
        
        return ratio;
    }
    
    public static void moveEptzPoint(int sw, int sh, Rect2d rect) {
        // An axis whose size is 0 is skipped to avoid dividing by zero, leaving that translation
        // unchanged.
        if (sw != 0) {
            int x = (int) (rect.x + rect.width/2);
            SizeCalculator.transX = getCoord(SizeCalculator.zoom, (float)x/sw);
        }
        
        if (sh != 0) {
            // Y is flipped so the ratio is measured from the bottom of the screen, matching the 1
            // - y used by the point-based overloads.
            int y = sh - (int) (rect.y + rect.height/2);
            SizeCalculator.transY = getCoord(SizeCalculator.zoom, (float)y/sh);
        }
    }
    
    public static void moveEptzPoint(PointF point) {
        float etx = getCoord(SizeCalculator.zoom, point.x);
        float ety = getCoord(SizeCalculator.zoom, 1 - point.y);
    
        // At zoom exactly 1 the pan is forced to 0 even though the computed values are still
        // logged.
        if (SizeCalculator.zoom == 1) {
            SizeCalculator.transX = 0;
            SizeCalculator.transY = 0;
        } else {
            SizeCalculator.transX = etx;
            SizeCalculator.transY = ety;
        }
        
        
        Log.d("EPTZ_MOVE", "ZOOM - " + SizeCalculator.zoom + " Move to X - "  + etx + "  Y - "  + ety);
    }
    
    /**
     * Inverse of getCoord on both translations. cde is camera width over encoder width, e.g.
     * 3840/1920 = 2 gives startEptzPos 0.5, and at zoom 1 translations 0, -0.5 and -1 give 0.25,
     * 0.5 and 0.75.
     */
    public static PointF getCurEptzPoint() {
        PointF point = new PointF();
    
        float cde = ((float)cameraWidth/encoderWidth);
    
        Log.d("GCEP", "cde = " + cde);
        // 전체 사이즈에 대한 한화면 사이즈 비율
        float startEptzPos = (1 - 1 / cde);
        // The factor is the reciprocal of getCoord's slope: for cde 2 at zoom 1 it is -0.5,
        // against getCoord's -2 per unit of coord.
        float maxMovableRatio = (movableEptzRectMax(cde, SizeCalculator.zoom) - 0.5f) / (1 / cde - SizeCalculator.zoom);
    
        point.x = (SizeCalculator.transX + startEptzPos) * maxMovableRatio + 0.5f;
        point.y = (SizeCalculator.transY + startEptzPos) * maxMovableRatio + 0.5f;
    
        return point;
    }

    /**
     * Computes the translation for the rectangle's center without applying it; unlike
     * moveEptzPoint, a zero size is not guarded.
     */
    public static PointF getEptzPoint(int sw, int sh, Rect2d rect) {

        PointF point = new PointF();

        int x = (int) (rect.x + rect.width /2);
        int y = sh - (int) (rect.y + rect.height /2);

        float etx = getCoord(SizeCalculator.zoom, (float)x/sw);
        float ety = getCoord(SizeCalculator.zoom, (float)y/sh);
        
        point.x = etx;
        point.y = ety;
        
        return point;
    }

    public static PointF getEptzPoint(PointF p) {
        PointF point = new PointF();
    
        point.x = getCoord(SizeCalculator.zoom, p.x);
        point.y = getCoord(SizeCalculator.zoom, 1 - p.y);
    
        return point;
    }
    
    /**
     * Y values are flipped with 1 - value, as in the PointF overloads.
     */
    public static float getEptzPoint(float value, boolean isX) {
        if (isX) {
            return getCoord(SizeCalculator.zoom, value);
        } else {
            return getCoord(SizeCalculator.zoom, 1 - value);
        }
    }

    // returns false when the zoom was clamped to the minimum zoom
    public static boolean setZoom(float zoom) {
        boolean isValid = true;
        // e.g. with a 3840 camera and a 1920 encoder, min zoom is 0.5, so asking for 0.3 stores
        // 0.5 and returns false.
        if (zoom < getMinZoom()) {
            zoom = getMinZoom();
            isValid = false;
        }
        
        SizeCalculator.zoom = zoom;
        
        return isValid;
    }
    
    public static float getTransX() {
        return SizeCalculator.transX;
    }

    public static float getTransY() {
        return SizeCalculator.transY;
    }

    public static float getZoom() {
        return SizeCalculator.zoom;
    }

    /**
     * Encoder width over camera width, so the crop can never be zoomed out past the full camera
     * frame.
     */
    public static float getMinZoom() {
        return (float) encoderWidth/cameraWidth;
    }
    
    public static float getMaxMovable(float movableRatio) {
        // With cde 2 the leading term is 1 - 2/2 = 0, so the result equals movableRatio.
        return (1 - 1/(((float) cameraWidth / encoderWidth))*2) + movableRatio;
    }
    
    public static float getMinMovable(int cw, int ch, float movableRatio) {
        return movableRatio - 1;
    }
    
    public static float movableRange(float vw) {
        return vw - 1/((float)cameraWidth/encoderHeight);
    }
    
    /**
     * The point is clamped to the band its crop center can reach and mapped linearly onto a
     * translation; for cde 2 at zoom 1 the band is 0.25..0.75, coord 0.6 gives -(0.5 + 0.4 * 0.5)
     * = -0.7, and 0.9 clamps to 0.75 giving -1.
     */
    public static float getCoord(float zoom, float coord) {
        float cde = ((float)cameraWidth/encoderWidth);
        
        if (coord > movableEptzRectMax(cde, zoom)) {
            coord = movableEptzRectMax(cde, zoom);
        } else if (coord < movableEptzRectMin(cde, zoom)) {
            coord = movableEptzRectMin(cde, zoom);
        }
        
        float gRatio = 1/cde;
        
        return (1 - gRatio + ((coord - 0.5f)/(movableEptzRectMax(cde, zoom) - 0.5f)) * (zoom - gRatio) )*-1;
    }
    
    public static float movableEptzRectMin(int w, int h, float zoomRate) {
        return 1/((float)w/h*2*zoomRate);
    }
    
    public static float movableEptzRectMin(float rate, float zoomRate) {
        // Half the visible share of the frame: for cde 2 at zoom 1 it is 1/4 = 0.25, the closest
        // the crop center may come to the left or bottom edge.
        return 1/(rate*2*zoomRate);
    }
    
    public static float movableEptzRectMax(int w, int h, float zoomRate) {
        return 1-movableEptzRectMin(w, h, zoomRate);
    }
    
    public static float movableEptzRectMax(float rate, float zoomRate) {
        return 1-movableEptzRectMin(rate, zoomRate);
    }
    
    public static float getRate() {
        // Camera aspect scaled by zoom, e.g. 1920/1080 at zoom 1 is about 1.778.
        float rate = (float) cameraWidth / cameraHeight;
        rate = rate * SizeCalculator.zoom;
        
        return rate;
    }
    
    /**
     * Moves cPoint in place toward mPoint by at most one step per axis and returns the same
     * object. When both axes differ the steps are scaled so the path is straight, with the longer
     * axis moving mvX: dx 0.1 and dy 0.05 give steps 0.001 and 0.0005. When one axis already
     * matches, the starting steps are kept.
     */
    public static PointF getSimpleMovePoint(PointF cPoint, PointF mPoint) {
        float cMX = mvX;
        float cMY = mvX;
        
        if (cPoint.x != mPoint.x && cPoint.y != mPoint.y) {
            float dx = Math.abs(cPoint.x - mPoint.x);
            float dy = Math.abs(cPoint.y - mPoint.y);
            float rate = dy/dx;
    
            if (rate > 1) {
                cMX = mvX * dx / dy;
            }
    
            cMY = cMX*rate;
        }
    
        // move cur X to last X
        if (Math.abs(cPoint.x-mPoint.x) > 0) {
            float mult = 1;
            if (mPoint.x < cPoint.x) {
                mult = -1;
            }
    
            // Snaps to the target when the next step would pass it, e.g. current 0.4995, target
            // 0.5 and step 0.001 give 0.5 < 0.5005, so x becomes 0.5; mult -1 mirrors the test for
            // moves toward smaller values.
            if (mPoint.x*mult < (cPoint.x + cMX*mult)*mult) {
                cPoint.x = mPoint.x;
            } else {
                cPoint.x = cPoint.x+(cMX*mult);
            }
        }
    
        // move cur Y to last Y
        if (Math.abs(cPoint.y-mPoint.y) > 0) {
            float mult = 1;
            if (mPoint.y < cPoint.y) {
                mult = -1;
            }
    
            if (mPoint.y*mult < (cPoint.y + cMY*mult)*mult) {
                cPoint.y = mPoint.y;
            } else {
                cPoint.y = cPoint.y+(cMY*mult);
            }
        }
        
        return cPoint;
    }
    
    public static class EptzMoveThread extends Thread {
        /**
         * Written by other threads through setEptzMove and read by the loop, hence volatile;
         * curPoint is touched only by the loop after construction.
         */
        private volatile PointF lastPoint;
        private PointF curPoint;
        
        private volatile float lastZoom;
        private float curZoom;
        
        public EptzMoveThread() {
            // Starts both points at the current pan so the first ticks do not jump.
            lastPoint = getCurEptzPoint();
            curPoint = getCurEptzPoint();
            
            lastZoom = getZoom();
            curZoom = getZoom();
        }
        
        public void setZoom(float zoom) {
            this.lastZoom = zoom;
        }
        
        public void setEptzMove(PointF point) {
            // Copies the point so later changes to the caller's object do not move the target.
            PointF p = new PointF();
            p.x = point.x;
            p.y = point.y;
            this.lastPoint = p;
        }
        
        public void close() {
            if (this.isAlive()) {
                // The loop exits when sleep throws InterruptedException; an interrupt that arrives
                // between sleeps sets the flag and the next sleep throws at once.
                this.interrupt();
            }
        }
        
        @Override
        public void run() {
            super.run();
            
            while (true) {
                if (lastPoint != null) {
                    // 현재 위치와 비교
                    Log.d("EPTZ_MOVE_T", "cur - " + getCurEptzPoint().toString() + " , last - " + lastPoint.toString());
                    
                    // getSimpleMovePoint mutates curPoint and returns it, so this assignment keeps
                    // the same object.
                    curPoint = getSimpleMovePoint(this.curPoint, this.lastPoint);
                    
                    EptzHelper.moveEptzPoint(this.curPoint);
                }
                
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // interrupted by close()
                    return;
                }
            }
        }
    }
}
