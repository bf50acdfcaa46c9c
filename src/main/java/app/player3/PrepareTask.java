/*
 * Work for an OfflineMetaLoader, split by mode. In mode 0 it decides which StreamType the loader's
 * media item will play with, then either hands the choice to the loader's main handler as a
 * SwitchRunnable or reports a PlaybackError through loader.reportError. Any other mode passes json
 * and annotations to loader.storeMeta.
 */
package app.player3;

import android.util.Log;

import app.bridge2.ErrorMessages;
import app.bridge2.JsonConfig;
import app.player.callbacks.MediaItem;
import app.dispatch.SwitchRunnable;
import errors.ErrorDetail;
import app.support.Constants;

import org.json.JSONException;

/**
 * Resolves the stream technology for the loader (mode 0) or stores the metadata (other modes).
 */
public final class PrepareTask implements Runnable {
    public final int mode;
    public final OfflineMetaLoader loader;
    public final String json;
    public final String annotations;

    public PrepareTask(OfflineMetaLoader loader, String json, String annotations, int mode) {
        this.mode = mode;
        this.loader = loader;
        this.json = json;
        this.annotations = annotations;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                MediaItem mediaInfo = loader.mediaItem;

                StreamType selectedTech;

                // Order matters: an open URL wins first, then an offline DRM state forces DASH,
                // and only then is the JSON parsed, so those two cases never read the config.
                if (Constants.isOpenUrl(mediaInfo)) {
                    // Open URL stream
                    selectedTech = StreamType.OPEN_URL;
                } else if (loader.drmState.isOffline()) {
                    // Dash stream
                    selectedTech = StreamType.DASH;
                } else {
                    try {
                        // JsonConfig throws JSONException without declaring it
                        if (false) {
                            throw (JSONException) null;
                        }
                        JsonConfig config = new JsonConfig(json);

                        // A config listing no technologies is reported as 1223 before selection is
                        // tried.
                        if (config.getTechs().length == 0) {
                            ErrorDetail detail = new ErrorDetail(-1, "EmptyTech", null, null);

                            loader.reportError(new PlaybackError(1223, ErrorMessages.getMessage(1223), detail));

                            return;
                        }

                        selectedTech = OfflineMetaLoader.selectTechnology(config, mediaInfo.preferredTechs, loader.resolvedMediaId);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);

                        if (!Constants.isOpenUrl(mediaInfo)) {
                            String explanation = e.getMessage();

                            // A null or empty exception message is replaced by the standard 3102
                            // text, which then serves as both the error message and the detail.
                            if (explanation == null || explanation.isEmpty()) {
                                explanation = ErrorMessages.getMessage(3102);
                            }

                            ErrorDetail detail = new ErrorDetail(-1, e.getClass().getSimpleName(), null, explanation);
                            loader.reportError(new PlaybackError(3102, explanation, detail));
                        }

                        return;
                    }
                }

                // A null result from selectTechnology is reported as 1220.
                if (selectedTech == null) {
                    ErrorDetail detail = new ErrorDetail(-1, "UnsupportedTech", null, null);
                    loader.reportError(new PlaybackError(1220, ErrorMessages.getMessage(1220), detail));
                } else {
                    // The switch is posted to the main handler with the chosen tech, the same json
                    // and annotations, and 15.
                    loader.mainHandler.post(new SwitchRunnable(loader, selectedTech, json, annotations, 15));
                }
                return;
            }

            default:
                // Storing is skipped once the loader has been released.
                if (!loader.released) {
                    loader.storeMeta(json, annotations);
                }
                return;
        }
    }
}
