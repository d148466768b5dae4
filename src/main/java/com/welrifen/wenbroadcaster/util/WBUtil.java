/*
 * Supplies the app's fixed option lists, date strings, stream destinations and video filter
 * renderers through static methods. The option getters build a fresh SelectObject list on every
 * call. The preset servers, the destination list and the name-to-page-URL map are static caches
 * filled lazily on first use. initDatas fetches a JSON description from a remote endpoint and,
 * when it parses, replaces the destination list and URL map. Later getTestList, getTestHistory and
 * getBroadURL calls then read the server's entries instead of the built-in ones. Both caches are
 * keyed by display names read from string resources.
 */
package com.welrifen.wenbroadcaster.util;

import android.content.Context;

import com.google.gson.Gson;
import com.welrifen.encoder.input.gl.render.filters.BaseFilterRender;
import com.welrifen.encoder.input.gl.render.filters.BeautyFilterRender;
import com.welrifen.encoder.input.gl.render.filters.CartoonFilterRender;
import com.welrifen.encoder.input.gl.render.filters.GreyScaleFilterRender;
import com.welrifen.encoder.input.gl.render.filters.NegativeFilterRender;
import com.welrifen.encoder.input.gl.render.filters.NoFilterRender;
import com.welrifen.encoder.input.gl.render.filters.RainbowFilterRender;
import com.welrifen.encoder.input.gl.render.filters.SepiaFilterRender;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.adapter.model.SelectObject;
import com.welrifen.wenbroadcaster.db.History;
import com.welrifen.wenbroadcaster.db.SimpleServerSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WBUtil {
    private static final String TAG = "WBUtil";
    public static boolean isFirst = true;

    /**
     * Returns a new list on every call, so callers may reorder or trim it freely. Each label is
     * the same number as its value, ordered from highest to lowest; for example, the first entry
     * is label "48000" with value 48000.
     */
    public static ArrayList<SelectObject> getVideoBitrate() {
        ArrayList<SelectObject> mList = new ArrayList<SelectObject>();

        mList.add(new SelectObject("48000", 48000));
        mList.add(new SelectObject("32000", 32000));
        mList.add(new SelectObject("24000", 24000));
        mList.add(new SelectObject("16000", 16000));
        mList.add(new SelectObject("12000", 12000));
        mList.add(new SelectObject("8000", 8000));
        mList.add(new SelectObject("7500", 7500));
        mList.add(new SelectObject("5000", 5000));
        mList.add(new SelectObject("4000", 4000));
        mList.add(new SelectObject("2500", 2500));
        mList.add(new SelectObject("1500", 1500));
        mList.add(new SelectObject("1000", 1000));
        mList.add(new SelectObject("500", 500));
        mList.add(new SelectObject("200", 200));

        return mList;
    }

    /**
     * Frame-rate choices, highest first, with label matching value; a new list per call.
     */
    public static ArrayList<SelectObject> getVideoFrame() {
        ArrayList<SelectObject> mList = new ArrayList<SelectObject>();

        mList.add(new SelectObject("60", 60));
        mList.add(new SelectObject("50", 50));
        mList.add(new SelectObject("48", 48));
        mList.add(new SelectObject("30", 30));
        mList.add(new SelectObject("25", 25));
        mList.add(new SelectObject("24", 24));
        mList.add(new SelectObject("15", 15));
        mList.add(new SelectObject("10", 10));

        return mList;
    }

    /**
     * Same pattern as the other getters: descending values, label equal to value, a fresh list
     * each time.
     */
    public static ArrayList<SelectObject> getAudioBitrate() {
        ArrayList<SelectObject> mList = new ArrayList<SelectObject>();

        mList.add(new SelectObject("512", 512));
        mList.add(new SelectObject("384", 384));
        mList.add(new SelectObject("256", 256));
        mList.add(new SelectObject("192", 192));
        mList.add(new SelectObject("128", 128));

        mList.add(new SelectObject("64", 64));
        mList.add(new SelectObject("48", 48));
        mList.add(new SelectObject("32", 32));

        return mList;
    }

    /**
     * Sample-rate choices from highest to lowest; a new list is built per call.
     */
    public static ArrayList<SelectObject> getAudioSamplerate() {
        ArrayList<SelectObject> mList = new ArrayList<SelectObject>();

        mList.add(new SelectObject("192000", 192000));
        mList.add(new SelectObject("96000", 96000));
        mList.add(new SelectObject("48000", 48000));
        mList.add(new SelectObject("44100", 44100));
        mList.add(new SelectObject("22050", 22050));

        mList.add(new SelectObject("11025", 11025));
        mList.add(new SelectObject("5512", 5512));

        return mList;
    }

    /**
     * Built once by getSimpleSet and never rebuilt; it holds the SimpleServerSet objects shared by
     * every list getSimpleSet returns.
     */
    public static ArrayList<SimpleServerSet> sList;

    public static ArrayList<SelectObject> getSimpleSet() {

        // Lazy initialisation: the first call fills the nine presets and later calls reuse them. A
        // preset changed through one returned list therefore shows up in later ones.
        if (sList == null) {
            sList = new ArrayList<>();
            // Presets run from the largest frame size to the smallest and, within a size, from the
            // highest frame rate to the lowest.
            sList.add(new SimpleServerSet("FHD", 1920, 1080, 0, 30, 50, 0));
            sList.add(new SimpleServerSet("FHD", 1920, 1080, 0, 15, 50, 0));
            sList.add(new SimpleServerSet("HD", 1280, 720, 0, 30, 50, 0));
            sList.add(new SimpleServerSet("HD", 1280, 720, 0, 15, 50, 0));
            sList.add(new SimpleServerSet("360P", 640, 360, 0, 30, 50, 0));

            sList.add(new SimpleServerSet("360P", 640, 360, 0, 15, 50, 0));
            sList.add(new SimpleServerSet("360P", 640, 360, 0, 10, 50, 0));
            sList.add(new SimpleServerSet("180P", 320, 180, 0, 10, 50, 0));
            sList.add(new SimpleServerSet("180P", 320, 180, 0, 5, 50, 0));
        }

        // Each call wraps the shared presets in new SelectObjects labelled with getInName().
        ArrayList<SelectObject> list = new ArrayList<>();
        for (SimpleServerSet set : sList) {
            list.add(new SelectObject(set.getInName(), set));
        }
        return list;
    }

    /**
     * The date part uses the default locale's LONG style. The time part uses Calendar.HOUR_OF_DAY,
     * the 24-hour field, so 13:05:09 prints as "13:05:09".
     */
    public static String getDateWithTime(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // The formatter gets the calendar's time zone so that the date part and the hour, minute
        // and second fields are read in the same zone.
        df.setTimeZone(c.getTimeZone());
        return df.format(c.getTime()) + " "
                + String.format("%02d", c.get(Calendar.HOUR_OF_DAY))
                + ":" + String.format("%02d", c.get(Calendar.MINUTE))
                + ":" + String.format("%02d", c.get(Calendar.SECOND));
    }

    public static String getDate(Context context, Date d) {
        // The pattern comes from the date_filter string resource, so the output shape follows
        // whichever resource configuration is active.
        SimpleDateFormat s = new SimpleDateFormat(context.getString(R.string.date_filter));
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return s.format(c.getTime());
    }

    /**
     * Stream destinations; null until getTestList or a successful initDatas response fills it.
     */
    public static ArrayList<History> siList;
    /**
     * Maps trimmed display names to channel page URLs; filled by getBroadURL or by initDatas.
     */
    public static HashMap<String, String> siUrlMap;


    /**
     * On the first call this builds five default destinations named from the test001 to test005
     * string resources. After that it returns the same list object, which initDatas may have
     * swapped for server data.
     */
    public static ArrayList<History> getTestList() {
        if (siList == null) {
            siList = new ArrayList<>();

            siList.add(new History(
                    WNBApplication.getContext().getResources().getString(R.string.test001),
                    0,
                    "rtmp://a.rtmp.youtube.com/live2",
                    "YOUR_STREAM_KEY_1"));        // 송출명 / url -> 서버URL주소 / key -> 키값
            siList.add(new History(
                    WNBApplication.getContext().getResources().getString(R.string.test002),
                    0,
                    "rtmp://a.rtmp.youtube.com/live2",
                    "YOUR_STREAM_KEY_2"));
            siList.add(new History(
                    WNBApplication.getContext().getResources().getString(R.string.test003),
                    0,
                    "rtmp://a.rtmp.youtube.com/live2",
                    "YOUR_STREAM_KEY_3"));
            siList.add(new History(
                    WNBApplication.getContext().getResources().getString(R.string.test004),
                    0,
                    "rtmp://a.rtmp.youtube.com/live2",
                    "YOUR_STREAM_KEY_4"));
            siList.add(new History(
                    WNBApplication.getContext().getResources().getString(R.string.test005),
                    0,
                    "rtmp://x.rtmp.youtube.com/live2",
                    "YOUR_STREAM_KEY_5"));

        }

        return siList;
    }

    /**
     * Scans the whole list without stopping, so when names repeat the last match is returned; it
     * returns null when none matches. The comparison is exact, without the trimming getBroadURL
     * applies.
     */
    public static History getTestHistory(String value) {
        History found = null;
        for (History h : getTestList()) {
            if (h.getName().equals(value))
                found = h;
        }

        return found;
    }

    /**
     * The default map is built only while no map exists yet. Once initDatas has installed its map,
     * these defaults are never added.
     */
    public static String getBroadURL(String value) {
        if (siUrlMap == null) {
            siUrlMap = new HashMap<>();
            // The requested value is logged only on the call that builds the map.
            RyudLog.append(TAG, "GET_BROAD_URL - " + value);

            siUrlMap.put(WNBApplication.getContext().getResources().getString(R.string.test001)
                    .trim(), "https://www.youtube.com/channel/CHANNEL_ID_1/live");
            siUrlMap.put(WNBApplication.getContext().getResources().getString(R.string.test002)
                    .trim(), "https://www.youtube.com/channel/CHANNEL_ID_2/live");
            siUrlMap.put(WNBApplication.getContext().getResources().getString(R.string.test003)
                    .trim(), "https://www.youtube.com/channel/CHANNEL_ID_3/live");
            siUrlMap.put(WNBApplication.getContext().getResources().getString(R.string.test004)
                    .trim(), "https://www.youtube.com/channel/CHANNEL_ID_4/live");
            siUrlMap.put(WNBApplication.getContext().getResources().getString(R.string.test005)
                    .trim(), "https://www.youtube.com/channel/CHANNEL_ID_5/live");
        } else {
            RyudLog.append(TAG, "siUrlMap is Not Null - " + siUrlMap.toString());
        }

        // Both the stored keys and the lookup are trimmed, so " Name " finds "Name"; an unknown
        // name yields null.
        return siUrlMap.get(value.trim());

    }

    public static void initDatas() {
        // The scalars converter delivers the body as a raw String, which Gson parses into
        // VividerYoutubeInfo in the callback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://media.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        // The request is queued and answered asynchronously, so callers keep seeing the old caches
        // until the response arrives. A failed call leaves them untouched because onFailure does
        // nothing.
        service.getVividerInfo().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                VividerYoutubeInfo info = new Gson().fromJson(response.body(), VividerYoutubeInfo.class);
                // A failed or empty answer keeps what the caches held before.
                if (info == null) {
                    return;
                }
                RyudLog.append(TAG, response.body());
                RyudLog.append(TAG, info.toString());

                // Both caches are replaced before parsing; an exception partway through the loop
                // puts back what they held before.
                ArrayList<History> oldList = siList;
                HashMap<String, String> oldUrlMap = siUrlMap;
                siList = new ArrayList<>();
                siUrlMap = new HashMap<>();

                // Maps server ids to localized display names.
                HashMap<String, String> localizedNames = new HashMap<>();
                // Server ids without an entry here keep their own name as the display name.
                localizedNames.put("Vivider001", WNBApplication.getContext().getResources().getString(R.string.test001));
                localizedNames.put("Vivider002", WNBApplication.getContext().getResources().getString(R.string.test002));
                localizedNames.put("Vivider003", WNBApplication.getContext().getResources().getString(R.string.test003));
                localizedNames.put("Vivider004", WNBApplication.getContext().getResources().getString(R.string.test004));
                localizedNames.put("Vivider005", WNBApplication.getContext().getResources().getString(R.string.test005));

                String name;
                try {
                    // Each live entry becomes one History and one URL-map pair keyed by the same
                    // display name, so getTestHistory and getBroadURL agree. An empty live list
                    // throws nothing and leaves both caches empty.
                    for (VividerLiveInfo yInfo : info.getLive()) {
                        RyudLog.append(TAG, "for-info : " + yInfo.toString());
                        name = localizedNames.get(yInfo.getName());
                        if (name == null) {
                            name = yInfo.getName();
                        }

                        siList.add(new History(
                                name,
                                0,
                                yInfo.getUrl(),
                                yInfo.getKey()));        // 송출명 / url -> 서버URL주소 / key -> 키값

                        // Keyed by the trimmed display name, as getBroadURL looks it up.
                        siUrlMap.put(name.trim(), yInfo.getTurl());
                    }

                } catch (Exception ex) {
                    // Restores both previous caches together, so a parse error partway through
                    // does not leave half-filled lists in place.
                    RyudLog.append(TAG, ex.toString());
                    siList = oldList;
                    siUrlMap = oldUrlMap;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Positions are the OptionHelper.Default.Effect values; any other position, negatives included,
     * falls back to NoFilterRender. A new renderer is built on every call.
     */
    public static BaseFilterRender getFilterRender(int position) {
        BaseFilterRender render = new NoFilterRender();
        switch (position) {
            case OptionHelper.Default.Effect.EFFECT_BEAUTY: render = new BeautyFilterRender(); break;
            case OptionHelper.Default.Effect.EFFECT_GRAY: render = new GreyScaleFilterRender(); break;
            case OptionHelper.Default.Effect.EFFECT_SEPIA: render = new SepiaFilterRender(); break;
            case OptionHelper.Default.Effect.EFFECT_NEGATIVE: render = new NegativeFilterRender(); break;
            case OptionHelper.Default.Effect.EFFECT_RAINBOW: render = new RainbowFilterRender(); break;
            case OptionHelper.Default.Effect.EFFECT_CARTOON: render = new CartoonFilterRender(); break;
        }

        return render;
    }
}
