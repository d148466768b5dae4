package dji.common.util;

import dji.common.error.DJIError;

/** Stand-in for the DJI Mobile SDK callbacks: a null error means success. */
public class CommonCallbacks {
    public interface CompletionCallback {
        void onResult(DJIError djiError);
    }
}
