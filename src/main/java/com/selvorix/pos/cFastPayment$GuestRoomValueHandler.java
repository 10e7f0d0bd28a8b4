/*
 * Validates the room number from the guest-room payment control and starts the hotel room lookup.
 * A newValue other than 0, a value for which isNotNullAndEmpty is false, text Integer.valueOf
 * rejects, or a value of zero each show an alert and end with CobroRapidoListener(false). A valid
 * value shows the busy dialog and calls cGHotelComm.GetHabitacionInfo with a RoomInfo callback
 * that carries the room on.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.ghotel.cGHotelComm;
import com.selvorix.pos.helpers.cPaymentGuestRoom;

import java.util.ArrayList;

public class cFastPayment$GuestRoomValueHandler implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {

    public final cFastPayment outer;
    public final cPaymentGuestRoom room;
    public final sdTicketPayment ticketPayment;

    public cFastPayment$GuestRoomValueHandler(final cFastPayment outer, final cPaymentGuestRoom room, final sdTicketPayment ticketPayment) {
        this.outer = outer;
        this.room = room;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int newValue, ArrayList<String> listModifieds) {
        if (newValue==0) {
            String roomNumber = this.room.GetCurrentValue();
            if (pBasics.isNotNullAndEmpty(roomNumber) == false) {
                pMessage.ShowMessage(outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DEBE_SELECCIONAR_UNA_HABITACION"), pEnum.MessageKind.Alert);
                outer.CobroRapidoListener(false);
                // Every validation failure returns false; the lookup path and the non-zero
                // newValue path return true.
                return false;
            }
            else {
                int roomNumberInteger = -1;
                try {
                    // Parsing only validates. For example, "0012" parses to 12 and passes, but the
                    // original text is what gets sent and later stored.
                    roomNumberInteger = Integer.valueOf(roomNumber).intValue();
                } catch (Exception e) {
                    pMessage.ShowMessage(outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("NUMERO_HABITACION_INCORRECTO"), pEnum.MessageKind.Alert);
                    outer.CobroRapidoListener(false);
                    return false;
                }
                // "0" or "000" parse to 0 and get the same message as non-numeric text.
                if (roomNumberInteger==0) {
                    pMessage.ShowMessage(outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("NUMERO_HABITACION_INCORRECTO"), pEnum.MessageKind.Alert);
                    outer.CobroRapidoListener(false);
                    return false;
                }
                // A dialog is created only when none exists. RoomInfo destroys it and clears the
                // field under the same lock when the lookup answers.
                synchronized (cFastPayment.lock) {
                    if (outer.busyDialog==null)
                        outer.busyDialog = inoutBusy.show(outer.context,true);
                }
                cGHotelComm.GetHabitacionInfo(roomNumber, new cFastPayment$GuestRoomValueHandler$RoomInfo(this, roomNumber));
                return true;
            }
        }
        else {
            // Shows the DEBE_SELECCIONAR_UNA_HABITACION message, as for an empty value, but
            // returns true.
            pMessage.ShowMessage(outer.context,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("DEBE_SELECCIONAR_UNA_HABITACION"), pEnum.MessageKind.Alert);
            outer.CobroRapidoListener(false);
            return true;
        }
    }
}
