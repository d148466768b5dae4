/*
 * A header with a profile button and a two-item toggle that picks between YouTube RTMP and YouTube
 * channel streaming. Clicks and toggle changes become MenuConst codes posted on the bus, and the
 * stored stream type is read from and written through OptionHelper. onFinishInflate registers the
 * view on the bus before initUI wires the listeners and sets the toggle's starting item. The view
 * subscribes to its own Event type, but the handler leaves every Event unhandled.
 */
package com.welrifen.wenbroadcaster.view.content;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;
import com.welrifen.wenbroadcaster.adapter.model.MenuConst;
import com.welrifen.wenbroadcaster.ui.toggle.MultiToggleButton;
import com.welrifen.wenbroadcaster.ui.toggle.ToggleButton;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

public class MenuExtendHead extends LinearLayout {

    final String TAG = MenuExtendHead.class.getSimpleName();

    /**
     * The constants give names to targets and types, but onEvent reads none of them.
     */
    public static class Event {
        public static final int TARGET_YOUTUBE_CHANNEL = 1000;
        public static final int TARGET_YOUTUBE_RTMP = 1001;
        public static final int TYPE_PROFILE = 1002;
        public static final int TYPE_SERVER_NAME = 1003;


        /**
         * Package-private fields, written through the fluent setters, which return this for
         * chaining.
         */
        int target;
        int type;

        public int getTarget() {
            return target;
        }

        public Event setTarget(int target) {
            this.target = target;
            return this;
        }

        public int getType() {
            return type;
        }

        public Event setType(int type) {
            this.type = type;
            return this;
        }
    }

    public MenuExtendHead(Context context) {
        super(context);
    }

    public MenuExtendHead(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuExtendHead(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuExtendHead(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    ImageView ivProfile;
    TextView tvServer;
    View vProfile;
    MultiToggleButton mtbServerType;

    void initUI() {
        // A profile tap posts the boxed PROFILE code for whatever subscriber handles Integer
        // messages.
        vProfile.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post( new Integer(MenuConst.PROFILE) );
            }
        } );

        // The orientation is read, but either branch sets an item height of 30. The text size is
        // then fixed at 12.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
            mtbServerType.setItemHeight(30);
        else
            mtbServerType.setItemHeight(30);
        mtbServerType.setItemTextSize( 12 );
        // Position 0 stores STREAM_TYPE_YOUTUBE_RTMP and posts YOUTUBE_RTMP, but only on an actual
        // change, so reselecting it posts nothing. Position 1 posts YOUTUBE_CHANNEL only when the
        // type is not already STREAM_TYPE_YOUTUBE_CHANNEL, and this branch leaves the stored type
        // as it is.
        mtbServerType.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View selectedView, int position, String itemText, boolean isSelected) {
                if ( position == 0 ) {
                    if ( OptionHelper.getStreamType() != OptionHelper.STREAM_TYPE_YOUTUBE_RTMP ) {
                        OptionHelper.setStreamType( OptionHelper.STREAM_TYPE_YOUTUBE_RTMP );
                        // The int constant is autoboxed here, so it reaches the same Integer
                        // subscribers as the boxed codes elsewhere.
                        BusProvider.getInstance().post( MenuConst.YOUTUBE_RTMP );
                    }
                }
                else if ( position == 1 ){
                    if ( OptionHelper.getStreamType() != OptionHelper.STREAM_TYPE_YOUTUBE_CHANNEL ) {
                        BusProvider.getInstance().post( MenuConst.YOUTUBE_CHANNEL );
                    }
                }
            }
        });
        // STREAM_TYPE_YOUTUBE_RTMP selects item 0; any other value selects item 1.
        mtbServerType.toggleItemSelection( OptionHelper.getStreamType() == OptionHelper.STREAM_TYPE_YOUTUBE_RTMP ? 0 : 1 );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration comes before initUI, so the subscription exists even though onEvent does
        // nothing.
        BusProvider.getInstance().register( this );
        BusProvider.unregisterOnDetach(this);
        initUI();
    }

    @Subscribe
    public void onEvent( Event event ) {

    }
}
