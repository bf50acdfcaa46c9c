/*
 * Carries one MediaItem and an int kind, and serves three dispatch interfaces. As a listener event
 * it reports a media item transition. As a controller callback task it forwards only the item. As
 * a session future task it replaces media items with a one-element list holding the item.
 */
package app.playback;

import app.common.MediaItem;
import app.common.PlayerListener;
import app.helpers.Lists;
import app.mediasession.ControllerCallback;
import app.mediasession.ControllerCallbackTask;
import app.mediasession.ControllerInfo;
import app.mediasession.SessionFutureTask;
import app.mediasession.SessionImpl;
import app.util.ListenerEvent;

public final class IndexedSourceOp implements ListenerEvent,
    ControllerCallbackTask, SessionFutureTask {
    public final MediaItem item;

    public IndexedSourceOp(int i, MediaItem item) {
        this.item = item;
        kind = i;
    }

    @Override
    public void invoke(Object obj) {
        ((PlayerListener) obj).onMediaItemTransition(kind, item);
    }

    @Override
    public void run(ControllerCallback callback, int i2) {
        callback.onMediaItemTransition(item);
    }

    /**
     * Passed as the first argument of onMediaItemTransition; execute takes the same path for every
     * value.
     */
    public final int kind;

    @Override
    public Object execute(SessionImpl mediaController, ControllerInfo controllerInfo, int defaultValue) {
        switch (this.kind) {
            case 0:
                return mediaController.replaceMediaItems(controllerInfo, Lists.of(item));
            case 1:
                return mediaController.replaceMediaItems(controllerInfo, Lists.of(item));
            default:
                return mediaController.replaceMediaItems(controllerInfo, Lists.of(item));
        }
    }
}
