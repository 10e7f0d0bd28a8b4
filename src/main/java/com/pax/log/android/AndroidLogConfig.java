package com.pax.log.android;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pax.log.LogUtils;
import com.pax.log.config.LogConfig;

import java.io.File;

/**
 * Configuration for file logging in Android devices.
 */

public class AndroidLogConfig extends LogConfig {

    /**
     * Initialize file log configuration with the default sub folder.
     *
     * @param context application context
     * @see #AndroidLogConfig(Context, String)
     */
    public AndroidLogConfig(final Context context) {
        this(context, "pax_log");
    }

    /**
     * Initialize file log configuration with runtime parameter.
     * The log path is the given sub folder of the app's external files directory.
     *
     * @param context application context
     */
    @SuppressWarnings("WeakerAccess")
    public AndroidLogConfig(final Context context, @Nullable String subFolder) {
        // The sub folder goes below the app's external files directory; a null sub folder is
        // passed through getNonNullString before joining.
        this.fileLogPath =
                new File(context.getExternalFilesDir(null), LogUtils.getNonNullString(subFolder)).getPath();
    }

    /**
     * Initialize file log configuration with default values.
     */
    @SuppressWarnings("WeakerAccess")
    public AndroidLogConfig() {}
}
