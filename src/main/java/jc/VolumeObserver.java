/*
 * Binds a seek bar to the current cast session's volume for the life of a lifecycle owner.
 * onCreate fills the bar from the session and only then attaches this object as its listener.
 * onProgressChanged pushes user moves to the session. onDestroy detaches the listener so the bar
 * no longer drives the session.
 */
package jc;

import android.widget.SeekBar;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;

/**
 * The volume dialog's seek bar (0-100) on the current cast session's device volume (0.0-1.0): it
 * shows the volume when observed and sets it as the bar moves; it lets go of the bar when the
 * screen is destroyed.
 */
public final class VolumeObserver implements DefaultLifecycleObserver, SeekBar.OnSeekBarChangeListener {

    public final CustomExpandedControlsActivity activity;

    public final SessionManager sessionManager;

    public final SeekBar seekBar;

    public VolumeObserver(CustomExpandedControlsActivity activity, SessionManager sessionManager, SeekBar seekBar) {
        this.activity = activity;
        this.sessionManager = sessionManager;
        this.seekBar = seekBar;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        CastSession session = sessionManager.getCurrentCastSession();
        // The bar's range is 0-100, so each step is one hundredth of the session's volume.
        seekBar.setMax(100);
        if (session != null) {
            // Example: a session volume of 0.37 becomes 37. With no session the bar keeps its
            // previous progress.
            seekBar.setProgress((int) Math.round(session.getVolume() * 100));
        }
        // Attached after the initial setProgress, so that programmatic change never reaches
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        seekBar.setOnSeekBarChangeListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Looked up on every change because the session can end or change while the dialog is
        // open.
        CastSession session = sessionManager.getCurrentCastSession();
        // Only user drags are sent; programmatic progress changes are ignored.
        if (fromUser && session != null) {
            try {
                // Example: progress 37 sends 0.37 to the receiver.
                session.setVolume(progress / 100.0);
            } catch (java.io.IOException e) {
                // the receiver keeps its volume
            }
        }
    }

    /**
     * Required by the listener interface; touch start and stop need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
