/*
 * Sets the purchase layout and then runs init followed by initUI. The fields hold a license status
 * label, a license list, its adapter and a purchase button. l2t renders a millisecond timestamp as
 * a fixed-pattern date string, with zero treated as having no value.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.bill.adapter.PurchaseRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseDialog extends Dialog implements View.OnClickListener {
    TextView tvlicenseStatus;
    RecyclerView rvLicense;
    PurchaseRecyclerAdapter adapter;
    View btnPurchase;

    public PurchaseDialog(@NonNull Context context) {
        super(context);
    }

    public PurchaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PurchaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viv_purchase_layout);
        init();
        initUI();
    }

    void initUI() {

    }

    void init() {
    }

    /**
     * Turns epoch milliseconds into text. A value of 0 returns the literal "empty" rather than the
     * 1970 epoch date.
     */
    String l2t(long l) {
        if (l == 0)
            return "empty";
        // A formatter is created per call, since SimpleDateFormat instances are not thread-safe.
        // It formats in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
        return simpleDateFormat.format(new Date(l));
    }

    public void setViewMode(int mode) {
    }

    @Override
    public void onClick(View view) {
    }
}
