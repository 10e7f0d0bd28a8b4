/*
 * Builds an assistant page of rowCount editable rows and turns the filled rows into user records.
 * The constructor sets up the page and may cut rowCount from 10 to 4 depending on the license.
 * createFields then adds one panel per row holding a number label, name, access-type combo, image
 * and password editors, and viewInitialized numbers the labels 1 to rowCount. When the framework
 * asks canClose, a question dialog is shown and false is returned. On OK, createUsers reads every
 * row back by the same indexed names, inserts a ts_Usuarios record and permissions per named row,
 * shows a result message and reports the outcome through the save callback, which may then run
 * onCloseActions.
 */
package com.selvorix.pos.assist;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

/**
 * Extends fpGenericData with Codigo as the key field; every editor is added to and looked up in
 * the data view with id main.
 */
public class aEmployeesSimple extends fpGenericData {
    public LinearLayout pageView;
    /**
     * The loops in createFields, viewInitialized and createUsers all run from 0 to rowCount - 1;
     * the constructor lowers it to 4 under a core license lacking database_upgrade.
     */
    public int rowCount = 10;
    public fpDeviceScanner deviceScanner;

    /**
     * Callback run after users are created successfully; the dialog path in canClose is the only
     * caller shown.
     */
    @FunctionalInterface
    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Null until setOnCloseActions is called; confirm checks for null, so without a callback a
     * successful save leaves the page open.
     */
    public OnCloseActions onCloseActions;

    /**
     * Static helpers that forward a fixed outcome to a save callback: true here, false in
     * signalNotCompleted.
     */
    public static void signalCompleted(fpGenericData.ISaveInformation oSaveResult)
    {
        oSaveResult.completed(true);
    }

    public static void signalNotCompleted(fpGenericData.ISaveInformation oSaveResult)
    {
        oSaveResult.completed(false);
    }

    /**
     * Walks rows 0 to rowCount - 1 and, for each row with a name, inserts a user whose Codigo is
     * the row index plus one, then creates admin or user permissions for that code. Example: names
     * filled only in rows 0 and 2 give Codigo values 1 and 3 and a count of 2. With no inserts an
     * alert ends with the not-completed callback; otherwise an information message formats the
     * count and ends with the completed one.
     */
    public final void createUsers(fpGenericData.ISaveInformation oSaveResult)
    {
        // iterar por cada una de las lineas (rowCount)
        Integer personasCreadas = 0;

        for (int i=0; i < rowCount; i++)
        {
            // Components are found by prefix plus row index, matching the names built in
            // createFields, so renaming an editor there needs the same change here.
            fpGatewayEditText fpHOY = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_",i,this.getDataViewById("main"));
            fpGatewayEditText fpFecha = (fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Password_",i,this.getDataViewById("main"));
            fpGatewayEditComboBox fpMano= (fpGatewayEditComboBox) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoAcceso_",i,this.getDataViewById("main"));
            fpGatewayEditImage fpImagen = (fpGatewayEditImage) EditorComponentIndexedLookup.findIndexedComponent("Ed_Imagen_",i,this.getDataViewById("main"));

            // Values are cast straight to their types; a null name skips the whole row below.
            String nombre = (String) fpHOY.GetValue();
            String password = (String) fpFecha.GetValue();
            String tipoAcceso = (String) fpMano.GetValue();
            byte[] imagen = (byte[]) fpImagen.GetValue();

            // Trimming happens before the pBasics check, so both the check and the stored Nombre
            // see the name without surrounding spaces.
            if (nombre != null) {
                nombre = nombre.trim();
                if (pBasics.isNotNullAndEmpty(nombre)) {
                    ContentValues cont = new ContentValues();
                    // Codigo is the 1-based row number, the same value viewInitialized shows in
                    // that row's number label.
                    cont.put("Codigo", String.valueOf(i+1));
                    cont.put("Nombre",nombre);
                    cont.put("Password",password);
                    cont.put("TipoAcceso", "N");
                    cont.put("Mano", "L");
                    // The image column is only set when the editor holds bytes, so a row without
                    // an image leaves Imagen out of the insert.
                    if (imagen != null) cont.put("Imagen",imagen);
                    cont.put("Estado","A");

                    // Each inserted row gets its own data source on connection main, which is
                    // opened, used for a single insert, then closed and destroyed before the next
                    // row.
                    fpGenericDataSource oGenericDataSource = new fpGenericDataSource(null);
                    oGenericDataSource.setConnectionId("main");
                    oGenericDataSource.setQuery("SELECT * FROM ts_Usuarios");
                    oGenericDataSource.activateDataConnection();
                    oGenericDataSource.insert("ts_Usuarios",cont);
                    oGenericDataSource.closeDataConnection();
                    oGenericDataSource.destroy();

                    // Only an access type equal to "A" grants admin permissions; any other value,
                    // including null, gets user permissions.
                    if (pBasics.isEquals("A", tipoAcceso)) cDBUsers.createPermissionsForAdmin(String.valueOf(i+1));
                    else cDBUsers.createPermissionsForUser(String.valueOf(i+1));

                    personasCreadas++;
                }
            }
        }
        // Zero means no row passed the name checks, so an alert is shown and the save is reported
        // as not completed.
        if (personasCreadas == 0) {
            pMessage.ShowMessage(this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_se_ha_podido_crear_ningun_usuario),
                    pEnum.MessageKind.Alert,
                    new SaveNotCompletedCallback(oSaveResult));
        } else {
            pMessage.ShowMessage(this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    String.format(cCommon.getLanguageString(R.string.Usuarios_creados_correctamente),personasCreadas),
                    pEnum.MessageKind.Information,
                    new SaveCompletedCallback(oSaveResult));
        }
    }

    @Override
    public void beforeClose() {
    }
    @Override
    public void createFooterBar() {
    }
    @Override
    public void createFilterBar() {
    }
    @Override
    public void createActions() {
    }
    @Override
    public void createToolBar() {
    }
    @Override
    public void createDataConnection() {
    }
    /**
     * Always returns false, so the framework does not close the page by itself. The non-modal
     * question decides later, and only an OK answer followed by a completed save reaches
     * onCloseActions; any other answer leaves the page open with nothing written.
     */
    @Override
    public Boolean canClose() {

        (new pQuestion(cCommon.getLanguageString(R.string.Informacion),
                cCommon.getLanguageString(R.string.Desea_crear_los_usuarios_introducidos_),
                this.context)).setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object ctx, pQuestion.DialogResult iRespuesta) {
                if (iRespuesta == pQuestion.DialogResult.OK) {
                    // The lambda receives the boolean given to completed and hands it to confirm.
                    createUsers((oSaveResult) -> {
                        confirm(oSaveResult);
                    });
                }
            }

            private void confirm(boolean breturn) {
                if (breturn) {
                    if (onCloseActions != null) onCloseActions.onClose();
                }
            }
        }).RunNoModal();

        return false;
    }
    /**
     * Calls the base close first, then empties and drops pageView; the null check makes a second
     * call skip the cleanup.
     */
    @Override
    public void close() {
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    /**
     * Chooses one of three layouts: screens of 8 inches or more, landscape cash registers, and all
     * others. The first two pass 70 + i for each row index i with one editor of each kind, and the
     * landscape one also widens the combo dropdown to 380 dp. The third spreads a row over 70 +
     * 5i, 71 + 5i and 72 + 5i and adds Ed_Numero2_ and Ed_Numero3_ labels; for i = 2 that gives
     * 80, 81 and 82.
     */
    @SuppressLint({"CutPasteId", "UseCompatLoadingForDrawables"})
    @Override
    public void createFields() {
        if (pBasics.isPlus8Inch()) {
            for (int i=0; i < rowCount; i++) {
                // The panel is added first because every other editor of the row looks up the
                // Ed_Panel_ with the same index as its parent.
                this.addEditor("main",pEnum.EditorKindEnum.Panel,"Ed_Panel_"+i,null,19,70+i,-1,-2,null,null,"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.Label,"Ed_Numero_"+i,IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,this.getDataViewById("main")),19,70+i,80,80,null,null,"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_"+i,IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,this.getDataViewById("main")),20,70+i,250,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_20",0);
                this.addEditor("main",pEnum.EditorKindEnum.ComboBox,"Ed_TipoAcceso_"+i,IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,this.getDataViewById("main")),21,70+i,200,65,cCommon.getLanguageString(R.string.Tipo_de_Acceso),null,"DM_PERFIL_USUARIO",0);
                this.addEditor("main",pEnum.EditorKindEnum.Image,"Ed_Imagen_"+i,IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,this.getDataViewById("main")),22,70+i,90,90,cCommon.getLanguageString(R.string.Imagen),null,"DM_PERFIL_USUARIO",0).setImageRounded(true);
                this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Password_"+i,IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,this.getDataViewById("main")),23,70+i,100,65,cCommon.getLanguageString(R.string.Contrasenya),null,"DM_PASSWORD_100",0);

                EditorLabelClassSetter.setIndexedLabelClass("Ed_Numero_",i,this.getDataViewById("main"),"LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                // The image editor of every row gets EMPL as its default section and default image
                // category.
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_"+i).setDefaultSection("EMPL");
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_"+i).setImageDefaultCategory("EMPL");

                // Even indexes get RowEvenRound and odd ones RowOddRound, so rows 0, 2 and 4 share
                // one style.
                if (i % 2 == 0) EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,this.getDataViewById("main"),"RowEvenRound");
                else EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,this.getDataViewById("main"),"RowOddRound");
            }
        } else {
            if (pBasics.isLandscapeCashRegister()) {
                for (int i = 0; i < rowCount; i++) {
                    this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + i, -1, -2, null, null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 19, 70 + i, 80, 80, null, null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 20, 70 + i, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 21, 70 + i, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), null, "DM_PERFIL_USUARIO", 0).setDropDownWidth(pBasics.DPtoPixels(380));
                    this.addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 22, 70 + i, 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PERFIL_USUARIO", 0).setImageRounded(true);
                    this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 23, 70 + i, 100, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Numero_", i, this.getDataViewById("main"), "LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setDefaultSection("EMPL");
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("EMPL");

                    if (i % 2 == 0)
                        EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_", i, this.getDataViewById("main"), "RowEvenRound");
                    else
                        EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_", i, this.getDataViewById("main"), "RowOddRound");
                }
            } else {
                for (int i = 0; i < rowCount; i++) {
                    this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + (i * 5), -1, -2, null, null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 19, 70 + (i * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 20, 70 + (i * 5), 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 19, 71 + (i * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);
                    // Only this layout binds the access-type combo to the TipoAcceso field of the
                    // main data source; the other two layouts pass null there.
                    this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 22, 71 + (i * 5), 250, 65, cCommon.getLanguageString(R.string.Tipo_de_Acceso), getDataSourceById("main").fieldCollectionFindByName("TipoAcceso"), "DM_PERFIL_USUARIO", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero3_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 19, 72 + (i * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);
                    this.addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Imagen_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 21, 72 + (i * 5), 90, 90, cCommon.getLanguageString(R.string.Imagen), null, "DM_PASSWORD_100", 0).setImageRounded(true);
                    this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Password_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_", i, this.getDataViewById("main")), 22, 72 + (i * 5), 130, 65, cCommon.getLanguageString(R.string.Contrasenya), null, "DM_PASSWORD_100", 0);

                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Numero_", i, this.getDataViewById("main"), "LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setDefaultSection("EMPL");
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Imagen_" + i).setImageDefaultCategory("EMPL");

                    if (i % 2 == 0)
                        EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_", i, this.getDataViewById("main"), "RowEvenRound");
                    else
                        EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_", i, this.getDataViewById("main"), "RowOddRound");
                }
            }
        }
    }

    /**
     * instantiatePage sets the caption that SetTitle later reads, so it must run before it. Help
     * texts, grid kind, one layer and manual layout are set before the menus are taken from the
     * activity.
     */
    public aEmployeesSimple(Object oParent, Context context, cGenericActivity oActivity)
    {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");

        this.instantiatePage((LinearLayout)oParent, R.string.Usuarios);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(oActivity, R.string.Ayuda___Usuarios_Fast, R.string.HELPUSUARIOSFAST, "Ayuda___Usuarios_Fast");
        oActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.UsersFast));

        addLayer(false, -1, true);
        pageLayout = pEnum.PageLayout.Manual;

        activityMenu = oActivity.getActivityMenu();
        drawerMenu = oActivity.getDrawerMenu();

        this.activityForm = oActivity;
        ((cGenericActivity) activityForm).SetTitle(getCardCaption());

        // A core license without the database_upgrade functionality limits the page to 4 rows;
        // every other case keeps the default of 10.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade)) {
                rowCount = 4;
            }
        }
    }
    /**
     * Creates the page inside oParent, takes the assistpagebody view as viewRoot and stores the
     * translated title as the card caption.
     */
    public void instantiatePage(LinearLayout oParent, int iTitle) {
        pageView = createPage(oParent,iTitle);
        viewRoot = pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(iTitle));
    }

    public void setOnCloseActions(OnCloseActions onCloseActions)
    {
        this.onCloseActions = onCloseActions;
    }

    /**
     * Writes 1 to rowCount into the Ed_Numero_ labels, matching the Codigo that createUsers stores
     * for the same row.
     */
    @Override
    public void viewInitialized() {
        for (int i=0; i < rowCount; i++) {
            fpGatewayEditLabel fpLabel = (fpGatewayEditLabel) EditorComponentIndexedLookup.findIndexedComponent("Ed_Numero_",i,this.getDataViewById("main"));
            fpLabel.SetValue(String.valueOf(i+1));
        }
    }

}
