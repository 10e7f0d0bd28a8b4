/*
 * Presents a two-button yes/no grid page and stores the chosen code, "S" or "N", in the config
 * entry CLNT/ZONASPUESTOSSINO. The constructor builds the page and sets the help texts.
 * createFields adds a centered label and the buttons grid, passing it the botones list.
 * viewInitialized then takes the grid component, refills that same list and reselects the stored
 * choice. canClose decides whether the page may close: it requires a selection, asks before
 * replacing a different stored code, and otherwise saves. When the question dialog is used, its
 * outcome reaches the owner only through closeActions.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

import java.util.ArrayList;

public class aZonesAndTablesQuestion extends fpGenericData {
    /**
     * This is the grid component, taken in viewInitialized; canClose and the save and restore
     * helpers call into it, so it must be set before they run.
     */
    protected fpGatewayEditGridView editGridView;
    /**
     * Holds the code stored in config when the page opened; empty means nothing was stored, and in
     * that case canClose saves without asking.
     */
    protected String ValorAnterior = "";

    public LinearLayout pageContainer;

    /**
     * These are the button items for the grid; the same list object is handed to the editor in
     * createFields and filled later by CreateValores.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    /**
     * The switch has only a default branch, so every action passed here returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                default:
            }
            return false;
        }
    };

    public aZonesAndTablesQuestion(Object objectView, Context context, cGenericActivity objectActivity) {
        // No parent is passed, so the context and the activity links are assigned directly to
        // inherited fields below.
        super(null);

        this.context = context;

        keyFields.add("Codigo");

        // Builds the page before the title is set, because getCardCaption further down reads the
        // caption that instantiatePage stores.
        instantiatePage((LinearLayout) objectView, R.string._Trabaja_con_Zonas_y_Puestos_);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Ayudas
        HelpInfoSetter.setHelpInfo(objectActivity, R.string.Ayuda___ZONAS_SI_NO, R.string.HELPZONASSINO, "Ayuda___ZONAS_SI_NO");
        // The help message text comes from a help section lookup instead of a resource id, so it
        // is set apart from HelpInfoSetter.
        objectActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AreasYN));

        pageLayout = pEnum.PageLayout.Single;
        activityMenu = objectActivity.getActivityMenu();
        drawerMenu = objectActivity.getDrawerMenu();
        activityForm = objectActivity;

        objectActivity.SetTitle(getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Lets the owner act once the question dialog in canClose finishes: it is called after a
     * confirmed save reports success, or after the user declines.
     */
    public interface OnCloseActions {
        void onClose();
    };
    public OnCloseActions closeActions;
    public void setOnCloseActions(OnCloseActions actions) {
        closeActions = actions;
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
    public void createFooterBar() {

    }

    @Override
    public void createActions() {

    }

    /**
     * Rebuilds the two choices: code "S" for yes and "N" for no, each with a localized label and a
     * drawable. Clearing first stops repeated calls from adding duplicate items.
     */
    public void CreateValores() {
        pButtonSimple item;

        botones.clear();

        item = new pButtonSimple();
        item.Codigo = "S";
        item.Nombre = cCommon.getLanguageString(R.string.Hay_Zonas_y_Puestos_de_Consumo);
        item.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
        botones.add(item);
        item = new pButtonSimple();
        item.Codigo = "N";
        item.Nombre = cCommon.getLanguageString(R.string.NO_hay_Zonas_y_Puestos_de_Consumo);
        item.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
        botones.add(item);
    }

    /**
     * Selects the grid button whose code equals the stored config value and records that value in
     * ValorAnterior; for example, a stored "N" matches the second item built by CreateValores.
     * With no match, nothing is selected and ValorAnterior keeps its previous value.
     */
    private void restoreSavedSelection() {
        String siVal = fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO");
        for (int i = 0; i < editGridView.getButtons().size(); i++) {
            if (pBasics.isEquals(editGridView.getButtons().get(i).Codigo, siVal)) {
                editGridView.setSelectedElement(editGridView.getButtons().indexOf(editGridView.getButtons().get(i)));
                ValorAnterior = siVal;
            }
        }
    }

    /**
     * Writes the selected button's code, or an empty string when nothing is selected, and returns
     * what setConfig returns; canClose treats true as success.
     */
    private Boolean saveSelection() {
        int iselected = editGridView.getSelectedElement();
        return fpConfigData.setConfig("CLNT", "ZONASPUESTOSSINO", (iselected>=0) ? editGridView.getButtons().get(iselected).Codigo : "");
    }

    /**
     * With no selection, it alerts and returns false. If a stored value differs from the
     * selection, it asks a question and returns false at once, leaving the close to closeActions.
     * If the selection equals the stored value, it returns true without writing. With no stored
     * value, it saves and returns the save result.
     */
    @Override
    public Boolean canClose() {
        int selectedElement = editGridView.getSelectedElement();

        if (selectedElement <0 ) {
            fpGatewayMessage dialog = new fpGatewayMessage(context);
            MessageDialogs.showAlert(dialog,
                    pEnum.MessageKind.Alert,
                    R.string.Debe_seleccionar_primero_una_de_las_opciones_,
                    "");
            return false;
        } else if (!pBasics.isEquals("",ValorAnterior)) {
            if (!pBasics.isEquals(ValorAnterior,editGridView.getButtons().get(selectedElement).Codigo)) {
                fpGatewayMessage dialog = new fpGatewayMessage(context);
                dialog.setKind(pEnum.MessageKind.Question);
                dialog.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                dialog.setExtendedInfo("");
                // Confirming closes only if saveSelection returns true; declining closes without
                // saving.
                dialog.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, Boolean confirmed) {
                        if (confirmed) {
                            if(saveSelection()) {
                                if (closeActions!=null)
                                    closeActions.onClose();
                            }
                        } else {
                            if (closeActions!=null)
                                closeActions.onClose();
                        }
                    }
                });
                dialog.RunNoModal();
                // Returns false because the dialog does not block; the answer arrives later in
                // onResult.
                return false;
            } else {
                return true;
            }
        }
        // This is reached only when ValorAnterior is empty, because every branch above returns
        // otherwise.
        if (saveSelection())
            return true;
        else
            return false;
    }

    /**
     * Releases the page views after the base close; pageContainer is set to null so that a second
     * close skips this block.
     */
    @Override
    public void close() {
        super.close();
        if (pageContainer !=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * Creates the page inside the given layout, uses its body as viewRoot, and stores the
     * localized caption for the title.
     */
    public void instantiatePage(LinearLayout objectView, int resourceString) {
        pageContainer = createPage(objectView, resourceString);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(resourceString));
    }

    @Override
    public void createFields() {
        // On landscape cash registers the same label shows a different explanatory text.
        if (pBasics.isLandscapeCashRegister()) {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.ECR_INFOZONASSINO), null, true, "", 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOZONASSINO), null, true, "", 0);
        }

        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);

        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        fpEditor edTmpControl = getDataViewById("main").EditorCollectionFindByName("Grv_");
        {
            edTmpControl.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            edTmpControl.setGridViewKind(pEnum.GridViewKind.Buttons);
            edTmpControl.setGridItemsType("Button");
            edTmpControl.setGridCellsCanDecreaseSize(true);
            edTmpControl.setGridCellsCanIncreaseSize(true);
            edTmpControl.setGridCols(2);
            edTmpControl.setGridColsLow(2);
            edTmpControl.setGridRows(2);
            edTmpControl.setGridElementTextLines(2);
            // The list is still empty here; CreateValores fills it only in viewInitialized.
            edTmpControl.setGridViewButtons(botones);
            // Sets a fixed grid size, converted from dp, only for landscape cash registers
            // (400x230 dp) or when isPlus8Inch holds (500x250 dp); otherwise no size is set here.
            if (pBasics.isLandscapeCashRegister()) {
                edTmpControl.setGridWidth(pBasics.DPtoPixels(400));
                edTmpControl.setGridHeight(pBasics.DPtoPixels(230));
            } else if (pBasics.isPlus8Inch()) {
                edTmpControl.setGridWidth(pBasics.DPtoPixels(500));
                edTmpControl.setGridHeight(pBasics.DPtoPixels(250));
            }
        }
    }

    /**
     * The order matters: the grid reference must exist before the buttons are searched, and
     * CreateValores must fill them before restoreSavedSelection looks for the stored code.
     */
    @Override
    public void viewInitialized() {
        editGridView = (fpGatewayEditGridView) getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();

        CreateValores();

        restoreSavedSelection();
    }
}
