/*
 * Uploads each local product row to the cloud as a product record, sending one create request per
 * row. Before that, local codes are matched to the ids of the cloud's reference data so they can
 * be sent as ids. meetRequirements fills the shared static caches through a chain of requests:
 * each request's success callback starts the next one, and any failure ends the chain with
 * completed(false). createDataConnection only rewrites the local order values so that they rise
 * strictly within each family. processRows then runs four passes in a fixed order: supplements,
 * parent products, child products and packs. Each pass opens its own query, hands the rows to the
 * inherited processRow and starts the next pass from its completion callback, while processData
 * turns the current row into a product and sends it with up to three image files.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetAllergens;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductions;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetClassificationsReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetMatrixReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetModifiersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetOrdersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetPacksReduced;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateProduct;
import com.selvorix.cloud.commons.structs.cAllergen;
import com.selvorix.cloud.commons.structs.setup.cDepartmentCode;
import com.selvorix.cloud.commons.structs.setup.cProduct;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.reduced.cClassificationReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cMatrixReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cModifierReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cOrderReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cPackReduced;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import app.db.CursorEndChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * The static caches in this class are shared by every instance and stay until they are replaced.
 * buildProduct and the detail builders read them, so they need to be filled, through the doCache
 * chain or the static setters, before rows are processed. Otherwise every lookup returns a null
 * id.
 */
public class cUploadProducts extends cUploadSkeleton {
    /**
     * Cloud taxes, searched by local code in findTaxId. It is the first cache the requirements
     * chain fills.
     */
    public static cTax[] taxes;

    /**
     * Reads the extra-info row for one product code; processData passes it on as the monitor
     * values. Single quotes are doubled before the code goes inside the quoted SQL literal, so a
     * code O'K is queried as 'O''K'. Returns the first matching row, or null when no row matches.
     * The data source is closed and destroyed on both paths.
     */
    public final ContentValues loadInfoExtraValues(String codProduct) {
        ContentValues ret=null;
        fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

        QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosInfoExtra where Codigo = '", String.valueOf(codProduct).replace("'", "''"), "'", _data, true);
        if (RowCounter.countRows(_data, false) > 0) {
            ret = FirstRecordReader.readFirstRecord(_data);
        }
      
        
        _data.closeDataConnection();
        _data.destroy();
        return ret;
    }

    /**
     * Same lookup as loadInfoExtraValues, against the pad table. processData uses the result as
     * the kiosk values and takes the kiosk image from its Imagen bytes.
     */
    private ContentValues loadPadValues(String codProduct) {
        ContentValues ret=null;

        fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

        QueryConfigurer.configureQuery("SELECT * FROM tm_ArticulosPad where Codigo = '", String.valueOf(codProduct).replace("'", "''"), "'", _data, true);
        if (RowCounter.countRows(_data, false) > 0) {
            ret = FirstRecordReader.readFirstRecord(_data);
        }
      
        
        _data.closeDataConnection();
        _data.destroy();
        return ret;
    }

    /**
     * productCodes is refetched by doCacheProductCodes before the parent, child and pack passes.
     * The other arrays here are filled once by the requirements chain or through the setters.
     */
    public static cDepartmentCode[] departments;
    public static cProductCode[] productCodes;
    public static cProduction[] productions;
    public static cOrderReduced[] orders;
    public static cMatrixReduced[] matrices;
    public static cAllergen[] allergens;
    public static cClassificationReduced[] classifications;
    public static cModifierReduced[] modifiers;
    public static cPackReduced[] packs;

    /**
     * Each find method scans its cache linearly and returns the id of the first entry whose code
     * matches, so with duplicate codes the earliest entry wins. It returns null when the cache has
     * not been set or no entry matches. buildProduct uses this one to turn Familia into the
     * department id, which processData then requires before uploading.
     */
    public static String findDepartmentId(String code) {
        if (departments == null) return null;
        for (cDepartmentCode d : departments)
            if (pBasics.isEquals(d.code, code)) return d.id;
        return null;
    }

    /**
     * Serves both the sale tax (IVA) and the purchase tax (IVA2, or the owner's purchase tax code)
     * in buildProduct.
     */
    private static String findTaxId(String code) {
        if (taxes == null) return null;
        for (cTax t : taxes)
            if (pBasics.isEquals(t.code, code)) return t.id;
        return null;
    }

    /**
     * Searches the products already known to the cloud. buildProduct uses it for the owner product
     * (PerteneceA) and addSupplementDetails for supplement products, so what it finds depends on
     * the last refresh of productCodes.
     */
    private static String findProductCodeId(String code) {
        if (productCodes == null) return null;
        for (cProductCode p : productCodes)
            if (pBasics.isEquals(p.code, code)) return p.id;
        return null;
    }

    /**
     * Maps the GrupoProd column of a product row to the cloud area id.
     */
    public static String findProductionId(String code) {
        if (productions == null) return null;
        for (cProduction p : productions)
            if (pBasics.isEquals(p.code, code)) return p.id;
        return null;
    }

    /**
     * Maps the OrderCocina column to the kitchen order id.
     */
    public static String findOrderId(String code) {
        if (orders == null) return null;
        for (cOrderReduced o : orders)
            if (pBasics.isEquals(o.code, code)) return o.id;
        return null;
    }

    /**
     * Maps Codigo_Diferenciacion in the matrix detail rows.
     */
    public static String findMatrixId(String code) {
        if (matrices == null) return null;
        for (cMatrixReduced m : matrices)
            if (pBasics.isEquals(m.code, code)) return m.id;
        return null;
    }

    /**
     * Maps each code found in the JSON array of the Allergens column.
     */
    public static String findAllergenId(String code) {
        if (allergens == null) return null;
        for (cAllergen a : allergens)
            if (pBasics.isEquals(a.code, code)) return a.id;
        return null;
    }

    /**
     * Maps Codigo_Propiedad in the group detail rows.
     */
    public static String findClassificationId(String code) {
        if (classifications == null) return null;
        for (cClassificationReduced c : classifications)
            if (pBasics.isEquals(c.code, code)) return c.id;
        return null;
    }

    /**
     * Maps Codigo_Modificador in the modifier detail rows.
     */
    public static String findModifierId(String code) {
        if (modifiers == null) return null;
        for (cModifierReduced m : modifiers)
            if (pBasics.isEquals(m.code, code)) return m.id;
        return null;
    }

    /**
     * Maps the TipoPack column to the pack id.
     */
    public static String findPackId(String code) {
        if (packs == null) return null;
        for (cPackReduced p : packs)
            if (pBasics.isEquals(p.code, code)) return p.id;
        return null;
    }

    /**
     * Collects the product's rows from the packs table, matched on Codigo_Articulo, into
     * product.packDetail. Unlike the other detail builders it maps nothing through a cache: the
     * pack code, group, surcharge, surcharge kind, print mode and auto-insert flag are copied as
     * stored. No matching rows gives an empty array rather than null, and a null product leaves
     * everything untouched.
     */
    public final void addPackDetails(ContentValues artValues, cProduct product) {
        if (product != null) {
            fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

            _data.setQuery("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '" + String.valueOf(product.code).replace("'", "''") + "'");
            _data.setIsReadOnly(true);
            _data.activateDataConnection(false);
            ArrayList<cProduct.PackDetail> detailPacks = new ArrayList<>();

            // The count check keeps moveToFirst away from an empty cursor. The loop then advances
            // until CursorEndChecker reports the end.
            if (_data.getCursor().getCount() > 0) {
                _data.getCursor().moveToFirst();

                while (!CursorEndChecker.isCursorAtEnd(_data)) {
                    cProduct.PackDetail _rec = new cProduct.PackDetail();
                    _rec.codeProduct = _data.getCursor().getString("Codigo_Pack");
                    _rec.codePackDetail = _data.getCursor().getString("Grupo");
                    _rec.surcharge = _data.getCursor().getDouble("Recargo");
                    _rec.surchargeKind = _data.getCursor().getString("TipoRecargo");
                    _rec.printMode = _data.getCursor().getString("ModoImpresion");
                    _rec.autoInsert = _data.getCursor().getString("AutoInsercion");
                    detailPacks.add(_rec);
                    _data.getCursor().moveToNext();
                }
            }
            // The array is assigned even when empty, so the product carries an explicit empty
            // list.
            product.packDetail = detailPacks.toArray(new cProduct.PackDetail[]{});

            _data.closeDataConnection();
            _data.destroy();
        }
    }


        /**
         * Builds the supplement links. Each Codigo_Suplemento is turned into the cloud id of that
         * product through productCodes, and a code that is not in the cache still adds an entry,
         * with a null id.
         */
        public final void addSupplementDetails(ContentValues artValues, cProduct product) {
            if (product != null) {
                fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

                _data.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + String.valueOf(product.code).replace("'", "''") + "'");
                _data.setIsReadOnly(true);
                _data.activateDataConnection(false);
                ArrayList<cProduct.SupplementDetail> detailSupplements = new ArrayList<>();

                if (_data.getCursor().getCount() > 0) {
                    _data.getCursor().moveToFirst();

                    while (!CursorEndChecker.isCursorAtEnd(_data)) {
                        cProduct.SupplementDetail _rec = new cProduct.SupplementDetail();
                        _rec.idSupplement = findProductCodeId(_data.getCursor().getString("Codigo_Suplemento"));
                        detailSupplements.add(_rec);
                        _data.getCursor().moveToNext();
                    }
                }
                product.supplementDetail = detailSupplements.toArray(new cProduct.SupplementDetail[]{});

                _data.closeDataConnection();
                _data.destroy();
            }
        }

        /**
         * Builds the modifier links from the product's modifier rows, resolving each code through
         * the modifiers cache. Unknown codes give entries with a null id, and no rows give an
         * empty array.
         */
        public final void addModifiersDetails(ContentValues artValues, cProduct product) {
            if (product != null) {
                fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

                _data.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + String.valueOf(product.code).replace("'", "''") + "'");
                _data.setIsReadOnly(true);
                _data.activateDataConnection(false);
                ArrayList<cProduct.ModifiersDetail> detailModifiers = new ArrayList<>();

                if (_data.getCursor().getCount() > 0) {
                    _data.getCursor().moveToFirst();

                    while (!CursorEndChecker.isCursorAtEnd(_data)) {
                        cProduct.ModifiersDetail _rec = new cProduct.ModifiersDetail();
                        _rec.idModifier = findModifierId(_data.getCursor().getString("Codigo_Modificador"));
                        detailModifiers.add(_rec);
                        _data.getCursor().moveToNext();
                    }
                }
                product.modifiersDetail = detailModifiers.toArray(new cProduct.ModifiersDetail[]{});

                _data.closeDataConnection();
                _data.destroy();
            }
        }

        /**
         * Turns each property row into a classification id, resolved through the classifications
         * cache, plus the raw Valor_Propiedad value.
         */
        public final void addGroupDetails(ContentValues artValues, cProduct product) {
            if (product != null) {
                fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

                _data.setQuery("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '" + String.valueOf(product.code).replace("'", "''") + "'");
                _data.setIsReadOnly(true);
                _data.activateDataConnection(false);
                ArrayList<cProduct.GroupDetail> detailGroups = new ArrayList<>();

                if (_data.getCursor().getCount() > 0) {
                    _data.getCursor().moveToFirst();

                    while (!CursorEndChecker.isCursorAtEnd(_data)) {
                        cProduct.GroupDetail _rec = new cProduct.GroupDetail();
                        _rec.idGroup = findClassificationId(_data.getCursor().getString("Codigo_Propiedad"));
                        _rec.value = _data.getCursor().getString("Valor_Propiedad");
                        detailGroups.add(_rec);
                        _data.getCursor().moveToNext();
                    }
                }
                product.groupDetail = detailGroups.toArray(new cProduct.GroupDetail[]{});

                _data.closeDataConnection();
                _data.destroy();
            }
        }

        /**
         * Turns each differentiation row into a matrix id, resolved through the matrices cache,
         * plus the raw Valor_Diferenciacion value.
         */
        public final void addMatrixDetails(ContentValues artValues, cProduct product) {
            if (product != null) {
                fpGenericDataSource _data = DataSourceFactory.createDataSource(null, "main");

                _data.setQuery("SELECT * FROM tm_ArticulosDiferenciaciones where Codigo_Articulo = '" + String.valueOf(product.code).replace("'", "''") + "'");
                _data.setIsReadOnly(true);
                _data.activateDataConnection(false);
                ArrayList<cProduct.MatrixDetail> detailMatrices = new ArrayList<>();

                if (_data.getCursor().getCount() > 0) {
                    _data.getCursor().moveToFirst();

                    while (!CursorEndChecker.isCursorAtEnd(_data)) {
                        cProduct.MatrixDetail _rec = new cProduct.MatrixDetail();
                        _rec.idMatrix = findMatrixId(_data.getCursor().getString("Codigo_Diferenciacion"));
                        _rec.value = _data.getCursor().getString("Valor_Diferenciacion");
                        detailMatrices.add(_rec);
                        _data.getCursor().moveToNext();
                    }
                }
                product.matrixDetail = detailMatrices.toArray(new cProduct.MatrixDetail[]{});

                _data.closeDataConnection();
                _data.destroy();
            }
        }

    // Groups products by family so that their order values can be made strictly increasing within each family.
    public static class ProductOrderGroups {
        /**
         * Holds the family groups in the order each family first appears. Lookup is a linear
         * search by family name.
         */
        public ArrayList<FamilyGroup> groups = new ArrayList<>();

        /**
         * Appends the item to its family's group and creates the group on first sight. Items keep
         * their insertion order, and normalize depends on that order; updateProductOrder feeds
         * rows sorted by Orden ascending.
         */
        public final void addOrder(String family, String code, int order) {
            for (FamilyGroup group : groups) {
                if (pBasics.isEquals(group.family, family)) {
                    group.addItem(code, order);
                    return;
                }
            }
            FamilyGroup newGroup = new FamilyGroup(family);
            newGroup.addItem(code, order);
            groups.add(newGroup);
        }

        /**
         * Each family is normalized on its own, so two families can still share the same order
         * numbers.
         */
        public final void normalizeOrders() {
            for (FamilyGroup group : groups) {
                group.normalize();
            }
        }

        /**
         * The items of one family, each keeping both its original order and its adjusted order.
         */
        public static class FamilyGroup {
            public String family;
            public ArrayList<GroupItem> items;

            public FamilyGroup(String family) {
                this.family = family;
                this.items = new ArrayList<>();
            }

            /**
             * newOrder starts equal to the original so that updateProductOrder can tell which
             * items changed.
             */
            public final void addItem(String code, int originalOrder) {
                GroupItem item = new GroupItem();
                item.code = code;
                item.originalOrder = originalOrder;
                item.newOrder = originalOrder;
                items.add(item);
            }

            // Bumps any order that is not greater than the previous one.
            public final void normalize() {
                // Worked example: starting from -1 keeps a first order of 0 or more unchanged.
                // Orders 0,0,2,2,3 become 0,1,2,3,4: the second 0 becomes 1, the second 2 becomes
                // 3, and the 3, no longer above 3, becomes 4. A negative first order becomes 0.
                // Values only ever rise and follow list order, so the input must be sorted
                // ascending to keep the original ranking.
                int lastOrder = -1;

                for (GroupItem item : items) {
                    if (item.newOrder <= lastOrder) {
                        lastOrder++;
                        item.newOrder = lastOrder;
                    } else {
                        lastOrder = item.newOrder;
                    }
                }
            }
            /**
             * updateProductOrder writes a row back only when these two orders differ.
             */
            public static class GroupItem {
                public String code;
                public int originalOrder;
                public int newOrder;
            }
        }

    }

    /**
     * Reads every product's code, family and order sorted by order, groups them by family and
     * normalizes each group. It then writes the new Orden back only for the rows that changed,
     * matched by Codigo. buildProduct later reads Orden from the rows it uploads.
     */
    public final void updateProductOrder() {
        ProductOrderGroups orderGroups = new ProductOrderGroups();
        fpGenericDataSource productOrderData = new fpGenericDataSource(null);
        productOrderData.setConnectionId("main");
        productOrderData.setQuery("SELECT Codigo, Familia, Orden FROM tm_Articulos order by Orden asc");
        productOrderData.setIsReadOnly(true);
        // The same data source serves the read and the later updates, and it is closed once at the
        // end.
        if (RowCounter.countRows(productOrderData, false) > 0) {
            productOrderData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(productOrderData)) {
                orderGroups.addOrder(productOrderData.getCursor().getString("Familia"), productOrderData.getCursor().getString("Codigo"), productOrderData.getCursor().getInt("Orden"));
                productOrderData.getCursor().moveToNext();
            }
        }
        orderGroups.normalizeOrders();
        // The update binds the code as a parameter. Items whose order did not change cause no
        // write.
        for (ProductOrderGroups.FamilyGroup group : orderGroups.groups) {
            for (ProductOrderGroups.FamilyGroup.GroupItem item : group.items) {
                if (item.originalOrder != item.newOrder) {
                    ContentValues values = new ContentValues();
                    values.put("Orden", item.newOrder);
                    productOrderData.modify("tm_Articulos", values, "Codigo = ?", new String[]{ item.code});
                }
            }
        }
        productOrderData.closeDataConnection();
        productOrderData.destroy();
    }

    /**
     * Builds language maps for a product. In each map the base text goes under the ISO of language
     * code 0, then each translation row (trIdioma, Descripcion) is added under its own ISO. A
     * translation whose ISO equals the base one replaces the base text. The last parameter carries
     * the extra-info values.
     */
    public final void addTranslations(ContentValues artValues, ContentValues ctValues, ContentValues cProduct, cProduct product) {
        // Product names use the PROD translations. A null translation list leaves only the base
        // entry.
        ArrayList<ContentValues> translations = cTranslations.GetAllTranslations("PROD", product.code);
        product.nameMulti = new LinkedTreeMap<>();
        product.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), artValues.getAsString("Nombre"));
        if (translations != null) {
            for (ContentValues t : translations) {
                int codigoLang = t.getAsInteger("trIdioma");
                String desc = t.getAsString("Descripcion");

                product.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(codigoLang)), desc);
            }
        }
        // Kitchen names use the NCOC translations over the NombreCocina column.
        ArrayList<ContentValues> translations2 = cTranslations.GetAllTranslations("NCOC", product.code);
        product.kitchenNameMulti = new LinkedTreeMap<>();
        product.kitchenNameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), artValues.getAsString("NombreCocina"));
        if (translations2 != null) {
            for (ContentValues t : translations2) {
                int codigoLang = t.getAsInteger("trIdioma");
                String desc = t.getAsString("Descripcion");

                product.kitchenNameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(codigoLang)), desc);
            }
        }

        // The kiosk detail exists only when a pad row was found. Its Info text is translated
        // through the pad translations of PROD.
        if (ctValues != null) {
            product.kioskDetail = new cProduct.Detail();
            product.kioskDetail.info = ctValues.getAsString("Info");
            ArrayList<ContentValues> translations3 = cTranslations.GetAllTranslationsPad("PROD", product.code);
            product.kioskDetail.infoMulti = new LinkedTreeMap<>();
            product.kioskDetail.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), ctValues.getAsString("Info"));
            if (translations3 != null) {
                for (ContentValues t : translations3) {
                    int codigoLang = t.getAsInteger("trIdioma");
                    String desc = t.getAsString("Descripcion");

                    product.kioskDetail.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(codigoLang)), desc);
                }
            }
        }

        // The monitor detail exists only when an extra-info row was found. Its Info text is
        // translated through the pad translations of PROI.
        if (cProduct != null) {
            product.monitorDetail = new cProduct.Detail();
            product.monitorDetail.info = cProduct.getAsString("Info");
            ArrayList<ContentValues> translations4 = cTranslations.GetAllTranslationsPad("PROI", product.code);
            product.monitorDetail.infoMulti = new LinkedTreeMap<>();
            product.monitorDetail.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), cProduct.getAsString("Info"));
            if (translations4 != null) {
                for (ContentValues t : translations4) {
                    int codigoLang = t.getAsInteger("trIdioma");
                    String desc = t.getAsString("Descripcion");

                    product.monitorDetail.infoMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(codigoLang)), desc);
                }
            }
        }
    }

    /**
     * Maps one local product row, plus the optional pad and extra-info rows, to a cProduct. A null
     * main row returns null, which processData reports as a failure. Every id comes from the
     * static caches, so a code missing from a cache leaves that id null.
     */
    public final cProduct buildProduct(ContentValues artValues, ContentValues ctValues, ContentValues cProduct) {
        if (artValues == null) return null;
        cProduct product = new cProduct();
        product.code = artValues.getAsString("Codigo");
        product.idCompany = cCloudCommon.getSelectedCompany();
        product.pName = artValues.getAsString("Nombre");
        product.order = artValues.getAsInteger("Orden");
        if (artValues.getAsInteger("Color") != null) {
            // Writes the colour as an unsigned decimal. The int widens to long with sign extension
            // and the mask keeps only the low 32 bits, so -1 becomes "4294967295" and -16777216
            // becomes "4278190080". A null colour leaves the field unset.
            product.color = String.valueOf(artValues.getAsInteger("Color") & 0xFFFFFFFFL);
        }
        product.visible = artValues.getAsString("Visible");
        product.idDepartment = findDepartmentId(artValues.getAsString("Familia"));
        // A non-empty CodBarras becomes the only barcode entry, counting 1 unit. Otherwise
        // barCodeDetail stays unset.
        if (pBasics.isNotNullAndEmpty(artValues.getAsString("CodBarras"))) {
            product.barCodeDetail = new cProduct.BarCodeDetail[1];
            product.barCodeDetail[0] = new cProduct.BarCodeDetail();
            product.barCodeDetail[0].barCode = artValues.getAsString("CodBarras");
            product.barCodeDetail[0].units = 1D;
        }

        product.kind = artValues.getAsString("Tipo");
        product.freePrice = artValues.getAsString("PrecioLibre");
        product.status = artValues.getAsString("Estado");
        // The owner is resolved only for rows with a non-empty PerteneceA, through the cached
        // product codes.
        if (pBasics.isNotNullAndEmpty(artValues.getAsString("PerteneceA")))
            product.idOwner = findProductCodeId(artValues.getAsString("PerteneceA"));
        product.favorite = artValues.getAsString("Favorito");

        product.idTaxSale = findTaxId(artValues.getAsString("IVA"));
        // Purchase tax: IVA2 when it is set. Otherwise, for a product with an owner, the purchase
        // tax code that cTicket returns for the owner code. If neither applies, the field stays
        // unset.
        if (pBasics.isNotNullAndEmpty(artValues.getAsString("IVA2")))
            product.idTaxPurchase = findTaxId(artValues.getAsString("IVA2"));
        else {
            if (pBasics.isNotNullAndEmpty(artValues.getAsString("PerteneceA"))) {
                String code = cTicket.GetImpuestoCompraArticulo(artValues.getAsString("PerteneceA"));
                if (pBasics.isNotNullAndEmpty(code))
                    product.idTaxPurchase = findTaxId(code);
            }
        }

        // Only the exact value "S" sets hasChildren; anything else, null included, clears it.
        if ((pBasics.isEquals(artValues.getAsString("HasChildren"), "S")))
            product.hasChildren = true;
        else
            product.hasChildren = false;
        product.isWeight = artValues.getAsString("Balanza");
        // Balanza is sent as "S" or "N" only, so null or any other value becomes "N".
        if (!pBasics.isEquals(product.isWeight, "S"))
            product.isWeight = "N";
        product.idArea = findProductionId(artValues.getAsString("GrupoProd"));
        product.idPack = findPackId(artValues.getAsString("TipoPack"));

        product.forcedModifiers = artValues.getAsString("FuerzaModificadores");
        product.forcedSupplements = artValues.getAsString("FuerzaSuplementos");
        product.allowReturn = artValues.getAsString("Devolucion");

        product.unitCode = artValues.getAsString("UnidadCodigo");
        product.unitValue = artValues.getAsDouble("UnidadValor");

        product.stockControl = artValues.getAsString("ControlaStock");
        product.sellWithoutStock = artValues.getAsString("VenderSinStock");

        product.ageVerification = artValues.getAsString("AgeVerification");
        product.idKitchenOrder = findOrderId(artValues.getAsString("OrderCocina"));
        product.idFiscal = artValues.getAsString("IdFiscal");
        product.unitDefault = artValues.getAsDouble("UnidadDefecto");

        // The Allergens column holds a JSON array of codes, parsed with Gson and mapped in order.
        // Codes not in the cache add null entries, so ["A1","A9"] with only A1 cached gives [id of
        // A1, null]. The JSON text null gives an empty array, and a blank column leaves allergens
        // unset.
        if (pBasics.isNotNullAndEmpty(artValues.getAsString("Allergens"))) {
            ArrayList<String> data = new ArrayList<>();
            String[] aux = GsonFactory.createGson().fromJson(artValues.getAsString("Allergens"), String[].class);
            if (aux != null) {
                for (String a : aux) {
                    data.add(findAllergenId(a));
                }
            }
            product.allergens = data.toArray(new String[]{});
        }

        product.preparationTime = artValues.getAsInteger("PreparationTime");

        // Sends exactly one stock entry, for the selected store. UVendidas is used as the current
        // stock, and a missing current, maximum or minimum value defaults to 0.
        product.stockDetail = new cProduct.StockDetail[1];
        product.stockDetail[0] = new cProduct.StockDetail();
        product.stockDetail[0].idStore = cCloudCommon.getSelectedStore();
        if (artValues.getAsDouble("UVendidas") != null) product.stockDetail[0].stockCurrent = artValues.getAsDouble("UVendidas");
        else product.stockDetail[0].stockCurrent = 0D;
        if (artValues.getAsDouble("StMax") != null) product.stockDetail[0].stockMax = artValues.getAsDouble("StMax");
        else product.stockDetail[0].stockMax = 0D;
        if (artValues.getAsDouble("StMin") != null) product.stockDetail[0].stockMin = artValues.getAsDouble("StMin");
        else product.stockDetail[0].stockMin = 0D;


        // The detail builders run after product.code is set, because each one queries its detail
        // table by that code on the main connection.
        addTranslations(artValues, ctValues, cProduct, product);
        addModifiersDetails(artValues, product);
        addSupplementDetails(artValues, product);
        addGroupDetails(artValues, product);
        addPackDetails(artValues, product);
        addMatrixDetails(artValues, product);

        byte[] file = artValues.getAsByteArray("Imagen");
        if (file != null) {
            byte[] base64Image = Base64.encode(file, Base64.DEFAULT);
            String base64String = new String(base64Image);
        }

        return product;
    }

    /**
     * Only the order normalization happens here. No query is opened; each pass opens its own
     * genericData.
     */
    @Override
    public void createDataConnection() {
        this.updateProductOrder();
    }

    /**
     * Starts the cache chain. The order is taxes, departments, packs, production groups, orders,
     * allergens, modifiers, classifications, then matrices, and the callback gets true only after
     * the last one. Product codes are not part of this chain.
     */
    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        this.doCacheTaxes(callback);
    }

    /**
     * Each doCache step sends one request, casts and stores the response on success and then
     * starts the next step. On failure it reports false and the chain stops. Progress steps are
     * ignored. This step fills productions and continues with orders.
     */
    public void doCacheProductionGroups(IProcessDataCallback callback) {
        new cRestfulGetProductions(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    productions = (cProduction[]) response;
                    doCacheOrders(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Fills orders, then continues with allergens.
     */
    public void doCacheOrders(IProcessDataCallback callback) {
        new cRestfulGetOrdersReduced(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    orders = (cOrderReduced[]) response;
                    doCacheAllergens(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * The allergen request takes no company argument. Fills allergens, then continues with
     * modifiers.
     */
    public void doCacheAllergens(IProcessDataCallback callback) {
        new cRestfulGetAllergens().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    allergens = (cAllergen[]) response;
                    doCacheModifiers(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Fills modifiers, then continues with classifications.
     */
    public void doCacheModifiers(IProcessDataCallback callback) {
        new cRestfulGetModifiersReduced(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    modifiers = (cModifierReduced[]) response;
                    doCacheClassifications(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Fills classifications, then continues with matrices.
     */
    public void doCacheClassifications(IProcessDataCallback callback) {
        new cRestfulGetClassificationsReduced(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    classifications = (cClassificationReduced[]) response;
                    doCacheMatrix(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * The last step of the chain: once matrices are stored, it reports true to the original
     * callback.
     */
    public void doCacheMatrix(IProcessDataCallback callback) {
        new cRestfulGetMatrixReduced(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    matrices = (cMatrixReduced[]) response;
                    if (callback != null) callback.completed(true);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Not part of the chain: it stores the product codes and reports straight to its callback. The
     * parent, child and pack passes each call it first, so the cache includes products uploaded by
     * the passes that ran before.
     */
    public void doCacheProductCodes(IProcessDataCallback callback) {
        new cRestfulGetProductCodes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    productCodes = (cProductCode[]) response;
                    if (callback != null) callback.completed(true);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Stores departments, then continues with packs.
     */
    public void doCacheDepartments(IProcessDataCallback callback) {
        new cRestfulGetDepartmentCodes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    departments = (cDepartmentCode[]) response;
                    doCachePacks(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Stores packs, then continues with production groups.
     */
    public void doCachePacks(IProcessDataCallback callback) {
        new cRestfulGetPacksReduced(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    packs = (cPackReduced[]) response;
                    doCacheProductionGroups(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Entry step of the chain: stores taxes, then continues with departments.
     */
    public void doCacheTaxes(IProcessDataCallback callback) {
        new cRestfulGetTaxes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    taxes = (cTax[]) response;
                    doCacheDepartments(callback);
                } else if (callback != null) callback.completed(false);
            }
        }).run();
    }

    /**
     * Handles the current row of genericData. The sub-caption reads as the translated text
     * followed by " (code)". The pad row and the extra-info row are loaded by the same code before
     * the product is built.
     */
    @Override
    public void processData(IProcessDataCallback callback) {
        StringBuilder subCaptionBuilder = new StringBuilder();
        TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, dialogSubCaption, subCaptionBuilder, " (");
        subCaptionBuilder.append(genericData.getCursor().getString("Codigo")).append(")");
        ProgressDialogCustomized.setSubCaption(subCaptionBuilder.toString());

        ContentValues ctValue = this.loadPadValues(genericData.getCursor().getString("Codigo"));
        ContentValues cpValue = this.loadInfoExtraValues(genericData.getCursor().getString("Codigo"));

        cProduct product = buildProduct(pBasics.getRecord(genericData.getCursor().getCursor()), ctValue, cpValue);

        // A null product reports failure. A product without a department id is skipped but
        // reported as success, so the pass goes on.
        if (product != null) {

            if (pBasics.isNotNullAndEmpty(product.idDepartment)) {
                // The main image name comes from the row's Imagen column. The kiosk and monitor
                // names are requested only when those rows exist, under fixed temporary names.
                String fileNameImage = getImageFileName("Imagen");
                String fileNameImage1 = null;
                String fileNameImage2 = null;
                if (ctValue != null) {
                    fileNameImage1 = getImageFileName(ctValue.getAsByteArray("Imagen"), "temporarykiosk.png");
                }
                if (cpValue != null) {
                    fileNameImage2 = getImageFileName(cpValue.getAsByteArray("Imagen"), "temporarymonitor.png");
                }
                // Final copies for the anonymous callback. fFilenImage holds the kiosk name and
                // fFilenImage1 the main name. The request itself receives them in the order main,
                // kiosk, monitor.
                final String fFilenImage = fileNameImage1;
                final String fFilenImage1 = fileNameImage;
                final String fFilenImage2 = fileNameImage2;

                new cRestfulCreateProduct(product, fileNameImage, fileNameImage1, fileNameImage2).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object response) {
                        // After the request finishes, successfully or not, each non-empty image
                        // path is deleted. Only then is the result reported.
                        if (pBasics.isNotNullAndEmpty(fFilenImage1)) {
                            new File(fFilenImage1).delete();
                        }

                        if (pBasics.isNotNullAndEmpty(fFilenImage)) {
                            new File(fFilenImage).delete();
                        }

                        if (pBasics.isNotNullAndEmpty(fFilenImage2)) {
                            new File(fFilenImage2).delete();
                        }

                        if (callback != null) callback.completed((result == cRestfulBase.RequestResultStatus.Successful));
                    }
                }).run();
            } else {
                if (callback != null) callback.completed(true);
            }

        } else {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Destroys the pass's data source before reporting, so the next pass can replace genericData.
     */
    private void finishRegularParentItems(IProcessDataCallback callback, boolean completed) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(completed);
    }

    /**
     * Parent pass: products of Tipo '1' with no owner, sorted by code. It runs only if the
     * product-code refresh succeeded, and a failed refresh reports false. An empty result destroys
     * the source and reports true.
     */
    private void processRegularParentItems(IProcessDataCallback callback, boolean completed) {
        if (!completed) {
            if (callback != null) callback.completed(false);
            return;
        }
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and (PerteneceA IS NULL or PerteneceA = '') order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);

        if (moveToFirstRecord()) {
            // The inherited processRow walks the rows, and its completion closes the pass through
            // finishRegularParentItems.
            processRow((boolean completed1) -> finishRegularParentItems(callback, completed1));
        } else {
            destroyDataConnection();
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * Refreshes product codes, then runs the parent pass.
     */
    public void processRegularParent(IProcessDataCallback callback) {
        doCacheProductCodes((completed -> processRegularParentItems(callback, completed)));
    }

    /**
     * Closes the child pass's data source and reports the result.
     */
    private void finishRegularChildItems(IProcessDataCallback callback, boolean completed) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(completed);
    }

    /**
     * Child pass: products of Tipo '1' that have an owner. It runs after the parent pass and after
     * a fresh product-code fetch, so findProductCodeId can find owners uploaded in the parent
     * pass.
     */
    private void processRegularChildItems(IProcessDataCallback callback, boolean completed) {
        if (!completed) {
            if (callback != null) callback.completed(false);
            return;
        }
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and (PerteneceA IS NOT NULL and PerteneceA <> '') order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);

        if (moveToFirstRecord()) {
            processRow((boolean completed1) -> finishRegularChildItems(callback, completed1));
        } else {
            destroyDataConnection();
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * Refreshes product codes, then runs the child pass.
     */
    public void processRegularChild(IProcessDataCallback callback) {
        doCacheProductCodes((completed -> processRegularChildItems(callback, completed)));
    }

    /**
     * Closes the pack pass's data source and reports the result.
     */
    private void finishPackItems(IProcessDataCallback callback, boolean completed) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(completed);
    }

    /**
     * Pack pass: products of Tipo '2', after another product-code refresh.
     */
    private void processPackItems(IProcessDataCallback callback, boolean completed) {
        if (!completed) {
            if (callback != null) callback.completed(false);
            return;
        }
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Articulos where Tipo = '2' order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);

        if (moveToFirstRecord()) {
            processRow((boolean completed1) -> finishPackItems(callback, completed1));
        } else {
            destroyDataConnection();
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * Refreshes product codes, then runs the pack pass.
     */
    public void processPacks(IProcessDataCallback callback) {
        doCacheProductCodes((completed -> processPackItems(callback, completed)));
    }

    /**
     * After the supplement pass succeeds, starts the parent pass and chains the child step after
     * it. A failure is passed straight on.
     */
    private void processRegularStep(IProcessDataCallback callback, boolean completed) {
        if (completed) {
            processRegularParent((boolean completed1) -> processRegularChildStep(callback, completed1));
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Closes the supplement pass's data source and reports the result.
     */
    private void finishSupplementItems(IProcessDataCallback callback, boolean completed) {
        this.destroyDataConnection();
        if (callback != null) callback.completed(completed);
    }

    /**
     * After the parent pass succeeds, starts the child pass and chains the pack step after it.
     */
    private void processRegularChildStep(IProcessDataCallback callback, boolean completed) {
        if (completed) {
            processRegularChild((boolean completed1) -> processPacksStep(callback, completed1));
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Last link: forwards the pack pass result to the caller of processRows.
     */
    private void processPacksStep(IProcessDataCallback callback, boolean completed) {
        if (completed) {
            processPacks((boolean completed1) -> {
                if (completed1) {
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            });
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    /**
     * Supplement pass: products of Tipo '3'. It is the only pass without a product-code refresh,
     * so findProductCodeId uses whatever productCodes holds at that moment, possibly null.
     */
    public void processSupplements(IProcessDataCallback callback) {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);

        if (moveToFirstRecord()) {
            processRow((boolean completed1) -> finishSupplementItems(callback, completed1));
        } else {
            destroyDataConnection();
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * Runs the passes in the order supplements, parents, children, packs. The first failure stops
     * the rest and reports false.
     */
    @Override
    public void processRows(IProcessDataCallback callback) {
        processSupplements((boolean completed1) -> processRegularStep(callback, completed1));
    }

    /**
     * Each setter replaces a shared cache directly, without a request. Later lookups by every
     * instance use the new array.
     */
    public static void setProductions(cProduction[] productions) {
        cUploadProducts.productions = productions;
    }

    public static void setOrders(cOrderReduced[] orders) {
        cUploadProducts.orders = orders;
    }

    public static void setPacks(cPackReduced[] packs) {
        cUploadProducts.packs = packs;
    }

    public static void setClassifications(cClassificationReduced[] classifications) {
        cUploadProducts.classifications = classifications;
    }

    public static void setAllergens(cAllergen[] allergens) {
        cUploadProducts.allergens = allergens;
    }

    public static void setMatrices(cMatrixReduced[] matrices) {
        cUploadProducts.matrices = matrices;
    }

    public static void setModifiers(cModifierReduced[] modifiers) {
        cUploadProducts.modifiers = modifiers;
    }

    public static void setTaxes(cTax[] taxes) {
        cUploadProducts.taxes = taxes;
    }

    public static void setDepartments(cDepartmentCode[] departments) {
        cUploadProducts.departments = departments;
    }

    public static void setProductCodes(cProductCode[] productCodes) {
        cUploadProducts.productCodes = productCodes;
    }

    /**
     * Message key that processData translates for the progress sub-caption before adding the
     * product code.
     */
    public static String dialogSubCaption = "CLOUD_UPLOADING_PRODUCTS";
}
