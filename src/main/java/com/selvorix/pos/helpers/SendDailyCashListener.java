/*
 * Bridges the syCaja send callback back to the UI. It keeps the closing activity and the sent
 * DailyCash, which the retry path reuses, and hands each result to a SendResultRunnable.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.selvorix.pos.commons.syncro.syCaja;

public class SendDailyCashListener implements syCaja.ISendDailyCash {

    public final cDailyCashClose activity;
    public final DailyCash cash;

    public SendDailyCashListener(final cDailyCashClose _activity, final DailyCash _dc){
        activity = _activity;
        cash = _dc;
    }
    @Override
    public void completed(syCaja.syResult result) {
        // Posting through a main-looper Handler runs the result handling on the UI thread, where
        // it shows dialogs and finishes the activity.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new SendResultRunnable(this, result));
    }
}
