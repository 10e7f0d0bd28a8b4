/*
 * Receives the payment service's answer to a last-receipt copy request and turns it into one
 * response for the waiting caller. When the print result arrives it brings the app back to the
 * front and closes the service connection. It then maps the result code to a success flag and a
 * localized message; the other notifications are ignored for this request.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentServiceCallback;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentResponse;

public class PrintLastReceiptServiceCallback extends IIngenicoPaymentServiceCallback.Stub{
    public final PrintLastReceiptCallback printCallback;

    public PrintLastReceiptServiceCallback(PrintLastReceiptCallback printCallback) {
        this.printCallback = printCallback;
    }

    /**
     * The payment, merchant and configuration notifications have empty bodies because a receipt
     * copy request produces only a print result.
     */
    @Override
    public void onPaymentReceived(String s) throws android.os.RemoteException {
    }

    @Override
    public void onPrintResult(int requestCode) throws android.os.RemoteException {
        // The app is restored and the connection closed before any response is sent, so the caller
        // resumes after the binding has been released.
        cExporterPaymentSkeleton.BringAppToFront();
        IngenicoCallbacks.closeConnection(printCallback.ingenico.mContext);

        // Only 0 counts as success and carries an empty message; a code without its own case, such
        // as -9999, gets the generic print-error text. Every branch uses code -1 and the async
        // path of SendResponseCallback, so the caller runs on the main thread.
        switch (requestCode) {
            case 0:
                // The receipt copy was printed
                printCallback.ingenico.SendResponseCallback(printCallback.callback, true,-1, true, "");
                return;
            case -2001:
                // The print has been cancelled by the user
                printCallback.ingenico.SendResponseCallback(printCallback.callback, true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_CANCEL"));
                return;
            case -2002:
                // There is no receipt copy to print
                printCallback.ingenico.SendResponseCallback(printCallback.callback, true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_NO_COPY"));
                return;
            case -2003:
                // There is no paper in the device
                printCallback.ingenico.SendResponseCallback(printCallback.callback, true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_NO_PAPER"));
                return;
            default:
                printCallback.ingenico.SendResponseCallback(printCallback.callback, true,-1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_ERROR"));
                return;
        }
    }

    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws android.os.RemoteException {
    }

    @Override
    public void onMerchantResponse(String s) throws android.os.RemoteException {
    }

    @Override
    public void onPaymentAppConfigResponse(String s) throws android.os.RemoteException {
    }
}
