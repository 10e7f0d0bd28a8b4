/*
 * Queues a cloud job for a receipt PDF, holding the PDF content argument plus the receipt's till,
 * number, fiscal code and payment date, all serialized as JSON. Nothing is queued in programming
 * mode, when cloud sending is disabled, or when the receipt header state is "D". With a local
 * connection the job goes straight into the local queue manager. For any other connection kind an
 * equivalent AnnotateQueue is built and passed to RestfulServerAnnotateQueue, whose run method is
 * called directly. Both paths use priority 50 and a first execution 30 seconds from now, and any
 * exception is only logged.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.cTicketPDF;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueueManager.cQueueElement;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerAnnotateQueue;
import com.selvorix.pos.commons.syncro.structs.receipts.AnnotateQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class SendReceiptPDFToCloud{

    public static void Send(String pdfContent,sdTicket ticket) {
        // Each guard returns before anything is built, so a skipped receipt leaves no trace in the
        // queue or the error log.
        if (fpConfigData.isProgrammingMode()) return;
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()) return;
        // Header state "D" is excluded here, while the fiscal branches of SendReceiptToCloud only
        // skip fiscalization for it.
        if (pBasics.isEquals("D",ticket.GetCabecera().getEstado())) return;
        try {

            // One pretty-printing Gson instance serves whichever branch runs, for the details
            // payload only.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The local branch and the default branch fill the same fields with the same values,
            // so any change to the payload or schedule must be made in both.
            switch (cCore.INSTANCE.getConnectionKind()) {
                case local: {
                    cQueueElement mItem = new cQueueElement();
                    mItem.mItemKind = cQueueManager.ItemKind.ReceiptPDF;
                    mItem.mOriginID = cCloudCommon.getSelectedStore();
                    mItem.mPriority = 50;
                    // The job becomes due 30 seconds after it is built, not at once.
                    mItem.mNextExecutionDate = cQueuePersistence.addSeconds(new Date(),30);
                    // The localized template receives the fiscal code first and then the payment
                    // date, parsed from the header field and formatted day-month-year for the
                    // current culture.
                    mItem.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_PDF_ANNOTATION"), cTicket.getzTicket().ComponeCodigoFactura(ticket),pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));

                    cTicketPDF details = new cTicketPDF();
                    // The id field carries the pdfContent argument itself.
                    details.id = pdfContent;
                    details.caja = ticket.GetCabecera().getCaja();
                    details.codigo = ticket.GetCabecera().getNumticket();
                    details.codigofiscal = cTicket.getzTicket().ComponeCodigoFactura(ticket);
                    details.fecha = ticket.GetCabecera().getFechaCobro();

                    // The details are serialized with the explicit class, so the JSON shape
                    // follows cTicketPDF.
                    mItem.mItemData = gson.toJson(details, cTicketPDF.class);
                    mItem.mOnlyOne = false;
                    cQueueManager.addElement(mItem, true);
                    break;
                }
                default: {
                    AnnotateQueue item = new AnnotateQueue();
                    item.mItemKind = cQueueManager.ItemKind.ReceiptPDF;
                    item.mOriginID = cCloudCommon.getSelectedStore();
                    item.mPriority = 50;
                    item.mNextExecutionDate = cQueuePersistence.addSeconds(new Date(),30);
                    item.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("RECEIPT_PDF_ANNOTATION"), cTicket.getzTicket().ComponeCodigoFactura(ticket),pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())));

                    cTicketPDF details = new cTicketPDF();
                    details.id = pdfContent;
                    details.caja = ticket.GetCabecera().getCaja();
                    details.codigo = ticket.GetCabecera().getNumticket();
                    details.codigofiscal = cTicket.getzTicket().ComponeCodigoFactura(ticket);
                    details.fecha = ticket.GetCabecera().getFechaCobro();

                    item.mItemData = gson.toJson(details, cTicketPDF.class);
                    item.mOnlyOne = false;

                    // The remote path builds no cQueueElement; the AnnotateQueue is the only
                    // object handed on.
                    RestfulServerAnnotateQueue annotateCmd = new RestfulServerAnnotateQueue(item);
                    annotateCmd.run();
                    break;
                }
            }
        } catch (Exception ex) {
            // Failures are logged under this class name and are not rethrown, so callers cannot
            // tell whether the job was queued.
            pMessage.AddErrorLog("SendReceiptPDFToCloud", ex.getMessage(), ex);
        }
    }


}
