/*
 * Downloads the selected company's customers from the REST service one page at a time and inserts
 * each one into tm_Clientes, turning rate and discount ids into codes through the static
 * priceLevels and discounts arrays. meetRequirements fills those arrays, createDataConnection
 * opens genericData, and processData then starts the instance chain: requestCustomerPageOf,
 * ListCustomersCallback, savePage, ListPageCompletedCallback, then the next page. The static chain
 * of requestCustomerPage, ListCustomersSourceCallback and savePageWith does the same into a data
 * source the caller supplies. processTracker applies single sync changes on a temporary
 * connection.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetCustomer;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListCustomers;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListProducts;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;

import java.util.ArrayList;

public class cDownloadCustomers extends cDownloadSkeleton {
	/**
	 * Language key looked up through getMasterLanguageString to start the progress sub-caption
	 * shown while pages are saved.
	 */
	public static String dialogSubCaption = "CLOUD_DOWNLOADING_CUSTOMERS";

	/**
	 * Lookup tables shared by all instances and static calls; while null, findPriceLevelCode and
	 * findDiscountCode return null for every customer.
	 */
	public static cPriceLevel[] priceLevels;
	public static cDiscount[] discounts;

	public IProcessDataCallback dataCallback;

	@Override
	public void meetRequirements(IProcessDataCallback callback) {
		new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String step) {
			}

			@Override
			public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					priceLevels = (cPriceLevel[]) data;

					new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
						@Override
						public void onStep(String step) {
						}

						@Override
						public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
							if (result == cRestfulBase.RequestResultStatus.Successful) {
								discounts = (cDiscount[]) data;

								if (callback != null)
									callback.completed(true);
							} else {
								if (callback != null)
									callback.completed(false);
							}
						}
					}).run();
				} else {
					if (callback != null)
						callback.completed(false);
				}
			}
		}).run();
	}

	@Override
	public void clearAllData() {
		clearTable();
	}

	@Override
	public void createDataConnection() {
		genericData = new fpGenericDataSource(null);
		genericData.setConnectionId("main");
		genericData.setQuery("SELECT * FROM tm_Clientes order by Codigo");
		genericData.setIsReadOnly(false);
		genericData.activateDataConnection(false);
	}

	/**
	 * ListPageCompletedCallback calls this again with page + 1, so one call drives the whole
	 * instance chain across asynchronous responses, always with the original callback.
	 */
	public final void requestCustomerPageOf(int page, IProcessDataCallback callback) {
		new cRestfulListCustomers(cCloudCommon.getSelectedCompany(), page).setRequestCallback(new ListCustomersCallback(this, page, callback)).run();
	}

	@Override
	public void processData(IProcessDataCallback callback) {
		requestCustomerPageOf(0, new IProcessDataCallback() {
			@Override
			public void completed(boolean success) {
				if (callback != null)
					callback.completed(success);
			}
		});
	}

	/**
	 * Inserts one page of customers into genericData inside a single transaction, opened at the
	 * first row and committed after the last, and updates the progress caption before each row;
	 * the callback always receives true.
	 */
	public final void savePage(cCustomer[] customers, int page, int elements, IProcessDataCallback callback) {
		for (int g = 0; g <= customers.length; g++) {
			if (g == customers.length) break;
			if (g == 0) genericData.beginTransaction();

			StringBuilder dialogTitleSuffix = new StringBuilder();
			dialogTitleSuffix.append(psCommon.INSTANCE.getMasterLanguageString(dialogSubCaption));
			dialogTitleSuffix.append(" (");
			// Position across the whole download: with a page size of 50, row g = 0 of page 2
			// shows as 101 of elements.
			dialogTitleSuffix.append(page * cRestfulListCustomers.PAGE_SIZE + g + 1);
			dialogTitleSuffix.append(" ");
			dialogTitleSuffix.append(psCommon.INSTANCE.getMasterLanguageString("of"));
			dialogTitleSuffix.append(" ");
			dialogTitleSuffix.append(elements);
			dialogTitleSuffix.append(")");
			ProgressDialogCustomized.setSubCaption(dialogTitleSuffix.toString());

			addRow(genericData, customers[g]);
		}

		genericData.commitTransaction();
		if (callback != null)
			callback.completed(true);
	}

	public static void clearCustomers() {
		clearTable();
	}

	public static void fetchCustomerPage(cDownloadCustomers customerDownloader, int page, IProcessDataCallback callback) {
		customerDownloader.requestCustomerPageOf(page, callback);
	}

	public static void savePageOf(cDownloadCustomers customerDownloader, cCustomer[] customers, int page, int elements, IProcessDataCallback callback) {
		customerDownloader.savePage(customers, page, elements, callback);
	}

	public static void setDiscounts(cDiscount[] list) {
		discounts = list;
	}

	public static void setPriceLevels(cPriceLevel[] list) {
		priceLevels = list;
	}
	/**
	 * The list callbacks call this only for page 0, before that page is saved.
	 */
	public static void clearTable() { doDeleteTable("tm_Clientes"); }
	public static void fetchCustomerPageFrom(fpGenericDataSource dataSource, int page, IProcessDataCallback callback) { requestCustomerPage(dataSource, page, callback); }
	public static void savePageFrom(fpGenericDataSource dataSource, cCustomer[] customers, int page, int elements, IProcessDataCallback callback) { savePageWith(dataSource, customers, page, elements, callback); }

	/**
	 * Builds the tm_Clientes row for a customer; Codigo is the key that deleteRow and modifyRow
	 * match on.
	 */
	public static ContentValues toContentValues(cCustomer customer) {
		ContentValues customerValues = new ContentValues();

		customerValues.put("Codigo", customer.code);
		customerValues.put("CustomerId", customer.id);
		customerValues.put("Nombre", customer.cName);
		customerValues.put("Estado", customer.status);
		customerValues.put("Direccion", customer.address);
		customerValues.put("Poblacion", customer.city);
		customerValues.put("CPostal", customer.zip);
		customerValues.put("Provincia", customer.state);
		customerValues.put("NIF", customer.cardID);
		customerValues.put("NIF2", customer.cardID2);
		customerValues.put("Email", customer.email);
		customerValues.put("Telefono", customer.phone);
		customerValues.put("Country", customer.country);
		customerValues.put("DocumentKind", customer.documentKind);
		// The store-specific rate from resolveRate is mapped to its price level code; an id with
		// no match stores null.
		customerValues.put("Tarifa", findPriceLevelCode(resolveRate(customer)));
		// When this configuration flag is off, Descuento is left out of the values entirely.
		if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")){
			customerValues.put("Descuento", findDiscountCode(customer.discount));
		}
		customerValues.put("CodigoTarjeta", customer.cardCode);
		customerValues.put("Observaciones", customer.detail);
		customerValues.put("PrintTicket", customer.printTicket);
		customerValues.put("SendEmail", customer.sendMail);
		customerValues.put("TipoImpuesto", customer.taxKind);
		customerValues.put("Recargo", "N");

		return customerValues;
	}

	public static void addRow(fpGenericDataSource dataSource, cCustomer customer) { dataSource.insert("tm_Clientes", toContentValues(customer)); }

	/**
	 * Matches on the given code rather than customer.code, so a row can be updated even when its
	 * code changes.
	 */
	public static void modifyRow(fpGenericDataSource dataSource, cCustomer customer, String code) {
		dataSource.modify("tm_Clientes", toContentValues(customer), "Codigo=?", new String[]{ code });
	}

	/**
	 * A null tracker completes with true; each handled kind reports through callback once its
	 * work, which may be asynchronous, is done.
	 */
	public static void processTracker(cTracker tracker, IProcessDataCallback callback) {
		if (tracker != null) {
			switch (tracker.getKind()) {
				case Insert:
				case Edit: {
					// Copies the cached lookup tables first so that toContentValues can translate
					// the fetched customer's rate and discount ids.
					priceLevels = cDownloadCache.priceLevels;
					discounts = cDownloadCache.discounts;

					new cRestfulGetCustomer(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
						@Override
						public void onStep(String step) {
						}

						@Override
						public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
							if (result == cRestfulBase.RequestResultStatus.Successful) {
								switch (tracker.getKind()) {
									case Insert:
									case Edit: {
										// Deleting by tracker.code and then inserting makes Insert
										// and Edit behave alike, whether or not the row already
										// exists; the temporary connection is released right
										// after.
										final fpGenericDataSource dataSource = createTemporalDataConnection();
										deleteRow(dataSource, tracker.code);
										addRow(dataSource, (cCustomer) data);
										destroyTemporalDataConnection(dataSource);
										break;
									}
									default:
										break;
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
				case Delete: {
					// Deletion needs no request, so it runs and completes synchronously.
					fpGenericDataSource dataSource = createTemporalDataConnection();
					deleteRow(dataSource, tracker.code);
					destroyTemporalDataConnection(dataSource);

					if (callback != null)
						callback.completed(true);

					break;
				}
				case Reload: {
					priceLevels = cDownloadCache.priceLevels;
					discounts = cDownloadCache.discounts;

					// The connection must outlive every page of the chain, so it is released only
					// in the final callback.
					final fpGenericDataSource dataSource = createTemporalDataConnection();
					// Page 0 makes ListCustomersSourceCallback clear the table before the reload.
					requestCustomerPage(dataSource, 0, success -> {
						destroyTemporalDataConnection(dataSource);

						if (callback != null)
							callback.completed(success);
					});

					break;
				}
			}
		} else {
			if (callback != null) callback.completed(true);
		}
	}

	public static void deleteRow(fpGenericDataSource dataSource, String code) { dataSource.delete("tm_Clientes", "Codigo=?", new String[]{ code }); }

	/**
	 * Static counterpart of requestCustomerPageOf; ListPageSourceCompletedCallback calls it again
	 * with page + 1 and the same data source.
	 */
	public static void requestCustomerPage(fpGenericDataSource dataSource, int page, IProcessDataCallback callback) {
		new cRestfulListCustomers(cCloudCommon.getSelectedCompany(), page).setRequestCallback(new ListCustomersSourceCallback(page, callback, dataSource)).run();
	}

	/**
	 * Same page write as savePage, but into the given data source and callable without an
	 * instance.
	 */
	public static void savePageWith(fpGenericDataSource dataSource, cCustomer[] customers, int page, int elements, IProcessDataCallback callback) {
		for (int g = 0; g <= customers.length; g++) {
			if (g == customers.length) break;
			if (g == 0) dataSource.beginTransaction();

			StringBuilder dialogTitleSuffix = new StringBuilder();
			dialogTitleSuffix.append(psCommon.INSTANCE.getMasterLanguageString(dialogSubCaption));
			dialogTitleSuffix.append(" (");
			dialogTitleSuffix.append(page * cRestfulListProducts.PAGE_SIZE + g + 1);
			dialogTitleSuffix.append(" ");
			dialogTitleSuffix.append(psCommon.INSTANCE.getMasterLanguageString("of"));
			dialogTitleSuffix.append(" ");
			dialogTitleSuffix.append(elements);
			dialogTitleSuffix.append(")");
			ProgressDialogCustomized.setSubCaption(dialogTitleSuffix.toString());

			addRow(dataSource, customers[g]);
		}

		dataSource.commitTransaction();
		if (callback != null) callback.completed(true);
	}

	/**
	 * Linear search of discounts for a matching id that returns its code, or null when the array
	 * is null or nothing matches.
	 */
	public static String findDiscountCode(String id) {
		if (discounts == null) return null;
		for (cDiscount discount : discounts)
			if (pBasics.isEquals(discount.id, id)) return discount.code;
		return null;
	}

	/**
	 * Same lookup over priceLevels, used for the Tarifa column.
	 */
	public static String findPriceLevelCode(String id) {
		if (priceLevels == null) return null;
		for (cPriceLevel priceLevel : priceLevels)
			if (pBasics.isEquals(priceLevel.id, id)) return priceLevel.code;
		return null;
	}

	/**
	 * Picks the customer's rate for the selected store: a storesRates entry whose idStore equals
	 * getSelectedStore wins, and otherwise idRate is used. A null or empty list goes straight to
	 * idRate; with entries for stores A and B and store B selected, B's idRate is returned.
	 */
	public static String resolveRate(cCustomer customer) {
		if (customer.storesRates == null) return customer.idRate;
		if (customer.storesRates.size() == 0) return customer.idRate;

		for (cCustomer.StorePriceLevel priceLowChain : customer.storesRates)
			if (pBasics.isEquals(priceLowChain.idStore, cCloudCommon.getSelectedStore())) return priceLowChain.idRate;

		return customer.idRate;
	}
}
