/*
 * Connects a caption search box to the player and shows the outcome in a shared message view and
 * suggestion adapter. Each non-empty query goes to the player's requestCaption with a new listener
 * built from the same three objects. That listener then gets either a result list, which hides the
 * message and fills the adapter, or an error code, which shows a localized message. Clearing the
 * query empties the adapter and hides the message, and submitting the query does nothing beyond
 * returning false.
 */
package app.player.controls;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.ols.student.R;

import java.util.List;

import app.player.SeekSource;
import app.player.callbacks.Player;
import app.player2.LocaleStore;
import captions.CaptionSearchCallback;
import kotlin.jvm.internal.Intrinsics;

public final class CaptionSearchListener implements CaptionSearchCallback, SearchView.OnQueryTextListener {
    public final AppCompatTextView messageView;

    public final SearchResultAdapter suggestionAdapter;

    public final PlayerControlView controlView;

    public CaptionSearchListener(AppCompatTextView messageView, SearchResultAdapter suggestionAdapter, PlayerControlView controlView) {
        this.messageView = messageView;
        this.suggestionAdapter = suggestionAdapter;
        this.controlView = controlView;
    }

    /**
     * Has the same effect as the other constructor; only the parameter order differs, so each call
     * site must match its argument types to the order it uses.
     */
    public CaptionSearchListener(PlayerControlView controlView, SearchResultAdapter suggestionAdapter, AppCompatTextView messageView) {
        this.controlView = controlView;
        this.suggestionAdapter = suggestionAdapter;
        this.messageView = messageView;
    }

    @Override
    public final void onResults(List results) {
        // A result hides any error message left by an earlier query before the adapter's items are
        // replaced.
        this.messageView.setVisibility(View.GONE);
        this.suggestionAdapter.setItems(results);
    }

    @Override
    public final void showError(int errorCode) {
        String fallback;
        LocaleStore localeStore;
        String name;
        AppCompatTextView messageView = this.messageView;
        // The message view becomes visible before the code is mapped, so an unknown code still
        // leaves the view visible, only with empty text.
        messageView.setVisibility(View.VISIBLE);
        View view = this.controlView;
        // the message is looked up by its key, with the bundled string as fallback
        switch (errorCode) {
            case 1: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                fallback = context.getString(R.string.vdo_network_error);
                Intrinsics.checkNotNullExpressionValue(fallback, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "NETWORK_ERROR";
                break;
            }
            case 2: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                fallback = context.getString(R.string.vdo_unable_to_parse_caption_file);
                Intrinsics.checkNotNullExpressionValue(fallback, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "UNABLE_TO_PARSE_CAPTION_FILE";
                break;
            }
            case 3: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                fallback = context.getString(R.string.vdo_caption_not_selected);
                Intrinsics.checkNotNullExpressionValue(fallback, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "CAPTION_NOT_SELECTED";
                break;
            }
            case 4: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                fallback = context.getString(R.string.vdo_invalid_file_url);
                Intrinsics.checkNotNullExpressionValue(fallback, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "INVALID_FILE_URL";
                break;
            }
            // Any code other than 1 to 4, including 0 or a negative value, returns here, before
            // the locale lookup, because no key or fallback was chosen.
            default:
                messageView.setText("");
                return;
        }
        messageView.setText(localeStore.getString(name, fallback));
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Returning false leaves the submit to the SearchView's default handling; the search
        // itself runs on every text change.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        // Any non-empty text, even a single space, counts as a query.
        boolean hasText = newText.length() > 0;
        SearchResultAdapter suggestionAdapter = this.suggestionAdapter;
        AppCompatTextView messageView = this.messageView;
        if (hasText) {
            SeekSource seekSource = SeekSource.SEARCH;
            PlayerControlView controlView = this.controlView;
            // advanceStep runs on every non-empty change, even when no player is attached and the
            // request below is skipped.
            controlView.advanceStep(seekSource);
            Player player = controlView.calvaRix;
            // With no player in calvaRix the query is dropped silently, and the adapter keeps its
            // previous items.
            if (player != null) {
                // Each query gets its own listener, but it holds the same message view, adapter
                // and control view, so every reply updates the same widgets.
                player.requestCaption(newText, new CaptionSearchListener(messageView, suggestionAdapter, controlView));
            }
        } else {
            // The adapter's item list is cleared in place and then notified, rather than passed
            // through setItems.
            suggestionAdapter.items.clear();
            suggestionAdapter.notifyDataSetChanged();
            messageView.setVisibility(View.GONE);
        }
        // Returning true reports the change as handled for every input, empty or not.
        return true;
    }
}
