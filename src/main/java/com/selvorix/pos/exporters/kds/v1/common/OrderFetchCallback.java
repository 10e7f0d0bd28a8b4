/*
 * Decides what to do once the KDS lookup for an existing kitchen order returns: the order built
 * locally is either merged into the order the KDS already holds or posted as a new one. It reads
 * both the order and the cKdsProduction from the OrderSyncThread that created it.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrder;

public class OrderFetchCallback implements cRestfulBase.RequestCallback {

	public final OrderSyncThread syncThread;

	public OrderFetchCallback(final OrderSyncThread syncThread) {
		this.syncThread = syncThread;
	}

	@Override
	public void onStep(String text) {
	}

	@Override
	public void onFinished(cRestfulBase.RequestResultStatus status, Object object) {
		// A merge happens only on a successful result that carries at least one order, and it uses
		// element 0. An error or other status, a null result or an empty array all post a new
		// order instead.
		if (status == cRestfulBase.RequestResultStatus.Succesful) {
			if (((cProductionOrder [])object)!=null) {
				if (((cProductionOrder[])object).length>0) {
					this.syncThread.production.mergeAndPostOrder(((cProductionOrder[])object)[0], this.syncThread.order);
				} else this.syncThread.production.postNewOrder(this.syncThread.order);
			} else this.syncThread.production.postNewOrder(this.syncThread.order);
		} else this.syncThread.production.postNewOrder(this.syncThread.order);
	}
}
