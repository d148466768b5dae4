package com.welrifen.encoder.input.gl;

/**
 * Stand-in for the camera library's gesture controller of GL sprites; the app only creates one.
 */
public class SpriteGestureController {
}
