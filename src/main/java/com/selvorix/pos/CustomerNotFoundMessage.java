/*
 * Shows the customer-does-not-exist alert on the context of the given pSales. Because it is a
 * Runnable, a Handler can post it so the alert appears on that handler's thread.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

public class CustomerNotFoundMessage implements Runnable {
    public final pSales sales;

    public CustomerNotFoundMessage(pSales sales) {
        this.sales = sales;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pSales.getContext(sales),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.CustomerDoesNotExist),
                pEnum.MessageKind.Alert);
    }
}
