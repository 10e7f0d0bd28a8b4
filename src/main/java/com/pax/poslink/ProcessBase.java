/*
 * Base for transaction processes that subclasses drive through process(): it holds the outgoing
 * request list, collected responses, the result object, a cancel flag and a one-shot reported
 * status. Timeouts are kept as tick deadlines on a shared MTimer. A caller is expected to call
 * initTimer and, if wanted, setLastPackageRecvTimeout before initTran, because initTran turns
 * those values into the end and lastPackageEnd deadlines. isTimeout and isTimeoutForLastPackage
 * then compare those deadlines with the timer's tick and write a TimeOut code into transResult
 * when they pass.
 */
package com.pax.poslink;

import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.r.DataSourceFactory;
import com.pax.poslink.r.ProtocolSetting;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ProcessBase {
    protected static String PJ_HEADER_LENGTH = "";
    private LogStaticWrapper.ILog log;
    protected AbstractPosLink.ReportStatusListener reportStatusListener;
    protected ProcessTransResult transResult;
    protected DataSourceFactory protocolType;
    protected int PJ_DATA_SIZE;
    protected int timeOut;
    protected int lastPackageTimeOut;
    protected int end;
    protected int lastPackageEnd;
    private MTimer timer;
    protected ArrayList<String> requestsList;
    protected String response;
    protected List<String> responses;
    protected int cancelFlag;
    protected int reportedStatus;
    protected boolean hasReportedStatus;

    public ProcessBase() {
        this.transResult = new ProcessTransResult();
        this.protocolType = DataSourceFactory.PROTOCOL_TYPE_OLD;
        // Default chunk size, replaced only when setProtocolType receives a nonzero encoded size.
        this.PJ_DATA_SIZE = 45000;
        this.timeOut = -1;
        this.lastPackageTimeOut = -1;
        this.timer = null;
        this.end = -1;
        this.lastPackageEnd = -1;
        this.requestsList = new ArrayList();
        this.response = "";
        this.responses = new ArrayList();
        this.cancelFlag = 0;
        this.reportedStatus = -1;
        this.hasReportedStatus = false;
    }

    public LogStaticWrapper.ILog getLog() {
        // Falls back to the shared static log when no instance log was set.
        return this.log == null ? LogStaticWrapper.getLog() : this.log;
    }

    public static boolean isTimeout(long pretime, int timeout) {
        long nowtime = System.currentTimeMillis();
        // True only when the elapsed time strictly exceeds timeout; an elapsed time equal to it
        // still counts as not timed out.
        return timeout < nowtime - pretime;
    }

    public abstract ProcessTransResult process() throws Exception;

    public void CancelTrans() {
        this.cancelFlag = 1;
    }

    public int GetReportedStatus() {
        // One-shot read: a status is returned once, then later calls give -1 until a new status is
        // recorded.
        if (this.hasReportedStatus) {
            this.hasReportedStatus = false;
            return this.reportedStatus;
        } else {
            return -1;
        }
    }

    public boolean checkNeedAbort(String rspStr) {
        if (BlankChecker.isBlank(rspStr)) {
            return false;
        } else {
            // Splits on the separator literal; at least three fields are needed to read both the
            // first and third fields.
            String[] words = rspStr.split("");
            if (words.length < 3) {
                return false;
            } else {
                // Aborts only when the first field equals the marker literal and the third field
                // is anything other than "000000".
                return "".equals(words[0]) && !"000000".equals(words[2]);
            }
        }
    }

    public void clearResponses() {
        this.responses.clear();
    }

    public void close() throws IOException {
        // Resets the cancel flag so a CancelTrans from this transaction does not carry over to the
        // next one.
        this.cancelFlag = 0;
    }

    public void packCancelCommand(StringBuffer sbData) {
        int lrc = POSLinkCommon.lrc("");
        // The LRC of the fixed literal is appended as a single character after it.
        sbData.append("" + (char)lrc);
    }

    public ArrayList<String> getRequestList() {
        return this.requestsList;
    }

    public String getResponse() {
        return this.response;
    }

    public List<String> getResponses() {
        return this.responses;
    }

    public int getTimerTick() {
        return this.timer == null ? 0 : this.timer.getTick();
    }

    public ProcessTransResult getTransResult() {
        return this.transResult;
    }

    public void initTimer(MTimer timer, int timeout) {
        this.timer = timer;
        this.timeOut = timeout;
    }

    public void initTran() {
        // Starts pessimistic; the process must overwrite ERROR on success.
        this.transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
        this.reportedStatus = -1;
        this.hasReportedStatus = false;
        if (this.timer != null && this.timeOut != -1) {
            // Resetting the tick to 0 makes end a pure tick count, e.g. a timeOut of 60000 gives
            // end 600.
            this.timer.setTick(0);
            this.end = this.timeOut / 100 + this.timer.getTick();
        } else {
            // With no timer or no timeout the deadlines become unreachable, so isTimeout never
            // fires.
            this.end = Integer.MAX_VALUE;
            this.timeOut = Integer.MAX_VALUE;
        }

        if (this.lastPackageTimeOut != -1) {
            // Not offset by the current tick; this relies on the tick having been reset just
            // above. Example: "300" in setLastPackageRecvTimeout gives 30000, then 300 ticks.
            this.lastPackageEnd = this.lastPackageTimeOut / 100;
        } else {
            this.lastPackageEnd = this.end;
        }

    }

    public boolean isTimeout() {
        if (this.timer != null && this.end < this.timer.getTick()) {
            this.transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
            this.transResult.Msg = "TIME OUT";
            return true;
        } else {
            return false;
        }
    }

    public boolean isTimeoutForLastPackage() {
        if (this.timer != null && this.lastPackageEnd < this.timer.getTick()) {
            this.transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
            this.transResult.Msg = "TIME OUT";
            return true;
        } else {
            return false;
        }
    }

    public void purgeAndCancel(MTimer timer) {
        // The stored timer is replaced even by null, which disables later timeout checks.
        this.timer = timer;
        if (this.timer != null) {
            this.timer.purgeAndCancel();
        }

    }

    public void setLastPackageRecvTimeout(String timeout) {
        int tt = BlankChecker.toInt(timeout);
        // Values outside 200 to 9999, including unparsable input, fall back to 120000.
        if (tt >= 200 && tt <= 9999) {
            this.lastPackageTimeOut = tt * 100;
        } else {
            this.lastPackageTimeOut = 120000;
        }

    }

    public void setLog(LogStaticWrapper.ILog log) {
        this.log = log;
    }

    public void setProtocolType(ProtocolSetting protocolSetting) {
        this.protocolType = protocolSetting.protocolType;
        int tempInt = BlankChecker.toInt(protocolSetting.encodedSize);
        if (tempInt != 0) {
            // Integer division first, so the size is rounded down to a multiple of 3, e.g. 1002
            // gives 250 times 3, which is 750.
            this.PJ_DATA_SIZE = tempInt / 4 * 3;
        }

    }

    public void setReportedStatusListener(AbstractPosLink.ReportStatusListener listener) {
        this.reportStatusListener = listener;
    }

    public void setRequestList(ArrayList<String> requests) {
        this.requestsList = requests;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponses(List<String> responses) {
        this.responses = responses;
    }

    public void setTimerTick(int tick) {
        if (this.timer != null) {
            this.timer.setTick(tick);
        }

    }

    public void setTransResult(ProcessTransResult value) {
        this.transResult = value;
    }

    public void addResponse(String response) {
        this.responses.add(response);
    }


}
