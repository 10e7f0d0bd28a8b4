/*
 * Shows a single-page form for an IP address, a port and a dining-room name, and keeps them under
 * the "CAJA" configuration keys IFC_GHOTEL_IP, IFC_GHOTEL_PORT and IFC_GHOTEL_COMEDOR.
 * createFields registers the editors under the "main" view, and viewInitialized, the settings
 * methods and the test listener then look them up by those names. The Bt_Test button calls
 * cGHotelComm.Test and reports the outcome on the main thread. Leaving the page goes through
 * canClose, whose dialogs save or discard and then call the OnCloseActions callback set by the
 * owner.
 */
package com.selvorix.pos.assist.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.exporters.ghotel.cGHotelComm;

import java.util.ArrayList;

public class aAmadeus extends fpGenericData {
    /**
     * Callback the owner registers through setOnCloseActions; the dialogs in canClose call it once
     * the user chooses to leave, so the owner can remove the page.
     */
    public interface OnCloseActions {
        void onClose();
    }

    protected fpGatewayEditGridView eGV;
    protected String ValorAnterior="";

    public LinearLayout page;
    public OnCloseActions closeActions;

    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    /**
     * viewConnector is cast to LinearLayout, so any other type throws ClassCastException.
     * instantiatePage must run before SetTitle because it sets the caption that getCardCaption
     * returns. ActionExecuteListener is an instance field initializer, which Java runs before this
     * body, so it is already assigned when registered on the last line.
     */
    public aAmadeus(Object viewConnector, Context context, cGenericActivity activity) {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        instantiatePage((LinearLayout) viewConnector, R.string.Configuracion_Interface_GHOTEL);

        activity.setHelpCaption(R.string.Ayuda___Configuracion_Interface_GHOTEL);
        activity.setHelpMessage(R.string.HELPCONFIGURACIONGHOTEL);

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;

        ((cGenericActivity) activityForm).SetTitle(this.getCardCaption());

        this.setOnDataActionAlternative(ActionExecuteListener);
    }


    /**
     * Builds the page inside container and keeps its assistpagebody as viewRoot. The same resource
     * id also supplies the card caption.
     */
    public void instantiatePage(LinearLayout container, int resTitle) {
        this.page = createPage(container, resTitle);
        this.viewRoot = (RelativeLayout) this.page.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(resTitle));
    }

    public void setOnCloseActions(OnCloseActions closeActions) {
        this.closeActions = closeActions;
    }

    /**
     * Relies on createFields having registered Bt_Test and the Ed_ editors under "main". The
     * button listener is attached first, and then the stored values fill the fields.
     */
    @Override
    public void viewInitialized() {

        ((fpGatewayEditButton) this.getDataViewById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setOnControlClickListener(this.testClickListener);

        loadSettings();
    }

    public static OnCloseActions getCloseActions(aAmadeus instance) {
        return instance.closeActions;
    }

    /**
     * Copies each stored value into its editor under the same section and keys that saveSettings
     * writes, so a save followed by a load round-trips the values.
     */
    private void loadSettings () {
        String ip = fpConfigData.getConfig("CAJA", "IFC_GHOTEL_IP");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_IP").SetCurrentValue(ip);
        String port = fpConfigData.getConfig("CAJA", "IFC_GHOTEL_PORT");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_PORT").SetCurrentValue(port);
        String comedor = fpConfigData.getConfig("CAJA", "IFC_GHOTEL_COMEDOR");
        this.getDataViewById("main").EditorCollectionFindByName("Ed_COMEDOR").SetCurrentValue(comedor);
    }

    /**
     * Reads the three editors back as strings and stores them without any check. It returns true
     * whenever it finishes, even for empty values.
     */
    private Boolean saveSettings () {
        String ip = (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "IFC_GHOTEL_IP", ip);
        String port = (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "IFC_GHOTEL_PORT", port);
        String comedor = (String) this.getDataViewById("main").EditorCollectionFindByName("Ed_COMEDOR").GetCurrentValue();
        fpConfigData.setConfig("CAJA", "IFC_GHOTEL_COMEDOR", comedor);
        return true;
    }

    /**
     * Give the anonymous listeners below the stored context through aAmadeus.this; all three
     * return the same object.
     */
    public static Context getContextForResult(aAmadeus instance) { return instance.context; }
    public static Context getContextForFailure(aAmadeus instance) { return instance.context; }
    public static Context getContextForException(aAmadeus instance) { return instance.context; }

    /**
     * Parses the text before the first comma: "12,34" gives 12. With no comma, indexOf is -1 and
     * substring(0, -1) throws. Null and non-numeric text also throw, so the catch turns each such
     * case into 0.
     */
    private static Integer parseNumberBeforeComma (String codigo) {
        try {
            return Integer.parseInt(codigo.substring(0,  codigo.indexOf(",")));
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Parses the text after the first comma: "12,34" gives 34. With no comma, indexOf + 1 is 0, so
     * the whole string is parsed and "56" gives 56. Null or non-numeric text yields 0 through the
     * catch.
     */
    private static Integer parseNumberAfterComma (String codigo) {
        try {
            return Integer.parseInt(codigo.substring(codigo.indexOf(",") + 1));
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * True only for a string that passes pBasics.isNotNullAndEmpty and contains a comma, such as
     * "3,7"; the parts around the comma are not checked to be numbers.
     */
    private static boolean isValidPair(String codigo) {
        if (!pBasics.isNotNullAndEmpty(codigo)) return false;

        if (codigo.contains(",")) return true;
        else return false;
    }

    /**
     * Reads the IP and port from the editors rather than from the configuration, so unsaved edits
     * are what get tested.
     */
    public fpGatewayEditBaseControl.OnAbstractControlClickListener testClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, fpEditor data) {

            String ip = (String)getDataViewById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue();
            String port = (String)getDataViewById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue();

            try {
                // Integer.valueOf throws NumberFormatException for an empty or non-numeric port
                // such as "80a" before Test is reached. That exception, and any thrown by Test
                // itself, lands in the catch and shows the port error message.
                cGHotelComm.Test(ip, Integer.valueOf(port), new cGHotelComm.iGHotelTestCallback() {
                    @Override
                    public void result(boolean result, String descRepuesta) {
                        // The test result arrives off the UI thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // On success the message is the localized located text, passed to
                                // the appender with a newline argument, followed by the
                                // description the callback supplied.
                                if (result) {
                                    Context resultContext = getContextForResult(aAmadeus.this);
                                    String title = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                                    StringBuilder builder = new StringBuilder();
                                    LanguageStringAppender.appendLanguageString(R.string.GHOTEL_LOCATED, builder, "\n");
                                    pMessage.ShowMessage(resultContext, title, builder.append(descRepuesta).toString(), pEnum.MessageKind.Information);

                                } else {
                                    pMessage.ShowMessage(getContextForFailure(aAmadeus.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GHOTEL_CANT_CONNECT), pEnum.MessageKind.Error);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                pMessage.ShowMessage(getContextForException(aAmadeus.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVER_PORT_ERROR), pEnum.MessageKind.Error);
            }

        }
    };

    /**
     * Registered in the constructor as the alternative action handler. It returns true, meaning
     * handled, for every Custom toolbar action whatever its code, and false for every other kind.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener(){
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    pBasics.isEquals(action.getCode(), "testButton");
                    return true;
                default:
                    return false;
            }
        }
    };

    public static Boolean saveAndConfirm(aAmadeus instance) {
        instance.saveSettings();
        return true;
    }


    /**
     * Returns false on both paths, so the caller never closes the page by itself; the page closes
     * only when a dialog answer calls the OnCloseActions callback. Example: port "8080" with an
     * empty IP sets hayqueguardar and shows the discard prompt, while both filled shows the save
     * prompt.
     */
    @Override
    public Boolean canClose() {
        boolean hayqueguardar = false;

        boolean isIPValid = pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_IP").GetCurrentValue());
        boolean isPORTValid = pBasics.isNotNullAndEmpty((String)getDataViewById("main").EditorCollectionFindByName("Ed_PORT").GetCurrentValue());

        hayqueguardar = !isPORTValid;
        if (!hayqueguardar) hayqueguardar = !isIPValid;

        if (hayqueguardar) {
            fpGatewayMessage dlg = new fpGatewayMessage(this.context);
            dlg.setKind(pEnum.MessageKind.Question);
            dlg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            dlg.setExtendedInfo("");
            dlg.setOnDialogResult(new fpGatewayMessage.OnDialogResult(){
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    // Yes leaves without saving. No does nothing, so the user stays on the page to
                    // fill the missing fields.
                    if (resultado) {
                        aAmadeus.OnCloseActions actions = getCloseActions(aAmadeus.this);
                        if (actions != null) actions.onClose();
                    }
                }
            });
            dlg.RunNoModal();
            return false;
        } else {
            fpGatewayMessage dlg = new fpGatewayMessage(this.context);
            dlg.setKind(pEnum.MessageKind.Question);
            dlg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            dlg.setExtendedInfo("");
            dlg.setOnDialogResult(new fpGatewayMessage.OnDialogResult(){
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    // Both answers close the page; only Yes writes the editor values to the
                    // configuration first.
                    if (resultado) {
                        saveAndConfirm(aAmadeus.this);
                        aAmadeus.OnCloseActions actions = getCloseActions(aAmadeus.this);
                        if (actions != null) actions.onClose();
                    } else {
                        aAmadeus.OnCloseActions actions = getCloseActions(aAmadeus.this);
                        if (actions != null) actions.onClose();
                    }
                }
            });
            dlg.RunNoModal();
            return false;

        }

    }

    /**
     * super.close runs first, then the page's children are removed and the reference is cleared.
     * The null check makes a repeated call skip the view cleanup.
     */
    @Override
    public void close() {
        super.close();

        if (this.page != null) {
            this.page.removeAllViews();
            this.page.removeAllViewsInLayout();
            this.page = null;
        }
    }

    /**
     * Left empty because the form has no data connection; its values come from fpConfigData in
     * loadSettings and saveSettings.
     */
    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFilterBar() {

    }

    /**
     * Each parent is looked up by a name registered on an earlier line, so order matters: the tab
     * component first, then its page, then the fields. The names Ed_IP, Ed_PORT, Ed_COMEDOR and
     * Bt_Test must match the lookups in viewInitialized, the settings methods and the test
     * listener.
     */
    @Override
    public void createFields() {
        this.addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_IP", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 59, 250, 60, cCommon.getLanguageString("DIRECCION_IP"), null, "DM_MEMO", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PORT", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, 250, 60, cCommon.getLanguageString("DIRECCION_PORT"), null, "DM_NOMBRE_50", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_COMEDOR", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 61, 250, 60, cCommon.getLanguageString("NOMBRE_COMEDOR"), null, "DM_NOMBRE_50", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Test", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 62, 150, 60, cCommon.getLanguageString("INTERFACE_TEST"), null, "DM_NOMBRE_50", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Bt_Test").setbW(true);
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

}
