/*
 * Shows a titled, single-column list of SelectObject rows in a dialog. The title, list, selected
 * index and listener come from the five-argument constructor. The list, index and listener are
 * handed to SelectRecyclerAdapter, which renders the rows.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.SelectRecyclerAdapter;
import com.welrifen.wenbroadcaster.adapter.model.SelectObject;

import java.util.ArrayList;

public class SelectPopup extends Dialog {
    private String title;
    private ArrayList<SelectObject> list;
    private int idx;
    private OnSelectListener onSelectListener;

    private RecyclerView recyclerView;
    private SelectRecyclerAdapter adapter;

    public SelectPopup(@NonNull Context context) {
        super(context);
    }

    public SelectPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SelectPopup(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor fills title, list, idx and the listener. With the other constructors
     * they stay null or 0 and are passed to the adapter that way in onCreate.
     */
    public SelectPopup(@NonNull Context context, String title, ArrayList<SelectObject> list, int idx, OnSelectListener onSelectListener) {
        super(context);
        this.title = title;
        this.list = list;
        this.idx = idx;
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_popup);
        ((TextView) findViewById(R.id.select_popup_tv_title)).setText(title);
        recyclerView = findViewById(R.id.select_popup_rv_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is built each time onCreate runs, using the list, index and listener as
        // they are at that moment.
        adapter = new SelectRecyclerAdapter(list, idx, onSelectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Callback given to the adapter. The chosen item arrives typed as Object, so implementers must
     * cast it themselves.
     */
    public interface OnSelectListener {
        void onSelected(Object object);
    }
}
