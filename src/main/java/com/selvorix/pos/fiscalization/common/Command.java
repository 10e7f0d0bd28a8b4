/*
 * Holds one exchange with a fiscal device: the driver Type, a description, the bytes to send and a
 * timeout, plus, once answered, the raw reply bytes, the parsed key/value pairs and a Status.
 * Every constructor starts the command in READY with a fresh empty result list, and only the
 * no-argument one applies DEFAULT_TIMEOUT.
 */
package com.selvorix.pos.fiscalization.common;

import android.util.Pair;

import com.selvorix.pos.fiscalization.fiscalBox.FiscalBox;

import java.util.ArrayList;

public class Command {

    public enum Status {
        READY,
        OK,
        WARNING,
        ERROR,
        CANCEL,
        TIMEOUT,
        NO_RESPOND;

        /**
         * Returns the constants in declaration order, the same set that values() gives.
         */
        public static Status[] all() {
            return new Status[]{READY, OK, WARNING, ERROR, CANCEL, TIMEOUT, NO_RESPOND};
        }
    }
    public static final int DEFAULT_TIMEOUT = 500;

    public FiscalBox.Type type;
    public String  description;
    public byte[] value;

    /**
     * The reply fields stay null or empty until they are set after the exchange, and setResult may
     * also replace the list with null.
     */
    public byte[] respond;
    public ArrayList<Pair<String, String>> result;
    public Status status;
    public int timeout;

    public Command() {
        this.status = Status.READY;
        this.timeout = DEFAULT_TIMEOUT;
        this.result = new ArrayList<Pair<String, String>>();
    }

    /**
     * Leaves value and respond null, so only the result list and status are ready for use.
     */
    public Command(FiscalBox.Type pType, String description, int timeout) {
        this.type = pType;
        this.description = description;
        this.timeout = timeout;
        this.status = Status.READY;
        this.result = new ArrayList<Pair<String, String>>();
    }

    public Command(FiscalBox.Type pType, String description, int timeout, byte[] pValue) {
        this.type = pType;
        this.description = description;
        this.value = pValue;
        this.timeout = timeout;
        this.status = Status.READY;
        this.result = new ArrayList<Pair<String, String>>();
    }

    public String getDescription() {
        return description;
    }

    public byte[] getRespond() {
        return respond;
    }

    public ArrayList<Pair<String, String>> getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }

    public int getTimeout() {
        return timeout;
    }

    public FiscalBox.Type getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public void setDescription(String pDescription) {
        description = pDescription;
    }

    public void setRespond(byte[] pRespond) {
        respond = pRespond;
    }

    public void setResult(ArrayList<Pair<String, String>> pResult) {
        result = pResult;
    }

    public void setStatus(Status pStatus) {
        status = pStatus;
    }

    public void setTimeout(int pTimeout) {
        timeout = pTimeout;
    }

    public void setType(FiscalBox.Type pType) {
        type = pType;
    }

    public void setValue(byte[] pValue) {
        value = pValue;
    }

    /**
     * Puts a leading bar, then the second element of each result pair followed by a bar: pairs
     * ("a","x") and ("b","y") give "|x|y|", an empty list gives "|" and a null list gives "".
     */
    public String toStringRespondValue() {
        String valueRespondStr = "";
        if (result != null) {
            valueRespondStr = "|";
            for (Pair<String, String> p:result)
                valueRespondStr = valueRespondStr + p.second + "|";
        }
        return valueRespondStr;
    }

}
