/*
 * One step in exporting a ticket's payments one by one. When the exporter answers for the payment
 * at index, this posts PaymentExportStep for the next index to the main thread. The answer's
 * result, text, code and data are ignored, so the chain moves on whatever the outcome.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.util.ArrayList;

public class SalesPaymentExportCallback implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
	public final pSales parent;
	public final int index;
	public final ArrayList<sdTicketPayment> list;
	public final sdTicket ticket;
	public final com.selvorix.pos.pSales.FinishedCallback callback;

	public SalesPaymentExportCallback(pSales parent,int index,ArrayList<sdTicketPayment> list,sdTicket ticket,com.selvorix.pos.pSales.FinishedCallback callback) {
		this.parent=parent;
		this.index=index;
		this.list=list;
		this.ticket=ticket;
		this.callback=callback;
	}

	@Override
	public void onResult(final Object sender, final cExporterPaymentSkeleton.PaymentResult result,final String result_string, final int result_code, final cTicket.PaymentStructCommon data, sdTicketPayment payment) {
		// For example, the answer for index 0 posts step 1. The list, ticket and final callback
		// travel along inside this object.
		final int newIndex=index+1;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new PaymentExportStep(this,newIndex));
	}
}
