/*
 * Puts receipts in the cloud queue. SendV2 and SendV2WithSignedXml first store the ticket's cloud
 * status as pending and choose its fiscal status from its type, the fiscalize-on-cloud setting and
 * its state. They then convert the legacy ticket to the Ticket model and queue it as a ReceiptV2
 * JSON job; the signed variant also attaches a pre-signed XML built from the ticket's CLOUD_*
 * extra values. AnnotateForFiscalization queues a FiscalReceipt job for a receipt with a given ID,
 * and AddCloudIdForTicket records an ID as a CLOUD_ID extra line. Three bulk methods scan headers
 * with Estado 'A' and Tipo A, B or N on a new thread, oldest payment first, call SendV2 for each
 * and report through IGenerateInvoices.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueueManager.cQueueElement;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.selvorix.pos.commons.persistence.ticket.TicketSignedXml;
import com.selvorix.pos.commons.persistence.ticket.TicketSignedXml.TicketSignedXmlExtraValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendReceiptToCloud{
    /**
     * Payload of a FiscalReceipt job, serialized by Gson with these public field names as JSON
     * keys.
     */
    public static class FiscalizationAnnotacion {
        public String InvoiceNumber;
        public String ID;
        public String InvoiceDate;
        public String Caja;
        /**
         * Boxed, so a null ticket number serializes as an absent value rather than zero.
         */
        public Integer Number;
    }
    /**
     * Progress callbacks for the bulk send methods, invoked on their worker thread rather than the
     * caller's.
     */
    public interface IGenerateInvoices {
        /**
         * Called once per receipt before it is queued, with its fiscal code and the raw FechaCobro
         * text from the query row.
         */
        void onSending(String number, String date);
        /**
         * The bulk methods always pass true once the scan and cleanup are done.
         */
        void onFinished(boolean ok);
    }
    /**
     * Appends a CLOUD_ID extra line carrying cloudID to the in-memory ticket; only when save is
     * true are the ticket's extra lines written through the store chosen by cache.
     * sendPendingInvoices treats any non-empty CLOUD_ID as already sent.
     */
    public static void AddCloudIdForTicket(boolean cache,sdTicket ticket,String cloudID,boolean save) {
        sdTicketInfoExtra info = new sdTicketInfoExtra();
        info.setClase("CLOUD_ID");
        info.setValor(cloudID);
        ticket.AddLineaInfoExtra(info);

        if (save)
            cTicket.getzTicket(cache).saveTicketInfoExtra(ticket);
    }

    /**
     * Does nothing unless cloud sending is enabled and idTicket is non-null and non-empty; every
     * exception after these checks is logged, not thrown.
     */
    public static void AnnotateForFiscalization(boolean cache,sdTicket ticket,String idTicket) {
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()) return;
        if (!pBasics.isNotNullAndEmpty(idTicket)) return;
        try {

            // The stored fiscal status is set to pending before the job is built, using the
            // non-cache store.
            cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.PendingToFiscalize, true);
            // The in-memory header is marked "P" as well, so callers holding this ticket see the
            // same state.
            ticket.GetCabecera().setCloudStatus("P");

            cQueueElement mItem = new cQueueElement();
            mItem.mItemKind = cQueueManager.ItemKind.FiscalReceipt;
            mItem.mOriginID = cCloudCommon.getSelectedStore();
            mItem.mPriority = 50;
            // Computed once and reused for both the description and the payload, keeping the two
            // consistent.
            String invoiceNumber = cTicket.getzTicket().ComponeCodigoFactura(ticket);
            mItem.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALRECEIPT_ANNOTATION"), invoiceNumber,pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));
            // The ID goes on a second description line through its own localized template.
            mItem.mDescription = mItem.mDescription + "\n" + String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALRECEIPT_ANNOTATION_ID"),idTicket);
            ticket.idStore = cCloudCommon.getSelectedStore();
            ticket.status = "A";

            FiscalizationAnnotacion details = new FiscalizationAnnotacion();
            details.InvoiceNumber = invoiceNumber;
            details.InvoiceDate = ticket.GetCabecera().getFechaCobro();
            details.Caja = ticket.GetCabecera().getCaja();
            details.Number = ticket.GetCabecera().getNumticket();
            details.ID = idTicket;

            // A new pretty-printing Gson is built per call; the declared class fixes the JSON
            // shape.
            mItem.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(details, FiscalizationAnnotacion.class);
            mItem.mOnlyOne = false;


            // The creation date is set explicitly because the next execution date is derived from
            // it.
            mItem.mCreationDate = new Date();

            // The first run is scheduled by withinOneMinute from the creation date, not the fixed
            // 30-second delay used for PDF jobs.
            mItem.mNextExecutionDate = cQueuePersistence.withinOneMinute(mItem.mCreationDate);
            cQueueManager.addElement(mItem,true);

        } catch (Exception ex) {
            pMessage.AddErrorLog("AnnotateForFiscalization", ex.getMessage(), ex);
        }
    }


    /**
     * Fiscal status is chosen in three cases: type "B" is always Disabled; any other type becomes
     * PendingToFiscalize only when fiscalize-on-cloud is enabled and the state is not "D";
     * otherwise Disabled. For example, type "A" with state "D" is queued with fiscalization
     * Disabled. The cloud status is PendingToSend in every case, and save decides whether the
     * update is persisted.
     */
    public static void SendV2(boolean cache,sdTicket ticket,boolean save) {
        if (fpConfigData.isProgrammingMode()) return;
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()) return;
        try {

            // A null type throws here inside the try, so the failure is only logged and nothing is
            // queued.
            if (ticket.GetCabecera().getTipo().equals("B")) {
                cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.Disabled, save);
                cTicket.FillAdditionalInfoForTheCloud(ticket);
                ticket.DisableTicketFiscal();
            }
            else {
                if ((psCommon.INSTANCE.isFiscalizeTicketOnCloudEnabled()) && (!pBasics.isEquals("D", ticket.GetCabecera().getEstado()))) {
                    cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.PendingToFiscalize, save);
                    // In the fiscal branch the ticket is enabled before additional cloud info is
                    // filled, while the two disabled branches fill it before disabling.
                    ticket.EnableTicketFiscal();
                    cTicket.FillAdditionalInfoForTheCloud(ticket);
                } else {
                    cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.Disabled, save);
                    cTicket.FillAdditionalInfoForTheCloud(ticket);
                    ticket.DisableTicketFiscal();
                }
            }

            cQueueElement mItem = new cQueueElement();
            mItem.mItemKind = cQueueManager.ItemKind.ReceiptV2;
            mItem.mOriginID = cCloudCommon.getSelectedStore();
            mItem.mPriority = 50;
            mItem.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_ANNOTATION"), cTicket.getzTicket().ComponeCodigoFactura(ticket),pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));
            // Store ID and status "A" are set on the legacy ticket before it is converted for the
            // payload.
            ticket.idStore = cCloudCommon.getSelectedStore();
            ticket.status = "A";

            Ticket convertedTicket = com.selvorix.pos.commons.persistence.ticket.Ticket.Companion.setFromLegacyTicket(ticket);
            mItem.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(convertedTicket, com.selvorix.pos.commons.persistence.ticket.Ticket.class);
            mItem.mOnlyOne = false;
            // The whole converted ticket is the job data.
            cQueueManager.addElement(mItem,true);

        } catch (Exception ex) {
            pMessage.AddErrorLog("SendReceiptToCloudV2.SendV2", ex.getMessage(), ex);
        }
    }

    /**
     * Follows SendV2 except that the fiscal branch records the status as Fiscalized instead of
     * PendingToFiscalize, and the payload may carry a pre-signed XML taken from the ticket's extra
     * values.
     */
    public static void SendV2WithSignedXml(boolean cache,sdTicket ticket,boolean save) {
        if (fpConfigData.isProgrammingMode()) return;
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()) return;
        try {

            if (ticket.GetCabecera().getTipo().equals("B")) {
                cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.Disabled, save);
                cTicket.FillAdditionalInfoForTheCloud(ticket);
                ticket.DisableTicketFiscal();
            }
            else {
                if ((psCommon.INSTANCE.isFiscalizeTicketOnCloudEnabled()) && (!pBasics.isEquals("D", ticket.GetCabecera().getEstado()))) {
                    cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.Fiscalized, save);
                    ticket.EnableTicketFiscal();
                    cTicket.FillAdditionalInfoForTheCloud(ticket);
                } else {
                    cTicket.getzTicket(cache).updateTicketCloudAndFiscalizeStatus(ticket, cTicket.ReceiptCloudStatus.PendingToSend, cTicket.ReceiptFiscalStatus.Disabled, save);
                    cTicket.FillAdditionalInfoForTheCloud(ticket);
                    ticket.DisableTicketFiscal();
                }
            }

            cQueueElement mItem = new cQueueElement();
            mItem.mItemKind = cQueueManager.ItemKind.ReceiptV2;
            mItem.mOriginID = cCloudCommon.getSelectedStore();
            mItem.mPriority = 50;
            mItem.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_ANNOTATION"), cTicket.getzTicket().ComponeCodigoFactura(ticket),pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));
            ticket.idStore = cCloudCommon.getSelectedStore();
            ticket.status = "A";

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Ticket convertedTicket = com.selvorix.pos.commons.persistence.ticket.Ticket.Companion.setFromLegacyTicket(ticket);

            // Only the hash code decides whether a signed XML is attached; the QR image, kind
            // variant and reference are passed through as read, even when empty.
            String qrCode = ticket.GetInfoExtraTicketValue("CLOUD_HASH_CODE");
            String qrImage = ticket.GetInfoExtraTicketValue("CLOUD_QR_CODE");
            String kindVariant = ticket.GetInfoExtraTicketValue("CLOUD_FSC_KIND");

            String referenceExtra = ticket.GetInfoExtraTicketValue("CLOUD_QR_REFERENCE");

            if (pBasics.isNotNullAndEmpty(qrCode)) {
                TicketSignedXml signedXml = new TicketSignedXml();
                signedXml.setCode(qrCode);
                signedXml.setQrCode(qrImage);
                signedXml.setKindVariant(kindVariant);
                // EXTRA VALUES

                ArrayList<TicketSignedXmlExtraValue> extraVals = new ArrayList<TicketSignedXmlExtraValue>();
                TicketSignedXmlExtraValue eval = new TicketSignedXmlExtraValue();
                eval.setKey("referenceQr");
                eval.setValue(referenceExtra);
                extraVals.add(eval);
                signedXml.setExtraValues(extraVals);

                // Attached to the converted ticket only, so the legacy ticket is left unchanged by
                // this step.
                convertedTicket.setPreSignedXml(signedXml);
            }

            mItem.mItemData = gson.toJson(convertedTicket, com.selvorix.pos.commons.persistence.ticket.Ticket.class);

            mItem.mOnlyOne = false;
            cQueueManager.addElement(mItem,true);

        } catch (Exception ex) {
            pMessage.AddErrorLog("SendReceiptToCloudV2.SendV2WithSignedXml", ex.getMessage(), ex);
        }
    }


    /**
     * Returns at once; the scan runs on a new thread that is never joined, so completion is known
     * only through onFinished.
     */
    public static void sendAllInvoices(IGenerateInvoices listener) {
        (new Thread(() -> {
            fpGenericDataSource tmp = QueryDataSourceOpener.open(null,"main","select * from td_CabecerasTicket where Estado = 'A' and Tipo in ('A', 'B', 'N') order by FechaCobro asc");
            // The count check keeps moveToFirst and the loop off an empty result.
            if (tmp.getCursor().getCount() > 0) {
                tmp.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(tmp)) {
                    // The row supplies only the till and code; the full ticket is reloaded by them
                    // before sending.
                    sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(tmp.getCursor().getString("Caja"),tmp.getCursor().getInt("Codigo"));
                    if (listener != null) listener.onSending(cTicket.getzTicket().ComponeCodigoFactura(ticket),tmp.getCursor().getString("FechaCobro"));
                    // Each receipt is sent with the non-cache store and its status update saved.
                    SendV2(false, ticket, true);
                    tmp.getCursor().moveToNext();
                }
            }
            // The data source is closed and destroyed whether or not any rows were found.
            tmp.closeDataConnection();
            tmp.destroy();

            if (listener != null) listener.onFinished(true);

        })).start();
    }
    /**
     * Selects the same headers as sendAllInvoices, limited to FechaCobro between the two values
     * with both bounds inclusive, and sends each through SendV2 on a new thread.
     */
    public static void sendBetweenDatesInvoices(String fromDate, String toDate, IGenerateInvoices listener) {
        (new Thread(() -> {
            // quotes are doubled so the dates cannot break out of the SQL literals
            String safeFromDate = String.valueOf(fromDate).replace("'", "''");
            // A null argument becomes the text "null" through String.valueOf and is compared as
            // that literal.
            String safeToDate = String.valueOf(toDate).replace("'", "''");
            fpGenericDataSource tmp = QueryDataSourceOpener.open(null,"main","select * from td_CabecerasTicket where Estado = 'A' and Tipo in ('A', 'B', 'N') and FechaCobro >= '" + safeFromDate + "' and FechaCobro <= '" + safeToDate + "' order by FechaCobro asc");
            if (tmp.getCursor().getCount() > 0) {
                tmp.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(tmp)) {
                    sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(tmp.getCursor().getString("Caja"),tmp.getCursor().getInt("Codigo"));
                    if (listener != null) listener.onSending(cTicket.getzTicket().ComponeCodigoFactura(ticket),tmp.getCursor().getString("FechaCobro"));
                    SendV2(false, ticket, true);
                    tmp.getCursor().moveToNext();
                }
            }
            tmp.closeDataConnection();
            tmp.destroy();
            if (listener != null) listener.onFinished(true);
        })).start();
    }

    /**
     * Walks the same headers as sendAllInvoices but sends only receipts whose CLOUD_ID extra value
     * is null or empty, so those already given a cloud ID are skipped.
     */
    public static void sendPendingInvoices(IGenerateInvoices listener) {
        (new Thread(() -> {
            fpGenericDataSource tmp = QueryDataSourceOpener.open(null,"main","select * from td_CabecerasTicket where Estado = 'A' and Tipo in ('A', 'B', 'N') order by FechaCobro asc");
            if (tmp.getCursor().getCount() > 0) {
                tmp.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(tmp)) {
                    // The extra value is read by till and code without loading the full ticket,
                    // which is loaded only when it must be sent.
                    String val = cTicket.getzTicket().GetTicketInfoExtraByCodigo(tmp.getCursor().getString("Caja"),tmp.getCursor().getInt("Codigo"),"CLOUD_ID");
                    if (!pBasics.isNotNullAndEmpty(val)) {
                        sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(tmp.getCursor().getString("Caja"),tmp.getCursor().getInt("Codigo"));
                        if (listener != null) listener.onSending(cTicket.getzTicket().ComponeCodigoFactura(ticket),tmp.getCursor().getString("FechaCobro"));
                        SendV2(false, ticket, true);
                    }
                    // The cursor advances for skipped rows too, otherwise the loop would stop
                    // moving.
                    tmp.getCursor().moveToNext();
                }
            }
            tmp.closeDataConnection();
            tmp.destroy();

            if (listener != null) listener.onFinished(true);

        })).start();
    }
}
