/*
 * Shows point-of-sale settings as grids of parameter buttons, split into tabs for sales, printing,
 * Z reports, e-mail and documents, and writes the user's edits back to stored configuration.
 * createFields lays out the tabs and grids, then calls FillInfo, which builds the five button
 * lists and finishes with LoadConfig; LoadConfig normalises stored values and copies them into
 * each button's current and original value, and viewInitialized later hands each list to its grid.
 * On close, canClose validates the edits and goes through CurrentConfig2 to
 * performZCloseWithBackup, which may offer a backup when Z reports are being switched on before it
 * calls saveChanges. saveChanges writes every button through SetConfig and, when backupRequired is
 * set, closes all pending Z reports on a worker thread; onCloseActions finishes the page at the
 * end of each path except the pending-tickets one. When isOlderDevice is true, all five lists are
 * one list shown in a single grid without tabs.
 */
package com.selvorix.pos.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.pBackupRestore;
import com.selvorix.pos.themes.api.cInterface;

import android.graphics.drawable.Drawable;
import java.util.ArrayList;

/**
 * A grid-kind fpGenericData page with a manual layout. The five parameterButtons lists are the
 * state that layout, loading, validation and saving share. Each button keeps a current value,
 * which the grid edits, and an original value, which LoadConfig sets; a difference between the two
 * is what canClose counts as an edit.
 */
public class aParameters extends fpGenericData {

    /**
     * Answer handed back by CurrentConfig2; in canClose only a true answer lets the flow continue
     * to performZCloseWithBackup with the changed flag.
     */
    public interface CompletionCallback {
        void completed(boolean answer);
    }

    /**
     * Builds the editors of the "main" data view and then fills the button lists. The grid names
     * created here are looked up again by exact name in viewInitialized, so a renamed or new grid
     * must be matched there.
     */
    @Override
    public void createFields() {
        // Tabbed layout. Each tab page holds a label and a ButtonsGrid named Grv_ParametrosN, and
        // each grid shows the parameterButtonsN list of the same number. A new tab therefore needs
        // a matching list in FillInfo, LoadConfig, SetConfig and canClose, and a matching lookup
        // in viewInitialized.
        if (!isOlderDevice()) {
            addEditor("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionMaxLines(2);
            getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent").setTabComponentKind(pEnum.tabComponentKind.Legacy);

            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, -1, -1, cCommon.getLanguageString("Ventas"), null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tab1").setTabPageIsScrollable(false);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tab1").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_basic", ""));

            addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label1", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
            // Sales grid for parameterButtons1. It has 4 columns and 4 rows. On landscape cash
            // registers it gets separators through GridLayoutSetter; on any other device
            // setGridColsLow(2) is applied instead.
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros1", getDataViewById("main").EditorCollectionFindByName("Ed_Tab1"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros1");
            editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            editor.setGridViewKind(pEnum.GridViewKind.Parameters);
            editor.setGridCellsCanDecreaseSize(true);
            editor.setGridCellsCanIncreaseSize(true);
            editor.setGridCols(4);
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
            } else editor.setGridColsLow(2);
            editor.setGridRows(4);
            editor.setGridItemsWidth(100.0);
            if (pBasics.isLandscapeCashRegister()) {
                // Only this sales grid uses an item height of 80, and only on landscape cash
                // registers; every other grid keeps 100 on all devices.
                editor.setGridItemsHeight(80.0);
            } else editor.setGridItemsHeight(100.0);
            editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
            editor.setFieldOrder(null);
            editor.setMustBeTranslated(true);

            // Printing tab for parameterButtons3. It is built on every tabbed layout, so
            // Grv_Parametros3 always exists when isOlderDevice is false.
            addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Impresión"), null, null, 0);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);
            getDataViewById("main").EditorCollectionFindByName("Ed_Tab3").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_advances", ""));
            addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label3", getDataViewById("main").EditorCollectionFindByName("Ed_Tab3"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros3", getDataViewById("main").EditorCollectionFindByName("Ed_Tab3"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
            editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros3");
            editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            editor.setGridViewKind(pEnum.GridViewKind.Parameters);
            editor.setGridCellsCanDecreaseSize(true);
            editor.setGridCellsCanIncreaseSize(true);
            editor.setGridCols(4);
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
            } else editor.setGridColsLow(2);
            editor.setGridRows(4);
            editor.setGridItemsWidth(100.0);
            editor.setGridItemsHeight(100.0);
            editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
            editor.setFieldOrder(null);
            editor.setMustBeTranslated(true);

            // The Z report tab exists only on a local connection. canClose, CurrentConfig2,
            // LoadConfig, SetConfig and viewInitialized repeat this isLocalConnection test before
            // they touch parameterButtons4. Without a local connection, SetConfig writes fixed
            // values for the Z report keys instead.
            if (isLocalConnection()) {
                addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab4", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("WORK_Z"), null, null, 0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab4").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_sales", ""));
                addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label4", getDataViewById("main").EditorCollectionFindByName("Ed_Tab4"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
                addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros4", getDataViewById("main").EditorCollectionFindByName("Ed_Tab4"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
                editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros4");
                editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                editor.setGridViewKind(pEnum.GridViewKind.Parameters);
                editor.setGridCellsCanDecreaseSize(true);
                editor.setGridCellsCanIncreaseSize(true);
                editor.setGridCols(4);
                if (pBasics.isLandscapeCashRegister()) {
                    GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
                } else editor.setGridColsLow(2);
                editor.setGridRows(4);
                editor.setGridItemsWidth(100.0);
                editor.setGridItemsHeight(100.0);
                editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                editor.setFieldOrder(null);
                editor.setMustBeTranslated(true);

                // The e-mail tab is built the same way in both branches, so Grv_Parametros5 exists
                // on every tabbed layout and viewInitialized can bind parameterButtons5 without a
                // connection test.
                addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("SEND_EMAIL"), null, null, 0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_other", ""));
                addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label5", getDataViewById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
                addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros5", getDataViewById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
                editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros5");
                editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                editor.setGridViewKind(pEnum.GridViewKind.Parameters);
                editor.setGridCellsCanDecreaseSize(true);
                editor.setGridCellsCanIncreaseSize(true);
                editor.setGridCols(4);
                if (pBasics.isLandscapeCashRegister()) {
                    GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
                } else editor.setGridColsLow(2);
                editor.setGridRows(4);
                editor.setGridItemsWidth(100.0);
                editor.setGridItemsHeight(100.0);
                editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                editor.setFieldOrder(null);
                editor.setMustBeTranslated(true);
            } else {
                addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("SEND_EMAIL"), null, null, 0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab5").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_other", ""));
                addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label5", getDataViewById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
                addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros5", getDataViewById("main").EditorCollectionFindByName("Ed_Tab5"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
                editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros5");
                editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                editor.setGridViewKind(pEnum.GridViewKind.Parameters);
                editor.setGridCellsCanDecreaseSize(true);
                editor.setGridCellsCanIncreaseSize(true);
                editor.setGridCols(4);
                if (pBasics.isLandscapeCashRegister()) {
                    GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
                } else editor.setGridColsLow(2);
                editor.setGridRows(4);
                editor.setGridItemsWidth(100.0);
                editor.setGridItemsHeight(100.0);
                editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                editor.setFieldOrder(null);
                editor.setMustBeTranslated(true);
            }

            // The documents tab and parameterButtons6 depend on cCommon.IsDocumentsEnabled().
            // FillInfo, LoadConfig, SetConfig, canClose and viewInitialized test the same flag
            // again, so the grid and its list are created, loaded and saved together.
            if (cCommon.IsDocumentsEnabled()) {
                addEditor("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab6", getDataViewById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString("Documentos"), null, null, 0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
                getDataViewById("main").EditorCollectionFindByName("Ed_Tab6").setTabPageIcon(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "nav_tools", ""));
                addEditor("main", pEnum.EditorKindEnum.Label, "Grv_Label6", getDataViewById("main").EditorCollectionFindByName("Ed_Tab6"), 50, 129, -1, pBasics.DPtoPixels(6), null, null, Boolean.valueOf(true), "", 0);
                addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros6", getDataViewById("main").EditorCollectionFindByName("Ed_Tab6"), 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
                editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros6");
                editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
                editor.setGridViewKind(pEnum.GridViewKind.Parameters);
                editor.setGridCellsCanDecreaseSize(true);
                editor.setGridCellsCanIncreaseSize(true);
                editor.setGridCols(4);
                if (pBasics.isLandscapeCashRegister()) {
                    GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
                } else editor.setGridColsLow(2);
                editor.setGridRows(4);
                editor.setGridItemsWidth(100.0);
                editor.setGridItemsHeight(100.0);
                editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
                editor.setFieldOrder(null);
                editor.setMustBeTranslated(true);
            }
        } else {
            // Older-device layout: one grid with no tab component. FillInfo points the other four
            // list fields at parameterButtons1, so every button created later lands in this grid.
            addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Parametros1", null, 50, 130, -1, -1, null, null, Boolean.valueOf(true), "", 0);
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Grv_Parametros1");
            editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
            editor.setGridViewKind(pEnum.GridViewKind.Parameters);
            editor.setGridCellsCanDecreaseSize(true);
            editor.setGridCellsCanIncreaseSize(true);
            editor.setGridCols(4);
            if (pBasics.isLandscapeCashRegister()) {
                GridLayoutSetter.setGridSeparators(editor, 4, 5, 5);
            } else editor.setGridColsLow(2);
            editor.setGridRows(4);
            editor.setGridItemsWidth(100.0);
            editor.setGridItemsHeight(100.0);
            editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
            editor.setFieldOrder(null);
            editor.setMustBeTranslated(true);
        }

        // FillInfo runs after every editor exists. It builds the lists and loads their values; the
        // grids only receive the lists later, in viewInitialized.
        FillInfo();
    }

    /**
     * Returns false in this class, which selects the tabbed layout and the per-list loops. The
     * method is public and not final. A subclass that returns true switches createFields,
     * FillInfo, LoadConfig, SetConfig, canClose, CurrentConfig2 and performZCloseWithBackup to the
     * single-list path.
     */
    public boolean isOlderDevice() {
        return false;
    }

    /**
     * Validates the edits and starts the save flow, but returns false on every path. Closing
     * happens only when onCloseActions is called later, from performZCloseWithBackup or
     * saveChanges. An invalid e-mail is reported before an invalid grid size, and either one stops
     * the flow before anything is written.
     */
    @Override
    public Boolean canClose() {
        int cellX1;
        int cellY1;
        // Reset on each attempt. It becomes true again only when the product grid rows or columns
        // differ from their loaded values, and saveChanges then deletes the article images whose
        // names carry the SALES prefix.
        gridSizeChanged=false;

        Boolean changed=false;
        Boolean outMail=true;
        // changed becomes true when any button in a shown list has a current value that differs
        // from its original. performZCloseWithBackup uses it to decide whether anything is saved
        // at all; when it is false, the page only finishes.
        for (pCommonClases.ParameterButton button : parameterButtons1) {
            if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                changed=true;
            }
        }

        // cellX1 receives GRIDPRODUCTSROWS and cellY1 receives GRIDPRODUCTSCOLUMNS. A value that
        // does not parse as a base-10 integer is swallowed by the catch and leaves 0, which the
        // size check below rejects.
        cellX1=0;
        cellY1=0;

        // Tabbed layout: the sales list is walked again, this time also picking out the two
        // grid-size keys. The other lists are then compared only where createFields showed them.
        if (isOlderDevice() == false) {
            for (pCommonClases.ParameterButton button : parameterButtons1) {
                if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                    changed=true;
                }
                if (pBasics.isEquals("GRIDPRODUCTSROWS",button.getClave())) {
                    try {
                        cellX1=Integer.parseInt(button.getCurrentValue(),10);
                    } catch (Exception err) {}
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        gridSizeChanged=true;
                    }
                }
                if (pBasics.isEquals("GRIDPRODUCTSCOLUMNS",button.getClave())) {
                    try {
                        cellY1=Integer.parseInt(button.getCurrentValue(),10);
                    } catch (Exception err) {}
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        gridSizeChanged=true;
                    }
                }
            }

            for (pCommonClases.ParameterButton button : parameterButtons3) {
                if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                    changed=true;
                }
            }

            // On a local connection lists 4 and 5 are compared and the e-mail recipients are
            // checked. Otherwise only list 5 is compared, and outMail stays true.
            if (isLocalConnection()) {
                for (pCommonClases.ParameterButton button : parameterButtons4) {
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        changed=true;
                    }
                }

                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        changed=true;
                    }
                    // Recipients are checked only when the field is not empty, so an empty field
                    // keeps outMail true and counts as valid. A non-empty value must pass
                    // pBasics.isValidEmail as a whole.
                    if (pBasics.isEquals("EMAIL_RECIPIENTS",button.getClave())) {
                        if (pBasics.isNotNullAndEmpty(button.getCurrentValue())) {
                            outMail=pBasics.isValidEmail(button.getCurrentValue());
                        }
                    }
                }
            } else {
                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        changed=true;
                    }
                }
            }

            if (cCommon.IsDocumentsEnabled()) {
                for (pCommonClases.ParameterButton button : parameterButtons6) {
                    if (pBasics.isEquals(button.getCurrentValue(),button.getOriginalValue()) == false) {
                        changed=true;
                    }
                }
            }


        }

        // outMail is false only when recipients were entered and failed pBasics.isValidEmail. The
        // alert is shown and the method returns before any Z report check or save.
        if (outMail == false) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.invalidemailaddress),pEnum.MessageKind.Alert);
            return false;
        }

        // Rows and columns must both be at least 2. For example, rows "1" with columns "4" is
        // rejected, and so is rows "abc", which leaves cellX1 at 0. Rows "3" with columns "5"
        // passes.
        if (cellX1 < 2 || cellY1 < 2) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.invalidgridsize),pEnum.MessageKind.Alert);
            return false;
        }
        // changed is copied to a final local so that the anonymous callback below can read it
        // after this method has returned.
        final boolean closeState=changed;

        // The Z report check runs before anything is saved. Only a true answer goes on to
        // performZCloseWithBackup, which receives the changed flag gathered above.
        aParameters.this.CurrentConfig2(new com.selvorix.pos.assist.aParameters.CompletionCallback() {
            @Override
            public void completed(boolean answer) {
                if (answer) {
                    performZCloseWithBackup(closeState);
                }
            }
        });

        return false;
    }

    /**
     * Runs the base close, then empties the page container and drops it. Because of the null
     * check, a second call does nothing here beyond super.close().
     */
    @Override
    public void close() {
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * Empty hook. It is called at the end of viewInitialized, after the grids have received their
     * lists.
     */
    public void LoadConfig2() {
    }

    /**
     * Empty hook. saveChanges calls it right after SetConfig and before fpConfigData.Clear().
     */
    public void SetConfig2() {
    }

    /**
     * Reads the Z report switch and close hour from the buttons rather than from stored config, so
     * it sees unsaved edits. With a non-null callback, both paths end with exactly one
     * completed(true); the early return keeps the Z-report path from reaching the final call. With
     * a null callback, existing Z reports, USE_INFORMEZ "A" and hour "0600", it shows the
     * HORA_IS_600AM question instead.
     */
    public void CurrentConfig2(final com.selvorix.pos.assist.aParameters.CompletionCallback callback) {

        String current = "";
        String currentHour = "";

        // On older devices the Z report buttons live in parameterButtons1, the list that
        // parameterButtons4 points to after FillInfo.
        if (isOlderDevice()) {
            for (pCommonClases.ParameterButton button : parameterButtons1) {
                if (pBasics.isEquals("USE_INFORMEZ",button.getClave())) {
                    current = button.getCurrentValue();
                }
                if (pBasics.isEquals("USE_INFORMEZHORA",button.getClave())) {
                    currentHour = button.getCurrentValue();
                }
            }
        } else {
            for (pCommonClases.ParameterButton button : parameterButtons4) {
                if (pBasics.isEquals("USE_INFORMEZ",button.getClave())) {
                    current = button.getCurrentValue();
                }
                if (pBasics.isEquals("USE_INFORMEZHORA",button.getClave())) {
                    currentHour = button.getCurrentValue();
                }
            }
        }

        // cZReport.AreZReports() is read from live data on each call, not from any button value.
        if (cZReport.AreZReports()) {
            if (callback != null) {
                callback.completed(true);
                return;
            } else if (pBasics.isEquals("A",current) && pBasics.isEquals("0600",currentHour)) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.HORA_IS_600AM), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object form, pQuestion.DialogResult result) {
                        if (callback != null) {
                            callback.completed(result==pQuestion.DialogResult.OK);
                        }
                    }
                });
            }
        }

        if (callback != null) {
            callback.completed(true);
        }
    }

    /**
     * Set by the host to finish the page. It runs after a cancelled save, after a save that needs
     * no Z report close, when valor is false, and once the Z report close reports its result. It
     * does not run after the pending-tickets message.
     */
    public interface OnCloseActions {
        void onClose();
    }

    public OnCloseActions onCloseActions;
    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions=onCloseActions;
    }

    /**
     * Page body created by instantiatePage; close() clears it and sets it to null.
     */
    public LinearLayout pageContainer;

    public fpGatewayEditGridView gridView;

    /**
     * Buttons of the sales tab. On older devices FillInfo reassigns the other four list fields to
     * this same list object.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons1=new ArrayList<pCommonClases.ParameterButton>();
    /**
     * Buttons of the printing tab, compared in canClose and written in SetConfig on every tabbed
     * layout.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons3=new ArrayList<pCommonClases.ParameterButton>();
    /**
     * Buttons of the Z report tab. They are filled and shown only on a local connection, and
     * CurrentConfig2 and performZCloseWithBackup read USE_INFORMEZ and USE_INFORMEZHORA from them.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons4=new ArrayList<pCommonClases.ParameterButton>();
    /**
     * Buttons of the e-mail tab, shown on every tabbed layout whatever the connection kind.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons5=new ArrayList<pCommonClases.ParameterButton>();
    /**
     * Buttons of the documents tab, filled only when documents are enabled.
     */
    protected ArrayList<pCommonClases.ParameterButton> parameterButtons6=new ArrayList<pCommonClases.ParameterButton>();

    /**
     * Set by canClose. When it is true, saveChanges deletes the SALES-prefixed article images
     * before it writes the config.
     */
    public boolean gridSizeChanged = false;
    /**
     * Set by performZCloseWithBackup when USE_INFORMEZ moves to "A" on a local connection, and
     * cleared there for other connection kinds. When it is true, saveChanges runs the Z report
     * close instead of calling onCloseActions right away.
     */
    public boolean backupRequired = false;

    /**
     * formLayout must be a LinearLayout, because instantiatePage casts it. instantiatePage runs
     * before SetTitle, so getCardCaption already holds the translated caption when the title is
     * set.
     */
    public aParameters(Object formLayout, Context context, cGenericActivity form) {
        super(null);

        this.context=context;

        this.keyFields.add("Codigo");

        instantiatePage((LinearLayout) formLayout, R.string.Parametros_adicionales);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(form, R.string.Ayuda___Parametros_adicionales, R.string.HELPPARAMETROS, "Ayuda___Parametros_adicionales");

        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Parameters));

        addLayer(false,-1,false);

        pageLayout= pEnum.PageLayout.Manual;
        activityMenu= form.getActivityMenu();
        drawerMenu= form.getDrawerMenu();
        activityForm = form;
        form.SetTitle(getCardCaption());
    }

    /**
     * createPage builds the page inside layout and returns its container. viewRoot is then the
     * RelativeLayout with id assistpagebody inside that container, so the page layout must contain
     * that id.
     */
    public void instantiatePage(LinearLayout layout, int caption) {
        pageContainer= createPage(layout, caption);
        viewRoot= (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    /**
     * Asks whether to save. On OK it writes the config and, when backupRequired is set, closes
     * every unclosed Z report on a worker thread while a progress dialog counts them; otherwise it
     * calls onCloseActions right away. On cancel nothing is written and onCloseActions runs.
     */
    public final void saveChanges() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar),cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_),context,new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object form, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    // Runs only when canClose found that the product grid rows or columns changed;
                    // the Articulo image files with the SALES prefix are then removed.
                    if (gridSizeChanged) pImageDir.DeleteImageFilesWithPrefix(pImageDir.ImageKind.Articulo,"SALES");

                    // SetConfig writes the buttons and applies the forced rules; SetConfig2
                    // follows it, then fpConfigData.Clear(), and the tracker records one
                    // configuration edit.
                    SetConfig();
                    SetConfig2();

                    fpConfigData.Clear();

                    Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");

                    // backupRequired decides between the Z report close and finishing at once. It
                    // is read here, after SetConfig, so USE_INFORMEZ "A" is already stored before
                    // any report is closed.
                    if (backupRequired) {
                        // Z reports were just enabled: close every pending Z report in the background
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Drawable nullLst = null;
                                // The dialog's maximum is the number of unclosed Z reports at this
                                // moment, and each onClosing raises the bar by one. For example,
                                // with 3 unclosed reports the bar goes 1, 2, 3.
                                ProgressDialogCustomized.createProgressDialog(cCommon.getLanguageString(R.string.Closing_Z_Reports),"",cZReport.GetUnclosedZReports(false).size(),0, UIColorAuto.Auto,nullLst);
                                // CloseAllZReports runs on this worker thread. Every UI update
                                // from its callbacks is posted to the main looper through h,
                                // because the dialogs and messages must be touched on the main
                                // thread.
                                Thread t = new Thread() {
                                    public void run() {
                                        final Handler h = new Handler(Looper.getMainLooper());

                                        // Reset before closing starts. It is only incremented
                                        // inside runnables posted to the main thread, so the
                                        // progress updates run one after another.
                                        closedZReportCount=0;
                                        cZReport.CloseAllZReports(false,new cZReport.OnCloseAllReports() {
                                            @Override
                                            public void onClosing(final String zreport) {
                                                h.post(new Runnable() {
                                                    public void run() {
                                                        // The pre-increment shows the count including the
                                                        // report now closing: 1 for the first, 2 for the
                                                        // second.
                                                        ProgressDialogCustomized.setProgress(++closedZReportCount);
                                                        ProgressDialogCustomized.setSubCaption(cCommon.getLanguageString("Cerrando_Z")+" "+zreport);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCompleted(ArrayList<String> doctypes, ArrayList<Integer> docnumbers) {
                                                // The dialog is destroyed on the callback's thread.
                                                // The posted runnable then passes
                                                // ProgressDialogCustomized.alertDialog's context to
                                                // cCommon.ClosePayments, which answers through
                                                // closed(boolean).
                                                ProgressDialogCustomized.destroyProgressDialog();
                                                h.post(new Runnable() {
                                                    public void run() {
                                                        cCommon.ClosePayments(ProgressDialogCustomized.alertDialog.getContext(), new cCommon.iPaymentsClosedCallback() {
                                                            @Override
                                                            public void closed(boolean closed) {
                                                                // Both outcomes show a message whose callback calls
                                                                // onCloseActions, so the page finishes only after
                                                                // the user dismisses the message. The not-closed
                                                                // outcome uses an alert message kind and a different
                                                                // text.
                                                                if (closed) {
                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                        public void run() {
                                                                            // pMessage.onMessageCallback is static and shared.
                                                                            // Each callback clears it first so that it fires
                                                                            // once and does not run again for a later message.
                                                                            pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                                                                @Override
                                                                                public void MessageCallback() {
                                                                                    pMessage.onMessageCallback = null;
                                                                                    if (onCloseActions != null) {
                                                                                        onCloseActions.onClose();
                                                                                    }
                                                                                }
                                                                            };
                                                                            pMessage.ShowMessage(getContextAfterZClose(aParameters.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("InformesZ_Cerrados_OK"));
                                                                        }
                                                                    });
                                                                } else {
                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                        public void run() {
                                                                            pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                                                                @Override
                                                                                public void MessageCallback() {
                                                                                    pMessage.onMessageCallback = null;
                                                                                    if (onCloseActions != null) {
                                                                                        onCloseActions.onClose();
                                                                                    }
                                                                                }
                                                                            };
                                                                            pMessage.ShowMessage(getContextAfterZCloseNotClosed(aParameters.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("InformesZ_Cerrados_OK_not_close"),pEnum.MessageKind.Alert);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onPendingTickets() {
                                                // Pending tickets stop the close. The dialog goes
                                                // away and a message is shown whose callback only
                                                // clears itself, so onCloseActions is not called on
                                                // this path.
                                                ProgressDialogCustomized.destroyProgressDialog();
                                                h.post(new Runnable() {
                                                    public void run() {
                                                        pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                                            @Override
                                                            public void MessageCallback() {
                                                                pMessage.onMessageCallback = null;
                                                            }
                                                        };
                                                        pMessage.ShowMessage(getContextPendingTickets(aParameters.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
                                                    }
                                                });
                                            }
                                        });

                                    }
                                };
                                t.start();
                            }
                        });
                    } else {
                        // No Z report close is needed, so the page finishes as soon as the values
                        // are written.
                        if (onCloseActions != null) {
                            onCloseActions.onClose();
                        }
                    }
                } else {
                    // Cancel: nothing is written, gridSizeChanged has no effect, and the page
                    // finishes.
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                }
            }
        });
    }

    /**
     * Builds the five button lists in a fixed order and ends with LoadConfig. Many steps configure
     * a button and then pass it, together with a list and a new code, to ParameterButtonFactory or
     * KeyedParameterButtonFactory; the button those calls return is the one the following lines
     * configure. Elsewhere a finished button is added directly, and the list named there decides
     * the tab that shows it.
     */
    public void FillInfo() {
        // The lists are cleared first so that a repeated call does not leave the buttons of an
        // earlier call in them.
        parameterButtons1.clear();
        parameterButtons3.clear();
        parameterButtons4.clear();
        parameterButtons5.clear();
        parameterButtons6.clear();

        // Aliasing after the clears makes every later add, whichever list it names, go into
        // parameterButtons1, the only list that the older-device grid shows.
        if (isOlderDevice()) {
            parameterButtons3=parameterButtons1;
            parameterButtons4=parameterButtons1;
            parameterButtons5=parameterButtons1;
            parameterButtons6=parameterButtons1;
        }

        // Code 02 is a mandatory combo box over DM_COMENSALES with default "N". It is the first
        // button handed to the factory below.
        pCommonClases.ParameterButton button = new pCommonClases.ParameterButton();
        button.setCodigo("02");
        button.setCurrentValue("");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOCOMENSALESSELECTOR));
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_COMENSALES");
        button.setClave("COMENSALESSINO");
        button.setMandatory(true);
        button.setValueDefault("N");

        // From here on, each factory call receives the button configured just before, a target
        // list and a new code. Its result is the button set up by the lines after it, so moving a
        // setting to another tab means changing the list passed in the call that receives it.
        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "03", "");
        ButtonLabels.setButtonLabels(R.string.No_pedir_Usuario, button, R.string.Pedir_Usuario, R.string.INFOUSUARIO, "USUARIOSINO");
        button.setValueDefault("N");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "04", "");
        ButtonLabels.setButtonLabels(R.string.No_Forzar_Mesa, button, R.string.Forzar_Mesa, R.string.INFOFORZARMESA, "FORZARMESASINO");
        button.setValueDefault("N");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "05", "");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOARTICULOCOMENSALES));
        button.setClave("ARTICULOCOMENSALES");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_ARTICULOS_PARAMETROS");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "06", "");
        ButtonLabels.setButtonLabels(R.string.No_Mostrar, button, R.string.Mostrar, R.string.INFOSTOCKENVENTA, "STOCKENVENTA");
        button.setValueDefault("N");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "01", "");
        ButtonLabels.setButtonLabels(R.string.No_Consolidar, button, R.string.Consolidar, R.string.INFOCONSOLIDAR, "CONSOLIDARSINO");
        button.setValueDefault("N");

        // The first call that names parameterButtons3 starts the printing buttons. From here the
        // list argument changes from call to call, so check the list named in each call when
        // reordering.
        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "07", "");
        ButtonLabels.setButtonLabels(R.string.Desactivado, button, R.string.Activado, R.string.INFOCOCINASINMESA, "COCINASINMESA");
        button.setValueDefault("N");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "08", "");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOIDIOMATICKET));
        button.setClave("TICKETLANG");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_IDIOMAS_PARAMETROS");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "09", "");
        ButtonLabels.setButtonLabels(R.string.No_Imprimir, button, R.string.Imprimir, R.string.INFOPRECIO0, "PRECIO0");
        button.setValueDefault("N");

        // The button just configured for PRECIO0 is added directly to the printing list.
        parameterButtons3.add(button);

		// The hour button exists only when the region does not force printing the hour. When it
		// does, SetConfig writes HORA "S" to CLNT by itself on each save.
		if (fpRegionData.getConfigBoolean("FORCE_PRINT_HOUR") == false) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("10");
            button.setCurrentValue("");
            // For Belgium both labels read Imprimir and both valueYes and valueNo are "S", so the
            // stored value is "S" whichever of the two is selected.
            if (cCommon.IsRegionBelgica()) {
                button.setLabelNo(cCommon.getLanguageString(R.string.Imprimir));
                button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
                button.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
                button.setValueDefault("S");
                button.setValueYes("S");
                button.setValueNo("S");
            } else {
                button.setLabelNo(cCommon.getLanguageString(R.string.No_Imprimir));
                button.setLabelYes(cCommon.getLanguageString(R.string.Imprimir));
                button.setLabelText(cCommon.getLanguageString(R.string.INFOHORA));
                button.setValueDefault("N");
            }
            button.setClave("HORA");
            parameterButtons3.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("11");
        button.setCurrentValue("");
        ButtonLabels.setButtonLabels(R.string.No_Bloquear, button, R.string.Bloquear, R.string.INFOBLOQUEO, "BLOQUEO");
        button.setValueDefault("N");

        // KeyedParameterButtonFactory takes an extra key string, TARIFAPORDEFECTO here. The button
        // it returns is set up as a combo over DM_TARIFAS_VENTA.
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "12", "", "TARIFAPORDEFECTO");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOTARIFADEFECTO));
        button.setDomain("DM_TARIFAS_VENTA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "13", "", "ZONAPORDEFECTO");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOZONADEFECTO));
        button.setDomain("DM_ZONAS");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "14", "");
        ButtonLabels.setButtonLabels(R.string.NoMostrarImagenes, button, R.string.MostrarImagenes, R.string.SHOWPRODUCTIMAGES, "SHOWPRODUCTIMAGES");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        // The listed Calsato devices get no ticket-image button, and SHOWTICKETIMAGES is written
        // as "N" under CAJA at once, before any save. Every other device gets button 15 in
        // parameterButtons1 with default "N".
        switch(pCompliant.getDeviceIdentifier())  {
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case Calsato_EcoPlus_A9:
            case Calsato_EcoPlus:
            case CalsaTo_EcoPlus_8Core: {
                fpConfigData.setConfig("CAJA", "SHOWTICKETIMAGES","N");
                break;
            }
            default: {
                button = new pCommonClases.ParameterButton();
                button.setCodigo("15");
                button.setCurrentValue("");
                button.setValueDefault("N");
                ButtonLabels.setButtonLabels(R.string.NoMostrarImagenes, button, R.string.MostrarImagenes, R.string.SHOWTICKETIMAGES, "SHOWTICKETIMAGES");
                button.setClase("CAJA");
                parameterButtons1.add(button);
                break;
            }
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("16");
        button.setCurrentValue("");
        // empty, the sales screen's grid has the program's default size (cSalesComponent): the page shows it so
        button.setValueDefault(String.valueOf(cSequence.getDefaultRows()));
        button.setKind(pCommonClases.ParameterButtonKind.Edit);
        button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSROWS));
        button.setClave("GRIDPRODUCTSROWS");
        button.setClase("CAJA");
        button.setDomain("DM_NUMERIC_0DEC");
        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("17");
        button.setCurrentValue("");
        // The column default comes from cSequence.getDefaultCols(). canClose requires both
        // GRIDPRODUCTSROWS and GRIDPRODUCTSCOLUMNS to parse to at least 2 before anything is
        // saved.
        button.setValueDefault(String.valueOf(cSequence.getDefaultCols()));
        button.setKind(pCommonClases.ParameterButtonKind.Edit);
        button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSCOLUMNS));
        button.setClave("GRIDPRODUCTSCOLUMNS");
        button.setClase("CAJA");
        button.setDomain("DM_NUMERIC_0DEC");

        // The button returned here becomes the mandatory TIPOCOBRORAPIDO combo with an empty
        // default and is added to the sales list directly.
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "18", "", "TIPOCOBRORAPIDO");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.TIPOCOBRORAPIDO));
        button.setDomain("DM_TIPOCOBRORAPIDO");
        button.setMandatory(true);
        button.setValueDefault("");

        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("29");
        button.setClave("KEYBOARDSIZE");
        button.setCurrentValue("");
        button.setLabelNo(cCommon.getLanguageString(R.string.TecladoMinimo));
        button.setLabelYes(cCommon.getLanguageString(R.string.TecladoMaximo));
        button.setLabelText(cCommon.getLanguageString(R.string.SHOWTECLADOMAXIMO));
        button.setClase("CAJA");
        parameterButtons1.add(button);

        // The key-size button for the sales keyboard appears only on full-size devices.
        if (pBasics.IsFullSize()) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("30");
            button.setClave("KEYBOARDKEYSIZE");
            button.setCurrentValue("");
            button.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
            button.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
            button.setLabelText(cCommon.getLanguageString(R.string.SHOWKEYSIZE));
            button.setClase("CAJA");
            parameterButtons1.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("19");
        button.setCurrentValue("");
        button.setClave("PROPINASPROFORMA");
        ParameterButtonFiller.fillParameterButton(R.string.No_Imprimir,button,R.string.Imprimir,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOTIPSONPROFORMA));
        parameterButtons3.add(button);

        // The time-clock, Z report and e-mail recipient buttons are created only on a local
        // connection, the same condition under which createFields builds the Z report tab.
        if (isLocalConnection()) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("20");
            button.setCurrentValue("");
            button.setClave("USE_MARCAJES");
            ParameterButtonFiller.fillParameterButton(R.string.Desactivado,button,R.string.Activado,"A","I");
            button.setLabelText(cCommon.getLanguageString(R.string.MARCAJES_SWITCH));

            button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons4, button, "21", "", "USE_INFORMEZ");
            // In Belgium, and wherever Z reports already exist, both values passed are "A" and the
            // default is "A", so Z reports stay enabled. LoadConfig also forces USE_INFORMEZ to
            // "A" when Z reports exist.
            if (cCommon.IsRegionBelgica()) {
                ParameterButtonFiller.fillParameterButton(R.string.Activado, button, R.string.Activado, "A", "A");
                button.setValueDefault("A");
            } else {
                if (cZReport.AreZReports()) {
                    ParameterButtonFiller.fillParameterButton(R.string.Activado, button, R.string.Activado, "A", "A");
                    button.setValueDefault("A");
                } else {
                    ParameterButtonFiller.fillParameterButton(R.string.Desactivado, button, R.string.Activado, "A", "I");
                }
            }
            button.setLabelText(cCommon.getLanguageString(R.string.INFORMEZ_SWITCH));

            button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons4, button, "22", "", "USE_INFORMEZAUTO");
            ParameterButtonFiller.fillParameterButton(R.string.Manual, button, R.string.Automatico, "A", "M");
            button.setLabelText(cCommon.getLanguageString(R.string.CIERRE_INFORMEZ_SWITCH));

            // Time-kind button for the close hour. Only the loops over parameterButtons4 and
            // parameterButtons5 load Time values, and LoadConfig fills an empty stored hour with
            // "0600".
            button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons4, button, "23", "", "USE_INFORMEZHORA");
            button.setLabelText(cCommon.getLanguageString(R.string.HORA_INFORMEZ));
            button.setKind(pCommonClases.ParameterButtonKind.Time);

            button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons4, button, "24", "","USE_INFORMEZTICKETS");
            ParameterButtonFiller.fillParameterButton(R.string.Prohibir,button, R.string.Permitir,"S","N");
            button.setLabelText(cCommon.getLanguageString(R.string.TICKETS_INFORMEZ));

            button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons4, button, "25", "","USE_INFORMEZCAJA");
            ParameterButtonFiller.fillParameterButton(R.string.Prohibir,button, R.string.Permitir,"S","N");
            button.setLabelText(cCommon.getLanguageString(R.string.CAJA_INFORMEZ));
            parameterButtons4.add(button);

            // The training switch is left out when the region sets NO_TRAINING. In Belgium both of
            // its values are "S" and its default is "S".
            if (fpRegionData.getConfigBoolean("NO_TRAINING") == false) {
                button = new pCommonClases.ParameterButton();
                button.setCodigo("26");
                button.setCurrentValue("");
                button.setClave("USE_INFORMEZTRAINING");
                if (cCommon.IsRegionBelgica()) {
                    ParameterButtonFiller.fillParameterButton(R.string.Activado,button,R.string.Activado,"S","S");
                    button.setValueDefault("S");
                } else {
                    ParameterButtonFiller.fillParameterButton(R.string.Desactivado,button,R.string.Activado,"S","N");
                    button.setValueDefault("N");
                }
                button.setLabelText(cCommon.getLanguageString(R.string.TRAINING_INFORMEZ));
                parameterButtons4.add(button);
            }

            // The button for deleting sales on a Z close exists only when the region config
            // enables Z_DELETESALES, and its current value starts at "N".
            if (fpRegionData.getConfigBoolean("Z_DELETESALES")) {
                button = new pCommonClases.ParameterButton();
                button.setCodigo("42");
                button.setCurrentValue("N");
                button.setClave("Z_DELETESALES");
                ParameterButtonFiller.fillParameterButton(R.string.NO_BORRAR,button,R.string.SI_BORRAR,"S","N");
                button.setLabelText(cCommon.getLanguageString(R.string.Z_DELETE_SALES));
                parameterButtons4.add(button);
            }

            button = new pCommonClases.ParameterButton();
            button.setCodigo("27");
            button.setCurrentValue("");
            button.setClave("INFORMEZ_SENDEMAIL");
            ParameterButtonFiller.fillParameterButton(R.string.Desactivado,button,R.string.Activado,"S","N");
            button.setValueDefault("N");
            button.setLabelText(cCommon.getLanguageString("INFORMEZ_SENDEMAIL"));
            parameterButtons5.add(button);

            // Free-text recipient field. canClose validates it with pBasics.isValidEmail whenever
            // it is not empty, and an invalid value blocks the save.
            button = new pCommonClases.ParameterButton();
            button.setCodigo("28");
            button.setCurrentValue("");
            button.setValueDefault("");
            button.setClave("EMAIL_RECIPIENTS");
            button.setLabelText(cCommon.getLanguageString("SENDEMAIL_RECIPIENTS"));
            button.setKind(pCommonClases.ParameterButtonKind.Edit);
            parameterButtons5.add(button);
        }

        // Document grid size, image and key-size buttons. LoadConfig fills empty document rows
        // with cSequence.getDefaultRows() and empty document columns with "2".
        if (cCommon.IsDocumentsEnabled()) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("31");
            button.setCurrentValue("");
            button.setValueDefault("");
            button.setKind(pCommonClases.ParameterButtonKind.Edit);
            button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCROWS));
            button.setClave("GRIDPRODUCTSDOCROWS");
            button.setClase("CAJA");
            button.setDomain("DM_NUMERIC_0DEC");
            parameterButtons6.add(button);

            button = new pCommonClases.ParameterButton();
            button.setCodigo("32");
            button.setCurrentValue("");
            button.setValueDefault("");
            button.setKind(pCommonClases.ParameterButtonKind.Edit);
            button.setLabelText(cCommon.getLanguageString(R.string.GRIDPRODUCTSDOCCOLUMNS));
            button.setClave("GRIDPRODUCTSDOCCOLUM");
            button.setClase("CAJA");
            button.setDomain("DM_NUMERIC_0DEC");

            button = ParameterButtonFactory.addParameterButton(parameterButtons6, button, "33", "");
            ButtonLabels.setButtonLabels(R.string.NoMostrarImagenes, button, R.string.MostrarImagenes, R.string.SHOWPRODUCTDOCIMAGES, "SHOWPRODUCTDOCIMAGES");
            button.setClase("CAJA");
            // On devices that are not full size the image button is disabled, and LoadConfig
            // forces SHOWPRODUCTDOCIMAGES to "N" however it was stored.
            if (pBasics.IsFullSize() == false) button.setEnabled(false);
            parameterButtons6.add(button);

            button = new pCommonClases.ParameterButton();
            button.setCodigo("34");
            button.setClave("KEYBOARDDOCKEYSIZE");
            button.setCurrentValue("");
            button.setLabelNo(cCommon.getLanguageString(R.string.TecladoTeclaNormal));
            button.setLabelYes(cCommon.getLanguageString(R.string.TecladoTeclaGrande));
            button.setLabelText(cCommon.getLanguageString(R.string.SHOWDOCKEYSIZE));
            button.setClase("CAJA");
            parameterButtons6.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("35");
        button.setCurrentValue("");
        button.setClave("NUMCOCINAPRTICKET");
        ParameterButtonFiller.fillParameterButton(R.string.No_Imprimir,button,R.string.Imprimir,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.NUMCOCINAPRTICKET));
        parameterButtons3.add(button);

        // KITCHENORDERLENGTH: a mandatory combo over DM_KITCHENORDERLENGTH whose current value
        // starts at "F". It is then handed to the keyed factory together with the printing list.
        button = new pCommonClases.ParameterButton();
        button.setCodigo("42");
        button.setCurrentValue("F");
        button.setMandatory(true);
        button.setClave("KITCHENORDERLENGTH");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOKITCHENORDERLENGTH));
        button.setDomain("DM_KITCHENORDERLENGTH");
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "36", "", "COMENSALESPRCOCINA");
        ParameterButtonFiller.fillParameterButton(R.string.No_Imprimir,button,R.string.Imprimir,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.COMENSALESPRCOCINA));
        parameterButtons3.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("37");
        button.setCurrentValue("N");
        button.setMandatory(true);
        button.setClave("CODBARRIMPORTE");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.CODBARRIMPORTE));
        button.setDomain("DM_CODBARRIMPORTE");
        parameterButtons3.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("38");
        button.setCurrentValue("N");
        button.setMandatory(true);
        button.setClave("SHOWLASTRECEIPTPAYMENT");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWLASTRECEIPTPAYMENT));
        button.setDomain("DM_SHOWLASTRECEIPTPAYMENT");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("39");
        button.setCurrentValue("P");
        button.setMandatory(true);
        button.setClave("DALLASBEHAVIOR");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOSHOWDALLASBEHAVIOR));
        button.setDomain("DM_DALLASBEHAVIOR");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("40");
        button.setCurrentValue("N");
        button.setMandatory(true);
        button.setClave("NAMEDTENDEREDRECEIPT");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFONAMEDTENDEREDRECEIPT));
        button.setDomain("DM_NAMEDTENDEREDRECEIPT");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("41");
        button.setValueDefault("");
        button.setClave("FIELDTENDEREDRECEIPT");
        button.setKind(pCommonClases.ParameterButtonKind.Edit);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOFIELDTENDEREDRECEIPT));
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "44", "S", "TENDERENABLED");
        ParameterButtonFiller.fillParameterButton(R.string.Prohibir,button,R.string.Permitir,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.TENDERENABLED));
        button.setClase("CAJA");

        // The button returned for FORCEEMAIL is added to the e-mail list, which exists on local
        // and non-local connections alike. LoadConfig turns any stored value other than "S" into
        // "N".
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "45", "N", "FORCEEMAIL");
        ParameterButtonFiller.fillParameterButton(R.string.Desactivado,button,R.string.Activado,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.FORCEEMAIL));
        button.setClase("CAJA");
        parameterButtons5.add(button);

        // Only for Panama. The button is read-only when the configured ticket printer is fiscal.
        // After every save, SetConfig deletes the TIK device whenever ALLOWTWOPRINTERS is not "S".
        if (cCommon.IsRegionPanama()) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("46");
            button.setCurrentValue("N");
            button.setClave("ALLOWTWOPRINTERS");
            ParameterButtonFiller.fillParameterButton(R.string.Desactivado,button,R.string.Activado,"S","N");
            button.setLabelText(cCommon.getLanguageString(R.string.ALLOWTWOPRINTERS));
            button.setClase("CAJA");
            fpDevicePrinter printer = dDevices.loadDeviceTicketPrinter();
            if (printer != null) {
                if (printer.IsFiscal()) button.setReadOnly(true);
            }
            parameterButtons3.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("47");
        button.setCurrentValue("N");
        button.setClave("LEGACYKITCHEN");
        ParameterButtonFiller.fillParameterButton(R.string.Separated,button,R.string.Consolidated,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.LEGACYKITCHENPRINT));
        button.setClase("CAJA");
        // The button returned for ASKFORTARIFF goes to the sales list. LoadConfig forces
        // ASKFORTARIFF to "N" whenever TENDERENABLED is not stored as "S".
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "48", "N", "ASKFORTARIFF");
        ParameterButtonFiller.fillParameterButton(R.string.NOASK_TARIFF,button,R.string.ASK_TARIFF,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.ASK_TARIFF_EXPLANATION));
        button.setClase("CAJA");
        parameterButtons1.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("49");
        button.setCurrentValue("N");
        button.setMandatory(true);
        button.setClave("PRINTTARIFF");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.PRINT_TARIFF));
        button.setDomain("DM_PRINTTARIFF");
        button.setClase("CAJA");
        parameterButtons3.add(button);

        // PRINTTAX is a mandatory combo with default "B". It is then passed with the printing list
        // to the keyed call for COCINA_INVERTED, which is stored under CLNT rather than CAJA.
        button = new pCommonClases.ParameterButton();
        button.setCodigo("50");
        button.setValueDefault("B");
        button.setMandatory(true);
        button.setClave("PRINTTAX");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.PRINT_TAX));
        button.setDomain("DM_PRINTTAX");
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "51", "S", "COCINA_INVERTED");
        ParameterButtonFiller.fillParameterButton(R.string.INVERTED_OFF,button,R.string.INVERTED_ON,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.LABEL_PRINT_INVERTED));
        button.setClase("CLNT");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "52", "N", "PROFORMA_FOOTER");
        ParameterButtonFiller.fillParameterButton(R.string.PROFORMA_FOOTER_OFF,button,R.string.PROFORMA_FOOTER_ON,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.LABEL_PROFORMA_FOOTER));
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "53", "N", "QRCODE_VALES");
        ParameterButtonFiller.fillParameterButton(R.string.QRCODE_VALES_OFF,button,R.string.QRCODE_VALES_ON,"S","N");
        button.setLabelText(cCommon.getLanguageString(R.string.LABEL_QRCODE_VALES));
        button.setClase("CLNT");
        parameterButtons3.add(button);

        // AUTOPARK is a numeric edit field with no decimals, stored under CLNT with an empty
        // default.
        button = new pCommonClases.ParameterButton();
        button.setCodigo("54");
        button.setCurrentValue("");
        button.setValueDefault("");
        button.setKind(pCommonClases.ParameterButtonKind.Edit);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOAUTOPARK));
        button.setClave("AUTOPARK");
        button.setClase("CLNT");
        button.setDomain("DM_NUMERIC_0DEC");

        // The button returned for KITCHEN_ONLY_TENDERED is stored under CLNT with default "N", and
        // LoadConfig fills an empty stored value with "N" too.
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "55", "N", "KITCHEN_ONLY_TENDERED");
        ParameterButtonFiller.fillParameterButton(R.string.KT_IMPRIMIR_SIEMPRE,button,R.string.KT_IMPRIMIR_SOLO_COBRADOS,"S","N");
        button.setValueDefault("N");
        button.setLabelText(cCommon.getLanguageString(R.string.KITCHEN_ONLY_TENDERED));
        button.setClase("CLNT");
        parameterButtons3.add(button);

        button = new pCommonClases.ParameterButton();
        button.setCodigo("56");
        button.setCurrentValue("N");
        button.setMandatory(true);
        button.setClave("CODBARRCODIGO");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.CODBARRCODIGO));
        button.setDomain("DM_CODBARRIMPORTE");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "57", "N");
        ParameterButtonFiller.fillParameterButton(R.string.KPCODE_NOT_RESET,button,R.string.KPCODE_RESET,"S","N");
        button.setValueDefault("N");
        button.setClave("RESETKITCHENCODE");
        button.setLabelText(cCommon.getLanguageString(R.string.RESETKITCHENCODETXT));
        button.setClase("CLNT");
        parameterButtons3.add(button);

        // PRINTTIPSMANUAL shares the DM_PRINTTAX domain and the "B" default with PRINTTAX.
        button = new pCommonClases.ParameterButton();
        button.setCodigo("58");
        button.setValueDefault("B");
        button.setMandatory(true);
        button.setClave("PRINTTIPSMANUAL");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.PRINT_TIPS_MANUAL));
        button.setDomain("DM_PRINTTAX");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "59", "");
        ButtonLabels.setButtonLabels(R.string.No_pedir_TipoServicio, button, R.string.Pedir_TipoServicio, R.string.INFOTIPOSERVICIO, "TIPOSERVICIOSINO");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons1, button, "60", "", "TIPOSERVICIOPORDEFECTO");
        button.setValueDefault("");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOTIPOSERVICIODEFECTO));
        button.setDomain("DM_TIPOS_SERVICIO_POS");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        // No pragma kind of pPragma bears these names: they are compared by name.
        switch(psCommon.currentPragma.pragmaKind.name()) {
            case "CAMareros":
            case "CAMareros_Belgica":
            case "TactilCoffee_Spain":
            case "TactilCoffee_France":
            case "TactilCoffee_Poland":
            case "TactilCoffee_Brasil":
            case "WatchDummy_Spain":
            case "WatchDummy_France":
            case "RestBar_Spain":
            case "RestBar_France":
            case "Retail_France":
            case "Retail_Spain":
            case "Retail_Poland":
            case "Retail_Brasil":
            case "MakeSomenos": {
                button = new pCommonClases.ParameterButton();
                button.setCodigo("61");
                button.setCurrentValue("N");
                button.setMandatory(true);
                button.setClave("ROUNDPRODUCTS");
                button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
                button.setLabelText(cCommon.getLanguageString(R.string.ROUND_PRODUCTS));
                button.setDomain("DM_ROUNDPRODUCTS");
                button.setClase("CAJA");

                button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "64", "");
                ButtonLabels.setButtonLabels(R.string.No_Imprimir, button, R.string.Imprimir, R.string.INFOMINITICKET, "MINITICKET");
                button.setValueDefault("N");
                button.setClase("CAJA");
                parameterButtons3.add(button);
                break;
            }
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("62");
        button.setCurrentValue("");
        ButtonLabels.setButtonLabels(R.string.Preview_Modo_Texto, button, R.string.Preview_Modo_Grafico, R.string.INFOGRAPHICPREVIEW, "GRAPHICPREVIEW");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "63", "");
        ButtonLabels.setButtonLabels(R.string.TAPSOUNDDISABLED, button, R.string.TAPSOUNDENABLED, R.string.INFOTAPSOUND, "TAPSOUND");
        button.setValueDefault("N");
        button.setClase("CAJA");
        parameterButtons1.add(button);

        if (psCommon.currentPragma.isKiosk==false) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("64");
            button.setValueDefault("A");
            button.setMandatory(true);
            button.setClave("GENERATERECTIFICATIVE");
            button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
            button.setLabelText(cCommon.getLanguageString(R.string.GENERATE_RECTIFICATIVE));
            button.setDomain("DM_GENERATE_RECTIFICATIVE");
            button.setClase("CAJA");
            parameterButtons1.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("65");
        button.setCurrentValue("");
        ButtonLabels.setButtonLabels(R.string.NO_PRINT_PRODUCTSCOUNT, button, R.string.PRINT_PRODUCTSCOUNT, R.string.INFOPRODUCTSCOUNT, "PRODUCTSCOUNT");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "66", "", "PRINTSERVICEKIND");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOPRINTSERVICEKIND));
        button.setDomain("DM_PRINT_SERVICE_KIND");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "67", "", "PRINTEXTERNALID");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOPRINTEXTERNALID));
        button.setDomain("DM_PRINT_EXTERNAL_ID");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "68", "");
        ButtonLabels.setButtonLabels(R.string.NO_ORDER_BY_ORDER, button, R.string.ORDER_BY_ORDER, R.string.INFOPRINTKITCHENORDERED, "PRINTKITCHENORDERED");
        button.setValueDefault("N");
        button.setClase("CAJA");

        // The sales-order domain depends on the cloud link and on kiosk mode. Without a live link
        // the domain is DM_SALESORDER_NO_CLOUD whatever the kiosk flag; with one, kiosks get
        // DM_SALESORDER_KIOSK and others DM_SALESORDER.
        button = KeyedParameterButtonFactory.addKeyedParameterButton(parameterButtons3, button, "69", "", "SALESORDERS");
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setLabelText(cCommon.getLanguageString(R.string.INFOSALESORDER));
        if (isCloudSetupLinked()) {
            if (psCommon.currentPragma.isKiosk==false) {
                button.setDomain("DM_SALESORDER");
            } else {
                button.setDomain("DM_SALESORDER_KIOSK");
            }
        } else {
            button.setDomain("DM_SALESORDER_NO_CLOUD");
        }
        button.setClase("CAJA");
        button.setValueDefault("F");
        button.setMandatory(true);
        parameterButtons1.add(button);

        // The sales-order tree combo exists only while isCloudSetupLinked returns true. Its domain
        // likewise switches on kiosk mode.
        if (isCloudSetupLinked()) {
            button = new pCommonClases.ParameterButton();
            button.setCodigo("70");
            button.setCurrentValue("");
            button.setClave("SALESORDERSTREE");
            button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
            button.setLabelText(cCommon.getLanguageString(R.string.INFOSALESORDERTREE));
            if (psCommon.currentPragma.isKiosk==false) {
                button.setDomain("DM_SALESORDER_TREE");
            } else {
                button.setDomain("DM_SALESORDER_TREE_KIOSK");
            }
            button.setClase("CAJA");
            parameterButtons1.add(button);
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("71");
        button.setCurrentValue("");
        ButtonLabels.setButtonLabels(R.string.Un_ticket_por_mesa, button, R.string.Varios_tickets_por_mesa, R.string.INFOMULTITICKET, "MULTITICKET");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "72", "");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOAUTORECOVER));
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_AUTORECOVER");
        button.setClave("AUTORECOVER");
        button.setMandatory(true);
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "73", "");
        ButtonLabels.setButtonLabels(R.string.Confirm_do_not_ask, button, R.string.Confirm_ask, R.string.INFOCONFIRMFASTPAYENT, "CONFIRMFASTPAYMENT");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "74", "");
        ButtonLabels.setButtonLabels(R.string.SHOWZONE_NO, button, R.string.SHOWZONE_YES, R.string.INFOSHOWZONEINRECEIPTLIST, "SHOWZONERECEIPTLIST");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "75", "");
        button.setLabelText(cCommon.getLanguageString(R.string.INFOCLICKPUESTODEFAULTACTION));
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_PUESTODEFAULTACTION");
        button.setClave("PUESTODEFAULTACTION");
        button.setValueDefault("O");
        button.setClase("CAJA");
        button.setMandatory(false);

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "76", "");
        ButtonLabels.setButtonLabels(R.string.zemployees_no, button, R.string.zemployees_yes, R.string.zemployees_caption, "PRINTZEMPLOYEES");
        button.setValueDefault("S");
        button.setClase("CAJA");

        // This call names parameterButtons4, which is shown, loaded and saved only on a local
        // connection. SetConfig calls cCommon.SyncAlertSound after each save.
        button = ParameterButtonFactory.addParameterButton(parameterButtons4, button, "77", "");
        ButtonLabels.setButtonLabels(R.string.PLAN_SOUND_OFF, button, R.string.PLAN_SOUND_ON, R.string.INFOPLAYALERTSOUND, "PLAYALERTSOUND");
        button.setValueDefault("N");
        button.setClase("CAJA");
        button.setMandatory(false);


        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "78", "");
        ButtonLabels.setButtonLabels(R.string.ONE_RECEIPT, button, R.string.ONE_RECEIPT_BY_ORDER, R.string.CUT_BY_ORDER, "PRINTKITCHENORDEREDANDCUT");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "79", "");
        ButtonLabels.setButtonLabels(R.string.KITCHEN_NO_CONSOLIDATED, button, R.string.KITCHEN_CONSOLIDATED, R.string.KITCHEN_SELECT_CONSOLIDATED, "PRINTKITCHENCONSOLIDATED");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "80", "");
        ButtonLabels.setButtonLabels(R.string.DO_NOT_SEND_AMENDS_TO_KITCHEN, button, R.string.SEND_AMENDS_TO_KITCHEN, R.string.SEND_AMENDS_TO_KITCHEN_EXPLANATION, "SENDAMENDSTOKDS");
        button.setValueDefault("N");
        button.setClase("CAJA");

        button = ParameterButtonFactory.addParameterButton(parameterButtons3, button, "81", "");
        ButtonLabels.setButtonLabels(R.string.ALLOWMANUALWEIGHT_OFF, button, R.string.ALLOWMANUALWEIGHT_ON, R.string.INFOALLOWMANUALWEIGHT, "ALLOWMANUALWEIGHT");
        button.setValueDefault("N");
        button.setClase("CAJA");
        button.setMandatory(false);
        parameterButtons1.add(button);

        // No pragma kind of pPragma bears these names: they are compared by name.
        switch(psCommon.currentPragma.pragmaKind.name()) {
            case "Retail_Spain":
            case "Retail_France": {
                // Only Retail_Spain and Retail_France get the mandatory proforma cloud combo, with
                // default "N", on the printing tab.
                button = new pCommonClases.ParameterButton();
                button.setCodigo("82");
                button.setCurrentValue("");
                button.setLabelText(cCommon.getLanguageString(R.string.PROFORMACLOUD));
                button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
                button.setDomain("DM_PROFORMA_CLOUD");
                button.setClave("PROFORMA_CLOUD");
                button.setMandatory(true);
                button.setValueDefault("N");
                button.setClase("CAJA");
                parameterButtons3.add(button);
                break;
            }
        }

        button = new pCommonClases.ParameterButton();
        button.setCodigo("83");
        button.setCurrentValue("");
        ButtonLabels.setButtonLabels(R.string.DONT_ASK_FOR_CUSTOMER_PHONE, button, R.string.ASK_FOR_CUSTOMER_PHONE, R.string.ASK_FOR_CUSTOMER_PHONE_EXPLANATION, "ASKFORCUSTOMERPHONE");
        button.setValueDefault("N");
        button.setClase("CAJA");
        button.setMandatory(false);

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "84", "");
        button.setLabelText(cCommon.getLanguageString(R.string.ALLOR_OR_FORBID_PARK));
        button.setKind(pCommonClases.ParameterButtonKind.ComboBox);
        button.setDomain("DM_ALLOWPARK");
        button.setClave("ALLOWPARK");
        button.setValueDefault("S");
        button.setClase("CAJA");
        button.setMandatory(false);

        button = ParameterButtonFactory.addParameterButton(parameterButtons1, button, "85", "");
        ButtonLabels.setButtonLabels(R.string.KDSSPLITBYMONITOR_NO, button, R.string.KDSSPLITBYMONITOR_YES, R.string.KDSSPLITBYMONITOR_INFO, "KDSSPLITBYMONITOR");
        button.setValueDefault("N");
        button.setClase("CAJA");
        // KDSSPLITBYMONITOR is the last button added; all lists are complete after this line.
        parameterButtons3.add(button);

        // LoadConfig runs after every list is complete, so each button's current and original
        // value come from stored config before the grids receive the lists.
        LoadConfig();

    }

    /**
     * First normalises stored config so that the keys below have usable values. It then copies
     * each stored value, or the button's valueDefault when none is stored, into current and
     * original values. Switch buttons resolve to valueYes only on an exact match, otherwise to
     * valueNo, and the resolved value is written back; combo, edit and time buttons take the
     * stored value unchanged.
     */
    public void LoadConfig() {
        // Anything other than "S", including an empty or missing value, becomes "N".
        // PROFORMA_FOOTER and FORCEEMAIL follow the same rule below.
        if (pBasics.isEquals("S",fpConfigData.getConfig("CLNT","QRCODE_VALES"))==false) {
            fpConfigData.setConfig("CLNT", "QRCODE_VALES","N");
        }

        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","PROFORMA_FOOTER"))==false) {
            fpConfigData.setConfig("CAJA", "PROFORMA_FOOTER","N");
        }

        // This reads TENDERENABLED before it is normalised below, and any value but "S" forces
        // ASKFORTARIFF to "N". For example, a missing value sets ASKFORTARIFF "N" and then
        // TENDERENABLED "S".
        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","TENDERENABLED"))==false) {
            fpConfigData.setConfig("CAJA", "ASKFORTARIFF","N");
        }

        // Anything other than "N" becomes "S", so tendering counts as allowed unless "N" is
        // stored.
        if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","TENDERENABLED"))==false) {
            fpConfigData.setConfig("CAJA", "TENDERENABLED","S");
        }

        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","FORCEEMAIL"))==false) {
            fpConfigData.setConfig("CAJA", "FORCEEMAIL","N");
        }

        if (pBasics.isEquals("A",fpConfigData.getConfig("CLNT","USE_INFORMEZ"))) {
            fpConfigData.setConfig("CLNT", "USE_INFORMEZ","A");
        }

        if (pBasics.isEquals("A",fpConfigData.getConfig("CLNT","USE_INFORMEZAUTO"))) {
            fpConfigData.setConfig("CLNT", "USE_INFORMEZAUTO","A");
        }

        // An empty close hour gets "0600", so the hour button always loads with a value when
        // nothing was stored.
        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT","USE_INFORMEZHORA"))==false) {
            fpConfigData.setConfig("CLNT", "USE_INFORMEZHORA","0600");
        }

        // Existing Z reports force USE_INFORMEZ to "A" whatever was stored, matching the locked
        // switch FillInfo builds in that case.
        if (cZReport.AreZReports()) {
            fpConfigData.setConfig("CLNT", "USE_INFORMEZ","A");
        }

        // An empty ALLOWTWOPRINTERS follows the region's AUTOENABLE2PRT flag: "S" when the flag is
        // set, "N" otherwise.
        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","ALLOWTWOPRINTERS"))==false) {
            if (fpRegionData.getConfigBoolean("AUTOENABLE2PRT")) fpConfigData.setConfig("CAJA", "ALLOWTWOPRINTERS","S");
            else fpConfigData.setConfig("CAJA", "ALLOWTWOPRINTERS","N");
        }

        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","GRIDPRODUCTSDOCROWS"))==false) {
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSDOCROWS", String.valueOf(cSequence.getDefaultRows()));
        }

        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","GRIDPRODUCTSDOCCOLUM"))==false) {
            fpConfigData.setConfig("CAJA", "GRIDPRODUCTSDOCCOLUM", String.valueOf(2));
        }

        // Forced to "N" when empty, and on any device that is not full size even if "S" was
        // stored.
        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","SHOWPRODUCTDOCIMAGES"))==false || pBasics.IsFullSize()==false) {
            fpConfigData.setConfig("CAJA", "SHOWPRODUCTDOCIMAGES", "N");
        }

        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CAJA","GENERATERECTIFICATIVE"))==false) {
            fpConfigData.setConfig("CAJA", "GENERATERECTIFICATIVE", ((psCommon.currentPragma.isKiosk) ? "N" : "A"));
        }

        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT","CODBARRIMPORTE"))==false) {
            fpConfigData.setConfig("CLNT", "CODBARRIMPORTE","N");
        }

        if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT","KITCHEN_ONLY_TENDERED"))==false) {
            fpConfigData.setConfig("CLNT", "KITCHEN_ONLY_TENDERED","N");
        }

        // This first pass over parameterButtons1 runs on every device. On older devices it is the
        // only pass, and it loads only the Switch, ComboBox and Edit kinds.
        for (pCommonClases.ParameterButton button : parameterButtons1) {
            if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                // For the listed Calsato devices the stored value is forced to "N" before the
                // comparison below reads it.
                if (pBasics.isEquals("SHOWTICKETIMAGES",button.getClave())) {
                    switch(pCompliant.getDeviceIdentifier())  {
                        case Calsato_Dynamic_A9_10inch:
                        case Calsato_Dynamic_A9_15inch:
                        case Calsato_EcoPlus_A9:
                        case Calsato_EcoPlus:
                        case CalsaTo_EcoPlus_8Core: {
                            fpConfigData.setConfig("CAJA", "SHOWTICKETIMAGES","N");
                            break;
                        }
                    }
                }
                // Example: with valueYes "S" and valueNo "N", a stored "S" loads as "S". A stored
                // "X", or a missing value with default "N", loads as "N", and "N" is written back
                // to config at once.
                if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                    button.setCurrentValue(button.getValueYes());
                    button.setOriginalValue(button.getValueYes());
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                } else {
                    button.setCurrentValue(button.getValueNo());
                    button.setOriginalValue(button.getValueNo());
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                }
            }
            if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
            }
            if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
            }
        }

        // Tabbed layout: the lists are loaded tab by tab, parameterButtons1 included again. The
        // tests mirror createFields, so only lists whose grid exists are read.
        if (isOlderDevice()==false) {
            for (pCommonClases.ParameterButton button : parameterButtons1) {
                if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                    if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                        button.setCurrentValue(button.getValueYes());
                        button.setOriginalValue(button.getValueYes());
                        fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                    } else {
                        button.setCurrentValue(button.getValueNo());
                        button.setOriginalValue(button.getValueNo());
                        fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                    }
                }
                if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                    button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                }
                if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                    button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                }
            }

            for (pCommonClases.ParameterButton button : parameterButtons3) {
                if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                    if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                        button.setCurrentValue(button.getValueYes());
                        button.setOriginalValue(button.getValueYes());
                        fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                    } else {
                        button.setCurrentValue(button.getValueNo());
                        button.setOriginalValue(button.getValueNo());
                        fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                    }
                }
                if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                    button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                }
                if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                    button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                }
            }


            // Only lists 4 and 5 handle the Time kind, which the close-hour button uses.
            if (isLocalConnection()) {
                for (pCommonClases.ParameterButton button : parameterButtons4) {
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                        if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                            button.setCurrentValue(button.getValueYes());
                            button.setOriginalValue(button.getValueYes());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        } else {
                            button.setCurrentValue(button.getValueNo());
                            button.setOriginalValue(button.getValueNo());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        }
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Time) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                }
                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                        if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                            button.setCurrentValue(button.getValueYes());
                            button.setOriginalValue(button.getValueYes());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        } else {
                            button.setCurrentValue(button.getValueNo());
                            button.setOriginalValue(button.getValueNo());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        }
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Time) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                }
            } else {
                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                        if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                            button.setCurrentValue(button.getValueYes());
                            button.setOriginalValue(button.getValueYes());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        } else {
                            button.setCurrentValue(button.getValueNo());
                            button.setOriginalValue(button.getValueNo());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        }
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Time) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                }
            }

            // Documents list, loaded only when the documents tab exists. Time kind is not handled
            // here.
            if (cCommon.IsDocumentsEnabled()) {
                for (pCommonClases.ParameterButton button : parameterButtons6) {
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Switch) {
                        if (pBasics.isEquals(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()),button.getValueYes())) {
                            button.setCurrentValue(button.getValueYes());
                            button.setOriginalValue(button.getValueYes());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        } else {
                            button.setCurrentValue(button.getValueNo());
                            button.setOriginalValue(button.getValueNo());
                            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                        }
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.ComboBox) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                    if (button.getKind() == pCommonClases.ParameterButtonKind.Edit) {
                        button.setCurrentValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                        button.setOriginalValue(fpConfigData.getConfigWithDefault(button.getClase(),button.getClave(),button.getValueDefault()));
                    }
                }
            }

        }
    }

    /**
     * Writes each shown button's current value under its class and key, then applies rules that
     * override the user's values and refreshes dependent state. The order matters: the
     * USE_INFORMEZ check below reads what the loops have just written.
     */
    public void SetConfig() {
        for (pCommonClases.ParameterButton button : parameterButtons1) {
            fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
        }

        if (isOlderDevice()==false) {
            for (pCommonClases.ParameterButton button : parameterButtons1) {
                fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
            }

            for (pCommonClases.ParameterButton button : parameterButtons3) {
                fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
            }

            if (isLocalConnection()) {
                for (pCommonClases.ParameterButton button : parameterButtons4) {
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                }

                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                }
            } else {
                // Without a local connection the Z report tab is not shown, so its keys get fixed
                // values: time clock "I", Z reports "I", empty hour, manual close ("M") and no
                // training ("N").
                fpConfigData.setConfig("CLNT", "USE_MARCAJES","I");
                fpConfigData.setConfig("CLNT", "USE_INFORMEZ","I");
                fpConfigData.setConfig("CLNT", "USE_INFORMEZHORA","");
                fpConfigData.setConfig("CLNT", "USE_INFORMEZAUTO","M");
                fpConfigData.setConfig("CLNT", "USE_INFORMEZTRAINING","N");

                for (pCommonClases.ParameterButton button : parameterButtons5) {
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                }
            }

            if (cCommon.IsDocumentsEnabled()) {
                for (pCommonClases.ParameterButton button : parameterButtons6) {
                    fpConfigData.setConfig(button.getClase(),button.getClave(),button.getCurrentValue());
                }
            }
        }

        // When Z reports end up anything but "A", the close hour is cleared and closing is set to
        // manual "M", so an edited hour is dropped.
        if (pBasics.isEquals("A",fpConfigData.getConfig("CLNT","USE_INFORMEZ"))==false) {
            fpConfigData.setConfig("CLNT", "USE_INFORMEZHORA","");
            fpConfigData.setConfig("CLNT", "USE_INFORMEZAUTO","M");
        }

        // A configured PRX Dallas device forces USUARIOSINO to "S" under CLNT, whatever was
        // chosen.
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
            fpConfigData.setConfig("CLNT", "USUARIOSINO", "S");
        }

        // A region that forces printing the hour stores HORA "S" under CLNT; in that case FillInfo
        // creates no HORA button.
        if (fpRegionData.getConfigBoolean("FORCE_PRINT_HOUR")) {
            fpConfigData.setConfig("CLNT", "HORA", "S");
        }

        // The cSequence state and the price and department caches are refreshed after all writes,
        // so they are rebuilt from the new values.
        cSequence.initializeRegion();
        cSequence.initializeMarcajes();
        cSequence.initializePreviewMode();
        cPersistPrices.invalidate();
        cPersistDepartments.invalidate();

        // The alert sound is synced after each save, after PLAYALERTSOUND may have been written.
        cCommon.SyncAlertSound();

        // Unless two printers are allowed, the TIK device is deleted on every save.
        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","ALLOWTWOPRINTERS"))==false) {
            dDevices.deleteDevice("TIK");
        }
    }

    /**
     * Progress count of Z reports closed in the current flow. The worker thread resets it, and
     * runnables on the main thread raise it.
     */
    public int closedZReportCount = 0;

	/**
	 * This page adds nothing to this and the next five fpGenericData hooks; its components are
	 * built in createFields.
	 */
	@Override
	public void manuallyCreateComponents() {

	}

	@Override
	public void manuallyDestroyComponents() {

	}

    @Override
    public void createDataConnection() {

    }

    @Override 
    public void createFilterBar() {

    }

    @Override 
    public void createActions() {

    }

    @Override 
    public void createFooterBar() {

    }

    @Override 
    public void createToolBar() {

    }

    /**
     * Empty: the close handling lives in canClose and the methods it calls.
     */
    @Override
    public void beforeClose() {

    }

    /**
     * Hands each list to its grid component through setParametros, then calls LoadConfig2. The
     * conditions mirror createFields, so each grid looked up here exists; on older devices only
     * Grv_Parametros1 is bound, and it holds every button.
     */
    @Override
    public void viewInitialized() {
        ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros1").getComponentReference()).setParametros(parameterButtons1);
        if (isOlderDevice()==false) {
            ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros3").getComponentReference()).setParametros(parameterButtons3);
            if (isLocalConnection()) {
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros4").getComponentReference()).setParametros(parameterButtons4);
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros5").getComponentReference()).setParametros(parameterButtons5);
            } else {
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros5").getComponentReference()).setParametros(parameterButtons5);
            }
            if (cCommon.IsDocumentsEnabled()) {
                ((fpGatewayEditGridView)getDataViewById("main").EditorCollectionFindByName("Grv_Parametros6").getComponentReference()).setParametros(parameterButtons6);
            }
        }

        LoadConfig2();
    }

    /**
     * TIPOINSTALACION "1" checks the link with cCloudCommon.isSetupLinkAlive and "3" with
     * isSetupLinkAliveOnServer. Any other value, or none, counts as not linked.
     */
    public final boolean isCloudSetupLinked() {
        String tipoCloud=fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
        if (pBasics.isEquals(tipoCloud,"1")) {
            return cCloudCommon.isSetupLinkAlive();
        } else if (pBasics.isEquals(tipoCloud,"3")) {
            return cCloudCommon.isSetupLinkAliveOnServer();
        } else {
            return false;
        }
    }

    /**
     * True only when cCore reports the local connection kind. Several tabs, lists and checks
     * depend on it.
     */
    public final boolean isLocalConnection() {
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) return true;
        else return false;
    }

    /**
     * These three static accessors return the page's context. The anonymous callbacks of the Z
     * report close use them for their messages.
     */
    public static Context getContextAfterZClose(aParameters aParameters) {
        return aParameters.context;
    }

    public static Context getContextAfterZCloseNotClosed(aParameters aParameters) {
        return aParameters.context;
    }

    public static Context getContextPendingTickets(aParameters aParameters) {
        return aParameters.context;
    }

    /**
     * Decides how saving proceeds and returns false on every path. With valor false it only calls
     * onCloseActions. Otherwise it deletes all images and reads the Z report switch and hour; then
     * it either stops with a message, leaves saving to a backup question, or calls saveChanges
     * directly.
     */
    public boolean performZCloseWithBackup(boolean valor) {
        if (valor==false) {
            if (onCloseActions != null) {
                onCloseActions.onClose();
            }
            return false;
        }

        // Runs whenever valor is true, before the Z report checks below.
        pImageDir.DeleteAllImages();

        String current="";
        String currentHour="";
        String original="";

        // On a local connection the values come from the Z report buttons, including unsaved
        // edits. Otherwise Z reports count as off ("I") and backupRequired is cleared.
        if (isLocalConnection()) {
            if (isOlderDevice()) {
                for (pCommonClases.ParameterButton button : parameterButtons1) {
                    if (pBasics.isEquals("USE_INFORMEZ",button.getClave())) {
                        current = button.getCurrentValue();
                        original = button.getOriginalValue();
                    }
                    if (pBasics.isEquals("USE_INFORMEZHORA",button.getClave())) {
                        currentHour = button.getCurrentValue();
                        button.getOriginalValue();
                    }
                }
            } else {
                for (pCommonClases.ParameterButton button : parameterButtons4) {
                    if (pBasics.isEquals("USE_INFORMEZ",button.getClave())) {
                        current = button.getCurrentValue();
                        original = button.getOriginalValue();
                    }
                    if (pBasics.isEquals("USE_INFORMEZHORA",button.getClave())) {
                        currentHour = button.getCurrentValue();
                        button.getOriginalValue();
                    }
                }
            }
        } else {
            current="I";
            backupRequired=false;
        }

        if (pBasics.isEquals("A",current)) {
            // Enabling Z reports needs a close hour. An empty hour shows No_z_sin_hora and returns
            // without saving or calling onCloseActions.
            if (pBasics.isNotNullAndEmpty(currentHour)==false) {
                pMessage.ShowMessage(activityForm, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("No_z_sin_hora"));
                return false;
            }
            // The backup question is asked only when USE_INFORMEZ changes to "A" from another
            // loaded value. If it was already "A", nothing is asked and saveChanges runs below,
            // provided backupRequired is false.
            if (pBasics.isEquals(current,original)==false) {
                backupRequired = true;
                // Z reports are being enabled: offer a backup before saving
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Guardar), cCommon.getLanguageString(R.string.Recomendamos_Copia), context, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object form, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // Starts pBackupRestore for a backup with request code 9900. The
                            // OnBackupReturn set on the host activity shows Cierre_z_irreversible,
                            // and once that message is dismissed it calls saveChanges, which
                            // closes the Z reports because backupRequired is true.
                            Intent intent = new Intent(getBackupContext(aParameters.this), pBackupRestore.class);
                            intent.putExtra("PERMISOS", pEnum.BackupRestoreOperations.Backup.value());
                            getActivityForResult(aParameters.this).startActivityForResult(intent, 9900);
                            ((cGenericActivity) getGenericActivity(aParameters.this)).OnBackupReturn=new cGenericActivity.onBackupReturn() {
                                @Override
                                public void onCompleted() {
                                    pMessage.ShowMessage(getActivityAfterBackup(aParameters.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Cierre_z_irreversible"));
                                    pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                        @Override
                                        public void MessageCallback() {
                                            pMessage.onMessageCallback = null;
                                            saveChanges();
                                        }
                                    };
                                }
                            };
                        } else {
                            // Declining the backup shows the same irreversibility warning and
                            // still saves once it is dismissed.
                            pMessage.ShowMessage(getActivityOnBackupDeclined(aParameters.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("Cierre_z_irreversible"));
                            pMessage.onMessageCallback = new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    pMessage.onMessageCallback = null;
                                    saveChanges();
                                }
                            };
                        }
                    }
                });
            }
        }

        // While the backup question is pending, saving waits for the dialog chain, so saveChanges
        // is not called here.
        if (backupRequired) return false;

        saveChanges();

        return false;
    }

    /**
     * These five accessors all return activityForm. The backup flow uses them for the intent's
     * context, the activity that starts it, the host whose OnBackupReturn is set, and the message
     * dialogs.
     */
    public static AppCompatActivity getActivityAfterBackup(aParameters aParameters) {
        return aParameters.activityForm;
    }

    public static AppCompatActivity getActivityOnBackupDeclined(aParameters aParameters) {
        return aParameters.activityForm;
    }

    public static AppCompatActivity getBackupContext(aParameters aParameters) {
        return aParameters.activityForm;
    }

    public static AppCompatActivity getActivityForResult(aParameters aParameters) {
        return aParameters.activityForm;
    }

    public static AppCompatActivity getGenericActivity(aParameters aParameters) {
        return aParameters.activityForm;
    }

    /**
     * Static entry points that run saveChanges on a given page or read its onCloseActions.
     */
    public static void runSaveChanges(aParameters aParameters) {
        aParameters.saveChanges();
    }

    public static OnCloseActions getOnCloseActions(aParameters aParameters) {
        return aParameters.onCloseActions;
    }

    /**
     * Runs the Z close and save flow only when confirmed is true; changed is passed through as the
     * changed flag.
     */
    public static void runWriteIfConfirmed(aParameters aParameters, boolean changed, boolean confirmed) {
        if (confirmed) {
            aParameters.performZCloseWithBackup(changed);
        }
    }
}
