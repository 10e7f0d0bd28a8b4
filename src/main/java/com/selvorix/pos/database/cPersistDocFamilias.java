/*
 * Loads the product families from tm_Familias into one static list that every caller shares,
 * sorted by Orden and then Nombre, and gives each family its own cPersistDocArticulos set up with
 * the shared filter, sort and flag values. Initialize stores those three values and then calls
 * Fill. Most accessors call Initialize with the values already stored when the list is still null,
 * and then scan the list by codigo. getCodigo is the exception: it reads the list directly, so a
 * load must have happened before it is called.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;

import java.util.ArrayList;

public class cPersistDocFamilias {
    /**
     * One family row: whether it has an image or a color, and its own article list, which Fill
     * initializes for each family.
     */
    public static class cFamilia {
        public String codigo;
        public String nombre;
        public boolean hasimage;
        public int color;
        public boolean hascolor;
        public cPersistDocArticulos articulos = new cPersistDocArticulos();
    }

    /**
     * Shared by every static accessor; Fill clears it and refills it in place rather than
     * replacing it.
     */
    public static ArrayList<cFamilia> familias;
    public static String articulosFilter;
    public static String articulosSort;
    public static boolean articulosFlag;

    public static void Fill() {
        if (familias == null) familias = new ArrayList<cFamilia>();
        familias.clear();

        fpGenericDataSource qr;
        advCursor mCursor;

        // Only the value "S" adds the Imagen column to the query; any other value, or no value,
        // leaves it out.
        boolean showImages =
            pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTDOCIMAGES"), "S");

        qr = DataSourceFactory.createDataSource(null,"main");
        if (showImages)
            qr.setQuery("SELECT Codigo, Nombre, Imagen, Color from tm_Familias order by Orden, Nombre");
        else
            qr.setQuery("SELECT Codigo, Nombre, Color from tm_Familias order by Orden, Nombre");
        qr.activateDataConnection();
        mCursor = qr.getCursor().getCursor();

        mCursor.moveToFirst();
        while (mCursor.isAfterLast() == false) {
            cFamilia fam = new cFamilia();
            fam.codigo = mCursor.getString(mCursor.getColumnIndex("Codigo"));
            fam.nombre = mCursor.getString(mCursor.getColumnIndex("Nombre"));
            // Only whether the blob is non-null is recorded; the image bytes themselves are not
            // kept.
            if (showImages)
                if (mCursor.getBlob(mCursor.getColumnIndex("Imagen")) != null)
                    fam.hasimage = true;
                else
                    fam.hasimage = false;
            else
                fam.hasimage = false;
            // hascolor tells a stored color of 0 apart from a NULL column, since color is 0 in
            // both cases.
            if (mCursor.isNull(mCursor.getColumnIndex("Color"))) {
                fam.hascolor = false;
                fam.color = 0;
            } else {
                fam.hascolor = true;
                fam.color = mCursor.getInt(mCursor.getColumnIndex("Color"));
            }
            // Uses the static filter, sort and flag, so Initialize has to set them before it calls
            // Fill for them to take effect.
            fam.articulos.Initialize(fam.codigo, articulosFilter, articulosSort, articulosFlag);
            familias.add(fam);
            mCursor.moveToNext();
        }

        com.selvorix.base.data.DataSourceCloser.close(mCursor, qr);
    }

    public static void Initialize(String filter, String sort, boolean flag) {
        articulosFilter = filter;
        articulosSort = sort;
        articulosFlag = flag;
        if (familias == null) familias = new ArrayList<cFamilia>();
        Fill();
    }

    public static ArrayList<cFamilia> getFamilias() {
        // Loads lazily with whatever settings are stored; before any Initialize call these are
        // null, null and false.
        if (familias == null) Initialize(articulosFilter, articulosSort, articulosFlag);

        return familias;
    }

    public static cFamilia getFamiliaByCodigo(String codigo) {
        if (familias == null) Initialize(articulosFilter, articulosSort, articulosFlag);
        if (familias == null) return null;
        for (int i = 0; i < familias.size(); i++) {
            if (pBasics.isEquals(codigo, familias.get(i).codigo))
                return familias.get(i);
        }
        return null;
    }

    /**
     * Returns the index of the first family whose codigo matches, or -1; getNombre and
     * getArticulos rely on this.
     */
    public static int getPosition(String codigo) {
        if (familias == null) Initialize(articulosFilter, articulosSort, articulosFlag);
        if (familias == null) return -1;
        for (int i = 0; i < familias.size(); i++) {
            if (pBasics.isEquals(codigo, familias.get(i).codigo))
                return i;
        }
        return -1;
    }

    public static int getLength() {
        if (familias == null) Initialize(articulosFilter, articulosSort, articulosFlag);
        if (familias == null) return 0;
        return familias.size();
    }

    /**
     * An unknown code gives "", not null.
     */
    public static String getNombre(String codigo) {
        int position = getPosition(codigo);
        if (position > -1)
            return familias.get(position).nombre;
        return "";
    }

    /**
     * Does not load lazily and does not check bounds; index must be in 0..size-1 of a list that is
     * already loaded.
     */
    public static String getCodigo(int index) {
        return familias.get(index).codigo;
    }

    public static cPersistDocArticulos getArticulos(String codigo) {
        int position = getPosition(codigo);
        if (position > -1)
            return familias.get(position).articulos;
        return null;
    }

    /**
     * Gives the codigo of the first family in Orden/Nombre order, or "" when the table has no
     * rows.
     */
    public static String getFirstFamilia() {
        if (familias == null) Initialize(articulosFilter, articulosSort, articulosFlag);
        if (familias == null) return "";

        if (getFamilias().size() > 0)
            return getFamilias().get(0).codigo;
        else
            return "";
    }

}
