/*
 * Drives a cash drawer by writing text values to a device file. A static helper opens the path,
 * writes the value with a trailing newline and reports whether the write went through. openDrawer
 * calls it twice on a new thread, writing "1" and then "0" a second apart, so the caller returns
 * at once.
 */
package com.selvorix.devices.unicopos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class drawerDevice {
    public static boolean writeSysFileValue(String path, String value) {
        File file = new File(path);
        FileOutputStream stream = null;
        boolean written = false;
        try {
            stream = new FileOutputStream(file);
            // A null value is written as the text "null" rather than throwing.
            stream.write(String.valueOf(value).concat("\n").getBytes());
            // Set only after the write returns, so a failed open or write returns false; close
            // errors below leave it unchanged.
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException unused) {
                }
            }
        }
        return written;
    }
    public void openDrawer() {
        // The results of both writes are ignored, so a failed write goes unreported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pulse the cash drawer control line: raise it, hold for a second, then release
                    drawerDevice.writeSysFileValue("/dev/boxs/cashctl", "1");
                    Thread.sleep(1000L);
                    drawerDevice.writeSysFileValue("/dev/boxs/cashctl", "0");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
