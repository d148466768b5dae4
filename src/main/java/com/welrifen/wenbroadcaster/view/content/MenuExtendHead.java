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
import com.welrifen.wenbroadcaster.ui.toggle.MultiToggleButton;
import com.welrifen.wenbroadcaster.ui.toggle.ToggleButton;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;

/**
 * Header holding the profile button and the server-type toggle.
 */
public class MenuExtendHead extends LinearLayout {

    final String TAG = MenuExtendHead.class.getSimpleName();

    public static class Event {
        public static final int TARGET_YOUTUBE_CHANNEL = 1000;
        public static final int TARGET_YOUTUBE_RTMP = 1001;
        public static final int TYPE_PROFILE = 1002;
        public static final int TYPE_SERVER_NAME = 1003;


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
        vProfile.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post( new Integer(2002) );
            }
        } );

        int orientation = getContext().getResources().getConfiguration().orientation;
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
            mtbServerType.setItemHeight(30);
        else
            mtbServerType.setItemHeight(30);
        mtbServerType.setItemTextSize( 12 );
        // Position 0 stores stream type 0 and posts 2000, but only on an actual change, so
        // reselecting it posts nothing. Position 1 posts 2001 only when the type is not already 1,
        // and this branch leaves the stored type as it is.
        mtbServerType.setOnItemSelectedListener(new ToggleButton.OnItemSelectedListener() {
            @Override
            public void onSelected(ToggleButton toggleButton, View selectedView, int position, String itemText, boolean isSelected) {
                if ( position == 0 ) {
                    if ( OptionHelper.getStreamType() != 0 ) {
                        OptionHelper.setStreamType( 0 );
                        // The int autoboxes to Integer, so this reaches the same subscribers as
                        // explicit new Integer(...) posts.
                        BusProvider.getInstance().post( 2000 );
                    }
                }
                else if ( position == 1 ){
                    if ( OptionHelper.getStreamType() != 1 ) {
                        BusProvider.getInstance().post( 2001 );
                    }
                }
            }
        });
        // Stream type 0 selects item 0; any other value selects item 1.
        mtbServerType.toggleItemSelection( OptionHelper.getStreamType() == 0 ? 0 : 1 );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        BusProvider.getInstance().register( this );
        BusProvider.unregisterOnDetach(this);
        initUI();
    }

    @Subscribe
    public void onEvent( Event event ) {

    }
}
