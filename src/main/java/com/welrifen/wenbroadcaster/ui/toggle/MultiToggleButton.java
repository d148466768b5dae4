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
     * This constructor does not call initItems, so no items are built.
     */
    public MultiToggleButton(Context context) {
        super(context, null);
    }

    public MultiToggleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initItems();
    }

    private void initItems() {
        setItems(this.labels);
    }

    @Override
    public void setEnabled(boolean z) {
        // Only the items change. The view's own enabled state is left as is.
        Stream.of(this.items).forEach(textView -> textView.setEnabled(z));
    }

    public ToggleButton setItems(@NonNull CharSequence[] charSequenceArr) {
        return setItems(charSequenceArr, null, null);
    }

    public ToggleButton setItems(@NonNull List<CharSequence> list) {
        return setItems(list.toArray(new CharSequence[0]), null, null);
    }

    public ToggleButton setItems(@Nullable CharSequence[] charSequenceArr, @Nullable boolean[] zArr) {
        return setItems(charSequenceArr, null, zArr);
    }

    public ToggleButton setItems(@Nullable CharSequence[] charSequenceArr, @Nullable int[] iArr, @Nullable boolean[] zArr) {
        if (zArr == null) {
            zArr = new boolean[count(charSequenceArr)];
        }
        // Only when items already exist: the first entry is forced selected and reported, using
        // the new label or, if no labels are given, the current text.
        if (!isEmpty(this.items) && this.selectFirstItem && zArr.length > 0) {
            zArr[0] = true;
            notifyItemSelected(this.items.get(0), true, 0, (isEmpty(charSequenceArr) ? this.items.get(0).getText() : charSequenceArr[0]).toString());
        }
        this.labels = charSequenceArr;
        // The count covers labels and icons. Views are still built only from labels.
        int max = Math.max(count(charSequenceArr), count(iArr));
        if (max == 0) {
            return this;
        }
        prepare();
        addItems(max, charSequenceArr, iArr, zArr);
        if (hasRoundedCorners()) {
            radius(this.rootView, this.cornerRadius);
        }
        return this;
    }

    private void addItems(int i, CharSequence[] charSequenceArr, int[] iArr, boolean[] zArr) {
        this.rootView.removeAllViews();
        this.items = new ArrayList<>(i);
        // Without labels the old views are cleared and items stays empty.
        if (charSequenceArr == null) {
            return;
        }
        Stream.of(charSequenceArr).forEachIndexed((index, charSequence) -> addItem(i, iArr, zArr, index, charSequence));
    }

    private void addItem(int itemCount, int[] iArr, boolean[] zArr, int i, CharSequence charSequence) {
        boolean z = true;
        final int i2 = i;
        TextView createTextView = createTextView(i2, itemCount);
        createTextView.setText(charSequence);
        // Icons are read at the label's index, and 0 means no icon.
        if (!(iArr == null || iArr[i2] == 0)) {
            createTextView.setCompoundDrawablesWithIntrinsicBounds(iArr[i2], 0, 0, 0);
        }
        createTextView.setOnClickListener(view -> onItemClick(createTextView, i2, view));
        this.rootView.addView(createTextView);
        // Initial states apply only when their count equals the item count. Otherwise every item
        // starts unselected.
        if (zArr == null || itemCount != zArr.length) {
            z = false;
        }
        if (z) {
            setItemSelected(createTextView, zArr[i2]);
        }
        this.items.add(createTextView);
    }

    private void onItemClick(TextView textView, int i, View view) {
        // An unselected item cannot be selected once maxItemsToSelect is reached; maxCallback
        // receives the limit instead. A limit of zero or less means no limit.
        if (textView.isSelected() || this.maxItemsToSelect <= 0 || getSelectedItemsSize() != this.maxItemsToSelect) {
            toggleItemSelection(i);
        } else {
            this.maxCallback.accept(Integer.valueOf(this.maxItemsToSelect));
        }
    }

    @Override
    public ToggleButton setLabelsRes(List<Integer> list) {
        setItems(Stream.of(list).map(this::labelFromRes).<CharSequence>map(s -> s).toList());
        return super.setLabelsRes(list);
    }

    private String labelFromRes(Integer num) {
        return getContext().getString(num.intValue());
    }

    @Override
    public ToggleButton setLabels(List<String> list) {
        return super.setLabels(list);
    }

    public void setItemHeight(int i) {
        for (TextView textView : this.items) {
            textView.getLayoutParams().height = (int) WNBApplication.dp2Float(i);
        }
    }

    public void setItemTextSize(int i) {
        for (TextView textView : this.items) {
            // The size is in sp.
            textView.setTextSize(i);
        }
    }
}
