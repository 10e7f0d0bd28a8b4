/*
 * Runnable that, on each run, calls the stored callback's onExternalIpResolved with a null
 * address, so the callback must accept null.
 */
package com.selvorix.base.common;

public final class ExternalIpRunnable implements Runnable {
  public final pExternalIp.IExternalIpCallback callback;

  public ExternalIpRunnable(final pExternalIp.IExternalIpCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    final String ipaddress = null;
    callback.onExternalIpResolved(ipaddress);
  }
}
