/*
 * InvocationHandler that forwards calls on a dynamic proxy to an IDecodeReaderListener. It turns
 * the invoked Method into its signature string, and when either of two signatures matches, it
 * passes the first argument as a byte array to onRecvData. Every call returns null, and nothing is
 * forwarded when the listener is null.
 */
package com.common.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class IDecodeReaderListenerHandler implements InvocationHandler {

    public final IDecodeReaderListener decodeReaderListener;

    public IDecodeReaderListenerHandler (IDecodeReaderListener decodeReaderListener){
        this.decodeReaderListener = decodeReaderListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // dispatch by the proxied method's signature string
        String methodString = method + "";
        if(decodeReaderListener!=null) {
            // The service-side discoveryData and the local onRecvData both reach the same
            // callback.
            if (methodString.contains("com.telpo.tps550.api.hardreader.HardReaderListener.discoveryData(byte[])")) {
                decodeReaderListener.onRecvData((byte[]) args[0]);
            } else if (methodString.contains("com.common.callback.IDecodeReaderListener.onRecvData(byte[])")) {
                decodeReaderListener.onRecvData((byte[]) args[0]);
            }
        }
        return null;
    }
}
