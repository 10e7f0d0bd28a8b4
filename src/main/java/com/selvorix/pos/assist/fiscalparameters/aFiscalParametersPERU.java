/*
 * Builds a single-page settings form for Peru fiscalization and reads and writes its values as
 * CAJA keys through fpConfigData. createFields lays out the edit fields and buttons.
 * viewInitialized attaches the button listeners and then loads the stored values. canClose asks
 * whether to save before it runs the registered OnCloseActions. The chosen additional elements are
 * kept in selectedCodes, edited through a multi-select dialog and shown as text in a read-only
 * memo. A password-gated card edits the API address and authorization and can start
 * enqueuePendingTickets, which scans this terminal's unfiscalized tickets and adds them to the
 * Peru document queues while a busy dialog guarded by busyLock is shown.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.signatures.peru.cSignaturesPeru;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruElementosAdicionales;
import com.selvorix.pos.helpers.cPeruAuthentication;
import com.selvorix.pos.helpers.cPeruPassword;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruCreditDocument;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;
import com.selvorix.pos.queue.pInternalTasksActivity;
import com.selvorix.pos.queue.system.cInternalQueuePersistence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class aFiscalParametersPERU extends fpGenericData {
    public class TextPair
    {
        public String first;
        public String second;
    }

    protected String ValorAnterior = "";
    public LinearLayout page;

    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    /**
     * Semicolon-terminated list of selected element codes: ids 3 and 7 give "3;7;", and an empty
     * string means nothing is chosen. It is loaded from and saved to FSC_TAX_PERU_SELECT and
     * passed to cPeruElementosAdicionales for filtering.
     */
    public String selectedCodes;
    /**
     * Busy dialog shown while enqueuePendingTickets runs; it is null when none is showing, and
     * that null check is what stops an overlapping call from opening a second one.
     */
    public inoutBusy busyDialog = null;
    /**
     * Held whenever busyDialog is created or destroyed, so the null check and the assignment act
     * as one step.
     */
    public final Object busyLock = new Object();


    /**
     * Callback run after the close question in canClose has been answered, whatever the answer.
     */
    public interface OnCloseActions
    {

        public void onClose();

    }
    public OnCloseActions closeActions;

    /**
     * Wires the page to its host activity: the page body is created inside the given container,
     * the help text, title and menus come from the activity, and custom toolbar actions go to
     * ActionExecuteListener. The container must be a LinearLayout and activityForm a
     * cGenericActivity, or the casts fail.
     */
    public aFiscalParametersPERU(Object container, Context context, cGenericActivity activityForm){
        super(null);

        this.context=context;
        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Runs before activityForm is assigned, which is fine because instantiatePage needs only
        // the container and the title token.
        instantiatePage((LinearLayout)container,R.string.Configuracion_Fiscalizacion_Peru);

        this.activityForm = activityForm;

        ((cGenericActivity) this.activityForm).setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Peru);
        ((cGenericActivity) this.activityForm).setHelpMessage(R.string.HELPFISCALIZACIONPERU);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu=((cGenericActivity) this.activityForm).getActivityMenu();
        this.drawerMenu=((cGenericActivity) this.activityForm).getDrawerMenu();

        ((cGenericActivity) this.activityForm).SetTitle(getCardCaption());

        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Copies the stored CAJA settings into the form editors and into selectedCodes, then rebuilds
     * the elements memo. It must run after createFields, because each editor is looked up by name
     * in the "main" view.
     */
    private void loadParameters(){
        String value =fpConfigData.getConfig("CAJA","FSC_TAX_PERU_AUTORI");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Autori").SetCurrentValue(value);

        value = fpConfigData.getConfig("CAJA","FSC_TAX_PERU_REGNO");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Regno").SetCurrentValue(value);

        value = fpConfigData.getConfig("CAJA","FSC_TAX_PERU_IMPCLI");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(value);

        this.selectedCodes = fpConfigData.getConfig("CAJA","FSC_TAX_PERU_SELECT");

        refreshElementosText();


    }
    /**
     * Writes the form back to the same CAJA keys loadParameters reads. Ed_ImpCli is normalised
     * through Float when it parses, so "10" is stored as "10.0", while "5,5" or other non-numeric
     * text is stored exactly as typed. Always returns true.
     */
    private Boolean saveParameters(){
        fpConfigData.setConfig("CAJA","FSC_TAX_PERU_AUTORI",(String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Autori").GetCurrentValue());
        fpConfigData.setConfig("CAJA","FSC_TAX_PERU_REGNO",(String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Regno").GetCurrentValue());
        Object value = this.getDataViewById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
        String sValue = (String)value;
        try {
            float fValue = Float.valueOf(sValue);
            sValue=String.valueOf(fValue);
        } catch (Exception e) {
            // no hacemos nada, el valor no es numerico
        }
        fpConfigData.setConfig("CAJA","FSC_TAX_PERU_IMPCLI",sValue);
        fpConfigData.setConfig("CAJA","FSC_TAX_PERU_SELECT",selectedCodes);
        return true;
    }

    public void setOnCloseActions(OnCloseActions closeActions){
        this.closeActions = closeActions;
    }

    /**
     * Opens a password card; only a correct entry leads on to a second card that edits the values
     * stored under FSC_TAX_PERU_API_ADDRESS and FSC_TAX_PERU_API_AUTH.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener secretButtonClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor field) {
            final cPeruPassword passwordInput = new cPeruPassword(context, context);
            passwordInput.NombreActual="";
            passwordInput.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
            passwordInput.setCardKind(pEnum.CardKind.Unbound);
            passwordInput.setCardParent(context);
            passwordInput.setOnSetValueButtonClickHandler(new cPeruPassword.OnSetValueButtonClickHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> valueButtons) {
                    // Button 0 is the confirm button. Any other button, or a wrong password,
                    // returns true with nothing else done.
                    if (button==0) {
                        // The expected password is not stored: it is built around today's month
                        // and day in MMdd form, so it changes daily and follows the device's
                        // current date.
                        String mmdd = (String) DateFormat.format("MMdd", new Date());
                        if (pBasics.isEquals(passwordInput.GetCurrentValue(),"77"+mmdd+"88")) {
                            final cPeruAuthentication authenticationInput = new cPeruAuthentication(context, context);
                            authenticationInput.ApiAddress = fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS");
                            authenticationInput.ApiAuth = fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_API_AUTH");
                            authenticationInput.setCardCaption(cCommon.getLanguageString(R.string.PERU_SECRET_PROPERTIES));
                            authenticationInput.setCardKind(pEnum.CardKind.Unbound);
                            authenticationInput.setCardParent(context);
                            authenticationInput.setOnSetValueButtonClickHandler(new cPeruAuthentication.OnSetValueButtonClickHandler() {
                                @Override
                                public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> valueButtons) {
                                    // Button 0 saves both API values and shows a toast. Button 99
                                    // re-enqueues pending tickets with upToDate set, so old
                                    // payment dates are first moved forward by adjustFechaCobro.
                                    // Other buttons do nothing.
                                    if (button==0) {
                                        fpConfigData.setConfig("CAJA", "FSC_TAX_PERU_API_ADDRESS", authenticationInput.GetCurrentApiAddressValue());
                                        fpConfigData.setConfig("CAJA", "FSC_TAX_PERU_API_AUTH", authenticationInput.GetCurrentApiAuthValue());
                                        inoutToast.ShowInformationLongToast("PERU_OK");
                                    }
                                    else if (button==99) {
                                        enqueuePendingTickets(true);
                                    }
                                    return true;
                                }
                            });
                            authenticationInput.createLayout("main");
                            return true;
                        }
                    }
                    return true;
                }
            });
            passwordInput.createLayout("main");
        }
    };

    /**
     * Opens the internal task queue activity; getContext must be an AppCompatActivity for the cast
     * to hold.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener queueButtonClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor field) {
            Intent internalTaskIntent = new Intent(getContext(), pInternalTasksActivity.class);
            ((AppCompatActivity)getContext()).startActivity(internalTaskIntent);
        }
    };

    /**
     * Returns the integer before the first comma, so "3,7" gives 3. With no comma, indexOf gives
     * -1, substring throws and the result is 0; non-numeric text also gives 0.
     */
    private static Integer parseFirstCode(String pair) {
        Integer res = 0;

        try {
            int idx = pair.indexOf(",");

            res = Integer.parseInt(pair.substring(0,idx));
        }
        catch (Exception e) {

        }

        return res;
    }
    /**
     * Returns the integer after the first comma, so "3,7" gives 7. With no comma the whole string
     * is parsed, so "5" gives 5; parse failures give 0.
     */
    private static Integer parseSecondCode(String pair) {
        Integer res = 0;

        try {
            int idx = pair.indexOf(",");
            res = Integer.parseInt(pair.substring(idx+1));
        }
        catch (Exception e) {

        }

        return res;
    }

    /**
     * True for a string that passes pBasics.isNotNullAndEmpty and contains a comma: "3,7" is a
     * pair, "3" is not.
     */
    private static boolean isCodePair(String code) {
        if (!pBasics.isNotNullAndEmpty(code)) return false;
        if (code.contains(",")) return true;

        return false;
    }

    /**
     * Maps the currently selected elements to integer ids so the selector opens with them already
     * ticked; a null filtered result gives an empty list.
     */
    public final ArrayList<Integer> getPreSelectedIds() {
        ArrayList<cPeruElementosAdicionales.Elemento> filtered = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(this.selectedCodes);

        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (filtered != null) {
            for (cPeruElementosAdicionales.Elemento e : filtered) {
                ids.add(Integer.valueOf(e.Codigo));
            }
        }

        return ids;
    }

    /**
     * Builds one dialog entry per known element, with its code as the id and its description as
     * the label. These ids match those from getPreSelectedIds and those written back into
     * selectedCodes.
     */
    public final ArrayList<MultiSelectModel> buildSelectionModels() {
        ArrayList<MultiSelectModel> models = new ArrayList<MultiSelectModel>();
        ArrayList<cPeruElementosAdicionales.Elemento> elementos = cPeruElementosAdicionales.GetElementosAdicionales();

        if (elementos != null) {
            for (cPeruElementosAdicionales.Elemento e : elementos) {
                models.add(new MultiSelectModel(Integer.valueOf(e.Codigo), e.Descripcion));
            }
        }
        return models;
    }

    /**
     * Shows the multi-select dialog over all elements with the current selection pre-ticked. A
     * minimum of 0 lets the user clear every choice, and a maximum equal to the list size allows
     * any number to be picked.
     */
    public final void openSelector() {
        ArrayList<MultiSelectModel> models = buildSelectionModels();
        ArrayList<Integer> preselected = getPreSelectedIds();

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title(cCommon.getLanguageString("Selector_elementos_adicionales")) //setting title for dialog
                .titleSize(25)
                .positiveText(cCommon.getLanguageString("Aceptar"))
                .negativeText(cCommon.getLanguageString("Cancelar"))
                .setMinSelectionLimit(0)
                .setMaxSelectionLimit(models.size())
                .preSelectIDsList(preselected) //List of ids that you need to be selected
                .multiSelectList(models) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {

                    // Rebuilds selectedCodes from the returned ids in their given order, replacing
                    // the old value. It is persisted only through saveParameters when the user
                    // answers yes on close. The memo refresh is posted to the main looper so the
                    // editor is updated on the UI thread.
                    @Override
                    public void onSelected(ArrayList<Integer> ids, ArrayList<String> names, String dataString) {
                        //will return list of selected IDS
                        selectedCodes = "";

                        for (int i = 0; i < ids.size(); i++) {
                            selectedCodes = selectedCodes + String.valueOf(ids.get(i)) + ";";
                        }

                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshElementosText();
                            }
                        });
                    }

                    // Cancelling leaves selectedCodes and the memo unchanged.
                    @Override
                    public void onCancel() {
                        if (psCommon.INSTANCE.isExtendedLog()) {

                        }
                    }
                });

        multiSelectDialog.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "multiSelectDialog");
    }

    /**
     * Rebuilds the Peru queues from this terminal's unfiscalized tickets. The busy dialog is
     * posted to the main looper first, and the scan is posted one second later on a Handler bound
     * to the calling thread's looper, which lets the dialog appear before the work starts. With
     * upToDate set, each queued ticket's payment date passes through adjustFechaCobro first.
     */
    public final void enqueuePendingTickets(boolean upToDate) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(busyLock) {
                    if (busyDialog == null) busyDialog = inoutBusy.show(context, true);
                }
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Existing tasks of both classes are dropped first, so a run replaces the queues
                // instead of adding a second entry for a ticket already waiting.
                cInternalQueuePersistence.DeleteAllClassTasks("PERF");
                cInternalQueuePersistence.DeleteAllClassTasks("PERA");

                fpGenericDataSource cursor = new fpGenericDataSource(null);
                // Selects every ticket header whose CajaFiscal is this terminal and whose Estado
                // is 'A'; tickets already fiscalized are skipped by the check below.
                cursor.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '"+fpConfigData.getTerminal()+"' and Estado = 'A'");
                cursor.setConnectionId("main");
                cursor.activateDataConnection();
                if (cursor.getCursor().getCount() > 0) {
                    cursor.getCursor().moveToFirst();
                    while (!cursor.getCursor().getCursor().isAfterLast()) {
                        if (!cSignaturesPeru.IsFiscalized(cursor.getCursor().getString("Caja"),cursor.getCursor().getInt("Codigo"))) {
                            sdTicket oTicket = cTicket.getzTicket(false).GetTicketByCodigo(cursor.getCursor().getString("Caja"),cursor.getCursor().getInt("Codigo"));
                            if (upToDate) adjustFechaCobro(oTicket);

                            // Tipo "B" and "N" go to the plain document queue. "A" also needs the
                            // ticket found by GetTicketByAbono for the same Caja and Codigo and is
                            // queued together with it as a credit document. Any other Tipo is not
                            // queued.
                            switch (cursor.getCursor().getString("Tipo")) {
                                case "B":
                                case "N":
                                    cEnqueuePendingPeruDocument.add(oTicket,false);
                                    break;
                                case "A":
                                    sdTicket oTicket2 = cTicket.getzTicket(false).GetTicketByAbono(cursor.getCursor().getString("Caja"),cursor.getCursor().getInt("Codigo"));
                                    if (oTicket2 != null) {
                                        if (upToDate) adjustFechaCobro(oTicket2);
                                        cEnqueuePendingPeruCreditDocument.add(oTicket,oTicket2,false);
                                    }
                                    else {
                                        // When the paired ticket is missing, the credit document
                                        // is not queued; the message is logged only when extended
                                        // logging is on.
                                        if (psCommon.INSTANCE.isExtendedLog()) Log.e("PERU","Abono no localizado. "+cursor.getCursor().getString("Caja")+"/"+cursor.getCursor().getInt("Codigo"));;
                                    }
                                    break;
                            }
                        }
                        // Runs for every row, skipped ones included, so the loop always ends after
                        // the last row.
                        cursor.getCursor().moveToNext();
                    }
                }
                // The connection is closed and the source destroyed before the UI is told the run
                // has finished.
                cursor.closeDataConnection();
                cursor.destroy();

                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The busy dialog is removed and cleared under the same lock that created
                        // it, so a later call can show a new one; a non-modal information message
                        // then reports completion.
                        synchronized (busyLock) {
                            inoutBusy.destroy(busyDialog);
                            busyDialog = null;
                        }
                        final fpGatewayMessage messagewindow = new fpGatewayMessage(context);
                        messagewindow.setKind(pEnum.MessageKind.Information);
                        messagewindow.setMessage(cCommon.getLanguageString(R.string.El_proceso_ha_finalizado_correctamente));
                        messagewindow.setTextNo("*HIDE*");
                        messagewindow.setExtendedInfo("");
                        messagewindow.RunNoModal();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Asks for confirmation before queueing; on OK the scan runs with upToDate false, so payment
     * dates are queued unchanged.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener fiscalizeButtonClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor field) {
            pQuestion.RunNoModal(cCommon.getLanguageString("Informacion_al_usuario"), cCommon.getLanguageString("DESEA_QUEUE_PENDING_TICKETS"), context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        enqueuePendingTickets(false);
                    }
                }
            });
        }
    };
    /**
     * Opens the element selector, whose result lands in selectedCodes and in the memo.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener legendsButtonClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor field) {
            openSelector();
        }
    };

    /**
     * Writes one "code: description" line per selected element into the read-only memo, with
     * "\r\n" between lines and none before the first; codes 3 and 7 give two lines. A null or
     * empty filtered result leaves the memo empty.
     */
    public final void refreshElementosText() {
        ArrayList<cPeruElementosAdicionales.Elemento> filtered = cPeruElementosAdicionales.GetElementosAdicionalesFiltered(this.selectedCodes);
        String textoFinal = "";

        if (filtered != null) {
            for (cPeruElementosAdicionales.Elemento e : filtered) {
                if (pBasics.isNotNullAndEmpty(textoFinal)) textoFinal = textoFinal + "\r\n";
                textoFinal = textoFinal + e.Codigo + ": " + e.Descripcion;
            }
        }

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Elementos").SetCurrentValue(textoFinal);

    }

    /**
     * Always returns false, so the page never closes directly, and shows a save question instead.
     * A yes answer saves through saveParameters; either answer then runs closeActions if one was
     * registered.
     */
    @Override
    public Boolean canClose() {
        final fpGatewayMessage messagewindow = new fpGatewayMessage(context);
        messagewindow.setKind(pEnum.MessageKind.Question);
        messagewindow.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        messagewindow.setExtendedInfo("");
        messagewindow.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
            @Override
            public void onResult(Object sender, Boolean mainValue) {
                if (mainValue) {
                    saveParameters();
                    if (closeActions != null) closeActions.onClose();
                } else {
                    if (closeActions != null) closeActions.onClose();
                }
            }
        });
        messagewindow.RunNoModal();
        return false;
    }

    /**
     * Base cleanup runs first. The page views are then dropped and page is set to null, so a
     * second close skips this block.
     */
    @Override
    public void close() {
        super.close();
        if (page!=null){
            page.removeAllViews();;
            page.removeAllViewsInLayout();
            page = null;
        }
    }

    /**
     * Listeners are attached by looking up the editors created in createFields, so the names must
     * match. loadParameters runs last, once every editor exists.
     */
    @Override
    public void viewInitialized() {

        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_Secret").getComponentReference()).setOnControlClickListener(secretButtonClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_Leyendas").getComponentReference()).setOnControlClickListener(legendsButtonClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_Queue").getComponentReference()).setOnControlClickListener(queueButtonClickListener);
        ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Bt_Fiscalize").getComponentReference()).setOnControlClickListener(fiscalizeButtonClickListener);

        loadParameters();
    }

    protected fpGatewayEditGridView eGV;

    /**
     * This page has no actions, toolbar, data connection, filter bar or footer; its values come
     * from fpConfigData instead of a bound source.
     */
    @Override
    public void createActions() {

    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Builds the form inside one tab page: three edit fields and three buttons, plus a panel
     * holding the read-only elements memo and the button that opens the selector. The editor names
     * given here are the ones loadParameters, saveParameters, refreshElementosText and
     * viewInitialized look up.
     */
    @Override
    public void createFields() {
        addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Autori", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10 , 60, 350, 65, cCommon.getLanguageString("PERU_PARAM_1"), null,"DM_NOMBRE_50", 0);
        // Ed_Autori and Ed_Regno are both capped at 25 characters.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Autori").setTextMaxLength(25);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Regno", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11 , 60, 350, 65, cCommon.getLanguageString("PERU_PARAM_2"), null,"DM_NOMBRE_50", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Regno").setTextMaxLength(25);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCli", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12 , 60, 350, 65, cCommon.getLanguageString("PERU_PARAM_3"), null,"DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Secret", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10 , 390, -2, 65, cCommon.getLanguageString("PERU_SECRET_BUTTON"), null,"DM_NOMBRE_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Queue", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11 , 390, -2, 65, cCommon.getLanguageString("COLA_ENVIOS"), null,"DM_NOMBRE_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Fiscalize", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 12 , 390, -2, 65, cCommon.getLanguageString("FISCALIZA_TICKETS_NO_FISCALIZADOS"), null,"DM_NOMBRE_50", 0);

        addEditor("main", pEnum.EditorKindEnum.Panel, "ElementosPanel", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10 , 395, -1, -2, "", null,"DM_NOMBRE_50", 0);
        getDataViewById("main").EditorCollectionFindByName("ElementosPanel").setLabelClass("RowOddPaddingRound");
        addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_Elementos", getDataViewById("main").EditorCollectionFindByName("ElementosPanel"), 10 , 400, -1, -2, cCommon.getLanguageString("PERU_ELEMENTOS"), null,"DM_DEMO", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Elementos").setEditorReadOnly(true);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Leyendas", getDataViewById("main").EditorCollectionFindByName("ElementosPanel"), 10 , 401, -2, 65, cCommon.getLanguageString("PERU_BUTTON_ELEMENTOS"), null,"DM_NOMBRE_50", 0);
    }


    /**
     * Limits how old a ticket's payment date may be. TimeUnit.convert truncates to whole days.
     * When the date is more than six whole days before Clock.currentTime, it is moved forward by
     * days minus six and keeps its time of day. A date ten days and three hours old gives days 10,
     * is shifted by 4 and ends up six days and three hours old. One six days and twenty hours old
     * gives days 6 and is left alone, as are future dates, whose difference is negative.
     */
    public final void adjustFechaCobro(sdTicket oTicket) {
        Date fechaVenta = pBasics.getDateFromField(oTicket.GetCabecera().getFechaCobro());
        long diffInMillis = Clock.currentTime() - fechaVenta.getTime();
        long days = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        if (days>6) {
            Calendar c = Calendar.getInstance();
            c.setTime(fechaVenta);
            c.add(Calendar.DAY_OF_YEAR, (int) (days-6));
            // The Date obtained from getDateFromField is changed in place and then written back to
            // the header in field form.
            fechaVenta.setTime(c.getTime().getTime());
            oTicket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(fechaVenta));
        }
    }

    /**
     * Reports every Custom toolbar action as handled whatever its code, "testButton" included, and
     * returns false for every other action kind.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                default:
                    return false;
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"testButton")) {
                    }
                    return true;
            }
        }
    };

    /**
     * Creates the page in the given parent and takes its assistpagebody view as viewRoot. The card
     * caption uses the same string token as the page title.
     */
    public void instantiatePage(LinearLayout cardKindParentLayout, int pageTitleToken) {
        page = createPage(cardKindParentLayout, pageTitleToken);
        this.viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(pageTitleToken));
    }
}
