/*
 * Persists the cloud login and setup state of the app in the private "CLOUD" SharedPreferences
 * file, and answers status questions from that stored state. Setters write one key each through a
 * fresh editor and commit it at once. Getters read the same keys with empty-string or false
 * defaults, so a key that was never written and one that was removed look the same. Composite
 * methods such as isConfigured and isSetupLinkAlive chain those getters. The clear and remove
 * groups undo what the setters wrote. Profile data is cached with a write timestamp, so
 * getProfileCacheExpired can tell callers when to refresh it.
 */
package com.selvorix.cloud.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.Clock;
import com.selvorix.base.data.fpConfigData;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * All members are static, so every caller shares the one preferences file through
 * psCommon.INSTANCE, and the context must be available before any method runs.
 */
public class cCloudCommon {
    public static String getAgnosticUser() {
        // The outer switch has only one case and that case always returns, so it never falls
        // through into the return below.
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_market:
                switch (psCommon.currentPragma.variant) {
                    case calnovia:
                        return calnoviaAgnosticUser;
                    default:
                        return defaultAgnosticUser;
                }
        }

        return defaultAgnosticUser;
    }

    public static String getAgnosticPassword() {
        switch (psCommon.currentPragma.pragmaKind) {
            case selvorix_market:
                switch (psCommon.currentPragma.variant) {
                    case calnovia:
                        return calnoviaAgnosticPassword;
                    default:
                        return defaultAgnosticPassword;
                }
        }

        return defaultAgnosticPassword;
    }

    /**
     * Returned as stored; nothing in this class transforms these constants before handing them to
     * callers.
     */
    public static final String defaultAgnosticUser = "dUxMRTg0NmZ2dXZ5YlE5UFNJQkR0LzdVa3V1R2FnaEViTndUM3RLdnh0V1RFZz09Cg==";
    public static final String defaultAgnosticPassword = "akptUGdkck5tS8R5ZBDOIUpBsYF0KIFTsTCIo2B4OatKBBS5OshPC9TVMp04EoC9GeioZDErsH2GcT80x6zNDfsRVtbfMW87DRf6AmboxIaqVSOUAAtsQKsrhcq5KPkkDr0LLcG7hBGqf39ybYqHCHERA3G9G2nqD5CKAJRQLnANLUVPZnWKlWZiL491YqDGPRJOQIWFJkRzSdKpweP6B5f8NrSMGqIZRZZbSSx7McJsl3eSTyA2xOqFT9TbQ77UE1WN";

    public static final String calnoviaAgnosticUser = "dUxMRXg0cVZuZm44ZkFKUVZZb2R1K0tYaFkrMVZIQjRRc3JvbHRFa1lZUTdWU21kNlE9PQo=";
    public static final String calnoviaAgnosticPassword = "L3B1QmhkRzQ2dD8iQ5LgEaCwhLI1Wvv1QF8ade6jM5iCCAgWTYtTrL39UOp9I9k8NyAQmHOCMM7VEm71JaGJAOrLOokwmrrOWPuvVfhrFs7bHXKLevzyJerrusv8AD2ALqTYGwOilDhht1A6WlrHtA1KLTb2Vl0xQKV3M3QZEcLJGFxDWnfoNugssSBuU2kFk5ITITUVleK0UjT2x9x0CSE6PiK7N5XVXsMxxidjh95XEZErW58Bm3WgAwKNmYrHGsKV";


    /**
     * Removes the four selection keys and the local setup-link flag in five separate commits, so a
     * concurrent reader can briefly see a partial selection. The on-server setup flag is left
     * untouched.
     */
    public static void clearCompanyAndStoreSelection() {
        removeSelectedCompany();
        removeSelectedStore();
        removeSelectedCompanyName();
        removeSelectedStoreName();

        // Dropping this flag makes isSetupLinkAlive and isSetupLinkAliveAndNotForcedEdition return
        // false until setSetupLinkEstablished(true) is called again.
        clearSetupLinkEstablished();
    }

    /**
     * Removing the timestamp first makes getProfileCacheExpired report true, even if the image,
     * name and email removals that follow are interrupted.
     */
    public static void clearProfileAndPermissionsCache() {
        clearProfileCacheLastTimeSet();
        clearProfileImage();
        clearProfileUserName();
        clearProfileEmail();
    }

    /**
     * With the key gone, getLong falls back to 0, which getProfileCacheExpired treats as expired.
     */
    public static void clearProfileCacheLastTimeSet() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("profile_cache_lasttime_set");
        editor.commit();
    }

    public static void clearProfileEmail() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("profile_email");
        editor.commit();
    }

    public static void clearProfileImage() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("profile_cache_image");
        editor.commit();
    }

    public static void clearProfileUserName() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("profile_user_name");
        editor.commit();
    }
    public static void clearSetupLinkEstablished() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("setup_link_established");
        editor.commit();
    }

    /**
     * Only clearSetupLinkEstablishedOnServer or an explicit setter resets this flag; the company
     * and store clear path does not.
     */
    public static void clearSetupLinkEstablishedOnServer() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("setup_link_established_on_server");
        editor.commit();
    }

    /**
     * Accepts either plain base64 or a data-URI style string and returns null for null or empty
     * input.
     */
    public static Bitmap getBitmapFromAvatar(String _avatar) {
        Bitmap ret = null;

        if (pBasics.isNotNullAndEmpty(_avatar)) {
            // Keeps everything after the first comma. For "data:image/png;base64,AAAA" this yields
            // "AAAA". With no comma, indexOf gives -1, so substring(0) keeps the whole string.
            String img_str = _avatar.substring(_avatar.indexOf(",") + 1);
            // Android Base64.decode throws IllegalArgumentException on malformed input, and this
            // method does not catch it.
            byte[] decodedString = Base64.decode(img_str, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so callers must
            // still null-check the result.
            ret = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        return ret;
    }

    /**
     * Maps the UI language index to a language tag. For example, 0 gives "es-ES" and 20 gives
     * "en-AU". Indexes 8 and 13 both give "pt", and any index not listed, such as 2, falls through
     * to "en-GB".
     */
    public static String getISOLanguageFromUI() {
        int curLang = psCommon.INSTANCE.getCURRENT_LANGUAGE();

        switch (curLang) {
            case 0: return "es-ES";
            case 1: return "ca";
            case 5: return "fr";
            case 6: return "de";
            case 8: return "pt";
            case 13: return "pt";
            case 9: return "zh-CN";
            case 10: return "nl";
            case 11: return "ru";
            case 14: return "nb-NO";
            case 15: return "he";
            case 16: return "tr";
            case 17: return "ar-AE";
            case 18: return "ja";
            case 19: return "es-PE";
            case 20: return "en-AU";
            case 22: return "da";
            case 23: return "id-ID";
            case 24: return "zh-TW";
            case 25: return "th";
            case 26: return "ko-KR";
            case 27: return "sk";
        }

        // Default for every unlisted index, including negative or out-of-range values.
        return "en-GB";
    }

    /**
     * Requires the islogged flag, a login email, a login token and a selected store. A selected
     * company is not checked here, unlike in isCompanyAndStoreSelected.
     */
    public static boolean isConfigured() {
        if (!isLogged()) return false;
        // The email and token getters default to "", so an absent key fails this check the same
        // way an empty value does.
        if (!pBasics.isNotNullAndEmpty(getLoginEmail())) return false;
        if (!pBasics.isNotNullAndEmpty(getLoginToken())) return false;
        if (!pBasics.isNotNullAndEmpty(getSelectedStore())) return false;

        return true;
    }

    /**
     * Same checks as isConfigured but without the islogged flag, so it can still be true after
     * setIsLogged(false) if the credentials were not removed.
     */
    public static boolean isConfiguredSecondary() {
        if (!pBasics.isNotNullAndEmpty(getLoginEmail())) return false;
        if (!pBasics.isNotNullAndEmpty(getLoginToken())) return false;
        if (!pBasics.isNotNullAndEmpty(getSelectedStore())) return false;

        return true;
    }

    /**
     * Both values must be non-empty, so a selected store is not enough on its own.
     */
    public static boolean isCompanyAndStoreSelected() {
        String company = getSelectedCompany();
        String store = getSelectedStore();

        if (!pBasics.isNotNullAndEmpty(company)) return false;
        if (!pBasics.isNotNullAndEmpty(store)) return false;

        return true;
    }

    /**
     * All three conditions must hold: full configuration, the locally stored link flag, and the
     * setup module being enabled in fpConfigData.
     */
    public static boolean isSetupLinkAlive() {
        if (!isConfigured()) return false;
        if (!getSetupLinkEstablished()) return false;
        if (!fpConfigData.isSetupModuleEnabled()) return false;

        return true;
    }

    /**
     * Unlike isSetupLinkAlive, this uses the on-server flag and does not consult whether the setup
     * module is enabled.
     */
    public static boolean isSetupLinkAliveOnServer() {
        if (!isConfigured()) return false;
        if (!getSetupLinkEstablishedOnServer()) return false;

        return true;
    }

    /**
     * Applies the isSetupLinkAlive conditions plus one more, so it can only be true when
     * isSetupLinkAlive would be.
     */
    public static boolean isSetupLinkAliveAndNotForcedEdition() {
        if (!isConfigured()) return false;
        if (!getSetupLinkEstablished()) return false;
        if (!fpConfigData.isSetupModuleEnabled()) return false;
        // While the DEV_FORCE_FULL_MENU_SYNC license property is enabled, this always reports
        // false, whatever the link state.
        if (fpConfigData.isLicensePropertyEnabled("DEV_FORCE_FULL_MENU_SYNC")) return false;

        return true;
    }

    /**
     * Defaults to false, so the value stays false until setIsWelcomeShowed(true) has been
     * committed.
     */
    public static boolean isWelcomeShowed() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        return prefs.getBoolean("welcomeshowed", false);
    }

    /**
     * Reads only the flag written by setIsLogged; it does not check that any token is actually
     * stored.
     */
    public static boolean isLogged() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        return prefs.getBoolean("islogged", false);
    }

    /**
     * These string getters go through PreferenceReader with "" as the default, so a missing key
     * yields an empty string.
     */
    public static String getLoginToken() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"logged_user_token",  "");
    }

    public static String getLoginId() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"logged_user_id",  "");
    }

    public static String getLoginEmail() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"logged_user_email",  "");
    }

    public static String getSessionToken() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"session_token",  "");
    }

    public static String getSelectedCompany() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"selected_company",  "");
    }

    public static String getSelectedCompanyName() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"selected_company_name",  "");
    }

    public static String getSelectedStore() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"selected_store",  "");
    }

    public static String getSelectedStoreName() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"selected_store_name",  "");
    }

    /**
     * Returns true when no timestamp is stored or when more than one hour has passed since
     * setProfileCacheLastTimeSet.
     */
    public static boolean getProfileCacheExpired() {
        boolean ret = true;
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        long dateMS = prefs.getLong("profile_cache_lasttime_set", 0);
        // 0 is the getLong default, so a cleared or never-set timestamp counts as expired.
        if (dateMS == 0) return true;

        long curTimeMS = Clock.currentTime();
        // 1 * 60 * 60 * 1000 = 3,600,000 ms. A timestamp of 1,000,000 stays fresh up to 4,600,000
        // and is expired from 4,600,001 on; exactly equal counts as fresh.
        if (curTimeMS > (dateMS + (1 * 60 * 60 * 1000))) ret = true;
        else ret = false;

        return ret;
    }

    public static boolean getSetupLinkEstablished() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        return prefs.getBoolean("setup_link_established", false);
    }

    public static boolean getSetupLinkEstablishedOnServer() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        return prefs.getBoolean("setup_link_established_on_server", false);
    }

    public static String getProfileUserName() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"profile_user_name",  "");
    }

    public static String getProfileEmail() {
        return PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"profile_email",  "");
    }

    /**
     * Decodes the stored value directly, with no comma stripping, because setProfileImage stores
     * raw base64 with no prefix. It returns null when nothing is cached.
     */
    public static Bitmap getProfileImage() {
        Bitmap ret = null;

        String image = PreferenceReader.getPreference(psCommon.INSTANCE,"CLOUD", Context.MODE_PRIVATE,"profile_cache_image",  "");
        if (pBasics.isNotNullAndEmpty(image)) {
            // Android Base64.decode throws IllegalArgumentException on malformed input, and this
            // method does not catch it.
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            ret = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        return ret;
    }

    /**
     * Removes the four credential keys, then writes islogged as false rather than removing it.
     * isLogged reads both cases as false.
     */
    public static void removeAllCredentials() {
        removeLoginId();
        removeLoginEmail();
        removeLoginToken();
        removeSessionToken();
        // Written last, so the islogged flag can only read false once all four credential keys are
        // gone.
        setIsLogged(false);
    }

    public static void removeSessionToken() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("session_token");
        editor.commit();
    }

    public static void removeSelectedCompany() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("selected_company");
        editor.commit();
    }

    public static void removeSelectedCompanyName() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("selected_company_name");
        editor.commit();
    }

    public static void removeSelectedStore() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("selected_store");
        editor.commit();
    }

    public static void removeSelectedStoreName() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("selected_store_name");
        editor.commit();
    }

    /**
     * Each setter commits synchronously and ignores the boolean that commit returns, so a failed
     * write is not reported to the caller.
     */
    public static void setLoginEmail(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("logged_user_email", value);
        editor.commit();
    }

    public static void removeLoginEmail() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logged_user_email");
        editor.commit();
    }

    public static void setLoginId(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("logged_user_id", value);
        editor.commit();
    }

    public static void removeLoginId() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logged_user_id");
        editor.commit();
    }

    public static void setLoginToken(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("logged_user_token", value);
        editor.commit();
    }

    public static void removeLoginToken() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("logged_user_token");
        editor.commit();
    }
    /**
     * The session token is independent of the login token; isConfigured never reads it.
     */
    public static void setSessionToken(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_token", value);
        editor.commit();
    }

    /**
     * Setting the company and store does not set the setup-link flags; those must be set
     * separately.
     */
    public static void setSelectedCompany(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected_company", value);
        editor.commit();
    }

    public static void setSelectedCompanyName(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected_company_name", value);
        editor.commit();
    }

    public static void setSelectedStore(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected_store", value);
        editor.commit();
    }

    public static void setSelectedStoreName(String value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected_store_name", value);
        editor.commit();
    }

    /**
     * Together with isConfigured and the setup module setting, this flag decides isSetupLinkAlive.
     */
    public static void setSetupLinkEstablished(boolean aBoolean) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setup_link_established", aBoolean);
        editor.commit();
    }

    /**
     * The value read by getSetupLinkEstablishedOnServer and isSetupLinkAliveOnServer.
     */
    public static void setSetupLinkEstablishedOnServer(boolean aBoolean) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setup_link_established_on_server", aBoolean);
        editor.commit();
    }

    /**
     * Stamps the current wall-clock time in milliseconds. Call it after storing fresh profile data
     * so getProfileCacheExpired counts the hour from that moment.
     */
    public static void setProfileCacheLastTimeSet() {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("profile_cache_lasttime_set", new Date().getTime());
        editor.commit();
    }

    public static void setProfileUserName(String _userName) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("profile_user_name", _userName);
        editor.commit();
    }

    public static void setProfileEmail(String _profileEmail) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("profile_email", _profileEmail);
        editor.commit();
    }

    /**
     * A null bitmap is ignored, so any previously cached image is kept instead of being cleared.
     */
    public static void setProfileImage(Bitmap _bitmap) {
        if (_bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect, and the round trip through
            // getProfileImage keeps the pixels.
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();

            // Base64.DEFAULT inserts line breaks, and the DEFAULT decode in getProfileImage
            // accepts them.
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

            SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("profile_cache_image", encodedImage);
            editor.commit();
        }
    }

    /**
     * removeAllCredentials calls this with false; nothing in this class sets it to true, so a
     * login flow must do that itself.
     */
    public static void setIsLogged (boolean value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("islogged", value);
        editor.commit();
    }
    /**
     * Once written, the value persists across launches until changed or until the app data is
     * cleared.
     */
    public static void setIsWelcomeShowed (boolean value) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("welcomeshowed", value);
        editor.commit();
    }
}
