/*
 * Wraps an fpEditButtonTime built with the shared event and property setup. The caption is kept in
 * sync with the time button once that button exists.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditButtonTime;

public class fpGatewayEditTime extends fpGatewayEditBaseControl {

    public void CreateVisualComponent() {
        setComponent(new fpEditButtonTime(this.getContext()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditButtonTime) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    /**
     * Stores the caption through the inherited setter first. The same text is pushed onto the time
     * button only when a component exists, so a caption set earlier reaches the button only
     * through whatever the shared setup applies.
     */
    @Override
    public void setCaption(String value) {
        super.setCaption(value);

        if (component==null) return;

        ((fpEditButtonTime)getComponent()).setCaption(value);
    }


}
