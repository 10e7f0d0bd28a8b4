/*
 * Shows a reports menu: four grids of report buttons on hidden-caption tab pages, switched through
 * a bottom navigation bar, where tapping a button starts pReportsLauncher for that report.
 * onCreate stores the context and calls setScreenView. setScreenView inflates the layout, header,
 * scale visor and navigation, then calls createEditors. createEditors builds the editor list,
 * creates the components, links tab selection back to the navigation, fills the grids and disables
 * buttons by permission, connection kind and license. The editors list is shared state, and page
 * access assumes the container editor sits at index 0. A configuration change rebuilds the whole
 * screen and restores the current page.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.components.fpEditTabComponent;
import com.selvorix.base.data.fpComponentCreator;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.assist.GridLayoutSetter;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Activity for the reports menu; all of its screen state lives in the fields below and is rebuilt
 * by setScreenView.
 */
public class pReports extends cGenericActivity {
    public static final String TAG = "pReports";

    /**
     * Set to this in onCreate and null before then; used for component creation, the launcher
     * Intent and the action bar.
     */
    public Context context;
    /**
     * Read in onCreate from the "CODIGOINFORME" intent extra, falling back to the value of
     * InformePagesEnum.None when the extra is absent.
     */
    public cCommon.InformePagesEnum DEFAULT_INFORME;
    /**
     * Ordered editor definitions; createEditors clears and refills it, always putting CONTAINER at
     * index 0, which getPageActual and setPageActual rely on.
     */
    public ArrayList<fpEditor> editors=new ArrayList<>();
    /**
     * Parent view into which fpComponentCreator places the generated tab container and grids.
     */
    public LinearLayout bodyLayout;

    /**
     * Hooks the container's page-change callback so swiping or switching tabs also moves the
     * bottom navigation; it casts the component reference, so it runs only after the components
     * exist in createEditors.
     */
    private void bindContainerPageSelection() {
        for (fpEditor editor : editors) {
            if (pBasics.isEquals(editor.getEditorName(), "CONTAINER")) {
                fpGatewayEditTabComponent tab = (fpGatewayEditTabComponent) editor.getComponentReference();
                fpEditTabComponent comp = (fpEditTabComponent) tab.getComponent();
                comp.setOnPageSelected(new fpEditTabComponent.IOnPageSelected() {
                    @Override
                    public void pageSelected(int index) {
                        BottomNavigationView navigationView = findViewById(R.id.reports_navigation);
                        // Keep the bottom navigation in sync with the selected tab page
                        int target = 0;
                        // Index to menu item mapping mirrors the navigation listener in
                        // setScreenView: 0 fiscal, 1 basics, 2 advanced, 3 lists; any other index
                        // leaves target at 0 and nothing is selected.
                        switch (index) {
                            case 0: target = R.id.page_fiscal; break;
                            case 1: target = R.id.page_basics; break;
                            case 2: target = R.id.page_advanced; break;
                            case 3: target = R.id.page_lists; break;
                        }
                        // Selecting a navigation item calls its listener, which sets the tab page
                        // again; skipping when already selected stops that round trip, e.g. tab 2
                        // with page_advanced already checked does nothing.
                        if (navigationView.getSelectedItemId() != target && target != 0) {
                            navigationView.setSelectedItemId(target);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unknown codes are ignored, so callers may disable items that this configuration never added
     * to any grid.
     */
    private void setButtonEnabled(String code, boolean enabled) {
        fpEditGridViewRVItems.rvItem item = findButtonItemByCode(code);
        if (item != null) item.setEnabled(enabled);
    }

    /**
     * Only ever disables buttons and never re-enables them, so calling it again can narrow but
     * never widen what the user may tap.
     */
    private void disableRestrictedItems() {
        // Without the Z permission, INZ and INZN are both disabled whatever USE_INFORMEZ holds;
        // GRID3 contains only one of them, so the other lookup finds nothing and is skipped.
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PERMISO_Z)) {
            String useInformeZ = fpConfigData.getConfig("CLNT", "USE_INFORMEZ");
            if (pBasics.isEquals("A", useInformeZ)) {
                setButtonEnabled("INZ", false);
            } else {
                setButtonEnabled("INZ", false);
            }
            if (pBasics.isEquals("A", useInformeZ)) {
                setButtonEnabled("INZN", false);
            } else {
                setButtonEnabled("INZN", false);
            }
        }

        // The android and windows connection kinds lose TDE and LDE; any other kind falls out of
        // the switch with those buttons untouched.
        switch (cCore.INSTANCE.getConnectionKind()) {
            case android:
            case windows:
                setButtonEnabled("TDE", false);
                setButtonEnabled("LDE", false);
                break;
        }
        // License kind ONE disables seven buttons across GRID2 and GRID4, including TDE and LDE
        // again.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) {
            setButtonEnabled("CTA", false);
            setButtonEnabled("TME", false);
            setButtonEnabled("VTR", false);
            setButtonEnabled("CLA", false);
            setButtonEnabled("TDE", false);
            setButtonEnabled("LDE", false);
            setButtonEnabled("PRO", false);
        }
        // A core license without the database_upgrade add-on disables another set; CTA and CLA can
        // already be off from the check above, and disabling twice has no extra effect.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                setButtonEnabled("TIP", false);
                setButtonEnabled("CAN", false);
                setButtonEnabled("CME", false);
                setButtonEnabled("CTA", false);
                setButtonEnabled("BEN", false);
                setButtonEnabled("CLA", false);
                setButtonEnabled("WWE", false);
            }
        }
    }

    /**
     * Static wrapper used by the grid listener through pReports.this; returns null when no grid
     * holds the code.
     */
    public static fpEditGridViewRVItems.rvItem findGridItem(pReports receiver, String code) {
        return receiver.findButtonItemByCode(code);
    }

    /**
     * Returns the stored context, which stays null if called before onCreate.
     */
    public static Context getActivityContext(pReports receiver) {
        return receiver.context;
    }

    /**
     * Linear search returning the first editor with a matching name, or null; callers dereference
     * the result directly, so CONTAINER, TAB1-TAB4 and GRID1-GRID4 must already be in the list.
     */
    private fpEditor findEditorByName(String name) {
        for (fpEditor editor : editors) {
            if (pBasics.isEquals(editor.getEditorName(), name)) {
                return editor;
            }
        }
        return null;
    }

    private Drawable getMenuIcon(String id) {
        return cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, id, "");
    }

    /**
     * Searches ButtonsGrid editors in list order, which is GRID3, GRID2, GRID4, GRID1, and returns
     * the first match, so codes must be unique across grids. Grids whose button set is still null
     * are skipped.
     */
    private fpEditGridViewRVItems.rvItem findButtonItemByCode(String code) {
        for (fpEditor editor : editors) {
            if (editor.getEditorKind() == pEnum.EditorKindEnum.ButtonsGrid) {
                fpGatewayEditGridView gridView = (fpGatewayEditGridView) editor.getComponentReference();
                fpEditGridViewRVItems items = gridView.getRVButtons();
                if (items != null) {
                    fpEditGridViewRVItems.rvItem item = items.getItemByCode(code);
                    if (item != null) return item;
                }
            }
        }
        return null;
    }

    /**
     * One listener shared by all four grids; the tag it receives is treated as the item code
     * string.
     */
    public fpGatewayEditGridView.OnControlSelectListener controlSelectListener = new fpGatewayEditGridView.OnControlSelectListener() {
        @Override
        public void onSelect(Object source, Object tag, boolean longClick, int buttonPos) {
            // The tag is cast to String and looked up again so the item's extra can be read; a
            // null item does nothing.
            fpEditGridViewRVItems.rvItem item = findGridItem(pReports.this, (String) tag);
            if (item != null) {
                Intent informePopup = new Intent(pReports.this.context, pReportsLauncher.class);
                Bundle b = new Bundle();
                // The item's extra must be an InformePagesEnum; its value() goes out as the
                // "LAUNCH" integer, e.g. tapping VTM sends MonthlySales.value(), and the launcher
                // starts with request code 30.
                informePopup.putExtra("LAUNCH", Integer.valueOf(((cCommon.InformePagesEnum) item.getInfoExtra()).value()));
                pReports.this.startActivityForResult(informePopup, 30);
            }
        }

        // Long presses are deliberately ignored.
        @Override
        public void onLongSelect(Object source, Object tag, int buttonPos) {

        }
    };

    /**
     * Called from onCreate and onConfigurationChanged. createContent must come first so the
     * findViewById lookups below resolve, bodyLayout must be set before createEditors, and the
     * action bar is built last.
     */
    private void setScreenView() {
        this.createContent(R.layout.fpos_reports, R.string.Informes);

        LinearLayout layout=(LinearLayout)this.findViewById(R.id.layout_reports);
        layout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

        LinearLayout nPane = this.findViewById(R.id.menu_cabecera);
        MountCabecera(context, nPane);

        // El panel del visor de peso
        nPane = this.findViewById(R.id.layout_scale_visor);
        // The scale visor is shown for an other-screen location with empty callbacks, so weight
        // changes need no reaction here.
        this.computeScaleVisor(nPane, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {
            }

            @Override
            public void weightChanged() {
            }
        });

        // Creamos el body de la pantalla

        bodyLayout = this.findViewById(R.id.informes_body);

        // In forced full screen, the window-inset listener is removed and the padding is zeroed so
        // the navigation bar does not get extra inset space.
        if (pBasics.forceFullScreen()) {
            BottomNavigationView navigationView = (BottomNavigationView) this.findViewById(R.id.reports_navigation);
            navigationView.setOnApplyWindowInsetsListener(null);
            navigationView.setPadding(0, 0, 0, 0);
        }

        BottomNavigationView navigationView = this.findViewById(R.id.reports_navigation);
        navigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each navigation item selects its tab page (fiscal 0, basics 1, advanced
                        // 2, lists 3); returning false for an unknown id leaves that item
                        // unselected.
                        switch (item.getItemId()) {
                            case R.id.page_advanced:
                                setPageActual(2);
                                return true;
                            case R.id.page_basics:
                                setPageActual(1);
                                return true;
                            case R.id.page_fiscal:
                                setPageActual(0);
                                return true;
                            case R.id.page_lists:
                                setPageActual(3);
                                return true;
                        }
                        return false;
                    }
                });
        // ColorStateList uses the first state set that matches, so checked must come before the
        // unchecked entry, with colours in the same order.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] {-android.R.attr.state_checked }, // unchecked
        };
        int[] colors = new int[] {
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tabicon_checked", ""),
                cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "tabicon_unchecked", "")
        };
        // One state list tints both the labels and the icons.
        ColorStateList csl = new ColorStateList(states, colors);
        navigationView.setItemTextColor(csl);
        navigationView.setItemIconTintList(csl);

        // createEditors needs bodyLayout and the navigation bar prepared above; setReportsActions
        // then adds the action bar below the content.
        this.createEditors();
        this.setReportsActions();
    }

    /**
     * Fills each grid with its buttons and attaches the shared listener. The addItem arguments are
     * parent section, code, caption, icon, report page extra and position. Section rows use the
     * Section kind with no parent, and positions restart at 0 inside each section.
     */
    private void buildReportItems() {
        fpEditGridViewRVItems items;

        // GRID1 holds a flat list with no sections.
        items = new fpEditGridViewRVItems();
        items.addItem(null, "FAM", cCommon.getLanguageString(R.string.Lista_de_Familias), getMenuIcon("a_menu_report_listfamilies"), cCommon.InformePagesEnum.Families, 0);
        items.addItem(null, "ART", cCommon.getLanguageString(R.string.Lista_de_Articulos), getMenuIcon("a_menu_report_listproducts"), cCommon.InformePagesEnum.Products, 1);
        items.addItem(null, "CLI", cCommon.getLanguageString(R.string.Lista_de_Clientes), getMenuIcon("a_menu_report_listcustomers"), cCommon.InformePagesEnum.Customers, 2);
        items.addItem(null, "PRO", cCommon.getLanguageString(R.string.Lista_de_Proveedores), getMenuIcon("a_menu_report_listproviders"), cCommon.InformePagesEnum.Suppliers, 3);
        items.addItem(null, "TAR", cCommon.getLanguageString(R.string.Lista_de_Tarifas), getMenuIcon("a_menu_report_listprices"), cCommon.InformePagesEnum.PriceLevels, 4);

        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setButtons(items);
        ((fpGatewayEditGridView)this.findEditorByName("GRID1").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        // GRID2 has two sections, sales at position 0 and fiscal sales at position 1.
        items = new fpEditGridViewRVItems();
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_SALES", cCommon.getLanguageString(R.string.section_sales), null, null, 0);
        items.addItem("SECTION_SALES","TIK", cCommon.getLanguageString(R.string.Lista_de_Tickets), getMenuIcon("a_menu_report_receiptlist"), cCommon.InformePagesEnum.Tickets, 0);
        items.addItem("SECTION_SALES","VTM", cCommon.getLanguageString(R.string.Ventas_Mensuales), getMenuIcon("a_menu_report_monthlysales"), cCommon.InformePagesEnum.MonthlySales, 1);
        items.addItem("SECTION_SALES","VAR", cCommon.getLanguageString(R.string.Ventas_por_Articulo), getMenuIcon("a_menu_report_salesbyproduct"), cCommon.InformePagesEnum.SalesByProduct, 2);
        items.addItem("SECTION_SALES","VFA", cCommon.getLanguageString(R.string.Ventas_por_Familia), getMenuIcon("a_menu_report_salesbyfamily"), cCommon.InformePagesEnum.SalesByDepartment, 3);
        items.addItem("SECTION_SALES","VME", cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago), getMenuIcon("a_menu_report_salesbypaymentmethod"), cCommon.InformePagesEnum.SalesByPaymentMethod, 4);
        items.addItem("SECTION_SALES","VUS", cCommon.getLanguageString(R.string.Ventas_por_Usuario), getMenuIcon("a_menu_report_salesbyuser"), cCommon.InformePagesEnum.SalesByUser, 5);
        items.addItem("SECTION_SALES","VIM", cCommon.getLanguageString(R.string.Ventas_por_Impuesto), getMenuIcon("a_menu_report_salesbytax"), cCommon.InformePagesEnum.SalesByTax, 6);
        items.addItem("SECTION_SALES","TIP", cCommon.getLanguageString(R.string.Propinas), getMenuIcon("a_menu_report_tips"), cCommon.InformePagesEnum.Tips, 7);
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_FISCALSALES", cCommon.getLanguageString(R.string.section_fiscalsales), null, null, 1);
        items.addItem("SECTION_FISCALSALES","VFI", cCommon.getLanguageString(R.string.Ventas_Fiscales), getMenuIcon("a_menu_report_fiscalsales"), cCommon.InformePagesEnum.FiscalSales, 0);
        items.addItem("SECTION_FISCALSALES","IDI", cCommon.getLanguageString(R.string.Impuestos_Dia), getMenuIcon("a_menu_report_fiscalsalesbyday"), cCommon.InformePagesEnum.DailyTax, 1);
        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setButtons(items);
        ((fpGatewayEditGridView)this.findEditorByName("GRID2").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        items = new fpEditGridViewRVItems();
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_XZREPORTS", cCommon.getLanguageString(R.string.section_xzreports), null, null, 0);
        // INX and INZN are offered only when USE_INFORMEZ is "A" and the connection kind is local;
        // otherwise a single INZ item is added, e.g. "A" on a windows connection still yields INZ.
        if (pBasics.isEquals("A",fpConfigData.getConfig("CLNT","USE_INFORMEZ")) && (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local)) {
            items.addItem("SECTION_XZREPORTS","INX", cCommon.getLanguageString(R.string.Informe_X), getMenuIcon("a_menu_report_x"), cCommon.InformePagesEnum.ReportX, 0);
            items.addItem("SECTION_XZREPORTS","INZN", cCommon.getLanguageString(R.string.Informe_Z), getMenuIcon("a_menu_report_z"), cCommon.InformePagesEnum.ReportZClosed, 1);
        } else {
            items.addItem("SECTION_XZREPORTS","INZ", cCommon.getLanguageString(R.string.Informe_Z), getMenuIcon("a_menu_report_z"), cCommon.InformePagesEnum.ReportZ, 0);
        }
        // With the Belgium fiscal engine, the electronic journal section is left out, leaving
        // GRID3 with only the X/Z section.
        if (cTicket.getFiscalEngineInternal()!= cCore.FISCAL_ENGINES.Belgium) {
            items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_EJOURNAL", cCommon.getLanguageString(R.string.section_ejournal), null, null, 1);
            items.addItem("SECTION_EJOURNAL","RFI", cCommon.getLanguageString(R.string.Rollo_Fiscal), getMenuIcon("a_menu_report_fiscalroll"), cCommon.InformePagesEnum.ElectronicJournal, 0);
        }
        ((fpGatewayEditGridView)this.findEditorByName("GRID3").getComponentReference()).setButtons(items);
        ((fpGatewayEditGridView)this.findEditorByName("GRID3").getComponentReference()).setOnControlSelectListener(controlSelectListener);

        // GRID4 carries five sections at positions 0 to 4.
        items = new fpEditGridViewRVItems();
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_COMPARATIVES", cCommon.getLanguageString(R.string.section_comparatives), null, null, 0);
        items.addItem("SECTION_COMPARATIVES", "CAN", cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas), getMenuIcon("a_menu_chart1"), cCommon.InformePagesEnum.YearlyEvolution, 0);
        items.addItem("SECTION_COMPARATIVES", "CME", cCommon.getLanguageString(R.string.Comparativa_Mensual_Ventas), getMenuIcon("a_menu_chart1"), cCommon.InformePagesEnum.MonthlyEvolution, 1);
        items.addItem("SECTION_COMPARATIVES", "CTA", cCommon.getLanguageString(R.string.Comparativa_de_Tarifas), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.PriceLevelsComparison, 2);
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_CUSTOMER", cCommon.getLanguageString(R.string.section_customersales), null, null, 1);
        items.addItem("SECTION_CUSTOMER", "VCL", cCommon.getLanguageString(R.string.Ventas_por_Cliente), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.SalesByCustomer, 0);
        items.addItem("SECTION_CUSTOMER", "TPC", cCommon.getLanguageString(R.string.Tickets_por_Cliente), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.ReceiptsByCustomer, 1);
        items.addItem("SECTION_CUSTOMER", "DCL", cCommon.getLanguageString(R.string.Deudas_de_Clientes), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.CustomersDebts, 2);
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_OTHER", cCommon.getLanguageString(R.string.section_othereports), null, null, 2);
        items.addItem("SECTION_OTHER", "BEN", cCommon.getLanguageString(R.string.Beneficios), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.Profit, 0);
        items.addItem("SECTION_OTHER", "TME", cCommon.getLanguageString(R.string.Ticket_Medio), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.AverageReceipt, 1);
        items.addItem("SECTION_OTHER", "VIN", cCommon.getLanguageString(R.string.Invitaciones), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.SalesComps, 2);
        items.addItem("SECTION_OTHER", "VTR", cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.SalesHourly, 3);
        items.addItem("SECTION_OTHER", "CLA", cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.SalesByClassifications, 4);
        items.addItem("SECTION_OTHER", "VAL", cCommon.getLanguageString(R.string.Vales_Pendientes), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.StoreCredits, 5);
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_DESCARTES", cCommon.getLanguageString(R.string.section_descartes), null, null, 3);
        items.addItem("SECTION_DESCARTES", "TDE", cCommon.getLanguageString(R.string.Tickets_Descartados), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.CancelledReceipts, 0);
        items.addItem("SECTION_DESCARTES", "LDE", cCommon.getLanguageString(R.string.Lineas_Descartadas), getMenuIcon("a_menu_report"), cCommon.InformePagesEnum.CancelledLines, 1);
        items.addItem(fpEditGridViewRVItems.rvItemKind.Section, null, "SECTION_WINWOUT", cCommon.getLanguageString(R.string.section_winwout), null, null, 4);
        items.addItem("SECTION_WINWOUT", "WWE", cCommon.getLanguageString(R.string.EntradasSalidasEmpleados), getMenuIcon("a_menu_report_clockinclockout"), cCommon.InformePagesEnum.WorkinWorkout, 0);
        ((fpGatewayEditGridView)this.findEditorByName("GRID4").getComponentReference()).setButtons(items);
        ((fpGatewayEditGridView)this.findEditorByName("GRID4").getComponentReference()).setOnControlSelectListener(controlSelectListener);
    }


    /**
     * Single entry point for filling the grids; it runs only after the components exist, because
     * buildReportItems uses their references.
     */
    private void populateGrids() {
        buildReportItems();
    }

    /**
     * Clearing first keeps a rebuild after a configuration change from duplicating editors.
     * CONTAINER is added before everything else so it sits at index 0 and is found as parent by
     * addTabEditors. Its tab captions are turned off with setTabVisible(false).
     */
    private void createEditors() {
        editors.clear();

        fpEditor TabEditor=new fpEditor();
        TabEditor.setEditorHeight(-1);
        TabEditor.setEditorWidth(-1);
        TabEditor.setEditorKind(pEnum.EditorKindEnum.TabComponent);
        TabEditor.setTabVisible(false);
        TabEditor.setTabCaptionScroll(false);
        TabEditor.setTabCaptionMaxLines(2);
        TabEditor.setEditorLabel("");
        TabEditor.setEditorName ("CONTAINER");
        TabEditor.setEditorParent(null);
        editors.add(TabEditor);

        // Inflates the navigation menu and appends the tab pages and grids; it must follow the
        // CONTAINER add above, since their parent is looked up by name.
        this.inflateNavigationMenu();

        // Turns the editor definitions into views under bodyLayout, which gives the editors the
        // component references used by the next three calls.
        fpComponentCreator.CreateComponentsFromEditorCollection(editors, null, context, bodyLayout);

        bindContainerPageSelection();

        populateGrids();

        // Runs after populateGrids because it finds buttons by code in the filled grids.
        disableRestrictedItems();
    }

    /**
     * Pages are added in the order fiscal, basic, advanced, lists, matching the navigation indices
     * 0 to 3, and each grid follows its page so findEditorByName can locate the parent. The
     * Belgian region changes only TAB3's caption.
     */
    private void addTabEditors() {
        if (cCommon.IsRegionBelgica())
            editors.add(createTabPageEditor("TAB3",cCommon.getLanguageString(R.string.BELGIUMXZREPORTS), findEditorByName("CONTAINER")));
        else
            editors.add(createTabPageEditor("TAB3",cCommon.getLanguageString(R.string.Documentos_Fiscales), findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID3", findEditorByName("TAB3")));
        editors.add(createTabPageEditor("TAB2",cCommon.getLanguageString(R.string.Estadisticas_Basicas), findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID2", findEditorByName("TAB2")));
        editors.add(createTabPageEditor("TAB4",cCommon.getLanguageString(R.string.Estadisticas_Avanzadas), findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID4", findEditorByName("TAB4")));
        editors.add(createTabPageEditor("TAB1",cCommon.getLanguageString(R.string.Listado_de_Mantenimientos), findEditorByName("CONTAINER")));
        editors.add(createButtonsGridEditor("GRID1", findEditorByName("TAB1")));
    }

    /**
     * Inflates the navigation menu, then appends the tab page and grid editors to the list.
     */
    private void inflateNavigationMenu() {
        BottomNavigationView navigationView = this.findViewById(R.id.reports_navigation);
        navigationView.inflateMenu(R.menu.reports_navigation);
        this.addTabEditors();
    }

    /**
     * Full-size, non-scrollable page whose label becomes the tab caption text.
     */
    private fpEditor createTabPageEditor(String name, String text, fpEditor parent) {
        fpEditor TabPageEditor=new fpEditor();
        TabPageEditor.setEditorHeight(-1);
        TabPageEditor.setEditorWidth(-1);
        TabPageEditor.setEditorKind(pEnum.EditorKindEnum.TabPage);
        TabPageEditor.setEditorLabel(text);
        TabPageEditor.setEditorName (name);
        TabPageEditor.setEditorParent(parent);
        TabPageEditor.setTabPageIsScrollable(false);
        return TabPageEditor;
    }

    /**
     * Builds a full-size button grid sized by device. Kiosk uses 4 columns with 2 low in forced
     * portrait, otherwise 6 and 2. Other devices use 8 columns above 12 inches, otherwise 6, and 3
     * low at 7 inches or more, otherwise 2. For example, a 10-inch non-kiosk screen gets 6 and 3.
     */
    private fpEditor createButtonsGridEditor(String name, fpEditor parent) {
        Integer nbc=0,nbl=0;
        fpEditor GridEditor=new fpEditor();
        GridEditor.setEditorHeight(-1);
        GridEditor.setEditorWidth(-1);
        GridEditor.setEditorKind(pEnum.EditorKindEnum.ButtonsGrid);
        GridEditor.setEditorLabel("");
        GridEditor.setEditorName(name);
        GridEditor.setEditorParent(parent);

        GridEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        GridEditor.setGridViewKind(pEnum.GridViewKind.RVButtons);
        GridEditor.setGridCellsCanDecreaseSize(false);
        GridEditor.setGridCellsCanIncreaseSize(false);

        // Descubrimos si estamos en Kiosk, para forzar los valores
        if (psCommon.currentPragma.isKiosk) {
            if (pBasics.isForcedPortrait()) {
                nbc=4;
                nbl=2;
            } else {
                nbc=6;
                nbl=2;
            }
        } else {
            if (pBasics.isPlus12Inch())
                nbc=8;
            else
                nbc=6;

            if (pBasics.screenInches>=7.0)
                nbl=3;
            else
                nbl=2;
        }
        GridEditor.setGridCols(nbc);
        GridEditor.setGridColsLow(nbl);

        // Landscape cash registers get separators of 5 on the grid.
        if (pBasics.isLandscapeCashRegister())
            GridLayoutSetter.setGridSeparators(GridEditor,5,5,5);

        GridEditor.setGridRows(4);
        GridEditor.setGridItemsWidth(100.0);
        GridEditor.setGridItemsHeight(100.0);
        GridEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        GridEditor.setFieldOrder(null);
        GridEditor.setMustBeTranslated(false);
        return GridEditor;
    }

    /**
     * Only the "continuar" code, compared without regard to case, closes the activity; every other
     * action is ignored.
     */
    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            this.finish();
        }
    }

    /**
     * Assumes editors index 0 is the tab container; it would throw if the list were empty.
     */
    public int getPageActual() {
        fpGatewayEditTabComponent tab=(fpGatewayEditTabComponent) editors.get(0).getComponentReference();
        return tab.GetCurrentPage();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 40 is handled, by reapplying disableRestrictedItems; every other code,
        // including the 30 used to start reports, is passed only to the superclass.
        switch (requestCode) {
            case 40:
                disableRestrictedItems();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page is read before setScreenView rebuilds the editors and components, then
        // restored, so e.g. a user on page 2 stays on the advanced page after rotation.
        int pageActual=this.getPageActual();
        this.setScreenView();
        this.setPageActual(pageActual);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);
        // context must be set before setScreenView, because component creation and the action bar
        // use it.
        context = this;
        DEFAULT_INFORME=cCommon.InformePagesEnum.getByIndex(getIntent().getIntExtra("CODIGOINFORME", cCommon.InformePagesEnum.None.value()));
        this.SetTitle(R.string.Informes);
        this.sHelpCaption = "AYUDA_REPORTS";
        // Help caption and body are set before the screen is built; the action bar is set up after
        // it.
        this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Reports);
        this.setScreenView();
        this.SetActionBar();
    }

    @Override
    public void menuCreated() {

    }

    /**
     * Sets the container's page directly, with no range check; callers here pass 0 to 3.
     */
    public void setPageActual(int value) {
        fpGatewayEditTabComponent tab=(fpGatewayEditTabComponent) editors.get(0).getComponentReference();
        tab.SetCurrentPage(value);

    }

    /**
     * Builds an anchored action bar in layoutActionsPDA that shares the activity and drawer menus.
     * Its only action is "Continuar", which doAction handles. The action is added before
     * CreateVisualComponent and Show.
     */
    public void setReportsActions() {

        GenericActionBar = new fpActionBar(context);
        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }
}
