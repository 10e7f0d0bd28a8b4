/*
 * Wraps an fpEditPanel container. CreateVisualComponent builds it with the shared setup, and
 * AddBodyComponent passes child views to it, dropping them silently if called before creation.
 */
package com.selvorix.base.gateway;

import android.view.View;

import com.selvorix.base.components.fpEditPanel;

public class fpGatewayEditPanel extends fpGatewayEditBaseControl {

    public void AddBodyComponent(View v) {
        if (getComponent()==null) return;
        ((fpEditPanel)getComponent()).AddBodyComponent(v);
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditPanel(getContext()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditPanel) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

}
