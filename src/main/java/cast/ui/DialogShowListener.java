/*
 * Sets the layout direction of a search dialog and its SearchView when the dialog appears. mode
 * decides how owner is read. Mode 0 treats owner as the AlertDialog itself and uses the locale's
 * direction. Any other mode treats owner as a PlayerControlView whose captionSearchDialog takes
 * the view's own layout direction.
 */
package cast.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.SearchView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.player.controls.PlayerControlView;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final KeyEvent.Callback owner;
    public final SearchView searchView;

    public DialogShowListener(KeyEvent.Callback owner, SearchView searchView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.searchView = searchView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                // In mode 0 the owner must be an AlertDialog, or this cast throws
                // ClassCastException.
                Dialog alertDialog = (AlertDialog) this.owner;
                View searchView = this.searchView;
                Intrinsics.checkNotNullParameter(searchView, "$searchView");
                Window window = alertDialog.getWindow();
                // The dialog must have a window by the time it shows, or this check throws.
                Intrinsics.checkNotNull(window);
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                searchView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                return;
            default:
                // Non-zero modes need a PlayerControlView owner whose captionSearchDialog is
                // already set; a null dialog or window fails the check below.
                PlayerControlView playerControlView = (PlayerControlView) this.owner;
                View searchView2 = this.searchView;
                ArrayList speedValues = PlayerControlView.speedValues;
                Intrinsics.checkNotNullParameter(playerControlView, "this$0");
                Intrinsics.checkNotNullParameter(searchView2, "$searchView");
                Dialog captionSearchDialog = playerControlView.captionSearchDialog;
                Window window2 = captionSearchDialog != null ? captionSearchDialog.getWindow() : null;
                Intrinsics.checkNotNull(window2);
                // The window and search view copy the control view's direction, so the dialog
                // reads the same way as the controls behind it.
                window2.getDecorView().setLayoutDirection(playerControlView.getLayoutDirection());
                searchView2.setLayoutDirection(playerControlView.getLayoutDirection());
                return;
        }
    }
}
