/*
 * Uploads a product as a form POST to "/product/upload/async" on the setup server, together with
 * three file names stored under the keys file, kiosk and monitor. The constructor records those
 * names in mFilename and selects FORMPOST. setParams supplies the product as a JSONObject.
 * afterRun reports Successful or Error to the request callback and reads nothing from the reply.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateProduct extends cRestfulBase {
    public cProduct product;

    /**
     * The three file names are stored as given; no check is made here for null or empty values.
     */
    public cRestfulCreateProduct(cProduct product,String FileName,String FileNameKIOSKIMG,String FileNameMONITORIMG) {

        this.product = product;
        mTOKEN = getSessionToken();
        // Gson's LinkedTreeMap keeps insertion order, so the entries stay in the order file,
        // kiosk, monitor.
        mFilename=new LinkedTreeMap<>();
        mFilename.put("file",FileName);
        mFilename.put("kiosk",FileNameKIOSKIMG);
        mFilename.put("monitor",FileNameMONITORIMG);
        // FORMPOST is used instead of the plain POST that the JSON-only create classes in this
        // package use, because this request carries file names as well.
        mRequestKind = RequestKind.FORMPOST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/product/upload/async";
        mReturnInMainThread=false;
        // Only the read timeout is set here, to 30000; the connect timeout keeps whatever value it
        // already has.
        READ_TIMEOUT = 30000;
        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        if (response!=null) {
            try {
                // An invalid response is passed to generateErrorPassThrough, and the return skips
                // the Successful callback.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                if (mRequestCallback != null) {
                    // The callback receives no data; a caller learns only that the upload call
                    // succeeded.
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // Any exception thrown inside the try is logged only when extended logging is on,
                // then reported as Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response yields Error, but only if a callback is set.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The product object is serialized with the factory-built Gson, then re-parsed into
        // org.json form.
        String returnValue = base.toJson(product, cProduct.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the Gson string cannot be parsed as a JSON object.
        return null;
    }
}
