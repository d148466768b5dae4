/*
 * Declares a callback interface with one no-argument method, onClose().
 */
package com.welrifen.wenbroadcaster.ui;

public interface OnCloseListener {
    void onClose();
}
