package com.welrifen.encoder.input.gl.render.filters;

/**
 * Stand-in for the camera library's filter for no effect (the picture as the camera sees it); nothing is drawn by the stand-in.
 */
public class NoFilterRender extends BaseFilterRender {
}
