/*
 * Assistant page that asks whether pack-type articles exist, offering a two-button grid with codes
 * "S" and "N" and storing the chosen code in the CLNT/PACKSSINO configuration entry. The
 * constructor builds the page, help and title; createFields declares an info label and a
 * button-grid editor; viewInitialized then fetches the grid component, fills the button list and
 * preselects the stored value. canClose either saves straight away or asks before saving, and a
 * close decided inside that dialog is reported through the OnCloseActions listener.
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

public class aPacksQuestion extends fpGenericData {
    /**
     * Callback run when canClose's confirmation dialog ends with a discard, or with an accept
     * whose save succeeds.
     */
    public interface OnCloseActions {
        public void onClose();
    }

    public LinearLayout pageView;
    /**
     * Code loaded from configuration by restoreSelection; it stays empty when the stored value
     * matches no button, which makes canClose save without asking.
     */
    protected String ValorAnterior = "";
    /**
     * CreateValores clears and refills this same instance, so the reference passed to
     * setGridViewButtons in createFields keeps pointing at the current buttons.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Set in viewInitialized; restoreSelection, saveSelection and canClose all dereference it, so
     * they must run after that.
     */
    protected fpGatewayEditGridView eGV;
    public OnCloseActions closeListener;

    public aPacksQuestion(Object relativeLayout, Context context, cGenericActivity activityForm)
    {
        super(null);

        this.context = context;
        this.keyFields.add("Codigo");

        this.instantiatePage((LinearLayout) relativeLayout,R.string._Trabaja_con_Packs_de_Articulos_);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___PACKS_SI_NO, R.string.HELPPACKSSINO, "Ayuda___PACKS_SI_NO");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PacksYN));

        this.pageLayout = pEnum.PageLayout.Single;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        // getCardCaption returns the caption set by instantiatePage above, so the title depends on
        // that call coming first.
        activityForm.SetTitle(getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            // The switch has no cases, so every toolbar action reaches the return of false.
            switch(action.getToolBarAction()) {
            }
            return false;
        }
    };

    private void restoreSelection() {
        String Codigo = fpConfigData.getConfig("CLNT", "PACKSSINO");
        // Scans every button; on a match it selects the index indexOf finds, which is i unless the
        // same object appears twice, and records the code as the previous value.
        for(int i=0;i<this.eGV.getButtons().size();i++) {
            if (pBasics.isEquals(this.eGV.getButtons().get(i).Codigo,Codigo)) {
                this.eGV.setSelectedElement(this.eGV.getButtons().indexOf(this.eGV.getButtons().get(i)));
                this.ValorAnterior = Codigo;
            }
        }
    }

    private Boolean saveSelection() {
        int pos = this.eGV.getSelectedElement();
        String Codigo = "";
        // With no selection (pos -1) an empty code would be written; canClose never reaches this
        // case because it rejects a negative selection first.
        if (pos >=0)
            Codigo = this.eGV.getButtons().get(pos).Codigo;

        // The result of setConfig becomes canClose's answer when no previous value exists.
        return fpConfigData.setConfig("CLNT", "PACKSSINO", Codigo);
    }

    /**
     * Builds the two options in a fixed order: index 0 is "S" and index 1 is "N", with titles from
     * language strings and images from drawables.
     */
    public void CreateValores() {
        this.botones.clear();
        pButtonSimple pb = new pButtonSimple();
        pb.Codigo = "S";
        pb.Nombre = cCommon.getLanguageString(R.string.Hay_articulos_de_tipo_Pack);
        pb.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
        this.botones.add(pb);

        pb = new pButtonSimple();
        pb.Codigo = "N";
        pb.Nombre = cCommon.getLanguageString(R.string.NO_hay_articulos_de_tipo_Pack);
        pb.Imagen = ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
        this.botones.add(pb);
    }

    @Override
    public Boolean canClose() {
        int posibleCambio = this.eGV.getSelectedElement();

        // No selection shows an alert and keeps the page open.
        if (posibleCambio < 0) {
            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_, "");
            return Boolean.FALSE;
        }

        // Nothing stored yet: save directly, and allow closing only if the save succeeded.
        if (pBasics.isEquals(ValorAnterior,"")) {
            if (saveSelection())
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        }

        // Example: stored "S" and the user picks "N", so a question is shown instead of closing.
        if (!pBasics.isEquals(ValorAnterior,this.eGV.getButtons().get(posibleCambio).Codigo)) {
            fpGatewayMessage mensaje = new fpGatewayMessage(context);
            mensaje.setKind(pEnum.MessageKind.Question);
            mensaje.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            mensaje.setExtendedInfo("");
            mensaje.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean accept) {

                    // Accept closes only when saving succeeded; decline closes without saving,
                    // leaving the stored value as it was.
                    if (accept) {
                        if (trySaveSelection(aPacksQuestion.this)) {
                            if (getCloseListener(aPacksQuestion.this)!=null) {
                                getCloseListener(aPacksQuestion.this).onClose();
                            }
                        }
                    }
                    else {
                        if (getCloseListener(aPacksQuestion.this)!=null) {
                            getCloseListener(aPacksQuestion.this).onClose();
                        }
                    }
                }
            });
            mensaje.RunNoModal();
            // The dialog is non-modal, so the close is refused here and any actual close happens
            // later through closeListener.
            return Boolean.FALSE;
        }

        // Selection equals the stored code, so nothing needs saving.
        return Boolean.TRUE;
    }

    public static OnCloseActions getCloseListener(aPacksQuestion src) {
        return src.closeListener;
    }

    public static Boolean trySaveSelection(aPacksQuestion src) {
        return src.saveSelection();
    }

    @Override
    public void close() {
        // The base close runs first; the null check lets a second close call skip the view
        // cleanup.
        super.close();
        if (pageView!=null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    @Override
    public void createFields() {
        // Landscape cash registers get their own info text and a fixed 400x230 dp grid; other
        // devices get 500x250 dp only on screens of 8 inches or more, otherwise no explicit size.
        if (pBasics.isLandscapeCashRegister()) {
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.ECR_INFOPACKSSINO), null, true, "", 0);
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOPACKSSINO), null, true, "", 0);
        }

        this.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        fpEditor xEdit;

        xEdit = this.getDataViewById("main").EditorCollectionFindByName("Grv_");
        xEdit.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        xEdit.setGridViewKind(pEnum.GridViewKind.Buttons);
        xEdit.setGridItemsType("Button");
        xEdit.setGridCellsCanDecreaseSize(Boolean.TRUE);
        xEdit.setGridCellsCanIncreaseSize(Boolean.TRUE);
        // Two columns and two rows leave room for both buttons even when the low-resolution column
        // count applies.
        xEdit.setGridCols(2);
        xEdit.setGridColsLow(2);
        xEdit.setGridRows(2);
        xEdit.setGridElementTextLines(2);
        xEdit.setGridViewButtons(botones);
        if (pBasics.isLandscapeCashRegister()) {
            xEdit.setGridWidth(pBasics.DPtoPixels(400));
            xEdit.setGridHeight(pBasics.DPtoPixels(230));
        } else {
            if (pBasics.isPlus8Inch()) {
                xEdit.setGridWidth(pBasics.DPtoPixels(500));
                xEdit.setGridHeight(pBasics.DPtoPixels(250));
            }
        }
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

    public void instantiatePage(LinearLayout relativeLayout, int titulo) {
        this.pageView = this.createPage(relativeLayout,titulo);
        // The cast requires the assistpagebody view inside the created page to be a
        // RelativeLayout.
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(titulo));
    }

    public void setOnCloseActions(OnCloseActions listener) {
        this.closeListener =listener;
    }

    @Override
    public void viewInitialized() {
        // eGV must be fetched before restoreSelection, which reads the buttons and sets the
        // selection through it.
        this.eGV = (fpGatewayEditGridView)this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        this.CreateValores();
        this.restoreSelection();
    }

}
