/*
 * Labels come only from setLabels, and the AttributeSet goes straight to LinearLayout, unlike the
 * library widget, which reads its labels and colours from XML attributes.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the android-toggle-switch widget base: a row of labels as buttons, one checked at
 * a time and drawn in the active colours. A click on an unchecked label checks it and tells the
 * listener.
 */
public class BaseToggleSwitch extends LinearLayout {
    private int activeBgColor = Color.DKGRAY, activeTextColor = Color.WHITE;
    private int inactiveBgColor = Color.LTGRAY, inactiveTextColor = Color.GRAY;
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setPadding(16, 16, 16, 16);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == checkedPosition)
                        return;
                    setCheckedTogglePosition(position);
                    if (listener != null)
                        listener.onToggleSwitchChangeListener(position, true);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        paint();
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        paint();
    }

    public void setActiveBgColor(int color) {
        activeBgColor = color;
        paint();
    }

    public void setActiveTextColor(int color) {
        activeTextColor = color;
        paint();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setBackgroundColor(i == checkedPosition ? activeBgColor : inactiveBgColor);
            label.setTextColor(i == checkedPosition ? activeTextColor : inactiveTextColor);
        }
    }
}
