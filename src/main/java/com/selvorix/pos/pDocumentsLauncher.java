/*
 * Hosts one stock report or document list, chosen by the integer "LAUNCH" intent extra, and routes
 * closing, refreshing and exporting to whichever helper object that page created. onCreate builds
 * the screen and sets currentPage. CreateOption then fills mainLayout with the matching report, or
 * with a document selection list identified by a two-letter code. currentPage is the key for every
 * later switch: DestroyOption, ExecuteSequenceRefresh and ShowPrint each act only on the field
 * CreateOption filled for that page. Printing takes two steps: ShowActionPopup lists export
 * actions tagged with the page, and DoPopupAction turns the chosen one into a PrintAction for the
 * report's Command_Generic.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.documents.aDocumentSelection;
import com.selvorix.pos.documents.aRaportMinimumStock;
import com.selvorix.pos.documents.aReportStockMovements;
import com.selvorix.pos.documents.aReportStockMovementsDetail;
import com.selvorix.pos.documents.aReportStocks;
import com.selvorix.pos.themes.api.cInterface;

public class pDocumentsLauncher extends cGenericActivity {
    @Override
    public void menuCreated() {
    }

    @Override
    public void doAction(fpAction action) {
        // Matches the "Continuar" action code without regard to case. The activity finishes with
        // RESULT_CANCELED even when the page's canClose returned false, in which case its helper
        // is left referenced.
        if (action.getCode().equalsIgnoreCase("continuar")) {
            DestroyOption(currentPage);
            setResult(RESULT_CANCELED,this.getIntent());
            finish();
        }
        // Only opens the export popup; the export itself runs later, from DoPopupAction.
        if (action.getCode().equalsIgnoreCase("print"))
            ShowPrint(currentPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same teardown as Continuar and returns true, so the base class
        // never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DestroyOption(currentPage);
            setResult(RESULT_CANCELED,this.getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setActionBarActions() {
        // Reusing an existing bar and clearing its actions lets this method run again without
        // adding the same actions twice.
        if (GenericActionBar == null)
            GenericActionBar = new fpActionBar(context);
        else
            GenericActionBar.ClearActions();

        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(this.layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        // The codes "Continuar" and "Print" are what doAction compares against, ignoring case.
        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        GenericActionBar.AddAction(CreateAction("Print", cCommon.getLanguageString(R.string.Imprimir), "aa_print").setTopBarForced(true));

        // The callback receives the bar before autoCreateActionBarElements and
        // CreateVisualComponent, so whatever it adds is built together with the fixed actions.
        if (customizedElementsCallback != null)
            customizedElementsCallback.doNow(GenericActionBar);

        autoCreateActionBarElements();

        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    protected Context context;
    protected LinearLayout mainLayout;
    protected LinearLayout footerLayout;

    /**
     * Helper shared by the four document-list pages. CreateOption sets only the field that matches
     * its page, and the other report fields stay null.
     */
    public aDocumentSelection documentSelection;
    public aRaportMinimumStock minimumStockReport;
    public aReportStocks stocksReport;
    public aReportStockMovements stockMovementsReport;
    public aReportStockMovementsDetail stockMovementsDetailReport;

    public Object btAyuda;
    public Object btCerrar;
    public Object btImprimir;

    /**
     * Same teardown as the Continuar action, packaged as a plain view click handler.
     */
    public View.OnClickListener ClickCerrar = new View.OnClickListener() {
        public void onClick(View v) {
            DestroyOption(pDocumentsLauncher.this.currentPage);
            setResult(RESULT_CANCELED,getIntent());
            finish();
        }
    };

    public View.OnClickListener ClickAyuda = new View.OnClickListener() {
        public void onClick(View v) {
            ShowHelp();
        }
    };

    public View.OnClickListener ClickPrint = new View.OnClickListener() {
        public void onClick(View v) {
            ShowPrint(currentPage);
        }
    };

    public fpActionBar printActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "Assist";

        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(savedInstanceState);

        context = this;

        SetTitle(R.string.configassist);
        // createContent must come before setScreenView, whose findViewById calls look up views in
        // this layout.
        createContent(R.layout.fpos_documents_page, R.string.configassist);

        // setScreenView assigns mainLayout and footerLayout, so it has to run before CreateFooter
        // and CreateOption, which use them.
        setScreenView();

        CreateFooter();
        SetActionBar();

        // currentPage is assigned before CreateOption because canBeShownInLandscape reads the
        // field, not the argument. A missing extra gives index 0.
        currentPage =  cCommon.DocumentosPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH", 0));
        CreateOption(currentPage);

        setActionBarActions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Defaults to true. Only the four list pages, AlbaranesVenta and None return false and force
     * portrait. It reads currentPage, so the field must already be set.
     */
    public boolean canBeShownInLandscape() {
        boolean rVal = true;
        switch (currentPage) {
            case PropuestasPedido:
            case PedidosCompra:
            case AlbaranesCompra:
            case Inventarios:
            case AlbaranesVenta:
            case None:
                rVal = false;
                break;
        }
        return rVal;
    }

    public void CreateOption(cCommon.DocumentosPagesEnum Opt) {
        // Orientation is requested only when both isPlus8Inch and isLandscapeCashRegister are
        // false; otherwise the current orientation is left alone.
        if (!pBasics.isPlus8Inch()) {
            if (!pBasics.isLandscapeCashRegister()) {
                if (canBeShownInLandscape())
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Each report is built on mainLayout and given layoutActionsPDA before
        // createLayout("main"), so the PDA action layout is in place when its layout is created.
        switch (Opt) {
            case StockBajoMinimos:
                minimumStockReport = new aRaportMinimumStock(mainLayout,this,this);
                minimumStockReport.layoutActionsPDA = this.layoutActionsPDA;
                minimumStockReport.createLayout("main");
                break;
            case ListadoStocks:
                stocksReport = new aReportStocks(mainLayout,this,this);
                stocksReport.layoutActionsPDA = this.layoutActionsPDA;
                stocksReport.createLayout("main");
                break;
            case MovimientosStocks:
                stockMovementsReport = new aReportStockMovements(mainLayout,this,this);
                stockMovementsReport.layoutActionsPDA = this.layoutActionsPDA;
                stockMovementsReport.createLayout("main");
                break;
            case MovimientosStocksDetalle:
                stockMovementsDetailReport = new aReportStockMovementsDetail(mainLayout,this,this);
                stockMovementsDetailReport.layoutActionsPDA = this.layoutActionsPDA;
                stockMovementsDetailReport.createLayout("main");
                break;

            // The four list pages share aDocumentSelection, told apart by the two-letter code.
            // Pages without a case here, such as AlbaranesVenta or None, add nothing to
            // mainLayout.
            case Inventarios:
                ShowListOption("IN");
                break;
            case PedidosCompra:
                ShowListOption("PC");
                break;
            case AlbaranesCompra:
                ShowListOption("AC");
                break;
            case PropuestasPedido:
                ShowListOption("PP");
                break;
        }

    }

    /**
     * A helper is closed and its field cleared only when its canClose returns true; otherwise the
     * reference is kept. Every caller in this class finishes the activity either way.
     */
    public void DestroyOption(cCommon.DocumentosPagesEnum opt) {
        switch (opt) {
            case StockBajoMinimos:
                if (minimumStockReport!=null)
                    if (minimumStockReport.canClose()) {
                        minimumStockReport.close();
                        minimumStockReport = null;
                    }
                break;

            case ListadoStocks:
                if (stocksReport!=null)
                    if (stocksReport.canClose()) {
                        stocksReport.close();
                        stocksReport = null;
                    }
                break;

            case MovimientosStocks:
                if (stockMovementsReport!=null)
                    if (stockMovementsReport.canClose()) {
                        stockMovementsReport.close();
                        stockMovementsReport = null;
                    }
                break;

            case MovimientosStocksDetalle:
                if (stockMovementsDetailReport!=null)
                    if (stockMovementsDetailReport.canClose()) {
                        stockMovementsDetailReport.close();
                        stockMovementsDetailReport = null;
                    }
                break;

            case Inventarios:
            case PedidosCompra:
            case AlbaranesCompra:
            case PropuestasPedido:
                if (documentSelection!=null)
                    if (documentSelection.canClose()) {
                        documentSelection.close();
                        documentSelection = null;
                    }

                break;
        }
    }

    private void setScreenView() {
        LinearLayout mainLayoutAux = findViewById(R.id.layout_documents);
        mainLayoutAux.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

        LinearLayout layoutScaleVisor = findViewById(R.id.layout_scale_visor);
        // The scale visor is given empty callbacks, so weight changes and product clears have no
        // effect on this screen.
        computeScaleVisor(layoutScaleVisor, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override public void clearScaleProduct() {}
            @Override public void weightChanged() {}
        });

        LinearLayout cabecera = findViewById(R.id.documento_cabecera);
        MountCabecera(this.context, cabecera);

        mainLayout = findViewById(R.id.documento_mainlayout);
        footerLayout = findViewById(R.id.documento_footer);

        // In onCreate this runs before currentPage is assigned, so the field still holds its
        // initial None and no refresh happens at that point.
        if (currentPage != cCommon.DocumentosPagesEnum.None)
            ExecuteSequenceRefresh(currentPage);
    }

    /**
     * Uses footerLayout, which setScreenView assigns; calling this earlier would throw a
     * NullPointerException.
     */
    public void CreateFooter() {
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "assistfooterdrawable", ""));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout mainrelativeLayout = new RelativeLayout(context);
        mainrelativeLayout.setLayoutParams(rlp);
        // Padding is in pixels: 8 on each side in both branches, with 4 top and bottom only when
        // isPlus8Inch is true.
        if (pBasics.isPlus8Inch())
            mainrelativeLayout.setPadding(8, 4, 8, 4);
        else
            mainrelativeLayout.setPadding(8, 0, 8, 0);

        footerLayout.addView(mainrelativeLayout);
    }

    /**
     * Starts as None, which no switch in this class handles, so refresh, destroy and print do
     * nothing until onCreate stores the launched page.
     */
    public cCommon.DocumentosPagesEnum currentPage = cCommon.DocumentosPagesEnum.None;

    /**
     * Refreshes only the helper that matches the page. A null helper or a page without a case is
     * skipped silently.
     */
    public void ExecuteSequenceRefresh(cCommon.DocumentosPagesEnum Pagina) {
        switch(Pagina){
            case StockBajoMinimos:
                if (minimumStockReport!=null) minimumStockReport.refreshView();
                break;
            case ListadoStocks:
                if (stocksReport!=null) stocksReport.refreshView();
                break;
            case MovimientosStocks:
                if (stockMovementsReport!=null) stockMovementsReport.refreshView();
                break;
            case MovimientosStocksDetalle:
                if (stockMovementsDetailReport!=null) stockMovementsDetailReport.refreshView();
                break;
            case Inventarios:
            case PedidosCompra:
            case AlbaranesCompra:
            case PropuestasPedido:
                if (documentSelection!=null) documentSelection.refreshView();
                break;
        }
    }

    /**
     * Lista is the two-letter code passed by CreateOption, for example "PC" for PedidosCompra. Any
     * previous documentSelection is replaced without being closed.
     */
    public void ShowListOption(String Lista) {
        documentSelection = new aDocumentSelection(mainLayout,this,this,Lista);
        documentSelection.layoutActionsPDA = this.layoutActionsPDA;
        documentSelection.createLayout("main");
    }

    public void ShowPrint(cCommon.DocumentosPagesEnum currentPage) {
        ShowActionPopup(currentPage);
    }

    /**
     * Flags that choose which export actions ShowActionPopup offers. With these defaults the popup
     * shows CSV, PDF together with its EMAIL action, and GOOGLE.
     */
    public boolean print_showexcel = true;
    public boolean print_showacrobat = true;
    public boolean print_showgoogleprint = true;
    public boolean print_showprinter = false;
    public boolean print_showtxt = false;
    public boolean print_showemail = false;

    /**
     * Unlike the three-argument overload used for the anchored bar, these actions report to
     * popupActionListener. The page is carried in infoExtra so that DoPopupAction can pass it back
     * to ShowPrint.
     */
    public fpAction CreateAction(String code, String caption, Drawable bitmapResource, Object info) {
        fpAction rVal = new fpAction();

        rVal.setCode(code);
        rVal.setCaption(caption);
        rVal.setIsEnabled(true);
        rVal.setBitmapResource(bitmapResource);
        rVal.setToolBarAction(pEnum.ToolBarAction.Custom);
        rVal.addActionListener(popupActionListener);
        rVal.infoExtra = info;

        return rVal;
    }

    public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String command, String parameter) {
            DoPopupAction(action);
        }
        @Override
        public void enabledChanged(fpAction action) {}
    };

    /**
     * Each code maps to one PrintAction, with infoExtra cast back to the page. For example,
     * "EMAILPRINTER" (captioned EMAIL) becomes PrintTicketEmail, while "EMAIL" becomes SendEmail.
     * The popup is hidden after the export call returns.
     */
    public void DoPopupAction(fpAction action) {
        if (pBasics.isEquals(action.getCode(),"CSV")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.ExportCSV);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"PDF")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.ExportPDF);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"EMAIL")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.SendEmail);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"GOOGLE")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.GooglePrint);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"PRINTER")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.PrintTicket);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"EMAILPRINTER")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.PrintTicketEmail);printActionBar.Hide();}
        if (pBasics.isEquals(action.getCode(),"TXT")) { ShowPrint((cCommon.DocumentosPagesEnum) action.infoExtra, pEnum.PrintAction.TXT);printActionBar.Hide();}
    }

    public void ShowActionPopup(cCommon.DocumentosPagesEnum currentPage) {
        // A new windowed bar is created over mainLayout each time; printActionBar keeps the latest
        // one so that DoPopupAction can hide it.
        printActionBar = new fpActionBar(context);

        printActionBar.setParentView(this.mainLayout);
        printActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        if (pBasics.isLandscapeCashRegister())
            printActionBar.setNumColumns(3);
        else
            printActionBar.setNumColumns(2);
        printActionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        // This clears the field itself, so GOOGLE stays hidden in every later popup from this
        // activity instance.
        if (pBasics.isCHDROID())
            print_showgoogleprint = false;

        if (print_showexcel)
            printActionBar.AddAction(CreateAction("CSV", "CSV", cCommon.getDrawable(R.drawable.act_excel),currentPage));
        // PDF and its EMAIL companion are both controlled by print_showacrobat.
        if (print_showacrobat) {
            printActionBar.AddAction(CreateAction("PDF", "PDF", cCommon.getDrawable(R.drawable.act_acrobat),currentPage));
            printActionBar.AddAction(CreateAction("EMAIL", "EMAIL", cCommon.getDrawable(R.drawable.act_email),currentPage));
        }
        if (print_showgoogleprint)
            printActionBar.AddAction(CreateAction("GOOGLE", "GOOGLE", cCommon.getDrawable(R.drawable.act_gcloud),currentPage));
        if (print_showprinter)
            printActionBar.AddAction(CreateAction("PRINTER", "PRINTER", cCommon.getDrawable(R.drawable.act_prt),currentPage));
        if (print_showtxt)
            printActionBar.AddAction(CreateAction("TXT", "TXT", cCommon.getDrawable(R.drawable.act_txt),currentPage));
        if (print_showemail)
            printActionBar.AddAction(CreateAction("EMAILPRINTER", "EMAIL", cCommon.getDrawable(R.drawable.act_email),currentPage));

        printActionBar.CreateVisualComponent();
        printActionBar.Show();
    }

    /**
     * Hands the action to the live helper for the page. A null helper, or a page without a case
     * such as None, does nothing.
     */
    public void ShowPrint(cCommon.DocumentosPagesEnum currentPage, pEnum.PrintAction action) {
        switch (currentPage) {
            case StockBajoMinimos:
                if (minimumStockReport!=null) minimumStockReport.Command_Generic(action);
                break;

            case ListadoStocks:
                if (stocksReport!=null) stocksReport.Command_Generic(action);
                break;

            case MovimientosStocks:
                if (stockMovementsReport!=null) stockMovementsReport.Command_Generic(action);
                break;

            case MovimientosStocksDetalle:
                if (stockMovementsDetailReport!=null) stockMovementsDetailReport.Command_Generic(action);
                break;

            case Inventarios:
            case PedidosCompra:
            case AlbaranesCompra:
            case PropuestasPedido:
                if (documentSelection!=null) documentSelection.Command_Generic(action);
                break;
        }
    }

}
