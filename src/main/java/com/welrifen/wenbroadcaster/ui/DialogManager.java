/*
 * Builds and shows the app's dialogs from static methods that keep no state of their own apart
 * from one event code. Most of them follow the same steps: create the dialog, make it cancelable,
 * drop the title bar, give its window a transparent background, then show it. Choices handled here
 * are passed on in three ways: as objects posted on the BusProvider event bus (a cancel code, a
 * chosen SimpleServerSet, an effect item plus a bottom-menu event), as values written into
 * OptionHelper (store type, video effect), or as a call on a passed-in Activity. Two package
 * helpers build the time and free-space text for the storage list.
 */
package com.welrifen.wenbroadcaster.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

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
import com.welrifen.wenbroadcaster.adapter.EffectRecyclerAdapter;
import com.welrifen.wenbroadcaster.adapter.model.EffectObj;
import com.welrifen.wenbroadcaster.adapter.model.SelectObject;
import com.welrifen.wenbroadcaster.bus.obj.BusEffectItem;
import com.welrifen.wenbroadcaster.db.SimpleServerSet;
import com.welrifen.wenbroadcaster.gimbal.BluetoothAdapter;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wenbroadcaster.util.WBUtil;
import com.welrifen.wenbroadcaster.view.content.BottomMenu;
import com.welrifen.wenbroadcaster.view.dialog.ChannelDialog;
import com.welrifen.wenbroadcaster.view.dialog.EffectPopup;
import com.welrifen.wenbroadcaster.view.dialog.GimbalDialog;
import com.welrifen.wenbroadcaster.view.dialog.RecordCompDialog;
import com.welrifen.wenbroadcaster.view.dialog.SelectPopup;
import com.welrifen.wenbroadcaster.view.dialog.SmartTrackerGimbalSettingDialog;
import com.welrifen.wenbroadcaster.view.dialog.SmartTrackerModeDialog;
import com.welrifen.wenbroadcaster.view.dialog.SmartTrackerSettingDialog;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;

public class DialogManager {
    /**
     * Posted as a boxed Integer when the auto-zoom dialog is cancelled, so a subscriber that
     * receives an Integer event can compare it against this value.
     */
    public static final int EVENT_CANCEL_ZOOM_DIALOG = 100000;

    /**
     * Shows the detection-mode dialog with no listener attached here, so nothing is returned to
     * the caller.
     */
    public static void showDetectionMode(final Context context) {
        final SmartTrackerModeDialog dialog = new SmartTrackerModeDialog(context);
        dialog.setCancelable(true);
        // Android requires window features to be requested before any content is set, so this call
        // must stay ahead of show() and of any setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only the dialog's
        // own layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Opens the tracker setting dialog in its auto-zoom mode, passes maxZoom to it, and reports
     * cancellation on the event bus.
     */
    public static void showAutoZoom(final Context context, final float maxZoom) {
        final SmartTrackerSettingDialog dialog = new SmartTrackerSettingDialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The zoom value and UI mode are set only after show(), by which point Dialog has already
        // run its onCreate for this instance.
        dialog.show();
        dialog.setMaxZoom(maxZoom);
        dialog.setUIMode(SmartTrackerSettingDialog.UI_AUTO_ZOOM);
        // Fires when the dialog is cancelled, for example with the back key, which
        // setCancelable(true) allows; a plain dismiss() does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BusProvider.getInstance().post(new Integer(EVENT_CANCEL_ZOOM_DIALOG));
            }
        });
    }

    /**
     * Lets the user pick a video preset from WBUtil.getSimpleSet() and posts the chosen
     * SimpleServerSet on the event bus, with the entry that matches the saved preset preselected.
     */
    public static void showResolution(final Context context) {
        ArrayList<SelectObject> list = WBUtil.getSimpleSet();

        // Stays -1 when no entry matches, and that value is passed on as the preselected index.
        // The loop does not stop at a match, so the last match wins: if entries 2 and 5 both
        // match, 5 is used.
        int _idx = -1;
        for (int i = 0; i < list.size(); i++) {
            // Each list entry's object is cast to SimpleServerSet, and any other type would throw
            // ClassCastException here.
            SimpleServerSet set = (SimpleServerSet) list.get(i).getObject();
            // An entry matches when its name equals the saved display name with surrounding
            // whitespace trimmed (the entry name itself is not trimmed) and its framerate equals
            // the saved frame.
            if (set.getName().equals(OptionHelper.Default.SimpleSet.getDisplayName().trim()) &&
                    set.getFramerate() == OptionHelper.Default.SimpleSet.getFrame()) {
                RyudLog.append("DISPLAY_LOG", "COLLECT IDX = " + i);
                _idx = i;
            }
        }

        // The popup gets the localized title, the list and the preselected index. Its listener
        // receives the chosen entry's object and posts it cast to SimpleServerSet.
        final SelectPopup dialog = new SelectPopup(context, (context.getResources().getString(R.string.bme_video_display)), list, _idx, new SelectPopup.OnSelectListener() {
            @Override
            public void onSelected(Object obj) {
                BusProvider.getInstance().post((SimpleServerSet) obj);
            }
        });
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Shows the gimbal setting dialog with no listener attached, using the same cancelable,
     * untitled, transparent setup.
     */
    public static void showGimbalSetting(final Context context) {
        SmartTrackerGimbalSettingDialog dialog = new SmartTrackerGimbalSettingDialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Asks whether to exit, with msg placed before the localized exit question and a space between
     * them. Only the positive button finishes the given activity.
     */
    public static void showExit(final Context context, final Activity activity, final String msg) {
        // The appcompat ContextThemeWrapper applies the R.style.AlertDialog theme to the builder
        // without changing the passed context.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
                .setMessage(msg + " " + context.getResources().getString(R.string.exit_check))
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    // Left empty because AlertDialog closes itself after any button click, so
                    // choosing no just closes it.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Shows the effect picker with the saved video effect preselected. Each pick becomes a filter
     * render, a label, an icon and a saved setting, all sent out on the event bus.
     */
    public static void showEffect(final Context context) {
        final EffectPopup dialog = new EffectPopup(context, new EffectRecyclerAdapter.EffectClickListener() {
            @Override
            public void selectedEffect(EffectObj obj) {
                BaseFilterRender render = null;
                // STATUS_OFF is sent only for the original (no filter) choice, and STATUS_ON for
                // every other type.
                int status = BottomMenu.Event.STATUS_ON;
                // Defaults for every filtered effect are no label yet, the active effect icon and
                // isApply true. Case 0 and the default branch overwrite some of these.
                int resid = 0;
                int drawable = R.drawable.btn_sel_effect;
                boolean isApply = true;

                RyudLog.append("EFFECT_", obj.getType() + "");

                switch (obj.getType()) {
                    // Original gives a pass-through NoFilterRender, the off icon, isApply false
                    // and STATUS_OFF.
                    case 0:
                        render = new NoFilterRender();
                        status = BottomMenu.Event.STATUS_OFF;
                        resid = R.string.effect_origin;
                        // The choice is saved before the events are posted, so reopening the
                        // picker preselects it through getVideoEffect().
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_NO);
                        drawable = R.drawable.btn_sel_effect_off;
                        isApply = false;

                        break;

                    // Cases 1 to 6 differ only in label, render class and saved effect constant.
                    // They keep the default icon, isApply true and STATUS_ON.
                    case 1:
                        resid = R.string.effect_beauty;
                        render = new BeautyFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_BEAUTY);
                        break;

                    case 2:
                        resid = R.string.effect_grayscale;
                        render = new GreyScaleFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_GRAY);
                        break;

                    case 3:
                        resid = R.string.effect_sepia;
                        render = new SepiaFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_SEPIA);
                        break;

                    case 4:
                        resid = R.string.effect_negative;
                        render = new NegativeFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_NEGATIVE);
                        break;

                    case 5:
                        resid = R.string.effect_rainbow;
                        render = new RainbowFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_RAINBOW);
                        break;

                    case 6:
                        resid = R.string.effect_cartoon;
                        render = new CartoonFilterRender();
                        OptionHelper.Default.Effect.setVideoEffect(OptionHelper.Default.Effect.EFFECT_CARTOON);
                        break;

                    // Any unknown type keeps render null, resid 0 and STATUS_ON, but sets the icon
                    // to 0 and leaves the saved effect unchanged. Type 7, for example, posts
                    // BusEffectItem(0, 0, true, null).
                    default:
                        drawable = 0;
                        break;
                }

                // The effect item is posted first and the bottom-menu status event second.
                BusEffectItem item = new BusEffectItem(drawable, resid, isApply, render);

                BusProvider.getInstance().post(item);
                // TARGET_EFFECT with the status above updates the bottom-menu effect button.
                BusProvider.getInstance().post(new BottomMenu.Event().setTarget(BottomMenu.Event.TARGET_EFFECT).setStatus(status));
            }
        }, OptionHelper.Default.Effect.getVideoEffect());
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Shows the recording-complete dialog. str goes both to the constructor and to updateInfo()
     * before show(), so the text is in place when the dialog appears.
     */
    public static void showRecordComp(final Context context, String str) {
        final RecordCompDialog dialog = new RecordCompDialog(context, str, true, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.updateInfo(str);
        dialog.show();
    }

    /**
     * Offers internal storage, plus external storage when RyudUtil reports it available, and saves
     * the picked target with OptionHelper.setStoreType().
     */
    public static void showStoreDialog(final Context context, final Activity activity) {
        String msg;
        SelectObject item;

        ArrayList<SelectObject> lst = new ArrayList<SelectObject>();

        item = new SelectObject();
        // Each entry's text has three lines: the storage label, the save path, and the available
        // recording time followed by the free space in parentheses. The internal path is the
        // shared storage root plus /vivider/.
        msg = context.getString(R.string.store_internal) + "\n" + context.getString(R.string.rss_path) + Environment.getExternalStorageDirectory().getPath() + "/vivider/";

        msg += ("\n" + getAvailTime(activity) + " " + context.getString(R.string.rss_format) + getAvailMemory(RyudUtil.INTERNAL_MEMORY));
        item.setText(msg);
        // INTERNAL_MEMORY marks the internal-storage entry and EXTERNAL_MEMORY the external one.
        // The same codes select which free size getAvailMemory reports.
        item.setObject(new Integer(RyudUtil.INTERNAL_MEMORY));
        lst.add(item);

        // The external entry is added only when external memory is available, so the list holds
        // either one or two entries.
        if (RyudUtil.isExternalMemoryAvailable()) {
            item = new SelectObject();
            // Its path is the app-specific external files directory from
            // getExternalFilesDir(null), with a trailing slash.
            msg = context.getString(R.string.store_external) + "\n" + context.getString(R.string.rss_path) + context.getExternalFilesDir(null).toString() + "/";
            msg += ("\n" + getAvailTime(activity) + " " + context.getString(R.string.rss_format) + getAvailMemory(RyudUtil.EXTERNAL_MEMORY));
            item.setText(msg);
            item.setObject(new Integer(RyudUtil.EXTERNAL_MEMORY));
            lst.add(item);
        }

        // Preselects index 0 when the saved store type equals -1000, and index 1 for any other
        // value.
        final SelectPopup dialog = new SelectPopup(context, context.getString(R.string.store_title), lst,
                (OptionHelper.getStoreType() == -1000) ? 0 : 1, new SelectPopup.OnSelectListener() {
            @Override
            public void onSelected(Object obj) {
                // Every entry's object here is a non-null Integer, so the cast holds. Comparing it
                // with the int constant unboxes it, so values are compared, not references.
                Integer val = (Integer) obj;
                // Only EXTERNAL_MEMORY maps to STORE_EXTERNAL. Every other value maps to
                // STORE_INTERNAL.
                if (val == RyudUtil.EXTERNAL_MEMORY) {
                    OptionHelper.setStoreType(OptionHelper.STORE_EXTERNAL);
                } else {
                    OptionHelper.setStoreType(OptionHelper.STORE_INTERNAL);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Estimates how long recording can continue at the saved video bitrate times 1024 plus a fixed
     * 128 * 1024. For example, a saved bitrate of 2000 gives 2,048,000 + 131,072 = 2,179,072. The
     * returned count is formatted by getLongToHHMMSS2.
     */
    static String getAvailTime(Activity activity) {
        long time_sec = RyudUtil.getAvailableRecordTime(activity, OptionHelper.Default.SimpleSet.getVideoBitrate() * 1024 + 128 * 1024);

        return RyudUtil.getLongToHHMMSS2(time_sec);
    }

    /**
     * Looks up free space for a memory type code (INTERNAL_MEMORY or EXTERNAL_MEMORY), formats it
     * with formatSize and wraps the text in parentheses.
     */
    static String getAvailMemory(int type) {
        long avail = RyudUtil.getAvailableMemorySize(type);
        String availString = RyudUtil.formatSize(avail, 2, true);

        return "(" + availString + ")";
    }

    /**
     * Shows the live-stream confirmation using the generic dialog_confirm layout, with its title
     * and text views filled from string resources.
     */
    public static void showLiveStreamConfirm(final Context context) {

        // This dialog is built on the given activity context, whose window token show() needs.
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // setContentView has to come after requestWindowFeature, and the findViewById lookups
        // below work only once this layout is set.
        dialog.setContentView(R.layout.dialog_confirm);

        // The strings are read through the application context, not through the context passed in.
        String title = WNBApplication.getContext().getResources().getString(R.string.stream_verify_title);
        String msg = WNBApplication.getContext().getResources().getString(R.string.stream_verify_msg);
        ((TextView) dialog.findViewById(R.id.dc_tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dc_tv_text)).setText(msg);

        dialog.findViewById(R.id.dc_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and then writes a log line.
                dialog.dismiss();
                RyudLog.append("ConfirmDialog", "calcel");
            }
        });
        dialog.findViewById(R.id.dc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyudLog.append("ConfirmDialog", "ok");
            }
        });
        dialog.show();
    }

    /**
     * Shows the gimbal picker, passing the four callbacks straight to GimbalDialog, and stops the
     * DJI Bluetooth product search whenever the picker closes.
     */
    public static void showGimbalDialog(Context context, CommonCallbacks.CompletionCallback mDiscoveryCompletionCallback,
                                        BluetoothAdapter.OnSelectedItemListener mUpdateGimbalItemsListener,
                                        GimbalDialog.OnConnectListener mOnConnectListener,
                                        GimbalDialog.OnRefreshListener mOnRefreshListener
    ) {
        Dialog gimbalDialog = new GimbalDialog(context, mDiscoveryCompletionCallback, mUpdateGimbalItemsListener, mOnConnectListener, mOnRefreshListener);
        // A dismiss listener runs however the dialog closes, including after a cancel, so the
        // search is stopped in every case.
        gimbalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DJISDKManager.getInstance().getBluetoothProductConnector().stopSearchBluetoothProducts(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        // The device-list callback is cleared only when stopping the search
                        // succeeds, shown by a null DJIError. On an error the callback stays
                        // registered.
                        if (djiError == null) {
                            DJISDKManager.getInstance().getBluetoothProductConnector().setBluetoothDevicesListCallback(null);
                        }
                    }
                });
            }
        });
        gimbalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gimbalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gimbalDialog.show();
    }

    /**
     * Shows the channel dialog with the dialog_confirm layout and keeps the window size it had
     * before it was shown.
     */
    public static void showChannelChange(final Context context) {
        final Dialog dialog = new ChannelDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);

        // Takes a snapshot of the window attributes before show() and logs its width and height.
        // The whole snapshot is applied again once the dialog is showing, which replaces any
        // layout changes made during show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        Log.d("ChannelChange", "W - " + lp.width + "    H - " + lp.height);

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
