/*
 * Drives a small customer-facing LCD by drawing text lines into a 320x240 bitmap and sending it
 * through the device's LCD manager. All instances share one fair single-permit semaphore and the
 * last lines sent, both held in static fields. open() must run first, because it creates the
 * semaphore and performs the one-time init. Each send takes the permit on a worker thread and
 * releases it on the main looper releaseDelayMs after the command, spacing hardware commands at
 * least that far apart. Text identical to the last lines sent is skipped.
 */
package com.selvorix.devices.imin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.util.concurrent.Semaphore;

public class vfdDevice   {

    /**
     * Created by open() on first use; every LCD command must hold its permit.
     */
    public static Semaphore lcdSemaphore;
    /**
     * Delay in milliseconds between finishing an LCD command and letting the next one start.
     */
    public static int releaseDelayMs = 300;
    /**
     * Static, so the init command is sent once per process, even across instances.
     */
    public static boolean initialized;
    public static final int defaultPermits = 1;

    public boolean opened = false;

    public static Object lock = new Object();
    /**
     * Last text sent, which sendCommand compares against to skip redundant redraws; it is updated
     * on the calling thread before drawing starts.
     */
    public static String line1;
    public static String line2;
    public static String line3;
    public static String line4;

    public static int getRegionId() {
        // Returns -1 when no region is set; a non-numeric region throws NumberFormatException from
        // parseInt.
        int regionId = -1;
        if(pBasics.isNotNullAndEmpty(psCommon.INSTANCE.getCURRENT_REGION())) {
            regionId = Integer.parseInt(psCommon.INSTANCE.getCURRENT_REGION());
        }
        return regionId;
    }

    public static int getCols() {
        return getCharsPerLine();
    }

    public static int getRows() {
        return 4;
    }

    public static int getCharsPerLine() {
        // Chinese and Japanese language kinds get 18 characters per line; every other kind gets
        // 20.
        int charsPerLine = 20;
        switch(pBasics.getLanguageKindFromRegion(getRegionId())) {
            case Chinese:
            case Japanese:
                charsPerLine = 18;
                break;
        }

        return charsPerLine;
    }

    /**
     * Returns true without touching the display or the opened flag.
     */
    public boolean close() {
        isOpened();
        return true;
    }

    public final boolean initLcd() {
        if (!initialized) {
            try {
                // Acquires on the calling thread, unlike the send methods. The release is still
                // delayed, so the first draw waits releaseDelayMs.
                lcdSemaphore.acquire();
                com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDCommand(0x01);
            } catch (Exception e) {
                // Nothing
            }
            finally {
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        lcdSemaphore.release();
                    }
                }, releaseDelayMs);
            }

        }
        // Set even when the init command threw, so a failed init is not retried.
        initialized = true;
        return true;
    }

    public boolean isOpened() {
        return this.opened;
    }

    public boolean open() {

        if(lcdSemaphore == null) {
            // Fair ordering hands the permit to waiting threads in the order they began waiting.
            lcdSemaphore = new Semaphore(defaultPermits, true);
        }

        initLcd();
        this.opened=true;
        return true;
    }

    public boolean sendClear() {

        new Thread() {
            public void run() {
                try {
                    lcdSemaphore.acquire();
                    // Emptied so that the next sendCommand with any non-empty text counts as
                    // changed and is redrawn.
                    line1="";
                    line2="";
                    line3="";
                    line4="";
                    com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDCommand(0x04);
                } catch (Exception e) {
                    // Nothing
                } finally {
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            lcdSemaphore.release();
                        }
                    }, releaseDelayMs);
                }
            }
        }.start();

        return true;
    }

    /**
     * Accepts a raw command string, does nothing with it and returns true.
     */
    public boolean sendCommand(String command) {
        return true;
    }

    public boolean sendGraphicCommand(final String line1, final String line2) {

        vfdDevice.line1 = line1;
        vfdDevice.line2 = line2;

        new Thread() {
            public void run() {
                try {
                    Paint paint = new Paint();
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextSize(25);
                    paint.setColor(Color.WHITE);

                    // Text is white 25-pixel monospace on black, drawn at x 10 with baselines at y
                    // 30 and 80. Rendering happens before the permit is taken, so only the
                    // hardware calls are serialized.
                    Bitmap bitmap = Bitmap.createBitmap(320,240, Bitmap.Config.RGB_565);
                    Canvas cFrame = new Canvas(bitmap);
                    cFrame.drawColor(Color.BLACK);

                    cFrame.drawText(line1, 10, 30, paint);
                    cFrame.drawText(line2, 10, 80, paint);
                    lcdSemaphore.acquire();
                    com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDCommand(0x04); //clear

                    com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            lcdSemaphore.release();
                        }
                    }, releaseDelayMs);
                }
            }
        }.start();
        return true;
    }

    /**
     * Both lines must equal the cached ones for the draw to be skipped; a change in either one
     * causes a redraw.
     */
    public boolean sendCommand(String line1, String line2) {
        boolean bEquals = true;
        if (!pBasics.isEquals(vfdDevice.line1, line1)) {
            bEquals = false;
        }
        if (!pBasics.isEquals(vfdDevice.line2, line2)) {
            bEquals = false;
        }
        if (bEquals) return true;

        return sendGraphicCommand(line1, line2);
    }

    /**
     * Redraws unless all four lines match the cache.
     */
    public boolean sendCommand(String line1, String line2, String line3, String line4) {
        boolean bEquals = true;
        if (!pBasics.isEquals(vfdDevice.line1, line1)) {
            bEquals = false;
        }
        if (!pBasics.isEquals(vfdDevice.line2, line2)) {
            bEquals = false;
        }
        if (!pBasics.isEquals(vfdDevice.line3, line3)) {
            bEquals = false;
        }
        if (!pBasics.isEquals(vfdDevice.line4, line4)) {
            bEquals = false;
        }
        if (bEquals) return true;
        return sendGraphicCommand(line1, line2, line3, line4);
    }

    public boolean sendGraphicCommand(final String line1, final String line2, final String line3, final String line4) {
        vfdDevice.line1 = line1;
        vfdDevice.line2 = line2;
        vfdDevice.line3 = line3;
        vfdDevice.line4 = line4;


        new Thread() {
            public void run() {
                try {
                    Paint paint = new Paint();
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextSize(25);
                    paint.setColor(Color.WHITE);

                    Bitmap bitmap = Bitmap.createBitmap(320,240, Bitmap.Config.RGB_565);
                    Canvas cFrame = new Canvas(bitmap);
                    cFrame.drawColor(Color.BLACK);

                    // Baselines step 50 pixels apart: 30, 80, 130, 180.
                    cFrame.drawText(line1, 10, 30, paint);
                    cFrame.drawText(line2, 10, 80, paint);
                    cFrame.drawText(line3, 10, 130, paint);
                    cFrame.drawText(line4, 10, 180, paint);
                    lcdSemaphore.acquire();
                    com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDCommand(0x04); //clear
                    com.galvedex.image.ILcdManager.getInstance(psCommon.INSTANCE.getContext()).sendLCDBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            lcdSemaphore.release();
                        }
                    }, releaseDelayMs);
                }
            }
        }.start();
        return true;
    }

    /**
     * The position is ignored and the method returns true.
     */
    public boolean sendSetPosition(int row, int col) {
        return true;
    }
}
