/*
 * Declares a store dialog with a RecyclerView and adapter field. Its constructors pass straight to
 * Dialog, and onCreate only defers to Dialog's own creation, setting no content view itself.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.wenbroadcaster.adapter.SelectRecyclerAdapter;

/**
 * 스토어 다이얼로그
 */
public class StoreDialog extends Dialog {

    private RecyclerView recyclerView;
    private SelectRecyclerAdapter adapter;

    public StoreDialog(@NonNull Context context) {
        super(context);
    }

    public StoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    protected StoreDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is inflated here, so the dialog shows only content supplied from outside this
        // method.
        super.onCreate(savedInstanceState);

    }
}
