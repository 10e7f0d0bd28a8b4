package com.selvorix.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

public class pBatteryStatus {

  // results: the battery level, or 100 while charging or full
  public static int GetBatteryLevesIfUnplugged(final Context context) {
    // Intent to create broadcast listener
    final Intent batteryIntent = context.registerReceiver(
        null,
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
        Context.RECEIVER_NOT_EXPORTED);

    // Are we charging / charged?
    final int status = batteryIntent.getIntExtra(
        BatteryManager.EXTRA_STATUS,
        -1);
    final boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) ||
        (status == BatteryManager.BATTERY_STATUS_FULL);

    batteryIntent.getIntExtra(
        BatteryManager.EXTRA_PLUGGED,
        -1);

    final int level =
        batteryIntent.getIntExtra(
            BatteryManager.EXTRA_LEVEL,
            -1);
    final int scale =
        batteryIntent.getIntExtra(
            BatteryManager.EXTRA_SCALE,
            -1);

    // Scales the level to a percentage, e.g. level 45 with scale 50 gives 90.
    final float realLevel = 100 * level;
    // Missing extras give -1 for both values, which yields 100 here; a scale of 0 gives infinity
    // or NaN, and the int cast turns those into Integer.MAX_VALUE or 0.
    final float batteryLevel = realLevel / scale;
    int retval = -1;
    if (!isCharging) {
      // estamos operando con baterias, asi que podemos devolver el nivel real
      retval = (int) batteryLevel;
    }
    else {
      // estamos cargando, asi que es lo mismo que si estuvieramos al 100%
      retval = 100;
    }
    return retval;

  }

}
