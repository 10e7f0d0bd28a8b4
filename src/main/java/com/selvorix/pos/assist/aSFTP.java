/*
 * Provides the settings page for data export and for sending it over SFTP, and keeps those
 * settings in the "CLNT" config group. The constructor builds the page and registers the action
 * listener. createFields builds three switches and a panel holding host, port, user, password and
 * a test button. viewInitialized then calls loadSettings, which normalizes the stored values,
 * fills the editors and calls updateControlStates; that method is run again each time either
 * export switch changes. The test button calls Test, which connects on a worker thread while a
 * busy dialog guarded by LOCK is shown. canClose always returns false and asks a non-modal
 * question instead; that dialog's answer may save and then calls closeActions.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cSFTPSender;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

import java.util.ArrayList;

/**
 * Grid-kind data page whose editors all live in the data view named "main", and every lookup below
 * goes through that name.
 */
public class aSFTP extends fpGenericData {
    protected fpGatewayEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Set through setOnCloseActions and called only from the canClose dialog results; it may be
     * null, so each call checks it first.
     */
    public OnCloseActions closeActions;
    /**
     * Created by instantiatePage and emptied and set to null by close, so any access after close
     * must handle null.
     */
    public LinearLayout pageContainer;

    // <editor-fold defaultstate="collapsed" desc="Constructores">

    public aSFTP (Object pageRoot_, Context context, cGenericActivity fa) {
        // The superclass gets null here and the context is assigned on the next line instead.
        super(null);

        this.context = context;

        this.keyFields.add ("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Must run before SetTitle below, because instantiatePage sets the card caption that
        // getCardCaption reads there.
        instantiatePage ((LinearLayout) pageRoot_, R.string.Configuracion_parametros_envio_tickets);
        fa.setHelpCaption(R.string.Ayuda___Parametos_envio_tickets);
        fa.setHelpMessage((R.string.HELPENVIOTICKETS));

        this.pageLayout = pEnum.PageLayout.Single;

        // Menus and the activity are copied from the hosting activity; getActivityForm later uses
        // activityForm to show the busy dialog.
        this.activityMenu = fa.getActivityMenu();
        this.drawerMenu = fa.getDrawerMenu();

        this.activityForm = fa;


        fa.SetTitle(getCardCaption());

        // Routes toolbar actions to ActionExecuteListener instead of the default handling.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createDataConnection">
    @Override
    public void createDataConnection() {}
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createActions">
    @Override
    public void createActions() { }
    // </editor-fold>

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            // Returns true for every Custom action and false for all others, so the caller keeps
            // its default handling for non-custom actions; the "testButton" code currently does
            // nothing when matched.
            boolean handled = true;
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "testButton")) {
                    }
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    };

    // <editor-fold defaultstate="collapsed" desc="instantiatePage">
    public void instantiatePage (LinearLayout pageRoot_, int caption) {

        // createPage builds the page inside the given root; the body container with id
        // assistpagebody becomes viewRoot, where the editors are placed.
        pageContainer = this.createPage(pageRoot_, caption);

        this.viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(caption));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setOnCloseActions">
    public void setOnCloseActions (OnCloseActions closeActions) {
        this.closeActions = closeActions;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createFooterBar">
    @Override
    public void createFooterBar() { }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createFilterBar">
    @Override
    public void createFilterBar() {}
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createToolBar">
    @Override
    public void createToolBar() { }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="createFields">
    @Override
    public void createFields() {

        // The three switches hold string values rather than booleans; loadSettings fills them with
        // "A" or "I", and the mode switch with "A" or "M".
        addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_Activo",null,10,60,350,70, cCommon.getLanguageString("Permitir_exportacion"),null,"JSON_EXPORT_ESTADO",0) ;
        addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_SFTPActivo",null,10,61,350,70, cCommon.getLanguageString("Transferencia_sftp"),null,"JSON_EXPORT_SFTP_ESTADO",0) ;
        addEditor("main",pEnum.EditorKindEnum.Switch,"Ed_SFTPAutomatico",null,10,61,350,70, cCommon.getLanguageString("Transferencia_automatica"),null,"JSON_EXPORT_SFTP_MODO",0) ;

        // The panel must be added before the connection fields, because they find it by name and
        // use it as their parent.
        addEditor("main",pEnum.EditorKindEnum.Panel,"Ed_Panel",null,10,62,-1,ViewGroup.LayoutParams.WRAP_CONTENT,null,null,"DM_NOMBRE_50",0) ;

        // The host, port, user, password and test-button editors are all children of Ed_Panel and
        // read their values as strings later.
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Host",getDataViewById("main").EditorCollectionFindByName("Ed_Panel"),10,190,350,60, cCommon.getLanguageString("SFTP_HOST"),null,"DM_NOMBRE_50",0) ;
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Port",getDataViewById("main").EditorCollectionFindByName("Ed_Panel"),11,190,350,60, cCommon.getLanguageString("SFTP_PORT"),null,"DM_NUMERIC_0DEC",0) ;
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_User",getDataViewById("main").EditorCollectionFindByName("Ed_Panel"),10,290,350,60, cCommon.getLanguageString("SFTP_USER"),null,"DM_NOMBRE_50",0) ;
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Pass",getDataViewById("main").EditorCollectionFindByName("Ed_Panel"),11,290,350,60, cCommon.getLanguageString("SFTP_PASS"),null,"DM_PASSWORD_100A",0) ;
        addEditor("main",pEnum.EditorKindEnum.Button,"Bt_Test",getDataViewById("main").EditorCollectionFindByName("Ed_Panel"),11,390,350,65, cCommon.getLanguageString("TEST_SFTP"),null,"DM_NUMERIC_0DEC",0) ;

        getDataViewById("main").EditorCollectionFindByName("Ed_Panel").setLabelClass("RowOddPadding");

        // Only the two export switches refresh control states, because only their values decide
        // what updateControlStates enables; the mode switch does not take part.
        getDataViewById("main").EditorCollectionFindByName("Ed_Activo").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object originalValue) {
                updateControlStates ();
            }
        });

        getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").addOnCurrentValueChangedListener(new fpEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object originalValue) {
                updateControlStates ();
            }
        });

        // Reads the connection fields when the button is clicked, so the test uses the unsaved
        // values on screen, not the stored config.
        getDataViewById("main").EditorCollectionFindByName("Bt_Test").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor source) {
                try {
                    // LOCK serializes creating and destroying the busy dialog between this handler
                    // and the completion callback; a second click while a dialog exists reuses it
                    // instead of stacking another.
                    synchronized (aSFTP.LOCK) {
                        if (busyDialog==null) {
                            busyDialog = inoutBusy.show(getActivityForm(aSFTP.this), true);
                        }
                    }

                    String host = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue();
                    String port = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue();
                    String user = (String) getDataViewById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue();
                    String pass = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue();

                    // Integer.valueOf turns "22" into 22, while a null or non-numeric port such as
                    // "abc" throws and lands in the catch below before Test starts.
                    aSFTP.Test(host, Integer.valueOf(port), user, pass, new iSFTPCallback() {
                        // SendCompletedCallback delivers this on the main thread; the dialog is
                        // removed whether OK is true or false, because Test already showed the
                        // outcome as a toast.
                        public void completed(boolean OK) {
                            try {
                                synchronized (aSFTP.LOCK) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

                } catch (Exception e) {
                    // Any failure while reading or converting the fields removes the busy dialog
                    // and shows an invalid-data alert instead of running the test.
                    try {
                        synchronized (aSFTP.LOCK) {
                            inoutBusy.destroy(busyDialog);
                            busyDialog = null;
                        }
                    } catch (Exception s) {
                    }
                    MessageDialogs.showAlert(new fpGatewayMessage(getFormContext(aSFTP.this)), pEnum.MessageKind.Alert, R.string.SFTP_DATOS_NO_VALIDOS, "");
                }
            }
        });


    }
    // </editor-fold>

    private void loadSettings () {
        // export
        String estado = fpConfigData.getConfig("CLNT","EXP_JSON_ESTADO");
        // Anything other than "A", including a missing value, becomes "I"; for example a stored
        // null is shown as "I" and written back.
        if (pBasics.isEquals("A",estado) == false) estado = "I";
        // Writing the normalized value back keeps the stored config equal to what the switch
        // shows, even if the user leaves without saving.
        fpConfigData.setConfig("CLNT","EXP_JSON_ESTADO",estado);
        getDataViewById("main").EditorCollectionFindByName("Ed_Activo").SetCurrentValue(estado);

        // export sftp
        estado = fpConfigData.getConfig("CLNT","EXP_JSON_SFTP_ESTADO");
        if (pBasics.isEquals("A",estado) == false) estado = "I";
        fpConfigData.setConfig("CLNT","EXP_JSON_SFTP_ESTADO",estado);
        getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").SetCurrentValue(estado);

        // sftp mode
        String modo = fpConfigData.getConfig("CLNT","EXP_JSON_SFTP_MODO");
        // The mode defaults to "M" rather than "I", so only "A" and "M" are ever stored here.
        if (pBasics.isEquals("A", modo) == false) modo = "M";
        fpConfigData.setConfig("CLNT","EXP_JSON_SFTP_MODO",modo);
        getDataViewById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").SetCurrentValue(modo);

        // host
        String host_value = fpConfigData.getConfig("CLNT","EXP_SFTP_HOST");
        // Connection values are copied unchanged, with no normalization, so null can reach the
        // editors.
        getDataViewById("main").EditorCollectionFindByName("Ed_Host").SetCurrentValue(host_value);

        // port
        String port_value = fpConfigData.getConfig("CLNT","EXP_SFTP_PORT");
        getDataViewById("main").EditorCollectionFindByName("Ed_Port").SetCurrentValue(port_value);

        // user
        String user_value = fpConfigData.getConfig("CLNT","EXP_SFTP_USER");
        getDataViewById("main").EditorCollectionFindByName("Ed_User").SetCurrentValue(user_value);

        // password
        String password_value = fpConfigData.getConfig("CLNT","EXP_SFTP_PASS");
        getDataViewById("main").EditorCollectionFindByName("Ed_Pass").SetCurrentValue(password_value);

        // Runs after all values are set, so the enabled states match the loaded switches rather
        // than their defaults.
        updateControlStates ();
    }

    /**
     * Writes each editor value back to its config key as a string, without validation (canClose
     * does the required-field check), and always returns true.
     */
    private Boolean saveSettings () {

        fpConfigData.setConfig("CLNT","EXP_JSON_ESTADO", (String) getDataViewById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_JSON_SFTP_ESTADO", (String) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_JSON_SFTP_MODO", (String) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_SFTP_HOST", (String) getDataViewById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_SFTP_PORT", (String) getDataViewById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_SFTP_USER", (String) getDataViewById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue());
        fpConfigData.setConfig("CLNT","EXP_SFTP_PASS", (String) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue());

        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="viewInitialized">
    @Override
    public void viewInitialized() {
        // Loading waits until the view is initialized, because it needs the editors built by
        // createFields.
        loadSettings();
    }
    // </editor-fold>

    public final void updateControlStates () {
        // Enabled state depends on two levels: export off disables everything below it; with
        // export on, the SFTP switch alone decides the connection controls.
        String estado_sftp_export = (String) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String estado_export = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();

        // Only an exact "I" disables; a null or any other value falls to the enabled branch.
        if (pBasics.isEquals("I", estado_export)) {
            // disable sftp export
            ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(false);
            // sftp mode
            ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
            //Host
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
            //Port
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
            //User
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
            //Pass
            ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
            //Test
            ((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);

        } else {
            // enable sftp export
            ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(true);

            // For example, export "A" with SFTP "I" leaves only the SFTP switch enabled and the
            // mode, connection fields and test button disabled.
            if (pBasics.isEquals("I", estado_sftp_export)) {
                // disable sftp mode
                ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
                // disable host
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
                // disable port
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
                // disable user
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
                // Disable pass
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
                //Test
                ((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);

            } else {
                // enable sftp mode
                ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(true);
                // enable host
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(true);
                // enable Port
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(true);
                // enable User
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(true);
                // enable pass
                ((fpGatewayEditText) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(true);
                //Test
                ((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(true);
            }
        }
    }

    /**
     * Always returns false; closing instead happens later through the dialog callbacks, which call
     * closeActions.
     */
    @Override
    public Boolean canClose() {

        Boolean retValue;

        // Chequeo de campos obligatorios cuando la exportacion SFTP está activa
        Boolean chequeos = true;

        // The required-field check applies only when both export and SFTP export are exactly "A".
        String estado_sftp_export = (String) getDataViewById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String estado_export = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();

        if (pBasics.isEquals("A", estado_export) && pBasics.isEquals("A", estado_sftp_export)) {
            // Each empty or null connection field clears chequeos; for example, an empty port with
            // everything else filled still fails the check.
            if (pBasics.isNotNullAndEmpty((String) getDataViewById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue()) == false) chequeos = false;
            if (pBasics.isNotNullAndEmpty((String) getDataViewById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue()) == false) chequeos = false;
            if (pBasics.isNotNullAndEmpty((String) getDataViewById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue()) == false) chequeos = false;
            if (pBasics.isNotNullAndEmpty((String) getDataViewById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue()) == false) chequeos = false;
        }

        // When fields are missing the user can only discard or stay: a positive answer closes
        // without saving, and a negative one leaves the page open.
        if (chequeos == false) {
            fpGatewayMessage fpgMsg = new fpGatewayMessage(context);
            fpgMsg.setKind(pEnum.MessageKind.Question);
            fpgMsg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            fpgMsg.setExtendedInfo("");
            fpgMsg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        if (closeActions != null) closeActions.onClose();
                    }
                }
            });
            // The dialog is non-modal, so this method returns false at once and any close happens
            // in onResult.
            fpgMsg.RunNoModal();
            retValue = false;
        } else {

            fpGatewayMessage fpgMsg = new fpGatewayMessage(context);
            fpgMsg.setKind(pEnum.MessageKind.Question);
            fpgMsg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            fpgMsg.setExtendedInfo("");
            fpgMsg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        // Saving comes before closing so the config is written while the editors
                        // still exist; a negative answer closes without saving.
                        saveFromDialog(aSFTP.this);
                        if (closeActions != null) {
                            closeActions.onClose();
                        }
                    } else {
                        if (closeActions != null) closeActions.onClose();
                    }
                }
            });
            fpgMsg.RunNoModal();
            retValue = false;
        }

        return retValue;
    }

    @Override
    public void close() {
        // The superclass closes first, then the page views are removed and the container reference
        // is dropped.
        super.close();

        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * One lock is shared by every instance, so busy-dialog handling on any page of this type is
     * serialized together.
     */
    public static final Object LOCK = new Object();
    /**
     * Set by the test-button handler and cleared by its callback or its catch path; access happens
     * under LOCK.
     */
    public inoutBusy busyDialog = null;

    /**
     * These static helpers take the form explicitly, so the anonymous listeners above can reach
     * its members through them.
     */
    public static OnCloseActions getCloseActions (aSFTP form) {
        return form.closeActions;
    }

    public static void refreshControlStates (aSFTP form) {
        form.updateControlStates();
    }

    /**
     * The result of saveSettings is ignored and TRUE is always returned.
     */
    public static Boolean saveFromDialog (aSFTP form) {
        form.saveSettings();
        return Boolean.TRUE;
    }

    public static Object getLock () {
        return LOCK;
    }

    public static AppCompatActivity getActivityForm (aSFTP form) {
        return form.activityForm;
    }

    public static Context getFormContext (aSFTP form) {
        return form.context;
    }

    /**
     * Parses the part before the first comma: "12,5" gives 12; a value without a comma makes
     * substring(0, -1) throw, and null or non-numeric text also give 0.
     */
    public static Integer parseBeforeComma (String value) {
        Integer i = 0;
        try {
            String v = value.substring(0, value.indexOf(","));
            i = Integer.parseInt(v);
        } catch (Exception e) {
            i = 0;
        }
        return i;
    }

    /**
     * Parses the part after the first comma: "12,5" gives 5; with no comma indexOf is -1, so the
     * whole string is parsed and "7" gives 7; null or non-numeric text gives 0.
     */
    public static Integer parseAfterComma (String value) {
        Integer i = 0;
        try {
            value=value.substring(value.indexOf(",")+1);
            i = Integer.parseInt(value);
        } catch (Exception e) {
            i = 0;
        }
        return i;
    }

    /**
     * Null or empty input returns false before contains is reached.
     */
    public static boolean hasSeparator (String value) {
        if (pBasics.isNotNullAndEmpty(value)==false) return false;
        if (value.contains(",")) return true;
        return false;
    }

    public interface OnCloseActions {
        void onClose ();
    }

    /**
     * Receives the outcome of Test on the main thread.
     */
    public interface iSFTPCallback {
        void completed (boolean OK);
    }

    /**
     * Posts to the main looper so the toast can be shown when called from the worker thread; value
     * is a language key that is resolved on the main thread.
     */
    public static void ShowErrorMessage (final String value) {
        Handler handler = new Handler (psCommon.INSTANCE.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(value));
            }
        });
    }

    public static void ShowInformationMessage (final String value) {
        Handler handler = new Handler (psCommon.INSTANCE.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                inoutToast.ShowInformationLongToast(cCommon.getLanguageString(value));
            }
        });
    }

    /**
     * The callback is null-checked and run on the main thread, so it can touch views and dialogs
     * directly.
     */
    public static void SendCompletedCallback (final iSFTPCallback callback, final boolean OK) {
        Handler handler = new Handler (psCommon.INSTANCE.getContext().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (callback!=null) callback.completed(OK);
            }
        });
    }

    /**
     * Does work only when called on the main thread; from any other thread it returns without
     * connecting or calling the callback.
     */
    public static void Test (String host, int port, String userName, String password, iSFTPCallback callback) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
           Thread t = new Thread () {
                public void run() {
                    // Gives the worker thread a Looper of its own before the sender is used.
                    Looper.prepare();

                    // A new sender is built on each call and not kept after the thread ends.
                    cSFTPSender sender = new cSFTPSender(host, port);
                    sender.setUserName(userName);
                    sender.setPassword(password);

                    // On a failed connect the error toast and the false callback are posted, and
                    // the thread stops before trying to close.
                    if (sender.Connect() == false) {
                        ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                        SendCompletedCallback (callback, false);
                        return;
                    }

                    // A connection that opens but cannot be closed also counts as a failure.
                    if (sender.CloseConnection() == false) {
                        ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                        SendCompletedCallback (callback, false);
                        return;
                    }

                    // Success is reported only after both connecting and closing succeed.
                    ShowInformationMessage("SFTP_CONNECTION_SUCCESS");
                    SendCompletedCallback (callback, true);
                }
            };
           t.start();
        }
    }
}
