package com.selvorix.base.common;

public final class MessageRunnable implements Runnable {
  public MessageRunnable() {
  }

  /**
   * The argument is not used; this behaves like the no-argument constructor.
   */
  public MessageRunnable(final int ignored) {
  }

  @Override
  public final void run() {
    pMessage.notifyMessageCallback();
  }
}
