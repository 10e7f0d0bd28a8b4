/*
 * Hosts one configuration assistant page inside an Android activity, with the page chosen by the
 * launching intent. onCreate reads the intent's options, builds the header, layouts and scale
 * visor in setScreenView, then maps the "LAUNCH" index to a page kind and lets CreateOption build
 * that page into mainLayout. Each page kind has its own field; ExecuteSequenceRefresh,
 * GetContentvalues and DestroyOption switch on the same enum to reach the page that was built. The
 * activity ends with result 1 when a record is selected (Aplicar, a created product that exists, a
 * confirmed new customer). The continue action, the back key and page close callbacks end it with
 * RESULT_CANCELED.
 */
package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.aAndroidServer;
import com.selvorix.pos.assist.aClassifications;
import com.selvorix.pos.assist.aClassificationsQuestion;
import com.selvorix.pos.assist.aCurrencies;
import com.selvorix.pos.assist.aCustomers;
import com.selvorix.pos.assist.aDiscounts;
import com.selvorix.pos.assist.aEmployees;
import com.selvorix.pos.assist.aEnd;
import com.selvorix.pos.assist.aInfoStore;
import com.selvorix.pos.assist.aInstallation;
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
import com.selvorix.pos.assist.aPriceLevelsWide;
import com.selvorix.pos.assist.aProductionPrinters;
import com.selvorix.pos.assist.aProductionPrintersQuestion;
import com.selvorix.pos.assist.aProducts;
import com.selvorix.pos.assist.aRegions;
import com.selvorix.pos.assist.aSuppliers;
import com.selvorix.pos.assist.aTaxes;
import com.selvorix.pos.assist.aTips;
import com.selvorix.pos.assist.aWelcome;
import com.selvorix.pos.assist.aZonesAndTables;
import com.selvorix.pos.assist.aZonesAndTablesQuestion;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.themes.api.cInterface;

public class pConfigurationSelector extends cGenericActivity {

	/**
	 * Assigned to this in onCreate, after super.onCreate; setScreenView and setActionBarActions
	 * read it, so both must run after that assignment.
	 */
	protected Context context;

	// -- Componentes en diseño
	public Object btAplicar,btCerrar,btAyuda;

	// -- Variables locales utilizadas en la clase

	public boolean autoCreate=false;
	/**
	 * Copied from the "AUTOMODIFY" extra and handed to the products page as AUTOMODIFYARTICULO;
	 * autoCreate does the same from "AUTOCREATE" for AUTOCREATEARTICULO.
	 */
	public boolean autoModify=false;
	/**
	 * Read from the "AUTOSELECT" extra in onCreate, defaulting to false.
	 */
	public boolean autoSelect=false;
	/**
	 * Read from the "DATAEXTRA" extra and passed to the products page as AUTOCREATECODFAMILIA; it
	 * is null when the extra is absent.
	 */
	public String autoCreateFamilyCode;
    /**
     * CreateOption fills only the field for the page it builds, and the rest stay null. That is
     * why DestroyOption checks for null, and why ExecuteSequenceRefresh and GetContentvalues may
     * only be called for the page that exists.
     */
    public aWelcome welcome=null;
	public aInstallation installation;
	public aRegions regions;
	public aParameters parameters;
    public aModels models;
    public aCurrencies currencies;
    public aPaymentMethods paymentMethods;
    public aTaxes taxes;
    public aInfoStore infoStore;
    public aEmployees employees;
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
    public aDiscounts discounts;
    public aCustomers customers;
    public aSuppliers suppliers;
	public aEnd end;
	public aPriceLevelsWide priceLevelsWide;
	public aAndroidServer androidServer;
	public aTips tips;

	/**
	 * Page kind this activity shows. It stays None from the constructor until onCreate reads it
	 * from the "LAUNCH" extra, and every switch in the class keys on it.
	 */
	public cCommon.AssistPagesEnum assistPage;

	/**
	 * mainLayout is the container that every page is built into, so it must be looked up before
	 * CreateOption runs.
	 */
	protected LinearLayout mainLayout,footerLayout;


	// -- Constructor de la clase

	public pConfigurationSelector () {
		super();

		welcome=null;
        assistPage = cCommon.AssistPagesEnum.None;

    }

	// -- Metodos propios de la clase

	private void setScreenView() {
		((LinearLayout)findViewById(R.id.layout_configuration)).setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

		// Both scale callbacks are empty, so weight changes and clearing the scale product have no
		// effect on this screen.
		computeScaleVisor((LinearLayout)findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
			@Override
			public void clearScaleProduct() {
			}

			@Override
			public void weightChanged() {

			}
		});


		// Uses context, which is why onCreate assigns context before calling setScreenView.
		MountCabecera(context,(LinearLayout)findViewById(R.id.assist_cabecera));
		mainLayout = ((LinearLayout)findViewById(R.id.assist_mainlayout));
		footerLayout = ((LinearLayout)findViewById(R.id.assist_footer));

		// Only runs when a page kind is already chosen. ExecuteSequenceRefresh dereferences that
		// page's field, so the page must have been built first.
		if (assistPage!=cCommon.AssistPagesEnum.None) ExecuteSequenceRefresh(assistPage);
	}


	/**
	 * Builds the page for the given kind into mainLayout. Each page gets layoutActionsPDA, the
	 * same parent view the action bar is attached to, and then builds its "main" layout. A value
	 * with no case here, such as None, builds nothing and leaves mainLayout empty. Some pages also
	 * receive a close callback that ends the activity with RESULT_CANCELED.
	 */
	public void CreateOption (cCommon.AssistPagesEnum assistPageToExecute) {
		switch (assistPageToExecute) {
			case Bienvenido:{
				welcome = new aWelcome(mainLayout,this,this);
				welcome.layoutActionsPDA=layoutActionsPDA;
				welcome.createLayout("main");
				break;
			}
			case TipoInstalacion:{
				installation = new aInstallation(mainLayout,this,this);
				installation.layoutActionsPDA=layoutActionsPDA;
				installation.createLayout("main");
                // The installation, region and yes/no question pages use the private finish
                // methods below, which all set RESULT_CANCELED on the activity's own intent and
                // finish.
                installation.setOnCloseActions(this::finishInstallation);
				break;
			}
			case Parametros:{
				parameters = new aParameters(mainLayout,this,this);
				parameters.layoutActionsPDA=layoutActionsPDA;
				parameters.createLayout("main");
				parameters.setOnCloseActions(new aParameters.OnCloseActions() {
					@Override
					public void onClose() {
						setResult(RESULT_CANCELED,getIntent());
						finish();
					}
				});
				break;
			}
			case Region:{
				regions = new aRegions(mainLayout,this,this);
				regions.layoutActionsPDA=layoutActionsPDA;
				regions.createLayout("main");
				regions.setOnCloseActions(this::finishRegion);
				break;
			}
			case Modelo:{
				models = new aModels(mainLayout,this,this);
				models.layoutActionsPDA=layoutActionsPDA;
				models.createLayout("main");
				models.setOnCloseActions(new aModels.OnCloseActions() {
					@Override
					public void onClose() {
						setResult(RESULT_CANCELED,getIntent());
						finish();
					}
				});
				break;
			}
			case Divisas:{
				currencies = new aCurrencies(mainLayout,this,this);
				currencies.layoutActionsPDA=layoutActionsPDA;
				currencies.createLayout("main");
				break;
			}
			case MediosPago: {
				paymentMethods = new aPaymentMethods(mainLayout, this, this);
				paymentMethods.layoutActionsPDA = layoutActionsPDA;
				paymentMethods.createLayout("main");
				break;
			}
			case Impuestos:{
				taxes = new aTaxes(mainLayout,this,this);
				taxes.layoutActionsPDA=layoutActionsPDA;
				taxes.createLayout("main");
				break;
			}
			case Propinas:{
				tips = new aTips(mainLayout,this,this);
				tips.layoutActionsPDA=layoutActionsPDA;
				// Here the close callback is registered before createLayout, while the other pages
				// register theirs after building the layout.
				tips.setOnCloseActions(new aTips.OnCloseActions() {
					@Override
					public void onClose() {
						setResult(RESULT_CANCELED,getIntent());
						finish();
					}
				});
				tips.createLayout("main");
				break;
			}
			case InfoEmpresa:{
				infoStore = new aInfoStore(mainLayout,this,this);
				infoStore.layoutActionsPDA=layoutActionsPDA;
				infoStore.createLayout("main");
				break;
			}
			case Usuarios:{
				employees = new aEmployees(mainLayout,this,this);
				employees.layoutActionsPDA=layoutActionsPDA;
				employees.createLayout("main");
				break;
			}
			case DiferenciacionesSINO:{
				matrixQuestion = new aMatrixQuestion(mainLayout,this,this);
				matrixQuestion.layoutActionsPDA=layoutActionsPDA;
				matrixQuestion.createLayout("main");
				matrixQuestion.setOnCloseActions(this::finishMatrixQuestion);
				break;
			}
			case Diferenciaciones:{
				matrix = new aMatrix(mainLayout,this,this);
				matrix.layoutActionsPDA=layoutActionsPDA;
				matrix.createLayout("main");
				break;
			}
			case ClasificacionesSINO:{
				classificationsQuestion = new aClassificationsQuestion(mainLayout,this,this);
				classificationsQuestion.layoutActionsPDA=layoutActionsPDA;
				classificationsQuestion.createLayout("main");
				break;
			}
			case Clasificaciones:{
				classifications = new aClassifications(mainLayout,this,this);
				classifications.layoutActionsPDA=layoutActionsPDA;
				classifications.createLayout("main");
				break;
			}
			case ModificadoresSINO:{
				modifiersQuestion = new aModifiersQuestion(mainLayout,this,this);
				modifiersQuestion.layoutActionsPDA=layoutActionsPDA;
				modifiersQuestion.createLayout("main");
				modifiersQuestion.setOnCloseActions(this::finishModifiersQuestion);
				break;
			}
			case Modificadores:{
				modifiers = new aModifiers(mainLayout,this,this);
				modifiers.layoutActionsPDA=layoutActionsPDA;
				modifiers.createLayout("main");
				break;
			}
			case PacksSINO:{
				packsQuestion = new aPacksQuestion(mainLayout,this,this);
				packsQuestion.layoutActionsPDA=layoutActionsPDA;
				packsQuestion.createLayout("main");
				packsQuestion.setOnCloseActions(this::finishPacksQuestion);
				break;
			}
			case Packs:{
				packs = new aPacks(mainLayout,this,this);
				packs.layoutActionsPDA=layoutActionsPDA;
				packs.createLayout("main");
				break;
			}
			case ProduccionSINO:{
				productionPrintersQuestion = new aProductionPrintersQuestion(mainLayout,this,this);
				productionPrintersQuestion.layoutActionsPDA=layoutActionsPDA;
				productionPrintersQuestion.createLayout("main");
				productionPrintersQuestion.setOnCloseActions(this::finishProductionQuestion);
				break;
			}
			case Produccion:{
				productionPrinters = new aProductionPrinters(mainLayout,this,this);
				productionPrinters.layoutActionsPDA=layoutActionsPDA;
				productionPrinters.createLayout("main");
				break;
			}
			case Tarifas:{
				priceLevels = new aPriceLevels(mainLayout,this,this);
				priceLevels.layoutActionsPDA=layoutActionsPDA;
				priceLevels.createLayout("main");
				break;
			}
			case TarifasAvanzadas:{
				priceLevelsWide = new aPriceLevelsWide(mainLayout,this,this);
				priceLevelsWide.layoutActionsPDA=layoutActionsPDA;
				priceLevelsWide.createLayout("main");
				break;
			}
			case Articulos:{
				products = new aProducts(mainLayout,this,this);
				products.AUTOCREATEARTICULO=autoCreate;
				products.AUTOMODIFYARTICULO=autoModify;
				products.AUTOCREATECODFAMILIA=autoCreateFamilyCode;
				products.layoutActionsPDA=layoutActionsPDA;
				// Called when the products page reports a product. The family and product codes
				// are put on the activity's own intent, which goes back to the caller through
				// setResult. For example, exists=true returns result 1 with both codes, and
				// exists=false returns RESULT_CANCELED with the same extras.
				products.ProductCreatedListener = new aProducts.IProductCreated() {
					@Override
					public void Completed(boolean exists,String familyCode,String productCode) {
						products.canClose();
						products.close();
						getIntent().putExtra("FAMILY_CODE",familyCode);
						getIntent().putExtra("PRODUCT_CODE",productCode);
						if (exists)
							setResult(1, getIntent());
						else
							setResult(RESULT_CANCELED, getIntent());
						finish();
					}
				};
				products.createLayout("main");
				break;
			}
			case ZonasSINO:{
				zonesAndTablesQuestion = new aZonesAndTablesQuestion(mainLayout,this,this);
				zonesAndTablesQuestion.layoutActionsPDA=layoutActionsPDA;
				zonesAndTablesQuestion.createLayout("main");
				zonesAndTablesQuestion.setOnCloseActions(this::finishZonesQuestion);
				break;
			}
			case Puestos:{
				zonesAndTables = new aZonesAndTables(mainLayout,this,this);
				zonesAndTables.layoutActionsPDA=layoutActionsPDA;
				zonesAndTables.createLayout("main");
				break;
			}
			case Descuentos:{
				discounts = new aDiscounts(mainLayout,this,this);
				discounts.layoutActionsPDA=layoutActionsPDA;
				discounts.createLayout("main");
				break;
			}
			case Clientes:{
				customers = new aCustomers(mainLayout,this,this);
				// The customers page is limited to active customers through OnlyActive.
				customers.OnlyActive=true;
				customers.layoutActionsPDA=layoutActionsPDA;
				customers.setCustomerCreatedCallback(new aCustomers.ICustomerCreatedCallback() {
					@Override
					public void onCreated(ContentValues cv) {
						// A null record means nothing was chosen, so an alert is shown and the
						// page stays open.
						if (cv==null) {
							pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), pEnum.MessageKind.Alert);
							return;
						}

						// The confirmation is posted to the main looper so the dialog is created
						// on the UI thread, whatever thread onCreated runs on.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(() -> confirmCustomer(cv));
					}

					private void confirmCustomer(ContentValues cv) {
						pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("AUTO_SELECT_CREATED_CUSTOMER"), context, 30, (obj, dr) -> applyCustomer(cv, obj, dr));
					}
					private void applyCustomer(ContentValues cv,Object target, pQuestion.DialogResult res) {
						// Only an OK answer selects the customer. Any other answer leaves the page
						// open and the activity running.
						if (res== pQuestion.DialogResult.OK) {
							customers.canClose();
							customers.close();
							getIntent().putExtra("CurrentRecord", cv);
							// DestroyOption also clears the customers field after its own close
							// call. The record travels back under "CurrentRecord" with result 1,
							// the same key the Aplicar action uses.
							DestroyOption(assistPage);
							setResult(1, getIntent());
							finish();
						}
					}
				});
				customers.createLayout("main");
				break;
			}
			case Proveedores:{
				suppliers = new aSuppliers(mainLayout,this,this);
				suppliers.layoutActionsPDA=layoutActionsPDA;
				suppliers.createLayout("main");
				break;
			}
			case End:{
				end = new aEnd(mainLayout,this,this);
				end.layoutActionsPDA=layoutActionsPDA;
				end.createLayout("main");
				break;
			}
			case AndroidServer:{
				androidServer = new aAndroidServer(mainLayout,this,this);
				androidServer.layoutActionsPDA=layoutActionsPDA;
				androidServer.createLayout("main");
				break;
			}
		}
	}

	/**
	 * Closes the page for the given kind only if its canClose agrees, and then nulls the field. If
	 * it refuses, the page stays open and the field is kept. A null field is skipped, so calling
	 * this twice, or for a page that was never built, does nothing.
	 */
	public void DestroyOption (cCommon.AssistPagesEnum assistPageToExecute) {
		switch (assistPageToExecute) {
			case Bienvenido:
				if (welcome!=null)
					if (welcome.canClose()) {
						welcome.close();
						welcome=null;
					}
				break;
			case TipoInstalacion:
				if (installation!=null) {
					if (installation.canClose()) {
						installation.close();
						installation=null;
					}
				}
				break;
			case Parametros:
				if (parameters!=null) {
					if (parameters.canClose()) {
						parameters.close();
						parameters=null;
					}
				}
				break;
			case Region:
				if (regions!=null) {
					if (regions.canClose()) {
						regions.close();
						regions=null;
					}
				}
				break;
			case Modelo:{
			    if (models!=null) {
			        if (models.canClose()) {
			            models.close();
			            models=null;
                    }
                }
				break;
            }
			case Divisas:
				if (currencies!=null) {
					if (currencies.canClose()) {
						currencies.close();
						currencies=null;
					}
				}
				break;
			case MediosPago:
				if (paymentMethods!=null)
					if (paymentMethods.canClose()) {
						paymentMethods.close();
						paymentMethods=null;
					}
				break;
			case Impuestos:
				if (taxes!=null)
					if (taxes.canClose()) {
						taxes.close();
						taxes=null;
					}
				break;
			case InfoEmpresa:
				if (infoStore!=null) {
					if (infoStore.canClose()) {
						infoStore.close();
						infoStore=null;
					}
				}
				break;
			case Usuarios:
				if (employees!=null)
					if (employees.canClose()) {
						employees.close();
						employees=null;
					}
				break;
			case DiferenciacionesSINO:
				if (matrixQuestion!=null)
					if (matrixQuestion.canClose()) {
						matrixQuestion.close();
						matrixQuestion=null;
					}
				break;
			case Diferenciaciones:
				if (matrix!=null)
					if (matrix.canClose()) {
						matrix.close();
						matrix=null;
					}
				break;
			case ClasificacionesSINO:
				if (classificationsQuestion!=null)
					if (classificationsQuestion.canClose()) {
						classificationsQuestion.close();
						classificationsQuestion=null;
					}
				break;
			case Clasificaciones:
				if (classifications!=null)
					if (classifications.canClose()) {
						classifications.close();
						classifications=null;
					}
				break;
			case ModificadoresSINO:
				if (modifiersQuestion!=null)
					if (modifiersQuestion.canClose()) {
						modifiersQuestion.close();
						modifiersQuestion=null;
					}
				break;
			case Modificadores:
				if (modifiers!=null)
					if (modifiers.canClose()) {
						modifiers.close();
						modifiers=null;
					}
				break;
			case PacksSINO:
				if (packsQuestion!=null)
					if (packsQuestion.canClose()) {
						packsQuestion.close();
						packsQuestion=null;
					}
				break;
			case Packs:
				if (packs!=null)
					if (packs.canClose()) {
						packs.close();
						packs=null;
					}
				break;
			case ProduccionSINO:
				if (productionPrintersQuestion!=null)
					if (productionPrintersQuestion.canClose()) {
						productionPrintersQuestion.close();
						productionPrintersQuestion=null;
					}
				break;
			case Produccion:
				if (productionPrinters!=null)
					if (productionPrinters.canClose()) {
						productionPrinters.close();
						productionPrinters=null;
					}
				break;
			case Tarifas:
				if (priceLevels!=null)
					if (priceLevels.canClose()) {
						priceLevels.close();
						priceLevels=null;
					}
				break;
			case Articulos:
				if (products!=null)
					if (products.canClose()) {
						products.close();
						products=null;
					}
				break;
			case ZonasSINO:
				if (zonesAndTablesQuestion!=null)
					if (zonesAndTablesQuestion.canClose()) {
						zonesAndTablesQuestion.close();
						zonesAndTablesQuestion=null;
					}
				break;
			case Puestos:
				if (zonesAndTables!=null)
					if (zonesAndTables.canClose()) {
						zonesAndTables.close();
						zonesAndTables=null;
					}
				break;
			case Descuentos:
				if (discounts!=null)
					if (discounts.canClose()) {
						discounts.close();
						discounts=null;
					}
				break;
			case Clientes:
				if (customers!=null)
					if (customers.canClose()) {
						customers.close();
						customers=null;
					}
				break;
			case Proveedores:
				if (suppliers!=null) {
					// When suppliers refuses to close, break stops here. When it closes, or was
					// never built, control continues into the End case, so one call can also close
					// the end page.
					if (!suppliers.canClose()) break;
					suppliers.close();
					suppliers=null;
				}
				// falls through to the end page
			case End:
				if (end!=null)
					if (end.canClose()) {
						end.close();
						end=null;
					}
				break;
			case TarifasAvanzadas:
				if (priceLevelsWide!=null) {
					// Example: DestroyOption(TarifasAvanzadas) with a closable priceLevelsWide
					// closes it, then tries androidServer, then tips. A refusal at any step stops
					// the chain there. AndroidServer alone likewise continues into Propinas.
					if (!priceLevelsWide.canClose()) break;
					priceLevelsWide.close();
					priceLevelsWide=null;
				}
				// falls through to the server page
			case AndroidServer:
				if (androidServer!=null) {
					if (!androidServer.canClose()) break;
					androidServer.close();
					androidServer=null;
				}
				// falls through to the tips page
			case Propinas:
				if (tips!=null)
					if (tips.canClose()) {
						tips.close();
						tips=null;
					}
				break;

		}
	}

	/**
	 * Calls refreshView on the page for the given kind. The field must be non-null, otherwise the
	 * call throws NullPointerException. End does nothing, and Articulos, ZonasSINO and None have
	 * no case, so nothing is refreshed for them.
	 */
	public void ExecuteSequenceRefresh(cCommon.AssistPagesEnum assistPageToExecute) {
		switch (assistPageToExecute) {
			case Bienvenido:
				welcome.refreshView();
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
			case DiferenciacionesSINO:
				matrixQuestion.refreshView();
				break;
			case Diferenciaciones:
				matrix.refreshView();
				break;
			case ClasificacionesSINO:
				classificationsQuestion.refreshView();
				break;
			case Clasificaciones:
				classifications.refreshView();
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
			case Descuentos:
				discounts.refreshView();
				break;
			case Clientes:
				customers.refreshView();
				break;
			case Proveedores:
				suppliers.refreshView();
				break;
			case End:
				break;
			case AndroidServer:
				androidServer.refreshView();
				break;
			case Propinas:
				tips.refreshView();
				break;
			case TarifasAvanzadas:
				priceLevelsWide.refreshView();
				break;
		}
	}

	/**
	 * Returns the page's current "main" record for Descuentos, Clientes and Proveedores only.
	 * Every other kind returns null, which doAction reports as "no value selected". The matching
	 * page field must have been built.
	 */
	public ContentValues GetContentvalues (cCommon.AssistPagesEnum assistPageToExecute) {
		ContentValues cv = null;
		switch (assistPageToExecute) {
		case Descuentos:
			cv = discounts.getCurrentRecordContentValues("main");
			break;
		case Clientes:
			cv = customers.getCurrentRecordContentValues("main");
			break;
		case Proveedores:
			cv = suppliers.getCurrentRecordContentValues("main");
			break;
		}
		return cv;
	}

	/**
	 * Shared exit for page close callbacks: the caller gets RESULT_CANCELED along with the
	 * unchanged launching intent. The six methods below do the same.
	 */
	private void finishInstallation() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishRegion(){
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishMatrixQuestion() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishModifiersQuestion() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishPacksQuestion() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishProductionQuestion() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	private void finishZonesQuestion() {
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	// -- Metodos heredados/sobreescritos de la clase



	@Override
	public void doAction (fpAction action) {

		// Codes are compared ignoring case, so the "ContinuarSpecial" and "Aplicar" actions
		// created in setActionBarActions match these lowercase literals.
		if (action.getCode().equalsIgnoreCase("continuarspecial")) {
			// The page is closed only if it agrees, but the activity finishes either way.
			DestroyOption(assistPage);
			setResult(RESULT_CANCELED,getIntent());
			finish();
		}

		if (action.getCode().equalsIgnoreCase("aplicar")) {
			// Example: on the Clientes page with a record showing, cv is that record and the
			// caller gets result 1 with it under "CurrentRecord". On a page such as Tarifas, cv is
			// null, so an alert appears and the activity stays open.
			ContentValues cv = GetContentvalues(assistPage);

			if (cv==null) {
				pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), pEnum.MessageKind.Alert);
				return;
			}
			this.getIntent().putExtra("CurrentRecord", cv);
			// The record is read before DestroyOption runs, because a closed page's field becomes
			// null.
			DestroyOption(assistPage);
			setResult(1,this.getIntent());
			finish();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// TAG and the intent options are assigned before super.onCreate. Any use of them inside
		// the base class's onCreate therefore sees the intent's values instead of defaults.
		TAG = "Assist";
		psCommon.INSTANCE.isExtendedLog();

		ALLOW_RESIZE_ON_KEYBOARD = getIntent().getBooleanExtra("ALLOWRESIZE",false);
		autoCreate = getIntent().getBooleanExtra("AUTOCREATE",false);
		autoModify = getIntent().getBooleanExtra("AUTOMODIFY",false);
		autoSelect = getIntent().getBooleanExtra("AUTOSELECT",false);
		autoCreateFamilyCode = getIntent().getStringExtra("DATAEXTRA");

		super.onCreate(savedInstanceState);

		context=this;

		String forzedTitle = getIntent().getStringExtra("FORZEDTITLE");
		// A non-empty "FORZEDTITLE" becomes the title, and otherwise the title is cleared. The raw
		// extra, possibly null, is also passed to createContent.
		if (pBasics.isNotNullAndEmpty(forzedTitle))
			SetTitle(forzedTitle);
		else
			SetTitle("");
		createContent(R.layout.fpos_configuration_page,forzedTitle);
		// Must run before CreateOption, because it looks up mainLayout, the container every page
		// is built into.
		setScreenView();
		SetActionBar();
		createNfcDispatchSystem();



		// The page kind is read only here, after setScreenView. So the refresh inside
		// setScreenView sees None on this path, and the page is built by the CreateOption call
		// that follows. A missing "LAUNCH" extra gives index 0.
		assistPage = cCommon.AssistPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH", 0));
		CreateOption(assistPage);

		// Runs after the page exists; the page was built with layoutActionsPDA, the view the bar
		// is attached to.
		setActionBarActions();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the base handler never sees it. It closes the
		// page if allowed and returns RESULT_CANCELED. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DestroyOption(assistPage);
			setResult(RESULT_CANCELED,getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void setActionBarActions() {
		// The bar is created once and cleared on later calls, so rebuilding it does not duplicate
		// actions.
		if (GenericActionBar==null)
			GenericActionBar = new fpActionBar(context);
		else
			GenericActionBar.ClearActions();
		GenericActionBar.ActivityMenu=ActivityMenu;
		GenericActionBar.DrawerMenu=DrawerMenu;
		GenericActionBar.setParentView(layoutActionsPDA);
		GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

		// The codes given here are the ones doAction matches, ignoring case. Renaming them would
		// silently disconnect the buttons.
		GenericActionBar.AddAction(CreateAction("Aplicar",cCommon.getLanguageString(R.string.Seleccionar),"aa_finalizar")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
		GenericActionBar.AddAction(CreateAction("ContinuarSpecial",cCommon.getLanguageString(R.string.Continuar),"aa_continuar")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);

		// The customization hook sees the bar after the two fixed actions are added and before the
		// optional icons below.
		if (customizedElementsCallback!=null) {
			customizedElementsCallback.doNow(GenericActionBar);
		}

		// Each optional icon depends on a flag that is not set in this class, and is added only
		// when that flag is true.
		if (mChangeViewEnabled)	GenericActionBar.AddAction(CreateAction("ChangeView",cCommon.getLanguageString(R.string.CambioVista),"aa_grid")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		if (mRefreshEnabled) 	GenericActionBar.AddAction(CreateAction("ReloadData",cCommon.getLanguageString(R.string.Reload),"aa_reload")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		if (mPrintDataEnabled) 	GenericActionBar.AddAction(CreateAction("PrintData",cCommon.getLanguageString(R.string.Reload),"aa_print")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		autoCreateActionBarElements();

		// Built and shown only after every action has been added.
		GenericActionBar.CreateVisualComponent();
		GenericActionBar.Show();
	}

	@Override
	public void menuCreated() {
	}
}
