package com.selvorix.base.data;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayCard;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditDay;
import com.selvorix.base.gateway.fpGatewayEditDummy;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditImage;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditMemo;
import com.selvorix.base.gateway.fpGatewayEditPanel;
import com.selvorix.base.gateway.fpGatewayEditPanelLinear;
import com.selvorix.base.gateway.fpGatewayEditPosicionator;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditTabComponent;
import com.selvorix.base.gateway.fpGatewayEditTabPage;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayPage;
import com.selvorix.base.gateway.fpGatewayToolBar;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.base.persistence.fpEditor;
import java.util.Date;

/**
 * Base for screens built from the editor tree in actualView.EditorCollection. displayEditors walks
 * that tree and places each editor's component in its container. Subclasses supply the create/add
 * methods and manuallyCreateComponents.
 */
public abstract class fpGenericData {
    public Date dataDate;
    protected AppCompatActivity activityForm = null;
    protected fpGenericDataView actualView;
    public int cardWidth;
    public int cardHeight;
    public fpGatewayToolBar.OnToolBarActionListener toolBarListener;
    /**
     * View id of the first component in the current row. The next row is placed below it. Callers
     * must seed it before the first displayEditors call.
     */
    protected int idLastLine;
    /**
     * Y position of the row now being filled. -1 means no row has been placed yet, so the first
     * component gets no spacer and no toBelowOf.
     */
    protected int idLastRow;
    /**
     * Running view id, raised once per matched editor and never reset here, so ids stay unique
     * across the whole recursive walk. Row layout depends on the previous component having id
     * idActual-1.
     */
    protected int idActual;

    /**
     * Places every child of editor (null means top level) into component, then recurses into each
     * child so nested containers fill themselves. componentContext is the container that receives
     * context-menu registration for images. It is passed unchanged down the recursion. With editor
     * == null, manuallyCreateComponents runs once after the top-level pass.
     */
    public void displayEditors(fpEditor editor, Context theContext, Object component, Object componentContext) {
        fpEditor lastEditor=null;
        for (fpEditor thisEditor : this.actualView.EditorCollection) {
            // The whole collection is scanned for each parent, so the order of editors in
            // EditorCollection decides both row order and the left-to-right order inside a row.
            if (match(thisEditor.getEditorParent(),editor)) {
                // Raised before the component is created, so the component gets this id. The id is
                // also raised for grid columns and tab pages, which leaves gaps in the sequence.
                idActual++;
                // When the parent is a grid, its children become columns, not views. They get no
                // spacer and no layout.
                boolean isGrid = (editor!=null && editor.getEditorKind() == pEnum.EditorKindEnum.Grid);
                if (!isGrid) {
                    // A new row starts with a spacer component
                    if (thisEditor.getEditorYPos()!=idLastRow && idLastRow!=-1) {
                        fpGatewayEditDummy control = new fpGatewayEditDummy();
                        control.setContext(theContext);
                        control.CreateVisualComponent();
                        // Each container type has its own add method. Unbound cards and pages also
                        // take the editor's layer, and tab pages add to their tab component under
                        // their code. A container that matches none of these gets nothing.
                        if (component instanceof fpGatewayCard) ((fpGatewayCard) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayCardUnbound) ((fpGatewayCardUnbound) component).addBodyComponent((View) control.getComponent(),thisEditor.getLayer());
                        if (component instanceof fpGatewayEditPanel) ((fpGatewayEditPanel) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayEditPanelLinear) ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) control.getComponent());
                        if (component instanceof fpGatewayPage) ((fpGatewayPage) component).AddBodyComponent((View) control.getComponent(),thisEditor.getLayer());
                        if (component instanceof fpGatewayEditTabPage) ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) control.getComponent(), ((fpGatewayEditTabPage) component).codigo);
                    }
                    switch (thisEditor.getEditorKind()) {
                        case Edit:
                            createTextComponent(thisEditor, theContext, idActual);
                            // Chains text editors in visit order, so moving to the next field goes
                            // to the next Edit created under this same parent call. Other editor
                            // kinds don't break the chain.
                            if (lastEditor!=null) {
                                ((fpGatewayEditText) lastEditor.getComponentReference()).SetNextEditor(idActual);
                                lastEditor.setNextEditor(thisEditor);
                            }

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditText) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            lastEditor = thisEditor;
                            break;
                        case Label:
                            createLabelComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditLabel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Posicionator:
                            // Posicionator is the only kind built inline here, and it is stored on
                            // the editor like the others so that later layout and recursion can
                            // reach it.
                            fpGatewayEditPosicionator gwEditPos = new fpGatewayEditPosicionator();
                            gwEditPos.setContext(theContext);
                            gwEditPos.setId(idActual);
                            gwEditPos.CreateVisualComponent();
                            thisEditor.setComponentReference(gwEditPos);
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) gwEditPos.getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) gwEditPos.getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) gwEditPos.getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) gwEditPos.getComponent(), ((fpGatewayEditTabPage) component).codigo);
                            break;
                        case Memo:
                            addMemoEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditMemo) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Button:
                            createButtonComponent(thisEditor, theContext, idActual);
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditButton) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ButtonsGrid:
                            addButtonsGridEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditGridView) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Grid:
                            createGridComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditGrid) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);
                            break;
                        case Image:
                            createImageComponent(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            if (componentContext instanceof fpGatewayCard)              ((fpGatewayCard) componentContext).RegisterForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (componentContext instanceof fpGatewayCardUnbound)       ((fpGatewayCardUnbound) componentContext).registerForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());
                            if (componentContext instanceof fpGatewayPage && this.activityForm != null)
                                ((androidx.appcompat.app.AppCompatActivity) this.activityForm).registerForContextMenu((View) ((fpGatewayEditImage) thisEditor.getComponentReference()).getComponent());

                            break;
                        case Switch:
                            addSwitchEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditSwitch) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ComboBox:
                            addComboBoxEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Lookup:
                            // Lookup builds nothing here. It expects the editor's component
                            // reference to hold a combo box already. If it does not, the cast
                            // fails.
                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditComboBox) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Chart:
                            addChartEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditChart) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case Panel:
                            addPanelEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditPanel) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case TabComponent:
                            addTabComponentEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            // A tab component is not added to a tab page container. Nesting one
                            // inside a tab page leaves it unattached.
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());

                            break;
                        case TabPage:
                            // Takes the parent editor instead of the context. The page is added
                            // only when the container is a tab component and the tab is visible.
                            // Its scroll flag picks which AddNewPage overload runs.
                            addTabPageEditor(thisEditor,editor,idActual);
                            if (component instanceof fpGatewayEditTabComponent) {
                                if (thisEditor.getTabVisible()) {
                                    if (thisEditor.getTabPageIsScrollable()) {
                                        ((fpGatewayEditTabComponent) component).AddNewPage(thisEditor.getEditorName(), thisEditor.getEditorLabel(), true, thisEditor.getTabPageIcon());
                                    } else {
                                        ((fpGatewayEditTabComponent) component).AddNewPage(thisEditor.getEditorName(), thisEditor.getEditorLabel(), true, thisEditor.getTabPageIcon(), false);
                                    }
                                }
                            }
                            break;
                        case DateRange:
                            addDateRangeEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditDateRange) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case PanelLinear:
                            addPanelLinearEditor(thisEditor,theContext,idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditPanelLinear) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        case ComboDate:
                            addComboDateEditor(thisEditor, theContext, idActual);

                            if (component instanceof fpGatewayCard)                 ((fpGatewayCard) component).AddBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayCardUnbound)          ((fpGatewayCardUnbound) component).addBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditPanel)            ((fpGatewayEditPanel) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayEditPanelLinear)      ((fpGatewayEditPanelLinear) component).AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent());
                            if (component instanceof fpGatewayPage)                 ((fpGatewayPage) component).AddBodyComponent((View) ((fpGatewayEditDay) thisEditor.getComponentReference()).getComponent(),thisEditor.getLayer());
                            if (component instanceof fpGatewayEditTabPage)          ((fpGatewayEditTabPage) component).tabComponent.AddBodyComponent((View) ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).getComponent(), ((fpGatewayEditTabPage) component).codigo);

                            break;
                        default:
                            break;
                    }
                    // Lay out the component: first of a row goes below the previous row, others to the right of their neighbour
                    if (thisEditor.getEditorYPos() != idLastRow) {
                        // The first component of the first row is only left-aligned. Later rows
                        // are anchored below the first component of the row before.
                        if (idLastRow != -1) {
                            ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toBelowOf(idLastLine);
                            // All three assignments give the same value. The line after the
                            // if/else sets idLastLine in every case.
                            idLastLine = idActual;
                        } else {
                            idLastLine = idActual;
                        }
                        idLastRow = thisEditor.getEditorYPos();
                        idLastLine = idActual;
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toLeftAlign();
                    } else {
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toTopOf(idActual-1);
                        ((fpGatewayEditBaseControl) thisEditor.getComponentReference()).toRightOf(idActual-1);
                    }
                } else {
                    // Children of a grid become its columns
                    fpDataDomain fpDD = fpCommonDomains.GetDataDomainFindById(thisEditor.getEditorDomain());
                    if (fpDD!=null && fpDD.getDomain_Kind() != pEnum.DataDomainKind.AsIs) thisEditor.setEditorDomainObject(fpDataDomainWrapper.InstanciaDomain(thisEditor.getEditorDomain()));
                    ((fpGatewayEditGrid) editor.getComponentReference()).AddColumn(thisEditor);
                }
                // Recursion runs after this editor's component exists, so the children can be
                // added into it. idLastRow and idLastLine are shared with the parent, so nested
                // rows change the state the outer rows use.
                displayEditors(thisEditor, theContext, thisEditor.getComponentReference(),componentContext);
                // A grid is finalised only after all its columns have been added by the recursive
                // call, and only when it is not itself inside a grid.
                if (!isGrid && thisEditor.getEditorKind() == pEnum.EditorKindEnum.Grid)
                    if (thisEditor.getComponentReference()!=null)
                        ((fpGatewayEditGrid) thisEditor.getComponentReference()).DoNow();
                // The tab component runs only after its pages have been added by the recursion.
                if (thisEditor.getEditorKind() == pEnum.EditorKindEnum.TabComponent)
                    ((fpGatewayEditTabComponent) thisEditor.getComponentReference()).Run();
            }
        }
        // Runs once, after the top-level pass, when every generated component already exists.
        if (editor==null) manuallyCreateComponents();

    }


}
