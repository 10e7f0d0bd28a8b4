/*
 * Printer status listener for the ticket join. Only an Ok status posts JoinTicketsRunnable to the
 * main looper; any other status ends the join silently. The query is kept so later steps can walk
 * back to the park and the move details.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;

public class JoinPrinterCheck implements fpDevicePrinterStatus.PrinterStatusListener {
  public final PrinterStatusQuery query;

  public JoinPrinterCheck(final PrinterStatusQuery query) {
    this.query = query;
  }

  @Override
  public void onResult(fpDevicePrinterStatus.Status status) {
    if (status == fpDevicePrinterStatus.Status.Ok) {
      new Handler(Looper.getMainLooper()).post(new JoinTicketsRunnable(this));
    }
  }
}
