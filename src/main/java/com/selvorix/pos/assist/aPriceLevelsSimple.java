/*
 * A setup-assistant page where the user defines price levels. It builds a column of numbered
 * panels, each with a name, a read-only kind, a tax-included choice and a tax combo, and prefills
 * them. At first only the first sectionCount panels are shown, and an add button reveals one more
 * hidden panel after each confirmed click. On close it asks whether to create the levels; if
 * confirmed, tm_Tarifas is emptied, one row is inserted per named visible panel, and the rows are
 * kept only if every visible panel produced one. viewInitialized and the save path look up editors
 * by the indexed names that createFields registers, so createFields must have run first.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUnits;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.components.fpEditPanel;
import com.selvorix.base.components.fpImageButton;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.licensemgr.cLicenseManager;

/**
 * Grid-kind data page. The two int fields below are the state shared by layout, visibility and
 * saving.
 */
public class aPriceLevelsSimple extends fpGenericData
{
    /**
     * Total number of panels built. createFields lowers it to 3 under one license condition, and
     * every per-panel loop, along with isPendingDevices, is bounded by it.
     */
    public int panelCount = 4;
    public fpDeviceScanner deviceScanner;
    /**
     * Number of panels currently visible, which is also the number the save path reads. It starts
     * at 2 and grows by one per confirmed add, never past panelCount, because the add button is
     * hidden once they are equal.
     */
    public int sectionCount = 2;

    public aPriceLevelsSimple(Object viewParent, Context context, cGenericActivity addActivity) {
        super(null);

        this.context = context;

        this.keyFields.add("Codigo");

        // Sets pageView, viewRoot and the card caption, so it must come before SetTitle below,
        // which reads that caption.
        instantiatePage((LinearLayout) viewParent, R.string.Tarifas);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(addActivity, R.string.Ayuda___Tarifas_Fast, R.string.HELPUSUARIOSFAST, "Ayuda___Tarifas_Fast");
        addActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesFast));

        addLayer(false, -1, true);

        this.pageLayout = pEnum.PageLayout.Manual;

        this.activityMenu = addActivity.getActivityMenu();
        this.drawerMenu = addActivity.getDrawerMenu();

        this.activityForm = addActivity;
        addActivity.SetTitle(this.getCardCaption());
    }

    @Override
    public void beforeClose() {}
    @Override
    public void createFields() {
        // A core license without the database_upgrade functionality gets only three panels. This
        // must run before the loops below, which are sized by panelCount.
        if ((cLicenseManager.isLicenseCore()) && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.database_upgrade))) {
            panelCount = 3;
        }

        // Three layouts. Large screens put each panel's fields on one position line (i + 70).
        // Landscape cash registers and the default layout use a stride of 5 per panel and spread
        // the fields over two or four lines with extra number labels. For example, the default
        // layout with i = 1 uses 75, 76, 77 and 78.
        if (pBasics.isPlus8Inch()) {
            for (int i = 0; i < panelCount; i++)
            {
                // Each panel is added before its children, because every child finds its parent by
                // looking up Ed_Panel_ with the same index.
                this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, i + 70, -1, -2, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i + 70, 80, 80, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 20, i + 70, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TipoTarifa_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 21, i + 70, 250, 65, cCommon.getLanguageString(R.string.Tipo_Tarifa), null, "DM_NOMBRE_20", 0);

                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 21, i + 70, 200, 65, cCommon.getLanguageString("¿Impuestos incluidos?"), null, "DM_TARIFA_IMPUESTO_INCLUIDO", 0);
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 22, i + 70, 120, 65, cCommon.getLanguageString(R.string.Impuesto), null, "DM_IMPUESTOS", 0);
                // The kind field is filled in by viewInitialized and locked against editing. The
                // tax combo may be left empty.
                this.getDataViewById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).setValueMandatory(false);

                this.getDataViewById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                // Even and odd panels alternate between two rounded row styles.
                if ((i % 2) == 0)
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowEvenRound");
                else
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowOddRound");
            }
            // Only this branch adds Ed_Image_AAA, and it returns early so addPanelEditor below is
            // skipped. RecalculateAggregatePanel therefore touches the image only when isPlus8Inch
            // is true.
            addImageAndPanelEditors(80);
            return;
        } else if (pBasics.isLandscapeCashRegister()) {
            for (int i = 0; i < panelCount; i++) {
                this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, i * 5 + 70, -1, -2, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 70, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 20, i * 5 + 70, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TipoTarifa_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 21, i * 5 + 70, 250, 65, cCommon.getLanguageString(R.string.Tipo_Tarifa), null, "DM_NOMBRE_20", 0);

                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 71, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 20, i * 5 + 71, 250, 65, cCommon.getLanguageString("¿Impuestos incluidos?"), null, "DM_TARIFA_IMPUESTO_INCLUIDO", 0);
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 21, i * 5 + 71, 200, 65, cCommon.getLanguageString(R.string.Impuesto), null, "DM_IMPUESTOS", 0);

                this.getDataViewById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).setValueMandatory(false);

                this.getDataViewById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                if ((i % 2) == 0)
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowEvenRound");
                else
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowOddRound");
            }
        } else {
            for (int i = 0; i < panelCount; i++) {
                this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, i * 5 + 70, -1, -2, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 70, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 20, i * 5 + 70, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);

                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero1_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 71, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_TipoTarifa_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 20, i * 5 + 71, 250, 65, cCommon.getLanguageString(R.string.Tipo_Tarifa), null, "DM_NOMBRE_20", 0);

                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 72, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 22, i * 5 + 72, 250, 65, cCommon.getLanguageString("¿Impuestos incluidos?"), null, "DM_TARIFA_IMPUESTO_INCLUIDO", 0);

                this.addEditor("main", pEnum.EditorKindEnum.Label, "Ed_Numero3_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 19, i * 5 + 73, 65, 65, null, null, "DM_NOMBRE_20", 0);
                this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto_" + i, IndexedEditorLookup.findIndexedEditor("Ed_Panel_",i,getDataViewById("main")), 21, i * 5 + 73, 200, 65, cCommon.getLanguageString(R.string.Impuesto), null, "DM_IMPUESTOS", 0);

                this.getDataViewById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).setValueMandatory(false);

                this.getDataViewById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_THEMED");

                if ((i % 2) == 0)
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowEvenRound");
                else
                    EditorLabelClassSetter.setIndexedLabelClass("Ed_Panel_",i,getDataViewById("main"),"RowOddRound");
            }
        }
        addPanelEditor(80);
    }
    @Override
    public void viewInitialized() {
        // Numbers the panels 1 to panelCount. Panel 0 becomes the purchase level and every other
        // panel a sales level with a default name built from "Tarifa_" plus its index.
        for (int i = 0; i < panelCount; i++) {
            ((fpGatewayEditLabel) EditorComponentIndexedLookup.findIndexedComponent("Ed_Numero_", i, getDataViewById("main"))).SetValue(String.valueOf(i + 1));
            if (i == 0) {
                ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoTarifa_", i, getDataViewById("main"))).SetValue(cCommon.getLanguageString(R.string.Compra));
                ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", i, getDataViewById("main"))).SetValue(cCommon.getLanguageString("Compra"));
            } else {
                ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoTarifa_", i, getDataViewById("main"))).SetValue(cCommon.getLanguageString(R.string.Venta));
                ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", i, getDataViewById("main"))).SetValue(cCommon.getLanguageString("Tarifa_" + i));
            }

            // Tax-included defaults to "N" in the USA, Panama and Kenya regions, and to "S"
            // everywhere else.
            fpGatewayEditBaseControl editBaseControl = ((fpGatewayEditComboBox) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoAcceso_", i, getDataViewById("main")));
            if ((cCommon.IsRegionUsaAllCountry()) || (cCommon.IsRegionPanama()) || (cCommon.IsRegionKenya()))
                editBaseControl.SetValue("N");
            else
                editBaseControl.SetValue("S");
        }

        // Hides every panel from index sectionCount onward. With 2 visible out of 4, panels 2 and
        // 3 (labelled 3 and 4) start hidden.
        for (int i = sectionCount; i < panelCount; i++)
            ((fpEditPanel)((fpGatewayEditPanel) EditorComponentIndexedLookup.findIndexedComponent("Ed_Panel_", i, getDataViewById("main"))).getComponent()).setVisibility(View.GONE);

        // Must run after the hiding above so the add button matches the starting count.
        RecalculateAggregatePanel();
        if (cCommon.IsRegionPanama())
            fpGenericCommon.INSTANCE.ShowMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.ALERTA_PANAMA_TARIFAS_IMPUESTOS),"",this.context);
    }

    @Override
    public void createDataConnection() {}

    @Override
    public void createFilterBar() {}

    @Override
    public void createFooterBar() {}

    @Override
    public void createToolBar() {}

    @Override
    public void createActions() {}

    /**
     * Adds the read-only image and the Ed_Panel_AAA panel that RecalculateAggregatePanel fills
     * with the add button. Used only by the large-screen layout.
     */
    public final void addImageAndPanelEditors(int pos)
    {
        this.addEditor("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, pos, 60, 80, null, null, "DM_NOMBRE_20", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, pos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
    }

    /**
     * The same aggregate panel without the image, for the other layouts.
     */
    public final void addPanelEditor(int pos)
    {
        this.addEditor("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, pos, -1, -2, null, null, "DM_NOMBRE_20", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }

    /**
     * Builds the page inside viewParent and takes viewRoot from its assistpagebody view, cast to
     * RelativeLayout.
     */
    public void instantiatePage(LinearLayout viewParent, int title) {
        pageView = createPage(viewParent, title);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(title));
    }

    public LinearLayout pageView;


    // Shows the "add price level" button only while hidden sections remain
    public void RecalculateAggregatePanel() {
        // The panel is reached through the editor's gateway component reference, so Ed_Panel_AAA
        // must have been created by createFields.
        fpEditPanel aggregatePanel = (fpEditPanel) ((fpGatewayEditPanel) getDataViewById("main").EditorCollectionFindByName("Ed_Panel_AAA").getComponentReference()).getComponent();
        // Once no hidden panels remain, the panel and the large-screen image are hidden and the
        // button is not rebuilt.
        if (!isPendingDevices()) {
            aggregatePanel.setVisibility(View.GONE);
            if (pBasics.isPlus8Inch())
                ((fpEditImage) ((fpGatewayEditImage) getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent()).setVisibility(View.GONE);
            return;
        }
        if (pBasics.isPlus8Inch())
            ((fpEditImage) ((fpGatewayEditImage) getDataViewById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent()).setVisibility(View.VISIBLE);
        aggregatePanel.setVisibility(View.VISIBLE);
        // The body is emptied first, so repeated calls after each add leave exactly one button.
        aggregatePanel.GetBodyComponent().removeAllViews();
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        aggregatePanel.GetBodyComponent().addView(buttonRow);
        buttonRow.addView(addIconForPending());
    }

    /**
     * Takes a 1-based section number and shows Ed_Panel_ at number - 1. For example, when
     * sectionCount goes from 2 to 3, ShowSection(3) reveals Ed_Panel_2.
     */
    public void ShowSection(int number) {
        fpEditPanel panel = ((fpEditPanel)((fpGatewayEditPanel) EditorComponentByNameLookup.findComponentByName("Ed_Panel_", String.valueOf(number - 1), getDataViewById("main"))).getComponent());
        panel.setVisibility(View.VISIBLE);
    }

    public interface OnCloseActions {
        void onClose();
    }
    /**
     * Run only after a confirmed and successful save in canClose. If it is null, nothing happens
     * after saving.
     */
    public OnCloseActions closeActions;

    public void setOnCloseActions(OnCloseActions closeActions) {
        this.closeActions = closeActions;
    }

    /**
     * Asks for confirmation before adding. On OK the order matters: the count is raised first so
     * ShowSection reveals the next panel, then RecalculateAggregatePanel hides the button once the
     * count reaches panelCount. Any other result changes nothing.
     */
    public View.OnClickListener addTariffListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString("ADDTARIFA"), context);
            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {

                    if (result == pQuestion.DialogResult.OK) {

                        sectionCount++;
                        ShowSection(sectionCount);
                        RecalculateAggregatePanel();

                    }
                }
            });
            question.RunNoModal();
        }
    };

    /**
     * Builds the add button. Screens of 5.5 inches or less get a 120 by 105 size, larger ones 100
     * by 140, both converted through pUnits. CAPTION and IMAGE are set before
     * CreateVisualComponent.
     */
    public View addIconForPending() {

        fpImageButton btnAddOne = new fpImageButton(this.context);
        if (pBasics.screenInches <= 5.5)
            btnAddOne.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(120), pUnits.getPixelValue(105)));
        else
            btnAddOne.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(100), pUnits.getPixelValue(140)));
        btnAddOne.CAPTION = cCommon.getLanguageString(R.string.Crear_nueva_Tarifa);
        btnAddOne.IMAGE = cCommon.getDrawable(R.drawable.page_new);
        btnAddOne.CreateVisualComponent();
        btnAddOne.setOnClickListener(addTariffListener);
        return btnAddOne;
    }

    /**
     * True while hidden panels remain. For example, 2 < 4 is true and 4 < 4 is false.
     */
    public boolean isPendingDevices() {
        return (sectionCount < panelCount);
    }

    @Override
    public void close() {
        // The base class closes first, then the page's child views are released and pageView is
        // cleared.
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Always returns false, so the page never closes directly. Closing happens only through
     * closeActions after the user confirms and the save reports success. Declining the dialog
     * leaves the page open.
     */
    @Override
    public Boolean canClose() {
        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_las_tarifas_introducidas_), context);
        question.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    saveTariffs(success -> {
                        if (success) {
                            if (closeActions != null)
                                closeActions.onClose();
                        }
                    });
                }
            }
        });
        question.RunNoModal();
        return false;
    }

    /**
     * Empties tm_Tarifas completely (the delete has no where clause) before inserting, so existing
     * price levels are replaced and never merged.
     */
    private void saveTariffs(fpGenericData.ISaveInformation callback) {
        fpGenericDataSource dataSource = QueryDataSourceOpener.open(null, "main", "SELECT * FROM tm_Tarifas");
        dataSource.delete("tm_Tarifas", "", new String[]{});

        dataSource.closeDataConnection();
        dataSource.destroy();

        int tarifasCreadas = 0;

        for (int i = 0; i < sectionCount; i++) {
            fpGatewayEditBaseControl nombre = ((fpGatewayEditText) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", i, getDataViewById("main")));
            fpGatewayEditBaseControl acceso = ((fpGatewayEditComboBox) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoAcceso_", i, getDataViewById("main")));
            fpGatewayEditBaseControl impuesto = ((fpGatewayEditComboBox) EditorComponentIndexedLookup.findIndexedComponent("Ed_Impuesto_", i, getDataViewById("main")));

            String sNombre = (String) nombre.GetValue();
            String sAcceso = (String) acceso.GetValue();
            String sImpuesto = (String) impuesto.GetValue();

            // A null name counts as empty, and names are trimmed, so a blank or whitespace-only
            // panel is skipped and not counted in tarifasCreadas.
            if (sNombre == null) sNombre = "";
            sNombre = sNombre.trim();

            if (pBasics.isNotNullAndEmpty(sNombre)) {

                ContentValues cv = new ContentValues();
                // The first row is the purchase price level
                if (i == 0) {
                    // Panel 0 is stored as code 100 with kind 2, and panel i as code i with kind
                    // 1. With three visible panels the codes are 100, 1 and 2.
                    cv.put("Codigo", String.valueOf(100));
                    cv.put("Tipo", "2");
                } else {
                    cv.put("Codigo", String.valueOf(i));
                    cv.put("Tipo", "1");
                }
                cv.put("Estado", "A");
                cv.put("Nombre", sNombre);
                cv.put("ImpuestoTarifa", sImpuesto);
                ContentValuesPutter.putStringAndInt(cv, "ImpuestoIncluido", sAcceso, 1, "DefaultComensales");
                cv.put("AskComensales", "N");
                cv.put("AskCustomer", "N");
                cv.put("ChangePrices", "P");

                // A separate connection is opened, used for one insert, and destroyed for each
                // row.
                fpGenericDataSource oConnection = new fpGenericDataSource(null);
                oConnection.setConnectionId("main");
                oConnection.setQuery("SELECT * FROM tm_Tarifas");
                oConnection.activateDataConnection();

                oConnection.insert("tm_Tarifas", cv);

                oConnection.closeDataConnection();
                oConnection.destroy();

                tarifasCreadas++;

            }
        }

        // The price level cache is rebuilt after the inserts and before the all-or-nothing check.
        // On the failure path it is rebuilt again after the following delete.
        cCachePriceLevel.IntializeCache();

        // All or nothing: if any visible panel was skipped, the table is emptied again and the
        // cache rebuilt. For example, three visible panels with one blank name gives 2 ≠ 3, so no
        // rows are kept and the callback receives false.
        if (tarifasCreadas != sectionCount) {
            dataSource = QueryDataSourceOpener.open(null, "main", "SELECT * FROM tm_Tarifas");
            dataSource.delete("tm_Tarifas", "", new String[]{});

            dataSource.closeDataConnection();
            dataSource.destroy();
            cCachePriceLevel.IntializeCache();

            final ISaveInformation fcallback = callback;

            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Tarifas_no_creadas),
                    pEnum.MessageKind.Alert,
                    () -> fcallback.completed(false)
                    );
        } else {
            // Every visible panel was stored. The callback receives true, which lets canClose run
            // closeActions.
            pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Tarifas_creadas_correctamente),
                    pEnum.MessageKind.Information,
                    () -> callback.completed(true));
        }
    }
}
