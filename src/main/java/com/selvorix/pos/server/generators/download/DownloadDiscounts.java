/*
 * Downloads discounts from the cloud service into tm_Descuentos with a single request and no
 * paging, and applies single tracked changes. processData fetches the full list and inserts each
 * entry through the genericData connection set up by createDataConnection, then reports success.
 * processTracker either fetches one discount by code and replaces its row, or deletes the row
 * locally, using a temporary connection in both cases.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDiscount;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDiscounts;
import com.selvorix.pos.commons.syncro.structs.Discount;

public class DownloadDiscounts extends DownloadSkeleton {
	public static String dialogSubCaption = "CLOUD_DOWNLOADING_DISCOUNTS";
	
	@Override
	public void clearAllData() {
		// Only the discounts table is cleared; discounts have no translations or images.
		doDeleteTable("tm_Descuentos");
	}
	
	@Override
	public void processData(final IProcessDataCallback callback) {
		new RestfulServerGetDiscounts(
		).setRequestCallback(new cRestfulBase.RequestCallback() {
				@Override
				public void onStep(String step) {
					
				}
				
				@Override
				public void onFinished(Object extraParams, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
					if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
						if (data !=null) {
							// Insertion starts at index 0. A successful reply with no data counts
							// as success with nothing inserted.
							insertDiscounts((Discount[])data,0, callback);
						} else {
							if (callback != null)
								callback.completed(true);
						}
					} else {
						if (callback != null)
							callback.completed(false);
					}
				}
			}).run();
	}
	
	@Override
	public void createDataConnection() {
		genericData = new fpGenericDataSource(null);
		genericData.setConnectionId("main");
		genericData.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
		genericData.setIsReadOnly(false);
		genericData.activateDataConnection(false);
	}

	/**
	 * Maps the discount fields one to one onto columns, with no null checks or conversions.
	 */
	public static ContentValues toContentValues(Discount dataObject) {
		ContentValues newRow = new ContentValues();
		newRow.put("Codigo", dataObject.code);
		newRow.put("DiscountId", dataObject.id);
		newRow.put("Nombre", dataObject.dName);
		newRow.put("Tipo", dataObject.kind);
		newRow.put("Porcentaje", dataObject.percent);
		newRow.put("Importe", dataObject.amount);

		return newRow;
	}

	public static void addRow(fpGenericDataSource genericData, Discount data) {
		genericData.insert("tm_Descuentos", DownloadDiscounts.toContentValues(data));
	}

	public static void modifyRow(fpGenericDataSource genericData, Discount dataObject, String id) {
		genericData.modify("tm_Descuentos", DownloadDiscounts.toContentValues(dataObject), "Codigo=?", new String[]{id});
	}

	public static void deleteRow(fpGenericDataSource genericData, String id) {
		genericData.delete("tm_Descuentos", "Codigo=?", new String[]{id});
	}

	public static void insertDiscountsFrom(DownloadDiscounts discounts, Discount[] discountArray, int i, IProcessDataCallback iProcessDataCallback) {
		discounts.insertDiscounts(discountArray, i, iProcessDataCallback);
	}

	/**
	 * Recursive: it inserts element i and then calls itself with i + 1, reporting success once i
	 * reaches the array length. An array of 3 inserts at i = 0, 1 and 2 and completes at i = 3. An
	 * empty array completes at once, and each discount adds one stack frame.
	 */
	public final void insertDiscounts(Discount[] discountArray, int i, IProcessDataCallback callback) {
		if (discountArray.length > i) {
			addRow(genericData, discountArray[i]);
			insertDiscounts(discountArray, i + 1, callback);
		} else {
			if (callback != null)
				callback.completed(true);
		}
	}

	public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
		if (tracker != null)
		switch (tracker.getKindValue()) {
			case Insert:
			case Edit: {
				new RestfulServerGetDiscount(tracker.getCode()
				).setRequestCallback(new cRestfulBase.RequestCallback() {
					@Override
					public void onStep(String step) {

					}

					@Override
					public void onFinished(Object extraParams, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
						if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
							// Insert and Edit are handled alike, as a delete followed by an
							// insert, so an edit replaces the whole row and modifyRow is not
							// called.
							switch (tracker.getKindValue()) {
								case Insert:
								case Edit: {
									fpGenericDataSource genericData = createTemporalDataConnection();
									deleteRow(genericData, tracker.getCode());
									addRow(genericData, (Discount) data);
									destroyTemporalDataConnection(genericData);
									break;
								}
								default: {
									break;
								}
							}

							if (callback != null)
								callback.completed(true);
						} else {
							if (callback != null)
								callback.completed(false);
						}
					}
				}).run();
				break;
			}
			// A delete needs no server request and removes the row at once on a temporary
			// connection.
			case Delete: {
				fpGenericDataSource genericData = createTemporalDataConnection();
				deleteRow(genericData, tracker.getCode());
				destroyTemporalDataConnection(genericData);
				if (callback != null)
					callback.completed(true);
				break;
			}
		} else {
			// A null tracker counts as success with nothing to do.
			if (callback != null)
				callback.completed(true);
		}
	}
}
