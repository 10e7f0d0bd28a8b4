/*
 * Adapts the payment exporter's bring-to-front hook, so each call to execute runs
 * cCommon.bringToFront.
 */
package com.selvorix.pos;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public final class BringAppToFrontCallback implements cExporterPaymentSkeleton.IBringAppToFront {
    public BringAppToFrontCallback() {}

    @Override public final void execute() {
        cCommon.bringToFront();
    }
}
