/*
 * Hardware types that Gson maps to and from the JSON name in each annotation, so JSON
 * "DialTerminal" becomes DIAL_TERMINAL.
 */
package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * An enum type of hardware.
 */
public enum HardwareType {
    @SerializedName("ATM")
    ATM,
    @SerializedName("DialTerminal")
    DIAL_TERMINAL,
    @SerializedName("ElectronicCashRegister")
    ELECTRONIC_CASH_REGISTER,
    @SerializedName("InitiatedCAT")
    INITIATED_CAT,
    @SerializedName("InStoreController")
    IN_STORE_CONTROLLER,
    @SerializedName("Mainframe")
    MAINFRAME,
    @SerializedName("MobileBanking")
    MOBILE_BANKING,
    /**
     * NOT_SET and UNKNOWN are separate constants, each with its own JSON name: "NotSet" and
     * "Unknown".
     */
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("PC")
    PC,
    @SerializedName("POSPartner")
    POS_PARTNER,
    @SerializedName("POSPort")
    POS_PORT,
    @SerializedName("ScriptDevice")
    SCRIPT_DEVICE,
    @SerializedName("Telephone")
    TELEPHONE,
    @SerializedName("ThirdPartyDeveloper")
    THIRD_PARTY_DEVELOPER,
    @SerializedName("TicketMachine")
    TICKET_MACHINE,
    @SerializedName("Unknown")
    UNKNOWN,
    /**
     * Gson matches the exact annotated text, so renaming an annotation changes the JSON this type
     * accepts and emits.
     */
    @SerializedName("VirtualTerminal")
    VIRTUAL_TERMINAL
}
