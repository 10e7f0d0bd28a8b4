/*
 * Dynamic-proxy handler that runs Protocol calls on a worker pool while the caller blocks for the
 * result. invoke first checks that the protocol is initialised and returns a "NOT INIT"
 * ProtoResult or null if not. Otherwise, invokeOnWorker executes the method on a POSProtoThread
 * and logs failed process results. createProtocol builds and initialises a protocol for the
 * configured comm type, and newProxy wraps it behind the Protocol interface.
 */
package com.pax.posproto.base;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.utils.ProtoCommUtils;
import com.pax.posproto.utils.ProtoUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public abstract class ProtocolInvocationHandler implements InvocationHandler {

    public ExecutorService executor;
    /**
     * Must be assigned before the first proxied call, since invoke reads it immediately.
     */
    public Protocol protocol;

    public ProtocolInvocationHandler() {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("POSProtoThread-" + thread.getName().split("-")[1]);
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }
        });
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (!protocol.isInit()) {
            String returnType = method.getReturnType().getName();
            // Methods returning ProtoResult get errCode -16 "NOT INIT"; any other method returns
            // null without running.
            if (ProtoResult.class.getName().equals(returnType)) {
                ProtoResult result = new ProtoResult();
                result.errCode = -16;
                result.errMsg = "NOT INIT";
                CommLog.v(result.errMsg);
                return result;
            }
            return null;
        }
        return invokeOnWorker(method, args);
    }

    public final Object invokeOnWorker(final Method method, final Object[] args) {
        Callable<Object> call = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final String methodName = method.getName();
                final String prefixFormat = "[----%s" + methodName + "----]";
                String returnType = method.getReturnType().getName();
                Object result;
                try {
                    CommLog.i(String.format(prefixFormat, "Start "));
                    // Exceptions, including the InvocationTargetException from the target, are
                    // wrapped and resurface as an ExecutionException from future.get.
                    result = method.invoke(protocol, args);
                    logResult(ProtocolInvocationHandler.this, methodName, returnType, result);
                } catch (Exception e) {
                    throw new Exception(e);
                } finally {
                    CommLog.i(String.format(prefixFormat, "Finish "));
                }
                return result;
            }
        };

        Future future = executor.submit(call);
        try {
            // The caller blocks until the worker finishes, so the call is synchronous even though
            // it runs on another thread.
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            // Failures and interrupts become errCode -1 with the exception's localized message.
            CommLog.exceptionLog(e);
            ProtoResult result = new ProtoResult();
            result.errCode = -1;
            result.errMsg = e.getLocalizedMessage();
            return result;
        }
    }

    public static void logResult(ProtocolInvocationHandler invocationHandler, String methodName, String returnType,
                                  Object result) {
        invocationHandler.logIfFailed(methodName, returnType, result);
    }

    public final boolean isProcessResult(String methodName, String returnType) {
        return "process".equals(methodName) && ProtoResult.class.getName().equals(returnType);
    }

    /**
     * Only process calls returning ProtoResult are checked; a result that is not successful is
     * logged at debug level.
     */
    public final void logIfFailed(String methodName, String returnType, Object result) {
        if (isProcessResult(methodName, returnType)) {
            ProtoResult protoResult = (ProtoResult) result;
            if (!protoResult.isSuccess()) {
                logDebug(methodName, "failed: " + protoResult.errMsg);
            }
        }
    }

    public final void logDebug(String key, Object msg) {
        CommLog.d(key + " " + msg);
    }

    public static <T extends Protocol> T createProtocol(ProtoCfg cfg, ProtoCallback callback) {
        String commType = cfg.commCfg().getType();
        CommLog.i("[----Start create '" + commType + "' protocol----]");
        // Throws IllegalArgumentException when no protocol matches the converted comm type;
        // otherwise init runs before the protocol is returned.
        Protocol protocol = ProtoCommUtils.getProto(ProtoUtils.convertProtoType(commType));
        if (protocol == null) {
            throw new IllegalArgumentException("CommType not supported");
        }
        protocol.init(cfg, callback);
        CommLog.i("[----Finish create '" + commType + "' protocol----]");
        return (T) protocol;
    }

    public static <T extends IProtocol> T newProxy(Protocol protocol, InvocationHandler invocationHandler) {
        // The proxy implements only Protocol, so T must be Protocol or one of its supertypes, or
        // the cast fails at the call site.
        return (T) Proxy.newProxyInstance(protocol.getClass().getClassLoader(), new Class[]{Protocol.class},
                invocationHandler);
    }
}
