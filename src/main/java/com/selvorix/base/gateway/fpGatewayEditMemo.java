/*
 * Wraps an fpEditMemo, created with this gateway's width and height, then given the shared events
 * and properties before it builds itself.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditMemo;

public class fpGatewayEditMemo extends fpGatewayEditBaseControl {


    public void CreateVisualComponent() {
        // Runs before the memo is constructed, so the getWidth() and getHeight() passed to the
        // constructor already reflect whatever the editor loads.
        if (getEditor()!= null) {
            SetValuesFromEditor();
        }

        setComponent(new fpEditMemo(this.getContext(),getWidth(), getHeight()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditMemo) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

}
