/*
 * Runs caption search from a SearchView. Each non-empty change in the query takes the activity's
 * first caption track and searches its file on a new thread, and an empty query clears the
 * results. The class also serves as the CaptionSearchCallback: onResults fills the adapter, and
 * showError maps an error code to a message in statusText. The two constructors set the same three
 * fields and differ only in argument order.
 */
package cast.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.widget.SearchView;

import kotlin.jvm.internal.Intrinsics;

import com.ols.student.R;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import model.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

import captions.CaptionSearch;

import captions.CaptionSearchCallback;

import app.player.controls.SearchResultAdapter;

import app.dispatch.SwitchRunnable;

public final class CaptionSearchListener implements SearchView.OnQueryTextListener, CaptionSearchCallback {
    public final AppCompatTextView statusText;
    public final SearchResultAdapter adapter;
    public final CustomExpandedControlsActivity activity;
    // One per search box, so its cache keeps the parsed caption file from one change to the next.
    public final CaptionSearch helper = new CaptionSearch();

    public CaptionSearchListener(AppCompatTextView statusText,
                                 SearchResultAdapter adapter,
                                 CustomExpandedControlsActivity activity) {
        this.statusText = statusText;
        this.adapter = adapter;
        this.activity = activity;
    }

    public CaptionSearchListener(CustomExpandedControlsActivity activity,
                                 SearchResultAdapter adapter,
                                 AppCompatTextView statusText) {
        this.activity = activity;
        this.adapter = adapter;
        this.statusText = statusText;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Returning false leaves submit to the SearchView's default handling; searching happens
        // only on text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Intrinsics.checkNotNullParameter(query, "newText");

        if (query.length() > 0) {
            ArrayList<SubtitleTrack> tracks = this.activity.captionTracks;
            // Only the first caption track is searched. A null track list gives a null track here.
            SubtitleTrack track = tracks != null ? tracks.get(0) : null;
            // A fresh listener with the same views receives this search's results. The search
            // itself runs on this listener's helper, so the parsed-file cache is shared.
            CaptionSearchListener callback = new CaptionSearchListener(statusText, adapter, activity);

            if (track == null) {
                // Code 3 reads CATEGORIES[2], which is 1, so the "caption not selected" message is
                // shown.
                callback.showError(3);
                return true;
            }

            String captionUrl = track.url;
            // A track without a URL starts no search and leaves the status text as it was.
            if (captionUrl != null) {
                // Every non-empty change to the text starts a new thread. The file is downloaded
                // until one parse succeeds.
                new Thread(new SwitchRunnable(helper, captionUrl, query, callback, 0x0E)).start();
            }

        } else {
            // An empty query empties the result list and hides the status text.
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            statusText.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onResults(List captions) {
        // The status is hidden first so an earlier error message does not stay beside fresh
        // results.
        statusText.setVisibility(View.GONE);
        adapter.setItems(captions);
    }

    @Override
    public void showError(int errorCode) {
        statusText.setVisibility(View.VISIBLE);
        int category;

        // Codes 1 to 4 index CATEGORIES at code - 1, for example code 1 gives index 0, category 4
        // and the network-error message. Code 0 picks no category, and the switch below leaves the
        // message empty.
        if (errorCode == 0) {
            category = -1;
        } else {
            category = CaptionErrorMap.CATEGORIES[errorCode - 1];
        }

        String message = "";
        switch (category) {
            case 1:
                message = activity.getString(R.string.vdo_caption_not_selected);
                break;
            case 2:
                message = activity.getString(R.string.vdo_unable_to_parse_caption_file);
                break;
            case 3:
                message = activity.getString(R.string.vdo_invalid_file_url);
                break;
            case 4:
                message = activity.getString(R.string.vdo_network_error);
                break;
            default:
                break;
        }
        // The text is set even when empty, which clears any earlier message while the status view
        // stays visible.
        statusText.setText(message);
    }
}
