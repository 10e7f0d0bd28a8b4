/*
 * Wraps an fpEditLabel, applying the shared events and common properties before the label builds
 * itself. UpdateLayoutClass forwards to the label and does nothing before creation.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditLabel;

public class fpGatewayEditLabel extends fpGatewayEditBaseControl {
    public void CreateVisualComponent() {
        setComponent(new fpEditLabel(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditLabel) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void UpdateLayoutClass() {
        if (getComponent()!=null) ((fpEditLabel) getComponent()).UpdateLayoutClass();
    }
}
