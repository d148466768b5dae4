package com.welrifen.encoder.input.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.util.Size;

import com.welrifen.rtmp.rtplibrary.base.Camera2Listener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera library's Camera2 manager (a camera device). What the camera sees is the
 * picture file, or the folder of PNG/JPEG pictures taken in name order and in a loop, that the
 * system property camera.frames names. While the camera is open, a frame of it goes every 200 ms to
 * the listener set by setIrOnImageAvailableListener, as a YUV_420_888 image of the picture's own
 * size. Without the property the camera sees nothing and sends no frames.
 */
public class Camera2ApiManager {
    private static final String TAG = "Camera2ApiManager";
    public static final String FRAMES_PROPERTY = "camera.frames";
    public static final int ZOOM_TYPE_DEFAULT = 0;
    public static final int ZOOM_TYPE_AUTO = 1;
    private static final long FRAME_INTERVAL_MS = 200;
    private static final float MAX_ZOOM = 4.0f;
    private static final Size[] SIZES = {new Size(1920, 1080), new Size(1280, 720), new Size(960, 540),
            new Size(640, 360), new Size(320, 180)};
    /** The newest frame put in each reader and not taken yet. */
    private static final Map<ImageReader, Image> latestImages = new WeakHashMap<>();

    private final Context context;
    private CameraHelper.Facing facing = CameraHelper.Facing.BACK;
    private float zoom = 1.0f;
    private Camera2Listener.CD_stateCallback cdStateCallback;
    private volatile Camera2Listener.IR_onImageAvailableListener irOnImageAvailableListener;
    private List<FrameImage.Frame> frames;
    private volatile ImageReader imageReader;
    private volatile Thread frameThread;

    public Camera2ApiManager(Context context) {
        this.context = context;
    }

    /**
     * The frame the camera last put in reader and nobody has taken, or null. The stand-in has no
     * native buffer queue to write into the reader, so the host's ImageReader (a Robolectric
     * shadow) returns this from acquireLatestImage().
     */
    public static Image acquireLatestImage(ImageReader reader) {
        synchronized (latestImages) {
            return latestImages.remove(reader);
        }
    }

    /**
     * The stand-in opens no CameraDevice, so the callback is kept but never called.
     */
    public void setCdStateCallback(Camera2Listener.CD_stateCallback cdStateCallback) {
        this.cdStateCallback = cdStateCallback;
    }

    public void setIrOnImageAvailableListener(Camera2Listener.IR_onImageAvailableListener listener) {
        irOnImageAvailableListener = listener;
    }

    public void openCamera(CameraHelper.Facing facing, int width, int height) {
        closeCamera(false);
        this.facing = facing;
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        final List<FrameImage.Frame> source = getFrames();
        if (source.isEmpty()) {
            return;
        }
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; frameThread == Thread.currentThread(); i++) {
                    sendFrame(source.get(i % source.size()));
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraFrames");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    private void sendFrame(FrameImage.Frame frame) {
        ImageReader reader = imageReader;
        Camera2Listener.IR_onImageAvailableListener listener = irOnImageAvailableListener;
        if (reader == null || listener == null) {
            return;
        }
        Image dropped;
        synchronized (latestImages) {
            dropped = latestImages.put(reader, new FrameImage(frame, System.nanoTime()));
        }
        if (dropped != null) {
            dropped.close();
        }
        listener.onImageAvailable(reader);
    }

    /**
     * Stops the frames and closes the reader, with or without the flag: the stand-in has nothing
     * else to keep open.
     */
    public void closeCamera(boolean reset) {
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        ImageReader reader = imageReader;
        imageReader = null;
        if (reader != null) {
            synchronized (latestImages) {
                latestImages.remove(reader);
            }
            reader.close();
        }
    }

    public void switchCamera() {
        facing = isFrontCamera() ? CameraHelper.Facing.BACK : CameraHelper.Facing.FRONT;
    }

    public boolean isFrontCamera() {
        return facing == CameraHelper.Facing.FRONT;
    }

    /**
     * The characteristics of the system's camera with this facing, or null when there is none.
     */
    public CameraCharacteristics getCameraCharacteristics() {
        int lensFacing = isFrontCamera() ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer lens = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == lensFacing) {
                    return characteristics;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "getCameraCharacteristics", e);
        }
        return null;
    }

    /**
     * The zoom is kept between 1 and the maximum; the type (user or tracker) changes nothing here.
     */
    public void setZoom(float level, int type) {
        zoom = Math.max(1.0f, Math.min(MAX_ZOOM, level));
    }

    public float getZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * The sensor's size is the picture's: its own size and the common 16:9 sizes that fit in it.
     * Without a picture, all the common sizes.
     */
    public List<Size> getResolutions() {
        List<FrameImage.Frame> source = getFrames();
        if (source.isEmpty()) {
            return Arrays.asList(SIZES);
        }
        FrameImage.Frame frame = source.get(0);
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(frame.width, frame.height));
        for (Size size : SIZES) {
            if (size.getWidth() <= frame.width && size.getHeight() <= frame.height && !sizes.contains(size)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    private synchronized List<FrameImage.Frame> getFrames() {
        if (frames == null) {
            frames = loadFrames(System.getProperty(FRAMES_PROPERTY));
        }
        return frames;
    }

    private static List<FrameImage.Frame> loadFrames(String path) {
        List<FrameImage.Frame> list = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return list;
        }
        File source = new File(path);
        File[] files = source.isDirectory() ? source.listFiles() : new File[]{source};
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (source.isDirectory() && !name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
                continue;
            }
            try {
                BufferedImage picture = ImageIO.read(file);
                if (picture != null && picture.getWidth() > 1 && picture.getHeight() > 1) {
                    list.add(new FrameImage.Frame(picture));
                } else {
                    Log.e(TAG, "Not a picture: " + file);
                }
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + file, e);
            }
        }
        return list;
    }
}
