/*
 * Main-thread runnable that reports the outcome of a hotel receipt upload. On failure it asks
 * whether to retry, in a non-modal question that puts errorMessage between
 * GHOTEL_REINTENTAR_CARGAR_0 and _1. On success it shows the GHOTEL_TICKET_CARGADO toast with the
 * room number and calls finished(true).
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;

public class cFastPayment$HotelReceiptCallback$Result$Show implements Runnable {
    public final cFastPayment$HotelReceiptCallback$Result outer;

    public cFastPayment$HotelReceiptCallback$Result$Show(final cFastPayment$HotelReceiptCallback$Result outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.success==false) {
            String message;

            message = cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_REINTENTAR_CARGAR_0") +"\n";
            message += outer.errorMessage+"\n";
            message += cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_REINTENTAR_CARGAR_1");

            pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), message,outer.outer.outer.context,cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_REINTENTAR"),cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_ANULAR"),new cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer(this));
        }
        else {
            inoutToast.ShowInformationToast(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_TICKET_CARGADO"),String.valueOf(outer.roomNumber)));
            // callback may be null, in which case success ends with only the toast. Both a success
            // and a declined retry report true.
            if (outer.outer.callback!=null)
                outer.outer.callback.finished(true);
        }
    }
}
