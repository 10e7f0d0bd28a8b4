/*
 * Adapts a ticket and a print flag to the ICurrentXReport callback. When completed delivers the
 * ZData, it passes the ticket, flag and data to cXReport.completeTicketXReport, with the last
 * argument fixed at true.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.pos.commons.structs.ZData;

public final class TicketXReportCallback implements cXReport.ICurrentXReport {
    public final sdTicket ticket;
    public final boolean printFlag;

    public TicketXReportCallback(sdTicket ticket, boolean printFlag) {
        this.ticket = ticket;
        this.printFlag = printFlag;
    }

    @Override
    public final void completed(ZData data) {
        cXReport.completeTicketXReport(this.ticket, this.printFlag, data, true);
    }
}
