package com.welrifen.wenbroadcaster.util;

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
}
