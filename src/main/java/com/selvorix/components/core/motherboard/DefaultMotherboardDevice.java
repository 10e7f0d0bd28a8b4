package com.selvorix.components.core.motherboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.selvorix.components.core.CommonVariables;

/**
 * Board id of devices without a readable board id file: the Android id of the device.
 */
public class DefaultMotherboardDevice {

    public static String boardIdCache = null;

    @SuppressLint("HardwareIds")
    public static String GetBoardIdStr() {
        if (boardIdCache == null) {
            Context context = CommonVariables.INSTANCE.getMainContext();
            // Nothing is cached while there is no main context, so a later call tries again.
            if (context == null) return null;
            // A null result leaves the cache empty, and the id is read again on the next call.
            boardIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return boardIdCache;
    }
}
