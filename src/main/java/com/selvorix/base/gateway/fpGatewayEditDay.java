/*
 * Wraps an fpEditDay in the same way as the button gateways: CreateVisualComponent creates it,
 * wires events, pushes the common properties and then builds its views, and setCaption updates an
 * existing control.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditDay;

public class fpGatewayEditDay extends fpGatewayEditBaseControl {

    public void Dispose() {
        ((fpEditDay) getComponent()).removeAllViews();
        super.Dispose();
    }

    public void setCaption(String caption) {
        super.setCaption(caption);
        if (((fpEditDay)getComponent()) != null)
            ((fpEditDay)getComponent()).setCaption(caption);
    }

    public void CreateVisualComponent() {
        setComponent(new fpEditDay(getContext()));

        AssignEvents();
        SetCommonProperties();
        ((fpEditDay)getComponent()).CreateVisualComponent();
    }


}
