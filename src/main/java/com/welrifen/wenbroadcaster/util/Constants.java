/*
 * Groups intent action strings and a foreground service notification id as constants in nested
 * interfaces.
 */
package com.welrifen.wenbroadcaster.util;

public class Constants {
    public interface ACTION {
        String INIT_ACTION = "com.welrifen.wenbroacaster.floaticonservice.action.init";
        String STARTFOREGROUND_ACTION = "com.welrifen.wenbroacaster.floaticonservice.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.welrifen.wenbroacaster.floaticonservice.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        /**
         * A notification id passed to startForeground must not be zero.
         */
        int FOREGROUND_SERVICE = 5001;
    }
}
