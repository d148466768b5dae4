/*
 * Stores and reads the app's settings in one private SharedPreferences file named "option",
 * through static pref, editor and context fields that init or the constructor must fill before
 * anything else is called. Nested static classes group the settings into pairing, encoding
 * profile, video effect, gimbal tracking, auto zoom, track mode and marker position. Their getters
 * supply a default when a key is missing, and their setters commit after each put. The String2
 * classes turn stored int codes into localized text through the saved context. The instance
 * methods build a list of DisplayObject resolutions, filtered either against a camera's preview
 * sizes or against a list of "WIDTHXHEIGHT" strings.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.welrifen.vivcam.pair.obj.PairInfo;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.db.History;
import com.welrifen.wenbroadcaster.db.SimpleServerSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Mixes two roles: static members work on the shared preferences once init or any constructor has
 * run, while instance members hold the camera and resolution list used by the getList methods.
 */
public class OptionHelper {

    /**
     * Shared by every nested class; it is null until init or the constructor runs, so any getter
     * or setter called earlier fails with a NullPointerException.
     */
    private static SharedPreferences pref;         // 공용프리퍼런스
    /**
     * One editor is created per init and reused for every write; each setter commits right after
     * its put, so changes reach storage one key at a time.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Kept only so the String2 classes can look up localized strings; each call to init or the
     * constructor replaces it.
     */
    private static Context context;



    public static final String PREF_SERVER_NAME = "SERVER_NAME";
    public static final String PREF_SERVER_URL = "SERVER_URL";
    public static final String PREF_STREAM_KEY = "STREAM_KEY";
    public static final String PREF_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String PREF_REFRESH_TIME = "REFRESH_TIME";
    public static final String PREF_REFRESH_TOKEN = "REFRESH_TOKEN";

    public static final String PREF_PIN_NUMBER = "PIN_NUMBER";
    public static final String PREF_CHATT = "CHATT";
    public static final String PREF_MIRROR = "MIRROR";
    public static final String PREF_TRACK_PRESET = "TRACK_PRESET";

    public static final String PREF_GRIDLINE = "GRIDLINE";
    public static final String PREF_STREAM_TYPE = "STREAM_TYPE";
    public static final String PREF_STORE_TYPE = "STORE_TYPE";
    public static final String PREF_FOCUS = "FOCUS";
    public static final String PREF_FLASH = "FLASH";

    public static final String PREF_ORIENTATION = "ORIENTATION";
    public static final String PREF_DETAIL_TRACK_SPEED = "TRACK_DETAIL_SPEED";
    public static final String PREF_AUDIO_CHANNEL = "AUDIO_CHENNEL";
    public static final String PREF_AUDIO_CAST = "AUDIO_CAST";

    public static final String PREF_STATUS_PAN = "STATUS_PANNEL";
    public static final String PREF_DISPLAY_ANGLE = "DISPLAY_ANGLE";
    public static final String PREF_LOCATION_N_TIME = "LOCATION_N_TIME";

    public static final String PREF_DEVICE_CONNECT = "DEVICE CONNET";
    public static final String PREF_YOUTUBE_TYPE = "YOUTUBE_TYPE";


    public static final String PREF_MIC = "MIC";
    public static final String PREF_FACE_CAM = "FACE_CAM";
    public static final String PREF_NEW_TYPE = "STREAM_N_RECORD_TYPE";
    /**
     * Fallback for getDetailTrackSpeed when no float has been saved.
     */
    private static final float DEFAULT_TRACK_SPEED = 0.50f;
    /**
     * Set only by getList(Camera) and read by checkDisplay.
     */
    private Camera camera;
    /**
     * Maps "WIDTHXHEIGHT" keys to short resolution names; filled by initResolutionName.
     */
    private HashMap<String, String> resMap = new HashMap<String, String>();
    /**
     * Holds the result of both getList overloads; both append to it, so its content depends on
     * earlier calls on the same instance.
     */
    private ArrayList<DisplayObject> list = new ArrayList<DisplayObject>();


    /**
     * Sets the same statics as init and also gives an instance for the getList methods; either
     * this or init must run before any static accessor.
     */
    public OptionHelper(Context context) {
        OptionHelper.context = context;
        // MODE_PRIVATE limits the "option" file to this app; init opens the same file, so both
        // paths see the same values.
        pref = context.getSharedPreferences("option", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Settings for pairing, the basic encoding profile and the video effect.
     */
    public static class Default {
        /**
         * Stores the paired device's identifiers, its connection info and the Wi-Fi network it was
         * paired on; unsaved strings read back as empty strings.
         */
        public static class Pair {
            public static final String PREF_PAIR_UDN = "PAIR_UDN";
            public static final String PREF_PAIR_PIN = "PAIR_PIN";

            /**
             * These keys are not final, unlike most keys here, so assigning them elsewhere would
             * change which entries getPairInfo and setPairInfo use.
             */
            public static String PREF_PAIRINFO_IP = "P_IP";
            public static String PREF_PAIRINFO_CPORT = "P_C_PORT";
            public static String PREF_PAIRINFO_PIN = "P_PIN";
            public static String PREF_PAIRINFO_SPPORT = "P_SP_PORT";
            public static String PREF_PAIRINFO_SPORT = "P_S_PORT";
            public static String PREF_PAIRINFO_RTP = "p_RTP_PORT";
            public static String PREF_WIFI_INFO = "P_WIFI";
            public static String PREF_WIFI_SSID = "P_WIFI_SSID";


            public static void setPairUdn(String udn){
                editor.putString(PREF_PAIR_UDN, udn);
                editor.commit();
            }
            public static void setPairPin(String pin){
                editor.putString(PREF_PAIR_PIN, pin);
                editor.commit();
            }
            /**
             * Returns an empty string rather than null when nothing has been saved.
             */
            public static String getPairUdn(){
                return pref.getString(PREF_PAIR_UDN, "");
            }
            public static String getPairPin(){
                return pref.getString(PREF_PAIR_PIN, "");
            }



            /**
             * Builds a new PairInfo on each call; any field never saved comes back as an empty
             * string.
             */
            public static PairInfo getPairInfo(){
                PairInfo info = new PairInfo();
                info.ip = pref.getString(PREF_PAIRINFO_IP, "");
                info.cport = pref.getString(PREF_PAIRINFO_CPORT, "");
                info.sport = pref.getString(PREF_PAIRINFO_SPORT, "");
                info.speedPort = pref.getString(PREF_PAIRINFO_SPPORT, "");
                info.pin = pref.getString(PREF_PAIRINFO_PIN, "");
                info.rtp4a = pref.getString(PREF_PAIRINFO_RTP, "");
                return info;
            }

            /**
             * Records the current Wi-Fi IP and SSID so checkPairNetwork can later tell whether the
             * device is still on the network used when pairing.
             */
            public static void setPairWifiNetwork(Context context){
                // NetworkStatus is queried here for the log line and again below for the stored
                // values.
                Log.d("setPairWifiNetwork","pairInfo - "+ NetworkStatus.getWifiIp(context) + " , "+ NetworkStatus.getConnectedWiFiSSID(context));
                editor.putString(PREF_WIFI_INFO, NetworkStatus.getWifiIp(context));
                editor.putString(PREF_WIFI_SSID, NetworkStatus.getConnectedWiFiSSID(context));
                editor.commit();
            }



            /**
             * Logs the input, writes all six fields in a single commit, then logs a read-back so
             * the stored result can be compared with the input.
             */
            public static void setPairInfo(PairInfo info){
                Log.d("PAIR_INFO","SET INFO - "+ info.toString());
                // An empty IP returns before anything is written, so the pairing stored earlier
                // stays as it was.
                if (info.ip.equals("")) return;
                editor.putString(PREF_PAIRINFO_IP, info.ip);
                editor.putString(PREF_PAIRINFO_CPORT, info.cport);
                editor.putString(PREF_PAIRINFO_SPORT, info.sport);
                editor.putString(PREF_PAIRINFO_PIN, info.pin);
                editor.putString(PREF_PAIRINFO_SPPORT, info.speedPort);
                editor.putString(PREF_PAIRINFO_RTP, info.rtp4a);
                editor.commit();

                Log.d("PAIR_INFO","SET CHECK - "+ getPairInfo().toString());
            }

            /**
             * True only when both the saved IP and the saved SSID equal the current ones; a change
             * in either counts as a different network.
             */
            public static boolean checkPairNetwork(Context context){
               return pref.getString(PREF_WIFI_INFO, "").equals(NetworkStatus.getWifiIp(context)) && pref.getString(PREF_WIFI_SSID, "").equals(NetworkStatus.getConnectedWiFiSSID(context));
            }


        }

        /**
         * 기본 카테고리, default 정의
         */

        public static class SimpleSet{
            /**
             * Keys for the basic encoding profile; each getter below falls back to the matching
             * DEFAULT_ constant.
             */
            public static final String PREF_SAMPLERATE = "SAMPLERATE";
            public static final String PREF_AUDIO_BITRATE = "AUDIO_BITRATE";
            public static final String PREF_FRAME = "FRAME";
            public static final String PREF_VIDEO_BITRATE = "VIDEO_BITRATE";
            public static final String PREF_VIDEO_DISPLAY_NAME = "VIDEO_DISPLAY_NAME";
            public static final String PREF_VIDEO_DISPLAY_WIDTH= "VIDEO_DISPLAY_WIDTH";
            public static final String PREF_VIDEO_DISPLAY_HEIGHT= "VIDEO_DISPLAY_HEIGHT";

            public static final int DEFAULT_AUDIO_BITRATE = 50;
            public static final int DEFAULT_SAMPLERATE = 44100;
            public static final int DEFAULT_VIDEO_BITRATE = 3000;
            public static final int DEFAULT_FRAME = 15;
            public static final String DEFAULT_VIDEO_DISPLAY_NAME = "360P";
            public static final int DEFAULT_VIDEO_DISPLAY_WIDTH = 640;
            public static final int DEFAULT_VIDEO_DISPLAY_HEIGHT = 360;
            public static String getDisplayName(){
                return pref.getString(PREF_VIDEO_DISPLAY_NAME, DEFAULT_VIDEO_DISPLAY_NAME);
            }
            public static int getVideoBitrate(){
                return pref.getInt(PREF_VIDEO_BITRATE, DEFAULT_VIDEO_BITRATE);
            }
            public static int getSamplerate(){
                return pref.getInt(PREF_SAMPLERATE, DEFAULT_SAMPLERATE);
            }
            public static int getAudioBitrate(){
                return pref.getInt(PREF_AUDIO_BITRATE, DEFAULT_AUDIO_BITRATE);
            }
            public static int getFrame(){
                return pref.getInt(PREF_FRAME, DEFAULT_FRAME);
            }
            public static int getDisplayWidth(){
                return pref.getInt(PREF_VIDEO_DISPLAY_WIDTH, DEFAULT_VIDEO_DISPLAY_WIDTH);
            }
            public static int getDisplayHeight(){
                return pref.getInt(PREF_VIDEO_DISPLAY_HEIGHT, DEFAULT_VIDEO_DISPLAY_HEIGHT);
            }



            public static void setSamplerate(int rate){
                editor.putInt(PREF_SAMPLERATE, rate);
                editor.commit();
            }
            public static void setAudioBitrate(int bitrate){
                editor.putInt(PREF_AUDIO_BITRATE, bitrate);
                editor.commit();
            }
            public static void setFrame(int frame){
                editor.putInt(PREF_FRAME, frame);
                editor.commit();
            }
            public static void setVideoBitrate(int bitrate){
                editor.putInt(PREF_VIDEO_BITRATE, bitrate);
                editor.commit();
            }
            public static void setDisplayName(String name){
                editor.putString(PREF_VIDEO_DISPLAY_NAME, name);
                editor.commit();
            }
            public static void setDisplayWidth(int width){
                editor.putInt(PREF_VIDEO_DISPLAY_WIDTH, width);
                editor.commit();
            }
            public static void setDisplayHeight(int height){
                editor.putInt(PREF_VIDEO_DISPLAY_HEIGHT, height);
                editor.commit();
            }

            /**
             * Resets all seven encoding values to their defaults; since each setter commits on its
             * own, this performs seven separate commits.
             */
            public static void initialize(){
                setAudioBitrate(DEFAULT_AUDIO_BITRATE);
                setSamplerate(DEFAULT_SAMPLERATE);
                setFrame(DEFAULT_FRAME);
                setVideoBitrate(DEFAULT_VIDEO_BITRATE);
                setDisplayWidth(DEFAULT_VIDEO_DISPLAY_WIDTH);
                setDisplayHeight(DEFAULT_VIDEO_DISPLAY_HEIGHT);
                setDisplayName(DEFAULT_VIDEO_DISPLAY_NAME);
            }
            /**
             * Reads the seven values and passes them in the order name, width, height, video
             * bitrate, frame, audio bitrate, sample rate.
             */
            public static SimpleServerSet getSimpleSet(){

                return new SimpleServerSet(getDisplayName(), getDisplayWidth(),getDisplayHeight(), getVideoBitrate(), getFrame(), getAudioBitrate(), getSamplerate());
            }

            /**
             * Writes the set field by field; each setter commits separately, so a reader in
             * between may see a mix of old and new values.
             */
            public static void setSimpleSet(SimpleServerSet set){
                setDisplayName(set.getName());
                setDisplayWidth(set.getvWidth());
                setDisplayHeight(set.getvHeight());
                setVideoBitrate(set.getvBitrate());
                setFrame(set.getFramerate());
                setSamplerate(set.getSamplerate());
                setAudioBitrate(set.getaBitrate());
            }
            /**
             * Joins display name and frame rate with "@"; with nothing saved the defaults give
             * "360P@15".
             */
            public static String getNameNFrame(){
                return getDisplayName() + "@" + getFrame();
            }


        }
        /**
         * Keeps one selected effect as an int from the EFFECT_ constants; no range check is made,
         * so any int is stored as given.
         */
        public static class Effect{
            public static final String PREF_VIDEO_EFFECT = "EFFECT";

            public static final int EFFECT_NO = 0;
            public static final int EFFECT_BEAUTY = 1;
            public static final int EFFECT_GRAY = 2;
            public static final int EFFECT_SEPIA = 3;
            public static final int EFFECT_NEGATIVE = 4;
            public static final int EFFECT_RAINBOW = 5;
            public static final int EFFECT_CARTOON = 6;
            public static void setVideoEffect(int effect){
                editor.putInt(PREF_VIDEO_EFFECT, effect);
                editor.commit();
            }

            /**
             * Returns EFFECT_NO (0) when no effect has been saved.
             */
            public static int getVideoEffect(){
                return pref.getInt(PREF_VIDEO_EFFECT, EFFECT_NO);
            }
        }
    }


    /**
     * Tracking settings: gimbal mode and speed, auto framing, auto zoom, track mode and marker
     * position.
     */
    public static class Pro {
        /**
         * 자동 GimbalSetting 관련
         */
        public static class GimbalSetting {
            /**
             * Speed and mode are stored as ints taken from the TRACK_SPEED_ and TRACK_MODE_
             * constants below.
             */
            public static final String PREF_TRACK_SPEED = "TRACK_SPEED";
            public static final String PREF_TRACK_GIMBAL_MODE = "TRACK_GIMBAL_MODE";


            /**
             * The String2 switches recognize only these three speeds; any other stored int gives
             * no speed suffix and an empty description.
             */
            public static final int TRACK_SPEED_SLOW = 6000;
            public static final int TRACK_SPEED_DEFAULT = 6001;
            public static final int TRACK_SPEED_FAST = 6002;
            /**
             * TRACK_MODE_EPTZ has no case of its own in the String2 switches and is labeled like
             * PAN through the default branch.
             */
            public static final int TRACK_MODE_TOTAL = 0;
            public static final int TRACK_MODE_PAN = 1;
            public static final int TRACK_MODE_LOCK = 2;
            public static final int TRACK_MODE_EPTZ = 3;

            /**
             * Turns the stored gimbal mode and speed into localized display text through the
             * shared context.
             */
            public static class String2{
                /**
                 * Builds the mode label and appends the speed in parentheses; for mode TOTAL with
                 * speed FAST the result is the all-mode string followed by "(", the fast string
                 * and ")".
                 */
                public static String getTrackingModeNSpeed(){

                    int speed = GimbalSetting.getTrackSpeed();
                    String str_speed = "";
                    // An unrecognized speed leaves str_speed empty, so only the mode label is
                    // returned.
                    switch (speed){
                        case TRACK_SPEED_SLOW:
                            str_speed ="(" + context.getResources().getString(R.string.sts_speed_slow) + ")";
                            break;
                        case TRACK_SPEED_DEFAULT:
                            str_speed ="(" + context.getResources().getString(R.string.sts_speed_default)+ ")";
                            break;
                        case TRACK_SPEED_FAST:
                            str_speed ="("+context.getResources().getString(R.string.sts_speed_fast)+")";
                            break;
                    }
                    int mode = GimbalSetting.getTrackGimbalMode();
                    int id = 0;
                    // PAN shares its branch with default, so EPTZ and any unknown mode get the
                    // tilt label.
                    switch (mode){
                        case TRACK_MODE_TOTAL:
                            id = R.string.sts_track_mode_all_simple;
                            break;
                        case TRACK_MODE_PAN:
                        default:
                            id = R.string.sts_track_mode_tilt_simple;
                            break;
                        case TRACK_MODE_LOCK:
                            id = R.string.sts_track_mode_lock_simple;
                            // Lock mode clears the speed suffix, so the result is only the lock
                            // label whatever speed is stored.
                            str_speed = "";
                            break;
                    }
                    String str_mode = context.getResources().getString(id);
                    return str_mode + str_speed;
                }


                /**
                 * Maps each of the three speeds to a description string; any other value returns
                 * an empty string.
                 */
                public static String getTrackSpeedDesc(){
                    int speed = GimbalSetting.getTrackSpeed();
                    String desc = "";
                    switch (speed) {
                        case TRACK_SPEED_SLOW:
                            desc = context.getResources().getString(R.string.stp_desc_lect);
                            break;
                        case TRACK_SPEED_DEFAULT:
                            desc = context.getResources().getString(R.string.stp_desc_vlog);
                            break;
                        case TRACK_SPEED_FAST:
                            desc = context.getResources().getString(R.string.stp_desc_sport);
                            break;
                    }
                    return desc;
                }

                /**
                 * Uses the same grouping as getTrackingModeNSpeed: PAN, EPTZ and unknown values
                 * share the pan description.
                 */
                public static String getTrackModeDesc(){
                    int mode = GimbalSetting.getTrackGimbalMode();
                    int id = 0;
                    switch (mode){
                        case TRACK_MODE_TOTAL:
                            id = R.string.stg_all_desc;
                            break;
                        case TRACK_MODE_PAN:
                        default:
                            id = R.string.stg_pan_desc;
                            break;
                        case TRACK_MODE_LOCK:
                            id = R.string.stg_lock_desc;
                            break;
                    }
                    return context.getResources().getString(id);
                }
            }

            public static void setTrackSpeed(int speed) {
                editor.putInt(PREF_TRACK_SPEED, speed);
                editor.commit();
            }

            public static void setTrackGimbalMode(int mode) {
                editor.putInt(PREF_TRACK_GIMBAL_MODE, mode);
                editor.commit();
            }

            public static int getTrackGimbalMode() {

                // With nothing saved the mode is PAN.
                return pref.getInt(PREF_TRACK_GIMBAL_MODE, TRACK_MODE_PAN);

            }


            /**
             * With nothing saved the speed is TRACK_SPEED_DEFAULT (6001).
             */
            public static int getTrackSpeed() {
                return pref.getInt(PREF_TRACK_SPEED, TRACK_SPEED_DEFAULT);
            }

            /**
             * Only reads the auto-framing mode; there is no setter here, though setInt with the
             * package-private PREF_AF_MODE can write it.
             */
            public static class AutoFraming{

                public static final int AF_MODE_DEFAULT = 0;

                static final String PREF_AF_MODE = "AF_MODE";
                public static final int AF_MODE_WITH_ROI = 1;
                /**
                 * Returns AF_MODE_WITH_ROI (1), not AF_MODE_DEFAULT, when nothing has been saved.
                 */
                public static int getAFMode(){
                    return pref.getInt(PREF_AF_MODE, AF_MODE_WITH_ROI);
                }


            }

        }

        /**
         * 자동 줌 관련
         */
        public static class AZoom{

            /**
             * On or off is stored as an int flag rather than a boolean, while the zoom level is
             * stored as a float multiplier.
             */
            public static final String PREF_AUTO_ZOOM = "AUTO_ZOOM";
            public static final int AUTO_ZOOM_ON = 1;
            public static final int AUTO_ZOOM_OFF = 0;


            public static final String PREF_AUTO_ZOOM_LEVEL = "AUTO_ZOOM_LEVEL";
            public static final float DEFAULT_AUTO_ZOOM_LEVEL = 2.0f;


            public static void setAutoZoom(int flag){
                editor.putInt(PREF_AUTO_ZOOM, flag);
                editor.commit();
            }
            public static void setAutoZoomLevel(float level){
                editor.putFloat(PREF_AUTO_ZOOM_LEVEL, level);
                editor.commit();
            }

            /**
             * Off when nothing has been saved.
             */
            public static int getAutoZoom(){
                return pref.getInt(PREF_AUTO_ZOOM, AUTO_ZOOM_OFF);
            }
            public static float getAutoZoomLevel(){
                return pref.getFloat(PREF_AUTO_ZOOM_LEVEL, DEFAULT_AUTO_ZOOM_LEVEL);
            }

            /**
             * True only when the stored flag is exactly AUTO_ZOOM_ON; any other int counts as off.
             */
            public static boolean isUseAZoom(){
                if (getAutoZoom() == AUTO_ZOOM_ON)
                    return true;
                else return false;
            }


            public static class String2{

                /**
                 * Returns the use or unuse label, and when zoom is on appends the level; a level
                 * of 2.0 prints as "(2.0X)" because float concatenation keeps the decimal.
                 */
                public static String getZoomStatus(){
                    int id = R.string.bme_option_unuse;
                    String level = "";
                    if (AZoom.getAutoZoom() == AUTO_ZOOM_ON) {
                        id = R.string.bme_option_use;
                        level = "("+ AZoom.getAutoZoomLevel()+"X)";
                    }

                    return context.getString(id) + level;
                }
                /**
                 * Chooses the on or off description through isUseAZoom, so it follows the same
                 * exactly-1 rule.
                 */
                public static String getZoomDesc(){

                    int descId;
                    if (isUseAZoom())
                        descId = R.string.sts_auto_zoom_on_desc;
                    else
                        descId = R.string.sts_auto_zoom_off_desc;

                    return context.getResources().getString(descId);
                }

            }



            }


        /**
         * Track mode 변경 관련 Setting
         */

        public static class TrackSetting {
            /**
             * These modes reuse the numbers 0 to 2 that the gimbal TRACK_MODE_ constants also use,
             * but they are stored under a different key.
             */
            public static final String PREF_TRACK_MODE = "TRACK_MODE";
            public static final int TRACK_MODE_SINGLE = 0;
            public static final int TRACK_MODE_MULTI = 1;
            public static final int TRACK_MODE_MANUAL = 2;

            /**
             * Both lookups treat SINGLE and any value outside the three constants the same way.
             */
            public static class String2 {
                /**
                 * Short label for the current track mode; the default branch shares SINGLE's
                 * label.
                 */
                public static String getDetectMode(){
                    int mode = TrackSetting.getTrackMode();
                    int id = 0;
                    switch (mode){
                        case TrackSetting.TRACK_MODE_SINGLE:
                        default:
                            id = R.string.stm_mode_single_simple;
                            break;
                        case TrackSetting.TRACK_MODE_MULTI:
                            id = R.string.stm_mode_multi_simple;
                            break;
                        case TrackSetting.TRACK_MODE_MANUAL:
                            id = R.string.stm_mode_manual_simple;
                            break;
                    }
                    return context.getResources().getString(id);
                }

                /**
                 * Longer description to match getDetectMode, with the same default grouping.
                 */
                public static String getDetectDesc() {
                    int mode = TrackSetting.getTrackMode();
                    int id = 0;
                    switch (mode) {
                        case TrackSetting.TRACK_MODE_SINGLE:
                        default:
                            id = R.string.stm_desc_single;
                            break;
                        case TrackSetting.TRACK_MODE_MULTI:
                            id = R.string.stm_desc_multi;
                            break;
                        case TrackSetting.TRACK_MODE_MANUAL:
                            id = R.string.stm_desc_manual;
                            break;
                    }
                    return context.getResources().getString(id);
                }
            }

            /**
             * SINGLE when nothing has been saved.
             */
            public static int getTrackMode() {
                return pref.getInt(PREF_TRACK_MODE, TRACK_MODE_SINGLE);
            }

            public static void setTrackMode(int mode) {
                editor.putInt(PREF_TRACK_MODE, mode);
                editor.commit();
            }
        }

        /**
         * Keeps a marker position as two ints; getMarkRatio divides them by the camera width and
         * height to get a fraction of the frame.
         */
        public static class Marker {
            public static final String PREF_MARKER_X = "MARKER_X";
            public static final String PREF_MARKER_Y = "MARKER_Y";

            /*
            * MARKER_X가 -1일 경우 마커 위치가 없는 경우임
             */

            public static int getMarkerX(){

                return OptionHelper.pref.getInt(PREF_MARKER_X, -1);
            }


            /**
             * Also defaults to -1, but getMarkRatio checks only X to decide whether a marker
             * exists.
             */
            public static int getMarkerY(){
                return OptionHelper.pref.getInt(PREF_MARKER_Y, -1);
            }
            public static void setMarkerX(int x){
                editor.putInt(PREF_MARKER_X, x);
                editor.commit();
            }
            public static void setMarkerY(int y){

                editor.putInt(PREF_MARKER_Y, y);
                editor.commit();
            }

            /*
            * camera영상에 보일 비율임
             */
            public static void getMarkRatio(PointF point, int cameraWidth, int cameraHeight){
                //초기화 시점은 마커를 찾지 못했을 때임
                point.x = getMarkerX() / (float) cameraWidth;
                // The ratio is position divided by camera size: a marker at (320, 180) on a
                // 640x360 camera gives (0.5, 0.5).
                point.y = getMarkerY() / (float) cameraHeight;
                // With no saved marker both coordinates become the frame centre, 0.5 and 0.5,
                // replacing the negative ratios computed just above.
                if (getMarkerX() == -1){
                    point.x = 0.5f;
                    point.y = 0.5f;
                }

            }
        }

    }


    ///////////////////////////////////// 개별셋팅 /////////////////////////////////////////////////




    public static void init(Context context) {
        // Sets the same three statics as the constructor without creating an instance; calling it
        // again replaces the context and creates a new editor.
        OptionHelper.context = context;
        pref = context.getSharedPreferences("option", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Returns NEW_TYPE_RECORD when no type has been saved.
     */
    public static int getSNRType() {
        return pref.getInt(PREF_NEW_TYPE, NEW_TYPE_RECORD);
    }
    public static void setSNRType(int type) {
        editor.putInt(PREF_NEW_TYPE, type);
        editor.commit();
    }






    /**
     * Int codes for the individual settings below; several groups reuse 0 and 1 with different
     * meanings, so a value only makes sense together with its key.
     */
    public static final int FOCUS_AUTO = 0;
    public static final int FOCUS_MANUAL = 1;
    public static final int YOUTUBE_TYPE_ACCOUNT = 0;
    public static final int YOUTUBE_TYPE_CHANNEL = 1;
    public static final int BROADCAST_TYPE_STREAM_KEY = 0;
    public static final int BROADCAST_TYPE_YOUTUBE = 1;
    public static final int BROADCAST_TYPE_RECORD = 2;
    public static final int STORE_INTERNAL = 0;
    public static final int STORE_EXTERNAL = 1;
    public static final int DEVICE_CONNECT_YES = 0;
    public static final int DEVICE_CONNECT_NO = 1;
    public static final int MIC_ON = 0;
    public static final int MIC_OFF = 1;
    public static final int STREAM_TYPE_YOUTUBE_RTMP = 0;
    public static final int STREAM_TYPE_YOUTUBE_CHANNEL = 1;
    public static final int DETECT_MODE_FACE = 0;
    public static final int DETECT_MODE_UPBODY = 1;
    public static final int DETECT_MODE_ROI = 2;
    public static final int FLASH_ON = 0;
    public static final int FLASH_OFF = 1;
    public static final int MIRROR_OFF= 0;
    public static final int MIRROR_ON= 1;
    /**
     * Uses View visibility constants so the stored value can go straight to a view's
     * setVisibility.
     */
    public static final int GRIDLINE_VISIBLE= View.VISIBLE;
    /**
     * getGridline returns GONE when nothing is saved.
     */
    public static final int GRIDLINE_GONE= View.GONE;

    /**
     * 녹화타입 , 방송타입 분기 슬러그
     */
    public static final int NEW_TYPE_RECORD = 1000;
    /**
     * Record and stream codes start at 1000, apart from the 0-based codes above.
     */
    public static final int NEW_TYPE_STREAM = 1001;

    public static final int ORI_LANDSCAPE= 0;
    public static final int ORI_PORTRAIT= 1;

    /**
     * Preset codes 2000 to 2004; getTrackPreset falls back to LECTURE.
     */
    public static final int TRACKING_PRESET_LECTURE = 2000;
    public static final int TRACKING_PRESET_VLOG = 2001;
    public static final int TRACKING_PRESET_SPORT = 2002;
    public static final int TRACKING_PRESET_CUSTOM = 2003;
    public static final int TRACKING_PRESET_INTERVIEW = 2004;

    public static final int DEFAULT_DISPLAY_ANGLE = 1;
    public static final int DEFAULT_LOCATION_N_TIME = 1;
    public static final int DEFAULT_STATUS_PAN = 0;
    public static final int DEFAULT_CHATT = 1;
    public static final int DEFAULT_AUDIO_CAST = 0;
    public static final int DEFAULT_AUDIO_CHANNEL = 0;
    public static final int DEFAULT_FACE_CAM= 1;


    /**
     * Returns BROADCAST_TYPE_STREAM_KEY (0) when nothing has been saved.
     */
    public static int getStreamType() {
        return pref.getInt(PREF_STREAM_TYPE, BROADCAST_TYPE_STREAM_KEY);
    }
    public static String getServerName() {
        return pref.getString(PREF_SERVER_NAME, "");
    }
    /**
     * Defaults to DEVICE_CONNECT_NO, which is 1, because in these codes 0 means yes.
     */
    public static int getDeviceConnect() {
        return pref.getInt(PREF_DEVICE_CONNECT, DEVICE_CONNECT_NO);
    }

    public static int getOrientation() {
        return pref.getInt(PREF_ORIENTATION, ORI_LANDSCAPE);
    }
    public static void setOrientation(int orientation) {
        editor.putInt(PREF_ORIENTATION, orientation);
        editor.commit();
    }

    /**
     * Stored as a float under its own key, separate from the int speed kept by GimbalSetting.
     */
    public static void setDetailTrackSpeed(float speed) {
        editor.putFloat(PREF_DETAIL_TRACK_SPEED, speed);
        editor.commit();
    }
    /**
     * Returns 0.5 when nothing has been saved.
     */
    public static float getDetailTrackSpeed() {
        return pref.getFloat(PREF_DETAIL_TRACK_SPEED, DEFAULT_TRACK_SPEED);
    }

    public static int getStoreType() {
        return pref.getInt(PREF_STORE_TYPE, STORE_INTERNAL);
    }

    public static int getMirrorType() {
        return pref.getInt(PREF_MIRROR, MIRROR_OFF);
    }

    public static int getTrackPreset() {
        return pref.getInt(PREF_TRACK_PRESET, TRACKING_PRESET_LECTURE); // 기본 강연
    }


    public static int getMic() {
        return pref.getInt(PREF_MIC, MIC_ON);
    }

    public static int getGridline() {
        return pref.getInt(PREF_GRIDLINE, GRIDLINE_GONE);
    }

    /**
     * Seconds since the epoch as written by setRefreshTime; 0 means it was never set.
     */
    public static long getRefreshTime() {
        return pref.getLong(PREF_REFRESH_TIME, 0);
    }
    public static String getAccessToken() {
        return pref.getString(PREF_ACCESS_TOKEN, "");
    }

    public static String getRefreshToken() {
        return pref.getString(PREF_REFRESH_TOKEN, "");
    }

    public static void setRefreshTime() {
        // Integer division turns milliseconds into whole seconds, so 12345678 ms is stored as
        // 12345.
        editor.putLong(PREF_REFRESH_TIME, System.currentTimeMillis() / 1000);
        editor.commit();
    }
    public static void setRefreshToken(String token) {
        editor.putString(PREF_REFRESH_TOKEN, token);
        editor.commit();
    }
    public static void setAccessToken(String token) {
        editor.putString(PREF_ACCESS_TOKEN, token);
        editor.commit();
    }

    public static void setGridline(int visibility) {
        editor.putInt(PREF_GRIDLINE, visibility);
        editor.commit();
    }

    public static void setPinNumber(String pin) {
        editor.putString(PREF_PIN_NUMBER, pin);
        editor.commit();
    }
    public static void setStreamType(int type) {
        editor.putInt(PREF_STREAM_TYPE, type);
        editor.commit();
    }
    public static void setMic(int mic) {
        editor.putInt(PREF_MIC, mic);
        editor.commit();
    }
    public static void setTrackPreset(int preset) {
        editor.putInt(PREF_TRACK_PRESET, preset);
        editor.commit();
    }

    public static void setMirrorType(int type) {
        editor.putInt(PREF_MIRROR, type);
        editor.commit();
    }
    public static void setServerName(String name) {
        editor.putString(PREF_SERVER_NAME, name);
        editor.commit();
    }
    public static void setServerURL(String url) {
        editor.putString(PREF_SERVER_URL, url);
        editor.commit();
    }
    public static void setStreamKey(String key) {
        editor.putString(PREF_STREAM_KEY, key);
        editor.commit();
    }
    /**
     * Writes any key as an int; reading that key back with a getter of another type, such as
     * getFloat, makes SharedPreferences throw ClassCastException.
     */
    public static void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
    public static void setFocus(int focus) {
        editor.putInt(PREF_FOCUS, focus);
        editor.commit();
    }

    /**
     * Same rule as setInt: a key written here must be read with getFloat.
     */
    public static void setFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setStoreType(int type) {
        editor.putInt(PREF_STORE_TYPE, type);
        editor.commit();
    }
    /**
     * Stored as a boolean, so this key must be read back with getBoolean.
     */
    public static void setChatt(boolean chatt) {
        editor.putBoolean(PREF_CHATT, chatt);
        editor.commit();
    }

    /**
     * Copies name, URL and stream key from a History entry, one commit for each.
     */
    public static void setHistory(History history){
        setServerName(history.getName());
        setServerURL(history.getUrl());
        setStreamKey(history.getKey());
    }

    /**
     * Appends four candidate resolutions with names and bitrates on each call; checkDisplay then
     * keeps only the ones the camera supports.
     */
    void initSample() {

        list.add(new DisplayObject().setName("FHD").setWidth(1920).setHeight(1080).setBitrate(4500));
        list.add(new DisplayObject().setName("HD").setWidth(1280).setHeight(720).setBitrate(2000));
        list.add(new DisplayObject().setName("VGA").setWidth(640).setHeight(480).setBitrate(700));
        list.add(new DisplayObject().setName("CIF").setWidth(352).setHeight(288).setBitrate(500));
    }

    /**
     * Keys put an uppercase X between width and height, matching the split done in getList(List).
     */
    void initResolutionName() {
        resMap.put("3840X2160", "UHD");
        resMap.put("1920X1080", "FHD");
        resMap.put("1280X720", "HD");
        resMap.put("640X480", "VGA");
        resMap.put("352X288", "CIF");
    }

    /**
     * Replaces list with the entries whose size matches one of the camera's preview sizes,
     * comparing through DisplayObject equals.
     */
    void checkDisplay() {
        try {
            // Collected separately so that list is replaced only after the whole scan finishes
            // without an exception.
            ArrayList<DisplayObject> matched = new ArrayList<DisplayObject>();
            // With no camera, matched stays empty and list becomes empty.
            if (camera != null) {

                Camera.Parameters p = camera.getParameters();
                if (p != null) {
                    List<Camera.Size> sizes = p.getSupportedPreviewSizes();
                    for (Camera.Size size : sizes)
                    {
                        DisplayObject obj = new DisplayObject().setWidth(size.width).setHeight(size.height);
                        RyudLog.append("PreView","width = "+ size.width + " , heidht = "+ size.height);
                        // The inner loop adds the sample entry, which carries a name and bitrate,
                        // rather than the bare size object built above.
                        if (this.list.contains(obj)) {
                            for (DisplayObject dObj : this.list) {
                                if (dObj.equals(obj))
                                    matched.add(dObj);
                            }
                        }
                    }
                }
            }
            // The result follows the order in which the camera reports preview sizes, not the
            // order used in initSample.
            this.list = matched;
        } catch (Exception e) {
            // On any exception the assignment above is skipped, so list keeps the unfiltered
            // sample entries.
            RyudLog.append("OptionHelper",e.toString());
        }

    }

    /**
     * Stores the camera, fills the samples and then filters them; the order matters because
     * checkDisplay reads both the camera and the list.
     */
    public ArrayList<DisplayObject> getList(Camera camera){
        this.camera = camera;
        initSample();
        checkDisplay();
        return list;
    }
    /**
     * Turns strings such as "1280X720" into entries; only strings found in resMap are used, so
     * other formats are skipped before any parsing.
     */
    public ArrayList<DisplayObject> getList(List<String> resolutions) {
        initResolutionName();
        for (String str : resolutions) {
            if (resMap.containsKey(str)) {
                // For "1280X720" the tokenizer yields "1280" and "720", giving width 1280, height
                // 720 and the name "HD".
                StringTokenizer st = new StringTokenizer(str, "X");
                int width = Integer.parseInt(st.nextToken());
                int height = Integer.parseInt(st.nextToken());
                this.list.add(new DisplayObject().setWidth(width).setHeight(height).setName(resMap.get(str)));
            }
        }

        // No bitrate is set on these entries, unlike the ones built from initSample.
        return this.list;
    }

    /**
     * Not final, unlike most PREF_ keys, so assigning it elsewhere changes which entry the two
     * methods below use.
     */
    public static String PREF_STREAM_STATUS = "P_STREAM_STATUS";

    /**
     * Returns false when nothing has been saved.
     */
    public static boolean getStreamStatus(){
        return pref.getBoolean(PREF_STREAM_STATUS, false);

    }
    public static void setStreamStatus(boolean streamStatus){
        editor.putBoolean(PREF_STREAM_STATUS, streamStatus);
        editor.commit();

    }

}
