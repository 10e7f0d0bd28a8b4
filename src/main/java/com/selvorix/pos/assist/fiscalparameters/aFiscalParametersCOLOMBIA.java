/*
 * Shows a tabbed settings form with six editors: Ed_Sucursal, Ed_Cai, Ed_PrefijoFra, Ed_PriFra,
 * Ed_UltFra and the date editor Ed_FecMax. Each is backed by an FSC_TAX_COLOMBIA_* key in config
 * section CLNT. createFields places every editor on one tab page. loadConfig copies the stored
 * strings into the editors and saveConfig writes them back, converting the date between the
 * editor's Calendar and the stored field string. canClose never closes the page itself: it
 * validates the fields and asks the user in a non-modal dialog, and the dialog callback saves
 * through saveAndConfirm and runs the registered OnCloseActions.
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
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aFiscalParametersCOLOMBIA extends fpGenericData {
    protected String ValorAnterior="";

    protected fpGatewayEditGridView eGV;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * myLayout is cast to LinearLayout, so any other view type throws ClassCastException here. The
     * constructor keeps the hosting activity, its menu and its drawer menu, and registers
     * ActionExecuteListener as the alternative data-action handler.
     */
    public aFiscalParametersCOLOMBIA(Object myLayout, Context context, cGenericActivity formulario) {
        super(null);

        this.context=context;
        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        instantiatePage(((LinearLayout)myLayout),R.string.Configuracion_Fiscalizacion_COLOMBIA);
        formulario.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_COLOMBIA);
        formulario.setHelpMessage(R.string.HELPFISCALIZACIONCOLOMBIA);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = formulario.getActivityMenu();
        this.drawerMenu = formulario.getDrawerMenu();
        this.activityForm = formulario;
        ((cGenericActivity) this.activityForm).SetTitle(this.getCardCaption());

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

    public static OnCloseActions getCloseActions (aFiscalParametersCOLOMBIA _caller) {return _caller.closeActions; }

    @Override
    public void viewInitialized() {
        // loadConfig looks up each editor by name, so createFields must have added all six before
        // this runs.
        loadConfig();
    }

    @Override
    public void createActions() {

    }

    @Override
    public void createDataConnection() {

    }

    /**
     * Static entry used by the canClose dialog callback; it writes every editor value and returns
     * TRUE.
     */
    public static Boolean saveAndConfirm(aFiscalParametersCOLOMBIA _caller)
    {
        _caller.saveConfig();
        return Boolean.TRUE;
    }

    private void loadConfig() {
        String val01 = "";

        // The five text keys are copied into their editors unchanged; no defaults are applied to
        // unset keys.
        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_SUCURSAL");
        getDataViewById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue(val01);

        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_CAI");
        getDataViewById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue(val01);

        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_PREFIJO");
        getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue(val01);

        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_PRIFRA");
        getDataViewById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue(val01);

        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_ULTFRA");
        getDataViewById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue(val01);

        val01 = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_FECMAX");
        Calendar yourGCAL = null;
        try {
            // pBasics.getDateFromField turns the stored string into a Date, and DateToCalendar
            // turns that into the Calendar the ComboDate editor expects. An exception from either
            // step, or from setting the value, goes to the catch.
            yourGCAL = pBasics.DateToCalendar(pBasics.getDateFromField(val01));
            getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(yourGCAL);
        } catch (Exception e) {
            // Invalid or missing stored date falls back to today
            Date myDate = new Date();
            yourGCAL = pBasics.DateToCalendar(myDate);
            getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(yourGCAL);
        }

    }

    private Boolean saveConfig() {
        boolean result = true;
        String val01 = "";

        // Each text editor value is cast to String, so a value of any other type throws
        // ClassCastException and stops the save partway, after the earlier keys have already been
        // written.
        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_SUCURSAL",val01);

        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_CAI",val01);

        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_PREFIJO",val01);

        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_PRIFRA",val01);

        val01 = (String)getDataViewById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_ULTFRA",val01);

        // This cast sits outside the try, so a value that is not a Calendar throws here rather
        // than falling back to today.
        Calendar gc = (Calendar)getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();

        try {
            // Reverses the load conversion, from Calendar to Date to field string. If this throws,
            // the catch writes today's date instead, so the key still gets a value.
            val01 = pBasics.getFieldFromDate(pBasics.CalendarToDate(gc));
            fpConfigData.setConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", val01);
        } catch (Exception e) {
            val01 = pBasics.getFieldFromDate(new Date());
            fpConfigData.setConfig("CLNT","FSC_TAX_COLOMBIA_FECMAX",val01);
        }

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
        // Order matters here. Ed_Tab1 finds Ed_TabComponent by name as its parent, and every field
        // then finds Ed_Tab1 by name, so a parent added after its child would not be found by that
        // lookup.
        addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null,0);

        addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null,0);

        // Ed_Sucursal is a Memo sized 400x120 and is the only editor here using domain DM_MEMO.
        addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_Sucursal", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 10, 400, 120, cCommon.getLanguageString("COLOMBIA_DIRECCION_SUCURSAL"),null, "DM_MEMO",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Cai", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 60, cCommon.getLanguageString("COLOMBIA_NUMERO_REGISTRO"),null, "DM_NOMBRE_50",0);
        // setTextMaxLength finds Ed_Cai by name, so it has to follow that editor's addEditor call.
        // Input is limited to 37 characters.
        getDataViewById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_PREFIJO_FRA"),null, "DM_NOMBRE_50",0);
        // Ed_PrefijoFra input is limited to 10 characters, and this call has to follow that
        // editor's addEditor call for the same reason.
        getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);
        // A ComboDate editor. loadConfig sets its value as a Calendar, and saveConfig and canClose
        // cast it back to Calendar.
        addEditor("main", pEnum.EditorKindEnum.ComboDate, "Ed_FecMax", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_FEC_MAX"),null, "DM_NOMBRE_50",0);
        // Ed_PriFra and Ed_UltFra use domain DM_NUMERIC_0DEC, but loadConfig, saveConfig and
        // canClose still handle their values as String.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PriFra", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_PRI_FRA"),null, "DM_NUMERIC_0DEC",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_UltFra", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_ULT_FRA"),null, "DM_NUMERIC_0DEC",0);
    }

    @Override
    public Boolean canClose() {
        boolean detailResult=false;

        // The non-short-circuit & evaluates every lookup. result2 stays true only if Ed_Cai,
        // Ed_PrefijoFra, Ed_PriFra and Ed_UltFra all pass pBasics.isNotNullAndEmpty. Ed_Sucursal
        // is not part of this check.
        boolean result2= pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue());
        result2 = result2 & pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue());
        result2 = result2 & pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue());
        result2 = result2 & pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue());

        Calendar gc = (Calendar)getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        detailResult=true;
        // The date counts as valid only if the same conversion that saveConfig uses completes
        // without throwing; the resulting string is discarded.
        try {
            pBasics.getFieldFromDate(pBasics.CalendarToDate(gc));
        } catch (Exception e) {
            detailResult=false;
        }

        // Any failed text check overrides a valid date, so the save prompt appears only when both
        // checks pass.
        if (result2==false) {
            detailResult=false;
        }
        // When the data is complete, Yes saves and then closes, and No closes without saving. Both
        // answers notify closeActions, and the method itself still returns false.
        if (detailResult==true) {
            fpGatewayMessage dialogAsk = new fpGatewayMessage(this.context);
            dialogAsk.setKind(pEnum.MessageKind.Question);
            dialogAsk.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            dialogAsk.setExtendedInfo("");
            dialogAsk.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean result) {
                    if (result) {
                        aFiscalParametersCOLOMBIA.saveAndConfirm(aFiscalParametersCOLOMBIA.this);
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
            // When the data is incomplete, Yes discards the changes and closes without saving, and
            // No keeps the page open for editing.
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
