/*
 * Loads pack definitions and pack contents from the "main" database connection into two static
 * in-memory lists, then answers lookups and ticket-validation questions against them. initialize
 * stores the language id, creates both lists and runs fillPackDefinitions, then fillPacks. Each
 * fill clears and rebuilds its list, translates names with the stored languageId and ends by
 * sorting. A definition lists the groups (elements) a pack kind has, with unit limits per group; a
 * cPack, keyed by the pack's product code, holds the products offered in each group. The ticket
 * checks scale a group's unit limit by the parent line's units and compare it to the units summed
 * over that line's active child lines in the group.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;

import java.util.ArrayList;
import java.util.Collections;

public class cPersistFullPacks {
    /**
     * One pack kind: its code, its name and the list of group elements with their unit rules,
     * built row by row in fillPackDefinitions.
     */
    public static class cPackDefinition {
        public enum CalculationStrategyEnum {
            LowerPrice,
            HigherPrice;
        }

        public String packCode;
        public String packName;
        /**
         * Both constructors create the element list, so elements is never null for definitions
         * built here; the two-argument constructor chains to this one for that reason.
         */
        public cPackDefinition(){
            elements = new ArrayList<>();
        }
        public cPackDefinition(String packCode, String packName) {
            this();
            this.packCode = packCode;
            this.packName = packName;
        }
        /**
         * One group within a pack kind. minUnits, maxUnits and jumpUnits are per single parent
         * unit, since the ticket checks multiply them by the parent line's absolute units.
         */
        public static class cPackDefinitionElement implements Comparable<cPackDefinitionElement> {
            public String code;
            public String name;
            public int order;
            public int minUnits;
            public int maxUnits;
            public int jumpUnits;
            public int includedUnits;
            public CalculationStrategyEnum calculationStrategy;
            public String packChildCode;
            public String packChildName;
            public cPackDefinitionElement(){}
            /**
             * Stores every argument as given with no range checks, so zero values or a minimum
             * above the maximum are accepted.
             */
            public cPackDefinitionElement(String code, String name, int order, int minUnits, int maxUnits, int jumpUnits, int includedUnits, CalculationStrategyEnum calculationStrategy) {
                this.code = code;
                this.name = name;
                this.order = order;
                this.minUnits = minUnits;
                this.maxUnits = maxUnits;
                this.jumpUnits = jumpUnits;
                this.includedUnits = includedUnits;
                this.calculationStrategy = calculationStrategy;
            }
            public cPackDefinitionElement(String code, String name, int order, int minUnits, int maxUnits, int jumpUnits, int includedUnits, String calculationStrategy) {
                this.code = code;
                this.name = name;
                this.order = order;
                this.minUnits = minUnits;
                this.maxUnits = maxUnits;
                this.jumpUnits = jumpUnits;
                this.includedUnits = includedUnits;
                // Only "L" selects LowerPrice; any other code, including an unknown one, becomes
                // HigherPrice. A null string also becomes HigherPrice.
                switch (calculationStrategy == null ? "" : calculationStrategy) {
                    case "L":
                        this.calculationStrategy = CalculationStrategyEnum.LowerPrice;
                        break;
                    default:
                        this.calculationStrategy = CalculationStrategyEnum.HigherPrice;
                        break;
                }
            }
            @Override
            public int compareTo(cPackDefinitionElement o) {
                // Ascending by order. For example, order 3 against order 5 gives -2, so the
                // element with order 3 sorts first; equal orders compare as 0.
                return this.order - o.order;
            }
        }
        /**
         * Group elements of this kind, put in ascending order by sortPackDefinitions after a load.
         */
        public ArrayList<cPackDefinitionElement> elements;
        /**
         * Appends an empty element and returns it for the caller to fill; it stays at the end
         * until sortPackDefinitions reorders by order.
         */
        public cPackDefinitionElement addNewElement() {
            cPackDefinitionElement rc = new cPackDefinitionElement();
            elements.add(rc);
            return rc;
        }
        public cPackDefinitionElement addNewElement(String code, String name, int order, int minUnits, int maxUnits, int jumpUnits, int includedUnits, CalculationStrategyEnum calculationStrategy) {
            cPackDefinitionElement rc = new cPackDefinitionElement(code, name, order, minUnits, maxUnits, jumpUnits, includedUnits, calculationStrategy);
            elements.add(rc);
            return rc;
        }
        /**
         * Used by fillPackDefinitions; the element constructor maps the strategy code.
         */
        public cPackDefinitionElement addNewElement(String code, String name, int order, int minUnits, int maxUnits, int jumpUnits, int includedUnits, String calculationStrategy) {
            cPackDefinitionElement rc = new cPackDefinitionElement(code, name, order, minUnits, maxUnits, jumpUnits, includedUnits, calculationStrategy);
            elements.add(rc);
            return rc;
        }
    }
    /**
     * Products offered by one pack, identified by productCode; packKind links it to the
     * cPackDefinition with that code through getPackDefinition.
     */
    public static class cPack {
        public String productCode;
        public String packKind;
        public ArrayList<cPackGroup> groups;
        public cPack() {
            groups = new ArrayList<>();
        }
        /**
         * Products that can be chosen for one group of the pack; groupCode is matched against a
         * definition element's code.
         */
        public static class cPackGroup {
            public String groupCode;
            public ArrayList<cPackGroupProduct> products;

            public cPackGroup() {
                products = new ArrayList<>();
            }
            public cPackGroupProduct addProduct() {
                cPackGroupProduct product = new cPackGroupProduct();
                products.add(product);
                return product;
            }
            public cPackGroup(String groupCode) {
                this();
                this.groupCode = groupCode;
            }
            /**
             * Appends the given object itself, so later changes made through the caller's
             * reference show in the group.
             */
            public cPackGroupProduct addProduct(cPackGroupProduct product) {
                products.add(product);
                return product;
            }
            /**
             * cPackGroupProduct.compareTo always returns 0 and Collections.sort is stable, so this
             * keeps products in insertion order, which for fillPacks is the query's ap.Orden
             * order.
             */
            public void sort() {
                Collections.sort(products);
            }

            /**
             * One product that may be chosen in a group, holding the fields read from the
             * product's article row plus per-pack fields read in fillPacks.
             */
            public static class cPackGroupProduct implements Comparable<cPackGroupProduct>{
                public String codigo;
                public String nombre;
                public Double price;
                public boolean hascolor;
                public int color;
                public String pertenecea;
                public String tipo;
                public String tipopack;
                public Double unidadvalor;
                public String IVA1;
                public String IVA2;
                public boolean isfavorito;
                public boolean haspeso;
                public boolean haschildren;
                public boolean modificadoresobligatorios;
                public boolean suplementosobligatorios;
                public String canchangeprice;
                public String ageverification;
                public String ordercocina;
                public String unidadcodigo;
                public Double unidaddefecto;
                public boolean vendersinstock;
                public Double stockminimo;
                public Double stockactual;
                public Double tare;
                public boolean controlastock;
                public boolean isstockinfoupgraded;
                public String url;
                public boolean hasimage;
                public String tiporecargo;
                public String autoinsercion;
                public String modoimpresion;
                /**
                 * fillPacks overwrites controlastock, vendersinstock and stockminimo, but it never
                 * sets stockactual, so that field keeps this 0.0 for loaded products.
                 */
                public cPackGroupProduct() {
                    controlastock = false;
                    vendersinstock = false;
                    stockminimo = 0.0;
                    stockactual = 0.0;
                    isstockinfoupgraded = false;
                }
                @Override
                public int compareTo(cPackGroupProduct o) {
                    // Every pair compares equal, so sorting never moves products.
                    return 0;
                }
            }
        }
        public cPackGroup addGroup() {
            cPackGroup rc = new cPackGroup();
            groups.add(rc);
            return rc;
        }
        /**
         * Creates and appends without checking for an existing group with the same code;
         * getPackGroupOrCreate does that lookup first.
         */
        public cPackGroup addGroup(String groupCode) {
            cPackGroup rc = new cPackGroup(groupCode);
            groups.add(rc);
            return rc;
        }
        /**
         * The second argument is stored as packKind.
         */
        public cPack(String productCode, String packCode) {
            this();
            this.productCode = productCode;
            this.packKind = packCode;
        }
        /**
         * Sorts the products inside each group; the list of groups keeps its order.
         */
        public void sort() {
            for (cPackGroup group : groups) {
                group.sort();
            }
        }
    }
    /**
     * Null until initialize or a fill method runs; while either list is null, lookups return null
     * and the auto-pack checks return false.
     */
    public static ArrayList<cPackDefinition> packDefinitions = null;
    public static ArrayList<cPack> packs = null;
    /**
     * Language passed to the name-translation calls in both fills; set by initialize, so a fill
     * run before it uses 0.
     */
    public static int languageId = 0;

    /**
     * Searches first and appends a new definition only on a miss. A later call with the same code
     * but another name returns the existing definition unchanged, so the first row's name wins.
     * Returns null while the list does not exist.
     */
    public static cPackDefinition getPackDefinitionOrCreate(String packCode, String packName) {
        if (packDefinitions == null) return null;
        cPackDefinition pd = getPackDefinition(packCode);
        if (pd == null) {
            pd = new cPackDefinition(packCode, packName);
            packDefinitions.add(pd);
        }
        return pd;
    }
    /**
     * Linear scan with pBasics.isEquals; the first match is returned, so with duplicate codes
     * later entries are never reached.
     */
    public static cPackDefinition getPackDefinition(String packCode) {
        if (packDefinitions == null) return null;
        for (cPackDefinition pd : packDefinitions) {
            if (pBasics.isEquals(pd.packCode, packCode)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Rebuilds packDefinitions from the join of t0_Packs and t0_PacksValores. Each row is one
     * element, and rows are grouped into definitions by pack code. The list is created when
     * missing, so getPackDefinitionOrCreate never returns null inside this method.
     */
    public static void fillPackDefinitions()
    {
        if (packDefinitions == null) {
            packDefinitions = new ArrayList<>();
        }
        // Clearing before the reload makes a second call replace the elements instead of adding
        // duplicates.
        packDefinitions.clear();

        int dc = 0;
        cPersistFullPacks.cPackDefinition pd;
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT p.Codigo \"pCodigo\", p.Nombre \"pNombre\", v.Codigo \"vCodigo\", v.Nombre \"vNombre\", v.Orden \"vOrden\", v.UnidMinimas \"vUnidMinimas\", v.UnidMaximas \"vUnidMaximas\", v.UnidSalto \"vUnidSalto\", v.UnidIncluidas \"vUnidIncluidas\", v.PoliticaCalculo \"vPoliticaCalculo\" FROM t0_Packs p, t0_PacksValores v where v.Codigo_Pack = p.Codigo");
        // Rows are walked only when the counter reports at least one; with none, the list stays
        // empty and is still sorted below.
        dc = RowCounter.countRows(ds, false);
        if (dc > 0) {
            ds.getCursor().moveToFirst();
            while (!app.db.CursorEndChecker.isCursorAtEnd(ds)) {
                // Each row adds one element to its pack's definition. Rows of one pack need not be
                // adjacent, because the definition is found by code.
                pd = getPackDefinitionOrCreate(ds.getCursor().getString("pCodigo"), ds.getCursor().getString("pNombre"));
                // The element name is translated by vCodigo with languageId. vPoliticaCalculo goes
                // through the String constructor, so only "L" gives LowerPrice.
                pd.addNewElement(
                        ds.getCursor().getString("vCodigo"),
                        cPersistPacksValues.getPackValorNombreTranslated(ds.getCursor().getString("vCodigo"), ds.getCursor().getString("vNombre"), languageId),
                        ds.getCursor().getInt("vOrden"),
                        ds.getCursor().getInt("vUnidMinimas"),
                        ds.getCursor().getInt("vUnidMaximas"),
                        ds.getCursor().getInt("vUnidSalto"),
                        ds.getCursor().getInt("vUnidIncluidas"),
                        ds.getCursor().getString("vPoliticaCalculo"));
                ds.getCursor().moveToNext();
            }
        }
        // The data source is closed and destroyed before sorting, which works only on the
        // in-memory list.
        ds.closeDataConnection();
        ds.destroy();

        // Sorting after all rows are in puts each definition's elements in ascending order,
        // whatever order the query returned them in.
        sortPackDefinitions();
    }
    /**
     * Rebuilds packs from tm_ArticulosPacks. Each row is one product in one group of one pack,
     * joined to the pack's article (ar) for its pack kind and to the offered product's article
     * (arp) for its details. Codigo_Articulo becomes the pack's productCode, arTipoPack its
     * packKind and Grupo the group code.
     */
    public static void fillPacks() {
        if (packs == null) {
            packs = new ArrayList<>();
        }
        packs.clear();

        // Any exception is caught and ignored, and sortPacks still runs, so a failure leaves packs
        // holding whatever rows were read before it.
        try {
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            // In kiosk mode the query also joins tm_ArticulosPad. As an inner join, this keeps
            // only products that have a row there, and it adds padUrl.
            if (psCommon.currentPragma.isKiosk) {
                ds.setQuery("select ar.TipoPack \"arTipoPack\", ap.*,  arp.Codigo, arp.Nombre, arp.Url \"arpUrl\", pad.Url \"padUrl\", Length(arp.Imagen) \"Imagen\", arp.Color, arp.PrecioLibre,arp.PerteneceA, arp.UnidadValor, arp.Favorito, arp.HasChildren, arp.Tipo, arp.IVA, arp.IVA2, arp.TipoPack, arp.FuerzaModificadores, arp.FuerzaSuplementos, arp.Balanza, arp.UnidadCodigo, arp.AgeVerification, arp.StMin, arp.ControlaStock, arp.VenderSinStock, arp.OrderCocina, arp.UnidadDefecto, arp.Tare from tm_ArticulosPacks ap, tm_Articulos ar, tm_Articulos arp, tm_ArticulosPad pad where arp.Codigo = ap.Codigo_Pack and pad.Codigo = ap.Codigo_Pack and ap.Codigo_Articulo = ar.Codigo and ar.Tipo = '2' and arp.Estado = 'A' order by ap.Orden");
            } else {
                ds.setQuery("select ar.TipoPack \"arTipoPack\", ap.*,  arp.Codigo, arp.Nombre, arp.Url \"arpUrl\", Length(arp.Imagen) \"Imagen\", arp.Color, arp.PrecioLibre,arp.PerteneceA, arp.UnidadValor, arp.Favorito, arp.HasChildren, arp.Tipo, arp.IVA, arp.IVA2, arp.TipoPack, arp.FuerzaModificadores, arp.FuerzaSuplementos, arp.Balanza, arp.UnidadCodigo, arp.AgeVerification, arp.StMin, arp.ControlaStock, arp.VenderSinStock, arp.OrderCocina, arp.UnidadDefecto, arp.Tare from tm_ArticulosPacks ap, tm_Articulos ar, tm_Articulos arp where arp.Codigo = ap.Codigo_Pack and ap.Codigo_Articulo = ar.Codigo and ar.Tipo = '2' and arp.Estado = 'A' order by ap.Orden");
            }
            ds.activateDataConnection(false);
            // Guards against a null cursor as well as an empty result; in either case no packs are
            // added.
            if ((ds.getCursor() != null) && (ds.getCursor().getCount() > 0)) {
                ds.getCursor().moveToFirst();
                while (!ds.getCursor().getCursor().isAfterLast()) {

                    // The pack and group are created on first sight, so the pack's packKind comes
                    // from the row that first created it.
                    cPack.cPackGroup packGroup = getPackGroupOrCreate(ds.getCursor().getString("Codigo_Articulo"), ds.getCursor().getString("arTipoPack"), ds.getCursor().getString("Grupo"));

                    cPack.cPackGroup.cPackGroupProduct prod = packGroup.addProduct();
                    prod.codigo = ds.getCursor().getString("Codigo");
                    // The name is translated by product code through cPersistProducts using
                    // languageId.
                    prod.nombre = cPersistProducts.getProductNameTranslated(ds.getCursor().getString("Codigo"), ds.getCursor().getString("Nombre"), languageId);
                    // Kiosk mode prefers a non-empty pad URL and falls back to the article URL.
                    if (psCommon.currentPragma.isKiosk) {
                        if (pBasics.isNotNullAndEmpty(ds.getCursor().getString("padUrl")))
                            prod.url = ds.getCursor().getString("padUrl");
                        else
                            prod.url = ds.getCursor().getString("arpUrl");
                    } else {
                        prod.url = ds.getCursor().getString("arpUrl");
                    }
                    // hasimage is true when there is a URL, or otherwise when Imagen, the length
                    // of arp.Imagen, is not null.
                    if (pBasics.isNotNullAndEmpty(prod.url)) {
                        prod.hasimage = true;
                    } else {
                        if (ds.getCursor().isNull("Imagen")) {
                            prod.hasimage = false;
                        } else {
                            prod.hasimage = true;
                        }
                    }
                    // A null Color gives hascolor false and color 0; otherwise the stored integer
                    // is used.
                    if (ds.getCursor().isNull("Color")) {
                        prod.hascolor = false;
                        prod.color = 0;
                    } else {
                        prod.hascolor = true;
                        prod.color = ds.getCursor().getInt("Color");
                    }
                    prod.canchangeprice = ds.getCursor().getString("PrecioLibre");
                    // These text flags are true only for "S"; any other value, null included,
                    // gives false.
                    prod.isfavorito = (pBasics.isEquals(ds.getCursor().getString("Favorito"), "S") ? true : false);
                    prod.haschildren = (pBasics.isEquals(ds.getCursor().getString("HasChildren"), "S") ? true : false);
                    prod.tipo = ds.getCursor().getString("Tipo");
                    prod.tipopack = ds.getCursor().getString("TipoPack");
                    prod.IVA1 = ds.getCursor().getString("IVA");
                    prod.IVA2 = ds.getCursor().getString("IVA2");
                    prod.pertenecea = ds.getCursor().getString("PerteneceA");
                    prod.unidadvalor = ds.getCursor().getDouble("UnidadValor");
                    prod.modificadoresobligatorios = (pBasics.isEquals(ds.getCursor().getString("FuerzaModificadores"), "S") ? true : false);
                    prod.suplementosobligatorios = (pBasics.isEquals(ds.getCursor().getString("FuerzaSuplementos"), "S") ? true : false);
                    prod.haspeso = (pBasics.isEquals(ds.getCursor().getString("Balanza"), "S") ? true : false);
                    prod.tare = ds.getCursor().getDouble("Tare");
                    prod.unidadcodigo = ds.getCursor().getString("UnidadCodigo");
                    prod.ageverification = ds.getCursor().getString("AgeVerification");
                    prod.stockminimo = ds.getCursor().getDouble("StMin");
                    // Stock control is on unless the value is exactly "N", so null turns it on.
                    // Selling without stock needs exactly "A".
                    if (pBasics.isEquals("N", ds.getCursor().getString("ControlaStock"))) {
                        prod.controlastock = false;
                    } else {
                        prod.controlastock = true;
                    }
                    if (pBasics.isEquals("A", ds.getCursor().getString("VenderSinStock"))) {
                        prod.vendersinstock = true;
                    } else {
                        prod.vendersinstock = false;
                    }
                    prod.isstockinfoupgraded = false;
                    prod.ordercocina = ds.getCursor().getString("OrderCocina");
                    prod.unidaddefecto = ds.getCursor().getDouble("UnidadDefecto");

                    // TipoRecargo, Recargo, AutoInsercion and ModoImpresion are not named in the
                    // select list, so they are read from the ap.* columns. An empty or null
                    // TipoRecargo becomes "N".
                    if (pBasics.isNotNullAndEmpty(ds.getCursor().getString("TipoRecargo")))
                        prod.tiporecargo = ds.getCursor().getString("TipoRecargo");
                    else
                        prod.tiporecargo = "N";

                    prod.autoinsercion = ds.getCursor().getString("AutoInsercion");
                    prod.modoimpresion = ds.getCursor().getString("ModoImpresion");
                    // Recargo si se puede
                    if (pBasics.isNotNullAndEmpty(prod.tiporecargo)) {
                        // Only "I" takes the price from Recargo; "T", "N" and any other code give
                        // 0.0. For example, TipoRecargo "I" with Recargo 1.5 gives price 1.5.
                        // Because tiporecargo was defaulted above, the enclosing check always
                        // passes.
                        switch (prod.tiporecargo) {
                            case "T":
                                prod.price = 0.0;
                                break;
                            case "I":
                                prod.price = ds.getCursor().getDouble("Recargo");
                                break;
                            case "N":
                                prod.price = 0.0;
                                break;
                            default:
                                prod.price = 0.0;
                                break;
                        }
                    }

                    // Advances to the next row; the loop stops once the underlying cursor is after
                    // the last row.
                    ds.getCursor().moveToNext();
                }
            }
            ds.closeDataConnection();
            ds.destroy();
        }
        catch (Exception ee)
        {
        }

        // Runs whether or not the load threw, since the list was created before the try.
        sortPacks();
    }
    /**
     * Sorts the products in every group of every pack; does nothing while packs is null.
     */
    public static void sortPacks() {
        if (packs == null) return;
        for (cPack pack : packs) {
            pack.sort();
        }
    }
    /**
     * Puts each definition's elements in ascending order; does nothing while packDefinitions is
     * null.
     */
    public static void sortPackDefinitions() {
        if (packDefinitions == null) return;
        for (cPackDefinition pdefs : packDefinitions) {
            Collections.sort(pdefs.elements);
        }
    }
    /**
     * True when every element of the pack's kind has min, max, jump and included units all equal
     * to 1, and no product in that group has autoinsercion "F". Returns false if the pack or
     * definition is missing or any element breaks the rule. A definition with no elements returns
     * true, because the loop never rejects.
     */
    public static boolean isAutoPack_OldStyle(String productCode) {
        cPack pack = getPack(productCode);
        if (pack == null) return Boolean.FALSE;
        cPackDefinition def = getPackDefinition(pack.packKind);
        if (def == null) return Boolean.FALSE;
        for (cPackDefinition.cPackDefinitionElement element : def.elements) {
            if (element.minUnits == 1 && element.maxUnits == 1 && element.jumpUnits == 1 && element.includedUnits == 1) {
                if (getPackGroupNumForcedItems(productCode, element.code) != 0) {
                    return Boolean.FALSE;
                }
            } else return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    /**
     * True only for a definition with exactly one element whose min, max and jump units are 1 and
     * whose group has exactly one "F" product; includedUnits is not checked here. For example, one
     * 1/1/1 element with two "F" products gives false.
     */
    public static boolean isAutoPack_AllAuto(String productCode) {
        cPack pack = getPack(productCode);
        if (pack == null) return Boolean.FALSE;
        cPackDefinition def = getPackDefinition(pack.packKind);
        if (def == null) return Boolean.FALSE;
        if (def.elements.size() != 1) return Boolean.FALSE;
        for (cPackDefinition.cPackDefinitionElement element : def.elements) {
            if (element.minUnits == 1 && element.maxUnits == 1 && element.jumpUnits == 1 && getPackGroupNumForcedItems(productCode, element.code) == 1) {
                // Pack auto
            } else return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    /**
     * Tries the single-element, one-forced-product case first, then the all-ones,
     * no-forced-product case.
     */
    public static boolean isAutoPack(String productCode) {
        if (isAutoPack_AllAuto(productCode)) return Boolean.TRUE;
        return isAutoPack_OldStyle(productCode);
    }
    /**
     * languageId is stored before the fills use it. Both lists are created first, so isInitialized
     * becomes true even if the fills read no rows.
     */
    public static void initialize(int languageId) {
        cPersistFullPacks.languageId = languageId;
        packDefinitions = new ArrayList<>();
        packs = new ArrayList<>();
        fillPackDefinitions();
        fillPacks();
    }
    /**
     * True once both lists exist, whether or not any rows were loaded into them.
     */
    public static boolean isInitialized() {
        return ((packDefinitions != null) && (packs != null));
    }
    /**
     * Keyed by the pack's own product code (Codigo_Articulo); linear scan that returns the first
     * match.
     */
    public static cPack getPack(String productCode) {
        if (packs == null) return null;
        for (cPack pack : packs) {
            if (pBasics.isEquals(pack.productCode, productCode)) {
                return pack;
            }
        }
        return null;
    }
    /**
     * packKind is used only when the pack is created; an existing pack keeps the kind it already
     * has.
     */
    public static cPack getPackOrCreate(String productCode, String packKind) {
        if (packs == null) return null;
        cPack rc = null;
        rc = getPack(productCode);
        if (rc == null) {
            rc = new cPack(productCode, packKind);
            packs.add(rc);
        }
        return rc;
    }

    /**
     * Searches every group of every pack by product code and returns the first match, so a product
     * offered in several packs resolves to the first one loaded.
     */
    public static cPack.cPackGroup.cPackGroupProduct getPackGroupProduct(String productCode) {
        if (packs == null) return null;
        for (cPack pack : packs) {
            for (cPack.cPackGroup group : pack.groups) {
                for (cPack.cPackGroup.cPackGroupProduct product : group.products) {
                    if (pBasics.isEquals(product.codigo, productCode))
                        return product;
                }
            }
        }
        return null;
    }
    /**
     * Narrows the search to one pack and one group; returns null if any of the three codes is not
     * found.
     */
    public static cPack.cPackGroup.cPackGroupProduct getPackGroupProduct(String packCode, String packGroupCode, String productCode) {
        if (packs == null) return null;
        for (cPack pack : packs) {
            if (pBasics.isEquals(pack.productCode, packCode)) {
                for (cPack.cPackGroup group : pack.groups) {
                    if (pBasics.isEquals(group.groupCode, packGroupCode)) {
                        for (cPack.cPackGroup.cPackGroupProduct product : group.products) {
                            if (pBasics.isEquals(product.codigo, productCode))
                                return product;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static cPack.cPackGroup getPackGroup(String packCode, String packGroupCode) {
        if (packs == null) return null;
        for (cPack pack : packs) {
            if (pBasics.isEquals(pack.productCode, packCode)) {
                for (cPack.cPackGroup group : pack.groups) {
                    if (pBasics.isEquals(group.groupCode, packGroupCode)) {
                        return group;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Looks for the group within the pack. When it is missing, gets or creates the pack and
     * appends a new group. Returns null only while packs is null.
     */
    public static cPack.cPackGroup getPackGroupOrCreate(String packCode, String packKind, String packGroupCode) {
        if (packs == null) return null;
        cPack.cPackGroup rc = getPackGroup(packCode, packGroupCode);
        if (rc == null) {
            rc = getPackOrCreate(packCode, packKind).addGroup(packGroupCode);
        }
        return rc;
    }
    /**
     * Counts the products in the group whose autoinsercion is "F"; returns 0 when the group is
     * missing.
     */
    public static int getPackGroupNumForcedItems(String packCode, String packGroupCode) {
        int rc = 0;
        cPack.cPackGroup grupo = getPackGroup(packCode, packGroupCode);
        if (grupo == null) return 0;
        for (cPack.cPackGroup.cPackGroupProduct pp : grupo.products) {
            if (pBasics.isEquals("F", pp.autoinsercion)) {
                rc++;
            }
        }
        return rc;
    }
    /**
     * On a miss, reloads every pack from the database and tries once more, returning null if the
     * code is still absent. The reload clears and rebuilds the shared list.
     */
    public static String getPackKind(String packCode) {
        cPack pack = getPack(packCode);
        if (pack != null) return pack.packKind;
        fillPacks();
        pack = getPack(packCode);
        if (pack != null) return pack.packKind;
        return null;
    }
    /**
     * Checks every element of the line's pack kind with isPackGroupComplete and does not stop at
     * the first failure. Returns true when the kind has no definition or no elements.
     */
    public static Boolean isPackComplete(sdTicket pTicket, sdTicketLine linea) {
        cPackDefinition pd = null;
        pd = getPackDefinition(linea.getTipoPack());
        Boolean rc = true;
        if (pd != null) {
            for (cPackDefinition.cPackDefinitionElement e : pd.elements) {
                if (!isPackGroupComplete(pTicket, linea, e.code)) rc = false;
            }
        }
        return rc;
    }
    /**
     * Same walk as isPackComplete, using isPackGroupMinComplete for each element.
     */
    public static Boolean isPackMinComplete(sdTicket pTicket, sdTicketLine linea) {
        cPackDefinition pd = null;
        pd = getPackDefinition(linea.getTipoPack());
        Boolean rc = true;
        if (pd != null) {
            for (cPackDefinition.cPackDefinitionElement e : pd.elements) {
                if (!isPackGroupMinComplete(pTicket, linea, e.code)) rc = false;
            }
        }
        return rc;
    }
    /**
     * Same walk using isPackGroupMaxComplete, so the result is true only when every group has
     * reached its maximum.
     */
    public static Boolean isPackMaxComplete(sdTicket pTicket, sdTicketLine linea) {
        cPackDefinition pd = null;
        pd = getPackDefinition(linea.getTipoPack());
        Boolean rc = true;
        if (pd != null) {
            for (cPackDefinition.cPackDefinitionElement e : pd.elements) {
                if (!isPackGroupMaxComplete(pTicket, linea, e.code)) rc = false;
            }
        }
        return rc;
    }
    /**
     * A group is complete when its active child units reach minUnits times the parent line's
     * absolute units. For example, with minUnits 2 and a parent of 3 units, 6 are needed; children
     * of 4 and 2 units give 6, so the result is true. Returns false for a null ticket, a null line
     * or an unknown element.
     */
    public static boolean isPackGroupComplete(sdTicket pTicket, sdTicketLine linea, String packGroupCode) {
        if (pTicket == null) return false;
        if (linea == null) return false;
        cPackDefinition.cPackDefinitionElement x = getPackDefinitionElement(linea.getTipoPack(), packGroupCode);
        if (x == null) return false;
        double minimos = x.minUnits;
        double currentLineCant = Math.abs(linea.getUnidades());
        double minimosSinCoeficiente = minimos * currentLineCant;

        double chosenUnits = 0;

        // Holds the ticket's lineasLockObject while walking its lines.
        synchronized (pTicket.lineasLockObject) {
            for (sdTicketLine childLine : pTicket.GetLineasTicket()) {

                // A line counts when its PerteneceA equals this line's Linea, its estado is "A"
                // and its GrupoPack matches the group; negative units are counted by absolute
                // value.
                if (linea.getLinea().equals(childLine.getPerteneceA())) {
                    if ("A".equals(childLine.getEstado())) {
                        if (pBasics.isNotNullAndEquals(childLine.getGrupoPack(), packGroupCode))
                            chosenUnits = chosenUnits + Math.abs(childLine.getUnidades());
                    }
                }
            }
        }

        if (chosenUnits < minimosSinCoeficiente) return false;
        return true;
    }
    /**
     * Unlike isPackGroupComplete, a null ticket, null line or unknown element gives true. With a
     * minimum of zero, the group counts as met only once something is chosen. For example, minimum
     * 0 with nothing chosen gives false; minimum 1, a parent of 2 units and 2 chosen gives true.
     */
    public static boolean isPackGroupMinComplete(sdTicket pTicket, sdTicketLine linea, String packGroupCode) {
        if (pTicket == null) return true;
        if (linea == null) return true;
        cPackDefinition.cPackDefinitionElement x = getPackDefinitionElement(linea.getTipoPack(), packGroupCode);
        if (x == null) return true;
        double minimos = x.minUnits;
        double currentLineCant = Math.abs(linea.getUnidades());
        double minimosSinCoeficiente = minimos * currentLineCant;

        double chosenUnits = 0;

        for (sdTicketLine childLine : pTicket.GetLineasTicket()) {
            if (linea.getLinea().equals(childLine.getPerteneceA())) {
                if ("A".equals(childLine.getEstado())) {
                    if (pBasics.isNotNullAndEquals(childLine.getGrupoPack(), packGroupCode))
                        chosenUnits = chosenUnits + Math.abs(childLine.getUnidades());
                }
            }
        }

        if ((minimosSinCoeficiente == 0) && (chosenUnits > 0)) return true;
        if ((minimosSinCoeficiente == 0) && (chosenUnits == 0)) return false;
        if (chosenUnits < minimosSinCoeficiente) return false;
        return true;
    }
    /**
     * True when the active child units reach maxUnits times the parent's absolute units. For
     * example, with maxUnits 1 and a parent of 2 units, 2 chosen gives true and 1 gives false; a
     * maximum of 0 gives true at once. Returns false for a null ticket, null line or unknown
     * element.
     */
    public static Boolean isPackGroupMaxComplete(sdTicket pTicket, sdTicketLine linea, String packGroupCode) {
        if (pTicket == null) return false;
        if (linea == null) return false;
        cPackDefinition.cPackDefinitionElement x = getPackDefinitionElement(linea.getTipoPack(), packGroupCode);
        if (x == null) return false;
        double maximos = x.maxUnits;
        double currentLineCant = Math.abs(linea.getUnidades());
        double maximosSinCoeficiente = maximos * currentLineCant;

        double chosenUnits = 0;

        synchronized (pTicket.lineasLockObject) {
            for (sdTicketLine childLine : pTicket.GetLineasTicket()) {

                if (linea.getLinea().equals(childLine.getPerteneceA())) {
                    if ("A".equals(childLine.getEstado())) {
                        if (pBasics.isNotNullAndEquals(childLine.getGrupoPack(), packGroupCode))
                            chosenUnits = chosenUnits + Math.abs(childLine.getUnidades());
                    }
                }
            }
        }

        if (chosenUnits >= maximosSinCoeficiente) return true;
        return false;
    }

    /**
     * Sums the same child units and returns true once they reach jumpUnits times the parent's
     * absolute units. For example, jumpUnits 2 with a parent of 1 unit gives true after 2 are
     * chosen.
     */
    public static boolean isPackGroupJumpRaised(sdTicket pTicket, sdTicketLine linea, String packGroupCode) {
        if (pTicket == null) return false;
        if (linea == null) return false;
        cPackDefinition.cPackDefinitionElement x = getPackDefinitionElement(linea.getTipoPack(), packGroupCode);
        if (x == null) return false;
        double saltos = x.jumpUnits;
        double currentLineCant = Math.abs(linea.getUnidades());
        double saltosSinCoeficiente = saltos * currentLineCant;

        double chosenUnits = 0;

        synchronized (pTicket.lineasLockObject) {

            for (sdTicketLine childLine : pTicket.GetLineasTicket()) {
                if (linea.getLinea().equals(childLine.getPerteneceA())) {
                    if ("A".equals(childLine.getEstado())) {
                        if (pBasics.isNotNullAndEquals(childLine.getGrupoPack(), packGroupCode))
                            chosenUnits = chosenUnits + Math.abs(childLine.getUnidades());
                    }
                }
            }
        }

        if (chosenUnits >= saltosSinCoeficiente) return true;
        return false;
    }
    /**
     * Finds the definition for the pack kind, then the element whose code equals the group code;
     * returns null if either is absent.
     */
    public static cPackDefinition.cPackDefinitionElement getPackDefinitionElement(String packCode, String packGroupCode) {
        if (packDefinitions == null) return null;
        cPackDefinition.cPackDefinitionElement rc = null;
        cPackDefinition pd = getPackDefinition(packCode);
        if (pd != null) {
            for (cPackDefinition.cPackDefinitionElement e : pd.elements) {
                if (pBasics.isEquals(e.code, packGroupCode)) return e;
            }
        }
        return rc;
    }
    /**
     * Copies the pack product's fields into a new cArticulo; tiporecargo, autoinsercion and
     * modoimpresion are not carried over. Returns null for null input.
     */
    public static cPersistProducts.cArticulo getProductAsArticulo(cPack.cPackGroup.cPackGroupProduct packGroupProduct) {
        if (packGroupProduct == null) return null;
        cPersistProducts.cArticulo rc = new cPersistProducts.cArticulo();
        rc.ageverification = packGroupProduct.ageverification;
        rc.canchangeprice = packGroupProduct.canchangeprice;
        rc.codigo = packGroupProduct.codigo;
        rc.url = packGroupProduct.url;
        rc.color = packGroupProduct.color;
        rc.controlastock = packGroupProduct.controlastock;
        rc.haschildren = packGroupProduct.haschildren;
        rc.hascolor = packGroupProduct.hascolor;
        rc.hasimage = packGroupProduct.hasimage;
        rc.haspeso = packGroupProduct.haspeso;
        rc.isfavorito = packGroupProduct.isfavorito;
        rc.isstockinfoupgraded = packGroupProduct.isstockinfoupgraded;
        rc.IVA1 = packGroupProduct.IVA1;
        rc.IVA2 = packGroupProduct.IVA2;
        rc.modificadoresobligatorios = packGroupProduct.modificadoresobligatorios;
        rc.nombre = packGroupProduct.nombre;
        rc.ordercocina = packGroupProduct.ordercocina;
        rc.pertenecea = packGroupProduct.pertenecea;
        rc.price = packGroupProduct.price;
        rc.stockactual = packGroupProduct.stockactual;
        rc.stockminimo = packGroupProduct.stockminimo;
        rc.suplementosobligatorios = packGroupProduct.suplementosobligatorios;
        rc.tipo = packGroupProduct.tipo;
        rc.tipopack = packGroupProduct.tipopack;
        rc.unidadcodigo = packGroupProduct.unidadcodigo;
        rc.unidaddefecto = packGroupProduct.unidaddefecto;
        rc.unidadvalor = packGroupProduct.unidadvalor;
        rc.vendersinstock = packGroupProduct.vendersinstock;
        rc.tare = packGroupProduct.tare;
        return rc;
    }
    /**
     * Uses the first product with that code found across all packs, or null, which
     * getProductAsArticulo passes through.
     */
    public static cPersistProducts.cArticulo getPackGroupProductAsArticulo(String productCode) {
        cPack.cPackGroup.cPackGroupProduct packGroupProduct = getPackGroupProduct(productCode);
        return getProductAsArticulo(packGroupProduct);
    }

    /**
     * One product to put on the ticket when a pack is added, with the group it goes in and whether
     * it may be removed.
     */
    public static class cPrecreateElement {
        public PoliticaInsercionEnum PoliticaInsercion;
        public String Grupo;
        public String CodigoProducto;
    }
    public enum PoliticaInsercionEnum {
        PermiteBorrar,
        NoPermiteBorrar;
    }
    /**
     * Walks the pack's groups and products in loaded order and returns one element per "A" or "F"
     * product; the list is empty when the pack is unknown.
     */
    public static ArrayList<cPrecreateElement> getPrecreateElements(String productCode) {
        ArrayList<cPrecreateElement> rc = new ArrayList<>();
        cPack pack = getPack(productCode);
        if (pack != null) {
            for (cPack.cPackGroup group : pack.groups) {
                for (cPack.cPackGroup.cPackGroupProduct prod : group.products) {
                    // A null autoinsercion is treated like any other unlisted value.
                    // Only "A" (removable) and "F" (not removable) products are pre-created; other
                    // values are skipped.
                    switch (prod.autoinsercion == null ? "" : prod.autoinsercion) {
                        case "A":
                        case "F":
                            cPrecreateElement pe = new cPrecreateElement();
                            pe.CodigoProducto = prod.codigo;
                            // Only "A" or "F" reach this switch, so PoliticaInsercion is always
                            // set.
                            switch (prod.autoinsercion) {
                                case "A": pe.PoliticaInsercion = PoliticaInsercionEnum.PermiteBorrar; break;
                                case "F": pe.PoliticaInsercion = PoliticaInsercionEnum.NoPermiteBorrar; break;
                            }
                            pe.Grupo = group.groupCode;
                            rc.add(pe);
                            break;
                    }
                }
            }
        }
        return rc;
    }
}
