/*
 * InvocationHandler that forwards a proxied IUpdateCallBack.updateComplete(boolean) call to the
 * wrapped callback, matching on the method's signature string. Other methods, or a null callback,
 * are ignored, and every call returns null.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IUpdateCallBackHandler implements InvocationHandler {

    public final IUpdateCallBack updateCallBack;

    public IUpdateCallBackHandler (IUpdateCallBack updateCallBack){
        this.updateCallBack = updateCallBack;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodString = method + "";
        if(null != updateCallBack && methodString.contains("com.common.callback.IUpdateCallBack.updateComplete(boolean)")) {
            this.updateCallBack.updateComplete((Boolean)args[0]);
        }
        return null;
    }
}
