/*
 * Dialog button listener that only closes the dialog it was clicked in, whichever button was
 * pressed.
 */
package app.player2;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
