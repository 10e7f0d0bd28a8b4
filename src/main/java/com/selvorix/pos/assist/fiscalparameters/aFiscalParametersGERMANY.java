/*
 * Builds a settings page for the Germany fiscal export and runs that export. The constructor
 * builds the page, createFields declares the tabbed editors, and viewInitialized wires the two
 * buttons before filling the editors from the "CAJA" config section. The export button shows a
 * progress dialog and runs cExporterGERMANY on a background thread, then posts the result code
 * back to the main looper, where showExportResult hides the dialog and shows a message. Closing
 * always asks through a non-modal question: yes saves and then runs closeActions, no only runs
 * closeActions. loadConfig and saveConfig must stay in step on config keys and editor names.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.exporters.cExporterGERMANY;

import java.util.ArrayList;

public class aFiscalParametersGERMANY extends fpGenericData {
    protected fpGatewayEditGridView eGV;
    /**
     * Set by instantiatePage and cleared by close, so it is null once the page has been closed.
     */
    public LinearLayout pageContainer;
    /**
     * Close callback run after the close question is answered. It may be null, and every caller
     * checks for that.
     */
    public OnCloseActions closeActions;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Opens a directory selector through the hosting activity. The selector callback writes the
     * value it gets as its fileType argument into Ed_Directory, since that editor is read-only for
     * the user.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener directoryClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener()
    {
        @Override
        public void onClick(Object sender, fpEditor editor) {
            // The context must be a cGenericActivity, or this cast throws ClassCastException.
            Context context = getContextOf(aFiscalParametersGERMANY.this);
            ((cGenericActivity) context).LaunchFileSelectorDirectory("", pEnum.fposFileSelectorKind.SelectDirectory,
                    new cGenericActivity.FileSelectorListener() {
                        @Override
                        public void FileSelected(int fileSelectorKind, String fileType, String filePath, String fileName) {
                            getDataViewById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(fileType);
                        }
                    });
        }
    };
    /**
     * Created on the main thread by showProgressDialog and cancelled by hideProgress. It stays
     * null until the first export runs.
     */
    public ProgressDialog progressDialog=null;
    public fpGatewayEditBaseControl.OnAbstractControlClickListener exportClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener()
    {
        @Override
        public void onClick(Object sender, fpEditor editor) {
            startExport();
        }
    };


    public interface OnCloseActions {
        public void onClose();
    }

    /**
     * createPage inflates the page into the given layout, and viewRoot is then the assistpagebody
     * view inside it. The caption is a string resource id and is translated before it is set.
     */
    public void instantiatePage(LinearLayout layout, int caption) {
        pageContainer = createPage(layout, caption);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    /**
     * Static accessor so anonymous listeners can reach the screen's context.
     */
    public static Context getContextOf(aFiscalParametersGERMANY o) {
        return o.context;
    }

    public void setOnCloseActions(OnCloseActions listener) {
        this.closeActions = listener;
    }

    /**
     * instantiatePage must run before SetTitle, because it sets the caption that getCardCaption
     * reads. ActionExecuteListener is a field initializer, so it has already been assigned by the
     * time the constructor body registers it.
     */
    public aFiscalParametersGERMANY(Object currentLayout, Context _context, cGenericActivity _activityForm) {
        super(null);
        this.context = _context;

        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        instantiatePage((LinearLayout) currentLayout, R.string.Configuracion_Fiscalizacion_Germany);

        _activityForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Germany);
        _activityForm.setHelpMessage(R.string.HELPFISCALIZACIONGERMANY);
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = _activityForm.getActivityMenu();
        this.drawerMenu = _activityForm.getDrawerMenu();

        this.activityForm = _activityForm;
        _activityForm.SetTitle(this.getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Runs after createFields, so every editor looked up by name here already exists. loadConfig
     * comes last so that all target editors are present before values are written into them.
     */
    @Override
    public void viewInitialized() {
        fpGatewayEditButton myref;

        // The button's component reference must be an fpGatewayEditButton for the listener to
        // attach.
        myref = (fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference();
        myref.setOnControlClickListener(directoryClickListener);

        myref = (fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Ed_Export").getComponentReference();
        myref.setOnControlClickListener(exportClickListener);

        loadConfig();
    }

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
     * Always returns false, so the base class never closes the page directly. The actual close
     * happens later, in the dialog callback through closeActions. The question is asked even when
     * nothing has changed.
     */
    @Override
    public Boolean canClose() {
        fpGatewayMessage message = new fpGatewayMessage(context);

        message.setKind(pEnum.MessageKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        message.setExtendedInfo("");

        message.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
            @Override
            public void onResult(Object sender, Boolean result) {
                if (result) {
                    // Saving happens before the close callback, so the new values are stored
                    // before the page is torn down. The Boolean returned by saveConfig is ignored.
                    callSaveConfig(aFiscalParametersGERMANY.this);
                    if (closeActions != null) closeActions.onClose();
                } else {
                    if (closeActions != null) closeActions.onClose();
                }
            }
        });
        // Non-modal, so canClose returns before the user answers.
        message.RunNoModal();

        return false;
    }

    /**
     * Parents are found by name, so a container editor must be added before any editor that uses
     * it as parent. Other methods look these editor names up, so renaming one here means changing
     * every lookup too.
     */
    @Override
    public void createFields() {
        //VALORES INICIALIZACION
        //TABCONTROL GENERAL
        addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);

        //TAB DE EXPORTACION
        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.GermanFiskalExport), null, null, 0);
        // Holds the export target directory. It is made read-only further down, so only the
        // directory selector changes it.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Directory", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 500, 60, cCommon.getLanguageString("PATH_SELECCIONADO"), null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Ed_Locate", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 60, 200, 60, cCommon.getLanguageString("SELECCIONAR_PATH"), null, "DM_CODIGO_20", 0);
        // Its current value is read as a pDateRange in startExport.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 70, 260, 66, "", null, "DM_NOMBRE_20", 0);

        addEditor("main", pEnum.EditorKindEnum.Button, "Ed_Export", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 80, 350, 60, cCommon.getLanguageString("GERMANY_EXPORT_BUTTON"), null, "DM_NOMBRE_50", 0);


        //Tab de autocompletado (campos)
        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.GermanRechnung), null, null, 0);

        // Amount setting, stored under FSC_TAX_GER_IMPCLI. loadConfig defaults it to "200", and
        // saveConfig normalizes it as a float.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCli", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 290, 350, 60, cCommon.getLanguageString("GERMANY_PARAM_3"), null, "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap1", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 300, 350, 60, cCommon.getLanguageString("GERMANY_CAPTION_PARAM_1"), null, "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap2", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 11, 300, 350, 60, cCommon.getLanguageString("GERMANY_CAPTION_PARAM_2"), null, "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap3", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 301, 350, 60, cCommon.getLanguageString("GERMANY_CAPTION_PARAM_3"), null, "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap4", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 11, 301, 350, 60, cCommon.getLanguageString("GERMANY_CAPTION_PARAM_4"), null, "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ImpCap5", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 12, 300, 350, 60, cCommon.getLanguageString("GERMANY_CAPTION_PARAM_5"), null, "DM_NOMBRE_60", 0);
        // Value stored under FSC_TAX_GER_WORK_ACT.
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Work", getDataViewById("main").EditorCollectionFindByName("Ed_Tab2"), 10, 291, 350, 60, "", null, "DM_GERMANWORKACT", 0);

        getDataViewById("main").EditorCollectionFindByName("Ed_Directory").setEditorReadOnly(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Export").setWebClass("INSERT");
        getDataViewById("main").EditorCollectionFindByName("Ed_Export").setbW(true);
    }

    /**
     * Reports whether a toolbar action was handled. Any Custom action returns true whatever its
     * code, because the result of the comparison is not used. Every other kind returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()) {
                case Custom: {
                    pBasics.isEquals(action.getCode(), "testButton");
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    };


    /**
     * The page defines no actions, data connection, toolbar, filter bar or footer, so these
     * overrides are empty.
     */
    @Override
    public void createActions() {
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Reads each "CAJA" key into its editor. The path and work-act values are shown as stored,
     * with no default.
     */
    private void loadConfig()
    {
        String config;
        String config2;

        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_PATH");
        getDataViewById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(config);

        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_IMPCLI");
        // When pBasics.isNotNullAndEmpty rejects the stored amount, the editor shows "200". That
        // default is not written back until saveConfig runs.
        if (pBasics.isNotNullAndEmpty(config)==false) config="200";
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(config);

        config2=fpConfigData.getConfig("CAJA","FSC_TAX_GER_WORK_ACT");
        getDataViewById("main").EditorCollectionFindByName("Ed_Work").SetCurrentValue(config2);
        // Writes "M" to FSC_TAX_GER_WORK on every load, so just opening the page changes config.
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_WORK", "M");

        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_CAPTION1");
        // A rejected caption is replaced by its localized default, and the default is persisted at
        // once. The key therefore exists even if the user never saves. The same pattern repeats
        // for captions 2 to 5.
        if (pBasics.isNotNullAndEmpty(config)==false) {
            config=cCommon.getLanguageString(R.string.BewirtetePersonen);
            fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION1",config);
        }
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap1").SetCurrentValue(config);
        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_CAPTION2");
        if (pBasics.isNotNullAndEmpty(config)==false) {
            config=cCommon.getLanguageString(R.string.AnlassderBewirtung);
            fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION2",config);
        }
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap2").SetCurrentValue(config);
        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_CAPTION3");
        if (pBasics.isNotNullAndEmpty(config)==false)
        {
            config=cCommon.getLanguageString(R.string.HohederAufwendung);
            fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION3",config);
        }
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap3").SetCurrentValue(config);
        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_CAPTION4");
        if (pBasics.isNotNullAndEmpty(config)==false)
        {
            config=cCommon.getLanguageString(R.string.bBirtgimRestaurant);
            fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION4",config);
        }
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap4").SetCurrentValue(config);
        config=fpConfigData.getConfig("CAJA","FSC_TAX_GER_CAPTION5");
        if (pBasics.isNotNullAndEmpty(config)==false)
        {
            config=cCommon.getLanguageString(R.string.inanderenFallen);
            fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION5",config);
        }
        getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap5").SetCurrentValue(config);
    }

    /**
     * Writes every editor back under the same keys that loadConfig reads. It always returns TRUE.
     */
    private Boolean saveConfig()
    {
        String config;
        String config2;

        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_PATH",config);

        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
        // Normalizes the amount; an unparsable value is stored as entered
        try {
            // For example, "200" is stored as "200.0" and "12.50" as "12.5". A null value makes
            // Float.valueOf throw, so it is also kept as it was.
            float f=Float.valueOf(config);
            config = String.valueOf(f);
        } catch (Exception e1) {
        }
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_IMPCLI",config);

        config2=(String) getDataViewById("main").EditorCollectionFindByName("Ed_Work").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_WORK_ACT",config2);
        // FSC_TAX_GER_WORK is forced to "M" on every save, whatever the switch value is.
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_WORK","M");

        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap1").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION1",config);
        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap2").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION2",config);
        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap3").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION3",config);
        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap4").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION4",config);
        config=(String) getDataViewById("main").EditorCollectionFindByName("Ed_ImpCap5").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "FSC_TAX_GER_CAPTION5",config);

        // Runs only after all keys have been written.
        cPersistTiposTicket.Initialize();
        return Boolean.TRUE;
    }

    /**
     * Creates the progress dialog and must run on the main thread; startExport posts it there.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), cCommon.getLanguageString("Procesando___"), cCommon.getLanguageString("Procesando___"), psCommon.currentPragma.indeterminateColor);
    }

    /**
     * Returns the integer before the first comma, e.g. "12,34" gives 12. With no comma, indexOf
     * returns -1 and substring(0,-1) throws, so the result is 0. Null or non-numeric input also
     * gives 0.
     */
    private static Integer parseFirstInt(String value) {
        int result=0;
        try {
            int pos = value.indexOf(",");
            result=Integer.parseInt(value.substring(0,pos));
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Returns the integer after the first comma, e.g. "12,34" gives 34. With no comma, pos is -1,
     * so the whole string is parsed and "7" gives 7. Null or non-numeric input gives 0.
     */
    private static Integer parseSecondInt(String value) {
        int result=0;
        try {
            int pos = value.indexOf(",");
            result=Integer.parseInt(value.substring(pos+1));
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * False when pBasics.isNotNullAndEmpty rejects the value; otherwise true only if it contains a
     * comma.
     */
    private static boolean hasRangeSeparator(String value) {
        if (pBasics.isNotNullAndEmpty(value)==false) return false;
        if (value.contains(",")) return true;
        return false;
    }

    /**
     * The progress runnable is posted before the thread starts, and the main looper runs posts in
     * order. So the dialog exists before the hideProgress posted from showExportResult runs.
     */
    public final void startExport() {
        // Ejecutamos la comprobacion en un hilo secundario
        final Handler handler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
        handler.post( new Runnable() {
            @Override
            public void run() {
                // Creamos un dialogo indeterminado
                callShowProgress(aFiscalParametersGERMANY.this);
            }
        });

        Thread exportThread = new Thread() {
            @Override
            public void run() {
                try {
                    String targetDirectory = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
                    pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    // Appends "/" unless the path already ends with one. For example, "/data/out"
                    // gives lastIndexOf 5 < 8, so the path becomes "/data/out/". "/data/out/"
                    // gives 9 == 9, so nothing is added. An empty string gives -1 < -1, which is
                    // false, so it stays empty.
                    String sep=targetDirectory.lastIndexOf("/")<(targetDirectory.length()-1)  ? "/" : "";
                    targetDirectory=targetDirectory + sep;
                    // The export runs on this background thread. Its result code is handed to the
                    // main looper because showExportResult shows dialogs.
                    final cExporterGERMANY.ExportResultCodes retCode = new cExporterGERMANY().ExportInformation(targetDirectory, dateRange);
                    final Handler handler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            showExportResult(retCode);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including one from a null directory, is only printed. No
                    // result is posted, so showExportResult is not called for this run.
                    e.printStackTrace();
                }
            }
        };
        exportThread.start();
    }

    /**
     * Static wrappers that take the instance explicitly. callSaveConfig is used from canClose's
     * anonymous dialog callback.
     */
    public static Boolean callSaveConfig(aFiscalParametersGERMANY o) {
        return o.saveConfig();
    }

    public static void callShowProgress(aFiscalParametersGERMANY o) {
        o.showProgressDialog();
    }

    public static void callShowExportResult(aFiscalParametersGERMANY o, cExporterGERMANY.ExportResultCodes code) {
        o.showExportResult(code);
    }

    /**
     * Posts to the main looper, so it can be called from any thread. A null dialog is skipped.
     */
    private void hideProgress() {
        final Handler handler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
        handler.post( new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null){
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        });
    }

    public static OnCloseActions getCloseActions(aFiscalParametersGERMANY o) {
        return o.closeActions;
    }

    public static void callStartExport(aFiscalParametersGERMANY o) {
        o.startExport();
    }

    /**
     * Every branch calls hideProgress. Each listed result code shows its own localized message
     * under the same title, and any other code only hides the progress dialog.
     */
    public final void showExportResult(cExporterGERMANY.ExportResultCodes code) {
        switch (code) {
            case XMLFAIL:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_XMLKO));
                break;
            case DTDFAIL:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_DTDKO));
                break;
            case RECIPTHEADERSERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_CTIKO));
                break;
            case RECEIPTLINESERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_LTIKO));
                break;
            case RECEIPTTAXESERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_TTIKO));
                break;
            case RECEIPTPAYMENTSERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_PTIKO));
                break;
            case LOGERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_LOGKO));
                break;
            case ZERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_ZKO));
                break;
            case USERERROR:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_USRKO));
                break;
            case OK:
                hideProgress();
                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.GERMANY_EXPORT_OK));
                break;
            default:
                hideProgress();
                break;
        }
    }
}
