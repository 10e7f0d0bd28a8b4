/*
 * Builds and runs the kiosk settings screen. It loads the stored kiosk images and parameters,
 * copies payment methods and service kinds into two scratch tables that back toggle grids, and
 * fills the editors from the stored values. createFields must run loadDefinedParams before the
 * table fills, because the fills mark each row 'A' or 'I' from the selection lists that method
 * builds. viewInitialized then pushes savedImages and savedParams into the editors.
 * saveConfiguration reads the editors back and keeps the codes whose scratch-table Estado is 'A'.
 * Closing goes through canClose, which never closes directly but asks whether to save and then
 * calls the registered closeActions.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import app.db.CursorEndChecker;

public class aKiosk extends fpGenericData {
    public static final Object LOCK = new Object();
    /**
     * Codes of payment methods stored as selected. loadDefinedParams rebuilds this list, and
     * paymentMethodsToTable reads it to mark each copied row 'A' or 'I'.
     */
    public ArrayList<String> MediosPagoSelection;
    /**
     * Codes of service kinds stored as selected. loadDefinedParams rebuilds this list, and
     * serviceKindsToTable reads it to mark each copied row 'A' or 'I'.
     */
    public ArrayList<String> TiposServicioSelection;
    /**
     * Data source over the TMP_MEDIOSPAGO scratch table, assigned in
     * createCustomTablePaymentMethods. paymentMethodsToTable inserts rows through it, and
     * saveConfiguration walks its cursor to collect the selected codes.
     */
    public fpGenericDataSource paymentMethodsSource;
    /**
     * Data source over the TMP_TIPOSSERVICIO scratch table, assigned in
     * createCustomTableServiceKinds. serviceKindsToTable fills it, and saveConfiguration walks its
     * cursor.
     */
    public fpGenericDataSource serviceKindsSource;
    /**
     * Per-language texts for the customized main text. viewInitialized sets them from the stored
     * parameters, the translation editor's close listener replaces them, and saveConfiguration
     * serializes them through cPersistKiosk.setMainText.
     */
    public ArrayList<ContentValues> translationValues = null;
    public inoutBusy busyIndicator = null;

    /**
     * Stored banner and background images, read by loadDefinedParams. viewInitialized copies them
     * into the image editors only when this object is non-null.
     */
    public cPersistKiosk.cKioskImages savedImages;
    /**
     * Stored kiosk parameters. When they are null, loadDefinedParams leaves both selection lists
     * empty and viewInitialized sets no editor from them, so every editor keeps its own default.
     */
    public cPersistKiosk.cKioskExtraParams savedParams;

    /**
     * Always returns false, so the close request itself never ends the screen. When validation
     * fails, only an alert is shown. Otherwise the save question is posted, and its callback runs
     * closeActions.
     */
    @Override
    public Boolean canClose() {
        // Ed_Kind may still be empty, in which case no mode check applies before the screen can
        // close.
        String Modo = (String) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_Kind");
        // In table mode 'T', a zone and a post are both required, and cTicket.IsPuestoExists must
        // accept the pair. Each failure shows its own alert and keeps the screen open before any
        // save question appears.
        if (pBasics.isEquals("T", Modo)) {
            String Zona = (String) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_Zona");
            String Puesto = (String) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_Puesto");
            if ((pBasics.isNotNullAndEmpty(Zona)) && (pBasics.isNotNullAndEmpty(Puesto))) {
                if (cTicket.IsPuestoExists(Zona, Puesto) == false) {
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert, R.string.Puesto_Incorrecto, "");
                    return false;
                }
            } else {
                // Reached when Zona or Puesto fails pBasics.isNotNullAndEmpty, even if the other
                // one was filled in.
                MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert, R.string.Debe_seleccionar_una_zona_y_un_puesto, "");
                return false;
            }
        }

        // The question is shown with RunNoModal, so this method returns false before the user
        // answers; the answer is handled only in the callback set below.
        fpGatewayMessage message = new fpGatewayMessage(context);
        message.setKind(pEnum.MessageKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        message.setExtendedInfo("");
        message.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
            @Override
            public void onResult(Object sender, Boolean result) {
                // Yes saves through confirmSave and then runs closeActions; No runs closeActions
                // without saving. In both cases nothing closes if no closeActions were registered.
                if (result) {
                    aKiosk.confirmSave(aKiosk.this);
                    if (closeActions != null)
                        closeActions.onClose();
                } else {
                    if (closeActions != null)
                        closeActions.onClose();
                }
            }
        });
        message.RunNoModal();
        return false;
    }

    /**
     * This empty override, and the three after it, add no filter bar, tool bar, footer bar or
     * actions for this screen.
     */
    @Override
    public void createFilterBar() {

    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createActions() {

    }

    /**
     * Page view created by instantiatePage in the constructor. close empties it and drops the
     * reference.
     */
    public LinearLayout page;

    /**
     * Callback the host registers to actually close the screen. It is invoked from canClose's
     * question callback and from KioskCloseDialogListener.
     */
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Null means that a confirmed close, with or without saving, does nothing further.
     */
    public OnCloseActions closeActions;

    public void setOnCloseActions(OnCloseActions actions) {
        closeActions = actions;
    }

    /**
     * parent must be a LinearLayout, since instantiatePage casts it. The page is built before the
     * layers and the title, and the title uses the caption that instantiatePage set from the same
     * resource.
     */
    public aKiosk(Object parent, Context xContext, cGenericActivity xForm) {
        super(null);
        context = xContext;

        // 'Codigo' is the key field, the same key given to both button grids in createFields.
        keyFields.add("Codigo");
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        instantiatePage((LinearLayout) parent, R.string.Configuracion_kiosko);
        HelpInfoSetter.setHelpInfo(xForm, R.string.Ayuda___Configuracion_kiosko, R.string.HELPKIOSKO, "Ayuda___Configuracion_kiosko");
        xForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Kiosk));
        // Both branches add two layers and switch to manual layout; only the width argument
        // differs, 640 when pBasics.isPlus8Inch() is true.
        if (pBasics.isPlus8Inch()) {
            addLayer(false, 640, true);
            addLayer(false, 640, true);
            pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(false, -1, true);
            addLayer(false, -1, true);
            pageLayout = pEnum.PageLayout.Manual;
        }
        activityMenu = xForm.getActivityMenu();
        drawerMenu = xForm.getDrawerMenu();
        activityForm = xForm;
        xForm.SetTitle(getCardCaption());
        // Routes data actions to ActionExecuteListener, which returns true only for Custom toolbar
        // actions.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Static helper returning the registered close callback, which may be null.
     */
    public static OnCloseActions getCloseActions(aKiosk kiosk) {
        return kiosk.closeActions;
    }

    /**
     * Saves the editors' current values and always returns TRUE, whatever saveConfiguration
     * returns.
     */
    public static Boolean confirmSave(aKiosk kiosk) {
        kiosk.saveConfiguration();
        return Boolean.TRUE;
    }

    /**
     * Lets the anonymous callbacks reach the screen's context, as the translation editor does when
     * it is opened.
     */
    public static Context getKioskContext(aKiosk kiosk) {
        return kiosk.context;
    }

    @Override
    public void close() {
        // Base cleanup runs first. Then the page's child views are removed and the reference is
        // cleared, so a second close skips this block.
        super.close();
        if (page != null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page = null;
        }
    }

    /**
     * Order matters here. loadDefinedParams fills the selection lists, and the two create methods
     * assign paymentMethodsSource and serviceKindsSource; both ...ToTable fills read all of these.
     * The sources looked up by id are the ones added in createDataConnection.
     */
    @Override
    public void createFields() {
        loadDefinedParams();
        createCustomTablePaymentMethods();
        createCustomTableServiceKinds();
        paymentMethodsToTable();
        serviceKindsToTable();
        // Field definitions matching the scratch-table columns. Estado starts as 'A', and the
        // grids below bind their code, image, selected, text and color to these fields.
        addField("mediospago", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        addField("mediospago", "Nombre", "DM_NOMBRE_60", true, false);
        addField("mediospago", "Estado", "DM_ESTADO", true, false, "A");
        addField("mediospago", "Imagen", "DM_IMAGEN", false, false, (Object) null);
        addField("mediospago", "Color", "", false, false, (Object) null);

        addField("tiposservicio", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        addField("tiposservicio", "Nombre", "DM_NOMBRE_60", true, false);
        addField("tiposservicio", "Estado", "DM_ESTADO", true, false, "A");
        addField("tiposservicio", "Imagen", "DM_IMAGEN", false, false, (Object) null);
        addField("tiposservicio", "Color", "", false, false, (Object) null);

        // Editors on the 'main' view. viewInitialized fills them and saveConfiguration reads them
        // back by these same names, so renaming one means changing all three places.
        addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Banner", null, 10, 60, -1, 120, cCommon.getLanguageString("Imagen_banner_superior"), null, "DM_IMAGEN",0);
        addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Background", null, 11, 61, 330, 330, cCommon.getLanguageString("Imagen_background"), null, "DM_IMAGEN",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_PagoBarra", null, 12, 62, -2, 65, cCommon.getLanguageString("Caption_Permitir_pago_barra"), null, "DM_PAGOENBARRA",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_DarkTheme", null, 12, 63, -2, 65, cCommon.getLanguageString("DarkThemeSelector"), null, "DM_DARKTHEME",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ShowPaymentsBitmap", null, 12, 64, -2, 65, cCommon.getLanguageString("Show_Payments_Bitmap"), null, "DM_ACTIVO",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ShowStoreName", null, 12, 65, -2, 65, cCommon.getLanguageString("Show_Store_Name"), null, "DM_ACTIVO",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_OnlyCreditCardText", null, 12, 66, -2, 65, cCommon.getLanguageString("Show_Only_Credit_Card_Text"), null, "DM_ACTIVO",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ReduceGrid", null, 12, 67, -2, 65, cCommon.getLanguageString("Reduce_Kiosk_Grid"), null, "DM_ACTIVO",0);
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ShowStory", null, 12, 68, -2, 65, cCommon.getLanguageString("Show_Story"), null, "DM_ACTIVO",0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_ShowFamiliesRow", null, 12, 69, -2, 65, cCommon.getLanguageString("Show_Families_Row"), null, "DM_KIOSKFAMROW",0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_PlusMinusButtons", null, 12, 70, -2, 65, cCommon.getLanguageString("Show_Plus_Minus_Button"), null, "DM_KIOSKPLUSMINUS",0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_ProductClickBehavior", null, 12, 71, -2, 65, cCommon.getLanguageString("Kiosk_Product_Click_Behavior"), null, "DM_KIOSKPRODUCTCLICK",0);

        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_MainTextVisibility", null, 12, 72, 250, 65, cCommon.getLanguageString("Kiosk_Main_Text_Visibility"), null, "DM_KIOSKMAINTEXTVISIBILITY",0);
        // Only 'C' enables the customized text editor; 'A' and 'I' disable it, as
        // visibilityChangedListener shows.
        getDataViewById("main").EditorCollectionFindByName("Ed_MainTextVisibility").addOnCurrentValueChangedListener(visibilityChangedListener);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_MainTextCustomized", null, 12, 73, 350, 65, cCommon.getLanguageString("Kiosk_Main_Text_Customized"), null, "DM_NOMBRE_60",0);
        getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").setTextMultiLanguage(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").setTextOnlyMultiLanguage(true);
        // The editor's language button opens a translation dialog instead of editing the text in
        // place, since the editor is set to multi-language only.
        getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").setOnControlLanguageClickListener(new fpEditor.OnEditorControlLanguageClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                // Opens a translation editor for the 'KIMT' class, seeded with translationValues.
                // On close with save, its result list replaces translationValues; otherwise the
                // list passed in is kept unchanged.
                final aMultiLanguage multiLanguage = new aMultiLanguage(getWindowParent(), getKioskContext(aKiosk.this));
                multiLanguage.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                multiLanguage.setCardKind(pEnum.CardKind.Unbound);
                multiLanguage.setCardParent(aKiosk.this.getWindowParent());
                multiLanguage.CLASE = "KIMT";
                multiLanguage.CODIGO = "";
                multiLanguage.TEXTONATIVO = "";
                multiLanguage.ENTITYNAME = "";
                multiLanguage.TRANSLATION_VALUES = translationValues;
                multiLanguage.EDIT_ALL_LANGUAGES = true;
                multiLanguage.ISPAD = true;
                multiLanguage.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                    @Override
                    public void listener(boolean save) {
                        if (save) translationValues = multiLanguage.RESULT_TRANSLATION_VALUES;
                        else translationValues = multiLanguage.TRANSLATION_VALUES;
                    }
                });
                // Builds and shows the dialog. translationValues changes only when the close
                // listener above fires.
                multiLanguage.createLayout("main");
            }
        });
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Customers", null, 12, 80, 250, 65, cCommon.getLanguageString("CustomersInKiosk"), null, "DM_KIOSKCUSTOMERS",0);
        // Ed_Kind decides which editors are enabled, through kindChangedListener. It also decides,
        // in canClose and in saveConfiguration, whether the zone and post are checked and stored.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Kind", null, 10, 81, 250, 65, cCommon.getLanguageString("KioskKindSelector"), null, "DM_KIOSKMODE",0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Zona", null, 10, 82, 250, 65, cCommon.getLanguageString("KioskZonaSelector"), null, "DM_ZONAS",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Puesto", null, 11, 83, 250, 65, cCommon.getLanguageString("KioskPuestoSelector"), null, "DM_NOMBRE_60",0);
        // The listener is attached after Ed_Zona and Ed_Puesto exist, because it looks both of
        // them up by name.
        getDataViewById("main").EditorCollectionFindByName("Ed_Kind").addOnCurrentValueChangedListener(kindChangedListener);

        getDataViewById("main").EditorCollectionFindByName("Ed_Banner").setImageSize(pEnum.imageSize.Big);
        getDataViewById("main").EditorCollectionFindByName("Ed_Background").setImageSize(pEnum.imageSize.Big);

        // Toggle grid over the TMP_MEDIOSPAGO scratch table. Estado is bound as the selected
        // field, and saveConfiguration later keeps only the codes whose Estado is 'A'.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_MediosPago", null, 20, 60, -1, -2, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), getDataSourceById("mediospago"), true, "",1);

        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridItemsType("Articulo");
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridCellsCanDecreaseSize(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridCellsCanIncreaseSize(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridCols(4);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridColsLow(3);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridRows(4);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridItemsWidth(95.0);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridItemsHeight(180.0);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridElementTextLines(2);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setFieldCode(getDataSourceById("mediospago").fieldCollectionFindByName("Codigo"));
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setFieldImage(getDataSourceById("mediospago").fieldCollectionFindByName("Imagen"));
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setFieldSelected(getDataSourceById("mediospago").fieldCollectionFindByName("Estado"));
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setFieldText(getDataSourceById("mediospago").fieldCollectionFindByName("Nombre"));
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setFieldColor(getDataSourceById("mediospago").fieldCollectionFindByName("Color"));
        // The table name and key must match the scratch table created in
        // createCustomTablePaymentMethods and the 'Codigo' column filled by paymentMethodsToTable.
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setTableName("TMP_MEDIOSPAGO");
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setKeyFields(new String[]{"Codigo"});
        // Cells are ordered by text only; the code, count and order switches are turned off.
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridOrderByCode(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridOrderByCount(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridOrderByOrder(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridOrderByText(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").setGridCanChangeValues(true);

        // Same setup as the payment grid, but over the TMP_TIPOSSERVICIO scratch table and the
        // tiposservicio fields.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_TiposServicio", null, 20, 61, -1, -2, cCommon.getLanguageString(R.string.Lista_de_TiposServicio), getDataSourceById("tiposservicio"), true, "",1);

        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridItemsType("Articulo");
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridCellsCanDecreaseSize(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridCellsCanIncreaseSize(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridCols(4);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridColsLow(3);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridRows(4);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridItemsWidth(95.0);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridItemsHeight(180.0);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridElementTextLines(2);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setFieldCode(getDataSourceById("tiposservicio").fieldCollectionFindByName("Codigo"));
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setFieldImage(getDataSourceById("tiposservicio").fieldCollectionFindByName("Imagen"));
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setFieldSelected(getDataSourceById("tiposservicio").fieldCollectionFindByName("Estado"));
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setFieldText(getDataSourceById("tiposservicio").fieldCollectionFindByName("Nombre"));
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setFieldColor(getDataSourceById("tiposservicio").fieldCollectionFindByName("Color"));
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setTableName("TMP_TIPOSSERVICIO");
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setKeyFields(new String[]{"Codigo"});
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridOrderByCode(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridOrderByCount(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridOrderByOrder(false);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridOrderByText(true);
        getDataViewById("main").EditorCollectionFindByName("Grv_TiposServicio").setGridCanChangeValues(true);

    }

    /**
     * Both queries run on the 'internal' connection. The source tables, by contrast, are read on
     * the 'main' connection in paymentMethodsToTable and serviceKindsToTable.
     */
    @Override
    public void createDataConnection() {
        addQuery("mediospago", "SELECT * FROM TMP_MEDIOSPAGO", "internal");
        addQuery("tiposservicio", "SELECT * FROM TMP_TIPOSSERVICIO", "internal");
    }

    /**
     * Recreates TMP_MEDIOSPAGO empty on each call, so no rows from an earlier run remain, then
     * reopens the cursor on it. Any exception is shown as an error message, and the steps after it
     * are skipped.
     */
    public void createCustomTablePaymentMethods() {
        try {
            paymentMethodsSource = getDataSourceById("mediospago");
            paymentMethodsSource.setQuery("DROP TABLE [TMP_MEDIOSPAGO]");
            paymentMethodsSource.executeSQL();
            paymentMethodsSource.setQuery("CREATE TABLE [TMP_MEDIOSPAGO] (\n" +
                    "  [Codigo] nvarchar(20)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Estado] nvarchar(1)\n" +
                    ", [Imagen] image\n" +
                    ", [Color] int\n" +
                    ");");
            paymentMethodsSource.executeSQL();
            paymentMethodsSource.setQuery("SELECT * FROM TMP_MEDIOSPAGO");
            paymentMethodsSource.getCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Same recreate-and-reopen sequence for TMP_TIPOSSERVICIO, with the same error handling.
     */
    public void createCustomTableServiceKinds() {
        try {
            serviceKindsSource = getDataSourceById("tiposservicio");
            serviceKindsSource.setQuery("DROP TABLE [TMP_TIPOSSERVICIO]");
            serviceKindsSource.executeSQL();
            serviceKindsSource.setQuery("CREATE TABLE [TMP_TIPOSSERVICIO] (\n" +
                    "  [Codigo] nvarchar(20)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Estado] nvarchar(1)\n" +
                    ", [Imagen] image\n" +
                    ", [Color] int\n" +
                    ");");
            serviceKindsSource.executeSQL();
            serviceKindsSource.setQuery("SELECT * FROM TMP_TIPOSSERVICIO");
            serviceKindsSource.getCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Creates the page inside parent and uses its assistpagebody view as the root for editors. The
     * card caption is set from the same title resource.
     */
    public void instantiatePage(LinearLayout parent, int title) {
        page = createPage(parent, title);
        this.viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(title));
    }

    /**
     * Copies every payment method in tm_MediosPago whose Tipo is neither 'P' nor 'F' into the
     * scratch table, in name order. Each row gets Estado 'A' if its code is in
     * MediosPagoSelection, else 'I', plus its image and Color 0.
     */
    public void paymentMethodsToTable() {
        try {
            pCursor data;
            fpGenericDataSource usp = new fpGenericDataSource(null);
            usp.setConnectionId("main");
            usp.setQuery("SELECT * FROM tm_MediosPago where (Tipo <> 'P' and Tipo <> 'F') order by Nombre");
            // A separate data source on the 'main' connection reads the source table; it is closed
            // and destroyed once the copy finishes.
            usp.activateDataConnection(false);

            data = usp.getCursor();
            data.moveToFirst();
            // Loops until the underlying cursor passes the last row, so an empty source inserts
            // nothing.
            while (!data.getCursor().isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("Codigo", data.getString("Codigo"));
                values.put("Nombre", data.getString("Nombre"));
                if (MediosPagoSelection.contains(data.getString("Codigo"))) {
                    values.put("Estado", "A");
                } else {
                    values.put("Estado", "I");
                }
                values.put("Imagen", data.getBlob("Imagen"));
                values.put("Color", 0);
                // Rows are inserted through paymentMethodsSource, not usp, so they land in the
                // scratch table that the grid shows.
                paymentMethodsSource.insert("TMP_MEDIOSPAGO", values);
                data.moveToNext();
            }
            // Refreshes the cursor so the grid's source sees the newly inserted rows.
            paymentMethodsSource.refreshCursor();
            usp.closeDataConnection();
            usp.destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Same copy for service kinds, reading only the rows of tm_TiposServicio whose Estado is 'A'.
     * The test indexOf >= 0 works as the same membership check as contains in the payment version.
     */
    public void serviceKindsToTable() {
        try {
            pCursor data;
            fpGenericDataSource usp = new fpGenericDataSource(null);
            usp.setConnectionId("main");
            usp.setQuery("SELECT * FROM tm_TiposServicio where Estado = 'A' order by Nombre");
            usp.activateDataConnection(false);

            data = usp.getCursor();
            data.moveToFirst();
            while (!data.getCursor().isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("Codigo", data.getString("Codigo"));
                values.put("Nombre", data.getString("Nombre"));
                if (TiposServicioSelection.indexOf(data.getString("Codigo")) >= 0) {
                    values.put("Estado", "A");
                } else {
                    values.put("Estado", "I");
                }
                values.put("Imagen", data.getBlob("Imagen"));
                values.put("Color", 0);
                serviceKindsSource.insert("TMP_TIPOSSERVICIO", values);
                data.moveToNext();
            }
            serviceKindsSource.refreshCursor();
            usp.closeDataConnection();
            usp.destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    // Scales the image so it covers the display, recompressed as JPEG
    public final byte[] scaleImage(byte[] input) {
        // Starts from the input, so if decoding, the Activity cast, scaling or compression throws,
        // the original bytes are returned unchanged.
        byte[] result = input;
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int neww = displaymetrics.widthPixels;
            int newh = displaymetrics.heightPixels;
            // Fits the width first, and if the resulting height falls short of the screen, fits
            // the height instead, keeping the aspect ratio. On a 1080x1920 screen, a 1000x500
            // image gives scaledHeight 540 < 1920, so the width becomes 1920/500*1000 = 3840 and
            // the output is 3840x1920. A 500x1000 image gives 2160 >= 1920, so the output is
            // 1080x2160.
            int scaledHeight = (int) ((neww / (double) bitmap.getWidth()) * bitmap.getHeight());
            if (scaledHeight < newh) {
                neww = (int) ((newh / (double) bitmap.getHeight()) * bitmap.getWidth());
            } else {
                newh = scaledHeight;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, neww, newh, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            result = stream.toByteArray();
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Reads the stored images and parameters and creates both selection lists anew, so repeated
     * calls do not pile up codes. A null array leaves its list empty.
     */
    private void loadDefinedParams() {
        savedImages = cPersistKiosk.getDefinedImages();
        MediosPagoSelection = new ArrayList<String>();
        TiposServicioSelection = new ArrayList<String>();
        savedParams = cPersistKiosk.getDefinedParams();
        if (savedParams != null) {
            if (savedParams.mediospago != null)
                MediosPagoSelection.addAll(Arrays.asList(savedParams.mediospago));
            if (savedParams.tiposservicio != null)
                TiposServicioSelection.addAll(Arrays.asList(savedParams.tiposservicio));
        }
    }

    /**
     * Pushes the stored values into the editors once the view exists. Each value is normalized so
     * that an unknown or missing value falls back to a fixed default rather than being shown as
     * is.
     */
    @Override
    public void viewInitialized() {
        if (savedImages != null) {
            getDataViewById("main").EditorCollectionFindByName("Ed_Banner").SetCurrentValue(savedImages.banner);
            getDataViewById("main").EditorCollectionFindByName("Ed_Background").SetCurrentValue(savedImages.background);
        }
        if (savedParams != null) {
            // Ed_PagoBarra is 'S' only for a stored 'S', and any other value gives 'N'. Likewise,
            // the dark theme is 'O' only for a stored 'O' and 'C' otherwise.
            if (pBasics.isEquals("S", savedParams.cobroenbarra)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PagoBarra", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PagoBarra", "N");
            }
            if (pBasics.isEquals("O", savedParams.darktheme)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_DarkTheme", "O");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_DarkTheme", "C");
            }
            // These five flags default to on: only a stored 'N' gives 'N', and any other value
            // gives 'S'.
            if (!pBasics.isEquals("N", savedParams.showPaymentsBitmap)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowPaymentsBitmap", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowPaymentsBitmap", "N");
            }
            if (!pBasics.isEquals("N", savedParams.showStoreName)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowStoreName", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowStoreName", "N");
            }
            if (!pBasics.isEquals("N", savedParams.showTextOnlyCreditCard)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_OnlyCreditCardText", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_OnlyCreditCardText", "N");
            }
            if (!pBasics.isEquals("N", savedParams.reduceKioskGrid)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ReduceGrid", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ReduceGrid", "N");
            }
            if (!pBasics.isEquals("N", savedParams.showStory)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowStory", "S");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowStory", "N");
            }
            // Three- and four-way choices. Unrecognized values fall back to 'N' for the families
            // row, 'B' for the plus/minus buttons and 'I' for product click.
            if (pBasics.isEquals("T", savedParams.showFamiliesRow)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowFamiliesRow", "T");
            } else if (pBasics.isEquals("L", savedParams.showFamiliesRow)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowFamiliesRow", "L");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ShowFamiliesRow", "N");
            }
            if (pBasics.isEquals("P", savedParams.showPlusMinus)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PlusMinusButtons", "P");
            } else if (pBasics.isEquals("M", savedParams.showPlusMinus)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PlusMinusButtons", "M");
            } else if (pBasics.isEquals("N", savedParams.showPlusMinus)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PlusMinusButtons", "N");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_PlusMinusButtons", "B");
            }
            if (pBasics.isEquals("A", savedParams.productClickBehavior)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ProductClickBehavior", "A");
            } else if (pBasics.isEquals("N", savedParams.productClickBehavior)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ProductClickBehavior", "N");
            } else {
                KioskValueSetter.setKioskValue(this, "main", "Ed_ProductClickBehavior", "I");
            }
            // A customer setting that fails isNotNullAndEmpty becomes 'I'; otherwise the stored
            // value goes straight into the combo box.
            if (!pBasics.isNotNullAndEmpty(savedParams.allowcustomers)) {
                KioskValueSetter.setKioskValue(this, "main", "Ed_Customers", "I");
            } else {
                getDataViewById("main").EditorCollectionFindByName("Ed_Customers").SetCurrentValue(savedParams.allowcustomers);
            }
            // Only 'T' restores the stored zone and post, while 'K' and 'D' clear them. A mode
            // outside these three leaves all three editors as they are.
            switch (savedParams.modo) {
                case "T":
                    getDataViewById("main").EditorCollectionFindByName("Ed_Kind").SetCurrentValue("T");
                    getDataViewById("main").EditorCollectionFindByName("Ed_Zona").SetCurrentValue(savedParams.zona);
                    getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").SetCurrentValue(savedParams.mesa);
                    break;
                case "K":
                    getDataViewById("main").EditorCollectionFindByName("Ed_Kind").SetCurrentValue("K");
                    getDataViewById("main").EditorCollectionFindByName("Ed_Zona").SetCurrentValue("");
                    getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").SetCurrentValue("");
                    break;
                case "D":
                    getDataViewById("main").EditorCollectionFindByName("Ed_Kind").SetCurrentValue("D");
                    getDataViewById("main").EditorCollectionFindByName("Ed_Zona").SetCurrentValue("");
                    getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").SetCurrentValue("");
                    break;
            }
            // Unknown visibility codes fall back to 'A', the same as an explicit 'A'.
            switch (savedParams.mainTextVisibility) {
                case "A":
                    KioskValueSetter.setKioskValue(this, "main", "Ed_MainTextVisibility", "A");
                    break;
                case "I":
                    KioskValueSetter.setKioskValue(this, "main", "Ed_MainTextVisibility", "I");
                    break;
                case "C":
                    KioskValueSetter.setKioskValue(this, "main", "Ed_MainTextVisibility", "C");
                    break;
                default:
                    KioskValueSetter.setKioskValue(this, "main", "Ed_MainTextVisibility", "A");
                    break;
            }
            // Translations are rebuilt from the stored customMainTexts, which saveConfiguration
            // writes with cPersistKiosk.setMainText.
            this.translationValues = cPersistKiosk.getMainText(savedParams.customMainTexts);
        }
    }

    /**
     * Reads every editor back into new image and parameter objects and gathers the selected codes
     * from both scratch tables. It then saves them with cPersistKiosk.saveParameters and records a
     * tracker entry. Always returns true when it finishes.
     */
    public final Boolean saveConfiguration() {
        cPersistKiosk.cKioskImages images;
        cPersistKiosk.cKioskExtraParams params;

        images = new cPersistKiosk.cKioskImages();
        images.banner = (byte[]) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_Banner");
        images.background = (byte[]) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_Background");

        params = new cPersistKiosk.cKioskExtraParams();
        params.cobroenbarra = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_PagoBarra");
        params.darktheme = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_DarkTheme");
        params.showPaymentsBitmap = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ShowPaymentsBitmap");
        params.showStoreName = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ShowStoreName");
        params.showTextOnlyCreditCard = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_OnlyCreditCardText");
        params.reduceKioskGrid = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ReduceGrid");
        params.showStory = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ShowStory");
        params.showFamiliesRow = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ShowFamiliesRow");
        params.showPlusMinus = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_PlusMinusButtons");
        params.productClickBehavior = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_ProductClickBehavior");
        params.allowcustomers = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_Customers");
        params.modo = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_Kind");
        // The zone and post are kept only in table mode, and other modes store empty strings. This
        // matches viewInitialized, which restores them only for 'T'.
        if (pBasics.isEquals("T", params.modo)) {
            params.zona = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_Zona");
            params.mesa = (String) KioskValueGetter.getKioskValue(this, "main", "Ed_Puesto");
        } else {
            params.zona = "";
            params.mesa = "";
        }
        params.mainTextVisibility = (String) KioskValueGetter.getKioskValue(aKiosk.this, "main", "Ed_MainTextVisibility");
        params.customMainTexts = cPersistKiosk.setMainText(translationValues);
        // Walks the scratch table from its first row and keeps each code whose Estado is 'A'. For
        // example, rows ('01','A'), ('02','I') and ('03','A') give mediospago {'01','03'}. An
        // empty table gives an empty array rather than null.
        ArrayList<String> vals = new ArrayList<String>();
        paymentMethodsSource.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(paymentMethodsSource)) {
            if (pBasics.isEquals(paymentMethodsSource.getCursor().getString("Estado"), "A")) {
                vals.add(paymentMethodsSource.getCursor().getString("Codigo"));
            }
            paymentMethodsSource.getCursor().moveToNext();
        }
        params.mediospago = vals.toArray(new String[vals.size()]);
        // A fresh list keeps the service kind codes apart from the payment codes collected above.
        vals = new ArrayList<String>();
        serviceKindsSource.getCursor().moveToFirst();
        while (!CursorEndChecker.isCursorAtEnd(serviceKindsSource)) {
            if (pBasics.isEquals(serviceKindsSource.getCursor().getString("Estado"), "A")) {
                vals.add(serviceKindsSource.getCursor().getString("Codigo"));
            }
            serviceKindsSource.getCursor().moveToNext();
        }
        params.tiposservicio = vals.toArray(new String[vals.size()]);
        // The tracker entry is added only after saveParameters returns; if saving throws, the
        // exception leaves the method before any entry is recorded.
        cPersistKiosk.saveParameters(images, params);
        Trackers.Companion.addTrackerData(Entity.KioskStory, Kind.Edit, "");
        return true;
    }

    /**
     * Enables the editors that apply to the chosen mode. 'K' enables payment at the bar and the
     * payment grid and disables the zone and post. 'T' does the reverse, and 'D' disables all
     * four. Any other value changes nothing, and each cast expects the editor's component to be of
     * that gateway type.
     */
    public fpEditor.OnCurrentValueChangedListener kindChangedListener = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object sender, Object newValue) {
            String Modo = (String) newValue;
            if (pBasics.isEquals("K", Modo)) {
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Zona").getComponentReference()).setEnabled(false);
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").getComponentReference()).setEnabled(false);
                ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PagoBarra").getComponentReference()).setEnabled(true);
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").getComponentReference()).setEnabled(true);
            }
            if (pBasics.isEquals("T", Modo)) {
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Zona").getComponentReference()).setEnabled(true);
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").getComponentReference()).setEnabled(true);
                ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PagoBarra").getComponentReference()).setEnabled(false);
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").getComponentReference()).setEnabled(false);
            }
            if (pBasics.isEquals("D", Modo)) {
                ((fpGatewayEditComboBox)getDataViewById("main").EditorCollectionFindByName("Ed_Zona").getComponentReference()).setEnabled(false);
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_Puesto").getComponentReference()).setEnabled(false);
                ((fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Ed_PagoBarra").getComponentReference()).setEnabled(false);
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_MediosPago").getComponentReference()).setEnabled(false);
            }
        }
    };

    /**
     * Only 'C' enables Ed_MainTextCustomized. 'A' and 'I' disable it, and any other value leaves
     * it as it was.
     */
    public fpEditor.OnCurrentValueChangedListener visibilityChangedListener = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object sender, Object newValue) {
            String Visibility = (String) newValue;
            if (pBasics.isEquals("A", Visibility)) {
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").getComponentReference()).setEnabled(false);
            }
            if (pBasics.isEquals("I", Visibility)) {
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").getComponentReference()).setEnabled(false);
            }
            if (pBasics.isEquals("C", Visibility)) {
                ((fpGatewayEditText)getDataViewById("main").EditorCollectionFindByName("Ed_MainTextCustomized").getComponentReference()).setEnabled(true);
            }
        }
    };

    /**
     * Returns true for any Custom toolbar action, whatever its code, and false for every other
     * action kind.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "testButton")) {

                    }
                    return true;
                default:
                    return false;
            }
        }
    };

}
