/*
 * Maps single-letter unit codes to a display symbol and to whether quantities take decimals; a
 * value that isNotNullAndEmpty rejects becomes U.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;

public class cUnitsText {

    /**
     * P gives kg, V gives L and M gives m; T and U map to themselves, and unlisted letters map to
     * U.
     */
    public static String getLiteral(String unitType) {
        if (!pBasics.isNotNullAndEmpty(unitType)) unitType="U";
        switch (unitType) {
            case "U":
                return "U";
            case "P":
                return "kg";
            case "V":
                return "L";
            case "M":
                return "m";
            case "T":
                return "T";
            default:
                return "U";
        }
    }

    /**
     * Only U and unlisted letters count as whole units.
     */
    public static boolean getHasDecimals(String unitType) {
        if (!pBasics.isNotNullAndEmpty(unitType)) unitType="U";
        switch (unitType) {
            case "U":
                return false;
            case "P":
                return true;
            case "V":
                return true;
            case "M":
                return true;
            case "T":
                return true;
            default:
                return false;
        }
    }

}
