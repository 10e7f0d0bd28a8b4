package com.selvorix.components.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a base context in a forced language.
 */
public final class GenericActivityWrapper {

    private GenericActivityWrapper() {}

    /** A context like base whose resources use locale (base itself when locale is null). */
    public static Context wrap(Context base, Locale locale) {
        if (base == null || locale == null) return base;
        // The configuration is copied, so the base context's own configuration stays as it is.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // This is a new context; base keeps its own locale.
        return base.createConfigurationContext(configuration);
    }
}
