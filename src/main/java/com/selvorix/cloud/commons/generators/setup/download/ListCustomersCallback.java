/*
 * Handles the response to one customer-list page request on the instance path. It saves the page
 * through the owning cDownloadCustomers and passes a ListPageCompletedCallback that decides
 * whether to fetch the next page. A failed request reports false to the caller's callback, and
 * success without data reports true.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomerListResponse;

public class ListCustomersCallback implements cRestfulBase.RequestCallback {
	public final cDownloadCustomers customers;
	public final int page;
	public final cDownloadSkeleton.IProcessDataCallback callback;

	public ListCustomersCallback(final cDownloadCustomers customers, final int page, final cDownloadSkeleton.IProcessDataCallback callback) {
		this.customers = customers;
		this.page = page;
		this.callback = callback;
	}

	@Override
	public void onStep(String step) {
	}

	@Override
	public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
		if (result == cRestfulBase.RequestResultStatus.Successful) {
			// Only page 0 clears the table, so later pages of the same download are added to the
			// rows already saved.
			if (page == 0) cDownloadCustomers.clearTable();

			if (data != null)
				customers.savePage(
						((cCustomerListResponse) data).values,
						page,
						((cCustomerListResponse) data).elements,
						new ListPageCompletedCallback(this, data)
				);
			else if (callback != null) callback.completed(true);
		} else {
			if (callback != null) callback.completed(false);
		}
	}
}
