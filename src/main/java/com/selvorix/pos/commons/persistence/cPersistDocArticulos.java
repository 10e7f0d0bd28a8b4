/*
 * Loads product rows from the tm_Articulos table of the "main" data source and holds them as
 * cArticulo objects for one family and document class. Initialize stores the filter values and
 * calls Fill, which runs the family query and keeps only rows the document class, supplier or
 * includeAllArticles flag allows. The getters load the list on first use when articulos is still
 * null, and getPosition drives the code-based lookups. generateArticulo reads a single product by
 * code without any list. Each cArticulo can fill its stock figures on a background thread and
 * report that, or a change of its in-use flag, to one listener.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryAppender;

import java.util.ArrayList;
import java.util.Date;

/**
 * The four public fields are the filter Fill reads; setting them directly takes effect only on the
 * next Fill or Initialize call.
 */
public class cPersistDocArticulos {
    public String familyCode;
    public String documentClass;
    public String supplierCode;
    /**
     * When true, Fill keeps every row of the family query regardless of document class or
     * supplier.
     */
    public boolean includeAllArticles;

    /**
     * Null means the list has not been loaded yet; getArticulos, getLength and getPosition then
     * call Initialize with the current field values.
     */
    public ArrayList<cArticulo> articulos = null; // Contiene infos rápidas de los artículos contenidos en una familia.

    //---------------------------------------------------------------------------------------
    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL.
    //---------------------------------------------------------------------------------------
    private static String escapeSql(String value) {
        // A null value stays null, and Java string concatenation then writes the word null between
        // the quotes.
        if (value == null) return null;
        // Example: O'Brien becomes O''Brien, so the quote cannot end the SQL literal early.
        return value.replace("'", "''");
    }

    /**
     * Esta función lee los datos de un artículo concreto decuerdo con su código (código de barras)
     */
    public static cArticulo generateArticulo(String barcode, String docClass) {
        // Stays null when no row matches, and that null is what the caller receives.
        cArticulo articulo = null;

        //---------------------------------------------------------------------------------------
        // Consulta a la base de datos los datos de un producto concreto.
        //---------------------------------------------------------------------------------------
        fpGenericDataSource cr = DataSourceFactory.createDataSource(null,"main");
        // Unlike Fill, this query has no state, family or type filter and also selects PerteneceA,
        // so any product with the given code is found.
        cr.setQuery("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, PerteneceA, Balanza, UnidadCodigo, UnidadValor, AgeVerification, Tare from tm_Articulos where Codigo = '"+escapeSql(barcode)+"'");
        cr.activateDataConnection();

        advCursor mCur = cr.getCursor().getCursor();

        // Only the first row is read; a second row with the same code would be ignored.
        if (mCur.getCount()>0) {
            mCur.moveToFirst();
            articulo = new cArticulo();

            // The class comes from the argument, not from the database, and is later used by the
            // stock task to find the last document date.
            articulo.clase = docClass;
            articulo.codigo = mCur.getString(mCur.getColumnIndex("Codigo"));
            articulo.nombre = mCur.getString(mCur.getColumnIndex("Nombre"));
            // No Imagen column is selected here, so a product read this way never reports an
            // image.
            articulo.hasimage = false;

            // A NULL color is stored as 0 with hascolor false, so a real color value of 0 stays
            // distinguishable by the hascolor flag.
            if (mCur.isNull(mCur.getColumnIndex("Color"))) {
                articulo.hascolor = false;
                articulo.color = 0;
            } else {
                articulo.hascolor = true;
                articulo.color = mCur.getInt(mCur.getColumnIndex("Color"));
            }

            articulo.canchangeprice = mCur.getString(mCur.getColumnIndex("PrecioLibre"));

            // Flags like this one become true only when CursorColumnMatcher reports the column
            // equals "S"; any other value leaves them false.
            if (CursorColumnMatcher.columnEquals(mCur, "Favorito", "S"))
                articulo.isfavorito = true;
            else
                articulo.isfavorito = false;

            if (CursorColumnMatcher.columnEquals(mCur, "HasChildren", "S"))
                articulo.haschildren = true;
            else
                articulo.haschildren = false;

            articulo.tipo = mCur.getString(mCur.getColumnIndex("Tipo"));
            articulo.tipopack = mCur.getString(mCur.getColumnIndex("TipoPack"));

            articulo.IVA1 = mCur.getString(mCur.getColumnIndex("IVA"));
            articulo.IVA2 = mCur.getString(mCur.getColumnIndex("IVA2"));

            if (CursorColumnMatcher.columnEquals(mCur, "FuerzaModificadores", "S"))
                articulo.modificadoresobligatorios = true;
            else
                articulo.modificadoresobligatorios = false;

            if (CursorColumnMatcher.columnEquals(mCur, "FuerzaSuplementos", "S"))
                articulo.suplementosobligatorios = true;
            else
                articulo.suplementosobligatorios = false;

            articulo.pertenecea = mCur.getString(mCur.getColumnIndex("PerteneceA"));

            if (CursorColumnMatcher.columnEquals(mCur, "Balanza", "S"))
                articulo.haspeso = true;
            else
                articulo.haspeso = false;

            // Tare and UnidadValor are read with getDouble and boxed into the Double fields of
            // cArticulo.
            articulo.tare = mCur.getDouble(mCur.getColumnIndex("Tare"));
            articulo.unidadcodigo = mCur.getString(mCur.getColumnIndex("UnidadCodigo"));
            articulo.unidadvalor = mCur.getDouble(mCur.getColumnIndex("UnidadValor"));
            articulo.ageverification = mCur.getString(mCur.getColumnIndex("AgeVerification"));
        }


        //---------------------------------------------------------------------------------------
        // Cerrar recursos.
        //---------------------------------------------------------------------------------------
        DataSourceCloser.close(mCur,cr);
        return articulo;
    }


    //---------------------------------------------------------------------------------------
    // Rellena el listado con los artículos de la familia.
    //---------------------------------------------------------------------------------------
    public void Fill() {
        // Reuses an existing list object, so callers holding the list returned by getArticulos see
        // it refilled rather than replaced.
        if (articulos==null)articulos = new ArrayList<cArticulo>();
        articulos.clear();

        boolean doNotShowDocImage;
        boolean showDocImage;

        // Only a configuration value of exactly "N" turns images off; any other value keeps the
        // Imagen column in the query.
        doNotShowDocImage = pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTDOCIMAGES"), "N");
        showDocImage = !doNotShowDocImage;

        fpGenericDataSource cr = DataSourceFactory.createDataSource(null,"main");

        // Both queries keep active rows with ControlaStock 'S', Tipo '1' or '3', no PerteneceA
        // parent and the given family, ordered by Orden then Nombre; they differ only in the
        // Imagen column.
        if (!doNotShowDocImage) {
            // Neither query selects PerteneceA, so pertenecea stays null on every article built by
            // Fill.
            QueryAppender.appendAndSetQuery(new StringBuilder("SELECT Codigo, Nombre, Imagen, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, Tare from tm_Articulos where Estado='A' and ControlaStock='S' and (Tipo='1' or Tipo='3') and (PerteneceA is null or PerteneceA = '') and Familia = '"), escapeSql(familyCode), "' order by Orden, Nombre", cr);
        } else {
            QueryAppender.appendAndSetQuery(new StringBuilder("SELECT Codigo, Nombre, Color, PrecioLibre, Favorito, HasChildren, Tipo, IVA, IVA2, TipoPack, FuerzaModificadores, FuerzaSuplementos, Balanza, UnidadCodigo, UnidadValor, AgeVerification, Tare from tm_Articulos where Estado='A' and ControlaStock='S' and (Tipo='1' or Tipo='3') and (PerteneceA is null or PerteneceA = '') and Familia = '"), escapeSql(familyCode), "' order by Orden, Nombre", cr);
        }
        cr.activateDataConnection();

        advCursor mCur = cr.getCursor().getCursor();

        mCur.moveToFirst();
        // Each row is visited once, and the loop stops when isAfterLast reports true.
        while (!mCur.isAfterLast()) {
            boolean canAppend = false;

            // Without includeAllArticles, classes PP and IN keep every row, PC and AC keep a row
            // only when a supplier is set, and any other class keeps none.
            if (!includeAllArticles) {
                if (pBasics.isEquals("PP", documentClass)) canAppend=true;
                if (pBasics.isEquals("IN", documentClass)) canAppend=true;
                // Example: class PC with a supplier whose Tarifa is T2 keeps a product only if
                // getProductPriceRow("T2", code) returns a row; an unknown supplier keeps nothing.
                if ((pBasics.isEquals("PC", documentClass) || pBasics.isEquals("AC", documentClass)) && pBasics.isNotNullAndEmpty(supplierCode)) {
                    // The supplier is looked up again for every row of the cursor.
                    ContentValues tarifa = cDocument.getSupplierByCode(supplierCode);
                    if (tarifa!=null) {
                        if (cDocument.getProductPriceRow(tarifa.getAsString("Tarifa"), mCur.getString(mCur.getColumnIndex("Codigo")))!=null) canAppend=true;
                    }
                }
            } else canAppend=true;

            if (canAppend) {
                cArticulo n = new cPersistDocArticulos.cArticulo();

                n.clase = documentClass;
                n.codigo = mCur.getString(mCur.getColumnIndex("Codigo"));
                n.nombre = mCur.getString(mCur.getColumnIndex("Nombre"));

                // Reading the blob is only safe when showDocImage is true, because the other query
                // has no Imagen column.
                if (showDocImage) {
                    // An image counts as present whenever the blob is non-null, whatever its size.
                    if (mCur.getBlob(mCur.getColumnIndex("Imagen"))!=null)
                        n.hasimage = true;
                    else
                        n.hasimage = false;

                } else n.hasimage = false;

                if (mCur.isNull(mCur.getColumnIndex("Color"))) {
                    n.hascolor = false;
                    n.color = 0;
                } else {
                    n.hascolor = true;
                    n.color = mCur.getInt(mCur.getColumnIndex("Color"));
                }

                n.canchangeprice = mCur.getString(mCur.getColumnIndex("PrecioLibre"));

                if (CursorColumnMatcher.columnEquals(mCur, "Favorito", "S"))
                    n.isfavorito = true;
                else
                    n.isfavorito = false;

                if (CursorColumnMatcher.columnEquals(mCur, "HasChildren", "S"))
                    n.haschildren = true;
                else
                    n.haschildren = false;

                n.tipo = mCur.getString(mCur.getColumnIndex("Tipo"));
                n.tipopack = mCur.getString(mCur.getColumnIndex("TipoPack"));

                n.IVA1 = mCur.getString(mCur.getColumnIndex("IVA"));
                n.IVA2 = mCur.getString(mCur.getColumnIndex("IVA2"));

                if (CursorColumnMatcher.columnEquals(mCur, "FuerzaModificadores", "S"))
                    n.modificadoresobligatorios = true;
                else
                    n.modificadoresobligatorios = false;

                if (CursorColumnMatcher.columnEquals(mCur, "FuerzaSuplementos", "S"))
                    n.suplementosobligatorios = true;
                else
                    n.suplementosobligatorios = false;

                if (CursorColumnMatcher.columnEquals(mCur, "Balanza", "S"))
                    n.haspeso = true;
                else
                    n.haspeso = false;

                n.tare = mCur.getDouble(mCur.getColumnIndex("Tare"));
                n.unidadcodigo = mCur.getString(mCur.getColumnIndex("UnidadCodigo"));
                n.unidadvalor = mCur.getDouble(mCur.getColumnIndex("UnidadValor"));
                n.ageverification = mCur.getString(mCur.getColumnIndex("AgeVerification"));

                // Stock fields keep their constructor defaults until FillStocksInfo runs for this
                // article.
                n.isstockinfoupgraded = false;
                articulos.add(n);
            }

            mCur.moveToNext();
        }

        // The cursor and data source are closed after the loop and before the method returns.
        DataSourceCloser.close(mCur,cr);
    }

    /**
     * Replaces the filter fields and the list, then reloads; the fresh list is cleared again at
     * the start of Fill.
     */
    public void Initialize(String familyCode, String documentClass, String supplierCode, boolean includeAllArticles) {
        this.familyCode = familyCode;
        this.documentClass = documentClass;
        this.supplierCode = supplierCode;
        this.includeAllArticles = includeAllArticles;

        articulos = new ArrayList<cArticulo>();

        Fill();
    }

    //---------------------------------------------------------------------------------------
    // Devuelve el listado completo.
    //---------------------------------------------------------------------------------------
    public ArrayList<cArticulo> getArticulos() {
        // Lazy load: the first call after construction runs the query with whatever the filter
        // fields hold at that moment.
        if (articulos==null)
            Initialize(familyCode,documentClass,supplierCode,includeAllArticles);

        return articulos;
    }

    //---------------------------------------------------------------------------------------
    // Devuelve el numero de productos del listado.
    //---------------------------------------------------------------------------------------
    public int getLength() {
        // After Initialize the list is never null, so the result is simply the number of rows Fill
        // kept.
        int res = 0;

        if (articulos==null)
            Initialize(familyCode,documentClass,supplierCode,includeAllArticles);

        if (articulos == null)
            res = 0;
        else
            res = articulos.size();

        return res;
    }

    //---------------------------------------------------------------------------------------
    // Devuelve el nombre de un producto dado el codigo del mismo.
    //---------------------------------------------------------------------------------------
    public String getNombre(String IDArticulo) {
        // Returns an empty string, not null, when the code is not in the list.
        int n;
        String r = "";

        n = getPosition(IDArticulo);

        if (n>-1) {
            cArticulo c = articulos.get(n);
            r = c.nombre;
        }

        return r;
    }

    //---------------------------------------------------------------------------------------
    // Devuelve la posicion de un producto concreto en el listado.
    //---------------------------------------------------------------------------------------
    public int getPosition(String IDArticulo) {
        // Linear search returning the index of the first article whose code matches, or -1 when
        // none does.
        int i, pos;

        pos = -1;

        // Can trigger a full database load when the list has not been filled yet.
        if (articulos==null)
            Initialize(familyCode,documentClass,supplierCode,includeAllArticles);

        if (articulos == null)
            return pos;
        else {
            for (i=0;i<articulos.size();i++) {
                cArticulo prod = articulos.get(i);
                // pBasics.isEquals compares the requested code with the stored one, so a case
                // mismatch or extra spaces count as a different product.
                if (pBasics.isEquals(IDArticulo,prod.codigo)) {
                    pos = i;
                    break;
                }
            }
        }

        return pos;
    }

    /**
     * Per-product snapshot: database fields are set by Fill or generateArticulo, while the stock
     * fields, in-use flag and listener are filled later at run time.
     */
    public static class cArticulo {
        public String codigo;
        public String nombre;
        public boolean hasimage;
        public boolean hascolor;
        public int color;
        public boolean isfavorito;
        public boolean haschildren;
        public String tipo;
        public String tipopack;
        public String canchangeprice;
        public String IVA1;
        public String IVA2;
        public boolean suplementosobligatorios;
        public boolean modificadoresobligatorios;
        public String pertenecea;
        public boolean haspeso;
        public String unidadcodigo;
        public Double unidadvalor;
        public String ageverification;
        public Double tare;
        public String clase;

        /**
         * These three stock values stay at their defaults until StockInfoTask overwrites them.
         */
        public Date fechaultimodoc;
        public Double udvendidas;
        public Double stockactual;

        public boolean isstockinfoupgraded = false;


        //---------------------------------------------------------------------------------------
        // Constructor.
        //---------------------------------------------------------------------------------------
        public cArticulo() {
            // Stock defaults are zero rather than null, so readers get 0.0 before the background
            // task finishes.
            fechaultimodoc = null;
            udvendidas = 0.0;
            stockactual = 0.0;
        }

        //---------------------------------------------------------------------------------------
        // Genera un objeto con los datos de este artículo en el formato de cPersistProducts.
        //---------------------------------------------------------------------------------------
        public cPersistProducts.cArticulo getTicketFormat() {
            cPersistProducts.cArticulo a = new cPersistProducts.cArticulo();

            a.codigo = codigo;
            a.nombre = nombre;
            a.hasimage = hasimage;
            a.color = color;
            a.hascolor = hascolor;
            a.canchangeprice = canchangeprice;
            a.isfavorito = isfavorito;
            a.haschildren = haschildren;
            a.tipo = tipo;
            a.tipopack = tipopack;
            a.IVA1 = IVA1;
            a.IVA2 = IVA2;
            a.suplementosobligatorios = suplementosobligatorios;
            a.modificadoresobligatorios = modificadoresobligatorios;
            a.pertenecea = pertenecea;
            a.haspeso = haspeso;
            a.unidadcodigo = unidadcodigo;
            a.unidadvalor = unidadvalor;
            a.ageverification = ageverification;
            a.tare = tare;

            return a;
        }

        //---------------------------------------------------------------------------------------
        // Rellena los datos de stock.
        //---------------------------------------------------------------------------------------
        public void FillStocksInfo() {
            Thread r = new Thread(new StockInfoTask(this));
            // The task executes on a new thread, so FillStocksInfo returns at once; the stock
            // fields and isstockinfoupgraded are set later, and the listener fires on the main
            // thread, as the views it updates need.
            r.start();
        }

        //---------------------------------------------------------------------------------------
        // Tarea para ejecutar la actualización de datos de stock.
        //---------------------------------------------------------------------------------------
        public class StockInfoTask implements Runnable {
            public String articleClass = "";
            public cArticulo article;

            public StockInfoTask(cArticulo target) {
                article = target;
                // The class is captured when the task is built, so a later change to clase does
                // not affect the date lookup.
                articleClass = target.clase;
            }

            @Override
            public void run() {
                // The task runs on its own thread, so this lowers only that thread's priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                if (article!=null) {
                    // The three lookups run in this order because the sales count needs the last
                    // document date just read.
                    article.stockactual = cDocument.GetArticuloStock(article.codigo);
                    article.fechaultimodoc = cDocument.GetLastDocumentoDate(article.codigo,articleClass);
                    article.udvendidas = cDocument.GetVentasAfterDate(article.codigo,article.fechaultimodoc);
                    // The flag is set only after all three stock fields are written, so a reader
                    // seeing true finds them filled.
                    article.isstockinfoupgraded = true;
                    // Copied into a final local so the lambda posted to the main thread uses the
                    // listener present at this moment.
                    final OnCacheArticuloListener listener = article.onCacheArticuloListener;
                    if (listener!=null)
                        new Handler(Looper.getMainLooper()).post(() -> listener.onStockInfoUpgraded(article));
                }
            }
        }

        /**
         * A single listener; setting a new one replaces the previous one.
         */
        public OnCacheArticuloListener onCacheArticuloListener;
        public void setOnCacheArticuloListener(OnCacheArticuloListener listener) {
            onCacheArticuloListener = listener;
        }

        public boolean productInUse = false;
        /**
         * The listener is called only when the value actually changes, so repeating the same value
         * fires nothing.
         */
        public void setProductIsInUse(boolean value) {
            if (value!=productInUse) {
                productInUse = value;
                // Unlike the stock callback, this one runs synchronously on the caller's thread.
                if (onCacheArticuloListener!=null)
                    onCacheArticuloListener.onProducUseInfoUpgraded(this);
            }
        }
        public boolean getProductIsInUse() {
            return productInUse;
        }

        /**
         * onStockInfoUpgraded is posted to the main thread by StockInfoTask, while
         * onProducUseInfoUpgraded comes from setProductIsInUse on the caller's thread.
         */
        public interface OnCacheArticuloListener {
            void onStockInfoUpgraded(cArticulo target);
            void onProducUseInfoUpgraded(cArticulo target);
        }
    }
}
