/*
 * A confirmation dialog whose Remove button asks the DownloadManager singleton to delete every
 * stored id except the one playing; Cancel only closes it. Every text comes from LocaleStore, with
 * an English fallback.
 */
package app.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.download.DownloadManager;
import app.player2.LocaleStore;

/**
 * The player menu's "clear offline videos": asks, then removes every saved video but the one
 * playing (argument current_playing_media_id).
 */
public final class ClearStorageSheet extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read when the dialog is built, so the id that is spared is the one playing at that
        // moment.
        String current = requireArguments().getString("current_playing_media_id");
        LocaleStore strings = LocaleStore.getInstance(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setMessage(strings.getString("CLEAR_OFFLINE_VIDEOS", "Remove the videos saved offline?"))
                .setPositiveButton(strings.getString("REMOVE", "Remove"), (dialog, which) -> {
                    DownloadManager manager = DownloadManager.getInstance(requireContext());
                    // Copied, so that dropping the current id leaves manager.storedIds untouched
                    // and remove receives a fixed snapshot.
                    ArrayList<String> ids = new ArrayList<>(manager.storedIds);
                    // Removes only the first match: with stored ids a, b and c while c plays,
                    // remove gets a and b.
                    ids.remove(current);
                    manager.remove(ids.toArray(new String[0]));
                })
                .setNegativeButton(strings.getString("CANCEL", "Cancel"), null)
                .create();
    }
}
