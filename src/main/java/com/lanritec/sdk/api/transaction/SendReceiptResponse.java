package com.lanritec.sdk.api.transaction;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;

/**
 * Represents the response to a send receipt request.
 */
public class SendReceiptResponse extends ApiResponse {

    /**
     * Delegates parsing of the connection result to ApiResponse, asking it to build this subclass.
     */
    public static SendReceiptResponse create(ConnectionResponse connectionResponse) {
        return ApiResponse.create(connectionResponse, SendReceiptResponse.class);
    }
}
