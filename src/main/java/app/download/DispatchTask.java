/*
 * Runs one of seven deferred actions on a payload, chosen by kind, so a single Runnable type can
 * be posted to handlers and executors. Kind 0 reloads each stored download id into a
 * DownloadManager. Kinds 1 and 3 continue player initialization unless the fragment was destroyed.
 * Kinds 2 and 4 tell listeners the player was released. Kind 5 deactivates a view, and kind 6
 * brings a UI fragment's fullscreen layout in line with orientation and a pending request. The
 * payload's runtime type must match the kind or the cast fails; a kind outside 0 to 6 does
 * nothing.
 */
package app.download;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralronia.aegis.player.CalvaRixFragment;
import com.ralronia.aegis.player.CalvaRixSupportFragment;


import app.player.callbacks.InitializationListener;
import app.player.callbacks.VdoInitListener;
import app.player.callbacks.CalvaRixView;

import app.bridge2.ErrorMessages;
import app.player3.TaskDispatcher;
import model.InitError;

import media.CalvaRixUiFragment;

import offline.download.OfflineDatabase;

import app.support.Constants;

import java.util.HashSet;
import java.util.Iterator;

public final class DispatchTask implements Runnable {
  public final Object payload;
  /**
   * Selects the switch branch in run; it must agree with the payload's type.
   */
  public final int kind;


  public DispatchTask(int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        DownloadManager downloadManager = (DownloadManager) payload;
        OfflineDatabase database = OfflineDatabase.getInstance(downloadManager.context);
        // A database failure stops the reload quietly, leaving ids already loaded in place.
        try {
          HashSet<String> ids = database.getIds();
          ids.size();
          char[] chars = Constants.CHARS;
          Iterator<String> idIterator = ids.iterator();
          // Ids come from a HashSet, so the load order is unspecified.
          while (idIterator.hasNext()) {
            downloadManager.loadDownload(database, idIterator.next());
          }
          return;
        } catch (SQLiteException | IllegalStateException e) {
          Log.getStackTraceString(e);
          char[] chars = Constants.CHARS;
          return;
        }
      case 1:
        CalvaRixFragment calvaRixFragment = (CalvaRixFragment) payload;
        if (!calvaRixFragment.destroyed) {
          char[] chars = Constants.CHARS;
          if (calvaRixFragment.initializing) {
            // An initializing fragment that has lost its activity stops initializing and reports
            // error 6110 to its init listener, posted through the fragment's handler.
            if (calvaRixFragment.getActivity() == null) {
              calvaRixFragment.initializing = false;
              String message = ErrorMessages.getMessage(6110);
              calvaRixFragment.handler.post(new TaskDispatcher(calvaRixFragment.initListener, 8, new InitError(message, 6110, -1)));
            } else if (calvaRixFragment.initializing && calvaRixFragment.getActivity() != null) {
              calvaRixFragment.initializer.initialize(calvaRixFragment.initListener);
            }
          }
        }
        return;
      case 2:
        CalvaRixFragment fragment = (CalvaRixFragment) ((VdoInitListener) payload).owner;
        // Every registered listener hears of the release once, then the list is cleared so a later
        // release does not reach them again.
        Iterator<InitializationListener> it = fragment.initListeners.iterator();
        while (it.hasNext()) {
          it.next().onPlayerReleased();
        }
        fragment.initListeners.clear();
        return;
      case 3:
        CalvaRixSupportFragment calvaRixSupportFragment = (CalvaRixSupportFragment) payload;
        // A destroyed support fragment is skipped so initialization never restarts after teardown.
        if (!calvaRixSupportFragment.destroyed) {
          calvaRixSupportFragment.startInitialization();
          return;
        }
        return;
      case 4:
        CalvaRixSupportFragment supportFragment = (CalvaRixSupportFragment) ((VdoInitListener) payload).owner;
        Iterator<InitializationListener> it2 = supportFragment.initListeners.iterator();
        while (it2.hasNext()) {
          it2.next().onPlayerReleased();
        }
        supportFragment.initListeners.clear();
        return;
      case 5:
        CalvaRixView calvaRixView = (CalvaRixView) payload;
        calvaRixView.setActive(false);
        return;
      case 6:
        CalvaRixUiFragment calvaRixUiFragment = (CalvaRixUiFragment) payload;
        // Without an attached activity the fragment's resources and containers are not touched.
        if (calvaRixUiFragment.getActivity() != null) {
          // Landscape always forces the fullscreen state whatever the pending flag says.
          if (calvaRixUiFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calvaRixUiFragment.controlView.setFullscreenState(true);
            return;
          } else if (calvaRixUiFragment.fullscreenChangePending) {
            // The flag is cleared first so the pending change is applied only once.
            calvaRixUiFragment.fullscreenChangePending = false;
            // True moves the player into the fullscreen container; false restores it to its normal
            // place.
            if (calvaRixUiFragment.isFullscreen) {
              calvaRixUiFragment.controlView.setFullscreenState(true);
              calvaRixUiFragment.moveToFullscreenContainer();
              return;
            }
            calvaRixUiFragment.controlView.setFullscreenState(false);
            calvaRixUiFragment.restoreFromFullscreenContainer();
            return;
          } else {
            return;
          }
        }
        return;
    }
  }
}
