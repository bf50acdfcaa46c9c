package app.player.controls;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.ols.student.R;

import java.util.ArrayList;
import java.util.List;

import app.player.SeekSource;
import app.player.callbacks.Player;
import app.player2.LocaleStore;
import captions.CaptionSearchCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * The two constructors set the same fields in opposite argument order. onQueryTextChange uses the
 * first to build a fresh callback for each request.
 */
public final class CaptionSearchListener implements CaptionSearchCallback, SearchView.OnQueryTextListener {
    public final AppCompatTextView messageView;

    public final SearchResultAdapter suggestionAdapter;

    public final PlayerControlView controlView;

    public CaptionSearchListener(AppCompatTextView appCompatTextView, SearchResultAdapter searchResultAdapter, PlayerControlView playerControlView) {
        this.messageView = appCompatTextView;
        this.suggestionAdapter = searchResultAdapter;
        this.controlView = playerControlView;
    }

    public CaptionSearchListener(PlayerControlView playerControlView, SearchResultAdapter searchResultAdapter, AppCompatTextView appCompatTextView) {
        this.controlView = playerControlView;
        this.suggestionAdapter = searchResultAdapter;
        this.messageView = appCompatTextView;
    }

    @Override
    public final void onResults(List list) {
        // Results hide the message before the adapter items are replaced.
        this.messageView.setVisibility(View.GONE);
        this.suggestionAdapter.setItems(list);
    }

    @Override
    public final void showError(int errorCode) {
        String string;
        LocaleStore localeStore;
        String name;
        AppCompatTextView appCompatTextView = this.messageView;
        // The message is shown for every code. Unknown codes show empty text and skip the lookup.
        appCompatTextView.setVisibility(View.VISIBLE);
        View view = this.controlView;
        // the message is looked up by its key, with the bundled string as fallback
        switch (errorCode) {
            case 1: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                string = context.getString(R.string.vdo_network_error);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "NETWORK_ERROR";
                break;
            }
            case 2: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                string = context.getString(R.string.vdo_unable_to_parse_caption_file);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "UNABLE_TO_PARSE_CAPTION_FILE";
                break;
            }
            case 3: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                string = context.getString(R.string.vdo_caption_not_selected);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "CAPTION_NOT_SELECTED";
                break;
            }
            case 4: {
                Context context = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                string = context.getString(R.string.vdo_invalid_file_url);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                localeStore = LocaleStore.getInstance(context);
                name = "INVALID_FILE_URL";
                break;
            }
            default:
                appCompatTextView.setText("");
                return;
        }
        // name is the lookup key. The bundled string, resolved from the view's context, is the
        // fallback.
        appCompatTextView.setText(localeStore.getString(name, string));
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        // Submitting does nothing beyond the null check, because searching runs on every text
        // change.
        Intrinsics.checkNotNullParameter(str, "query");
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        Intrinsics.checkNotNullParameter(str, "newText");
        boolean bool = str.length() > 0;
        SearchResultAdapter searchResultAdapter = this.suggestionAdapter;
        AppCompatTextView appCompatTextView = this.messageView;
        // Each non-empty change advances the step with the SEARCH source and, if a player is
        // attached, requests captions matching the text.
        if (bool) {
            SeekSource seekSource = SeekSource.SEARCH;
            ArrayList arrayList = PlayerControlView.speedValues;
            PlayerControlView controlView = this.controlView;
            controlView.advanceStep(seekSource);
            Player player = controlView.calvaRix;
            if (player != null) {
                player.requestCaption(str, new CaptionSearchListener(appCompatTextView, searchResultAdapter, controlView));
            }
        } else {
            // Empty text sends no request. The list is cleared and its callback notified directly,
            // and the message is hidden.
            searchResultAdapter.items.clear();
            searchResultAdapter.notifyDataSetChanged();
            appCompatTextView.setVisibility(View.GONE);
        }
        return true;
    }
}
