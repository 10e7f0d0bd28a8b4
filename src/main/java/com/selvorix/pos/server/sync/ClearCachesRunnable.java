/*
 * Runnable wrapper that calls ProcessTrackers.clearAllCaches when it is run.
 */
package com.selvorix.pos.server.sync;

public final class ClearCachesRunnable implements Runnable
{
	@Override
	public final void run()
	{
		ProcessTrackers.clearAllCaches();
	}
}
