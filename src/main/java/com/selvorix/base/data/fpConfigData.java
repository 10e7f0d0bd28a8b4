/*
 * Reads and writes key/value settings in the t0_Configuracion table, where each row is found by a
 * Clase scope and a Codigo key and holds its text in Valor, and answers feature and licence
 * questions from those settings. Licence-style properties sit under scope CAJA on the local
 * connection with the code prefixes LP_, BP_, CP_ and ST_. They are stored encrypted and pass
 * through decryptValue before being compared with "enabled". Every read checks a process-wide list
 * cache first, and every write or delete updates it, so a value, even an empty one, is queried
 * only once until Clear runs. The terminal code is mirrored in shared preferences and reconciled
 * by resolveCajaCode, and the two scale flags are mirrored there too so they can be answered
 * before a database is bound.
 */
package com.selvorix.base.data;

import static com.selvorix.base.common.pBasics.isEquals;
import static com.selvorix.base.common.pBasics.isEqualsIgnoreCase;
import static com.selvorix.base.common.pBasics.isNotNullAndEmpty;
import static com.selvorix.base.common.psCommon.currentPragma;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCryptV1;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

/**
 * Holds only static members, so every caller in the process shares the same cache list and the
 * same preference file.
 */
public class fpConfigData {
    public static boolean CORE_AllowReadingDibalCodes() {
        // True only when all three licence flags are enabled; because && short-circuits, a
        // disabled advanced upgrade skips the other two lookups.
        return CORE_GetAdvancedUpgrade() && CORE_GetStocksUpgrade() && CORE_GetDatabaseUpgrade();
    }

    public static boolean CORE_GetAdvancedUpgrade() {
        // loadLicenseProperty adds the LP_ prefix, so this reads the LP_advanced_upgrade row from
        // the cache or the local database; the stored text is encrypted, hence decryptValue before
        // the comparison.
        String rawValue = loadLicenseProperty("advanced_upgrade");
        String value = decryptValue(rawValue);
        // A missing row, an unbound database and a failed decryption all arrive here as null or
        // empty, and each counts as disabled.
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        }
        // The comparison ignores case, so "Enabled" or "ENABLED" also turns the feature on, while
        // any other text, such as "disabled", gives false.
        return isEqualsIgnoreCase("enabled", value);
    }

    public static boolean CORE_GetCashLess() {
        // Same read, decrypt and compare steps as CORE_GetAdvancedUpgrade, applied to the
        // LP_cashless row.
        String rawValue = loadLicenseProperty("cashless");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        }
        return isEqualsIgnoreCase("enabled", value);
    }

    public static boolean CORE_GetDatabaseUpgrade() {
        String rawValue = loadLicenseProperty("database_upgrade");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        }
        return isEqualsIgnoreCase("enabled", value);
    }

    /**
     * The check is inverted here: a non-empty value decides the result, and an empty one falls
     * through to false.
     */
    public static boolean CORE_GetElectronicDrawer() {
        String rawValue = loadLicenseProperty("electronic_drawer");
        String value = decryptValue(rawValue);
        if (isNotNullAndEmpty(value)) {
            return isEqualsIgnoreCase("enabled", value);
        }
        currentPragma.pragmaKind.ordinal();
        return false;
    }

    public static boolean CORE_GetFreeTier() {
        String freeTier = loadLicenseProperty("free_tier");
        freeTier = decryptValue(freeTier);
        if (!isNotNullAndEmpty(freeTier)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", freeTier);
    }

    /**
     * With no data connections, or before the database is bound, the licence row cannot be read,
     * so the answer comes from the INTEGRATED_SCALE shared preference that syncLicenseProperties
     * last wrote.
     */
    public static boolean CORE_GetIntegratedScale() {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null)
            return getScalePreference();

        if (fpGenericDataConnections.INSTANCE.getDataConnections().isEmpty())
            return getScalePreference();

        if (!psCommon.INSTANCE.getDATABASE_BINDED())
            return getScalePreference();

        // Once the database is reachable, the licence row overrides the preference: an empty value
        // here means false even if the preference says true.
        String penabled = loadLicenseProperty("integrated_scale");
        penabled = decryptValue(penabled);
        if (!isNotNullAndEmpty(penabled)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", penabled);
    }

    /**
     * Uses the same fallback order as CORE_GetIntegratedScale, but reads LP_integrated_scale_full
     * and the INTEGRATED_SCALE_FULL preference.
     */
    public static boolean CORE_GetIntegratedScaleFull() {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null)
            return getScaleFullPreference();

        if (fpGenericDataConnections.INSTANCE.getDataConnections().isEmpty())
            return getScaleFullPreference();

        if (!psCommon.INSTANCE.getDATABASE_BINDED())
            return getScaleFullPreference();

        String penabled = loadLicenseProperty("integrated_scale_full");
        penabled = decryptValue(penabled);
        if (!isNotNullAndEmpty(penabled)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", penabled);
    }

    /**
     * Kiosk, mini kiosk, loyalty, handy-only, slave-only and payment gateway flags below all
     * follow the same read, decrypt and compare steps, each on its own LP_ code.
     */
    public static boolean CORE_GetKiosk() {
        String kiosk = loadLicenseProperty("kiosk");
        kiosk = decryptValue(kiosk);
        if (!isNotNullAndEmpty(kiosk)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", kiosk);
    }

    public static boolean CORE_GetLoyalty() {
        String loyalty = loadLicenseProperty("loyalty");
        loyalty = decryptValue(loyalty);
        if (!isNotNullAndEmpty(loyalty)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", loyalty);
    }

    public static boolean CORE_GetMiniKiosk() {
        String kiosk = loadLicenseProperty("mini_kiosk");
        kiosk = decryptValue(kiosk);
        if (!isNotNullAndEmpty(kiosk)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", kiosk);
    }

    public static boolean CORE_GetOnlyHandy() {
        String handy = loadLicenseProperty("only_handy");
        handy = decryptValue(handy);
        if (!isNotNullAndEmpty(handy)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", handy);
    }

    public static boolean CORE_GetOnlySlave() {
        String slave = loadLicenseProperty("only_slave");
        slave = decryptValue(slave);
        if (!isNotNullAndEmpty(slave)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", slave);
    }

    public static boolean CORE_GetPaymentGateway() {
        String payment_gateway = loadLicenseProperty("payment_gateway");
        payment_gateway = decryptValue(payment_gateway);
        if (!isNotNullAndEmpty(payment_gateway)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        } else
            return isEqualsIgnoreCase("enabled", payment_gateway);
    }

    public static boolean CORE_GetStocksUpgrade() {
        String rawValue = loadLicenseProperty("stocks_upgrade");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            return false;
        }
        return isEqualsIgnoreCase("enabled", value);
    }
    
    /**
     * Shared cache of scope/key/value triples, searched linearly. setKeyValue keeps at most one
     * entry per scope and key pair, and licence entries hold the raw stored text, so they stay
     * encrypted in here.
     */
    public static ArrayList<CacheEntry> cache = new ArrayList<>();

    /**
     * Drops every cached setting so the next read of each key goes back to the database; the
     * clearAll methods call this after their bulk deletes.
     */
    public static void Clear() {
        if (cache != null)
            cache.clear();
    }

    public static boolean DEMOS_IsForcedEnabled() {
        // The key becomes LP_FORCED_DEMO_DOWNLOAD once loadLicenseProperty adds its prefix; an
        // empty or undecryptable value means disabled.
        String falcon = loadLicenseProperty("FORCED_DEMO_DOWNLOAD");
        falcon = decryptValue(falcon);
        if (!isNotNullAndEmpty(falcon))
            return false;
        else
            return isEqualsIgnoreCase("enabled", falcon);
    }

    /**
     * Each interface switch is on only when its decrypted licence value equals "enabled", ignoring
     * case.
     */
    public static boolean INTERFACES_IsAmadeusEnabled() {
        String amadeus = loadLicenseProperty("interface_amadeus");
        amadeus = decryptValue(amadeus);
        if (!isNotNullAndEmpty(amadeus))
            return false;
        else
            return isEqualsIgnoreCase("enabled", amadeus);
    }

    public static boolean INTERFACES_IsGHotelEnabled() {
        String gHotel = loadLicenseProperty("interface_ghotel");
        gHotel = decryptValue(gHotel);
        if (!isNotNullAndEmpty(gHotel))
            return false;
        else
            return isEqualsIgnoreCase("enabled", gHotel);
    }

    /**
     * With no licence value, the sender falls back to a built-in encrypted value opened through
     * pSecureVault; a stored licence value always takes precedence.
     */
    public static String SMTP_GetFrom() {
        String rawValue = loadLicenseProperty("smtp-from");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            value = pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo=");
        }
        return value;
    }

    /**
     * Follows the same fallback scheme as SMTP_GetFrom, with its own embedded encrypted password.
     */
    public static String SMTP_GetPasswd() {
        String passwd = loadLicenseProperty("smtp-passwd");
        passwd = decryptValue(passwd);
        if (!isNotNullAndEmpty(passwd)) {
            currentPragma.pragmaKind.ordinal();
            passwd = pSecureVault.decrypt("anZ3EbLUU5ioGpRgMhrlJUadBUPbrgcDM3jiuWZxZl7yL0qXU6z8OZr=");
        }
        return passwd;
    }

    /**
     * The port is returned as text and defaults to "587" when unset, so callers have to parse it
     * themselves.
     */
    public static String SMTP_GetPort() {
        String rawValue = loadLicenseProperty("smtp-port");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            value = "587";
        }
        return value;
    }

    /**
     * Defaults to true when unset, unlike the other flags: notifications go out unless a licence
     * value exists and differs from "enabled", so "disabled" turns them off.
     */
    public static boolean SMTP_GetSendToNotifications() {
        String rawValue = loadLicenseProperty("sionotifications");
        String value = decryptValue(rawValue);
        if (isNotNullAndEmpty(value)) {
            return isEqualsIgnoreCase("enabled", value);
        }
        currentPragma.pragmaKind.ordinal();
        return true;
    }

    /**
     * Falls back to a fixed host name when no licence value is stored.
     */
    public static String SMTP_GetServer() {
        String rawValue = loadLicenseProperty("smtp-server");
        String value = decryptValue(rawValue);
        if (!isNotNullAndEmpty(value)) {
            currentPragma.pragmaKind.ordinal();
            value = "smtp.mailhost.example";
        }
        return value;
    }

    /**
     * STARTTLS stays off unless the licence value explicitly says "enabled"; a missing value gives
     * false.
     */
    public static boolean SMTP_GetStartTls() {
        String rawValue = loadLicenseProperty("smtp-starttls");
        String value = decryptValue(rawValue);
        if (isNotNullAndEmpty(value)) {
            return isEqualsIgnoreCase("enabled", value);
        }
        currentPragma.pragmaKind.ordinal();
        return false;
    }

    /**
     * Follows the same fallback scheme as SMTP_GetFrom, taking the user name from pSecureVault
     * when the licence value is empty.
     */
    public static String SMTP_GetUser() {
        String user = loadLicenseProperty("smtp-user");
        user = decryptValue(user);
        if (!isNotNullAndEmpty(user)) {
            currentPragma.pragmaKind.ordinal();
            user = pSecureVault.decrypt("dTZqSHc0ZU1xZC83ZmhWTFNJRVVwUDdLeUlPM0hScm1SdGl6cDkrYmpQS0c5WE5Tc3dBPQo=");
        }
        return user;
    }

    /**
     * Removes the flag so getScaleFullPreference returns its false default until
     * setScaleFullPreference writes it again; apply() saves asynchronously.
     */
    public static void clearScaleFullPreference() {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("INTEGRATED_SCALE_FULL");
        editor.apply();
    }

    /**
     * Same as clearScaleFullPreference, but for the INTEGRATED_SCALE flag read by
     * getScalePreference.
     */
    public static void clearScalePreference() {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("INTEGRATED_SCALE");
        editor.apply();
    }

    /**
     * Read when CORE_GetIntegratedScaleFull cannot reach the database; false if the flag was never
     * written or has been cleared.
     */
    public static boolean getScaleFullPreference() {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        return prefs.getBoolean("INTEGRATED_SCALE_FULL", false);
    }

    /**
     * Deletes the bundle licence rows from the local configuration table, then empties the whole
     * cache so no stale bundle value survives; other keys are simply re-read on demand.
     */
    public static void clearAllBundleLicenseProperties() {
        fpGenericDataSource oDataSourceBundled = ConnectionDataSourceOpener.open(null, "local");
        // In SQL LIKE the underscore is itself a one-character wildcard, so 'BP_%' matches any
        // code that starts with "BP" followed by at least one character, not only the literal BP_
        // prefix.
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo like 'BP_%'", new String[0]);
        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        Clear();
    }

    /**
     * Same as clearAllBundleLicenseProperties, for company rows whose codes start with CP.
     */
    public static void clearAllCompanyLicenseProperties() {
        fpGenericDataSource oDataSourceBundled = ConnectionDataSourceOpener.open(null, "local");
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo like 'CP_%'", new String[0]);
        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        Clear();
    }

    /**
     * Besides the LP rows, this clears both scale preferences, so the offline fallback in the two
     * integrated-scale checks reports false until the next syncLicenseProperties.
     */
    public static void clearAllLicenseProperties() {
        clearScalePreference();
        clearScaleFullPreference();

        // The data source is built by hand here: the connection id must be set before
        // activateDataConnection, which then serves the delete.
        fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
        oDataSourceBundled.setConnectionId("local");
        oDataSourceBundled.activateDataConnection();
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo like 'LP_%'", new String[0]);
        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        Clear();
    }

    /**
     * Same as clearAllBundleLicenseProperties, for store licence rows whose codes start with ST.
     */
    public static void clearAllStoreLicenseProperties() {
        fpGenericDataSource oDataSourceBundled = ConnectionDataSourceOpener.open(null, "local");
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo like 'ST_%'", new String[0]);
        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        Clear();
    }

    /**
     * Removes the terminal copy from shared preferences, so the next resolveCajaCode finds no
     * backup and re-saves whatever the database holds. Does nothing when there is no main context.
     */
    public static void clearCajaBackup() {
        if (psCommon.INSTANCE.getContextMain() != null) {
            Context context = psCommon.INSTANCE.getContextMain();
            SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("CAJA");
            editor.apply();
        }
    }

    /**
     * Fallback read used by CORE_GetIntegratedScale; false when the flag is unset.
     */
    public static boolean getScalePreference() {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        return prefs.getBoolean("INTEGRATED_SCALE", false);
    }

    /**
     * Deleting the terminal key, where scope and key are both CAJA, first drops its preference
     * copy; otherwise resolveCajaCode would find the old backup and write it straight back to the
     * database.
     */
    public static void delConfig(String scope, String key) {
        if (isCajaKey(scope, key)) {
            clearCajaBackup();
        }

        // Scope CAJA lives on the local connection and every other scope on the main one;
        // getConfig, getConfigWithDefault, isConfig and setConfig use the same rule.
        String connectionId = "main";
        if (scope.equals("CAJA")) {
            connectionId = "local";
        }

        fpGenericDataSource oDataSourceBundled = ConnectionDataSourceOpener.open(null, connectionId);
        String whereClause = "Clase = '" + scope + "' and Codigo = '" + key + "'";
        String[] whereArgs = null;
        oDataSourceBundled.delete("t0_Configuracion", whereClause, whereArgs);
        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        // Keeps the cache in step with the delete, so the next getConfig queries the database
        // again instead of returning the removed value.
        removeKeyValue(scope, key);
    }

    /**
     * Written by syncLicenseProperties while the database is bound, for later reads while it is
     * not.
     */
    public static void setScaleFullPreference(boolean value) {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("INTEGRATED_SCALE_FULL", value);
        editor.apply();
    }

    /**
     * Mirror of decryptValue: null or empty input is returned unchanged, and a failed encryption
     * is logged and reported, giving "" instead of throwing.
     */
    public static String encrypt(String value) {
        if (!isNotNullAndEmpty(value)) return value;
        String result = "";
        try {
            pCryptV1 cryptV1 = new pCryptV1();
            result = cryptV1.Encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
            pMessage.AddErrorLog("encrypt", e.getMessage(), e.getCause());
            pSentryEvents.reportEvent(e);
        }
        return result;
    }

    /**
     * Stores the basic scale flag that getScalePreference reads back; apply() saves
     * asynchronously.
     */
    public static void setScalePreference(boolean value) {
        Context context = psCommon.INSTANCE.getContextMain();
        SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("INTEGRATED_SCALE", value);
        editor.apply();
    }

    /**
     * Any null slot discards the whole cache rather than just that slot, and an exception during
     * the scan clears it too. Every cache accessor calls this first. For example, [a, null, b]
     * becomes [], and a and b are re-read from the database on their next access.
     */
    public static void pruneCache() {
        if (cache != null) {
            int i = 0;
            boolean r = false;
            try {
                for (i = 0; i < cache.size(); i++) {
                    if (cache.get(i) == null) r = true;
                }
                if (r) cache.clear();
            } catch (Exception e) {
                cache.clear();
            }
        }
    }

    /**
     * Returns the decrypted BP_ value, or an empty result when the row is missing or the database
     * is not reachable.
     */
    public static String getBundleLicenseProperty(String code) {
        String value = loadBundleProperty(code);
        return decryptValue(value);
    }

    /**
     * Each cloud server getter below reads its LP_server_* licence row and returns it decrypted,
     * or empty when the row is absent.
     */
    public static String getCloudServerAccesories() {
        String value = loadLicenseProperty("server_accesories");
        return decryptValue(value);
    }

    public static String getCloudServerEnrollment() {
        String value = loadLicenseProperty("server_enrollment");
        return decryptValue(value);
    }

    public static String getCloudServerFactoryHUB() {
        String value = loadLicenseProperty("server_hub");
        return decryptValue(value);
    }

    public static String getCloudServerFactoryKDS() {
        String value = loadLicenseProperty("server_kds");
        return decryptValue(value);
    }

    public static String getCloudServerFactoryPAY() {
        String value = loadLicenseProperty("server_payments");
        return decryptValue(value);
    }

    public static String getCloudServerFiscalization() {
        String value = loadLicenseProperty("server_fiscalization");
        return decryptValue(value);
    }

    /**
     * Returns the stored text without decryption; getCloudServerFiscalization reads the same row
     * and decrypts it.
     */
    public static String getCloudServerFiscalizationU() {
        return loadLicenseProperty("server_fiscalization");
    }

    public static String getCloudServerLicenses() {
        String value = loadLicenseProperty("server_licenses");
        return decryptValue(value);
    }

    public static String getCloudServerLogin() {
        String value = loadLicenseProperty("server_login");
        return decryptValue(value);
    }

    /**
     * Undecrypted form of the row that getCloudServerLogin decrypts.
     */
    public static String getCloudServerLoginU() {
        return loadLicenseProperty("server_login");
    }

    public static String getCloudServerNotifications() {
        String value = loadLicenseProperty("server_notifications");
        return decryptValue(value);
    }

    public static String getCloudServerReceipts() {
        String value = loadLicenseProperty("server_receipts");
        return decryptValue(value);
    }

    /**
     * Undecrypted form of the row that getCloudServerReceipts decrypts.
     */
    public static String getCloudServerReceiptsU() {
        return loadLicenseProperty("server_receipts");
    }

    public static String getCloudServerReporting() {
        String value = loadLicenseProperty("server_reporting");
        return decryptValue(value);
    }

    public static String getCloudServerSetup() {
        String value = loadLicenseProperty("server_setup");
        return decryptValue(value);
    }

    public static String getCloudServerStorage() {
        String value = loadLicenseProperty("server_storage");
        return decryptValue(value);
    }

    public static String getCloudServerSystem() {
        String value = loadLicenseProperty("server_system");
        return decryptValue(value);
    }

    /**
     * The two-argument form passes refresh as false, so reading CAJA/CAJA goes through
     * resolveCajaCode.
     */
    public static String getConfig(String scope, String key) {
        return getConfig(scope, key, false);
    }

    /**
     * Unlike getConfig, this skips the database-bound check, has no exception guard, and caches
     * whatever it returns. With no row and a default of "10", "10" is cached, and a later
     * getConfig of the same key returns "10". Without connections it returns "" rather than the
     * default.
     */
    public static String getConfigWithDefault(String scope, String key, String defaultValue) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return "";

        if (hasCachedValue(scope, key)) return findCachedValue(scope, key);

        String value = defaultValue;
        String query = "SELECT * FROM t0_Configuracion where Clase = '" + scope + "' and Codigo = '" + key + "'";
        String connectionId = "main";
        if (scope.equals("CAJA")) {
            connectionId = "local";
        }

        fpGenericDataSource oDataSource = QueryDataSourceOpener.open(null, connectionId, query);
        Cursor c = oDataSource.getCursor().getCursor();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Only the first row's Valor is used if several rows share the scope and key.
            value = c.getString(c.getColumnIndex("Valor"));
        }

        c.close();
        oDataSource.closeDataConnection();
        oDataSource.destroy();

        setKeyValue(scope, key, value);

        return value;
    }

    /**
     * When CLNT/TIPOCOBRORAPIDO is empty, the cash payment code is looked up and saved, so later
     * calls read it from config. If no cash medium exists, "" is saved and the lookup repeats on
     * every call.
     */
    public static String getFastPaymentMedia() {
        String value = getConfig("CLNT", "TIPOCOBRORAPIDO");
        if (isNotNullAndEmpty(value)) {
            return value;
        } else {
            String tipocobro = getCashPaymentCode();
            setConfig("CLNT", "TIPOCOBRORAPIDO", tipocobro);
            return tipocobro;
        }
    }

    /**
     * Falls back to a fixed public chart host when no licence value is stored.
     */
    public static String getImageChartsServer() {
        String value = loadLicenseProperty("image-charts-server");
        value = decryptValue(value);
        if (!isNotNullAndEmpty(value)) {
            return "chart.googleapis.com";
        }
        return value;
    }

    public static String getLicenseProperty(String code) {
        String value = loadLicenseProperty(code);
        return decryptValue(value);
    }

    /**
     * A missing or non-numeric value gives level 0, so "3" returns 3 and "high" returns 0. The
     * parse failure is swallowed, and negative numbers pass through unchanged.
     */
    public static int getLogLevel() {
        String logLevel = loadLicenseProperty("LOG_LEVEL");
        logLevel = decryptValue(logLevel);
        if (isNotNullAndEmpty(logLevel)) {
            try {
                return Integer.parseInt(logLevel);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * The four sales web getters read their LP_ rows and return them decrypted.
     */
    public static String getNewRoyalSalesWebNoUsa() {
        String value = loadLicenseProperty("NEWROYALSALESWEBNOUSA");
        return decryptValue(value);
    }

    public static String getNewRoyalSalesWebUsa() {
        String value = loadLicenseProperty("NEWROYALSALESWEBUSA");
        return decryptValue(value);
    }

    public static String getRoyalSalesWebNoUsa() {
        String value = loadLicenseProperty("ROYALSALESWEBNOUSA");
        return decryptValue(value);
    }

    public static String getRoyalSalesWebUsa() {
        String value = loadLicenseProperty("ROYALSALESWEBUSA");
        return decryptValue(value);
    }

    /**
     * The parameter is reused: first it holds the code, then the loaded text.
     */
    public static String getStoreLicenseProperty(String value) {
        value = loadStoreProperty(value);
        return decryptValue(value);
    }

    /**
     * Scope and key are both CAJA, so this goes through resolveCajaCode; "01" is returned when
     * nothing is stored.
     */
    public static String getTerminal() {
        String terminal = getConfig("CAJA", "CAJA");
        if (!isNotNullAndEmpty(terminal)) return "01";
        return terminal;
    }

    /**
     * An empty licence value falls back to the key held by psCommon.
     */
    public static String getVivaWalletApiKey() {
        String result = loadLicenseProperty("VWALLET_APIKEY");
        result = decryptValue(result);
        if (!isNotNullAndEmpty(result)) result = psCommon.INSTANCE.getVivaWalletApiKey();
        return result;
    }

    /**
     * The fixed amount and the percentage below both default to the text "0" when unset.
     */
    public static String getVivaWalletIsvFixedAmount() {
        String result = loadLicenseProperty("VWALLET_ISV_FIXED_AMOUNT");
        result = decryptValue(result);
        if (!isNotNullAndEmpty(result)) result = "0";
        return result;
    }

    public static String getVivaWalletIsvPercentage() {
        String result = loadLicenseProperty("VWALLET_ISV_PERCENT");
        result = decryptValue(result);
        if (!isNotNullAndEmpty(result)) result = "0";
        return result;
    }

    /**
     * An empty licence value falls back to the secret held by psCommon.
     */
    public static String getVivaWalletSecret() {
        String result = loadLicenseProperty("VWALLET_SECRET");
        result = decryptValue(result);
        if (!isNotNullAndEmpty(result)) result = psCommon.INSTANCE.getVivaWalletSecret();
        return result;
    }

    /**
     * Null or empty input is returned as is, so a null Valor stays null. A decryption failure is
     * logged and reported and becomes "", which the flag checks read as disabled.
     */
    public static String decryptValue(String value) {
        if (!isNotNullAndEmpty(value)) return value;
        String result = "";
        try {
            pCryptV1 cryptV1 = new pCryptV1();
            result = cryptV1.Decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
            pMessage.AddErrorLog("decrypt", e.getMessage(), e.getCause());
            pSentryEvents.reportEvent(e);
        }
        return result;
    }

    /**
     * A missing connection list, an empty list or an unbound database each return "" without
     * caching. Only a successful query stores its result, including "" for a missing row, so
     * absent codes are not queried again until Clear.
     */
    public static String loadBundleProperty(String code) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return "";

        if (!psCommon.INSTANCE.getDATABASE_BINDED()) return "";
        // hasCachedValue and findCachedValue each scan the list and prune it, so a hit costs two
        // passes.
        if (hasCachedValue("CAJA", "BP_" + code)) return findCachedValue("CAJA", "BP_" + code);

        String value = "";
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'BP_" + code + "'";

        try {
            fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
            oDataSourceBundled.setConnectionId("local");
            oDataSourceBundled.setQuery(query);
            oDataSourceBundled.activateDataConnection();
            Cursor c = oDataSourceBundled.getCursor().getCursor();
            if (c.getCount() <= 0) {
                value = "";
            } else {
                c.moveToFirst();
                value = "";
                value = c.getString(c.getColumnIndex("Valor"));
            }

            c.close();
            oDataSourceBundled.closeDataConnection();
            oDataSourceBundled.destroy();

            // The raw, still encrypted text is cached, so later reads repeat the decryption but
            // skip the database.
            setKeyValue("CAJA", "BP_" + code, value);
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Bundled builds need both the company and the bundle licence; other builds need only the
     * company one. With the company licence enabled and the bundle one missing, this returns false
     * when bundled and true otherwise.
     */
    public static boolean isAnalyticsModuleEnabled() {
        if (!currentPragma.isBundled) {
            return isCompanyLicensePropertyEnabled("SC_ANALYTICS");
        } else {
            return isCompanyLicensePropertyEnabled("SC_ANALYTICS") && isBundleLicensePropertyEnabled("SC_ANALYTICS");
        }
    }

    /**
     * Company licence only, whatever the build.
     */
    public static boolean isAnalyticsModuleEnabledOnCompany() {
        return isCompanyLicensePropertyEnabled("SC_ANALYTICS");
    }

    /**
     * Only an exact "S" turns this on; "s" or an empty value does not.
     */
    public static boolean isAskForCustomerPhoneEnabled() {
        String config = getConfig("CAJA", "ASKFORCUSTOMERPHONE");
        return isEquals("S", config);
    }

    public static boolean isBackupModuleEnabled() {
        if (!currentPragma.isBundled) {
            return isCompanyLicensePropertyEnabled("SC_BACKUP");
        } else {
            return isCompanyLicensePropertyEnabled("SC_BACKUP") && isBundleLicensePropertyEnabled("SC_BACKUP");
        }
    }

    public static boolean isBackupModuleEnabledOnCompany() {
        return isCompanyLicensePropertyEnabled("SC_BACKUP");
    }

    /**
     * Same as isCompanyLicensePropertyEnabled, for bundle licences; an empty or undecryptable
     * value counts as disabled.
     */
    public static boolean isBundleLicensePropertyEnabled(String code) {
        String value = loadBundleProperty(code);
        value = decryptValue(value);
        return isEqualsIgnoreCase("enabled", value);
    }

    public static boolean isCompanyLicensePropertyEnabled(String code) {
        String value = loadCompanyProperty(code);
        value = decryptValue(value);
        return isEqualsIgnoreCase("enabled", value);
    }

    /**
     * A cached entry counts as present even when its value is "". getConfig caches "" for a
     * missing row, so after that read isConfig returns true for the key. Missing connections and
     * exceptions give false, and results from here are not cached.
     */
    public static boolean isConfig(String scope, String key) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return false;

        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return false;
        if (hasCachedValue(scope, key)) return true;

        String query = "SELECT * FROM t0_Configuracion where Clase = '" + scope + "' and Codigo = '" + key + "'";
        String connectionId = "main";
        if (scope.equals("CAJA")) {
            connectionId = "local";
        }
        try {
            fpGenericDataSource oDataSource = new fpGenericDataSource(null);
            oDataSource.setConnectionId(connectionId);
            oDataSource.setQuery(query);
            oDataSource.activateDataConnection();
            Cursor c = oDataSource.getCursor().getCursor();
            if (c.getCount() <= 0) {
                c.close();
                oDataSource.closeDataConnection();
                oDataSource.destroy();
                return false;
            } else {
                c.moveToFirst();
                c.close();
                oDataSource.closeDataConnection();
                oDataSource.destroy();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both developer switches read LP_ rows through isLicensePropertyEnabled.
     */
    public static boolean isDevRebuildXEnabled() {
        return isLicensePropertyEnabled("DEV_FORCE_REBUILD_XREPORT");
    }

    public static boolean isDevSendReceiptsToCloudEnabled() {
        return isLicensePropertyEnabled("DEV_SEND_RECEIPT_TO_CLOUD");
    }

    public static boolean isFiscalModuleEnabled() {
        if (!currentPragma.isBundled) {
            return isCompanyLicensePropertyEnabled("SC_FISCAL");
        } else {
            return isCompanyLicensePropertyEnabled("SC_FISCAL") && isBundleLicensePropertyEnabled("SC_FISCAL");
        }
    }

    public static boolean isFiscalModuleEnabledOnCompany() {
        return isCompanyLicensePropertyEnabled("SC_FISCAL");
    }

    /**
     * Only an exact "A" turns this on; the argument order of isEquals does not change the result.
     */
    public static boolean isGraphicPreviewEnabled() {
        String config = getConfig("CAJA", "GRAPHICPREVIEW");
        return isEquals(config, "A");
    }

    public static boolean isLicensePropertyEnabled(String code) {
        String value = loadLicenseProperty(code);
        value = decryptValue(value);
        return isEqualsIgnoreCase("enabled", value);
    }

    /**
     * Printing becomes mandatory exactly when a scale model is active.
     */
    public static boolean isPrintDescartesMandatory() {
        return isScaleModelEnabled();
    }

    /**
     * Only kiosk and market kinds can use cloud proformas: "C" means cloud only and "B" means
     * both. Every other kind gets false.
     */
    public static boolean isProformaCloudEnabled() {
        switch (currentPragma.pragmaKind) {
            case maestro_kiosk:
            case maestro_market: {
                String config = getConfig("CAJA", "PROFORMA_CLOUD");
                if (isEquals("C", config)) return true;
                if (isEquals("B", config)) return true;
                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * For kiosk and market kinds, "N", "B" or an unset value print and "C" does not. All other
     * kinds always print.
     */
    public static boolean isProformaPrintEnabled() {
        switch (currentPragma.pragmaKind) {
            case maestro_kiosk:
            case maestro_market: {
                String config = getConfig("CAJA", "PROFORMA_CLOUD");
                if (isEquals("N", config)) return true;
                if (isEquals("B", config)) return true;
                return !isNotNullAndEmpty(config);
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Active only for "1"; setProgrammingMode writes "1" or "0".
     */
    public static boolean isProgrammingMode() {
        String config = getConfig("CLNT", "PROGRAMMING_MODE");
        return isEquals("1", config);
    }

    /**
     * Device permission gates both licence flags, and then either the basic or the full scale
     * licence enables the scale model.
     */
    public static boolean isScaleModelEnabled() {
        if (pBasics.isScaleDeviceAllowed()) {
            return CORE_GetIntegratedScale() || CORE_GetIntegratedScaleFull();
        } else {
            return false;
        }
    }

    /**
     * Unlike isScaleModelEnabled, only the full scale licence counts here.
     */
    public static boolean isScaleModelFullEnabled() {
        if (pBasics.isScaleDeviceAllowed()) {
            return CORE_GetIntegratedScaleFull();
        } else {
            return false;
        }
    }

    public static boolean isScaleModelRequired() {
        return pBasics.isScaleDeviceRequired();
    }

    /**
     * Plain licence flag read without a fallback; empty means disabled.
     */
    public static boolean isSecondaryForceRefreshEnabled() {
        String forceRefresh = loadLicenseProperty("SECONDARY_FORCE_REFRESH");
        forceRefresh = decryptValue(forceRefresh);
        return isEqualsIgnoreCase("enabled", forceRefresh);
    }

    public static boolean isSetupModuleEnabled() {
        if (!currentPragma.isBundled) {
            return isCompanyLicensePropertyEnabled("SC_SETUP");
        } else {
            return isCompanyLicensePropertyEnabled("SC_SETUP") && isBundleLicensePropertyEnabled("SC_SETUP");
        }
    }

    public static boolean isSetupModuleEnabledOnCompany() {
        return isCompanyLicensePropertyEnabled("SC_SETUP");
    }

    public static boolean isStatisticsModuleEnabled() {
        if (!currentPragma.isBundled) {
            return isCompanyLicensePropertyEnabled("SC_STATISTIC");
        } else {
            return isCompanyLicensePropertyEnabled("SC_STATISTIC") && isBundleLicensePropertyEnabled("SC_STATISTIC");
        }
    }

    public static boolean isStatisticsModuleEnabledOnCompany() {
        return isCompanyLicensePropertyEnabled("SC_STATISTIC");
    }

    /**
     * The code is stored as ST_SS_FISCAL once loadStoreProperty adds its prefix.
     */
    public static boolean isStoreFiscalizationModuleEnabled() {
        return isStoreLicensePropertyEnabled("SS_FISCAL");
    }

    public static boolean isStoreLicensePropertyEnabled(String code) {
        String value = loadStoreProperty(code);
        value = decryptValue(value);
        return isEqualsIgnoreCase("enabled", value);
    }

    /**
     * Ticket lines can be edited only when no scale model is active.
     */
    public static boolean isTicketLinesEditEnabled() {
        return !isScaleModelEnabled();
    }

    // Reconciles the terminal code stored in the database with the copy kept in shared preferences
    public static String resolveCajaCode() {
        // contains stays false when there is no main context or no CAJA preference; the database
        // value is then simply mirrored into preferences.
        String backup = "";
        boolean contains = false;
        if (psCommon.INSTANCE.getContextMain() != null) {
            Context context = psCommon.INSTANCE.getContextMain();
            SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
            if (prefs.contains("CAJA")) {
                contains = true;
                backup = prefs.getString("CAJA", "");
            }

        }
        // Passing refresh as true skips the redirect in getConfig that would call back into this
        // method; the cache is still consulted.
        String value = getConfig("CAJA", "CAJA", true);

        if (!contains) {
            setTerminalPreference(value);
            return value;
        }

        // With preference "05" and database "07", the values differ and "05" is a valid terminal,
        // so "05" is written to the database and returned. With preference "abc" and database
        // "07", the preference is overwritten with "07".
        if (isEquals(backup, value)) return value;

        // A valid preference copy overrides the database value and is written back through
        // setConfig, which also refreshes the preference and the cache.
        if (isValidTerminalNumber(backup)) {
            setConfig("CAJA", "CAJA", backup);
            value = backup;
        } else {
            setTerminalPreference(value);
        }

        return value;
    }

    /**
     * Same steps as loadBundleProperty, for company licence rows under the CP_ prefix.
     */
    public static String loadCompanyProperty(String code) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return "";

        if (!psCommon.INSTANCE.getDATABASE_BINDED()) return "";
        if (hasCachedValue("CAJA", "CP_" + code)) return findCachedValue("CAJA", "CP_" + code);

        String value = "";
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'CP_" + code + "'";

        try {
            fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
            oDataSourceBundled.setConnectionId("local");
            oDataSourceBundled.setQuery(query);
            oDataSourceBundled.activateDataConnection();
            Cursor c = oDataSourceBundled.getCursor().getCursor();
            if (c.getCount() <= 0) {
                value = "";
            } else {
                c.moveToFirst();
                value = "";
                value = c.getString(c.getColumnIndex("Valor"));
            }

            c.close();
            oDataSourceBundled.closeDataConnection();
            oDataSourceBundled.destroy();

            setKeyValue("CAJA", "CP_" + code, value);
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" both for a missing entry and for an entry cached as "", so callers tell the two
     * apart with hasCachedValue.
     */
    public static String findCachedValue(String scope, String key) {
        pruneCache();
        if (cache == null) cache = new ArrayList<>();
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i) != null) {
                if (isEquals(scope, cache.get(i).scope) && isEquals(key, cache.get(i).key)) {
                    return cache.get(i).value;
                }
            }
        }
        return "";
    }

    /**
     * Same steps as loadBundleProperty, under the LP_ prefix; every CORE_, SMTP_ and server getter
     * reads through here.
     */
    public static String loadLicenseProperty(String code) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return "";

        if (!psCommon.INSTANCE.getDATABASE_BINDED()) return "";
        if (hasCachedValue("CAJA", "LP_" + code)) return findCachedValue("CAJA", "LP_" + code);

        String value = "";
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'LP_" + code + "'";

        try {
            fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
            oDataSourceBundled.setConnectionId("local");
            oDataSourceBundled.setQuery(query);
            oDataSourceBundled.activateDataConnection();
            Cursor c = oDataSourceBundled.getCursor().getCursor();
            if (c.getCount() <= 0) {
                value = "";
            } else {
                c.moveToFirst();
                value = "";
                value = c.getString(c.getColumnIndex("Valor"));
            }

            c.close();
            oDataSourceBundled.closeDataConnection();
            oDataSourceBundled.destroy();

            setKeyValue("CAJA", "LP_" + code, value);
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCashPaymentCode() {
        String tipocobro = "";
        // Reads only active payment media, those with Estado 'A', from the main connection.
        fpGenericDataSource oDataSource = ReadOnlyDataSourceOpener.open(null, "main", true, "SELECT * from tm_MediosPago where Estado = 'A'");
        advCursor c = oDataSource.getCursor().getCursor();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and "" is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            if (c.getString(c.getColumnIndex("Tipo")) != null) {
                // When several active media have Tipo 'C', the last one read wins; rows with a
                // null Tipo are skipped.
                if (c.getString(c.getColumnIndex("Tipo")).equals("C")) tipocobro = c.getString(c.getColumnIndex("Codigo"));
            }
            c.moveToNext();
        }
        DataSourceCloser.close(c, oDataSource);

        return tipocobro;
    }

    /**
     * Same steps as loadBundleProperty, for store licence rows under the ST_ prefix.
     */
    public static String loadStoreProperty(String code) {
        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().size() == 0) return "";

        if (!psCommon.INSTANCE.getDATABASE_BINDED()) return "";
        if (hasCachedValue("CAJA", "ST_" + code)) return findCachedValue("CAJA", "ST_" + code);

        String value = "";
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'ST_" + code + "'";

        try {
            fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
            oDataSourceBundled.setConnectionId("local");
            oDataSourceBundled.setQuery(query);
            oDataSourceBundled.activateDataConnection();
            Cursor c = oDataSourceBundled.getCursor().getCursor();
            if (c.getCount() <= 0) {
                value = "";
            } else {
                c.moveToFirst();
                value = "";
                value = c.getString(c.getColumnIndex("Valor"));
            }

            c.close();
            oDataSourceBundled.closeDataConnection();
            oDataSourceBundled.destroy();

            setKeyValue("CAJA", "ST_" + code, value);
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The terminal key is the pair where both scope and key are "CAJA"; it triggers the preference
     * mirroring in getConfig, setConfig and delConfig.
     */
    public static boolean isCajaKey(String scope, String key) {
        return isEquals("CAJA", scope) && isEquals("CAJA", key);
    }

    /**
     * Accepts whole numbers from 1 to 99, so "07" parses to 7 and is valid, while "0", "100" and
     * "abc" are not.
     */
    public static boolean isValidTerminalNumber(String value) {
        if (isNotNullAndEmpty(value)) {
            try {
                int terminal = Integer.valueOf(value);
                if (terminal >= 1 && terminal <= 99) return true;
                return false;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An exception during the scan counts as a miss, which sends the caller to the database.
     */
    public static boolean hasCachedValue(String scope, String key) {
        pruneCache();
        if (cache == null) cache = new ArrayList<>();
        try {
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i) != null) {
                    if (isEquals(scope, cache.get(i).scope) && isEquals(key, cache.get(i).key)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes only the first match, which is the only one since setKeyValue keeps entries unique;
     * returning right after remove(i) avoids stepping over the element shifted into slot i.
     */
    public static void removeKeyValue(String scope, String key) {
        pruneCache();
        if (cache == null) cache = new ArrayList<>();
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i) != null) {
                if (isEquals(scope, cache.get(i).scope) && isEquals(key, cache.get(i).key)) {
                    cache.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing without a main context; apply() saves asynchronously.
     */
    public static void setTerminalPreference(String value) {
        if (psCommon.INSTANCE.getContextMain() != null) {
            Context context = psCommon.INSTANCE.getContextMain();
            SharedPreferences prefs = psCommon.INSTANCE.getContextMain().getSharedPreferences("SelvoRix", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CAJA", value);
            editor.apply();
        }
    }

    /**
     * Updates the row in place without deleting it first: it inserts when no row matches and
     * otherwise rewrites Valor. The value is stored exactly as given, with no encryption here.
     */
    public static void setBundleLicenseProperty(String code, String value) {
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'BP_" + code + "'";

        fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
        oDataSourceBundled.setQuery(query);
        oDataSourceBundled.setConnectionId("local");
        oDataSourceBundled.activateDataConnection();

        Cursor c = null;
        try {
            c = oDataSourceBundled.getCursor().getCursor();
        } catch (Exception e) {
            // If no cursor can be obtained, only the cache takes the value, so reads in this
            // process return it even though the database was not written.
            setKeyValue("CAJA", "BP_" + code, value);
            return;
        }

        if (c.getCount() <= 0) {
            ContentValues cv = ContentValuesHelper.createContentValues("Clase", "CAJA");
            cv.put("Codigo", "BP_" + code);
            cv.put("Valor", value);
            oDataSourceBundled.insert("t0_Configuracion", cv);
        } else {
            ContentValues cv = ContentValuesHelper.createContentValues("Valor", value);
            String whereClause = "Clase = 'CAJA' and Codigo = 'BP_" + code + "'";
            String [] whereArgs = null;
            oDataSourceBundled.modify("t0_Configuracion", cv, whereClause, whereArgs);
        }

        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        setKeyValue("CAJA", "BP_" + code, value);
    }

    /**
     * Any existing row for the key is deleted before the cursor count is checked. The result is
     * the insert or modify outcome, or false when no cursor could be obtained.
     */
    public static Boolean setCompanyLicenseProperty(String code, String value) {
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'CP_" + code + "'";

        fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
        oDataSourceBundled.setQuery(query);
        oDataSourceBundled.setConnectionId("local");
        oDataSourceBundled.activateDataConnection();
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo = 'CP_" + code + "'", new String[0]);

        Cursor c = null;
        try {
            c = oDataSourceBundled.getCursor().getCursor();
        } catch (Exception e) {
            setKeyValue("CAJA", "CP_" + code, value);
            return false;
        }

        Boolean result = true;

        if (c.getCount() <= 0) {
            ContentValues cv = ContentValuesHelper.createContentValues("Clase", "CAJA");
            cv.put("Codigo", "CP_" + code);
            cv.put("Valor", value);
            result = oDataSourceBundled.insert("t0_Configuracion", cv);
        } else {
            ContentValues cv = ContentValuesHelper.createContentValues("Valor", value);
            String whereClause = "Clase = 'CAJA' and Codigo = 'CP_" + code + "'";
            String [] whereArgs = null;
            result = oDataSourceBundled.modify("t0_Configuracion", cv, whereClause, whereArgs);
        }

        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        setKeyValue("CAJA", "CP_" + code, value);

        return result;
    }

    /**
     * The terminal key is mirrored to preferences before the database write. The result is the
     * insert or modify outcome.
     */
    public static Boolean setConfig(String scope, String key, String value) {
        if (isCajaKey(scope, key)) {
            setTerminalPreference(value);
        }

        String connectionId = "main";
        if (scope.equals("CAJA")) {
            connectionId = "local";
        }

        String query = "SELECT * FROM t0_Configuracion where Clase = '" + scope + "' and Codigo = '" + key + "'";

        fpGenericDataSource oDataSource = new fpGenericDataSource(null);
        oDataSource.setQuery(query);
        oDataSource.setConnectionId(connectionId);
        oDataSource.activateDataConnection();

        Cursor c = null;
        try {
            c = oDataSource.getCursor().getCursor();
        } catch (Exception e) {
            // The cache still takes the value, so later reads in this process return it although
            // nothing was stored, and the method returns false.
            setKeyValue(scope, key, value);
            return false;
        }

        Boolean result = true;
        if (c.getCount() <= 0) {
            ContentValues cv = ContentValuesPairHelper.createContentValues("Clase", scope, "Codigo", key);
            cv.put("Valor", value);
            result = oDataSource.insert("t0_Configuracion", cv);
        } else {
            ContentValues cv = ContentValuesHelper.createContentValues("Valor", value);
            String whereClause = "Clase = '" + scope + "' and Codigo = '" + key + "'";
            String [] whereArgs = null;
            result = oDataSource.modify("t0_Configuracion", cv, whereClause, whereArgs);
        }

        oDataSource.closeDataConnection();
        oDataSource.destroy();

        setKeyValue(scope, key, value);

        return result;
    }

    /**
     * Updates a matching entry in place or appends a new one, so each scope/key pair appears at
     * most once; pruneCache runs first.
     */
    public static void setKeyValue(String scope, String key, String value) {
        pruneCache();
        if (cache == null) cache = new ArrayList<>();
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i) != null) {
                if (isEquals(scope, cache.get(i).scope) && isEquals(key, cache.get(i).key)) {
                    cache.get(i).value = value;
                    return;
                }
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.scope = scope;
        entry.key = key;
        entry.value = value;
        cache.add(entry);
    }

    /**
     * Same delete-then-write steps as setCompanyLicenseProperty, for LP_ rows, without a result
     * value.
     */
    public static void setLicenseProperty(String code, String value) {
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'LP_" + code + "'";

        fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
        oDataSourceBundled.setQuery(query);
        oDataSourceBundled.setConnectionId("local");
        oDataSourceBundled.activateDataConnection();
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo = 'LP_" + code + "'", new String[0]);

        Cursor c = null;
        try {
            c = oDataSourceBundled.getCursor().getCursor();
        } catch (Exception e) {
            setKeyValue("CAJA", "LP_" + code, value);
            return;
        }

        if (c.getCount() <= 0) {
            ContentValues cv = ContentValuesHelper.createContentValues("Clase", "CAJA");
            cv.put("Codigo", "LP_" + code);
            cv.put("Valor", value);
            oDataSourceBundled.insert("t0_Configuracion", cv);
        } else {
            ContentValues cv = ContentValuesHelper.createContentValues("Valor", value);
            String whereClause = "Clase = 'CAJA' and Codigo = 'LP_" + code + "'";
            String [] whereArgs = null;
            oDataSourceBundled.modify("t0_Configuracion", cv, whereClause, whereArgs);
        }

        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        setKeyValue("CAJA", "LP_" + code, value);
    }

    /**
     * Stores "1" to activate programming mode and "0" to deactivate it, the values
     * isProgrammingMode compares against.
     */
    public static void setProgrammingMode(boolean isActivate) {
        if (isActivate) setConfig("CLNT", "PROGRAMMING_MODE", "1");
        else setConfig("CLNT", "PROGRAMMING_MODE", "0");
    }

    /**
     * Same delete-then-write steps as setLicenseProperty, for ST_ rows.
     */
    public static void setStoreLicenseProperty(String code, String value) {
        String query = "SELECT * FROM t0_Configuracion where Clase = 'CAJA' and Codigo = 'ST_" + code + "'";

        fpGenericDataSource oDataSourceBundled = new fpGenericDataSource(null);
        oDataSourceBundled.setQuery(query);
        oDataSourceBundled.setConnectionId("local");
        oDataSourceBundled.activateDataConnection();
        oDataSourceBundled.delete("t0_Configuracion", "Clase = 'CAJA' and Codigo = 'ST_" + code + "'", new String[0]);

        Cursor c = null;

        try {
            c = oDataSourceBundled.getCursor().getCursor();
        } catch (Exception e) {
            setKeyValue("CAJA", "ST_" + code, value);
            return;
        }

        if (c.getCount() <= 0) {
            ContentValues cv = ContentValuesHelper.createContentValues("Clase", "CAJA");
            cv.put("Codigo", "ST_" + code);
            cv.put("Valor", value);
            oDataSourceBundled.insert("t0_Configuracion", cv);
        } else {
            ContentValues cv = ContentValuesHelper.createContentValues("Valor", value);
            String whereClause = "Clase = 'CAJA' and Codigo = 'ST_" + code + "'";
            String [] whereArgs = null;
            oDataSourceBundled.modify("t0_Configuracion", cv, whereClause, whereArgs);
        }

        oDataSourceBundled.closeDataConnection();
        oDataSourceBundled.destroy();

        setKeyValue("CAJA", "ST_" + code, value);
    }

    /**
     * Copies the current licence flags into preferences. While the database is unbound, both CORE_
     * calls fall back to those same preferences, so the call then writes them back unchanged.
     */
    public static void syncLicenseProperties() {
        setScalePreference(CORE_GetIntegratedScale());
        setScaleFullPreference(CORE_GetIntegratedScaleFull());
    }

    /**
     * Mutable holder for one cached setting; setKeyValue edits value in place instead of replacing
     * the entry.
     */
    public static class CacheEntry {
        public String scope;
        public String key;
        public String value;

        public CacheEntry() {}
    }

    public static String getConfig(String scope, String key, boolean refresh) {
        // The order of checks is: the terminal key without refresh goes to resolveCajaCode; then
        // no connections or an unbound database give "" without caching; then a cache hit; and
        // last a query whose result is cached.
        if (isCajaKey(scope, key) && !refresh) return resolveCajaCode();

        if (fpGenericDataConnections.INSTANCE.getDataConnections() == null) return "";
        if (fpGenericDataConnections.INSTANCE.getDataConnections().isEmpty()) return "";

        if (!psCommon.INSTANCE.getDATABASE_BINDED()) return "";
        if (hasCachedValue(scope, key)) return findCachedValue(scope, key);

        String value = "";
        String query = "SELECT * FROM t0_Configuracion where Clase = '" + scope + "' and Codigo = '" + key + "'";
        String connectionId = scope.equals("CAJA") ? "local" : "main";

        try {
            fpGenericDataSource oDataSource = new fpGenericDataSource(null);
            oDataSource.setConnectionId(connectionId);
            oDataSource.setQuery(query);
            oDataSource.activateDataConnection();
            Cursor c = oDataSource.getCursor().getCursor();

            if (c.getCount() <= 0) {
                value = "";
            } else {
                c.moveToFirst();
                // Only the first matching row's Valor is used.
                value = c.getString(c.getColumnIndex("Valor"));
            }

            c.close();
            oDataSource.closeDataConnection();
            oDataSource.destroy();

            setKeyValue(scope, key, value);
            return value;
        } catch (Exception e) {
            // Exceptions return "" and leave the cache unchanged, so the next call retries the
            // query.
            return "";
        }
    }
}
