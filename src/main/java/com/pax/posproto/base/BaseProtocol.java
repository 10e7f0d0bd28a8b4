/*
 * Runs one command batch at a time over a communication proxy and turns its outcome into a
 * ProtoResult. init must be called first to create the proxy. process then sets isRunning, calls
 * the subclass's processCmd under PROCESS_LOCK, maps timeouts and errors to error codes, and
 * disconnects afterwards. Subclasses may submit background work through submitTaskSafely; for
 * non-AIDL links those tasks are awaited before disconnecting, and cancel lets a subclass abort
 * them through doSubCancel.
 */
package com.pax.posproto.base;

import com.pax.poscomm.POSComm;
import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.exception.TerminateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

public abstract class BaseProtocol implements Protocol {
    private final Object PROCESS_LOCK = new Object();
    private volatile boolean isRunning;
    private volatile boolean isCancel;
    private String commType;
    public ICommProxy commProxy;
    public ProtoCallback callback;
    public ProtoCfg.ProtocolType protocolType;
    public ArrayList<Future> subTasks = new ArrayList<>();
    public ExecutorService execService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(r);
            // Reuses the number from the default "Thread-N" name, e.g. "Thread-3" in a
            // NormalProtocol becomes "NormalProtocolThread-3".
            thread.setName(BaseProtocol.this.getClass().getSimpleName() + "Thread-" + thread.getName().split("-")[1]);
            return thread;
        }
    });

    @Override
    public synchronized void init(ProtoCfg cfg, ProtoCallback callback) {
        this.commType = cfg.commCfg().getType();
        commProxy = POSComm.newCachedProxy(cfg.commCfg());
        // A null callback is replaced by a no-op one, so later code can call it without a null
        // check.
        this.callback = callback == null ? new ProtoCallback() {
            @Override
            public void onProgress(String message) {
                // do nothing
            }
        } : callback;

        this.protocolType = cfg.protocolType();
    }

    @Override
    public final boolean isInit() {
        return commProxy != null;
    }

    @Override
    public final synchronized ProtoResult process(String command, int timeout) {
        return process(Collections.singletonList(command), timeout);
    }

    @Override
    public final synchronized ProtoResult process(List<String> commands, int timeout) {
        // If isRunning is already set, this returns errCode -1 with "PROCESS RUNNING" without
        // running the commands.
        if (isRunning) {
            CommLog.v("Previous task is processing");
            return createUnExpectedResult("PROCESS RUNNING");
        }
        isRunning = true;
        isCancel = false;

        ProtoResult result;
        try {
            synchronized (PROCESS_LOCK) {
                CommLog.v("Lock task");
                // A timeout of zero or less becomes Integer.MAX_VALUE, so process(cmd, 0)
                // effectively never times out.
                result = processCmd(commands, timeout <= 0 ? Integer.MAX_VALUE : timeout);
                CommLog.v("Unlock task");
                PROCESS_LOCK.notifyAll();
            }
        } catch (TimeoutException e) {
            CommLog.v("Process timeout");
            result = new ProtoResult();
            // Timeouts map to errCode -18 "TIME OUT"; any other exception maps to -1 "PROCESS
            // ERROR".
            result.errCode = -18;
            result.errMsg = "TIME OUT";
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            result = createUnExpectedResult(null);
        } finally {
            // Cleared first, so checkTerminated throws and submitTaskSafely refuses new work while
            // sub tasks drain.
            isRunning = false;
            CommLog.v("Waiting for task finish");
            // Only non-AIDL links wait for submitted sub tasks before disconnecting; AIDL
            // disconnects at once.
            if(!"AIDL".equals(commType)){
                synchronized (PROCESS_LOCK) {
                    waitSubTasks();
                    disconnect();
                }
            }else{
                disconnect();
            }
        }
        return result;
    }

    public abstract ProtoResult processCmd(List<String> dataList, int wholeTimeout) throws InterruptedException, ExecutionException, TimeoutException;

    public void disconnect() {
        commProxy.disconnect();
    }

    /***
     * terminate CURRENT task
     */
    @Override
    public final void cancel() {
        // isCancel stays set until the next process call resets it; doSubCancel runs only while a
        // task is active.
        isCancel = true;
        if (isRunning) {
            doSubCancel();
        }
    }

    public final boolean isCancel() {
        return isCancel;
    }

    /**
     * Throws TerminateException once process has left its running state, letting long sub tasks
     * stop.
     */
    public final void checkTerminated() throws TerminateException {
        if (!isRunning) {
            CommLog.v("check terminated");
            throw new TerminateException();
        }
    }

    public void doSubCancel() {

    }

    /**
     * Blocks on each unfinished future in turn, ignoring any failure, then clears the list.
     */
    public final void waitSubTasks() {
        if (subTasks.size() > 0) {
            for (Future future : subTasks) {
                try {
                    if (!future.isDone()) {
                        CommLog.v("Waiting for sub tasks");
                        future.get();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            subTasks.clear();
        }
    }

    /**
     * Returns false without submitting when no process is running or when submission throws.
     */
    public final boolean submitTaskSafely(Runnable runnable) {
        try {
            checkTerminated();
            return subTasks.add(execService.submit(runnable));
        } catch (Exception e) {
            CommLog.v("Ignore add sub task. " + e.getMessage());
            return false;
        }
    }

    public final ProtoResult createUnExpectedResult(String message) {
        ProtoResult result = new ProtoResult();
        result.errCode = -1;
        result.errMsg = StringUtils.isEmpty(message) ? "PROCESS ERROR" : message;
        return result;
    }
}
