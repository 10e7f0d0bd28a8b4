/*
 * Contract for choosing a PrinterStater from a product id and a vendor id.
 */
package com.galvedex.print.status2;

public interface PrinterStaterFactory {
    /**
     * 创建一个打印机状态获取器
     * @return  该打印机对应的状态获取器
     */
    PrinterStater createPrinterStater(int productId, int vendorId);
}
