// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the request set on it (PaymentRequest, ManageRequest or BatchRequest) to the terminal named by the
 * CommSetting and leaves the answer in PaymentResponse. The terminal is a device and is not rebuilt: the one here is
 * in-process. It approves a payment whose Amount is a positive sum ("000000"), and one that refers to
 * an earlier transaction (OrigRefNum) only when that transaction is one it approved and the batch is still open;
 * it declines the others ("000100"). One that refers to an earlier transaction without an Amount of its own (a void)
 * is approved for that transaction's amount.
 * A batch close (BatchRequest) closes the batch; INIT answers OK. The terminal keeps the payment commands it
 * received, in order (RECEIVED), as a terminal's journal does.
 */
public class PosLink {
    public static final List<PaymentRequest> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Long> OPEN_BATCH = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int lastRefNum;

    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public ManageRequest ManageRequest;
    public BatchRequest BatchRequest;

    private CommSetting commSetting;
    private volatile int reportedStatus = -1;

    public void SetCommSetting(CommSetting setting) {
        this.commSetting = setting;
    }

    public CommSetting GetCommSetting() {
        return commSetting;
    }

    /** The terminal's step in the transaction in progress (0 card, 1 PIN, 2 signature); -1 when none is. */
    public int GetReportedStatus() {
        return reportedStatus;
    }

    /**
     * Answers at once and never returns TimeOut, unlike the real POSLink, which waits on the
     * terminal and gives TimeOut when it does not answer in time.
     */
    public ProcessTransResult ProcessTrans() {
        if (commSetting == null || commSetting.getType() == null || commSetting.getType().isEmpty()) {
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "CommSetting not set");
        }
        if (PaymentRequest != null) {
            reportedStatus = 0;
            RECEIVED.add(PaymentRequest);
            try {
                PaymentResponse = pay(PaymentRequest);
            } finally {
                reportedStatus = -1;
            }
            PaymentRequest = null;
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
        }
        if (BatchRequest != null) {
            synchronized (OPEN_BATCH) {
                OPEN_BATCH.clear();
            }
            BatchRequest = null;
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
        }
        if (ManageRequest != null) {
            String name = com.pax.poslink.ManageRequest.nameOf(ManageRequest.TransType);
            ManageRequest = null;
            if (name.isEmpty()) {
                return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "Unknown manage command");
            }
            return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.OK, "OK");
        }
        return new ProcessTransResult(ProcessTransResult.ProcessTransResultCode.ERROR, "No request set");
    }

    private static PaymentResponse pay(PaymentRequest request) {
        PaymentResponse response = new PaymentResponse();
        long cents = -1;
        try {
            cents = new BigDecimal(request.Amount == null ? "" : request.Amount.trim()).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException ignored) {
        }
        boolean refersToEarlier = request.OrigRefNum != null && !request.OrigRefNum.isEmpty();
        boolean approved;
        synchronized (OPEN_BATCH) {
            approved = refersToEarlier ? OPEN_BATCH.containsKey(request.OrigRefNum) : cents > 0;
            if (approved) {
                if (refersToEarlier && cents <= 0)
                    cents = OPEN_BATCH.get(request.OrigRefNum);
                lastRefNum++;
                response.RefNum = String.valueOf(lastRefNum);
                OPEN_BATCH.put(response.RefNum, cents);
            }
        }
        if (approved) {
            response.ResultCode = "000000";
            response.ResultTxt = "OK";
            response.ApprovedAmount = cents > 0 ? String.valueOf(cents) : "0";
            response.AuthCode = refersToEarlier && request.AuthCode != null && !request.AuthCode.isEmpty()
                    ? request.AuthCode : String.format("%06d", RANDOM.nextInt(1000000));
        } else {
            response.ResultCode = "000100";
            response.ResultTxt = "DECLINE";
            response.ApprovedAmount = "0";
        }
        return response;
    }
}
