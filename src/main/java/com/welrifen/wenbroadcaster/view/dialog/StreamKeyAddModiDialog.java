/*
 * A dialog for entering or editing a stream entry made of an account name, a server URL and a key,
 * saved through DBManager as a History record. onCreate sizes the window to the screen's shorter
 * side, attaches this class as TextWatcher to the three fields, fills them from any given History,
 * and in ADD mode proposes a free name by probing the database. textCheck runs after every edit
 * and keeps the confirm button gray and disabled while any trimmed field is empty. On confirm the
 * entry is stored with the current time, the dialog is closed, and the listener receives the new
 * record; hide and dismiss both report to the close listener.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.db.DBManager;
import com.welrifen.wenbroadcaster.db.History;
import com.welrifen.wenbroadcaster.ui.OnCloseListener;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.RyudUtil;

public class StreamKeyAddModiDialog extends Dialog implements TextWatcher {
    /**
     * Mode values: ADD starts a new entry with a suggested name; MOD edits a loaded one with the
     * account field closed to touch focus.
     */
    public static final int ADD = 0;
    public static final int MOD = 1;
    private Activity activity;
    private EditText etAccount;
    private EditText etUrl;
    private EditText etKey;
    private TextView cancel, confirm, title;
    /**
     * Record shown in the fields; when null, updateHistory clears only the key.
     */
    private History history = null;
    private int mode = ADD;
    private OnAddOrModifyListener onAddOrModifyListener = null;
    public interface OnAddOrModifyListener {
        void onAddOrModify(History H);
    }
    private OnCloseListener closeListener = null;

    public StreamKeyAddModiDialog(@NonNull Context context) {
        super(context);
    }

    public StreamKeyAddModiDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The only constructor that sets activity and both listeners; onCreate reads the activity's
     * display, and confirm, hide and dismiss call the listeners.
     */
    public StreamKeyAddModiDialog(@NonNull Context context, Activity activity, int mode, History history,
                                  OnAddOrModifyListener onAddOrModifyListener,
                                  OnCloseListener closeListener) {
        super(context);
        this.history = history;
        this.mode = mode;
        this.onAddOrModifyListener = onAddOrModifyListener;
        this.closeListener = closeListener;
        this.activity = activity;
    }

    protected StreamKeyAddModiDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stream_add_modi);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is the shorter screen side, so a 1080x1920 portrait or 1920x1080 landscape display
        // both give a 1080-pixel-wide dialog.
        int width = (size.x > size.y) ? size.y : size.x;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);

        etAccount = findViewById(R.id.dsam_account);
        etUrl = findViewById(R.id.dsam_url);
        etKey = findViewById(R.id.dsam_key);
        title = findViewById(R.id.dw_tv_title);

        // Watchers are attached before updateHistory fills the fields, so each setText triggers
        // textCheck; confirm is not looked up yet at that point, and textCheck's catch absorbs
        // that.
        etAccount.addTextChangedListener(this);
        etUrl.addTextChangedListener(this);
        etKey.addTextChangedListener(this);
        updateHistory();

        cancel = findViewById(R.id.dsam_cancel);
        confirm = findViewById(R.id.dsam_confirm);
        // In MOD the account field cannot take focus by touch, so the name stays as loaded while
        // URL and key are edited.
        if(mode == MOD) {
            etAccount.setFocusableInTouchMode(false);
            title.setText(getContext().getResources().getString(R.string.mod_stream));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("StreamKeyAdd", "Called");
                // Confirm acts only when all three trimmed fields are non-empty; otherwise a short
                // centered toast is shown and nothing is saved.
                if (!etAccount.getText().toString().trim().equals("") &&
                        !etUrl.getText().toString().trim().equals("") &&
                        !etKey.getText().toString().trim().equals("")) {
                    Log.d("StreamKeyAdd", "dont has blank");
                    History H = DBManager.getHistory(etAccount.getText().toString().trim());

                    if(H != null) {
                        Log.d("StreamKeyAdd", "has item");
                    }

                    // A fresh History is built from the trimmed fields, stamped with the current
                    // time in milliseconds, and handed to DBManager.insertOrUpdate.
                    H = new History();
                    H.setName(etAccount.getText().toString().trim());
                    H.setUrl(etUrl.getText().toString().trim());
                    H.setKey(etKey.getText().toString().trim());
                    H.setDate(System.currentTimeMillis());
                    DBManager.insertOrUpdate(H);
                    // cancel closes the dialog, which through dismiss also calls closeListener,
                    // before the add-or-modify listener gets the record.
                    cancel();
                    onAddOrModifyListener.onAddOrModify(H);
                }
                else {
                    Log.d("StreamKeyAdd", "has blank");
                    RyudUtil.toastText(getContext(), R.string.dialog_blank_check, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        });
        // Runs once confirm exists, so the button's starting state matches the filled fields.
        textCheck();

        History H = DBManager.getHistory("VividerLive");
        Log.d("SKAD", "history is null "+ (H==null));
        int count = 0;

        // The suggested name is the first free one in the series VividerLive, VividerLive1,
        // VividerLive2 and so on: if VividerLive and VividerLive1 exist, the loop stops with count
        // 2 and the field gets VividerLive2; if VividerLive is free, count stays 0 and the plain
        // name is used.
        if(mode == ADD) {
            if(DBManager.getHistory("VividerLive") != null) {
                ///1. Check Already VividerLive is Existed
                Log.d("SKAD", "item name - " + DBManager.getHistory("VividerLive").getName());

                ///2. check other numbered name
                while (true) {
                    if(H == null) break;
                    else {
                        count++;
                        H = DBManager.getHistory("VividerLive" + count);
                    }
                }
            }
            etAccount.setText("VividerLive" + (count==0?"":count));
        }
    }

    /**
     * Replaces the shown record and refills the fields; the fields are only found in onCreate, so
     * this needs the dialog created first.
     */
    public void setHistory(History h) {
        this.history = h;
        updateHistory();
    }
    private void updateHistory() {
        if(this.history != null) {
            etAccount.setText(this.history.getName());
            etUrl.setText(this.history.getUrl());
            etKey.setText(this.history.getKey());
        } else etKey.setText("");
    }

    /**
     * Re-arms focus for another entry, URL in MOD and account in ADD, posted so it runs after
     * pending view work, and clears the key; textCheck in finally re-evaluates confirm even when
     * the body throws.
     */
    public void refresh() {
        try {
            if (mode == MOD) {
                etUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        etUrl.setFocusableInTouchMode(true);
                        etUrl.requestFocus();
                    }
                });
            }
            else {
                etAccount.post(new Runnable() {
                    @Override
                    public void run() {
                        etAccount.setFocusableInTouchMode(true);
                        etAccount.requestFocus();
                    }
                });
            }
            etKey.setText("");
        } catch (Exception e) {}
        finally{
            textCheck();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        textCheck();
    }

    /**
     * Enables confirm in white only when all three trimmed fields have text, else grays and
     * disables it; any exception is swallowed.
     */
    void textCheck() {
        try {
            RyudLog.append("Check", etAccount.getText().toString().trim() + etUrl.getText().toString().trim() + etKey.getText().toString().trim());
            if (etAccount.getText().toString().trim().equals("") ||
                    etUrl.getText().toString().trim().equals("") ||
                    etKey.getText().toString().trim().equals("")) {
                confirm.setTextColor(getContext().getResources().getColor(R.color.gray));
                confirm.setEnabled(false);
            } else {
                confirm.setTextColor(getContext().getResources().getColor(com.welrifen.vivcam.R.color.white));
                confirm.setEnabled(true);
            }
        } catch (Exception e) {}
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Both hide and dismiss call closeListener, so it hears every close, including cancel and the
     * confirm path.
     */
    @Override
    public void hide() {
        super.hide();
        closeListener.onClose();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        closeListener.onClose();
    }
}
