/*
 * Payment exporter for exporter code TEF00018 that sends its requests through the inherited
 * DATACAP gateway support. sendPayment_loop chooses between a sale and a pre-authorization, and
 * each path wraps the caller's callback so the reset signal goes out before the result is
 * returned. Pre-authorizations and captures each run a runnable on a new thread kept in
 * CURRENT_PROCESS; the runnable posts the request and reports through SendResponseCallback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class cExporterFIRSTDATA extends cExporterDATACAP {

    public cExporterFIRSTDATA(String exporterCode, String menuText) {
        super(exporterCode, menuText);
        mAllowManual = false;
        mAllowCancelTransaction = false;
    }

    @Override
    public String getOptionMenuText (String exporterCode) { return "DATACAP (First Data)"; }

    @Override
    public String getConfigurationCaption () { return cCore.INSTANCE.getMasterLanguageString("EXP_DCAPFD_ConfigCaption"); }

    @Override
    public String getConfigurationCaption (String exporterCode) { return "ConfiguracionParametrosDCAPFD"; }

    public static boolean isConfigurable (String exporterCode) { return true; }

    public static boolean isInstanciable (String exporterCode) {
        // Only the exact code TEF00018 can be instantiated; every other code returns false.
        if (pBasics.isEquals("TEF00018", exporterCode)) return true; else return false;
    }

    @Override
    public void sendPayment_loop(double whichAmount, Double gratuity, String orderNumber, boolean isTableOrder, final ResponseCallback callback) {
        final cExporterFIRSTDATA _this=this;
        // onlyAuth is cleared on every call so an earlier pre-auth decision does not carry into
        // this payment.
        this.onlyAuth=false;
        // A pre-auth is considered only when the gratuity is null or zero; the null check comes
        // first so a null Double is never unboxed. Under OnlyTables only table orders
        // pre-authorize, under Always every such payment does, and Never or any other value makes
        // a sale. For example, a 2.0 gratuity on a table order under Always still goes to
        // sendPayment_internal.
        if (gratuity==null || gratuity==0) {
            switch (onlyPreAuth()) {
                case OnlyTables:
                    if (isTableOrder) this.onlyAuth=true;
                    break;
                case Always:
                    this.onlyAuth=true;
                    break;
                case Never:
                    this.onlyAuth=false;
                    break;
                default:
                    break;
            }
        }
        // Sales use FirstDataResetSignalCallback, while pre-auths use PreauthResetSignalCallback,
        // which maps a null payload to code -1 before the reset.
        if (!this.onlyAuth) {
            FirstDataResetSignalCallback resetcallback = new FirstDataResetSignalCallback(_this, callback);
            this.sendPayment_internal(whichAmount, gratuity, orderNumber, isTableOrder, resetcallback);
        } else {
            PreauthResetSignalCallback preathorcallback = new PreauthResetSignalCallback(_this, callback);
            this.sendPreauth_internal(whichAmount, gratuity, orderNumber, isTableOrder, preathorcallback);
        }
    }

    public void sendPreauth_internal(final double whichAmount, final Double gratuity, final String ticketNumber, boolean isTableOrder, final ResponseCallback callback) {
        final PreauthThread newThread = new PreauthThread(this,ticketNumber,whichAmount, gratuity,callback);
        // CURRENT_PROCESS is replaced on each start, so it refers only to the most recently
        // started request thread.
        CURRENT_PROCESS = new Thread(newThread);
        CURRENT_PROCESS.start();
    }

    @Override
    public void sendAdjust_internal(final double whichAmount, final Double gratuity, final String ticketNumber, final cTicket.PaymentStructCommon oldTicket, final ResponseCallback callback) {
        final AdjustThread newThread = new AdjustThread(this,oldTicket,ticketNumber,gratuity,callback);
        CURRENT_PROCESS = new Thread(newThread);
        CURRENT_PROCESS.start();
    }

}
