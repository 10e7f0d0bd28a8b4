/*
 * Static-path twin of ListCustomersCallback that handles one customer-list page response. It
 * writes the page into the data source it carries through savePageWith and chains a
 * ListPageSourceCompletedCallback for the next page. A failed request reports false, and success
 * without data reports true.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomerListResponse;

public class ListCustomersSourceCallback implements cRestfulBase.RequestCallback {
	public final int page;
	public final cDownloadSkeleton.IProcessDataCallback callback;
	/**
	 * The connection that every page of one download writes into; it is passed on unchanged when
	 * the next page is requested.
	 */
	public final fpGenericDataSource source;

	public ListCustomersSourceCallback(int page, cDownloadSkeleton.IProcessDataCallback callback, fpGenericDataSource source) {
		this.page = page;
		this.callback = callback;
		this.source = source;
	}

	@Override
	public void onStep(String step) {
	}

	@Override
	public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
		if (result == cRestfulBase.RequestResultStatus.Successful) {
			if (page == 0) cDownloadCustomers.clearTable();

			if (data != null)
				cDownloadCustomers.savePageWith(
						source,
						((cCustomerListResponse) data).values,
						page,
						((cCustomerListResponse) data).elements,
						new ListPageSourceCompletedCallback(this, data)
				);
			else if (callback != null) callback.completed(true);
		} else {
			if (callback != null) callback.completed(false);
		}
	}
}
