/*
 * Completion listener for a price-level change made before a scale line is added. It carries the
 * level, the scale reading and the close-screen flag for PriceLevelChangeRunnable and
 * WeightTareLineCallback.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.scale.cScaleVisor;

public class PriceLevelChangeListener implements com.selvorix.pos.pSales.CompletionListener {
    public final pSales sales;
    public final String priceLevel;
    public final cScaleVisor.ScaleVisorData scaleVisorData;
    public final boolean closeScreen;

    public PriceLevelChangeListener(pSales owner, String priceLevel, cScaleVisor.ScaleVisorData scaleVisorData, boolean closeScreen) {
        this.sales = owner;
        this.priceLevel = priceLevel;
        this.scaleVisorData = scaleVisorData;
        this.closeScreen = closeScreen;
    }

    @Override
    public void completed(boolean success) {
        // On failure nothing runs and no scale line is added; on success the work moves to the
        // main thread.
        if (success) new Handler(Looper.getMainLooper()).post(new PriceLevelChangeRunnable(this));
    }
}
