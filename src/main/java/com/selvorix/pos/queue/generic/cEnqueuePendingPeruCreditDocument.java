/*
 * Queues an AbonoPeruFiscalization item for a ticket and the ticket it credits: the element gets
 * priority 50, a localized description with the fiscal invoice code and payment date of mTicket,
 * and a JSON payload holding the training flag plus the till and ticket number of both tickets.
 * The first run is scheduled five minutes after the call, and a long toast naming the code is
 * shown when showMsg is true.
 */
package com.selvorix.pos.queue.generic;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.queue.structs.cAbonoObject;
import com.selvorix.pos.queue.system.cInternalQueueManager;
import com.selvorix.pos.queue.system.cInternalQueuePersistence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class cEnqueuePendingPeruCreditDocument {
    static public void add(sdTicket mTicket, sdTicket mTicketAbonado, boolean showMsg) {
        cInternalQueueManager.cQueueElement elemento=new cInternalQueueManager.cQueueElement();
        elemento.mItemKind=cInternalQueueManager.ItemKind.AbonoPeruFiscalization;
        elemento.mPriority=50;
        String codigoTicket;
        // The code is composed only from mTicket's fiscal series, local id, fiscal till and fiscal
        // number, never from the credited ticket; the fiscal number is passed as a double.
        codigoTicket=cTicket.getzTicket().ComponeCodigoFactura(mTicket.GetCabecera().getSerieFiscal(),mTicket.GetCabecera().getIdLocal(),mTicket.GetCabecera().getCajaFiscal(),mTicket.GetCabecera().getNumfiscal().doubleValue());
        // The format string receives two arguments in order: the invoice code, then the payment
        // date as a culture date.
        elemento.mDescription= String.format(psCommon.INSTANCE.getMasterLanguageString("ABONOFISCALIZATION_QUEUE_ITEM"),codigoTicket,pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(mTicket.GetCabecera().getFechaCobro())));
        cAbonoObject abonoObject=new cAbonoObject();
        // Training comes from the current user in cCore at enqueue time, not from either ticket.
        abonoObject.Training= cCore.INSTANCE.getTrainingUsuario();
        abonoObject.Caja=mTicket.GetCabecera().getCaja();
        abonoObject.Numticket=mTicket.GetCabecera().getNumticket();
        abonoObject.CajaAbonado=mTicketAbonado.GetCabecera().getCaja();
        abonoObject.NumticketAbonado=mTicketAbonado.GetCabecera().getNumticket();
        Gson gson = new GsonBuilder().create();
        // Gson with default settings serializes the payload against the explicit cAbonoObject
        // type.
        elemento.mItemData = gson.toJson(abonoObject, cAbonoObject.class);
        // The first attempt waits five minutes after enqueueing rather than running at once.
        Date nextExe = cInternalQueuePersistence.AddMinutes(new Date(), 5);
        elemento.mNextExecutionDate = nextExe;
        cInternalQueueManager.addElement(elemento,true);
        if (showMsg)
            inoutToast.ShowInformationLongToast(String.format(psCommon.INSTANCE.getMasterLanguageString("ABONO_SENT_TO_QUEUE"),codigoTicket));
    }
}
