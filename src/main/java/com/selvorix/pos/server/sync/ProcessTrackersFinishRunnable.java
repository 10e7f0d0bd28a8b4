/*
 * Final main-thread step of a tracker run: clears local state and the download cache, hides the
 * progress dialog unless the run was silent, flags a kiosk story change if any tracker carried
 * one, then reports the result.
 */
package com.selvorix.pos.server.sync;

import com.selvorix.cloud.commons.generators.setup.download.cDownloadCache;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.trackers.Tracker;

public class ProcessTrackersFinishRunnable implements Runnable {
	private final ProcessTrackers owner;
	private final boolean silent;
	private final Tracker[] items;
	private final boolean result;

	public ProcessTrackersFinishRunnable(final ProcessTrackers owner, final boolean silent, final Tracker[] items, final boolean result) {
		this.owner = owner;
		this.silent = silent;
		this.items = items;
		this.result = result;
	}

	@Override
	public void run() {
		owner.resetLocalState();
		cDownloadCache.clearCache();
		if (!silent) owner.hideProgressDialog();
		if (ProcessTrackers.hasKioskStory(items)) cPersistKiosk.activateStoryChanged();
		// Called last, so listeners see state that has already been reset.
		owner.notifyCompleted(result);
	}
}
