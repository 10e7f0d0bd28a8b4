/*
 * Maps each message parameter to the lowercase string key returned by getValue, such as "tx_hash"
 * for MSG_TX_HASH.
 */
package com.selnedex.agoramarketsdk.model.enums;

import org.jetbrains.annotations.NotNull;

public enum MessageParams {
    MSG_URL ("url"),
    MSG_APPROVED ("approved"),
    MSG_MESSAGE ("message"),
    MSG_TX_ID ("tx_id"),
    MSG_TX_HASH ("tx_hash"),
    MSG_TX_RECEIPT ("tx_receipt"),
    MSG_TX_LIST_DATA ("tx_list_data"),
    /**
     * The semicolon on its own line lets constants be added after this one without editing the
     * previous line.
     */
    MSG_CODE ("code")

    ;

    @NotNull
    private final String value;

    private MessageParams(String value){
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
