/*
 * Runs the screen for maintaining price levels: a grid of tm_Tarifas rows and, beside it, the
 * tm_TarifasArticulos price rows of the level that is currently selected. Pop-up cards handle
 * editing, duplicating, reassigning and percentage increases. The constructor builds the page,
 * registers the action listener and seeds default rows through CreateTarifas. The create*
 * overrides give the fpGenericData base its queries, fields, actions and toolbars. A subscriber
 * binds the selected level's Codigo to the price source's Codigo_Tarifa. Insert, delete and modify
 * listeners keep price rows and change trackers in step with the level list. Each inner card
 * receives the page's data sources and acts on the page's current "main" row. canClose refuses to
 * leave until an active Tipo '1' level and an active Tipo '2' level both exist.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

public class aPriceLevels extends fpGenericData {
    /**
     * Page view created by instantiatePage. close empties it and sets it to null, and the null
     * check there makes a repeated close a no-op for this field.
     */
    public LinearLayout pageContainer;

    /**
     * Handler registered in the constructor through setOnDataActionAlternative. It returns true
     * when it dealt with the action, including when it only showed an alert. It returns false for
     * anything it does not match: Edit or Insert on another data source, or a custom code other
     * than the four listed. Those cases fall through to the final return.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener= new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Edit:
                    // Editing opens aPriceLevelCard on the current main row. The caption joins
                    // Codigo and Nombre, so a level with code 5 and name Terrace is titled "5 -
                    // Terrace".
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        fpGenericData Form;
                        Form=new aPriceLevelCard(getWindowParent(),context);
                        ((aPriceLevelCard)Form).setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Tarifa_existente).toUpperCase());
                        ((aPriceLevelCard)Form).setCardCaption(getDataSourceById("main").getCursor().getString("Codigo")+" - "+getDataSourceById("main").getCursor().getString("Nombre"));
                        ((aPriceLevelCard)Form).setCardKind(pEnum.CardKind.Edit);
                        ((aPriceLevelCard)Form).setCardParent(getWindowParent());
                        // The card gets the page's own data sources and subscriber list, so it
                        // edits the same cursor row the grid shows rather than a copy it loads
                        // itself.
                        Form.setDataSources(getDataSources());
                        Form.dataSubscribers = dataSubscribers;
                        // Under the ONE licence kind the edit card is told it cannot delete
                        // records. Together with createActions, which offers only Insert and Edit
                        // for that kind, this leaves ONE with no path to delete a level.
                        if (cLicenseManager.getLicenseKind()== cLicenseManager.LicenseKind.ONE) {
                            Form.canDeleteRecord = Boolean.FALSE;
                        }
                        Form.createLayout("main");
                        return  true;
                    }
                    break;
                case Insert:
                    // Licence caps are checked before the insert card opens. When a cap is
                    // reached, an alert replaces the card and the action still counts as handled.
                    if (pBasics.isEquals(action.getDataSourceId(), "main")) {
                        if (cLicenseManager.getLicenseKind()== cLicenseManager.LicenseKind.ONE) {
                            if (cCommon.is3SalesTarifasCreated()) {
                                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.FACTORYPOSONE_3TARIFAS),"", context);
                                return true;
                            }
                        }
                        // Core licences without the database_upgrade added functionality stop at
                        // the limit tested by is2SalesTarifasCreated. Other licences reach the
                        // insert card without any cap check here.
                        if (cLicenseManager.isLicenseCore()) {
                            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                                if (cCommon.is2SalesTarifasCreated()) {
                                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_2TARIFAS),"", context);
                                    return true;
                                }
                            }
                        }
                        // The insert card is built like the edit card, but it has no pre-caption
                        // and no row-based caption, and canDeleteRecord is left unchanged.
                        fpGenericData Form;
                        Form=new aPriceLevelCard(getWindowParent(),context);
                        ((aPriceLevelCard)Form).setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Tarifa));
                        ((aPriceLevelCard)Form).setCardKind(pEnum.CardKind.Insert);
                        ((aPriceLevelCard)Form).setCardParent(getWindowParent());
                        Form.setDataSources(getDataSources());
                        Form.dataSubscribers = dataSubscribers;
                        Form.createLayout("main");
                        return  true;
                    }
                    break;
                // Custom actions are told apart by their code. The four codes must match the names
                // given to addAction in createActions and to the toolbar lookups in createToolBar.
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Duplicar")) {
                        // A cursor position below zero means no level row is current, as when the
                        // list is empty. The card is then never opened and an alert is shown
                        // instead.
                        if(getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                            fpGenericData Form;
                            Form=new aPriceLevelDuplicateCard(getWindowParent(),context);
                            ((aPriceLevelDuplicateCard)Form).setCardCaption(cCommon.getLanguageString(R.string.Duplicar_Tarifa_existente));
                            ((aPriceLevelDuplicateCard)Form).setCardKind(pEnum.CardKind.Unbound);
                            ((aPriceLevelDuplicateCard)Form).setCardParent(getWindowParent());
                            Form.setDataSources(getDataSources());
                            Form.createLayout("main");
                        } else {
                            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
                        }
                        return  true;
                    } else
                    if (pBasics.isEquals(action.getCode(), "Completa")) {
                        ExecCompleta();
                        return  true;
                    } else
                    if (pBasics.isEquals(action.getCode(), "Cambiar")) {
                        if(getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                            fpGenericData Form;
                            Form=new aPriceLevelChangeCard(getWindowParent(),context);
                            ((aPriceLevelChangeCard)Form).setCardCaption(cCommon.getLanguageString(R.string.Completa));
                            ((aPriceLevelChangeCard)Form).setCardKind(pEnum.CardKind.Unbound);
                            ((aPriceLevelChangeCard)Form).setCardParent(getWindowParent());
                            Form.setDataSources(getDataSources());
                            Form.createLayout("main");
                        } else {
                            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
                        }
                        return  true;
                    } else
                    if (pBasics.isEquals(action.getCode(), "Inc.")) {
                        if(getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                            fpGenericData Form;
                            Form=new aPriceLevelIncreaseCard(getWindowParent(),context);
                            ((aPriceLevelIncreaseCard)Form).setCardCaption(cCommon.getLanguageString(R.string.Incrementar_Tarifa));
                            ((aPriceLevelIncreaseCard)Form).setCardKind(pEnum.CardKind.Unbound);
                            ((aPriceLevelIncreaseCard)Form).setCardParent(getWindowParent());
                            Form.setDataSources(getDataSources());
                            Form.createLayout("main");
                        } else {
                            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
                        }
                        return  true;
                    }
                    break;
            }
            // Reached by every unmatched action and by the break statements after Edit, Insert or
            // Custom cases whose inner test failed.
            return false;
        }
    };

    /**
     * Doubles every single quote so the value can be placed inside a quoted SQL literal. For
     * example, O'Neil becomes O''Neil and is written as 'O''Neil'. A null argument is returned as
     * null, and string concatenation in the callers then inserts the characters null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs after a price row in the "articulos" source is changed. It records a PriceLevelProduct
     * Edit tracker keyed by the new values' Codigo_Tarifa and Codigo_Articulo.
     */
    public fpGenericDataSource.OnAfterModify priceModifiedListener = (cursor, oldValues, newValues) -> Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, newValues.getAsString("Codigo_Tarifa"), newValues.getAsString("Codigo_Articulo"));

    /**
     * Runs before a level row is deleted. Returning false cancels the delete. Returning true lets
     * it go ahead after this listener has already removed the level's price rows.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = (cursor, values) -> {
        // Out-parameter that CanDeleteTarifa fills with the reason text when it refuses. The text
        // becomes the body of the alert below.
        cQuestions.Holder<String> Texto = new cQuestions.Holder<>(null);
        if (!cQuestions.CanDeleteTarifa(values.getAsString("Codigo"), null, Texto)) {
            fpGatewayMessage message = new fpGatewayMessage(context);
            message.setKind(pEnum.MessageKind.Alert);
            message.setMessage(Texto.value);
            message.setExtendedInfo("");
            message.RunNoModal();
            return false;
        }
        // A short-lived data source on the "main" connection removes every tm_TarifasArticulos row
        // whose Codigo_Tarifa equals the level's Codigo. It is then closed and destroyed so no
        // extra connection stays open.
        fpGenericDataSource localCursor = DataSourceFactory.createDataSource(null, "main");
        localCursor.delete("tm_TarifasArticulos","Codigo_Tarifa = ?",new String[]{values.getAsString("Codigo")});
        localCursor.closeDataConnection();
        localCursor.destroy();
        return true;
    };

    /**
     * Runs after a new level is inserted. It gives the level one price row with Importe 0 for each
     * tm_Articulos row whose PerteneceA is NULL or empty. If four articles qualify, the new level
     * starts with four rows priced 0.
     */
    public fpGenericDataSource.OnAfterInsert afterInsertListener= (cursor, values) -> {
        fpGenericDataSource c1=getDataSourceById("articulos");
        fpGenericDataSource c2=app.db.DataSourceFactory.createDataSource(null, "main", "SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')");
        pCursor cursor1 = c2.getCursor();
        // On an empty result isAfterLast is already true after moveToFirst, so the loop inserts
        // nothing.
        cursor1.moveToFirst();
        while (!cursor1.getCursor().isAfterLast()) {
            ContentValues cv = new ContentValues();
            cv.put("Codigo_Tarifa", values.getAsString("Codigo"));
            cv.put("Codigo_Articulo", cursor1.getString("Codigo"));
            cv.put("Importe",0);
            // Rows are written through the page's "articulos" source, and the refreshCursor at the
            // end reloads that source so the grid shows them.
            c1.insert("tm_TarifasArticulos",cv);
            cursor1.moveToNext();
        }
        c2.closeDataConnection();
        c2.destroy();
        c1.refreshCursor();
    };

	/**
	 * Returns true only when at least one active (Estado 'A') Tipo '2' row and at least one active
	 * Tipo '1' row exist. For example, with two active Tipo '1' levels and no Tipo '2' level it
	 * returns false. canClose relies on this result.
	 */
	public boolean EsCorrecto() {
        String Query1="SELECT * FROM tm_Tarifas where Tipo = '2' and Estado = 'A'";
        fpGenericDataSource c1=QueryDataSourceOpener.open(null, "main",Query1);
        boolean hasPurchase=false;
        if (c1.getCursor().getCount()>0) hasPurchase=true;
        Query1="SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A'";
        // The same source runs the second query: setQuery swaps the SQL and activateDataConnection
        // reloads it before the count is read.
        c1.setQuery(Query1);
        c1.activateDataConnection();
        boolean hasSale=false;
        if (c1.getCursor().getCount()>0) hasSale=true;
        c1.closeDataConnection();
        c1.destroy();
        return hasPurchase && hasSale;
    }

	/**
	 * After the user confirms, adds a price row with Importe 0 for each qualifying article that
	 * the selected level lacks. Existing prices are left as they are. For example, a level with
	 * prices for A and B gains only C when the qualifying articles are A, B and C.
	 */
	public void ExecCompleta() {
        if(getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
            pQuestion Dialog=new pQuestion(cCommon.getLanguageString(R.string.Informacion),cCommon.getLanguageString(R.string._Desea_anyadir_a_la_tarifa_los_articulos_nuevos_), context);
            // The question is answered asynchronously. Everything inside onResult runs only when
            // the user answers, and only an OK answer changes data.
            Dialog.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                    if (dialogResult== pQuestion.DialogResult.OK) {
                        fpGenericDataSource c1 = DataSourceFactory.createDataSource(null, "main");
                        String Query1="SELECT Codigo, Nombre, Familia, PerteneceA FROM tm_Articulos where (PerteneceA IS NULL or PerteneceA = '')";
                        fpGenericDataSource c2=app.db.DataSourceFactory.createDataSource(null, "main", Query1);
                        pCursor cursor1 = c2.getCursor();
                        // The level code is read when the user confirms, from whichever main row
                        // is current at that moment.
                        String Tarifa=getDataSourceById("main").getCursor().getString("Codigo");
                        cursor1.moveToFirst();
                        while (!cursor1.getCursor().isAfterLast()) {
                            // Looks up the pair (level, article). Both codes pass through sqlText
                            // because they are placed inside quoted literals.
                            Query1="SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+sqlText(Tarifa)+"' and Codigo_Articulo = '"+sqlText(cursor1.getString("Codigo"))+"'";
                            c1.setQuery(Query1);
                            c1.getCursor().moveToFirst();
                            // A count of zero means the pair is absent, so a row is inserted. Any
                            // existing row, whatever its Importe, is skipped.
                            if (c1.getCursor().getCount()<=0) {
                                ContentValues cv = ContentValuesHelper.createContentValues("Codigo_Tarifa", Tarifa);
                                cv.put("Codigo_Articulo", cursor1.getString("Codigo"));
                                cv.put("Importe",0);
                                c1.insert("tm_TarifasArticulos",cv);
                            }
                            cursor1.moveToNext();
                        }
                        c2.closeDataConnection();
                        c2.destroy();
                        fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.La_tarifa_se_ha_completado_correctamente_), "", context);
                    }
                }
            });
            Dialog.RunNoModal();
            getDataSourceById("articulos").refreshCursor();
        } else {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
        }
    }

    // Creates the default price levels when there is no active one.
    public static void CreateTarifas() {
        // Under the ONE licence kind, four rows are seeded: codes 1, 2 and 3 with Tipo '1', then
        // code 100 with Tipo '2'. Every other licence gets a single Tipo '2' row with code 0. It
        // therefore still needs a Tipo '1' level created by hand before canClose will let the page
        // close.
        if (cLicenseManager.getLicenseKind()== cLicenseManager.LicenseKind.ONE) {
            String Query1="SELECT * FROM tm_Tarifas where Estado = 'A'";
            fpGenericDataSource c1=app.db.DataSourceFactory.createDataSource(null,"main", Query1);
            c1.activateDataConnection(false);

            pCursor cursor = c1.getCursor();
            // Seeding happens only when no row has Estado 'A'. Rows with any other Estado do not
            // count, so a table holding only such rows is seeded as well.
            if (c1.getCursor().getCount()<1) {
                ContentValues t1 = ContentValuesHelper.createContentValues("Codigo", "1");
                t1.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_1));
                t1.put("Tipo","1");
                t1.put("Estado","A");
                // ImpuestoIncluido is 'N' in the USA, Panama and Kenya regions and 'S' everywhere
                // else. Each seeded row repeats the same test.
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    t1.put("ImpuestoIncluido", "N");
                else
                    t1.put("ImpuestoIncluido", "S");
                t1.put("DefaultComensales",1);
                t1.put("AskComensales","N");
                t1.put("AskCustomer","N");
                t1.put("ChangePrices","P");
                // Inserts the current values and replaces t1 with the values returned for the
                // given next Codigo. The puts that follow fill that returned object for the next
                // row.
                t1 = ContentInsertHelper.insertAndBuildValues(c1,"tm_Tarifas", t1, "Codigo", "2");
                t1.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_2));
                t1.put("Tipo","1");
                t1.put("Estado","A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    t1.put("ImpuestoIncluido", "N");
                else
                    t1.put("ImpuestoIncluido", "S");
                t1.put("DefaultComensales",1);
                t1.put("AskComensales","N");
                t1.put("AskCustomer","N");
                t1.put("ChangePrices","P");
                t1 = ContentInsertHelper.insertAndBuildValues(c1,"tm_Tarifas", t1, "Codigo", "3");
                t1.put("Nombre", cCommon.getLanguageString(R.string.Tarifa_3));
                t1.put("Tipo","1");
                t1.put("Estado","A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    t1.put("ImpuestoIncluido", "N");
                else
                    t1.put("ImpuestoIncluido", "S");
                t1.put("DefaultComensales",1);
                t1.put("AskComensales","N");
                t1.put("AskCustomer","N");
                t1.put("ChangePrices","P");
                t1 = ContentInsertHelper.insertAndBuildValues(c1,"tm_Tarifas", t1, "Codigo", "100");
                t1.put("Nombre", cCommon.getLanguageString(R.string.Compra));
                t1.put("Tipo","2");
                t1.put("Estado","A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    t1.put("ImpuestoIncluido", "N");
                else
                    t1.put("ImpuestoIncluido", "S");
                t1.put("DefaultComensales",1);
                t1.put("AskComensales","N");
                t1.put("AskCustomer","N");
                t1.put("ChangePrices","P");
                // The last row is inserted directly, because no further row follows it.
                c1.insert("tm_Tarifas", t1);
                c1.refreshCursor();
            }
            c1.closeDataConnection();
            c1.destroy();
        } else {
            String Query1="SELECT * FROM tm_Tarifas where Estado = 'A'";
            fpGenericDataSource c1=app.db.DataSourceFactory.createDataSource(null, "main",Query1);
            c1.activateDataConnection(false);

            pCursor cursor = c1.getCursor();
            if (c1.getCursor().getCount()<1) {
                // The row seeded here sets only Codigo, Nombre, Tipo, Estado and ImpuestoIncluido.
                // The DefaultComensales, AskComensales, AskCustomer and ChangePrices values that
                // the ONE branch sets are not included.
                ContentValues t1 = ContentValuesHelper.createContentValues("Codigo", "0");
                t1.put("Nombre", cCommon.getLanguageString(R.string.Compra));
                t1.put("Tipo","2");
                t1.put("Estado","A");
                if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                    t1.put("ImpuestoIncluido", "N");
                else
                    t1.put("ImpuestoIncluido", "S");
                c1.insert("tm_Tarifas", t1);
                c1.refreshCursor();
            }
            c1.closeDataConnection();
            c1.destroy();
        }
    }

    /**
     * Keeps the page open, with an alert, while EsCorrecto is false. When it passes, the
     * price-level cache is rebuilt before closing is allowed, so the cache reflects any edits made
     * on this page.
     */
    @Override
    public Boolean canClose()
    {
        boolean PuedoCerrar=true;
        if (!EsCorrecto()) {
            fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Debe_crear_como_minimo_una_tarifa_de_venta_y_una_de_compra_),"", context);
            PuedoCerrar=false;
        } else {
            cCachePriceLevel.IntializeCache();
        }
        return PuedoCerrar;
    }

    /**
     * Runs the base close first, then invalidates the price and department caches. Finally it
     * detaches and releases the page view if it still exists.
     */
    @Override
    public void close() {
		super.close();
        cPersistPrices.invalidate();
        cPersistDepartments.invalidate();
        if (pageContainer !=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
	}

    /**
     * Toolbar 0 serves the level grid on layer 0. Toolbar 1 serves the price grid on layer 1,
     * matching the layer numbers given to the editors in createFields.
     */
    @Override
    public void createToolBar() {
        if (cLicenseManager.getLicenseKind()!= cLicenseManager.LicenseKind.ONE) {
            createDefaultToolBar("maintarifas","main","maintarifas",0,"main");
        } else {
            createDefaultToolBar("maintarifas","main","maintarifas",0,"main");
        }
        createDefaultToolBar("mainarticulos","articulos","mainarticulos",1,"main");
        // The four custom actions are found by name in the "mainarticulos" collection built by
        // createActions. createActions must therefore have run first, or the lookups find nothing
        // to add.
        toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar"));
        toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Completa"));
        toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Inc."));
        toolBarAddAction("mainarticulos",getDataActionById("mainarticulos").actionCollectionFindByName("Cambiar"));
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Non-ONE licences get the default action set for the level grid. ONE gets only Insert and
     * Edit. The four custom actions belong to the price grid's collection but act on the
     * "articulos" source.
     */
    @Override
    public void createActions() {
        if (cLicenseManager.getLicenseKind()!= cLicenseManager.LicenseKind.ONE) {
            createDefaultActions("maintarifas","main");
        } else {
            addAction("maintarifas",0,"Insert",cCommon.getLanguageString(R.string.Insertar), pEnum.ToolBarAction.Insert,"main");
            addAction("maintarifas",1,"Edit",cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit,"main");
        }
        // The theme element CommonActionBarWhiteIcons chooses the icon names. When it is set, the
        // plain names are used; otherwise the names ending in _black are used.
        if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"CommonActionBarWhiteIcons","")) {
            addAction("mainarticulos",0,"Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom,"articulos","duplicar").setTopBarForced(true);
            addAction("mainarticulos",1,"Completa", cCommon.getLanguageString(R.string.Completa), pEnum.ToolBarAction.Custom,"articulos","completar").setTopBarForced(true);
            addAction("mainarticulos",2,"Inc.", cCommon.getLanguageString(R.string.Inc_), pEnum.ToolBarAction.Custom,"articulos","incrementar").setTopBarForced(true);
            addAction("mainarticulos",3,"Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom,"articulos","cambio").setTopBarForced(true);
        } else {
            addAction("mainarticulos",0,"Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom,"articulos","duplicar_black").setTopBarForced(true);
            addAction("mainarticulos",1,"Completa", cCommon.getLanguageString(R.string.Completa), pEnum.ToolBarAction.Custom,"articulos","completar_black").setTopBarForced(true);
            addAction("mainarticulos",2,"Inc.", cCommon.getLanguageString(R.string.Inc_), pEnum.ToolBarAction.Custom,"articulos","incrementar_black").setTopBarForced(true);
            addAction("mainarticulos",3,"Cambiar", cCommon.getLanguageString(R.string.Cambiar), pEnum.ToolBarAction.Custom,"articulos","cambio_black").setTopBarForced(true);
        }
        // Screens where isPlus8Inch is true force all four custom actions to show as icons. Other
        // screens force only Duplicar and Inc. as icons and give Completa and Cambiar the None
        // setting.
        if (pBasics.isPlus8Inch()) {
            getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("mainarticulos").actionCollectionFindByName("Completa").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("mainarticulos").actionCollectionFindByName("Inc.").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("mainarticulos").actionCollectionFindByName("Cambiar").setForceShow(fpAction.ForceShowEnum.Icon);
        } else {
            getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("mainarticulos").actionCollectionFindByName("Completa").setForceShow(fpAction.ForceShowEnum.None);
            getDataActionById("mainarticulos").actionCollectionFindByName("Inc.").setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("mainarticulos").actionCollectionFindByName("Cambiar").setForceShow(fpAction.ForceShowEnum.None);
        }
    }

    /**
     * Registers three queries on the "main" connection. "main" lists levels by Nombre, "articulos"
     * lists price rows by Codigo_Articulo, and "familias" feeds the family grid of the increase
     * card through the shared sources.
     */
    @Override
    public void createDataConnection() {
        addQuery("main","SELECT * FROM tm_Tarifas order by Nombre","main");
        addQuery("articulos","SELECT * FROM tm_TarifasArticulos order by Codigo_Articulo","main",true);
        addQuery("familias","SELECT Codigo, Nombre FROM tm_Familias order by Nombre","main");

        fpSubscriber s;
        fpSubscriberSource ss;
        // The subscriber copies the current main row's Codigo into the "articulos" source's
        // Codigo_Tarifa. This binding is what makes the price grid follow the level chosen in the
        // level grid.
        s=new fpSubscriber();
        s.setSubscriptorName("name");
        s.setSubscriptorDestination(getDataSourceById("articulos"));
        ss=s.AddSource("tarifa",getDataSourceById("main"));
        ss.AddFieldMap("Codigo","Codigo_Tarifa");
        ss.attachBinding();
        // The "articulos" source is listed as a data subscriber. The Edit and Insert cards receive
        // this same list.
        this.dataSubscribers.add(getDataSourceById("articulos"));

        // Insert and delete on levels, and modify on price rows, are handled by the listeners
        // defined above. Without these registrations new levels would get no price rows and
        // deletes would leave price rows behind.
        getDataSourceById("main").addOnAfterInsert(afterInsertListener);
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);
        getDataSourceById("articulos").addOnAfterModify(priceModifiedListener);
    }

    /**
     * Records a PriceLevel Delete tracker keyed by the deleted row's Codigo.
     */
    @Override
    public void trackDelete(String DataSourceId, ContentValues values) {
        Trackers.Companion.addTrackerData(Entity.PriceLevel, Kind.Delete, values.getAsString("Codigo"));
    }

    @Override
    public void createFields() {
        fpEditor ed;

        // The level code is a key field. setFieldDomainNext names the NEXT_TARIFA domain that the
        // field uses for its next value.
        addField("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_TARIFA");
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        // The defaults given here (Estado 'A', Tipo '1', ImpuestoIncluido 'S', DefaultComensales
        // 1, AskComensales and AskCustomer 'N', ChangePrices 'P') match the values that
        // CreateTarifas writes for a Tipo '1' row outside the three special regions.
        addField("main","Estado","DM_ESTADO",true,false,"A");
        addField("main","Tipo","DM_TIPO_TARIFA",true,false,"1");
        addField("main","ImpuestoTarifa","DM_IMPUESTOS",false,false);
        addField("main","ImpuestoIncluido","DM_TARIFA_IMPUESTO_INCLUIDO",true,false,"S");
        addField("main","DefaultComensales","DM_NUMERIC_0DEC",true,false,"1");
        addField("main","AskComensales","DM_PEDIR_COMENSALES",true,false,"N");
        addField("main","AskCustomer","DM_PEDIR_CLIENTE",true,false,"N");
        addField("main","ChangePrices","DM_TARIFA_CAMBIOPRECIOS",true,false,"P");

        // The level list is a single-column button grid on layer 0. The editor is fetched again by
        // name so the rest of its settings can be applied.
        ed=addEditor("main", pEnum.EditorKindEnum.ButtonsGrid,"Grv_Tarifas",null,50,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Tarifas),getDataSourceById("main"),true,"",0);

        ed=getDataViewById("main").EditorCollectionFindByName("Grv_Tarifas");
        ed.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        ed.setGridItemsType("Imageless");
        ed.setGridCellsCanDecreaseSize(false);
        ed.setGridCellsCanIncreaseSize(false);
        ed.setGridCols(1);
        // Landscape cash registers get grid separators through GridLayoutSetter. Other devices
        // instead set the low-resolution column count to 2.
        if (pBasics.isLandscapeCashRegister()) {
            GridLayoutSetter.setGridSeparators(ed, 4, 5, 5);
        } else {
            ed.setGridColsLow(2);
        }
        ed.setGridRows(810);
        ed.setGridItemsWidth((double) 100);
        ed.setGridItemsHeight((double) 100);
        // Each button shows Nombre, is keyed by Codigo and uses Estado as its selected field.
        // Values cannot be changed from the grid itself.
        ed.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        ed.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        ed.setFieldImage(null);
        ed.setFieldOrder(null);
        ed.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
        ed.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        ed.setGridCanChangeValues(false);
        ed.setGridShowEmptyBody("EMPTY_VIEW_TARIFFS_GRID_BODY");

        addField("articulos","Codigo_Tarifa","DM_CODIGO_20",true,false,true);
        addField("articulos","Codigo_Articulo","DM_CODIGO_20",true,false);
        // The two Unbound fields resolve their display text from Codigo_Articulo through the
        // DM_ARTICULOS and DM_ARTICULOSFAMILIAS domains.
        addField("articulos","Unbound_Nombre_Articulo","DM_ARTICULOS",false,false,true,"Codigo_Articulo");
        addField("articulos","Unbound_Nombre_Familia","DM_ARTICULOSFAMILIAS",false,false,true,"Codigo_Articulo");
        addField("articulos","Impuesto","DM_IMPUESTOS",false,false);
        addField("articulos","Importe","DM_MONEY",true,false);

        // The price grid sits on layer 1. The editors that follow are its columns, each created
        // with the grid as its parent.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Articulos),getDataSourceById("articulos"),false,"",1)
                .setGridShowEmptyBody("EMPTY_VIEW_TARIFF_PRODUCTS_GRID_BODY");
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,170,70,0,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("articulos").fieldCollectionFindByName("Codigo_Articulo"),"DM_CODIGO_20",true,1);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,225,0,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("articulos").fieldCollectionFindByName("Unbound_Nombre_Articulo"),"DM_NOMBRE_60",true,1);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Familia", getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,0,cCommon.getLanguageString(R.string.Familia),getDataSourceById("articulos").fieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60",true,1);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,90,0,cCommon.getLanguageString(R.string.Importe),getDataSourceById("articulos").fieldCollectionFindByName("Importe"),"DM_MONEY",false,1);
        addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Impuesto", getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,90,0,cCommon.getLanguageString(R.string.Impuesto),getDataSourceById("articulos").fieldCollectionFindByName("Impuesto"),"DM_IMPUESTOS",false,1);
        // Edits made in the grid are written to tm_TarifasArticulos. Each row is identified by the
        // pair Codigo_Tarifa and Codigo_Articulo, which must stay unique for each level and
        // article.
        getDataViewById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditTable("tm_TarifasArticulos");
        getDataViewById("main").EditorCollectionFindByName("Gr_Articulos").setAutoEditClaves(new String[]{"Codigo_Tarifa","Codigo_Articulo"});
        // The tax column may be left empty on a price row.
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto").setValueMandatory(false);

        // The "familias" source is used only by the increase card, which shows Codigo and Nombre
        // as grid buttons.
        addField("familias","Codigo","DM_CODIGO_20",true,false);
        addField("familias","Nombre","DM_NOMBRE_60",true,false);
    }

    /**
     * Creates the page inside the given holder, takes its assistpagebody view as viewRoot and sets
     * the caption from the resource id. The constructor calls it before the page caption is used
     * for the activity title.
     */
    public void instantiatePage(LinearLayout contentHolder, int captionResId) {
        pageContainer = createPage(contentHolder, captionResId);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(captionResId));
    }

    /**
     * On screens where isPlus8Inch is false, the action bar is rebuilt for each layer as it
     * becomes active. Larger screens build it once, in viewInitialized.
     */
    @Override
    public void layerActivated(int layerId) {
		super.layerActivated(layerId);
        if (!pBasics.isPlus8Inch()) {
            ((cGenericActivity) activityForm).autoCreateActionBarElements(getDataToolBarsForView(this.currentId, layerId),true);
        }
	}

    /**
     * Builds the action bar for the whole view on large screens. In the Panama region it also
     * shows a non-modal alert.
     */
    @Override
    public void viewInitialized() {
		super.viewInitialized();

        if (pBasics.isPlus8Inch()) {
            ((cGenericActivity) activityForm).autoCreateActionBarElements(getDataToolBarsForView(this.currentId));
        }

        if (cCommon.IsRegionPanama()) {
            fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.ALERTA_PANAMA_TARIFAS_IMPUESTOS), "", context);
        }
    }

    /**
     * Order matters: context must be set before instantiatePage, and instantiatePage must run
     * before getCardCaption feeds the activity title. The action handler is registered before
     * CreateTarifas seeds any missing default levels at the end.
     */
    public aPriceLevels(Object container, Context context, cGenericActivity parentForm) {
		super(null);
        this.context=context;
		keyFields.add("Codigo");
        instantiatePage(((LinearLayout)container), R.string.Gestion_de_Tarifas);
		gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(parentForm,R.string.Ayuda___Gestion_de_Tarifas,R.string.HELPTARIFAS,"Ayuda___Gestion_de_Tarifas");
        parentForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Prices));
		// Layer 0 holds the level grid at width 250 and layer 1 takes the remaining space for
		// prices. Editors and toolbars refer to these layers by index 0 and 1.
		addLayer(true, 250, false);		// 0
		addLayer(true, -1, false);		// 1
		pageLayout= pEnum.PageLayout.Manual;
		activityMenu = parentForm.getActivityMenu();
		drawerMenu=parentForm.getDrawerMenu();
		activityForm = parentForm;
        parentForm.SetTitle(getCardCaption());
		setOnDataActionAlternative(ActionExecuteListener);
        CreateTarifas();
	}

    /**
     * Card for editing or inserting one tm_Tarifas row. It loads no data of its own, so its
     * editors bind to the fields of the "main" source handed over by the page. Its kind is set by
     * the caller to either Edit or Insert.
     */
    public class aPriceLevelCard extends fpGenericData {
        public String WhereCondition;

        public aPriceLevelCard(Object parentForm, Context context) {
            super(null);
            dataTable="tm_Tarifas";
            keyFields.add("Codigo");
            this.context=context;
            this.setWindowParent(parentForm);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(360);
            this.setCardWidth(620);
        }

        /**
         * AdjustView runs once for the initial Tipo value. After that, the listener on Ed_Tipo
         * runs it again whenever the user picks another type.
         */
        @Override
        public void viewInitialized() {
            super.viewInitialized();

            AdjustView();
            getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").addOnCurrentValueChangedListener(currentValueListener);
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_Visible",null,220,86,130,65,cCommon.getLanguageString(R.string.Estado),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_ImpuestoIncluido",null,310,86,230,65,cCommon.getLanguageString("\u00bfImpuestos incluidos?"),getDataSourceById("main").fieldCollectionFindByName("ImpuestoIncluido"),"DM_TARIFA_IMPUESTO_INCLUIDO",0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tipo",null,20,200,180,65,cCommon.getLanguageString(R.string.Tipo),getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_TARIFA",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_TipoIva",null,400,200,180,65,cCommon.getLanguageString(R.string.Impuesto),getDataSourceById("main").fieldCollectionFindByName("ImpuestoTarifa"),"DM_IMPUESTOS",0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_DefaultComensales",null,20,240,180,65,cCommon.getLanguageString(R.string.Default_Comensales),getDataSourceById("main").fieldCollectionFindByName("DefaultComensales"),"DM_NUMERIC_0DEC",0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_PedirComensales",null,220,240,250,65,cCommon.getLanguageString(R.string.Ask_Comensales),getDataSourceById("main").fieldCollectionFindByName("AskComensales"),"DM_PEDIR_COMENSALES",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_CambioTarifa",null,20,241,180,65,cCommon.getLanguageString(R.string.CambioTarifa),getDataSourceById("main").fieldCollectionFindByName("ChangePrices"),"DM_TARIFA_CAMBIOPRECIOS",0);
            addEditor("main", pEnum.EditorKindEnum.Switch,"Ed_PedirCliente",null,220,241,250,65,cCommon.getLanguageString(R.string.Ask_Clientes),getDataSourceById("main").fieldCollectionFindByName("AskCustomer"),"DM_PEDIR_CLIENTE",0);
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createActions() {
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
         * Records a PriceLevel Insert tracker keyed by the new row's Codigo.
         */
        @Override
        public void trackInsert(String DataSourceId, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.PriceLevel, Kind.Insert, values.getAsString("Codigo"));
        }

        /**
         * Records a PriceLevel Edit tracker keyed by the edited row's Codigo.
         */
        @Override
        public void trackEdit(String DataSourceId, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.PriceLevel, Kind.Edit, values.getAsString("Codigo"));
        }

        public fpEditor.OnCurrentValueChangedListener currentValueListener = (sender, value) -> AdjustView();

        /**
         * Tipo "1" shows the diner-default, ask-diners and ask-customer editors, and Tipo "2"
         * hides them. Any other value leaves their visibility unchanged. GetCurrentValue must
         * return a non-null String here, because a switch on a null String throws
         * NullPointerException.
         */
        public void AdjustView() {
            String TipoT=(String) getDataViewById("main").EditorCollectionFindByName("Ed_Tipo").GetCurrentValue();
            switch (TipoT) {
                case "1":
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_DefaultComensales").getComponentReference()).setVisible(true);
                    ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PedirComensales").getComponentReference()).setVisible(true);
                    ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PedirCliente").getComponentReference()).setVisible(true);
                    break;
                case "2":
                    ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_DefaultComensales").getComponentReference()).setVisible(false);
                    ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PedirComensales").getComponentReference()).setVisible(false);
                    ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PedirCliente").getComponentReference()).setVisible(false);
                    break;
            }

        }

    }

    /**
     * Unbound card that copies every price of a chosen reference level into the level currently
     * selected on the page.
     */
    public class aPriceLevelDuplicateCard extends fpGenericData	{
        public String WhereCondition;

        public aPriceLevelDuplicateCard(Object parentForm, Context context) {
            super(null);
            dataTable="tm_Tarifas";
            keyFields.add("Codigo");
            this.context=context;
            this.setWindowParent(parentForm);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(360);
            this.setCardWidth(620);
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Referencia",null,20,80,160,65,cCommon.getLanguageString(R.string.Tarifa_Referencia),null,"DM_TARIFAS",0);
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
         * For each price row of Referencia, looks up the same article in tarifa. A found row gets
         * its Importe overwritten; a missing one is inserted. For example, if the reference has
         * A=2.50 and B=3.00 and the target has only A=1.00, then A becomes 2.50 (Edit tracker) and
         * B is added at 3.00 (Insert tracker). Articles that exist only in the target keep their
         * prices. Any exception makes the method return false.
         */
        public boolean ProcesaDuplicado(String tarifa, String Referencia) {
            try {
                fpGenericDataSource c1=getDataSourceById("articulos");
                // c2 first loads the reference rows, but the loop replaces its query on every
                // pass. It serves as the lookup and writer for the target level, while c3 is the
                // source that is iterated.
                fpGenericDataSource c2=new fpGenericDataSource(null);
                c2.setConnectionId("main");
                c2.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+ sqlText(pBasics.Normalize(Referencia))+"'");
                c2.activateDataConnection(false);
                fpGenericDataSource c3=new fpGenericDataSource(null);
                c3.setConnectionId("main");
                c3.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+ sqlText(pBasics.Normalize(Referencia))+"'");
                c3.activateDataConnection(false);
                pCursor cursor;
                cursor = c3.getCursor();
                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    c2.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '"+ sqlText(pBasics.Normalize(tarifa))+"' and Codigo_Articulo = '"+sqlText(cursor.getString("Codigo_Articulo"))+"'");
                    c2.refreshCursor();
                    if (c2.getCursor().getCount()>0) {
                        ContentValues cv = new ContentValues();
                        cv.put("Importe", (cursor.getDouble("Importe")));
                        c2.modify("tm_TarifasArticulos",cv,"Codigo_Tarifa=? and Codigo_Articulo=?",new String[]{pBasics.Normalize(tarifa),cursor.getString("Codigo_Articulo")});
                        Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tarifa, cursor.getString("Codigo_Articulo"));
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("Codigo_Tarifa", tarifa);
                        cv.put("Codigo_Articulo", cursor.getString("Codigo_Articulo"));
                        cv.put("Importe", (cursor.getDouble("Importe")));
                        c2.insert("tm_TarifasArticulos",cv);
                        Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tarifa, cursor.getString("Codigo_Articulo"));
                    }
                    cursor.moveToNext();
                }
                // Reloads the page's price grid so it shows the copied prices.
                c1.refreshCursor();
                c3.closeDataConnection();
                c3.destroy();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Does nothing while no reference is chosen, and the card stays open. Otherwise it
         * requires a selected level and a reference different from that level. The base
         * methodUnboundOk is called only after a successful copy and the success message.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor ed) {
            String Referencia=(String) getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();
            if (pBasics.isNotNullAndEmpty(Referencia)) {
                if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
                    return;
                }
                String tarifa=getDataSourceById("main").getCursor().getString("Codigo");
                if (pBasics.isEquals(tarifa,Referencia)) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_se_puede_duplicar_una_tarifa_sobre_si_misma_),"", context);
                    return;
                }
                if (!ProcesaDuplicado(tarifa,Referencia)) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_duplicar_la_tarifa_),"", context);
                    return;
                }
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Information, cCommon.getLanguageString(R.string.La_tarifa_se_ha_duplicado_correctamente_),"", context);
                super.methodUnboundOk(sender, ed);
            }
        }
    }

    /**
     * Unbound card that moves every zone and customer pointing at one level so they point at
     * another. Price rows are not changed.
     */
    public class aPriceLevelChangeCard extends fpGenericData	{

        public aPriceLevelChangeCard(Object parentForm, Context context) {
            super(null);
            dataTable="tm_Tarifas";
            keyFields.add("Codigo");
            this.context=context;
            this.setWindowParent(parentForm);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(360);
            this.setCardWidth(620);
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Label,"Ed_Label",null,20,80,540,65,cCommon.getLanguageString(R.string.INFOCAMBIARTARIFA),null,"DM_TARIFAS",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Desde",null,20,160,160,65,cCommon.getLanguageString(R.string.De_la_Tarifa),null,"DM_TARIFAS",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Hasta",null,340,160,160,65,cCommon.getLanguageString(R.string.A_la_Tarifa),null,"DM_TARIFAS",0);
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
         * Works in two passes, first for tm_Zonas and then for tm_Clientes. In each pass the rows
         * that still match desde are read and tracked before modify rewrites their Tarifa. After
         * the rewrite those rows no longer match desde and could not be found again. Any exception
         * makes the method returns false.
         */
        public boolean ProcesaCambio(String desde, String hasta) {
            try {
                fpGenericDataSource c1=new fpGenericDataSource(null);
                c1.setConnectionId("main");

                fpGenericDataSource c2=new fpGenericDataSource(null);
                c2.setConnectionId("main");
                String Qy="SELECT * FROM tm_Zonas where Tarifa = '"+ sqlText(pBasics.Normalize(desde))+"'";
                c2.setQuery(Qy);
                c2.activateDataConnection();
                // The null check guards the tracker loop; with no matching rows the loop is
                // skipped and the update that follows simply changes nothing.
                if (c2.getCursor()!=null) {
                    if (c2.getCursor().getCount()>0) {
                        c2.getCursor().moveToFirst();
                        while (c2.getCursor().getCursor().isAfterLast()== false) {
                            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, c2.getCursor().getString("Codigo"));
                            c2.getCursor().moveToNext();
                        }
                    }
                }
                c2.closeDataConnection();
                c2.destroy();

                ContentValues cv = new ContentValues();
                cv.put("Tarifa", (hasta));
                // A single update rewrites every zone with Tarifa equal to desde. For example,
                // zones on level 1 move to level 3 when desde is 1 and hasta is 3.
                c1.modify("tm_Zonas",cv,"Tarifa=?",new String[]{pBasics.Normalize(desde)});

                c2=new fpGenericDataSource(null);
                c2.setConnectionId("main");
                Qy="SELECT * FROM tm_Clientes where Tarifa = '"+ sqlText(pBasics.Normalize(desde))+"'";
                c2.setQuery(Qy);
                c2.activateDataConnection();
                if (c2.getCursor()!=null) {
                    if (c2.getCursor().getCount()>0) {
                        c2.getCursor().moveToFirst();
                        while (c2.getCursor().getCursor().isAfterLast()== false) {
                            Trackers.Companion.addTrackerData(Entity.Customer, Kind.Edit, c2.getCursor().getString("Codigo"));
                            c2.getCursor().moveToNext();
                        }
                    }
                }
                c2.closeDataConnection();
                c2.destroy();

                cv = new ContentValues();
                cv.put("Tarifa", (hasta));
                c1.modify("tm_Clientes",cv,"Tarifa=?",new String[]{pBasics.Normalize(desde)});

                c1.closeDataConnection();
                c1.destroy();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Acts only when both levels are chosen, and refuses when they are the same. The base
         * methodUnboundOk is called only after ProcesaCambio succeeds.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor ed) {
            fpEditor ED1=getDataViewById("main").EditorCollectionFindByName("Ed_Desde");
            fpEditor ED2=getDataViewById("main").EditorCollectionFindByName("Ed_Hasta");

            String Desde=(String) ED1.GetCurrentValue();
            String Hasta=(String) ED2.GetCurrentValue();
            if (pBasics.isNotNullAndEmpty(Desde) && pBasics.isNotNullAndEmpty(Hasta)) {
                if (pBasics.isEquals(Desde, Hasta)) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Las_tarifas_tienen_que_ser_diferentes_),"", context);
                    return;
                }
                if (!ProcesaCambio(Desde,Hasta)) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_cambiar_la_tarifa_),"", context);
                    return;
                }
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_cambiado_correctamente_),"", context);
                super.methodUnboundOk(sender, ed);
            }
        }
    }

    /**
     * Unbound card that raises, by a percentage, the prices of the selected level for the articles
     * in the chosen families. It uses a single, non-scrolling page layout.
     */
    public class aPriceLevelIncreaseCard extends fpGenericData	{
        /**
         * Family grid built in createFields. ProcesaIncremento reads its selected values through
         * the grid component rather than through this field.
         */
        public fpEditor familiesEditor;

        public aPriceLevelIncreaseCard(Object parentForm, Context context) {
            super(null);
            dataTable="tm_Tarifas";
            keyFields.add("Codigo");
            this.context=context;
            this.setWindowParent(parentForm);
            gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            this.setCardHeight(360);
            this.setCardWidth(620);
            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Label,"Ed_Label",null,320,80,-1,-2,cCommon.getLanguageString(R.string.INFOINCREMENTARTARIFA),null,null,0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Referencia",null,20,220,140,65,cCommon.getLanguageString(R.string.__Incremento),null,"DM_PERCENT_2DEC",0);
            // The card has no data connection of its own, so "familias" must be among the sources
            // the page hands over before createLayout runs.
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid,"Grv_Familias",null,30,220,-1,-1,cCommon.getLanguageString(R.string.Familias),getDataSourceById("familias"),true,"", 0);

            familiesEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Familias");
            familiesEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            familiesEditor.setGridItemsType("Permission");
            familiesEditor.setGridCellsCanDecreaseSize(false);
            familiesEditor.setGridCellsCanIncreaseSize(false);
            familiesEditor.setGridCols(6);
            if (pBasics.isLandscapeCashRegister()) {
                familiesEditor.setGridColsLow(4);
                familiesEditor.setGridVerticalSeparatorDp(5);
                familiesEditor.setGridHorizontalSeparatorDp(5);
            } else {
                familiesEditor.setGridColsLow(2);
            }
            familiesEditor.setGridRows(8);
            familiesEditor.setGridItemsWidth((double) 220);
            familiesEditor.setGridItemsHeight((double) 46);
            // Edit mode lets the user select several families. ProcesaIncremento reads the chosen
            // codes from MultiSelectedValues.
            familiesEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
            familiesEditor.setFieldCode(getDataSourceById("familias").fieldCollectionFindByName("Codigo"));
            familiesEditor.setFieldImage(null);
            familiesEditor.setFieldOrder(null);
            familiesEditor.setFieldSelected(null);
            familiesEditor.setFieldText(getDataSourceById("familias").fieldCollectionFindByName("Nombre"));
            familiesEditor.setGridCanChangeValues(false);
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
         * For each price row of Desde whose article belongs to a selected family, the new price is
         * old + old × Porcentaje / 100, rounded to the currency's decimal places. For example,
         * 2.00 at 12.5 becomes 2.25, and 10.00 at 3.333 becomes 10.3333, rounded to 10.33 with two
         * decimals. A negative percentage lowers prices. If no families are selected, nothing
         * changes and the method still returns true.
         */
        public boolean ProcesaIncremento(String Desde, Double Porcentaje) {
            try {
                fpGenericDataSource c1=new fpGenericDataSource(null);
                c1.setConnectionId("main");
                fpGenericDataSource c2=new fpGenericDataSource(null);
                c2.setConnectionId("main");
                c2.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa='"+sqlText(pBasics.Normalize(Desde))+"'");
                c2.activateDataConnection(false);
                pCursor cursor;
                cursor = c2.getCursor();
                cursor.moveToFirst();
                while (!cursor.getCursor().isAfterLast()) {
                    fpEditGridView g1= (fpEditGridView) ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent();
                    // Each article is looked up by code to read its Familia. Price rows whose
                    // article is missing from tm_Articulos are skipped.
                    c1.setQuery("SELECT * FROM tm_Articulos where Codigo='"+sqlText(cursor.getString("Codigo_Articulo"))+"'");
                    c1.getCursor().moveToFirst();
                    if (c1.getCursor().getCount()>0) {
                        for (String s: g1.MultiSelectedValues) {
                            if (pBasics.isEquals(c1.getCursor().getString("Familia"),s)) {
                                double i1=cursor.getDouble("Importe");
                                double ix=(i1*Porcentaje)/100;
                                ix=i1+ix;
                                ix= cCore.INSTANCE.roundd(ix, cMainObject.INSTANCE.getCurrencyDecimals());
                                ContentValues cv = new ContentValues();
                                cv.put("Importe", ix);
                                c2.modify("tm_TarifasArticulos",cv,"Codigo_Tarifa=? and Codigo_Articulo=?",new String[]{pBasics.Normalize(Desde),cursor.getString("Codigo_Articulo")});
                                Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, Desde, cursor.getString("Codigo_Articulo"));
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                // Refreshes the page's price grid so it shows the raised prices.
                getDataSourceByIdNoCreate("articulos").refreshCursor();
                c1.closeDataConnection();
                c1.destroy();
                c2.closeDataConnection();
                c2.destroy();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Does nothing while the percentage is empty. Porcentaje must parse as a Java double,
         * because Double.valueOf runs here, outside the try block in ProcesaIncremento. The base
         * methodUnboundOk is called only after a successful increase.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor ed) {
            fpEditor ED1=getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");

            String Porcentaje=(String) ED1.GetCurrentValue();
            if (pBasics.isNotNullAndEmpty(Porcentaje)) {
                if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ninguna_tarifa_seleccionada_),"", context);
                    return;
                }
                if (!ProcesaIncremento(getDataSourceById("main").getCursor().getString("Codigo"),Double.valueOf(Porcentaje))) {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_incrementar_la_tarifa_),"", context);
                    return;
                }
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.La_tarifa_se_ha_incrementado_correctamente_),"", context);
                super.methodUnboundOk(sender, ed);
            }
        }
    }
}
