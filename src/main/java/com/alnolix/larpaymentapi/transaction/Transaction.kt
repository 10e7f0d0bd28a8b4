/*
 * Binds to a payment service in another app package over AIDL, sends transaction requests to it as
 * JSON and hands JSON results back to a registered listener. connectService starts the bind, and
 * when the system calls onServiceConnected the binder proxy is stored, connected becomes true and
 * a result callback is registered with the service. start serializes its input with the shared
 * gson, and results arriving on that callback are parsed into TransactionResult and forwarded.
 * Calls go in this order: connect, register a listener, wait for connected, then start, with
 * disconnectService unbinding and clearing the state.
 */
package com.alnolix.larpaymentapi.transaction

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.alnolix.lardaidllib.LarPaymentLibInterface
import com.alnolix.lardaidllib.LarPaymentLibInterfaceListener
import com.alnolix.larpaymentapi.transaction.data.BigDecimalAdapter
import com.alnolix.larpaymentapi.transaction.data.TransactionInputData
import com.alnolix.larpaymentapi.transaction.data.TransactionResult
import java.math.BigDecimal

class Transaction(
    private val context: Context
) {
    private var service: LarPaymentLibInterface? = null
    private var serviceConnection: RemoteServiceConnection? = null
    private var iTransactionDoneListener: ITransactionDoneListener? = null

    var connected: Boolean = false

    fun connectService() {
        // Setting the package makes this an explicit bind, and BIND_AUTO_CREATE creates the
        // service if it is not running; the boolean from bindService is not read.
        Intent("com.alnolix.larpaymentmodule.aidlservice.AidlService")
            .apply { setPackage("com.alnolix.larpaymentmodule") }
            .let {
                serviceConnection = RemoteServiceConnection()
                context.bindService(it, serviceConnection!!, Context.BIND_AUTO_CREATE)
            }
    }

    fun disconnectService() {
        serviceConnection?.let { context.unbindService(it) }
        serviceConnection = null
        service = null
        connected = false
    }

    fun registerTransactionDoneListener(iTransactionDoneListener: ITransactionDoneListener) {
        this.iTransactionDoneListener = iTransactionDoneListener
    }

    /**
     * Does nothing while service is null, before onServiceConnected or after a disconnect; the
     * outcome arrives only through the callback.
     */
    fun start(transactionInputData: TransactionInputData) {
        gson
            .toJson(transactionInputData)
            .let {
                service?.startTransaction(it)
            }
    }

    fun unregisterTransactionDoneListener() {
        iTransactionDoneListener = null
    }

    inner class TransactionResultListener: LarPaymentLibInterfaceListener.Stub() {
        /**
         * Runs on a binder thread. A listener must be registered before any result arrives, or
         * the result is dropped.
         */
        override fun onCallbackFinish(r: String?) {
            gson
                .fromJson(r, TransactionResult::class.java)
                .let {
                    iTransactionDoneListener?.onTransactionDone(transactionResult = it)
                }
        }
    }

    inner class RemoteServiceConnection: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            service = LarPaymentLibInterface.Stub.asInterface(boundService)
            connected = true
            // Runs on every connect, so a rebind registers a fresh callback with the new proxy.
            service?.registerCallback(TransactionResultListener())
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            connected = false
            service?.unregisterCallback(TransactionResultListener())
        }
    }

    companion object {
        /**
         * Built once on first use and shared by every Transaction, so requests and results use the
         * same BigDecimal handling.
         */
        val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(BigDecimal::class.java, BigDecimalAdapter())
                .create()
        }
    }
}
