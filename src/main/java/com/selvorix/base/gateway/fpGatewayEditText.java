/*
 * Wraps an fpEditText sized from this gateway's width and height. SetNextEditor forwards a code to
 * it and does nothing before creation.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditText;

public class fpGatewayEditText extends fpGatewayEditBaseControl {

    public void CreateVisualComponent() {
        // Loads editor values before constructing the text box, so the width and height read for
        // its constructor already include them.
        if (getEditor()!= null) {
            SetValuesFromEditor();
        }

        setComponent(new fpEditText(this.getContext(),getWidth(), getHeight()));
        AssignEvents();
        SetCommonProperties();
        ((fpEditText) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void SetNextEditor(int code) {
        if (getComponent()==null) return;
        ((fpEditText)getComponent()).SetNextEditor(code);
    }

}
