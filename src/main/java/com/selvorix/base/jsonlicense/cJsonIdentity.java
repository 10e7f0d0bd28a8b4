/*
 * Runs a licence-server login off the main thread and reports its outcome through OnTaskCompleted.
 * onPreExecute shows a progress dialog when theContext is set. doInBackground reads the login
 * values from cServers through pSecureVault, sends them base64-encoded as JSON inside the request
 * path, and fetches the URL with RestClient. onPostExecute closes the dialog and maps the response
 * to a ResultCode for the callback.
 */
package com.selvorix.base.jsonlicense;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.RestClient;
import com.selvorix.components.messages.ProgressDialogIndeterminate;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class cJsonIdentity extends AsyncTask<cJsonIdentity.cInfo, Object, String> {

    public enum ResultCode {
        Successful,
        InvalidUsrPwd,
        Timeout,
        InternalError;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ResultCode[] allCodes() {
            return new ResultCode[]{
                    Successful, InvalidUsrPwd, Timeout, InternalError
            };
        }
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing task instance. System is
     * never read; buildLoginJson always sends 1.
     */
    public class cInfo {
        public String User;
        public String Password;
        public int System = 1;
    }

    public interface OnTaskCompleted {
        void TaskCompleted(cInfo interfaceCInfo, ResultCode Result, Object Data);
    }

    public OnTaskCompleted onTaskCompleted = null;
    public void setOnTaskCompleted(OnTaskCompleted value) {
        this.onTaskCompleted = value;
    }

    public Context theContext;
    protected cInfo currentInfo;

    public ProgressDialog progressDialog;

    /**
     * Takes the email from params[0] and the password from params[1]. Fewer than two arguments
     * throws ArrayIndexOutOfBoundsException, which is not caught because only JSONException is
     * handled.
     */
    public final String buildLoginJson(String... params) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", params[0]);
            json.put("password", params[1]);
            json.put("system", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Base64.DEFAULT inserts line breaks, and these are removed so the value stays on one line in
     * the URL path. The method returns null only when UTF-8 is unsupported.
     */
    public final String buildEncodedCredentials(String... params) {
        try {
            byte[] base64Bytes = buildLoginJson(params).getBytes("UTF-8");
            String base64EncodedData = base64Bytes != null ? Base64.encodeToString(base64Bytes, Base64.DEFAULT) : "";
            base64EncodedData = base64EncodedData.replace("\n", "");
            return base64EncodedData;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String doInBackground(cInfo... params) {
        // The User and Password of this cInfo are overwritten below, so the callback receives the
        // stored values, not the caller's. A null first element makes the method return null,
        // which onPostExecute reports as InternalError.
        currentInfo = params[0];

        if (currentInfo != null) {

            try {
                currentInfo.User = pSecureVault.decrypt(cServers.getLicensesUser());
                currentInfo.Password = pSecureVault.decrypt(cServers.getLicensesPassword());
            } catch (Exception e) {
                // the login's values could not be read: no answer, as from a server not reached
                return null;
            }

            String encodedCredentials = buildEncodedCredentials(currentInfo.User, currentInfo.Password);
            if (encodedCredentials != null) {
                String URL = cServers.getLicensesServer() + "login/login/" + encodedCredentials;
                return RestClient.doGetLicenses(URL);
            }
        }

        return null;
    }

    /**
     * Maps the response as follows: null or empty gives InternalError, "IOERROR" gives Timeout,
     * and any parse failure gives InternalError. Otherwise respondCode "200" gives Successful and
     * any other code gives InvalidUsrPwd, both with the data. The dialog is closed only when
     * theContext is set, matching onPreExecute, which creates it only then.
     */
    @Override
    public void onPostExecute(String result) {
        if (theContext != null) {
            Dialog dialog = progressDialog;
            if (dialog != null) {
                try { dialog.cancel(); } catch (Exception ignored) {};
            }
        }

        if (!pBasics.isNotNullAndEmpty(result)) {
            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InternalError, null);
        } else {
            if (pBasics.isEquals("IOERROR",result)) {
                if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.Timeout, null);
            } else {
                cStructs.Data data = null;
                try {
                    JSONObject json = new JSONObject(result);
                    String base64EncodedData = (String) json.get("data");
                    // The "data" field is base64 of a JSON text. It is decoded, reparsed and
                    // handed to Gson as cStructs.Data, and any failure leaves data null.
                    data = (new GsonBuilder().create()).fromJson( new JSONObject(new String(Base64.decode(base64EncodedData, Base64.DEFAULT), "UTF-8")).toString() , cStructs.Data.class);
                } catch (Exception ignored) {}

                if (data == null) {
                    if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InternalError, null);
                } else {
                    if (pBasics.isEquals(data.respondCode,"200")) {
                        if (onTaskCompleted != null)
                            onTaskCompleted.TaskCompleted(currentInfo, ResultCode.Successful, data);
                    } else {
                        if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InvalidUsrPwd, data);
                    }
                }
            }

        }
    }

    /**
     * theContext only decides whether the dialog appears; the dialog itself is built on psCommon's
     * shared context.
     */
    @Override
    public void onPreExecute() {
        if (theContext != null) {
            psCommon common = psCommon.INSTANCE;
            progressDialog = ProgressDialogIndeterminate.newInstance(common.getContext(), common.getMasterLanguageString("Conectando"), common.getMasterLanguageString("FACTORYPOSMASTERSERVER"), psCommon.currentPragma.indeterminateColor);
        }
    }
}
