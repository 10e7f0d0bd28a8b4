/*
 * Maintains the tax table tm_Impuestos: a grid page lists every tax, a TaxCard pop-up inserts or
 * edits one tax, and an aImpuestos_CardCambiar pop-up moves every reference from one tax code to
 * another across products and price tables. All three work on the data source with id "main". The
 * page builds it in createDataConnection and hands its sources to each card through
 * setDataSources(getDataSources()), so a card works on the row that is current in the grid.
 * Toolbar actions go through ActionExecuteListener, where the EDIT_TAXES setting gates insert,
 * edit and delete. Each insert, edit, delete or code reassignment is recorded through Trackers.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.themes.api.cInterface;

/**
 * Grid-style maintenance page for taxes keyed by "Codigo". Its closing rule, its delete veto and
 * its action handling all read the "main" data source's cursor.
 */
public class aTaxes extends fpGenericData {
  /**
   * Page view created in instantiatePage. close clears it and sets it to null.
   */
  public LinearLayout pageLayoutView;

  /**
   * par must be a LinearLayout because instantiatePage casts it. instantiatePage runs before
   * SetTitle because it sets the caption that getCardCaption returns. Registering
   * ActionExecuteListener last sends Insert, Edit, Delete and custom actions to it.
   */
  public aTaxes(Object par, Context ctx, cGenericActivity activityForm) {
    super(null);
    context = ctx;
    // "Codigo" is the key column here, and both cards add the same key so they address the same
    // rows.
    keyFields.add("Codigo");
    instantiatePage((LinearLayout)par, R.string.Impuestos);

    this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

    HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Mantenimiento_de_Impuestos, R.string.HELPIMPUESTOS, "Ayuda___Mantenimiento_de_Impuestos");

    activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Taxes));

    pageLayout = pEnum.PageLayout.Single_Actions;

    activityMenu = activityForm.getActivityMenu();
    drawerMenu = activityForm.getDrawerMenu();
    this.activityForm = activityForm;
    // Reads the caption stored by setCardCaption in instantiatePage.
    activityForm.SetTitle(getCardCaption());
    setOnDataActionAlternative(ActionExecuteListener);
  }

  /**
   * Builds the page inside pageView, takes the view with id assistpagebody as viewRoot, and
   * resolves captionId to a localized caption.
   */
  public void instantiatePage(LinearLayout pageView, int captionId) {
    pageLayoutView = createPage(pageView, captionId);
    viewRoot = (RelativeLayout)pageLayoutView.findViewById(R.id.assistpagebody);
    setCardCaption(cCommon.getLanguageString(captionId));
  }

  /**
   * Vetoes closing while the "main" cursor has no rows. The tax cache is rebuilt only when closing
   * is accepted, so edits made on this page are loaded into it once, at that point.
   */
  @Override
  public Boolean canClose() {
    // Si no hay algun impuesto, no se puede cerrar.
    if (getDataSourceById("main").getCursor().getCursor().getCount() <= 0) {
      MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.Debe_crear_al_menos_un_impuesto,"");
      return false;
    }

    cCacheTaxes.intializeCache();

    return true;
  }

  /**
   * super.close runs first, then the page's child views are removed. The null check makes a second
   * close a no-op, because the field is cleared after the first one.
   */
  @Override
  public void close() {
    super.close();

    if (pageLayoutView != null) {
      pageLayoutView.removeAllViews();
      pageLayoutView.removeAllViewsInLayout();
      pageLayoutView = null;
    }
  }


  /**
   * The normalising update runs on a temporary data source that is opened, written, closed and
   * destroyed before the grid's "main" query is registered. The grid therefore loads rows that
   * already carry mode "B".
   */
  @Override
  public void createDataConnection() {
    // Fuerza el modo de cálculo "B" en todos los impuestos antes de cargar la lista.
    fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
    ds.activateDataConnection(true);
    ContentValues datos = new ContentValues();
    datos.put("CALCULO_IMPUESTO","B");
    // Rows that already hold "B" are skipped. Under SQL "IS NOT" semantics, rows whose column is
    // NULL also match and become "B".
    ds.modify("tm_Impuestos", datos,"CALCULO_IMPUESTO IS NOT ?", new String[] { "B" });
    ds.closeDataConnection();
    ds.destroy();

    // The grid lists taxes sorted by Nombre. setTableName tells the "main" source which table its
    // rows belong to.
    addQuery("main", "SELECT * FROM tm_Impuestos order by Nombre", "main");
    getDataSourceById("main").setTableName("tm_Impuestos");

    // Deletes on "main" first pass through beforeDeleteListener, which can cancel them.
    getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
  }

  /**
   * Asks cQuestions.CanDeleteImpuesto whether the row's Codigo may be removed. The Holder starts
   * at null and receives the refusal text. On refusal that text is shown in a non-modal alert, and
   * false is returned so the delete does not go ahead.
   */
  public fpGenericDataSource.OnBeforeDelete beforeDeleteListener= new fpGenericDataSource.OnBeforeDelete() {
    @Override
    public boolean onBeforeDelete(pCursor c,ContentValues valores) {
      cQuestions.Holder<String> msg = new cQuestions.Holder<>(null);
      if(cQuestions.CanDeleteImpuesto(valores.getAsString("Codigo"),null, msg)==false)
      {
        fpGatewayMessage message = new fpGatewayMessage(context);
        message.setKind(pEnum.MessageKind.Alert);
        message.setMessage(msg.value);
        message.setExtendedInfo("");
        message.RunNoModal();
        return false;
      }
      return true;
    }
  };

  /**
   * Declares the columns of "main" with their domains and defaults. Codigo takes its next value
   * from the domain "NEXT_IMPUESTO". New rows start with percentages at 0.0, TIPO_IMPUESTO "N" and
   * CALCULO_IMPUESTO "B", which matches the mode forced in createDataConnection.
   */
  @Override
  public void createFields() {

    addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_IMPUESTO");
    addField("main","Nombre", "DM_NOMBRE_60", true, false);
    addField("main","PorImpuesto", "DM_PERCENT_4DEC", true, false, 0.0f);
    addField("main","PorRecargo", "DM_PERCENT_4DEC", true, false, 0.0f);
    addField("main","PorFicheRepas", "DM_PERCENT_4DEC", false, false, 0.0f);
    addField("main","TIPO_IMPUESTO", "DM_TIPO_IMPUESTO", true, false,"N");
    addField("main","CALCULO_IMPUESTO", "DM_TIPO_IMPUESTO_CALCULO", true, false,"B");
    addField("main","IMPUESTO_LINEAL", "DM_NUMERIC_4DEC", false, false, 0.0f);

    // The ten group columns all use the DM_IMPUESTOS_FINALES domain. TaxCard edits them only for
    // type "G", and its beforePost blanks them for "N", "F" and "I".
    addField("main","ImpuestoGrupo_1", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_2", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_3", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_4", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_5", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_6", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_7", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_8", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_9", "DM_IMPUESTOS_FINALES", false, false);
    addField("main","ImpuestoGrupo_10", "DM_IMPUESTOS_FINALES", false, false);

    // The Edit editors that follow pass this grid editor as their parent. The grid therefore shows
    // five columns: Codigo, Nombre, PorImpuesto, PorRecargo and IMPUESTO_LINEAL. When there are no
    // rows it shows EMPTY_VIEW_TAXES_GRID_BODY.
    addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Impuestos", null, 50, 90, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), getDataSourceById("main"), true,"", 0).setGridShowEmptyBody("EMPTY_VIEW_TAXES_GRID_BODY");
    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo") ,"DM_CODIGO_20",0);
    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre") ,"DM_NOMBRE_60",0);
    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Impuesto", getDataViewById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 100, cCommon.getLanguageString(R.string.__Impuesto), getDataSourceById("main").fieldCollectionFindByName("PorImpuesto") ,"DM_PERCENT_4DEC",0);
    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Recargo", getDataViewById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 100, cCommon.getLanguageString(R.string.__Recargo), getDataSourceById("main").fieldCollectionFindByName("PorRecargo") ,"DM_PERCENT_4DEC",0);
    addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_ImpLineal", getDataViewById("main").EditorCollectionFindByName("Gr_Impuestos"), 50, 210, 100, cCommon.getLanguageString(R.string.I_Lineal), getDataSourceById("main").fieldCollectionFindByName("IMPUESTO_LINEAL") ,"DM_NUMERIC_4DEC",0);
  }

  /**
   * This page has no filter bar.
   */
  @Override
  public void createFilterBar() {
  }

  /**
   * This page has no footer bar.
   */
  @Override
  public void createFooterBar() {
  }

  /**
   * Adds the default toolbar, then looks up the "Cambiar" action created in createActions. That
   * action must already exist when this runs.
   */
  @Override
  public void createToolBar() {
    createDefaultToolBar("main", "main", "main", 0);
    toolBarAddAction("main", getDataActionById("main").actionCollectionFindByName("Cambiar"));
  }

  /**
   * "Cambiar" is added after the default actions with code "Cambiar", which ActionExecuteListener
   * matches. Its icon follows the theme flag CommonActionBarWhiteIcons: "cambio" when the flag is
   * set, "cambio_black" otherwise. setTopBarForced keeps it on the top bar.
   */
  @Override
  public void createActions() {
    createDefaultActions("main","main");
    if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "")) {
      addAction("main", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "main", "cambio").setTopBarForced(true);
    }else{
      addAction("main", 3, "Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom, "main","cambio_black").setTopBarForced(true);
    }
  }

  /**
   * Handles toolbar actions and returns whether this listener dealt with them. Insert and Edit
   * open a TaxCard and return true. When EDIT_TAXES is on, Delete leaves answer false, so the
   * listener does not report it as handled. Action kinds not listed also return false.
   */
  public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
    @Override
    public boolean executeAction(fpAction action) {
      boolean answer = false;
      switch (action.getToolBarAction()) {
        case Insert:
          // With EDIT_TAXES off, Insert, Edit and Delete each show a refusal alert and return
          // true.
          if (!fpRegionData.getConfigBoolean("EDIT_TAXES")) {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString("No puede crear nuevos impuestos"), "", context);
            answer = true;
          } else {
            // The card receives the page's data sources, so the new row is created on the same
            // "main" source the grid shows.
            fpGenericData cardCatMesasMantCrear = new TaxCard(getWindowParent(), context);
            cardCatMesasMantCrear.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Impuesto));
            cardCatMesasMantCrear.setCardKind(pEnum.CardKind.Insert);
            cardCatMesasMantCrear.setCardParent(getWindowParent());
            cardCatMesasMantCrear.setDataSources(getDataSources());
            cardCatMesasMantCrear.createLayout("main");
            answer = true;
          }

          break;
        case Edit:
          if (!fpRegionData.getConfigBoolean("EDIT_TAXES")) {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString("No puede modificar impuestos"), "", context);
            answer = true;
          } else {
            fpGenericData cardPreCard = new TaxCard(getWindowParent(), context);
            cardPreCard.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Impuesto).toUpperCase());
            // Caption is built from the current row, e.g. Codigo "21" and Nombre "General" give
            // "21 - General".
            cardPreCard.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
            cardPreCard.setCardKind(pEnum.CardKind.Edit);
            cardPreCard.setCardParent(getWindowParent());
            cardPreCard.setDataSources(getDataSources());
            cardPreCard.createLayout("main");
            answer = true;
          }

          break;
        case Delete:
          if (!fpRegionData.getConfigBoolean("EDIT_TAXES")) {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString("No puede eliminar impuestos"), "", context);
            answer = true;
          }
          break;
        case Custom:
          // Only the "Cambiar" code acts here, but every custom action returns true, including
          // codes that match nothing.
          if (pBasics.isEquals("Cambiar", action.getCode())) {
            // A cursor position of -1 means no row is current, as on an empty table, so the
            // reassignment card opens only when a tax is selected.
            if (getDataSourceById("main").getCursor().getCursor().getPosition() >= 0) {
              fpGenericData cardCStatus = new aImpuestos_CardCambiar(getWindowParent(), context);
              cardCStatus.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Impuesto));
              cardCStatus.setCardKind(pEnum.CardKind.Unbound);
              cardCStatus.setCardParent(getWindowParent());
              cardCStatus.setDataSources(getDataSources());
              cardCStatus.createLayout("main");
            } else {
              fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_impuesto_seleccionado_), "", context);
            }
          }
          answer = true;
          break;
      }

      return answer;
    }
  };

  /**
   * Unbound pop-up that asks for a source and a target tax code, then rewrites every reference to
   * the source code. It has no data connection of its own, and its combos are not bound to fields,
   * so methodUnboundOk reads their values directly from the editors.
   */
  public class aImpuestos_CardCambiar extends fpGenericData {
    public aImpuestos_CardCambiar(Object par, Context ctx) {
      super(null);
      context = ctx;
      dataTable = "tm_Impuestos";
      keyFields.add("Codigo");
      setWindowParent(par);
      gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
      setHelpCaption("");
      setHelpMessage("");

      setCardHeight(780);
      setCardWidth(620);
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void createFields() {
      // Fixed explanatory label above two combos that share the DM_IMPUESTOS domain, one for the
      // source tax and one for the target tax.
      addEditor("main",pEnum.EditorKindEnum.Label, "Ed_Label", null, 20, 80, 540, 65, cCommon.getLanguageString(R.string.INFOCAMBIARIMPUESTOS), null, "DM_TARIFAS",0);

      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_Desde", null, 20, 160, 160, 65, cCommon.getLanguageString(R.string.Del_impuesto), null, "DM_IMPUESTOS",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_Hasta", null, 340, 160, 160, 65, cCommon.getLanguageString(R.string.Al_impuesto), null, "DM_IMPUESTOS",0);
    }

    /**
     * Does nothing unless both combos hold a value, and in that case super.methodUnboundOk is not
     * called either. Equal codes, e.g. "A" to "A", show an alert and return before super. A failed
     * ProcesaCambio shows an error and still calls super, and a successful one shows a
     * confirmation and calls super.
     */
    @Override
    public void methodUnboundOk(Object sender, fpEditor current) {
      fpEditor dudDesde = getDataViewById("main").EditorCollectionFindByName("Ed_Desde");
      fpEditor dudHasta= getDataViewById("main").EditorCollectionFindByName("Ed_Hasta");

      String desde = (String) dudDesde.GetCurrentValue();
      String hasta = (String) dudHasta.GetCurrentValue();

      if ((pBasics.isNotNullAndEmpty(desde)) && (pBasics.isNotNullAndEmpty(hasta))) {
        if (pBasics.isEquals(desde,hasta)) {
          fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Los_impuestos_tienen_que_ser_diferentes_), "", context);
          return;
        }

        if (!ProcesaCambio(desde, hasta)) {
          fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_los_impuestos_), "", context);
          super.methodUnboundOk(sender, current);
          return;
        }

        fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.El_impuesto_se_ha_cambiado_correctamente_), "", context);
        super.methodUnboundOk(sender, current);
      }
    }

    /**
     * Works through three tables in the same order for each. First it reads the rows that use
     * codigoDesde and records an Edit tracker entry for each, then it updates those rows to
     * codigoHasta. The reads must come first, because after the update no row matches the old code
     * any more. Any exception returns false, and steps already finished stay written.
     */
    public Boolean ProcesaCambio(String codigoDesde, String codigoHasta) {
      try {

        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        // Selects products whose first or second tax column holds the old code, so a product with
        // both, e.g. IVA and IVA2 both "A", is tracked only once.
        ds.setQuery("SELECT * FROM tm_Articulos where IVA = '" + pBasics.Normalize(codigoDesde) +"' or IVA2 = '" + pBasics.Normalize(codigoDesde) + "'");
        ds.activateDataConnection();
        if (ds.getCursor() != null) {
          // A non-empty cursor is walked from the first row until it is past the last, adding one
          // Product entry per Codigo.
          if (ds.getCursor().getCount() > 0) {
            ds.getCursor().moveToFirst();
            while (!ds.getCursor().getCursor().isAfterLast()) {
              Trackers.Companion.addTrackerData(Entity.Product, Kind.Edit, ds.getCursor().getString("Codigo"));
              ds.getCursor().moveToNext();
            }
          }
        }
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_Articulos where IVA = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection(false);
        ContentValues contentImpuesto = new ContentValues();
        contentImpuesto.put("IVA", codigoHasta);
        // The update binds the raw code as a "?" argument, while the query text above uses
        // pBasics.Normalize. IVA and IVA2 are changed in separate steps, so a product holding the
        // old code in both ends up with the new code in both.
        ds.modify("tm_Articulos", contentImpuesto, "IVA=?", new String[]{codigoDesde});
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_Articulos where IVA2 = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection(false);
        ContentValues contentImpuesto2 = new ContentValues();
        contentImpuesto2.put("IVA2", codigoHasta);
        ds.modify("tm_Articulos", contentImpuesto2, "IVA2=?", new String[]{codigoDesde});
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        // Price tables whose ImpuestoTarifa holds the old code are tracked as PriceLevel edits
        // before their update below.
        ds.setQuery("SELECT * FROM tm_Tarifas where ImpuestoTarifa = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection();
        if (ds.getCursor() != null) {
          if (ds.getCursor().getCount() > 0) {
            ds.getCursor().moveToFirst();
            while (!ds.getCursor().getCursor().isAfterLast()) {
              Trackers.Companion.addTrackerData(Entity.PriceLevel, Kind.Edit, ds.getCursor().getString("Codigo"));
              ds.getCursor().moveToNext();
            }
          }
        }
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_Tarifas where ImpuestoTarifa = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection(false);
        ContentValues contentTarifas = new ContentValues();
        contentTarifas.put("ImpuestoTarifa", codigoHasta);
        ds.modify("tm_Tarifas", contentTarifas, "ImpuestoTarifa=?", new String[]{codigoDesde});
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_TarifasArticulos where Impuesto = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection();
        if (ds.getCursor() != null) {
          if (ds.getCursor().getCount() > 0) {
            ds.getCursor().moveToFirst();
            while (!ds.getCursor().getCursor().isAfterLast()) {
              // Product-in-price-table rows are identified by the pair Codigo_Tarifa and
              // Codigo_Articulo, not by a single code.
              Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, ds.getCursor().getString("Codigo_Tarifa"), ds.getCursor().getString("Codigo_Articulo"));
              ds.getCursor().moveToNext();
            }
          }
        }
        ds.closeDataConnection();
        ds.destroy();

        ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_TarifasArticulos where Impuesto = '" + pBasics.Normalize(codigoDesde) +"'");
        ds.activateDataConnection(false);
        ContentValues contentTarifasArticulos = new ContentValues();
        contentTarifasArticulos.put("Impuesto", codigoHasta);
        ds.modify("tm_TarifasArticulos", contentTarifasArticulos, "Impuesto=?", new String[]{codigoDesde});
        ds.closeDataConnection();
        ds.destroy();

      } catch (Exception ex) {
        return false;
      }

      return true;
    }

  }

  /**
   * Records a Tax Delete entry using the Codigo of the removed row. Inserts and edits are recorded
   * by TaxCard.
   */
  @Override
  public void trackDelete(String tableName, ContentValues values) {
    Trackers.Companion.addTrackerData(Entity.Tax, Kind.Delete, values.getAsString("Codigo"));
  }

  /**
   * Pop-up card that inserts or edits one row of tm_Impuestos through the "main" source it is
   * given. It shows only the editors that fit the selected tax type and cleans the saved values by
   * type in beforePostListener.
   */
  public class TaxCard extends fpGenericData {
    public TaxCard(Object par, Context ctx) {
      super(null);
      context = ctx;
      dataTable = "tm_Impuestos";
      keyFields.add("Codigo");
      setWindowParent(par);
      gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

      setHelpCaption("");
      setHelpMessage("");

      setCardHeight(580);
      setCardWidth(620);
    }

    @Override
    public void createFields() {

      // Several editors share coordinates, e.g. Ed_Impuesto, Ed_Fijo and Ed_ImpuestoGrupo_1 all
      // sit at 20,200. This works because AdjustView never shows two of them together.
      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo") ,"DM_CODIGO_20",0);
      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre") ,"DM_NOMBRE_60",0);
      // Changing this combo's value re-runs AdjustView through currentValueListener.
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_Tipo", null, 380, 140, 260, cCommon.getLanguageString("Tipo"), getDataSourceById("main").fieldCollectionFindByName("TIPO_IMPUESTO") ,"DM_TIPO_IMPUESTO",0);

      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Impuesto", null, 20, 200, 125, 65, cCommon.getLanguageString(R.string.__Impuesto), getDataSourceById("main").fieldCollectionFindByName("PorImpuesto") ,"DM_PERCENT_4DEC",0);
      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Recargo", null, 220, 200, 125, 65, cCommon.getLanguageString(R.string.__Recargo), getDataSourceById("main").fieldCollectionFindByName("PorRecargo") ,"DM_PERCENT_4DEC",0);
      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_FicheRepas", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.__Fiche_Repas), getDataSourceById("main").fieldCollectionFindByName("PorFicheRepas") ,"DM_PERCENT_4DEC",0);

      addEditor("main",pEnum.EditorKindEnum.Edit, "Ed_Fijo", null, 20, 200, 125, cCommon.getLanguageString("Importe fijo"), getDataSourceById("main").fieldCollectionFindByName("IMPUESTO_LINEAL") ,"DM_NUMERIC_4DEC",0);

      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_1", null, 20, 200, 160, cCommon.getLanguageString("Tipo 1"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_1"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_2", null, 140, 200, 160, cCommon.getLanguageString("Tipo 2"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_2"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_3", null, 260, 200, 160, cCommon.getLanguageString("Tipo 3"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_3"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_4", null, 380, 200, 160, cCommon.getLanguageString("Tipo 4"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_4"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_5", null, 20, 260, 160, cCommon.getLanguageString("Tipo 5"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_5"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_6", null, 140, 260, 160, cCommon.getLanguageString("Tipo 6"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_6"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_7", null, 260, 260, 160, cCommon.getLanguageString("Tipo 7"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_7"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_8", null, 380, 260, 160, cCommon.getLanguageString("Tipo 8"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_8"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_9", null, 20, 320, 160, cCommon.getLanguageString("Tipo 9"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_9"), "DM_IMPUESTOS_FINALES",0);
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_ImpuestoGrupo_10", null, 140, 320, 160, cCommon.getLanguageString("Tipo 10"), getDataSourceById("main").fieldCollectionFindByName("ImpuestoGrupo_10"), "DM_IMPUESTOS_FINALES",0);

      // The calculation-mode combo is shown only for type "G".
      addEditor("main",pEnum.EditorKindEnum.ComboBox, "Ed_IVA_CALCULO", null, 380, 320, 250, cCommon.getLanguageString("Cálculo"), getDataSourceById("main").fieldCollectionFindByName("CALCULO_IMPUESTO") ,"DM_TIPO_IMPUESTO_CALCULO",0);
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {
    }

    /**
     * After the base setup, AdjustView sets visibility for the type already stored in the row. The
     * listener is registered afterwards, so any later change of Ed_Tipo updates the layout.
     */
    @Override
    public void viewInitialized() {
      super.viewInitialized();
      getCardKind();
      AdjustView();
      getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(currentValueListener);
    }

    /**
     * Ignores oldValue and newValue, because AdjustView reads Ed_Tipo's current value itself.
     */
    public fpEditor.OnCurrentValueChangedListener currentValueListener = new fpEditor.OnCurrentValueChangedListener() {
      @Override
      public void OnCurrentValueChanged(Object oldValue, Object newValue) {
        AdjustView();
      }
    };

    /**
     * Adding the listener here and removing it in manuallyDestroyComponents ties it to the card's
     * lifetime. Without the removal, a data source that outlives the card would keep calling this
     * card's listener.
     */
    @Override
    public void manuallyCreateComponents() {
      super.manuallyCreateComponents();
      getDataSourceById("main").addOnBeforePost(beforePostListener);
    }

    @Override
    public void manuallyDestroyComponents() {
      super.manuallyDestroyComponents();
      getDataSourceById("main").removeOnBeforePost(beforePostListener);
    }

    /**
     * Records a Tax Edit entry using the Codigo of the saved row.
     */
    @Override
    public void trackEdit(String tableName, ContentValues values) {
      Trackers.Companion.addTrackerData(Entity.Tax, Kind.Edit, values.getAsString("Codigo"));
    }

    /**
     * Records a Tax Insert entry using the Codigo of the new row.
     */
    @Override
    public void trackInsert(String tableName, ContentValues values) {
      Trackers.Companion.addTrackerData(Entity.Tax, Kind.Insert, values.getAsString("Codigo"));
    }

    /**
     * datos holds the values about to be written, and a non-null valores is treated as an edit. In
     * an edit, if the stored row with the same Codigo has a different TIPO_IMPUESTO, an alert is
     * shown and false cancels the post. If no stored row is found, the post continues. After that
     * check the method always returns true.
     */
    public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
      @Override
      public boolean onBeforePost(pCursor cursor, ContentValues datos, ContentValues valores) {
        Boolean answer = true;

        String codigo = datos.getAsString("Codigo");
        String tipo = datos.getAsString("TIPO_IMPUESTO");

        // En modificación no se permite cambiar el tipo de un impuesto ya guardado.
        if ((valores!=null)) {
          // The lookup runs on a temporary source that is closed and destroyed on both paths, the
          // early return and the normal one.
          fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
          ds.setQuery("SELECT * from tm_Impuestos where Codigo = '" + pBasics.Normalize(codigo) + "'");
          ds.activateDataConnection();
          if (ds.getCursor().getCount() > 0) {
            ds.getCursor().moveToFirst();
            if (!pBasics.isEquals(tipo, ds.getCursor().getString("TIPO_IMPUESTO"))) {
              ds.closeDataConnection();
              ds.destroy();

              fpGatewayMessage message = new fpGatewayMessage(context);
              message.setKind(pEnum.MessageKind.Alert);
              message.setMessage(cCommon.getLanguageString("No se permite cambiar el tipo de un impuesto."));
              message.setExtendedInfo("");
              message.RunNoModal();
              return false;
            }
          }
          ds.closeDataConnection();
          ds.destroy();
        }

        if (pBasics.isEquals(tipo, "N")) {
          datos.put("ImpuestoGrupo_1", "");
          datos.put("ImpuestoGrupo_2", "");
          datos.put("ImpuestoGrupo_3", "");
          datos.put("ImpuestoGrupo_4", "");
          datos.put("ImpuestoGrupo_5", "");
          datos.put("ImpuestoGrupo_6", "");
          datos.put("ImpuestoGrupo_7", "");
          datos.put("ImpuestoGrupo_8", "");
          datos.put("ImpuestoGrupo_9", "");
          datos.put("ImpuestoGrupo_10", "");
          datos.put("IMPUESTO_LINEAL", 0.0f);
        }

        if (pBasics.isEquals(tipo, "F")) {
          datos.put("ImpuestoGrupo_1", "");
          datos.put("ImpuestoGrupo_2", "");
          datos.put("ImpuestoGrupo_3", "");
          datos.put("ImpuestoGrupo_4", "");
          datos.put("ImpuestoGrupo_5", "");
          datos.put("ImpuestoGrupo_6", "");
          datos.put("ImpuestoGrupo_7", "");
          datos.put("ImpuestoGrupo_8", "");
          datos.put("ImpuestoGrupo_9", "");
          datos.put("ImpuestoGrupo_10", "");
          datos.put("PorImpuesto", 0.0f);
          datos.put("PorRecargo", 0.0f);
          datos.put("PorFicheRepas", 0.0f);
        }

        if (pBasics.isEquals(tipo, "I")) {
          datos.put("ImpuestoGrupo_1", "");
          datos.put("ImpuestoGrupo_2", "");
          datos.put("ImpuestoGrupo_3", "");
          datos.put("ImpuestoGrupo_4", "");
          datos.put("ImpuestoGrupo_5", "");
          datos.put("ImpuestoGrupo_6", "");
          datos.put("ImpuestoGrupo_7", "");
          datos.put("ImpuestoGrupo_8", "");
          datos.put("ImpuestoGrupo_9", "");
          datos.put("ImpuestoGrupo_10", "");
          datos.put("PorImpuesto", 0.0f);
          datos.put("PorRecargo", 0.0f);
          datos.put("PorFicheRepas", 0.0f);
        }

        if (pBasics.isEquals(tipo, "G")) {
          datos.put("IMPUESTO_LINEAL", 0.0f);
          datos.put("PorImpuesto", 0.0f);
          datos.put("PorRecargo", 0.0f);
          datos.put("PorFicheRepas", 0.0f);
        }

        return answer;
      }
    };

    /**
     * Starts from everything hidden, then shows the editors for the current Ed_Tipo value. "N"
     * shows Ed_Impuesto, plus Ed_Recargo when RECARGO_EQUIVALENCIA is on. "F" and "I" share
     * Ed_Fijo and differ only in its label. For an unknown type only the code, name and type stay
     * visible.
     */
    public void AdjustView() {
      hideEditors();

      String tipoIVA = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
      if (pBasics.isEquals(tipoIVA, "N")) {
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto").getComponentReference()).setVisible(true);
        if (fpRegionData.getConfigBoolean("RECARGO_EQUIVALENCIA"))
          ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Recargo").getComponentReference()).setVisible(true);
      }

      if (pBasics.isEquals(tipoIVA, "F")) {
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(true);
        // UpdateCaption refreshes the on-screen text after the label changes, because Ed_Fijo
        // switches between two labels.
        getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").setEditorLabel(cCommon.getLanguageString("Importe fijo"));
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).UpdateCaption();
      }

      if (pBasics.isEquals(tipoIVA, "I")) {
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").setEditorLabel(cCommon.getLanguageString("Importe x cantidad"));
        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).UpdateCaption();
      }

      // Each nested call receives the previous call's result together with the next editor name,
      // from Ed_ImpuestoGrupo_2 through Ed_IVA_CALCULO. The outermost result is also shown
      // directly with setVisible(true).
      if (pBasics.isEquals(tipoIVA, "G")) {
        // Muestra en cadena los combos de impuestos del grupo y el de cálculo.
        ((fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
            (fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_1").getComponentReference(),
            true, this, "main", "Ed_ImpuestoGrupo_2"),
            true, this, "main", "Ed_ImpuestoGrupo_3"),
            true, this, "main", "Ed_ImpuestoGrupo_4"),
            true, this, "main", "Ed_ImpuestoGrupo_5"),
            true, this, "main", "Ed_ImpuestoGrupo_6"),
            true, this, "main", "Ed_ImpuestoGrupo_7"),
            true, this, "main", "Ed_ImpuestoGrupo_8"),
            true, this, "main", "Ed_ImpuestoGrupo_9"),
            true, this, "main", "Ed_ImpuestoGrupo_10"),
            true, this, "main", "Ed_IVA_CALCULO")).setVisible(true);
      }
    }

    /**
     * AdjustView calls this first, so switching from one type to another never leaves the previous
     * type's editors on screen. The same nested chain is used here with false, and the final
     * setVisible(false) hides the outermost result.
     */
    public final void hideEditors() {
      ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto").getComponentReference()).setVisible(false);
      ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Recargo").getComponentReference()).setVisible(false);
      ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_FicheRepas").getComponentReference()).setVisible(false);
      ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Fijo").getComponentReference()).setVisible(false);

      // Oculta en cadena los combos de impuestos del grupo y el de cálculo.
      ((fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) ComboBoxEditorLookup.setVisibleAndGetComponent(
          (fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Ed_ImpuestoGrupo_1").getComponentReference(),
          false, this, "main", "Ed_ImpuestoGrupo_2"),
          false, this, "main", "Ed_ImpuestoGrupo_3"),
          false, this, "main", "Ed_ImpuestoGrupo_4"),
          false, this, "main", "Ed_ImpuestoGrupo_5"),
          false, this, "main", "Ed_ImpuestoGrupo_6"),
          false, this, "main", "Ed_ImpuestoGrupo_7"),
          false, this, "main", "Ed_ImpuestoGrupo_8"),
          false, this, "main", "Ed_ImpuestoGrupo_9"),
          false, this, "main", "Ed_ImpuestoGrupo_10"),
          false, this, "main", "Ed_IVA_CALCULO")).setVisible(false);
    }

  }

  /**
   * After the base setup, builds the activity's action bar from the toolbars of the current view,
   * including the "Cambiar" action added in createToolBar.
   */
  @Override
  public void viewInitialized() {
    super.viewInitialized();
    ((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));
  }


}
