/*
 * Reads the string under key type from SharedPreferences file name, opened with mode through
 * common's context, returning def when absent.
 */
package com.selvorix.base.common;

import android.content.SharedPreferences;

public final class PreferenceReader {
  public static String getPreference(final psCommon common, final String name, final int mode, final String type,
      final String def) {
    final SharedPreferences preferences = common.getContext().getSharedPreferences(name, mode);
    return preferences.getString(type, def);
  }
}
