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
import android.content.Context;
import android.widget.FrameLayout;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;
import app.db.CursorEndChecker;
import android.widget.RelativeLayout;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberSource;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.pos.pAssist;
import com.google.gson.Gson;
import app.db.ColumnValueChecker;
import java.util.Arrays;
import android.util.TypedValue;
import android.view.ViewGroup;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selvorix.base.components.cImage;
import com.selvorix.base.components.fpEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.pos.database.cDBAllergens;
import com.google.gson.GsonBuilder;
import com.robertlevonyan.views.chip.Chip;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.common.pLogger;
import app.db.QueryRunner;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import android.graphics.Color;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.database.cDBPriceLevels;
import com.selvorix.base.components.cComponentsCommon;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.commons.persistence.cProductGenerateMatrix;
import java.util.Collections;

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
                cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, Error.value, "");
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
                cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, Error.value, "");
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
                int totalresult = DataConnectionCounter.activateAndCountRows(Override, ejecutar);
                boolean existe = (totalresult > 0);
                Override.closeDataConnection();
                Override.destroy();
                // A code that already exists is refused and false keeps the dialog from
                // completing.
                if (existe) {
                    cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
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

                                    fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), aProducts.this.getContext());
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
                    cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, e.getMessage(), e.getStackTrace());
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
                                        int value = CursorIntReader.readFirstInt(aa,0);
                                        // Example: with 15 departments the count reads 15, 15 >=
                                        // 15, so a 16th is refused; with 14 the card opens.
                                        if (value >= 15) {
                                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_DEPARTMENTS), "");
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
                        fpGenericData card = new aDepartments_Card(aProducts.this.getWindowParent(), aProducts.this.getContext());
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
                                        int value = CursorIntReader.readFirstInt(aa,0);
                                        if (value >= 500) {
                                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_MAX_PRODUCTS), "");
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
                        fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), aProducts.this.getContext());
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
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        fpGenericData card = new aDepartments_Card(aProducts.this.getWindowParent(), aProducts.this.getContext());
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
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        fpGenericData card = new aProducts_Card(aProducts.this.getWindowParent(), aProducts.this.getContext());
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
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                    }
                    if (pBasics.isEquals(action.getDataSourceId(), "articulos")) {
                        if (pBasics.isEquals("ARBEIDIN", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        }
                        if (pBasics.isEquals("ARBEIDUIT", getDataSourceById("articulos").getCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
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
                        if (pBasics.isEquals(aProducts.this.currentId,"main")) {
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
                            cCommon.ShowAbstractMessage(aProducts.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_product_order_in_grid_mode), "");
                        }
                    }
                    result = true;
                    break;
            }
            return result;
        }
    };

	public aProducts(Object menuRef, Context context, cGenericActivity activityForm) {
		super(null);
		this.licenseKind = null;
		this.context = context;
		this.keyFields.add("Codigo");
		instantiatePage((LinearLayout) menuRef, R.string.Articulos);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		this.licenseKind = cLicenseManager.getLicenseKind();
		HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Gestion_de_Familias_y_Articulos, R.string.HELPARTICULOS, "Ayuda___Gestion_de_Familias_y_Articulos");
		activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));
		// The first layer is 250 high and the second fills the rest, so the upper list keeps a
		// fixed size.
		addLayer((Boolean) true, 250, (Boolean) false);
		addLayer((Boolean) true, FrameLayout.LayoutParams.MATCH_PARENT, (Boolean) false);
		this.pageLayout = pEnum.PageLayout.Manual;
		this.activityMenu = activityForm.getActivityMenu();
		this.drawerMenu = activityForm.getDrawerMenu();
		this.activityForm = activityForm;
		activityForm.SetTitle(this.getCardCaption());
		this.setOnDataActionAlternative(this.ActionExecuteListener);
		// Must run after activityForm is assigned, because the fallback is installed on that
		// activity.
		setupChangeViewFallback();
	}

	/**
	 * The activity's ChangeView action always toggles to the view that is not current. From "main"
	 * it fires ButtonGrid and shows the "aa_buttons" picture. From any other view it fires
	 * ButtonGridView and shows "aa_grid".
	 */
	private void setupChangeViewFallback() {
		((cGenericActivity) activityForm).setChangeViewEnabled(true);
		((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
			@Override
			public void doAction(fpAction Action) {
				// Actions other than ChangeView, and null actions, are ignored here.
				if (Action != null) {
					if (pBasics.isEquals("ChangeView", Action.getCode())) {
						if (pBasics.isEquals("main", currentId)) {
							getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(Action);
							((cGenericActivity) activityForm).setActionPicture(Action, "aa_buttons");
						} else {
							getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(Action);
							((cGenericActivity) activityForm).setActionPicture(Action, "aa_grid");
						}
					}
				}
			}
		});
	}

	/**
	 * Copies product Codigo into a new product Znew named Nombre, along with its rows in the
	 * related tables. Properties and pad rows are always copied. Modifiers, supplements, packs and
	 * stock limits are copied only when their flag is true. The barcode is blanked, and units sold
	 * start at 0.
	 */
	public void DuplicarArticulo(String Codigo, String Znew, String Nombre, boolean Stock, boolean Packs, boolean Suplementos, boolean Modificadores) {
		fpGenericDataSource Items = DataSourceFactory.createDataSource(null, "main");
		// Codigo is spliced between the two quotes, so the query reads the single source row.
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"),"'",Items);

		Items.activateDataConnection(false);

		fpGenericDataSource newItem = new fpGenericDataSource(null);
		newItem.setConnectionId("main");
		newItem.activateDataConnection(false);

		// Every field below is read from this first row, so a Codigo that matches nothing leaves
		// nothing to copy from.
		Items.getCursor().moveToFirst();
		pCursor Cur = Items.getCursor();
		ContentValues Regs = ContentValuesBuilder.create("Codigo", Znew, "Nombre", Nombre);
		Regs.put("Familia", Cur.getString("Familia"));
		// This null is replaced at the Imagen put further down, so the copy ends up with the
		// source image.
		Regs.putNull("Imagen");
		Regs.put("CodBarras", "");
		Regs.put("Tipo", Cur.getString("Tipo"));
		Regs.put("PrecioLibre", Cur.getString("PrecioLibre"));
		Regs.put("Estado", Cur.getString("Estado"));

		if (Cur.isNull("PerteneceA")) {
			Regs.putNull("PerteneceA");
		} else {
			Regs.put("PerteneceA", Cur.getString("PerteneceA"));
		}

		fpGenericDataSource Temp = new fpGenericDataSource(null);
		Temp.setConnectionId("main");
		Temp.setQuery("SELECT max(Orden) FROM tm_Articulos");
		Temp.activateDataConnection(false);

		// Next order position; falls back to 0 when it cannot be read
        if (Temp.getCursor().getCount() > 0) {
            Temp.getCursor().moveToFirst();
            try {Regs.put("Orden", Temp.getCursor().getInt(0) + 1);}
            catch  (Exception e) {Regs.put("Orden", 0);}
        } else {
            Regs.put("Orden", 0);
        }

		Temp.closeDataConnection();
		Temp.destroy();
		Regs.put("Favorito", "");
		Regs.put("UVendidas", 0);
		Regs.put("IVA", Cur.getString("IVA"));
		Regs.put("IVA2", Cur.getString("IVA2"));
		Regs.putNull("HasChildren");
		Regs.put("Balanza", Cur.getString("Balanza"));

		// A null source unit value is stored as 0 rather than null.
		if (Cur.isNull("UnidadValor")) {
			Regs.put("UnidadValor", 0f);
		} else {
			Regs.put("UnidadValor", Cur.getDouble("UnidadValor"));
		}
		Regs.put("UnidadCodigo", Cur.getString("UnidadCodigo"));

		// With Stock false, StMax and StMin are stored as null. ControlaStock, Devolucion and
		// VenderSinStock are left out of the insert.
		if (Stock) {
			if (!Cur.isNull("StMax")) {
				Regs.put("StMax", Cur.getDouble("StMax"));
			} else {
				Regs.putNull("StMax");
			}
			if (!Cur.isNull("StMin")) {
				Regs.put("StMin", Cur.getDouble("StMin"));
			} else {
				Regs.putNull("StMin");
			}
			Regs.put("ControlaStock", Cur.getString("ControlaStock"));
			Regs.put("Devolucion", Cur.getString("Devolucion"));
			Regs.put("VenderSinStock", Cur.getString("VenderSinStock"));
		} else {
			Regs.putNull("StMax");
			Regs.putNull("StMin");
		}
		if (Cur.isNull("Color")) {
			Regs.putNull("Color");
		} else {
			Regs.put("Color", Cur.getInt("Color"));
		}
		Regs.put("Imagen", Cur.getBlob("Imagen"));
		Regs.put("Visible", Cur.getString("Visible"));
		Regs.put("GrupoProd", Cur.getString("GrupoProd"));
		Regs.put("OrderCocina", Cur.getString("OrderCocina"));
		Regs.put("TipoPack", Cur.getString("TipoPack"));
		newItem.insert("tm_Articulos", Regs);

		// The tracker records the insert under the new code, not the source code.
		Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, Regs.getAsString("Codigo"));

		// The listener gets the product cursor from before the refresh. The refresh that follows
		// makes the new product appear in the list.
		tariffAfterInsert.onAfterInsert(getDataSourceById("articulos").getCursor(), Regs);
		getDataSourceById("articulos").refreshCursor();

		fpGenericDataSource SQLite = null;
		if (Modificadores) {
			// These puts run after the product row was already inserted, so they do not reach that
			// insert.
			Regs.put("FuerzaModificadores", Cur.getString("FuerzaModificadores"));
			SQLite = new fpGenericDataSource(null);
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,ConnectionIdBuilder.setConnectionIdAndBuild(SQLite,"main","SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '"),"'",SQLite);
			SQLite.activateDataConnection(false);
			fpGenericDataSource NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues MODS;
			// Each related-row loop steps the underlying cursor and stops when CursorEndChecker
			// reports the end. An empty result copies nothing. Every copied row takes Znew as
			// Codigo_Articulo.
			while (CursorEndChecker.isCursorAtEnd(SQLite) == false) {
				MODS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				MODS.put("Codigo_Modificador", SQLite.getCursor().getString("Codigo_Modificador"));
				NewSQL.insert("tm_ArticulosModificadores", MODS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}
		if (Suplementos) {
			Regs.put("GrupoProd", Cur.getString("GrupoProd"));
			Regs.put("FuerzaSuplementos", Cur.getString("FuerzaSuplementos"));
			SQLite = new fpGenericDataSource(null);
			SQLite.setConnectionId("main");
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '"),"'",SQLite);
			SQLite.activateDataConnection(false);
			fpGenericDataSource NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues MODS;
			while (CursorEndChecker.isCursorAtEnd(SQLite) == false) {
				MODS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				MODS.put("Codigo_Suplemento", SQLite.getCursor().getString("Codigo_Suplemento"));
				NewSQL.insert("tm_ArticulosSuplementos", MODS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}

		// Properties are copied whatever the flags say, keeping each Codigo_Propiedad and its
		// Valor_Propiedad.
		SQLite = DataSourceFactory.createDataSource(null, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '"),"'",SQLite);

		SQLite.activateDataConnection(false);
		fpGenericDataSource NewSQL = new fpGenericDataSource(null);
		NewSQL.setConnectionId("main");
		NewSQL.activateDataConnection(false);
		SQLite.getCursor().moveToFirst();
		ContentValues PROPS;
		while (CursorEndChecker.isCursorAtEnd(SQLite) == false) {
			PROPS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
			PROPS.put("Codigo_Propiedad", SQLite.getCursor().getString("Codigo_Propiedad"));
			PROPS.put("Valor_Propiedad", SQLite.getCursor().getString("Valor_Propiedad"));
			NewSQL.insert("tm_ArticulosPropiedades", PROPS);
			SQLite.getCursor().getCursor().moveToNext();
		}
		SQLite.closeDataConnection();
		SQLite.destroy();
		NewSQL.closeDataConnection();
		NewSQL.destroy();

		if (Packs) {
			SQLite = DataSourceFactory.createDataSource(null, "main");
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '"),"'",SQLite);

			SQLite.activateDataConnection(false);
			NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues PACKS;
			while (CursorEndChecker.isCursorAtEnd(SQLite) == false) {
				PACKS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				PACKS.put("Codigo_Pack", SQLite.getCursor().getString("Codigo_Pack"));
				PACKS.put("Grupo", SQLite.getCursor().getString("Grupo"));
				NewSQL.insert("tm_ArticulosPacks", PACKS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}

		// Pad rows are keyed by Codigo rather than Codigo_Articulo, and their image and Info are
		// carried over.
		SQLite = DataSourceFactory.createDataSource(null, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPad where Codigo = '"),"'",SQLite);
		SQLite.activateDataConnection(false);
		NewSQL = new fpGenericDataSource(null);
		NewSQL.setConnectionId("main");
		NewSQL.activateDataConnection(false);
		SQLite.getCursor().moveToFirst();

		ContentValues ArticulosPad;
		while (CursorEndChecker.isCursorAtEnd(SQLite) == false) {
			ArticulosPad = ContentValuesHelper.createContentValues("Codigo", Znew);
			ArticulosPad.put("Imagen", SQLite.getCursor().getBlob("Imagen"));
			ArticulosPad.put("Info", SQLite.getCursor().getString("Info"));
			NewSQL.insert("tm_ArticulosPad", ArticulosPad);
			SQLite.getCursor().getCursor().moveToNext();
		}
		SQLite.closeDataConnection();
		SQLite.destroy();
		NewSQL.closeDataConnection();
		NewSQL.destroy();
	}

	/**
	 * A cursor position below 0 means no product is selected. The user gets an alert and no dialog
	 * opens.
	 */
	public void ExecDiferenciaciones() {
		if (getDataSourceById("articulos").getCursor().getCursor().getPosition() < 0) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
			return;
		}
		aProductDifferentiations aProdDiffs = new aProductDifferentiations(getWindowParent(), context);
		// The selected product's code becomes the master for the differentiations dialog.
		aProdDiffs.Master = getDataSourceById("articulos").getCursor().getString("Codigo");
		aProdDiffs.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
		aProdDiffs.setCardKind(pEnum.CardKind.Unbound);
		aProdDiffs.setCardParent(getWindowParent());
		aProdDiffs.createLayout("main");
	}

	/**
	 * Needs a selected product. The new code and the copy options come back through
	 * cIF_C_NuevoCodigoButtonClick.
	 */
	public void ExecDuplicar() {
		if (getDataSourceById("articulos").getCursor().getCursor().getPosition() < 0) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
			return;
		}
		aProducts_NewCode aProdsNewCode = new aProducts_NewCode(getWindowParent(), context);
		aProdsNewCode.setCardCaption(cCommon.getLanguageString(R.string.DUPLICATE_PRODUCT));
		aProdsNewCode.setCardKind(pEnum.CardKind.Unbound);
		aProdsNewCode.setCardParent(getWindowParent());
		aProdsNewCode.setOnNuevoCodigoButtonClickHandler(cIF_C_NuevoCodigoButtonClick);
		aProdsNewCode.createLayout("main");
	}

	/**
	 * Leaving the page clears the cached packs, prices and departments, so later reads see the
	 * edits made here.
	 */
	@Override
	public void close() {
		super.close();

		cPersistFullPacks.initialize(-1);
		cPersistPrices.invalidate();
		cPersistDepartments.invalidate();
		cPersistPrices.invalidate();

		if (this.contentLayout != null) {
			this.contentLayout.removeAllViews();
			this.contentLayout.removeAllViewsInLayout();
			this.contentLayout = null;
		}
	}

	/**
	 * Each of the four action sets is bound to a data source. Family sets use "main" and product
	 * sets use "articulos", in both the button and grid views.
	 */
	@Override
	public void createActions() {
		createDefaultActions("mainfamilias", "main");
		createDefaultActions("mainarticulos", "articulos");
		createDefaultActions("gridfamilias", "main");
		createDefaultActions("gridarticulos", "articulos");

		// These two actions form the ChangeView pair, each pointing at the other view. The
		// fallback in setupChangeViewFallback looks them up by these names.
		addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

		// The theme flag picks the icon set. White action bar icons use the plain name, and
		// anything else appends "_black".
		String iconPostfix = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "") ? "" : "_black";

		addAction("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true);
		addAction("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar" + iconPostfix).setTopBarForced(true);
		addAction("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar" + iconPostfix).setTopBarForced(true);

		// On screens above 8 inches, the order and duplicate actions are forced to show as icons.
		if (pBasics.isPlus8Inch()) {
			getDataActionById("main").actionCollectionFindByName("OrdenaF").setForceShow(fpAction.ForceShowEnum.Icon);
			getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
			getDataActionById("gridarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
		}

		String s = fpConfigData.getConfig("CLNT", "DIFERENCIACIONESSINO");
		addAction("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		addAction("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

		// On larger screens, the product order action also shows as an icon. Otherwise only the
		// top bar placement is forced.
		if (pBasics.isPlus8Inch()) {
			addAction("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		} else {
			addAction("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true);
		}

		// Differentiations stay enabled only when the core database upgrade is present and
		// CLNT/DIFERENCIACIONESSINO is "S". Without the upgrade, the config value is ignored and
		// treated as "N".
		if (pBasics.isEquals(!cLicenseManager.isCoreDatabaseUpgrade() ? "N" : s, "S") == false) {
			getDataActionById("mainarticulos").actionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
			getDataActionById("gridarticulos").actionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
		}


		//aqui meto el literal para Familias
		getDataActionById("mainfamilias").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
		getDataActionById("gridfamilias").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));

		//y aqui meto el literal para Articulos
		getDataActionById("mainarticulos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
		getDataActionById("gridarticulos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
	}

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

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }


    /**
     * Values from the last inserted product, kept so new products can be prefilled with them.
     */
    public static class cArticulos_Last {
        public static String Impuestos;
        public static String Impuestos2;
        public static String Balanza;
        public static String PrecioLibre;
        public static String Tipo;
    }

    public class aProducts_Card extends fpGenericData {
        public fpDeviceScanner scanner;
        public ArrayList<pCommonClases.ComboBoxData> LookupList;

        public fpGenericDataSource productsSource;
        public fpGenericDataSource ratesSource;
        public fpGenericDataSource propertiesSource;
        public fpGenericDataSource supplementsSource;
        // Temporary data source holding the pack rows (table TMP_PACKS1)
        public fpGenericDataSource packs;
        public fpGenericDataSource modifiersSource;
        public fpGenericDataSource padSource;

        public ArrayList<ContentValues> nameTranslations = null;
        public ArrayList<ContentValues> padTranslations = null;
        public ArrayList<ContentValues> iextraTranslations = null;
        public ArrayList<ContentValues> kitchenNameTranslations = null;

        /**
         * Set after each successful post.
         */
        protected String justEditedProductCode;
        protected String justEditedFamilyCode;

        public String AUTOCREATECODFAMILIA;

        /**
         * When the watched editor value changes, the tabs are rebuilt and the default unit field
         * is shown or hidden to match the product type.
         */
        public fpEditor.OnCurrentValueChangedListener currentValueChangedListener = new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object value) {

                InitTabs();

                String tipoArticulo = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoArticulo");

                // For packs (type "2"), the pack grid is refilled from the currently selected pack
                // type.
                if (pBasics.isEquals(tipoArticulo, "2")) {
                    FillPackItems((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack"));
                }

                switch (tipoArticulo) {
                    case "1":
                    case "2":
                        ((fpEditText) (((fpGatewayEditText) ProductCardComponentGetter.getProductCardComponent(aProducts_Card.this, "articulos", "Ed_UnidadDefecto")).getComponent())).setVisibility(View.VISIBLE);
                        break;
                    // Type "3" forces the default unit to "1" and hides the field, so the user
                    // cannot set any other value.
                    case "3":
                        aProducts_Card.this.getDataViewById("articulos").EditorCollectionFindByName("Ed_UnidadDefecto").SetCurrentValue("1");
                        ((fpEditText) (((fpGatewayEditText) ProductCardComponentGetter.getProductCardComponent(aProducts_Card.this, "articulos", "Ed_UnidadDefecto")).getComponent())).setVisibility(View.GONE);
                        break;
                }
            }
        };

        /**
         * Validation before the product row is posted. Returning false cancels the save.
         */
        protected fpGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor data, ContentValues newValues, ContentValues oldValues) {

                String eti = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoArticulo");
                switch (eti) {
                    case "1":
                        break;
                    case "2":
                        // A pack (type "2") only accepts a default unit of 0, 1 or -1; any other
                        // value shows the range alert and returns false, which stops the post.
                        // Types "1" and "3" pass through without this check.
                        if (newValues.getAsDouble("UnidadDefecto") != 0 && newValues.getAsDouble("UnidadDefecto") != 1 && newValues.getAsDouble("UnidadDefecto") != -1) {
                            cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Unidades_Defecto_Pack_Error_Rango), "");
                            return false;
                        }
                        break;
                    case "3":
                        break;
                }

                // The barcode uniqueness check runs only when a barcode was typed. An empty or
                // null barcode skips the query and lets the post go ahead.
                if (pBasics.isNotNullAndEmpty(newValues.getAsString("CodBarras"))) {
                    fpGenericDataSource verificacion = DataSourceFactory.createDataSource(null,"main");
                    StringBuilder sql = new StringBuilder();
                    sql.append("SELECT count (*) from tm_Articulos where CodBarras = '");
                    // Single quotes are doubled before being placed in the SQL literal, so a
                    // barcode such as AB'1 is matched as 'AB''1'.
                    sql.append(newValues.getAsString("CodBarras").replace("'", "''"));
                    // The product's own code is excluded, so saving an existing product with its
                    // unchanged barcode does not count as a clash.
                    sql.append("' and Codigo <> '");
                    // String.valueOf turns a null code into the text "null", so on a new product
                    // with no code yet every product that has the barcode is counted.
                    sql.append(String.valueOf(newValues.getAsString("Codigo")).replace("'", "''"));
                    sql.append("'");
                    verificacion.setQuery(sql.toString());
                    // If the count query returns no row, the post is allowed. When a row comes
                    // back, its first column holds the count of other products that use this
                    // barcode.
                    if (DataConnectionCounter.activateAndCountRows(verificacion,false)>0) {
                        int b = CursorIntReader.readFirstInt(verificacion,0);
                        // A count of zero means no other product holds the barcode. Every return
                        // path closes and destroys the temporary data source before returning.
                        if (b==0) {
                            verificacion.closeDataConnection();
                            verificacion.destroy();
                            return true;
                        } else {
                            cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
                            verificacion.closeDataConnection();
                            verificacion.destroy();
                            return false;
                        }
                    } else {
                        verificacion.closeDataConnection();
                        verificacion.destroy();
                        return true;
                    }
                } else
                    return true;
            }
        };

        /**
         * Runs after the product row is saved. It stores the translations and copies the edited
         * child tables under the saved code.
         */
        protected fpGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor data, ContentValues newValues, ContentValues oldValues) {
                // The saved product and family codes are kept so that later code can tell which
                // product was just written.
                justEditedProductCode = newValues.getAsString("Codigo");
                justEditedFamilyCode = newValues.getAsString("Familia");
                // Cached image files for this product code are deleted after each save, so images
                // are rebuilt from the new record.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, newValues.getAsString("Codigo"));
                // Translations are written under separate class codes: PROD for the name, NCOC for
                // the kitchen name, and the pad variants for PROD and PROI.
                cTranslations.SaveAllTranslations("PROD", newValues.getAsString("Codigo"), nameTranslations);
                cTranslations.SaveAllTranslationsPad("PROD", newValues.getAsString("Codigo"), padTranslations);
                cTranslations.SaveAllTranslationsPad("PROI", newValues.getAsString("Codigo"), iextraTranslations);
                cTranslations.SaveAllTranslations("NCOC", newValues.getAsString("Codigo"), kitchenNameTranslations);
                // The tax, scale, free price and type values are remembered only after inserts.
                // They live in static fields and are shared by every card.
                if (aProducts_Card.this.getCardKind() == pEnum.CardKind.Insert) {
                    cArticulos_Last.Impuestos = newValues.getAsString("IVA");
                    cArticulos_Last.Impuestos2 = newValues.getAsString("IVA2");
                    cArticulos_Last.Balanza = newValues.getAsString("Balanza");
                    cArticulos_Last.PrecioLibre = newValues.getAsString("PrecioLibre");
                    cArticulos_Last.Tipo = newValues.getAsString("Tipo");
                }
                String cprod = newValues.getAsString("Codigo");
                // The child tables are copied only when PerteneceA is empty, meaning the product
                // does not belong to another one.
                boolean rt = !pBasics.isNotNullAndEmpty(newValues.getAsString("PerteneceA"));
                if (rt) {
                    // Every child table is keyed by the product code, so they are skipped when the
                    // saved record has no code.
                    if (pBasics.isNotNullAndEmpty(cprod)) {
                        TableToTarifas(cprod);
                        TableToPropiedades(cprod);
                        TableToSuplementos(cprod);
                        TableToModificadores(cprod);
                        TableToPacks(cprod);
                        TableToPad(cprod);
                        TableToIExtra(cprod);
                    }
                    // With exactly two languages configured, the "second" name field on the card
                    // is stored as the translation for the language at position 0. The kitchen
                    // name is stored the same way, but only when production or modifiers are
                    // active.
                    if (cTranslations.GetCount() == 2) {
                        int filaIdiomaBorrado = cTranslations.GetLanguageCodeAtPos(0);
                        String v = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Nombre_Second");
                        cTranslations.SetTranslationForClassCode("PROD", newValues.getAsString("Codigo"), filaIdiomaBorrado, v);
                        if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                            v = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_NombreCocina_Second");
                            cTranslations.SetTranslationForClassCode("NCOC", newValues.getAsString("Codigo"), filaIdiomaBorrado, v);
                        }
                    }
                }
            }
        };

        /**
         * Handles the custom toolbar buttons on the product card. It returns true when the action
         * code is recognised, even if only a warning was shown, and false otherwise.
         */
        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction Action) {
                switch (Action.getToolBarAction()) {
                    case Custom:
                        if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Propiedades")) { //modificar propiedades
                            // A cursor position below zero means no property row is selected, so
                            // the edit dialog is not opened.
                            if (getDataSourceById("propiedades").getCursor().getCursor().getPosition()>=0) {
                                aProductsHelper.aArticulos_ModificarPropiedad x = new aProductsHelper().new aArticulos_ModificarPropiedad(getWindowParent(),aProducts_Card.this.getContext());
                                x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
                                x.setCardKind(pEnum.CardKind.Unbound);
                                x.setCardParent(getWindowParent());
                                x.setOnSetValueButtonClickHandler(aProducts_Card.this.propertyValueHandler);
                                x.Propiedad = getDataSourceById("propiedades").getCursor().getString("Codigo");
                                x.ValorInicial = getDataSourceById("propiedades").getCursor().getString("Valor");
                                x.createLayout("main");
                            } else {
                                cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                            }
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Suplementos")) {
                            aProductsHelper.aArticulos_ModificarSuplementos x = new aProductsHelper().new aArticulos_ModificarSuplementos(getWindowParent(),aProducts_Card.this.getContext());
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.supplementsValueHandler);
                            // The helper's list is refilled from every row of the supplements
                            // source, so the dialog starts with the supplements currently
                            // assigned.
                            x.Suplementos.clear();
                            getDataSourceById("suplementos").getCursor().moveToFirst();
                            while (getDataSourceById("suplementos").getCursor().getCursor().isAfterLast()==false) {
                                String sup = getDataSourceById("suplementos").getCursor().getString("Codigo");
                                x.Suplementos.add(sup);
                                getDataSourceById("suplementos").getCursor().moveToNext();
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Allergens")) {
                            aProductsHelper.aArticulos_ModificarAllergens x = new aProductsHelper().new aArticulos_ModificarAllergens(getWindowParent(),aProducts_Card.this.getContext());
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Allegens));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.allergensValueHandler);
                            x.Allergens.clear();
                            // Allergens are stored on the product as a JSON array of strings. An
                            // empty field leaves the dialog's list empty.
                            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Allergens"))) {
                                Gson gson = GsonFactory.createPrettyGson();
                                String[] ad = gson.fromJson((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_Allergens"), String[].class);
                                x.Allergens.addAll(Arrays.asList(ad));
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Modificar_Modificadores")) {
                            aProductsHelper.aArticulos_ModificarModificadores x = new aProductsHelper().new aArticulos_ModificarModificadores(getWindowParent(),aProducts_Card.this.getContext());
                            x.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
                            x.setCardKind(pEnum.CardKind.Unbound);
                            x.setCardParent(getWindowParent());
                            x.setOnSetValueButtonClickHandler(aProducts_Card.this.modifiersValueHandler);
                            // The modifier list is rebuilt from every current row before the
                            // dialog opens.
                            x.Modificadores.clear();
                            getDataSourceById("modificadores").getCursor().moveToFirst();
                            while (getDataSourceById("modificadores").getCursor().getCursor().isAfterLast()==false) {
                                String modif = getDataSourceById("modificadores").getCursor().getString("Codigo");
                                x.Modificadores.add(modif);
                                getDataSourceById("modificadores").getCursor().moveToNext();
                            }
                            x.createLayout("main");
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Insertar_Producto")) {
                            // Products can be added to a pack only after a pack type is chosen,
                            // because the helper uses that type to offer the pack's groups.
                            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack"))) {
                                aProductsHelper.aArticulos_ModificarPack x = new aProductsHelper().new aArticulos_ModificarPack(getWindowParent(),aProducts_Card.this.getContext());
                                x.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
                                x.setCardKind(pEnum.CardKind.Unbound);
                                x.setCardParent(getWindowParent());
                                x.TipoPack=(String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack");
                                x.setOnSetValueButtonClickHandler(aProducts_Card.this.packValueHandler);
                                x.createLayout("main");
                                return true;
                            } else {
                                cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
                                return true;
                            }
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Eliminar_Producto")) {    // eliminar producto del pack
                            if (getDataSourceById("packs").getCursor().getCursor().getPosition()>=0) {
                                pQuestion f = new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_),aProducts_Card.this.getContext());
                                f.setOnDialogResult(new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                                        if (dialogResult == pQuestion.DialogResult.OK) {
                                            try {
                                                ArrayList<String> keyWhere = new ArrayList<>();
                                                keyWhere.add("Codigo");
                                                keyWhere.add("Grupo");
                                                // The row under the cursor is deleted, matching it
                                                // by its Codigo and Grupo key columns. Any failure
                                                // is logged only when extended logging is on.
                                                getDataSourceById("packs").actionDelete(keyWhere, null, null);
                                                getDataSourceById("packs").refreshCursor();
                                            } catch (Exception e) {
                                                if (psCommon.INSTANCE.isExtendedLog())
                                                    Log.e("onDeletePack", e.getMessage());
                                            }
                                        }
                                    }
                                });
                                f.RunNoModal();
                            } else {
                                cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
                            }
                            return true;
                        } else if (pBasics.isEquals(Action.getCode(),"Ed_Button_Mover_Producto")) {    // mover producto a otro grupo del pack
                            // Moving a product needs a selected pack row. Its current group is
                            // preselected in the choice list.
                            if (getDataSourceById("packs").getCursor().getCursor().getPosition()>=0) {
                                String pack = (String) ProductCardValueGetter.getProductCardValue(aProducts_Card.this, "articulos", "Ed_TipoPack");
                                ArrayList items = new ArrayList();
                                int preselected = 0;
                                fpGenericDataSource fillTmp = DataSourceFactory.createDataSource(null,"main");
                                // Lists the groups (t0_PacksValores) of the chosen pack type in
                                // Orden sequence. Their names become the choices.
                                QueryBuilderHelper.setConcatenatedQuery("SELECT * from t0_PacksValores where Codigo_Pack = '",String.valueOf(pack).replace("'", "''"),"' order by Orden",fillTmp);
                                fillTmp.activateDataConnection(false);
                                pCursor val = fillTmp.getCursor();
                                val.moveToFirst();
                                while (val.getCursor().isAfterLast()==false) {
                                    items.add(fillTmp.getCursor().getString("Nombre"));
                                    // The index points at the group the selected row currently
                                    // belongs to, for example 1 if that row's Grupo matches the
                                    // second group. If none matches, it stays 0.
                                    if (ColumnValueChecker.isFieldEqual(fillTmp,"Codigo",getDataSourceById("packs").getCursor().getString("Grupo"))) preselected = items.size()-1;
                                    val.moveToNext();
                                }
                                fillTmp.closeDataConnection();
                                fillTmp.destroy();
                                final CharSequence[] itemsArr = (CharSequence[]) items.toArray(new CharSequence[items.size()]);
                                new AlertDialog.Builder(aProducts_Card.this.getContext(), psCommon.currentPragma.getDialogStyle()).setSingleChoiceItems(itemsArr, preselected, null).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The checked position is read from the dialog's list view
                                        // because the item click listener is null.
                                        int selectedPos = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                        String  selectedText = (String) itemsArr[selectedPos];
                                        fpGenericDataSource fillTmp = DataSourceFactory.createDataSource(null,"main");
                                        // The chosen group is looked up again by its name inside
                                        // the same pack, to get its code.
                                        fillTmp.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '"+String.valueOf(pack).replace("'", "''")+"' and Nombre = '"+String.valueOf(selectedText).replace("'", "''")+"' order by Orden");
                                        fillTmp.activateDataConnection(false);
                                        pCursor val = fillTmp.getCursor();
                                        val.moveToFirst();
                                        while (val.getCursor().isAfterLast()==false) {
                                            ContentValues u = new ContentValues();
                                            u.put("Grupo",fillTmp.getCursor().getString("Codigo"));
                                            u.put("NombreGrupo",fillTmp.getCursor().getString("Nombre"));
                                            // The temporary pack row is updated by its current
                                            // Codigo and Grupo, which still refer to the selected
                                            // row because the cursor has not been refreshed yet.
                                            packs.modify("TMP_PACKS1", u, "Codigo = ? and Grupo = ?", new String[] { getDataSourceById("packs").getCursor().getString("Codigo"), getDataSourceById("packs").getCursor().getString("Grupo") });
                                            val.moveToNext();
                                        }
                                        fillTmp.closeDataConnection();
                                        fillTmp.destroy();
                                        // The refresh comes after the update, so the grid shows
                                        // the row under its new group.
                                        getDataSourceById("packs").refreshCursor();
                                    }
                                }).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                cCommon.ShowAbstractMessage(aProducts_Card.this.getContext(),pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
                            }
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
            }
        };
        public fpGenericDataSource articlesSource;
        public fpGenericDataSource modificadores;
        public fpGenericDataSource familySource;
        public fpGenericDataSource extrasSource;
        public fpGenericDataSource dataSource;

        public aProductsHelper.OnSetValueButtonClickPackHandler packValueHandler = new aProductsHelper.OnSetValueButtonClickPackHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, String groupCode, String[] codes) {
                if (button == 0) {
                    try {
                        for (String code: codes) {
                            if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                                String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                                String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                                if (pBasics.isNotNullAndEmpty(packOrg)) break;
                            }

                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            lineCV.put("Grupo", groupCode);
                            fpGenericDataSource DSW2 = new fpGenericDataSource(null);
                            DSW2.setConnectionId("main");
                            DSW2.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(code) + "'");
                            DSW2.activateDataConnection(false);
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.getCursor().moveToFirst();
                                lineCV.put("Nombre", DSW2.getCursor().getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");

                            fpGenericDataSource DSW3 = new fpGenericDataSource(null);
                            DSW3.setConnectionId("main");
                            DSW3.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + quoteLiteral((String) getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue()) + "' and Codigo = '" + quoteLiteral(groupCode) + "'");
                            DSW3.activateDataConnection(false);
                            if (DSW3.getCursor().getCount() > 0) {
                                DSW3.getCursor().moveToFirst();
                                lineCV.put("NombreGrupo", DSW3.getCursor().getString("Nombre"));
                            } else lineCV.put("NombreGrupo", "*** NO EXISTE ***");
                            lineCV.put("Recargo",0.0f );
                            lineCV.put("TipoRecargo","N");
                            lineCV.put("AutoInsercion","N");
                            lineCV.put("ModoImpresion","N");

                            packs.insert("TMP_PACKS1", lineCV);

                            DSW3.closeDataConnection();
                            DSW3.destroy();
                            DSW2.closeDataConnection();
                            DSW2.destroy();
                        }
                        getDataSourceById("packs").refreshCursor();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContext(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };
        public aProductsHelper.OnSetValueButtonClickModificadoresHandler modifiersValueHandler = new aProductsHelper.OnSetValueButtonClickModificadoresHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {
                    try {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        fpGenericDataSource DSW1  = new fpGenericDataSource(null);
                        DSW1.setConnectionId("main");
                        DSW1.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                        DSW1.activateDataConnection(false);

                        modificadores.clearData("TMP_MODIFICADORES1");
                        for (String code : codes) {
                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            DSW1.setQuery("SELECT * FROM t0_Modificadores where Codigo ='" + quoteLiteral(code) + "'");
                            pCursor DSW2 = DSW1.getCursor();
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.moveToFirst();
                                lineCV.put("Nombre", DSW2.getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");
                            modificadores.insert("TMP_MODIFICADORES1", lineCV);
                        }
                        getDataSourceById("modificadores").refreshCursor();
                        DSW1.closeDataConnection();
                        DSW1.destroy();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContext(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };

        public aProductsHelper.OnSetValueButtonClickSuplementosHandler supplementsValueHandler = new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {
                    try {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        fpGenericDataSource DSW1 = new fpGenericDataSource(null);
                        DSW1.setConnectionId("main");
                        DSW1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                        DSW1.activateDataConnection(false);

                        familySource.clearData("TMP_SUPLEMENTOS1");
                        for (String code : codes) {
                            ContentValues lineCV = new ContentValues();
                            lineCV.put("Codigo", code);
                            DSW1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + quoteLiteral(code) + "'");
                            pCursor DSW2 = DSW1.getCursor();
                            if (DSW2.getCursor().getCount() > 0) {
                                DSW2.moveToFirst();
                                lineCV.put("Nombre", DSW2.getString("Nombre"));
                            } else lineCV.put("Nombre", "*** NO EXISTE ***");
                            familySource.insert("TMP_SUPLEMENTOS1", lineCV);
                        }
                        getDataSourceById("suplementos").refreshCursor();
                        DSW1.closeDataConnection();
                        DSW1.destroy();
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContext(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };

        public aProductsHelper.OnSetValueButtonClickAllergensHandler allergensValueHandler = new aProductsHelper.OnSetValueButtonClickAllergensHandler() {


            @Override
            public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> codes) {
                if (button == 0) {

                    try {

                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                            String codeOrg = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String packOrg = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(packOrg)) return true;
                        }

                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        String jsonS = gson.toJson(codes.toArray(new String[codes.size()]), String[].class);

                        getDataViewById("articulos").EditorCollectionFindByName("Ed_Allergens").SetCurrentValue(jsonS);


                        FillAlergenos();

                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(getCardContext(aProducts_Card.this), pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    }
                }
                return true;
            }
        };


        public aProducts_Card(Object windowParent, Context context) {
            super(null);

            this.dataTable = "tm_Articulos";
            this.keyFields.add("Codigo");
            this.context = context;
            this.setWindowParent(windowParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(720);
            this.setCardWidth(800);
            this.setCardScrolling(false);
            this.operationID = "articulos";
            this.setOnDataActionAlternative(ActionExecuteListener);

        }

        private String quoteLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        public boolean CanChangeTipo() {
            if (IsLineas("suplementos") || IsLineas("modificadores") || IsLineas("packs")) return false;
            return true;
        }

        public void CreateCustomTable() {
            CreateCustomTableTarifas();
            CreateCustomTablePropiedades();
            CreateCustomTableSuplementos();
            CreateCustomTableModificadores();
            CreateCustomTablePacks();
            CreateCustomTablePad();
            CreateCustomTableIExtra();
        }
        public void CreateCustomTableTarifas() {
            try {
                dataSource = getDataSourceById("tarifas");
                dataSource.setQuery("DROP TABLE [TMP_TARIFAS1]");
                dataSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_TARIFAS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [TipoTarifa] nvarchar(1)" + CRLF;
                SQL += ", [Impuesto] nvarchar(20)" + CRLF;
                SQL += ", [Importe] numeric(18,2)";
                SQL += ");";
                dataSource.setQuery(SQL);
                dataSource.executeSQL();
                dataSource.setQuery("SELECT * FROM TMP_TARIFAS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }
        public void CreateCustomTablePropiedades() {
            try {
                articlesSource = getDataSourceById("propiedades");
                articlesSource.setQuery("DROP TABLE [TMP_PROPIEDADES1]");
                articlesSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PROPIEDADES1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [Valor] nvarchar(20)" + CRLF;
                SQL += ", [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));";
                articlesSource.setQuery(SQL);
                articlesSource.executeSQL();
                articlesSource.setQuery("SELECT * FROM TMP_PROPIEDADES1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }

        }
        public void CreateCustomTableSuplementos() {
            try {
                familySource = getDataSourceById("suplementos");
                familySource.setQuery("DROP TABLE [TMP_SUPLEMENTOS1]");
                familySource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_SUPLEMENTOS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", PRIMARY KEY ([Codigo]));";
                familySource.setQuery(SQL);
                familySource.executeSQL();
                familySource.setQuery("SELECT * FROM TMP_SUPLEMENTOS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }
        public void CreateCustomTableModificadores() {
            try {
                modificadores = getDataSourceById("modificadores");
                modificadores.setQuery("DROP TABLE [TMP_MODIFICADORES1]");
                modificadores.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_MODIFICADORES1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", PRIMARY KEY ([Codigo]));";
                modificadores.setQuery(SQL);
                modificadores.executeSQL();
                modificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTablePacks() {
            try {
                packs = getDataSourceById("packs");
                packs.setQuery("DROP TABLE [TMP_PACKS1]");
                packs.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PACKS1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Nombre] nvarchar(80)" + CRLF;
                SQL += ", [Grupo] nvarchar(20)" + CRLF;
                SQL += ", [NombreGrupo] nvarchar(80)";
                SQL += ", [TipoRecargo] nvarchar(1)";
                SQL += ", [Recargo] numeric(18,3)";
                SQL += ", [AutoInsercion] nvarchar(1)";
                SQL += ", [ModoImpresion] nvarchar(1)";
                SQL += ");";
                packs.setQuery(SQL);
                packs.executeSQL();
                packs.setQuery("SELECT * FROM TMP_PACKS1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTablePad() {
            try {
                padSource = getDataSourceById("pad");
                padSource.setQuery("DROP TABLE [TMP_PAD1]");
                padSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_PAD1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Imagen] image" + CRLF;
                SQL += ", [Info] text";
                SQL += ");";
                padSource.setQuery(SQL);
                padSource.executeSQL();
                padSource.setQuery("SELECT * FROM TMP_PAD1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void CreateCustomTableIExtra() {
            try {
                extrasSource = getDataSourceById("iextra");
                extrasSource.setQuery("DROP TABLE [TMP_IEXTRA1]");
                extrasSource.executeSQL();
                String CRLF = "\n";
                String SQL = "";
                SQL = "CREATE TABLE [TMP_IEXTRA1] (" + CRLF;
                SQL += "  [Codigo] nvarchar(50)" + CRLF;
                SQL += ", [Imagen] image" + CRLF;
                SQL += ", [Info] text";
                SQL += ");";
                extrasSource.setQuery(SQL);
                extrasSource.executeSQL();
                extrasSource.setQuery("SELECT * FROM TMP_IEXTRA1");
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public aProductsHelper.OnSetValueButtonClickPropiedadHandler propertyValueHandler = new aProductsHelper.OnSetValueButtonClickPropiedadHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int button, String textOfValue) {
                if (button == 0) {
                    fpGenericDataSource dsw2 = DataSourceFactory.createDataSource(null, "main");

                    QueryAppender.appendAndSetQuery(new StringBuilder("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '").append(quoteLiteral(getDataSourceById("propiedades").getCursor().getString("Codigo"))).append("' and Codigo = '"), textOfValue, "'", dsw2);

                    dsw2.activateDataConnection(false);
                    pCursor PCW2 = dsw2.getCursor();

                    ContentValues cvPropiedad = pBasics.getRecord(getDataSourceById("propiedades").getCursor().getCursor());
                    ContentValues cvValues = new ContentValues();
                    if (PCW2.getCount() > 0) {
                        PCW2.moveToFirst();
                        cvValues.put("Valor", textOfValue);
                        cvValues.put("Valor_Nombre", PCW2.getString("Nombre"));
                    } else {
                        cvValues.put("Valor", "");
                        cvValues.put("Valor_Nombre", "");
                    }
                    getDataSourceById("propiedades").modify("TMP_PROPIEDADES1", cvValues, "Codigo = ?", new String[]{cvPropiedad.getAsString("Codigo")});

                    getDataSourceById("propiedades").refreshCursor();

                    dsw2.closeDataConnection();
                    dsw2.destroy();
                }
                return true;
            }
        };

        public static void setBarcodeValue(aProducts_Card cardInstance, String codigoBarras) {
            cardInstance.applyBarcodeValue(codigoBarras);
        }

        private void applyBarcodeValue(String codigoBarras) {
            try {
                fpGatewayEditText editor = (fpGatewayEditText) getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference();
                editor.SetValue(codigoBarras);
            } catch (Exception e) {}
        }

        public void FillAlergenos() {
            fpGatewayEditPanelLinear propFPLGW1 = (fpGatewayEditPanelLinear) ProductCardComponentGetter.getProductCardComponent(this, "articulos", "Ed_Panel_Allergens");
            fpEditPanelLinear propFPC1 = (fpEditPanelLinear)propFPLGW1.getComponent();

            propFPC1.ClearBodyComponent();

            ConstraintLayout constraintLayout = new ConstraintLayout(aProducts.this.getContext());
            LinearLayout.LayoutParams layoutParamsCLY = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            constraintLayout.setLayoutParams(layoutParamsCLY);
            propFPC1.AddBodyComponent(constraintLayout);

            Flow flow1 = new Flow(aProducts.this.getContext());
            ConstraintLayout.LayoutParams lpFlow1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpFlow1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lpFlow1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            flow1.setLayoutParams(lpFlow1);
            flow1.setWrapMode(Flow.WRAP_CHAIN);
            flow1.setOrientation(Flow.HORIZONTAL);
            flow1.setVerticalGap(15);
            flow1.setHorizontalGap(15);
            flow1.setHorizontalAlign(Flow.HORIZONTAL_ALIGN_START);
            flow1.setHorizontalStyle(Flow.CHAIN_PACKED);
            flow1.setHorizontalBias(0f);
            constraintLayout.addView(flow1);

            ArrayList<Integer> referencedIds = new ArrayList<>();

            if (pBasics.isNotNullAndEmpty((String) ProductCardValueGetter.getProductCardValue(this, "articulos", "Ed_Allergens"))) {
                String[] actualAlergeno = GsonFactory.createPrettyGson().fromJson((String) ProductCardValueGetter.getProductCardValue(this, "articulos", "Ed_Allergens"), String[].class);
                if (actualAlergeno != null) {

                    for (String codeAlergen: actualAlergeno) {
                        ContentValues cvAllergen = cDBAllergens.getAllergen(codeAlergen);
                        if (cvAllergen != null) {
                            Chip chip = new Chip(getContext());
                            chip.setText(cTranslations.GetTranslationForClassCode("ALLE", cvAllergen.getAsString("Codigo"), psCommon.INSTANCE.getCURRENT_LANGUAGE()));
                            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            chip.setCornerRadius(500);
                            chip.setChipBackgroundColor(cvAllergen.getAsInteger("Color") | 0xFF000000);
                            chip.setChipTextColor(manipulateColor(cvAllergen.getAsInteger("Color") | 0xFF000000, 0.6f));
                            chip.setChipIcon(cImage.GetImagefromSvgBytesNew(cvAllergen.getAsByteArray("Imagen"),80,80));
                            chip.setClosable(false);
                            chip.setId(View.generateViewId());
                            referencedIds.add(chip.getId());
                            chip.setSelectable(false);

                            ConstraintLayout.LayoutParams lpChip = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            chip.setLayoutParams(lpChip);
                            constraintLayout.addView(chip);
                        }
                    }
                }
            }

            int[] idArray = new int[referencedIds.size()];
            for (Integer referencedId : referencedIds)
                idArray[referencedIds.indexOf(referencedId)] = referencedId;
            flow1.setReferencedIds(idArray);
        }

        public static Context getCardContext(aProducts_Card card) {return card.context;}

        /**
         * Enables or disables card tabs by license and article type. Every branch ends with
         * Refresh so the tab component redraws after its pages change.
         */
        public void InitTabs() {
            // License kind ONE only hides tabs 7 and 8 and returns early, so the article type is
            // never read and other tabs keep their current state.
            if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) {
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab7", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab8", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                return;
            }
            final String tipoArticulo = (String) ProductCardValueGetter.getProductCardValue(this,"articulos", "Ed_TipoArticulo");

            // A core license without the advanced upgrade keeps only tab 4, and only for article
            // types other than 2 and 3.
            if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab2", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab3", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab7", false);
                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab8", false);

                if (pBasics.isEquals(tipoArticulo, "1"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);
                else if (pBasics.isEquals(tipoArticulo, "2"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                else if (pBasics.isEquals(tipoArticulo, "3"))
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                else
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);

                ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
            } else {
                // Full license: type 1 gets every tab except 6; type 2 gets 3, 6, 7 and 8; type 3
                // and unknown types get 2, 3, 7 and 8.
                if (pBasics.isEquals(tipoArticulo, "1")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else if (pBasics.isEquals(tipoArticulo, "2")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else if (pBasics.isEquals(tipoArticulo, "3")) {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                } else {
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab2", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab3", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab4", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab5", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).DisablePageByCodigo("Ed_Tab6", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab7", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).EnablePageByCodigo("Ed_Tab8", false);
                    ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TabComponent")).Refresh();
                }
            }
        }

        /**
         * Rebuilds the pack group combo from the groups of the given pack, in their stored order.
         * An unknown or empty code leaves the combo with an empty list.
         */
        public void FillPackItems(String Codigo) {
            LookupList = new ArrayList<>();
            fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
            // The code is escaped before being placed between the quotes of the concatenated
            // query.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * from t0_PacksValores where Codigo_Pack = '",escapeSqlText(Codigo),"' order by Orden", source);
            source.activateDataConnection(false);
            pCursor cursor = source.getCursor();
            cursor.moveToFirst();
            while (!cursor.getCursor().isAfterLast()) {
                LookupList.add(new pCommonClases.ComboBoxData(source.getCursor().getString("Codigo"), source.getCursor().getString("Nombre")));
                cursor.moveToNext();
            }

            // The lookup list is attached before the source is closed; the list holds copied
            // strings, so it stays valid after destroy.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupList(LookupList);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupCode("Codigo");
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupName("Nombre");

            source.closeDataConnection();
            source.destroy();
        }

        // The pack type can only be changed while the article has no pack lines.
        public final void updateTipoPackEnabled() {
            // The combo may not exist on this card layout; returning avoids a null cast and call.
            if (ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack") == null) return;
            // Relies on the packs field already holding an open source; this method is to be
            // called after PacksToTable has filled it.
            if (packs.getCursor().getCount()>0) {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack")).setEnabled(false);
            } else {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos", "Ed_TipoPack")).setEnabled(true);
            }
        }

        public void IExtraToTable() {
            try {
                String ArticuloActual;

                // Same rule as the other loaders: no code on insert or with no current row, and
                // nothing is loaded for an article that belongs to another.
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    ArticuloActual=null;
                else {
                    ArticuloActual= getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosInfoExtra where Codigo = '" + escapeSqlText(ArticuloActual) + "'" );
                source.activateDataConnection(false);

                pCursor cursor = source.getCursor();
                String regCode;
                byte[] regImage;
                String regInfo;

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    regCode = cursor.getString("Codigo");
                    cv.put("Codigo",regCode);
                    regImage = cursor.getBlob("Imagen");
                    cv.put("Imagen", regImage);
                    regInfo = cursor.getString("Info");
                    cv.put("Info",regInfo);
                    extrasSource.insert("TMP_IEXTRA1",cv);
                    cursor.moveToNext();
                }
                (getDataSourceById("iextra")).refreshCursor();

                // Counts the source query, not the temporary table, so an article with no stored
                // extra info gets a fresh blank row to edit.
                if (source.getCursor().getCount() <= 0)
                    (getDataSourceById("iextra")).actionInsert();
                else {
                    (getDataSourceById("iextra")).getCursor().moveToFirst();

                }
                source.closeDataConnection();
                source.destroy();
            } catch (Exception e) {
                // Any failure is shown to the user and swallowed; the temporary sources opened
                // before the failure are not closed on that path.
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        public void PadToTable() {
            String articlePadCode;

            try {
                // Written as the inverse of the other loaders' check but with the same outcome: a
                // code only for an existing article on a valid row.
                if (getCardKind() != pEnum.CardKind.Insert && getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    articlePadCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                } else {
                    articlePadCode = null;
                }

                fpGenericDataSource insertedArticlesDB = new fpGenericDataSource(null);
                insertedArticlesDB.setConnectionId("main");
                insertedArticlesDB.setQuery("select * from tm_ArticulosPad where Codigo = '" + escapeSqlText(articlePadCode) + "'");
                insertedArticlesDB.activateDataConnection(false);

                pCursor cursor = insertedArticlesDB.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    String regCode = cursor.getString("Codigo");
                    cv.put("Codigo", regCode);
                    byte[] regImage = cursor.getBlob("Imagen");
                    cv.put("Imagen", regImage);
                    String regInfo = cursor.getString("Info");
                    cv.put("Info", regInfo);
                    padSource.insert("TMP_PAD1", cv);
                    cursor.moveToNext();
                }

                (getDataSourceById("pad")).refreshCursor();

                // Unlike the extra info loader, this counts the temporary table, so rows already
                // present in TMP_PAD1 suppress the blank insert.
                if (padSource.getCursor().getCount() <= 0)
                    (getDataSourceById("pad")).actionInsert();
                else
                    (getDataSourceById("pad")).getCursor().moveToFirst();

                insertedArticlesDB.closeDataConnection();
                insertedArticlesDB.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        public void ModificadoresToTable() {
            try {

                String articleCode;
                // A new article, or a cursor with no current row, has no code; the query then
                // finds no lines and the temporary table stays empty.
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    articleCode=null;
                else {
                    articleCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    // Articles that belong to another one (PerteneceA set) skip loading, leaving
                    // the temporary table untouched.
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource articles = new fpGenericDataSource(null);
                articles.setConnectionId("main");

                // The first query is only a starting point; it is replaced inside the loop before
                // any row is read.
                articles.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                articles.activateDataConnection(false);

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + escapeSqlText(articleCode) + "'");
                source.activateDataConnection(false);

                pCursor cursor = source.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    String regCode = cursor.getString("Codigo_Modificador");
                    cv.put("Codigo",regCode);

                    // Looks up the modifier name for each line; a code missing from
                    // t0_Modificadores gets a visible placeholder instead of being dropped.
                    articles.setQuery("SELECT * FROM t0_Modificadores where Codigo = '" + escapeSqlText(cursor.getString("Codigo_Modificador")) + "'");
                    pCursor c1 = articles.getCursor();
                    c1.moveToFirst();

                    if (c1.getCount()>0)
                        cv.put("Nombre",c1.getString("Nombre"));
                    else
                        cv.put("Nombre","*** NO EXISTE ***");

                    modificadores.insert("TMP_MODIFICADORES1",cv);
                    cursor.moveToNext();
                }

                (getDataSourceById("modificadores")).refreshCursor();

                source.closeDataConnection();
                source.destroy();

                articles.closeDataConnection();
                articles.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }


        public void PacksToTable() {
            String articleCode;
            try {
                if ((getCardKind() == pEnum.CardKind.Insert) || getDataSourceById("articulos").getCursor().getCursor().getPosition()==-1)
                    articleCode=null;
                else {
                    articleCode = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA"))) return;
                }

                fpGenericDataSource articles = new fpGenericDataSource(null);
                articles.setConnectionId("main");
                articles.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' order by Nombre");
                articles.activateDataConnection(false);

                fpGenericDataSource source = new fpGenericDataSource(null);
                source.setConnectionId("main");
                source.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + escapeSqlText(articleCode) + "'");
                source.activateDataConnection(false);

                // This local deliberately shadows the packs field; the copied rows go into
                // this.packs, so the two must not be confused when editing this method.
                fpGenericDataSource packs = new fpGenericDataSource(null);
                packs.setConnectionId("main");
                // Reads TipoPack from the current article row; a new article (articleCode null: insert
                // mode or the cursor before the first row) has no pack kind yet.
                packs.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + escapeSqlText(articleCode == null ? null : getDataSourceById("articulos").getCursor().getString("TipoPack")) + "'");
                packs.activateDataConnection(false);

                pCursor cursor = source.getCursor();

                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("Codigo",cursor.getString("Codigo_Pack"));

                    // Reuses the lookup source by swapping its query per pack line, so each row
                    // costs one extra query. Only active articles of Tipo 1 count as existing; any
                    // other match shows the placeholder name.
                    articles.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Codigo = '" + escapeSqlText(cursor.getString("Codigo_Pack")) + "'");
                    pCursor c1 = articles.getCursor();
                    c1.moveToFirst();

                    if (c1.getCount()>0) {
                        cv.put("Nombre", c1.getString("Nombre"));
                    } else {
                        cv.put("Nombre", "*** NO EXISTE ***");
                    }

                    cv.put("Grupo",cursor.getString("Grupo"));
                    // The group name is looked up within the current article's pack type, so a
                    // group code from another pack type shows the placeholder.
                    packs.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + escapeSqlText(getDataSourceById("articulos").getCursor().getString("TipoPack")) + "' and Codigo = '" + escapeSqlText(cursor.getString("Grupo")) + "'");
                    c1 = packs.getCursor();
                    c1.moveToFirst();
                    if (c1.getCount()>0) {
                        cv.put("NombreGrupo", c1.getString("Nombre"));
                    } else {
                        cv.put("NombreGrupo", "*** NO EXISTE ***");
                    }

                    cv.put("Recargo",cursor.getDouble("Recargo"));

                    if (pBasics.isEquals("I",cursor.getString("TipoRecargo")) || pBasics.isEquals("T",cursor.getString("TipoRecargo"))) {
                        cv.put("TipoRecargo", cursor.getString("TipoRecargo"));
                    } else
                        cv.put("TipoRecargo", "N");


                    // Guard is required because switching on a null String throws
                    // NullPointerException. Only A and F survive; other values become N.
                    if (cursor.getString("AutoInsercion")!=null) {
                        switch (cursor.getString("AutoInsercion")) {
                            case "A":
                                cv.put("AutoInsercion", "A");
                                break;
                            case "F":
                                cv.put("AutoInsercion", "F");
                                break;
                            default:
                                cv.put("AutoInsercion", "N");
                                break;
                        }
                    } else
                        cv.put("AutoInsercion", "N");

                    // Same null guard as above; only F is kept, everything else becomes N.
                    if (cursor.getString("ModoImpresion")!=null) {
                        switch (cursor.getString("ModoImpresion")) {
                            case "F":
                                cv.put("ModoImpresion", "F");
                                break;
                            default:
                                cv.put("ModoImpresion", "N");
                                break;
                        }
                    } else
                        cv.put("ModoImpresion", "N");

                    // Writes through the field, not the local lookup source of the same name.
                    this.packs.insert("TMP_PACKS1",cv);

                    cursor.moveToNext();
                }

                (getDataSourceById("packs")).refreshCursor();

                packs.closeDataConnection();
                packs.destroy();

                source.closeDataConnection();
                source.destroy();

                articles.closeDataConnection();
                articles.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Error,e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * True when the named data source has at least one row; the name must match a registered
         * data source.
         */
        public boolean IsLineas(String TableSource) {
            return (getDataSourceById(TableSource).getCursor().getCursor().getCount()>0);
        }

        /**
         * Doubles single quotes so the value can sit inside a quoted SQL string literal, e.g.
         * O'Brien becomes O''Brien. Null is returned unchanged, so a null code reaches the query
         * as the text "null" in quotes, which matches no row rather than failing.
         */
        private String escapeSqlText(String value) {
            if (value == null) return null;
            return value.replace("'", "''");
        }
        public void PropiedadesToTable() {
            try {
                String Articulo = null;
                // On a new card no stored article is read, so Articulo stays null and every
                // property gets an empty value. If the current article has a non-empty PerteneceA,
                // nothing is loaded and the temporary table stays untouched.
                if (!(this.getCardKind() == pEnum.CardKind.Insert)) if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    Articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                }
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
                superCursor.activateDataConnection(false);
                fpGenericDataSource superCursor2 = new fpGenericDataSource(null);
                superCursor2.setConnectionId("main");
                superCursor2.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
                superCursor2.activateDataConnection(false);
                pCursor superCursor3;
                superCursor3 = superCursor.getCursor();
                superCursor3.moveToFirst();
                while (superCursor3.getCursor().isAfterLast() == false) {
                    // Articulo is also null when the article cursor has no current row (position
                    // -1), which takes the same empty-value path as an insert.
                    if ((Articulo == null) || (this.getCardKind() == pEnum.CardKind.Insert)) {
                        ContentValues values = new ContentValues();
                        values.put("Codigo", superCursor3.getString("Codigo"));
                        values.put("Nombre", superCursor3.getString("Nombre"));
                        values.put("Valor", "");
                        values.put("Valor_Nombre", "");
                        articlesSource.insert("TMP_PROPIEDADES1", values);
                    } else {
                        fpGenericDataSource superCursor4 = new fpGenericDataSource(null);
                        superCursor4.setConnectionId("main");
                        superCursor4.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + pBasics.Normalize(Articulo) + "' and Codigo_Propiedad = '" + pBasics.Normalize(superCursor3.getString("Codigo")) + "'");
                        superCursor4.activateDataConnection(false);
                        ContentValues values = new ContentValues();
                        values.put("Codigo", superCursor3.getString("Codigo"));
                        values.put("Nombre", superCursor3.getString("Nombre"));
                        pCursor superCursor5 = superCursor4.getCursor();
                        superCursor5.moveToFirst();
                        if (superCursor5.getCount() > 0) {
                            // The second data source is re-pointed for each property to look up
                            // the value's name. Its initial ordered query only opens the
                            // connection.
                            superCursor2.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + pBasics.Normalize(superCursor3.getString("Codigo")) + "' and Codigo = '" + pBasics.Normalize(superCursor5.getString("Valor_Propiedad")) + "'");
                            pCursor superCursor6 = superCursor2.getCursor();
                            superCursor6.moveToFirst();
                            // A stored value that no longer exists in t0_PropiedadesValores gets
                            // an empty value, the same as a property with no stored value.
                            if (superCursor6.getCount() > 0) {
                                values.put("Valor", superCursor5.getString("Valor_Propiedad"));
                                values.put("Valor_Nombre", superCursor6.getString("Nombre"));
                            } else {
                                values.put("Valor", "");
                                values.put("Valor_Nombre", "");
                            }
                        } else {
                            values.put("Valor", "");
                            values.put("Valor_Nombre", "");
                        }
                        articlesSource.insert("TMP_PROPIEDADES1", values);
                        superCursor4.closeDataConnection();
                        superCursor4.destroy();
                    }
                    superCursor3.moveToNext();
                }
                // The temporary table is only shown after the "propiedades" source is refreshed,
                // so this must follow all the inserts.
                getDataSourceById("propiedades").refreshCursor();
                superCursor2.closeDataConnection();
                superCursor2.destroy();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        public void SuplementosToTable() {
            try {
                String Articulo = null;
                // Same gate as PropiedadesToTable: nothing is loaded for an article with a
                // non-empty PerteneceA.
                if (!(this.getCardKind() == pEnum.CardKind.Insert)) if (getDataSourceById("articulos").getCursor().getCursor().getPosition() > -1) {
                    Articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                    if (pBasics.isNotNullAndEmpty(getDataSourceById("articulos").getCursor().getString("PerteneceA")))
                        return;
                }
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                superCursor.activateDataConnection(false);

                pCursor superCursor2;
                fpGenericDataSource superCursor3 = new fpGenericDataSource(null);
                superCursor3.setConnectionId("main");
                // On a new card Articulo is null, and String.valueOf turns it into the text
                // "null", which is then matched as an article code.
                superCursor3.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(String.valueOf(Articulo)) + "'");
                superCursor3.activateDataConnection(false);
                superCursor2 = superCursor3.getCursor();
                superCursor2.moveToFirst();
                while (superCursor2.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo", superCursor2.getString("Codigo_Suplemento"));
                    // The first query is replaced for each supplement to check that it is still an
                    // active type-3 article.
                    superCursor.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = '" + pBasics.Normalize(superCursor2.getString("Codigo_Suplemento")) + "'");
                    pCursor superCursor4 = superCursor.getCursor();
                    superCursor4.moveToFirst();
                    if (superCursor4.getCount() > 0) {
                        values.put("Nombre", superCursor4.getString("Nombre"));
                    } else {
                        // A linked supplement that is inactive or missing is still listed, with
                        // this placeholder name, so the link stays visible.
                        values.put("Nombre", "*** NO EXISTE ***");
                    }
                    familySource.insert("TMP_SUPLEMENTOS1", values);
                    superCursor2.moveToNext();
                }
                getDataSourceById("suplementos").refreshCursor();
                superCursor3.closeDataConnection();
                superCursor3.destroy();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * Replaces all modifier links of the article with the rows in modificadores. An empty
         * source leaves the article with no modifiers.
         */
        public boolean TableToModificadores(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                // Delete-then-insert gives replace semantics. The delete runs before the loop, so
                // a failure during the inserts leaves only some links stored.
                MainDataSource.delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = modificadores.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Modificador", superCursor.getString("Codigo"));
                    MainDataSource.insert("tm_ArticulosModificadores", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Replaces all supplement links of the article with the rows of familySource, the same
         * source that SuplementosToTable fills.
         */
        public boolean TableToSuplementos(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = familySource.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Suplemento", superCursor.getString("Codigo"));
                    MainDataSource.insert("tm_ArticulosSuplementos", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Keeps exactly one extra-info row per article code: it deletes the old row and inserts
         * the current image and text from the editors.
         */
        public boolean TableToIExtra(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosInfoExtra where Codigo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosInfoExtra", "Codigo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                ContentValues values = new ContentValues();
                values.put("Codigo", articleCode);
                // The editor values are cast directly. A value of another type throws, which is
                // reported and makes the method return false.
                values.put("Imagen", (byte[]) getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_IExtra").GetCurrentValue());
                values.put("Info", (String) getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").GetCurrentValue());
                MainDataSource.insert("tm_ArticulosInfoExtra", values);
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Same one-row replace as TableToIExtra, using the Pad editors and table.
         */
        public boolean TableToPad(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosPad where Codigo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosPad", "Codigo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                ContentValues values = new ContentValues();
                values.put("Codigo", articleCode);
                values.put("Imagen", (byte[]) getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                values.put("Info", (String) getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
                MainDataSource.insert("tm_ArticulosPad", values);
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        /**
         * Replaces all pack links of the article with the rows in packs, normalising the coded
         * columns to their allowed letters.
         */
        public boolean TableToPacks(String articleCode) {
            try {
                fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                MainDataSource.setConnectionId("main");
                MainDataSource.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                MainDataSource.activateDataConnection(false);
                MainDataSource.delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{
                        pBasics.Normalize(articleCode)
                });
                pCursor superCursor;
                superCursor = packs.getCursor();
                superCursor.moveToFirst();
                while (superCursor.getCursor().isAfterLast() == false) {
                    ContentValues values = new ContentValues();
                    String val = "";
                    values.put("Codigo_Articulo", articleCode);
                    values.put("Codigo_Pack", superCursor.getString("Codigo"));
                    values.put("Grupo", superCursor.getString("Grupo"));
                    values.put("Recargo", superCursor.getDouble("Recargo"));
                    val = superCursor.getString("TipoRecargo");
                    // Only "I" and "T" are kept; any other value, including null, is stored as
                    // "N".
                    if (pBasics.isEquals("I", val))
                        values.put("TipoRecargo", superCursor.getString("TipoRecargo"));
                    else if (pBasics.isEquals("T", val))
                        values.put("TipoRecargo", superCursor.getString("TipoRecargo"));
                    else
                        values.put("TipoRecargo", "N");
                    val = superCursor.getString("AutoInsercion");
                    // A switch on a null String throws NullPointerException. That is caught below,
                    // so a pack with a null AutoInsercion makes the method return false after the
                    // delete has run.
                    switch (val) {
                        case "A":
                            values.put("AutoInsercion", "A");
                            break;

                        case "F":
                            values.put("AutoInsercion", "F");
                            break;

                        default:
                            values.put("AutoInsercion", "N");
                            break;
                    }
                    // Only "F" is kept; every other value is stored as "N". A null value throws,
                    // as for AutoInsercion.
                    val = superCursor.getString("ModoImpresion");
                    switch (val) {
                        case "F":
                            values.put("ModoImpresion", "F");
                            break;

                        default:
                            values.put("ModoImpresion", "N");
                            break;
                    }
                    MainDataSource.insert("tm_ArticulosPacks", values);
                    superCursor.moveToNext();
                }
                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        public boolean TableToTarifas(String articleCode) {
            // In this mode prices come from the card's price editors, not from dataSource. Active
            // tariffs of Tipo 1 map in code order to Ed_Precio_V1..3, and active tariffs of Tipo 2
            // map to Ed_Precio_C4. This branch has no try/catch, so any exception reaches the
            // caller instead of returning false.
            if (hasFewRates()) {
                fpGenericDataSource MainDataSource = app.db.DataSourceFactory.createDataSource(null, "main", "select * from tm_TarifasArticulos");
                MainDataSource.activateDataConnection(false);

                int numero = 1;
                fpGenericDataSource tarifasDataSource = new fpGenericDataSource(null);
                tarifasDataSource.setConnectionId("main");
                tarifasDataSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                tarifasDataSource.activateDataConnection();
                tarifasDataSource.getCursor().moveToFirst();
                while (CursorEndChecker.isCursorAtEnd(tarifasDataSource) == false) {
                    Double importe = 0.0;
                    // The counter moves on for every tariff, so only the first three Tipo 1
                    // tariffs are written. For example, with five active Tipo 1 tariffs, the 4th
                    // and 5th keep their stored prices.
                    if (numero < 4) {
                        String valorImporte = (String) ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_V", numero, getDataViewById("articulos"))).GetValue();
                        try {
                            // Empty or unparsable editor text leaves the price at 0.0 and stores
                            // 0.0; it does not skip the tariff.
                            importe = Double.valueOf(valorImporte);
                        } catch (Exception ex) {
                        }

                        // The query is replaced for each tariff only to test whether a price row
                        // exists. One exists means an update, none means an insert, so each
                        // tariff/article pair keeps at most one row from this method.
                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(tarifasDataSource.getCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", importe);

                            // Only Importe is updated here, so an existing Impuesto on a Tipo 1
                            // tariff is kept. The Tipo 2 update below sets it to null.
                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    tarifasDataSource.getCursor().getString("Codigo"),
                                    articleCode
                            });

                            // Every price write is recorded for tracking and logged with the
                            // written values, on both the update and the insert path.
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", tarifasDataSource.getCursor().getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", importe);
                            values.putNull("Impuesto");
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                    }
                    numero++;
                    tarifasDataSource.getCursor().moveToNext();
                }
                tarifasDataSource.closeDataConnection();
                tarifasDataSource.destroy();

                // The Tipo 2 counter starts at 4 and the limit is "< 5", so only the first active
                // Tipo 2 tariff, in code order, is written, from Ed_Precio_C4.
                numero = 4;
                tarifasDataSource = new fpGenericDataSource(null);
                tarifasDataSource.setConnectionId("main");
                tarifasDataSource.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                tarifasDataSource.activateDataConnection();
                tarifasDataSource.getCursor().moveToFirst();
                while (CursorEndChecker.isCursorAtEnd(tarifasDataSource) == false) {
                    Double importe = 0.0;
                    if (numero < 5) {
                        String valorImporte = (String) ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_C", numero, getDataViewById("articulos"))).GetValue();
                        try {
                            importe = Double.valueOf(valorImporte);
                        } catch (Exception ex) {
                        }

                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(tarifasDataSource.getCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", importe);
                            // Unlike the Tipo 1 update, this clears any existing Impuesto for the
                            // Tipo 2 tariff.
                            values.putNull("Impuesto");

                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    tarifasDataSource.getCursor().getString("Codigo"),
                                    articleCode
                            });

                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", tarifasDataSource.getCursor().getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", importe);
                            values.putNull("Impuesto");
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tarifasDataSource.getCursor().getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + tarifasDataSource.getCursor().getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                    }
                    numero++;
                    tarifasDataSource.getCursor().moveToNext();
                }
                tarifasDataSource.closeDataConnection();
                tarifasDataSource.destroy();

                MainDataSource.refreshCursor();
                MainDataSource.closeDataConnection();
                MainDataSource.destroy();
            } else {
                try {
                    fpGenericDataSource MainDataSource = new fpGenericDataSource(null);
                    MainDataSource.setConnectionId("main");
                    MainDataSource.setQuery("select * from tm_TarifasArticulos");
                    MainDataSource.activateDataConnection(false);
                    pCursor superCursor;
                    // Without few rates, every row of dataSource is upserted with its own Importe
                    // and Impuesto. Tariffs missing from dataSource are left as stored.
                    superCursor = dataSource.getCursor();
                    superCursor.moveToFirst();
                    while (superCursor.getCursor().isAfterLast() == false) {
                        MainDataSource.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + pBasics.Normalize(superCursor.getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                        if (MainDataSource.getCursor().getCount() > 0) {
                            ContentValues values = new ContentValues();
                            values.put("Importe", superCursor.getDouble("Importe"));
                            values.put("Impuesto", superCursor.getString("Impuesto"));

                            MainDataSource.modify("tm_TarifasArticulos", values, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{
                                    superCursor.getString("Codigo"),
                                    articleCode
                            });

                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, superCursor.getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + articleCode + " tariff " + superCursor.getString("Codigo"), pLogger.ConvertContentValues(values));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("Codigo_Tarifa", superCursor.getString("Codigo"));
                            values.put("Codigo_Articulo", articleCode);
                            values.put("Importe", superCursor.getDouble("Importe"));
                            values.put("Impuesto", superCursor.getString("Impuesto"));
                            MainDataSource.insert("tm_TarifasArticulos", values);
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, superCursor.getString("Codigo"), articleCode);
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + articleCode + " tariff " + superCursor.getString("Codigo"), pLogger.ConvertContentValues(values));
                        }
                        superCursor.moveToNext();
                    }
                    MainDataSource.refreshCursor();
                    MainDataSource.closeDataConnection();
                    MainDataSource.destroy();
                } catch (Exception e) {
                    cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                    return false;
                }
            }
            return true;
        }

        /**
         * Upserts one row per property in articlesSource, the same temporary source that
         * PropiedadesToTable fills. Nothing is deleted, so stored properties missing from the
         * source stay unchanged.
         */
        public boolean TableToPropiedades(String articleCode) {
            try {
                fpGenericDataSource superCursor = new fpGenericDataSource(null);
                superCursor.setConnectionId("main");
                superCursor.setQuery("select * from tm_ArticulosPropiedades");
                superCursor.activateDataConnection(false);

                pCursor superCursor2 = articlesSource.getCursor();
                superCursor2.moveToFirst();
                while (superCursor2.getCursor().isAfterLast() == false) {
                    // The query is re-pointed for each property only to decide between update and
                    // insert.
                    superCursor.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = '" + pBasics.Normalize(superCursor2.getString("Codigo")) + "' and Codigo_Articulo = '" + pBasics.Normalize(articleCode) + "'");
                    if (superCursor.getCursor().getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("Valor_Propiedad", superCursor2.getString("Valor"));

                        superCursor.modify("tm_ArticulosPropiedades", values, "Codigo_Propiedad=? and Codigo_Articulo=?", new String[]{
                                superCursor2.getString("Codigo"),
                                articleCode
                        });
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("Codigo_Propiedad", superCursor2.getString("Codigo"));
                        values.put("Codigo_Articulo", articleCode);
                        values.put("Valor_Propiedad", superCursor2.getString("Valor"));
                        superCursor.insert("tm_ArticulosPropiedades", values);
                    }
                    superCursor2.moveToNext();
                }
                superCursor.refreshCursor();
                superCursor.closeDataConnection();
                superCursor.destroy();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                return false;
            }
            return true;
        }

        @Override
        public void beforeClose() {
            // Closes in this order, async reading then port then disposal, and drops the reference
            // so a second close skips it.
            if (scanner!=null) {
                scanner.CloseAsync();
                scanner.ClosePort();
                scanner.DisposePort();
                scanner = null;
            }
            // dataSource alone is checked for null; the other sources are cleared without a check,
            // so they must be set before the card closes.
            if (dataSource != null)
                dataSource.clearData("TMP_TARIFAS1");

            modificadores.clearData("TMP_MODIFICADORES1");
            packs.clearData("TMP_PACKS1");
            padSource.clearData("TMP_PAD1");
            extrasSource.clearData("TMP_IEXTRA1");
            articlesSource.clearData("TMP_PROPIEDADES1");
            familySource.clearData("TMP_SUPLEMENTOS1");
        }
        @Override

        public void createActions() {
            // All product editing actions are attached to the articulos view as custom toolbar
            // buttons, with the action name reused as its id.
            addAction("articulos",0,"Ed_Button_Modificar_Propiedades","Ed_Button_Modificar_Propiedades",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Suplementos","Ed_Button_Modificar_Suplementos",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Modificadores","Ed_Button_Modificar_Modificadores",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Modificar_Allergens","Ed_Button_Modificar_Allergens",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Insertar_Producto","Ed_Button_Insertar_Producto",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Eliminar_Producto","Ed_Button_Eliminar_Producto",pEnum.ToolBarAction.Custom,null);
            addAction("articulos",0,"Ed_Button_Mover_Producto","Ed_Button_Mover_Producto",pEnum.ToolBarAction.Custom,null);

        }
        /**
         * Escapes through String.valueOf, so a null code becomes the quoted literal 'null' instead
         * of failing.
         */
        private String quoted(String value) {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }

        /**
         * Fills the product's prices either straight into the fixed price fields, when there are
         * few rates, or into the TMP_TARIFAS1 grid table with one row per active rate.
         */
        public void TarifasToTable(){
            if (hasFewRates()){
                String articulo = null;
                if (this.getCardKind() != pEnum.CardKind.Insert) {
                    if (getDataSourceById("articulos").getCursor().getCursor().getPosition()>-1) {
                        articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                        String perteneceA = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                        // A product with PerteneceA set belongs to another product, so its prices
                        // are neither loaded into the fields nor into TMP_TARIFAS1.
                        if (pBasics.isNotNullAndEmpty(perteneceA)) return;
                    }
                }

                // On Insert, or when the cursor sits before the first row, articulo stays null;
                // quoted turns it into the text 'null', so the lookup matches no rate row and
                // every field shows 0.0.
                String finalArticulo = articulo;
                fpGenericDataSource ds_tarifaVenta = app.db.DataSourceFactory.createDataSource(null, "main", "SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
                QueryRunner.activateAndMoveFirst(ds_tarifaVenta, false);
                int posTarifa = 1;
                while (!CursorEndChecker.isCursorAtEnd(ds_tarifaVenta)) {
                    // Only the first three active Tipo 1 rates get a field (Ed_Precio_V 1..3);
                    // later rates are still walked but skipped, so posTarifa keeps counting past 3
                    // without touching any component.
                    if (posTarifa < 4) {
                        fpGenericDataSource ds_tarifaArticulo = DataSourceFactory.createDataSource(null,"main");
                        ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(finalArticulo) + " and Codigo_Tarifa = " + quoted(ds_tarifaVenta.getCursor().getString("Codigo")));
                        ds_tarifaArticulo.activateDataConnection(false);
                        ds_tarifaArticulo.getCursor().moveToFirst();
                        Double importe = 0.0;
                        // No price row for this product and rate leaves the field at 0.0 instead
                        // of keeping the last value.
                        if (ds_tarifaArticulo.getCursor().getCount()>0)
                            importe = CursorDoubleReader.readCursorDouble(ds_tarifaArticulo, "Importe");
                        fpGatewayEditText t = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_V", posTarifa, getDataViewById("articulos"));
                        t.SetValue(String.valueOf(importe));
                        ds_tarifaArticulo.closeDataConnection();
                        ds_tarifaArticulo.destroy();
                    }
                    posTarifa++;
                    ds_tarifaVenta.getCursor().moveToNext();
                }
                ds_tarifaVenta.closeDataConnection();
                ds_tarifaVenta.destroy();

                fpGenericDataSource ds_tarifaVenta2 = new fpGenericDataSource(null);
                ds_tarifaVenta2.setConnectionId("main");
                ds_tarifaVenta2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
                QueryRunner.activateAndMoveFirst(ds_tarifaVenta2, false);
                // Tipo 2 rates start at index 4 and only the first one fills Ed_Precio_C 4; with
                // two Tipo 2 rates, the second reaches posTarifa 5 and is skipped.
                posTarifa = 4;
                while (!CursorEndChecker.isCursorAtEnd(ds_tarifaVenta2)) {
                    if (posTarifa < 5) {
                        fpGenericDataSource ds_tarifaArticulo = DataSourceFactory.createDataSource(null,"main");
                        ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(finalArticulo) + " and Codigo_Tarifa = " + quoted(ds_tarifaVenta2.getCursor().getString("Codigo")));
                        ds_tarifaArticulo.activateDataConnection(false);
                        ds_tarifaArticulo.getCursor().moveToFirst();
                        Double importe = 0.0;
                        if (ds_tarifaArticulo.getCursor().getCount()>0)
                            importe = CursorDoubleReader.readCursorDouble(ds_tarifaArticulo, "Importe");
                        fpGatewayEditText t = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Precio_C", posTarifa, getDataViewById("articulos"));
                        t.SetValue(String.valueOf(importe));
                        ds_tarifaArticulo.closeDataConnection();
                        ds_tarifaArticulo.destroy();
                    }
                    posTarifa++;
                    ds_tarifaVenta2.getCursor().moveToNext();
                }
                ds_tarifaVenta2.closeDataConnection();
                ds_tarifaVenta2.destroy();
            } else {
                try {
                    String articulo = null;
                    if (this.getCardKind() != pEnum.CardKind.Insert) {
                        if (getDataSourceById("articulos").getCursor().getCursor().getPosition()>-1) {
                            articulo = getDataSourceById("articulos").getCursor().getString("Codigo");
                            String perteneceA = getDataSourceById("articulos").getCursor().getString("PerteneceA");
                            if (pBasics.isNotNullAndEmpty(perteneceA)) return;
                        }
                    }
                    // Cleared first so repeated calls do not stack duplicate rate rows in the
                    // grid.
                    dataSource.clearData("TMP_TARIFAS1");
                    fpGenericDataSource ds_tarifa = new fpGenericDataSource(null);
                    ds_tarifa.setConnectionId("main");
                    // Ordered by Tipo so the grid lists all rates of one type together.
                    ds_tarifa.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
                    ds_tarifa.activateDataConnection(false);
                    pCursor cursor1 = ds_tarifa.getCursor();
                    cursor1.moveToFirst();
                    while (!cursor1.getCursor().isAfterLast()) {
                        // Only an existing, positioned product has prices to read; any other case
                        // gets a blank row with Importe 0 and empty Impuesto so every active rate
                        // still appears.
                        if ((articulo != null) && (this.getCardKind() != pEnum.CardKind.Insert)) {
                            fpGenericDataSource ds_tarifaArticulo = new fpGenericDataSource(null);
                            ds_tarifaArticulo.setConnectionId("main");
                            ds_tarifaArticulo.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = " + quoted(articulo) + " and Codigo_Tarifa = " + quoted(cursor1.getString("Codigo")));
                            ds_tarifaArticulo.activateDataConnection(false);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Codigo", cursor1.getString("Codigo"));
                            contentValues.put("Nombre", cursor1.getString("Nombre"));
                            contentValues.put("TipoTarifa", cursor1.getString("Tipo"));
                            pCursor cursorTarifa = ds_tarifaArticulo.getCursor();
                            cursorTarifa.moveToFirst();
                            if (cursorTarifa.getCount() > 0) {
                                contentValues.put("Importe", cursorTarifa.getDouble("Importe"));
                                contentValues.put("Impuesto", cursorTarifa.getString("Impuesto"));
                            } else {
                                contentValues.put("Importe", 0);
                                contentValues.put("Impuesto", "");
                            }
                            dataSource.insert("TMP_TARIFAS1", contentValues);
                            ds_tarifaArticulo.closeDataConnection();
                            ds_tarifaArticulo.destroy();
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("Codigo", cursor1.getString("Codigo"));
                            contentValues.put("Nombre", cursor1.getString("Nombre"));
                            contentValues.put("TipoTarifa", cursor1.getString("Tipo"));
                            contentValues.put("Importe", 0);
                            contentValues.put("Impuesto", "");
                            dataSource.insert("TMP_TARIFAS1", contentValues);
                        }
                        cursor1.moveToNext();
                    }
                    ds_tarifa.closeDataConnection();
                    ds_tarifa.destroy();
                    // The grid cursor is refreshed once after all inserts so it shows the rebuilt
                    // table.
                    dataSource.refreshCursor();
                } catch (Exception x) {
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, x.getMessage(), x.getStackTrace());
                }
            }
        }

        /**
         * Builds the whole card. The data sources and tables are created first, because every
         * addEditor call after that looks its fields up by source id.
         */
        @Override
        public void createFields() {

            // The data sources must exist before the editors are added. fieldCollectionFindByName
            // and getDataSourceById are called on them throughout this method.
            CreateCustomTable();
            // The per-product tariff table is only built when there are many rates. With few rates
            // the prices are edited inline on the basic tab instead, and the tariffs tab is hidden
            // further down.
            if (!hasFewRates()) {
                TarifasToTable();
            }
            PropiedadesToTable();
            SuplementosToTable();
            ModificadoresToTable();
            PacksToTable();
            PadToTable();
            IExtraToTable();


            // Root tab container. Every TabPage below uses it as parent, so it must be added
            // before any of them.
            addEditor("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);

            // The tab colour tells the user whether they are editing (green) or inserting (blue).
            // Other card kinds keep the default colour.
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            }
            if (this.getCardKind() == pEnum.CardKind.Insert) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
            }

            //region Datos Basicos
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

            //region Main Panel
            addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);
            // The main panel uses a borderless transparent label style, so code, state and flags
            // read as part of the tab rather than as a framed group.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("articulos").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), this.getDataSourceById("articulos").fieldCollectionFindByName("Estado") , "DM_ESTADO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), this.getDataSourceById("articulos").fieldCollectionFindByName("Visible") , "DM_VISIBLE", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), this.getDataSourceById("articulos").fieldCollectionFindByName("Favorito") , "DM_FAVORITO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelMain") , 410, 16, 130, 65, cCommon.getLanguageString(R.string.ProductoPeso), this.getDataSourceById("articulos").fieldCollectionFindByName("Balanza") , "DM_BALANZA_ARTICULO", 0);
            // The product image shows the product colour as well. Its colour field is attached
            // further down, once the rest of the basic data is in place.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("articulos").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0)
                    .setImageRounded(true);

            // Read-only flag icon that goes before the first-language name field. It has no bound
            // field and no caption.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);


            // On full-size screens the name gets a fixed width. On smaller screens it is sized by
            // the layout instead.
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("articulos").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", 0);
            }

            // The kitchen name is only offered when production or modifiers are active. Later code
            // that touches Ed_NombreCocina checks the same condition, because the editor does not
            // exist otherwise.
            if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                if (pBasics.IsFullSize()) {
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), this.getDataSourceById("articulos").fieldCollectionFindByName("NombreCocina") , "DM_NOMBRE_60", 0);
                } else {
                    // On small screens the kitchen name gets its own flag icon in front of it,
                    // matching the name row above.
                    addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First_C", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 70, 55, 55, "", null, "DM_NOMBRE_60", 0)
                            .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), this.getDataSourceById("articulos").fieldCollectionFindByName("NombreCocina") , "DM_NOMBRE_60", 0);
                }
                // With a core licence, the kitchen name becomes read-only unless the required
                // add-on is present. Each of these two checks can set read-only on its own.
                if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade))) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
                if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
            }

            // The vending code field only appears when a vending machine device is configured. It
            // is bound to the VendingCode field.
            if (dDevices.isDeviceVendingMachineConfigured()) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_VendingMachine", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), this.getDataSourceById("articulos").fieldCollectionFindByName("VendingCode") , "DM_NOMBRE_60", 0);
            }

            // The second-language name row appears only when exactly two languages exist. With
            // more than two, the multi-language dialog on Ed_Nombre is used instead, as set up in
            // the translations region.
            if (cTranslations.GetCount()==2) {
                addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 55, 55, "", null, "DM_NOMBRE_60", 0)
                        .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

                if (pBasics.IsFullSize()) {
                    // This second-language name editor is not bound to a data field (the source is
                    // null). Its value has to be read and stored by other code.
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 350, 65, cCommon.getLanguageString(R.string.Nombre), null , "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre), null , "DM_NOMBRE_60", 0);
                }

                if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                    if (pBasics.IsFullSize()) {
                        // The second-language kitchen name is unbound as well. It exists only when
                        // production or modifiers are active, just like the first-language one.
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 71, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    } else {
                        addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second_C", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 71, 55, 55, "", null, "DM_NOMBRE_60", 0)
                                .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 21, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    }
                }

            }
            //endregion

            if (hasFewRates()) {

                //region Panel Precios 1
                if (pBasics.IsFullSize()) {
                    // The inline price panels replace the tariffs tab when there are few rates.
                    // The panel and the tab are mutually exclusive through hasFewRates().
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -1, -2, null, null, "DM_NOMBRE_60", 0);
                }
                // The label class reflects insert versus edit mode, so the price panel styling
                // matches the card state.
                if (this.getCardKind()==pEnum.CardKind.Insert) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                } else {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");
                }
                // One price editor per active sale tariff, at most three
                fpGenericDataSource aux = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                // The cursor is positioned before looping. An empty result leaves isAtEnd true
                // straight away, and then no editor is added.
                aux.getCursor().moveToFirst();
                int iCol=1;
                while (CursorEndChecker.isCursorAtEnd(aux) == false) {
                    // The counter keeps advancing past three. Any extra tariffs are skipped, not
                    // shown, so a fourth sale tariff gets no inline editor.
                    if (iCol<4) {
                        String sColumn = "Ed_Precio_V" + iCol;
                        // The editor name carries the column index, for example the second active
                        // tariff becomes Ed_Precio_V2. Code reading prices back by name depends on
                        // this pattern.
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, sColumn, this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"), iCol, 72, 140, 65, aux.getCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    iCol++;
                    aux.getCursor().moveToNext();
                }
                // The connection is closed and the source destroyed before aux is reused for the
                // second query.
                aux.closeDataConnection();
                aux.destroy();
                //endregion

                //region Panel Precios 2
                if (pBasics.IsFullSize()) {
                    // A second price panel for the other tariff kind (Tipo = 2). On small screens
                    // it is placed on the next row.
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                } else {
                    addEditor("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 73, -1, -2, null, null, "DM_NOMBRE_60", 0);
                }
                // This panel uses the "More" label classes, so it is styled apart from the first
                // price panel.
                if (this.getCardKind()==pEnum.CardKind.Insert) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                } else {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");
                }
                // Active tariffs of type 2, also in code order. Numbering continues at 4, so the
                // first one becomes Ed_Precio_C4.
                aux = QueryDataSourceOpener.open(null,"main","SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                aux.getCursor().moveToFirst();
                iCol=4;
                while (CursorEndChecker.isCursorAtEnd(aux) == false) {
                    // Only the first tariff of this kind gets an editor. Later rows just advance
                    // the counter.
                    if (iCol<5) {
                        String sColumn = "Ed_Precio_C" + iCol;
                        addEditor("articulos", pEnum.EditorKindEnum.Edit, sColumn, this.getDataViewById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), iCol, 72, 140, 65, aux.getCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    iCol++;
                    aux.getCursor().moveToNext();
                }
                // This source is released the same way as the first one once the loop ends.
                aux.closeDataConnection();
                aux.destroy();
                //endregion
            }

            // The fiscal product id is only asked for in the Peru and Costa Rica regions.
            if ((cCommon.IsRegionPeru()) || (cCommon.IsRegionCostaRica())) {
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_IdFiscal", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 180, 160, 65, cCommon.getLanguageString(R.string.Art_Id_Fiscal), this.getDataSourceById("articulos").fieldCollectionFindByName("IdFiscal") , "DM_NOMBRE_50", 0);
            }

            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), this.getDataSourceById("articulos").fieldCollectionFindByName("CodBarras") , "DM_NOMBRE_50", 0);
            // The scanner is loaded on every card creation. A camera scanner and a triggered
            // scanner each switch on their own barcode mode in the field.
            scanner = dDevices.loadDeviceScanner();
            if (scanner != null) {
                if (scanner.IsCamera()) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
                }
                if (scanner.IsTriggered()) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcode(true);
                    // A triggered scanner needs the device reference as well as the flag, so the
                    // field can fire that device.
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcodeDevice(scanner);
                }
                // The listener is attached before InitAsync, so no read that arrives during
                // initialisation is lost.
                scanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(String serial) {
                        // Scanned data is handled on the UI thread
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                aProducts_Card.setBarcodeValue(aProducts_Card.this, serial);
                            }
                        });
                    }
                });
                // Initialisation is asynchronous. The card keeps building while the device starts.
                scanner.InitAsync();
            }

            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), this.getDataSourceById("articulos").fieldCollectionFindByName("Familia") , "DM_FAMILIA", 0);

            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_UnidadDefecto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 300, 180, 160, 65, cCommon.getLanguageString(R.string.UnidadDefecto), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadDefecto") , "DM_NUMERIC_3DEC", 0);

            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), this.getDataSourceById("articulos").fieldCollectionFindByName("IVA") , "DM_IMPUESTOS", 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), this.getDataSourceById("articulos").fieldCollectionFindByName("IVA2") , "DM_IMPUESTOS", 0);

            // The pack article type is only offered with the advanced upgrade. Otherwise a domain
            // without packs is used.
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), this.getDataSourceById("articulos").fieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), this.getDataSourceById("articulos").fieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO_NOPACK", 0);
            }

            // When the region config does not allow changing prices on the ticket, the free-price
            // combo uses a domain limited to "never".
            if (fpRegionData.getConfigBoolean("CHANGE_PRICE_TICKET") == false) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), this.getDataSourceById("articulos").fieldCollectionFindByName("PrecioLibre") , "DM_PRECIOLIBRE_NEVER", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), this.getDataSourceById("articulos").fieldCollectionFindByName("PrecioLibre") , "DM_PRECIOLIBRE", 0);
            }

            // The age verification switch only appears when the AGEV config is on.
            if (fpRegionData.getConfigBoolean("AGEV")) {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab1") , 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), this.getDataSourceById("articulos").fieldCollectionFindByName("AgeVerification") , "DM_ACTIVO", 0);
            }

            // The image editor also shows the product colour, taken from the Color field.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(this.getDataSourceById("articulos").fieldCollectionFindByName("Color"));
            //endregion

            //region Tarifas
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);
            // Per-product tariff grid, bound to the "tarifas" source. Only the amount and tax
            // columns are editable (false = not read-only).
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15") , 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), this.getDataSourceById("tarifas") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_TARIFFS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("tarifas").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("tarifas").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), this.getDataSourceById("tarifas").fieldCollectionFindByName("TipoTarifa") , "DM_TIPO_TARIFA", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), this.getDataSourceById("tarifas").fieldCollectionFindByName("Importe") , "DM_MONEY", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas") , 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), this.getDataSourceById("tarifas").fieldCollectionFindByName("Impuesto") , "DM_IMPUESTOS", false, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
            // Grid edits are written to the temporary table TMP_TARIFAS1, with rows identified by
            // Codigo.
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
            // The tax per tariff may be left empty.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TarifaImpuesto").setValueMandatory(false);
            //endregion

            //region Stocks
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), this.getDataSourceById("articulos").fieldCollectionFindByName("StMin") , "DM_NUMERIC_3DEC", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), this.getDataSourceById("articulos").fieldCollectionFindByName("StMax") , "DM_NUMERIC_3DEC", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 90, 230, 65, cCommon.getLanguageString(R.string.Controla_Stocks), this.getDataSourceById("articulos").fieldCollectionFindByName("ControlaStock") , "DM_CONTROLASTOCK", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), this.getDataSourceById("articulos").fieldCollectionFindByName("VenderSinStock") , "DM_ESTADO", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 150, -2, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), this.getDataSourceById("articulos").fieldCollectionFindByName("Devolucion") , "DM_DEVOLUCION", 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadCodigo") , "DM_UNIDADES", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 220, 150, 65, cCommon.getLanguageString("Medida"), this.getDataSourceById("articulos").fieldCollectionFindByName("UnidadValor") , "DM_NUMERIC_4DEC", 0);
            // Current stock is shown read-only and has no bound field, so its value has to be
            // filled in by other code.
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2") , 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null , "DM_NUMERIC_2DEC", true, 0);
            //endregion

            //region Clasificaciones
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3") , 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            // The classifications grid is read-only. Changes go through the Modificar button
            // action.
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3") , 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), this.getDataSourceById("propiedades") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_GROUPS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("propiedades").fieldCollectionFindByName("Codigo") , "DM_CODIGO_20", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("propiedades").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Propiedades") , 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), this.getDataSourceById("propiedades").fieldCollectionFindByName("Valor_Nombre") , "DM_NOMBRE_60", true, 0);

            // The button action is looked up by the same name as the editor. Both names have to
            // stay in step.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Propiedades"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
            //endregion

            //region Suplementos
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 20, 27, -2, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaSuplementos") , "DM_FUERZASUPLEMENTOS", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4") , 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), this.getDataSourceById("suplementos") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_SUPPLEMENTS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Suplementos") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("propiedades").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Suplementos") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("propiedades").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Suplementos"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
            //endregion

            //region Modificadores y Grupos de Producción
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);

            // The force-modifiers switch is narrower on small screens, and its height is left to
            // the layout.
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 400, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, -2, cCommon.getLanguageString(R.string.Fuerza_Modificadores), this.getDataSourceById("articulos").fieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            }
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 155, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
                // The production order combo is left out for the ONE licence, both here and in the
                // small-screen branch.
                if (aProducts.this.licenseKind != cLicenseManager.LicenseKind.ONE) {
                    addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 155, 65, cCommon.getLanguageString(R.string.Orden_produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION", 0);
                }
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_PreparationTime", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 600, 27, 200, 65, cCommon.getLanguageString(R.string.PreparationTime), this.getDataSourceById("articulos").fieldCollectionFindByName("PreparationTime"), "DM_NUMERIC_0DEC", 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 130, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
                if (aProducts.this.licenseKind != cLicenseManager.LicenseKind.ONE) {
                    addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 130, 65, cCommon.getLanguageString(R.string.Orden_produccion), this.getDataSourceById("articulos").fieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION", 0);
                }
                addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_PreparationTime", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5"), 50, 27, 130, 65, cCommon.getLanguageString(R.string.PreparationTime), this.getDataSourceById("articulos").fieldCollectionFindByName("PreparationTime"), "DM_NUMERIC_0DEC", 0);
            }
            // The allergens text is bound to the Allergens field. A button and a linear panel for
            // editing allergens go next to it.
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 51, 28, 0, 65, cCommon.getLanguageString(R.string.Allergens), this.getDataSourceById("articulos").fieldCollectionFindByName("Allergens") , "DM_NOMBRE_60", 0);
            if (pBasics.IsFullSize()) {
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, 120, 60, cCommon.getLanguageString(R.string.Modificar_Allegens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, -1, -2, cCommon.getLanguageString(R.string.Allergens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar_Modifiers), null, null, 0);
            } else {
                addEditor("articulos", pEnum.EditorKindEnum.PanelLinear, "Ed_Panel_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 29, -1, -2, cCommon.getLanguageString(R.string.Allergens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Allergens", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 52, 30, 120, 60, cCommon.getLanguageString(R.string.Modificar_Allegens), null, null, 0);
                addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 510, 30, 120, 60, cCommon.getLanguageString(R.string.Modificar_Modifiers), null, null, 0);
            }
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Panel_Allergens").setLabelClass("Separator");
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5") , 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), this.getDataSourceById("modificadores") , false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_PRODUCT_MODIFIERS_GRID_BODY");
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Modificadores") , 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("modificadores").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Modificadores") , 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("modificadores").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Allergens").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Allergens"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Modificar_Modificadores"));

            // Changing the production group refreshes which production printers are shown.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(final Object entry, final Object value) {
                    aProducts_Card.this.showProductionPrinters(entry, value);
                }
            });

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
            //endregion

            //region Packs
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), this.getDataSourceById("articulos").fieldCollectionFindByName("TipoPack") , "DM_PACKS", 0);
            // Changing the pack type refills the pack items. The value is cast to String, so the
            // DM_PACKS domain must deliver strings.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoPack").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(final Object entry, final Object value) {
                    FillPackItems((String)value);
                }
            });
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Mover_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Mover), null, null, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 510, 80, 100, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);
            // Pack grid. Surcharge type, surcharge, insertion and print mode are editable, and the
            // rest is read-only.
            addEditor("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6") , 20, 100, 960, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), this.getDataSourceById("packs") , false, "", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 170, 140, 0, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("packs").fieldCollectionFindByName("Codigo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 390, 0, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("packs").fieldCollectionFindByName("Nombre") , "DM_NOMBRE_60", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 200, 0, cCommon.getLanguageString(R.string.Grupo), this.getDataSourceById("packs").fieldCollectionFindByName("NombreGrupo") , "DM_CODIGO_50", true, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoRecargo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 200, 0, cCommon.getLanguageString(R.string.PACK_TIPO_RECARGO), this.getDataSourceById("packs").fieldCollectionFindByName("TipoRecargo") , "DM_TIPO_RECARGO", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.Edit, "Ed_Recargo_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 110, 0, cCommon.getLanguageString(R.string.PACK_RECARGO), this.getDataSourceById("packs").fieldCollectionFindByName("Recargo") , "DM_MONEY", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Insercion_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_INSERCION), this.getDataSourceById("packs").fieldCollectionFindByName("AutoInsercion") , "DM_AUTOINSERCION", false, 0);
            addEditor("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_ModoImpresion_Packs", this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs") , 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_MODOIMPRESION), this.getDataSourceById("packs").fieldCollectionFindByName("ModoImpresion") , "DM_PACKMODOIMPRESION", false, 0);

            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
            // Pack edits are written to TMP_PACKS1, keyed on Codigo plus Grupo. The same product
            // may appear once per group.
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditTable("TMP_PACKS1");
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditClaves(new String[]{"Codigo","Grupo"});

            // The surcharge amount is only editable when the surcharge type is "I"
            this.getDataViewById("articulos").EditorCollectionFindByName("Gr_Packs").setComboValueChangedListener(new fpEditor.OnComboValueChangedListener() {
                @Override
                public void ValueChanged(final Object entry, fpEditor iEd, ArrayList<fpEditor> forceEditors, Object sValue) {
                    if (iEd != null) {
                        if ((pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", iEd.getEditorName())) && (sValue != null)) {
                            if (((String)sValue).equals("I")) {
                                if (forceEditors!=null) {
                                    for (fpEditor edx: forceEditors) {
                                        if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                            ((fpEditText) edx.getComponentReference()).setEnabled(true);
                                        }
                                    }
                                }
                            } else {
                                // Any type other than "I" disables the amount and resets it to
                                // "0", so no stale surcharge is kept.
                                if (forceEditors!=null) {
                                    for (fpEditor edx: forceEditors) {
                                        if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                            ((fpEditText) edx.getComponentReference()).setEnabled(false);
                                            ((fpEditText) edx.getComponentReference()).SetValue("0");
                                        }
                                    }
                                }
                            }
                        }
                        // A cleared type has the same effect as a non-"I" type: the amount is
                        // disabled and set to "0".
                        if ((pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", iEd.getEditorName())) && (sValue == null)) {
                            if (forceEditors!=null) {
                                for (fpEditor edx: forceEditors) {
                                    if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", edx.getEditorName())) {
                                        ((fpEditText) edx.getComponentReference()).setEnabled(false);
                                        ((fpEditText) edx.getComponentReference()).SetValue("0");
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // A surcharge type is required for every pack row.
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoRecargo_Packs").setValueMandatory(true);

            //endregion

            //region InfoKiosk
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.InfoKiosk), null, null, 0);
            // The InfoKiosk tab edits the "pad" data source image and text, not the product
            // record.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("pad").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            addEditor("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab7") , 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), this.getDataSourceById("pad").fieldCollectionFindByName("Info") , "DM_MEMO", false, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);

            // Multi-language info text is offered as soon as a second language exists.
            if (cTranslations.GetCount()>1) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        // The dialog is created for each click with the pad translation context.
                        // It gets the current list, and the card code, native text and name as
                        // they stand on the card.
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.this.getContext());
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).ISPAD = true;
                        ((aMultiLanguage)dialog).CLASE = "PROD";
                        ((aMultiLanguage)dialog).CODIGO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Info_Pad");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = padTranslations;
                        // On close, the dialog's result is kept only when data changed. Otherwise
                        // the list that was passed in is kept.
                        dialog.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    padTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    padTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        // Building the layout opens the dialog, so every field must be set before
                        // this call.
                        dialog.createLayout("main");
                    }
                });
            }
            //endregion

            //region InfoKvm
            addEditor("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab8",  this.getDataViewById("articulos").EditorCollectionFindByName("Ed_TabComponent") , 20, 80, 300, 300, cCommon.getLanguageString(R.string.InfoKvm), null, null, 0);
            // The InfoKvm tab uses the "iextra" source and translation class "PROI". Otherwise it
            // mirrors InfoKiosk.
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), this.getDataSourceById("iextra").fieldCollectionFindByName("Imagen") , "DM_IMAGEN", 0);
            addEditor("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0)
                    .setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            addEditor("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_IExtra", this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8") , 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), this.getDataSourceById("iextra").fieldCollectionFindByName("Info") , "DM_MEMO", false, 0);
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen_IExtra").setImageSize(pEnum.imageSize.Big);

            if (cTranslations.GetCount()>1) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Info_IExtra").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.this.getContext());
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).ISPAD = true;
                        ((aMultiLanguage)dialog).CLASE = "PROI";
                        ((aMultiLanguage)dialog).CODIGO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Info_IExtra");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = iextraTranslations;
                        // As with the pad dialog, the list is only replaced when the dialog
                        // reports changed data.
                        dialog.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    iextraTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    iextraTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        dialog.createLayout("main");
                    }
                });
            }
            //endregion

            //region Cargar Acciones
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Insertar_Producto"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Eliminar_Producto"));
            this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Button_Mover_Producto").setActionOnClick(this.getDataActionById("articulos").actionCollectionFindByName("Ed_Button_Mover_Producto"));

            //endregion

            //region Traducciones
            if (cTranslations.GetCount()>2) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object entry, fpEditor sourceEditor) {
                        final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.this.getContext());
                        ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        dialog.setCardKind(pEnum.CardKind.Unbound);
                        dialog.setCardParent(getWindowParent());
                        ((aMultiLanguage)dialog).CLASE = "PROD";
                        ((aMultiLanguage)dialog).CODIGO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                        ((aMultiLanguage)dialog).TEXTONATIVO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).ENTITYNAME = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                        ((aMultiLanguage)dialog).TRANSLATION_VALUES = nameTranslations;
                        // The changed result replaces nameTranslations. Otherwise the list passed
                        // in is kept.
                        dialog.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean dataChanged) {
                                if (dataChanged) {
                                    nameTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                } else {
                                    nameTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                }
                            }
                        });
                        dialog.createLayout("main");
                    }
                });
                // Kitchen-name translations need the same production/modifiers condition under
                // which Ed_NombreCocina was added.
                if ((pAssist.isProductionActive())||(pAssist.isModifiersActive())) {
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setTextMultiLanguage(true);
                    this.getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object entry, fpEditor sourceEditor) {
                            final fpGenericData dialog = new aMultiLanguage(getWindowParent(), aProducts_Card.this.getContext());
                            ((aMultiLanguage)dialog).setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                            dialog.setCardKind(pEnum.CardKind.Unbound);
                            dialog.setCardParent(getWindowParent());
                            ((aMultiLanguage)dialog).CLASE = "NCOC";
                            ((aMultiLanguage)dialog).CODIGO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Codigo");
                            ((aMultiLanguage)dialog).TEXTONATIVO = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_NombreCocina");
                            ((aMultiLanguage)dialog).ENTITYNAME = (String)ProductCardValueGetter.getProductCardValue(aProducts_Card.this,"articulos","Ed_Nombre");
                            ((aMultiLanguage)dialog).TRANSLATION_VALUES = kitchenNameTranslations;
                            // The kitchen-name list is kept or replaced on close, following the
                            // same rule as the other dialogs.
                            dialog.setOnWindowCloseListener(new OnWindowCloseListener() {
                                @Override
                                public void listener(boolean dataChanged) {
                                    if (dataChanged) {
                                        kitchenNameTranslations = ((aMultiLanguage)dialog).RESULT_TRANSLATION_VALUES;
                                    } else {
                                        kitchenNameTranslations = ((aMultiLanguage)dialog).TRANSLATION_VALUES;
                                    }
                                }
                            });
                            dialog.createLayout("main");
                        }
                    });
                }
            }
            //endregion

            if (!cKdsCommon.isDeviceConfigured()) {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8").setTabVisible(true);
            } else {
                this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab8").setTabVisible(true);
            }

            // With few rates, prices are edited inline, so the tariffs tab is hidden.
            if (hasFewRates()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
            // The ONE licence hides the stocks tab.
            if (aProducts.this.licenseKind == cLicenseManager.LicenseKind.ONE) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
            if (!pAssist.isClassificationsActive()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);
            if (!pAssist.isPacksActive()) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);
            // The modifiers/production tab stays visible if production, modifiers or a KDS device
            // is active.
            if ((!pAssist.isProductionActive())&&(!pAssist.isModifiersActive())&&(!cKdsCommon.isDeviceConfigured())) this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false); else this.getDataViewById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);

        }

        @Override
        public void createFilterBar() { }

        @Override
        public void createToolBar() { }

        @Override
        public void createFooterBar() { }

        @Override
        public void createDataConnection() { }

        @Override
        public void manuallyDestroyComponents() {
            // para remover los eventos del datasource
            getDataSourceById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
            getDataSourceById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
            // The scanner may never have been created, so it is closed only when present.
            if (scanner!=null)
                scanner.CloseAsync();
        }



        @Override
        public void manuallyCreateComponents() {
            // Post listeners are attached here and must be removed in manuallyDestroyComponents
            // with the same references, or they would keep firing after the card closes.
            getDataSourceById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
            getDataSourceById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
        }


        @SuppressWarnings("ConstantConditions")
        @Override
        public void viewInitialized() {

            ((fpEditText)((fpGatewayEditText)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_Allergens")).getComponent()).setVisibility(View.GONE);

            FillAlergenos();

            // The rates grid is shown only when there are at most 3 price levels.
            if (hasFewRates()) TarifasToTable();

            // An empty or null unit code defaults to "U".
            if (!pBasics.isNotNullAndEmpty((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_CodigoUnidades"))) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");
            }

            if (getCardKind()== pEnum.CardKind.Edit) {
                // Stock display below runs only for PRO or SERVER licences. Any other licence
                // kind, including a null licenseKind, leaves Ed_StockActual as loaded.
                if (licenseKind != cLicenseManager.LicenseKind.PRO && licenseKind != cLicenseManager.LicenseKind.SERVER) ;
                else {
                    // A product that does not control stock (anything but "S") shows "N/A" and the
                    // stock field is locked, so no stock figure can be typed in.
                    if (!pBasics.isEquals("S", (String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_Controla"))) {
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                        ((fpGatewayEditText)getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                    } else {
                        // The connection id must be set before FillStocksInfo so the stock is read
                        // under the current training user's connection.
                        cDocument.setConnectionId(psCommon.INSTANCE.getMTrainingUsuario());
                        cPersistProducts.cArticulo article = new cPersistProducts.cArticulo();
                        article.codigo = (String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_Codigo");
                        article.controlastock = true;
                        article.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistProducts.cArticulo mArticulo) {
                                // Stock arrives through the listener rather than as a return
                                // value, so the field is only updated once FillStocksInfo reports
                                // back.
                                getDataViewById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(article.stockactual));
                            }
                        });
                        article.FillStocksInfo();
                    }
                }
            }

            if (getCardKind()== pEnum.CardKind.Insert) {

                // Each remembered value from the last saved product is copied only when non-empty.
                // A null or "" leaves the editor's own default in place.
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                // Ed_Balanza may not exist on this card, so it is looked up first and skipped when
                // absent.
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza))
                    if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Balanza")==null) {

                    } else {
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                    }
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo))
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);

                // A family code handed in for auto-creation overrides any family default on a new
                // product.
                if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(AUTOCREATECODFAMILIA);
                }
            }

            ((fpGatewayEditTabComponent)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TabComponent")).ShowPage("Ed_Tab1");

            InitTabs();


            // The production printer summary is built from the group shown when the card opens.
            // Later group changes go through the same method as a listener.
            showProductionPrinters(null,getDataViewById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

            getDataViewById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(currentValueChangedListener);

            // Once a pack already has items, its pack type is locked so the items cannot end up
            // under a different type.
            if (getDataSourceById("packs").getCursor().getCount()>0) {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TipoPack")).setEnabled(false);
            } else {
                ((fpGatewayEditComboBox)ProductCardComponentGetter.getProductCardComponent(this,"articulos","Ed_TipoPack")).setEnabled(true);
            }

            // On insert, the new product takes its colour and image from the current row of the
            // "main" source, but only when that cursor sits on a real row (position 0 or more) and
            // its Color is not null. A null colour leaves both fields at their defaults.
            if ((getCardKind() == pEnum.CardKind.Insert) && (getDataSourceById("main").getCursor() != null))
                if ((getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) && (!getDataSourceById("main").getCursor().isNull("Color"))) {
                    getDataSourceById("articulos").fieldCollectionFindByName("Color").setValue(getDataSourceById("main").getCursor().getInt("Color"));
                    getDataSourceById("articulos").fieldCollectionFindByName("Imagen").setValue(getDataSourceById("main").getCursor().getBlob("Imagen"));
                    ((fpEditImage)((fpGatewayEditImage)getDataViewById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(getDataSourceById("main").getCursor().getBlob("Imagen"));
                }
            int count_translations = cTranslations.GetCount();
            if (count_translations>=1) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First_C")!=null) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_First_C").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                }
            }
            // The second name and flag are filled only when exactly two languages exist. Position
            // 0 is the non-default language. With three or more, only the default flag is set.
            if (count_translations==2) {
                getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                if (getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second_C")!=null) {
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Image_Second_C").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                }
                if (getCardKind() == pEnum.CardKind.Edit) {
                    int _code = cTranslations.GetLanguageCodeAtPos(0);
                    String _a = cTranslations.GetTranslationForClassCode("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"), _code);
                    getDataViewById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(_a);
                    // Kitchen-name translations exist only when production or modifiers are
                    // active. Otherwise their editors are left untouched.
                    if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                        _a = cTranslations.GetTranslationForClassCode("NCOC", getDataSourceById("articulos").getCursor().getString("Codigo"), _code);
                        getDataViewById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").SetCurrentValue(_a);
                    }
                }
            }
            getDataViewById("articulos").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            getDataViewById("articulos").EditorCollectionFindByName("Ed_Language_IExtra").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            // On edit, all translation lists are loaded for the product's Codigo. On insert they
            // start empty rather than null, so later code can iterate them without a null check.
            if (getCardKind()== pEnum.CardKind.Edit) {
                nameTranslations = cTranslations.GetAllTranslations("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"));
                padTranslations = cTranslations.GetAllTranslationsPad("PROD", getDataSourceById("articulos").getCursor().getString("Codigo"));
                iextraTranslations = cTranslations.GetAllTranslationsPad("PROI", getDataSourceById("articulos").getCursor().getString("Codigo"));
                if ((pAssist.isProductionActive()) || (pAssist.isModifiersActive())) {
                    kitchenNameTranslations = cTranslations.GetAllTranslations("NCOC", getDataSourceById("articulos").getCursor().getString("Codigo"));
                } else {
                    kitchenNameTranslations = new ArrayList<>();
                }
            } else {
                nameTranslations = new ArrayList<>();
                padTranslations = new ArrayList<>();
                iextraTranslations = new ArrayList<>();
                kitchenNameTranslations = new ArrayList<>();
            }
            // Pack items are loaded only for product type "2", using the pack type currently
            // selected.
            if (pBasics.isEquals((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_TipoArticulo"),"2")) {
                FillPackItems((String)ProductCardValueGetter.getProductCardValue(this,"articulos","Ed_TipoPack"));
            }
        }



        public void showProductionPrinters(Object editor, Object value) {
            String _productionGroup = (String) value;
            // A null or empty group skips the query entirely.
            if (pBasics.isNotNullAndEmpty(_productionGroup)) {
                fpGenericDataSource _ds = DataSourceFactory.createDataSource(null, "main");
                // quotes are doubled so the code cannot break out of the SQL literal
                String sentence = "SELECT * from tm_GruposProduccion where Codigo = '" + _productionGroup.replace("'", "''") + "'";
                _ds.setQuery(sentence);
                String result = "";
                // The data source is activated and its rows counted here. With zero rows, result
                // stays "".
                int recordCount = DataConnectionCounter.activateAndCountRows(_ds, Boolean.FALSE);
                if (recordCount > 0) {
                    _ds.getCursor().getCursor().moveToFirst();
                    // Printers 1 to 6 are each listed when their flag is "A". With 1 and 3 active,
                    // result is "<Imp> 1; <Imp> 3; ".
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora1")),"A")) {
                        result = cCommon.getLanguageString(R.string.Imp) + " 1; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora2")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 2; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora3")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 3; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora4")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 4; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora5")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 5; ";
                    }
                    if (pBasics.isEquals(_ds.getCursor().getCursor().getString(_ds.getCursor().getCursor().getColumnIndex("Impresora6")),"A")) {
                        result = result + cCommon.getLanguageString(R.string.Imp) + " 6; ";
                    }
                }
                // Close and destroy run whether or not a row was found, so the temporary source
                // never stays open.
                _ds.closeDataConnection();
                _ds.destroy();
            }
        }

        public final boolean hasFewRates() {
            return cDBPriceLevels.getNumTarifas()<=3;
        }

        public String getJustEditedFamilyCode() {
            return justEditedFamilyCode;
        }

        public String getJustEditedProductCode() {
            return justEditedProductCode;
        }

        /**
         * Each RGB channel is scaled by factor and capped at 255, while alpha is kept. With factor
         * 1.2, a red of 200 becomes 240, and 230 becomes 276, capped to 255. Factors below 1
         * darken. A negative factor is not clamped at 0.
         */
        public int manipulateColor(int color, float factor) {
            int a = Color.alpha(color);
            int r = Math.round(Color.red(color) * factor);
            int g = Math.round(Color.green(color) * factor);
            int b = Math.round(Color.blue(color) * factor);
            return Color.argb(a,
                    Math.min(r,255),
                    Math.min(g,255),
                    Math.min(b,255));
        }

        @Override
        public void trackInsert(String id, ContentValues data) {
            // The tracker key is the product Codigo taken from the posted values, not the id
            // argument. Edits below use the same key.
            Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, data.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String id, ContentValues data) {
            Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, data.getAsString("Codigo"));
        }

    }


    /**
     * This is a grid editor for the differentiation products of one master product, named by
     * Master. It keeps the master's HasChildren flag in step with the rows left after each delete.
     */
    public class aProductDifferentiations extends fpGenericData{
        @Override
        public void createFields() {
            addField("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            addField("articulos", "Nombre", "DM_NOMBRE_60", true, false);
            addField("articulos", "Familia", "DM_CODIGO_20", true, false);
            addField("articulos", "CodBarras", "DM_CODIGO_20", false, false);
            addField("articulos", "Estado", "DM_ESTADO", true, false, "A");
            addField("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
            addField("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
            addField("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
            addField("articulos", "Imagen", "DM_IMAGEN", false, false,(Object)null);
            addField("articulos", "IVA", "DM_IMPUESTOS", true, false);
            addField("articulos", "IVA2", "DM_IMPUESTOS", true, false);
            addField("articulos", "HasChildren","DM_NOMBRE_20", false, false);
            addField("articulos", "Balanza","DM_BALANZA_ARTICULO", true, false, "N");
            addField("articulos", "Color","", false, false, null);
            addField("articulos", "StMax", "DM_NUMERIC_3DEC", false, false,(Object) null);
            addField("articulos", "StMin", "DM_NUMERIC_3DEC", false, false,(Object) null);
            addField("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false,(Object) null);
            addField("articulos", "TipoPack", "DM_PACKS", false, false,(Object) null);
            addField("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
            addField("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
            addField("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
            addField("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");
            addField("articulos", "Visible", "DM_VISIBLE", true, false, "S");
            addField("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            addField("articulos", "UnidadValor", "DM_VISIBLE", true, false, (float) 0);
            addField("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            addField("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
            addField("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

            // These fields are read-only. They only feed the header labels with the master's code,
            // name and image.
            addField("articulo", "Codigo", "DM_CODIGO_20", false, true);
            addField("articulo", "Nombre", "DM_NOMBRE_60", false, true);
            addField("articulo", "Imagen", "DM_IMAGEN", false, true);

            addField("articulos", "AgeVerification", "DM_ACTIVO", false, false, "N");

            addField("articulos", "OrderCocina", "DM_ORDENPRODUCCION", false, false);

            addField("articulos", "IdFiscal", "DM_NOMBRE_60", false, false);
            addField("articulos", "UnidadDefecto", "DM_NUMERIC_3DEC", false, false, 1.0d);
            addField("articulos", "PreparationTime", "DM_NUMERIC_0DEC", false, false, 0d);
            addField("articulos", "Allergens", "DM_NOMBRE_60", false, false, "");



            // Editors
            addEditor("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Codigo",  getDataViewById("main").EditorCollectionFindByName("Edd_Panel"),150,60,100,25,  cCommon.getLanguageString(R.string.Nombre),getDataSourceById("articulo").fieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");

            addEditor("main", pEnum.EditorKindEnum.Label, "Edd_Nombre",  getDataViewById("main").EditorCollectionFindByName("Edd_Panel"),150,60,250,25,  cCommon.getLanguageString(R.string.Nombre),getDataSourceById("articulo").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            getDataViewById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");

            addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), getDataSourceById("articulos"), true, "",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("articulos").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("articulos").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Estado",      getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("articulos").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            addField("tarifas", "Codigo", "DM_CODIGO_20", true, true);
            addField("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
            addField("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
            addField("tarifas", "Importe", "DM_MONEY", false, false);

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
        public void createDataConnection() {
            // quotes in the code are doubled so it stays inside the SQL literal
            String master = Master == null ? null : Master.replace("'", "''");
            // Both queries for this screen filter on Master, so Master must be set before the data
            // connection is created. If Master is null, string concatenation inserts the text null
            // into the filter.
            addQuery("main", "SELECT * FROM tm_Familias order by Orden", "main");
            // This lists the differentiation products whose PerteneceA points at the master
            // product, ordered by code. The grid and every delete path work on this cursor.
            addQuery("articulos", "SELECT * FROM tm_Articulos where PerteneceA ='" + master + "' order by Codigo", "main");
            // This loads the single master product shown in the header labels. It should return at
            // most one row, because only the first row is read.
            addQuery("articulo", "SELECT * FROM tm_Articulos where Codigo ='" + master + "'", "main");

            // Every single-row delete from the grid goes through these hooks. The before hook can
            // refuse the delete, and the after hook updates the master's HasChildren flag.
            getDataSourceById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
            getDataSourceById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);

            // These data sources have an empty query and "internal" as their target. They are not
            // loaded by this screen's queries.
            addQuery("tarifas", "", "internal");
            addQuery("propiedades", "", "internal");
            addQuery("suplementos", "", "internal");
            addQuery("modificadores", "", "internal");
            addQuery("packs", "", "internal");
            addQuery("pad", "", "internal");
            addQuery("iextra", "", "internal");
        }

        public String Master;

        /**
         * The context is kept because the message and list helpers below return it for dialogs.
         */
        public aProductDifferentiations(Object WindowParent, Context context) {
            super(null);
            this.context = context;
            dataTable = "tm_ArticulosDiferenciaciones";
            keyFields.add("Codigo");
            setWindowParent(WindowParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(700);
            setCardWidth(715);
            pageLayout = pEnum.PageLayout.Single_Not_Scroll_Actions;
            setOnDataActionAlternative(ActionExecuteListener);
        }


        protected fpGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete=new fpGenericDataSource.OnBeforeDelete() {
            @Override
            public boolean onBeforeDelete(pCursor cursor, ContentValues masterKeyValues) {
                boolean retorno=true;
                cQuestions.Holder<String> strMessage=new cQuestions.Holder<String>(null);

                // The product is only removed when CanDeleteArticulo allows it. Otherwise the
                // reason it fills into strMessage is shown and false is returned, so the row
                // stays.
                if (!cQuestions.CanDeleteArticulo(masterKeyValues.getAsString("Codigo"),null,strMessage)) {
                    cCommon.ShowAbstractMessage(getMessageContext(aProductDifferentiations.this), pEnum.MessageKind.Alert, strMessage.value,"");
                    retorno=false;
                } else {
                    // The product and its own differentiations are removed here, before the data
                    // source deletes its row.
                    cQuestions.DeleteArticulo(masterKeyValues.getAsString("Codigo"),null);
                    cQuestions.RemoveArticuloDiferenciaciones(masterKeyValues.getAsString("Codigo"),null);
                }
                return retorno;
            }
        };
        protected fpGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete=new fpGenericDataSource.OnAfterDelete() {
            @Override
            public void onAfterDelete(pCursor cursor, ContentValues masterKeyValues) {
                // The cursor is reloaded first, so the count below reflects the row that was just
                // deleted. HasChildren becomes "S" while any differentiation remains and is
                // cleared when none are left.
                getDataSourceById("articulos").refreshCursor();
                if (getDataSourceById("articulos").getCursor().getCount()>0)
                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                else
                    cQuestions.SetArticuloHasChildren(Master, null, null);
            }
        };


        public static Context getMessageContext(aProductDifferentiations clase) {
            return clase.context;
        }
        public static Context getListContext(aProductDifferentiations clase) {
            return clase.context;
        }


        @Override
        public void createActions() {
            // The Custom branch of ActionExecuteListener matches "Delete ALL" and "Automatico" by
            // these action names. Renaming an action here without updating that branch stops it
            // from running.
            addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
            addAction("mainarticulos",0,"Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit,"articulos");

            addAction("mainarticulos",1,"Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete,"articulos");
            addAction("mainarticulos",2,"Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom,"articulos","deleteall");
            addAction("mainarticulos",3,"Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createToolBar() {
            // The default toolbar carries Edit and Delete. The two custom actions have to be added
            // explicitly.
            createDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");

            toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Delete ALL"));
            toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Automatico"));
        }

        @Override
        public void createFooterBar() {

        }


        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener=new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction action) {
                boolean retorno=true;
                switch (action.getToolBarAction()) {
                    case Edit:
                        ExecEditar();
                        break;
                    case Custom:
                        // generacion automatica
                        if (pBasics.isEquals(action.getCode(),"Automatico")) {
                            ExecGenerar();
                            getDataSourceById("articulos").refreshCursor();
                        }
                        if (pBasics.isEquals(action.getCode(),"Delete ALL")) {
                            // The confirmation dialog is non-modal, so this refresh runs before
                            // the user answers. The real reload happens inside the posted runnable
                            // once deletion is done.
                            ExecDeleteAll();
                            getDataSourceById("articulos").refreshCursor();
                        }
                        break;
                    default:
                        retorno=false;
                }
                return retorno;
            }
        };

        public void ExecDeleteAll() {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_),context);
            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object Sender, pQuestion.DialogResult result) {
                    if(result== pQuestion.DialogResult.OK){
                        // Each product is checked before it is deleted
                        Handler mainHandler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The loop walks the underlying cursor from the first row to past
                                // the last one. The code is read from the current row before
                                // actionDelete runs, so the tracker entry and the cascade use that
                                // row's code.
                                getDataSourceById("articulos").getCursor().getCursor().moveToFirst();
                                boolean AllGroupsDeleted = true;
                                while (!getDataSourceById("articulos").getCursor().getCursor().isAfterLast()) {
                                    cQuestions.Holder<String> strMessage = new cQuestions.Holder<String>(null);
                                    if (cQuestions.CanDeleteArticulo(getDataSourceById("articulos").getCursor().getString("Codigo"), null, strMessage)) {
                                        // Here the differentiations are removed before the product
                                        // itself, which is the reverse of the single-delete hook.
                                        cQuestions.RemoveArticuloDiferenciaciones(getDataSourceById("articulos").getCursor().getString("Codigo"), null);
                                        cQuestions.DeleteArticulo(getDataSourceById("articulos").getCursor().getString("Codigo"), null);
                                        ArrayList<String> mKeys=new ArrayList<String>();
                                        mKeys.add("Codigo");
                                        // A delete is recorded for the normalized product code,
                                        // and only for rows that were actually deleted.
                                        Trackers.Companion.addTrackerData(Entity.Product, Kind.Delete,pBasics.Normalize(getDataSourceById("articulos").getCursor().getString("Codigo")));
                                        getDataSourceById("articulos").actionDelete(mKeys,null,null);
                                    } else
                                        AllGroupsDeleted=false;
                                    getDataSourceById("articulos").getCursor().getCursor().moveToNext();
                                }
                                if (!AllGroupsDeleted) {
                                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                                    cCommon.ShowAbstractMessage(getListContext(aProductDifferentiations.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
                                } else {
                                    // Every row was deleted, so the master no longer has children.
                                    cQuestions.SetArticuloHasChildren(Master, null, null);
                                }
                                // The grid is reloaded after the loop, so it shows only the rows
                                // that were refused.
                                getDataSourceById("articulos").refreshCursor();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            });
            question.RunNoModal();
        }

        public void ExecEditar() {
            // The edit card shares this screen's data sources. Any change to field flags on them
            // affects this grid as well.
            aProducts_Card card=new aProducts_Card(getWindowParent(),context);
            card.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
            card.setCardKind(pEnum.CardKind.Edit);
            card.setCardParent(getWindowParent());
            card.setDataSources(getDataSources());
            // Familia and Tipo are locked only while the card builds its layout. They are unlocked
            // right after, so the shared fields are not left read-only for later cards.
            card.getDataSourceById("articulos").fieldCollectionFindByName("Familia").setFieldReadOnly(true);
            card.getDataSourceById("articulos").fieldCollectionFindByName("Tipo").setFieldReadOnly(true);
            card.createLayout("articulos");
            card.getDataSourceById("articulos").fieldCollectionFindByName("Familia").setFieldReadOnly(false);
            card.getDataSourceById("articulos").fieldCollectionFindByName("Tipo").setFieldReadOnly(false);
        }
        public void ExecGenerar() {
            // The generation card receives the master code, so new differentiations belong to the
            // same product.
            aCreateProducts card=new aCreateProducts(getWindowParent(),context);
            card.Master=Master;
            card.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
            card.setCardKind(pEnum.CardKind.Unbound);
            card.setCardParent(getWindowParent());
            card.SourceRefresc=getDataSourceById("articulos");
            card.createLayout("main");
        }


        @Override
        public void dataInitialized() {
            // The header label editors read the current row, so the master product cursor is
            // placed on its first row once the data is ready.
            getDataSourceById("articulo").getCursor().moveToFirst();
        }
    }

    /**
     * Card that asks for a new product code and name before a product is duplicated. It also
     * offers which related data to copy and whether to open the new product. The table and key are
     * set, but createDataConnection does nothing, so every editor here is unbound.
     */
    public class aProducts_NewCode extends fpGenericData {
        public String WhereCondition;
        public fpEditor editor;

        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;

        public aProducts_NewCode(Object oParent, Context oContext) {
            super(null);
            dataTable = "tm_Familias";
            super.keyFields.add("Codigo");
            this.context = oContext;
            this.setWindowParent(oParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(240);
            this.setCardWidth(430);
            pageLayout = pEnum.PageLayout.Single;
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        /**
         * Operation is 0 for OK, with the typed code, and 1 for Cancel, with an empty string.
         */
        public boolean OnNuevoCodigoButtonClick(int Operation, String NewCodigoText) {
            if (onNuevoCodigoButtonClickHandler!=null)
                return onNuevoCodigoButtonClickHandler.NuevoCodigo(this, Operation, NewCodigoText);
            else
                return false;
        }

        protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor myFpEditor) {
                fpEditor editCodigo;
                fpEditor editNombre;
                if (pBasics.isEquals(myFpEditor.getEditorName(), "BTOK")) {
                    editCodigo = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
                    editNombre = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
                    // Code and name are checked in this order, so only the first missing one is
                    // reported. A null value counts the same as an empty string.
                    if (!pBasics.isNotNullAndEmpty((String) editCodigo.GetCurrentValue())) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_codigo_), "");
                        return false;
                    }
                    if (!pBasics.isNotNullAndEmpty((String) editNombre.GetCurrentValue())) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_nombre_), "");
                        return false;
                    }
                    try {
                        String txNewCodigo = (String) editCodigo.GetCurrentValue();
                        // The result of the handler decides whether the card accepts the exit.
                        // Without a handler this returns false, so OK does nothing.
                        return OnNuevoCodigoButtonClick(0, txNewCodigo);
                    } catch (Exception e) {
                        cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_), "");
                        return false;
                    }
                } else if (pBasics.isEquals(myFpEditor.getEditorName(), "BTCANCEL")) {
                    // Cancel tells the handler with operation 1 and an empty code, and always lets
                    // the card close, whatever the handler returns.
                    OnNuevoCodigoButtonClick(1, "");
                    return true;
                }
                // Buttons other than BTOK and BTCANCEL are refused.
                return false;
           }
        };

        @Override
        public void createDataConnection() {
            // No necesita nada
        }

        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler h) {
            onNuevoCodigoButtonClickHandler = h;
        }

        @Override
        public void createFields() {
            String Title = cCommon.getLanguageString(R.string.Nuevo_Codigo);

            // Each editor name is looked up by the getters, by viewInitialized and by
            // SaveCurrentStates, so a rename must change all of those places.
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 80, 240, 65, Title, null, "DM_STRING", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 81, 400, 65, cCommon.getLanguageString(R.string.Nuevo_Nombre), null, "DM_STRING", 0);
            // The switches use domain DM_DUPLICAR, except Ed_Open, which uses DM_ABRIR. The
            // getters below read "A" as on and any other value, null included, as off.
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Stocks", null, 20, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_STOCKS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Supplements", null, 21, 82, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_SUPPLEMENTS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Modifiers", null, 20, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_MODIFIERS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Packs", null, 21, 83, 200, 65, cCommon.getLanguageString(R.string.DUPLICATE_PACKS), null, "DM_DUPLICAR", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Open", null, 20, 84, 200, 65, cCommon.getLanguageString(R.string.OPEN_NEW_PRODUCT), null, "DM_ABRIR", 0);
       }

        public String getCodigo() {
            fpEditor editCodigo;
            editCodigo = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
            return (String) editCodigo.GetCurrentValue();
        }

        public String getNombre() {
            fpEditor editNombre;
            editNombre = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
            return (String) editNombre.GetCurrentValue();
        }

        /**
         * Reads the switch as shown on screen at the time of the call, not the saved preference.
         */
        public boolean getDupStocks() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupSupplements() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupModifiers() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupPacks() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        public boolean getDupOpen() {
            fpEditor editDup;
            editDup = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
            String Value = (String) editDup.GetCurrentValue();
            return pBasics.isEquals("A", Value);
        }

        @Override
        public void manuallyCreateComponents() {
            // The name is also made mandatory again in viewInitialized.
            getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        @Override
        public void viewInitialized() {
            fpEditor editCABNEWCODE = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
            fpDataDomain domainDom = fpDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            String NextCodigoArt = "1";
            // The domain is freed with Destroy() at the end of this method, so the cursor must not
            // be kept past viewInitialized.
            pCursor eCursor = (pCursor) domainDom.GetAllValues();
            if (eCursor != null) {
                eCursor.moveToFirst();
                NumberFormat dfItemCode = new DecimalFormat("#", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                if (eCursor.getCursor().getCount() > 0) {
                    // The suggested code comes from getNextCode over the NEXT_ARTICULO domain
                    // values and is formatted with pattern "#", so it has no decimals and no
                    // grouping, e.g. 1235.0 becomes "1235". If the cursor is null or empty, the
                    // field keeps "1".
                    NextCodigoArt = dfItemCode.format(getNextCode(eCursor, domainDom.getDomain_Lookup().getLookupSourceDisplay()));
                }
            }

            editCABNEWCODE.SetCurrentValue(NextCodigoArt);

            fpEditor edit = getDataViewById("main").EditorCollectionFindByName("Ed_Nombre");
            edit.setValueMandatory(true);

            SharedPreferences message = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
            // Each duplicate/open switch defaults to on ("A") when its preference has never been
            // saved; otherwise it restores the last state written by SaveCurrentStates, where "I"
            // stands for off.
            if (message.getBoolean("art_dup_stocks",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_supplements",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_modifiers",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_packs",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
                edit.SetCurrentValue("I");
            }
            if (message.getBoolean("art_dup_open",true)) {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
                edit.SetCurrentValue("A");
            } else {
                edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
                edit.SetCurrentValue("I");
            }

            domainDom.Destroy();
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void createFilterBar() {

        }

        /**
         * Writes each switch back to its art_dup_* key, so the next card starts with the same
         * choices. apply() saves in the background, so a read at once after this call may still
         * see the old values.
         */
        public void SaveCurrentStates() {
            fpEditor edit;
            SharedPreferences.Editor info = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Stocks");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_stocks", true);
            else
                info.putBoolean("art_dup_stocks", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Supplements");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_supplements", true);
            else
                info.putBoolean("art_dup_supplements", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Modifiers");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_modifiers", true);
            else
                info.putBoolean("art_dup_modifiers", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Packs");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_packs", true);
            else
                info.putBoolean("art_dup_packs", false);
            edit = getDataViewById("main").EditorCollectionFindByName("Ed_Open");
            if (pBasics.isEquals("A", (String) edit.GetCurrentValue()))
                info.putBoolean("art_dup_open", true);
            else
                info.putBoolean("art_dup_open", false);
            info.apply();
        }

        /**
         * Same as SaveCurrentStates. Callers decide when to store, for example only after OK is
         * accepted.
         */
        public void SaveToPrefs() {
            SaveCurrentStates();
        }
    }

    /**
     * Builds one button grid for each differentiation, holding that differentiation's values, and
     * turns the selections into child articles of Master.
     */
    public class aCreateProducts extends fpGenericData {
        public aCreateProducts(Object myParent, Context context) {
            super(null);

            this.dataTable = "tm_Familias";
            this.keyFields.add("Codigo");
            this.context = context;
            this.setWindowParent(myParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(660);
            this.setCardWidth(920);

            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        public fpGenericDataSource diffSource;
        public String WhereCondition;
        public fpGenericDataSource SourceRefresc;
        public fpGenericDataSource articleSource;
        public pCursor diffCursor;
        public pCursor articleCursor;
        public String Master;

        public ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();

        @Override
        public void createDataConnection() {
            this.diffSource = new fpGenericDataSource(null);
            this.diffSource.setConnectionId("main");
            this.diffSource.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
            this.diffSource.activateDataConnection(false);
            this.diffCursor = this.diffSource.getCursor();

            this.diffCursor.moveToFirst();
            while (!this.diffCursor.getCursor().isAfterLast()) {
                // creo los campos
                this.addField(this.diffCursor.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
                this.addField(this.diffCursor.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);

                this.addQuery(this.diffCursor.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + this.diffCursor.getString("Codigo") + "' order by Nombre","main",false);
                this.diffCursor.moveToNext();
            }

            this.articleSource = new fpGenericDataSource(null);
            this.articleSource.setConnectionId("main");
            // Master must be set before this runs. Every generated article copies its base data
            // from this single row.
            this.articleSource.setQuery("SELECT * FROM tm_Articulos where Codigo ='" + this.Master + "'");
            this.articleSource.activateDataConnection(false);
            this.articleCursor = this.articleSource.getCursor();
            this.articleCursor.moveToFirst();
        }

        @Override
        public void createFields() {
            int toolWidth = 60;

            // The cursor was left past the end by createDataConnection, so it is rewound before
            // walking it again.
            this.diffCursor.moveToFirst();

            this.addEditor("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 21, toolWidth, -1,-1, null, null, "DM_NOMBRE_60", 0);

            while (!this.diffCursor.getCursor().isAfterLast()) {
                this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, this.diffCursor.getString("Codigo"), this.getDataViewById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0, 0, -1, this.diffCursor.getString("Nombre"), this.getDataSourceById(this.diffCursor.getString("Codigo")), true, "", 0);

                fpEditor myTempEd = this.getDataViewById("main").EditorCollectionFindByName(this.diffCursor.getString("Codigo"));

                // Splits the panel evenly between the grids. For example, 3 differentiations give
                // each grid a weight of 1000/3 = 333. With no rows the loop never runs, so the
                // division is never reached.
                myTempEd.setWeight(1000/this.diffCursor.getCount());
                myTempEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                myTempEd.setGridItemsType("Permission");
                myTempEd.setGridCellsCanDecreaseSize(false);
                myTempEd.setGridCellsCanIncreaseSize(false);
                myTempEd.setGridCols(2);
                myTempEd.setGridColsLow(1);
                myTempEd.setGridRows(8);
                myTempEd.setGridItemsHeight(46.0);
                myTempEd.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
                myTempEd.setFieldCode(this.getDataSourceById( this.diffCursor.getString("Codigo")).fieldCollectionFindByName("Codigo"));
                EditorFieldSetter.setEditorFields(myTempEd, null, null, null);
                myTempEd.setFieldText(this.getDataSourceById( this.diffCursor.getString("Codigo")).fieldCollectionFindByName("Nombre"));
                myTempEd.setGridCanChangeValues(false);

                this.diffCursor.moveToNext();
            }
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createActions() {

        }

        @Override
        public void viewInitialized() {

        }

        @Override
        public void manuallyDestroyComponents() {
            this.diffSource.closeDataConnection();
            this.diffSource.destroy();
            this.diffSource = null;

            this.articleSource.closeDataConnection();
            this.articleSource.destroy();
            this.articleSource = null;
        }

        @Override
        public void createFilterBar() {

        }

        protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
            @Override
            public Boolean listener(fpEditor editor) {
                if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                    // Generation starts only if at least one value is selected in some grid.
                    // Otherwise a message is shown and false is returned.
                    if (HayAlgoSeleccionado())
                        return ProcesaGeneracion();
                    else {
                        cCommon.ShowAbstractMessage(contextOf(aCreateProducts.this), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
                        return false;
                    }
                } else if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL"))
                    return true;
                else
                    return false;
            }
        };

        /**
         * Returns true if any differentiation grid has one or more selected values. A null or
         * empty selection list counts as nothing selected.
         */
        public boolean HayAlgoSeleccionado() {
            this.diffCursor.moveToFirst();
            boolean nada = false;

            while (!this.diffCursor.getCursor().isAfterLast()) {

                ArrayList<String> selectedItems = ((fpEditGridView) ((fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName(this.diffCursor.getString("Codigo")).getComponentReference()).getComponent()).MultiSelectedValues;

                if (selectedItems != null)
                    if (selectedItems.size() > 0)
                        nada = true;

                this.diffCursor.moveToNext();
            }
            return nada;
        }

        public boolean ProcesaGeneracion() {
            // Starts the recursion at differentiation index 0 with no partial combination.
            this.AddLevel(null, 0);
            this.SourceRefresc.refreshCursor();

            return true;
        }

        /**
         * Static accessor so the anonymous listener can reach the outer card's context.
         */
        public static Context contextOf(aCreateProducts aCreate) {
            return aCreate.context;
        }

        /**
         * Recursively builds the cartesian product of the selected values, one differentiation per
         * level, in the diffCursor's name order. For example, sizes {S, M} and colours {Red, Blue}
         * produce 4 leaf combinations, and each leaf creates or updates one article. A level with
         * no selection adds nothing and passes the combination on unchanged.
         */
        public void AddLevel(ArrayList<cProductGenerateMatrix> matrix, int index) {

            // A fresh copy of the incoming entries, so this level never alters its caller's list.
            ArrayList<cProductGenerateMatrix> matrixNew1 = new ArrayList<cProductGenerateMatrix>();

            if (matrix != null) {
                for (cProductGenerateMatrix pro : matrix) {
                    cProductGenerateMatrix curPro1 = new cProductGenerateMatrix();
                    curPro1.OrderCBarra = pro.OrderCBarra;
                    curPro1.OrderCodigo = pro.OrderCodigo;
                    curPro1.PropiedadRow = pro.PropiedadRow;
                    curPro1.ValorRow = pro.ValorRow;
                    matrixNew1.add(curPro1);
                }
            }

            // The recursion moves the shared diffCursor. The current row is therefore copied into
            // curPropiedad before any recursive call, and only that copy is used to build entries.
            this.diffCursor.moveToPosition(index);
            ContentValues curPropiedad = pBasics.getRecord(this.diffCursor.getCursor());

            ArrayList<String> selectedItems = ((fpEditGridView) ((fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName(curPropiedad.getAsString("Codigo")).getComponentReference()).getComponent()).MultiSelectedValues;

            if (selectedItems != null) {
                if (selectedItems.size() > 0) {
                    for (String s : selectedItems) {
                        // Each selected value starts from its own copy of the partial combination,
                        // so sibling branches do not share or accumulate entries.
                        ArrayList<cProductGenerateMatrix> matrix1 = new ArrayList<cProductGenerateMatrix>();

                        for (cProductGenerateMatrix pro : matrixNew1) {
                            cProductGenerateMatrix curPro1 = new cProductGenerateMatrix();
                            curPro1.OrderCBarra = pro.OrderCBarra;
                            curPro1.OrderCodigo = pro.OrderCodigo;
                            curPro1.PropiedadRow = pro.PropiedadRow;
                            curPro1.ValorRow = pro.ValorRow;
                            matrix1.add(curPro1);
                        }

                        cProductGenerateMatrix curProducto = new cProductGenerateMatrix();

                        // These positions decide where this differentiation's extenders go within
                        // the article code and the barcode.
                        curProducto.OrderCBarra = curPropiedad.getAsInteger("PosCodBarra");
                        curProducto.OrderCodigo = curPropiedad.getAsInteger("PosCodigo");
                        curProducto.PropiedadRow = curPropiedad;

                        String mySql = "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + curPropiedad.getAsString("Codigo") + "' and Codigo = '" + s + "'";

                        fpGenericDataSource dsTemp = DataSourceFactory.createDataSource(null, "main");
                        dsTemp.setQuery(mySql);
                        dsTemp.getCursor();

                        if (dsTemp.getCursor().getCount() > 0) {
                            curProducto.ValorRow = FirstRecordReader.readFirstRecord(dsTemp);
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + this.diffCursor.getString("Codigo") + "' and Codigo = '" + s + "'");
                        }

                        matrix1.add(curProducto);

                        // Only the last differentiation index finishes a combination. Earlier
                        // indexes descend one level.
                        if (index < this.diffCursor.getCount() - 1) {
                            // hay más campos que procesar
                            AddLevel(matrix1, index + 1);
                        } else {
                            this.ComponeDiferenciacion(matrix1);
                        }
                    }
                } else {
                    if (index < this.diffCursor.getCount() - 1) {
                        // hay más campos que procesar
                        AddLevel(matrixNew1, index + 1);
                    } else {
                        this.ComponeDiferenciacion(matrixNew1);
                    }
                }
            } else {
                if (index < this.diffCursor.getCount() - 1) {
                    // hay más campos que procesar
                    AddLevel(matrixNew1, index + 1);
                } else {
                    this.ComponeDiferenciacion(matrixNew1);
                }
            }
        }

        //region Detalles PRODUCTO

        public void ComponeDiferenciacion(ArrayList<cProductGenerateMatrix> matrix) {
            // The first query opens the connection used for the insert or modify below. It is
            // re-pointed later at the exact code being generated.
            String mySql = "SELECT * FROM tm_Articulos where PerteneceA = '" + this.Master + "'";
            fpGenericDataSource dsTemp = DataSourceFactory.createDataSource(null, "main");
            dsTemp.setQuery(mySql);
            dsTemp.activateDataConnection(false);

            // The code suffixes are joined in OrderCodigo order. The barcode suffixes are joined
            // in a different order, OrderCBarra, after the second sort.
            Collections.sort(matrix, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);

            // The code is Master followed by each value's Extender_Articulo. For example, "CAM"
            // with extenders "R" and "XL" gives "CAMRXL".
            String newCodigo = this.Master;
            this.articleCursor.moveToFirst();
            StringBuilder sbNombre = new StringBuilder();
            // The name is the master name followed by the value names in parentheses, appended
            // with ";" as the separator argument.
            sbNombre.append(this.articleCursor.getString("Nombre") + " (");

            StringBuilder sbCodBarras = new StringBuilder();

            for (cProductGenerateMatrix prod : matrix) {
                newCodigo = newCodigo + prod.ValorRow.getAsString("Extender_Articulo");
                ValuesStringAppender.appendValueString(prod.ValorRow, "Nombre", sbNombre, ";");
            }
            sbNombre.append(" )");

            Collections.sort(matrix, cProductGenerateMatrix.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);

            // The barcode is the master's CodBarras followed by each value's Extender_CodBarras,
            // in OrderCBarra order.
            sbCodBarras.append(this.articleCursor.getString("CodBarras"));
            for (cProductGenerateMatrix prod : matrix) {
                sbCodBarras.append(prod.ValorRow.getAsString("Extender_CodBarras"));
            }

            // Looks for an existing child of Master with the same generated code. Running the
            // generation again updates that article instead of duplicating it.
            mySql = "SELECT * FROM tm_Articulos where PerteneceA = '" + this.Master + "' and Codigo = '" + newCodigo + "'";
            dsTemp.setQuery(mySql);

            pCursor curArticulo = dsTemp.getCursor();
            // Registers these fields before writing, so the "articulos" definitions exist with
            // their defaults.
            this.addField("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            this.addField("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0.0f);
            this.addField("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            this.addField("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");

            // No matching child exists, so the article is inserted and tracked as an Insert.
            if (curArticulo.getCount() <= 0) {
                ContentValues curProducto = ContentValuesBuilder.create("Codigo", newCodigo, "Nombre", sbNombre.toString());

                curProducto.put("CodBarras", sbCodBarras.toString());
                curProducto.put("Familia", this.articleCursor.getString("Familia"));
                curProducto.put("Imagen", this.articleCursor.getBlob("Imagen"));
                curProducto.put("Tipo", this.articleCursor.getString("Tipo"));
                curProducto.put("PrecioLibre", this.articleCursor.getString("PrecioLibre"));
                curProducto.put("Balanza", this.articleCursor.getString("Balanza"));
                curProducto.put("UnidadCodigo", this.articleCursor.getString("UnidadCodigo"));
                curProducto.put("UnidadValor", 0.0f);
                curProducto.put("VenderSinStock", this.articleCursor.getString("VenderSinStock"));
                curProducto.put("VendingCode", "");
                curProducto.put("Estado", this.articleCursor.getString("Estado"));
                curProducto.put("PerteneceA", this.Master);
                curProducto.put("Orden", 0);
                curProducto.put("Favorito", "");
                curProducto.put("UVendidas", 0);
                curProducto.put("IVA", this.articleCursor.getString("IVA"));
                curProducto.put("IVA2", this.articleCursor.getString("IVA2"));
                // HasChildren is cleared because a generated variant is always a leaf. Only the
                // master is flagged "S" below.
                curProducto.putNull("HasChildren");

                dsTemp.insert("tm_Articulos", curProducto);
                Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, newCodigo);
            } else {
                // The update rewrites the same fields as the insert except Codigo. The row is
                // matched by Codigo, and the change is tracked as an Edit.
                ContentValues curProducto = ContentValuesBuilder.create("Codigo", newCodigo, "Nombre", sbNombre.toString());

                curProducto.put("CodBarras", sbCodBarras.toString());
                curProducto.put("Familia", this.articleCursor.getString("Familia"));
                curProducto.put("Imagen", this.articleCursor.getBlob("Imagen"));
                curProducto.put("Tipo", this.articleCursor.getString("Tipo"));
                curProducto.put("PrecioLibre", this.articleCursor.getString("PrecioLibre"));
                curProducto.put("Estado", this.articleCursor.getString("Estado"));
                curProducto.put("Balanza", this.articleCursor.getString("Balanza"));
                curProducto.put("UnidadCodigo", this.articleCursor.getString("UnidadCodigo"));
                curProducto.put("UnidadValor", 0.0f);
                curProducto.put("VenderSinStock", this.articleCursor.getString("VenderSinStock"));
                curProducto.put("VendingCode", "");
                curProducto.put("PerteneceA", this.Master);
                curProducto.put("Orden", 0);
                curProducto.put("Favorito", "");
                curProducto.put("UVendidas", 0);
                curProducto.put("IVA", this.articleCursor.getString("IVA"));
                curProducto.put("IVA2", this.articleCursor.getString("IVA2"));
                curProducto.putNull("HasChildren");

                dsTemp.modify("tm_Articulos", curProducto, "Codigo = ?", new String[] { newCodigo });
                Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, newCodigo);
            }

            // The temporary source is closed here. It is created again for every combination.
            dsTemp.refreshCursor();
            dsTemp.closeDataConnection();
            dsTemp.destroy();

            // Records the differentiation values of this variant using the same matrix that built
            // its code.
            cQuestions.CreateArticuloDiferenciaciones(newCodigo, null, matrix);
            // Marks the master as having children after every generated variant.
            cQuestions.SetArticuloHasChildren(this.Master, null, "S");

        }

        //endregion
    }

    public class aDepartments_Card extends fpGenericData {
        public fpGenericDataSource padSource;
        public ArrayList<ContentValues> translations = null;
        public ArrayList<ContentValues> padTranslations = null;
        protected fpGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor cursor, ContentValues currentValues, ContentValues originalValues) {
                // Cached image files for this family code are deleted after every post so that
                // stale images are not shown once the record changes.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia,currentValues.getAsString("Codigo"));
                String code;

                // Both translation lists come from viewInitialized(): they are loaded in Edit mode
                // and start empty otherwise, so they are not null here unless the multi-language
                // dialog replaced them.
                cTranslations.SaveAllTranslations("FAMI",currentValues.getAsString("Codigo"),translations);
                cTranslations.SaveAllTranslationsPad("FAMI",currentValues.getAsString("Codigo"),padTranslations);
                code = currentValues.getAsString("Codigo");

                // The pad row in tm_FamiliasPad is rewritten only when the code is non-empty,
                // because it is keyed by that code.
                if (pBasics.isNotNullAndEmpty(code)) TableToPadF(code);

                // The Ed_Nombre_Second editor is created only when there are exactly two
                // translation entries, so its value is read under the same condition. This runs
                // after SaveAllTranslations, so the inline second-language name overwrites
                // whatever the list held for language position 0.
                if (cTranslations.GetCount()==2) {
                    int trn = cTranslations.GetLanguageCodeAtPos(0);
                    String text = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
                    cTranslations.SetTranslationForClassCode("FAMI",currentValues.getAsString("Codigo"),trn,text);
                }
            }
        };

        /**
         * Edit/insert card for a family row of tm_Familias, keyed by Codigo. Pad data lives
         * separately in tm_FamiliasPad and is edited through the scratch table TMP_PADF.
         */
        public aDepartments_Card(Object CardKindVal, Context cx) {
            super(null);

            dataTable = "tm_Familias";
            keyFields.add("Codigo");
            this.context = cx;
            setWindowParent(CardKindVal);

            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");

            setCardScrolling(false);
            setCardHeight(350);
            setCardWidth(620);

            operationID = "main";
        }

        /**
         * Must run before PadFToTable() and before any editor binds to "padf" fields;
         * createFields() keeps that order.
         */
        public void CreateCustomTable() {
            CreateCustomTablePadF();
        }

        public void CreateCustomTablePadF() {
            try {
                padSource = getDataSourceById("padf");
                // The scratch table is dropped and recreated so each opening of the card starts
                // with no pad rows left from a previous family.
                padSource.setQuery("DROP TABLE [TMP_PADF]");
                padSource.executeSQL();
                padSource.setQuery("CREATE TABLE [TMP_PADF] (\n"+
                        "  [Codigo] nvarchar(50)\n"+
                        ", [Imagen] image\n"+
                        ", [Info] text);");
                padSource.executeSQL();
                // The "padf" data source now reads the scratch table, so the pad editors bind to
                // TMP_PADF rather than to tm_FamiliasPad directly.
                padSource.setQuery("SELECT * FROM TMP_PADF");
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
            }
        }

        /**
         * Ed_Tab2 (the pad page) is enabled only when the license kind is not ONE and
         * isCoreAdvancedUpgrade() is true; in every other case it is disabled.
         */
        public void InitTabs() {
            if (cLicenseManager.getLicenseKind()== cLicenseManager.LicenseKind.ONE) {
                fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                editor.DisablePageByCodigo("Ed_Tab2", true);
            } else {
                if (cLicenseManager.isCoreAdvancedUpgrade()) {
                    fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                    editor.EnablePageByCodigo("Ed_Tab2", true);
                } else {
                    fpGatewayEditTabComponent editor = (fpGatewayEditTabComponent) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference();
                    editor.DisablePageByCodigo("Ed_Tab2", true);
                }
            }
        }

        /**
         * Copies the stored pad rows for the current family into TMP_PADF. It leaves the "padf"
         * cursor either on its first row or in insert state, so the pad editors always have a row
         * to edit.
         */
        public void PadFToTable() {
            try {
                String clase = null;
                fpGenericDataSource ds1;

                // A position of -1 means the main cursor is on no row, as on an Insert card. Clase
                // then stays null and the query looks up the normalized null code.
                if (getDataSourceById("main").getCursor().getCursor().getPosition() > -1) {
                    clase = getDataSourceById("main").getCursor().getString("Codigo");
                }
                ds1 = new fpGenericDataSource(null);
                ds1.setConnectionId("main");
                ds1.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(clase) + "'");
                ds1.activateDataConnection(false);
                pCursor cursor = ds1.getCursor();
                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    cv.put("Codigo", cursor.getString("Codigo"));
                    cv.put("Imagen", cursor.getBlob("Imagen"));
                    cv.put("Info", cursor.getString("Info"));
                    padSource.insert("TMP_PADF", cv);
                    cursor.moveToNext();
                }
                getDataSourceById("padf").refreshCursor();
                // When no pad row exists yet, an insert is started so that Ed_Imagen_Pad and
                // Ed_Info_Pad still have a row to bind to.
                if (padSource.getCursor().getCount()<=0) {
                    getDataSourceById("padf").actionInsert();
                } else {
                    getDataSourceById("padf").getCursor().moveToFirst();
                }
                ds1.closeDataConnection();
                ds1.destroy();
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
            }
        }

        /**
         * Replaces the pad row for the given code with the current pad editor values: it deletes
         * all rows for that code, then inserts exactly one. It returns false after showing the
         * error if any step throws.
         */
        public boolean TableToPadF(String clase) {
            try {
                String codigo;
                fpGenericDataSource ds1 = new fpGenericDataSource(null);
                ds1.setConnectionId("main");
                ds1.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(clase) + "'");
                ds1.activateDataConnection(false);
                // Deleting before inserting keeps at most one tm_FamiliasPad row per Codigo.
                ds1.delete("tm_FamiliasPad", "Codigo=?", new String[]{pBasics.Normalize(clase)});
                ContentValues cv = new ContentValues();
                codigo = clase;
                cv.put("Codigo", codigo);
                // Values are taken from the editors rather than from TMP_PADF, so unposted pad
                // edits are saved too.
                cv.put("Imagen",(byte[]) getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                cv.put("Info",(String) getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
                ds1.insert("tm_FamiliasPad",cv);
                ds1.closeDataConnection();
                ds1.destroy();
                return true;
            } catch (Exception ee) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ee.getMessage(),ee.getStackTrace());
                return false;
            }
        }


        @Override
        public void createFields() {
            // The scratch table has to exist and be filled before the pad editors below look up
            // "padf" fields.
            CreateCustomTable();
            PadFToTable();
            // general edit
            addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
            // The tab colour marks the mode: green for Edit and blue for Insert.
            if (this.getCardKind() == pEnum.CardKind.Edit) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            if (this.getCardKind() == pEnum.CardKind.Insert) getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Visible", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 220, 80, 130, 65, cCommon.getLanguageString(R.string.Visible), getDataSourceById("main").fieldCollectionFindByName("Visible"), "DM_FAMILIAVISIBLE", 0);

            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 420, 120, 155, 150, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("main").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0).setImageRounded(true);

            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_First", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);

            if (pBasics.IsFullSize()) addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 140, -1, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // Exactly two translation entries give an inline second name field. More than two use
            // the multi-language dialog on Ed_Nombre instead.
            if (cTranslations.GetCount()==2) {
                addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
                if (pBasics.IsFullSize()) addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 20, 141, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
            }
            // The image editor takes its tint from the family's Color field.
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(getDataSourceById("main").fieldCollectionFindByName("Color"));

            if (cTranslations.GetCount()>2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object view, fpEditor editorControl) {
                        // The dialog edits this card's translations list. Its result is applied
                        // only through the close listener.
                        final aMultiLanguage frm = new aMultiLanguage(getWindowParent(), getCardContext(aDepartments_Card.this));
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        frm.setCardKind(pEnum.CardKind.Unbound);
                        frm.setCardParent(getWindowParent());
                        frm.CLASE = "FAMI";
                        frm.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        frm.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        frm.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        frm.TRANSLATION_VALUES = translations;
                        frm.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean okCancel) {
                                // On cancel, the list handed to the dialog is kept, so
                                // translations are never left null by closing the dialog.
                                if (okCancel) translations = frm.RESULT_TRANSLATION_VALUES;
                                else translations = frm.TRANSLATION_VALUES;
                            }
                        });
                        frm.createLayout("main");
                    }
                });
            }

            // pad edit
            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), getDataSourceById("padf").fieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 20, 170, 55, 55, "", null, "DM_NOMBRE_60", 0).setImageRounded(true).setHideCaption(true).setHideFooter(true).setEditorReadOnly(true);
            addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), getDataSourceById("padf").fieldCollectionFindByName("Info"), "DM_MEMO",false,0);

            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
            // The pad info text uses the dialog whenever there is more than one translation entry.
            // This is a lower threshold than the name field, which needs more than two.
            if (cTranslations.GetCount()>1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
                getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object view, fpEditor editorControl) {
                        final aMultiLanguage frm = new aMultiLanguage(getWindowParent(), getPadCardContext(aDepartments_Card.this));
                        frm.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        frm.setCardKind(pEnum.CardKind.Unbound);
                        frm.setCardParent(getWindowParent());
                        frm.ISPAD = true;
                        frm.CLASE = "FAMI";
                        frm.CODIGO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        frm.TEXTONATIVO = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
                        frm.ENTITYNAME = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        // The dialog edits padTranslations, the list saved by
                        // SaveAllTranslationsPad after post, not the name translations.
                        frm.TRANSLATION_VALUES = padTranslations;
                        frm.setOnWindowCloseListener(new OnWindowCloseListener() {
                            @Override
                            public void listener(boolean okCancel) {
                                if (okCancel) padTranslations = frm.RESULT_TRANSLATION_VALUES;
                                else padTranslations = frm.TRANSLATION_VALUES;
                            }
                        });
                        frm.createLayout("main");
                    }
                });
            }
        }

        /**
         * Returns the same card context as getCardContext(); both exist so the two dialogs can be
         * given a context.
         */
        public static Context getPadCardContext(aDepartments_Card cCard_Familias_Card)  {
            return(cCard_Familias_Card.context);
        }

        public static Context getCardContext(aDepartments_Card cCard_Familias_Card)  {
            return(cCard_Familias_Card.context);
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void manuallyDestroyComponents() {
            // Paired with manuallyCreateComponents(). Removing the listener stops a destroyed card
            // from saving translations and pad data on later posts of "main".
            getDataSourceById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void manuallyCreateComponents() {
            getDataSourceById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);
        }

        @Override
        public void createToolBar() {

        }

        @Override
        public void createFooterBar() {

        }

        /**
         * Inserts and edits are both recorded under the Department entity, keyed by Codigo.
         */
        @Override
        public void trackInsert(String dataConnectionId, ContentValues currentValues) {
            Trackers.Companion.addTrackerData(Entity.Department, Kind.Insert, currentValues.getAsString("Codigo"));
        }

        @Override
        public void trackEdit(String dataConnectionId, ContentValues currentValues) {
            Trackers.Companion.addTrackerData(Entity.Department, Kind.Edit, currentValues.getAsString("Codigo"));
        }


        @Override
        public void createDataConnection() {

        }

        @Override
        public void viewInitialized() {
            super.viewInitialized();

            // Flag images are shown only for the languages that have editors: the default flag
            // when there is at least one entry, and the position-0 flag beside the second name
            // when there are exactly two.
            int trn = cTranslations.GetCount();
            if (trn>=1) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            }
            if (trn==2) {
                getDataViewById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
                // Only an Edit card has a stored code to read the existing second-language name
                // from. On Insert the field starts empty.
                if (this.getCardKind() == pEnum.CardKind.Edit) {
                    int language = cTranslations.GetLanguageCodeAtPos(0);
                    String text = cTranslations.GetTranslationForClassCode("FAMI", getDataSourceById("main").getCursor().getString("Codigo"),language);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(text);
                }
            }
            getDataViewById("main").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
            // Edit mode loads the stored translations for this code. Insert mode starts with empty
            // lists so that the after-post save receives non-null lists.
            if (this.getCardKind() == pEnum.CardKind.Edit) {
                translations = cTranslations.GetAllTranslations("FAMI",getDataSourceById("main").getCursor().getString("Codigo"));
                padTranslations = cTranslations.GetAllTranslationsPad("FAMI",getDataSourceById("main").getCursor().getString("Codigo"));
            } else {
                translations = new ArrayList<ContentValues>();
                padTranslations = new ArrayList<ContentValues>();
            }
            // Runs last, after super.viewInitialized(), so that the Ed_TabComponent editor exists
            // when its pages are enabled or disabled.
            InitTabs();
        }
    }

}
