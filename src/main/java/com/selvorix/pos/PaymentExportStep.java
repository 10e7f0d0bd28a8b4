package com.selvorix.pos;

/**
 * Runnable posted to the main looper that exports the payment at index, or fires the finished
 * callback once the list is exhausted.
 */
public class PaymentExportStep implements Runnable {
	public final SalesPaymentExportCallback parent;
	public final int index;

	public PaymentExportStep(SalesPaymentExportCallback parent,int index) {
		this.parent=parent;
		this.index=index;
	}

	@Override
	public void run() {
		// Export the next payment, or report completion once all have been handled
		if (index<parent.list.size()) {
			parent.parent.reprintPayment(parent.ticket, parent.callback, parent.list, index);
		} else {
			// A null callback means nobody waits for completion; an empty list finishes at once.
			if (parent.callback!=null) {
				parent.callback.finished();
			}
		}
	}

}
