/*
 * Shows a two-option page and stores the chosen option's code in the "CLNT"/"DIFERENCIACIONESSINO"
 * config entry. The constructor builds the page and help info. createFields lays out a label and a
 * 2x2 button grid. viewInitialized then grabs the grid component, fills the two buttons and
 * reselects the stored code. canClose is the exit gate: it saves directly, asks before overwriting
 * a different stored value, or blocks closing when nothing is selected. When a question is asked,
 * the actual close is reported later through the closeActions callback.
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

public class aMatrixQuestion extends fpGenericData {
    public LinearLayout page;
    /**
     * Code read from config by restoreSelection; it stays "" when no stored code matches a button,
     * and canClose treats "" as nothing to overwrite.
     */
    protected String ValorAnterior="";
    /**
     * Options shown in the grid, rebuilt by CreateValores; createFields hands this list to the
     * grid before viewInitialized fills it.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    /**
     * Called from the dialog result in canClose, because canClose returns false while the question
     * is pending and the close must be finished later.
     */
    public OnCloseActions closeActions;
    /**
     * Grid component set in viewInitialized; restoreSelection, saveSelection and canClose read it
     * and cannot run before that.
     */
    protected fpGatewayEditGridView eGV;

    public interface OnCloseActions {
        void onClose();
    }

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean retValue = false;
            switch (action.getToolBarAction()) {
            }
            return retValue;
        }
    };

    public static OnCloseActions getCloseActions(aMatrixQuestion data) { return data.closeActions; }

    public aMatrixQuestion(Object Page,Context ctx,cGenericActivity actForm) {
        super(null);

        this.context = ctx;
        // Registers "Codigo" as the key field; the pButtonSimple items are matched by their Codigo
        // value.
        keyFields.add("Codigo");

        this.instantiatePage((LinearLayout)Page, R.string._Trabaja_con_Diferenciaciones_por_Articulo_);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(actForm, R.string.Ayuda___DIFERENCIACIONES_SI_NO, R.string.HELPDIFERENCIACIONESSINO, "Ayuda___DIFERENCIACIONES_SI_NO");
        actForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MatrixYN));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = actForm.getActivityMenu();
        this.drawerMenu = actForm.getDrawerMenu();
        this.activityForm = actForm;
        actForm.SetTitle(getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Scans every button and selects the one whose Codigo equals the stored config value. The loop
     * does not stop at a match, so with equal codes the last one stays selected.
     */
    private void restoreSelection() {
        int i;
        String codigo = fpConfigData.getConfig("CLNT","DIFERENCIACIONESSINO");

        for (i=0;i<this.eGV.getButtons().size();i++) {
            if (pBasics.isEquals(this.eGV.getButtons().get(i).Codigo, codigo)) {
                this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(this.eGV.getButtons().get(i)));
                ValorAnterior = codigo;
            }
        }
    }

    /**
     * Writes the selected button's Codigo, or "" when nothing is selected (index -1), and returns
     * whatever setConfig reports.
     */
    private Boolean saveSelection() {
        Boolean Resultado = false;
        String Valor = "";
        int ii = this.eGV.getSelectedElement();

        if (ii>=0) {
            Valor = this.eGV.getButtons().get(ii).Codigo;
        }

        Resultado = fpConfigData.setConfig("CLNT", "DIFERENCIACIONESSINO", Valor);

        return Resultado;
    }

    /**
     * Clears and rebuilds exactly two options: code "S" with the option_yes image and code "N"
     * with the option_no image. Clearing first keeps repeated calls from adding duplicates.
     */
    public void CreateValores() {
        botones.clear();
        pButtonSimple boton = new pButtonSimple();
        boton.Codigo = "S";
        boton.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_diferenciaciones);

        boton.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
        botones.add(boton);

        boton = new pButtonSimple();
        boton.Codigo = "N";
        boton.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_diferenciaciones);

        boton.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
        botones.add(boton);
    }

    /**
     * Example: stored "S", user picks "N". This shows the question and returns false. Accepting
     * saves and then closes only if the save succeeded, while declining closes without saving.
     * Stored "" with a selection saves at once and returns the save result; an unchanged selection
     * returns true.
     */
    @Override
    public Boolean canClose() {
        int ii;

        ii = this.eGV.getSelectedElement();
        if (ii>=0) {
            if (pBasics.isEquals(ValorAnterior,"")) {
                return (saveSelection() ? true : false);
            } else {
                if (!pBasics.isEquals(ValorAnterior,this.eGV.getButtons().get(ii).Codigo)) {
                    fpGatewayMessage msg;

                    msg = new fpGatewayMessage(context);
                    msg.setKind(pEnum.MessageKind.Question);
                    msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    msg.setExtendedInfo("");
                    msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean Accepted) {
                            if (Accepted) {
                                if (saveSelection()) {
                                    if (closeActions!=null) {
                                        closeActions.onClose();
                                    }
                                }
                            } else {
                                if (closeActions!=null) {
                                    closeActions.onClose();
                                }
                            }
                        }
                    });
                    // Non-modal, so the method returns before the user answers; the answer is
                    // handled only in onResult above.
                    msg.RunNoModal();

                    return false;
                } else {
                    return true;
                }
            }
        } else {
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_,"");
            return false;
        }
    }

    /**
     * After the base close, empties and drops the page layout; the null check makes a second call
     * harmless.
     */
    @Override
    public void close() {
        super.close();

        if (this.page!=null) {
            this.page.removeAllViews();
            this.page.removeAllViewsInLayout();
            this.page = null;
        }
    }

    @Override
    public void createFields() {
        // Landscape cash-register screens use the ECR variant of the info text; the editor
        // geometry is the same in both branches.
        if (pBasics.isLandscapeCashRegister()) {
            this.addEditor("main",pEnum.EditorKindEnum.Label, "Lbl_",null,50,90,-1,-2, cCommon.getLanguageString(R.string.ECR_INFODIFERENCIACIONESSINO),null,true, "",0);
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFODIFERENCIACIONESSINO), null, true, "", 0);
        }
        fpEditor oEd = this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,-1,-1, "", null, true, "", 0);
        // The grid editor is fetched again by name rather than reusing the addEditor result, so
        // later settings apply to the registered "Grv_" editor.
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        oEd = this.getDataViewById("main").EditorCollectionFindByName("Grv_");

        oEd.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        oEd.setGridViewKind(pEnum.GridViewKind.Buttons);
        oEd.setGridItemsType("Button");
        oEd.setGridCellsCanDecreaseSize(true);
        oEd.setGridCellsCanIncreaseSize(true);
        // Two columns by two rows leaves room for the two options; the size setters let cells
        // shrink or grow to fit the grid.
        oEd.setGridCols(2);
        oEd.setGridColsLow(2);
        oEd.setGridRows(2);
        oEd.setGridElementTextLines(2);
        oEd.setGridViewButtons(botones);
        // Fixed grid sizes apply only on landscape cash registers (400x230 dp) and screens
        // reported as 8 inch or larger (500x250 dp); other devices keep the default size.
        if (pBasics.isLandscapeCashRegister()) {
            oEd.setGridWidth(pBasics.DPtoPixels(400));
            oEd.setGridHeight(pBasics.DPtoPixels(230));
        } else {
            if (pBasics.isPlus8Inch()) {
                oEd.setGridWidth(pBasics.DPtoPixels(500));
                oEd.setGridHeight(pBasics.DPtoPixels(250));
            }
        }
    }

    /**
     * Builds the page from the given container, finds the assistpagebody root inside it and sets
     * the translated title as the card caption; the constructor calls it before the title is read.
     */
    public void instantiatePage(LinearLayout _page,int Title) {
        this.page = createPage(_page,Title);
        this.viewRoot = (RelativeLayout)this.page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(Title));
    }

    public void setOnCloseActions(OnCloseActions actions) {
        closeActions = actions;
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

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

    /**
     * Order matters: the "Grv_" editor created in createFields must exist before its component can
     * be taken, and buttons must be filled before restoreSelection searches them.
     */
    @Override
    public void viewInitialized() {
        this.eGV = (fpGatewayEditGridView)this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        CreateValores();
        restoreSelection();
    }
}
