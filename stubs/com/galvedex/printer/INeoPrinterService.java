// Stand-in for the iMin printer service SDK (com.galvedex.printer, partly present here): only the members the POS calls.
package com.galvedex.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/** The commands of the device's printer service; each client works under the id initPrinter gave it. */
public interface INeoPrinterService {
    int initPrinter(String packageName, INeoPrinterCallback callback) throws RemoteException;

    int getPrinterStatus(int callbackId) throws RemoteException;

    void enterPrinterBuffer(int callbackId, boolean clean) throws RemoteException;

    void commitPrinterBuffer(int callbackId) throws RemoteException;

    void sendRAWData(int callbackId, byte[] data, INeoPrinterCallback callback) throws RemoteException;

    void setCodeAlignment(int callbackId, int alignment) throws RemoteException;

    void printBitmap(int callbackId, Bitmap bitmap, INeoPrinterCallback callback) throws RemoteException;

    void printAndFeedPaper(int callbackId, int distance) throws RemoteException;

    void printAndLineFeed(int callbackId) throws RemoteException;

    void setQrCodeSize(int callbackId, int size) throws RemoteException;

    void printQrCode(int callbackId, String data, INeoPrinterCallback callback) throws RemoteException;

    void setBarCodeHeight(int callbackId, int height) throws RemoteException;

    void printBarCode(int callbackId, String data, int symbology, INeoPrinterCallback callback) throws RemoteException;
}
