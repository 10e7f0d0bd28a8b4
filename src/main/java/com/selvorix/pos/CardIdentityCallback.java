/*
 * Handles the outcome of processing a card number read from the serial device: an applied card
 * clears the keyboard entry, and otherwise the number feeds the payment's cPaymentDevoluiva helper
 * or switches the ticket's customer.
 */
package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.helpers.cPaymentDevoluiva;

public class CardIdentityCallback implements pPayment.IProcessIdentityCard
{
    public final SerialCardReadRunnable runnable;

    public CardIdentityCallback(final SerialCardReadRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void applied()
    {
        pPayment.getPaymentKeyboard(runnable.listener.payment).clearValue();
    }

    @Override
    public void notApplied()
    {
        cPaymentDevoluiva currentDevoluiva = runnable.listener.payment.devoluivaHelper;

        // With no cPaymentDevoluiva helper, the number is looked up as a customer card, and no
        // match leaves the ticket unchanged.
        if (currentDevoluiva!=null) {
            currentDevoluiva.SetCodigoActual(runnable.cardNumber);
        }
        else
        {
            ContentValues lookup = cTicket.GetClienteByTarjeta(runnable.cardNumber);
            if (lookup != null) {
                cTicket.Cambiar_Cliente(runnable.listener.payment.ticket, lookup.getAsString("Codigo"));
            }
        }
    }
}
