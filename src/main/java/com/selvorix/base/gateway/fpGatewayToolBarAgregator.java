/*
 * Gateway control whose component is an fpToolBarAgregator built in the constructor, on either
 * psCommon's shared context or one the caller supplies.
 */
package com.selvorix.base.gateway;

import android.content.Context;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpToolBarAgregator;

public class fpGatewayToolBarAgregator extends fpGatewayEditBaseControl {

	public fpGatewayToolBarAgregator() {
		setContext(psCommon.INSTANCE.getContext());
		setComponent(new fpToolBarAgregator(getContext()));
	}

	public fpGatewayToolBarAgregator(Context theContext) {
		setContext(theContext);
		setComponent(new fpToolBarAgregator(getContext()));
	}
}
