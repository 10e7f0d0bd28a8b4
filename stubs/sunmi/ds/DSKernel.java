// Stand-in for the Sunmi DS (dual-screen) SDK (sunmi.ds, not served here): only the members the POS calls.
package sunmi.ds;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sunmi.ds.callback.ICheckFileCallback;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.ISendCallback;

/**
 * Link to the customer screen. There is no second screen here: the link is made in-process, files sent are kept
 * under the id they were given and data/commands are kept in SENT in the order they came, so a run can read them.
 */
public class DSKernel {
    /** Every data or command payload sent, oldest first. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    /** Files on the "screen", by the id the send returned. */
    public static final Map<Long, String> FILES = Collections.synchronizedMap(new LinkedHashMap<Long, String>());

    private static long nextFileId = 1;
    private boolean connected = false;

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public void init(Context context, IConnectionCallback callback) {
        connected = context != null;
        if (callback != null) {
            if (connected) callback.onConnected();
            else callback.onDisconnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Sends one file; it is refused when the link is down or the file can't be read. */
    public long sendFile(String packageName, String path, ISendCallback callback) {
        if (!connected || path == null || !new File(path).canRead()) {
            if (callback != null) callback.onSendFail(-1, connected ? "file not readable: " + path : "not connected");
            return -1;
        }
        long id;
        synchronized (DSKernel.class) {
            id = nextFileId++;
        }
        FILES.put(id, path);
        if (callback != null) callback.onSendSuccess(id);
        return id;
    }

    /** Sends a set of files under one id; every file must be readable. */
    public long sendFiles(String packageName, List<String> paths, ISendCallback callback) {
        if (!connected || paths == null || paths.isEmpty()) {
            if (callback != null) callback.onSendFail(-1, "not connected or nothing to send");
            return -1;
        }
        for (String p : paths) {
            if (p == null || !new File(p).canRead()) {
                if (callback != null) callback.onSendFail(-1, "file not readable: " + p);
                return -1;
            }
        }
        long id;
        synchronized (DSKernel.class) {
            id = nextFileId++;
        }
        FILES.put(id, String.join(File.pathSeparator, paths));
        if (callback != null) callback.onSendSuccess(id);
        return id;
    }

    /** Sends a data or command payload (json) to the screen. */
    public void sendData(String packageName, String json, ISendCallback callback) {
        if (!connected) {
            if (callback != null) callback.onSendFail(-1, "not connected");
            return;
        }
        SENT.add(json);
        if (callback != null) callback.onSendSuccess(0);
    }

    public void checkFileExist(long fileId, ICheckFileCallback callback) {
        if (callback == null) return;
        if (!connected) {
            callback.onCheckFail();
            return;
        }
        callback.onResult(FILES.containsKey(fileId));
    }
}
