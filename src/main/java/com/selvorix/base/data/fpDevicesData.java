package com.selvorix.base.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.IBinder;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pUtils;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceCommand;
import com.selvorix.base.persistence.fpDeviceModel;

/**
 * Every member is static, so the class holds no state of its own; its results land in the fpCore
 * lists or in a model the caller passes in.
 */
public class fpDevicesData {
    /**
     * Reports whether a package is installed by asking PackageManager for its info: a found
     * package returns true and NameNotFoundException returns false. A null context returns false
     * before the package manager is touched. GET_ACTIVITIES makes the lookup also fetch the
     * activity list, though only whether the lookup succeeds decides the result.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decides four hardware codes by the running terminal model, and every other code returns
     * false. The code must not be null, because a switch on a null String throws
     * NullPointerException. loadDeviceModels calls this for exactly these four codes and uses the
     * result to replace the row's flag outright.
     */
    public static boolean isSupportedDeviceCode(String code) {
        switch (code) {
            case "DRA00020":
                // DRA00020 passes when any of fourteen pBasics model checks is true. The else-if
                // chain is a plain OR, so its order only decides which check runs first, and a
                // model that none of them matches falls to the final false.
                if (pBasics.isIMIND3_K1())
                    return true;
                else if (pBasics.isIMIND4())
                    return true;
                else if (pBasics.isIMIND1())
                    return true;
                else if (pBasics.isIMINK21())
                    return true;
                else if (pBasics.isIMINS21())
                    return true;
                else if (pBasics.isIMINSwan())
                    return true;
                else if (pBasics.isIMINSwanPro())
                    return true;
                else if (pBasics.isIMINFalcon())
                    return true;
                else if (pBasics.isIMINCrane1_16())
                    return true;
                else if (pBasics.isIMINCrane1_21_27_32())
                    return true;
                else if (pBasics.isIMINFalcon2())
                    return true;
                else if (pBasics.isIMINSwan2Printer())
                    return true;
                else if (pBasics.isIminHeron1()) {
                    return true;
                }else if (pBasics.isIminHeron1Mini()) {
                    return true;
                }else
                    return false;
            // VFD00026 is accepted on two model checks only.
            case "VFD00026":
                if (pBasics.isIMIND1())
                    return true;
                else if (pBasics.isIMINFalcon())
                    return true;
                else
                    return false;
            // PRT00051 is accepted on six model checks. The list overlaps with the PRT00052 list
            // below but is not the same list, so a model can support one printer code and not the
            // other.
            case "PRT00051":
                if (pBasics.isIMIND1())
                    return true;
                else if (pBasics.isIMINM2())
                    return true;
                else if (pBasics.isIMIND4())
                    return true;
                else if (pBasics.isIMINSwiftF2())
                    return true;
                else if (pBasics.isIMINFalcon2())
                    return true;
                else if (pBasics.isIMINSwan2Printer())
                    return true;
                else
                    return false;
            // PRT00052 is accepted on six model checks, of which two are also under DRA00020 and
            // not under PRT00051.
            case "PRT00052":
                if (pBasics.isIMIND4())
                    return true;
                else if (pBasics.isIMINFalcon())
                    return true;
                else if (pBasics.isIMINFalcon2())
                    return true;
                else if (pBasics.isIMINSwan2Printer())
                    return true;
                else if (pBasics.isIminHeron1()) {
                    return true;
                }else if (pBasics.isIminHeron1Mini()) {
                    return true;
                }else
                    return false;
            default:
                return false;
        }
    }

    public static boolean isTefDeviceAvailable(String code) {
        if (pBasics.isEquals("TEF00001", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00011", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00012", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00013", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00014", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00015", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00016", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00019", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00018", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00017", code)) {
            return false;
        }

        // The answer comes from pUtils.isIntentAvailable with this action string and the
        // application context from psCommon.
        if (pBasics.isEquals("TEF00002", code)) { //adyen
            return pUtils.isIntentAvailable(psCommon.INSTANCE.getContext(), "com.adyen.posregister.payment");
        }

        // TEF00003 through 00007, 00009 and 00010 (seven codes) all depend on the same package
        // being installed, so they appear or disappear together.
        if (pBasics.isEquals("TEF00003", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }
        if (pBasics.isEquals("TEF00004", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }
        if (pBasics.isEquals("TEF00005", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }
        if (pBasics.isEquals("TEF00006", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }

        if (pBasics.isEquals("TEF00007", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }

        if (pBasics.isEquals("TEF00009", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }
        if (pBasics.isEquals("TEF00010", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "net.trxcap.trxpaymentlibrary");
        }

        // TEF00023 depends on a different package. isPackageInstalled returns false if psCommon
        // has no context yet.
        if (pBasics.isEquals("TEF00023", code)) {
            return isPackageInstalled(psCommon.INSTANCE.getContext(), "com.laro.coolpoint");
        }

        if (pBasics.isEquals("TEF00024", code)) {
            if (pBasics.isEMULATOR()) {
                return true;
            }
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_sabadell:
                case selvorix_mypos:
                case selvorix_ecr_market:
                    return true;
            }
            return false;
        }

        // TEF00025 and TEF00026 pass on an emulator or when isComerciaEnabledTerminal accepts the
        // code. The code itself is passed in, so that check can answer differently for each of the
        // two.
        if (pBasics.isEquals("TEF00025", code)) {
            if (pBasics.isEMULATOR()) {
                return true;
            }
            if (pBasics.isComerciaEnabledTerminal(code)) {
                return true;
            }
            return false;
        }

        if (pBasics.isEquals("TEF00026", code)) {
            if (pBasics.isEMULATOR()) {
                return true;
            }
            if (pBasics.isComerciaEnabledTerminal(code)) {
                return true;
            }
            return false;
        }

        if (pBasics.isEquals("TEF00027", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00008", code)) {
            return true;
        }
        if (pBasics.isEquals("TEF00020", code)) {
            return true;
        }

        if (pBasics.isEquals("TEF00021", code)) {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_sabadell:
                case selvorix_mypos:
                case selvorix_ecr_market:
                    return true;
            }
            return false;
        }

        // TEF00022 inverts the usual list: the thirteen listed kinds return false and every other
        // kind returns true. For example, trezam_market is not listed, so it drops out of the
        // switch and returns true.
        if (pBasics.isEquals("TEF00022", code)) {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_sabadell:
                case selvorix_mypos:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                    return false;
            }
            return true;
        }

        // TEF00028 and TEF00029 are decided only by their own pBasics hardware checks.
        if (pBasics.isEquals("TEF00028", code)) {
            return pBasics.isPAXCalnovia();
        }

        if (pBasics.isEquals("TEF00029", code)) {
            return pBasics.isPAXHeartland();
        }

        // Under selvorix_sabadell this is false without binding. Otherwise the result is whether
        // bindIngenicoPaymentService could start a binding, so each evaluation, including every
        // TEF pass of loadDeviceModels that reaches this code, starts a bind.
        if (pBasics.isEquals("TEF00030", code)) { //Ingenico Payment Service
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) return false;
            return bindIngenicoPaymentService(psCommon.INSTANCE.getContext());
        }

        // Same shape as TEF00030, with the other bind helper and its own package and key getters.
        if (pBasics.isEquals("TEF00043", code)) { //Ingenico Integrator Service
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) return false;
            return bindIngenicoIntegratorService(psCommon.INSTANCE.getContext());
        }

        // Under sabadell a Selnedex device returns true. Under any other kind the code matches
        // none of the later checks and ends in the final false.
        if (pBasics.isEquals("TEF00031", code)) { //Selnedex Payment Library
            if (!pBasics.isSelnedexPaymentsDevice()) return false;
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) return true;
        }

        // TEF00039 follows the TEF00031 pattern: false on a non-matching device, true under
        // selvorix_sabadell, and otherwise no later block matches, so it reaches the final false.
        if (pBasics.isEquals("TEF00039", code)) {
            if (!pBasics.isSelnedexPaymentsDevice()) return false;
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) return true;
        }

        // TEF00041 follows the same pattern as TEF00031 and TEF00039.
        if (pBasics.isEquals("TEF00041", code)) {
            if (!pBasics.isSelnedexPaymentsDevice()) return false;
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) return true;
        }

        if (pBasics.isEquals("TEF00034", code)) {
            // TEF00034, TEF00040, TEF00044, TEF00035 and TEF00036 are all hidden on Selnedex
            // payment devices.
            if (pBasics.isSelnedexPaymentsDevice()) return false;

            // Under selvorix_sabadell this code is accepted at once on hardware passing
            // pBasics.isIMIN or on an emulator. Elsewhere selvorix_sabadell passes only if its
            // ordinal is one of those in the switch below.
            if ((pBasics.isIMIN() || pBasics.isEMULATOR()) && (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell))
                return true;

            // enabled pragma kinds, matched by ordinal
            switch (psCommon.currentPragma.pragmaKind.ordinal()) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 24:
                    return true;
            }
            return false;
        }

        // TEF00040 is true for twenty-one listed kinds. selvorix_sabadell and selvorix_mypos are
        // not among them, and unlike TEF00035 the three royal kinds are.
        if (pBasics.isEquals("TEF00040", code)) {
            if (pBasics.isSelnedexPaymentsDevice()) return false;
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case trezam_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                case royal_market:
                case royal_cli_market:
                case royal_apitest:
                    return true;
            }
            return false;
        }

        // The four gates run in order: not a Selnedex payments device, API level at least
        // Build.VERSION_CODES.S (31), and Bluetooth present. Then, for the same twenty-one kinds
        // as TEF00040, the answer is the library-presence check on psCommon, not a fixed true.
        if (pBasics.isEquals("TEF00044", code)) {
            if (pBasics.isSelnedexPaymentsDevice()) return false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false;
            if (!psCommon.INSTANCE.getHasBluetooth()) return false;
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case trezam_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                case royal_market:
                case royal_cli_market:
                case royal_apitest:
                    return psCommon.INSTANCE.isAdyenLibraryPresent();
            }
            return false;
        }

        // TEF00035 and TEF00036 share an eighteen-kind list, which is the TEF00040 list without
        // the three royal kinds.
        if (pBasics.isEquals("TEF00035", code)) {
            if (pBasics.isSelnedexPaymentsDevice()) return false;
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case trezam_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                    return true;
            }
            return false;
        }

        if (pBasics.isEquals("TEF00036", code)) {
            if (pBasics.isSelnedexPaymentsDevice()) return false;
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case trezam_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                    return true;
            }
            return false;
        }

        // TEF00032 is false under selvorix_sabadell and otherwise is the pBasics hardware check
        // for this terminal. Because of the default branch, every other kind gets an answer here.
        if (pBasics.isEquals("TEF00032", code)) { //Ingenico DX8000
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_sabadell:
                    return false;
                default:
                    return pBasics.isIngenicoDX8000();
            }
        }

        if (pBasics.isEquals("TEF00033", code)) { //MyPOS
            return pBasics.isMyPos();
        }

        // TEF00037 and TEF00038 share an eighteen-kind list. Unlike TEF00035, it drops
        // trezam_market and adds selvorix_vne_market.
        if (pBasics.isEquals("TEF00037", code)) {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                case selvorix_vne_market:
                    return true;
            }
            return false;
        }

        if (pBasics.isEquals("TEF00038", code)) {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                case selvorix_apidev:
                case selvorix_market:
                case selvorix_cli_market:
                case selvorix_cashr_market:
                case selvorix_ecr_market:
                case unicopos_batch:
                case unicopos_cashr_market:
                case unicopos_cli_market:
                case unicopos_makro:
                case unicopos_market:
                case maestro_market:
                case veripos:
                case posibly:
                case kiosk_beta:
                case kiosk_market:
                case maestro_kiosk:
                case selvorix_vne_market:
                    return true;
            }
            return false;
        }

        if (pBasics.isEquals("TEF00042", code)) {
            if (pBasics.isPAXA920()) return true;
            if (pBasics.isPAXA920Pro()) return true;
            if (pBasics.isPAX()) return true;
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_apitest:
                    // Under selvorix_apitest only the dev and test API kinds offer it.
                    switch (psCommon.currentPragma.apiKind) {
                        case dev:
                        case test:
                            return true;
                    }
                    return false;
                case maestro_market:
                    return pBasics.isIMIN() || pBasics.isSunmi();
            }
            return false;
        }

        // Codes that match none of the blocks above, and TEF00031, 00039 and 00041 outside
        // selvorix_sabadell, end here.
        return false;
    }

    /**
     * Probes for an external payment service by binding to it with BIND_AUTO_CREATE, and returns
     * Context.bindService's result. That result reports whether the system started the binding,
     * not whether a connection later succeeds. The connection unbinds itself as soon as it
     * connects, so the probe does not keep the service bound. It needs a non-null context, because
     * bindService is called on it directly.
     */
    public static boolean bindIngenicoPaymentService(Context context) {
        Intent ingenicoPaymentService = new Intent("IngenicoPaymentService");
        // setPackage makes the intent explicit. From API 21, bindService throws
        // IllegalArgumentException for an implicit service intent, so the package from psCommon is
        // required.
        ingenicoPaymentService.setPackage(psCommon.INSTANCE.getIngenicoPaymentServiceUri());

        String apiKey = psCommon.INSTANCE.getIngenicoApiKey();
        // The key from psCommon goes to the service as the "apiKey" extra of the bind intent.
        ingenicoPaymentService.putExtra("apiKey", apiKey);
        return context.bindService(ingenicoPaymentService, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Inside the anonymous class, this is the connection itself, so this unbinds
                // exactly the binding that the enclosing call created.
                context.unbindService(this);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same probe as bindIngenicoPaymentService, but with a different action and with its package
     * and API key taken from the integrator getters on psCommon.
     */
    public static boolean bindIngenicoIntegratorService(Context context) {
        Intent ingenicoIntegratorService = new Intent("IngenicoIntegratorService");

        ingenicoIntegratorService.setPackage(psCommon.INSTANCE.getIngenicoIntegratorServiceUri());

        String apiKey = psCommon.INSTANCE.getIngenicoIntegratorApiKey();
        ingenicoIntegratorService.putExtra("apiKey", apiKey);
        return context.bindService(ingenicoIntegratorService, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                context.unbindService(this);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Delegates with the TEF filter off. loadDeviceModels appends to the kind's fpCore list
     * without clearing it, and loadDevices is the path that clears the lists before loading.
     */
    public static void reloadDeviceModels(pEnum.DeviceKindEnum DeviceKind) {
        loadDeviceModels(DeviceKind, false);
    }

    /**
     * Passes applyFilter through. The flag only affects rows whose code starts with "TEF", so for
     * other kinds it has no effect.
     */
    public static void reloadDeviceModelsFiltered(pEnum.DeviceKindEnum DeviceKind, boolean applyFilter) {
        loadDeviceModels(DeviceKind, applyFilter);
    }

    /**
     * Same call as reloadDeviceModels: filter off, appending to the existing list.
     */
    public static void loadDeviceModels(pEnum.DeviceKindEnum DeviceKind) {
        loadDeviceModels(DeviceKind, false);
    }

    /**
     * Full load with the TEF filter off.
     */
    public static void loadDevices() {
        loadDevices(false);
    }

    /**
     * Rebuilds every device-model list: first all twelve fpCore lists are cleared, then each kind
     * is loaded into its own list. Clearing first is what stops the appends in loadDeviceModels
     * from adding to models left over from an earlier load.
     */
    public static void loadDevices(boolean applyFilter) {
        try {
            // All clears share one try block. If any clear throws, the clears after it are
            // skipped, the exception is swallowed and loading still goes ahead.
            fpCore.DeviceModels_CASHDRAWER.getModels().clear();
            fpCore.DeviceModels_NANO.getModels().clear();
            fpCore.DeviceModels_PRINTER.getModels().clear();
            fpCore.DeviceModels_PROXIMITY.getModels().clear();
            fpCore.DeviceModels_SCALE.getModels().clear();
            fpCore.DeviceModels_SCANNER.getModels().clear();
            fpCore.DeviceModels_TEF.getModels().clear();
            fpCore.DeviceModels_VFD.getModels().clear();
            fpCore.DeviceModels_WAND.getModels().clear();
            fpCore.DeviceModels_VMACHINE.getModels().clear();
            fpCore.DeviceModels_MONITOR.getModels().clear();
            fpCore.DeviceModels_ELECTRONIC_DRAWER.getModels().clear();
        } catch (Exception ignored) {
        }

        // Only the TEF load receives applyFilter, and the other eleven kinds always load
        // unfiltered.
        loadDeviceModels(pEnum.DeviceKindEnum.PRT, false);
        loadDeviceModels(pEnum.DeviceKindEnum.VFD, false);
        loadDeviceModels(pEnum.DeviceKindEnum.DRA, false);
        loadDeviceModels(pEnum.DeviceKindEnum.SCN, false);
        loadDeviceModels(pEnum.DeviceKindEnum.TEF, applyFilter);
        loadDeviceModels(pEnum.DeviceKindEnum.SCA, false);
        loadDeviceModels(pEnum.DeviceKindEnum.WAN, false);
        loadDeviceModels(pEnum.DeviceKindEnum.NNO, false);
        loadDeviceModels(pEnum.DeviceKindEnum.PRX, false);
        loadDeviceModels(pEnum.DeviceKindEnum.VMA, false);
        loadDeviceModels(pEnum.DeviceKindEnum.MON, false);
        loadDeviceModels(pEnum.DeviceKindEnum.EDR, false);
    }

    /**
     * Loads every row of one device kind, ordered by device_name, and works out an enabled flag
     * for each row. Each enabled row becomes an fpDeviceModel that is appended to the fpCore list
     * for DeviceKind. The flag goes through a fixed sequence: some steps only clear it, while
     * others overwrite it. Moving a step therefore changes which check wins.
     */
    public static void loadDeviceModels(pEnum.DeviceKindEnum DeviceKind, boolean applyFilters) {
        fpGenericDataSource fpDs = null;
        advCursor cursor = null;

        // The kind literal is DeviceKindLit at the enum's ordinal, so that array must list its
        // literals in DeviceKindEnum's declaration order. Nothing from outside the enum enters
        // this query.
        String SQL = "SELECT * FROM devices where device_kind = '" + pEnum.DeviceKindLit[DeviceKind.ordinal()] + "' order by device_name asc";

        try {
            fpDs = QueryDataSourceOpener.open(null,"dev", SQL);
            cursor = fpDs.getCursor().getCursor();
            cursor.moveToFirst();

            fpDeviceModel devModel;

            while (!cursor.isAfterLast()) {
                boolean enabled = true;

                // The port column is read as a double and truncated with intValue; for example,
                // 3.0 becomes 3, which EnumFromConnectionKind maps to a connection kind.
                Double odevice_port = cursor.getDouble(cursor.getColumnIndex("device_port"));

                // A Bluetooth model is disabled on hardware that psCommon reports as having no
                // Bluetooth. The USB check below works the same way with the USB flag.
                if ((pBasics.EnumFromConnectionKind(odevice_port.intValue()) == pEnum.DeviceConnectionKindEnum.Bluetooth) && (!psCommon.INSTANCE.getHasBluetooth()))
                    enabled = false;

                if ((pBasics.EnumFromConnectionKind(odevice_port.intValue()) == pEnum.DeviceConnectionKindEnum.USB) && (!psCommon.INSTANCE.getHasUsbPorts()))
                    enabled = false;

                // With a known internal device identifier, the one-argument GetConfigBoolean is
                // asked about the code. With an unknown identifier, the two-argument form is asked
                // with "*" and the code.
                if (pCompliant.getDeviceIdentifier() != pCompliant.InternalDeviceEnum.Unknown) {
                    if (!fpCompliantDeviceData.GetConfigBoolean(cursor.getString(cursor.getColumnIndex("device_codigo"))))
                        enabled = false;
                } else {
                    if (!fpCompliantDeviceData.GetConfigBoolean("*", cursor.getString(cursor.getColumnIndex("device_codigo"))))
                        enabled = false;
                }

                // The region configuration can also clear the flag, independently of the
                // compliance check above.
                if (!fpRegionDeviceData.getConfigBoolean(cursor.getString(cursor.getColumnIndex("device_codigo")))) enabled = false;

                // isTefDeviceAvailable only runs while the row is still enabled, so its
                // service-bind probes are skipped for rows already rejected. Because the result
                // replaces a true flag, the effect is a logical AND.
                if ((enabled) && (DeviceKind == pEnum.DeviceKindEnum.TEF)) {
                    enabled = isTefDeviceAvailable(cursor.getString(cursor.getColumnIndex("device_codigo")));
                }

                // EDR00002 overwrites the flag whatever came before: true under selvorix_apitest
                // or selvorix_apidev, even without Bluetooth or USB, and false under every other
                // kind.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","EDR00002")) {
                    switch (psCommon.currentPragma.pragmaKind) {
                        case selvorix_apitest:
                        case selvorix_apidev:
                            enabled = true;
                            break;
                        default:
                            enabled = false;
                    }
                }

                // The camera model is dropped when pBasics finds no camera.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","SCN00004") && (!pBasics.isCameraPresent()))
                    enabled = false;

                // VFD00019 and PRT00034 each depend on a graphic-capability flag held by psCommon.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","VFD00019") && (!psCommon.INSTANCE.getIS_CHD_VFD_GRAPHIC()))
                    enabled = false;

                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","PRT00034") && (!psCommon.INSTANCE.getIS_CHD_PRINTER_GRAPHIC()))
                    enabled = false;

                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","PRX00005")) {
                    // NfcAdapter.getDefaultAdapter returns null when the device has no NFC
                    // hardware, and in that case PRX00005 is dropped.
                    NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(psCommon.INSTANCE.getContext());
                    if (mNfcAdapter==null) enabled = false;
                }

                // VFD00024 needs hardware that pBasics reports as suitable for a second display.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","VFD00024"))
                    if (!pBasics.isSuitableForSecondDisplay()) enabled= false;

                // PRT00029 is dropped only when the first model check is true and the second is
                // false. On any other hardware this step leaves the flag unchanged.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","PRT00029"))
                    if (pBasics.isSunmiT2Lite()) {
                        if (!pBasics.isSunmiD2sPlus()) enabled = false;
                    }

                // PRT00041 is dropped on any of three models. The checks only clear the flag, so
                // their order does not matter.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","PRT00041")) {
                    if (pBasics.isSunmiT2Lite()) enabled = false;
                    if (pBasics.isSunmiT3Pro()) enabled = false;
                    if (pBasics.isSunmiT3ProMax()) enabled = false;
                }

                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","PRT00050"))
                    if ((pBasics.isCastlesSaturn1000E())) enabled = false;

                // SCA00012 is cleared on every device. Of the steps after this, only
                // psCommon.isDeviceEnabled receives the flag and could set it back.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","SCA00012")) enabled = false;

                // Both VFD00015 and VFD00016 are dropped on the same two models.
                if ((AdvCursorHelper.isColumnEqual(cursor,"device_codigo","VFD00015")) || (AdvCursorHelper.isColumnEqual(cursor,"device_codigo","VFD00016"))) {
                    if (pBasics.isSunmiT3Pro()) enabled = false;
                    if (pBasics.isSunmiT3ProMax()) enabled = false;
                }

                enabled = psCommon.INSTANCE.isDeviceEnabled(cursor.getString(cursor.getColumnIndex("device_codigo")), enabled);

                if (DeviceKind == pEnum.DeviceKindEnum.TEF) {
                    switch (psCommon.currentPragma.pragmaKind) {
                        case selvorix_apitest:
                        case selvorix_apidev:
                        case selvorix_market:
                        case selvorix_cli_market:
                        case selvorix_cashr_market:
                        case selvorix_sabadell:
                        case selvorix_mypos:
                        case selvorix_ecr_market:
                        case unicopos_batch:
                        case unicopos_cashr_market:
                        case unicopos_cli_market:
                        case unicopos_makro:
                        case unicopos_market:
                        case trezam_market:
                        case maestro_market:
                        case veripos:
                        case posibly:
                            // Under these seventeen kinds, a TEF code outside this list of
                            // twenty-six is disabled, and listed codes keep their flag. For
                            // example, under selvorix_market, TEF00012 gets true from
                            // isTefDeviceAvailable but is not listed, so it ends false.
                            if (
                                    (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00020"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00021"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00023"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00024"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00025"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00026"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00027"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00028"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00029"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00030"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00031"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00033"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00032"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00034"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00035"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00036"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00037"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00038"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00039"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00040"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00041"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00042"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00043"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00044"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00001"))
                                            &&
                                            (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00011"))
                                ) {
                                enabled = false;
                            }
                            break;
                        case royal_apitest:
                        case royal_market:
                        case royal_cli_market:
                            // Under the three royal kinds, every TEF-prefixed code except TEF00044
                            // is disabled. TEF00044 is set true, which overrides its four gates in
                            // isTefDeviceAvailable and the isDeviceEnabled answer.
                            if (cursor.getString(cursor.getColumnIndex("device_codigo")).startsWith("TEF")) {
                                if (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00044")) enabled = false; else enabled = true;
                            }
                            break;
                        case kiosk_beta:
                        case kiosk_market:
                        case maestro_kiosk:
                            // The kiosk kinds drop only TEF00020, TEF00021 and TEF00024, and every
                            // other TEF code keeps its flag.
                            if ((AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00020"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00021"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00024"))
                            ) {
                                enabled = false;
                            }
                            break;
                        default:
                            // Any kind not named above, selvorix_vne_market for example, drops
                            // these nineteen codes. Codes outside the list, such as TEF00001,
                            // TEF00037 and TEF00042, keep their flag.
                            if ((AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00020"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00021"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00024"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00025"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00026"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00027"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00028"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00030"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00043"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00031"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00039"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00040"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00041"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00044"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00033"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor, "device_codigo", "TEF00034"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor, "device_codigo", "TEF00035"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor, "device_codigo", "TEF00036"))
                                    ||
                                    (AdvCursorHelper.isColumnEqual(cursor, "device_codigo", "TEF00032"))
                            ) {
                                enabled = false;
                            }
                            break;
                    }
                }

                // The filter keeps only TEF00040 and TEF00044 among TEF-prefixed rows, and it can
                // only clear. For example, under selvorix_market with the filter on, TEF00001
                // passes the rules above but is cleared here, while TEF00044 stays only if its
                // earlier checks passed.
                if (applyFilters) {
                    if (cursor.getString(cursor.getColumnIndex("device_codigo")).startsWith("TEF")) {
                        if ((!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00040")) && (!AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "TEF00044")))
                        enabled = false;
                    }
                }

                // SCA00009 is overwritten by a single model check, so every earlier result for
                // this code is discarded.
                if (AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "SCA00009")) {
                    enabled = pBasics.isSunmiS2();
                }

                // VFD00020 and VFD00021 are dropped on two models, and on other hardware the flag
                // is unchanged.
                if ((AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "VFD00020")) || AdvCursorHelper.isColumnEqual(cursor,"device_codigo", "VFD00021")) {
                    if (pBasics.isSunmiD2Mini()) {
                        enabled = false;
                    }
                    if (pBasics.isSunmiV3Mix()) {
                        enabled = false;
                    }
                }

                // For these four codes, isSupportedDeviceCode replaces the flag, discarding every
                // earlier step including isDeviceEnabled. Because this is a switch on a String, a
                // null device_codigo throws NullPointerException here.
                switch (cursor.getString(cursor.getColumnIndex("device_codigo"))) {
                    case "DRA00020":
                    case "PRT00052":
                    case "PRT00051":
                    case "VFD00026":
                        enabled = isSupportedDeviceCode(cursor.getString(cursor.getColumnIndex("device_codigo")));
                        break;
                }

                // The two monitor codes are overwritten by factoryKDSIsSuitable for that code.
                // This is the last case group, so the missing break cannot fall into anything.
                switch (cursor.getString(cursor.getColumnIndex("device_codigo"))) {
                    case "MON00001":
                    case "MON00002":
                        enabled = psCommon.INSTANCE.factoryKDSIsSuitable(cursor.getString(cursor.getColumnIndex("device_codigo")));
                }

                // Only enabled rows are turned into models, and disabled rows are skipped without
                // a trace in the lists.
                if (enabled) {
                    String device_codigo = cursor.getString(cursor.getColumnIndex("device_codigo"));
                    // The stored name is passed through getMasterLanguageString before it is set
                    // on the model.
                    String device_name = fpGenericCommon.INSTANCE.getMasterLanguageString(cursor.getString(cursor.getColumnIndex("device_name")));
                    String device_kind = cursor.getString(cursor.getColumnIndex("device_kind"));
                    Double device_port = cursor.getDouble(cursor.getColumnIndex("device_port"));

                    // The blob is read once for the null test and again for the value. A null
                    // column leaves the model's image null.
                    byte[] device_image = null;
                    if (cursor.getBlob(cursor.getColumnIndex("device_image")) != null)
                        device_image = cursor.getBlob(cursor.getColumnIndex("device_image"));

                    devModel = new fpDeviceModel();
                    devModel.setDeviceCode(device_codigo);
                    devModel.setDeviceImage(device_image);
                    devModel.setDeviceName(device_name);
                    devModel.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(device_port.intValue()));
                    devModel.setDeviceKind(pBasics.EnumFromDeviceKind(device_kind));
                    // LoadCommands runs first and loadDeviceCommands second. The second call
                    // clears the model's command list and refills it from the commands table, so
                    // it decides the final list.
                    devModel.LoadCommands();
                    loadDeviceCommands(DeviceKind, device_codigo, devModel);

                    // The target list is chosen by the DeviceKind argument, not by the row's
                    // device_kind column. Each add also sets that list's source to what
                    // modelsSource returns.
                    switch (DeviceKind) {
                        case VMA:
                            fpCore.DeviceModels_VMACHINE.getModels().add(devModel);
                            fpCore.DeviceModels_VMACHINE.setModelsSource(modelsSource(pEnum.DeviceKindEnum.VMA));
                            break;
                        case MON:
                            fpCore.DeviceModels_MONITOR.getModels().add(devModel);
                            fpCore.DeviceModels_MONITOR.setModelsSource(modelsSource(pEnum.DeviceKindEnum.MON));
                            break;
                        case PRX:
                            fpCore.DeviceModels_PROXIMITY.getModels().add(devModel);
                            fpCore.DeviceModels_PROXIMITY.setModelsSource(modelsSource(pEnum.DeviceKindEnum.PRX));
                            break;
                        case NNO:
                            fpCore.DeviceModels_NANO.getModels().add(devModel);
                            fpCore.DeviceModels_NANO.setModelsSource(modelsSource(pEnum.DeviceKindEnum.NNO));
                            break;
                        case WAN:
                            fpCore.DeviceModels_WAND.getModels().add(devModel);
                            fpCore.DeviceModels_WAND.setModelsSource(modelsSource(pEnum.DeviceKindEnum.WAN));
                            break;
                        case DRA:
                            fpCore.DeviceModels_CASHDRAWER.getModels().add(devModel);
                            fpCore.DeviceModels_CASHDRAWER.setModelsSource(modelsSource(pEnum.DeviceKindEnum.DRA));
                            break;
                        case TEF:
                            fpCore.DeviceModels_TEF.getModels().add(devModel);
                            fpCore.DeviceModels_TEF.setModelsSource(modelsSource(pEnum.DeviceKindEnum.TEF));
                            break;
                        case PRT:
                            fpCore.DeviceModels_PRINTER.getModels().add(devModel);
                            fpCore.DeviceModels_PRINTER.setModelsSource(modelsSource(pEnum.DeviceKindEnum.PRT));
                            break;
                        case SCA:
                            fpCore.DeviceModels_SCALE.getModels().add(devModel);
                            fpCore.DeviceModels_SCALE.setModelsSource(modelsSource(pEnum.DeviceKindEnum.SCA));
                            break;
                        case SCN:
                            fpCore.DeviceModels_SCANNER.getModels().add(devModel);
                            fpCore.DeviceModels_SCANNER.setModelsSource(modelsSource(pEnum.DeviceKindEnum.SCN));
                            break;
                        case VFD:
                            fpCore.DeviceModels_VFD.getModels().add(devModel);
                            fpCore.DeviceModels_VFD.setModelsSource(modelsSource(pEnum.DeviceKindEnum.VFD));
                            break;
                        case EDR:
                            fpCore.DeviceModels_ELECTRONIC_DRAWER.getModels().add(devModel);
                            fpCore.DeviceModels_ELECTRONIC_DRAWER.setModelsSource(modelsSource(pEnum.DeviceKindEnum.EDR));
                            break;
                    }
                }
                cursor.moveToNext();
            }
            DataSourceCloser.close(cursor,fpDs);
        } finally {
        }
    }

    /**
     * Returns null for every kind. loadDeviceModels passes this straight to setModelsSource, so
     * every populated list ends with a null source.
     */
    public static Object modelsSource(pEnum.DeviceKindEnum deviceKind) {
        return null;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and the string concatenation in the caller then writes the text
        // null between the quotes. For example, AB'C becomes AB''C and is read back by SQL as
        // AB'C.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Replaces devModel's command list with the rows from the commands table for this kind and
     * code, ordered by the command column. Each row becomes an fpDeviceCommand carrying the code,
     * the kind, the command name and the value.
     */
    public static void loadDeviceCommands(pEnum.DeviceKindEnum DeviceKind, String device_codigo, fpDeviceModel devModel) {
        fpGenericDataSource fpDs = null;
        advCursor cursor = null;

        // The kind comes from DeviceKindLit by ordinal, as in loadDeviceModels. The device code is
        // escaped because it arrives from the caller.
        String SQL = "SELECT * FROM commands where command_device_kind = '" + pEnum.DeviceKindLit[DeviceKind.ordinal()] + "' and command_device_codigo = '" + escapeSqlLiteral(device_codigo) + "'order by command asc";

        try {
            fpDeviceCommand devCommand;
            fpDs = QueryDataSourceOpener.open(null,"dev",SQL);
            // The list is cleared only after the query has opened, so a failure to open leaves the
            // old commands in place. Otherwise the list ends holding exactly this query's rows.
            devModel.getDeviceCommands().getCommands().clear();
            cursor = fpDs.getCursor().getCursor();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String command_device_codigo = cursor.getString(cursor.getColumnIndex("command_device_codigo"));
                String command_device_kind = cursor.getString(cursor.getColumnIndex("command_device_kind"));
                String command = cursor.getString(cursor.getColumnIndex("command"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                devCommand = new fpDeviceCommand();
                devCommand.setDeviceCode(command_device_codigo);
                // The kind is parsed from the row's own text column, not copied from the
                // DeviceKind argument.
                devCommand.setDeviceKind(pBasics.EnumFromDeviceKind(command_device_kind));
                devCommand.setCommand(command);
                devCommand.setValue(value);
                devModel.getDeviceCommands().getCommands().add(devCommand);
                cursor.moveToNext();
            }
            DataSourceCloser.close(cursor,fpDs);
        } finally {
        }
    }

    /**
     * Fills the caller's model in place with the row matching one kind and code. None of the
     * enable checks run here, and nothing is added to the fpCore lists. If no row matches, the
     * model is left unchanged. If several rows match, each overwrites the fields and reloads the
     * commands, so the last row in device_name order wins.
     */
    public static void loadDeviceModel(pEnum.DeviceKindEnum DeviceKind, String code, fpDeviceModel devModel) {
        fpGenericDataSource fpDs = null;
        advCursor cursor = null;
        // The code is escaped and the kind comes from the enum, the same way as in
        // loadDeviceCommands.
        String SQL = "SELECT * FROM devices where device_kind = '" + pEnum.DeviceKindLit[DeviceKind.ordinal()] + "' and device_codigo = '" + escapeSqlLiteral(code) + "' order by device_name asc";
        try {
            fpDs = QueryDataSourceOpener.open(null,"dev", SQL);
            cursor = fpDs.getCursor().getCursor();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String device_codigo = cursor.getString(cursor.getColumnIndex("device_codigo"));
                String device_name = fpGenericCommon.INSTANCE.getMasterLanguageString(cursor.getString(cursor.getColumnIndex("device_name")));
                String device_kind = cursor.getString(cursor.getColumnIndex("device_kind"));
                Double device_port = cursor.getDouble(cursor.getColumnIndex("device_port"));
                byte[] device_image = null;
                // As in loadDeviceModels, a null blob leaves the image null. For a matching row
                // this clears any image the model held before.
                if (cursor.getBlob(cursor.getColumnIndex("device_image")) != null)
                    device_image = cursor.getBlob(cursor.getColumnIndex("device_image"));
                devModel.setDeviceCode(device_codigo);
                devModel.setDeviceImage(device_image);
                devModel.setDeviceName(device_name);
                devModel.setDeviceModelConnectionKind(pBasics.EnumFromConnectionKind(device_port.intValue()));
                devModel.setDeviceKind(pBasics.EnumFromDeviceKind(device_kind));
                // Commands are loaded in the same order as in loadDeviceModels, so
                // loadDeviceCommands decides the final command list.
                devModel.LoadCommands();
                loadDeviceCommands(DeviceKind, device_codigo, devModel);
                cursor.moveToNext();
            }
            DataSourceCloser.close(cursor,fpDs);
        } finally {
        }
    }

}
