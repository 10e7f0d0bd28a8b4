/*
 * Downloads the company's product catalogue from the cloud and writes it into tm_Articulos and its
 * seven detail tables, along with translations and images. A bulk download first runs
 * meetRequirements, a chain of REST calls that fills static id-to-code caches such as taxes,
 * departments and packs. processData then pages through the product list, clearing the tables when
 * page 0 arrives and storing each page inside one transaction. buildProductValues and the find
 * methods turn each cProduct into column values through those caches, and addRow inserts the main
 * row and its details. processTracker applies a single insert, edit, delete or full reload, using
 * caches copied from cDownloadCache.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetAllergens;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetBusinessSources;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProduct;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductions;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSubDepartments;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListProducts;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetClassificationsReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetMatrixReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetModifiersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetOrdersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetPacksReduced;
import com.selvorix.cloud.commons.structs.cAllergen;
import com.selvorix.cloud.commons.structs.setup.cBusinessSource;
import com.selvorix.cloud.commons.structs.setup.cDepartmentCode;
import com.selvorix.cloud.commons.structs.setup.cProduct;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.structs.setup.cProductListResponse;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.reduced.cClassificationReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cMatrixReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cModifierReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cOrderReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cPackReduced;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Keeps its lookup caches in static fields, so every instance and every thread sees the same
 * arrays. Bulk pages are stored through the inherited genericData connection, which
 * createDataConnection sets up.
 */
public class cDownloadProducts extends cDownloadSkeleton {

	/**
	 * Static id-to-code caches. Each array is scanned by one find method (taxes by findTaxCode,
	 * productCodes by findProductCode, and so on). Each stays null until its setter or
	 * processTracker fills it, and while it is null every lookup against it returns null.
	 */
	public static cTax[] taxes;
	public static cProductCode[] productCodes;
	public static cDepartmentCode[] departmentCodes;
	/**
	 * Translation key for the progress caption; changeProductBatch and processProductBatch append
	 * a running position counter to its translated text.
	 */
	public static String dialogSubCaption = "CLOUD_DOWNLOADING_PRODUCTS";
	public static cPackReduced[] packs;
	public static cProduction[] productions;
	public static cOrderReduced[] orders;
	public static cAllergen[] allergens;
	public static cModifierReduced[] modifiers;
	public static cClassificationReduced[] classifications;
	public static cMatrixReduced[] matrix;
	public static cSubDepartment[] subDepartments;
	public static cBusinessSource[] businessSources;

	/**
	 * One permit shared by every fetchProductList page handler, so only one page at a time is
	 * stored through genericData while the next page downloads.
	 */
	public static Semaphore semaphore = new Semaphore(1);

	/**
	 * Wipes every product table, the product translations and all cached images. It runs when page
	 * 0 arrives, so a full download replaces the local catalogue instead of merging into it.
	 */
	private static void clearAllTables() {
		cDownloadSkeleton.doDeleteTable("tm_Articulos");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosDiferenciaciones");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosInfoExtra");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosModificadores");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosPacks");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosPad");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosPropiedades");
		cDownloadSkeleton.doDeleteTable("tm_ArticulosSuplementos");

		// Drops translations for each class code that insertTranslations writes; null is passed
		// here where deleteRow passes a single product code.
		cTranslations.clearTranslationsForClassCode("PROD", null);
		cTranslations.clearTranslationsForClassCode("NCOC", null);
		cTranslations.clearTranslationsPadForClassCode("PROD", null);
		cTranslations.clearTranslationsPadForClassCode("PROI", null);

		pImageDir.DeleteAllImages();
	}

	/**
	 * Public entry to clearAllTables, called by both paging paths when page 0 arrives.
	 */
	public static void clearProductTables() {
		clearAllTables();
	}

	/**
	 * Removes one product by code from all eight product tables, then clears its translations and
	 * its image files of kind Articulo. The main, pad and info-extra tables match on column Codigo
	 * and the others on Codigo_Articulo. The table deletes run on the given connection, so inside
	 * processTracker's Insert and Edit they share that connection's open transaction.
	 */
	public static void deleteRow(fpGenericDataSource dataSource, String productName) {
		dataSource.delete("tm_Articulos", "Codigo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosDiferenciaciones", "Codigo_Articulo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosInfoExtra", "Codigo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosPad", "Codigo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosPropiedades", "Codigo_Articulo=?", new String[]{productName});
		dataSource.delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{productName});

		cTranslations.clearTranslationsForClassCode("PROD", productName);
		cTranslations.clearTranslationsForClassCode("NCOC", productName);
		cTranslations.clearTranslationsPadForClassCode("PROD", productName);
		cTranslations.clearTranslationsPadForClassCode("PROI", productName);

		pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, productName);
	}

	/**
	 * Downloads product page pageIndex and stores it through genericData, overlapping the download
	 * of the next page with the storing of this one. companyCode only selects entries in the
	 * multilingual maps; the request itself is scoped by cCloudCommon.getSelectedCompany(). The
	 * caller's callback is invoked by the handler of the last page, or by any handler whose
	 * request or storing fails.
	 */
	public final void fetchProductList(final String companyCode, final int pageIndex, final IProcessDataCallback callback) {
		cRestfulListProducts request = new cRestfulListProducts(cCloudCommon.getSelectedCompany(), pageIndex);
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {
			}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				// The permit is taken before anything else, so this page waits until the previous
				// page's batch has released it; each branch below releases it again.
				try {
					// Serializes page processing; released once the page has been stored
					getSemaphore().acquire();

					if (result == cRestfulBase.RequestResultStatus.Successful) {
						// Page 0 empties all product tables first; later pages only add rows.
						if (pageIndex == 0) clearProductTables();

						if (model != null) {
							// Worked case: with PAGE_SIZE 50 and response.elements 120, page 0
							// sees 120 > 50 and starts page 1, page 1 sees 120 > 100 and starts
							// page 2, and page 2 sees 120 > 150 false, so it is the last page.
							final cProductListResponse response = (cProductListResponse) model;
							// Request the next page in parallel while this one is being stored
							if (response.elements > ((pageIndex + 1) * cRestfulListProducts.PAGE_SIZE)) {
								(new Thread() {
									public void run() {
										// Runs on a plain thread so this handler can go on storing
										// its page while the next request is made; that request's
										// handler then blocks on the semaphore until this batch
										// finishes.
										loadNextProductPage(cDownloadProducts.this, companyCode, pageIndex + 1, callback);
									}
								}).start();
							}

							// processProductBatch stores the whole page in one genericData
							// transaction while this handler holds the permit.
							processProductBatch(companyCode, response.values, pageIndex, response.elements, new IProcessDataCallback() {
								@Override
								public void completed(boolean completed) {
									// Repeats the test above to pick the role: a page with more to
									// follow only releases the permit, while the last page
									// releases it and passes the batch result to the caller.
									if ((response.elements > ((pageIndex+1) * cRestfulListProducts.PAGE_SIZE))) {
										cDownloadProducts.getSemaphore().release();
									} else {
										cDownloadProducts.getSemaphore().release();
										if (callback != null) callback.completed(completed);
									}
								}
							});
						} else {
							// A successful response with no model ends the chain as complete.
							cDownloadProducts.getSemaphore().release();
							if (callback != null) callback.completed(true);
						}
					} else {
						// A failed request releases the permit taken above and reports false to
						// the caller.
						semaphore.release();
						if (callback!=null) callback.completed(false);
						return;
					}
				} catch (Exception ignored) {
					// Any exception, including one thrown while storing rows, releases the permit
					// inside its own try and then reports false.
					try {
						cDownloadProducts.getSemaphore().release();
					} catch(Exception ignored2) {}
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Sequential paging on a caller-supplied connection: each page is stored by changeProductPage,
	 * and only then is the next page requested, so no semaphore is involved. processTracker's
	 * Reload uses it with a temporary connection. The callback receives the last page's result,
	 * true for an empty model, or false for a failed request.
	 */
	public static void fetchProductPage(final String companyCode, final fpGenericDataSource dataConnection, final int pageIndex, final IProcessDataCallback callback) {
		cRestfulListProducts request = new cRestfulListProducts(cCloudCommon.getSelectedCompany(), pageIndex);
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// As in fetchProductList, page 0 clears the tables; this goes through
					// cDownloadSkeleton.doDeleteTable rather than dataConnection.
					if (pageIndex == 0) clearProductTables();
					if (model != null) {
						final cProductListResponse response = (cProductListResponse) model;
						changeProductPage(companyCode, dataConnection, response.values, pageIndex, response.elements, new IProcessDataCallback() {
							@Override
							public void completed(boolean completed) {
								// Recursion through loadProductPage keeps the chain inside
								// callbacks. With PAGE_SIZE 50 and 120 elements, pages 0, 1 and 2
								// run one after another, and only page 2 calls the caller's
								// callback.
								if ((response.elements > ((pageIndex+1) * cRestfulListProducts.PAGE_SIZE))) {
									loadProductPage(companyCode, dataConnection, pageIndex + 1, callback);
								} else {
									if (callback != null) callback.completed(completed);
								}
							}
						});
					} else {
						if (callback != null) callback.completed(true);
					}
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Static trampoline called from the prefetch thread in fetchProductList to request the next
	 * page on the same downloader.
	 */
	public static void loadNextProductPage(cDownloadProducts downloader, String companyCode, int pageIndex, IProcessDataCallback callback) {
		downloader.fetchProductList(companyCode, pageIndex, callback);
	}

	/**
	 * Static wrapper that stores a batch through the given downloader's genericData connection.
	 */
	public static void runProductBatch(cDownloadProducts downloader, String companyCode, cProduct[] values, int pageIndex, int elements, IProcessDataCallback callback) {
		downloader.processProductBatch(companyCode, values, pageIndex, elements, callback);
	}

	/**
	 * Static wrapper that fetchProductPage uses to request the following page.
	 */
	public static void loadProductPage(String companyCode, fpGenericDataSource dataConnection, int pageIndex, IProcessDataCallback callback) {
		fetchProductPage(companyCode, dataConnection, pageIndex, callback);
	}

	/**
	 * Maps a cloud allergen id to its local code by a linear scan of the allergens cache. It
	 * returns null when the cache is unset or no entry matches.
	 */
	public static String findAllergenCode(String allergenId) {
		if (allergens == null) return null;
		for (cAllergen tmpstock : allergens) {
			if (pBasics.isEquals(tmpstock.id, allergenId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Builds the tm_Articulos column values for one product, translating cloud ids into local
	 * codes through the static caches, so those caches must be filled first. Flags are normalised
	 * to fixed letters and missing values get defaults. It also overwrites model.isWeight, which
	 * changes the cProduct that was passed in.
	 */
	public static ContentValues buildProductValues(String companyCode, final cProduct model) {
		ContentValues articleValues = new ContentValues();
		articleValues.put("Codigo", model.code);
		articleValues.put("ProductId", model.id);

		if (model.nameMulti != null) {
			// The name falls back in this order: the value LanguageMapLookup gives for index 0,
			// the entry under companyCode, the entry under key 0, and finally a single space, so
			// Nombre is never stored null or empty.
			if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.nameMulti)))
				articleValues.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.nameMulti));
			else if (pBasics.isNotNullAndEmpty(model.nameMulti.get(companyCode)))
				articleValues.put("Nombre", model.nameMulti.get(companyCode));
			else if (pBasics.isNotNullAndEmpty(model.nameMulti.get(0)))
				articleValues.put("Nombre", model.nameMulti.get(0));
			else
				articleValues.put("Nombre", " ");
		} else articleValues.put("Nombre", " ");

		// A colour is kept only for products without a thumbnail; addRow later turns a non-null
		// Color into the row image. In every other case the column is set to null, so the Color
		// key is always present.
		if (pBasics.isNotNullAndEmpty(model.color) && (!pBasics.isNotNullAndEmpty(model.thumbnail)))
			articleValues.put("Color", parseColor(model.color));
		else
			articleValues.putNull("Color");

		// Only an explicit N, in any case, hides the product; null or any other value gives S.
		if (pBasics.isEqualsIgnoreCase("N", model.visible))
			articleValues.put("Visible", "N");
		else
			articleValues.put("Visible", "S");

		// Familia and SubFamilia are null when the id has no match in the department or
		// sub-department cache.
		articleValues.put("Orden", model.order);
		articleValues.put("Familia", findDepartmentCode(model.idDepartment));
		articleValues.put("SubFamilia", findSubDepartmentCode(model.idSubDepartment));
		if (model.idBusinessSources!=null) {
			List<String> myBusinessSources = new ArrayList<>();
			// Each business source id becomes its local code, and the codes are joined with
			// commas, so two ids mapping to A and B give A,B. When idBusinessSources is null, the
			// column is not set at all.
			for (int i=0;i<model.idBusinessSources.length;i++) myBusinessSources.add(cDownloadProducts.findBusinessSourceCode(model.idBusinessSources[i]));
			articleValues.put("BusinessSources", TextUtils.join(",", myBusinessSources));
		}
		// Only the first bar code is stored; a product without bar codes leaves CodBarras unset.
		if ((model.barCodeDetail != null) && (model.barCodeDetail.length > 0))
			articleValues.put("CodBarras", model.barCodeDetail[0].barCode);
		articleValues.put("Tipo", model.kind);

		// When the cloud gives no freePrice, the value comes from region config: U when
		// CHANGE_PRICE_TICKET is on, N otherwise. A freePrice that is given is stored unchanged.
		if (!pBasics.isNotNullAndEmpty(model.freePrice)) {
			if (!fpRegionData.getConfigBoolean("CHANGE_PRICE_TICKET")) {
				articleValues.put("PrecioLibre", "N");
			} else {
				articleValues.put("PrecioLibre", "U");
			}
		} else {
			articleValues.put("PrecioLibre", model.freePrice);
		}

		if (pBasics.isEqualsIgnoreCase("I", model.status))
			articleValues.put("Estado", "I");
		else
			articleValues.put("Estado", "A");

		// PerteneceA maps the owner's product id through findProductCode and stays unset when the
		// product has no owner id.
		if (pBasics.isNotNullAndEmpty(model.idOwner))
			articleValues.put("PerteneceA", findProductCode(model.idOwner));
		if (pBasics.isEqualsIgnoreCase("S", model.favorite))
			articleValues.put("Favorito", "S");
		else
			articleValues.put("Favorito", "N");

		// The sale tax is always looked up and is null when unmatched; IVA2 is filled only when a
		// purchase tax id is present.
		articleValues.put("IVA", findTaxCode(model.idTaxSale));
		if (pBasics.isNotNullAndEmpty(model.idTaxPurchase))
			articleValues.put("IVA2", findTaxCode(model.idTaxPurchase));
		if (model.hasChildren)
			articleValues.put("HasChildren", "S");
		else
			articleValues.put("HasChildren", "N");
		// Any value pBasics.isEquals does not match to S is rewritten to N on the model itself, so
		// later readers of this cProduct also see N.
		if (!pBasics.isEquals(model.isWeight, "S"))
			model.isWeight="N";
		articleValues.put("Balanza", model.isWeight);
		// Production group and pack type come from their caches by idArea and idPack; unknown ids
		// give null.
		articleValues.put("GrupoProd", findProductionCode(model.idArea));
		articleValues.put("TipoPack", findPackCode(model.idPack));

		if (pBasics.isEqualsIgnoreCase("S", model.forcedModifiers))
			articleValues.put("FuerzaModificadores", "S");
		else
			articleValues.put("FuerzaModificadores", "N");
		if (pBasics.isEqualsIgnoreCase("S", model.forcedSupplements))
			articleValues.put("FuerzaSuplementos", "S");
		else
			articleValues.put("FuerzaSuplementos", "N");
		if (pBasics.isEqualsIgnoreCase("S", model.allowReturn))
			articleValues.put("Devolucion", "S");
		else
			articleValues.put("Devolucion", "N");

		// The kitchen name tries the LanguageMapLookup value, then the companyCode entry, which
		// may be null. A missing map stores an empty string, unlike Nombre's single space.
		if (model.kitchenNameMulti != null) {
			if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.kitchenNameMulti)))
				articleValues.put("NombreCocina", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.kitchenNameMulti));
			else
				articleValues.put("NombreCocina", model.kitchenNameMulti.get(companyCode));
		} else articleValues.put("NombreCocina", "");

		// The unit code defaults to U when empty; UnidadValor and Tare are copied as given.
		if (!pBasics.isNotNullAndEmpty(model.unitCode))
			articleValues.put("UnidadCodigo", "U");
		else
			articleValues.put("UnidadCodigo", model.unitCode);
		articleValues.put("UnidadValor", model.unitValue);
		articleValues.put("Tare", model.tare);
		if (pBasics.isEqualsIgnoreCase("S", model.stockControl))
			articleValues.put("ControlaStock", "S");
		else
			articleValues.put("ControlaStock", "N");
		if (pBasics.isEqualsIgnoreCase("I", model.sellWithoutStock))
			articleValues.put("VenderSinStock", "I");
		else
			articleValues.put("VenderSinStock", "A");
		if (pBasics.isEqualsIgnoreCase("S", model.ageVerification))
			articleValues.put("AgeVerification", "S");
		else
			articleValues.put("AgeVerification", "N");

		// The kitchen order is resolved through the orders cache; fiscal id, default unit,
		// preparation time, circuit code and PLU are copied as given.
		articleValues.put("OrderCocina", findOrderCode(model.idKitchenOrder));
		articleValues.put("IdFiscal", model.idFiscal);
		articleValues.put("UnidadDefecto", model.unitDefault);

		articleValues.put("PreparationTime", model.preparationTime);
		articleValues.put("ProductionCircuitCode", model.productionCircuitCode);
		articleValues.put("Plu", model.plu);

		// Allergen ids are turned into local codes and stored as a JSON array. An unmatched id
		// becomes a null element, and a null allergen list leaves the column unset.
		if (model.allergens!=null) {
			List<String>allergens = new ArrayList<String>();
			for (String allergenId:model.allergens) {
				allergens.add(findAllergenCode(allergenId));
			}
			String []allergensArray = new String[allergens.size()];
			articleValues.put("Allergens", GsonFactory.createGson().toJson(allergens.toArray(allergensArray)));
		}

		// Stock figures come only from entries whose idStore equals
		// cCloudCommon.getSelectedStore(). If several match, the last one wins; with no match, the
		// stock columns stay unset.
		if (model.stockDetail != null) {
			for (cProduct.StockDetail stockDetail : model.stockDetail) {
				if (pBasics.isEquals(stockDetail.idStore, cCloudCommon.getSelectedStore())) {
					articleValues.put("UVendidas", stockDetail.stockCurrent);
					articleValues.put("StMax", stockDetail.stockMax);
					articleValues.put("StMin", stockDetail.stockMin);
				}
			}
		}
		return articleValues;
	}

	/**
	 * Inserts one product on dataConnection: first the main row, then kiosk and monitor extras,
	 * modifiers, supplements, properties, packs, matrix values and translations. The lookup caches
	 * must already be filled. No existing rows are removed here, which is why processTracker and
	 * modifyRow call deleteRow first.
	 */
	public static void addRow(String companyCode, final fpGenericDataSource dataConnection, final cProduct model) {
		ContentValues articleValues = buildProductValues(companyCode, model);

		String filePath = null;
		// With a thumbnail, URL mode stores only the address and a null image. Otherwise the image
		// is downloaded and its bytes, read through getBytesFromFileLimited, go into Imagen.
		if (pBasics.isNotNullAndEmpty(model.thumbnail)) {
			if (isUseUrlForImages()) {
				articleValues.put("Url", model.thumbnail);
				articleValues.putNull("Imagen");
			} else {
				filePath = pImageDir.getImageForUrl(model.thumbnail);
				// The path returned by LargeDownloadFromUrl replaces the planned one; that file is
				// read here and deleted once the row is inserted.
				filePath = pDownloader.LargeDownloadFromUrl(model.thumbnail, filePath, null, 0, false);
				articleValues.put("Imagen", pImage.getBytesFromFileLimited(filePath));
			}
		} else {
			// buildProductValues always sets the Color key, so the null test decides the outcome:
			// a colour produces an image from getImageFromColor, and no colour leaves Imagen null.
			if (articleValues.containsKey("Color"))
				if (articleValues.getAsInteger("Color")!=null)
					articleValues.put("Imagen", getImageFromColor(articleValues.getAsInteger("Color").intValue()));
				else
					articleValues.putNull("Imagen");
			else
				articleValues.putNull("Imagen");
		}

		dataConnection.insert("tm_Articulos", articleValues);
		// Removes the downloaded file now that its bytes are in the row; in URL mode filePath
		// stays null and nothing is deleted.
		if (pBasics.isNotNullAndEmpty(filePath)) FileDeleter.deleteFile(filePath);

		// The detail inserts all key on model.code and read the same static caches as the main
		// row.
		insertKioskDetail(companyCode, dataConnection, model);
		insertMonitorDetail(companyCode, dataConnection, model);
		insertModifiersDetails(dataConnection, model);
		insertSupplementsDetails(dataConnection, model);
		insertProductProperties(dataConnection, model);
		insertPacksDetails(dataConnection, model);
		insertMatrixDetails(dataConnection, model);

		insertTranslations(dataConnection, model);

		// Outside URL mode, image files of kind Articulo for this product code are deleted once
		// all inserts are done.
		if (!isUseUrlForImages()) pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, model.code);
	}

	/**
	 * Alias of changeProductBatch, called by fetchProductPage.
	 */
	public static void changeProductPage(String companyCode, final fpGenericDataSource dataConnection, final cProduct[] values, final int pageIndex, final int elements, final IProcessDataCallback callback) {
		changeProductBatch(companyCode, dataConnection, values, pageIndex, elements, callback);
	}

	/**
	 * Stores one page in a single transaction on the given connection: the first row opens it, and
	 * reaching values.length commits and reports true, so an empty array goes straight to that
	 * final branch. Before each row, the caption shows the overall position; with PAGE_SIZE 50,
	 * page 2 and i 0, it reads 101 of elements. If addRow throws, the exception leaves the method
	 * before the commit and the callback.
	 */
	public static void changeProductBatch(String companyCode, final fpGenericDataSource dataConnection, final cProduct[] values, final int pageIndex, final int elements, final IProcessDataCallback callback) {
		int i=0;
		while (i <= values.length) {
			if (i==values.length) {
				dataConnection.commitTransaction();
				if (callback!=null) callback.completed(true);
				return;
			}
			if (i==0) {
				dataConnection.beginTransaction();
			}
			StringBuilder stringBuilder = new StringBuilder();
			TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, cDownloadProducts.dialogSubCaption, stringBuilder, " (");
			stringBuilder.append((cRestfulListProducts.PAGE_SIZE * pageIndex) + i + 1);
			stringBuilder.append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ");
			stringBuilder.append(elements);
			stringBuilder.append(")");
			ProgressDialogCustomized.setSubCaption(stringBuilder.toString());
			addRow(companyCode, dataConnection, values[i]);
			i++;
		}
	}

	/**
	 * Same loop as changeProductBatch, but it writes through the instance's genericData
	 * connection. fetchProductList holds the semaphore for the whole run and releases it from the
	 * callback.
	 */
	public final void processProductBatch(String companyCode, final cProduct[] values, final int pageIndex, final int elements, final IProcessDataCallback callback) {
		int i=0;
		while (i <= values.length) {
			if (i==values.length) {
				genericData.commitTransaction();
				if (callback!=null) callback.completed(true);
				return;
			}
			if (i==0) {
				genericData.beginTransaction();
			}
			StringBuilder stringBuilder = new StringBuilder();
			TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, cDownloadProducts.dialogSubCaption, stringBuilder, " (");
			stringBuilder.append((cRestfulListProducts.PAGE_SIZE * pageIndex) + i + 1);
			stringBuilder.append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ");
			stringBuilder.append(elements);
			stringBuilder.append(")");
			ProgressDialogCustomized.setSubCaption(stringBuilder.toString());
			addRow(companyCode, genericData, values[i]);
			i++;
		}
	}

	/**
	 * Maps a business source id to its code by linear scan, returning null when the cache is unset
	 * or nothing matches; the other find methods below follow the same pattern, each over its own
	 * cache.
	 */
	public static String findBusinessSourceCode(String businessId) {
		if (businessSources == null) return null;
		for (cBusinessSource tmpstock : businessSources) {
			if (pBasics.isEquals(tmpstock.id, businessId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * insertProductProperties skips any group entry for which this returns null.
	 */
	public static String findClassificationCode(String classificationId) {
		if (classifications == null) return null;
		for (cClassificationReduced tmpstock : classifications) {
			if (pBasics.isEquals(tmpstock.id, classificationId)) return tmpstock.code;
		}
		return null;
	}

	public static String findDepartmentCode(String departmentId) {
		if (departmentCodes == null) return null;
		for (cDepartmentCode tmpstock : departmentCodes) {
			if (pBasics.isEquals(tmpstock.id, departmentId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Used for matrix rows, where a null result is still inserted as Codigo_Diferenciacion.
	 */
	public static String findMatrixCode(String matrixId) {
		if (matrix == null) return null;
		for (cMatrixReduced tmpstock : matrix) {
			if (pBasics.isEquals(tmpstock.id, matrixId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Resolves the codes written to tm_ArticulosModificadores; a miss is stored as null.
	 */
	public static String findModifierCode(String modifierId) {
		if (modifiers == null) return null;
		for (cModifierReduced tmpstock : modifiers) {
			if (pBasics.isEquals(tmpstock.id, modifierId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Resolves idKitchenOrder into the OrderCocina column.
	 */
	public static String findOrderCode(String orderId) {
		if (orders == null) return null;
		for (cOrderReduced tmpstock : orders) {
			if (pBasics.isEquals(tmpstock.id, orderId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Resolves idPack into the TipoPack column.
	 */
	public static String findPackCode(String packId) {
		if (packs == null) return null;
		for (cPackReduced tmpstock : packs) {
			if (pBasics.isEquals(tmpstock.id, packId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Private; it resolves both the owner id for PerteneceA and the supplement ids in
	 * insertSupplementsDetails.
	 */
	private static String findProductCode(String productId) {
		if (productCodes == null) return null;
		for (cProductCode tmpstock : productCodes) {
			if (pBasics.isEquals(tmpstock.id, productId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Resolves idArea into the GrupoProd column.
	 */
	public static String findProductionCode(String productionId) {
		if (productions == null) return null;
		for (cProduction tmpstock : productions) {
			if (pBasics.isEquals(tmpstock.id, productionId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Resolves idSubDepartment into the SubFamilia column.
	 */
	public static String findSubDepartmentCode(String subDepartmentId) {
		if (subDepartments == null) return null;
		for (cSubDepartment tmpstock : subDepartments) {
			if (pBasics.isEquals(tmpstock.id, subDepartmentId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Private; it resolves both the sale tax for IVA and the purchase tax for IVA2.
	 */
	private static String findTaxCode(String taxId) {
		if (taxes == null) return null;
		for (cTax tmpstock : taxes) {
			if (pBasics.isEquals(tmpstock.id, taxId)) return tmpstock.code;
		}
		return null;
	}

	/**
	 * Writes a tm_ArticulosPad row only when the product has kiosk details. The text is chosen
	 * like NombreCocina (the LanguageMapLookup value, then the companyCode entry, else empty), and
	 * the image is handled in URL or downloaded form, sized through pImage.BitmapSize.Kiosk.
	 */
	public static void insertKioskDetail(String companyCode, final fpGenericDataSource dataConnection, cProduct model) {
		String filePath = null;

		String productCode = model.code;
		if (model.kioskDetail != null) {
			ContentValues valuesObj = new ContentValues();
			valuesObj.put("Codigo", model.code);
			if (model.kioskDetail.infoMulti != null) {
				if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.kioskDetail.infoMulti)))
					valuesObj.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.kioskDetail.infoMulti));
				else
					valuesObj.put("Info", model.kioskDetail.infoMulti.get(companyCode));
			} else valuesObj.put("Info", "");
			if (pBasics.isNotNullAndEmpty(model.kioskDetail.thumbnail)) {
				if (isUseUrlForImages()) {
					valuesObj.put("Url", model.kioskDetail.thumbnail);
					valuesObj.putNull("Imagen");
				} else {
					filePath = pImageDir.getImageForUrl(model.kioskDetail.thumbnail);
					filePath = pDownloader.LargeDownloadFromUrl(model.kioskDetail.thumbnail, filePath, null, 0, false);
					valuesObj.put("Imagen", pImage.getBytesFromFileLimited(filePath, pImage.BitmapSize.Kiosk));
				}
			} else {
				valuesObj.putNull("Imagen");
			}
			// As in addRow, the downloaded file is deleted only after the row holding its bytes
			// has been inserted.
			dataConnection.insert("tm_ArticulosPad", valuesObj);
			if (pBasics.isNotNullAndEmpty(filePath)) FileDeleter.deleteFile(filePath);
		}
	}

	/**
	 * Counterpart of insertKioskDetail for monitor details, writing to tm_ArticulosInfoExtra; its
	 * images are also scaled with BitmapSize.Kiosk.
	 */
	public static void insertMonitorDetail(String companyCode, fpGenericDataSource dataConnection, cProduct model) {
		String filePath = null;

		String productCode = model.code;

		if (model.monitorDetail != null) {
			ContentValues valuesObj = new ContentValues();
			valuesObj.put("Codigo", model.code);
			if (model.monitorDetail.infoMulti != null) {
				if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.monitorDetail.infoMulti)))
					valuesObj.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, model.monitorDetail.infoMulti));
				else
					valuesObj.put("Info", model.monitorDetail.infoMulti.get(companyCode));
			} else valuesObj.put("Info", "");
			if (pBasics.isNotNullAndEmpty(model.monitorDetail.thumbnail)) {
				if (isUseUrlForImages()) {
					valuesObj.put("Url", model.monitorDetail.thumbnail);
					valuesObj.putNull("Imagen");
				} else {
					filePath = pImageDir.getImageForUrl(model.monitorDetail.thumbnail);
					filePath = pDownloader.LargeDownloadFromUrl(model.monitorDetail.thumbnail, filePath, null, 0, false);
					valuesObj.put("Imagen", pImage.getBytesFromFileLimited(filePath, pImage.BitmapSize.Kiosk));
				}
			} else {
				valuesObj.putNull("Imagen");
			}
			dataConnection.insert("tm_ArticulosInfoExtra", valuesObj);
			if (pBasics.isNotNullAndEmpty(filePath)) FileDeleter.deleteFile(filePath);
		}
	}

	/**
	 * Writes one tm_ArticulosPropiedades row per group entry whose id is non-empty and known to
	 * the classifications cache; other entries are skipped rather than stored with a null code.
	 */
	public static void insertProductProperties(fpGenericDataSource dataConnection, cProduct model) {
		String productCode = model.code;

		if (model.groupDetail != null) {
			for (cProduct.GroupDetail aGroupDetail : model.groupDetail) {
				if ((pBasics.isNotNullAndEmpty(aGroupDetail.idGroup)) && (cDownloadProducts.findClassificationCode(aGroupDetail.idGroup) != null)) {
					ContentValues gruposArticulosValues = new ContentValues();
					gruposArticulosValues.put("Codigo_Articulo", model.code);
					gruposArticulosValues.put("Codigo_Propiedad", cDownloadProducts.findClassificationCode(aGroupDetail.idGroup));
					gruposArticulosValues.put("Valor_Propiedad", aGroupDetail.value);
					dataConnection.insert("tm_ArticulosPropiedades", gruposArticulosValues);
				}
			}
		}
	}

	/**
	 * Writes one tm_ArticulosDiferenciaciones row per matrix entry with no filter, so an unknown
	 * matrix id produces a null Codigo_Diferenciacion.
	 */
	public static void insertMatrixDetails(fpGenericDataSource dataConnection, cProduct model) {
		String productCode = model.code;

		if (model.matrixDetail != null) {
			for (cProduct.MatrixDetail aMatrixDetail : model.matrixDetail) {
				ContentValues matrixArticulosValues = new ContentValues();
				matrixArticulosValues.put("Codigo_Articulo", model.code);
				matrixArticulosValues.put("Codigo_Diferenciacion", cDownloadProducts.findMatrixCode(aMatrixDetail.idMatrix));
				matrixArticulosValues.put("Valor_Diferenciacion", aMatrixDetail.value);
				dataConnection.insert("tm_ArticulosDiferenciaciones", matrixArticulosValues);
			}
		}
	}

	/**
	 * Writes one tm_ArticulosModificadores row per modifier entry, with the code resolved through
	 * the modifiers cache.
	 */
	public static void insertModifiersDetails(fpGenericDataSource dataConnection, cProduct model) {
		String productCode = model.code;

		if (model.modifiersDetail != null) {
			for (cProduct.ModifiersDetail aModifiersDetail : model.modifiersDetail) {
				ContentValues modifiersArticulosValues = new ContentValues();
				modifiersArticulosValues.put("Codigo_Articulo", model.code);
				modifiersArticulosValues.put("Codigo_Modificador", cDownloadProducts.findModifierCode(aModifiersDetail.idModifier));
				dataConnection.insert("tm_ArticulosModificadores", modifiersArticulosValues);
			}
		}
	}

	/**
	 * Pack rows copy the cloud values directly; codeProduct is stored as Codigo_Pack without any
	 * cache lookup.
	 */
	public static void insertPacksDetails(fpGenericDataSource dataConnection, cProduct model) {
		String productCode = model.code;

		if (model.packDetail != null) {
			for (cProduct.PackDetail aPackDetail : model.packDetail) {
				ContentValues packsArticulosValues = new ContentValues();
				packsArticulosValues.put("Codigo_Articulo", model.code);
				packsArticulosValues.put("Codigo_Pack", aPackDetail.codeProduct);
				packsArticulosValues.put("Grupo", aPackDetail.codePackDetail);
				packsArticulosValues.put("Recargo", aPackDetail.surcharge);
				packsArticulosValues.put("TipoRecargo", aPackDetail.surchargeKind);
				packsArticulosValues.put("ModoImpresion", aPackDetail.printMode);
				packsArticulosValues.put("AutoInsercion", aPackDetail.autoInsert);
				packsArticulosValues.put("Orden", aPackDetail.order);
				dataConnection.insert("tm_ArticulosPacks", packsArticulosValues);
			}
		}
	}

	/**
	 * Supplement ids go through findProductCode, and one tm_ArticulosSuplementos row is written
	 * per entry.
	 */
	public static void insertSupplementsDetails(fpGenericDataSource dataConnection, cProduct model) {
		String productCode = model.code;

		if (model.supplementDetail != null) {
			for (cProduct.SupplementDetail aSupplementDetail : model.supplementDetail) {
				ContentValues supplementsArticulosValues = new ContentValues();
				supplementsArticulosValues.put("Codigo_Articulo", model.code);
				supplementsArticulosValues.put("Codigo_Suplemento", cDownloadProducts.findProductCode(aSupplementDetail.idSupplement));
				dataConnection.insert("tm_ArticulosSuplementos", supplementsArticulosValues);
			}
		}
	}

	/**
	 * Each setter replaces its cache wholesale; the matching doCache step calls it after a
	 * successful request.
	 */
	public static void setAllergens(cAllergen[] allergens) {
		cDownloadProducts.allergens = allergens;
	}

	public static void setBusinessSources(cBusinessSource[] businessSources) {
		cDownloadProducts.businessSources = businessSources;
	}

	public static void setClassifications(cClassificationReduced[] classifications) {
		cDownloadProducts.classifications = classifications;
	}

	public static void setDepartmentCodes(cDepartmentCode[] departmentCodes) {
		cDownloadProducts.departmentCodes = departmentCodes;
	}

	public static void setMatrix(cMatrixReduced[] matrix) {
		cDownloadProducts.matrix = matrix;
	}

	public static void setModifiers(cModifierReduced[] modifiers) {
		cDownloadProducts.modifiers = modifiers;
	}

	public static void setOrders(cOrderReduced[] orders) {
		cDownloadProducts.orders = orders;
	}

	public static void setPacks(cPackReduced[] packs) {
		cDownloadProducts.packs = packs;
	}

	public static void setProductCodes(cProductCode[] productCodes) {
		cDownloadProducts.productCodes = productCodes;
	}

	public static void setProductions(cProduction[] productions) {
		cDownloadProducts.productions = productions;
	}

	public static void setSubDepartments(cSubDepartment[] subDepartments) {
		cDownloadProducts.subDepartments = subDepartments;
	}

	public static void setTaxes(cTax[] taxes) {
		cDownloadProducts.taxes = taxes;
	}

	/**
	 * Applies one sync tracker entry. Insert and Edit copy every cache from cDownloadCache, fetch
	 * the single product and rewrite its rows in one transaction on a temporary connection. Delete
	 * removes the rows directly, and Reload refetches every page from 0. A null tracker counts as
	 * success.
	 */
	public static void processTracker(final cTracker trackerObj, final IProcessDataCallback callback) {
		if (trackerObj!=null) {
			switch (trackerObj.getKind()) {
				case Insert:
				case Edit: {
					// The caches must be set before addRow runs; the productions field is fed from
					// cDownloadCache.productionGroups.
					cDownloadProducts.taxes = cDownloadCache.taxes;
					cDownloadProducts.productCodes = cDownloadCache.productCodes;
					cDownloadProducts.departmentCodes = cDownloadCache.departmentCodes;
					cDownloadProducts.packs = cDownloadCache.packs;
					cDownloadProducts.productions = cDownloadCache.productionGroups;
					cDownloadProducts.orders = cDownloadCache.orders;
					cDownloadProducts.allergens = cDownloadCache.allergens;
					cDownloadProducts.modifiers = cDownloadCache.modifiers;
					cDownloadProducts.classifications = cDownloadCache.classifications;
					cDownloadProducts.matrix = cDownloadCache.matrix;
					cDownloadProducts.subDepartments = cDownloadCache.subDepartments;
					cDownloadProducts.businessSources = cDownloadCache.businessSources;

					// The company language setting is the key into the multilingual maps, the same
					// value processData reads.
					final String companyCode = fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG");
					cRestfulGetProduct request = new cRestfulGetProduct(trackerObj.idData);
					request.setRequestCallback(new cRestfulBase.RequestCallback() {
						@Override
						public void onStep(String message) {
						}

						@Override
						public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
							if (result == cRestfulBase.RequestResultStatus.Successful) {
								// A fresh temporary connection per tracker keeps the delete and
								// the insert in one transaction; it is destroyed after the commit.
								fpGenericDataSource dataConnection = cDownloadSkeleton.createTemporalDataConnection();
								dataConnection.beginTransaction();
								switch (trackerObj.getKind()) {
									case Insert: {
										// Insert first deletes any rows under trackerObj.code, so
										// replaying it replaces that product instead of adding a
										// second copy.
										deleteRow(dataConnection, trackerObj.code);
										addRow(companyCode, dataConnection, (cProduct) model);
										break;
									}
									case Edit: {
										// Edit removes the rows under the tracker's code and then
										// adds the fetched product under model.code.
										modifyRow(companyCode, dataConnection, (cProduct) model, trackerObj.code);
										break;
									}
									case Delete: {
										break;
									}
								}
								dataConnection.commitTransaction();
								cDownloadSkeleton.destroyTemporalDataConnection(dataConnection);
								if (callback != null) callback.completed(true);
							} else {
								if (callback != null) callback.completed(false);
							}
						}
					});
					request.run();
					break;
				}
				case Delete: {
					// Delete needs no download: deleteRow runs on a temporary connection without
					// an explicit transaction.
					fpGenericDataSource dataConnection = cDownloadSkeleton.createTemporalDataConnection();
					deleteRow(dataConnection, trackerObj.code);
					cDownloadSkeleton.destroyTemporalDataConnection(dataConnection);
					if (callback != null) callback.completed(true);
					break;
				}
				// Reload copies the same caches and then pages sequentially through the whole
				// catalogue; page 0 clears the product tables first.
				case Reload: {
					cDownloadProducts.taxes = cDownloadCache.taxes;
					cDownloadProducts.productCodes = cDownloadCache.productCodes;
					cDownloadProducts.departmentCodes = cDownloadCache.departmentCodes;
					cDownloadProducts.packs = cDownloadCache.packs;
					cDownloadProducts.productions = cDownloadCache.productionGroups;
					cDownloadProducts.orders = cDownloadCache.orders;
					cDownloadProducts.allergens = cDownloadCache.allergens;
					cDownloadProducts.modifiers = cDownloadCache.modifiers;
					cDownloadProducts.classifications = cDownloadCache.classifications;
					cDownloadProducts.matrix = cDownloadCache.matrix;
					cDownloadProducts.subDepartments = cDownloadCache.subDepartments;
					cDownloadProducts.businessSources = cDownloadCache.businessSources;
					final fpGenericDataSource dataConnection = cDownloadSkeleton.createTemporalDataConnection();
					fetchProductPage(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"), dataConnection, 0, new IProcessDataCallback() {
						@Override
						public void completed(boolean completed) {
							// The temporary connection stays open until the last page is stored,
							// and is destroyed before the result is reported.
							cDownloadSkeleton.destroyTemporalDataConnection(dataConnection);
							if (callback != null) callback.completed(completed);
						}
					});
					break;
				}
			}
		} else if (callback != null) callback.completed(true);
	}

	/**
	 * Replaces by code: deletes everything under productCode, then inserts the model.
	 */
	public static void modifyRow(String companyCode, fpGenericDataSource dataConnection, cProduct model, String productCode) {
		deleteRow(dataConnection, productCode);
		addRow(companyCode, dataConnection, model);
	}

	/**
	 * Stores every language entry of the text maps as translations: nameMulti under PROD and
	 * kitchenNameMulti under NCOC through SetTranslationForClassCode, and kiosk info under PROD
	 * and monitor info under PROI through the Pad variant. Each map key goes through
	 * getLanguageForIso and then GetLanguageAllFromIso, and entries that give -1 are skipped.
	 * These class codes are the ones deleteRow and clearAllTables clear.
	 */
	public static void insertTranslations(fpGenericDataSource dataConnection, cProduct model) {
		cTranslations.GetLanguageIsoFromCode(0);
		if (model.nameMulti!=null) {
			for(Map.Entry<String, String> entry : model.nameMulti.entrySet()) {
				int after = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
				if (after!=-1) {
					cTranslations.SetTranslationForClassCode(dataConnection, "PROD", model.code, after, entry.getValue());
				}
			}
		}

		if (model.kitchenNameMulti!=null) {
			for(Map.Entry<String, String> entry : model.kitchenNameMulti.entrySet()) {
				int after = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
				if (after!=-1) {
					cTranslations.SetTranslationForClassCode(dataConnection, "NCOC", model.code, after, entry.getValue());
				}
			}
		}

		if (model.kioskDetail!=null) {
			cTranslations.GetLanguageIsoFromCode(0);
			if (model.kioskDetail.infoMulti!=null) {
				for(Map.Entry<String, String> entry : model.kioskDetail.infoMulti.entrySet()) {
					int after = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
					if (after!=-1) {
						cTranslations.SetTranslationPadForClassCode(dataConnection, "PROD", model.code, after, entry.getValue());
					}
				}
			}
		}

		if (model.monitorDetail!=null) {
			cTranslations.GetLanguageIsoFromCode(0);
			if (model.monitorDetail.infoMulti!=null) {
				for(Map.Entry<String, String> entry : model.monitorDetail.infoMulti.entrySet()) {
					int after = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
					if (after!=-1) {
						cTranslations.SetTranslationPadForClassCode(dataConnection, "PROI", model.code, after, entry.getValue());
					}
				}
			}
		}

	}

	/**
	 * Accessor for the shared static semaphore used by the paging handlers.
	 */
	public static Semaphore getSemaphore() {
		return semaphore;
	}

	/**
	 * Chain step: it caches allergens and then continues with doCacheModifiers. Unlike the other
	 * steps, its request takes no company argument.
	 */
	public void doCacheAllergens(final IProcessDataCallback callback) {
		cRestfulGetAllergens request = new cRestfulGetAllergens();
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setAllergens((cAllergen[]) model);
					doCacheModifiers(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Last step of the chain; success here is the only place the chain reports true.
	 */
	public void doCacheBusinessSources(final IProcessDataCallback callback) {
		cRestfulGetBusinessSources request = new cRestfulGetBusinessSources(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setBusinessSources((cBusinessSource[]) model);
					if (callback != null) callback.completed(true);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches classifications and then continues with doCacheMatrix.
	 */
	public void doCacheClassifications(final IProcessDataCallback callback) {
		cRestfulGetClassificationsReduced request = new cRestfulGetClassificationsReduced(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setClassifications((cClassificationReduced[]) model);
					doCacheMatrix(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches department codes and then continues with doCachePacks.
	 */
	public void doCacheDepartments(final IProcessDataCallback callback) {
		cRestfulGetDepartmentCodes request = new cRestfulGetDepartmentCodes(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setDepartmentCodes((cDepartmentCode[]) model);
					doCachePacks(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches matrix entries and then continues with doCacheSubDepartments.
	 */
	public void doCacheMatrix(final IProcessDataCallback callback) {
		cRestfulGetMatrixReduced request = new cRestfulGetMatrixReduced(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setMatrix((cMatrixReduced[]) model);
					doCacheSubDepartments(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches modifiers and then continues with doCacheClassifications.
	 */
	public void doCacheModifiers(final IProcessDataCallback callback) {
		cRestfulGetModifiersReduced request = new cRestfulGetModifiersReduced(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setModifiers((cModifierReduced[]) model);
					doCacheClassifications(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches kitchen orders and then continues with doCacheAllergens.
	 */
	public void doCacheOrders(final IProcessDataCallback callback) {
		cRestfulGetOrdersReduced request = new cRestfulGetOrdersReduced(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setOrders((cOrderReduced[]) model);
					doCacheAllergens(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches packs and then continues with doCacheProductionGroups.
	 */
	public void doCachePacks(final IProcessDataCallback callback) {
		cRestfulGetPacksReduced request = new cRestfulGetPacksReduced(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setPacks((cPackReduced[]) model);
					doCacheProductionGroups(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches product codes, which owner and supplement lookups need, and then
	 * continues with doCacheDepartments.
	 */
	public void doCacheProductCodes(final IProcessDataCallback callback) {
		cRestfulGetProductCodes request = new cRestfulGetProductCodes(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setProductCodes((cProductCode[]) model);
					doCacheDepartments(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches production groups into the productions field and then continues with
	 * doCacheOrders.
	 */
	public void doCacheProductionGroups(final IProcessDataCallback callback) {
		cRestfulGetProductions request = new cRestfulGetProductions(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setProductions((cProduction[]) model);
					doCacheOrders(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Chain step: it caches sub-departments and then continues with doCacheBusinessSources.
	 */
	public void doCacheSubDepartments(final IProcessDataCallback callback) {
		cRestfulGetSubDepartments request = new cRestfulGetSubDepartments(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setSubDepartments((cSubDepartment[]) model);
					doCacheBusinessSources(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	// Starts the chain of lookup caches needed before products can be stored
	public void doCacheTaxes(final IProcessDataCallback callback) {
		// First step of the chain; on success it continues with doCacheProductCodes, and on
		// failure it reports false at once.
		cRestfulGetTaxes request = new cRestfulGetTaxes(cCloudCommon.getSelectedCompany());
		request.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String message) {}

			@Override
			public void onFinished(Object nativeData, cRestfulBase.RequestResultStatus result, Object model) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadProducts.setTaxes((cTax[]) model);
					doCacheProductCodes(callback);
				} else {
					if (callback != null) callback.completed(false);
				}
			}
		});
		request.run();
	}

	/**
	 * Opens genericData read-write on connection id main over tm_Articulos; processProductBatch
	 * writes every bulk page through it.
	 */
	@Override
	public void createDataConnection() {
		genericData = new fpGenericDataSource(null);
		genericData.setConnectionId("main");
		genericData.setQuery("SELECT * FROM tm_Articulos order by Codigo");
		genericData.setIsReadOnly(false);
		genericData.activateDataConnection(false);
	}

	@Override
	public void meetRequirements(final IProcessDataCallback callback) {
		doCacheTaxes(callback);
	}

	@Override
	public void clearAllData() {
		// The same wipe that page 0 triggers during a download.
		clearAllTables();
	}

	@Override
	public void processData(final IProcessDataCallback callback) {
		// Starts a bulk download from page 0; the outer callback receives the last page's result
		// or a failure.
		final String companyCode = fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG");
		fetchProductList(companyCode,0,new IProcessDataCallback() {
			@Override
			public void completed(boolean completed) {
				if (callback!=null) callback.completed(completed);
			}
		});
	}
}
