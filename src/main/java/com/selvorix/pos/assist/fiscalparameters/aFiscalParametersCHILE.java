/*
 * Shows a one-page settings form with a single switch that turns the Chile fiscal option on or
 * off, stored as config key FSC_TAX_CHILE_ENABLED in section CLNT. The constructor builds the page
 * inside the given layout and registers help texts and the action listener. createFields adds the
 * switch, and viewInitialized loads the stored value into it. Closing goes through canClose, which
 * never closes the page itself: it asks the user in a non-modal dialog, and the dialog callback
 * saves through saveAndConfirm and then runs the registered OnCloseActions.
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

public class aFiscalParametersCHILE extends fpGenericData {
    protected String ValorAnterior="";

    protected fpGatewayEditGridView eGV;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * myLayout is cast to LinearLayout, so any other view type throws ClassCastException here. The
     * constructor keeps the hosting activity and its menu and registers ActionExecuteListener as
     * the alternative data-action handler.
     */
    public aFiscalParametersCHILE(Object myLayout, Context context, cGenericActivity formulario) {
        super(null);

        this.context=context;
        // Codigo is registered as the key field of this generic data.
        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        instantiatePage(((LinearLayout)myLayout),R.string.Configuracion_Fiscalizacion_Chile);
        formulario.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Chile);
        formulario.setHelpMessage(R.string.HELPFISCALIZACIONCHILE);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu=formulario.ActivityMenu;
        this.activityForm = formulario;

        setOnDataActionAlternative(ActionExecuteListener);


    }

    /**
     * Returns true for every Custom toolbar action and false for all other action kinds.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"testButton")) {

                    }
                    return true;
            }
            return false;
        }
    };

    public LinearLayout pageContainer=null;

    /**
     * Creates the page under pageRoot, keeps its assistpagebody view as viewRoot for the editors,
     * and sets the localized text of captionId as the card caption.
     */
    public void instantiatePage(LinearLayout pageRoot, int captionId) {
        this.pageContainer = this.createPage(pageRoot, captionId);
        this.viewRoot = (RelativeLayout)this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(captionId));
    }

    /**
     * Run from the canClose dialog callbacks once the page may close; while it is null, nobody is
     * notified.
     */
    public OnCloseActions closeActions = null;

    public void setOnCloseActions(OnCloseActions value) {
        closeActions = value;
    }

    public static OnCloseActions getCloseActions (aFiscalParametersCHILE _caller) {return _caller.closeActions; }

    @Override
    public void viewInitialized() {
        // loadConfig looks up Ed_Enabled by name, so createFields must have added that editor
        // before this runs.
        loadConfig();
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    /**
     * Static entry used by the canClose dialog callback; it writes the switch value and returns
     * TRUE.
     */
    public static Boolean saveAndConfirm(aFiscalParametersCHILE _caller)
    {
        _caller.saveConfig();
        return Boolean.TRUE;
    }

    private void loadConfig() {
        String val01 = "";

        // The stored string goes to the switch unchanged; no default is applied when the key is
        // unset.
        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_CHILE_ENABLED");
        getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").SetCurrentValue(val01);
    }

    private Boolean saveConfig() {
        boolean result = true;
        String val01 = "";

        // The switch value is cast to String, so a value of any other type throws
        // ClassCastException before anything is written.
        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_CHILE_ENABLED",val01);

        return result;
    }

    /**
     * Parses the text before the first comma, so "12,34" gives 12. With no comma, indexOf is -1
     * and substring throws. That case, null input and non-numeric text all give 0.
     */
    private static Integer parseFirstNumber(String data) {
        try {
            return Integer.parseInt(data.substring(0,data.indexOf(",")));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Parses the text after the first comma, so "12,34" gives 34. With no comma, indexOf+1 is 0
     * and the whole string is parsed, so "7" gives 7. Failures give 0.
     */
    private static Integer parseSecondNumber(String data) {
        try {
            return Integer.parseInt(data.substring(data.indexOf(",")+1));
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * True only when data passes pBasics.isNotNullAndEmpty and contains at least one comma.
     */
    private static boolean isCommaSeparated(String data) {
        if (pBasics.isNotNullAndEmpty(data)==false) return false;
        if (data.contains(",")) return true;
        else return false;
    }




    @Override
    public void createFields() {
        // A single switch on the main view at 10,10, sized 350x60, using domain DM_ESTADO. Its
        // name Ed_Enabled is what loadConfig, saveConfig and canClose look up.
        addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Enabled", null, 10, 10, 350, 60, cCommon.getLanguageString("CHILE_STATUS"),null, "DM_ESTADO",0);
    }

    @Override
    public Boolean canClose() {
        // Always returns false. The page closes later, only when a dialog callback calls
        // closeActions.onClose.
        String val="";
        val = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Enabled").GetCurrentValue();

        boolean result2= pBasics.isNotNullAndEmpty(val);
        // Enabling requires both a configured cloud and the fiscal module
        if (pBasics.isEquals("A",val)) {
            boolean haveCloud = cCloudCommon.isConfigured();

            boolean haveCloud2 = fpConfigData.isFiscalModuleEnabled();
            if (!haveCloud || haveCloud2==false) {
                // After this alert the method returns with no save prompt and no close callback.
                // The page stays open until the switch changes or both checks pass.
                MessageDialogs.showAlert(new fpGatewayMessage(this.context), pEnum.MessageKind.Alert, R.string.No_tiene_activo_modulo_cloud_fiscalizacion, "");
                return false;
            }
        }

        // When the value is present, Yes saves and then closes, and No closes without saving. Both
        // answers notify closeActions.
        if (result2==true) {
            fpGatewayMessage dialogAsk = new fpGatewayMessage(this.context);
            dialogAsk.setKind(pEnum.MessageKind.Question);
            dialogAsk.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            dialogAsk.setExtendedInfo("");
            dialogAsk.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        aFiscalParametersCHILE.saveAndConfirm(aFiscalParametersCHILE.this);
                        if (closeActions != null)
                            closeActions.onClose();
                    } else {
                        if (closeActions != null)
                            closeActions.onClose();
                    }
                }
            });
            dialogAsk.RunNoModal();
        } else {
            // When the value is missing, Yes discards the changes and closes without saving, and
            // No keeps the page open.
            fpGatewayMessage dialogAsk = new fpGatewayMessage(context);
            dialogAsk.setKind(pEnum.MessageKind.Question);
            dialogAsk.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            dialogAsk.setExtendedInfo("");
            dialogAsk.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        if (closeActions != null)
                            closeActions.onClose();
                    }
                }
            });
            dialogAsk.RunNoModal();
        }
        return false;
    }

    @Override
    public void close() {
        super.close();
        // Runs after the base close. Setting the field to null makes a second close skip this
        // block.
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer=null;
        }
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
     * One-method callback set through setOnCloseActions and run from the canClose dialogs.
     */
    public interface OnCloseActions {
        void onClose();
    }
}
