/*
 * Holds direct references to the views of one controls layout: a root LinearLayout and the
 * buttons, text views, radio group, scroll view and loading and progress containers inside it. The
 * constructor only stores each argument, so the caller must inflate and look up every view first.
 * All fields are final and marked NonNull.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

public final class ControlsBinding {
    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView loadingView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final AppCompatButton applyButton;

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final AppCompatImageButton closeButton;

    @NonNull
    public final AppCompatTextView descriptionView;
    @NonNull
    public final LinearLayout root;

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * signature, not the field list.
     */
    public ControlsBinding(@NonNull LinearLayout root, @NonNull AppCompatImageButton closeButton,
                           @NonNull AppCompatButton applyButton, @NonNull LinearLayout progressLayout,
                           @NonNull RadioGroup radioGroup, @NonNull LinearLayout contentLayout,
                           @NonNull ScrollView scrollView, @NonNull TextView loadingView,
                           @NonNull AppCompatTextView subtitleView, @NonNull AppCompatTextView descriptionView) {
        this.root = root;
        this.closeButton = closeButton;
        this.applyButton = applyButton;
        this.progressLayout = progressLayout;
        this.radioGroup = radioGroup;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.loadingView = loadingView;
        this.subtitleView = subtitleView;
        this.descriptionView = descriptionView;
    }
}
