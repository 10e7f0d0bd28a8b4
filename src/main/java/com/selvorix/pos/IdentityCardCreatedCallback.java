/*
 * Takes the result of creating the identity card, the second step of account creation, and posts
 * it to the main looper as an IdentityCardResultMessageRunnable. It keeps the
 * AccountCreatedCallback so that message can find the pSales screen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class IdentityCardCreatedCallback implements cPersistCashLess.IIdentityCardCallback {
    public final AccountCreatedCallback accountCallback;

    public IdentityCardCreatedCallback(AccountCreatedCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessIdentityCardResultData data) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new IdentityCardResultMessageRunnable(this, data));
    }
}
