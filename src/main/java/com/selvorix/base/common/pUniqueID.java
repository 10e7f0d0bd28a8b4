package com.selvorix.base.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.selvorix.components.core.CommonDevices;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identity of this terminal: a UUID derived from the device's Android id and kept in the
 * preferences so it stays the same, and the hardware id (the POS board's id when there is one).
 */
public class pUniqueID {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * Shared by all instances and set once per process by the first constructor that gets a
     * context.
     */
    private static UUID uuid;

    private final Context context;

    public pUniqueID(Context context) {
        this.context = context;
        // The class lock keeps two first constructors from storing different ids.
        synchronized (pUniqueID.class) {
            if (uuid == null && context != null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String stored = prefs.getString(PREFS_DEVICE_ID, null);
                if (stored != null) {
                    uuid = UUID.fromString(stored);
                } else {
                    String androidId = androidId(context);
                    // A name-based UUID: the same Android id gives the same UUID even if the
                    // preferences are wiped.
                    uuid = pBasics.isNotNullAndEmpty(androidId)
                            ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                            : UUID.randomUUID();
                    // commit is synchronous, so the id is stored before the constructor returns.
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null while no instance has been built with a context.
     */
    public UUID getDeviceUuid() {
        return uuid;
    }

    /** The board id of POS hardware that has one, else the Android id. */
    public String getHardwareId() {
        String board = CommonDevices.INSTANCE.getMotherboardId();
        if (pBasics.isNotNullAndEmpty(board)) return board;
        return context != null ? androidId(context) : null;
    }
}
