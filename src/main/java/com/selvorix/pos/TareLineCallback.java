/*
 * Runs after the scale line is added. For a weighed article with a nonzero scale tare, it stores
 * the tare and its kind on the line. It also turns auto-close off for weighed articles, clears the
 * scale display and may close the screen.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicketLine;

public class TareLineCallback implements com.selvorix.pos.pSales.LineCallback {
    final ApplyTariffRunnable runnable;

    public TareLineCallback(ApplyTariffRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onLine(sdTicketLine line) {
        if (runnable.callback.sales.imagePanel != null
                && runnable.callback.sales.imagePanel.article != null
                && runnable.callback.sales.imagePanel.article.haspeso
                && runnable.callback.data.tare != 0.0) {
            line.setTare(runnable.callback.data.tare);
            // PRODUCT_TARE only when the scale tare equals the article's own tare. For example,
            // article tare 0.5 with scale tare 0.5 gives PRODUCT_TARE, while scale tare 0.3, or no
            // article tare, gives WEIGHT_TARE.
            if (runnable.callback.sales.imagePanel.article.tare == null) {
                line.setTareKind(sdTicketLine.TareKind.WEIGHT_TARE);
            } else if (runnable.callback.sales.imagePanel.article.tare == runnable.callback.data.tare) {
                line.setTareKind(sdTicketLine.TareKind.PRODUCT_TARE);
            } else {
                line.setTareKind(sdTicketLine.TareKind.WEIGHT_TARE);
            }
        }

        if (runnable.callback.sales.imagePanel != null
                && runnable.callback.sales.imagePanel.article != null
                && runnable.callback.sales.imagePanel.article.haspeso
        ) {
            // The flag is static on pSales, so auto-close is turned off there and not only for
            // this line.
            pSales.autoCloseEnabled = false;
        }

        if (runnable.callback.sales.scaleVisor != null) {
            runnable.callback.sales.scaleVisor.clearContents();
        }

        // The screen closes with action "C" only when closeScreen was requested and no auto-close
        // value is set.
        if (!runnable.callback.sales.hasAutoCloseValue() && runnable.callback.closeScreen) {
            runnable.callback.sales.CerrarPantalla("C", false, null);
        }
    }
}
