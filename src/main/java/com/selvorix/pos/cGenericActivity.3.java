package com.selvorix.pos;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpGenericDataToolBar;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.cloud.pCloudMainActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public fpGenericDataToolBar[] toolBars;

    public enum BatteryPowerStatus {
        AC_PLUGGED, USB_PLUGGED, WIRELESS_PLUGGED, UNPLUGGED;
        /**
         * Returns a new array on every call, in declaration order.
         */
        public static BatteryPowerStatus[] getAll() {
            return new BatteryPowerStatus[] {
                    AC_PLUGGED, USB_PLUGGED, WIRELESS_PLUGGED, UNPLUGGED
            };
        }
    }
    public enum BatteryStatus {
        CHARGING, DISCHARGING, FULL_CHARGED, NOT_CHARGING, UNKNOWN;
        public static BatteryStatus[] getAll() {
            return new BatteryStatus[] {
                    CHARGING, DISCHARGING, FULL_CHARGED, NOT_CHARGING, UNKNOWN
            };
        }
    }
    public class BatteryInfo {
        public boolean BatteryIsPresent;
        public BatteryPowerStatus BatteryPowerCurrentStatus;
        public BatteryStatus BatteryCurrentStatus;
    }

    /**
     * Builds an HTML diagnostic mail with the company, product, version, license, device and OS
     * details, and sends it with the event logs attached. Lines are joined with <br> because the
     * body is HTML.
     */
    public void DoSendEvents_ALL() {
        String subject = "EVENTS.LOG - " + cTicket.GetEmpresaNombreComercial();
        String eltexto = "Attached you can find events.log file." + "<br><br>" + cTicket.GetEmpresaExtended("<br>");

        String name = "SelvoRix";
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_cli_market:
            case posd_cli_market:
                name = "SelvoRix/Cli";
                break;
            case unicopos_makro:
            case unicopos_batch:
            case unicopos_market:
            case unicopos_cashr_market:
            case unicopos_cli_market:
                name = "UnicoPOS";
                break;
            case trezam_market:
                name = "TREZAM";
                break;
            case maestro_market:
            case maestro_kiosk:
                name = "MaestroPos";
                break;
            case veripos:
                name = "Veri POS";
                break;
            case posibly:
                name = "Posibly";
                break;
            case kiosk_market:
            case kiosk_beta:
                name = "FactoryKIOSK";
                break;
        }

        eltexto += name + " " + cCommon.GetVersion()+" "+cCommon.getLanguageString(R.string.Version) + "<br>";

        String dCode = "";
        android.content.SharedPreferences defaultPref = getSharedPreferences("licensedef", 0);
        String myVal = defaultPref.getString("LICENSE", "");
        // Demo mode takes priority over any stored license, so a license saved under "licensedef"
        // is not reported while the demo flag is set.
        if (cCore.INSTANCE.isDemo())
            dCode = "License code: DEMO LICENSE";
        else {
            if (pBasics.isNotNullAndEmpty(myVal)) {
                if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
                    // Drops the first 10 characters and all dashes from the stored license, so a
                    // value shorter than 10 characters throws here. The result is never read
                    // afterwards, because Belgium reports the compound serial number instead.
                    myVal = myVal.substring(10);
                    myVal = myVal.replace("-", "");
                    dCode = "License code: " + cTicket.CompoundBelgiumSerialNumber();
                } else
                    dCode = "License code: " + myVal;
            } else
                dCode = "License code: ";
        }
        eltexto += dCode + "<br>";

        eltexto += "Motherboard id: " + motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()) + "<br><br>";

        String texto = "";
        if (cLicenseManager.isLicenseCore()) {
            texto = "ANDROID/core";
        } else {
            // License kinds with no case leave texto empty before the demo suffix is appended.
            switch (cLicenseManager.getLicenseKind()) {
                case Unkknown:
                    texto = "Unknown";
                    break;
                case ONE:
                    texto = "ANDROID/one";
                    break;
                case CLI:
                    texto = "ANDROID/cli";
                    break;
                case SERVER:
                    texto = "ANDROID/server";
                    break;
                case PRO:
                    texto = "ANDROID/pro";
                    break;
            }
        }
        if (cCore.INSTANCE.isDemo()) {
            texto += " (DEMO INSTALLATION)";
        }
        eltexto += "Kind of license:  " + texto + "<br>";

        // Reuses texto, so every case must assign it; the default resets it to empty so the
        // previous line's text does not leak through.
        switch (cLicenseManager.getLicensePersistence()) {
            case Unkknown:
                texto = "UNKNOWN";
                break;
            case DEMO:
                texto = "DEMO";
                break;
            case FINAL:
                texto = "UNLIMITED VERSION";
                break;
            case SAAS:
                texto = "MONTHLY RENEWABLE";
                break;
            case EXPIRATION:
                texto = "WITH EXPIRATION";
                break;
            case INICIAL:
                texto = "INITIAL EXPIRATION";
                break;
            default:
                texto = "";
                break;
        }
        eltexto += "License persistence:  " + texto + "<br>";

        // Same reuse of texto as above; the default clears it.
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
                texto = "local DATABASES";
                break;
            case android:
                texto = "linked to ANDROID";
                break;
            case windows:
                texto = "linked to WINDOWS";
                break;
            default:
                texto = "";
                break;
        }

        eltexto += "Kind of installation:  " + texto + "<br>";

        String codeName="no name";
        Field[] fields = Build.VERSION_CODES.class.getFields();
        try {
            // Build.VERSION_CODES fields come back from reflection in no guaranteed order, so this
            // index is only a best guess at the code name. An index past the end throws, and the
            // empty catch then keeps "no name".
            codeName = fields[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {
        }
        eltexto += "Android version:  " + Build.VERSION.SDK_INT + " ("+codeName+") " + "<br>";
        eltexto += "Manufacturer:  " + Build.MANUFACTURER + "<br>";
        eltexto += "Product:  " + Build.PRODUCT + "<br>";
        eltexto += "Model:  " + Build.MODEL + "<br>";


        // With DATA_LOG enabled, the detailed logger.log is added to the attachments. Files are
        // listed by path whether or not they exist on disk.
        if (psCommon.INSTANCE.getRegionConfigBoolean("DATA_LOG")) {
            List<File> attachments = new ArrayList<>();
            attachments.add(new File(getApplicationInfo().dataDir + "/files/events.log"));
            attachments.add(new File(getApplicationInfo().dataDir + "/files/tmp/logger.log"));
            attachments.add(new File(getApplicationInfo().dataDir + "/files/tmp/loggersimple.log"));

            // Both branches currently send to the same recipient with the same arguments. Only the
            // attachment list differs between DATA_LOG on and off.
            if (psCommon.currentPragma.isNewImage) {
                SendEmailFileAttach(pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo="), subject, eltexto, attachments, false, null);
            } else {
                SendEmailFileAttach(pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo="), subject, eltexto, attachments, false, null);
            }
        } else {
            List<File> attachments = new ArrayList<>();
            attachments.add(new File(getApplicationInfo().dataDir + "/files/events.log"));
            attachments.add(new File(getApplicationInfo().dataDir + "/files/tmp/loggersimple.log"));
            if (psCommon.currentPragma.isNewImage) {
                SendEmailFileAttach(pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo="), subject, eltexto, attachments, false, null);
            } else {
                SendEmailFileAttach(pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo="), subject, eltexto, attachments, false, null);
            }
        }
    }

    public void DocumentsOptions() {
        // The document connection has to be selected for the training mode before the documents
        // screen opens and reads it.
        cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());
        startActivity(new Intent(this, pDocuments.class));
    }

    /**
     * Users without UP_CLOUD get a message. Allowed users see nothing when enrollment is disabled.
     * Request code 60 identifies the cloud screen's result in onActivityResult.
     */
    public void EnrollmentProcess() {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CLOUD)) {
            if (cCommon.IsEnrollmentEnabled())
                startActivityForResult(new Intent(this, pCloudMainActivity.class), 60);
        } else {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    public View contentView;
    public FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Requires the activity's content view to be set already, since getChildAt(0) must be
     * non-null. The listener is added and never removed, and it fires on every layout pass.
     */
    public final void attachLayoutListener(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cGenericActivity.onContentLayoutChanged(cGenericActivity.this);
            }
        });
        // The cast assumes the content root is a FrameLayout, which android.R.id.content gives.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public BatteryInfo FillBatteryInfo() {
        BatteryInfo myInfo = new BatteryInfo();
        // With a null receiver this registers nothing and only returns the last sticky battery
        // broadcast. The result can be null if no such broadcast exists, and the extras below are
        // read without a check.
        Intent batteryIntent = ContextCompat.registerReceiver(this, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (!batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false))
            myInfo.BatteryIsPresent = false;
        else
            myInfo.BatteryIsPresent = true;
        // These models report a battery through the system broadcast, so the presence flag is
        // forced to false for them whatever EXTRA_PRESENT said. The checks only clear the flag, so
        // their order and the repeated models do not change the result.
        if (pBasics.isCitaqH())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isCitaqV())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT1())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiS2())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiK1())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT1Mini())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isEcoIntel())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isECONANO())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isECO60())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isEcoKiosko())
            myInfo.BatteryIsPresent = false;

        if (pBasics.isSanitizerKiosk())
            if (pBasics.isSanitizerKiosk())
                myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT2())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiS2())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT1Mini())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT2Mini())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiD2Mini())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiD3Mini())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiD3Pro())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isSunmiT2Lite())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isPelribex_Apexa())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isPelribex_DCR())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isP2C())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isP2CIntel())
            myInfo.BatteryIsPresent = false;

        if (pBasics.isVR7000())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isVX200())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isRCH())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isZONERICH())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isVELOPOS())
            myInfo.BatteryIsPresent = false;
        if (pBasics.isFLYTECH())
            myInfo.BatteryIsPresent = false;

        // Get Battery Current Power Status
        int current_Battery_Status_INInt = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        switch (current_Battery_Status_INInt) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                // Device is plugged by AC port
                myInfo.BatteryPowerCurrentStatus = BatteryPowerStatus.AC_PLUGGED;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                // Device is plugged by USB port
                myInfo.BatteryPowerCurrentStatus = BatteryPowerStatus.USB_PLUGGED;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                // Device is plugged by wireless power
                myInfo.BatteryPowerCurrentStatus = BatteryPowerStatus.WIRELESS_PLUGGED;
                break;
            default:
                myInfo.BatteryPowerCurrentStatus = BatteryPowerStatus.UNPLUGGED;
                // Device is not plugged
                break;
        }
        // Get Battery Current Status
        int current_Battery_INInt = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A missing or unlisted status matches no case, so BatteryCurrentStatus stays null rather
        // than becoming UNKNOWN.
        switch (current_Battery_INInt) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // Device is Charging Battery
                myInfo.BatteryCurrentStatus = BatteryStatus.CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                // Device is Discharging battery
                myInfo.BatteryCurrentStatus = BatteryStatus.DISCHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                // Device has full of the battery
                myInfo.BatteryCurrentStatus = BatteryStatus.FULL_CHARGED;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                // Device battery is not charging
                myInfo.BatteryCurrentStatus = BatteryStatus.NOT_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                // Device battery status is unknown
                myInfo.BatteryCurrentStatus = BatteryStatus.UNKNOWN;
                break;
        }
        return myInfo;
    }

    public final void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK starts the system settings as its own task instead of stacking it on this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public int GetIdiomaForActivity() {
        return cCommon.GetIdioma();
    }

    public BroadcastReceiver authorisationReceiver, rebateReceiver, completeReceiver;

    /**
     * The receivers are registered on the main context, not on this activity, so they outlive the
     * activity. Calling this again registers a second set and replaces the references to the first
     * set, which are not unregistered here.
     */
    public final void registerReceivers() {
        authorisationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All three responses pass result code 0 with the raw intent, so the callback has
                // to tell them apart by the intent's action. Broadcasts that arrive while no
                // callback is set are dropped.
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.AUTHORISATION_RESPONSE");
        // NOT_EXPORTED limits delivery to broadcasts sent from this app's own package.
        ContextCompat.registerReceiver(psCommon.INSTANCE.getContextMain(), authorisationReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);

        rebateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.REBATE_RESPONSE");

        ContextCompat.registerReceiver(psCommon.INSTANCE.getContextMain(), rebateReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);

        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.COMPLETE_RESPONSE");
        ContextCompat.registerReceiver(psCommon.INSTANCE.getContextMain(), completeReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);

    }

}
