/*
 * Static helpers with no state of their own: null-tolerant comparisons, date calls forwarded to
 * DateTimeFunctions, screen metrics, immersive dialog windows, resource lookups and schema
 * colours. Screen metrics come from the context held in CommonVariables, falling back to the
 * system display metrics when there is none. The immersive helpers and the colour helpers read and
 * write CommonVariables, so their results follow the program's current settings.
 */
package com.selvorix.components.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the components layer: comparisons, dates (through DateTimeFunctions), screen
 * metrics, immersive windows and colours of the current schema.
 */
public final class CommonFunctions {

    private CommonFunctions() {}

    /** Holder of the types the callers name as CommonFunctions.Companion.X. */
    public static final class Companion {
        public enum ScreenOrientation {
            Portrait,
            Landscape
        }

        private Companion() {}
    }

    //region comparisons
    public static boolean isEquals(Object a, Object b) {
        // Two nulls are equal; a null and a non-null are not; otherwise a.equals(b) decides.
        if (a == null) return b == null;
        return a.equals(b);
    }

    public static boolean isEqualsIgnoreCase(String a, String b) {
        if (a == null) return b == null;
        return a.equalsIgnoreCase(b);
    }

    public static boolean isNotNullAndEmpty(String value) {
        return value != null && !value.isEmpty();
    }
    //endregion

    //region dates
    public static String GetDateFieldFromDate(Date date) {
        return DateTimeFunctions.GetDateFieldFromDate(date);
    }

    public static Date GetDateFromField(String field) {
        // A null field gives null without calling DateTimeFunctions.
        if (field == null) return null;
        return DateTimeFunctions.GetDateFromField(field);
    }

    public static String GetCultureTextFromDate(Date date) {
        return DateTimeFunctions.GetCultureTextFromDate(date);
    }

    public static Date GetDisplacedDateByDays(Date date, int days) {
        return DateTimeFunctions.GetDisplacedDateByDays(date, days);
    }

    public static Date GetDisplacedDateByMonths(Date date, int months) {
        return DateTimeFunctions.GetDisplacedDateByMonths(date, months);
    }

    public static Date GetDisplacedDateByYears(Date date, int years) {
        return DateTimeFunctions.GetDisplacedDateByYears(date, years);
    }

    /** Whether the locale writes its short times on a 24-hour clock. */
    public static boolean is24h(Locale locale) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            // A pattern such as "HH:mm" gives true and "h:mm a" gives false; H and k are the
            // 24-hour letters.
            return pattern.contains("H") || pattern.contains("k");
        }
        // Formats that are not SimpleDateFormat have no readable pattern and count as 24-hour.
        return true;
    }
    //endregion

    //region screen
    public static int dpToPx(int dp, Context context) {
        // A null context falls back to the system metrics; at density 2.75, 56dp becomes
        // round(154.0) = 154 pixels.
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Context context = CommonVariables.getCurrentContext();
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        // getRealMetrics fills the full display size; without a window manager the system
        // resources' metrics are copied instead.
        if (wm != null) wm.getDefaultDisplay().getRealMetrics(dm);
        else dm.setTo(android.content.res.Resources.getSystem().getDisplayMetrics());
        return dm;
    }

    public static double GetScreenInches() {
        DisplayMetrics dm = realMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        // Diagonal from the physical width and height; 1920x1080 pixels at 440 dpi on both axes
        // gives about 4.36 and 2.45 inches, so about 5.0.
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Side margin that keeps the cards at most 600dp wide: half of what the screen has beyond
     * that, or 0 on narrower screens.
     */
    public static int GetExtraHorizontaxPixelsForCards() {
        DisplayMetrics dm = realMetrics();
        int maxCardWidth = Math.round(600 * dm.density);
        // At density 2 and 1600 pixels wide, the card is 1200 pixels and the margin (1600 - 1200)
        // / 2 = 200; at 1000 pixels wide the result -100 is clamped to 0.
        return Math.max(0, (dm.widthPixels - maxCardWidth) / 2);
    }

    public static Companion.ScreenOrientation getScreenOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than portrait, including undefined or square, is reported as Landscape.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? Companion.ScreenOrientation.Portrait : Companion.ScreenOrientation.Landscape;
    }

    public static int getToolbarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        // Used only when the theme does not resolve actionBarSize.
        return dpToPx(56, context);
    }

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Hides the system bars of a dialog's window when the program runs immersive. */
    public static void ApplyForInmersive(Window window, View decorView) {
        if (!CommonVariables.getImmersiveEnabled() || window == null || decorView == null) return;
        // The window is made non-focusable only while the system UI flags are set, and focusable
        // again right after.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** As ApplyForInmersive, keeping the content inside the system windows. */
    public static void ApplyForInmersiveFitSystemWindows(Window window, View decorView) {
        if (!CommonVariables.getImmersiveEnabled() || window == null || decorView == null) return;
        // Fitting system windows is set before the immersive flags are applied.
        decorView.setFitsSystemWindows(true);
        ApplyForInmersive(window, decorView);
    }
    //endregion

    //region resources
    public static String getLanguageString(int resourceId) {
        return LanguageManager.GetLanguageString(resourceId);
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        // Resource id 0 is never a valid resource, so it and a null context give null.
        if (context == null || resourceId == 0) return null;
        return ContextCompat.getDrawable(context, resourceId);
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public static boolean runningOnMainThread() {
        // A thread without a looper has a null myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void playNotificationSound(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) ringtone.play();
    }

    /** Decodes a licence property stored encrypted; an empty value stays empty. */
    public static String Uncrypt(String value) {
        // Null and empty values return "" without calling SecureVault.
        if (!isNotNullAndEmpty(value)) return "";
        return SecureVault.Decrypt(value);
    }
    //endregion

    //region colours
    public static void SetPrimaryColor(int color) {
        CommonVariables.setPrimaryColor(color);
    }

    /** Auto follows the program's current colour; the others are themselves. */
    public static UIColor getColorSchema(UIColorAuto color) {
        // A null colour is treated like Auto.
        if (color == null || color == UIColorAuto.Auto) return CommonVariables.getCurrentColor();
        // Maps by constant name, so a UIColorAuto constant X becomes UIColor.X.
        return UIColor.valueOf(color.name());
    }

    /** Tint for checkable views: the colour when checked (the primary colour when null), grey otherwise. */
    public static ColorStateList getColorStateList(Integer color) {
        int checked = color != null ? color : CommonVariables.getPrimaryColor();
        // The checked state must come first: the empty state set matches every state, so placed
        // first it would always give grey.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checked, Color.GRAY});
    }
    //endregion
}
