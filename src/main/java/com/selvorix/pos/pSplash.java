/*
 * Drives the startup screen of the point-of-sale app. It builds a themed splash view, runs the
 * cConfigure background task, and then runs a series of asynchronous checks before ending with an
 * activity result. onResume posts ensureConfigured once, which leads through
 * startConfigurationTask to cConfigure. That task waits on a latch until its SD card prompt is
 * settled, initializes in the background, and on success warms up the payment device, loads
 * languages and calls executeAssistant. Each check (region, bundles, cloud enrollment, license
 * restrictions, programming mode, currency, price levels) takes a callback that carries the next
 * step, so the order lives in those callbacks; some mandatory checks kill the process instead of
 * calling back. Startup ends in finishSplash with result 1, with result 0 on the failure and
 * unfinished-assistant paths, or with an app restart after the assistant completes.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pSecondDisplay;
import com.selvorix.base.common.pSecondDisplayDiscovery;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.pos.assist.aImport;
import com.selvorix.pos.bundles.cBundlesPopup;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.bundles.marketplaces.agora.cAgora;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.cBulkRemoteExcel;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.licensemgr.cStoreLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

public final class pSplash extends cGenericActivity {

    /**
     * The running configuration task, kept so onDestroy can release its latch. It is null until
     * startConfigurationTask creates it, and each later call to that method replaces it.
     */
    protected cConfigure CSIN;
    public TextView versionLabel;
    public TextView statusText;
    public ImageView advanceImage;
    public ImageView logoImage;
    public Button enterButton;
    /**
     * Transparent busy overlay opened by cConfigure.preExecuteContinue and destroyed once the
     * assistant step reports true. It stays null if the activity was already destroyed at that
     * point or if showing the overlay threw.
     */
    public inoutBusy busyDialog;
    /**
     * Guards onResume so the delayed configuration check is posted only on the first resume. Later
     * resumes, such as the return from the assistant, do not start startup again.
     */
    public boolean splashScheduled = false;

    /**
     * These static accessors and forwarders let code that holds only a pSplash reference reach
     * these members; the cConfigure progress handler and the delayed Runnable in onResume use
     * them. Each one just forwards to the instance.
     */
    public static TextView getStatusText(pSplash splash) {
        return splash.statusText;
    }

    public static ImageView getAdvanceImage(pSplash splash) {
        return splash.advanceImage;
    }

    public static void runInitialSync(pSplash splash) {
        splash.runInitialSyncStep();
    }

    public static void callProceedAfterLicenseCheck(pSplash splash, AssistantCallback callback, boolean flag) {
        splash.proceedAfterLicenseCheck(callback, flag);
    }

    public static void runConfigurationCheck(pSplash splash) {
        splash.ensureConfigured();
    }

    public static void callRunImport(pSplash splash, String path, String file, ImportCallback callback) {
        splash.runImport(path, file, callback);
    }

    public static void callCheckBundles(pSplash splash, boolean flag, BundleCallback callback) {
        splash.checkBundles(flag, callback);
    }

    public static void callCheckCloudEnrollment(pSplash splash, CloudCallback callback) {
        splash.checkCloudEnrollment(callback);
    }

    public static void callOpenAssistant(pSplash splash) {
        splash.openAssistant();
    }

    private void setScreenView() {
        boolean isMultiIcon;
        int drawableId;

        this.setContentView(R.layout.splash_fpos);
        View splash = findViewById(R.id.splash);
        // The white variant reads the key ending in _white and every other variant reads the plain
        // key. Every theme lookup in this method passes an empty string as its third argument.
        int bgColor = switch (psCommon.currentPragma.variant) {
            case white -> cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashbackgroundcolor_white", "");
            default -> cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashbackgroundcolor", "");
        };

        splash.setBackgroundColor(bgColor);

        // Launcher builds hide the lower system bar over the splash root view.
        if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
            pBasics.hideLowerBar(this, splash);
        }


        // Shows a scale visor in its layout slot. Both actions are empty because the splash holds
        // no product or weight state to react to.
        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new cGenericActivity.IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {
            }

            @Override
            public void weightChanged() {
            }
        });



        versionLabel = findViewById(R.id.splash_version);
        versionLabel.setLayoutParams(
                cInterface.adjustSplashLiteralTopMargin(
                        cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                        (RelativeLayout.LayoutParams) versionLabel.getLayoutParams()
                )
        );
        versionLabel.setTypeface(psCommon.INSTANCE.getTf_Normal());
        int labelColor = switch (psCommon.currentPragma.variant) {
            case white -> cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashtextcolor_white", "");
            default -> cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashtextcolor", "");
        };

        versionLabel.setTextColor(labelColor);



        advanceImage = findViewById(R.id.splash_avance_img);

        // On landscape cash registers the progress image is capped at 75 dp, which leaves room for
        // the wide logo margins set further down.
        if (pBasics.isLandscapeCashRegister()) {
            int maxHeight = pBasics.DPtoPixels(75);
            advanceImage.setMaxHeight(maxHeight);
        }

        logoImage = findViewById(R.id.splash_logotipo);

        isMultiIcon = psCommon.currentPragma.isMultiIcon;

        // Multi-icon builds form the key from the icon name; a name of blue, for example, gives
        // logosplash_blue. If the id is 0, the image from the layout stays in place. The 10 dp
        // bottom margin is applied either way.
        if (isMultiIcon) {
            String iconFileName = psCommon.currentPragma.getMultiIconName();
            drawableId = cInterface.getDrawableElementAsResource(
                    cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                    "logosplash_" + iconFileName,
                    ""
            );
            if (drawableId != 0 && logoImage != null) {
                logoImage.setImageResource(drawableId);
            }
            if (logoImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
                params.bottomMargin = pBasics.DPtoPixels(10);
            }
        } else {
            // Without multi-icon, the key depends on variant and kind: white uses
            // logosplash_color, the vne market kind uses logosplash_vne, and everything else uses
            // logosplash. If the theme has no such resource (id 0), the logomenu drawable is shown
            // instead.
            drawableId = switch (psCommon.currentPragma.variant) {
                case white -> cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logosplash_color", "");
                default -> {
                    if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_vne_market) {
                        yield cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logosplash_vne", "");
                    }
                    yield cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logosplash", "");
                }
            };
            if (drawableId != 0) {
                logoImage.setImageResource(drawableId);
            } else {
                Drawable logoDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logomenu", "");
                logoImage.setImageDrawable(logoDrawable);
            }
        }



        // Landscape cash registers get 10 dp top and bottom margins and 160 dp side margins around
        // the logo. On other devices, screens of 5 inches or less get only a 10 dp top margin.
        if (pBasics.isLandscapeCashRegister()) {
            int margin10 = pBasics.DPtoPixels(10);
            int margin160 = pBasics.DPtoPixels(160);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            params.topMargin = margin10;
            params.bottomMargin = margin10;
            params.leftMargin = margin160;
            params.rightMargin = margin160;
        } else if (pBasics.screenInches <= 5.0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            params.topMargin = pBasics.DPtoPixels(10);
        }

        // The matching variant fills the sub-logo slot with its own drawable. If that drawable is
        // null, the slot keeps what the layout defines. On screens up to 5.5 inches, the slot
        // moves up with a 10 dp top margin.
        switch (psCommon.currentPragma.variant) {
            case calnovia:
                ImageView landingCalnoViaLogo = (ImageView) findViewById(R.id.splash_sublogotipo);
                Drawable splashCalnoViaLogo = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_calnovia", "");
                if (splashCalnoViaLogo != null)
                    landingCalnoViaLogo.setImageDrawable(splashCalnoViaLogo);

                if (pBasics.screenInches <= 5.5) {
                    RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) landingCalnoViaLogo.getLayoutParams());
                    lp.topMargin = pBasics.DPtoPixels(10);
                }
                break;
        }

        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_sabadell:
                ImageView landingSabadellLogo = (ImageView) findViewById(R.id.splash_sublogotipo);
                Drawable splashSabadellLogo = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_sabadell", "");
                if (splashSabadellLogo != null)
                    landingSabadellLogo.setImageDrawable(splashSabadellLogo);
                if (pBasics.screenInches <= 5.5) {
                    RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) landingSabadellLogo.getLayoutParams());
                    lp.topMargin = pBasics.DPtoPixels(10);
                }
                break;
        }


        enterButton = findViewById(R.id.splash_entrar);
        enterButton.setTypeface(psCommon.INSTANCE.getTf_Bold());
        cMain myApp = (cMain) getApplicationContext();
        // The language decides the word order. If isVersionBeforeBuild is true for the locale's
        // language the label reads like "Version 5.2"; otherwise it reads "5.2 Version". The
        // localized word comes from R.string.Version.
        final String appVersion = cCommon.isVersionBeforeBuild( this.getResources().getConfiguration().locale.getLanguage()) ? cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion() : cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version);
        versionLabel.setText(appVersion);
        // Enter goes straight to executeMain. onCreate hides this button right after
        // setScreenView, so it can only be pressed if other code shows it again.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeMain();
            }
        });

        // isMultiIcon is reused here to hold the advertising flag. An advertising build of the
        // listed kind inflates its advertising layout into the slot, an advertising build of any
        // other kind leaves the slot as it is, and a non-advertising build hides the slot.
        isMultiIcon = psCommon.currentPragma.isAdvertising;

        if (isMultiIcon) {
            switch (psCommon.currentPragma.pragmaKind) {
                case veripos:
                    ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View advertiment = inflater.inflate(R.layout.advertising_veripos, null);
                    ((LinearLayout) findViewById(R.id.advertising_layout)).addView(advertiment);
                    break;
            }
        } else {
            findViewById(R.id.advertising_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Completion handler for runImport. On success it creates the default ECR user and reloads
     * languages before showing the success message. On failure it shows an error message. In both
     * cases the callback runs when the user closes the message, not before.
     */
    public final void onImportResult(ImportCallback callback, Boolean success) {
        if (success) {
            cDBUsers.createDefaultEcrUser();
            pSplash splash = this;
            cSequence.initializeLanguages((languagesInitialized) -> splash.showImportSuccess(callback, languagesInitialized));
        } else {
            pMessage.ShowMessage(
                    this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.IMPORTACIONFAILURE),
                    pEnum.MessageKind.Error,
                    () -> {
                        if (callback != null)
                            callback.completed();
                    });
        }
    }

    /**
     * Delegates the restart to the application object. It is reached after the assistant returns
     * with the wizard marked complete.
     */
    public final void restartApp() {
        cMain app = (cMain) getApplicationContext();
        app.RestartApp(this);
    }

    /**
     * Fetches license properties and posts the callback to the main looper, so the callback runs
     * on the main thread whatever thread reports completion. When useSimpleProgress is false, an
     * indeterminate progress dialog stays up for the duration and is dismissed just before the
     * callback.
     */
    public final void loadLicenseProperties(boolean useSimpleProgress, LicensePropertiesCallback callback) {
        if (useSimpleProgress) {
            cLicenseManager.getLicenseProperties(
                    () -> new Handler(Looper.getMainLooper()).post(
                            () -> {
                                if (callback != null)
                                    callback.completed();
                            }));
        } else {
            final ProgressDialog progress = ProgressDialogIndeterminate.newInstance(
                    this,
                    psCommon.INSTANCE.getMasterLanguageString("Procesando____"),
                    psCommon.INSTANCE.getMasterLanguageString("PleaseWaitLicenseInfo___"),
                    psCommon.currentPragma.indeterminateColor);

            cLicenseManager.getLicenseProperties(
                    () -> new Handler(Looper.getMainLooper()).post(
                            () -> {
                                progress.dismiss();
                                if (callback != null)
                                    callback.completed();
                            }));
        }
    }

    /**
     * Only bundled builds show the bundle popup; other builds pass straight through with true. In
     * the popup result, a selection yields true. With no selection and shouldExitOnFailure set,
     * the process is killed unless an active subscribed bundle already exists, in which case the
     * result is true. With no selection and the flag clear, the result is false. Example: flag
     * true, popup cancelled, no active bundle, so the process ends and the callback never runs.
     */
    public final void checkBundles(boolean shouldExitOnFailure, BundleCallback callback) {
        if (psCommon.currentPragma.isBundled) {
            cBundlesPopup.runPopup(
                    true,
                    cBundlesWrapper.resolveProject(),
                    this,
                    (bundleSelected) -> {
                        if (bundleSelected) {
                            if (callback != null)
                                callback.completed(true);
                        } else if (shouldExitOnFailure) {
                            if (cBundlesWrapper.getActiveSubscribedBundle() == null)
                                android.os.Process.killProcess(android.os.Process.myPid());
                            else {
                                if (callback != null)
                                    callback.completed(true);
                            }
                        } else {
                            if (callback != null)
                                callback.completed(false);
                        }
                    });
        } else {
            if (callback != null)
                callback.completed(true);
        }
    }

    public final void checkCloudEnrollment(CloudCallback callback) {
        if (psCommon.currentPragma.cloudEnrollmentMandatory) {
            Boolean doccloudcheck = false;

            if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION")) && !cLicenseManager.isDemo())
                doccloudcheck = true;
            if (psCommon.currentPragma.askForCloudInAdvance && !cLicenseManager.isDemo())
                doccloudcheck = true;

            if (doccloudcheck) {
                cCloudSelector.showSelector(this, !cCloudCommon.isSetupLinkAlive(), (cloudSelected) -> {
                    if (cloudSelected) {
                        if (callback != null)
                            callback.completed(true);
                    } else
                        android.os.Process.killProcess(android.os.Process.myPid());
                });
            } else {
                if (callback != null)
                    callback.completed(true);
            }
        } else {
            if (callback != null)
                callback.completed(true);
        }
    }

    public final void checkRegion(boolean shouldExitOnFailure, BundleCallback callback) {
        if (psCommon.currentPragma.isBundled || psCommon.currentPragma.askForRegionInAdvance) {
            cRegionSelector.showSelector(this, shouldExitOnFailure, (regionSelected) -> {
                if (regionSelected) {
                    if (callback != null)
                        callback.completed(true);
                } else {
                    if (pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "REGION"))) {
                        if (callback != null)
                            callback.completed(true);
                    } else
                        android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            if (callback != null)
                callback.completed(true);
        }
    }

    /**
     * Sets the current user to ADMIN and starts pAssist with request code 2. Case 2 in
     * onActivityResult handles the return, so the two values must stay the same.
     */
    public final void openAssistant() {
        cMainObject.INSTANCE.setUSUARIO("ADMIN");
        startActivityForResult(new Intent(this, pAssist.class), 2);
    }

    /**
     * Both routes end in region and bundle checks. Non-CLI builds first list cloud backups for an
     * initial install, then sync, check region, check bundles and import ECR data. CLI builds sync
     * right away, then check region, check bundles and open the assistant.
     */
    public final void runInitialSyncStep() {
        if (!psCommon.currentPragma.isCli) {
            pBackupRestoreCLOUD.listBackupsForInitialInstallation(this,
                    this::syncThenCheckRegion);
        } else {
            pSplash splash = this;
            cCommon.PerformInformationSync(true, splash::startRegionCheck, true);
        }
    }

    /**
     * Only the ECR market kind offers to import starter data. Every other kind, and any answer
     * other than OK, calls the callback straight away.
     */
    public final void importEcrInitialData(ImportCallback callback) {
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_ecr_market:
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.ecr_fill_initial_data),
                        this,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object param, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    // The file follows CLNT/REGION: "2" selects
                                    // ecr_canary_islands.xls, and any other value selects
                                    // ecr_spain.xls.
                                    String fileName = pBasics.isEquals("2", fpConfigData.getConfig("CLNT", "REGION")) ? "ecr_canary_islands.xls" : "ecr_spain.xls";
                                    runImport(
                                            "assets://",
                                            fileName,
                                            ()  -> {
                                                if (callback != null)
                                                    callback.completed();
                                            });
                                } else {
                                    if (callback != null)
                                        callback.completed();

                                }
                            }
                        });
                break;
            default:
                if (callback != null)
                    callback.completed();
                break;
        }
    }

    /**
     * Loads license properties without a progress dialog, then runs checkLicenseRestrictions with
     * the same callback and flag.
     */
    public final void proceedAfterLicenseCheck(AssistantCallback callback, boolean calledFromAssistant) {
        loadLicenseProperties(
                true,
                () -> checkLicenseRestrictions(callback, calledFromAssistant));
    }

    //Cambiar de programacion a operativa o de operativa a programacion
    public void checkProgrammingMode(SimpleCallback callback) {
        // Acts only when the wizard flag is "S" and programming mode is on. If TIPOINSTALACION is
        // "1", a two-button question is shown and ProgrammingModeListener gets the answer. Any
        // other terminal gets an alert and goes on when it closes. In every other case the
        // callback runs immediately.
        String setupCompleted = fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO");
        String terminalType = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");

        if (pBasics.isEquals("S", setupCompleted)) {
            if (fpConfigData.isProgrammingMode()) {
                if (pBasics.isEquals("1", terminalType)) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.change_to_production_mode), this,
                            cCommon.getLanguageString(R.string.button_programming_mode), cCommon.getLanguageString(R.string.button_production_mode), new ProgrammingModeListener(this, callback));
                } else {
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.programming_mode_on_secondary), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (callback != null)
                                        callback.completed();
                                }
                            }
                    );
                }
            } else if (callback != null)
                callback.completed();
        } else if (callback != null)
            callback.completed();
    }

    /**
     * Goes on at once when sales price levels exist. Otherwise it shows an alert and, when that
     * closes, posts the callback to the main looper. That branch calls the callback without a null
     * check, so it expects a non-null one.
     */
    public void checkSalesPriceLevels(SimpleCallback callback) {
        if (cCommon.isSalesPriceLevelsCreated()) {
            if (callback != null)
                callback.completed();
        } else {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.NO_SALES_PRICELEVELS), pEnum.MessageKind.Alert, () ->
                            new Handler(Looper.getMainLooper()).post(
                                    () -> callback.completed()));
        }
    }

    /**
     * Builds an enabled Custom toolbar action wired to the activity's shared actionListener, with
     * the ticket line stored in infoExtra.
     */
    public fpAction createAction(String code, String title, Drawable bitmap, sdTicketLine line) {

        final fpAction action = new fpAction();
        action.setCode(code);
        action.setCaption(title);
        action.setIsEnabled(true);
        action.setBitmapResource(bitmap);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(actionListener);
        action.infoExtra = line;
        return action;

    }

    /**
     * Same as ensureConfigured.
     */
    public final void checkConfiguration() {
        ensureConfigured();
    }

    /**
     * If the app is not yet configured and the device is unknown both to pCompliant and to
     * pBasics, setup goes through StartConfigForResult. A recognised device is marked configured
     * by writing CONFIGURED=true to the languagedef preferences, then goes straight to
     * startConfigurationTask, as an already configured install does.
     */
    public final void ensureConfigured() {
        if (!cCommon.IsConfigured()) {
            psCommon.INSTANCE.isExtendedLog();
            if (pCompliant.getDeviceIdentifier() == pCompliant.InternalDeviceEnum.Unknown
                    && !pBasics.isKnownDevice()) {
                StartConfigForResult();
            } else {
                SharedPreferences settings = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("CONFIGURED", true);
                // commit writes synchronously, so the flag is stored before the configuration task
                // starts.
                editor.commit();
                startConfigurationTask();
            }
        } else
            startConfigurationTask();
    }

    /**
     * A payments device of the checked type first fetches a unique id, and LicenseCallback carries
     * the assistant callback on from there. Every other device goes straight to
     * executeAssistantContinue.
     */
    public void executeAssistant(AssistantCallback callback) {
        if (pBasics.isSelnedexPaymentsDevice()) {
            cAgora.Companion.getUniqueId(
                    new LicenseCallback(this, callback)
            );
        } else
            executeAssistantContinue(callback);
    }

    /**
     * If the wizard is not finished, license acquisition from the serial starts and the callback
     * gets false right away. onAssistantCompleted therefore skips executeMain, and
     * onLicenseAcquired drives the rest. If the wizard is finished, cloud enrollment is checked
     * first; then bundled builds check subscriptions and other builds check license restrictions.
     */
    public void executeAssistantContinue(AssistantCallback callback) {
        if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
            pSplash splash = this;
            cLicenseManager.acquireLicenseFromSerial((licenseResult) -> splash.onLicenseAcquired(licenseResult));

            if (callback != null)
                callback.completed(false);
        } else {
            if (psCommon.currentPragma.isBundled) {
                pSplash splash = this;
                checkCloudEnrollment((cloudSelected) -> splash.onBundleCloudCheck(callback, cloudSelected));
            } else {
                pSplash splash = this;
                checkCloudEnrollment((cloudSelected) -> splash.onCloudEnrolled(callback, cloudSelected));
            }
        }
    }

    /**
     * Syncs the alert sound, then shows a welcome on a configured customer display and continues
     * once the welcome completes. With no display, or if the call throws, it goes on to
     * executeMainFinal directly.
     */
    public void executeMain() {
        cCommon.SyncAlertSound();
        fpDeviceCustomerDisplay customerDisplay = dDevices.loadDeviceCustomerDisplay();

        if (customerDisplay != null) {
            try {
                customerDisplay.Command_ShowWelcome("",
                        pBasics.debrandString("Tillmark", cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()),
                        cCommon.GetVersion(),
                        this, new fpDeviceCustomerDisplay.IWelcomeCompletedCallback() {
                            @Override
                            public void completed() {
                                executeMainFinal();
                            }
                        });
            } catch (Exception exc) {
                executeMainFinal();
            }
        } else
            executeMainFinal();
    }

    /**
     * Runs finalChecks, then checkProgrammingStep, which ends in finishSplash.
     */
    public void executeMainFinal() {
        pSplash activity = this;
        activity.finalChecks(activity::checkProgrammingStep);
    }

    /**
     * Only finishes this activity; the process keeps running, unlike the killProcess paths
     * elsewhere.
     */
    public void exitApplication() {
        finish();
    }

    public final void startConfigurationTask() {
        // Si el equipo es "onlyInBatteryPowered" volvemos a leer la información
        if (cMainObject.INSTANCE.getCurrentPragma().onlyInBatteryPowered && !FillBatteryInfo().BatteryIsPresent) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.equiponovalido), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            // Returning here skips the handy-terminal check, so only one error dialog opens.
            return;
        }
        if (fpConfigData.CORE_GetOnlyHandy() && cLicenseManager.isLicenseCore() && !pBasics.isHandyTerminal()) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.onlyhandy), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            // The new task runs on the thread pool executor, so it does not wait behind other
            // AsyncTasks on the default serial executor.
            CSIN = new cConfigure();
            CSIN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    /**
     * Applies only once the wizard flag is "S". A blank CLNT/DIVISA shows an alert and then still
     * checks price levels, so a missing currency warns but does not block. If the wizard is not
     * complete, the callback runs at once.
     */
    public void finalChecks(SimpleCallback callback) {
        String wizardCompleted = fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO");
        pSplash splash = this;

        if (pBasics.isEquals("S", wizardCompleted)) {
            String currencyCode = fpConfigData.getConfig("CLNT", "DIVISA");
            if (!pBasics.isNotNullAndEmpty(currencyCode)) {
                pMessage.ShowMessage(this,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.NO_DEFAULT_CURRENCY),
                        pEnum.MessageKind.Alert,
                        () -> splash.onCurrencyMissing(callback));
            } else {
                splash.checkSalesPriceLevels(callback);
            }
        } else if (callback != null) {
            callback.completed();
        }
    }

    /**
     * Called from onCreate and on every window focus change, which restores the flags after
     * dialogs or system UI take focus.
     */
    public final void applyImmersiveMode() {
        switch (psCommon.currentPragma.pragmaKind) {
            case maestro_kiosk:
            case kiosk_beta:
            case kiosk_market:
            case selvorix_ecr_market:
                // These legacy SYSTEM_UI_FLAG bits give a sticky immersive, fullscreen layout with
                // hidden navigation. Only the kiosk and ECR kinds listed above get it.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
        }
    }

    /**
     * Builds a one-element import request with Mode 4 and ImportMode FullClear for the given path
     * and file, then executes it. Completion comes back through onImportResult, which receives the
     * same callback.
     */
    public final void runImport(String path, String file, ImportCallback callback) {
        final aImport.cCallImport callImport = new aImport.cCallImport();
        callImport.theContext = this;
        pSplash splash = this;
        callImport.setOnTaskCompleted((import_result) -> splash.onImportResult(callback, import_result));
        aImport.cCallImportInfo[] infos = new aImport.cCallImportInfo[1];
        aImport.cCallImportInfo info = new aImport.cCallImportInfo();
        info.Path = path;
        info.File = file;
        info.Mode = 4;
        info.ImportMode = cBulkRemoteExcel.ImportModeEnum.FullClear;
        infos[0] = info;
        callImport.execute(infos);
    }

    /**
     * Last step of the non-CLI first-install route; SplashCompletionCallback receives the end of
     * the ECR import step.
     */
    public final void runEcrDataImport() {
        importEcrInitialData(new SplashCompletionCallback(this));
    }

    /**
     * Goes on only when the bundle check returns true. The import is posted to the main looper, so
     * it starts after this callback returns.
     */
    public final void onBundlePopupResult(boolean isValid) {
        if (isValid) {
            pSplash splash = this;
            new Handler(Looper.getMainLooper()).post(splash::runEcrDataImport);
        }
    }

    /**
     * Despite its name, this handles the region result in the non-CLI route. checkRegion only
     * passes true, and bundles are then checked with exit-on-failure set.
     */
    public final void onSubscriptionChecked(boolean isValid) {
        if (isValid) {
            pSplash splash = this;
            splash.checkBundles(true, splash::onBundlePopupResult);
        }
    }

    /**
     * Region step of the non-CLI route, reached after the information sync.
     */
    public final void checkRegionStep() {
        pSplash splash = this;
        splash.checkRegion(true, splash::onSubscriptionChecked);
    }

    /**
     * Runs after the backup listing; it syncs with the same two true flags the CLI route uses,
     * then checks region.
     */
    public final void syncThenCheckRegion() {
        pSplash splash = this;
        cCommon.PerformInformationSync(true, splash::checkRegionStep, true);
    }

    /**
     * Same as openAssistant.
     */
    public final void openAssistantNow() {
        openAssistant();
    }

    /**
     * End of the CLI route. On true, opening the assistant is posted to the main looper; false
     * stops here with nothing more shown.
     */
    public final void onBundleResultOpenAssistant(boolean isValid) {
        if (isValid) {
            pSplash splash = this;
            new Handler(Looper.getMainLooper()).post(splash::openAssistant);
        }
    }

    /**
     * Request 2 is the assistant started by openAssistant. Request 1 marks the install configured
     * and starts the configuration task, as ensureConfigured does for recognised devices. Requests
     * 1002 and 1001 continue the cloud selector flow, and any other request goes to the base
     * class.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 2: {
                // If the wizard is still unfinished, the splash ends with result 0. If it is
                // finished, an information message is shown and closing it restarts the app.
                if (!pBasics.isEquals(fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO"), "S")) {
                    setResult(0, this.getIntent());
                    finish();
                } else {
                    pSplash activity = this;
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information, 5, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            activity.restartApp();
                        }
                    });
                }
                break;
            }
            case 1: {
                SharedPreferences settings = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("CONFIGURED", true);
                editor.commit();
                startConfigurationTask();
                break;
            }
            case 1002:
                psCommon.INSTANCE.isExtendedLog();
                // The nested callbacks fix the order: cloud license properties first, then store
                // license properties for the selected store, and only then are the selector
                // elements activated and synced to the cloud.
                GetCloudLicenseProperties.getProperties(false, new GetCloudLicenseProperties.ICloudLicensePropertiesCallback() {
                    @Override
                    public void completed(boolean cloudSelected) {
                        cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(), new cLicenseManager.OnPropertiesAcquired() {
                            @Override
                            public void acquiredEvent() {
                                cCloudSelector.activateElements();
                                cCloudSelector.doSynToCloud(pSplash.this, pSplash.this);
                            }
                        });
                    }
                });

                break;
            case 1001:
                cCloudSelector.activateElements();
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        psCommon.INSTANCE.isExtendedLog();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. TAG and device setup run before super.onCreate, and setScreenView must
     * run before the enter button and status text are touched. The application is initialized only
     * if that has not happened yet, so recreating the splash does not repeat it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        cGenericActivity.TAG = "Splash";

        cCommon.initializeAdyenDevice(this);
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstanceState);
        SetTitle(R.string.bienvenido_a_selvorix);
        sHelpCaption = "AYUDA_INDICE";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Splash);

        // Landscape cash registers are locked to landscape before the view is built, so the layout
        // measures against that orientation.
        if (pBasics.isLandscapeCashRegister()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setScreenView();

        // The enter button stays hidden; startup moves on by itself through the delayed check
        // posted in onResume.
        enterButton.setVisibility(View.INVISIBLE);
        if (statusText != null) statusText.setText("");
        SetActionBar();
        cCommon.UpdateContext(this);
        pBasics.setScreenInches(this);
        applyImmersiveMode();

        if (!cMainObject.INSTANCE.getApplicationInitialized()) {
            ((cMain) cMain.getContext()).initializeApplication();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes KEYCODE_BACK, so Back never leaves the splash
        // while startup runs. Every other key goes to the default handling.
        return (keyCode != KeyEvent.KEYCODE_BACK) ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A start still held by the SD card question goes on once the splash is gone.
        if (CSIN != null) CSIN.preExecuted.countDown();
        super.onDestroy();
    }

    /**
     * Refreshes the shared context, reapplies system bar handling for newImage builds when
     * immersive mode is available, and schedules startup once.
     */
    @Override
    public void onResume() {
        cCommon.UpdateContext(this);
        super.onResume();

        switch (psCommon.currentPragma.getImageKind()) {
            case newImage:
                if (psCommon.INSTANCE.getImmersiveAvailable()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        // Before API 30 the legacy flags are used. From API 30 on, the
                        // WindowInsetsController path below replaces them.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    } else {
                        Window wnd = getWindow();
                        View decorView = wnd.getDecorView();

                        // API 30 response to "SYSTEM_UI_FLAG"
                        WindowCompat.setDecorFitsSystemWindows(wnd, false);

                        // From API 30 on, the navigation bar is hidden, swiping shows bars only
                        // briefly, and the status bar takes the theme's action bar color.
                        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), decorView);
                        // Hide the navigation bar
                        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
                        // Set the behavior for showing system bars
                        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        var color = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgroundcolor", "");
                        wnd.setStatusBarColor(color);
                    }
                }
            default:
                break;
        }

        // The flag is set before posting, so a resume during the 1000 ms wait does not post a
        // second run of ensureConfigured.
        if (!splashScheduled) {
            splashScheduled = true;
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runConfigurationCheck(pSplash.this);
                }
            }, 1000L);
        }
    }

    /**
     * Immersive mode is reapplied whether focus was gained or lost.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveMode();
            return;
        }
        applyImmersiveMode();
    }



    /**
     * Region result handler in the CLI route. On true it checks bundles with exit-on-failure set
     * and passes the result to onBundleResultOpenAssistant.
     */
    public final void onBundleCloudCheckStep(boolean cloudCallback) {
        if (cloudCallback) {
            pSplash splash = this;
            splash.checkBundles(true, splash::onBundleResultOpenAssistant);
        }
    }

    /**
     * Runs after the CLI route's information sync.
     */
    public final void startRegionCheck() {
        pSplash splash = this;
        splash.checkRegion(true, splash::onBundleCloudCheckStep);
    }

    /**
     * Applies core license rules in order, and the first failing rule stops startup with a dialog
     * instead of calling back. A forced slave license stops a terminal whose TIPOINSTALACION is
     * not "3". An enabled core server option stops startup when it is not suitable. A handy-only
     * license stops a device over 8 inches. A kiosk license that does not match mini or full kiosk
     * hardware also stops it.
     */
    public final void checkLicenseRestrictions(AssistantCallback callback, boolean calledFromAssistant) {
        if (cLicenseManager.isLicenseCore()) {
            String installationType = fpConfigData.getConfig("CAJA", "TIPOINSTALACION");
            if (cLicenseManager.isCoreSlaveForced() && !pBasics.isEquals("3", installationType)) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.CORE_SLAVE_FORCED_NOT_SLAVE),
                        this,
                        cCommon.getLanguageString(R.string.CORE_SLAVE_FORCED_NOT_SLAVE_ADJUST),
                        cCommon.getLanguageString(R.string.CORE_SLAVE_FORCED_NOT_SLAVE_EXIT),
                        new ClearDataDialogCallback(this, callback, calledFromAssistant));
                return;
            }
        }

        if (cLicenseManager.isLicenseCore() && cLicenseManager.isCoreServerEnabled() && !cLicenseManager.isCoreServerSuitable()) {
            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.SERVEROPTION_NOT_AVAILABLE),
                    this,
                    cCommon.getLanguageString(R.string.SERVEROPTION_NOT_AVAILABLE_CONTINUE),
                    cCommon.getLanguageString(R.string.SERVEROPTION_NOT_AVAILABLE_EXIT),
                    "*HIDE*",
                    new DisableServerDialogCallback(this));
            return;
        }

        // This applies to every license. It runs after the first two rules pass and before the
        // rest, so the export flag is already written even if a later rule stops startup.
        if (!fpConfigData.isStatisticsModuleEnabled()) {
            fpConfigData.setConfig("CLNT", "EXPORT_X_FACTORYCLOUD", "N");
        }

        if (cLicenseManager.isLicenseCore() && pBasics.isPlus8Inch() && cLicenseManager.isCoreHandyForced()) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.LICENSE_ONLY_FOR_HANDY_TERMINALS), pEnum.MessageKind.Error, 10, new ExitAppMessageCallback(this));
            return;
        }

        if (cLicenseManager.isLicenseCore() && psCommon.currentPragma.isKiosk) {
            if (pBasics.isMiniKiosk()) {
                if (!cLicenseManager.isCoreMiniKiosk()) {
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.LICENSE_CORE_NOT_FOR_MINI_KIOSK), pEnum.MessageKind.Error, 10, new ExitAppOnCloseCallback(this));
                    return;
                }
            } else {
                if (!cLicenseManager.isCoreKiosk()) {
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.LICENSE_CORE_NOT_FOR_KIOSK), pEnum.MessageKind.Error, 10, new ExitAppOnDismissCallback(this));
                    return;
                }
            }
        }

        // Devices the core license does not cover are removed. The EDR device goes without the
        // electronic drawer feature. The TEF payment gateway goes without the gateway feature,
        // unless its model code is TEF00040 or TEF00044.
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isCoreElectronicDrawer())
                dDevices.deleteDevice("EDR");
            if (!cLicenseManager.isCorePaymentGateway()) {
                fpBaseDevice device = dDevices.loadDevicePaymentGateway();
                if (device != null) {
                    if ((!pBasics.isEquals(device.getDeviceModel().getDeviceCode(), "TEF00040")) && (!pBasics.isEquals(device.getDeviceModel().getDeviceCode(), "TEF00044")))
                        dDevices.deleteDevice("TEF");
                }
            }
        }

        // Reached only when no rule stopped startup. onCloudEnrolled passes true, so
        // onAssistantCompleted goes on to executeMain.
        if (callback != null)
            callback.completed(calledFromAssistant);
    }

    /**
     * Successful shows a licensed notice and passes control to SplashMessageCallback. Locked
     * removes the license and shows a locked-board error whose closing SplashDialogRestarter
     * handles. Any other result goes on with runInitialSyncStep.
     */
    public final void onLicenseAcquired(cLicenseManager.LicenseAcquiredResult licenseResult) {
        if (licenseResult == cLicenseManager.LicenseAcquiredResult.Successful) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SELVORIX_SERIAL_LICENSED), pEnum.MessageKind.Information, new SplashMessageCallback(this));
        } else if (licenseResult == cLicenseManager.LicenseAcquiredResult.Locked) {
            cLicenseManager.unLicense();
            MessageBox mb = new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SELVORIX_MAINBOARD_LOCKED), this, MessageBox.MessageBoxKind.Error, new SplashDialogRestarter(this));
            mb.RunNoModal();
        } else {
            runInitialSyncStep();
        }
    }

    /**
     * Bundled route after cloud enrollment: it resolves the project, then fetches the current
     * subscriptions for the license, and TrialCheckCallback receives the result together with the
     * assistant callback.
     */
    public final void onBundleCloudCheck(AssistantCallback callback, boolean cloudCallback) {
        if (cloudCallback) {
            cBundlesWrapper.resolveProject();
            cBundlesWrapper.getCurrentSubscriptions(cLicenseManager.getLicense(), true, new TrialCheckCallback(this, callback));
        }
    }

    /**
     * Goes on to the license restriction checks only on true, with calledFromAssistant set to
     * true.
     */
    public final void onCloudEnrolled(AssistantCallback callback, boolean cloudCallback) {
        if (cloudCallback)
            proceedAfterLicenseCheck(callback, true);
    }

    /**
     * Normal end of startup: result 1 marks the completed path, while the failure and
     * unfinished-wizard paths set 0.
     */
    public final void finishSplash() {
        setResult(1, getIntent());
        finish();
    }

    /**
     * Checks programming mode last, and finishSplash runs once that check calls back.
     */
    public final void checkProgrammingStep() {
        pSplash splash = this;
        splash.checkProgrammingMode(splash::finishSplash);
    }

    /**
     * Same as checkSalesPriceLevels.
     */
    public final void checkPriceLevels(SimpleCallback callback) {
        checkSalesPriceLevels(callback);
    }

    /**
     * Runs when the missing-currency alert closes. The price level check is posted to the main
     * looper, so it runs after the alert's callback has returned.
     */
    public final void onCurrencyMissing(SimpleCallback callback) {
        pSplash splash = this;
        new Handler(Looper.getMainLooper()).post(() -> splash.checkSalesPriceLevels(callback));
    }

    /**
     * Shows the import success message; closing it runs the callback if one was given.
     */
    public final void showImportSuccess(ImportCallback callback, boolean languagesInitialized) {
        pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS), pEnum.MessageKind.Information, () -> {
            if (callback != null)
                callback.completed();
        });
    }


    /**
     * Same as the four-argument version, but the later setIsEnabled(enabled) sets the final state,
     * so passing false gives a disabled action.
     */
    public fpAction createAction(String code, String title, Drawable bitmap, sdTicketLine line, boolean enabled) {

        final fpAction action = new fpAction();
        action.setCode(code);
        action.setCaption(title);
        action.setIsEnabled(true);
        action.setBitmapResource(bitmap);
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(actionListener);
        action.setIsEnabled(enabled);
        action.infoExtra = line;
        return action;

    }


    /**
     * Background startup task. onPreExecute runs on the main thread and may leave a question
     * dialog open, so doInBackground blocks on preExecuted until preExecuteContinue or onDestroy
     * counts it down. Progress strings published during cSequence.initialize update the splash in
     * onProgressUpdate, and the integer result decides the outcome in onPostExecute.
     */
    public class cConfigure extends AsyncTask<Context, String, Integer> {
        // Opened by preExecuteContinue, so the databases open only after the SD card question is answered.
        public final java.util.concurrent.CountDownLatch preExecuted = new java.util.concurrent.CountDownLatch(1);

        /**
         * The SD card check matters only when data is set to live on the SD card and no external
         * storage path exists. Beta builds ask whether to go on without the card; OK stores false
         * in ed_sdcard and in the in-memory flags, so this boot and later ones use other storage.
         * Other builds show a notice. Every branch ends in preExecuteContinue.
         */
        @Override
        public void onPreExecute() {
            if (fpGenericCommon.INSTANCE.getOnSDCARD()) {
                if (pExternalStorage.getExternalStoragePath() == null) {

                    if (cMainObject.INSTANCE.getCurrentPragma().isBeta) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.nosdcardquestion), pSplash.this, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object param, pQuestion.DialogResult result) {
                                if (result == pQuestion.DialogResult.OK) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("ed_sdcard", false);
                                    editor.commit();

                                    cPreferences.SDCARD = false;
                                    cPreferences.setLastBootSDCARD(cPreferences.SDCARD);
                                    fpGenericCommon.INSTANCE.setOnSDCARD(false);
                                }
                                preExecuteContinue();
                            }
                        });
                    } else {
                        pMessage.ShowMessage(pSplash.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.nosdcard));
                        preExecuteContinue();
                    }
                } else {
                    preExecuteContinue();
                }
            } else {
                preExecuteContinue();
            }
        }

        /**
         * Records whether a second display is attached and shows the transparent busy overlay
         * unless the activity is already destroyed; any exception while showing it is ignored.
         * Only after that is the background thread released.
         */
        public void preExecuteContinue() {
            var activity = ((Activity) pSplash.this);

            pSecondDisplay.IS_SECOND_DISPLAY_PRESENT = pSecondDisplayDiscovery.Companion.isSecondDisplayAttached();

            try {
                if (!activity.isDestroyed()) {
                    busyDialog = inoutBusy.showTransparent(activity);
                }
            } catch (Exception exc) {

            }
            // Counting down last makes sure the overlay exists before initialization starts in the
            // background.
            preExecuted.countDown();
        }

        /**
         * publishProgress is passed in as the progress sink, and AsyncTask delivers each value to
         * onProgressUpdate on the main thread.
         */
        public final Integer initializeInBackground() {
            return cSequence.initialize(this::publishProgress, getResources());
        }

        @Override
        public Integer doInBackground(Context... params) {
            try {
                // An interrupt while waiting returns -1, which onPostExecute treats as nothing to
                // do.
                preExecuted.await();
            } catch (InterruptedException e) {
                return -1;
            }
            return initializeInBackground();
        }

        /**
         * Result 0 goes on: payment device warm-up, then the card reader and languages, then
         * executeAssistant. Only a true from the assistant step closes the busy overlay and enters
         * executeMain. Result -1 does nothing, and 1 shows a startup failure that ends with result
         * 0. Any other value waits 2000 ms, warms up the payment device and ends with result 0.
         */
        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result == 0) {
                cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal();
                cCommon.warmUpPaymentDevice((Activity) pSplash.this, new cCommon.IWarmUpPaymentDevice() {
                    @Override
                    public void completed() {
                        cSequence.initializeBlueCardReader();
                        cSequence.initializeLanguages((languagesInitialized) -> onLanguagesInitialized(languagesInitialized));
                    }

                    private void onLanguagesInitialized(boolean languagesInitialized) {
                        executeAssistant((assistExecuted) -> onAssistantCompleted(assistExecuted));
                    }

                    private void onAssistantCompleted(boolean assistExecuted) {
                        if (assistExecuted) {
                            inoutBusy.destroy(busyDialog);
                            executeMain();
                        }
                    }
                });
            } else if (result == -1) {
                // nothing to do
            } else if (result == 1) {
                pMessage.ShowMessage((Activity)pSplash.this,
                                      cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                      cCommon.getLanguageString(R.string.falloaliniciarelprograma),
                                      pEnum.MessageKind.Error,
                        () -> cancelAndFinish());
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cCommon.warmUpPaymentDevice((Activity) pSplash.this, new cCommon.IWarmUpPaymentDevice() {
                            @Override
                            public void completed() {
                                setResult(0, getIntent());
                                finish();
                            }
                        });
                    }
                }, 2000);
            }
        }

        public final void cancelAndFinish() {
            setResult(0, getIntent());
            finish();
        }

        /**
         * Only values[0] is used. In newImage builds the status text is set to INITIALIZING once,
         * while it is blank. Other image kinds append each message as a new line of status text.
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            String text = values[0];

            switch (psCommon.currentPragma.getImageKind()) {
                case newImage:
                    if (getStatusText(pSplash.this) != null) {
                        if (!pBasics.isNotNullAndEmpty(statusText.getText().toString()))
                            statusText.setText(psCommon.INSTANCE.getMasterLanguageString("INITIALIZING"));
                    }

                    // The progress image moves through three steps matched against localized
                    // strings: iniciando, bbddconfiguradas and procesofinalizado set
                    // ic_seqrecurso_2, _3 and _4. The white variant always tints the image, and
                    // other variants tint it only when ColorizeSplashIcon is set. Any other text
                    // leaves the image unchanged.
                    if (getAdvanceImage(pSplash.this) != null) {
                        int colorWhite = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashiconcolor_white", "");
                        int colorNormal = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "splashiconcolor", "");
                        boolean colorize = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ColorizeSplashIcon", "");

                        if (pBasics.isEquals(text, cCommon.getLanguageString(R.string.iniciando))) {
                            advanceImage.setImageResource(R.drawable.ic_seqrecurso_2);
                            if (psCommon.currentPragma.variant == pPragma.VariantKindEnum.white)
                                advanceImage.setColorFilter(colorWhite);
                            else {
                                if (colorize)
                                    advanceImage.setColorFilter(colorNormal);
                            }
                        }
                        if (pBasics.isEquals(text, cCommon.getLanguageString(R.string.bbddconfiguradas))) {
                            advanceImage.setImageResource(R.drawable.ic_seqrecurso_3);
                            if (psCommon.currentPragma.variant == pPragma.VariantKindEnum.white)
                                advanceImage.setColorFilter(colorWhite);
                            else {
                                if (colorize)
                                    advanceImage.setColorFilter(colorNormal);
                            }

                        }
                        if (pBasics.isEquals(text, cCommon.getLanguageString(R.string.procesofinalizado))) {
                            advanceImage.setImageResource(R.drawable.ic_seqrecurso_4);
                            if (psCommon.currentPragma.variant == pPragma.VariantKindEnum.white)
                                advanceImage.setColorFilter(colorWhite);
                            else {
                                if (colorize)
                                    advanceImage.setColorFilter(colorNormal);
                            }

                        }
                    }

                    break;
                default:
                    if (getStatusText(pSplash.this) != null) {
                        statusText.setText(statusText.getText().toString() + "\n" + text);
                    }
            }
        }
    }

    /**
     * Callback types for the startup steps. ImportCallback, LicensePropertiesCallback and
     * SimpleCallback only signal completion. The boolean ones say whether the step passed, and the
     * AssistantCallback flag becomes the assistExecuted value read in onPostExecute.
     */
    public interface ImportCallback {
        void completed();
    }

    /**
     * Region results use this type as well, and it is usually supplied as a method reference such
     * as onSubscriptionChecked.
     */
    public interface BundleCallback {
        void completed(boolean bundleCheckFinished);
    }

    public interface LicensePropertiesCallback {
        void completed();
    }

    public interface CloudCallback {
        void completed(boolean cloudCallback);
    }

    public interface AssistantCallback {
        void completed(boolean calledFromAssistant);
    }

    public interface SimpleCallback {
        void completed();
    }
}
