/*
 * Drives a card transaction on an MPOS device through numbered stages. FirstStage sends the
 * request and reads the first reply, later stages keep reading replies until a status or stage
 * value ends them, and the host stages relay DATA between the device and a payment host. State
 * passes between stages through the fields: each read replaces mResponse and usually timeout.
 * FirstStage stores the host address, port, method and fingerprint that the host stages need, so
 * it must run first. Stage methods catch every exception and report failure as false, while the
 * helper methods signal problems by throwing.
 */
package com.selvorix.pos.exporters.iPayComponents.Stages;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.iPayComponents.ByteArray;
import com.selvorix.pos.exporters.iPayComponents.IPAYHostCommunication;
import com.selvorix.pos.exporters.iPayComponents.IPAYUpdateHostComm;
import com.selvorix.pos.exporters.iPayComponents.MPOSCommunication;
import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;
import com.selvorix.pos.exporters.iPayComponents.MPOSResponse;
import com.selvorix.pos.exporters.iPayComponents.MposStatusNotifier;

public class StageHandler extends MposStatusNotifier {
    /**
     * Wait passed to each device read. It starts at 30000 and is replaced by a reply's TIMEOUT
     * field scaled by 1000.
     */
    public int timeout = 30000;
    public int status = -1;
    public String hostAddress = null;
    public int hostPort = -1;
    public byte[] fingerprint = new byte[4];
    public String method;
    protected MPOSCommunication mMPOSCommunication = null;
    /**
     * Last reply read from the device; the flow classes read its fields after a stage ends.
     */
    protected MPOSResponse mResponse = null;

    /**
     * Returns the reply's TIMEOUT times 1000, so 45 gives 45000. The listed method and status
     * pairs take TIMEOUT without a check, and any other pair first goes through raiseIfBadStatus,
     * which may throw. The local status and method shadow the fields and never update them.
     */
    public final int computeTimeout(MPOSResponse response) throws Exception {
        int resTimeout = 30000;
        int status = readStatus(response);
        String method = new String(response.getResponse("METHOD"));
        if (method.equalsIgnoreCase("GET_STATUS") && status == 0x24) {
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        } else if (status == 0x00 || status == 0x22) {
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        } else if (method.equalsIgnoreCase("UPDATE") && (status == 0x1F || status == 0x20)) {
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        } else if ((method.equalsIgnoreCase("REVERSAL") || method.equalsIgnoreCase("COMPLETE_TX") || method.equalsIgnoreCase("GET_STATUS")) && status == 0x64) {
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        } else if ((!method.equalsIgnoreCase("REVERSAL") && !method.equalsIgnoreCase("REFUND") && !method.equalsIgnoreCase("PURCHASE")) && status == 0x1A) {
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        } else {
            // This is the only branch where the timeout computation can fail on status, for
            // example PURCHASE with 0x1A.
            raiseIfBadStatus("Check response: Bad status! ", status);
            resTimeout = ByteArray.byteArrayToInt(response.getResponse("TIMEOUT"));
        }

        resTimeout *= 1000;

        return resTimeout;
    }

    /**
     * A null reply raises before STATUS is read, so the decode below only runs on a real response.
     */
    public final int readStatus(MPOSResponse response) throws Exception {
        if (response == null) {
            raiseError("Bad response!", 11);
        }
        return ByteArray.byteArrayToInt(response.getResponse("STATUS"));
    }

    /**
     * Always throws; only the message is carried into the Exception, not err.
     */
    public final void raiseError(String message, int err) throws Exception {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("Error", message);
        }
        throw new Exception(message);
    }

    /**
     * Throws unless TranslateStatus maps the status to 5, so callers that loop treat that mapped
     * value as one to read past.
     */
    public final void raiseIfBadStatus(String message, int status) throws Exception {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Log.e("Error", message);
        }
        if (MposStatusNotifier.TranslateStatus(status) != 5) {
            throw new Exception(message);
        }

    }

    /**
     * The First Stage is Pre-State check MPOS
     * @param request - the request to send to the MPOS
     * @return - returns false on fail and true on success
     */
    public boolean FirstStage(MPOSRequest request) {
        try {
            if (!MPOSCommunication.SendMPOS(request.ToBytes())) {
                raiseError("Can not send data.", 11);
            }

            // The first read uses whatever timeout is current, which is 30000 on a new handler.
            mResponse = MPOSCommunication.ReadMPOS(timeout);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("Stage 1 MPOS:", mResponse.toString());
            }

            timeout = computeTimeout(mResponse);

            // These values feed the host stages. If any field is missing the call throws and the
            // stage returns false.
            hostAddress = new String(mResponse.getResponse("IP"));
            hostPort = ByteArray.byteArrayToInt(mResponse.getResponse("PORT"));
            method = new String(mResponse.getResponse("METHOD"));
            fingerprint = mResponse.getResponse("FINGERPRINT");
        } catch (Exception ex) {
            return  false;
        }

        return true;
    }

    /**
     * The Second Stage is Process Card Data
     * @return - return true if it is processed else return false
     */
    public boolean SecondStage() {
        try {
            while (true) {
                mResponse = MPOSCommunication.ReadMPOS(timeout);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("Stage 2 MPOS:", mResponse.toString());
                }

                status = readStatus(mResponse);
                // Here the wait comes straight from TIMEOUT, without the status check that
                // computeTimeout performs.
                timeout = 1000 * ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT"));
                // Statuses 0x08 and 0x06 make the loop wait for the next reply; only status 0 ends
                // this stage with success.
                if (status == 0x08) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("MPOSStatus", "Transaction(Stage 2): Fallback to magstripe");
                    }
                    continue;
                }
                if (status == 0x06) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("MPOSStatus", "Transaction(Stage 2): PayPass Card Err");
                    }
                    continue;
                }
                if (status == 0) {
                    break;
                }
                // keeps reading when the status is tolerated
                raiseIfBadStatus("Transaction(Stage 2): Bad Status", status);
            }
        } catch (Exception ex) {
            return  false;
        }
        return true;
    }

    /**
     * The Third Stage is Get Pin Code
     * @return - returns true if it is success else returns false
     */
    public boolean ThirdStage() {
        try {
            while (true) {
                mResponse = MPOSCommunication.ReadMPOS(timeout);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("Stage 3 MPOS:", mResponse.toString());
                }

                status = readStatus(mResponse);
                timeout = 1000 * ByteArray.byteArrayToInt(mResponse.getResponse("TIMEOUT"));
                // Status 0x09 waits for another reply, while 0x0B and 0 both end the stage
                // successfully.
                if (status == 0x09) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("Stage 3:", "Invalid pin");
                    }
                    continue;
                }
                if (status == 0x0B) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("Stage 3:", "Pin check online");
                    }
                    break;
                }
                if (status == 0) {
                    break;
                }
                // keeps reading when the status is tolerated
                raiseIfBadStatus("Stage 3: Transaction(Stage 3): Bad Status ", status);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     *  The Fourth is Host Communication and the Fifth Stage is the final stage of the transaction.
     * @return - returns true if it is success else returns false
     */
    public boolean FourthAndFifthStage() {
        try {
            while (true) {
                mResponse = MPOSCommunication.ReadMPOS(timeout);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("Stage 4/5 MPOS:", mResponse.toString());
                }

                // computeTimeout also checks the status, so a bad status throws and the stage
                // returns false.
                timeout = computeTimeout(mResponse);
                int currentStage = ByteArray.byteArrayToInt(mResponse.getResponse("STAGE"));
                // A reply carrying stage 5 is the only successful exit from this loop.
                if (currentStage == 5) {
                    break;
                }
                byte[] s = mResponse.getResponse("STAGE");
                byte[] sid = mResponse.getResponse("SID");
                byte[] data = mResponse.getResponse("DATA");
                byte[] m = mResponse.getResponse("METHOD");

                if (data != null && data.length > 0) {
                    // A new host connection is made for each DATA packet, and get() supplies the
                    // host's reply to it.
                    IPAYHostCommunication t = new IPAYHostCommunication(hostAddress, hostPort, data, fingerprint);

                    t.execute();
                    byte[] dataFromHost = t.get();
                    if (dataFromHost == null) {
                        raiseError("Stage 4: No data from HOST", 13);
                    }

                    // The host's reply goes back to the device tagged with the STAGE, SID and
                    // METHOD bytes of the reply that carried the DATA.
                    MPOSRequest req = MPOSRequest.HostData(s, sid, dataFromHost, m);
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("Stage 4: ", req.toString());
                    }

                    if (!MPOSCommunication.SendMPOS(req.ToBytes())) {
                        raiseError("Stage 4: Can not send data.", 11);
                    }
                } else {
                    // A reply before stage 5 that has no DATA fails the stage.
                    raiseError("Stage 4:  Nothing to send to HOST", 11);
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Fourth and Fifth Stage over a single host connection that stays open for the whole exchange
     * @return - returns true if stage 5 was reached else returns false
     */
    public boolean FifthStageReached() {
        return FourthAndFifthStageUpdate();
    }

    /**
     * Reads the final response of the MPOS
     * @return - returns true if it is success else returns false
     */
    public boolean FifthStage() {
        try {
            mResponse = MPOSCommunication.ReadMPOS(timeout);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("Stage 5 MPOS:", mResponse.toString());
            }

            // Called only for its status check. The returned value is not stored, so timeout keeps
            // its previous value.
            computeTimeout(mResponse);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Fourth and Fifth Stage over a single host connection that stays open for the whole exchange
     * @return - returns true if stage 5 was reached else returns false
     */
    public boolean FourthAndFifthStageUpdate() {
        boolean isComplete  = false;
        // hostAddress and hostPort keep their initial null and -1 unless FirstStage set them;
        // these checks stop the method before any host connection is opened.
        if(hostAddress == null || hostAddress.equalsIgnoreCase("")) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Address.");
            }
            return false;
        }

        if(hostPort < 0) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("Stage 4/5 Update: ", "Invalid Host Port.");
            }
            return false;
        }

        // One connection serves every packet of this exchange and is cancelled after the loop,
        // whichever way the loop ends.
        IPAYUpdateHostComm updateHostComm = new IPAYUpdateHostComm(hostAddress, hostPort, this.fingerprint);
        updateHostComm.startComm();

        while (true) {
            try {
                mResponse = MPOSCommunication.ReadMPOS(timeout);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("Stage 4/5 MPOS:", mResponse.toString());
                }

                timeout = computeTimeout(mResponse);
                int currentStage = ByteArray.byteArrayToInt(mResponse.getResponse("STAGE"));
                int currentStatus = ByteArray.byteArrayToInt(mResponse.getResponse("STATUS"));

                if(currentStage == 5) {
                    isComplete = true;
                    break;
                }

                // In stage 4 only statuses 0, 100, 31 and 32 continue. These are 0x64, 0x1F and
                // 0x20, the values computeTimeout lets through for some methods. Any other status
                // ends the loop with false.
                if(currentStage == 4 && !(currentStatus == 0 || currentStatus == 100 || currentStatus == 31 || currentStatus == 32)) {
                    break;
                }

                byte[] s = mResponse.getResponse("STAGE");
                byte[] sid = mResponse.getResponse("SID");
                byte[] data = mResponse.getResponse("DATA");
                byte[] m = mResponse.getResponse("METHOD");

                if (data != null && data.length > 0) {
                    boolean updateRequest = false;
                    // With status 31 the DATA is sent as an update request. The loop then reads
                    // the next device reply without passing anything back to the device, whatever
                    // the host returned.
                    if(currentStatus == 31) {
                        updateRequest = true;
                    }

                    byte[] responseFromHost = updateHostComm.sendDataPacketAndReceive(data, updateRequest);

                    if(updateRequest) {
                        continue;
                    }

                    if (responseFromHost == null) {
                        raiseError("Stage 4/5 Update: No data from HOST", 13);
                    }

                    MPOSRequest req = MPOSRequest.HostData(s, sid, responseFromHost, m);
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        Log.e("Stage 4/5 Update: ", req.toString());
                    }

                    if (!MPOSCommunication.SendMPOS(req.ToBytes())) {
                        raiseError("Stage 4/5 Update: Can not send data.", 11);
                    }
                } else {
                    raiseError("Stage 4/5 Update: Nothing to send to HOST", 11);
                }
            } catch (Exception ex) {
                // Any failure, whether thrown by the device calls or by raiseError, stops the loop
                // with isComplete still false.
                ex.printStackTrace();
                break;
            }
        }

        updateHostComm.cancel();

        return isComplete;
    }

}
