/*
 * Card-reading capabilities that Gson maps to and from each annotated JSON name, such as "EmvICC"
 * to EMVICC.
 */
package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Declares an application's Read Capability.
 */
public enum ReadCapability {
    @SerializedName("ARUIVR")
    ARUIVR,
    @SerializedName("BarCodeReader")
    BARCODE_READER,
    @SerializedName("Chip")
    CHIP,
    /**
     * This JSON name uses an underscore, unlike the others, and Gson needs that exact spelling to
     * match CONTACTLESS_CHIP.
     */
    @SerializedName("Contactless_Chip")
    CONTACTLESS_CHIP,
    @SerializedName("ContactlessMSR")
    CONTACTLESS_MSR,
    @SerializedName("ECR")
    ECR,
    @SerializedName("EmvICC")
    EMVICC,
    @SerializedName("KeyOnly")
    KEY_ONLY,
    @SerializedName("MSREMVICC")
    MSREMVICC,
    @SerializedName("NFCCapable")
    NFC_CAPABLE,
    @SerializedName("NoMSR")
    NO_MSR,
    @SerializedName("NoTerminal")
    NO_TERMINAL,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NotSpecified")
    NOT_SPECIFIED,
    @SerializedName("OCRReader")
    OCR_READER,
    @SerializedName("RFIDCapable")
    RFID_CAPABLE,
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("VSCCapable")
    VSC_CAPABLE,
    /**
     * HAS_MSR comes after UNKNOWN and VSC_CAPABLE, and the trailing comma after it is legal Java.
     */
    @SerializedName("HasMSR")
    HAS_MSR,
}
