package app.player2;

import android.widget.NumberPicker;

import app.lang.IntHolder;
import app.util.ViewUtils;

/**
 * Writes the picked index into a holder shared with the submit listener.
 */
public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final IntHolder position;

    public PickerValueListener(final IntHolder position) {
        this.position = position;
    }

    @Override
    public final void onValueChange(final NumberPicker numberPicker, final int pos, final int newVal) {
        ViewUtils.checkNotNullParam(this.position, "$pos");
        this.position.value = newVal;
    }
}
