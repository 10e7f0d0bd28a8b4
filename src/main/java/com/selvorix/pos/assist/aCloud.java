/*
 * Builds the cloud configuration page of the setup assistant and holds the static entry points of
 * the cloud setup flow. The page is a grid of three buttons: login or logout, company and store
 * selection, and cloud sync. The sync button calls doSynToCloud, which starts the chain of request
 * and message callbacks in this package. Those callbacks come back here to download data, run the
 * full setup sync or ask for production or programming mode. activateElements recomputes the
 * button states from the cloud login and selection state. The page refuses to close while
 * enrollment is mandatory and the cloud is not configured.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadAllData;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetIsDataInTheCloud;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.cloud.pCloudMainActivity;
import com.selvorix.pos.cloud.pCompanyAndStoreActivity;
import com.selvorix.pos.cloud.pSignInActivity;
import com.selvorix.pos.cloud.system.cCloudPull;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.themes.api.cInterface;

public class aCloud extends fpGenericData {
    /**
     * Root returned by inflating the assistant layout; close empties it and sets it to null.
     */
    public LinearLayout pageView;

    /**
     * A plain alias of performFullSetupSync. The next three methods are likewise aliases of
     * runSetupDownload, isDataPresentForCloud and askProductionOrProgrammingMode.
     */
    public static void finishSetup(Context context, Activity callBack) {
        performFullSetupSync(context, callBack);
    }

    public static void downloadAllData(Context context, Activity callBack) {
        runSetupDownload(context, callBack);
    }

    public static boolean hasCloudData(Context context) {
        return isDataPresentForCloud(context);
    }

    public static void askProductionMode(Context context, Activity callBack) {
        askProductionOrProgrammingMode(context, callBack);
    }

    /**
     * Created by createValues and changed in place by activateElements.
     */
    protected fpEditGridViewRVItems buttons;
    /**
     * Set only in viewInitialized, from the grid editor's component reference.
     */
    protected fpGatewayEditGridView eGV;

    /**
     * The view must be a LinearLayout, and the activity supplies the help text and menus.
     */
    public aCloud(Object view, Context context, cGenericActivity activity) {
        super(null);
        this.context = context;

        this.keyFields.add("Codigo");

        // Must run before SetTitle, since it sets the caption that getCardCaption returns.
        instantiatePage((LinearLayout) view, R.string.CLOUD_CONFIGURATION);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda_General, R.string.HELPGENERAL, "AYUDA_CONFIGURACION");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Wizard));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(getCardCaption());

    }

    /**
     * Each of these seven getters returns the page's stored context. The select listener casts
     * three of them to cGenericActivity, so that context must be such an activity.
     */
    public static Context getDialogContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getSignInContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getLoginContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getEntityContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getActivityContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getDownloadContext(aCloud aCloud) {
        return aCloud.context;
    }

    public static Context getSyncContext(aCloud aCloud) {
        return aCloud.context;
    }

    /**
     * Completes the full cloud sync, sets the setup link flag, prepares the restart and stores the
     * assistant-finished setting, then runs the information sync. Its completion goes to
     * SyncCompletedCallback, ending in the restart notice. Both upload paths and finishSetup end
     * here.
     */
    public static void performFullSetupSync(Context context, Activity callBack) {
        cCloudPull.completeFullSync();
        cCloudCommon.setSetupLinkEstablished(true);
        pCloudMainActivity.prepareForRestart();
        fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");

        cCommon.PerformInformationSync(true, new SyncCompletedCallback(context, callBack), true);
    }

    /**
     * On Android 11 (API level R) and later without all-files access, opens the system settings
     * page for it and returns. The registered callback re-enters this method whatever the result,
     * so the download starts only once access is granted. Otherwise it downloads all data: success
     * leads to FullSyncMessageCallback, and failure clears the link flag and shows an error.
     */
    public static void runSetupDownload(Context context, Activity callBack) {
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Uri uri = Uri.parse("package:" + callBack.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                ((cGenericActivity)callBack).setOnFullFileAccessCallback(new cGenericActivity.OnFullFileAccessCallback() {
                    @Override
                    public void completed(int result, Intent data) {
                        runSetupDownload(context, callBack);
                    }
                });
                // The callback is registered before the activity starts, so it is in place when
                // the result returns; callBack must be a cGenericActivity here.
                callBack.startActivityForResult(intent, 10100);
                return;
            }
        }

        cDownloadAllData download = new cDownloadAllData(success -> {
            if (success) {
                pMessage.ShowMessage(context,
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_OK"),
                        pEnum.MessageKind.Information,
                        new FullSyncMessageCallback(context, callBack)
                );
            } else {
                cCloudCommon.clearSetupLinkEstablished();
                pMessage.ShowMessage(context,
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_KO"),
                    pEnum.MessageKind.Error
                );
            }
        });
        download.run();

    }

    public static boolean isDataPresentForCloud(Context context) {
        switch (psCommon.currentPragma.pragmaKind) {
            case royal_market:
            case royal_apitest:
            case selvorix_ecr_market:
                return cTicket.isDataPresent();
            default:
                return false;
        }
    }

    /**
     * ProgrammingModeQuestion turns the answer into a confirmation question, and its handlers call
     * back here on anything but OK.
     */
    public static void askProductionOrProgrammingMode(Context context, Activity callBack) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.production_programmin_question),
                context, cCommon.getLanguageString(R.string.button_production_mode), cCommon.getLanguageString(R.string.button_programming_mode),
                new ProgrammingModeQuestion(context, callBack)
        );
    }

    public static void doSynToCloud(Context context, Activity callBack) {
        if ((psCommon.currentPragma.isCloudSyncAvailable())
                && (cCloudCommon.isConfigured())
                && (fpConfigData.isSetupModuleEnabled())) {
            cRestfulGetIsDataInTheCloud isData = new cRestfulGetIsDataInTheCloud(cCloudCommon.getSelectedCompany());
            isData.setRequestCallback(new SetupCheckCallback(context, callBack));
            isData.run();
        }
    }

    public final void onInitialized() {
    }

    /**
     * These hooks and onInitialized are empty; the page works only through the button grid.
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
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * createValues must run before the grid editor is configured, since the editor is handed the
     * button items. The editor named Grv_ on data view main is a three-column, one-row grid of
     * two-line buttons.
     */
    @Override
    public void createFields() {

        int margins = 5;

        createValues();
        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);
        fpEditor keypad = this.getDataViewById("main").EditorCollectionFindByName("Grv_");
        keypad.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        keypad.setGridViewKind(pEnum.GridViewKind.RVButtons);
        keypad.setGridItemsType("Button");
        keypad.setGridCellsCanDecreaseSize(true);
        keypad.setGridCellsCanIncreaseSize(true);
        keypad.setGridCols(3);
        // Except on landscape cash registers, the low column count is set to 2. Landscape cash
        // registers instead get separators using margins of 5.
        if (!pBasics.isLandscapeCashRegister())
            keypad.setGridColsLow(2);
        else
            GridLayoutSetter.setGridSeparators(keypad, 3, margins, margins);
        keypad.setGridRows(1);
        keypad.setGridViewRVButtons(buttons);
        keypad.setGridElementTextLines(2);
        keypad.setGridAutoEdit(false);

        // When pBasics.isPlus8Inch holds, the grid gets a fixed size of 675 by 250 dp converted to
        // pixels.
        if (pBasics.isPlus8Inch()) {
            keypad.setGridWidth(pBasics.DPtoPixels(675));
            keypad.setGridHeight(pBasics.DPtoPixels(250));
        }
        keypad.setTextMaxLines(2);
    }

    /**
     * The codes login, entity and download are how activateElements and the select listener find
     * these items, so changing one here breaks both.
     */
    public void createValues() {
        buttons = new fpEditGridViewRVItems();

        buttons.addItem(null, "login", cCommon.getLanguageString(R.string.CLOUD_MENU_LOGIN), cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "cloud_login", ""), null, 0);
        buttons.addItem(null, "entity", cCommon.getLanguageString(R.string.CLOUD_MENU_SELECT), cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "cloud_select_company_and_store", ""), null, 1);
        buttons.addItem(null, "download", cCommon.getLanguageString(R.string.CLOUD_MENU_SYNC), cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "cloud_sync", ""), null, 2);
    }

    /**
     * inflate with a non-null root returns that root, so pageView ends up as the passed view, and
     * the assistant body is looked up inside it.
     */
    public void instantiatePage(LinearLayout view, int cardCaptionResource) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (psCommon.currentPragma.getImageKind()) {
            case newImage:
                this.pageView = (LinearLayout) (inflater.inflate(R.layout.assistpage_fpos, view));
                break;
            default:
                this.pageView = (LinearLayout) (inflater.inflate(R.layout.assistpage, view));
                break;
        }
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(cardCaptionResource));
    }

    /**
     * Depends on the Grv_ editor made in createFields. It attaches the select listener to the grid
     * gateway, then sets the initial button states.
     */
    @Override
    public void viewInitialized() {
        fpEditor keypad = this.getDataViewById("main").EditorCollectionFindByName("Grv_");
        this.eGV = (fpGatewayEditGridView)keypad.getComponentReference();
        this.eGV.setOnControlSelectListener(this.controlSelectListener);
        activateElements();
    }

    public void activateElements() {
        if (cCloudCommon.isLogged()) {
            buttons.getItemByCode("login").setCaption(cCommon.getLanguageString(R.string.CLOUD_MENU_LOGOUT));
            buttons.getItemByCode("entity").setEnabled(true);
        } else {
            buttons.getItemByCode("login").setCaption(cCommon.getLanguageString(R.string.CLOUD_MENU_LOGIN));
            buttons.getItemByCode("entity").setEnabled(false);
            buttons.getItemByCode("download").setEnabled(false);
        }
        if (cCloudCommon.isCompanyAndStoreSelected()) {
            buttons.getItemByCode("entity").setCaption(cCloudCommon.getSelectedStoreName());
            if ((cCloudCommon.isConfigured()) && (fpConfigData.isSetupModuleEnabled()))
                buttons.getItemByCode("download").setEnabled(true);
            else
                buttons.getItemByCode("download").setEnabled(false);
        } else {
            buttons.getItemByCode("entity").setCaption(cCommon.getLanguageString(R.string.CLOUD_MENU_SELECT));
            buttons.getItemByCode("download").setEnabled(false);
        }
        if (!psCommon.currentPragma.isCloudSyncAvailable())
            buttons.getItemByCode("download").setEnabled(false);
    }

    /**
     * The item code arrives as the control argument and selects the action; long presses do
     * nothing.
     */
    public fpGatewayEditGridView.OnControlSelectListener controlSelectListener = new fpGatewayEditGridView.OnControlSelectListener() {
        @Override
        public void onLongSelect(Object caller, Object item, int index) {

        }

        @Override
        public void onSelect(Object caller, Object control, boolean fromSpinner, int depto) {
            String key = (String) control;

            switch (key) {
                case "login":
                    // When logged in, the login button acts as logout. After confirmation, it
                    // clears the credentials, the company and store selection and the profile
                    // cache, then refreshes the buttons.
                    if (cCloudCommon.isLogged()) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.CLOUD_DO_LOGOUT),
                                getDialogContext(aCloud.this),
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            cCloudCommon.removeAllCredentials();
                                            cCloudCommon.clearCompanyAndStoreSelection();
                                            cCloudCommon.clearProfileAndPermissionsCache();
                                            activateElements();
                                        }
                                    }
                                });
                    } else {
                        // Starting the sign-in activity for a result requires the stored context
                        // to be a cGenericActivity.
                        Intent intent = new Intent(getSignInContext(aCloud.this), pSignInActivity.class);
                        ((cGenericActivity)getLoginContext(aCloud.this)).startActivityForResult(intent, 1001);
                    }
                    break;
                case "entity":
                    Intent intent = new Intent(getEntityContext(aCloud.this), pCompanyAndStoreActivity.class);
                    ((cGenericActivity)getActivityContext(aCloud.this)).startActivityForResult(intent, 1002);
                    break;
                case "download":
                    // doSynToCloud checks its own conditions again, so the button does nothing if
                    // they no longer hold.
                    doSynToCloud(getDownloadContext(aCloud.this), (cGenericActivity) getSyncContext(aCloud.this));
                    break;
            }
        }
    };

    @Override
    public Boolean canClose() {
        if ((psCommon.currentPragma.cloudEnrollmentMandatory) && (!cCloudCommon.isConfigured())) {
            pMessage.ShowMessage(context,
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("CLOUD_ENROLLMENT_MANDATORY"),
                            pEnum.MessageKind.Alert
            );
            return false;
        } else
            return super.canClose();
    }

    /**
     * The base close runs first. The null check makes a second call skip clearing pageView.
     */
    @Override
    public void close() {
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }
}
