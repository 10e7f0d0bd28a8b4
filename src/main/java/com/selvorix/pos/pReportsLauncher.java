/*
 * Android activity that shows one report page, chosen by the integer extra "LAUNCH", and lets the
 * user export or print it. onCreate builds the screen, reads that extra into launchPage, and has
 * CreateOption construct only the matching report object inside mainLayout.
 * ExecuteSequenceRefresh, ShowPrint and DestroyOption then switch on the same page value to reach
 * that one object. The anchored action bar offers Continuar, which closes the report and finishes
 * with RESULT_CANCELED, and Print, which opens a windowed popup of export targets filtered by the
 * print_show flags and the license. Picking a popup entry carries the page through the action's
 * infoExtra to DoPopupAction, which maps the entry's code to a pEnum.PrintAction and passes it to
 * that report's Command_Generic.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.reports.aReportAverageReceipt;
import com.selvorix.pos.reports.aReportCancelledLines;
import com.selvorix.pos.reports.aReportCancelledReceipts;
import com.selvorix.pos.reports.aReportCustomers;
import com.selvorix.pos.reports.aReportCustomersDebts;
import com.selvorix.pos.reports.aReportDepartments;
import com.selvorix.pos.reports.aReportElectronicJournal;
import com.selvorix.pos.reports.aReportFiscalSales;
import com.selvorix.pos.reports.aReportMonthlyEvolution;
import com.selvorix.pos.reports.aReportMonthlySales;
import com.selvorix.pos.reports.aReportPriceLevels;
import com.selvorix.pos.reports.aReportPriceLevelsComparison;
import com.selvorix.pos.reports.aReportProducts;
import com.selvorix.pos.reports.aReportProfit;
import com.selvorix.pos.reports.aReportReceipts;
import com.selvorix.pos.reports.aReportReceiptsByCustomer;
import com.selvorix.pos.reports.aReportSalesByClassifications;
import com.selvorix.pos.reports.aReportSalesByCustomer;
import com.selvorix.pos.reports.aReportSalesByDepartment;
import com.selvorix.pos.reports.aReportSalesByPaymentMethod;
import com.selvorix.pos.reports.aReportSalesByProduct;
import com.selvorix.pos.reports.aReportSalesByTax;
import com.selvorix.pos.reports.aReportSalesByUser;
import com.selvorix.pos.reports.aReportSalesComps;
import com.selvorix.pos.reports.aReportSalesHourly;
import com.selvorix.pos.reports.aReportSalesTips;
import com.selvorix.pos.reports.aReportStoreCredits;
import com.selvorix.pos.reports.aReportSuppliers;
import com.selvorix.pos.reports.aReportTaxesByDay;
import com.selvorix.pos.reports.aReportUsersWorkinWorkout;
import com.selvorix.pos.reports.aReportX;
import com.selvorix.pos.reports.aReportYearlyEvolution;
import com.selvorix.pos.reports.aReportZ;
import com.selvorix.pos.reports.aReportZClosed;
import com.selvorix.pos.themes.api.cInterface;

public class pReportsLauncher extends cGenericActivity {

    /**
     * Container handed to every report constructor in CreateOption and used as the parent of the
     * export popup. setScreenView looks it up again on each call, so after a configuration change
     * it points at whatever view is then found under assist_mainlayout.
     */
    protected LinearLayout mainLayout;
    /**
     * Footer container assigned by setScreenView. CreateFooter reads it, so CreateFooter must not
     * run before setScreenView has set this field.
     */
    protected LinearLayout footerLayout;
    /**
     * The activity itself, stored in onCreate before any view or action bar is built from it.
     */
    protected Context context;

    /**
     * Replaced by a new bar on every ShowActionPopup call, and DoPopupAction hides whichever bar
     * was created last.
     */
    public fpActionBar popupActionBar;
    public Object btAyuda, btCerrar, btImprimir;

    /**
     * One field per report type. onCreate calls CreateOption once with launchPage, so only the
     * field for that page is filled and the rest stay null. DestroyOption sets a field back to
     * null only when that report agrees it can close.
     */
    public aReportDepartments departmentsReport;
    public aReportProducts productsReport;
    public aReportCustomers customersReport;
    public aReportSuppliers suppliersReport;
    public aReportPriceLevels priceLevelsReport;
    public aReportMonthlySales monthlySalesReport;
    public aReportReceipts receiptsReport;
    public aReportSalesByProduct salesByProductReport;
    public aReportSalesByDepartment salesByDepartmentReport;
    public aReportSalesByPaymentMethod salesByPaymentMethodReport;
    public aReportSalesByUser salesByUserReport;
    public aReportSalesByTax salesByTaxReport;
    public aReportFiscalSales fiscalSalesReport;
    public aReportAverageReceipt averageReceiptReport;
    public aReportReceiptsByCustomer receiptsByCustomerReport;
    public aReportStoreCredits storeCreditsReport;
    public aReportProfit profitReport;
    public aReportSalesByClassifications salesByClassificationsReport;
    public aReportTaxesByDay taxesByDayReport;
    public aReportZ zReport;
    public aReportX xReport;
    public aReportZClosed zClosedReport;
    public aReportElectronicJournal electronicJournalReport;
    public aReportYearlyEvolution yearlyEvolutionReport;
    public aReportMonthlyEvolution monthlyEvolutionReport;
    public aReportCustomersDebts customersDebtsReport;
    public aReportPriceLevelsComparison priceLevelsComparisonReport;
    public aReportSalesComps salesCompsReport;
    public aReportSalesByCustomer salesByCustomerReport;
    public aReportSalesHourly salesHourlyReport;
    public aReportCancelledReceipts cancelledReceiptsReport;
    public aReportCancelledLines cancelledLinesReport;
    public aReportSalesTips tipsReport;
    public aReportUsersWorkinWorkout workinWorkoutReport;

    /**
     * Opens the export chooser for the page this activity was launched with, the same path the
     * Print action takes through doAction.
     */
    public View.OnClickListener ClickPrint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowPrint(launchPage);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // TAG is assigned before super.onCreate, so any code in the base onCreate that reads TAG
        // already sees this value.
        TAG = "Assist";
        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);

        context = this;
        SetTitle(R.string.Informes);

        sHelpCaption = "AYUDA_REPORTS";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Reports);

        // Runs before setScreenView, because the findViewById lookups and casts there need views
        // with those ids to be present in the content already.
        createContent(R.layout.fpos_configuration_page,R.string.Informes);

        // During onCreate launchPage is still None at this point, because it is read from the
        // intent only further down. setScreenView therefore skips the report refresh on this first
        // pass and refreshes only when it is called again from onConfigurationChanged.
        setScreenView();

        // Needs footerLayout, which setScreenView has just assigned. Calling it any earlier would
        // dereference a null field.
        CreateFooter();
        SetActionBar();

        // getIntExtra yields 0 when the LAUNCH extra is absent, and getByIndex turns that index
        // into a page value. If the value matches no case in CreateOption, no report is built, and
        // the switches in ExecuteSequenceRefresh and ShowPrint match nothing either.
        launchPage = cCommon.InformePagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH", 0));

        // Must follow the line above, because it switches on launchPage and builds only that
        // page's report.
        CreateOption(launchPage);

        // Puts the Continuar and Print actions into layoutActionsPDA. Print relies on launchPage
        // having been set above, because doAction passes launchPage on to ShowPrint.
        setActionBarActions();
    }

    /**
     * Applies the theme background, mounts the header, rebinds mainLayout and footerLayout, and
     * sets up the scale visor. It runs both from onCreate and on every handled configuration
     * change, and it refreshes the current report only once launchPage is no longer None.
     */
    private void setScreenView() {
        LinearLayout toppanel = (LinearLayout)findViewById(R.id.layout_configuration);

        toppanel.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                "activitybackgroundcolor",""));

        LinearLayout lay = (LinearLayout) findViewById(R.id.assist_cabecera);
        // The header is mounted into assist_cabecera again each time this method runs.
        MountCabecera(context, lay);
        mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
        footerLayout = (LinearLayout) findViewById(R.id.assist_footer);

        LinearLayout visorLayout = (LinearLayout)findViewById(R.id.layout_scale_visor);
        // The scale visor is placed as OtherScreen and both callbacks are empty, so weight changes
        // and clearing the scale product have no effect on this screen.
        computeScaleVisor(visorLayout, cScaleVisor.ScaleVisorLocation.OtherScreen,null, new cGenericActivity.IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        // Example: on first creation launchPage is None, so nothing is refreshed. After a rotation
        // with launchPage set to Profit, profitReport.refreshView() runs on the report that
        // CreateOption built earlier.
        if (launchPage!=cCommon.InformePagesEnum.None) {
            ExecuteSequenceRefresh(launchPage);
        }

    }

    /**
     * Constructs the report object for one page inside mainLayout, passing this activity twice,
     * shares layoutActionsPDA with it and asks it to build its layout. Each call assigns a new
     * object to that page's field, and a page value with no case, such as None, leaves every field
     * unchanged.
     */
    public void CreateOption(cCommon.InformePagesEnum codigo) {

        switch (codigo) {
            case Families: {
                // Every case follows the same order: construct, hand over layoutActionsPDA, then
                // call createLayout. Because the assignment comes first, the report already holds
                // layoutActionsPDA while createLayout runs.
                departmentsReport = new aReportDepartments(mainLayout,this,this);
                departmentsReport.layoutActionsPDA = layoutActionsPDA;
                departmentsReport.createLayout("main");
                break;
            }
            case Products: {
                productsReport = new aReportProducts(mainLayout,this,this);
                productsReport.layoutActionsPDA = layoutActionsPDA;
                productsReport.createLayout("main");
                break;
            }
            case Customers: {
                customersReport = new aReportCustomers(mainLayout,this,this);
                customersReport.layoutActionsPDA = layoutActionsPDA;
                customersReport.createLayout("main");
                break;
            }
            case Suppliers: {
                suppliersReport = new aReportSuppliers(mainLayout,this,this);
                suppliersReport.layoutActionsPDA = layoutActionsPDA;
                suppliersReport.createLayout("main");
                break;
            }
            case PriceLevels: {
                priceLevelsReport = new aReportPriceLevels(mainLayout,this,this);
                priceLevelsReport.layoutActionsPDA = layoutActionsPDA;
                priceLevelsReport.createLayout("main");
                break;
            }
            case MonthlySales: {
                monthlySalesReport = new aReportMonthlySales(mainLayout,this,this);
                monthlySalesReport.layoutActionsPDA = layoutActionsPDA;
                monthlySalesReport.createLayout("main");
                break;
            }
            case Tickets: {
                receiptsReport = new aReportReceipts(mainLayout,this,this);
                receiptsReport.layoutActionsPDA = layoutActionsPDA;
                receiptsReport.createLayout("main");
                break;
            }
            case SalesByProduct: {
                salesByProductReport = new aReportSalesByProduct(mainLayout,this,this);
                salesByProductReport.layoutActionsPDA = layoutActionsPDA;
                salesByProductReport.createLayout("main");
                break;
            }
            case SalesByDepartment: {
                salesByDepartmentReport = new aReportSalesByDepartment(mainLayout,this,this);
                salesByDepartmentReport.layoutActionsPDA = layoutActionsPDA;
                salesByDepartmentReport.createLayout("main");
                break;
            }
            case SalesByPaymentMethod: {
                salesByPaymentMethodReport = new aReportSalesByPaymentMethod(mainLayout,this,this);
                salesByPaymentMethodReport.layoutActionsPDA = layoutActionsPDA;
                salesByPaymentMethodReport.createLayout("main");
                break;
            }
            case SalesByUser: {
                salesByUserReport = new aReportSalesByUser(mainLayout,this,this);
                salesByUserReport.layoutActionsPDA = layoutActionsPDA;
                salesByUserReport.createLayout("main");
                break;
            }
            case SalesByTax: {
                salesByTaxReport = new aReportSalesByTax(mainLayout,this,this);
                salesByTaxReport.layoutActionsPDA = layoutActionsPDA;
                salesByTaxReport.createLayout("main");
                break;
            }
            case FiscalSales: {
                fiscalSalesReport = new aReportFiscalSales(mainLayout,this,this);
                fiscalSalesReport.layoutActionsPDA = layoutActionsPDA;
                fiscalSalesReport.createLayout("main");
                break;
            }
            case AverageReceipt: {
                averageReceiptReport = new aReportAverageReceipt(mainLayout,this,this);
                averageReceiptReport.layoutActionsPDA = layoutActionsPDA;
                averageReceiptReport.createLayout("main");
                break;
            }
            case ReceiptsByCustomer: {
                receiptsByCustomerReport = new aReportReceiptsByCustomer(mainLayout,this,this);
                receiptsByCustomerReport.layoutActionsPDA = layoutActionsPDA;
                receiptsByCustomerReport.createLayout("main");
                break;
            }
            case StoreCredits: {
                storeCreditsReport = new aReportStoreCredits(mainLayout,this,this);
                storeCreditsReport.layoutActionsPDA = layoutActionsPDA;
                storeCreditsReport.createLayout("main");
                break;
            }
            case Profit: {
                profitReport = new aReportProfit(mainLayout,this,this);
                profitReport.layoutActionsPDA = layoutActionsPDA;
                profitReport.createLayout("main");
                break;
            }
            case SalesByClassifications: {
                salesByClassificationsReport = new aReportSalesByClassifications(mainLayout,this,this);
                salesByClassificationsReport.layoutActionsPDA = layoutActionsPDA;
                salesByClassificationsReport.createLayout("main");
                break;
            }
            case DailyTax: {
                taxesByDayReport = new aReportTaxesByDay(mainLayout,this,this);
                taxesByDayReport.layoutActionsPDA = layoutActionsPDA;
                taxesByDayReport.createLayout("main");
                break;
            }
            case ReportZ: {
                zReport = new aReportZ(mainLayout,this,this);
                zReport.layoutActionsPDA = layoutActionsPDA;
                zReport.createLayout("main");
                break;
            }
            case ReportX: {
                xReport = new aReportX(mainLayout,this,this);
                xReport.layoutActionsPDA = layoutActionsPDA;
                xReport.createLayout("main");
                break;
            }
            case ReportZClosed: {
                zClosedReport = new aReportZClosed(mainLayout,this,this);
                zClosedReport.layoutActionsPDA = layoutActionsPDA;
                zClosedReport.createLayout("main");
                break;
            }
            case ElectronicJournal: {
                electronicJournalReport = new aReportElectronicJournal(mainLayout,this,this);
                electronicJournalReport.layoutActionsPDA = layoutActionsPDA;
                electronicJournalReport.createLayout("main");
                break;
            }
            case YearlyEvolution: {
                yearlyEvolutionReport = new aReportYearlyEvolution(mainLayout,this,this);
                yearlyEvolutionReport.layoutActionsPDA = layoutActionsPDA;
                // The two evolution reports, yearly here and monthly below, are the only ones
                // given "grid" instead of "main" as the layout argument.
                yearlyEvolutionReport.createLayout("grid");
                break;
            }
            case MonthlyEvolution: {
                monthlyEvolutionReport = new aReportMonthlyEvolution(mainLayout,this,this);
                monthlyEvolutionReport.layoutActionsPDA = layoutActionsPDA;
                monthlyEvolutionReport.createLayout("grid");
                break;
            }
            case CustomersDebts: {
                customersDebtsReport = new aReportCustomersDebts(mainLayout,this,this);
                customersDebtsReport.layoutActionsPDA = layoutActionsPDA;
                customersDebtsReport.createLayout("main");
                break;
            }
            case PriceLevelsComparison: {
                priceLevelsComparisonReport = new aReportPriceLevelsComparison(mainLayout,this,this);
                priceLevelsComparisonReport.layoutActionsPDA = layoutActionsPDA;
                priceLevelsComparisonReport.createLayout("main");
                break;
            }
            case SalesComps: {
                salesCompsReport = new aReportSalesComps(mainLayout,this,this);
                salesCompsReport.layoutActionsPDA = layoutActionsPDA;
                salesCompsReport.createLayout("main");
                break;
            }
            case SalesByCustomer: {
                salesByCustomerReport = new aReportSalesByCustomer(mainLayout,this,this);
                salesByCustomerReport.layoutActionsPDA = layoutActionsPDA;
                salesByCustomerReport.createLayout("main");
                break;
            }
            case SalesHourly: {
                salesHourlyReport = new aReportSalesHourly(mainLayout,this,this);
                salesHourlyReport.layoutActionsPDA = layoutActionsPDA;
                salesHourlyReport.createLayout("main");
                break;
            }
            case CancelledReceipts: {
                cancelledReceiptsReport = new aReportCancelledReceipts(mainLayout,this,this);
                cancelledReceiptsReport.layoutActionsPDA = layoutActionsPDA;
                cancelledReceiptsReport.createLayout("main");
                break;
            }
            case CancelledLines: {
                cancelledLinesReport = new aReportCancelledLines(mainLayout,this,this);
                cancelledLinesReport.layoutActionsPDA = layoutActionsPDA;
                cancelledLinesReport.createLayout("main");
                break;
            }
            case Tips: {
                tipsReport = new aReportSalesTips(mainLayout,this,this);
                tipsReport.layoutActionsPDA = layoutActionsPDA;
                tipsReport.createLayout("main");
                break;
            }
            case WorkinWorkout: {
                workinWorkoutReport = new aReportUsersWorkinWorkout(mainLayout,this,this);
                workinWorkoutReport.layoutActionsPDA = layoutActionsPDA;
                workinWorkoutReport.createLayout("main");
                break;
            }
        }
    }
    /**
     * Closes and forgets the report for one page, but only when its canClose returns true. If
     * canClose returns false, or the field is already null, nothing changes. The callers in
     * onKeyDown and doAction finish the activity afterwards whatever the outcome.
     */
    public void DestroyOption(cCommon.InformePagesEnum codigo) {

        switch (codigo) {
            case Families: {
                // The outer null check keeps canClose from being called on a page that was never
                // built. Each case below repeats this pattern for its own field.
                if (departmentsReport!=null)
                    if (departmentsReport.canClose()) {
                        departmentsReport.close();
                        departmentsReport = null;
                    }
                break;
            }
            case Products: {

                if (productsReport!=null)
                    if (productsReport.canClose()) {
                        productsReport.close();;
                        productsReport = null;
                    }
                break;
            }
            case Customers: {

                if (customersReport!=null)
                    if (customersReport.canClose()) {
                        customersReport.close();;
                        customersReport = null;
                    }
                break;
            }

            case Suppliers: {

                if (suppliersReport!=null)
                    if (suppliersReport.canClose()) {
                        suppliersReport.close();
                        suppliersReport = null;
                    }
                break;
            }

            case PriceLevels: {

                if (priceLevelsReport!=null)
                    if (priceLevelsReport.canClose()) {
                        priceLevelsReport.close();
                        priceLevelsReport = null;
                    }
                break;
            }

            case MonthlySales: {

                if (monthlySalesReport!=null)
                    if (monthlySalesReport.canClose()) {
                        monthlySalesReport.close();
                        monthlySalesReport = null;
                    }
                break;
            }

            case Tickets: {

                if (receiptsReport!=null)
                    if (receiptsReport.canClose()) {
                        receiptsReport.close();
                        receiptsReport = null;
                    }
                break;
            }

            case SalesByProduct: {

                if (salesByProductReport!=null)
                    if (salesByProductReport.canClose()) {
                        salesByProductReport.close();
                        salesByProductReport = null;
                    }
                break;
            }

            case SalesByDepartment: {

                if (salesByDepartmentReport!=null)
                    if (salesByDepartmentReport.canClose()) {
                        salesByDepartmentReport.close();
                        salesByDepartmentReport = null;
                    }
                break;
            }

            case SalesByPaymentMethod: {

                if (salesByPaymentMethodReport!=null)
                    if (salesByPaymentMethodReport.canClose()) {
                        salesByPaymentMethodReport.close();
                        salesByPaymentMethodReport = null;
                    }
                break;
            }

            case SalesByUser: {

                if (salesByUserReport!=null)
                    if (salesByUserReport.canClose()) {
                        salesByUserReport.close();
                        salesByUserReport = null;
                    }
                break;
            }

            case SalesByTax: {

                if (salesByTaxReport!=null)
                    if (salesByTaxReport.canClose()) {
                        salesByTaxReport.close();
                        salesByTaxReport = null;
                    }
                break;
            }

            case FiscalSales: {

                if (fiscalSalesReport!=null)
                    if (fiscalSalesReport.canClose()) {
                        fiscalSalesReport.close();
                        fiscalSalesReport = null;
                    }
                break;
            }

            case AverageReceipt: {

                if (averageReceiptReport!=null)
                    if (averageReceiptReport.canClose()) {
                        averageReceiptReport.close();
                        averageReceiptReport = null;
                    }
                break;
            }

            case ReceiptsByCustomer: {

                if (receiptsByCustomerReport!=null)
                    if (receiptsByCustomerReport.canClose()) {
                        receiptsByCustomerReport.close();
                        receiptsByCustomerReport = null;
                    }
                break;
            }

            case StoreCredits: {

                if (storeCreditsReport!=null)
                    if (storeCreditsReport.canClose()) {
                        storeCreditsReport.close();
                        storeCreditsReport = null;
                    }
                break;
            }

            case Profit: {

                if (profitReport!=null)
                    if (profitReport.canClose()) {
                        profitReport.close();
                        profitReport = null;
                    }
                break;
            }

            case SalesByClassifications: {

                if (salesByClassificationsReport!=null)
                    if (salesByClassificationsReport.canClose()) {
                        salesByClassificationsReport.close();
                        salesByClassificationsReport = null;
                    }
                break;
            }

            case DailyTax: {

                if (taxesByDayReport!=null)
                    if (taxesByDayReport.canClose()) {
                        taxesByDayReport.close();
                        taxesByDayReport = null;
                    }
                break;
            }

            case ReportZ: {

                if (zReport!=null)
                    if (zReport.canClose()) {
                        zReport.close();
                        zReport = null;
                    }
                break;
            }

            case ReportX: {

                if (xReport!=null)
                    if (xReport.canClose()) {
                        xReport.close();
                        xReport = null;
                    }
                break;
            }

            case ReportZClosed: {

                if (zClosedReport!=null)
                    if (zClosedReport.canClose()) {
                        zClosedReport.close();
                        zClosedReport = null;
                    }
                break;
            }

            case ElectronicJournal: {

                if (electronicJournalReport!=null)
                    if (electronicJournalReport.canClose()) {
                        electronicJournalReport.close();
                        electronicJournalReport = null;
                    }
                break;
            }

            case YearlyEvolution: {

                if (yearlyEvolutionReport!=null)
                    if (yearlyEvolutionReport.canClose()) {
                        yearlyEvolutionReport.close();
                        yearlyEvolutionReport = null;
                    }
                break;
            }

            case MonthlyEvolution: {

                if (monthlyEvolutionReport!=null)
                    if (monthlyEvolutionReport.canClose()) {
                        monthlyEvolutionReport.close();
                        monthlyEvolutionReport = null;
                    }
                break;
            }

            case CustomersDebts: {

                if (customersDebtsReport!=null)
                    if (customersDebtsReport.canClose()) {
                        customersDebtsReport.close();
                        customersDebtsReport = null;
                    }
                break;
            }

            case PriceLevelsComparison: {

                if (priceLevelsComparisonReport!=null)
                    if (priceLevelsComparisonReport.canClose()) {
                        priceLevelsComparisonReport.close();
                        priceLevelsComparisonReport = null;
                    }
                break;
            }

            case SalesComps: {

                if (salesCompsReport!=null)
                    if (salesCompsReport.canClose()) {
                        salesCompsReport.close();
                        salesCompsReport = null;
                    }
                break;
            }

            case SalesByCustomer: {

                if (salesByCustomerReport!=null)
                    if (salesByCustomerReport.canClose()) {
                        salesByCustomerReport.close();
                        salesByCustomerReport = null;
                    }
                break;
            }

            case SalesHourly: {

                if (salesHourlyReport!=null)
                    if (salesHourlyReport.canClose()) {
                        salesHourlyReport.close();
                        salesHourlyReport = null;
                    }
                break;
            }

            case CancelledReceipts: {

                if (cancelledReceiptsReport!=null)
                    if (cancelledReceiptsReport.canClose()) {
                        cancelledReceiptsReport.close();
                        cancelledReceiptsReport = null;
                    }
                break;
            }

            case CancelledLines: {

                if (cancelledLinesReport!=null)
                    if (cancelledLinesReport.canClose()) {
                        cancelledLinesReport.close();
                        cancelledLinesReport = null;
                    }
                break;
            }

            case Tips: {

                if (tipsReport!=null)
                    if (tipsReport.canClose()) {
                        tipsReport.close();
                        tipsReport = null;
                    }
                break;
            }

            case WorkinWorkout: {

                if (workinWorkoutReport!=null)
                    if (workinWorkoutReport.canClose()) {
                        workinWorkoutReport.close();
                        workinWorkoutReport = null;
                    }
                break;
            }
        }
    }

    @Override
    public void menuCreated() {

    }

    /**
     * Paints the footer with a themed drawable and adds an empty RelativeLayout that fills it,
     * with padding that depends on screen size. It runs once from onCreate and not from
     * setScreenView, so a configuration change does not add a second layout.
     */
    public void CreateFooter() {

        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,
                "assistfooterdrawable",""));

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setPadding takes pixels. Larger screens get 8 left and right and 4 top and bottom, while
        // others get 8 left and right with no vertical padding.
        if (pBasics.isPlus8Inch()) {
            layout.setPadding(8, 4, 8, 4);
        } else {
            layout.setPadding(8, 0, 8, 0);
        }
        footerLayout.addView(layout);
    }

    /**
     * Back closes the current report if it allows it, returns RESULT_CANCELED with the launching
     * intent as data, and finishes. Returning true consumes the key so the base handling does not
     * also run. Any other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DestroyOption(launchPage);
                setResult(RESULT_CANCELED,getIntent());
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the anchored action bar inside layoutActionsPDA. An existing bar is cleared rather
     * than replaced, so repeated calls do not stack duplicate actions on it.
     */
    @Override
    public void setActionBarActions() {

        if (GenericActionBar==null) GenericActionBar = new fpActionBar(context);
        else GenericActionBar.ClearActions();

        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        // The Print entry is forced onto the top bar. Continuar is added before it.
        GenericActionBar.AddAction(CreateAction("Print", cCommon.getLanguageString(R.string.Imprimir), "aa_print").setTopBarForced(true));

        // Runs after the two explicit actions are added and before CreateVisualComponent, so
        // anything it contributes is in place when the bar's views are built.
        autoCreateActionBarElements();

        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    /**
     * Handles taps on the anchored bar. Codes are compared without regard to case, so "Continuar"
     * and "continuar" are equal. The two checks are independent ifs, and a code matching neither
     * does nothing.
     */
    @Override
    public void doAction(fpAction action) {

        if (action.getCode().equalsIgnoreCase("continuar")) {
            // Same exit path as the Back key: close the report if it allows it, report
            // RESULT_CANCELED and finish.
            DestroyOption(launchPage);
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }

        // Print only opens the chooser popup. Nothing is exported until an entry in that popup is
        // picked.
        if (action.getCode().equalsIgnoreCase("print"))
            ShowPrint(launchPage);
    }

    /**
     * This one-argument form only shows the export chooser for the given page. The two-argument
     * form below does the actual export.
     */
    public void ShowPrint(cCommon.InformePagesEnum informe) {
        ShowActionPopup(informe);
    }
    /**
     * Sends the chosen PrintAction to Command_Generic of the report for this page. It expects that
     * page's report to exist, which holds for launchPage, the page CreateOption built in onCreate.
     * ShowActionPopup tags each entry with the page it was opened for, and from doAction or
     * ClickPrint that page is launchPage.
     */
    public void ShowPrint(cCommon.InformePagesEnum informe, pEnum.PrintAction accion) {
        switch (informe) {
            case Families: {
                departmentsReport.Command_Generic(accion);
                break;
            }
            case Products: {
                productsReport.Command_Generic(accion);
                break;
            }
            case Customers: {
                customersReport.Command_Generic(accion);
                break;
            }

            case Suppliers: {
                suppliersReport.Command_Generic(accion);
                break;
            }
            case PriceLevels: {
                priceLevelsReport.Command_Generic(accion);
                break;
            }
            case MonthlySales: {
                monthlySalesReport.Command_Generic(accion);
                break;
            }
            case Tickets: {
                receiptsReport.Command_Generic(accion);
                break;
            }
            case SalesByProduct: {
                salesByProductReport.Command_Generic(accion);
                break;
            }
            case SalesByDepartment: {
                salesByDepartmentReport.Command_Generic(accion);
                break;
            }
            case SalesByPaymentMethod: {
                salesByPaymentMethodReport.Command_Generic(accion);
                break;
            }
            case SalesByUser: {
                salesByUserReport.Command_Generic(accion);
                break;
            }
            case SalesByTax: {
                salesByTaxReport.Command_Generic(accion);
                break;
            }
            case FiscalSales: {
                fiscalSalesReport.Command_Generic(accion);
                break;
            }
            case AverageReceipt: {
                averageReceiptReport.Command_Generic(accion);
                break;
            }
            case ReceiptsByCustomer: {
                receiptsByCustomerReport.Command_Generic(accion);
                break;
            }
            case StoreCredits: {
                storeCreditsReport.Command_Generic(accion);
                break;
            }
            case Profit: {
                profitReport.Command_Generic(accion);
                break;
            }
            case SalesByClassifications: {
                salesByClassificationsReport.Command_Generic(accion);
                break;
            }
            case DailyTax: {
                taxesByDayReport.Command_Generic(accion);
                break;
            }
            case ReportZ: {
                zReport.Command_Generic(accion);
                break;
            }
            case ReportX: {
                xReport.Command_Generic(accion);
                break;
            }
            case ReportZClosed: {
                zClosedReport.Command_Generic(accion);
                break;
            }
            case ElectronicJournal: {
                electronicJournalReport.Command_Generic(accion);
                break;
            }
            case YearlyEvolution: {
                yearlyEvolutionReport.Command_Generic(accion);
                break;
            }
            case MonthlyEvolution: {
                monthlyEvolutionReport.Command_Generic(accion);
                break;
            }
            case CustomersDebts: {
                customersDebtsReport.Command_Generic(accion);
                break;
            }
            case PriceLevelsComparison: {
                priceLevelsComparisonReport.Command_Generic(accion);
                break;
            }
            case SalesComps: {
                salesCompsReport.Command_Generic(accion);
                break;
            }
            case SalesByCustomer: {
                salesByCustomerReport.Command_Generic(accion);
                break;
            }
            case SalesHourly: {
                salesHourlyReport.Command_Generic(accion);
                break;
            }
            case CancelledReceipts: {
                cancelledReceiptsReport.Command_Generic(accion);
                break;
            }
            case CancelledLines: {
                cancelledLinesReport.Command_Generic(accion);
                break;
            }
            case Tips: {
                tipsReport.Command_Generic(accion);
                break;
            }
            case WorkinWorkout: {
                workinWorkoutReport.Command_Generic(accion);
                break;
            }
        }
    }

    /**
     * Asks the current page's report to refresh its view. setScreenView calls it once launchPage
     * is set, which means after a configuration change. Like ShowPrint, it relies on CreateOption
     * having built the field for this page, and a page with no case does nothing.
     */
    public void ExecuteSequenceRefresh(cCommon.InformePagesEnum informe) {
        switch (informe) {
            case Families: {
                departmentsReport.refreshView();
                break;
            }
            case Products: {
                productsReport.refreshView();
                break;
            }
            case Customers: {
                customersReport.refreshView();
                break;
            }

            case Suppliers: {
                suppliersReport.refreshView();
                break;
            }
            case PriceLevels: {
                priceLevelsReport.refreshView();
                break;
            }
            case MonthlySales: {
                monthlySalesReport.refreshView();
                break;
            }
            case Tickets: {
                receiptsReport.refreshView();
                break;
            }
            case SalesByProduct: {
                salesByProductReport.refreshView();
                break;
            }
            case SalesByDepartment: {
                salesByDepartmentReport.refreshView();
                break;
            }
            case SalesByPaymentMethod: {
                salesByPaymentMethodReport.refreshView();
                break;
            }
            case SalesByUser: {
                salesByUserReport.refreshView();
                break;
            }
            case SalesByTax: {
                salesByTaxReport.refreshView();
                break;
            }
            case FiscalSales: {
                fiscalSalesReport.refreshView();
                break;
            }
            case AverageReceipt: {
                averageReceiptReport.refreshView();
                break;
            }
            case ReceiptsByCustomer: {
                receiptsByCustomerReport.refreshView();
                break;
            }
            case StoreCredits: {
                storeCreditsReport.refreshView();
                break;
            }
            case Profit: {
                profitReport.refreshView();
                break;
            }
            case SalesByClassifications: {
                salesByClassificationsReport.refreshView();
                break;
            }
            case DailyTax: {
                taxesByDayReport.refreshView();
                break;
            }
            case ReportZ: {
                zReport.refreshView();
                break;
            }
            case ReportX: {
                xReport.refreshView();
                break;
            }
            case ReportZClosed: {
                zClosedReport.refreshView();
                break;
            }
            case ElectronicJournal: {
                electronicJournalReport.refreshView();
                break;
            }
            case YearlyEvolution: {
                yearlyEvolutionReport.refreshView();
                break;
            }
            case MonthlyEvolution: {
                monthlyEvolutionReport.refreshView();
                break;
            }
            case CustomersDebts: {
                customersDebtsReport.refreshView();
                break;
            }
            case PriceLevelsComparison: {
                priceLevelsComparisonReport.refreshView();
                break;
            }
            case SalesComps: {
                salesCompsReport.refreshView();
                break;
            }
            case SalesByCustomer: {
                salesByCustomerReport.refreshView();
                break;
            }
            case SalesHourly: {
                salesHourlyReport.refreshView();
                break;
            }
            case CancelledReceipts: {
                cancelledReceiptsReport.refreshView();
                break;
            }
            case CancelledLines: {
                cancelledLinesReport.refreshView();
                break;
            }
            case Tips: {
                tipsReport.refreshView();
                break;
            }
            case WorkinWorkout: {
                workinWorkoutReport.refreshView();
                break;
            }
        }
    }

    /**
     * Builds a new windowed popup over mainLayout that lists the export targets allowed by the
     * print_show flags. Each action is tagged with the page, so DoPopupAction knows which report
     * to drive.
     */
    public void ShowActionPopup(cCommon.InformePagesEnum report) {
        popupActionBar = new fpActionBar(context);
        popupActionBar.setParentView(mainLayout);
        popupActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        if (pBasics.isLandscapeCashRegister()) {
            popupActionBar.setNumColumns(3);
        } else {
            popupActionBar.setNumColumns(2);
        }

        popupActionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        // These lines clear fields rather than locals. Once a flag is turned off, it stays off for
        // every later popup from this activity instance.
        if (pBasics.isCHDROID()) print_showgoogleprint = false;

        // On a core license without the database_upgrade added functionality, CSV and Google print
        // are hidden. Example: with the default flags the popup offers CSV, PDF, EMAIL and GOOGLE,
        // but under such a license it offers only PDF and EMAIL.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                print_showexcel = false;
                print_showgoogleprint = false;
            }
        }

        if (print_showexcel)
            popupActionBar.AddAction(CreateAction("CSV", "CSV", cCommon.getDrawable(R.drawable.act_excel), report));
        // The acrobat flag controls two entries, PDF and EMAIL, which DoPopupAction maps to
        // ExportPDF and SendEmail.
        if (print_showacrobat) {
            popupActionBar.AddAction(CreateAction("PDF", "PDF", cCommon.getDrawable(R.drawable.act_acrobat), report));
            popupActionBar.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email), report));
        }

        if (print_showgoogleprint)
            popupActionBar.AddAction(CreateAction("GOOGLE", "GOOGLE", cCommon.getDrawable(R.drawable.act_gcloud), report));
        if (print_showprinter)
            popupActionBar.AddAction(CreateAction("PRINTER", "PRINTER", cCommon.getDrawable(R.drawable.act_prt), report));
        if (print_showtxt)
            popupActionBar.AddAction(CreateAction("TXT", "TXT", cCommon.getDrawable(R.drawable.act_txt), report));

        // Shown with the same EMAIL caption as the entry above, but its code EMAILPRINTER maps to
        // PrintTicketEmail rather than SendEmail.
        if (print_showemail)
            popupActionBar.AddAction(CreateAction("EMAILPRINTER", "EMAIL", cCommon.getDrawable(R.drawable.act_email), report));
        // Uses the same printer icon as PRINTER, but TICKET maps to DirectPrint while PRINTER maps
        // to PrintTicket.
        if (print_showticketprinter)
            popupActionBar.AddAction(CreateAction("TICKET", "TICKET", cCommon.getDrawable(R.drawable.act_prt), report));
        if (print_showpreview)
            popupActionBar.AddAction(CreateAction("PREVIEW", "PREVIEW", cCommon.getDrawable(R.drawable.act_preview), report));

        // Actions are added in the order CSV, PDF, EMAIL, GOOGLE, PRINTER, TXT, EMAILPRINTER,
        // TICKET, PREVIEW, each only when its flag allows it.
        popupActionBar.CreateVisualComponent();
        popupActionBar.Show();
    }

    /**
     * Receives every popup action through popupActionListener. It matches the action's code, turns
     * the page stored in infoExtra back into an InformePagesEnum, runs the matching PrintAction,
     * then hides the popup. The checks are separate ifs, so an unknown code runs nothing and
     * leaves the popup open.
     */
    public void DoPopupAction(fpAction action) {
        if (pBasics.isEquals(action.getCode(), "CSV")) {
            // The cast holds because ShowActionPopup passes the page as the extra of every action
            // it creates here.
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.ExportCSV);
            // Hide runs only after the report's command has returned.
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "PDF")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.ExportPDF);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "EMAIL")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.SendEmail);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "GOOGLE")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.GooglePrint);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "PRINTER")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.PrintTicket);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "EMAILPRINTER")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.PrintTicketEmail);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "TXT")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.TXT);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "TICKET")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.DirectPrint);
            popupActionBar.Hide();
        }
        if (pBasics.isEquals(action.getCode(), "PREVIEW")) {
            ShowPrint((cCommon.InformePagesEnum) action.infoExtra, pEnum.PrintAction.Preview);
            popupActionBar.Hide();
        }

    }

    /**
     * The first argument becomes the action code used for dispatch, and the second becomes the
     * visible caption. Every action built here is routed to popupActionListener, and from there to
     * DoPopupAction.
     */
    public fpAction CreateAction(String caption, String coment, Drawable image, Object extra) {

        fpAction action = new fpAction();
        action.setCode(caption);
        action.setCaption(coment);
        action.setIsEnabled(true);
        action.setBitmapResource(image);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(popupActionListener);
        // DoPopupAction casts this extra back to InformePagesEnum, so every caller of this method
        // in this class passes a page value here.
        action.infoExtra = extra;
        return action;
    }


    /**
     * Created when the activity object is constructed, so it is already set when ShowActionPopup
     * first calls CreateAction. Its doAction ignores the code and caption arguments, because
     * DoPopupAction reads both the code and the extra from the item.
     */
    public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {

        @Override
        public void doAction(fpAction item, String code, String caption) {

            DoPopupAction(item);
        }

        @Override
        public void enabledChanged(fpAction item) {

        }
    };


    /**
     * Runs for configuration changes that the activity is declared to handle itself. setScreenView
     * then rebinds the layouts, remounts the header and scale visor and, with launchPage set by
     * now, refreshes the current report. The report objects themselves are kept, not rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page this activity shows. It starts as None, which matters in onCreate: setScreenView runs
     * before the intent value is read and so sees None. onCreate then sets it once from the LAUNCH
     * extra, and every page switch in this class is driven by it.
     */
    public cCommon.InformePagesEnum launchPage = cCommon.InformePagesEnum.None;


    //opciones de impresión
    public boolean print_showexcel = true;
    /**
     * ShowActionPopup reads these flags on every call. It may clear print_showexcel and
     * print_showgoogleprint but never sets any flag back to true.
     */
    public boolean print_showacrobat = true;
    public boolean print_showgoogleprint = true;
    /**
     * The five flags from here down start false, so PRINTER, TXT, EMAILPRINTER, TICKET and PREVIEW
     * stay out of the popup unless one of them is set true.
     */
    public boolean print_showprinter = false;
    public boolean print_showtxt = false;
    public boolean print_showemail = false;
    public boolean print_showticketprinter = false;
    public boolean print_showpreview = false;
}
