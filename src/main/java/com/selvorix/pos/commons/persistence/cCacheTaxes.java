/*
 * Resolves the taxes that apply to a product at a price level and turns them into prices with tax.
 * Tax rows from tm_Impuestos are held in a static list of pairs keyed by tax code, which
 * loadTaxPair fills on first lookup and intializeCache empties; a group row ("G") also carries up
 * to ten component rows. getProductTaxes picks a tax code from the article, the price level or the
 * article's IVA/IVA2 columns and returns the tax row followed by any components. The fill methods
 * copy these into document and ticket lines, and the two price methods sum them, sharing a
 * one-entry cache of the last product and price level guarded by lock.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.DoubleAdder;

import java.util.ArrayList;
import java.util.List;

public class cCacheTaxes {
    /**
     * One cached tax: Value is the tm_Impuestos row for TaxCode, and Components holds the rows of
     * its group members in the order found. Components is null when the tax is not a group or was
     * loaded without expansion.
     */
    public static class Pair {
        public String TaxCode;
        public ContentValues Value;
        public ContentValues[] Components;
    }

    /**
     * Shared by every static method here and searched linearly. It holds at most one entry per
     * code, since cacheTaxPair replaces a matching entry instead of adding another.
     */
    public static ArrayList<Pair> pairs = new ArrayList<>();

    /**
     * Empties the tax cache so later lookups read tm_Impuestos again. It does not reset
     * cachedTaxes, cachedProductCode or cachedPriceLevel, which the price methods keep separately.
     */
    public static void intializeCache () {
        if (pairs != null) pairs.clear();
        else pairs = new ArrayList<>();
    }

    public static boolean isCached(String taxCode) {
        if (pairs == null) pairs = new ArrayList<>();

        for (int f=0;f<pairs.size();f++) {
            if (pBasics.isEquals(taxCode,pairs.get(f).TaxCode)) return true;
        }
        return false;
    }

    /**
     * Returns the entry whose code matches by pBasics.isEquals, or null; loadTaxPair calls
     * isCached first, since null here also means an absent code.
     */
    public static Pair getCachedPair(String taxCode) {
        if (pairs == null) pairs = new ArrayList<>();

        for (int f=0;f<pairs.size();f++) {
            if (pBasics.isEquals(taxCode,pairs.get(f).TaxCode)) return pairs.get(f);
        }
        return null;
    }

    /**
     * A matching entry is updated in place, so pairs already handed out see the new Value and
     * Components; otherwise a new entry is appended. Either way the stored pair is returned.
     */
    public static Pair cacheTaxPair(String taxCode, ContentValues value, ContentValues[] components) {
        if (pairs == null) pairs = new ArrayList<>();

        for (int f=0;f<pairs.size();f++) {
            if (pBasics.isEquals(taxCode,pairs.get(f).TaxCode)) {
                pairs.get(f).Value = value;
                pairs.get(f).Components = components;
                return pairs.get(f);
            }
        }
        Pair nPair = new Pair();
        nPair.TaxCode = taxCode;
        nPair.Value = value;
        nPair.Components = components;

        pairs.add(nPair);
        return nPair;
    }

    /**
     * Loads with group expansion, so a group tax comes back with its components unless it was
     * cached earlier without them.
     */
    public static Pair getTaxPair(String taxCode) {
        return loadTaxPair(taxCode,true);
    }

    // duplica las comillas simples para que el código no rompa la consulta
    private static String escapeSql(String value) {
        // String.valueOf turns a null code into the text "null", so the query then looks for that
        // literal instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * A cached code is returned before any query, so generateComponents only matters on the first
     * load of a code. A code with no row returns null and is not cached, so it is queried again on
     * every call.
     */
    public static Pair loadTaxPair(String taxCode,boolean generateComponents) {
        ContentValues cv = null;

        if (isCached(taxCode)) return getCachedPair(taxCode);

        String query = "SELECT * FROM tm_Impuestos where Codigo = '"+escapeSql(taxCode)+"'";
        fpGenericDataSource dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery(query);
        dataSource.setIsReadOnly(true);
        dataSource.activateDataConnection();

        // Only the first matching row is read; an empty cursor leaves cv null, which makes the
        // method return null.
        if (dataSource.getCursor().getCount()>0) cv = FirstRecordReader.readFirstRecord(dataSource);
        dataSource.closeDataConnection();
        dataSource.destroy();

        if (cv==null) return null;
        else {
            // Each of the ten group slots is loaded with generateComponents false, so a group
            // inside a group is cached without its own components and expansion stops at one
            // level. Slots whose code finds no row are skipped, so values is compacted: members
            // found in slots 1 and 3 end up at indexes 0 and 1.
            if (pBasics.isEquals(cv.getAsString("TIPO_IMPUESTO"),"G")) {
                if (generateComponents) {
                    List<ContentValues> values = new ArrayList<ContentValues>();
                    Pair temp;
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_1"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_2"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_3"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_4"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_5"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_6"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_7"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_8"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_9"),false);
                    if (temp!=null) values.add(temp.Value);
                    temp = loadTaxPair(cv.getAsString("ImpuestoGrupo_10"),false);
                    if (temp!=null) values.add(temp.Value);

                    return cacheTaxPair(taxCode,cv,values.toArray(new ContentValues[values.size()]));
                } else {
                    return cacheTaxPair(taxCode,cv,null);
                }
            } else return cacheTaxPair(taxCode,cv,null);
        }
    }

    /**
     * Builds the array that callers read, with the tax row itself at index 0. For a group the
     * array has 11 slots, with components copied into 1..10. With 3 components, the index error at
     * the fourth is caught, so indexes 4..10 stay null. If Components is null the first access
     * throws and only index 0 is filled, so callers skip null entries.
     */
    public static ContentValues[] toTaxArray(Pair tax) {
        if (tax==null) return null;
        if (pBasics.isEquals(tax.Value.getAsString("TIPO_IMPUESTO"),"G")) {
            ContentValues cv [] = new ContentValues[11];
            cv[0] = tax.Value;
            int f = 0;
            try {
                for (f = 0; f < 10; f++) {
                    cv[(f+1)] = tax.Components[f];
                }
            } catch (Exception e) {}

            return cv;
        } else {
            return new ContentValues[] { tax.Value };
        }
    }

    /**
     * Only the first entry, the tax row itself (for a group, the group row), is copied into the
     * document line. An exception while reading or setting the fields stops the copy and keeps the
     * fields already set.
     */
    public static void fillDocumentProductTaxes(String productCode, String priceLevel, sdDocumentLine data, cPersistDocArticulos.cArticulo cvArticle) {
        if (data == null) return;

        ContentValues[] cvArray = null;
        cvArray = getProductTaxes(productCode,priceLevel,cvArticle);

        if (cvArray!=null) {
            if (cvArray.length>0) {
                ContentValues cv = null;
                cv = cvArray[0];
                try {
                    data.setCodigoImpuesto(cv.getAsString("Codigo"));
                    data.setPorcentajeIva(cv.getAsDouble("PorImpuesto"));
                    data.setPorcentajeRecargo(cv.getAsDouble("PorRecargo"));
                } catch (Exception e) {

                }
            }
        }
    }

    public static void fillTicketProductTaxes(String productCode, String priceLevel, sdTicketLine data, cPersistProducts.cArticulo cvArticle) {
        if (data == null) return;

        // Existing tax lines are removed first, so a repeated call replaces them instead of
        // appending duplicates; when no taxes resolve, the line is left with none.
        data.GetImpuestos().clear();

        ContentValues[] values = null;
        values = getProductTaxes(productCode,priceLevel, cvArticle);

        if (values==null) return;
        else {
            // One ticket tax line is added per non-null entry with a non-empty Codigo, so a group
            // contributes its own row as well as each component. An exception after
            // AddImpuestoLinea leaves that line partly filled and moves on to the next entry.
            for (ContentValues cv: values) {
                if (cv==null) continue;
                try {
                    if (pBasics.isNotNullAndEmpty(cv.getAsString("Codigo"))) {
                        sdTicketLineTax taxLine = data.AddImpuestoLinea();
                        taxLine.setImpuesto(cv.getAsString("Codigo"));
                        taxLine.setTipoImpuesto(cv.getAsString("TIPO_IMPUESTO"));
                        taxLine.setTipoCalculo(cv.getAsString("CALCULO_IMPUESTO"));
                        taxLine.setPorcentajeIVA(cv.getAsDouble("PorImpuesto"));
                        taxLine.setPorcentajeRECARGO(cv.getAsDouble("PorRecargo"));
                        taxLine.setImpuestoLINEAL(cv.getAsDouble("IMPUESTO_LINEAL"));
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Picks a tax code in this order. First comes the article's Impuesto. Otherwise, when the
     * price level has child taxes, it uses Impuesto on the tm_TarifasArticulos row. Next comes the
     * price level's own tax. Last is IVA2 for price-level kind "2" or IVA for any other kind, read
     * from cvArticlePriceLevel or, when that is null, from tm_Articulos. A non-empty code in the
     * first three steps that loads no tax returns null through toTaxArray instead of falling
     * through.
     */
    public static ContentValues[] getProductTaxes(String productCode, String priceLevelCode, ContentValues cvArticle, ContentValues cvArticlePriceLevel) {
        Pair pair;
        if (cvArticle!=null) {
            String taxCode = "";
            taxCode = cvArticle.getAsString("Impuesto");
            if (pBasics.isNotNullAndEmpty(taxCode)) {
                pair = loadTaxPair(taxCode,true);
                return toTaxArray(pair);
            }
        } else {
            // puede ir en child
            if (cCachePriceLevel.getPriceLevelHasChildTaxes(priceLevelCode)) {
                ContentValues cvPlArticle = loadArticlePriceLevelRow(productCode,priceLevelCode);
                if (cvPlArticle!=null) {
                    String taxCode = "";
                    taxCode = cvPlArticle.getAsString("Impuesto");
                    if (pBasics.isNotNullAndEmpty(taxCode)) {
                        pair = loadTaxPair(taxCode,true);
                        return toTaxArray(pair);
                    }
                }
            }
        }

        String taxCode = "";
        taxCode = cCachePriceLevel.getPriceLevelTax(priceLevelCode);
        if (pBasics.isNotNullAndEmpty(taxCode)) {
            pair = loadTaxPair(taxCode,true);
            return toTaxArray(pair);
        }

        String kind;
        kind = cCachePriceLevel.getPriceLevelKind(priceLevelCode);

        // When tm_Articulos has no row for the product, the method returns null at once; a row
        // whose IVA or IVA2 code loads no tax reaches the final null.
        if (cvArticlePriceLevel==null) {
            if (pBasics.isEquals(kind, "2")) {
                ContentValues cvPlArticle = getArticleTaxes(productCode);
                if (cvPlArticle!=null) {
                    taxCode = cvPlArticle.getAsString("IVA2");
                    pair = loadTaxPair(taxCode,true);
                    if (pair!=null) {
                        return toTaxArray(pair);
                    }
                } else return null;
            } else {
                ContentValues cvPlArticle = getArticleTaxes(productCode);
                if (cvPlArticle!=null) {
                    taxCode = cvPlArticle.getAsString("IVA");
                    pair = loadTaxPair(taxCode,true);
                    if (pair!=null) {
                        return toTaxArray(pair);
                    }
                } else return null;
            }
        } else {
            if (pBasics.isEquals(kind, "2")) {
                pair = loadTaxPair(cvArticlePriceLevel.getAsString("IVA2"),true);
                if (pair!=null) {
                    return toTaxArray(pair);
                }
            } else {
                pair = loadTaxPair(cvArticlePriceLevel.getAsString("IVA"),true);
                if (pair!=null) {
                    return toTaxArray(pair);
                }
            }
        }

        return null;
    }
    /**
     * Maps the article's IVA1 and IVA2 into IVA and IVA2 columns, so the main overload reads them
     * instead of querying tm_Articulos. cvArticle is passed as null, so resolution starts at the
     * price-level steps.
     */
    public static ContentValues[] getProductTaxes(String productCode, String priceLevelCode, cPersistProducts.cArticulo cvArticle) {
        ContentValues cv = null;

        if (cvArticle==null) return getProductTaxes(productCode, priceLevelCode,null,null);
        else {
            cv = new ContentValues();
            cv.put("IVA",cvArticle.IVA1);
            cv.put("IVA2",cvArticle.IVA2);
            return getProductTaxes(productCode, priceLevelCode,null,cv);
        }
    }
    /**
     * Same mapping as the overload above, for document articles.
     */
    public static ContentValues[] getProductTaxes(String productCode, String priceLevelCode, cPersistDocArticulos.cArticulo cvArticle) {
        ContentValues cv = null;

        if (cvArticle==null) return getProductTaxes(productCode, priceLevelCode,null,null);
        else {
            cv = new ContentValues();
            cv.put("IVA",cvArticle.IVA1);
            cv.put("IVA2",cvArticle.IVA2);
            return getProductTaxes(productCode, priceLevelCode,null,cv);
        }
    }

    public static ContentValues getArticleTaxes(String productCode) {
        return loadArticleTaxRates(productCode,null);
    }

    /**
     * Returns the IVA and IVA2 columns of the product's first tm_Articulos row, or null when no
     * row matches.
     */
    public static ContentValues loadArticleTaxRates(String productCode, ContentValues cv) {
        ContentValues toReturn = null;
        String query = "SELECT IVA, IVA2 FROM tm_Articulos where Codigo = '"+escapeSql(productCode)+"'";
        fpGenericDataSource dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery(query);
        dataSource.setIsReadOnly(true);
        dataSource.activateDataConnection();

        if (dataSource.getCursor().getCount()>0) {
            toReturn = FirstRecordReader.readFirstRecord(dataSource);
        }

        dataSource.closeDataConnection();
        dataSource.destroy();
        return toReturn;
    }

    /**
     * Returns the first tm_TarifasArticulos row for this price level and product, or null when
     * there is none.
     */
    public static ContentValues loadArticlePriceLevelRow(String productCode, String priceLevelCode) {
        ContentValues toReturn = null;
        String query = "SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+escapeSql(priceLevelCode)+"' and Codigo_Articulo = '"+escapeSql(productCode)+"'";
        fpGenericDataSource dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery(query);
        dataSource.setIsReadOnly(true);
        dataSource.activateDataConnection();

        if (dataSource.getCursor().getCount()>0) {
            toReturn = FirstRecordReader.readFirstRecord(dataSource);
        }

        dataSource.closeDataConnection();
        dataSource.destroy();
        return toReturn;
    }

    // cache de los impuestos del último artículo y tarifa consultados
    public static Object lock = new Object();
    /**
     * Shared by both price methods and read and written here only inside synchronized (lock). Each
     * call works on its own clone of the array, so the tax loops run outside the lock.
     */
    public static ContentValues[] cachedTaxes = null;
    public static String cachedProductCode = null;
    public static String cachedPriceLevel = null;

    /**
     * Line total with taxes. The base is quantity*price less a dcto percent discount. For example,
     * 2*10 with 10% gives 18. Per-unit taxes ("I") and fixed taxes ("F") are summed first.
     * Percentage taxes ("N") are applied in a second pass, so with an "A" group they are charged
     * on a base that already includes them. The result is the base plus the tax total, or under an
     * "A" group the raised base alone, since it already holds every tax.
     */
    public static Double getPriceWithTaxesTotal(String productCode, String priceLevelCode, Double price, String priceLevelKind, Double quantity, Double uds, Double dcto) {
        ContentValues[] taxes;

        synchronized (lock) {
            taxes = null;
            // A hit needs a non-null array and the same product and price level. A product with no
            // taxes stores null, so it is resolved again on the next call.
            if ((cachedTaxes != null) && (pBasics.isEquals(cachedProductCode, productCode)) && (pBasics.isEquals(cachedPriceLevel, priceLevelCode))) {
                taxes = cachedTaxes.clone();
            }
            // The cast selects the cPersistProducts overload; with a null article it resolves
            // taxes from the price level and tm_Articulos.
            if (taxes == null) taxes = getProductTaxes(productCode, priceLevelCode, (cPersistProducts.cArticulo) null);
            if (taxes!=null) cachedTaxes = taxes.clone();
            else cachedTaxes = null;
            cachedProductCode = productCode;
            cachedPriceLevel = priceLevelCode;
        }

        // When no taxes resolve, the else branch returns price as given, with neither quantity nor
        // discount applied.
        if (taxes!=null) {
            Double toReturn = quantity * price;
            Double toReturnTaxes = 0.0;
            Double dcctos = 0.0;
            boolean isGroup = false;
            boolean isGroupIndividual = true;

            if (dcto!=0.0) {
                dcctos = (toReturn * dcto) / 100.0;
                toReturn = toReturn - dcctos;
            }

            // This pass adds only amounts that do not depend on the base. "I" is IMPUESTO_LINEAL
            // times quantity times uds, so 0.5 with quantity 2 and uds 3 gives 3.0. "F" is
            // IMPUESTO_LINEAL once per line, whatever the quantity. The group row sits at index 0,
            // so the flags are set before any component is summed.
            for (ContentValues taxCv : taxes) {
                if (taxCv==null) continue;
                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "G")) {
                    isGroup = true;
                    String calculo = taxCv.getAsString("CALCULO_IMPUESTO");
                    if (pBasics.isEquals(calculo, "A"))
                        isGroupIndividual = false;
                }

                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "I")) {
                    Double taxApply = quantity * taxCv.getAsDouble("IMPUESTO_LINEAL");
                    taxApply = uds * taxApply;

                    if (isGroup && !isGroupIndividual)
                        toReturn = DoubleAdder.addAmounts(toReturn, taxApply);

                    toReturnTaxes = DoubleAdder.addAmounts(toReturnTaxes, taxApply);
                }
                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "F")) {
                    Double taxApply = taxCv.getAsDouble("IMPUESTO_LINEAL");

                    if (isGroup && !isGroupIndividual)
                        toReturn = DoubleAdder.addAmounts(taxApply, toReturn);

                    toReturnTaxes = DoubleAdder.addAmounts(taxApply, toReturnTaxes);
                }
            }

            for (ContentValues taxCv : taxes) {
                if (taxCv==null) continue;
                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "G")) {
                    isGroup = true;
                    String calculo = taxCv.getAsString("CALCULO_IMPUESTO");
                    if (pBasics.isEquals(calculo, "A"))
                        isGroupIndividual = false;
                }

                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "N")) {
                    Double importe = 0.0;

                    // Price-level kind "1" charges PorImpuesto alone; any other kind adds
                    // PorRecargo, so rates of 21 and 5.2 on a base of 100 give 26.2.
                    if (pBasics.isEquals(priceLevelKind, "1")) {
                        Double porcentaje = taxCv.getAsDouble("PorImpuesto") / 100.0;
                        importe = porcentaje * toReturn;
                    } else {
                        Double porImpuesto = taxCv.getAsDouble("PorImpuesto");
                        Double porRecargo = taxCv.getAsDouble("PorRecargo");
                        Double porcentaje = (porRecargo + porImpuesto) / 100.0;
                        importe = porcentaje * toReturn;
                    }

                    if (isGroup && !isGroupIndividual)
                        toReturn = DoubleAdder.addAmounts(importe, toReturn);

                    toReturnTaxes = DoubleAdder.addAmounts(importe, toReturnTaxes);
                }
            }
            // Take an "A" group of 10% and 5% on base 100: the first raises the base to 110, the
            // second adds 5.5, and 115.5 is returned. Without "A", both are charged on 100, and
            // base plus taxes gives 115.
            if (isGroup && !isGroupIndividual) return toReturn;
            return DoubleAdder.addAmounts(toReturnTaxes,toReturn);
        } else return price;
    }

    /**
     * Unit price with taxes, sharing the last-product cache with getPriceWithTaxesTotal but
     * starting from price alone, with no discount. Entries are handled in array order in a single
     * pass. So under an "A" group, a percentage component is charged on per-unit or fixed amounts
     * only when those come earlier in the array.
     */
    public static Double getPriceWithTaxes(String productCode, String priceLevelCode, Double price, String priceLevelKind, Double quantity, Double uds) {
        ContentValues [] taxes;

        synchronized (lock) {
            taxes = null;
            if ((cachedTaxes!=null) && (pBasics.isEquals(cachedProductCode,productCode)) && (pBasics.isEquals(cachedPriceLevel,priceLevelCode))) {
                taxes = cachedTaxes.clone();
            }
            if (taxes==null) taxes = getProductTaxes(productCode, priceLevelCode, (cPersistProducts.cArticulo) null);
            if (taxes!=null) cachedTaxes = taxes.clone();
            else cachedTaxes = null;
            cachedProductCode = productCode;
            cachedPriceLevel = priceLevelCode;
        }

        // As in the total method, a missing tax array returns price unchanged.
        if (taxes!=null) {
            Double toReturn = price;
            Double toReturnTaxes = 0.0;
            boolean isGroup = false;
            boolean isGroupIndividual = true;

            for (ContentValues taxCv: taxes) {
                if (taxCv==null) continue;
                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"),"G")) {
                    isGroup = true;
                    String calculo = taxCv.getAsString("CALCULO_IMPUESTO");
                    if (pBasics.isEquals(calculo, "A"))
                        isGroupIndividual = false;
                }

                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"), "N")) {
                    Double importe = 0.0;

                    // With kind "1" and a 21% tax, a price of 100 gives 121; with any other kind,
                    // PorRecargo is added to the rate first.
                    if (pBasics.isEquals(priceLevelKind, "1")) {
                        Double porcentaje = taxCv.getAsDouble("PorImpuesto") / 100.0;
                        importe = porcentaje * toReturn;
                    } else {
                        Double porImpuesto = taxCv.getAsDouble("PorImpuesto");
                        Double porRecargo = taxCv.getAsDouble("PorRecargo");
                        Double porcentaje = (porRecargo + porImpuesto) / 100.0;
                        importe = porcentaje * toReturn;
                    }

                    if (isGroup && !isGroupIndividual)
                        toReturn = com.selvorix.pos.DoubleAdder.addAmounts(importe, toReturn);

                    toReturnTaxes = com.selvorix.pos.DoubleAdder.addAmounts(importe, toReturnTaxes);
                }

                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"),"I")) {
                    Double taxApply = quantity * taxCv.getAsDouble("IMPUESTO_LINEAL");
                    taxApply = uds * taxApply;

                    if (isGroup && !isGroupIndividual) toReturn = com.selvorix.pos.DoubleAdder.addAmounts(toReturn,taxApply);

                    toReturnTaxes = com.selvorix.pos.DoubleAdder.addAmounts(toReturnTaxes,taxApply);

                }
                if (pBasics.isEquals(taxCv.getAsString("TIPO_IMPUESTO"),"F")) {
                    Double taxApply = taxCv.getAsDouble("IMPUESTO_LINEAL");

                    if (isGroup && !isGroupIndividual) toReturn = com.selvorix.pos.DoubleAdder.addAmounts(taxApply,toReturn);

                    toReturnTaxes = com.selvorix.pos.DoubleAdder.addAmounts(taxApply,toReturnTaxes);

                }
            }

            // Under an "A" group the raised price already holds every tax, so adding toReturnTaxes
            // again would count them twice.
            if (isGroup && !isGroupIndividual) return toReturn;
            return com.selvorix.pos.DoubleAdder.addAmounts(toReturnTaxes,toReturn);
        } else return price;
    }

}
