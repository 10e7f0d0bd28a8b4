/*
 * Page that changes the stored password of the ADMIN user in ts_Usuarios. The constructor builds
 * the page, the help text and the title. createFields places an info label, three password editors
 * and a Cambiar button in the "main" data view, and the button's click handler does all the work.
 * The handler checks the inputs, loads the ADMIN row, compares the current password unless the
 * session is in forced-admin mode, writes the new one, records a tracker entry and clears the
 * editors. viewInitialized disables the current-password editor in forced-admin mode, which
 * matches the check the handler skips.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.FieldValues;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.components.cTicketPreview;

import java.util.ArrayList;
import app.db.DataSourceFactory;

public class aChangeAdminPassword extends fpGenericData {
    protected int FormatoActual;
    protected cTicketPreview CTICKETPREVIEW;
    protected cTicket.zTicket TicketDemo;
    protected ArrayList<pButtonSimple> buttons = new ArrayList<pButtonSimple>();
    public LinearLayout pageLayoutView;


    /**
     * Empties and drops the page layout after the base close so the views can be released; the
     * null check makes a second close do nothing.
     */
    @Override
    public void close() {
        super.close();
        if (pageLayoutView != null) {
            pageLayoutView.removeAllViews();
            pageLayoutView.removeAllViewsInLayout();
            pageLayoutView = null;
        }
    }

    public aChangeAdminPassword(Object rootLayout, Context context, cGenericActivity cActivityLink) {
        super(null);
        this.dataTable = "t0_Empresa";
        this.context = context;

        instantiatePage((LinearLayout) rootLayout, R.string.Cambiar_Contrasenya_usuario_Admin);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(cActivityLink, R.string.Ayuda___Cambiar_Contrasenya_usuario_Admin, R.string.HELPCAMBIARPASSWORDUSUARIOADMIN, "Ayuda___Cambiar_Contrasenya_usuario_Admin");
        cActivityLink.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.AdminPassword));

        this.addLayer(false, -1,true);
        this.pageLayout = pEnum.PageLayout.Manual;
        activityMenu = cActivityLink.getActivityMenu();
        drawerMenu = cActivityLink.getDrawerMenu();
        activityForm = cActivityLink;
        // getCardCaption returns the caption set inside instantiatePage, so this line must come
        // after that call.
        cActivityLink.SetTitle(getCardCaption());
    }

    @Override
    public void createFooterBar() {}

    @Override
    public void createFilterBar() {}
    @Override
    public void createToolBar() {
    }


    /**
     * createPage builds the page under rootLayout, and viewRoot becomes its assistpagebody
     * container, where the editors are placed.
     */
    public void instantiatePage(LinearLayout rootLayout, int ResTitleId) {
        pageLayoutView = createPage(rootLayout, ResTitleId);
        viewRoot = (RelativeLayout) pageLayoutView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(ResTitleId));


    }

    @Override
    public void createDataConnection() {

    }

    /**
     * Every editor goes into the "main" data view, and the click handler finds them by these exact
     * names, so a renamed editor must be renamed in both places.
     */
    @Override
    public void createFields() {
        addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOCAMBIARPASSWORDUSUARIOADMIN), null, true, "", 0);
        addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_1", null, 50, 91, -1, 30, "", null, true, "", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PWDACT", null, 50, 195, 350, 66, cCommon.getLanguageString(R.string.Contrasenya_actual_), null, "DM_PASSWORD_100", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO0", null, 50, 196, 350, 66, cCommon.getLanguageString(R.string.Nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PWDNUEVO1", null, 50, 197, 350, 66, cCommon.getLanguageString(R.string.Repita_la_nueva_contrasenya_), null, "DM_PASSWORD_100", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_Button", null, 50, 198, 150, 66, cCommon.getLanguageString(R.string.Cambiar), null, false, "", 0);

        this.getDataViewById("main").EditorCollectionFindByName("Bt_Button").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object handler, fpEditor editor) {
                // The values are read when the button is clicked, not when the page loads.
                String Ed_PWDACT = (String) getDataViewById("main").EditorCollectionFindByName("Ed_PWDACT").GetCurrentValue();
                String Ed_PWDNUEVO0 = (String) getDataViewById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").GetCurrentValue();
                String Ed_PWDNUEVO1 = (String) getDataViewById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").GetCurrentValue();
                String cPassword = "";

                // In forced-admin mode the current password is neither required here nor compared
                // later.
                if (cMainObject.INSTANCE.getUSUARIO_FORCEDADMIN()==false) {
                    if (!pBasics.isNotNullAndEmpty(Ed_PWDACT)) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_la_contrasenya_actual_));
                            return;
                    }
                }

                // Each new-password field must be non-empty, and both failures show the same
                // message; an empty field stops the handler before anything is read or written.
                if (!pBasics.isNotNullAndEmpty(Ed_PWDNUEVO0)) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                    return;
                }

                if (!pBasics.isNotNullAndEmpty(Ed_PWDNUEVO1)) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_introducir_dos_veces_la_nueva_contrasenya_));
                    return;
                }

                // For example, "abc" and "abd" fail this test, so the mismatch message is shown
                // and the stored password stays as it was.
                if (!pBasics.isEquals(Ed_PWDNUEVO0,Ed_PWDNUEVO1)) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_nueva_contrasenya_no_coincide_));
                    return;
                }

                // Loads only the row whose Codigo is ADMIN; the cursor is then read directly.
                fpGenericDataSource cAdminUser = DataSourceFactory.createDataSource(null, "main","SELECT * FROM ts_Usuarios where Codigo = 'ADMIN'");

                cAdminUser.activateDataConnection(false);
                // The cursor must be on its first row before getString can read the Password
                // column.
                cAdminUser.getCursor().moveToFirst();

                // A count of zero means there is no ADMIN row, and the else branch reports this
                // without changing anything.
                if (cAdminUser.getCursor().getCount()>0) {
                    if (cMainObject.INSTANCE.getUSUARIO_FORCEDADMIN()==false) {

                        cPassword = cAdminUser.getCursor().getString("Password");
                        // A wrong current password returns before the update, so nothing is
                        // written.
                        if (!pBasics.isEquals(cPassword,Ed_PWDACT)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_contrasenya_actual_no_es_correcta_));
                                return;
                        }
                    }

                    // Writes the new password to the ADMIN row through a bound parameter, using
                    // the value that passed the match check.
                    cAdminUser.modify("ts_Usuarios", FieldValues.of("Password", Ed_PWDNUEVO0), "Codigo=?", new String[]{"ADMIN"});
                    // Logs the change as an edit of the Employee entity with key ADMIN.
                    Trackers.Companion.addTrackerData(Entity.Employee, Kind.Edit, "ADMIN");
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.La_contrasenya_se_ha_cambiado_correctamente_));

                    // Clears all three editors after success so the entered passwords do not stay
                    // on screen.
                    getDataViewById("main").EditorCollectionFindByName("Ed_PWDACT").SetCurrentValue("");
                    getDataViewById("main").EditorCollectionFindByName("Ed_PWDNUEVO0").SetCurrentValue("");
                    getDataViewById("main").EditorCollectionFindByName("Ed_PWDNUEVO1").SetCurrentValue("");
                } else {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_se_ha_localizado_el_usuario_ADMIN));
                        return;
                }
            }
        });
    }

    @Override
    public void createActions() {}

    /**
     * The base setup runs first so the editor components exist before one of them is disabled.
     */
    @Override
    public void viewInitialized() {
        super.viewInitialized();
        if (cMainObject.INSTANCE.getUSUARIO_FORCEDADMIN()==true) {
            // The editor's component reference is a gateway that wraps the fpEditText actually
            // shown, so two casts are needed to reach the widget.
            fpEditText c = ((fpEditText) ((fpGatewayEditText) this.getDataViewById("main").EditorCollectionFindByName("Ed_PWDACT").getComponentReference()).getComponent());
            c.setEnabled(false);
        }
    }
}
