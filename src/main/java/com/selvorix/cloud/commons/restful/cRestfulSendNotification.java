/*
 * Sends one email notification through the notifications server, first uploading each attachment
 * file as Base64 text and collecting the ids the server returns for them. The constructor fixes
 * the server, service path, login kind and an initial token. doInBackground runs the uploads,
 * stores the collected ids in attachmentIds and only then calls setParams, which reads those ids
 * into the notification body, so that order must hold. afterRun turns the final response into a
 * Successful callback or hands an invalid one to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cAttachment;
import com.selvorix.cloud.commons.structs.cAttachmentResult;
import com.selvorix.cloud.commons.structs.cNotification;
import com.selvorix.cloud.commons.sync.cHttpRequest;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendNotification extends cRestfulBase {
    /**
     * Filled by doInBackground from the upload responses, in the order of attachmentFiles, and
     * copied into the notification by setParams.
     */
    public String[] attachmentIds;
    public Object extraData;
    public int retryCount = 3;
    public String email;
    public String title;
    public String bodyHtml;
    public List<File> attachmentFiles;
    /**
     * Appended to the server address, with mSUFFIX, for every attachment upload.
     */
    public String uploadPath;

    public cRestfulSendNotification(String email, String title, String bodyHtml, List<File> attachmentFiles) {
        super();


        // Fixed values for the base-class reauthentication fields, used together with the login
        // kind set below.
        mFULL_REAUTHENTICATE_USERNAME =  "cHJMRDJvNlh2djdwZGhsUlo0Y1BwL2ZZaFpTM0FscVdOYUloSzlQNXhnTEgxd0g3UGZrZGtwWEl4QT09Cg==";
        mFULL_REAUTHENTICATE_PASSWORD = "OFo3eWdkbTRtZO3tM3sMQ6kbIyi8JtvPB0FwoJ0RLdfnTAf8SxEOlF4RPIW3P5T0NCBYLkWUjF5CXpOPcqB6CXi7WD0ydbi1Q1j3cinlHWXsMrWifWpBKmh3Q3f0O4Y5HnL3fxDnGfFhg7o1gVaCfNjLBBNYGyFaMUlSNRJaLyCIW31fLItpI1IJiGQ5Z0tjaLF2I7ERdcVsMeMqJIq4v3D7BKttUhjESuggbakLgDBwXrGmUCd0T6OqAA3YfIBLTwkK";

        mLOGIN_KIND = "NOTIFICATIONS";

        // Only the starting token; the batch sender replaces it through setTOKEN before running.
        mTOKEN = getSessionToken();

        this.email = email;
        if (this.email != null) {
            this.email = this.email.replace(" ", "");
        }
        this.title = title;
        this.bodyHtml = bodyHtml;
        this.attachmentFiles = attachmentFiles;

        // Together with the fields below, the notification goes out as a POST to server +
        // "/notification/send" + mSUFFIX.
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudNotificationsServer();
        mSERVICE = "/notification/send";
        uploadPath = "/attachment/upload";
        retryCount = 3;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse result) {
        try {
            // A null result ends the request with no callback at all.
            if (result == null) return;
            if (!result.isValid()) {
                generateErrorPassThrough(result);
                return;
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                }
                return;
            }
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        }
    }

    @Override
    public Object doInBackground(Void... params) {
        try {
            String url;
            JSONObject postValues;
            String method = "";
            // Collects one server id for each uploaded file, later turned into attachmentIds.
            List<String> ids = new ArrayList<>();
            cHttpRequest httpRequest = new cHttpRequest();
            // With a null or empty list no upload happens and attachmentIds becomes an empty
            // array.
            if (attachmentFiles != null && attachmentFiles.size() > 0) {
                for (File attachmentFile : attachmentFiles) {
                    cAttachment attachment = new cAttachment();
                    attachment.app = "selvorix";
                    attachment.name = attachmentFile.getName();
                    // The same scope string that setParams puts on the notification.
                    attachment.scope = "direct://email/"+email;
                    // getStringFile returns "" when the file cannot be opened or read, so the
                    // upload still goes ahead with empty data.
                    attachment.data = getStringFile(attachmentFile);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    String jsonSerialized = gson.toJson(attachment, cAttachment.class);
                    JSONObject postValuesAttach = new JSONObject(jsonSerialized);
                    cHttpResponse result = httpRequest.doRequest(mSERVER + uploadPath + mSUFFIX, "POST", getRequestBody(postValuesAttach, true), mTOKEN, null, 60000, 60000);
                    // A null response adds no id for that file, and the loop moves on to the next
                    // one.
                    if (result != null) {
                        if (!result.isValid()) {
                            // The first invalid upload stops the whole send: null is returned, no
                            // notification is posted, and ids from earlier uploads are dropped.
                            generateErrorPassThrough(result);
                            return null;
                        } else {
                            // The upload reply must be a JSON object with a "data" object holding
                            // the id; a missing key throws, and the catch below returns the
                            // exception.
                            JSONObject jObject = new JSONObject(result.getResponse());
                            JSONObject dataObj = jObject.getJSONObject("data");
                            GsonBuilder builder2 = new GsonBuilder();
                            Gson gson2 = builder2.create();
                            cAttachmentResult attachmentResult = gson2.fromJson(dataObj.toString(), cAttachmentResult.class);
                            if (attachmentResult != null) {
                                ids.add(attachmentResult.id);
                            } else {
                                // If Gson yields no result object, Error is reported straight away
                                // and the send stops.
                                if (mRequestCallback != null) {
                                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                                }
                                return null;
                            }
                        }
                    }
                }
            }

            url = mSERVER + mSERVICE + mSUFFIX;
            // Must come before setParams, which copies this array into the notification.
            attachmentIds = ids.toArray(new String[ids.size()]);
            postValues = setParams();
            // Any other request kind leaves method as ""; the constructor always sets POST.
            switch (mRequestKind) {
                case GET:
                    method = "GET";
                    break;
                case POST:
                    method = "POST";
                    break;
            }
            // setParams returns null on a JSON failure, and the request is then sent with an empty
            // body.
            if (postValues != null) {
                return httpRequest.doRequest(url, method, getRequestBody(postValues, true), mTOKEN, null);
            } else {
                return httpRequest.doRequest(url, method, "", mTOKEN, null);
            }
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            return e;
        }
    }

    /**
     * Reads the file in 10 KB chunks through an Android Base64 encoder into memory and returns the
     * encoded text, with line breaks as Base64.DEFAULT inserts them, or "" if opening or reading
     * fails.
     */
    public String getStringFile(File f) {
        String ret = "";
        try {
            InputStream in = new FileInputStream(f.getAbsolutePath());
            byte[] buf = new byte[1024 * 10];
            int read;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream b64 = new Base64OutputStream(baos, Base64.DEFAULT);

            while ((read = in.read(buf)) != -1) {
                b64.write(buf, 0, read);
            }
            // Closing the Base64 stream writes out its last partial group and padding; reading
            // baos before this would drop the final bytes.
            b64.close();
            ret = baos.toString();
            baos.close();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public JSONObject setParams() {
        try {
            cNotification notification = new cNotification();
            notification.app = "selvorix";
            notification.nclass = "direct";
            notification.ntype = "email";
            notification.scope = "direct://email/"+email;
            notification.priority = 100;
            notification.attachments = attachmentIds;
            cNotification.cPayload payload = notification.new cPayload ();
            notification.payload = payload;
            payload.title = title;
            payload.body = "";
            payload.bodyHtml = bodyHtml;
            payload.attachUrl = "";
            payload.from = pBasics.debrandString("SelvoRix", psCommon.currentPragma, psCommon.INSTANCE.getCurrentRegion());
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Serialized with Gson and parsed back into a JSONObject; a JSONException yields null,
            // which doInBackground answers with an empty body.
            String jsonSerialized = gson.toJson(notification, cNotification.class);
            return new JSONObject(jsonSerialized);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
