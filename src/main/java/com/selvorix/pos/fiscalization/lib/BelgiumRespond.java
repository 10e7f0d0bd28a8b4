/*
 * Turns a raw framed response from a fiscal device, held in a Command, into named string values
 * appended to that command's result list. getRespond is the entry point. It first runs getBasic to
 * check the frame and decode the 11-byte header. Only if that produced entries does it pick one
 * payload parser by the command's description string. Each payload parser checks the exact frame
 * length and the byte at offset 1, then copies fixed-width slices starting at offset 11 and
 * decodes each as UTF-8 into a key/value Pair. Every parser mutates and returns the Command it
 * received, and logs rather than throws when a check or decode fails.
 */
package com.selvorix.pos.fiscalization.lib;

import android.util.Log;
import android.util.Pair;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.common.Command;

/**
 * Holds no instance state besides the static logging tag, so one instance can parse any number of
 * commands; all parsed values live in the Command passed in.
 */
public class BelgiumRespond {

    /**
     * Tag for every Log.e call in this class; messages are written only when psCommon reports
     * extended logging enabled.
     */
    public static final String logTag = "BelgiumRespond";

    public final void acceptMessage(String acceptMessage) {
    }

    /**
     * Parses the device response according to the command description.
     *
     * @param command command holding the raw response
     * @return the command with the parsed values added to its result
     */

    public Command getRespond(Command command) {
        String textRespond;
        // Both status and raw bytes must be present; if either is null, nothing is parsed and the
        // command is returned as it came in.
        if ((command.getStatus() != null) && (command.getRespond() != null)) {
            // Header parsing runs first because it validates the STX/ETX framing that the payload
            // parsers rely on; those parsers recheck only the length and offset 1.
            command = getBasic(command);
            // If getBasic rejected the frame it adds nothing, so for a command whose result
            // started empty this check keeps the payload parsers off a malformed frame. Entries
            // are only ever appended, never cleared, so parsing the same command twice adds a
            // second set.
            if (!command.getResult().isEmpty()) {
                // The description must match one of these literals exactly, case included; any
                // other value falls through with only the header entries added, and a null
                // description throws NullPointerException from the string switch.
                switch (command.getDescription()) {
                    case "transaction":
                        command = getTransaction(command);
                        break;
                    case "statistics":
                        command = getStatistics(command);
                        break;
                    case "errorMessage":
                        command = getErrorMessage(command);
                        break;
                    case "identification":
                        command = getIdentification(command);
                        break;
                    case "dumpPort3":
                        command = getDumpPort3(command);
                        break;
                    case "sendPin":
                        command = getSendPin(command);
                        break;
                    case "sendToPort4":
                        command = getSendToPort4(command);
                        break;
                    case "status":
                        command = getStatus(command);
                        break;
                    case "hash":
                        command = getHash(command);
                        break;
                }
            }
        }
        textRespond = command.toStringRespondValue();
        textRespond = command.getDescription();
        // The same object that was passed in comes back, since every parser returns its own
        // argument after appending to it.
        return command;
    }

    /**
     * Parses the common response header (identifier, sequence number, retry counter and error codes).
     *
     * @param command command holding the raw response
     * @return the command with the parsed header values added to its result
     */
    public Command getBasic(Command command) {
        int commandLength = command.getRespond().length;
        // The && chain short-circuits, so commandLength - 2 is only indexed once the length is at
        // least 11, keeping that index in range. Example: a 24-byte status frame needs STX at
        // index 0 and ETX at index 22; index 23 is one trailing byte that is not read here.
        if ((command.getRespond().length >= 11) && (command.getRespond()[0] == (Belgium.STX.byteValue()))
                && (command.getRespond()[commandLength - 2] == (Belgium.ETX.byteValue()))) {
            // The try exists because String(byte[], String) declares UnsupportedEncodingException.
            // The copies below cannot overrun, since their offsets stop at index 10, inside the
            // 11-byte minimum. If an exception occurs midway, pairs added before it stay in the
            // result.
            try {
                // Header fields are fixed-width slices: offset 1 identifier (1 byte), 2-3 sequence
                // number, 4 retry counter, 5 error1, 6-7 error2, 8-10 error3. Each is decoded as
                // UTF-8 text and stored without trimming or numeric conversion.
                byte[] mBytebufferIdentifier = new byte[1];
                System.arraycopy(command.getRespond(), 1, mBytebufferIdentifier, 0, 1);
                String Identifier = new String(mBytebufferIdentifier, "UTF-8");
                // The identifier is the same byte that each payload parser compares against its
                // own constant at offset 1.
                command.getResult().add(new Pair("identifier", Identifier));
                byte[] mBytebufferSequenceNumber = new byte[2];
                System.arraycopy(command.getRespond(), 2, mBytebufferSequenceNumber, 0, 2);
                String secuenceNumber = new String(mBytebufferSequenceNumber, "UTF-8");
                // The key is spelled "secuenceNumber"; anything reading the result must use that
                // exact string.
                command.getResult().add(new Pair("secuenceNumber", secuenceNumber));
                byte[] mBytebufferRetryCounter = new byte[1];
                System.arraycopy(command.getRespond(), 4, mBytebufferRetryCounter, 0, 1);
                String retryCounter = new String(mBytebufferRetryCounter, "UTF-8");
                command.getResult().add(new Pair("retryCounter", retryCounter));
                byte[] mBytebufferError1 = new byte[1];
                System.arraycopy(command.getRespond(), 5, mBytebufferError1, 0, 1);
                String error1 = new String(mBytebufferError1, "UTF-8");
                command.getResult().add(new Pair("error1", error1));
                byte[] mBytebufferError2 = new byte[2];
                System.arraycopy(command.getRespond(), 6, mBytebufferError2, 0, 2);
                String error2 = new String(mBytebufferError2, "UTF-8");
                command.getResult().add(new Pair("error2", error2));
                byte[] mBytebufferError3 = new byte[3];
                // error3 ends at index 10, which is why every payload field in the other parsers
                // starts at offset 11.
                System.arraycopy(command.getRespond(), 8, mBytebufferError3, 0, 3);
                String error3 = new String(mBytebufferError3, "UTF-8");
                command.getResult().add(new Pair("error3", error3));
            } catch (Exception e) {
                // Decoding failures are swallowed. Without extended logging, the only sign is a
                // result missing some header keys.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            // A bad frame adds nothing to the result and is reported only through this optional
            // log line, which includes the actual length.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong" + command.getRespond().length);

        }
        return command;
    }

    /**
     * Unlike the other parsers, this one accepts any length of at least 656 rather than an exact
     * size. It reads only up to index 653 and ignores anything after that. Layout: production
     * number at 11 (11 bytes), date at 22 (8), index at 30 (6), total at 36 (6), then a 612-byte
     * data block at 42. For a 656-byte frame, 42 + 612 = 654 puts ETX at index 654 and the
     * trailing byte at 655. Like every payload parser, it reads getRespond() without a null check,
     * so direct callers must ensure what getRespond already checks.
     */
    public Command getTransaction(Command command) {

        // Both conditions gate all parsing. The length check keeps every arraycopy below in
        // bounds, and offset 1 must hold this response type's identifier byte, the one getBasic
        // stored as "identifier".
        if ((command.getRespond().length >= 656) && (command.getRespond()[1] == 84)) {
            try {
                byte[] mBytebufferProductionNumber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNumber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNumber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));

                byte[] mBytebufferDateTransaction = new byte[8];
                System.arraycopy(command.getRespond(), 22, mBytebufferDateTransaction, 0, 8);
                String dateTransaction = new String(mBytebufferDateTransaction, "UTF-8");
                command.getResult().add(new Pair("dateTransaction", dateTransaction));

                byte[] mBytebufferIndexTransaction = new byte[6];
                System.arraycopy(command.getRespond(), 30, mBytebufferIndexTransaction, 0, 6);
                String indexTransaction = new String(mBytebufferIndexTransaction, "UTF-8");
                command.getResult().add(new Pair("indexTransaction", indexTransaction));

                byte[] mBytebufferTotalTransaction = new byte[6];
                System.arraycopy(command.getRespond(), 36, mBytebufferTotalTransaction, 0, 6);
                String totalTransaction = new String(mBytebufferTotalTransaction, "UTF-8");
                command.getResult().add(new Pair("totalTransaction", totalTransaction));

                // The 612-byte block is decoded as one UTF-8 string; byte sequences that are not
                // valid UTF-8 become replacement characters rather than raising an error.
                byte[] mBytebufferDataTransaction = new byte[612];
                System.arraycopy(command.getRespond(), 42, mBytebufferDataTransaction, 0, 612);
                String dataTransaction = new String(mBytebufferDataTransaction, "UTF-8");
                command.getResult().add(new Pair("dataTransaction", dataTransaction));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 104 bytes. Fields run contiguously from offset 11: FDM production number (11
     * bytes), four 8-byte dates at 22, 30, 38 and 46, a 6-byte dumps counter at 54, real date (8)
     * at 60 and time (6) at 68, then two 14-byte fields at 74 and 88. The last field ends at 88 +
     * 14 = 102, exactly the ETX position (104 - 2).
     */
    public Command getStatistics(Command command) {

        if ((command.getRespond().length == 104) && (command.getRespond()[1] == 79)) {
            try {
                byte[] mBytebufferFDMProductionNumber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferFDMProductionNumber, 0, 11);
                String FDMProductionNumber = new String(mBytebufferFDMProductionNumber, "UTF-8");
                // This parser stores both "FDMProductionNumber" (11 bytes) and "ProductionNumber"
                // (14 bytes, capital P). Both differ from the "productionNumber" key the other
                // parsers use, so readers must match case exactly.
                command.getResult().add(new Pair("FDMProductionNumber", FDMProductionNumber));

                byte[] mBytebufferDateOldestTransaction = new byte[8];
                System.arraycopy(command.getRespond(), 22, mBytebufferDateOldestTransaction, 0, 8);
                String dateOldestTransaction = new String(mBytebufferDateOldestTransaction, "UTF-8");
                command.getResult().add(new Pair("dateOldestTransaction", dateOldestTransaction));

                byte[] mBytebufferDateRecentlytTransaction = new byte[8];
                System.arraycopy(command.getRespond(), 30, mBytebufferDateRecentlytTransaction, 0, 8);
                String dateRecentlytTransaction = new String(mBytebufferDateRecentlytTransaction, "UTF-8");
                // The key keeps the spelling "dateRecentlytTransaction", as does
                // "dateRecentlytError" below.
                command.getResult().add(new Pair("dateRecentlytTransaction", dateRecentlytTransaction));

                byte[] mBytebufferDateOldestError = new byte[8];
                System.arraycopy(command.getRespond(), 38, mBytebufferDateOldestError, 0, 8);
                String dateOldestError = new String(mBytebufferDateOldestError, "UTF-8");
                command.getResult().add(new Pair("dateOldestError", dateOldestError));

                byte[] mBytebufferDateRecentlytError = new byte[8];
                System.arraycopy(command.getRespond(), 46, mBytebufferDateRecentlytError, 0, 8);
                String dateRecentlytError = new String(mBytebufferDateRecentlytError, "UTF-8");
                command.getResult().add(new Pair("dateRecentlytError", dateRecentlytError));

                byte[] mBytebufferDumpsPort3 = new byte[6];
                System.arraycopy(command.getRespond(), 54, mBytebufferDumpsPort3, 0, 6);
                String dumpsPort3 = new String(mBytebufferDumpsPort3, "UTF-8");
                command.getResult().add(new Pair("dumpsPort3", dumpsPort3));

                byte[] mBytebufferDateReal = new byte[8];
                System.arraycopy(command.getRespond(), 60, mBytebufferDateReal, 0, 8);
                String dateReal = new String(mBytebufferDateReal, "UTF-8");
                command.getResult().add(new Pair("dateReal", dateReal));

                byte[] mBytebufferTimeReal = new byte[6];
                System.arraycopy(command.getRespond(), 68, mBytebufferTimeReal, 0, 6);
                String timeReal = new String(mBytebufferTimeReal, "UTF-8");
                command.getResult().add(new Pair("timeReal", timeReal));

                byte[] mBytebufferProductionNumber = new byte[14];
                System.arraycopy(command.getRespond(), 74, mBytebufferProductionNumber, 0, 14);
                String ProductionNumber = new String(mBytebufferProductionNumber, "UTF-8");
                command.getResult().add(new Pair("ProductionNumber", ProductionNumber));

                byte[] mBytebufferVSCIdentification = new byte[14];
                System.arraycopy(command.getRespond(), 88, mBytebufferVSCIdentification, 0, 14);
                String VSCIdentification = new String(mBytebufferVSCIdentification, "UTF-8");
                command.getResult().add(new Pair("VSCIdentification", VSCIdentification));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 56 bytes. After the 11-byte production number at 11 come date (8) at 22, time
     * (6) at 30, index (6) at 36 and total (6) at 42. Then come three logged error codes of 1, 2
     * and 3 bytes at 48, 49 and 51, matching the widths of error1 to error3 in the header. 51 + 3
     * = 54 = 56 - 2, the ETX position.
     */
    public Command getErrorMessage(Command command) {

        if ((command.getRespond().length == 56) && (command.getRespond()[1] == 69)) {
            try {
                byte[] mBytebufferProductionNUmber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNUmber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNUmber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));

                byte[] mBytebufferDateError = new byte[8];
                System.arraycopy(command.getRespond(), 22, mBytebufferDateError, 0, 8);
                String dateError = new String(mBytebufferDateError, "UTF-8");
                command.getResult().add(new Pair("dateError", dateError));

                byte[] mBytebufferTimeError = new byte[6];
                System.arraycopy(command.getRespond(), 30, mBytebufferTimeError, 0, 6);
                String timeError = new String(mBytebufferTimeError, "UTF-8");
                command.getResult().add(new Pair("timeError", timeError));

                byte[] mBytebufferIndexError = new byte[6];
                System.arraycopy(command.getRespond(), 36, mBytebufferIndexError, 0, 6);
                String indexError = new String(mBytebufferIndexError, "UTF-8");
                command.getResult().add(new Pair("indexError", indexError));

                byte[] mBytebufferTotalError = new byte[6];
                System.arraycopy(command.getRespond(), 42, mBytebufferTotalError, 0, 6);
                String totalError = new String(mBytebufferTotalError, "UTF-8");
                command.getResult().add(new Pair("totalError", totalError));

                // These logged codes come from the payload and are stored under their own keys, so
                // they sit alongside the header's error1 to error3 entries instead of replacing
                // them.
                byte[] mBytebufferLoggedError1 = new byte[1];
                System.arraycopy(command.getRespond(), 48, mBytebufferLoggedError1, 0, 1);
                String loggedError1 = new String(mBytebufferLoggedError1, "UTF-8");
                command.getResult().add(new Pair("loggedError1", loggedError1));

                byte[] mBytebufferLoggedError2 = new byte[2];
                System.arraycopy(command.getRespond(), 49, mBytebufferLoggedError2, 0, 2);
                String loggedError2 = new String(mBytebufferLoggedError2, "UTF-8");
                command.getResult().add(new Pair("loggedError2", loggedError2));

                byte[] mBytebufferLoggedError3 = new byte[3];
                System.arraycopy(command.getRespond(), 51, mBytebufferLoggedError3, 0, 3);
                String loggedError3 = new String(mBytebufferLoggedError3, "UTF-8");
                command.getResult().add(new Pair("loggedError3", loggedError3));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");

        }
        return command;
    }

    /**
     * Needs exactly 62 bytes: FDM production number (11) at 11, firmware text (20) at 22, a 1-byte
     * protocol version at 42, VSC identification (14) at 43 and VSC version (3) at 57. The last
     * field ends at 60, the ETX position.
     */
    public Command getIdentification(Command command) {
        if ((command.getRespond().length == 62) && (command.getRespond()[1] == 73)) {
            try {
                byte[] mBytebufferFDMProductionNUmber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferFDMProductionNUmber, 0, 11);
                String FDMProductionNUmber = new String(mBytebufferFDMProductionNUmber, "UTF-8");
                // The key is written as "FDMProductionNumber" even though the local variable is
                // spelled differently; only the key string ends up in the result.
                command.getResult().add(new Pair("FDMProductionNumber", FDMProductionNUmber));

                byte[] mBytebufferFDMFirmware = new byte[20];
                System.arraycopy(command.getRespond(), 22, mBytebufferFDMFirmware, 0, 20);
                // The 20-byte firmware slice is stored exactly as decoded, so any padding bytes
                // remain part of the value.
                String FDMFirmware = new String(mBytebufferFDMFirmware, "UTF-8");
                command.getResult().add(new Pair("FDMFirmware", FDMFirmware));

                byte[] mBytebufferFDMProtocolVersion = new byte[1];
                System.arraycopy(command.getRespond(), 42, mBytebufferFDMProtocolVersion, 0, 1);
                String FDMProtocolVersion = new String(mBytebufferFDMProtocolVersion, "UTF-8");
                command.getResult().add(new Pair("FDMProtocolVersion", FDMProtocolVersion));

                byte[] mBytebufferVSCIdentification = new byte[14];
                System.arraycopy(command.getRespond(), 43, mBytebufferVSCIdentification, 0, 14);
                String VSCIdentification = new String(mBytebufferVSCIdentification, "UTF-8");
                command.getResult().add(new Pair("VSCIdentification", VSCIdentification));

                byte[] mBytebufferVSCVersion = new byte[3];
                System.arraycopy(command.getRespond(), 57, mBytebufferVSCVersion, 0, 3);
                String VSCVersion = new String(mBytebufferVSCVersion, "UTF-8");
                command.getResult().add(new Pair("VSCVersion", VSCVersion));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 66 bytes: production number (11) at 11, index and total (6 each) at 22 and 28,
     * date (8) at 34, time (6) at 42, then start and end dates (8 each) at 48 and 56. The last
     * field ends at 64 = 66 - 2.
     */
    public Command getDumpPort3(Command command) {

        if ((command.getRespond().length == 66) && (command.getRespond()[1] == 68)) {
            try {
                byte[] mBytebufferProductionNumber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNumber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNumber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));

                byte[] mBytebufferIndex = new byte[6];
                System.arraycopy(command.getRespond(), 22, mBytebufferIndex, 0, 6);
                String index = new String(mBytebufferIndex, "UTF-8");
                // Keys here are generic ("index", "total", "date", "time"). The hash parser also
                // uses "date" and "time", so a key's meaning depends on which description the
                // command carried.
                command.getResult().add(new Pair("index", index));

                byte[] mBytebufferTotal = new byte[6];
                System.arraycopy(command.getRespond(), 28, mBytebufferTotal, 0, 6);
                String total = new String(mBytebufferTotal, "UTF-8");
                command.getResult().add(new Pair("total", total));

                byte[] mBytebufferDate = new byte[8];
                System.arraycopy(command.getRespond(), 34, mBytebufferDate, 0, 8);
                String date = new String(mBytebufferDate, "UTF-8");
                command.getResult().add(new Pair("date", date));

                byte[] mBytebufferTime = new byte[6];
                System.arraycopy(command.getRespond(), 42, mBytebufferTime, 0, 6);
                String time = new String(mBytebufferTime, "UTF-8");
                command.getResult().add(new Pair("time", time));

                byte[] mBytebufferStartDate = new byte[8];
                System.arraycopy(command.getRespond(), 48, mBytebufferStartDate, 0, 8);
                String startDate = new String(mBytebufferStartDate, "UTF-8");
                command.getResult().add(new Pair("startDate", startDate));

                byte[] mBytebufferEndDate = new byte[8];
                System.arraycopy(command.getRespond(), 56, mBytebufferEndDate, 0, 8);
                String endDate = new String(mBytebufferEndDate, "UTF-8");
                command.getResult().add(new Pair("endDate", endDate));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 38 bytes: an 11-byte production number at 11 and a 14-byte VSC identification
     * at 22, ending at 36 = 38 - 2.
     */
    public Command getSendPin(Command command) {

        if ((command.getRespond().length == 38) && (command.getRespond()[1] == 80)) {
            try {
                byte[] mBytebufferProductionNUmber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNUmber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNUmber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));

                byte[] mBytebufferVSCIdentification = new byte[14];
                System.arraycopy(command.getRespond(), 22, mBytebufferVSCIdentification, 0, 14);
                String VSCIdentification = new String(mBytebufferVSCIdentification, "UTF-8");
                command.getResult().add(new Pair("VSCIdentification", VSCIdentification));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 19 bytes. The payload is three more error codes of 1, 2 and 3 bytes at 11, 12
     * and 14, the same widths as the header's error1 to error3, ending at 17 = 19 - 2. Unlike most
     * parsers, it adds no production number.
     */
    public Command getSendToPort4(Command command) {

        if ((command.getRespond().length == 19) && (command.getRespond()[1] == 74)) {
            try {
                byte[] mBytebufferError4 = new byte[1];
                System.arraycopy(command.getRespond(), 11, mBytebufferError4, 0, 1);
                String error4 = new String(mBytebufferError4, "UTF-8");
                command.getResult().add(new Pair("error4", error4));

                byte[] mBytebufferError5 = new byte[2];
                System.arraycopy(command.getRespond(), 12, mBytebufferError5, 0, 2);
                String error5 = new String(mBytebufferError5, "UTF-8");
                command.getResult().add(new Pair("error5", error5));

                byte[] mBytebufferError6 = new byte[3];
                System.arraycopy(command.getRespond(), 14, mBytebufferError6, 0, 3);
                String error6 = new String(mBytebufferError6, "UTF-8");
                command.getResult().add(new Pair("error6", error6));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 24 bytes. The only payload field is the 11-byte production number at 11, so 11
     * + 11 = 22 lands on the ETX position.
     */
    public Command getStatus(Command command) {

        if ((command.getRespond().length == 24) && (command.getRespond()[1] == 83)) {
            try {
                byte[] mBytebufferProductionNumber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNumber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNumber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }

    /**
     * Needs exactly 112 bytes: production number (11) at 11, VSC identification (14) at 22, date
     * (8) at 36, time (6) at 44, a 2-byte event code at 50, two 9-byte counters at 52 and 61, and
     * a 40-byte ticket signature at 70. The signature ends at 110 = 112 - 2.
     */
    public Command getHash(Command command) {

        if ((command.getRespond().length == 112) && (command.getRespond()[1] == 72)) {
            try {
                byte[] mBytebufferProductionNumber = new byte[11];
                System.arraycopy(command.getRespond(), 11, mBytebufferProductionNumber, 0, 11);
                String productionNumber = new String(mBytebufferProductionNumber, "UTF-8");
                command.getResult().add(new Pair("productionNumber", productionNumber));

                byte[] mBytebufferVSCIdentification = new byte[14];
                System.arraycopy(command.getRespond(), 22, mBytebufferVSCIdentification, 0, 14);
                String VSCIdentification = new String(mBytebufferVSCIdentification, "UTF-8");
                command.getResult().add(new Pair("VSCIdentification", VSCIdentification));

                byte[] mBytebufferDate = new byte[8];
                System.arraycopy(command.getRespond(), 36, mBytebufferDate, 0, 8);
                String date = new String(mBytebufferDate, "UTF-8");
                command.getResult().add(new Pair("date", date));

                byte[] mBytebufferTime = new byte[6];
                System.arraycopy(command.getRespond(), 44, mBytebufferTime, 0, 6);
                String time = new String(mBytebufferTime, "UTF-8");
                command.getResult().add(new Pair("time", time));

                byte[] mBytebufferEventCode = new byte[2];
                System.arraycopy(command.getRespond(), 50, mBytebufferEventCode, 0, 2);
                String eventCode = new String(mBytebufferEventCode, "UTF-8");
                command.getResult().add(new Pair("eventCode", eventCode));

                // Both 9-byte counters are kept as text with no numeric parsing, so leading zeros
                // or padding survive in the stored values.
                byte[] mBytebufferTicketCounter = new byte[9];
                System.arraycopy(command.getRespond(), 52, mBytebufferTicketCounter, 0, 9);
                String VSCTicketCounter = new String(mBytebufferTicketCounter, "UTF-8");
                command.getResult().add(new Pair("VSCTicketCounter", VSCTicketCounter));

                byte[] mBytebufferVSCTicketCounterTotal = new byte[9];
                System.arraycopy(command.getRespond(), 61, mBytebufferVSCTicketCounterTotal, 0, 9);
                String VSCTicketCounterTotal = new String(mBytebufferVSCTicketCounterTotal, "UTF-8");
                command.getResult().add(new Pair("VSCTicketCounterTotal", VSCTicketCounterTotal));

                byte[] mBytebufferTicketSignature = new byte[40];
                System.arraycopy(command.getRespond(), 70, mBytebufferTicketSignature, 0, 40);
                // The signature is decoded as UTF-8 text like every other field rather than kept
                // as raw bytes, so its 40 bytes survive unchanged only if they form valid UTF-8.
                String ticketSignature = new String(mBytebufferTicketSignature, "UTF-8");
                command.getResult().add(new Pair("ticketSignature", ticketSignature));
            } catch (Exception e) {
                // As in the other parsers, a failure here keeps whichever pairs were already added
                // and still returns the command normally.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        } else {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag, "Command respond length is wrong");
        }
        return command;
    }
}
