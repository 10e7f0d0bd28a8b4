package com.selvorix.pos;

/**
 * Runnable that starts a reload of pending sales.
 */
public final class CommonTaskRunnable implements Runnable {
  public CommonTaskRunnable() {}

  @Override
  public final void run() {
    com.selvorix.pos.TicketRefreshNotifier.launchReloadPendingSales();
  }

  public CommonTaskRunnable(int ignored) {}
}
