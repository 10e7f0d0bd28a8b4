/*
 * Holds one pending ticket as a plain mutable bean. Every field is private, and a matching getter
 * and setter read and write it with no validation, defaults or derived values. Text fields are
 * marked @Nullable and start as null; numeric and boolean fields start at zero and false. No
 * method links related fields, so callers must keep pairs such as lastUpdated and lastUpdatedMs
 * consistent themselves.
 */
package com.selvorix.pos.commons.persistence;

import org.jetbrains.annotations.Nullable;

/**
 * The class is final, so it cannot be subclassed, and all of its getters and setters are final as
 * well.
 */
public final class TicketPending {
    @Nullable
    private String tableName;
    @Nullable
    private String orderCode;
    @Nullable
    private String parkingName;
    @Nullable
    private String terminal;
    @Nullable
    private String creationDateTime;
    /**
     * Kept apart from tableName: each is set on its own, and no method derives one from the other.
     */
    @Nullable
    private String table;
    @Nullable
    private String creationUser;
    @Nullable
    private String creationUserName;
    /**
     * A primitive, so a guest count that was never set reads as 0 rather than null.
     */
    private int guests;
    /**
     * The text form of the last update time. lastUpdatedMs holds a separate numeric value, and
     * neither setter changes the other field.
     */
    @Nullable
    private String lastUpdated;
    @Nullable
    private String customerName;
    @Nullable
    private String zone;
    /**
     * Stays 0 until set; nothing in the class recounts it from actual lines.
     */
    private int linesCount;
    /**
     * Stored exactly as given; the class neither rounds it nor checks it against base.
     */
    private double amount;
    /**
     * Boolean fields named isX are read through isX() and written through setX(), as with isPaid()
     * and setPaid(). The other boolean fields use getX() and setX().
     */
    private boolean isPaid;
    private double base;
    @Nullable
    private String orderCompanyId;
    @Nullable
    private String orderId;
    @Nullable
    private String owner;
    @Nullable
    private String orderServiceId;
    private boolean deleted;
    /**
     * A numeric timestamp stored exactly as passed to setLastUpdatedMs; it defaults to 0.
     */
    private long lastUpdatedMs;
    private boolean isExternalOrder;
    private int ticketNumber;
    private boolean isProformaPrinted;
    /**
     * hasActivePayments and hasActiveOrInheritedPayments are independent flags, and setting one
     * leaves the other unchanged.
     */
    private boolean hasActivePayments;
    private boolean hasActiveOrInheritedPayments;
    private boolean orderCancellationRequested;

    public final double getAmount() {
        return this.amount;
    }

    public final double getBase() {
        return this.base;
    }

    @Nullable
    public final String getCreationDateTime() {
        return this.creationDateTime;
    }

    @Nullable
    public final String getCreationUser() {
        return this.creationUser;
    }
    @Nullable
    public final String getCreationUserName() {
        return this.creationUserName;
    }

    @Nullable
    public final String getCustomerName() {
        return this.customerName;
    }

    /**
     * Uses the get prefix even though the field is boolean, unlike isPaid().
     */
    public final boolean getDeleted() {
        return this.deleted;
    }

    public final int getGuests() {
        return this.guests;
    }

    public final boolean getHasActiveOrInheritedPayments() {
        return this.hasActiveOrInheritedPayments;
    }

    public final boolean getHasActivePayments() {
        return this.hasActivePayments;
    }

    @Nullable
    public final String getLastUpdated() {
        return this.lastUpdated;
    }

    public final long getLastUpdatedMs() {
        return this.lastUpdatedMs;
    }

    public final int getLinesCount() {
        return this.linesCount;
    }

    public final boolean getOrderCancellationRequested() {
        return this.orderCancellationRequested;
    }

    @Nullable
    public final String getOrderCode() {
        return this.orderCode;
    }

    @Nullable
    public final String getOrderCompanyId() {
        return this.orderCompanyId;
    }

    @Nullable
    public final String getOrderId() {
        return this.orderId;
    }

    @Nullable
    public final String getOrderServiceId() {
        return this.orderServiceId;
    }

    @Nullable
    public final String getOwner() {
        return this.owner;
    }

    @Nullable
    public final String getParkingName() {
        return this.parkingName;
    }

    @Nullable
    public final String getTable() {
        return this.table;
    }


    @Nullable
    public final String getTableName() {
        return this.tableName;
    }

    @Nullable
    public final String getTerminal() {
        return this.terminal;
    }

    public final int getTicketNumber() {
        return this.ticketNumber;
    }

    @Nullable
    public final String getZone() {
        return this.zone;
    }

    /**
     * Read through isExternalOrder() but written through setExternalOrder().
     */
    public final boolean isExternalOrder() {
        return this.isExternalOrder;
    }

    public final boolean isPaid() {
        return this.isPaid;
    }

    public final boolean isProformaPrinted() {
        return this.isProformaPrinted;
    }

    /**
     * No rounding is applied, so any scaling to currency precision is left to callers.
     */
    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final void setBase(double base) {
        this.base = base;
    }

    public final void setCreationDateTime(@Nullable String creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public final void setCreationUser(@Nullable String creationUser) {
        this.creationUser = creationUser;
    }
    public final void setCreationUserName(@Nullable String creationUserName) {
        this.creationUserName = creationUserName;
    }

    public final void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public final void setExternalOrder(boolean isExternalOrder) {
        this.isExternalOrder = isExternalOrder;
    }

    public final void setGuests(int guests) {
        this.guests = guests;
    }

    public final void setHasActiveOrInheritedPayments(boolean hasActiveOrInheritedPayments) {
        this.hasActiveOrInheritedPayments = hasActiveOrInheritedPayments;
    }

    public final void setHasActivePayments(boolean hasActivePayments) {
        this.hasActivePayments = hasActivePayments;
    }

    public final void setLastUpdated(@Nullable String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public final void setLastUpdatedMs(long lastUpdatedMs) {
        this.lastUpdatedMs = lastUpdatedMs;
    }

    public final void setLinesCount(int linesCount) {
        this.linesCount = linesCount;
    }

    public final void setOrderCancellationRequested(boolean orderCancellationRequested) {
        this.orderCancellationRequested = orderCancellationRequested;
    }

    public final void setOrderCode(@Nullable String orderCode) {
        this.orderCode = orderCode;
    }

    public final void setOrderCompanyId(@Nullable String orderCompanyId) {
        this.orderCompanyId = orderCompanyId;
    }

    public final void setOrderId(@Nullable String orderId) {
        this.orderId = orderId;
    }

    public final void setOrderServiceId(@Nullable String orderServiceId) {
        this.orderServiceId = orderServiceId;
    }

    public final void setOwner(@Nullable String owner) {
        this.owner = owner;
    }

    public final void setPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public final void setParkingName(@Nullable String parkingName) {
        this.parkingName = parkingName;
    }

    public final void setProformaPrinted(boolean isProformaPrinted) {
        this.isProformaPrinted = isProformaPrinted;
    }

    public final void setTable(@Nullable String table) {
        this.table = table;
    }

    public final void setTableName(@Nullable String tableName) {
        this.tableName = tableName;
    }

    public final void setTerminal(@Nullable String terminal) {
        this.terminal = terminal;
    }

    public final void setTicketNumber(int ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public final void setZone(@Nullable String zone) {
        this.zone = zone;
    }
}
