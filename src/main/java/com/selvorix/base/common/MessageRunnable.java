/*
 * Runnable whose run only forwards to pMessage.notifyMessageCallback.
 */
package com.selvorix.base.common;

public final class MessageRunnable implements Runnable {
  public MessageRunnable() {
  }

  @Override
  public final void run() {
    pMessage.notifyMessageCallback();
  }
}
