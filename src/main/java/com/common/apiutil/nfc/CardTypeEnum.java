/*
 * Deprecated string constants naming NFC card types, each equal to its own field name.
 */
package com.common.apiutil.nfc;

@Deprecated
public interface CardTypeEnum {
    String ISO15693  = "ISO15693";
    String M0        = "M0";
    String TYPE_A    = "TYPE_A";
    String TYPE_B    = "TYPE_B";
    String M1        = "M1";
    String FELICA    = "FELICA";
    String ID_CARD   = "ID_CARD";
}
