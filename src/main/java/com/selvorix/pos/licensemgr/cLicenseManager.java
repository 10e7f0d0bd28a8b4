/*
 * Decides whether this installation is licensed and what it may do, keeping that state in private
 * preferences, the ts_Licenses table and fpConfigData license properties. getLicense() is the
 * gate: the kind, persistence, demo and period queries all start from it, and it returns a key
 * only when the stored encrypted activation names that license and a prefix of this device's
 * hardware id. ts_Licenses holds two sets of rows, told apart by Class. MAIN rows are the
 * activation history that reconcileLicenses and the period computation read back. CLI rows are the
 * CLI terminals this server has bound. Board-license results are delivered on the main thread
 * through notifyLicense, and the Excel request is also posted there.
 */
package com.selvorix.pos.licensemgr;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.base.jsonlicense.cServers;
import com.selvorix.base.jsonlicense.cStructs;
import com.selvorix.base.syncro.RestClient;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetLicenseProperties;
import com.selvorix.cloud.commons.restful.cRestfulLogin;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicensePropertiesProperty;
import com.selvorix.devices.api.motherboardDevice;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.database.cCreateStruct;
import com.selvorix.base.common.pSecureVault;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The licence of the installation: the key, hardware id and activation kept in the "licensedef"
 * preferences, the activation history in ts_Licenses (connection "licenses"), the licence
 * properties (core add-ons) kept by fpConfigData, the CLI licences this terminal grants as a
 * server, and the requests to the licence server (through cJsonAction) and to the licence
 * properties service.
 */
public class cLicenseManager {

    /**
     * Days past the end of a renewable licence (SAAS, INICIAL, EXPIRATION) before the program
     * stops: getMontlyDaysUntilEnd() below this value ends it.
     */
    public static final int GRACE_PERIOD = -7;

    /**
     * The preferences file name. storeLicense writes the keys LICENSED, LICENSE, HARDWAREID and
     * KEY together in one commit, and unLicense clears them together.
     */
    public static final String PREFERENCES = "licensedef";
    /**
     * Class value of the activation history rows. For these rows, License is the licence key,
     * HWKEY the hardware and BACKKEY the encrypted activation.
     */
    public static final String CLASS_MAIN = "MAIN";
    /**
     * Class value of CLI bindings. Here License holds the CLI terminal's serial and HWKEY its
     * hardware, and no BACKKEY is written.
     */
    public static final String CLASS_CLI = "CLI";

    /**
     * Coarse kind. The kiosk variants of the key are folded into PRO and SERVER by getLicenseKind.
     */
    public enum LicenseKind {
        CLI, ONE, PRO, SERVER, Unkknown
    }

    /**
     * Keeps upgrade paths and server sizes apart. getCliLicensesAllowed reads it to size the CLI
     * pool.
     */
    public enum LicenseKindExtended {
        Unkknown, Cli, One, Pro, OneToPro, Server, ProToServer, OneToServer, Server3, Server6, KioskPro, KioskServer, Other
    }

    /**
     * DEMO makes isDemo true, FINAL makes isLicensePerpetual true, and Unkknown is returned
     * whenever there is no valid licence.
     */
    public enum LicensePersistence {
        SAAS, FINAL, DEMO, INICIAL, EXPIRATION, Unkknown
    }

    /**
     * The constant names double as license property keys through name(), so renaming a constant
     * changes the property that isLicenseCoreAddedFunctionality looks up.
     */
    public enum CoreAddedFunctionalityEnum {
        database_upgrade, advanced_upgrade, stocks_upgrade, free_tier
    }

    /**
     * Successful is given only after a board licence is stored or bound. NotNecessary covers
     * already licensed or no board serial. Locked is the server's locked-board answer. Error
     * covers any other failure.
     */
    public enum LicenseAcquiredResult {
        Successful, Locked, NotNecessary, Error
    }

    public enum ExcelAcquiredResult {
        Found, NotFound, Error
    }

    /**
     * getLicenseProperties(listener) reports BadConnection when no properties came back. It
     * reports Enabled or DisabledCrossSelling from the cross_selling property.
     */
    public enum PropertiesAcquiredResult {
        EnabledCrossSelling, DisabledCrossSelling, CheckConnection, BadConnection
    }

    public interface OnLicenseAcquired {
        void acquiredEvent(LicenseAcquiredResult result);
    }

    public interface OnExcelAcquired {
        void acquiredEvent(ExcelAcquiredResult result, String filePath, double fileSize);
    }

    public interface OnPropertiesAcquired {
        void acquiredEvent();
    }

    public interface OnPropertiesAcquiredListener {
        void acquiredEvent(PropertiesAcquiredResult result);
    }

    /**
     * Receives null when the properties could not be obtained.
     */
    public interface IPropertiesAcquired {
        void acquiredEvent(cLicenseProperties properties);
    }

    /**
     * Identity of the board of a motherboard based terminal; empty fields on other devices.
     */
    public static class LicenseFromSerialStruct {
        /**
         * Empty defaults, so an empty SERIALMB is how callers tell that the terminal is not board
         * based.
         */
        public String MANUFACTURERID = "";
        public String PRODUCTID = "";
        public String SERIALMB = "";
    }

    // ---------------------------------------------------------------- stored licence

    private static SharedPreferences preferences() {
        // Preferences are read through the application context each time, in private mode.
        return cMainObject.INSTANCE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The licence key of the installation, "" when it is not licensed: a stored licence counts
     * only with its activation (KEY) for that licence and this hardware, as reconcileLicenses
     * takes one.
     */
    public static String getLicense() {
        SharedPreferences prefs = preferences();
        // The LICENSED flag is checked first; unLicense sets it false, which makes the
        // installation unlicensed immediately.
        if (!prefs.getBoolean("LICENSED", false)) return "";
        String license = prefs.getString("LICENSE", "");
        license = license == null ? "" : license.trim();
        // The activation is decrypted and parsed again on every call. A missing or unreadable KEY
        // gives null and so no licence.
        cJsonAction.ParseActivationKey key = parseActivation(prefs.getString("KEY", ""));
        // The activation must name exactly the stored key, so an activation copied from another
        // licence is not accepted.
        if (key == null || !pBasics.isEquals(key.license, license)) return "";
        // Hardware is matched by prefix: an activation with hardwareKey "1234" accepts a HWID of
        // "123456789" but not one of "912345678".
        if (key.hardwareKey == null || !getHWID().startsWith(key.hardwareKey)) return "";
        return license;
    }

    /**
     * The serial part of the licence key (its last two groups, "NNNN-NNNN"); null without a
     * licence of the 19-character form.
     */
    public static String getLicense8digit() {
        String license = getLicense();
        // Only keys of exactly 19 characters qualify. For "AAAA-BBBB-1234-5678", substring(10)
        // gives "1234-5678".
        if (license.length() != 19) return null;
        return license.substring(10);
    }

    /**
     * The hardware id of this terminal, as the licence page shows it to the user.
     */
    public static String getHWID() {
        com.selvorix.base.common.pUniqueID uID = new com.selvorix.base.common.pUniqueID(cMainObject.INSTANCE.getContext());
        // Both halves of the device UUID are turned into absolute values and joined in decimal
        // with no separator. For example, halves of -12 and 345 give "12345", so the length varies
        // from device to device.
        return String.valueOf(Math.abs(uID.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(uID.getDeviceUuid().getLeastSignificantBits()));
    }

    /**
     * True while the installation runs without a licence, or with a demo licence.
     */
    public static boolean isDemo() {
        // No valid licence counts as demo whatever the key would say, and so does a valid key of
        // DEMO persistence.
        if (!pBasics.isNotNullAndEmpty(getLicense())) return true;
        return getLicensePersistence() == LicensePersistence.DEMO;
    }

    /**
     * Removes the licence: the installation goes back to demo.
     */
    public static void unLicense() {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("LICENSED", false);
        editor.remove("LICENSE");
        editor.remove("HARDWAREID");
        editor.remove("KEY");
        // commit() writes synchronously, so a getLicense() called right after already returns "".
        editor.commit();
        cMainObject.INSTANCE.setDemo(true);
        cMainObject.INSTANCE.setLicensed(false);
        // License properties are cleared as well, so the core add-ons read from fpConfigData
        // switch off together with the licence.
        fpConfigData.clearAllLicenseProperties();
    }

    /**
     * Used by reconcileLicenses and acquireLicenseFromSerial. It sets the session flags in
     * cMainObject only after the preferences are committed.
     */
    private static void storeLicense(String license, String hardwareId, String activation) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("LICENSED", true);
        editor.putString("LICENSE", license);
        editor.putString("HARDWAREID", hardwareId);
        editor.putString("KEY", activation);
        editor.commit();
        cMainObject.INSTANCE.setDemo(false);
        cMainObject.INSTANCE.setLicensed(true);
    }

    /**
     * The licence written by the program itself on terminals that force it (see
     * cMain.isForcedLicensed): the session takes it as licensed.
     */
    public static void reconcileAutostart(String license) {
        // Takes effect only when the preferences already hold this same key with LICENSED set. It
        // changes the session flags only and writes nothing.
        if (!pBasics.isEquals(license, preferences().getString("LICENSE", ""))) return;
        if (!preferences().getBoolean("LICENSED", false)) return;
        cMainObject.INSTANCE.setDemo(false);
        cMainObject.INSTANCE.setLicensed(true);
    }

    /**
     * After a restore of the licences database: the latest activation stored for this licence
     * and hardware becomes the licence of the installation; without one, nothing changes.
     */
    public static void reconcileLicenses(String license, String hardwareId) {
        SQLiteDatabase db = licensesDatabase();
        // Without the licences connection there is no history to restore from, so the stored
        // licence stays as it is.
        if (db == null) return;
        String sql = "SELECT * FROM ts_Licenses WHERE Class = ? ORDER BY Date DESC";
        String[] args = new String[]{CLASS_MAIN};
        // With an empty or null licence, any MAIN row is a candidate; otherwise only rows of that
        // licence are.
        if (pBasics.isNotNullAndEmpty(license)) {
            sql = "SELECT * FROM ts_Licenses WHERE Class = ? AND License = ? ORDER BY Date DESC";
            args = new String[]{CLASS_MAIN, license};
        }
        Cursor c = db.rawQuery(sql, args);
        try {
            // Rows come newest first and the first acceptable one wins. Rows with an unreadable
            // activation, or one for another licence or hardware, are skipped.
            while (c.moveToNext()) {
                String rowLicense = c.getString(c.getColumnIndex("License"));
                String backKey = c.getString(c.getColumnIndex("BACKKEY"));
                cJsonAction.ParseActivationKey key = parseActivation(backKey);
                if (key == null) continue;
                if (!pBasics.isEquals(key.license, rowLicense)) continue;
                // A null hardwareId rejects every row, so nothing is restored.
                if (hardwareId == null || key.hardwareKey == null || !hardwareId.startsWith(key.hardwareKey)) continue;
                // The row's BACKKEY becomes KEY. getLicense will then accept it only if getHWID()
                // also starts with the activation's hardwareKey.
                storeLicense(rowLicense, hardwareId, backKey);
                return;
            }
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- kinds

    public static LicenseKind getLicenseKind() {
        String license = getLicense();
        if (!pBasics.isNotNullAndEmpty(license)) return LicenseKind.Unkknown;
        // On a CLI edition every valid licence reports as CLI, whatever the key encodes.
        if (psCommon.currentPragma.isCli) return LicenseKind.CLI;
        switch (cJsonAction.getLicenseKind(license)) {
            case AndroidCli:
                return LicenseKind.CLI;
            case AndroidOne:
                return LicenseKind.ONE;
            case AndroidPro:
            case AndroidKioskPro:
                return LicenseKind.PRO;
            case AndroidServer:
            case AndroidKioskServer:
                return LicenseKind.SERVER;
            default:
                return LicenseKind.Unkknown;
        }
    }

    public static LicenseKindExtended getLicenseKindExtended() {
        String license = getLicense();
        if (!pBasics.isNotNullAndEmpty(license)) return LicenseKindExtended.Unkknown;
        // As with getLicenseKind, a CLI edition overrides the key.
        if (psCommon.currentPragma.isCli) return LicenseKindExtended.Cli;
        return getLicenseKindExtended(license);
    }

    public static LicenseKindExtended getLicenseKindExtended(String license) {
        // The edition, not the key, chooses the kiosk variant: a kiosk-pro key on a non-kiosk
        // edition reports Pro, and a pro key on a kiosk edition reports KioskPro.
        boolean kiosk = psCommon.currentPragma.isKiosk;
        switch (cJsonAction.getLicenseKindExtended(license)) {
            case AndroidCli:
                return LicenseKindExtended.Cli;
            case AndroidOne:
                return LicenseKindExtended.One;
            case AndroidPro:
            case AndroidKioskPro:
                return kiosk ? LicenseKindExtended.KioskPro : LicenseKindExtended.Pro;
            case AndroidServer:
            case AndroidKioskServer:
                return kiosk ? LicenseKindExtended.KioskServer : LicenseKindExtended.Server;
            case AndroidOneToPro:
                return LicenseKindExtended.OneToPro;
            case AndroidProToServer:
                return LicenseKindExtended.ProToServer;
            case AndroidOneToServer:
                return LicenseKindExtended.OneToServer;
            case AndroidServer3:
                return LicenseKindExtended.Server3;
            case AndroidServer6:
                return LicenseKindExtended.Server6;
            case Other:
                return LicenseKindExtended.Other;
            default:
                return LicenseKindExtended.Unkknown;
        }
    }

    public static LicensePersistence getLicensePersistence() {
        String license = getLicense();
        if (!pBasics.isNotNullAndEmpty(license)) return LicensePersistence.Unkknown;
        return getLicensePersistence(license);
    }

    public static LicensePersistence getLicensePersistence(String license) {
        // Maps the key's persistence code one to one; anything unrecognised becomes Unkknown.
        switch (cJsonAction.getLicensePersistence(license)) {
            case SAAS:
                return LicensePersistence.SAAS;
            case FINAL:
                return LicensePersistence.FINAL;
            case DEMO:
                return LicensePersistence.DEMO;
            case INICIAL:
                return LicensePersistence.INICIAL;
            case EXPIRATION:
                return LicensePersistence.EXPIRATION;
            default:
                return LicensePersistence.Unkknown;
        }
    }

    // ---------------------------------------------------------------- core licences

    public static boolean isLicenseCore() {
        // Decided from the key itself. When unlicensed, the "" from getLicense is what gets
        // tested.
        return cJsonAction.isLicenseCore(getLicense());
    }

    public static boolean isLicenseCoreAddedFunctionality(CoreAddedFunctionalityEnum functionality) {
        // The property is looked up by the constant's name; stocks_upgrade, for example, checks
        // the property "stocks_upgrade".
        return fpConfigData.isLicensePropertyEnabled(functionality.name());
    }

    public static boolean isCoreDatabaseUpgrade() {
        return fpConfigData.CORE_GetDatabaseUpgrade();
    }

    public static boolean isCoreAdvancedUpgrade() {
        return fpConfigData.CORE_GetAdvancedUpgrade();
    }

    public static boolean isCoreStocksUpgrade() {
        return fpConfigData.CORE_GetStocksUpgrade();
    }

    public static boolean isCoreElectronicDrawer() {
        return fpConfigData.CORE_GetElectronicDrawer();
    }

    public static boolean isCorePaymentGateway() {
        return fpConfigData.CORE_GetPaymentGateway();
    }

    public static boolean isCoreKiosk() {
        return fpConfigData.CORE_GetKiosk();
    }

    public static boolean isCoreMiniKiosk() {
        return fpConfigData.CORE_GetMiniKiosk();
    }

    public static boolean isCoreHandyForced() {
        return fpConfigData.CORE_GetOnlyHandy();
    }

    public static boolean isCoreSlaveForced() {
        return fpConfigData.CORE_GetOnlySlave();
    }

    /**
     * A core licence may serve other terminals only with the database upgrade.
     */
    public static boolean isCoreServerSuitable() {
        // A core key without the database upgrade returns false, and so does a non-core key with
        // it. enableCoreServer refuses in both cases.
        return isLicenseCore() && isCoreDatabaseUpgrade();
    }

    public static boolean isCoreServerEnabled() {
        // Needs both a core key and the CAJA/CORESERVER value to be exactly "S". Any other value,
        // including "s", counts as disabled.
        return isLicenseCore() && pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "CORESERVER"));
    }

    public static void enableCoreServer() {
        // Does nothing, and reports nothing, when the licence is not suitable.
        if (!isCoreServerSuitable()) return;
        fpConfigData.setConfig("CAJA", "CORESERVER", "S");
    }

    public static void disableCoreServer() {
        // Writes "N" unconditionally, whatever the licence.
        fpConfigData.setConfig("CAJA", "CORESERVER", "N");
    }

    // ---------------------------------------------------------------- activations (ts_Licenses)

    private static boolean licensesStructured = false;

    private static SQLiteDatabase licensesDatabase() {
        // Returns null before the connection list exists, so every caller treats the history as
        // unavailable at that point.
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return null;
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("licenses");
        if (connection == null) return null;
        // Opens the connection on demand; a non-zero result from openDataConnection means it
        // failed.
        if (!connection.isConnectionOpened || connection.database == null) {
            if (connection.openDataConnection() != 0) return null;
        }
        SQLiteDatabase db = (SQLiteDatabase) connection.database;
        // The table structure is created once per process, on the first successful open. The
        // static flag skips cCreateStruct afterwards.
        if (!licensesStructured) {
            cCreateStruct.CreateStruct(db);
            licensesStructured = true;
        }
        return db;
    }

    private static cJsonAction.ParseActivationKey parseActivation(String cryptedActivation) {
        // An empty or null text is treated as no activation, without attempting to decrypt it.
        if (!pBasics.isNotNullAndEmpty(cryptedActivation)) return null;
        try {
            return cJsonAction.getActivation(new cCrypt().Decrypt(cryptedActivation));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dates of the activation strings: "yyyy-MM-dd HH:mm:ss" (or only the day); null when the text
     * is no date.
     */
    public static Date convertToDateTime(String value) {
        if (value == null) return null;
        String text = value.trim();
        // Patterns are tried in order with strict parsing, so a month of 13 is rejected. A
        // day-only text fails the first two patterns and parses as midnight. A text with the time
        // but no seconds also falls through to the third pattern, and its time is dropped.
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                return parser.parse(text);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Keeps an activation in the history of the licences database.
     */
    public static void addActivationInfo(String license, String hardwareKey, String activation) {
        SQLiteDatabase db = licensesDatabase();
        // Without the licences database the activation is not recorded, and no error is reported.
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put("Class", CLASS_MAIN);
        // Timestamp written in pBasics' field format; reconcileLicenses orders the history by this
        // column.
        values.put("Date", pBasics.getFieldFromDate(new Date()));
        values.put("License", license);
        values.put("HWKEY", hardwareKey);
        values.put("BACKKEY", activation);
        db.insert("ts_Licenses", null, values);
    }

    /**
     * True when an activation of this licence and hardware for the same period is already in the
     * history, so it cannot be used again.
     */
    public static boolean isAlreadyInserted(String license, String hardwareKey, String since, String until) {
        SQLiteDatabase db = licensesDatabase();
        if (db == null) return false;
        // Rows are compared on the decrypted since and until values, not on the raw BACKKEY text.
        // Two differently encrypted activations for the same period therefore count as the same
        // one.
        Cursor c = db.rawQuery("SELECT * FROM ts_Licenses WHERE Class = ? AND License = ? AND HWKEY = ?", new String[]{CLASS_MAIN, license, hardwareKey});
        try {
            while (c.moveToNext()) {
                cJsonAction.ParseActivationKey key = parseActivation(c.getString(c.getColumnIndex("BACKKEY")));
                if (key != null && pBasics.isEquals(key.since, since) && pBasics.isEquals(key.until, until)) return true;
            }
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * End of the period of the current licence: the latest "until" of its activations (history
     * and the stored activation). Without any, the epoch: the licence counts as ended.
     */
    public static Date getMontlyUntilDate() {
        Date result = null;
        String license = getLicense();
        if (pBasics.isNotNullAndEmpty(license)) {
            cJsonAction.ParseActivationKey stored = parseActivation(preferences().getString("KEY", ""));
            // The stored activation is counted only when it names the current licence.
            if (stored != null && pBasics.isEquals(stored.license, license)) result = convertToDateTime(stored.until);
            SQLiteDatabase db = licensesDatabase();
            if (db != null) {
                Cursor c = db.rawQuery("SELECT * FROM ts_Licenses WHERE Class = ? AND License = ?", new String[]{CLASS_MAIN, license});
                try {
                    while (c.moveToNext()) {
                        cJsonAction.ParseActivationKey key = parseActivation(c.getString(c.getColumnIndex("BACKKEY")));
                        if (key == null || !pBasics.isEquals(key.license, license)) continue;
                        Date until = convertToDateTime(key.until);
                        // Keeps the latest end date across the stored activation and the history.
                        // Undatable rows are ignored.
                        if (until != null && (result == null || until.after(result))) result = until;
                    }
                } finally {
                    c.close();
                }
            }
        }
        // With no datable activation, the epoch is returned. getMontlyDaysUntilEnd is then hugely
        // negative, well below GRACE_PERIOD.
        return result == null ? new Date(0) : result;
    }

    /**
     * Whole days from now to the end of the licence period; negative once it has passed.
     */
    public static int getMontlyDaysUntilEnd() {
        long millis = getMontlyUntilDate().getTime() - System.currentTimeMillis();
        // Floor rounds toward the past: 1.5 days left gives 1, and 12 hours past the end gives -1.
        return (int) Math.floor(millis / 86400000.0);
    }

    /**
     * A final licence, or an activation whose period never ends in practice (until 2099 or later).
     */
    public static boolean isLicensePerpetual() {
        // FINAL decides on its own; any other persistence is judged by the year of the end date.
        if (getLicensePersistence() == LicensePersistence.FINAL) return true;
        Calendar until = Calendar.getInstance();
        until.setTime(getMontlyUntilDate());
        // Without any activation the end is the epoch, whose year is far below 2099, so the result
        // is false.
        return until.get(Calendar.YEAR) >= 2099;
    }

    // ---------------------------------------------------------------- licence properties

    /**
     * Fetches the properties of the installation's licence and stores them (through
     * LicensePropertiesRequestCallback); without a licence the stored properties are cleared.
     */
    public static void getLicenseProperties(final OnPropertiesAcquired callback) {
        // The callback fires whatever the outcome; the fetched properties, or the null, are not
        // passed on.
        requestLicenseProperties(properties -> {
            if (callback != null) callback.acquiredEvent();
        });
    }

    public static void getLicenseProperties(final OnPropertiesAcquiredListener listener) {
        // Whether the installation is licensed is captured before the request, so the listener's
        // answer reflects the licence at call time.
        final boolean licensed = pBasics.isNotNullAndEmpty(getLicense());
        requestLicenseProperties(properties -> {
            if (listener == null) return;
            // The checks run in order. An unlicensed installation gives DisabledCrossSelling
            // before the properties are looked at, and missing properties give BadConnection.
            if (!licensed) listener.acquiredEvent(PropertiesAcquiredResult.DisabledCrossSelling);
            else if (properties == null) listener.acquiredEvent(PropertiesAcquiredResult.BadConnection);
            else if (isLicensePropertyVolatileActivated(properties, "cross_selling"))
                listener.acquiredEvent(PropertiesAcquiredResult.EnabledCrossSelling);
            else listener.acquiredEvent(PropertiesAcquiredResult.DisabledCrossSelling);
        });
    }

    private static void requestLicenseProperties(final IPropertiesAcquired acquired) {
        String license = getLicense();
        if (!pBasics.isNotNullAndEmpty(license)) {
            // Without a licence the stored properties are cleared and synced, so add-ons from an
            // earlier licence stop applying.
            fpConfigData.clearAllLicenseProperties();
            fpConfigData.syncLicenseProperties();
            // The null result is posted to the main looper even though nothing was requested, so
            // callers always get their answer asynchronously.
            new Handler(Looper.getMainLooper()).post(() -> acquired.acquiredEvent(null));
            return;
        }
        cRestfulBase login = propertiesLogin();
        // The login is run first. LicensePropertiesRequestCallback receives its outcome, together
        // with the licence and the consumer.
        login.setRequestCallback(new LicensePropertiesRequestCallback(license, acquired));
        login.run();
    }

    private static cRestfulBase propertiesLogin() {
        // The shared cloud credentials are decrypted from the vault on every call and sent with
        // the LPROPERTIES login kind.
        cRestfulLogin login = new cRestfulLogin(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()), pSecureVault.decrypt(cCloudCommon.getAgnosticPassword()));
        login.setLOGINKIND("LPROPERTIES");
        return login;
    }

    /**
     * Fetches the properties of a licence that is not (yet) the installation's, without storing
     * them; the callback gets null when they cannot be had.
     */
    public static void getLicensePropertiesVolatile(final String license, final IPropertiesAcquired acquired) {
        cRestfulBase login = propertiesLogin();
        login.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {
            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                // A failed login gives null at once; the properties request is made only after a
                // successful login.
                if (status != cRestfulBase.RequestResultStatus.Successful) {
                    if (acquired != null) acquired.acquiredEvent(null);
                    return;
                }
                cRestfulBase request2 = new cRestfulGetLicenseProperties(license);
                request2.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {
                    }

                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                        // These callbacks are not posted to the main looper, so acquired runs on
                        // whatever thread delivers onFinished.
                        if (acquired == null) return;
                        // Anything other than a successful cLicenseProperties result becomes null.
                        if (status == cRestfulBase.RequestResultStatus.Successful && result instanceof cLicenseProperties)
                            acquired.acquiredEvent((cLicenseProperties) result);
                        else acquired.acquiredEvent(null);
                    }
                });
                request2.run();
            }
        });
        login.run();
    }

    public static boolean isLicensePropertyVolatileActivated(cLicenseProperties properties, String code) {
        // Null properties, or a null list, mean not activated.
        if (properties == null || properties.properties == null) return false;
        for (cLicensePropertiesProperty property : properties.properties) {
            // The first property whose code matches decides. Its value is decrypted and compared
            // with "enabled" ignoring case, so "ENABLED" counts as on.
            if (pBasics.isEquals(property.property, code))
                return pBasics.isEqualsIgnoreCase("enabled", fpConfigData.decryptValue(property.value));
        }
        return false;
    }

    // ---------------------------------------------------------------- licences by board serial

    public static LicenseFromSerialStruct FillSerialStruct() {
        LicenseFromSerialStruct result = new LicenseFromSerialStruct();
        // Non-board terminals, and boards without a readable serial, get the empty struct.
        if (!pBasics.isMotherboardBased()) return result;
        String serial = motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier());
        if (!pBasics.isNotNullAndEmpty(serial)) return result;
        // Manufacturer and model are null-guarded so that the request never carries null.
        result.MANUFACTURERID = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        result.PRODUCTID = Build.MODEL == null ? "" : Build.MODEL;
        result.SERIALMB = serial;
        return result;
    }

    /**
     * Builds the licence-server request from the licences user and the board identity. The licence
     * is null for GetBoardLicense and carries the new key for SetBoardLicense.
     */
    private static cJsonAction boardAction(cJsonAction.LicenseOperation operation, LicenseFromSerialStruct serial, String license, cJsonAction.OnTaskCompleted completed) {
        cJsonAction action = new cJsonAction();
        cJsonAction.cInfo info = action.new cInfo();
        info.operation = operation;
        info.loginCode = cServers.getLicensesUser();
        info.manufacturer = serial.MANUFACTURERID;
        info.machine = serial.PRODUCTID;
        info.motherboardSerial = serial.SERIALMB;
        info.license = license;
        action.setOnTaskCompleted(completed);
        action.execute(info);
        return action;
    }

    /**
     * On a motherboard based terminal without a licence, asks the licence server for the licence
     * bound to the board. The answer's activation must be for that licence and this hardware.
     */
    public static void acquireLicenseFromSerial(final OnLicenseAcquired callback) {
        // Already licensed: no request is made.
        if (pBasics.isNotNullAndEmpty(getLicense())) {
            notifyLicense(callback, LicenseAcquiredResult.NotNecessary);
            return;
        }
        final LicenseFromSerialStruct serial = FillSerialStruct();
        // Not a board terminal, so there is nothing to look up.
        if (!pBasics.isNotNullAndEmpty(serial.SERIALMB)) {
            notifyLicense(callback, LicenseAcquiredResult.NotNecessary);
            return;
        }
        boardAction(cJsonAction.LicenseOperation.GetBoardLicense, serial, null, (command, resultCode, data) -> {
            // A locked board is reported before the general failure check, so it is not reported
            // as Error.
            if (resultCode == cJsonAction.ResultCode.ErrorMotherboardLocked) {
                notifyLicense(callback, LicenseAcquiredResult.Locked);
                return;
            }
            if (resultCode != cJsonAction.ResultCode.Successful || !(data instanceof cStructs.Data)) {
                notifyLicense(callback, LicenseAcquiredResult.Error);
                return;
            }
            cStructs.Data answer = (cStructs.Data) data;
            String hardwareId = getHWID();
            cJsonAction.ParseActivationKey key = parseActivation(answer.activationCode);
            // The same checks as getLicense: the activation must name the licence returned by the
            // server and a prefix of this hardware id.
            if (key == null || !pBasics.isEquals(key.license, answer.license) || key.hardwareKey == null || !hardwareId.startsWith(key.hardwareKey)) {
                notifyLicense(callback, LicenseAcquiredResult.Error);
                return;
            }
            Date until = convertToDateTime(key.until);
            // An activation that cannot be dated, or that has already ended, is rejected before
            // anything is stored.
            if (until == null || until.before(new Date())) {
                notifyLicense(callback, LicenseAcquiredResult.Error);
                return;
            }
            // Stored first, then recorded in the history, so reconcileLicenses can restore this
            // activation after the preferences are lost.
            storeLicense(answer.license, hardwareId, answer.activationCode);
            addActivationInfo(answer.license, hardwareId, answer.activationCode);
            notifyLicense(callback, LicenseAcquiredResult.Successful);
        });
    }

    /**
     * Binds a new licence (an upgrade) to the board of a motherboard based terminal.
     */
    public static void forceLicenseForSerial(String license, final OnLicenseAcquired callback) {
        // Unlike acquireLicenseFromSerial, this does not check for an existing licence; the given
        // key is sent as it is.
        LicenseFromSerialStruct serial = FillSerialStruct();
        if (!pBasics.isNotNullAndEmpty(serial.SERIALMB)) {
            notifyLicense(callback, LicenseAcquiredResult.NotNecessary);
            return;
        }
        boardAction(cJsonAction.LicenseOperation.SetBoardLicense, serial, license, (command, resultCode, data) -> {
            // Only Successful and the locked-board code are told apart; every other result code
            // becomes Error.
            if (resultCode == cJsonAction.ResultCode.Successful) notifyLicense(callback, LicenseAcquiredResult.Successful);
            else if (resultCode == cJsonAction.ResultCode.ErrorMotherboardLocked) notifyLicense(callback, LicenseAcquiredResult.Locked);
            else notifyLicense(callback, LicenseAcquiredResult.Error);
        });
    }

    private static void notifyLicense(OnLicenseAcquired callback, LicenseAcquiredResult result) {
        if (callback == null) return;
        // Posted to the main looper, so even the immediate NotNecessary answers reach the caller
        // asynchronously on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.acquiredEvent(result));
    }

    /**
     * Asks the licence server for the product file (Excel) prepared for the board of this
     * terminal; the answer carries its address and size.
     */
    public static void acquireExcelFromSerial(final OnExcelAcquired callback) {
        final LicenseFromSerialStruct serial = FillSerialStruct();
        final Handler main = new Handler(Looper.getMainLooper());
        if (!pBasics.isNotNullAndEmpty(serial.SERIALMB)) {
            // Not a board terminal: NotFound, with no path and size 0, and no request is made.
            main.post(() -> callback.acquiredEvent(ExcelAcquiredResult.NotFound, null, 0));
            return;
        }
        // The blocking RestClient call runs on its own thread; only the result crosses back to the
        // main looper.
        new Thread(() -> {
            ExcelAcquiredResult result = ExcelAcquiredResult.Error;
            String filePath = null;
            double fileSize = 0;
            try {
                JSONObject payload = new JSONObject();
                payload.put("loginCode", cServers.getLicensesUser());
                payload.put("manufacturer", serial.MANUFACTURERID);
                payload.put("machine", serial.PRODUCTID);
                payload.put("serial", serial.SERIALMB);
                // The JSON payload is base64-encoded without line breaks and appended to the
                // request path.
                String encoded = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                String answer = RestClient.doGetLicenses(cServers.getLicensesServer() + "manufacturer/getBoardExcel/" + encoded);
                // An empty answer, or "IOERROR", leaves the result as Error.
                if (pBasics.isNotNullAndEmpty(answer) && !pBasics.isEquals("IOERROR", answer)) {
                    // The answer's "data" field is itself base64-encoded JSON, so it is decoded
                    // before respondCode is read.
                    JSONObject data = new JSONObject(new String(Base64.decode(new JSONObject(answer).getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8));
                    // Found needs respondCode "200" and a non-empty filePath; a missing fileSize
                    // becomes 0.
                    if (pBasics.isEquals("200", data.optString("respondCode")) && pBasics.isNotNullAndEmpty(data.optString("filePath"))) {
                        result = ExcelAcquiredResult.Found;
                        filePath = data.getString("filePath");
                        fileSize = data.optDouble("fileSize", 0);
                    } else result = ExcelAcquiredResult.NotFound;
                }
            } catch (Exception e) {
                // Any network, decoding or JSON error ends as Error, with no path.
                result = ExcelAcquiredResult.Error;
            }
            // Final copies for the lambda posted to the main looper.
            final ExcelAcquiredResult fResult = result;
            final String fPath = filePath;
            final double fSize = fileSize;
            main.post(() -> callback.acquiredEvent(fResult, fPath, fSize));
        }).start();
    }

    // ---------------------------------------------------------------- CLI licences granted by this server

    /**
     * Number of CLI terminals a server licence admits.
     */
    public static int getCliLicensesAllowed() {
        // Server6 admits 6 and Server3 admits 3. One, Pro, KioskPro, Cli, OneToPro and an
        // unlicensed installation admit none.
        switch (getLicenseKindExtended()) {
            case Server6:
                return 6;
            case Server3:
                return 3;
            case Server:
            case ProToServer:
            case OneToServer:
            case KioskServer:
                return 1;
            default:
                return 0;
        }
    }

    public static boolean getLicenseCliByHWID(String serial, String hardwareId) {
        // An empty serial or hardware id never counts as bound.
        if (!pBasics.isNotNullAndEmpty(serial) || !pBasics.isNotNullAndEmpty(hardwareId)) return false;
        SQLiteDatabase db = licensesDatabase();
        if (db == null) return false;
        // Both the serial and the hardware must match the same CLI row.
        Cursor c = db.rawQuery("SELECT * FROM ts_Licenses WHERE Class = ? AND License = ? AND HWKEY = ?", new String[]{CLASS_CLI, serial, hardwareId});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * True when the serial is not bound yet and the server licence admits one more CLI terminal.
     */
    public static boolean getIsFreeCliLicense(String serial) {
        if (!pBasics.isNotNullAndEmpty(serial)) return false;
        SQLiteDatabase db = licensesDatabase();
        if (db == null) return false;
        Cursor c = db.rawQuery("SELECT * FROM ts_Licenses WHERE Class = ? AND License = ?", new String[]{CLASS_CLI, serial});
        try {
            // A serial bound to any hardware is not free, even if that hardware is not the
            // caller's.
            if (c.getCount() > 0) return false;
        } finally {
            c.close();
        }
        // The count covers every CLI row. For example, a Server3 with 3 bindings returns false for
        // a fourth serial.
        return countCliLicenses(db) < getCliLicensesAllowed();
    }

    private static int countCliLicenses(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM ts_Licenses WHERE Class = ?", new String[]{CLASS_CLI});
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Binds the serial to the hardware of a CLI terminal: true when it is (or already was) bound
     * to it, false when bound to another terminal or no licence is free.
     */
    public static boolean setCliLicenseHWID(String serial, String hardwareId) {
        if (!pBasics.isNotNullAndEmpty(serial) || !pBasics.isNotNullAndEmpty(hardwareId)) return false;
        // Calling again with the same serial and hardware returns true without adding a row.
        if (getLicenseCliByHWID(serial, hardwareId)) return true;
        if (!getIsFreeCliLicense(serial)) return false;
        SQLiteDatabase db = licensesDatabase();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("Class", CLASS_CLI);
        values.put("Date", pBasics.getFieldFromDate(new Date()));
        values.put("License", serial);
        values.put("HWKEY", hardwareId);
        // SQLiteDatabase.insert returns -1 on failure, which gives false here.
        return db.insert("ts_Licenses", null, values) >= 0;
    }

    /**
     * A CLI terminal of the given edition may join this server when that edition is a CLI one of
     * the same brand.
     */
    public static boolean isCliPragmaSuitable(String pragma) {
        if (!pBasics.isNotNullAndEmpty(pragma)) return false;
        pPragma.PragmaKindEnum kind = pPragma.getPragmaFromId(pragma);
        if (kind == null) return false;
        pPragma cliPragma = cMain.getPragma(kind);
        if (cliPragma == null || !cliPragma.isCli) return false;
        // The CLI edition's cloudBrand must equal this edition's.
        return pBasics.isEquals(cliPragma.cloudBrand, psCommon.currentPragma.cloudBrand);
    }
}
