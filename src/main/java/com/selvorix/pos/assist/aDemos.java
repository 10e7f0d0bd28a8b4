/*
 * Runs an assistant page that lists downloadable demo data sets in a button grid and imports the
 * one the user picks. When the view is initialised, regions and then demos are fetched from REST
 * services. The demos are ordered by region and language into the DEMOS list, and the active ones
 * are copied into a temporary SQL table that backs the grid through the "main" data source.
 * Picking a row asks for confirmation and runs a bulk import of either the server file or, for the
 * local-file entry, a file chosen on the device. A successful import sets IsDemoLoaded, and
 * canClose then resets configuration, sequences and caches.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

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
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetDemos;
import com.selvorix.cloud.commons.restful.cRestfulGetRegions;
import com.selvorix.cloud.commons.structs.cDemo;
import com.selvorix.cloud.commons.structs.cLanguage;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.components.ui.UiHelpersKt;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cBulkImport;
import com.selvorix.pos.database.cDBTables;
import com.selvorix.pos.database.cDBUsers;

import java.util.ArrayList;

public class aDemos extends fpGenericData {

    /**
     * Static wrapper around newDemoReg on the given owner; the argument order is the same, so
     * description goes to Descripcion, state to Estado and language to Idioma.
     */
    public static DatosDemoReg createDemoReg(aDemos owner, String description, String extendedDescription, String state, String filePath, int fileSize, int language, int region) {
        return owner.newDemoReg(description, extendedDescription, state, filePath, fileSize, language, region);
    }

    /**
     * Only ever set to an empty string in the constructor.
     */
    protected String ValorAnterior;

    protected fpGatewayEditGridView editGridView;
    /**
     * Demo rows in display order. fillDemosList replaces the list on each load, and DemosToTable
     * copies it into TMP_DEMOS; it stays null until the first load.
     */
    protected ArrayList<DatosDemoReg> DEMOS;
    /**
     * Page container built by instantiatePage; close() empties it and sets it to null.
     */
    public LinearLayout pageContainer;
    /**
     * The "main" data source; CreateCustomTable assigns it, and DemosToTable writes through it, so
     * CreateCustomTable must have run first.
     */
    public fpGenericDataSource dataSource;

    /**
     * Read only by canClose; when false, a loaded demo also stores ASISTENTEFINALIZADO = "S".
     */
    public boolean isAsistente = true;

    protected boolean IsConnected=false;

    /**
     * Regions from the last fetch, used by getRegionUrl; null when that fetch did not succeed.
     */
    public cRegion [] regions;

    private void clearPlaceholder() {
    }

    /**
     * The page must be built by instantiatePage before SetTitle runs, because that call sets the
     * card caption that getCardCaption returns. PaginaAsistente is cast to LinearLayout, so
     * another type fails with ClassCastException. The last two steps register the data-action
     * listener and the ReloadData handler.
     */
    public aDemos(Object PaginaAsistente, Context cnt, cGenericActivity activity) {
        super(null);

        ValorAnterior = "";

        // Stored before instantiatePage, which builds views from the page, and before any error
        // message that CreateCustomTable may show.
        context = cnt;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) PaginaAsistente, R.string.CargaDemo);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___CargaDemo, R.string.HELPDEMO, "Ayuda___CargaDemo");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Demo));
        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activity.getActivityMenu();
        drawerMenu = activity.getDrawerMenu();
        activityForm = activity;

        activity.SetTitle(getCardCaption());
        setOnDataActionAlternative(this.ActionExecuteListener);
        initActivityHandlers();
    }
    public void CreateValores() {

    }

    /**
     * Rebuilds TMP_DEMOS from scratch by dropping and recreating it, so every load starts with an
     * empty table of the seven columns that createFields declares. It then points the data source
     * query at the table. It runs once from createFields and again before each refill in
     * fillDemosList_online. Any SQL failure is shown as an error message and the remaining steps
     * are skipped.
     */
    public void CreateCustomTable() {
        String sSql;
        try {
            dataSource = getDataSourceById("main");
            dataSource.setQuery("DROP TABLE [TMP_DEMOS]");
            dataSource.executeSQL();
            sSql="CREATE TABLE [TMP_DEMOS] (\n"+
                     "  [FilePath] nvarchar(255)\n" +
                    ", [Descripcion] nvarchar(255)\n" +
                    ", [Estado] nvarchar(1)\n" +
                    ", [Idioma] nvarchar(255)\n" +
                    ", [Orden] int\n" +
                    ", [DescripcionExtendida] nvarchar(255)\n" +
                    ", [FileSize] int\n"+
                    ");";

            dataSource.setQuery(sSql);
            dataSource.executeSQL();
            // Only the query is set here; the cursor is reloaded by refreshCursor at the end of
            // DemosToTable.
            dataSource.setQuery("SELECT * FROM TMP_DEMOS");

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Copies DEMOS into TMP_DEMOS, keeping only entries with state "A", so disabled ("I") demos
     * never reach the grid. The table is cleared first, so a repeated call does not duplicate
     * rows. A null DEMOS leaves the table untouched. Orden is always 0.
     */
    public void DemosToTable() {
        ContentValues cValues=null;
        DatosDemoReg DRD;
        int itm;
        try {
            if (DEMOS==null) return;
            dataSource.clearData("[TMP_DEMOS]");
            for(itm=0;itm<DEMOS.size();itm++) {
                DRD= DEMOS.get(itm);
                if (pBasics.isEquals(DRD.Estado,"A")) {
                    cValues = new ContentValues();
                    cValues.put("FilePath", DRD.FilePath);
                    cValues.put("Descripcion", DRD.Descripcion);
                    cValues.put("DescripcionExtendida", DRD.DescripcionExtendida);

                    cValues.put("FileSize", DRD.FileSize);

                    cValues.put("Estado", DRD.Estado);
                    // Idioma holds the grid image for the row rather than a language code. It is
                    // drawable bytes for the local-file entry (-2), or a URL from the cached
                    // languages or the fetched regions. For example, language 19 with region 23
                    // uses getRegionUrl("23"), while language 19 with region 7 falls back to
                    // getLanguageUrl(19). A failed lookup stores an empty string.
                    switch(DRD.Idioma) {
                        case -2:
                            // Language -2 is only given by addUSBDemo, so this branch covers the
                            // local-file entry; its image is a bundled drawable, not a URL.
                            cValues.put("Idioma", cCommon.GetDrawableAsByteArray(this.loadDrawable(R.drawable.b_usb_big)));
                            break;
                        case -1:
                            cValues.put("Idioma", this.getRegionUrl("13"));
                            break;
                        case 0:
                            cValues.put("Idioma", this.getLanguageUrl(0));
                            break;
                        case 19:
                            switch(DRD.Region) {
                                case 12:
                                    cValues.put("Idioma", this.getRegionUrl("12"));
                                    break;
                                case 23:
                                    cValues.put("Idioma", this.getRegionUrl("23"));
                                    break;
                                case 38:
                                    cValues.put("Idioma", this.getRegionUrl("38"));
                                    break;
                                default:
                                    cValues.put("Idioma", this.getLanguageUrl(19));
                            }
                            break;
                        case 5:
                            switch(DRD.Region) {
                                case 43:
                                    cValues.put("Idioma", this.getRegionUrl("43"));
                                    break;
                                default:
                                    cValues.put("Idioma", this.getLanguageUrl(5));
                            }
                            break;
                        default:
                            cValues.put("Idioma", this.getLanguageUrl(DRD.Idioma));
                    }
                    cValues.put("Orden", 0);


                    dataSource.insert("TMP_DEMOS", cValues);
                }
            }
            // Reloads the grid's cursor so the inserted rows appear; it is skipped when an insert
            // throws.
            dataSource.refreshCursor();

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    private Boolean alwaysTrue() {
        return true;
    }

    /**
     * This listener returns false for every action, Cancel and Ok included, so it never reports
     * an action as handled.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction fpAct) {
            boolean bRet=false;
            switch (fpAct.getToolBarAction()) {
                case Cancel:
                case Ok:
                    break;
            }

            return bRet;
        }
    };

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFields() {
        Integer SpaceHeight = 5;
        addField("main", "FilePath", "DM_NOMBRE_60", Boolean.TRUE, Boolean.FALSE);
        addField("main", "Descripcion", "DM_NOMBRE_60", Boolean.TRUE, Boolean.FALSE);
        addField("main", "Estado", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);
        addField("main", "Idioma", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);
        addField("main", "DescripcionExtendida", "DM_NOMBRE_60", Boolean.TRUE, Boolean.FALSE);
        addField("main", "FileSize", "DM_NUMERIC_0DEC", Boolean.TRUE, Boolean.FALSE);
        addField("main", "Orden", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);

        addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.Demos), null, true, "", 0);

        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Demos", null, 50, 110, -1, -1, "", getDataSourceById("main"), true, "", 0);

        // Configurar propiedades del GridView después de crear los controles
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Grv_Demos");
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editor.setGridItemsType("Button");
        editor.setGridViewKind(pEnum.GridViewKind.ListWithImage);
        editor.setGridCellsCanDecreaseSize(true);
        editor.setGridCellsCanIncreaseSize(true);
        // Kiosk layouts use 2 columns in portrait and 3 in landscape; other layouts use 3. A
        // landscape cash register sets separators through GridLayoutSetter instead of setting a
        // low-column count of 1.
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isDisplayPortrait()) {
                editor.setGridCols(2);
                editor.setGridColsLow(1);
            } else {
                editor.setGridCols(3);
                editor.setGridColsLow(1);
            }
        } else {
            editor.setGridCols(3);
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(editor, 2, SpaceHeight, SpaceHeight);
            } else editor.setGridColsLow(1);
        }
        editor.setGridRows(4);
        editor.setGridItemsWidth(100);
        editor.setGridItemsHeight(100);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        // These lookups take the fields declared above by name; renaming a field without updating
        // these lines leaves the grid unbound.
        editor.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("FilePath"));
        editor.setFieldUrl(getDataSourceById("main").fieldCollectionFindByName("Idioma"));
        editor.setFieldOrder(null);
        editor.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
        editor.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Descripcion"));
        editor.setFieldTextExtended(getDataSourceById("main").fieldCollectionFindByName("DescripcionExtendida"));
        editor.setGridShowEmptyBody("EMPTY_VIEW_DEMOS_GRID_BODY");
        editor.setGridAutoEdit(false);

        fpEditor fpLbl = getDataViewById("main").EditorCollectionFindByName("Lbl_");
        fpLbl.setLabelClass("CENTER");

        CreateCustomTable();

    }
    @Override
    public void createDataConnection() {
        // The "main" query starts empty; CreateCustomTable later sets it to read TMP_DEMOS.
        addQuery("main", "", "internal");
    }

    @Override
    public void createActions() {
    }

    /**
     * Turns on refresh for the activity and registers a fallback that reloads the demo list when
     * an action with code "ReloadData" arrives. A null action and any other code are ignored.
     */
    public final void initActivityHandlers() {
        ((cGenericActivity) activityForm).setRefreshEnabled(true);
        ((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                if (action != null && pBasics.isEquals("ReloadData", action.getCode())) {
                    fillDemosList();
                }
            }
        });
    }

    /**
     * A new empty list is made before the fetch, so a failed fetch still ends with an empty list
     * rather than stale or null entries.
     */
    public void fillDemosList() {
        DEMOS = new ArrayList<DatosDemoReg>();
        fillDemosList_online();
    }
    /**
     * Chains two requests: regions are fetched first and the demos are requested from inside its
     * callback. This way regions is already set, or null, when DemosToTable asks getRegionUrl for
     * image URLs. The demo result is handled in a Runnable posted to the main looper. That
     * Runnable fills DEMOS, appends the local-file entry, rebuilds the table and dismisses the
     * progress dialog. It runs whether or not the demo request succeeded.
     */
    public void fillDemosList_online() {

        ProgressDialog progressDialog = ProgressDialogIndeterminate.newInstance(
            this.getContext(),
            psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
            psCommon.INSTANCE.getMasterLanguageString("PleaseWaitDemos___"),
            psCommon.currentPragma.indeterminateColor

        );

        cRestfulGetRegions getRegions = new cRestfulGetRegions();
        getRegions.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                // A failed region fetch leaves regions null, so every region-based image URL
                // becomes an empty string.
                if (status == cRestfulBase.RequestResultStatus.Successful) regions = (cRegion[]) result;
                else regions = null;
                cRestfulGetDemos getDemos = new cRestfulGetDemos();
                getDemos.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (status == cRestfulBase.RequestResultStatus.Successful) {
                                    String computedRegion = getComputedRegion(cCommon.GetRegion());
                                    // First pass adds only demos for the computed region. The
                                    // three passes have mutually exclusive filters, so each demo
                                    // is added at most once. The order of the passes decides the
                                    // grid order: own region first, then other regions in the
                                    // device language, then everything else. Only entries whose
                                    // product is "selvorix" are kept. Enabled "true" gives state
                                    // "A", anything else gives "I".
                                    for (cDemo demo : (cDemo[]) result) {
                                        if (pBasics.isEquals("selvorix", demo.product) && Integer.parseInt(computedRegion) == demo.region) {
                                            if (pBasics.isEquals("true", demo.enabled))
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "A", demo.url, demo.size, demo.language, demo.region));
                                            else
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "I", demo.url, demo.size, demo.language, demo.region));
                                        }
                                    }
                                    for (cDemo demo : (cDemo[]) result) {
                                        if (pBasics.isEquals("selvorix", demo.product) && Integer.parseInt(computedRegion) != demo.region && cCommon.GetIdioma() == demo.language) {
                                            if (pBasics.isEquals("true", demo.enabled))
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "A", demo.url, demo.size, demo.language, demo.region));
                                            else
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "I", demo.url, demo.size, demo.language, demo.region));
                                        }
                                    }
                                    for (cDemo demo : (cDemo[]) result) {
                                        if (pBasics.isEquals("selvorix", demo.product) && Integer.parseInt(computedRegion) != demo.region && cCommon.GetIdioma() != demo.language) {
                                            if (pBasics.isEquals("true", demo.enabled))
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "A", demo.url, demo.size, demo.language, demo.region));
                                            else
                                                DEMOS.add(newDemoReg(demo.shortname, demo.longname, "I", demo.url, demo.size, demo.language, demo.region));
                                        }
                                    }
                                }
                                // Runs after the server passes, so the local-file entry, when
                                // present, is always last. It also runs when the demo request
                                // failed.
                                addUSBDemo();
                                // The table is dropped and recreated here on each load, before
                                // DemosToTable fills it.
                                CreateCustomTable();

                                DemosToTable();
                                // Dismissed only at the end of this Runnable.
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onStep(String step) {

                    }
                });
                getDemos.run();
            }

            @Override
            public void onStep(String step) {

            }
        });
        getRegions.run();
    }
    /**
     * Appends an entry with FilePath "FILE" and language -2 on beta builds. onSelect treats that
     * path as a request to pick a local file, and DemosToTable gives it a bundled image. The entry
     * has state "A", so it always reaches the table.
     */
    public void addUSBDemo() {
        // En versiones beta se ofrece cargar una demo desde un archivo local
        if (cMainObject.INSTANCE.getCurrentPragma().isBeta){
            DEMOS.add(newDemoReg(cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), cCommon.getLanguageString(R.string.DEMO_USB_LOCATED), "A", "FILE", 0, -2, 0));
        }
    }

    @Override
    public void viewInitialized() {
        fillDemosList();
        ((fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_Demos").getComponentReference()).setOnControlSelectListener(new fpGatewayEditGridView.OnControlSelectListener() {
            @Override
            public void onSelect(Object Sender, Object Item, boolean bFromSwipe,final int position) {
                // Acts only when the cursor is on a row; position -1 (for example an empty table)
                // makes the tap do nothing.
                if ((getDataSourceByIdNoCreate("main").getCursor().getCursor().getPosition()>=0)) {
                    // The local-file entry opens a file selector and imports the chosen file; any
                    // other row imports the server file after a confirmation question.
                    if (pBasics.isEquals("FILE", getDataSourceByIdNoCreate("main").getCursor().getString("FilePath"))) {
                        ((cGenericActivity) aDemos.getActivityForm(aDemos.this)).LaunchFileSelectorDirectory("OPENDEMO", pEnum.fposFileSelectorKind.SelectFileToRead, new cGenericActivity.FileSelectorListener() {

                            @Override
                            public void FileSelected(int operationCode, String path, String file, String ext) {
                                // Any other result code, such as a cancelled selection, ends here
                                // without asking or importing.
                                if (operationCode == Activity.RESULT_OK) {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemoArchivo), getContext(), new pQuestion.OnDialogResult() {
                                        @Override
                                        public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                                            if (dialogResult == pQuestion.DialogResult.OK) {
                                                try {
                                                    String sFile = path+file;
                                                    // A local file is passed with size -1, unlike server
                                                    // rows, which pass their FileSize column.
                                                    Integer iSize=-1;

                                                    cBulkImport.cBulkImportParams[] cParams = new cBulkImport.cBulkImportParams[1];
                                                    cParams[0] = new cBulkImport.cBulkImportParams();
                                                    cParams[0].FilePath = "file://"+sFile;
                                                    cParams[0].FileSize = iSize;
                                                    cBulkImport taskImport = new cBulkImport();
                                                    taskImport.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                                                        @Override
                                                        public void TaskCompleted(Boolean result) {
                                                            if (result) {
                                                                // The message callback is registered globally and
                                                                // clears itself before notifying, so a later message
                                                                // does not run this handler again. The sender passed
                                                                // to onDemoLoaded is this callback object.
                                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                                    @Override
                                                                    public void MessageCallback() {
                                                                        pMessage.setOnMessageCallback(null);
                                                                        // Set only after the success message calls back;
                                                                        // canClose reads it to decide whether to reset the
                                                                        // configuration.
                                                                        IsDemoLoaded=true;
                                                                        if (onDemoLoadedListener!=null) onDemoLoadedListener.onDemoLoaded(this,true);
                                                                    }
                                                                });
                                                                pMessage.ShowMessage(aDemos.getContextLoaded(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Correctamente));
                                                            } else {
                                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                                    @Override
                                                                    public void MessageCallback() {
                                                                        pMessage.setOnMessageCallback(null);
                                                                        if (onDemoLoadedListener!=null) onDemoLoadedListener.onDemoLoaded(this,false);
                                                                    }
                                                                });
                                                                pMessage.ShowMessage(aDemos.getContextFailed(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                                            }
                                                        }
                                                    });
                                                    taskImport.execute(cParams);
                                                } catch (Exception e) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessage(aDemos.getContextError(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DeseaCargarDemo), getContext(), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                            if (dialogResult == pQuestion.DialogResult.OK) {
                                try {
                                    // Path and size come from the current cursor row, that is,
                                    // from the FilePath and FileSize columns written by
                                    // DemosToTable.
                                    String sFile=getDataSourceByIdNoCreate("main").getCursor().getString("FilePath");
                                    Integer iSize=getDataSourceByIdNoCreate("main").getCursor().getInt("FileSize");


                                    if (sFile!=null) {
                                        // Downloads are taken from the "/demos_selvorix/" folder
                                        // rather than the "/demos/" path the server lists. A null
                                        // path skips the rewrite and is passed on as is.
                                        sFile = sFile.replace("/demos/", "/demos_selvorix/");
                                    }

                                    cBulkImport.cBulkImportParams[] cParams = new cBulkImport.cBulkImportParams[1];
                                    cParams[0] = new cBulkImport.cBulkImportParams();
                                    cParams[0].FilePath = sFile;
                                    cParams[0].FileSize = iSize;
                                    cBulkImport taskImport = new cBulkImport();
                                    taskImport.setOnTaskCompleted(new cBulkImport.OnTaskCompleted() {
                                        @Override
                                        public void TaskCompleted(Boolean result) {
                                            if (result) {
                                                // This success message takes its callback as an
                                                // argument, with the Information kind and a value of
                                                // 5, instead of registering a global callback as the
                                                // other branches do.
                                                pMessage.ShowMessage(aDemos.getContextLoadedNoModal(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Correctamente), pEnum.MessageKind.Information,5,new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        IsDemoLoaded=true;
                                                        if (onDemoLoadedListener!=null) onDemoLoadedListener.onDemoLoaded(this,true);
                                                    }
                                                });
                                            } else {
                                                // As in the local-file branch, the global callback
                                                // clears itself and then reports false to the
                                                // listener.
                                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        pMessage.setOnMessageCallback(null);
                                                        if (onDemoLoadedListener!=null) onDemoLoadedListener.onDemoLoaded(this,false);
                                                    }
                                                });
                                                pMessage.ShowMessage(aDemos.getContextFailedNoModal(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente));
                                            }
                                        }
                                    });
                                    taskImport.execute(cParams);



                                } catch (Exception e) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(aDemos.getContextErrorNoModal(aDemos.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Demo_Cargada_Incorrectamente) + '\n');
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onLongSelect(Object Sender, Object Item, int position) {

            }
        });
    }


    @Override
    public void close() {
        super.close();
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
    @Override
    public Boolean canClose() {
        Boolean RET=Boolean.TRUE;

        if (IsDemoLoaded) {
            cDBTables.ConvertPuestos();

            pImageDir.DeleteAllImages();

            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "KEYBOARDSIZE");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "SHOWTICKETIMAGES");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "GRIDPRODUCTSROWS");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "GRIDPRODUCTSCOLUMNS");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "KEYBOARDKEYSIZE");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "GRIDPRODUCTSDOCROWS");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "GRIDPRODUCTSDOCCOLUM");
            fpConfigData.delConfig(pEnum.configSystem.CAJA.name(), "KEYBOARDDOCKEYSIZE");
            cSequence.initializeDefaultValues();
            fpConfigData.setConfig(pEnum.configSystem.CAJA.name(), "TIPOINSTALACION",  "1");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "DIFERENCIACIONESSINO",  "S");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "CLASIFICACIONESSINO",  "S");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "MODIFICADORESSINO",  "S");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "PACKSSINO",  "S");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "GRUPOSPRODUCCIONSINO",  "S");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "ARTICULOCOMENSALES",  "");
            fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "CODBARRIMPORTE",  "N");

            cSequence.initializeDefaultValuesNew(true);
            // Called with false and then true, so both variants are created.
            cTicket.Create_Parte_Caja(false);
            cTicket.Create_Parte_Caja(true);

            fpConfigData.clearCajaBackup();

            // CAJA is set to "01" only when the computed caja is null or empty.
            if (!pBasics.isNotNullAndEmpty(cCore.INSTANCE.getComputedCaja())) fpConfigData.setConfig(pEnum.configSystem.CAJA.name(), "CAJA",  "01");
            fpConfigData.Clear();
            cDBUsers.clearKioskUser();
            cDBUsers.checkPermissionTable();
            cSequence.initializeCurrency();
            cSequence.initializeRegion();
            cSequence.initializeMarcajes();
            cSequence.initializePreviewMode();
            cCacheTaxes.intializeCache();
            cCachePriceLevel.IntializeCache();
            cSequence.forceDataByRegion();
            cQueuePersistence.clearQueuePersistenceElements();
            if (!isAsistente) fpConfigData.setConfig(pEnum.configSystem.CLNT.name(), "ASISTENTEFINALIZADO", "S");
        }
        return RET;
    }
    /**
     * Returns the URL of the cached language whose code matches. It returns an empty string when
     * there is no language cache or the code is not found, and DemosToTable stores that empty
     * string as the image.
     */
    public String getLanguageUrl(int language) {
        String sRet;
        sRet = "";
        if (cCore.INSTANCE.getCachedLanguages()!=null) {
            cLanguage CL=cLanguage.findLanguageByCode(cCore.INSTANCE.getCachedLanguages(), language);
            if (CL!=null) sRet=CL.url;
        }
        return sRet;
    }

    public static String getComputedRegion(String sRegion) {
        String sRet="";
        if (pBasics.isNotNullAndEmpty(sRegion)) sRet=sRegion;
        else {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_market:
                case selvorix_apidev:
                case selvorix_apitest:
                case selvorix_cli_market:
                case selvorix_ecr_market:
                case selvorix_cashr_market:
                    switch (psCommon.currentPragma.variant) {
                        case calnovia:
                            sRet="38";
                            break;
                        default:
                            sRet = aDemos.getRegionFromLanguage(cCommon.GetIdioma());
                    }
                    break;
                case selvorix_sabadell:
                    sRet=aDemos.getRegionFromLanguage(cCommon.GetIdioma());
                    break;
                case selvorix_mypos:
                    sRet=aDemos.getRegionFromLanguage(cCommon.GetIdioma());
                    break;
                case kiosk_beta:
                case kiosk_market:
                    sRet=aDemos.getRegionFromLanguage(cCommon.GetIdioma());
                    break;
                case unicopos_market:
                case unicopos_batch:
                case unicopos_makro:
                case veripos:
                case posibly:
                case unicopos_cli_market:
                case unicopos_cashr_market:
                    sRet="1";
                    break;
                case royal_market:
                case royal_cli_market:
                    sRet=aDemos.getRegionFromLanguage(cCommon.GetIdioma());
                    break;
                case maestro_market:
                case maestro_kiosk:
                case trezam_market:
                    sRet="4";
                    break;
                case posd_market:
                case posd_cli_market:
                    sRet="23";
                    break;
                default:
                    sRet = "11";
            }
        }
        return sRet;
    }
    /**
     * Maps a language code to a region code string. Several languages can share a region: 0, 1, 2,
     * 3, 8, 11 and 13 all give "1", and 9 and 18 give "32". Unlisted codes such as 7, 12 and 21
     * give "11".
     */
    public static String getRegionFromLanguage(int language) {
        String sRet;

        switch (language) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 11:
            case 13:
                sRet="1";
                break;
            case 4:
                sRet="7";
                break;
            case 5:
                sRet="4";
                break;
            case 6:
                sRet="22";
                break;
            case 9:
            case 18:
                sRet="32";
                break;
            case 10:
                sRet="5";
                break;
            case 14:
                sRet="15";
                break;
            case 15:
                sRet="16";
                break;
            case 16:
                sRet="20";
                break;
            case 17:
                sRet="27";
                break;
            case 19:
                sRet="23";
                break;
            case 20:
                sRet="10";
                break;
            case 22:
                sRet="30";
                break;
            case 23:
                sRet="31";
                break;
            case 24:
                sRet="21";
                break;
            case 25:
                sRet="35";
                break;
            case 26:
                sRet="41";
                break;
            default:
                sRet="11";
        }
        return sRet;
    }
    /**
     * Looks up sRegion in the last fetched regions and returns its URL. It returns an empty string
     * when the region fetch failed or no region matches.
     */
    public String getRegionUrl(String sRegion) {
        String sRet;
        sRet = "";
        if (regions!=null) {
            cRegion CR=cRegion.findRegionByCode(regions, sRegion);
            if (CR!=null) sRet=CR.url;
        }
        return sRet;
    }

    /**
     * Builds the page inside the given layout and looks up its body view as viewRoot. It also sets
     * the card caption from the string resource; the constructor reads that caption for the
     * activity title.
     */
    public void instantiatePage(LinearLayout PaginaAsistente, int idTextoTitulo) {
        this.pageContainer = createPage(PaginaAsistente, idTextoTitulo);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(idTextoTitulo));
    }

    /**
     * One demo as shown in the grid. Estado is "A" or "I"; only "A" rows reach TMP_DEMOS. Idioma
     * -2 marks the local-file entry. Region defaults to 0, which the local-file entry also uses.
     */
    public static class  DatosDemoReg {
        public String Descripcion;
        public String FilePath;
        public String DescripcionExtendida;
        public String Estado;
        public int Idioma;
        public int FileSize;
        public int Region=0;
    }
    /**
     * Fills a new record from the arguments without checking them; null strings are kept as null.
     */
    public aDemos.DatosDemoReg newDemoReg(String Descripcion, String DescripcionExtendida, String Estado, String FilePath, int FileSize, int Idioma, int Region) {
        aDemos.DatosDemoReg RET = new aDemos.DatosDemoReg();
        RET.Descripcion = Descripcion;
        RET.DescripcionExtendida=DescripcionExtendida;
        RET.Estado = Estado;
        RET.FilePath = FilePath;
        RET.FileSize = FileSize;
        RET.Idioma = Idioma;
        RET.Region = Region;
        return RET;
    }

    /**
     * Like the other static getContext helpers in this class, it returns the owner's context
     * field; the import callbacks use them to show their messages.
     */
    public static Context getContextLoaded(aDemos owner) {
        return owner.context;
    }

    public static Context getContextFailed(aDemos owner) {
        return owner.context;
    }

    public static Context getContextError(aDemos owner) {
        return owner.context;
    }

    /**
     * Optional; when null, import results are not reported. It receives true after the success
     * message and false after the failure message.
     */
    public OnDemoLoadedListener onDemoLoadedListener = null;
    public void setOnDemoLoadedListener(OnDemoLoadedListener listener) {
        onDemoLoadedListener=listener;
    }

    /**
     * Returns the activity stored in the constructor; onSelect casts it to cGenericActivity to
     * open the file selector.
     */
    public static AppCompatActivity getActivityForm(aDemos owner) {
        return owner.activityForm;
    }
    public boolean IsDemoLoaded = false;
    public interface OnDemoLoadedListener {
        void onDemoLoaded(Object sender, boolean loaded);
    }

    /**
     * Loads the drawable through the application context's resources and passes it to
     * getDrawableRegion with 10; DemosToTable turns the result into bytes for the local-file
     * entry.
     */
    public Drawable loadDrawable(int id) {
        return UiHelpersKt.getDrawableRegion(psCommon.INSTANCE.getContext().getResources().getDrawable(id), 10);
    }

    public static Context getContextLoadedNoModal(aDemos owner) {
        return owner.context;
    }

    public static Context getContextFailedNoModal(aDemos owner) {
        return owner.context;
    }

    public static Context getContextErrorNoModal(aDemos owner) {
        return owner.context;
    }

}
