/*
 * Connects to a separate printer service over Android Messenger IPC and turns its asynchronous
 * replies into blocking calls. setPrinterService binds by explicit component; onServiceConnected
 * registers mClientMessenger with the service, then sets mBound under boundCondition, which
 * waitToBeBound waits on. Each request sends a Message and blocks the caller on the lock of a
 * response holder until IncomingHandler stores the reply in that holder and notifies. Connection
 * and attribute requests share single holders and reply on handlerThread. Commands and print jobs
 * each start their own HandlerThread, whose random name is the key of their holder in mapSendCmd
 * or mapSendPrint. Callers are expected to bind and wait for the binding before sending requests.
 */
package com.alnolix.tetra.libprinter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.os.RemoteException
import android.print.PrintAttributes
import android.util.Log

import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadLocalRandom

/**
 * mCtx is used only to bind and unbind the service connection.
 */
class IngenicoPrintManagerImpl(private val mCtx: Context) {

    /**
     * Message "what" codes exchanged with the service, plus integer result codes.
     * convertErrorToString matches these results by literal value, so changing a value here also
     * needs its branch there changed.
     */
    companion object {
        const val PRINTER_IS_CONNECTED = 1
        const val GET_PRINT_ATTRIBUTES = 2
        const val UNPAIRING = 5
        const val PAIRING = 6
        const val GET_STATUS = 7
        /**
         * Sent once on connection, so the service holds mClientMessenger as the reply target for
         * messages such as BROADCAST_EVENT.
         */
        const val REGISTER_CLIENT_MESSENGER = 8
        const val BROADCAST_EVENT = 9

        /**
         * error codes
         */
        const val ERROR_TIMEOUT = -300
        const val ERROR_NO_PRINTER_PAIRED = -301
        const val ERROR_NOT_BOUND = -401
        const val ERROR_PDF_IS_INVALID = -402
        const val ERROR_MESSENGER_NULL = -403
        const val ERROR_CUT_PAPER_OUT_OF_BOUND = -404
        const val ERROR_PAGE_NOT_IN_DOCUMENT = -500
        const val ERROR_STORAGE_PERMISSION_NOT_GRANTED = -501
        const val ERROR_WITH_PDF_FILE = -502
        const val ERROR_UNKNOWN_ERROR = -10000
        const val ERROR_OUT_OF_PAPER = -100
        const val ERROR_DOOR_OPENED = -101
        const val ERROR_PRINTER_NOT_CONNECTED = -102
        const val ERROR_NO_ERROR = 0

        const val ERROR_INVALID_PRINTER_MODE = -400

        const val ERROR_NO_RESPONSE_AFTER_PRINT_REQUEST = -200
        const val ERROR_PRINTER_BUSY = -201
        const val SEND_PRINT_JOB_TEST = 666
        const val SEND_PRINT_JOB = 3
        const val SEND_CMD = 4

        const val SEND_PRINT_JOB_NO_CUT = 10
    }

    val TAG = "LibPrinterService"
    /**
     * java.lang.Object is used because Kotlin's Any exposes no wait or notifyAll.
     */
    var boundCondition = java.lang.Object()
    /**
     * Set on connect and cleared on disconnect. Each request checks it for null before sending.
     */
    internal var mServiceMessenger: Messenger? = null
    /**
     * Only onServiceConnected sets this to true. Request methods return their not-bound result
     * early while it is false.
     */
    var mBound = false
    /**
     * Called on handlerThread when a BROADCAST_EVENT arrives. It stays null until setListener is
     * called.
     */
    var mListener: ChangedEventListener? = null
    /** Connection to the printer service.  */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.i(TAG, "onServiceConnected() - Connection")
            mServiceMessenger = Messenger(service)
            try {
                // A RemoteException here is swallowed, so mBound still becomes true even if
                // registration failed.
                val msg = Message.obtain(null, REGISTER_CLIENT_MESSENGER)
                msg.replyTo = mClientMessenger
                mServiceMessenger!!.send(msg)

            } catch (e: RemoteException) {
            }
            // mBound is set inside the monitor before notifyAll, so a thread woken in
            // waitToBeBound reads true.
            synchronized(boundCondition) {
                mBound = true
                boundCondition.notifyAll()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mServiceMessenger = null
            // Callers that are already blocked on a reply lock are woken here after a disconnect.
            synchronized(responseIsConnected.lock) {
                responseIsConnected.status = false
                responseIsConnected.lock.notifyAll()
            }
            // Attribute waiters wake with the holder unchanged, so they return whatever attributes
            // were stored last, or null if none ever were.
            synchronized(responseGetAttributes.lock) { responseGetAttributes.lock.notifyAll() }
            // Command waiters wake with the holder's initial empty Bundle as their answer.
            for (response in mapSendCmd.values) {
                synchronized(response.lock) { response.lock.notifyAll() }
            }
            for (response in mapSendPrint.values) {
                synchronized(response.lock) {
                    // Each print waiter receives -200, which convertErrorToString reports as
                    // "Error Tetra Unresponsive".
                    response.answer = ERROR_NO_RESPONSE_AFTER_PRINT_REQUEST
                    response.lock.notifyAll()
                }
            }
            // From here, requests return their not-bound results until onServiceConnected runs
            // again.
            mBound = false
            Log.e(TAG, "onServiceDisconnected, unexpected disconnection")
        }
    }
    /**
     * Single holders: concurrent calls of the same kind share one lock and one result field.
     */
    private var responseIsConnected = ResponseIsConnected()
    private var responseGetAttributes = ResponseGetAttributes()
    /**
     * Keyed by the name of the per-call reply thread, which is also the name the handler reads
     * back.
     */
    private var mapSendCmd = ConcurrentHashMap<String, ResponseSendCmd>()
    private var mapSendPrint = ConcurrentHashMap<String, ResponseSendPrint>()
    /**
     * Filled by the handler when a PAIRING reply arrives.
     */
    private var responsePairingAdd = ResponsePairingAdd()
    /**
     * Supplies the looper for mClientMessenger, so connection, attribute and broadcast replies run
     * off the caller's thread.
     */
    private val handlerThread = HandlerThread("IPChandlerThread")
    init {
        // the looper must exist before the handler is created
        handlerThread.start()
    }
    private val handler = IncomingHandler(handlerThread)
    /**
     * Reply target for the registration, connection and attribute requests.
     */
    private var mClientMessenger: Messenger = Messenger(handler)

    /**
     * Bind to the instanciated service
     */
    fun setPrinterService(name: String) {

        // Does nothing while already bound. Binding completes asynchronously, so callers then use
        // waitToBeBound.
        if(!mBound) {
            val service = "com.alnolix.service.ingenicoprinterservice".plus(".ApiService")
            Intent().apply {
                component = ComponentName(
                        "com.alnolix.service.ingenicoprinterservice",
                        service
                )
                // The intent action is the given name lowercased with the default locale, for
                // example "Print" becomes "print".
                action = name.lowercase(java.util.Locale.getDefault())
                mCtx.bindService(this, mConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /** waits up to timeOut ms for the service to be bound
     * return false if not bound
     * return true if bound
     */
    fun waitToBeBound(timeOut: Long): Boolean {
        Log.i(TAG, "Wait to be bound, mBound = $mBound")
        // When not yet bound, it waits once and then reports mBound, whether it was woken by a
        // notify or by the timeout. A timeOut of 0 waits without limit, as Object.wait defines.
        if (mBound) {
            return true
        }
        else {
            synchronized(boundCondition) { boundCondition.wait(timeOut) }
            return mBound
        }
    }

    /**
     * unbind from the instanciated service
     */
    fun releasePrinterService() {
        Log.i(TAG, "releasePrinterService() - start mBound = $mBound")
        // Unbinds only while mBound is true.
        if (mBound) {
            mCtx.unbindService(mConnection)
            mBound = false
        }
        Log.i(TAG, "releasePrinterService()- false mBound = $mBound")
    }

    /**
     *
     * Return true if a printer is connected otherwise return false
     *
     */
    fun isConnectedToPrinter(): Boolean {
        Log.i(TAG, "isConnectedToPrinter()")
        var status = false
        // Returns false without contacting the service when unbound or when mServiceMessenger is
        // null.
        if (!mBound) {
            return status
        }
        val msg = Message.obtain(null, PRINTER_IS_CONNECTED, 0, 0)
        msg.replyTo = mClientMessenger
        if (mServiceMessenger != null) {
            // The message is sent while holding the lock, and the handler must take the same lock
            // to notify. So a fast reply cannot be notified before this thread starts waiting, and
            // wait releases the lock in the meantime.
            synchronized(responseIsConnected.lock){
                mServiceMessenger!!.send(msg)
                // The wait is unbounded. A missing reply blocks the caller until a disconnect. A notify sent
                // for another request on this shared lock would also wake it with a stale status.
                responseIsConnected.lock.wait()
            }
            status = responseIsConnected.status // set by the handler when the reply arrives
        }
        return status
    }

    /**
     * ask the instanciated service its printer attributes
     *
     * @return a PrintAttributes, or null if not bound or none was received
     */
    fun getPrinterAttributes(): PrintAttributes? {
        Log.i(TAG, "getPrinterAttributes()")
        if (!mBound) {
            return null
        }
        val msg = Message.obtain(null, GET_PRINT_ATTRIBUTES, 0, 0)
        msg.replyTo = mClientMessenger
        if (mServiceMessenger != null) {
            synchronized(responseGetAttributes.lock){
                mServiceMessenger!!.send(msg)
                responseGetAttributes.lock.wait()
            }
            // The holder is reused across calls, so attributes received by an earlier call remain
            // here.
            if (responseGetAttributes.attributes != null) {
                return responseGetAttributes.attributes
            }
        }
        return null
    }

    /**
     * send a raw command to the service and return its answer
     *
     */
    fun sendCmd(cmd: ByteArray): Bundle {
        Log.i(TAG, "sendCmd()")
        // This one Bundle is either returned as the not-bound result, with "msg", "paperOk" and
        // "doorOpened" all false, or carries the command under "cmd".
        val bundle = Bundle()
        var status = Bundle()
        if (!mBound) {
            bundle.putBoolean("msg", false)
            bundle.putBoolean("paperOk", false)
            bundle.putBoolean("doorOpened", false)
            return bundle
        }

        bundle.putByteArray("cmd", cmd)
        val msg = Message.obtain(null, SEND_CMD, bundle)


        // The random int becomes both the map key and the reply thread's name, for example
        // "-1234". The handler finds the holder through that name.
        val sendCmdKey = ThreadLocalRandom.current().nextInt().toString()
        val thread = HandlerThread(sendCmdKey)
        Log.i(TAG, "sendCmd() - start thread: $thread")
        thread.start()

        // A separate reply thread per call lets concurrent commands each find their own holder.
        msg.replyTo = Messenger(IncomingHandler(thread)) // the reply is handled on the thread created here

        if (mServiceMessenger != null) {

            // The holder is inserted before sending, so it exists by the time the reply reaches
            // the handler.
            mapSendCmd[sendCmdKey] = ResponseSendCmd()
            synchronized(mapSendCmd[sendCmdKey]!!.lock) {

                mServiceMessenger!!.send(msg)
                // This waits with no timeout. If the service never answers, the caller blocks
                // until the service disconnects.
                mapSendCmd[sendCmdKey]!!.lock.wait()
            }
            Log.i(TAG, "sendCmd() - free ! thread: " + thread)
            // This is the service's reply Bundle, or the holder's initial empty Bundle if the call
            // was woken by a disconnect.
            status = mapSendCmd[sendCmdKey]!!.answer


            Log.i(TAG, "sendCmd() - clean map $sendCmdKey !, thread: $thread")
            // The entry is removed and the reply thread is stopped once the answer has been read.
            mapSendCmd.remove(sendCmdKey)
            Log.i(TAG, "sendCmd() - map size: " + mapSendCmd.size + " quit Thread !, thread: " + thread)
            thread.quit()

        }
        // If mServiceMessenger was null, this is still the empty Bundle created above.
        return status
    }

    /**
     * Send a pdf file to the printer service, with a single cut at offset 72
     *
     * @param pdf
     *      pdf file to be transfer
     *
     * @return a readable description of the result
     */
    fun print(pdf: File): String {
        // Default cut parameter : single cut
        Log.i(TAG, "print() basic - ${pdf.absolutePath}, thread: ${Thread.currentThread() }")
        // Offset 72 falls inside the 0..255 range that print(pdf, param) accepts.
        val defaultPrint = PrintParameters().apply {
            cutPaper = true
            cutOffSet = 72
        }
        return convertErrorToString(print(pdf, defaultPrint))
    }

    /**
     * Send a pdf file to the printer service
     *
     * @param pdf
     *      pdf file to be transfer
     *
     * @param param
     *      specific parameter to customer the print
     *
     * @return error or sucess . See ERROR_CODE
     */
    fun print(pdf: File, param: PrintParameters): Int {
        Log.i(TAG, "print() param - ${pdf.absolutePath}, thread: ${Thread.currentThread()}")
        if (!mBound) {
            return ERROR_NOT_BOUND
        }
        // Checks run in order: binding, PDF validity, then cut offset. For example, a valid PDF
        // with cutOffSet 300 returns -404, shown as "Cut Offset must be between 0 and 255".
        if (!testPdfIsValid(pdf)) {
            return ERROR_PDF_IS_INVALID
        }
        // test if the cutoff out of boundry
        if (param.cutOffSet !in 0..255 ) {
            return ERROR_CUT_PAPER_OUT_OF_BOUND
        }

        // Only the absolute path is sent, not the file contents.
        val request = PrintRequest().apply {
            pdfPath = pdf.absolutePath
            this.param = param
        }

        val msg = Message.obtain(null, SEND_PRINT_JOB).apply {
            // The service reads the request from the message data under "key".
            data.putParcelable("key", request)
        }
        val sendPrintKey = ThreadLocalRandom.current().nextInt().toString()
        val thread = HandlerThread(sendPrintKey)
        Log.i(TAG, "print() - start thread: $thread")
        thread.start()

        msg.replyTo = Messenger(IncomingHandler(thread)) // the reply is handled on the thread created here

        return if (mServiceMessenger != null) {
            mapSendPrint[sendPrintKey] = ResponseSendPrint()
            synchronized(mapSendPrint[sendPrintKey]!!.lock){
                mServiceMessenger!!.send(msg)
                // Waits with no timeout. A disconnect wakes it with -200 already stored.
                mapSendPrint[sendPrintKey]!!.lock.wait()
            }

            // The service's int from the reply's "cmd" entry, returned unchanged.
            val error = mapSendPrint[sendPrintKey]!!.answer
            mapSendPrint.remove(sendPrintKey)
            thread.quit()
            error
        }
        else {
            // convertErrorToString has no branch for -403, so printNoCut and print(pdf) report
            // "Unknown Code Error: -403".
            ERROR_MESSENGER_NULL
        }
    }

    fun printNoCut(pdf: File): String {
        Log.i(TAG, "printNoCut() - ${pdf.absolutePath}, thread: ${Thread.currentThread()}")
        // No cut
        val print = PrintParameters().apply {
            cutPaper = false
            cutOffSet = 0
        }
        return convertErrorToString(print(pdf, print))
    }


    /**
     * No pairing is performed here
     *
     * @return bundle with status 0
     */
    fun pairAndAddPrinter(): Bundle {
        // Returns without contacting the service.
        val bundle = Bundle()
        bundle.putInt("status", 0)
        return bundle
    }

    fun unpairing() {
    }

    /**
     * Set an event listener. Warn sending this event might not happen/be implmented
     * This is to prevent from having to poll the printer status all the time
     */
    fun setListener(listener: ChangedEventListener) {
        mListener = listener
    }

    /**
     * Check if Pdf file can be opened by the pdf renderer
     */
    private fun testPdfIsValid(pdf: File): Boolean {
        // FileNotFoundException from open is an IOException and yields false. Any other exception
        // reaches the caller of print.
        return try {
            val fileDescriptor: ParcelFileDescriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)
            return if (fileDescriptor.fileDescriptor.valid()) {
                // Constructing the renderer is the actual check: it throws IOException when the
                // file cannot be opened as a PDF.
                val renderer = PdfRenderer(fileDescriptor)
                fileDescriptor.close()
                renderer.close()
                true
            } else
                false
        }
        catch (e: IOException) {
            Log.e(TAG, "PDF exception: " + e.message)
            false
        }
    }

    private fun convertErrorToString(error: Int): String {
        // Branches use literal values that mirror the constants. -200 and -201 share one text, as
        // do -500 and -502.
        return when(error) {
            0 -> "Print Successful"
            -102 -> "Printer Not Connected"
            -101 -> "Error Door Opened"
            -100 -> "Error Out of Paper"
            -201, -200-> "Error Tetra Unresponsive"
            -300 -> "Error TimeOut"
            -301 -> "Error Ble Printer not Paired"
            -500, -502 -> "Error Processing Document"
            // binding errors
            -401 -> "Error With Binding"
            -402 -> "Error Pdf File is Invalid"
            -501 -> "Error Storage Permission Not Granted"
            -404 -> "Cut Offset must be between 0 and 255"
            -400 -> "Invalid Printer Mode"
            -10000 -> "Unknown Error"
            else -> "Unknown Code Error: $error"
        }
    }

    /**
     * Runs on the looper of the given thread. The instance on handlerThread receives broadcast,
     * connection and attribute replies, while per-call instances receive command and print
     * replies.
     */
    inner class IncomingHandler(thr: HandlerThread) : Handler(thr.looper){
        /*
        Handles the service replies on the looper of the given thread
        */
        override fun handleMessage(msg: Message) {
            Log.i(TAG,"Message received from PrinterService ${msg.what} and thread: ${ Thread.currentThread() }")

            when (msg.what) {
                BROADCAST_EVENT -> {
                    // The message object must be a Bundle. Missing keys read as false, following
                    // Bundle.getBoolean.
                    val dataMsg = msg.obj as Bundle
                    val statusPrinter = ChangedEventListener.StatusPrinter()
                    statusPrinter.setConnected(dataMsg.getBoolean("connected"))
                    statusPrinter.setBatteryLow(dataMsg.getBoolean("batteryLow"))
                    statusPrinter.setPrinting(dataMsg.getBoolean("printing"))
                    statusPrinter.setPaperOk(dataMsg.getBoolean("paperOK"))
                    statusPrinter.setOutOfOrder(dataMsg.getBoolean("outOfOrder"))
                    mListener?.onStatusChange(statusPrinter)
                }
                PRINTER_IS_CONNECTED -> {
                    val dataReceim = msg.obj as Bundle
                    // The status is stored before notifyAll, so the woken caller reads the new
                    // value.
                    responseIsConnected.status = dataReceim.getBoolean("isConnected")

                    synchronized(responseIsConnected.lock) {
                        responseIsConnected.lock.notifyAll()
                    }
                }
                GET_PRINT_ATTRIBUTES -> {
                    responseGetAttributes.attributes = msg.obj as PrintAttributes
                    synchronized(responseGetAttributes.lock) {
                        responseGetAttributes.lock.notifyAll()
                    }

                }
                SEND_CMD -> {
                    // This relies on the reply arriving on the per-call thread whose name is the
                    // key. A SEND_CMD reply delivered on any other thread finds no entry, and the
                    // !! throws.
                    val thread = Thread.currentThread() // the reply thread's name is the map key
                    val name = thread.name

                    Log.i(TAG, "Message received size of map = " + mapSendCmd.size + ", looking for " + name)
                    mapSendCmd[name]!!.answer = msg.obj as Bundle
                    synchronized(mapSendCmd[name]!!.lock) {
                        mapSendCmd[name]!!.lock.notifyAll()
                    }
                }
                PAIRING ->{
                    responsePairingAdd.answer = msg.obj as Bundle
                    synchronized(responsePairingAdd.lock) {
                        responsePairingAdd.lock.notifyAll()
                    }
                }
                SEND_PRINT_JOB_NO_CUT -> {

                    val dataMsg = msg.obj as Bundle
                    val thread = Thread.currentThread() // the reply thread's name is the map key
                    val name = thread.name

                    Log.i(TAG, "Message received size of map = " + mapSendPrint.size + ", looking for " + name)
                    // Bundle.getInt returns 0 for a missing "cmd", which reads as ERROR_NO_ERROR.
                    mapSendPrint[name]!!.answer = dataMsg.getInt("cmd")
                    synchronized(mapSendPrint[name]!!.lock) {
                        mapSendPrint[name]!!.lock.notifyAll()
                    }

                }
                SEND_PRINT_JOB->
                {
                    val dataMsg = msg.obj as Bundle
                    val thread = Thread.currentThread() // the reply thread's name is the map key
                    val name = thread.name

                    Log.i(TAG, "Message received size of map = " + mapSendPrint.size + ", looking for " + name)
                    // Same lookup by thread name as SEND_CMD; a reply without "cmd" becomes 0,
                    // meaning success.
                    mapSendPrint[name]!!.answer = dataMsg.getInt("cmd")
                    synchronized(mapSendPrint[name]!!.lock) {
                            mapSendPrint[name]!!.lock.notifyAll()
                        }
                    }

                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Each holder pairs a result with its monitor: the handler thread writes the result and
     * notifies, and the waiting caller reads the result after wait returns.
     */
    private class ResponseIsConnected () {
        var status = false
        val lock = Object()
    }
    private class ResponseGetAttributes () {
        var attributes: PrintAttributes? = null
        val lock = Object()
    }
    private class ResponseSendCmd() {
        var answer = Bundle()
        val lock = Object()
    }
    private class ResponseSendPrint() {
        /**
         * Starts at 0, the success code, until a reply or a disconnect overwrites it.
         */
        var answer = 0
        val lock = Object()
    }

    private class ResponsePairingAdd () {
        var answer = Bundle()
        var lock = Object()
    }

    /**
     * Carried in the SEND_PRINT_JOB message. The receiver must read the path string and then the
     * nested parameters, in the order written.
     */
    class PrintRequest() : Parcelable {
        var pdfPath = ""
        var param = PrintParameters()

        constructor(parcel: Parcel) : this() {
            // A null path in the parcel makes the !! throw.
            pdfPath = parcel.readString()!!
            param = parcel.readParcelable(PrintParameters::class.java.classLoader)!!
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pdfPath)
            parcel.writeParcelable(param, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<PrintRequest> {
            override fun createFromParcel(parcel: Parcel): PrintRequest {
                return PrintRequest(parcel)
            }

            override fun newArray(size: Int): Array<PrintRequest?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Written as a byte for cutPaper followed by an int offset. The defaults, true and 72, match
     * the single-cut print(pdf).
     */
    class PrintParameters() : Parcelable {
        var cutPaper = true
        var cutOffSet = 72

        constructor(parcel: Parcel) : this() {
            // Any nonzero byte reads as true.
            cutPaper = parcel.readByte() != 0.toByte()
            cutOffSet = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByte(if (cutPaper) 1 else 0)
            parcel.writeInt(cutOffSet)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PrintParameters> {
            override fun createFromParcel(parcel: Parcel): PrintParameters {
                return PrintParameters(parcel)
            }

            override fun newArray(size: Int): Array<PrintParameters?> {
                return arrayOfNulls(size)
            }
        }


    }

}
