// Stand-in for the Ingenico RBA SDK (rba_sdk, not served here): only the members the code calls.
package rba_sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The link to the terminal. The terminal is a device and is not rebuilt: this link keeps the parameters set, and
 * ProcessMessage records each message sent (with its parameters and EMV tags) in {@link #SENT} and clears the
 * request. Messages need Initialize and Connect first. The terminal here sends no messages of its own, so its
 * response parameters read as "" unless {@link #answer(MESSAGE_ID, Map)} is called.
 */
public final class RBA_API {
    public enum LOG_LEVEL {
        LTL_NONE, LTL_ERROR, LTL_WARNING, LTL_INFO, LTL_TRACE
    }

    public enum ConnectionStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<PARAMETER_ID, String> PARAMS = new EnumMap<>(PARAMETER_ID.class);
    private static final Map<MESSAGE_ID, Map<Integer, byte[]>> TAGS = new EnumMap<>(MESSAGE_ID.class);
    private static boolean initialized;
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private static Comm_Timeout timeouts;
    private static LOG_LEVEL logLevel = LOG_LEVEL.LTL_NONE;
    private static EventHandlerInterface messageHandler;
    private static LogTraceInterface logHandler;

    private RBA_API() {
    }

    private static void log(String line) {
        LogTraceInterface l = logHandler;
        if (l != null && logLevel != LOG_LEVEL.LTL_NONE) {
            l.Log(line);
        }
    }

    public static synchronized ERROR_ID Initialize() {
        initialized = true;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized void SetDefaultLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    public static synchronized void SetLogCallBack(LogTraceInterface handler) {
        logHandler = handler;
    }

    public static synchronized void SetMessageCallBack(EventHandlerInterface handler) {
        messageHandler = handler;
    }

    public static synchronized ERROR_ID SetCommTimeouts(Comm_Timeout timeout) {
        if (timeout == null) {
            return ERROR_ID.RESULT_ERROR_INVALID_PARAMETER;
        }
        timeouts = timeout;
        return ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * In this stub, Connect opens no link to any terminal: it ignores the interface and Bluetooth
     * name except in the log line, never uses the time-outs saved by SetCommTimeouts, and succeeds
     * whenever Initialize has been called and no connection is open. The SDK instead reaches the
     * device over the chosen interface, so there a connection attempt can fail or time out.
     */
    public static ERROR_ID Connect(Comm_Settings settings) {
        EventHandlerInterface handler;
        synchronized (RBA_API.class) {
            if (!initialized) {
                return ERROR_ID.RESULT_ERROR_NOT_INITIALIZED;
            }
            if (settings == null) {
                return ERROR_ID.RESULT_ERROR_INVALID_PARAMETER;
            }
            if (status == ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
            }
            status = ConnectionStatus.CONNECTED;
            handler = messageHandler;
        }
        log("Connected, interface " + settings.Interface_id + (settings.BT_Name == null ? "" : " " + settings.BT_Name));
        if (handler instanceof ConnectedHandlerInterface) {
            ((ConnectedHandlerInterface) handler).ConnectedCallBack();
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static ERROR_ID Disconnect() {
        EventHandlerInterface handler;
        synchronized (RBA_API.class) {
            if (status != ConnectionStatus.CONNECTED) {
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
            status = ConnectionStatus.DISCONNECTED;
            handler = messageHandler;
        }
        log("Disconnected");
        if (handler instanceof DisconnectedHandlerInterface) {
            ((DisconnectedHandlerInterface) handler).DisconnectedCallBack();
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ConnectionStatus GetConnectionStatus() {
        return status;
    }

    public static synchronized ERROR_ID SetParam(PARAMETER_ID id, String value) {
        if (value == null) {
            PARAMS.remove(id);
        } else {
            PARAMS.put(id, value);
        }
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized String GetParam(PARAMETER_ID id) {
        String value = PARAMS.get(id);
        return value == null ? "" : value;
    }

    public static synchronized ERROR_ID AddTagParam(MESSAGE_ID message, int tag, byte[] value) {
        Map<Integer, byte[]> tags = TAGS.get(message);
        if (tags == null) {
            tags = new LinkedHashMap<>();
            TAGS.put(message, tags);
        }
        tags.put(tag, value == null ? new byte[0] : value.clone());
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Sends a message with the request parameters set for it; they are cleared once it is sent. */
    public static synchronized ERROR_ID ProcessMessage(MESSAGE_ID message) {
        if (status != ConnectionStatus.CONNECTED) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        StringBuilder sb = new StringBuilder(message.name());
        // M61_CONFIGURATION_READ takes the P61_REQ_ parameters, M33_04_... the P33_04_REQ_ ones.
        String prefix = "P" + message.name().substring(1, message.name().startsWith("M33") ? 6 : 3) + "_REQ_";
        List<PARAMETER_ID> sent = new ArrayList<>();
        for (Map.Entry<PARAMETER_ID, String> e : PARAMS.entrySet()) {
            if (e.getKey().name().startsWith(prefix)) {
                sb.append(' ').append(e.getKey().name()).append('=').append(e.getValue());
                sent.add(e.getKey());
            }
        }
        for (PARAMETER_ID id : sent) {
            PARAMS.remove(id);
        }
        Map<Integer, byte[]> tags = TAGS.remove(message);
        if (tags != null) {
            for (Map.Entry<Integer, byte[]> t : tags.entrySet()) {
                sb.append(" tag ").append(Integer.toHexString(t.getKey())).append('=').append(t.getValue().length).append('B');
            }
        }
        SENT.add(sb.toString());
        log("Sent " + sb);
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** The terminal sends message with the response parameters given; the message handler is told. */
    public static void answer(MESSAGE_ID message, Map<PARAMETER_ID, String> responseParams) {
        EventHandlerInterface handler;
        synchronized (RBA_API.class) {
            if (responseParams != null) {
                PARAMS.putAll(responseParams);
            }
            handler = messageHandler;
        }
        if (handler != null) {
            handler.PinPadMessageCallBack(message);
        }
    }
}
