/*
 * Completion listener that carries the inputs for a tariff change plus a scale line. On success it
 * posts ApplyTariffRunnable to the main looper; on failure it does nothing.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.scale.cScaleVisor;

public class ChangeTariffCallback implements com.selvorix.pos.pSales.CompletionListener {
    final pSales sales;
    final String tariff;
    final cScaleVisor.ScaleVisorData data;
    /**
     * TareLineCallback reads this later to decide whether the sales screen closes after the line
     * is added.
     */
    final boolean closeScreen;

    public ChangeTariffCallback(pSales sales, String tariff, cScaleVisor.ScaleVisorData data, boolean closeScreen) {
        this.sales = sales;
        this.tariff = tariff;
        this.data = data;
        this.closeScreen = closeScreen;
    }

    @Override
    public void completed(boolean allOk) {
        if (allOk) {
            new Handler(Looper.getMainLooper()).post(new ApplyTariffRunnable(this));
        }
    }
}
