/*
 * Decides whether a decoded QR code lies well inside a preview frame before reporting it. qrInRect
 * builds the code's bounding box from its result points, compares its width with the frame's
 * shorter side and its edges with the frame's edges, and passes the text, parsed as a Uri, to the
 * listener only when both checks pass.
 */
package com.welrifen.wenbroadcaster.util;

import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class QRCodeHelper {


    public interface ScanUriListener{
        void onScanUri(Uri uri);
    }

    public static void qrInRect(Result result
            , @NonNull Rect previewFrame
            , float proportionValue
            , float frameRatioValue
            , @NonNull ScanUriListener scanUriListener){

        final String TAG = "QRCodeHelper";

        Log.d(TAG, "--------------------------------------");

        ResultPoint[] resultPoints = result.getResultPoints();

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        // Coordinates are truncated to int; they must share previewFrame's coordinate space for
        // the comparisons below to hold.
        for (ResultPoint point : resultPoints)
        {
            minX = Math.min(minX, (int) point.getX());
            maxX = Math.max(maxX, (int) point.getX());
            minY = Math.min(minY, (int) point.getY());
            maxY = Math.max(maxY, (int) point.getY());
        }

        Log.d(TAG, ""+minX);
        Log.d(TAG, ""+maxX);
        Log.d(TAG, ""+minY);
        Log.d(TAG, ""+maxY);

        Log.d(TAG, previewFrame.toString());
        Log.d(TAG, ""+previewFrame.left);
        Log.d(TAG, ""+previewFrame.right);
        Log.d(TAG, ""+previewFrame.top);
        Log.d(TAG, ""+previewFrame.bottom);

        // 프레임의 짧은 변을 기준으로 체크.
        int measureResult;
        int rectWidth = previewFrame.width();
        int rectHeight = previewFrame.height();
        if(Math.abs(rectWidth) > Math.abs(rectHeight)){
            measureResult = rectHeight;
        }else{
            measureResult = rectWidth;
        }

        measureResult = Math.abs(measureResult);

        Log.d(TAG, ""+measureResult);
        Log.d(TAG, ""+frameRatioValue);

        final float frameRatioResult = measureResult * frameRatioValue;

        Log.d(TAG, ""+frameRatioResult);

        // Width must fall strictly between shortSide * proportionValue and shortSide *
        // frameRatioValue, and height is not compared; e.g. a 600x800 frame with 0.3 and 0.9
        // accepts widths 181 to 539, so a code spanning x 200 to 500 passes.
        boolean detectConditionByRatio =
                frameRatioResult > Math.abs(minX - maxX) // 테두리 선 보다 QRCode의 X사이즈가 비율 보다 작고
                        && measureResult * proportionValue < Math.abs(minX - maxX); // 테두리 선 보다 QRCode의 X사이즈가 비율 * 가로 비율 보다 크고

        // Strict comparisons, so a code touching any frame edge is rejected.
        boolean detectConditionByPosition = minX > previewFrame.left && minY > previewFrame.top &&
                maxX < previewFrame.right && maxY < previewFrame.bottom;

        if(detectConditionByRatio && detectConditionByPosition){
            scanUriListener.onScanUri(Uri.parse(result.getText()));
        }
    }
}
