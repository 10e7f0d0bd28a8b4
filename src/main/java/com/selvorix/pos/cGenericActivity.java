package com.selvorix.pos;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.data.fpGenericDataToolBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.sync.cPendingCommits;
import com.selvorix.components.core.DebounceClickListener;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.cloud.system.cCloudPull;
import com.selvorix.pos.cloud.system.cCloudPush;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circleview.CircleView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreInfo;
import com.selvorix.cloud.commons.restful.cRestfulGetUserAvatar;
import com.selvorix.cloud.commons.restful.cRestfulGetUserId;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.components.communications.DeviceStatus;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.updates.Initializer;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.assist.NoOpCallback;
import com.selvorix.pos.bundles.cBundlesPopup;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.database.cDBUsers;
import com.makeramen.roundedimageview.RoundedImageView;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewTreeObserver;
import androidx.core.content.ContextCompat;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.cloud.pCloudMainActivity;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.licensemgr.cLicenseManager;
import java.lang.reflect.Field;
import java.util.List;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.widget.TextViewCompat;
import com.selvorix.base.common.pPragma;
import com.selvorix.pos.components.scale.cScaleVisor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import com.selvorix.base.components.fileexplorer.FileExplorerActivity;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.assist.LanguageStringBuilderAppender;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.pos.components.cAdMob;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.helpers.cSearchReceipts;
import java.text.SimpleDateFormat;
import android.graphics.BitmapFactory;
import android.nfc.NdefRecord;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.forms.fGenerateDemo;
import com.selvorix.pos.forms.fHelp;
import com.selvorix.pos.forms.fWhatsNew;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import java.io.UnsupportedEncodingException;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.BaseContextWrappingDelegate;
import com.bumptech.glide.Glide;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.fpToolBarInterface;
import com.selvorix.pos.commons.persistence.dDevices;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;
import com.selvorix.base.common.pCommonUI;
import com.selvorix.base.common.pImage;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.google.zxing.integration.android.IntentResult;
import android.app.Dialog;
import android.nfc.Tag;
import android.os.Parcelable;
import androidx.core.view.GravityCompat;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.fposFileSelector;
import com.selvorix.base.components.fpEditBaseControl;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.devices.api.generic.nfcAndroid;
import com.selvorix.pos.server.generators.SyncData;
import java.util.TimerTask;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.PopupWindow;
import com.selvorix.base.common.FileUtils;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.components.cMailSender;
import com.selvorix.cloud.commons.restful.cRestfulSendNotificationBatch;
import com.selvorix.pos.helpers.cEmailRecipient;

/**
 * navigationView stays null until createContent runs. For that reason updateDrawerMenu,
 * updateEnrollmentHeader, onPrepareOptionsMenu and the static header helpers all check it first. A
 * screen that never calls createContent still gets the options menu, but it has no drawer and no
 * cloud header.
 */
public class cGenericActivity extends AppCompatActivity
                                    implements NavigationView.OnNavigationItemSelectedListener {
    public static String TAG = "";
    protected static Integer ACTIVITY_CREATE = 0;
    public NavigationView navigationView;
    public Menu ActivityMenu;
    /**
     * Holds the toolbars handed over by the screen. Only autoCreateActionBarElements() reads their
     * actions, and it copies those flagged isTopBarForced into GenericActionBar.
     */
    public fpGenericDataToolBar[] toolBars;
    public Menu DrawerMenu;
    /**
     * When set, inflateMainMenu rebuilds the activity menu through RecreateMenu, and
     * onActivityResult and setActionPicture call ConstructMenu. When it is null, extra items come
     * from fpToolBarInterface.AddNewMenuItems.
     */
    public fpActionBar GenericActionBar;
    public final long baseImageSize = 256L;
    /**
     * ShowHelp uses the sHelpCaption/sHelpBody strings only when both are non-empty. Otherwise it
     * falls back to these two resource ids, which default to 0.
     */
    protected int helpCaption = 0;
    protected int helpBody = 0;
    protected String sHelpCaption = null;
    protected String sHelpBody = null;
    /**
     * When true, onCreate sets FLAG_FORCE_NOT_FULLSCREEN and adjust-resize instead of trying full
     * screen. pCommonUI.byPassFullScreen() still takes precedence over both paths.
     */
    protected boolean forceNotFullScreen = false;
    protected boolean mChangeViewEnabled = false;
    protected boolean mRefreshEnabled = false;
    protected boolean mPrintDataEnabled = false;
    /**
     * Decides how the help item is placed. True pins it to the action bar (SHOW_AS_ACTION_ALWAYS).
     * False lets it move into the overflow when there is no room.
     */
    protected boolean mItemHelpShowMandatory = true;
    /**
     * When true, onCreate does not call enableFullScreen; the status bar is still colorized.
     * onResume and callUpdateFullScreenState still call enableFullScreen whatever this flag says.
     */
    protected boolean mFullScreenSelfManaged = false;
    /**
     * Passed negated as the last argument of every enableFullScreen call, so the default true
     * sends false.
     */
    protected boolean mFullScreenCoordinatorBased = true;
    /**
     * Third argument of enableFullScreen in onCreate, onResume and callUpdateFullScreenState.
     */
    protected boolean mFullScreenForced = false;
    protected boolean NEEDRESTART = false;
    /**
     * Set to true just before the about popup is shown, and back to false by its dismiss callback.
     * While true, IsCloseable returns false and dispatchKeyEvent swallows both the down and the up
     * event of the back key.
     */
    protected boolean IS_SHOWING_ABOUT_US = false;
    protected boolean ALLOW_RESIZE_ON_KEYBOARD = false;
    protected GridView gridActions;
    protected LinearLayout layoutActionsPDA = null;
    /**
     * Caches getSupportActionBar(). SetActionBar configures the bar only while this is null, so
     * later calls do nothing.
     */
    public ActionBar actionBar = null;

    /**
     * Invoked from onActivityResult: request 200 runs the insert action and request 201 runs the
     * edit action, whatever the result code.
     */
    public interface OnDocumentEndAction {
        public void onEndAction();
    }

    /**
     * Receives the raw result code and data of request 10100.
     */
    public interface OnFullFileAccessCallback {
        public void completed(int resultCode, Intent data);
    }

    /**
     * Installed by writeDataToNfc(String, iWriteNFCCallback). onNewIntent calls it with true after
     * a write returns, or with false when the write throws.
     */
    public interface iInternalNFCWriteCallback {
        public void finished(boolean success);
    }

    public File photoFile;
    /**
     * Path that getPath resolved for the last gallery pick (requests 8001 and 8005). It can be
     * null, and then the raw Uri path in imagePath is used instead.
     */
    public String pendingSecondText;
    /**
     * Result manager created in onCreate for this activity. SearchReceipts passes it to
     * cSearchReceipts as its external device result launcher.
     */
    public Object adyenResultManager;
    /**
     * Popup built by showAboutUs. onConfigurationChanged dismisses it and builds it again when it
     * is showing, so the layout follows the new orientation.
     */
    public cAboutUs aboutUsPopup;
    public TextView headerTextView;
    /**
     * Pixel limit used by loadImage and by gallery request 8001. activityBackCallback sets it
     * before each pick: 1024 or 512 for Big, 256 otherwise. Request 8005 ignores it and uses 512.
     */
    public int imageMaxSize = 256;
    /**
     * When true, loadScaledImage skips subsampling and returns a grayscale copy of the full-size
     * decode. Only the BW size turns it on.
     */
    public boolean grayscaleImage = false;
    public cGenericActivity.OnDocumentEndAction onDocumentEditEndAction;
    public cGenericActivity.OnDocumentEndAction onDocumentInsertEndAction;
    public OnFullFileAccessCallback onFullFileAccessCallback;

    public Uri cameraImageUri;
    /**
     * Raw getPath() of the last gallery Uri. It is used as a file path when getPath(Context, Uri)
     * cannot resolve one.
     */
    public String imagePath;

    public View childOfContent;
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams frameLayoutParams;

    public fpEditImage editImage = null;
    public Timer timer = null;
    public long timerPeriod = 60000L;

    public IAddCustomizedMenuElements customizedElementsCallback;

    /**
     * These static wrappers let code that holds only an activity reference refresh the drawer
     * items, the action bar setup or the full-screen state.
     */
    public static void callUpdateDrawerState(cGenericActivity activity) {
        activity.updateDrawerMenu();
    }

    public static void callUpdateActionBarState(cGenericActivity activity) {
        activity.SetActionBar();
    }

    public static void callUpdateFullScreenState(cGenericActivity activity) {
        // Uses the same arguments as onCreate and onResume, so calling it gives the same
        // full-screen mode those apply.
        pCommonUI.Companion.enableFullScreen(activity, true, activity.mFullScreenForced, !activity.mFullScreenCoordinatorBased);
    }

    /**
     * Forwards to updateBundleHeader unchanged.
     */
    public static void refreshBundleHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        updateBundleHeader(activity, drawer, delayTimeClick, navigationView);
    }

    /**
     * Despite the name, this opens the bundles popup: openBundlesPopup checks the UP_BUNDLES
     * permission and shows the popup or a not-authorized message.
     */
    public static void refreshDrawerHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        openBundlesPopup(activity, drawer, delayTimeClick, navigationView);
    }

    // Maps the configured language index to its locale
    public static Locale ForceIdioma(int languageIndex) {
        // The Configuration object only holds the chosen Locale; it is never applied here.
        // getDelegate passes the returned locale to BaseContextWrappingDelegate, which wraps the
        // activity's context with it.
        Configuration configuration = new Configuration();
        // Index 99 is handled outside the switch and yields Portuguese for Cape Verde. Any index
        // with no case (21, negatives, anything above 27) falls to plain English. Examples: 4
        // gives en_GB, 12 gives en_US, 19 gives es_PE.
        if (languageIndex != 99) {
            switch (languageIndex) {
                case 0:
                    configuration.locale = new Locale("es");
                    break;
                case 1:
                    configuration.locale = new Locale("ca");
                    break;
                case 2:
                    configuration.locale = new Locale("gl");
                    break;
                case 3:
                    configuration.locale = new Locale("eu");
                    break;
                case 4:
                    configuration.locale = new Locale("en", "GB");
                    break;
                case 5:
                    configuration.locale = new Locale("fr");
                    break;
                case 6:
                    configuration.locale = new Locale("de");
                    break;
                case 7:
                    configuration.locale = new Locale("it");
                    break;
                case 8:
                    configuration.locale = new Locale("pt");
                    break;
                case 9:
                    configuration.locale = new Locale("zh", "CN");
                    break;
                case 10:
                    configuration.locale = new Locale("nl");
                    break;
                case 11:
                    configuration.locale = new Locale("ru");
                    break;
                case 12:
                    configuration.locale = new Locale("en", "US");
                    break;
                case 13:
                    configuration.locale = new Locale("pt", "BR");
                    break;
                case 14:
                    configuration.locale = new Locale("no");
                    break;
                case 15:
                    configuration.locale = new Locale("iw");
                    break;
                case 16:
                    configuration.locale = new Locale("tr");
                    break;
                case 17:
                    // The Arabic language and country come from pBasics constants instead of
                    // literals.
                    configuration.locale = new Locale(pBasics.ARABIAN_LANGUAGE, pBasics.ARABIAN_COUNTRY);
                    break;
                case 18:
                    configuration.locale = new Locale("ja");
                    break;
                case 19:
                    configuration.locale = new Locale("es", "PE");
                    break;
                case 20:
                    configuration.locale = new Locale("en", "AU");
                    break;
                case 22:
                    configuration.locale = new Locale("da");
                    break;
                case 23:
                    configuration.locale = new Locale("in");
                    break;
                case 24:
                    configuration.locale = new Locale("zh", "TW");
                    break;
                case 25:
                    configuration.locale = new Locale("th", "US");
                    break;
                case 26:
                    configuration.locale = new Locale("ko", "KR");
                    break;
                case 27:
                    configuration.locale = new Locale("sk", "SK");
                    break;
                default:
                    configuration.locale = new Locale("en");
                    break;
            }
        } else {
            configuration.locale = new Locale("pt", "CV");
        }
        // Runs on every call, so number formats are rebuilt each time a locale is resolved. The
        // returned locale does not depend on this call.
        cCommon.InitializeDecimalFormatsWithRegion();
        return configuration.locale;
    }

    /**
     * onResume registers this with pPipes.setOnActivityBack, so the components of the screen in
     * front can ask for a gallery pick or a photo. Each size sets imageMaxSize and grayscaleImage
     * before launching, and the result path reads them. A size with no case keeps the previous
     * values.
     */
    public pPipes.OnActivityBack activityBackCallback = new pPipes.OnActivityBack () {
        @Override
        public void GetGalleryPicture(pEnum.imageSize sizeType) {
            // Big allows 1024 px from the gallery but only 512 from the camera (see TakePhoto). BW
            // keeps 256 and turns grayscale on, which in loadScaledImage means no subsampling.
            switch (sizeType) {
                case Big: {
                    imageMaxSize = 1024;
                    grayscaleImage = false;
                    break;
                }
                case Normal: {
                    imageMaxSize = 256;
                    grayscaleImage = false;
                    break;
                }
                case BW: {
                    imageMaxSize = 256;
                    grayscaleImage = true;
                    break;
                }
            }
            // Starts a chooser with request code 8001. The image comes back through
            // onActivityResult and pPipes.SetPicture.
            LaunchReadImageFromGallery();
        }

        @Override
        public void TakePhoto(pEnum.imageSize sizeType) {
            // Same mapping as the gallery, except Big caps at 512. The camera result path itself
            // decodes with a 360 target and never reads imageMaxSize.
            switch (sizeType) {
                case Big: {
                    imageMaxSize = 512;
                    grayscaleImage = false;
                    break;
                }
                case Normal: {
                    imageMaxSize = 256;
                    grayscaleImage = false;
                    break;
                }
                case BW: {
                    imageMaxSize = 256;
                    grayscaleImage = true;
                    break;
                }
            }
            // Launches the camera with request 8000 when a camera app resolves the intent;
            // otherwise it calls pPipes.RouteToCamera.
            LaunchTakePicture();
        }
    };

    /**
     * Registered in onResume. TakeBarcode starts the scanner, and the scan result comes back in
     * onActivityResult, where it is parsed by IntentIntegrator and handed to pPipes.SetBarcode.
     */
    public pPipes.OnActivityBarcodeBack barcodeBackCallback = new pPipes.OnActivityBarcodeBack () {
        @Override
        public void TakeBarcode() {
            ShowBarScanner();
        }
    };

    public interface IAddCustomizedMenuElements {
        public void doNow(fpActionBar ab);
    }

    /**
     * writeDataToNfc sets this callback and the value to write. Dismissing the write dialog clears
     * both.
     */
    protected iInternalNFCWriteCallback internalNFCWriteCallback;
    protected String mValueToNFCWrite;

    public static void doNothing() {

    }

    /**
     * While true, a discovered tag is written with mValueToNFCWrite instead of being read by
     * processNfcTag.
     */
    protected boolean mReadNFCForWritting=false;
    /**
     * Every write starts at canceled. Closing the dialog with its cancel button therefore reports
     * canceled, and the write or exit buttons overwrite it with success or error.
     */
    protected nfcCallbackStatus mLastNFCStatus = nfcCallbackStatus.canceled;
    public enum nfcCallbackStatus {
        success,
        error,
        canceled;

        /**
         * Returns a new array on each call, in declaration order, matching values().
         */
        public static nfcCallbackStatus[] getAllStatuses() {
            return new nfcCallbackStatus[] {success, error, canceled};
        }
    }

    /**
     * createNfcDispatchSystem fills the adapter, the pending intent and the filters.
     * enableNfcForegroundDispatch uses them and skips when the adapter is null.
     */
    public NfcAdapter nfcAdapter;
    public PendingIntent nfcPendingIntent;
    public IntentFilter[] nfcIntentFilters;
    /**
     * Created by registerReceivers on each onResume and unregistered in onPause. The field
     * references are kept after unregistering.
     */
    public BroadcastReceiver authorisationReceiver;
    public BroadcastReceiver rebateReceiver;
    public BroadcastReceiver completeReceiver;

    /**
     * Splits on ';' with String.split, so spaces are kept and trailing empty parts are dropped.
     * "a;b" gives [a, b], "a;;b" gives [a, "", b] and "a;b;" gives [a, b]. Null or empty input
     * gives an empty list.
     */
    public static ArrayList<String> GetSendToRecipients(final String recipients) {
        ArrayList<String> retorno=new ArrayList<String>();
        if (pBasics.isNotNullAndEmpty(recipients)) retorno.addAll(Arrays.asList(recipients.split(";")));
        return retorno;
    }

    //region Orientation Routines
    public static Boolean Is1024x768() {
        // Returns the same answer as IsLarge: true only for the LARGE screen-size bucket. No pixel
        // dimensions are read.
        cMainObject MOB = cMainObject.INSTANCE;
        if ((MOB.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
    public static Boolean IsDisplayPortrait() {
        // A value cached in psCommon wins. onCreate, onResume and onConfigurationChanged keep that
        // cache set, so the live configuration is consulted only before any of them has run.
        psCommon common = psCommon.INSTANCE;
        if (common.getLAST_ORIENTATION_PORTRAIT()!=null) {
            return common.getLAST_ORIENTATION_PORTRAIT();
        } else {
            cMainObject MOB = cMainObject.INSTANCE;
            Display display = ((WindowManager) MOB.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation = MOB.getContext().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                if (display.getWidth() > display.getHeight()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else {
                // SQUARE is treated as portrait; landscape and every other value give false.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                    case Configuration.ORIENTATION_SQUARE:
                        return Boolean.TRUE;
                    default:
                        return Boolean.FALSE;
                }
            }
        }

    }
    public static Boolean IsHoneycomb(){
        return Boolean.TRUE;
    }
    public static Boolean IsLarge(){
        // Exact bucket match, so an XLARGE screen is not Large. IsXLarge below works the same way
        // for its bucket.
        cMainObject MOB = cMainObject.INSTANCE;
        return ((MOB.getContext().getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ? Boolean.TRUE : Boolean.FALSE;
    }
    public static Boolean IsXLarge(){
        cMainObject MOB = cMainObject.INSTANCE;
        return ((MOB.getContext().getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? Boolean.TRUE : Boolean.FALSE;
    }
    //endregion

    public static void updateBundleHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        // The header lives in the navigation view and the click closes the drawer, so screens
        // without either return here and show no bundle button.
        if (navigationView == null || drawer == null) {
            return;
        }
        // Index 1 is the extended header that updatePendingCommitsHeader shares. Whichever of the
        // two runs first inflates it. A header at index 0 (built by updateEnrollmentHeader) must
        // already exist, because otherwise the inflated view becomes index 0 and getHeaderView(1)
        // stays null.
        if (navigationView.getHeaderView(1) == null) {
            navigationView.inflateHeaderView(R.layout.generic_activity_navheader_extended);
        }
        View header = navigationView.getHeaderView(1);
        header.findViewById(R.id.buttonBundle)
                .setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,
                "my_closedborderbundles", ""));
        header.findViewById(R.id.buttonBundle).setVisibility(View.VISIBLE);
        // The separator shows only when both buttons are visible. The pending-commits updater runs
        // the same check, so the result is the same whichever ran last.
        if (header.findViewById(R.id.buttonPendingCommits).getVisibility() == View.VISIBLE
                && header.findViewById(R.id.buttonBundle).getVisibility() == View.VISIBLE) {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.GONE);
        }
        // The debounced click closes the drawer first, then opens the popup delayTimeClick ms
        // later (256 from onResume), which gives the drawer time to close.
        header.findViewById(R.id.buttonBundle).setOnClickListener(new DebounceClickListener(clickedView -> {
            if (drawer != null) {
                drawer.closeDrawers();
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // isBundled is read again when the delay ends, not when the listener is set.
                if (psCommon.currentPragma.isBundled) {
                    openBundlesPopup(activity, drawer, delayTimeClick, navigationView);
                }
            }, delayTimeClick);
        }));
        ((TextView) header.findViewById(R.id.nameBundle1)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
        ((TextView) header.findViewById(R.id.nameBundle1))
                .setText(cCommon.getLanguageString("BUNDLE_DRAWER_CAPTION"));
        // The subscription name is wrapped in <b> and put into the localized template with
        // String.format, and Html.fromHtml renders it bold. A template "Plan: %s" with name Basic
        // gives "Plan: <b>Basic</b>", and Basic shows in bold.
        Object[] formatArgs = {"<b>" + cBundlesWrapper.getCurrentSubscriptionBundleName() + "</b>"};
        ((TextView) header.findViewById(R.id.nameBundle2))
                .setText(Html.fromHtml(String.format(cCommon.getLanguageString("BUNDLE_DRAWER_SUBCAPTION"), formatArgs)));
    }

    public static void updatePendingCommitsHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        // Uses the same guards and the same shared header at index 1 as updateBundleHeader. This
        // updater makes its own button visible before the separator check.
        if (navigationView == null || drawer == null) {
            return;
        }
        if (navigationView.getHeaderView(1) == null) {
            navigationView.inflateHeaderView(R.layout.generic_activity_navheader_extended);
        }
        View header = navigationView.getHeaderView(1);
        header.findViewById(R.id.buttonPendingCommits).setVisibility(View.VISIBLE);
        if (header.findViewById(R.id.buttonPendingCommits).getVisibility() == View.VISIBLE
                && header.findViewById(R.id.buttonBundle).getVisibility() == View.VISIBLE) {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.GONE);
        }
        header.findViewById(R.id.buttonPendingCommits)
                .setOnClickListener(new DebounceClickListener(clickedView -> {
            if (drawer != null) {
                drawer.closeDrawers();
            }
            // After the delay, the dismissed state is cleared and a cloud pull starts. The flag
            // tells doProcess whether it was triggered from the main menu.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                cPendingCommits.clearDismiss();
                cCloudPull.doProcess(activity instanceof pMainMenu);
            }, delayTimeClick);
        }));
        ((TextView) header.findViewById(R.id.namePendingCommits1))
                .setTypeface(cMainObject.INSTANCE.getTf_Bold());
        // With pending commits, the second line shows the count through the template's format
        // argument. The return keeps the no-pending texts below from overwriting it.
        if (cPendingCommits.arePendingCommits()) {
            ((TextView) header.findViewById(R.id.namePendingCommits1))
                    .setText(cCommon.getLanguageString("CLOUD_COMMIT_PENDING_1"));
            ((TextView) header.findViewById(R.id.namePendingCommits2))
                    .setText(String.format(cCommon.getLanguageString("CLOUD_COMMIT_PENDING_2"),
                    Integer.valueOf(cPendingCommits.getPendingChangesCount())));
            return;
        }
        ((TextView) header.findViewById(R.id.namePendingCommits1))
                .setText(cCommon.getLanguageString("CLOUD_COMMIT_NOPENDING_1"));
        ((TextView) header.findViewById(R.id.namePendingCommits2))
                .setText(cCommon.getLanguageString("CLOUD_COMMIT_NOPENDING_2"));
    }

    // Depth-first search for the first toolbar view in the hierarchy
    public static ViewGroup findToolbar(ViewGroup parent) {
        // Matches by class name, so framework, support and androidx toolbars are all found without
        // referencing those types. Children are scanned in order and the first match ends the
        // search at every level. Returns null when nothing matches.
        int childCount = parent.getChildCount();
        ViewGroup found = null;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!child.getClass().getName().equals("android.support.v7.widget.Toolbar")
                    && !child.getClass().getName().equals("android.widget.Toolbar")
                    && !child.getClass().getName().equals("androidx.appcompat.widget.Toolbar")) {
                if (child instanceof ViewGroup) {
                    found = findToolbar((ViewGroup) child);
                }
            } else {
                found = (ViewGroup) child;
            }
            if (found != null) {
                return found;
            }
        }
        return found;
    }

    public static String byte2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as
                // FF. For example {0x04, (byte)0xA2} gives "04A2". A null array gives an empty
                // string.
                builder.append(String.format("%02X", Integer.valueOf(bytes[i] & 0xff)));
            }
        }
        return builder.toString();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap returns that same bitmap object. Any other drawable
        // is drawn into a new ARGB_8888 bitmap of its intrinsic size, or into 1x1 when it has
        // none, as a plain color drawable does.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static ViewGroup findActionBar(Activity activity) {
        // Looks up the framework "action_bar" id by name. When the id is 0 or not present in this
        // layout, the toolbar search runs over the whole window root. A Toolbar installed with
        // setSupportActionBar, as createContent does, is found that way.
        int identifier = activity.getResources().getIdentifier("action_bar", "id", "android");
        ViewGroup actionBarView;
        if (identifier != 0) {
            actionBarView = (ViewGroup) activity.findViewById(identifier);
        } else {
            actionBarView = null;
        }
        if (actionBarView == null) {
            return findToolbar((ViewGroup) activity.findViewById(android.R.id.content).getRootView());
        }
        return actionBarView;
    }

    /**
     * getDelegate fills this once and reuses it, so the locale wrapping is built only once per
     * activity instance.
     */
    public AppCompatDelegate appCompatDelegate=null;

    public static void bindCloudSyncStatus(NavigationView navigationView) {
        // Registers with cCloudPush so each push status change is posted to the main thread and
        // recolors the sync dot in header 0. Any exception, such as a header without that dot, is
        // printed and ignored.
        if (navigationView!=null) {
            cCloudPush.setPushStatusCallback(deviceStatus -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        setDeviceStatusColor((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus), deviceStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
        }
    }

    /**
     * Handlers run when requests 9900 and 9901 return, whatever their result code.
     */
    public interface onBackupReturn {
        public void onCompleted();
    }
    public onBackupReturn OnBackupReturn = null;
    public onBackupReturn OnBackupReturnOnMenu = null;

    /**
     * Attached to every action built by CreateAction. It forwards to doAction, which calls
     * doActionFallback when one is set. realActionId and param are not passed on.
     */
    public fpAction.IActionListener actionListener=new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String realActionId, String param) {
            cGenericActivity.this.doAction(action);
        }

        @Override
        public void enabledChanged(fpAction action) {

        }
    };

    protected iDoActionFallback doActionFallback=null;

    public interface  iDoActionFallback{
        public void doAction(fpAction action);
    }

    public static void generateUserHeader(final RoundedImageView imageView, final TextView company, final TextView store) {
        // While the cached profile is still valid, the image comes straight from cCloudCommon.
        // Once it has expired, the user id is fetched, then the avatar, and AvatarLoadTask
        // downloads and caches the image and refreshes the cache time.
        if (cCloudCommon.getProfileCacheExpired()) {
            cRestfulGetUserId request = new cRestfulGetUserId(cCloudCommon.getLoginEmail());
            request.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }
                @Override
                public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, final Object data) {
                    // An unsuccessful status or a null user leaves the image view as it is; no
                    // placeholder is set on this path.
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        final cRestUser user = (cRestUser) data;
                        if (user != null) {
                            cRestfulGetUserAvatar requestAvatar = new cRestfulGetUserAvatar(user.id);
                            requestAvatar.setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onStep(String message) {

                                }
                                @Override
                                public void onFinished(Object parent, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                                    if (requestResultStatus== cRestfulBase.RequestResultStatus.Successful){
                                        cRestUserAvatar avatar = (cRestUserAvatar) data;
                                        // The string passed to execute is ignored by
                                        // doInBackground.
                                        new AvatarLoadTask(imageView ,user ,avatar).execute("");
                                    }
                                }
                            });
                            requestAvatar.run();
                        }
                    }
                }
            });
            request.run();
        }
        else
        {
            // A cached image gets the button-stroke border; without one, the border is removed
            // (color 0) and the default cloud user drawable is shown.
            if (imageView!=null) {
                if (cCloudCommon.getProfileImage()!=null) {
                    imageView.setBorderColor(imageView.getContext().getResources().getColor(R.color.colorButtonStroke));
                    imageView.setImageBitmap(cCloudCommon.getProfileImage());
                }
                else
                {
                    imageView.setBorderColor(0);
                    imageView.setImageResource(R.drawable.generic_cloud_user_white);
                }
            }
        }
        // The company and store names are fetched one after the other: the store request starts
        // only inside the company callback. Each failure clears that name in the cache, and both
        // text views are set on the main thread once the store call finishes.
        if (cCloudCommon.isCompanyAndStoreSelected()) {
            cRestfulGetCompanyInfo requestCompanyInfo = new cRestfulGetCompanyInfo(cCloudCommon.getSelectedCompany());
            requestCompanyInfo.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, Object data) {
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        cCompany currentCompany = (cCompany) data;
                        if (currentCompany != null) {
                            cCloudCommon.setSelectedCompanyName(currentCompany.cName);
                        } else {
                            cCloudCommon.removeSelectedCompanyName();
                        }
                    } else {
                        cCloudCommon.removeSelectedCompanyName();
                    }
                    cRestfulGetStoreInfo storeRequest = new cRestfulGetStoreInfo(cCloudCommon.getSelectedStore());
                    storeRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String message) {

                        }
                        @Override
                        public void onFinished(Object parent, cRestfulBase.RequestResultStatus status, Object data) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                cStore currentStore = (cStore) data;
                                if (currentStore != null) {
                                    cCloudCommon.setSelectedStoreName(currentStore.sName);
                                } else {
                                    cCloudCommon.removeSelectedStoreName();
                                }
                            } else {
                                cCloudCommon.removeSelectedStoreName();
                            }
                            // Network callbacks may arrive off the UI thread, so the text views
                            // are updated through a main-looper post.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    company.setText(cCloudCommon.getSelectedCompanyName());
                                    company.setTypeface(null, Typeface.BOLD);
                                    store.setText(cCloudCommon.getSelectedStoreName());
                                    store.setTypeface(null, Typeface.NORMAL);
                                }
                            });


                        }
                    });
                    storeRequest.run();
                }
            });
            requestCompanyInfo.run();
        } else {
            // With no company and store selected, both cached names are cleared; the text views
            // are left unchanged here.
            cCloudCommon.removeSelectedStoreName();
            cCloudCommon.removeSelectedCompanyName();
        }
    }

    public int activeFlags;

    public FrameLayout.LayoutParams contentLayoutParams;

    public static void showTrialStatus(final cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        // printingHandler is used only as the click delay passed on to the header and popup
        // helpers.
        com.selvorix.cloud.commons.structs.bundles.cSubscription currentNumericBundle = cBundlesWrapper.getCurrentSubscription();
        cBundlesWrapper.TrialInformation trialInformation = cBundlesWrapper.getEndOfTrialInformation(currentNumericBundle);
        // With trial days left, the composed trial message is shown first, and its close callback
        // makes the next step. Otherwise the step happens at once: the main menu opens the bundles
        // popup, and other screens show a notice that bundles are only reachable from the main
        // menu.
        if (trialInformation.remainingDays > 0) {
            // have trial, shows a message
            pMessage.ShowMessage(activity, cCore.INSTANCE.
                            getMasterLanguageString("Informacion_al_usuario"),
                    cBundlesWrapper.composeTrialMessage(currentNumericBundle),
                    pEnum.MessageKind.Information, 10, new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            // The message callback may not run on the UI thread, so the follow-up
                            // is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity instanceof pMainMenu) {
                                        refreshDrawerHeader(activity, drawer, printingHandler, navigationView);
                                    }
                                    else
                                    {
                                        cCore core = cCore.INSTANCE;
                                        pMessage.ShowMessage(activity, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("BUNDLES_POPUP_NOMAIN"), pEnum.MessageKind.Alert, 5, new NoOpCallback());
                                    }
                                }
                            });
                        }
                    });
        } else {
            if (activity instanceof pMainMenu) {
                openBundlesPopup(activity, drawer, printingHandler, navigationView);
            } else {
                cCore core = cCore.INSTANCE;
                pMessage.ShowMessage(activity, core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("BUNDLES_POPUP_NOMAIN"), pEnum.MessageKind.Alert, 5, new GenericActivityMessageCallback());

            }
        }
    }


    public static void openBundlesPopup(final cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        //Bundles
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BUNDLES)) {
            // cBundlesPopup.runPopup is only reached with the UP_BUNDLES permission. The
            // completion callback receives the same drawer, delay and navigation view so it can
            // refresh the headers.
            cBundlesPopup.runPopup(true, cBundlesWrapper.resolveProject(), activity, new BundlesPopupCompletedCallback(activity, drawer, printingHandler, navigationView));
        } else
            pMessage.ShowMessage(activity, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));

    }

    public static void bindPendingCommitsRefresh(final  cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        // Each pending-commits change rebuilds the extended header on the main thread, and the
        // count and error flag passed in are ignored. A null navigation view registers nothing.
        if (navigationView!=null) {
            cPendingCommits.setPendingCommitsCallback((numPending, hasErrors)->new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updatePendingCommitsHeader(activity, drawer, printingHandler, navigationView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        }
    }
    public static void bindSubscriptionBundleRefresh(final  cGenericActivity activity, final DrawerLayout drawer, final long printingHandler, final NavigationView navigationView) {
        if (navigationView!=null) {
            // A subscription change redraws the bundle header on the main thread; exceptions are
            // printed and ignored.
            cBundlesWrapper.setCurrentSubscriptionBundleChanged(new cBundlesWrapper.OnCurrentSubscriptionChanged() {
                @Override
                public void onCurrentSubscriptionChanged() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateBundleHeader(activity, drawer, printingHandler, navigationView);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    // Paints the status indicator: green when connected, dark grey while initializing, red otherwise
    public static void setDeviceStatusColor(CircleView view, DeviceStatus status) {
        // A null view is ignored, so callers may pass a lookup from a header that has no sync dot.
        if (view == null) {
            return;
        }
        switch (status) {
            case Connected:
                // The shadow gets the same color as the circle in every branch.
                view.setCircleColor(-11751600);
                view.setShadowColor(-11751600);
                return;
            case Init:
                view.setCircleColor(-12434878);
                view.setShadowColor(-12434878);
                return;
            default:
                view.setCircleColor(-769226);
                view.setShadowColor(-769226);
                return;
        }
    }

    public static void runPendingAction(cGenericActivity activity) {
        // Fires the pending cloud commits through psCommon; the activity argument is not used.
        psCommon.INSTANCE.firePendingCommits();
    }

    public static void runPendingRefresh(cGenericActivity activity) {
        activity.updateEnrollmentHeader();
    }

    /**
     * Turns a picked Uri into a file system path when it can, and returns null otherwise. Gallery
     * requests 8001 and 8005 then fall back to the raw Uri path, or stream the content directly
     * for the cloud and photo providers.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri ) {
        Uri contentUri = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // External storage documents have ids like "primary:Pictures/a.jpg", which resolves to
            // the external storage directory plus "/Pictures/a.jpg". Other volumes leave this
            // branch and end with null.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isGoogleDriveDocument(uri)) {
                // Documents matched by isGoogleDriveDocument have the data column read from the
                // first row. When that yields nothing, the Uri's own path is returned, and that is
                // not a file system path.
                Cursor uricursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA} , null, null, null);
                String dataPath = null;
                if (uricursor != null) {
                    try {
                        if (uricursor.moveToFirst()) dataPath = uricursor.getString(0);
                    } finally {
                        uricursor.close();
                    }
                }
                if (dataPath!=null)
                    return dataPath;
                else
                    return uri.getPath();
            } else if (isDownloadsDocument(uri)) {
                // Long.valueOf throws on a non-numeric id. The exception is caught and the method
                // returns null.
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                // Media document ids look like "type:rowId". For example "image:42" is looked up
                // as _id=42 in the external images table. Types other than image, video and audio
                // leave contentUri null.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[] {
                        split[1]
                });
            }
        } else {
            // Plain content Uris from the providers matched by isGooglePhotosUri, isDropboxUri and
            // isMicrosoftDriveUri return only their last path segment. Every other content Uri
            // goes through the data-column query.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                } else if (isDropboxUri(uri)) {
                    return uri.getLastPathSegment();
                } else if (isMicrosoftDriveUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }
    public static boolean isDropboxUri(Uri uri) {
        // Matches by substring, unlike the exact authority checks around it; isMicrosoftDriveUri
        // below does the same.
        return uri.getAuthority().contains("com.dropbox.android");
    }
    public static boolean isMicrosoftDriveUri(Uri uri) {
        return uri.getAuthority().contains("com.microsoft.skydrive");
    }
    public static boolean isGoogleDriveDocument(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the _data column of the first row. It returns null when the cursor is null or
        // empty, and the finally block closes the cursor even if getColumnIndexOrThrow throws.
        Cursor cursor = null;
        final String column = MediaStore.Images.ImageColumns.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void CreateFileHandler(String fileName) {
        // Asks the system document picker to create an entry titled fileName with a directory MIME
        // type. The result comes back with request code 11001.
        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
        createIntent.setType("vnd.android.document/directory");
        createIntent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(createIntent, 11001);
    }

    public void DoFeed() {
        // A new printerDevice is created for each feed and told which internal device model it is
        // running on.
        printerDevice _Printer = new printerDevice();
        pCompliant.InternalDeviceEnum Device = pCompliant.getDeviceIdentifier();
        _Printer.feed(Device); }

    public void CheckSoftwareUpdates() {
        CommonFunctions.SetPrimaryColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "floating_action_button_color", ""));
        new Initializer(cGenericActivity.this, "your-app-id", cCommon.GetFlavourUpdater(), "1", cCommon.GetBuild(), true);
    }

    public void DoMenuButton() {
        // Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread. The menu opens after 100 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cGenericActivity.this.openOptionsMenu();
            }
        }, 100);
    }
    public void DoMenuButtonLongPress(){
        // After 400 ms it sends only an ACTION_DOWN back event; no ACTION_UP follows. While the
        // about popup is showing, dispatchKeyEvent here swallows it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KeyEvent longBack = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
                cGenericActivity.this.dispatchKeyEvent(longBack);
            }
        }, 400);
    }

    public fpAction CreateAction(String name, String title, String bitmap) {
        // Builds an enabled custom toolbar action whose icon is resolved by name. The "_black"
        // suffix is added when the theme does not use white icons: the main menu and splash read
        // MenuActionBarWhiteIcons, other screens CommonActionBarWhiteIcons. For example, bitmap
        // "ic" becomes "ic_black".
        fpAction action = new fpAction();
        action.setCode(name);
        action.setCaption(title);
        action.setIsEnabled(true);
        if (((this instanceof pMainMenu) || (this instanceof pSplash))) {
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"MenuActionBarWhiteIcons","")==false)
                bitmap = bitmap + "_black";
        } else {
            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"CommonActionBarWhiteIcons","")==false)
                bitmap = bitmap + "_black";
        }
        // getIdentifier returns 0 for a name that does not exist. setActionPicture resolves icons
        // with the same rule.
        action.setBitmapResource(cCommon.getDrawable(getResources().getIdentifier(bitmap, "drawable", psCommon.INSTANCE.getContext().getPackageName())));
        action.setToolBarAction(pEnum.ToolBarAction.Custom);
        action.addActionListener(actionListener);
        return action;
    }
    public void DoSendEvents() {
        // every pragma kind sends through the common path
        psCommon.currentPragma.pragmaKind.ordinal();
        // Both menus reach this entry point; the real work is in DoSendEvents_ALL.
        DoSendEvents_ALL();
    }

    public enum BatteryPowerStatus {
        AC_PLUGGED, USB_PLUGGED, WIRELESS_PLUGGED, UNPLUGGED;
        /**
         * Returns a new array on each call, in declaration order.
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
    /**
     * Filled by FillBatteryInfo. BatteryCurrentStatus stays null when the battery intent carries
     * no status or an unmapped one.
     */
    public class BatteryInfo {
        public boolean BatteryIsPresent = false;
        public BatteryPowerStatus BatteryPowerCurrentStatus;
        public BatteryStatus BatteryCurrentStatus;
    }

    public void DoSendEvents_ALL() {
        // Builds an HTML body with the product name, version, license code and kind, persistence,
        // installation kind and device data, then mails the log files. The chosen overload feeds
        // false into deleteFilesWhenFinished, so the logs are kept.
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
        // The license string comes from the "licensedef" preferences. A demo core replaces it with
        // a fixed demo text, and an empty value leaves only the label.
        android.content.SharedPreferences defaultPref = getSharedPreferences("licensedef", 0);
        String myVal = defaultPref.getString("LICENSE", "");
        if (cCore.INSTANCE.isDemo())
            dCode = "License code: DEMO LICENSE";
        else {
            if (pBasics.isNotNullAndEmpty(myVal)) {
                // Under the Belgium fiscal engine, the code shown is
                // cTicket.CompoundBelgiumSerialNumber() instead of the stored value.
                if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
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
        // A core license reports ANDROID/core whatever its kind. Other licenses map their kind to
        // a label, and demo installs get a suffix.
        if (cLicenseManager.isLicenseCore()) {
            texto = "ANDROID/core";
        } else {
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

        // Persistence kinds without a label, and unknown connection kinds in the next switch,
        // write an empty string after their label.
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
        // The Android code name is read by reflection over Build.VERSION_CODES fields. Any
        // exception keeps "no name".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        try {
            codeName = fields[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {
        }
        eltexto += "Android version:  " + Build.VERSION.SDK_INT + " ("+codeName+") " + "<br>";
        eltexto += "Manufacturer:  " + Build.MANUFACTURER + "<br>";
        eltexto += "Product:  " + Build.PRODUCT + "<br>";
        eltexto += "Model:  " + Build.MODEL + "<br>";


        // With DATA_LOG on, the detailed logger.log is attached as well; otherwise only events.log
        // and loggersimple.log are sent. The recipient is the decrypted first argument.
        if (psCommon.INSTANCE.getRegionConfigBoolean("DATA_LOG")) {
            List<File> attachments = new ArrayList<>();
            attachments.add(new File(getApplicationInfo().dataDir + "/files/events.log"));
            attachments.add(new File(getApplicationInfo().dataDir + "/files/tmp/logger.log"));
            attachments.add(new File(getApplicationInfo().dataDir + "/files/tmp/loggersimple.log"));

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
        // The training flag selects the document connection before the documents screen starts, so
        // that screen opens on the matching data set.
        cDocument.setConnectionId(cMainObject.INSTANCE.getTRAINING());
        startActivity(new Intent(this, pDocuments.class));
    }

    public void EnrollmentProcess() {
        // Request 60 makes onActivityResult rebuild the drawer header with updateEnrollmentHeader.
        // An allowed user gets nothing when enrollment is disabled.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CLOUD)) {
            if (cCommon.IsEnrollmentEnabled())
                startActivityForResult(new Intent(this, pCloudMainActivity.class), 60);
        } else {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    public View contentView;

    public final void attachLayoutListener(Activity activity) {
        // Must run after the content view is set, because child 0 of android.R.id.content is read.
        // Every global layout pass calls adjustLayoutForKeyboard. getVisibleDisplayHeight reads
        // contentRootView, which this method does not assign, so that field must be set before the
        // first pass.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cGenericActivity.this.adjustLayoutForKeyboard();
            }
        });
        // The child's frame parameters are kept so that adjustLayoutForKeyboard can change their
        // height in place.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public BatteryInfo FillBatteryInfo() {
        // Reads the battery state without any listener or polling.
        BatteryInfo myInfo = new BatteryInfo();
        Intent batteryIntent;
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without registering anything. From Android 13 an export flag is required even then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        else
            batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing EXTRA_PRESENT counts as no battery.
        if (!batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false))
            myInfo.BatteryIsPresent = false;
        else
            myInfo.BatteryIsPresent = true;
        // Listed fixed terminals are always reported without a battery, whatever the extra says.
        // Some models are checked twice with the same effect.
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

        // A missing EXTRA_PLUGGED (-1) and any other value map to UNPLUGGED; the three plug
        // constants map one to one.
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

        // This switch has no default, so a missing status (-1) or an unlisted value leaves
        // BatteryCurrentStatus null.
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
        // NEW_TASK opens system settings as its own task instead of stacking on this one.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public int GetIdiomaForActivity() {
        // Overridable. getDelegate passes its result to ForceIdioma on its first call, so an
        // override changes the locale for that screen only.
        return cCommon.GetIdioma();
    }

    public final void registerReceivers() {
        // Three receivers listen for a payment terminal's authorisation, rebate and completion
        // responses. Each forwards the intent with result code 0 to the current payment gateway
        // callback. They are registered on psCommon's main context, not on this activity. onResume
        // and onPause register and unregister them only on terminals where pBasics enables this
        // integration.
        authorisationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.AUTHORISATION_RESPONSE");
        // EXPORTED lets the payment terminal app, a separate package, deliver its responses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            psCommon.INSTANCE.getContextMain().registerReceiver(authorisationReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            psCommon.INSTANCE.getContextMain().registerReceiver(authorisationReceiver, intentFilter);

        rebateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        // The same filter variable is reused for the rebate and completion actions, with the same
        // export rule as above.
        intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.REBATE_RESPONSE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            psCommon.INSTANCE.getContextMain().registerReceiver(rebateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            psCommon.INSTANCE.getContextMain().registerReceiver(rebateReceiver, intentFilter);

        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback() != null) {
                    psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(0, intent);
                }
            }
        };
        intentFilter = new IntentFilter("com.comercia.pcl.api.v1.action.COMPLETE_RESPONSE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            psCommon.INSTANCE.getContextMain().registerReceiver(completeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else
            psCommon.INSTANCE.getContextMain().registerReceiver(completeReceiver, intentFilter);

    }

    /**
     * Used by computeScaleVisor: the visor's clear button calls clearScaleProduct, and each weight
     * reading calls weightChanged.
     */
    public interface IScaleVisorActions {
        void clearScaleProduct();
        void weightChanged();
    }

    public interface iAboutUsCallback {
        void completed();
    }

    public final void showAboutUs() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View Content;
        LinearLayout clResultKeyboard;
        if (psCommon.currentPragma.isAdvertising) {
            Content = inflater.inflate(R.layout.fpos_about_advertising, null);
        } else if (pBasics.isLandscapeCashRegister()) {
            switch (psCommon.currentPragma.pragmaKind) {
                default:
                    Content = inflater.inflate(R.layout.fpos_ecr_about, null);
                    break;
            }
        } else {
            switch (psCommon.currentPragma.pragmaKind) {
                case selvorix_sabadell:
                    Content = inflater.inflate(R.layout.fpos_about3, null);
                    break;
                default:
                    Content = inflater.inflate(R.layout.fpos_about, null);
                    break;
            }
        }

        // computeScaleVisor skips OtherScreen unless the full scale model is on. So the visor
        // appears here only in full mode, with no-op actions.
        computeScaleVisor((LinearLayout) Content.findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        if (psCommon.currentPragma.isMultiIcon) {
            ImageView drawImageView = ((ImageView) Content.findViewById(R.id.acercade_logotipo));
            String extra = psCommon.currentPragma.getMultiIconName();
            int representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout_" + extra, "");
            if (representativeResource != 0) {
                if (drawImageView!=null)
                    drawImageView.setImageResource(representativeResource);
            }
            if (drawImageView!=null)
                ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).bottomMargin = pBasics.DPtoPixels(10);
        } else {
            int representativeResource;
            switch (psCommon.currentPragma.variant) {
                case white:
                    representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logosplash_color", "");
                    break;
                default:
                    if (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_vne_market)
                        representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout_vne", "");
                    else
                        representativeResource = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", "");
                    break;
            }
            // When no resource id is found, the drawable is fetched directly, which covers logos
            // that exist as drawables but not as resources.
            if (representativeResource != 0) {
                ((ImageView) Content.findViewById(R.id.acercade_logotipo)).setImageResource(representativeResource);
            } else {
                ((ImageView) Content.findViewById(R.id.acercade_logotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logoabout", ""));
            }
        }

        ImageView drawImageView;

        // Landscape cash registers get a narrow logo with 180 dp side margins and 5 dp vertical
        // margins.
        if (pBasics.isLandscapeCashRegister()) {
            drawImageView = ((ImageView) Content.findViewById(R.id.acercade_logotipo));
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).topMargin = pBasics.DPtoPixels(5);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).bottomMargin = pBasics.DPtoPixels(5);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).leftMargin = pBasics.DPtoPixels(180);
            ((RelativeLayout.LayoutParams) drawImageView.getLayoutParams()).rightMargin = pBasics.DPtoPixels(180);
        }

        // The calnovia variant wins over the per-kind sublogo; kinds other than the ones listed hide
        // it with INVISIBLE, which keeps its space in the layout, unlike GONE.
        switch (cMainObject.INSTANCE.getCurrentPragma().variant) {
            case calnovia:
                ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_calnovia", ""));
                break;
            default:
                switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
                    case selvorix_sabadell:
                        ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setImageDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "logo_sabadell", ""));
                        break;
                    default:
                        ((ImageView) Content.findViewById(R.id.acercade_sublogotipo)).setVisibility(View.INVISIBLE);
                        break;
                }
                break;
        }

        // cases are ordinals of pPragma.PragmaKindEnum
        switch(cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
            case 3:
            case 5:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/brandsix");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("Brand Six Company");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("info@brand-six.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("http://www.brand-six.example");
                // Uniform auto-size between 1 and 18 dip on 8-inch-plus screens, and up to 12 dip
                // on smaller ones.
                if (pBasics.isPlus8Inch()) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                } else {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                }
                break;
            case 21:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/brandtwo");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("brandtwo");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@brand-two.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-two.example");
                break;
            case 18:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("www.vendor-one.example");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("Soporte: 900 000 000");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("Whatsapp: +34 900 000 001");
                break;
            case 25:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView01)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView02)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("soporte@brand-three.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-three.example");
                break;
            case 26:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView01)).setVisibility(View.GONE);
                ((ImageView) Content.findViewById(R.id.ImageView02)).setVisibility(View.GONE);
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("soporte@brand-four.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.brand-four.example");
                break;
            case 17:
            case 16:
                ((ImageView) Content.findViewById(R.id.ImageView01)).setImageResource(R.drawable.ic_socialrecurso_5);
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("channel/UCexampleChannel000000000");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("BrandFivePage");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@brand-five.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("https://brand-five.example");
                break;
            default:
                ((TextView) Content.findViewById(R.id.acercade_twitter)).setText("twitter.com/examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_facebook)).setText("examplevendor");
                ((TextView) Content.findViewById(R.id.acercade_email)).setText("support@vendor-one.example");
                ((TextView) Content.findViewById(R.id.acercade_web)).setText("www.vendor-one.example");
                break;
        }
        // Auto-size is applied again after the switch for every kind. It overrides the sizes set
        // in the first case: cash registers use 1 to 14 sp.
        if (pBasics.isLandscapeCashRegister()) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        } else {
            if (pBasics.isPlus8Inch()) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_twitter)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_facebook)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_email)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(((TextView) Content.findViewById(R.id.acercade_web)), 1, 12, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        ((ImageView) Content.findViewById(R.id.ImageView01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/brandtwo"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannel000000000"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplevendor"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView02)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/BrandTwo"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/BrandFivePage"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevendor"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView03)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@brand-two.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 25: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:soporte@brand-three.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 26: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:soporte@brand-four.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@brand-five.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vendor-one.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ((ImageView) Content.findViewById(R.id.ImageView04)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind.ordinal()) {
                        case 21: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-two.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 25: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-three.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 26: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brand-four.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        case 17:
                        case 16: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://brand-five.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                        default: {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-one.example"));
                            cGenericActivity.this.startActivity(browserIntent);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // The text color follows the same white-variant rule as the background set in
        // cAboutUs.Initialize.
        int colorACDText;
        switch (psCommon.currentPragma.variant) {
            case white:
                colorACDText = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadetextcolor_white", "");
                break;
            default:
                colorACDText = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadetextcolor", "");
                break;
        }

        // The four contact views are checked for null before styling; the version view below is
        // not.
        if (Content.findViewById(R.id.acercade_twitter) != null) {
            ((TextView) Content.findViewById(R.id.acercade_twitter)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_twitter)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_facebook) != null) {
            ((TextView) Content.findViewById(R.id.acercade_facebook)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_facebook)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_email) != null) {
            ((TextView) Content.findViewById(R.id.acercade_email)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_email)).setTextColor(colorACDText);
        }
        if (Content.findViewById(R.id.acercade_web) != null) {
            ((TextView) Content.findViewById(R.id.acercade_web)).setTypeface(psCommon.INSTANCE.getTf_Bold());
            ((TextView) Content.findViewById(R.id.acercade_web)).setTextColor(colorACDText);
        }
        ((TextView) Content.findViewById(R.id.acercade_version)).setTextColor(colorACDText);
        if (psCommon.currentPragma.isAdvertising) {
            clResultKeyboard = (LinearLayout) Content.findViewById(R.id.advertising_layout);
            buildAdvertising(clResultKeyboard);
        }
        // Set before the popup exists, so back presses are blocked from the moment it is built
        // until its dismiss callback runs.
        IS_SHOWING_ABOUT_US = true;
        aboutUsPopup = new cAboutUs(Content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        aboutUsPopup.Initialize(this, new iAboutUsCallback() {
            @Override
            public void completed() {
                IS_SHOWING_ABOUT_US = false;
            }
        });

        aboutUsPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        aboutUsPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Shown at the center of the content view, matching the parent in both directions.
        aboutUsPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    public boolean IsCloseable() {
        // False while the about popup is showing.
        return !IS_SHOWING_ABOUT_US;
    }

    public final void showSecondaryTerminalQr() {
        // Shows a QR code of the download path from getSecondaryTerminalPath. constructQRCode
        // returns null on an encoding failure, which leaves the image empty.
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_qrcode_secondaryterminals, null);

        RoundedBitmapDrawable dwQr = constructQRCode(getSecondaryTerminalPath());

        ImageView ivQr = cntView.findViewById(R.id.qrcode_image);
        ivQr.setImageDrawable(dwQr);

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        // The box is shown without waiting, and its result handler accepts every result by
        // returning true.
        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"*HIDE*","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        pane.setRemoveActionBar(false);
        pane.RunNoModal();
    }

    public final void showTbaiInformation() {
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_tbai_information, null);

        RoundedBitmapDrawable dwTbai = constructTbaiLogo();

        ImageView ivTbai = cntView.findViewById(R.id.tbai_image);
        ivTbai.setImageDrawable(dwTbai);

        final StringBuilder sb = new StringBuilder("<br /><b>Northwind Corp. sucursal en España</b><br />");
        final String sbNif = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_NIF,sb," <b>W0000000A</b><br />") + "<br />";

        String sbAppName = "";

        // Ordinals 11 to 15 share one application name, 25 and 26 have their own, and every other
        // ordinal uses the default.
        switch (psCommon.currentPragma.pragmaKind.ordinal()) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Southwind</b><br />");
                break;
            case 25:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Eastwind</b><br />");
                break;
            case 26:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Westwind</b><br />");
                break;

            default:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.TBAI_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Northwind</b><br />");
                break;

        }

        final String sbExpl = app.text.StringBuilders.newStringBuilder(sbAppName)
                .append(cCommon.getLanguageString(R.string.TBAI_APPVERSION))
                .append(" <b>")
                .append(cCommon.GetVersion())
                .append("</b>")
                .toString();

        TextView tbaiExplanation = cntView.findViewById(R.id.tbai_explanation);
        tbaiExplanation.setText(Html.fromHtml(sbExpl));

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"*HIDE*","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        // Unlike the QR box, this one sets the top/bottom drawable split point to 0.3.
        pane.setCustomTopBottomDrawableMiddlePoint(0.3F);
        pane.setRemoveActionBar(false);
        pane.RunNoModal();
    }


    public final void showVerifactuInformation() {
        // Same layout as the TicketBAI box, with the Verifactu texts. Its second button opens the
        // declaration PDF.
        LayoutInflater inflater = pBasics.GetLayoutInflater(this);
        View cntView = inflater.inflate(R.layout.fpos_verifactu_information, null);

        RoundedBitmapDrawable dwVerifactu = constructVerifactuLogo();

        ImageView ivVerifactu = cntView.findViewById(R.id.verifactu_image);
        ivVerifactu.setImageDrawable(dwVerifactu);

        final StringBuilder sb = new StringBuilder("<br /><b>Northwind Corp. sucursal en España</b><br />");
        final String sbNif = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_NIF,sb," <b>W0000000A</b><br />") + "<br />";

        String sbAppName = "";

        switch (psCommon.currentPragma.pragmaKind.ordinal()) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Southwind</b><br />");
                break;
            case 25:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Eastwind</b><br />");
                break;
            case 26:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Westwind</b><br />");
                break;

            default:
                sbAppName = LanguageStringBuilderAppender.appendLanguageAndReturn(R.string.VERIFACTU_APPNAME,app.text.StringBuilders.newStringBuilder(sbNif)," <b>Northwind</b><br />");
                break;

        }

        final String sbExpl = app.text.StringBuilders.newStringBuilder(sbAppName)
                .append(cCommon.getLanguageString(R.string.VERIFACTU_APPVERSION))
                .append(" <b>")
                .append(cCommon.GetVersion())
                .append("</b>")
                .toString();

        TextView verifactuExplanation = cntView.findViewById(R.id.verifactu_explanation);
        verifactuExplanation.setText(Html.fromHtml(sbExpl));

        Drawable backGroundDrawable = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"background_qr","");

        ContentBox pane = new ContentBox("", 0, this, ContentBox.ContentBoxKind.Regular,cCommon.getLanguageString(R.string.Cerrar),"Declaración","*HIDE*",new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View source, ContentBox.DialogResult dialogResult) {
                // Ok just closes, Cancel (the second button) opens the declaration PDF, and any
                // other result returns false.
                switch (dialogResult) {
                    case Ok:
                        break;
                    case Cancel:
                        openAutoCertificationDeclaration();
                        break;

                    default:
                        return false;

                }

                return true;
            }
        });
        pane.setColor(psCommon.currentPragma.getContentBoxColor());
        pane.setCleanHeader(true);
        pane.setInnerView(cntView);
        pane.setSize(ContentBox.ContentBoxSize.AutoSize);
        pane.setRemoveBodyPadding(true);
        pane.setCustomBottomDrawable(backGroundDrawable);
        pane.setCustomTopBottomDrawableMiddlePoint(0.3F);
        pane.setRemoveActionBar(false);
        pane.RunNoModal();
    }


    public void LaunchAndroidPrint(final File file,String title) {

        // Hands the file and title to pGooglePrintWrapper under request 8004. onActivityResult
        // treats result code 1 as printed and anything else as not printed.
        Intent intent = new Intent(this, pGooglePrintWrapper.class);
        pGooglePrintWrapper.PrintParseData data = new pGooglePrintWrapper.PrintParseData();
        data.filename = file;
        data.title = title;
        intent.putExtra("data", data);
        startActivityForResult(intent,8004);

    }

    @SuppressLint("NewApi")
    public void LaunchAndroidPrint_FAIL(final File file,String title) {
        // Sends the file's raw bytes to the print framework as one document with unknown page
        // count, landscape media and no margins.
        PrintManager printManager = (PrintManager)this.getBaseContext()
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = title + " Document";

        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    callback.onLayoutFinished(info, true);
                }
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                InputStream input = null;
                OutputStream output = null;

                try {
                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1 KB chunks until read returns -1 (or 0), then reports all pages
                    // written.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException ee) {
                    //Catch exception
                } catch (Exception e) {
                    //Catch exception
                } finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());

    }
    public void LaunchGooglePrint(final File file,String title) {
        // Posting to the main looper lets background code start printing, since
        // startActivityForResult is then called on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LaunchAndroidPrint(file,title);
            }
        });
    }
    public void LaunchFileExplorer(boolean folderSelection,String loadType,String currentPath,Context ctx) {
        // ctx only builds the intent; this activity starts it, so request 8002 returns here and is
        // forwarded to pPipes.FileExplorerActivityBack.
        Intent i = new Intent(ctx, FileExplorerActivity.class);
        if (folderSelection) i.putExtra("SelectFolderToSave", true);
        i.putExtra("InfoExtra", loadType);
        if (pBasics.isNotNullAndEmpty(currentPath)) {
            i.putExtra("CurrentPath",currentPath);
        }
        startActivityForResult(i, 8002);
    }
    public void LaunchReadImageFromGallery() {
        // Request 8001 scales the result with imageMaxSize. LaunchReadImageHQFromGallery uses
        // 8005, which scales to a fixed 512.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 8001);
    }
    public void LaunchReadImageHQFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 8005);
    }
    public void LaunchTakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // No camera app means no photo file and no launch; pPipes.RouteToCamera handles that case.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so nothing is launched and no error is
                // shown.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created

            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                cameraImageUri = FileProvider.getUriForFile(this, "com.selvorix.pos.fileProvider", photoFile);

                // The output Uri is a content Uri, so every activity that can handle the capture
                // intent gets read and write permission on it.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // The size limit is only a hint to the camera app.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,500000);
                startActivityForResult(intent, 8000);
            }

        } else {
            pPipes.RouteToCamera();
        }

    }
    public interface FileSelectorListener {
        void FileSelected(int resultCode, String selectedFile,String loadFile,String editFile);
    }
    public void LaunchFileSelectorDirectory(String title, pEnum.fposFileSelectorKind fposfileSelectorKind, FileSelectorListener fileSelectorListener) {
        // Forwards with no initial path.
        LaunchFileSelectorDirectory(title, fposfileSelectorKind, null, fileSelectorListener);
    }
    public final void unregisterReceivers() {
        // Each receiver is unregistered from the same main context it was registered on; null
        // fields are skipped.
        if (authorisationReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(authorisationReceiver);
        if (rebateReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(rebateReceiver);
        if (completeReceiver != null) psCommon.INSTANCE.getContextMain().unregisterReceiver(completeReceiver);
    }
    public void MountCabecera(Context contextParent, LinearLayout ll) {
        // The legacy header layout is hidden and the support action bar is configured instead.
        if (ll != null) ll.setVisibility(View.GONE);
        SetActionBar();
    }

    public View contentRootView;

    // Height of the visible part of the window, e.g. while the soft keyboard is shown
    public final int getVisibleDisplayHeight() {
        Rect rect = new Rect();
        // contentRootView must have been assigned, since nothing here sets it. The frame excludes
        // areas such as the soft keyboard and system bars.
        contentRootView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public final void populateDrawerMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_drawer, menu);
        MenuItem menuItem;
        // Keeps a reference to the drawer menu; getDrawerMenu reads the navigation view's live
        // menu instead.
        this.DrawerMenu = menu;

        //Si es un KIOSK
        // Y el usuario es KIOSK
        //muestro menu reducido
        if ((cMainObject.INSTANCE.getCurrentPragma().isKiosk) && (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(),"KIOSK"))) {
            //backup&restore, Sincronizar, Enviar Datos, Utilidades, Configurar, QR (Infoventa), Idioma,
            //mainmenu_item_sendevents,mainmenu_item_whatsnew, mainmenu_item_stresstest,mainmenu_item_inout,
            //mainmenu_item_invoices,mainmenu_item_documents,mainmenu_item_setdemo,mainmenu_item_news,
            //mainmenu_item_androidconfig,mainmenu_item_updates,mainmenu_item_sendticketjson, mainmenu_item_exit, mainmenu_item_configurar
            menuItem = menu.findItem(R.id.mainmenu_item_backuprestore);
            // Every item is null-checked because the menu XML may not contain all ids.
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sincronizar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_senddata);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_utilities);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_qrcode);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_tbai);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_verifactu);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_feed);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_idioma);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sendevents);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_whatsnew);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_stresstest);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_inout);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_invoices);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_documents);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_setdemo);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_news);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_androidconfig);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_updates);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_sendticketjson);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_exit);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.mainmenu_item_databasesetup);
            if (menuItem != null) {
                menuItem.setVisible(false);
                menuItem.setEnabled(false);
            }
            this.menuCreated();
        }
        else {
            // Menu
            menuItem = menu.findItem(R.id.mainmenu_item_androidconfig);
            // The Android settings item is always hidden outside the kiosk branch as well.
            if (menuItem != null) menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.mainmenu_item_backuprestore);
            if (menuItem != null) {
                if (cMainObject.INSTANCE.isDemo()) {
                    menuItem.setEnabled(true);
                }
                else {
                    menuItem.setEnabled(true);
                }
            }

            // Synchronizing only makes sense when linked to another installation, so it is hidden
            // for local databases.
            menuItem = menu.findItem(R.id.mainmenu_item_sincronizar);
            if (menuItem != null) {
                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
                else {
                    menuItem.setEnabled(true);
                    menuItem.setVisible(true);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_senddata);
            if (menuItem != null) {
                // Sending data to secondaries needs local databases and one of the server license
                // kinds; linked installations never show it.
                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                    switch (cLicenseManager.getLicenseKindExtended()) {
                        case Server:
                        case ProToServer:
                        case KioskServer:
                        case Server3:
                        case Server6:
                            menuItem.setVisible(true);
                            menuItem.setEnabled(true);
                            break;
                        default:
                            menuItem.setVisible(false);
                            menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_feed);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_stresstest);
            if (menuItem != null) {
                // Stress testing appears only when the DEV_FORCE_STRESS_TEST license property is
                // enabled.
                if (fpConfigData.isLicensePropertyEnabled("DEV_FORCE_STRESS_TEST")) {
                    menuItem.setVisible(true);
                }
                else {
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_inout);
            if (menuItem != null) {
                // Disabled on any screen whose class name contains "loginnew". The checks below
                // can also hide it.
                if (this.getLocalClassName().toLowerCase().contains("loginnew")) menuItem.setEnabled(false);
                else  menuItem.setEnabled(true);
                // Time-clock entries are active only when USE_MARCAJES yields "A". An exception
                // while reading it keeps "I", which hides the item.
                String tMarcajes = "I";
                try {
                    if (cMainObject.INSTANCE.getUSE_MARCAJES())
                        tMarcajes = "A";
                }
                catch(Exception e) {}
                if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
                if (!pBasics.isEquals(tMarcajes,"A")) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }

            }

            menuItem = menu.findItem(R.id.mainmenu_item_configurar);
            if (menuItem != null) {
                // The configuration item is hidden on one device family that pBasics detects.
                if (pBasics.isCHDROID()) {
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_qrcode);
            if (menuItem != null) {
                // Se muestra solo si el licenseKind es Server

                switch (cLicenseManager.getLicenseKindExtended()) {
                    // Only the server license kinds can offer secondary terminals, so only they
                    // show the download QR.
                    case Server:
                    case ProToServer:
                    case KioskServer:
                    case Server3:
                    case Server6:
                        menuItem.setVisible(true);
                        menuItem.setEnabled(true);
                        break;
                    default:
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_tbai);
            if (menuItem != null) {
                // TicketBAI info needs both the TBAI fiscal engine and TBAI fiscalization enabled.
                if (cCommon.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.TBAI) {
                    if (cSignatureSkeleton.isTBaiFiscalizationEnabled()) {
                        menuItem.setVisible(true);
                        menuItem.setEnabled(true);
                    }
                    else {
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_verifactu);
            if (menuItem != null) {
                if (cCommon.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Verifactu){
                    menuItem.setVisible(true);
                    menuItem.setEnabled(true);
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }


            menuItem = menu.findItem(R.id.mainmenu_item_documents);
            // Each failing condition hides the item, and none shows it again. Its visibility comes
            // from the menu XML only when every check passes.
            if (menuItem != null) {
                if (!(this instanceof pMainMenu)) menuItem.setVisible(false);
                if ((!pBasics.isDisplayPortrait()) && (!pBasics.isLandscapeCashRegister())) menuItem.setVisible(false);
                if (!cCommon.IsDocumentsEnabled()) menuItem.setVisible(false);
                if (cLicenseManager.isLicenseCore()) {
                    if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.stocks_upgrade)) menuItem.setVisible(false);
                }
                if (cMainObject.INSTANCE.getCurrentPragma().isCli) menuItem.setVisible(false);
                if (!pBasics.isNotNullAndEmpty(cMainObject.INSTANCE.getUSUARIO())) menuItem.setVisible(false);
                else {
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COMPRAS)) menuItem.setVisible(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_setdemo);
            if (menuItem != null) {
                pPragma currentPragma = psCommon.currentPragma;
                if (currentPragma != null) {
                    if (currentPragma.isBeta) menuItem.setVisible(true);
                    else {
                        if (fpConfigData.isLicensePropertyEnabled("DEV_SEND_DEMO")) menuItem.setVisible(true);
                        else menuItem.setVisible(false);
                    }
                }
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_news);
            if (menuItem != null) {
                if (cCommon.IsAsistenteFinalizado()) {
                    menuItem.setVisible(false);
                    if (cAdMob.isAdMobEnabled()) menuItem.setTitle(cCommon.getLanguageString(R.string.HIDENEWS));
                    else menuItem.setTitle(cCommon.getLanguageString(R.string.SHOWNEWS));
                }
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_sendticketjson);
            if (menuItem != null) {
                // Sending the receipt as JSON requires the license property and the payment
                // screen.
                if (!fpConfigData.isLicensePropertyEnabled("DEV_SENDRECEIPTJSON") || !(this instanceof pPayment)) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_updates);
            if (menuItem != null) {
                if (psCommon.currentPragma != null) menuItem.setVisible(false);
                else menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.mainmenu_item_sendevents);
            if (menuItem != null) {
                    if (cMainObject.INSTANCE.isDemo()) menuItem.setVisible(false);
                else {
                    if (psCommon.currentPragma.isBeta) menuItem.setVisible(true);
                    else {
                        if (pBasics.isEquals("ADMIN",cMainObject.INSTANCE.getUSUARIO())) menuItem.setVisible(true);
                        else menuItem.setVisible(false);
                    }
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_databasesetup);
            if (menuItem != null) {
                // Database setup stays visible on the main menu in portrait or cash-register mode,
                // but it is enabled only with the configuration permission.
                if ((this instanceof pMainMenu) && (pBasics.isDisplayPortrait() || pBasics.isLandscapeCashRegister())) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CONFIGURACION)) {
                        menuItem.setEnabled(true);
                    }
                    else {
                        menuItem.setEnabled(false);
                    }
                }
                else {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_invoices);
            if (menuItem != null) {
                // Receipt search exists only on the main menu and is enabled by the
                // UP_SEARCH_RECEIPTS permission.
                if ((!(this instanceof pMainMenu))) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
                else {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) menuItem.setEnabled(true);
                    else menuItem.setEnabled(false);
                }
            }

            menuItem = menu.findItem(R.id.mainmenu_item_exit);
            if (menuItem != null) {
                if ((!(this instanceof pMainMenu))) {
                    menuItem.setVisible(false);
                    menuItem.setEnabled(false);
                }
                else {
                    if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
                        menuItem.setVisible(false);
                        menuItem.setEnabled(false);
                    }

                }
            }

            this.menuCreated();
        }
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateFormatter.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss"));
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    public void ReinitializeProgram() {
        // Rebuilds process-wide state in a fixed sequence: converters, context and core first,
        // then parameters and subscribers, database reload and permission table. Region, tickets
        // and the broadcast receiver follow. isInitialized is set before the card reader starts,
        // and the user is recovered last.
        psCommon.INSTANCE.initializeConverters(cMainObject.INSTANCE.getCurrencyFormat(),cMainObject.INSTANCE.getCurrencyDecimals(),cMainObject.INSTANCE.getCurrencySymbol(),cMainObject.INSTANCE.getCurrencyDerecha());

        cCommon.UpdateContext(this);

        cCommon.InitializeCommonSpecial();
        cCore.INSTANCE.initializeCore(cMainObject.INSTANCE.getCurrencyFormat(),cMainObject.INSTANCE.getCurrencyDecimals(),cMainObject.INSTANCE.getCurrencySymbol(),cMainObject.INSTANCE.getCurrencyDerecha());
        cCommon.IsConfigured();

        cSequence.initializeParams();
        cSequence.initializeSubscribers();
        psCommon.INSTANCE.reloadDatabases();
        cDBUsers.checkPermissionTable();

        cSequence.initializeRegion();
        cSequence.initializeTickets();
        cSequence.initializeBroadcastReceiver();
        cSequence.isInitialized = true;

        cSequence.initializeBlueCardReader();

        cCommon.RecoverUser();
    }

    public final void createImageContextMenu(int menuResource, ContextMenu menu, String title) {
        // Every item id looked up here must exist in menuResource, because the findItem results
        // are used without null checks.
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(menuResource, menu);

        MenuItem item = menu.findItem(R.id.imagen_catalogo);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO"));
        item = menu.findItem(R.id.imagen_colores);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_COLORES"));
        item = menu.findItem(R.id.imagen_galeria);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_GALERIA"));
        item = menu.findItem(R.id.imagen_camara);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CAMARA"));
        item = menu.findItem(R.id.imagen_catalogo_web);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO_WEB"));
        item = menu.findItem(R.id.imagen_eliminar);
        item.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_ELIMINAR"));


        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) == false)
        {
            // no front facing camera
        }
        // Devices without a camera feature lose the camera entry. The web catalog entry is removed
        // when access has not been granted.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
        } else {
            // no camera on this device
            menu.findItem(R.id.imagen_camara).setEnabled(false);
            menu.findItem(R.id.imagen_camara).setVisible(false);
        }

        if (!psCommon.INSTANCE.isWebCatalogAccessGranted()) {
            menu.findItem(R.id.imagen_catalogo_web).setEnabled(false);
            menu.findItem(R.id.imagen_catalogo_web).setVisible(false);
        }

        menu.setHeaderTitle(title);
    }

    public void SearchReceipts() {
        // Both checks show their own alert and return false at once, so receipt search starts only
        // when a default currency and sales price levels exist.
        if (!checkDefaultCurrency()) return;
        if (!checkSalesPriceLevels()) return;

        cSearchReceipts sRec = new cSearchReceipts(this,this);
        sRec.setExternalDeviceResultLauncher(this.adyenResultManager);
        sRec.setCardCaption(cCommon.getLanguageString(R.string.searchReceipts));
        sRec.setCardKind(pEnum.CardKind.Unbound);
        sRec.isMiniHeader = true;
        sRec.setCardParent(this);
        sRec.setCanEdit(false);
        sRec.createLayout("tickets");
    }

    public void SendEmailFileAttach(String emailTo, String asunto,String cuerpo, File fileReport) {
        // The true passed here is dropped by the File overload, which always sends false on; so no
        // file deletion happens and the recipient rules apply.
        this.SendEmailFileAttach(emailTo,asunto,cuerpo,fileReport,true,null);
    }

    /**
     * Configures the support action bar once, because later calls find actionBar cached. It also
     * stores the theme's actionBarSize in pixels in psCommon and CommonVariables. createContent
     * reads that value back when it pads the drawer under a scale bar.
     */
    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi", "NewApi"})
    public void SetActionBar() {
        if (actionBar == null) {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);

                pPragma currentPragma = psCommon.currentPragma;
                Drawable d = null;
                if (currentPragma.isMultiIcon) {
                    String iconResourceName = currentPragma.getMultiIconName();
                    if ((!(this instanceof pMainMenu)) && (!(this instanceof pSplash)))
                        d = cInterface.getActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,iconResourceName);
                    else
                        d = cInterface.getMenuActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,iconResourceName);
                }
                else {
                    if ((!(this instanceof pMainMenu)) && (!(this instanceof pSplash)))
                        d = cInterface.getActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind);
                    else
                        d = cInterface.getMenuActionBarIcon(cMainObject.INSTANCE.getCurrentPragma().pragmaKind);
                }
                if (d != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }

                int mActionBarSize = 0;

                TypedValue typedValue = new TypedValue();
                // The height stays 0 when the theme does not define actionBarSize.
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                    mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                }
                psCommon.INSTANCE.setACTIONBAR_HEIGHT(mActionBarSize);
                CommonVariables.INSTANCE.setACTIONBAR_HEIGHT(mActionBarSize);
            }
        }
    }
    public TextView captionView;

    public void autoCreateActionBarElements(fpGenericDataToolBar[] valueToolbars) {
        // Only stores the toolbars; nothing is added to the action bar until
        // autoCreateActionBarElements() runs.
        toolBars = valueToolbars;
    }

    public void SetTitle(int TituloString) {
        // Screens under 8 inches put the title in captionView and blank the bar title, unless
        // ShowAppNameOnActionBar puts it in both. Larger screens build the bar title from an
        // optional app name, a version prefix on the main menu, and the title. Any exception is
        // ignored.
        try {
            if (!pBasics.isPlus8Inch()) {
                if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "") == false) {
                    if (captionView != null)
                        captionView.setText(pBasics.debrandString(cCommon.getLanguageString(TituloString), cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                    if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
                } else {
                    String newTitle = cCommon.getLanguageString(TituloString);
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(pBasics.debrandString(newTitle, cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                    if (captionView != null)
                        captionView.setText(pBasics.debrandString(newTitle, cMainObject.INSTANCE.getCurrentPragma(),cCommon.GetRegion()));
                }
            } else {
                String idioma = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String sVersionAdaptated = "";
                if (this instanceof pMainMenu) {
                    // The language decides the word order, for example "Version 5.1 - Sales" or
                    // "5.1 Version - Sales".
                    if (cCommon.isVersionBeforeBuild(idioma))
                        sVersionAdaptated = cCommon.getLanguageString(R.string.Version)+" "+cCommon.GetVersion()+" - ";
                    else
                        sVersionAdaptated = cCommon.GetVersion()+" "+cCommon.getLanguageString(R.string.Version)+" - ";
                }
                if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                    sVersionAdaptated = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW) + " " + sVersionAdaptated;
                }
                if (getSupportActionBar() != null) getSupportActionBar().setTitle(sVersionAdaptated + cCommon.getLanguageString(TituloString));
            }
        } catch (Exception e) {

        }
    }


    public void ShowHelp() {
        // String help wins when both strings are set; otherwise the resource-id pair is used, even
        // if it is still 0.
        if ((pBasics.isNotNullAndEmpty(sHelpCaption)) && (pBasics.isNotNullAndEmpty(sHelpBody))) {
            fpGenericData fHelpForm = new fHelp(sHelpCaption, sHelpBody);
            fHelpForm.setContext(this);
            fHelpForm.createLayout("main");
        } else {
            fpGenericData fHelpForm = new fHelp(helpCaption, helpBody);
            fHelpForm.setContext(this);
            fHelpForm.createLayout("main");
        }
    }

    public void ShowWhatsNew() {
        fpGenericData fWNForm = new fWhatsNew();
        fWNForm.setContext(this);
        fWNForm.createLayout("main");
    }

    public void ShowBarScanner() {
        // The scanner accepts all supported formats and beeps. Its result returns to
        // onActivityResult, where IntentIntegrator parses it.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(cCommon.getLanguageString(R.string.Prompt_read_codabar));
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    public void ShowSetDemo() {
        fpGenericData fDemoForm = new fGenerateDemo(this);
        fDemoForm.setContext(this);
        fDemoForm.createLayout("main");
    }

    public void ShowIdiomaInternal() {
        // Request 4 returns result code 1 when a language was chosen. onActivityResult then warns
        // that a restart is needed.
        Intent nextScreen = new Intent(this, pLanguage.class);
        startActivityForResult(nextScreen, 4);
    }

    public void ShowInOutForm() {
        // Reuses the login screen with flags marking it as a forced entry/exit form rather than a
        // login.
        Intent nextScreen = new Intent(this, pUserLogin.class);

        nextScreen.putExtra("ISFORLOGIN", false);
        nextScreen.putExtra("ISFORCED", true);
        startActivityForResult(nextScreen, 54);
    }

    public void ShowStressTest() {
        Intent nextScreen = new Intent(this, pStressTest.class);
        startActivity(nextScreen);
    }

    public void StartConfig() {
        Intent nextScreen = new Intent(this, pPreferences.class);

        startActivity(nextScreen);
    }

    public void StartConfigForResult() {
        Intent myIntent = new Intent(this, pPreferences.class);

        // Request code 1 carries the preferences result.
        startActivityForResult(myIntent, 1);
    }

    public final void initNfcAdapter() {
        // Null on devices without NFC hardware. Every NFC helper checks for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    public void ToggleNews()  {
        // invalidateOptionsMenu makes onPrepareOptionsMenu rebuild both menus, so the news item
        // title follows the new state. NewsToggled is the subclass hook.
        if (cAdMob.isAdMobEnabled()) {
            cAdMob.DisableAdMob();
        }
        else {
            cAdMob.EnableAdMob();
        }
        invalidateOptionsMenu();
        NewsToggled();
    }

    // Builds an NDEF text record: status byte (language length), language code, then the text
    public final NdefRecord createTextRecord(String text) throws UnsupportedEncodingException {
        // getBytes uses the platform default charset, UTF-8 on Android, which matches the status
        // byte's cleared UTF-16 bit. "AB" gives the payload 02 65 6E 41 42: length 2, "en", then
        // the text.
        byte[] textBytes = text.getBytes();
        byte[] langBytes = "en".getBytes("US-ASCII");
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payload = new byte[1 + langLength + textLength];
        payload[0] = (byte) langLength;
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
        NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], payload);
        return recordNFC;
    }

    public final Bitmap loadImage(File path) {
        // Uses the size limit that the last gallery or camera request set.
        return loadScaledImage(path, imageMaxSize);
    }

    public final Bitmap loadScaledImage(File path, int iMaxSize) {
        // Two passes over the file. The first reads only the dimensions; the second decodes with a
        // power-of-two sample size derived from them.
        Bitmap bitmap = null;
        int inSampleSize = 1;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(path);
            //inJustDecodeBounds = true <-- will not load the bitmap into memory
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();


            // Grayscale images are decoded at full size and converted afterwards.
            if (grayscaleImage) {
                inSampleSize = 1;
            }
            else {
                if ((options.outHeight > iMaxSize) || (options.outWidth > iMaxSize)) {
                    // Computes 2^round(log2(largest side / max)). For 3000x2000 and max 256 the
                    // ratio 11.7 rounds to log 4, giving 16 and about 188x125. Rounding can
                    // overshoot: a 600-pixel side gives 2 and 300 px, above the 256 limit.
                    inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(iMaxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));

                }
            }


            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            inputStream = new FileInputStream(path);
            // Now this path will load the bitmap with the options specified above !
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            inputStream.close();

        } catch (IOException e) {
        }
        // An IOException such as a missing file, or content the decoder cannot read, leaves bitmap
        // null; null is returned unconverted.
        if ((grayscaleImage) && (bitmap!=null)) return toGrayscale(bitmap);
        return bitmap;
    }

    // Header click handlers: close the drawer, then start enrollment after a short delay
    public final void onCompanyNameClick(View view) {
        // All five header handlers are identical, so a tap on any part of the enrolled header
        // starts enrollment after 256 ms.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onStoreNameClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onEmailLoginClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onCloudSyncStatusClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public final void onUserImageClick(View view) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawers();
        new Handler(Looper.getMainLooper()).postDelayed(this::EnrollmentProcess, 256L);
    }

    public cScaleVisor computeScaleVisor(final LinearLayout scaleVisorLayout, final cScaleVisor.ScaleVisorLocation scaleVisorLocationOrigin, final fpDeviceCustomerDisplay customerDisplay, final IScaleVisorActions actions) {
        // First sets the global vertical displacement: the metrologic bar height in full mode, and
        // in partial mode 0 on other screens or 20 mm on the sales screen. Then it builds a visor
        // when a layout is given, unless this is OtherScreen in partial mode. It returns null
        // otherwise and when no scale model is enabled.
        if (fpConfigData.isScaleModelEnabled()) {

            if (fpConfigData.isScaleModelFullEnabled()) {
                psCommon.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixelWithoutScale(this,pBasics.getScaleMetrologicBarHeightInMM() )));
                CommonVariables.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixelWithoutScale(this,pBasics.getScaleMetrologicBarHeightInMM())));
            }
            else {
                if (scaleVisorLocationOrigin==cScaleVisor.ScaleVisorLocation.OtherScreen) {
                    psCommon.INSTANCE.setY_DISPLACEMENT(0);
                    CommonVariables.INSTANCE.setY_DISPLACEMENT(0);
                }
                if (scaleVisorLocationOrigin==cScaleVisor.ScaleVisorLocation.SalesScreen) {
                    psCommon.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixel(this,20.0F)));
                    CommonVariables.INSTANCE.setY_DISPLACEMENT((int)(psCommon.INSTANCE.convertMMToPixel(this,20.0F)));
                }
            }
            // Clip-to-padding is turned off before the visor is built into the layout.
            if ((scaleVisorLayout != null) && (!((scaleVisorLocationOrigin == cScaleVisor.ScaleVisorLocation.OtherScreen) && (!fpConfigData.isScaleModelFullEnabled())))) {
                scaleVisorLayout.setClipToPadding(false);
                scaleVisorLayout.setVisibility(View.VISIBLE);
                cScaleVisor scaleVisor = new cScaleVisor(this, scaleVisorLocationOrigin);
                scaleVisor.createVisualComponent(scaleVisorLayout);
                // Display events go to the customer display and button or weight events go to
                // actions; each is skipped when its target is null.
                scaleVisor.setScaleVisorListener(new cScaleVisor.IScaleVisorListener() {
                    @Override
                    public void onFreeze(boolean frozen) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_Freeze(frozen);
                    }

                    @Override
                    public void onClear() {
                        if (customerDisplay != null) customerDisplay.Command_ScalePanel_Clear();

                    }

                    @Override
                    public void onClearButton() {
                        if (actions != null) actions.clearScaleProduct();
                    }

                    @Override
                    public void onWeight(double weight) {
                        if (actions != null) actions.weightChanged();
                    }

                    @Override
                    public void onWeightProduct(String productName, Double weight) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetWeightProduct(productName, weight);
                    }

                    @Override
                    public void onTare(double tare) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetTare(tare);
                    }

                    @Override
                    public void onPrice(double price) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetPrice(price);
                    }

                    @Override
                    public void onWeightForced(double weight) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetWeightForced(weight);
                    }

                    @Override
                    public void onNotWeightProduct(String productName, Double weight, Double price) {
                        if (customerDisplay != null)
                            customerDisplay.Command_ScalePanel_SetNotWeightProduct(productName, weight, price);
                    }
                });
                return scaleVisor;
            }
        }
        return null;
    }
    public void buildAdvertising(LinearLayout place) {
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (psCommon.currentPragma.pragmaKind) {
            case veripos: {
                View includedLayout = inflater.inflate(R.layout.advertising_veripos, null);
                place.addView(includedLayout);
                break;
            }
            default:
                break;
        }
    }

    public RoundedBitmapDrawable constructTbaiLogo() {
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException, which is caught,
            // and null is returned.
            BitmapDrawable originalBitmap = (BitmapDrawable) cCommon.getDrawable(R.drawable.tbai);
            Bitmap logoBitmap = originalBitmap.getBitmap();
            RoundedBitmapDrawable logo = RoundedBitmapDrawableFactory.create(getResources(), logoBitmap);
            logo.setCornerRadius(pBasics.DPtoPixels(24));
            return logo;
        } catch (Exception e) {
            return null;
        }
    }

    public RoundedBitmapDrawable constructQRCode(String code) {
        // Encodes a 600x600 QR matrix and rounds its corners by 24 dp. A WriterException or an
        // IllegalArgumentException, such as empty contents, returns null.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 600, 600);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap qrBitmap = barcodeEncoder.createBitmap(bitMatrix);
            RoundedBitmapDrawable qrCode = RoundedBitmapDrawableFactory.create(this.getResources(), qrBitmap);
            qrCode.setCornerRadius(pBasics.DPtoPixels(24));
            return qrCode;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public boolean checkDefaultCurrency() {
        // A missing or empty DIVISA value in the CLNT section blocks the caller. The alert is
        // shown and false is returned at once, without waiting for it.
        String sDivisa = fpConfigData.getConfig("CLNT", "DIVISA");
        if (!pBasics.isNotNullAndEmpty(sDivisa)) {
            pMessage.OnMessageCallback callback = new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            };
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NO_DEFAULT_CURRENCY_LOCK), pEnum.MessageKind.Alert, callback);
            return false;
        }
        return true;
    }

    public boolean checkSalesPriceLevels() {
        // Same pattern as the currency check, for sales price levels.
        boolean exists = cCommon.isSalesPriceLevelsCreated();
        if (!exists) {
            pMessage.OnMessageCallback callback = new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            };
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NO_SALES_PRICELEVELS_OPTION), pEnum.MessageKind.Alert, callback);
            return false;
        }
        return true;
    }

    public void constructEnrolledHeader(NavigationView navigationView) {
        // Removes every header from the last index down, since removing one shifts the later ones,
        // then inflates the enrolled header as index 0.
        for (int i = navigationView.getHeaderCount() - 1; i >= 0; i--) {
            if (navigationView.getHeaderView(i) != null)
                navigationView.removeHeaderView(navigationView.getHeaderView(i));
        }
        navigationView.inflateHeaderView(R.layout.generic_activity_navheader_enrrolled);

        LinearLayout layoutCloud = ((LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.layoutCloudLogin));
        layoutCloud.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,"navbar_background",""));

        TextView companyNameTextView = ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView));
        companyNameTextView.setTypeface(cMainObject.INSTANCE.getTf_Bold(), Typeface.BOLD);
        // Company, store, email, sync dot and avatar all go through the same debounced handlers,
        // which start enrollment.
        companyNameTextView.setOnClickListener(new DebounceClickListener(view -> onCompanyNameClick(view)));

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setOnClickListener(new DebounceClickListener(view -> onStoreNameClick(view)));

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.emailLoginTextView)).setOnClickListener(new DebounceClickListener(view -> onEmailLoginClick(view)));

        ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setOnClickListener(new DebounceClickListener(view -> onCloudSyncStatusClick(view)));

        ((RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.imageUserOnMain)).setOnClickListener(new DebounceClickListener(view -> onUserImageClick(view)));

        if (cCloudCommon.isCompanyAndStoreSelected() == true) {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setText(cCloudCommon.getSelectedCompanyName());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setTypeface(null, Typeface.BOLD);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setText(cCloudCommon.getSelectedStoreName());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setTypeface(null, Typeface.NORMAL);
        }
        else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)).setText("");
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)).setText("");
        }
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.emailLoginTextView)).setText(cCloudCommon.getProfileEmail());
        // The sync dot shows only when a company and store are selected and the setup link is
        // alive. Its first color comes from the current push status.
        if ((cCloudCommon.isCompanyAndStoreSelected() == true) && (cCloudCommon.isSetupLinkAlive())) {
            setDeviceStatusColor(((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)),cCloudPush.getConnectionStatus());
            ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setVisibility(View.VISIBLE);
        }
        else {
            ((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus)).setVisibility(View.GONE);
        }
        // Starts the avatar and name refresh, which may finish later on network callbacks.
        generateUserHeader(((RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.imageUserOnMain)),((TextView) navigationView.getHeaderView(0).findViewById(R.id.companyNameTextView)),((TextView) navigationView.getHeaderView(0).findViewById(R.id.storeNameTextView)));
        if ((cCloudCommon.isCompanyAndStoreSelected() == true) && (cCloudCommon.isSetupLinkAlive())) {
            // Recreates the extended header at index 1. Rebuilding index 0 removed it, and this
            // call must come after that inflation.
            updatePendingCommitsHeader(this, (DrawerLayout) findViewById(R.id.drawer_layout), 256L, navigationView);
        }
    }

    public void constructUnEnrollableHeader(NavigationView navigationView) {
        // Same header reset as the enrolled variant, with a static header and no handlers.
        for (int i = navigationView.getHeaderCount() - 1; i >= 0; i--) {
            if (navigationView.getHeaderView(i) != null)
                navigationView.removeHeaderView(navigationView.getHeaderView(i));
        }
        navigationView.inflateHeaderView(R.layout.generic_activity_navheader_notenrrollable);
    }
    public Timer dayDreamTimer = null;

    public void doAction(fpAction theAction) {
        // Does nothing when no fallback is registered.
        if (this.doActionFallback != null)
            this.doActionFallback.doAction(theAction);
    }

    public void constructUnEnrolledHeader(NavigationView navigationView) {
        // After clearing the headers, a tap on the login text closes the drawer and starts
        // enrollment after 256 ms.
        for (int i = (navigationView.getHeaderCount() - 1);i >= 0;i--) {
            if (navigationView.getHeaderView(i) != null) {
                navigationView.removeHeaderView(navigationView.getHeaderView(i));
            }
        }
        navigationView.inflateHeaderView(R.layout.generic_activity_navheader_notenrrolled);
        ((LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.layoutCloudLogin)).setBackgroundResource(
            cInterface.getDrawableElementAsResource(
                psCommon.currentPragma.pragmaKind,
                "navbar_background",
                ""
            )
        );
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nameLoginTextView)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nameLoginTextView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer!=null) drawer.closeDrawers();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EnrollmentProcess();
                    }
                },256);
            }
        });
    }

    public RoundedBitmapDrawable constructVerifactuLogo() {
        try {
            // Same construction as the TicketBAI logo; a non-bitmap drawable gives null.
            Bitmap src = ((BitmapDrawable)cCommon.getDrawable(R.drawable.verifactu)).getBitmap();
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(this.getResources(), src);
            dr.setCornerRadius(pBasics.DPtoPixels(24));
            return dr;
        } catch (Exception ignore) { }
        return null;
    }

    public void createContent(int layout, int titleResId)
    {
        // Resolves the title resource through the language strings before building the content.
        String s = cCommon.getLanguageString(titleResId);

        createContent(layout, s);
    }

    public void disableLaunchDream() {
        // Cancels and purges the idle timer; onPause calls this so nothing fires on a paused
        // screen.
        if (dayDreamTimer!=null) {
            dayDreamTimer.cancel();
            dayDreamTimer.purge();
            dayDreamTimer = null;
        }
    }

    public String getcname() {
        return "cGenericActivity["+this.getLocalClassName()+"]";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle daydream timer. The event still goes to the views first,
        // and the method then reports false.
        super.dispatchTouchEvent(ev);
        resetLaunchDream();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the about popup is showing, both halves of a back press are consumed; other keys
        // pass through.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (IS_SHOWING_ABOUT_US)
                return true;
        }
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (IS_SHOWING_ABOUT_US)
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final boolean inflateMainMenu(Menu menu) {
        // Called from onCreateOptionsMenu and onPrepareOptionsMenu, so the menu is cleared and
        // rebuilt each time it is prepared.
        if (menu != null) menu.clear();

        getMenuInflater().inflate(R.menu.main_activity, menu);
        ActivityMenu = menu;

        // The kiosk user loses the help item; later code still sets its icon and placement.
        if (cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
            if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(),"KIOSK")) {
                MenuItem item = menu.findItem(R.id.mainmenu_item_help);
                if (item != null) {
                    item.setEnabled(false);
                    item.setVisible(false);
                }
            }
        }

        MenuItem item = menu.findItem(R.id.mainmenu_item_help);
        if (item != null) {
            if (mItemHelpShowMandatory) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            // Main menu and splash read the menu setting, and other screens the common one, the
            // same rule as CreateAction.
            boolean useWhiteTheme =true;
            if (this instanceof pMainMenu)
                useWhiteTheme = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "MenuActionBarWhiteIcons", "");
            else if (this instanceof pSplash)
                useWhiteTheme = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "MenuActionBarWhiteIcons", "");
            else
                useWhiteTheme = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "");

            String icon_name;
            if (useWhiteTheme)
                icon_name = "aa_help";
            else
                icon_name = "aa_help_black";
            item.setIcon(this.getResources().getIdentifier(icon_name, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        }
        // Extra items come from GenericActionBar when present, otherwise from the shared toolbar
        // interface.
        if (GenericActionBar!=null) {
            GenericActionBar.RecreateMenu(fpToolBarInterface.MenuKind.Activity, menu);
        } else {
            fpToolBarInterface.AddNewMenuItems(fpToolBarInterface.MenuKind.Activity, menu);
        }
        return true;
    }

    public Menu getActivityMenu() {
        return ActivityMenu;
    }

    public Menu getDrawerMenu() {
        // Returns the navigation view's live menu, not the DrawerMenu field; it is null without a
        // drawer.
        if (navigationView != null) {
            return navigationView.getMenu();
        }
        return null;
    }

    static private final String posterUri = "https://resources.pos-vendor.example/releases/r";

    public String getSecondaryTerminalPath() {
        String build = cCommon.GetBuild()+"";
        String baseUri = posterUri + build + "/";
        String fileName = "";

        switch (cLicenseManager.getLicenseKindExtended()) {
            case ProToServer:
            case Server:
            case KioskServer:
                switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
                    case royal_market:
                        fileName = "com.selvorix.royal.r" + build + ".market.apk";
                        break;
                    case unicopos_market:
                    case unicopos_batch:
                    case unicopos_cashr_market:
                    case unicopos_makro:
                        fileName = "com.selvorix.unicopos.r" + build + ".market.apk";
                        break;
                    case trezam_market:
                        fileName = "com.selvorix.trezam.r" + build + ".market.apk";
                        break;
                    case maestro_market:
                        fileName = "com.selvorix.maestro.r" + build + ".market.apk";
                        break;
                    case selvorix_sabadell:
                        fileName = "com.selvorix.sabadell.r" + build + ".market.apk";
                        break;
                    case veripos:
                        fileName = "com.selvorix.veripos.r" + build + ".market.apk";
                        break;
                    case posibly:
                        fileName = "com.selvorix.posibly.r" + build + ".market.apk";
                        break;
                    default:
                        fileName = "com.selvorix.r" + build + ".market.apk";
                        break;
                }
                break;
            case Server3:
            case Server6:
                switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
                    case royal_market:
                        fileName = "com.selvorix.royal.cli.r" + build + ".market.apk";
                        break;
                    case unicopos_market:
                    case unicopos_batch:
                    case unicopos_cashr_market:
                    case unicopos_makro:
                        fileName = "com.selvorix.unicopos.cli.r" + build + ".market.apk";
                        break;
                    default:
                        fileName = "com.selvorix.cli.r" + build + ".market.apk";
                        break;
                }
                break;
            default:
                fileName = "";
                break;
        }

        return baseUri + fileName;
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Built once and cached. The default delegate is wrapped so the base context uses the
        // locale from ForceIdioma(GetIdiomaForActivity()). A language change therefore takes
        // effect only in activities created afterwards.
        if (appCompatDelegate!=null)
            return appCompatDelegate;
        Locale appLocale = ForceIdioma(GetIdiomaForActivity());
        appCompatDelegate = new BaseContextWrappingDelegate(super.getDelegate(), appLocale);
        return appCompatDelegate;
    }

    public int getDisplayContentHeight() {
        WindowManager wm = getWindowManager();
        Point size = new Point();
        int actionBar = 0;
        // getActionBar() is the framework action bar, not the support one, so it adds 0 when the
        // screen uses a Toolbar.
        if (getActionBar()!=null) {
            actionBar = getActionBar().getHeight();
        }
        // getTop() is 0 before layout, which is the case when onCreate calls this. The result is
        // then the full display height, for example 1920 on a 1080x1920 screen.
        int contentTop = ((ViewGroup) findViewById(android.R.id.content)).getTop();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return (size.y - contentTop - actionBar);
    }

    public int getDisplayContentWidth() {
        // Obtener el ancho de la pantalla en píxeles
        WindowManager wm = getWindowManager();
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return size.x;
    }

    public void createNfcDispatchSystem()
    {
        // Without the configured proximity device no NFC setup happens, and the adapter field
        // stays as it was.
        if (isNFCDeviceConfigured()) {
            initNfcAdapter();
            if (nfcAdapter != null) {
                // FLAG_MUTABLE is set on recent Android versions so the system can add the tag extras.
                // The intent targets this same activity class, so tags are delivered back to it.
                nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                // Only ACTION_TAG_DISCOVERED is filtered, with the default category, so
                // onNewIntent sees any tag.
                nfcIntentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
                nfcIntentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);
            }
        }
    }

    public void enableNfcForegroundDispatch()
    {
        if (isNFCDeviceConfigured()) {
            // Requires createNfcDispatchSystem to have run; otherwise the adapter is null and
            // nothing happens.
            if (nfcAdapter!=null)
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, null);
        }
    }

    public void disableNfcForegroundDispatch() {
        if (isNFCDeviceConfigured()) {
            if (nfcAdapter!=null) {
                // Any exception from disabling is ignored.
                try {
                    nfcAdapter.disableForegroundDispatch(this);
                } catch (Exception e) {

                }
            }
        }
    }

    public boolean isNFCDeviceConfigured() {
        // Only one specific proximity device code enables the NFC paths; no device or any other
        // code gives false.
        fpBaseDevice theDevice = dDevices.loadDeviceProximity();
        if (theDevice == null)
            return false;
        else {
            if (pBasics.isEquals("PRX00005", theDevice.getDeviceModel().getDeviceCode()))
                return true;
        }
        return false;
    }

    public AlertDialog createWriteToNfcPopup() {
        // Builds the non-cancelable write dialog. Its three buttons record canceled, success or
        // error in mLastNFCStatus and then dismiss.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, psCommon.currentPragma.getDialogStyle());

        final View nfcWriteView = pBasics.GetLayoutInflater(this).inflate(R.layout.nfc_write, null);
        builder.setView(nfcWriteView);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        try {
            // Looper.prepare throws on a thread that already has a looper, such as the UI thread,
            // and that is ignored. On a thread without one it prepares one.
            Looper.prepare();
        } catch (Exception ignore) {}

        // AlertDialog.Builder copies this listener into the dialog. writeDataToNfc later replaces
        // it with its own listener, which resets the same fields and reports the status.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mReadNFCForWritting = false;
                mValueToNFCWrite = "";
            }
        });

        final AlertDialog dialog = builder.create();

        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_cancel)).setBackgroundResource(
                cInterface.getDrawableElementAsResource
                        (cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                                "kiosk_button_sales_cancelorange",
                                ""
                        )
        );
        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastNFCStatus = nfcCallbackStatus.canceled;
                dialog.dismiss();
            }
        });

        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_exit_success)).setBackgroundResource(
                cInterface.getDrawableElementAsResource
                        (cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                                "kiosk_button_sales_review",
                                ""
                        )
        );
        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_exit_success)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastNFCStatus = nfcCallbackStatus.success;
                dialog.dismiss();
            }
        });

        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_exit_failure)).setBackgroundResource(
                cInterface.getDrawableElementAsResource
                        (cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                                "kiosk_button_sales_cancel",
                                ""
                        )
        );
        ((LinearLayout) nfcWriteView.findViewById(R.id.nfc_write_button_exit_failure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastNFCStatus = nfcCallbackStatus.error;
                dialog.dismiss();
            }
        });

        // Glide loads the animated read hint into the body image.
        Glide.with(this).load(R.drawable.nfcread).into(((ImageView) nfcWriteView.findViewById(R.id.nfc_write_layout_body_animation)));

        dialog.show();

        // Size and position are applied after show(): 300x500 dp at vertical offset 0.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = pBasics.dpToPx(this,300);
        layoutParams.height = pBasics.dpToPx(this,500);
        layoutParams.y = 0;
        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    public void gotoNFCSuccess(final AlertDialog dialog) {
        // Fades the reading body out over 500 ms and then shows the success body. The cancel
        // button is swapped for the success exit at once.
        if (dialog!=null) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(500);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dialog.findViewById(R.id.nfc_write_layout_body_reading).setVisibility(View.INVISIBLE);
                    dialog.findViewById(R.id.nfc_write_layout_body_success).setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            dialog.findViewById(R.id.nfc_write_layout_body_reading).startAnimation(fadeOut);
            dialog.findViewById(R.id.nfc_write_button_cancel).setVisibility(View.GONE);
            dialog.findViewById(R.id.nfc_write_button_exit_success).setVisibility(View.VISIBLE);
        }
    }

    public void gotoNFCFailure(final AlertDialog dialog) {
        // Shows the failure body and the failure exit button, hiding cancel; the fade runs on the
        // animation view.
        if (dialog!=null) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(500);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dialog.findViewById(R.id.nfc_write_layout_body_reading).setVisibility(View.INVISIBLE);
                    dialog.findViewById(R.id.nfc_write_layout_body_failure).setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            dialog.findViewById(R.id.nfc_write_layout_body_animation).startAnimation(fadeOut);
            dialog.findViewById(R.id.nfc_write_button_cancel).setVisibility(View.GONE);
            dialog.findViewById(R.id.nfc_write_button_exit_failure).setVisibility(View.VISIBLE);
        }
    }

    public fpAction getGenericActionBarActionByCode(String actionCode) {
        // Null when no generic action bar is installed.
        if (GenericActionBar!=null) {
            return GenericActionBar.getActionByCode(actionCode);
        }
        return null;
    }

    public final void adjustLayoutForKeyboard() {
        // activeFlags holds the last visible height, so the layout changes only when it differs.
        // The keyboard counts as shown when the hidden part exceeds a quarter of the root height.
        // With root 1920, visible 1100 hides 820 > 480 and the height becomes 1100; visible 1850
        // hides 70 and the height goes back to 1920.
        int topDiff = getVisibleDisplayHeight();

        if (topDiff != activeFlags) {
            int totalHeight = contentView.getRootView().getHeight();

            int keypadHeight = totalHeight - topDiff;
            if (keypadHeight > (totalHeight / 4)) { // Heuristic para si es el tamaño del teclado
                /* Se está mostrando el teclado, ajusta el tamaño del layout de la aplicación */
                contentLayoutParams.height = totalHeight - keypadHeight;
            } else {
                /* Se ha ocultado el teclado, re calcula el tamaño del layout con el topDistance */
                contentLayoutParams.height = totalHeight;
            }
            contentView.requestLayout();
            activeFlags = topDiff;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The action bar menu is rebuilt before any request is routed, so its state is refreshed
        // after every returning activity.
        super.onActivityResult(requestCode, resultCode, data);

        if (this.GenericActionBar!=null) this.GenericActionBar.ConstructMenu(null);

        switch (requestCode) {
            // Payment gateway requests (8100 and 10000 to 10005) forward the result code and data
            // unchanged; 10006 goes to the print callback.
            case 8100:
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(resultCode,data);
                break;
            case 10006:
                if (psCommon.INSTANCE.getPaymentGatewayPrintIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayPrintIntentResultCallback().onResult(resultCode,data);
                break;
            case 49374:
                // IntentIntegrator parses the scan. A canceled scan gives null contents and
                // nothing is sent to pPipes.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    String contents = result.getContents();
                    if (contents != null) {
                        pPipes.SetBarcode(contents);
                    }
                }
                break;
            case 8000: //CAMARA
                psCommon.INSTANCE.isExtendedLog();

                // The photo is read back from cameraImageUri in two passes, first the bounds and
                // then a decode sampled toward 360x360. Any failure shows FAILED_TO_LOAD, and a
                // canceled capture does nothing.
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = cameraImageUri;
                    getContentResolver().notifyChange(selectedImage, null);
                    ContentResolver cr = getContentResolver();
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
                        int reqWidth = 360;
                        int reqHeight = 360;
                        int sampleSize = pImage.calculateInSampleSize(options, reqWidth, reqHeight);
                        options.inSampleSize = sampleSize;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeStream(cr.openInputStream(selectedImage), null, options);
                        pPipes.SetPicture(bitmap);
                        inoutToast.ShowInformationLongToast(selectedImage.toString() );
                    } catch (Exception ex) {
                        inoutToast.ShowErrorToast(cCommon.getLanguageString("FAILED_TO_LOAD"));
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e("Camera", ex.toString());
                    }
                }
                break;
            case 10000:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
                if (psCommon.INSTANCE.getPaymentGatewayIntentResultCallback()!=null) psCommon.INSTANCE.getPaymentGatewayIntentResultCallback().onResult(resultCode,data);
                break;

            case 10100:
                if (this.onFullFileAccessCallback!=null) this.onFullFileAccessCallback.completed(resultCode,data);
                break;
            case 60:
                updateEnrollmentHeader();
                break;
            case 4:
                // Result 1 means a language was chosen. Without a stored language the restart
                // message has no argument; otherwise the language index is passed in.
                if (resultCode== 1) {
                    SharedPreferences prefs1=this.getSharedPreferences("languagedef",MODE_PRIVATE);
                    int language = prefs1.getInt("IDIOMA", -1);
                    if (language==-1) {
                        new com.selvorix.components.messages.MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_), this, com.selvorix.components.messages.MessageBox.MessageBoxKind.Alert).RunNoModal();
                    } else {
                        new com.selvorix.components.messages.MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_cambio_de_idioma_no_sera_efectivo_hasta_que_no_reinicie_el_programa_,language), this, com.selvorix.components.messages.MessageBox.MessageBoxKind.Alert).RunNoModal();
                    }
                }
                break;
            case 8001: //GALERIA
                psCommon.INSTANCE.isExtendedLog();

                // This path dereferences data and the Uri without a null check,
                // so the picker must return data whenever it reports success.
                if (resultCode== RESULT_OK){
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = null; imagePath = selectedImage.getPath();

                    pendingSecondText = getPath(this, selectedImage);
                    if (pendingSecondText != null) {
                        // Cloud and photo providers are streamed and decoded at full size,
                        // ignoring imageMaxSize. A failed decode leaves bitmap null, and that null
                        // still goes to SetPicture.
                        if (selectedImage.getAuthority().contains("docs.storage") ||
                                selectedImage.getAuthority().contains("com.google.android.apps.photos.contentprovider") ||
                                selectedImage.getAuthority().contains("com.dropbox.android") ||
                                selectedImage.getAuthority().contains("com.microsoft.skydrive")) {
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bitmap = loadScaledImage(new File(pendingSecondText), imageMaxSize);
                        }
                    } else {
                        // When getPath resolves nothing, the Uri's raw path is tried as a file;
                        // loadScaledImage returns null when it does not exist.
                        bitmap = loadScaledImage(new File(imagePath), imageMaxSize);
                    }
                    pPipes.SetPicture(bitmap);
                }
                break;
            case 8002:
                String Path = "";
                String File = "";
                String InfoExtra = "";

                psCommon.INSTANCE.isExtendedLog();

                // A null File extra becomes ""; Path and InfoExtra are passed as received. Non-OK
                // results send empty strings.
                if (resultCode== RESULT_OK){
                    if (data != null) {
                        Path = data.getStringExtra("Path");
                        File = data.getStringExtra("File");
                        InfoExtra = data.getStringExtra("InfoExtra");
                    } else {
                        Path = "";
                        File = "";
                        InfoExtra = "";
                    }

                    pPipes.FileExplorerActivityBack(resultCode,Path,(File!=null?File:""),InfoExtra);
                } else {
                    pPipes.FileExplorerActivityBack(resultCode,"","","");
                }
                break;
            case 8004:
                // pGooglePrintWrapper reports success with result code 1.
                if (resultCode == 1) {
                    new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_se_ha_impreso_correctamente), this, MessageBox.MessageBoxKind.Information).RunNoModal();
                } else {
                    new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_documento_no_se_ha_impreso_correctamente), this, MessageBox.MessageBoxKind.Alert).RunNoModal();
                }
                break;
            // Same flow as request 8001, except that local files are scaled to a fixed 512.
            case 8005:
                if (psCommon.INSTANCE.isExtendedLog());
                if (resultCode== RESULT_OK){
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = null; imagePath = selectedImage.getPath();

                    pendingSecondText = getPath(this, selectedImage);
                    if (pendingSecondText != null) {
                        if (selectedImage.getAuthority().contains("docs.storage") ||
                                selectedImage.getAuthority().contains("com.google.android.apps.photos.contentprovider") ||
                                selectedImage.getAuthority().contains("com.dropbox.android") ||
                                selectedImage.getAuthority().contains("com.microsoft.skydrive")) {
                            try {
                                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bitmap = loadScaledImage(new File(pendingSecondText),512);
                        }
                    } else {
                        bitmap = loadScaledImage(new File(imagePath),512);
                    }
                    pPipes.SetPicture(bitmap);
                }
                break;
            case 200:
                if (onDocumentInsertEndAction!=null) onDocumentInsertEndAction.onEndAction();
                break;
            case 201:
                if (onDocumentEditEndAction!=null) onDocumentEditEndAction.onEndAction();
                break;
            case 9900:
                if (OnBackupReturn!=null) OnBackupReturn.onCompleted();
                break;
            case 9901:
                if (OnBackupReturnOnMenu!=null) OnBackupReturnOnMenu.onCompleted();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the same orientation rules as onCreate. The report and cash screens listed here
        // instead cache the orientation the new configuration reports.
        super.onConfigurationChanged(newConfig);
        pBasics.setScreenInches(this);

        if (pBasics.isForcedPortrait()) {
            if (pBasics.isSensorPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            }
        } else {
            if (pBasics.isForcedLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else {
                if (pBasics.isPlus8Inch()) {
                    if (!pBasics.isXOOM()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    }
                } else {
                    if (this instanceof pReports || this instanceof pReportsLauncher || this instanceof pDocumentsLauncher || this instanceof pDailyCash) {
                        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        else psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    } else {
                        if(pBasics.isIMINM2MAX()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                        }
                    }
                }
            }
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        if (cGenericActivity.IsDisplayPortrait()) {
            // A visible about popup is dismissed and built again, so its layout follows the new
            // configuration in both orientations.
            if (this.aboutUsPopup!=null) {
                if (this.aboutUsPopup.isShowing()) {
                    this.aboutUsPopup.dismiss();
                    this.showAboutUs();
                }
            }
        } else {
            if (this.aboutUsPopup!=null) {
                if (this.aboutUsPopup.isShowing()) {
                    this.aboutUsPopup.dismiss();
                    this.showAboutUs();
                }
            }
        }

    }
    public fpEditImage imageEditor =null;

    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme depends on forced full screen.
        super.onCreate(savedInstanceState);

        if (pBasics.forceFullScreen()) setTheme(R.style.FPOSMAINTHEMEFULL);
        else setTheme(R.style.FPOSMAINTHEME);

        adyenResultManager = AdyenNyc1.Companion.createResultManager((AppCompatActivity) this);
        // Replaces the process-wide default uncaught exception handler each time an activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler( new CustomizedExceptionHandler( "/mnt/sdcard/" ) );

        pBasics.setScreenInches(this);

        // Forced portrait wins, then forced landscape. Screens of 8 inches and more get landscape:
        // sensor landscape on an emulator, reverse landscape on one detected device. Smaller
        // screens get portrait, except the report and cash launchers, which keep the cached value.
        if (pBasics.isForcedPortrait()) {
            if (pBasics.isSensorPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
            }
        } else {
            if (pBasics.isForcedLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else {
                if (pBasics.isPlus8Inch()) {
                    if (!pBasics.isXOOM()) {
                        if (pBasics.isEMULATOR()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
                    }
                } else if (!(this instanceof pReportsLauncher || this instanceof pDocumentsLauncher || this instanceof pDailyCash)) {
                    if (pBasics.isIMINM2MAX()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
                    }
                } else
                    psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT());
            }
        }

        // Clears any pending menu-created callback left by the previous screen.
        fpToolBarInterface.removeOnMenuCreated();

        // Display size is stored once per creation, before layout, for other components to read.
        psCommon.INSTANCE.setMAX_WINDOW_HEIGHT(this.getDisplayContentHeight());
        psCommon.INSTANCE.setMAX_WINDOW_WIDTH(this.getDisplayContentWidth());

        // Reinitializes when this class was marked cleared, or when the data connections or the
        // "main" connection are missing.
        if (cCommon.IsCleared(getLocalClassName())) {
            if (psCommon.INSTANCE.isExtendedLog())
                this.getcname();
            cCommon.SetCleared(getLocalClassName(), false);
            this.ReinitializeProgram();
        } else {
            if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) {
                if (psCommon.INSTANCE.isExtendedLog())
                    this.getcname();
                this.ReinitializeProgram();
            } else if (fpGenericDataConnections.INSTANCE.getDataConnectionById("main") == null) {
                if (psCommon.INSTANCE.isExtendedLog())
                    this.getcname();
                this.ReinitializeProgram();
            }
        }

        if (psCommon.INSTANCE.isExtendedLog())
            this.getcname();

        // The cleared flag is reset whether or not reinitialization ran; the start, stop, restart
        // and destroy overrides reset it too.
        cCommon.SetCleared(getLocalClassName(), false);
        pBasics.setScreenInches(this);

        // Unless full screen is bypassed, screens forcing non-full-screen get adjust-resize.
        // Others try full screen unless they manage it themselves and fall back to non-full-screen
        // when that fails. In both non-forced cases the status bar takes the action bar color.
        if (!pCommonUI.Companion.byPassFullScreen()) {
            if (this.forceNotFullScreen) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                if (!this.mFullScreenSelfManaged) {
                    boolean mSuccess = pCommonUI.Companion.enableFullScreen(this, true, this.mFullScreenForced, !this.mFullScreenCoordinatorBased);
                    if (!mSuccess) {
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
                pCommonUI.Companion.colorizeStatusBar(this, cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"actionbarbackgroundcolor",""));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        cCommon.ClearFPOSTOAST();
        // The image entries use the fpEditImage captured in onCreateContextMenu: dialog 0 for
        // catalog, 1 for colors, 2 for gallery, 3 for camera and 4 for web catalog. The other two
        // item handlers use the same mapping.
        switch (item.getItemId()) {

            case R.id.imagen_camara:
                if (imageEditor != null) {
                    imageEditor.CallDialog(3);
                }
                break;
            case R.id.imagen_catalogo:
                if (imageEditor != null) {
                    imageEditor.CallDialog(0);
                }
                break;
            case R.id.imagen_colores:
                if (imageEditor != null) {
                    imageEditor.CallDialog(1);
                }
                break;
            case R.id.imagen_galeria:
                if (imageEditor != null) {
                    imageEditor.CallDialog(2);
                }
                break;
            case R.id.imagen_eliminar:
                if (imageEditor != null) {
                    imageEditor.DeleteImage();
                }
                break;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null) {
                    imageEditor.CallDialog(4);
                }
                break;


            case R.id.mainmenu_item_acercade:
                showAboutUs();
                break;
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                break;
            case R.id.mainmenu_item_tbai:
                showTbaiInformation();
                break;
            case R.id.mainmenu_item_verifactu:
                showVerifactuInformation();
                break;

            case R.id.mainmenu_item_senddata:
                sendData();
                break;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                break;
            case R.id.mainmenu_item_sincronizar:
                synchronizeWithServer();
                break;
            case R.id.mainmenu_item_whatsnew:
                ShowWhatsNew();
                break;
            case R.id.mainmenu_item_help:
                ShowHelp();
                break;
            case R.id.mainmenu_item_idioma:
                ShowIdiomaInternal();
                break;
            case R.id.mainmenu_item_invoices:
                SearchReceipts();
                break;
            case R.id.mainmenu_item_configurar:
                StartConfig();
                break;
            case R.id.mainmenu_item_inout:
                ShowInOutForm();
                break;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                break;
            case R.id.mainmenu_item_qrcode:
                showSecondaryTerminalQr();
                break;
            case R.id.mainmenu_item_setdemo:
                ShowSetDemo();
                break;
            case R.id.mainmenu_item_stresstest:
                ShowStressTest();
                break;
            case R.id.mainmenu_item_news:
                ToggleNews();
                break;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                break;

            case R.id.mainmenu_item_utilities:
                showUtilities();
                break;

            // Demo licenses open backup/restore with permission level 0, others with 2; the
            // navigation and options handlers use the same rule.
            case R.id.mainmenu_item_backuprestore:
                Intent intent = new Intent(this, pBackupRestore.class);
                if (cLicenseManager.isDemo())
                    intent.putExtra("PERMISOS", 0);
                else
                    intent.putExtra("PERMISOS", 2);
                startActivity(intent);
                break;

            case R.id.mainmenu_item_feed:
                DoFeed();
                break;

            case R.id.mainmenu_item_documents:
                DocumentsOptions();
                break;

            case android.R.id.home:
                DoMenuButton();
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        // super.onPause runs first. The teardown then stops NFC foreground dispatch and the idle
        // timer, and unregisters the payment receivers on terminals that use them.
        super.onPause();
        overridePendingTransition( 0, 0);

        this.disableNfcForegroundDispatch();
        this.disableLaunchDream();
        if (pBasics.isComerciaEnabledTerminal(null)) this.unregisterReceivers();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The drawer menu is cleared and rebuilt along with the options menu, because
        // populateDrawerMenu inflates on top of existing items.
        this.inflateMainMenu(menu);

        if (this.navigationView != null) {
            navigationView.getMenu().clear();
            populateDrawerMenu(this.navigationView.getMenu());
            fpToolBarInterface.AddNewMenuItems(fpToolBarInterface.MenuKind.Drawer, this.navigationView.getMenu());
            navigationView.invalidate();
        }


        return true;
    }

    @Override
    public void onResume() {
        // Updates only the cached orientation flag and requests no orientation change; the screen
        // classes follow the same cascade as onCreate.
        pBasics.setScreenInches(this);

        if (pBasics.isForcedPortrait()) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        } else if (pBasics.isForcedLandscape()) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
        } else if (pBasics.isPlus8Inch()) {
            if (pBasics.isXOOM()) {
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else if (pBasics.isEMULATOR()) {
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
            } else
                psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(false);
        } else if ((this instanceof pReportsLauncher) || (this instanceof pDocumentsLauncher) || (this instanceof pDailyCash)) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(psCommon.INSTANCE.getLAST_ORIENTATION_PORTRAIT());
        } else if ((pBasics.isIMINM2MAX())) {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        } else {
            psCommon.INSTANCE.setLAST_ORIENTATION_PORTRAIT(true);
        }

        pCommonUI.Companion.enableFullScreen(this, true, mFullScreenForced, !mFullScreenCoordinatorBased);
        overridePendingTransition( 0, 0);
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.UpdateContext(this);
        // Points pPipes at this screen, so image and barcode requests from components reach the
        // activity in front.
        pPipes.setOnActivityBack(activityBackCallback);
        pPipes.setOnActivityBarcodeBack(barcodeBackCallback);

        // super.onResume runs before NFC dispatch is enabled, because enableForegroundDispatch
        // only works while the activity is resumed.
        super.onResume();
        this.enableNfcForegroundDispatch();
        this.resetLaunchDream();
        if (cCloudCommon.isCompanyAndStoreSelected() && cCloudCommon.isSetupLinkAlive()) {
            bindCloudSyncStatus(navigationView);
            bindPendingCommitsRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
            updatePendingCommitsHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
            if (psCommon.currentPragma.isBundled) {
                bindSubscriptionBundleRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
                updateBundleHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
            }
        }
        else if (psCommon.currentPragma.isBundled) {
            bindSubscriptionBundleRefresh(this, findViewById(R.id.drawer_layout), 256, navigationView);
            updateBundleHeader(this, findViewById(R.id.drawer_layout), 256, navigationView);
        }

        if (pBasics.isComerciaEnabledTerminal(null)) this.registerReceivers();
    }

    @Override
    public void onStart() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        overridePendingTransition( 0, 0);

        cCommon.SetCleared(getLocalClassName(), false);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        if (psCommon.INSTANCE.isExtendedLog()) getcname();
        cCommon.SetCleared(getLocalClassName(), false);
        overridePendingTransition( 0, 0);
        super.onRestart();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        dialog.getWindow().setLayout(1024, 1024);
    }



    //region OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.inflateMainMenu(menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed first. Most entries then run after 256 ms, which lets it finish
        // closing. Ids not listed fall through to the options handler.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(GravityCompat.START);

        cCommon.ClearFPOSTOAST();

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                DoMenuButton();
                return true;

            case R.id.imagen_galeria:
                if (imageEditor != null)
                    imageEditor.CallDialog(2);
                return true;
            case R.id.imagen_camara:
                if (imageEditor != null)
                    imageEditor.CallDialog(3);
                return true;
            case R.id.imagen_eliminar:
                if (imageEditor != null)
                    imageEditor.DeleteImage();
                return true;
            case R.id.imagen_colores:
                if (imageEditor != null)
                    imageEditor.CallDialog(1);
                return true;
            case R.id.imagen_catalogo:
                if (imageEditor != null)
                    imageEditor.CallDialog(0);
                return true;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null)
                    imageEditor.CallDialog(4);
                return true;

			
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                return true;

            case R.id.mainmenu_item_help:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowHelp();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_qrcode:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cGenericActivity.this.showSecondaryTerminalQr();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_utilities:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUtilities();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_sincronizar:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronizeWithServer();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_configurar:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartConfig();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_acercade:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cGenericActivity.this.showAboutUs();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_invoices:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchReceipts();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_whatsnew:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowWhatsNew();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_idioma:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowIdiomaInternal();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_inout:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowInOutForm();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_backuprestore:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent= new Intent(cGenericActivity.this, pBackupRestore.class);
                        if (cLicenseManager.isDemo())
                            intent.putExtra("PERMISOS", 0);
                        else
                            intent.putExtra("PERMISOS", 2);
                        startActivity(intent);
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                return true;
            case R.id.mainmenu_item_feed:
                DoFeed();
                return true;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                return true;
            case R.id.mainmenu_item_senddata:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendData();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                return true;
            case R.id.mainmenu_item_setdemo:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowSetDemo();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_databasesetup:
                // Only the main menu has the setup form; elsewhere the tap is consumed with no
                // effect.
                if (this instanceof pMainMenu) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((pMainMenu) cGenericActivity.this).showSetupForm();
                        }
                    }, 256);
                }
                return true;
            case R.id.mainmenu_item_stresstest:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowStressTest();
                    }
                }, 256);
                return true;

            case R.id.mainmenu_item_news:
                ToggleNews();
                return true;
            case R.id.mainmenu_item_exit:
                if (this instanceof pMainMenu) {
                    if (cMainObject.INSTANCE.getCurrentPragma().isLauncher) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else
                        ((pMainMenu) this).exitApplication();
                }
                return true;
            case R.id.mainmenu_item_documents:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocumentsOptions();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_tbai:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cGenericActivity.this.showTbaiInformation();
                    }
                }, 256);
                return true;
            case R.id.mainmenu_item_verifactu:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cGenericActivity.this.showVerifactuInformation();
                    }
                }, 256);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same entries as the drawer, run immediately. Database setup and exit are not handled
        // here and go to the superclass.
        cCommon.ClearFPOSTOAST();

        switch (item.getItemId()) {
            case R.id.imagen_galeria:
                if (imageEditor != null)
                    imageEditor.CallDialog(2);
                return true;
            case R.id.imagen_camara:
                if (imageEditor != null)
                    imageEditor.CallDialog(3);
                return true;
            case R.id.imagen_eliminar:
                if (imageEditor != null)
                    imageEditor.DeleteImage();
                return true;
            case R.id.imagen_colores:
                if (imageEditor != null)
                    imageEditor.CallDialog(1);
                return true;
            case R.id.imagen_catalogo:
                if (imageEditor != null)
                    imageEditor.CallDialog(0);
                return true;
            case R.id.imagen_catalogo_web:
                if (imageEditor != null)
                    imageEditor.CallDialog(4);
                return true;
				
            case R.id.mainmenu_item_androidconfig:
                openSettings();
                return true;

            case R.id.mainmenu_item_help:
                ShowHelp();
                return true;

            case R.id.mainmenu_item_qrcode:
                showSecondaryTerminalQr();
                return true;
            case R.id.mainmenu_item_utilities:
                showUtilities();
                return true;
            case R.id.mainmenu_item_sincronizar:
                synchronizeWithServer();
                return true;
            case R.id.mainmenu_item_configurar:
                StartConfig();
                return true;
            case R.id.mainmenu_item_acercade:
                showAboutUs();
                return true;

            case R.id.mainmenu_item_invoices:
                SearchReceipts();
                return true;

            case R.id.mainmenu_item_idioma:
                ShowIdiomaInternal();
                return true;

            case R.id.mainmenu_item_inout:
                ShowInOutForm();
                return true;
            case R.id.mainmenu_item_backuprestore:
                Intent intent = new Intent(cGenericActivity.this, pBackupRestore.class);
                if (cLicenseManager.isDemo())
                    intent.putExtra("PERMISOS", 0);
                else
                    intent.putExtra("PERMISOS", 2);
                startActivity(intent);
                return true;
            case R.id.mainmenu_item_updates:
                CheckSoftwareUpdates();
                return true;
            case R.id.mainmenu_item_feed:
                DoFeed();
                return true;
            case R.id.mainmenu_item_sendevents:
                DoSendEvents();
                return true;
            case R.id.mainmenu_item_senddata:
                sendData();
                return true;
            case R.id.mainmenu_item_sendticketjson:
                sendTicketInJsonFormat();
                return true;
            case R.id.mainmenu_item_setdemo:
                ShowSetDemo();
                return true;
            case R.id.mainmenu_item_stresstest:
                ShowStressTest();
                return true;

            case R.id.mainmenu_item_news:
                ToggleNews();
                return true;
            case R.id.mainmenu_item_documents:
                this.DocumentsOptions();
                return true;
            case R.id.mainmenu_item_tbai:
                this.showTbaiInformation();
                return true;
            case R.id.mainmenu_item_verifactu:
                this.showVerifactuInformation();
                return true;
            case R.id.mainmenu_item_whatsnew:
                this.ShowWhatsNew();
                return true;
            case android.R.id.home:
                DoMenuButton();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The view is cast to fpEditImage, so only image editors may register for context menus.
        // The cast throws for any other view.
        int viewId = v.getId();
        this.imageEditor  = (fpEditImage) v;
        createImageContextMenu(R.menu.image_menu, menu, psCommon.INSTANCE.getMasterLanguageString("ASIGNAR_IMAGEN"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags arrive here through the SINGLE_TOP pending intent. In write mode the value is
        // written and the result reported; otherwise the tag is read. Any outer exception is
        // ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            try {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (!mReadNFCForWritting)
                    processNfcTag(tag, rawMessages);
                else {
                    try {
                        writeDataToNfc(mValueToNFCWrite, tag);
                        if (internalNFCWriteCallback!=null) internalNFCWriteCallback.finished(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (internalNFCWriteCallback!=null) internalNFCWriteCallback.finished(false);
                    }
                }

            } catch (Exception e) {}

        }
    }

    //endregion

    public void openAutoCertificationDeclaration() {
        // Opens a fixed PDF file name through cKotlinUtils.
        cKotlinUtils.Companion.openPdf(this, "Declaracion_Responsable_Verifactu.pdf");
    }

    public interface OnSendEmailSafeHandler {
        void onSafe();
    }

    public interface iWriteNFCCallback {
        public void finished(nfcCallbackStatus status);
    }

    /**
     * Idle delay before the daydream starts; resetLaunchDream overwrites it from preferences.
     */
    public long dayDreamTimeoutMs = 60 * 1000;

    public void processNfcTag(Tag tag, Parcelable[] valuesPar){
        // Only the first record of the first NDEF message is decoded, and only for the extended
        // log. The tag UID goes to nfcAndroid as hex: id bytes {0x04, 0xA2} give "04A2".
        NdefMessage[] values = null;

        if(valuesPar != null) {
            values = new NdefMessage[valuesPar.length];
            for (int i = 0; i < valuesPar.length; i++) {
                values[i] = (NdefMessage) valuesPar[i];
            }
            NdefRecord[] dataRecords = values[0].getRecords();
            byte[] dataBytes = dataRecords[0].getPayload();
            String decryptedData = new String(dataBytes);
            if (psCommon.INSTANCE.isExtendedLog()) {
                Log.e("tag", "payload" + decryptedData);
            }
        }
        String result = byte2HexString(tag.getId());
        new StringBuilder(" (UID: ").append(result);

        nfcAndroid.insertValues(result);
    }

    public void resetLaunchDream(){
        // Does nothing unless ed_startdaydream is on. The timeout is read in seconds, so "30"
        // gives 30000 ms, and a non-numeric value falls back to 60 s. The previous timer is
        // cancelled so that only one is pending at a time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

        boolean bStartDayDream = prefs.getBoolean("ed_startdaydream", false);
        if(!bStartDayDream) return;

        try {
            String timeoutSeconds = prefs.getString("ed_daydreamtimeout", "60");

            dayDreamTimeoutMs = Integer.parseInt(timeoutSeconds) * 1000;
        } catch(Exception e){
            dayDreamTimeoutMs = 60 * 1000;
        }

        if(dayDreamTimer != null){
            dayDreamTimer.cancel();
            dayDreamTimer.purge();
            dayDreamTimer = null;
        }

        dayDreamTimer = new Timer();
        // The task runs on the Timer thread and starts the system daydream component; failures are
        // ignored.
        dayDreamTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Starts the system daydream (screen saver)
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(
                            "com.android.systemui",
                            "com.android.systemui.Somnambulator"
                    );
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        }, dayDreamTimeoutMs);
    }

    public void sendData(){
        // The question is shown on the main thread; answering OK fires the pending commits.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cComponentsCommon common = cComponentsCommon.INSTANCE;
                String sReason = common.getMasterLanguageString("Informacion_al_usuario");
                String sTheQuestion = common.getMasterLanguageString("SEND_DATA_TO_SECONDARIES");

                pQuestion.RunNoModal(sReason, sTheQuestion, cGenericActivity.this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object tag, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            psCommon.INSTANCE.firePendingCommits();
                        }
                    }
                });
            }
        });
    }

    public void setActionPicture(fpAction action, String newResourceName){
        // Uses the same "_black" suffix rule as CreateAction, then rebuilds the action bar menu so
        // the new icon appears.
        String sDrawableName = newResourceName;

        if ((this instanceof pMainMenu) || ((this instanceof pSplash))) {
            boolean bWhiteIcons = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "MenuActionBarWhiteIcons", "");

            if (!bWhiteIcons) {
                sDrawableName += "_black";
            }
        } else {
            boolean bWhiteIcons = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "");

            if (!bWhiteIcons) {
                sDrawableName += "_black";
            }
        }

        Drawable oldDrawable = cCommon.getDrawable(this.getResources().getIdentifier(sDrawableName, "drawable", psCommon.INSTANCE.getContext().getPackageName()));

        action.setBitmapResource(oldDrawable);

        if(GenericActionBar != null) {
            GenericActionBar.ConstructMenu(null);
        }
    }

    public void setAddCustomizedMenuElementsCallback(IAddCustomizedMenuElements c){
        this.customizedElementsCallback = c;
    }

    public void setChangeViewEnabled(boolean value) {
        mChangeViewEnabled = value;
    }

    public void setDoActionFallback(iDoActionFallback action){
        doActionFallback = action;
    }

    public void setHelpCaption(int r){
        this.helpCaption = r;
    }

    public void setHelpMessage(int r){
        this.helpBody = r;
    }

    public void setOnDocumentEditEndAction(OnDocumentEndAction onDocumentEditEndAction) {
        this.onDocumentEditEndAction = onDocumentEditEndAction;
    }

    public void setOnDocumentInsertEndAction(OnDocumentEndAction onDocumentInsertEndAction) {
        this.onDocumentInsertEndAction = onDocumentInsertEndAction;
    }

    public void setOnFullFileAccessCallback(OnFullFileAccessCallback c){
        this.onFullFileAccessCallback = c;
    }

    public void setPrintDataEnabled(boolean value){
        this.mPrintDataEnabled = value;
    }

    public void setRefreshEnabled(boolean value){
        this.mRefreshEnabled = value;
    }

    public void setSHelpCaption(String s){
        this.sHelpCaption = s;
    }

    public void setSHelpMessage(String s){
        this.sHelpBody = s;
    }

    public void showUtilities(){
        // Without the utilities permission a not-authorized message is shown and nothing else
        // happens.
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_UTILIDADES)){
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cUtilities.showPopup(cGenericActivity.this);
            }
        });
    }

    public void synchronizeWithServer(){
        SyncData.perform(true, false, true, new SyncData.ISyncData() {
            @Override
            public void completed(boolean bError) {

            }
        });
    }

    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public void updateDrawerMenu(){
        // The menu is cleared before populateDrawerMenu inflates it again.
        if (navigationView != null) {
            navigationView.getMenu().clear();
            populateDrawerMenu(navigationView.getMenu());
        }
    }

    public void updateEnrollmentHeader() {
        // Chooses among three header variants: enrolled when logged in, not-enrolled when
        // enrollment is possible, and a static one when enrollment is disabled.
        if (navigationView != null) {
            if(cCommon.IsEnrollmentEnabled()){
                if(cCloudCommon.isLogged()){
                    constructEnrolledHeader(navigationView);
                } else {
                    constructUnEnrolledHeader(navigationView);
                }
            } else {
                constructUnEnrollableHeader(navigationView);
            }
        }
    }

    public void writeDataToNfc(String data, iWriteNFCCallback callback) {
        // Enters write mode and shows the dialog. The tag arrives through onNewIntent, which
        // writes it and calls the internal callback. That callback records success or error and
        // dismisses, and any dismissal clears write mode and reports mLastNFCStatus.
        mReadNFCForWritting = true;
        mValueToNFCWrite = data;

        mLastNFCStatus = nfcCallbackStatus.canceled;

        AlertDialog popupWindowNFC = createWriteToNfcPopup();

        // This replaces the dismiss listener that createWriteToNfcPopup set through the builder.
        popupWindowNFC.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                internalNFCWriteCallback = null;
                mReadNFCForWritting = false;
                mValueToNFCWrite = "";
                if(callback != null){
                    callback.finished(mLastNFCStatus);
                }
            }
        });

        internalNFCWriteCallback = new iInternalNFCWriteCallback() {
            @Override
            public void finished(boolean success) {
                mLastNFCStatus = success ? nfcCallbackStatus.success : nfcCallbackStatus.error;
                popupWindowNFC.dismiss();
            }
        };
    }

    public void LaunchFileSelectorDirectory(String selectorTitle, pEnum.fposFileSelectorKind selectorKind, String initialPath, FileSelectorListener callback){

        final fposFileSelector fileSelector = new fposFileSelector(this);

        pPipes.setOnFileExplorerActivityBack(new pPipes.OnFileExplorerActivityBack() {
            @Override
            public void ActivityBack(int resultCode, String directorySelected, String fileSelected, String selectorTitleToSave) {
                if(resultCode == Activity.RESULT_OK){
                    if(fileSelector != null){
                        fileSelector.setDirectoryPath(directorySelected);
                        if(selectorKind == pEnum.fposFileSelectorKind.SelectFileToRead){
                            fileSelector.setFileName(fileSelected);
                        }
                    }
                }
            }
        });

        fileSelector.setDialogKind(selectorKind);
        fpEditButtonSimple editButton = new fpEditButtonSimple(this);
        editButton.setOnControlClickListener(new fpEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object selectedValue, fpEditor editor) {
                String directoryName = fileSelector.getDirectoryPath();

                String fileName = fileSelector.getFileName();
            }
        });

        fileSelector.setOnBrowseClickListener(new fposFileSelector.OnBrowseClickListener() {
            @Override
            public void onClick(Object selectedValue, String selectedValue2) {
                String directoryName = selectedValue2;

                LaunchFileExplorer(true, selectorTitle, directoryName, fileSelector.getDialogContext());
            }
        });

        // An initial directory is used as it is. A file path is split into its parent directory
        // and its name.
        if(pBasics.isNotNullAndEmpty(initialPath)) {
            File initial = new File(initialPath);
            if(initial.isDirectory()){
                fileSelector.setDirectoryPath(initialPath);
            } else {
                String parentName = initial.getParent();

                fileSelector.setDirectoryPath(parentName);
                fileSelector.setFileName(initial.getName());
            }
        }

        fileSelector.show((userClickedOK, directorySelected, fileSelected) -> {
            if (userClickedOK) {
                switch (selectorKind) {
                    case SelectDirectory:
                    case SelectFileToRead:
                    case SelectFileToWrite:
                        if (callback != null) {
                            callback.FileSelected(Activity.RESULT_OK, directorySelected, fileSelected, selectorTitle);
                        }
                        break;
                }
            }
        });
    }

    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp){
        // Passes a null handler on; the File overload then drops bSelectableApp.
        SendEmailFileAttach(to, subject, body, fileToAttach, bSelectableApp, null);
    }


    public void autoCreateActionBarElements(fpGenericDataToolBar[] toolBars,boolean bDoActions){
        // When bDoActions is true, the setActionBarActions hook runs after the toolbars are
        // stored.
        this.toolBars = toolBars;

        if(bDoActions) setActionBarActions();
    }

    public void createContent(int contentId, String captionId){
        LayoutInflater inflater;
        View contentOne;

        if ((this instanceof pMainMenu) ) {
            setContentView(R.layout.generic_menu_activity);
        } else {
            setContentView(R.layout.generic_activity);
        }

        inflater  = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentOne = inflater.inflate(contentId, null);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        frameLayout.addView(contentOne, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        android.graphics.drawable.Drawable bar_background0 = cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgrounddrawable", "");
        // Without a background drawable the toolbar gets a color, with the main menu using its own
        // key. With a drawable, the resource form is used instead.
        if (bar_background0 == null) {
            if ((this instanceof pMainMenu)) {
                int stateColor = cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenubackgroundcolor", "");
                toolbar.setBackgroundColor(stateColor);
            } else {
                toolbar.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgroundcolor", ""));
            }
        } else {
            if ((this instanceof pMainMenu)) {
                toolbar.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenubackgrounddrawable", ""));
            } else {
                toolbar.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgrounddrawable", ""));
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the hamburger button to the drawer; syncState sets its first icon
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, (Toolbar) findViewById(R.id.toolbar), R.string.empty_string, R.string.empty_string);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        toolbar.setTitle(captionId);

        // Finds the toolbar installed above. Landscape cash registers then shrink its first text
        // child to 18 sp with no padding.
        ViewGroup actionBar = findActionBar(cGenericActivity.this);

        if (pBasics.isLandscapeCashRegister()){
            toolbar.setContentInsetStartWithNavigation(0);
            if (actionBar.getChildAt(0) instanceof AppCompatTextView) {
                AppCompatTextView actionBarText = (AppCompatTextView) actionBar.getChildAt(0);
                if (actionBarText!=null){
                    actionBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    actionBarText.setPadding(0,0,0,0);
                }
            }
        }else {
            toolbar.setContentInsetStartWithNavigation(0);
        }

        getSupportActionBar().setTitle(captionId);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setFitsSystemWindows(true);
        navigationView.setNavigationItemSelectedListener(this);

        if(fpConfigData.isScaleModelEnabled() && fpConfigData.isScaleModelFullEnabled()){
            psCommon.INSTANCE.setY_DISPLACEMENT((int)psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
            CommonVariables.INSTANCE.setY_DISPLACEMENT((int)psCommon.INSTANCE.convertMMToPixelWithoutScale(this, pBasics.getScaleMetrologicBarHeightInMM()));
        }

        // A scale bar moves the drawer down by the displacement plus the action bar height. That
        // height is the value SetActionBar last stored, and stays 0 before it runs.
        if(psCommon.INSTANCE.getY_DISPLACEMENT() != 0){
            navigationView.setPaddingRelative(0, psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT(), 0, 0);
        }

        populateDrawerMenu(navigationView.getMenu());

        updateEnrollmentHeader();
    }

    public void SendEmailFileAttach(String to, String subject, String body, OnSendEmailSafeHandler onSafe){
        // A null File leads to an empty attachment list. Unlike the other overloads, the handler
        // is passed on.
        SendEmailFileAttach(to, subject, body, (File) null, false, onSafe);
    }

    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp, OnSendEmailSafeHandler onSafe){
        ArrayList<File> files = new ArrayList<File>();

        if (fileToAttach!=null){
            files.add(fileToAttach);
        }
        SendEmailFileAttach(to, subject, body, files, false, onSafe);
    }

    public void autoCreateActionBarElements(){
        // Positions start at 1 and increase across all toolbars. Two forced actions in the first
        // toolbar and one in the second land at positions 1, 2 and 3.
        if(GenericActionBar == null) return;
        if(toolBars == null) return;

        int nPos = 1;

        for(fpGenericDataToolBar tb : toolBars) {
            for(fpAction action : tb.ActionCollection) {
                if(action.isTopBarForced()){
                    GenericActionBar.AddActionAtPosition(action, nPos);
                    nPos++;
                }
            }
        }
    }

    public void SendEmailFileAttach(String to, String subject, String body, File fileToAttach, boolean bSelectableApp, boolean bDontClearAttachment, OnSendEmailSafeHandler onSafe){
        // The selectable flag is dropped and false is sent on; bDontClearAttachment takes the
        // dontShowSelector slot.
        ArrayList<File> files = new ArrayList<File>();

        if (fileToAttach!=null){
            files.add(fileToAttach);
        }
        SendEmailFileAttach(to, subject, body, files, false, bDontClearAttachment, onSafe);
    }

    public void writeDataToNfc(String data, Tag tag) throws IOException, FormatException {
        // Does nothing unless NFC is configured. NDEF tags are overwritten, and formatable tags
        // are formatted with the message. A tag of neither kind is left as it is without an
        // exception, so onNewIntent then reports success.
        if(isNFCDeviceConfigured()) {
            NdefRecord[] theNdefRecords = {createTextRecord(data)};
            NdefMessage theMsg = new NdefMessage(theNdefRecords);

            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {
                    format.connect();
                    format.format(theMsg);
                    format.close();
                }
            } else {
                ndef.connect();
                ndef.writeNdefMessage(theMsg);
                ndef.close();
            }
        }
    }

    public void SendEmailFileAttach(String to, String subject, String body, List<File> files, boolean bSelectableApp, OnSendEmailSafeHandler onSafe){
        // bSelectableApp fills the deleteFilesWhenFinished slot of the full method, and
        // dontShowSelector is false.
        SendEmailFileAttach(to, subject, body, files, bSelectableApp, false, onSafe);
    }

    public cAboutUs aboutUs;

    public void SendEmailFileAttach(String sendto, String Subject, String Body, final List<File> files, final boolean deleteFilesWhenFinished, final boolean dontShowSelector, final OnSendEmailSafeHandler handler) {
        // A non-empty recipient with dontShowSelector false sends at once. An empty recipient, or
        // dontShowSelector true, opens the recipient picker instead.
        if ((pBasics.isNotNullAndEmpty(sendto)) && (!dontShowSelector)) {

            // When notifications are configured, the mail goes through the notification batch
            // service instead of SMTP. Success or error toasts are posted to the UI thread.
            if (fpConfigData.SMTP_GetSendToNotifications()) {
                cRestfulSendNotificationBatch getCustomers = new cRestfulSendNotificationBatch (sendto,Subject,Body,files);
                getCustomers.setRequestCallback(new cRestfulSendNotificationBatch.iRestfulSendNotificationBatchCallback() {
                    @Override
                    public void onFinished(Object tag, cRestfulBase.RequestResultStatus requestStatus, Object content) {
                        switch (requestStatus) {
                            case Successful:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                    }
                                });
                                break;
                            case Error:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                    }
                                });
                                break;
                            default:
                                break;
                        }

                        // Each attachment gets a delete receiver set 60000 ms ahead, and the
                        // handler runs after the status is known, whether the send worked or not.
                        if (deleteFilesWhenFinished) {
                            if ((files != null) && (files.size() > 0)) {
                                for (File f : files) {
                                    final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                                }
                            }
                        }
                        if (handler != null)
                            handler.onSafe();
                    }

                    @Override
                    public void onStep(String step) {

                    }
                });
                getCustomers.Run();
            } else {
                // SMTP from the UI thread would block it, so there the send runs on a new thread.
                // A caller already off the UI thread sends inline below.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Thread thread = new Thread() {
                        public void run() {
                            Looper.prepare();
                            cMailSender sender = new cMailSender(
                                    fpConfigData.SMTP_GetServer(),
                                    fpConfigData.SMTP_GetPort(),
                                    fpConfigData.SMTP_GetUser(),
                                    fpConfigData.SMTP_GetPasswd(),
                                    fpConfigData.SMTP_GetFrom(),
                                    fpConfigData.SMTP_GetStartTls()
                            );
                            sender.setTo(GetSendToRecipients(sendto).toArray(new String[0]));
                            sender.setSubject(Subject);
                            sender.setBody(Body);
                            if ((files != null) && (files.size() > 0)) {
                                for (File f : files) {
                                    if (f != null) {
                                        try {
                                            sender.addAttachment(f.getParent() + "/", f.getName());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                            try {
                                // send(false) returning false shows no toast; only an exception
                                // shows the error toast.
                                if (sender.send(false)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Handler mainHandler = new Handler(getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                    }
                                });
                            }
                            if (deleteFilesWhenFinished) {
                                if ((files != null) && (files.size() > 0)) {
                                    for (File f : files) {
                                        final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                                    }
                                }
                            }
                            if (handler != null)
                                handler.onSafe();
                        }
                    };
                    thread.start();
                } else {
                    // Same SMTP flow as the threaded branch, run on the caller's background
                    // thread.
                    cMailSender sender = new cMailSender(
                            fpConfigData.SMTP_GetServer(),
                            fpConfigData.SMTP_GetPort(),
                            fpConfigData.SMTP_GetUser(),
                            fpConfigData.SMTP_GetPasswd(),
                            fpConfigData.SMTP_GetFrom(),
                            fpConfigData.SMTP_GetStartTls()
                    );
                    sender.setTo(GetSendToRecipients(sendto).toArray(new String[0]));
                    sender.setSubject(Subject);
                    sender.setBody(Body);
                    if ((files != null) && (files.size() > 0)) {
                        for (File f : files) {
                            try {
                                sender.addAttachment(f.getParent() + "/", f.getName());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    try {
                        if (sender.send(false)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Handler mainHandler = new Handler(getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                            }
                        });
                    }
                    if (deleteFilesWhenFinished) {
                        if ((files != null) && (files.size() > 0)) {
                            for (File f : files) {
                                final AlarmDeleteFileReceiver alarm = new AlarmDeleteFileReceiver(getApplicationContext(), (System.currentTimeMillis() + 60000), f.getAbsolutePath());
                            }
                        }
                    }
                    if (handler != null)
                        handler.onSafe();
                }
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Picking a recipient resends through the List overload with the same files and
                // deletion flag. It then sends directly, or reopens the picker if the value is
                // empty. A non-zero warnValue skips sending and runs only the handler.
                cEmailRecipient recipient = new cEmailRecipient(this, this);
                recipient.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_destinatario));
                recipient.setCardKind(pEnum.CardKind.Unbound);
                recipient.setCardParent(this);

                if (pBasics.isNotNullAndEmpty(sendto)) {
                    recipient.SetCurrentValue(sendto);
                }

                recipient.setOnSetValueButtonClickHandler(new cEmailRecipient.OnSetValueButtonClickHandler() {
                    @Override
                    public Boolean ValueButtonClick(Object sender, int warnValue, String value) {
                        if (warnValue == 0) {
                            SendEmailFileAttach(value, Subject, Body, files, deleteFilesWhenFinished, handler);
                        } else {
                            if (handler != null)
                                handler.onSafe();
                        }
                        return true;
                    }
                });
                recipient.createLayout("main");
            } else {
                // the recipient selector has to be shown from the UI thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        cEmailRecipient recipient = new cEmailRecipient(cGenericActivity.this, cGenericActivity.this);
                        recipient.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_destinatario));
                        recipient.setCardKind(pEnum.CardKind.Unbound);
                        recipient.setCardParent(cGenericActivity.this);

                        if (pBasics.isNotNullAndEmpty(sendto)) {
                            recipient.SetCurrentValue(sendto);
                        }

                        recipient.setOnSetValueButtonClickHandler(new cEmailRecipient.OnSetValueButtonClickHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object sender, int warnValue, String value) {
                                if (warnValue == 0) {
                                    SendEmailFileAttach(value, Subject, Body, files, deleteFilesWhenFinished, handler);
                                } else {
                                    if (handler != null)
                                        handler.onSafe();
                                }
                                return true;
                            }
                        });
                        recipient.createLayout("main");
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    }

    public void SetTitle(String vTitle) {
        try {
            // Screens under 8 inches are handled entirely inside the try and return, as does any
            // exception thrown there. So the code after it runs for 8-inch-plus screens.
            if (!pBasics.isPlus8Inch()) {
                if (!cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                    if (captionView != null) {
                        captionView.setText(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                    }

                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle("");
                } else {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));

                    if (captionView != null) {
                        captionView.setText(pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                    }
                }
                return;
            }
        } catch (Exception e) {
            return;
        }

        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        if (!pBasics.isPlus8Inch()) {
            if (!cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", "")) {
                if (captionView != null) {
                    captionView.setText(pBasics.debrandString(cCommon.getLanguageString(vTitle), cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                }

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("");
            } else {
                String compilation = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(pBasics.debrandString(compilation, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));

                if (captionView != null) {
                    captionView.setText(pBasics.debrandString(compilation, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
                }
            }
        } else {
            // On large screens the action bar shows an optional app name, a version prefix on the
            // main menu, and the de-branded title. For example "5.1 Version - Sales", or the other
            // word order depending on language.
            String version = "";

            if ((this instanceof pMainMenu)) {
                if (cCommon.isVersionBeforeBuild(language)) {
                    version = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion() + " - ";
                } else {
                    version = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version) + " - ";
                }
            }

            if (cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "ShowAppNameOnActionBar", ""))
                version = cCommon.getLanguageString(R.string.FACTORYPOSAPPNEW) + " " + version;

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(version + pBasics.debrandString(vTitle, cMainObject.INSTANCE.getCurrentPragma(), cCommon.GetRegion()));
        }
    }

    /**
     * Empty hooks for subclasses. NewsToggled runs after ToggleNews, menuCreated after
     * populateDrawerMenu, sendTicketInJsonFormat from both menus, and setActionBarActions from
     * autoCreateActionBarElements with true.
     */
    public void NewsToggled() {

    }

    public void ShowFeedBack() {

    }

    public void menuCreated() {

    }

    public void sendTicketInJsonFormat() {

    }

    public void setActionBarActions() {

    }

    /**
     * A non-static inner PopupWindow, so it can read the activity's resources and application
     * context.
     */
    public class cAboutUs extends PopupWindow {
        public Context context;
        public View rootView;
        public iAboutUsCallback callback;

        public cAboutUs(View view, int width, int height) {
            // The false makes the popup non-focusable. rootView is kept for Initialize, which
            // needs it.
            super(view, width, height, false);

            rootView = view;
        }

        public cAboutUs(Context context) {
            // This constructor leaves rootView null, and Initialize dereferences it, so only the
            // view constructor suits Initialize.
            super(context);
        }

        public void Initialize(Context context, iAboutUsCallback callback) {
            this.context = context;
            this.callback = callback;

            View rootView1 = rootView;

            // The background color follows the same white-variant rule as the about texts.
            switch (psCommon.currentPragma.variant) {
                case white:
                    rootView1.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadebackgroundcolor_white", ""));
                    break;
                default:
                    rootView1.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "acercadebackgroundcolor", ""));
            }
            this.setOutsideTouchable(false);

            // When the exit button is missing or hidden, any touch closes the popup. With a
            // visible exit button touches pass through, and only the button closes it.
            this.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (rootView.findViewById(R.id.acercade_salir) != null) {
                        if (((Button) rootView.findViewById(R.id.acercade_salir)).getVisibility() != View.VISIBLE) {
                            dismiss();
                            return true;
                        }
                    } else {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // Every way of closing runs the callback; showAboutUs uses it to clear
            // IS_SHOWING_ABOUT_US.
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (callback != null)
                        callback.completed();
                }
            });

            TextView tvValue = (TextView) rootView1.findViewById(R.id.acercade_version);

            String version = "";

            // Word order follows the language, for example "Version 5.1" or "5.1 Version".
            String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

            if (cCommon.isVersionBeforeBuild(language)) {
                version = cCommon.getLanguageString(R.string.Version) + " " + cCommon.GetVersion();
            } else {
                version = cCommon.GetVersion() + " " + cCommon.getLanguageString(R.string.Version);
            }

            if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
                String uuid = ((new pUniqueID(context)).getHardwareId());
                uuid = version + " ** " + uuid;
                uuid = uuid + "\n" + cMainObject.INSTANCE.getCurrentPragma().getDescriptor();
                tvValue.setText(uuid);
            } else {
                String license = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).getString("LICENSE", "");

                if (pBasics.isNotNullAndEmpty(license)) {
                    // Under the Belgium fiscal engine the compound serial number is shown instead
                    // of the stored license.
                    if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                        license = license.substring(10).replace("-", "");
                        version += " - " + cTicket.CompoundBelgiumSerialNumber();
                    } else {
                        version += " - " + license;
                    }
                }

                String motherID = motherboardDevice.getMotherboardId(com.selvorix.base.common.pCompliant.getDeviceIdentifier());

                if (pBasics.isNotNullAndEmpty(motherID)) {
                    version = version + "\n" + motherID + " ** ";
                } else {
                    version += "\n";
                }
                version += cMainObject.INSTANCE.getCurrentPragma().getDescriptor();

                tvValue.setText(version);
            }

            tvValue.setTypeface(psCommon.INSTANCE.getTf_Bold());

            // The layout must contain the exit button, since it is styled without a null check.
            Button exit = (Button) rootView1.findViewById(R.id.acercade_salir);
            exit.setTypeface(psCommon.INSTANCE.getTf_Bold());

            exit.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "btn_aboutus_exit", ""));
            exit.setTextColor(getResources().getColorStateList(R.color.aboutus_close_textcolor));

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    public interface OnSwipeAction {
        void onSwipeLeft();
        void onSwipeRight();
    }

    /**
     * doInBackground runs off the UI thread and reuses the file already cached for the avatar URL,
     * downloading it only when absent. onPostExecute runs on the UI thread and updates the profile
     * cache, the user name and email, and the image view.
     */
    public static class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {

        public RoundedImageView imageView;
        public cRestUser user;
        public cRestUserAvatar avatar;

        public AvatarLoadTask(RoundedImageView imageView, cRestUser user, cRestUserAvatar avatar) {
            this.imageView = imageView;
            this.user = user;
            this.avatar = avatar;
        }

        @Override
        public Bitmap doInBackground(String... urlArr) {
            Bitmap imageBitmap = null;

            // A null avatar, a failed download or a missing file all leave the bitmap null.
            if (avatar != null) {
                String avatarFilename = pImageDir.getImageForUrl(avatar.url);
                if (!FileUtils.fileExists(avatarFilename)) {
                    avatarFilename = pDownloader.LargeDownloadFromUrl(avatar.url, avatarFilename, null, 0);
                }
                if (pBasics.isNotNullAndEmpty(avatarFilename) && (FileUtils.fileExists(avatarFilename))) {
                    imageBitmap = pImage.getImageFromFileLimited(avatarFilename, pImage.BitmapSize.Avatar);
                }
            }

            return imageBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null bitmap clears the cached profile image, so the next header build shows the
            // placeholder.
            if (bitmap != null)
                cCloudCommon.setProfileImage(bitmap);
            else
                cCloudCommon.clearProfileImage();

            // user is never null here, because generateUserHeader creates the task only after
            // checking it.
            cCloudCommon.setProfileUserName(user.uName + " " + user.surname);
            cCloudCommon.setProfileEmail(user.email);

            if (imageView != null) {
                // setImageBitmap(null) clears the view when the download failed.
                imageView.setImageBitmap(bitmap);
            }

            // The new cache time makes generateUserHeader use the cached data until it expires
            // again.
            cCloudCommon.setProfileCacheLastTimeSet();
        }
    }

}
