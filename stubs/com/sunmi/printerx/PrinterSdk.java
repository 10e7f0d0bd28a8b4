// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.CommandApi;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the device's printer. The device is not rebuilt: there is one in-process printer, which keeps what it was
 * sent so a run can read it ({@link #PRINTED}: byte[] ESC/POS chunks, Bitmaps, text lines; {@link #LCD}: what the
 * customer display was sent) and counts the drawer openings.
 */
public class PrinterSdk {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());
    public static final List<Object> LCD = Collections.synchronizedList(new ArrayList<Object>());
    private static final PrinterSdk INSTANCE = new PrinterSdk();
    private static volatile Status status = Status.READY;
    private static int drawerOpenings;

    private final Printer printer = new Printer();

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public static Status getStatus() {
        return status;
    }

    public static void setStatus(Status newStatus) {
        status = newStatus;
    }

    public static synchronized void countDrawerOpening() {
        drawerOpenings++;
    }

    public static synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    /** Hands the printer to the listener, as the default printer and as the list of printers. */
    public void getPrinter(Context context, PrinterListen listen) throws SdkException {
        if (context == null) {
            throw new SdkException("No context");
        }
        List<Printer> printers = new ArrayList<>();
        printers.add(printer);
        listen.onDefPrinter(printer);
        listen.onPrinters(printers);
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }

    public static class Printer {
        private final CommandApi commandApi = new CommandApi();
        private final LineApi lineApi = new LineApi();
        private final QueryApi queryApi = new QueryApi();
        private final CashDrawerApi cashDrawerApi = new CashDrawerApi();
        private final LcdApi lcdApi = new LcdApi();

        public CommandApi commandApi() throws SdkException {
            return commandApi;
        }

        public LineApi lineApi() throws SdkException {
            return lineApi;
        }

        public QueryApi queryApi() throws SdkException {
            return queryApi;
        }

        public CashDrawerApi cashDrawerApi() throws SdkException {
            return cashDrawerApi;
        }

        public LcdApi lcdApi() throws SdkException {
            return lcdApi;
        }
    }
}
