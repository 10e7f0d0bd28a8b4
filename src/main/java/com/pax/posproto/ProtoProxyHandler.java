/*
 * Wraps a Protocol in a dynamic proxy whose handler refuses, on the Android main thread, any call
 * isProcessResult accepts for its name and return type. Such a call returns a ProtoResult with
 * errCode -1 and does not run. Other calls go to the base handler.
 */
package com.pax.posproto;

import android.os.Looper;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.base.Protocol;
import com.pax.posproto.base.ProtocolInvocationHandler;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;

import java.lang.reflect.Method;

public class ProtoProxyHandler extends ProtocolInvocationHandler {
    public ProtoProxyHandler(Protocol protocol) {
        super();
        // Sets the inherited field that the base invoke dispatches to.
        this.protocol = protocol;
    }

    public static <T extends IProtocol> T createProtocol(ProtoCfg protoCfg) {
        return createProtocolWithCallback(protoCfg, null);
    }

    /**
     * Builds the concrete Protocol with the two-argument createProtocol, then wraps it so every
     * call goes through invoke.
     */
    public static <T extends IProtocol> T createProtocolWithCallback(ProtoCfg protoCfg, ProtoCallback callback) {
        Protocol protocol = createProtocol(protoCfg, callback);
        return newProxy(protocol, new ProtoProxyHandler(protocol));
    }

    public static boolean isMainThread() {
        Thread current = Thread.currentThread();
        // Compares the current thread with the thread of the main Looper.
        return current == Looper.getMainLooper().getThread();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String methodName = method.getName();
        final String returnName = method.getReturnType().getName();

        if (isProcessResult(methodName, returnName) && isMainThread()) {
            ProtoResult protoResult = new ProtoResult();
            protoResult.errCode = -1;
            protoResult.errMsg = "Cannot Run in Main Thread.";
            CommLog.v("Cannot Run in Main Thread.");
            return protoResult;
        }

        return super.invoke(proxy, method, args);
    }
}
