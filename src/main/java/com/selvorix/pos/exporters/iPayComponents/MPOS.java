/*
 * Drives a payment terminal over an existing connection. Each public command writes its method
 * name and parameters into the shared dataModel, usually with a fresh session UUID. executeRequest
 * then does the work on a new thread: it checks readiness and the connection, and for some methods
 * checks and completes the last transaction. It then builds the static request through an
 * MPOSRequest factory, swaps transactionFlow for a matching flow class, runs it and passes the
 * response to the receipt, status or transaction handler, which raise events inherited from
 * MposStatusNotifier. Complete instead runs completeTransaction on the caller's thread against
 * whichever flow the last request left stored.
 */
package com.selvorix.pos.exporters.iPayComponents;

import android.os.SystemClock;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.iPayComponents.Models.DataModel;
import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;
import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionPurchase;
import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionReversal;
import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionVoid;

import java.util.UUID;

public class MPOS extends MposStatusNotifier  {

    /**
     * Shared by every MPOS instance because it is static; executeRequest replaces it through
     * setRequest before each flow is built, and the new flow is created from the replaced value.
     */
    public static MPOSRequest request = new MPOSRequest();
    /**
     * Language code passed to CheckLastTransStatus and CompleteLastTransaction; GET_TRN_DATA uses
     * dataModel.mLang instead, so changing this does not affect that request.
     */
    public int lang = 2;
    public String serialPort = null;
    /**
     * Line width handed to Receipt before it formats a response.
     */
    public int printerLineChars = 32;
    /**
     * Holds the pending command and its parameters; written by the public commands on the caller's
     * thread and read later by the worker thread that executeRequest starts.
     */
    public DataModel dataModel = new DataModel();
    /**
     * Starts as a plain TransactionFlow and is replaced by the flow of each request that builds
     * one; prepareTransaction, the reversal data reload and completeTransaction all act on
     * whichever flow was stored last.
     */
    public TransactionFlow transactionFlow = new TransactionFlow(MPOS.request);

    public MPOS() {	}

    /**
     * Like most commands below, stores a new session ID and the method name, then returns at once
     * while executeRequest does the work on its own thread.
     */
    public void Activate() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "ACTIVATE";
        executeRequest();
    }

    /**
     * Keeps the current session ID rather than making a new one and runs synchronously, so the
     * receipt type and credentials apply to the last transaction held by the stored flow.
     */
    public void Complete(String transactionID, int receiptType, String credentials) {
        dataModel.mMethod = "COMPLETE_TX";
        dataModel.mReceiptType = receiptType;
        dataModel.mCredentials = credentials;
        completeTransaction();
    }

    public void Deactivate() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "DEACTIVATE";
        executeRequest();
    }

    /**
     * The same primary flag and column index are used twice: to read the stored fingerprint sent
     * in the request, and to choose where the returned certificate is saved.
     */
    public void GetCertificate(boolean primary, int fingerprintColumnIndex) {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "GET_CERTIFICATE";
        dataModel.mPrimaryFingerprint = primary;
        dataModel.mFingerprintIndex = fingerprintColumnIndex;
        executeRequest();
    }

    public void GetStatus() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "GET_STATUS";
        executeRequest();
    }

    public void GetTrnData() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "GET_TRN_DATA";
        executeRequest();
    }

    /**
     * Only reads the ConnectThread flag and does not open a connection; when disconnected it
     * raises status event 10 before returning false.
     */
    public boolean MakeConn() {
        if (!ConnectThread.isConnected) {
            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(10), null);
            return false;
        }
        return true;
    }

    public void Print(String text) {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "PRINT_EXT";
        dataModel.mPrintData = text;
        executeRequest();
    }

    /**
     * The amount stays a string and referenceTX goes into mRefCode; MPOSRequest.Purchase reads
     * these fields later, when the worker thread runs.
     */
    public void Purchase(String mSum, int currCode, String referenceTX, int receiptConf) {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "PURCHASE";
        dataModel.mSum = mSum;
        dataModel.mCurrCode = currCode;
        dataModel.mRefCode = referenceTX;
        dataModel.mReceiptConfiguration = receiptConf;
        executeRequest();
    }

    /**
     * Fills the same fields as Purchase, but executeRequest runs it with a TransactionVoid flow.
     */
    public void Refund(String mSum, int currCode, String referenceTX, int receiptConf) {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "REFUND";
        dataModel.mSum = mSum;
        dataModel.mCurrCode = currCode;
        dataModel.mRefCode = referenceTX;
        dataModel.mReceiptConfiguration = receiptConf;
        executeRequest();
    }

    public void ReprintReceipt() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "REPRINT_RECEIPT";
        executeRequest();
    }

    /**
     * Leaves the session ID as it is; executeRequest reloads dataModel from the stored flow's last
     * response, so a prior transaction is expected to have run.
     */
    public void Reversal() {
        dataModel.mMethod = "REVERSAL";
        executeRequest();
    }

    public void Update() {
        dataModel.mSessionID = UUID.randomUUID().toString();
        dataModel.mMethod = "UPDATE";
        executeRequest();
    }

    // region PULBIC_GETTER_AND_SETTERS
    public int getmLang() {
        return this.lang;
    }

    public int getmPrinterLineChars() {
        return this.printerLineChars;
    }

    public String getmSerialPort() {
        return this.serialPort;
    }

    public void setmLang(int l) {
        this.lang = l;
    }

    public void setmPrinterLineChars(int l) {
        this.printerLineChars = l;
    }

    public void setmSerialPort(String p) {
        this.serialPort = p;
    }

    // endregion

    //region HELPER_METHODS
    //===================================

    public final boolean prepareTransaction(TransactionFlow flow) {
        // Fails when the last transaction's status cannot be read. For every method except
        // GET_STATUS it then also completes that transaction and fails if that fails; the
        // one-second pause follows only on success. executeRequest calls this only for GET_STATUS,
        // PURCHASE, REFUND, REVERSAL, DEACTIVATE and unrecognised methods.
        if (!flow.CheckLastTransStatus(lang)) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Can not get last Transaction Status");
            return false;
        } else {
            if (!dataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
                if (!flow.CompleteLastTransaction(lang)) {
                    if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Last Transaction Not Completed");
                    return false;
                } else {
                    if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Last Transaction Completed With Success");
                }
            }
        }
        SystemClock.sleep(1000);
        return true;
    }
    /**
     * Handles print results. A decoded STATUS of 0 is reported as 3 and any other value is passed
     * on unchanged, so STATUS 0 gives an event with status 3.
     */
    public final void onTransactionResponse(MPOSResponse response) {
        MPOSTransactionEventArgs args = new MPOSTransactionEventArgs();
        args.setmStatus(ByteArray.byteArrayToInt(response.getResponse("STATUS")));
        if (args.getmStatus() == 0) args.setmStatus(3);
        OnMPOSTransactionStatusChanged(args, response);
        if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Request Completed With Success");
    }

    /**
     * Handles status-type results. If STATUS cannot be decoded the event carries 15, and a decoded
     * -1 is reported as 0; the status event is raised in every case.
     */
    public final void onStatusResponse(MPOSResponse response) {
        MPOSStatusEventArgs args = new MPOSStatusEventArgs();
        try {
            args.setmStatus(ByteArray.byteArrayToInt(response.getResponse("STATUS")));
        } catch (Exception e) {
            args.setmStatus(15);
        }
        if (args.getmStatus() == -1) args.setmStatus(0);
        OnMPOSStatusChanged(args);
        if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Request Completed With Success");
    }

    /**
     * Raises nothing when STATUS is 25, 26, 27 or 34. Otherwise it builds the receipt first and
     * raises a decline event when the approval code is not 00: 15 for codes starting with TR, 14
     * otherwise, none if the code is empty. It then always raises a status 2 event carrying the
     * receipt and session ID; approval 05, for example, gives event 14 followed by event 2 with
     * completion not required.
     */
    public final void onReceiptResponse(MPOSResponse response, String mSessionID) {
        Receipt receipt = new Receipt();
        MPOSTransactionEventArgs args = new MPOSTransactionEventArgs();
        int statusCode = ByteArray.byteArrayToInt(response.getResponse("STATUS"));
        boolean mCompleteMethodRequired = false;
        if (statusCode != 26 && statusCode != 25 && statusCode != 27 && statusCode != 34) {
            String strApproval = new String(response.getResponse("APPROVAL"));

            receipt.setmLineChars(getmPrinterLineChars());
            receipt.Make(response);

            if (!strApproval.equals("00")) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Transaction(Stage 5)): Transaction Declined");
                if (strApproval.length() > 0) {
                    String approval = strApproval.substring(0, 2);
                    if (approval.equalsIgnoreCase("TR"))
                        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(15), response);
                    else
                        OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(14), response);
                }
            }
            args.setmStatus(2);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", receipt.toString());
            args.setmTransactionSessionID(mSessionID);
            args.setmReceipt(receipt);
            // Completion is flagged only for results approved with 00 from methods other than
            // REVERSAL and PRINT_EXT.
            mCompleteMethodRequired = !dataModel.mMethod.equalsIgnoreCase("REVERSAL") && !dataModel.mMethod.equalsIgnoreCase("PRINT_EXT") && strApproval.equalsIgnoreCase("00");
            args.setmCompleteMethodRequired(mCompleteMethodRequired);
            OnMPOSTransactionStatusChanged(args, response);
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Log: ", "Request Completed With Success");
        }
    }

    public final void executeRequest() {
        // Everything below runs on the new thread and reaches instance state through the static
        // accessors; nothing is raised when CheckStateReady refuses the method.
        Thread thread = new Thread() {
            public void run() {
                psCommon.INSTANCE.isExtendedLog();
                if (CheckStateReady(getDataModel(MPOS.this).mMethod)) {
                    psCommon.INSTANCE.isExtendedLog();
                    try {
                        // A new communication object is made for each request and given to the
                        // currently stored flow, which prepareFlow uses for the last-transaction
                        // checks.
                        MPOSCommunication mPOSCommunication = new MPOSCommunication();
                        getTransactionFlow(MPOS.this).setMPOSComm(mPOSCommunication);

                        // This ID is separate from dataModel.mSessionID; it is attached to receipt
                        // events and to the reversal request.
                        String mSessionID = UUID.randomUUID().toString();

                        // With no connection, MakeConn raises event 10 and the else branch below
                        // then raises event 11.
                        if (MakeConn()) {

                            psCommon.INSTANCE.isExtendedLog();

                            // Methods in this list skip the last-transaction check; GET_STATUS,
                            // PURCHASE, REFUND, REVERSAL, DEACTIVATE and unrecognised names go
                            // through it.
                            if (!getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PRINT_EXT") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("ACTIVATE") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("UPDATE") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REPRINT_RECEIPT") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_CERTIFICATE") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
                                // Check & Complete LastTransaction
                                psCommon.INSTANCE.isExtendedLog();
                                // On failure the request stops here, though GET_STATUS still
                                // reports the response held by the flow; on success GET_STATUS
                                // reports it too and continues.
                                if (!prepareFlow(MPOS.this, getTransactionFlow(MPOS.this))) {
                                    if ("GET_STATUS".equalsIgnoreCase(getDataModel(MPOS.this).mMethod)) {
                                        MPOSResponse restResponse = getTransactionFlow(MPOS.this).getResponse();
                                        handleStatusResponse(MPOS.this, restResponse);
                                    }
                                    psCommon.INSTANCE.isExtendedLog();


                                    return;
                                } else {
                                    if ("GET_STATUS".equalsIgnoreCase(getDataModel(MPOS.this).mMethod)) {
                                        MPOSResponse restResponse = getTransactionFlow(MPOS.this).getResponse();
                                        handleStatusResponse(MPOS.this, restResponse);
                                        psCommon.INSTANCE.isExtendedLog();
                                    }

                                }
                            }

                            // GET_STATUS builds no new request or flow; every other known method
                            // replaces the static request and the stored flow before it runs.
                            if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_STATUS")) {
                                psCommon.INSTANCE.isExtendedLog();
                                psCommon.INSTANCE.isExtendedLog();
                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PURCHASE")) {
                                setRequest(MPOSRequest.Purchase(getDataModel(MPOS.this)));
                                setTransactionFlow(MPOS.this, new TransactionPurchase(getRequest()));

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REFUND")) {
                                setRequest( MPOSRequest.Refund(getDataModel(MPOS.this)));
                                // REFUND runs through TransactionVoid.
                                setTransactionFlow(MPOS.this, new TransactionVoid( getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REVERSAL")) {
                                // Must run before setTransactionFlow, because it reads the
                                // response of the flow that is about to be replaced.
                                getDataModel(MPOS.this).setData( getTransactionFlow(MPOS.this).getResponse());
                                setRequest(MPOSRequest.Reversal(getDataModel(MPOS.this), mSessionID, ""));
                                setTransactionFlow(MPOS.this, new TransactionReversal(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PRINT_EXT")) {
                                setRequest(MPOSRequest.Print(getDataModel(MPOS.this), "PRINT_EXT"));
                                setTransactionFlow(MPOS.this, new MPOSPrint(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("ACTIVATE")) {
                                setRequest(MPOSRequest.Activate(getDataModel(MPOS.this)));
                                setTransactionFlow(MPOS.this, new MPOSActivate(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("UPDATE")) {
                                setRequest( MPOSRequest.Update(getDataModel(MPOS.this)));
                                setTransactionFlow(MPOS.this, new MPOSUpdate(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REPRINT_RECEIPT")) {
                                setRequest(MPOSRequest.Print(getDataModel(MPOS.this), "REPRINT_RECEIPT"));
                                setTransactionFlow(MPOS.this, new MPOSPrint(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("DEACTIVATE")) {
                                setRequest(MPOSRequest.Deactivate(getDataModel(MPOS.this)));
                                setTransactionFlow(MPOS.this, new MPOSDeactivate(getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
                                MPOSGetCertificate mPOSGetCertificate = new MPOSGetCertificate();
                                // The stored fingerprint selected by the primary flag and index is
                                // sent with the certificate request.
                                byte[] fingerprint = mPOSGetCertificate.ReadFingerprints( getDataModel(MPOS.this).mPrimaryFingerprint, getDataModel(MPOS.this).mFingerprintIndex);
                                setRequest( MPOSRequest.GetCertificate( getDataModel(MPOS.this).mSessionID, fingerprint));
                                setTransactionFlow(MPOS.this, new MPOSGetCertificate( getRequest()) );

                            } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
                                setRequest( MPOSRequest.GetTransactionData( getDataModel(MPOS.this).mSessionID, getDataModel(MPOS.this).mLang));
                                setTransactionFlow(MPOS.this, new MPOSGetTrnData( getRequest()) );
                            }
                            // Only GET_STATUS and unrecognised methods take this branch; for
                            // GET_STATUS, the fingerprints in the flow's response are saved.
                            if (!getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PURCHASE")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REVERSAL")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REFUND")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PRINT_EXT")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("ACTIVATE")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("UPDATE")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REPRINT_RECEIPT")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("DEACTIVATE")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_CERTIFICATE")
                                    && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_TRN_DATA")
                            ) {
                                if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_STATUS")) {
                                    MPOSResponse restResponse = getTransactionFlow(MPOS.this).getResponse();
                                    new MPOSGetCertificate().SaveFingerprints(restResponse);
                                }
                            } else {
                                if (psCommon.INSTANCE.isExtendedLog()) Log.e("Request: ", getRequest().toString());
                                // The flow was just replaced, so the communication object is given
                                // to the new one before it runs.
                                getTransactionFlow(MPOS.this).setMPOSComm(mPOSCommunication);
                                if (!getTransactionFlow(MPOS.this).MakeTransaction()) {
                                    // Falls back to 2 when the flow has no response or its STATUS
                                    // cannot be decoded.
                                    int StatusCode = 2;
                                    try {
                                        StatusCode = ByteArray.byteArrayToInt(getTransactionFlow(MPOS.this).getResponse().getResponse("STATUS"));
                                    } catch (Exception ex) {
                                        StatusCode = 2;
                                    }
                                    // Transaction-type methods pass any status except 0 and 100 to
                                    // the listener and turn those two into event 11. ACTIVATE and
                                    // DEACTIVATE raise status events instead, with 0 sent as a
                                    // status event of 0.
                                    if (!getDataModel(MPOS.this).mMethod.equalsIgnoreCase("ACTIVATE") && !getDataModel(MPOS.this).mMethod.equalsIgnoreCase("DEACTIVATE")) {
                                        if (StatusCode != 0 && StatusCode != 100) {

                                            OnMPOSTransactionStatusChanged(StatusCode);

                                        } else {
                                            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                                        }
                                    } else {
                                        if (StatusCode == 0) {
                                            OnMPOSStatusChanged(new MPOSStatusEventArgs(0));
                                        } else {
                                            OnMPOSStatusChanged(StatusCode);
                                        }
                                    }
                                    // Sets the interrupt flag on this worker before it ends.
                                    Thread.currentThread().interrupt();
                                    return;
                                } else {
                                    MPOSResponse restResponse = getTransactionFlow(MPOS.this).getResponse();
                                    // Print methods go to onTransactionResponse; certificate,
                                    // activation, update and deactivation go to onStatusResponse;
                                    // PURCHASE, REFUND, REVERSAL and GET_TRN_DATA go to
                                    // onReceiptResponse with this thread's session ID.
                                    if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("REPRINT_RECEIPT") || getDataModel(MPOS.this).mMethod.equalsIgnoreCase("PRINT_EXT")) {
                                        handlePrintResponse(MPOS.this, restResponse);
                                    } else if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_CERTIFICATE") || getDataModel(MPOS.this).mMethod.equalsIgnoreCase("ACTIVATE") || getDataModel(MPOS.this).mMethod.equalsIgnoreCase("UPDATE") || getDataModel(MPOS.this).mMethod.equalsIgnoreCase("DEACTIVATE")) {
                                        handleStatusResponse(MPOS.this, restResponse);
                                    } else {
                                        handleReceiptResponse(MPOS.this, restResponse, mSessionID);
                                    }
                                }
                            }
                            // Reached only after a successful flow, since failures return above.
                            // With STATUS 0 and a returned fingerprint equal to the stored one,
                            // the CERT field minus its first two bytes is saved, so a 130-byte
                            // CERT gives a 128-byte certificate.
                            if (getDataModel(MPOS.this).mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
                                MPOSResponse restResponse = getTransactionFlow(MPOS.this).getResponse();

                                MPOSGetCertificate mPOSGetCertificate = new MPOSGetCertificate();
                                int StatusCode = ByteArray.byteArrayToInt(restResponse.getResponse("STATUS"));

                                if (StatusCode == 0) {
                                    byte[] fpArray = mPOSGetCertificate.ReadFingerprints(getDataModel(MPOS.this).mPrimaryFingerprint, getDataModel(MPOS.this).mFingerprintIndex);
                                    byte[] arrayFingerprint = restResponse.getResponse("FINGERPRINT");
                                    if (mPOSGetCertificate.equals(fpArray, arrayFingerprint)) {
                                        byte[] arrayCertificate = restResponse.getResponse("CERT");
                                        byte[] certificate = new byte[arrayCertificate.length - 2];
                                        System.arraycopy(arrayCertificate, 2, certificate, 0, arrayCertificate.length - 2);
                                        mPOSGetCertificate.SaveCertificates(getDataModel(MPOS.this).mPrimaryFingerprint, certificate, getDataModel(MPOS.this).mFingerprintIndex);
                                    }
                                }
                            }

                            if (getDataModel(MPOS.this).mMethod == "GET_TRN_DATA") {
                                Receipt receipt = new Receipt();
                                receipt.setmLineChars(getPrinterLineCharsOf(MPOS.this));
                                receipt.Make(getTransactionFlow(MPOS.this).getResponse());
                            }
                        } else {
                            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // start launches the worker, and executeRequest returns without waiting for it.
        thread.start();    }
    //===================================
    public final void completeTransaction() {
        // Runs on the caller's thread using the stored flow. Raises 4 when the last transaction
        // completes and 11 when completion fails, the connection is missing or an exception
        // occurs. Raises nothing when CheckLastTransStatus fails or CheckStateReady refuses.
        if (CheckStateReady(dataModel.mMethod)) {
            try {
                MPOSCommunication mPOSCommunication = new MPOSCommunication();
                transactionFlow.setMPOSComm(mPOSCommunication);

                if (MakeConn()) {
                    if (transactionFlow.CheckLastTransStatus(lang)) {
                        // Passes the session ID left by the last command that set one, with the
                        // receipt type and credentials from Complete.
                        if (!transactionFlow.CompleteLastTransaction(dataModel.mSessionID,dataModel.mReceiptType,dataModel.mCredentials,lang)) {
                            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Warning: ", "Last Transaction Not Completed"); OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11),null); return;
                        }
                        else {
                            OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(4),null);
                            return;
                        }
                    }
                }
                else {
                    OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11),null);
                }
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
                OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11),null);
            }
        }
    }
    //===================================

    // endregion

    // region STATICS
    public static DataModel getDataModel(MPOS that) { return that.dataModel;};
    /**
     * These static accessors let the anonymous worker thread reach this instance's fields and
     * handlers through MPOS.this.
     */
    public static int getPrinterLineCharsOf(MPOS that) { return that.printerLineChars;};
    public static TransactionFlow getTransactionFlow(MPOS that) { return that.transactionFlow;};
    public static void setTransactionFlow(MPOS that, TransactionFlow f) { that.transactionFlow = f;};
    public static boolean prepareFlow(MPOS that, TransactionFlow f) { return that.prepareTransaction(f);};
    public static void handlePrintResponse(MPOS that, MPOSResponse r) { that.onTransactionResponse(r);};
    public static void handleStatusResponse(MPOS that, MPOSResponse r) { that.onStatusResponse(r);};
    public static void handleReceiptResponse(MPOS that, MPOSResponse r,String s) { that.onReceiptResponse(r,s);};
    /**
     * Reads and replaces the static request, so a request built by one instance is seen by all of
     * them.
     */
    public static MPOSRequest getRequest() { return MPOS.request; };
    public static void setRequest( MPOSRequest r) { MPOS.request = r;};
    // endregion

}
