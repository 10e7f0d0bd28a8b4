/*
 * Manages the point-of-sale user list. It is a screen over the rows of ts_Usuarios, apart from the
 * ADMIN and KIOSK codes, shown either as a button grid (view "main") or as a column grid (view
 * "grid"), each next to a grid of the selected user's permissions. The "permisosusuario" source is
 * bound to the users source through a subscriber that maps Codigo to Codigo_Usuario. Listeners on
 * the users source rebuild a new user's permission rows after insert, and check and remove them
 * before delete. Insert and Edit actions open the inner aEmployeeCard, which fills the card code
 * from magnetic or PRX readers and validates a row before it is posted. Inserts, edits, deletes
 * and permission changes are each recorded as Employee entries through Trackers.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.fpEditGridViewPermissionItems;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.util.Random;

/**
 * Its create* overrides declare the fields, editors, queries, actions and toolbars of the "main"
 * and "grid" views. ActionExecuteListener and the fallback set up in setupChangeViewAction handle
 * the actions those views raise.
 */
public class aEmployees extends fpGenericData {
    /**
     * Root layout returned by createPage. close() empties it and sets it to null, so it must not
     * be used after close.
     */
    public LinearLayout pageView;

    // Escapes single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, so callers concatenating the result get the text "null".
        // Otherwise every quote is doubled, for example ab'c becomes ab''c.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the page inside parent and captions it with the language string for CaptionId.
     */
    public void instantiatePage(LinearLayout parent, int CaptionId) {
        pageView = createPage(parent, CaptionId);
        // viewRoot is looked up inside the page just created, so createPage must run first. The
        // cast assumes R.id.assistpagebody is a RelativeLayout in that page.
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);

        setCardCaption(cCommon.getLanguageString(CaptionId));
    }

    @Override
    public void close() {
        // The parent close runs before the page views are torn down. The null check lets close be
        // called again after pageView has been cleared.
        super.close();

        if (pageView!=null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView=null;
        }
    }

    @Override
    public Boolean canClose() {
        // In kiosk mode the list may be left empty. Otherwise closing needs at least one row in
        // the "main" cursor. That query hides ADMIN and KIOSK, and in some configurations training
        // users too, so a table holding only ADMIN counts as zero rows and the close is refused
        // with an alert.
        Boolean seguimos =true;
        if (!cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            if (getDataSourceById("main").getCursor().getCursor().getCount()<=0) {
                MessageDialogs.showAlert(new fpGatewayMessage(this.context), pEnum.MessageKind.Alert, R.string.Debe_crear_como_minimo_un_usuario_, "");
                seguimos=false;
            }
        }

        // cDBUsers.clearPermissions runs only on the path where closing goes ahead. A refused
        // close leaves it untouched.
        if (seguimos) cDBUsers.clearPermissions();
        return seguimos;
    }

    /**
     * Runs once the views exist, which is when the permission grids have components to receive
     * their item sets.
     */
    @Override
    public void viewInitialized() {
        fpEditor edit;
        // Each view carries its own Grv_PermisosUsuario editor, so each is given a fresh item set
        // from its own buildPermissionItems call. An editor whose component has not been created
        // is skipped rather than cast.
        edit = getDataViewById("main").EditorCollectionFindByName("Grv_PermisosUsuario");
        if (edit.getComponentReference()!=null) {
            ((fpGatewayEditGridView) edit.getComponentReference()).setButtons(buildPermissionItems());
        }

        edit = getDataViewById("grid").EditorCollectionFindByName("Grv_PermisosUsuario");
        if (edit.getComponentReference()!=null) {
            ((fpGatewayEditGridView) edit.getComponentReference()).setButtons(buildPermissionItems());
        }
    }

    /**
     * Declares the users fields, the users button grid, the permission grid of both views and the
     * column grid of the "grid" view. Editors look up fields by name, so fields must be added
     * before the editors that reference them.
     */
    @Override
    public void createFields() {
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_USUARIO");
        addField("main", "Nombre", "DM_NOMBRE_60", true, false);
        addField("main", "Direccion", "DM_NOMBRE_60", false, false);
        addField("main", "Poblacion", "DM_NOMBRE_60", false, false);
        addField("main", "CPostal", "DM_NOMBRE_5", false, false);
        addField("main", "Provincia", "DM_NOMBRE_30", false, false);
        addField("main", "Telefono", "DM_NOMBRE_20", false, false);
        addField("main", "Password", "DM_PASSWORD_100", false, false);
        addField("main", "Mano", "DM_MANO_USUARIO", true, false, "L");
        addField("main", "Estado", "DM_ESTADO", true, false, "A");
        // The same test appears in createDataConnection and in the card's createFields. Training
        // is allowed only when NO_TRAINING is off and the fiscal engine is not Belgium. In that
        // case TipoAcceso uses DM_TIPO_ACCESO; otherwise it uses DM_TIPO_ACCESO_NO_TRAINING, and
        // the list query also hides 'T' rows. Changing one place without the others lets the
        // domain and the row filter disagree.
        if ((!fpRegionData.getConfigBoolean("NO_TRAINING"))&&(!(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)))
            addField("main", "TipoAcceso", "DM_TIPO_ACCESO", true, false, "N");
        else
            addField("main", "TipoAcceso", "DM_TIPO_ACCESO_NO_TRAINING", true, false, "N");

        addField("main", "Imagen", "DM_IMAGEN", false, false);
        addField("main", "CodigoTarjeta", "DM_CODIGO_50", false, false, false);
        // SSOC exists only in the Belgian region. The card adds its editor, and beforePostListener
        // validates it, under the same IsRegionBelgica test.
        if (cCommon.IsRegionBelgica()) {
            addField("main", "SSOC", "DM_NOMBRE_20", true, false, false);
        }

        // Both branches build the same Grv_Usuarios button grid and differ only in column count: 6
        // columns on screens of 12 inches or more, 5 otherwise. An edit to one branch must be
        // repeated in the other.
        if (pBasics.isPlus12Inch()) {
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Usuarios", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios), getDataSourceById("main"), true, "", 0);
            fpEditor gridEdit = getDataViewById("main").EditorCollectionFindByName("Grv_Usuarios");
            gridEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            gridEdit.setGridItemsType("Button");
            gridEdit.setGridCellsCanDecreaseSize(true);
            gridEdit.setGridCellsCanIncreaseSize(true);

            gridEdit.setGridCols(6);
            // A landscape cash register gets grid separators of 5. Any other device instead gets a
            // low-column count of 2.
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(
                        gridEdit,
                        5,
                        5,
                        5
                );
            } else
                gridEdit.setGridColsLow(2);

            gridEdit.setGridRows(4);
            gridEdit.setGridItemsWidth(100D);
            gridEdit.setGridItemsHeight(100D);
            gridEdit.setGridElementTextLines(2);
            gridEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

            // The buttons take their code, image, selected state and text from Codigo, Imagen,
            // Estado and Nombre of the users source. No order field is set, and
            // EMPTY_VIEW_USERS_GRID_BODY is the empty-body key.
            gridEdit.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
            gridEdit.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
            gridEdit.setFieldOrder(null);
            gridEdit.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
            gridEdit.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
            gridEdit.setGridShowEmptyBody("EMPTY_VIEW_USERS_GRID_BODY");
        } else {
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Usuarios", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios), getDataSourceById("main"), true, "", 0);
            fpEditor gridEdit = getDataViewById("main").EditorCollectionFindByName("Grv_Usuarios");
            gridEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            gridEdit.setGridItemsType("Button");
            gridEdit.setGridCellsCanDecreaseSize(true);
            gridEdit.setGridCellsCanIncreaseSize(true);

            gridEdit.setGridCols(5);
            // Same device split as in the other branch: separators of 5 on a landscape cash
            // register, a low-column count of 2 elsewhere.
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(
                        gridEdit,
                        5,
                        5,
                        5
                );
            } else
                gridEdit.setGridColsLow(2);

            gridEdit.setGridRows(4);
            gridEdit.setGridItemsWidth(100D);
            gridEdit.setGridItemsHeight(100D);
            gridEdit.setGridElementTextLines(2);
            gridEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

            gridEdit.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
            gridEdit.setFieldImage(getDataSourceById("main").fieldCollectionFindByName("Imagen"));
            gridEdit.setFieldOrder(null);
            gridEdit.setFieldSelected(getDataSourceById("main").fieldCollectionFindByName("Estado"));
            gridEdit.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
            gridEdit.setGridShowEmptyBody("EMPTY_VIEW_USERS_GRID_BODY");
        }

        // Each permission row links a user code to a permission code with its own Estado, which
        // defaults to "A". Unbound_Nombre_Permiso is declared against Codigo_Permiso with the
        // DM_PERMISOS domain.
        addField("permisosusuario", "Codigo_Usuario", "DM_CODIGO_20", true, false);
        addField("permisosusuario", "Codigo_Permiso", "DM_CODIGO_20", true, false);
        addField("permisosusuario", "Estado", "DM_ESTADO", true, false, "A");
        addField("permisosusuario", "Unbound_Nombre_Permiso", "DM_PERMISOS", false, false, true, "Codigo_Permiso");

        // The permission grid is fixed at one column of eight rows, and its cells neither grow nor
        // shrink. No field is mapped to code, image, text or selection, because its content is the
        // item set that viewInitialized attaches. It is enabled for value changes, and its
        // captions are marked for translation.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_PermisosUsuario", null, 700, 130, -1, -1, cCommon.getLanguageString(R.string.Permisos_del_Usuario), getDataSourceById("permisosusuario"), true, "", 1).setHideCaption(true).setNoCaption(true);
        fpEditor gridEdit = getDataViewById("main").EditorCollectionFindByName("Grv_PermisosUsuario");
        gridEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        gridEdit.setGridViewKind(pEnum.GridViewKind.Permissions);
        gridEdit.setGridItemsType("Permission");
        gridEdit.setGridCellsCanDecreaseSize(false);
        gridEdit.setGridCellsCanIncreaseSize(false);
        gridEdit.setGridCols(1);
        gridEdit.setGridColsLow(1);
        gridEdit.setGridRows(8);
        gridEdit.setGridItemsWidth(220D);
        gridEdit.setGridItemsHeight(46D);
        gridEdit.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        gridEdit.setFieldCode(null);
        gridEdit.setFieldImage(null);
        gridEdit.setFieldOrder(null);
        gridEdit.setFieldSelected(null);
        gridEdit.setFieldText(null);
        gridEdit.setGridCanChangeValues(true);
        gridEdit.setMustBeTranslated(true);
        gridEdit.setGridShowEmptyBody("EMPTY_VIEW_USER_PERMISSIONS_GRID_BODY");

        // The "grid" view lists the same users source in a plain grid. It has three column editors
        // parented to Gr_Usuarios: code, name and state.
        addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Usuarios", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Usuarios), getDataSourceById("main"), true, "", 0).setGridShowEmptyBody("EMPTY_VIEW_USERS_GRID_BODY");

        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", getDataViewById("grid").EditorCollectionFindByName("Gr_Usuarios"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

        // Repeats the "main" permission grid for the "grid" view. viewInitialized finds each one
        // by the same name in its own view, so their settings are kept in step by hand.
        addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_PermisosUsuario", null, 700, 130, -1, -1, cCommon.getLanguageString(R.string.Permisos_del_Usuario), getDataSourceById("permisosusuario"), true, "", 1).setHideCaption(true).setNoCaption(true);
        fpEditor gridEditPU = getDataViewById("grid").EditorCollectionFindByName("Grv_PermisosUsuario");
        gridEditPU.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        gridEditPU.setGridViewKind(pEnum.GridViewKind.Permissions);
        gridEditPU.setGridItemsType("Permission");
        gridEditPU.setGridCellsCanDecreaseSize(false);
        gridEditPU.setGridCellsCanIncreaseSize(false);
        gridEditPU.setGridCols(1);
        gridEditPU.setGridColsLow(1);
        gridEditPU.setGridRows(8);
        gridEditPU.setGridItemsWidth(220D);
        gridEditPU.setGridItemsHeight(46D);
        gridEditPU.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        gridEditPU.setFieldCode(null);
        gridEditPU.setFieldImage(null);
        gridEditPU.setFieldOrder(null);
        gridEditPU.setFieldSelected(null);
        gridEditPU.setFieldText(null);
        gridEditPU.setGridCanChangeValues(true);
        gridEditPU.setMustBeTranslated(true);
        gridEditPU.setGridShowEmptyBody("EMPTY_VIEW_USER_PERMISSIONS_GRID_BODY");
    }

    /**
     * Builds the permission tree used by both permission grids. It has seven sections, GROUP_01 to
     * GROUP_07, with section numbers 0 to 6. Each section's items carry a trailing number that
     * restarts at zero. The 45 items use each code from "1" to "45" exactly once, and the list
     * order does not follow the codes. A new item needs a code not already used here, plus the
     * next trailing number in its section. Captions are resolved through cCommon.getLanguageString
     * each time this runs.
     */
    public final fpEditGridViewPermissionItems buildPermissionItems() {
        fpEditGridViewPermissionItems items = new fpEditGridViewPermissionItems();
        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_01", cCommon.getLanguageString("GR_Accesos"), 0);
        items.addItem("GROUP_01", "2",  cCommon.getLanguageString("Estadísticas"), 0);
        items.addItem("GROUP_01", "9",  cCommon.getLanguageString("Documentos"), 1);
        items.addItem("GROUP_01", "10", cCommon.getLanguageString("Utilidades"), 2);
        items.addItem("GROUP_01", "17", cCommon.getLanguageString("Configurar el programa"), 3);
        items.addItem("GROUP_01", "1",  cCommon.getLanguageString("Cierre de Caja ( Informe Z )"), 4);
        items.addItem("GROUP_01", "24",  cCommon.getLanguageString("PERMISO_Z"), 5);
        items.addItem("GROUP_01", "25",  cCommon.getLanguageString("P_EXTERNALAPPS"), 6);
        items.addItem("GROUP_01", "26",  cCommon.getLanguageString("P_ANDROIDCONFIG"), 7);


        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_02", cCommon.getLanguageString("GR_Edicion_de_datos"), 1);
        items.addItem("GROUP_02", "6", cCommon.getLanguageString("Modificar Clientes"), 0);
        items.addItem("GROUP_02", "7", cCommon.getLanguageString("Modificar Usuarios"), 1);
        items.addItem("GROUP_02", "37",  cCommon.getLanguageString("P_CREATEDISCOUNTS"), 2);
        items.addItem("GROUP_02", "35",  cCommon.getLanguageString("P_CONFIGUREFEES"), 3);
        items.addItem("GROUP_02", "43",  cCommon.getLanguageString("P_CLOUD"), 4);
        items.addItem("GROUP_02", "44",  cCommon.getLanguageString("P_BUNDLES"), 5);


        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_03", cCommon.getLanguageString("GR_Pasarelas_de_pago"), 2);
        items.addItem("GROUP_03", "39",  cCommon.getLanguageString("P_CHANGEPAYMENTGATEWAY"), 0);
        items.addItem("GROUP_03", "40",  cCommon.getLanguageString("P_CASHBACK"), 1);

        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_04", cCommon.getLanguageString("GR_Parametros_fiscales"), 3);
        items.addItem("GROUP_04", "41",  cCommon.getLanguageString("P_CHANGEFISCAL"), 0);

        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_05", cCommon.getLanguageString("GR_Venta"), 4);
        items.addItem("GROUP_05", "3", cCommon.getLanguageString("P_USEDISCOUNTS"), 0);
        items.addItem("GROUP_05", "4", cCommon.getLanguageString("Cambiar Precios"), 1);
        items.addItem("GROUP_05", "5", cCommon.getLanguageString("Borrar Líneas de Venta"), 2);
        items.addItem("GROUP_05", "11", cCommon.getLanguageString("Cambiar Nombre en Ticket"), 3);
        items.addItem("GROUP_05", "14", cCommon.getLanguageString("Invitaciones"), 4);
        items.addItem("GROUP_05", "16", cCommon.getLanguageString("Borrar Ticket"), 5);
        items.addItem("GROUP_05", "20", cCommon.getLanguageString("Modificar líneas de ticket"), 6);
        items.addItem("GROUP_05", "30",  cCommon.getLanguageString("P_CREATE_PRODUCT_SALES"), 7);
        items.addItem("GROUP_05", "28",  cCommon.getLanguageString("P_DELETELINEIFNOTORDERED"), 8);
        items.addItem("GROUP_05", "23", cCommon.getLanguageString("Rescate tickets bloqueados"), 9);
        items.addItem("GROUP_05", "32",  cCommon.getLanguageString("P_SEARCHRECEIPTS"), 10);
        items.addItem("GROUP_05", "33",  cCommon.getLanguageString("P_XINSALES"), 11);
        items.addItem("GROUP_05", "36",  cCommon.getLanguageString("P_OVERRIDETICKETLOCK"), 12);
        items.addItem("GROUP_05", "38",  cCommon.getLanguageString("P_CHANGEPRICELEVEL"), 13);
        items.addItem("GROUP_05", "45",  cCommon.getLanguageString("P_SCALEUSER"), 14);

        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_06", cCommon.getLanguageString("GR_Cobro"), 5);
        items.addItem("GROUP_06", "29",  cCommon.getLanguageString("P_COBRARTICKET"), 0);
        items.addItem("GROUP_06", "13", cCommon.getLanguageString("Cobro Rápido"), 1);
        items.addItem("GROUP_06", "15", cCommon.getLanguageString("Modificar Cobros"), 2);
        items.addItem("GROUP_06", "21", cCommon.getLanguageString("Abonar ticket"), 3);
        items.addItem("GROUP_06", "31",  cCommon.getLanguageString("P_DELETEFEE"), 4);
        items.addItem("GROUP_06", "34",  cCommon.getLanguageString("P_DELETECASHDISCOUNT"), 5);
        items.addItem("GROUP_06", "42",  cCommon.getLanguageString("P_PROFORMA"), 6);

        items.addItem(fpEditGridViewPermissionItems.ItemKind.Section, null, "GROUP_07", cCommon.getLanguageString("GV_Parte_de_caja"), 6);
        items.addItem("GROUP_07", "12", cCommon.getLanguageString("Ver Arqueo"), 0);
        items.addItem("GROUP_07", "18", cCommon.getLanguageString("Crear movimientos caja"), 1);
        items.addItem("GROUP_07", "19", cCommon.getLanguageString("Modificar movimientos caja"), 2);
        items.addItem("GROUP_07", "22", cCommon.getLanguageString("Ver arqueos cerrados"), 3);
        items.addItem("GROUP_07", "27",  cCommon.getLanguageString("REOPENJORNADA"), 4);
        items.addItem("GROUP_07", "8", cCommon.getLanguageString("Abrir Cajón"), 5);

        return items;
    }

    @Override
    public void createDataConnection() {
        addQuery("permisos", "SELECT * FROM ts_Permisos", "main");
        // Every variant hides ADMIN and KIOSK and sorts by Nombre. When training is not allowed,
        // rows with TipoAcceso 'T' are hidden as well.
        if ((!fpRegionData.getConfigBoolean("NO_TRAINING"))&&(!(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)))
           addQuery("main", "SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') order by Nombre", "main");
        else
            addQuery("main", "SELECT * FROM ts_Usuarios where (Codigo <> 'ADMIN' and Codigo <> 'KIOSK') and TipoAcceso <> 'T' order by Nombre", "main");

        // Loads the permission rows. The subscriber below binds this source to the users source by
        // copying the selected user's Codigo into Codigo_Usuario, which is how the permission grid
        // follows the current user.
        addQuery("permisosusuario", "SELECT * FROM ts_PermisosUsuario", "main", true);

        com.selvorix.base.persistence.fpSubscriber subs = new com.selvorix.base.persistence.fpSubscriber();
        subs.setSubscriptorName("name");
        subs.setSubscriptorDestination(getDataSourceById("permisosusuario"));
        com.selvorix.base.persistence.fpSubscriberSource source = subs.AddSource("usuario", getDataSourceById("main"));
        source.AddFieldMap("Codigo", "Codigo_Usuario");
        source.attachBinding();

        // The after-insert and before-delete listeners keep ts_PermisosUsuario in step with user
        // rows. The after-modify listener on the permission source logs each permission change as
        // an edit of its employee.
        getDataSourceById("main").addOnAfterInsert(afterInsertListener);
        getDataSourceById("main").addOnBeforeDelete(beforeDeleteListener);

        // Tracker
        getDataSourceById("permisosusuario").addOnAfterModify(trackerAfterModify);
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createActions() {
        String viewGridSTR="grid";
        String viewSheetSTR="main";

        // Default actions are created for "main". Each view then gets one ChangeView action
        // pointing at the other: ButtonGrid goes from "main" to "grid", and ButtonGridView goes
        // back.
        createDefaultActions(viewSheetSTR, viewSheetSTR);
        addAction(viewSheetSTR, 0, "ButtonGrid","ButtonGrid", pEnum.ToolBarAction.ChangeView, viewGridSTR);
        addAction(viewGridSTR, 0, "ButtonGridView","ButtonGridView", pEnum.ToolBarAction.ChangeView, viewSheetSTR);
    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {
        String viewGridSTR="grid";
        String viewSheetSTR="main";

        // Both toolbars pass "main" as their second and third arguments. Only the first argument
        // differs between them.
        createDefaultToolBar(viewSheetSTR, viewSheetSTR, viewSheetSTR, 0);
        createDefaultToolBar(viewGridSTR, viewSheetSTR, viewSheetSTR, 0);
    }

    @Override
    public void trackDelete(String dataSourceId, ContentValues row) {
        // Logged as an Employee delete, keyed by the removed row's Codigo.
        Trackers.Companion.addTrackerData(
                Entity.Employee,
                Kind.Delete,
                row.getAsString("Codigo")
        );
    }

    /**
     * Takes over Insert and Edit, both of which open an aEmployeeCard. Returning true marks the
     * action as handled here. Any other action returns false and is not claimed.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {

        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Insert:
                    // A core licence without the database_upgrade add-on caps the number of users.
                    // COUNT(*) covers every row of ts_Usuarios, including ADMIN and KIOSK, which
                    // the list hides. For example, if ADMIN, KIOSK and three staff exist, the
                    // count is 5, the limit message is shown and no card opens. With four rows the
                    // card opens. The temporary source is closed and destroyed on both paths.
                    if (cLicenseManager.isLicenseCore()) {
                        if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {

                            fpGenericDataSource ds = QueryDataSourceOpener.open(null,"main","SELECT COUNT(*) from ts_Usuarios");
                            if ((ds.getCursor()!=null) && (ds.getCursor().getCount()>0)) {
                                Integer numEmployees=CursorIntReader.readFirstInt(ds,0);
                                if (numEmployees>=5) {
                                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.CORE_MAX_USERS),"");
                                    ds.closeDataConnection();
                                    ds.destroy();
                                    ds=null;
                                    return true;
                                }
                            }
                            ds.closeDataConnection();
                            ds.destroy();
                            ds=null;
                        }
                    }

                    // The card gets this screen's data sources through setDataSources. It opens no
                    // connection of its own, since its createDataConnection is empty.
                    aEmployeeCard primero = new aEmployeeCard(getWindowParent(), context);
                    primero.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Usuario));
                    primero.setCardKind(pEnum.CardKind.Insert);
                    primero.setCardParent(getWindowParent());
                    primero.setDataSources(getDataSources());
                    primero.createLayout("main");
                    return true;
                case Edit:
                    aEmployeeCard segundo = new aEmployeeCard(getWindowParent(), context);
                    segundo.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Usuario_existente).toUpperCase());
                    // The caption comes from the current row as "Codigo - Nombre", so the users
                    // cursor must already be on the row to edit. For code 003 and name Sample it
                    // reads "003 - Sample".
                    segundo.setCardCaption(getDataSourceById("main").getCursor().getString("Codigo") + " - " + getDataSourceById("main").getCursor().getString("Nombre"));
                    segundo.setCardKind(pEnum.CardKind.Edit);
                    segundo.setCardParent(getWindowParent());
                    segundo.setDataSources(getDataSources());
                    segundo.createLayout("main");
                    return true;
            }
            return false;
        }
    };

    // Traza el post realizado
    public fpGenericDataSource.OnAfterModify trackerAfterModify = new fpGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor originalValues, ContentValues original, ContentValues newValues) {
            // Fires for changes to permission rows. The entry is keyed by Codigo_Usuario, so
            // toggling a permission is logged as an edit of that user.
            Trackers.Companion.addTrackerData(
                Entity.Employee,
                Kind.Edit,
                newValues.getAsString("Codigo_Usuario")
            );
        }
    };

    public fpGenericDataSource.OnBeforeDelete beforeDeleteListener = new fpGenericDataSource.OnBeforeDelete() {
        @Override
        public boolean onBeforeDelete(pCursor actual, ContentValues previousValues) {
            cQuestions.Holder<String> message = new cQuestions.Holder<String>(null);
            // CanDeleteUsuario decides whether the user may be removed, and fills message with the
            // reason when it may not. The reason is then shown without blocking, and false refuses
            // the delete, so the permission rows below stay.
            if (!cQuestions.CanDeleteUsuario(previousValues.getAsString("Codigo"),null,message)) {
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Alert);
                msg.setMessage(message.value);
                msg.setExtendedInfo("");
                msg.RunNoModal();

                return false;
            }

            // Only after deletion is allowed are the user's permission rows removed. This uses a
            // separate short-lived data source with the code bound as a parameter. The bound
            // permission source is then refreshed so its grid drops them.
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
            ds.activateDataConnection(false);
            ds.delete("ts_PermisosUsuario","Codigo_Usuario=?",new String[] { previousValues.getAsString("Codigo") });
            ds.closeDataConnection();
            ds.destroy();
            ds=null;

            getDataSourceById("permisosusuario").refreshCursor();
            return true;
        }
    };

    public fpGenericDataSource.OnAfterInsert afterInsertListener = new fpGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor actual, ContentValues newValues) {
            // Rows already stored under the new code are deleted first. This way
            // createPermissionsForUser starts from an empty set for that user instead of adding to
            // leftovers.
            fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
            ds.activateDataConnection(false);
            ds.delete("ts_PermisosUsuario","Codigo_Usuario=?",new String[] { newValues.getAsString("Codigo") });
            ds.closeDataConnection();
            ds.destroy();
            ds=null;

            // The permission source is refreshed after the delete and again after the new rows are
            // created, so the grid matches the table after each step.
            getDataSourceById("permisosusuario").refreshCursor();

            cDBUsers.createPermissionsForUser(newValues.getAsString("Codigo"));
            getDataSourceById("permisosusuario").refreshCursor();
        }
    };

    /**
     * Registers a fallback on the activity for ChangeView. It runs the switch action of the
     * current view and then updates the action picture: from "main" it runs ButtonGrid and sets
     * aa_buttons; from "grid" it runs ButtonGridView and sets aa_grid. activityForm must already
     * be assigned because it is cast here.
     */
    private void setupChangeViewAction() {
        ((cGenericActivity) activityForm).setChangeViewEnabled(true);
        ((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
            @Override
            public void doAction(fpAction action) {
                // A null action, or any code other than ChangeView, is ignored.
                if (action!=null) {
                    if (pBasics.isEquals("ChangeView",action.getCode())) {
                        if (pBasics.isEquals("main",currentId)) {
                            getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);
                            ((cGenericActivity) activityForm).setActionPicture(action,"aa_buttons");
                        } else {
                            getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);
                            ((cGenericActivity) activityForm).setActionPicture(action,"aa_grid");
                        }
                    }
                }
            }
        });
    }

    /**
     * Order matters here. instantiatePage sets the caption that form.SetTitle reads later, and
     * activityForm must be assigned before setupChangeViewAction casts it.
     * setOnDataActionAlternative sends toolbar actions to ActionExecuteListener.
     */
    public aEmployees(Object windowParent, Context context, cGenericActivity form) {
        super(null);
        this.context = context;

        keyFields.add("Codigo");
        instantiatePage((LinearLayout) windowParent, R.string.Usuarios);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(form, R.string.Ayuda___Gestion_de_Usuarios, R.string.HELPUSUARIOS, "Ayuda___Gestion_de_Usuarios");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Users));

        addLayer(true, 800);
        addLayer(false, -1, false);

        pageLayout = pEnum.PageLayout.Manual;

        activityMenu = form.getActivityMenu();
        drawerMenu = form.getDrawerMenu();

        activityForm = form;
        form.SetTitle(getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
        setupChangeViewAction();
    }


    /**
     * Insert and edit card for one user, sized 620 by 580. It fills the card code from a magnetic
     * reader or a PRX reader. Before a post it checks SSOC in the Belgian region and refuses a
     * card code already held by another user. beforePostListener is attached in
     * manuallyCreateComponents and removed in manuallyDestroyComponents, and reader callbacks are
     * released in beforeClose.
     */
    public class aEmployeeCard extends fpGenericData {
        /**
         * Set in createFields from dDevices.loadDeviceMagnetic and left null when that returns
         * none. beforeClose shuts it down and clears it.
         */
        public fpDeviceMagnetic magneticDevice;

        public String WhereCondition;

        public fpBaseDevice.OnSerialReceiverListener serialReceiverListener = new fpBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(String value) {
                // The value is written through view.post, so SetCurrentValue runs on the UI thread
                // of the card-code editor. A null read is dropped.
                View view=((fpEditText)((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent());
                if (value != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(value);
                        }
                    });
                }
            }
        };

        public cCommon.IPRXReceiver prxReceiver = new cCommon.IPRXReceiver() {
            @Override
            public void DataReceived(String value) {
                // A non-Dallas PRX reader writes its value straight into the card code, the same
                // way the magnetic reader does.
                if (!cCommon.IsPRXDallas()) {
                    View view=((fpEditText)((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent());
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(value);
                        }
                    });
                }
                // For Dallas keys, the value is compared with GetPRXEmptySequence and with the
                // code already in the editor. The empty sequence while a code is assigned asks
                // whether to clear it, and blanks it on confirmation. A different key asks whether
                // to assign it, and writes it on confirmation. The same key, or the empty sequence
                // with no code, does nothing.
                if (cCommon.IsPRXDallas()) {
                    fpEditText CodigoTarjeta = (fpEditText)((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).getComponent();

                    String cardNumber = (String)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").GetCurrentValue();
                    if (pBasics.isEquals(value,cCommon.GetPRXEmptySequence())) {
                        // borrar tarjeta
                        if (pBasics.isNotNullAndEmpty(cardNumber)) {
                            fpGatewayMessage m = new fpGatewayMessage(context);
                            m.setKind(pEnum.MessageKind.Alert);
                            m.setMessage(cCommon.getLanguageString(R.string.NO_LLAVE_DALLAS_BORRAR_ASIGNACION_USUARIO));
                            m.setExtendedInfo("");
                            m.setTextNo("*SHOW*");
                            m.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, Boolean result) {
                                    // Only a confirmed result clears the code. The write is posted
                                    // through the edit text so it runs on the UI thread.
                                    if (result) {
                                        CodigoTarjeta.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue("");
                                            }
                                        });
                                    }
                                }
                            });
                            m.RunNoModal();
                        }
                    } else {
                        if (!pBasics.isEquals(cardNumber,value)) {
                            fpGatewayMessage m = new fpGatewayMessage(context);
                            m.setKind(pEnum.MessageKind.Question);
                            m.setMessage(cCommon.getLanguageString(R.string.ASIGNAR_LLAVE_DALLAS_AL_USUARIO));
                            m.setExtendedInfo("");
                            m.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, Boolean result) {
                                    // Only a confirmed result assigns the new key; the write goes
                                    // through the edit text's post.
                                    if (result) {
                                        CodigoTarjeta.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").SetCurrentValue(value);
                                            }
                                        });
                                    }
                                }
                            });
                            m.RunNoModal();
                        }
                    }
                }
            }
        };

        /**
         * The card is tied to ts_Usuarios with Codigo as key. Its help caption and message are
         * left blank.
         */
        public aEmployeeCard(Object windowParent, Context context) {
            super(null);
            dataTable = "ts_Usuarios";
            keyFields.add("Codigo");
            this.context = context;
            setWindowParent(windowParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(580);
            setCardWidth(620);

        }

        @Override
        public void beforeClose() {
            // The magnetic reader is stopped in this order: the async read is closed, then the
            // listener is detached so no late read reaches a closed card, then the port is closed
            // and disposed. Clearing the field makes a second call do nothing.
            if (magneticDevice!=null) {
                magneticDevice.CloseAsync();
                magneticDevice.setOnSerialReceiverListener(null);
                magneticDevice.ClosePort();
                magneticDevice.DisposePort();
                magneticDevice=null;
            }

            // Pairs with the registration in viewInitialized under the same IsPRXDeviceConfigured
            // test.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.RemovePRXDeviceCallback(prxReceiver);
        }

        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado",null,220,80,130,65,cCommon.getLanguageString(R.string.Estado),getDataSourceById("main").fieldCollectionFindByName("Estado"),"DM_ESTADO",0);
            // Same training test as in the list's createFields and createDataConnection. It picks
            // the domain the TipoAcceso combo box offers.
            if ((!fpRegionData.getConfigBoolean("NO_TRAINING"))&&(!(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)))
                addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso",null,190,80,160,65,cCommon.getLanguageString(R.string.Tipo_de_Acceso),getDataSourceById("main").fieldCollectionFindByName("TipoAcceso"),"DM_TIPO_ACCESO",0);
            else
                addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso",null,190,80,160,65,cCommon.getLanguageString(R.string.Tipo_de_Acceso),getDataSourceById("main").fieldCollectionFindByName("TipoAcceso"),"DM_TIPO_ACCESO_NO_TRAINING",0);

            addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen",null,420,80,155,150,cCommon.getLanguageString(R.string.Imagen),getDataSourceById("main").fieldCollectionFindByName("Imagen"),"DM_IMAGEN",0).setImageRounded(true);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Direccion",null,20,200,350,65,cCommon.getLanguageString(R.string.Direccion),getDataSourceById("main").fieldCollectionFindByName("Direccion"),"DM_NOMBRE_60",0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Poblacion",null,20,260,300,65,cCommon.getLanguageString(R.string.Poblacion),getDataSourceById("main").fieldCollectionFindByName("Poblacion"),"DM_NOMBRE_40",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CPostal",null,340,260,160,65,cCommon.getLanguageString(R.string.CPostal),getDataSourceById("main").fieldCollectionFindByName("CPostal"),"DM_POSTAL",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Provincia",null,20,320,300,65,cCommon.getLanguageString(R.string.Provincia),getDataSourceById("main").fieldCollectionFindByName("Provincia"),"DM_NOMBRE_30",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Telefono",null,340,320,160,65,cCommon.getLanguageString(R.string.Telefono),getDataSourceById("main").fieldCollectionFindByName("Telefono"),"DM_NOMBRE_20",0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Password",null,20,380,150,65,cCommon.getLanguageString(R.string.Contrasenya),getDataSourceById("main").fieldCollectionFindByName("Password"),"DM_PASSWORD_100",0);
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Mano",null,21,380,200,65,cCommon.getLanguageString(R.string.UserMano),getDataSourceById("main").fieldCollectionFindByName("Mano"),"DM_MANO_USUARIO",0);

            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodigoTarjeta",null,20,440,250,65,cCommon.getLanguageString(R.string.Tarjeta_Usuario),getDataSourceById("main").fieldCollectionFindByName("CodigoTarjeta"),"DM_CODIGO_50",0);

            addEditor("main", pEnum.EditorKindEnum.Button, "Ed_WriteSample",null,20,440,60,65,"WRITE",null,"DM_CODIGO_50",0);

            if (cCommon.IsRegionBelgica())
                addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_SSOC",null,220,440,200,65,cCommon.getLanguageString(R.string.SSOC),getDataSourceById("main").fieldCollectionFindByName("SSOC"),"DM_NOMBRE_20",0);

            // The reader starts as soon as the editors exist. If none is loaded, nothing is
            // started and the card code editor is left as a plain field.
            magneticDevice = dDevices.loadDeviceMagnetic();

            if (magneticDevice!=null) {
                magneticDevice.setOnSerialReceiverListener(serialReceiverListener);
                magneticDevice.InitAsync();
            }

            // Images picked for a user default to the "EMPL" section and category.
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("EMPL");
            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("EMPL");
        }

        @Override
        public void createDataConnection() {

        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createActions() {

        }

        @Override
        public void viewInitialized() {
            // The PRX callback is added only when a PRX device is configured, matching the removal
            // in beforeClose.
            if (cCommon.IsPRXDeviceConfigured())
                cCommon.AddPRXDeviceCallback(prxReceiver);

            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Ed_WriteSample").getComponentReference()).setOnControlClickListener(nfcWriteClickListener);
            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Ed_WriteSample").getComponentReference()).setVisible(false);
        }

        @Override
        public void createFooterBar() {

        }

        public fpGatewayEditBaseControl.OnAbstractControlClickListener nfcWriteClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                try {
                    Integer valorAleatorio = new Random().nextInt(10000);
                    String payload = "Balance:" + valorAleatorio;
                    ((cGenericActivity)psCommon.INSTANCE.getContext()).writeDataToNfc(payload, new cGenericActivity.iWriteNFCCallback() {
                        @Override
                        public void finished(cGenericActivity.nfcCallbackStatus status) {
                            if (status == cGenericActivity.nfcCallbackStatus.success) {
                                return;
                            }
                            if (status == cGenericActivity.nfcCallbackStatus.error) {}
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Traza la creacion del item
        @Override
        public void trackInsert(String dataSourceId, ContentValues row) {
            // Keyed by the inserted row's Codigo.
            Trackers.Companion.addTrackerData(
                    Entity.Employee,
                    Kind.Insert,
                    row.getAsString("Codigo")
            );
        }

        // Traza la modificacion del item
        @Override
        public void trackEdit(String dataSourceId, ContentValues row) {
            // Keyed by the edited row's Codigo.
            Trackers.Companion.addTrackerData(
                    Entity.Employee,
                    Kind.Edit,
                    row.getAsString("Codigo")
            );
        }

        public fpGenericDataSource.OnBeforePost beforePostListener = new fpGenericDataSource.OnBeforePost() {
            @Override
            public boolean onBeforePost(pCursor actual, ContentValues newValues,ContentValues originalValues) {

                // A post with no values is refused.
                if ((newValues == null)) return false;

                // In Belgium SSOC is required and limited to 11 characters. A shorter value is
                // right-padded with zeros to exactly 11 and written back before the post, so
                // "12345" is stored as "12345000000". An empty value or a 12-character value is
                // refused with its own alert.
                if (cCommon.IsRegionBelgica()) {
                    String valueToEncode = newValues.getAsString("SSOC");
                    if (!pBasics.isNotNullAndEmpty(valueToEncode)) {
                        MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.EL_VALOR_DE_SSOC_NO_PUEDE_ESTAR_VACIO, "");
                        return false;
                    }

                    if (valueToEncode.length() > 11) {
                        MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.EL_VALOR_DE_SSOC_NO_PUEDE_MAS_DE_11, "");
                        return false;
                    }
                    while(valueToEncode.length() < 11) {
                        valueToEncode += "0";
                    }
                    newValues.put("SSOC",valueToEncode);
                }

                // Without a card code the post is accepted here, skipping the reader clean-up and
                // the duplicate check. The SSOC check above has already run.
                if (!pBasics.isNotNullAndEmpty(newValues.getAsString("CodigoTarjeta")))
                    return true;

                if (magneticDevice!=null) {
                    // For a reader in keyboard mode, every % and ? is removed from both the value
                    // being posted and the editor, so "%12345?" becomes "12345" before the
                    // duplicate check compares it.
                    if (magneticDevice.getConnectionKind() == pEnum.DeviceConnectionKindEnum.Keyboard) {
                        String cardValue = newValues.getAsString("CodigoTarjeta");
                        cardValue=cardValue.replace("%","").replace("?","");
                        newValues.put("CodigoTarjeta",cardValue);
                        ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_CodigoTarjeta").getComponentReference()).SetValue(cardValue);
                    }
                }

                // Counts other users (with a Codigo different from the one being posted) that
                // already hold this card code. Both values pass through escapeSqlLiteral before
                // going inside the quotes, and StringQueryBuilder.appendQuery receives the closing
                // quote together with ds. For example, card A1 held by user 002 gives 1 when
                // posting user 005, so the post is refused; reposting 002 with its own card gives
                // 0.
                fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main");
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT count (*) from ts_Usuarios where CodigoTarjeta = '");
                sql.append(escapeSqlLiteral(newValues.getAsString("CodigoTarjeta"))).append("' and Codigo <> '");
                sql.append(escapeSqlLiteral(newValues.getAsString("Codigo")));
                StringQueryBuilder.appendQuery(sql,"'",ds);

                ds.activateDataConnection(false);
                // A count of zero accepts the post and any other count refuses it with an alert.
                // No cursor, or an empty one, also accepts.
                if ((ds.getCursor()!=null) && (ds.getCursor().getCount()>0)) {
                    Integer cantidad = CursorIntReader.readFirstInt(ds, 0);
                    if (cantidad==0)
                        return true;
                    else {
                        MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.La_tarjeta_ya_se_ha_asignado_a_otro_empleado_, "");
                        return false;
                    }
                } else
                    return true;
            }
        };

        @Override
        public void manuallyCreateComponents() {
            try {
                // Removing before adding keeps beforePostListener registered only once if this
                // runs more than once. An exception from the removal is ignored, so the add still
                // happens.
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ignored)  { }
            getDataSourceById("main").addOnBeforePost(beforePostListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            // Mirrors manuallyCreateComponents, so the users source keeps no reference to this
            // card's listener after it is destroyed.
            try {
                getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ignored) { }
        }
    }
}
