/*
 * Builds and drives the application registration screen: a demo/licensed switch, the license
 * number, the device key, a registration key, and activate and history buttons. viewInitialized
 * derives the device key from the device UUID, copies it to the clipboard and probes the license
 * server, keeping the outcome in IsConnected and LOGINCODE. Activate runs
 * InitiateLicensingProcess, which validates the license and then goes online through
 * PreFetchLicense and FetchLicense, or offline through FetchLicenseOffLine. stateRefreshListener
 * recomputes the control states after each change, and canClose stores the final demo or licensed
 * choice.
 */
package com.selvorix.pos.assist;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.base.jsonlicense.cJsonIdentity;
import com.selvorix.base.jsonlicense.cStructs;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class aLicenseJson
        extends fpGenericData {
    /**
     * Page created by instantiatePage; close empties its views and drops the reference.
     */
    public LinearLayout page;
    protected String ValorAnterior = "";

    protected fpGatewayEditGridView eGV;

    /**
     * Set by the server probe in viewInitialized. It chooses between the online prefetch and
     * offline activation in InitiateLicensingProcess, and decides whether the registration key
     * field is editable.
     */
    protected boolean IsConnected = false;
    /**
     * Login code returned by a successful server probe; it stays empty before the reply and after
     * a failed probe, and is copied into every online request.
     */
    protected String LOGINCODE = "";

    /**
     * Static accessor that the restart callback in showActivationResult uses to reach the hosting
     * activity.
     */
    public static AppCompatActivity getActivityForm(com.selvorix.pos.assist.aLicenseJson instance){
        return instance.activityForm;
    }

    /**
     * Notified after an activation result has been shown, but only while the Belgian region check
     * is true; showActivationResult is where it is called.
     */
    public interface OnLicenseCompletedListener {
        void onLicensedOnBelgiumRegion(Object sender);
    }

    /**
     * Stays null unless a caller registers a listener; showActivationResult checks for null before
     * calling it.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;
    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) { this.onLicenseCompletedListener = listener; }


    /**
     * Wires the switch to stateRefreshListener and loads its value from the global flags: "D" in
     * demo mode, otherwise "L" with the switch made read-only. When already licensed, the switch
     * is disabled and the license number stored in "licensedef" is shown. Editors are looked up by
     * name, so this must run after createFields has added them.
     */
    private void bindSwitchDemo() {
        ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(stateRefreshListener);
        cMainObject mObject = cMainObject.INSTANCE;
        if (mObject.isDemo())
            getDataViewById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        else {
            getDataViewById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            getDataViewById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }
        if (mObject.isLicensed()) {
            ((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);
            // Mode 0 is Context.MODE_PRIVATE; "licensedef" is the same store that both activation
            // paths and canClose write.
            SharedPreferences getLicenseDef = context.getSharedPreferences("licensedef", 0);
            String license = getLicenseDef.getString("LICENSE", "");
            getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(license);
        }
        // Called with null sender and editor so the enabled states match the value just loaded,
        // without waiting for a real click.
        stateRefreshListener.onClick(null,null);
    }

    private Boolean alwaysTrue() {
        return Boolean.TRUE;
    }


    /**
     * The activity supplies the help text, menus and title. The page is created inside the given
     * container before the layout kind and layer are set, and data actions are routed to
     * ActionExecuteListener.
     */
    public aLicenseJson(Object container, Context context, cGenericActivity activityso) {
        super(null);

        this.context = context;

        keyFields.add("Codigo");

        // instantiatePage sets page, viewRoot and the card caption; SetTitle reads that caption a
        // few steps later, so this call has to come first.
        this.instantiatePage((LinearLayout) container, R.string.Registro_de_la_aplicacion);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Registers this screen's help title and text on the activity, then sets the licensing
        // help section as its help message.
        HelpInfoSetter.setHelpInfo(activityso, R.string.Ayuda___Registro_de_la_aplicacion, R.string.HELPREGISTRODROID, "Ayuda___Registro_de_la_aplicacion");
        activityso.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        addLayer(false, -1, true);
        this.pageLayout = pEnum.PageLayout.Manual;

        activityMenu = activityso.getActivityMenu();
        drawerMenu = activityso.getDrawerMenu();

        this.activityForm = activityso;

        activityso.SetTitle(this.getCardCaption());

        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    /**
     * Runs the base close first, then empties and drops the page; the null check makes a second
     * call harmless.
     */
    @Override
    public void close()
    {
        super.close();
        if (page!=null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page = null;
        }
    }

    /**
     * The toolbar, filter bar, footer and actions are left empty; the screen works only through
     * the editors built in createFields.
     */
    @Override
    public void createToolBar() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createActions() {

    }

    /**
     * Adds every editor to the "main" view, then adjusts labels, memo line counts and button
     * listeners on the created editors. Both buttons share the same row value, and Label_Until
     * sits just below them.
     */
    @Override
    public void createFields() {
        addEditor("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.TextoLicenciar),null,Boolean.TRUE,"",0);
        addEditor("main",pEnum.EditorKindEnum.Switch,"Switch_Demo",null,50,95,200,65,cCommon.getLanguageString(R.string.Tipo_de_licencia),null,Boolean.FALSE,"DM_DEMO",0);
        // Screens above six inches give the license field a fixed width of 380; smaller screens
        // stretch it to the parent's width.
        if (pBasics.isPlus6Inch())
            addEditor("main",pEnum.EditorKindEnum.Edit,"Edit_Licencia",null,50,100,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_),null,Boolean.FALSE,"",0);
        else
            addEditor("main",pEnum.EditorKindEnum.Edit,"Edit_Licencia",null,50,100,LayoutParams.MATCH_PARENT,65,cCommon.getLanguageString(R.string.Numero_de_licencia_),null,Boolean.FALSE,"",0);

        // The device key memo is filled by viewInitialized from the device UUID, not typed by the
        // user.
        addEditor("main",pEnum.EditorKindEnum.Memo,"Edit_Hardware",null,50,110,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.Clave_del_Equipo_),null,Boolean.TRUE,"",0);
        addEditor("main",pEnum.EditorKindEnum.Memo,"Edit_Contraclave",null,50,120,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.Clave_de_Registro_),null,Boolean.FALSE,"",0);
        addEditor("main",pEnum.EditorKindEnum.Button,"Btn_",null,50,140,LayoutParams.WRAP_CONTENT,65,cCommon.getLanguageString(R.string.Activar),null,Boolean.FALSE,"",0);
        addEditor("main",pEnum.EditorKindEnum.Button,"Btn_Historial",null,50,140,LayoutParams.WRAP_CONTENT,65,cCommon.getLanguageString("Historial"),null,Boolean.FALSE,"",0);
        // Label_Until starts empty; stateRefreshListener writes the until text once the app is
        // licensed.
        addEditor("main",pEnum.EditorKindEnum.Label,"Label_Until",null,50,141,LayoutParams.WRAP_CONTENT,35,"",null,Boolean.FALSE,"",0);

        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").setTextMaxLines(2);
        // On screens of 5.5 inches or less the registration key memo gets a max-lines value of 0
        // instead of 2.
        if (pBasics.screenInches <= 5.5)
            getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").setTextMaxLines(0);
        else
            getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").setTextMaxLines(2);

        // Activate starts the licensing flow through activateClickListener; history opens the
        // activation detail dialog.
        getDataViewById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(this.activateClickListener);
        getDataViewById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(this.historyClickListener);
    }

    @Override
    public void createDataConnection() {

    }

    @Override
    @SuppressLint("NewApi")
    public void viewInitialized()
    {
        CreateValores();

        // The switch must be bound before the server probe starts, because the probe's callback
        // also calls stateRefreshListener.
        bindSwitchDemo();


        String key = "";

        pUniqueID uID = new pUniqueID(getContext());

        uID.getDeviceUuid();

        // The device key is the absolute value of the UUID's most significant half followed by
        // that of its least significant half, in decimal. For example, halves 12 and -345 give
        // "12345". For Long.MIN_VALUE, Math.abs returns the value unchanged, so that half keeps
        // its minus sign.
        key = String.valueOf(Math.abs(uID.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(uID.getDeviceUuid().getLeastSignificantBits()));

        getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(key);

        // The key is also put on the clipboard as plain text, so it can be pasted wherever the
        // registration key is requested.
        ClipboardManager clipboard = (ClipboardManager) activityForm.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Hardware KEY", key);

        clipboard.setPrimaryClip(clip);

        // Probes the license server asynchronously; until the reply arrives, IsConnected is still
        // false and LOGINCODE empty.
        cJsonIdentity myRun = new cJsonIdentity();

        myRun.theContext = this.getContext();
        myRun.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
            @Override
            public void TaskCompleted(cJsonIdentity.cInfo Info, cJsonIdentity.ResultCode Result, Object newData) {
                // Only Successful marks the server reachable and stores its login code. Every
                // other result clears both, which sends later activations down the offline path.
                switch (Result) {
                    case Successful:
                        cStructs.Data data = (cStructs.Data) newData;
                        LOGINCODE = data.loginCode;
                        inoutToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                        IsConnected = true;
                        break;
                    default:
                        LOGINCODE = "";
                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                        IsConnected = false;
                        break;
                }
                // Refreshes after either outcome, since IsConnected decides whether the
                // registration key field can be edited.
                stateRefreshListener.onClick(null,null);
            }
        });
        myRun.execute(myRun.new cInfo());

    }

    public void CreateValores()
    {
    }

    /**
     * Decrypts and parses the key and returns true only when its until value equals the fixed
     * far-future sentinel. A decrypt failure, an unparsable key or any other until value all
     * return false.
     */
    private boolean isPerpetualActivation(String KEY) {
        boolean retVal = false;
        try {
            String desKEY = new cCrypt().Decrypt(KEY);
            cJsonAction.ParseActivationKey myKey = cJsonAction.getActivation(desKEY);
            if (myKey!=null) {
                if (pBasics.isEquals(myKey.until,"2999-12-31 23:59:59")) retVal = true;
            }
        } catch (NoSuchAlgorithmException ex) {

        }
        return retVal;
    }

    /**
     * Returns the parsed until date of the key; when decryption throws NoSuchAlgorithmException,
     * it returns a fixed early fallback date instead.
     */
    private Date getActivationUntilDate(String KEY) {
        Date retVal;
        try {
            String desKEY = new cCrypt().Decrypt(KEY);
            cJsonAction.ParseActivationKey myKey = cJsonAction.getActivation(desKEY);
            retVal = com.selvorix.pos.licensemgr.cLicenseManager.convertToDateTime(myKey.until);
        } catch (NoSuchAlgorithmException ex) {
            retVal = com.selvorix.pos.licensemgr.cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }
        return retVal;
    }

    /**
     * Committing step of the online path, called by PreFetchLicense with the activation code the
     * server proposed. It trims the license and device key in place and shows the activation in
     * the registration key field. It then sends a FetchLicense request carrying the stored login
     * code, and FetchLicenseCallback receives the reply.
     */
    public void FetchLicense(String activation)
    {
        cJsonAction.cInfo processInfo;
        cJsonAction myRun = new cJsonAction();
        myRun.theContext = this.getContext();
        processInfo = myRun.new cInfo();
        processInfo.operation = cJsonAction.LicenseOperation.FetchLicense;
        // LOGINCODE is read now, so a probe that has not yet answered sends an empty login code.
        String _loginCode = LOGINCODE;
        String _license = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String _hKey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
        // Trimmed values are written back to the editors, so the screen shows exactly what is
        // sent; a null value is sent as null.
        if (_license!=null) {
            _license = _license.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(_license);
        }
        if (_hKey!=null) {
            _hKey = _hKey.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(_hKey);
        }

        getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(activation);

        processInfo.license = _license;
        processInfo.hKey = _hKey;
        processInfo.activation = activation;
        processInfo.loginCode = _loginCode;

        // The callback gets this screen plus the trimmed values, which are the ones it stores on
        // success.
        myRun.setOnTaskCompleted(new FetchLicenseCallback(this, _license, _hKey, activation));
        myRun.execute(processInfo);
    }

    /**
     * Called after a successful activation: on the online path through ActivationResultRunnable,
     * on the offline path directly. The current license persistence picks the message. SAAS and
     * EXPIRATION show the until date, and INICIAL shows either a permanent message or the until
     * date. Any other kind shows nothing.
     */
    public void showActivationResult(String activation) {
        switch (cLicenseManager.getLicensePersistence()) {
            case SAAS:
            case EXPIRATION:
                Date untilDate = getActivationUntilDate(activation);
                // toLocaleString formats the until date in the device's locale.
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa hasta el") + " " + untilDate.toLocaleString(), "");
                break;
            case INICIAL:
                if (isPerpetualActivation(activation)) cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa permanentemente."), "");
                else {
                    untilDate = getActivationUntilDate(activation);
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa hasta el") + " " + untilDate.toLocaleString(), "");
                }
                break;
            default:
                // no hay mensaje posible..
                break;
        }

        // The Belgian-region listener runs whatever the persistence kind, after the message has
        // been started.
        if (cCommon.IsRegionBelgica()) {
            if (onLicenseCompletedListener!=null) {
                onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
            }
        }

        // For server licenses the restart runs from the message callback, that is, only after the
        // user closes the notice.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    cMain aMain = (cMain)contextForRestart(aLicenseJson.this).getApplicationContext();
                    aMain.RestartApp(getActivityForm(aLicenseJson.this));
                }
            });
        }
    }

    /**
     * Offline activation from the registration key the user typed, decrypted and parsed locally
     * with no server call. It stores the activation only when the parsed license equals the
     * trimmed license number and the device key starts with the parsed hardware key. For example,
     * a parsed key "1234" accepts a device key "123456789". Unlike the online path, it runs no
     * duplicate or expiry check and leaves cCore's demo flag alone.
     */
    public void FetchLicenseOffLine(String activation)
    {
        String _license = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String _hKey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
        if (_license!=null) {
            _license = _license.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(_license);
        }
        if (_hKey!=null) {
            _hKey = _hKey.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(_hKey);
        }

        // A NoSuchAlgorithmException from decryption and an unparsable key both end in the
        // invalid-code toast.
        try {
            String desKEY = new cCrypt().Decrypt(activation);
            cJsonAction.ParseActivationKey myKey = cJsonAction.getActivation(desKEY);
            if (myKey!=null) {
                if (pBasics.isEquals(myKey.license,_license) && (_hKey.startsWith(myKey.hardwareKey))) {
                    SharedPreferences licenseDef = context.getSharedPreferences("licensedef", 0);
                    SharedPreferences.Editor editor = licenseDef.edit();
                    editor.putBoolean("LICENSED", true);
                    editor.putString("LICENSE", _license);
                    editor.putString("HARDWAREID", _hKey);
                    editor.putString("KEY",activation);
                    // Synchronous commit, so the license is on disk before the global flags and
                    // the activation history change.
                    editor.commit();

                    cMainObject aMainObject = cMainObject.INSTANCE;
                    aMainObject.setDemo(false);
                    aMainObject.setLicensed(true);

                    com.selvorix.pos.licensemgr.cLicenseManager.addActivationInfo(_license, _hKey, activation);

                    inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SELVORIX_ha_sido_licenciado_correctamente_));

                    // Shown directly because this path starts no properties fetch.
                    showActivationResult(activation);
                }
            }
            else
                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        } catch (NoSuchAlgorithmException ex) {
            inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }

    }

    /**
     * First step of the online path: a PrefetchLicense request with the trimmed license, device
     * key and login code, and no activation. The proposed activation code in the reply is checked
     * as FetchLicenseCallback checks it. Only if it passes does FetchLicense run to commit it, so
     * this method itself never stores anything.
     */
    public void PreFetchLicense()
    {
        cJsonAction.cInfo processInfo;
        cJsonAction myRun = new cJsonAction();
        myRun.theContext = this.getContext();
        processInfo = myRun.new cInfo();
        processInfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;
        String _loginCode = LOGINCODE;
        String _license = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String _hKey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
        if (_license!=null) {
            _license = _license.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(_license);
        }
        if (_hKey!=null) {
            _hKey = _hKey.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(_hKey);
        }

        processInfo.license = _license;
        processInfo.hKey = _hKey;
        processInfo.loginCode = _loginCode;


        myRun.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
            @Override
            public void TaskCompleted(cJsonAction.cInfo Info, cJsonAction.ResultCode Result, Object newData) {
                String prefix = "";
                // A null reply gets the generic invalid-code warning whatever the result code.
                if (newData != null) {
                    if (newData instanceof cStructs)
                        prefix = ((cStructs.Data)newData).respondCode + ". ";

                    // Every server result except Successful maps to a toast, with the respond code
                    // as prefix when one is available.
                    switch (Result) {
                        case InvalidUsrPwd:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Error:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Successful:
                            cStructs.Data data = (cStructs.Data) newData;

                            try {
                                String desKEY = new cCrypt().Decrypt(data.activationCode);
                                cJsonAction.ParseActivationKey myKey = cJsonAction.getActivation(desKEY);
                                if (myKey!=null) {
                                    // The license and hardware key in the proposal must equal the
                                    // request exactly, not by prefix as in the offline path.
                                    if (pBasics.isEquals(myKey.license,Info.license) && (pBasics.isEquals(myKey.hardwareKey,Info.hKey))) {
                                        // Only SAAS and INICIAL persistence are screened for
                                        // activations already recorded or already expired; other
                                        // kinds go straight to FetchLicense.
                                        switch (cLicenseManager.getLicensePersistence(myKey.license)) {
                                            case SAAS:
                                            case INICIAL:
                                                boolean isInserted = com.selvorix.pos.licensemgr.cLicenseManager.isAlreadyInserted(myKey.license, myKey.hardwareKey, myKey.since, myKey.until);
                                                // An activation already recorded stops here with one
                                                // of two messages, chosen by whether its until date
                                                // has passed the device clock.
                                                if (isInserted) {
                                                    Date untilDate = cLicenseManager.convertToDateTime(myKey.until);
                                                    if (untilDate.compareTo(new Date())<0) {
                                                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        return;
                                                    }
                                                    inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                    return;
                                                } else {
                                                    Date untilDate = cLicenseManager.convertToDateTime(myKey.until);
                                                    if (untilDate.compareTo(new Date())<0) {
                                                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        return;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        // The encrypted code is passed on unchanged; FetchLicense
                                        // shows it and sends it in the committing request.
                                        FetchLicense(data.activationCode);  // ejecuta con login code
                                    }
                                    else
                                    {
                                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                    }
                                }
                                else
                                {
                                    inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                            }
                            catch (NoSuchAlgorithmException ex) {
                                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        case ErrorNoLicense:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        // An already licensed code and the activation limit both use the
                        // already-used message, as in FetchLicenseCallback.
                        case ErrorAlreadyLicensed:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorLimitActivations:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        default:
                            inoutToast.ShowWarningLongToast(prefix + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                }
                else {
                    inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                }
            }
        });
        myRun.execute(processInfo);
    }

    /**
     * Entry point of the activate button, either directly or after the sales are cleared. It trims
     * the inputs, rejects mini-kiosk licenses on unsuitable devices, and accepts only the six
     * listed Android license kinds. Each accepted path ends with the brand check. It then runs
     * PreFetchLicense when connected, or FetchLicenseOffLine with the typed registration key
     * otherwise.
     */
    public void InitiateLicensingProcess() {
        String _license = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String _hKey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (_license!=null) {
            _license = _license.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(_license);
        }

        if (_hKey!=null) {
            _hKey = _hKey.trim();
            getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(_hKey);
        }

        // Checked before the license kind, with an alert dialog rather than a toast.
        if ((cJsonAction.isMiniKioskLicense(_license)) && (!pBasics.isSuitableForMiniKiosk())) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert,cCommon.getLanguageString("MINIKIOSK_NOT_SUITABLE"),"");
            return;
        }

        // Any license kind outside the six listed Android kinds falls to the default branch and
        // gets the invalid-code toast.
        switch (cJsonAction.getLicenseKindExtended(_license)) {
            case AndroidOne:
            case AndroidCli:
            case AndroidPro:
            case AndroidServer:
            case AndroidServer3:
            case AndroidServer6:
                // currentPragma.isCore describes the running build; a non-core build refuses every
                // core license.
                if (!psCommon.currentPragma.isCore) {
                    if (cJsonAction.isLicenseCore(_license))  {
                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.CORE_LICENSE_NOT_ALLOWED));
                        return;
                    }
                    else {
                        if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(_license))) {
                            if (IsConnected) PreFetchLicense();
                            else {
                                // The offline path reads the activation from the registration key
                                // field, which stateRefreshListener keeps editable only while not
                                // connected.
                                String HKEY = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
                                FetchLicenseOffLine(HKEY);
                            }
                        }
                        else inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    }
                } else {
                    if (cJsonAction.isLicenseCore(_license)) {

                        final String _licenseIt = _license;
                        // Properties are fetched asynchronously, and every branch below runs
                        // inside the callback. The missing-property dialogs are posted to the main
                        // looper explicitly, while the toasts and follow-up calls run on whichever
                        // thread delivers the callback.
                        cLicenseManager.getLicensePropertiesVolatile(_license, new cLicenseManager.IPropertiesAcquired(){
                            @Override
                            public void acquiredEvent(cLicenseProperties properties) {
                                // Kiosk builds need an active property before licensing goes on:
                                // mini_kiosk on mini-kiosk devices, kiosk otherwise. Null
                                // properties show a dialog naming the typed license.
                                if (psCommon.currentPragma.isKiosk) {
                                    if (pBasics.isMiniKiosk()) {
                                        if (properties==null)
                                            new Handler(Looper.getMainLooper()).post(new Runnable(){ @Override public void run() {
                                                pMessage.ShowMessage(contextForMiniKioskMessage(aLicenseJson.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), String.format(cCommon.getLanguageString(R.string.MISSING_MINIKIOSK_LICENSE_PROPERTY_LONG),_licenseIt), pEnum.MessageKind.Alert,null);
                                            }});
                                        else {
                                            // The brand check here uses the license carried in the
                                            // fetched properties rather than the typed number.
                                            if (cLicenseManager.isLicensePropertyVolatileActivated(properties,"mini_kiosk")) {
                                                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(properties.license))) {
                                                    if (IsConnected) PreFetchLicense();
                                                    else {
                                                        String HKEY = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
                                                        FetchLicenseOffLine(HKEY);
                                                    }
                                                }
                                                else inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                            }
                                            else {
                                                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.MISSING_MINIKIOSK_LICENSE_PROPERTY));
                                            }
                                        }
                                    }
                                    else {
                                        if (properties==null)
                                            new Handler(Looper.getMainLooper()).post(new Runnable(){ @Override public void run() {
                                                pMessage.ShowMessage(contextForKioskMessage(aLicenseJson.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), String.format(cCommon.getLanguageString(R.string.MISSING_KIOSK_LICENSE_PROPERTY_LONG),_licenseIt), pEnum.MessageKind.Alert,null);
                                            }});
                                        else {
                                            if (cLicenseManager.isLicensePropertyVolatileActivated(properties,"kiosk")) {
                                                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(properties.license))) {
                                                    if (IsConnected) PreFetchLicense();
                                                    else {
                                                        String HKEY = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
                                                        FetchLicenseOffLine(HKEY);
                                                    }
                                                }
                                                else inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                            }
                                            else {
                                                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.MISSING_KIOSK_LICENSE_PROPERTY));
                                            }
                                        }
                                    }
                                }
                                else {
                                    // Outside kiosk builds, the handy-only restriction is the only
                                    // property that can block activation here.
                                    if ((pBasics.isPlus8Inch()) && (cLicenseManager.isLicensePropertyVolatileActivated(properties,"only_handy"))){                                  // handy-only licenses are rejected on screens of 8 inches or more
                                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.FORCED_HANDY_LICENSE_PROPERTY));
                                    }
                                    else {
                                        if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(properties.license))) {
                                            if (IsConnected) PreFetchLicense();
                                            else {
                                                String HKEY = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
                                                FetchLicenseOffLine(HKEY);
                                            }
                                        }
                                        else inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    }
                                }
                            }
                        });
                    }
                    else {
                        // A non-core license on a core build skips the properties fetch and goes
                        // straight to the brand check.
                        if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(_license))) {
                            if (IsConnected) PreFetchLicense();
                            else {
                                String HKEY = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue();
                                FetchLicenseOffLine(HKEY);
                            }
                        }
                        else inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    }
                }
                break;
            default:
                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
        }
    }

    /**
     * These static accessors all return the same context field; inner classes and the callback
     * classes in this package reach it through them.
     */
    public static Context contextForMiniKioskMessage(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForMainLooper(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForFailureMessage(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForSuccessMessage(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForClearSales(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForKioskMessage(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    /**
     * In the Belgian region, when config CLNT/ASISTENTEFINALIZADO equals "S", activation first
     * asks to delete all sales. InitiateLicensingProcess runs only after the deletion reports
     * success and the user closes the confirmation. Declining or a failed deletion never starts
     * licensing, while in any other case licensing starts at once.
     */
    public fpEditor.OnEditorControlClickListener activateClickListener = new fpEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor editor) {
            String anyoImplantacion = fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO");
            if ((cCommon.IsRegionBelgica()) && (pBasics.isEquals("S", anyoImplantacion))) {
                cComponentsCommon component = cComponentsCommon.INSTANCE;
                pQuestion myQuestion = new pQuestion(component.getMasterLanguageString("Informacion_al_usuario"),component.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_),contextForClearSales(aLicenseJson.this));
                myQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                        if (dialogResult == pQuestion.DialogResult.OK) {
                            // The delete task is created and started on the main looper of the
                            // screen's context.
                            new Handler(contextForMainLooper(aLicenseJson.this).getMainLooper()).post(new Runnable(){ @Override public void run() {
                                aClearSales.cCallDelete myTask = new aClearSales.cCallDelete();
                                myTask.theContext = getContext();
                                myTask.setOnTaskCompleted(new aClearSales.OnTaskCompleted() {
                                    @Override
                                    public void TaskCompleted(Boolean result) {
                                        if (result) {
                                            // After the success message is dismissed, licensing
                                            // starts from the beginning, so every check runs
                                            // again.
                                            pMessage.ShowMessage(contextForSuccessMessage(aLicenseJson.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE), pEnum.MessageKind.Information, () -> {
                                                InitiateLicensingProcess();
                                            });
                                        }
                                        else {
                                            pMessage.ShowMessage(contextForFailureMessage(aLicenseJson.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                        }
                                    }
                                });
                                myTask.execute(3);
                            }});
                        }
                    }
                });
                myQuestion.RunNoModal();
            }
            else
                InitiateLicensingProcess();
        }
    };

    /**
     * Opens the activation detail dialog as an unbound card, parented to this screen's window
     * parent and built on its context.
     */
    public fpEditor.OnEditorControlClickListener historyClickListener = new fpEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor editor) {
            fpGenericData myDialog = new aLicenseJsonDetail(getWindowParent(), contextForDetail(aLicenseJson.this));
            myDialog.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            myDialog.setCardKind(pEnum.CardKind.Unbound);
            myDialog.setCardParent(getWindowParent());
            myDialog.createLayout("main");
        }
    };

    public static Context contextForDetail(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    /**
     * Recomputes the control states from the switch value, the global licensed flag, the license
     * persistence and IsConnected. Switch clicks, bindSwitchDemo and the server probe all call it,
     * the last two with null arguments. Any exception is swallowed, leaving the controls as they
     * were.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener stateRefreshListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(final Object sender, final fpEditor editor) {
            try {
                // Demo mode disables all three inputs and the activate button.
                if (pBasics.isEquals((String)getDataViewById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(),"D")) {
                    ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference())).setEnabled(false);
                    ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference())).setEnabled(false);
                    ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference())).setEnabled(false);
                    ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(false);
                }
                else {
                    cMainObject mo = cMainObject.INSTANCE;
                    // Licensed: the inputs are locked. The persistence kind then sets the activate
                    // button's caption and enabled state, the history button's visibility and the
                    // until label.
                    if (mo.isLicensed()) {
                        ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference())).setEnabled(false);
                        ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference())).setEnabled(false);
                        ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference())).setEnabled(false);

                        // SAAS and INICIAL turn the activate button into a renew button.
                        // EXPIRATION shows the date but disables the button, and any other kind
                        // disables it and hides history.
                        switch (cLicenseManager.getLicensePersistence()) {
                            case SAAS:
                                Date until = cLicenseManager.getMontlyUntilDate();
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setCaption(cCommon.getLanguageString("Renovar"));
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(true);
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference())).setVisible(true);
                                ((fpGatewayEditLabel) (getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference())).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + until.toLocaleString());
                                break;
                            case INICIAL:
                                // INICIAL shows an indefinite label when the license is perpetual,
                                // and the until date otherwise, like SAAS.
                                boolean isPerpetual = cLicenseManager.isLicensePerpetual();
                                until = cLicenseManager.getMontlyUntilDate();
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setCaption(cCommon.getLanguageString("Renovar"));
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(true);
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference())).setVisible(true);
                                if (isPerpetual)
                                    ((fpGatewayEditLabel) (getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference())).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                                else
                                    ((fpGatewayEditLabel) (getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference())).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + until.toLocaleString());
                                break;
                            case EXPIRATION:
                                until = cLicenseManager.getMontlyUntilDate();
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(false);
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference())).setVisible(true);
                                ((fpGatewayEditLabel) (getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference())).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + until.toLocaleString());
                                break;
                            default:
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(false);
                                ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference())).setVisible(false);
                                break;
                        }
                    } else {
                        ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference())).setEnabled(true);
                        ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference())).setEnabled(false);
                        // Not licensed: the license number is editable and the device key never
                        // is. The registration key is editable only when not connected, because
                        // only the offline path reads it.
                        if (!IsConnected) {
                            ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference())).setEnabled(true);
                        }
                        else {
                            ((fpGatewayEditText) (getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference())).setEnabled(false);
                        }
                        ((fpGatewayEditButton) (getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference())).setEnabled(true);
                    }
                }

            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Closing is allowed in demo mode, which stores LICENSED as false and sets demo. Otherwise it
     * is allowed only when already licensed, which stores LICENSED as true and clears demo. An
     * unlicensed, non-demo state shows an alert and keeps the screen open.
     */
    @Override
    public Boolean canClose() {
        boolean retVal = false;
        // "D" is the demo value, as set by bindSwitchDemo.
        if (pBasics.isEquals((String)getDataViewById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(),"D")) {
            SharedPreferences licenseDef = context.getSharedPreferences("licensedef", 0);
            SharedPreferences.Editor editor = licenseDef.edit();
            editor.putBoolean("LICENSED", false);
            editor.commit();
            cMainObject aMainObject = cMainObject.INSTANCE;
            aMainObject.setDemo(true);
            aMainObject.setLicensed(false);
            retVal = true;
        }
        else {
            cMainObject aMainObject = cMainObject.INSTANCE;
            if (!aMainObject.isLicensed())
                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.ParaPoderContinuar, "");
            else {
                SharedPreferences licenseDef = context.getSharedPreferences("licensedef", 0);
                SharedPreferences.Editor editor = licenseDef.edit();
                editor.putBoolean("LICENSED", true);
                editor.commit();
                aMainObject.setDemo(false);
                retVal = true;
            }
        }
        return retVal;
    }

    public static Context contextForRestart(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    public static Context contextForPreferences(aLicenseJson aLicenseJson) {
        return aLicenseJson.context;
    }

    /**
     * Every toolbar action reaches the default branch, so the listener always returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener(){
        @Override
        public boolean executeAction(fpAction clickedAction)
        {
            boolean retval=false;

            switch (clickedAction.getToolBarAction())
            {
                default:

                    break;

            }
            return retval;
        }
    };


    /**
     * Creates the page inside the container, takes its body layout as viewRoot and sets the
     * localized caption; the constructor calls this before reading the caption for its title.
     */
    public void instantiatePage(LinearLayout container, int captionid){
        this.page = createPage(container, captionid);
        this.viewRoot = (RelativeLayout) this.page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(captionid));
    }
}
