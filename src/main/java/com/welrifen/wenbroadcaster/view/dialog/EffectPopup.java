/*
 * Dialog that lists seven camera effects in a horizontal RecyclerView, from original through
 * cartoon. Each effect has a name string, an OptionHelper effect type and a drawable. In onCreate
 * the list, the caller's click listener and the shared index are handed to EffectRecyclerAdapter,
 * so clicks go to that listener rather than to this dialog. Only the three-argument constructor
 * sets context and the listener, and onCreate reads context, so that constructor is the one that
 * prepares the popup for showing.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.adapter.EffectRecyclerAdapter;
import com.welrifen.wenbroadcaster.adapter.model.EffectObj;
import com.welrifen.wenbroadcaster.util.OptionHelper;

import java.util.ArrayList;

public class EffectPopup extends Dialog {

    private Context context;
    private RecyclerView recyclerView;
    private EffectRecyclerAdapter adapter;

    private ArrayList<EffectObj> list;

    private EffectRecyclerAdapter.EffectClickListener clickListener;

    /**
     * This field is static, so every EffectPopup shares one value: the constructor writes idx
     * here, init resets it to 0, and whichever popup builds its adapter next reads the latest
     * write.
     */
    public static int index = 0;

    public EffectPopup(@NonNull Context context) {
        super(context);
    }

    public EffectPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EffectPopup(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public EffectPopup(Context context, EffectRecyclerAdapter.EffectClickListener listener, int idx){
        super(context);
        this.index = idx;
        this.context = context;
        this.clickListener = listener;
    }

    /**
     * Resets only the shared index; an adapter already built keeps the int it was created with.
     */
    public void init(){
        this.index = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.effect_layout);

        // init
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Screens wider than 800 px get a window 200 px narrower than the screen, so 1080 px gives
        // 880 px; a screen of 800 px or less keeps MATCH_PARENT.
        if(metrics.widthPixels > 800){
            params.width = metrics.widthPixels - 200;
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);

        // data
        list = new ArrayList<>();
        // The order of these adds fixes each effect's place in the row: original 0, beauty 1,
        // grayscale 2, sepia 3, negative 4, rainbow 5, cartoon 6.
        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_origin))
                .setType(OptionHelper.Default.Effect.EFFECT_NO)
                .setUri(R.drawable.effect_original));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_beauty))
                .setType(OptionHelper.Default.Effect.EFFECT_BEAUTY)
                .setUri(R.drawable.beauty));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_grayscale))
                .setType(OptionHelper.Default.Effect.EFFECT_GRAY)
                .setUri(R.drawable.effect_grayscale));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_sepia))
                .setType(OptionHelper.Default.Effect.EFFECT_SEPIA)
                .setUri(R.drawable.effect_sephia));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_negative))
                .setType(OptionHelper.Default.Effect.EFFECT_NEGATIVE)
                .setUri(R.drawable.negative));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_rainbow))
                .setType(OptionHelper.Default.Effect.EFFECT_RAINBOW)
                .setUri(R.drawable.effect_rainbow));

        list.add(new EffectObj()
                .setName(context.getString(R.string.effect_cartoon))
                .setType(OptionHelper.Default.Effect.EFFECT_CARTOON)
                .setUri(R.drawable.effect_cartoon));


        // init ui
        recyclerView = findViewById(R.id.el_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL , false));
        // The index is read once here, so a later constructor or init call does not change this
        // popup's adapter.
        adapter = new EffectRecyclerAdapter(list, clickListener, index);

        recyclerView.setAdapter(adapter);



    }


}
