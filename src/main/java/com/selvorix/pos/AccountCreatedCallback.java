/*
 * Takes the result of creating a cashless account and, on Success, makes a second persistence call
 * that issues an identity card for the new account. That call gets an IdentityCardCreatedCallback,
 * which keeps a reference back to this object so later messages can reach the same pSales screen.
 * Any other result posts AccountErrorMessageRunnable to the main looper, so the alert is shown on
 * the UI thread whatever thread delivered the callback.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.helpers.cSalesCreateIdentityCard;

public class AccountCreatedCallback implements cPersistCashLess.IAccountCallback {
    /**
     * The chained callbacks and runnables read cardData and sales after this method returns.
     */
    public final cSalesCreateIdentityCard.cSalesCreateIdentityCardData cardData;
    public final pSales sales;

    public AccountCreatedCallback(pSales sales, cSalesCreateIdentityCard.cSalesCreateIdentityCardData cardData) {
        this.sales = sales;
        this.cardData = cardData;
    }

    @Override
    public void operationCompleted(cPersistCashLess.CashLessAccountResultData data) {
        if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
            cPersistCashLess.IdentityCard card = new cPersistCashLess.IdentityCard();
            // The card's id, code and iName all take the same identityCardCode, and accountId ties
            // the card to the account just returned in data.
            card.id = cardData.identityCardCode;
            card.code = cardData.identityCardCode;
            card.iName = cardData.identityCardCode;
            card.accountId = data.account.id;
            card.status = cPersistCashLess.IdentityCardStatus.Active.value();
            card.creationDate = CurrentDateProvider.getCurrentDate();
            card.lastUpdateDate = CurrentDateProvider.getCurrentDate();
            // Every card created through this path gets this same fixed expiration string.
            card.expirationDate = "21991231";
            cPersistCashLess.createIdentityCard(card, new IdentityCardCreatedCallback(this));
        } else {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new AccountErrorMessageRunnable(this));
        }
    }
}
