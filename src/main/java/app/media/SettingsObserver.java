/*
 * Watches a content URI and, on every change, recomputes audio capabilities from the receiver's
 * current context, audio attributes and routed device, handing the result back to that receiver.
 */
package app.media;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {
    public final CapabilitiesReceiver receiver;
    public final ContentResolver resolver;
    public final Uri uri;

    public SettingsObserver(CapabilitiesReceiver receiver, Handler handler, ContentResolver resolver, Uri uri) {
        super(handler);
        this.receiver = receiver;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        CapabilitiesReceiver receiver = this.receiver;
        receiver.onCapabilitiesChanged(AudioCapabilities.resolve(receiver.context, receiver.audioAttributes, receiver.routedDevice));
    }
}
