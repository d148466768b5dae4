/*
 * Shows test-server information with three controls. A close button dismisses the dialog. A copy
 * button puts the URL text on the clipboard and shows a toast. A checkbox stores in the private
 * "test_info" SharedPreferences whether this dialog should keep being shown.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.util.RyudUtil;

/**
 * 테스트 서버 정보 다이얼로그
 */
public class SplashDialog extends Dialog {

    /**
     * The context is kept for SharedPreferences, the clipboard service and the toast, all of which
     * are used after construction.
     */
    private Context context;

    public SplashDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SplashDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
    protected SplashDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_server_info);

        // One editor is created per onCreate and reused by every checkbox change.
        SharedPreferences pref = context.getSharedPreferences("test_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        // The field is final so the listener below can read it. The text is read at click time, so
        // the copy gets whatever the view shows then.
        final TextView url = findViewById(R.id.tsi_tv_url);

        //[X] 버튼 클릭 > 다이얼로그 닫기
        TextView btnClose = findViewById(R.id.tsi_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashDialog.this.dismiss();
            }
        });

        //URL 카피버튼 클릭 > 해당 내용 클립보드에 복사
        TextView btnCopy = findViewById(R.id.tsi_btn_copy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "label" is only the clip's description, and the copied content is the URL text.
                ClipData clip = ClipData.newPlainText("label", url.getText());
                clipboard.setPrimaryClip(clip);

                RyudUtil.toastText(context, R.string.test_url_copy, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        });

        //무시 버튼 클릭(체크박스상태 저장)
        CheckBox cb = findViewById(R.id.tsi_cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RyudLog.append("TestInfoDialog", isChecked+"");

                // isChecked =  무시한다.(사라진다), uncheck 노출한다(보인다.)
                if(isChecked) {
                    // The stored flag is the inverse of the checkbox, so checked writes viewing =
                    // false.
                    editor.putBoolean("viewing", false);
                } else {
                    editor.putBoolean("viewing", true);
                }
                // commit writes synchronously and returns a success flag, which is not used here.
                editor.commit();
            }
        });
    }
}
