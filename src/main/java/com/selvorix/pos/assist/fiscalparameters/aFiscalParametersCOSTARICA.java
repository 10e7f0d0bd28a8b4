/*
 * Builds a one-page settings card with a single switch, which shows and stores the client config
 * key FSC_TAX_COSTARICA_ENABLED. The constructor creates the page inside the parent layout, sets
 * the help texts and the title, and registers the action listener. Once the view is initialized,
 * the switch is filled from config. Closing goes through canClose, which returns false on every
 * path. The card is actually closed later, from dialog callbacks that may save first and then call
 * closeActions.
 */
package com.selvorix.pos.assist.fiscalparameters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

import java.util.ArrayList;

public class aFiscalParametersCOSTARICA extends fpGenericData {

    /**
     * Called from the dialog callbacks in canClose once the user answers. It may be null, so every
     * call site checks it first.
     */
    public OnCloseActions closeActions;
    /**
     * Set by instantiatePage and cleared in close, so a second call to close skips the teardown.
     */
    public LinearLayout pageView;
    protected fpGatewayEditGridView editGridView;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    @Override
    public void createDataConnection() {

    }

    @Override
    public void viewInitialized() {
        // Fills the switch from stored config once the view exists, so the editor starts from the
        // saved state.
        loadEnabledState();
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
    public void createFields() {
        // The only editor on this card. It is named Ed_Enabled on data view "main", and
        // loadEnabledState, saveEnabledState and canClose all look it up by these two names.
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Enabled", null, 10, 10, 350, 60, cCommon.getLanguageString("COSTARICA_STATUS"), null, "DM_ESTADO", 0);
    }

    @Override
    public void createActions() {

    }

    public interface OnCloseActions {
        public void onClose();
    }

    public void setOnCloseActions(OnCloseActions value) {
        closeActions = value;
    }

    public aFiscalParametersCOSTARICA(Object fragmentPadre, Context context, cGenericActivity activityForm) {
        super(null);

        this.context = context;

        // Codigo is registered as the key field before the page is built.
        this.keyFields.add("Codigo");

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // This must run before SetTitle below, because instantiatePage is what sets the card
        // caption that the title reads.
        this.instantiatePage((LinearLayout)fragmentPadre, R.string.Configuracion_Fiscalizacion_CostaRica);

        activityForm.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_CostaRica);
        activityForm.setHelpMessage(R.string.HELPFISCALIZACIONCOSTARICA);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        ((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());

        // ActionExecuteListener is a field initializer, so it is already assigned when the
        // constructor body reaches this line.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    private void loadEnabledState() {
        // Reads the raw string for the client scope and passes it to the switch unchanged.
        String valor = fpConfigData.getConfig("CLNT", "FSC_TAX_COSTARICA_ENABLED");

        this.getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").SetCurrentValue(valor);
    }

    private Boolean saveEnabledState() {
        // Writes the editor value back, cast to String. The method returns true whatever setConfig
        // does.
        fpConfigData.setConfig("CLNT", "FSC_TAX_COSTARICA_ENABLED", (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue());

        return true;
    }

    /**
     * Static wrapper so the anonymous dialog callback in canClose can save through the outer
     * instance.
     */
    public static Boolean saveAndConfirm(aFiscalParametersCOSTARICA theCard) {
        return theCard.saveEnabledState();
    }


    public static OnCloseActions getCloseActions(aFiscalParametersCOSTARICA theCard) {
        return theCard.closeActions;
    }

    private static Integer parseFirstNumber(String sValor) {
        Integer result = 0;
        try {
            String sTemp = sValor.substring(0,sValor.indexOf(","));
            result = Integer.parseInt(sTemp);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private static Integer parseSecondNumber(String sValor) {
        Integer result = 0;
        try {
            String sTemp = sValor.substring(sValor.indexOf(",") + 1);
            result = Integer.parseInt(sTemp);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private static boolean isPairValue(String sValor) {
        if (!pBasics.isNotNullAndEmpty(sValor))
            return false;
        if (sValor.contains(","))
            return true;
        else
            return false;
    }

    @Override
    public Boolean canClose() {
        String value = (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue();

        // A null or empty value counts as no selection and leads to the discard question below.
        Boolean blnCanSave = pBasics.isNotNullAndEmpty(value);

        // The value "A" is accepted only when cloud is configured and the fiscal module is
        // enabled. Otherwise an alert is shown and the card stays open.
        if (pBasics.isEquals("A",value))
            if ((!cCloudCommon.isConfigured())||(!fpConfigData.isFiscalModuleEnabled())) {
                MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.No_tiene_activo_modulo_cloud_fiscalizacion, "");
                return false;
            }

        // The question offers to discard. Yes closes without saving, and No leaves the card open.
        if (!blnCanSave) {
            fpGatewayMessage message = new fpGatewayMessage(context);
            message.setKind(pEnum.MessageKind.Question);
            message.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            message.setExtendedInfo("");
            message.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    // A null result would fail when unboxed here, so the dialog is expected to
                    // always deliver true or false.
                    if (result)
                        if (closeActions != null)
                            closeActions.onClose();
                }
            });
            message.RunNoModal();
            return false;
        } else {


            // With a value present, the user is asked whether to save the change.
            fpGatewayMessage message = new fpGatewayMessage(context);
            message.setKind(pEnum.MessageKind.Question);
            message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            message.setExtendedInfo("");
            message.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    // Yes saves and then closes, and No closes without saving. Either way the
                    // close happens only after the answer.
                    if (result) {
                        saveAndConfirm(aFiscalParametersCOSTARICA.this);
                        if (closeActions != null)
                            closeActions.onClose();
                    } else {
                        if (closeActions != null)
                            closeActions.onClose();
                    }
                }
            });
            message.RunNoModal();

            // Returning false keeps the framework from closing at once. RunNoModal does not wait,
            // so the callback closes the card later through closeActions.
            return false;
        }
    }

    @Override
    public void close() {
        super.close();
        // Views are removed and the reference is dropped only once, because the null check guards
        // against a repeated close.
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * Creates the page under parentView and takes its assistpagebody as viewRoot. The localized
     * title becomes the card caption.
     */
    public void instantiatePage(LinearLayout parentView, int titulo) {
        pageView = createPage(parentView, titulo);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(titulo));
    }

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction dataAction) {
            // Only Custom actions are reported as handled by returning true. Every other toolbar
            // action returns false.
            switch (dataAction.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(dataAction.getCode(), "testButton")) {

                    }
                    return true;
                default:
                    return false;
            }
        }
    };

}
