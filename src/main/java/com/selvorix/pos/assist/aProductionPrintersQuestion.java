/*
 * Shows a setup page that asks whether production printers exist, as a grid of two buttons whose
 * choice is stored in the client configuration key GRUPOSPRODUCCIONSINO under "CLNT". The
 * constructor builds the page and its help text, and createFields lays out an info label and a
 * button grid that is handed the botones list. viewInitialized then gets the grid component, fills
 * botones with the "S" and "N" options and selects the button that matches the stored value.
 * canClose decides whether the page may close: it saves a first choice directly, asks before
 * replacing a changed choice, and refuses while nothing is selected.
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

public class aProductionPrintersQuestion extends fpGenericData {
        public LinearLayout pageView=null;

        protected fpGatewayEditGridView eGV=null;
        /**
         * Holds the stored code that restoreSelection matched to a button; it stays empty when
         * nothing stored matched, and canClose treats that as a first-time choice that is saved
         * without asking.
         */
        protected String ValorAnterior="";

        protected ArrayList<pButtonSimple> botones=new ArrayList<>();
        public interface OnCloseActions {
            void onClose();
        }

        /**
         * Called only from the dialog callback in canClose, because that path returns false at
         * once and the page has to be closed later, once the user answers.
         */
        public OnCloseActions closeActions=null;

        public aProductionPrintersQuestion(Object LayoutDestino, Context oCtx, cGenericActivity father) {
            super(null);
            Context ctx=oCtx;
            this.context=ctx;
            keyFields.add("Codigo");
            // LayoutDestino is cast to LinearLayout, so any other type throws ClassCastException
            // here; the page and card caption are set up before the title is set from
            // getCardCaption further down.
            instantiatePage((LinearLayout)LayoutDestino,R.string._Tiene_impresoras_de_Produccion_);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            HelpInfoSetter.setHelpInfo(father, R.string.Ayuda___GRUPOS_DE_PRODUCCION_SI_NO, R.string.HELPGRUPOSPRODUCCIONSINO, "Ayuda___GRUPOS_DE_PRODUCCION_SI_NO");
            father.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PreparationYN));

            pageLayout = pEnum.PageLayout.Single;
            activityMenu= father.getActivityMenu();
            drawerMenu=father.getDrawerMenu();
            activityForm = father;
            father.SetTitle(this.getCardCaption());
            setOnDataActionAlternative(ActionExecuteListener);
        }

        /**
         * Handles no toolbar action: every action falls through to default and returns false.
         */
        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
            @Override
            public boolean executeAction(fpAction action) {
                switch (action.getToolBarAction()) {
                    default:
                        return false;
                }
            }
        };

        // Selects the grid button matching the stored configuration value
        private void restoreSelection() {
            // The loop does not stop at the first match, so if several buttons share the stored
            // code, the last one stays selected. For example, a stored "N" selects index 1 and
            // sets ValorAnterior to "N", while an unknown or empty value selects nothing.
            String valor= fpConfigData.getConfig("CLNT","GRUPOSPRODUCCIONSINO");
            int cnt=0;
            int idx=-1;

            for (cnt=0;cnt<this.eGV.getButtons().size();cnt++) {
                if (pBasics.isEquals(this.eGV.getButtons().get(cnt).Codigo, valor)) {
                    idx=this.eGV.getButtons().indexOf(this.eGV.getButtons().get(cnt));
                    this.eGV.setSelectedElement(idx);
                    ValorAnterior=valor;
                }
            }
        }

        /**
         * Writes the Codigo of the selected button, or an empty string when nothing is selected,
         * and returns the result of setConfig, which canClose uses to allow or block closing.
         */
        private Boolean saveSelectedOption() {
            int selectedIndex=this.eGV.getSelectedElement();
            return fpConfigData.setConfig("CLNT","GRUPOSPRODUCCIONSINO", selectedIndex >= 0 ? this.eGV.getButtons().get(selectedIndex).Codigo : "");
        }

        public void setOnCloseActions(OnCloseActions interfaz) {
            closeActions=interfaz;
        }

        @Override
        public void createDataConnection() {

        }

        /**
         * Clears the list first so repeated calls do not add duplicates; the add order puts "S" at
         * index 0 and "N" at index 1, which is how a selected grid index maps back to a code.
         */
        public void CreateValores() {
            pButtonSimple btn;
            botones.clear();

            btn=new pButtonSimple();
            btn.Codigo="S";
            btn.Nombre= cCommon.getLanguageString(R.string.Hay_impresoras_de_Produccion);
            btn.Imagen= ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_yes, null);
            botones.add(btn);

            btn=new pButtonSimple();
            btn.Codigo="N";
            btn.Nombre= cCommon.getLanguageString(R.string.NO_hay_impresoras_de_Produccion);
            btn.Imagen= ResourcesCompat.getDrawable(cMainObject.INSTANCE.getContext().getResources(), R.drawable.option_no, null);
            botones.add(btn);
        }

        @Override
        public void createFields() {
            // Landscape cash registers get a different info text; the label's position and size
            // are the same in both branches.
            if (pBasics.isLandscapeCashRegister()) {
                addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.ECR_INFOGRUPOSPRODUCCIONSINO), null, Boolean.TRUE, "", 0);
            } else {
                addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOGRUPOSPRODUCCIONSINO), null, Boolean.TRUE, "", 0);
            }
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, Boolean.TRUE, "", 0);

            fpEditor label = this.getDataViewById("main").EditorCollectionFindByName("Lbl_");
            label.setLabelClass("CENTER");
            fpEditor gridOrder = getDataViewById("main").EditorCollectionFindByName("Grv_");
            gridOrder.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            gridOrder.setGridViewKind(pEnum.GridViewKind.Buttons);
            gridOrder.setGridItemsType("Button");
            gridOrder.setGridCellsCanDecreaseSize(true);
            gridOrder.setGridCellsCanIncreaseSize(true);
            // A grid of two columns by two rows, also two columns in the low-column setting, with
            // two text lines per cell for the longer option captions.
            gridOrder.setGridCols(2);
            gridOrder.setGridColsLow(2);
            gridOrder.setGridRows(2);
            gridOrder.setGridElementTextLines(2);
            gridOrder.setGridViewButtons(botones);
            // Fixed pixel sizes are set only on landscape registers (400 by 230 dp) and on devices
            // of 8 inches or more (500 by 250 dp); other devices keep the grid's own sizing.
            if (pBasics.isLandscapeCashRegister()) {
                gridOrder.setGridWidth(pBasics.DPtoPixels(400));
                gridOrder.setGridHeight(pBasics.DPtoPixels(230));
            } else if (pBasics.isPlus8Inch()) {
                gridOrder.setGridWidth(pBasics.DPtoPixels(500));
                gridOrder.setGridHeight(pBasics.DPtoPixels(250));
            }
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createFilterBar() {

        }

        @Override
        public void createFooterBar() {

        }

        @Override
        public void createActions() {

        }

        public void instantiatePage(LinearLayout PadreDestino,int CaptionResId) {
            pageView = createPage(PadreDestino, CaptionResId);
            // Page content is placed in the assistpagebody RelativeLayout inside the created page,
            // not in the page root.
            this.viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
            this.setCardCaption(cCommon.getLanguageString(CaptionResId));
        }

        @Override
        public void viewInitialized() {
            // This runs after createFields, since it looks up the "Grv_" editor created there; the
            // options are then built before the stored selection is matched against them.
            this.eGV=(fpGatewayEditGridView)this.getDataViewById("main").EditorCollectionFindByName("Grv_").getComponentReference();
            this.CreateValores();
            this.restoreSelection();
        }

        @Override
        public Boolean canClose() {
            // For example, with a stored "S" and a current selection of "N", a question dialog is
            // shown and false is returned; with both "S", the page closes without saving again.
            int selectedIndex=this.eGV.getSelectedElement();
            if (selectedIndex>=0) {
                if (pBasics.isEquals(ValorAnterior,"")){
                    if (saveSelectedOption())
                        return true;
                    else
                        return false;
                } else {
                    if (!pBasics.isEquals(ValorAnterior, this.eGV.getButtons().get(selectedIndex).Codigo)) {
                        fpGatewayMessage msg = new fpGatewayMessage(this.context);
                        msg.setKind(pEnum.MessageKind.Question);
                        msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                        msg.setExtendedInfo("");
                        msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                            @Override
                            public void onResult(Object parameters, Boolean whatwaspressed) {
                                if (whatwaspressed) {
                                    // On Yes, close actions run only if saving succeeded; on No,
                                    // the page closes without saving.
                                    if (saveSelectedOptionFor(aProductionPrintersQuestion.this)) {
                                        if (closeActions!=null)
                                            closeActions.onClose();
                                    }
                                } else {
                                    if (closeActions!=null)
                                        closeActions.onClose();
                                }
                            }
                        });
                        msg.RunNoModal();
                        // The dialog is non-modal, so closing is blocked here and done later
                        // through closeActions.
                        return false;
                    } else
                        return true;
                }
            } else {
                // No option selected: show an alert and keep the page open.
                fpGatewayMessage msg = new fpGatewayMessage(this.context);
                MessageDialogs.showAlert(msg, pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_, "");
                return false;
            }
        }

        @Override
        public void close() {
            // After the base close, the page's child views are removed and pageView is cleared, so
            // later access must check for null.
            super.close();
            if (pageView!=null) {
                pageView.removeAllViews();
                pageView.removeAllViewsInLayout();
                pageView=null;
            }
        }

        /**
         * Static entry point used by the anonymous dialog callback to reach the private save
         * method.
         */
        public static Boolean saveSelectedOptionFor(aProductionPrintersQuestion object) {
            return object.saveSelectedOption();
        }

        public static OnCloseActions getCloseActions(aProductionPrintersQuestion object) {
            return object.closeActions;
        }
}
