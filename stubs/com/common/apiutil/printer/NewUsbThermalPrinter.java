// Stand-in for the Telpo USB thermal printer engine (com.common.apiutil.printer, partly present here): only the members the SDK's printer wrappers call.
package com.common.apiutil.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.common.apiutil.CommonException;
import com.common.apiutil.DeviceNotOpenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The thermal printer. The device is not rebuilt: this printer keeps the text it is given until printString (or
 * the continuous-print calls) prints it, and keeps what it printed in {@link #PRINTED} (text lines, Bitmaps, raw
 * byte[] logos and ESC/POS commands, and FEED/CUT marks). Its status is {@link ThermalPrinter#STATUS_OK} once
 * started.
 */
public class NewUsbThermalPrinter {
    public static final List<Object> PRINTED = Collections.synchronizedList(new ArrayList<Object>());

    private final Context context;
    private final List<String> pending = new ArrayList<>();
    private final List<Object> continuous = new ArrayList<>();
    private final Paint paint = new Paint();
    private boolean started;
    private int align;
    private int textSize = 24;
    private int fontSize = 2;
    private int gray = 1;
    private int systemGray = 1;
    private int leftIndent;
    private int lineSpace;
    private int algorithm;
    private int widthTimes = 1;
    private int heightTimes = 1;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean highlight;
    private boolean monoSpace;
    private boolean thripleHeight;
    private boolean autoAdjGray;
    private boolean autoBreak = true;
    private int authLevel;
    private String appBusinessName;
    private int printedLines;
    private int printedSegments;

    public NewUsbThermalPrinter(Context context) {
        this.context = context;
    }

    private void checkStarted() throws CommonException {
        if (!started) {
            throw new DeviceNotOpenException();
        }
    }

    public synchronized void start(int lineLen) throws CommonException {
        started = true;
    }

    public synchronized void start(String grayLevel) throws CommonException {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void reset() throws CommonException {
        checkStarted();
        align = 0;
        textSize = 24;
        fontSize = 2;
        leftIndent = 0;
        lineSpace = 0;
        widthTimes = 1;
        heightTimes = 1;
        bold = italic = underline = highlight = monoSpace = thripleHeight = false;
        pending.clear();
    }

    public synchronized int checkStatus() throws CommonException {
        checkStarted();
        return ThermalPrinter.STATUS_OK;
    }

    public synchronized String getVersion() throws CommonException {
        return "stand-in 1.0";
    }

    public synchronized String getEscposVersion() throws CommonException {
        return "stand-in 1.0";
    }

    public synchronized byte EscPosCommandExe(byte[] cmd) throws CommonException {
        checkStarted();
        PRINTED.add(cmd == null ? new byte[0] : cmd.clone());
        return 0;
    }

    public synchronized void addString(String text) throws CommonException {
        checkStarted();
        pending.add(indent(text));
    }

    public synchronized void addStringOffset(int offset, String text) throws CommonException {
        checkStarted();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < offset; i++) {
            sb.append(' ');
        }
        pending.add(sb.append(text == null ? "" : text).toString());
    }

    /** Columns of text, each padded or cut to its width in characters; printed at once when isPrintNow is 1. */
    public synchronized void addColumnsString(String[] text, int[] columnWidth, int[] algin, int isPrintNow) throws CommonException {
        checkStarted();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            String cell = text[i] == null ? "" : text[i];
            int width = i < columnWidth.length ? columnWidth[i] : cell.length();
            int a = algin != null && i < algin.length ? algin[i] : 0;
            if (cell.length() > width) {
                cell = cell.substring(0, width);
            }
            int gap = width - cell.length();
            int leftPad = a == 2 ? gap : a == 1 ? gap / 2 : 0;
            for (int k = 0; k < leftPad; k++) line.append(' ');
            line.append(cell);
            for (int k = 0; k < gap - leftPad; k++) line.append(' ');
        }
        pending.add(line.toString());
        if (isPrintNow == 1) {
            printString();
        }
    }

    public synchronized void printColumnsString(String[] text, int[] columnWidth, int[] algin, int isPrintNow) throws CommonException {
        addColumnsString(text, columnWidth, algin, 1);
    }

    public synchronized void addBox(int graphFlag) throws CommonException {
        checkStarted();
        pending.add("BOX " + graphFlag);
    }

    public synchronized void clearString() throws CommonException {
        pending.clear();
    }

    public synchronized void endLine() throws CommonException {
        checkStarted();
        pending.add("");
    }

    public synchronized void printString() throws CommonException {
        checkStarted();
        PRINTED.addAll(pending);
        printedLines += pending.size();
        printedSegments++;
        pending.clear();
    }

    public synchronized void printStringAndWalk(int direction, int value, int copies) throws CommonException {
        checkStarted();
        for (int c = 0; c < Math.max(copies, 1); c++) {
            PRINTED.addAll(pending);
            printedLines += pending.size();
            PRINTED.add("FEED " + value);
        }
        printedSegments++;
        pending.clear();
    }

    public synchronized void printLogo(Bitmap bitmap, boolean log) throws CommonException {
        checkStarted();
        PRINTED.add(bitmap);
    }

    public synchronized void printLogoRaw(byte[] raw, int w, int h) throws CommonException {
        printLogoRaw(raw, w, h, true);
    }

    public synchronized void printLogoRaw(byte[] raw, int w, int h, boolean needPrint) throws CommonException {
        checkStarted();
        if (needPrint) {
            PRINTED.add(raw == null ? new byte[0] : raw.clone());
        }
    }

    public synchronized void walkPaper(int distance) throws CommonException {
        checkStarted();
        PRINTED.add("FEED " + distance);
    }

    public synchronized void paperCut() throws CommonException {
        checkStarted();
        PRINTED.add("CUT");
    }

    public synchronized void searchMark(int height, int dot) throws CommonException {
        checkStarted();
        PRINTED.add("MARK " + height + " " + dot);
    }

    /** The width in dots of text at the current text size. */
    public synchronized int measureText(String text) throws CommonException {
        paint.setTextSize(textSize * widthTimes);
        paint.setFakeBoldText(bold);
        return (int) Math.ceil(paint.measureText(text == null ? "" : text));
    }

    public synchronized void startContinuousPrint() throws CommonException {
        checkStarted();
        continuous.clear();
    }

    public synchronized void addImageForContinuousPrint(Bitmap bitmap) throws CommonException {
        checkStarted();
        continuous.add(bitmap);
    }

    public synchronized void continuePrintString() throws CommonException {
        checkStarted();
        continuous.addAll(pending);
        pending.clear();
    }

    public synchronized int hasPendingPrintData() throws CommonException {
        return pending.size() + continuous.size();
    }

    public synchronized void printPendingData() throws CommonException {
        checkStarted();
        continuous.addAll(pending);
        pending.clear();
        PRINTED.addAll(continuous);
        printedLines += continuous.size();
        printedSegments++;
        continuous.clear();
    }

    public synchronized void clearPrintCache() throws CommonException {
        pending.clear();
        continuous.clear();
    }

    public synchronized int getNumberOfPrintedLines() throws CommonException {
        return printedLines;
    }

    public synchronized int getPrintedSegmentCount() throws CommonException {
        return printedSegments;
    }

    private String indent(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < leftIndent; i++) {
            sb.append(' ');
        }
        return sb.append(text == null ? "" : text).toString();
    }

    public synchronized void autoBreakSet(boolean breakWord) throws CommonException {
        autoBreak = breakWord;
    }

    public synchronized void enlargeFontSize(int widthTimes, int heightTimes) throws CommonException {
        this.widthTimes = widthTimes;
        this.heightTimes = heightTimes;
    }

    public synchronized boolean isAutoAdjGray() throws CommonException {
        return autoAdjGray;
    }

    public synchronized void setAutoAdjGray(boolean autoAdjGray) throws CommonException {
        this.autoAdjGray = autoAdjGray;
    }

    public synchronized void setAlgin(int algin) throws CommonException {
        this.align = algin;
    }

    public synchronized void setAlgorithm(int algorithm) throws CommonException {
        this.algorithm = algorithm;
    }

    public synchronized void setBold(boolean bold) throws CommonException {
        this.bold = bold;
    }

    public synchronized void setFontSize(int fontSize) throws CommonException {
        this.fontSize = fontSize;
    }

    public synchronized void setGray(int gray) throws CommonException {
        this.gray = gray;
    }

    public synchronized void setSystemGray(int systemGray) throws CommonException {
        this.systemGray = systemGray;
    }

    public synchronized void setHighlight(boolean highlight) throws CommonException {
        this.highlight = highlight;
    }

    public synchronized void setItalic(boolean italic) throws CommonException {
        this.italic = italic;
    }

    public synchronized void setLeftIndent(int leftIndent) throws CommonException {
        this.leftIndent = leftIndent;
    }

    public synchronized void setLineSpace(int lineSpace) throws CommonException {
        this.lineSpace = lineSpace;
    }

    public synchronized void setMonoSpace(boolean monoSpace) throws CommonException {
        this.monoSpace = monoSpace;
    }

    public synchronized void setPrintAuthLevel(int authLevel, String appBusinessName) throws CommonException {
        this.authLevel = authLevel;
        this.appBusinessName = appBusinessName;
    }

    public synchronized void setTextSize(int textSize) throws CommonException {
        this.textSize = textSize;
    }

    public synchronized void setThripleHeight(boolean thripleHeight) throws CommonException {
        this.thripleHeight = thripleHeight;
    }

    public synchronized void setUnderline(boolean underline) throws CommonException {
        this.underline = underline;
    }
}
