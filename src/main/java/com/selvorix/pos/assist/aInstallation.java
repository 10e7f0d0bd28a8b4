/*
 * Shows a wizard page where the user picks the installation type from a grid of buttons, and saves
 * the choice to the CAJA/TIPOINSTALACION setting. createFields lays out a label and an empty
 * panel. viewInitialized waits for the license properties, then on the main thread builds the
 * buttons with createValues, sizes the grid for the screen, puts it in the panel and restores the
 * stored choice. canClose decides whether the page may be left: it saves, asks the user, or
 * refuses. gridView stays null until the license properties arrive, and until then canClose
 * returns false.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.components.fpEditPanelLinear;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class aInstallation extends fpGenericData {
    public LinearLayout pageContainer;
    protected fpEditGridView gridView;
    /**
     * Code of the stored option that matched a button when the grid was built. Empty means nothing
     * matched, so canClose saves without asking.
     */
    protected String ValorAnterior = "";
    /**
     * Rebuilt by createValues and handed to both the editor and the grid. Its order gives the
     * indices that getSelectedElement returns.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * Set through setOnCloseActions. Only the confirmation dialog in canClose calls it, because
     * that path has already returned false before the user answers.
     */
    public OnCloseActions closeActions;

    public interface OnCloseActions {
        void onClose ();
    }

    /**
     * instantiatePage must run before SetTitle, since it sets the card caption that getCardCaption
     * reads.
     */
    public aInstallation(Object parent, Context ctx, cGenericActivity activityForm) {
        super(null);

        context=ctx;
        this.keyFields.add("Codigo");
        instantiatePage((android.widget.LinearLayout)parent,R.string._Tipo_de_instalacion__);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___TIPOINSTALACION, R.string.HELPTIPOINSTALACION, "Ayuda___TIPOINSTALACION");
        activityForm.setSHelpMessage(com.selvorix.pos.commons.persistence.help.cHelpWrapper.getHelpSection(com.selvorix.pos.commons.persistence.help.cHelpWrapper.HelpIndex.TipoInstalacion));

        this.pageLayout=pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(this.getCardCaption());

        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Option "4" is saved as "1", so a stored "1" is shown as "4" when the core server is suitable
     * and enabled. Example: stored "1", server suitable and enabled gives valorDefecto "4", so the
     * server button is selected and ValorAnterior becomes "4". With no matching code, nothing is
     * selected and ValorAnterior stays "".
     */
    private void restorePreviousSelection() {
        int ll=0;

        String valorDefecto = fpConfigData.getConfig("CAJA","TIPOINSTALACION");
        if ((cLicenseManager.isCoreServerSuitable())&&(pBasics.isEquals("1",valorDefecto))) {
            if (cLicenseManager.isCoreServerEnabled()) valorDefecto = "4";
        }

        // The loop does not stop at a match, so if two buttons share a code the last one is
        // selected.
        for (ll=0;ll<gridView.getButtons().size();ll++) {
            if (pBasics.isEquals(gridView.getButtons().get(ll).Codigo,valorDefecto)) {
                gridView.setSelectedElement(gridView.getButtons().indexOf(gridView.getButtons().get(ll)));
                ValorAnterior = valorDefecto;
            }
        }
    }

    /**
     * Maps the selected code to a connection kind and stores it, returning whether setConfig
     * succeeded. With no selection an empty string is stored.
     */
    private Boolean saveSelection() {
        int indice = -1;
        String valorSeleccionado = "";

        indice = gridView.getSelectedElement();
        valorSeleccionado = "";
        if (indice>=0) {
            valorSeleccionado = gridView.getButtons().get(indice).Codigo;
        }
        // Codes "1" and "4" both use a local connection, and "3" uses the Android one.
        if (pBasics.isEquals("1", valorSeleccionado)) cCore.INSTANCE.setConnectionKind(cCore.ConnectionKindEnum.local);
        if (pBasics.isEquals("3", valorSeleccionado)) cCore.INSTANCE.setConnectionKind(cCore.ConnectionKindEnum.android);
        if (pBasics.isEquals("4", valorSeleccionado)) cCore.INSTANCE.setConnectionKind(cCore.ConnectionKindEnum.local);

        // The server option also switches the core server on or off, depending on whether it is
        // suitable. It is then stored as "1", which restorePreviousSelection turns back into "4".
        if (pBasics.isEquals("4", valorSeleccionado)) {
            if (cLicenseManager.isCoreServerSuitable())
                cLicenseManager.enableCoreServer();
            else {
                cLicenseManager.disableCoreServer();
            }
            valorSeleccionado = "1";
        }
        return fpConfigData.setConfig("CAJA","TIPOINSTALACION",valorSeleccionado);
    }

    /**
     * Returns false while the grid is not built, and shows an alert when nothing is selected. With
     * no earlier choice it returns the save result. With the same choice as before it returns
     * true. With a changed choice, for example "1" stored and "3" picked, it asks the user.
     */
    @Override
    public Boolean canClose() {
        int indice = -1;

        if (gridView ==null) return false;
        indice = gridView.getSelectedElement();
        if (indice>=0) {
            if (pBasics.isEquals(ValorAnterior,"")) {
                if (saveSelection()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (!(pBasics.isEquals(ValorAnterior,gridView.getButtons().get(indice).Codigo))) {
                    fpGatewayMessage msg = new fpGatewayMessage(context);
                    msg.setKind(pEnum.MessageKind.Question);
                    msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                    msg.setExtendedInfo("");
                    msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean acceptedResult) {
                            // Accepting saves and closes only if the save succeeded. Declining
                            // closes without saving.
                            if (acceptedResult) {
                                if (saveSelection()) {
                                    if (closeActions != null) closeActions.onClose();
                                }
                            } else {
                                if (closeActions != null) closeActions.onClose();
                            }
                        }
                    });
                    msg.RunNoModal();
                    // The question is non-modal, so the page stays open here and any closing goes
                    // through closeActions.
                    return false;
                } else
                    return true;
            }
        } else
            MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Debe_seleccionar_primero_una_de_las_opciones_, "");
        return false;
    }

    @Override
    public void close() {
        // The base class is closed first, then the page views are removed and the container
        // reference dropped, so repeated calls skip the removal.
        super.close();
        if (this.pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer=null;
        }
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFilterBar() {
    }


    @Override
    public void createDataConnection() {
    }

    /**
     * The label text depends on whether the core license is active. "Panel_" stays empty until
     * viewInitialized adds the grid to it.
     */
    @Override
    public void createFields() {
        if (!cLicenseManager.isLicenseCore())
            this.addEditor("main", pEnum.EditorKindEnum.Label,"Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string._Tipo_de_instalacion_), null, true, "",0);
        else
            this.addEditor("main", pEnum.EditorKindEnum.Label,"Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string._Tipo_de_instalacion_nowindows), null, true, "",0);
        getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        this.addEditor("main", pEnum.EditorKindEnum.PanelLinear,"Panel_", null, 50, 130, -1, -1, "", null, true, "",0);
        getDataViewById("main").EditorCollectionFindByName("Panel_").setLabelClass("InvisibleCentered");
    }

    @Override
    public void createActions() {
    }

    public void createValues() {
        pButtonSimple elemento = null;

        botones.clear();
        if ((cLicenseManager.isLicenseCore())&&(fpConfigData.CORE_GetOnlySlave())) {
            elemento = new pButtonSimple();
            elemento.Codigo = "3";
            elemento.Nombre = cCommon.getLanguageString(R.string.InstalacionAndroid);
            elemento.Imagen = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"modo2","");
            botones.add(elemento);
        } else {
            elemento = new pButtonSimple();
            elemento.Codigo = "1";
            elemento.Nombre = cCommon.getLanguageString(R.string.InstalacionIndependiente);
            elemento.Imagen = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"modo0","");
            if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                elemento.Enabled = false;
            }
            botones.add(elemento);
            if (!cLicenseManager.isLicenseCore()) {
                elemento = new pButtonSimple();
                elemento.Codigo = "3";
                elemento.Nombre = cCommon.getLanguageString(R.string.InstalacionAndroid);
                elemento.Imagen = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"modo2","");
                botones.add(elemento);
            } else {
                if (cLicenseManager.isCoreDatabaseUpgrade()) {
                    elemento = new pButtonSimple();
                    elemento.Codigo = "3";
                    elemento.Nombre = cCommon.getLanguageString(R.string.InstalacionAndroid);
                    elemento.Imagen = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"modo2","");
                    botones.add(elemento);
                }
            }
            if (cLicenseManager.isCoreServerSuitable()) {
                elemento = new pButtonSimple();
                elemento.Codigo = "4";
                elemento.Nombre = cCommon.getLanguageString(R.string.InstalacionServer);
                elemento.Imagen = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"modo3","");
                botones.add(elemento);
            }
        }
    }

    /**
     * The switch has only a default branch, so every toolbar action returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction Action) {

            // No toolbar action is handled on this page
            pEnum.ToolBarAction toolBarAction = Action.getToolBarAction();
            switch (toolBarAction) {
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Creates the page inside the parent and takes the assistpagebody layout as the view root. The
     * caption is stored as the translated string of the resource.
     */
    public void instantiatePage(LinearLayout directParent, int cardCaption) {
        pageContainer = createPage(directParent, cardCaption);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(cardCaption));
    }

    public void setOnCloseActions (OnCloseActions callback) {
        closeActions=callback;
    }

    /**
     * The license callback may not run on the UI thread, so the grid work is posted to the main
     * looper. The progress dialog is dismissed there before the buttons are built.
     */
    @Override
    public void viewInitialized() {
        final ProgressDialog progressDialog = ProgressDialogIndeterminate.newInstance(
                context, psCommon.INSTANCE.getMasterLanguageString("Procesando____"), psCommon.INSTANCE.getMasterLanguageString("PleaseWaitLicenseInfo___"), psCommon.currentPragma.indeterminateColor);

        cLicenseManager.getLicenseProperties(new cLicenseManager.OnPropertiesAcquired() {
            @Override
            public void acquiredEvent() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        createValues();
                        fpEditor newEditor = new fpEditor();
                        newEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                        newEditor.setGridViewKind(pEnum.GridViewKind.Buttons);
                        newEditor.setGridItemsType("Button");
                        newEditor.setGridCellsCanDecreaseSize(true);
                        newEditor.setGridCellsCanIncreaseSize(true);
                        // Three columns, or two in the low column count, over two rows, with two
                        // text lines per button.
                        newEditor.setGridCols(3);
                        newEditor.setGridColsLow(2);
                        newEditor.setGridRows(2);
                        newEditor.setGridViewButtons(botones);
                        newEditor.setGridAutoEdit(false);
                        newEditor.setGridElementTextLines(2);

                        // On a landscape cash register the grid gets separators. Otherwise the low
                        // column count is set to 2 again.
                        if (pBasics.isLandscapeCashRegister()) {
                            GridLayoutSetter.setGridSeparators(newEditor, 3, 5, 5);
                        } else {
                            newEditor.setGridColsLow(2);
                        }

                        // On screens of 8 inches or more there is one column per button, each
                        // 250dp wide and 250dp high. Three buttons give a 750dp by 250dp grid,
                        // centered.
                        if (pBasics.isPlus8Inch()) {
                            newEditor.setGridCols(botones.size());
                            newEditor.setGridColsLow(botones.size());
                            newEditor.setGridWidth(pBasics.DPtoPixels(botones.size()*250));
                            newEditor.setGridHeight(pBasics.DPtoPixels(250));
                            newEditor.setEditorWidth(-1);
                            newEditor.setEditorHeight(-1);
                            newEditor.setEditorCentered(true);
                        } else {
                            newEditor.setEditorWidth(-1);
                            newEditor.setEditorHeight(-1);
                            // On smaller screens the editor is told the display width in pixels to
                            // fit the grid.
                            DisplayMetrics metrics = new DisplayMetrics();
                            activityForm.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            newEditor.setEditorExpectedWidth(metrics.widthPixels);
                            // Image scale is 0.3 on a landscape cash register, 0.6 below 6 inches,
                            // and 0.8 otherwise.
                            if (pBasics.isLandscapeCashRegister()) {
                                newEditor.setGridItemsImageScale(0.3);
                            } else {
                                if (!pBasics.isPlus6Inch()) {
                                    newEditor.setGridItemsImageScale(0.6);
                                } else {
                                    newEditor.setGridItemsImageScale(0.8);
                                }
                            }
                        }

                        // gridView is assigned only here, which is what lets canClose get past its
                        // null check.
                        gridView = new fpEditGridView(getContext());
                        gridView.setEditor(newEditor);
                        gridView.CreateVisualComponent();

                        ((fpEditPanelLinear) ((fpGatewayEditPanelLinear) getDataViewById("main").EditorCollectionFindByName("Panel_").getComponentReference()).getComponent()).AddBodyComponent(gridView);
                        // The selection is restored after the grid is in the panel, so
                        // ValorAnterior is set before the user can close the page.
                        restorePreviousSelection();
                        gridView.setButtons(botones);
                    }
                });
            }
        });
    }
}
