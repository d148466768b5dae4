package com.welrifen.encoder.utils;

/**
 * Stand-in for the encoder library's codec helper: only the choice of codec that RtmpCamera2.setForce takes.
 */
public class CodecUtil {
    public enum Force {
        HARDWARE, FIRST_COMPATIBLE_FOUND
    }
}
