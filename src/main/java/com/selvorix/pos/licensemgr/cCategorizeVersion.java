package com.selvorix.pos.licensemgr;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cMain;

public class cCategorizeVersion {
    // Enables or disables the launcher component of the given edition
    public static void setEditionEnabled(boolean pEnabled,String edition) {
        // The launcher component class is prefix plus edition, e.g. posd_market with "Pro" gives
        // "com.selvorix.posd.Pro" in package "com.selvorix".
        String prefix = "com.selvorix.";
        switch (psCommon.INSTANCE.currentPragma.pragmaKind) {
            case posd_market:
                prefix = "com.selvorix.posd.";
                break;
            case posd_cli_market:
                prefix = "com.selvorix.posd.cli.";
                break;
            default:
                break;
        }
        // DONT_KILL_APP keeps the running process alive while the launcher component is toggled.
        if (pEnabled)
            psCommon.INSTANCE.getContext().getPackageManager().setComponentEnabledSetting(new ComponentName("com.selvorix",prefix+edition),PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        else
            psCommon.INSTANCE.getContext().getPackageManager().setComponentEnabledSetting(new ComponentName("com.selvorix",prefix+edition),PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void performCalculation() {
        switch (psCommon.currentPragma.pragmaKind) {
            case posd_market:
            case posd_cli_market:
                // Decision table: a non-core license gives Pro; a core license without the
                // database upgrade gives Basic; with the database upgrade but without the stocks
                // upgrade, Pro; with both upgrades, Xpert.
                if (cLicenseManager.isLicenseCore()) {
                    if (!cLicenseManager.isCoreDatabaseUpgrade()) {
                        psCommon.currentPragma.setMultiIconName("basic");
                        cMain.mainApp.ActivatePragma(psCommon.currentPragma);
                        // Each branch enables one edition and disables the other two, so only one
                        // of the three launcher components stays enabled.
                        setEditionEnabled(true,"Basic");
                        setEditionEnabled(false,"Pro");
                        setEditionEnabled(false,"Xpert");
                    } else if (!cLicenseManager.isCoreStocksUpgrade()) {
                        psCommon.currentPragma.setMultiIconName("pro");
                        cMain.mainApp.ActivatePragma(psCommon.currentPragma);
                        setEditionEnabled(false,"Basic");
                        setEditionEnabled(true,"Pro");
                        setEditionEnabled(false,"Xpert");
                    } else {
                        psCommon.currentPragma.setMultiIconName("xpert");
                        cMain.mainApp.ActivatePragma(psCommon.currentPragma);
                        setEditionEnabled(false,"Basic");
                        setEditionEnabled(false,"Pro");
                        setEditionEnabled(true,"Xpert");
                    }
                } else {
                    // Any non-core license gets Pro, whatever its upgrade flags are.
                    psCommon.currentPragma.setMultiIconName("pro");
                    cMain.mainApp.ActivatePragma(psCommon.currentPragma);
                    setEditionEnabled(false,"Basic");
                    setEditionEnabled(true,"Pro");
                    setEditionEnabled(false,"Xpert");
                }
                break;
        }
    }
}
