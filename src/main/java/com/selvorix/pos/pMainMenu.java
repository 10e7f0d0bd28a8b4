/*
 * Main menu activity of the point-of-sale app. It drives start-up: beta, demo and license checks,
 * runtime permissions, all-files access, language, EULA, what's-new, splash, serial licensing,
 * sync and login. It then shows the sales, cash-close, reports, configuration and documents
 * buttons that the logged-in user's permissions allow. Most steps chain through callbacks or child
 * activities, so onResume, continueResume, onRequestPermissionsResult and onActivityResult act as
 * one flow keyed by request codes. While resumed, a magnetic card reader and a PRX reader can log
 * users in or out. While a user is logged in, a repeating timer runs automatic Z-report closing,
 * which sends the reports, may offer a backup and then shows a summary.
 */
package com.selvorix.pos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.base.common.pLoggerSimple;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSecondDisplayDiscovery;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cImage;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ReadOnlyDataSourceOpener;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.sync.cPendingCommits;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.components.messages.MessageToast;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.components.updates.Initializer;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.assist.CursorIntReader;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.client.ClientThread;
import com.selvorix.pos.cloud.system.cCloudPull;
import com.selvorix.pos.cloud.system.cCloudPush;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.CursorNullChecker;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cAdMob;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cCreateStruct;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.database.cDBServiceKinds;
import com.selvorix.pos.database.cDBTerminal;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.forms.fEula;
import com.selvorix.pos.forms.fWhatsNew;
import com.selvorix.pos.helpers.cDailyCashClose;
import com.selvorix.pos.kiosk.pKioskIdioma;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.reports.aReportZClosed_Addendum;
import com.selvorix.pos.server.Core;
import com.selvorix.pos.server.generators.SyncData;
import com.selvorix.pos.themes.api.cInterface;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls such as createContent, MountCabecera, computeScaleVisor, SetActionBar,
 * checkDefaultCurrency, checkSalesPriceLevels, updateDrawerMenu and the GenericActionBar and
 * layoutActionsPDA fields are not declared here, so they come through cGenericActivity. The static
 * invoke* helpers and the two nested static classes exist so callbacks can reach this instance.
 */
public class pMainMenu extends cGenericActivity {
    public static final String TAG = "MainMenu";
    public static Integer defaultIndex = 0;
    /**
     * Request code for the system overlay-permission screen started from continueResume. Returning
     * from that screen resumes the activity, which runs the onResume path again.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    public int menuState;
    /**
     * Repeating timer created by continueResumeAfterFirstTime for the automatic Z check. It is
     * cancelled and nulled in onPause and before each re-creation, so at most one runs at a time.
     */
    public Timer checkTimer;
    /**
     * Z-closing progress dialog. showZClosingProgress creates it lazily on the first progress
     * event and dismissProgressDialog nulls it, so null means no dialog is on screen.
     */
    public ProgressDialog progressDialog;
    /**
     * Opened by OpenDevices on each resume and released by CloseDevices on pause. It stays null
     * when no magnetic reader is loaded or devices are still disabled.
     */
    public fpDeviceMagnetic magneticDevice;
    public GridView gridMenu;
    /**
     * Created by setScreenView only when a user is logged in. NewsToggled checks it for null
     * before refreshing.
     */
    public cAdMob adMob;
    /**
     * Ad container from the menu layout. Its visibility is decided by the license-properties
     * callback in setScreenView.
     */
    public LinearLayout adMobLayout;
    /**
     * Set true by each timer tick just before checkZClosing. It is cleared on every early exit of
     * checkZClosing and by sendZReports when nothing was closed. closeZReports clears it only when
     * cPrintParser.CloseZ() returns true.
     */
    public boolean zClosePending = false;
    /**
     * Time of the last Z check. checkZClosing stamps it on every call, and the timer tick skips a
     * check unless more than 5 seconds have passed since this value.
     */
    public Date lastZCheck = null;
    /**
     * True between onResume and onPause. Timer work posted to the main looper returns early while
     * it is false, so no automatic Z closing starts while the menu is not in front.
     */
    protected boolean ISACTIVITYRUNNING = false;
    public boolean isInitialized = false;
    /**
     * Stays false until the splash screen returns with request code 0. Until then OpenDevices
     * opens nothing, so card readers are never active during the first start-up screens.
     */
    public boolean devicesEnabled = false;
    public boolean startupEnabled = true;

    /**
     * Card data from the magnetic reader can arrive off the UI thread, so the work is posted to
     * the window's decor view. If no such view exists yet, the swipe is ignored.
     */
    public fpBaseDevice.OnSerialReceiverListener serialListener = data -> {
        // Work done on a swipe: look up the employee for the card data, then log that employee in,
        // or alert when no employee matches.
        View view = getWindow().getDecorView();
        if (view == null) return;

        view.post(() -> {
            // Returns null when no employee matches the card data. A non-null result carries
            // Codigo, Nombre, Imagen and TipoAcceso.
            ContentValues cParams = cTicket.GetUsuarioByTarjeta(data);

            if (cParams != null) {
                cMainObject.INSTANCE.setUSUARIO(cParams.getAsString("Codigo"));
                cMainObject.INSTANCE.setUSUARIO_NOMBRE(cParams.getAsString("Nombre"));
                cMainObject.INSTANCE.setUSUARIO_FOTO(cParams.getAsByteArray("Imagen"));

                // TipoAcceso "T" logs the user in training mode; any other value logs in normally.
                if (cParams.getAsString("TipoAcceso").equals("T")) {
                    cMainObject.INSTANCE.setTRAINING(true);
                } else {
                    cMainObject.INSTANCE.setTRAINING(false);
                }

                // The user is announced, replicated through cCommon.ReplicateUser, and only then
                // redrawn, so the header shows the newly set user.
                inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                cCommon.ReplicateUser();
                invokeRefreshUserView(pMainMenu.this);
            } else {
                // An unmatched swipe leaves whoever is logged in unchanged and only shows an
                // alert. The PRX receiver below logs out in the same case.
                MessageDialogs.showAlert(new fpGatewayMessage(pMainMenu.this), pEnum.MessageKind.Alert, R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_, "");
            }
        });
    };

    /**
     * PRX reader callback, registered by OpenDevices when a PRX device is configured and removed
     * by CloseDevices. Unlike the magnetic listener it can also log out. The empty sequence clears
     * the current user, and an unknown card both alerts and logs out. A known card logs in only
     * when its code differs from the current user, so reading the same card again changes nothing.
     */
    public cCommon.IPRXReceiver prxReceiver = data -> {
        View view = getWindow().getDecorView();
        if (view == null) return;

        view.post(() -> {
            // Receiving cCommon.GetPRXEmptySequence() means no card is present. The ADMIN user is
            // never logged out this way.
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
                if (!pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN")) {
                    cMainObject.INSTANCE.setUSUARIO("");
                    cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
                    cMainObject.INSTANCE.setUSUARIO_FOTO(null);
                    cMainObject.INSTANCE.setTRAINING(false);
                    inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.logoutexito));
                    cCommon.ReplicateUser();
                    invokeRefreshUserView(pMainMenu.this);
                }
            } else {
                ContentValues cParams = cTicket.GetUsuarioByTarjeta(data);

                // Unknown card: after the alert the user, name, photo and training flag are all
                // cleared, as on a removal.
                if (cParams == null) {
                    MessageDialogs.showAlert(new fpGatewayMessage(pMainMenu.this), pEnum.MessageKind.Alert, R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_, "");
                    cMainObject.INSTANCE.setUSUARIO("");
                    cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
                    cMainObject.INSTANCE.setUSUARIO_FOTO(null);
                    cMainObject.INSTANCE.setTRAINING(false);

                    inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.logoutexito));
                    cCommon.ReplicateUser();
                    invokeRefreshUserView(pMainMenu.this);
                } else {
                    // Same code as the current user: no toast, no replication and no view refresh
                    // happen.
                    if (!pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), cParams.getAsString("Codigo"))) {
                        cMainObject.INSTANCE.setUSUARIO(cParams.getAsString("Codigo"));
                        cMainObject.INSTANCE.setUSUARIO_NOMBRE(cParams.getAsString("Nombre"));
                        cMainObject.INSTANCE.setUSUARIO_FOTO(cParams.getAsByteArray("Imagen"));

                        if (cParams.getAsString("TipoAcceso").equals("T")) {
                            cMainObject.INSTANCE.setTRAINING(true);
                        } else {
                            cMainObject.INSTANCE.setTRAINING(false);
                        }

                        inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                        cCommon.ReplicateUser();
                        invokeRefreshUserView(pMainMenu.this);
                    }
                }
            }
        });
    };

    /**
     * True while the starting view is on screen. The first setScreenView after showStartingView
     * builds the full menu and clears it; later calls only refresh the user area.
     */
    protected boolean mISMINIVIEW = true;
    /**
     * Guards startSalesOrPark against launching sales twice. It is cleared when the sales screen
     * (request 10) or park screen (request 13) returns.
     */
    public boolean salesStarted = false;
    /**
     * Set by ShutdownApplication. onDestroy performs its teardown only when this is true;
     * ShutdownApplicationForRestart sets it false so finishing skips that teardown.
     */
    protected Boolean isQuitting = Boolean.FALSE;
    /**
     * Socket client thread for non-local connections. It is null when the client is stopped, and
     * startSocketsClientService uses that to decide whether to start one.
     */
    public Thread socketThread = null;
    /**
     * Blocks a second kiosk launch. openKiosk sets it, and the kiosk result (request code 1000)
     * clears it.
     */
    public boolean isKioskLaunching = false;

    /**
     * Each static invoke* helper forwards to the same-named instance method of the given menu.
     * Anonymous callbacks and the weakly referenced nested classes use them to reach the activity.
     */
    public static void invokeSaveLocationWarningDisabled(pMainMenu menu) {
        menu.saveLocationWarningDisabled();
    }

    public static void invokeDismissProgressDialog(pMainMenu menu) {
        menu.dismissProgressDialog();
    }

    public static boolean invokeIsLocationPermissionResult(pMainMenu menu, String[] permissions, int[] grantResults, int index) {
        return menu.isLocationPermissionResult(permissions, grantResults, index);
    }

    /**
     * Releases the magnetic reader in this order: stop async reading, drop the listener, close the
     * port, dispose it, then forget the reference. It then unregisters the PRX callback. onResume
     * calls this before OpenDevices, so a resume never adds a second listener to a reader or the
     * PRX device.
     */
    private void CloseDevices()
    {
        if(magneticDevice != null)
        {
            magneticDevice.CloseAsync();
            magneticDevice.setOnSerialReceiverListener(null);
            magneticDevice.ClosePort();
            magneticDevice.DisposePort();
            magneticDevice = null;
        }

        if(cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(prxReceiver);
    }

    public static void invokeSetScreenView(pMainMenu menu) {
        menu.setScreenView();
    }

    /**
     * Wraps a Date in a Calendar in the default time zone and locale, for daysBetween.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static void invokeShowStartingView(pMainMenu menu) {
        menu.showStartingView();
    }

    public static void invokeShowZClosingProgress(pMainMenu menu, String reportName) {
        menu.showZClosingProgress(reportName);
    }

    public static void invokeOpenDailyCash(pMainMenu menu) {
        menu.openDailyCashCaja();
    }

    public static void invokeOpenKioskJourney(pMainMenu menu) {
        menu.openJourney();
    }

    public static void invokeOpenKioskLanguage(pMainMenu menu) {
        menu.openKiosk();
    }

    public static void invokeOpenUserLogin(pMainMenu menu, boolean autologin) {
        menu.openUserLogin(autologin);
    }

    public static void invokeOpenReports(pMainMenu menu) {
        menu.openReports();
    }

    public static void invokeStartSales(pMainMenu menu) {
        menu.startSales();
    }

    public static void invokeCheckLoyalty(pMainMenu menu) {
        menu.checkLoyalty();
    }

    public static void invokeOpenSplash(pMainMenu menu) {
        menu.openSplash();
    }

    public static void invokeShowWhatsNewOrSplash(pMainMenu menu) {
        menu.showWhatsNewOrSplash();
    }

    /**
     * Does nothing until devicesEnabled is set by the splash result. Any exception while loading
     * or starting a device is caught and dropped, so a faulty reader does not stop the resume. If
     * loading yields null, only the PRX callback can be registered.
     */
    private void OpenDevices() {
        try {
            if (devicesEnabled) {
                magneticDevice = dDevices.loadDeviceMagnetic();
                if (magneticDevice != null) {
                    magneticDevice.setOnSerialReceiverListener(serialListener);
                    magneticDevice.InitAsync();
                }
                if (cCommon.IsPRXDeviceConfigured())
                    cCommon.AddPRXDeviceCallback(prxReceiver);
            }
        } catch (Exception e) {
        }
    }

    public static void invokeRefreshUserView(pMainMenu menu) {
        menu.refreshUserView();
    }

    // Adds the given number of days (Calendar.DAY_OF_MONTH) to the date
    public static Date addDays(Date date, int days) {
        // Negative counts move backwards, as in pendingPreAuth with -5. Example: 1 March 2022 plus
        // -5 gives 24 February 2022, because the Calendar rolls across the month end.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * Counts whole-day steps by advancing a copy of startDate one day at a time until it is no
     * longer before endDate. Any partial day therefore rounds up, and an end at or before the
     * start gives 0. Example: start 10:00 on day 1, end 09:00 on day 3: day 2 10:00 (1), day 3
     * 10:00 (2), not before the end, so 2. The work grows with the number of days.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Cloned so the caller's Calendar is not moved by the loop.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Empty boolean consumer, used as a method reference where a sync result is ignored, as in
     * showIfServerLinked(false).
     */
    public static void doNothingBoolean(boolean processFiscalize) {

    }

    public static void doNothingBooleanTwo(boolean ok) {

    }

    /**
     * Builds the full menu over the starting view. It sets the layout and theme background,
     * header, scale visor, button handlers, ad-area visibility from the license properties, cloud
     * sync and the action bar. It ends with a user-area refresh, which also enables or disables
     * the buttons.
     */
    private void setScreenView(){
        if (!mISMINIVIEW){
            refreshUserView();
            return;
        }
        mISMINIVIEW = false;

        // Landscape cash registers use their own layout. The sales, daily and reports buttons are
        // then looked up without null checks in either layout; the configuration and documents
        // buttons are checked for null because a layout may not contain them.
        if (pBasics.isLandscapeCashRegister()){
            createContent(R.layout.fpos_ecr_mainmenu, R.string.menuprincipal);
        } else createContent(R.layout.fpos_mainmenu, R.string.menuprincipal);


        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation;

        final View view = findViewById(R.id.mainenu_layout);
        view.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

        // Launcher builds hide the lower system bar over the menu view.
        if (cMainObject.INSTANCE.getCurrentPragma().isLauncher ) {
            pBasics.hideLowerBar(this,view);
        }

        MountCabecera(this, (LinearLayout) findViewById(R.id.menu_cabecera));

        // The menu shows the scale visor as OtherScreen with empty callbacks, since neither a
        // weight change nor clearing a scale product needs work here.
        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void weightChanged() {

            }

            @Override
            public void clearScaleProduct() {

            }
        });

        // Loads the out-of-stock products for the selected company and store first, with kiosk
        // scope for kiosk licenses and POS scope otherwise. It caches them in
        // cPersistOutOfStock.currentOutOfStockProducts, then starts sales for pad licenses or the
        // kiosk journey for kiosk licenses. Any other license kind does nothing after loading.
        findViewById(R.id.buttonSalesLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cOutOfStock.cOutOfStockScope scope = cOutOfStock.cOutOfStockScope.SCOPE_POS;

                scope = cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.kiosk ? cOutOfStock.cOutOfStockScope.SCOPE_KIOSK : scope;
                cPersistOutOfStock.getOutOfStockProducts (cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), scope, true, (completed, result) -> {
                    cPersistOutOfStock.currentOutOfStockProducts = result;
                    switch (cCore.INSTANCE.getLicenseKind()) {
                        case pad:
                            invokeStartSales(pMainMenu.this);
                            break;
                        case kiosk:
                            invokeOpenKioskJourney(pMainMenu.this);
                            break;
                    }
                });
            }
        });

        findViewById(R.id.buttonDailyLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                invokeOpenDailyCash(pMainMenu.this);
            }
        });

        findViewById(R.id.buttonReportsLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                invokeOpenReports(pMainMenu.this);
            }
        });

        if (findViewById(R.id.buttonConfigurationLayout) != null)
            findViewById(R.id.buttonConfigurationLayout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pMainMenu.this.showSetupForm();
                }
            });

        if (findViewById(R.id.buttonDocumentsLayout) != null) {
            findViewById(R.id.buttonDocumentsLayout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pMainMenu.this.showDocumentsOptions();
                }
            });
        }

        adMobLayout = findViewById(R.id.menu_lyadmob);

        // Only DisabledCrossSelling without an active enrollment shows the ad area, and it also
        // clears the stored NEWSMOSTRARDEFLICENCIA preference. Every other result, including
        // connection problems, hides it.
        cLicenseManager.getLicenseProperties(new cLicenseManager.OnPropertiesAcquiredListener () {
            @Override
            public void acquiredEvent(cLicenseManager.PropertiesAcquiredResult result) {
                switch (result) {
                    case EnabledCrossSelling:
                        adMobLayout.setVisibility(View.GONE);

                        break;
                    case DisabledCrossSelling:
                        if (cMainObject.INSTANCE.getEnrollment_Active())
                            adMobLayout.setVisibility(View.GONE);
                        else {
                            adMobLayout.setVisibility(View.VISIBLE);
                            cPreferences.putString("NEWSMOSTRARDEFLICENCIA", "");
                        }
                        break;
                    case CheckConnection:
                        adMobLayout.setVisibility(View.GONE);

                        break;
                    case BadConnection:
                        adMobLayout.setVisibility(View.GONE);

                        break;
                }
            }
        });

        // Ads are built only for a logged-in user; an empty user code leaves adMob null.
        if (!cMainObject.INSTANCE.getUSUARIO().equals("")) {
            adMob = new cAdMob(this, adMobLayout);
            adMob.perform();
        }

        // The first menu build of a session passes true to PerformInformationSync and later builds
        // pass false. The flag is set right after, and ShutdownApplication clears it again.
        if (!psCommon.INSTANCE.getIS_CLOUD_ALREADY_CHECKED()) {
            cCommon.PerformInformationSync(true, null, false);
        } else {
            cCommon.PerformInformationSync(false, null, false);
        }

        psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(true);

        // The action bar is rebuilt after the content exists, because SetMenuActions binds it to
        // layoutActionsPDA.
        SetMenuActions();
        supportInvalidateOptionsMenu();

        refreshUserView();
    }

    /**
     * Static so checkPendingCommits can post it as a method reference; it forces a cloud pull.
     */
    public static void pullCloudData() {
        cCloudPull.doProcess(true);
    }

    public static void invokeAcquireSerialLicense(pMainMenu menu) {
        menu.acquireSerialLicense();
    }

    public static void invokeSendZReports(pMainMenu menu, ArrayList<String> zPositiveXMLFiles, ArrayList<Integer> zPositiveIDs, ZReportCallback completion) {
        menu.sendZReports(zPositiveXMLFiles, zPositiveIDs, completion);
    }

    public static void invokeCloseZReports(pMainMenu menu, ArrayList<String> zPositiveXMLFiles, ArrayList<Integer> zPositiveIDs, Boolean backupState, ZReportCallback completion) {
        menu.closeZReports(zPositiveXMLFiles, zPositiveIDs, backupState, completion);
    }

    public static void invokeLogAppStart(pMainMenu menu) {
        menu.logAppStart();
    }

    public void SetMenuActions() {
        GenericActionBar = new fpActionBar(this);
        GenericActionBar.ActivityMenu = ActivityMenu;
        GenericActionBar.DrawerMenu = DrawerMenu;
        GenericActionBar.setParentView(layoutActionsPDA);
        GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        switch (psCommon.currentPragma.pragmaKind) {
            case veripos:
                GenericActionBar.AddAction(CreateAction("LACASADELTPV.COM","POS-RESELLER.EXAMPLE","aa_basket")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
                break;
        }

        GenericActionBar.CreateVisualComponent();
        GenericActionBar.Show();
    }

    /**
     * The store action opens a fixed web page through ACTION_VIEW. Any exception from starting
     * that activity is ignored, and the action is not passed to the superclass. All other actions
     * go to cGenericActivity.doAction.
     */
    @Override
    public void doAction(fpAction action)
    {
        if (action.getCode().equalsIgnoreCase("LACASADELTPV.COM")) {
            String url = "https://www.pos-reseller.example";
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            catch (Exception we) {}
            return;
        }

        super.doAction(action);
    }

    /**
     * Refreshes ads only when setScreenView has created them.
     */
    @Override
    public void NewsToggled() {
        if (adMob != null)
            adMob.RefreshAbmobSystem();
    }

    public void checkAllLicenses(AllLicensesCallback callback) {
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean wasExpired) {
                // Removed before acting so the next demo check does not call this handler again.
                cCommon.removeOnCheckExpiredDemoCallback();
                if (wasExpired) {
                    cCommon.setOnCheckLicenseCallback(new cCommon.OnCheckLicenseCallback() {
                        @Override
                        public void LicenseChecked() {
                            cCommon.removeOnCheckLicenseCallback();
                            if (callback != null) callback.checked();
                        }
                    });

                    cCommon.CheckExpireLicense(pMainMenu.this, false);
                } else {
                    if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                        String copias = cCommon.getLanguageString("Boton_Copias");
                        if (!pBasics.isPlus6Inch())
                            copias = cCommon.getLanguageString("Boton_Copias_Small");

                        MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.BUY_APP_QUESTION),
                                pMainMenu.this, MessageBox.MessageBoxKind.Question,
                                cCommon.getLanguageString("Boton_Salir"),
                                cCommon.getLanguageString("Boton_Comprar"),
                                copias,
                                new MessageBox.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, MessageBox.DialogResult result) {
                                        switch (result) {
                                            // Cancel opens the sales web page and then kills the
                                            // process, and Ok kills it at once. Neutral opens
                                            // backup/restore with request 33333, whose return
                                            // shuts the application down.
                                            case Cancel:
                                                cAdSales.GotoWebpage(pMainMenu.this, cCommon.GetSalesWebsite());
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                break;
                                            case Ok:
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                break;
                                            case Neutral:
                                                Intent intent = new Intent(pMainMenu.this, pBackupRestore.class);
                                                intent.putExtra("PERMISOS",  0);
                                                startActivityForResult(intent, 33333);
                                                break;
                                        }
                                    }
                                });
                        mb.setCountdownKind(MessageBox.CountdownKind.Ok);
                        mb.setCountdownTimer(5);
                        mb.RunNoModal();
                    } else {
                        MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.BUY_APP_QUESTION),
                                pMainMenu.this, MessageBox.MessageBoxKind.Question,
                                cCommon.getLanguageString("Demo_Licenciar"),
                                cCommon.getLanguageString("Boton_Salir"),
                                "*HIDE*",
                                new MessageBox.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, MessageBox.DialogResult result) {
                                        switch (result) {
                                            // Ok opens the configuration launcher on the license
                                            // page with request code 32. callback.checked runs
                                            // immediately, without waiting for that page.
                                            case Ok:
                                                Intent intent1 = new Intent(pMainMenu.this, pConfigurationLauncher.class);
                                                Bundle bundle1 = new Bundle();
                                                intent1.putExtra("LAUNCH", cCommon.AssistPagesEnum.Licencia.value());
                                                startActivityForResult(intent1, 32);
                                                if (callback != null) callback.checked();
                                                break;
                                            case Cancel:
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                break;
                                        }
                                    }
                                });
                        mb.RunNoModal();
                    }
                }
            }
        });
        // The check is forced only while the session flag is unset. The flag is set right after,
        // so later resumes pass false.
        cCommon.CheckExpireDemo (this, !cMainObject.INSTANCE.isDemoLicenseChecked());

        psCommon.INSTANCE.isExtendedLog();

        cMainObject.INSTANCE.setDemoLicenseChecked (true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        psCommon.INSTANCE.setContextSecondDisplay(psCommon.INSTANCE.getContextMain());
        cMainObject.INSTANCE.setALREADY_RUNNING(true);
        boolean isLogging = psCommon.INSTANCE.isExtendedLog();

        // Must run before any view is built so the kiosk user is already set when the user area is
        // drawn.
        if (cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            forceKioskUser();
        }

        cCommon.UpdateContext(this);
        SetTitle(R.string.menuprincipal);
        sHelpCaption = "AYUDA_INDICE";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MainMenu);
        SetActionBar();
        showStartingView();

        if(!cPreferences.isFirstTime()){
            fpGenericCommon.INSTANCE.setOnSDCARD(cPreferences.getLastBootSDCARD());
        } else {
            fpGenericCommon.INSTANCE.setOnSDCARD(cPreferences.SDCARD);
        }
        // Clears the configuration cache so later getConfig calls read fresh values.
        fpConfigData.Clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ends the session: it clears the user and session flags and stops the socket client. It
     * clears pending-commit dismissals and bundle caches, then sets isQuitting so onDestroy
     * performs full teardown. The cloud push queue is cancelled only when the setup link is down,
     * and the scale weight callback is detached before finishing.
     */
    public void ShutdownApplication() {
        cMainObject.INSTANCE.setUSUARIO("");
        psCommon.INSTANCE.setMCaducarInformado(false);
        psCommon.INSTANCE.setIS_CLOUD_ALREADY_CHECKED(false);
        stopSocketsClientService();
        cPendingCommits.clearDismiss();
        cBundlesWrapper.clearAllCachedData();
        isQuitting = true;

        if (!cCloudCommon.isSetupLinkAlive())
            cCloudPush.cancelQueue();

        fpDeviceScale.setScaleContinuousWeightCallback(null);
        finish();
    }

    /**
     * Clears the user and finishes with isQuitting false, so onDestroy returns right after
     * resetting firstExecution.
     */
    public void ShutdownApplicationForRestart() {
        cMainObject.INSTANCE.setUSUARIO("");
        isQuitting = false;
        finish();
    }

    /**
     * Asks before exiting. Demo builds offer exit or continue. Other builds also offer a backup
     * screen (request 33333), labelled in a shorter form on screens under 6 inches. Choosing
     * continue with nobody logged in opens the manual login (request 53), so the menu is not left
     * without a user.
     */
    public void ShutdownProcess() {
        if (cCore.INSTANCE.isDemo()) {
            MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Salir),
                    cCommon.getLanguageString(R.string._Desea_realmente_salir_del_programa_),
                    pMainMenu.this, MessageBox.MessageBoxKind.Question,
                    cCommon.getLanguageString("Boton_Salir"),
                    cCommon.getLanguageString("Boton_Continuar"),
                    "*HIDE*",
                    new MessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, MessageBox.DialogResult result) {
                            if (result == MessageBox.DialogResult.Ok) {
                                ShutdownApplication();

                            } else {
                                if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO()))
                                    invokeOpenUserLogin(pMainMenu.this, false);

                            }
                        }
                    });
            mb.setCountdownKind(MessageBox.CountdownKind.Ok);
            mb.setCountdownTimer(5);
            mb.RunNoModal();
        } else {
            // Built from the days since the last backup, but neither this text nor the next lookup
            // reaches the dialog below.
            String s = "<b>" + cCommon.getLanguageString("Literal_Dias_Ultima_Copia").replace("%x", String.valueOf(sinceDays())) + "</b>";
            cCommon.getLanguageString("Literal_Salir_Con_Copias");

            String copias = cCommon.getLanguageString("Boton_Copias");
            if (!pBasics.isPlus6Inch())
                copias = cCommon.getLanguageString("Boton_Copias_Small");

            MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Salir),
                    cCommon.getLanguageString(R.string._Desea_realmente_salir_del_programa_),
                    pMainMenu.this,
                    MessageBox.MessageBoxKind.Question,
                    cCommon.getLanguageString("Boton_Salir"),
                    cCommon.getLanguageString("Boton_Continuar"),
                    copias,
                    new MessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, MessageBox.DialogResult result) {
                            switch (result) {
                                case Cancel:
                                    if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO()))
                                        invokeOpenUserLogin(pMainMenu.this, false);

                                    break;
                                case Neutral:
                                    Intent intent = new Intent(pMainMenu.this, pBackupRestore.class);
                                    intent.putExtra("PERMISOS",  0);
                                    startActivityForResult(intent, 33333);
                                    break;
                                case Ok:
                                    ShutdownApplication();
                                    break;
                            }
                        }
                    });
            mb.setCountdownKind(MessageBox.CountdownKind.Ok);
            mb.setCountdownTimer(5);
            mb.RunNoModal();
        }
    }

    /**
     * Handles the answers to the requests made by continueResume: code 1 when starting up, 0
     * otherwise. Location is optional: when both location permissions were in the request and
     * neither is granted, a one-time warning appears. Any other denied permission shows an alert
     * and kills the process once it is closed. Otherwise continueResume(true, false) runs again,
     * no longer requiring location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks the request finished and done for the session, so continueResume will not ask
        // again until onDestroy resets it.
        if (requestCode == 0 || requestCode == 1) {
            cMainObject.INSTANCE.setRequestingPermissions(false);
            cMainObject.INSTANCE.setPermissionsAlreadyRequested(true);

            // Only the first entry is checked before creating the app directory. The request list
            // puts storage first below Android 13 and camera first on Android 13 and later.
            if (grantResults.length > 0) {
                // permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pBasics.TestAndCreateInnerDirectory();
                }
            }

            // Each flag turns false when its permission was part of this request and is still not
            // granted, by checkSelfPermission. locationDenied is therefore true only when both
            // coarse and fine were requested and both are missing. Example: coarse granted, fine
            // denied leaves the first flag true, so locationDenied is false.
            boolean aLocationDenied = true;
            boolean bLocationDenied = true;
            String[] auxPermissions = permissions;
            for (String aux : auxPermissions) {
                if ((aux.equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    if (!(ContextCompat.checkSelfPermission(this, aux) == PackageManager.PERMISSION_GRANTED)) {
                        aLocationDenied = false;
                    }
                }
                if ((aux.equals(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    if (!(ContextCompat.checkSelfPermission(this, aux) == PackageManager.PERMISSION_GRANTED)) {
                        bLocationDenied = false;
                    }
                }
            }
            boolean locationDenied = !aLocationDenied && !bLocationDenied;

            if (locationDenied) {
                // Shown once: the disabled flag is saved before the message, and
                // clearLocationWarningPref removes it again when location is granted.
                if (!isLocationWarningDisabled()) {
                    saveLocationWarningDisabled();
                    pMessage.ShowMessage(this,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("missing_location_permissions"),
                            pEnum.MessageKind.Alert,
                            20,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    invokeSaveLocationWarningDisabled(pMainMenu.this);
                                    boolean permissionsDenied = false;
                                    // Location entries are skipped, so only a denial of some other
                                    // permission leads to the kill alert.
                                    for (int indice = 0; indice < grantResults.length; indice ++) {
                                        int aux = grantResults[indice];
                                        if (!isLocationPermissionResult(permissions, grantResults, indice)) {
                                            if (aux == PackageManager.PERMISSION_DENIED)
                                                permissionsDenied = true;
                                        }
                                    }
                                    if (permissionsDenied) {
                                        pMessage.ShowMessage(pMainMenu.this,
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("missing_permissions"),
                                                pEnum.MessageKind.Alert,
                                                20,
                                                new pMessage.OnMessageCallback() {
                                                    @Override
                                                    public void MessageCallback() {
                                                        android.os.Process.killProcess(android.os.Process.myPid());
                                                    }
                                                });

                                    } else
                                        continueResume(true, false);
                                }
                            }
                    );
                } else {
                    // Same outcome as after the warning, without showing it, because it was
                    // already shown once.
                    boolean permissionsDenied = false;
                    for (int indice = 0; indice < grantResults.length; indice ++) {
                        int aux = grantResults[indice];
                        if (!isLocationPermissionResult(permissions, grantResults, indice)) {
                            if (aux == PackageManager.PERMISSION_DENIED)
                                permissionsDenied = true;
                        }
                    }
                    if (permissionsDenied) {
                        pMessage.ShowMessage(this,
                                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("missing_permissions"),
                                pEnum.MessageKind.Alert,
                                20,
                                new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });

                    } else
                        continueResume(true, false);
                 }
            } else {
                // Location granted or not requested: forget the warning flag so a later denial
                // warns again.
                clearLocationWarningPref();

                boolean permissionsDenied = false;
                for (int indice = 0; indice < grantResults.length; indice ++) {
                    int aux = grantResults[indice];
                    if (!isLocationPermissionResult(permissions, grantResults, indice)) {
                        if (aux == PackageManager.PERMISSION_DENIED) {
                            // Each denied non-location permission is logged by name before the
                            // alert.
                            Log.e("PERMISSION", "Permission denied: " + permissions[indice]);
                            permissionsDenied = true;
                        }
                    }
                }

                if (permissionsDenied) {
                    pMessage.ShowMessage(this,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("missing_permissions"),
                            pEnum.MessageKind.Alert,
                            20,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });

                } else
                    continueResume(true, false);
            }
        }
    }

    /**
     * Resumes the flow that started each child activity, keyed by request code. Android delivers
     * this before onResume, so flags set here, such as devicesEnabled, already apply on the resume
     * that follows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the splash screen. Result 0 quits. Otherwise the primary color and updater are
        // set up, and devices are enabled so the following OpenDevices opens the readers. If the
        // payment gateway reports a transaction left running, an alert is shown and the flag is
        // cleared before serial licensing continues.
        if (requestCode == 0) {
            cMainObject.INSTANCE.setFirstExecution(false);
            if (resultCode == 0) {
                isQuitting = true;
                ShutdownApplication();
                return;
            }

            fpDevicePaymentGateway.checkRunningTransactionFlag(new fpDevicePaymentGateway.ICheckRunningTransactionFlag() {
                @Override
                public void onResult(boolean running) {
                    if (running) {
                        MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.CCV_CHECK_PAYMENTS_AFTER_CRASH),
                                pMainMenu.this, MessageBox.MessageBoxKind.Alert,
                                new MessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, MessageBox.DialogResult result) {
                                // Posted to the main looper so clearing the flag and starting
                                // serial licensing happen on the UI thread after the alert closes.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    fpDevicePaymentGateway.clearRunningTransactionFlag();
                                    invokeAcquireSerialLicense(pMainMenu.this);
                                });
                            }
                        });
                        mb.RunNoModal();
                    } else
                        invokeAcquireSerialLicense(pMainMenu.this);
                }
            });

            CommonFunctions.SetPrimaryColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
            Initializer initializer = new Initializer(this, "selvorix", cCommon.GetFlavourUpdater(), "1", cCommon.GetBuild(), false);
            devicesEnabled = true;
            cCommon.UpdateContext(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().show();
            }

        } else if (requestCode == 3) {
            if (resultCode == 1) refreshUserView();
            if (resultCode == 2) finish();

        } else if (requestCode == 5) {
            doAutoLogin();

        } else if (requestCode == 10) {
            salesStarted = false;
            cCore.INSTANCE.setCurrentTicketCaja(null);
            cCore.INSTANCE.setCurrentTicketNumero(null);
            Initializer initializer = new Initializer(this, "selvorix", cCommon.GetFlavourUpdater(), "1", cCommon.GetBuild(), false);
            if (data == null) {
                checkPendingCommits(false);
                return;
            }

            Bundle extras = data.getExtras();
            String noUsers = "N";
            // Full-size devices need an empty MODELO and tables not forced (scale models never
            // force them) to start the next sale directly; otherwise the park screen opens. Other
            // devices allow it for any MODELO except "1".
            if (pBasics.IsFullSize()) {
                extras.getString("CAJA");
                extras.getInt("CODIGO", 0);
                if (pBasics.isEquals(extras.getString("LASTACTION"), "C")) {
                    String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                    String forzarMesas = fpConfigData.getConfig("CLNT", "FORZARMESASINO");
                    if (fpConfigData.isScaleModelEnabled())
                        forzarMesas = "N";

                    if (pBasics.isEquals(modelo, "")) {
                        if (!pBasics.isEquals(forzarMesas, "S")) {
                            String forzarUsuarios = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                            // Scale models compare the fixed "N" instead of USUARIOSINO, so they
                            // never ask for a user. Example: USUARIOSINO "S" on a scale model
                            // still opens pSales directly.
                            if (pBasics.isEquals(!fpConfigData.isScaleModelEnabled() ? forzarUsuarios : noUsers, "S")) {
                                Intent intent = new Intent(this, pUserLogin.class);
                                intent.putExtra("INSIDEPLANO", true);
                                startActivityForResult(intent, 50);
                                return;
                            }
                            Intent intent = new Intent(this, pSales.class);
                            intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                            intent.putExtra("CODIGO", new Integer(-1));
                            intent.putExtra("ZONA", "");
                            intent.putExtra("PUESTO", "");
                            startActivityForResult(intent, 10);
                            return;
                        }
                        startActivityForResult(new Intent(this, pPark.class), 15);
                        return;
                    }
                    startActivityForResult(new Intent(this, pPark.class), 15);
                    return;
                }
                Intent intent = new Intent(this, pPark.class);
                intent.putExtra("LASTCOBRADO", false);
                startActivityForResult(intent, 15);
                return;
            }

            extras.getString("CAJA");
            extras.getInt("CODIGO", 0);
            if (pBasics.isEquals(extras.getString("LASTACTION"), "C")) {
                if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "MODELO"), "1")) {
                    String forzarUsuarios = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                    if (pBasics.isEquals(!fpConfigData.isScaleModelEnabled() ? forzarUsuarios : noUsers, "S")) {
                        Intent intent = new Intent(this, pUserLogin.class);
                        intent.putExtra("INSIDEPLANO", true);
                        startActivityForResult(intent, 50);
                        supportInvalidateOptionsMenu();
                        checkPendingCommits(false);
                        showIfServerLinked(false);
                        return;
                    }
                    Intent intent = new Intent(this, pSales.class);
                    intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                    intent.putExtra("CODIGO", new Integer(-1));
                    intent.putExtra("ZONA", "");
                    intent.putExtra("PUESTO", "");
                    startActivityForResult(intent, 10);
                    return;
                }
                startActivityForResult(new Intent(this, pPark.class), 15);
                return;
            }
            Intent intent = new Intent(this, pPark.class);
            intent.putExtra("LASTCOBRADO", false);
            startActivityForResult(intent, 15);

        } else if (requestCode == 13) {
            supportInvalidateOptionsMenu();
            checkPendingCommits(false);
            showIfServerLinked(false);
            salesStarted = false;

        } else if (requestCode == 15) {
            supportInvalidateOptionsMenu();
            checkPendingCommits(false);
            showIfServerLinked(false);

        } else if (requestCode == 34) {
            switch (cLicenseManager.getLicensePersistence()) {
                case INICIAL:
                case SAAS:
                case EXPIRATION:
                    if (cLicenseManager.getMontlyDaysUntilEnd() < cLicenseManager.GRACE_PERIOD)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 500);
                    break;
                default:
                    break;
            }
            supportInvalidateOptionsMenu();

        } else if (requestCode == 53) {
            if (resultCode == 1)
                MessageToast.ShowLoginToast(getApplicationContext(), cCommon.getLanguageString(R.string.loginexito));

            if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO()))
                ShutdownProcess();
            else {
                cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());
            }

        } else if (requestCode == 1000) { // MenuFPOS_Kiosk
            // Kiosk closed: releasing isKioskLaunching lets openKiosk run again.
            supportInvalidateOptionsMenu();
            checkPendingCommits(false);
            showIfServerLinked(false);
            isKioskLaunching = false;

        } else if (requestCode == 50) {
            // Code 50 is the user prompt before a sale. On success it opens a new sale on the
            // configured till with code -1 and empty zone and seat.
            if (resultCode == 1) {
                cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());
                Intent intent = new Intent(this, pSales.class);
                intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                intent.putExtra("CODIGO", new Integer(-1));
                intent.putExtra("ZONA", "");
                intent.putExtra("PUESTO", "");
                startActivityForResult(intent, 10);
                supportInvalidateOptionsMenu();
            }

        } else if (requestCode == 51) {
            // Code 51 is auto-login. Result 0 with AUTOLOGIN set opens the exit prompt outside
            // launcher builds, and result 0 without data returns at once. Any other result
            // registers the terminal for the configured till and shows the login toast. Both paths
            // then set the document connection, rebuild the menus and pull cloud data 500 ms
            // later.
            SetTitle(R.string.menuprincipal);
            if (resultCode == 0) {
                if (data == null) return;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.getBoolean("AUTOLOGIN")) {
                        if (!psCommon.currentPragma.isLauncher)
                            ShutdownProcess();
                    }
                }
            } else {
                cDBTerminal.cCommSetTerminal cComm=new cDBTerminal.cCommSetTerminal();
                cDBTerminal.cCommSetTerminalData data1 = new cDBTerminal.cCommSetTerminalData();
                data1.CAJA=fpConfigData.getConfig("CAJA", "CAJA");
                cComm.execute(data1);

                MessageToast.ShowLoginToast(getApplicationContext(), cCommon.getLanguageString(R.string.loginexito));
            }

            cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());

            supportInvalidateOptionsMenu();
            updateDrawerMenu();

            checkPendingCommits(true);

        } else if (requestCode == 30) { // MenuPrincipal
            // Code 30 is the configuration screen: refresh the enrollment header, push commits and
            // sync.
            updateEnrollmentHeader();
            checkPendingCommits(false);
            showIfServerLinked(false);

        } else if (requestCode == 31) { // MenuPrincipal
            // Code 31 is the cash close. The action bar menu is rebuilt, and result 1 offers to
            // print the closed cash part named by the CAJA and CODIGO extras.
            if (GenericActionBar != null) GenericActionBar.ConstructMenu(null);
            if (resultCode == 1) {
                String caja = data.getStringExtra("CAJA");
                int numParte = data.getIntExtra("CODIGO", 0);
                askPrintClosedCashPart(caja, numParte);
            }

        } else if (requestCode == 32) { // MenuPrincipal
            // Code 32 is the license page. Still unlicensed ends in an alert and a kill; licensed
            // continues start-up with language and EULA.
            if (!cMainObject.INSTANCE.isLicensed()) {
                MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.DemoFinalizada),
                        pMainMenu.this, MessageBox.MessageBoxKind.Alert, new MessageBox.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, MessageBox.DialogResult result) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                mb.RunNoModal();
            } else {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e("pMainMenu", "Before ShowIdioma on onActivityResult()->ACTIVITY_FORCELICENCIAR");
                checkLanguageThenEula();
            }
            supportInvalidateOptionsMenu();

        } else if (requestCode == 33333) {
            // Code 33333 is backup/restore; returning from it always ends the session.
            ShutdownApplication();

        } else if (requestCode == 33334) {
            // Code 33334 retries serial licensing. A locked board also unlicenses; only success
            // and lock show a message.
            cLicenseManager.acquireLicenseFromSerial(new cLicenseManager.OnLicenseAcquired() {
                @Override
                public void acquiredEvent(cLicenseManager.LicenseAcquiredResult result) {
                    if (result == cLicenseManager.LicenseAcquiredResult.Successful)
                        new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.SELVORIX_SERIAL_UPGRADED_RESTART),pMainMenu.this, MessageBox.MessageBoxKind.Information).RunNoModal();

                    if (result == cLicenseManager.LicenseAcquiredResult.Locked) {
                        cLicenseManager.unLicense();
                        new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.SELVORIX_MAINBOARD_LOCKED),pMainMenu.this, MessageBox.MessageBoxKind.Error).RunNoModal();
                    }
                }
            });
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ISACTIVITYRUNNING = true;

        // Closing first keeps a single reader listener and PRX callback across repeated resumes.
        CloseDevices();

        // Abriendo los dispositivos
        OpenDevices();
        cCommon.UpdateContext(this);

        if (psCommon.currentPragma.pragmaKind != pPragma.PragmaKindEnum.selvorix_ecr_market) {
            if (cMainObject.INSTANCE.isFirstExecution()) {
                switch (psCommon.currentPragma.getImageKind()) {
                    case newImage:
                        // On the first execution full screen is skipped when pCommonUI says to
                        // bypass it, and the action bar is hidden.
                        if (!pCommonUI.Companion.byPassFullScreen() && psCommon.INSTANCE.getImmersiveAvailable()) {
                            if (pBasics.forceFullScreen())
                                pCommonUI.Companion.enableFullScreen(this, true, false, false);
                        }
                        if (getSupportActionBar() != null)
                            getSupportActionBar().hide();
                        break;
                }
            } else {
                switch (psCommon.currentPragma.getImageKind()) {
                    case newImage:
                        if (psCommon.INSTANCE.getImmersiveAvailable()) {
                            if (pBasics.forceFullScreen())
                                pCommonUI.Companion.enableFullScreen(this, true, false, false);
                        }
                        break;
                }
            }
        }

        cCommon.CheckExpireBeta(this, new cCommon.IBooleanCallback() {
            @Override
            public void onResult(boolean continuar) {
                if (continuar) {
                    // Cleared before the license chain so a resume during its dialogs takes the
                    // later-resume path; onDestroy sets it back to true.
                    if (cMainObject.INSTANCE.isFirstExecution()) {
                        invokeLogAppStart(pMainMenu.this);
                        cMainObject.INSTANCE.setFirstExecution(false);
                        refreshUserView();
                        checkAllLicenses(new AllLicensesCallback() {
                            @Override
                            public void checked() {
                                checkFileAccessPermission(new ICheckAllFileAccessPermissionCallback() {
                                    @Override
                                    public void checked() {
                                        continueResume(true, true);
                                    }
                                });
                            }
                        });
                    } else {
                        if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
                            invokeRefreshUserView(pMainMenu.this);
                        } else
                            invokeRefreshUserView(pMainMenu.this);

                        // An unconfigured terminal returns to the starting view and reruns the
                        // start-up flow with startingUp true, leading to language, EULA and
                        // splash.
                        if (!cCommon.IsConfigured()) {
                            invokeShowStartingView(pMainMenu.this);

                            continueResume(true, true);
                            return;
                        }

                        invokeSetScreenView(pMainMenu.this);
                        continueResume(false, true);
                    }
                }
            }
        });

        fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
            @Override
            public void onKeyPress(int keycode) {
                psCommon.INSTANCE.isExtendedLog();
                switch (keycode) {
                    // Key code 112 feeds paper on the device printer.
                    case 112:
                        new printerDevice().feed(pCompliant.getDeviceIdentifier());
                        break;
                    // Key code 110 opens the close of the currently open cash part after 100 ms.
                    // It requires the close-cash permission, and request 31 handles the return.
                    case 110:
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CIERRE_CAJA)) {
                                    pMessage.ShowMessage(pMainMenu.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                                    return;
                                }

                                sdDailyCash dailyCash = cDailyCash.getDailyCashByCode(cTicket.Get_Caja(), cTicket.Get_Parte_Caja_Open(cMainObject.INSTANCE.getTRAINING()));
                                if (dailyCash != null) {
                                    Intent intent = new Intent(pMainMenu.this, cDailyCashClose.class);
                                    intent.putExtra("CAJA", dailyCash.GetCabecera().getCaja());
                                    intent.putExtra("CODIGO", dailyCash.GetCabecera().getNumParte());
                                    startActivityForResult(intent, 31);
                                } else {
                                    pMessage.ShowMessage(pMainMenu.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Error_al_recuperar_el_Parte_de_Caja_seleccionado_));
                                }
                            }
                        }, 100);
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared first so any Z check already posted to the main looper exits before the timer is
        // stopped.
        ISACTIVITYRUNNING = false;
        if (checkTimer != null) {
            checkTimer.purge();
            checkTimer.cancel();
            checkTimer = null;
        }

        CloseDevices();

        super.onPause();
    }

    /**
     * firstExecution is reset on every destroy, and nothing else happens unless quitting. When
     * neither autostart nor a cloud enrollment is active, the print queue, Core service and other
     * services stop and the process exits. Otherwise services keep running and the full-screen
     * preference is resolved before finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cMainObject.INSTANCE.setFirstExecution(true);
        if (!isQuitting) return;

        cMainObject.INSTANCE.setPermissionsAlreadyRequested(false);
        psCommon.INSTANCE.setMCaducarInformado(false);

        boolean isAutoStartEnabled = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).getBoolean("ed_autostart", false);
        boolean mobile = cMainObject.INSTANCE.getEnrollment_Active() && cCloudCommon.isConfigured();

        if (!isAutoStartEnabled && !mobile) {
            fpPrintQueueManager.Finalize();

            cSequence.isInitialized = false;
            psCommon.INSTANCE.setMCaducarInformado(false);

            cMainObject.INSTANCE.getContext().stopService(new Intent(cMainObject.INSTANCE.getContext(), Core.class));

            cMain.stopMyService();
            cSequence.releaseBroadcastReceiver();

            pLogger.AddSimpleEntry(pLogger.EntryKind.System, "SelvoRix", "Program stopped.");
            pLoggerSimple.AddSimpleEntry("SelvoRix", "Program stopped.");
            psCommon.INSTANCE.isExtendedLog();
            cMainObject.INSTANCE.setApplicationInitialized(false);

            System.exit(0);
            return;
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preference != null) {
            // A stored sw_fullscreen value wins; a missing one is initialised from the device
            // default and saved.
            if (preference.contains("sw_fullscreen")) {
                psCommon.INSTANCE.setFullScreenEnabled(preference.getBoolean("sw_fullscreen", true));
                preference.edit().putBoolean("sw_fullscreen", psCommon.INSTANCE.isFullScreenEnabled()).commit();
            } else {
                preference.edit().putBoolean("sw_fullscreen", pBasics.forceFullScreenForDevice()).commit();
                psCommon.INSTANCE.setFullScreenEnabled(pBasics.forceFullScreenForDevice());
            }
        }

        // These two device models always run without full screen, whatever the preference says.
        if (pBasics.isIMINM2MAX() || pBasics.isIMIND1()) {
            psCommon.INSTANCE.setFullScreenEnabled(false);
        }

        if (!psCommon.INSTANCE.isFullScreenEnabled() && !psCommon.currentPragma.isKiosk) {
            CommonVariables.INSTANCE.setImmersiveEnabled(false);
            psCommon.INSTANCE.getContextMain().setTheme(R.style.FPOSMAINTHEME);
        } else {
            CommonVariables.INSTANCE.setImmersiveEnabled(true);
            psCommon.INSTANCE.getContextMain().setTheme(R.style.FPOSMAINTHEMEFULL);
        }

        cSequence.isInitialized = false;
        cSequence.releaseBroadcastReceiver();
        psCommon.INSTANCE.isExtendedLog();
        cMainObject.INSTANCE.setApplicationInitialized(false);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Outside launcher builds it opens the exit prompt; launcher
        // builds ignore it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
               ShutdownProcess();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs after automatic Z closing. With at least one closed report it queues their IDs to the
     * cloud and generates pending daily sales when enrolled. It sends the automatic e-mail, plus
     * SFTP when receipt export is enabled, and dismisses the progress dialog. It then asks about a
     * backup or closes directly. With no closed reports it clears zClosePending and completes.
     */
    public final void sendZReports(ArrayList<String> zPositiveXMLFiles, ArrayList<Integer> zPositiveIDs, ZReportCallback completion) {
        if (!zPositiveXMLFiles.isEmpty()) {
            if (((cMainObject.INSTANCE.getEnrollment_Active()) && (cCloudCommon.isConfigured()))) {
                cZReport.sendRangeZReportsToCloud(zPositiveIDs.toArray(new Integer[0]), true, new cZReport.OnReportsQueued() {
                    @Override
                    public void onCompleted(boolean completed) {
                        // Only a failure to queue is shown, posted to the main looper.
                        if (!completed) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    inoutToast.ShowErrorLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("Enviar_Zs_Cloud_KO"));
                                }
                            });
                        }
                    }
                });
            }
            if (((cMainObject.INSTANCE.getEnrollment_Active()) && (cCloudCommon.isConfigured()))) {
                GenerateDailySales.generateAllPending(null);
            }
            // The results of the e-mail and SFTP sends are not used.
            aReportZClosed_Addendum.CreateAndSendAutoEmail(zPositiveIDs, new aReportZClosed_Addendum.SendEmailCallback() {
                @Override
                public void completed(boolean success) {
                }
            });

            if (cCommon.IsEnabledExportingReceiptsJsonSFTPAuto()) {
                aReportZClosed_Addendum.CreateAndSendAutoSFTP(zPositiveIDs, new aReportZClosed_Addendum.SendEmailCallback() {
                    @Override
                    public void completed(boolean success) {
                    }
                });
            }

            dismissProgressDialog();

            // Con el modulo de backup habilitado se ofrece una copia automatica en el cierre Z
            if (((cCloudCommon.isConfigured() && fpConfigData.isBackupModuleEnabled())) || psCommon.currentPragma.variant == pPragma.VariantKindEnum.calnovia) {
                MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.auto_backup),
                        pMainMenu.this, MessageBox.MessageBoxKind.Question, new BackupDialogResult(this, zPositiveXMLFiles, zPositiveIDs, completion));

                mb.setCountdownKind(MessageBox.CountdownKind.Ok);
                mb.setCountdownTimer(5);
                mb.RunNoModal();
            } else
                closeZReports(zPositiveXMLFiles, zPositiveIDs, null, completion);

        } else {
            zClosePending = false;
            if (completion != null) completion.completed();
        }
    }

    /**
     * Builds the summary from a count line and the file names: up to four are all listed, and more
     * are shortened to the first two and last two around an ellipsis. Example with five files a to
     * e: "5 <text>\na, b ... d, e". A non-null backupState prepends a bold OK or KO line. Callers
     * pass a non-empty list.
     */
    public final void closeZReports(ArrayList<String> zPositiveXMLFiles, ArrayList<Integer> zPositiveIDs, Boolean backupState, ZReportCallback completion) {
        String xmlListText = zPositiveXMLFiles.size() + " " + cCommon.getLanguageString("_informes_z_cerrados") + "\n";
        String finalText;

        if (zPositiveXMLFiles.size() <= 4) {
            for (String xmlFile : zPositiveXMLFiles)
                xmlListText = xmlListText + xmlFile + ", ";
            // Drops the trailing ", " after the last name. Example: files a and b give "2
            // <text>\na, b".
            finalText = xmlListText.substring(0, xmlListText.length() - 2);
        } else {
            finalText = xmlListText + zPositiveXMLFiles.get(0) + ", " + zPositiveXMLFiles.get(1) + " ... "
                    + zPositiveXMLFiles.get(zPositiveXMLFiles.size() - 2) + ", "
                    + zPositiveXMLFiles.get(zPositiveXMLFiles.size() - 1);
        }

        if (backupState != null) {
            if (backupState)
                finalText = "<b>" + cCommon.getLanguageString("AUTOBACKUP_OK") + "</b>" + "\n" + finalText;
            else
                finalText = "<b>" + cCommon.getLanguageString("AUTOBACKUP_KO") + "</b>" + "\n" + finalText;
        }

        // When cPrintParser.CloseZ() returns false, the summary dialog is shown and completion
        // waits for it to close. When it returns true, no dialog appears, zClosePending is cleared
        // and completion runs at once.
        if (!cPrintParser.CloseZ()) {
            String finalXmlListText = finalText;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            finalXmlListText,
                            pMainMenu.this, MessageBox.MessageBoxKind.Information, new MessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, MessageBox.DialogResult result) {
                            if (completion != null) completion.completed();
                        }
                    });
                    mb.RunNoModal();
                }
            });
        } else {
            zClosePending = false;
            if (completion != null) completion.completed();
        }
    }

    public final void logAppStart() {
        pMessage.AddErrorLog(null,null,null);
        pMessage.AddErrorLog("SelvoRix", "Application started", null);

        SharedPreferences sp = this.getSharedPreferences("licensedef", 0);
        String extern = sp.getString("LICENSE", "");

        pMessage.AddErrorLog("SelvoRix", "Flavour: " + psCommon.currentPragma.getPragmaId() + " Version: " + cCommon.GetVersion() + " License: " + extern, null);
        pMessage.AddErrorLog("SelvoRix", "Manufacturer: " + Build.MANUFACTURER + " Device: " + Build.DEVICE + " Model: " + Build.MODEL + " Android: " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")", null);
    }

    public void doAutoLogin() {
        cMainObject.INSTANCE.setFirstExecution(false);
        cDBTicket.cCommGetNextTicketData nextTicketData = new cDBTicket.cCommGetNextTicketData();
        nextTicketData.CAJA = cTicket.Get_Caja();
        new cDBTicket.cCommGetNextTicket().execute(nextTicketData);

        if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO())) {
            openUserLogin(true);
            return;
        } else {
            SetTitle(R.string.menuprincipal);
            continueResumeAfterFirstTime();

            if (cMainObject.INSTANCE.getCurrentPragma().isKiosk && !cMainObject.INSTANCE.isKioskLaunched()) {
                cMainObject.INSTANCE.setKioskLaunched(true);

                cDBTerminal.cCommSetTerminal cComm = new cDBTerminal.cCommSetTerminal();
                cDBTerminal.cCommSetTerminalData data1 = new cDBTerminal.cCommSetTerminalData();
                data1.CAJA = fpConfigData.getConfig("CAJA", "CAJA");
                cComm.execute(data1);

                checkZClosing(new ZReportCallback() {
                    @Override
                    public void completed() {
                        // Posted because the Z check can complete from the report-closing
                        // callbacks.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invokeOpenKioskJourney(pMainMenu.this);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Logs in the fixed KIOSK user without training or forced admin. It saves it as lastuser with
     * commit, which writes synchronously, and then replicates it.
     */
    public void forceKioskUser() {
        cMainObject.INSTANCE.setUSUARIO("KIOSK");
        cMainObject.INSTANCE.setUSUARIO_NOMBRE("KIOSK");
        cMainObject.INSTANCE.setUSUARIO_FOTO(cDBUsers.getUserImage("KIOSK"));
        cMainObject.INSTANCE.setTRAINING(false);
        cMainObject.INSTANCE.setUSUARIO_FORCEDADMIN(false);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
        editor.putString("lastuser", cMainObject.INSTANCE.getUSUARIO());
        editor.commit();
        cCommon.ReplicateUser();
    }

    /**
     * True only when kiosk extra parameters exist and cobroenbarra is "S".
     */
    public final boolean isKioskPaymentOnBar() {
            boolean bRet=false;

            cPersistKiosk.cKioskExtraParams extraParams = cPersistKiosk.getDefinedParams();

            if (extraParams!=null) {
                return pBasics.isEquals("S",extraParams.cobroenbarra);
            }

            return bRet;
        }

    /**
     * Checks, in order, for at least one language, a visible family and an active product. Kiosk
     * mode also needs a payment method. It stops at the first failure, shows that error and
     * returns false.
     */
    public final boolean checkKioskPrerequisites() {
        boolean error=false;

        // Debe haber un idioma por lo menos

        ArrayList<ContentValues> idiomas = cTranslations.GetDefinedLanguagesSortedByOrden();
        if (idiomas==null || idiomas.size()==0) error=true;

        if (error) {
            new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("kiosk_missing_enabled_languages"),
                    this, MessageBox.MessageBoxKind.Error).RunNoModal();
            return false;
        }

        // Debe haber familias por lo menos

        fpGenericDataSource dsLocal = new fpGenericDataSource(null);
        dsLocal.setQuery("SELECT COUNT(*) FROM tm_Familias WHERE Visible = 'A'");
        dsLocal.setConnectionId("main");
        dsLocal.activateDataConnection(true);
        // A null cursor, no row or a count of 0 or less all mean the data is missing.
        if (dsLocal.getCursor() == null) error = true;
        else if (dsLocal.getCursor().getCount() == 0) error = true;
        else if (CursorIntReader.readFirstInt(dsLocal, 0) <= 0) error = true;

        dsLocal.closeDataConnection();
        dsLocal.destroy();

        if (error) {
            new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("kiosk_missing_families"),
                    this, MessageBox.MessageBoxKind.Error).RunNoModal();
            return false;
        }

        // Debe haber productos por lo menos

        fpGenericDataSource dsLocal2 = new fpGenericDataSource(null);
        dsLocal2.setQuery("SELECT COUNT(*) FROM tm_Articulos WHERE Estado = 'A'");
        dsLocal2.setConnectionId("main");
        dsLocal2.activateDataConnection(true);
        if (dsLocal2.getCursor() == null) error = true;
        else if (dsLocal2.getCursor().getCount() == 0) error = true;
        else if (CursorIntReader.readFirstInt(dsLocal2, 0) <= 0) error = true;

        dsLocal2.closeDataConnection();
        dsLocal2.destroy();

        if (error) {
            new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("kiosk_missing_products"),
                    this, MessageBox.MessageBoxKind.Error).RunNoModal();
            return false;
        }

        // Debe haber al menos un medio de pago

        int numTenderMediaKioskAllowed = cPersistKiosk.getPaymentMethods().length;

        if (isKioskPaymentOnBar())
            numTenderMediaKioskAllowed=numTenderMediaKioskAllowed +1;


        // Only Kiosk mode requires a payment method; other modes pass with none.
        switch (cPersistKiosk.getKioskMode()) {
            case Kiosk:
                if (numTenderMediaKioskAllowed<=0) {
                    new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("kiosk_missing_tendermedia"),
                            this, MessageBox.MessageBoxKind.Error).RunNoModal();
                    return false;
                }
                break;
        }

        return true;
    }

    public void exitApplication() {
        ShutdownProcess();
    }

    /**
     * Enabled buttons get full opacity; the disable methods dim to 0.3 and stop clicks. The
     * configuration and documents variants skip layouts that lack those buttons.
     */
    public final void enableSalesButton() {
        findViewById(R.id.buttonSalesLayout).setEnabled(true);
        findViewById(R.id.buttonSalesLayout).setClickable(true);
        findViewById(R.id.buttonSalesLayout).setAlpha(1.0F);
    }

    public final void disableSalesButton() {
        findViewById(R.id.buttonSalesLayout).setEnabled(false);
        findViewById(R.id.buttonSalesLayout).setClickable(false);
        findViewById(R.id.buttonSalesLayout).setAlpha(0.3F);
    }

    public final void enableDailyButton() {
        findViewById(R.id.buttonDailyLayout).setEnabled(true);
        findViewById(R.id.buttonDailyLayout).setClickable(true);
        findViewById(R.id.buttonDailyLayout).setAlpha(1.0F);
    }

    public final void disableDailyButton() {
        findViewById(R.id.buttonDailyLayout).setEnabled(false);
        findViewById(R.id.buttonDailyLayout).setClickable(false);
        findViewById(R.id.buttonDailyLayout).setAlpha(0.3F);
    }

    public final void enableReportsButton() {
        findViewById(R.id.buttonReportsLayout).setEnabled(true);
        findViewById(R.id.buttonReportsLayout).setClickable(true);
        findViewById(R.id.buttonReportsLayout).setAlpha(1.0F);
    }

    public final void disableReportsButton() {
        findViewById(R.id.buttonReportsLayout).setEnabled(false);
        findViewById(R.id.buttonReportsLayout).setClickable(false);
        findViewById(R.id.buttonReportsLayout).setAlpha(0.3F);
    }

    public final void enableConfigButton() {
        if (findViewById(R.id.buttonConfigurationLayout) != null) {
            findViewById(R.id.buttonConfigurationLayout).setEnabled(true);
            findViewById(R.id.buttonConfigurationLayout).setClickable(true);
            findViewById(R.id.buttonConfigurationLayout).setAlpha(1.0F);
        }
    }

    public final void disableConfigButton() {
        if (findViewById(R.id.buttonConfigurationLayout) != null) {
            findViewById(R.id.buttonConfigurationLayout).setEnabled(false);
            findViewById(R.id.buttonConfigurationLayout).setClickable(false);
            findViewById(R.id.buttonConfigurationLayout).setAlpha(0.3F);
        }
    }

    public final void enableDocumentsButton() {
        if (findViewById(R.id.buttonDocumentsLayout) != null) {
            findViewById(R.id.buttonDocumentsLayout).setEnabled(true);
            findViewById(R.id.buttonDocumentsLayout).setClickable(true);
            findViewById(R.id.buttonDocumentsLayout).setAlpha(1.0F);
        }
    }

    public final void disableDocumentsButton() {
        if (findViewById(R.id.buttonDocumentsLayout) != null) {
            findViewById(R.id.buttonDocumentsLayout).setEnabled(false);
            findViewById(R.id.buttonDocumentsLayout).setClickable(false);
            findViewById(R.id.buttonDocumentsLayout).setAlpha(0.3F);
        }
    }

    /**
     * IDIOMA -1 in languagedef means no language was chosen, so pLanguage opens with request 3.
     * Otherwise the user area is redrawn and the EULA step follows.
     */
    public final void checkLanguageThenEula()
    {
        SharedPreferences shared;
        shared = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        int idioma = shared.getInt("IDIOMA", -1);

        if (idioma == -1) {
            Intent intent = new Intent(pMainMenu.this, pLanguage.class);
            startActivityForResult(intent, 3);
        } else {
            refreshUserView();
            showEulaOrWhatsNew();
        }
    }

    /**
     * EULA acceptance is stored as EULA in languagedef. Accepting saves it and shows what's new or
     * the splash 1 second later; declining kills the process.
     */
    public final void showEulaOrWhatsNew()
    {
        int Idioma = cCommon.GetIdioma();
        boolean lSigned = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE).getBoolean("EULA", false);

        if (!lSigned) {
            fEula dlogo = new fEula();
            dlogo.setContext(this);
            dlogo.setOnDialogDismissListener(new fpGenericData.OnDialogDismissListener() {
                public void dialogDismissed(DialogInterface dialog) {}
            });
            dlogo.setOnEulaCloseListener(new fEula.OnEulaCloseListener() {
                @Override
                public void EulaClose(Object sender, boolean okFlag) {
                    if (okFlag){
                            SharedPreferences.Editor editor = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("EULA", true);
                            editor.commit();

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    invokeShowWhatsNewOrSplash(pMainMenu.this);
                                }
                            }, 1000);

                    }else{
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            dlogo.createLayout("main");
        } else {
            showWhatsNewOrSplash();
        }
    }

    /**
     * Kiosk path. A locked journey shows the no-new-sales messages, and only local connections let
     * a user with the reopen permission reopen it. Maximum receipts shows a message. Any other
     * result runs the fiscal license and invoice-number checks, and opens the kiosk language step
     * only when both pass.
     */
    public final void openJourney() {
        cCommon.LAST_STOCKS_AVAILABLE = null;

        cDBTicket.cCommOpenJourney cComm = new cDBTicket.cCommOpenJourney();
        cComm.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {
                    switch (cCore.INSTANCE.getConnectionKind()) {
                        case windows:
                        case android:
                            cZReport.CanEnterNewSalesOnlyMessages(true, false);
                            break;
                        case local:
                            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_REOPENJORNADA))
                                cZReport.CanEnterNewSalesOnlyMessages(true, false);
                            else {
                                cZReport.CanEnterNewSalesOnlyMessages(true, true);
                            }
                            break;
                    }
                } else if (result == syTickets.syResult.syMAXRECEIPTS) {
                    pMessage.ShowMessage(pMainMenu.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.MAX_RECEIPTS), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                        }
                    });

                } else {
                    cCommon.checkFiscalizationLicense(pMainMenu.this, true, true, fiscalOk -> {
                        if (fiscalOk) {
                            cCommon.checkInvoicesNumbers(pMainMenu.this, invoicesOk -> {
                                if (invoicesOk) {
                                    new Handler(Looper.getMainLooper()).post(() -> invokeOpenKioskLanguage(pMainMenu.this));
                                }
                            });
                        }
                    });
                }
            }
        });
        cComm.execute(null);
    }

    public final void openKiosk() {
        // Ignored while a launch is pending or prerequisites fail; otherwise departments are
        // initialised and the kiosk starts with request 1000.
        if (isKioskLaunching || !checkKioskPrerequisites()) return;

        isKioskLaunching = true;

        cPersistDepartments.initialize();

        Intent intent = new Intent(pMainMenu.this, pKioskIdioma.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Auto-login uses request 51 and manual login 53, which onActivityResult treats differently;
     * both pass AUTOLOGIN.
     */
    public final void openUserLogin(boolean autologin) {
        if (autologin) {
            Intent intent = new Intent(pMainMenu.this, pUserLogin.class);
            intent.putExtra("AUTOLOGIN", autologin);
            startActivityForResult(intent, 51);
        } else {
            Intent intent = new Intent(pMainMenu.this, pUserLogin.class);
            intent.putExtra("AUTOLOGIN", autologin);
            startActivityForResult(intent, 53);
        }
    }

    /**
     * Needs a default currency and sales price levels, then the battery check, before opening the
     * cash page with request 15.
     */
    public final void openDailyCashCaja() {
        if (checkDefaultCurrency() == false) return;
        if (!checkSalesPriceLevels())
            return;

        cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
            @Override
            public void finished() {
                Intent intent = new Intent(pMainMenu.this, pDailyCash.class);
                intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Caja.value());
                startActivityForResult(intent, 15);
            }
        });
    }

    /**
     * Same currency, price-level and battery gates as the cash page, returning with request 15.
     */
    public final void openReports() {
        if (checkDefaultCurrency() == false) return;
        if (!checkSalesPriceLevels())
            return;
        cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
            @Override
            public void finished() {
                Intent intent = new Intent(pMainMenu.this, pReports.class);
                startActivityForResult(intent, 15);
            }
        });
    }

    /**
     * Request 0 makes the splash return to the branch that enables devices and starts serial
     * licensing.
     */
    public final void openSplash() {
        Intent intent = new Intent(pMainMenu.this, pSplash.class);
        startActivityForResult(intent, 0);
    }

    public void showSetupForm() {
        Intent intent = new Intent(this, pConfiguration.class);
        // Request 30 refreshes the enrollment header and syncs on return; no transition animation
        // is shown.
        startActivityForResult(intent, 30);
        overridePendingTransition(0, 0);
    }

    /**
     * Days from LastBackupDate in backupdef to now, counted by daysBetween. It returns 999 when no
     * date is stored or parsing throws, which the exit prompt shows as the day count.
     */
    public int sinceDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        StringBuilder currDate = new StringBuilder(DateFormatter.formatNow(sdf));

        SharedPreferences sp = cMainObject.INSTANCE.getContext().getSharedPreferences("backupdef", Context.MODE_PRIVATE);
        String extern;
        extern = sp.getString("LastBackupDate", "");

        if (!pBasics.isNotNullAndEmpty(extern)) return 999;
        else {
            int days;
            try {
                Date fecha = new Date();
                Date lastFecha = pBasics.getDateFromField(extern);

                Calendar calLastFecha = DateToCalendar(lastFecha);
                Calendar calFecha = DateToCalendar(fecha);

                days = (int) daysBetween(calLastFecha, calFecha);
            } catch (Exception exx) {
                return 999;
            }
            return days;
        }
    }

    /**
     * Compares the current build with VERSION in languagedef. A newer build invalidates sync dates
     * on configured terminals and shows what's new, then the splash; otherwise the splash opens
     * directly.
     */
    public final void showWhatsNewOrSplash() {
        SharedPreferences shared = cMainObject.INSTANCE.getContext().getSharedPreferences("languagedef", Context.MODE_PRIVATE);
        int code = shared.getInt("VERSION", 0);

        if (cCommon.GetBuild() > code) {
            if (cCommon.IsConfigured())
                cCreateStruct.InvalidateDatesForSync();

            fWhatsNew dlogo = new fWhatsNew();
            dlogo.setContext(pMainMenu.this);
            dlogo.setOnWhatsNewCloseListener(new fWhatsNew.OnWhatsNewCloseListener() {
                @Override
                public void WhatsNewClose(Object sender) {
                    invokeOpenSplash(pMainMenu.this);
                }
            });
            dlogo.createLayout("main");
        } else {
            openSplash();
        }
    }

    /**
     * Same currency and price-level gates, then the service-kind check, then openJourney2. The
     * service-kind result is not consulted.
     */
    public final void startSales() {
        if (checkDefaultCurrency() == false) return;
        if (!checkSalesPriceLevels())
            return;

        checkDefaultServiceKind(ok -> openJourney2());
    }

    public final void openJourneyFromCallback(boolean ok) {
        openJourney2();
    }

    /**
     * Always ends with callback true. When service kinds exist, a missing default or one whose
     * code no longer exists (which is also cleared) shows a message first. When none exist, a
     * stale default is cleared silently. Exceptions are printed and also lead to true.
     */
    public final void checkDefaultServiceKind(ServiceKindCallback callback) {
        String serviceKind = fpConfigData.getConfig("CAJA", "TIPOSERVICIOPORDEFECTO");

        try {
            if (cDBServiceKinds.getServiceKindExists()) {
                if (!pBasics.isNotNullAndEmpty(serviceKind)) {
                    showNoDefaultServiceKindMessage(new ServiceKindCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if (callback != null) callback.onResult(true);
                        }
                    });
                    return;
                }

                if (!cDBServiceKinds.getServiceKindByCodeExists(serviceKind)) {
                    fpConfigData.setConfig("CAJA", "TIPOSERVICIOPORDEFECTO", "");
                    showNoDefaultServiceKindMessage(new ServiceKindCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if (callback != null) callback.onResult(true);
                        }
                    });
                    return;
                }

                if (callback != null) callback.onResult(true);
            } else {
                if (pBasics.isNotNullAndEmpty(serviceKind)) {
                    if (!cDBServiceKinds.getServiceKindByCodeExists(serviceKind)) {
                        fpConfigData.setConfig("CAJA", "TIPOSERVICIOPORDEFECTO", "");
                    }
                }

                if (callback != null) callback.onResult(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) callback.onResult(true);
        }
    }

    public interface ServiceKindCallback {
        void onResult (boolean ok);
    }

    public final void showNoDefaultServiceKindMessage(ServiceKindCallback callback) {
        // The message is shown on the main looper, and the callback is posted again after it
        // closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pMessage.ShowMessage(pMainMenu.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NO_DEFAULT_SERVICE_KIND),
                        pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) callback.onResult(true);
                                    }
                                });
                            }
                        });
            }
        });
    }

    public final void checkFiscalizationThenInvoices(boolean ok) {
        // Part of the sales chain: checkLoyalty, checkLoyaltyRules, this fiscal check, invoice
        // numbers, then openParkOrSales. Only the invoice-number result decides whether sales
        // open.
        cCommon.checkFiscalizationLicense(pMainMenu.this, true, true, fiscalOk -> checkInvoiceNumbersThenSync(fiscalOk));
    }

    public final void checkInvoiceNumbersThenSync(boolean ok) {
        cCommon.checkInvoicesNumbers(pMainMenu.this, invoicesOk -> openParkOrSales(invoicesOk));
    }

    public final void checkLoyalty() {
        checkLoyaltyRules(ok -> checkFiscalizationThenInvoices(ok));
    }

    public final void openParkOrSales(boolean ok) {
        // Posted so startSalesOrPark runs on the main looper after the checks' callbacks.
        if (ok) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startSalesOrPark();
                }
            });
        }
    }

    /**
     * With loyalty enabled but card rules not valid, shows a message and reports false after it
     * closes; otherwise reports true at once.
     */
    public final void checkLoyaltyRules(LoyaltyCallback callback) {
        if (fpConfigData.CORE_GetLoyalty()) {
            if (!cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.loyalty_card_rules_not_downloaded), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onResult(false);
                            }
                        });
                    }
                });
                return;
            }
            if (callback != null) callback.onResult(true);
            return;
        }
        if (callback != null) callback.onResult(true);
    }

    public interface LoyaltyCallback {
        void onResult(boolean ok);
    }

    /**
     * Runs once per sales session through salesStarted, and initialises full packs with -1 if
     * needed. Pad licenses with MODELO other than "1" and tables not forced open a new sale
     * directly; everything else opens the park screen with request 13.
     */
    public final void startSalesOrPark() {
        if (salesStarted) return;
        salesStarted = true;

        if (!cPersistFullPacks.isInitialized())
            cPersistFullPacks.initialize(-1);

        String modelo = fpConfigData.getConfig("CLNT", "MODELO");
        String forzarMesas = cCommon.getForzarMesasWithAutoRecover();

        if (!pBasics.isEquals(modelo, "1") && cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.pad) {
            if (!pBasics.isEquals(forzarMesas, "S")) {
                String forzarUsuarios = fpConfigData.getConfig("CLNT", "USUARIOSINO");

                if (fpConfigData.isScaleModelEnabled())
                    forzarUsuarios = "N";

                // True when a PRX reader of the Dallas type reports a last value other than the
                // empty sequence. Then ASK_USER is left out even when users are forced.
                boolean readOtherCard = cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()
                        && !pBasics.isEquals(cCommon.GetPRXEmptySequence(), cCommon.GetPRXLastValueReaded());

                // USUARIOSINO "S" adds ASK_USER to the sale, except on scale models, which set it
                // to "N" above.
                if ((pBasics.isEquals(forzarUsuarios, "S")) && !readOtherCard) {
                    if (!cPersistDepartments.isInitialized())
                        cPersistDepartments.initialize();
                    Intent intent = new Intent(this, pSales.class);
                    intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                    intent.putExtra("CODIGO", new Integer(-1));
                    intent.putExtra("ZONA", "");
                    intent.putExtra("PUESTO", "");
                    intent.putExtra("ASK_USER", true);
                    startActivityForResult(intent, 10);
                } else {
                    if (!cPersistDepartments.isInitialized())
                        cPersistDepartments.initialize();
                    Intent intent = new Intent(this, pSales.class);
                    intent.putExtra("CAJA", fpConfigData.getConfig("CAJA", "CAJA"));
                    intent.putExtra("CODIGO", new Integer(-1));
                    intent.putExtra("ZONA", "");
                    intent.putExtra("PUESTO", "");
                    startActivityForResult(intent, 10);
                }
                return;
            }
            Intent intent = new Intent(this, pPark.class);
            intent.putExtra("AUTO_SALE", false);
            startActivityForResult(intent, 13);
            return;
        }

        Intent intent = new Intent(this, pPark.class);
        intent.putExtra("AUTO_SALE", false);
        startActivityForResult(intent, 13);
    }

    /**
     * Success, or a locked board after unlicensing it, shows a dialog and then calls
     * showIfServerLinked(true). Any other result calls it directly, so every path ends in sync and
     * auto-login.
     */
    public final void acquireSerialLicense() {
        cLicenseManager.acquireLicenseFromSerial(new cLicenseManager.OnLicenseAcquired() {
            @Override
            public void acquiredEvent(cLicenseManager.LicenseAcquiredResult result) {
                if (result == cLicenseManager.LicenseAcquiredResult.Successful) {
                    new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SELVORIX_SERIAL_LICENSED), pMainMenu.this,
                            MessageBox.MessageBoxKind.Information,
                            new MessageBox.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, MessageBox.DialogResult result) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showIfServerLinked(true);
                                        }
                                    });
                                }
                            }).RunNoModal();
                } else {
                    if (result == cLicenseManager.LicenseAcquiredResult.Locked) {
                        cLicenseManager.unLicense();
                        new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.SELVORIX_MAINBOARD_LOCKED),
                                pMainMenu.this, MessageBox.MessageBoxKind.Error,
                                new MessageBox.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, MessageBox.DialogResult result) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showIfServerLinked(true);
                                            }
                                        });
                                    }
                                }).RunNoModal();
                    } else
                        showIfServerLinked(true);
                }
            }
        });
    }

    /**
     * The data-acquired flags are not consulted; auto-login always follows the cloud info sync.
     */
    public final void syncCloudThenAutoLogin(boolean dataAcquired) {
        SyncData.syncCloudInfo(acquired -> doAutoLogin());
    }

    public final void refreshUserView() {
        if (findViewById(R.id.userImage) == null) return;

        if (cMainObject.INSTANCE.getUSUARIO().equals("")) {
            findViewById(R.id.userImage).setVisibility(View.GONE);
            findViewById(R.id.userName).setVisibility(View.GONE);
            findViewById(R.id.userKind).setVisibility(View.GONE);

            findViewById(R.id.userInOutInfo).setVisibility(View.GONE);

            disableSalesButton();
            disableDailyButton();
            disableReportsButton();
        } else {
            // The KIOSK photo is reloaded from the users table on every refresh.
            if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "KIOSK"))
                cMainObject.INSTANCE.setUSUARIO_FOTO(cDBUsers.getUserImage("KIOSK"));

            // Tap opens the manual login through a debounced listener. Long press shows the in/out
            // popup only when USE_MARCAJES is "A" on an upgraded core database.
            findViewById(R.id.backUserLayout).setOnClickListener(new DebounceClickListener(this::onBackUserClicked));

            findViewById(R.id.backUserLayout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ((pBasics.isEquals(fpConfigData.getConfig("CLNT", "USE_MARCAJES"), "A")) && (cLicenseManager.isCoreDatabaseUpgrade())) {
                        pUserLogin.ShowInOutPopup(pMainMenu.this, pMainMenu.this,
                                cTicket.GetUsuarioByCodigo(cMainObject.INSTANCE.getUSUARIO()), new pUserLogin.IShowInOutPopupCallback() {
                                    @Override
                                    public void completed() {
                                        invokeRefreshUserView(pMainMenu.this);
                                    }
                                });
                    }
                    return true;
                }
            });

            // Pressed state turns the name white; otherwise it uses the theme's main description
            // color.
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_pressed},
                    new int[] { android.R.attr.state_pressed},
            };

            int[] colors = new int[] {
                    cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "mainmenumaindescription", ""),
                    Color.WHITE,
            };

            ColorStateList csl = new ColorStateList(states, colors);

            ((RoundedImageView) findViewById(R.id.userImage)).setImageBitmap(cImage.GetImagefromBytesNew(cMainObject.INSTANCE.getUSUARIO_FOTO()));
            ((RoundedImageView) findViewById(R.id.userImage)).setElevation(0);
            ((RoundedImageView) findViewById(R.id.userImage)).setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            ((RoundedImageView) findViewById(R.id.userImage)).setClipToOutline(true);

            ((TextView) findViewById(R.id.userName)).setText(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
            ((TextView) findViewById(R.id.userName)).setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.BOLD);
            ((TextView) findViewById(R.id.userName)).setTextColor(csl);

            // Training users get the training badge background and text; everyone else gets the
            // normal badge.
            if (cMainObject.INSTANCE.getTRAINING()) {
                ((TextView) findViewById(R.id.userKind)).setBackgroundResource(R.drawable.background_user_type_training);
                ((TextView) findViewById(R.id.userKind)).setText(cCore.INSTANCE.getMasterLanguageString("Training").toUpperCase());
            } else {
                ((TextView) findViewById(R.id.userKind)).setBackgroundResource(R.drawable.background_user_type_normal);
                ((TextView) findViewById(R.id.userKind)).setText(cCore.INSTANCE.getMasterLanguageString("Normal").toUpperCase());
            }

            if ((pBasics.isEquals(fpConfigData.getConfig("CLNT", "USE_MARCAJES"), "A")) && (cLicenseManager.isCoreDatabaseUpgrade())) {
                ((TextView) findViewById(R.id.userInOutInfo)).setVisibility(View.VISIBLE);
                // Last record "O" shows the exit time; any other value shows the entry time.
                if (!pBasics.isEquals("O", cDBInOut.GetLastInOut(cMainObject.INSTANCE.getUSUARIO()))) {
                    ((TextView) findViewById(R.id.userInOutInfo)).setText(cCore.INSTANCE.getMasterLanguageString("Fecha entrada") + "\n" + cDBInOut.GetLastInOutDateTime(cMainObject.INSTANCE.getUSUARIO(), true));
                    ((TextView) findViewById(R.id.userInOutInfo)).setTextColor(csl);


                } else {
                    ((TextView) findViewById(R.id.userInOutInfo)).setText(cCore.INSTANCE.getMasterLanguageString("Fecha salida") + "\n" + cDBInOut.GetLastInOutDateTime(cMainObject.INSTANCE.getUSUARIO(), true));
                    ((TextView) findViewById(R.id.userInOutInfo)).setTextColor(csl);


                }
            } else {
                ((TextView) findViewById(R.id.userInOutInfo)).setVisibility(View.GONE);
            }

            findViewById(R.id.userImage).setVisibility(View.VISIBLE);
            findViewById(R.id.userName).setVisibility(View.VISIBLE);
            findViewById(R.id.userKind).setVisibility(View.VISIBLE);

            findViewById(R.id.backUserLayout).setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_user_region_main_menu_selector", ""));

            int iMenuSelector = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_selector", "");

            findViewById(R.id.buttonSalesLayout).setBackgroundResource(iMenuSelector);
            findViewById(R.id.buttonReportsLayout).setBackgroundResource(iMenuSelector);
            findViewById(R.id.buttonDailyLayout).setBackgroundResource(iMenuSelector);

            styleMenuButton((ImageView) findViewById(R.id.buttonSalesImage), (TextView) findViewById(R.id.buttonSalesCaption), (TextView) findViewById(R.id.buttonSalesSubCaption));
            styleMenuButton((ImageView) findViewById(R.id.buttonReportsImage), (TextView) findViewById(R.id.buttonReportsCaption), (TextView) findViewById(R.id.buttonReportsSubCaption));
            styleMenuButton((ImageView) findViewById(R.id.buttonDailyImage), (TextView) findViewById(R.id.buttonDailyCaption), (TextView) findViewById(R.id.buttonDailySubCaption));

            ((ImageView) findViewById(R.id.buttonSalesImage)).setImageResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_venta", ""));
            ((ImageView) findViewById(R.id.buttonReportsImage)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_estadisticas", ""));
            ((ImageView) findViewById(R.id.buttonDailyImage)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_cierre", ""));

            ((TextView) findViewById(R.id.buttonSalesCaption)).setText(cCommon.getLanguageString(R.string.Vender).toUpperCase());
            ((TextView) findViewById(R.id.buttonReportsCaption)).setText(cCommon.getLanguageString(R.string.Estadisticas).toUpperCase());
            ((TextView) findViewById(R.id.buttonDailyCaption)).setText(cCommon.getLanguageString(R.string.Arquear).toUpperCase());

            ((TextView) findViewById(R.id.buttonSalesSubCaption)).setText(cCommon.getLanguageString(R.string.Vender1));
            ((TextView) findViewById(R.id.buttonReportsSubCaption)).setText(cCommon.getLanguageString(R.string.Estadisticas1));
            ((TextView) findViewById(R.id.buttonDailySubCaption)).setText(cCommon.getLanguageString(R.string.Arquear1));

            findViewById(R.id.backUserLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.frameButtonsUpper).setVisibility(View.VISIBLE);

            findViewById(R.id.buttonSalesLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonDailyLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonReportsLayout).setVisibility(View.VISIBLE);

            // Configuration and documents buttons are styled and shown only on landscape screens
            // that are not cash registers.
            if (!pBasics.isDisplayPortrait() && !pBasics.isLandscapeCashRegister()) {
                if (findViewById(R.id.buttonConfigurationLayout) != null) {
                    findViewById(R.id.buttonConfigurationLayout).setBackgroundResource(iMenuSelector);
                }
                if (findViewById(R.id.buttonDocumentsLayout) != null) {
                    findViewById(R.id.buttonDocumentsLayout).setBackgroundResource(iMenuSelector);
                }
                if (findViewById(R.id.buttonConfigurationImage) != null) {
                    styleMenuButton((ImageView) findViewById(R.id.buttonConfigurationImage), (TextView) findViewById(R.id.buttonConfigurationCaption), (TextView) findViewById(R.id.buttonConfigurationSubCaption));
                }
                if (findViewById(R.id.buttonDocumentsImage) != null) {
                    styleMenuButton((ImageView) findViewById(R.id.buttonDocumentsImage), (TextView) findViewById(R.id.buttonDocumentsCaption), (TextView) findViewById(R.id.buttonDocumentsSubCaption));
                }
                if (findViewById(R.id.buttonConfigurationImage) != null) {
                    ((ImageView) findViewById(R.id.buttonConfigurationImage)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_configurar", ""));
                }
                if (findViewById(R.id.buttonDocumentsImage) != null) {
                    ((ImageView) findViewById(R.id.buttonDocumentsImage)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_document", ""));
                }
                if (findViewById(R.id.buttonConfigurationCaption) != null) {
                    ((TextView) findViewById(R.id.buttonConfigurationCaption)).setText(cCommon.getLanguageString(R.string.Configuracion).toUpperCase());
                }
                if (findViewById(R.id.buttonDocumentsCaption) != null) {
                    ((TextView) findViewById(R.id.buttonDocumentsCaption)).setText(cCommon.getLanguageString(R.string.Documentos).toUpperCase());
                }
                if (findViewById(R.id.buttonConfigurationSubCaption) != null) {
                    ((TextView) findViewById(R.id.buttonConfigurationSubCaption)).setText(cCommon.getLanguageString(R.string.Configurar1));
                }
                if (findViewById(R.id.buttonDocumentsSubCaption) != null) {
                    ((TextView) findViewById(R.id.buttonDocumentsSubCaption)).setText(cCommon.getLanguageString(R.string.Documentos1));
                }

                if (findViewById(R.id.buttonConfigurationLayout) != null) {
                    findViewById(R.id.buttonConfigurationLayout).setVisibility(View.VISIBLE);
                }
                if (findViewById(R.id.buttonDocumentsLayout) != null) {
                    findViewById(R.id.buttonDocumentsLayout).setVisibility(View.VISIBLE);
                }
            }

            // Exceeded core limits disable sales, cash, reports and documents, and leave
            // configuration as it was.
            if (cCommon.isCoreLimitationExceeded(true)) {
                disableSalesButton();
                disableDailyButton();
                disableReportsButton();
                disableDocumentsButton();
            } else {
                // With the Belgium fiscal engine the ADMIN user cannot sell; other users can.
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                    if (cMainObject.INSTANCE.getUSUARIO().equals("ADMIN")) {
                        disableSalesButton();
                    } else {
                        enableSalesButton();
                    }
                } else {
                    enableSalesButton();
                }

                if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                    disableReportsButton();
                    disableDocumentsButton();
                } else {
                    String minimaGestionAlmacen = "";
                    try {
                        minimaGestionAlmacen = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
                    } catch (Exception exx) {
                    }

                    // Reports need the statistics permission and TIPOINSTALACION "1". A config
                    // read that throws leaves the value empty, which disables reports.
                    if ((cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ESTADISTICAS)) && pBasics.isEquals("1", minimaGestionAlmacen)) {
                        enableReportsButton();
                    } else {
                        disableReportsButton();
                    }
                    // Documents also need TIPOINSTALACION "1", documents enabled and the purchases
                    // permission. The license must be non-core or include the stocks upgrade.
                    if ((pBasics.isEquals("1", minimaGestionAlmacen) && cCommon.IsDocumentsEnabled() && (!cLicenseManager.isLicenseCore() || cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.stocks_upgrade)) && cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COMPRAS))) {
                        enableDocumentsButton();
                    } else {
                        disableDocumentsButton();
                    }
                }

                if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CIERRE_CAJA))
                    enableDailyButton();
                else
                    disableDailyButton();

                if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CONFIGURACION))
                    enableConfigButton();
                else
                    disableConfigButton();
            }
        }
    }

    public void showDocumentsOptions() {

        if (checkDefaultCurrency() == false) return;

        // The training or normal connection is chosen before pDocuments opens with request 15.
        cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());
        Intent intent = new Intent(this, pDocuments.class);
        startActivityForResult(intent, 15);
    }

    public interface AllLicensesCallback {
        void checked();
    }

    public interface CompletionCallback {
        void completed();
    }

    public interface ZReportCallback {
        void completed();
    }

    public void doTesting() {
        Calendar desde = Calendar.getInstance();
        desde.set(2022, 2, 26);
        desde.set(Calendar.HOUR_OF_DAY, 0);
        desde.set(Calendar.MINUTE, 0);
        desde.set(Calendar.SECOND, 0);

        Date startMonday = new Date();
        startMonday.setTime(desde.getTime().getTime());

        Calendar sunday = Calendar.getInstance();
        sunday.set(2022, 2, 26);
        sunday.set(Calendar.HOUR_OF_DAY, 23);
        sunday.set(Calendar.MINUTE, 59);
        sunday.set(Calendar.SECOND, 59);

        Date endSunday = new Date();
        endSunday.setTime(sunday.getTime().getTime());

        cZReport.AdjustRange(startMonday, endSunday);

        pBasics.getFieldFromDate(startMonday);
        pBasics.getFieldFromDate(endSunday);
    }

    /**
     * Treated as granted without Bluetooth or below Android 12, where BLUETOOTH_CONNECT is not a
     * runtime permission.
     */
    public boolean bluetoothPermissionAlreadyGranted() {
        if (!cMainObject.INSTANCE.getHasBluetooth()) return true;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) return true;
        return ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }
    public boolean bluetoothScanPermissionAlreadyGranted() {
        if (!cMainObject.INSTANCE.getHasBluetooth()) return true;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) return true;
        return ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }
    public boolean readPhoneStatePermissionAlreadyGranted() {
        if (psCommon.currentPragma.pragmaKind != pPragma.PragmaKindEnum.selvorix_ecr_market) return true;
        return ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With requestPermissions false location is not required; otherwise either coarse or fine is
     * enough.
     */
    public boolean locationPermissionsAlreadyGranted(boolean requestPermissions) {
        if (!requestPermissions) return true;
        boolean aLocationGranted = false;
        boolean bLocationGranted = false;

        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) ==
                PackageManager.PERMISSION_GRANTED) {
            aLocationGranted = true;
        }
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) ==
                PackageManager.PERMISSION_GRANTED) {
            bLocationGranted = true;
        }
        return (aLocationGranted || bLocationGranted);
    }

    /**
     * Returns false for a bad index or arrays of different length, so callers then treat the entry
     * as a non-location permission.
     */
    public final boolean isLocationPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, int index) {
        if (permissions.length == grantResults.length && index >= 0 && index < permissions.length) {
            String permission = permissions[index];
            return permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return false;
    }

    /**
     * Gate before the start-up flow continues. Android 13 and later require camera, phone state
     * and notifications; earlier releases require storage and camera with phone state. Location
     * when requested and Bluetooth also count. When all are granted it continues through
     * continueResumeAfterPermissions. Otherwise it asks once per session, with request code 1 when
     * starting up and 0 otherwise, and onRequestPermissionsResult resumes the flow.
     */
    @SuppressLint("NewApi")
    public void continueResume(boolean startingUp, boolean requestPermissions) {
        cMainObject.INSTANCE.isPermissionsAlreadyRequested();

        pBasics.TestAndCreateInnerDirectory();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                    && locationPermissionsAlreadyGranted(requestPermissions) && bluetoothPermissionAlreadyGranted()
                    && bluetoothScanPermissionAlreadyGranted() && readPhoneStatePermissionAlreadyGranted()) {
                // Overlay
                if (pSecondDisplayDiscovery.Companion.isSecondDisplayAttached() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        return;
                    }
                    continueResumeAfterPermissions(startingUp);
                    return;
                }
                continueResumeAfterPermissions(startingUp);
                return;
            }

            // On Android 13 and later, once permissions were asked this session, a missing
            // permission stops the flow here until a later resume.
            cMainObject.INSTANCE.isRequestingPermissions();
            cMainObject.INSTANCE.setRequestingPermissions(true);
            if (!cMainObject.INSTANCE.isPermissionsAlreadyRequested()) {
                // make a list of permissions which are required
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                if (cMainObject.INSTANCE.getHasBluetooth()) {
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                }
                if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_ecr_market) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (requestPermissions) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                // have to request the permissions.
                ActivityCompat.requestPermissions
                        (this, permissions.toArray(new String[0]), startingUp ? 1 : 0);
            }
            return;
        }

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
          && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
          && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
          && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
          && locationPermissionsAlreadyGranted(requestPermissions) && bluetoothPermissionAlreadyGranted()
          && bluetoothScanPermissionAlreadyGranted() && readPhoneStatePermissionAlreadyGranted()) {
            // Overlay
            if (pSecondDisplayDiscovery.Companion.isSecondDisplayAttached() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                    return;
                }
                continueResumeAfterPermissions(startingUp);
                return;
            }
            continueResumeAfterPermissions(startingUp);
            return;
        }

        cMainObject.INSTANCE.isRequestingPermissions();
        cMainObject.INSTANCE.setRequestingPermissions(true);
        // Below Android 13, once permissions were asked this session, the flow goes on to the
        // overlay check and continues even if some are missing.
        if (!cMainObject.INSTANCE.isPermissionsAlreadyRequested()) {
            // make a list of permissions which are required
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            if (cMainObject.INSTANCE.getHasBluetooth()) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_ecr_market) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requestPermissions) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // have to request the permissions.
            ActivityCompat.requestPermissions
                    (this, permissions.toArray(new String[0]), startingUp ? 1 : 0);
            return;
        }

        // Overlay
        if (pSecondDisplayDiscovery.Companion.isSecondDisplayAttached() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                return;
            }
            continueResumeAfterPermissions(startingUp);
            return;
        }

        continueResumeAfterPermissions(startingUp);
    }

    /**
     * Continues the start-up or resume step, then asks to ignore battery optimizations, which
     * opens a system dialog unless already granted.
     */
    public void continueResumeAfterPermissions(boolean startingUp) {
        continueResumeAfterFileAccess(startingUp);
        checkBatteryOptimizations();
    }

    /**
     * The location warning flag lives in the app's private preferences, written with commit so it
     * is on disk before the next check.
     */
    public final void clearLocationWarningPref() {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("SELVORIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.remove("disable_warning_for_location");
        e.commit();
    }
    public final void saveLocationWarningDisabled() {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("SELVORIX", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("disable_warning_for_location", true);
        e.commit();
    }
    public final boolean isLocationWarningDisabled() {
        SharedPreferences p = cMainObject.INSTANCE.getContext().getSharedPreferences("SELVORIX", Context.MODE_PRIVATE);
        return p.getBoolean("disable_warning_for_location", false);
    }

    public final void autoLoginFromCallback(boolean ok) {
        doAutoLogin();
    }

    /**
     * Stamps lastZCheck and completes at once unless several conditions hold: sequences
     * initialised, a user logged in, a local connection, and USE_INFORMEZ "A". Only then does
     * USE_INFORMEZAUTO decide. When it is "A", cZReport closes all reports, and
     * CloseAllReportsListener shows progress and calls sendZReports, which ends by calling
     * completionCallback.
     */
    public void checkZClosing(ZReportCallback completionCallback) {
        lastZCheck = new Date();

        if (cSequence.isInitialized == false) {
            zClosePending = false;
            if (completionCallback!=null)
                completionCallback.completed();
        } else if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO())) {
            zClosePending = false;
            if (completionCallback!=null)
                completionCallback.completed();
        } else if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            zClosePending = false;
            if (completionCallback!=null)
                completionCallback.completed();
        } else {
            boolean isAutomatico = false;
            String uti = fpConfigData.getConfig("CLNT", "USE_INFORMEZ");
            String uta = fpConfigData.getConfig("CLNT", "USE_INFORMEZAUTO");

            if (pBasics.isEquals("A", uti)) {
                // The reports are closed here only when USE_INFORMEZAUTO is "A" (automatic), as
                // the parameters screen stores it; "M" leaves them to the manual close.
                isAutomatico = pBasics.isEquals("A", uta);
                if (isAutomatico) {
                    cZReport.CloseAllZReports(false, new CloseAllReportsListener(this, completionCallback));
                } else {
                    zClosePending = false;
                    if (completionCallback!=null)
                        completionCallback.completed();
                }
            } else {
                zClosePending = false;
                if (completionCallback != null)
                    completionCallback.completed();
            }
        }
    }

    /**
     * Stores now in pBasics field format as LastBackupDate, which sinceDays reads back.
     */
    public void saveLastBackupNow(){
        SharedPreferences sp = cMainObject.INSTANCE.getContext().getSharedPreferences("backupdef", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Date date = new Date();
        String sdate = pBasics.getFieldFromDate(date);

        editor.putString("LastBackupDate", sdate);
        editor.commit();
    }

    /**
     * Non-local connections sync first. With withSync set, auto-login follows the sync, and the
     * socket client starts or restarts. Local connections start the server (Core) and log in directly.
     */
    public void showIfServerLinked (boolean withSync) {
        if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            if (withSync) {
                SyncData.perform(true, false, true, dataAcquired -> syncCloudThenAutoLogin(dataAcquired));
            } else {
                SyncData.perform(true, false, false, pMainMenu::doNothingBoolean);
            }
            // Started right after the sync is requested, without waiting for it; a connected
            // client is left alone.
            startSocketsClientService();
        } else {
            startService(new Intent(this, Core.class));
            // Local connections start the Core service before logging in.
            doAutoLogin();
        }
    }

    /**
     * Only for payment gateways using pre-authorisation. It counts charged tickets (Estado "A")
     * with pre-authorised payments in state "A" or "T" charged at least 5 days ago, in the main
     * and training databases. It shows one alert if either has any.
     */
    public void pendingPreAuth () {
        if (isPosAuthPreAuth()) {
            // The cutoff is now minus 5 days, inserted between the two query parts. Example: run
            // on 10 March, it matches FechaCobro up to 5 March at the current time.
            String query = DateFieldStringBuilder.buildDateString(addDays(new Date(), -5),
                    new StringBuilder("SELECT COUNT(*) FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro <= '"),
                    "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");

            boolean isOK;
            fpGenericDataSource dsMain = ReadOnlyDataSourceOpener.open(null, "main", true, query);
            // An empty or null count leaves isOK false; a read error is caught and also counts as
            // none.
            if (dsMain.getCursor().getCount() > 0 && !CursorNullChecker.isCursorNull(dsMain, 0)) {
                try {
                    isOK = dsMain.getCursor().getInt(0) > 0;
                } catch (Exception exx) {
                    isOK = false;
                }
            } else {
                isOK = false;
            }

            dsMain.closeDataConnection();
            dsMain.destroy();

            fpGenericDataSource dsSecondary = new fpGenericDataSource(null);
            dsSecondary.setConnectionId("training");
            dsSecondary.setIsReadOnly(true);
            dsSecondary.setQuery(query);
            dsSecondary.activateDataConnection();
            // The training database can only turn the result true, never back to false.
            if (dsSecondary.getCursor().getCount() > 0 && !CursorNullChecker.isCursorNull(dsSecondary, 0)) {
                try {
                    if (dsSecondary.getCursor().getInt(0) > 0) isOK = true;
                } catch (Exception exx) {
                }
            }
            dsSecondary.closeDataConnection();
            dsSecondary.destroy();

            if (isOK) {
                MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.HAY_PREAUTH_OLD_PENDING),
                        pMainMenu.this, MessageBox.MessageBoxKind.Alert);
                mb.RunNoModal();
            }
        }
    }

    /**
     * Loads the configured payment gateway and builds its exporter from device code and port. It
     * returns true unless onlyPreAuth is Never, and false when either is missing.
     */
    public boolean isPosAuthPreAuth() {
        boolean bRet=false;

        final fpBaseDevice device = dDevices.loadDevicePaymentGateway();
        if (device != null) {
            cExporterPaymentSkeleton eSkeleton = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(), device.getPort());
            if (eSkeleton != null) {
                bRet = eSkeleton.onlyPreAuth() != pEnum.preAuthEnum.Never;
            }
        }
        return bRet;
    }

    /**
     * Cash registers use 15/12 sp for caption and subcaption, screens up to 5.5 inches use 15/12
     * dp, and larger screens 18/14 dp. Pressed text turns white; otherwise the theme's main and
     * secondary description colors apply.
     */
    public final void styleMenuButton(ImageView image, TextView caption, TextView subcaption) {
        if (pBasics.isLandscapeCashRegister()) {
            caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            caption.setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.NORMAL);

            subcaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else if (pBasics.screenInches <= 5.5) {
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            caption.setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.NORMAL);

            subcaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            caption.setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.NORMAL);

            subcaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_pressed},
                new int[] { android.R.attr.state_pressed},
        };

        int[] colors = new int[] {
                cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "mainmenumaindescription", ""),
                Color.WHITE,
        };

        ColorStateList csl = new ColorStateList(states, colors);
        ColorStateList csl2 = new ColorStateList(states, new int[] {cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "mainmenusecondarydescription", ""), Color.WHITE,});

        caption.setTextColor(csl);
        subcaption.setTextColor(csl2);

        subcaption.setSingleLine(false);
    }

    public final void onBackUserClicked(View view) {
        openUserLogin(false);
    }

    /**
     * Sales path. It matches openJourney, except that reopening a locked journey also needs
     * REOPEN_CLOSED_JOURNEY in the region data, and an I/O error shows IO_ERROR. Success continues
     * to the loyalty checks. A new console logger sample starts first.
     */
    public final void openJourney2() {
        pLoggerConsole.startNewSample();
        cCommon.LAST_STOCKS_AVAILABLE = null;

        cDBTicket.cCommOpenJourney cComm = new cDBTicket.cCommOpenJourney();
        cComm.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {
                    switch (cCore.INSTANCE.getConnectionKind()) {
                        case windows:
                        case android:
                            cZReport.CanEnterNewSalesOnlyMessages(true, false);
                            break;
                        case local:
                            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_REOPENJORNADA))
                                cZReport.CanEnterNewSalesOnlyMessages(true, false);
                            else {
                                if (fpRegionData.getConfigBoolean("REOPEN_CLOSED_JOURNEY"))
                                    cZReport.CanEnterNewSalesOnlyMessages(true, true);
                                else
                                    cZReport.CanEnterNewSalesOnlyMessages(true, false);
                            }
                            break;
                    }
                } else if (result == syTickets.syResult.syMAXRECEIPTS) {
                    pMessage.ShowMessage(pMainMenu.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.MAX_RECEIPTS), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {

                        }
                    });

                } else if (result == syTickets.syResult.syERROR) {
                    pMessage.ShowMessage(pMainMenu.this,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("IO_ERROR"),
                            pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {

                                }
                            }
                    );
                } else {
                    invokeCheckLoyalty(pMainMenu.this);
                }
            }
        });
        cComm.execute(null);
    }

    /**
     * Any exception from dismiss is ignored and the field is nulled anyway, so the next progress
     * event creates a new dialog.
     */
    public final void dismissProgressDialog() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /**
     * The first call creates the dialog with the report name; later calls only update its message.
     */
    public final void showZClosingProgress(String reportName) {
        ProgressDialog dialog = progressDialog;
        if (dialog == null) {
            progressDialog = ProgressDialogIndeterminate.newInstance(this,
                    psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                    psCommon.INSTANCE.getMasterLanguageString("PleaseWaitCierreZ___") + " (" + reportName + ")",
                    psCommon.currentPragma.indeterminateColor);
            return;
        }
        dialog.setMessage(psCommon.INSTANCE.getMasterLanguageString("PleaseWaitCierreZ___") + " (" + reportName + ")");
    }

    public final void showStartingView() {
        mISMINIVIEW = true;
        createContent(R.layout.fpos_mainmenu_starting, "");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.fposMainMenuStartingLayout);
        if (psCommon.currentPragma.isNewImage) {
            switch (psCommon.currentPragma.variant) {
                case white:
                    layout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitysplashbackgroundcolor_white", ""));
                    break;
                default:
                    layout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitysplashbackgroundcolor", ""));
                    break;
            }
        } else {
            layout.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));
        }
        MountCabecera(this, (LinearLayout) findViewById(R.id.menu_cabecera));
    }

    /**
     * Prints the closed cash part only when the answer is OK.
     */
    public final void askPrintClosedCashPart(String caja, int codigo) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_imprimir_el_parte_de_caja_cerrado_),
                this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
                        if (dialogResult != pQuestion.DialogResult.OK) return;
                        cDBTicket.cDBGetXPrinter cComm = new cDBTicket.cDBGetXPrinter();
                        cComm.execute(caja, codigo);
                    }
                });
    }

    public void checkBatteryOptimizations() {
        String packageName = this.getPackageName();
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(packageName))
            return;
        else requestIgnoreBatteryOptimizations(packageName, this);
    }

    public void requestIgnoreBatteryOptimizations(String packageName, Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * On Android 11 and later without all-files access, opens the settings page with request 10100
     * and re-checks when it returns. This repeats until access is granted, and only then fires the
     * callback. Earlier releases continue at once.
     */
    public void checkFileAccessPermission(ICheckAllFileAccessPermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                setOnFullFileAccessCallback(new OnFullFileAccessCallback() {
                    @Override
                    public void completed(int resultCode, Intent data) {
                        checkFileAccessPermission(callback);
                    }
                });
                startActivityForResult(intent, 10100);
            } else {
                if (callback != null) callback.checked();
            }
        } else {
            if (callback != null) callback.checked();
        }
    }
    public interface ICheckAllFileAccessPermissionCallback {
        void checked();
    }

    public void continueResumeAfterFileAccess(boolean startingUp) {
        // Start-up goes through language and EULA; a later resume only restarts the Z timer and
        // pre-auth check.
        if (startingUp) {
            checkLanguageThenEula();
        } else {
            continueResumeAfterFirstTime();
        }
    }

    /**
     * Only with a user logged in. It replaces any timer with one that first fires after 1 s and
     * then every 20 minutes (1000*20*60 = 1,200,000 ms). Each tick posts a Z check 2 s later,
     * skipped while the menu is paused or when the last check was within 5 s. Old
     * pre-authorisations are checked once here.
     */
    public void continueResumeAfterFirstTime() {
        if (pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO())) {
            if (checkTimer != null) {
                checkTimer.purge();
                checkTimer.cancel();
                checkTimer = null;
            }
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ISACTIVITYRUNNING) return;
                            if (lastZCheck == null) {
                                lastZCheck = new Date();
                                zClosePending = true;
                                checkZClosing(null);
                            } else {
                                if ((Clock.currentTimeMillis() - lastZCheck.getTime()) > 5 * 1000) {
                                    lastZCheck = new Date();
                                    zClosePending = true;
                                    checkZClosing(null);
                                }
                            }
                        }
                    }, 2000);
                }
            }, 1000, 1000 * 20 * 60);

            pendingPreAuth();
        }
    }

    /**
     * Only when the cloud is configured and its setup link is alive. rightLater pulls cloud data
     * after 500 ms; otherwise pending commits are enqueued after 500 ms.
     */
    public void checkPendingCommits(boolean rightLater) {
        if (((cCloudCommon.isConfigured()) && (cCloudCommon.isSetupLinkAlive()))) {
            if (rightLater) {
                new Handler(Looper.getMainLooper()).postDelayed(pMainMenu::pullCloudData, 500);
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> cCloudPush.checkEnqueueCommits(), 500);
        }
    }

    /**
     * Starts a ClientThread once. If a thread exists but the client is disconnected, it interrupts
     * that thread, disconnects and starts a fresh one; a connected client is left running.
     */
    public void startSocketsClientService() {
        if (socketThread == null) {
            socketThread = new Thread(new ClientThread());
            socketThread.start();
        } else {
            if (!ClientServiceV2.Companion.getConnected()) {
                socketThread.interrupt();
                socketThread = null;
                ClientServiceV2.Companion.disconnect();

                socketThread = new Thread(new ClientThread());
                socketThread.start();
            }
        }
    }

    /**
     * Interrupts the thread and disconnects the client only if a thread was started.
     */
    public void stopSocketsClientService() {
        if (socketThread != null) {
            socketThread.interrupt();
            socketThread = null;
            ClientServiceV2.Companion.disconnect();
        }
    }

    /**
     * Grid adapter for six app shortcuts. Icon size is a tenth of display height in portrait and a
     * seventh in landscape. Example: 1920 px portrait gives 192 px; 1080 px landscape gives 154
     * px.
     */
    public class AppsMenuAdapter extends BaseAdapter {

        public Drawable[] drawables;
        public String[] captions;
        public String[] subCaptions;
        /**
         * Needs one entry per drawable; all six start enabled.
         */
        public Boolean[] lEnabled = new Boolean[]{true, true, true, true, true, true,};
        public Context context;
        public int iconSize;

        public AppsMenuAdapter(Context context) {
            this.context = context;

            Display display = pMainMenu.this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            if (IsDisplayPortrait())
                iconSize = (int) (size.y/10.0);
            else
                iconSize = (int) (size.y/7.0);
            SetAsPad();
        }

        public void SetAsPad() {
            drawables = new Drawable[]{
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_web_browser", ""),
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_email2_reader", ""),
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_file_explorer", ""),
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_remote", ""),
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_android_settings", ""),
                    cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "menu_regresar", ""),
            };

            captions = new String[]{
                    cCommon.getLanguageString(R.string.MENU_WEB),
                    cCommon.getLanguageString(R.string.MENU_EMAIL),
                    cCommon.getLanguageString(R.string.MENU_FILEEXPLORER),
                    cCommon.getLanguageString(R.string.MENU_REMOTE),
                    cCommon.getLanguageString(R.string.ANDROID_SETTINGS),
                    cCommon.getLanguageString(R.string.MENU_VOLVER),
            };

            subCaptions = new String[]{
                    cCommon.getLanguageString(R.string.MENU_WEB1),
                    cCommon.getLanguageString(R.string.MENU_EMAIL1),
                    cCommon.getLanguageString(R.string.MENU_FILEEXPLORER1),
                    cCommon.getLanguageString(R.string.MENU_REMOTE1),
                    cCommon.getLanguageString(R.string.ANDROID_SETTINGS1),
                    cCommon.getLanguageString(R.string.MENU_VOLVER1),
            };
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public Object getItem(int position) {
            return drawables[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"NewApi", "NewApi"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) pMainMenu.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.menu_item, parent, false);

            ((TextView) rowView.findViewById(R.id.menu_item_textmain)).setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "mainmenumaindescription", ""));
            ((TextView) rowView.findViewById(R.id.menu_item_textaux)).setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "mainmenusecondarydescription", ""));

            ((TextView) rowView.findViewById(R.id.menu_item_textmain)).setText(captions[position].toUpperCase());
            if (cMainObject.INSTANCE.getTf_Bold() != null)
                ((TextView) rowView.findViewById(R.id.menu_item_textmain)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            ((TextView) rowView.findViewById(R.id.menu_item_textaux)).setText(subCaptions[position]);
            if (cMainObject.INSTANCE.getTf_Normal() != null)
                ((TextView) rowView.findViewById(R.id.menu_item_textaux)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

            ((ImageView) rowView.findViewById(R.id.menu_item_image)).setImageDrawable(drawables[position]);

            if (((ImageView) rowView.findViewById(R.id.menu_item_image)).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams aux = (RelativeLayout.LayoutParams) ((ImageView) rowView.findViewById(R.id.menu_item_image)).getLayoutParams();
                aux.width = iconSize;
                aux.height = iconSize;
                ((ImageView) rowView.findViewById(R.id.menu_item_image)).setLayoutParams(aux);
            } else {
                LinearLayout.LayoutParams aux = (LinearLayout.LayoutParams) ((ImageView) rowView.findViewById(R.id.menu_item_image)).getLayoutParams();
                aux.width = iconSize;
                aux.height = iconSize;
                ((ImageView) rowView.findViewById(R.id.menu_item_image)).setLayoutParams(aux);
            }

            ((ImageView) rowView.findViewById(R.id.menu_item_image)).setImageDrawable(drawables[position]);

            rowView.setEnabled(lEnabled[position]);
            rowView.setClickable(!lEnabled[position]);

            // When pBasics.isPlus30() is true setAlpha dims disabled rows to 0.3. Otherwise a
            // zero-length AlphaAnimation kept with fillAfter gives the same look.
            boolean gingerReady = pBasics.isPlus30();
            if (gingerReady) {
                if (lEnabled[position]) {
                    rowView.setAlpha(1.0F);
                } else {
                    rowView.setAlpha(0.3F);
                }
            } else {
                AlphaAnimation out = null;
                if (lEnabled[position]) {
                    out = new AlphaAnimation(1.0F, 1.0F);
                    out.setDuration(0);
                    out.setFillAfter(true);
                } else {
                    out = new AlphaAnimation(0.3F, 0.3F);
                    out.setDuration(0);
                    out.setFillAfter(true);
                }
                rowView.startAnimation(out);
            }

            return rowView;
        }
    }

    /**
     * Holds the menu weakly so pending Z closing does not keep a destroyed menu alive, dropping
     * events once it is gone. Progress and completion are posted to the main looper before
     * touching views.
     */
    public static class CloseAllReportsListener implements cZReport.OnZReportsClosed {

        private final WeakReference<pMainMenu> activityRef;
        private final ZReportCallback completionCallback;

        public CloseAllReportsListener(pMainMenu activity, ZReportCallback callback) {
            activityRef = new WeakReference<>(activity);
            completionCallback = callback;
        }

        @Override
        public void onProgress(String reportName) {
            pMainMenu thisActivity = activityRef.get();
            if (thisActivity == null) return;

            new Handler(Looper.getMainLooper()).post(() -> invokeShowZClosingProgress(thisActivity, reportName));
        }

        @Override
        public void onCompleted(ArrayList<String> zPositiveXMLFiles, ArrayList<Integer> zPositiveIDs) {
            pMainMenu thisActivity = activityRef.get();
            if (thisActivity == null) return;

            new Handler(Looper.getMainLooper()).post(() -> invokeSendZReports(thisActivity, zPositiveXMLFiles, zPositiveIDs, completionCallback));
        }
    }

    /**
     * Ok and Neutral dispatch a cloud backup and close the reports with its success flag. Cancel
     * closes with null, so no backup line appears. Any other result does nothing, and completion
     * is never called.
     */
    public static class BackupDialogResult implements MessageBox.OnDialogResult {

        private final WeakReference<pMainMenu> activityRef;
        private final ArrayList<String> zPositiveXMLFiles;
        private final ArrayList<Integer> zPositiveIDs;
        private final ZReportCallback completionCallback;

        public BackupDialogResult(pMainMenu context, ArrayList<String> books, ArrayList<Integer> requestCodes, ZReportCallback callback) {
            activityRef = new WeakReference<>(context);
            zPositiveXMLFiles = books;
            zPositiveIDs = requestCodes;
            completionCallback = callback;
        }

        private void finishAfterCopyToBackup(boolean okFlag) {
            pMainMenu thisActivity = activityRef.get();
            if (thisActivity == null) return;

            // Posted to the main looper because the backup completion callback may arrive off the
            // UI thread, and closeZReports shows a dialog.
            new Handler(thisActivity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invokeCloseZReports(thisActivity, zPositiveXMLFiles, zPositiveIDs, okFlag, completionCallback);
                }
            });
        }

        @Override
        public void onResult(Object sender, MessageBox.DialogResult result) {
            pMainMenu thisActivity = activityRef.get();
            if (thisActivity == null) return;

            switch (result) {
                case Neutral:
                case Ok:
                    cCloudBackupDispatcher.dispatchData(new cCloudBackupDispatcher.onDispatchBackupDataCompletedCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            finishAfterCopyToBackup(success);
                        }
                    }, true, true, false);
                    break;
                case Cancel:
                    // Si se hace clic en "Cancelar", cierra de todos modos
                    new Handler(thisActivity.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            invokeCloseZReports(thisActivity, zPositiveXMLFiles, zPositiveIDs, null, completionCallback);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
