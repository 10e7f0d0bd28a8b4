/*
 * Carries a card number read from the serial device to pPayment.processIdentityCard on the UI
 * thread, with CardIdentityCallback deciding what happens after processing.
 */
package com.selvorix.pos;

public class SerialCardReadRunnable implements Runnable
{
    public final SerialReceiverListener listener;

    public final String cardNumber;

    public SerialCardReadRunnable(final SerialReceiverListener listener,final String cardNumber)
    {
        this.listener = listener;
        this.cardNumber = cardNumber;
    }

    @Override
    public void run()
    {
        pPayment.processIdentityCard(listener.payment, cardNumber, new CardIdentityCallback(this));
    }
}
