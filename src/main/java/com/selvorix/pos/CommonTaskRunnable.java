/*
 * Each run starts a coroutine in GlobalScope on the main dispatcher that reloads pending sales
 * through ServerService.
 */
package com.selvorix.pos;

import com.selvorix.pos.server.ServerService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class CommonTaskRunnable implements Runnable {
  public CommonTaskRunnable() {}

  @Override
  public final void run() {
    // run returns at once without waiting. GlobalScope ties the coroutine to no lifecycle.
    BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> ServerService.Companion.reloadPendingSales(continuation));
  }
}
