/*
 * Holds a single movement point in a package-private field without accessors.
 */
package com.welrifen.wentracker;

import android.graphics.PointF;

public class EptzMove {
    PointF move;
}
