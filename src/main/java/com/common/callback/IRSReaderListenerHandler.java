/*
 * InvocationHandler that forwards a proxied IRSReaderListener.onRecvData(byte[]) call to the
 * wrapped listener, matching on the method's signature string. Any other method, or a null
 * listener, is ignored, and null is returned.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IRSReaderListenerHandler implements InvocationHandler {

    public final IRSReaderListener rsReaderListener;

    public IRSReaderListenerHandler (IRSReaderListener rsReaderListener){
        this.rsReaderListener = rsReaderListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodString = method + "";
        if (null != rsReaderListener && methodString.contains("com.common.callback.IRSReaderListener.onRecvData(byte[])")) {
            this.rsReaderListener.onRecvData((byte[]) args[0]);
        }
        return null;
    }
}
