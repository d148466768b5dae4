/*
 * Keeps a single-choice row of TextView items in step with a label array and a listener. The
 * abstract class supplies the pieces a subclass builds with: prepare adds the horizontal row once,
 * createTextView makes equally wide unselected items, and setItemSelected sets both the selected
 * state and its background color. Selection goes through toggleItemSelection, which rewrites every
 * item's state and then reports only the chosen one. Labels can be replaced at any time, but they
 * only retitle items that already exist.
 */
package com.welrifen.wenbroadcaster.ui.toggle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of labels shown as selectable items, one of which is selected at a time. Selecting an
 * item clears the others; selecting the selected item keeps it. The labels come from the layout's
 * android:entries (a string array) or from setLabels/setLabelsRes.
 */
public abstract class ToggleButton extends LinearLayout {

    /**
     * Background of a selected item; setItemSelected switches between this and COLOR_UNSELECTED.
     */
    private static final int COLOR_SELECTED = Color.rgb(0x2c, 0xb5, 0xe8);
    private static final int COLOR_UNSELECTED = Color.DKGRAY;

    protected CharSequence[] labels;
    /**
     * Items in position order; the index here is the position that toggleItemSelection takes and
     * the listener receives.
     */
    protected List<TextView> items = new ArrayList<>();
    protected boolean selectFirstItem = false;
    protected LinearLayout rootView;
    protected int cornerRadius = 0;
    /**
     * Zero or less means no limit.
     */
    protected int maxItemsToSelect = 0;
    /**
     * Starts as a no-op, so calling it does nothing until a subclass assigns its own consumer.
     */
    protected Consumer<Integer> maxCallback = max -> { };

    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onSelected(ToggleButton toggleButton, View item, int position, String label, boolean selected);
    }

    public ToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            // A one-element attribute array, so index 0 is android:entries; getTextArray gives
            // null when the layout sets no entries, and count and isEmpty below treat that null as
            // zero labels.
            TypedArray a = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.entries});
            labels = a.getTextArray(0);
            // The TypedArray is pooled by the framework and must be recycled once read.
            a.recycle();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item at position and tells the listener, also when it was selected already.
     * The other items are cleared without a report. An unknown position is ignored.
     */
    public void toggleItemSelection(int position) {
        // Also covers an empty row, where every position is out of range.
        if (position < 0 || position >= items.size()) return;
        for (int i = 0; i < items.size(); i++) {
            // Writes every item, so the old selection is cleared and re-selecting the current
            // position leaves it selected.
            setItemSelected(items.get(i), i == position);
        }
        TextView item = items.get(position);
        // The listener always gets selected=true here, because cleared items are not reported.
        notifyItemSelected(item, true, position, item.getText().toString());
    }

    /**
     * Relabels the existing items in order.
     */
    public ToggleButton setLabels(List<String> list) {
        // labels takes the whole list even when it is longer than items. Only the first min(items,
        // labels) texts change; with 3 items and 2 labels, the third item keeps its old text.
        labels = list.toArray(new CharSequence[0]);
        for (int i = 0; i < items.size() && i < labels.length; i++) {
            items.get(i).setText(labels[i]);
        }
        return this;
    }

    public ToggleButton setLabelsRes(List<Integer> list) {
        // Each id is resolved with getString, so an unknown resource id throws instead of being
        // skipped.
        return setLabels(Stream.of(list).map(res -> getContext().getString(res)).toList());
    }

    protected void notifyItemSelected(View item, boolean selected, int position, String label) {
        if (listener != null) {
            listener.onSelected(this, item, position, label, selected);
        }
    }

    /**
     * Makes sure the row that holds the items exists.
     */
    protected void prepare() {
        // Guarded so that repeated calls reuse one row instead of adding another.
        if (rootView == null) {
            rootView = new LinearLayout(getContext());
            rootView.setOrientation(HORIZONTAL);
            addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected TextView createTextView(int index, int count) {
        TextView textView = new TextView(getContext());
        // Width 0 with weight 1 shares the row equally, so with 4 items each one takes a quarter
        // of the width.
        textView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // 8dp in pixels; at density 2.0 this is 16px on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        // The first matching state wins: disabled items get gray, and the empty state set catches
        // every other case with white.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{Color.GRAY, Color.WHITE}));
        setItemSelected(textView, false);
        return textView;
    }

    protected void setItemSelected(TextView item, boolean selected) {
        item.setSelected(selected);
        item.setBackgroundColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    protected int getSelectedItemsSize() {
        return (int) Stream.of(items).filter(View::isSelected).count();
    }

    protected boolean hasRoundedCorners() {
        return cornerRadius > 0;
    }

    protected void radius(View view, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(COLOR_UNSELECTED);
        view.setBackground(background);
        // Clips the item's content to the rounded outline of the drawable set just above.
        view.setClipToOutline(true);
    }

    /**
     * Null arrays count as zero, matching what the entries lookup yields when no entries are set.
     */
    protected static int count(CharSequence[] array) {
        return array == null ? 0 : array.length;
    }

    protected static int count(int[] array) {
        return array == null ? 0 : array.length;
    }

    protected static boolean isEmpty(CharSequence[] array) {
        return array == null || array.length == 0;
    }

    protected static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
