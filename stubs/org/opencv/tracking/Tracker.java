package org.opencv.tracking;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Rect2d;

/**
 * Stand-in for OpenCV contrib's tracking.Tracker (boxes as Rect2d, init reports success): hands on
 * to a tracker of org.openpnp:opencv's video module, which works on whole-pixel Rects.
 */
public class Tracker {
    private final org.opencv.video.Tracker tracker;

    protected Tracker(org.opencv.video.Tracker tracker) {
        this.tracker = tracker;
    }

    public boolean init(Mat image, Rect2d boundingBox) {
        tracker.init(image, new Rect((int) Math.round(boundingBox.x), (int) Math.round(boundingBox.y),
                (int) Math.round(boundingBox.width), (int) Math.round(boundingBox.height)));
        return true;
    }

    public boolean update(Mat image, Rect2d boundingBox) {
        Rect box = new Rect();
        boolean found = tracker.update(image, box);
        if (found) {
            boundingBox.x = box.x;
            boundingBox.y = box.y;
            boundingBox.width = box.width;
            boundingBox.height = box.height;
        }
        return found;
    }
}
