/*
 * Wraps an fpEditComboBox and relays its domain-refresh requests: the component's refresh callback
 * calls ForceDomainRefresh, which hands this gateway to onDataDomainRefreshListener. RefreshData
 * and setComboBoxData forward to the component and do nothing before it exists.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.components.fpEditComboBox;

import java.util.ArrayList;

public class fpGatewayEditComboBox extends fpGatewayEditBaseControl {

    public void setDataSourceList(Object p) {
    }
    public void setDataSourceListKey(Object p) {
    }
    public void setDataSourceListPath(Object p) {
    }

    public interface OnDataDomainRefreshListener {
        public void onRefresh(fpGatewayEditComboBox combobox);
    }
    public OnDataDomainRefreshListener onDataDomainRefreshListener = null;
    public void setOnDataDomainRefreshListener(OnDataDomainRefreshListener p) {
        this.onDataDomainRefreshListener = p;
    }
    /**
     * Passes this gateway, not the component, to the listener; nothing happens when no listener is
     * set.
     */
    public void ForceDomainRefresh() {
        if (this.onDataDomainRefreshListener != null)
            this.onDataDomainRefreshListener.onRefresh(this);
    }

    public void RefreshData(){
        if (getComponent() != null)
            ((fpEditComboBox)getComponent()).RefreshData();
    }

    public void setComboBoxData(ArrayList<pCommonClases.ComboBoxData> p){
        if (getComponent() != null)
            ((fpEditComboBox)getComponent()).setComboBoxData(p);
    }

    public void Dispose() { super.Dispose(); }

    /**
     * The refresh relay is installed after the common properties and before the component's own
     * CreateVisualComponent, so it is in place when the combo box builds its views.
     */
    public void CreateVisualComponent() {
        setComponent(new fpEditComboBox(getContext()));

        AssignEvents();
        SetCommonProperties();

        ((fpEditComboBox)getComponent()).setOnDataDomainRefreshListener(new fpEditComboBox.OnDataDomainRefreshListener() {
            @Override
            public void onRefresh(fpEditComboBox combobox) {
                ForceDomainRefresh();
            }
        });

        ((fpEditComboBox)getComponent()).CreateVisualComponent();
    }
}
