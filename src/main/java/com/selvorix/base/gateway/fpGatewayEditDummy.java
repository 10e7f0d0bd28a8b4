/*
 * Takes its component from fpEditDummy.getComponent instead of constructing one, and wires no
 * events or common properties.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditDummy;

public class fpGatewayEditDummy extends fpGatewayEditBaseControl {

    public void Dispose() { super.Dispose(); }

    public void CreateVisualComponent() {
        setComponent(fpEditDummy.getComponent(getContext()));
    }

}
