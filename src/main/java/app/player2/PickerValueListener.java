/*
 * Copies the number picker's latest value into a shared IntRef, so any code holding the same
 * reference reads the current choice.
 */
package app.player2;

import android.widget.NumberPicker;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;

public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final IntRef position;

    public PickerValueListener(final IntRef position) {
        this.position = position;
    }

    @Override
    public final void onValueChange(final NumberPicker numberPicker, final int oldVal, final int newVal) {
        Intrinsics.checkNotNullParameter(this.position, "$pos");
        // Only the new value is kept; oldVal is ignored.
        this.position.element = newVal;
    }
}
