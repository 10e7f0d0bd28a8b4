/*
 * Bridges psCommon's fiscal cash drawer callback to cCommon.onOpenCashDrawerFiscal, doing nothing
 * else.
 */
package com.selvorix.pos;

import com.selvorix.base.common.psCommon;

public final class OpenCashDrawerCallback implements psCommon.iCashDrawerFiscalCallback {
    public OpenCashDrawerCallback() {}

    @Override
    public final void openCashDrawerFiscal() {
        cCommon.onOpenCashDrawerFiscal();
    }
}
