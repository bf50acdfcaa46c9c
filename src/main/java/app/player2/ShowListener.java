/*
 * When the dialog shows, onShow finds the Material bottom sheet view inside dialog and sets its
 * behavior to expanded, so the sheet opens at full height rather than its peek height. If the
 * dialog has no design_bottom_sheet view, the sheet is left as it is.
 */
package app.player2;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Kind 0: the player's about sheet opens fully expanded. */
public final class ShowListener implements DialogInterface.OnShowListener {

    public final int kind;

    public final BottomSheetDialog dialog;

    public ShowListener(int kind, BottomSheetDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
