/*
 * While tracking is on, this code follows a face, an upper body or a user-chosen region through
 * camera frames with OpenCV, and turns its offset from a target point into gimbal yaw and pitch
 * angles. addImage converts each incoming YUV frame to RGBA and moves it from a pool of three
 * reusable holders onto a frame queue. The TrackingThread started by startTrack polls that queue
 * and scales each frame so its short side matches a set length. It then finds a target with the
 * Haar cascade loaded by initDetect, or in Manual mode takes the region given to setROI, updates
 * it on later frames, reports through TrackEventListener and hands the holder back. Each call of
 * imageResize rewrites the resized and original sizes and the scale factors that the coordinate
 * conversions, getters and calGimbalMove read, so their results follow the latest frame. The
 * static trackingMode is shared by all instances; initDetect and the tracking loop both read it.
 */
package com.welrifen.wentracker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.Image;
import android.util.Log;

import com.welrifen.wentracker.obj.CameraRawData;
import com.welrifen.wentracker.obj.WRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Rect2d;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.tracking.Tracker;
import org.opencv.tracking.TrackerMOSSE;
import org.opencv.video.Video;

/**
 * Coordinates kept here are in the resized frame unless a method says original scale; m_fScaleW
 * and m_fScaleH map between the two.
 */
public class SmartTracker {
    public static final String TAG = SmartTracker.class.getSimpleName();

    //region setting
    public static TrackingMode trackingMode = TrackingMode.Single;
    /**
     * The only tracker id trackerReset accepts; any other value makes it throw once the mean-shift
     * path is off.
     */
    public static final int TRACKER_MOSSE = 1000;
    /**
     * Selects the implementation trackerReset builds, which matters only when m_UseMeanShift is
     * false.
     */
    private int tracker = TRACKER_MOSSE;
    /**
     * Original width divided by resized width, written by imageResize; multiplying a resized
     * coordinate by it gives an original one. It stays 0 until the first frame is resized, so
     * original-scale results before then are 0.
     */
    public float m_fScaleW = 0;
    /**
     * Same ratio for heights; a 1920x1080 frame with a 400 short side gives 1080 / 400 = 2.7.
     */
    public float m_fScaleH = 0;
    /**
     * Target length of the frame's shorter side after imageResize. A 1920x1080 frame becomes
     * 711x400, since 1920 / 1080 × 400 = 711.1 truncates to 711. initDetect overwrites this value
     * by mode.
     */
    public int m_iResizeLenShortSide = 400;
    /**
     * Last accepted target rect in resized coordinates; setLastTrackingRect may store the caller's
     * object itself.
     */
    private Rect2d m_rLastRect = new Rect2d();
    /**
     * Centre of m_rLastRect; the tracking loop and getMostNearFace pick the detection nearest to
     * it.
     */
    private org.opencv.core.Point mLastTrackingPoint = new org.opencv.core.Point(0, 0);
    /**
     * Horizontal span that calGimbalMove spreads across the full frame width; it is divided by
     * zoomLevel, so a 2x zoom halves the angle per pixel.
     */
    private int m_iCamViewAngleWidth = 40;
    /**
     * Vertical span, used for pitch in the same way.
     */
    private int m_iCamViewAngleHeight = 25;
    /**
     * Size of the frame last passed to imageResize, before scaling; setROI divides by the ratio of
     * these to the resized size.
     */
    private int m_iImgOrgWidth = 0;
    private int m_iImgOrgHeight = 0;
    /**
     * Size produced by imageResize; edge margins, Multi thresholds and default centres are derived
     * from these.
     */
    public int m_iResizedWidth = 0;
    public int m_iResizedHeight = 0;
    //endregion

    //region detect value
    private double m_dScaleFactor = 1.1;
    /**
     * Minimum number of overlapping hits detectMultiScale needs to keep a detection.
     */
    private int m_iMinNeighbors = 5;
    /**
     * Fraction of a chosen detection's width and height that getSelectRect trims, half from each
     * side.
     */
    private double m_dImageCutRate = 0.1;
    /**
     * When false, calGimbalMove returns zero pitch.
     */
    private boolean m_bPitch = true;
    /**
     * When false, calGimbalMove returns zero yaw.
     */
    private boolean m_bYaw = true;
    private boolean m_bRoll = false;
    /**
     * Multi mode moves the rect only when the group centre shifts more than resized width / 30
     * horizontally (711 / 30 = 23 px) or resized height / (30 / 1.78) vertically (400 / 16.85 ≈
     * 23.7 px).
     */
    private final static int WIDTH_AREA_CNT = 30;
    /**
     * Built by initDetect; detectFaceOpenCVHaar2 calls it, so initDetect must succeed before any
     * mode that detects.
     */
    private CascadeClassifier classifier;
    /**
     * Passed unchanged into each GimbalRotate.
     */
    private double m_dGimbalTime = 0.4;
    /**
     * Area of the first mean-shift result in Single mode, the reference that later areas are
     * checked against; 0 means not yet taken.
     */
    private int m_iObjectArea = 0;
    /**
     * Divides both view spans in calGimbalMove.
     */
    private float zoomLevel = 1.0f;
    /**
     * Selects the face cascade when true and the upper-body one otherwise; set by initDetect.
     */
    public boolean m_bDetectFace = true;
    /**
     * Target point in resized coordinates that the gimbal aims the object at; (0, 0) means unset,
     * and the frame centre is used instead.
     */
    private Point m_TrackingPoint = new Point(0.0f, 0.0f);
    /**
     * Counts Multi-mode updates so that detection runs only on every third one; initTracker resets
     * it.
     */
    private int m_iCntFrame = 0;
    /**
     * Width-to-height ratio dividing WIDTH_AREA_CNT for the vertical threshold in Multi mode.
     */
    private float m_fARatio = 1.78f; //해상도 비율
    //endregion

    //region CameraFrame
    private CameraRawData mCameraRawData;
    /**
     * Number of frame holders; it also bounds both queues, so at most three frames wait and
     * addImage drops the rest.
     */
    private final int BUFFER_SIZE = 3;
    /**
     * Empty holders ready for addImage; the tracking thread returns each used holder here.
     */
    private BlockingQueue<CameraRawData> mFreeQueue = new LinkedBlockingQueue<>(BUFFER_SIZE);
    /**
     * Filled holders waiting for the tracking thread, oldest first.
     */
    private BlockingQueue<CameraRawData> mFrameDataQueue = new LinkedBlockingQueue<>(BUFFER_SIZE);
    //endregion

    private boolean isTracking = false;
    /**
     * MOSSE tracker rebuilt by trackerReset; used only when m_UseMeanShift is false.
     */
    private Tracker mTracker;
    /**
     * When true, the tracking loop transposes and flips each frame before resizing it.
     */
    private boolean isPortrait = false;
    /**
     * Picks the flip code in the tracking loop: 1 for the front camera, -1 otherwise.
     */
    private boolean isCamFront = false;
    /**
     * While true, the tracking loop reports every detection set and waits for a selected point
     * instead of picking a target itself; it is cleared once a target is initialised.
     */
    private boolean isSelectTrackMode = false;
    /**
     * Size of the view the selected point is measured in; the loop divides it by the resized size
     * to map the point into the frame.
     */
    private int viewWidth, viewHeight;
    /**
     * Point in view coordinates chosen by the user; set back to null after a successful init in
     * select mode.
     */
    private PointF selected = null;
    private Point marker = new Point(-1, -1);


    /**
     * Optional; every call to it is guarded for null and runs on the tracking thread.
     */
    private TrackEventListener trackEventListener = null;

    /**
     * These sizes feed the view-to-frame scale in the tracking loop, so they should be set before
     * a selected point is used.
     */
    public void setScreenViewRes(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setMarker(Point marker) {
        this.marker = marker;
    }

    /**
     * Callbacks are invoked from the tracking thread; onDetectResults and onTrackResult receive
     * rects in original-frame pixels.
     */
    public interface TrackEventListener {
        void onTrackStart();

        void onDetectResults(WRect[] rects);

        void onTrackResult(WRect rect, TrackingMode mode);

        void onTrackFail();

        void onTrackStop();
    }


    public void setTrackEventListener(TrackEventListener trackEventListener) {
        this.trackEventListener = trackEventListener;
    }

    /**
     * Interrupts any earlier thread and waits for it to end before starting a new one, so the old
     * thread cannot clear the tracking flag of the new one. The last rect is reset to the
     * centred default using the size of the most recent frame, which is zero before the first
     * frame.
     */
    public void startTrack() {
        if (thread != null) {
            try {
                thread.interrupt();
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Refills the holder pool that stopTrack emptied; it adds nothing if holders are already
        // there.
        initRectNQueue();
        setLastTrackingRect(new Rect2d(0.0f, 0.0f, 0.0f, 0.0f));
        // Set before the thread starts because its loop exits as soon as it reads false.
        isTracking = true;
        thread = new TrackingThread();
        thread.start();
    }

    /**
     * Does not wait for the thread. The thread ends either when it next sees the flag false or
     * when the interrupt breaks its queue wait, and in both cases it calls onTrackStop. Clearing
     * both queues drops pending frames, and startTrack refills the pool when it finds it empty.
     */
    public void stopTrack() {
        isTracking = false;
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mFreeQueue.clear();
        mFrameDataQueue.clear();
    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * m_Range is the hue range 0 to 180 that OpenCV uses for 8-bit HSV images, shared by the
     * histogram and the back projection.
     */
    public SmartTracker() {
        super();
        initRectNQueue();
        m_TrackingPoint.x = 0.0f;
        m_TrackingPoint.y = 0.0f;

        m_Range = new MatOfFloat(0.0f, 180.0f);
    }

    /**
     * Static, so it changes the mode of every instance; initDetect reads it to pick the resize
     * length, and the tracking loop reads it on each frame.
     */
    public static void setTrackingMode(TrackingMode trackingMode) {
        SmartTracker.trackingMode = trackingMode;
    }

    public static TrackingMode getTrackingMode() {
        return trackingMode;
    }

    /**
     * Only fills an empty pool, so repeated calls never grow it past three; a partly drained pool
     * is left as it is.
     */
    private void initRectNQueue() {
        if(mFreeQueue.isEmpty()) {
            for (int i = 0; i < BUFFER_SIZE; i++) {
                CameraRawData rawData = new CameraRawData();
                mFreeQueue.offer(rawData);
            }
        }
    }

    public int getResizeLenShortSide() {
        return m_iResizeLenShortSide;
    }

    /**
     * Takes effect on the next frame resized; initDetect overwrites it.
     */
    public void setResizeLenShortSide(int resizeLenShortSide) {
        m_iResizeLenShortSide = resizeLenShortSide;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Step between cascade scan scales; initDetect overwrites this and the next two values.
     */
    public void setScaleFactor(double scaleFactor) {
        m_dScaleFactor = scaleFactor;
    }

    public void setMinNeighbors(int minNeighbors) {
        m_iMinNeighbors = minNeighbors;
    }

    public void setImageCutRate(double imageCutRate) {
        m_dImageCutRate = imageCutRate;
    }

    public double getM_dGimbalTime() {
        return m_dGimbalTime;
    }

    public void setM_dGimbalTime(double m_dGimbalTime) {
        this.m_dGimbalTime = m_dGimbalTime;
    }

    /**
     * The yaw and pitch flags zero the matching angle in calGimbalMove; gimbalTime is passed
     * through to each GimbalRotate.
     */
    public void setGimbalTracking(boolean yaw, boolean pitch, boolean roll, double gimbalTime) {
        m_bPitch = pitch;
        m_bYaw = yaw;
        m_bRoll = roll;
        m_dGimbalTime = gimbalTime;
    }

    public void setIsPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setIsCamFront(boolean isCamFront) {
        this.isCamFront = isCamFront;
    }

    public void setIsSelectTrackMode(boolean isSelectTrackMode) {
        this.isSelectTrackMode = isSelectTrackMode;
    }

    public void setSelected(PointF selected) {
        this.selected = selected;
    }

    /**
     * Spans used by calGimbalMove; an offset of the whole resized width maps to the full width
     * span.
     */
    public void setCamViewAngle(int width, int height) {
        m_iCamViewAngleWidth = width;
        m_iCamViewAngleHeight = height;
        Log.d(TAG+"_CVA",  ""+width+", "+height);
    }

    /**
     * With isOriginScale, the point is taken in original-frame pixels and divided down: at a scale
     * of 2.7, x = 960 gives 355. Setting (0, 0) unsets the point, since calGimbalMove and
     * getTrackingPoint treat a zero point as the frame centre.
     */
    public void setTrackingPoint(boolean isOriginScale, int x, int y) {
        if (isOriginScale) {
            m_TrackingPoint.x = (int) (x / m_fScaleW);
            m_TrackingPoint.y = (int) (y / m_fScaleH);
        } else {
            m_TrackingPoint.x = x;
            m_TrackingPoint.y = y;
        }

    }

    /**
     * A zero point stands for unset and is answered with the frame centre, found by integer
     * halving: a 711-wide frame gives 355.
     */
    public Point getTrackingPoint(boolean isOriginScale) {
        Point point = new Point();
        if (isOriginScale) {
            if (m_TrackingPoint.x == 0 && m_TrackingPoint.y == 0) {
                point.x = m_iImgOrgWidth / 2;
                point.y = m_iImgOrgHeight / 2;
            } else {
                point.x = m_TrackingPoint.x * m_fScaleW;
                point.y = m_TrackingPoint.y * m_fScaleH;
            }
        } else {
            if (m_TrackingPoint.x == 0 && m_TrackingPoint.y == 0) {
                point.x = m_iResizedWidth / 2;
                point.y = m_iResizedHeight / 2;
            } else {
                point.x = m_TrackingPoint.x;
                point.y = m_TrackingPoint.y;
            }
        }

        return point;
    }

    public int getTracker() {
        return tracker;
    }

    public void setTracker(int tracker) {
        this.tracker = tracker;
    }

    /**
     * Does nothing while m_UseMeanShift is true. Otherwise a new MOSSE instance is made on each
     * call, so initTracker starts from a fresh tracker.
     */
    public void trackerReset() {
        if (!m_UseMeanShift) {
            mTracker = null;
            switch (tracker) {
                // Any value other than TRACKER_MOSSE throws.
                case TRACKER_MOSSE:
                    mTracker = TrackerMOSSE.create();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + tracker);
            }
        }

    }

    /**
     * Copies the chosen cascade from raw resources into a file in the app's private "cascade"
     * directory, since CascadeClassifier loads from a file path, and sets the detector parameters
     * for the mode. Returns false if any step throws; the previous classifier stays, but
     * parameters set before the failure stay changed.
     */
    public boolean initDetect(Context context, boolean useFaceDetection) {
        InputStream is;
        try {
            m_bDetectFace = useFaceDetection;

            int id;
            String filename;
            if (m_bDetectFace) {
                id = R.raw.haarcascade_frontalface_default;
                filename = "haarcascade_frontalface_default.xml";

                setScaleFactor(1.1);
                setMinNeighbors(6);
                setImageCutRate(0.1);

                // Eptz has no case here, so it keeps the current short side.
                switch (trackingMode) {
                    case Multi:
                        setResizeLenShortSide(300);
                        break;
                    case Manual:
                        setResizeLenShortSide(300);
                        break;
                    case Single:
                        setResizeLenShortSide(450);
                        break;
                }
            } else {
                // The upper-body path scans with a finer scale step and fewer neighbours on a
                // 120-pixel short side, and trims 40 percent of the chosen box in getSelectRect.
                id = R.raw.haarcascade_upperbody;
                filename = "haarcascade_upperbody.xml";

                setScaleFactor(1.01);
                setMinNeighbors(4);
                setImageCutRate(0.4);
                setResizeLenShortSide(120);
            }
            is = context.getResources().openRawResource(id);
            File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
            File mCascadeFile = new File(cascadeDir, filename);
            FileOutputStream os = new FileOutputStream(mCascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read reports the end of the stream.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
            // The classifier reads the cascade file while it is built here.
            classifier = new CascadeClassifier(
                    mCascadeFile.getAbsolutePath());

            cascadeDir.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns detections in the coordinates of the given resized frame. The minimum size is 10x10
     * and the maximum is (rows + 99) wide by (rows - 1) tall, so 400 rows allow at most 499x399.
     */
    public Rect[] detectFaceOpenCVHaar2(Mat mat) {
        int absoluteFaceSize = mat.rows() - 1;
        Mat mGray = new Mat();

        // Multi passes the frame unchanged, expecting the single-channel image imageResize makes
        // in that mode; other modes convert the 3-channel RGB frame to grey first.
        switch (trackingMode) {
            case Multi:
                mGray = mat;
                break;
            case Single:
            default:
                Imgproc.cvtColor(mat, mGray, Imgproc.COLOR_RGB2GRAY);
                break;
        }
        MatOfRect faces = new MatOfRect();
        classifier.detectMultiScale(mGray, faces, m_dScaleFactor, m_iMinNeighbors, 0, new Size(10, 10), new Size(absoluteFaceSize + 100, absoluteFaceSize));

        return faces.toArray();
    }


    /**
     * Sets up tracking on objectRect, given in resized-frame coordinates. Single and Manual either
     * build the target's hue histogram for mean shift or hand the rect to MOSSE. Multi only
     * restarts the frame counter so the next update detects at once, and any other mode reports
     * failure. The rect must lie inside the frame, or taking its submatrix throws.
     */
    public boolean initTracker(Mat frame, Rect2d objectRect) {
        boolean init_results = true;
        // Rebuilds MOSSE when that path is active; with mean shift on it does nothing.
        trackerReset();

        switch (trackingMode) {
            case Single:
            case Manual:
                if (m_UseMeanShift) {
                    //프레임을 HSV로 변환
                    Imgproc.cvtColor(frame, m_HSV_Object, Imgproc.COLOR_RGB2HSV);
                    //프레임에서 특정 Region에 대한 Mask만들기
                    Core.inRange(m_HSV_Object, new Scalar(0.0, 60, Math.min(60, 255)), new Scalar(180.0, 255.0, Math.max(60, 255)), m_ImgMask);

                    Log.d(TAG+"_init", frame.cols()+"x"+frame.rows());
                    Log.d(TAG+"_init", m_iImgOrgWidth +"x"+m_iImgOrgHeight);
                    Log.d(TAG+"_init", m_iResizedWidth+"x"+m_iResizedHeight);
                    Log.d(TAG+"_init", "x - "+(int) Math.round(objectRect.x));
                    Log.d(TAG+"_init", "y - "+(int) Math.round(objectRect.y));
                    Log.d(TAG+"_init", "w - "+ (int) Math.round(objectRect.width));
                    Log.d(TAG+"_init", "h - "+ (int) Math.round(objectRect.height));

                    //이동방향 히스토그램 루아이 생성, Frame에서 Rect의 정보를 이용하여 Hue 채널의 정보만 뽑아
                    m_HSV_Object = new Mat(m_HSV_Object, new Rect((int) Math.round(objectRect.x), (int) Math.round(objectRect.y), (int) Math.round(objectRect.width), (int) Math.round(objectRect.height)));

                    //히스토그램 만들고 + 노말라이즈를 적용하여 관심 구간만 정규화 한다
                    //TODO: 적절히 히스토그램 옵션 값 설정하면...
                    Imgproc.calcHist(Arrays.asList(m_HSV_Object), new MatOfInt(0), (new Mat()), m_ObjectHistogram, new MatOfInt(64), m_Range);
                    // Stretches the histogram so its largest bin becomes 255, so the back
                    // projection in updateTracker gives 255 to pixels of the target's most common
                    // hue. Each of the 64 bins covers 180 / 64 ≈ 2.8 hue values.
                    Core.normalize(m_ObjectHistogram, m_ObjectHistogram, 0, 255, Core.NORM_MINMAX);
                } else {
                    init_results = mTracker.init(frame, objectRect);
                }
                break;
            case Multi:
                m_iCntFrame = 0;
                break;
            default:
                // Eptz lands here.
                init_results = false;
                break;
        }

        return init_results;
    }


    //Tracking flag
    boolean m_UseMeanShift = true;

    /**
     * meanShift stops after 10 iterations or once the window moves by less than 1 pixel, whichever
     * comes first.
     */
    private TermCriteria termCriteria = new TermCriteria
            (
                    TermCriteria.COUNT + TermCriteria.EPS, /* The iteration reached first */
                    10, /* Maximum number of iteration */
                    1 /* Minimum accuracy */
            );

    //필요한 전역변수들
    Mat m_ImgObject;
    Mat m_HSV_Object = new Mat(); //Object Hue만 따올 Object 프레임
    Mat m_ImgMask = new Mat();    //Saturation 파라메터를 참조해서 적절한 범위의 Mask 만들기
    /**
     * Normalised hue histogram of the target from initTracker; updateTracker back-projects each
     * frame against it.
     */
    Mat m_ObjectHistogram = new Mat();

    Mat m_Hue = new Mat();
    MatOfFloat m_Range;

    /**
     * Moves Location in place. meanShift slides it to the densest part of the back projection, and
     * then the window is resized around the centroid from image moments, in the manner of
     * CamShift. The returned RotatedRect is always the empty one made at the start, so callers
     * read the result from Location.
     */
    public RotatedRect MeanAndCamShift(Mat backproject, Rect Location) {

        double Scale = 0; //Region 확장 크기
        RotatedRect rect = new RotatedRect();
        Size size = backproject.size();

        Video.meanShift(backproject, Location, termCriteria);

        // Camshift를 위해서 Scale이 적용된 새로운 Region 만들기(Calculate Position and orientation) && 찾은 위치에서 Mean 적분
        Location.x -= Scale;
        // With Scale at 0, these steps only clamp the window to the image.
        if (Location.x < 0) Location.x = 0;
        Location.y -= Scale;
        if (Location.y < 0) Location.y = 0;
        Location.width += Scale;
        if (Location.x + Location.width > size.width)
            Location.width = (int) size.width - Location.x;
        Location.height += Scale;
        if (Location.y + Location.height > size.height)
            Location.height = (int) size.height - Location.y;

        // Camshift의 적분
        Moments moments = Imgproc.moments(new Mat(backproject, Location));

        // Raw moments give the centroid; the central moments mu20, mu02 and mu11 give the spread
        // and orientation.
        double M00 = moments.m00, M01 = moments.m01, M10 = moments.m10, MU20 = moments.mu20, MU02 = moments.mu02, MU11 = moments.mu11;

        // Below double epsilon the window holds no back-projection weight, so the meanShift
        // position is kept as it is.
        if (Math.abs(M00) < 2.220446049250313e-16) {
            // 적분 고장난 경우에 대한 예외처리
            return rect;

        }
        double inv_m00 = 1.0 / M00;
        // Moments are relative to the window, so its origin is added to get frame coordinates.
        double cx1 = M10 * inv_m00 + Location.x;
        int cx = (int) Math.round(cx1);
        double cy1 = M01 * inv_m00 + Location.y;
        int cy = (int) Math.round(cy1);

        // Dividing by m00 turns the central moments into the variances and covariance of the
        // weighted pixels.
        double a = MU20 * inv_m00;
        double b = MU11 * inv_m00;
        double c = MU02 * inv_m00;

        // Orientation of the principal axis of that covariance.
        double theta = Math.atan2(2 * b, a - c + Math.sqrt(4 * b * b + (a - c) * (a - c)));
        double cos_theta = Math.cos(theta);
        double sin_theta = Math.sin(theta);
        // Spread along the axis and across it, still scaled by m00; clamped at 0 because rounding
        // can push it slightly negative.
        double l1 = cos_theta * cos_theta * MU20 + cos_theta * 2 * sin_theta * MU11 + sin_theta * sin_theta * MU02;
        l1 = Math.max(0.0, l1);
        double l2 = sin_theta * sin_theta * MU20 - cos_theta * 2 * sin_theta * MU11 + cos_theta * cos_theta * MU02;
        l2 = Math.max(0.0, l2);

        // The square root of the normalised spread is a standard deviation; multiplying by 4 gives
        // about ±2 deviations as a full axis length.
        double main_l = Math.sqrt(l1 * inv_m00); //n변환 적용
        double sub_l = Math.sqrt(l2 * inv_m00);  //n변환 적용

        main_l *= 4; //축 길이 보정 계수
        sub_l *= 4;  //축 길이 보정 계수
        // Swaps so that main_l ends no larger than sub_l, swapping cos and sin with them so each
        // length keeps the direction it is projected on.
        if (!(main_l < sub_l)) {
            double temp = cos_theta;
            cos_theta = sin_theta;
            sin_theta = temp;
            temp = sub_l;
            sub_l = main_l;
            main_l = temp;
        }

        int x = (cx);
        int y = (cy);

        // Horizontal and vertical extents of each axis; the larger one, plus 2, sets the new
        // window size.
        int r = (int) Math.round(Math.abs(sub_l * sin_theta));
        int b_ = (int) Math.round(Math.abs(sub_l * cos_theta));
        int l = (int) Math.round(Math.abs(main_l * cos_theta));
        int t = (int) Math.round(Math.abs(main_l * sin_theta));

        // Capped at twice the distance to the right or bottom edge, so a window centred on the
        // centroid stays inside. With cx = 100 in a 120-wide image and an extent of 50, width =
        // min(52, 40) = 40 and x = 80.
        Location.width = (int) Math.min(Math.max(r, l) + 2, 2 * (size.width - x)); //Region 크기 키우는 거 방어
        Location.height = (int) Math.min(Math.max(b_, t) + 2, 2 * (size.height - y)); //Region 크기 키우는 거 방어
        Location.x = Math.max(0, x - Location.width / 2);
        Location.y = Math.max(0, y - Location.height / 2);

        // Clamped again because the origin may have been raised to 0.
        Location.width = (int) Math.min(size.width - Location.x, Location.width);
        Location.height = (int) Math.min(size.height - Location.y, Location.height);

        return rect;
    }

    /**
     * Moves objectRect in place to the target's position in the new resized frame and returns
     * whether the result is accepted; any exception is printed and the result value held so far is
     * returned.
     */
    public boolean updateTracker(Mat frame, Rect2d objectRect) {
        boolean update_results = true;
        try {

            switch (trackingMode) {
                case Single:
                case Manual:
                    //예외 발생 시 실패로 처리
                    update_results = false;
                    if (m_UseMeanShift) {
                        Mat hsv = new Mat();
                        Mat backproject = new Mat();
                        Rect place = new Rect();

                        // Mean shift works on an integer window, so the rect is rounded here and
                        // written back at the end.
                        place.x = (int) Math.round(objectRect.x);
                        place.y = (int) Math.round(objectRect.y);
                        place.width = (int) Math.round(objectRect.width);
                        place.height = (int) Math.round(objectRect.height);

                        //매프레임마다 HSV로 새로 변환
                        Imgproc.cvtColor(frame, hsv, Imgproc.COLOR_RGB2HSV);

                        //Back Projection을 위한 Hue영역 세팅
                        MatOfInt hue = new MatOfInt(0);

                        //Back Projection 만들기
                        Imgproc.calcBackProject(Arrays.asList(hsv), hue, m_ObjectHistogram, backproject, m_Range, 1);

                        //mean Shift로 찾은 Location은 place에 리턴됨!! & place 박스의 사이즈 조정
                        MeanAndCamShift(backproject, place); //adjust the size

                        // Only Single mode checks the size; Manual accepts whatever mean shift
                        // finds.
                        if (trackingMode == TrackingMode.Single) {
                            //처음 면적 대비 크기 변화가 너무 크면 실패
                            int placeArea = place.height * place.width;
                            if (m_iObjectArea != 0) {
                                // The area must stay strictly between one sixth of the reference
                                // and three times it: from 40x50 = 2000 it must be above 333 and
                                // below 6000. On failure the reference is cleared, so the next
                                // first result sets a new one.
                                update_results = m_iObjectArea * 3 > placeArea && m_iObjectArea / 6 < placeArea;
                                if (!update_results) {
                                    m_iObjectArea = 0;
                                }
                            } else {
                                // The first update after a reset takes its area as the reference
                                // and is accepted.
                                m_iObjectArea = placeArea;
                                update_results = true;
                            }
                        } else {
                            update_results = true;
                        }

                        objectRect.x = place.x;
                        objectRect.y = place.y;
                        objectRect.width = place.width;
                        objectRect.height = place.height;

                    } else {
                        // MOSSE rewrites objectRect itself; its result is then rejected when the
                        // centre lies near an edge.
                        update_results = mTracker.update(frame, objectRect);
                        if (update_results) {
                            // Margins are a tenth of the width and a fifteenth of the height: in a
                            // 711x400 frame the centre must lie within x 71..640 and y 26..374,
                            // inclusive.
                            int horizontalMargin = m_iResizedWidth / 10;
                            int verticalMargin = m_iResizedHeight / 15;
                            int rightLimit = m_iResizedWidth - horizontalMargin;
                            int bottomLimit = m_iResizedHeight - verticalMargin;

                            int faceCenterX = (int) Math.round(objectRect.x) + (int) Math.round(objectRect.width) / 2;
                            int faceCenterY = (int) Math.round(objectRect.y) + (int) Math.round(objectRect.height) / 2;
                            if (faceCenterX >= horizontalMargin && faceCenterX <= rightLimit) {
                                if (!(faceCenterY >= verticalMargin && faceCenterY <= bottomLimit))
                                    update_results = false;
                            } else {
                                update_results = false;
                            }
                        }
                    }
                    break;

                case Multi:
                    // Detection runs on updates 0, 3, 6 and so on; the others return true with
                    // objectRect unchanged.
                    if (m_iCntFrame % 3 == 0) {
                        int mLeft = m_iResizedWidth;
                        int mTop = m_iResizedHeight;
                        int mRight = 0;
                        int mBottom = 0;

                        Rect[] rects_raw = detectFaceOpenCVHaar2(frame);

                        // The union of all detections becomes the group box; the start values make
                        // the first detection replace all four edges.
                        for (int i = 0; i < rects_raw.length; i++) {
                            if (rects_raw[i].x < mLeft) mLeft = rects_raw[i].x;
                            if (rects_raw[i].y < mTop) mTop = rects_raw[i].y;
                            if (rects_raw[i].x + rects_raw[i].width > mRight)
                                mRight = rects_raw[i].x + rects_raw[i].width;
                            if (rects_raw[i].y + rects_raw[i].height > mBottom)
                                mBottom = rects_raw[i].y + rects_raw[i].height;

                        }
                        if (rects_raw.length > 0) {
                            int w = mRight - mLeft;
                            int x = mLeft + w / 2;
                            int h = mBottom - mTop;
                            int y = mTop + h / 2;
                            // A shift within the thresholds leaves the rect as it was.
                            if (Math.abs(x - (objectRect.x + objectRect.width / 2)) > m_iResizedWidth / WIDTH_AREA_CNT || Math.abs(y - (objectRect.y + objectRect.height / 2)) > m_iResizedHeight / (WIDTH_AREA_CNT / m_fARatio)) {
                                objectRect.x = mLeft;
                                objectRect.y = mTop;
                                objectRect.width = w;
                                objectRect.height = h;
                            }

                        } else {
                            // No detections on a detection frame fails the update, which sends the
                            // loop back to acquisition.
                            update_results = false;
                        }
                    }
                    m_iCntFrame += 1;
                    break;

                default:
                    update_results = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return update_results;
        }
    }

    private Rect2d resize(Rect2d objectRect) {


        return objectRect;
    }

    /**
     * Picks the rect whose integer centre has the smallest Manhattan distance to the point, then
     * trims it by m_dImageCutRate in place, which changes the array element too. With a rate of
     * 0.1, a 100x80 box loses 10 and 8 pixels and shifts by 5 and 4. The array must not be empty.
     */
    public Rect getSelectRect(Rect[] rects, float pointX, float pointY) {
        int min_index = 0;
        int min_error = 0;

        for (int i = 0; i < rects.length; i++) {
            int error = (int) Math.abs(pointX - (rects[i].x + rects[i].width / 2)) + (int) Math.abs(pointY - (rects[i].y + rects[i].height / 2));
            if (min_error == 0 || min_error > error) {
                min_error = error;
                min_index = i;
            }
        }

        Rect rect = rects[min_index];
        int offsetX = (int) (rect.width * m_dImageCutRate);
        int offsetY = (int) (rect.height * m_dImageCutRate);
        rect.x += offsetX / 2;
        rect.width -= offsetX;
        rect.y += offsetY / 2;
        rect.height -= offsetY;

        return rect;
    }

    /**
     * Makes the same choice, but scales centres into the caller's coordinates by scaleW and scaleH
     * and does no trimming.
     */
    public Rect getSelectRect(Rect[] rects, float pointX, float pointY, float scaleW, float scaleH) {
        int min_index = 0, min_error = 0, error = 0;

        for (int i = 0; i < rects.length; i++) {
            error = (int) Math.abs(pointX - (rects[i].x + rects[i].width / 2) * scaleW) + (int) Math.abs(pointY - (rects[i].y + rects[i].height / 2) * scaleH);
            if (min_error == 0 || min_error > error) {
                min_error = error;
                min_index = i;
            }
        }
        return rects[min_index];
    }


    public static Rect2d rectToRect2d(Rect rect) {
        Rect2d objectRect2d = new Rect2d();
        objectRect2d.x = rect.x;
        objectRect2d.y = rect.y;
        objectRect2d.width = rect.width;
        objectRect2d.height = rect.height;

        return objectRect2d;
    }

    /**
     * Scales the frame so its shorter side equals m_iResizeLenShortSide, using nearest-neighbour
     * sampling, and records both sizes and the scale factors the conversion methods use. A square
     * frame takes the else branch and stays square. On an exception the message is logged and
     * whatever image holds so far is returned.
     */
    public Mat imageResize(Mat frame) {
        Mat image = new Mat();
        Mat targetImage = new Mat();

        try {
            int orgImgWidth = frame.cols();
            int orgImgHeight = frame.rows();
            int resizeW, resizeH;

            //가로가 길면
            if (orgImgWidth > orgImgHeight) {
                resizeW = (int) (((float) orgImgWidth / orgImgHeight) * m_iResizeLenShortSide);
                resizeH = m_iResizeLenShortSide;
            } else {
                resizeW = m_iResizeLenShortSide;
                resizeH = (int) (((float) orgImgHeight / orgImgWidth) * m_iResizeLenShortSide);
            }

            m_iResizedWidth = resizeW;
            m_iResizedHeight = resizeH;

            m_iImgOrgWidth = orgImgWidth;
            m_iImgOrgHeight = orgImgHeight;

            m_fScaleH = (float) orgImgHeight / resizeH;
            m_fScaleW = (float) orgImgWidth / resizeW;

            Imgproc.resize(frame, image, new Size(resizeW, resizeH), 0L, 0L, Imgproc.INTER_NEAREST);

            switch (trackingMode) {
                case Multi:
                    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2GRAY);
                    break;
                case Single:
                default:
                    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB);
                    break;
            }

            Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            Log.e(TAG, "imageResize end");
        }
        return image;
    }

    /**
     * Scales both corners and takes the difference, so adjacent rects stay adjacent after
     * truncation: x = 10 and width = 20 at a scale of 2.7 give left 27, right 81 and width 54.
     */
    public Rect[] transOriginScaleRects(Rect[] rects) {
        Rect[] tmpRects = new Rect[rects.length];

        for (int i = 0; i < rects.length; i++) {
            tmpRects[i] = new Rect();
            int arcLeft = (int) (rects[i].x * m_fScaleW);
            int arcTop = (int) (rects[i].y * m_fScaleH);
            int arcWidth = (int) ((rects[i].x + rects[i].width) * m_fScaleW) - arcLeft;
            int arcHeight = (int) ((rects[i].y + rects[i].height) * m_fScaleH) - arcTop;
            tmpRects[i].x = arcLeft;
            tmpRects[i].y = arcTop;
            tmpRects[i].width = arcWidth;
            tmpRects[i].height = arcHeight;
        }

        return tmpRects;
    }

    /**
     * Same mapping into WRect, the form the listener receives.
     */
    public WRect[] transOriginScaleWRects(Rect[] rects) {
        WRect[] tmpRects = new WRect[rects.length];

        for (int i = 0; i < rects.length; i++) {
            tmpRects[i] = new WRect();
            int arcLeft = (int) (rects[i].x * m_fScaleW);
            int arcTop = (int) (rects[i].y * m_fScaleH);
            int arcWidth = (int) ((rects[i].x + rects[i].width) * m_fScaleW) - arcLeft;
            int arcHeight = (int) ((rects[i].y + rects[i].height) * m_fScaleH) - arcTop;
            tmpRects[i].x = arcLeft;
            tmpRects[i].y = arcTop;
            tmpRects[i].width = arcWidth;
            tmpRects[i].height = arcHeight;
        }

        return tmpRects;
    }

    /**
     * Rewrites the given rect in place and returns the same object.
     */
    public Rect2d transOriginScaleRect(Rect2d rect) {

        int arcLeft = (int) (rect.x * m_fScaleW);
        int arcTop = (int) (rect.y * m_fScaleH);
        int arcWidth = (int) ((rect.x + rect.width) * m_fScaleW) - arcLeft;
        int arcHeight = (int) ((rect.y + rect.height) * m_fScaleH) - arcTop;

        rect.x = arcLeft;
        rect.y = arcTop;
        rect.width = arcWidth;
        rect.height = arcHeight;

        return rect;
    }

    /**
     * Returns a copy of the detection nearest to the last tracking point, by Manhattan distance
     * between integer centres, or an all-zero rect when the array is empty.
     */
    public Rect2d getMostNearFace(Rect[] rects) {
        Rect2d rect2d = new Rect2d(0, 0, 0, 0);

        int min_error = 0, error = 0;

        for (int i = 0; i < rects.length; i++) {
            error = (int) Math.abs(mLastTrackingPoint.x - (rects[i].x + rects[i].width / 2)) + (int) Math.abs(mLastTrackingPoint.y - (rects[i].y + rects[i].height / 2));
            if (min_error == 0 || min_error > error) {
                rect2d.x = rects[i].x;
                rect2d.y = rects[i].y;
                rect2d.width = rects[i].width;
                rect2d.height = rects[i].height;

                min_error = error;
            }
        }

        return rect2d;
    }

    /**
     * Turns the offset of the target centre from the aim point into angles in proportion to the
     * view span. With a span of 40, zoom 1 and a 711-wide frame, a centre 100 px right of 355
     * gives 40 × 100 / 711 ≈ 5.6. Angles under one twentieth of the span (here 2) become 0,
     * disabled axes are zeroed, and roll is always 0.
     */
    public GimbalRotate calGimbalMove(Rect2d trackingRect) {
        int cameraCenterX = m_iResizedWidth / 2, cameraCenterY = m_iResizedHeight / 2;
        //Center Point가 설정되어있으면
        if (m_TrackingPoint.x != 0 || m_TrackingPoint.y != 0) {
            cameraCenterX = (int) m_TrackingPoint.x;
            cameraCenterY = (int) m_TrackingPoint.y;
        }
        int faceCenterX = (int) (trackingRect.x + trackingRect.width / 2);
        int faceCenterY = (int) (trackingRect.y + trackingRect.height / 2);

        float roll = 0;
        float zoomLevel = getZoomLevel();
        float yaw = (m_iCamViewAngleWidth / zoomLevel) * (faceCenterX - cameraCenterX) / m_iResizedWidth;
        float pitch = (m_iCamViewAngleHeight / zoomLevel) * (faceCenterY - cameraCenterY) / m_iResizedHeight;

        if (yaw > -((m_iCamViewAngleWidth / zoomLevel) / 20) && yaw < (m_iCamViewAngleWidth / zoomLevel) / 20)
            yaw = 0.0f;
        if (pitch > -((m_iCamViewAngleHeight / zoomLevel) / 20) && pitch < (m_iCamViewAngleHeight / zoomLevel) / 20)
            pitch = 0.0f;

        return new GimbalRotate(m_bYaw ? yaw : 0, m_bPitch ? pitch : 0, roll, m_dGimbalTime);
    }

    /**
     * Same calculation for a WRect in resized coordinates.
     */
    public GimbalRotate calGimbalMove(WRect trackingRect) {
        int cameraCenterX = m_iResizedWidth / 2, cameraCenterY = m_iResizedHeight / 2;
        //Center Point가 설정되어있으면
        if (m_TrackingPoint.x != 0 || m_TrackingPoint.y != 0) {
            cameraCenterX = (int) m_TrackingPoint.x;
            cameraCenterY = (int) m_TrackingPoint.y;

        }
        int faceCenterX = (int) (trackingRect.x + trackingRect.width / 2);
        int faceCenterY = (int) (trackingRect.y + trackingRect.height / 2);

        float roll = 0;
        float zoomLevel = getZoomLevel();
        float yaw = (m_iCamViewAngleWidth / zoomLevel) * (faceCenterX - cameraCenterX) / m_iResizedWidth;
        float pitch = (m_iCamViewAngleHeight / zoomLevel) * (faceCenterY - cameraCenterY) / m_iResizedHeight;

        if (yaw > -((m_iCamViewAngleWidth / zoomLevel) / 20) && yaw < (m_iCamViewAngleWidth / zoomLevel) / 20)
            yaw = 0.0f;
        if (pitch > -((m_iCamViewAngleHeight / zoomLevel) / 20) && pitch < (m_iCamViewAngleHeight / zoomLevel) / 20)
            pitch = 0.0f;

        return new GimbalRotate(m_bYaw ? yaw : 0, m_bPitch ? pitch : 0, roll, m_dGimbalTime);
    }

    public int getM_iResizedWidth() {
        return m_iResizedWidth;
    }

    public int getM_iResizedHeight() {
        return m_iResizedHeight;
    }

    /**
     * Aims at a point given as fractions of the frame, mirrored horizontally for the front camera,
     * unless a tracking point is set. For the rear camera the target Y is reflected about the aim
     * Y, which flips the sign of the vertical offset, and pitch is negated on return. At height
     * 400, with aim 200 and target 260, the rear camera yields 3.75 and the front camera -3.75.
     */
    public GimbalRotate calGimbalMove(Rect2d trackingRect, float ratioW, float ratioH, boolean isFrontCam) {
        ratioW = isFrontCam ? 1 - ratioW : ratioW;
        int cameraCenterX = (int) (m_iResizedWidth * ratioW), cameraCenterY = (int) (m_iResizedHeight * ratioH);
        //Center Point가 설정되어있으면
        if (m_TrackingPoint.x != 0 || m_TrackingPoint.y != 0) {
            cameraCenterX = (int) m_TrackingPoint.x;
            cameraCenterY = (int) m_TrackingPoint.y;

        }
        int faceCenterX = (int) (trackingRect.x + trackingRect.width / 2);
        int faceCenterY = (int) (trackingRect.y + trackingRect.height / 2);
        faceCenterY = isFrontCam ? faceCenterY : (cameraCenterY * 2) - faceCenterY;
        float roll = 0;
        float zoomLevel = getZoomLevel();
        float yaw = (m_iCamViewAngleWidth / zoomLevel) * (faceCenterX - cameraCenterX) / m_iResizedWidth;
        float pitch = (m_iCamViewAngleHeight / zoomLevel) * (faceCenterY - cameraCenterY) / m_iResizedHeight;

        if (yaw > -((m_iCamViewAngleWidth / zoomLevel) / 20) && yaw < (m_iCamViewAngleWidth / zoomLevel) / 20)
            yaw = 0.0f;
        if (pitch > -((m_iCamViewAngleHeight / zoomLevel) / 20) && pitch < (m_iCamViewAngleHeight / zoomLevel) / 20)
            pitch = 0.0f;

        return new GimbalRotate(m_bYaw ? yaw : 0, m_bPitch ? -pitch : 0, roll, m_dGimbalTime);
    }

    /**
     * Works in original-frame pixels. The aim point and the tracking point are scaled up by
     * m_fScaleW and m_fScaleH, and the offset is divided by the scaled size, so trackingRect must
     * be in original scale, as getLastTrackingWRect(true) returns it.
     */
    public GimbalRotate calGimbalMove(WRect trackingRect, float ratioW, float ratioH, boolean isFrontCam) {
        ratioW = isFrontCam ? 1 - ratioW : ratioW;
        int cameraCenterX = (int) (m_iResizedWidth * m_fScaleW * ratioW), cameraCenterY = (int) (m_iResizedHeight * m_fScaleH * ratioH);
        //Center Point가 설정되어있으면
        if (m_TrackingPoint.x != 0 || m_TrackingPoint.y != 0) {
            cameraCenterX = (int) (m_TrackingPoint.x * m_fScaleW);
            cameraCenterY = (int) (m_TrackingPoint.y * m_fScaleH);

        }
        int faceCenterX = (int) (trackingRect.x + trackingRect.width / 2);
        int faceCenterY = (int) (trackingRect.y + trackingRect.height / 2);
        faceCenterY = isFrontCam ? faceCenterY : (cameraCenterY * 2) - faceCenterY;

        float roll = 0;
        float zoomLevel = getZoomLevel();
        float yaw = (m_iCamViewAngleWidth / zoomLevel) * (faceCenterX - cameraCenterX) / (m_iResizedWidth * m_fScaleW);
        float pitch = (m_iCamViewAngleHeight / zoomLevel) * (faceCenterY - cameraCenterY) / (m_iResizedHeight * m_fScaleH);

        if (yaw > -((m_iCamViewAngleWidth / zoomLevel) / 20) && yaw < (m_iCamViewAngleWidth / zoomLevel) / 20)
            yaw = 0.0f;
        if (pitch > -((m_iCamViewAngleHeight / zoomLevel) / 20) && pitch < (m_iCamViewAngleHeight / zoomLevel) / 20)
            pitch = 0.0f;

        return new GimbalRotate(m_bYaw ? yaw : 0, m_bPitch ? -pitch : 0, roll, m_dGimbalTime);
    }

    /**
     * An all-zero rect asks for the default: a half-size rect centred in the frame. In a 711x400
     * frame that is 355x200 at (177.5, 100), with centre (355, 200). Any other rect is kept as the
     * same object, so later in-place updates to it show here too.
     */
    public void setLastTrackingRect(Rect2d lastRect) {
        if (lastRect.x == 0 && lastRect.y == 0 && lastRect.width == 0 && lastRect.height == 0) {
            m_rLastRect.width = m_iResizedWidth / 2;
            m_rLastRect.height = m_iResizedHeight /  2;
             m_rLastRect.x = m_rLastRect.width - m_rLastRect.width / 2.0f;
             m_rLastRect.y = m_rLastRect.height - m_rLastRect.height / 2.0f;
            mLastTrackingPoint.x = m_rLastRect.x + (m_rLastRect.width / 2.0f);
            mLastTrackingPoint.y = m_rLastRect.y + (m_rLastRect.height / 2.0f);
        } else {
            m_rLastRect = lastRect;
            double center_x = m_rLastRect.x + m_rLastRect.width / 2.0f;
            double center_y = m_rLastRect.y + m_rLastRect.height / 2.0f;
            mLastTrackingPoint.x = center_x;
            mLastTrackingPoint.y = center_y;
        }
    }

    /**
     * In original scale the corners are scaled separately, as in transOriginScaleRects; otherwise
     * the stored object itself is returned.
     */
    public Rect2d getLastTrackingRect(boolean isOriginSize) {
        int arcLeft = (int) (m_rLastRect.x * m_fScaleW);
        if (isOriginSize) {
            int arcTop = (int) (m_rLastRect.y * m_fScaleH);
            int arcWidth = (int) ((m_rLastRect.x + m_rLastRect.width) * m_fScaleW) - arcLeft;
            int arcHeight = (int) ((m_rLastRect.y + m_rLastRect.height) * m_fScaleH) - arcTop;
            return new Rect2d(arcLeft, arcTop, arcWidth, arcHeight);
        } else {
            return m_rLastRect;
        }
    }

    /**
     * Same as getLastTrackingRect, but as a WRect.
     */
    public WRect getLastTrackingWRect(boolean isOriginSize) {
        int arcLeft = (int) (m_rLastRect.x * m_fScaleW);
        if (isOriginSize) {
            int arcTop = (int) (m_rLastRect.y * m_fScaleH);
            int arcWidth = (int) ((m_rLastRect.x + m_rLastRect.width) * m_fScaleW) - arcLeft;
            int arcHeight = (int) ((m_rLastRect.y + m_rLastRect.height) * m_fScaleH) - arcTop;
            return new WRect(arcLeft, arcTop, arcWidth, arcHeight);
        } else {
            return new WRect(m_rLastRect);
        }
    }

    /**
     * Stores the given object itself.
     */
    public void setLastTrackingPoint(Point lastPoint) {
        mLastTrackingPoint = lastPoint;
    }

    /**
     * If either coordinate is 0, the stored point is first reset to the frame centre. The
     * resized-scale result is the stored object itself, so changing it changes the tracker's
     * state.
     */
    public Point getLastTrackingPoint(boolean isOriginSize) {
        if (mLastTrackingPoint.x == 0 || mLastTrackingPoint.y == 0) {
            mLastTrackingPoint.x = m_iResizedWidth / 2;
            mLastTrackingPoint.y = m_iResizedHeight /  2;
        }
        if (isOriginSize) {
            return new Point(mLastTrackingPoint.x * m_fScaleW, mLastTrackingPoint.y * m_fScaleH);
        } else {
            return mLastTrackingPoint;
        }
    }

    //YUV_420_888 Image의 Y, U, V 평면을 순서대로 이어 붙인 1채널 Mat으로 변환
    public static Mat imageToMat(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        // The output holds 12 bits per pixel, a full-size Y plane plus quarter-size U and V
        // planes: 640x480 gives 460800 bytes.
        byte[] data = new byte[image.getWidth() * image.getHeight() * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
        // One row buffer sized to the Y plane stride, reused for the chroma rows.
        byte[] rowData = new byte[planes[0].getRowStride()];

        int channelOffset = 0;

        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // Planes 1 and 2 are subsampled by two in each direction.
            int shift = (i == 0) ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            for (int row = 0; row < h; row++) {
                int length;

                // getBitsPerPixel / 8 is 12 / 8 = 1, so this branch takes planes whose samples are
                // packed with no gaps.
                if (pixelStride == (ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8)) {
                    length = w * (ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8);
                    // The row padding is skipped except after the last row, where the buffer may
                    // end right after the pixels.
                    buffer.get(data, channelOffset, length);

                    if (h - row != 1) {
                        ((Buffer) buffer).position(buffer.position() + rowStride - length);
                    }
                    channelOffset += length;
                } else {
                    // Samples are pixelStride bytes apart. The last row reads only up to its final
                    // sample because the buffer may stop there: width 640 with stride 2 reads 639
                    // bytes, reaching index 638 = 319 × 2.
                    if (h - row == 1) {
                        buffer.get(rowData, 0, width - pixelStride + 1);
                    } else {
                        buffer.get(rowData, 0, rowStride);
                    }

                    // Keeps every pixelStride-th byte, which de-interleaves the chroma.
                    for (int x = 0; x < w; x++) {
                        data[channelOffset] = rowData[x * pixelStride];
                        channelOffset++;
                    }
                }
            }
        }

        // The planes are stacked as height × 1.5 rows of width bytes, the I420 layout that
        // COLOR_YUV2BGR_I420 reads; 640x480 gives 720 rows.
        Mat mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
        mat.put(0, 0, data);

        return mat;
    }

    /**
     * Frames are converted only while tracking. Each frame goes through BGR to RGBA and is queued
     * in a free holder; with no holder free, the frame is dropped. The caller keeps ownership of
     * image.
     */
    public void addImage(Image image) {

        Log.d(TAG, "addImage | "+isTracking);

        if (this.isTracking) {
            if (image != null) {
                Mat yuvMat = imageToMat(image);
                Mat tmpMat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC4);

                Imgproc.cvtColor(yuvMat, tmpMat, Imgproc.COLOR_YUV2BGR_I420);

                Mat mat = new Mat();
                Imgproc.cvtColor(tmpMat, mat, Imgproc.COLOR_BGR2RGBA, 0);

                CameraRawData rawData = mFreeQueue.poll();
                if(rawData != null){
                    rawData.setMat(mat);
                    mFrameDataQueue.offer(rawData);
                }else{
                    Log.d(TAG, "addImage - rawData is Null");
                }
            }
        }
    }

    /**
     * image must be an I420 frame like the ones imageToMat makes: one channel, height × 1.5 rows.
     * When no holder is free the frame is dropped and the empty pool is refilled with three new
     * holders.
     */
    public void addImage(Mat image) {

        Log.d(TAG, "addImage | "+isTracking);

        if (this.isTracking) {
            if (image != null) {
                Mat tmpMat = new Mat(image.rows(), image.cols(), CvType.CV_8UC4);

                Imgproc.cvtColor(image, tmpMat, Imgproc.COLOR_YUV2BGR_I420);

                Mat mat = new Mat();
                Imgproc.cvtColor(tmpMat, mat, Imgproc.COLOR_BGR2RGBA, 0);

                CameraRawData rawData = mFreeQueue.poll();
                if(rawData != null){
                    rawData.setMat(mat);
                    mFrameDataQueue.offer(rawData);
                }else{
                    Log.d(TAG, "addImage - rawData is Null");
                    Log.d(TAG, "mFreeQueue - "+mFreeQueue.isEmpty());
                    Log.d(TAG, "mFreeQueue - "+BUFFER_SIZE);
                    initRectNQueue();
                }
            }
        }
    }

    public static WRect[] rectsToWRects(Rect[] rects) {
        WRect wRects[] = new WRect[rects.length];

        for (int i = 0; i < rects.length; i++) {
            wRects[i] = new WRect();
            wRects[i].x = rects[i].x;
            wRects[i].y = rects[i].y;
            wRects[i].width = rects[i].width;
            wRects[i].height = rects[i].height;
        }

        return wRects;
    }

    public static Rect2d wrectToRect2d(WRect wRect) {
        Rect2d rect2d = new Rect2d();
        rect2d.x = wRect.x;
        rect2d.y = wRect.y;
        rect2d.width = wRect.width;
        rect2d.height = wRect.height;

        return rect2d;
    }

    /**
     * rect is in original-frame pixels and is divided by the original-to-resized ratio: at 2.7,
     * left 270 becomes 100. The result goes to the tracking thread, which uses it only in Manual
     * mode; nothing happens unless tracking is running.
     */
    public void setROI(android.graphics.Rect rect) {
        if(isTracking && thread != null) {
            Rect2d rect2d = new Rect2d();
            rect2d.x = rect.left;
            rect2d.y = rect.top;
            rect2d.width = Math.abs(rect.right - rect.left);
            rect2d.height = Math.abs(rect.bottom - rect.top);

            float ratioW = (float) m_iImgOrgWidth / m_iResizedWidth;
            float ratioH = (float) m_iImgOrgHeight / m_iResizedHeight;

            rect2d = new Rect2d();
            rect2d.x = rect.left / ratioW;
            rect2d.y = rect.top / ratioH;
            rect2d.width = Math.abs(rect.right - rect.left) / ratioW;
            rect2d.height = Math.abs(rect.bottom - rect.top) / ratioH;
            thread.setROI(rect2d);

            Log.d("CVAF", ""+rect2d.toString());

        } else {
            Log.d("CVAF", "isTracking == "+isTracking+" thread == "+(thread == null ? "null":"not null"));
        }
    }

    /**
     * Returns an empty WRect while tracking runs, and null otherwise.
     */
    public WRect getROI() {
        if(isTracking && thread != null) {
            return new WRect();
        }
        return null;
    }

    /**
     * Eptz has no case in initTracker or updateTracker, so both report failure and the tracking
     * loop never gets past acquisition in that mode.
     */
    public enum TrackingMode {
        Single,
        Multi,
        Manual,
        Eptz
    }

    /**
     * Null until the first startTrack; setROI and getROI check it.
     */
    TrackingThread thread = null;

    /**
     * Runs acquisition and per-frame tracking on frames from mFrameDataQueue. m_intStatus is 0
     * while looking for a target and 2 once initTracker succeeds; a failed update drops it back to
     * 0.
     */
    class TrackingThread extends Thread {
        /**
         * Target rect in resized coordinates outside Manual mode, moved in place by updateTracker
         * on each frame.
         */
        Rect2d rect2d;
        /**
         * Region from setROI in resized coordinates; in Manual mode it is initialised on and moved
         * in place like rect2d.
         */
        Rect2d roi;
        int m_intStatus = 0;
        public void setROI(Rect2d frameROI) {
            roi = frameROI;
        }

        @Override
        public void run() {
            super.run();
            // Called on this thread before the first frame.
            if(trackEventListener != null) trackEventListener.onTrackStart();
            while (isTracking) {
                try {
                    // The 20 ms timeout lets the loop re-read isTracking between frames; an
                    // interrupt during the wait ends the loop through InterruptedException.
                    mCameraRawData = mFrameDataQueue.poll(20, TimeUnit.MILLISECONDS);

                    if(mCameraRawData == null) continue;

                    Mat image = mCameraRawData.getMat();

                    //뒤집힘 처리
                    if (isPortrait) {
                        Core.transpose(image, image);
                        Core.flip(image, image, isCamFront ? 1 : -1);
                    }

                    // Also refreshes the size and scale fields that the conversions below read.
                    image = imageResize(image);

                    Log.d(TAG, "m_initStatus - "+m_intStatus);
                    if (m_intStatus == 0) {
                        // Manual mode waits until setROI supplies a region.
                        if(SmartTracker.trackingMode.equals(TrackingMode.Manual)) {
                            Log.d(TAG, "TrackingMode - Manual");
                            if(roi != null) {
                                m_intStatus = initTracker(image, roi) ? 2 : m_intStatus;
                                Log.d(TAG, "Manual - init - result - "+(m_intStatus == 2));
                            } else {
                                Log.d(TAG, "ROI is NULL");
                            }
                        } else {
                            // Before any target exists, selection is aimed at the frame centre.
                            if (getLastTrackingPoint(false).y == 0 && getLastTrackingPoint(false).x == 0) {
                                setLastTrackingPoint(new org.opencv.core.Point(image.cols() / 2, image.rows() / 2));
                            }
                            org.opencv.core.Point point = getLastTrackingPoint(false);
                            Rect[] tmpRects = detectFaceOpenCVHaar2(image);
                            // Ratio of view size to resized size; the selected point is divided by
                            // it to land in frame coordinates.
                            float scaleW = (float) viewWidth / m_iResizedWidth;
                            float scaleH = (float) viewHeight / m_iResizedHeight;
                            if(isSelectTrackMode) {
                                // In select mode, every frame reports all detections in
                                // original-frame pixels, even when none are found.
                                if(trackEventListener != null) trackEventListener.onDetectResults(transOriginScaleWRects(tmpRects));

                                if (selected != null && tmpRects.length > 0) {
                                    // The trimmed detection nearest the user's point becomes the
                                    // target; on success, selection ends and the point is cleared.
                                    rect2d = rectToRect2d(getSelectRect(tmpRects, selected.x / scaleW, selected.y / scaleH));
                                    m_intStatus = initTracker(image, rect2d) ? 2 : m_intStatus;
                                    if(m_intStatus == 2) {
                                        isSelectTrackMode = false;
                                        selected = null;
                                    }
                                }
                            } else {
                                if (tmpRects.length > 0) {
                                    // Without a selection, the detection nearest the last tracked
                                    // point is taken, so after a loss the loop picks the detection
                                    // nearest where the target was.
                                    rect2d = rectToRect2d(getSelectRect(tmpRects, (float)point.x, (float)point.y));
                                    m_intStatus = initTracker(image, rect2d) ? 2 : m_intStatus;
                                    if (m_intStatus == 2) {
                                        isSelectTrackMode = false;
                                    }
                                }
                            }
                        }
                    }

                    // Also runs on the same frame in which a target was acquired.
                    if(m_intStatus == 2) {
                        if (SmartTracker.trackingMode.equals(TrackingMode.Manual)) {
                            if (roi != null && updateTracker(image, roi)) {
                                // The rect and its centre become the last tracking state, reported
                                // in original-frame pixels.
                                setLastTrackingRect(roi);
                                if (trackEventListener != null)
                                    trackEventListener.onTrackResult(getLastTrackingWRect(true), trackingMode);
                            } else {
                                // Back to acquisition on the next frame.
                                m_intStatus = 0;
                                if (trackEventListener != null) trackEventListener.onTrackFail();
                            }
                        } else {
                            if (updateTracker(image, rect2d)) {
                                setLastTrackingRect(rect2d);
                                if (trackEventListener != null)
                                    trackEventListener.onTrackResult(getLastTrackingWRect(true), trackingMode);
                            } else {
                                m_intStatus = 0;
                                if(trackEventListener != null)  trackEventListener.onTrackFail();
                            }
                        }
                    }
                    // Hands the holder back so addImage can reuse it.
                    mFreeQueue.offer(mCameraRawData);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends tracking at once and reports the stop.
                    isTracking = false;
                    if(trackEventListener != null) trackEventListener.onTrackStop();
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns the holder here too, or three failed frames would empty the pool.
                    mFreeQueue.offer(mCameraRawData);
                }
            }

            // Reached once isTracking reads false.
            isTracking = false;
            if(trackEventListener != null) trackEventListener.onTrackStop();
        }
    }
}
