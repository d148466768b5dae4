/*
 * Only the two constructors, both passing on to BaseToggleSwitch.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the android-toggle-switch single-choice widget. */
public class ToggleSwitch extends BaseToggleSwitch {
    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
