/*
 * Drives a red LED and a blue LED by writing text to file paths held in static fields. The two
 * write methods put a value into the file. isLightOn reads the file back, and turnOnBlueRight and
 * turnOnRedRight write only when the read-back text holds the opposite digit. Both paths start
 * empty and must be set before use: with an empty path, every open fails, the error is printed and
 * nothing is written. The instance methods touch only the blue LED. They switch it on, off, or on
 * and then off after a delay on a Timer thread.
 */
package com.selvorix.devices.sunmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class notificationDevice {

    /**
     * Returns 1 once the bytes are written and flushed, and 0 on any exception. If the file cannot
     * be opened, closing the still-null stream throws inside finally; that exception is only
     * printed.
     */
    public static int TurnRedLedOnoff(String onoff) {
        File flow = new File(redLedPath);
        OutputStream outstream = null;
        byte[] bytes = null;

        // Uses the platform default charset; callers in this class pass only "1" or "0".
        bytes = onoff.getBytes();

        try {
            outstream = new FileOutputStream(flow);
            outstream.write(bytes);
            outstream.flush();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                outstream.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Works the same way as TurnRedLedOnoff, but writes to blueLedPath.
     */
    public static int turnBlueLedOnoff(String onoff) {
        File flow = new File(blueLedPath);
        OutputStream outstream = null;
        byte[] bytes = null;

        bytes = onoff.getBytes();

        try {
            outstream = new FileOutputStream(flow);
            outstream.write(bytes);
            outstream.flush();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                outstream.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Both paths are empty until assigned elsewhere; every read and write in this class goes
     * through them.
     */
    public static String redLedPath = "";
    public static String blueLedPath = "";

    /**
     * Returns the file contents as a string, or an empty string if opening or reading fails.
     * Callers only test the result with contains for '0' or '1'.
     */
    public static String isLightOn(String ledPath){
        InputStream inputStream = null;
        File flow = null;
        String ledStatus = "";

        flow = new File(ledPath);

        try {
            inputStream = new FileInputStream(flow);
            int length = 1024;
            byte[] buffer = new byte[length];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            inputStream.close();
            os.close();
            ledStatus = new String(os.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ledStatus;
    }

    /**
     * Reads the current state first and writes only on a change. Example: with on=true and the
     * file holding "0", it writes "1". If the file holds neither digit, for instance after a
     * failed read gives "", the LED is left as it is.
     */
    public static void turnOnBlueRight(boolean onOrOff){
        String status = "";
        if (onOrOff) {
            status = isLightOn(blueLedPath);
            if (status.contains("0"))
                turnBlueLedOnoff("1");
        } else {
            status = isLightOn(blueLedPath);
            if (status.contains("1"))
                turnBlueLedOnoff("0");
        }
    }
    /**
     * Does the same as turnOnBlueRight, but for the red LED path.
     */
    public static void turnOnRedRight(boolean onOrOff){
        String status = "";
        if (onOrOff) {
            status = isLightOn(redLedPath);
            if (status.contains("0"))
                TurnRedLedOnoff("1");
        } else {
            status = isLightOn(redLedPath);
            if (status.contains("1"))
                TurnRedLedOnoff("0");
        }
    }

    /**
     * Exceptions are swallowed, so callers never see LED failures.
     */
    public void activate() {
        try {
            turnOnBlueRight(true);
        } catch (Exception ignored) {}
    }
    /**
     * Turns the blue LED on now and off after timeDeactivating milliseconds, on a new Timer's
     * background thread. A negative delay makes schedule throw, which is swallowed, so the LED
     * stays on.
     */
    public void activateAndDeactivate(long timeDeactivating) {
        try {
            turnOnBlueRight(true);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    turnOnBlueRight(false);
                }
            }, timeDeactivating);
        } catch (Exception ignored) {}
    }
    public void deactivate() {
        try {
            turnOnBlueRight(false);
        } catch (Exception ignored) {}
    }

}
