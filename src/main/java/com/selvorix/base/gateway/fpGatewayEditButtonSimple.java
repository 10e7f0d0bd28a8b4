/*
 * Wraps an fpEditButtonSimple, built with the stored context in CreateVisualComponent, which wires
 * events and pushes the common properties before the button builds its views; setCaption also
 * updates an existing button.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditButtonSimple;

public class fpGatewayEditButtonSimple extends fpGatewayEditBaseControl {

    public void Dispose() {
        super.Dispose();
    }

    public void setCaption(String caption) {
        super.setCaption(caption);
        if (((fpEditButtonSimple)getComponent()) != null)
            ((fpEditButtonSimple)getComponent()).setCaption(caption);
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditButtonSimple(getContext()));

        AssignEvents();
        SetCommonProperties();
        ((fpEditButtonSimple)getComponent()).CreateVisualComponent();
    }
}
