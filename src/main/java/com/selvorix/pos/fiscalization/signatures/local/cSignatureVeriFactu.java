package com.selvorix.pos.fiscalization.signatures.local;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.fiscalization.lib.EmitterVeriFactu;
import com.selvorix.pos.fiscalization.lib.FiscalInvoice;
import com.selvorix.pos.fiscalization.lib.HuellaAltaResult;
import com.selvorix.pos.fiscalization.lib.IGetPreviousInvoiceHash;
import com.selvorix.pos.fiscalization.lib.InvoiceHeader;
import com.selvorix.pos.fiscalization.lib.Region;
import com.selvorix.pos.fiscalization.lib.SignedXml;
import com.selvorix.pos.fiscalization.lib.VeriFactuKt;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * VeriFactu signature, made on the terminal: each invoice record gets the SHA-256 fingerprint (huella) chained to
 * the previous invoice of its series and terminal, and the AEAT verification URL for the ticket's QR. They are kept
 * in the ticket's CLOUD_* extras, which the cloud sending takes as the pre-signed record.
 */
public class cSignatureVeriFactu extends cSignatureSkeleton {

    /**
     * Removes the VeriFactu record extras, skipping null arrays and null entries.
     */
    public static void removeHashes(sdTicket[] tickets) {
        if (tickets != null) {
            for (sdTicket ticket : tickets) {
                if (ticket != null) {
                    // These are the same four keys sign() writes; keep both lists in step or stale
                    // record data stays on the ticket.
                    ticket.DeleteInfoExtraTicket("CLOUD_HASH_CODE");
                    ticket.DeleteInfoExtraTicket("CLOUD_QR_CODE");
                    ticket.DeleteInfoExtraTicket("CLOUD_QR_REFERENCE");
                    ticket.DeleteInfoExtraTicket("CLOUD_FSC_KIND");
                }
            }
        }
    }

    @Override
    public boolean isCloud() {
        // The record is computed locally in sign(), not requested from a cloud signer.
        return false;
    }

    @Override
    public void cancelDialogAction() {
        // The flag is read when the previous fingerprint arrives; a cancel before then ends with
        // FiscalizationError and nothing is signed.
        setUSER_CANCEL_FLAG();
    }

    /**
     * The dialog is going away: no more status lines are shown for this signature.
     */
    @Override
    public void onDismissDialog() {
        mSilenced = true;
    }

    /**
     * The series chain key: series, store and fiscal terminal.
     */
    public static String getFullSerial(sdTicketHeader header) {
        // Example: series "A", store "1", terminal "2" give "A/1/2". Null parts become empty, so a
        // missing terminal gives "A/1/".
        return nn(header.getSerieFiscal()) + "/" + nn(header.getIdLocal()) + "/" + nn(header.getCajaFiscal());
    }

    public static String nn(String value) {
        return value == null ? "" : value;
    }

    public static double nd(Double value) {
        return value == null ? 0d : value;
    }

    /**
     * The invoice record of the ticket: payment time, invoice code, customer, taxes and total.
     */
    public static FiscalInvoice buildFiscalInvoice(sdTicket ticket) {
        sdTicketHeader header = ticket.GetCabecera();
        Date payment = pBasics.getDateFromField(header.getFechaCobro());
        // A ticket without a payment date is stamped with the current time, both in the text and
        // in the Date passed below.
        if (payment == null) payment = new Date();
        // Locale.US keeps ASCII digits: always 14 digits from year to second, with no separators.
        String paymentDateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(payment);
        // Null amounts go in as 0 and null customer fields as empty text, so the record never
        // carries nulls.
        InvoiceHeader invoiceHeader = new InvoiceHeader(
                paymentDateTime,
                cTicket.getzTicket().ComponeCodigoFactura(ticket),
                nn(header.getCliente_Nombre()),
                nn(header.getCliente_Dni()),
                nd(header.getImpuestos()),
                nd(header.getImporte()),
                nd(header.getBaseImponible()),
                payment);
        return new FiscalInvoice(invoiceHeader);
    }

    @Override
    public String preFiscalizeTicket(sdTicket ticket) {
        // A null ticket gives empty text, not a JSON document.
        if (ticket == null) return "";
        return new GsonBuilder().create().toJson(buildFiscalInvoice(ticket), FiscalInvoice.class);
    }

    /**
     * The amending ticket is an invoice record of its own, chained like any other.
     */
    @Override
    public String preFiscalizeAmend(sdTicket amendTicket, sdTicket amendedTicket) {
        return preFiscalizeTicket(amendTicket);
    }

    @Override
    public void fiscalizeAmend(sdTicket amendTicket, sdTicket amendedTicket, boolean silent, final iFiscalizeCallback callback) {
        // Only the amending ticket is signed and chained; amendedTicket plays no part in the
        // record.
        fiscalizeTicket(amendTicket, silent, callback);
    }

    /**
     * Looks up the fingerprint of the previous invoice of the chain (memory, local ticket or cloud), then computes
     * and stores this one. The callback gets the fingerprint on success, on the main thread.
     */
    @Override
    public void fiscalizeTicket(final sdTicket ticket, boolean silent, final iFiscalizeCallback callback) {
        if (ticket == null) {
            if (callback != null) callback.processed(FiscalizeResult.ReceiptIsNull, null);
            return;
        }
        // Set before showDialog() so a silent call shows no status lines from the start.
        mSilenced = silent;
        showDialog();
        final sdTicketHeader header = ticket.GetCabecera();
        final String fullSerial = getFullSerial(header);
        // A ticket without a fiscal number is chained as number 0.
        final int number = header.getNumfiscal() == null ? 0 : header.getNumfiscal();
        // The lookup answers asynchronously; the outcome is handed to the main looper below,
        // whatever thread completed() runs on.
        VeriFactuKt.getPreviousInvoiceHash(nn(header.getSerieFiscal()), nn(header.getIdLocal()), nn(header.getCajaFiscal()), fullSerial, number, new IGetPreviousInvoiceHash() {
            @Override
            public void completed(String previousHash) {
                final FiscalizeResult result;
                final String value;
                // On cancel the ticket's fiscal status is left untouched and the callback value is
                // null.
                if (USER_CANCEL_FLAG) {
                    result = FiscalizeResult.FiscalizationError;
                    value = null;
                } else {
                    String error = null;
                    HuellaAltaResult record = null;
                    // Only RuntimeException is caught; its message, which may be null, becomes the
                    // callback value on failure.
                    try {
                        record = sign(ticket, previousHash);
                    } catch (RuntimeException e) {
                        error = e.getMessage();
                    }
                    if (record != null) {
                        // The chain memory moves forward only after a successful record, so a
                        // failed ticket does not become the previous invoice of the next one.
                        VeriFactuKt.setLastInvoiceHash(fullSerial, number, record.getHuella());
                        cTicket.getzTicket().updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Fiscalized, false);
                        result = FiscalizeResult.FiscalizedOK;
                        value = record.getHuella();
                    } else {
                        cTicket.getzTicket().updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Error, false);
                        result = FiscalizeResult.FiscalizationError;
                        value = error;
                    }
                }
                // Dismissing the dialog and calling back both touch the UI, so they run on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (callback != null) callback.processed(result, value);
                    }
                });
            }
        });
    }

    /**
     * Computes the record of the ticket chained to previousHash (null for the first of the chain) and keeps it in
     * the ticket's extras. Throws when the emitter is not set up or the ticket lacks a required field.
     */
    public HuellaAltaResult sign(sdTicket ticket, String previousHash) {
        String nif = VeriFactuKt.getVerifactuNif();
        // Every throw in this method happens before the extras are written, so a failed sign
        // leaves them as they were.
        if (!pBasics.isNotNullAndEmpty(nif)) throw new IllegalStateException("VeriFactu emitter is not configured");
        String variant = nn(VeriFactuKt.getVerifactuFiscalVariant());
        EmitterVeriFactu emitter = new EmitterVeriFactu(nif, nn(VeriFactuKt.getVerifactuFiscalName()), variant);
        // Null or empty previousHash means this is the first invoice of its chain: no previous
        // record is passed.
        SignedXml last = pBasics.isNotNullAndEmpty(previousHash) ? new SignedXml(previousHash) : null;
        // Any environment other than Production produces a test record.
        boolean production = psCommon.getCurrentEnvironment() == psCommon.Environment.Production;
        HuellaAltaResult record = VeriFactuKt.getHuellaAlta(buildFiscalInvoice(ticket), last, emitter,
                new Region(nn(psCommon.getCURRENT_REGION())), false, production);
        ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", record.getHuella());
        ticket.SetInfoExtraTicket("CLOUD_QR_CODE", record.getQrUrl());
        ticket.SetInfoExtraTicket("CLOUD_QR_REFERENCE", record.getReference());
        // An unset variant is stored as empty text.
        ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", variant);
        return record;
    }
}
