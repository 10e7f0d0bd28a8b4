package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.sales.cTicketView;

/**
 * Reacts to the ready-to-finalize status of a payment.
 */
public class ReadyToFinalizeListener implements pPayment.IReadyToFinalizeListener 
{
    public final pPayment payment;
    public final sdTicketPayment ticketPayment;

    public ReadyToFinalizeListener(final pPayment payment, final sdTicketPayment ticketPayment)
    {
        this.payment = payment;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void CurrentStatus(pPayment.ReadyToFinalizeListenerEnum status) 
    {
        // This switches on ordinal, so reordering ReadyToFinalizeListenerEnum changes the
        // behaviour. Ordinal 0 goes on to process the payment, and 1 first asks for a customer.
        switch(status.ordinal())
        {
            case 0:{
                pPayment.invokeProcessPayment(payment, ticketPayment);
                }
                break;
            case 1:{
                cTicketView view = pPayment.getTicketView(payment);
                // The parent activity is set on the view from getTicketView, but the call goes
                // through payment.ticketView.
                view.PARENTACTIVITY = payment;
                payment.ticketView.ShowViewClientes(new ClientViewClosedCallback(this));
                }
                break;
        }

    }
}
