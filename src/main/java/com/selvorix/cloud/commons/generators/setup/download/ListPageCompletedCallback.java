/*
 * Runs after an instance-path page has been saved. It either requests the next page from the same
 * cDownloadCustomers with the original caller's callback, or reports the final result to that
 * callback.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListCustomers;
import com.selvorix.cloud.commons.structs.setup.cCustomerListResponse;

public class ListPageCompletedCallback implements cDownloadSkeleton.IProcessDataCallback {
	public final ListCustomersCallback listener;
	public final Object response;

	public ListPageCompletedCallback(final ListCustomersCallback listener, final Object response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public void completed(boolean success) {
		// Requests the next page while more elements remain on the server
		if (((cCustomerListResponse) response).elements > (listener.page + 1) * cRestfulListCustomers.PAGE_SIZE) {
			// The success flag of a page that is not the last one is dropped here.
			listener.customers.requestCustomerPageOf(listener.page + 1, listener.callback);
		} else {
			if (listener.callback != null)
				listener.callback.completed(success);
		}
	}
}
