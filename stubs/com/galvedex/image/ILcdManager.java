// Stand-in for the iMin customer display SDK (com.galvedex.image, partly present here): only the members the POS calls.
package com.galvedex.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The customer display. The device is not rebuilt: this display keeps what it was sent in {@link #SENT} (Integer
 * commands, Bitmaps) and the bitmap it shows; command 0x04 clears it.
 */
public class ILcdManager {
    public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());
    private static final int CMD_CLEAR = 0x04;
    private static ILcdManager instance;

    private Bitmap shown;

    private ILcdManager() {
    }

    public static synchronized ILcdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ILcdManager();
        }
        return instance;
    }

    public synchronized void sendLCDCommand(int command) {
        SENT.add(command);
        if (command == CMD_CLEAR) {
            shown = null;
        }
    }

    public synchronized void sendLCDBitmap(Bitmap bitmap) {
        SENT.add(bitmap);
        shown = bitmap;
    }

    public synchronized Bitmap getShownBitmap() {
        return shown;
    }
}
