package com.selvorix.base.jsonlicense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.RestClient;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.selvorix.devices.api.motherboardDevice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance can be executed only once, so each request needs a new cJsonAction.
 * Because cInfo is a non-static inner class, its cInfo is created through that same instance
 * (task.new cInfo()).
 */
public class cJsonAction extends AsyncTask<cJsonAction.cInfo, Object, Object> {
    /**
     * Only checked for null in onPreExecute, to decide whether to show a progress dialog; the
     * dialog itself is built with the context from psCommon, not with this one.
     */
    public Context theContext;
    /**
     * Created in onPreExecute and cancelled at the start of onPostExecute; it stays null when
     * theContext is null.
     */
    public ProgressDialog progressDialog;
    /**
     * Assigned from the first execute argument in doInBackground and read afterwards by
     * buildRequestPayload and onPostExecute; AsyncTask makes writes from the background step
     * visible to onPostExecute.
     */
    protected cInfo information;
    /**
     * Optional: every callback site checks it for null, so a task without a listener runs and then
     * discards its result.
     */
    public OnTaskCompleted onTaskCompleted = null;

    public void setOnTaskCompleted(OnTaskCompleted toc)
    {
        this.onTaskCompleted = toc;
    }

    public static boolean isLicenseCore(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            if (psCommon.currentPragma.isCore) return true;
            else return false;
        }
        // Trimming first means surrounding whitespace does not count toward the 19-character
        // length.
        licenseKey = licenseKey.trim();

        // Any other length is rejected before substring, which would throw on keys shorter than 9
        // characters.
        if (licenseKey.length() != 19) return false;
        String tipoLic = licenseKey.substring(6,9);

        // Non-digit type characters make Integer.valueOf throw; the exception is swallowed and the
        // method returns false.
        try {
            int tipoLicInt = Integer.valueOf(tipoLic);
            if (tipoLicInt == 515) return true;
        } catch (Exception e) {

        }

        return false;
    }

    public static boolean isMiniKioskLicense(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            return false;
        }
        licenseKey = licenseKey.trim();

        if (licenseKey.length() != 19) return false;
        String tipoLic = licenseKey.substring(6,9);

        try {
            int tipoLicInt = Integer.valueOf(tipoLic);
            if (tipoLicInt == 516) return true;
        } catch (Exception e) {

        }

        return false;
    }

    public static boolean isBrandSuitable(String licenseBrand) {
        if (pBasics.isEquals("EGES",licenseBrand))
            return false;

        if (pBasics.isEquals("CROV",licenseBrand))
            return false;

        if ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.veripos) && (!pBasics.isEquals("NPOS",licenseBrand)))
            return false;

        if (pBasics.isEquals("NPOS",licenseBrand)) {
            return (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.veripos);
        }

        if (pBasics.isEquals("RYAL",licenseBrand)) {
            return ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.royal_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.royal_market));
        }

        if (((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.royal_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.royal_market)) && (!pBasics.isEquals("RYAL",licenseBrand)))
            return false;

        if ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell) && (!pBasics.isEquals("SABA",licenseBrand)))
            return false;

        if (pBasics.isEquals("SABA",licenseBrand)) {
            return (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_sabadell);
        }

        if ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.trezam_market) && (!pBasics.isEquals("TZAM",licenseBrand)))
            return false;

        if (pBasics.isEquals("TZAM",licenseBrand)) {
            return (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.trezam_market);
        }

        if ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.maestro_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.maestro_kiosk)) {
            if (!pBasics.isEquals("MSTP",licenseBrand)) {
                return false;
            }
        }

        if (pBasics.isEquals("MSTP",licenseBrand)) {
            return ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.maestro_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.maestro_kiosk));
        }

        if (pBasics.isEquals("FPOS",licenseBrand)) {
            return ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_cashr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_ecr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_apitest) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_apidev) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_mypos) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_cashr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_makro) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_batch) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.kiosk_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.kiosk_beta) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posd_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posd_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posibly));
        }

        if ((psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_cashr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.kiosk_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_apitest) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_ecr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_apidev) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.selvorix_mypos) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_cashr_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_makro) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.unicopos_batch) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.kiosk_beta) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posd_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posd_cli_market) || (psCommon.currentPragma.pragmaKind == pPragma.PragmaKindEnum.posibly))
            return pBasics.isEquals("FPOS",licenseBrand);

        return true;
    }

    /**
     * Returns the first four characters of the trimmed 19-character key, for example "WXYZ" for
     * "WXYZ-3511-0000-0000", or null for a blank or wrongly sized key.
     */
    public static String getLicenseBrand(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            return null;
        }
        licenseKey = licenseKey.trim();

        if (licenseKey.length() != 19) return null;
        return licenseKey.substring(0,4);
    }

    public static LicenseKind getLicenseKind(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            return LicenseKind.Unkknown;
        }
        licenseKey = licenseKey.trim();

        if (licenseKey.length() != 19) return LicenseKind.Unkknown;
        String tipoLic = licenseKey.substring(6,9);

        if (!psCommon.currentPragma.isKiosk) {
            try {
                int tipoLicInt = Integer.valueOf(tipoLic);
                // Example: "WXYZ-3511-0000-0000" has type "511" and yields AndroidPro. Code 605 is
                // grouped with it, and 602, 603, 606, 607 and 608 all collapse to AndroidServer;
                // getLicenseKindExtended keeps these apart.
                if ((tipoLicInt == 511) || (tipoLicInt == 605)) {
                    return LicenseKind.AndroidPro;
                } else if (tipoLicInt == 512) {
                    return LicenseKind.AndroidOne;
                } else if ((tipoLicInt == 602) || ((tipoLicInt == 603)) || ((tipoLicInt == 606)) || ((tipoLicInt == 607)) || ((tipoLicInt == 608))) {
                    return LicenseKind.AndroidServer;
                } else if (tipoLicInt == 515) {
                    // Type 515 is resolved by configuration: a CAJA/CORESERVER setting equal to
                    // "S" makes it AndroidServer, and any other value makes it AndroidPro.
                    if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "CORESERVER")))
                        return LicenseKind.AndroidServer;
                    else return LicenseKind.AndroidPro;
                } else return LicenseKind.Other;
            } catch (Exception e) {
                return LicenseKind.Unkknown;
            }
        }
        else {
            try {
                int tipoLicInt = Integer.valueOf(tipoLic);
                if (tipoLicInt == 514) {
                    return LicenseKind.AndroidPro;
                } else if (tipoLicInt == 516) {
                    return LicenseKind.AndroidPro;
                } else if (tipoLicInt == 604) {
                    return LicenseKind.AndroidServer;
                } else if (tipoLicInt == 515) {
                    if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "CORESERVER")))
                        return LicenseKind.AndroidServer;
                    else return LicenseKind.AndroidPro;
                } else return LicenseKind.Other;
            } catch (Exception e) {
                return LicenseKind.Unkknown;
            }
        }
    }

    public static LicenseKindExtended getLicenseKindExtended(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            return LicenseKindExtended.Unkknown;
        }
        licenseKey = licenseKey.trim();

        if (licenseKey.length() != 19) return LicenseKindExtended.Unkknown;
        String tipoLic = licenseKey.substring(6,9);

        if (!psCommon.currentPragma.isKiosk) {
            try {
                int tipoLicInt = Integer.valueOf(tipoLic);
                if (tipoLicInt == 511) {
                    return LicenseKindExtended.AndroidPro;
                } else if (tipoLicInt == 512) {
                    return LicenseKindExtended.AndroidOne;
                } else if (tipoLicInt == 602) {
                    return LicenseKindExtended.AndroidServer;
                } else if (tipoLicInt == 603) {
                    return LicenseKindExtended.AndroidProToServer;
                } else if (tipoLicInt == 605) {
                    return LicenseKindExtended.AndroidOneToPro;
                } else if (tipoLicInt == 606) {
                    return LicenseKindExtended.AndroidOneToServer;
                } else if (tipoLicInt == 607) {
                    return LicenseKindExtended.AndroidServer3;
                } else if (tipoLicInt == 608) {
                    return LicenseKindExtended.AndroidServer6;
                } else if (tipoLicInt == 515) {
                    if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "CORESERVER")))
                        return LicenseKindExtended.AndroidServer;
                    else return LicenseKindExtended.AndroidPro;
                } else return LicenseKindExtended.Other;
            } catch (Exception e) {
                return LicenseKindExtended.Unkknown;
            }
        }
        else {
            try {
                int tipoLicInt = Integer.valueOf(tipoLic);
                if (tipoLicInt == 514) {
                    return LicenseKindExtended.AndroidPro;
                } else if (tipoLicInt == 516) {
                    return LicenseKindExtended.AndroidPro;
                } else if (tipoLicInt == 604) {
                    return LicenseKindExtended.AndroidServer;
                } else if (tipoLicInt == 515) {
                    if (pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "CORESERVER")))
                        return LicenseKindExtended.AndroidServer;
                    else return LicenseKindExtended.AndroidPro;
                } else return LicenseKindExtended.Other;
            } catch (Exception e) {
                return LicenseKindExtended.Unkknown;
            }
        }
    }

    /**
     * Reads the single digit at index 5: 2 to 6 map to the five named values, and any other digit
     * or a non-digit gives Unkknown. Example: "WXYZ-3511-0000-0000" has '3' at index 5, so the
     * result is FINAL.
     */
    public static LicensePersistence getLicensePersistence(String licenseKey) {
        if (!pBasics.isNotNullAndEmpty(licenseKey)) {
            return LicensePersistence.Unkknown;
        }
        licenseKey = licenseKey.trim();

        if (licenseKey.length() != 19) return LicensePersistence.Unkknown;
        String tipoLic = licenseKey.substring(5,6);

        try {
            int tipoLicInt = Integer.valueOf(tipoLic);

            if (tipoLicInt == 2) return LicensePersistence.SAAS;
            else if (tipoLicInt == 3) return LicensePersistence.FINAL;
            else if (tipoLicInt == 4) return LicensePersistence.DEMO;
            else if (tipoLicInt == 5) return LicensePersistence.INICIAL;
            else if (tipoLicInt == 6) return LicensePersistence.EXPIRATION;
            else return LicensePersistence.Unkknown;

        }
        catch (Exception e) {
            return LicensePersistence.Unkknown;
        }
    }

    /**
     * Outcome handed to OnTaskCompleted; onPostExecute derives it from the raw transport result
     * and the server's respondCode.
     */
    public enum ResultCode {
        Successful,
        InvalidUsrPwd,
        Timeout,
        Error,
        ErrorLimitActivations,
        ErrorNoLogin,
        ErrorNoLicense,
        ErrorNoActivationReady,
        ErrorNotAllowed,
        ErrorNoUpgradeable,
        ErrorNoActivation,
        ErrorAlreadyLicensed,
        ErrorLicenseBlocked,
        ErrorLicenseUpdated,
        ErrorDemoNotReady,
        ErrorDifferentHardwareKey,
        ErrorNoLoginCode,
        ErrorNoHardwareKey,
        ErrorNoActivationCode,
        ErrorNoActivationCodeValid,
        ErrorMissOldLicense,
        ErrorOldLicenseAlreadyUpgraded,
        ErrorMotherboardNotExist,
        ErrorMotherboardLocked
    };

    /**
     * Called at most once per task, from onPostExecute, with the original cInfo, the mapped
     * ResultCode and a data value. That value is the LicenseKind for the LicenseKind operation,
     * the decoded cStructs.Data, or null.
     */
    public interface  OnTaskCompleted
    {
        void TaskCompleted(cInfo command, ResultCode resultCode, Object data);
    }

    /**
     * Holds the same values as LicenseKind, plus separate values for the upgrade and server-size
     * type codes.
     */
    public enum LicenseKindExtended {
        AndroidCli,
        AndroidPro,
        AndroidOne,
        AndroidServer,
        AndroidKioskPro,
        AndroidKioskServer,
        AndroidMenu,
        Other,
        Unkknown,
        AndroidOneToPro,
        AndroidProToServer,
        AndroidOneToServer,
        AndroidServer3,
        AndroidServer6
    }

    public enum LicenseKind {
        AndroidCli,
        AndroidPro,
        AndroidOne,
        AndroidServer,
        AndroidKioskPro,
        AndroidKioskServer,
        AndroidMenu,
        Other,
        Unkknown
    }

    public enum LicensePersistence {
        SAAS,
        FINAL,
        DEMO,
        INICIAL,
        EXPIRATION,
        Unkknown
    }

    /**
     * Selects both the payload builder in buildRequestPayload and the server path in
     * doInBackground. UninstallLicense builds no payload and sends no request, so onPostExecute
     * receives a null result for it.
     */
    public enum LicenseOperation {
        LicenseKind,
        PrefetchLicense,
        FetchLicense,
        UninstallLicense,
        PrefetchUpdate,
        FetchUpdate,
        GetBoardLicense,
        SetBoardLicense
    }

    /**
     * Request parameters for one operation; only the fields read by that operation's branch in
     * doInBackground need to be set.
     */
    public class cInfo
    {
        public LicenseOperation operation;
        public String license;
        public String loginCode;
        public String hKey;
        public String activation;
        public String batch;
        public String oldLicense;
        public String manufacturer;
        public String machine;
        public String motherboardSerial;
    }

    /**
     * Pulls six values out of a tagged activation string by locating each <name>…</name> pair with
     * indexOf; only the first occurrence of each tag is read.
     */
    public static class ParseActivationKey
    {
        public String status;
        public String license;
        public String hardwareKey;
        public String since;
        public String until;
        public String generated;

        public ParseActivationKey(String activationString)
        {
            // Fixed tag list. The loop assigns the field whose name equals the current tag, so
            // adding a tag needs both a list entry and a matching branch below.
            List<String> wanted = new ArrayList<String>() {{
                add("status"); add("license"); add("hardwareKey"); add("since"); add("until"); add("generated");
            }};

            for (int n=0;n<wanted.size();n++) {
                String start = "<"+wanted.get(n)+">";
                String end = "</"+wanted.get(n)+">";

                // If an end tag is absent, end2 is -1 and substring throws; getActivation turns
                // that into null, so all six tags are expected in the string.
                int start2 = activationString.indexOf(start)+start.length();
                int end2 = activationString.indexOf(end);

                if (pBasics.isEquals(wanted.get(n),"status")) {
                    status = activationString.substring(start2,end2);
                }
                if (pBasics.isEquals(wanted.get(n),"license")) {
                    license = activationString.substring(start2,end2);
                }
                if (pBasics.isEquals(wanted.get(n),"hardwareKey")) {
                    hardwareKey = activationString.substring(start2,end2);
                }
                if (pBasics.isEquals(wanted.get(n),"since")) {
                    since = activationString.substring(start2,end2);
                }
                if (pBasics.isEquals(wanted.get(n),"until")) {
                    until = activationString.substring(start2,end2);
                }
                if (pBasics.isEquals(wanted.get(n),"generated")) {
                    generated = activationString.substring(start2,end2);
                }

            }

        }
    }

    /**
     * Returns null instead of throwing when the activation string is null or substring fails, so
     * callers must check for null.
     */
    public static ParseActivationKey getActivation(String activation)
    {
        try {
            ParseActivationKey parse = new ParseActivationKey(activation);
            return parse;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Parameter order is loginCode, license, hardwareKey and must match the call in
     * doInBackground. Passing fewer arguments throws ArrayIndexOutOfBoundsException, which only
     * JSONException handling does not catch. org.json removes a key whose value is null, so unset
     * cInfo fields are left out of the JSON.
     */
    public final String buildPrefetchLicensePayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("license", params[1]);
            obj.put("hardwareKey", params[2]);

            // On motherboard-based devices a serial derived from the device identifier is added;
            // other devices send no serial.
            if (pBasics.isMotherboardBased())
                obj.put("serial",motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Same fields as the prefetch payload, with the activation code as the fourth argument.
     */
    public final String buildFetchLicensePayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("license", params[1]);
            obj.put("hardwareKey", params[2]);
            obj.put("activationCode", params[3]);

            if (pBasics.isMotherboardBased())
                obj.put("serial",motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The board payloads take the serial from the caller (cInfo.motherboardSerial) rather than
     * from the device, and do not depend on isMotherboardBased.
     */
    public final String buildGetBoardLicensePayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("manufacturer", params[1]);
            obj.put("machine", params[2]);
            obj.put("serial", params[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Same four fields as the get-board payload, plus license as the fifth argument.
     */
    public final String buildSetBoardLicensePayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("manufacturer", params[1]);
            obj.put("machine", params[2]);
            obj.put("serial", params[3]);
            obj.put("license", params[4]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * In this upgrade payload oldLicense sits between license and hardwareKey, so the argument
     * order differs from the license builders.
     */
    public final String buildPrefetchActivationPayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("license", params[1]);
            obj.put("oldLicense", params[2]);
            obj.put("hardwareKey", params[3]);

            if (pBasics.isMotherboardBased())
                obj.put("serial",motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The activation code is the fifth argument here, not the fourth as in
     * buildFetchLicensePayload.
     */
    public final String buildFetchActivationPayload(String... params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginCode", params[0]);
            obj.put("license", params[1]);
            obj.put("oldLicense", params[2]);
            obj.put("hardwareKey", params[3]);
            obj.put("activationCode", params[4]);

            if (pBasics.isMotherboardBased())
                obj.put("serial",motherboardDevice.getMotherboardId(pCompliant.getDeviceIdentifier()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // Builds the JSON payload for the current operation and returns it Base64-encoded on a single line
    public final String buildRequestPayload(String... params) {
        String payloadString = "";
        try {
            byte[] data = {};
            // Dispatches on information.operation, so information must be set before this is
            // called; doInBackground sets it. LicenseKind and UninstallLicense leave the payload
            // empty, and an empty payload encodes to an empty string.
            switch (information.operation) {
                case LicenseKind:
                    break;
                case PrefetchLicense:
                    payloadString = buildPrefetchLicensePayload(params);
                    break;
                case FetchLicense:
                    payloadString = buildFetchLicensePayload(params);
                    break;
                case UninstallLicense:
                    break;
                case PrefetchUpdate:
                    payloadString = buildPrefetchActivationPayload(params);
                    break;
                case FetchUpdate:
                    payloadString = buildFetchActivationPayload(params);
                    break;
                case GetBoardLicense:
                    payloadString = buildGetBoardLicensePayload(params);
                    break;
                case SetBoardLicense:
                    payloadString = buildSetBoardLicensePayload(params);
                    break;
            }
            // UTF-8 is a standard charset on Java, so the catch below is not expected to run; if
            // it did, null is returned and doInBackground sends no request.
            data = payloadString.getBytes("UTF-8");
            String base64 = "";
            if(data != null) base64 = Base64.encodeToString(data, Base64.DEFAULT);
            // Base64.DEFAULT wraps the output with newlines every 76 characters and at the end;
            // removing them keeps the payload on one line as the last part of the URL.
            return base64.replace("\n","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first argument is used. The return value is either a LicenseKind computed locally
     * or the server's raw response string, and onPostExecute relies on that split when it casts.
     */
    @Override
    public Object doInBackground(cInfo... arg) {
        String payloadString;

        information = arg[0];

        if (information != null)
        {
            switch (information.operation)
            {
                // Handled without any network call; onPostExecute reports it as Successful even
                // when the key decodes to Unkknown.
                case LicenseKind:
                    return getLicenseKind(information.license);
                case PrefetchLicense:
                    // The argument order must match the builder's params indexes: loginCode,
                    // license and hKey become loginCode, license and hardwareKey in the JSON.
                    payloadString = buildRequestPayload(information.loginCode, information.license, information.hKey);
                    // Returns whatever RestClient gives back; onPostExecute treats the text
                    // IOERROR as a timeout and a blank result as an error.
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"license/prefetchLicense/" + payloadString);
                    break;
                case FetchLicense:
                    payloadString = buildRequestPayload(information.loginCode, information.license, information.hKey, information.activation);
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"license/fetchLicense/" + payloadString);
                    break;
                case UninstallLicense:
                    break;
                case PrefetchUpdate:
                    payloadString = buildRequestPayload(information.loginCode, information.license, information.oldLicense, information.hKey);
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"license/prefetchLicenseAct/" + payloadString);
                    break;
                case FetchUpdate:
                    payloadString = buildRequestPayload(information.loginCode, information.license, information.oldLicense, information.hKey, information.activation);
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"license/fetchLicenseAct/" + payloadString);
                    break;
                case GetBoardLicense:
                    payloadString = buildRequestPayload(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial);
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"manufacturer/getBoardLicense/" + payloadString);
                    break;
                case SetBoardLicense:
                    payloadString = buildRequestPayload(information.loginCode, information.manufacturer, information.machine, information.motherboardSerial, information.license);
                    if (payloadString != null) return RestClient.doGetLicenses(cServers.getLicensesServer()+"manufacturer/setBoardLicense/" + payloadString);
                    break;
            }
        }
        // Reached for a null cInfo, for UninstallLicense, and when payload encoding returned null.
        return null;
    }

    /**
     * Closes the dialog first, then reports one ResultCode to the listener for whichever branch
     * applies.
     */
    @Override
    public void onPostExecute(Object result) {
        if (progressDialog!=null) progressDialog.cancel();

        if (information!=null) {
            // Here result is the LicenseKind from doInBackground, passed through unchanged.
            if (information.operation == LicenseOperation.LicenseKind) {
                if (onTaskCompleted!=null) onTaskCompleted.TaskCompleted(information, ResultCode.Successful, result);
            }
            else {
                // For every network operation doInBackground returns a String or null, so this
                // cast holds.
                String resultado = (String) result;

                if (!pBasics.isNotNullAndEmpty(resultado)) {
                    if (onTaskCompleted != null)
                        onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
                } else if (pBasics.isEquals("IOERROR", resultado)) {
                    if (onTaskCompleted != null)
                        onTaskCompleted.TaskCompleted(information, ResultCode.Timeout, null);
                } else {

                    // The response is a JSON object whose data field holds Base64 of another JSON
                    // object. Any failure in this chain (a missing or non-string field, bad Base64
                    // or bad JSON) leaves theData null, which is reported as Error.
                    cStructs.Data theData = null;

                    try {
                        JSONObject jsonObject = new JSONObject(resultado);
                        String encodedString = (String) jsonObject.get("data");
                        byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
                        String decodedString = new String(data, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        // Passing the text through JSONObject before Gson means the decoded text
                        // must be a JSON object, not an array or a bare value.
                        theData = gson.fromJson(new JSONObject(decodedString).toString(), cStructs.Data.class);
                    } catch (Exception e) {

                    }

                    if (theData == null) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
                    } else if (pBasics.isEquals(theData.respondCode, "200")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.Successful, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "500")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.Error, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "503")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLogin, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "504")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLicense, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "505")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "506")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationReady, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "507")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNotAllowed, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "508")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoUpgradeable, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "509")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivation, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "510")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorAlreadyLicensed, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "511")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "512")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseUpdated, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "513")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLicenseBlocked, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "514")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorDifferentHardwareKey, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "515")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoLoginCode, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "516")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoHardwareKey, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "517")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCode, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "518")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorNoActivationCodeValid, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "519")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorLimitActivations, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "520")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorMissOldLicense, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "521")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorOldLicenseAlreadyUpgraded, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "550")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorMotherboardNotExist, theData);
                    } else if (pBasics.isEquals(theData.respondCode, "552")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.ErrorMotherboardNotExist, theData);
                    } else {
                        // Any code not listed above is reported as InvalidUsrPwd; the code and the
                        // whole Data are logged only when extended logging is on.
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e("Prefetch", "Error ... " + theData.respondCode);
                        if (psCommon.INSTANCE.isExtendedLog()) Log.e("Prefetch", "Error complete ... " + theData);
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(information, ResultCode.InvalidUsrPwd, theData);
                    }
                }
            }
        }
        else
        {
            // information is null only when the task was executed with a null cInfo, so the
            // listener then receives a null command.
            if (onTaskCompleted != null)
                onTaskCompleted.TaskCompleted(information, ResultCode.Error, null);
        }

    }

    /**
     * Setting theContext before execute is what turns the progress dialog on.
     */
    @Override
    public void onPreExecute() {
        if (!(theContext==null)) {
            progressDialog=ProgressDialogIndeterminate.newInstance(psCommon.INSTANCE.getContext(), psCommon.INSTANCE.getMasterLanguageString("Conectando"), psCommon.INSTANCE.getMasterLanguageString("FACTORYPOSMASTERSERVER"), psCommon.currentPragma.indeterminateColor);
        }
    }
}
