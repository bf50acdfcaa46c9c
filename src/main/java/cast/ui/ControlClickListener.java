/*
 * One click handler serves several buttons on the cast expanded-controls screen, and the action
 * fixed at construction picks the branch. Each branch reads its data from the activity: the cast
 * session manager for volume, streamInfo's chapters, or speedValues. The caption search branch
 * builds a dialog whose SearchView is wired to a CaptionSearchListener. Option sheets get
 * activity.selectionListener as their presenter before being shown with the activity's support
 * fragment manager.
 */
package cast.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.SessionManager;

import kotlin.jvm.internal.Intrinsics;

import com.ols.student.R;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

import app.player2.LocaleStore;

import model.MediaTrack2;


import java.util.ArrayList;
import java.util.List;

import jc.VolumeObserver;

import media.CalvaRixUiFragment;

import app.player.controls.OptionsSheetFragment;
import app.player.controls.SearchResultAdapter;


/**
 * Shared click listener for the cast expanded-controls buttons. The `action` given at construction
 * picks the action: 0 opens the volume dialog, 1 the track sheet, 2 the caption search dialog, and
 * any other value the speed sheet.
 */
public final class ControlClickListener implements View.OnClickListener {

    public final int action;

    public final CustomExpandedControlsActivity activity;

    public ControlClickListener(CustomExpandedControlsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        CustomExpandedControlsActivity activity = this.activity;
        OptionsSheetFragment optionsSheet = null;
        // There is no bounds check on `action`, so any unexpected value falls through to the speed
        // sheet.
        switch (action) {
            case 0: {
                // Each branch starts with this check, which throws if the activity is null.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.vdo_cast_volume, null);
                Intrinsics.checkNotNullExpressionValue(dialogView, "inflate(...)");
                SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_volume);
                builder.setView(dialogView);
                SessionManager castSessionManager = activity.castSessionManager;
                // castSessionManager must be set before the volume button is clicked. Otherwise
                // this throws UninitializedPropertyAccessException and no dialog opens.
                if (castSessionManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("castSessionManager");
                    throw null;
                }
                Intrinsics.checkNotNull(seekBar);
                // The observer links the seek bar to the cast session. It is registered on the
                // activity's lifecycle so it receives that lifecycle's events.
                VolumeObserver volumeObserver = new VolumeObserver(activity, castSessionManager, seekBar);
                activity.getLifecycle().addObserver(volumeObserver);
                builder.create();
                // A cancelable dialog closes on back or an outside tap; builder.show creates and
                // shows it.
                builder.setCancelable(true);
                builder.show();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // This sheet lists streamInfo's chapters, built with mode 2 and an empty selection
                // string. If streamInfo or its chapters are null, no sheet is made and the click
                // does nothing.
                MediaTrack2 streamInfo = activity.streamInfo;
                if (streamInfo != null) {
                    ArrayList chapters = streamInfo.chapters;
                    if (chapters != null) {
                        // The sheet gets its own list, so later changes to the activity's chapter
                        // list do not reach it.
                        ArrayList list = new ArrayList<>(chapters);
                        optionsSheet = OptionsSheetFragment.newInstance(2, "", list);
                    }
                }
                if (optionsSheet != null) {
                    CastSelectionListener selectionListener = activity.selectionListener;
                    // selectionListener must be non-null, or this check throws before the sheet is
                    // shown.
                    Intrinsics.checkNotNullParameter(selectionListener, "actionCallBack");
                    optionsSheet.presenter = selectionListener;
                }
                if (optionsSheet != null) {
                    optionsSheet.show(activity.getSupportFragmentManager(), CalvaRixUiFragment.class.getName());
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The view is inflated without attaching it to a parent, because the dialog
                // builder takes it through setView.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.vdo_caption_search_dialog_view, null, false);
                Intrinsics.checkNotNullExpressionValue(dialogView, "inflate(...)");
                View searchViewFound = dialogView.findViewById(R.id.et_search);
                Intrinsics.checkNotNullExpressionValue(searchViewFound, "findViewById(...)");
                SearchView searchView = (SearchView) searchViewFound;
                String hint = activity.getString(R.string.vdo_type_here);
                Intrinsics.checkNotNullExpressionValue(hint, "getString(...)");
                // The hint comes from LocaleStore under "TYPE_HERE", with the resource string
                // passed as the default.
                searchView.setQueryHint(LocaleStore.getInstance(activity).getString("TYPE_HERE", hint));
                View resultListFound = dialogView.findViewById(R.id.rv_search_result);
                Intrinsics.checkNotNullExpressionValue(resultListFound, "findViewById(...)");
                RecyclerView resultList = (RecyclerView) resultListFound;
                View errorTextFound = dialogView.findViewById(R.id.tv_error_msg);
                Intrinsics.checkNotNullExpressionValue(errorTextFound, "findViewById(...)");
                AppCompatTextView errorText = (AppCompatTextView) errorTextFound;
                builder.setView(dialogView);
                // The dialog is created before the adapter so that ActionCallback can be given it.
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                if (window != null) {
                    // The keyboard opens with the dialog so the user can type a search at once.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                ActionCallback actionCallback = new ActionCallback(activity, 21, dialog);
                SearchResultAdapter adapter = new SearchResultAdapter(activity, false, 0L, 0L, actionCallback);
                resultList.setAdapter(adapter);
                resultList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                // errorText becomes the listener's status view, where search errors and the
                // empty-status state appear.
                searchView.setOnQueryTextListener(new CaptionSearchListener(activity, adapter, errorText));
                // Mode 0 passes the dialog itself as owner, so when it shows, its window and the
                // search view take the locale's layout direction.
                dialog.setOnShowListener(new DialogShowListener(dialog, searchView, 0));
                dialog.show();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The speed sheet uses mode 1, with defaultSpeedIndex passed as a string for the
                // current choice. If speedValues is null, no sheet opens. The list is copied
                // twice, so the sheet holds its own copy.
                List speedValues = activity.speedValues;
                if (speedValues != null) {
                    ArrayList list = new ArrayList<>(speedValues);
                    ArrayList copy = new ArrayList<>(list);
                    optionsSheet = OptionsSheetFragment.newInstance(1, String.valueOf(activity.defaultSpeedIndex), copy);
                }
                if (optionsSheet != null) {
                    CastSelectionListener selectionListener = activity.selectionListener;
                    Intrinsics.checkNotNullParameter(selectionListener, "actionCallBack");
                    optionsSheet.presenter = selectionListener;
                }
                if (optionsSheet != null) {
                    optionsSheet.show(activity.getSupportFragmentManager(), CalvaRixUiFragment.class.getName());
                }
                return;
            }
        }
    }
}
