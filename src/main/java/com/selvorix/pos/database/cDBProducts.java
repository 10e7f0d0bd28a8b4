/*
 * Answers product and pack questions for the ticket code. It reads pack component fields from the
 * cPersistFullPacks cache and product data from tm_Articulos and tm_TarifasArticulos on the "main"
 * data source. GetProductoImporte adds tax to a tariff price when the tariff includes tax, using
 * either a given percentage or the product's IVA or IVA2 tax code. GetSuplementosText builds one
 * display line per supplement of a product with its translated name and price. Lookups that find
 * nothing return an empty string, false, or 0.0.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;

public class cDBProducts {
    /**
     * sqlEscapeString wraps the value in single quotes and doubles any embedded quote. Through
     * String.valueOf, a null argument becomes the quoted text 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the tiporecargo of the matching pack group product, or an empty string when the
     * product is not found or the field is null.
     */
    public static String GetPackComponentKindOfIncrement(String groupType, String familyId, String packId, String articleId) {
        String itemKindOfIncrementPackElement = "";
        cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct localPackArticle = cPersistFullPacks.getPackGroupProduct(packId, familyId, articleId);

        if (localPackArticle != null)
            itemKindOfIncrementPackElement = localPackArticle.tiporecargo;
        
        if (itemKindOfIncrementPackElement==null)
            itemKindOfIncrementPackElement = "";
        
        return itemKindOfIncrementPackElement;
    }

    /**
     * Returns the modoimpresion of the matching pack group product, or an empty string when the
     * product is not found or the field is null.
     */
    public static String GetPackComponentModoImpresion(String groupType, String familyId, String packId, String articleId) {
        String itemModoImpresion = "";
        cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct localPackArticle = cPersistFullPacks.getPackGroupProduct(packId, familyId, articleId);

        if (localPackArticle != null)
            itemModoImpresion = localPackArticle.modoimpresion;
        if (itemModoImpresion==null)
            itemModoImpresion = "";
        return itemModoImpresion;
    }

    /**
     * Returns 0.0 when the pack group product is not found; otherwise it returns its price field
     * as stored.
     */
    public static Double GetPackComponentPriceIncrement(String groupType, String familyId, String packId, String articleId) {
        Double itemAmount = 0.0;
        cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct localPackArticle = cPersistFullPacks.getPackGroupProduct(packId, familyId, articleId);

        if (localPackArticle != null)
            itemAmount = localPackArticle.price;

        return itemAmount;
    }

    /**
     * Returns the Importe stored for this product and tariff, or 0 when no row exists, adding tax
     * when the tariff is marked tax-included. For example, an Importe of 10.00 at 21% with 2
     * currency decimals gives 10.00 + 2.10 = 12.10.
     */
    public static Double GetProductoImporte(String codProducto, String codTarifa, Double porImpuesto) {
        fpGenericDataSource conn;
        Double importe = new Double(0);

        conn = DataSourceFactory.createDataSource(null, "main");
        conn.setQuery("SELECT * from tm_TarifasArticulos where Codigo_Tarifa = " + sqlLiteral(codTarifa) + " and Codigo_Articulo = " + sqlLiteral(codProducto));
        conn.activateDataConnection();
        Cursor c = conn.getCursor().getCursor();
        if (c.getCount() > 0) {
            c.moveToFirst();
            importe = c.getDouble(c.getColumnIndex("Importe"));
        }
        c.close();
        conn.closeDataConnection();
        conn.destroy();
        // Tariffs that are not tax-included return the stored amount unchanged.
        if (cCachePriceLevel.getPriceLevelTaxIncluded(codTarifa)) {
            // A non-null porImpuesto overrides the product's own tax code. The tax part is rounded
            // to the currency's decimals before it is added.
            if (porImpuesto!=null) {
                Double imp = 0.0;
                Double impImporte = 0.0;
                imp = importe;
                impImporte = pBasics.roundd(porImpuesto * imp / 100.0, cMainObject.INSTANCE.getCurrencyDecimals());
                importe = imp + impImporte;
            } else {
                ContentValues aProducto = cTicket.GetArticuloByCodigo(codProducto);
                ContentValues aImpuesto = null;
                // getTarifaIva returning "1" selects the product's IVA column; any other value
                // selects IVA2. If no tax row is found, the amount stays untaxed.
                if (pBasics.isEquals(cTicket.getTarifaIva(codTarifa), "1"))
                    aImpuesto = cTicket.GetImpuestoByCodigo(aProducto.getAsString("IVA"));
                else
                    aImpuesto = cTicket.GetImpuestoByCodigo(aProducto.getAsString("IVA2"));
                if (aImpuesto != null) {
                    Double imp = 0.0;
                    Double impImporte = 0.0;
                    imp = importe;
                    // importe briefly holds the tax percentage here and imp holds the base amount.
                    // For example, with a base of 8.00 and PorImpuesto 10, impImporte = round(10 ×
                    // 8.00 / 100) = 0.80, and the result is 8.80.
                    importe = aImpuesto.getAsDouble("PorImpuesto");
                    impImporte = pBasics.roundd(importe * imp / 100.0, cMainObject.INSTANCE.getCurrencyDecimals());
                    importe = imp + impImporte;
                }
            }
        }

        return importe;
    }
    /**
     * Returns true only when the product's Balanza column is exactly "S". A missing product gives
     * false.
     */
    public static boolean GetProductoIsPeso(String productoCodigo) {
        fpGenericDataSource conn;
        boolean valor = false;

        conn = DataSourceFactory.createDataSource(null, "main");
        conn.setQuery("SELECT Balanza from tm_Articulos where Codigo = " + sqlLiteral(productoCodigo));
        conn.activateDataConnection();
        advCursor c = conn.getCursor().getCursor();
        if (c.getCount() > 0) {
            c.moveToFirst();
            valor = pBasics.isEquals("S",c.getString(c.getColumnIndex("Balanza")));
        }
        DataSourceCloser.close(c, conn);

        return valor;
    }
    /**
     * Returns the product's Nombre, or an empty string when no product has this Codigo.
     */
    public static String GetProductoName(String productoCodigo) {
        fpGenericDataSource conn;
        String valor = "";

        conn = DataSourceFactory.createDataSource(null, "main");
        conn.setQuery("SELECT Nombre from tm_Articulos where Codigo = " + sqlLiteral(productoCodigo));
        conn.activateDataConnection();
        advCursor c = conn.getCursor().getCursor();
        if (c.getCount() > 0) {
            c.moveToFirst();
            valor = c.getString(c.getColumnIndex("Nombre"));
        }
        DataSourceCloser.close(c, conn);

        return valor;
    }

    /**
     * Returns one line per supplement of the product, ordered by supplement name, each shaped as
     * "+ name (price)", with lines joined by newlines. For example, two supplements give "+ Cheese
     * (1.00)\n+ Ham (1.50)".
     */
    public static String GetSuplementosText(final String articuloCodigo, int idioma, final String tarifaCodigo) {
        String result = "";
        // Any exception stops the loop, and the text built up to that point is returned, which is
        // an empty string if the failure comes before the first row.
        try {
            fpGenericDataSource conn = new fpGenericDataSource(null);
            conn.setConnectionId("main");
            String s = "select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.UnidadCodigo \"AUCodigo\", A.UnidadValor \"AUValor\", A.Imagen \"AImagen\", A.Color \"AColor\" ";
            s = s + "from tm_ArticulosSuplementos S , tm_Articulos A where A.Codigo = S.Codigo_Suplemento ";
            s = s + "and S.Codigo_Articulo = '" + pBasics.Normalize(articuloCodigo) + "'";
            s = s + " order by A.Nombre";
            conn.setQuery(s);
            conn.activateDataConnection(Boolean.FALSE);

            pCursor cSuplementos = conn.getCursor();
            cSuplementos.moveToFirst();
            String strName = "";
            String strNameTranslated = "";
            while (!cSuplementos.getCursor().isAfterLast()) {
                // The name is first translated into the requested language. If that yields
                // nothing, the call is repeated with -1 as the language.
                strNameTranslated = cPersistProducts.getProductNameTranslated(cSuplementos.getString("ACodigo"), cSuplementos.getString("ANombre"),idioma);
                if (!pBasics.isNotNullAndEmpty(strNameTranslated))
                    strNameTranslated = cPersistProducts.getProductNameTranslated(cSuplementos.getString("ACodigo"), cSuplementos.getString("ANombre"),-1);
                // The price comes from cDBTicket.GetPriceAsIs for the given tariff and is
                // formatted with the app's shared number format.
                Double itemPrice = cDBTicket.GetPriceAsIs(cSuplementos.getString("ACodigo"),tarifaCodigo,null, null,null);
                strName = "+ " + strNameTranslated + " (" + psCommon.INSTANCE.getNFormat().format(itemPrice) + ")";
                // A newline is added before every entry except the first, so the text has no
                // leading or trailing separator.
                if (pBasics.isNotNullAndEmpty(result))
                    strName = "\n" + strName;
                result = result + strName;
                cSuplementos.moveToNext();
            }

            conn.closeDataConnection();
            conn.destroy();
        } catch (Exception ex) {

        }
        return result;
    }


}
