package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreForLicense;
import com.selvorix.pos.assist.aAndroidServer;
import com.selvorix.pos.assist.aCheckForBackup;
import com.selvorix.pos.assist.aCheckForExcelFile;
import com.selvorix.pos.assist.aClassifications;
import com.selvorix.pos.assist.aClassificationsQuestion;
import com.selvorix.pos.assist.aCloud;
import com.selvorix.pos.assist.aCurrencies;
import com.selvorix.pos.assist.aCustomers;
import com.selvorix.pos.assist.aDemos;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.assist.aDiscounts;
import com.selvorix.pos.assist.aEmployees;
import com.selvorix.pos.assist.aEmployeesSimple;
import com.selvorix.pos.assist.aEnd;
import com.selvorix.pos.assist.aFiscalizationParameters;
import com.selvorix.pos.assist.aInfoStore;
import com.selvorix.pos.assist.aInstallation;
import com.selvorix.pos.assist.aLicenseCli;
import com.selvorix.pos.assist.aLicenseJson;
import com.selvorix.pos.assist.aLicenseJsonUpgrade;
import com.selvorix.pos.assist.aMatrix;
import com.selvorix.pos.assist.aMatrixQuestion;
import com.selvorix.pos.assist.aModels;
import com.selvorix.pos.assist.aModifiers;
import com.selvorix.pos.assist.aModifiersQuestion;
import com.selvorix.pos.assist.aPacks;
import com.selvorix.pos.assist.aPacksQuestion;
import com.selvorix.pos.assist.aParameters;
import com.selvorix.pos.assist.aPaymentMethods;
import com.selvorix.pos.assist.aPriceLevels;
import com.selvorix.pos.assist.aPriceLevelsSimple;
import com.selvorix.pos.assist.aProductionPrinters;
import com.selvorix.pos.assist.aProductionPrintersQuestion;
import com.selvorix.pos.assist.aProducts;
import com.selvorix.pos.assist.aRegions;
import com.selvorix.pos.assist.aSuppliers;
import com.selvorix.pos.assist.aTaxes;
import com.selvorix.pos.assist.aWelcome;
import com.selvorix.pos.assist.aZonesAndTables;
import com.selvorix.pos.assist.aZonesAndTablesQuestion;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.licensemgr.cStoreLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

@SuppressWarnings({"Convert2Diamond", "unused", "deprecation"})
public class pAssist extends cGenericActivity {
    // Each page field below holds the view object of one wizard page. showCurrentPage creates it
    // when its page becomes current, and ExecuteSequence or the page's own close handler calls
    // close on it and sets it back to null when the wizard leaves that page. Fields of pages that
    // are not on screen are therefore normally null, which the null checks in the close paths rely
    // on.
    public aWelcome welcome = null;
    public aLicenseJson licenseJson;
    public aLicenseJsonUpgrade licenseJsonUpgrade;
    public aLicenseCli licenseCli;
    public aDemos demos;
    public aInstallation installation;
    public aRegions regions;
    public aModels models;
    public aCurrencies currencies;
    public aPaymentMethods paymentMethods;
    public aTaxes taxes;
    public aInfoStore infoStore;
    public aEmployees employees;
    public aDiscounts discounts;
    public aMatrixQuestion matrixQuestion;
    public aMatrix matrix;
    public aClassificationsQuestion classificationsQuestion;
    public aClassifications classifications;
    public aModifiersQuestion modifiersQuestion;
    public aModifiers modifiers;
    public aPacksQuestion packsQuestion;
    public aPacks packs;
    public aProductionPrintersQuestion productionPrintersQuestion;
    public aProductionPrinters productionPrinters;
    public aPriceLevels priceLevels;
    public aProducts products;
    public aZonesAndTablesQuestion zonesAndTablesQuestion;
    public aZonesAndTables zonesAndTables;
    public aCustomers customers;
    public aSuppliers suppliers;
    public aAndroidServer androidServer;
    public aEnd end;
    public aParameters parameters;
    // Set to the activity itself in onCreate before any view is built. CreateFooter uses it to
    // create the footer views, and the cloud sync started after request code 1002 passes it on.
    protected Context context;
    // Parent container handed to every page object in showCurrentPage. It is looked up in
    // setScreenView, so it stays null until onCreate has run that step.
    protected LinearLayout mainLayout;
    // Footer strip that CreateFooter fills with the Next and Previous buttons. setScreenView must
    // find it first, which is why onCreate calls setScreenView before CreateFooter.
    protected LinearLayout footerLayout;
    // Declared as Object but holding the ImageButton built in CreateFooter, so every use casts it.
    // The CHECK_FOR_EXCEL and CHECK_FOR_BACKUP pages disable it while they run, and their close
    // methods enable it again.
    public Object buttonPrevious;
    public Object buttonNext;
    public Object buttonExit;
    // View object for the CloudParams page. onActivityResult reaches it after the cloud request
    // codes, so it may be used while that page is showing; both uses there check it for null
    // first.
    public aCloud cloud;

    // Page objects for the fiscalization, simplified and check pages. They follow the same rule as
    // the fields above: set when the page is shown, cleared when the wizard leaves it.
    public aFiscalizationParameters fiscalizationParameters;
    public aEmployeesSimple employeesSimple;
    public aDevicesSimple devicesSimple;
    public aPriceLevelsSimple priceLevelsSimple;
    public aCheckForExcelFile checkForExcelFile;
    public aCheckForBackup checkForBackup;

    // Direction of the most recent navigation, stored at the start of ExecuteSequence. Close
    // handlers that pages fire on their own pass it back to ExecuteSequence, so a page that closes
    // itself keeps the wizard moving in the direction the user chose. When it is true, the
    // AndroidServer page is closed without asking canClose.
    public boolean goingBack = false;

    // Page currently on screen. It starts at None, so the first ExecuteSequence closes nothing and
    // every navigator answers Bienvenido. setScreenView refreshes the page object only when this
    // value is not None.
    public cCommon.AssistPagesEnum currentPage=cCommon.AssistPagesEnum.None;
    // Result of the last store-for-license query in setupLicenseCompletion. It is set to true as
    // the request starts and overwritten when the request finishes; it ends true only for a
    // successful call with a non-null result.
    public boolean licenseLoaded = false;

    // Static accessors and setters over instance fields. The anonymous listeners further down call
    // them with pAssist.this to read or replace the activity's state.
    public static aCloud getCloud(pAssist assist) {
        return assist.cloud;
    }

    public static aDemos getDemos(pAssist assist) {
        return assist.demos;
    }

    public static aFiscalizationParameters getFiscalizationParameters(pAssist assist) {
        return assist.fiscalizationParameters;
    }

    public static aModels getModels(pAssist assist) {
        return assist.models;
    }

    public static aParameters getParameters(pAssist assist) {
        return assist.parameters;
    }

    public static aAndroidServer getAndroidServer(pAssist assist) {
        return assist.androidServer;
    }

    public static boolean isLicenseLoaded(pAssist assist) {
        return assist.licenseLoaded;
    }

    // Used by the motherboard branch of ExecuteSequence to store the page chosen by the navigator
    // before showCurrentPage builds it.
    public static void setCurrentPage(pAssist assist, cCommon.AssistPagesEnum page) {
        assist.currentPage = page;
    }

    public static void setFiscalizationParameters(pAssist assist, aFiscalizationParameters value) {
        assist.fiscalizationParameters = value;
    }

    public static void setModels(pAssist assist, aModels value) {
        assist.models = value;
    }

    public static void setParameters(pAssist assist, aParameters value) {
        assist.parameters = value;
    }

    public static void setAndroidServer(pAssist assist, aAndroidServer value) {
        assist.androidServer = value;
    }

    public static void setLicenseLoaded(pAssist assist, boolean value) {
        assist.licenseLoaded = value;
    }

    // Passes configuration changes to the base activity without rebuilding any page, so the
    // current page object stays as it is.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Exit confirmation shared with the back key and the Continuar action. Only an OK answer ends
    // the wizard, finishing with RESULT_CANCELED and the launching intent; any other answer leaves
    // the current page untouched.
    public View.OnClickListener clickExit = new View.OnClickListener() {
        public void onClick(View v) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_), cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                }
            });
        }
    };
    // Previous button handler: runs the close-and-navigate sequence with goingBack set to true.
    public View.OnClickListener clickPrevious = new View.OnClickListener() {
        public void onClick(View v) {
            ExecuteSequence(true);
        }
    };
    // Next button handler: runs the same sequence in the forward direction.
    public View.OnClickListener clickNext = new View.OnClickListener() {
        public void onClick(View v) {
            ExecuteSequence(false);
        }
    };

    // Builds the screen and then shows the first page, and the order of steps matters. The content
    // layout must exist before setScreenView looks up its views. mainLayout and footerLayout must
    // be found before CreateFooter and the first page use them. ExecuteSequence runs last, so the
    // first page is built into a finished screen.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = "Assist";
        if (psCommon.INSTANCE.isExtendedLog()) {}

        super.onCreate(savedInstanceState);
        context = this;
        SetTitle(R.string.configassist);
        createContent(R.layout.fpos_configuration_page, R.string.configassist);
        setScreenView();
        CreateFooter();
        SetActionBar();
        createNfcDispatchSystem();
        // With currentPage still None nothing is closed, and whichever navigator runs maps None to
        // Bienvenido, so the welcome page is the first one shown.
        ExecuteSequence();
    }

    // Empty body: a call has no effect beyond loading and initializing this class.
    public static void touch() {
    }

    // True only when CLNT/CLASIFICACIONESSINO holds exactly "S"; any other stored value, such as
    // "N", reads as inactive. The other is...Active checks below use the same S/N convention on
    // their own keys.
    public static boolean isClassificationsActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "CLASIFICACIONESSINO"));
    }

    // Decides whether the Diferenciaciones page appears on the backward path. The forward path
    // from the price level pages reads the same DIFERENCIACIONESSINO key directly.
    public static boolean isMatrixActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "DIFERENCIACIONESSINO"));
    }

    // Read by both navigators to include or skip the Modificadores page. AdjustQuestions and
    // CreateModeloDefaultValues write the key it checks.
    public static boolean isModifiersActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "MODIFICADORESSINO"));
    }

    // Controls the Packs page in both directions; CreateModeloDefaultValues sets PACKSSINO from
    // the chosen model.
    public static boolean isPacksActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "PACKSSINO"));
    }

    // Controls the Produccion page in both directions. AdjustQuestions forces GRUPOSPRODUCCIONSINO
    // to N when no kitchen device is configured.
    public static boolean isProductionActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "GRUPOSPRODUCCIONSINO"));
    }

    // Answers from MODELO alone: true for "1", "4" and "5", false for every other value. It does
    // not look at kitchen devices or at the GRUPOSPRODUCCIONSINO flag.
    public static boolean isProductionAvailable() {
        String gsModelo = fpConfigData.getConfig("CLNT", "MODELO");

        if (pBasics.isEquals("1", gsModelo)) return true;
        if (pBasics.isEquals("4", gsModelo)) return true;
        if (pBasics.isEquals("5", gsModelo)) return true;
        pBasics.isEquals("6", gsModelo);

        return false;
    }

    public static boolean isRegionSelectable() {
        if (psCommon.currentPragma.isBundled) {
            if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION")))
                return false;
        }
        return true;
    }

    // Decides whether Puestos sits between Articulos and Descuentos in both directions.
    public static boolean isTablesActive() {
        return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO"));
    }

    // Prepares the fixed parts of the screen: background colour from the theme, header, the two
    // layout hosts, the scale visor, the launcher lower bar and the action bar. It then refreshes
    // the current page when one is already set.
    private void setScreenView() {
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_configuration);
        layout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

        LinearLayout cabecera = (LinearLayout) this.findViewById(R.id.assist_cabecera);
        MountCabecera(context, cabecera);
        mainLayout = (LinearLayout) this.findViewById(R.id.assist_mainlayout);
        footerLayout = (LinearLayout) this.findViewById(R.id.assist_footer);

        // The scale visor is anchored in its own layout with empty callbacks, so weight changes
        // and product clears have no effect inside the wizard. attachScaleVisorDelayed repeats
        // this call after license properties arrive.
        LinearLayout anchor = (LinearLayout) this.findViewById(R.id.layout_scale_visor);
        computeScaleVisor(anchor, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void weightChanged() {

            }

            @Override
            public void clearScaleProduct() {

            }
        });

        cMainObject mobj = cMainObject.INSTANCE;
        if (mobj.getCurrentPragma().isLauncher) {
            pBasics.hideLowerBar(this, layout);
        }

        setAssistActions();
        // Refreshes rather than rebuilds: ExecuteSequenceRefresh calls refreshView on the existing
        // page object, so the field for that page must already be set. On the first onCreate
        // currentPage is None and this step is skipped.
        if (currentPage != cCommon.AssistPagesEnum.None) {
            ExecuteSequenceRefresh(currentPage);
        }
    }

    // Fixes the modifiers and production flags after a model or device change. If none of the six
    // kitchen devices is configured, both flags become N whatever the model. Otherwise MODELO 1, 4
    // and 5 set both to S, and 2, 3 and 6 set both to N; any other value leaves them unchanged.
    // For example, MODELO 4 with only kitchen 02 configured gives S and S, but gives N and N with
    // no kitchen configured.
    public void AdjustQuestions() {
        // Returning here skips the model table, so a missing kitchen device overrides any S that
        // CreateModeloDefaultValues wrote just before.
        if ((!dDevices.isDeviceKitchen01Configured()) && (!dDevices.isDeviceKitchen02Configured()) && (!dDevices.isDeviceKitchen03Configured()) && (!dDevices.isDeviceKitchen04Configured()) && (!dDevices.isDeviceKitchen05Configured()) && (!dDevices.isDeviceKitchen06Configured())) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            return;
        }
        String gsModelo = fpConfigData.getConfig("CLNT", "MODELO");
        if (pBasics.isEquals("1", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            return;
        }
        if (pBasics.isEquals("2", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            return;
        }
        if (pBasics.isEquals("3", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            return;
        }
        if (pBasics.isEquals("4", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            return;
        }
        if (pBasics.isEquals("5", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            return;
        }
        if (pBasics.isEquals("6", gsModelo)) {
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
        }
    }

    // Builds the footer bar: a full-size RelativeLayout holding Next at the end edge and Previous
    // just before it. Both buttons are 60 dp square, or 80 dp on screens that isPlus8Inch reports
    // as larger.
    public void CreateFooter() {
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "assistfooterdrawable", ""));
        RelativeLayout lContenedor = new RelativeLayout(context);
        lContenedor.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (pBasics.isPlus8Inch()) {
            lContenedor.setPadding(8, pBasics.DPtoPixels(4), 8, pBasics.DPtoPixels(4));
        } else {
            lContenedor.setPadding(8, pBasics.DPtoPixels(4), 8, pBasics.DPtoPixels(4));
        }
        footerLayout.addView(lContenedor);

        int size = pBasics.DPtoPixels(60);
        if (pBasics.isPlus8Inch()) {
            size = pBasics.DPtoPixels(80);
        }

        // Next is created first because Previous is positioned relative to Next's generated id.
        buttonNext = new ImageButton(context);
        ((ImageButton) buttonNext).setOnClickListener(clickNext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.setMarginStart(pBasics.DPtoPixels(5));
        layoutParams.setMarginEnd(pBasics.DPtoPixels(5));
        // Pins Next to the end edge, which is the right side in left-to-right layouts and the left
        // side in right-to-left ones.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        ((ImageButton) buttonNext).setId(View.generateViewId());
        ((ImageButton) buttonNext).setAdjustViewBounds(true);
        ((ImageButton) buttonNext).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "button_navbar_forward", ""));
        ((ImageButton) buttonNext).setLayoutParams(layoutParams);
        ((ImageButton) buttonNext).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "button_assist_drawable", ""));
        lContenedor.addView((ImageButton) buttonNext);

        buttonPrevious = new ImageButton(context);
        ((ImageButton) buttonPrevious).setOnClickListener(clickPrevious);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.setMarginStart(pBasics.DPtoPixels(5));
        layoutParams.setMarginEnd(pBasics.DPtoPixels(5));
        // START_OF refers to Next's id, so this rule relies on that id having been generated
        // above.
        layoutParams.addRule(RelativeLayout.START_OF, ((ImageButton) buttonNext).getId());

        ((ImageButton) buttonPrevious).setId(View.generateViewId());
        ((ImageButton) buttonPrevious).setAdjustViewBounds(true);
        ((ImageButton) buttonPrevious).setImageResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "button_navbar_backward", ""));
        ((ImageButton) buttonPrevious).setLayoutParams(layoutParams);
        ((ImageButton) buttonPrevious).setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "button_assist_drawable", ""));
        lContenedor.addView((ImageButton) buttonPrevious);

    }

    // Writes the five feature flags for the chosen MODELO. Models 1 and 4 turn on modifiers,
    // packs, production and zones and leave matrix off. Model 5 does the same but leaves zones
    // off. Models 3 and 6 turn everything off. Model 2 turns everything off except matrix, which
    // is on unless the license kind is ONE. Any other value writes nothing.
    public void CreateModeloDefaultValues() {
        String gsModelo = fpConfigData.getConfig("CLNT", "MODELO");

        if (pBasics.isEquals("1", gsModelo)) {
            fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
            return;
        }

        if (pBasics.isEquals("2", gsModelo)) {
            // Model 2 is the only case whose matrix flag depends on the license: kind ONE gives N,
            // any other kind gives S.
            if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) {
                fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            } else {
                fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "S");
            }
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
            return;
        }

        if (pBasics.isEquals("3", gsModelo)) {
            fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
            return;
        }

        if (pBasics.isEquals("4", gsModelo)) {
            fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "S");
            return;
        }

        if (pBasics.isEquals("5", gsModelo)) {
            fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
            return;
        }

        if (pBasics.isEquals("6", gsModelo)) {
            fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", "N");
            fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            fpConfigData.setConfig("CLNT", "PACKSSINO", "N");
            fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", "N");
        }
    }

    // Entry point used by onCreate; equivalent to pressing Next.
    public void ExecuteSequence() {
        ExecuteSequence(false);
    }

    // Calls refreshView on the object of the given page without recreating it. Pages missing from
    // this switch, such as LicenciaUpgrade, Articulos, End, TarifasSimple, CloudParams or the
    // check pages, are left as they are. Each case dereferences its field, so the page passed in
    // must already have been built.
    public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum page) {
        switch (page) {
            case Bienvenido:
                welcome.refreshView();
                break;

            case Licencia:
                licenseJson.refreshView();
                break;

            case Demo:
                demos.refreshView();
                break;

            case TipoInstalacion:
                installation.refreshView();
                break;

            case Parametros:
                parameters.refreshView();
                break;

            case Region:
                regions.refreshView();
                break;
            case Modelo:
                models.refreshView();
                break;

            case Divisas:
                currencies.refreshView();
                break;

            case MediosPago:
                paymentMethods.refreshView();
                break;

            case Impuestos:
                taxes.refreshView();
                break;

            case InfoEmpresa:
                infoStore.refreshView();
                break;

            case Usuarios:
                employees.refreshView();
                break;

            case Descuentos:
                discounts.refreshView();
                break;

            case DiferenciacionesSINO:
                matrixQuestion.refreshView();
                break;

            case Diferenciaciones:
                matrix.refreshView();
                break;

            case Clasificaciones:
                classifications.refreshView();
                break;

            case ClasificacionesSINO:
                classificationsQuestion.refreshView();
                break;

            case ModificadoresSINO:
                modifiersQuestion.refreshView();
                break;

            case Modificadores:
                modifiers.refreshView();
                break;

            case PacksSINO:
                packsQuestion.refreshView();
                break;

            case Packs:
                packs.refreshView();
                break;

            case ProduccionSINO:
                productionPrintersQuestion.refreshView();
                break;

            case Produccion:
                productionPrinters.refreshView();
                break;

            case Tarifas:
                priceLevels.refreshView();
                break;

            case Puestos:
                zonesAndTables.refreshView();
                break;

            case Clientes:
                customers.refreshView();
                break;

            case Proveedores:
                suppliers.refreshView();
                break;

            case AndroidServer:
                androidServer.refreshView();
                break;

            case Fiscalization:
                fiscalizationParameters.RefreshView();
                break;
            case UsuariosSimple:
                employeesSimple.refreshView();
                break;
            case DispositivosSimple:
                devicesSimple.refreshView();
                break;
        }
    }

    // Writes the six TIPS_ keys with fixed values: TIPS_ACTIVATED N, TIPS_MANUALAUTO M, payment
    // code 5, an empty percentage, TIPS_SOLOMESAS N and TIPS_COMENSALES 1. The tip settings are
    // therefore stored with the activation flag left at N.
    public void activateTips() {
        fpConfigData.setConfig("CLNT", "TIPS_ACTIVATED", "N");
        fpConfigData.setConfig("CLNT", "TIPS_MANUALAUTO", "M");
        fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", "5");
        fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJE", "");
        fpConfigData.setConfig("CLNT", "TIPS_SOLOMESAS", "N");
        fpConfigData.setConfig("CLNT", "TIPS_COMENSALES", "1");
    }

    // Keeps tip settings only for the region that IsRegionUsaAllCountry accepts. There the
    // defaults are written; everywhere else the same six keys are deleted.
    public void adjustTips() {
        if (cCommon.IsRegionUsaAllCountry()) {
            activateTips();
            return;
        }
        deactivateTips();
    }

    // Removes each TIPS_ key rather than writing N, so later reads find no stored value.
    public void deactivateTips() {
        fpConfigData.delConfig("CLNT", "TIPS_ACTIVATED");
        fpConfigData.delConfig("CLNT", "TIPS_MANUALAUTO");
        fpConfigData.delConfig("CLNT", "TIPS_CODIGOPAGO");
        fpConfigData.delConfig("CLNT", "TIPS_PORCENTAJE");
        fpConfigData.delConfig("CLNT", "TIPS_SOLOMESAS");
        fpConfigData.delConfig("CLNT", "TIPS_COMENSALES");
    }

    // Receives the page a navigator has chosen. It is called either at once, when the internal
    // navigator returns a page, or later from a CompletionCallback once setupLicenseCompletion has
    // finished.
    public interface PageCallback {
        void onPageSelected(cCommon.AssistPagesEnum sel);
    }

    // Carries the outcome of setupLicenseCompletion. It is true when the calnovia check succeeded
    // or was skipped for a demo license, and false in every other variant.
    public interface CompletionCallback {
        void completed(boolean success);
    }

    // Static route to notifyCallback, so anonymous CompletionCallback classes can deliver a page
    // through the activity.
    public static void dispatchPage(pAssist assist, PageCallback callback, cCommon.AssistPagesEnum page) {
        assist.notifyCallback(callback, page);
    }

    // A null callback is ignored here, unlike in the getNext and getPrevious wrappers, which call
    // the callback directly.
    public final void notifyCallback(PageCallback callback, cCommon.AssistPagesEnum page) {
        if (callback != null)
            callback.onPageSelected(page);
    }

    // A null result from the internal navigator means an asynchronous step will deliver the page
    // itself, so nothing is reported here. Any other result is passed at once to the callback,
    // which must then be non-null.
    public void getNextPageCli(PageCallback callback) {
        cCommon.AssistPagesEnum sel = getNextPageCliInternal(callback);
        if (sel != null) callback.onPageSelected(sel);
    }

    // Client navigator for Next. The path runs None, Bienvenido, TipoInstalacion, AndroidServer,
    // DispositivosSimple, then Fiscalization or Parametros, then End and Comenzar. Pages outside
    // this path fall to the end and return currentPage, so showCurrentPage rebuilds the same page.
    public cCommon.AssistPagesEnum getNextPageCliInternal(PageCallback callback) {
        switch (currentPage) {
            case None:
                return cCommon.AssistPagesEnum.Bienvenido;

            case Bienvenido:
                return cCommon.AssistPagesEnum.TipoInstalacion;

            // Client installs go to the AndroidServer page whatever installation type is stored in
            // CAJA/TIPOINSTALACION.
            case TipoInstalacion:
                String gsTIPO = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                return cCommon.AssistPagesEnum.AndroidServer;

            case Parametros:
                return cCommon.AssistPagesEnum.End;

            // AdjustQuestions runs first, so the device list just edited decides the
            // kitchen-dependent flags. Type 1 goes to Fiscalization when any fiscal engine is
            // available. Other types go there only when the engine is parameterizable on a client.
            // Otherwise Parametros follows.
            case DispositivosSimple:
                AdjustQuestions();
                gsTIPO = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTIPO, "1")) {
                    if (cCommon.getAvailableFiscalEngine() != cCore.FISCAL_ENGINES.None)
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.Parametros;
                } else {
                    if (cCommon.isFiscalEngineParameterizableOnCli())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.Parametros;
                }

            case Fiscalization:
                gsTIPO = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                return cCommon.AssistPagesEnum.Parametros;

            case AndroidServer:
                return cCommon.AssistPagesEnum.DispositivosSimple;

            case End:
                return cCommon.AssistPagesEnum.Comenzar;
            default:
                break;
        }
        return currentPage;
    }

    // Same contract as getNextPageCli: a null from the internal navigator means the page arrives
    // later through the callback.
    public void getNextPageNew(PageCallback callback) {
        cCommon.AssistPagesEnum sel = getNextPageNewInternal(callback);
        if (sel != null) callback.onPageSelected(sel);
    }

    // Main navigator for Next. Its backbone runs Bienvenido, license or demo pages, installation
    // type, Region, Modelo, the missing base data pages and DispositivosSimple. It continues with
    // Fiscalization, InfoEmpresa, users, the Excel check, price levels, the optional product
    // pages, Articulos, Puestos, Descuentos, Parametros, End and Comenzar. Pages it does not list
    // return currentPage.
    public cCommon.AssistPagesEnum getNextPageNewInternal(PageCallback callback) {
        switch (currentPage) {
            case None:
                return cCommon.AssistPagesEnum.Bienvenido;

            case Bienvenido:
                // Forced-licensed builds skip every license page. A demo-capable setup goes to
                // Demo. Otherwise the installation type is fixed to 1 and the wizard goes straight
                // to Region or Modelo, so TipoInstalacion is not shown on this path.
                if (cMain.isForcedLicensed()) {
                    if (cCommon.IsSuitableForDemo())
                        return cCommon.AssistPagesEnum.Demo;
                    else {
                        fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "1");
                        if (isRegionSelectable())
                            return cCommon.AssistPagesEnum.Region;
                        else
                            return cCommon.AssistPagesEnum.Modelo;
                    }
                }
                if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                    return cCommon.AssistPagesEnum.Demo;
                }
                // A license still in demo state leads to the Licencia page.
                if (cLicenseManager.isDemo()) {
                    return cCommon.AssistPagesEnum.Licencia;
                }

                // License properties are requested without waiting for them. The page below is
                // chosen immediately, and the scale visor is attached again once the properties
                // arrive.
                cLicenseManager.getLicenseProperties(new cLicenseManager.OnPropertiesAcquired() {
                    @Override
                    public void acquiredEvent() {
                        attachScaleVisor(pAssist.this);
                    }
                });

                // A license that isLicenseCore rejects leads to LicenciaUpgrade; a core license
                // continues to Demo or TipoInstalacion.
                if (!cLicenseManager.isLicenseCore()) return cCommon.AssistPagesEnum.LicenciaUpgrade;
                if (cCommon.IsSuitableForDemo())
                    return cCommon.AssistPagesEnum.Demo;
                else
                    return cCommon.AssistPagesEnum.TipoInstalacion;

            case Licencia:
            case LicenciaUpgrade:
                // Requests license properties again after the license pages, once more without
                // waiting for them.
                cLicenseManager.getLicenseProperties(new cLicenseManager.OnPropertiesAcquired() {
                    @Override
                    public void acquiredEvent() {
                        attachScaleVisor(pAssist.this);
                    }
                });
                if (cCommon.IsSuitableForDemo())
                    return cCommon.AssistPagesEnum.Demo;
                else {
                    // For ONE and SERVER licenses the installation type is fixed to 1, and the
                    // next page depends on setupLicenseCompletion. Success goes to Region or
                    // Modelo. Failure goes to CloudParams when enrollment is active and the
                    // license is not demo, and otherwise also to Region or Modelo. Returning null
                    // tells the wrapper not to report a page itself.
                    if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) || (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER)) {
                        fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "1");
                        setupLicenseCompletion(new CompletionCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (success) {
                                    if (isRegionSelectable()) notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                    else notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                                } else {
                                    if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                        dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                    } else {
                                        if (isRegionSelectable())
                                            notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                        else
                                            notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                                    }
                                }
                            }
                        });
                        // Between this return and the callback no page is built, because
                        // ExecuteSequence has already closed the previous page object.
                        return null;
                    } else {
                        // Other license kinds let the user pick the installation type.
                        return cCommon.AssistPagesEnum.TipoInstalacion;
                    }
                }

            // Leaving Demo adds demo licenses to the ONE and SERVER case, so a demo install also
            // gets type 1 and the license completion step.
            case Demo:
                if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) || (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) || cLicenseManager.isDemo()) {
                    fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "1");
                    setupLicenseCompletion(new CompletionCallback() {
                        @Override
                        public void completed(boolean success) {
                            if (success) {
                                if (isRegionSelectable()) notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                else notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                            } else {
                                if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                    dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                } else {
                                    if (isRegionSelectable())
                                        notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                    else
                                        notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                                }
                            }
                        }
                    });
                    return null;
                } else {
                    return cCommon.AssistPagesEnum.TipoInstalacion;
                }

            // Only type 1 runs the license completion step. Any other stored type, including one
            // chosen on this page, leads to AndroidServer.
            case TipoInstalacion:
                String gsTIPO = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTIPO, "1")) {
                    setupLicenseCompletion(new CompletionCallback() {
                        @Override
                        public void completed(boolean success) {
                            if (success) {
                                if (isRegionSelectable()) notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                else notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                            } else {
                                if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                    dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                } else {
                                    if (isRegionSelectable())
                                        notifyCallback(callback, cCommon.AssistPagesEnum.Region);
                                    else
                                        notifyCallback(callback, cCommon.AssistPagesEnum.Modelo);
                                }
                            }
                        }
                    });
                    return null;
                } else {
                    return cCommon.AssistPagesEnum.AndroidServer;
                }

            case Parametros:
                return cCommon.AssistPagesEnum.End;

            case Region:
                return cCommon.AssistPagesEnum.Modelo;

            // Applies the model defaults and then AdjustQuestions, in that order, so the
            // kitchen-device rule wins. It then picks the first missing base data page, checking
            // currencies, then payment methods, then taxes. For example, with currencies created
            // but no payment methods the next page is MediosPago; with all three present it is
            // DispositivosSimple.
            case Modelo:
                CreateModeloDefaultValues();
                AdjustQuestions();
                if (!cCommon.isDivisasCreated())
                    return cCommon.AssistPagesEnum.Divisas;
                else if (!cCommon.isMediosPagoCreated())
                    return cCommon.AssistPagesEnum.MediosPago;
                else if (!cCommon.isTaxesPrecreated())
                    return cCommon.AssistPagesEnum.Impuestos;
                else
                    return cCommon.AssistPagesEnum.DispositivosSimple;
            // Divisas and MediosPago continue the same missing-data chain from the next link
            // onward.
            case Divisas:
                if (!cCommon.isMediosPagoCreated())
                    return cCommon.AssistPagesEnum.MediosPago;
                else if (!cCommon.isTaxesPrecreated())
                    return cCommon.AssistPagesEnum.Impuestos;
                else
                    return cCommon.AssistPagesEnum.DispositivosSimple;
            case MediosPago:
                if (!cCommon.isTaxesPrecreated())
                    return cCommon.AssistPagesEnum.Impuestos;
                else
                    return cCommon.AssistPagesEnum.DispositivosSimple;

            case Impuestos:
                return cCommon.AssistPagesEnum.DispositivosSimple;
            // The full Usuarios page appears when users already exist or the region is Belgium;
            // otherwise the simplified UsuariosSimple page is used.
            case InfoEmpresa:
                if ((cCommon.isUsersCreated()) || cCommon.IsRegionBelgica())
                    return cCommon.AssistPagesEnum.Usuarios;
                else
                    return cCommon.AssistPagesEnum.UsuariosSimple;

            // While CAJA/EXCEL_LOADED is not S, the Excel check page comes first. After it,
            // TarifasSimple is shown when no price levels exist and Tarifas when they do.
            case Usuarios:
            case UsuariosSimple:
                if (isExcelNotLoaded())
                    return cCommon.AssistPagesEnum.CHECK_FOR_EXCEL;
                else if (!cCommon.isTarifasCreated())
                    return cCommon.AssistPagesEnum.TarifasSimple;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            case Descuentos:
                return cCommon.AssistPagesEnum.Parametros;
            // The optional product pages follow a fixed order: Diferenciaciones, Modificadores,
            // Packs, Produccion. Each step jumps to the next active page and the chain ends at
            // Articulos. For example, with modifiers off and packs on, Diferenciaciones leads to
            // Packs.
            case Diferenciaciones:
                if (isModifiersActive())
                    return cCommon.AssistPagesEnum.Modificadores;
                else if (isPacksActive())
                    return cCommon.AssistPagesEnum.Packs;
                else if (isProductionActive())
                    return cCommon.AssistPagesEnum.Produccion;
                else
                    return cCommon.AssistPagesEnum.Articulos;
            case Modificadores:
                if (isPacksActive())
                    return cCommon.AssistPagesEnum.Packs;
                else if (isProductionActive())
                    return cCommon.AssistPagesEnum.Produccion;
                else
                    return cCommon.AssistPagesEnum.Articulos;
            case Packs:
                if (isProductionActive())
                    return cCommon.AssistPagesEnum.Produccion;
                else
                    return cCommon.AssistPagesEnum.Articulos;
            case Produccion:
                return cCommon.AssistPagesEnum.Articulos;
            // Both price level pages enter the optional chain at its start. The matrix flag is
            // read directly here with the same S test that isMatrixActive uses.
            case Tarifas:
            case TarifasSimple:
                if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "DIFERENCIACIONESSINO"), "S"))
                    return cCommon.AssistPagesEnum.Diferenciaciones;
                else if (isModifiersActive())
                    return cCommon.AssistPagesEnum.Modificadores;
                else if (isPacksActive())
                    return cCommon.AssistPagesEnum.Packs;
                else if (isProductionActive())
                    return cCommon.AssistPagesEnum.Produccion;
                else
                    return cCommon.AssistPagesEnum.Articulos;
            // Puestos is inserted only when zones and tables are active; Descuentos follows in
            // both cases.
            case Articulos:
                if (isTablesActive())
                    return cCommon.AssistPagesEnum.Puestos;
                else
                    return cCommon.AssistPagesEnum.Descuentos;
            case Puestos:
                return cCommon.AssistPagesEnum.Descuentos;
            case AndroidServer:
                return cCommon.AssistPagesEnum.DispositivosSimple;
            // After fiscalization, type 1 continues with company data and other types jump to
            // Parametros.
            case Fiscalization:
                String gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTipoInst, "1"))
                    return cCommon.AssistPagesEnum.InfoEmpresa;
                else
                    return cCommon.AssistPagesEnum.Parametros;

            // AdjustQuestions runs again because the devices page may have added or removed
            // kitchen devices. Type 1 goes to Fiscalization when the engine is parameterizable on
            // the main device, and to InfoEmpresa otherwise. Other types go to Fiscalization when
            // it is parameterizable on a client, and to Parametros otherwise. The inner type
            // checks repeat the outer one, so each branch has a single non-fiscal outcome.
            case DispositivosSimple:
                AdjustQuestions();
                gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTipoInst, "1")) {
                    if (cCommon.isFiscalEngineParameterizableOnMain())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else {
                        if (pBasics.isEquals(gsTipoInst, "1"))
                            return cCommon.AssistPagesEnum.InfoEmpresa;
                        else
                            return cCommon.AssistPagesEnum.Parametros;
                    }
                } else {
                    if (cCommon.isFiscalEngineParameterizableOnCli())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else {
                        if (pBasics.isEquals(gsTipoInst, "1"))
                            return cCommon.AssistPagesEnum.InfoEmpresa;
                        else
                            return cCommon.AssistPagesEnum.Parametros;
                    }
                }
            case End:
                return cCommon.AssistPagesEnum.Comenzar;
            // The Excel check rejoins the path at the price level pages.
            case CHECK_FOR_EXCEL:
                if (!cCommon.isTarifasCreated())
                    return cCommon.AssistPagesEnum.TarifasSimple;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            // After the backup check the wizard resumes at Region, or at Modelo when the region is
            // fixed.
            case CHECK_FOR_BACKUP:
                if (isRegionSelectable())
                    return cCommon.AssistPagesEnum.Region;
                else
                    return cCommon.AssistPagesEnum.Modelo;
            // CloudParams is reached from a failed license completion. A configured cloud leads to
            // the backup check; otherwise setup continues at Region or Modelo.
            case CloudParams:
                if (cCloudCommon.isConfigured()) {
                    return cCommon.AssistPagesEnum.CHECK_FOR_BACKUP;
                } else {
                    if (isRegionSelectable())
                        return cCommon.AssistPagesEnum.Region;
                    else
                        return cCommon.AssistPagesEnum.Modelo;
                }
        }
        // Unlisted pages, such as the SINO question pages, Clientes or Proveedores, fall through
        // the switch and keep the current page.
        return currentPage;
    }

    // Backward counterpart of getNextPageCli, with the same null contract.
    public void getPreviousPageCli(PageCallback callback) {
        cCommon.AssistPagesEnum sel = getPreviousPageCliInternal(callback);
        if (sel != null) callback.onPageSelected(sel);
    }

    // Client navigator for Previous, mirroring the forward path. Bienvenido maps to itself, so
    // Previous on the first page rebuilds it; pages not listed keep the current page.
    public cCommon.AssistPagesEnum getPreviousPageCliInternal(PageCallback callback) {
        switch (currentPage) {
            case Bienvenido:
                return cCommon.AssistPagesEnum.Bienvenido;

            case TipoInstalacion:
                return cCommon.AssistPagesEnum.Bienvenido;

            // Parametros goes back to Fiscalization under the same conditions that lead forward
            // from DispositivosSimple to Fiscalization, and to DispositivosSimple otherwise.
            case Parametros:
                String gsTIPOINST = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTIPOINST, "1")) {
                    if (cCommon.getAvailableFiscalEngine() != cCore.FISCAL_ENGINES.None)
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.DispositivosSimple;
                } else {
                    if (cCommon.isFiscalEngineParameterizableOnCli())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.DispositivosSimple;
                }

            case Fiscalization:
                return cCommon.AssistPagesEnum.DispositivosSimple;

            case DispositivosSimple:
                gsTIPOINST = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                return cCommon.AssistPagesEnum.AndroidServer;

            case AndroidServer:
                return cCommon.AssistPagesEnum.TipoInstalacion;

            case End:
                return cCommon.AssistPagesEnum.Parametros;

            default:
                break;
        }
        return currentPage;
    }

    // Backward counterpart of getNextPageNew; a null result again means the page arrives through
    // the callback.
    public void getPreviousPageNew(PageCallback callback) {
        cCommon.AssistPagesEnum sel = getPreviousPageNewInternal(callback);
        if (sel != null) callback.onPageSelected(sel);
    }

    // Main navigator for Previous. Most cases re-evaluate the same conditions as
    // getNextPageNewInternal against the current configuration and license state. A change made on
    // a later page can therefore alter the way back.
    public cCommon.AssistPagesEnum getPreviousPageNewInternal(PageCallback callback) {
        switch (currentPage) {
            // Previous on the welcome page closes it and rebuilds it.
            case Bienvenido:
                return cCommon.AssistPagesEnum.Bienvenido;

            case Licencia:
            case LicenciaUpgrade:
                return cCommon.AssistPagesEnum.Bienvenido;

            // Goes back to Bienvenido for forced-licensed and demo-only setups, to Licencia while
            // the license is a demo, and to LicenciaUpgrade otherwise.
            case Demo:
                if (cMain.isForcedLicensed()) return cCommon.AssistPagesEnum.Bienvenido;

                if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                    return cCommon.AssistPagesEnum.Bienvenido;
                }
                if (cLicenseManager.isDemo())
                    return cCommon.AssistPagesEnum.Licencia;
                else
                    return cCommon.AssistPagesEnum.LicenciaUpgrade;

            case TipoInstalacion:
                if (cCommon.IsSuitableForDemo())
                    return cCommon.AssistPagesEnum.Demo;
                else {
                    if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                        return cCommon.AssistPagesEnum.Bienvenido;
                    }
                    if (cLicenseManager.isDemo())
                        return cCommon.AssistPagesEnum.Licencia;
                    else {
                        if (!cLicenseManager.isLicenseCore())
                            return cCommon.AssistPagesEnum.LicenciaUpgrade;
                        else
                            return cCommon.AssistPagesEnum.Bienvenido;
                    }
                }
            // Going back from Region on a type 1 install may run the license completion step
            // again. This happens for license kinds other than ONE and SERVER, and for non-core
            // ONE or SERVER licenses. Success then returns to TipoInstalacion. Failure goes to
            // CloudParams when enrollment is active and the license is not demo, and otherwise to
            // TipoInstalacion. Other installation types simply return to TipoInstalacion.
            case Region:
                if (cMain.isForcedLicensed()) {
                    if (cCommon.IsSuitableForDemo())
                        return cCommon.AssistPagesEnum.Demo;
                    else
                         return cCommon.AssistPagesEnum.Bienvenido;
                }
                String gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals("1", gsTipoInst)) {
                    // There is no else here: when Demo does not apply, the license kind checks
                    // below decide.
                    if (cCommon.IsSuitableForDemo())
                        return cCommon.AssistPagesEnum.Demo;

                    if ((cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.ONE) && (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SERVER)) {
                        setupLicenseCompletion(new CompletionCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (success) {
                                    dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                } else {
                                    if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                        dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                    } else {
                                        dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                    }
                                }
                            }
                        });
                        // Null defers the page to the completion callback, as in the forward
                        // navigator.
                        return null;
                    } else {
                        if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                            return cCommon.AssistPagesEnum.Bienvenido;
                        }
                        if (cLicenseManager.isDemo())
                            return cCommon.AssistPagesEnum.Licencia;
                        else {
                            if (!cLicenseManager.isLicenseCore()) {
                                setupLicenseCompletion(new CompletionCallback() {
                                    @Override
                                    public void completed(boolean success) {
                                        if (success) {
                                            dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                        } else {
                                            if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                                dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                            } else {
                                                dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                            }
                                        }
                                    }
                                });
                                return null;
                            } else
                                return cCommon.AssistPagesEnum.Bienvenido;
                        }
                    }
                } else {
                    return cCommon.AssistPagesEnum.TipoInstalacion;
                }

            // Modelo goes back to Region when the region is selectable; otherwise it repeats
            // Region's own backward logic, because Region was skipped on the way forward.
            case Modelo:
                if (isRegionSelectable())
                    return cCommon.AssistPagesEnum.Region;
                else {
                    if (cMain.isForcedLicensed()) {
                        if (cCommon.IsSuitableForDemo())
                            return cCommon.AssistPagesEnum.Demo;
                        else
                            return cCommon.AssistPagesEnum.Bienvenido;
                    }
                    gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                    if (pBasics.isEquals("1", gsTipoInst)) {
                        if (cCommon.IsSuitableForDemo())
                            return cCommon.AssistPagesEnum.Demo;

                        if ((cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.ONE) && (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SERVER)) {
                            setupLicenseCompletion(new CompletionCallback() {
                                @Override
                                public void completed(boolean success) {
                                    if (success) {
                                        dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                    } else {
                                        if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                            dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                        } else {
                                            dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                        }
                                    }
                                }
                            });
                            return null;
                        } else {
                            if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                                return cCommon.AssistPagesEnum.Bienvenido;
                            }
                            if (cLicenseManager.isDemo())
                                return cCommon.AssistPagesEnum.Licencia;
                            else {
                                if (!cLicenseManager.isLicenseCore()) {
                                    setupLicenseCompletion(new CompletionCallback() {
                                        @Override
                                        public void completed(boolean success) {
                                            if (success) {
                                                dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                            } else {
                                                if (cMainObject.INSTANCE.getEnrollment_Active() && (!cLicenseManager.isDemo())) {
                                                    dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.CloudParams);
                                                } else {
                                                    dispatchPage(pAssist.this, callback, cCommon.AssistPagesEnum.TipoInstalacion);
                                                }
                                            }
                                        }
                                    });
                                    return null;
                                } else
                                    return cCommon.AssistPagesEnum.Bienvenido;
                            }
                        }
                    } else {
                        return cCommon.AssistPagesEnum.TipoInstalacion;
                    }
                }

            // The base data pages step back along the currencies, payment methods, taxes chain,
            // skipping pages whose data already exists, and end at Modelo. For example, from
            // Impuestos with payment methods present but currencies missing, the answer is
            // Divisas.
            case Divisas:
                return cCommon.AssistPagesEnum.Modelo;
            case MediosPago:
                if (!cCommon.isDivisasCreated())
                    return cCommon.AssistPagesEnum.Divisas;
                else
                    return cCommon.AssistPagesEnum.Modelo;
            case Impuestos:
                if (!cCommon.isMediosPagoCreated())
                    return cCommon.AssistPagesEnum.MediosPago;
                else if (!cCommon.isDivisasCreated())
                    return cCommon.AssistPagesEnum.Divisas;
                else
                    return cCommon.AssistPagesEnum.Modelo;

            // Mirrors the forward step from DispositivosSimple: Fiscalization when the engine is
            // parameterizable for this installation type, otherwise DispositivosSimple.
            case InfoEmpresa:
                gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTipoInst, "1")) {
                    if (cCommon.isFiscalEngineParameterizableOnMain())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.DispositivosSimple;
                } else {
                    if (cCommon.isFiscalEngineParameterizableOnCli())
                        return cCommon.AssistPagesEnum.Fiscalization;
                    else
                        return cCommon.AssistPagesEnum.DispositivosSimple;
                }
            case Usuarios:
            case UsuariosSimple:
                return cCommon.AssistPagesEnum.InfoEmpresa;
            case Diferenciaciones:
                return cCommon.AssistPagesEnum.Tarifas;
            // The optional product pages step back through the active ones in reverse order
            // (Produccion, Packs, Modificadores, Diferenciaciones) and end at Tarifas. For
            // example, from Produccion with packs off and modifiers on, the answer is
            // Modificadores.
            case Modificadores:
                if (isMatrixActive())
                    return cCommon.AssistPagesEnum.Diferenciaciones;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            case Packs:
                if (isModifiersActive())
                    return cCommon.AssistPagesEnum.Modificadores;
                else if (isMatrixActive())
                    return cCommon.AssistPagesEnum.Diferenciaciones;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            case Produccion:
                if (isPacksActive())
                    return cCommon.AssistPagesEnum.Packs;
                else if (isModifiersActive())
                    return cCommon.AssistPagesEnum.Modificadores;
                else if (isMatrixActive())
                    return cCommon.AssistPagesEnum.Diferenciaciones;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            // The price level pages return to the Excel check while EXCEL_LOADED is not S.
            // Otherwise they return to the users page that the forward rule would choose.
            case Tarifas:
            case TarifasSimple:
                if (isExcelNotLoaded())
                    return cCommon.AssistPagesEnum.CHECK_FOR_EXCEL;
                else if (cCommon.isUsersCreated() || cCommon.IsRegionBelgica())
                    return cCommon.AssistPagesEnum.Usuarios;
                else
                    return cCommon.AssistPagesEnum.UsuariosSimple;
            // Descuentos returns to Puestos when tables are active, otherwise to Articulos.
            case Descuentos:
                if (isTablesActive())
                    return cCommon.AssistPagesEnum.Puestos;
                else
                    return cCommon.AssistPagesEnum.Articulos;
            case Articulos:
                if (isProductionActive())
                    return cCommon.AssistPagesEnum.Produccion;
                else if (isPacksActive())
                    return cCommon.AssistPagesEnum.Packs;
                else if (isModifiersActive())
                    return cCommon.AssistPagesEnum.Modificadores;
                else if (isMatrixActive())
                    return cCommon.AssistPagesEnum.Diferenciaciones;
                else
                    return cCommon.AssistPagesEnum.Tarifas;
            case Puestos:
                return cCommon.AssistPagesEnum.Articulos;
            case AndroidServer:
                return cCommon.AssistPagesEnum.TipoInstalacion;
            case Fiscalization:
                return cCommon.AssistPagesEnum.DispositivosSimple;
            // Type 1 returns to the last base data page still missing, checked in reverse order:
            // taxes, payment methods, currencies. When all exist it returns to Modelo. For
            // example, with taxes pre-created and payment methods missing, the answer is
            // MediosPago. Other types return to AndroidServer.
            case DispositivosSimple:
                gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTipoInst, "1")) {
                    if (!cCommon.isTaxesPrecreated())
                        return cCommon.AssistPagesEnum.Impuestos;
                    else if (!cCommon.isMediosPagoCreated())
                        return cCommon.AssistPagesEnum.MediosPago;
                    else if (!cCommon.isDivisasCreated())
                        return cCommon.AssistPagesEnum.Divisas;
                    else
                        return cCommon.AssistPagesEnum.Modelo;
                } else
                    return cCommon.AssistPagesEnum.AndroidServer;
            // Type 1 reached Parametros from Descuentos. Other types reached it from Fiscalization
            // or DispositivosSimple, depending on client fiscal parameterization.
            case Parametros:
                gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals(gsTipoInst, "1"))
                    return cCommon.AssistPagesEnum.Descuentos;
                else if (cCommon.isFiscalEngineParameterizableOnCli())
                    return cCommon.AssistPagesEnum.Fiscalization;
                else
                    return cCommon.AssistPagesEnum.DispositivosSimple;
            case End:
                return cCommon.AssistPagesEnum.Parametros;
            case CHECK_FOR_EXCEL:
                if (cCommon.isUsersCreated() || cCommon.IsRegionBelgica())
                    return cCommon.AssistPagesEnum.Usuarios;
                else
                    return cCommon.AssistPagesEnum.UsuariosSimple;
            // The backup check is entered only from CloudParams, so Previous returns there.
            case CHECK_FOR_BACKUP:
                return cCommon.AssistPagesEnum.CloudParams;
            // Going back from CloudParams, forced-licensed setups go to Demo or Bienvenido. Type 1
            // installs go to Demo when suitable, and for ONE or SERVER licenses to Bienvenido or a
            // license page. Every other case returns to TipoInstalacion.
            case CloudParams:
                if (cMain.isForcedLicensed()) {
                    if (cCommon.IsSuitableForDemo())
                        return cCommon.AssistPagesEnum.Demo;
                    else
                        return cCommon.AssistPagesEnum.Bienvenido;
                }
                gsTipoInst = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                if (pBasics.isEquals("1", gsTipoInst)) {
                    if (cCommon.IsSuitableForDemo())
                        return cCommon.AssistPagesEnum.Demo;

                    if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.ONE) || (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER)) {
                        if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                            return cCommon.AssistPagesEnum.Bienvenido;
                        }
                        if (cLicenseManager.isDemo())
                            return cCommon.AssistPagesEnum.Licencia;
                        else {
                            if (!cLicenseManager.isLicenseCore())
                                return cCommon.AssistPagesEnum.LicenciaUpgrade;
                            else
                                return cCommon.AssistPagesEnum.Bienvenido;
                        }
                    }
                }
                return cCommon.AssistPagesEnum.TipoInstalacion;

            default:
                break;
        }
        return currentPage;
    }

    // Handler that the matrix question page fires when it closes itself: the page is closed, its
    // field cleared and the sequence continues in the last direction. The other close...Question
    // methods below follow the same pattern.
    public final void closeMatrixQuestion() {
        if (matrixQuestion != null) matrixQuestion.close();
        matrixQuestion = null;
        ExecuteSequence(goingBack);
    }

    public final void closeClassificationsQuestion() {
        if (classificationsQuestion != null) classificationsQuestion.close();
        classificationsQuestion = null;
        ExecuteSequence(goingBack);
    }

    public final void closeModifiersQuestion() {
        if (modifiersQuestion != null) modifiersQuestion.close();
        modifiersQuestion = null;
        ExecuteSequence(goingBack);
    }

    public final void closePacksQuestion() {
        if (packsQuestion != null) packsQuestion.close();
        packsQuestion = null;
        ExecuteSequence(goingBack);
    }

    public final void closeProductionPrintersQuestion() {
        if (productionPrintersQuestion != null) productionPrintersQuestion.close();
        productionPrintersQuestion = null;
        ExecuteSequence(goingBack);
    }

    public final void closeZonesAndTablesQuestion() {
        if (zonesAndTablesQuestion != null) zonesAndTablesQuestion.close();
        zonesAndTablesQuestion = null;
        ExecuteSequence(goingBack);
    }

    // Static entry so nested dialog callbacks can reopen the mode question.
    public static void retryModeQuestion(pAssist assistActivity) {
        assistActivity.showModeQuestion();
    }

    // Two-step mode choice shown at Comenzar for type 1 installs when the region allows
    // programming mode. In the first dialog, OK picks production mode and any other answer picks
    // programming mode; a second dialog confirms. A confirmed choice stores the mode, records a
    // Configuration Edit tracker entry and finishes with result code 1. A declined confirmation
    // reopens the first dialog.
    public final void showModeQuestion() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.production_programmin_question), this, cCommon.getLanguageString(R.string.button_production_mode), cCommon.getLanguageString(R.string.button_programming_mode), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sure_production_mode), pAssist.this, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                fpConfigData.setProgrammingMode(false);
                                Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
                                setResult(1, getIntent());
                                finish();
                            } else {
                                retryModeQuestion(pAssist.this);
                            }
                        }
                    });
                } else {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sure_programming_mode), pAssist.this, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                fpConfigData.setProgrammingMode(true);
                                Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
                                setResult(1, getIntent());
                                finish();
                            } else {
                                retryModeQuestion(pAssist.this);
                            }
                        }
                    });
                }
            }
        });
    }

    // True unless CAJA/EXCEL_LOADED is exactly S; decides whether the Excel check page is inserted
    // before the price levels.
    public final boolean isExcelNotLoaded() {
        return (!pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "EXCEL_LOADED")));
    }

    // Only the calnovia variant asks the cloud whether the license has a store assigned
    public final void setupLicenseCompletion(CompletionCallback callback) {
        // For a demo license the calnovia case completes with true at once, without contacting the
        // cloud. Otherwise it sends a store-for-license request and completes from the request
        // callback with licenseLoaded. The method returns before that happens, so callers cannot
        // assume the callback has already run.
        switch (psCommon.currentPragma.variant) {
            case calnovia:
                if (cLicenseManager.isDemo()) {
                    if (callback != null)
                        callback.completed(true);
                    break;
                }
                // Marked as loaded before the request is sent; onFinished overwrites it with the
                // actual outcome.
                licenseLoaded = true;
                cRestfulBase request = new cRestfulGetStoreForLicense(cLicenseManager.getLicense());
                // The request logs in with kind LBACKUP using reauthentication credentials from
                // cCloudCommon, and takes its token from the request's own session token.
                request.setLOGINKIND("LBACKUP");
                request.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
                request.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
                request.setTOKEN(request.getSessionToken());
                request.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object result) {
                        // Only Successful with a non-null result counts as loaded; a null result
                        // or any other status sets false. The callback then receives that same
                        // value.
                        switch (status) {
                            case Successful:
                                if (result != null)
                                    setLicenseLoaded(pAssist.this, true);
                                else
                                    setLicenseLoaded(pAssist.this, false);
                                break;
                            default:
                                setLicenseLoaded(pAssist.this, false);
                                break;
                        }
                        if (callback != null)
                            callback.completed(isLicenseLoaded(pAssist.this));
                    }

                    @Override
                    public void onStep(String step) {
                    }
                });
                // run starts the request and onFinished supplies the result later, so returning
                // here leaves the navigator waiting on its callback.
                request.run();
                return;
            default:
                if (callback != null) {
                    // Every variant except calnovia completes synchronously with false. Callers
                    // then take the failure branch: CloudParams when enrollment is active and the
                    // license is not demo, otherwise Region or Modelo.
                    callback.completed(false);
                    return;
                }
                // With no callback the default case does nothing, leaving licenseLoaded unchanged.
                break;
        }
    }

    // Rebuilds the current page through showCurrentPage without first closing the existing page
    // object.
    public static void refreshPage(pAssist assistActivity) {
        assistActivity.showCurrentPage();
    }

    // Static entry used from the license property callbacks in the navigators.
    public static void attachScaleVisor(pAssist assistActivity) {
        assistActivity.attachScaleVisorDelayed();
    }

    // Posts the scale visor setup to the main looper, so the view lookup and computeScaleVisor run
    // on the UI thread even when the properties callback arrives on another thread. The setup runs
    // after the message currently being handled.
    public final void attachScaleVisorDelayed() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout anchor = (LinearLayout) pAssist.this.findViewById(R.id.layout_scale_visor);
                computeScaleVisor(anchor, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
                    @Override
                    public void weightChanged() {

                    }

                    @Override
                    public void clearScaleProduct() {

                    }
                });
            }
        });
    }

    public void ExecuteSequence(boolean goingPrevious) {
        // Stored first, so close handlers fired during this call and the AndroidServer check below
        // both see the new direction.
        goingBack = goingPrevious;

        switch (currentPage) {
            case None:
                break;

            // Every case follows this pattern, and the field is cleared even when it was already
            // null.
            case Bienvenido:
                if (welcome != null) {
                    if (!welcome.canClose()) return;

                    welcome.close();
                }
                welcome = null;
                break;

            case Licencia:
                if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                    if (licenseCli != null) {
                        if (!licenseCli.canClose()) return;

                        licenseCli.close();
                    }
                    licenseCli = null;
                } else {
                    if (licenseJson != null) {
                        if (!licenseJson.canClose()) return;

                        licenseJson.close();
                    }
                    licenseJson = null;
                }
                break;

            case LicenciaUpgrade:
                if (licenseJsonUpgrade != null) {
                    if (!licenseJsonUpgrade.canClose()) return;

                    licenseJsonUpgrade.close();
                }
                licenseJsonUpgrade = null;
                break;

            // Demo works differently: the field is cleared only inside the check. If
            // ASISTENTEFINALIZADO is already S, which the demo-loaded listener sets, the activity
            // finishes with result code 1 and no next page is chosen.
            case Demo:
                if (demos != null) {
                    if (!demos.canClose()) return;

                    demos.close();
                    demos = null;

                    if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
                        setResult(1, getIntent());
                        finish();
                        return;
                    }
                }
                break;

            case TipoInstalacion:
                if (installation != null) {
                    if (!installation.canClose()) return;

                    installation.close();
                }
                installation = null;
                break;

            case Parametros:
                if (parameters != null) {
                    if (!parameters.canClose()) return;

                    if (parameters != null)
                        parameters.close();
                }
                parameters = null;
                break;

            case Region:
                if (regions != null) {
                    if (!regions.canClose()) return;

                    regions.close();
                }
                regions = null;
                break;
            case Modelo:
                if (models != null) {
                    if (!models.canClose()) return;

                    models.close();
                }
                models = null;
                break;

            case Divisas:
                if (currencies != null) {
                    if (!currencies.canClose()) return;

                    currencies.close();
                }
                currencies = null;
                break;

            case MediosPago:
                if (paymentMethods != null) {
                    if (!paymentMethods.canClose()) return;

                    paymentMethods.close();
                }
                paymentMethods = null;
                break;

            case Impuestos:
                if (taxes != null) {
                    if (!taxes.canClose()) return;

                    taxes.close();
                }
                taxes = null;
                break;

            case InfoEmpresa:
                if (infoStore != null) {
                    if (!infoStore.canClose()) return;

                    infoStore.close();
                }
                infoStore = null;
                break;

            case Usuarios:
                if (employees != null) {
                    if (!employees.canClose()) return;

                    employees.close();
                }
                employees = null;
                break;

            case Descuentos:
                if (discounts != null) {
                    if (!discounts.canClose()) return;

                    discounts.close();
                }
                discounts = null;
                break;

            case DiferenciacionesSINO:
                if (matrixQuestion != null) {
                    if (!matrixQuestion.canClose()) return;

                    matrixQuestion.close();
                }
                matrixQuestion = null;
                break;

            case Diferenciaciones:
                if (matrix != null) {
                    if (!matrix.canClose()) return;

                    matrix.close();
                }
                matrix = null;
                break;

            case Clasificaciones:
                if (classifications != null) {
                    if (!classifications.canClose()) return;

                    classifications.close();
                }
                classifications = null;
                break;

            case ClasificacionesSINO:
                if (classificationsQuestion != null) {
                    if (!classificationsQuestion.canClose()) return;

                    classificationsQuestion.close();
                }
                classificationsQuestion = null;
                break;

            case ModificadoresSINO:
                if (modifiersQuestion != null) {
                    if (!modifiersQuestion.canClose()) return;

                    modifiersQuestion.close();
                }
                modifiersQuestion = null;
                break;

            case Modificadores:
                if (modifiers != null) {
                    if (!modifiers.canClose()) return;

                    modifiers.close();
                }
                modifiers = null;
                break;

            case PacksSINO:
                if (packsQuestion != null) {
                    if (!packsQuestion.canClose()) return;

                    packsQuestion.close();
                }
                packsQuestion = null;
                break;

            case Packs:
                if (packs != null) {
                    if (!packs.canClose()) return;

                    packs.close();
                }
                packs = null;
                break;

            case ProduccionSINO:
                if (productionPrintersQuestion != null) {
                    if (!productionPrintersQuestion.canClose()) return;

                    productionPrintersQuestion.close();
                }
                productionPrintersQuestion = null;
                break;

            case Produccion:
                if (productionPrinters != null) {
                    if (!productionPrinters.canClose()) return;

                    productionPrinters.close();
                }
                productionPrinters = null;
                break;

            case Tarifas:
                if (priceLevels != null) {
                    if (!priceLevels.canClose()) return;

                    priceLevels.close();
                }
                priceLevels = null;
                break;

            case Articulos:
                if (products != null) {
                    if (!products.canClose()) return;

                    products.close();
                }
                products = null;
                break;

            case ZonasSINO:
                if (zonesAndTablesQuestion != null) {
                    if (!zonesAndTablesQuestion.canClose()) return;

                    zonesAndTablesQuestion.close();
                }
                zonesAndTablesQuestion = null;
                break;

            case Puestos:
                if (zonesAndTables != null) {
                    if (!zonesAndTables.canClose()) return;

                    zonesAndTables.close();
                }
                zonesAndTables = null;
                break;

            case Clientes:
                if (customers != null) {
                    if (!customers.canClose()) return;

                    customers.close();
                }
                customers = null;
                break;

            case Proveedores:
                if (suppliers != null) {
                    if (!suppliers.canClose()) return;

                    suppliers.close();
                }
                suppliers = null;
                // falls through: the server and end pages are closed as well
            case AndroidServer:
                if (androidServer != null) {
                    // Going back skips the server page's canClose, so that page cannot block
                    // Previous; Next still needs its approval.
                    if (!goingBack) if (!androidServer.canClose()) return;
                    androidServer.close();
                }
                androidServer = null;
                // falls through
            case End:
                if (end != null) {
                    if (!end.canClose()) return;

                    end.close();
                }
                end = null;
                break;

            // The fiscalization object uses CanClose and Close with capital letters; the close
            // protocol is otherwise the same.
            case Fiscalization:
                if (fiscalizationParameters != null) {
                    if (!fiscalizationParameters.CanClose()) return;
                    fiscalizationParameters.Close();
                }
                fiscalizationParameters = null;
                break;

            case UsuariosSimple:
                if (employeesSimple != null) {
                    if (!employeesSimple.canClose()) return;
                    employeesSimple.close();
                }
                employeesSimple = null;
                break;

            case DispositivosSimple:
                if (devicesSimple != null) {
                    if (!devicesSimple.canClose()) return;
                    devicesSimple.close();
                }
                devicesSimple = null;
                break;

            case TarifasSimple:
                if (priceLevelsSimple != null) {
                    if (!priceLevelsSimple.canClose()) return;
                    priceLevelsSimple.close();
                }
                priceLevelsSimple = null;
                break;

            case CHECK_FOR_EXCEL:
                if (checkForExcelFile != null) {
                    if (!checkForExcelFile.canClose()) return;
                    checkForExcelFile.close();
                }
                checkForExcelFile = null;
                // falls through: the backup and cloud pages are closed as well
            case CHECK_FOR_BACKUP:
                if (checkForBackup != null) {
                    if (!checkForBackup.canClose()) return;
                    checkForBackup.close();
                }
                checkForBackup = null;
                // falls through
            case CloudParams:
                if (cloud != null) {
                    if (!cloud.canClose()) return;
                    cloud.close();
                }
                cloud = null;
                break;
        }

        if (pBasics.isMotherboardBased()) {
            if (goingBack) {
                getPreviousPageNew(new PageCallback() {
                    @Override
                    public void onPageSelected(cCommon.AssistPagesEnum sel) {
                        setCurrentPage(pAssist.this, sel);
                        showCurrentPage();
                    }
                });
            } else {
                getNextPageNew(new PageCallback() {
                    @Override
                    public void onPageSelected(cCommon.AssistPagesEnum sel) {
                        setCurrentPage(pAssist.this, sel);
                        showCurrentPage();
                    }
                });
            }
        } else {
            if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                if (goingBack) {
                    // The lambdas pass the selected page straight to the apply methods, which do
                    // the same as the setCurrentPage and showCurrentPage pair above.
                    getPreviousPageCli(sel -> {
                        applyPreviousCli(sel);
                    });
                } else {
                    getNextPageCli(sel -> {
                        applyNextCli(sel);
                    });
                }
            } else {
                if (goingBack) {
                    getPreviousPageNew(sel -> {
                        applyPreviousNew(sel);
                    });
                } else {
                    getNextPageNew(sel -> {
                       applyNextNew(sel);
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1001 reactivates the cloud page's elements if that page is still
            // present.
            case 1001:
                if (cloud != null) {
                    cloud.activateElements();
                }
                break;

            case 1002:
                // Request code 1002 chains two asynchronous lookups: first the cloud license
                // properties, whose success flag is ignored, then the store license properties for
                // the selected store. Only after both, and only if the cloud page still exists,
                // are its elements reactivated and a sync to the cloud started.
                GetCloudLicenseProperties.getProperties(false, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                    @Override
                    public void completed(boolean success) {
                        cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                            @Override
                            public void acquiredEvent() {
                                // The cloud page may have been closed while the two lookups were
                                // running; this check keeps the code from acting on a cleared
                                // field.
                                if (getCloud(pAssist.this) != null) {
                                    cloud.activateElements();
                                    aCloud.doSynToCloud(context, pAssist.this);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    // The back key opens the same confirmation as clickExit and returns true, consuming the key so
    // it does not close the activity directly. Other keys go to the base class.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Salir), cCommon.getLanguageString(R.string._Desea_realmente_cerrar_el_asistente_), cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                }
            });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Builds the current page in two steps. The first switch sets the window mode: None and
    // InfoEmpresa stay out of full screen with adjust-resize for the soft keyboard, and other
    // pages go full screen when forceFullScreen says so. The second switch creates the page object
    // inside mainLayout, marks it as running in the assistant, hands it the action bar container
    // and calls createLayout.
    public final void showCurrentPage() {
        switch (currentPage) {
            case InfoEmpresa:
            case None:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;

            default:
                if (pBasics.forceFullScreen()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                break;
        }
        switch (currentPage) {
            case None:
                break;

            // Page objects built here are closed by ExecuteSequence or by their own close handler
            // before the field is reused.
            case Bienvenido:
                welcome = new aWelcome(mainLayout, this, this);
                welcome.isOnAssistant = true;
                welcome.layoutActionsPDA = layoutActionsPDA;
                welcome.createLayout("main");
                break;

            case Licencia:
                if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                    licenseCli = new aLicenseCli(mainLayout, this, this);
                    licenseCli.isOnAssistant = true;
                    licenseCli.layoutActionsPDA = layoutActionsPDA;
                    licenseCli.createLayout("main");
                } else {
                    licenseJson = new aLicenseJson(mainLayout, this, this);
                    licenseJson.isOnAssistant = true;
                    licenseJson.layoutActionsPDA = layoutActionsPDA;
                    licenseJson.createLayout("main");
                }
                break;

            case LicenciaUpgrade:
                licenseJsonUpgrade = new aLicenseJsonUpgrade(mainLayout, this, this);
                licenseJsonUpgrade.isOnAssistant = true;
                licenseJsonUpgrade.layoutActionsPDA = layoutActionsPDA;
                licenseJsonUpgrade.createLayout("main");
                break;

            // A successful demo load ends the wizard from here. The demo page is closed,
            // ASISTENTEFINALIZADO is set to S and an information sync runs. When the sync
            // completes, a message is shown whose callback restarts the app. A failed load leaves
            // the page open.
            case Demo:
                demos = new aDemos(mainLayout, this, this);
                demos.isOnAssistant = true;
                demos.layoutActionsPDA = layoutActionsPDA;
                demos.setOnDemoLoadedListener(new aDemos.OnDemoLoadedListener() {
                    @Override
                    public void onDemoLoaded(Object sender, boolean result) {
                        if (result) {
                            if (getDemos(pAssist.this) != null) {
                                demos.canClose();
                                demos.close();
                            }
                            fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");
                            cCommon.PerformInformationSync(true, new cCommon.iInformationSyncCallback() {
                                @Override
                                public void completed() {
                                    pMessage.ShowMessage(pAssist.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information, 5, new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            ((cMain) context.getApplicationContext()).RestartApp(pAssist.this);
                                        }
                                    });
                                }
                            }, true);
                        }
                    }
                });
                demos.createLayout("main");
                break;

            case TipoInstalacion:
                installation = new aInstallation(mainLayout, this, this);
                installation.isOnAssistant = true;
                installation.layoutActionsPDA = layoutActionsPDA;
                installation.createLayout("main");
                installation.setOnCloseActions(() -> closeParameters());
                break;

            case Parametros:
                parameters = new aParameters(mainLayout, this, this);
                parameters.isOnAssistant = true;
                parameters.layoutActionsPDA = layoutActionsPDA;
                parameters.createLayout("main");
                // Parametros closes itself through this handler, which continues the sequence in
                // the last direction like the close... methods.
                parameters.setOnCloseActions(new aParameters.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (getParameters(pAssist.this) != null)
                            parameters.close();
                        parameters = null;
                        ExecuteSequence(goingBack);
                    }
                });
                break;

            case Region:
                regions = new aRegions(mainLayout, this, this);
                regions.isOnAssistant = true;
                regions.layoutActionsPDA = layoutActionsPDA;
                regions.createLayout("main");
                regions.setOnCloseActions(() -> closeRegions());
                break;

            case Modelo:
                models = new aModels(mainLayout, this, this);
                models.isOnAssistant = true;
                models.layoutActionsPDA = layoutActionsPDA;
                models.createLayout("main");
                // Same self-close handling for the model page, reaching the field through the
                // static getter from inside the anonymous class.
                models.setOnCloseActions(new aModels.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (getModels(pAssist.this) != null)
                            models.close();
                        models = null;
                        ExecuteSequence(goingBack);
                    }
                });

                break;

            case Divisas:
                currencies = new aCurrencies(mainLayout, this, this);
                currencies.isOnAssistant = true;
                currencies.layoutActionsPDA = layoutActionsPDA;
                currencies.createLayout("main");
                break;

            case MediosPago:
                paymentMethods = new aPaymentMethods(mainLayout, this, this);
                paymentMethods.isOnAssistant = true;
                paymentMethods.layoutActionsPDA = layoutActionsPDA;
                paymentMethods.createLayout("main");
                break;

            case Impuestos:
                taxes = new aTaxes(mainLayout, this, this);
                taxes.isOnAssistant = true;
                taxes.layoutActionsPDA = layoutActionsPDA;
                taxes.createLayout("main");
                break;

            case InfoEmpresa:
                infoStore = new aInfoStore(mainLayout, this, this);
                infoStore.isOnAssistant = true;
                infoStore.layoutActionsPDA = layoutActionsPDA;
                infoStore.createLayout("main");
                infoStore.setOnCloseActions(() -> closeInfoStore());
                break;

            case Usuarios:
                employees = new aEmployees(mainLayout, this, this);
                employees.isOnAssistant = true;
                employees.layoutActionsPDA = layoutActionsPDA;
                employees.createLayout("main");
                break;

            case Descuentos:
                discounts = new aDiscounts(mainLayout, this, this);
                discounts.isOnAssistant = true;
                discounts.layoutActionsPDA = layoutActionsPDA;
                discounts.createLayout("main");
                break;

            case DiferenciacionesSINO:
                matrixQuestion = new aMatrixQuestion(mainLayout, this, this);
                matrixQuestion.isOnAssistant = true;
                matrixQuestion.layoutActionsPDA = layoutActionsPDA;
                matrixQuestion.createLayout("main");
                matrixQuestion.setOnCloseActions(() -> closeMatrixQuestion());
                break;

            case Diferenciaciones:
                matrix = new aMatrix(mainLayout, this, this);
                matrix.isOnAssistant = true;
                matrix.layoutActionsPDA = layoutActionsPDA;
                matrix.createLayout("main");
                break;

            case Clasificaciones:
                classifications = new aClassifications(mainLayout, this, this);
                classifications.isOnAssistant = true;
                classifications.layoutActionsPDA = layoutActionsPDA;
                classifications.createLayout("main");
                break;

            case ClasificacionesSINO:
                classificationsQuestion = new aClassificationsQuestion(mainLayout, this, this);
                classificationsQuestion.isOnAssistant = true;
                classificationsQuestion.layoutActionsPDA = layoutActionsPDA;
                classificationsQuestion.createLayout("main");
                classificationsQuestion.setOnCloseActions(() -> closeClassificationsQuestion());
                break;

            case ModificadoresSINO:
                modifiersQuestion = new aModifiersQuestion(mainLayout, this, this);
                modifiersQuestion.isOnAssistant = true;
                modifiersQuestion.layoutActionsPDA = layoutActionsPDA;
                modifiersQuestion.createLayout("main");
                modifiersQuestion.setOnCloseActions(() -> closeModifiersQuestion());
                break;

            case Modificadores:
                modifiers = new aModifiers(mainLayout, this, this);
                modifiers.isOnAssistant = true;
                modifiers.layoutActionsPDA = layoutActionsPDA;
                modifiers.createLayout("main");
                break;

            case PacksSINO:
                packsQuestion = new aPacksQuestion(mainLayout, this, this);
                packsQuestion.isOnAssistant = true;
                packsQuestion.layoutActionsPDA = layoutActionsPDA;
                packsQuestion.createLayout("main");
                packsQuestion.setOnCloseActions(() -> closePacksQuestion());
                break;

            case Packs:
                packs = new aPacks(mainLayout, this, this);
                packs.isOnAssistant = true;
                packs.layoutActionsPDA = layoutActionsPDA;
                packs.createLayout("main");
                break;

            case ProduccionSINO:
                productionPrintersQuestion = new aProductionPrintersQuestion(mainLayout, this, this);
                productionPrintersQuestion.isOnAssistant = true;
                productionPrintersQuestion.layoutActionsPDA = layoutActionsPDA;
                productionPrintersQuestion.createLayout("main");
                productionPrintersQuestion.setOnCloseActions(() -> closeProductionPrintersQuestion());
                break;

            case Produccion:
                productionPrinters = new aProductionPrinters(mainLayout, this, this);
                productionPrinters.isOnAssistant = true;
                productionPrinters.layoutActionsPDA = layoutActionsPDA;
                productionPrinters.createLayout("main");
                break;

            case Tarifas:
                priceLevels = new aPriceLevels(mainLayout, this, this);
                priceLevels.isOnAssistant = true;
                priceLevels.layoutActionsPDA = layoutActionsPDA;
                priceLevels.createLayout("main");
                break;

            case Articulos:
                products = new aProducts(mainLayout, this, this);
                products.isOnAssistant = true;
                products.layoutActionsPDA = layoutActionsPDA;
                products.createLayout("main");
                break;

            case ZonasSINO:
                zonesAndTablesQuestion = new aZonesAndTablesQuestion(mainLayout, this, this);
                zonesAndTablesQuestion.isOnAssistant = true;
                zonesAndTablesQuestion.layoutActionsPDA = layoutActionsPDA;
                zonesAndTablesQuestion.createLayout("main");
                zonesAndTablesQuestion.setOnCloseActions(() -> closeZonesAndTablesQuestion());
                break;

            case Puestos:
                zonesAndTables = new aZonesAndTables(mainLayout, this, this);
                zonesAndTables.isOnAssistant = true;
                zonesAndTables.layoutActionsPDA = layoutActionsPDA;
                zonesAndTables.createLayout("main");
                break;

            case Clientes:
                customers = new aCustomers(mainLayout, this, this);
                customers.isOnAssistant = true;
                customers.layoutActionsPDA = layoutActionsPDA;
                customers.createLayout("main");
                break;

            case Proveedores:
                suppliers = new aSuppliers(mainLayout, this, this);
                suppliers.isOnAssistant = true;
                suppliers.layoutActionsPDA = layoutActionsPDA;
                suppliers.createLayout("main");
                break;

            // Here the close handler is attached before createLayout, so it is already in place
            // while the page builds its layout.
            case AndroidServer:
                androidServer = new aAndroidServer(mainLayout, this, this);
                androidServer.isOnAssistant = true;
                androidServer.layoutActionsPDA = layoutActionsPDA;
                androidServer.setOnCloseActions(new aAndroidServer.OnCloseActions() {
                    @Override
                    public void onClose() {
                        if (getAndroidServer(pAssist.this) != null)
                            androidServer.close();
                        androidServer = null;
                        ExecuteSequence(goingBack);
                    }
                });
                androidServer.createLayout("main");
                break;

            case End:
                end = new aEnd(mainLayout, this, this);
                end.isOnAssistant = true;
                end.layoutActionsPDA = layoutActionsPDA;
                end.createLayout("main");
                break;

            case Fiscalization:
                // This page receives the action bar container as a constructor argument instead of
                // through the layoutActionsPDA field.
                fiscalizationParameters = new aFiscalizationParameters(mainLayout, this, this, layoutActionsPDA);
                fiscalizationParameters.setOnCloseActions(new aFiscalizationParameters.OnCloseActions() {
                    @Override
                    public void onClose() {
                        getFiscalizationParameters(pAssist.this).Close();
                        fiscalizationParameters = null;
                        ExecuteSequence(goingBack);
                    }
                });
                break;

            case UsuariosSimple:
                employeesSimple = new aEmployeesSimple(mainLayout, this, this);
                employeesSimple.isOnAssistant = true;
                employeesSimple.layoutActionsPDA = layoutActionsPDA;
                employeesSimple.setOnCloseActions(() -> closeEmployeesSimple());
                employeesSimple.createLayout("main");
                break;

            case DispositivosSimple:
                devicesSimple = new aDevicesSimple(mainLayout, this, this);
                devicesSimple.isOnAssistant = true;
                devicesSimple.layoutActionsPDA = layoutActionsPDA;
                // The devices page gets an empty switch action, so its switch event changes
                // nothing in the wizard.
                devicesSimple.setOnSwitchAction(() -> {
                });
                devicesSimple.setOnCloseActions(() -> closeDevicesSimple());
                devicesSimple.createLayout("main");
                break;

            case TarifasSimple:
                priceLevelsSimple = new aPriceLevelsSimple(mainLayout, this, this);
                priceLevelsSimple.isOnAssistant = true;
                priceLevelsSimple.layoutActionsPDA = layoutActionsPDA;
                priceLevelsSimple.setOnCloseActions(() -> closePriceLevelsSimple());
                priceLevelsSimple.createLayout("main");
                break;

            // Both footer buttons are disabled while the Excel check runs. closeCheckForExcelFile
            // enables them again before moving on, so this page advances through its own close
            // action.
            case CHECK_FOR_EXCEL:
                checkForExcelFile = new aCheckForExcelFile(mainLayout, this, this);
                checkForExcelFile.isOnAssistant = true;
                checkForExcelFile.layoutActionsPDA = layoutActionsPDA;
                checkForExcelFile.setOnCloseActions(() -> closeCheckForExcelFile());
                ((View) buttonPrevious).setEnabled(false);
                ((View) buttonNext).setEnabled(false);
                checkForExcelFile.createLayout("main");
                break;

            // Same button lock for the backup check, released by closeCheckForBackup.
            case CHECK_FOR_BACKUP:
                checkForBackup = new aCheckForBackup(mainLayout, this, this);
                checkForBackup.isOnAssistant = true;
                checkForBackup.layoutActionsPDA = layoutActionsPDA;
                checkForBackup.setOnCloseActions(() -> closeCheckForBackup());
                ((View) buttonPrevious).setEnabled(false);
                ((View) buttonNext).setEnabled(false);
                checkForBackup.createLayout("main");
                break;

            case CloudParams:
                cloud = new aCloud(mainLayout, this, this);
                cloud.isOnAssistant = true;
                cloud.layoutActionsPDA = layoutActionsPDA;
                cloud.createLayout("main");
                break;

            // Final step: marks the wizard finished and stores 01 as the CAJA number when none is
            // computed. It then creates two Parte_Caja records (one with FALSE, one with TRUE),
            // checks the permission table and sets IMPRACTIVA to S. Regions that allow programming
            // mode ask for the mode on type 1 installs; every other case finishes with result code
            // 1 at once.
            case Comenzar:
                fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");
                if (!pBasics.isNotNullAndEmpty(cCore.INSTANCE.getComputedCajaAdvanced(true)))
                    fpConfigData.setConfig("CAJA", "CAJA", "01");

                String gsWinServer = fpConfigData.getConfig("CAJA", "WINDOWSSERVER");

                if (!pBasics.isNotNullAndEmpty(gsWinServer)) {

                }
                cTicket.Create_Parte_Caja(Boolean.FALSE);
                cTicket.Create_Parte_Caja(Boolean.TRUE);
                cDBUsers.checkPermissionTable();
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
                // The mode question is asked only for installation type 1, and it finishes the
                // activity itself once a mode is confirmed.
                if (fpRegionData.getConfigBoolean("ALLOW_PROGRAMMING_MODE")) {
                    if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION")))
                        showModeQuestion();
                    else {
                        setResult(1, getIntent());
                        finish();
                    }
                } else {
                    setResult(1, getIntent());
                    finish();
                }
                break;

        }
    }

    // The four apply methods are identical: each stores the page and builds it. The Cli and New
    // variants differ only in which navigator calls them.
    public final void applyPreviousNew(cCommon.AssistPagesEnum page) {
        currentPage = page;
        showCurrentPage();
    }

    public final void applyNextNew(cCommon.AssistPagesEnum page) {
        currentPage = page;
        showCurrentPage();
    }

    public final void applyPreviousCli(cCommon.AssistPagesEnum page) {
        currentPage = page;
        showCurrentPage();
    }

    public final void applyNextCli(cCommon.AssistPagesEnum page) {
        currentPage = page;
        showCurrentPage();
    }

    // Anchors an action bar in layoutActionsPDA with a single Continuar action, which doAction
    // maps to the exit confirmation.
    public void setAssistActions() {
        GenericActionBar = new fpActionBar(context);
        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            clickExit.onClick(null);
        }
    }

    // Close handler for the region page: closes the page, clears the field and continues in the
    // stored direction, as the other close methods below do.
    public final void closeRegions() {
        if (regions != null) regions.close();
        regions = null;
        ExecuteSequence(goingBack);
    }

    public final void closeInfoStore() {
        if (infoStore != null) infoStore.close();
        infoStore = null;
        ExecuteSequence(goingBack);
    }

    public final void closeEmployeesSimple() {
        employeesSimple.close();
        employeesSimple = null;
        ExecuteSequence(goingBack);
    }

    public final void closeDevicesSimple() {
        if (devicesSimple != null)
            devicesSimple.close();
        devicesSimple = null;
        ExecuteSequence(goingBack);
    }

    public final void closePriceLevelsSimple() {
        if (priceLevelsSimple != null)
            priceLevelsSimple.close();
        priceLevelsSimple = null;
        ExecuteSequence(goingBack);
    }

    // Re-enables the footer buttons that showCurrentPage disabled for this page before continuing,
    // so the following page starts with working navigation.
    public final void closeCheckForExcelFile() {
        if (checkForExcelFile != null)
            checkForExcelFile.close();
        checkForExcelFile = null;
        ((View) buttonPrevious).setEnabled(true);
        ((View) buttonNext).setEnabled(true);
        ExecuteSequence(goingBack);
    }

    public final void closeCheckForBackup() {
        if (checkForBackup != null)
            checkForBackup.close();
        checkForBackup = null;
        ((View) buttonPrevious).setEnabled(true);
        ((View) buttonNext).setEnabled(true);
        ExecuteSequence(goingBack);
    }

    // Empty static method; calling it has no effect.
    public static void noOp() {}

    // Closes the parameters page object if present, clears the field and continues the sequence in
    // the stored direction.
    public final void closeParameters() {
        if (parameters != null) parameters.close();
        parameters = null;
        ExecuteSequence(goingBack);
    }
}
