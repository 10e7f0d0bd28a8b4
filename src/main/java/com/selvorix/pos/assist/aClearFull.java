/*
 * Builds an assistant page with a single button that wipes the point-of-sale data on the device,
 * and runs the wipe off the UI thread. A click first shows a password dialog when the
 * ERASEDATAPASSWORD setting is on, then shows a confirmation question before cCallDelete starts.
 * The task clears each listed table on the main connection, and also clears the transactional and
 * logger tables on the training connection. It keeps the ADMIN user and its permissions, then
 * resets images, configuration, caches, cloud credentials and trackers. Its combined result goes
 * back to onOptionClick, which either clears pending tickets and fires the registered
 * OnRestartEvent from the success message's callback, or shows a failure alert.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cDBNews;
import com.selvorix.pos.database.cDefaultDevices;
import com.selvorix.pos.helpers.cGenericPassword;
import com.selvorix.pos.server.sync.ProcessTrackers;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * Grid-kind generic data page whose field, toolbar, filter, footer, action and connection hooks
 * are all empty; its visible content comes only from manuallyCreateComponents.
 */
public class aClearFull extends fpGenericData {
    public LinearLayout pageContainer;
    protected String ValorAnterior = "";
    protected OnRestartEvent onRestartEvent = null;
    protected fpGatewayEditGridView eGV;
    public fpGatewayMessage messageGateway;
    /**
     * Alternative action handler installed by the constructor; with only a default branch it
     * returns false for every toolbar action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * Order matters here: context must be set before instantiatePage builds the page, and
     * instantiatePage must run before SetTitle because it sets the card caption that
     * getCardCaption reads. sender must be a LinearLayout, or the cast throws ClassCastException.
     */
    public aClearFull(Object sender,Context pcontext, cGenericActivity activity) {
        super(null);
        context = pcontext;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) sender, R.string.Eliminar_todos_los_datos);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Registers the erase-all help text and points the activity's help message at the
        // DeleteAll help section.
        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda, R.string.HELPELIMINARTODO, "Ayuda");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteAll));

        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activity.getActivityMenu();
        drawerMenu = activity.getDrawerMenu();
        activityForm = activity;
        activity.SetTitle(getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Empty, like the other creation hooks below; the page's only control is built in
     * manuallyCreateComponents.
     */
    @Override
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFields() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Always returns true, so nothing on this page can block closing.
     */
    @Override
    public Boolean canClose() {
        return true;
    }

    /**
     * The parent close runs first; the null check makes a repeated close skip the container
     * cleanup once pageContainer has been cleared.
     */
    @Override
    public void close() {
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * viewRoot becomes the assistpagebody layout inside the new page. manuallyCreateComponents
     * inflates into it, so this must run first or the button layout would not be attached to the
     * page.
     */
    public void instantiatePage(LinearLayout container, int title) {
        pageContainer = createPage(container, title);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(title));
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void manuallyCreateComponents() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, inflate attaches the layout to viewRoot and returns viewRoot
        // itself, so the lookups below search the whole page body.
        View rView = inflater.inflate(R.layout.deleteall, viewRoot);

        final LinearLayout convertBtn = rView.findViewById(R.id.ll_delete_all);
        convertBtn.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white",""));
        convertBtn.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind, "CommonButtonsElevation",""));

        ((ImageView) rView.findViewById(R.id.img_all)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "database_delete",""));

        // When neither isPlus8Inch nor isPlus6Inch holds, the image height is capped at 72 dp;
        // when only isPlus6Inch holds, the cap is 110 dp; when isPlus8Inch is true, no cap is set
        // here.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isPlus6Inch()) {
                ((ImageView) rView.findViewById(R.id.img_all)).setMaxHeight(pBasics.DPtoPixels(72));
            } else {
                ((ImageView) rView.findViewById(R.id.img_all)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ERASEDATAPASSWORD on, the confirmation is reached only after the typed
                // password matches; with it off, the click goes straight to onOptionClick.
                if (fpRegionData.getConfigBoolean("ERASEDATAPASSWORD")) {
                    final cGenericPassword passwordDialog = new cGenericPassword(context, context);
                    passwordDialog.NombreActual = "";
                    passwordDialog.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_borrado));
                    passwordDialog.setCardKind(pEnum.CardKind.Unbound);
                    passwordDialog.setCardParent(context);
                    passwordDialog.setOnSetValueButtonClickHandler(new cGenericPassword.OnSetValueButtonClickHandler() {
                        @Override
                        public Boolean ValueButtonClick(Object sender, int buttonIndex, ArrayList<String> arrayList) {
                            // Only button index 0 checks the password. Every button returns true,
                            // and a mismatch shows a non-modal alert instead of continuing to the
                            // confirmation.
                            if (buttonIndex == 0) {
                                // The erase password depends on the current month and day
                                String keyPassword = "77" + (String) DateFormat.format("MMdd", new Date()) + "88";
                                String password = passwordDialog.GetCurrentValue();
                                if (pBasics.isEquals(password, keyPassword)) {
                                    onOptionClick();
                                } else {
                                    messageGateway = new fpGatewayMessage(context);
                                    messageGateway.setKind(pEnum.MessageKind.Alert);
                                    messageGateway.setMessage(cCommon.getLanguageString(R.string.contrasenya_no_valida));
                                    messageGateway.setExtendedInfo("");
                                    messageGateway.RunNoModal();
                                }
                            }
                            return true;
                        }
                    });
                    passwordDialog.createLayout("main");
                } else {
                    onOptionClick();
                }
            }
        });
    }

    /**
     * Asks for confirmation. Only an OK answer creates and starts a cCallDelete, and the task's
     * completion listener then chooses between the success and failure messages.
     */
    public void onOptionClick() {

        new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_realmente_borrar_toda_la_informacion_del_programa___Este_paso_no_puede_deshacerse_),
                context)
                .setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // A fresh task is built for each confirmation, because an AsyncTask
                            // instance can be executed only once.
                            cCallDelete task=new cCallDelete();
                            task.theContext=getContext();
                            task.setOnTaskCompleted(new OnTaskCompleted() {
                                @Override
                                public void TaskCompleted(Boolean pvOk) {
                                    if (pvOk) {
                                        // After a successful wipe, pending tickets are cleared
                                        // before the success message appears. The restart fires
                                        // only when that message's callback runs and a listener
                                        // has been set.
                                        cTicketsPending.INSTANCE.clearAllTickets();
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESS),pEnum.MessageKind.Information, 30,new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                if (onRestartEvent!=null)
                                                    onRestartEvent.OnRestart();
                                            }
                                        });
                                    } else {
                                        // On failure, pending tickets are left in place and no
                                        // restart is triggered.
                                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE),pEnum.MessageKind.Alert);
                                    }
                                }
                            });
                            // execute runs onPreExecute on the UI thread, doInBackground on a
                            // worker thread, and onPostExecute back on the UI thread.
                            task.execute((Object)null);
                        }
                    }
                })
                .RunNoModal();
    }

    /**
     * viewRoot is emptied before rebuilding, so a second inflate does not stack another copy of
     * the layout on the page.
     */
    @Override
    public void refreshView() {
        if (viewRoot != null) viewRoot.removeAllViews();
        manuallyCreateComponents();
    }

    /**
     * Listener fired after a successful wipe; leaving it null means no restart follows.
     */
    public void setOnRestartEvent(OnRestartEvent value) {
        onRestartEvent = value;
    }

    /**
     * Static nested task, so it holds no reference to the page; callers configure it through its
     * public fields and the completion listener.
     */
    public static class cCallDelete extends AsyncTask<Object, String, Boolean> {
        public Context theContext;
        public ProgressDialog progressDialog;
        public OnTaskCompleted onTaskCompleted = null;

        /**
         * Same as the two-argument form with doSkipTraining false, so applicable tables are
         * cleared on both connections.
         */
        public boolean doDeleteTable(String TableName) {
            return doDeleteTable(TableName, false);
        }

        /**
         * Clears TableName on the main connection; td_ tables and ts_Logger are also cleared on
         * the training connection unless doSkipTraining is set. When the training clear runs, its
         * result replaces the main one as the returned value. Any exception, including the one
         * substring throws for a name shorter than three characters, yields false.
         */
        public boolean doDeleteTable(String TableName, boolean doSkipTraining) {
            try {
                // Called from doInBackground, so publishProgress hands this text to
                // onProgressUpdate on the UI thread.
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + TableName);
                fpGenericDataSource thisWhere = new fpGenericDataSource(null);
                thisWhere.setConnectionId("main");
                boolean success = thisWhere.clearData(TableName);
                // Each data source is destroyed right after its clear, so no source object is
                // carried over to the next table.
                thisWhere.destroy();
                if (pBasics.isEquals(TableName.substring(0, 3), "td_") || pBasics.isEquals(TableName, "ts_Logger")) {
                    if (doSkipTraining == false) {
                        fpGenericDataSource thisWhere2 = new fpGenericDataSource(null);
                        thisWhere2.setConnectionId("training");
                        success = thisWhere2.clearData(TableName);
                        thisWhere2.destroy();
                    }
                }
                return success;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Removes every user except the one whose Codigo is ADMIN, so one account survives the
         * wipe. Returns true whenever no exception is thrown, whatever number of rows was deleted.
         */
        public boolean doDeleteTableUsuarios() {
            try {
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " ts_Usuarios");
                fpGenericDataSource thisWhere = new fpGenericDataSource(null);
                thisWhere.setConnectionId("main");
                thisWhere.setQuery("delete from ts_Usuarios where Codigo != 'ADMIN'");
                thisWhere.activateDataConnection();
                thisWhere.getCursor();
                thisWhere.closeDataConnection();
                thisWhere.destroy();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Follows the same pattern for permissions: rows whose Codigo_Usuario is ADMIN are kept,
         * matching the user that doDeleteTableUsuarios keeps.
         */
        public boolean doDeleteTablePermisosUsuario() {
            try {
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " ts_PermisosUsuario");
                fpGenericDataSource thisWhere = new fpGenericDataSource(null);
                thisWhere.setConnectionId("main");
                thisWhere.setQuery("delete from ts_PermisosUsuario where Codigo_Usuario != 'ADMIN'");
                thisWhere.activateDataConnection();
                thisWhere.getCursor();
                thisWhere.closeDataConnection();
                thisWhere.destroy();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPreExecute() {
            // onProgressUpdate and onPostExecute both use the dialog built here, so they rely on
            // onPreExecute having run first.
            progressDialog = ProgressDialogIndeterminate.newInstance(
                    psCommon.INSTANCE.getContext(),
                    cCommon.getLanguageString("Procesando___"),
                    cCommon.getLanguageString("Eliminar_todos_los_datos"),
                    psCommon.currentPragma.indeterminateColor
            );
        }

        /**
         * Example: if t0_Configuracion fails, bOK turns false. Because each delete call is the
         * left operand of &&, every later table is still cleared, and the final result stays
         * false.
         */
        @Override
        public Boolean doInBackground(Object... params) {
            boolean bOK = true;

            // Every table is cleared even after a failure; the result reports whether all succeeded
            //Main data
            bOK = doDeleteTable("t0_Allergens") && bOK;
            bOK = doDeleteTable("t0_Configuracion") && bOK;
            bOK = doDeleteTable("t0_Diferenciaciones") && bOK;
            bOK = doDeleteTable("t0_DiferenciacionesValores") && bOK;
            bOK = doDeleteTable("t0_Dispositivos") && bOK;
            bOK = doDeleteTable("t0_Empresa") && bOK;
            bOK = doDeleteTable("t0_IdiomasTextos") && bOK;
            bOK = doDeleteTable("t0_Kiosk") && bOK;
            bOK = doDeleteTable("t0_Modificadores") && bOK;
            bOK = doDeleteTable("t0_ModificadoresValores") && bOK;
            bOK = doDeleteTable("t0_News") && bOK;
            bOK = doDeleteTable("t0_Packs") && bOK;
            bOK = doDeleteTable("t0_Tasks") && bOK;
            bOK = doDeleteTable("t0_InternalTasks") && bOK;
            bOK = doDeleteTable("t0_Terminales") && bOK;
            bOK = doDeleteTable("t0_PacksValores") && bOK;
            bOK = doDeleteTable("t0_Propiedades") && bOK;
            bOK = doDeleteTable("t0_PropiedadesValores") && bOK;

            //Transaccional data
            bOK = doDeleteTable("td_CabecerasDocumento") && bOK;
            bOK = doDeleteTable("td_CabecerasParte") && bOK;
            bOK = doDeleteTable("td_CabecerasTicket") && bOK;
            bOK = doDeleteTable("td_CobrosTicket") && bOK;
            bOK = doDeleteTable("td_DescuentosDocumento") && bOK;
            bOK = doDeleteTable("td_DescuentosTicket") && bOK;
            bOK = doDeleteTable("td_ImpuestosDocumento") && bOK;
            bOK = doDeleteTable("td_ImpuestosTicket") && bOK;
            bOK = doDeleteTable("td_InfoExtraTicket") && bOK;
            // Passing true clears td_InformesZ only on the main connection, so the training copy
            // is kept.
            bOK = doDeleteTable("td_InformesZ",true) && bOK;
            bOK = doDeleteTable("td_LineasDocumento") && bOK;
            bOK = doDeleteTable("td_LineasDocumentoImpuestos") && bOK;
            bOK = doDeleteTable("td_LineasParte") && bOK;
            bOK = doDeleteTable("td_LineasTicket") && bOK;
            bOK = doDeleteTable("td_LineasTicketImpuestos") && bOK;
            bOK = doDeleteTable("td_LineasTicketModificadores") && bOK;
            bOK = doDeleteTable("td_MediosParte") && bOK;
            bOK = doDeleteTable("td_PartesCaja") && bOK;
            bOK = doDeleteTable("td_Stocks") && bOK;
            bOK = doDeleteTable("td_StocksMovimientos") && bOK;

            //Maestros
            bOK = doDeleteTable("tm_Articulos") && bOK;
            bOK = doDeleteTable("tm_ArticulosDiferenciaciones") && bOK;
            bOK = doDeleteTable("tm_ArticulosModificadores") && bOK;
            bOK = doDeleteTable("tm_ArticulosPacks") && bOK;
            bOK = doDeleteTable("tm_ArticulosPropiedades") && bOK;
            bOK = doDeleteTable("tm_ArticulosSuplementos") && bOK;
            bOK = doDeleteTable("tm_ArticulosPad") && bOK;
            bOK = doDeleteTable("tm_ArticulosInfoExtra") && bOK;
            bOK = doDeleteTable("tm_BusinessSources") && bOK;
            bOK = doDeleteTable("tm_Clientes") && bOK;
            bOK = doDeleteTable("tm_Descuentos") && bOK;
            bOK = doDeleteTable("tm_Divisas") && bOK;
            bOK = doDeleteTable("tm_Familias") && bOK;
            bOK = doDeleteTable("tm_FamiliasPad") && bOK;
            bOK = doDeleteTable("tm_Fees") && bOK;
            bOK = doDeleteTable("tm_FicheRepas") && bOK;
            bOK = doDeleteTable("tm_Groups") && bOK;
            bOK = doDeleteTable("tm_GruposProduccion") && bOK;
            bOK = doDeleteTable("tm_Impuestos") && bOK;
            bOK = doDeleteTable("tm_MediosPago") && bOK;
            bOK = doDeleteTable("tm_Monitors") && bOK;
            bOK = doDeleteTable("tm_Orders") && bOK;
            bOK = doDeleteTable("tm_Presence") && bOK;
            bOK = doDeleteTable("tm_Proveedores") && bOK;
            bOK = doDeleteTable("tm_PuestosConsumo") && bOK;
            bOK = doDeleteTable("tm_SalesOrders") && bOK;
            bOK = doDeleteTable("tm_SubFamilias") && bOK;
            bOK = doDeleteTable("tm_Tarifas") && bOK;
            bOK = doDeleteTable("tm_TarifasArticulos") && bOK;
            bOK = doDeleteTable("tm_TiposTicket") && bOK;
            bOK = doDeleteTable("tm_TiposServicio") && bOK;
            bOK = doDeleteTable("tm_Traducciones") && bOK;
            bOK = doDeleteTable("tm_TraduccionesPad") && bOK;
            bOK = doDeleteTable("tm_Groups") && bOK;
            bOK = doDeleteTable("tm_SubFamilias") && bOK;
            bOK = doDeleteTable("tm_BusinessSources") && bOK;
            bOK = doDeleteTable("tm_SalesOrders") && bOK;
            bOK = doDeleteTable("tm_Zonas") && bOK;

            //Sistema
            bOK = doDeleteTable("ts_Logger") && bOK;
            bOK = doDeleteTable("ts_ProgrammingLog") && bOK;
            // The two ADMIN-preserving deletes run after every plain table clear.
            bOK = doDeleteTableUsuarios() && bOK;
            bOK = doDeleteTablePermisosUsuario() && bOK;

            // The resets below run whatever bOK holds. Even after a partial failure, images,
            // configuration, caches, connection kind, region, sync date, cloud selection,
            // credentials and trackers are all reset.
            pImageDir.DeleteAllImages();
            cDefaultDevices.createDefaultDevices();
            fpConfigData.Clear();
            fpConfigData.clearCajaBackup();
            cCachePriceLevel.IntializeCache();
            cCacheTaxes.intializeCache();

            // Switches the core to the local connection kind before replicating the region from
            // the database into its provider.
            cCore.INSTANCE.setConnectionKind(cCore.ConnectionKindEnum.local);
            cCommon.ReplicateRegionFromDBToProvider();

            cDBNews.clearLastSyncDate();

            cCloudCommon.clearCompanyAndStoreSelection();
            cCloudCommon.removeAllCredentials();
            Trackers.Companion.clearAllTrackers();
            ProcessTrackers.clearLastProcessedTracker();

            return bOK;
        }

        public void setOnTaskCompleted(final OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        /**
         * Runs on the UI thread: closes the progress dialog, then passes the combined flag to the
         * listener if one was set.
         */
        @Override
        public void onPostExecute(Boolean pvResult) {
            progressDialog.cancel();

            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(pvResult);
        }

        /**
         * Shows the latest progress text sent by publishProgress; only the first value is used.
         */
        @Override
        public void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }

    /**
     * Receives the combined result of doInBackground; true means every table clear succeeded.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean pvOK);
    }

    /**
     * Fired from the success message's callback after a complete wipe.
     */
    public interface OnRestartEvent {
        void OnRestart();
    }
}
