/*
 * Receives serial data from the device and queues it for processing on the UI thread.
 */
package com.selvorix.pos;

import android.widget.TextView;

import com.selvorix.base.components.devices.fpBaseDevice;

public class SerialReceiverListener implements fpBaseDevice.OnSerialReceiverListener 
{
    public final pPayment payment;

    public SerialReceiverListener(final pPayment payment)
    {
        this.payment = payment;
    }

    @Override
    public void onSerialReceived(String sSerial) 
    {
        TextView myTextView = (TextView)payment.findViewById(R.id.cobro_ed_totalticket);
        // Posting through the total ticket TextView runs the read on that view's UI thread.
        myTextView.post(new SerialCardReadRunnable(this,sSerial));
    }
}
