package com.galvedex.image;

public class LogUtils {

    /**
     * Splits the log into pieces of showCount characters, recursing over the rest.
     */
    public static void showLogCompletion(String log, int showCount) {

        // Only longer strings are split; a null log throws here.
        if (log.length() > showCount) {
            String show = log.substring(0, showCount);

            // Recurses only while the remainder is longer than showCount, so the final piece is at
            // most showCount characters.
            if ((log.length() - showCount) > showCount) {
                String partLog = log.substring(showCount, log.length());
                //递归调用
                showLogCompletion(partLog, showCount);
            } else {
                String surplusLog = log.substring(showCount, log.length());
            }
        }
    }
}
