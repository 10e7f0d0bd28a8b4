/*
 * Holds the settings of one monitor as a plain mutable record: identifiers of its company, store
 * and kind, lists of section and service ids, a display name with per-key variants, layout and
 * alert values, and a list of nested KitchenOrder entries. Every field is nullable and starts
 * null, because the class has only the implicit no-argument constructor. Values go in and out
 * through matching setter and getter pairs, with no validation or defaulting between them.
 */
package com.selvorix.pos.exporters.kds.v2.structs;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class Monitor {
    @Nullable
    private String id;

    @Nullable
    private String idCompany;

    /**
     * This list holds whole KitchenOrder objects, each with its own position and alert times,
     * rather than plain id strings.
     */
    @Nullable
    private ArrayList<KitchenOrder> idKitchenOrders;

    @Nullable
    private String idMonitorKind;

    @Nullable
    private ArrayList<String> idSections;

    @Nullable
    private ArrayList<String> idServices;

    @Nullable
    private String idStore;

    @Nullable
    private String mName;

    /**
     * Gson's LinkedTreeMap keeps keys in insertion order. A caller holding only a plain Map must
     * convert it before passing it to setNameMulti.
     */
    @Nullable
    private LinkedTreeMap<String, String> nameMulti;

    @Nullable
    private String code;

    /**
     * The value is boxed, so "not set" can be told apart from zero. Unboxing a null value into an
     * int throws NullPointerException.
     */
    @Nullable
    private Integer columns;

    /**
     * The two alert times are stored independently. Nothing here checks that the second is later
     * than the first, or that either is non-negative.
     */
    @Nullable
    private Long firstAlertTime;

    @Nullable
    private Long secondAlertTime;

    @Nullable
    private String sound;

    @Nullable
    private String status;

    @Nullable
    private String visualizationMode;

    @Nullable
    public final String getCode() {
        return this.code;
    }

    @Nullable
    public final Integer getColumns() {
        return this.columns;
    }

    @Nullable
    public final Long getFirstAlertTime() {
        return this.firstAlertTime;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getIdCompany() {
        return this.idCompany;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through the
     * result changes this monitor. Returns null when the list was never set.
     */
    @Nullable
    public final ArrayList<KitchenOrder> getIdKitchenOrders() {
        return this.idKitchenOrders;
    }

    @Nullable
    public final String getIdMonitorKind() {
        return this.idMonitorKind;
    }

    @Nullable
    public final ArrayList<String> getIdSections() {
        return this.idSections;
    }

    @Nullable
    public final ArrayList<String> getIdServices() {
        return this.idServices;
    }

    @Nullable
    public final String getIdStore() {
        return this.idStore;
    }

    @Nullable
    public final String getMName() {
        return this.mName;
    }

    @Nullable
    public final LinkedTreeMap<String, String> getNameMulti() {
        return this.nameMulti;
    }

    @Nullable
    public final Long getSecondAlertTime() {
        return this.secondAlertTime;
    }

    @Nullable
    public final String getSound() {
        return this.sound;
    }

    @Nullable
    public final String getStatus() {
        return this.status;
    }

    @Nullable
    public final String getVisualizationMode() {
        return this.visualizationMode;
    }

    public final void setCode(@Nullable String code) {
        this.code = code;
    }

    public final void setColumns(@Nullable Integer columns) {
        this.columns = columns;
    }

    public final void setFirstAlertTime(@Nullable Long firstAlertTime) {
        this.firstAlertTime = firstAlertTime;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setIdCompany(@Nullable String idCompany) {
        this.idCompany = idCompany;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * up in this monitor.
     */
    public final void setIdKitchenOrders(@Nullable ArrayList<KitchenOrder> idKitchenOrders) {
        this.idKitchenOrders = idKitchenOrders;
    }

    public final void setIdMonitorKind(@Nullable String idMonitorKind) {
        this.idMonitorKind = idMonitorKind;
    }

    public final void setIdSections(@Nullable ArrayList<String> idSections) {
        this.idSections = idSections;
    }

    public final void setIdServices(@Nullable ArrayList<String> idServices) {
        this.idServices = idServices;
    }

    public final void setIdStore(@Nullable String idStore) {
        this.idStore = idStore;
    }

    public final void setMName(@Nullable String mName) {
        this.mName = mName;
    }

    public final void setNameMulti(@Nullable LinkedTreeMap<String, String> nameMulti) {
        this.nameMulti = nameMulti;
    }

    public final void setSecondAlertTime(@Nullable Long secondAlertTime) {
        this.secondAlertTime = secondAlertTime;
    }

    public final void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    public final void setStatus(@Nullable String status) {
        this.status = status;
    }

    public final void setVisualizationMode(@Nullable String visualizationMode) {
        this.visualizationMode = visualizationMode;
    }


    /**
     * One entry in a monitor's order list: an order id, an ordering value and its own pair of
     * alert times. These alert times are kept separately from the monitor-level alert times, and
     * nothing here merges the two.
     */
    public final static class KitchenOrder {
        @Nullable
        private String idKitchenOrder;

        /**
         * A null value must be checked before unboxing to long, or a NullPointerException results.
         */
        @Nullable
        private Long order;

        @Nullable
        private Long firstAlertTime;

        @Nullable
        private Long secondAlertTime;

        @Nullable
        public final Long getFirstAlertTime() {
            return this.firstAlertTime;
        }

        @Nullable
        public final String getIdKitchenOrder() {
            return this.idKitchenOrder;
        }

        @Nullable
        public final Long getOrder() {
            return this.order;
        }

        @Nullable
        public final Long getSecondAlertTime() {
            return this.secondAlertTime;
        }

        public final void setFirstAlertTime(@Nullable Long firstAlertTime) {
            this.firstAlertTime = firstAlertTime;
        }

        public final void setIdKitchenOrder(@Nullable String idKitchenOrder) {
            this.idKitchenOrder = idKitchenOrder;
        }

        public final void setOrder(@Nullable Long order) {
            this.order = order;
        }

        public final void setSecondAlertTime(@Nullable Long secondAlertTime) {
            this.secondAlertTime = secondAlertTime;
        }
    }


}
