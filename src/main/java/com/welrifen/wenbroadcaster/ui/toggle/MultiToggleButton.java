/*
 * Builds a row of clickable TextViews inside rootView, one per label with an optional icon, and
 * keeps them in items. setItems is the entry point: it fills in a missing selection array,
 * rebuilds the row, then rounds the corners. A click toggles an item unless the selection cap
 * maxItemsToSelect is already reached, in which case maxCallback receives the cap.
 */
package com.welrifen.wenbroadcaster.ui.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.welrifen.wenbroadcaster.WNBApplication;

import java.util.ArrayList;
import java.util.List;

public class MultiToggleButton extends ToggleButton {
    /**
     * Unlike the two-argument constructor, this one builds no items.
     */
    public MultiToggleButton(Context context) {
        super(context, null);
    }

    public MultiToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Builds the row from the labels field as it stands after the superclass constructor has
        // run.
        initItems();
    }

    private void initItems() {
        setItems(this.labels);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the item views present at call time change state.
        Stream.of(this.items).forEach(textView -> textView.setEnabled(enabled));
    }

    public ToggleButton setItems(@NonNull CharSequence[] labels) {
        return setItems(labels, null, null);
    }

    public ToggleButton setItems(@NonNull List<CharSequence> list) {
        return setItems(list.toArray(new CharSequence[0]), null, null);
    }

    public ToggleButton setItems(@Nullable CharSequence[] labels, @Nullable boolean[] selected) {
        return setItems(labels, null, selected);
    }

    public ToggleButton setItems(@Nullable CharSequence[] labels, @Nullable int[] icons, @Nullable boolean[] selected) {
        if (selected == null) {
            // A missing selection becomes all false, sized by count(labels).
            selected = new boolean[count(labels)];
        }
        // Acts on the previous items, before the rebuild: the first flag is forced on, and the
        // listener gets the new first label, or the old first item's text when no labels are
        // given.
        if (!isEmpty(this.items) && this.selectFirstItem && selected.length > 0) {
            selected[0] = true;
            notifyItemSelected(this.items.get(0), true, 0, (isEmpty(labels) ? this.items.get(0).getText() : labels[0]).toString());
        }
        this.labels = labels;
        // With 3 labels and no icons, max is 3; a result of 0 returns early and leaves the old row
        // in place.
        int max = Math.max(count(labels), count(icons));
        if (max == 0) {
            return this;
        }
        prepare();
        // Items come only from labels; max just sizes the list and is compared with the selection
        // length.
        addItems(max, labels, icons, selected);
        if (hasRoundedCorners()) {
            radius(this.rootView, this.cornerRadius);
        }
        return this;
    }

    private void addItems(int itemCount, CharSequence[] labels, int[] icons, boolean[] selected) {
        this.rootView.removeAllViews();
        this.items = new ArrayList<>(itemCount);
        if (labels == null) {
            return;
        }
        Stream.of(labels).forEachIndexed((index, label) -> addItem(itemCount, icons, selected, index, label));
    }

    private void addItem(int itemCount, int[] icons, boolean[] selected, int index, CharSequence label) {
        boolean hasInitialStates = true;
        TextView textView = createTextView(index, itemCount);
        textView.setText(label);
        if (!(icons == null || icons[index] == 0)) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icons[index], 0, 0, 0);
        }
        textView.setOnClickListener(view -> onItemClick(textView, index, view));
        this.rootView.addView(textView);
        // Flags are applied only when their count equals itemCount, so 3 labels with 2 flags apply
        // none.
        if (selected == null || itemCount != selected.length) {
            hasInitialStates = false;
        }
        if (hasInitialStates) {
            setItemSelected(textView, selected[index]);
        }
        this.items.add(textView);
    }

    private void onItemClick(TextView textView, int position, View view) {
        // Toggling is allowed for deselecting, when the cap is 0 or less, or while fewer than the
        // cap are selected; with a cap of 2 and two items selected, tapping a third reports 2.
        if (textView.isSelected() || this.maxItemsToSelect <= 0 || getSelectedItemsSize() != this.maxItemsToSelect) {
            toggleItemSelection(position);
        } else {
            this.maxCallback.accept(this.maxItemsToSelect);
        }
    }

    @Override
    public ToggleButton setLabelsRes(List<Integer> list) {
        // String resources are resolved and the row is rebuilt before the superclass handles the
        // ids.
        setItems(Stream.of(list).map(this::labelFromRes).<CharSequence>map(s -> s).toList());
        return super.setLabelsRes(list);
    }

    private String labelFromRes(Integer resId) {
        return getContext().getString(resId);
    }

    @Override
    public ToggleButton setLabels(List<String> list) {
        return super.setLabels(list);
    }

    public void setItemHeight(int heightDp) {
        for (TextView textView : this.items) {
            // The dp value is converted to pixels and truncated to an int.
            textView.getLayoutParams().height = (int) WNBApplication.dp2Float(heightDp);
        }
    }

    public void setItemTextSize(int sizeSp) {
        for (TextView textView : this.items) {
            // setTextSize with one argument treats the value as sp.
            textView.setTextSize(sizeSp);
        }
    }
}
