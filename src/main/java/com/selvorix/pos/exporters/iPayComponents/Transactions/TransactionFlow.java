/*
 * Combines the stages into whole operations. MakeTransaction runs only the first stage and
 * subclasses append more. The last-transaction methods query the device about its previous
 * transaction and finish it when the status asks for that. The completion methods read the
 * mResponse left by an earlier exchange, so CheckLastTransStatus or another reading call must run
 * before them.
 */
package com.selvorix.pos.exporters.iPayComponents.Transactions;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.iPayComponents.ByteArray;
import com.selvorix.pos.exporters.iPayComponents.MPOSCommunication;
import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;
import com.selvorix.pos.exporters.iPayComponents.MPOSResponse;
import com.selvorix.pos.exporters.iPayComponents.Stages.StageHandler;

import java.util.UUID;

public class TransactionFlow extends StageHandler {
    protected MPOSRequest mRequest;


    public TransactionFlow(MPOSRequest request) {
        mRequest = request;
    }

    public TransactionFlow() {
        this.mRequest = null;
    }

    /**
     *  Queries the status of the last transaction
     * @param type
     * @return - returns true if it is success else returns false
     */
    public boolean CheckLastTransStatus(int type) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("FLOW:", "Get Last Transaction");
        }

        // Each query gets a fresh random session id; after FifthStage, the final reply stays in
        // mResponse.
        mRequest = MPOSRequest.GetTransactionStatus(UUID.randomUUID().toString(), type);
        boolean ret = FirstStage(mRequest);
        if (ret) {
            ret = FifthStage();
        }

        return ret;
    }

    /**
     *  Completes the last transaction if it was left unfinished
     * @param type
     * @return - returns true if it is success else returns false
     */
    public boolean CompleteLastTransaction(int type) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("FLOW", "Last Transaction Is Not Completed");
        }

        // These values come from the reply of the previous call. A null mResponse or a missing
        // field throws here, outside any catch.
        String reqSID = new String(mResponse.getResponse("SID_ORIGINAL"));
        String credential = new String(mResponse.getResponse("CREDENTIAL"));
        String method = new String(mResponse.getResponse("METHOD"));
        int receiptType = ByteArray.byteArrayToInt(mResponse.getResponse("RECEIPT_TYPE"));
        int status = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("TEST LAST TRAN ID: ", reqSID);
        }
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("TEST LAST RESPONSE: ", String.valueOf(mResponse));
        }

        // Statuses 0, 0x1A and 0x22, or 0x24 in a GET_STATUS reply, need no further work and
        // return true without contacting the device.
        if (status == 0 || status == 0x1A || status == 0x22) {
            return true;
        }
        if (status == 0x24 && method.equalsIgnoreCase("GET_STATUS")) {
            return true;
        }

        // Only 0x14 and 0x64 trigger completion; for example, 0x64 sends CompleteTransaction with
        // the original SID. Any other status returns false.
        boolean ret = status == 0x14 || status == 0x64;

        if (ret) {
            mRequest = MPOSRequest.CompleteTransaction(reqSID, receiptType, credential, type);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("FLOW ", String.valueOf(mRequest));
            }
            ret = FirstStage(mRequest);
            if (ret) {
                ret = FourthAndFifthStage();
            }

        }

        return ret;
    }

    /**
     *  Sends the request and runs the first stage
     * @return - returns true if it is success else returns false
     */
    public boolean MakeTransaction() {
        // Subclasses override this to add stages after the first one.
        return this.FirstStage(mRequest);
    }

    public MPOSCommunication getMPOSComm() {
        return mMPOSCommunication;
    }

    public MPOSResponse getResponse() {
        return mResponse;
    }


    public void setMPOSComm(MPOSCommunication mpos) {
        mMPOSCommunication = mpos;
    }



    public boolean CompleteLastTransaction(String reqSid, int receipt_type, String credentials, int type) {
        // The session id that is sent is SID_ORIGINAL from the stored reply, so a prior reply must
        // be present.
        String reqSID = new String(mResponse.getResponse("SID_ORIGINAL"));
        mRequest = MPOSRequest.CompleteTransaction(reqSID, receipt_type, credentials, type);
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("FLOW ", String.valueOf(mRequest));
        }
        boolean ret = FirstStage(mRequest);
        if (ret) {
            ret = FourthAndFifthStage();
        }
        return ret;
    }
}
