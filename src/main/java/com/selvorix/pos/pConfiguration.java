package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.components.fpEditTabComponent;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpComponentCreator;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.assist.GridLayoutSetter;
import com.selvorix.pos.commons.persistence.PaymentGatewayModelChecker;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Activity behind the configuration menu. It extends cGenericActivity and uses that class's
 * SetTitle, createContent, MountCabecera, computeScaleVisor, CreateAction, createNfcDispatchSystem
 * and its action bar fields, so the layout and action bar depend on that base class having set
 * them up in super.onCreate.
 */
public class pConfiguration extends cGenericActivity {
    public static final String TAG = "pConfiguration";
    /**
     * Set to this activity in onCreate before setScreenView runs, because the header, the
     * component creator, the action bar and the launcher intent all receive it. It stays null
     * until onCreate has run, and getActivityContext returns it to the anonymous listeners.
     */
    public Context activityContext;

    /**
     * Ordered editor tree that the component creator renders. buildEditorTree clears it and adds
     * the CONTAINER tab component first, so index 0 is that container, which getPageActual and
     * setPageActual rely on. Tab pages follow, each with one ButtonsGrid child. After rendering,
     * each editor's component reference gives the live view that the key lookups below walk
     * through.
     */
    public ArrayList<fpEditor> editors = new ArrayList<>();
    /**
     * Parent layout that fpComponentCreator renders the editor tree into. setScreenView assigns it
     * before calling buildEditorTree, and that order is required because the creator receives this
     * field as its target.
     */
    public LinearLayout bodyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        psCommon.INSTANCE.isExtendedLog();

        // super.onCreate runs first so the base class can set up its menus and action fields
        // before setScreenView and setConfigurationActions read them.
        super.onCreate(savedInstanceState);
        // Stored before setScreenView, which passes this field to MountCabecera and, through
        // buildEditorTree, to the component creator and the action bar.
        this.activityContext = this;

        this.SetTitle(R.string.Configuracion);
        // The help caption key and the help body from the Configuration section of cHelpWrapper
        // are set on the inherited help fields before the screen is built.
        sHelpCaption = "AYUDA_CONFIGURACION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Configuration);

        // Builds the whole screen, including the editor tree, the grids, the item states and the
        // Continuar action bar. SetActionBar and the NFC dispatch setup follow once the views
        // exist.
        setScreenView();
        this.SetActionBar();

        createNfcDispatchSystem();
    }

    @Override
    public void menuCreated() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getPageActual();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: language selection, 30: configuration launcher
        if (requestCode == 3) {
            // A result code of 1 from the language screen is the only case that shows a message.
            // The chosen language is read back from the languagedef preferences under IDIOMA,
            // where -1 means nothing has been stored.
            if (resultCode == 1) {
                int language = getSharedPreferences("languagedef", Context.MODE_PRIVATE).getInt("IDIOMA", -1);
                // With no stored language, the restart notice is resolved with the default
                // getLanguageString and shown with -1 as its language. Otherwise the text is
                // resolved in the stored language, so the user reads the notice in the language
                // they just picked.
                if (language == -1) {
                    fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_), "", this, language);
                    return;
                }
                fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_, language), "", this, language);
            }
        } else if (requestCode == 30) {
            // Runs on every return from the launcher, whatever the result, because the page that
            // was opened may have changed settings, permissions or devices that decide which
            // buttons are enabled or present.
            updateItemStates();
            if (resultCode == RESULT_OK) {
                // RESULT_OK ends the whole process with killProcess, so nothing after it runs in
                // this activity. Any other result leaves the screen open with the refreshed
                // buttons.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Inflates fpos_configuration, then themes it, mounts the header, wires and colors the bottom
     * navigation bar, builds the editor tree and adds the action bar. bodyLayout must be found
     * before buildEditorTree, which renders into it.
     */
    private void setScreenView() {

        createContent(R.layout.fpos_configuration, R.string.Configuracion);

        LinearLayout layoutConfiguration = findViewById(R.id.layout_configuration);
        layoutConfiguration.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));

        LinearLayout layout = findViewById(R.id.menu_cabecera);
        MountCabecera(activityContext,layout);


        bodyLayout = (LinearLayout)findViewById(R.id.mantenimientos_body);

        // When full screen is forced, the bar's window-insets listener is removed and its padding
        // set to zero, so system bar insets do not add space around the navigation bar.
        if (pBasics.forceFullScreen()) {
            ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setOnApplyWindowInsetsListener(null);
            ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setPadding(0,0,0,0);
        }


        // The scale visor is shown in its OtherScreen location, but both callbacks are empty, so
        // clearing the scale product and weight changes have no effect on this screen.
        computeScaleVisor((LinearLayout)this.findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Maps a navigation item to a tab page index of the CONTAINER component. Generic,
                // advanced, sales and utils go to pages 0, 1, 2 and 4.
                switch (item.getItemId()) {
                    case R.id.page_generic:
                        setPageActual(0);
                        return true;
                    case R.id.page_advanced:
                        setPageActual(1);
                        return true;
                    case R.id.page_sales:
                        setPageActual(2);
                        return true;
                    case R.id.page_other:
                        // In the simple and cloud layouts there are only two tabs, TAB1 and TAB2,
                        // so page_other opens page 1 there. In the full layout it opens page 3.
                        // For example, install type "2" gives page 1 and install type "1" without
                        // cloud management gives page 3.
                        if (!isSimpleOrCloudLayout(pConfiguration.this)) setPageActual(3);
                        else setPageActual(1);
                        return true;
                    case R.id.page_utils:
                        setPageActual(4);
                        return true;
                }
                // Any other item id returns false, and BottomNavigationView then does not mark
                // that item as selected.
                return false;
            }
        });

        // State lists are matched top to bottom, and the first matching entry wins. A checked item
        // gets tabicon_checked, and the negated state_checked entry covers every unchecked item
        // with tabicon_unchecked.
        int colorIDs[][] = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };
        int colors[] = new int[]{
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_checked",""),
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"tabicon_unchecked","")
        };
        // One list is used for both the text color and the icon tint, so the label and the icon of
        // an item change color together.
        ColorStateList list = new ColorStateList(colorIDs,colors);
        ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setItemTextColor(list);
        ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setItemIconTintList(list);


        // Creates the tabs and grids, inflates the navigation menu and fills the buttons.
        // setConfigurationActions then adds the Continuar action bar.
        buildEditorTree();

        this.setConfigurationActions();
    }

    /**
     * Order matters here. The list is cleared so that a repeated call does not stack editors.
     * CONTAINER goes in first so it lands at index 0. The tab pages and grids are added next, then
     * the creator renders them. bindPageSelection and the button builders need the rendered
     * component references, and updateItemStates adjusts the buttons once they exist.
     */
    public final void buildEditorTree() {
        editors.clear();

        fpEditor container = new fpEditor();
        container.setEditorHeight(-1);
        container.setEditorWidth(-1);
        container.setEditorKind(pEnum.EditorKindEnum.TabComponent);
        // The tab captions are hidden. Pages are switched through the bottom navigation bar, which
        // calls setPageActual, and through bindPageSelection in the other direction.
        container.setTabVisible(false);
        container.setEditorLabel("");
        // The name CONTAINER is what findEditorByName and bindPageSelection search for, and the
        // null parent makes this editor the root that the tab pages attach to.
        container.setEditorName("CONTAINER");
        container.setEditorParent(null);
        container.setTabCaptionScroll(false);
        container.setTabCaptionMaxLines(2);
        editors.add(container);

        inflateNavigationMenu();
        // Creates a component for each editor in the list under bodyLayout and gives each editor
        // its component reference. Every later cast of getComponentReference depends on this step.
        fpComponentCreator.CreateComponentsFromEditorCollection(editors,null,activityContext,bodyLayout);

        // Runs after rendering because it casts the container's component reference, which the
        // creator has just set.
        bindPageSelection();

        buildMenuForInstallType();

        updateItemStates();
    }

    private void inflateNavigationMenu() {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            buildCliTabs();
            return;
        }

        // The install type is read as text and compared with pBasics.isEquals against "1", "2" and
        // "3".
        String tipoInstalacion = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        if(pBasics.isEquals(tipoInstalacion,"1")) {
            if (!cCore.INSTANCE.isCloudManaged()) {
                ((BottomNavigationView) findViewById(R.id.configuration_navigation)).inflateMenu(R.menu.configuration_navigation);
                buildFullTabs();
            } else {

                ((BottomNavigationView) findViewById(R.id.configuration_navigation)).inflateMenu(R.menu.configuration_navigation_simple);
                buildCloudTabs();
            }
            return;
        }
        if(pBasics.isEquals(tipoInstalacion,"2")) {
            ((BottomNavigationView)findViewById(R.id.configuration_navigation)).inflateMenu(R.menu.configuration_navigation_simple);
            buildCliTabs();
            return;
        }
        if(pBasics.isEquals(tipoInstalacion,"3")) {
            ((BottomNavigationView)findViewById(R.id.configuration_navigation)).inflateMenu(R.menu.configuration_navigation_simple);
            buildAndroidServerTabs();
            return;
        }
        // Reached for an unset or unrecognised install type. The tabs are still built, but no menu
        // resource is inflated into the navigation bar on this path.
        if (cCore.INSTANCE.isCloudManaged()) {
            buildCloudTabs();
            return;
        }
        buildFullTabs();
    }


    /**
     * Adds two tab pages, general maintenance and utilities, each with one grid. A tab must be in
     * the list before its grid, because findEditorByName looks up the parent from the list.
     */
    public final void buildAndroidServerTabs() {
        editors.add(createTabPageEditor("TAB1",cCommon.getLanguageString(R.string.Mantenimientos_generales),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID1",findEditorByName("TAB1")));

        editors.add(createTabPageEditor("TAB2",cCommon.getLanguageString(R.string.Utilidades),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID2",findEditorByName("TAB2")));

    }

    /**
     * Adds five tab pages TAB1 to TAB5, each with grid GRID1 to GRID5. Their order gives tab page
     * indexes 0 to 4, the values the navigation listener passes to setPageActual.
     * buildFullConfigButtons relies on all five grids being present.
     */
    public final void buildFullTabs() {
        editors.add(createTabPageEditor("TAB1",cCommon.getLanguageString(R.string.Mantenimientos_generales),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID1",findEditorByName("TAB1")));

        editors.add(createTabPageEditor("TAB2",cCommon.getLanguageString(R.string.Mantenimientos_avanzados),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID2",findEditorByName("TAB2")));

        editors.add(createTabPageEditor("TAB3",cCommon.getLanguageString(R.string.Articulos_y_Tarifas),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID3",findEditorByName("TAB3")));

        editors.add(createTabPageEditor("TAB4",cCommon.getLanguageString(R.string.Otros_Mantenimientos),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID4",findEditorByName("TAB4")));

        editors.add(createTabPageEditor("TAB5",cCommon.getLanguageString(R.string.Utilidades),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID5",findEditorByName("TAB5")));
    }

    /**
     * Same two-tab structure as the server and cloud layouts: TAB1 with GRID1 and TAB2 with GRID2,
     * labelled for general maintenance and utilities.
     */
    public final void buildCliTabs() {
        editors.add(createTabPageEditor("TAB1",cCommon.getLanguageString(R.string.Mantenimientos_generales),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID1",findEditorByName("TAB1")));

        editors.add(createTabPageEditor("TAB2",cCommon.getLanguageString(R.string.Utilidades),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID2",findEditorByName("TAB2")));
    }

    /**
     * Two tabs for cloud-managed installs, matching the two grids that buildCloudConfigButtons
     * fills.
     */
    public final void buildCloudTabs() {
        editors.add(createTabPageEditor("TAB1",cCommon.getLanguageString(R.string.Mantenimientos_generales),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID1",findEditorByName("TAB1")));

        editors.add(createTabPageEditor("TAB2",cCommon.getLanguageString(R.string.Utilidades),findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID2",findEditorByName("TAB2")));
    }

    /**
     * Fills the rendered grids with buttons. Type "1" gets the cloud or the full button set
     * depending on cloud management, and type "3" gets the server set. Any other type, including
     * "2" and an unset value, gets no buttons here, so its grids hold only the items that
     * updateItemStates adds.
     */
    private void buildMenuForInstallType() {
        String tipoInstalacion = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        if(pBasics.isEquals(tipoInstalacion,"1")) {
            if (cCore.INSTANCE.isCloudManaged()) {
                buildCloudConfigButtons();
            } else {
                buildFullConfigButtons();
            }
            return;
        }
        if(pBasics.isEquals(tipoInstalacion,"3")) {
            buildAndroidServerButtons();
        }
    }

    /**
     * Linear search over the editor list that returns the first editor with the exact name, or
     * null when none matches. The button builders dereference the result directly, so the named
     * grid must have been added by the tab builder that was chosen.
     */
    private fpEditor findEditorByName(String name) {
        for (fpEditor editor:editors) {
            if (pBasics.isEquals(editor.getEditorName(),name)) return editor;
        }
        return null;
    }

    /**
     * Builds a full-size, non-scrolling TabPage editor whose label becomes the tab's caption and
     * whose parent is normally the CONTAINER editor.
     */
    public final fpEditor createTabPageEditor(String name, String text, fpEditor parent) {
        fpEditor editor = new fpEditor();
        editor.setEditorHeight(-1);
        editor.setEditorWidth(-1);
        editor.setEditorKind(pEnum.EditorKindEnum.TabPage);
        editor.setEditorLabel(text);
        editor.setEditorName(name);
        editor.setEditorParent(parent);
        editor.setTabPageIsScrollable(false);

        return editor;
    }

    /**
     * Builds the button grid editor shared by every tab. Kiosks use 6 columns, or 4 in forced
     * portrait, with a low value of 2. Other devices use 8 columns above 12 inches and 6
     * otherwise, with a low value of 3 from 7 inches up and 2 below. For example, a 10-inch
     * non-kiosk screen gets 6 and 3.
     */
    private fpEditor createButtonsGridEditor(String name, fpEditor parent) {
        fpEditor editor = new fpEditor();
        editor.setEditorHeight(-1);
        editor.setEditorWidth(-1);
        editor.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
        editor.setEditorLabel("");
        editor.setEditorName(name);
        editor.setEditorParent(parent);
        // Items are ordered by text, cells keep a fixed size, and the grid uses the RVButtons view
        // kind that the key lookups read through getRVButtons.
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editor.setGridViewKind(pEnum.GridViewKind.RVButtons);
        editor.setGridCellsCanDecreaseSize(false);
        editor.setGridCellsCanIncreaseSize(false);
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isForcedPortrait()) {
                editor.setGridCols(4);
                editor.setGridColsLow(2);
            } else {
                editor.setGridCols(6);
                editor.setGridColsLow(2);
            }
        } else {
            if (pBasics.isPlus12Inch())
                editor.setGridCols(8);
            else
                editor.setGridCols(6);

            if (pBasics.screenInches>=7)
                editor.setGridColsLow(3);
            else
                editor.setGridColsLow(2);
        }

        // Landscape cash registers get grid separators of 5, 5 and 5 through GridLayoutSetter.
        // Other devices keep the editor's defaults.
        if (pBasics.isLandscapeCashRegister()) GridLayoutSetter.setGridSeparators(editor,5,5,5);

        // Four rows, items 100 by 100, two text lines per caption, and SelectionONEPLUS selection
        // mode, the same for every grid on the screen.
        editor.setGridRows(4);
        editor.setGridItemsWidth(100);
        editor.setGridItemsHeight(100);
        editor.setGridElementTextLines(2);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        editor.setFieldOrder(null);

        // Translation is turned off because the captions passed to the grids are already resolved
        // through cCommon.getLanguageString.
        editor.setMustBeTranslated(false);

        return editor;
    }

    /**
     * Handles the action bar. The Continuar action added in setConfigurationActions matches here
     * regardless of case and closes the screen with finish. Any other action code is ignored.
     */
    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            finish();
        }
    }

    /**
     * Shared tap handler set on each grid that the button builders fill. The code is the tapped
     * item's key as a String. LAN, AEVI_CLOSE and SRV are handled in place, and any other key
     * opens the launcher for the item's page.
     */
    public fpGatewayEditGridView.OnControlSelectListener controlSelectListener = new fpGatewayEditGridView.OnControlSelectListener() {
        @Override
        public void onSelect(Object sender, Object code, boolean fromAction, int position) {
            String ccode = (String)code;
            if (pBasics.isEquals(ccode,"LAN")) {
                Intent myIntent = new Intent(getActivityContext(pConfiguration.this), pLanguage.class);
                // Request code 3 brings the result back to onActivityResult, which shows the
                // restart notice.
                startActivityForResult(myIntent, 3);

            } else if (pBasics.isEquals(ccode,"AEVI_CLOSE")) {
                // Asks for confirmation first. On OK, the work is posted to the main looper so
                // that the gateway calls and the messages run on the UI thread, whatever thread
                // delivers the dialog result. Any other dialog result does nothing.
                pQuestion.RunNoModal(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("QUESTION_AEVI_BATCH_CLOSE"),
                        psCommon.INSTANCE.getContext(), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object e, pQuestion.DialogResult result) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result == pQuestion.DialogResult.OK) {
                                            // The payment gateway device is loaded fresh from
                                            // dDevices. If no device is configured, or no exporter
                                            // exists for its model code and port, the confirmation
                                            // ends silently.
                                            fpDevicePaymentGateway paymentGateway = dDevices.loadDevicePaymentGateway();
                                            if (paymentGateway != null) {
                                                cExporterPaymentSkeleton payment = cExporterPaymentSkeleton.instantiatePayment(paymentGateway.getDeviceModel().getDeviceCode(), paymentGateway.getPort());
                                                if (payment != null) {
                                                    // Extra data carries only the current user code and
                                                    // name. The first two arguments are null because no
                                                    // ticket is involved in closing a batch.
                                                    payment.setExtraData(null,null, cMainObject.INSTANCE.getUSUARIO(),cMainObject.INSTANCE.getUSUARIO_NOMBRE());
                                                    payment.startPaymentProcedure(psCommon.INSTANCE.getContext());
                                                    // Registered before doClose. Success shows
                                                    // AEVI_BATCH_CLOSE_SUCCESS as information, and any
                                                    // other result shows the failure text, a newline and
                                                    // the message the exporter returned, as an alert.
                                                    payment.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                                        @Override
                                                        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String message, int code, cTicket.PaymentStructCommon payStruct, sdTicketPayment ticketPayment) {
                                                            if (result == cExporterPaymentSkeleton.PaymentResult.Success)
                                                                pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("AEVI_BATCH_CLOSE_SUCCESS"), pEnum.MessageKind.Information);
                                                            else
                                                                pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("AEVI_BATCH_CLOSE_FAILURE")+"\n"+message, pEnum.MessageKind.Alert);
                                                        }
                                                    });
                                                    payment.doClose(psCommon.INSTANCE.getContext());
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        });
            } else if (pBasics.isEquals(ccode,"SRV")) {
                // Toggles the core server. If it is enabled, the user is asked to disable it, and
                // if it is disabled, to enable it. Both paths act only on an OK result and post
                // their work to the main looper.
                if (cLicenseManager.isCoreServerEnabled()){
                    pQuestion.RunNoModal(
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("CORESRV_DISABLE"),
                            psCommon.INSTANCE.getContext(), new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object e, pQuestion.DialogResult result) {
                                    if (result == pQuestion.DialogResult.OK) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After disabling, a message is shown, and only when
                                                // the user closes it are the items refreshed, so the
                                                // SRV caption switches back to the enable text.
                                                cLicenseManager.disableCoreServer();
                                                pMessage.ShowMessage(
                                                        psCommon.INSTANCE.getContext(),
                                                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                        cCore.INSTANCE.getMasterLanguageString("CORESRV_DISABLED"),
                                                        pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        updateItemStates();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    pQuestion.RunNoModal(
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("CORESRV_ENABLE"),
                            psCommon.INSTANCE.getContext(), new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object e, pQuestion.DialogResult result) {
                                    if (result == pQuestion.DialogResult.OK) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Enabling follows the same steps as disabling but
                                                // also restarts the application once the message is
                                                // closed. The application context must be a cMain
                                                // for the cast to hold.
                                                cLicenseManager.enableCoreServer();
                                                pMessage.ShowMessage(
                                                        psCommon.INSTANCE.getContext(),
                                                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                        cCore.INSTANCE.getMasterLanguageString("CORESRV_ENABLED"),
                                                        pEnum.MessageKind.Information, new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The states are refreshed before RestartApp so the
                                                                        // SRV caption already reflects the new state.
                                                                        updateItemStates();
                                                                        ((cMain)activityContext.getApplicationContext()).RestartApp(pConfiguration.this);
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }
                            });
                }
            } else {
                // Any other key is looked up across all grids. A key not found does nothing. A
                // found item must carry a cCommon.AssistPagesEnum as its extra info, since it is
                // cast without a check.
                fpEditGridViewRVItems.rvItem item = lookupItem(pConfiguration.this, ccode);
                if (item != null) {
                    Intent myIntent = new Intent(activityContext, pConfigurationLauncher.class);
                    new Bundle();
                    Integer launchId = ((cCommon.AssistPagesEnum)item.getInfoExtra()).value();
                    // The page id travels as the Integer LAUNCH extra, and request code 30 sends
                    // the return to onActivityResult, which refreshes the states or ends the
                    // process.
                    myIntent.putExtra("LAUNCH",launchId);

                    startActivityForResult(myIntent,30);
                }
            }
        }

        // Long presses on grid items are ignored.
        @Override
        public void onLongSelect(Object sender, Object code, int position) {

        }
    };

    /**
     * Returns the current page of the CONTAINER tab component, which sits at index 0 of the editor
     * list. It must be called after buildEditorTree has rendered the editors, because the
     * component reference is cast directly.
     */
    public int getPageActual() {
        return ((fpGatewayEditTabComponent)editors.get(0).getComponentReference()).GetCurrentPage();
    }

    /**
     * Moves the tab component to a zero-based page index: 0 to 4 in the full layout and 0 to 1 in
     * the two-tab layouts. It has the same precondition as getPageActual.
     */
    public void setPageActual(int pageIndex) {
        ((fpGatewayEditTabComponent)editors.get(0).getComponentReference()).SetCurrentPage(pageIndex);
    }

    private Drawable getIconDrawable(String name) {
        return cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,name,"");
    }

    /**
     * Removes the key from each grid that holds it, so a key present in more than one grid
     * disappears from all of them. Editors without a rendered component or without RV buttons are
     * skipped, and a key that is absent changes nothing.
     */
    private void removeItemFromGrids(String key) {
        for (fpEditor editor:editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView container = (fpGatewayEditGridView)editor.getComponentReference();
                if (container != null) {
                    fpEditGridViewRVItems gridItems = container.getRVButtons();
                    if (gridItems != null) {
                        if (gridItems.getItemByCode(key) != null) gridItems.removeItem(key);
                    }
                }
            }
        }
    }

    /**
     * Returns the item from the earliest grid in editor order that holds the key, or null. Section
     * keys such as GROUP_1 appear in several grids, and for them this finds the one in GRID1
     * first.
     */
    private fpEditGridViewRVItems.rvItem findItemByCode(String key) {
        for (fpEditor editor:editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView container = (fpGatewayEditGridView)editor.getComponentReference();
                fpEditGridViewRVItems gridItems = container.getRVButtons();
                if (gridItems != null) {
                    fpEditGridViewRVItems.rvItem item = gridItems.getItemByCode(key);
                    if (item != null) return item;
                }
            }
        }
        return null;
    }

    /**
     * Changes the caption of the first item found with the key. A missing key is ignored.
     */
    private void setItemCaption(String key, String value) {
        fpEditGridViewRVItems.rvItem item = findItemByCode(key);
        if (item!=null)
            item.setCaption(value);
    }

    /**
     * Enables or disables the first item found with the key and ignores a missing one. That lets
     * updateItemStates toggle keys such as DI0 that the current layout never added.
     */
    private void setItemEnabled(String key, boolean isEnabled){
        fpEditGridViewRVItems.rvItem item = findItemByCode(key);
        if (item!=null)
            item.setEnabled(isEnabled);
    }

    /**
     * Applies every visibility and enablement rule, in order, to the built grids. Later rules
     * override earlier ones for the same key. For example, IMM is first enabled by the utilities
     * permission, then disabled again in demo mode or when cloud-managed. It is run from
     * buildEditorTree, after the launcher returns, after the core-server dialogs and through
     * refreshItemStates.
     */
    private void updateItemStates() {
        String TIPOINSTALACION = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        psCommon.INSTANCE.getRegionConfigBoolean("CHANGE_REGION");

        // The out-of-stock list is usable only when the cloud side is configured.
        if (cCloudCommon.isConfigured()) {
            setItemEnabled("OOS",true);
        } else {
            setItemEnabled("OOS",false);
        }

        // Changing the admin password is enabled only when the current user code equals ADMIN.
        if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN"))
            setItemEnabled("US2", true);
        else
            setItemEnabled("US2", false);

        // The utilities permission enables or disables the two data-clearing buttons together with
        // import and export. The checks below can then disable some of them again.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_UTILIDADES)) {
            setItemEnabled("VDV", true);
            setItemEnabled("VTO", true);
            setItemEnabled("IMM", true);
            setItemEnabled("EXP", true);
        } else {
            setItemEnabled("VDV", false);
            setItemEnabled("VTO", false);
            setItemEnabled("IMM", false);
            setItemEnabled("EXP", false);
        }

        // Demo licenses cannot import, even with the utilities permission enabled above.
        if (cLicenseManager.isDemo()) {
            setItemEnabled("IMM", false);
        }

        // Cloud-managed installs lose both import and export, overriding the permission result
        // above.
        if (cCore.INSTANCE.isCloudManaged()) {
            setItemEnabled("IMM", false);
            setItemEnabled("EXP", false);
        }

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARUSUARIOS))
            setItemEnabled("USR", true);
        else
            setItemEnabled("USR", false);

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARCLIENTES))
            setItemEnabled("CLI", true);
        else
            setItemEnabled("CLI", false);

        // Each CLNT flag ending in SINO enables its editing button only when it equals S. Any
        // other value, including an unset one, disables it. The matching yes/no buttons such as
        // DI0 are not changed here.
        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","DIFERENCIACIONESSINO"),"S"))
            setItemEnabled("DI1", true);
        else {
            setItemEnabled("DI1", false);
        }

        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","CLASIFICACIONESSINO"),"S"))
            setItemEnabled("PR1", true);
        else {
            setItemEnabled("PR1", false);
        }

        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","MODIFICADORESSINO"),"S"))
            setItemEnabled("MO1", true);
        else {
            setItemEnabled("MO1", false);
        }

        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","PACKSSINO"),"S"))
            setItemEnabled("PA1", true);
        else {
            setItemEnabled("PA1", false);
        }

        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","GRUPOSPRODUCCIONSINO"),"S"))
            setItemEnabled("GP1", true);
        else {
            setItemEnabled("GP1", false);
        }

        if (pBasics.isEquals(fpConfigData.getConfig("CLNT","ZONASPUESTOSSINO"),"S"))
            setItemEnabled("PUE", true);
        else {
            setItemEnabled("PUE", false);
        }

        // Order buttons need a kitchen device. With a device present, OR0 is enabled and OR1
        // follows the ORDENESPRODUCCIONSINO flag. For example, a device with the flag set to N
        // gives OR0 enabled and OR1 disabled. With no device, both are disabled.
        if (!isSuitableForKitchenOrder()) {
            setItemEnabled("OR0", false);
            setItemEnabled("OR1", false);
        } else {
            setItemEnabled("OR0", true);
            if (pBasics.isEquals(fpConfigData.getConfig("CLNT","ORDENESPRODUCCIONSINO"),"S"))
                setItemEnabled("OR1", true);
            else
                setItemEnabled("OR1", false);
        }

        // A core license without the stocks upgrade disables PRO. Otherwise PRO keeps whatever
        // state it already has, because nothing here enables it.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.stocks_upgrade)) {
                setItemEnabled("PRO", false);
            }
        }

        // On installs of type "1" where the core server is suitable, SRV is added to GRID1 under
        // GROUP_1 and captioned with the action it will perform: disable if the server is running,
        // enable if not. In every other case SRV is removed.
        if (cLicenseManager.isCoreServerSuitable()) {
            if (pBasics.isEquals("1",fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
                addGridItem("GRID1",
                        fpEditGridViewRVItems.rvItemKind.Item,
                        "GROUP_1",
                        "SRV",
                        cCommon.getLanguageString(R.string.EnableCoreServer),
                        getIconDrawable("a_menu_core_server"),
                        cCommon.AssistPagesEnum.EnableDisableCoreServer, 5);
                if (cLicenseManager.isCoreServerEnabled()) {
                    setItemCaption("SRV",cCommon.getLanguageString(R.string.DisableCoreServer));
                } else {
                    setItemCaption("SRV",cCommon.getLanguageString(R.string.EnableCoreServer));
                }
            } else {
                removeItemFromGrids("SRV");
            }
        } else {
            removeItemFromGrids("SRV");
        }

        // License button chain, first match wins. Only-demo builds and motherboard-based devices
        // drop LIC. Licensed non-beta builds enable it only for INICIAL, EXPIRATION or SAAS
        // persistence, and disable it otherwise. Unlicensed or beta builds enable it. The isCli
        // check further down removes LIC whatever happened here.
        if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
            removeItemFromGrids("LIC");
        } else if (pBasics.isMotherboardBased()) {
            removeItemFromGrids("LIC");
        } else if (cMainObject.INSTANCE.isLicensed() && !cMainObject.INSTANCE.getCurrentPragma().isBeta){
            switch (cLicenseManager.getLicensePersistence()) {
                case INICIAL:
                case EXPIRATION:
                case SAAS:
                    setItemEnabled("LIC", true);
                    break;
                default:
                    setItemEnabled("LIC", false);
                    break;
            }
        } else
            setItemEnabled("LIC", true);

        // The terminals button works only with the local connection kind and is disabled for any
        // other kind.
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
                setItemEnabled("TER", true);
                break;
            default:
                setItemEnabled("TER", false);
                break;
        }

        if (!cCommon.IsSuitableForDemo())
            setItemEnabled("DEM", false);
        else
            setItemEnabled("DEM", true);

        if (cMainObject.INSTANCE.getCurrentPragma().isCli)
            removeItemFromGrids("LIC");

        // The upgrade-license button is removed on only-demo builds and when an upgrade is not
        // suitable. In other cases it is enabled. CLI licenses follow
        // cCommon.IsSuitableForCliLicenses in the same way.
        if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
            removeItemFromGrids("LIA");
        } else {
            if (!cCommon.IsSuitableForUpgrade()) removeItemFromGrids("LIA"); else setItemEnabled("LIA",true);
        }

        if (!cCommon.IsSuitableForCliLicenses())
            removeItemFromGrids("LIS");
        else
            setItemEnabled("LIS",true);

        if (fpRegionData.getConfigBoolean("DEVOLUIVA")) removeItemFromGrids("DEIVA"); else removeItemFromGrids("DEIVA");
        // With region tips on and no cloud management, the tips section and button go to GRID4 on
        // type "1" installs and to GRID1 on any other type. With tips on under cloud management
        // nothing is added or removed, and with tips off TIPS is removed.
        if (fpRegionData.getConfigBoolean("TIPS")) {
            if (!cCore.INSTANCE.isCloudManaged()) {
                if (pBasics.isEquals(TIPOINSTALACION, "1")) {
                    addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_TIPS", cCommon.getLanguageString(R.string.section_tipsfees),null, null, 4);
                    addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_TIPS", "TIPS", cCommon.getLanguageString(R.string.Propinas), getIconDrawable("a_menu_propinas"), cCommon.AssistPagesEnum.Propinas, 0);
                } else {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_TIPS", cCommon.getLanguageString(R.string.section_tipsfees),null, null, 4);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_TIPS", "TIPS", cCommon.getLanguageString(R.string.Propinas), getIconDrawable("a_menu_propinas"), cCommon.AssistPagesEnum.Propinas, 0);
                }
            }
        }
        else
            removeItemFromGrids("TIPS");
        
        // Fees need both the UP_CONFIGUREFEES permission and the region FEES flag. They go to
        // GRID4, or GRID1 when cloud-managed, and share the SECTION_TIPS header with tips. In the
        // two-tab layouts no editor is named GRID4, so a GRID4 target there adds nothing.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CONFIGUREFEES)) {
            if (fpRegionData.getConfigBoolean("FEES")) {
                String container = "GRID4";
                if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_TIPS", cCommon.getLanguageString(R.string.section_tipsfees),null, null, 4);
                addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_TIPS", "FEES", cCommon.getLanguageString("Fees"), getIconDrawable("a_menu_fees"), cCommon.AssistPagesEnum.Fees, 1);
            }
            else
                removeItemFromGrids("FEES");
        } else {
            removeItemFromGrids("FEES");
        }

        // Under the Belgium fiscal engine both data-clearing buttons are disabled, whatever the
        // utilities permission allowed above.
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            setItemEnabled("VDV", false);
            setItemEnabled("VTO", false);
        }

        // Clearing sales also stays disabled when the region lacks CLEAR_SALES, unless the license
        // is a demo.
        if (!psCommon.INSTANCE.getRegionConfigBoolean("CLEAR_SALES") && !cLicenseManager.isDemo()) {
            setItemEnabled("VDV", false);
        }

        if (!cCommon.isMultiLanguageEnabled())
            removeItemFromGrids("IDI");

        // License kind ONE removes suppliers along with the differentiation and classification
        // buttons, both the yes/no ones and the editing ones.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) {
            removeItemFromGrids("PRO");
            removeItemFromGrids("DI0");
            removeItemFromGrids("DI1");
            removeItemFromGrids("PR0");
            removeItemFromGrids("PR1");
        }

        // Gateway section. With neither a payment gateway nor an auto drawer configured, the
        // header and the PAYMENT, EDR and AEVI_CLOSE buttons are removed. Otherwise each device is
        // handled on its own below, placed in GRID4 for full-menu installs and in GRID1 for any
        // other.
        fpDevicePaymentGateway gatewayDevice = dDevices.loadDevicePaymentGateway();
        fpBaseDevice autoDrawer = (fpBaseDevice) dDevices.loadDeviceAutoDrawer();
        if (gatewayDevice == null && autoDrawer == null) {
            removeItemFromGrids("SECTION_GATEWAY");
            removeItemFromGrids("PAYMENT");
            removeItemFromGrids("EDR");
            removeItemFromGrids("AEVI_CLOSE");
        } else {
            if (gatewayDevice != null) {
                if (gatewayDevice.getDeviceModel() != null) {
                    // A configurable model gets a PAYMENT button whose text and icon name come
                    // from the exporter created for that model code. A model that is not
                    // configurable has its header and button removed. This uses
                    // addOrUpdateGridItem rather than addGridItem.
                    if (cExporterPaymentSkeleton.isConfigurable(gatewayDevice.getDeviceModel().getDeviceCode())) {
                        cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), null);
                        if (pBasics.isEquals(TIPOINSTALACION, "1") && !cCore.INSTANCE.isCloudManaged()) {
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "PAYMENT", cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), null).getOptionMenuText(""), getIconDrawable(cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), null).getOptionMenuImage("")), cCommon.AssistPagesEnum.PaymentGateway, 0);
                        } else {
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "PAYMENT", cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), null).getOptionMenuText(""), getIconDrawable(cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), null).getOptionMenuImage("")), cCommon.AssistPagesEnum.PaymentGateway, 0);
                        }
                    } else {
                        removeItemFromGrids("SECTION_GATEWAY");
                        removeItemFromGrids("PAYMENT");
                    }

                    // Batch close is offered only for these gateway model codes. The calnovia
                    // variant swaps the icon for the first two; TEF00027 always uses the
                    // gateway-close icon.
                    if (PaymentGatewayModelChecker.isGatewayModel(gatewayDevice,"TEF00021") || PaymentGatewayModelChecker.isGatewayModel(gatewayDevice,"TEF00028")) {
                        String icon = "a_menu_aevi_close";
                        switch (psCommon.currentPragma.variant) {
                            case calnovia:
                                icon = "a_menu_gateway_close";
                                break;

                        }
                        if (pBasics.isEquals(TIPOINSTALACION, "1") && !cCore.INSTANCE.isCloudManaged()) {
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "AEVI_CLOSE", cCommon.getLanguageString("AEVI_CLOSE"), getIconDrawable(icon), cCommon.AssistPagesEnum.AEVI_CLOSE, 1);
                        } else {
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "AEVI_CLOSE", cCommon.getLanguageString("AEVI_CLOSE"), getIconDrawable(icon), cCommon.AssistPagesEnum.AEVI_CLOSE, 1);
                        }
                    } else if (PaymentGatewayModelChecker.isGatewayModel(gatewayDevice,"TEF00027")) {
                        if (pBasics.isEquals(TIPOINSTALACION, "1") && !cCore.INSTANCE.isCloudManaged()) {
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "AEVI_CLOSE", cCommon.getLanguageString("AEVI_CLOSE"), getIconDrawable("a_menu_gateway_close"), cCommon.AssistPagesEnum.AEVI_CLOSE, 1);
                        } else {
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "AEVI_CLOSE", cCommon.getLanguageString("AEVI_CLOSE"), getIconDrawable("a_menu_gateway_close"), cCommon.AssistPagesEnum.AEVI_CLOSE, 1);
                        }
                    } else {
                        removeItemFromGrids("AEVI_CLOSE");
                    }
                }
            }

            // The auto drawer follows the same pattern as the gateway: a configurable model gets
            // an EDR button built from its exporter's menu text and image name, and any other
            // model has EDR removed.
            if (autoDrawer != null) {
                if (autoDrawer.getDeviceModel() != null) {
                    if (cExporterPaymentSkeleton.isConfigurable(autoDrawer.getDeviceModel().getDeviceCode())) {
                        cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(), null);
                        if (pBasics.isEquals(TIPOINSTALACION, "1") && !cCore.INSTANCE.isCloudManaged()) {
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "EDR", cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(), null).getOptionMenuText(""), getIconDrawable(cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(), null).getOptionMenuImage("")), cCommon.AssistPagesEnum.EdrGateway, 0);
                        } else {
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_GATEWAY", cCommon.getLanguageString(R.string.section_gateway), null, null, 5);
                            addOrUpdateGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_GATEWAY", "EDR", cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(), null).getOptionMenuText(""), getIconDrawable(cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(), null).getOptionMenuImage("")), cCommon.AssistPagesEnum.EdrGateway, 0);
                        }
                    } else {
                        removeItemFromGrids("EDR");
                    }
                }
            }

            // The shared gateway header is dropped once none of its three buttons is left, so an
            // empty section is not shown.
            if (!hasGridItem("PAYMENT") && !hasGridItem("EDR") && !hasGridItem("AEVI_CLOSE"))
                removeItemFromGrids("SECTION_GATEWAY");

            // When neither device has a model, the per-device blocks above were skipped, so all
            // four gateway keys are removed here as well.
            if ((gatewayDevice == null) || (gatewayDevice.getDeviceModel() == null)) {
                if (autoDrawer == null || (autoDrawer.getDeviceModel() == null)) {
                    removeItemFromGrids("SECTION_GATEWAY");
                    removeItemFromGrids("PAYMENT");
                    removeItemFromGrids("EDR");
                    removeItemFromGrids("AEVI_CLOSE");
                }
            }
        }
        // These permission checks run after the gateway items are built. They disable buttons but
        // do not remove them: PAYMENT without UP_CHANGE_PAYMENT_GATEWAY and AEVI_CLOSE without
        // UP_CASHBACK.
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CHANGE_PAYMENT_GATEWAY))
            setItemEnabled("PAYMENT", false);
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CASHBACK))
            setItemEnabled("AEVI_CLOSE", false);


        // Adds a fiscal section and a FISCAL button with an icon specific to the engine. On type
        // "1" it goes to GRID4, or GRID1 when cloud-managed. Types "2" and "3" add it to GRID1 for
        // the engines that list those types. Engines without a case remove both keys, while a
        // listed engine on an install type it does not cover leaves the grids unchanged.
        switch (cCommon.getAvailableFiscalEngine()) {
            case Venezuela:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal), null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_venezuela"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"2")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_venezuela"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"3")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_venezuela"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case HKA:
            case VMAX:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_vmax"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"2")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_vmax"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"3")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_vmax"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            // Germany, and likewise Honduras, Colombia, Costa Rica and Chile below, add the fiscal
            // button only on type "1" installs.
            case Germany:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_germany"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case Peru:
            case PeruNoElectronica:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_peru"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"2")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_peru"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"3")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_peru"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case BematechPanama:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_panama"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"2")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_panama"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"3")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_panama"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case Honduras:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_honduras"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case Colombia:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_colombia"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case Belgium:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_boite"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"2")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_boite"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                if(pBasics.isEquals(TIPOINSTALACION,"3")) {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_boite"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }

                break;
            case CostaRica:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_costarica"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            case Chile:
                if(pBasics.isEquals(TIPOINSTALACION,"1")) {
                    String container = "GRID4";
                    if (cCore.INSTANCE.isCloudManaged()) container = "GRID1";
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCAL", cCommon.getLanguageString(R.string.section_fiscal),null, null, 6);
                    addGridItem(container, fpEditGridViewRVItems.rvItemKind.Item, "SECTION_FISCAL", "FISCAL", cCommon.getLanguageString(R.string.Parametros_fiscales), getIconDrawable("a_menu_chile"), cCommon.AssistPagesEnum.Fiscalization, 0);
                }
                break;
            default:
                removeItemFromGrids("SECTION_FISCAL");
                removeItemFromGrids("FISCAL");
                break;
        }

        // Without the UP_CHANGE_FISCAL permission, the fiscal button stays visible but is
        // disabled.
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CHANGE_FISCAL))
            setItemEnabled("FISCAL", false);

        // Integrations go to GRID4 on full-menu installs and to GRID1 on any other, following
        // isFullMenu.
        String container = "GRID4";
        if (isFullMenu())
            container = "GRID4";
        else
            container = "GRID1";

        // The integrations header is added whether or not any of its items follow.
        addGridItem(container , fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_INTEGRATIONS", cCommon.getLanguageString(R.string.section_integrations),null, null, 7);
        // SFTP depends on the SFTP license property. When it is on, the button goes to the same
        // grid as the header. When it is off, SFTP is removed.
        if (fpConfigData.isLicensePropertyEnabled("SFTP")) {
            if (isFullMenu())
                addGridItem("GRID4" , fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS","SFTP", cCommon.getLanguageString(R.string.Parametros_sftp), getIconDrawable("a_menu_json"), cCommon.AssistPagesEnum.SFTP, 0);
            else
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS","SFTP", cCommon.getLanguageString(R.string.Parametros_sftp), getIconDrawable("a_menu_json"), cCommon.AssistPagesEnum.SFTP, 0);
        } else
            removeItemFromGrids("SFTP");

        if (pBasics.isEquals(TIPOINSTALACION,"1")) {
            if (!cCore.INSTANCE.isCloudManaged()) {
                addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "SMON", cCommon.getLanguageString(R.string.FACTORYKDS), getIconDrawable("a_menu_kds"), cCommon.AssistPagesEnum.FactoryKDS, 1);
                addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "KIO", cCommon.getLanguageString(R.string.KIOSKO_SETUP), getIconDrawable("a_menu_kiosk"), cCommon.AssistPagesEnum.Kiosko, 2);
            }
            else {
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "SMON", cCommon.getLanguageString(R.string.FACTORYKDS), getIconDrawable("a_menu_kds"), cCommon.AssistPagesEnum.FactoryKDS, 1);
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "KIO", cCommon.getLanguageString(R.string.KIOSKO_SETUP), getIconDrawable("a_menu_kiosk"), cCommon.AssistPagesEnum.Kiosko, 2);
            }
        }

        if (pBasics.isEquals(TIPOINSTALACION,"2")) {
            addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "SMON", cCommon.getLanguageString(R.string.FACTORYKDS), getIconDrawable("a_menu_kds"), cCommon.AssistPagesEnum.FactoryKDS, 1);
            addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "KIO", cCommon.getLanguageString(R.string.KIOSKO_SETUP), getIconDrawable("a_menu_kiosk"), cCommon.AssistPagesEnum.Kiosko, 2);
        }

        if (pBasics.isEquals(TIPOINSTALACION,"3")) {
            addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "SMON", cCommon.getLanguageString(R.string.FACTORYKDS), getIconDrawable("a_menu_kds"), cCommon.AssistPagesEnum.FactoryKDS, 1);
            addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "KIO", cCommon.getLanguageString(R.string.KIOSKO_SETUP), getIconDrawable("a_menu_kiosk"), cCommon.AssistPagesEnum.Kiosko, 2);
        }

        if (!dDevices.isDeviceKitchenDisplayConfigured()) {
            setItemEnabled("SMON", false);
        }

        if (!psCommon.currentPragma.isKiosk) {
            setItemEnabled("KIO", false);
        }

        // Scale integration is added under the same placement rule when a scale model is enabled
        // and is removed otherwise.
        if (fpConfigData.isScaleModelEnabled()) {
            if (pBasics.isEquals(TIPOINSTALACION, "1")) {
                if (!cCore.INSTANCE.isCloudManaged()) {
                    addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "ISCA", cCommon.getLanguageString(R.string.SCALE_INTEGRATION), getIconDrawable("a_menu_integrated_scale"), cCommon.AssistPagesEnum.SCALE_INTEGRATION, 3);
                } else {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "ISCA", cCommon.getLanguageString(R.string.SCALE_INTEGRATION), getIconDrawable("a_menu_integrated_scale"), cCommon.AssistPagesEnum.SCALE_INTEGRATION, 3);
                }
            }
            if (pBasics.isEquals(TIPOINSTALACION, "2"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "ISCA", cCommon.getLanguageString(R.string.SCALE_INTEGRATION), getIconDrawable("a_menu_integrated_scale"), cCommon.AssistPagesEnum.SCALE_INTEGRATION, 3);
            if (pBasics.isEquals(TIPOINSTALACION, "3"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "ISCA", cCommon.getLanguageString(R.string.SCALE_INTEGRATION), getIconDrawable("a_menu_integrated_scale"), cCommon.AssistPagesEnum.SCALE_INTEGRATION, 3);
        } else {
            removeItemFromGrids("ISCA");
        }

        // The GHOT and AMAD interface buttons are added under the same placement rule when their
        // interface flag is on. Neither is removed when the flag is off.
        if (fpConfigData.INTERFACES_IsGHotelEnabled()) {
            if (pBasics.isEquals(TIPOINSTALACION, "1")) {
                if (!cCore.INSTANCE.isCloudManaged()) {
                    addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "GHOT", cCommon.getLanguageString(R.string.GHOTEL), getIconDrawable("a_menu_ghotel"), cCommon.AssistPagesEnum.GHOTEL, 4);
                } else {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "GHOT", cCommon.getLanguageString(R.string.GHOTEL), getIconDrawable("a_menu_ghotel"), cCommon.AssistPagesEnum.GHOTEL, 4);
                }
            }
            if (pBasics.isEquals(TIPOINSTALACION, "2"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "GHOT", cCommon.getLanguageString(R.string.GHOTEL),  getIconDrawable("a_menu_ghotel"), cCommon.AssistPagesEnum.GHOTEL, 4);
            if (pBasics.isEquals(TIPOINSTALACION, "3"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "GHOT", cCommon.getLanguageString(R.string.GHOTEL),  getIconDrawable("a_menu_ghotel"), cCommon.AssistPagesEnum.GHOTEL, 4);
        }

        if (fpConfigData.INTERFACES_IsAmadeusEnabled()) {
            if (pBasics.isEquals(TIPOINSTALACION, "1")) {
                if (!cCore.INSTANCE.isCloudManaged()) {
                    addGridItem("GRID4", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "AMAD", cCommon.getLanguageString(R.string.AMADEUS), getIconDrawable("a_menu_amadeus"), cCommon.AssistPagesEnum.AMADEUS, 5);
                } else {
                    addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "AMAD", cCommon.getLanguageString(R.string.AMADEUS), getIconDrawable("a_menu_amadeus"), cCommon.AssistPagesEnum.AMADEUS, 5);
                }
            }
            if (pBasics.isEquals(TIPOINSTALACION, "2"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "AMAD", cCommon.getLanguageString(R.string.AMADEUS), getIconDrawable("a_menu_amadeus"), cCommon.AssistPagesEnum.AMADEUS, 5);
            if (pBasics.isEquals(TIPOINSTALACION, "3"))
                addGridItem("GRID1", fpEditGridViewRVItems.rvItemKind.Item, "SECTION_INTEGRATIONS", "AMAD", cCommon.getLanguageString(R.string.AMADEUS), getIconDrawable("a_menu_amadeus"), cCommon.AssistPagesEnum.AMADEUS, 5);
        }

        // A core license without the database upgrade disables the advanced maintenance buttons,
        // suppliers, text languages, ticket and service types and tips.
        if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
            setItemEnabled("DI0", false);
            setItemEnabled("DI1", false);
            setItemEnabled("PR0", false);
            setItemEnabled("PR1", false);
            setItemEnabled("MO0", false);
            setItemEnabled("MO1", false);
            setItemEnabled("PA0", false);
            setItemEnabled("PA1", false);
            setItemEnabled("GP0", false);
            setItemEnabled("GP1", false);
            setItemEnabled("OR0", false);
            setItemEnabled("OR1", false);
            setItemEnabled("PRO", false);
            setItemEnabled("IDI", false);
            setItemEnabled("TTI", false);
            setItemEnabled("TSE", false);
            setItemEnabled("TIPS", false);
        }

        // A core license without the advanced upgrade disables the same advanced set and services,
        // but not IDI, TTI or TIPS. If both upgrades are missing, the two lists combine.
        if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
            setItemEnabled("DI0", false);
            setItemEnabled("DI1", false);
            setItemEnabled("PR0", false);
            setItemEnabled("PR1", false);
            setItemEnabled("MO0", false);
            setItemEnabled("MO1", false);
            setItemEnabled("PA0", false);
            setItemEnabled("PA1", false);
            setItemEnabled("GP0", false);
            setItemEnabled("GP1", false);
            setItemEnabled("OR0", false);
            setItemEnabled("OR1", false);
            setItemEnabled("PRO", false);
            setItemEnabled("TSE", false);
        }

    }

    public boolean isFullMenu() {
        String install = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        return (pBasics.isEquals(install, "1") && !cCore.INSTANCE.isCloudManaged());
    }

    /**
     * Finds the ButtonsGrid editor with the given name and calls addItemOrUpdate on its RV
     * buttons. A grid name that no editor carries, or a grid without a component or items, makes
     * the call do nothing.
     */
    public final void addOrUpdateGridItem(String container, fpEditGridViewRVItems.rvItemKind rvItemKind, String group, String key, String caption, Drawable icon, Object extraInfo, int order) {
        for (fpEditor editor:editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView container2 = (fpGatewayEditGridView)editor.getComponentReference();
                if (container2 != null) {
                    if (pBasics.isEquals(container,editor.getEditorName())) {
                        fpEditGridViewRVItems gridItems = container2.getRVButtons();
                        if (gridItems != null) {
                            gridItems.addItemOrUpdate(rvItemKind, group, key, caption, icon, extraInfo, order);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as addOrUpdateGridItem, but it calls addItem on the matching grid. An unknown
     * grid name adds nothing and raises no error.
     */
    private void addGridItem(String container, fpEditGridViewRVItems.rvItemKind rvItemKind, String group, String key, String caption, Drawable icon, Object extraInfo, int order) {
        for (fpEditor editor:editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView container2 = (fpGatewayEditGridView)editor.getComponentReference();
                if (container2 != null) {
                    if (pBasics.isEquals(container,editor.getEditorName())) {
                        fpEditGridViewRVItems gridItems = container2.getRVButtons();
                        if (gridItems != null) {
                            gridItems.addItem(rvItemKind, group, key, caption, icon, extraInfo, order);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the kitchen display and then kitchen devices 01 to 06 in order, stopping at the first
     * one found. For example, with only kitchen 03 configured, the display, 01 and 02 load as
     * null, 03 is found and 04 to 06 are never loaded.
     */
    public boolean isSuitableForKitchenOrder() {
        fpBaseDevice orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchenDisplay();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen01();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen02();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen03();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen04();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen05();
        if (orderDevice==null) orderDevice = (fpBaseDevice) dDevices.loadDeviceKitchen06();

        return (orderDevice!=null);
    }

    /**
     * True if any rendered grid holds the key. Grids without a component or without RV buttons are
     * skipped.
     */
    public final boolean hasGridItem(String key) {
        for (fpEditor editor:editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView container = (fpGatewayEditGridView) editor.getComponentReference();
                if (container != null) {
                    fpEditGridViewRVItems gridItems = container.getRVButtons();
                    if (gridItems != null)
                        if (gridItems.getItemByCode(key)!=null)
                            return true;
                }
            }
        }
        return false;
    }

    /**
     * Static accessors that give code outside the instance, such as the anonymous listeners, the
     * activity's context, item refresh and lookup, and the layout test.
     */
    public static Context getActivityContext(pConfiguration activity) {
        return activity.activityContext;
    }

    public static void refreshItemStates(pConfiguration configuration) {
        configuration.updateItemStates();
    }

    public static fpEditGridViewRVItems.rvItem lookupItem(pConfiguration configuration, String code) {
        return configuration.findItemByCode(code);
    }

    public static boolean isSimpleOrCloudLayout(pConfiguration configuration) {
        return configuration.isCloudOrSimpleInstall();
    }

    /**
     * True unless the install type is "1" and not cloud-managed, so it is the negation of
     * isFullMenu. For example, type "2" returns true, an unset type returns true, and type "1"
     * under cloud management returns true.
     */
    public final boolean isCloudOrSimpleInstall() {
        String tipoInstalacion = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        if (pBasics.isEquals(tipoInstalacion,"1")) {
            if (cCore.INSTANCE.isCloudManaged()) return true; else return false;
        }
        return true;
    }

    /**
     * Fills the two cloud tabs and attaches controlSelectListener to both grids. GRID1 gets
     * general, devices, setup data and other sections, with SRV added only when a core server is
     * suitable on type "1". GRID2 gets data clearing and backup. Both grids must already be
     * rendered, since their component references are cast directly.
     */
    public final void buildCloudConfigButtons() {
        fpEditGridViewRVItems gridItems = new fpEditGridViewRVItems();

        // The last argument sets the order. Sections 0 to 3 fix the order of the groups, and item
        // orders arrange the buttons within their group.
        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_general),null, null, 0);
        gridItems.addItem("GROUP_1", "LAN", cCommon.getLanguageString(R.string.Idiomas), getIconDrawable("a_menu_idiomas"), cCommon.AssistPagesEnum.None, 0);
        gridItems.addItem("GROUP_1", "LIC", cCommon.getLanguageString(R.string.Licenciar), getIconDrawable("a_menu_licenciar"), cCommon.AssistPagesEnum.Licencia, 1);
        gridItems.addItem("GROUP_1", "LIA", cCommon.getLanguageString(R.string.LicenciarActualizacion), getIconDrawable("a_menu_actualizar"), cCommon.AssistPagesEnum.LicenciaUpgrade, 2);
        if (cLicenseManager.isCoreServerSuitable()) {
            if (pBasics.isEquals("1",fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
                gridItems.addItem("GROUP_1", "SRV", cCommon.getLanguageString(R.string.EnableCoreServer), getIconDrawable("a_menu_core_server"),cCommon.AssistPagesEnum.EnableDisableCoreServer,2);
            }
        }

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_devices),null, null, 1);
        gridItems.addItem("GROUP_2", "DIS", cCommon.getLanguageString(R.string.Dispositivos), getIconDrawable("a_menu_devices"), cCommon.AssistPagesEnum.DispositivosSimple, 0);
        gridItems.addItem("GROUP_2", "TER", cCommon.getLanguageString(R.string.Terminales), getIconDrawable("a_menu_terminales"), cCommon.AssistPagesEnum.Terminales, 1);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_3", cCommon.getLanguageString(R.string.section_setupdata),null, null, 2);
        gridItems.addItem("GROUP_3", "EMP", cCommon.getLanguageString(R.string.Datos_Empresa), getIconDrawable("a_menu_empresa"), cCommon.AssistPagesEnum.InfoEmpresa, 0);
        gridItems.addItem("GROUP_3", "TTI", cCommon.getLanguageString(R.string.TIPOS_TICKET), getIconDrawable("a_menu_tiposticket"), cCommon.AssistPagesEnum.TiposTicket, 1);
        gridItems.addItem("GROUP_3", "GP1", cCommon.getLanguageString(R.string.Grupo_de_Produccion), getIconDrawable("a_menu_produccion"), cCommon.AssistPagesEnum.Produccion, 2);
        gridItems.addItem("GROUP_3", "PUE", cCommon.getLanguageString(R.string.Zonas_y_Puestos_de_Consumo), getIconDrawable("a_menu_puestos"), cCommon.AssistPagesEnum.Puestos, 3);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_4", cCommon.getLanguageString(R.string.section_others),null, null, 3);
        gridItems.addItem("GROUP_4", "PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), getIconDrawable("a_menu_propiedades"), cCommon.AssistPagesEnum.Parametros, 1);
        gridItems.addItem("GROUP_4", "OOS", cCommon.getLanguageString(R.string.list_out_out_stock_products), getIconDrawable("a_menu_oos"), cCommon.AssistPagesEnum.OUT_OF_STOCK, 2);

        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setButtons(gridItems);
        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        fpEditGridViewRVItems gridItems2 = new fpEditGridViewRVItems();

        gridItems2.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_deletedata),null, null, 0);
        gridItems2.addItem("GROUP_1", "VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), getIconDrawable("database_delete_ventas"), cCommon.AssistPagesEnum.BorradoVentas, 0);
        gridItems2.addItem("GROUP_1", "VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), getIconDrawable("database_delete"), cCommon.AssistPagesEnum.BorradoTotal, 1);

        gridItems2.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_backup),null, null, 1);
        gridItems2.addItem("GROUP_2", "BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), getIconDrawable("database_backup"), cCommon.AssistPagesEnum.Backup, 0);

        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setButtons(gridItems2);
        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(controlSelectListener);
    }

    /**
     * Fills all five full-layout grids and attaches controlSelectListener to each. GRID1 holds
     * general, basics, devices and setup data. GRID2 holds advanced maintenance, GRID3 products
     * and tables, GRID4 other maintenance, and GRID5 import, export, data clearing and backup.
     */
    public final void buildFullConfigButtons() {
        fpEditGridViewRVItems gridItems = new fpEditGridViewRVItems();

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_general),null, null, 0);
        gridItems.addItem("GROUP_1", "LAN", cCommon.getLanguageString(R.string.Idiomas), getIconDrawable("a_menu_idiomas"), cCommon.AssistPagesEnum.None, 0);
        gridItems.addItem("GROUP_1", "LIC", cCommon.getLanguageString(R.string.Licenciar), getIconDrawable("a_menu_licenciar"), cCommon.AssistPagesEnum.Licencia, 1);
        gridItems.addItem("GROUP_1", "LIA", cCommon.getLanguageString(R.string.LicenciarActualizacion), getIconDrawable("a_menu_actualizar"), cCommon.AssistPagesEnum.LicenciaUpgrade, 2);
        gridItems.addItem("GROUP_1", "LIS", cCommon.getLanguageString(R.string.LICENCIASCLI), getIconDrawable("a_menu_licenciascli"), cCommon.AssistPagesEnum.LicenciasCli, 3);
        gridItems.addItem("GROUP_1", "DEM", cCommon.getLanguageString(R.string.CargaDemo), getIconDrawable("a_menu_demo"), cCommon.AssistPagesEnum.Demo, 4);
        if (cLicenseManager.isCoreServerSuitable()) {
            if (pBasics.isEquals("1",fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
                gridItems.addItem("GROUP_1", "SRV", cCommon.getLanguageString(R.string.EnableCoreServer), getIconDrawable("a_menu_core_server"),cCommon.AssistPagesEnum.EnableDisableCoreServer,5);
            }
        }

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_basics),null, null, 1);
        gridItems.addItem("GROUP_2", "MOD", cCommon.getLanguageString(R.string.Modelos), getIconDrawable("a_menu_modelos"), cCommon.AssistPagesEnum.Modelo, 0);
        gridItems.addItem("GROUP_2", "REG", cCommon.getLanguageString(R.string.Regiones), getIconDrawable("a_menu_region"), cCommon.AssistPagesEnum.Region, 1);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_3", cCommon.getLanguageString(R.string.section_devices),null, null, 2);
        gridItems.addItem("GROUP_3", "DIS", cCommon.getLanguageString(R.string.Dispositivos), getIconDrawable("a_menu_devices"), cCommon.AssistPagesEnum.DispositivosSimple, 0);
        gridItems.addItem("GROUP_3", "TER", cCommon.getLanguageString(R.string.Terminales), getIconDrawable("a_menu_terminales"), cCommon.AssistPagesEnum.Terminales, 1);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_4", cCommon.getLanguageString(R.string.section_setupdata),null, null, 3);
        gridItems.addItem("GROUP_4", "EMP", cCommon.getLanguageString(R.string.Datos_Empresa), getIconDrawable("a_menu_empresa"), cCommon.AssistPagesEnum.InfoEmpresa, 1);
        gridItems.addItem("GROUP_4", "DIV", cCommon.getLanguageString(R.string.Divisas), getIconDrawable("a_menu_divisas"), cCommon.AssistPagesEnum.Divisas, 2);
        gridItems.addItem("GROUP_4", "IMP", cCommon.getLanguageString(R.string.Impuestos), getIconDrawable("a_menu_taxes"), cCommon.AssistPagesEnum.Impuestos, 3);
        gridItems.addItem("GROUP_4", "MED", cCommon.getLanguageString(R.string.Medios_de_Pago), getIconDrawable("a_menu_mediopago"), cCommon.AssistPagesEnum.MediosPago, 4);
        gridItems.addItem("GROUP_4", "USR", cCommon.getLanguageString(R.string.Usuarios), getIconDrawable("a_menu_usuarios"), cCommon.AssistPagesEnum.Usuarios, 5);
        gridItems.addItem("GROUP_4", "US2", cCommon.getLanguageString(R.string.Cambiar_Contrasenya_Admin), getIconDrawable("a_menu_usuario_admin"), cCommon.AssistPagesEnum.PasswordAdmin, 6);
        gridItems.addItem("GROUP_4", "IDI", cCommon.getLanguageString(R.string.Idiomas_textos), getIconDrawable("a_menu_idioma"), cCommon.AssistPagesEnum.Idiomas, 7);
        gridItems.addItem("GROUP_4", "TTI", cCommon.getLanguageString(R.string.TIPOS_TICKET), getIconDrawable("a_menu_tiposticket"), cCommon.AssistPagesEnum.TiposTicket, 8);
        gridItems.addItem("GROUP_4", "TSE", cCommon.getLanguageString(R.string.TIPOS_SERVICIO), getIconDrawable("a_menu_tipos_servicio"), cCommon.AssistPagesEnum.TiposServicio, 9);

        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setButtons(gridItems);
        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        //
        // Mantenimientos avanzados
        //

        fpEditGridViewRVItems gridItems2 = new fpEditGridViewRVItems();

        // These items are added with a null group and no section items, so the advanced
        // maintenance grid has no headers. Each yes/no button comes just before its editing button
        // through the order values 0 to 11.
        gridItems2.addItem(null, "DI0", cCommon.getLanguageString(R.string._DIFERENCIACIONES_), getIconDrawable("a_menu_diferenciaciones_yesno"), cCommon.AssistPagesEnum.DiferenciacionesSINO, 0);
        gridItems2.addItem(null, "DI1", cCommon.getLanguageString(R.string.Diferenciaciones), getIconDrawable("a_menu_diferenciaciones"), cCommon.AssistPagesEnum.Diferenciaciones, 1);
        gridItems2.addItem(null, "PR0", cCommon.getLanguageString(R.string._CLASIFICACIONES_), getIconDrawable("a_menu_clasificaciones_yesno"), cCommon.AssistPagesEnum.ClasificacionesSINO, 2);
        gridItems2.addItem(null, "PR1", cCommon.getLanguageString(R.string.Clasificaciones), getIconDrawable("a_menu_clasificaciones"), cCommon.AssistPagesEnum.Clasificaciones, 3);
        gridItems2.addItem(null, "MO0", cCommon.getLanguageString(R.string._MODIFICADORES_), getIconDrawable("a_menu_modificadores_yesno"), cCommon.AssistPagesEnum.ModificadoresSINO, 4);
        gridItems2.addItem(null, "MO1", cCommon.getLanguageString(R.string.Modificadores), getIconDrawable("a_menu_modificadores"), cCommon.AssistPagesEnum.Modificadores, 5);
        gridItems2.addItem(null, "PA0", cCommon.getLanguageString(R.string._PACKS_), getIconDrawable("a_menu_packs_yesno"), cCommon.AssistPagesEnum.PacksSINO, 6);
        gridItems2.addItem(null, "PA1", cCommon.getLanguageString(R.string.Packs), getIconDrawable("a_menu_packs"), cCommon.AssistPagesEnum.Packs, 7);
        gridItems2.addItem(null, "GP0", cCommon.getLanguageString(R.string._GRUPOSPRODUCCION_), getIconDrawable("a_menu_produccion_yesno"), cCommon.AssistPagesEnum.ProduccionSINO, 8);
        gridItems2.addItem(null, "GP1", cCommon.getLanguageString(R.string.Grupo_de_Produccion), getIconDrawable("a_menu_produccion"), cCommon.AssistPagesEnum.Produccion, 9);
        gridItems2.addItem(null, "OR0", cCommon.getLanguageString(R.string._ORDENCOCINA_), getIconDrawable("a_menu_order_sino"), cCommon.AssistPagesEnum.OrdenPreparacionSINO, 10);
        gridItems2.addItem(null, "OR1", cCommon.getLanguageString(R.string.Orden_de_Preparacion), getIconDrawable("a_menu_order"), cCommon.AssistPagesEnum.OrdenPreparacion, 11);

        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setButtons(gridItems2);
        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        fpEditGridViewRVItems gridItems3 = new fpEditGridViewRVItems();

        gridItems3.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_products),null, null, 0);
        gridItems3.addItem("GROUP_1", "ART", cCommon.getLanguageString(R.string.Articulos), getIconDrawable("a_menu_articulos"), cCommon.AssistPagesEnum.Articulos, 0);
        gridItems3.addItem("GROUP_1", "TAR", cCommon.getLanguageString(R.string.Tarifas), getIconDrawable("a_menu_tarifas"), cCommon.AssistPagesEnum.Tarifas, 1);
        gridItems3.addItem("GROUP_1", "TAA", cCommon.getLanguageString(R.string.Tarifas_Adv_), getIconDrawable("a_menu_tarifas_rapido"), cCommon.AssistPagesEnum.TarifasAvanzadas, 2);

        gridItems3.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_tables),null, null, 1);
        gridItems3.addItem("GROUP_2", "ZO0", cCommon.getLanguageString(R.string._ZONAS_Y_PUESTOS_), getIconDrawable("a_menu_ivaincluido"), cCommon.AssistPagesEnum.ZonasSINO, 0);
        gridItems3.addItem("GROUP_2", "PUE", cCommon.getLanguageString(R.string.Zonas_y_Puestos_de_Consumo), getIconDrawable("a_menu_puestos"), cCommon.AssistPagesEnum.Puestos, 1);

        ((fpGatewayEditGridView)this.findEditorByName("GRID3").getComponentReference()).setButtons(gridItems3);
        ((fpGatewayEditGridView)this.findEditorByName("GRID3").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        //
        // Otros
        //


        fpEditGridViewRVItems gridItems4 = new fpEditGridViewRVItems();
        // GRID4 also starts without sections. updateItemStates later adds the tips, gateway,
        // fiscal and integrations sections here for full-menu installs.
        gridItems4.addItem(null, "DTO", cCommon.getLanguageString(R.string.Descuentos), getIconDrawable("a_menu_dto"), cCommon.AssistPagesEnum.Descuentos, 0);
        gridItems4.addItem(null, "CLI", cCommon.getLanguageString(R.string.Clientes), getIconDrawable("a_menu_clientes"), cCommon.AssistPagesEnum.Clientes, 1);
        gridItems4.addItem(null, "PRO", cCommon.getLanguageString(R.string.Proveedores), getIconDrawable("a_menu_proveedores"), cCommon.AssistPagesEnum.Proveedores, 2);
        gridItems4.addItem(null, "PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), getIconDrawable("a_menu_propiedades"), cCommon.AssistPagesEnum.Parametros, 3);
        gridItems4.addItem(null, "OOS", cCommon.getLanguageString(R.string.list_out_out_stock_products), getIconDrawable("a_menu_oos"), cCommon.AssistPagesEnum.OUT_OF_STOCK, 4);

        ((fpGatewayEditGridView)this.findEditorByName("GRID4").getComponentReference()).setButtons(gridItems4);
        ((fpGatewayEditGridView)this.findEditorByName("GRID4").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        //
        // Utilidades....
        //

        fpEditGridViewRVItems gridItems5 = new fpEditGridViewRVItems();

        // GRID5 holds three sections with orders 0 to 2. The VDV, VTO, IMM and EXP buttons placed
        // here are the ones that updateItemStates enables by the utilities permission.
        gridItems5.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_importexport),null, null, 0);
        gridItems5.addItem("GROUP_1", "IMM", cCommon.getLanguageString(R.string.Importacion_de_Datos), getIconDrawable("a_menu_import"), cCommon.AssistPagesEnum.ImportarDatos, 0);
        gridItems5.addItem("GROUP_1", "EXP", cCommon.getLanguageString(R.string.Exportacion_de_Datos), getIconDrawable("a_menu_export"), cCommon.AssistPagesEnum.ExportarDatos, 1);

        gridItems5.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_deletedata),null, null, 1);
        gridItems5.addItem("GROUP_2", "VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), getIconDrawable("database_delete_ventas"), cCommon.AssistPagesEnum.BorradoVentas, 0);
        gridItems5.addItem("GROUP_2", "VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), getIconDrawable("database_delete"), cCommon.AssistPagesEnum.BorradoTotal, 1);

        gridItems5.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_3", cCommon.getLanguageString(R.string.section_backup),null, null, 2);
        gridItems5.addItem("GROUP_3", "BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), getIconDrawable("database_backup"), cCommon.AssistPagesEnum.Backup, 0);

        ((fpGatewayEditGridView)this.findEditorByName("GRID5").getComponentReference()).setButtons(gridItems5);
        ((fpGatewayEditGridView)this.findEditorByName("GRID5").getComponentReference()).setOnControlSelectListener(controlSelectListener);

    }

    /**
     * Fills the two tabs for install type "3". GRID1 holds language, license and the CAN server
     * button along with devices, ticket types and parameters. GRID2 holds data clearing and
     * backup. Both get controlSelectListener.
     */
    public final void buildAndroidServerButtons() {
        fpEditGridViewRVItems gridItems = new fpEditGridViewRVItems();

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_general),null, null, 0);
        gridItems.addItem("GROUP_1", "LAN", cCommon.getLanguageString(R.string.Idiomas), getIconDrawable("a_menu_idiomas"), cCommon.AssistPagesEnum.None, 0);
        gridItems.addItem("GROUP_1", "LIC", cCommon.getLanguageString(R.string.Licenciar), getIconDrawable("a_menu_licenciar"), cCommon.AssistPagesEnum.Licencia, 1);
        gridItems.addItem("GROUP_1", "CAN", cCommon.getLanguageString(R.string.__AndroidServer), getIconDrawable("a_menu_android"), cCommon.AssistPagesEnum.AndroidServer, 2);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_devices),null, null, 1);
        gridItems.addItem("GROUP_2", "DIS", cCommon.getLanguageString(R.string.Dispositivos), getIconDrawable("a_menu_devices"), cCommon.AssistPagesEnum.DispositivosSimple, 0);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_3", cCommon.getLanguageString(R.string.section_setupdata),null, null, 2);
        gridItems.addItem("GROUP_3", "TTI", cCommon.getLanguageString(R.string.TIPOS_TICKET), getIconDrawable("a_menu_tiposticket"), cCommon.AssistPagesEnum.TiposTicket, 0);

        gridItems.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_4", cCommon.getLanguageString(R.string.section_others),null, null, 3);
        gridItems.addItem("GROUP_4", "PAR", cCommon.getLanguageString(R.string.Parametros_adicionales), getIconDrawable("a_menu_propiedades"), cCommon.AssistPagesEnum.Parametros, 1);

        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setButtons(gridItems);
        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        fpEditGridViewRVItems gridItems2 = new fpEditGridViewRVItems();

        gridItems2.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_1", cCommon.getLanguageString(R.string.section_deletedata),null, null, 0);
        gridItems2.addItem("GROUP_1", "VDV", cCommon.getLanguageString(R.string.Vaciado_datos_de_ventas), getIconDrawable("database_delete_ventas"), cCommon.AssistPagesEnum.BorradoVentas, 0);
        gridItems2.addItem("GROUP_1", "VTO", cCommon.getLanguageString(R.string.Vaciado_bases_de_datos), getIconDrawable("database_delete"), cCommon.AssistPagesEnum.BorradoTotal, 1);

        gridItems2.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "GROUP_2", cCommon.getLanguageString(R.string.section_backup),null, null, 1);
        gridItems2.addItem("GROUP_2", "BCK", cCommon.getLanguageString(R.string.Copia_de_Seguridad), getIconDrawable("database_backup"), cCommon.AssistPagesEnum.Backup, 0);

        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setButtons(gridItems2);
        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(controlSelectListener);
    }

    /**
     * Creates an anchored action bar that reuses the activity's inherited menus and the
     * layoutActionsPDA parent. Its single Continuar action reaches doAction, which closes the
     * screen.
     */
    public void setConfigurationActions() {
        this.GenericActionBar = new fpActionBar(activityContext);
        this.GenericActionBar.ActivityMenu = this.ActivityMenu;
        this.GenericActionBar.DrawerMenu = this.DrawerMenu;
        this.GenericActionBar.setParentView(this.layoutActionsPDA);

        this.GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        this.GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar),"aa_continuar"));
        this.GenericActionBar.CreateVisualComponent();
        this.GenericActionBar.Show();
    }

    /**
     * Keeps the navigation bar in step when the tab component changes page, for example on a
     * swipe. It attaches the listener to the CONTAINER editor's rendered tab component, so it must
     * run after the editors are rendered.
     */
    public final void bindPageSelection() {
        for (fpEditor editor:editors) {
            if (pBasics.isEquals(editor.getEditorName(),"CONTAINER")) {
               fpEditTabComponent container = (fpEditTabComponent) ((fpGatewayEditTabComponent)editor.getComponentReference()).getComponent();
               container.setOnPageSelected(new fpEditTabComponent.IOnPageSelected() {
                   @Override
                   public void pageSelected(int page) {
                       // In the two-tab layouts page 0 maps to page_generic and page 1 to
                       // page_other. In the full layout pages 0 to 4 map to generic, advanced,
                       // sales, other and utils. An unmapped page leaves setItem at 0.
                       int currentSelected = ((BottomNavigationView)findViewById(R.id.configuration_navigation)).getSelectedItemId();
                       int setItem = 0;
                       if (isSimpleOrCloudLayout(pConfiguration.this)) {
                           switch (page) {
                               case 0:
                                   setItem = R.id.page_generic;
                                   break;
                               case 1:
                                   setItem = R.id.page_other;
                                   break;
                           }
                       } else {
                           switch (page) {
                               case 0:
                                   setItem = R.id.page_generic;
                                   break;
                               case 1:
                                   setItem = R.id.page_advanced;
                                   break;
                               case 2:
                                   setItem = R.id.page_sales;
                                   break;
                               case 3:
                                   setItem = R.id.page_other;
                                   break;
                               case 4:
                                   setItem = R.id.page_utils;
                                   break;
                           }
                       }
                       // The bar is updated only when the mapped item differs from the selected
                       // one and a mapping exists. Selecting it calls the navigation listener,
                       // which sets the page again, and the equal ids stop that exchange from
                       // repeating.
                       if ((currentSelected != setItem) && (setItem != 0)) ((BottomNavigationView)findViewById(R.id.configuration_navigation)).setSelectedItemId(setItem);
                   }
               });
            }
        }
    }
}
