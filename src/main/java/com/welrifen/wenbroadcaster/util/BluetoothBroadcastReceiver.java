/*
 * Declares a public class that has no fields or methods.
 */
package com.welrifen.wenbroadcaster.util;

public class BluetoothBroadcastReceiver {
}
