/*
 * Hosts one configuration-assistant page, picked by the integer "LAUNCH" intent extra, inside a
 * shared container, and tears that page down again when the user leaves. onCreate turns the extra
 * into a cCommon.AssistPagesEnum value and builds the screen: background, header, footer and scale
 * visor. It then calls CreateOption, which constructs the matching helper object into its own
 * field, gives it the action-bar parent and registers its callbacks. The back key and the
 * "Continuar" action both go through DestroyOption, which asks the live helper whether it may
 * close and only then lets the activity end. Many helper close callbacks end the activity with
 * RESULT_CANCELED; the demo, import and clear-data pages restart the whole application instead.
 * The currentPage field is the shared state that links creation, refresh and teardown.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.aAndroidServer;
import com.selvorix.pos.assist.aChangeAdminPassword;
import com.selvorix.pos.assist.aClassifications;
import com.selvorix.pos.assist.aClassificationsQuestion;
import com.selvorix.pos.assist.aClearFull;
import com.selvorix.pos.assist.aClearSales;
import com.selvorix.pos.assist.aCurrencies;
import com.selvorix.pos.assist.aCustomers;
import com.selvorix.pos.assist.aDemos;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.assist.aDiscounts;
import com.selvorix.pos.assist.aEmployees;
import com.selvorix.pos.assist.aEnd;
import com.selvorix.pos.assist.aExport;
import com.selvorix.pos.assist.aExportersParameters;
import com.selvorix.pos.assist.aFees;
import com.selvorix.pos.assist.aFiscalizationParameters;
import com.selvorix.pos.assist.aImport;
import com.selvorix.pos.assist.aInfoStore;
import com.selvorix.pos.assist.aInstallation;
import com.selvorix.pos.assist.aIntegratedScale;
import com.selvorix.pos.assist.aKiosk;
import com.selvorix.pos.assist.aKitchenDisplayV1;
import com.selvorix.pos.assist.aKitchenDisplayV2;
import com.selvorix.pos.assist.aLanguages;
import com.selvorix.pos.assist.aLicenseJson;
import com.selvorix.pos.assist.aLicenseJsonUpgrade;
import com.selvorix.pos.assist.aLicensesServerCli;
import com.selvorix.pos.assist.aMatrix;
import com.selvorix.pos.assist.aMatrixQuestion;
import com.selvorix.pos.assist.aModels;
import com.selvorix.pos.assist.aModifiers;
import com.selvorix.pos.assist.aModifiersQuestion;
import com.selvorix.pos.assist.aOutOfStock;
import com.selvorix.pos.assist.aPacks;
import com.selvorix.pos.assist.aPacksQuestion;
import com.selvorix.pos.assist.aParameters;
import com.selvorix.pos.assist.aPaymentMethods;
import com.selvorix.pos.assist.aPreparationOrder;
import com.selvorix.pos.assist.aPreparationOrderQuestion;
import com.selvorix.pos.assist.aPriceLevels;
import com.selvorix.pos.assist.aPriceLevelsWide;
import com.selvorix.pos.assist.aProductionPrinters;
import com.selvorix.pos.assist.aProductionPrintersQuestion;
import com.selvorix.pos.assist.aProducts;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.assist.aReceiptKinds;
import com.selvorix.pos.assist.aRegions;
import com.selvorix.pos.assist.aSFTP;
import com.selvorix.pos.assist.aServiceKinds;
import com.selvorix.pos.assist.aSuppliers;
import com.selvorix.pos.assist.aTaxes;
import com.selvorix.pos.assist.aTerminals;
import com.selvorix.pos.assist.aTips;
import com.selvorix.pos.assist.aWelcome;
import com.selvorix.pos.assist.aZonesAndTables;
import com.selvorix.pos.assist.aZonesAndTablesQuestion;
import com.selvorix.pos.assist.interfaces.aAmadeus;
import com.selvorix.pos.assist.interfaces.aGHotel;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.kds.Common;
import com.selvorix.pos.helpers.cLoginPassword;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

/**
 * The activity inherits layoutActionsPDA, GenericActionBar, TAG, the menu fields and helpers such
 * as createContent, SetTitle and CreateAction from cGenericActivity or its ancestors, since none
 * of them is declared here. Each page helper receives mainLayout plus this activity twice in its
 * constructor. The helper then draws itself into that layout and calls back into the activity when
 * it closes.
 */
public class pConfigurationLauncher  extends cGenericActivity {
    //region Protected
    protected Context context;
    /**
     * Container that every page helper draws into. It stays null until setScreenView looks it up,
     * so CreateOption must not run before setScreenView has finished; onCreate keeps that order.
     */
    protected LinearLayout mainLayout;
    /**
     * Footer strip filled by CreateFooter. It is looked up in setScreenView, so CreateFooter has
     * to be called after setScreenView or it would dereference null.
     */
    protected LinearLayout footerLayout;
    //endregion

    public Object btAyuda;
    public Object btCerrar;

    //region Delegates
    @Override
    public void menuCreated() {

    }
    //endregion

    //region Screen
    private void setScreenView() {
        LinearLayout main = findViewById(R.id.layout_configuration);
        main.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"activitybackgroundcolor",""));

        LinearLayout ll = findViewById(R.id.assist_cabecera);
        // Builds the shared header inside assist_cabecera. It uses the context field, which
        // onCreate assigns before calling setScreenView.
        MountCabecera(context,ll);

        // These two lookups set the fields used later by CreateOption, which places page helpers
        // in mainLayout, and by CreateFooter, which fills footerLayout.
        mainLayout = findViewById(R.id.assist_mainlayout);
        footerLayout = findViewById(R.id.assist_footer);

        // The local variable ll is reused for the scale visor container once the header no longer
        // needs it.
        ll = findViewById(R.id.layout_scale_visor);

        // The scale visor is placed as OtherScreen and given a null third argument. Both callbacks
        // are empty, so weight changes and product clears reported by the visor have no effect on
        // this configuration screen.
        computeScaleVisor(ll,cScaleVisor.ScaleVisorLocation.OtherScreen,null,new IScaleVisorActions() {
            @Override
            public void weightChanged() {

            }
            @Override
            public void clearScaleProduct() {

            }
        });

        // Refreshes the current page only when one is set. On the first pass from onCreate,
        // currentPage has been forced to None, so this is skipped. That matters because no helper
        // exists yet, and ExecuteSequenceRefresh calls refreshView on the page field without a
        // null check.
        if (currentPage!=cCommon.AssistPagesEnum.None) ExecuteSequenceRefresh(currentPage);
    }
    //endregion

    //region Activity Handlers
    @Override
    public void onCreate(Bundle savedInstanceState){
        // TAG is set before super.onCreate so that anything the superclass does during creation
        // already sees this activity's tag.
        TAG = "Assist";
        // A missing extra falls back to 0. getByIndex maps that index to a page value, and the
        // switch statements below act on the result.
        int launch = getIntent().getIntExtra("LAUNCH",0);
        currentPage = cCommon.AssistPagesEnum.getByIndex(launch);

        switch (currentPage) {

        }
        // currentPage is reset to None around the screen build so that setScreenView skips its
        // refresh step. The real page is restored after the layout exists.
        currentPage = cCommon.AssistPagesEnum.None;

        super.onCreate(savedInstanceState);
        context = this;

        // Order matters here. The content view must exist before setScreenView can find the views,
        // the footer needs footerLayout from setScreenView, and the action bar is wired after the
        // screen is built.
        SetTitle(R.string.configassist);
        createContent(R.layout.fpos_configuration_page,R.string.configassist);
        setScreenView();
        CreateFooter();
        SetActionBar();
        createNfcDispatchSystem();

        // The page resolved from "LAUNCH" is restored only now, so CreateOption finds mainLayout
        // and layoutActionsPDA already in place.
        currentPage = cCommon.AssistPagesEnum.getByIndex(launch);
        // Builds the selected page's helper. For AssistPagesEnum values with no case in
        // CreateOption, nothing is created and mainLayout stays empty.
        CreateOption(currentPage);
        // The action bar is rebuilt after the page exists. setActionBarActions clears and re-adds
        // its actions, so calling it here does not duplicate the "Continuar" button.
        setActionBarActions();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass reacts to configuration changes here. The page helper keeps its
        // state and is not rebuilt.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // The backup screen started with request code 9901 returns here. This override adds
        // nothing and passes every result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. The activity ends only when DestroyOption reports that
        // the current page is gone, so a page that refuses to close keeps the user on screen and
        // the press is simply dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DestroyOption(currentPage)) {
                LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //endregion

    public void CreateFooter() {
        footerLayout.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"assistfooterdrawable",""));
        // A RelativeLayout filling the footer is added as the footer's only child, giving a
        // full-size area that can hold positioned footer content.
        RelativeLayout footerInsideLayout = new RelativeLayout(context);
        footerInsideLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // setPadding takes raw pixels. Larger screens get 8 px left and right and 4 px top and
        // bottom; smaller ones keep the 8 px sides with no vertical padding.
        if (pBasics.isPlus8Inch())
            footerInsideLayout.setPadding(8,4,8,4);
        else
            footerInsideLayout.setPadding(8,0,8,0);

        footerLayout.addView(footerInsideLayout);
    }

    //region Pantalla Card
    public cCommon.AssistPagesEnum currentPage = cCommon.AssistPagesEnum.None;

    /**
     * One field per page type. CreateOption assigns the field that matches the page it builds, and
     * DestroyOption sets that field back to null after a successful close. A null field therefore
     * means that page is not open in this activity.
     */
    public aServiceKinds serviceKinds;
    public aPreparationOrderQuestion preparationOrderQuestion;
    public aPreparationOrder preparationOrder;
    public aKiosk kiosk;
    public aModifiersQuestion modifiersQuestion;
    public aWelcome welcome = null;
    public aLicenseJson licenseJson;
    public aLicenseJsonUpgrade licenseJsonUpgrade;
    public aInfoStore infoStore;
    public aLicensesServerCli licensesServerCli;
    public aAndroidServer androidServer;
    public aDemos demos;
    public aInstallation installation;
    public aParameters parameters;
    public aRegions regions;
    public aModels models;
    public aCurrencies currencies;
    public aPaymentMethods paymentMethods;
    public aTaxes taxes;
    public aEmployees employees;
    public aMatrixQuestion matrixQuestion;
    public aMatrix matrix;
    public aClassificationsQuestion classificationsQuestion;
    public aClassifications classifications;
    public aModifiers modifiers;
    public aPacks packs;
    public aPacksQuestion packsQuestion;
    public aProductionPrintersQuestion productionPrintersQuestion;
    public aProductionPrinters productionPrinters;
    public aPriceLevels priceLevels;
    public aZonesAndTablesQuestion zonesAndTablesQuestion;
    public aZonesAndTables zonesAndTables;
    public aProducts products;
    public aDiscounts discounts;
    public aCustomers customers;
    public aSuppliers suppliers;
    public aEnd end;
    public aPriceLevelsWide priceLevelsWide;
    public aDevicesSimple devicesSimple;
    public aChangeAdminPassword changeAdminPassword;
    public aClearSales clearSales;
    public aClearFull clearFull;
    public aExport export;
    public aImport dataImport;
    public aLanguages languages;
    public aExportersParameters exportersParameters;
    public aTips tips;
    public aFees fees;
    public aFiscalizationParameters fiscalizationParameters;
    public aTerminals terminals;
    public aSFTP sftp;
    /**
     * Only one of these two is ever created, chosen by Common.Companion.getKdsKind(null) in
     * CreateOption. DestroyOption and ExecuteSequenceRefresh pick between them with the same call.
     */
    public aKitchenDisplayV1 kitchenDisplayV1;
    public aKitchenDisplayV2 kitchenDisplayV2;
    public aReceiptKinds receiptKinds;
    public aOutOfStock outOfStock;
    public aGHotel hotel;
    public aAmadeus amadeus;
    public aIntegratedScale integratedScale;

    /**
     * Returns true when the page given by option may be left, meaning it was closed now or was
     * never created, and false when the activity must stay. Example: for InfoEmpresa with
     * infoStore null the result is true. With infoStore present and canClose() false, the result
     * is false and the field is kept, so a later attempt asks again.
     */
    public boolean DestroyOption(cCommon.AssistPagesEnum option) {
        switch (option) {
            case InfoEmpresa: {
                // This pattern repeats for most pages. The helper decides through canClose(), is
                // closed, and the field is cleared. Clearing the field means a second back press
                // after a successful close takes the null branch and returns true without closing
                // twice.
                if (infoStore!=null) {
                    if(infoStore.canClose()) {
                        infoStore.close();
                        infoStore=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Bienvenido: {
                if (welcome!=null) {
                    if(welcome.canClose()) {
                        welcome.close();
                        welcome=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            // Closing the licence page has no side effect beyond clearing licenseJson. Whether the
            // activity then ends is decided by the caller from the returned value.
            case Licencia: {
                if (licenseJson!=null) {
                    if(licenseJson.canClose()) {
                        licenseJson.close();
                        licenseJson=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case LicenciaUpgrade: {
                if (licenseJsonUpgrade!=null) {
                    if(licenseJsonUpgrade.canClose()) {
                        licenseJsonUpgrade.close();
                        licenseJsonUpgrade=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case LicenciasCli: {
                if (licensesServerCli!=null) {
                    if(licensesServerCli.canClose()) {
                        licensesServerCli.close();
                        licensesServerCli=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Demo: {
                if (demos!=null) {
                    if(demos.canClose()) {
                        demos.close();
                        demos=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case TipoInstalacion: {
                if (installation!=null) {
                    if(installation.canClose()) {
                        installation.close();
                        installation=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Parametros: {
                if (parameters!=null) {
                    if(parameters.canClose()) {
                        parameters.close();
                        parameters=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Region: {
                if (regions!=null) {
                    if(regions.canClose()) {
                        regions.close();
                        regions=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Modelo: {
                if (models!=null) {
                    if(models.canClose()) {
                        models.close();
                        models=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Divisas: {
                if (currencies!=null) {
                    if(currencies.canClose()) {
                        currencies.close();
                        currencies=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case MediosPago: {
                if (paymentMethods!=null) {
                    if(paymentMethods.canClose()) {
                        paymentMethods.close();
                        paymentMethods=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            // Taxes follow the same close-then-null rule. The blank line inside the branch has no
            // effect.
            case Impuestos: {
                if (taxes!=null) {
                    if(taxes.canClose()) {
                        taxes.close();
                        taxes=null;

                    } else {
                        return false;
                    }
                }
                return true;
            }
            case DispositivosSimple: {
                if (devicesSimple!=null) {
                    if(devicesSimple.canClose()) {
                        devicesSimple.close();
                        devicesSimple=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Usuarios: {
                if (employees!=null) {
                    if(employees.canClose()) {
                        employees.close();
                        employees=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case DiferenciacionesSINO: {
                if (matrixQuestion!=null) {
                    if(matrixQuestion.canClose()) {
                        matrixQuestion.close();
                        matrixQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Diferenciaciones: {
                if (matrix!=null) {
                    if(matrix.canClose()) {
                        matrix.close();
                        matrix=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case ClasificacionesSINO: {
                if (classificationsQuestion!=null) {
                    if(classificationsQuestion.canClose()) {
                        classificationsQuestion.close();
                        classificationsQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Clasificaciones: {
                if (classifications!=null) {
                    if(classifications.canClose()) {
                        classifications.close();
                        classifications=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case ModificadoresSINO: {
                if (modifiersQuestion!=null) {
                    if(modifiersQuestion.canClose()) {
                        modifiersQuestion.close();
                        modifiersQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Modificadores: {
                if (modifiers!=null) {
                    if(modifiers.canClose()) {
                        modifiers.close();
                        modifiers=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case PacksSINO: {
                if (packsQuestion!=null) {
                    if(packsQuestion.canClose()) {
                        packsQuestion.close();
                        packsQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Packs: {
                if (packs!=null) {
                    if(packs.canClose()) {
                        packs.close();
                        packs=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case ProduccionSINO: {
                if (productionPrintersQuestion!=null) {
                    if(productionPrintersQuestion.canClose()) {
                        productionPrintersQuestion.close();
                        productionPrintersQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Produccion: {
                if (productionPrinters!=null) {
                    if(productionPrinters.canClose()) {
                        productionPrinters.close();
                        productionPrinters=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Tarifas: {
                if (priceLevels!=null) {
                    if(priceLevels.canClose()) {
                        priceLevels.close();
                        priceLevels=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case ZonasSINO: {
                if (zonesAndTablesQuestion!=null) {
                    if(zonesAndTablesQuestion.canClose()) {
                        zonesAndTablesQuestion.close();
                        zonesAndTablesQuestion=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Puestos: {
                if (zonesAndTables!=null) {
                    if(zonesAndTables.canClose()) {
                        zonesAndTables.close();
                        zonesAndTables=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Articulos: {
                if (products!=null) {
                    if(products.canClose()) {
                        products.close();
                        products=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Descuentos: {
                if (discounts!=null) {
                    if(discounts.canClose()) {
                        discounts.close();
                        discounts=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case Clientes: {
                if (customers!=null) {
                    if(customers.canClose()) {
                        customers.close();
                        customers=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            // Here the true result is returned from inside the successful-close branch, whereas
            // the earlier cases return true after the if block.
            case Proveedores: {
                if (suppliers!=null) {
                    if(suppliers.canClose()) {
                        suppliers.close();
                        suppliers=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            case End: {
                if (end!=null) {
                    if(end.canClose()) {
                        end.close();
                        end=null;
                    } else {
                        return false;
                    }
                }
                return true;
            }
            case TarifasAvanzadas:
                if (priceLevelsWide!=null) {
                    if(priceLevelsWide.canClose()) {
                        priceLevelsWide.close();
                        priceLevelsWide=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case AndroidServer:
                if (androidServer!=null) {
                    if(androidServer.canClose()) {
                        androidServer.close();
                        androidServer=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case PasswordAdmin:
                if (changeAdminPassword!=null) {
                    if(changeAdminPassword.canClose()) {
                        changeAdminPassword.close();
                        changeAdminPassword = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case BorradoVentas:
                if (clearSales!=null) {
                    if(clearSales.canClose()) {
                        clearSales.close();
                        clearSales=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case BorradoTotal:
                if (clearFull!=null) {
                    if(clearFull.canClose()) {
                        clearFull.close();
                        clearFull=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case ExportarDatos:
                if (export!=null) {
                    if(export.canClose()) {
                        export.close();
                        export=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case ImportarDatos:
                if (dataImport!=null) {
                    if(dataImport.canClose()) {
                        dataImport.close();
                        dataImport=null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case Idiomas:
                if (languages!=null) {
                    if(languages.canClose()) {
                        languages.close();
                        languages =null;
                        return true;
                    } else {
                        return false;
                    }
                }
            // Both gateway pages share the exportersParameters field. Closing them is
            // asynchronous, so this branch returns false at once when the helper exists. The
            // decision to end the activity is then made inside the callback once CanCloseAsync
            // reports back.
            case PaymentGateway:
            case EdrGateway:
                if (exportersParameters!=null) {
                    exportersParameters.CanCloseAsync(new aExportersParameters.ICanCloseAsyncCallback() {
                        @Override
                        public void completed(cExporterPaymentSkeleton.PreSaveParametersCallbackEnum result) {
                            // save re-checks canClose() before closing; exit closes without
                            // asking. Any other PreSaveParametersCallbackEnum value does nothing,
                            // which leaves the page open and the activity running.
                            switch (result) {
                                case save: {
                                    // The field is re-read inside the callback, and it may have
                                    // been cleared by the time the callback runs. The null check
                                    // stops a second close after another path has already torn the
                                    // page down.
                                    if (exportersParameters!=null) {
                                        if (exportersParameters.canClose()) {
                                            exportersParameters.close();
                                            exportersParameters = null;
                                            // Unlike the listener methods below, this path sets
                                            // the result directly with the launching intent as
                                            // data and then calls finish().
                                            setResult(Activity.RESULT_CANCELED, getIntent());
                                            finish();
                                        }
                                    }
                                    break;
                                }
                                case exit: {
                                    if (exportersParameters!=null) {
                                        exportersParameters.close();
                                        exportersParameters = null;
                                        setResult(Activity.RESULT_CANCELED, getIntent());
                                        finish();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    // Returning false keeps the caller, whether onKeyDown or doAction, from
                    // finishing the activity while the asynchronous check is still running.
                    return false;
                }
            case Propinas:
                if (tips != null) {
                    if (tips.canClose()) {
                        tips.close();
                        tips = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case Fees:
                if (fees!=null) {
                    if(fees.canClose()) {
                        fees.close();
                        fees =null;
                        return true;
                    } else {
                        return false;
                    }
                }
            // The fiscalization helper is closed through CanClose and Close with capitalised
            // names, the API it exposes, rather than the canClose/close pair used by the other
            // pages.
            case Fiscalization:
                if (fiscalizationParameters != null) {
                    if (fiscalizationParameters.CanClose()) {
                        fiscalizationParameters.Close();
                        fiscalizationParameters = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case Terminales:
                if (terminals != null) {
                    if (terminals.canClose()) {
                        terminals.close();
                        terminals = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            case SFTP:
                if (sftp != null) {
                    if (sftp.canClose()) {
                        sftp.close();
                        sftp = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            // FactoryKDS leaves the first switch with break so that its close is handled by the
            // second switch, keyed on the KDS kind. The other cases shown return from inside the
            // first switch.
            case FactoryKDS:
                break;
            case OrdenPreparacion:
                if (preparationOrder != null) {
                    if (preparationOrder.canClose()) {
                        preparationOrder.close();
                        preparationOrder = null;
                    } else {
                        return false;
                    }
                }
                return true;
            // The preparation-order pages, like the ticket, service, kiosk, hotel, out-of-stock
            // and scale cases after them, return true after the if block whether or not a helper
            // existed.
            case OrdenPreparacionSINO:
                if (preparationOrderQuestion != null) {
                    if (preparationOrderQuestion.canClose()) {
                        preparationOrderQuestion.close();
                        preparationOrderQuestion = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case TiposTicket:
                if (receiptKinds != null) {
                    if (receiptKinds.canClose()) {
                        receiptKinds.close();
                        receiptKinds = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case TiposServicio:
                if (serviceKinds != null) {
                    if (serviceKinds.canClose()) {
                        serviceKinds.close();
                        serviceKinds = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case Kiosko:
                if (kiosk != null) {
                    if (kiosk.canClose()) {
                        kiosk.close();
                        kiosk = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case GHOTEL:
                if (hotel != null) {
                    if (hotel.canClose()) {
                        hotel.close();
                        hotel = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case AMADEUS:
                if (amadeus != null) {
                    if (amadeus.canClose()) {
                        amadeus.close();
                        amadeus = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case OUT_OF_STOCK:
                if (outOfStock != null) {
                    if (outOfStock.canClose()) {
                        outOfStock.close();
                        outOfStock = null;
                    } else {
                        return false;
                    }
                }
                return true;
            case SCALE_INTEGRATION:
                if (integratedScale != null) {
                    if (integratedScale.canClose()) {
                        integratedScale.close();
                        integratedScale = null;
                    } else {
                        return false;
                    }
                }
                return true;
            // Any page without a case here, for example Backup or None, has nothing to close, so
            // the caller may finish at once.
            default:
                return true;
        }
        // Selects the KDS variant the same way CreateOption did, so the field checked here is the
        // one that was filled. A kind other than V1 or V2 closes nothing and the method returns
        // true.
        switch (Common.Companion.getKdsKind(null)) {
            case V1:
                if (kitchenDisplayV1 != null) {
                    if (kitchenDisplayV1.canClose()) {
                        kitchenDisplayV1.close();
                        kitchenDisplayV1 = null;
                    } else {
                        return false;
                    }
                }
                break;
            case V2:
                if (kitchenDisplayV2 != null) {
                    if (kitchenDisplayV2.canClose()) {
                        kitchenDisplayV2.close();
                        kitchenDisplayV2 = null;
                    } else {
                        return false;
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Builds the helper for option. The usual steps are to construct it on mainLayout, copy
     * layoutActionsPDA so it can place its actions, call createLayout("main"), and register a
     * close or completion callback. Options with no case here create nothing, and the screen stays
     * empty.
     */
    public void CreateOption(cCommon.AssistPagesEnum option) {
        switch (option) {
            case InfoEmpresa: {
                // The store-info page ends the activity through onInfoStoreClosed when it closes
                // itself.
                infoStore = new aInfoStore(mainLayout,this,this);
                infoStore.layoutActionsPDA = this.layoutActionsPDA;
                infoStore.createLayout("main");
                infoStore.setOnCloseActions(() -> onInfoStoreClosed());
                break;
            }
            case Bienvenido: {
                welcome = new aWelcome(mainLayout,this,this);
                welcome.layoutActionsPDA = this.layoutActionsPDA;
                welcome.createLayout("main");
                break;
            }
            case Licencia: {
                licenseJson = new aLicenseJson(mainLayout,this,this);
                licenseJson.layoutActionsPDA = this.layoutActionsPDA;
                // The listener is registered before createLayout, so it is in place before the
                // page starts drawing or handling licence actions.
                licenseJson.setOnLicenseCompletedListener(new aLicenseJson.OnLicenseCompletedListener() {
                    @Override
                    public void onLicensedOnBelgiumRegion(Object sender) {
                        // When licensing completes for the Belgium region, the licence page is
                        // torn down and the Fiscalization page is built in the same mainLayout, so
                        // the user continues to fiscal settings without leaving the activity.
                        DestroyOption(cCommon.AssistPagesEnum.Licencia);
                        CreateOption(cCommon.AssistPagesEnum.Fiscalization);
                    }
                });
                licenseJson.createLayout("main");
                break;
            }
            case LicenciaUpgrade: {
                licenseJsonUpgrade = new aLicenseJsonUpgrade(mainLayout,this,this);
                licenseJsonUpgrade.layoutActionsPDA = this.layoutActionsPDA;
                licenseJsonUpgrade.setOnLicenseCompletedListener(new aLicenseJsonUpgrade.OnLicenseCompletedListener() {
                    @Override
                    public void onLicensedOnBelgiumRegion(Object sender) {
                        DestroyOption(cCommon.AssistPagesEnum.Licencia);
                        CreateOption(cCommon.AssistPagesEnum.Fiscalization);
                    }

                    @Override
                    public void onLicenseActionAborted() {
                        // An aborted upgrade only removes the upgrade page. The activity stays
                        // open, with mainLayout emptied of that page.
                        DestroyOption(cCommon.AssistPagesEnum.LicenciaUpgrade);
                    }
                });
                licenseJsonUpgrade.createLayout("main");
                break;
            }
            case LicenciasCli: {
                licensesServerCli = new aLicensesServerCli(mainLayout,this,this);
                licensesServerCli.layoutActionsPDA=this.layoutActionsPDA;
                licensesServerCli.createLayout("main");
                break;
            }
            case Demo: {
                demos = new aDemos(mainLayout,this,this);
                demos.layoutActionsPDA = layoutActionsPDA;
                // The demo page is told it is not running inside the assistant flow.
                demos.isAsistente=false;
                demos.setOnDemoLoadedListener(new aDemos.OnDemoLoadedListener() {
                    @Override
                    public void onDemoLoaded(Object sender, boolean loaded) {
                        if (loaded) {
                            // After a demo has loaded, configuration key ASISTENTEFINALIZADO in
                            // group CLNT is set to "S". The page is closed, and an information
                            // sync runs with the arguments shown. When the sync completes, a
                            // message says the program will restart, and its callback restarts the
                            // application through the cMain instance.
                            fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO","S");
                            demos.canClose();
                            demos.close();
                            cCommon.PerformInformationSync(true, new cCommon.iInformationSyncCallback() {
                                @Override
                                public void completed() {
                                    pMessage.ShowMessage(pConfigurationLauncher.this, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information,5, new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            // The cast requires the application object to be a
                                            // cMain. Any other Application class would make this
                                            // throw ClassCastException.
                                            cMain main = (cMain) context.getApplicationContext();
                                            main.RestartApp(pConfigurationLauncher.this);
                                        }
                                    });
                                }
                            },true);
                        }
                    }
                });
                demos.createLayout("main");
                break;
            }
            case TipoInstalacion: {
                installation = new aInstallation(mainLayout,this,this);
                installation.layoutActionsPDA = this.layoutActionsPDA;
                installation.createLayout("main");
                // The close callback is registered after createLayout. Closing the installation
                // page cancels and finishes the activity directly, returning the launching intent
                // as result data.
                installation.setOnCloseActions(new aInstallation.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;
            }

            case Parametros: {
                parameters = new aParameters(mainLayout,this,this);
                parameters.layoutActionsPDA = this.layoutActionsPDA;
                parameters.createLayout("main");
                parameters.setOnCloseActions(new aParameters.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;
            }

            case Region: {
                regions = new aRegions(mainLayout,this,this);
                regions.layoutActionsPDA = this.layoutActionsPDA;
                regions.createLayout("main");
                // A region change ends the activity through onRegionsClosed with RESULT_CANCELED.
                regions.setOnCloseActions(() -> onRegionsClosed());
                break;
            }
            case Modelo: {
                models = new aModels(mainLayout,this,this);
                models.layoutActionsPDA = this.layoutActionsPDA;
                models.createLayout("main");
                models.setOnCloseActions(new aModels.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;
            }
            case Divisas: {
                currencies = new aCurrencies(mainLayout,this,this);
                currencies.layoutActionsPDA = this.layoutActionsPDA;
                currencies.createLayout("main");
                break;
            }
            case MediosPago: {
                paymentMethods = new aPaymentMethods(mainLayout,this,this);
                paymentMethods.layoutActionsPDA = this.layoutActionsPDA;
                paymentMethods.createLayout("main");
                break;
            }
            case Impuestos: {
                taxes = new aTaxes(mainLayout,this,this);
                taxes.layoutActionsPDA = this.layoutActionsPDA;
                taxes.createLayout("main");
                break;
            }
            case DispositivosSimple: {
                devicesSimple = new aDevicesSimple(mainLayout,this,this);
                devicesSimple.layoutActionsPDA = this.layoutActionsPDA;
                // The switch action is deliberately empty, so switching on the simple-devices page
                // has no effect in this activity. Its close still ends the activity through
                // onDevicesSimpleClosed.
                devicesSimple.setOnSwitchAction(new aDevicesSimple.OnSwitchAction() {
                    @Override
                    public void onSwitch() {
                        return;
                    }
                });
                devicesSimple.setOnCloseActions(() -> onDevicesSimpleClosed());
                devicesSimple.createLayout("main");
                break;
            }
            case Usuarios: {
                employees = new aEmployees(mainLayout,this,this);
                employees.layoutActionsPDA = this.layoutActionsPDA;
                employees.createLayout("main");
                break;
            }
            case DiferenciacionesSINO: {
                matrixQuestion = new aMatrixQuestion(mainLayout,this,this);
                matrixQuestion.layoutActionsPDA = this.layoutActionsPDA;
                matrixQuestion.createLayout("main");
                // Each yes/no question page gets its own close listener. Every one of these
                // listeners ends the activity with RESULT_CANCELED, so answering the question
                // returns to the caller rather than moving on to the detailed page.
                matrixQuestion.setOnCloseActions(() -> onMatrixQuestionClosed());
                break;
            }
            case Diferenciaciones: {
                matrix = new aMatrix(mainLayout,this,this);
                matrix.layoutActionsPDA = this.layoutActionsPDA;
                matrix.createLayout("main");
                break;
            }
            case ClasificacionesSINO: {
                classificationsQuestion = new aClassificationsQuestion(mainLayout,this,this);
                classificationsQuestion.layoutActionsPDA = this.layoutActionsPDA;
                classificationsQuestion.createLayout("main");
                classificationsQuestion.setOnCloseActions(() -> onClassificationsQuestionClosed());
                break;
            }
            case Clasificaciones: {
                classifications = new aClassifications(mainLayout,this,this);
                classifications.layoutActionsPDA = this.layoutActionsPDA;
                classifications.createLayout("main");
                break;
            }
            case ModificadoresSINO: {
                modifiersQuestion = new aModifiersQuestion(mainLayout,this,this);
                modifiersQuestion.layoutActionsPDA = this.layoutActionsPDA;
                modifiersQuestion.createLayout("main");
                modifiersQuestion.setOnCloseActions(() -> onModifiersQuestionClosed());
                break;
            }
            case Modificadores: {
                modifiers = new aModifiers(mainLayout,this,this);
                modifiers.layoutActionsPDA = this.layoutActionsPDA;
                modifiers.createLayout("main");
                break;
            }
            case PacksSINO: {
                packsQuestion = new aPacksQuestion(mainLayout,this,this);
                packsQuestion.layoutActionsPDA = this.layoutActionsPDA;
                packsQuestion.createLayout("main");
                packsQuestion.setOnCloseActions(() -> onPacksQuestionClosed());
                break;
            }
            case Packs: {
                packs = new aPacks(mainLayout,this,this);
                packs.layoutActionsPDA = this.layoutActionsPDA;
                packs.createLayout("main");
                break;
            }
            case ProduccionSINO: {
                productionPrintersQuestion = new aProductionPrintersQuestion(mainLayout,this,this);
                productionPrintersQuestion.layoutActionsPDA = this.layoutActionsPDA;
                productionPrintersQuestion.createLayout("main");
                productionPrintersQuestion.setOnCloseActions(() -> onProductionPrintersQuestionClosed());
                break;
            }
            case Produccion: {
                productionPrinters = new aProductionPrinters(mainLayout,this,this);
                productionPrinters.layoutActionsPDA = this.layoutActionsPDA;
                productionPrinters.createLayout("main");
                break;
            }
            case Tarifas: {
                priceLevels = new aPriceLevels(mainLayout,this,this);
                priceLevels.layoutActionsPDA = this.layoutActionsPDA;
                priceLevels.createLayout("main");
                break;
            }
            case ZonasSINO: {
                zonesAndTablesQuestion = new aZonesAndTablesQuestion(mainLayout,this,this);
                zonesAndTablesQuestion.layoutActionsPDA = this.layoutActionsPDA;
                zonesAndTablesQuestion.createLayout("main");
                zonesAndTablesQuestion.setOnCloseActions(() -> onZonesAndTablesQuestionClosed());
                break;
            }
            case Puestos: {
                zonesAndTables = new aZonesAndTables(mainLayout,this,this);
                zonesAndTables.layoutActionsPDA = this.layoutActionsPDA;
                zonesAndTables.createLayout("main");
                break;
            }
            case Articulos: {
                products = new aProducts(mainLayout,this,this);
                products.layoutActionsPDA = this.layoutActionsPDA;
                products.createLayout("main");
                break;
            }
            case Descuentos: {
                // Discounts and customers replace the activity title with a selection caption
                // before building their page. The other pages keep the title set in onCreate.
                SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Descuento));
                discounts = new aDiscounts(mainLayout,this,this);
                discounts.layoutActionsPDA = this.layoutActionsPDA;
                discounts.createLayout("main");
                break;
            }
            case Clientes: {
                SetTitle(cCommon.getLanguageString(R.string.Seleccionar_Cliente));
                customers = new aCustomers(mainLayout,this,this);
                customers.layoutActionsPDA = this.layoutActionsPDA;
                customers.createLayout("main");
                break;
            }
            case Proveedores: {
                suppliers = new aSuppliers(mainLayout,this,this);
                suppliers.layoutActionsPDA = this.layoutActionsPDA;
                suppliers.createLayout("main");
                break;
            }
            case End: {
                end = new aEnd(mainLayout,this,this);
                end.layoutActionsPDA = this.layoutActionsPDA;
                end.createLayout("main");
                break;
            }
            case TarifasAvanzadas: {
                priceLevelsWide = new aPriceLevelsWide(mainLayout,this,this);
                priceLevelsWide.layoutActionsPDA = this.layoutActionsPDA;
                // Here the close listener is set before createLayout, whereas several pages above
                // set it afterwards.
                priceLevelsWide.setOnCloseActions(() -> onPriceLevelsWideClosed());
                priceLevelsWide.createLayout("main");
                break;
            }
            case AndroidServer: {
                androidServer = new aAndroidServer(mainLayout,this,this);
                androidServer.layoutActionsPDA = this.layoutActionsPDA;
                androidServer.setOnCloseActions(() -> onAndroidServerClosed());
                androidServer.createLayout("main");
                break;
            }
            case  PasswordAdmin: {
                changeAdminPassword = new aChangeAdminPassword(mainLayout,this,this);
                changeAdminPassword.layoutActionsPDA = this.layoutActionsPDA;
                changeAdminPassword.createLayout("main");
                break;
            }
            case BorradoVentas: {
                clearSales = new aClearSales(mainLayout,this,this);
                clearSales.layoutActionsPDA = this.layoutActionsPDA;
                // Both clear-data pages report a restart event rather than a close. The handlers
                // restart the whole application instead of finishing this activity.
                clearSales.setOnRestartEvent(() -> onClearSalesRestart());
                clearSales.createLayout("main");
                break;
            }
            case BorradoTotal: {
                clearFull = new aClearFull(mainLayout,this,this);
                clearFull.layoutActionsPDA = this.layoutActionsPDA;
                clearFull.setOnRestartEvent(() -> onClearFullRestart());
                clearFull.createLayout("main");
                break;
            }
            case ExportarDatos: {
                export = new aExport(mainLayout,this,this);
                export.layoutActionsPDA = this.layoutActionsPDA;
                export.createLayout("main");
                break;
            }
            case ImportarDatos: {
                dataImport = new aImport(mainLayout,this,this);
                dataImport.layoutActionsPDA = this.layoutActionsPDA;
                dataImport.setOnDataLoadedListener(new aImport.OnDataLoadedListener() {
                    @Override
                    public void onDataLoaded(Object sender, boolean loaded) {
                        if (loaded) {
                            // After a successful import, the same ASISTENTEFINALIZADO flag is set
                            // as for demos, and the import page is closed.
                            fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO","S");
                            dataImport.canClose();
                            dataImport.close();
                            // The restart callback is registered globally on pMessage before the
                            // message is shown. The callback unregisters itself first, so later
                            // messages elsewhere do not trigger another restart.
                            pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    pMessage.setOnMessageCallback(null);
                                    cMain main = (cMain) context.getApplicationContext();
                                    main.RestartApp(pConfigurationLauncher.this);
                                }
                            });
                            pMessage.ShowMessage(pConfigurationLauncher.this, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_programa_se_reiniciara));
                        }
                    }
                });
                dataImport.createLayout("main");
                break;
            }
            case Idiomas: {
                languages = new aLanguages(mainLayout,this,this);
                languages.layoutActionsPDA = this.layoutActionsPDA;
                languages.createLayout("main");
                break;
            }
            case PaymentGateway: {
                // Both gateway pages use aExportersParameters with the page value passed in. Their
                // layout is built only after asyncLoad reports completion, in
                // onPaymentGatewayLoaded or onEdrGatewayLoaded.
                exportersParameters = new aExportersParameters(mainLayout,this,this,cCommon.AssistPagesEnum.PaymentGateway);
                exportersParameters.layoutActionsPDA = this.layoutActionsPDA;
                exportersParameters.asyncLoad(()-> onPaymentGatewayLoaded());
                break;
            }
            case EdrGateway:  {
                exportersParameters = new aExportersParameters(mainLayout,this,this,cCommon.AssistPagesEnum.EdrGateway);
                exportersParameters.layoutActionsPDA = this.layoutActionsPDA;
                exportersParameters.asyncLoad(()-> onEdrGatewayLoaded());
                break;
            }
            case Fees: {
                fees = new aFees(mainLayout,this,this);
                fees.layoutActionsPDA = this.layoutActionsPDA;
                fees.createLayout("main");
                fees.setOnCloseActions(()->onFeesClosed());
                break;
            }
            case Fiscalization: {
                // The fiscalization helper receives layoutActionsPDA through its constructor, and
                // no createLayout call is made here. Its close callback cancels and finishes the
                // activity.
                fiscalizationParameters = new aFiscalizationParameters(mainLayout, this, this, this.layoutActionsPDA);
                fiscalizationParameters.setOnCloseActions(new aFiscalizationParameters.OnCloseActions() {
                    @Override
                    public void onClose() {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                });
                break;
            }
            case Propinas: {
                tips = new aTips(mainLayout,this,this);
                tips.layoutActionsPDA = this.layoutActionsPDA;
                tips.setOnCloseActions(()->onTipsClosed());
                tips.createLayout("main");
                break;
            }
            case Backup: {
                // Backup has no helper field. The return hook is set before starting
                // pBackupRestore for request 9901. PERMISOS is 0 under a demo licence and 2
                // otherwise, and DestroyOption treats this page as always closable.
                OnBackupReturnOnMenu = () -> onBackupReturned();
                Intent intent = new Intent(this, pBackupRestore.class);
                if (cLicenseManager.isDemo())
                    intent.putExtra("PERMISOS", 0);
                else
                    intent.putExtra("PERMISOS", 2);
                startActivityForResult(intent, 9901);
                break;
            }
            case Terminales: {
                terminals = new aTerminals(mainLayout,this,this);
                terminals.layoutActionsPDA = this.layoutActionsPDA;
                terminals.createLayout("main");
                break;
            }
            case SFTP: {
                // The SFTP page is not built directly. A password card is shown first, and aSFTP
                // is created only from its button handler, so sftp stays null until the entered
                // value is accepted.
                cLoginPassword passwordDialog = new cLoginPassword(context,context);
                passwordDialog.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_json));
                passwordDialog.setCardKind(pEnum.CardKind.Unbound);
                passwordDialog.setCardParent(context);
                passwordDialog.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int filaSeleccionada, ArrayList<String> tagsSeleccionados) {
                        // Row 0 is handled as the confirm button. An accepted value builds the
                        // SFTP page, whose close cancels and finishes the activity. A rejected
                        // value shows an error, clears the input and returns false.
                        if (filaSeleccionada==0) {
                            try {
                                if (pBasics.isEquals(passwordDialog.GetCurrentValue(),"CHANGE_ME")) {
                                    sftp = new aSFTP(mainLayout, pConfigurationLauncher.this,pConfigurationLauncher.this);
                                    sftp.layoutActionsPDA = layoutActionsPDA;
                                    sftp.createLayout("main");
                                    sftp.setOnCloseActions(() -> {
                                        setResult(Activity.RESULT_CANCELED, getIntent());
                                        finish();
                                    });
                                } else {
                                    inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
                                    passwordDialog.ClearCurrentValue();
                                    return false;
                                }
                            } catch (Exception ignored) {
                                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.passworderror));
                                passwordDialog.ClearCurrentValue();
                                return false;
                            }
                        } else {
                            // Any other row cancels the whole activity instead of returning to a
                            // configuration page.
                            setResult(Activity.RESULT_CANCELED, getIntent());
                            finish();
                        }
                        return true;
                    }
                });
                passwordDialog.createLayout("main");
                break;
            }
            case FactoryKDS: {
                // The KDS variant decides which helper is built. Each variant ends the activity
                // through its own close listener, and a kind other than V1 or V2 builds nothing.
                switch (Common.Companion.getKdsKind(null)) {
                    case V1:
                        kitchenDisplayV1 = new aKitchenDisplayV1(mainLayout, this, this);
                        kitchenDisplayV1.layoutActionsPDA = layoutActionsPDA;
                        kitchenDisplayV1.createLayout("main");
                        kitchenDisplayV1.setOnCloseAction(() -> onKitchenDisplayV1Closed());
                        break;
                    case V2:
                        kitchenDisplayV2 = new aKitchenDisplayV2(mainLayout, this, this);
                        kitchenDisplayV2.layoutActionsPDA = layoutActionsPDA;
                        kitchenDisplayV2.createLayout("main");
                        kitchenDisplayV2.setOnCloseAction(() -> onKitchenDisplayV2Closed());
                        break;
                }
                break;
            }
            case OrdenPreparacion: {
                preparationOrder = new aPreparationOrder(mainLayout, this, this);
                preparationOrder.layoutActionsPDA = layoutActionsPDA;
                preparationOrder.createLayout("main");
                break;
            }
            case OrdenPreparacionSINO: {
                preparationOrderQuestion = new aPreparationOrderQuestion(mainLayout, this, this);
                preparationOrderQuestion.layoutActionsPDA = layoutActionsPDA;
                preparationOrderQuestion.createLayout("main");
                // As with the other question pages, closing the preparation-order question ends
                // the activity.
                preparationOrderQuestion.setOnCloseActions(() -> onPreparationOrderQuestionClosed());
                break;
            }
            case TiposTicket: {
                receiptKinds = new aReceiptKinds(mainLayout, this, this);
                receiptKinds.layoutActionsPDA = layoutActionsPDA;
                receiptKinds.createLayout("main");
                break;
            }
            case TiposServicio: {
                serviceKinds = new aServiceKinds(mainLayout, this, this);
                serviceKinds.layoutActionsPDA = layoutActionsPDA;
                serviceKinds.createLayout("main");
                break;
            }
            case Kiosko: {
                kiosk = new aKiosk(mainLayout,this,this);
                kiosk.layoutActionsPDA = this.layoutActionsPDA;
                kiosk.createLayout("main");
                // Kiosk, hotel and Amadeus pages each end the activity through a dedicated
                // listener. Out-of-stock and scale-integration register none here.
                kiosk.setOnCloseActions(()->onKioskClosed());
                break;
            }
            case GHOTEL: {
                hotel = new aGHotel (mainLayout,this,this);
                hotel.layoutActionsPDA = this.layoutActionsPDA;
                hotel.setOnCloseActions(()->onHotelClosed());
                hotel.createLayout("main");
                break;
            }
            case AMADEUS: {
                amadeus = new aAmadeus (mainLayout,this,this);
                amadeus.layoutActionsPDA = this.layoutActionsPDA;
                amadeus.setOnCloseActions(()->onAmadeusClosed());
                amadeus.createLayout("main");
                break;
            }
            case OUT_OF_STOCK: {
                outOfStock = new aOutOfStock(mainLayout,this,this);
                outOfStock.layoutActionsPDA=this.layoutActionsPDA;
                outOfStock.createLayout("main");
                break;
            }
            case SCALE_INTEGRATION: {
                integratedScale = new aIntegratedScale(mainLayout,this,this);
                integratedScale.layoutActionsPDA=this.layoutActionsPDA;
                integratedScale.createLayout("main");
                break;
            }
        }
    }
    /**
     * Asks the helper for step to redraw itself. The field for step must already be set, because
     * refreshView is called without a null check. Steps with no case, such as LicenciaUpgrade,
     * LicenciasCli, ZonasSINO, Articulos, End, TiposTicket and Backup, leave the screen unchanged.
     */
    public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum step) {
        switch (step) {
            case InfoEmpresa: {
                infoStore.refreshView();
                break;
            }
            case Bienvenido: {
                welcome.refreshView();
                break;
            }
            case Licencia: {
                licenseJson.refreshView();
                break;
            }
            case Demo: {
                demos.refreshView();
                break;
            }
            case TipoInstalacion: {
                installation.refreshView();
                break;
            }
            case Parametros: {
                parameters.refreshView();
                break;
            }
            case Region: {
                regions.refreshView();
                break;
            }
            case Modelo: {
                models.refreshView();
                break;
            }
            case Divisas: {
                currencies.refreshView();
                break;
            }
            case MediosPago: {
                paymentMethods.refreshView();
                break;
            }
            case Impuestos: {
                taxes.refreshView();
                break;
            }
            case DispositivosSimple: {
                devicesSimple.refreshView();
                break;
            }
            case Usuarios: {
                employees.refreshView();
                break;
            }
            case DiferenciacionesSINO: {
                matrixQuestion.refreshView();
                break;
            }
            case Diferenciaciones: {
                matrix.refreshView();
                break;
            }
            case ClasificacionesSINO: {
                classificationsQuestion.refreshView();
                break;
            }
            case Clasificaciones: {
                classifications.refreshView();
                break;
            }
            case ModificadoresSINO: {
                modifiersQuestion.refreshView();
                break;
            }
            case Modificadores: {
                modifiers.refreshView();
                break;
            }
            case PacksSINO: {
                packsQuestion.refreshView();
                break;
            }
            case Packs: {
                packs.refreshView();
                break;
            }
            case ProduccionSINO: {
                productionPrintersQuestion.refreshView();
                break;
            }
            case Produccion: {
                productionPrinters.refreshView();
                break;
            }
            case Tarifas: {
                priceLevels.refreshView();
                break;
            }
            case Puestos: {
                zonesAndTables.refreshView();
                break;
            }
            case Descuentos: {
                discounts.refreshView();
                break;
            }
            case Clientes: {
                customers.refreshView();
                break;
            }
            case Proveedores: {
                suppliers.refreshView();
                break;
            }
            case TarifasAvanzadas: {
                priceLevelsWide.refreshView();
                break;
            }
            case AndroidServer: {
                androidServer.refreshView();
                break;
            }
            case  PasswordAdmin: {
                changeAdminPassword.refreshView();
                break;
            }
            case BorradoVentas: {
                clearSales.refreshView();
                break;
            }
            case BorradoTotal: {
                clearFull.refreshView();
                break;
            }
            case ExportarDatos: {
                export.refreshView();
                break;
            }
            case ImportarDatos: {
                dataImport.refreshView();
                break;
            }
            case Idiomas: {
                languages.refreshView();
                break;
            }
            case PaymentGateway:
            // Both gateway steps refresh the shared exportersParameters helper.
            case EdrGateway: {
                exportersParameters.refreshView();
                break;
            }
            case Fees: {
                fees.refreshView();
                break;
            }
            case Fiscalization: {
                fiscalizationParameters.RefreshView();
                break;
            }
            case Propinas: {
                tips.refreshView();
                break;
            }
            case Terminales: {
                terminals.refreshView();
                break;
            }
            case SFTP: {
                sftp.refreshView();
                break;
            }
            case FactoryKDS: {
                // The refresh targets whichever KDS helper the current kind selects, matching the
                // choice made in CreateOption.
                switch (Common.Companion.getKdsKind(null)) {
                    case V1:
                        kitchenDisplayV1.refreshView();
                        break;
                    case V2:
                        kitchenDisplayV2.refreshView();
                        break;
                }
                break;
            }
            case OrdenPreparacion: {
                preparationOrder.refreshView();
                break;
            }
            case OrdenPreparacionSINO: {
                preparationOrderQuestion.refreshView();
                break;
            }
            case TiposServicio: {
                serviceKinds.refreshView();
                break;
            }
            case Kiosko: {
                kiosk.refreshView();
                break;
            }
            case GHOTEL: {
                hotel.refreshView();
                break;
            }
            case AMADEUS: {
                amadeus.refreshView();
                break;
            }
            case OUT_OF_STOCK: {
                outOfStock.refreshView();
                break;
            }
            case SCALE_INTEGRATION: {
                integratedScale.refreshView();
                break;
            }
        }
    }
    /**
     * Static accessors give code outside this class access to the demo, import, gateway and SFTP
     * helpers of a given activity instance. The getters return the live field, which may be null.
     */
    public static aDemos getDemos(pConfigurationLauncher activity){
        return activity.demos;
    }
    public static aImport getImport(pConfigurationLauncher activity){
        return activity.dataImport;
    }

    public static aExportersParameters getExportersParameters(pConfigurationLauncher activity) {
        return activity.exportersParameters;
    }

    public static aSFTP getSftp(pConfigurationLauncher activity) {
        return activity.sftp;
    }

    /**
     * These setters replace the helper reference held by the activity. DestroyOption and
     * ExecuteSequenceRefresh act on whatever value was stored last.
     */
    public static void setExportersParameters(pConfigurationLauncher activity, aExportersParameters v) {
        activity.exportersParameters = v;
    }

    public static void setSftp(pConfigurationLauncher activity, aSFTP v) {
        activity.sftp = v;
    }

    //endregion

    //region Listeners
    // "Здесь ничего не происходит ..."
    public static void doNothingOne() {

    }
    /**
     * Many close listeners below do the same thing: they hand RESULT_CANCELED to
     * LauncherResultHelper for this activity, so the caller never receives RESULT_OK from these
     * pages.
     */
    public final void onInfoStoreClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    public final void onPriceLevelsWideClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    public final void onAndroidServerClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    /**
     * Clearing sales or all data restarts the application through the cMain instance rather than
     * returning to the caller.
     */
    public final void onClearSalesRestart() {
        cMain main = (cMain) context.getApplicationContext();
        main.RestartApp(this);
    }
    public final void onClearFullRestart() {
        cMain main = (cMain) context.getApplicationContext();
        main.RestartApp(this);
    }
    public final void onRegionsClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    /**
     * Runs once the asynchronous load has finished. Only then is the gateway layout drawn and the
     * close listener attached, so closing before this point goes through DestroyOption's
     * asynchronous branch instead.
     */
    public final void onPaymentGatewayLoaded() {
        exportersParameters.createLayout("main");
        exportersParameters.setOnCloseActions(() -> onPaymentGatewayClosed());
    }
    public final void onEdrGatewayLoaded() {
        exportersParameters.createLayout("main");
        exportersParameters.setOnCloseActions(() -> onEdrGatewayClosed());
    }
    public final void onPaymentGatewayClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    public final void onEdrGatewayClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    public final void onTipsClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
    // "Здесь ничего не происходит ..."
    public static void doNothingTwo() {

    }
    //endregion

    @Override
    public void setActionBarActions() {
        // The action bar is created once. On later calls its actions are cleared and then
        // re-added, so rebuilding never leaves duplicate buttons.
        if (GenericActionBar == null) GenericActionBar = new fpActionBar(context);
        else GenericActionBar.ClearActions();
        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
        // The "Continuar" code is what doAction matches, case-insensitively, to run the same close
        // path as the back key.
        GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
        // Gives a page-supplied callback the chance to add its own actions after "Continuar" and
        // before the optional toolbar icons.
        if (customizedElementsCallback!=null) customizedElementsCallback.doNow(GenericActionBar);
        // These flags come from the superclass. When set, they add icon-only actions forced onto
        // the top bar.
        if (mChangeViewEnabled) GenericActionBar.AddAction(CreateAction("ChangeView",cCommon.getLanguageString(R.string.CambioVista), "aa_grid")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
        if (mRefreshEnabled) GenericActionBar.AddAction(CreateAction("ReloadData",cCommon.getLanguageString(R.string.Reload), "aa_reload")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
        if (mPrintDataEnabled) GenericActionBar.AddAction(CreateAction("PrintData",cCommon.getLanguageString(R.string.Reload), "aa_print")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
        // Inherited actions are added last, then the bar is built and shown.
        autoCreateActionBarElements();
        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    @Override
    public void doAction(fpAction action) {
        // "Continuar" behaves like back. The activity ends only if DestroyOption reports that the
        // current page closed or was never open.
        if (action.getCode().equalsIgnoreCase("continuar")) {
            if (DestroyOption(currentPage)) LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
            return;
        }
        // Every other action code is handled by the superclass.
        super.doAction(action);
    }
    public final void onFeesClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onDevicesSimpleClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onBackupReturned() {
        // The hook is cleared before finishing, so a second return from the backup screen cannot
        // run this handler again.
        OnBackupReturnOnMenu = null;
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onKitchenDisplayV1Closed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onKitchenDisplayV2Closed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onPreparationOrderQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onKioskClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onHotelClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onAmadeusClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onMatrixQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onClassificationsQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onModifiersQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onPacksQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onProductionPrintersQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public final void onZonesAndTablesQuestionClosed() {
        LauncherResultHelper.finishWithResult(this, RESULT_CANCELED);
    }
}
