package com.welrifen.encoder.input.gl.render.filters;

/**
 * Stand-in for the camera library's filter for the rainbow effect; nothing is drawn by the stand-in.
 */
public class RainbowFilterRender extends BaseFilterRender {
}
