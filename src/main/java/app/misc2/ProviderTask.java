/*
 * Gets a standard Play Integrity token provider for the helper and reports the outcome as messages
 * on the helper's handler, so the helper hears of it on that handler's thread. It looks in the
 * shared CompositeHolder first. Only when the holder has no provider does it parse the configured
 * cloud project number and ask the integrity manager to prepare a new one.
 */
package app.misc2;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

/**
 * Kind 29: gets the Play Integrity token provider (the one cached in CompositeHolder, else a newly
 * prepared one for the cloud project) and hands it to the helper as message 1; a failure goes to
 * it as message 2.
 */
public final class ProviderTask implements Runnable {
    public final int kind;
    public final PlayIntegrityHelper helper;

    public ProviderTask(int kind, PlayIntegrityHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void run() {
        CompositeHolder holder = CompositeHolder.getInstance(helper.config.context);
        Object cached = holder.second;
        // A cached provider skips preparation entirely, and run returns before any parsing.
        if (cached != null) {
            helper.handler.obtainMessage(1, cached).sendToTarget();
            return;
        }
        long cloudProjectNumber;
        try {
            cloudProjectNumber = Long.parseLong(helper.config.cloudProjectId);
        } catch (NumberFormatException | NullPointerException e) {
            helper.handler.obtainMessage(2, e).sendToTarget();
            return;
        }
        // On success the first listener stores the provider in the holder, so later runs take the
        // cached branch. The other two listeners pass success or failure on to the helper.
        IntegrityManagerFactory.createStandard(helper.config.context)
                .prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(cloudProjectNumber).build())
                .addOnSuccessListener(provider -> holder.second = provider)
                .addOnSuccessListener(new TokenSuccessListener(helper, 1))
                .addOnFailureListener(new TokenFailureListener(1, helper));
    }
}
