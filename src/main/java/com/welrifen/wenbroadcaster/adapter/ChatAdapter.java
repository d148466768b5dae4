/*
 * Shows chat messages as RecyclerView rows, each with a sender name, the message text and a round
 * profile image loaded with Glide. The adapter holds one list that callers grow with putChat or
 * putChats or replace with refresh, and each of these then calls notifyDataSetChanged so every
 * visible row is rebound from that list.
 */
package com.welrifen.wenbroadcaster.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.youtube.obj.ChatObj;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder>{
    public static String TAG = ChatAdapter.class.getName();
    /**
     * Backing list for getItemCount and onBindViewHolder; it is added to in place, so a list
     * handed to the first constructor or to refresh grows with it.
     */
    ArrayList<ChatObj> list;
    /**
     * Used only for Glide loads; row views are inflated from the parent's context instead.
     */
    Context context;

    public ChatAdapter(ArrayList<ChatObj> list, Context context) {
        this.list = list;
        this.context = context;
    }
    public ChatAdapter(Context context){
        list = new ArrayList<ChatObj>();
        this.context = context;
    }
    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);

        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ChatHolder holder, int position) {

        ChatObj obj = list.get(position);
        holder.name.setText(obj.getDisplayName());
        holder.message.setText(obj.getMessage());
        Glide.with(context).load(obj.getProfileImageUrl()).into(holder.thumbnail);
        // The oval background gives the view a round outline, and clipToOutline then clips the
        // loaded image to that circle.
        holder.thumbnail.setBackground(new ShapeDrawable(new OvalShape()));
        holder.thumbnail.setClipToOutline(true);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void putChat(ChatObj obj){
        list.add(obj);
        // Rebinds every row, although only one item was appended at the end.
        notifyDataSetChanged();
    }
    public void putChats(List<ChatObj> chats){
        list.addAll(chats);
        for(ChatObj chat : chats){
            Log.d(TAG,chat.toString());
        }
        notifyDataSetChanged();
    }
    static public class ChatHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public TextView name,message;
        public ChatHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ci_iv_thumbnail);
            name = itemView.findViewById(R.id.ci_tv_name);
            message = itemView.findViewById(R.id.ci_tv_message);
        }
    }

    public void refresh(ArrayList<ChatObj> list) {
        this.list = null;
        // The caller's list becomes the backing list itself, not a copy.
        this.list = list;
        notifyDataSetChanged();
    }
}
