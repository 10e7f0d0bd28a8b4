package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class aProducts extends fpGenericData {

    public boolean AUTOCREATEARTICULO = false;
    public boolean AUTOMODIFYARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";

    @Override
    public void createDataConnection() {

        // When a family code is preset, the main source holds only that family, so the family grid
        // shows just that one entry. The code is quoted through sqlLiteral rather than pasted in
        // raw.
        if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) addQuery("main", "SELECT * FROM tm_Familias where Codigo = " + sqlLiteral(AUTOCREATECODFAMILIA) + " order by Orden, Nombre", "main"); else
            addQuery("main", "SELECT * FROM tm_Familias order by Orden, Nombre", "main");
        // Only rows with no PerteneceA value are listed, so rows that belong to another product
        // stay out of the grid. Both null and the empty string count as not belonging. The extra
        // TRUE argument is passed as it stands.
        addQuery("articulos", "SELECT * FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Orden, Nombre", "main", Boolean.TRUE);

        // Products follow the family selected in the main data source
        fpSubscriber artfam = new fpSubscriber();
        // This binding copies the selected family's Codigo into the product Familia filter. It
        // must come after both queries exist, because getDataSourceById is resolved here.
        artfam.setSubscriptorName("name");
        artfam.setSubscriptorDestination(getDataSourceById("articulos"));
        fpSubscriberSource subsc = artfam.AddSource("familia",getDataSourceById("main"));
        subsc.AddFieldMap("Codigo", "Familia");
        subsc.attachBinding();

        // These handlers are attached to the articulos source after it is created, so they fire on
        // every change made through either view, main or grid.
        getDataSourceById("articulos").addOnBeforeModify(hasChildrenBeforeModify);
        getDataSourceById("articulos").addOnAfterModify(childrenAfterModify);
        getDataSourceById("articulos").addOnAfterInsert(tariffAfterInsert);

        getDataSourceById("articulos").addOnBeforeDelete(cArticulos_OnBeforeDelete);
        // The delete handler on main covers families, while the one above on articulos covers
        // products.
        getDataSourceById("main").addOnBeforeDelete(cFamilias_OnBeforeDelete);

        // These sources start with an empty query and are only declared here. Their fields are
        // defined in createFields for the product card to use.
        addQuery("tarifas","","internal");
        addQuery("propiedades","","internal");
        addQuery("suplementos","","internal");
        addQuery("modificadores","","internal");
        addQuery("packs","","internal");
        addQuery("pad","","internal");
        addQuery("iextra","","internal");
        addQuery("padf","","internal");

    }

    @Override
    public void createFields() {
        // The code field takes its next value from NEXT_FAMILIA, and the order field takes its
        // next value from DM_NEXT_ORDEN_FAMILIAS, when a new record is inserted.
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_FAMILIA");

        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Visible", "DM_FAMILIAVISIBLE", true, false, "A");
        addField("main", "Orden", "DM_ORDEN_FAMILIAS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_FAMILIAS");
        addField("main", "Imagen", "DM_IMAGEN", false, false);
        addField("main", "Color","",false,false,null);
        addField("main", "Url", "DM_NOMBRE_60", false, false);
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), this.getDataSourceById("main"), true,"",0);

        // This lookup must follow addEditor for Grv_Familias, or it finds nothing and the setters
        // below fail on a null editor.
        fpEditor editor = this.getDataViewById("main").EditorCollectionFindByName("Grv_Familias");

        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        editor.setGridItemsType("Familia1");
        editor.setGridCellsCanDecreaseSize(false);
        editor.setGridCellsCanIncreaseSize(false);
        editor.setGridCols(1);
        // On landscape cash registers, separators replace the low-resolution column count.
        // Otherwise narrow screens get 2 columns instead of 1.
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(editor,5,5,5);
        else
            editor.setGridColsLow(2);
        editor.setGridRows(9);
        editor.setGridItemsWidth(125d);
        editor.setGridItemsImageScale(0.6d);
        editor.setGridElementTextLines(2);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        // These bindings tie each grid cell to the family columns. Visible drives the selected
        // state, and the Visible field defaults to "A" on a new family.
        editor.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        editor.setFieldImage(this.getDataSourceById("main").fieldCollectionFindByName("Imagen"));
        editor.setFieldOrder(this.getDataSourceById("main").fieldCollectionFindByName("Orden"));
        editor.setFieldSelected(this.getDataSourceById("main").fieldCollectionFindByName("Visible"));
        editor.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        editor.setFieldColor(this.getDataSourceById("main").fieldCollectionFindByName("Color"));
        editor.setFieldUrl(this.getDataSourceById("main").fieldCollectionFindByName("Url"));

        editor.setGridOrderByCode(false);
        editor.setGridOrderByCount(false);
        editor.setGridOrderByOrder(true);
        editor.setGridOrderByText(true);
        editor.setGridCanChangeValues(false);

        editor.setGridShowEmptyBody("EMPTY_VIEW_FAMILIES_GRID_BODY");


        addField("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        addField("articulos", "Nombre", "DM_NOMBRE_60", true, false);
        addField("articulos", "NombreCocina", "DM_NOMBRE_60", false, false);
        addField("articulos", "Familia", "DM_CODIGO_20", true, false);
        addField("articulos", "CodBarras", "DM_CODIGO_20", false, false);
        addField("articulos", "Estado", "DM_ESTADO", true, false, "A");
        addField("articulos", "Favorito", "DM_FAVORITO", false, false, "N");
        
        // The default for PrecioLibre depends on the region setting: "N" when price changes on the
        // ticket are off, and "U" when they are on.
        if (!fpRegionData.getConfigBoolean("CHANGE_PRICE_TICKET"))
            addField("articulos","PrecioLibre","DM_ESTADO",true,false,"N");
        else
            addField("articulos","PrecioLibre","DM_ESTADO",true,false,"U");


        addField("articulos", "Tipo", "DM_CODIGO_20", true, false,"1");

        addField("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");

        addField("articulos", "Url", "DM_NOMBRE_60", false, false);
        addField("articulos", "Imagen", "DM_IMAGEN", false, false);

        addField("articulos", "IVA", "DM_IMPUESTOS", true, false);
        addField("articulos", "IVA2", "DM_IMPUESTOS", true, false);

        addField("articulos", "HasChildren", "DM_NOMBRE_20", false, false);
        addField("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false,"N");
        addField("articulos", "Color","",false,false,null);


        addField("articulos", "StMax", "DM_NUMERIC_3DEC", false, false,null);
        addField("articulos", "StMin", "DM_NUMERIC_3DEC", false, false,null);
        addField("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false,null);
        addField("articulos", "TipoPack", "DM_PACKS", false, false,null);
        addField("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false,"N");
        addField("articulos", "Devolucion", "DM_DEVOLUCION", true, false,"S");
        addField("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false,"N");
        addField("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false,"N");
        addField("articulos", "Visible", "DM_VISIBLE", true, false,"S");
        addField("articulos", "UnidadCodigo", "DM_UNIDADES", true, false,"U");
        // UnidadValor uses a float default of 0f, while UnidadDefecto and PreparationTime use
        // double defaults of 1d and 0d. Keep each type as it is if these defaults are changed.
        addField("articulos", "UnidadValor", "DM_VISIBLE", true, false,0f);
        addField("articulos", "VenderSinStock", "DM_ESTADO", true, false,"A");
        addField("articulos", "VendingCode", "DM_NOMBRE_60", false, false,"");
        addField("articulos", "AgeVerification", "DM_ACTIVO", false, false,"N");
        addField("articulos", "OrderCocina", "DM_ORDENPRODUCCION", false, false);
        addField("articulos", "IdFiscal", "DM_NOMBRE_60", false, false);
        addField("articulos", "UnidadDefecto", "DM_NUMERIC_3DEC", false, false,1d);
        addField("articulos", "PreparationTime", "DM_NUMERIC_0DEC", false, false,0d);
        addField("articulos", "Allergens", "DM_NOMBRE_60", false, false,"");

        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), this.getDataSourceById("articulos"), true,"",1);

        // The same editor variable is reused for each grid in turn. Each one has to be looked up
        // again right after its addEditor call.
        editor = this.getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        editor.setGridItemsType("Articulo");
        editor.setGridCellsCanDecreaseSize(true);
        editor.setGridCellsCanIncreaseSize(true);
        // Column count depends on the device: 5 on a mini kiosk, 4 on other kiosks, 7 on 12-inch
        // non-kiosk screens and 6 on other non-kiosk screens.
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isPlusMiniKiosk())
                editor.setGridCols(5);
            else
                editor.setGridCols(4);
        }
        else {
            if (pBasics.isPlus12Inch())
                editor.setGridCols(7);
            else
                editor.setGridCols(6);
        }
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(editor,5,5,5);
        else
            editor.setGridColsLow(3);

        editor.setGridRows(4);
        editor.setGridItemsWidth(95d);
        // Item height is 125 only on kiosks that are not mini kiosks. Every other device uses 105.
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isPlusMiniKiosk())
                editor.setGridItemsHeight(105d);
            else
                editor.setGridItemsHeight(125d);
        }
        else
            editor.setGridItemsHeight(105d);
        editor.setGridElementTextLines(2);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        editor.setFieldCode(this.getDataSourceById("articulos").fieldCollectionFindByName("Codigo"));
        editor.setFieldImage(this.getDataSourceById("articulos").fieldCollectionFindByName("Imagen"));
        editor.setFieldOrder(this.getDataSourceById("articulos").fieldCollectionFindByName("Orden"));
        // For products, Estado drives the selected state, in the same way Visible does for
        // families.
        editor.setFieldSelected(this.getDataSourceById("articulos").fieldCollectionFindByName("Estado"));
        editor.setFieldText(this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre"));
        editor.setFieldHasChildren(this.getDataSourceById("articulos").fieldCollectionFindByName("HasChildren"));
        editor.setFieldColor(this.getDataSourceById("articulos").fieldCollectionFindByName("Color"));
        editor.setFieldUrl(this.getDataSourceById("articulos").fieldCollectionFindByName("Url"));

        editor.setGridOrderByCode(false);
        editor.setGridOrderByCount(false);
        editor.setGridOrderByOrder(true);
        editor.setGridOrderByText(true);
        editor.setGridCanChangeValues(false);


        editor.setGridShowEmptyBody("EMPTY_VIEW_PRODUCTS_GRID_BODY");


        // The grid view gets its own copy of the family grid. It uses fixed settings with no
        // landscape separators and no Url binding.
        addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Familias", null, 20, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), this.getDataSourceById("main"), true,"",0);

        editor = this.getDataViewById("grid").EditorCollectionFindByName("Grv_Familias");

        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        editor.setGridItemsType("Familia1");
        editor.setGridCellsCanDecreaseSize(false);
        editor.setGridCellsCanIncreaseSize(false);
        editor.setGridCols(1);
        editor.setGridColsLow(2);
        editor.setGridRows(9);
        editor.setGridItemsWidth(125d);
        editor.setGridItemsHeight(45d);
        editor.setGridItemsImageScale(0.6d);
        editor.setGridElementTextLines(2);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        editor.setFieldCode(this.getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        editor.setFieldImage(this.getDataSourceById("main").fieldCollectionFindByName("Imagen"));
        editor.setFieldOrder(this.getDataSourceById("main").fieldCollectionFindByName("Orden"));
        editor.setFieldSelected(this.getDataSourceById("main").fieldCollectionFindByName("Visible"));
        editor.setFieldText(this.getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        editor.setFieldColor(this.getDataSourceById("main").fieldCollectionFindByName("Color"));

        editor.setGridOrderByCode(false);
        editor.setGridOrderByCount(false);
        editor.setGridOrderByOrder(true);
        editor.setGridOrderByText(true);
        editor.setGridCanChangeValues(false);
        editor.setGridShowEmptyBody("EMPTY_VIEW_FAMILIES_GRID_BODY");


        addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos), this.getDataSourceById("articulos"), true,"",1).setGridShowEmptyBody("EMPTY_VIEW_PRODUCTS_GRID_BODY");
        // These columns attach to Gr_Articulos, so they have to be added after that grid editor
        // exists.
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("articulos").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", this.getDataViewById("grid").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), this.getDataSourceById("articulos").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);

        addField("tarifas", "Codigo", "DM_CODIGO_20", true, true);
        addField("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
        addField("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
        addField("tarifas", "Importe", "DM_MONEY", false, false);
        addField("tarifas", "Impuesto", "DM_IMPUESTOS", false, false);

        addField("propiedades", "Codigo", "DM_CODIGO_20", true, true);
        addField("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
        addField("propiedades", "Valor", "DM_NOMBRE_60", true, true);
        addField("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);

        addField("suplementos", "Codigo", "DM_CODIGO_50", true, true);
        addField("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

        addField("modificadores", "Codigo", "DM_CODIGO_50", true, true);
        addField("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

        addField("packs", "Codigo", "DM_CODIGO_50", true, true);
        addField("packs", "Nombre", "DM_NOMBRE_60", true, true);
        addField("packs", "Grupo", "DM_CODIGO_20", true, true);
        addField("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);
        addField("packs", "TipoRecargo", "DM_TIPO_RECARGO", true, true);
        addField("packs", "Recargo", "DM_MONEY", false, true);
        addField("packs", "AutoInsercion", "DM_AUTOINSERCION", false, true,"N");
        addField("packs", "ModoImpresion", "DM_PACKMODOIMPRESION", false, true,"N");

        addField("pad", "Codigo", "DM_CODIGO_50", true, true);
        addField("pad", "Imagen", "DM_IMAGEN", false, false);
        addField("pad", "Info", "DM_MEMO", false, false);

        addField("iextra", "Codigo", "DM_CODIGO_50", true, true);
        addField("iextra", "Imagen", "DM_IMAGEN", false, false);
        addField("iextra", "Info", "DM_MEMO", false, false);

        addField("padf", "Codigo", "DM_CODIGO_50", true, true);
        addField("padf", "Imagen", "DM_IMAGEN", false, false);
        addField("padf", "Info", "DM_MEMO", false, false);
    }

    @Override
    public void createToolBar() {
        // The configuration is read before any toolbar is built. Only the value "S" keeps the
        // variants action enabled.
        String difcanum = fpConfigData.getConfig("CLNT", "DIFERENCIACIONESSINO");

        // The fourth argument selects the layer: 0 for families and 1 for products. It matches the
        // layer argument of the editors in createFields.
        createDefaultToolBar("mainfamilias", "main", "mainfamilias", 0, "main");
        createDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1, "main");

        createDefaultToolBar("gridfamilias", "main", "gridfamilias", 0, "grid");
        createDefaultToolBar("gridarticulos", "articulos", "gridarticulos", 1, "grid");

        // OrdenaF is looked up under the "main" action source, while the product actions use the
        // toolbar names.
        this.toolBarAddAction("mainfamilias",this.getDataActionById("main").actionCollectionFindByName("OrdenaF"));
        this.toolBarAddAction("mainarticulos",this.getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar"));
        this.toolBarAddAction("mainarticulos",this.getDataActionById("mainarticulos").actionCollectionFindByName("Diferenciaciones"));
        this.toolBarAddAction("mainarticulos",this.getDataActionById("mainarticulos").actionCollectionFindByName("OrdenaA"));

        this.toolBarAddAction("gridarticulos",this.getDataActionById("gridarticulos").actionCollectionFindByName("Duplicar"));
        this.toolBarAddAction("gridarticulos",this.getDataActionById("gridarticulos").actionCollectionFindByName("Diferenciaciones"));

        // Variants are only available when enabled in the client configuration
        if (!pBasics.isEquals(difcanum, "S")) {
            // The variants action is disabled in both product toolbars so the main view and the
            // grid view stay in step.
            this.getDataToolBarById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
            this.getDataToolBarById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }
    }

    public LinearLayout contentLayout;

    public void instantiatePage(LinearLayout container, int layerId) {

        contentLayout = this.createPage(container, layerId);
        this.viewRoot = (RelativeLayout) contentLayout.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(layerId));
    }

    @Override
    public void layerActivated(int newLayerId) {
        super.layerActivated(newLayerId);
        // Screens at least 8 inches wide skip rebuilding the action bar on a layer change.
        if (!pBasics.isPlus8Inch()) ((cGenericActivity)this.activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(this.currentId, newLayerId), true);
    }

    @Override
    public void trackDelete(String tableName, ContentValues data) {
        // Rows from the main table are families and are tracked as Department deletions. Every
        // other table is tracked as a Product deletion.
        if (pBasics.isEqualsIgnoreCase("main",tableName)) {
            Trackers.Companion.addTrackerData(Entity.Department, Kind.Delete, data.getAsString("Codigo"));
            return;
        }
        Trackers.Companion.addTrackerData(Entity.Product, Kind.Delete, data.getAsString("Codigo"));
    }

    @Override
    public void viewInitialized() {
        super.viewInitialized();

        ((cGenericActivity)activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(currentId));

        // Auto-create opens an Insert card on top of this page. The card shares this page's data
        // sources, so any insert lands in the same articulos source.
        if (AUTOCREATEARTICULO) {
            final aProducts_Card productCard = new aProducts_Card(this.getWindowParent(),context);
            productCard.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
            productCard.AUTOCREATECODFAMILIA = this.AUTOCREATECODFAMILIA;
            productCard.setCardKind(pEnum.CardKind.Insert);
            productCard.setCardParent(this.getWindowParent());
            productCard.setDataSources(this.getDataSources());
            productCard.setOnWindowCloseListener(new OnWindowCloseListener(){
                    @Override
                    public void listener(boolean changed) {
                        // The listener is optional. Completed reports whether anything changed,
                        // along with the family and product codes the card last edited.
                        if (ProductCreatedListener!=null) ProductCreatedListener.Completed(changed,productCard.getJustEditedFamilyCode(),productCard.getJustEditedProductCode());
                    }
            });
            productCard.createLayout("articulos");
        }
        // If both flags are set, two cards are created, create first and then modify.
        if (AUTOMODIFYARTICULO) {
            // In modify mode AUTOCREATECODFAMILIA carries the product code
            final String sql = "SELECT * FROM tm_Articulos where Codigo = "+sqlLiteral(AUTOCREATECODFAMILIA);
            // Replacing the query has to come before refreshCursor, or the refresh reloads the
            // previous product list.
            getDataSourceById("articulos").setQuery(sql);
            getDataSourceById("articulos").refreshCursor();
            // The card below opens in Edit mode on the current row, so the cursor must already sit
            // on the requested product. If no product has that code, the cursor is empty and
            // moveToFirst leaves it with no row.
            getDataSourceById("articulos").getCursor().moveToFirst();
            final aProducts_Card productCard = new aProducts_Card(this.getWindowParent(),context);
            productCard.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
            productCard.setCardKind(pEnum.CardKind.Edit);
            productCard.setCardParent(this.getWindowParent());
            productCard.setDataSources(this.getDataSources());
            productCard.setOnWindowCloseListener(new OnWindowCloseListener(){
                @Override
                public void listener(boolean changed) {
                    if (ProductCreatedListener!=null) ProductCreatedListener.Completed(changed,productCard.getJustEditedFamilyCode(),productCard.getJustEditedProductCode());
                }
            });
            productCard.createLayout("articulos");
        }
    }


    private static String sqlLiteral(String value) {
        // Wraps the value in single quotes and doubles any embedded quote, so O'Brien becomes
        // 'O''Brien' and cannot end the literal early. A null value becomes the empty literal ''.
        return "'" + (value == null ? "" : value).replace("'", "''") + "'";
    }

    /**
     * Callback used by the auto-create and auto-modify cards when their window closes.
     */
    public interface IProductCreated {
        public void Completed(boolean changed, String CodigoFamilia, String CodigoArticulo);
    }

    public IProductCreated ProductCreatedListener;

}
