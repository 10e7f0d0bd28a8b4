/*
 * Shows colored toast notifications chosen by kind. Each Show* wrapper fixes a ToastKind and a
 * length, takes a Context or reads the current one from CommonVariables, and calls one of the show
 * methods. Those methods post their work to the main looper, so they can be called from any
 * thread. They build a DynamicToast or an inflated custom layout, render the message as HTML and
 * record the toast in lastToast so cancelLastToast can close it. resolveColor, backgroundResName
 * and iconResName map a kind to a color and to drawable names, which are looked up by name in the
 * app package when the toast is built.
 */
package com.selvorix.components.messages;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.FontManager;
import com.calranix.android.dynamic.toasts.DynamicToast;

public class MessageToast {

    public enum ToastKind {
        Agnostic,
        Information,
        Error,
        Login,
        Sale,
        Warning,
        Server,
        LineSale;
        /**
         * Returns a new array on each call listing all eight kinds.
         */
        public static ToastKind[] getAll() {
            return new ToastKind[]{ Agnostic,Information,Error,Login,Sale,Warning,Server,LineSale };
        }
    }
    /**
     * Server has no case and falls to default, so it shares the Information and Agnostic color. A
     * null kind throws NullPointerException in the switch.
     */
    public static int resolveColor(ToastKind kind) {
        switch (kind) {
            case Information:
            case Agnostic:
                return 0xff1565c0;
            case Error:
                return 0xffc62828;
            case Login:
                return 0xff37474f;
            case Sale:
                return 0xff2e7d32;
            case Warning:
                return 0xffef6c00;
            case LineSale:
                return 0xff424242;
            default:
                return 0xff1565c0;
        }
    }

    /**
     * Returns a drawable resource name. Agnostic falls to default and gets "", for which
     * getIdentifier finds no resource and returns 0.
     */
    public static String backgroundResName(ToastKind kind) {
        switch (kind) {
            case Information:
            case Server:return "toast_bg_information";
            case Error:return "toast_bg_error";
            case Login:return "toast_bg_login";
            case Sale:return "toast_bg_sale";
            case LineSale:return "toast_bg_linesale";
            case Warning:return "toast_bg_warning";
            default:return "";
        }
    }

    /**
     * Warning reuses the error icon name. Agnostic gets "", which the two custom-layout methods
     * treat as the signal to hide the icon view.
     */
    public static String iconResName(ToastKind kind) {
        switch (kind) {
            case Information:
            case Server:return "toast_icon_information";
            case Error:return "toast_icon_error";
            case Login:return "toast_icon_user";
            case Sale:return "toast_icon_sale";
            case LineSale:return "toast_icon_linesale";
            case Warning:return "toast_icon_error";
            default:return "";
        }
    }



    /**
     * These wrappers use the given context. The LineSale ones route to showDynamicToastWithOffset,
     * so line-sale toasts appear near the top; the others keep DynamicToast's default position.
     */
    public static void ShowInformationLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Information, Toast.LENGTH_LONG, message); }
    public static void ShowInformationToast(Context context, String message) { showDynamicToast(context, ToastKind.Information, Toast.LENGTH_SHORT, message); }
    public static void ShowErrorLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Error, Toast.LENGTH_LONG, message); }
    public static void ShowErrorToast(Context context, String message) { showDynamicToast(context, ToastKind.Error, Toast.LENGTH_SHORT, message); }
    public static void ShowLoginLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Login, Toast.LENGTH_LONG, message); }
    public static void ShowLoginToast(Context context, String message) { showDynamicToast(context, ToastKind.Login, Toast.LENGTH_SHORT, message); }
    public static void ShowServerLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Server, Toast.LENGTH_LONG, message); }
    public static void ShowServerToast(Context context, String message) { showDynamicToast(context, ToastKind.Server, Toast.LENGTH_SHORT, message); }
    public static void ShowSaleLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Sale, Toast.LENGTH_LONG, message); }
    public static void ShowLineSaleLongToast(Context context, String message) { showDynamicToastWithOffset(context, ToastKind.LineSale, Toast.LENGTH_LONG, message); }
    public static void ShowLineSaleToast(Context context, String message) { showDynamicToastWithOffset(context, ToastKind.LineSale, Toast.LENGTH_SHORT, message); }
    public static void ShowSaleToast(Context context, String message) { showDynamicToast(context, ToastKind.Sale, Toast.LENGTH_SHORT, message); }
    public static void ShowWarningLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Warning, Toast.LENGTH_LONG, message); }
    public static void ShowWarningToast(Context context, String message) { showDynamicToast(context, ToastKind.Warning, Toast.LENGTH_SHORT, message); }
    public static void ShowLongToast(Context context, String message) { showDynamicToast(context, ToastKind.Agnostic, Toast.LENGTH_LONG, message); }
    public static void ShowToast(Context context, String message) { showDynamicToast(context, ToastKind.Agnostic, Toast.LENGTH_SHORT, message); }
    /**
     * The context-free overloads read CommonVariables' current context at call time, not when the
     * posted runnable runs, so that context must still be usable when the toast is built.
     */
    public static void ShowInformationLongToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Information, Toast.LENGTH_LONG, message); }
    public static void ShowInformationToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Information, Toast.LENGTH_SHORT, message); }
    public static void ShowErrorLongToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Error, Toast.LENGTH_LONG, message); }
    public static void ShowErrorToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Error, Toast.LENGTH_SHORT, message); }
    public static void ShowLoginLongToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Login, Toast.LENGTH_LONG, message); }
    public static void ShowLoginToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Login, Toast.LENGTH_SHORT, message); }
    public static void ShowServerLongToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Server, Toast.LENGTH_LONG, message); }
    public static void ShowServerToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Server, Toast.LENGTH_SHORT, message); }
    public static void ShowSaleLongToast(String message) {
        showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Sale, Toast.LENGTH_LONG, message);
    }
    public static void ShowLineSaleLongToast(String message) {
        showDynamicToastWithOffset(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.LineSale, Toast.LENGTH_LONG, message);
    }
    public static void ShowSaleToast(String message) {
        showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Sale, Toast.LENGTH_SHORT, message);
    }
    public static void ShowWarningLongToast(String message) {
        showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Warning, Toast.LENGTH_LONG, message);
    }
    public static void ShowWarningToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Warning, Toast.LENGTH_SHORT, message); }
    public static void ShowLongToast(String message) {
        showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Agnostic, Toast.LENGTH_LONG, message);
    }
    public static void ShowToast(String message) { showDynamicToast(CommonVariables.INSTANCE.getCurrentContext(), ToastKind.Agnostic, Toast.LENGTH_SHORT, message); }
    /**
     * Aliases that return exactly what resolveColor, backgroundResName and iconResName return.
     */
    public static int getToastColor(ToastKind kind) { return resolveColor(kind); }
    public static String getBackgroundResName(ToastKind kind) { return backgroundResName(kind); }
    public static String getIconResName(ToastKind kind) { return iconResName(kind); }


    /** The toast shown last, so it can be cancelled (cancelLastToast). */
    public static Toast lastToast = null;

    /**
     * Copies and clears the field first, so a second call finds null and does nothing. A toast
     * whose posted runnable has not run yet is not affected, because lastToast is assigned only
     * inside that runnable.
     */
    public static void cancelLastToast() {
        Toast toast = lastToast;
        lastToast = null;
        if (toast != null) toast.cancel();
    }

    /**
     * The message goes through Html.fromHtml, so tags such as <b> are rendered and a plain < or &
     * is read as markup. The icon comes from iconResName resolved among the app's drawables, and
     * the background color comes from resolveColor.
     */
    public static void showDynamicToast(Context context, ToastKind kind, int toastLength, String message) {

        // Posting to the main looper lets background threads call this. The toast is created later
        // on the UI thread, and only then assigned to lastToast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                (lastToast = DynamicToast.make(context, Html.fromHtml(message), CommonFunctions.getDrawable(context, context.getResources().getIdentifier(iconResName(kind), "drawable", context.getPackageName())), Color.WHITE, resolveColor(kind), toastLength)).show();
            }
        });

    }
    /**
     * Builds the toast from the siotoast layout instead of DynamicToast. The background drawable
     * comes from backgroundResName and the icon from iconResName, and the toast keeps the system
     * default position.
     */
    public static void showCustomToast(Context context, ToastKind kind, int toastLength, String message) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The inflated layout must contain toastMainLayout, toastIcon and toastMessage,
                // because each findViewById result is used without a null check.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout =inflater.inflate(R.layout.siotoast, null);


                View mainLayout = layout.findViewById(R.id.toastMainLayout);
                mainLayout.setBackground(CommonFunctions.getDrawable(context, context.getResources().getIdentifier(backgroundResName(kind), "drawable", context.getPackageName())));


                ImageView image = (ImageView) layout.findViewById(R.id.toastIcon);

                // An empty icon name, as for Agnostic, hides the ImageView with GONE so the text
                // takes its space. Any other name is resolved through getIdentifier at display
                // time.
                if (CommonFunctions.isNotNullAndEmpty(iconResName(kind))) image.setImageDrawable(CommonFunctions.getDrawable(context, context.getResources().getIdentifier(iconResName(kind), "drawable", context.getPackageName())));
                else image.setVisibility(View.GONE);

                TextView text = (TextView) layout.findViewById(R.id.toastMessage);

                // The shared normal font from FontManager is applied only when one is loaded;
                // otherwise the layout's own typeface stays.
                if (FontManager.INSTANCE.getFontNormal() != null) text.setTypeface(FontManager.INSTANCE.getFontNormal());


                text.setText(Html.fromHtml(message));

                Toast defToast = new Toast(context);
                int margin = CommonFunctions.dpToPx(90, context);

                defToast.setDuration(toastLength);
                defToast.setView(layout);

                // Assigned just before show so cancelLastToast can reach this toast. Each new
                // toast overwrites the reference, so only the most recent one can be cancelled
                // this way.
                lastToast = defToast;
                defToast.show();

            }
        });

    }

    /**
     * Same DynamicToast as showDynamicToast, but anchored near the top of the screen instead of
     * its default position.
     */
    public static void showDynamicToastWithOffset(Context context, ToastKind kind, int toastLength, String message) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int margin = CommonFunctions.dpToPx(20, context);

                Toast toast = DynamicToast.make(context, Html.fromHtml(message), CommonFunctions.getDrawable(context, context.getResources().getIdentifier(iconResName(kind), "drawable", context.getPackageName())), Color.WHITE, resolveColor(kind), toastLength);

                // Gravity.TOP with a y offset of margin pixels places the toast that far below the
                // top edge; x stays 0, so it is horizontally centered by the gravity.
                toast.setGravity(Gravity.TOP, 0, margin);

                lastToast = toast;
                toast.show();
            }
        });

    }

    /**
     * Same custom siotoast layout as showCustomToast, but anchored to the top with the same 20 dp
     * offset as showDynamicToastWithOffset.
     */
    public static void showCustomToastWithOffset(Context context, ToastKind kind, int toastLength, String message) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout =inflater.inflate(R.layout.siotoast, null);


                View mainLayout = layout.findViewById(R.id.toastMainLayout);
                mainLayout.setBackground(CommonFunctions.getDrawable(context, context.getResources().getIdentifier(backgroundResName(kind), "drawable", context.getPackageName())));


                ImageView image = (ImageView) layout.findViewById(R.id.toastIcon);

                if (CommonFunctions.isNotNullAndEmpty(iconResName(kind))) image.setImageDrawable(CommonFunctions.getDrawable(context, context.getResources().getIdentifier(iconResName(kind), "drawable", context.getPackageName())));
                else image.setVisibility(View.GONE);

                TextView text = (TextView) layout.findViewById(R.id.toastMessage);

                if (FontManager.INSTANCE.getFontNormal() != null) text.setTypeface(FontManager.INSTANCE.getFontNormal());


                text.setText(Html.fromHtml(message));

                Toast defToast = new Toast(context);
                int margin = CommonFunctions.dpToPx(20, context);

                // Gravity and duration are set before setView and show, so the toast is positioned
                // when it first appears.
                defToast.setGravity( Gravity.TOP, 0, margin );
                defToast.setDuration(toastLength);
                defToast.setView(layout);

                // Recorded before show, as in the other show methods, so the newest toast replaces
                // any earlier reference for cancelLastToast.
                lastToast = defToast;
                defToast.show();

            }
        });

    }

}
