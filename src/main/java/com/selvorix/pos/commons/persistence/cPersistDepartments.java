/*
 * Builds and keeps, in static fields, the tree of departments and their products that the
 * point-of-sale screens browse, read from the "main" database connection. fill picks one of four
 * loaders from the CAJA/SALESORDERS setting: flat families, families with subfamilies, groups over
 * families over subfamilies, or a sales-order tree stored as JSON. Each loader empties the shared
 * list and creates entries the first time it sees a code, through getOrCreateDepartment and
 * getOrCreateSubDepartment, then appends articles to the matching entry. Outside kiosk mode, a
 * favorites entry with code ***** collects flagged articles and is removed again when it ends up
 * empty. Getters reload the tree lazily while the list is null, and invalidate or clear forces
 * that reload. getDepartments(parent) also builds a breadcrumb list for drill-down screens and
 * caches it in navigationParent and navigationList.
 */
package com.selvorix.pos.commons.persistence;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.structs.setup.cSaleOrder;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.pos.assist.DataSourceReplacer;
import com.selvorix.pos.assist.QueryBuilderHelper;

import app.db.ColumnValueChecker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every member is static, so all callers share one tree and each loader overwrites it in place.
 */
public class cPersistDepartments {
    // "*****" is the code of the favorites department
    public static ArrayList<cDepartment> departments = null;
    /**
     * Parent whose breadcrumb list sits in navigationList. getDepartments(parent) reuses that list
     * when it is asked for the same object again, compared by reference.
     */
    public static cDepartment navigationParent = null;
    /**
     * Result of the last getDepartments(parent) call with a non-null parent. clear and invalidate
     * drop it together with the tree.
     */
    public static ArrayList<cDepartment> navigationList = null;
    /**
     * Language the names are loaded in; -1 means untranslated database names. getDepartments(int)
     * sets it and reloads when it changes. The loaders pass it to every product list they
     * initialize and to every article they compose.
     */
    public static int languageIso = -1;

    /**
     * Tree shape chosen by getDepartmentsKind from CAJA/SALESORDERS: S gives DeptSub, G gives
     * GroupDeptSub, T gives SalesOrder, and F or any other value gives Basic.
     */
    public enum PersistDepartmentsKind {
        Basic,
        DeptSub,
        GroupDeptSub,
        SalesOrder
    }

    /**
     * Role of a tree entry. Dept is the default for a new entry. The group loader sets Group, the
     * subfamily loaders set SubDept, sales-order nodes get Node, and only the breadcrumb head from
     * createRootDepartment gets Root.
     */
    public enum DepartmentKind {
        Dept,
        Group,
        SubDept,
        Node,
        Root
    }

    /**
     * One tree entry, which may be a family, group, subfamily or sales-order node, with its
     * display fields, its own product list and its child entries. Entries sort by order, so the
     * favorites entry, which the loaders give order -1, comes ahead of entries whose order is zero
     * or more.
     */
    public static class cDepartment implements Comparable<cDepartment> {
        /**
         * Lookup key. getOrCreateDepartment and getOrCreateSubDepartment match on it among
         * siblings only, so a code needs to be unique only within one level.
         */
        public String codigo;
        public String nombre;
        public String url;
        /**
         * True only when the source row has image bytes and no color. A color wins over an image,
         * so none of the loaders sets both hasImage and hasColor to true.
         */
        public boolean hasImage;
        /**
         * ARGB value, meaningful when hasColor is true. Loaders store 0 when the source color is
         * null.
         */
        public int color;
        public boolean hasColor;
        /**
         * Sort key for compareTo. A null database order loads as 0, and favorites use -1.
         */
        public int order;
        /**
         * Loaders fill the header fields only while products.isInitialized() is false and then
         * call Initialize. The first row seen for a code therefore sets the name, url, image,
         * color and order, and later rows only add articles.
         */
        public cPersistProducts products = new cPersistProducts();
        /**
         * Child entries, null until getOrCreateSubDepartment adds the first one. hasChildren
         * treats null and empty the same way.
         */
        public ArrayList<cDepartment> departments = null;
        /**
         * Set on the entries that form the current breadcrumb path by getDepartments(parent). The
         * children listed under that path have it cleared.
         */
        public boolean isNavigator = false;
        public DepartmentKind kind = DepartmentKind.Dept;
        /**
         * 0 for top-level entries, 1 for subfamilies and -1 for the synthetic root. Group-mode
         * families and sales-order nodes keep 0 even though they sit below the top level.
         */
        public int level = 0;
        /**
         * Owning entry. getDepartments(parent) follows these links upward to build the breadcrumb,
         * and the walk stops at the first null.
         */
        public cDepartment parent = null;


        /**
         * Empties the product list without replacing it. A root entry, whose products is null, is
         * left untouched.
         */
        public void clearProducts() {
            if (this.products != null) this.products.Clear();
        }

        public boolean hasChildren() {
            if (this.departments == null) return false;
            return (this.departments.size() > 0);
        }

        /**
         * False for a null list, as on the synthetic root, as well as for an empty one.
         */
        public boolean hasProducts() {
            if (this.products == null) return false;
            return (this.products.getLength() != 0);
        }

        /**
         * Orders by ascending order value. For example, an entry with order -1 compared with one
         * of order 3 gives -4, so the first sorts ahead. Comparing with null throws
         * ClassCastException.
         */
        @Override
        public int compareTo(cDepartment cDepartment) throws ClassCastException {
            if (cDepartment == null) throw new ClassCastException("A cDepartment object expected.");
            return this.order - cDepartment.order;
        }

        /**
         * Same test as hasProducts() but counts only the products that the product list's
         * getLength(filter) lets through.
         */
        public boolean hasProducts(String filter) {
            if (this.products == null) return false;
            return (this.products.getLength(filter) != 0);
        }
    }

    /**
     * Builds a new breadcrumb head on each call and does not store it in departments, so
     * unmarkNavigatorRecursive never reaches it. Its null products and children make hasProducts
     * and hasChildren false.
     */
    public static cDepartment createRootDepartment() {
        cDepartment head = new cDepartment();
        head.codigo = "ROOT";
        head.nombre = psCommon.INSTANCE.getMasterLanguageString("HomeLevel");
        head.hasColor = false;
        head.hasImage = false;
        head.color = 0;
        head.products = null;
        head.departments = null;
        head.kind = DepartmentKind.Root;
        head.parent = null;
        head.level = ROOT_LEVEL;

        return head;
    }

    /**
     * Returns its argument so calls can be chained; a null argument passes through unchanged.
     */
    public static cDepartment unmarkNavigator(cDepartment d) {
        if (d != null) d.isNavigator = false;
        return d;
    }

    public static cDepartment markNavigator(cDepartment d) {
        if (d != null) d.isNavigator = true;
        return d;
    }

    /**
     * Drops the tree and the breadcrumb cache together, so a cached navigationList doesn't keep
     * entries of a discarded tree. The next getter that loads lazily rebuilds everything.
     */
    public static void clear() {
        departments = null;
        navigationList = null;
        navigationParent = null;
    }

    /**
     * Sets isNavigator on every entry of the list and, depth first, on all of their descendants. A
     * null element in the list would throw.
     */
    public static void markNavigatorRecursive(ArrayList<cDepartment> dlist) {
        if (dlist!=null) {
            for (cDepartment dInRecursive : dlist) {
                dInRecursive.isNavigator=true;
                if (dInRecursive.departments!=null) {
                    markNavigatorRecursive(dInRecursive.departments);
                }
            }
        }
    }

    /**
     * Clears isfavorito on every matching article found in top-level entries other than favorites.
     * Articles under subfamily or group children are not searched, and the article is not taken
     * out of the favorites list.
     */
    public static void disableFavorite(String productCode) {
        // Before the first load this leaves an empty, non-null list, which the lazy getters then
        // treat as already loaded.
        if (departments == null) departments = new ArrayList<cDepartment>();
        for (cDepartment depto : departments) {
            if (!pBasics.isEquals("*****", depto.codigo) && depto.hasProducts()) {
                for (cPersistProducts.cArticulo articulo : depto.products.getProducts()) {
                    if (pBasics.isEquals(articulo.codigo, productCode)) {
                        articulo.isfavorito = false;
                    }
                }
            }
        }
    }

    /**
     * Reloads the tree in the shape the configuration asks for. Each loader empties departments
     * first, so calling fill twice doesn't duplicate entries.
     */
    public static void fill() {
        // Runs ahead of the loader whatever the mode.
        cPersistPrices.initializeIfNecessary();
        switch (getDepartmentsKind()) {
            case Basic:
                loadBasicDepartments();
                break;
            case DeptSub:
                loadDepartmentsWithSubDepts();
                break;
            case GroupDeptSub:
                loadGroupDepartments();
                break;
            case SalesOrder:
                loadSalesOrderDepartments();
                break;
        }
    }


    /**
     * Makes two passes over the articles. The first takes articles with no subfamily and files
     * them straight under their family. The second takes articles with a subfamily and files them
     * under a child entry of their family. A family seen only in the second pass still gets its
     * header filled there. Favorites are gathered in both passes. At the end an empty favorites
     * entry is removed and only the top level is sorted by order.
     */
    public static void loadDepartmentsWithSubDepts() {
        if (departments==null) departments = new ArrayList<cDepartment>();
        departments.clear();

        // Product images stay on unless CAJA/SHOWPRODUCTIMAGES equals N.
        boolean showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"),"N");

        //Always Favorites
        if (!psCommon.currentPragma.isKiosk) {
            // Creates the favorites placeholder first, so it heads the list by insertion; in this
            // loader the final sort places it by order anyway.
            getOrCreateDepartment("*****");

        }

        fpGenericDataSource dts = DataSourceFactory.createDataSource(null,"main");
        // In kiosk mode the query also inner-joins the article and family pad tables. Only
        // articles with pad rows for both the article and its family come back, and the pad url
        // can override the plain one.
        if (psCommon.currentPragma.isKiosk)
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", FAMPAD.Url \"famPadUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", ARTPAD.Url \"artPadUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM, tm_ArticulosPad ARTPAD, tm_FamiliasPad FAMPAD where ARTPAD.Codigo = ART.Codigo and FAM.Codigo = ART.Familia and FAMPAD.Codigo = ART.Familia and (ART.SubFamilia = '' or ART.SubFamilia is null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, ART.Orden, ART.Nombre");
        else
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM where FAM.Codigo = ART.Familia and (ART.SubFamilia = '' or ART.SubFamilia is null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, ART.Orden, ART.Nombre");

        dts.activateDataConnection();
        advCursor cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        // Rows arrive ordered by family order, then article order, then name, so each family's
        // articles are appended in display order.
        while (!cDatos.isAfterLast()) {
            // A row that fails the famVisible check against A is not filed under its family, but
            // it can still reach favorites below.
            if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                cDepartment depto = getOrCreateDepartment(dts.getCursor().getString("famCodigo"));
                if (!depto.products.isInitialized()) {
                    depto.nombre = translateDepartmentName(depto.codigo,cDatos.getString(cDatos.getColumnIndex("famNombre")));
                    // In kiosk mode the family's pad url is used when pBasics.isNotNullAndEmpty
                    // accepts it; otherwise the plain famUrl is used.
                    if (psCommon.currentPragma.isKiosk) {
                        if (pBasics.isNotNullAndEmpty(cDatos.getString(cDatos.getColumnIndex("famPadUrl"))))
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famPadUrl"));
                        else
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));
                    } else
                        depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));

                    // Example: image length 1200 with a null color gives hasImage true; the same
                    // image with color 255 gives hasImage false and hasColor true.
                    if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) depto.hasImage = true;
                        else depto.hasImage = false;
                    } else depto.hasImage = false;

                    if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                        depto.hasColor = false;
                        depto.color = 0;
                    } else {
                        depto.hasColor = true;
                        depto.color = (cDatos.getInt(cDatos.getColumnIndex("famColor")));
                    }
                    // A null order counts as 0 and ties with explicit zeros. Collections.sort is
                    // stable, so tied entries keep their creation order.
                    if (cDatos.isNull(cDatos.getColumnIndex("famOrden"))) depto.order = 0;
                    else depto.order = (cDatos.getInt(cDatos.getColumnIndex("famOrden")));

                    depto.products.Initialize(depto.codigo, languageIso);
                }

                // Each visible row adds one article, built by ComposeArticulo from the current
                // cursor row.
                depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
            }

            // Favorites exist only outside kiosk mode. A favorite article is added to both its
            // family and the favorites entry, as two separate composed articles.
            if (!psCommon.currentPragma.isKiosk) {
                if (CursorColumnMatcher.columnEquals(cDatos, "Favorito", "S")) {

                    cDepartment depto = getOrCreateDepartment("*****");
                    if (!depto.products.isInitialized()) {
                        depto.codigo = "*****";
                        depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                        depto.hasColor = false;
                        depto.hasImage = (showImages ? true : false);
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    // Set on every favorite row, not only the first, so the entry keeps order -1
                    // and sorts ahead of entries with order 0 or more.
                    depto.order = -1; //Add in the first position
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }

        //The subdepartments
        dts = DataSourceReplacer.replaceDataSource(dts, null, "main");
        // The subfamily pass joins tm_SubFamilias, so each row carries both family and subfamily
        // columns. Rows are ordered by family order, subfamily order, article order and name.
        if (psCommon.currentPragma.isKiosk)
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", FAMPAD.Url \"famPadUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", SFAM.Codigo \"sfamCodigo\", SFAM.Nombre \"sfamNombre\", SFAM.Url \"sfamUrl\", SFAM.Data \"sfamData\", length (SFAM.Imagen) \"sfamImagen\", SFAM.Color \"sfamColor\", SFAM.Orden \"sfamOrden\", SFAM.Visible \"sfamVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", ARTPAD.Url \"artPadUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM, tm_ArticulosPad ARTPAD, tm_FamiliasPad FAMPAD ,tm_SubFamilias SFAM where ARTPAD.Codigo = ART.Codigo and FAMPAD.Codigo = ART.Familia and FAM.Codigo = ART.Familia and SFAM.Codigo = ART.SubFamilia and (ART.SubFamilia <> '' or ART.SubFamilia is not null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, SFAM.Orden, ART.Orden, ART.Nombre");
        else
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", SFAM.Codigo \"sfamCodigo\", SFAM.Nombre \"sfamNombre\", SFAM.Url \"sfamUrl\", length (SFAM.Imagen) \"sfamImagen\", SFAM.Color \"sfamColor\", SFAM.Orden \"sfamOrden\", SFAM.Visible \"sfamVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM, tm_SubFamilias SFAM where FAM.Codigo = ART.Familia and SFAM.Codigo = ART.SubFamilia and (ART.SubFamilia <> '' or ART.SubFamilia is not null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, SFAM.Orden, ART.Orden, ART.Nombre");

        dts.activateDataConnection();
        cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            // The family header is filled here too, because a family whose articles all have
            // subfamilies never showed up in the first pass.
            if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                cDepartment depto = getOrCreateDepartment(dts.getCursor().getString("famCodigo"));
                if (!depto.products.isInitialized()) {
                    depto.nombre = translateDepartmentName(depto.codigo,cDatos.getString(cDatos.getColumnIndex("famNombre")));
                    if (psCommon.currentPragma.isKiosk) {
                        if (pBasics.isNotNullAndEmpty(cDatos.getString(cDatos.getColumnIndex("famPadUrl"))))
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famPadUrl"));
                        else
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));
                    } else
                        depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));

                    if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) depto.hasImage = true;
                        else depto.hasImage = false;
                    } else depto.hasImage = false;

                    if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                        depto.hasColor = false;
                        depto.color = 0;
                    } else {
                        depto.hasColor = true;
                        depto.color = (cDatos.getInt(cDatos.getColumnIndex("famColor")));
                    }
                    if (cDatos.isNull(cDatos.getColumnIndex("famOrden"))) depto.order = 0;
                    else depto.order = (cDatos.getInt(cDatos.getColumnIndex("famOrden")));

                    depto.products.Initialize(depto.codigo, languageIso);
                }
                // A subfamily that fails the sfamVisible check loses its articles from the tree
                // but not from favorites, because the favorites check below runs either way.
                if (ColumnValueChecker.isFieldEqual(dts, "sfamVisible", "A")) {
                    cDepartment subDepto = getOrCreateSubDepartment(depto, dts.getCursor().getString("sfamCodigo"));
                    if (!subDepto.products.isInitialized()) {
                        subDepto.nombre = translateSubDepartmentName(subDepto.codigo, cDatos.getString(cDatos.getColumnIndex("sfamNombre")));
                        if (psCommon.currentPragma.isKiosk) {
                            // The kiosk url of a subdepartment is kept in its JSON data
                            cSubDepartment subDepartmentData;
                            // The sfamData JSON is parsed with the Gson setup from GsonFactory. An
                            // empty value skips parsing, and the url then falls back to sfamUrl.
                            if (pBasics.isNotNullAndEmpty(cDatos.getString(cDatos.getColumnIndex("sfamData"))))
                                subDepartmentData = GsonFactory.createGson().fromJson(cDatos.getString(cDatos.getColumnIndex("sfamData")), cSubDepartment.class);
                            else
                                subDepartmentData = null;
                            if ((subDepartmentData != null) && (subDepartmentData.kiosk != null) && pBasics.isNotNullAndEmpty(subDepartmentData.kiosk.url))
                                subDepto.url = subDepartmentData.kiosk.url;
                            else
                                subDepto.url = cDatos.getString(cDatos.getColumnIndex("sfamUrl"));
                        } else
                            subDepto.url = cDatos.getString(cDatos.getColumnIndex("sfamUrl"));

                        // Subfamily image and color follow the same rule as families: a color wins
                        // over an image.
                        if (!cDatos.isNull(cDatos.getColumnIndex("sfamImagen"))) {
                            if (cDatos.isNull(cDatos.getColumnIndex("sfamColor"))) subDepto.hasImage = true;
                            else subDepto.hasImage = false;
                        } else subDepto.hasImage = false;

                        if (cDatos.isNull(cDatos.getColumnIndex("sfamColor"))) {
                            subDepto.hasColor = false;
                            subDepto.color = 0;
                        } else {
                            subDepto.hasColor = true;
                            subDepto.color = (cDatos.getInt(cDatos.getColumnIndex("sfamColor")));
                        }
                        if (cDatos.isNull(cDatos.getColumnIndex("sfamOrden"))) subDepto.order = 0;
                        else subDepto.order = (cDatos.getInt(cDatos.getColumnIndex("sfamOrden")));

                        // Marks the child as a level-1 subfamily linked back to its family, which
                        // getDepartments(parent) needs in order to walk up the breadcrumb.
                        subDepto.kind = DepartmentKind.SubDept;
                        subDepto.level = 1;
                        subDepto.parent = depto;
                        // The subfamily's product list is initialized with both the family code
                        // and its own code, while a family's own list gets only its code.
                        subDepto.products.Initialize(depto.codigo, subDepto.codigo, languageIso);
                    }
                    subDepto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
                }
            }

            if (!psCommon.currentPragma.isKiosk) {
                if (CursorColumnMatcher.columnEquals(cDatos, "Favorito", "S")) {

                    cDepartment depto = getOrCreateDepartment("*****");
                    if (!depto.products.isInitialized()) {
                        depto.codigo = "*****";
                        depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                        depto.hasColor = false;
                        depto.hasImage = (showImages ? true : false);
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    depto.order = -1; //Add in the first position
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        if (!psCommon.currentPragma.isKiosk) {
            //If there's no favorites, remove the element
            cDepartment depFavorites = getOrCreateDepartment("*****");
            // The entry is removed when its product list, its product array or the array's size
            // shows no products. Because getOrCreateDepartment just above recreates the entry if
            // it is missing, such a new empty entry is removed again at once.
            if (depFavorites != null) {
                if (depFavorites.products == null) departments.remove(depFavorites);
                else {
                    if (depFavorites.products.getProducts() == null)
                        departments.remove(depFavorites);
                    else {
                        if (depFavorites.products.getProducts().size() == 0)
                            departments.remove(depFavorites);
                    }
                }
            }
        }
        // Sorts the top level only. Subfamily lists keep the order in which rows created them,
        // which follows SFAM.Orden from the query.
        Collections.sort(departments);
    }

    /**
     * Flat mode files every active article under its family in one pass and ignores subfamilies.
     * No sort runs, so the top level keeps creation order: the favorites placeholder first, then
     * families in the query's FAM.Orden order.
     */
    public static void loadBasicDepartments() {
        if (departments == null) departments = new ArrayList<cDepartment>();
        departments.clear();

        boolean showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        //Always Favorites
        if (!psCommon.currentPragma.isKiosk) {
            getOrCreateDepartment("*****");
        }

        fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
        if (psCommon.currentPragma.isKiosk) {
            // The kiosk variant inner-joins both pad tables, so only articles that have pad rows
            // for themselves and for their family are listed.
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", FAMPAD.Url \"famPadUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Orden \"famOrden\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\",ARTPAD.Url \"artPadUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM, tm_ArticulosPad ARTPAD, tm_FamiliasPad FAMPAD where ARTPAD.Codigo = ART.Codigo and FAM.Codigo = ART.Familia and FAMPAD.Codigo = ART.Familia and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, ART.Orden, ART.Nombre");
        } else {
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Orden \"famOrden\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM where FAM.Codigo = ART.Familia and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, ART.Orden, ART.Nombre");
        }

        dts.activateDataConnection();
        advCursor cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            // Only families passing the famVisible check against A get an entry and articles;
            // favorites are checked separately below.
            if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                cDepartment depto = getOrCreateDepartment(dts.getCursor().getString("famCodigo"));
                if (!depto.products.isInitialized()) {

                    depto.nombre = translateDepartmentName(depto.codigo, cDatos.getString(cDatos.getColumnIndex("famNombre")));
                    if (psCommon.currentPragma.isKiosk) {
                        if (pBasics.isNotNullAndEmpty(cDatos.getString(cDatos.getColumnIndex("famPadUrl"))))
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famPadUrl"));
                        else
                            depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));
                    } else
                        depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));

                    if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor")))
                            depto.hasImage = true;
                        else
                            depto.hasImage = false;
                    } else
                        depto.hasImage = false;

                    if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                        depto.hasColor = false;
                        depto.color = 0;
                    } else {
                        depto.hasColor = true;
                        depto.color = (cDatos.getInt((cDatos.getColumnIndex("famColor"))));
                    }
                    if (cDatos.isNull(cDatos.getColumnIndex("famOrden"))) {
                        depto.order = 0;
                    } else {
                        depto.order = (cDatos.getInt((cDatos.getColumnIndex("famOrden"))));
                    }

                    depto.products.Initialize(depto.codigo, languageIso);
                }

                // Appends the article built from the current row; rows of one family arrive
                // together because the query orders by family first.
                depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
            }

            if (!psCommon.currentPragma.isKiosk) {
                if (CursorColumnMatcher.columnEquals(cDatos, "Favorito", "S")) {
                    cDepartment depto = getOrCreateDepartment("*****");
                    if (!depto.products.isInitialized()) {
                        depto.codigo = "*****";
                        depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                        depto.hasColor = false;
                        if (showImages)
                            depto.hasImage = true;
                        else
                            depto.hasImage = false;
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    // Nothing sorts the list in flat mode, so this value doesn't affect placement
                    // here; the placeholder is already first by insertion.
                    depto.order = -1; //Add in the first position
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        // Same cleanup as in the subfamily loader: an entry with no products is taken out of the
        // list.
        if (!psCommon.currentPragma.isKiosk) {
            //If there's no favorites, remove the element
            cDepartment depFavorites = getOrCreateDepartment("*****");
            if (depFavorites != null) {
                if (depFavorites.products == null) departments.remove(depFavorites);
                else {
                    if (depFavorites.products.getProducts() == null)
                        departments.remove(depFavorites);
                    else {
                        if (depFavorites.products.getProducts().size() == 0)
                            departments.remove(depFavorites);
                    }
                }
            }
        }
    }

    /**
     * Builds three levels. Groups from tm_Groups form the top level, families become their
     * children through FAM.Grupo, and subfamilies become children of families. Two more queries
     * add the articles: those without a subfamily go to their family, and those with one go to the
     * subfamily. Kiosk mode only turns favorites off; no pad tables are joined. At the end the top
     * level and the two levels below it are each sorted by order.
     */
    public static void loadGroupDepartments() {
        if (departments == null) departments = new ArrayList<cDepartment>();
        departments.clear();

        boolean showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        //Always Favorites
        if (!psCommon.currentPragma.isKiosk) {
            getOrCreateDepartment("*****");
        }

        //First the group
        fpGenericDataSource dts = QueryDataSourceOpener.open(null,"main","SELECT GRP.Codigo \"grpCodigo\", GRP.Nombre \"grpNombre\", GRP.Url \"grpUrl\", length (GRP.Imagen) \"grpImagen\", GRP.Color \"grpColor\", GRP.Orden \"grpOrden\" from tm_Groups GRP order by GRP.Orden");
        Cursor cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            cDepartment depto = getOrCreateDepartment(dts.getCursor().getString("grpCodigo"));
            if (!depto.products.isInitialized()) {
                depto.nombre = translateGroupName(depto.codigo,cDatos.getString(cDatos.getColumnIndex("grpNombre")));
                depto.url = cDatos.getString(cDatos.getColumnIndex("grpUrl"));
                if (!cDatos.isNull(cDatos.getColumnIndex("grpImagen"))) {
                    if (cDatos.isNull(cDatos.getColumnIndex("grpColor"))) depto.hasImage = true;
                    else depto.hasImage = false;
                } else depto.hasImage = false;
                if (cDatos.isNull(cDatos.getColumnIndex("grpColor"))) {
                    depto.hasColor = false;
                    depto.color = 0;
                } else {
                    depto.hasColor = true;
                    depto.color = (cDatos.getInt(cDatos.getColumnIndex("grpColor")));
                }
                // Group entries stay at level 0 and have no parent.
                depto.kind = DepartmentKind.Group;

                if (!cDatos.isNull(cDatos.getColumnIndex("grpOrden")))
                    depto.order = (cDatos.getInt(cDatos.getColumnIndex("grpOrden")));
                else depto.order = 0;

                depto.products.Initialize(depto.codigo, languageIso);
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts=null;

        //The departments

        dts = new fpGenericDataSource(null);
        dts.setConnectionId("main");
        dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Grupo \"famGrupo\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM where FAM.Codigo = ART.Familia and (ART.SubFamilia = '' or ART.SubFamilia is null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, ART.Orden, ART.Nombre");

        dts.activateDataConnection();
        cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                // A family whose group code is not among the loaded groups gets a new top-level
                // entry here with only its code set.
                cDepartment grp = getOrCreateDepartment(dts.getCursor().getString("famGrupo"));
                cDepartment depto = getOrCreateSubDepartment(grp, dts.getCursor().getString("famCodigo"));
                if (!depto.products.isInitialized()) {
                    depto.nombre = translateDepartmentName(depto.codigo, cDatos.getString(cDatos.getColumnIndex("famNombre")));
                    depto.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));
                    if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) depto.hasImage = true;
                        else depto.hasImage = false;
                    } else depto.hasImage = false;
                    if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                        depto.hasColor = false;
                        depto.color = 0;
                    } else {
                        depto.hasColor = true;
                        depto.color = (cDatos.getInt(cDatos.getColumnIndex("famColor")));
                    }
                    // The parent link lets getDepartments(parent) put the group in the breadcrumb
                    // above the family.
                    depto.parent = grp;
                    depto.products.Initialize(depto.codigo, languageIso);
                }
                // Family order is read on every row, outside the header block, so the last row
                // decides it. All rows of one family carry the same FAM.Orden because they join
                // the same family row.
                if (!cDatos.isNull(cDatos.getColumnIndex("famOrden")))
                    depto.order = (cDatos.getInt(cDatos.getColumnIndex("famOrden")));
                else depto.order = 0;
                depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
            }

            if (!psCommon.currentPragma.isKiosk) {
                // Here the Favorito column string is compared directly with pBasics.isEquals.
                if (pBasics.isEquals(cDatos.getString(cDatos.getColumnIndex("Favorito")), "S")) {
                    cDepartment depto = getOrCreateDepartment("*****");
                    if (!depto.products.isInitialized()) {
                        depto.codigo = "*****";
                        depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                        depto.hasColor = false;
                        if (showImages)
                            depto.hasImage = true;
                        else
                            depto.hasImage = false;
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    depto.order = -1; //Add in the first position
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        dts = new fpGenericDataSource(null);
        dts.setConnectionId("main");
        dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Orden \"famOrden\", FAM.Grupo \"famGrupo\", FAM.Nombre \"famNombre\", FAM.Url \"famUrl\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", SFAM.Codigo \"sfamCodigo\", SFAM.Nombre \"sfamNombre\", SFAM.Url \"sfamUrl\", length (SFAM.Imagen) \"sfamImagen\", SFAM.Color \"sfamColor\", SFAM.Orden \"sfamOrden\", SFAM.Visible \"sfamVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM, tm_SubFamilias SFAM where FAM.Codigo = ART.Familia and SFAM.Codigo = ART.SubFamilia and (ART.SubFamilia <> '' or ART.SubFamilia is not null) and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') order by FAM.Orden, SFAM.Orden, ART.Orden, ART.Nombre");

        dts.activateDataConnection();
        cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                // Looks up the group and family again, so subfamily articles of a family that had
                // no direct articles still create both entries.
                cDepartment grp = getOrCreateDepartment(dts.getCursor().getString("famGrupo"));
                cDepartment dpt = getOrCreateSubDepartment(grp, dts.getCursor().getString("famCodigo"));
                if (!dpt.products.isInitialized()) {
                    dpt.nombre = translateDepartmentName(dpt.codigo, cDatos.getString(cDatos.getColumnIndex("famNombre")));
                    dpt.url = cDatos.getString(cDatos.getColumnIndex("famUrl"));
                    if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) dpt.hasImage = true;
                        else dpt.hasImage = false;
                    } else dpt.hasImage = false;
                    if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                        dpt.hasColor = false;
                        dpt.color = 0;
                    } else {
                        dpt.hasColor = true;
                        dpt.color = (cDatos.getInt(cDatos.getColumnIndex("famColor")));
                    }
                    if (!cDatos.isNull(cDatos.getColumnIndex("famOrden")))
                        dpt.order = (cDatos.getInt(cDatos.getColumnIndex("famOrden")));
                    else dpt.order = 0;
                    dpt.parent = grp;
                    dpt.products.Initialize(dpt.codigo, languageIso);
                }
                if (ColumnValueChecker.isFieldEqual(dts, "sfamVisible", "A")) {
                    // Subfamilies hang under the family entry, two levels below the top.
                    cDepartment depto = getOrCreateSubDepartment(dpt, dts.getCursor().getString("sfamCodigo"));
                    if (!depto.products.isInitialized()) {
                        depto.nombre = translateSubDepartmentName(depto.codigo, cDatos.getString(cDatos.getColumnIndex("sfamNombre")));
                        depto.url = cDatos.getString(cDatos.getColumnIndex("sfamUrl"));
                        if (!cDatos.isNull(cDatos.getColumnIndex("sfamImagen"))) {
                            if (cDatos.isNull(cDatos.getColumnIndex("sfamColor")))
                                depto.hasImage = true;
                            else
                                depto.hasImage = false;
                        } else depto.hasImage = false;
                        if (cDatos.isNull(cDatos.getColumnIndex("sfamColor"))) {
                            depto.hasColor = false;
                            depto.color = 0;
                        } else {
                            depto.hasColor = true;
                            depto.color = (cDatos.getInt((cDatos.getColumnIndex("sfamColor"))));
                        }
                        depto.kind = DepartmentKind.SubDept;
                        depto.level = 1;
                        depto.parent = dpt;
                        if (cDatos.isNull(cDatos.getColumnIndex("sfamOrden")))
                            depto.order = 0;
                        else
                            depto.order = cDatos.getInt((cDatos.getColumnIndex("sfamOrden")));
                        // Like the subfamily loader, the list is initialized with both the family
                        // code and the subfamily code.
                        depto.products.Initialize(dpt.codigo, depto.codigo, languageIso);
                    }
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
                }
            }
            if (!psCommon.currentPragma.isKiosk) {
                if (pBasics.isEquals(cDatos.getString(cDatos.getColumnIndex("Favorito")), "S")) {
                    cDepartment depto = getOrCreateDepartment("*****");
                    if (!depto.products.isInitialized()) {
                        depto.codigo = "*****";
                        depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                        depto.hasColor = false;
                        if (showImages)
                            depto.hasImage = true;
                        else
                            depto.hasImage = false;
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    depto.order = -1; //Add in the first position
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos,showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        if (!psCommon.currentPragma.isKiosk) {
            //If there's no favorites, remove the element
            cDepartment depFavorites = getOrCreateDepartment("*****");
            if (depFavorites != null) {
                if (depFavorites.products == null) departments.remove(depFavorites);
                else {
                    if (depFavorites.products.getProducts() == null)
                        departments.remove(depFavorites);
                    else {
                        if (depFavorites.products.getProducts().size() == 0)
                            departments.remove(depFavorites);
                    }
                }
            }
        }
        // Sorts three levels: groups, families inside each group, and subfamilies inside each
        // family. Group mode creates no deeper lists.
        Collections.sort(departments);
        for (cDepartment dDept:departments) {
            if (dDept.departments!=null) {
                Collections.sort(dDept.departments);
                for (cDepartment dSubDept:dDept.departments) {
                    if (dSubDept.departments!=null) {
                        Collections.sort(dSubDept.departments);
                    }
                }
            }
        }
    }

    /**
     * Builds the tree from a JSON sales-order tree named by CAJA/SALESORDERSTREE. The tree stays
     * empty when the code has no row in tm_SalesOrders, the Data column is empty or the tree has
     * no nodes. This mode makes no favorites entry and runs no sort, so entries keep the order of
     * the JSON nodes.
     */
    public static void loadSalesOrderDepartments() {
        if (departments == null) departments = new ArrayList<cDepartment>();
        departments.clear();

        boolean showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");
        String salesOrderTree = getSalesOrderTreeCode();

        if (isSalesOrderTreeExists(salesOrderTree)) {
            cSaleOrder tree = getSalesOrderTree(salesOrderTree);
            if (tree!=null) {
                if (tree.nodes!=null) {
                    for (cSaleOrder.Node node:tree.nodes) {
                        // Only nodes with status A are added, and an inactive node hides its whole
                        // subtree.
                        if (pBasics.isEquals("A",node.status)) {
                            cPersistDepartments.addSalesOrderNode(tree,node,null,showImages);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches all the node's products in one IN query, then adds them in the order the node lists
     * them, not the query order. For each listed id the cursor is scanned from the start and the
     * first row matching on ProductId is used. A listed id with no active row is skipped, and a
     * duplicate id adds the product twice. An empty product list runs no query and adds nothing.
     */
    public static void addSalesOrderProducts(cSaleOrder.Node node, cDepartment parentDept, boolean showImages) {
        // Returns without any query when the parent entry, the node or its product list is null.
        if (parentDept!=null) {
            if (node!=null) {
                if (node.products!=null) {
                    // Builds a quoted IN list. Example: ids p1 and O'K give ('p1','O''K'). A comma
                    // is added only once the text holds more than the opening parenthesis, so none
                    // precedes the first id.
                    String stPrds = "(";
                    for (cSaleOrder.Product pds:node.products) {
                        if (stPrds.length()>1) stPrds += ",";
                        stPrds += "'" + escapeSqlText(pds.idProduct) + "'";
                    }
                    stPrds += ")";
                    if (stPrds.length() <= 2) return;
                    fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
                    // The LEFT JOIN keeps articles that have no pad row, with artPadUrl null,
                    // whereas the kiosk queries of the other loaders inner-join the pad table.
                    dts.setQuery("SELECT ART.Codigo, ART.Nombre, ART.ProductId, ART.Url \"artUrl\", ARTPAD.Url \"artPadUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART LEFT JOIN  tm_ArticulosPad ARTPAD on ARTPAD.Codigo = ART.Codigo where ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.ProductId in " + stPrds + "");

                    dts.activateDataConnection();
                    Cursor cDatos = dts.getCursor().getCursor();

                    for (cSaleOrder.Product pds:node.products) {
                        cDatos.moveToFirst();
                        while (!cDatos.isAfterLast()) {
                            if (pBasics.isEquals(dts.getCursor().getString("ProductId"),pds.idProduct)) {
                                parentDept.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
                                break;
                            }
                            cDatos.moveToNext();
                        }
                    }

                    dts.closeDataConnection();
                    dts.destroy();
                    dts = null;
                }
            }
        }
    }

    /**
     * Adds one sales-order node under parent, or at the top level when parent is null, then its
     * products and, recursively, its active children. The body runs only while the entry's product
     * list is not initialized. A node code repeated among the same siblings is therefore filled
     * once, from its first occurrence, and later occurrences add nothing.
     */
    public static void addSalesOrderNode(cSaleOrder def, cSaleOrder.Node node, cDepartment parent, boolean showImages) {
        cDepartment depto;

        if (parent==null) depto = getOrCreateDepartment(node.code);
        else depto = getOrCreateSubDepartment(parent, node.code);

        // Null only at the top level while departments itself is null; a non-null parent always
        // yields an entry.
        if (depto==null) return;

        if (!depto.products.isInitialized()) {
            // The name is taken for the default language's ISO code, as mapped through psCommon,
            // with the node's own fallback; it does not use languageIso.
            depto.nombre = node.getNameByIsoCodeWithFallback(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetDefaultLanguageIso()));
            // A thumbnail wins over a color. With neither, the entry shows plain, with a null url
            // and both flags false.
            if (pBasics.isNotNullAndEmpty(node.thumbnail)) {
                depto.url = node.thumbnail;
                depto.hasImage = true;
                depto.hasColor = false;
            } else if (pBasics.isNotNullAndEmpty(node.color)) {
                // parseColor returns a long, and the int cast keeps its low 32 bits. For example,
                // #FF0000 becomes 0xFFFF0000, which is -65536 as an int.
                depto.color = (int)parseColor(node.color);
                depto.hasColor = true;
                depto.hasImage = false;
            } else {
                depto.url = null;
                depto.hasImage = false;
                depto.hasColor = false;
            }

            depto.kind = DepartmentKind.Node;
            depto.parent = parent;

            depto.products.Initialize(depto.codigo, languageIso);

            // Products go onto this entry's own list before the child nodes are added to its
            // departments list.
            addSalesOrderProducts(node, depto, showImages);

            if (node.nodes!=null) {
                for (cSaleOrder.Node snd: node.nodes) {
                    if (pBasics.isEquals("A", snd.status)) {
                        addSalesOrderNode(def, snd, depto, showImages);
                    }
                }
            }
        }
    }

    /**
     * Loads the tree on first use. The second null test covers a load that still left the list
     * null.
     */
    public static int getLength() {
        if (cPersistDepartments.departments == null) initialize();
        if (cPersistDepartments.departments == null) return 0;
        return cPersistDepartments.departments.size();
    }

    /**
     * Counts every top-level entry, including the favorites entry when it is present.
     */
    public static int getLengthWithoutFavorites() {
        if (cPersistDepartments.departments == null) initialize();
        if (cPersistDepartments.departments == null) return 0;
        return cPersistDepartments.departments.size();
    }

    /**
     * Returns the empty string, not null, when no top-level entry has the code.
     */
    public static String getName(String code) {
        int pos = getPosition(code);
        if (pos > -1) return cPersistDepartments.departments.get(pos).nombre;
        else return "";
    }

    /**
     * Linear search over top-level entries only, so group and subfamily children are not found. It
     * loads the tree first if needed and returns -1 when there is no match.
     */
    public static int getPosition(String code) {
        if (departments == null) initialize();
        int i;

        if (departments == null) return -1;

        for (i = 0; i < departments.size(); i++) {
            if (pBasics.isEquals(code, departments.get(i).codigo))
                return i;
        }
        return -1;
    }

    /**
     * Null when no top-level entry has the code.
     */
    public static cPersistProducts getProducts(String code) {
        int pos = getPosition(code);
        if (pos > -1) return cPersistDepartments.departments.get(pos).products;
        else return null;
    }

    /**
     * Unlike getPosition, this never triggers a load; before the first load it simply returns
     * null.
     */
    public static cDepartment getDepartment(String code) {
        if (departments == null) return null;
        for (cDepartment departamento : departments) {
            if (pBasics.isEquals(departamento.codigo, code)) return departamento;
        }
        return null;
    }

    /**
     * False when there is no favorites entry. That is the case in kiosk mode, in sales-order mode,
     * and otherwise whenever no article is flagged as a favorite.
     */
    public static boolean favoritesHasContent() {
        cDepartment deptoFavoritos = getDepartment("*****");
        if (deptoFavoritos == null) return false;
        return deptoFavoritos.hasProducts();
    }

    public static boolean favoritesHasContent(String screenFilter) {
        cDepartment deptoFavoritos = getDepartment("*****");
        if (deptoFavoritos == null) return false;
        return deptoFavoritos.hasProducts(screenFilter);
    }

    /**
     * No lookup and no lazy load: pos must be a valid index into an already loaded list, or the
     * call throws.
     */
    public static String getCode(int pos) {
        return cPersistDepartments.departments.get(pos).codigo;
    }


    public static PersistDepartmentsKind getDepartmentsKind() {
        String salesOrders  = fpConfigData.getConfig("CAJA", "SALESORDERS");
        // A null or empty setting is replaced by F before the switch, because switching on a null
        // String throws NullPointerException.
        if (!pBasics.isNotNullAndEmpty(salesOrders)) salesOrders = "F";

        switch(salesOrders) {
            case "G":
                return PersistDepartmentsKind.GroupDeptSub;
            case "S":
                return PersistDepartmentsKind.DeptSub;
            case "T":
                return PersistDepartmentsKind.SalesOrder;
            default: //case "F"
                return PersistDepartmentsKind.Basic;
        }
    }

    /**
     * Raw setting value, which may be null or empty; isConfigurationOk reports that case.
     */
    public static String getSalesOrderTreeCode() {
        return fpConfigData.getConfig("CAJA", "SALESORDERSTREE");
    }

    /**
     * Returns the Data column of the first matching row parsed as JSON, or null when no row
     * matches or Data is empty. Quotes in the code are doubled before it enters the SQL text.
     */
    public static cSaleOrder getSalesOrderTree(String code) {
        cSaleOrder retorno = null;
        fpGenericDataSource dts = DataSourceFactory.createDataSource(null,"main");
        dts.setQuery("SELECT * from tm_SalesOrders where Codigo = '" + escapeSqlText(code) + "'");
        dts.activateDataConnection();
        Cursor cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        if (!cDatos.isAfterLast()) {
            if (pBasics.isNotNullAndEmpty(dts.getCursor().getString("Data"))) {
                retorno = GsonFactory.createGson().fromJson(dts.getCursor().getString("Data"),cSaleOrder.class);
            }
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        return retorno;
    }

    public static boolean isSalesOrderTreeExists(String code) {
        fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
        // QueryCursorLoader assembles the count query from the prefix, the code and the closing
        // quote, and the tree exists when the count is above 0.
        Cursor cDatos = QueryCursorLoader.loadCursor("SELECT count(*) from tm_SalesOrders where Codigo = '", code, "'", dts);
        boolean retorno = false;
        // An empty cursor leaves the result false.
        if (!cDatos.isAfterLast()) retorno = (cDatos.getInt(0)>0);
        dts.closeDataConnection();
        dts.destroy();
        dts = null;
        cDatos = null;

        return retorno;
    }

    public static cDepartment getFavoritesDepartment() {
        return getDepartment("*****");
    }

    /**
     * Returns null when the setup is usable, which includes every mode other than SalesOrder,
     * since only that mode is checked. Otherwise it returns an error key for a missing setting or
     * for a tree code with no row.
     */
    public static String isConfigurationOk() {
        String retorno = null;
        String salesTrees = null;
        switch(getDepartmentsKind()) {
            case SalesOrder:
                salesTrees = getSalesOrderTreeCode();
                if (!pBasics.isNotNullAndEmpty(salesTrees)) {
                    retorno = "SALESORDERSTREE_NOTCONFIGURED";
                } else {
                    if (!isSalesOrderTreeExists(salesTrees)) {
                        retorno = "SALESORDERSTREE_SALESORDERSTREE_NOTFOUND";
                    }
                }
                break;
        }
        return retorno;
    }

    /**
     * Level given to the synthetic root, one above the top-level entries at 0.
     */
    private static final int ROOT_LEVEL = -1;

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; for example, O'K
     * becomes O''K. A null value becomes the text null through String.valueOf.
     */
    private static String escapeSqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Uses the translation table only when a language is set and it differs from the default. With
     * languageIso -1, or equal to the default, the database name is returned unchanged.
     */
    public static String translateDepartmentName(String d, String defName) {
        if ((cPersistDepartments.languageIso!=-1) && (cTranslations.GetDefaultLanguageIso()!=cPersistDepartments.languageIso)) {
            return cTranslations.GetTranslationForClassIso("FAMI", d, cPersistDepartments.languageIso);
        }
        return defName;
    }

    /**
     * Same rule as translateDepartmentName, looked up under the GFAM class.
     */
    public static String translateGroupName(String g,String defName) {
        if ((cPersistDepartments.languageIso!=-1) && (cTranslations.GetDefaultLanguageIso()!=cPersistDepartments.languageIso)) {
            return cTranslations.GetTranslationForClassIso("GFAM", g, cPersistDepartments.languageIso);
        }
        return defName;
    }

    /**
     * Same rule as translateDepartmentName, looked up under the SFAM class.
     */
    public static String translateSubDepartmentName(String sd, String defName) {
        if ((cPersistDepartments.languageIso!=-1) && (cTranslations.GetDefaultLanguageIso()!=cPersistDepartments.languageIso)) {
            return cTranslations.GetTranslationForClassIso("SFAM", sd, cPersistDepartments.languageIso);
        }
        return defName;
    }

    /**
     * Always asks the translation table, even for the default language, unlike the translate
     * helpers above.
     */
    public static String getDepartmentNameTranslatedTo(String iDept,int iso) {
        return cTranslations.GetTranslationForClassIso("FAMI", iDept, iso);
    }

    /**
     * For -1 or the default language, reads Info from the family's pad row and returns the empty
     * string when there is no row. For any other language it returns the translated pad text
     * instead.
     */
    public static String getDepartmentPadText(String dDept, int diso) {
        if ((diso==-1) || (diso==cTranslations.GetDefaultLanguageIso())) {
            fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_FamiliasPad where Codigo = '", dDept, "'", dts);
            String retorno = "";
            try {
                dts.activateDataConnection();
                advCursor cDatos = dts.getCursor().getCursor();
                int records = cDatos.getCount();
                if (records > 0) {
                    cDatos.moveToFirst();
                    retorno = cDatos.getString(cDatos.getColumnIndex("Info"));
                }
            } finally {
                if (dts != null) {
                    dts.closeDataConnection();
                    dts.destroy();
                }
                dts = null;
            }
            return retorno;
        } else {
            return cTranslations.GetTranslationPadForClassIso("FAMI", dDept, diso);
        }
    }


    /**
     * No language handling here. The image comes from the pad row and is null when there is no row
     * or the blob is null.
     */
    public static Bitmap getDepartmentPadImage(String dDept) {
        fpGenericDataSource dts = DataSourceFactory.createDataSource(null,"main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT Imagen from tm_FamiliasPad where Codigo = '", dDept, "'", dts);
        Bitmap retorno = null;
        try {
            dts.activateDataConnection();
            advCursor cDatos = dts.getCursor().getCursor();
            int records = cDatos.getCount();
            if (records>0) {
                cDatos.moveToFirst();
                if (cDatos.getBlob(cDatos.getColumnIndex("Imagen"))!=null) {
                    retorno = pImage.getImageFromBytesNew(cDatos.getBlob(cDatos.getColumnIndex("Imagen")));
                }
            }
        } finally {
            if (dts!=null) {
                dts.closeDataConnection();
                dts.destroy();
            }
            dts = null;
        }

        return retorno;
    }

    /**
     * Same scheme as getDepartmentPadText: it reads tm_ArticulosInfoExtra for the default language
     * and the PROI translation otherwise.
     */
    public static String getProductInfoExtraText(String dProduct, int diso) {
        if ((diso==-1) || (diso==cTranslations.GetDefaultLanguageIso())) {
            fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_ArticulosInfoExtra where Codigo = '", dProduct, "'", dts);
            String retorno = "";
            try {
                dts.activateDataConnection();
                advCursor cDatos = dts.getCursor().getCursor();
                int records = cDatos.getCount();
                if (records > 0) {
                    cDatos.moveToFirst();
                    retorno = cDatos.getString(cDatos.getColumnIndex("Info"));
                }
            } finally {
                if (dts != null) {
                    dts.closeDataConnection();
                    dts.destroy();
                }
                dts = null;
            }
            return retorno;
        } else {
            return cTranslations.GetTranslationPadForClassIso("PROI", dProduct, diso);
        }
    }

    /**
     * Same scheme: it reads tm_ArticulosPad for the default language and falls back to the PROD
     * translation for other languages.
     */
    public static String getProductPadText(String dProduct, int diso) {
        if ((diso==-1) || (diso==cTranslations.GetDefaultLanguageIso())) {
            fpGenericDataSource dts = DataSourceFactory.createDataSource(null, "main");
            QueryBuilderHelper.setConcatenatedQuery("SELECT Info from tm_ArticulosPad where Codigo = '", dProduct, "'", dts);
            String retorno = "";
            try {
                dts.activateDataConnection();
                advCursor cDatos = dts.getCursor().getCursor();
                int records = cDatos.getCount();
                if (records > 0) {
                    cDatos.moveToFirst();
                    retorno = cDatos.getString(cDatos.getColumnIndex("Info"));
                }
            } finally {
                if (dts != null) {
                    dts.closeDataConnection();
                    dts.destroy();
                }
                dts = null;
            }
            return retorno;
        } else {
            return cTranslations.GetTranslationPadForClassIso("PROD", dProduct, diso);
        }
    }


    /**
     * Resolves the entry by code among top-level entries, the same way as getProducts(code).
     */
    public static cPersistProducts getProducts(String code,String department) {
        int pos = getPosition(code);
        if (pos > -1) return cPersistDepartments.departments.get(pos).products;
        else return null;
    }

    /**
     * Lazy loader for the top-level list. The returned list is the shared one, so a caller that
     * changes it changes the cache.
     */
    public static ArrayList<cDepartment> getDepartments() {
        if (departments == null) initialize();
        return cPersistDepartments.departments;
    }

    /**
     * Refreshes stock data for each stock-controlled article in top-level entries. Articles under
     * subfamily or group children are not visited.
     */
    public static void recalculateStocks() {
        if (cPersistDepartments.departments!=null) {
            for (cDepartment d:cPersistDepartments.departments) {
                if (d!=null) {
                    if (d.products!=null) {
                        if (d.products.getProducts()!=null) {
                            for (cPersistProducts.cArticulo a:d.products.getProducts()) {
                                if (a!=null) {
                                    if (a.controlastock) {
                                        a.FillStocksInfoOffside();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A change of language discards and reloads the whole tree, so names and product lists are
     * built for the new languageIso. The field must be set before initialize because the loaders
     * read it.
     */
    public static ArrayList<cDepartment> getDepartments(int languageIso) {
        if ((departments == null) || (cPersistDepartments.languageIso!=languageIso)) {
            cPersistDepartments.languageIso = languageIso;
            cPersistDepartments.initialize();
        }
        cPersistDepartments.languageIso = languageIso;
        return cPersistDepartments.departments;
    }

    /**
     * Refreshes one top-level entry without rebuilding the rest. The code ***** reloads favorites
     * from every article flagged Favorito = S; any other code reloads that family's articles. The
     * entry is created if missing and its products cleared first. Subfamily articles are not split
     * out, so in subfamily modes they land on the family itself.
     */
    public static void fillPartial(String pDepartment) {
        cDepartment department;

        // A null list becomes an empty one rather than being loaded, so a partial fill before the
        // first load leaves a tree that holds only this entry.
        if (departments == null) departments = new ArrayList<cDepartment>();

        boolean showImages = !pBasics.isEquals(fpConfigData.getConfig("CAJA", "SHOWPRODUCTIMAGES"), "N");

        department = getOrCreateDepartment(pDepartment);
        // Clearing before the query makes the rows append to an emptied list instead of doubling
        // the existing articles.
        if (department!=null) department.clearProducts();

        fpGenericDataSource dts = DataSourceFactory.createDataSource(null,"main");
        // The favorites query filters on Favorito = 'S' across all families; the family query
        // appends the code through QueryBuilderHelper.
        if (pBasics.isEquals("*****", pDepartment))
            dts.setQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Nombre \"famNombre\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM where FAM.Codigo = ART.Familia and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and Favorito = 'S' order by FAM.Orden, ART.Orden, ART.Nombre");
        else
            QueryBuilderHelper.setConcatenatedQuery("SELECT FAM.Codigo \"famCodigo\", FAM.Nombre \"famNombre\", length (FAM.Imagen) \"famImagen\", FAM.Color \"famColor\", FAM.Visible \"famVisible\", ART.Codigo, ART.Nombre, ART.Url \"artUrl\", length(ART.Imagen) \"artImagen\", ART.Color, ART.PrecioLibre, ART.Favorito, ART.HasChildren, ART.Tipo, ART.IVA, ART.IVA2, TipoPack, ART.FuerzaModificadores, ART.FuerzaSuplementos, ART.Balanza, ART.UnidadCodigo, ART.UnidadValor, ART.AgeVerification, ART.StMin, ART.ControlaStock, ART.VenderSinStock, ART.OrderCocina, ART.UnidadDefecto, ART.Tare from tm_Articulos ART, tm_Familias FAM where FAM.Codigo = ART.Familia and ART.Estado='A' and ART.Visible='S' and (ART.Tipo='1' or ART.Tipo='2') and (ART.PerteneceA is null or ART.PerteneceA = '') and ART.Familia = '",pDepartment,"' order by FAM.Orden, ART.Orden, ART.Nombre",dts);

        dts.activateDataConnection();
        Cursor cDatos = dts.getCursor().getCursor();
        cDatos.moveToFirst();
        while (!cDatos.isAfterLast()) {
            // In kiosk mode a favorites refresh adds nothing. The empty entry created above stays
            // in the list because the removal step below runs only outside kiosk mode.
            if (pBasics.isEquals("*****", pDepartment)) {
                if (!psCommon.currentPragma.isKiosk) {
                    if (pBasics.isEquals(cDatos.getString(cDatos.getColumnIndex("Favorito")), "S")) {
                        cDepartment depto = getOrCreateDepartment("*****");
                        if (!depto.products.isInitialized()) {
                            depto.codigo = "*****";
                            depto.nombre = psCommon.INSTANCE.getMasterLanguageString("Favoritos");
                            depto.hasColor = false;
                            if (showImages)
                                depto.hasImage = true;
                            else
                                depto.hasImage = false;
                            depto.products.Initialize(depto.codigo, languageIso);
                        }
                        depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
                    }
                }
            } else {
                // A family entry first created by this method gets no url or order here, so it
                // keeps a null url and order 0.
                if (ColumnValueChecker.isFieldEqual(dts, "famVisible", "A")) {
                    cDepartment depto = getOrCreateDepartment(dts.getCursor().getString("famCodigo"));
                    if (!depto.products.isInitialized()) {
                        depto.nombre = translateDepartmentName(depto.codigo,cDatos.getString(cDatos.getColumnIndex("famNombre")));
                        if (!cDatos.isNull(cDatos.getColumnIndex("famImagen"))) {
                            if (cDatos.isNull(cDatos.getColumnIndex("famColor")))
                                depto.hasImage = true;
                            else
                                depto.hasImage = false;
                        } else depto.hasImage = false;
                        if (cDatos.isNull(cDatos.getColumnIndex("famColor"))) {
                            depto.hasColor = false;
                            depto.color = 0;
                        } else {
                            depto.hasColor = true;
                            depto.color = cDatos.getInt(cDatos.getColumnIndex("famColor"));
                        }
                        depto.products.Initialize(depto.codigo, languageIso);
                    }
                    depto.products.AddProduct(cPersistProducts.ComposeArticulo(cDatos, showImages, languageIso));
                }
            }
            cDatos.moveToNext();
        }
        dts.closeDataConnection();
        dts.destroy();
        dts = null;

        // Runs after any refresh, not only a favorites one. An empty favorites entry is removed
        // either way, and one is briefly created if it is missing.
        if (!psCommon.currentPragma.isKiosk) {
            //If there's no favorites, remove the element
            cDepartment depFavorites = getOrCreateDepartment("*****");
            if (depFavorites != null) {
                if (depFavorites.products == null) departments.remove(depFavorites);
                else {
                    if (depFavorites.products.getProducts() == null)
                        departments.remove(depFavorites);
                    else {
                        if (depFavorites.products.getProducts().size() == 0)
                            departments.remove(depFavorites);
                    }
                }
            }
        }
    }

    /**
     * Replaces the list with an empty one before fill, so the lazy getters see a non-null list
     * while the load is running.
     */
    public static void initialize() {
        departments = new ArrayList<cDepartment>();
        fill();
    }

    /**
     * True once any list exists, even an empty one.
     */
    public static boolean isInitialized() {
        return (departments != null);
    }

    /**
     * Same effect as clear: the tree and the breadcrumb cache are dropped together.
     */
    public static void invalidate() {
        departments = null;
        navigationList = null;
        navigationParent = null;
    }

    /**
     * Returns what a drill-down screen shows for parentDepartment. With null it returns the
     * top-level list and clears every navigator flag. Otherwise it returns a new list: a new ROOT
     * head, the ancestors from the top down, and parentDepartment itself, all flagged as
     * navigators, followed by its children with the flag cleared. For C under B under A, the
     * result is ROOT, A, B, C, then C's children.
     */
    public static ArrayList<cDepartment> getDepartments(cDepartment parentDepartment) {
        ArrayList<cDepartment> returnList;

        if (departments == null) initialize();

        if (parentDepartment==null) { //Main Nodes
            cPersistDepartments.navigationParent = null;
            unmarkNavigatorRecursive(departments);
            return departments;
        } else {
            // The cache hit is by object identity and returns the same list without touching the
            // flags, so flags changed since the last call stay as they are.
            if ((cPersistDepartments.navigationParent==parentDepartment) && (cPersistDepartments.navigationList!=null)) {
                return cPersistDepartments.navigationList;
            } else {
                // Clears the flags across the whole tree first, so only the new path ends up
                // marked.
                unmarkNavigatorRecursive(departments);
                returnList = new ArrayList<>();

                // A new head for each built list, so no two breadcrumb lists share a ROOT entry.
                cDepartment dept = cPersistDepartments.createRootDepartment();
                dept.isNavigator = true;
                returnList.add(dept);
                ArrayList<cDepartment> depsUp = new ArrayList<>();
                cDepartment current = parentDepartment;
                // Collects the ancestors bottom up, B then A in the example above, and the loop
                // below reverses them.
                while (current.parent!=null) {
                    cDepartment curParent = current.parent;
                    if (curParent!=null) {
                        curParent.isNavigator=true;
                    }
                    depsUp.add(curParent);
                    current = current.parent;
                }
                for (int i = depsUp.size()-1; i>=0; i--) {
                    cDepartment d = depsUp.get(i);
                    returnList.add(d);
                }
                parentDepartment.isNavigator=true;
                returnList.add(parentDepartment);
                // Children keep the order of their list. Group mode sorts those lists; DeptSub
                // mode leaves subfamilies in query order.
                if (parentDepartment.departments!=null) {
                    for (cDepartment dIn : parentDepartment.departments) {
                        cDepartment pInInclude = dIn;
                        if (pInInclude != null) pInInclude.isNavigator = false;
                        returnList.add(pInInclude);
                    }
                }
                // Stores the parent and its list for the identity check above. A later call with
                // null resets only navigationParent, which is enough to make the next non-null
                // call rebuild.
                cPersistDepartments.navigationParent = parentDepartment;
                cPersistDepartments.navigationList = returnList;
                return returnList;
            }
        }
    }

    /**
     * Mirror of markNavigatorRecursive that clears the flag depth first. It reaches only entries
     * inside the tree, so a ROOT head from createRootDepartment keeps its flag.
     */
    public static void unmarkNavigatorRecursive(ArrayList<cDepartment> dlist) {
        if (dlist!=null) {
            for (cDepartment dInRecursive : dlist) {
                dInRecursive.isNavigator=false;
                if (dInRecursive.departments!=null) {
                    unmarkNavigatorRecursive(dInRecursive.departments);
                }
            }
        }
    }

    /**
     * Parses the color as hex when it contains #, after stripping every #, and otherwise as a
     * decimal number, then forces the alpha byte to FF. For example, #FF0000 gives 0xFFFF0000 and
     * 255 gives 0xFF0000FF. Any parse failure, including a null string, returns 0.
     */
    public static long parseColor(String anyColor) {
        try {
            if (anyColor.contains("#")) {
                return Long.parseLong(anyColor.replace("#", ""), 16) | 0xff000000L;
            } else {
                return Long.valueOf(anyColor) | 0xff000000L;
            }
        } catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Returns null only while departments is null. Otherwise it returns the existing entry with
     * the code, or appends a new one with only the code set at the end of the top level. Repeated
     * calls with the same code return the same entry, which is how rows get grouped.
     */
    public static cDepartment getOrCreateDepartment(String codigo) {
        if (cPersistDepartments.departments==null) return null;
        for (cDepartment d : cPersistDepartments.departments) {
            if (pBasics.isEquals(d.codigo, codigo)) return d;
        }
        //Doesn't exist, create
        cDepartment nDept = new cDepartment();
        nDept.codigo = codigo;

        cPersistDepartments.departments.add(nDept);
        return nDept;
    }

    /**
     * Works like getOrCreateDepartment one level down. The child list is created on first use, and
     * a new child has only its code set, leaving parent, kind and level to the caller.
     */
    public static cDepartment getOrCreateSubDepartment(cDepartment dept, String codigo) {
        if (dept==null) return null;

        if (dept.departments==null) dept.departments = new ArrayList<>();
        for (cDepartment d:dept.departments) {
            if (pBasics.isEquals(d.codigo,codigo)) return d;
        }
        //Doesn't exist, create
        cDepartment nDept = new cDepartment();
        nDept.codigo = codigo;
        dept.departments.add(nDept);
        return nDept;
    }
}
