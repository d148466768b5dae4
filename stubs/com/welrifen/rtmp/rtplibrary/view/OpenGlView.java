package com.welrifen.rtmp.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.welrifen.encoder.input.gl.render.filters.BaseFilterRender;
import com.welrifen.encoder.input.video.Camera2ApiManager;

/**
 * Stand-in for the camera library's GL preview view (a renderer): a plain SurfaceView that draws
 * nothing and keeps the filter it is given.
 */
public class OpenGlView extends SurfaceView {
    private BaseFilterRender filter;

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingView(DrawingView drawingView) {
    }

    public void setCamera(Camera2ApiManager camera) {
    }

    public void setIsStreamHorizontalFlip(boolean flip) {
    }

    public void setFilter(BaseFilterRender filter) {
        this.filter = filter;
    }

    public BaseFilterRender getFilter() {
        return filter;
    }

    /**
     * Nothing has been drawn, so there is nothing to clear.
     */
    public void clear() {
    }
}
