/*
 * A single callback that receives a non-null list of InAppPurchase, with no failure method.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.InAppPurchase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GetInAppPurchasesListener {
    void onInAppPurchases(@NotNull List<InAppPurchase> inAppPurchases);
}
