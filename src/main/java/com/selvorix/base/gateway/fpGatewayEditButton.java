/*
 * Wraps an fpEditButton: CreateVisualComponent builds it with the stored context, wires events and
 * pushes the common properties, and only then lets the button build its views.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditButton;

public class fpGatewayEditButton extends fpGatewayEditBaseControl {

    public void Dispose() {
        ((fpEditButton) getComponent()).removeAllViews();
        super.Dispose();
    }

    /**
     * A caption change reaches an existing button at once, as well as being stored.
     */
    public void setCaption(String caption) {
        super.setCaption(caption);
        if (((fpEditButton)getComponent()) != null)
            ((fpEditButton)getComponent()).setCaption(caption);
    }
    public void CreateVisualComponent() {
        setComponent(new fpEditButton(getContext()));

        AssignEvents();
        SetCommonProperties();
        ((fpEditButton)getComponent()).CreateVisualComponent();
    }


}
