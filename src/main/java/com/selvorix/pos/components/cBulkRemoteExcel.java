/*
 * Downloads a spreadsheet workbook from a URL in the background and imports its sheets into the
 * local point-of-sale tables, picking an importer by sheet name. Each sheet importer walks the
 * sheet's rows, normalises column values to allowed codes or defaults, and upserts by key: hasRows
 * decides between updateRow and insertRow, and each of these helpers opens and closes its own
 * "main" data source. The product, department and modifier importers also collect prefixed columns
 * into one-row contents and hand them to the translation, kitchen, kiosk, extra-info and price
 * importers. processExcelFile can first require certain sheets and clear tables in assistant mode.
 * The AsyncTask wrapper shows a progress dialog, runs the download and import off the UI thread,
 * and hands a ProcessResult to a listener.
 */
package com.selvorix.pos.components;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.database.cDBAllergens;
import com.selvorix.pos.database.fpGenericImportExport;
import com.selvorix.pos.database.fpGenericImportExport.XLSContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.db.CursorEndChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask whose input is a cBulkExcelParams, whose progress values are strings shown in the
 * dialog, and whose result is a ProcessResult; the static import methods can also be called
 * directly without running the task.
 */
public class cBulkRemoteExcel extends AsyncTask<cBulkRemoteExcel.cBulkExcelParams, String, cBulkRemoteExcel.ProcessResult> {
	public Context theContext = null;

	/**
	 * Callback run from onPostExecute, so it receives the final ProcessResult on the UI thread
	 * after the progress dialog has been cancelled.
	 */
	public interface OnTaskCompleted {
	    void TaskCompleted(ProcessResult result);
	}
	/**
	 * Created in onPreExecute and then used by onProgressUpdate and onPostExecute, so those two
	 * rely on onPreExecute having run first, as AsyncTask.execute guarantees.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Optional listener; onPostExecute skips the call when it is still null.
	 */
	public OnTaskCompleted onTaskCompleted = null;

	/**
	 * Updates the rows of table that match where, using a fresh data source on the "main"
	 * connection with messages silenced. Returns true after the modify call completes without
	 * throwing; any exception closes and destroys the data source and returns false, which the
	 * importers only collect into their success flag while they go on with the next row.
	 */
	public static boolean updateRow(String table, String where, ContentValues values) {
		fpGenericDataSource dsAux = null;
		try {
			dsAux = new fpGenericDataSource(null);
			dsAux.setConnectionId("main");
			dsAux.setSilenced(true);
			dsAux.activateDataConnection();
			// The selection arguments are empty because every caller builds the where clause with
			// its values already inlined as quoted literals.
			dsAux.modify(table, values, where, new String[0]);
			dsAux.closeDataConnection();
			dsAux.destroy();
			return true;
		} catch (Exception ex) {
			if (dsAux != null) {
				dsAux.closeDataConnection();
				dsAux.destroy();
			}
			return false;
		}

	}

	/**
	 * Returns true when SELECT * on table with the given where clause yields a non-null cursor
	 * with at least one row. Any exception gives false, which the importers read as "no existing
	 * row" and therefore answer with an insert attempt instead of an update.
	 */
	public static boolean hasRows(String table, String where) {
		fpGenericDataSource dsAux = null;
		try {
			boolean ret = false;
			dsAux = new fpGenericDataSource(null);
			dsAux.setConnectionId("main");
			dsAux.setQuery("SELECT * from " + table + " where " + where);
			dsAux.activateDataConnection();
			if ((dsAux.getCursor() != null) && (dsAux.getCursor().getCount() > 0))
				ret = true;
			dsAux.closeDataConnection();
			dsAux.destroy();
			return ret;
		} catch (Exception ex) {
			if (dsAux != null) {
				dsAux.closeDataConnection();
				dsAux.destroy();
			}
			return false;
		}
	}

	/**
	 * Empties table through clearData on a "main" data source without activating a connection
	 * first; returns true unless construction or clearing throws.
	 */
	public static boolean clearTable(String table) {
		try {
			fpGenericDataSource dsAux = null;
			dsAux = new fpGenericDataSource(null);
			dsAux.setConnectionId("main");
			dsAux.clearData(table);
			dsAux.destroy();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Inserts one row of values into table on a fresh "main" connection; like updateRow it returns
	 * false instead of throwing, after releasing the data source.
	 */
	public static boolean insertRow(String table, ContentValues values) {
		fpGenericDataSource dsAux = null;
		try {
			dsAux = new fpGenericDataSource(null);
			dsAux.setConnectionId("main");
			dsAux.setSilenced(true);
			dsAux.activateDataConnection();
			dsAux.insert(table, values);
			dsAux.closeDataConnection();
			dsAux.destroy();
			return true;
		} catch (Exception ex) {
			if (dsAux != null) {
				dsAux.closeDataConnection();
				dsAux.destroy();
			}
			return false;
		}
	}

	// True when there are no values or every value is null
	public static boolean isEmptyValues(ContentValues cValues) {
		if (cValues == null) return true;
		boolean hasData = false;
		// The loop checks every entry, so one non-null value anywhere makes the row count as data:
		// {Codigo=null, Nombre="Soup"} is not empty, while {Codigo=null, Nombre=null} is.
		for (Map.Entry<String, Object> entry : cValues.valueSet()) {
			Object value = entry.getValue();
			if (value != null) hasData = true;
		}
		return (!hasData);
	}

	/**
	 * Builds a new ContentValues holding only the listed columns. A column that is missing from
	 * fromValues or null there is stored as an explicit null, so afterwards every listed key is
	 * present unless its value had a type not tested below, in which case that key is left out.
	 */
	public static ContentValues copyColumns(String[] columns, ContentValues fromValues) {
		ContentValues retValues = new ContentValues();

		// Because missing columns come back as explicit nulls, containsKey checks on the result
		// are true for every listed column; importers that need a real value must test the value
		// itself, as the blank-code checks do.
		for (String column : columns) {
			Object oRetValue = fromValues.get(column);
			if (oRetValue == null) {
				retValues.putNull(column);
			} else {
				// A value matches at most one of these instanceof tests, so exactly one typed put
				// runs for each supported type.
				if (oRetValue instanceof String)
					retValues.put(column, (String) oRetValue);
				if (oRetValue instanceof Byte)
					retValues.put(column, (Byte) oRetValue);
				if (oRetValue instanceof Short)
					retValues.put(column, (Short) oRetValue);
				if (oRetValue instanceof Integer)
					retValues.put(column, (Integer) oRetValue);
				if (oRetValue instanceof Long)
					retValues.put(column, (Long) oRetValue);
				if (oRetValue instanceof Float)
					retValues.put(column, (Float) oRetValue);
				if (oRetValue instanceof Boolean)
					retValues.put(column, (Boolean) oRetValue);
				if (oRetValue instanceof Double)
					retValues.put(column, (Double) oRetValue);
				if (oRetValue instanceof byte[])
					retValues.put(column, (byte[]) oRetValue);
			}
		}
		return retValues;
	}

	/**
	 * Renders a solid 80 by 80 square of the given colour and returns it as PNG bytes, used as the
	 * Imagen column for departments and products that carry a Color. RGB_565 stores five, six and
	 * five bits per channel, so the colour is quantised and has no alpha channel; PNG is lossless,
	 * so the quality argument of 100 has no effect on the output.
	 */
	public static byte[] createColorImage(int icolor) {

		int w = 80;
		int h = 80;

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bmp.eraseColor(icolor);


		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Imports department rows into tm_Familias, keyed on Codigo. Each usable row is normalised,
	 * upserted, and then its Translation_ columns, its InfoExtra column and its InfoExtra_ columns
	 * are written through the translation helpers and tm_FamiliasPad. Failures of the main upsert
	 * and of the InfoExtra write turn the result to false but never stop the loop; null content
	 * returns true without touching the database.
	 */
	public static boolean importDepartments(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			// In FullClear mode the whole table is emptied before any row is read, so the sheet
			// then replaces the existing departments instead of merging with them.
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Familias")) success = false;
			}

			for (ContentValues values : content.cv) {
				// Only these five columns feed the department record itself; the translation and
				// extra-info keys are read later from the original row values.
				ContentValues retValues = copyColumns(new String[]{"Codigo", "Nombre", "Visible", "Orden", "Color"}, values);
				if (isEmptyValues(retValues)) continue;
				// Since copyColumns always returns both keys, this test passes for every row; rows
				// are really filtered by the blank-code check that follows.
				if ((!retValues.containsKey("Codigo")) || (!retValues.containsKey("Nombre"))) continue;
				if (!pBasics.isNotNullAndEmpty(retValues.getAsString("Codigo"))) continue;

				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				if (retValues.containsKey("Nombre")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("Nombre"))) {
						cValues.put("Nombre", retValues.getAsString("Nombre"));
					} else {
						// A present but blank name still produces a row, stored under the
						// placeholder name instead of being skipped.
						cValues.put("Nombre", "NO NAME");
					}
				} else cValues.put("Nombre", "NO NAME");

				if (retValues.containsKey("Visible")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("Visible"))) {
						// The switch is case sensitive: "A" and "I" pass through, while "a", "X"
						// or any other text is stored as "A".
						switch (retValues.getAsString("Visible")) {
							case "A":
							case "I":
								cValues.put("Visible", retValues.getAsString("Visible"));
								break;
							default:
								cValues.put("Visible", "A");
						}
					} else {
						cValues.put("Visible", "A");
					}
				} else cValues.put("Visible", "A");

				if (retValues.containsKey("Orden")) {
					try {
						// The text is parsed as a double and truncated, so "3", "3.0" and "3.7"
						// all give 3. Because copyColumns stores a missing Orden as null, parsing
						// null throws and the catch applies the fallback.
						int order = Double.valueOf(retValues.getAsString("Orden")).intValue();
						cValues.put("Orden", order);
					} catch (Exception e) {
						// The fallback order is the row's position found by indexOf, the first
						// entry equal to this row, so the third row of the sheet gets 2 unless an
						// identical earlier row exists.
						cValues.put("Orden", content.cv.indexOf(values));
					}
				} else {
					cValues.put("Orden", content.cv.indexOf(values));
				}

				try {
					if (retValues.containsKey("Color")) {
						if (pBasics.isNotNullAndEmpty(retValues.getAsString("Color"))) {
							// The colour text is read as hex after removing every "#": "#FF8800"
							// gives 16746496, stored as a long. For the image it is cast to int,
							// so "FF112233" becomes -15654349, an ARGB value with full alpha.
							cValues.put("Color", Long.parseLong(retValues.getAsString("Color").replace("#", ""), 16));
							int nColor = (int) Long.parseLong(retValues.getAsString("Color").replace("#", ""), 16);
							byte[] image = createColorImage(nColor);
							cValues.put("Imagen", image);
						} else {
							cValues.putNull("Color");
						}
					}
				} catch (Exception e) {
					cValues.putNull("Color");
				}

				// Upsert keyed on Codigo: an existing department with the same code is updated
				// with the values built above, otherwise a new row is inserted.
				if (hasRows("tm_Familias", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("tm_Familias", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_Familias", cValues)) success = false;
				}

				// Collects every key that contains "Translation_" anywhere, for example
				// "Translation_2", together with the department code under CodigoKind, which
				// importTranslations uses as trCodigo.
				ContentValues itemTranslations = new ContentValues();
				itemTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("Translation_")) {
						// The cast assumes each such value is a String or null; any other type
						// throws ClassCastException, which is not caught here and ends the whole
						// import in doInBackground's catch with Fail.
						itemTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				// The one-row content uses Regular mode so the translation table is not cleared,
				// and the returned flag is not added to this method's success.
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importTranslations(data, "FAMI", ImportModeEnum.Regular);
				}


				// The untranslated InfoExtra text goes to tm_FamiliasPad as its Info column,
				// upserted on the same Codigo.
				if (values.containsKey("InfoExtra")) {
					cValues = new ContentValues();
					cValues.put("Codigo", values.getAsString("Codigo"));
					cValues.put("Info", values.getAsString("InfoExtra"));
					if (hasRows("tm_FamiliasPad", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'")) {
						if (!updateRow("tm_FamiliasPad", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'", cValues))
							success = false;
					} else {
						if (!insertRow("tm_FamiliasPad", cValues)) success = false;
					}
				}

				// Keys containing "InfoExtra_" carry per-language extra info; the plain
				// "InfoExtra" key does not match because it has no underscore.
				ContentValues itemKioskTranslations = new ContentValues();
				itemKioskTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasKioskData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("InfoExtra_")) {
						itemKioskTranslations.put(key, (String) value);
						hasKioskData = true;
					}
				}
				if (hasKioskData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemKioskTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importFamilyExtraTranslations(data, "FAMI", ImportModeEnum.Regular);
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Imports product rows into tm_Articulos, keyed on Codigo. Unlike departments, the raw row is
	 * used, so absent columns really are absent. Each row is normalised column by column,
	 * upserted, and then drives five further imports: translations, kitchen translations, tariff
	 * prices, extra info and kiosk info with their translations. Only the main upserts and the
	 * InfoExtra and InfoKiosk writes affect the returned flag.
	 */
	public static boolean importProducts(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			// FullClear empties the product table and both info tables; prices and translations
			// are not cleared here.
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Articulos")) success = false;
				if (!clearTable("tm_ArticulosPad")) success = false;
				if (!clearTable("tm_ArticulosInfoExtra")) success = false;

			}

			for (ContentValues values : content.cv) {
				// Skips rows whose values are all null, then rows missing any of Codigo, Nombre or
				// Familia as keys, then rows whose code or department is blank.
				if (isEmptyValues(values)) continue;
				if ((!values.containsKey("Codigo")) || (!values.containsKey("Nombre")) || (!values.containsKey("Familia")))
					continue;
				if ((!pBasics.isNotNullAndEmpty(values.getAsString("Codigo"))) || (!pBasics.isNotNullAndEmpty(values.getAsString("Familia"))))
					continue;

				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", values.getAsString("Codigo"));

				if (values.containsKey("Nombre")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Nombre")))
						cValues.put("Nombre", values.getAsString("Nombre"));
					else
						cValues.put("Nombre", "NO NAME");
				} else
					cValues.put("Nombre", "NO NAME");

				// Optional text columns are copied only when the sheet has them; a column the
				// sheet lacks is left out of cValues altogether.
				if (values.containsKey("NombreCocina"))
					cValues.put("NombreCocina", values.getAsString("NombreCocina"));

				// The yes/no flags below all follow one pattern: an allowed code is kept as is,
				// while blank, missing or unknown text falls back to the default, which is "S"
				// here and "N" for most of the other flags. Matching is case sensitive, so "s"
				// becomes "S" only because "S" is the default.
				if (values.containsKey("Visible")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Visible"))) {
						switch (values.getAsString("Visible")) {
							case "S":
							case "N":
								cValues.put("Visible", values.getAsString("Visible"));
								break;
							default:
								cValues.put("Visible", "S");
								break;
						}
					} else {
						cValues.put("Visible", "S");
					}
				} else cValues.put("Visible", "S");

				if (values.containsKey("Estado")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Estado"))) {
						switch (values.getAsString("Estado")) {
							case "A":
							case "I":
								cValues.put("Estado", values.getAsString("Estado"));
								break;
							default:
								cValues.put("Estado", "A");
								break;
						}
					} else {
						cValues.put("Estado", "A");
					}
				} else cValues.put("Estado", "A");

				if (values.containsKey("Balanza")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Balanza"))) {
						switch (values.getAsString("Balanza")) {
							case "S":
							case "N":
								cValues.put("Balanza", values.getAsString("Balanza"));
								break;
							default:
								cValues.put("Balanza", "N");
								break;
						}
					} else {
						cValues.put("Balanza", "N");
					}
				} else cValues.put("Balanza", "N");

				// Only the exact texts "1", "2" and "3" pass; any other text, such as "2.0", is
				// stored as "1".
				if (values.containsKey("Tipo")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Tipo"))) {
						switch (values.getAsString("Tipo")) {
							case "1":
							case "2":
							case "3":
								cValues.put("Tipo", values.getAsString("Tipo"));
								break;
							default:
								cValues.put("Tipo", "1");
								break;
						}
					} else {
						cValues.put("Tipo", "1");
					}
				} else cValues.put("Tipo", "1");

				if (values.containsKey("Familia"))
					cValues.put("Familia", values.getAsString("Familia"));

				// Allowed codes are "S", "N" and "U"; everything else becomes "U".
				if (values.containsKey("PrecioLibre")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("PrecioLibre"))) {
						switch (values.getAsString("PrecioLibre")) {
							case "S":
							case "N":
							case "U":
								cValues.put("PrecioLibre", values.getAsString("PrecioLibre"));
								break;
							default:
								cValues.put("PrecioLibre", "U");
								break;
						}
					} else {
						cValues.put("PrecioLibre", "U");
					}
				} else cValues.put("PrecioLibre", "U");


				if (values.containsKey("CodBarras"))
					cValues.put("CodBarras", values.getAsString("CodBarras"));

				if (values.containsKey("IVA"))
					cValues.put("IVA", values.getAsString("IVA"));

				if (values.containsKey("IVA2"))
					cValues.put("IVA2", values.getAsString("IVA2"));

				if (values.containsKey("Favorito")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Favorito"))) {
						switch (values.getAsString("Favorito")) {
							case "S":
							case "N":
								cValues.put("Favorito", values.getAsString("Favorito"));
								break;
							default:
								cValues.put("Favorito", "N");
								break;
						}
					} else {
						cValues.put("Favorito", "N");
					}
				} else cValues.put("Favorito", "N");

				// Same ordering rule as departments: truncated numeric text, or the row's index in
				// the sheet when Orden is missing or not numeric.
				if (values.containsKey("Orden")) {
					try {
						int order = Double.valueOf(values.getAsString("Orden")).intValue();
						cValues.put("Orden", order);
					} catch (Exception e) {
						cValues.put("Orden", content.cv.indexOf(values));
					}
				} else {
					cValues.put("Orden", content.cv.indexOf(values));
				}

				// Same colour handling as departments: hex text becomes the Color value and an 80
				// by 80 PNG in Imagen, and any failure leaves Color null.
				try {
					if (values.containsKey("Color")) {
						if (pBasics.isNotNullAndEmpty(values.getAsString("Color"))) {
							cValues.put("Color", Long.parseLong(values.getAsString("Color").replace("#", ""), 16));
							int nColor = (int) Long.parseLong(values.getAsString("Color").replace("#", ""), 16);
							byte[] image = createColorImage(nColor);
							cValues.put("Imagen", image);
						} else {
							cValues.putNull("Color");
						}
					}
				} catch (Exception e) {
					cValues.putNull("Color");
				}

				if (values.containsKey("AgeVerification")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("AgeVerification"))) {
						switch (values.getAsString("AgeVerification")) {
							case "S":
							case "N":
								cValues.put("AgeVerification", values.getAsString("AgeVerification"));
								break;
							default:
								cValues.put("AgeVerification", "N");
								break;
						}
					} else {
						cValues.put("AgeVerification", "N");
					}
				} else cValues.put("AgeVerification", "N");

				if (values.containsKey("GrupoProd"))
					cValues.put("GrupoProd", values.getAsString("GrupoProd"));

				if (values.containsKey("FuerzaSuplementos")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("FuerzaSuplementos"))) {
						switch (values.getAsString("FuerzaSuplementos")) {
							case "S":
							case "N":
								cValues.put("FuerzaSuplementos", values.getAsString("FuerzaSuplementos"));
								break;
							default:
								cValues.put("FuerzaSuplementos", "N");
								break;
						}
					} else {
						cValues.put("FuerzaSuplementos", "N");
					}
				} else cValues.put("FuerzaSuplementos", "N");

				if (values.containsKey("FuerzaModificadores")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("FuerzaModificadores"))) {
						switch (values.getAsString("FuerzaModificadores")) {
							case "S":
							case "N":
								cValues.put("FuerzaModificadores", values.getAsString("FuerzaModificadores"));
								break;
							default:
								cValues.put("FuerzaModificadores", "N");
								break;
						}
					} else {
						cValues.put("FuerzaModificadores", "N");
					}
				} else cValues.put("FuerzaModificadores", "N");

				if (values.containsKey("PerteneceA"))
					cValues.put("PerteneceA", values.getAsString("PerteneceA"));

				if (values.containsKey("HasChildren")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("HasChildren"))) {
						switch (values.getAsString("HasChildren")) {
							case "S":
							case "N":
								cValues.put("HasChildren", values.getAsString("HasChildren"));
								break;
							default:
								cValues.put("HasChildren", "N");
								break;
						}
					} else {
						cValues.put("HasChildren", "N");
					}
				} else cValues.put("HasChildren", "N");

				if (values.containsKey("TipoPack"))
					cValues.put("TipoPack", values.getAsString("TipoPack"));

				if (values.containsKey("ControlaStock")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("ControlaStock"))) {
						switch (values.getAsString("ControlaStock")) {
							case "S":
							case "N":
								cValues.put("ControlaStock", values.getAsString("ControlaStock"));
								break;
							default:
								cValues.put("ControlaStock", "N");
								break;
						}
					} else {
						cValues.put("ControlaStock", "N");
					}
				} else cValues.put("ControlaStock", "N");

				if (values.containsKey("Devolucion")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("Devolucion"))) {
						switch (values.getAsString("Devolucion")) {
							case "S":
							case "N":
								cValues.put("Devolucion", values.getAsString("Devolucion"));
								break;
							default:
								cValues.put("Devolucion", "N");
								break;
						}
					} else {
						cValues.put("Devolucion", "N");
					}
				} else cValues.put("Devolucion", "N");

				if (values.containsKey("VendingCode"))
					cValues.put("VendingCode", values.getAsString("VendingCode"));

				if (values.containsKey("OrderCocina"))
					cValues.put("OrderCocina", values.getAsString("OrderCocina"));

				if (values.containsKey("IdFiscal"))
					cValues.put("IdFiscal", values.getAsString("IdFiscal"));

				// Stored as a double; blank, missing or unparsable text all give 1.0, so the
				// column is always set.
				if (values.containsKey("UnidadDefecto")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("UnidadDefecto"))) {
						try {
							cValues.put("UnidadDefecto", Double.valueOf(values.getAsString("UnidadDefecto")));
						} catch (Exception e) {
							cValues.put("UnidadDefecto", Double.valueOf(1.0));
						}
					} else {
						cValues.put("UnidadDefecto", Double.valueOf(1.0));
					}
				} else cValues.put("UnidadDefecto", Double.valueOf(1.0));

				// StMin, StMax, UVendidas and PreparationTime are set only when their text parses
				// as a number; otherwise the column is left out of cValues.
				if (values.containsKey("StMin")) {
					try {
						cValues.put("StMin", Double.valueOf(values.getAsString("StMin")));
					} catch (Exception e) {
					}
				}

				if (values.containsKey("StMax")) {
					try {
						cValues.put("StMax", Double.valueOf(values.getAsString("StMax")));
					} catch (Exception e) {
					}
				}

				if (values.containsKey("UVendidas")) {
					try {
						cValues.put("UVendidas", Double.valueOf(values.getAsString("UVendidas")));
					} catch (Exception e) {
					}
				}

				// A parsed zero is replaced by the integer 1: "0" gives 1, "0.5" gives 0.5, and
				// "abc" or a missing column also give 1.
				if (values.containsKey("UnidadValor")) {
					try {
						if (Double.valueOf(values.getAsString("UnidadValor")) != 0)
							cValues.put("UnidadValor", Double.valueOf(values.getAsString("UnidadValor")));
						else
							cValues.put("UnidadValor", Integer.valueOf(1));
					} catch (Exception e) {
						cValues.put("UnidadValor", Integer.valueOf(1));
					}
				} else cValues.put("UnidadValor", Integer.valueOf(1));

				// Unlike the other flags this one uses "A" and "I", with "A" as the default.
				if (values.containsKey("VenderSinStock")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("VenderSinStock"))) {
						switch (values.getAsString("VenderSinStock")) {
							case "A":
							case "I":
								cValues.put("VenderSinStock", values.getAsString("VenderSinStock"));
								break;
							default:
								cValues.put("VenderSinStock", "A");
								break;
						}
					} else {
						cValues.put("VenderSinStock", "A");
					}
				} else cValues.put("VenderSinStock", "A");

				// Allowed unit codes are "U", "T", "M", "P" and "V"; anything else becomes "U".
				if (values.containsKey("UnidadCodigo")) {
					if (pBasics.isNotNullAndEmpty(values.getAsString("UnidadCodigo"))) {
						switch (values.getAsString("UnidadCodigo")) {
							case "U":
							case "T":
							case "M":
							case "P":
							case "V":
								cValues.put("UnidadCodigo", values.getAsString("UnidadCodigo"));
								break;
							default:
								cValues.put("UnidadCodigo", "U");
								break;
						}
					} else {
						cValues.put("UnidadCodigo", "U");
					}
				} else cValues.put("UnidadCodigo", "U");

				if (values.containsKey("PreparationTime")) {
					try {
						cValues.put("PreparationTime", Double.valueOf(values.getAsString("PreparationTime")));
					} catch (Exception e) {
					}
				}

				if (values.containsKey("Allergens")) {
					try {
						// Splits on commas with any surrounding whitespace, so "Gluten , Egg"
						// gives ["Gluten", "Egg"], and keeps only the names for which
						// cDBAllergens.getAllergen returns an entry.
						List<String> allergensOriginal = Arrays.asList(values.getAsString("Allergens").split("\\s*,\\s*"));
						List<String> allergensInBBDD = new ArrayList<>();
						for (String allergenOriginal : allergensOriginal) {
							if (cDBAllergens.getAllergen(allergenOriginal) != null) {
								allergensInBBDD.add(allergenOriginal);
							}
						}
						// The kept names are stored as a pretty-printed JSON string array; with
						// only "Gluten" known, the column holds a one-element array.
						Gson gson = new GsonBuilder().setPrettyPrinting().create();
						String jsonAllergenItems = gson.toJson(allergensInBBDD.toArray(new String[allergensInBBDD.size()]), String[].class);
						try {
							cValues.put("Allergens", jsonAllergenItems);
						} catch (Exception ignored) {
						}
					} catch (Exception e) {
						// A null Allergens value makes split throw, and the column is then stored
						// as an empty string.
						cValues.put("Allergens", "");
					}
				}

				// Upsert keyed on Codigo, as for departments.
				if (hasRows("tm_Articulos", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("tm_Articulos", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_Articulos", cValues)) success = false;
				}

				ContentValues itemTranslations = new ContentValues();
				itemTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("Translation_")) {
						itemTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importTranslations(data, "PROD", ImportModeEnum.Regular);
				}

				// Keys containing "TranslationKitchen_" are kitchen names per language, written
				// under class NCOC; they do not match "Translation_", because "Kitchen" sits
				// between "Translation" and the underscore.
				ContentValues itemKitchenTranslations = new ContentValues();
				itemKitchenTranslations.put("CodigoKind", values.getAsString("Codigo"));
				hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("TranslationKitchen_")) {
						itemKitchenTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemKitchenTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importKitchenTranslations(data, "NCOC", ImportModeEnum.Regular);
				}

				// Collects "Tariff_<code>_price" and "Tariff_<code>_tax" columns under
				// CodigoArticulo, the key importPrices reads; for example "Tariff_1_price" =
				// "2.50" becomes an Importe of 2.5 for tariff 1. A Tariff_ key with neither suffix
				// still sets hasData but is not copied.
				ContentValues itemPricesTranslations = new ContentValues();
				itemPricesTranslations.put("CodigoArticulo", values.getAsString("Codigo"));
				hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("Tariff_")) {
						if (key.contains("_price"))
							itemPricesTranslations.put(key, (String) value);
						if (key.contains("_tax"))
							itemPricesTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemPricesTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					// Prices are only written for tariffs that already exist in tm_Tarifas, since
					// importPrices walks that table to find the column names.
					importPrices(data, ImportModeEnum.Regular);
				}


				// The untranslated InfoExtra text goes to tm_ArticulosInfoExtra and InfoKiosk to
				// tm_ArticulosPad, each stored as Info and upserted on Codigo.
				if (values.containsKey("InfoExtra")) {
					cValues = new ContentValues();
					cValues.put("Codigo", values.getAsString("Codigo"));
					cValues.put("Info", values.getAsString("InfoExtra"));
					if (hasRows("tm_ArticulosInfoExtra", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'")) {
						if (!updateRow("tm_ArticulosInfoExtra", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'", cValues))
							success = false;
					} else {
						if (!insertRow("tm_ArticulosInfoExtra", cValues)) success = false;
					}
				}

				if (values.containsKey("InfoKiosk")) {
					cValues = new ContentValues();
					cValues.put("Codigo", values.getAsString("Codigo"));
					cValues.put("Info", values.getAsString("InfoKiosk"));
					if (hasRows("tm_ArticulosPad", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'")) {
						if (!updateRow("tm_ArticulosPad", "Codigo = '" + escapeSql(values.getAsString("Codigo")) + "'", cValues))
							success = false;
					} else {
						if (!insertRow("tm_ArticulosPad", cValues)) success = false;
					}
				}

				// One pass splits the per-language columns into two sets: "InfoExtra_" keys are
				// written with class PROI and "InfoKiosk_" keys with class PROD, both into
				// tm_TraduccionesPad through their own helpers.
				ContentValues itemInfoExtraTranslations = new ContentValues();
				itemInfoExtraTranslations.put("CodigoKind", values.getAsString("Codigo"));
				ContentValues itemKioskTranslations = new ContentValues();
				itemKioskTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasKioskData = false;
				boolean hasInfoData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("InfoExtra_")) {
						itemInfoExtraTranslations.put(key, (String) value);
						hasInfoData = true;
					}
					if (key.contains("InfoKiosk_")) {
						itemKioskTranslations.put(key, (String) value);
						hasKioskData = true;
					}

				}
				if (hasInfoData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemInfoExtraTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importFamilyExtraTranslations(data, "PROI", ImportModeEnum.Regular);
				}
				if (hasKioskData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemKioskTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importKioskTranslations(data, "PROD", ImportModeEnum.Regular);
				}

			}

			return success;
		}
		return true;
	}

	/**
	 * Writes per-tariff prices into tm_TarifasArticulos, keyed on tariff code plus article code.
	 * The tariff list is read once into a cursor, and for each row every tariff code is tried as a
	 * "Tariff_<code>_price" column, so price columns for unknown tariff codes are ignored. The
	 * tariff data source is opened before the null check and released at the end on every return
	 * path.
	 */
	public static boolean importPrices(XLSContent content, ImportModeEnum importMode) {
		boolean success = true;
		fpGenericDataSource dsCodigoTarifas = QueryDataSourceOpener.open(null, "main", "SELECT * FROM tm_Tarifas");
		if (content != null) {
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_TarifasArticulos")) success = false;
			}
			for (ContentValues values : content.cv) {
				if (isEmptyValues(values)) continue;
				// The shared cursor is rewound for each row because the inner loop leaves it past
				// the last tariff.
				dsCodigoTarifas.getCursor().moveToFirst();
				if (dsCodigoTarifas.getCursor().getCount() > 0) {
					while (!CursorEndChecker.isCursorAtEnd(dsCodigoTarifas)) {
						String codigoTarifa = dsCodigoTarifas.getCursor().getString("Codigo");
						// A tax is written only alongside a price column for the same tariff; a
						// lone "_tax" column produces no row.
						if (values.containsKey("Tariff_" + codigoTarifa + "_price")) {
							ContentValues cValues = ContentValuesHelper.createContentValues("Codigo_Tarifa", codigoTarifa);
							cValues.put("Codigo_Articulo", values.getAsString("CodigoArticulo"));
							try {
								// An unparsable price is dropped silently, so the row is written
								// without Importe.
								cValues.put("Importe", Double.valueOf(values.getAsString("Tariff_" + codigoTarifa + "_price")));
							} catch (Exception e) {
							}
							if (values.containsKey("Tariff_" + codigoTarifa + "_tax"))
								cValues.put("Impuesto", values.getAsString("Tariff_" + codigoTarifa + "_tax"));

							// The article code comes from the CodigoArticulo key, which is the
							// name importProducts uses when it builds the one-row content, so a
							// prices sheet needs that column name too.
							if (hasRows("tm_TarifasArticulos", "Codigo_Tarifa = '" + escapeSql(codigoTarifa) + "' and Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "'")) {
								if (!updateRow("tm_TarifasArticulos", "Codigo_Tarifa = '" + escapeSql(codigoTarifa) + "' and Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "'", cValues))
									success = false;
							} else {
								if (!insertRow("tm_TarifasArticulos", cValues)) success = false;
							}
						}
						dsCodigoTarifas.getCursor().moveToNext();
					}
				}
			}
		}
		dsCodigoTarifas.closeDataConnection();
		dsCodigoTarifas.destroy();
		return success;
	}

	/**
	 * Writes per-language extra-info texts into tm_TraduccionesPad. For each row it walks every
	 * language in t0_IdiomasTextos and, when the row has "InfoExtra_<code>", upserts a record
	 * keyed on class, language and CodigoKind. The language code is parsed with Integer.parseInt,
	 * so a non-numeric code throws out of this method.
	 */
	public static boolean importFamilyExtraTranslations(XLSContent content, String translationClass, ImportModeEnum importMode) {
		boolean success = true;
		fpGenericDataSource dsLanguages = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos");
		if (content != null) {
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_TraduccionesPad")) success = false;
			}
			for (ContentValues values : content.cv) {
				if (isEmptyValues(values)) continue;
				// Rewinds the language cursor for each row, as the inner loop leaves it at the
				// end.
				dsLanguages.getCursor().moveToFirst();
				if (dsLanguages.getCursor().getCount() > 0) {
					while (!CursorEndChecker.isCursorAtEnd(dsLanguages)) {
						String languageCode = dsLanguages.getCursor().getString("Codigo");
						if (values.containsKey("InfoExtra_" + languageCode)) {
							ContentValues cValues = ContentValuesHelper.createContentValues("trClase", translationClass);
							cValues.put("trCodigo", values.getAsString("CodigoKind"));
							cValues.put("trIdioma", Integer.parseInt(languageCode));
							cValues.put("Descripcion", values.getAsString("InfoExtra_" + languageCode));
							// The language code is inlined without quotes because trIdioma is
							// stored as the parsed integer; for language "2" the clause compares
							// trIdioma = 2.
							if (hasRows("tm_TraduccionesPad", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'")) {
								if (!updateRow("tm_TraduccionesPad", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'", cValues))
									success = false;
							} else {
								if (!insertRow("tm_TraduccionesPad", cValues)) success = false;
							}
						}
						dsLanguages.getCursor().moveToNext();
					}
				}
			}
		}
		dsLanguages.closeDataConnection();
		dsLanguages.destroy();
		return success;
	}

	/**
	 * Same flow as importFamilyExtraTranslations, but it reads "InfoKiosk_<code>" columns; both
	 * write tm_TraduccionesPad, so the class code is what keeps their records apart.
	 */
	public static boolean importKioskTranslations(XLSContent content, String translationClass, ImportModeEnum importMode) {
		boolean success = true;
		fpGenericDataSource dsLanguages = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos");
		if (content != null) {
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_TraduccionesPad")) success = false;
			}
			for (ContentValues values : content.cv) {
				if (isEmptyValues(values)) continue;
				dsLanguages.getCursor().moveToFirst();
				if (dsLanguages.getCursor().getCount() > 0) {
					while (!CursorEndChecker.isCursorAtEnd(dsLanguages)) {
						String languageCode = dsLanguages.getCursor().getString("Codigo");
						if (values.containsKey("InfoKiosk_" + languageCode)) {
							ContentValues cValues = ContentValuesHelper.createContentValues("trClase", translationClass);
							cValues.put("trCodigo", values.getAsString("CodigoKind"));
							cValues.put("trIdioma", Integer.parseInt(languageCode));
							cValues.put("Descripcion", values.getAsString("InfoKiosk_" + languageCode));
							if (hasRows("tm_TraduccionesPad", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'")) {
								if (!updateRow("tm_TraduccionesPad", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'", cValues))
									success = false;
							} else {
								if (!insertRow("tm_TraduccionesPad", cValues)) success = false;
							}
						}
						dsLanguages.getCursor().moveToNext();
					}
				}
			}
		}
		dsLanguages.closeDataConnection();
		dsLanguages.destroy();
		return success;
	}

	/**
	 * Same flow again, reading "TranslationKitchen_<code>" columns and writing tm_Traducciones,
	 * the table importTranslations also uses; in FullClear mode it empties that whole table.
	 */
	public static boolean importKitchenTranslations(XLSContent content, String translationClass, ImportModeEnum importMode) {
		boolean success = true;
		fpGenericDataSource dsLanguages = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos");
		if (content != null) {
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Traducciones")) success = false;
			}
			for (ContentValues values : content.cv) {
				if (isEmptyValues(values)) continue;
				dsLanguages.getCursor().moveToFirst();
				if (dsLanguages.getCursor().getCount() > 0) {
					while (!CursorEndChecker.isCursorAtEnd(dsLanguages)) {
						String languageCode = dsLanguages.getCursor().getString("Codigo");
						if (values.containsKey("TranslationKitchen_" + languageCode)) {
							ContentValues cValues = ContentValuesHelper.createContentValues("trClase", translationClass);
							cValues.put("trCodigo", values.getAsString("CodigoKind"));
							cValues.put("trIdioma", Integer.parseInt(languageCode));
							cValues.put("Descripcion", values.getAsString("TranslationKitchen_" + languageCode));
							if (hasRows("tm_Traducciones", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'")) {
								if (!updateRow("tm_Traducciones", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'", cValues))
									success = false;
							} else {
								if (!insertRow("tm_Traducciones", cValues)) success = false;
							}
						}
						dsLanguages.getCursor().moveToNext();
					}
				}
			}
		}
		dsLanguages.closeDataConnection();
		dsLanguages.destroy();
		return success;
	}

	/**
	 * Imports modifier groups into t0_Modificadores keyed on Codigo, then passes the row's
	 * Translation_ columns to importTranslations under class MODC. Unlike departments and tariffs
	 * there is no blank-code check, so any row with at least one non-null Codigo or Nombre is
	 * written.
	 */
	public static boolean importModifiers(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("t0_Modificadores")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo", "Nombre",}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				// copyColumns always supplies Nombre, so this put always runs, storing null when
				// the sheet had no name.
				if (retValues.containsKey("Nombre"))
					cValues.put("Nombre", retValues.getAsString("Nombre"));

				if (hasRows("t0_Modificadores", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("t0_Modificadores", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("t0_Modificadores", cValues)) success = false;
				}


				ContentValues itemTranslations = new ContentValues();
				itemTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("Translation_")) {
						itemTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importTranslations(data, "MODC", ImportModeEnum.Regular);
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Modifier values are matched on Codigo_Modificador plus Codigo when deciding between update
	 * and insert.
	 */
	public static boolean importModifierValues(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("t0_ModificadoresValores")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo_Modificador", "Codigo", "Nombre",}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo_Modificador", retValues.getAsString("Codigo_Modificador"));
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				if (retValues.containsKey("Nombre"))
					cValues.put("Nombre", retValues.getAsString("Nombre"));

				if (hasRows("t0_ModificadoresValores", "Codigo_Modificador = '" + escapeSql(cValues.getAsString("Codigo_Modificador")) + "' and Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("t0_ModificadoresValores", "Codigo_Modificador = '" + escapeSql(cValues.getAsString("Codigo_Modificador")) + "' and Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("t0_ModificadoresValores", cValues)) success = false;
				}

				// Translations of modifier values are keyed only on the value's own Codigo, not on
				// its modifier code.
				ContentValues itemTranslations = new ContentValues();
				itemTranslations.put("CodigoKind", values.getAsString("Codigo"));
				boolean hasData = false;
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (key.contains("Translation_")) {
						itemTranslations.put(key, (String) value);
						hasData = true;
					}
				}
				if (hasData) {
					XLSContent data = new XLSContent();
					data.cv = new ArrayList<ContentValues>();
					data.cv.add(itemTranslations);
					data.sheetname = "";
					data.columns = new String[]{};
					importTranslations(data, "MODV", ImportModeEnum.Regular);
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Links products to modifier groups in tm_ArticulosModificadores. Both columns form the lookup
	 * key, so an existing link is updated with the same two values and a new pair is inserted; no
	 * translations are involved.
	 */
	public static boolean importProductModifiers(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_ArticulosModificadores")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo_Articulo", "Codigo_Modificador",}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo_Articulo", retValues.getAsString("Codigo_Articulo"));
				if (retValues.containsKey("Codigo_Modificador"))
					cValues.put("Codigo_Modificador", retValues.getAsString("Codigo_Modificador"));

				if (hasRows("tm_ArticulosModificadores", "Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "' and Codigo_Modificador = '" + escapeSql(cValues.getAsString("Codigo_Modificador")) + "'")) {
					if (!updateRow("tm_ArticulosModificadores", "Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "' and Codigo_Modificador = '" + escapeSql(cValues.getAsString("Codigo_Modificador")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_ArticulosModificadores", cValues)) success = false;
				}

			}

			return success;
		}
		return true;
	}

	/**
	 * Same link-table pattern for product supplements in tm_ArticulosSuplementos, keyed on article
	 * code plus supplement code.
	 */
	public static boolean importProductSupplements(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_ArticulosSuplementos")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo_Articulo", "Codigo_Suplemento",}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo_Articulo", retValues.getAsString("Codigo_Articulo"));
				if (retValues.containsKey("Codigo_Suplemento"))
					cValues.put("Codigo_Suplemento", retValues.getAsString("Codigo_Suplemento"));

				if (hasRows("tm_ArticulosSuplementos", "Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "' and Codigo_Suplemento = '" + escapeSql(cValues.getAsString("Codigo_Suplemento")) + "'")) {
					if (!updateRow("tm_ArticulosSuplementos", "Codigo_Articulo = '" + escapeSql(cValues.getAsString("Codigo_Articulo")) + "' and Codigo_Suplemento = '" + escapeSql(cValues.getAsString("Codigo_Suplemento")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_ArticulosSuplementos", cValues)) success = false;
				}

			}

			return success;
		}
		return true;
	}

	/**
	 * Copies up to nineteen customer columns as text into tm_Clientes, keyed on Codigo, with no
	 * value checks. Because copyColumns returns every listed key, every column is put, as null
	 * when the sheet lacks it or leaves it blank.
	 */
	public static boolean importCustomers(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Clientes")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo", "Nombre", "Direccion", "Poblacion", "CPostal", "Provincia", "Telefono", "NIF", "NIF2", "Email", "Descuento", "Estado", "Tarifa", "Recargo", "CodigoTarjeta", "Observaciones", "PrintTicket", "SendEmail", "TipoImpuesto"}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				if (retValues.containsKey("Nombre"))
					cValues.put("Nombre", retValues.getAsString("Nombre"));
				if (retValues.containsKey("Direccion"))
					cValues.put("Direccion", retValues.getAsString("Direccion"));
				if (retValues.containsKey("Poblacion"))
					cValues.put("Poblacion", retValues.getAsString("Poblacion"));
				if (retValues.containsKey("CPostal"))
					cValues.put("CPostal", retValues.getAsString("CPostal"));
				if (retValues.containsKey("Provincia"))
					cValues.put("Provincia", retValues.getAsString("Provincia"));
				if (retValues.containsKey("Telefono"))
					cValues.put("Telefono", retValues.getAsString("Telefono"));
				if (retValues.containsKey("NIF"))
					cValues.put("NIF", retValues.getAsString("NIF"));
				if (retValues.containsKey("NIF2"))
					cValues.put("NIF2", retValues.getAsString("NIF2"));
				if (retValues.containsKey("Email"))
					cValues.put("Email", retValues.getAsString("Email"));
				if (retValues.containsKey("Descuento"))
					cValues.put("Descuento", retValues.getAsString("Descuento"));
				if (retValues.containsKey("Estado"))
					cValues.put("Estado", retValues.getAsString("Estado"));
				if (retValues.containsKey("Tarifa"))
					cValues.put("Tarifa", retValues.getAsString("Tarifa"));
				if (retValues.containsKey("Recargo"))
					cValues.put("Recargo", retValues.getAsString("Recargo"));
				if (retValues.containsKey("CodigoTarjeta"))
					cValues.put("CodigoTarjeta", retValues.getAsString("CodigoTarjeta"));
				if (retValues.containsKey("Observaciones"))
					cValues.put("Observaciones", retValues.getAsString("Observaciones"));
				if (retValues.containsKey("PrintTicket"))
					cValues.put("PrintTicket", retValues.getAsString("PrintTicket"));
				if (retValues.containsKey("SendEmail"))
					cValues.put("SendEmail", retValues.getAsString("SendEmail"));
				if (retValues.containsKey("TipoImpuesto"))
					cValues.put("TipoImpuesto", retValues.getAsString("TipoImpuesto"));

				if (hasRows("tm_Clientes", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("tm_Clientes", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_Clientes", cValues)) success = false;
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Same pattern as importCustomers for tm_Proveedores with thirteen columns, all put as text
	 * and stored as null when absent from the sheet.
	 */
	public static boolean importSuppliers(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Proveedores")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo", "Nombre", "Direccion", "Poblacion", "CPostal", "Provincia", "Telefono", "NIF", "Email", "Descuento", "Estado", "Tarifa", "TipoImpuesto"}, values);
				if (isEmptyValues(retValues)) continue;
				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				if (retValues.containsKey("Nombre"))
					cValues.put("Nombre", retValues.getAsString("Nombre"));
				if (retValues.containsKey("Direccion"))
					cValues.put("Direccion", retValues.getAsString("Direccion"));
				if (retValues.containsKey("Poblacion"))
					cValues.put("Poblacion", retValues.getAsString("Poblacion"));
				if (retValues.containsKey("CPostal"))
					cValues.put("CPostal", retValues.getAsString("CPostal"));
				if (retValues.containsKey("Provincia"))
					cValues.put("Provincia", retValues.getAsString("Provincia"));
				if (retValues.containsKey("Telefono"))
					cValues.put("Telefono", retValues.getAsString("Telefono"));
				if (retValues.containsKey("NIF"))
					cValues.put("NIF", retValues.getAsString("NIF"));
				if (retValues.containsKey("Email"))
					cValues.put("Email", retValues.getAsString("Email"));
				if (retValues.containsKey("Descuento"))
					cValues.put("Descuento", retValues.getAsString("Descuento"));
				if (retValues.containsKey("Estado"))
					cValues.put("Estado", retValues.getAsString("Estado"));
				if (retValues.containsKey("Tarifa"))
					cValues.put("Tarifa", retValues.getAsString("Tarifa"));
				if (retValues.containsKey("TipoImpuesto"))
					cValues.put("TipoImpuesto", retValues.getAsString("TipoImpuesto"));

				if (hasRows("tm_Proveedores", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("tm_Proveedores", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_Proveedores", cValues)) success = false;
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Imports tariffs into tm_Tarifas keyed on Codigo, normalising each code-like column to its
	 * allowed values. Rows with a blank code are skipped, and a blank name becomes the
	 * placeholder. Tariffs imported here are the ones importPrices later matches against Tariff_
	 * price columns.
	 */
	public static boolean importTariffs(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			boolean success = true;
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Tarifas")) success = false;
			}
			for (ContentValues values : content.cv) {
				ContentValues retValues = copyColumns(new String[]{"Codigo", "Nombre", "Estado", "Tipo", "ImpuestoTarifa", "ImpuestoIncluido", "DefaultComensales", "AskComensales", "AskCustomer", "ChangePrices"}, values);
				if (isEmptyValues(retValues)) continue;
				if ((!retValues.containsKey("Codigo")) || (!retValues.containsKey("Nombre"))) continue;
				if (!pBasics.isNotNullAndEmpty(retValues.getAsString("Codigo"))) continue;

				ContentValues cValues = new ContentValues();
				cValues.put("Codigo", retValues.getAsString("Codigo"));
				if (retValues.containsKey("Nombre")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("Nombre"))) {
						cValues.put("Nombre", retValues.getAsString("Nombre"));
					} else {
						cValues.put("Nombre", "NO NAME");
					}
				} else cValues.put("Nombre", "NO NAME");

				if (retValues.containsKey("Estado")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("Estado"))) {
						switch (retValues.getAsString("Estado")) {
							case "A":
							case "I":
								cValues.put("Estado", retValues.getAsString("Estado"));
								break;
							default:
								cValues.put("Estado", "A");
						}
					} else {
						cValues.put("Estado", "A");
					}
				} else cValues.put("Estado", "A");

				if (retValues.containsKey("Tipo")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("Tipo"))) {
						switch (retValues.getAsString("Tipo")) {
							case "1":
							case "2":
								cValues.put("Tipo", retValues.getAsString("Tipo"));
								break;
							default:
								cValues.put("Tipo", "1");
						}
					} else {
						cValues.put("Tipo", "1");
					}
				} else cValues.put("Tipo", "1");

				if (retValues.containsKey("ImpuestoTarifa"))
					cValues.put("ImpuestoTarifa", retValues.getAsString("ImpuestoTarifa"));

				if (retValues.containsKey("ImpuestoIncluido")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("ImpuestoIncluido"))) {
						switch (retValues.getAsString("ImpuestoIncluido")) {
							case "N":
							case "S":
								cValues.put("ImpuestoIncluido", retValues.getAsString("ImpuestoIncluido"));
								break;
							default:
								cValues.put("ImpuestoIncluido", "S");
						}
					} else {
						cValues.put("ImpuestoIncluido", "S");
					}
				} else cValues.put("ImpuestoIncluido", "S");

				if (retValues.containsKey("DefaultComensales")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("DefaultComensales"))) {
						// Only digit strings pass: "4" is kept, while "4.0" or "four" become "1".
						// The pattern would also accept an empty string, but blank values never
						// reach it.
						if (retValues.getAsString("DefaultComensales").matches("[0-9]*")) {
							cValues.put("DefaultComensales", retValues.getAsString("DefaultComensales"));
						} else {
							cValues.put("DefaultComensales", "1");
						}
					} else {
						cValues.put("DefaultComensales", "1");
					}
				} else cValues.put("DefaultComensales", "1");

				if (retValues.containsKey("AskComensales")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("AskComensales"))) {
						switch (retValues.getAsString("AskComensales")) {
							case "N":
							case "S":
								cValues.put("AskComensales", retValues.getAsString("AskComensales"));
								break;
							default:
								cValues.put("AskComensales", "N");
						}
					} else {
						cValues.put("AskComensales", "N");
					}
				} else cValues.put("AskComensales", "N");

				if (retValues.containsKey("AskCustomer")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("AskCustomer"))) {
						switch (retValues.getAsString("AskCustomer")) {
							case "N":
							case "S":
								cValues.put("AskCustomer", retValues.getAsString("AskCustomer"));
								break;
							default:
								cValues.put("AskCustomer", "N");
						}
					} else {
						cValues.put("AskCustomer", "N");
					}
				} else cValues.put("AskCustomer", "N");

				// Allowed codes are "S", "N" and "P"; anything else becomes "P".
				if (retValues.containsKey("ChangePrices")) {
					if (pBasics.isNotNullAndEmpty(retValues.getAsString("ChangePrices"))) {
						switch (retValues.getAsString("ChangePrices")) {
							case "S":
							case "N":
							case "P":
								cValues.put("ChangePrices", retValues.getAsString("ChangePrices"));
								break;
							default:
								cValues.put("ChangePrices", "P");
								break;
						}
					} else {
						cValues.put("ChangePrices", "P");
					}
				} else cValues.put("ChangePrices", "P");


				if (hasRows("tm_Tarifas", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'")) {
					if (!updateRow("tm_Tarifas", "Codigo = '" + escapeSql(cValues.getAsString("Codigo")) + "'", cValues))
						success = false;
				} else {
					if (!insertRow("tm_Tarifas", cValues)) success = false;
				}
			}

			return success;
		}
		return true;
	}

	/**
	 * Chooses the importer from the sheet name, ignoring case. A sheet with any other name, or
	 * null content, is skipped and counts as success, so an unrecognised sheet never makes the
	 * overall result Fail.
	 */
	public static boolean importSheet(XLSContent content, ImportModeEnum importMode) {
		if (content != null) {
			if (pBasics.isEqualsIgnoreCase(content.sheetname, "modifiers"))
				return importModifiers(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "modifiersvalues"))
				return importModifierValues(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "departments"))
				return importDepartments(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "products"))
				return importProducts(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "products_supplements"))
				return importProductSupplements(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "products_modifiers"))
				return importProductModifiers(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "prices"))
				return importPrices(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "customers"))
				return importCustomers(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "suppliers"))
				return importSuppliers(content, importMode);
			else if (pBasics.isEqualsIgnoreCase(content.sheetname, "tariffs"))
				return importTariffs(content, importMode);
		}
		return true;
	}

	/**
	 * Writes per-language names into tm_Traducciones: for each row and each language in
	 * t0_IdiomasTextos, a "Translation_<code>" column becomes a record keyed on translationClass,
	 * the parsed language number and CodigoKind. Called with one-row contents by the department,
	 * product, modifier and modifier-value importers, always in Regular mode.
	 */
	public static boolean importTranslations(XLSContent content, String translationClass, ImportModeEnum importMode) {
		boolean success = true;
		fpGenericDataSource dsLanguages = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos");
		if (content != null) {
			if (importMode == ImportModeEnum.FullClear) {
				if (!clearTable("tm_Traducciones")) success = false;
			}
			for (ContentValues values : content.cv) {
				if (isEmptyValues(values)) continue;
				dsLanguages.getCursor().moveToFirst();
				if (dsLanguages.getCursor().getCount() > 0) {
					while (!CursorEndChecker.isCursorAtEnd(dsLanguages)) {
						String languageCode = dsLanguages.getCursor().getString("Codigo");
						if (values.containsKey("Translation_" + languageCode)) {
							ContentValues cValues = ContentValuesHelper.createContentValues("trClase", translationClass);
							cValues.put("trCodigo", values.getAsString("CodigoKind"));
							cValues.put("trIdioma", Integer.parseInt(languageCode));
							cValues.put("Descripcion", values.getAsString("Translation_" + languageCode));
							if (hasRows("tm_Traducciones", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'")) {
								if (!updateRow("tm_Traducciones", "trClase = '" + translationClass + "' and trIdioma = " + languageCode + " and trCodigo = '" + escapeSql(values.getAsString("CodigoKind")) + "'", cValues))
									success = false;
							} else {
								if (!insertRow("tm_Traducciones", cValues)) success = false;
							}
						}
						dsLanguages.getCursor().moveToNext();
					}
				}
			}
		}
		dsLanguages.closeDataConnection();
		dsLanguages.destroy();
		return success;
	}

	/**
	 * Imports every sheet in workbook order and returns Fail if any sheet failed, although later
	 * sheets still run. Sheets depend on each other: prices need tariffs and the products importer
	 * writes prices, so the sheet order in the file affects the result. A workbook that cannot be
	 * read returns Fail.
	 */
	public static ProcessResult processExcelFile(String filePath, String extension, ImportModeEnum importMode, boolean isAssist) {
		ProcessResult result = ProcessResult.Success;


		// The path and extension are simply concatenated, so doInBackground passes the full path
		// and an empty extension.
		XLSContent[] data = fpGenericImportExport.ImportXLS(filePath + extension, null);

		if (data != null && data.length > 0) {
			if (isAssist) {
				// The assistant needs departments, products and tariffs sheets
				boolean isAssistValid = true;
				boolean departmentsExists = false;
				boolean productsExists = false;
				boolean tariffsExists = false;
				for (XLSContent content : data) {
					if (pBasics.isEqualsIgnoreCase(content.sheetname, "departments"))
						departmentsExists = true;
					if (pBasics.isEqualsIgnoreCase(content.sheetname, "products"))
						productsExists = true;
					if (pBasics.isEqualsIgnoreCase(content.sheetname, "tariffs"))
						tariffsExists = true;
				}
				if (!departmentsExists || !productsExists || !tariffsExists)
					isAssistValid = false;

				// MissingData is returned before any table is cleared or any sheet is imported, so
				// a rejected workbook leaves the database unchanged.
				if (!isAssistValid) return ProcessResult.MissingData;
				// In assistant FullClear mode the product tables and the product, department and
				// modifier translations are cleared up front, on top of any clearing the sheet
				// importers do themselves; the results of these calls are ignored.
				if (importMode == ImportModeEnum.FullClear) {
					clearTable("tm_Articulos");
					clearTable("tm_ArticulosModificadores");
					clearTable("tm_ArticulosPacks");
					clearTable("tm_ArticulosSuplementos");
					clearTable("tm_ArticulosPropiedades");
					clearTable("tm_ArticulosPad");
					clearTable("tm_ArticulosInfoExtra");
					cTranslations.clearTranslationsForClassCode("PROD", null);
					cTranslations.clearTranslationsPadForClassCode("PROD", null);
					cTranslations.clearTranslationsForClassCode("FAMI", null);
					cTranslations.clearTranslationsPadForClassCode("FAMI", null);
					cTranslations.clearTranslationsForClassCode("MODC", null);
					cTranslations.clearTranslationsPadForClassCode("MODC", null);
					cTranslations.clearTranslationsForClassCode("MODV", null);
					cTranslations.clearTranslationsPadForClassCode("MODV", null);
				}
			}

			// Every sheet is imported even after a failure; one failing sheet only changes the
			// final result to Fail.
			for (XLSContent content : data) {
				if (!importSheet(content, importMode)) result = ProcessResult.Fail;
			}
		} else {
			// A workbook that yields no sheets counts as a failure as well.
			result = ProcessResult.Fail;
		}

		return result;
	}

	/**
	 * Success means every sheet importer reported true; Fail covers a failed read, a failed
	 * download or any failed write; MissingData is only produced in assistant mode.
	 */
	public enum ProcessResult {
		Success, Fail, MissingData;
	}

	public enum ImportModeEnum {
		FullClear, Regular;
	}

	/**
	 * Input for one run: FilePath is the source address given to the downloader, FileSize is
	 * passed along with it, and the mode defaults to FullClear, so a caller that leaves ImportMode
	 * unset replaces the existing data.
	 */
	public static class cBulkExcelParams {
		public String FilePath;
		public Integer FileSize;
		public ImportModeEnum ImportMode = ImportModeEnum.FullClear;
		public boolean IsAssist = false;
	}

	/**
	 * Stores the context, although the dialog in onPreExecute is built from psCommon's context
	 * instead.
	 */
	public cBulkRemoteExcel(Context context) {
		theContext = context;
	}

	public void setOnTaskCompleted(OnTaskCompleted listener) {
		this.onTaskCompleted = listener;
	}

	@Override
	public void onPreExecute() {
		// Runs on the UI thread before doInBackground and creates the indeterminate dialog with
		// localised title and message texts.
		progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("IMPORTANDODATOS"), psCommon.currentPragma.indeterminateColor);
	}

	@Override
	public ProcessResult doInBackground(cBulkExcelParams... params) {
		try {
			cBulkExcelParams cParams = params[0];
			if (cParams != null) {
				String filePath;
				String externalPath = pExternalStorage
						.getExternalStoragePath();
				if (externalPath == null)
					externalPath = pExternalStorage.getInternalStoragePath();

				filePath = externalPath + "/precharge.xls";


				// The path returned by the downloader replaces the target path; if it returns
				// null, new File throws NullPointerException, which the catch turns into Fail.
				filePath = pDownloader.LargeDownloadFromUrl(cParams.FilePath, filePath, cProgressDialog.handler, cParams.FileSize);

				if (new File(filePath).exists()) {
					return processExcelFile(filePath, "", cParams.ImportMode, cParams.IsAssist);
				} else {
					return ProcessResult.Fail;
				}
			} else {
				return ProcessResult.Fail;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return ProcessResult.Fail;
		}
	}

	@Override
	public void onPostExecute(ProcessResult resultOperation) {
		// Runs on the UI thread with doInBackground's result, closing the dialog before notifying
		// the listener.
		progressDialog.cancel();
		if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(resultOperation);
	}

	@Override
	public void onProgressUpdate(String... messages) {
		// Shows only the first progress message in the dialog.
		this.progressDialog.setMessage(messages[0]);
	}

	/**
	 * Result of readExcelFile: the rows of all sheets in one list, plus a status.
	 */
	public static class ReadExcelFileResult {
		public ProcessResult processResult;
		public ArrayList<ContentValues> data;
	}

	/**
	 * Reads a workbook with the given column names and flattens the rows of every sheet into one
	 * list in sheet order, so sheet names are lost. An empty sheet array gives Fail with an empty
	 * list; when ImportXLS returns null, both processResult and data stay null.
	 */
	public static ReadExcelFileResult readExcelFile(String filePath, String fileName, String[] columnNames) {
		ReadExcelFileResult records = new ReadExcelFileResult();
		XLSContent[] data = fpGenericImportExport.ImportXLS(filePath + fileName, columnNames);

		if (data != null) {
			if (data.length > 0) {
				records.data = new ArrayList<ContentValues>();
				for (XLSContent xlsContent : data) {
					for (ContentValues contentValues : xlsContent.cv) {
						records.data.add(contentValues);
					}
				}
				records.processResult = ProcessResult.Success;
			} else {
				records.processResult = ProcessResult.Fail;
			}
		}

		return records;
	}
}
