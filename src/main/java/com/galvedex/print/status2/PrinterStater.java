package com.galvedex.print.status2;

import com.galvedex.print.usb.UsbPrinter;

/**
 * Each model supplies its own status query, and the codes returned differ per implementation.
 */
public interface PrinterStater {

    /**
     * 获取打印机状态
     * @param usbPrinter 连接,请确保这个连接是连接好了打印机的
     * @return 状态码
     */
    int getPrinterStatus(UsbPrinter usbPrinter);
}
