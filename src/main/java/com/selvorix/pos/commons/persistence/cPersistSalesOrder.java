/*
 * Keeps a static, lazily loaded list of product families for the sales screen and answers lookups
 * against it. Fill reads the visible rows of tm_Familias and keeps only those for which
 * FamilyHasContent finds at least one article. Each kept family gets its name (translated when
 * languageIso asks for a non-default language), image and color flags, and a cPersistProducts
 * list. Accessors such as getLength, getPosition and getFamilias run Initialize while the list is
 * still null, and getFamilias(iso) reloads it when the requested language changes.
 * loadSalesOrderFamilies refills the same list from tm_SalesOrder instead. The pad, info-extra and
 * image getters bypass the cache: each runs its own query on the main connection or asks
 * cTranslations for another language.
 */
package com.selvorix.pos.commons.persistence;

import android.graphics.Bitmap;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryBuilderHelper;

import java.util.ArrayList;

public class cPersistSalesOrder {
    /**
     * Shared cache of families, null until the first load. Later loads clear and refill this same
     * list object, except Initialize, which assigns a new one.
     */
    public static ArrayList<cFamily> families;
    /**
     * Language used for family names and product lists during Fill; -1 keeps the names stored in
     * tm_Familias. getFamilias(iso) sets it and reloads the list when it changes.
     */
    public static int languageIso = -1;

    /**
     * One cached family. hasImage only records that the Imagen blob was non-null (the bitmap
     * itself is not kept), and color is meaningful only when hasColor is true; otherwise it is 0.
     */
    public static class cFamily {
        public String code, name;
        public int order, color;
        public boolean hasImage, hasColor;
        public cPersistProducts products = new cPersistProducts();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String sqlEscape(String value) {
        // Null is returned unchanged; for example O'Brien becomes O''Brien, so the literal closes
        // only at the intended quote.
        if (value == null) return null;
        return value.replace("'", "''");
    }

    public static void clearFamilies() {
        // Creates the list on first use so callers can clear it without a null check; the same
        // list object is reused afterwards.
        if (families==null) families = new ArrayList<cFamily>();
        families.clear();
    }

    public static void loadSalesOrderFamilies() {
        fpGenericDataSource ds = null;

        // Clearing first means this replaces whatever Fill loaded earlier. Because families stays
        // non-null, the lazy Initialize in the getters will not reload tm_Familias afterwards.
        clearFamilies();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        // Only top-level rows (Parent null) that are both visible and enabled are read, ordered by
        // the Order column and then by name.
        ds.setQuery("SELECT Code, Name, Color from tm_SalesOrder where Visible='A' and Enabled='A' and Parent is null order by \"Order\", Name");
        ds.activateDataConnection();
        // Without a cursor the list is left empty.
        if (ds.getCursor()!=null) {
            ds.getCursor().moveToFirst();
            // Each row builds a family that is added to families.
            while (!app.db.CursorEndChecker.isCursorAtEnd(ds)) {
                // Only code and name are set here; the image and color flags keep their false
                // defaults and the products list is not initialized.
                cFamily family = new cFamily();
                family.code = ds.getCursor().getString("Code");
                family.name = ds.getCursor().getString("Name");
                families.add(family);
                ds.getCursor().moveToNext();
            }
        }
        ds.closeDataConnection();
        ds.destroy();
    }

    public static boolean FamilyHasContent(String FamilyCode) {
        boolean retorno;
        fpGenericDataSource dsFamily = null;

        // every pragma kind reads from the same data source
        dsFamily = new fpGenericDataSource(null);
        psCommon.currentPragma.pragmaKind.ordinal();

        // The code ***** selects favourite articles (Favorito 'S') across all families instead of
        // filtering by Familia.
        if (pBasics.isEquals(FamilyCode, "*****"))
            dsFamily.setQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, " +
                    "ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Favorito='S' order by ART.Orden, ART.Nombre");
        else
            QueryBuilderHelper.setConcatenatedQuery("SELECT ART.Codigo, ART.Nombre, ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, ART.TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, " +
                    "ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina from tm_Articulos ART where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '",
                    sqlEscape(FamilyCode),
                    "' order by ART.Orden, ART.Nombre",
                    dsFamily);

        dsFamily.setConnectionId("main");
        dsFamily.activateDataConnection();

        dsFamily.getCursor().moveToFirst();
        // The family counts as having content when at least one active, visible article of type 1
        // or 2 without a parent matches; the rows themselves are discarded.
        retorno = (dsFamily.getCursor().getCursor().getCount()>0);
        dsFamily.closeDataConnection();
        dsFamily.destroy();
        return retorno;
    }

    public static void Fill() {
        advCursor cur = null;
        boolean Retorno = true;
        boolean showImages = true;

        if (families==null) families = new ArrayList<cFamily>();
        families.clear();

        // Images are on for any value of the CAJA/SHOWPRODUCTIMAGES setting other than N.
        showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        fpGenericDataSource ds = null;
        ds = DataSourceFactory.createDataSource(null, "main");

        // The Imagen blob is selected only when images are shown, which is why it is read below
        // only under showImages.
        if (showImages)
            ds.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias where Visible='A' order by Orden, Nombre");
        else
            ds.setQuery("SELECT Codigo, Nombre, Color from tm_Familias where Visible='A' order by Orden, Nombre");

        ds.activateDataConnection();

        cur = ds.getCursor().getCursor();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            // Each family row runs its own FamilyHasContent query, so families without matching
            // articles are dropped and loading costs one extra query per visible family.
            Retorno = FamilyHasContent(cur.getString(cur.getColumnIndex("Codigo")));

            if (Retorno) {
                cFamily family = new cFamily();
                family.code = cur.getString(cur.getColumnIndex("Codigo"));
                // Reads languageIso, so callers must set it before Fill to get translated names.
                family.name = translatedFamilyName(family.code,cur.getString(cur.getColumnIndex("Nombre")));

                if (showImages) {
                    if (cur.getBlob(cur.getColumnIndex("Imagen"))!=null)
                        family.hasImage = true;
                    else
                        family.hasImage = false;
                } else
                    family.hasImage = false;

                if (cur.isNull(cur.getColumnIndex("Color"))) {
                    family.hasColor = false;
                    family.color = 0;
                } else {
                    family.hasColor = true;
                    family.color = cur.getInt(cur.getColumnIndex("Color"));
                }

                // Loads the family's products in the same language; this happens only for families
                // that passed the content check.
                family.products.Initialize(family.code,languageIso);

                families.add(family);
            }

            cur.moveToNext();
        }

        DataSourceCloser.close(cur,ds);
    }

    public static void Initialize() {
        // Always starts from a fresh list before Fill, so a list handed out earlier by getFamilias
        // is no longer the cached one.
        families = new ArrayList<cFamily>();
        Fill();
    }

    public static int getLength() {
        if (families==null) Initialize();
        if (families==null) return 0;
        return families.size();
    }
    /**
     * Computes exactly the same count as getLength.
     */
    public static int getLengthWithoutFavorites() {
        if (families==null) Initialize();
        if (families==null) return 0;
        return families.size();
    }

    /**
     * Neither loads the cache nor checks bounds: families must already be loaded and pos must lie
     * between 0 and size-1.
     */
    public static String getCodigo(int pos) {
        return families.get(pos).code;
    }

    public static String getNombre(String Codigo) {
        int iPosFamilia = -1;

        iPosFamilia = getPosition(Codigo);
        // Returns an empty string, not null, when the code is not cached; getPosition loads the
        // cache first if needed.
        if (iPosFamilia>-1)
            return families.get(iPosFamilia).name;
        else
            return "";
    }

    public static String getFamiliaNombreTranslatedTo(String FamilyCode,int iso) {

        return cTranslations.GetTranslationForClassIso("FAMI", FamilyCode,iso);

    }

    public static String translatedFamilyName(String FamilyCode,String origName) {
        // A translation is used only when a language is set and it differs from the default. For
        // example, with languageIso -1 the tm_Familias name is returned unchanged.
        if ((languageIso!=-1) && (cTranslations.GetDefaultLanguageIso()!=languageIso)) {
            return cTranslations.GetTranslationForClassIso("FAMI", FamilyCode,languageIso);
        } else {
            return origName;
        }
    }

    public static cPersistProducts getArticulos(String Codigo) {
        int iPosFamilia = -1;

        iPosFamilia = getPosition(Codigo);
        // Returns null when the code is not cached, so callers must check before using the
        // products.
        if (iPosFamilia>-1)
            return families.get(iPosFamilia).products;
        else
            return null;
    }

    /**
     * Linear search comparing codes with pBasics.isEquals. The cache is loaded first if it was
     * null, the first match wins, and -1 means not found.
     */
    public static int getPosition(String Codigo) {
        if (families==null) Initialize();
        if (families==null) return -1;

        for (int t=0;t<families.size();t++) {
            if (pBasics.isEquals(Codigo, families.get(t).code)) {
                return t;
            }
        }
        return -1;
    }

    public static boolean isShowProductImages() {
        return !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");
    }

    /* Gets the pad text of a family, translated when another language is requested */
    public static String getFamiliaPadText(String codigo, int iso) {
        // Iso -1 or the default language reads Info from tm_FamiliasPad; any other language goes
        // to the FAMI translation class.
        if ((iso==-1) || (iso==cTranslations.GetDefaultLanguageIso())) {
            String rs = "";

            fpGenericDataSource ds = null;
            ds = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_FamiliasPad where Codigo = '",
                    sqlEscape(codigo),
                    "'",
                    ds);
            // Activation sits inside the try, so the data source is closed and destroyed even if
            // activation or the read throws. A missing row leaves the empty string.
            try {
                ds.activateDataConnection();
                advCursor cur = ds.getCursor().getCursor();
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    rs = cur.getString(cur.getColumnIndex("Info"));
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }
            return rs;
        } else {
            return cTranslations.GetTranslationPadForClassIso("FAMI", codigo,iso);
        }
    }
    public static Bitmap getFamiliaPadImage(String codigo) {
        Bitmap rs = null;

        fpGenericDataSource ds = null;
        ds = DataSourceFactory.createDataSource(null, "main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '",
                sqlEscape(codigo),
                "'",
                ds);
        try {
            ds.activateDataConnection();
            advCursor cur = ds.getCursor().getCursor();
            // Returns null when there is no row or the Imagen blob is null; otherwise pImage
            // decodes the bytes.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                if (cur.getBlob(cur.getColumnIndex("Imagen"))!=null)
                    rs = pImage.getImageFromBytesNew(cur.getBlob(cur.getColumnIndex("Imagen")));
            }
        } finally {
            ds.closeDataConnection();
            ds.destroy();
        }
        return rs;
    }
    /**
     * Same pattern as getFamiliaPadText, reading tm_ArticulosInfoExtra and using the PROI
     * translation class for other languages.
     */
    public static String getProductoInfoExtraText(String codigo, int iso) {
        if ((iso==-1) || (iso==cTranslations.GetDefaultLanguageIso())) {
            String rs = "";

            fpGenericDataSource ds = null;
            ds = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_ArticulosInfoExtra where Codigo = '",
                    sqlEscape(codigo),
                    "'",
                    ds);
            try {
                ds.activateDataConnection();
                advCursor cur = ds.getCursor().getCursor();
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    rs = cur.getString(cur.getColumnIndex("Info"));
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }
            return rs;
        } else {
            return cTranslations.GetTranslationPadForClassIso("PROI", codigo,iso);
        }
    }

    /**
     * Same pattern, reading tm_ArticulosPad and using the PROD translation class for other
     * languages.
     */
    public static String getProductoPadText(String codigo, int iso) {
        if ((iso==-1) || (iso==cTranslations.GetDefaultLanguageIso())) {
            String rs = "";

            fpGenericDataSource ds = null;
            ds = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_ArticulosPad where Codigo = '",
                    sqlEscape(codigo),
                    "'",
                    ds);
            try {
                ds.activateDataConnection();
                advCursor cur = ds.getCursor().getCursor();
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    rs = cur.getString(cur.getColumnIndex("Info"));
                }
            } finally {
                ds.closeDataConnection();
                ds.destroy();
            }
            return rs;
        } else {
            return cTranslations.GetTranslationPadForClassIso("PROD", codigo,iso);
        }
    }

    public static ArrayList<cFamily> getFamilias() {
        // Loads with the current languageIso if nothing is cached; otherwise returns the cached
        // list, whatever language it was built for.
        if (families==null)
            Initialize();
        return families;
    }

    /**
     * Reloads only when needed. For example, with a list cached for iso 1, a call with 2 sets
     * languageIso to 2 and runs Initialize, and a second call with 2 returns that list without
     * querying.
     */
    public static ArrayList<cFamily> getFamilias(int iso) {
        boolean tinited = false;

        if (families==null)
        {
            languageIso = iso;
            Initialize();
            tinited = true;
        }

        if (!tinited) {
            if (iso!=languageIso) {
                languageIso = iso;
                Initialize();
            }
        }

        languageIso = iso;

        return families;
    }
}
