/*
 * Shows the help layout in a dialog that closes on the first touch reaching the dialog itself.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrifen.vivider.R;

public class HelpDialog extends Dialog {
    public HelpDialog(@NonNull Context context) {
        super(context);
    }

    public HelpDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HelpDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }

    /**
     * Dialog only receives touches that no view in the layout consumed. The first such event,
     * normally the down, dismisses the dialog. The base handler still runs and supplies the return
     * value.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        this.dismiss();
        return super.onTouchEvent(event);
    }
}
