/*
 * Finishes a line added from the scale by PriceLevelChangeRunnable. It sets the line's tare, turns
 * off auto-close for weighed articles, clears the scale visor and may close the screen. The
 * article is read from sales.imagePanel when the line arrives.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicketLine;

public class WeightTareLineCallback implements com.selvorix.pos.pSales.LineCallback {
    public final PriceLevelChangeRunnable runnable;

    public WeightTareLineCallback(PriceLevelChangeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onLine(sdTicketLine ticketLine) {
        // Tare is set only for a weighed article with a nonzero scale tare.
        if (this.runnable.listener.sales.imagePanel != null && this.runnable.listener.sales.imagePanel.article != null && this.runnable.listener.sales.imagePanel.article.haspeso && this.runnable.listener.scaleVisorData.tare != 0) {
            ticketLine.setTare(this.runnable.listener.scaleVisorData.tare);
            // Product tare when the article's own tare matches the scale's; with no article tare
            // or a different one, the line gets weight tare.
            if (this.runnable.listener.sales.imagePanel.article.tare == null)
                ticketLine.setTareKind(sdTicketLine.TareKind.WEIGHT_TARE);
            else if (this.runnable.listener.sales.imagePanel.article.tare != this.runnable.listener.scaleVisorData.tare)
                ticketLine.setTareKind(sdTicketLine.TareKind.WEIGHT_TARE);
            else
                ticketLine.setTareKind(sdTicketLine.TareKind.PRODUCT_TARE);
        }

        // Clears the static flag that every pSales instance shares.
        if (this.runnable.listener.sales.imagePanel != null && this.runnable.listener.sales.imagePanel.article != null)
            if (this.runnable.listener.sales.imagePanel.article.haspeso) pSales.autoCloseEnabled = false;

        if (this.runnable.listener.sales.scaleVisor != null) this.runnable.listener.sales.scaleVisor.clearContents();

        // Closes with "C" only when no auto-close value is set and the caller asked for the screen
        // to close.
        if (!this.runnable.listener.sales.hasAutoCloseValue())
            if (this.runnable.listener.closeScreen) this.runnable.listener.sales.CerrarPantalla("C",false, null);
    }
}
