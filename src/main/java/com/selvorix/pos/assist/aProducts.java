package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import java.util.ArrayList;

public class aProducts extends fpGenericData {
	public interface OnNuevoCodigoButtonClickHandler {
		Boolean NuevoCodigo(Object editor, int operation, String codigoActual);
    }

    public interface IProductCreated {
        void Completed(boolean Ok, String Codigo, String Nombre);
    }

    public IProductCreated ProductCreatedListener;

    /**
     * Runs before a product row is deleted. Returning false cancels the delete after the reason is
     * shown to the user.
     */
    protected fpGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues parameters) {
            boolean result = true;
            cQuestions.Holder<String> Error = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteArticulo(parameters.getAsString("Codigo"), null, Error)) {
                cCommon.ShowAbstractMessage(getContextForProductDeleteCheck(aProducts.this), pEnum.MessageKind.Alert, Error.value, "");
                return false;
            }
            // PRIMERO BORRAMOS LAS IMAGENES
            pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo,parameters.getAsString("Codigo"));
            // Y AHORA LO BORRAMOS DE LAS TABLAS
            cQuestions.DeleteArticulo(parameters.getAsString("Codigo"),null);

            cTranslations.clearTranslationsForClassCode("PROD",parameters.getAsString("Codigo"));
            cTranslations.clearTranslationsForClassCode("NCOC",parameters.getAsString("Codigo"));
            cTranslations.clearTranslationsPadForClassCode("PROD",parameters.getAsString("Codigo"));
            cTranslations.clearTranslationsPadForClassCode("PROI",parameters.getAsString("Codigo"));
            return result;
        }
    };

    /**
     * Same order as for products: check, images, tables, then the FAMI translations.
     */
    protected fpGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues parameters) {
            boolean result = true;

            cQuestions.Holder<String> Error = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteFamilia(parameters.getAsString("Codigo"), null, Error)) {
                cCommon.ShowAbstractMessage(getContextForDepartmentDeleteCheck(aProducts.this), pEnum.MessageKind.Alert, Error.value, "");
                return false;
            }

            // PRIMERO BORRAMOS LAS IMAGENES
            pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia,parameters.getAsString("Codigo"));

            // Y AHORA LO BORRAMOS DE LAS TABLAS
            cQuestions.DeleteFamilia(parameters.getAsString("Codigo"),null);

            cTranslations.clearTranslationsForClassCode("FAMI",parameters.getAsString("Codigo"));
            cTranslations.clearTranslationsPadForClassCode("FAMI",parameters.getAsString("Codigo"));

            return result;
        }
    };

    public LinearLayout contentLayout;
    public boolean AUTOCREATEARTICULO = false;
    public boolean AUTOMODIFYARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";
    public cLicenseManager.LicenseKind licenseKind = null;

    /**
     * Handler for the new-code dialog used to duplicate the current product. Only operation 0 does
     * any work; any other value returns true unchanged.
     */
    protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick = new OnNuevoCodigoButtonClickHandler() {
        @Override
        public Boolean NuevoCodigo(Object editor, int operation, String codigoActual) {
            boolean result = true;

            if (operation == 0) {
                // VALIDAMOS DATOS
                ((aProducts_NewCode) editor).SaveToPrefs();
                // A throwaway data source counts rows with the requested code; it is closed and
                // destroyed before the result is used, so no connection stays open on either
                // branch.
                fpGenericDataSource Override = new fpGenericDataSource(null);
                Override.setConnectionId("main");
                // The code is escaped with sqlEscapeString because it is concatenated into the SQL
                // text.
                Override.setQuery("SELECT * FROM tm_Articulos where Codigo = " + DatabaseUtils.sqlEscapeString(codigoActual));
                Boolean ejecutar = Boolean.FALSE;
                int totalresult = fpDataSources.activateAndCountRows(Override, ejecutar);
                boolean existe = (totalresult > 0);
                Override.closeDataConnection();
                Override.destroy();
                // A code that already exists is refused and false keeps the dialog from
                // completing.
                if (existe) {
                    cCommon.ShowAbstractMessage(getContextForDuplicateCode(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
                    return false;
                }
                // SI LLEGAMOS AQUI, PODEMOS PROCESAR LA ORDEN
                try {
                    String idnew = ((aProducts_NewCode) editor).getCodigo();
                    String name = ((aProducts_NewCode) editor).getNombre();
                    boolean stocks = ((aProducts_NewCode) editor).getDupStocks();
                    boolean packs = ((aProducts_NewCode) editor).getDupPacks();
                    boolean suplementos = ((aProducts_NewCode) editor).getDupSupplements();
                    boolean modifiers = ((aProducts_NewCode) editor).getDupModifiers();
                    boolean dupOpen = ((aProducts_NewCode) editor).getDupOpen();
                    // AHORA DUPLICAMOS TODOS LOS DATOS

                    DuplicarArticulo(getDataSourceById("articulos").getCursor().getString("Codigo"), idnew, name, stocks, packs, suplementos, modifiers);

                    // After the refresh the list is scanned for the row with codigoActual, and the
                    // method returns true as soon as it is found, opening an edit card on that row
                    // only when dupOpen is set.
                    getDataSourceById("articulos").refreshCursor();
                    getDataSourceById("articulos").getCursor().getCursor().moveToFirst();
                    pCursor idCur = getDataSourceById("articulos").getCursor();
                    idCur.moveToFirst();
                    while (!idCur.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(idCur.getString("Codigo"), codigoActual)) {
                            if (getDataSourceById("articulos").getCursor().getCursor().getPosition() >= 0) {
                                if (dupOpen) {

                                    fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), getContextForDuplicatedProduct(aProducts.this));
                                    card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                                    card.setCardKind(pEnum.CardKind.Edit);
                                    card.setCardParent(aProducts.this.getWindowParent());
                                    card.setDataSources(getDataSources());
                                    card.createLayout("articulos");
                                }
                            }
                            return result;
                        }
                        idCur.moveToNext();
                    }
                } catch (Exception e) {
                    result = false;
                    cCommon.ShowAbstractMessage(getContextForDuplicateError(aProducts.this), pEnum.MessageKind.Alert, e.getMessage(), e.getStackTrace());
                }
            }

            return result;
        }
    };

    public  fpGenericDataSource.OnAfterInsert tariffAfterInsert = new fpGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor cursor, ContentValues newValues) {
            // After a product is inserted, make sure it has one row in tm_TarifasArticulos for
            // every tariff in tm_Tarifas.
            fpGenericDataSource aa = DataSourceFactory.createDataSource(null, "main");
            aa.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = " + DatabaseUtils.sqlEscapeString(newValues.getAsString("Codigo")));
            aa.activateDataConnection(false);

            // A separate data source walks the tariffs while the first one is re-queried and
            // inserted into for each tariff.
            fpGenericDataSource aat = new fpGenericDataSource(null);
            aat.setConnectionId("main");
            aat.setQuery("SELECT * FROM tm_Tarifas");
            aat.activateDataConnection(false);
            pCursor r = aat.getCursor();
            r.moveToFirst();
            while (!r.getCursor().isAfterLast()) {
                aa.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = " + DatabaseUtils.sqlEscapeString(newValues.getAsString("Codigo")) + " and Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(r.getString("Codigo")));
                // The query is reset for each tariff, so the count below reflects only this
                // product and this tariff; a link row is inserted with a zero price only when none
                // exists, so running the hook twice adds no duplicates.
                if (aa.getCursor().getCount() <= 0) {
                    ContentValues set = new ContentValues();
                    set.put("Codigo_Tarifa", r.getString("Codigo"));
                    set.put("Codigo_Articulo", newValues.getAsString("Codigo"));
                    set.put("Importe", 0);
                    aa.insert("tm_TarifasArticulos", set);
                }
                r.moveToNext();
            }
            aa.refreshCursor();
            aa.closeDataConnection();
            aa.destroy();

            aat.closeDataConnection();
            aat.destroy();
        }
    };

    /**
     * Before a product is modified, HasChildren is written into oldValues: "S" when any product
     * has PerteneceA equal to the new code, null when there are none or no cursor is returned.
     */
    public fpGenericDataSource.OnBeforeModify hasChildrenBeforeModify = new fpGenericDataSource.OnBeforeModify() {
        @Override
        public boolean onBeforeModify(pCursor cursor, ContentValues oldValues, ContentValues newValues) {
            fpGenericDataSource aa = DataSourceFactory.createDataSource(null, "main");
            aa.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + DatabaseUtils.sqlEscapeString(newValues.getAsString("Codigo")));
            aa.activateDataConnection(false);
            if (aa.getCursor()!=null) {
                if (aa.getCursor().getCount()>0)
                    oldValues.put("HasChildren", "S");
                else
                    oldValues.putNull("HasChildren");
            } else
                oldValues.putNull("HasChildren");
            aa.closeDataConnection();
            aa.destroy();
            return true;
        }
    };

    /**
     * After a product is modified, every product whose PerteneceA equals the old code receives the
     * parent's family, image, type, free-price flag, state and both tax fields from oldValues.
     */
    public fpGenericDataSource.OnAfterModify childrenAfterModify = new fpGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor cursor, ContentValues oldValues, ContentValues newValues) {
            fpGenericDataSource aa = DataSourceFactory.createDataSource(null, "main");
            aa.setQuery("SELECT * FROM tm_Articulos where PerteneceA = " + DatabaseUtils.sqlEscapeString(oldValues.getAsString("Codigo")));
            aa.activateDataConnection(false);
            pCursor r = aa.getCursor();
            r.moveToFirst();
            while (!r.getCursor().isAfterLast()) {
                ContentValues props = new ContentValues();
                props.put("Familia",oldValues.getAsString("Familia"));
                props.put("Imagen",oldValues.getAsByteArray("Imagen"));
                props.put("Tipo",oldValues.getAsString("Tipo"));
                props.put("PrecioLibre",oldValues.getAsString("PrecioLibre"));
                props.put("Estado",oldValues.getAsString("Estado"));
                // Children are reset to order 0, no favourite mark and no HasChildren of their
                // own, whatever they held before.
                props.put("Orden",0);
                props.put("Favorito","");
                props.put("IVA",oldValues.getAsString("IVA"));
                props.put("IVA2",oldValues.getAsString("IVA2"));
                props.putNull("HasChildren");
                // Each child is updated by its own code, so only rows found by the PerteneceA
                // query change.
                aa.modify("tm_Articulos", props, "" + ("Codigo=?"), new String[]{r.getString("Codigo")});
                r.moveToNext();
            }
            aa.refreshCursor();
            aa.closeDataConnection();
            aa.destroy();
        }
    };

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean result = false;
            // Returning true tells the caller the action was handled here; Delete returns false so
            // the default delete still runs after the guard checks pass.
            switch (action.getToolBarAction()) {
                case Insert:
                    // The "main" data source holds departments (tm_Familias); "articulos" holds
                    // products.
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // Core licences without the database upgrade have a maximum number of departments
                        if (cLicenseManager.isLicenseCore()) {
                            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                                // Core licences without the database upgrade are limited to 15
                                // departments. When the count is already 15 or more, the message
                                // is shown and true is returned so no insert card opens.
                                fpGenericDataSource aa = QueryDataSourceOpener.open(null, "main", "SELECT COUNT(*) from tm_Familias");
                                if (aa.getCursor()!=null) {
                                    if (aa.getCursor().getCount()>0) {
                                        int value = cCursorIntReader.readFirstInt(aa,0);
                                        // Example: with 15 departments the count reads 15, 15 >=
                                        // 15, so a 16th is refused; with 14 the card opens.
                                        if (value >= 15) {
                                            cCommon.ShowAbstractMessage(getContextForDepartmentLimit(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_DEPARTMENTS), "");
                                            aa.closeDataConnection();
                                            aa.destroy();
                                            return true;
                                        }
                                    }
                                }
                                aa.closeDataConnection();
                                aa.destroy();
                            }
                        }
                        fpGenericData card = new aDepartments_Card(aProducts.this.getWindowParent(), getContextForNewDepartment(aProducts.this));
                        card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Familia));
                        card.setCardKind(pEnum.CardKind.Insert);
                        card.setCardParent(aProducts.this.getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("main");
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        // Core licences without the database upgrade have a maximum number of products
                        if (cLicenseManager.isLicenseCore()) {
                            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                                // The same limit for products is 500 rows in tm_Articulos; at 500
                                // the insert is refused.
                                fpGenericDataSource aa = QueryDataSourceOpener.open(null, "main", "SELECT COUNT(*) from tm_Articulos");
                                if (aa.getCursor()!=null) {
                                    if (aa.getCursor().getCount()>0) {
                                        int value = cCursorIntReader.readFirstInt(aa,0);
                                        if (value >= 500) {
                                            cCommon.ShowAbstractMessage(getContextForProductLimit(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_PRODUCTS), "");
                                            aa.closeDataConnection();
                                            aa.destroy();
                                            return true;
                                        }
                                    }
                                }
                                aa.closeDataConnection();
                                aa.destroy();
                            }
                        }
                        fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), getContextForNewProduct(aProducts.this));
                        card.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
                        card.setCardKind(pEnum.CardKind.Insert);
                        card.setCardParent(aProducts.this.getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("articulos");
                    }
                    result = true;
                    break;
                case Edit:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        // The department ARBEID cannot be edited or deleted from this screen.
                        if (pBasics.isEquals("ARBEID", getDataSourceById("main").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForDepartmentEditDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        fpGenericData card = new aDepartments_Card(aProducts.this.getWindowParent(), getContextForDepartmentEdit(aProducts.this));
                        card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Familia_existente).toUpperCase());
                        card.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        card.setCardKind(pEnum.CardKind.Edit);
                        card.setCardParent(aProducts.this.getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("main");
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        // The products ARBEIDIN and ARBEIDUIT cannot be edited or deleted from
                        // this screen.
                        if (pBasics.isEquals("ARBEIDIN", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForProductInEditDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForProductOutEditDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), getContextForProductEdit(aProducts.this));
                        card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente).toUpperCase());
                        card.setCardCaption(getDataSourceById("articulos").getCursor().getString("Codigo") + " - " + getDataSourceById("articulos").getCursor().getString("Nombre"));
                        card.setCardKind(pEnum.CardKind.Edit);
                        card.setCardParent(aProducts.this.getWindowParent());
                        card.setDataSources(getDataSources());
                        card.createLayout("articulos");
                    }
                    result = true;
                    break;
                case Delete:
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        if (pBasics.isEquals("ARBEID", getDataSourceById("main").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForDepartmentDeleteDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        if (pBasics.isEquals("ARBEIDIN", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForProductInDeleteDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(getContextForProductOutDeleteDenied(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                    }
                    // For allowed deletes false passes the action on, so the OnBeforeDelete hooks
                    // above then run their own checks.
                    result = false;
                    break;
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Diferenciaciones")) {
                        ExecDiferenciaciones();
                    }
                    if (pBasics.isEquals(action.getCode(),"Duplicar")) {
                        ExecDuplicar();
                    }
                    if (pBasics.isEquals(action.getCode(),"OrdenaF")) {
                        // The grid reports the new order as a list of codes; each department gets
                        // Orden equal to its position, starting at 0, and a tracker edit entry.
                        // Example: codes [B, A] give B Orden 0 and A Orden 1.
                        fpGatewayEditGridView txgx = (fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference();
                        fpEditGridView grid = (fpEditGridView)txgx.getComponent();
                        grid.setOnReordenaListener(new fpEditGridView.OnReordenaListener() {
                            @Override
                            public void onReordena(ArrayList<String> codigos) {
                                if (codigos != null) {
                                    int contador = 0;
                                    for (String codigo : codigos) {
                                        fpGenericDataSource aa = DataSourceFactory.createDataSource(null, "main");
                                        ContentValues props = new ContentValues();
                                        props.put("Orden",contador);
                                        aa.modify("tm_Familias", props, "" + ("Codigo = ?"), new String[]{pBasics.Normalize(codigo)});
                                        contador++;
                                        Trackers.Companion.addTrackerData(Entity.Department, Kind.Edit,pBasics.Normalize(codigo));
                                    }
                                    getDataSourceById("main").refreshCursor();
                                    // Moving to the first row may throw when the list is empty,
                                    // and that is ignored.
                                    try {
                                        getDataSourceById("main").getCursor().moveToFirst();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                        grid.Reordena();
                    }
                    if (pBasics.isEquals(action.getCode(),"OrdenaA")) {
                        // Product reordering is only offered when the active view is "main"; in
                        // the grid view a message is shown instead.
                        if (pBasics.isEquals(getActiveViewId(aProducts.this),"main")) {
                            fpGatewayEditGridView txgx = (fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference();
                            fpEditGridView grid = (fpEditGridView)txgx.getComponent();
                            grid.setOnReordenaListener(new fpEditGridView.OnReordenaListener() {
                                @Override
                                public void onReordena(ArrayList<String> codigos) {
                                    if (codigos != null) {
                                        int contador = 0;
                                        // Each product gets Orden equal to its position in the
                                        // list, starting at 0, and a tracker edit entry.
                                        for (String codigo : codigos) {
                                            fpGenericDataSource aa = DataSourceFactory.createDataSource(null, "main");
                                            ContentValues props = new ContentValues();
                                            props.put("Orden", contador);
                                            aa.modify("tm_Articulos", props, "" + ("Codigo = ?"), new String[]{pBasics.Normalize(codigo)});
                                            Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit,pBasics.Normalize(codigo));
                                            contador++;
                                        }
                                        getDataSourceById("articulos").refreshCursor();
                                        try {
                                            getDataSourceById("articulos").getCursor().moveToFirst();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            });
                            grid.Reordena();
                        } else {
                            cCommon.ShowAbstractMessage(getContextForGridModeAlert(aProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_product_order_in_grid_mode), "");
                        }
                    }
                    result = true;
                    break;
            }
            return result;
        }
    };

}
