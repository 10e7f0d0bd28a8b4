/*
 * Wraps two printing jobs from syPartes, one for a parte and one for a receipt, and reports each
 * outcome to the user. A caller builds the matching data object, sets its RECEIPT, optionally
 * registers an OncCommCompleted listener, then calls execute. When syPartes reports back, a
 * localized information or error toast is shown first. The listener, if any, is then given the
 * same boolean.
 */
package com.selvorix.pos.commons.remoters;

import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.structs.ParteData;
import com.selvorix.pos.commons.structs.TicketData;
import com.selvorix.pos.commons.syncro.syPartes;

public class rParte {

    /**
     * The if unboxes the flag, so a null Boolean throws NullPointerException. True builds an
     * information toast from localized keys around the parte number, and false builds an error
     * toast.
     */
    public static void printParteCompleted(Boolean QuickPrint, String NumParte) {
        if (QuickPrint) {
            cCore core = cCore.INSTANCE;
            inoutToast.ShowInformationToast(core.getMasterLanguageString("Parte") + " " + NumParte + " " + core.getMasterLanguageString("impresocorrectamente"));
            return;
        }else{
            cCore core = cCore.INSTANCE;
            inoutToast.ShowErrorToast(core.getMasterLanguageString("Parte") + " " + NumParte + " " + core.getMasterLanguageString("nosehapodidoimprimir"));
        }
    }

    /**
     * Same outcome split as printParteCompleted, but the toast text carries only the localized
     * receipt label, not a number.
     */
    public static void printReciboCompleted(Boolean QuickPrint, String numFactura) {
        if (QuickPrint) {
            cCore core = cCore.INSTANCE;
            inoutToast.ShowInformationToast(core.getMasterLanguageString("RECIBO") + " " + core.getMasterLanguageString("impresocorrectamente"));
            return;
        }else{
            cCore core = cCore.INSTANCE;
            inoutToast.ShowErrorToast(core.getMasterLanguageString("RECIBO") + " " + core.getMasterLanguageString("nosehapodidoimprimir"));
        }
    }

    public interface OncCommCompleted {
        void onCompleted(boolean completed);
    }

    public static class cCommPrintRecibo {
        public OncCommCompleted listener = null;

        public cCommPrintRecibo() {
        }

        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        /**
         * data.RECEIPT must be non-null, because the callback dereferences it to read NumFactura.
         * The listener field is read when the callback runs, so a listener set after execute but
         * before completion is still notified.
         */
        public void execute(cCommPrintReciboData data) {
            syPartes.printRecibo(data.RECEIPT, new syPartes.IPrintRecibo() {
                @Override
                public void completed(boolean completed) {
                    printReciboCompleted(completed, data.RECEIPT.NumFactura);
                    if (listener!=null) listener.onCompleted(completed);
                }
            });
        }
    }

    public static class cCommPrintReciboData {
        public cCommPrintReciboData() {
        }
        public TicketData RECEIPT = null;
    }

    public static class cCommPrintParte {
        public OncCommCompleted listener = null;

        public cCommPrintParte() {
        }

        public void SetOncCommCompleted(OncCommCompleted listener) {
            this.listener = listener;
        }

        public void execute(cCommPrintParteData data) {
            syPartes.printParte(data.RECEIPT, new syPartes.IPrintParte() {
                @Override
                public void completed(boolean completed) {
                    printParteCompleted(completed, data.RECEIPT.NumParte);
                    if (listener!=null) listener.onCompleted(completed);
                }
            });
        }
    }

    public static class cCommPrintParteData {
        public cCommPrintParteData() {
        }
        public ParteData RECEIPT = null;
    }
}
