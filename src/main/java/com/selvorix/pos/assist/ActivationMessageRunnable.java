/*
 * Runs on the main thread after license properties arrive, following three owner links back to the
 * upgrade page to show the stored activation's validity message.
 */
package com.selvorix.pos.assist;

public class ActivationMessageRunnable implements Runnable {
    public final PropertiesAcquiredListener owner;

    public ActivationMessageRunnable(final PropertiesAcquiredListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final UpgradeResultHandler upgradeHandler = this.owner.owner.owner;
        upgradeHandler.owner.showActivationResult(upgradeHandler.activationKey);
    }
}
