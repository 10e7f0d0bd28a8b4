/*
 * Shared constants for channels: channel type names, the keys used for message data, and message
 * type codes. The message codes are distinct powers of two: 1, 4, 8, 16.
 */
package com.telbelia.android.rxmessenger;

public interface MessageConstants {
    String CHANNEL_MESSENGER = "messenger";
    String CHANNEL_WEBSOCKET = "websocket";

    String KEY_DATA_SENDER = "sender";
    String KEY_DATA_REQUEST = "dataRequest";
    String KEY_DATA_RESPONSE = "dataResponse";
    String KEY_CHANNEL_TYPE = "channel";
    String KEY_CLIENT_ID = "clientId";

    int MESSAGE_REQUEST = 1;
    int MESSAGE_RESPONSE = 4;
    int MESSAGE_END_STREAM = 8;
    int MESSAGE_ERROR = 16;
}
