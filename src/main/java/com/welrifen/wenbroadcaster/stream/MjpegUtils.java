/*
 * Converts camera frames into JPEG-ready bitmaps and screens incoming HTTP-style requests for an
 * MJPEG stream. YUV_420_888 images are packed into an I420 Mat by imageToMat. yuv2bitmap, crop or
 * cropNResize then convert that Mat to RGB, may resize it to the shared resizeWidth×resizeHeight,
 * rotate it, and copy it into an RGB_565 Bitmap that toJPEG compresses at the shared quality.
 * checkFrame thins frames by the step that setFrame chooses, and isCorrectConnect checks a
 * socket's first GET path against the cached getRandNo code, then either approves the stream or
 * posts a Command on the event bus. All settings are static, so every caller shares them and each
 * setter affects only frames handled after it.
 */
package com.welrifen.wenbroadcaster.stream;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;

import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class MjpegUtils {
    /**
     * Path segment that marks a control request rather than a stream request in isCorrectConnect.
     */
    private static String COMMAND = "command";
    /**
     * Time of the most recent frame that checkFrame let through; set at class load and again on
     * each pass.
     */
    static long time = System.currentTimeMillis() ;
    /**
     * frameStep is how many calls make one cycle in checkFrame; framesLeft counts the calls still
     * to be dropped in the current cycle.
     */
    private static int frameStep = 1;
    private static int framesLeft = 0;
    /**
     * Landscape target size, 640x360 by default; portrait frames use the two values swapped.
     */
    private static int resizeWidth = 640;
    private static int resizeHeight = 360;
    /**
     * JPEG quality from 0 to 100, passed to Bitmap.compress.
     */
    private static int quality = 60;
    /**
     * Connection code; empty until getRandNo first runs, then fixed for the life of the process.
     */
    private static String randNo = "";




    /**
     * Request path template with the connection code at %s; isCorrectConnect parses paths of the
     * same shape.
     */
    private static final String DEFAULT_CONNECT="/vivcam/%s/streaming";

    // Copies the planes of a YUV_420_888 image one after another into a single-channel Mat
    public static Mat imageToMat(Image image) {
        byte[] data;
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer;
        int rowStride;
        int pixelStride;

        Image.Plane[] planes = image.getPlanes();
        // getBitsPerPixel gives 12 for YUV_420_888, so 640x480 needs 640*480*12/8 = 460800 bytes:
        // 307200 of Y, then 76800 each of U and V.
        data = new byte[image.getWidth()*image.getHeight()*  ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) /8];
        byte[] rowData = new byte[planes[0].getRowStride()];

        int channelOffset = 0;
        for (int i = 0; i < planes.length; i++) {
            buffer = planes[i].getBuffer();
            rowStride = planes[i].getRowStride();
            pixelStride = planes[i].getPixelStride();

            // Chroma planes are subsampled by two in both directions, so a 640x480 frame has
            // 320x240 samples per chroma plane.
            int w = (i == 0) ? width : width / 2;
            int h = (i == 0) ? height : height /2;
            for (int row = 0; row < h; row++) {
                int length;
                // 12/8 is 1 in integer math, so this branch handles tightly packed planes and
                // copies each row with one bulk get.
                if (pixelStride == ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8) {
                    length = w * (ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8);
                    buffer.get(data, channelOffset, length);
                    // The last row may end before a full rowStride, so skipping padding after it
                    // could move the position past the buffer's limit.
                    if (h - row != 1) {
                        buffer.position(buffer.position()+rowStride - length);

                    }
                    channelOffset += length;
                } else {
                    // With interleaved chroma (pixelStride 2) the final row only holds bytes up to
                    // its last sample: width - pixelStride + 1 reads 639 bytes for width 640, and
                    // the loop's highest index is 319*2 = 638.
                    if (h - row == 1) {
                        buffer.get(rowData, 0, width - pixelStride + 1);
                    }
                    else{
                        buffer.get(rowData, 0, rowStride);
                    }
                    // Takes every pixelStride-th byte, dropping the other chroma channel's
                    // interleaved bytes.
                    for (int col = 0; col < w; col++) {
                        data[channelOffset] = rowData[col * pixelStride];
                        channelOffset += 1;
                    }
                }
            }
        }
        // height*1.5 rows matches I420, Y rows followed by the U and V planes, which callers
        // decode with COLOR_YUV2BGR_I420; 480 rows become 720.
        Mat mYuv = new Mat(height + height/2, width, CvType.CV_8UC1);
        mYuv.put(0, 0, data);
        return mYuv;
    }

    /**
     * Treats the first plane's bytes as a compressed image, as JPEG-format images carry, and
     * decodes them with imdecode into a 3-channel BGR Mat.
     */
    public Mat i2m(Image mImage){
        Mat mYuv = new Mat(mImage.getHeight(), mImage.getWidth(), CvType.CV_8U);
        ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        mYuv.put(0, 0, data);
        return Imgcodecs.imdecode(mYuv, Imgcodecs.IMREAD_COLOR);
    }
    /**
     * Packs the crop region of a YUV_420_888 image into NV21 order: the whole Y block, then V and
     * U bytes alternating.
     */
    private ByteBuffer imageToByteBuffer(final Image image) {
        final Rect crop   = image.getCropRect();
        final int  width  = crop.width();
        final int  height = crop.height();

        final Image.Plane[] planes     = image.getPlanes();
        final byte[]        rowData    = new byte[planes[0].getRowStride()];
        final int           bufferSize = width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
        final ByteBuffer    output     = ByteBuffer.allocateDirect(bufferSize);

        int channelOffset = 0;
        int outputStride = 0;

        for (int planeIndex = 0; planeIndex < 3; planeIndex++) {
            if (planeIndex == 0) {
                channelOffset = 0;
                outputStride = 1;
            } else if (planeIndex == 1) {
                // U samples land at odd positions after the luma block and V samples at even ones,
                // so for 640x480 the chroma area begins at 307200 with V, then U at 307201, V at
                // 307202, and so on.
                channelOffset = width * height + 1;
                outputStride = 2;
            } else if (planeIndex == 2) {
                channelOffset = width * height;
                outputStride = 2;
            }

            final ByteBuffer buffer      = planes[planeIndex].getBuffer();
            final int        rowStride   = planes[planeIndex].getRowStride();
            final int        pixelStride = planes[planeIndex].getPixelStride();

            // Chroma planes use half the crop size and half the crop offsets.
            final int shift             = (planeIndex == 0) ? 0 : 1;
            final int widthShifted      = width >> shift;
            final int heightShifted     = height >> shift;

            // Starts reading at the crop's top-left sample in this plane.
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));

            for (int row = 0; row < heightShifted; row++) {
                final int length;

                // Only packed luma can be copied a whole row at a time; chroma output always steps
                // by 2 to interleave with the other channel.
                if (pixelStride == 1 && outputStride == 1) {
                    length = widthShifted;
                    buffer.get(output.array(), channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads from the first to the last needed sample, so the read never runs past
                    // the row's final sample.
                    length = (widthShifted - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);

                    for (int col = 0; col < widthShifted; col++) {
                        output.array()[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }

                // Skips the row padding except after the last row, where the buffer may end.
                if (row < heightShifted - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }

        return output;
    }

    public static void setResizeValues(int width, int height){
        resizeWidth = width;
        resizeHeight = height;
    }
    public static void setQuality(int quality){
        MjpegUtils.quality = quality;
    }
    /**
     * Scales to resizeWidth×resizeHeight when wider than tall, otherwise to the swapped size, e.g.
     * 360x640 with the defaults.
     */
    public static Bitmap bitmapResize(Bitmap bitmap){
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        if( mat.cols() > mat.rows())
            Imgproc.resize(mat, mat, new org.opencv.core.Size(resizeWidth, resizeHeight), 0.0, 0.0, Imgproc.INTER_AREA);
        else
            Imgproc.resize(mat, mat, new org.opencv.core.Size(resizeHeight, resizeWidth), 0.0, 0.0, Imgproc.INTER_AREA);
        Bitmap resizeBitmap = Bitmap.createBitmap( mat.cols() , mat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mat, resizeBitmap);
        mat.release();
        return resizeBitmap;
    }

    /**
     * Goes from imageToMat's I420 Mat to BGR, then to RGB; resizing happens only when rotate is
     * set and the width differs from resizeWidth. Angle 90 turns counterclockwise for the back
     * camera and clockwise otherwise, 180 turns half way, and any other angle keeps the
     * orientation.
     */
    public static Bitmap yuv2bitmap(Image image, boolean rotate, int angle, boolean isBack){
        Mat mat = imageToMat(image);
        Mat rgb = new Mat( image.getHeight(), image.getWidth(), CvType.CV_8UC4);
        Imgproc.cvtColor(mat,rgb, Imgproc.COLOR_YUV2BGR_I420);
        Mat rgb2 = new Mat();
        Imgproc.cvtColor(rgb,rgb2, Imgproc.COLOR_BGR2RGB, 0);
        if(rotate && image.getWidth() != resizeWidth){
            if( image.getWidth() > image.getHeight())
                Imgproc.resize(rgb2, rgb2, new org.opencv.core.Size(resizeWidth, resizeHeight), 0.0, 0.0, Imgproc.INTER_AREA);
            else
                Imgproc.resize(rgb2, rgb2, new org.opencv.core.Size(resizeHeight, resizeWidth), 0.0, 0.0, Imgproc.INTER_AREA);
        }
        if(angle == 90){
            if(isBack)
                Core.rotate(rgb2, rgb2, Core.ROTATE_90_COUNTERCLOCKWISE);
            else
                Core.rotate(rgb2, rgb2, Core.ROTATE_90_CLOCKWISE);
        }else if(angle == 180)
            Core.rotate(rgb2, rgb2, Core.ROTATE_180);
        // The bitmap takes the dimensions after rotation, so a 640x360 frame turned by 90 gives
        // 360x640.
        Bitmap bitmap = Bitmap.createBitmap( rgb2.cols() , rgb2.rows(), Bitmap.Config.RGB_565);

        Utils.matToBitmap(rgb2, bitmap);
        // the native buffers go now, not when the collector finalizes the Mats
        mat.release();
        rgb.release();
        rgb2.release();

        return bitmap;
    }

    /**
     * Crops rect out of the I420 frame after conversion to RGB, then resizes and rotates by the
     * same rules as yuv2bitmap.
     */
    public  static  Bitmap cropNResize(Mat in, Rect rect, boolean rotate, int angle, boolean isBack){
        Log.d("CropNResize","Called");
        Log.d("CropNResize",in.cols()+"x"+in.rows());
        Log.d("CropNResize", "Crop - left : "+rect.left+"\n"+"right : "+rect.right+"\n"+"top : "+rect.top+"\n"+"bot : "+rect.bottom);
        org.opencv.core.Rect cropRect = new org.opencv.core.Rect();
        if(rotate) {
            cropRect.x = rect.left;
            cropRect.y = rect.top;
            cropRect.width = rect.right - rect.left;
            cropRect.height = rect.bottom - rect.top;
        } else {
            cropRect.x = rect.left;
            cropRect.y = rect.top;
            cropRect.width = rect.right - rect.left;
            cropRect.height = rect.bottom - rect.top;
            // Integer division truncates before Math.round, so sizes round down to multiples of
            // four: a width of 203 becomes 200, while x and y stay as given.
            cropRect.width = Math.round(cropRect.width/4)*4;
            cropRect.height = Math.round(cropRect.height/4)*4;
        }

        Mat mat = new Mat( in.rows(), in.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(in,mat, Imgproc.COLOR_YUV2BGR_I420);
        Mat rgb = new Mat();
        Imgproc.cvtColor(mat,rgb, Imgproc.COLOR_BGR2RGB, 0);
        // submat is a view into rgb with no copy, so rgb's data must stay alive until the bitmap
        // is filled.
        Mat out = rgb.submat(cropRect);

        if(rotate) {
            Log.d("CropNResize", "RESIZE - "+resizeWidth+"x"+resizeHeight);
            // The check uses the full frame in, not the crop, so the crop is scaled to the full
            // target size whenever the frame's width differs from resizeWidth.
            if( in.cols() != resizeWidth){
                if( in.cols() > in.rows())
                    Imgproc.resize(out, out, new org.opencv.core.Size(resizeWidth, resizeHeight), 0.0, 0.0, Imgproc.INTER_AREA);
                else
                    Imgproc.resize(out, out, new org.opencv.core.Size(resizeHeight, resizeWidth), 0.0, 0.0, Imgproc.INTER_AREA);
            }
        }
        if(angle == 90){
            if(isBack)
                Core.rotate(out, out, Core.ROTATE_90_COUNTERCLOCKWISE);
            else
                Core.rotate(out, out, Core.ROTATE_90_CLOCKWISE);
        }else if(angle == 180)
            Core.rotate(out, out, Core.ROTATE_180);
        Bitmap out2 = Bitmap.createBitmap(out.cols() , out.rows(), Bitmap.Config.RGB_565);

        Utils.matToBitmap(out, out2);
        mat.release();
        rgb.release();
        out.release();

        return out2;
    }

    /**
     * Like cropNResize without resizing or rounding, so the result keeps the rect's exact size
     * before rotation.
     */
    public static Bitmap crop(Mat in, Rect rect, int angle, boolean isBack){
        org.opencv.core.Rect cropRect = new org.opencv.core.Rect();
        cropRect.x = rect.left;
        cropRect.y = rect.top;
        cropRect.width = rect.right - rect.left;
        cropRect.height = rect.bottom - rect.top;

        Mat mat = new Mat( in.rows(), in.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(in,mat, Imgproc.COLOR_YUV2BGR_I420);
        Mat rgb = new Mat();
        Imgproc.cvtColor(mat,rgb, Imgproc.COLOR_BGR2RGB, 0);
        Mat out = rgb.submat(cropRect);

        if(angle == 90){
            if(isBack)
                Core.rotate(out, out, Core.ROTATE_90_COUNTERCLOCKWISE);
            else
                Core.rotate(out, out, Core.ROTATE_90_CLOCKWISE);
        }else if(angle == 180)
            Core.rotate(out, out, Core.ROTATE_180);
        Bitmap out2 = Bitmap.createBitmap(out.cols() , out.rows(), Bitmap.Config.RGB_565);

        Utils.matToBitmap(out, out2);
        mat.release();
        rgb.release();
        out.release();

        return out2;
    }

    /**
     * Same pipeline as the Image overload for a Mat already in I420; here angle 270 also turns
     * counterclockwise whatever isBack says. The input Mat is not released, so its owner must
     * release it.
     */
    public static Bitmap yuv2bitmap(Mat in, boolean rotate, int angle, boolean isBack){
        Mat rgb = new Mat( in.rows(), in.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(in,rgb, Imgproc.COLOR_YUV2BGR_I420);
        Mat rgb2 = new Mat();
        Imgproc.cvtColor(rgb,rgb2, Imgproc.COLOR_BGR2RGB, 0);

        if(rotate && in.cols() != resizeWidth){
            if( in.cols() > in.rows())
                Imgproc.resize(rgb2, rgb2, new org.opencv.core.Size(resizeWidth, resizeHeight), 0.0, 0.0, Imgproc.INTER_AREA);
            else
                Imgproc.resize(rgb2, rgb2, new org.opencv.core.Size(resizeHeight, resizeWidth), 0.0, 0.0, Imgproc.INTER_AREA);
        }
        if(angle == 90){
            if(isBack)
                Core.rotate(rgb2, rgb2, Core.ROTATE_90_COUNTERCLOCKWISE);
            else
                Core.rotate(rgb2, rgb2, Core.ROTATE_90_CLOCKWISE);
        }else if(angle == 180)
            Core.rotate(rgb2, rgb2, Core.ROTATE_180);
        else if(angle == 270)
            Core.rotate(rgb2, rgb2, Core.ROTATE_90_COUNTERCLOCKWISE);

        Bitmap bitmap = Bitmap.createBitmap( rgb2.cols() , rgb2.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(rgb2, bitmap);
        rgb.release();
        rgb2.release();

        return bitmap;
    }

    /**
     * Appends JPEG bytes to out without resetting it, so a reused stream must be reset between
     * frames.
     */
    public static void toJPEG(Bitmap mBitmap,ByteArrayOutputStream out){
        mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
    /**
     * Maps fps to a step: 30→1, 15→2, 10→3, 5→6 (every sixth frame). Any other value gets null
     * from the map, and unboxing it throws NullPointerException, leaving frameStep as it was.
     */
    public static void setFrame(int fps){
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(30,1);
        map.put(15,2);
        map.put(10,3);
        map.put(5,6);
        Log.d("SetFrame",""+map.get(fps));
        frameStep = map.get(fps);
    }
    // Lets one frame pass out of every frameStep calls
    public static boolean checkFrame(){
        // With frameStep 3 the first call passes and sets framesLeft to 2, the next two calls
        // return false while it counts down to 0, and the fourth passes again; a new step from
        // setFrame takes effect only after the current cycle.
        if(framesLeft == 0) {
            time = System.currentTimeMillis();
            framesLeft = frameStep - 1;
            return true;
        }
        else{
            framesLeft--;
            return false;
        }
    }

    /**
     * nextInt(9999) yields 0 to 9998, padded to four digits, so 42 becomes "0042"; the value is
     * made once and returned on every later call.
     */
    public static String getRandNo(){
        if(randNo.equals("")){
            SecureRandom rand = new SecureRandom();
            int n = rand.nextInt(9999);
            randNo = String.format( "%04d", n );
        }
        return randNo;
    }
    /**
     * Returns true only for a GET whose code matches getRandNo and whose action segment is not the
     * command word; control requests and wrong codes return false.
     */
    public static boolean isCorrectConnect(Socket socket){
        boolean isCorrect = false;
        try {
            // The reader is left open, since closing it closes the socket's input stream, which
            // the caller or the posted Command still uses.
            BufferedReader in = new BufferedReader( new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String input;
            String url;
            String[] parts;
            String method;

            // Lines that are not GET are skipped; the loop ends at the first GET line or at end of
            // stream.
            while ((input = in.readLine()) != null) {
                Log.d("MjpegUtils",input);
                // "GET /vivcam/0042/streaming HTTP/1.1" gives method "GET" and the path; splitting
                // the path on "/" gives "", "vivcam", "0042", "streaming", so index 2 holds the
                // code and index 3 the action.
                parts = input.split("\\s");
                method = parts[0];
                Log.d("MjpegUtils","Method - "+method);
                if(method.trim().equals("GET")) {
                    url = parts[1];
                    parts = url.split("/");
                    Log.d("MjpegUtils", "RandNo - "+parts[2]);
                    if (parts[2].equals(MjpegUtils.getRandNo())) {
                        Log.d("MjpegUtils","OK - "+parts[3]);
                        // For "/vivcam/0042/command/flash=1", parts[4] is "flash=1".
                        if(parts[3].equals(COMMAND)) {
                            Command command = new Command();
                            // option comes as name=value, e.g. flash=1
                            for(String word : parts[4].split("=")){
                                Log.d("MjpegUtils",""+word);
                            }

                            String[] nameValue = parts[4].split("=");
                            // Unknown names keep idx at -1, so command.type stays 0 and matches
                            // none of the constants.
                            int idx = -1;
                            switch(nameValue[0]){
                                case "flash":
                                    idx = Command.FLASH;
                                    break;
                                case "zoom":
                                    idx = Command.ZOOM;
                                    break;
                                case "streaming":
                                    idx = Command.STREAM;
                                    break;
                                case "status":
                                    idx = Command.STATUS;
                                    break;
                                case "camchange":
                                    idx = Command.FACE;
                                    break;
                                case "audio":
                                    idx = Command.AUDIO;
                                    break;
                                default:
                                    break;
                            }
                            switch(idx){
                                case Command.FLASH:
                                    command.type = Command.FLASH;
                                    break;
                                case Command.ZOOM:
                                    command.type = Command.ZOOM;
                                    break;
                                case Command.STREAM:
                                    command.type = Command.STREAM;
                                    break;
                                case Command.AUDIO:
                                    command.type = Command.AUDIO;
                                    break;
                                case Command.FACE:
                                    command.type = Command.FACE;
                                    break;
                                case Command.STATUS:
                                    command.type = Command.STATUS;
                                    break;
                            }

                            // Commands other than status take the text after '=' as their option,
                            // "1" in the flash example; a segment without '=' throws and ends in
                            // the catch with false.
                            if(command.type != Command.STATUS)
                                command.option = parts[4].split("=")[1];
                            else{
                                String ret = "{"+
                                        "\"resol\":"+"\""+OptionHelper.Default.SimpleSet.getDisplayName()+"\""+","+
                                        "\"fps\":"+"\""+OptionHelper.Default.SimpleSet.getFrame()+"\""+
                                        "}";
                            }
                            // Subscribers get the socket to reply on; the post happens before this
                            // method returns.
                            command.socket = socket;
                            BusProvider.getInstance().post(command);
                        }
                        else{
                            isCorrect = true;
                        }
                    }
                    // only the first GET request line is handled
                    break;
                }
            }
        } catch (Exception e) {
            // Missing path segments or a failed read end up here, with isCorrect still false.
            e.printStackTrace();
            Log.d("MjpegUtils",e.getMessage());
        }finally {
            Log.d("MjpegUtils",""+isCorrect);
            // Returning inside finally also discards any throwable from the try block, so callers
            // always get a boolean.
            return isCorrect;
        }
    }

    /**
     * Control request posted on the bus: type holds one of the constants, or 0 for an unknown
     * name; option holds the value after '=', or stays null for status; socket is the requesting
     * connection.
     */
    public static class Command{
        public static final int FLASH = 1000;
        public static final int ZOOM = 1001;
        public static final int STREAM = 1002;
        public static final int STATUS = 1003;
        public static final int FACE = 1004;
        public static final int AUDIO = 1005;

        public int type;
        public String option;
        public Socket socket;
    }
}
