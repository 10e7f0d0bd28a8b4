/*
 * A thin front for IngenicoPrintManagerImpl, built from an Android Context. Every public method
 * forwards its arguments to that one impl instance and returns its result unchanged, adding no
 * checks or logic of its own. The impl is created once in the constructor and never replaced, so
 * all calls share whatever state it holds.
 */
package com.alnolix.tetra.libprinter;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;

import java.io.File;

public class IngenicoPrintManager {

    /**
     * Assigned only in the constructor, so the bound state, service and listener seen by each call
     * all live in this single impl.
     */
    private IngenicoPrintManagerImpl internalPrintManager;

    public IngenicoPrintManager(Context context) {
        this.internalPrintManager = new IngenicoPrintManagerImpl(context);
    }

    public Boolean isBound() {
        return this.internalPrintManager.getMBound();
    }

    public void setPrinterService(String serviceName) {
        this.internalPrintManager.setPrinterService(serviceName);
    }

    public void releasePrinterService() {
        this.internalPrintManager.releasePrinterService();
    }

    public Boolean isConnectedToPrinter() {
        return this.internalPrintManager.isConnectedToPrinter();
    }

    public PrintAttributes getPrinterAttributes() {
        return this.internalPrintManager.getPrinterAttributes();
    }

    public Bundle sendCmd(byte[] cmd) {
        return this.internalPrintManager.sendCmd(cmd);
    }

    public String print(File content) {
        return this.internalPrintManager.print(content);
    }

    /**
     * Unlike print(File), this overload takes print parameters and returns an int rather than a
     * String.
     */
    public int print(File img, IngenicoPrintManagerImpl.PrintParameters printParameters) {
        return this.internalPrintManager.print(img, printParameters);
    }

    public String printNoCut(File content) {
        return this.internalPrintManager.printNoCut(content);
    }

    public void unpairing() {
        this.internalPrintManager.unpairing();
    }

    public Bundle pairAndAddPrinter() {
        return this.internalPrintManager.pairAndAddPrinter();
    }

    /**
     * Handed straight to the impl; this class keeps no reference to the listener.
     */
    public void setListener(ChangedEventListener handler) {
        this.internalPrintManager.setListener(handler);
    }
}
