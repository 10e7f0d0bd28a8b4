/*
 * Lets the payment exporter print vouchers. Each request passes the voucher data and title
 * straight to cCommon.printVoucher.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.structs.NewVoucherData;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public final class VoucherPrintCallback implements cExporterPaymentSkeleton.IPrintVoucher {
    public VoucherPrintCallback() {}

    @Override public final void print(NewVoucherData voucherData, String title) {
        cCommon.printVoucher(voucherData, title);
    }
}
