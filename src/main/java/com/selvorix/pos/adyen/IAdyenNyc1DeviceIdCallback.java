/*
 * Callback that receives one device serial number, declared never null.
 */
package com.selvorix.pos.adyen;

import org.jetbrains.annotations.NotNull;

public interface IAdyenNyc1DeviceIdCallback {
    void onResponse(@NotNull String serialNumber);
}
