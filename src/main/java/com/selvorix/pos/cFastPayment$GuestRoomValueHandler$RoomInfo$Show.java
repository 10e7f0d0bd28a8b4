/*
 * Main-thread runnable that holds the hotel room lookup result. On failure it shows errorMessage
 * as an alert and calls CobroRapidoListener(false). On success it builds a text from the
 * GHOTEL_INFO_HABITACION heading, guest name, room type and check-in to check-out range, and asks
 * a non-modal question whose answer goes to ChargeAnswer.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;

public class cFastPayment$GuestRoomValueHandler$RoomInfo$Show implements Runnable {

    public final cFastPayment$GuestRoomValueHandler$RoomInfo outer;
    public final boolean success;
    public final String errorMessage;
    public final String guestName;
    public final String roomType;
    public final String checkIn;
    public final String checkOut;

    public cFastPayment$GuestRoomValueHandler$RoomInfo$Show(final cFastPayment$GuestRoomValueHandler$RoomInfo outer, final boolean success, final String errorMessage, final String guestName, final String roomType, final String checkIn, final String checkOut) {
        this.outer = outer;
        this.success = success;
        this.errorMessage = errorMessage;
        this.guestName = guestName;
        this.roomType = roomType;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
    }

    @Override
    public void run() {
        if (success==false) {
            pMessage.ShowMessage(outer.outer.outer.context,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),errorMessage, pEnum.MessageKind.Alert);
            // The listener call follows the alert directly rather than from a callback, because
            // this ShowMessage overload takes none.
            outer.outer.outer.CobroRapidoListener(false);
        }
        else {
            String message = cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_INFO_HABITACION") + "\n";

            message += guestName+"\n";
            message += roomType+"\n";
            // Values are appended as they are, so a null field appears as the text null.
            message += checkIn+" - "+checkOut+"\n";

            message += cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_ACEPTAR_CANCELAR");

            // ChargeAnswer receives this runnable so that Apply can walk back to roomNumber and
            // the handler.
            pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), message, outer.outer.outer.context, cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_REALIZAR_CARGO"), cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_ANULAR_CARGO"), new cFastPayment$GuestRoomValueHandler$RoomInfo$Show$ChargeAnswer(this));
        }
    }
}
