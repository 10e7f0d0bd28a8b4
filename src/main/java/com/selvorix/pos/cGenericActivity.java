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

public class cGenericActivity extends AppCompatActivity
                                    implements NavigationView.OnNavigationItemSelectedListener {
    public static String TAG = "";
    protected static Integer ACTIVITY_CREATE = 0;
    public NavigationView navigationView;
    public Menu ActivityMenu;
    public fpGenericDataToolBar[] toolBars;
    public Menu DrawerMenu;
    public fpActionBar GenericActionBar;
    public final long baseImageSize = 256L;
    protected int helpCaption = 0;
    protected int helpBody = 0;
    protected String sHelpCaption = null;
    protected String sHelpBody = null;
    protected boolean forceNotFullScreen = false;
    protected boolean mChangeViewEnabled = false;
    protected boolean mRefreshEnabled = false;
    protected boolean mPrintDataEnabled = false;
    protected boolean mItemHelpShowMandatory = true;
    protected boolean mFullScreenSelfManaged = false;
    protected boolean mFullScreenCoordinatorBased = true;
    protected boolean mFullScreenForced = false;
    protected boolean NEEDRESTART = false;
    protected boolean IS_SHOWING_ABOUT_US = false;
    protected boolean ALLOW_RESIZE_ON_KEYBOARD = false;
    protected GridView gridActions;
    protected LinearLayout layoutActionsPDA = null;
    public ActionBar actionBar = null;

    public interface OnDocumentEndAction {
        public void onEndAction();
    }

    public interface OnFullFileAccessCallback {
        public void completed(int resultCode, Intent data);
    }

    public interface iInternalNFCWriteCallback {
        public void finished(boolean success);
    }

    public File photoFile;
    public String pendingSecondText;
    public Object adyenResultManager;
    public cAboutUs aboutUsPopup;
    public TextView headerTextView;
    public int imageMaxSize = 256;
    public boolean grayscaleImage = false;
    public cGenericActivity.OnDocumentEndAction onDocumentEditEndAction;
    public cGenericActivity.OnDocumentEndAction onDocumentInsertEndAction;
    public OnFullFileAccessCallback onFullFileAccessCallback;

    public Uri cameraImageUri;
    public String imagePath;

    public View childOfContent;
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams frameLayoutParams;

    public fpEditImage editImage = null;
    public Timer timer = null;
    public long timerPeriod = 60000L;

    public IAddCustomizedMenuElements customizedElementsCallback;

    public static void callUpdateDrawerState(cGenericActivity activity) {
        activity.updateDrawerState();
    }

    public static void callUpdateActionBarState(cGenericActivity activity) {
        activity.updateActionBarState();
    }

    public static void callUpdateFullScreenState(cGenericActivity activity) {
        activity.updateFullScreenState();
    }

    public static void refreshBundleHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        updateBundleHeader(activity, drawer, delayTimeClick, navigationView);
    }

    public static void refreshDrawerHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        openBundlesPopup(activity, drawer, delayTimeClick, navigationView);
    }

    // Maps the configured language index to its locale
    public static Locale ForceIdioma(int languageIndex) {
        // Only the locale field of this Configuration is ever set. The Configuration itself is a
        // scratch object and is never applied to resources here; callers get just the Locale that
        // this method returns.
        Configuration configuration = new Configuration();
        // Index 99 is handled outside the switch and maps to Portuguese (Cape Verde). Index 21 has
        // no case, so it falls through to the default plain English locale, as does any other
        // value that is not listed.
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
        // Decimal formats are reinitialised on every call, even though this method does not set
        // the locale anywhere. Whatever that initialiser reads must already reflect the new region
        // before this point, or the formats will follow the old one.
        cCommon.InitializeDecimalFormatsWithRegion();
        return configuration.locale;
    }

    public pPipes.OnActivityBack activityBackCallback = new pPipes.OnActivityBack () {
        @Override
        public void GetGalleryPicture(pEnum.imageSize sizeType) {
            // Gallery picks allow a larger image than camera shots. Big allows up to 1024 here but
            // only 512 in TakePhoto, while Normal and BW use 256 in both. An enum value with no
            // case leaves imageMaxSize and grayscaleImage as they were set by the previous
            // request.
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
            // The launch step reads imageMaxSize and grayscaleImage from the fields, so they must
            // be set before this call.
            LaunchReadImageFromGallery();
        }

        @Override
        public void TakePhoto(pEnum.imageSize sizeType) {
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
            LaunchTakePicture();
        }
    };

    public pPipes.OnActivityBarcodeBack barcodeBackCallback = new pPipes.OnActivityBarcodeBack () {
        @Override
        public void TakeBarcode() {
            ShowBarScanner();
        }
    };

    public interface IAddCustomizedMenuElements {
        public void doNow(fpActionBar ab);
    }

    protected iInternalNFCWriteCallback internalNFCWriteCallback;
    protected String mValueToNFCWrite;

    public static void doNothing() {

    }

    protected boolean mReadNFCForWritting=false;
    protected nfcCallbackStatus mLastNFCStatus = nfcCallbackStatus.canceled;
    public enum nfcCallbackStatus {
        success,
        error,
        canceled;

        public static nfcCallbackStatus[] getAllStatuses() {
            return new nfcCallbackStatus[] {success, error, canceled};
        }
    }

    public NfcAdapter nfcAdapter;
    public PendingIntent nfcPendingIntent;
    public IntentFilter[] nfcIntentFilters;
    public BroadcastReceiver authorisationReceiver;
    public BroadcastReceiver rebateReceiver;
    public BroadcastReceiver completeReceiver;

    public static ArrayList<String> GetSendToRecipients(final String recipients) {
        ArrayList<String> retorno=new ArrayList<String>();
        // A null or empty string gives an empty list. Splitting on ";" keeps the entries exactly
        // as written, with no trimming. Empty entries in the middle are kept, and trailing empty
        // entries are dropped by String.split. For example, "a;;b;" gives [a, "", b].
        if (pBasics.isNotNullAndEmpty(recipients)) retorno.addAll(Arrays.asList(recipients.split(";")));
        return retorno;
    }

    //region Orientation Routines
    public static Boolean Is1024x768() {
        cMainObject MOB = cMainObject.INSTANCE;
        if ((MOB.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
    public static Boolean IsDisplayPortrait() {
        psCommon common = psCommon.INSTANCE;
        // A cached orientation from psCommon takes priority over the live configuration. It is
        // only read from the device when nothing has been cached yet.
        if (common.getLAST_ORIENTATION_PORTRAIT()!=null) {
            return common.getLAST_ORIENTATION_PORTRAIT();
        } else {
            cMainObject MOB = cMainObject.INSTANCE;
            Display display = ((WindowManager) MOB.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int orientation = MOB.getContext().getResources().getConfiguration().orientation;

            // With an undefined orientation, the display's raw dimensions decide the result. Width
            // greater than height returns TRUE here. For example, a 1280x800 display yields TRUE,
            // which is the opposite of the portrait case in the switch below. Square orientation
            // counts as portrait.
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                if (display.getWidth() > display.getHeight()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else {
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
    /**
     * This is unconditionally TRUE and takes no account of the device.
     */
    public static Boolean IsHoneycomb(){
        return Boolean.TRUE;
    }
    public static Boolean IsLarge(){
        cMainObject MOB = cMainObject.INSTANCE;
        return ((MOB.getContext().getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ? Boolean.TRUE : Boolean.FALSE;
    }
    public static Boolean IsXLarge(){
        cMainObject MOB = cMainObject.INSTANCE;
        return ((MOB.getContext().getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? Boolean.TRUE : Boolean.FALSE;
    }
    //endregion

    public static void updateBundleHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
        if (navigationView == null || drawer == null) {
            return;
        }
        // Header index 1 is the extended header. It is inflated only once, and this method and
        // updatePendingCommitsHeader share it. Header 0 is the one that bindCloudSyncStatus reads.
        if (navigationView.getHeaderView(1) == null) {
            navigationView.inflateHeaderView(R.layout.generic_activity_navheader_extended);
        }
        View header = navigationView.getHeaderView(1);
        header.findViewById(R.id.buttonBundle)
                .setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind,
                "my_closedborderbundles", ""));
        header.findViewById(R.id.buttonBundle).setVisibility(View.VISIBLE);
        // The separator is shown only when both header buttons are visible.
        // updatePendingCommitsHeader repeats this check, so the separator state stays right
        // whichever of the two methods runs last.
        if (header.findViewById(R.id.buttonPendingCommits).getVisibility() == View.VISIBLE
                && header.findViewById(R.id.buttonBundle).getVisibility() == View.VISIBLE) {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.buttonSeparator1).setVisibility(View.GONE);
        }
        header.findViewById(R.id.buttonBundle).setOnClickListener(new DebounceClickListener(clickedView -> {
            if (drawer != null) {
                drawer.closeDrawers();
            }
            // Posting after delayTimeClick lets the drawer finish closing before the next UI
            // opens. isBundled is read when the delayed action runs, not when the click happens.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (psCommon.currentPragma.isBundled) {
                    showBundleSelection(activity, drawer, delayTimeClick, navigationView);
                }
            }, delayTimeClick);
        }));
        ((TextView) header.findViewById(R.id.nameBundle1)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
        ((TextView) header.findViewById(R.id.nameBundle1))
                .setText(cCommon.getLanguageString("BUNDLE_DRAWER_CAPTION"));
        // The bundle name is wrapped in <b> and passed through Html.fromHtml. Any markup in the
        // name is therefore rendered rather than shown as text.
        Object[] formatArgs = {"<b>" + cBundlesWrapper.getCurrentSubscriptionBundleName() + "</b>"};
        ((TextView) header.findViewById(R.id.nameBundle2))
                .setText(Html.fromHtml(String.format(cCommon.getLanguageString("BUNDLE_DRAWER_SUBCAPTION"), formatArgs)));
    }

    public static void updatePendingCommitsHeader(cGenericActivity activity, DrawerLayout drawer, long delayTimeClick, NavigationView navigationView) {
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
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                cPendingCommits.clearDismiss();
                // The flag tells the pull process whether it was started from the main menu
                // activity.
                cCloudPull.doProcess(activity instanceof pMainMenu);
            }, delayTimeClick);
        }));
        ((TextView) header.findViewById(R.id.namePendingCommits1))
                .setTypeface(cMainObject.INSTANCE.getTf_Bold());
        // When commits are pending, the count fills the placeholder in the second line, and the
        // method returns early so the "no pending" texts do not overwrite it.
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
        // Children are checked in order, and a toolbar found inside an earlier subtree wins over a
        // later sibling. Class names are compared as strings, so subclasses of these toolbar
        // classes are not matched. The result is null when nothing matches.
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
                // Masking with 0xff makes negative bytes print as two hex digits. For example,
                // byte -1 gives "FF", not "FFFFFFFF". A null or empty array gives "".
                builder.append(String.format("%02X", Integer.valueOf(bytes[i] & 0xff)));
            }
        }
        return builder.toString();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The drawable's own bitmap is returned as is, so changes made to the result also
            // affect the drawable.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as colour drawables, which report -1, are
        // rendered into a 1x1 bitmap. This avoids calling createBitmap with a zero or negative
        // size.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's bounds permanently, so a drawable that is shared
        // elsewhere keeps the new bounds after this call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static ViewGroup findActionBar(Activity activity) {
        // getIdentifier returns 0 when the platform has no "action_bar" id. In that case, and also
        // when no view has that id, the search falls back to a scan of the whole window for a
        // toolbar.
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

    public AppCompatDelegate appCompatDelegate=null;

    public static void bindCloudSyncStatus(NavigationView navigationView) {
        if (navigationView!=null) {
            // The push status callback can fire off the main thread, so the view update is posted
            // to the main looper. Any failure to find header 0 or the status view is caught and
            // printed instead of being thrown.
            cCloudPush.setPushStatusCallback(deviceStatus -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        setStatusCircleColor((CircleView) navigationView.getHeaderView(0).findViewById(R.id.cloudSyncStatus), deviceStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });
        }
    }

    public interface onBackupReturn {
        public void onCompleted();
    }
    public onBackupReturn OnBackupReturn = null;
    public onBackupReturn OnBackupReturnOnMenu = null;

    /**
     * Every action is sent on to this activity's doAction(fpAction). The realActionId and param
     * arguments are dropped, and enabledChanged does nothing.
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

}
