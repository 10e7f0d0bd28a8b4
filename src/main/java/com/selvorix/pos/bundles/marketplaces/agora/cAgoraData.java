/*
 * Plain data carriers. CommerceInformation holds commerce identity, contact and address strings,
 * and TerminalInformation holds a terminal's identifier strings. Both are mutable beans whose
 * fields start as null and change only through their setters. No getter or setter checks, trims or
 * derives anything, so callers must handle null for every field. Nothing in either class depends
 * on call order, and the two classes share no state.
 */
package com.selvorix.pos.bundles.marketplaces.agora;

import org.jetbrains.annotations.Nullable;

/**
 * Final outer class with no members of its own; it only namespaces the two static nested holders,
 * which can be created without any outer instance.
 */
public final class cAgoraData {

    /**
     * Thirteen nullable String fields, each with one getter and one setter; an instance from the
     * default constructor reports null everywhere until it is populated.
     */
    public static final class CommerceInformation {
        @Nullable
        private String addressNumber;
        @Nullable
        private String city;
        @Nullable
        private String commerceId;
        @Nullable
        private String country;
        @Nullable
        private String email;
        @Nullable
        private String fuc;
        @Nullable
        private String name;
        @Nullable
        private String phoneNumber;
        @Nullable
        private String postalCode;
        @Nullable
        private String sector;
        @Nullable
        private String state;
        @Nullable
        private String street;
        /**
         * Spelled subcector here and in both accessors, so renaming it means renaming getSubcector
         * and setSubcector together.
         */
        @Nullable
        private String subcector;

        /**
         * Each getter returns the stored reference unchanged, null included, and a field that was
         * never set reads as null.
         */
        @Nullable
        public final String getAddressNumber() {
            return this.addressNumber;
        }

        @Nullable
        public final String getCity() {
            return this.city;
        }

        @Nullable
        public final String getCommerceId() {
            return this.commerceId;
        }

        @Nullable
        public final String getCountry() {
            return this.country;
        }

        @Nullable
        public final String getEmail() {
            return this.email;
        }

        @Nullable
        public final String getFuc() {
            return this.fuc;
        }

        @Nullable
        public final String getName() {
            return this.name;
        }

        @Nullable
        public final String getPhoneNumber() {
            return this.phoneNumber;
        }

        @Nullable
        public final String getPostalCode() {
            return this.postalCode;
        }

        @Nullable
        public final String getSector() {
            return this.sector;
        }

        @Nullable
        public final String getState() {
            return this.state;
        }

        @Nullable
        public final String getStreet() {
            return this.street;
        }

        @Nullable
        public final String getSubcector() {
            return this.subcector;
        }

        /**
         * Each setter overwrites its field with the argument and accepts null to clear it; a
         * repeated call simply replaces the earlier value.
         */
        public final void setAddressNumber(@Nullable String addressNumber) {
            this.addressNumber = addressNumber;
        }

        public final void setCity(@Nullable String city) {
            this.city = city;
        }

        public final void setCommerceId(@Nullable String commerceId) {
            this.commerceId = commerceId;
        }

        public final void setCountry(@Nullable String country) {
            this.country = country;
        }

        public final void setEmail(@Nullable String email) {
            this.email = email;
        }

        public final void setFuc(@Nullable String fuc) {
            this.fuc = fuc;
        }

        public final void setName(@Nullable String name) {
            this.name = name;
        }

        public final void setPhoneNumber(@Nullable String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public final void setPostalCode(@Nullable String postalCode) {
            this.postalCode = postalCode;
        }

        public final void setSector(@Nullable String sector) {
            this.sector = sector;
        }

        public final void setState(@Nullable String state) {
            this.state = state;
        }

        public final void setStreet(@Nullable String street) {
            this.street = street;
        }

        public final void setSubcector(@Nullable String subcector) {
            this.subcector = subcector;
        }
    }

    /**
     * Five nullable String fields for a terminal, following the same pattern: default null, with
     * one plain getter and one setter per field.
     */
    public static final class TerminalInformation {
        @Nullable
        private String brandId;
        @Nullable
        private String modelId;
        @Nullable
        private String serialNumber;
        @Nullable
        private String terminalAlias;
        @Nullable
        private String terminalNumber;

        /**
         * Returns the stored value as is, or null if it was never set.
         */
        @Nullable
        public final String getBrandId() {
            return this.brandId;
        }

        @Nullable
        public final String getModelId() {
            return this.modelId;
        }

        @Nullable
        public final String getSerialNumber() {
            return this.serialNumber;
        }

        @Nullable
        public final String getTerminalAlias() {
            return this.terminalAlias;
        }

        @Nullable
        public final String getTerminalNumber() {
            return this.terminalNumber;
        }

        /**
         * Stores the argument, null included, replacing any earlier value.
         */
        public final void setBrandId(@Nullable String brandId) {
            this.brandId = brandId;
        }

        public final void setModelId(@Nullable String modelId) {
            this.modelId = modelId;
        }

        public final void setSerialNumber(@Nullable String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public final void setTerminalAlias(@Nullable String terminalAlias) {
            this.terminalAlias = terminalAlias;
        }

        public final void setTerminalNumber(@Nullable String terminalNumber) {
            this.terminalNumber = terminalNumber;
        }
    }
}
