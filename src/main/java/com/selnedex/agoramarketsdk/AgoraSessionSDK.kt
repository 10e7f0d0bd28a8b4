/*
 * Binds the calling app to the Agora Market app's client or store AIDL service and starts a
 * session on it. Each entry point builds an intent for the market package and binds with
 * BIND_AUTO_CREATE, passing a ConnectServiceAIDLListener wrapped in a ServiceConnect. When the
 * system connects, ServiceConnect stores the typed proxy in storeService or clientService and then
 * calls the listener. The listener calls startAsync with the API key and the caller's package
 * name. The returned BasicResponse sets isSessionActive and reports the outcome, either through a
 * StartSessionListener or by resuming a coroutine. All state lives in this singleton, so every
 * binding shares the same fields.
 */
package com.selnedex.agoramarketsdk

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.selnedex.agoramarketsdk.interfaces.ConnectServiceAIDLListener
import com.selnedex.agoramarketsdk.interfaces.StartSessionListener
import com.selnedex.agoramarketsdk.model.BasicResponse

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AgoraSessionSDK {
    private val TAG = "com.selnedex.agoramarketsdk.AgoraSessionSDK"

    /**
     * Set by start and startOnlyBind to the context the caller passed in.
     */
    @SuppressLint("StaticFieldLeak")
    var context:Context? = null
    /**
     * Written by ServiceConnect when a binding completes, and cleared when a service disconnects;
     * null means that service is not bound.
     */
    var storeService: IStoreAidlInterface? = null
    var clientService: IClientAidlInterface? = null
    /**
     * Both intents target this package, and setPackage makes them explicit, which Android requires
     * for bindService.
     */
    var AGORA_MARKET_PACKAGE_NAME : String = "com.selnedex.agoramarket.sabadell"
    /**
     * Set true by any successful startAsync result and by startOnlyBind's connection; nothing in
     * this object sets it back to false.
     */
    var isSessionActive: Boolean = false

    /**
     * Try to bind a Client Service without throwing a Client Session
     */
    private fun bindClientService(context: Context, connectionListener: ConnectServiceAIDLListener) : Boolean{
        // The action string together with setPackage selects the client service in the market
        // package.
        val intent = Intent("com.selnedex.agoramarket.services.ClientService")
        intent.setPackage(AGORA_MARKET_PACKAGE_NAME)

        // bindService returns false when the service can't be found or bound; then no connection
        // callback arrives, so every caller reports failure itself.
        return context.bindService(intent,
            ServiceConnect(SDKType.CLIENT_SDK, connectionListener), Context.BIND_AUTO_CREATE)
    }

    /**
     * Try to bind a Store Service without throwing a Store Session
     */
    private fun bindStoreService(context: Context, connectionListener: ConnectServiceAIDLListener) : Boolean {
        // Same as bindClientService, but for the store service action.
        val intent = Intent("com.selnedex.agoramarket.services.StoreService")
        intent.setPackage(AGORA_MARKET_PACKAGE_NAME)

        return context.bindService(intent,
            ServiceConnect(SDKType.STORE_SDK, connectionListener), Context.BIND_AUTO_CREATE)
    }

    /**
     * Check if a Session is Active
     */
    fun isActiveSession() = clientService != null && isSessionActive

    /**
     * CLIENT SERVICE
     * Check if Session exists otherwise create it
     */
    suspend fun requireClientService(context: Context, apiKey: String) = suspendCoroutine { continuation ->
        if (clientService != null) {
            // An existing proxy counts as success even if no session was started on it, for
            // example after startOnlyBind bound the client service.
            continuation.resume(true)
            return@suspendCoroutine
        }

        // The coroutine stays suspended until one of three paths resumes it: bind refused,
        // connection failure, or the startAsync result.
        val isBound = bindClientService(context, object: ConnectServiceAIDLListener {
            override fun onConnectionFailure() {
                continuation.resume(false)
                return
            }

            override fun onConnectionSuccess() {
                // Runs only after ServiceConnect has stored clientService, so the safe call finds
                // a proxy here.
                clientService?.startAsync(apiKey, context.packageName, object : IServiceResultListener.Stub() {
                    override fun sendResult(results: BasicResponse) {
                        if(results.success){
                            // The flag is set before resuming, so code after the await sees an
                            // active session.
                            isSessionActive = true
                            continuation.resume(true)
                        }else{
                            continuation.resume(false)
                        }
                    }
                })
            }
        })
        // A refused bind gets no callbacks, so without this resume the caller would stay
        // suspended.
        if (!isBound) {
            continuation.resume(false)
        }
    }

    /**
     * STORE SERVICE
     * Check if Session exists otherwise create it
     */
    suspend fun requireStoreService(context: Context, apiKey: String) = suspendCoroutine { continuation ->
        if (storeService != null) {
            continuation.resume(true)
            return@suspendCoroutine
        }

        // Same flow as requireClientService, but through the store binding and storeService.
        val isBound = bindStoreService(context, object: ConnectServiceAIDLListener {
            override fun onConnectionFailure() {
                continuation.resume(false)
                return
            }

            override fun onConnectionSuccess() {
                storeService?.startAsync(apiKey, context.packageName, object : IServiceResultListener.Stub() {
                    override fun sendResult(results: BasicResponse) {
                        if(results.success) {
                            // Store and client share this one flag, so success on either marks the
                            // session active.
                            isSessionActive = true
                            continuation.resume(true)
                        }else{
                            continuation.resume(false)
                        }
                    }
                })
            }
        })
        if (!isBound) {
            continuation.resume(false)
        }
    }


    /*
    Main method to start a session with the SDK
     */
    fun start(
        context: Context,
        apiKey: String,
        typeSDK: SDKType,
        startSessionListener: StartSessionListener
    ) {
        // Stored before validation, so even a rejected call replaces the saved context.
        this@AgoraSessionSDK.context = context

        // An empty key fails at once, without any bind attempt.
        if(apiKey.isEmpty()) {
            Log.e(TAG, "AGORA_API_KEY can't be empty")
            startSessionListener.onStartSessionFailure()
            return
        }

        //Try to bind a Service
        val isServiceRun = when (typeSDK) {
            // Each branch yields bindService's result, which becomes isServiceRun.
            SDKType.STORE_SDK -> {
                bindStoreService(
                    context,
                    object: ConnectServiceAIDLListener{
                        override fun onConnectionFailure() {
                            startSessionListener.onStartSessionFailure()
                            return
                        }

                        override fun onConnectionSuccess() {
                            Thread().run {
                                // The outcome reaches startSessionListener from the service's
                                // result callback, which for a stub called across processes
                                // arrives on a binder thread.
                                storeService?.startAsync(apiKey, context.packageName, object : IServiceResultListener.Stub() {
                                    override fun sendResult(results: BasicResponse) {
                                        if(results.success) {
                                            isSessionActive = true
                                            startSessionListener.onStartSessionSuccess()
                                        }else{
                                            startSessionListener.onStartSessionFailure()
                                        }
                                        return
                                    }
                                })
                            }

                        }
                    }
                )
            }
            // Mirrors the store branch, but uses the client binding and clientService.
            SDKType.CLIENT_SDK -> {
                bindClientService(
                    context,
                    object: ConnectServiceAIDLListener{
                        override fun onConnectionFailure() {
                            startSessionListener.onStartSessionFailure()
                            return
                        }

                        override fun onConnectionSuccess() {
                            Thread().run {
                                clientService?.startAsync(apiKey, context.packageName, object : IServiceResultListener.Stub() {
                                    override fun sendResult(results: BasicResponse) {
                                        if(results.success) {
                                            isSessionActive = true
                                            startSessionListener.onStartSessionSuccess()
                                        }else{
                                            startSessionListener.onStartSessionFailure()
                                        }
                                        return
                                    }
                                })
                            }

                        }
                    }
                )
            }
        }

        // Covers a refused bind, for which neither connection callback fires.
        if (!isServiceRun){
            startSessionListener.onStartSessionFailure()
        }
    }

    /**
     * Only bind a service, does not start it
     */
    fun startOnlyBind(
        context: Context,
        packageName: String,
        startSessionListener: StartSessionListener
    ) {
        AgoraSessionSDK.context = context
        if(packageName.isEmpty()) {
            Log.e(TAG, "packageName can't be empty")
            startSessionListener.onStartSessionFailure()
            return
        }
        // The check lowercases with the default locale, so any name containing "onboarding" in any
        // case passes, for example "com.x.OnBoardingApp". The name is only checked; the bind still
        // targets AGORA_MARKET_PACKAGE_NAME.
        if(!packageName.lowercase(Locale.getDefault()).contains("onboarding")) {
            Log.e(TAG, "packageName invalid")
            startSessionListener.onStartSessionFailure()
            return
        }

        val isBound = bindClientService(
            context,
            object: ConnectServiceAIDLListener{
                override fun onConnectionFailure() {
                    startSessionListener.onStartSessionFailure()
                    return
                }

                override fun onConnectionSuccess() {
                    // No startAsync call here: the connection alone marks the session active and
                    // reports success.
                    isSessionActive = true
                    startSessionListener.onStartSessionSuccess()
                }
            }
        )
        if (!isBound) {
            startSessionListener.onStartSessionFailure()
        }
    }

    /**
     * Bridges the system's ServiceConnection callbacks to a ConnectServiceAIDLListener; sdkType
     * decides which shared field receives the proxy.
     */
    internal class ServiceConnect(
        private val sdkType: SDKType,
        private val connectionListener: ConnectServiceAIDLListener
    ) : ServiceConnection {

        /**
         * asInterface wraps the binder in the typed proxy. The field is written before the
         * listener runs because the listener reads it.
         */
        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {

            when (sdkType) {
                SDKType.CLIENT_SDK -> {
                    clientService = IClientAidlInterface.Stub.asInterface(boundService)
                    connectionListener.onConnectionSuccess()
                }
                SDKType.STORE_SDK -> {
                    storeService = IStoreAidlInterface.Stub.asInterface(boundService)
                    connectionListener.onConnectionSuccess()
                }
            }
        }

        /**
         * Called when the bound service's process goes away. Both fields are cleared whatever the
         * sdkType, so a store disconnect also drops the client proxy; isSessionActive is left
         * unchanged.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            storeService = null
            clientService = null
        }
    }
}
