/*
 * AIDL protocol that points the connection config at the "com.pax.us.std.poslink.aidl" action and
 * installs its own message callback in place of the one the config already held. On the first
 * connect, a CallbackMessageHandler is built around that original callback, and incoming messages
 * are forwarded to it.
 */
package com.pax.posproto.aidl.poslink.normal;

import android.os.Handler;
import android.os.Message;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.AidlProtocolBase;
import com.pax.posproto.aidl.poslink.callback.CallbackMessageHandler;

import java.lang.ref.WeakReference;

public class NormalProtocol extends AidlProtocolBase {

    public CallbackMessageHandler callbackHandler;
    public final Handler.Callback callback;

    public NormalProtocol(CommCfg commCfg) {
        super(commCfg);
        // The connect config must be an AIDLCfg, or this cast throws.
        AIDLCfg context = (AIDLCfg)commCfg.getConnectCfg();
        context.setAction("com.pax.us.std.poslink.aidl");
        callback = context.getCallback();
        context.setCallback(new NormalMessageCallback(this));
    }

    public static class NormalMessageCallback implements Handler.Callback {
        /**
         * Weak, so the config's callback does not keep this protocol reachable.
         */
        public final WeakReference<NormalProtocol> owner;
        public NormalMessageCallback(NormalProtocol self){
            owner = new WeakReference<>(self);
        }

        @Override
        public boolean handleMessage(Message msg) {
            CommLog.print("AIDLNormalCallback:" + msg.what);
            NormalProtocol instance = owner.get();
            // Messages that arrive before the first connect, or after this protocol is collected,
            // return false as unhandled.
            if(instance != null && getCallbackHandler(instance) != null)
                return getCallbackHandler(instance).handleMessage(msg);
            else
                return false;
        }
    }

    public static CallbackMessageHandler getCallbackHandler(NormalProtocol instance) {
        return instance.callbackHandler;
    }

    @Override
    public int connect(){
        if(callbackHandler == null) this.callbackHandler = new CallbackMessageHandler(this.callback);
        return super.connect();
    }
}
