/*
 * Wraps an fpEditPanelLinear container. CreateVisualComponent builds it with the shared event and
 * property setup, and AddBodyComponent forwards child views to the panel, ignoring any view added
 * before the panel exists.
 */
package com.selvorix.base.gateway;

import android.view.View;

import com.selvorix.base.components.fpEditPanelLinear;

public class fpGatewayEditPanelLinear extends fpGatewayEditBaseControl {

    public void AddBodyComponent(View v) {
        if (getComponent()==null) return;
        ((fpEditPanelLinear)getComponent()).AddBodyComponent(v);
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditPanelLinear(getContext()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditPanelLinear) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

}
