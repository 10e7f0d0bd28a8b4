package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards the SDK's T2OReaderCallBack.updateComplete to an IMultiReaderUpdateCallBack.
 */
public class IMultiReaderUpdateCallBackHandler implements InvocationHandler {

    public final IMultiReaderUpdateCallBack multiReaderUpdateCallBack;

    public IMultiReaderUpdateCallBackHandler (IMultiReaderUpdateCallBack multiReaderUpdateCallBack){
        this.multiReaderUpdateCallBack = multiReaderUpdateCallBack;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodString = method + "";
        // The signature string is matched up to the parameter list, so a primitive boolean or a
        // boxed java.lang.Boolean parameter both match.
        if (null != multiReaderUpdateCallBack && methodString.contains("com.telpo.tps550.api.idcard.T2OReaderCallBack.updateComplete(")) {
            this.multiReaderUpdateCallBack.updateComplete((Boolean) args[0]);
        }
        return null;
    }
}
