/*
 * Base driver for fiscal printers, chosen by Type and reached over a Protocol, whose defaults do
 * nothing: the cmd* builders return null, the print and report methods return without acting, the
 * require* checks and initTaxes return false, and getPrinterStatus reports OK, so a caller gets
 * these values unless a subclass overrides them. The semaphore and currentCommand fields are
 * static, so all driver instances share one exchange state. Per-id sequence numbers live in
 * SharedPreferences, so mContext must be set before setSequenceNumber or getSequenceNumber is
 * called. getSequenceNumber advances and saves the counter on each call, cycling from 1 to 99.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class FiscalBox {

    /**
     * Transport used to reach the device; all() returns the constants in declaration order.
     */
    public enum Protocol {
        FILE, SERIALPORT, TCP;

        public static Protocol[] all() {
            return new Protocol[]{FILE, SERIALPORT, TCP};
        }
    }

    /**
     * Device family; Command.type holds a value of this enum too.
     */
    public enum Type {
        BELGIUM,
        HKA,
        VMAX,
        BEMATECH,
        VENEZUELA;

        public static Type[] all() {
            return new Type[]{BELGIUM, HKA, VMAX, BEMATECH, VENEZUELA};
        }
    }

    /**
     * Values for the shared static semaphore field, which is read and written through semaphore().
     */
    public enum SemaphoreStatus {
        START, RESUME, PAUSE, SEND_ACK, PROCESSED, TIMEOUT, CANCEL, FINISH;

        public static SemaphoreStatus[] all() {
            return new SemaphoreStatus[]{START, RESUME, PAUSE, SEND_ACK, PROCESSED, TIMEOUT, CANCEL, FINISH};
        }
    }

    public static final String TAG = "FiscalBox";

    /**
     * Static, so every FiscalBox instance and subclass shares one value, and it starts at START.
     */
    protected static SemaphoreStatus semaphore = SemaphoreStatus.START;
    /**
     * Also static and shared; it starts as an empty READY Command with the default timeout until a
     * driver stores another one.
     */
    protected static Command currentCommand = new Command();
    protected String country;
    protected ArrayList<Byte> currentBytes;
    protected HashMap<String, String> dictionaryTaxes;
    protected boolean isGeneratingTicket;
    protected boolean isWaitingForCommand;
    protected boolean isWaitingForLRC;
    protected Context mContext;
    /**
     * False unless a subclass assigns it; no setter here changes it.
     */
    protected boolean isDriverBased=false;
    protected String model;
    protected int numTicket;
    protected HashMap<Integer, Integer> paymentConvert;
    protected Protocol protocol;
    /**
     * In-memory copy of the last sequence number; it is not keyed by id, so when an id has no
     * stored value, getSequenceNumber continues from whatever this instance last held.
     */
    protected int sequenceNumber;
    protected HashMap<String, Double> taxes;

    protected Type type;


    /**
     * -----------------------------------------------------------------------------------------------------------
     * -----                                          getters & setters                                      -----
     * -----------------------------------------------------------------------------------------------------------
     */

    public Command currentCommand() {
        // Both accessors lock on the object that is currently in the static field before they read
        // or replace it.
        synchronized (currentCommand) {
            return currentCommand;
        }
    }

    public void currentCommand(Command cmd) {
        synchronized (currentCommand) {
            currentCommand = cmd;
        }
    }

    public String getCountry() {
        return country;
    }

    public boolean getIsDriverBased() {
        return isDriverBased;
    }

    public boolean getIsGeneratingTicket() {
        return isGeneratingTicket;
    }

    public String getModel() {
        return model;
    }

    public int getNumTicket() {
        return numTicket;
    }

    public HashMap<Integer, Integer> getPaymentConvert() {
        return paymentConvert;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Type getType() {
        return type;
    }

    public SemaphoreStatus semaphore() {
        // Same pattern as currentCommand(): it locks on the enum value currently held in the
        // static field.
        synchronized (semaphore) {
            return semaphore;
        }
    }

    public void semaphore(SemaphoreStatus status) {
        synchronized (semaphore) {
            semaphore = status;
        }
    }

    public void setCountry(String pCountry){

    }

    public void setIsGeneratingTicket(boolean flag) {
        isGeneratingTicket = flag;
    }

    public void setIsWaitingForLRC(boolean flag){

    }

    public void setModel(String pModel){

    }

    public void setNumTicket(int numTicket) {
        this.numTicket = numTicket;
    }

    public void setPaymentConvert(HashMap<Integer, Integer> paymentConvert) {
        this.paymentConvert = paymentConvert;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Stores number as given, with no range check, in a preferences file that has the same name as
     * its single key, "fiscal_sequence_number_" plus id; apply() writes it asynchronously. The
     * next getSequenceNumber for that id returns number + 1, or 1 when number is 99 or more.
     */
    public void setSequenceNumber(String id, int number) {
        String key = "fiscal_sequence_number_" + id;
        SharedPreferences sharedPref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        sequenceNumber = number;
        editor.putLong(key, sequenceNumber);
        editor.apply();
    }

    public void setType(Type modelEnum) {
        type = modelEnum;
    }

    /**
     * -----------------------------------------------------------------------------------------------------------
     * -----                                       General functions                                         -----
     * -----------------------------------------------------------------------------------------------------------
     */

    public Hashtable getAddicionalDataStructure(){
        return null;
    }

    /**
     * Reads the stored value when the key exists and otherwise keeps the in-memory sequenceNumber,
     * so getLong's default of 1 is never used. It then increments and saves before returning:
     * stored 42 gives 43, stored 99 gives 1, and with no stored value and a fresh field of 0 the
     * first call gives 1. Each call therefore uses up a number.
     */
    public int getSequenceNumber(String id) {
        String key = "fiscal_sequence_number_" + id;
        SharedPreferences sharedPref = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        if (sharedPref.contains(key)) {
            sequenceNumber = (int) sharedPref.getLong(key, 1);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        // sequence wraps around after 99
        if (sequenceNumber < 99) {
            sequenceNumber++;
        } else {
            sequenceNumber = 1;
        }
        editor.putLong(key, sequenceNumber);
        editor.apply();
        logD(key + ": " + sequenceNumber);
        return sequenceNumber;
    }

    public void logD(String msg) {
        if (Fiscal.isDebuging && psCommon.INSTANCE.isExtendedLog()){
        }
    }

    /**
     * -----------------------------------------------------------------------------------------------------------
     * -----                               Drivers to implement optional functions                           -----
     * -----------------------------------------------------------------------------------------------------------
     */

    public HashMap<String, String> getDictionaryTaxesByDefault() {
        return null;
    }

    public HashMap<String, Double> getTaxesByDefault() {
        return null;
    }

    /**
     * Returns false without reading either map.
     */
    public boolean initTaxes(HashMap<String, Double> taxes, HashMap<String, String> dictionaryTaxes) {
        return false;
    }

    /**
     * Callback for printFiscalDocument and reprintFiscalDocument; the base versions of both never
     * call it, so a caller that waits on it gets no call unless a subclass makes one.
     */
    public interface IPrintFiscalDocumentCallback {
        public void onPrintFiscalDocument(boolean success);
    }

    public void printFiscalDocument(Context mContext, final fpDevicePrinter printerDevice, sdTicket ticket, sdTicket discount, int finalOrden, Boolean requirePrintNormal, boolean primeraVez, boolean requireTicketPaymentDetail, IPrintFiscalDocumentCallback callback) {

    }

    public void reprintFiscalDocument(Context mContext, final fpDevicePrinter printerDevice, sdTicket ticket, sdTicket discount, int finalOrden, Boolean requirePrintNormal, boolean primeraVez, boolean requireTicketPaymentDetail, IPrintFiscalDocumentCallback callback) {

    }

    public void printNonFiscalDocument(Context mContext, final fpDevicePrinter printerDevice, ArrayList<String> data) {

    }

    public void openCashDrawer(Context mContext, final fpDevicePrinter printerDevice) {

    }

    public void printZReport(Context mContext, final fpDevicePrinter printerDevice, Calendar fecha){
        return;

    }

    public void printXReport(Context mContext, final fpDevicePrinter printerDevice){
        return;

    }

    public void closeZReport(Context mContext, final fpDevicePrinter printerDevice){
        return;

    }

    /**
     * The base ignores the command and leaves its respond, result and status unchanged.
     */
    public void processDataReceived(Command command){
        return;

    }

    /**
     * All three require checks return false in the base, regardless of any field.
     */
    public boolean requirePayments(){
        return false;

    }

    public boolean requirePrint(){
        return false;

    }

    public boolean requireTaxes(){
        return false;

    }

    /**
     * Returns OK in the base whatever the printer's state, since neither argument is read.
     */
    public Transmission.Status getPrinterStatus(Context mContext, final fpDevicePrinter printerDevice) {

        return Transmission.Status.OK;

    }

    /**
     * The cmd* builders below return null in the base, not an empty list, so a caller that
     * iterates the result must check for null first.
     */
    public ArrayList<Command> cmdPrintDocumentNoFiscal(byte[] data) {
        return null;
    }

    public ArrayList<Command> cmdPrintDocumentNoFiscal(ArrayList<String> data) {
        return null;
    }

    public ArrayList<Command> cmdCancel(){
        return null;
    }

    public ArrayList<Command> cmdIdentification() {
        return null;
    }

    public ArrayList<Command> cmdGetSerialNumber() {
        return null;
    }

    public ArrayList<Command> cmdSendPin(int pin){
        return null;
    }

    public ArrayList<Command> cmdStatus() {
        return null;
    }

    public ArrayList<Command> cmdDateTime(Calendar now, boolean format12h) {
        return null;
    }

    /**
     * The two overloads are separate in the base, and this one does not delegate to the format12h
     * version.
     */
    public ArrayList<Command> cmdDateTime(Calendar now) {
        return null;
    }

    public ArrayList<Command> cmdFiscalInfo() {
        return null;
    }

    public ArrayList<Command> cmdXReport() {
        return null;
    }

    public ArrayList<Command> cmdReportClose(int type) {
        return null;
    }

    public ArrayList<Command> cmdZReport() {
        return null;
    }

    public ArrayList<Command> cmdHeader(ArrayList<String> lines) {
        return null;
    }

    public ArrayList<Command> cmdFooter(ArrayList<String> lines) {
        return null;
    }

    public ArrayList<Command> cmdGetTaxes() {
        return null;
    }

    public ArrayList<Command> cmdSetTaxes(ArrayList<Double> values) {
        return null;
    }

    public ArrayList<Command> cmdTransaction(Calendar now, int  mode){
        return null;
    }

    public ArrayList<Command> cmdZReportDate(Calendar c){
        return null;
    }

    public ArrayList<Command> cmdGetDateTime(){
        return null;
    }


    /**
     * addicionalData is a raw Hashtable, the same type that getAddicionalDataStructure returns;
     * the base ignores both arguments.
     */
    public ArrayList<Command> cmdTicket(sdTicket ticket, Hashtable addicionalData) {
        return null;
    }

    public ArrayList<Command> cmdCreditNote(sdTicket ticket, Hashtable addicionalData, Calendar now) {
        return null;
    }

    public ArrayList<Command> cmdGetPayments(){
        return null;
    }

    public ArrayList<Command> cmdGetSequentialCounter() {
        return null;
    }

    public ArrayList<Command> cmdGetReprint() {
        return null;
    }

    public ArrayList<Command> cmdStatistics(){
        return null;
    }

    public ArrayList<Command> cmdSendToPort4(String dataToSend, String data, int mode) {
        return null;
    }

    public ArrayList<Command> cmdDumpPort3(int mode){
        return null;
    }

    public ArrayList<Command> cmdErrorMessage(Calendar fecha, int protocol){
        return null;
    }
    public ArrayList<Command> cmdPrintSchedule() {
        return null;
    }
}
