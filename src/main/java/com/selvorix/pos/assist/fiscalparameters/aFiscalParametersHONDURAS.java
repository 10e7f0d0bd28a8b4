/*
 * Edits the Honduras fiscal settings (branch address, CAI number, invoice prefix, first and last
 * invoice numbers and a limit date) that are kept as strings in the "CLNT" configuration section.
 * The constructor builds the page and registers the action listener, and createFields lays out the
 * editors inside one tab of the "main" data view. viewInitialized then fills those editors from
 * configuration. canClose checks them and asks the user through a non-modal dialog, and the answer
 * may call saveChanges before closeActions ends the form. The editors in "main" are the only state
 * shared by loading, checking and saving, and they are looked up by name each time.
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

public class aFiscalParametersHONDURAS extends fpGenericData {
    protected String ValorAnterior = "";
    /**
     * Called from the canClose dialog callbacks, both when the user agrees to discard and after
     * either answer to the save question. When it is null, answering the dialog only dismisses it
     * and the form stays open.
     */
    public OnCloseActions closeActions;
    protected fpGatewayEditGridView editGridView;
    public LinearLayout page;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public interface OnCloseActions {
        void onClose();
    }
    public void setOnCloseActions(OnCloseActions action) { this.closeActions = action; }
    public static OnCloseActions getOnCloseActions(aFiscalParametersHONDURAS form) { return form.closeActions;}

    /**
     * The page is taken as Object and cast to LinearLayout, so callers must pass a LinearLayout or
     * the cast fails here.
     */
    public aFiscalParametersHONDURAS(Object page, Context context, cGenericActivity form) {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // Must run before SetTitle below, because instantiatePage is where the card caption that
        // getCardCaption returns gets set.
        this.instantiatePage((LinearLayout)page, R.string.Configuracion_Fiscalizacion_Honduras);
        form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Honduras);
        form.setHelpMessage(R.string.HELPFISCALIZACIONHONDURAS);
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = form.getActivityMenu();
        this.drawerMenu = form.getDrawerMenu();
        this.activityForm = form;
        ((cGenericActivity) this.activityForm).SetTitle(getCardCaption());
        // Custom toolbar actions are routed to ActionExecuteListener instead of the default
        // handling.
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    public void instantiatePage(LinearLayout layout, int titleResId) {
        this.page = createPage(layout, titleResId);
        // The page body view is looked up inside the page that was just created, so createPage
        // must have inflated a layout containing assistpagebody.
        this.viewRoot = (RelativeLayout)this.page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(titleResId));
    }

    @Override
    public void createFields() {
        // The tab component has no parent and the tab page hangs from it, and every data editor is
        // a child of Ed_Tab1. The editor names are the keys used later by loadConfig, saveConfig
        // and canClose, so renaming one here means renaming it in all three.
        this.addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", this.getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Memo, "Ed_Sucursal", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 10, 400, 120, cCommon.getLanguageString("HONDURAS_DIRECCION_SUCURSAL"), null, "DM_MEMO", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Cai", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 350, 60, cCommon.getLanguageString("HONDURAS_NUMERO_CAI"), null, "DM_NOMBRE_50", 0);
        // The length limit can only be applied once addEditor has created the editor, because it
        // is found again by name.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, 350, 60, cCommon.getLanguageString("HONDURAS_PREFIJO_FRA"), null, "DM_NOMBRE_50", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);
        // This editor's value is handled as a Calendar, unlike the others, which are cast to
        // String when read back.
        this.addEditor("main", pEnum.EditorKindEnum.ComboDate, "Ed_FecMax", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 190, 350, 60, cCommon.getLanguageString("HONDURAS_FEC_MAX"), null, "DM_NOMBRE_50", 0);

        // These editors use a numeric domain, yet their current values are cast to String in
        // canClose and saveConfig and stored as strings.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PriFra", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, 350, 60, cCommon.getLanguageString("HONDURAS_PRI_FRA"), null, "DM_NUMERIC_0DEC", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_UltFra", this.getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 290, 350, 60, cCommon.getLanguageString("HONDURAS_ULT_FRA"), null, "DM_NUMERIC_0DEC", 0);
    }

    @Override
    public void createDataConnection() {}

    @Override
    public void close() {
        // The base class closes first, and only then are the page views removed and the reference
        // dropped, so a second close finds page null and skips the cleanup.
        super.close();
        if (this.page != null) {
            this.page.removeAllViews();
            this.page.removeAllViewsInLayout();
            this.page = null;
        }
    }

    @Override
    public void viewInitialized() {
        // Loading waits for this callback because the editors created in createFields must exist
        // before SetCurrentValue is called on them.
        loadConfig();
    }

    @Override
    public Boolean canClose() {
        // The branch address is not checked, so it may be left empty. Only CAI, prefix, first and
        // last invoice are required.
        boolean allFilled = true;

        // Check empty fields
        if (!pBasics.isNotNullAndEmpty((String) getDataViewById("main")
                .EditorCollectionFindByName("Ed_Cai")
                .GetCurrentValue()))
            allFilled = false;

        if (!pBasics.isNotNullAndEmpty((String) getDataViewById("main")
                .EditorCollectionFindByName("Ed_PrefijoFra")
                .GetCurrentValue()))
            allFilled = false;

        if (!pBasics.isNotNullAndEmpty((String) getDataViewById("main")
                .EditorCollectionFindByName("Ed_PriFra")
                .GetCurrentValue()))
            allFilled = false;

        if (!pBasics.isNotNullAndEmpty((String) getDataViewById("main")
                .EditorCollectionFindByName("Ed_UltFra")
                .GetCurrentValue()))
            allFilled = false;

        Boolean validDate = true;
        Calendar cal = (Calendar) getDataViewById("main")
                .EditorCollectionFindByName("Ed_FecMax")
                .GetCurrentValue();
        // The date counts as valid only if it converts to a Date and then to the stored field text
        // without an exception, which is the same conversion saveConfig uses.
        try {
            pBasics.getFieldFromDate(pBasics.CalendarToDate(cal));
        } catch (Exception ex) {
            validDate = false;
        }

        // Show confirm dialog if not all fields are filled or the date is invalid
        if (!allFilled || !validDate) {
            fpGatewayMessage msg = new fpGatewayMessage(context);
            msg.setKind(pEnum.MessageKind.Question);
            msg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            msg.setExtendedInfo("");
            msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                public void onResult(Object sender, Boolean result) {
                    // Yes discards the edits and closes without saving. No leaves the form open so
                    // the user can finish the fields.
                    if (result) {
                        if (aFiscalParametersHONDURAS.this.closeActions != null) {
                            aFiscalParametersHONDURAS.this.closeActions.onClose();
                        }
                    }
                }
            });
            msg.RunNoModal();

            // The dialog is non-modal, so the answer arrives after this return and false keeps the
            // form open until then.
            return false;
        }
        else {
            fpGatewayMessage msg = new fpGatewayMessage(context);
            msg.setKind(pEnum.MessageKind.Question);
            msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            msg.setExtendedInfo("");
            msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                public void onResult(Object sender, Boolean result) {
                    // Yes saves and then closes. No closes without saving, so either answer ends
                    // the form when closeActions is set.
                    if (result) {
                        aFiscalParametersHONDURAS.saveChanges(aFiscalParametersHONDURAS.this);
                        if (aFiscalParametersHONDURAS.this.closeActions != null) {
                            aFiscalParametersHONDURAS.this.closeActions.onClose();
                        }
                    } else {
                        if (aFiscalParametersHONDURAS.this.closeActions != null) {
                            aFiscalParametersHONDURAS.this.closeActions.onClose();
                        }
                    }
                }
            });
            msg.RunNoModal();

            return false;
        }
    }

    @Override
    public void createToolBar() {}

    @Override
    public void createFooterBar() {}

    @Override
    public void createActions() {}

    @Override
    public void createFilterBar() {}

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        public boolean executeAction(fpAction action) {
            // Returns true for any Custom action, whatever its code is, which marks it as handled.
            // Any other action kind returns false and is left to the default handling.
            switch (action.getToolBarAction()) {
                case Custom:
                    pBasics.isEquals(action.getCode(), "testButton");
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Returns true regardless of what saveConfig reports.
     */
    public static Boolean saveChanges(aFiscalParametersHONDURAS form) {
        form.saveConfig();
        return true;
    }

    /**
     * Each editor receives the raw config string for its key. The date is the only value parsed:
     * text that fails to convert leaves the editor showing today's date instead of an empty value.
     */
    private void loadConfig() {
        String value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue(value);

        value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue(value);

        value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue(value);

        value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue(value);

        value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue(value);

        value = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
        try {
            Calendar calendario = pBasics.DateToCalendar(pBasics.getDateFromField(value));
            this.getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(calendario);
        } catch (Exception e) {
            this.getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(pBasics.DateToCalendar(new Date()));
        }
    }

    /**
     * Writes back the same six keys that loadConfig reads, in the same order. When the date cannot
     * be converted, today's date is stored instead, so the key always gets a value.
     */
    private Boolean saveConfig() {
        String value = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL", value);

        value = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_CAI", value);

        value = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO", value);

        value = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA", value);

        value = (String)this.getDataViewById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA", value);

        Calendar calendario = (Calendar)this.getDataViewById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        try {
            value = pBasics.getFieldFromDate(pBasics.CalendarToDate(calendario));
            fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", value);
        } catch (Exception ex) {
            value = pBasics.getFieldFromDate(new Date());
            fpConfigData.setConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", value);
        }

        return true;
    }

    /**
     * Parses the text before the first comma, e.g. "12,34" gives 12. With no comma, indexOf
     * returns -1 and substring throws, and a non-numeric part makes parseInt throw, so both cases
     * give 0.
     */
    private static Integer parseFirstNumber(String text) {
        Integer retorno = 0;
        try {
            String parte0 = text.substring(0, text.indexOf(","));
            retorno = Integer.parseInt(parte0);
        } catch (Exception ex) { }
        return retorno;
    }

    /**
     * Parses everything after the first comma, e.g. "12,34" gives 34. With no comma, indexOf(",")
     * + 1 is 0, so the whole text is parsed and "56" gives 56. Any parse failure gives 0.
     */
    private static Integer parseSecondNumber(String text) {
        Integer retorno = 0;
        try {
            String parte0 = text.substring(text.indexOf(",") +1);
            retorno = Integer.parseInt(parte0);
        } catch (Exception ex) { }
        return retorno;
    }

    private static boolean isCommaSeparated(String text) {
        // Text rejected by pBasics.isNotNullAndEmpty returns false before contains is reached.
        if (!pBasics.isNotNullAndEmpty(text)) return false;

        if (text.contains(","))
            return true;
        else
            return false;
    }

}
