/*
 * Stores and reads kiosk settings in the t0_Kiosk table of the "main" connection, one row per
 * Codigo. Row "1" holds the banner image and the extra parameters as JSON, row "2" the background
 * image, and row "100" the story slides as JSON. Most getters call getDefinedParams, which runs a
 * fresh query on every call, and map its one-letter codes to an enum or boolean, falling back to a
 * fixed default for unknown codes. The save methods delete the affected rows on one data source,
 * then insert on a new one. The static flags kioskEnabled and storyChanged hold process-wide state
 * that callers set and read.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.DataSourceValueReader;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class cPersistKiosk {
    public enum MainTextVisibility {
        Visible_Standard,
        Visible_Customized,
        Hidden
    }
    public enum KioskMode {
        Kiosk,
        Table,
        DigitalMenu
    }
    public enum CustomerMode {
        No,
        Yes_NoCreate,
        Yes_Create
    }
    public enum ProductClickBehavior {
        Add,
        AddNoInfo,
        Info
    }
    public enum FamiliesRowKind {
        None,
        Top,
        Left
    }
    public enum PlusMinus {
        None,
        Plus,
        Minus,
        Both
    }
    public static class cKioskMainText {
        public String language;
        public String text;
    }
    /**
     * Parameters saved as JSON in row "1"; each option is a one-letter code string that the
     * enclosing class's getters translate.
     */
    public static class cKioskExtraParams {
        public String mesa;
        public String zona;
        public String[] mediospago;
        public String[] tiposservicio;
        public String cobroenbarra;
        public String darktheme;
        public String showPaymentsBitmap;
        public String showStoreName;
        public String showTextOnlyCreditCard;
        public String reduceKioskGrid;
        public String showStory;
        public String showFamiliesRow;
        public String showPlusMinus;
        public String productClickBehavior;
        public String allowcustomers;
        public String modo;

        public String mainTextVisibility;
        public ArrayList<cKioskMainText> customMainTexts;

        /**
         * Gson calls this no-arg constructor when it deserializes, so any option missing from
         * stored JSON keeps these defaults; mesa, zona, mediospago, tiposservicio and
         * customMainTexts have no default and stay null.
         */
        public cKioskExtraParams() {
            cobroenbarra = "N";
            darktheme = "C";
            showPaymentsBitmap = "S";
            showStoreName = "S";
            showTextOnlyCreditCard = "S";
            reduceKioskGrid = "N";
            showStory = "N";
            showFamiliesRow = "N";
            showPlusMinus = "B";
            productClickBehavior = "I";
            allowcustomers = "I";
            modo = "K";
            mainTextVisibility="A";
        }
    }

    public static class cKioskStory {
        public static enum StoryKind {
            None,
            Images,
            Video,
            Web
        }

        public String[] slides;
        public String storyKind;
        public long delayBetweenSlides;
        public long storyTimeout;

        /**
         * "IMG", "VID" and "WEB" map to their kinds; null or any other code gives None.
         */
        public cKioskStory.StoryKind getStoryKind() {
            if (storyKind==null)
                return StoryKind.None;
            else if (storyKind.equals("IMG"))
                return StoryKind.Images;
            else if (storyKind.equals("VID"))
                return StoryKind.Video;
            else if (storyKind.equals("WEB"))
                return StoryKind.Web;
            else
                return StoryKind.None;
        }
    }
    public static class cKioskImages { public byte[] banner; public byte[] background; }

    /**
     * Process-wide flags shared by every caller; nothing here resets them automatically.
     */
    public static boolean kioskEnabled;
    public static boolean storyChanged;

    /**
     * storyChanged only changes through these two setters; readers must clear it themselves after
     * reacting.
     */
    public static void activateStoryChanged() { storyChanged = true; }
    public static void deactivateStoryChanged() { storyChanged = false; }
    public static boolean isStoryChanged() { return storyChanged; }

    /**
     * Unlike the other boolean options, this one is true only for "O"; the default "C" and any
     * other value mean a light theme.
     */
    public static boolean isDarkTheme() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return pBasics.isEquals("O",def.darktheme);
        else
            return false;
    }
    /**
     * True for any value except "N", including null.
     */
    public static boolean showStoreName() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return !pBasics.isEquals("N",def.showStoreName);
        else
            return false;
    }
    public static boolean showTextOnlyCreditCard() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return !pBasics.isEquals("N",def.showTextOnlyCreditCard);
        else
            return false;
    }
    public static boolean reduceKioskGrid() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return !pBasics.isEquals("N",def.reduceKioskGrid);
        else
            return false;
    }
    public static boolean showStory() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return !pBasics.isEquals("N",def.showStory);
        else
            return false;
    }
    /**
     * True only when showStory is on and row "100" holds at least one slide; for example, a stored
     * story with slides [] gives false.
     */
    public static boolean showStoryWithImages() {
        if (showStory()) {
            cKioskStory story = getStoryImages();
            if (story!=null) {
                if (story.slides==null)
                    return false;
                else
                    return story.slides.length!=0;
            }
            else
                return false;
        }
        else
            return false;
    }
    public static boolean showPaymentsBitmap() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return !pBasics.isEquals("N",def.showPaymentsBitmap);
        else
            return false;
    }
    /**
     * The default "N", like any code other than "T" or "L", gives None.
     */
    public static FamiliesRowKind showFamiliesRow() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.showFamiliesRow) {
                case "T": return FamiliesRowKind.Top;
                case "L": return FamiliesRowKind.Left;
                default: return FamiliesRowKind.None;
            }
        } else
            return FamiliesRowKind.None;
    }
    /**
     * The default "B" falls into the default branch and gives Both.
     */
    public static PlusMinus showPlusMinus() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.showPlusMinus) {
                case "N" : return PlusMinus.None;
                case "M" : return PlusMinus.Minus;
                case "P" : return PlusMinus.Plus;
                default : return PlusMinus.Both;
            }
        } else
            return PlusMinus.Both;
    }
    /**
     * The default "I" falls into the default branch and gives Info; "N" still adds the product but
     * skips the info view.
     */
    public static ProductClickBehavior getProductClickBehavior() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.productClickBehavior) {
                case "A" : return ProductClickBehavior.Add;
                case "N" : return ProductClickBehavior.AddNoInfo;
                default: return ProductClickBehavior.Info;
            }
        } else
            return ProductClickBehavior.Info;
    }
    /**
     * The default "I" gives No; "A" lets the kiosk use existing customers, "C" also allows
     * creating them.
     */
    public static CustomerMode getCustomerMode() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.allowcustomers) {
                case "A" : return CustomerMode.Yes_NoCreate;
                case "C" : return CustomerMode.Yes_Create;
                default: return CustomerMode.No;
            }
        } else
            return CustomerMode.No;
    }
    /**
     * An unknown code falls back to Kiosk, the same as "K".
     */
    public static KioskMode getKioskMode() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.modo) {
                case "K" : return KioskMode.Kiosk;
                case "D" : return KioskMode.DigitalMenu;
                case "T" : return KioskMode.Table;
                default: return KioskMode.Kiosk;
            }
        } else
            return KioskMode.Kiosk;
    }
    /**
     * Returns "" only when no parameters object exists; zona has no constructor default, so it can
     * be null.
     */
    public static String getZone() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return def.zona;
        else
            return "";
    }
    public static String getTable() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null)
            return def.mesa;
        else
            return "";
    }
    /**
     * Returns the codes of active (Estado = 'A') payment methods among those configured, in cursor
     * order; with no configured methods it skips the query and returns an empty array.
     */
    public static String[] getPaymentMethods() {
        String filter = buildPaymentFilter();
        if (pBasics.isNotNullAndEmpty(filter)) {
            ArrayList<String> retorno = new ArrayList<String>();
            fpGenericDataSource connection = DataSourceFactory.createDataSource(null,
                    "main");
            // The filter is parenthesised so its "or" terms do not escape the Estado condition.
            connection.setQuery("SELECT Codigo FROM tm_MediosPago where Estado = 'A' and (" + filter + ")");
            connection.activateDataConnection();
            // An exception while walking the cursor is swallowed, so the method returns whatever
            // codes were collected before it.
            try {
                if (connection.getCursor().getCount()>0) {
                    connection.getCursor().moveToFirst();
                    while (!connection.getCursor().getCursor().isAfterLast()) {
                        retorno.add(connection.getCursor().getString(0));
                        connection.getCursor().moveToNext();
                    }
                }
            } catch (Exception ignored) {

            }
            // Always closed and destroyed after the read, whether or not the loop finished.
            connection.closeDataConnection();
            connection.destroy();

            return retorno.toArray(new String[retorno.size()]);
        } else
            return new String[0];
    }
    /**
     * Builds an OR chain of equality tests, e.g. mediospago {"EF","TJ"} gives "Codigo = 'EF' or
     * Codigo = 'TJ'"; returns "" when there are no parameters or no methods.
     */
    public static String buildPaymentFilter() {
        cKioskExtraParams def = getDefinedParams();
        String filtro="";
        if (def!=null) {
            if (def.mediospago!=null) {
                for (String med : def.mediospago) {
                    // The separator is added only once filtro already holds a term, so the first
                    // term has no leading "or".
                    if (pBasics.isNotNullAndEmpty(filtro))
                        filtro += " or ";
                    filtro += "Codigo = '" + med + "'";
                }
            }
        }
        return filtro;
    }
    /**
     * Returns an empty story (null slides, kind None) when row "100" is missing, its InfoExtra is
     * empty, or the JSON cannot be parsed.
     */
    public static cKioskStory getStoryImages() {
        cKioskStory retorno = new cKioskStory();
        fpGenericDataSource connection = QueryDataSourceOpener.open(null,
                "main", "SELECT * FROM t0_Kiosk where Codigo='100'");
        if (connection.getCursor()!=null)
            if (connection.getCursor().getCount()>0) {
                String extra = DataSourceValueReader.readString(connection, "InfoExtra");
                if (pBasics.isNotNullAndEmpty(extra)) {
                    // Parsed with the Gson from GsonFactory, while saveStoryImages writes with a
                    // plain GsonBuilder instance.
                    Gson gson = GsonFactory.createGson();
                    try {
                        retorno = gson.fromJson(extra, cKioskStory.class);
                    }
                    catch (Exception e) {
                    }
                }
            }
        connection.closeDataConnection();
        connection.destroy();
        return retorno;
    }
    /**
     * Replaces row "100": the old row is deleted first, then a new one is inserted; a null story
     * stores a row with only Codigo, which getStoryImages reads back as an empty story.
     */
    public static void saveStoryImages(cKioskStory story) {
        fpGenericDataSource connection = ConnectionDataSourceOpener.open(null,
                "main");
        connection.delete("t0_Kiosk", "Codigo=?", new String[]{"100"});
        connection.closeDataConnection();
        connection.destroy();
        // The first data source was destroyed, so the insert needs a new one bound to the same
        // "main" connection.
        connection = new fpGenericDataSource(null);
        connection.setConnectionId("main");

        connection.activateDataConnection();
        ContentValues values = com.selvorix.base.data.ContentValuesHelper.createContentValues("Codigo", "100");
        if (story != null) {
            Gson gson = new GsonBuilder().create();
            values.put("InfoExtra", gson.toJson(story, cKioskStory.class));
        }

        com.selvorix.pos.DataSourceInsertHelper.insertAndRelease(connection, "t0_Kiosk", values);
    }
    /**
     * Deletes rows "1", "2" and "3" but writes back only "1" (banner plus parameters JSON) and "2"
     * (background).
     */
    public static void saveParameters(cKioskImages images, cKioskExtraParams extra) {
        fpGenericDataSource connection = ConnectionDataSourceOpener.open(null,
                "main");
        connection.delete("t0_Kiosk", "Codigo=?", new String[]{"1"});
        connection.delete("t0_Kiosk", "Codigo=?", new String[]{"2"});
        connection.delete("t0_Kiosk", "Codigo=?", new String[]{"3"});
        connection.closeDataConnection();
        connection.destroy();
        connection = new fpGenericDataSource(null);
        connection.setConnectionId("main");
        connection.activateDataConnection();
        ContentValues values = com.selvorix.base.data.ContentValuesHelper.createContentValues("Codigo", "1");
        // With null images the Imagen column is left out, so the banner and background end up
        // unset.
        if (images != null)
            values.put("Imagen",images.banner);
        if (extra!=null) {
            Gson gson = new GsonBuilder().create();
            values.put("InfoExtra", gson.toJson(extra,cKioskExtraParams.class));
        }
        // Inserts the row-"1" values and gets back the values for row "2", starting from Codigo
        // "2".
        values = com.selvorix.pos.assist.ContentInsertHelper.insertAndBuildValues(connection, "t0_Kiosk", values,
                "Codigo", "2");
        if (images!=null)
            values.put("Imagen",images.background);
        com.selvorix.pos.DataSourceInsertHelper.insertAndRelease(connection, "t0_Kiosk", values);
    }
    /**
     * After this, getStoryImages returns an empty story and showStoryWithImages returns false.
     */
    public static void deleteStoryImages() {
        fpGenericDataSource connection = ConnectionDataSourceOpener.open(null,
                "main");
        connection.delete("t0_Kiosk", "Codigo=?", new String[]{"100"});
        connection.closeDataConnection();
        connection.destroy();
    }
    /**
     * Reads the banner from row "1" and the background from row "2" with two separate queries; a
     * missing row or a failed blob read leaves that field null, and read errors are printed, not
     * thrown.
     */
    public static cKioskImages getDefinedImages() {
        cKioskImages retorno = new cKioskImages();
        fpGenericDataSource connection = QueryDataSourceOpener.open(null,
                "main", "SELECT * FROM t0_Kiosk where Codigo='1'");
        if (connection.getCursor()!=null)
            if (connection.getCursor().getCount()>0) {
                connection.getCursor().moveToFirst();
                try {
                    retorno.banner = connection.getCursor().getBlob("Imagen");
                }
                catch (Exception ignored) { ignored.printStackTrace(); }
            }
        connection.closeDataConnection();
        connection.destroy();

        // A new data source is needed because the first was destroyed above.
        connection = new fpGenericDataSource(null);
        connection.setConnectionId("main");
        connection.setQuery("SELECT * FROM t0_Kiosk where Codigo='2'");
        connection.activateDataConnection();
        if (connection.getCursor()!=null)
            if (connection.getCursor().getCount()>0) {
                connection.getCursor().moveToFirst();
                try {
                    retorno.background = connection.getCursor().getBlob("Imagen");
                }
                catch (Exception ignored) { ignored.printStackTrace(); }
            }
        connection.closeDataConnection();
        connection.destroy();
        return retorno;
    }
    /**
     * Runs a query on every call, so each getter above hits the database again; returns
     * constructor defaults when row "1" is missing, InfoExtra is empty, or the JSON fails to
     * parse.
     */
    public static cKioskExtraParams getDefinedParams() {
        cKioskExtraParams extraparams = new cKioskExtraParams();
        fpGenericDataSource connection = QueryDataSourceOpener.open(null,
                "main", "SELECT * FROM t0_Kiosk where Codigo='1'");
        if (connection.getCursor()!=null)
            if (connection.getCursor().getCount()>0) {
                connection.getCursor().moveToFirst();
                try {
                    String extra = connection.getCursor().getString("InfoExtra");
                    if (pBasics.isNotNullAndEmpty(extra)) {
                        Gson gson = new GsonBuilder().create();

                        extraparams = gson.fromJson(extra, cKioskExtraParams.class);
                    }
                }
                catch (Exception e) {
                }
            }
        connection.closeDataConnection();
        connection.destroy();

        return extraparams;
    }
    /**
     * Turns rows with trIdioma and Descripcion into cKioskMainText entries; null rows are skipped
     * and null input gives an empty list.
     */
    public static ArrayList<cKioskMainText> setMainText(ArrayList<ContentValues> baked) {
        ArrayList<cKioskMainText> retorno = new ArrayList<cKioskMainText>();
        if (baked!=null) {
            for (ContentValues item: baked) {
                if (item!=null) {
                    cKioskMainText mainTexts = new cKioskMainText();
                    mainTexts.language = item.getAsString("trIdioma");
                    mainTexts.text = item.getAsString("Descripcion");
                    retorno.add(mainTexts);
                }
            }
        }
        return retorno;
    }
    /**
     * Reverse of setMainText: each entry becomes a row with empty trClass and trCodigo plus its
     * language and text; null input gives an empty list.
     */
    public static ArrayList<ContentValues> getMainText(ArrayList<cKioskMainText> baked) {
        ArrayList<ContentValues> retorno = new ArrayList<ContentValues>();
        if (baked!=null) {
            if (!baked.isEmpty()) {
                for (cKioskMainText item: baked) {
                    ContentValues valores = ContentValuesBuilder.create("trClass","","trCodigo","");
                    valores.put("trIdioma",item.language);
                    valores.put("Descripcion",item.text);
                    retorno.add(valores);
                }
            }
        }
        return retorno;
    }
    /**
     * The default "A", like any code other than "I" or "C", gives Visible_Standard.
     */
    public static MainTextVisibility getMainTextVisibility() {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            switch (def.mainTextVisibility) {
                case "I" : return MainTextVisibility.Hidden;
                case "C" : return MainTextVisibility.Visible_Customized;
                default: return MainTextVisibility.Visible_Standard;
            }
        } else
            return MainTextVisibility.Visible_Standard;
    }
    /**
     * Matches the language number against each stored language as its decimal string, e.g. 3
     * matches "3"; returns the first match's text, or "" when nothing matches.
     */
    public static String getMainTextForLanguage(int language) {
        cKioskExtraParams def = getDefinedParams();
        if (def != null) {
            if (def.customMainTexts!=null) {
                for (cKioskMainText item : def.customMainTexts) {
                    if (item.language.equals(String.valueOf(language))) {
                        return item.text;
                    }
                }
                return "";
            } else
                return "";
        } else
            return "";
    }
}
