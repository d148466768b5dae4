package com.welrifen.wenbroadcaster.util;

import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    /**
     * ThreadEnforcer.ANY lets any thread post, register and unregister on this bus.
     */
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static final Bus getInstance() {
        return bus;
    }

    /**
     * For a view registered at inflation: it leaves the bus when detached from its window, so a
     * closed screen's view is not kept, and registers again when attached anew.
     */
    public static void unregisterOnDetach(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            boolean detached;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (detached) bus.register(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                bus.unregister(v);
                detached = true;
            }
        });
    }
}
