/*
 * Gives UI code values from OptionHelper.Pro settings: three methods return setting text and one
 * returns whether auto zoom is in use. getSimpleAlertMessage turns an alert code into a localized
 * message read through the application context.
 */
package com.welrifen.wenbroadcaster.ui;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class StringResourceUtil {
    /**
     * Alert codes for getSimpleAlertMessage, numbered consecutively from 2000 to 2009, each mapped
     * to one string resource.
     */
    public static final int ALERT_NOT_SUPPORT_PORTRAIT = 2000;
    public static final int ALERT_CHANGE_SET = 2001;
    public static final int ALERT_NOT_USE_IN_STREAM = 2002;
    public static final int ALERT_CHANGING_VALUE = 2003;
    public static final int ALERT_BROADCAST_FAILED = 2004;
    public static final int ALERT_LOAD_CHANNEL_REQUEST = 2005;
    public static final int ALERT_LOAD_STREAM_REQUEST = 2006;
    public static final int ALERT_STREAM_INFO_IS_NULL = 2007;
    public static final int ALERT_ONLY_YOUTUBE = 2008;
    public static final int ALERT_SUCCESS_BROADCAST = 2009;

    public static String getDetectionMode() {
        return OptionHelper.Pro.TrackSetting.String2.getDetectMode();
    }

    public static String getAutoZoom() {
        return OptionHelper.Pro.AZoom.String2.getZoomStatus();
    }

    /**
     * Returns the stored auto-zoom on/off flag, while getAutoZoom returns its status text.
     */
    public static boolean isAutoZoom() {
        return OptionHelper.Pro.AZoom.isUseAZoom();
    }

    public static String getGimbalSettingInToggle() {
        return OptionHelper.Pro.GimbalSetting.String2.getTrackingModeNSpeed();
    }

    /**
     * Maps the code to a resource id and reads the string. For example, ALERT_BROADCAST_FAILED
     * (2004) gives R.string.broadcast_failed. An unknown code leaves msgid at 0, and getString(0)
     * throws Resources.NotFoundException.
     */
    public static String getSimpleAlertMessage(int messageType) {
        int msgid = 0;

        switch (messageType) {
            case ALERT_NOT_SUPPORT_PORTRAIT:
                msgid = R.string.not_support_portrait;
                break;

            case ALERT_CHANGE_SET:
                msgid = R.string.change_set;
                break;

            case ALERT_NOT_USE_IN_STREAM:
                msgid = R.string.not_use_in_stream;
                break;

            case ALERT_CHANGING_VALUE:
                msgid = R.string.change_value;
                break;

            case ALERT_BROADCAST_FAILED:
                msgid = R.string.broadcast_failed;
                break;

            case ALERT_LOAD_CHANNEL_REQUEST:
                msgid = R.string.loading_channel_request;
                break;

            case ALERT_LOAD_STREAM_REQUEST:
                msgid = R.string.loading_streaming_request;
                break;

            case ALERT_STREAM_INFO_IS_NULL:
                msgid = R.string.stream_info_is_null;
                break;

            case ALERT_ONLY_YOUTUBE:
                msgid = R.string.only_youtube;
                break;

            case ALERT_SUCCESS_BROADCAST:
                msgid = R.string.broadcast_succes;
                break;
        }

        return WNBApplication.getContext().getResources().getString(msgid);
    }
}
