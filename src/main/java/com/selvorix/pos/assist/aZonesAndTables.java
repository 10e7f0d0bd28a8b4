/*
 * Zone and puesto maintenance screen over two data sources on the main connection: "main" reads
 * tm_Zonas and "puestos" reads tm_PuestosConsumo, joined by a subscriber binding that maps zone
 * Codigo onto puesto Zona_Codigo. Two views show them, "main" as button grids and "grid" as a list
 * with columns, and ChangeView actions switch between them. ActionExecuteListener routes toolbar
 * actions to the inner edit, insert and generation cards or to the floor plan dialog. Hooks on the
 * puestos source fill in graphic code and image by type and block deletions the checks reject, and
 * changes are recorded as zone tracker entries.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.forms.fposDialogV3;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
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
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.plan.FlatDesign;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class aZonesAndTables extends fpGenericData {
    public aZonesAndTables(Object page, Context _context, cGenericActivity refForm) {
        super(null);

        this.context=_context;
        // The zone level is keyed by Codigo alone, whereas the puesto card below keys on
        // Zona_Codigo and Codigo together.
        this.keyFields.add("Codigo");

        // The page has to exist before the layers are added; the card caption that instantiatePage
        // sets is what becomes the activity title a few lines below.
        instantiatePage((LinearLayout) page, R.string.Gestion_de_Zonas_y_Puestos_de_Consumo);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(refForm, R.string.Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo, R.string.HELPPUESTOS, "Ayuda___Gestion_de_Zonas_y_Puestos_de_Consumo");
        refForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Areas));
        // Two layers, added in this order; the zone editors and toolbars below pass layer 0 and
        // the puesto ones pass layer 1.
        addLayer(true, 250,false);
        addLayer(true, -1,false);
        this.pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = refForm.getActivityMenu();
        this.drawerMenu = refForm.getDrawerMenu();

        this.activityForm = refForm;
        ((cGenericActivity)this.activityForm).SetTitle(this.getCardCaption());
        // Instance field initializers run before this constructor body, so ActionExecuteListener
        // and the data source hooks declared further down are already assigned at this point.
        this.setOnDataActionAlternative(ActionExecuteListener);
        this.initChangeViewFallback();
    }

    // Gives the listener classes of this package access to the inherited context
    public static Context contextOf(aZonesAndTables tables) {
        return tables.context;
    }

    /**
     * Card for inserting or editing one puesto. It builds no data connection of its own; it works
     * on the data sources the caller hands over with setDataSources, and edits the "puestos"
     * source with zone and code as keys.
     */
    public class aTables_Card extends fpGenericData {

        public String WhereCondition;

        public aTables_Card(Object page, Context _context) {
            super(null);

            dataTable = "tm_PuestosConsumo";
            this.operationID = "puestos";
            this.keyFields.add("Zona_Codigo");
            this.keyFields.add("Codigo");

            this.context=_context;

            this.setWindowParent(page);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(360);
            this.setCardWidth(620);
        }

        @Override
        public void createDataConnection() {}

        @Override
        public void createFields() {
            addEditor("puestos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("puestos").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("puestos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("puestos").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("puestos", pEnum.EditorKindEnum.ComboBox,"Ed_Tipo",null, 20, 200, 160, 65, cCommon.getLanguageString(R.string.Tipo), getDataSourceById("puestos").fieldCollectionFindByName("Tipo"), "DM_TIPO_PUESTO", 0);
            // Only the zone combo differs between insert and edit cards: edit cards build it
            // through the addEditor overload that takes an extra true argument.
            if (this.getCardKind()== pEnum.CardKind.Insert) {
                addEditor("puestos", pEnum.EditorKindEnum.ComboBox,"Ed_Zona", null, 220, 200, 225, 65, cCommon.getLanguageString(R.string.Zona), getDataSourceById("puestos").fieldCollectionFindByName("Zona_Codigo"), "DM_ZONAS", 0);
            } else {
                addEditor("puestos", pEnum.EditorKindEnum.ComboBox,"Ed_Zona", null, 220, 200, 225, 65, cCommon.getLanguageString(R.string.Zona), getDataSourceById("puestos").fieldCollectionFindByName("Zona_Codigo"), "DM_ZONAS", true, 0);
            }

            addEditor("puestos", pEnum.EditorKindEnum.Edit, "Ed_comensales", null, 20, 260, 125, 65, cCommon.getLanguageString(R.string.N_Comensales), getDataSourceById("puestos").fieldCollectionFindByName("NumComensales"), "DM_NUMERIC_0DEC", 0);
            addEditor("puestos", pEnum.EditorKindEnum.Switch, "Ed_Agrupable", null, 220, 274, 200, 65, cCommon.getLanguageString(R.string.Agrupable), getDataSourceById("puestos").fieldCollectionFindByName("Agrupable"), "DM_AGRUPABLE", 0);
        }

        @Override
        public void createFooterBar() {
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createActions() {}

        @Override
        public void createFilterBar() {

        }

        @Override
        public void trackInsert(String dataSource, ContentValues values) {
            // Both inserting and editing a puesto are recorded as an Edit of its zone, keyed by
            // the row's Zona_Codigo rather than the puesto's own code.
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, values.getAsString("Zona_Codigo"));}

        @Override
        public void trackEdit(String dataSource, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, values.getAsString("Zona_Codigo"));
        }
    }

    /**
     * Card for inserting or editing a zone over the shared "main" source. On insert it also shows
     * an unbound number-of-puestos field, which the after-post listener reads to generate that
     * many puestos in the new zone.
     */
    public class aZones_Card extends fpGenericData {

        /**
         * Runs after a zone row is posted, but acts only on insert cards. It reads Ed_Referencia
         * as text, and a value from 1 to 50 generates that many puestos for the code just posted.
         * For example, "12" gives twelve puestos. "0", "51" or non-numeric text, whose parse
         * exception is swallowed, generate none and leave the zone insert unaffected.
         */
        protected fpGenericDataSource.OnAfterPost cZonas_Card_OnAfterPost = new fpGenericDataSource.OnAfterPost() {
            @Override
            public void onAfterPost(pCursor pCursor, ContentValues contentValues, ContentValues contentValues1) {

                if (getCardKind()== pEnum.CardKind.Insert) {
                    String zona = contentValues.getAsString("Codigo");
                    String s = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();

                    if (pBasics.isNotNullAndEmpty(s)) {
                        try {
                            int tableCount = Integer.valueOf(s);
                            if (tableCount > 0 && tableCount < 51) {
                                ProcesaGeneracionPuestos(tableCount, zona);
                            }
                        } catch (Exception e) {

                        }
                    }


                }
            }

        };

        public aZones_Card(Object page, Context _context) {
            super(null);

            dataTable = "tm_Zonas";
            this.keyFields.add("Codigo");

            this.context=_context;

            this.setWindowParent(page);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(420);
            this.setCardWidth(620);
        }

        @Override
        public void createDataConnection() {}

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 140, 350, 65, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tarifa",null, 420, 140, 205, 65, cCommon.getLanguageString(R.string.Tarifa), getDataSourceById("main").fieldCollectionFindByName("Tarifa"), "DM_TARIFAS_VENTA", 0);
            if (this.getCardKind()== pEnum.CardKind.Insert) {
                // This editor is passed no field; only the after-post listener reads its value.
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 160, 65, cCommon.getLanguageString(R.string.Numero_de_Puestos), null, "DM_NUMERIC_0DEC", 0);
            }
        }

        /**
         * Inserts TablesNumber puestos into zone referencia through the shared puestos source.
         * Each row gets the lowest free numeric code reached from the running index and is named
         * after that code. It is type PTO, groupable (S), seats two diners and carries the MESA.01
         * graphic and the mesa01 image. Any exception ends the work and returns false; otherwise
         * the puestos cursor is refreshed and true is returned.
         */
        public boolean ProcesaGeneracionPuestos(int TablesNumber, String referencia) {
            try {
                fpGenericDataSource pTables = getDataSourceById("puestos");
                ContentValues puestoTable = null;

                // zone code with quotes doubled, for use inside SQL literals
                String zoneLiteral = String.valueOf(referencia).replace("'", "''");

                // actualIndex is not advanced after an insert, so each pass starts by probing the
                // code just used and steps past it once the query finds it. With codes 1 and 3
                // already in the zone and TablesNumber 2: pass one probes 1 (taken) and then 2,
                // and inserts "2"; pass two probes 2 and 3 (both taken) and then 4, and inserts
                // "4".
                int actualIndex = 1;
                for (int x = 0; x < TablesNumber; x++) {
                    puestoTable = new ContentValues();
                    String ind = "" + actualIndex;
                    // A fresh data source per pass, on the main connection, serves only as the
                    // existence probe; codes are compared as text, so '10' matches only a stored
                    // "10".
                    fpGenericDataSource sourceTable = new fpGenericDataSource(null);
                    sourceTable.setConnectionId("main");

                    sourceTable.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + zoneLiteral + "' and Codigo = '" + ind + "'");

                    // skip codes already used in this zone
                    while (sourceTable.getCursor().getCount() > 0) {
                        actualIndex++;
                        ind = "" + actualIndex;
                        sourceTable.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + zoneLiteral + "' and Codigo = '" + ind + "'");
                        sourceTable.refreshCursor();
                    }

                    // Zona_Codigo gets the raw zone code; only the SQL literals use the
                    // quote-doubled form.
                    puestoTable.put("Zona_Codigo", referencia);
                    puestoTable.put("Codigo", ind);
                    puestoTable.put("Nombre", ind);
                    puestoTable.put("Tipo", "PTO");
                    puestoTable.put("Agrupable", "S");
                    puestoTable.put("NumComensales", 2);

                    puestoTable.put("Codigo_Grafico", "MESA.01");
                    puestoTable.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById("mesa01", true)));

                    pTables.insert("tm_PuestosConsumo", puestoTable);

                }


                // A single refresh after the loop, so the puestos cursor includes all the new
                // rows.
                pTables.refreshCursor();

                return true;
            } catch (Exception err) {
                return false;
            }
        }

        @Override
        public void manuallyCreateComponents() {
            // The after-post listener lives only between manuallyCreateComponents and
            // manuallyDestroyComponents, so the shared main source stops calling into this card
            // once it is destroyed.
            getDataSourceById("main").addOnAfterPost(cZonas_Card_OnAfterPost);
        }

        @Override
        public void manuallyDestroyComponents() {
            getDataSourceById("main").removeOnAfterPost(cZonas_Card_OnAfterPost);
        }

        @Override
        public void createFooterBar() {
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createActions() {}

        @Override
        public void createFilterBar() {

        }

        @Override
        public void trackInsert(String dataSource, ContentValues values) {
            // Inserting a zone records an Insert under its Codigo; editing it records an Edit.
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Insert, values.getAsString("Codigo"));}

        @Override
        public void trackEdit(String dataSource, ContentValues values) {
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, values.getAsString("Codigo"));
        }
    }

    public LinearLayout pageContainer;
    /**
     * Builds the page inside the given layout and uses its assistpagebody child as the view root;
     * the caption comes from the same string resource as the page title.
     */
    public void instantiatePage(LinearLayout inside, int titleID) {
        pageContainer = createPage(inside, titleID);
        this.viewRoot = pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(titleID));
    }

    @Override
    public void close() {
        // The inherited close runs first; then the page views are removed and the container
        // reference is dropped, and the null check makes a repeated close do nothing here.
        super.close();

        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer=null;
        }
    }

    @Override
    public void createActions() {
        // Default actions for both sources in both views exist only when the installation is not
        // cloud managed; the ChangeView and GoDesigner actions below are added in every case.
        if (!cCore.INSTANCE.isCloudManaged()) {
            createDefaultActions("mainzonas", "main");
            createDefaultActions("mainpuestos", "puestos");
            createDefaultActions("gridzonas", "main");
            createDefaultActions("gridpuestos", "puestos");
        }

        // ChangeView pairs: the main view's ButtonGrid targets "grid", and the grid view's
        // ButtonGridView targets "main".
        this.addAction("main",0,"ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView,"grid");
        this.addAction("grid",0,"ButtonGridView","ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");
        this.addAction("main",0,"GoDesigner","GoDesigner", pEnum.ToolBarAction.Custom,"main");
        this.addAction("grid",0,"GoDesigner","GoDesigner", pEnum.ToolBarAction.Custom,"main");

        if (!cCore.INSTANCE.isCloudManaged()) {
            boolean CommonActionBarWhiteIcons;
            // Picks the Generar icon variant from the theme's CommonActionBarWhiteIcons setting:
            // completar when it is true, completar_black otherwise.
            CommonActionBarWhiteIcons = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "");

            if (CommonActionBarWhiteIcons) {
                this.addAction("mainpuestos",3,"Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"puestos","completar");
                this.addAction("gridpuestos",3,"Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"puestos","completar");
            } else {
                this.addAction("mainpuestos",3,"Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"puestos","completar_black");
                this.addAction("gridpuestos",3,"Generar", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom,"puestos","completar_black");
            }
        }

        getDataActionById("main").actionCollectionFindByName("GoDesigner").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
        getDataActionById("grid").actionCollectionFindByName("GoDesigner").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

        // The Generar and Insert actions exist only when the default actions above were created,
        // so these lookups sit behind the same cloud-managed check.
        if (!cCore.INSTANCE.isCloudManaged()) {
            getDataActionById("mainpuestos").actionCollectionFindByName("Generar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
            getDataActionById("gridpuestos").actionCollectionFindByName("Generar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

            getDataActionById("mainzonas").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Zona));
            getDataActionById("gridzonas").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Zona));
            getDataActionById("mainpuestos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Puesto));
            getDataActionById("gridpuestos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Puesto));
        }
    }

    @Override
    public void createDataConnection() {
        // Both queries order by Nombre on the main connection. The subscriber binds "puestos" to
        // "main" by mapping the zone Codigo onto the puesto Zona_Codigo. The delete guards and the
        // insert and modify hooks are attached after that binding.
        this.addQuery("main", "SELECT * FROM tm_Zonas order by Nombre", "main");
        this.addQuery("puestos","SELECT * FROM tm_PuestosConsumo order by Nombre","main",true);

        fpSubscriber sb = new fpSubscriber();
        sb.setSubscriptorName("name");
        sb.setSubscriptorDestination(this.getDataSourceById("puestos"));
        fpSubscriberSource sbe = sb.AddSource("zona", this.getDataSourceById("main"));
        sbe.AddFieldMap("Codigo", "Zona_Codigo");
        sbe.attachBinding();

        this.getDataSourceById("main").addOnBeforeDelete(beforeDeleteZoneGuard);
        this.getDataSourceById("puestos").addOnBeforeDelete(beforeDeletePuestoGuard);

        this.getDataSourceById("puestos").addOnBeforeModify(beforeModifyHook);
        this.getDataSourceById("puestos").addOnBeforeInsert(beforeInsertHook);
    }

    /**
     * Before a puesto insert, fills Codigo_Grafico and Imagen from its Tipo. PTO gets MESA.01 with
     * the mesa01 image, DEC gets PLANTA.01 with the planta01 image, and any other type keeps the
     * values it came with. The insert is always allowed. The floor plan save removes this hook
     * while it inserts the designer's rows.
     */
    public fpGenericDataSource.OnBeforeInsert beforeInsertHook = new fpGenericDataSource.OnBeforeInsert() {
        @Override
        public boolean onBeforeInsert(pCursor cursor, ContentValues vals) {

            String Tipo = vals.getAsString("Tipo");

            if (pBasics.isEquals("PTO", Tipo)) {
                vals.put("Codigo_Grafico", "MESA.01");
                vals.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById("mesa01", true)));
            }
            if (pBasics.isEquals("DEC", Tipo)) {
                vals.put("Codigo_Grafico", "PLANTA.01");
                vals.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById("planta01", true)));
            }

            return true;
        }
    };

    /**
     * Before a puesto update, resets Codigo_Grafico only when Tipo changes: MESA.01 for PTO,
     * PLANTA.01 for DEC, empty for FLO. Then a PTO row has its Imagen rebuilt from whatever
     * Codigo_Grafico the values now hold, and any other type has Imagen cleared. For example, a
     * DEC puesto changed to PTO gets MESA.01 and the image found for it, while a puesto changed to
     * FLO ends with an empty graphic code and no image. The update is always allowed.
     */
    public fpGenericDataSource.OnBeforeModify beforeModifyHook = new fpGenericDataSource.OnBeforeModify() {
        @Override
        public boolean onBeforeModify(pCursor cursor, ContentValues vals, ContentValues original) {

            // Tipo comes from the edited values, so the image decision below follows the type
            // after the edit.
            String Tipo = vals.getAsString("Tipo");
            String OriginalTipo = original.getAsString("Tipo");
            String ActualTipo = vals.getAsString("Tipo");

            if (!pBasics.isEquals(OriginalTipo, ActualTipo)) {
                if (pBasics.isEquals(ActualTipo, "PTO"))
                    vals.put("Codigo_Grafico", "MESA.01");
                if (pBasics.isEquals(ActualTipo, "DEC"))
                    vals.put("Codigo_Grafico", "PLANTA.01");
                if (pBasics.isEquals(ActualTipo, "FLO"))
                    vals.put("Codigo_Grafico", "");

            }

            if (pBasics.isEquals("PTO", Tipo)) {
                String Codigo_Grafico = vals.getAsString("Codigo_Grafico");

                vals.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById(cCore.INSTANCE.getResourceFromTableImageId(Codigo_Grafico), true)));

            } else {
                vals.putNull("Imagen");
            }

            return true;
        }
    };

    /**
     * Refuses a zone delete, with an alert, while the puestos cursor has any row; that cursor is
     * the one bound to "main" in createDataConnection. An empty cursor lets the delete go ahead.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeleteZoneGuard = new fpGenericDataSource.OnBeforeDelete() {
        public boolean onBeforeDelete(pCursor cursor, ContentValues vals) {
            fpGenericDataSource puestosSource = getDataSourceById("puestos");

            if (puestosSource.getCursor().getCount()>0) {
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_eliminar_una_zonas_que_tiene_puestos__Elimine_primero_los_puestos_), "", context);
                return false;
            } else {
                return true;
            }

        }
    };

    /**
     * Asks cQuestions.CanDeletePuesto about the puesto's zone and code. When the answer is no, the
     * reason left in the holder is shown as a non-modal alert and the delete is cancelled.
     */
    public fpGenericDataSource.OnBeforeDelete beforeDeletePuestoGuard = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor cursor, ContentValues vals) {

            cQuestions.Holder<String> hResponse = new cQuestions.Holder<>(null);
            boolean can = cQuestions.CanDeletePuesto(vals.getAsString("Zona_Codigo"), vals.getAsString("Codigo"), null, hResponse);

            if (!can) {
                fpGatewayMessage gMessage = new fpGatewayMessage(context);
                gMessage.setKind(pEnum.MessageKind.Alert);
                gMessage.setMessage(hResponse.value);
                gMessage.setExtendedInfo("");
                gMessage.RunNoModal();
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * On screens that fail the 8-inch check, the action bar is rebuilt from the toolbars of the
     * current view and the activated layer each time a layer is activated; larger screens build it
     * once in viewInitialized.
     */
    public void layerActivated(int layer) {
        super.layerActivated(layer);
        if (!pBasics.isPlus8Inch())
            ((cGenericActivity) activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(currentId, layer), true);
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createToolBar() {
        // Default toolbars exist only when not cloud managed, and each is tied to a view and a
        // layer (0 for zones, 1 for puestos). Adding Generar relies on createActions having
        // already created that action in the mainpuestos and gridpuestos collections.
        if (!cCore.INSTANCE.isCloudManaged()) {
            createDefaultToolBar("mainzonas", "main", "mainzonas", 0, "main");
            createDefaultToolBar("mainpuestos", "puestos", "mainpuestos", 1, "main");
            createDefaultToolBar("gridzonas", "main", "gridzonas", 0, "grid");
            createDefaultToolBar("gridpuestos", "puestos", "gridpuestos", 1, "grid");

            this.toolBarAddAction("mainpuestos", this.getDataActionById("mainpuestos").actionCollectionFindByName("Generar"));
            this.toolBarAddAction("gridpuestos", this.getDataActionById("gridpuestos").actionCollectionFindByName("Generar"));
        }
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFields() {

        // Codigo on each source gets a next-value domain, NEXT_ZONA or NEXT_PUESTO; further down,
        // Tipo defaults to PTO and Agrupable to S.
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ZONA");
        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Tarifa", "DM_TARIFAS_VENTA", true, false);
        // The main view shows zones as an imageless single-column button grid with single
        // selection, coded by Codigo and labelled by Nombre.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Zonas", null,50, 130,  -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), getDataSourceById("main"), true, "", 0);
        fpEditor pEdit = getDataViewById("main").EditorCollectionFindByName("Grv_Zonas");
        pEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        pEdit.setGridItemsType("Imageless");

        pEdit.setGridCellsCanDecreaseSize(false);
        pEdit.setGridCellsCanIncreaseSize(false);
        pEdit.setGridCols(1);
        pEdit.setGridColsLow(2);
        pEdit.setGridRows(10);
        pEdit.setGridItemsWidth(100);
        pEdit.setGridItemsHeight(100);
        pEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);


        pEdit.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(pEdit, null, null, null);
        pEdit.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        pEdit.setGridCanChangeValues(false);

        pEdit.setGridShowEmptyBody("EMPTY_VIEW_ZONES_GRID_BODY");

        addField("puestos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PUESTO");
        addField("puestos", "Zona_Codigo", "DM_CODIGO_20", true, false);
        addField("puestos", "Nombre", "DM_NOMBRE_60", true, false);
        addField("puestos", "Tipo", "DM_TIPO_PUESTO", true, false,"PTO");
        addField("puestos", "NumComensales", "DM_NUMERIC_0DEC", false, false);
        addField("puestos", "Agrupable", "DM_AGRUPABLE", true, false,"S");


        addField("puestos", "Imagen", "DM_IMAGEN", false, false);

        // The designer button exists only for PRO or SERVER licences that have the advanced core
        // upgrade. Its click action is wired further down behind the same check, because that
        // lookup needs the button to exist.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.PRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonDesigner", null, 160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano), getDataSourceById("main"), false, "",1);
            }
        }

        // Puestos appear as image buttons: seven columns, cells that may grow or shrink, images
        // drawn at 0.6 scale, ordered by text.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Puestos", null,300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Puestos), getDataSourceById("puestos"), false, "",1);
        pEdit = getDataViewById("main").EditorCollectionFindByName("Grv_Puestos");
        pEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        pEdit.setGridItemsType("Button");

        pEdit.setGridCellsCanDecreaseSize(true);
        pEdit.setGridCellsCanIncreaseSize(true);
        pEdit.setGridCols(7);
        pEdit.setGridColsLow(2);
        pEdit.setGridRows(5);
        pEdit.setGridItemsWidth(75);
        pEdit.setGridItemsHeight(100);

        pEdit.setGridItemsImageScale(0.600);


        pEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        pEdit.setFieldCode(getDataSourceById("puestos").fieldCollectionFindByName("Codigo"));
        pEdit.setFieldImage(getDataSourceById("puestos").fieldCollectionFindByName("Imagen"));
        pEdit.setFieldOrder(null);
        pEdit.setFieldSelected(null);
        pEdit.setFieldText(getDataSourceById("puestos").fieldCollectionFindByName("Nombre"));
        pEdit.setGridCanChangeValues(false);
        pEdit.setGridRoundedElements(false);

        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.PRO || cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                getDataViewById("main").EditorCollectionFindByName("Bt_ButtonDesigner").setActionOnClick(getDataActionById("main").actionCollectionFindByName("GoDesigner"));
            }
        }

        pEdit.setGridShowEmptyBody("EMPTY_VIEW_PUESTOS_GRID_BODY");

        // The grid view repeats the zone list, but with SelectionONEPLUS instead of SelectionONE.
        addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Zonas", null,0, 0,  -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), getDataSourceById("main"), true, "", 0);
        pEdit = getDataViewById("grid").EditorCollectionFindByName("Grv_Zonas");
        pEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        pEdit.setGridItemsType("Imageless");

        pEdit.setGridCellsCanDecreaseSize(false);
        pEdit.setGridCellsCanIncreaseSize(false);
        pEdit.setGridCols(1);
        pEdit.setGridColsLow(2);
        pEdit.setGridRows(10);
        pEdit.setGridItemsWidth(100);
        pEdit.setGridItemsHeight(100);
        pEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        pEdit.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
        EditorFieldSetter.setEditorFields(pEdit, null, null, null);
        pEdit.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
        pEdit.setGridCanChangeValues(false);

        pEdit.setGridShowEmptyBody("EMPTY_VIEW_ZONES_GRID_BODY");

        if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.PRO) || (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER)) {
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonViewDesigner", null, 160, 90, 100, 60, cCommon.getLanguageString(R.string.Plano), getDataSourceById("main"), false, "",1);
            }
        }
        // In the grid view puestos form a data grid whose columns are the code, name and diners
        // editors attached to Gr_Puestos.
        pEdit = addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Puestos", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Puestos), getDataSourceById("puestos"), true, "",1);

        pEdit.setGridShowEmptyBody("EMPTY_VIEW_PUESTOS_GRID_BODY");
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("puestos").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",1);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("puestos").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",1);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_NumComensales", getDataViewById("grid").EditorCollectionFindByName("Gr_Puestos"), 50, 210, 100, cCommon.getLanguageString(R.string.Comensales), getDataSourceById("puestos").fieldCollectionFindByName("NumComensales"), "DM_NUMERIC_0DEC",1);
        if ((cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.PRO) || (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER)) {
            if (cLicenseManager.isCoreAdvancedUpgrade()) {
                getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonViewDesigner").setActionOnClick(getDataActionById("grid").actionCollectionFindByName("GoDesigner"));
            }
        }
    }

    /**
     * Handles the screen's actions by kind and source. Edit and Insert open the matching zone or
     * puesto card over the shared data sources, and Custom dispatches GoDesigner and Generar by
     * action code. It returns true for those three kinds and false for any other.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction pAction) {

            switch (pAction.getToolBarAction()) {
                case Edit:
                    if (pBasics.isEquals(pAction.getDataSourceId(), "main")) {
                        aZones_Card f = new aZones_Card(getWindowParent(), context);
                        f.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Zona_existente).toUpperCase());
                        // Edit card captions are read from the current row's Codigo and Nombre, so
                        // the cursor must be on the record being edited.
                        f.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                        f.setCardKind(pEnum.CardKind.Edit);
                        f.setCardParent(getWindowParent());
                        f.setDataSources(getDataSources());
                        f.createLayout("main");
                    }
                    if (pBasics.isEquals(pAction.getDataSourceId(), "puestos")) {
                        aTables_Card f = new aTables_Card(getWindowParent(), context);
                        f.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Puesto_existente).toUpperCase());
                        f.setCardCaption(getDataSourceById("puestos").getCursor().getString("Codigo") + " - " + getDataSourceById("puestos").getCursor().getString("Nombre"));
                        f.setCardKind(pEnum.CardKind.Edit);
                        f.setCardParent(getWindowParent());
                        f.setDataSources(getDataSources());
                        f.createLayout("puestos");
                    }
                    return true;
                case Insert:
                    if (pBasics.isEquals(pAction.getDataSourceId(), "main")) {
                        // A core licence without the database_upgrade add-on may not add a zone
                        // once is2PuestosCreated reports true; an alert is shown and the action
                        // still counts as handled.
                        if (cLicenseManager.isLicenseCore() &&
                                !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                            if (cCommon.is2PuestosCreated()) {
                                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.CORE_ZONAS_CANT_CREATE), "");
                                return true;
                            }
                        }

                        aZones_Card f = new aZones_Card(getWindowParent(), context);
                        f.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Zona));
                        f.setCardKind(pEnum.CardKind.Insert);
                        f.setCardParent(getWindowParent());
                        f.setDataSources(getDataSources());
                        f.createLayout("main");
                    }
                    if (pBasics.isEquals(pAction.getDataSourceId(), "puestos")) {
                        aTables_Card f = new aTables_Card(getWindowParent(), context);
                        f.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Puesto));
                        f.setCardKind(pEnum.CardKind.Insert);
                        f.setCardParent(getWindowParent());
                        f.setDataSources(getDataSources());
                        f.createLayout("puestos");
                    }
                    return true;

                case Custom:
                    if (pBasics.isEquals(pAction.getCode(), "GoDesigner"))
                        openDesigner();
                    if (pBasics.isEquals(pAction.getCode(), "Generar"))
                        generatePuestos();
                    return true;

            }
            return false;
        }
    };

    /**
     * Opens the floor plan only when the zone cursor sits on a row (position 0 or more). With no
     * selection, for example position -1 on an empty zone list, an alert is shown instead.
     */
    public void openDesigner() {
        if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
            showFloorPlanDialog(getDataSourceById("main").getCursor().getString("Codigo"));
        } else {
            fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_), "", context);
        }
    }

    /**
     * Uses the same selection check, then opens an unbound generation card over the shared data
     * sources.
     */
    public void generatePuestos() {
        if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
            aTableGeneration_Card f = new aTableGeneration_Card(getWindowParent(), context);
            f.setCardCaption(cCommon.getLanguageString(R.string.Generar_Puestos));
            f.setCardKind(pEnum.CardKind.Unbound);
            f.setCardParent(getWindowParent());
            f.setDataSources(getDataSources());
            f.createLayout("main");
        } else {
            fpGenericCommon.INSTANCE.ShowMessageOneButton(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ninguna_Zona_seleccionada_), "", context);
        }
    }

    /**
     * Builds a floor plan dialog with OK and Cancel footer buttons and feeds a FlatDesign with
     * every row of the puestos cursor. The design requests new puestos through NewElementListener.
     * After confirmation, OK replaces all stored puestos of the current zone row with the design's
     * rows. After confirmation, Cancel refreshes the puestos cursor and closes the dialog.
     */
    public final void showFloorPlanDialog(String referencia) {

        fposDialogV3 fDialog;

        fDialog = new fposDialogV3(context);
        fDialog.setDialogKind(pEnum.fposDialogKind.Plano);

        String cCaption = fpGenericCommon.INSTANCE.getMasterLanguageString("EDICION_PLANO");
        fDialog.setCaption(cCaption);

        fpEditButtonSimple btOk = new fpEditButtonSimple(context);
        fpEditor preComp = new fpEditor();
        preComp.setWebClass("MODIFY");
        btOk.setEditor(preComp);
        btOk.setCaption(fpGenericCommon.INSTANCE.getMasterLanguageString("Aceptar"));
        btOk.CreateVisualComponent();

        fDialog.AddFooterComponent(btOk);

        fpEditButtonSimple btCancel = new fpEditButtonSimple(context);
        fpEditor preComp2 = new fpEditor();
        preComp2.setWebClass("CANCEL");
        btCancel.setEditor(preComp2);

        btCancel.setCaption(fpGenericCommon.INSTANCE.getMasterLanguageString("Cancelar"));
        btCancel.CreateVisualComponent();
        fDialog.AddFooterComponent(btCancel);

        fDialog.CreateView();
        fDialog.SetFooterDimension(2, 1);
        fDialog.EndFooter();

        ArrayList<ContentValues> Elements=new ArrayList<>();
        ContentValues element;

        // Copies each row from the first onward and stops at after-last. The walk leaves the
        // puestos cursor past its last row, which the cleanup listeners and the cancel path later
        // reset.
        getDataSourceById("puestos").getCursor().moveToFirst();
        do {
            if (!getDataSourceById("puestos").getCursor().getCursor().isAfterLast()) {
                element=pBasics.getRecord(getDataSourceById("puestos").getCursor().getCursor());
                Elements.add(element);
                getDataSourceById("puestos").getCursor().moveToNext();
            } else {
                break;
            }
        } while (true);

        FlatDesign design = new FlatDesign(context, fDialog.bodyfix, Elements);

        // The listener receives this screen and the design, so an element created in the designer
        // opens a puesto insert card and its inserted values come back into this design.
        design.setOnFlatDesignListener(new NewElementListener(this,design));

        btOk.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor edit) {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_guardar_los_cambios_realizados_),
                        context);
                question.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {

                            // The old rows are deleted through a temporary data source on the main
                            // connection, with the zone code bound as a parameter, so the hooks
                            // registered on the screen's puestos source are not involved. That
                            // source is closed and destroyed right after.
                            fpGenericDataSource sourceTemp = DataSourceFactory.createDataSource(null, "main");
                            sourceTemp.activateDataConnection(false);
                            sourceTemp.delete("tm_PuestosConsumo", "Zona_Codigo = ?", new String[]{getDataSourceById("main").getCursor().getString("Codigo")});
                            sourceTemp.closeDataConnection();
                            sourceTemp.destroy();

                            // beforeInsertHook is detached while the designer's rows are inserted,
                            // so it does not replace their Codigo_Grafico and Imagen; it is
                            // attached again after the refresh.
                            getDataSourceById("puestos").removeOnBeforeInsert(beforeInsertHook);

                            for (ContentValues element : design.getContentValues()) {
                                getDataSourceById("puestos").insert("tm_PuestosConsumo",element);
                            }

                            getDataSourceById("puestos").refreshCursor();

                            getDataSourceById("puestos").addOnBeforeInsert(beforeInsertHook);

                            // The whole save is recorded as one Edit of the zone.
                            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, getDataSourceById("main").getCursor().getString("Codigo"));

                            fDialog.dismiss();
                        }
                    }
                });
                question.RunNoModal();
            }
        });

        final aZonesAndTables self = this;

        // A confirmed cancel writes nothing; it refreshes the puestos cursor and dismisses the
        // dialog.
        btCancel.setOnControlClickListener((sender,edit)->{
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_),
                        context);
                question.setOnDialogResult((senderQuestion,result)->{
                    if (result == pQuestion.DialogResult.OK) {
                        self.getDataSourceById("puestos").refreshCursor();
                        fDialog.dismiss();
                    }
                });
                question.RunNoModal();
        });

        fDialog.show();
    }

    /**
     * Unbound card that asks for a number of puestos and generates them in the zone currently
     * selected on the screen, read from the shared "main" source.
     */
    public class aTableGeneration_Card extends fpGenericData {

        public String WhereCondition;
        public fpEditor pageEditor;

        public aTableGeneration_Card(Object page, Context _context) {
            super(null);

            dataTable = "tm_Puestos";
            this.keyFields.add("Codigo");

            this.context=_context;

            this.setWindowParent(page);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(360);
            this.setCardWidth(620);
        }

        @Override
        public void createDataConnection() {
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Label,"Ed_Label",  null,20, 80, 340, 100, cCommon.getLanguageString(R.string.INFOGENERARPUESTOS), null, null, 0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia", null, 20, 220, 160, 65, cCommon.getLanguageString(R.string.Numero_de_Puestos), null, "DM_NUMERIC_0DEC", 0);

        }

        /**
         * Same generation steps as the zone card's method, but the zone comes from the current
         * main row and the run is tracked as an Edit of that zone. With no zone selected it only
         * refreshes and returns true, inserting nothing.
         */
        public boolean ProcesaGeneracionPuestos(int TablesNumber) {
            try {
                fpGenericDataSource pTables = getDataSourceById("puestos");
                ContentValues puestoTable = null;

                // without a selected zone nothing is generated
                if (getDataSourceById("main").getCursor().getCursor().getPosition() < 0) {
                    pTables.refreshCursor();
                    return true;
                }

                String referencia = getDataSourceById("main").getCursor().getString("Codigo");
                // zone code with quotes doubled, for use inside SQL literals
                String zoneLiteral = String.valueOf(referencia).replace("'", "''");
                int actualIndex = 1;
                for (int x = 0; x < TablesNumber; x++) {
                    puestoTable = new ContentValues();
                    String ind = "" + actualIndex;
                    fpGenericDataSource sourceTable = new fpGenericDataSource(null);
                    sourceTable.setConnectionId("main");

                    sourceTable.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + zoneLiteral + "' and Codigo = '" + ind + "'");

                    // skip codes already used in this zone
                    while (sourceTable.getCursor().getCount() > 0) {
                        actualIndex++;
                        ind = "" + actualIndex;
                        sourceTable.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + zoneLiteral + "' and Codigo = '" + ind + "'");
                        sourceTable.refreshCursor();
                    }

                    puestoTable.put("Zona_Codigo", referencia);
                    puestoTable.put("Codigo", ind);
                    puestoTable.put("Nombre", ind);
                    puestoTable.put("Tipo", "PTO");
                    puestoTable.put("Agrupable", "S");
                    puestoTable.put("NumComensales", 2);

                    puestoTable.put("Codigo_Grafico", "MESA.01");
                    puestoTable.put("Imagen", pBasics.getBytesFromDrawable(cCore.INSTANCE.getTableImageById("mesa01", true)));

                    pTables.insert("tm_PuestosConsumo", puestoTable);

                }

                // Tracked once per run, after all inserts.
                Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, referencia);

                pTables.refreshCursor();

                return true;
            } catch (Exception err) {
                return false;
            }
        }

        /**
         * Parses Ed_Referencia with Integer.parseInt; empty text and text that fails to parse both
         * show the enter-the-number alert. No upper bound applies here, and "0" or a negative
         * number runs no pass yet still reports success. The inherited OK handling is called only
         * after a successful generation.
         */
        @Override
        public void methodUnboundOk(Object sender, fpEditor pwController) {
            fpEditor editReferencia = getDataViewById("main").EditorCollectionFindByName("Ed_Referencia");
            try {
                String cNumComensales = (String) editReferencia.GetCurrentValue();

                if (pBasics.isNotNullAndEmpty(cNumComensales)) {
                    boolean ok;
                    int num = Integer.parseInt((String) editReferencia.GetCurrentValue());

                    ok = ProcesaGeneracionPuestos(num);

                    if (!ok) {
                        fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Se_ha_producido_un_fallo_al_intentar_crear_los_puestos_), "", context);
                    } else {
                        fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Los_puestos_se_han_creado_correctamente_), "", context);
                        super.methodUnboundOk(sender, pwController);
                    }
                } else {
                    fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_), "", context);
                }
            } catch (Exception err) {
                fpGenericCommon.INSTANCE.ShowMessage(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Introduzca_el_numero_de_puestos_a_crear_), "", context);
            }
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
        public void createFilterBar() {
        }
    }

    /**
     * A delete from "main" records a zone Delete by Codigo; a delete from any other source, here
     * puestos, records an Edit of the zone named in Zona_Codigo.
     */
    @Override
    public void trackDelete(String dataSource, ContentValues values) {
        if (pBasics.isEqualsIgnoreCase("main", dataSource))
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Delete, values.getAsString("Codigo"));
        else {
            Trackers.Companion.addTrackerData(Entity.Zone, Kind.Edit, values.getAsString("Zona_Codigo"));
        }
    }

    /**
     * On screens that pass the 8-inch check, the action bar is built once from the toolbars of the
     * current view; smaller screens rebuild it per layer in layerActivated.
     */
    @Override
    public void viewInitialized() {
        super.viewInitialized();

        if (pBasics.isPlus8Inch()) {
            ((cGenericActivity) activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(currentId));
        }
    }

    /**
     * Enables the activity's change-view control and routes its actions here. A ChangeView action
     * runs ButtonGrid and sets the picture aa_buttons when the current view is "main"; in any
     * other view it runs ButtonGridView and sets aa_grid. Other codes and null actions are
     * ignored.
     */
    private void initChangeViewFallback() {
        ((cGenericActivity)this.activityForm).setChangeViewEnabled(true);
        ((cGenericActivity)this.activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                if (action != null) {
                    if (pBasics.isEquals("ChangeView", action.getCode())) {
                        if (pBasics.isEquals("main", currentId)) {
                            getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);
                            ((cGenericActivity) activityForm).setActionPicture(action, "aa_buttons");
                        } else {
                            getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);
                            ((cGenericActivity) activityForm).setActionPicture(action, "aa_grid");
                        }
                    }
                }
            }
        });
    }

}
