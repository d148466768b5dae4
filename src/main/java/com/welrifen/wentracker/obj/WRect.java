/*
 * A mutable rectangle with public float fields. It can be built empty (all zero), from ints or
 * from an OpenCV Rect2d, and toString prints all four values for logs.
 */
package com.welrifen.wentracker.obj;

import org.opencv.core.Rect2d;

/**
 * A rectangle as position plus size (x, y is the top-left corner), in frame pixels.
 */
public class WRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public WRect() {

    }

    public WRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public WRect(Rect2d rect) {
        // Each double of the Rect2d is narrowed to float here, so very large or fine-grained
        // coordinates lose precision.
        this.x = (float) rect.x;
        this.y = (float) rect.y;
        this.width = (float) rect.width;
        this.height = (float) rect.height;
    }

    @Override
    public String toString() {
        return "WRect{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
