/*
 * Translates order statuses between three-letter codes and the OrderStatus enum, in both
 * directions. getOrderStatus maps a code to a constant and falls back to unknown for any other
 * code. getOrderStatusAsString maps a constant back to its code, so the two methods are inverses
 * for the thirteen coded statuses, while unknown becomes an empty string.
 */
package com.selvorix.cloud.commons;

public class cCloudOrder {

    /**
     * Matching is exact and case-sensitive, so "prc" or " PRC" gives unknown, and a null status
     * throws NullPointerException from the string switch.
     */
    public static OrderStatus getOrderStatus(String status){
        return switch (status) {
            case "PRC" -> OrderStatus.processed;
            case "SNT" -> OrderStatus.sent;
            case "RCV" -> OrderStatus.received;
            case "ACP" -> OrderStatus.accepted;
            case "CRC" -> OrderStatus.cancellationRequested;
            case "CNS" -> OrderStatus.cancelledByStore;
            case "CNC" -> OrderStatus.cancelledByCustomer;
            case "PST" -> OrderStatus.productionStarted;
            case "PCO" -> OrderStatus.productionCompleted;
            case "PPK" -> OrderStatus.pickedUp;
            case "DLV" -> OrderStatus.delivered;
            case "RJT" -> OrderStatus.refused;
            case "PLN" -> OrderStatus.planned;
            default -> OrderStatus.unknown;
        };
    }

    public static String getOrderStatusAsString(OrderStatus status) {
        // Stays empty for unknown, which has no case below, and a null status throws
        // NullPointerException at the enum switch.
        String retorno = "";
        switch (status) {
            case processed -> retorno = "PRC";
            case sent -> retorno = "SNT";
            case received -> retorno = "RCV";
            case accepted -> retorno = "ACP";
            case cancellationRequested -> retorno = "CRC";
            case cancelledByStore -> retorno = "CNS";
            case cancelledByCustomer -> retorno = "CNC";
            case productionStarted -> retorno = "PST";
            case productionCompleted -> retorno = "PCO";
            case pickedUp -> retorno = "PPK";
            case delivered -> retorno = "DLV";
            case refused -> retorno = "RJT";
            case planned -> retorno = "PLN";
        }
        return retorno;
    }

    public enum OrderStatus {
        processed, sent, received, accepted, cancellationRequested, cancelledByStore, cancelledByCustomer,
        productionStarted, productionCompleted, pickedUp, delivered, refused, planned, unknown;

        /**
         * Builds a new array on every call, listing the fourteen constants in declaration order,
         * so a caller can change the array it gets without affecting later calls.
         */
        public static OrderStatus[] allStatuses(){
            return new OrderStatus[] {processed, sent, received, accepted, cancellationRequested, cancelledByStore, cancelledByCustomer,
                    productionStarted, productionCompleted, pickedUp, delivered, refused, planned, unknown};
        }

        OrderStatus() {
        }

    }

}
