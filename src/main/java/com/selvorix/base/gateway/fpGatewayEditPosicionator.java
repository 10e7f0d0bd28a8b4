/*
 * Takes its component from the static fpEditPosicionator.getComponent instead of constructing one,
 * and calls neither AssignEvents, SetCommonProperties nor any CreateVisualComponent on it.
 */
package com.selvorix.base.gateway;

import com.selvorix.base.components.fpEditPosicionator;

public class fpGatewayEditPosicionator extends fpGatewayEditBaseControl {

    public void CreateVisualComponent() {

        setComponent(fpEditPosicionator.getComponent(this.getContext()));
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }
}
