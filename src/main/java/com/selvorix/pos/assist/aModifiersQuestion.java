/*
 * Shows an assistant page that asks whether articles carry modifiers. The answer is offered as a
 * grid of two buttons, and the chosen code is stored in the CLNT/MODIFICADORESSINO configuration
 * value. The constructor builds the page, help and title. createFields lays out a label and the
 * button grid. viewInitialized fills the two options and preselects the stored code. canClose
 * decides whether the page may close: with no choice it refuses, a first-time choice is saved
 * straight away, and a changed choice is confirmed through a non-modal question whose answer
 * reaches closeListener.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.view.ViewGroup;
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

public class aModifiersQuestion extends fpGenericData {

    /**
     * Button grid found in viewInitialized. restoreSelection, saveSelection and canClose all
     * dereference it, so they need viewInitialized to have run first.
     */
    protected fpGatewayEditGridView eGV;
    /**
     * Called only from the dialog callback in canClose, and only after a null check, so leaving it
     * unset is allowed.
     */
    public OnCloseActions closeListener;
    public LinearLayout pageView;
    /**
     * Code that restoreSelection loaded and matched. It stays "" when no button matched the stored
     * value, and canClose treats that as first-time setup.
     */
    protected String ValorAnterior = "";

    /**
     * Option list handed to the grid in createFields and filled by CreateValores.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public interface OnCloseActions {
        void onClose();
    }

    /**
     * These static helpers let the anonymous dialog callback in canClose reach the outer
     * instance's listener and save routine.
     */
    public static OnCloseActions getCloseActions(aModifiersQuestion q) {return q.closeListener;}
    public static Boolean saveSelectionFrom(aModifiersQuestion q) {return q.saveSelection();}

    public void setOnCloseActions(OnCloseActions Listener) {
        closeListener = Listener;
    }

    public aModifiersQuestion(Object windowParent, Context ctx, cGenericActivity formulario) {
        super(null);

        context = ctx;

        keyFields.add("Codigo");
        // Must run before the SetTitle call below, because instantiatePage sets the card caption
        // that getCardCaption returns there.
        instantiatePage((LinearLayout) windowParent, R.string._Trabaja_con_Modificadores_por_Articulo_);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(formulario, R.string.Ayuda___MODIFICADORES_SI_NO,R.string.HELPMODIFICADORESSINO,"Ayuda___MODIFICADORES_SI_NO");
        formulario.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ModifiersYN));

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = formulario.getActivityMenu();
        drawerMenu = formulario.getDrawerMenu();
        activityForm = formulario;
        formulario.SetTitle(this.getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * The switch has only a default branch, so this listener returns false for every toolbar
     * action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()) {
                default:
                    break;
            }

            return false;
        }
    };

    @Override
    public void createToolBar() {}

    @Override
    public void createFilterBar() {}

    @Override
    public void createFooterBar() {}

    @Override
    public void viewInitialized() {
        // Resolves the grid editor named "Grv_" that createFields added, then fills the options
        // and restores the previous choice in that order, since the restore scans the grid's
        // buttons.
        this.eGV = (fpGatewayEditGridView) this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        CreateValores();
        restoreSelection();
    }

    /**
     * Reads the stored code and selects the grid button whose Codigo equals it, recording the code
     * in ValorAnterior. If the stored value matches no button (for example ""), nothing is
     * selected and ValorAnterior keeps its old value.
     */
    private void restoreSelection() {
        String _saved = fpConfigData.getConfig("CLNT","MODIFICADORESSINO");
        for (int x=0;x<eGV.getButtons().size();x++) {
            if (pBasics.isEquals(eGV.getButtons().get(x).Codigo,_saved)) {
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(x)));
                ValorAnterior = _saved;
            }
        }
    }

    /**
     * Writes the selected button's Codigo, or "" when the selected index is negative, and returns
     * the result of setConfig so callers can tell whether the write succeeded.
     */
    private Boolean saveSelection() {
        Boolean toRet = false;
        int selected = eGV.getSelectedElement();
        if (selected>=0)
            toRet = fpConfigData.setConfig("CLNT","MODIFICADORESSINO",eGV.getButtons().get(selected).Codigo);
        else
            toRet = fpConfigData.setConfig("CLNT","MODIFICADORESSINO","");
        return toRet;
    }

    @Override
    public void createDataConnection() {}

    @Override
    public Boolean canClose() {
        // Example: stored "S", user picks "N" gives a non-empty ValorAnterior that differs, so a
        // question is shown and false is returned. Yes saves and closes only if the save
        // succeeded; No closes without saving. Picking "S" again returns true without writing.
        int selected = eGV.getSelectedElement();
        if (selected>=0) {
            if (!pBasics.isEquals(ValorAnterior, "")) {
                if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(selected).Codigo)) {
                    fpGatewayMessage msgGW = new fpGatewayMessage(context);
                    msgGW.setKind(pEnum.MessageKind.Question);
                    msgGW.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    msgGW.setExtendedInfo("");
                    msgGW.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object _yesno, Boolean oValue) {
                            if (oValue) {
                                if (saveSelectionFrom(aModifiersQuestion.this)) {
                                    if (getCloseActions(aModifiersQuestion.this)!=null)
                                        getCloseActions(aModifiersQuestion.this).onClose();
                                }
                            } else {
                                if (getCloseActions(aModifiersQuestion.this)!=null)
                                    getCloseActions(aModifiersQuestion.this).onClose();
                            }
                        }
                    });
                    // Non-modal, so canClose returns false at once; closing then happens only
                    // through closeListener in the callback above.
                    msgGW.RunNoModal();
                    return false;
                } else {
                    return true;
                }
            } else {
                // First-time choice (no previous code): the page may close only if the new code
                // was stored.
                if (saveSelection()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // With no selection an alert is shown and the page stays open.
            MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.Debe_seleccionar_primero_una_de_las_opciones_,"");
            return false;
        }
    }

    @Override
    public void close() {
        super.close();
        // The null check and the reset to null make a second close call skip the view cleanup.
        if (this.pageView!=null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Builds the page inside the given container, keeps its body view as viewRoot and sets the
     * localized title as card caption.
     */
    public void instantiatePage(LinearLayout ContentPage, int idsTitle) {
        pageView = createPage(ContentPage, idsTitle);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(idsTitle));
    }

    @Override
    public void createFields() {
        // Landscape cash-register layouts get a different info text for the same label.
        if (pBasics.isLandscapeCashRegister())
            addEditor("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,-1,-2, cCommon.getLanguageString(R.string.ECR_INFOMODIFICADORESSINO),null,true,"",0);
        else
            addEditor("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,-1,-2, cCommon.getLanguageString(R.string.INFOMODIFICADORESSINO),null,true,"",0);
        addEditor("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_",null,50,130,-1,-1, "",null,true,"",0);

        (getDataViewById("main").EditorCollectionFindByName("Lbl_")).setLabelClass("CENTER");

        fpEditor e = getDataViewById("main").EditorCollectionFindByName("Grv_");
        // Grid of two columns by two rows, two text lines per button, ordered by text. An explicit
        // size is set only on landscape cash registers or devices of 8 inches or more; other
        // devices keep the default size.
        e.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        e.setGridViewKind(pEnum.GridViewKind.Buttons);
        e.setGridItemsType("Button");
        e.setGridCellsCanDecreaseSize(true);
        e.setGridCellsCanIncreaseSize(true);
        e.setGridCols(2);
        e.setGridColsLow(2);
        e.setGridRows(2);
        e.setGridElementTextLines(2);
        e.setGridViewButtons(botones);
        if (pBasics.isLandscapeCashRegister()) {
            e.setGridWidth(pBasics.DPtoPixels(400));
            e.setGridHeight(pBasics.DPtoPixels(230));
        } else {
            if (pBasics.isPlus8Inch()) {
                e.setGridWidth(pBasics.DPtoPixels(500));
                e.setGridHeight(pBasics.DPtoPixels(250));
            }
        }

    }
    @Override
    public void createActions() {

    }

    /**
     * Clears first so repeated calls do not duplicate buttons. "S" (yes image) and "N" (no image)
     * are the codes saveSelection stores and restoreSelection matches.
     */
    public void CreateValores() {
        botones.clear();

        pButtonSimple noEnviable = new pButtonSimple();
        noEnviable.Codigo = "S";
        noEnviable.Nombre = cCommon.getLanguageString(R.string.Los_articulos_tienen_modificadores);
        noEnviable.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
        botones.add(noEnviable);

        pButtonSimple noEmpaquetado = new pButtonSimple();
        noEmpaquetado.Codigo = "N";
        noEmpaquetado.Nombre = cCommon.getLanguageString(R.string.Los_articulos_NO_tienen_modificadores);
        noEmpaquetado.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
        botones.add(noEmpaquetado);
    }
}
