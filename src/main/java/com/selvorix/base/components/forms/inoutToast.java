/*
 * Provides static wrappers that forward text to the matching short or long toast method in
 * MessageToast. Most wrappers pass only the text. The text-only long sale toast and the short
 * line-sale toast also pass the main context from psCommon.INSTANCE, and one overload lets the
 * caller supply the context instead. Nothing in this class reads the ToastKind enum.
 */
package com.selvorix.base.components.forms;

import android.content.Context;

import com.selvorix.base.common.psCommon;
import com.selvorix.components.messages.MessageToast;

public class inoutToast {
    /**
     * Lists kinds of toast, but callers choose a kind here by calling the matching method, not by
     * passing a value.
     */
    public enum ToastKind {Agnostic,Information,Error,Login,Sale,Warning,Server,LineSale}

    public static void ShowToast(String txt) {
        MessageToast.ShowToast(txt);
    }

    public static void ShowLongToast(String txt)
    {
        MessageToast.ShowLongToast(txt);
    }

    public static void ShowErrorToast(String txt)
    {
        MessageToast.ShowErrorToast(txt);
    }

    public static void ShowErrorLongToast(String txt)
    {
        MessageToast.ShowErrorLongToast(txt);
    }

    public static void ShowLoginToast(String txt)
    {
        MessageToast.ShowLoginToast(txt);
    }

    public static void ShowLoginLongToast(String txt)
    {
        MessageToast.ShowLoginLongToast(txt);
    }

    public static void ShowSaleToast(String txt)
    {
        MessageToast.ShowSaleToast(txt);
    }

    /**
     * Passes whatever main context psCommon holds at call time, while ShowSaleToast passes only
     * the text.
     */
    public static void ShowSaleLongToast(String txt)
    {
        MessageToast.ShowSaleLongToast(psCommon.INSTANCE.getContextMain(),txt);
    }

    /**
     * Use this overload when a specific context, not the main one, should show the sale toast.
     */
    public static void ShowSaleLongToast(Context contexto, String txt)
    {
        MessageToast.ShowSaleLongToast(contexto,txt);
    }

    public static void ShowServerToast(String txt) {
        MessageToast.ShowServerToast(txt);
    }

    public static void ShowServerLongToast(String txt)
    {
        MessageToast.ShowServerLongToast(txt);
    }

    public static void ShowInformationToast(String txt) {
        MessageToast.ShowInformationToast(txt);
    }

    public static void ShowInformationLongToast(String txt)
    {
        MessageToast.ShowInformationLongToast(txt);
    }

    public static void ShowWarningToast(String txt) {
        MessageToast.ShowWarningToast(txt);
    }

    public static void ShowWarningLongToast(String txt)
    {
        MessageToast.ShowWarningLongToast(txt);
    }

    /**
     * This short line-sale variant passes the main context, but ShowLineSaleLongToast below
     * forwards only the text.
     */
    public static void ShowLineSaleToast(String txt) {
        MessageToast.ShowLineSaleToast(psCommon.INSTANCE.getContextMain(),txt);
    }

    public static void ShowLineSaleLongToast(String txt)
    {
        MessageToast.ShowLineSaleLongToast(txt);
    }
}
