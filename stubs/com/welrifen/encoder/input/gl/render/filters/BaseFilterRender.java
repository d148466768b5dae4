package com.welrifen.encoder.input.gl.render.filters;

/**
 * Stand-in for the camera library's GL filter base class. There is no GL renderer behind the
 * stand-in, so a filter is only the choice the view keeps (OpenGlView.setFilter).
 */
public abstract class BaseFilterRender {
}
