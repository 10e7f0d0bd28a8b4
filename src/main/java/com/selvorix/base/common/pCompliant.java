/*
 * Identifies the terminal the code runs on and turns that identity into a string code.
 * getDeviceIdentifier asks a series of pBasics predicates in a fixed order and returns the
 * constant for the first one that is true. getCodeFromIdentifier maps a constant to its code.
 * Chained as getCodeFromIdentifier(getDeviceIdentifier()), they yield the current device's code,
 * or an empty string when no predicate matches.
 */
package com.selvorix.base.common;

public class pCompliant {
    /**
     * getCodeFromIdentifier switches on constant names, so reordering these constants does not
     * change any code. A constant without its own case there falls to the empty-string default.
     */
    public enum InternalDeviceEnum {
        Unknown,
        Calsato_EcoPlus,
        Calsato_EcoPlus_A9,
        Calsato_Dynamic_A9_10inch,
        Calsato_Dynamic_A9_15inch,
        Citaq,
        Zonerich,
        P2C,
        FLYTECH,
        CalsaTo_EcoPlus_8Core,
        CitaqV1,
        SunmiT1,
        Citaq2I,
        Apexa,
        P2CIntel,
        SunmiT1Mini,
        EcoIntel,
        Velopos,
        Calsato_Econano,
        Calsato_Eco60,
        SunmiK1,
        AEVI,
        INGENICO_APOS,
        INGENICO_DX8000,
        UNICO_POS,
        CM5,
        SunmiD2Printer,
        SunmiD3Printer,
        SunmiK2Mini,
        PAX,
        Castles,
        IMIN,
        MYPOS,
        SunmiV2s,
        SunmiM2Max,
        SunmiV3Mix,
        Calsato_2024,
        Newland_X800,
        SunmiD3Pro,
        SunmiS2,
        SAM4SECR,
        SunmiT3,
        TelpoP9
    }

    /**
     * Order is the rule here: when several predicates hold on one device, the earliest wins, so
     * moving a line can change the result.
     */
    public static InternalDeviceEnum getDeviceIdentifier() {
        if (pBasics.isSam4SCashRegister()) return InternalDeviceEnum.SAM4SECR;
        if (pBasics.isPAX()) return InternalDeviceEnum.PAX;
        if (pBasics.isECOPLUS()) return InternalDeviceEnum.Calsato_EcoPlus;
        if (pBasics.isECOPLUSA9()) return InternalDeviceEnum.Calsato_EcoPlus_A9;
        if (pBasics.isECOPLUSOCTACORE()) return InternalDeviceEnum.CalsaTo_EcoPlus_8Core;
        // isECOPLUSOCTACORE and isECOPLUS66 both map to CalsaTo_EcoPlus_8Core, so the result
        // cannot tell the two apart.
        if (pBasics.isECOPLUS66()) return InternalDeviceEnum.CalsaTo_EcoPlus_8Core;
        if (pBasics.isDYNAMICA910inch()) return InternalDeviceEnum.Calsato_Dynamic_A9_10inch;
        if (pBasics.isECONANO()) return InternalDeviceEnum.Calsato_Econano;
        if (pBasics.isECO60()) return InternalDeviceEnum.Calsato_Eco60;
        if (pBasics.isCALSATO2024()) return InternalDeviceEnum.Calsato_2024;

        // A device passing isCitaqH or isCitaqV is settled here as Citaq2I or Citaq before
        // isCitaqV1 further down is ever asked.
        if (pBasics.isCitaqH() || pBasics.isCitaqV()) {
            if (pBasics.isCitaqV2inches()) {
                return InternalDeviceEnum.Citaq2I;
            } else {
                return InternalDeviceEnum.Citaq;
            }
        }

        if (pBasics.isSunmiS2()) return InternalDeviceEnum.SunmiS2;
        if (pBasics.isSunmiD3Pro()) return InternalDeviceEnum.SunmiD3Pro;
        if (pBasics.isSunmi_V2S()) return InternalDeviceEnum.SunmiV2s;

        if (pBasics.isCitaqV1()) return InternalDeviceEnum.CitaqV1;
        if (pBasics.isSunmiT1()) return InternalDeviceEnum.SunmiT1;
        if (pBasics.isSunmiK1()) return InternalDeviceEnum.SunmiK1;
        if (pBasics.isSunmiT1Mini()) return InternalDeviceEnum.SunmiT1Mini;
        // isSunmiD2DualScreenWithPrinter and isSunmiD2sPlus both yield SunmiD2Printer.
        if (pBasics.isSunmiD2DualScreenWithPrinter()) return InternalDeviceEnum.SunmiD2Printer;
        if (pBasics.isSunmiD2sPlus()) return InternalDeviceEnum.SunmiD2Printer;
        if (pBasics.isSunmiD3Mini()) return InternalDeviceEnum.SunmiD3Printer;
        if (pBasics.isSunmiM2Max()) return InternalDeviceEnum.SunmiM2Max;
        if (pBasics.isSunmiK2Mini()) return InternalDeviceEnum.SunmiK2Mini;
        if (pBasics.isSunmiV3Mix()) return InternalDeviceEnum.SunmiV3Mix;
        if (pBasics.isSunmiT3()) return InternalDeviceEnum.SunmiT3;
        if (pBasics.isZONERICH()) return InternalDeviceEnum.Zonerich;
        if (pBasics.isUNICO()) return InternalDeviceEnum.UNICO_POS;
        if (pBasics.isP2C()) return InternalDeviceEnum.P2C;
        if (pBasics.isFLYTECH()) return InternalDeviceEnum.FLYTECH;
        if (pBasics.isApexa()) return InternalDeviceEnum.Apexa;
        if (pBasics.isP2CIntel()) return InternalDeviceEnum.P2CIntel;
        if (pBasics.isEcoIntel()) return InternalDeviceEnum.EcoIntel;
        if (pBasics.isVELOPOS()) return InternalDeviceEnum.Velopos;
        if (pBasics.isAPOS()) return InternalDeviceEnum.INGENICO_APOS;
        if (pBasics.isIngenicoDX8000()) return InternalDeviceEnum.INGENICO_DX8000;
        if (pBasics.isCM5()) return InternalDeviceEnum.CM5;
        if (pBasics.isCastlesSaturn1000()) return InternalDeviceEnum.Castles;
        if (pBasics.isIMIN()) return InternalDeviceEnum.IMIN;

        if (pBasics.isMyPos()) return InternalDeviceEnum.MYPOS;

        if (pBasics.isNewlandX800()) return InternalDeviceEnum.Newland_X800;
        if (pBasics.isTelpoP9()) return InternalDeviceEnum.TelpoP9;



        // Reached when no check matches; Calsato_Dynamic_A9_15inch and AEVI are never returned by
        // this method.
        return InternalDeviceEnum.Unknown;
    }

    /**
     * Returns a fixed upper-case code per constant. Codes are not one-to-one: SunmiV3Mix shares
     * "SUNMIT1MINI" with SunmiT1Mini, and SunmiT3 shares "SUNMIT1" with SunmiT1, so a code cannot
     * be mapped back to a single constant.
     */
    public static String getCodeFromIdentifier(InternalDeviceEnum identifier) {
        // Switching on a null identifier throws NullPointerException.
        switch (identifier) {
            case Calsato_EcoPlus: return "CALSATO_ECOPLUS";
            case Calsato_EcoPlus_A9: return "CALSATO_ECOPLUS_A9";
            case Calsato_Dynamic_A9_10inch: return "CALSATO_DYNAMIC_10";
            case Calsato_Dynamic_A9_15inch: return "CALSATO_DYNAMIC_15";
            case Citaq: return "CITAQ";
            case Zonerich: return "ZONERICH";
            case P2C: return "P2C";
            case FLYTECH: return "FLYTECH";
            case CalsaTo_EcoPlus_8Core: return "CALSATO_ECOPLUS_8CORE";
            case CitaqV1: return "CITAQV1";
            case SunmiT1: return "SUNMIT1";
            case Citaq2I: return "CITAQ2I";
            case Apexa: return "APEXA";
            case P2CIntel: return "P2CINTEL";
            case SunmiT1Mini: return "SUNMIT1MINI";
            case EcoIntel: return "ECOINTEL";
            case Velopos: return "VELOPOS";
            case Calsato_Econano: return "CALSATO_ECONANO";
            case Calsato_Eco60: return "CALSATO_ECO60";
            case SunmiK1: return "SUNMIK1";
            case AEVI: return "AEVI";
            case INGENICO_APOS: return "APOS";
            case INGENICO_DX8000: return "DX8000";
            case UNICO_POS: return "UNICOPOS";
            case CM5: return "CM5";
            case SunmiD2Printer: return "SUNMID2PRINTER";
            case SunmiD3Printer: return "SUNMID3PRINTER";
            case SunmiK2Mini: return "SUNMIK2MINI";
            case PAX: return "PAX";
            case Castles: return "CASTLES";
            case IMIN: return "IMIN";
            case MYPOS: return "MYPOS";
            case SunmiV2s: return "SUNMIV2S";
            case SunmiM2Max: return "SUNMIM2MAX";
            case SunmiV3Mix: return "SUNMIT1MINI";
            case Calsato_2024: return "CALSATO_2024";
            case Newland_X800: return "NEWLAND_X800";
            case SunmiD3Pro: return "SUNMID3PRO";
            case SunmiS2: return "SUNMI_S2";
            case SAM4SECR: return "SAM4SECR";
            case SunmiT3: return "SUNMIT1";
            case TelpoP9: return "TELPO_P9";

            // Reached for Unknown, which has no case of its own, and for any constant without a
            // case.
            default:
                return "";
        }
    }
}
