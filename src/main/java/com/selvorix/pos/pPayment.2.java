package com.selvorix.pos;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cPersistMedios;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;

import totals.TicketTotals;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public double cashTendered;

    public interface IProcessIdentityCard {
        void applied();

        void notApplied();
    }

    public interface IReadyToFinalizeListener {
        void CurrentStatus(ReadyToFinalizeListenerEnum status);
    }


    public enum ReadyToFinalizeListenerEnum {
        OK,
        AskForCustomer,
        Abort
    }

    /**
     * Decides whether the ticket may be finalized and reports the result through the listener, at
     * most once per call. With a null listener, only the messages appear. Error paths with a
     * callback report Abort only after the user dismisses the message. The checks run in a fixed
     * order: the null ticket, then cashback against credit card, then a single region branch. Each
     * check returns early, so later checks never run after an Abort.
     */
    public static void isReadyToFinalize(Context context, sdTicket t, IReadyToFinalizeListener readyToFinalizeListener) {
        if (t==null) {
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        int cashBacks = 0;
        int creditCards = 0;
        boolean hasCashBack = false;
        boolean hasCreditCard = false;
        // Only payments in state "A" that have no PAYMENT_ID are counted, so payments already
        // processed do not count toward the cashback balance. A payment can count as both cashback
        // and credit card if both checks accept its medium.
        if (t.GetPagosTicket()!=null)
            for (sdTicketPayment pago: t.GetPagosTicket()) {
                if (pBasics.isEquals("A",pago.getEstado())) {
                    if (cPersistMedios.isCashBack(pago.getMedioPago()))
                        if (!pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                            cashBacks++;
                            hasCashBack = true;
                        }
                    if (cPersistMedios.isCreditCard(pago.getMedioPago()))
                        if (!pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                            creditCards++;
                            hasCreditCard = true;
                        }
                }
            }

        // Any pending cashback needs at least one pending credit card payment in the same ticket.
        if (hasCashBack && !hasCreditCard) {
            pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
            pMessage.ShowMessage(context,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("ERROR_CASHBACK_WITHOUT_CREDITCARD"),
                    pKind);
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        // Each cashback needs its own credit card payment: 2 cashbacks with 1 card aborts, while 2
        // with 2 passes.
        if (cashBacks>creditCards) {
            pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
            pMessage.ShowMessage(context,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("ERROR_TOO_MANY_CASHBACK"),
                    pKind);
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        if (cCommon.IsRegionPeru()) {
            double totalTicket = TicketTotals.getTotal(t);
            // A zero total cannot be sent for Peru fiscal processing, so it aborts before the
            // limit is read.
            if (totalTicket==0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("CANT_SEND_PERU_FISCAL"),
                            pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;
            }
            String limitStr = fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(limitStr)) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"),
                        pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;

            }

            double limitDouble = Double.valueOf(limitStr);
            // A total at or above the configured limit requires a customer on the ticket. For
            // example, with limit 700, a total of 700 asks for a customer unless one is already
            // set. Below the limit the result is OK regardless of customer.
            if (totalTicket>=limitDouble) {
                if (TicketCustomerChecks.hasCustomer(t)) {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                }
                else
                {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                }
            }
            else
            {
                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
            }
            // Peru returns here, so the Germany and Honduras checks and the final OK are never
            // reached for it.
            return;
        }

        if (cCommon.IsRegionGermany()) {
            String limitStr = fpConfigData.getConfig("CAJA", "FSC_TAX_GER_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(limitStr)) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"),
                        pKind,new pMessage.OnMessageCallback(){
                            public void MessageCallback() {
                                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            }

            double limitDouble = Double.valueOf(limitStr);
            double totalTicket = TicketTotals.getTotal(t);
            // Same rule as Peru, except that a zero total is not rejected; it only needs to be
            // below the limit to pass.
            if (totalTicket>=limitDouble) {
                if (TicketCustomerChecks.hasCustomer(t)) {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                }
                else
                {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                }
            }
            else
            {
                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
            }
            return;
        }

        if (cCommon.IsRegionHonduras()) {
            Date hoy = new Date();
            String fecMaxStr = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
            Date fecMaxDate = null;
            // Any failure to parse the configured date is treated the same as a missing date,
            // giving one HONDURAS_NOT_SET abort path.
            try {
                fecMaxDate = pBasics.getDateFromField(fecMaxStr);
            } catch (Exception e) {
                fecMaxDate = null;
            }
            if (fecMaxDate==null) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("HONDURAS_NOT_SET"),
                        pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;
            }
            else {

                // A limit equal to the current moment already counts as passed.
                if (fecMaxDate.compareTo(hoy)<=0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                String cashRegisterCode = fpConfigData.getConfig("CAJA", "CAJA");
                // Without a configured register code, the fiscal counter lookup uses register
                // "01".
                if (!pBasics.isNotNullAndEmpty(cashRegisterCode)) cashRegisterCode = "01";
                // This only reads the next fiscal number and does not advance it, so repeated
                // checks before the sale is finalized stay consistent.
                int nextFiscal = cTicket.getzTicket().NextFiscalReadOnly(t.GetCabecera().getSerieFiscal(),cashRegisterCode);

                String facUltStr = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                int fcUltInt;
                try {
                    fcUltInt = Integer.parseInt(facUltStr);
                } catch (Exception e) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                // Abort once the next fiscal number would pass the last one configured. next=5001
                // with last=5000 aborts, and next=5000 is still allowed.
                if (nextFiscal>fcUltInt) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                long diff = fecMaxDate.getTime() - hoy.getTime();
                // DAYS.convert truncates toward zero, so 29.9 days left counts as 29. A date
                // already passed was rejected above, so diff is positive here.
                int diasHastaFecMax = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                // The 30-day warning shows only when the ticket number is a multiple of 100 (e.g.
                // 200, 300), so it does not interrupt every sale. The listener gets OK only after
                // the message is dismissed, so finalizing still goes ahead.
                if (diasHastaFecMax<30 && t.GetCabecera().getNumticket() % 100 ==0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                }

                int facFaltantes = fcUltInt-nextFiscal;
                // The low-stock warning uses remainder 1 (e.g. 201, 301), so it never falls on the
                // same ticket as the 30-day warning. With last=5000 and next=4100, 900 numbers
                // remain and the warning fires.
                if (facFaltantes<=1000 && t.GetCabecera().getNumticket() % 100 ==1) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                }

            }
        }

        // Reached for regions without specific checks and for Honduras when no warning was shown.
        if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
    }

    public static boolean checkPaymentCode(pPayment pPay, String paymentCode) {
        return pPay.isPrepaymentType(paymentCode);
    }

    public static void resetPayments(pPayment pPay) {
        pPay.openDrawerIfAllowed();
    }

    public static void processIdentityCard(pPayment pPay, String identityCard, IProcessIdentityCard callback) {
        pPay.checkIdentityCard(identityCard,callback);
    }

    public static void processPaymentString(pPayment pPay,String pagoString) {
        pPay.applyLoyaltyCode(pagoString);
    }

    public static void finishPayment(pPayment pPay) {
        pPay.addAutomaticTip();
    }

    public static void cancelPayment(pPayment pPay) {
        pPay.refreshCashlessState();
    }

    public static void doNothing3() {
    }

    public static void closeTicket(pPayment pPay) {
        pPay.refreshTotals();
    }

    public static void openDrawer(pPayment pPay) {
        pPay.applyDivision();
    }

    public static void addPayment2(pPayment pPay, String paymentCode) {
        pPay.setTicketType2(paymentCode);
    }

    /**
     * Removes every payment whose state is not "T" and keeps the "T" ones. The scan restarts after
     * each removal because removing shifts the remaining indices. The loop ends when a full pass
     * removes nothing or the list is empty. A null payment list is not handled here.
     */
    public static void removePagos(sdTicket ticket) {
        boolean seguir = true;
        while ((ticket.GetPagosTicket().size()>0) && (seguir)) {
            seguir = false;
            for (int i=0;i<ticket.GetPagosTicket().size();i++) {
                sdTicketPayment tPayment = ticket.GetPagosTicket().get(i);
                if (pBasics.isEquals(tPayment.getEstado(), "T")) {
                } else {
                    seguir = true;
                    ticket.GetPagosTicket().remove(ticket.GetPagosTicket().get(i));
                    break;
                }

            }
        }
    }

    public static void setPaymentState(pPayment pPay,String authorizationCode,boolean bIsCancel) {
        pPay.setServiceType(authorizationCode,bIsCancel);
    }
}
