/*
 * Static helpers for an Android app: showing one toast at a time, formatting dates and second
 * counts as clock strings, turning an Image's three YUV planes into a rotated byte array, and
 * reading storage sizes through StatFs. The storage getters feed formatSize and the record-time
 * helpers. simpleMemoryNTime joins these with a resource string into one status line, using the
 * store type from OptionHelper. The only shared state is the static toast, which each toastText
 * call cancels and replaces. Storage getters that take a memory type return -1 when external
 * storage is asked for but not mounted.
 */
package com.welrifen.wenbroadcaster.util;

import android.app.Activity;
import android.content.Context;
import android.media.Image;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.welrifen.vivider.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RyudUtil {
    public static final String TAG = "RyudUtil";

    /**
     * Unit steps used inside formatSize; a higher number means a larger unit.
     */
    public static final int SIZE_FORMAT_KB	= 1;
    public static final int SIZE_FORMAT_MB	= 2;
    public static final int SIZE_FORMAT_GB	= 3;

    /**
     * Memory type flags: only EXTERNAL_MEMORY is tested, so any other value, this one included,
     * selects the internal data directory.
     */
    public static final int INTERNAL_MEMORY = -1000;
    public static final int EXTERNAL_MEMORY = -1001;

    /**
     * Last toast shown, kept so the next toast call or toastCancel can cancel it; at most one
     * toast from here is on screen.
     */
    private static Toast toast;
    /**
     * Aliases of Gravity and Toast constants, passed straight to setGravity and makeText.
     */
    public static final int TOAST_TOP = Gravity.TOP;
    public static final int TOAST_MID = Gravity.CENTER;
    public static final int TOAST_BOT = Gravity.BOTTOM;

    public static final int TOAST_LENGTH_SHORT 	= Toast.LENGTH_SHORT;
    public static final int TOAST_LENGTH_LONG 	= Toast.LENGTH_LONG;

    /******************************************************************************************************************
     * Toast Group
     */
    public static void toastText(Context mContext, String strText, int gravity, int duration) {
        toastText(mContext, strText, gravity, duration, 0, 0);
    }
    public static void simpleToast(Context context, String message) {
        toastText(context, message, TOAST_MID, TOAST_LENGTH_SHORT, 0, 0);
    }
    public static void simpleToast(Context context, String message, int duration) {
        toastText(context, message, TOAST_MID, duration, 0, 0);
    }
    public static void simpleToast(Context context, int message, int duration) {
        toastText(context, message, TOAST_MID, duration, 0, 0);
    }
    /**
     * The int overloads go to the resource-id path, so message must be a string resource id, not a
     * number to print.
     */
    public static void simpleToast(Context context, int message) {
        toastText(context, message, TOAST_MID, TOAST_LENGTH_SHORT, 0, 0);
    }
    public static void toastCancel() {
        if(toast != null) toast.cancel();
    }
    public static void toastText(Context mContext, int nResId, int gravity, int duration) {
        toastText(mContext, nResId, gravity, duration, 0, 0);
    }
    public static void toastText(Context mContext, int nResId, int gravity, int duration, int offsetX, int offsetY) {
        // Cancel before replacing the reference; once the field is overwritten the old toast can
        // no longer be cancelled from here.
        if(toast != null) toast.cancel();
        toast = Toast.makeText(mContext, nResId, duration);
        toast.setGravity(gravity, offsetX, offsetY);
        toast.show();
    }
    public static void toastText(Context mContext, String strText, int gravity, int duration, int offsetX, int offsetY) {
        if(toast != null) toast.cancel();
        toast = Toast.makeText(mContext, strText, duration);
        toast.setGravity(gravity, offsetX, offsetY);
        toast.show();
    }

    /******************************************************************************************************************
     * Date Group
     */
    public static String getDateToString(Date date, String strFormat) {
        // A new formatter is made on each call with the default locale; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
        return formatter.format(date);
    }
    public static String getLongToString(long time, String strFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat (strFormat);
        // DateFormat.format treats a Number as milliseconds since the epoch, so time must be in
        // ms, not seconds.
        return formatter.format(time);
    }
    /**
     * total is in seconds and hours are not wrapped at 24. For example 3725 gives s=5,
     * totalMin=62, m=2, h=1, so "01:02:05", and 360000 gives "100:00:00" since %02d only sets a
     * minimum width.
     */
    public static String getLongToHHMMSS2(long total) {
        Log.d(TAG, "getLongToHHMMSS2 total - " + total);
        long s = total % 60 % 60; // sec
        Log.d(TAG, "getLongToHHMMSS2 total - s " + s);
        long totalMin = total / 60;
        long m = totalMin % 60; // min
        Log.d(TAG, "getLongToHHMMSS2 total - m " + m);
        long h = totalMin / 60; // hour
        Log.d(TAG, "getLongToHHMMSS2 total - h " + h);

        char cSemi = ':';
        String strTime = String.format("%02d", h) + cSemi;
        strTime += String.format("%02d", m) + cSemi;
        strTime += String.format("%02d", s);

        return strTime;
    }
    /**
     * Drops leading zero units: 3725 gives "1:02:05", 125 gives "2:05" and 45 gives just "45". A
     * value with hours keeps a zero-padded minute, so 3605 gives "1:00:05".
     */
    public static String getLongToHHMMSS(long lSec) {
        Log.d(TAG, lSec + "");
        String strTime = "";
        char cSemi = ':';
        long s = lSec % 60 % 60;	// s
        long totalMin = lSec / 60;
        long m = totalMin % 60; 	// m
        long h = totalMin / 60; 	// h

        if(h > 0) {
            strTime += h + "";	// hour
            strTime += cSemi + String.format("%02d", m);	// min
            strTime += cSemi;
        } else if(m > 0) {
            strTime += m + "";							// min
            strTime += cSemi;
        }
        strTime += String.format("%02d", s);	// sec
        return strTime;
    }

    /******************************************************************************************************************
     * Imagereader Frame
     */
    public static byte[] rotateImage(Image image) {
        // Output holds width*height luma bytes followed by width*height/2 chroma bytes; for
        // example 640x480 gives 460800 bytes, 307200 of them luma.
        byte[] yuv = new byte[image.getWidth() * image.getHeight() * 3 / 2];

        // Rotate the Y luma
        ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
        ByteBuffer bufferU = image.getPlanes()[1].getBuffer();
        ByteBuffer bufferV = image.getPlanes()[2].getBuffer();
        // The rotated picture is height pixels wide, so each output row has getHeight() bytes.
        int yWidth = image.getHeight();
        // Reads the Y buffer in order with rows taken as packed, width bytes each. The k-th source
        // row read lands in output column height-1-k and source column x becomes output row x,
        // turning the frame 90 degrees clockwise.
        for(int y = image.getHeight() - 1; y >= 0; y--) {
            for(int x = 0; x < image.getWidth(); x++) {
                yuv[x * yWidth + y] = bufferY.get();
            }
        }

        // Rotate the U and V color components
        int UVOffset = image.getWidth() * image.getHeight();
        // pixelStride is read from the U plane and also used to step the V buffer; each extra
        // stride byte is skipped after a sample is taken.
        int pixelStride = image.getPlanes()[1].getPixelStride();
        // Each chroma sample covers a 2x2 block, so both loops step by 2. The U and V bytes go in
        // adjacent slots, U first, after UVOffset, with the same rotation as the luma.
        for (int y = image.getHeight() - 2; y >= 0; y -= 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                // For example yWidth=480 and UVOffset=307200: x=4, y=478 gives index
                // 2*480+307200+478 = 308638.
                int index = (x / 2) * yWidth + UVOffset + y;
                yuv[index] = bufferU.get();
                yuv[index + 1] = bufferV.get();
                // skip the remaining bytes of this pixel in the interleaved planes
                for(int k = 1; k < pixelStride; k++) {
                    // remaining() checks stop the skip at the buffer end, so a buffer shorter than
                    // a full stride for its last sample does not throw BufferUnderflowException.
                    if (bufferU.remaining() > 0) {
                        bufferU.get();
                    }
                    if (bufferV.remaining() > 0) {
                        bufferV.get();
                    }
                }
            }
        }
        return yuv;
    }

    /******************************************************************************************************************
     * Memory Group
     */
    public static boolean isExternalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or any other state returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Get sdcard memory size
     */
    public static long getMemorySize(int nMemoryType) {
        File path;
        // For external storage, an unmounted card returns -1 before any StatFs call.
        if(nMemoryType == EXTERNAL_MEMORY) {
            if(!isExternalMemoryAvailable()) {
                return -1;
            }
            path = Environment.getExternalStorageDirectory(); 	// external
        } else {
            path = Environment.getDataDirectory(); 				// internal
        }
        Log.d(TAG, "getMemorySize - " + (nMemoryType == EXTERNAL_MEMORY ? "External" : "Internal"));
        // Total capacity is block count times block size, both long; for example 4096-byte blocks
        // times 1,000,000 blocks is 4,096,000,000 bytes.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();

        long lMemTotal = totalBlocks * blockSize;
        Log.d(TAG, "getMemory " + lMemTotal);

        return lMemTotal;
    }
    /**
     * Get sdcard use memory size
     */
    public static long getUseMemorySize(int nMemoryType) {
        // Used space is total minus available, and getMemorySize is called again for it, so the
        // total and free counts come from separate StatFs reads.
        File path;
        if(nMemoryType == EXTERNAL_MEMORY) {
            if(!isExternalMemoryAvailable()) {
                return -1;
            }
            Log.d(TAG, "getUseMemorySize - " + (nMemoryType == EXTERNAL_MEMORY ? "External" : "Internal"));
            path = Environment.getExternalStorageDirectory();	// external
        } else {
            Log.d(TAG, "getUseMemorySize - " + (nMemoryType == EXTERNAL_MEMORY ? "External" : "Internal"));
            path = Environment.getDataDirectory();				// internal
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Available blocks count only what apps may use, so the used figure also includes blocks
        // held back from apps.
        long availableBlocks = stat.getAvailableBlocksLong();

        long lAvailableMemTotal = availableBlocks * blockSize;
        Log.d(TAG, "getUseMemory " + (getMemorySize(nMemoryType) - lAvailableMemTotal));
        return getMemorySize(nMemoryType) - lAvailableMemTotal;
    }

    /**
     * The activity is not read: this always measures the external storage directory and does not
     * check that it is mounted.
     */
    public static long getAvailableMemorySize(Activity activity) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Free bytes for the chosen store, or -1 when external is asked for and not mounted.
     */
    public static long getAvailableMemorySize(int nMemoryType) {
        File path;
        if(nMemoryType == EXTERNAL_MEMORY) {
            if(!isExternalMemoryAvailable()) {
                return -1;
            }
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }
    /**
     * Integer division of free bytes by byteRate. A -1 from the getter becomes 0 for any byteRate
     * above 1, and a byteRate of 0 throws ArithmeticException.
     */
    public static long getAvailableRecordTime(int nMemoryType, int byteRate) {
        return getAvailableMemorySize(nMemoryType) / byteRate;
    }
    public static long getAvailableRecordTime(Activity activity, int byteRate) {
        return getAvailableMemorySize(activity) / byteRate;
    }
    /**
     * nSize is in bytes and is always scaled at least to KB; nUnit is the number of decimal
     * places. For example 5,368,709,120 bytes gives 5,242,880 KB, then 5120 MB, then 5 GB, so
     * "5.00GB" with nUnit 2 and no space before the unit.
     */
    public static String formatSize(long nSize, int nUnit, boolean bShowUnitStr) {
        String strUnit = "KB";
        Log.d(TAG, "total - " + nSize + " offset - " + nUnit + " suffixVisible? " + bShowUnitStr);

        int unitType = SIZE_FORMAT_KB;
        double scaledSize = (double) nSize / 1024;
        if (scaledSize >= 1024) {
            unitType = SIZE_FORMAT_MB;
            scaledSize = scaledSize / 1024;
            strUnit = "MB";
        }
        // unitType is below SIZE_FORMAT_GB whenever this runs, so only the size test decides; GB
        // is the largest unit, so larger sizes stay in GB.
        if (unitType < SIZE_FORMAT_GB && scaledSize >= 1024) {
            unitType = SIZE_FORMAT_GB;
            scaledSize = scaledSize / 1024;
            strUnit = "GB";
        }
        String strSize = String.format("%." + nUnit + "f", scaledSize);
        strSize += bShowUnitStr ? strUnit : "";
        return strSize;
    }

    /**
     * Get available time by video record bitrate
     * @return HH:MM:SS string
     */
    public static String getAvailTime(Activity activity) {
        // Byte rate is the bitrate setting times 1024 plus 128*1024. For example a setting of 2048
        // gives 2,228,224, and 22,282,240,000 free bytes give 10000, shown as "02:46:40".
        return getLongToHHMMSS2(getAvailableRecordTime(activity, (OptionHelper.Default.SimpleSet.getVideoBitrate() * 1024) + 128 * 1024));
    }
    /**
     * Get available memory size
     * @return String value ( KB/Mb/GB )
     */
    public static String getAvailMemory(int nMemoryType) {
        // Two decimals with the unit, wrapped in parentheses, for example "(1.50GB)"; a -1 from an
        // unmounted card is formatted as a tiny negative KB value.
        return "(" + formatSize(getAvailableMemorySize(nMemoryType), 2, true) + ")";
    }

    /**
     * Hours appear only when nonzero: 3725 gives "01:02:05" and 125 gives "02:05". Unlike the
     * HHMMSS helpers, this takes an int.
     */
    public static String timeToString(int nTime) {
        int min = (nTime / 60) % 60;
        int hour = nTime / 3600;
        int sec = nTime % 60;
        String strRet = (hour != 0) ? String.format("%02d", hour) + ":" : "";
        strRet = strRet + (String.format("%02d", min) + ":" + String.format("%02d", sec));
        return strRet;
    }
    public static String simpleMemoryNTime(Activity activity) {
        String strRet;
        // If external storage is selected but not mounted, the setting is switched to internal
        // before internal memory is shown, so later calls also use internal memory. The time
        // part always comes from the external directory.
        if(OptionHelper.getStoreType() == OptionHelper.STORE_EXTERNAL) {
            if(RyudUtil.isExternalMemoryAvailable()) {
                // Each branch builds the available time, a space, the rss_format string, then the
                // parenthesized size.
                strRet = RyudUtil.getAvailTime(activity) + " " + activity.getResources().getString(R.string.rss_format) + getAvailMemory(RyudUtil.EXTERNAL_MEMORY);
            } else {
                OptionHelper.setStoreType(OptionHelper.STORE_INTERNAL);
                strRet = RyudUtil.getAvailTime(activity) + " " + activity.getResources().getString(R.string.rss_format) + getAvailMemory(RyudUtil.INTERNAL_MEMORY);
            }
        } else {
            strRet = RyudUtil.getAvailTime(activity) + " " + activity.getResources().getString(R.string.rss_format) + getAvailMemory(RyudUtil.INTERNAL_MEMORY);
        }
        return strRet;
    }
    /**
     * Get rand text
     * @param length text length
     * @return Rand text
     */
    public static String getRandString(int length) {
        // 62 symbols split on commas; each output character is picked uniformly with
        // java.util.Random, and a length of 0 or less yields an empty string.
        String strSrc = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,1,2,3,4,5,6,7,8,9,0";
        String strSplit[] = strSrc.split(",");
        StringBuffer strBuffer = new StringBuffer();
        Random random = new Random();
        for(int i = 0; i < length; i++) {
            strBuffer.append(strSplit[random.nextInt(strSplit.length)]);
        }
        return strBuffer.toString();
    }

    /******************************************************************************************************************
     * Permission Group
     */
    public static void checkPermission(Context context) {
    }

}
