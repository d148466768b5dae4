package com.welrifen.wentracker.obj;

import org.opencv.core.Mat;

/**
 * One camera frame waiting in the tracker's queues.
 */
public class CameraRawData {
    private Mat mat;

    public Mat getMat() {
        return mat;
    }

    public void setMat(Mat mat) {
        this.mat = mat;
    }
}
