/*
 * Connects the payment exporter's external-device interface to the AdyenNyc1 companion. Each
 * operation first checks isAdyenLibraryPresent; if the library is present, it launches a
 * GlobalScope coroutine on the main dispatcher that calls the matching suspend function and passes
 * the lambda's continuation through. When the library is absent, sale, void and device-id requests
 * report failure to their callback at once, while warm-up and session calls do nothing. Sale and
 * void results reach the caller through the callback handed to the companion, and device-id
 * results go through a DeviceIdResponseCallback wrapper. GlobalScope coroutines are not tied to
 * any activity's lifetime.
 */
package com.selvorix.pos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;

import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public class AdyenExternalDeviceLink implements cExporterPaymentSkeleton.IExternalDeviceLink {
    @SuppressLint("CheckResult")
    @Override
    public void doSale(Context context, String currencySymbol, String amount, String basket, Object usedDevice, String reference, Object launcherArg, cExporterPaymentSkeleton.IExternalDeviceOperationResult callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {
            // The lambda is the suspend block seen from Java, and its continuation lets
            // startPayment suspend and resume on the main dispatcher. usedDevice must be a String
            // holding a serialized card reader, or the cast throws inside the coroutine, and
            // launcherArg must be an ActivityResultLauncher.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                return AdyenNyc1.Companion.startPayment(context, currencySymbol, amount, basket, AdyenNyc1.Companion.deserializeCardReaderDevice((String) usedDevice), reference, (ActivityResultLauncher<Intent>) launcherArg, callback, continuation);
            });
        } else {
            // Without the library the sale fails immediately with false and a null payload; a null
            // callback is tolerated.
            if (callback != null) callback.result(false, null);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void doVoid(Context context, String currencySymbol, String originalAmount, String transactionKey, Object savedDevice, String reference, Object launcherArg, cExporterPaymentSkeleton.IExternalDeviceOperationResult callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                // Works like the sale path, but originalAmount and transactionKey identify what to
                // void. savedDevice must likewise be a serialized-device String.
                return AdyenNyc1.Companion.startVoid(context, currencySymbol, originalAmount, transactionKey, AdyenNyc1.Companion.deserializeCardReaderDevice((String) savedDevice), reference, (ActivityResultLauncher<Intent>) launcherArg, callback, continuation);
            });
        } else {
            if (callback != null) callback.result(false, null);
        }

    }

    @Override
    public void getDeviceId(Context context, cExporterPaymentSkeleton.IExternalDeviceOperationResult r) {
        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                // The installation id comes back through DeviceIdResponseCallback, which reports
                // success only for a non-null id.
                return AdyenNyc1.Companion.getInstallationId(context, new DeviceIdResponseCallback(this, r),continuation);
            });

        } else {
            // An absent library yields an empty string here, whereas sale and void pass null.
            if (r != null) r.result(false, "");
        }
    }

    @Override
    public void warmUp(Context context) {
        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                // No completion callback is passed, unlike the warm-up started by
                // AdyenWarmUpRunnable.
                return AdyenNyc1.Companion.warmUp(context, null, continuation);
            });
        }
    }
    @SuppressLint("CheckResult")
    @Override
    public void clearSession() {
        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {
            // Nothing reports back to the caller from this coroutine.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> AdyenNyc1.Companion.clearSession(continuation));
        }
    }

    @Override
    public void warmUpAndClearSession(Context context) {
        if (AdyenNyc1.Companion.isAdyenLibraryPresent()) {

            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                // Like clearSession, this gives the caller no result.
                return AdyenNyc1.Companion.warmUpAndClearSession(context, continuation);
            });
        }
    }
}
