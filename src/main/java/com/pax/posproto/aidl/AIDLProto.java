/*
 * Runs the ProtoProcessor exchange over an AIDLProxy, turning its negative return codes into
 * errors in the ProtoResult. init must run before any other call because it creates the proxy and
 * the strategy.
 */
package com.pax.posproto.aidl;

import androidx.annotation.Keep;

import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.ProtoProcessor;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.constant.ProtoErrors;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.filter.ProtoLogFilter;
import com.pax.posproto.strategy.StrategyFactory;

import java.util.List;

@Keep
public class AIDLProto extends ProtoProcessor {
    private int cmdListLen = 0;
    private AIDLProxy protoProxy;

    @Override
    public boolean connect(ProtoResult ret) {
        int connResult = protoProxy.connect();
        if (connResult < 0) {
            ret.errCode = connResult;
            // Only a negative connect code sets an error, so the result's success follows whatever
            // state ret already held.
            ret.errMsg = ProtoErrors.describe(connResult, "CONNECT ERROR");
        }
        return ret.isSuccess();
    }

    @Override
    public void disconnect() {
        protoProxy.disconnect();
    }

    @Override
    public void doSubCancel() {
        protoProxy.cancel();
    }

    @Override
    public synchronized void init(ProtoCfg protoCfg, ProtoCallback callback) {
        // The proxy is chosen from the AIDL connect channel before the base init runs.
        protoProxy = AIDLProxy.create(protoCfg.commCfg());
        super.init(protoCfg, callback);
        // Runs after super.init, so the commProxy handed on is the one in place once the base init
        // has run.
        protoProxy.setCommProxy(commProxy);
        // Strategy is chosen by protocol type together with the "aidl" transport.
        protoStrategy = StrategyFactory.create(protocolType, "aidl");
    }

    @Override
    public void preProcessCmd(List<String> cmdList) {
        cmdListLen = cmdList.size();
    }

    @Override
    public boolean readResponse(CommResponse response, ProtoResult ret) {
        int readRet = protoProxy.read(response);
        // Negative read codes become the error code with a fixed message. On success errCode is
        // reset to 0, and the body is the strategy's concatenation of the received text.
        if (readRet < 0) {
            ret.errCode = readRet;
            ret.errMsg = "RECV DATA ERROR";
            return false;
        }
        CommLog.d(CommLog.convert2Hex(ProtoLogFilter.maskLog(response.getRecvString(), 1, protocolType), 1));
        ret.errCode = 0;
        ret.body = protoStrategy.concatResponse(response.getRecvString());
        return true;
    }

    @Override
    public boolean sendRequest(CommRequest request, ProtoResult ret) {
        int writeRet = protoProxy.write(request);
        // A negative write code is stored with its description, and false stops processCmd before
        // any read.
        if (writeRet < 0) {
            ret.errCode = writeRet;
            ret.errMsg = ProtoErrors.describe(writeRet, "SEND DATA ERROR");
            return false;
        }
        return true;
    }
}
