/*
 * Static hook that passes exceptions and log messages to whichever iReportEvent was last
 * registered; with none registered, reports are silently dropped.
 */
package com.selvorix.base.common;

public class pSentryEvents {
    public static iReportEvent reporter;

    public static interface iReportEvent {
        void onLogException(Exception e);
        void onLog(String message);
    }

    public static void setReportEvent(iReportEvent oEvent) {
        reporter = oEvent;
    }

    public static void reportEvent(Exception e) {
        if (reporter!=null) reporter.onLogException(e);
    }

    public static void reportEvent(String message) {
        if (reporter!=null) reporter.onLog(message);
    }
}
