/*
 * Serves as the base for parsed server replies. Gson fills the error fields from the JSON body,
 * and afterwards the raw ConnectionResponse is attached so the status code and body stay
 * available. create() deserializes the body into the requested subclass. When the body is missing,
 * empty or unparseable, it falls back to an empty instance and still attaches the response.
 * getError rebuilds an ApiError from whichever error fields are set, and getErrorMessage and
 * isTokenValid both read from it.
 */
package com.lanritec.sdk.api;

import android.text.TextUtils;

import com.lanritec.sdk.utils.iM3Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {

    @SerializedName("ErrorId")
    private int mErrorId;
    @SerializedName("HelpUrl")
    private String mHelpUrl;
    @SerializedName("Messages")
    private List<String> mMessages;
    @SerializedName("Operation")
    private String mOperation;
    @SerializedName("Reason")
    private String mReason;
    @SerializedName("ValidationErrors")
    private List<ValidationError> mValidationErrors;

    /**
     * Not mapped from JSON; create sets it after parsing, passing its argument through even when
     * that is null. getBody and getStatusCode dereference it directly, while isSuccessful checks
     * it first.
     */
    private ConnectionResponse mHttpResponse;

    public ApiResponse() {
        // noop
    }

    protected void setHttpResponse(ConnectionResponse httpResponse) {
        mHttpResponse = httpResponse;
    }

    public String getBody() {
        return mHttpResponse.getBody();
    }

    public int getStatusCode() {
        return mHttpResponse.getHttpStatusCode();
    }

    public boolean isSuccessful() {
        // Only the 2xx range counts: 200 and 204 give true, while 302 or 404 give false.
        return mHttpResponse != null && getStatusCode() >= 200 && getStatusCode() < 300;
    }

    public ApiError getError() {
        // Any one non-default field makes an error, so a body with only ErrorId 0 and no other
        // error keys yields null.
        if(mErrorId != 0 || mHelpUrl != null || mMessages != null || mOperation != null || mReason != null || mValidationErrors != null) {
            ApiError error = new ApiError();
            error.setType(mErrorId);
            error.setHelpUrl(mHelpUrl);
            error.setMessages(mMessages);
            error.setOperation(mOperation);
            error.setReason(mReason);
            error.setValidationErrors(mValidationErrors);
            return error;
        } else {
            return null;
        }
    }

    public String getErrorMessage() {
        ApiError error = getError();
        if(error != null) {
            // Prefers the first plain message over the first validation rule message, and returns
            // null when both lists are null or empty.
            if(error.getMessages()!=null && !error.getMessages().isEmpty()) {
                return error.getMessages().get(0);
            } else if(error.getValidationErrors()!=null && !error.getValidationErrors().isEmpty()) {
                return error.getValidationErrors().get(0).getRuleMessage();
            }
        }
        return null;
    }

    /**
     * Only EXPIRED_TOKEN (5000), INVALID_TOKEN (5005) and INVALID_SESSION_TOKEN (7002) mark the
     * token invalid; no error at all, or any other type, counts as valid.
     */
    public boolean isTokenValid() {
        ApiError error = getError();
        return error == null || !(error.getType() == ApiError.Type.EXPIRED_TOKEN
                || error.getType() == ApiError.Type.INVALID_TOKEN
                || error.getType() == ApiError.Type.INVALID_SESSION_TOKEN);
    }

    public static <T extends ApiResponse> T create(final ConnectionResponse response, Class<T> type) {
        // Registers EvoTypeAdapterFactory so Date fields use its UTC string format.
        return create(response, new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()), type);
    }

    public static <T extends ApiResponse> T create(final ConnectionResponse response, final GsonBuilder gsonBuilder, final Class<T> type) {
        T apiResponse = null;
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            apiResponse = deserializeJsonBody(response, gsonBuilder, type);
        }

        if (apiResponse == null) {
            // No usable body, so fall back to an empty instance of the requested type
            try {
                // Needs an accessible no-argument constructor on the requested type; only the two
                // reflective exceptions below are caught and logged.
                apiResponse = type.newInstance();
            } catch (InstantiationException e) {
                iM3Logger.e(e);
            } catch (IllegalAccessException e) {
                iM3Logger.e(e);
            }
        }

        apiResponse.setHttpResponse(response);

        return type.cast(apiResponse);

    }

    /**
     * Gson's syntax errors and the JsonParseException thrown by the date adapter are both caught
     * here, so a malformed body returns null and create falls back to an empty instance. Other
     * exceptions propagate.
     */
    protected static <T> T deserializeJsonBody(ConnectionResponse response, GsonBuilder gsonBuilder, Class<T> deserializeType) {
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            try {
                return gsonBuilder.create().fromJson(response.getBody(), deserializeType);
            } catch (JsonParseException e) {
                // unparseable body, return null
            }
        }
        return null;
    }

}
