/*
 * Prepares delivery notes for cloud sync. AddCloudIdForTicket records a cloud id on a ticket as an
 * extra-info line with class CLOUD_ID, saved only on request. Send fills the ticket's cloud info,
 * builds a localized description and stamps the ticket with the selected store and status "A". It
 * then converts the legacy ticket to a DeliveryNote, serializes that to pretty JSON and adds it to
 * cQueueManager. Send does nothing in programming mode or when ticket sending to the cloud is
 * disabled, and it logs exceptions instead of throwing them.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.deliveryNote.DeliveryNote;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SendDeliveryNoteToCloud {

	/**
	 * The line is always added to the in-memory ticket; it is persisted through the Z or normal
	 * ticket store only when withSave is true.
	 */
	public static void AddCloudIdForTicket(boolean isZTicket,sdTicket ticket, String idCloud, boolean withSave) {
		sdTicketInfoExtra infoExtra = new sdTicketInfoExtra();
		infoExtra.setClase("CLOUD_ID");
		infoExtra.setValor(idCloud);
		ticket.AddLineaInfoExtra(infoExtra);
		if (withSave)
			cTicket.getzTicket(isZTicket).saveTicketInfoExtra(ticket);
	}

    public static void Send(boolean isZTicket, sdTicket ticket, boolean withSave) {
        if (fpConfigData.isProgrammingMode()) return;
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()) return;
        try {
            // Runs first, before the description is built and before the ticket is converted.
            cTicket.FillDeliveryNoteAdditionalInfoForTheCloud(ticket);
            cQueueManager.cQueueElement itemQueue = new cQueueManager.cQueueElement();

            itemQueue.mItemKind = cQueueManager.ItemKind.DeliveryNote;
            itemQueue.mOriginID = cCloudCommon.getSelectedStore();
            itemQueue.mPriority = 50;
            itemQueue.mDescription =
                String.format(psCommon.INSTANCE.getMasterLanguageString("DELIVERYNOTE_ANNOTATION"),
                    cTicket.getzTicket().ComponeCodigoTicket(ticket),
                    pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()))
                );

            // These values are written onto the caller's ticket, before conversion, so they stay
            // on it after Send returns.
            ticket.idStore = cCloudCommon.getSelectedStore();
            ticket.status = "A";
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson _gson = gsonBuilder.setPrettyPrinting().create();

            // The queued payload is the converted DeliveryNote, not the legacy ticket.
            DeliveryNote deliveryNote = DeliveryNote.Companion.setFromLegacyTicket(ticket);

            String data = _gson.toJson(deliveryNote, DeliveryNote.class);

            itemQueue.mItemData = data;
            itemQueue.mOnlyOne = false;

            cQueueManager.addElement(itemQueue, true);
        } catch (Exception ex) {
            // An exception before addElement means nothing is queued; the message and stack go to
            // the error log under this class's name.
            pMessage.AddErrorLog("SendDeliveryNoteToCloud",ex.getMessage(),ex);
        }
    }
}
