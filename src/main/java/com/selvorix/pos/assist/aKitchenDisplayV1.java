/*
 * Builds a settings page for a kitchen display link: a switch that turns it on or off, three
 * action buttons that run a test, a sync and a clear, and a combo box for picking an emitter. The
 * switch is stored under CLNT/SMON_ACTIVATED. The emitter is stored as its IdTurnEmitter under
 * CAJA/EMITTER_CODE, with its first department under CAJA/EMITTER_DEPARTMENT. After the view is
 * built, viewInitialized reads the stored switch value, then loads the emitter list through
 * cKdsQueue and fills the combo on the main thread. canClose compares the on-screen values with
 * those read at load time and, when they differ, asks before saving; the close is then signalled
 * through the registered OnCloseAction.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditSwitch;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.exporters.kds.KdsClear;
import com.selvorix.pos.exporters.kds.KdsSync;
import com.selvorix.pos.exporters.kds.KdsTest;
import com.selvorix.pos.exporters.kds.v1.common.cKdsQueue;
import com.selvorix.pos.exporters.kds.v1.structs.cEmitter;

import java.util.ArrayList;

/**
 * Page holding the loaded emitter list and the values read from configuration, which canClose
 * later compares against the editors.
 */
public class aKitchenDisplayV1 extends fpGenericData {
    /**
     * Callback run once the user has answered the save prompt in canClose; canClose itself returns
     * false in that case, so this is how the host learns the page may now go.
     */
    public interface OnCloseAction {
        public void onClose();
    }

    protected fpGatewayEditGridView eGV;

    /**
     * Root view returned by createPage in instantiatePage; close empties it and sets it to null.
     */
    public LinearLayout           pageView = null;

    /**
     * Static helper used from inside anonymous listeners to reach the current close callback;
     * returns null when setOnCloseAction was never called.
     */
    public static OnCloseAction getCloseAction(aKitchenDisplayV1 pages) {
        return pages.closeAction;
    }

    /**
     * Lets outside code rebuild the combo, for instance after replacing the emitters array.
     */
    public static void refreshEmitterCombo(aKitchenDisplayV1 page) {
        page.fillEmitterCombo();
    }

    /**
     * Persists both the switch and the emitter choice through saveActivation and always reports
     * success.
     */
    public static Boolean saveSettingsForClose(aKitchenDisplayV1 page) {
        page.saveActivation();

        return true;
    }

    /**
     * Emitter list from the last cKdsQueue result; null until that result arrives, an empty array
     * after a failed load.
     */
    public cEmitter[] emitters;
    /**
     * Set by the combo listener to the item object of the chosen entry, so it becomes null when
     * the placeholder entry is chosen.
     */
    public cEmitter selectedEmitter;
    /**
     * Raw CLNT/SMON_ACTIVATED value as read in updateActionButtons, before normalizing to S or N;
     * for a stored value such as "Y" the switch shows N while this keeps "Y", so canClose treats
     * the page as changed.
     */
    public String savedActivation;
    /**
     * Stored IdTurnEmitter string, not the combo code; refreshed each time fillEmitterCombo runs,
     * so EmitterHasChanged compares against what was stored at the last fill.
     */
    public String savedEmitterCode;
    public String savedDepartment;
    public OnCloseAction closeAction = null;

    /**
     * Sets the switch from the stored value and enables or disables the three action buttons to
     * match.
     */
    private void updateActionButtons() {
        String sActivado = fpConfigData.getConfig("CLNT", "SMON_ACTIVATED");

        this.savedActivation = sActivado;
        // Anything other than S maps to N, so the switch only ever receives one of those two
        // values.
        if (pBasics.isEquals(sActivado, "S"))
            sActivado = "S";
        else
            sActivado = "N";

        this.getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").SetCurrentValue(sActivado);

        if (pBasics.isEquals("S", sActivado)) {
            // When active, the connection kind decides the buttons: windows and android disable
            // all three here, every other kind enables all three.
            switch (cCore.INSTANCE.getConnectionKind()) {
                case windows:
                case android:
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
                    break;
                default:
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(true);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(true);
                    break;
            }
        } else {
            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
        }
    }

    /**
     * Writes the emitter choice first, then the switch value, so both settings are updated
     * together from the current editors.
     */
    private Boolean saveActivation() {
        SaveEmitterSeleccion();

        String sActivated = (String) getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue();
        fpConfigData.setConfig("CLNT", "SMON_ACTIVATED", sActivated);

        return true;
    }

    /**
     * Rebuilds the pair that SaveEmitterSeleccion would store for the current combo selection and
     * reports whether it differs from savedEmitterCode or savedDepartment. Example: selecting code
     * K1 whose IdTurnEmitter is 7 and whose first department is 3 gives "7" and "3"; with saved
     * values "7" and "" the result is true.
     */
    public boolean EmitterHasChanged() {
        boolean bRet;
        String sSeleccion = (String) ((fpEditComboBox)((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).GetValue();
        String sQueue = "";
        String sDepartment = "";
        // With the placeholder selected or no list loaded, both strings stay empty, so any
        // non-empty saved code counts as a change.
        if (pBasics.isNotNullAndEmpty(sSeleccion) && (emitters != null)) {
            // The loop does not stop at the first match; if two emitters share a Code, the last
            // one determines the values.
            for (cEmitter key : emitters) {
                if (pBasics.isEquals(sSeleccion, key.Code)) {
                    sQueue = String.valueOf(key.IdTurnEmitter);
                    if (key.Departments != null) {
                        if (key.Departments.length > 0) {
                            // Only the first department is considered, here and in
                            // SaveEmitterSeleccion; further departments are not stored.
                            sDepartment = String.valueOf(key.Departments[0].IdDepartment);
                        } else {
                            sDepartment = "";
                        }
                    } else {
                        sDepartment = "";
                    }
                }
            }
        }

        bRet = !pBasics.isEquals(sQueue, this.savedEmitterCode) || !pBasics.isEquals(sDepartment, this.savedDepartment);

        return bRet;
    }

    /**
     * Rebuilds the combo items, reloads the saved emitter values from configuration and selects
     * the matching entry. Runs after each cKdsQueue result and through refreshEmitterCombo.
     */
    public final void fillEmitterCombo() {
        ArrayList<pCommonClases.ComboBoxData> queueArray = new ArrayList<>();
        // Placeholder entry with an empty code and no item object always comes first, so the combo
        // has one item even when no emitters are loaded.
        pCommonClases.ComboBoxData qe = new pCommonClases.ComboBoxData();
        qe.setIsEnabled(true);
        qe.setItemCodigo("");
        qe.setItemText(cCommon.getLanguageString(R.string.NO_EMITTER_SELECTED));
        qe.setItemObject(null);
        queueArray.add(qe);
        if (emitters != null) {
            for (cEmitter key : emitters) {
                // Only emitters with IdEmitterType 2 are offered; others stay in the emitters
                // array and can still be matched by code in EmitterHasChanged and
                // SaveEmitterSeleccion.
                if (key.IdEmitterType == 2) {
                    pCommonClases.ComboBoxData fp = new pCommonClases.ComboBoxData();
                    fp.setIsEnabled(true);
                    fp.setItemCodigo(key.Code);
                    fp.setItemText(key.NameEmitter);
                    fp.setItemObject((Object) key);
                    queueArray.add(fp);
                }
            }
        }
        final fpEditComboBox combo = (fpEditComboBox) ((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent();
        combo.setComboBoxData(queueArray);
        // Listener is replaced on every fill; it keeps selectedEmitter in step with the chosen
        // entry.
        combo.setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                pCommonClases.ComboBoxData data = (pCommonClases.ComboBoxData)newValue;
                selectedEmitter = (cEmitter)data.getItemObject();
            }
        });

        // Read here rather than in the constructor, so these fields are unset until the combo is
        // first filled.
        this.savedEmitterCode = fpConfigData.getConfig("CAJA", "EMITTER_CODE");
        this.savedDepartment = fpConfigData.getConfig("CAJA", "EMITTER_DEPARTMENT");

        // Stored value is an IdTurnEmitter, but combo items are keyed by Code, so it is
        // translated. Example: stored "7" and an emitter with IdTurnEmitter 7 and Code K1 selects
        // K1. If no emitter matches, or the list is not loaded, the raw stored string goes to
        // SetValue unchanged.
        String sSelectedCode = this.savedEmitterCode;
        if (emitters != null) {
            for (cEmitter key : emitters) {
                if (pBasics.isEquals(this.savedEmitterCode, String.valueOf(key.IdTurnEmitter))) {
                    sSelectedCode = key.Code;
                }
            }
        }

        combo.SetValue(sSelectedCode);
    }

    /**
     * Stores the combo selection as IdTurnEmitter plus first department. An empty selection or a
     * missing emitter list clears both keys; a non-empty code that matches no emitter leaves both
     * keys as they were.
     */
    public void SaveEmitterSeleccion() {
        String sSeleccion = (String) ((fpEditComboBox)((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).GetValue();
        if (pBasics.isNotNullAndEmpty(sSeleccion)) {
            if (emitters != null) {
                for (cEmitter key : emitters) {
                    if (pBasics.isEquals(sSeleccion, key.Code)) {
                        // Configuration receives the numeric IdTurnEmitter, not the Code the combo
                        // shows; fillEmitterCombo reverses this mapping when it reloads.
                        fpConfigData.setConfig("CAJA", "EMITTER_CODE", String.valueOf(key.IdTurnEmitter));
                        if (key.Departments != null) {
                            if (key.Departments.length > 0) {
                                fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", String.valueOf(key.Departments[0].IdDepartment));
                            } else {
                                fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
                            }
                        } else {
                            fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
                        }
                    }
                }
            } else {
                fpConfigData.setConfig("CAJA", "EMITTER_CODE", "");
                fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
            }

        } else {
            fpConfigData.setConfig("CAJA", "EMITTER_CODE", "");
            fpConfigData.setConfig("CAJA", "EMITTER_DEPARTMENT", "");
        }
    }

    /**
     * Sets up the page inside the given view, which must be a LinearLayout, and wires help text,
     * menus and the title from the activity.
     */
    public aKitchenDisplayV1(Object view, Context context, cGenericActivity activity) {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        // Must run before the title is set below, since instantiatePage sets the card caption that
        // getCardCaption returns.
        instantiatePage((LinearLayout) view, R.string.FACTORYKDS);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___FACTORYKDS, R.string.HELPFACTORYKDS, "Ayuda___FACTORYKDS");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.KitchenDisplay));

        this.addLayer(false, -1, true);
        this.pageLayout = pEnum.PageLayout.Manual;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(this.getCardCaption());

        // ActionExecuteListener is an instance field initializer, so it is already assigned when
        // this constructor body runs.
        this.setOnDataActionAlternative(ActionExecuteListener);

    }

    /**
     * Returns true only when the switch has a value and neither it nor the emitter differs from
     * the saved state. Otherwise it returns false, either after an alert for a missing switch
     * value or after starting a non-modal question whose answer decides whether to save before the
     * close callback runs.
     */
    @Override
    public Boolean canClose() {
        Boolean bRet = true;

        String sDimOption = (String) this.getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue();

        if ((pBasics.isNotNullAndEmpty(sDimOption))) {
            // Unsaved changes: ask the user before closing
            if (!pBasics.isEquals(this.savedActivation, sDimOption) || EmitterHasChanged()) {
                fpGatewayMessage me = new fpGatewayMessage(this.context);
                me.setKind(pEnum.MessageKind.Question);
                me.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                me.setExtendedInfo("");
                me.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, Boolean value) {
                        // Yes saves both settings before closing; No closes without saving. Either
                        // way the page closes through closeAction, and nothing happens if none is
                        // set.
                        if (value) {
                            saveSettingsForClose(aKitchenDisplayV1.this);
                            if (getCloseAction(aKitchenDisplayV1.this) != null) {
                                OnCloseAction closeAction;

                                closeAction = getCloseAction(aKitchenDisplayV1.this);
                                if (closeAction != null) closeAction.onClose();
                            }
                        } else {
                            OnCloseAction closeAction;

                            closeAction = getCloseAction(aKitchenDisplayV1.this);
                            if (closeAction != null) closeAction.onClose();
                        }
                    }
                });
                me.RunNoModal();
                // False because the dialog is non-modal; the close happens later from its result
                // handler.
                bRet = false;
            }
        } else {
            MessageDialogs.showAlert(new fpGatewayMessage(this.context), pEnum.MessageKind.Alert, R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_, "");
            bRet = false;
        }

        return bRet;
    }

    /**
     * Releases the base state first, then detaches all child views; pageView is null afterwards,
     * so a second call skips this block.
     */
    @Override
    public void close() {
        super.close();
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView = null;
        }
    }

    /**
     * No data source; all state is read from and written to fpConfigData.
     */
    @Override
    public void createDataConnection() {

    }

    /**
     * Declares the editors of the main view. The three buttons sit inside PanelAcciones, and each
     * click handler passes the page context to its KDS action.
     */
    @Override
    public void createFields() {
        addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOMONITOR) + "\n", null, true, "", 0);
        getDataViewById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
        addEditor("main", pEnum.EditorKindEnum.Switch, "Edt_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.factorykds_activado), null, "DM_ACTIVO", 0);
        addEditor("main", pEnum.EditorKindEnum.Panel, "PanelAcciones", null, 50, 92, -1, -2, cCommon.getLanguageString(R.string.factorykds_actionspanel), null, "DM_ACTIVO", 0);
        getDataViewById("main").EditorCollectionFindByName("PanelAcciones").setLabelClass("RowOddPaddingRound");

        addEditor("main", pEnum.EditorKindEnum.Button, "Edt_Status", getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 50, 93, 250, 65, cCommon.getLanguageString(R.string.factorykds_test), null, "DM_ACTIVO", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Edt_Sync", getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 51, 93, 250, 65, cCommon.getLanguageString(R.string.factorykds_sync), null, "DM_ACTIVO", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Edt_Clear", getDataViewById("main").EditorCollectionFindByName("PanelAcciones"), 51, 93, 250, 65, cCommon.getLanguageString(R.string.factorykds_clear), null, "DM_ACTIVO", 0);
        getDataViewById("main").EditorCollectionFindByName("Edt_Status").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                KdsTest.Companion.doTest(getContext());
            }
        });
        getDataViewById("main").EditorCollectionFindByName("Edt_Sync").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                KdsSync.Companion.doSync(getContext());
            }
        });
        getDataViewById("main").EditorCollectionFindByName("Edt_Clear").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object sender, fpEditor editor) {
                KdsClear.Companion.doClear(getContext());
            }
        });

        // Combo is added last; viewInitialized disables it until the emitter list has loaded.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Edt_Queue", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.factorykds_emitter), null, "", 0);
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

    /**
     * Creates the page from the root and the card caption resource, then takes viewRoot from its
     * assistpagebody child; the cast requires that child to be a RelativeLayout.
     */
    public void instantiatePage(LinearLayout root, int cardCaption) {
        this.pageView = this.createPage(root, cardCaption);
        this.viewRoot = (RelativeLayout) this.pageView.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(cardCaption));
    }

    public void setOnCloseAction(OnCloseAction action) {
        this.closeAction = action;
    }

    /**
     * Runs after the editors exist. The combo is disabled and the switch listener attached before
     * updateActionButtons applies the stored switch value, and the emitter load starts last.
     */
    @Override
    public void viewInitialized() {
        ((fpEditComboBox)((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).setEnabled(false);

        ((fpEditSwitch)((fpGatewayEditSwitch) getDataViewById("main").EditorCollectionFindByName("Edt_Activado").getComponentReference()).getComponent()).setOnControlChangeValueListener(new fpEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                if (pBasics.isEquals("S", (String) newValue)) {
                    switch (cCore.INSTANCE.getConnectionKind()) {
                        case windows:
                        case android:
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
                            break;
                        default:
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(true);
                            ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(true);
                            break;
                    }

                } else {
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                    ((fpGatewayEditButton)getDataViewById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
                }
            }
        });

        this.updateActionButtons();

        // Result may arrive off the main thread, so both branches post their work to the main
        // looper before touching the combo.
        new cKdsQueue(getContext(), new cKdsQueue.iFactoryKDSQueueCallback() {
            @Override
            public void Finalized(boolean ok, final cEmitter[] emitters) {
                if (ok) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            aKitchenDisplayV1 page = aKitchenDisplayV1.this;

                            page.emitters = emitters;
                            // Any exception while enabling or filling the combo is swallowed,
                            // leaving the combo as it was.
                            try {
                                final fpEditComboBox combo = (fpEditComboBox) ((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent();
                                combo.setEnabled(true);

                                aKitchenDisplayV1.this.fillEmitterCombo();

                            } catch (Exception ex) {}
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                aKitchenDisplayV1 page = aKitchenDisplayV1.this;
                                // On failure the list becomes empty rather than null, so the combo
                                // is refilled with only the placeholder and stays disabled.
                                page.emitters = new cEmitter[0];

                                final fpEditComboBox combo = (fpEditComboBox)((fpGatewayEditComboBox) getDataViewById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent();
                                combo.setEnabled(false);

                                aKitchenDisplayV1.this.fillEmitterCombo();
                            } catch (Exception ex) {}
                        }
                    });
                }
            }
        }).perform();
    }

    /**
     * Alternative action handler registered in the constructor; its switch has no cases, so every
     * action reports false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            boolean bRet = false;

            switch (action.getToolBarAction()) {

            }

            return bRet;
        }
    };
}
