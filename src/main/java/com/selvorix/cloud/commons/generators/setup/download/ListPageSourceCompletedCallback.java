/*
 * Runs after a static-path page has been saved, then either requests the next page into the same
 * data source or passes the final result to the caller's callback.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.setup.download.cRestfulListCustomers;
import com.selvorix.cloud.commons.structs.setup.cCustomerListResponse;

public class ListPageSourceCompletedCallback implements cDownloadSkeleton.IProcessDataCallback {
	public final ListCustomersSourceCallback listener;
	public final Object response;

	public ListPageSourceCompletedCallback(final ListCustomersSourceCallback listener, final Object response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public void completed(boolean success) {
		// Requests the next page while more elements remain on the server
		if (((cCustomerListResponse) response).elements > (listener.page + 1) * cRestfulListCustomers.PAGE_SIZE) {
			// With 250 elements and a page size of 100, page 1 tests 250 > 200 and fetches page 2;
			// page 2 tests 250 > 300 and finishes.
			cDownloadCustomers.requestCustomerPage(listener.source, listener.page + 1, listener.callback);
		} else {
			if (listener.callback != null)
				listener.callback.completed(success);
		}
	}
}
