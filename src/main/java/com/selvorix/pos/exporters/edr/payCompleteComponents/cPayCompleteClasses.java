/*
 * Plain data holders describe a machine status report. PayCompleteStatus leads through
 * MachineStatus to devices, their containers and the money counts of coins or notes, and it
 * carries the current transaction as in, out and total amounts. The Capability, Currency and Type
 * enums convert between constants and their exact upper-case text, and they throw IOException on
 * unknown text. No field is initialized, so arrays and references stay null until set.
 */
package com.selvorix.pos.exporters.edr.payCompleteComponents;

import java.io.IOException;

public class cPayCompleteClasses {
    public static class PayCompleteStatus {
        public ActiveError[] activeErrors;
        public String commandEnd;
        public MachineStatus machineStatus;
        public String state;
        public TransactionData transactionData;
        public String uiState;
    }
    
    public static class ActiveError {
        public String level;
        /**
         * message is private with no accessor, so only code inside cPayCompleteClasses can read or
         * set it.
         */
        private String message;
    }
    
    public static class MachineStatus {
        public Device[] devices;
    }
    
    public static class Device {
        public Container[] containers;
        public String deviceId;
        public DoorStatus[] doorStatus;
    }
    
    public static class Container {
        public Capability[] capabilities;
        public String containerId;
        /**
         * Each entry pairs a count with the coin or note it counts, so a container with two
         * denominations has two entries.
         */
        public MoneyCount[] moneyCounts;
        /**
         * status is private with no accessor, so it is reachable only from code inside
         * cPayCompleteClasses.
         */
        private String[] status;
    }
    
    public static class DoorStatus {
        public String identifier;
        public String status;
    }
    
    public enum Capability {
        DEPOSIT,
        DISPENSE,
        EMPTY,
        MOVE_TO_OVERFLOW,
        PURGE_OUT;

        /**
         * Matching is exact and case-sensitive: "Deposit" throws IOException, and a null value
         * throws NullPointerException from value.equals.
         */
        public static Capability forValue(String value) throws IOException {
            if (value.equals("DEPOSIT")) {
                return DEPOSIT;
            }

            if (value.equals("DISPENSE")) {
                return DISPENSE;
            }

            if (value.equals("EMPTY")) {
                return EMPTY;
            }

            if (value.equals("MOVE_TO_OVERFLOW")) {
                return MOVE_TO_OVERFLOW;
            }

            if (value.equals("PURGE_OUT")) {
                return PURGE_OUT;
            }

            throw new IOException("Cannot deserialize Capability");
        }

        /**
         * Every constant has a case, so the final null is returned only if a constant is added
         * without one.
         */
        public String toValue() {
            switch (this) {
                case DEPOSIT:
                    return "DEPOSIT";
                case DISPENSE:
                    return "DISPENSE";
                case EMPTY:
                    return "EMPTY";
                case MOVE_TO_OVERFLOW:
                    return "MOVE_TO_OVERFLOW";
                case PURGE_OUT:
                    return "PURGE_OUT";
            }
            return null;
        }

    }
    
    public static class MoneyCount {
        public long count;
        public MoneyItem moneyItem;
    }
    
    public static class MoneyItem {
        /**
         * The denomination reuses Total, so one coin or note is described by a currency and a long
         * value.
         */
        public Total denomination;
        public Type type;
    }
    
    public static class Total {
        public Currency currency;
        public long value;
    }
    
    public enum Currency {
        EUR,
        NOK,
        XXX;

        /**
         * Only "EUR", "NOK" and "XXX" map; anything else throws IOException.
         */
        public static Currency forValue(String value) throws IOException {
            if (value.equals("EUR")) {
                return EUR;
            }

            if (value.equals("NOK")) {
                return NOK;
            }

            if (value.equals("XXX")) {
                return XXX;
            }

            throw new IOException("Cannot deserialize Currency");
        }

        public String toValue() {
            switch (this) {
                case EUR:
                    return "EUR";
                case NOK:
                    return "NOK";
                case XXX:
                    return "XXX";
            }
            return null;
        }

    }
    
    public enum Type {
        COIN,
        NOTE;

        /**
         * Only "COIN" and "NOTE" map; other text, including lower case, throws IOException.
         */
        public static Type forValue(String value) throws IOException {
            if (value.equals("COIN")) {
                return COIN;
            }

            if (value.equals("NOTE")) {
                return NOTE;
            }

            throw new IOException("Cannot deserialize Type");
        }

        public String toValue() {
            switch (this) {
                case COIN:
                    return "COIN";
                case NOTE:
                    return "NOTE";
            }
            return null;
        }
    }
    
    /**
     * in, out and total all use In, so each holds its own money counts and totals in the same
     * shape.
     */
    public static class TransactionData {
        public In in;
        public In out;
        public String refId;
        public In total;
    }
    
    public static class In {
        public MoneyCount[] moneyCounts;
        public Total[] totals;
    }

}
