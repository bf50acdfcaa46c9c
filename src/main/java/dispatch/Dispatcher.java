/*
 * Show listener that, once its bottom-sheet dialog is visible, finds the Material
 * design_bottom_sheet view and sets its behavior to the expanded state.
 */
package dispatch;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.player.controls.OptionsSheetFragment;

/** The options sheet's show listener (kind 1): in landscape the sheet opens fully expanded. */
public final class Dispatcher implements DialogInterface.OnShowListener {

    public final int kind;

    public final OptionsSheetFragment sheet;

    public Dispatcher(int kind, OptionsSheetFragment sheet) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // dialog must be a BottomSheetDialog or this cast throws ClassCastException.
        View bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // If the sheet view is not found, the dialog keeps its default state.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
