package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads initialisation status: no ad adapters. */
public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{adapters=[]}";
    }
}
