/*
 * Transport wrapper for the AIDL channel. The base class delegates connect, disconnect, read and
 * write to the ICommProxy set through setCommProxy, which must happen before those calls. cancel
 * is the exception: it does not touch commProxy and instead signals the Handler.Callback from the
 * AIDL config.
 */
package com.pax.posproto.aidl;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.RestrictTo;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.base.ICommProxy;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.posproto.aidl.poslink.callback.PoslinkCallbackProxy;
import com.pax.posproto.aidl.poslink.normal.NormalProtocol;

public class AIDLProxy {
    public final CommCfg commCfg;
    public ICommProxy commProxy;

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public AIDLProxy(CommCfg commCfg) {
        this.commCfg = commCfg;
    }


    /**
     * Channel "poslink_callback" gives PoslinkCallbackProxy, "poslink" or an empty channel gives
     * NormalProtocol, and any other value gives this base class.
     */
    public static AIDLProxy create(CommCfg commCfg) {
        AIDLCfg aidlCfg = (AIDLCfg) commCfg.getConnectCfg();
        if ("poslink_callback".equals(aidlCfg.getConnectChannel())
                || "poslink".equals(aidlCfg.getConnectChannel())
                || aidlCfg.getConnectChannel().isEmpty()) {
            if ("poslink_callback".equals(aidlCfg.getConnectChannel())) {
                return new PoslinkCallbackProxy(commCfg);
            }
            return new NormalProtocol(commCfg);
        }
        return new AIDLProxy(commCfg);
    }

    public int connect() {
        return commProxy.connect();
    }

    public void disconnect() {
        commProxy.disconnect();
    }

    /**
     * Sends a message with what = -259 to the configured Handler.Callback. If none is set, the
     * call does nothing.
     */
    public void cancel() {
        AIDLCfg aidlCfg = (AIDLCfg) commCfg.getConnectCfg();
        Handler.Callback callback = aidlCfg.getCallback();
        if (null != callback) {
            Message msg = Message.obtain(null, -259);
            callback.handleMessage(msg);
        }
    }

    public final void setCommProxy(ICommProxy commProxy) {
        this.commProxy = commProxy;
    }

    public int write(CommRequest request) {
        return commProxy.write(request);
    }

    public int read(CommResponse response) {
        return commProxy.read(response);
    }

}
