/*
 * Package-private callback that receives one frame as a byte array.
 */
package com.welrifen.wenbroadcaster.util;

interface OnFrameListener {
    void onFrame(byte[] frame);
}
