/*
 * Shows a list panel inside a dialog by reusing the stream-history layout. The header is given a
 * new title, and the layout's close view becomes a refresh control. The RecyclerView gets a
 * vertical layout manager and then the adapter field.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.gimbal.BluetoothAdapter;

public class GimbalDialog2 extends Dialog {
    private static final String TAG = GimbalDialog2.class.getSimpleName();

    public GimbalDialog2(@NonNull Context context) {
        super(context);
    }

    public GimbalDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GimbalDialog2(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView tvTitle;
    private RecyclerView recyclerView;
    private BluetoothAdapter adapter;
    private TextView tvRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stream_history);
        tvTitle = findViewById(R.id.dw_tv_title);
        tvTitle.setText(R.string.dji_dialog_title);
        // The layout's close view doubles as the refresh control. Its click listener is attached
        // here and its label is set a few lines below.
        tvRefresh = findViewById(R.id.dsh_close);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tvRefresh.setText(R.string.dji_refresh);
        recyclerView = findViewById(R.id.dsl_rv);
        // A LinearLayoutManager built from only a context lays rows out in one vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // setAdapter takes whatever the adapter field holds while onCreate runs. Assigning the
        // field later does not reach the RecyclerView.
        recyclerView.setAdapter(adapter);
    }
}
