/*
 * Plain data holders describe a machine status report. PayCompleteStatus is the root: it reaches
 * devices through MachineStatus, then their containers, then money counts of coins or notes, and
 * carries the current transaction as in, out and total amounts. Three enums turn their exact
 * upper-case text into constants and back, and fail with IOException on unknown text. No field is
 * initialized, so every array and reference stays null until a caller sets it.
 */
package com.selvorix.pos.exporters.edr.automatedComponents;

import java.io.IOException;

public class cPayCompleteClasses {
    public static class PayCompleteStatus {
        public ActiveError[] activeErrors;
        public String commandEnd;
        /**
         * Device list per machine; each Device pairs its containers with the status of its doors.
         */
        public MachineStatus machineStatus;
        public String state;
        public TransactionData transactionData;
        public String uiState;
    }
    
    public static class ActiveError {
        public String level;
        public String message;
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
         * Each entry pairs a count with the coin or note it counts, so a container holding two
         * denominations has two entries.
         */
        public MoneyCount[] moneyCounts;
        public String[] status;
    }
    
    public static class DoorStatus {
        public String identifier;
        public String status;
    }
    
    public enum Capability {
        DEPOSIT, DISPENSE, EMPTY, MOVE_TO_OVERFLOW, PURGE_OUT;

        /**
         * A new array is built on each call, in declaration order, so a caller can change it
         * without affecting later calls.
         */
        public static Capability[] getAll() { return new Capability[] { DEPOSIT, DISPENSE, EMPTY, MOVE_TO_OVERFLOW, PURGE_OUT }; }

        /**
         * Matching is exact and case-sensitive: "deposit" throws IOException, and a null value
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
         * The switch names every constant, so the final null is returned only if a constant is
         * added without a case here.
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
         * The denomination reuses Total, so a single coin or note is described by a currency and a
         * long value.
         */
        public Total denomination;
        public Type type;
    }
    
    /**
     * Total serves both as the face value of one item and as a transaction sum in In.totals.
     */
    public static class Total {
        public Currency currency;
        public long value;
    }
    
    public enum Currency {
        EUR, NOK, XXX;
        
        public static Currency[] getAll() { return new Currency[] { EUR, NOK, XXX }; }
        
        /**
         * Same exact-match rule as Capability.forValue: only "EUR", "NOK" and "XXX" map, and
         * anything else throws IOException.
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
        

        /**
         * As in Capability.toValue, the trailing null is reached only for a constant that has no
         * case.
         */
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
        COIN, NOTE;
        
        public static Type[] getAll() { return new Type[] { COIN, NOTE }; }
        
        /**
         * Only "COIN" and "NOTE" map; any other text, including lower case, throws IOException.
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
     * in, out and total all use the In type, so each holds its own money counts and totals in the
     * same shape.
     */
    public static class TransactionData {
        public In in;
        public In out;
        /**
         * refId is kept as plain text and is never parsed or checked here.
         */
        public String refId;
        public In total;
    }
    
    public static class In {
        public MoneyCount[] moneyCounts;
        public Total[] totals;
    }

}
