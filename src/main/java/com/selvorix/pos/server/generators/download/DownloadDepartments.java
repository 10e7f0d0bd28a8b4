/*
 * Downloads departments from the cloud service into the local tm_Familias table, with kiosk
 * details in tm_FamiliasPad and per-language texts in the translations store. A full download
 * first asks the server for a count, then fetches pages starting at page 0. While a page is
 * stored, its callback starts a thread that requests the next page, and a static single-permit
 * semaphore lets only one page callback store rows at a time. processTracker applies one tracked
 * insert, edit or delete through a temporary connection. The static row helpers serve both paths,
 * and each one also deletes the image files kept for the department's code.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartment;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartments;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentsCount;
import com.selvorix.pos.commons.syncro.structs.Department;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class DownloadDepartments extends DownloadSkeleton {
	public static String dialogSubCaption = "CLOUD_DOWNLOADING_DEPARTMENTS";
	/**
	 * Set by completeOnce, which passes a result to its callback only while this flag is still
	 * false, so at most one result goes out per instance.
	 */
	public boolean finished = false;

	@Override
	public void clearAllData() {
		// Empties both department tables, both kinds of FAMI translations and every stored image,
		// covering everything addRow writes.
		doDeleteTable("tm_Familias");
		doDeleteTable("tm_FamiliasPad");
		cTranslations.clearTranslationsForClassCode("FAMI",null);
		cTranslations.clearTranslationsPadForClassCode("FAMI",null);
		pImageDir.DeleteAllImages();
	}

	@Override
	public void processData(final IProcessDataCallback callback) {
		new RestfulServerGetDepartmentsCount().
				setRequestCallback(new cRestfulBase.RequestCallback() {
					@Override
					public void onStep(String step) {

					}

					@Override
					public void onFinished(Object extraParams, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
						if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
							if (data != null) {
								// The count arrives as text in resultText and is parsed here, so a
								// non-numeric value throws NumberFormatException inside this
								// callback. Paging starts at page 0, and the outer callback is
								// passed on to the final page.
								requestPageFrom(DownloadDepartments.this, Integer.parseInt(((SimpleResult) data).resultText), 0, new IProcessDataCallback() {
									@Override
									public void completed(boolean success) {
										if (callback != null)
											callback.completed(success);
									}
								});
							} else {
								// A successful reply with no data counts as success with nothing
								// downloaded.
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
		// insertPage writes through this genericData field, so it must be set before any page
		// arrives.
		genericData = new fpGenericDataSource(null);
		genericData.setConnectionId("main");
		genericData.setQuery("SELECT * FROM tm_Familias order by Codigo");
		genericData.setIsReadOnly(false);
		genericData.activateDataConnection(false);
	}

	public static void addRow(fpGenericDataSource genericData, Department data) {
		// The main row is written first, then the kiosk row and translations, and then any image
		// files stored for this code are deleted.
		genericData.insert("tm_Familias", DownloadDepartments.toContentValues(data));
		insertKioskRow(genericData, data);
		insertTranslations(genericData, data);

		pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, data.code);
	}

	/**
	 * Removes everything addRow creates for one code: both table rows, both kinds of translations
	 * and the image files.
	 */
	public static void deleteRow(fpGenericDataSource genericData, String id) {
		genericData.delete("tm_Familias", "Codigo=?", new String[]{id});
		genericData.delete("tm_FamiliasPad", "Codigo=?", new String[]{id});
		cTranslations.clearTranslationsForClassCode("FAMI", id);
		cTranslations.clearTranslationsPadForClassCode("FAMI", id);
		pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, id);
	}

	public static ContentValues toContentValues(Department department) {
		ContentValues newRow = new ContentValues();
		newRow.put("Codigo", department.code);
		newRow.put("DepartmentId", department.id);
		// Name takes the value for language index 0 from the multi-language map, or an empty
		// string when there is no map.
		if (department.nameMulti != null)
			newRow.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, department.nameMulti));
		else
			newRow.put("Nombre", "");
		// Color is parsed with Long.valueOf, so a non-numeric color string throws
		// NumberFormatException and no row is built.
		if (pBasics.isNotNullAndEmpty(department.color))
			newRow.put("Color", Long.valueOf(department.color));
		else
			newRow.putNull("Color");
		// Visibility is stored as the letter "A" when visible and "I" when not.
		newRow.put("Visible", ((department.visible) ? "A" : "I"));
		newRow.put("Orden", department.order);
		// The image comes as Base64 text and is decoded with default flags into a blob.
		if (department.image != null)
			newRow.put("Imagen", Base64.decode(department.image,0));
		else
			newRow.putNull("Imagen");
		if (pBasics.isNotNullAndEmpty(department.url))
			newRow.put("Url", department.url);
		else
			newRow.putNull( "Url");
		newRow.put("Grupo", department.idDepartmentGroup);

		return newRow;
	}

	public static void insertKioskRow(fpGenericDataSource genericData, Department department) {

		String id = department.code;

		// A kiosk row is written only when the department has kiosk data. Unlike the main row,
		// Imagen is left out entirely rather than set to null when no image is present.
		if (department.kiosk != null) {
			ContentValues newRow = new ContentValues();
			newRow.put("Codigo", department.code);
			if (department.kiosk.infoMulti != null)
				newRow.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, department.kiosk.infoMulti));
			else
				newRow.put("Info", "");
			if (department.kiosk.image != null)
				newRow.put("Imagen", Base64.decode(department.kiosk.image,0));

			if (pBasics.isNotNullAndEmpty(department.kiosk.url))
				newRow.put("Url", department.kiosk.url);
			else
				newRow.putNull( "Url");

			genericData.insert("tm_FamiliasPad", newRow);
		}
	}

	public static void insertTranslations(fpGenericDataSource genericData, Department department) {
		int iso;
		iso = cTranslations.GetLanguageIsoFromCode(0);
		if (department.nameMulti != null) {
			// Each map key is an ISO language code that is turned into a language number. Entries
			// whose lookup returns -1 are skipped, so unknown languages are dropped rather than
			// stored.
			for (Map.Entry<String, String> entry : department.nameMulti.entrySet()) {
				int lng = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
				if (lng != -1)
					cTranslations.SetTranslationForClassCode(genericData, "FAMI", department.code,lng, entry.getValue());
			}
		}

		if (department.kiosk != null) {
			iso = cTranslations.GetLanguageIsoFromCode(0);
			if (department.kiosk.infoMulti != null) {
				// Kiosk info texts go to the pad translation store rather than the main one, under
				// the same FAMI class code.
				for (Map.Entry<String, String> entry : department.kiosk.infoMulti.entrySet()) {
					int lng = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
					if (lng != -1)
						cTranslations.SetTranslationPadForClassCode(genericData, "FAMI", department.code,lng, entry.getValue());
				}
			}
		}
	}

	public static void modifyRow(fpGenericDataSource genericData, Department dataObject, String id) {
		// The main row is updated in place, while the kiosk row is deleted and inserted again,
		// because the department may gain or lose kiosk data between versions.
		genericData.modify("tm_Familias", DownloadDepartments.toContentValues(dataObject), "Codigo=?", new String[]{id});
		genericData.delete("tm_FamiliasPad", "Codigo=?", new String[]{id});
		insertKioskRow(genericData, dataObject);
		insertTranslations(null, dataObject);

		pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, dataObject.code);
	}

	/**
	 * Static, so one permit is shared by every download of departments in the process.
	 */
	public static Semaphore downloadSemaphore = new Semaphore(1);

	public static Semaphore getDownloadSemaphore() {
		return downloadSemaphore;
	}

	public final void completeOnce(IProcessDataCallback callback, boolean result) {
		if (!finished) {
			if (callback != null)
				callback.completed(result);
		}
		finished = true;
	}

	/**
	 * Handles the reply to one page request. It keeps the total, the page number and the outer
	 * callback so that the next page's request can be built from them.
	 */
	private static class DepartmentPageCallback implements cRestfulBase.RequestCallback {
		private final IProcessDataCallback callback;
		private final int pageNumber;
		private final DownloadDepartments departments;
		private final int total;

		public DepartmentPageCallback(final DownloadDepartments departments, final int total, final int pageNumber, final IProcessDataCallback callback) {
			this.departments = departments;
			this.total = total;
			this.pageNumber = pageNumber;
			this.callback = callback;
		}

		@Override
		public void onStep(String step) {

		}

		@Override
		public void onFinished(Object extraParams, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
			try {
				// Blocks until the previous page's PageDoneCallback releases the permit, so two
				// pages never insert at the same time.
				getDownloadSemaphore().acquire();
				if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
					// The next page is requested while this one is stored; the semaphore keeps the inserts in sequence.
					if (total > ((pageNumber + 1) * RestfulServerGetDepartments.PAGE_SIZE)) {
						new PageFetchThread(this).start();
					}
					// The data is cast to Department[]. PageDoneCallback releases the permit once
					// the page is committed.
					departments.insertPage(
							(Department[]) data,
							total,
							pageNumber,
							new PageDoneCallback(this));
				} else {
					// On a failed request the permit is released so waiting pages are not blocked,
					// and the outer callback receives false.
					downloadSemaphore.release();
					if (callback != null)
						callback.completed(false);
				}
			} catch(Exception e) {
				try {
					getDownloadSemaphore().release();
				} catch(Exception ineer) {

				}
				if (callback != null)
					callback.completed(false);
			}
		}
	}

	/**
	 * Requests the page after the callback's page, with the same total and outer callback, on its
	 * own thread.
	 */
	private static class PageFetchThread extends Thread {

		private final DepartmentPageCallback pageCallback;

		public PageFetchThread(DepartmentPageCallback departmentPageCallback) {
			this.pageCallback = departmentPageCallback;
		}

		@Override
		public void run() {
			requestPageFrom(
					pageCallback.departments,
					pageCallback.total,
					pageCallback.pageNumber + 1,
					pageCallback.callback
			);
		}
	}

	/**
	 * Runs after a page is committed. It always releases the permit, and it reports success to the
	 * outer callback only for the last page, using the same test as DepartmentPageCallback.
	 */
	private static class PageDoneCallback implements IProcessDataCallback {
		private final DepartmentPageCallback pageCallback;

		public PageDoneCallback(DepartmentPageCallback pageCallback) {
			this.pageCallback = pageCallback;
		}

		@Override
		public void completed(boolean result) {
			if (pageCallback.total > ((pageCallback.pageNumber + 1) * RestfulServerGetDepartments.PAGE_SIZE)) {
				getDownloadSemaphore().release();
			} else {
				getDownloadSemaphore().release();
				if (pageCallback.callback != null)
					pageCallback.callback.completed(true);
			}
		}
	}

	public final void insertPage(Department[] value, int total, int request, IProcessDataCallback callback) {
		// The loop runs one step past the end. Index 0 opens a transaction, each real index adds
		// one row, and the extra step commits and reports completion.
		for (int i=0; i<=value.length;i++) {
			if (i != value.length) {
				if (i==0)
					genericData.beginTransaction();

				StringBuilder builder = new StringBuilder();
				TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,DownloadDepartments.dialogSubCaption, builder, " (");
				// The position shown is 1-based across all pages. With a page size of 100, request
				// 2 and i 4, it shows 205.
				builder.append(((RestfulServerGetDepartments.PAGE_SIZE * request) + i+ 1));
				builder.append(" ");
				builder.append(psCommon.INSTANCE.getMasterLanguageString("of"));
				builder.append(" ");
				builder.append(total);
				builder.append(")");
				ProgressDialogCustomized.setSubCaption(builder.toString());

				DownloadDepartments.addRow(genericData, value[i]);
			} else {
				genericData.commitTransaction();
				if (callback != null)
					callback.completed(true);
				break;
			}
		}
	}

	public static void insertPageFrom(DownloadDepartments departments, Department[] value, int total, int request, IProcessDataCallback callback) {
		departments.insertPage(value, total, request, callback);
	}

	/**
	 * This static wrapper lets the nested callback classes start a page request on a given
	 * instance.
	 */
	public static void requestPageFrom(DownloadDepartments departments, int total, int request, IProcessDataCallback callback) {
		departments.requestPage(total, request, callback);
	}

	public final void requestPage(final int total, final int request, final IProcessDataCallback callback) {
		// Each page gets its own DepartmentPageCallback, which carries the page number forward to
		// the next request.
		new RestfulServerGetDepartments(request
		).setRequestCallback(new DepartmentPageCallback(this, total, request, callback)
		).run();
	}

	public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
		// A null tracker counts as success with nothing to do.
		if (tracker != null)
		switch (tracker.getKindValue()) {
			case Insert:
			case Edit: {
				new RestfulServerGetDepartment(tracker.getCode()
				).setRequestCallback(new cRestfulBase.RequestCallback() {
					@Override
					public void onStep(String step) {

					}

					@Override
					public void onFinished(Object extraParams, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
						if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {

							fpGenericDataSource genericData = createTemporalDataConnection();
							genericData.beginTransaction();

							// The kind is read again inside the callback. An Insert deletes any
							// existing row for the code first, so the same insert applied twice
							// does not leave duplicates.
							switch (tracker.getKindValue()) {
								case Insert: {
									deleteRow(genericData, tracker.getCode());
									addRow(genericData,  (Department) data);
									break;
								}
								case Edit: {
									modifyRow(genericData, (Department) data, tracker.getCode());
									break;
								}
								default: {
									break;
								}
							}

							// The main row, the kiosk row and the translations written through
							// this connection are committed together, and then the temporary
							// connection is released.
							genericData.commitTransaction();
							destroyTemporalDataConnection(genericData);
							if (callback != null)
								callback.completed(true);
						} else {
							if (callback != null)
								callback.completed(false);
						}
					}
				}).run();
				return;
			}
			case Delete: {
				// A delete needs no server request and runs at once on a temporary connection,
				// without a transaction.
				fpGenericDataSource genericData = createTemporalDataConnection();
				deleteRow(genericData, tracker.getCode());
				destroyTemporalDataConnection(genericData);
				if (callback != null)
					callback.completed(true);
				return;
			}
		} else {
			if (callback != null)
				callback.completed(true);
		}
	}
}
