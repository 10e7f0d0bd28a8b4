/*
 * Builds the point-of-sale page that wipes stored sales history, with one button each for the
 * normal data, the training data, or both. Each button optionally asks for a password first, then
 * asks for confirmation in onOptionClick, which starts a cCallDelete background task with mode 1,
 * 2 or 3. The task clears the sales tables through the "main" and/or "training" connections,
 * removes ticket and kitchen numbering counters from configuration, and reports back through
 * OnTaskCompleted. On success the page clears pending tickets, shows a message and, once it is
 * dismissed, fires the optional OnRestartEvent.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.helpers.cGenericPassword;
import com.selvorix.pos.queue.system.cInternalQueuePersistence;
import com.selvorix.pos.themes.api.cInterface;

import java.text.DecimalFormat;

public class aClearSales extends fpGenericData {
    protected fpGatewayEditGridView editGridView;
    public fpGatewayMessage messageGateway;
    public LinearLayout pageContainer;

    /**
     * parentObject is cast to LinearLayout, so any other type fails here with a
     * ClassCastException. instantiatePage must run before SetTitle, because it is what sets the
     * card caption that getCardCaption returns for the title.
     */
    public aClearSales(Object parentObject, Context context, cGenericActivity form) {
        super(null);
        this.context = context;
        keyFields.add("Codigo");
        this.instantiatePage((LinearLayout) parentObject,R.string.Eliminar_historicos);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(form,R.string.Ayuda,R.string.HELPELIMINARHISTORICOS,"Ayuda");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteSales));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = form.getActivityMenu();
        this.drawerMenu = form.getDrawerMenu();
        this.activityForm = form;
        form.SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }
    /**
     * Removes every child view and drops the container reference after the base close; the null
     * check lets a second call do nothing.
     */
    public void close() {
        super.close();
        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer=null;
        }
    }
    public Boolean canClose() {
        return true;
    }
    /**
     * The toolbar, footer, filter bar, fields, actions and data connection stay empty because the
     * whole page is built by hand in manuallyCreateComponents.
     */
    public void createToolBar() {

    }
    public void createFooterBar() {

    }
    public void createFilterBar() {

    }
    public void createFields() {

    }
    public void createActions() {

    }
    public void createDataConnection() {

    }
    /**
     * Creates the page frame and keeps its "assistpagebody" child as viewRoot, the view that
     * manuallyCreateComponents inflates into and refreshView empties.
     */
    public void instantiatePage(LinearLayout layout, int Caption) {
        this.pageContainer = this.createPage(layout,Caption);
        this.viewRoot = this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    public void manuallyCreateComponents() {

        LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with viewRoot as the root attaches the layout and returns viewRoot itself, so
        // the later lookups search the whole page body.
        View pagesettings = inflater.inflate(R.layout.deleteventas, this.viewRoot);

        LinearLayout normal = pagesettings.findViewById(R.id.ll_delete_normal);
        LinearLayout training = pagesettings.findViewById(R.id.ll_delete_training);
        LinearLayout both = pagesettings.findViewById(R.id.ll_delete_both);

        // The three option panels get the same theme background and elevation so they look alike.
        int resBackground = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "stdbtn_components_white", "");
        normal.setBackgroundResource(resBackground);
        training.setBackgroundResource(resBackground);
        both.setBackgroundResource(resBackground);

        float elevationValue = cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind, "CommonButtonsElevation", "");
        normal.setElevation(elevationValue);
        training.setElevation(elevationValue);
        both.setElevation(elevationValue);

        // All three icons use the same themed drawable; only their panel and caption tell the
        // options apart.
        ImageView img_normal = pagesettings.findViewById(R.id.img_normal);
        img_normal.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "database_delete_ventas", ""));
        ImageView img_training = pagesettings.findViewById(R.id.img_training);
        img_training.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "database_delete_ventas", ""));
        ImageView img_both = pagesettings.findViewById(R.id.img_both);
        img_both.setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "database_delete_ventas", ""));

        // Screens of 8 inches and up keep the icons at full size; below that, screens under 6
        // inches cap them at 72 dp and the rest at 110 dp. The helper's returned views replace
        // img_training and img_both, and img_both also gets its maximum height set directly.
        if ((!pBasics.isPlus8Inch())){
            if ((!pBasics.isPlus6Inch())) {
                img_training = (ImageView)ImageViewHelper.limitImageHeight(72,img_normal,pagesettings,R.id.img_training);
                img_both = (ImageView)ImageViewHelper.limitImageHeight(72,img_training,pagesettings,R.id.img_both);
                img_both.setMaxHeight(pBasics.DPtoPixels(72));
            }else{

                img_training = (ImageView)ImageViewHelper.limitImageHeight(110,img_normal,pagesettings,R.id.img_training);
                img_both = (ImageView)ImageViewHelper.limitImageHeight(110,img_training,pagesettings,R.id.img_both);
                img_both.setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // With the NO_TRAINING setting on, only the normal option remains, since both hidden
        // panels would touch training data.
        if (fpRegionData.getConfigBoolean("NO_TRAINING")) {
            training.setVisibility(View.GONE);
            both.setVisibility(View.GONE);
        }

        // Normal panel: leads to onOptionClick("Btn_1"), which runs the delete task with mode 1,
        // so only the "main" connection is cleared.
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With ERASEDATAPASSWORD on, the confirmation step is reached only after a
                // password card accepts the entry; with it off, the click goes straight to
                // onOptionClick.
                if (fpRegionData.getConfigBoolean("ERASEDATAPASSWORD")) {
                    cGenericPassword password = new cGenericPassword(getNormalPasswordContext(aClearSales.this), getNormalPasswordParentContext(aClearSales.this));
                    password.NombreActual = "";
                    password.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_borrado));
                    password.setCardKind(pEnum.CardKind.Unbound);
                    password.setCardParent(getNormalPasswordCardParentContext(aClearSales.this));
                    password.setOnSetValueButtonClickHandler(new cGenericPassword.OnSetValueButtonClickHandler() {
                        public Boolean ValueButtonClick(Object value, int button, java.util.ArrayList<String> codes) {
                            // Only button 0 checks the entry; any other button just returns true
                            // without deleting or warning.
                            if (button == 0) {
                                // The expected password is built fresh on every press from the
                                // current month and day, so it is checked against today's date and
                                // not against the date the card was opened.
                                String dateString = (String) android.text.format.DateFormat.format("MMdd", new java.util.Date());

                                if (pBasics.isEquals(password.GetCurrentValue(), "77" + dateString + "88")) {
                                    onOptionClick("Btn_1");
                                } else {
                                    // A wrong entry shows a non-modal alert and deletes nothing;
                                    // the card is not reopened.
                                    messageGateway = new fpGatewayMessage(getNormalInvalidPasswordContext(aClearSales.this));
                                    messageGateway.setKind(pEnum.MessageKind.Alert);
                                    messageGateway.setMessage(cCommon.getLanguageString(R.string.contrasenya_no_valida));
                                    messageGateway.setExtendedInfo("");
                                    messageGateway.RunNoModal();
                                }
                            }
                            return true;
                        }
                    });
                    password.createLayout("main");
                } else onOptionClick("Btn_1");
            }
        });

        // Training panel: same flow as the normal panel, ending in onOptionClick("Btn_2") and thus
        // mode 2, which clears only the "training" connection.
        training.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fpRegionData.getConfigBoolean("ERASEDATAPASSWORD")) {
                    cGenericPassword password = new cGenericPassword(getTrainingPasswordContext(aClearSales.this), getTrainingPasswordParentContext(aClearSales.this));
                    password.NombreActual = "";
                    password.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_borrado));
                    password.setCardKind(pEnum.CardKind.Unbound);
                    password.setCardParent(getTrainingPasswordCardParentContext(aClearSales.this));
                    password.setOnSetValueButtonClickHandler(new cGenericPassword.OnSetValueButtonClickHandler() {
                        public Boolean ValueButtonClick(Object value, int button, java.util.ArrayList<String> codes) {
                            if (button == 0) {
                                String dateString = (String) android.text.format.DateFormat.format("MMdd", new java.util.Date());

                                if (pBasics.isEquals(password.GetCurrentValue(), "77" + dateString + "88")) {
                                    onOptionClick("Btn_2");
                                } else {
                                    messageGateway = new fpGatewayMessage(getTrainingInvalidPasswordContext(aClearSales.this));
                                    messageGateway.setKind(pEnum.MessageKind.Alert);
                                    messageGateway.setMessage(cCommon.getLanguageString(R.string.contrasenya_no_valida));
                                    messageGateway.setExtendedInfo("");
                                    messageGateway.RunNoModal();
                                }
                            }
                            return true;
                        }
                    });
                    password.createLayout("main");
                } else {
                    onOptionClick("Btn_2");
                }
            }
        });

        // Both panel: same flow, ending in onOptionClick("Btn_3") and mode 3, which clears the
        // main and training connections.
        both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fpRegionData.getConfigBoolean("ERASEDATAPASSWORD")) {
                    cGenericPassword password = new cGenericPassword(getBothPasswordContext(aClearSales.this), getBothPasswordParentContext(aClearSales.this));
                    password.NombreActual = "";
                    password.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_borrado));
                    password.setCardKind(pEnum.CardKind.Unbound);
                    password.setCardParent(getTrainingBothPasswordParentContext(aClearSales.this));
                    password.setOnSetValueButtonClickHandler(new cGenericPassword.OnSetValueButtonClickHandler() {
                        public Boolean ValueButtonClick(Object value, int button, java.util.ArrayList<String> codes) {
                            if (button == 0) {
                                String dateString = (String) android.text.format.DateFormat.format("MMdd", new java.util.Date());

                                if (pBasics.isEquals(password.GetCurrentValue(), "77" + dateString + "88")) {
                                    onOptionClick("Btn_3");
                                } else {
                                    messageGateway = new fpGatewayMessage(getTrainingBothMessageContext(aClearSales.this));
                                    messageGateway.setKind(pEnum.MessageKind.Alert);
                                    messageGateway.setMessage(cCommon.getLanguageString(R.string.contrasenya_no_valida));
                                    messageGateway.setExtendedInfo("");
                                    messageGateway.RunNoModal();
                                }
                            }
                            return true;
                        }
                    });
                    password.createLayout("main");
                } else {
                    onOptionClick("Btn_3");
                }
            }
        });
    }

    /**
     * Called from the success message callback after a delete completes, so the host can reload
     * its state; when null nothing happens.
     */
    protected OnRestartEvent onRestartEvent = null;

    public interface OnRestartEvent {
        void OnRestart();
    }

    public void setOnRestartEvent(OnRestartEvent handler) {
        this.onRestartEvent = handler;
    }

    /**
     * Receives the Boolean that doInBackground returned, passed on by onPostExecute on the UI
     * thread.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean result);
    }

    /**
     * Background task that clears sales data. The Integer argument picks the scope: 1 for the
     * "main" connection, 2 for "training", 3 for both. Each instance is created fresh in
     * onOptionClick because an AsyncTask can run only once.
     */
    public static class cCallDelete extends AsyncTask<Integer, String, Boolean> {
        public ProgressDialog progressDialog;
        public Context theContext;
        /**
         * Set at the start of doInBackground and read by doDeleteTable, so no table may be cleared
         * before that assignment.
         */
        public Integer mode;

        /**
         * Opens the indeterminate progress dialog on the UI thread before the work starts;
         * onProgressUpdate changes its text and onPostExecute cancels it.
         */
        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("Eliminar_todos_los_datos"),psCommon.currentPragma.indeterminateColor);
        }

        @Override //Perform the computation here; do not interact with UI
        public Boolean doInBackground(Integer... theMode) {
            // Only the first argument is used; execute must be given at least one value or this
            // throws.
            mode=theMode[0];

            // A failing table sets result to false but does not stop the run, so every later table
            // and the configuration cleanup still happen.
            Boolean result = true;

            if (!doDeleteTable("td_CabecerasDocumento")) result = false;
            if (!doDeleteTable("td_CabecerasParte")) result = false;
            if (!doDeleteTable("td_CabecerasTicket")) result = false;
            if (!doDeleteTable("td_CobrosTicket")) result = false;
            if (!doDeleteTable("td_DescuentosDocumento")) result = false;
            if (!doDeleteTable("td_DescuentosTicket")) result = false;
            if (!doDeleteTable("td_ImpuestosDocumento")) result = false;
			if (!doDeleteTable("td_ImpuestosTicket")) result = false;
			if (!doDeleteTable("td_InfoExtraTicket")) result = false;
            if (!doDeleteTable("td_LineasDocumento")) result = false;
            if (!doDeleteTable("td_LineasDocumentoImpuestos")) result = false;
            if (!doDeleteTable("td_LineasParte")) result = false;
            if (!doDeleteTable("td_LineasTicket")) result = false;
            if (!doDeleteTable("td_LineasTicketImpuestos")) result = false;
            if (!doDeleteTable("td_LineasTicketModificadores")) result = false;
            if (!doDeleteTable("td_MediosParte")) result = false;
            if (!doDeleteTable("td_PartesCaja")) result = false;
            if (!doDeleteTable("td_Stocks")) result = false;
            if (!doDeleteTable("td_StocksMovimientos")) result = false;
			if (!doDeleteTable("ts_Logger")) result = false;
			// tm_Presence and td_InformesZ pass true, which makes doDeleteTable skip the training
			// connection; in mode 2 neither of them is cleared.
			if (!doDeleteTable("tm_Presence",true)) result = false;

            if (!doDeleteTable("td_InformesZ",true)) result = false;

            // The two flags pick the normal and training sides: mode 1 gives (true, false), mode 2
            // gives (false, true), mode 3 gives (true, true).
            cDBInOut.DeletePresence(mode==1 ||mode==3,mode==2 ||mode==3);

            // Counter keys get two-digit suffixes 00 to 99. For example, i = 7 removes "NTICKET07"
            // in modes 1 and 3 and "NTICKETT07" in modes 2 and 3.
            for (int i = 0; i <= 99; i++) {
                if (mode==1 ||mode==3) fpConfigData.delConfig("CAJA", "NTICKET"+formatTwoDigits(i));
                if (mode==2 ||mode==3) fpConfigData.delConfig("CAJA", prefixTrainingIfNeeded("NTICKET", true)+formatTwoDigits(i));
            }
            // The company id defaults to "" when the local value is null or empty, so key
            // composition always receives a string.
            String empresaId="";
            String configEmpresa = cTicket.GetEmpresaIdLocal();
            if (pBasics.isNotNullAndEmpty(configEmpresa)) empresaId=configEmpresa;
            // For every fiscal series, the 100 numbering keys are composed by the non-training
            // ticket for mode 1 or 3 and by the training ticket for mode 2 or 3. A null or empty
            // series name is replaced with "" before the keys are built.
            for (String serie:cPersistTiposTicket.getAllSeries()) {
                if (!pBasics.isNotNullAndEmpty(serie)) serie ="";
                for (int i = 0; i <= 99; i++) {
                    if (mode==1 ||mode==3) fpConfigData.delConfig("CAJA", cTicket.getzTicket(false).ComponeFiscalNumerationConfig(serie,empresaId,formatTwoDigits(i)));
                    if (mode==2 ||mode==3) fpConfigData.delConfig("CAJA", cTicket.getzTicket(true).ComponeFiscalNumerationConfig(serie,empresaId,formatTwoDigits(i)));
                }
            }
            // Same sweep for the credit-note series, using the abono numbering key format instead
            // of the fiscal one.
            for (String serie:cPersistTiposTicket.getAllSeriesAbonos()) {
                if (!pBasics.isNotNullAndEmpty(serie)) serie ="";
                for (int i = 0; i <= 99; i++) {
                    if (mode==1 ||mode==3) fpConfigData.delConfig("CAJA", cTicket.getzTicket(false).ComponeAbonoNumerationConfig(serie,empresaId,formatTwoDigits(i)));
                    if (mode==2 ||mode==3) fpConfigData.delConfig("CAJA", cTicket.getzTicket(true).ComponeAbonoNumerationConfig(serie,empresaId,formatTwoDigits(i)));
                }
            }

            // Kitchen counters are removed under both the "CAJA" and "CLNT" sections; the training
            // key adds a trailing "T", giving "NCOCINAT".
            if (mode==1 ||mode==3) fpConfigData.delConfig("CAJA","NCOCINA");
            if (mode==2 ||mode==3) fpConfigData.delConfig("CAJA", prefixTrainingIfNeeded("NCOCINA", true));
            if (mode==1 ||mode==3) fpConfigData.delConfig("CLNT","NCOCINA");
            if (mode==2 ||mode==3) fpConfigData.delConfig("CLNT", prefixTrainingIfNeeded("NCOCINA", true));


            // Opens its own connection to remove the ts_logger rows of class CDRA, then closes and
            // destroys it so the connection is not kept after the task.
            if (mode==1 ||mode==3) {
                fpGenericDataSource normalConnection = ConnectionDataSourceOpener.open(null, "main");
                normalConnection.delete("ts_logger","Class = 'CDRA'", new String[0]);
                normalConnection.closeDataConnection();
                normalConnection.destroy();
            }

            if (mode == 2 ||mode==3) {
                fpGenericDataSource trainingConnection = ConnectionDataSourceOpener.open(null, "training");
                trainingConnection.delete("ts_logger","Class = 'CDRA'", new String[0]);
                trainingConnection.closeDataConnection();
                trainingConnection.destroy();
            }

            // The internal queue's sales elements are cleared in every mode, whatever the scope
            // chosen.
            cInternalQueuePersistence.ClearQueuePersistenceSalesElements();

            // Only the table clears decide this value; the presence, configuration, logger and
            // queue steps never change it.
            return result;
        }

        // Cash register code from configuration, "01" when not set
        public final String getCashRegisterCode() {
            String config = fpConfigData.getConfig("CAJA", "CAJA");
            return !pBasics.isNotNullAndEmpty(config) ? "01" : config;
        }

        /**
         * Training keys are the normal key with "T" appended, such as "NTICKET" becoming
         * "NTICKETT"; with false the key is returned as it is.
         */
        public final String prefixTrainingIfNeeded(String key, boolean isTraining) {
            return isTraining ? key + "T" : key;
        }

        /**
         * Pads to at least two digits: 5 gives "05", 42 gives "42", and 100 would give "100".
         */
        public final String formatTwoDigits(int value) {
            return new DecimalFormat("00").format(value);
        }

        /**
         * Clears the table in every connection chosen by mode, including "training".
         */
        public boolean doDeleteTable(String tableName) {
            return doDeleteTable(tableName,false);
        }
        /**
         * Shows the table name in the progress dialog, then clears the table in "main" for modes 1
         * and 3 and in "training" for modes 2 and 3 unless training is true. Any exception turns
         * into false, which doInBackground counts as a failed step.
         */
        public boolean doDeleteTable(String tableName, boolean training) {
            try {
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + tableName);
                fpGenericDataSource dSP;
                boolean result=true;
                // A new data source is made and destroyed for each connection, so no handle is
                // shared across tables.
                if (mode == 1 || mode==3) {
                    dSP = new fpGenericDataSource(null);
                    dSP.setConnectionId("main");
                    if (!dSP.clearData(tableName)) result=false;
                    dSP.destroy();
                }

                if (mode == 2 || mode==3) {
                    //Delete Training Persistence
                    if (!training) {
                        dSP = new fpGenericDataSource(null);
                        dSP.setConnectionId("training");
                        if (!dSP.clearData(tableName)) result=false;
                        dSP.destroy();
                    }
                }
                return result;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Set before execute by onOptionClick; when null the result is dropped after the dialog
         * closes.
         */
        public OnTaskCompleted onTaskCompleted = null;

        // Asigna el objeto que manejará el evento
        public void setOnTaskCompleted(OnTaskCompleted listener) {
            this.onTaskCompleted = listener;
        }

        /**
         * Runs on the UI thread, so the listener can show dialogs straight away.
         */
        @Override
        public void onPostExecute(Boolean result) {
            progressDialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(result);
            }
        }

        /**
         * Receives the text from publishProgress in doDeleteTable; only the first value is shown.
         */
        @Override
        public void onProgressUpdate(String... text) {
            progressDialog.setMessage(text[0]);
        }
    }

    /**
     * Asks the user to confirm the irreversible delete, then maps the button tag to a mode:
     * "Btn_1" to 1, "Btn_2" to 2, "Btn_3" to 3. Any other tag starts no task, so the dialog closes
     * with nothing deleted.
     */
    public void onOptionClick(String Btn) {
        pQuestion question = new pQuestion
                (cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_),
                        context);

        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object Sender,pQuestion.DialogResult result) {

                // Any answer other than OK leaves all data untouched.
                if (result == pQuestion.DialogResult.OK) {
                    // The task is created and started from the main looper because an AsyncTask
                    // must be executed on the UI thread, whatever thread delivers the dialog
                    // result.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cCallDelete callDelete = new cCallDelete();
                            callDelete.theContext = getContext();

                            callDelete.setOnTaskCompleted(new OnTaskCompleted() {
                                @Override
                                public void TaskCompleted(Boolean Result) {
                                    // Pending tickets are cleared only when every table clear
                                    // succeeded; on failure an alert is shown and no restart is
                                    // raised.
                                    if (Result) {
                                        cTicketsPending.INSTANCE.clearAllTickets();

                                        pMessage.ShowMessage(getNormalSuccessMessageContext(aClearSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESS), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                            @Override
                                            public void MessageCallback() {
                                                // The restart runs only after the user dismisses the
                                                // success message.
                                                if (onRestartEvent != null) onRestartEvent.OnRestart();
                                            }
                                        });
                                    } else
                                        pMessage.ShowMessage(getNormalFailureMessageContext(aClearSales.this),cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE), pEnum.MessageKind.Alert);
                                }
                            });
                            if (pBasics.isEquals(Btn, "Btn_1"))
                                callDelete.execute(1);
                            if (pBasics.isEquals(Btn, "Btn_2"))
                                callDelete.execute(2);
                            if (pBasics.isEquals(Btn, "Btn_3"))
                                callDelete.execute(3);

                        }
                    });
                }
            }
        });
        question.RunNoModal();
    }


    protected String ValorAnterior = "";

    /**
     * Empties viewRoot before rebuilding; without that, manuallyCreateComponents would inflate a
     * second copy of the panels.
     */
    public void refreshView() {
        if (this.viewRoot!=null) this.viewRoot.removeAllViews();
        this.manuallyCreateComponents();
    }

    /**
     * Each of these static getters returns the same context field of the given page; the password
     * cards and messages above take their contexts from them.
     */
    public static Context getNormalPasswordContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getNormalPasswordParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingBothPasswordParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingBothMessageContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getNormalSuccessMessageContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getNormalFailureMessageContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getNormalPasswordCardParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getNormalInvalidPasswordContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingPasswordContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingPasswordParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingPasswordCardParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getTrainingInvalidPasswordContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getBothPasswordContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    public static Context getBothPasswordParentContext(aClearSales aClearSales){
        return aClearSales.context;
    }
    /**
     * Installed by the constructor as the alternative data action handler. The switch has only a
     * default branch, so every toolbar action returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            pEnum.ToolBarAction selection = action.getToolBarAction();

            switch (selection) {
                default:
                    break;
            }
            return false;
        }
    };
}
