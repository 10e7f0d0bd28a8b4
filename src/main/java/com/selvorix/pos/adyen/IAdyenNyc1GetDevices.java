/*
 * Callback that receives the card device list, declared never null.
 */
package com.selvorix.pos.adyen;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IAdyenNyc1GetDevices {
    void onResponse(@NotNull List<AdyenCardDevice> devices);
}
