package com.welrifen.encoder.input.gl.render.filters;

/**
 * Stand-in for the camera library's filter for the sepia effect; nothing is drawn by the stand-in.
 */
public class SepiaFilterRender extends BaseFilterRender {
}
