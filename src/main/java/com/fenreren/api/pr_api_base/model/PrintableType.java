/*
 * Values returned by each element's getType; DOUBLE_STRING marks Printable2StringInLine and
 * STRING_EXT marks PrintableStringExt.
 */
package com.fenreren.api.pr_api_base.model;

/**
 * Types of print element
 */
public enum PrintableType {
    PAPER,
    STRING,
    STRING_EXT,
    DOUBLE_STRING,
    IMAGE,
    BAR_CODE,
    BAR_CODE_BASE,
    QR_CODE
}
