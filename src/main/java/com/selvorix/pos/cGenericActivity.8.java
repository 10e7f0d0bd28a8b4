package com.selvorix.pos;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.BaseContextWrappingDelegate;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpToolBarInterface;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import com.google.android.material.navigation.NavigationView;
import java.util.Locale;
import java.util.Timer;

/**
 * Base activity for the POS screens: it holds the navigation drawer, action bar menu, idle timer,
 * NFC foreground dispatch and keyboard resize handling that subclasses share.
 */
public class cGenericActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public NavigationView navigationView;
    public Menu ActivityMenu;
    public fpActionBar GenericActionBar;

    public interface iDoActionFallback {
        void doAction(fpAction theAction);
    }

    protected boolean mItemHelpShowMandatory = true;
    protected boolean IS_SHOWING_ABOUT_US = false;
    protected iDoActionFallback doActionFallback = null;
    public Timer dayDreamTimer = null;

    public NfcAdapter nfcAdapter;
    public PendingIntent nfcPendingIntent;
    public IntentFilter[] nfcIntentFilters;
    public enum nfcCallbackStatus {
        success,
        error,
        canceled
    }

    protected nfcCallbackStatus mLastNFCStatus = nfcCallbackStatus.canceled;

    public void doAction(fpAction theAction) {
        if (this.doActionFallback != null)
            this.doActionFallback.doAction(theAction);
    }

    public void constructUnEnrolledHeader(NavigationView navigationView) {
        // Headers are removed from the last index down so that removing one does not shift the
        // indices still to be visited.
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
                // The 256 ms delay lets the drawer close before EnrollmentProcess starts.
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
            Bitmap src = ((BitmapDrawable)cCommon.getDrawable(R.drawable.verifactu)).getBitmap();
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(this.getResources(), src);
            dr.setCornerRadius(pBasics.DPtoPixels(24));
            return dr;
        } catch (Exception ignore) { }
        return null;
    }

    public void createContent(int layout, int titleResId)
    {
        String s = cCommon.getLanguageString(titleResId);

        createContent(layout, s);
    }

    public void disableLaunchDream() {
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
        super.dispatchTouchEvent(ev);
        resetLaunchDream();
        // This always returns false, even when a child view consumed the event. resetLaunchDream
        // runs after dispatch, so every touch restarts the idle countdown.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While IS_SHOWING_ABOUT_US is set, both the down and the up of BACK are swallowed.
        // Catching only one of them would let the other reach the default handler and close the
        // screen.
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

    public AppCompatDelegate appCompatDelegate = null;

    public final boolean inflateMainMenu(Menu menu) {
        // The menu is cleared first so that calling this again does not add duplicate entries.
        if (menu != null) menu.clear();

        getMenuInflater().inflate(R.menu.main_activity, menu);
        ActivityMenu = menu;

        // Help is hidden only when kiosk mode runs under the user "KIOSK". Further down, the same
        // item still gets its icon and show-as-action setting, but it stays invisible.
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
            boolean useWhiteTheme =true;
            // The main menu and the splash screen read the "MenuActionBarWhiteIcons" theme flag.
            // Every other activity reads "CommonActionBarWhiteIcons".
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
            // The icon is resolved by name at runtime. If the theme lacks the drawable,
            // getIdentifier returns 0.
            item.setIcon(this.getResources().getIdentifier(icon_name, "drawable", psCommon.INSTANCE.getContext().getPackageName()));
        }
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
            // Licence kinds without a secondary package get an empty file name, so the result is
            // only the release folder.
            default:
                fileName = "";
                break;
        }

        return baseUri + fileName;
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // The delegate is built once and cached. The locale from ForceIdioma is applied when it is
        // first created, so a later language change only takes effect in a new activity instance.
        if (appCompatDelegate!=null)
            return appCompatDelegate;
        Locale appLocale = ForceIdioma(GetIdiomaForActivity());
        appCompatDelegate = new BaseContextWrappingDelegate(super.getDelegate(), appLocale);
        return appCompatDelegate;
    }

    public int getDisplayContentHeight() {
        WindowManager wm = (WindowManager) getWindowManager();
        Point size = new Point();
        int actionBar = 0;
        // This reads the framework action bar, not the AppCompat one, so with an AppCompat toolbar
        // it is usually null and nothing is subtracted.
        if (getActionBar()!=null) {
            actionBar = getActionBar().getHeight();
        }
        int contentTop = ((ViewGroup) findViewById(android.R.id.content)).getTop();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        // Height is the full display height minus the content's top offset and the action bar. For
        // example, 1920 - 0 - 0 = 1920.
        return (size.y - contentTop - actionBar);
    }

    public int getDisplayContentWidth() {
        // Obtener el ancho de la pantalla en píxeles
        WindowManager wm = (WindowManager) getWindowManager();
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return size.x;
    }

    public void createNfcDispatchSystem()
    {
        if (isNFCDeviceConfigured()) {
            initNfcAdapter();
            if (nfcAdapter != null) {
                // FLAG_IMMUTABLE is set because recent Android versions require a mutability flag.
                // The intent targets this same activity class, so tags are delivered back to it.
                nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), PendingIntent.FLAG_IMMUTABLE);
                nfcIntentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
                nfcIntentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);
            }
        }
    }

    public void enableNfcForegroundDispatch()
    {
        if (isNFCDeviceConfigured()) {
            // enableForegroundDispatch must be called while the activity is resumed, and it needs
            // the intent and filters that createNfcDispatchSystem prepared.
            if (nfcAdapter!=null)
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, null);
        }
    }

    public void disableNfcForegroundDispatch() {
        if (isNFCDeviceConfigured()) {
            if (nfcAdapter!=null) {
                // disableForegroundDispatch can throw if the activity is not in the right state.
                // The error is ignored, so pausing continues either way.
                try {
                    nfcAdapter.disableForegroundDispatch(this);
                } catch (Exception e) {

                }
            }
        }
    }

    protected boolean mReadNFCForWritting = false;
    protected String mValueToNFCWrite;

    /**
     * NFC counts as configured only when the proximity device's model code is "PRX00005". Any
     * other model, or no device at all, gives false.
     */
    public boolean isNFCDeviceConfigured() {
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
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, psCommon.currentPragma.getDialogStyle());

        final View nfcWriteView = pBasics.GetLayoutInflater(this).inflate(R.layout.nfc_write, null);
        builder.setView(nfcWriteView);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The dialog can only be closed with its buttons, and each button sets mLastNFCStatus
        // before dismissing.
        builder.setCancelable(false);

        // Looper.prepare throws if the thread already has a looper, which the main thread always
        // does, so that exception is ignored.
        try {
            Looper.prepare();
        } catch (Exception ignore) {}

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, whatever the outcome, clears the pending write state.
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

        Glide.with(this).load(R.drawable.nfcread).into(((ImageView) nfcWriteView.findViewById(R.id.nfc_write_layout_body_animation)));

        // The size is set after show(), because the window attributes only take effect once the
        // dialog has a window. The result is 300×500 dp.
        dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = pBasics.dpToPx(this,300);
        layoutParams.height = pBasics.dpToPx(this,500);
        layoutParams.y = 0;
        dialog.getWindow().setAttributes(layoutParams);

        return dialog;
    }

    /**
     * Fades out the reading panel over 500 ms and then shows the success panel. The cancel button
     * is swapped for the success exit button straight away.
     */
    public void gotoNFCSuccess(final AlertDialog dialog) {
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
            // Unlike the success path, this fades the animation image rather than the reading
            // panel, but the reading panel is still set to INVISIBLE when the fade ends.
            dialog.findViewById(R.id.nfc_write_layout_body_animation).startAnimation(fadeOut);
            dialog.findViewById(R.id.nfc_write_button_cancel).setVisibility(View.GONE);
            dialog.findViewById(R.id.nfc_write_button_exit_failure).setVisibility(View.VISIBLE);
        }
    }

    public fpAction getGenericActionBarActionByCode(String actionCode) {
        if (GenericActionBar!=null) {
            return GenericActionBar.getActionByCode(actionCode);
        }
        return null;
    }

    // ######################################################
    // TECLADO Y TAL

    public View contentView;
    public FrameLayout.LayoutParams contentLayoutParams;
    /**
     * This holds the last visible display height that was applied, so the layout is only
     * recalculated when that height changes.
     */
    public int activeFlags;

    /**
     * contentView and contentLayoutParams must be set before this is called. The result is used to
     * shrink the content so it stays above the soft keyboard.
     */
    public final void adjustLayoutForKeyboard() {
        int topDiff = getVisibleDisplayHeight();

        if (topDiff != activeFlags) {
            int totalHeight = contentView.getRootView().getHeight();

            int keypadHeight = totalHeight - topDiff;
            // For example, with a root height of 2000 and a visible height of 1200, the difference
            // is 800, which is more than 500, so it counts as a keyboard and the content is set to
            // 1200.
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

    // ######################################################
}
