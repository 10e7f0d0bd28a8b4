/*
 * Main-thread step for the answer after a hotel receipt upload failed. OK retries doSendHotel with
 * the same ticket and callback. Any other answer shows a long error toast formatted with the room
 * number and, when a callback is set, reports finished(true).
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;

public class cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer$Apply implements Runnable {
    public final cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer outer;
    public final pQuestion.DialogResult result;

    public cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer$Apply(final cFastPayment$HotelReceiptCallback$Result$Show$RetryAnswer outer, final pQuestion.DialogResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        cFastPayment$HotelReceiptCallback receipt = outer.outer.outer.outer;
        if (result == pQuestion.DialogResult.OK)
            receipt.outer.doSendHotel(receipt.ticket,receipt.callback);
        else {
            // String.valueOf turns a null room number into the text null instead of failing.
            inoutToast.ShowErrorLongToast(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_CARGAR_HABITACION"),String.valueOf(outer.outer.outer.roomNumber)));
            if (receipt.callback!=null)
                receipt.callback.finished(true);
        }
    }
}
