package dji.sdk.gimbal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dji.common.error.DJIError;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Stand-in for the DJI Mobile SDK gimbal. Connected while its product is the connected one; a
 * rotation is logged and kept (getLastRotation), and reported done on the main thread.
 */
public class Gimbal {
    private static final String TAG = "DJIGimbal";
    private volatile Rotation lastRotation;

    public boolean isConnected() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product != null && product.getGimbal() == this;
    }

    public void rotate(Rotation rotation, final CommonCallbacks.CompletionCallback callback) {
        final DJIError error = isConnected() ? null : new DJIError("Gimbal is not connected");
        if (error == null) {
            Log.i(TAG, "rotate mode=" + rotation.getMode() + " pitch=" + rotation.getPitch()
                    + " yaw=" + rotation.getYaw() + " time=" + rotation.getTime());
            lastRotation = rotation;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(error);
                }
            });
        }
    }

    /** The last rotation carried out, or null. */
    public Rotation getLastRotation() {
        return lastRotation;
    }
}
