package com.secneo.sdk;

import android.content.Context;

/** Stand-in for the DJI SDK's class loader helper: the stand-in SDK needs nothing unpacked. */
public class Helper {
    public static void install(Context context) {
    }
}
