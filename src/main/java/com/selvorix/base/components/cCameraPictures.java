package com.selvorix.base.components;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Camera checks of the picture dialogs.
 */
public final class cCameraPictures {

    private cCameraPictures() {}

    /** True when the terminal has a camera. */
    public static boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA_ANY counts front, back and external cameras; a null context counts as no
        // camera.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
