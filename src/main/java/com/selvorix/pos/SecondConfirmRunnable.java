/*
 * Charges the device after the user confirms. It calls payByDevice with the amount, first payment
 * and second payment of the CashbackDialogClickListener behind the selection task, plus the
 * payment this dialog listener was built with.
 */
package com.selvorix.pos;

public class SecondConfirmRunnable implements Runnable {
    public final SecondCashbackDialogListener dialogListener;

    public SecondConfirmRunnable(SecondCashbackDialogListener count) {
        this.dialogListener = count;
    }

    @Override
    public void run() {
        CashbackDialogClickListener parentClickListener = dialogListener.selectionTask.clickListener;
        parentClickListener.fastPayment.payByDevice(parentClickListener.amount, parentClickListener.firstPayment, parentClickListener.secondPayment, dialogListener.selectedPayment);
    }
}
