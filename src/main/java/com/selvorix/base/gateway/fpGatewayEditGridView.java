/*
 * Wraps an fpEditGridView visual component and forwards calls to it. CreateVisualComponent builds
 * the grid, sets its item kind from the editor's grid items type and runs the shared AssignEvents
 * and SetCommonProperties. It then attaches the selection and multi-select adapters and asks the
 * grid to build itself. Every other accessor casts the stored component to fpEditGridView and
 * forwards the call. Before creation those accessors return null, 0 or GridViewKind.Default, or do
 * nothing, so values set that early are dropped. Listeners live in fields of this gateway and are
 * read when an event fires, so they may be assigned before or after creation.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGridView;
import com.selvorix.base.components.fpEditGridViewPermissionItems;
import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.persistence.fpEditor;

import java.util.ArrayList;

public class fpGatewayEditGridView extends fpGatewayEditBaseControl {
    /**
     * Same signature as fpEditGridView.OnItemMultiSelectChange; callers register it through
     * setOnItemMultiSelectChange, and multiSelectChangeListener forwards each change from the grid
     * to it.
     */
    public interface OnItemMultiSelectChange {
        public void onChange(fpEditor editor, int position, boolean newState);
    }
    /**
     * Receives taps and long presses that the adapter built in CreateVisualComponent passes on
     * from the grid's own listener, with the item, its group and its position.
     */
    public interface OnControlSelectListener {
        public void onSelect(Object oItem, Object oGroup, boolean isMulti, int itemPosition);
        public void onLongSelect(Object oItem, Object oGroup, int itemPosition);
    }

    public pEnum.enumItemKind itemKind = pEnum.enumItemKind.Custom;

    public OnControlSelectListener onControlSelectListener = null;

    /**
     * Registered on the grid during creation. It reads onItemMultiSelectChange on every change, so
     * a listener set later still gets events, and while that field is null changes are silently
     * dropped.
     */
    public fpEditGridView.OnItemMultiSelectChange multiSelectChangeListener = new fpEditGridView.OnItemMultiSelectChange() {
        @Override
        public void onChange(fpEditor editor, int position, boolean newState) {
            if (onItemMultiSelectChange!=null) onItemMultiSelectChange.onChange(editor,position,newState);
        }
    };
    public OnItemMultiSelectChange onItemMultiSelectChange=null;


    public void CreateVisualComponent() {
        setComponent(new fpEditGridView(this.getContext()));
        if(getEditor()!= null) {
            // Only the types "Familia" and "Articulo" change the grid's itemKind, to Family and
            // Product. Any other type, or a null editor, leaves whatever itemKind the grid already
            // has.
            if (pBasics.isEquals(getEditor().getGridItemsType(), "Familia")) {
                ((fpEditGridView) component).itemKind = pEnum.enumItemKind.Family;
            }
            if (pBasics.isEquals(getEditor().getGridItemsType(), "Articulo")) {
                ((fpEditGridView) component).itemKind = pEnum.enumItemKind.Product;
            }
        }
        // Runs after the item kind is chosen but before the listeners are attached and before the
        // grid's own CreateVisualComponent, so the grid builds with the kind and common properties
        // already applied.
        AssignEvents();
        SetCommonProperties();
        ((fpEditGridView) component).setOnControlSelectListener(new fpEditGridView.OnControlSelectListener() {
            @Override
            public void onSelect(Object oItem, Object oGroup, boolean isMulti, int itemPosition) {
                if (onControlSelectListener!=null) onControlSelectListener.onSelect(oItem,oGroup,isMulti,itemPosition);
            }

            @Override
            public void onLongSelect(Object oItem, Object oGroup, int itemPosition) {
                if (onControlSelectListener!=null) onControlSelectListener.onLongSelect(oItem,oGroup,itemPosition);
            }
        });
        ((fpEditGridView) component).setOnItemMultiSelectChange(multiSelectChangeListener);
        ((fpEditGridView) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void RefreshButtonsLayout() {
        if (component==null) return;
        ((fpEditGridView)component).RefreshButtonsLayout();
    }

    public ArrayList<pButtonSimple> getButtons() {
        if (component==null) return null;
        return ((fpEditGridView)component).getButtons();
    }
    public ArrayList<Integer> getColores() {
        if (component==null) return null;
        return ((fpEditGridView)component).getColores();
    }
    public ArrayList<pCommonClases.DeviceButton> getDevices() {
        if (component==null) return null;
        return ((fpEditGridView)component).getDevices();
    }
    public ArrayList<pCommonClases.ParameterButton> getParametros() {
        if (component==null) return null;
        return ((fpEditGridView)component).getParametros();
    }
    public fpEditGridViewPermissionItems getPermissionButtons() {
        if (component==null) return null;
        return ((fpEditGridView)component).getPermissionButtons();
    }
    public fpEditGridViewRVItems getRVButtons() {
        if (component==null) return null;
        return ((fpEditGridView)component).getRVButtons();
    }
    /**
     * Returns 0 while no component exists, which looks the same as a real selection of element 0.
     */
    public int getSelectedElement() {
        if (component==null) return 0;
        return ((fpEditGridView)component).getSelectedElement();
    }
    /**
     * Falls back to GridViewKind.Default before creation rather than null.
     */
    public pEnum.GridViewKind getViewKind() {
        if (component==null) return pEnum.GridViewKind.Default;
        return ((fpEditGridView)component).getViewKind();
    }

    public void setButtons(ArrayList<pButtonSimple> buttons) {
        if (component==null) return;
        ((fpEditGridView)component).setButtons(buttons);
    }
    public void setColores(ArrayList<Integer> colores) {
        if (component==null) return;
        ((fpEditGridView)component).setColores(colores);
    }
    public void setDevices(ArrayList<pCommonClases.DeviceButton> dispositivos) {
        if (component==null) return;
        ((fpEditGridView)component).setDevices(dispositivos);
    }

    public void setOnControlSelectListener(OnControlSelectListener onControlSelectListener) {
        this.onControlSelectListener = onControlSelectListener;
    }
    public void setOnItemMultiSelectChange(OnItemMultiSelectChange onItemMultiSelectChange) {
        this.onItemMultiSelectChange = onItemMultiSelectChange;
    }

    public void setParametros(ArrayList<pCommonClases.ParameterButton> parameterButtons) {
        if (component==null) return;
        ((fpEditGridView)component).setParametros(parameterButtons);
    }
    public void setSelectedElement(int selectedElement) {
        if (component==null) return;
        ((fpEditGridView)component).setSelectedElement(selectedElement);
    }
    public void setViewKind(pEnum.GridViewKind newValue) {
        if (component==null) return;
        ((fpEditGridView)component).setViewKind(newValue);
    }




    /**
     * Three setButtons overloads take a pButtonSimple list, fpEditGridViewRVItems or
     * fpEditGridViewPermissionItems, and each forwards to the grid's matching overload.
     */
    public void setButtons(fpEditGridViewRVItems buttons) {
        if (component==null) return;
        ((fpEditGridView)component).setButtons(buttons);
    }
    public void setButtons(fpEditGridViewPermissionItems buttons) {
        if (component==null) return;
        ((fpEditGridView)component).setButtons(buttons);
    }


}
