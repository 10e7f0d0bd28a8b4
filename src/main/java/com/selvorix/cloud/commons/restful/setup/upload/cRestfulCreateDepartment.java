/*
 * Uploads a department as a form POST to "/department/upload/async". The form has two entries,
 * "file" with a file path and "kiosk" with a flag string, and the request sends the "Mode:
 * Maintenance" header. It sets READ_TIMEOUT to 30000, a value none of the other requests here set.
 * setParams serializes the department, and afterRun reports Successful or Error with no data.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateDepartment extends cRestfulBase {

    public cDepartment department;

    /**
     * hasKiosk is a String and is put into the form exactly as given; nothing here checks its
     * value.
     */
    public cRestfulCreateDepartment(cDepartment department, String filepath, String hasKiosk) {

        this.department = department;

        mTOKEN = getSessionToken();

        // Insertion order is kept, so "file" comes before "kiosk" in the map.
        mFilename = new LinkedTreeMap<>();
        mFilename.put("file",filepath);
        mFilename.put("kiosk",hasKiosk);

        mRequestKind = RequestKind.FORMPOST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/department/upload/async";

        mReturnInMainThread = false;

        // Set in the constructor, so the value is in place before the request runs.
        READ_TIMEOUT = 30000;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Mode","Maintenance");

    }


    @Override
    public void afterRun(cHttpResponse aResponse) {

        if (aResponse != null) {

            try {

                // Success carries no payload; only the result status reaches the callback.
                if (aResponse.isValid()) {

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);

                } else {

                    generateErrorPassThrough(aResponse);

                }

            } catch (Exception _ex) {
                // The Error callback below runs whether or not extended logging prints the
                // exception.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,_ex.toString());

                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }

        } else {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {

        Gson gson = GsonFactory.createGson();
        // The department is serialized with the GsonFactory setup and then parsed into a
        // JSONObject.
        String jsonData = gson.toJson(this.department,cDepartment.class);

        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null is returned only after a JSONException.
        return null;

    }

    @Override
    public void beforeRun() {

    }

}
