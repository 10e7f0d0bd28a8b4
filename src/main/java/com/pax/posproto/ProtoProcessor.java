/*
 * Drives a command exchange: connect, then for each command send it and, unless it is a
 * continuation packet, read a response, within one overall timeout per command. Sends and reads
 * run as tasks on execService. Subclasses supply connect, sendRequest and readResponse, and set
 * protoStrategy, which frames ACK/NAK, cancel commands and progress reports. hookProgressIfNeeded
 * turns progress packets from the terminal into callback events and, for blocking statuses,
 * acknowledges them and may send commands the callback supplies. cancelFlag links processCmd and
 * sendCancelRequestIfNeeded so at most one cancel succeeds per run.
 */
package com.pax.posproto;

import androidx.annotation.Keep;

import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.base.BaseProtocol;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.entity.ReportStatus;
import com.pax.posproto.filter.ProtoLogFilter;
import com.pax.posproto.strategy.ProtoStrategy;
import com.pax.posproto.utils.ProtoCommUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 协议处理类
 */
@Keep
public abstract class ProtoProcessor extends BaseProtocol {
    /**
     * 取消标志初始值
     */
    public static final int CANCEL_INIT_VALUE = -1;
    /**
     * Must be set by the subclass during init; every framing, progress and cancel step reads it.
     */
    public ProtoStrategy protoStrategy;
    /**
     * Volatile because cancel requests and processCmd may run on different threads. -1 means
     * nothing sent yet this run, 0 means a cancel was written, -100 means the write failed.
     */
    private volatile int cancelFlag;

    /**
     * Reports the progress on a background task, then clears the hook command so a stale one is
     * not reused.
     */
    private void callbackProgress(final String progress) {
        submitTaskSafely(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
                callback.setHookCmd(null);
            }
        });
    }

    /**
     * Returns false when the packet carries no progress or its status code is not recognised, so
     * the caller handles it as an ordinary response. Returns true whenever it consumed the packet
     * as a progress report.
     */
    public final boolean hookProgressIfNeeded(final String recvString) {
        CommLog.print("hook resp:" + recvString);
        final String progress = protoStrategy.getProgress(recvString);
        if (StringUtils.isEmpty(progress)) {
            return false;
        }

        final String code = protoStrategy.getReportStatus(progress);
        CommLog.v("report status: " + code);
        ReportStatus reportStatus = ReportStatus.parse(code);

        if (null == reportStatus) {
            return false;
        }

        if (reportStatus.isDeprecated()) {
            callbackProgress(progress);
            return true;
        } else if (reportStatus.isBlock()) {
            // Built from the configured communication type; it carries the ACK and, for status 2,
            // each follow-up command.
            final CommRequest request = CommRequest.createRequest(commProxy.getCommCfg().getType());
            switch (reportStatus.statusCode) {
                // acknowledge, then report the progress
                case 1:
                    sendACK(request);
                    callbackProgress(progress);
                    break;
                // acknowledge, then wait for the callback to supply commands to send
                case 2:
                    sendACK(request);
                    submitTaskSafely(new Runnable() {
                        @SuppressWarnings("InfiniteLoopStatement")
                        @Override
                        public void run() {
                            callback.setHookCmd(null);
                            callback.onProgress(progress);
                            // poll until at least one command has been sent
                            boolean isBreak = false;
                            // Re-checks termination on each pass and reads the callback's command
                            // list until a non-empty batch arrives. Empty strings are dropped, and
                            // each remaining command is sent with its own result. The loop ends
                            // once at least one command has gone out.
                            do {
                                checkTerminated();
                                final ArrayList<String> cmds = callback.getHookCmds();
                                if (null != cmds && cmds.size() > 0) {
                                    // Clears the shared list before sending so the same batch is
                                    // not picked up again on the next pass.
                                    callback.setHookCmds(null);
                                    Iterator<String> it = cmds.iterator();
                                    while (it.hasNext()) {
                                        String cmd = it.next();
                                        if (StringUtils.isEmpty(cmd)) {
                                            it.remove();
                                            continue;
                                        }
                                        ProtoResult result = new ProtoResult();
                                        request.setData(cmd);
                                        CommLog.d(CommLog.convert2Hex(ProtoLogFilter.maskLog(cmd, 0, protocolType), 0));

                                        sendRequest(request, result);
                                        isBreak = true;
                                        it.remove();
                                    }
                                }
                            } while (!isBreak);
                        }
                    });
                    break;
                default:
                    // Other blocking status codes are consumed without an ACK or callback.
                    break;
            }
            return true;
        }

        // not block, only callback to user
        callbackProgress(progress);
        return true;
    }


    @Override
    public final ProtoResult processCmd(final List<String> cmdList, final int timeout) throws InterruptedException, ExecutionException, TimeoutException {
        // Resets the cancel state so a new run can send one cancel request.
        cancelFlag = CANCEL_INIT_VALUE;
        ProtoResult ret = new ProtoResult();
        CommLog.v("Start connect");
        if (connect(ret)) {
            String type = commProxy.getCommCfg().getType();
            final CommRequest request = CommRequest.createRequest(type);
            final CommResponse response = CommResponse.createResponse(type);
            preProcessCmd(cmdList); // 对命令进行预处理
            checkTerminated();
            CommLog.v("Processing command start");
            // A multi-packet command that is the only command still waits for a response (see the
            // continue below).
            final boolean isSingle = cmdList.size() == 1;
            for (int i = 0; i < cmdList.size(); i++) {
                String cmd = cmdList.get(i);
                cmd = protoStrategy.preProcessCmd(i, cmd, cmdList.size());
                // 预处理时出错直接终止处理
                if (null == cmd) {
                    ret.errCode = -336;
                    ret.errMsg = "BAD REQUEST";
                    return ret;
                }

                CommLog.d(CommLog.convert2Hex(ProtoLogFilter.maskLog(cmd, 0, protocolType), 0));
                request.setData(cmd);
                checkTerminated();
                Callable<Boolean> call = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return sendRequest(request, ret);
                    }
                };
                Future<Boolean> result;
                long start = System.currentTimeMillis();
                result = execService.submit(call);
                // A timeout of zero or less waits Integer.MAX_VALUE ms. If the send reports false,
                // ret already holds the subclass's error.
                if (!result.get(timeout > 0 ? timeout : Integer.MAX_VALUE, TimeUnit.MILLISECONDS)) {
                    return ret;
                }
                // Intermediate packets of a multi-packet request, in a list of more than one
                // command, get no response read; the next command is sent at once.
                if (!isSingle && ProtoCommUtils.isMultiRequestPackets(cmd)) {
                    continue;
                }
                checkTerminated();
                Callable<Boolean> callR = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return readResponse(response, ret);
                    }
                };
                Future<Boolean> resultR = execService.submit(callR);
                // Time left for the read is what the send did not use. For example, timeout 5000
                // with a 1200 ms send leaves t = 3800.
                int t = timeout - (int) (System.currentTimeMillis() - start);

                // Nothing left for the read means the command's budget is spent, so it fails
                // before waiting.
                if ((timeout > 0 && t <= 0)) {
                    throw new TimeoutException();
                }
                boolean isRead = resultR.get(timeout > 0 ? t : Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
                if (!isRead) {
                    return ret;
                }
                // A body shorter than 15 characters is treated as a receive error (-512). ret is
                // shared across commands, so a successful run returns the last response.
                if (ret.body.length() < 15) {
                    ret.errCode = -512;
                    ret.errMsg = "RECV DATA ERROR";
                    return ret;
                }
            }
            CommLog.v("Processing command end");
        }
        return ret;
    }

    /**
     * Writes the strategy's ACK over commProxy, reusing the caller's request, and returns the raw
     * write result.
     */
    public final int sendACK(CommRequest request) {
        request.setData(protoStrategy.getACK());
        CommLog.d(CommLog.convert2Hex(request.getData(), 0));
        return commProxy.write(request);
    }

    /**
     * 发送取消命令
     */
    public final int sendCancelRequestIfNeeded(boolean isCancel) {
        // Sends only if no cancel has succeeded this run, isCancel() reports a cancel is under
        // way, and the caller asks for one. Returns -1 when nothing was sent.
        if (cancelFlag != 0 && isCancel() && isCancel) {
            CommRequest request = CommRequest.createRequest(commProxy.getCommCfg().getType());
            String data = protoStrategy.packCancelCmd();
            // Subclasses may rewrite the packed cancel command. The log shows the command before
            // that rewrite.
            request.setData(handleCancelRequest(data));
            int ret = 0;
            CommLog.d(CommLog.convert2Hex(data, 0));

            if (commProxy.write(request) < 0) {
                ret = -100;
            }
            // Recording 0 blocks later cancels until processCmd resets the flag. After -100, a
            // cancel may be tried again.
            cancelFlag = ret;
            return ret;
        }

        return -1;
    }

    /**
     * Writes the strategy's NAK the same way sendACK writes the ACK.
     */
    public final int sendNAK(CommRequest request) {
        request.setData(protoStrategy.getNAK());
        CommLog.d(CommLog.convert2Hex(request.getData(), 0));
        return commProxy.write(request);
    }

    public abstract boolean connect(ProtoResult ret);

    /**
     * Default leaves the cancel command unchanged.
     */
    public String handleCancelRequest(String data) {
        return data;
    }

    /**
     * Hook called once with the whole list before any command is sent. The default does nothing.
     */
    public void preProcessCmd(List<String> cmdList) {
    }

    public abstract boolean sendRequest(CommRequest request, ProtoResult ret);

    public abstract boolean readResponse(CommResponse response, ProtoResult ret);
}
