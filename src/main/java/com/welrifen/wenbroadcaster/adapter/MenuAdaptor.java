/*
 * Renders a menu in which each row shows an optional icon, title and status text taken from a
 * MenuObj, with colors marking whether the title and the status are enabled. A tap on a row whose
 * event code is not MenuConst.NONE posts that code, boxed as an Integer, to the event bus from
 * BusProvider, so the action is handled by bus subscribers rather than by the adapter. Beyond the
 * list it keeps no state.
 */
package com.welrifen.wenbroadcaster.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.adapter.model.MenuObj;
import com.welrifen.wenbroadcaster.util.BusProvider;

import java.util.ArrayList;

public class MenuAdaptor extends RecyclerView.Adapter<MenuAdaptor.ViewHolder> {
    private static final String TAG = MenuAdaptor.class.getSimpleName();
    /**
     * Items are read at bind time, so changed MenuObj fields appear only once the owner notifies
     * the adapter.
     */
    private ArrayList<MenuObj> list;

    public MenuAdaptor(ArrayList<MenuObj> list){
        this.list = list;

    }

    @NonNull
    @Override
    public MenuAdaptor.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bme_item_cell,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,int position) {
        // getAdapterPosition is NO_POSITION while the holder has no adapter position, and the row
        // is then left unbound.
        if(viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION){
            MenuObj menuObj = list.get(viewHolder.getAdapterPosition());

            // White when isCanTitle is true, the disabled color otherwise; both colors are
            // resolved through the application context, not the row view's.
            viewHolder.title.setTextColor(menuObj.isCanTitle() ?
                    WNBApplication.getContext().getResources().getColor(com.welrifen.vivcam.R.color.white) :
                    WNBApplication.getContext().getResources().getColor(R.color.disable_color));
            // -1 means the row has no title; INVISIBLE rather than GONE keeps the space the view
            // takes in the layout.
            if(menuObj.getTitleSrc()!=-1){
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(menuObj.getTitleSrc());
            }else {
                viewHolder.title.setVisibility(View.INVISIBLE);
            }
            // Same rule as the title: -1 means no icon, and the hidden icon keeps its space.
            if(menuObj.getIconSrc()!= -1){
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(menuObj.getIconSrc());
            }else {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }

            Log.d(TAG,String.valueOf(menuObj.getStatusSrc()));
            viewHolder.status.setTextColor(menuObj.isCanStatus() ?
                    WNBApplication.getContext().getResources().getColor(R.color.point_color) :
                    WNBApplication.getContext().getResources().getColor(R.color.disable_color));
            // Null, empty or whitespace-only status hides the view; for example "  " trims to ""
            // and is hidden, while other text is shown untrimmed.
            if(menuObj.getStatusSrc()!=null && !menuObj.getStatusSrc().trim().equals("")){
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(menuObj.getStatusSrc());
            }else {
                viewHolder.status.setVisibility(View.INVISIBLE);
            }
            // Rows whose event code is NONE get no click listener, and lose one a recycled holder had.
            if(menuObj.getEventCode() == MenuConst.NONE){
                viewHolder.body.setOnClickListener(null);
                // Clearing the listener leaves the view clickable, so clickable is switched off
                // separately; setting a listener in the other branch makes it clickable again.
                viewHolder.body.setClickable(false);
            }else{
                viewHolder.body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menuObj is captured at bind time, so each rebind replaces the listener
                        // with one for the row's current item.
                        BusProvider.getInstance().post(new Integer(menuObj.getEventCode()));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View body;
        private ImageView icon;
        private TextView title;
        private TextView status;
        public ViewHolder(@NonNull View view){
            super(view);

            body = view.findViewById(R.id.bic_body);
            icon = view.findViewById(R.id.bic_icon);
            title = view.findViewById(R.id.bic_title);
            status = view.findViewById(R.id.bic_status);

        }



    }
}
