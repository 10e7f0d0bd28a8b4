/*
 * Pushes the point-of-sale catalogue to a kitchen display server as one chain of REST calls and
 * shows its progress in a modal dialog. perform() opens the dialog and starts executeStep at
 * BeginSync. Each request's completion callback either calls executeStep again with the step that
 * nextStep picks, or calls showError for the step that failed. The steps that send families,
 * products, orders and order types walk a local table one row per request, keeping the open cursor
 * in the shared dataSource field between callbacks. Lists fetched back from the server replace the
 * local tm_Orders or tm_Monitors rows.
 */
package com.selvorix.pos.exporters.kds.v1.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.base64.Base64;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistKitchenName;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.exporters.R;
import com.selvorix.pos.exporters.MasterLanguageText;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBase;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulBeginSync;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulEndSync;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulFamilyDeleteAll;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulFamilyNew;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulMonitorList;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulOrderDeleteAll;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulOrderList;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulOrderNew;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulOrderTypesDeleteAll;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulOrderTypesNew;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductDeleteAll;
import com.selvorix.pos.exporters.kds.v1.restful.cRestfulProductNew;
import com.selvorix.pos.exporters.kds.v1.structs.cFamily;
import com.selvorix.pos.exporters.kds.v1.structs.cGenericMultilanguage;
import com.selvorix.pos.exporters.kds.v1.structs.cMonitor;
import com.selvorix.pos.exporters.kds.v1.structs.cOrder;
import com.selvorix.pos.exporters.kds.v1.structs.cOrderType;
import com.selvorix.pos.exporters.kds.v1.structs.cProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one sync run: the dialog and its title view, which showProgress updates, and
 * the cursor that the row-by-row steps share across request callbacks.
 */
public class cKdsSync {
    /**
     * Cursor of the table that the current row-by-row step is sending. It is opened when that step
     * starts with position -1. It is closed, destroyed and set back to null when the step runs out
     * of rows or a send fails, so it is null between steps.
     */
    public fpGenericDataSource dataSource;
    /**
     * Used for the dialog and the messages. showSyncDialog casts it to Activity, so it must be an
     * Activity.
     */
    public Context context;
    /**
     * Created by showSyncDialog and dismissed by showSuccess or showError. It stays null until
     * perform runs, which is why dismissDialog checks it.
     */
    public Dialog dialog;
    /**
     * Custom title view inflated by showSyncDialog. showProgress looks up its text field, so this
     * must be set before any step runs.
     */
    public View view;
    /**
     * Last title set by showProgress, kept so that repeated calls for the same step do not set the
     * same text again.
     */
    public String currentTitle = null;

    /**
     * The run order comes from nextStep, not from the order of these constants. For example,
     * DeleteOrders is declared before SendProducts but runs after it.
     */
    public enum SyncStep {
        BeginSync,
        DeleteOrderTypes,
        DeleteFamilies,
        SendFamilies,
        DeleteProducts,
        DeleteOrders,
        SendProducts,
        SendOrders,
        SendOrderTypes,
        GetOrders,
        GetMonitors,
        EndSync,
        Success;
    }

    /**
     * Entry point. The dialog has to exist before the first step, because executeStep calls
     * showProgress, which reads view.
     */
    public void perform() {
        this.showSyncDialog();

        // BeginSync ignores the position argument, so the 0 passed here has no effect. The later
        // steps are started with -1.
        this.executeStep(SyncStep.BeginSync,0);
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Only stores the context. No dialog or data source exists until perform is called.
     */
    public cKdsSync(Context Context) {
        super();
        this.context = Context;
    }

    /**
     * Fixed successor of each step, which executeStep uses once a step has finished. Traced from
     * BeginSync, the run is: DeleteOrderTypes, DeleteFamilies, SendFamilies, DeleteProducts,
     * SendProducts, DeleteOrders, SendOrders, SendOrderTypes, GetMonitors, EndSync, Success.
     */
    public final SyncStep nextStep(final SyncStep step) {
        switch (step) {
            case BeginSync:
                return SyncStep.DeleteOrderTypes;
            case DeleteOrderTypes:
                return SyncStep.DeleteFamilies;
            case DeleteFamilies:
                return SyncStep.SendFamilies;
            case SendFamilies:
                return SyncStep.DeleteProducts;
            case DeleteProducts:
                return SyncStep.SendProducts;
            case SendProducts:
                return SyncStep.DeleteOrders;
            case SendOrders:
                return SyncStep.SendOrderTypes;
            case DeleteOrders:
                return SyncStep.SendOrders;
            case SendOrderTypes:
                return SyncStep.GetMonitors;
            case GetOrders:
                return SyncStep.GetMonitors;
            case GetMonitors:
                return SyncStep.EndSync;
            case EndSync:
                return SyncStep.Success;
            // Success, and any step without its own case, maps to Success, so the chain ends
            // there.
            default:
                return SyncStep.Success;
        }
    }

    /**
     * Runs one step. For a plain request step, actual is ignored and the request's callback starts
     * the next step. For a table step, actual is the row position: -1 opens the table, and 0 up to
     * count-1 sends that row. The chain continues only from inside callbacks, so a failed step
     * stops the whole run at showError.
     */
    public final void executeStep(final SyncStep step, int actual) {
        // Runs on every call, including once per row in the table steps. The title check inside
        // showProgress keeps those repeated calls from setting the same text again.
        this.showProgress(step);

        switch (step) {
            case BeginSync: {
                // First request of the run. The remaining steps start only from its callback, once
                // it reports success.
                cRestfulBase WS = new cRestfulBeginSync();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }
                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        // Any status other than Succesful counts as a failure. The next step is
                        // started with -1 so that a table step opens its cursor.
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step),-1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                // Starts the request. The switch then breaks, and the flow continues only when
                // onFinished is called.
                WS.Run();
                break;
            }
            case DeleteOrderTypes: {
                // Clears the order types on the server before SendOrderTypes adds them again.
                cRestfulBase WS = new cRestfulOrderTypesDeleteAll();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }
                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step),-1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                WS.Run();
                break;
            }
            case DeleteFamilies: {
                // Clears the families on the server, which comes right before SendFamilies
                // re-sends them.
                cRestfulBase WS = new cRestfulFamilyDeleteAll();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }

                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                WS.Run();
                break;
            }
            case SendFamilies:
                // -1 opens the table; each row is sent and the step then re-runs with the next position
                if (actual == -1) {
                    // The cursor goes into the field, not a local variable, because the next row
                    // is read from a later callback that calls executeStep again.
                    dataSource = new fpGenericDataSource(null);
                    dataSource.setConnectionId("main");
                    dataSource.setQuery("SELECT * from tm_Familias");
                    dataSource.activateDataConnection();
                    actual = 0;
                }
                // Ends the step once the position passes the last row. An empty table takes this
                // branch straight after opening: with a count of 0, position 0 is already at the
                // end, so the step closes the cursor and moves on without sending anything.
                if (actual >= dataSource.getCursor().getCount()) {
                    dataSource.closeDataConnection();
                    dataSource.destroy();
                    dataSource = null;
                    cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                } else {
                    // Moves the shared cursor to the row for this position. With 5 rows, positions
                    // 0 to 4 each send one family, and position 5 ends the step.
                    dataSource.getCursor().moveToPosition(actual);
                    cFamily info_family = new cFamily();
                    info_family.Codigo = dataSource.getCursor().getString("Codigo");

                    // Builds one name entry per language. Entry 0 is the default language, and
                    // entries 1 and up map to translation positions 0 and up. For example, if
                    // GetCount() returns 3, the entries use the default language, position 0 and
                    // position 1.
                    List<cGenericMultilanguage> lMLName = new ArrayList<cGenericMultilanguage>();
                    int i = 0;
                    int iso = 0;
                    String strIso = "";
                    while (i < cTranslations.GetCount()) {
                        if (i == 0) {
                            iso = cTranslations.GetDefaultLanguageIso();
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        } else {
                            // The position is shifted by one because slot 0 of the loop is taken
                            // by the default language.
                            iso = cTranslations.GetLanguageIsoAtPos(i - 1);
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        }
                        cGenericMultilanguage info_name = new cGenericMultilanguage();
                        info_name.Idioma = strIso;
                        // The default-language text comes straight from the row's Nombre column.
                        // The other languages are looked up by the family code read above.
                        if (i == 0)
                            info_name.Texto = dataSource.getCursor().getString("Nombre");
                        else
                            info_name.Texto = cPersistDepartments.getDepartmentNameTranslatedTo(info_family.Codigo, iso);
                        lMLName.add(info_name);
                        i++;
                    }
                    // The array has exactly GetCount() entries, in the same order as the loop.
                    info_family.Nombre = lMLName.toArray(new cGenericMultilanguage[lMLName.size()]);

                    // Copied into finals so the anonymous callback can capture the step and
                    // position.
                    final SyncStep local_step = step;
                    final int currentPos = actual;
                    cRestfulBase WS = new cRestfulFamilyNew(info_family);
                    WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String text) {
                        }

                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            // A successful send runs the same step again one row further on. The
                            // cursor stays open in the field for that call.
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                                cKdsSync.this.executeStep(local_step, currentPos + 1);
                            else {
                                // On failure the cursor is released before the error is shown,
                                // because no later call would close it.
                                if (dataSource != null) {
                                    dataSource.closeDataConnection();
                                    dataSource.destroy();
                                    dataSource = null;
                                }
                                cKdsSync.this.showError(local_step);
                            }
                        }
                    });
                    WS.Run();
                }
                break;
            case DeleteProducts: {
                // Clears the products on the server before SendProducts re-sends them.
                cRestfulBase WS = new cRestfulProductDeleteAll();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }
                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step),-1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                WS.Run();
                break;
            }
            case DeleteOrders: {
                // Clears the orders on the server before SendOrders re-sends them.
                cRestfulBase WS = new cRestfulOrderDeleteAll();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }
                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step),-1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                WS.Run();
                break;
            }
            // Follows the same row-by-row pattern as SendFamilies, over tm_Articulos. Each product
            // also reads one extra-info row from a separate short-lived data source.
            case SendProducts:
                if (actual == -1) {
                    dataSource = new fpGenericDataSource(null);
                    dataSource.setConnectionId("main");
                    dataSource.setQuery("SELECT * from tm_Articulos");
                    dataSource.activateDataConnection();
                    actual = 0;
                }
                if (actual >= dataSource.getCursor().getCount()) {
                    dataSource.closeDataConnection();
                    dataSource.destroy();
                    dataSource = null;
                    cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                } else {
                    dataSource.getCursor().moveToPosition(actual);
                    cProduct info_product = new cProduct();
                    info_product.Codigo = dataSource.getCursor().getString("Codigo");

                    // Allergens is stored as a JSON array of strings and parsed with Gson. A null
                    // or empty column gives an empty array, so the field is never left null here.
                    if (pBasics.isNotNullAndEmpty(dataSource.getCursor().getString("Allergens")))
                        info_product.Alergenos = GsonFactory.createPrettyGson().fromJson(dataSource.getCursor().getString("Allergens"), String[].class);
                    else
                        info_product.Alergenos = new String[0];

                    List<cGenericMultilanguage> lMLName = new ArrayList<cGenericMultilanguage>();
                    // Kitchen names are built in the same loop as the product names, so both
                    // arrays have one entry per language in the same order.
                    List<cGenericMultilanguage> lMLKitName = new ArrayList<cGenericMultilanguage>();
                    int i = 0;
                    int iso = 0;
                    String strIso = "";
                    while (i < cTranslations.GetCount()) {
                        if (i == 0) {
                            iso = cTranslations.GetDefaultLanguageIso();
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        } else {
                            iso = cTranslations.GetLanguageIsoAtPos(i - 1);
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        }
                        cGenericMultilanguage info_name = new cGenericMultilanguage();
                        info_name.Idioma = strIso;
                        if (i == 0)
                            info_name.Texto = dataSource.getCursor().getString("Nombre");
                        else
                            info_name.Texto = cPersistProducts.getProductNameTranslatedTo(info_product.Codigo, iso);
                        lMLName.add(info_name);

                        cGenericMultilanguage info_kitName = new cGenericMultilanguage();
                        info_kitName.Idioma = strIso;
                        if (i == 0)
                            info_kitName.Texto = dataSource.getCursor().getString("NombreCocina");
                        else
                            info_kitName.Texto = cPersistKitchenName.getNombreCocinaNombreTranslatedTo(info_product.Codigo, iso);
                        // An empty or null kitchen name falls back to the product name in the same
                        // language. For example, a row with an empty NombreCocina sends its Nombre
                        // as the default-language kitchen name.
                        if (!pBasics.isNotNullAndEmpty(info_kitName.Texto)) {
                            if (i == 0)
                                info_kitName.Texto = dataSource.getCursor().getString("Nombre");
                            else
                                info_kitName.Texto = cPersistProducts.getProductNameTranslatedTo(info_product.Codigo, iso);
                        }
                        lMLKitName.add(info_kitName);

                        i++;
                    }
                    info_product.Nombre = lMLName.toArray(new cGenericMultilanguage[lMLName.size()]);
                    info_product.NombreCocina = lMLKitName.toArray(new cGenericMultilanguage[lMLKitName.size()]);
                    info_product.Familia = dataSource.getCursor().getString("Familia");
                    info_product.Estado = dataSource.getCursor().getString("Estado");
                    info_product.Tipo = dataSource.getCursor().getString("Tipo");
                    // A null preparation time is sent as "20". Otherwise the double is turned into
                    // text, so a stored 15 is sent as "15.0".
                    if (dataSource.getCursor().isNull("PreparationTime"))
                        info_product.TiempoPreparacion = "20";
                    else
                        info_product.TiempoPreparacion = String.valueOf(dataSource.getCursor().getDouble("PreparationTime"));
                    // The blob is Base64-encoded with the image/jpeg data-URI prefix written here.
                    // A null column is sent as an empty string.
                    if (dataSource.getCursor().isNull("Imagen"))
                        info_product.Imagen = "";
                    else
                        info_product.Imagen = " data:image/jpeg;base64," + Base64.encode(dataSource.getCursor().getBlob("Imagen"));

                    // Opened and closed within this row, separate from the shared cursor, which
                    // stays on the current product row.
                    fpGenericDataSource dataSourceImageHR = DataSourceFactory.createDataSource(null, "main");
                    // Single quotes in the code are doubled so the literal stays valid SQL. For
                    // example, O'B becomes O''B.
                    dataSourceImageHR.setQuery("select * from tm_ArticulosInfoExtra where Codigo = '" + String.valueOf(info_product.Codigo).replace("'", "''") + "'");
                    dataSourceImageHR.activateDataConnection();
                    // ImagenHR and Preparacion are set only when an extra-info row exists. If
                    // there is none, this code leaves both as the new cProduct left them.
                    if (dataSourceImageHR.getCursor().getCount() > 0) {
                        dataSourceImageHR.getCursor().moveToFirst();
                        if (dataSourceImageHR.getCursor().isNull("Imagen"))
                            info_product.ImagenHR = "";
                        else
                            info_product.ImagenHR = " data:image/jpeg;base64," + Base64.encode(dataSourceImageHR.getCursor().getBlob("Imagen"));
                        // Same language loop as above, this time for the extra-info text.
                        List<cGenericMultilanguage> lMLInfo = new ArrayList<cGenericMultilanguage>();
                        i = 0;
                        iso = 0;
                        strIso = "";
                        while (i < cTranslations.GetCount()) {
                            if (i == 0) {
                                iso = cTranslations.GetDefaultLanguageIso();
                                strIso = cTranslations.GetStrIsoFromIso(iso);
                            } else {
                                iso = cTranslations.GetLanguageIsoAtPos(i - 1);
                                strIso = cTranslations.GetStrIsoFromIso(iso);
                            }
                            cGenericMultilanguage info_info = new cGenericMultilanguage();
                            info_info.Idioma = strIso;
                            // The default-language preparation text comes from the extra-info
                            // row's Info column. The other languages come from the translation
                            // lookup.
                            if (i == 0)
                                info_info.Texto = dataSourceImageHR.getCursor().getString("Info");
                            else
                                info_info.Texto = cPersistProducts.getProductInfoExtraNameTranslatedTo(info_product.Codigo, iso);
                            lMLInfo.add(info_info);
                            i++;
                        }
                        info_product.Preparacion = lMLInfo.toArray(new cGenericMultilanguage[lMLInfo.size()]);
                    }
                    // Released before the request is sent, so no extra cursor stays open while
                    // waiting for the callback.
                    dataSourceImageHR.closeDataConnection();
                    dataSourceImageHR.destroy();

                    final SyncStep local_step = step;
                    final int currentPos = actual;
                    cRestfulBase WS = new cRestfulProductNew(info_product);
                    WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String text) {
                        }

                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            // On success the next product row is sent. On failure the shared
                            // cursor is closed before the error is shown, as in SendFamilies.
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                                cKdsSync.this.executeStep(local_step, currentPos + 1);
                            else {
                                if (dataSource != null) {
                                    dataSource.closeDataConnection();
                                    dataSource.destroy();
                                    dataSource = null;
                                }
                                cKdsSync.this.showError(local_step);
                            }
                        }
                    });
                    WS.Run();
                }
                break;
            // Row-by-row over tm_Orders. The query sorts by Orden, so positions follow that
            // column.
            case SendOrders:
                if (actual == -1) {
                    dataSource = new fpGenericDataSource(null);
                    dataSource.setConnectionId("main");
                    dataSource.setQuery("SELECT * from tm_Orders order by Orden");
                    dataSource.activateDataConnection();
                    actual = 0;
                }
                if (actual >= dataSource.getCursor().getCount()) {
                    dataSource.closeDataConnection();
                    dataSource.destroy();
                    dataSource = null;
                    cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                } else {
                    dataSource.getCursor().moveToPosition(actual);
                    cOrder info_order = new cOrder();
                    info_order.Codigo = dataSource.getCursor().getString("Codigo");

                    List<cGenericMultilanguage> lMLName = new ArrayList<cGenericMultilanguage>();
                    int i = 0;
                    int iso = 0;
                    String strIso = "";
                    while (i < cTranslations.GetCount()) {
                        if (i == 0) {
                            iso = cTranslations.GetDefaultLanguageIso();
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        } else {
                            iso = cTranslations.GetLanguageIsoAtPos(i - 1);
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        }
                        cGenericMultilanguage info_name = new cGenericMultilanguage();
                        info_name.Idioma = strIso;
                        if (i == 0)
                            info_name.Texto = dataSource.getCursor().getString("Nombre");
                        else
                            info_name.Texto = cPersistOrder.getOrderNameTranslatedTo(info_order.Codigo, iso);
                        lMLName.add(info_name);
                        i++;
                    }
                    info_order.Nombre = lMLName.toArray(new cGenericMultilanguage[lMLName.size()]);
                    // The Orden column becomes the order number, and NombreCorto becomes the short
                    // name sent below it.
                    info_order.NumberOrder = dataSource.getCursor().getInt("Orden");
                    info_order.Abreviatura = dataSource.getCursor().getString("NombreCorto");
                    // The colour int is sent as unpadded lowercase hex with a leading #. For
                    // example, 255 becomes "#ff" and -65536 becomes "#ffff0000". A null colour is
                    // sent as an empty string.
                    if (!dataSource.getCursor().isNull("Color")) {
                        info_order.Color = "#" + Integer.toHexString(dataSource.getCursor().getInt("Color"));
                    } else {
                        info_order.Color = "";
                    }

                    final SyncStep local_step = step;
                    final int currentPos = actual;
                    cRestfulBase WS = new cRestfulOrderNew(info_order);
                    WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String text) {
                        }

                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                                cKdsSync.this.executeStep(local_step, currentPos + 1);
                            else {
                                if (dataSource != null) {
                                    dataSource.closeDataConnection();
                                    dataSource.destroy();
                                    dataSource = null;
                                }
                                cKdsSync.this.showError(local_step);
                            }
                        }
                    });
                    WS.Run();
                }
                break;
            // Row-by-row over tm_TiposServicio. Only rows with Estado 'A' are counted and sent, in
            // Codigo order.
            case SendOrderTypes:
                if (actual == -1) {
                    dataSource = new fpGenericDataSource(null);
                    dataSource.setConnectionId("main");
                    dataSource.setQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' order by Codigo");
                    dataSource.activateDataConnection();
                    actual = 0;
                }
                if (actual >= dataSource.getCursor().getCount()) {
                    dataSource.closeDataConnection();
                    dataSource.destroy();
                    dataSource = null;
                    cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                } else {
                    dataSource.getCursor().moveToPosition(actual);
                    cOrderType info_orderType = new cOrderType();
                    info_orderType.Codigo = dataSource.getCursor().getString("Codigo");

                    List<cGenericMultilanguage> lMLName = new ArrayList<cGenericMultilanguage>();
                    int i = 0;
                    int iso = 0;
                    String strIso = "";
                    while (i < cTranslations.GetCount()) {
                        if (i == 0) {
                            iso = cTranslations.GetDefaultLanguageIso();
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        } else {
                            iso = cTranslations.GetLanguageIsoAtPos(i - 1);
                            strIso = cTranslations.GetStrIsoFromIso(iso);
                        }
                        cGenericMultilanguage info_name = new cGenericMultilanguage();
                        info_name.Idioma = strIso;
                        // Translations are looked up under the TSER class using this order type's
                        // code.
                        if (i == 0)
                            info_name.Texto = dataSource.getCursor().getString("Nombre");
                        else
                            info_name.Texto = cTranslations.GetTranslationForClassIso("TSER", info_orderType.Codigo, iso);
                        lMLName.add(info_name);
                        i++;
                    }
                    info_orderType.Nombre = lMLName.toArray(new cGenericMultilanguage[lMLName.size()]);
                    // Map the local service type to the KDS type and delivery service codes
                    switch (dataSource.getCursor().getString("Tipo")) {
                        case "C":
                            info_orderType.Tipo = "02";
                            info_orderType.ServicioEntrega = "02";
                            break;
                        case "D":
                            info_orderType.Tipo = "02";
                            info_orderType.ServicioEntrega = "01";
                            break;
                        case "I":
                            info_orderType.Tipo = "00";
                            info_orderType.ServicioEntrega = "";
                            break;
                        case "O":
                            info_orderType.Tipo = "01";
                            info_orderType.ServicioEntrega = "";
                            break;
                    }
                    final SyncStep local_step = step;
                    final int currentPos = actual;
                    cRestfulBase WS = new cRestfulOrderTypesNew(info_orderType);

                    WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String text) {
                        }

                        @Override
                        public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                                cKdsSync.this.executeStep(local_step, currentPos + 1);
                            else {
                                if (dataSource != null) {
                                    dataSource.closeDataConnection();
                                    dataSource.destroy();
                                    dataSource = null;
                                }
                                cKdsSync.this.showError(local_step);
                            }
                        }
                    });
                    WS.Run();
                }
                break;
            // Fetches the server's order list and, on success, replaces the local tm_Orders rows
            // with it before moving on.
            case GetOrders: {
                cRestfulBase WS = new cRestfulOrderList();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }

                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful) {
                            // The result is cast to cOrder[]. saveOrders also handles a null
                            // array, which just clears the table.
                            cKdsSync.this.saveOrders((cOrder[]) data);
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                        }else
                            cKdsSync.this.showError(step);

                    }
                });
                WS.Run();
                break;
            }
            // Fetches the server's monitor list and, on success, replaces the local tm_Monitors
            // rows before EndSync runs.
            case GetMonitors: {
                cRestfulBase WS = new cRestfulMonitorList();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }

                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful) {
                            cKdsSync.this.saveMonitors((cMonitor[]) data);
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step), -1);
                        }else
                            cKdsSync.this.showError(step);

                    }
                });
                WS.Run();
                break;
            }
            // Last request of the run. Only after it succeeds does nextStep reach Success.
            case EndSync: {
                cRestfulBase WS = new cRestfulEndSync();

                WS.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String text) {

                    }
                    @Override
                    public void onFinished(cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                        if (requestResultStatus == cRestfulBase.RequestResultStatus.Succesful)
                            cKdsSync.this.executeStep(cKdsSync.this.nextStep(step),-1);
                        else
                            cKdsSync.this.showError(step);
                    }
                });
                WS.Run();
                break;
            }
            // Sends no request. It closes the dialog and reports success.
            case Success:
                cKdsSync.this.showSuccess();
                break;
        }
    }

    /**
     * Replaces the whole local tm_Orders table with the given orders, using its own connection
     * that it opens and closes here. A null array leaves the table empty.
     */
    public final void saveOrders(cOrder[] orders) {
        fpGenericDataSource dataSource = ConnectionDataSourceOpener.open(null,"main");
        // Delete all orders
        dataSource.delete("tm_Orders", "", new String[]{});
        if (orders != null) {
            for (cOrder order:orders) {
                ContentValues values = new ContentValues();
                values.put("Codigo",order.Codigo);
                values.put("Nombre","");
                // Only the first name entry is stored, which is the default language in the arrays
                // built above. A null or empty name array leaves Nombre as an empty string.
                if (order.Nombre != null && order.Nombre.length > 0)
                    values.put("Nombre",order.Nombre[0].Texto);
                values.put("Orden",order.NumberOrder);
                dataSource.insert("tm_Orders", values);
            }
        }
        dataSource.closeDataConnection();
        dataSource.destroy();
    }

    /**
     * Replaces the whole local tm_Monitors table. Each monitor's Code, NameMonitor and IdMode fill
     * Codigo, Nombre and Modo. A null array leaves the table empty.
     */
    public final void saveMonitors(cMonitor[] monitors) {
        fpGenericDataSource dataSource = ConnectionDataSourceOpener.open(null,"main");
        // Delete all monitors
        dataSource.delete("tm_Monitors", "", new String[]{});
        if (monitors != null) {
            for (cMonitor monitor:monitors) {
                ContentValues values = new ContentValues();
                values.put("Codigo",monitor.Code);
                values.put("Nombre",monitor.NameMonitor);
                values.put("Modo",monitor.IdMode);
                dataSource.insert("tm_Monitors", values);
            }
        }
        dataSource.closeDataConnection();
        dataSource.destroy();
    }

    /**
     * The null check covers the case where showError or showSuccess runs before any dialog was
     * created.
     */
    public final void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Sets the dialog title for the step. Success has no case here, so its title is an empty
     * string.
     */
    public final void showProgress(SyncStep step) {
        String title = "";

        switch (step) {
            case BeginSync:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_STARTING");
                break;
            case DeleteOrderTypes:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_DELETING_ORDERTYPES");
                break;
            case DeleteFamilies:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_DELETING_FAMILIES");
                break;
            case SendFamilies:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_SENDING_FAMILIES");
                break;
            case DeleteProducts:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_DELETING_PRODUCTS");
                break;
            case DeleteOrders:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_DELETING_ORDERS");
                break;
            case SendProducts:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_SENDING_PRODUCTS");
                break;
            case SendOrders:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_SENDING_ORDERS");
                break;
            case SendOrderTypes:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_SENDING_ORDERTYPES");
                break;
            case GetOrders:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_LISTING_ORDERS");
                break;
            case GetMonitors:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_LISTING_MONITORS");
                break;
            case EndSync:
                title = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_ENDING");
                break;
        }

        // Skips the view update when the title has not changed. During a table step, every row
        // after the first takes this skip.
        if (pBasics.isEquals(this.currentTitle,title) == false) {
            // Depends on showSyncDialog having set view. Calling this first would fail on a null
            // view.
            TextView syncTitle = (TextView) view.findViewById(R.id.textTitle);
            syncTitle.setText(title);
        }

        this.currentTitle = title;
    }

    /**
     * Closes the progress dialog first, then shows one error message built for the step that
     * failed.
     */
    public final void showError(SyncStep step) {
        dismissDialog();

        String message = "";

        // The generic error text is combined below with the text for the failed step's key.
        // Success has no case here, so it would get only the generic text.
        message = cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_ERROR");

        switch (step) {
            case BeginSync:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_BEGIN_SYNC",message + "\n");
                break;
            case DeleteOrderTypes:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_DELETING_ORDERTYPES" ,message + "\n");
                break;
            case DeleteFamilies:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_DELETING_FAMILIES",message + "\n");
                break;
            case SendFamilies:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_SENDING_FAMILIES",message + "\n");
                break;
            case DeleteProducts:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_DELETING_PRODUCTS",message + "\n");
                break;
            case DeleteOrders:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_DELETING_ORDERS",message + "\n");
                break;
            case SendProducts:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_SENDING_PRODUCTS",message + "\n");
                break;
            case SendOrders:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_SENDING_ORDERS",message + "\n");
                break;
            case SendOrderTypes:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_SENDING_ORDERTYPES",message + "\n");
                break;
            case GetOrders:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_LISTING_ORDERS",message + "\n");
                break;
            case GetMonitors:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_LISTING_MONITORS",message + "\n");
                break;
            case EndSync:
                message = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE,"FACTORYKDS_ERR_END_SYNC",message + "\n");
                break;
        }

        // Shown as an error-kind message under the shared user-information title.
        pMessage.ShowMessage(this.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), message, pEnum.MessageKind.Error);
    }

    /**
     * Builds the non-cancelable progress dialog and keeps its title view in the view field for
     * showProgress.
     */
    public final void showSyncDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext(), psCommon.currentPragma.getDialogStyle());
        // The context is cast to Activity to get its inflater. Any other kind of context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
        this.view = inflater.inflate(R.layout.sync_message, null);

        TextView syncTitle = (TextView) this.view.findViewById(R.id.textTitle);
        syncTitle.setText(cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_STARTING_SYNC"));
        syncTitle.setTextColor(Color.DKGRAY);

        // Cancelable is off, so the user cannot close the dialog mid-run. Only showSuccess or
        // showError dismisses it.
        dialogBuilder.setCustomTitle(this.view).setCancelable(false);
        this.dialog = dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Closes the progress dialog and shows the information-kind success message.
     */
    public final void showSuccess() {
        dismissDialog();

        pMessage.ShowMessage(this.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("FACTORYKDS_SYNC_SUCCESS"), pEnum.MessageKind.Information);
    }


}
