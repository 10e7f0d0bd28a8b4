/*
 * Sends a sale ticket to a cloud receipt service for fiscal signing and records the outcome on the
 * ticket itself. fiscalizeTicket first marks the ticket pending, serializes a cleaned duplicate to
 * JSON and posts it; its request callback then chooses among three outcomes: a non-fiscal receipt,
 * a signed result carried in the response, or a follow-up query through processFiscalReceipt.
 * Fiscal results are kept as info-extra entries under CLOUD_* keys, which retrieveHash reads and
 * removeHashes deletes. Each response that carries a body reaches the caller's iFiscalizeCallback
 * as FiscalizedOK, even when the stored status is Error or pending, so callers must read the
 * stored status to learn the real outcome.
 */
package com.selvorix.pos.fiscalization.signatures.cloud;

import android.os.RemoteException;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.SendReceiptPDFToCloud;
import com.selvorix.cloud.commons.process.SendReceiptToCloud;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetReceiptFiscalInformationV2;
import com.selvorix.cloud.commons.restful.cRestfulSendReceiptV2;
import com.selvorix.cloud.commons.structs.cFiscalResponse;
import com.selvorix.cloud.commons.structs.cTicketResponse;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.google.gson.GsonBuilder;

/**
 * Cloud implementation of the signature skeleton: signing is delegated to the remote service, and
 * results arrive asynchronously through request callbacks that write back to the ticket passed in.
 */
public class cSignatureCloud extends cSignatureSkeleton {


    /**
     * Returns the CLOUD_HASH_CODE entry written by the response handlers below. A null ticket and
     * a ticket without that entry both yield the empty string, so callers cannot tell the two
     * cases apart.
     */
    public static String retrieveHash(sdTicket ticket) {
        if (ticket != null) {
            sdTicketInfoExtra toRet = ticket.GetInfoExtraTicket("CLOUD_HASH_CODE");
            if (toRet != null) return toRet.getValor();
        }
        return "";
    }

    /**
     * Deletes six of the CLOUD_* entries from each non-null ticket, skipping null slots and a null
     * array. CLOUD_FSC_ERROR is not among the keys removed here.
     */
    public static void removeHashes(sdTicket[] tickets) {
        if (tickets != null) {
            for (sdTicket ticket : tickets) {
                if (ticket != null) {
                    ticket.DeleteInfoExtraTicket("CLOUD_HASH_CODE");
                    ticket.DeleteInfoExtraTicket("CLOUD_QR_CODE");
                    ticket.DeleteInfoExtraTicket("CLOUD_FOLIOS");
                    ticket.DeleteInfoExtraTicket("CLOUD_FSC_KIND");
                    ticket.DeleteInfoExtraTicket("CLOUD_DGI_DATE");
                    ticket.DeleteInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL");
                }
            }
        }
    }

    @Override
    public boolean isCloud() {
        return true;
    }

    @Override
    public void cancelDialogAction() throws RemoteException {

    }

    @Override
    public void onDismissDialog() throws RemoteException {

    }

    /**
     * There is no preparatory step for cloud signing; callers receive null.
     */
    @Override
    public String preFiscalizeTicket(sdTicket ticket) {
        return null;
    }

    /**
     * Starts an asynchronous fiscalization; the callback fires from the request's onFinished, or
     * immediately in programming mode.
     */
    @Override
    public void fiscalizeTicket(final sdTicket ticket, boolean force, final iFiscalizeCallback callback) {
        // In programming mode the ticket is neither changed nor sent, and the caller gets
        // FiscalizationError at once.
        if (fpConfigData.isProgrammingMode()) {
            if (callback != null) callback.processed(FiscalizeResult.FiscalizationError, null);
            return;
        }
        // Marking the ticket PendingToFiscalize before sending means that, until a response
        // arrives, the stored status shows unfinished fiscalization.
        cTicket.getzTicket().updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.PendingToFiscalize, false);
        // Store, status "A" and the fiscal flag are set on the original as well as on the copy,
        // because the response handlers update and annotate the original ticket, not the copy.
        ticket.idStore = cCloudCommon.getSelectedStore();
        ticket.status = "A";
        ticket.EnableTicketFiscal();
        // The JSON is built from a full duplicate, so ClearImages and
        // FillAdditionalInfoForTheCloud alter only the copy and the caller's ticket keeps its
        // images.
        sdTicket _ticket = cTicket.getzTicket().DuplicarTicketCompleto(ticket, new sdTicket());
        _ticket.ClearImages();
        _ticket.idStore = cCloudCommon.getSelectedStore();
        _ticket.status = "A";
        _ticket.EnableTicketFiscal();
        cTicket.FillAdditionalInfoForTheCloud(_ticket);
        // The legacy ticket is converted to the Ticket model before Gson serializes it, so the
        // payload follows that model's fields rather than sdTicket's.
        String _json = new GsonBuilder().setPrettyPrinting().create().toJson(Ticket.Companion.setFromLegacyTicket(_ticket), Ticket.class);
        cRestfulBase sendToCloud = new cRestfulSendReceiptV2(cCloudCommon.getSelectedStore(), _json, true, null);
        sendToCloud.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, final Object result) {
                switch (status) {
                    case Successful:
                        // The cloud status becomes Sent on any Successful response, including one
                        // whose result is null and which is reported below as an error.
                        cTicket.getzTicket(false).updateTicketCloudStatus(ticket, cTicket.ReceiptCloudStatus.Sent, false);
                        if (result != null) {
                            cTicketResponse resp = (cTicketResponse) result;

                            // Non-fiscal receipt: the fiscal flag is cleared, the status set to
                            // Disabled, the cloud id stored and the PDF sent, all without reading
                            // signedXml.
                            if (resp.isNotFiscalizedWithoutError()) {
                                ticket.getTicketFiscalInformation().isFiscal = false;
                                cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Disabled, false);
                                SendReceiptToCloud.AddCloudIdForTicket(false, ticket, resp.id, false);
                                SendReceiptPDFToCloud.Send(resp.id, ticket);
                                if (callback != null) callback.processed(FiscalizeResult.FiscalizedOK, null);
                            } else if (resp.signedXml != null) {
                                SendReceiptToCloud.AddCloudIdForTicket(false, ticket, resp.id, false);
                                // Unknown statuses are treated as still pending
                                switch (resp.signedXml.status) {
                                    // For example, a response with status ACW sets Fiscalized,
                                    // copies code, folios, QR code, kind, reception date and
                                    // protocol into the CLOUD_* entries, and blanks
                                    // CLOUD_FSC_ERROR so an error left by an earlier attempt is
                                    // overwritten.
                                    case "SGN":
                                    case "ACP":
                                    case "ACW":
                                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Fiscalized, false);
                                        ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.signedXml.code);
                                        ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.signedXml.folios);
                                        ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.signedXml.qrCode);
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.signedXml.kindVariant);
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.signedXml.getFechaRecepcionDGI());
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.signedXml.getNroProtocoloAutorizacion());
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", "");
                                        SendReceiptPDFToCloud.Send(resp.id, ticket);
                                        if (callback != null) callback.processed(FiscalizeResult.FiscalizedOK, null);
                                        break;
                                    // These codes set the Error status and keep the server's
                                    // infoExtra text as CLOUD_FSC_ERROR, yet the caller is still
                                    // told FiscalizedOK.
                                    case "RJC":
                                    case "ERR":
                                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Error, false);
                                        ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.signedXml.code);
                                        ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.signedXml.folios);
                                        ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.signedXml.qrCode);
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.signedXml.kindVariant);
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.signedXml.getFechaRecepcionDGI());
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.signedXml.getNroProtocoloAutorizacion());
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", resp.signedXml.infoExtra);
                                        SendReceiptPDFToCloud.Send(resp.id, ticket);

                                        if (callback != null) callback.processed(FiscalizeResult.FiscalizedOK, null);
                                        break;
                                    // The listed codes and any other value all store
                                    // PendingToFiscalize together with whatever fields came back,
                                    // and clear the error text.
                                    case "PRC":
                                    case "CRT":
                                    case "SNT":
                                    default:
                                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.PendingToFiscalize, false);
                                        ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.signedXml.code);
                                        ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.signedXml.folios);
                                        ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.signedXml.qrCode);
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.signedXml.kindVariant);
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.signedXml.getFechaRecepcionDGI());
                                        ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.signedXml.getNroProtocoloAutorizacion());
                                        ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", "");
                                        SendReceiptPDFToCloud.Send(resp.id, ticket);
                                        if (callback != null) callback.processed(FiscalizeResult.FiscalizedOK, null);
                                        break;
                                }

                            } else {
                                // With neither a non-fiscal flag nor signed XML, the id and PDF
                                // are recorded first and the signing state is then fetched
                                // separately by processFiscalReceipt.
                                SendReceiptToCloud.AddCloudIdForTicket(false, ticket, resp.id, false);
                                SendReceiptPDFToCloud.Send(resp.id, ticket);
                                // The annotation gathers invoice code, charge date, till and
                                // ticket number from the header, but processFiscalReceipt reads
                                // only its ID.
                                String invoiceCode = cTicket.getzTicket().ComponeCodigoFactura(ticket);
                                SendReceiptToCloud.FiscalizationAnnotacion annotacion=new SendReceiptToCloud.FiscalizationAnnotacion();
                                annotacion.InvoiceNumber=invoiceCode;
                                annotacion.InvoiceDate=ticket.GetCabecera().getFechaCobro();
                                annotacion.Caja=ticket.GetCabecera().getCaja();
                                annotacion.Number=ticket.GetCabecera().getNumticket();
                                annotacion.ID=resp.id;
                                // Waits a fixed 500 ms on the callback's thread before querying;
                                // an interruption is only printed and the query still proceeds.
                                try { Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
                                processFiscalReceipt(ticket, annotacion, new FiscalProcessCallback() {
                                    @Override
                                    public void onResult(FiscalProcessResult result) {
                                        switch (result) {
                                            // Completed falls through into the Pending and Error
                                            // case, so all three outcomes give the caller
                                            // FiscalizedOK; only Completed writes Fiscalized
                                            // again, on top of what processFiscalReceipt already
                                            // stored.
                                            case Completed:
                                                cTicket.getzTicket().updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Fiscalized,false);
                                            case Pending:
                                            case Error:
                                                if (callback != null) callback.processed(FiscalizeResult.FiscalizedOK, null);
                                                break;
                                        }
                                    }
                                });
                            }
                        } else {
                            // A Successful response with no result is reported as
                            // FiscalizationError, even though the cloud status was already set to
                            // Sent above.
                            if (callback != null) callback.processed(FiscalizeResult.FiscalizationError, null);
                        }
                        break;
                    // The log message depends on the result type: an exception's message, a string
                    // as given, or a generic text. Any failure while logging is swallowed so that
                    // the callback below still runs.
                    case Error:
                        try {
                            if (result instanceof Exception)
                                pMessage.AddErrorLog("cSignatureCloud", "fiscalizeTicket error " + ((Exception) result).getMessage(), (Exception) result);
                            else if (result instanceof String)
                                pMessage.AddErrorLog("cSignatureCloud", "fiscalizeTicket error " + ((String) result), (Exception) null);
                            else
                                pMessage.AddErrorLog("cSignatureCloud", "fiscalizeTicket unknown error", (Exception) null);
                        } catch (Exception ignored) {
                        }
                        if (callback != null)
                            callback.processed(FiscalizeResult.FiscalizationError, null);
                        break;
                }
            }

            @Override
            public void onStep(String info) {

            }
        });
        // Nothing is sent until run is called, which is why the request callback must be attached
        // before this line.
        sendToCloud.run();
    }

    /**
     * Amendments are sent exactly like new tickets; oldTicket and force are ignored.
     */
    @Override
    public void fiscalizeAmend(sdTicket ticket, sdTicket oldTicket, boolean force, iFiscalizeCallback callback) {
        fiscalizeTicket(ticket, force, callback);
    }

    @Override
    public String preFiscalizeAmend(sdTicket ticket, sdTicket oldTicket) {
        return null;
    }

    /**
     * Outcome of the follow-up query, as passed to FiscalProcessCallback.
     */
    public enum FiscalProcessResult {
        Completed, Pending, Error;

        /**
         * Builds a new array holding the three values in declaration order on each call.
         */
        public static FiscalProcessResult[] getAll() {
            return new FiscalProcessResult[]{Completed, Pending, Error};
        }
    }

    /**
     * Fetches the fiscal information for the cloud id in annotacion.ID, maps the returned status
     * code onto the ticket's stored status and CLOUD_* entries, and reports a FiscalProcessResult.
     */
    public void processFiscalReceipt(final sdTicket ticket, SendReceiptToCloud.FiscalizationAnnotacion annotacion, final FiscalProcessCallback callback) {
        cRestfulBase getFiscalInformation = new cRestfulGetReceiptFiscalInformationV2(annotacion.ID);
        getFiscalInformation.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, final Object result) {
                switch (status) {
                    case Successful:
                        if (result != null) {
                            cFiscalResponse resp = (cFiscalResponse) result;
                            // Unknown statuses are treated as still pending
                            switch (resp.status) {
                                // These codes store the Error status and the server's infoExtra
                                // text and report Error.
                                case "RJC":
                                case "ERR":
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Error, false);
                                    ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.code);
                                    ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.folios);
                                    ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.qrCode);
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.kindVariant);
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.getFechaRecepcionDGI());
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.getNroProtocoloAutorizacion());
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", resp.infoExtra);
                                    if (callback != null) callback.onResult(FiscalProcessResult.Error);
                                    break;
                                // These codes store Fiscalized, blank the error text and report
                                // Completed.
                                case "SGN":
                                case "ACP":
                                case "ACW":
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.Fiscalized, false);
                                    ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.code);
                                    ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.folios);
                                    ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.qrCode);
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.kindVariant);
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.getFechaRecepcionDGI());
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.getNroProtocoloAutorizacion());
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", "");
                                    if (callback != null) callback.onResult(FiscalProcessResult.Completed);
                                    break;
                                // The listed codes and any unrecognised value store
                                // PendingToFiscalize and report Pending.
                                case "PRC":
                                case "CRT":
                                case "SNT":
                                default:
                                    cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.PendingToFiscalize, false);
                                    ticket.SetInfoExtraTicket("CLOUD_HASH_CODE", resp.code);
                                    ticket.SetInfoExtraTicket("CLOUD_FOLIOS", resp.folios);
                                    ticket.SetInfoExtraTicket("CLOUD_QR_CODE", resp.qrCode);
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_KIND", resp.kindVariant);
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_DATE", resp.getFechaRecepcionDGI());
                                    ticket.SetInfoExtraTicket("CLOUD_DGI_AUTH_PROTOCOL", resp.getNroProtocoloAutorizacion());
                                    ticket.SetInfoExtraTicket("CLOUD_FSC_ERROR", "");
                                    if (callback != null) callback.onResult(FiscalProcessResult.Pending);
                                    break;
                            }
                        }
                        break;
                    // A failed query is not recorded as a fiscal error: the ticket stays
                    // PendingToFiscalize and the caller gets Pending, which fiscalizeTicket turns
                    // into FiscalizedOK.
                    case Error:
                        cTicket.getzTicket(false).updateTicketFiscalizeStatus(ticket, cTicket.ReceiptFiscalStatus.PendingToFiscalize, false);
                        if (callback != null) callback.onResult(FiscalProcessResult.Pending);
                        break;
                }
            }

            @Override
            public void onStep(String info) {

            }
        });

        getFiscalInformation.run();
    }

    /**
     * Single-method callback through which processFiscalReceipt delivers its result; it is invoked
     * from inside the request's onFinished.
     */
    public interface FiscalProcessCallback {
        void onResult(FiscalProcessResult result);
    }
}
