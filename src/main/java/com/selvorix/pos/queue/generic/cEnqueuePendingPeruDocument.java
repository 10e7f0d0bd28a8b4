/*
 * Queues a DocumentPeruFiscalization item for one ticket: the element gets priority 50, a
 * localized description with the ticket's fiscal invoice code and payment date, and a JSON payload
 * holding the training flag, till and ticket number. The first run is scheduled five minutes after
 * the call, and a long toast naming the code is shown when showMsg is true.
 */
package com.selvorix.pos.queue.generic;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.queue.structs.cTicketObject;
import com.selvorix.pos.queue.system.cInternalQueueManager;
import com.selvorix.pos.queue.system.cInternalQueuePersistence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class cEnqueuePendingPeruDocument {
    static public void add(sdTicket mTicket, boolean showMsg) {
        cInternalQueueManager.cQueueElement elemento=new cInternalQueueManager.cQueueElement();
        elemento.mItemKind=cInternalQueueManager.ItemKind.DocumentPeruFiscalization;
        elemento.mPriority=50;
        String codigoTicket;
        // The code is composed from the fiscal series, local id, fiscal till and fiscal number,
        // the last passed as a double.
        codigoTicket=cTicket.getzTicket().ComponeCodigoFactura(mTicket.GetCabecera().getSerieFiscal(),mTicket.GetCabecera().getIdLocal(),mTicket.GetCabecera().getCajaFiscal(),mTicket.GetCabecera().getNumfiscal().doubleValue());
        elemento.mDescription= String.format(psCommon.INSTANCE.getMasterLanguageString("FISCALIZATION_QUEUE_ITEM"),codigoTicket,pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTicket.GetCabecera().getFechaCobro())));
        cTicketObject ticketObject=new cTicketObject();
        // Training comes from the current user in cCore at enqueue time, not from the ticket.
        ticketObject.Training= cCore.INSTANCE.getTrainingUsuario();
        ticketObject.Caja=mTicket.GetCabecera().getCaja();
        ticketObject.Numticket=mTicket.GetCabecera().getNumticket();
        Gson gson = new GsonBuilder().create();
        // Gson with default settings serializes the payload against the explicit cTicketObject
        // type.
        elemento.mItemData = gson.toJson(ticketObject, cTicketObject.class);
        // The first attempt waits five minutes after enqueueing rather than running at once.
        Date nextExe = cInternalQueuePersistence.AddMinutes(new Date(), 5);
        elemento.mNextExecutionDate = nextExe;
        cInternalQueueManager.addElement(elemento,true);
        if (showMsg)
            inoutToast.ShowInformationLongToast(String.format(psCommon.INSTANCE.getMasterLanguageString("TICKET_SENT_TO_QUEUE"),codigoTicket));
    }
}
