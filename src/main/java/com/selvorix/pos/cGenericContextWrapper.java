/*
 * Builds a ContextWrapper whose resources use a chosen locale: wrap sets that locale on the
 * configuration, makes it the default locale list, and wraps a context created from that
 * configuration.
 */
package com.selvorix.pos;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

public class cGenericContextWrapper extends ContextWrapper {

    public cGenericContextWrapper(Context base) {
        super(base);
    }

    public static cGenericContextWrapper wrap(Context context, Locale newLocale) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(newLocale);

        LocaleList localeList = new LocaleList(newLocale);
        // LocaleList.setDefault changes the default for the whole process, not only this context.
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        context = context.createConfigurationContext(config);
        return new cGenericContextWrapper(context);
    }
}
