/*
 * Builds, once when the class loads, one int table per enum, sized to that enum's values() and
 * indexed by a constant's ordinal. Each slot holds the case number a switch uses for that
 * constant, counted from 1. Constants that are not listed stay 0 and match no numbered case. Every
 * assignment has its own try, so a constant missing from its enum at run time throws
 * NoSuchFieldError for that slot alone and the rest still load.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPragma;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.communications.DeviceStatus;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;

// Ordinal lookup tables used by switches over these enums
public class SwitchMapHolder {
    /**
     * Allocated in its initializer, which runs before the static block because static initializers
     * run in textual order; the other ten tables are blank finals allocated inside the block.
     */
    public static final int[] fileSelectorKind = new int[pEnum.fposFileSelectorKind.values().length];
    /**
     * Blank static final: the static block must assign it exactly once, and it does so before
     * filling any slot.
     */
    public static final int[] deviceStatus;
    public static final int[] requestResultStatus;
    public static final int[] connectionKind;
    public static final int[] licensePersistence;
    public static final int[] licenseKind;
    public static final int[] imageSize;
    public static final int[] variantKind;
    public static final int[] dialogResult;
    public static final int[] licenseKindExtended;
    /**
     * Only the array references are final; the slots themselves remain writable from any class.
     */
    public static final int[] pragmaKind;

    static {
        // The empty catch leaves the slot at its default 0, so that constant matches no numbered
        // case instead of stopping class loading.
        try {
            // Example: if SelectDirectory is ordinal 0, this sets fileSelectorKind[0] to 1, and a
            // switch reading that slot takes case 1.
            fileSelectorKind[pEnum.fposFileSelectorKind.SelectDirectory.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fileSelectorKind[pEnum.fposFileSelectorKind.SelectFileToRead.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fileSelectorKind[pEnum.fposFileSelectorKind.SelectFileToWrite.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Each length comes from values() at load time, so every ordinal of the loaded enum
        // indexes inside its table.
        deviceStatus = new int[DeviceStatus.values().length];
        try {
            deviceStatus[DeviceStatus.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Only Connected and Init are numbered; any other DeviceStatus constant reads 0.
            deviceStatus[DeviceStatus.Init.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Successful is case 1 and Error is case 2; the numbers follow the order listed here, not
        // the ordinals.
        requestResultStatus = new int[cRestfulBase.RequestResultStatus.values().length];
        try {
            requestResultStatus[cRestfulBase.RequestResultStatus.Successful.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            requestResultStatus[cRestfulBase.RequestResultStatus.Error.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // local, android and windows become 1, 2 and 3.
        connectionKind = new int[cCore.ConnectionKindEnum.values().length];
        try {
            connectionKind[cCore.ConnectionKindEnum.local.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            connectionKind[cCore.ConnectionKindEnum.android.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            connectionKind[cCore.ConnectionKindEnum.windows.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Six constants are numbered 1 to 6, and within each table every number is used once, so
        // each case matches one constant.
        licensePersistence = new int[cLicenseManager.LicensePersistence.values().length];
        try {
            licensePersistence[cLicenseManager.LicensePersistence.DEMO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // The try covers just one slot, so even an error here leaves DEMO's 1 in place.
        try {
            licensePersistence[cLicenseManager.LicensePersistence.FINAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            licensePersistence[cLicenseManager.LicensePersistence.SAAS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            licensePersistence[cLicenseManager.LicensePersistence.INICIAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            licensePersistence[cLicenseManager.LicensePersistence.EXPIRATION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            licensePersistence[cLicenseManager.LicensePersistence.Unkknown.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Numbers restart for each table: Unkknown is 6 in licensePersistence but 1 here, so a
        // table must be read only with its own enum.
        licenseKind = new int[cLicenseManager.LicenseKind.values().length];
        try {
            licenseKind[cLicenseManager.LicenseKind.Unkknown.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKind[cLicenseManager.LicenseKind.CLI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKind[cLicenseManager.LicenseKind.ONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKind[cLicenseManager.LicenseKind.PRO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKind[cLicenseManager.LicenseKind.SERVER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Big, Normal and BW take 1 to 3.
        imageSize = new int[pEnum.imageSize.values().length];
        try {
            imageSize[pEnum.imageSize.Big.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            imageSize[pEnum.imageSize.Normal.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            imageSize[pEnum.imageSize.BW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Only two variants are numbered, as 1 and 2.
        variantKind = new int[pPragma.VariantKindEnum.values().length];
        try {
            variantKind[pPragma.VariantKindEnum.white.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            variantKind[pPragma.VariantKindEnum.calnovia.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Ok reads 1 and Cancel reads 2; any other result, if the enum has one, reads 0.
        dialogResult = new int[ContentBox.DialogResult.values().length];
        try {
            dialogResult[ContentBox.DialogResult.Ok.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            dialogResult[ContentBox.DialogResult.Cancel.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Kept apart from licenseKind: its Server is 1 here while SERVER is 5 there, because they
        // are different enums.
        licenseKindExtended = new int[cLicenseManager.LicenseKindExtended.values().length];
        try {
            licenseKindExtended[cLicenseManager.LicenseKindExtended.Server.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKindExtended[cLicenseManager.LicenseKindExtended.ProToServer.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKindExtended[cLicenseManager.LicenseKindExtended.KioskServer.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKindExtended[cLicenseManager.LicenseKindExtended.Server3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            licenseKindExtended[cLicenseManager.LicenseKindExtended.Server6.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The largest table, with 24 numbered constants; its size still follows values(), so it
        // may have more slots than numbers.
        pragmaKind = new int[pPragma.PragmaKindEnum.values().length];
        try {
            pragmaKind[pPragma.PragmaKindEnum.royal_market.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.unicopos_market.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.unicopos_batch.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.unicopos_cashr_market.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.unicopos_makro.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.trezam_market.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.maestro_market.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_sabadell.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.veripos.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.posibly.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.unicopos_cli_market.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        // Each entry has its own try, so one missing constant does not stop the later entries from
        // being set.
        try {
            pragmaKind[pPragma.PragmaKindEnum.posd_cli_market.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.posd_market.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.royal_cli_market.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_cashr_market.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_market.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_apitest.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_apidev.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_mypos.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_ecr_market.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.selvorix_cli_market.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.kiosk_beta.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            pragmaKind[pPragma.PragmaKindEnum.kiosk_market.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        // Last assignment: 24 is the highest case number in any of these tables.
        try {
            pragmaKind[pPragma.PragmaKindEnum.maestro_kiosk.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
    }
}
