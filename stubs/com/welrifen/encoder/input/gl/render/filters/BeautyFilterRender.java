package com.welrifen.encoder.input.gl.render.filters;

/**
 * Stand-in for the camera library's filter for the beauty (skin smoothing) effect; nothing is drawn by the stand-in.
 */
public class BeautyFilterRender extends BaseFilterRender {
}
