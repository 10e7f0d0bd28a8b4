/*
 * Reads and writes translated descriptions in tm_Traducciones and tm_TraduccionesPad, keyed by
 * trClase, trCodigo and trIdioma with the text in Descripcion. It also keeps two static caches of
 * t0_IdiomasTextos rows: languages holds only Estado 'A' rows and allLanguages holds every row,
 * both ordered by Orden and filled lazily by loadLanguages and loadAllLanguages. The iso getters
 * turn an IdiomaRef value into a Codigo through the active cache before they query trIdioma. Most
 * database methods open their own data source on the "main" connection, then close and destroy it
 * before returning. The caches are rebuilt only on a forced load or after the clear methods null
 * them.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.DataSourceValueReader;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.DataSourceInsertHelper;
import com.selvorix.pos.assist.DataSourceReplacer;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cTranslations {

	/**
	 * One t0_IdiomasTextos row: code is Codigo, isoCode is IdiomaRef, order is Orden, status is
	 * Estado, kitchenFlag is Cocina, printFlag is Imprimir, name is Nombre and image is the Imagen
	 * blob; the two loaders fill it and toContentValues maps it back to those columns.
	 */
	public static class IdiomaTexto {
		public int code;
        public int isoCode;
		public int order;
		public String name;
		public String status;
        public String kitchenFlag;
        public String printFlag;
		public byte[] image;
	}

    /**
     * Cache of active languages only; it is null until loadLanguages first runs and again after
     * clearLanguagesText.
     */
    public static ArrayList<IdiomaTexto> languages=null;
	/**
	 * Cache of every language whatever its Estado, handled the same way by loadAllLanguages and
	 * clearLanguagesTextAll.
	 */
	public static ArrayList<IdiomaTexto> allLanguages=null;

    public static String GetStrIsoFromIso(int isoCode) {
        return psCommon.INSTANCE.getIsoForLanguage(isoCode);
    }

    /**
     * Builds a SQL string literal by wrapping the value in single quotes and doubling any quotes
     * inside, so it's becomes 'it''s'; a null value becomes the quoted text null, not SQL NULL.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Fixed mapping that never reads the database: 0 and 19 give es, 8 and 13 both give pt, and 2,
     * 21 and any unlisted value give en. The case 0 label placed after default still matches 0,
     * because a switch picks a matching label before it falls back to default.
     */
    public static String GetStrIsoFromIso_legacy(int isoCode) {
        switch (isoCode) {
            case 1:
                return "ca";
            case 5:
                return "fr";
            case 6:
                return "de";
            case 8:
                return "pt";
            case 9:
                return "zh-CN";
            case 10:
                return "nl";
            case 11:
                return "ru";
            case 13:
                return "pt";
            case 14:
                return "no";
            case 15:
                return "iw";
            case 16:
                return "tr";
            case 17:
                return "ar";
            case 18:
                return "ja";
            case 19:
                return "es";
            case 22:
                return "da";
            case 23:
                return "in";
            case 24:
                return "zh-TW";
            case 25:
                return "th";
            case 26:
                return "ko-KR";
            case 27:
                return "sk";
            case 2:
            case 21:
            default:
                return "en";
            case 0:
                return "es";
        }
    }

    /**
     * Returns the Codigo of the first active language, in Orden order, whose IdiomaRef equals
     * isoCode, or -1 when none does; an inactive language also yields -1 because only the active
     * cache is searched.
     */
    public static int GetLanguageFromIso(int isoCode) {
        cTranslations.loadLanguages(false);
        for (IdiomaTexto theLanguage : languages) {
            if (theLanguage.isoCode==isoCode) return theLanguage.code;
        }
        return -1;
    }

    /**
     * Reverse of GetLanguageFromIso: the argument is compared with Codigo and the matching
     * IdiomaRef is returned, or -1 when no active language has that code.
     */
    public static int GetLanguageIsoFromCode(int iso) {
        cTranslations.loadLanguages(false);
        for (IdiomaTexto theLanguage : languages) {
            if (theLanguage.code==iso) return theLanguage.isoCode;
        }
        return -1;
    }

    /**
     * Same lookup as GetLanguageFromIso but over allLanguages, so a language whose Estado is not A
     * still resolves to its Codigo.
     */
    public static int GetLanguageAllFromIso(int isoCode) {
        cTranslations.loadAllLanguages(false);
        for (IdiomaTexto theLanguage : allLanguages) {
            if (theLanguage.isoCode==isoCode) return theLanguage.code;
        }
        return -1;
    }

	/**
	 * Returns every tm_Traducciones row for the class and code, across all languages, as one
	 * ContentValues per row; no match gives an empty list. The loop never moves the cursor itself,
	 * so it depends on collectRecord advancing it to reach the end.
	 */
	public static ArrayList<ContentValues> GetAllTranslations(String theTable, String theCode) {
		
	   	ArrayList<ContentValues> listaTraducciones = new ArrayList<ContentValues>();
	   	fpGenericDataSource q;
        String tmpTableName = "tm_Traducciones";

	   	q = DataSourceFactory.createDataSource(null, "main");
	   	q.setQuery("SELECT * FROM " + tmpTableName + " where trClase" + "= " + quoteLiteral(theTable) + " and trCodigo = " + quoteLiteral(theCode));
	   	q.activateDataConnection();
	   	q.getCursor().moveToFirst();
	   	while (!CursorEndChecker.isCursorAtEnd(q)) {
	   		RecordCollector.collectRecord(q, listaTraducciones);
	   	}
	   	q.closeDataConnection();
	   	q.destroy();
	   	return listaTraducciones;
	}

	/**
	 * Same as GetAllTranslations, reading tm_TraduccionesPad instead.
	 */
	public static ArrayList<ContentValues> GetAllTranslationsPad(String theTable, String theCode) {
		
	   	ArrayList<ContentValues> listaTraducciones = new ArrayList<ContentValues>();
	   	fpGenericDataSource q;
        String tmpTableName = "tm_TraduccionesPad";
	   	
	   	q = DataSourceFactory.createDataSource(null, "main");
	   	q.setQuery("SELECT * FROM " + tmpTableName + " where trClase" + "= " + quoteLiteral(theTable) + " and trCodigo = " + quoteLiteral(theCode));
	   	q.activateDataConnection();
	   	q.getCursor().moveToFirst();
	   	while (!CursorEndChecker.isCursorAtEnd(q)) {
	   		RecordCollector.collectRecord(q, listaTraducciones);
	   	}
	   	q.closeDataConnection();
	   	q.destroy();
	   	return listaTraducciones;
	}
	
	/**
	 * Deletes every tm_Traducciones row whose trIdioma equals the argument, across all classes and
	 * codes; the argument is matched as given, without the iso-to-code conversion that the iso
	 * getters do.
	 */
	public static void ClearTranslationsForIsoCode(int language) {
		fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");
		dSource.delete("tm_Traducciones", "trIdioma = " + language + "", new String[] {});
		dSource.closeDataConnection();
		dSource.destroy();
	}
	
	/**
	 * Same delete on tm_TraduccionesPad.
	 */
	public static void ClearTranslationsPadForIsoCode(int language) {
		fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");
		dSource.delete("tm_TraduccionesPad", "trIdioma = " + language + "", new String[] {});
		dSource.closeDataConnection();
		dSource.destroy();
	}
	
	/**
	 * Replaces all translations of one class and code: the existing rows are deleted, then each
	 * ContentValues in the list is inserted exactly as passed, with no keys added by this method.
	 * A null or empty list leaves the pair with no rows at all.
	 */
	public static void SaveAllTranslations(String table, String theCode, ArrayList<ContentValues> listaTraducciones) {

        fpGenericDataSource dSource;
        String tmpTableName = "tm_Traducciones";

        new ArrayList<ContentValues>();

        dSource = new fpGenericDataSource(null);
        dSource.setConnectionId("main");
        dSource.activateDataConnection(Boolean.FALSE);
        // Deletes with the raw keys, the same values the select and the inserted rows use.
        dSource.delete(tmpTableName, "trClase = ? and trCodigo = ?",  new String[]{String.valueOf(table), String.valueOf(theCode)});
        // From here on, the data source returned by replaceDataSource is used; the select query is
        // set on it and its connection is activated before the inserts.
        dSource = DataSourceReplacer.replaceDataSource(dSource, null, "main");
        dSource.setQuery("SELECT * FROM " + tmpTableName + " where trClase" + "= " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode));
        dSource.activateDataConnection(Boolean.FALSE);
        if (listaTraducciones!=null) {
            for (ContentValues row : listaTraducciones) {
                dSource.insert(tmpTableName, row);
            }
        }
	    dSource.closeDataConnection();
	    dSource.destroy();
	}
	
	/**
	 * Same replace-all sequence as SaveAllTranslations, applied to tm_TraduccionesPad.
	 */
	public static void SaveAllTranslationsPad(String table, String theCode, ArrayList<ContentValues> listaTraducciones) {
		
	    fpGenericDataSource dSource;
        String tmpTableName = "tm_TraduccionesPad";

        new ArrayList<ContentValues>();

        dSource = new fpGenericDataSource(null);
        dSource.setConnectionId("main");
        dSource.activateDataConnection(Boolean.FALSE);
        dSource.delete(tmpTableName, "trClase = ? and trCodigo = ?", new String[]{String.valueOf(table), String.valueOf(theCode)});
        dSource = DataSourceReplacer.replaceDataSource(dSource, null, "main");
        dSource.setQuery("SELECT * FROM " + tmpTableName + " where trClase" + "= " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode));
        dSource.activateDataConnection(Boolean.FALSE);
        if (listaTraducciones!=null) {
            for (ContentValues row : listaTraducciones) {
                dSource.insert(tmpTableName, row);
            }
        }
	    dSource.closeDataConnection();
	    dSource.destroy();
	}

	/**
	 * Deletes the class's rows for one code, or for every code when isNotNullAndEmpty rejects
	 * theCode, so passing such a code clears the whole class; rows for all languages go either
	 * way.
	 */
	public static void clearTranslationsForClassCode(String table, String theCode) {
		
		fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");

        String tmpTableName = "tm_Traducciones";

	    String theWhere = "";
	    String[] theArgs;
	    if (pBasics.isNotNullAndEmpty(theCode)) {
	        theWhere = "trClase = ? and trCodigo = ?";
	        theArgs = new String[] {String.valueOf(table), theCode};
	    } else {
	        theWhere = "trClase = ?";
	        theArgs = new String[] {String.valueOf(table)};
	    }
	    
	    dSource.delete(tmpTableName, theWhere, theArgs);
	    dSource.closeDataConnection();
	    dSource.destroy();		
	}
	
	/**
	 * Same choice of delete as clearTranslationsForClassCode, applied to tm_TraduccionesPad.
	 */
	public static void clearTranslationsPadForClassCode(String table, String theCode) {
		
		fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");

        String tmpTableName = "tm_TraduccionesPad";

	    String theWhere = "";
	    String[] theArgs;
	    if (pBasics.isNotNullAndEmpty(theCode)) {
	        theWhere = "trClase = ? and trCodigo = ?";
	        theArgs = new String[] {String.valueOf(table), theCode};
	    } else {
	        theWhere = "trClase = ?";
	        theArgs = new String[] {String.valueOf(table)};
	    }
	    
	    dSource.delete(tmpTableName, theWhere, theArgs);

	    dSource.closeDataConnection();
	    dSource.destroy();		
	}

	/**
	 * Returns Descripcion of the row matching class, code and trIdioma, or an empty string when no
	 * row matches; language is compared directly with trIdioma, so it is the stored code, not an
	 * IdiomaRef value.
	 */
	public static String GetTranslationForClassCode(String table, String theCode, int language) {

	    String result = "";

	    String theQuery = "SELECT * FROM tm_Traducciones where trClase = " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode) + " and trIdioma = " + language;
	    fpGenericDataSource dSource = DataSourceFactory.createDataSource(null, "main");
	    dSource.setQuery(theQuery);
	    dSource.activateDataConnection();
	    if (dSource.getCursor().getCount()>0) {
	        result = DataSourceValueReader.readString(dSource, "Descripcion");
	    }
	    dSource.closeDataConnection();
	    dSource.destroy();
	    
	    return result;
		
	}
	
	/**
	 * Converts isocode to a Codigo through the active languages first; for example, an IdiomaRef
	 * that maps to Codigo 3 queries trIdioma = 3. An unknown or inactive isocode returns an empty
	 * string without touching the translation table.
	 */
	public static String GetTranslationForClassIso(String table, String theCode, int isocode) {
	    String result = "";
		
	    int language = GetLanguageFromIso(isocode);
	    if (language==-1) return "";
	    
	    String theQuery = "SELECT * FROM tm_Traducciones where trClase = " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode) + " and trIdioma = " + language;
	    fpGenericDataSource dSource = DataSourceFactory.createDataSource(null, "main");
	    dSource.setQuery(theQuery);
	    dSource.activateDataConnection();
	    if (dSource.getCursor().getCount()>0) {
	        result = DataSourceValueReader.readString(dSource, "Descripcion");
	    }
	    dSource.closeDataConnection();
	    dSource.destroy();
	    
	    return result;
	}	
	
	/**
	 * Upserts one language's text: it deletes any existing row for class, code and language, then
	 * inserts a new one, storing an empty string when desc is null. Class and code are bound as
	 * arguments, while language, an int, is concatenated into the where clause.
	 */
	public static void SetTranslationForClassCode(String table, String theCode, int language, String desc) {
		
        fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");

        String tmpTableName = "tm_Traducciones";

	    dSource.delete(tmpTableName, "trClase = ? and trCodigo = ? and trIdioma = " + language, new String[] {String.valueOf(table), String.valueOf(theCode)});
	    ContentValues cv = ContentValuesBuilder.create("trClase", table, "trCodigo", theCode);
	    cv.put("trIdioma", language);
	    if (desc!=null) cv.put("Descripcion", desc); else cv.put("Descripcion", "");
	    DataSourceInsertHelper.insertAndRelease(dSource, tmpTableName, cv);
	    
	}
	
	/**
	 * With a null dSource this defers to the four-argument version, including its delete. With a
	 * caller's dSource it only inserts, so an existing row with the same key is not removed first,
	 * and dSource is left open for the caller.
	 */
	public static void SetTranslationForClassCode(fpGenericDataSource dSource, String table, String theCode, int language, String desc) {

        String tmpTableName = "tm_Traducciones";

	    if (dSource==null) {
	    	SetTranslationForClassCode(table, theCode, language, desc);
	    } else {
	    	ContentValues cv = ContentValuesBuilder.create("trClase", table, "trCodigo", theCode);
	        cv.put("trIdioma", language);
    	    if (desc!=null) cv.put("Descripcion", desc); else cv.put("Descripcion", "");
    	    dSource.insert(tmpTableName, cv);
	    }
	    
	}
	
	/**
	 * Pad counterpart of SetTranslationForClassCode, except that desc is stored as given, so a
	 * null desc is written as a null Descripcion rather than an empty string.
	 */
	public static void SetTranslationPadForClassCode(String table, String theCode, int language, String desc) {
		
        fpGenericDataSource dSource = ConnectionDataSourceOpener.open(null, "main");

        String tmpTableName = "tm_TraduccionesPad";

	    dSource.delete(tmpTableName, "trClase = ? and trCodigo = ? and trIdioma = " + language, new String[] {String.valueOf(table), String.valueOf(theCode)});
	    ContentValues cv = ContentValuesBuilder.create("trClase", table, "trCodigo", theCode);
	    cv.put("trIdioma", language);
	    cv.put("Descripcion", desc);
	    DataSourceInsertHelper.insertAndRelease(dSource, tmpTableName, cv);
	    
	}
	
	/**
	 * Same split as the tm_Traducciones overload: a null dSource goes through the
	 * delete-and-insert path, while a given dSource gets only an insert and stays open.
	 */
	public static void SetTranslationPadForClassCode(fpGenericDataSource dSource, String table, String theCode, int language, String desc) {

        String tmpTableName = "tm_TraduccionesPad";

        if (dSource==null) {
	    	SetTranslationPadForClassCode(table, theCode, language, desc);
	    } else {
	    	ContentValues cv = ContentValuesBuilder.create("trClase", table, "trCodigo", theCode);
	        cv.put("trIdioma", language);
	        cv.put("Descripcion", desc);
	        dSource.insert(tmpTableName, cv);
	    }
	}

	/**
	 * Same lookup as GetTranslationForClassCode, reading tm_TraduccionesPad.
	 */
	public static String GetTranslationPadForClassCode(String table, String theCode, int language) {

	    String result = "";

	    String theQuery = "SELECT * FROM tm_TraduccionesPad where trClase = " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode) + " and trIdioma = " + language;
	    fpGenericDataSource dSource = DataSourceFactory.createDataSource(null, "main");
	    dSource.setQuery(theQuery);
	    dSource.activateDataConnection();
	    if (dSource.getCursor().getCount()>0) {
	        result = DataSourceValueReader.readString(dSource, "Descripcion");
	    }
	    dSource.closeDataConnection();
	    dSource.destroy();
	    
	    return result;
		
	}
	
	/**
	 * Same iso conversion as GetTranslationForClassIso, followed by the tm_TraduccionesPad lookup.
	 */
	public static String GetTranslationPadForClassIso(String table, String theCode, int isocode) {
	    String result = "";
		
	    int language = GetLanguageFromIso(isocode);
	    if (language==-1) return "";
	    
	    String theQuery = "SELECT * FROM tm_TraduccionesPad where trClase = " + quoteLiteral(table) + " and trCodigo = " + quoteLiteral(theCode) + " and trIdioma = " + language;
	    fpGenericDataSource dSource = DataSourceFactory.createDataSource(null, "main");
	    dSource.setQuery(theQuery);
	    dSource.activateDataConnection();
	    if (dSource.getCursor().getCount()>0) {
	        result = DataSourceValueReader.readString(dSource, "Descripcion");
	    }
	    dSource.closeDataConnection();
	    dSource.destroy();
	    
	    return result;
	}	
	
	/**
	 * Fills the active-language cache once, and later calls return at once unless force is true. A
	 * forced call empties the list and reloads it in place, so existing references to the list see
	 * the new rows. An empty table leaves an empty list rather than null.
	 */
	public static void loadLanguages(boolean force) {
		if ((languages!=null) && (!force)) return ;
		if (languages==null) languages = new ArrayList<IdiomaTexto>();
		if (force) languages.clear();
    	
		fpGenericDataSource q;
		q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos where Estado = 'A' order by Orden asc");
		// The count check keeps moveToFirst and the loop from running on an empty result.
		if (q.getCursor().getCount() > 0) {
		    q.getCursor().moveToFirst();
		    while (!CursorEndChecker.isCursorAtEnd(q)) {
		    	IdiomaTexto theLanguage = new IdiomaTexto();
		    	theLanguage.code = q.getCursor().getInt("Codigo");
		    	theLanguage.status = q.getCursor().getString("Estado");
		    	theLanguage.kitchenFlag = q.getCursor().getString("Cocina");
		    	theLanguage.printFlag = q.getCursor().getString("Imprimir");
		    	theLanguage.isoCode = q.getCursor().getInt("IdiomaRef");
		    	theLanguage.order = q.getCursor().getInt("Orden");
		    	theLanguage.image = q.getCursor().getBlob("Imagen");
		    	theLanguage.name = q.getCursor().getString("Nombre");
		    	languages.add(theLanguage);
			    // Advancing here is what lets the end check eventually stop the loop.
			    q.getCursor().moveToNext();
		    }
		}
	    q.closeDataConnection();
	    q.destroy();

	}
	
	
	/**
	 * Same as loadLanguages but without the Estado filter, filling allLanguages.
	 */
	public static void loadAllLanguages(boolean force) {
		if ((allLanguages!=null) && (!force)) return ;
		if (allLanguages==null) allLanguages = new ArrayList<IdiomaTexto>();
		if (force) allLanguages.clear();

		fpGenericDataSource q;
		q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos order by Orden asc");
		if (q.getCursor().getCount() > 0) {
		    q.getCursor().moveToFirst();
		    while (!CursorEndChecker.isCursorAtEnd(q)) {
		    	IdiomaTexto theLanguage = new IdiomaTexto();
		    	theLanguage.code = q.getCursor().getInt("Codigo");
		    	theLanguage.status = q.getCursor().getString("Estado");
		    	theLanguage.kitchenFlag = q.getCursor().getString("Cocina");
		    	theLanguage.printFlag = q.getCursor().getString("Imprimir");
		    	theLanguage.isoCode = q.getCursor().getInt("IdiomaRef");
		    	theLanguage.order = q.getCursor().getInt("Orden");
		    	theLanguage.image = q.getCursor().getBlob("Imagen");
		    	theLanguage.name = q.getCursor().getString("Nombre");
		    	allLanguages.add(theLanguage);
			    q.getCursor().moveToNext();
		    }
		}
	    q.closeDataConnection();
	    q.destroy();
		
	}
	

	/**
	 * Maps a language back to the t0_IdiomasTextos column names the loaders read; a null language
	 * gives null instead of an empty ContentValues.
	 */
	public static ContentValues toContentValues(IdiomaTexto language) {
		if (language==null) return null;
		ContentValues result = new ContentValues();
		result.put("Codigo", language.code);
		result.put("Nombre", language.name);
		result.put("Estado", language.status);
		result.put("Cocina", language.kitchenFlag);
		result.put("Imprimir", language.printFlag);
		result.put("IdiomaRef", language.isoCode);
		result.put("Orden", language.order);
		result.put("Imagen", language.image);
		return result;
	}
	
	/**
	 * Lists active languages with Codigo 0 first and the rest after it in Orden order; for
	 * Orden-sorted codes 2, 0, 1 the result is 0, 2, 1.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguages() {
		loadLanguages(false);
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		for (IdiomaTexto language : languages) {
			if (language.code==0) result.add(toContentValues(language));
		}
    	for (IdiomaTexto language : languages) {
    		if (language.code!=0) result.add(toContentValues(language));
    	}
		
		return result;
	}
	
	
	/**
	 * Keeps only active languages whose Cocina value equals A, in Orden order.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguagesForKitchen() {
		loadLanguages(false);
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		for (IdiomaTexto language : languages) {
			if (pBasics.isEquals("A", language.kitchenFlag)) result.add(toContentValues(language));
		}
		
		return result;
	}
	
	/**
	 * Keeps only active languages whose Imprimir value equals A, in Orden order.
	 */
	public static ArrayList<ContentValues> GetDefinedLanguagesForPrinting() {
		loadLanguages(false);
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		for (IdiomaTexto language : languages) {
			if (pBasics.isEquals("A", language.printFlag)) result.add(toContentValues(language));
		}
		
		return result;
	}
	
	/** los idiomas ya se cargan ordenados por Orden */
	public static ArrayList<ContentValues> GetDefinedLanguagesSortedByOrden() {
		// Unlike GetDefinedLanguages, Codigo 0 is not moved to the front; the list keeps the cache
		// order.
		loadLanguages(false);
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		
		for (IdiomaTexto language : languages) {
			result.add(toContentValues(language));
		}
		
		return result;
	}
	
	/**
	 * Dropping the reference makes the next cached lookup reload from the database; allLanguages
	 * is left untouched.
	 */
	public static void clearLanguagesText() {
		languages=null;
	}
	
	/**
	 * Counterpart that drops only allLanguages.
	 */
	public static void clearLanguagesTextAll() { allLanguages=null; }
	
	/** devuelve el idioma definido por defecto (traducciones) */
	public static int GetDefaultLanguageIso() {
		// Returns the IdiomaRef of the active language with Codigo 0, or -1 when that language is
		// missing or inactive.
		loadLanguages(false);
		for (IdiomaTexto language : languages) {
			if (language.code==0) return language.isoCode;
		}
		return -1;
	}
	
	/** devuelve la imagen definida por defecto */
	public static Drawable GetDefaultLanguageFlag() {
		// Reads the table directly rather than the cache and applies no Estado filter, so an
		// inactive Codigo 0 row still yields its flag; the result is null when there is no such
		// row or its Imagen is null.
		Drawable result = null;
		
	    fpGenericDataSource q;
       	q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos where Codigo = 0 order by Orden asc");
		if (q.getCursor().getCount() > 0) {
	       	q.getCursor().moveToFirst();
			if (q.getCursor().isNull("Imagen")) {
			} else {
					result = pImage.getImageFromBytes(q.getCursor().getBlob("Imagen"), psCommon.INSTANCE.getContext());
			}
		}
		
       	q.closeDataConnection();
       	q.destroy();
		
       	return result;
	}

	/** devuelve cuantos idiomas hay definidos */
	public static int GetCount() {
		// Counts active languages including Codigo 0, whereas the AtPos methods skip Codigo 0, so
		// when an active Codigo 0 exists their positions run from 0 to GetCount() - 2.
		loadLanguages(false);
		return languages.size();
	}
	
	/** devuelve el isoCode del idioma en la posicion indicada */
	public static int GetLanguageIsoAtPos(int position) {
		// Runs a fresh query on every call; position indexes the active languages other than
		// Codigo 0 in Orden order, so 0 is the one with the lowest Orden. The result stays 0 when
		// there are no such rows or IdiomaRef is null.
		int result = 0;
	    fpGenericDataSource q;
       	q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		if (q.getCursor().getCount() > 0) {
	       	q.getCursor().moveToPosition(position);
	   		if (!(q.getCursor().isNull("IdiomaRef"))) {
	   			result = q.getCursor().getInt("IdiomaRef");
	   		}
		}
       	q.closeDataConnection();
       	q.destroy();
       	return result;
	}

	/** devuelve el Codigo del idioma en la posicion indicada */
	public static int GetLanguageCodeAtPos(int position) {
		// Same positional query as GetLanguageIsoAtPos, returning Codigo instead, or 0 when there
		// are no rows or Codigo is null.
		int result = 0;
	    fpGenericDataSource q;
       	q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		if (q.getCursor().getCount() > 0) {
	       	q.getCursor().moveToPosition(position);
	   		if (!(q.getCursor().isNull("Codigo"))) {
	   			result = q.getCursor().getInt("Codigo");
	   		}
		}
       	q.closeDataConnection();
       	q.destroy();
       	return result;
	}
	
	/** devuelve la imagen del idioma en la posicion indicada */
	public static Drawable GetLanguageFlagAtPos(int position) {
		// Same positional query, decoding the Imagen blob into a Drawable with the app context;
		// the result is null when there are no rows or no image.
		Drawable result = null;
		
	    fpGenericDataSource q;
       	q = QueryDataSourceOpener.open(null, "main", "SELECT * FROM t0_IdiomasTextos where Codigo <> 0 and Estado = 'A' order by Orden asc");
		if (q.getCursor().getCount() > 0) {
	       	q.getCursor().moveToPosition(position);
			if (q.getCursor().isNull("Imagen")) {
			} else {
				result = pImage.getImageFromBytes(q.getCursor().getBlob("Imagen"), psCommon.INSTANCE.getContext());
			}
		}
		
       	q.closeDataConnection();
       	q.destroy();
		
       	return result;
	}
	
	

	
}
