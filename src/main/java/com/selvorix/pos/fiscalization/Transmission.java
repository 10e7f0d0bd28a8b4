/*
 * Runs the command exchange with a fiscal device: callers queue commands, run() starts worker
 * threads picked by the enterprise string, and each command is written, its reply read and parsed,
 * and the result moved to a processed queue that callers drain with commandProcessed(). The
 * threads coordinate through the fiscal box's semaphore and current command, which this class
 * reads and sets but keeps no copy of. A write step sets PAUSE after sending and then waits for
 * RESUME, PROCESSED, CANCEL or TIMEOUT before taking the next command, while reading waits for
 * PAUSE, parses each chunk and moves the semaphore on. The running flag ends the loops. The
 * listener is told when the device opens, is asked for clear-to-send before each write, and gets
 * each processed command and the final status. For BELGIUM the final status also scans the parsed
 * result pairs and shows error or warning messages.
 */
package com.selvorix.pos.fiscalization;

import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBox;
import com.selvorix.pos.fiscalization.lib.Belgium;
import com.selvorix.pos.fiscalization.lib.BelgiumRespond;
import com.selvorix.pos.fiscalization.lib.BematechRespond;
import com.selvorix.pos.fiscalization.lib.HkaRespond;
import com.selvorix.pos.fiscalization.lib.VmaxRespond;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static com.selvorix.pos.fiscalization.fiscalBox.FiscalBox.SemaphoreStatus.*;

public class Transmission {
    final private String tag = "Transmission";
    /**
     * Used inside the anonymous Runnables, where "this" would mean the Runnable rather than the
     * Transmission passed to listener callbacks.
     */
    final private Transmission self = this;

    /**
     * Gates every Log call together with the extended-log setting; it is constant true, so output
     * depends only on psCommon.INSTANCE.isExtendedLog().
     */
    final private boolean   enabled = true;
    /**
     * Also the step of every timeout counter below: sleepTimer and cntSleep grow by 10 per idle
     * pass, so a 500 budget is spent after 50 empty polls.
     */
    final private int       pollIntervalMs = 10;    // Poll interval of the read/write threads, in milliseconds

    /**
     * Supplies the fiscal box (semaphore, current command, reply parser, cancel command, ticket
     * flags) and the enterprise string that run() uses to choose threads.
     */
    private Fiscal fiscal = null;

    private InputStream         inputStream = null;
    private OutputStream        outputStream = null;
    /**
     * Callbacks are invoked from the worker threads, or from the caller's thread in the unlock
     * path, never posted elsewhere.
     */
    private OnTransmissionListener   listener = null;

    /**
     * onOpenDevice runs at thread start for VMAX, BELGIUM and BEMATECH; onWaitForCTS gates each
     * write and a false return ends the command loop with the rest still queued;
     * onCommandProcessed receives parsed, timed-out and cancelled commands; onFinish receives the
     * overall Status at the end of a write loop.
     */
    public interface OnTransmissionListener {
        public void onOpenDevice(Transmission transmission);
        public boolean onWaitForCTS(Transmission transmission);
        public void onCommandProcessed(Transmission transmission, Command command);
        public void onFinish(Transmission transmission, Status status);
    }

    /**
     * readThread is created only for BELGIUM and HKA; VMAX and BEMATECH read inside writeThread;
     * unlockThread is built when run() cannot start.
     */
    private Thread readThread, writeThread, unlockThread;

    /**
     * FIFO of commands waiting to be written, head at index 0; every access locks on the list
     * itself because callers and the write thread touch it concurrently.
     */
    private ArrayList<Command> pendingCommands = new ArrayList<>();
    /**
     * Output queue filled by the threads and drained in arrival order by commandProcessed().
     */
    private ArrayList<Command> processedCommands = new ArrayList<>();
    /**
     * Every command polled in the current run, in send order; run() clears it and getStatus2() and
     * getFinalStatus() derive the overall Status from it.
     */
    private ArrayList<Command> sentCommands = new ArrayList<>();

    /**
     * Shared stop flag: every thread loop that tests isRunning() exits once it is false, and run()
     * refuses to start while it is true.
     */
    private Boolean running = false;

    /**
     * Overall outcome handed to onFinish; derived from the command statuses by getStatus2() and
     * refined by getFinalStatus() for BELGIUM.
     */
    public enum Status{OK, WARNING, ERROR, TIMEOUT, CANCEL};

    // CONSTRUCTOR BEGIN
    public Transmission(Fiscal fiscal, InputStream inputStream, OutputStream outputStream, OnTransmissionListener listener) {
        // Either stream may be null here; the threads test the fields before use and treat a null
        // stream as a cancel or an error, and the setters below can swap them later.
        self.fiscal = fiscal;
        self.inputStream = inputStream;
        self.outputStream = outputStream;
        self.listener = listener;
    }
    // CONSTRUCTOR END

    public Command commandProcessed(){
        // Returns and removes the oldest processed command, or null when nothing is waiting, so
        // callers poll it until null.
        synchronized (processedCommands){
            Command command = null;
            if (!processedCommands.isEmpty()) {
                command = processedCommands.get(0);
                processedCommands.remove(0);
            }

            return command;
        }
    }

    /**
     * Appends to the tail. The write loops stop as soon as the pending queue is empty, so a
     * command added after that point waits for the next run().
     */
    public void commandToProcess(Command command) {
        synchronized (pendingCommands){
            pendingCommands.add(command);
        }
    }

    /**
     * A null list is ignored; otherwise the commands keep their order and are added under one
     * lock, so no other insertion lands between them.
     */
    public void commandToProcess(ArrayList <Command> commands) {
        synchronized (pendingCommands){
            if (commands != null) {
                for (Command command : commands) {
                    pendingCommands.add(command);
                }
            }
        }
    }

    /**
     * Inserts at the head so it is the very next command polled; processRespond() uses this to
     * send a cancel before anything else queued.
     */
    public void commandToProcessFirst(Command command) {
        synchronized (pendingCommands){
            pendingCommands.add(0, command);
        }
    }

    /**
     * Called by the thread loops as isQueueEmpty(), which is distinct from the local boolean of
     * the same name those loops use as an exit flag.
     */
    private boolean isQueueEmpty() {
        synchronized (pendingCommands){
            return (pendingCommands.isEmpty());
        }
    }

    private void addToProcessed(Command command) {
        synchronized (processedCommands){
            processedCommands.add(command);
        }
    }

    /**
     * Takes the head under the lock, or returns null when the queue is empty.
     */
    private Command pollCommand() {
        synchronized (pendingCommands){
            if(pendingCommands.isEmpty())   return null;

            Command command = pendingCommands.get(0);
            pendingCommands.remove(0);
            return command;
        }
    }

    /**
     * The current command lives on the fiscal box, so the write step, the read step and the box's
     * parser all work on the same object.
     */
    private Command currentCommand2() {
        return fiscal.getFiscalBox().currentCommand();
    }
    private void setCurrentCommand(Command cmd) {
        fiscal.getFiscalBox().currentCommand(cmd);
    }

    /**
     * The semaphore is shared state on the fiscal box; both these threads and the box's
     * processDataReceived() change it, and the loops re-read it on every pass instead of caching
     * it.
     */
    private FiscalBox.SemaphoreStatus getSemaphore() {
        return fiscal.getFiscalBox().semaphore();
    }
    private void setSemaphore(FiscalBox.SemaphoreStatus status) {
        fiscal.getFiscalBox().semaphore(status);
    }

    /**
     * The thread loops read the stream fields on each pass, so a replacement is picked up by the
     * next read or write.
     */
    public void setInputStream(InputStream input){
        inputStream = input;
    }

    public void setOutputStream(OutputStream output) {
        outputStream = output;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    private void setRunning(Boolean value) {
        synchronized (running) {
            running = value;
        }
    }

    public Boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    private void log(String message) {
        if (Fiscal.isDebuging){
            psCommon.INSTANCE.isExtendedLog();
        }
    }

    /**
     * Writes the single ACK byte for the BELGIUM protocol; the BELGIUM write thread calls it when
     * the read thread has set SEND_ACK.
     */
    private void sendAck2() {
        byte[] ack = new byte[1];
        ack[0] = Belgium.ACK;

        try {
            outputStream.write(ack, 0, 1);
        } catch (IOException e) {
            // A failed ACK write stops the run, which ends both BELGIUM loops.
            setRunning(false);
            // Like all errors here, this one is logged only when extended logging is on.
            if (psCommon.INSTANCE.isExtendedLog())
                if (enabled) Log.e(tag, e.toString());
        }

        if (psCommon.INSTANCE.isExtendedLog())
            if (enabled) log("sendAck(): Sent ACK to Fiscal Box");
    }

    /**
     * Only the first byte is inspected: a chunk starting with ACK sets SEND_ACK so the write
     * thread answers it; null or empty buffers change nothing.
     */
    private void checkAck(byte[] buffer) {
        if ( (buffer == null) || (buffer.length <= 0))   return;

        if (buffer[0] == Belgium.ACK) {
            setSemaphore(FiscalBox.SemaphoreStatus.SEND_ACK);
        }
    }

    /**
     * Hands the current command, with its new reply bytes, to the fiscal box parser; every read
     * loop branches on the semaphore right after this call.
     */
    private void processDataReceived2(Command command) {
        fiscal.getFiscalBox().processDataReceived(command);
    }

    /**
     * Turns the current command's raw reply into a result with the parser for its device type,
     * sets its status, queues it as processed and notifies the listener; the command used from
     * then on is the object the parser returns.
     */
    private void processRespond() {
        Command command = currentCommand2();
        log("PROCESSED " + command.getRespond().length);

        // BELGIUM, HKA and VMAX replies are marked OK once parsed; for BELGIUM, error codes in the
        // result pairs are judged later by getFinalStatus().
        if (command.getType() == FiscalBox.Type.BELGIUM) {
            command = new BelgiumRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.HKA) {
            command = new HkaRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.VMAX) {
            command = new VmaxRespond().getRespond(command);
            command.setStatus(Command.Status.OK);
        } else if (command.getType() == FiscalBox.Type.BEMATECH) {
            // BEMATECH status comes from the ST1/ST2 pairs the parser produced, via
            // isSuccessful().
            command = new BematechRespond().getRespond(command);

            if (isSuccessful(command)) {
                command.setStatus(Command.Status.OK);
            } else {
                // La fiscal no puede hacer una nueva venta sin antes cancelar la venta actual.
                    if (command.getDescription().equals("status")
                            && getSt1Value(command).equals("2") ) {

                        // The device's first cancel command is put at the head of the queue so it
                        // goes out next, and the status command itself counts as OK. Example:
                        // description "status" with result [("ST1","2"),("ST2","0")] queues the
                        // cancel and marks OK; ST1 "5" would mark ERROR.
                        Command cmd = fiscal.getFiscalBox().cmdCancel().get(0);
                        commandToProcessFirst(cmd);

                        command.setStatus(Command.Status.OK);
                    } else {
                        command.setStatus(Command.Status.ERROR);
                    }
            }

        } else {
            // Unknown device types still go to the processed queue and to the listener, but with
            // NO_RESPOND.
            command.setStatus(Command.Status.NO_RESPOND);
        }

        // Queued before the callback, so a listener that calls commandProcessed() inside
        // onCommandProcessed already finds this command.
        addToProcessed(command);
        listener.onCommandProcessed(self, command);
    }

    // True when an ST1 = "0" is followed by an ST2 = "0"
    private boolean isSuccessful(Command command){
        // The ST1 flag is never reset, so later ST1 pairs don't undo it. Examples:
        // [("ST1","0"),("ST2","0")] gives true; [("ST2","0"),("ST1","0")] gives false because ST2
        // came first; [("ST1","0"),("ST1","3"),("ST2","0")] gives true; [("ST1","0"),("ST2","4")]
        // gives false.
        boolean st1 = false;
        for (Pair<String, String>st: command.getResult()) {
            if (st.first.equals("ST1") && st.second.equals("0")) {
                st1 = true;
                continue;
            }

            if (st.first.equals("ST2") && st.second.equals("0") && st1)
                return true;
        }

        return false;
    }

    /**
     * Returns the value of the first ST1 pair, or an empty string when there is none, which never
     * matches the "2" the callers test for.
     */
    private String getSt1Value(Command command) {
        for (Pair<String, String>st: command.getResult()) {
            if (st.first.equals("ST1")) {
                return st.second;
            }
        }

        return "";
    }

    /**
     * BELGIUM read side: it idles until the write thread sets PAUSE after its first write, then
     * polls the stream and handles each chunk in turn: ACK check, store as reply, wait for the ACK
     * to be sent, parse, and act on the resulting semaphore.
     */
    private void createReadThread() {
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait for the PAUSE semaphore
                while(getSemaphore() != PAUSE && isRunning()) {
                    try {
                        Thread.sleep(pollIntervalMs);
                    }catch (Exception e) {
                        if (psCommon.INSTANCE.isExtendedLog())
                            if (enabled) Log.e(tag, "readThread sleep(): " + e);
                    }
                }

                // Both counts persist across passes: if available() throws, the count from the
                // previous pass is used again.
                int bytesAvailable = 0,bytesRead = 0;

                while(isRunning()) {
                    if (inputStream != null) {
                        try {
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "readThread sleep(): " + e);
                        }

                        if (bytesAvailable > 0) {
                            // The buffer is sized to what available() reported, so one read
                            // usually takes everything that has arrived.
                            byte[] buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, bytesAvailable);
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "readThread inputStream.read(): " + e);
                            }

                            // -1 means the stream ended, which cancels the exchange and stops the
                            // run.
                            if (bytesRead != -1) {
                                checkAck(buffer);   // If buffer is an ACK send SEND_ACK semaphore to semaphore thread
                                currentCommand2().setRespond(buffer);

                                // Wait for sending ACK
                                while (getSemaphore() == SEND_ACK) {
                                    if (!isRunning()) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(pollIntervalMs);
                                    }catch (Exception e) {
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "readThread sleep(): " + e);
                                    }
                                }

                                // Parsing happens only after the ACK wait, on the reply just
                                // stored.
                                processDataReceived2(currentCommand2());

                                // The write thread set TIMEOUT while waiting, so the command is
                                // reported as timed out and any unread bytes are dropped before
                                // the next command.
                                if (getSemaphore() == TIMEOUT){
                                    Command command = currentCommand2();
                                    command.setStatus(Command.Status.TIMEOUT);
                                    listener.onCommandProcessed(self, command);
                                    addToProcessed(command);

                                    clearInputStream();
                                }
                                else if (getSemaphore() == PROCESSED) {
                                    try {
                                        processRespond();
                                        setSemaphore(RESUME);
                                    } catch (Exception e) {
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "readThread WFT " + e);
                                    }
                                } else if (getSemaphore() == CANCEL) {
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) log("CANCEL");
                                    // Only clear the inputStream
                                    clearInputStream();
                                }
                            } else {
                                setSemaphore(CANCEL);
                                setRunning(false);
                            }
                        } else {
                            // Nothing arrived: sleep one poll interval before asking again.
                            try {
                                Thread.sleep(pollIntervalMs);
                            }catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "readThread sleep(): " + e);
                            }
                        }
                    } else {
                        // With no input stream the exchange cannot continue, so it is cancelled
                        // and the run stops.
                        setSemaphore(CANCEL);
                        setRunning(false);
                    }
                }

                // run() starts only from START or FINISH, so setting FINISH here is what allows
                // the next run() after the BELGIUM pair ends.
                setSemaphore(FINISH);

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("readThread finish");
            }
        });

        readThread.setName("Transmission.readThread");
    }

    /**
     * HKA read side: it starts polling at once, without waiting for PAUSE and without any ACK
     * handling, and parses each chunk as it comes.
     */
    private void createReadThreadHka() {
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {

                log("Listening....");

                int bytesAvailable = 0,bytesRead = 0;

                while(isRunning()) {
                    if (inputStream != null) {
                        try {
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "readThread inputStream.available(): " + e);
                        }

                        if (bytesAvailable > 0) {
                            byte[] buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, bytesAvailable);
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "readThread inputStream.read(): " + e);
                            }

                            if (bytesRead != -1) {
                                currentCommand2().setRespond(buffer);
                                processDataReceived2(currentCommand2());

                                // A timed-out or cancelled command is reported and queued, then
                                // the thread holds until another step moves the semaphore on, such
                                // as cancelTicket() setting RESUME or the write thread setting
                                // PAUSE for the next command.
                                if (getSemaphore() == TIMEOUT || getSemaphore() == CANCEL) {
                                    Command command = currentCommand2();
                                    listener.onCommandProcessed(self, command);
                                    addToProcessed(command);

                                    while (isRunning() && (getSemaphore() == TIMEOUT || getSemaphore() == CANCEL)) {
                                        try {
                                            Thread.sleep(pollIntervalMs);
                                        }catch (Exception e) {
                                            if (psCommon.INSTANCE.isExtendedLog())
                                                if (enabled) Log.e(tag, "readThread sleep(): " + e);
                                        }
                                    }
                                } else if (getSemaphore() == PROCESSED) {
                                    // RESUME ends the HKA write thread's wait loop, so the next
                                    // command is sent.
                                    try {
                                        processRespond();
                                        setSemaphore(RESUME);
                                    } catch (Exception e) {
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "readThread WFT" + e);
                                    }
                                }
                            } else {
                                // End of stream: cancel and stop the run, which also ends the HKA
                                // write loop.
                                setSemaphore(CANCEL);
                                setRunning(false);
                            }
                        }
                    } else {
                        setSemaphore(CANCEL);
                        setRunning(false);
                    }
                }

                // Re-enables run(), which requires START or FINISH.
                setSemaphore(FINISH);

                log("readThread finish");
            }
        });

        readThread.setName("Transmission.readThread");
    }

    /**
     * VMAX uses one thread that writes each command and then reads its reply itself in listen(),
     * so no separate read thread exists for this device.
     */
    private void createVmaxThread(){
        writeThread = new Thread(new Runnable() {
            // Per-command listening flag; listen() clears it when the reply is processed, the
            // stream fails or the timeout is spent.
            private boolean isListening = false;
            // Timeout of the command being listened for, copied from command.getTimeout() just
            // before listen().
            private int timeout;

            // Polls for the reply to the current command until it is parsed to PROCESSED, the
            // stream ends or the idle budget runs out; the running flag is not part of this loop's
            // condition.
            public void listen() {
                log("Listening....");
                isListening = true;

                int bytesAvailable = 0;
                int cntSleep = 0;
                int bytesRead = 0;

                while (isListening) {
                    if (inputStream != null) {
                        try {
                            bytesAvailable = inputStream.available();
                        } catch (Exception e) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "readThread inputStream.available(): " + e);
                        }

                        // Each chunk is stored as the reply and parsed at once; the semaphore
                        // after parsing decides whether listening ends.
                        if (bytesAvailable > 0) {
                            byte[] buffer = new byte[bytesAvailable];
                            try {
                                bytesRead = inputStream.read(buffer, 0, bytesAvailable);
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "readThread inputStream.read(): " + e);
                            }

                            if (bytesRead != -1) {
                                currentCommand2().setRespond(buffer);
                                processDataReceived2(currentCommand2());

                                if (getSemaphore() == TIMEOUT || getSemaphore() == CANCEL) {
                                    Command command = currentCommand2();
                                    listener.onCommandProcessed(self, command);
                                    addToProcessed(command);

                                    // Holds while the semaphore stays TIMEOUT or CANCEL and the
                                    // run is alive, so the same command is not reported again on
                                    // the next pass.
                                    while (isRunning() && (getSemaphore() == TIMEOUT || getSemaphore() == CANCEL)) {
                                        try {
                                            Thread.sleep(pollIntervalMs);
                                            if (psCommon.INSTANCE.isExtendedLog())
                                                if (enabled) Log.e(tag, "readThread -> SLEEPING");
                                        }catch (Exception e) {
                                            if (psCommon.INSTANCE.isExtendedLog())
                                                if (enabled) Log.e(tag, "readThread sleep(): " + e);
                                        }
                                    }
                                } else if (getSemaphore() == PROCESSED) {
                                    try {
                                        processRespond();
                                        setSemaphore(RESUME);
                                        // Listening ends after a processed reply; run() then takes
                                        // the next queued command.
                                        isListening = false;
                                    } catch (Exception e) {
                                        // A parse failure is treated as a cancel, which makes
                                        // run() cancel any open ticket.
                                        setSemaphore(CANCEL);
                                        isListening = false;
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "readThread WFT" + e);
                                    }
                                }
                            } else {
                                // End of stream cancels the current command's exchange and ends
                                // listening.
                                setSemaphore(CANCEL);
                                isListening = false;
                            }
                        } else {
                            // Only idle polls count, and the counter is never reset when data
                            // arrives. Example: timeout 500 reaches cntSleep == 500 on the 51st
                            // empty poll (0, 10, ..., 500), after about 500 ms without data.
                            if (cntSleep == timeout) {
                                currentCommand2().setStatus(Command.Status.TIMEOUT);
                                setSemaphore(TIMEOUT);
                                isListening = false;
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "TIMEOUT");
                            }

                            cntSleep += pollIntervalMs;
                            try {
                                Thread.sleep(pollIntervalMs);
                            }catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "writeThread sleep(): " + e);
                            }
                        }
                    } else {
                        setSemaphore(CANCEL);
                        isListening = false;
                    }
                }

                log("readThread finish");
            }

            @Override
            public void run() {
                // Gives this worker thread a Looper, which Android requires before a Handler can
                // be created on it, for example by code the listener runs here.
                Looper.prepare();

                setSemaphore(START);
                if (listener != null) {
                    listener.onOpenDevice(self);
                }

                // Command processing begin
                boolean isQueueEmpty = false;
                // Runs until the pending queue is empty or the local flag is set by a missing
                // stream or a refused clear-to-send.
                while (!isQueueEmpty() && !isQueueEmpty) {
                    // With no output stream nothing can be sent, so the run is reported as ERROR
                    // and the loop ends.
                    if (outputStream == null){
                        listener.onFinish(self, Status.ERROR);
                        setSemaphore(FINISH);
                        isQueueEmpty = true;
                        continue;
                    }

                    Command command = pollCommand();
                    // Recorded before sending so getStatus2() sees every command of this run,
                    // including ones that later time out.
                    sentCommands.add(command);

                    // Set before the write so the reply read in listen() is attached to this
                    // command.
                    setCurrentCommand(command);
                    if ( ( (command != null) && (command.getValue() != null) ) && (command.getValue().length > 0)) {
                        // A refused clear-to-send ends the whole loop; the remaining commands stay
                        // queued for a later run().
                        if (listener != null && listener.onWaitForCTS(self)) {
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "writeThread outputStream.write(): " + e);
                            }

                            // Must run before listen(): openDocument marks a ticket as open, so a
                            // later failure inside the ticket is undone by cancelTicket().
                            updateGeneratingTicket();
                            setSemaphore(PAUSE);
                            timeout = command.getTimeout();

                            listen();

                            // If listening ended in any state other than RESUME, PROCESSED or
                            // CANCEL (for example still PAUSE), the command is turned into a
                            // timeout, unless it already is one or the run was stopped.
                            if ( (getSemaphore() != RESUME) && (getSemaphore() != PROCESSED) && (getSemaphore() != CANCEL)) {
                                if ((getSemaphore() != TIMEOUT) && isRunning()) {
                                    currentCommand2().setStatus(Command.Status.TIMEOUT);
                                    setSemaphore(TIMEOUT);
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) Log.e(tag, "TIMEOUT");
                                }
                            }

                            // A failure inside an open ticket cancels it; cancelTicket() also sets
                            // RESUME and drops queued ticket commands.
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && ((getSemaphore() == CANCEL) || (getSemaphore() == TIMEOUT))) {
                                cancelTicket();
                            }
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "onWaitForCTS: false");
                            isQueueEmpty = true;
                        }
                    } else {
                        // An empty or null command is not sent, but it still aborts an open
                        // ticket.
                        if (fiscal.getFiscalBox().getIsGeneratingTicket()) cancelTicket();
                    }

                }// Command processing end

                // Stops the run before reporting, so isRunning() is already false when onFinish
                // fires.
                setRunning(false);

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("writeThread finish");

                // Status comes from getStatus2(), without the message scan that BELGIUM gets from
                // getFinalStatus().
                listener.onFinish(self, getStatus2());
                // Re-enables run(), which requires START or FINISH.
                setSemaphore(FINISH);
            }
        });

        writeThread.setName("Transmission.writeThread");
    }

    /**
     * BELGIUM write side: writes a command, sets PAUSE to release the read thread, then waits
     * while the reply is read, answering ACKs and counting a time budget, until the read thread
     * sets RESUME or the budget sets TIMEOUT.
     */
    private void createWriteThread() {
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int sleepTimer = 0;

                setSemaphore(START);
                // As the VMAX and Bematech threads: the listener opens the device, and a device
                // that gives no output ends the transmission in error.
                if (listener != null) {
                    listener.onOpenDevice(self);
                }
                // Stops before the loop; running is cleared first so the read thread also exits.
                if (outputStream == null) {
                    setRunning(false);
                    setSemaphore(FINISH);
                    listener.onFinish(self, Status.ERROR);
                    return;
                }

                // Command processing begin
                boolean isQueueEmpty = false;
                // Unlike the other write loops, this one also checks isRunning(), so stop() or a
                // failed write ends it between commands.
                while (!isQueueEmpty() && !isQueueEmpty && isRunning()) {
                    if(outputStream == null)
                    {
                        continue;
                    }

                    Command command = pollCommand();
                    sentCommands.add(command);

                    setCurrentCommand(command);
                    if ( ( (command != null) && (command.getValue() != null) ) && (command.getValue().length > 0)) {
                        if (listener != null && listener.onWaitForCTS(self)) {
                            try {
                                outputStream.write(command.getValue(), 0, command.getValue().length);
                            } catch (Exception e) {
                                // A failed write stops the run, so the wait below is skipped and
                                // both threads end.
                                setRunning(false);
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "writeThread writeThread(): " + e);
                            }

                            // PAUSE is what the read thread waits for before it starts reading.
                            setSemaphore(PAUSE);

                            //----------------------------------
                            int timeLimit = command.getTimeout() * 16;
                            sleepTimer = 0;

                            // Waits while the reply is pending, an ACK is due or the read thread
                            // is parsing; RESUME, TIMEOUT, CANCEL or FINISH end the wait, as does
                            // a stopped run.
                            while (isRunning() && ((getSemaphore() == PAUSE) || (getSemaphore() == SEND_ACK) || (getSemaphore() == PROCESSED))) {
                                // The read thread saw an ACK: send ours, return to PAUSE, which
                                // also frees the read thread's ACK wait, and restart the budget at
                                // double size; for getTimeout() 100 that is 3200.
                                if (getSemaphore() == SEND_ACK) {
                                    sendAck2();
                                    setSemaphore(PAUSE);
                                    timeLimit = command.getTimeout() * 32; // 2 commands
                                    sleepTimer = 0;
                                } else {
                                    try {
                                        Thread.sleep(pollIntervalMs);
                                    }catch (Exception e) {
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "writeThread sleep(): " + e);
                                    }
                                    sleepTimer += pollIntervalMs; // 1 = 1 mseg.

                                    // On TIMEOUT this loop ends, and the read thread reports the
                                    // command on the next chunk that arrives.
                                    if (sleepTimer >= timeLimit) {
                                        currentCommand2().setStatus(Command.Status.TIMEOUT);
                                        setSemaphore(TIMEOUT);
                                        if (psCommon.INSTANCE.isExtendedLog())
                                            if (enabled) Log.e(tag, "TIMEOUT");
                                    }
                                }
                            }

                            //----------------------------------
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "onWaitForCTS: false");
                            // A refused clear-to-send ends the loop; the remaining commands stay
                            // queued.
                            isQueueEmpty = true;
                        }
                    } else {
                        // Unlike the other device threads, an empty command here only logs; no
                        // ticket is cancelled.
                        if (psCommon.INSTANCE.isExtendedLog())
                            if (enabled) Log.e(tag, "Command discarded");
                    }

                }// Command processing end

                // Clearing running also makes the read thread leave its loop and set FINISH, which
                // is how this pair returns to a state run() accepts.
                setRunning(false);

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("writeThread finish");

                // For BELGIUM the final status also scans the result pairs and may show device
                // error messages.
                listener.onFinish(self, getFinalStatus());
            }
        });

        writeThread.setName("Transmission.writeThread");
    }


    /**
     * HKA write side: no onOpenDevice call and no check for a missing output stream before the
     * loop; it writes, sets PAUSE and waits until the HKA read thread or the time budget moves the
     * semaphore on.
     */
    private void createWriteThreadHka() {
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                int timeLimit = 0;
                int sleepTimer = 0;

                setSemaphore(START);

                // Command processing begin
                boolean isQueueEmpty = false;
                while (!isQueueEmpty() && !isQueueEmpty) {
                    if(outputStream == null)
                    {
                        continue;
                    }

                    Command command = pollCommand();
                    sentCommands.add(command);

                    setCurrentCommand(command);
                    if ( ( (command != null) && (command.getValue() != null) ) && (command.getValue().length > 0)) {
                        if (listener != null && listener.onWaitForCTS(self)) {
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "writeThread outputStream.write(): " + e);
                            }

                            // The budget is the command timeout itself, in steps of the poll
                            // interval.
                            timeLimit = command.getTimeout();
                            updateGeneratingTicket();
                            setSemaphore(PAUSE);
                            sleepTimer = 0;

                            // Duermo el hilo (de este mismo hilo) hasta que reciba respuesta o se agote el timeout
                            while ((getSemaphore() != RESUME) && (getSemaphore() != PROCESSED) && (getSemaphore() != CANCEL) && (getSemaphore() != TIMEOUT) && isRunning()) {
                                sleepTimer += pollIntervalMs;
                                try {
                                    Thread.sleep(pollIntervalMs);
                                }catch (Exception e) {
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) Log.e(tag, "writeThread sleep(): " + e);
                                }

                                // Example: getTimeout() 2000 matches after 200 sleeps, about 2 s
                                // without RESUME, PROCESSED, CANCEL or TIMEOUT.
                                if (sleepTimer == timeLimit) {
                                    currentCommand2().setStatus(Command.Status.TIMEOUT);
                                    setSemaphore(TIMEOUT);
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) Log.e(tag, "TIMEOUT");
                                }
                            }

                            // A timeout or cancel inside an open ticket cancels it; cancelTicket()
                            // sets RESUME so the HKA read thread's hold ends too.
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && ((getSemaphore() == CANCEL) || (getSemaphore() == TIMEOUT))) {
                                cancelTicket();
                                continue;
                            }
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "onWaitForCTS: false");
                            isQueueEmpty = true;
                        }
                    } else {
                        // An empty or null command aborts an open ticket.
                        if (fiscal.getFiscalBox().getIsGeneratingTicket()) cancelTicket();
                    }

                }// Command processing end

                // Clearing running lets the HKA read thread leave its loop and set FINISH.
                setRunning(false);

                log("writeThread finish");

                // Status comes from getStatus2() alone, without the message scan.
                listener.onFinish(self, getStatus2());
            }
        });
        writeThread.setName("Transmission.writeThread");
    }

    /**
     * BEMATECH runs on one thread like VMAX, but listen() gathers a reply from several chunks:
     * after each read it waits 100 ms and reads again while bytes keep arriving, and parses only
     * when the gathered buffer has at least 3 bytes.
     */
    private void createBematechThread() {
        writeThread = new Thread(new Runnable() {
            private boolean isListening = false;
            // Timeout of the command being listened for, set just before each listen().
            private int timeout;

            // Example: 5 bytes arrive, 100 ms later 4 more, then none, so a 9-byte buffer is
            // parsed; a buffer of 1 or 2 bytes is kept, grown by later reads and counted as an
            // idle poll toward the timeout.
            public void listen() {
                log("Listening....");
                isListening = true;

                int cntSleep = 0;
                int bytesAvailable = 0;
                int bytesRead = 0;

                byte[] buffer = null;

                while (isListening) {
                    // No input stream cancels the exchange and ends listening.
                    if (inputStream == null) {
                        setSemaphore(CANCEL);
                        isListening = false;
                    } else {
                        try {
                            bytesAvailable =  inputStream.available();
                            while (bytesAvailable > 0) {
                                if (bytesRead == -1) {
                                    break;
                                } else {
                                    byte[] temp = new byte[bytesAvailable];
                                    bytesRead = inputStream.read(temp, 0, bytesAvailable);

                                    if (bytesRead != -1) {
                                        // Appends the new chunk after what was gathered, so chunks
                                        // keep their arrival order in one array.
                                        if (buffer != null) {
                                            byte[] buffer1 = new byte[buffer.length + temp.length];
                                            System.arraycopy(buffer, 0, buffer1, 0, buffer.length);
                                            System.arraycopy(temp, 0, buffer1, buffer.length, temp.length);
                                            buffer = buffer1;
                                        } else {
                                            buffer = temp;
                                        }

                                        // The pause gives the device time to send the rest of a
                                        // reply before available() is asked again.
                                        sleepAndLog(100, "wait for inputStream.available()");
                                        bytesAvailable = inputStream.available();
                                    } else {
                                        // End of stream discards what was gathered; the inner loop
                                        // then stops on the -1 check.
                                        buffer = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "bematechRead inputStream.available(): " + e);
                            // Any stream error throws away the partial reply.
                            buffer = null;
                        }

                        if ((buffer != null) && (buffer.length >= 3)) {
                            currentCommand2().setRespond(buffer);
                            processDataReceived2(currentCommand2());

                            // A timed-out or cancelled command is reported and queued, then the
                            // thread holds until the run stops or another step moves the semaphore
                            // on.
                            if (getSemaphore() == TIMEOUT || getSemaphore() == CANCEL) {
                                Command command = currentCommand2();

                                listener.onCommandProcessed(self, command);
                                addToProcessed(command);

                                String tag="bematechRead";
                                // Wait until the semaphore leaves TIMEOUT / CANCEL
                                while (isRunning() && (  (getSemaphore() == TIMEOUT) ||  (getSemaphore() == CANCEL))) {
                                    sleepAndLog(pollIntervalMs, tag);
                                }
                            } else if (getSemaphore() != FiscalBox.SemaphoreStatus.PROCESSED) {
                                if (getSemaphore() == RESUME)   isListening = false;
                            } else {
                                try {
                                    processRespond();

                                    // The status processRespond() set decides: OK gives RESUME for
                                    // the next command; anything else gives CANCEL, which may
                                    // cancel the ticket in run().
                                    if (currentCommand2().getStatus().equals(Command.Status.OK)) {
                                        setSemaphore(RESUME);
                                    } else {
                                        setSemaphore(CANCEL);
                                    }
                                    isListening = false;
                                } catch (Exception e) {
                                    setSemaphore(CANCEL);
                                    isListening = false;
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) Log.e(tag, "bematechRead WTF" + e);
                                }
                            }

                            // A new respond starts with an empty buffer
                            buffer = null;
                        } else {
                            // Only idle polls count. Example: timeout 1000 matches on the 101st
                            // empty poll.
                            if (cntSleep == timeout) {
                                currentCommand2().setStatus(Command.Status.TIMEOUT);
                                setSemaphore(TIMEOUT);
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "TIMEOUT");
                                isListening = false;
                            }

                            cntSleep += pollIntervalMs;
                            sleepAndLog(pollIntervalMs, "bematechRead");
                        }
                    }
                }

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("bematechRead finish");
            }

            @Override
            public void run() {
                Looper.prepare();

                setSemaphore(START);
                if (listener != null) {
                    listener.onOpenDevice(self);
                }

                // Runs until the pending queue is empty, the output stream is missing, or
                // clear-to-send is refused.
                boolean isQueueEmpty = false;
                while (!isQueueEmpty() && !isQueueEmpty) {
                    if (outputStream == null) {
                        // With no output stream the run is reported as ERROR, when a listener
                        // exists, and the loop ends.
                        if (listener != null)   listener.onFinish(self, Status.ERROR);
                        else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "listener null");
                        }

                        setSemaphore(FINISH);
                        isQueueEmpty = true;
                        continue;
                    }

                    Command command = pollCommand();
                    sentCommands.add(command);
                    setCurrentCommand(command);
                    if (command != null && command.getValue() != null && command.getValue().length > 0) {
                        if (listener != null && listener.onWaitForCTS(self)) {
                            try {
                                outputStream.write(command.getValue());
                            } catch (Exception e) {
                                if (psCommon.INSTANCE.isExtendedLog())
                                    if (enabled) Log.e(tag, "writeThread outputStream.write(): " + e);
                            }

                            // Only VMAX and HKA track tickets in updateGeneratingTicket(), so for
                            // BEMATECH this call leaves the ticket flag unchanged.
                            updateGeneratingTicket();
                            setSemaphore(PAUSE);
                            timeout = command.getTimeout();

                            listen();

                            // Listening that ended in any state other than RESUME, PROCESSED or
                            // CANCEL becomes a timeout, unless it already is one or the run was
                            // stopped.
                            if ( (getSemaphore() != RESUME) && (getSemaphore() != PROCESSED) && (getSemaphore() != CANCEL)) {
                                if ((getSemaphore() != TIMEOUT) && isRunning()) {
                                    currentCommand2().setStatus(Command.Status.TIMEOUT);
                                    setSemaphore(TIMEOUT);
                                    if (psCommon.INSTANCE.isExtendedLog())
                                        if (enabled) Log.e(tag, "TIMEOUT");
                                }
                            }

                            // A timeout or cancel inside an open ticket cancels it; a cancel left
                            // by a "status" reply whose ST1 is "2" also sends the cancel command.
                            if (fiscal.getFiscalBox().getIsGeneratingTicket() && ((getSemaphore() == CANCEL) || (getSemaphore() == TIMEOUT))) {
                                cancelTicket();
                            } else if ((getSemaphore() == CANCEL) && currentCommand2().getDescription().equals("status") && getSt1Value(currentCommand2()).equals("2")) {
                                cancelTicket();
                            }
                        } else {
                            if (psCommon.INSTANCE.isExtendedLog())
                                if (enabled) Log.e(tag, "onWaitForCTS: false");
                            isQueueEmpty = true;
                        }
                    } else {
                        // An empty or null command aborts an open ticket.
                        if (fiscal.getFiscalBox().getIsGeneratingTicket()) cancelTicket();
                    }
                }

                setRunning(false);

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("writeThread finish");

                // Reports the status from getStatus2(), then sets FINISH so run() can start again.
                listener.onFinish(self, getStatus2());
                setSemaphore(FINISH);
            }

        });
        writeThread.setName("Transmission.writeThread");

    }

    /**
     * Recovery for a run() refused while busy: it notes the current command, waits 3 s, and if the
     * same command object is still current, treats the exchange as stuck.
     */
    private void createUnlockThread () {
        unlockThread = new Thread(new Runnable(){
            @Override
            public void run() {
                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("unlockThead is running");

                Command command = currentCommand2();
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        if (enabled) Log.e(tag, e.toString());
                }

                // Compares references, so it acts only when no other command has become current in
                // those 3 s.
                if (command == currentCommand2()){
                    // Comprobar que se esta generando un ticket cuando sucede esto
                    if (fiscal.getFiscalBox().getIsGeneratingTicket()) {
                        cancelTicket();
                    } else {
                        setRunning(false);

                        command = currentCommand2();
                        command.setStatus(Command.Status.TIMEOUT);

                        addToProcessed(command);
                        listener.onCommandProcessed(self, command);

                        // FINISH puts the semaphore back in a state that lets the next run()
                        // start.
                        setSemaphore(FINISH);
                    }

                    if (psCommon.INSTANCE.isExtendedLog())
                        if (enabled) Log.e(tag, "unlockThead has forced to stop running");
                }

                if (psCommon.INSTANCE.isExtendedLog())
                    if (enabled) log("unlockThead is finish");
            }
        });
    }

    /**
     * Sleeps the calling thread; an interruption is only logged and the caller carries on.
     */
    private void sleepAndLog(int millis, String caller) {
        try{
            Thread.sleep(millis);
        }catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                if (enabled) Log.e(tag, caller + " sleep(): " + e);
        }
    }

    /**
     * Starts one exchange: it requires the run to be stopped, an enterprise to be set and the
     * semaphore to be START or FINISH; the enterprise string picks the thread setup, and a refused
     * start runs the unlock logic instead.
     */
    public void run() {
        if (!isRunning() && fiscal.getEnterprise() != null && (getSemaphore() == START || getSemaphore() == FINISH)) {
            // Clearing here makes the overall status reflect only this run's commands.
            sentCommands.clear();
            // Exact, case-sensitive match on the enterprise string; any other value starts nothing
            // and leaves running false.
            switch (fiscal.getEnterprise()) {
                case "VMAX":
                    // Set before the threads start, so their first isRunning() check already sees
                    // true.
                    setRunning(true);
                    createVmaxThread();
                    writeThread.start();
                    break;

                case "BELGIUM":
                    setRunning(true);
                    createReadThread();
                    createWriteThread();
                    // The read thread may start first because it waits for the PAUSE set after the
                    // first write.
                    readThread.start();
                    writeThread.start();
                    break;

                case "HKA":
                    setRunning(true);
                    createReadThreadHka();
                    createWriteThreadHka();
                    readThread.start();
                    writeThread.start();
                    break;

                case "BEMATECH":
                    setRunning(true);
                    createBematechThread();
                    writeThread.start();
                    break;

                default:
                    if (psCommon.INSTANCE.isExtendedLog())
                        if (enabled) Log.e(tag, "Fiscal Box kind is incorrect!");
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                if (enabled) log("Transmission can't run: isRunning():" + isRunning() + ", semaphore():" + getSemaphore());

            // Reached when busy, when no enterprise is set, or when the semaphore is neither START
            // nor FINISH.
            createUnlockThread();
            unlockThread.setName("unlockThead");
            // run() is called directly rather than start(), so the 3 s wait and the recovery
            // happen on the caller's thread, which is blocked meanwhile.
            unlockThread.run();
        }
    }

    /**
     * Only clears the flag; each thread ends when it next checks isRunning().
     */
    public void stop() {
        if (isRunning()) {
            setRunning(false);
        }
    }


    /**
     * Starts from getStatus2(); only when that is OK are the result pairs of every sent command
     * scanned. getStatus2() keeps the list when all commands are OK, so the scan sees them.
     * Example: pairs ("error1","2"), ("error2","03") give ERROR, show "<FDM_Error> 203.
     * <FDM_E_203>" and return ERROR at once.
     */
    private Status getFinalStatus(){
        Status status = getStatus2();

        if(status == Status.OK){
            for (Command cmd : sentCommands){
                for (Pair<String, String> st : cmd.getResult()) {

                    // Chequea el error 1
                    if (pBasics.isEquals(st.first, "error1")) {
                        // Code "1" downgrades OK to WARNING but never overrides an ERROR already
                        // found.
                        if (pBasics.isEquals(st.second, "1"))
                            if (!(status == Status.ERROR)) status = Status.WARNING; // like a waring

                        // Code "2" sets ERROR whatever came before.
                        if (pBasics.isEquals(st.second, "2"))
                            status = Status.ERROR;
                    }

                    // Chequea el error 2
                    if (pBasics.isEquals(st.first, "error2")) {
                        // error2 is only acted on once error1 or error4 has set a non-OK status,
                        // so error1 must come earlier in the pair list for its message to show.
                        if (status == Status.ERROR) {
                            if (pBasics.isEquals(st.second, "01")) {
                                // The number shown is "2" plus the two-digit code, here 201, and
                                // it matches the language key FDM_E_201.
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_201"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "02")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_202"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "03")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_203"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "04")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_204"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "05")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_205"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "06")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_206"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "07")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_207"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "08")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_208"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "09")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_209"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "10")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_210"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "99")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error, cCore.INSTANCE.getMasterLanguageString("FDM_Error") + " 2" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_E_299"), null, cCore.INSTANCE.getContext());
                                return status;
                            }
                            // After an error2 pair in ERROR state the scan always returns, even
                            // for codes with no message such as "11".
                            return status;
                        } else
                        if (status == Status.WARNING) {
                            // Warning codes build the number from "1" plus the code, e.g. "02"
                            // shows 102 with FDM_W_102.
                            if (pBasics.isEquals(st.second, "01")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("FDM_Warning") + " 1" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_W_101"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "02")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("FDM_Warning") + " 1" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_W_102"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "03")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("FDM_Warning") + " 1" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_W_103"), null, cCore.INSTANCE.getContext());
                            }
                            if (pBasics.isEquals(st.second, "99")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("FDM_Warning") + " 1" + st.second + ". " + cCore.INSTANCE.getMasterLanguageString("FDM_W_199"), null, cCore.INSTANCE.getContext());
                            }
                            // After an error2 pair in WARNING state the scan returns, with or
                            // without a matching message.
                            return status;
                        }
                    }

                    // Chequea el error 4
                    if (pBasics.isEquals(st.first, "error4")) {
                        // Code "2" of error4 forces ERROR; error4 shows no message of its own.
                        if (pBasics.isEquals(st.second, "2"))
                            if (!(status == Status.ERROR)) status = Status.ERROR;
                    }

                    // Chequea el error 5
                    if (pBasics.isEquals(st.first, "error5")) {
                        // error5 is acted on only in ERROR state: codes 41, 42 and 43 have
                        // specific SD card messages, any other code gets the generic one, and each
                        // case returns at once.
                        if (status == Status.ERROR) {
                            if (pBasics.isEquals(st.second, "41")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,
                                        psCommon.INSTANCE.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") +
                                                "\n" + psCommon.INSTANCE.getMasterLanguageString("SDCARDNOTPRESENT"), null, cCore.INSTANCE.getContext());
                                return status;
                            }
                            if (pBasics.isEquals(st.second, "42")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,
                                        psCommon.INSTANCE.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") +
                                                "\n" + psCommon.INSTANCE.getMasterLanguageString("SDCARDFULL"), null, cCore.INSTANCE.getContext());
                                return status;
                            }
                            if (pBasics.isEquals(st.second, "43")) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,
                                        psCommon.INSTANCE.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") +
                                                "\n" + psCommon.INSTANCE.getMasterLanguageString("SDCARDERRCREATINGFILE"), null, cCore.INSTANCE.getContext());
                                return status;
                            }
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Error,
                                    psCommon.INSTANCE.getMasterLanguageString("Error sending data to Belgium Fiscal Device.") +
                                            "\n" + psCommon.INSTANCE.getMasterLanguageString("SDCARDERRGENERIC"), null, cCore.INSTANCE.getContext());
                            return status;
                        }
                    }
                }
            }
        }
        // Reached when no error2 or error5 pair ended the scan early; the status may still have
        // changed through error1 or error4.
        return status;
    }

    /**
     * The first command, in send order, whose status is WARNING, ERROR, TIMEOUT or CANCEL decides
     * the result; other non-OK statuses such as NO_RESPOND are passed over. Example: [OK, TIMEOUT,
     * ERROR] gives TIMEOUT.
     */
    private Status getStatus2() {
        Status  status = Status.OK;

        // No commands sent counts as OK.
        if (sentCommands == null || sentCommands.isEmpty())   return status;

        for (Command cmd : sentCommands) {
            if (cmd.getStatus() != Command.Status.OK) {
                if (cmd.getStatus() == Command.Status.WARNING) {
                    // The list is cleared only when a non-OK status is found. A second call then
                    // returns OK, and getFinalStatus() sees an empty list in that case. When every
                    // command was OK, the list is kept until the next run() starts.
                    sentCommands.clear();
                    return Transmission.Status.WARNING;
                }

                if (cmd.getStatus() == Command.Status.ERROR) {
                    sentCommands.clear();
                    return Transmission.Status.ERROR;
                }

                if (cmd.getStatus() == Command.Status.TIMEOUT) {
                    sentCommands.clear();
                    return Transmission.Status.TIMEOUT;
                }

                if (cmd.getStatus() == Command.Status.CANCEL) {
                    sentCommands.clear();
                    return Transmission.Status.CANCEL;
                }
            }
        }
        return status;
    }

    /**
     * Aborts an open ticket: after 1 s it writes the device's first cancel command straight to the
     * stream, without queueing it or reading a reply, then clears the ticket flags and sets RESUME
     * so the waiting loops take the next command.
     */
    private void cancelTicket() {
        if (psCommon.INSTANCE.isExtendedLog())
            if (enabled) Log.e(tag, "cancelTicket");
        byte[] buffer = fiscal.getFiscalBox().cmdCancel().get(0).getValue();

        try {
            Thread.sleep(1000);
            outputStream.write(buffer);
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                if (enabled) Log.e(tag, "cancelTicket sleep(): " + e);
        }

        // Only for VMAX with a ticket still open are queued commands dropped: each one up to and
        // including "closeDocument" is marked CANCEL and reported, and commands after it stay
        // queued.
        if (fiscal.getFiscalBox().getIsGeneratingTicket() && !isQueueEmpty()) {
            if (fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX) {
                Command cmd = pollCommand();
                if (cmd != null) {
                    // A command without a description also ends the drain; the check after the
                    // loop then cancels it too.
                    while (cmd != null && cmd.getDescription() != null && !cmd.getDescription().equals("closeDocument")) {
                        cmd.setStatus(Command.Status.CANCEL);
                        addToProcessed(cmd);
                        listener.onCommandProcessed(self, cmd);
                        cmd = pollCommand();
                    }

                    if (cmd != null) {
                        cmd.setStatus(Command.Status.CANCEL);
                        listener.onCommandProcessed(self, cmd);
                        addToProcessed(cmd);
                    }
                }
            }
        }
        // Reset after the drain, since the drain depends on the ticket flag still being true.
        fiscal.getFiscalBox().setIsWaitingForLRC(false);
        fiscal.getFiscalBox().setIsGeneratingTicket(false);
        // RESUME ends the write loops' waits and the read threads' TIMEOUT/CANCEL holds.
        fiscal.getFiscalBox().semaphore(FiscalBox.SemaphoreStatus.RESUME);
    }


    /**
     * Tracks whether a VMAX or HKA ticket is open: description "openDocument" sets the flag and
     * "closeDocument" clears it; other descriptions and other device types leave it unchanged.
     */
    private void updateGeneratingTicket() {
        if (fiscal.getFiscalBox().getType() == FiscalBox.Type.VMAX || fiscal.getFiscalBox().getType() == FiscalBox.Type.HKA) {
            if (currentCommand2().getDescription().equals("openDocument")) {
                fiscal.getFiscalBox().setIsGeneratingTicket(true);
            }

            if (currentCommand2().getDescription().equals("closeDocument")) {
                fiscal.getFiscalBox().setIsGeneratingTicket(false);
            }
        }
    }

    /**
     * Drops whatever is buffered at this moment with a single read; bytes that arrive later stay
     * in the stream.
     */
    private void clearInputStream(){
        try {
            int available = inputStream.available();
            if (available > 0){
                byte[] buffer = new byte[available];
                if (inputStream.read(buffer, 0, available) != -1) {
                    log("Clear inputStream");
                } else {
                    if (psCommon.INSTANCE.isExtendedLog())
                        if (enabled) Log.e(tag, "Error to clear inputStream");
                }
            }

        }catch (Exception ex){
            if (psCommon.INSTANCE.isExtendedLog())
                if (enabled) Log.e(tag, ex.toString());
        }

    }
}
