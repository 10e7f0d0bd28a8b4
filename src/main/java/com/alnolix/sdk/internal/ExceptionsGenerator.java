/*
 * Turns a numeric error code and an optional message into the exception to throw. The code first
 * picks a group by range, then maps known codes to fixed texts. Values of -9100000 and below are
 * custom errors. The band -1000141 to -1000144, and anything else at or below -9000000, are API
 * management errors. All other values are default errors. A code that its group does not list
 * falls back to the caller's message or to a generic text.
 */
package com.alnolix.sdk.internal;

import android.text.TextUtils;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.exceptions.ApiManagementException;
import com.alnolix.sdk.exceptions.CommunicationException;

final class ExceptionsGenerator {

    /**
     * Prepended to the raw code with no space, so code -42 with no message becomes "Unknown
     * error:-42".
     */
    static final String UNKNOWN_PREFIX = "Unknown error:";

    private ExceptionsGenerator() {
    }

    /**
     * Picks a group by range, for example -9100100 goes to getCustomError, -9001000 and -1000142
     * go to getApiManagementError, and -1000140 or -3000114 go to getDefaultErrors.
     */
    static IngenicoException getExceptionForErrorCode(final int errorCode, final String errorMessage) {
        // This check must come first, because every custom code would also pass the later <=
        // -9000000 test and would otherwise be read as an API management error.
        if (errorCode <= -9100000) {
            return getCustomError(errorCode, errorMessage);
        } else if ((errorCode <= -1000141 && errorCode >= -1000144) || errorCode <= -9000000) {
            return getApiManagementError(errorCode, errorMessage);
        } else {
            return getDefaultErrors(errorCode, errorMessage);
        }
    }

    private static IngenicoException getDefaultErrors(final int errorCode, final String errorMessage) {
        // For every listed code, the fixed text replaces whatever message the caller passed, and
        // that message is dropped.
        switch (errorCode) {
            // ***** Default errors *****
            case -1000140:
                return new IngenicoException("The result is not yet available");
            case -1000138:
                return new IngenicoException("The service class is known by the service directory but it not yet available");
            case -1000137:
                return new IngenicoException("The service class is empty");
            case -1000136:
                return new IngenicoException("The working config cannot be read; write or parsed");
            case -1000135:
                return new IngenicoException("The live config cannot be read; parsed or removed");
            case -1000134:
                return new IngenicoException("The custom config cannot be read or parsed");
            case -1000133:
                return new IngenicoException("The factory config cannot be read or parsed");
            case -1000132:
                return new IngenicoException("The terminal goes in suspend mode");
            case -1000131:
                return new IngenicoException("The service is not reservable");
            case -1000130:
                return new IngenicoException("The configuration is protected and can't be changed by this means");
            case -1000129:
                return new IngenicoException("The action on the current configuration failed for any reason");
            case -1000128:
                return new IngenicoException("The service not yet use its configuration");
            case -1000127:
                return new IngenicoException("Grant on reserved service was rejected");
            case -1000126:
                return new IngenicoException("Credential needed");
            case -1000125:
                return new IngenicoException("The operation did not execute for various reasons");
            case -1000124:
                return new IngenicoException("Imbricated dispatch detected");
            case -1000123:
                return new IngenicoException("The file cannot be closed");
            case -1000122:
                return new IngenicoException("Write failed");
            case -1000121:
                return new IngenicoException("Read failed");
            case -1000120:
                return new IngenicoException("The request cannot be encoded");
            case -1000119:
                return new IngenicoException("The response cannot be decoded");
            case -1000118:
                return new IngenicoException("The response timed out");
            case -1000117:
                return new IngenicoException("The request timed out");
            case -1000116:
                return new IngenicoException("The reception buffer is full");
            case -1000115:
                return new IngenicoException("The alias contains illegal characters or is not correct");
            case -1000114:
                return new IngenicoException("The name contains illegal characters or is not correct");
            case -1000113:
                return new IngenicoException("The name contains illegal characters or is not correct");
            case -1000111:
                return new IngenicoException("The file cannot be parsed");
            case -1000110:
                return new IngenicoException("The file cannot be opened");
            case -1000103:
                return new IngenicoException("The message exchanges on the link failed");
            case -1000102:
                return new IngenicoException("The link was brutally broken");
            case -1000101:
                return new IngenicoException("The access is denied");
            case -1000100:
                return new IngenicoException("Unrecoverable occured");
            case -1000007:
                return new IngenicoException("All other callback searched will be ignored");
            case -1000006:
                return new IngenicoException("The service is reserved");
            case -1000005:
                return new IngenicoException("The service is not reserved");
            case -1000004:
                return new IngenicoException("The link is busy processing a call");
            case -1000003:
                return new IngenicoException("The message or method is unknown");
            case -1000001:
                return new IngenicoException("Timeout detected");
            case -1000000:
                return new IngenicoException("The element searched was not found");
            // These -3000xxx codes land here because they are above -9000000 and outside the API
            // management band.
            case -3000114:
                return new IngenicoException("Operation already in progress");
            case -3000016:
                return new IngenicoException("Resource busy");
            case -3000006:
                return new IngenicoException("No such device or address");

            // Unlisted codes in this group, such as -1000112 or 0, fall back to the caller's
            // message or to the generic prefix.
            default:
                return defaultError(errorCode, errorMessage);
        }
    }

    private static IngenicoException getApiManagementError(final int errorCode, final String errorMessage) {
        // This is reached for -1000141 to -1000144 and for any code from -9000000 down to
        // -9099999. Codes in that span other than the five listed ones, such as -9050000, fall
        // through to defaultError.
        switch (errorCode) {
            // ***** Api Management errors *****
            case -9001000:
                return new ApiManagementException("Token conflict");
            case -9000003:
                return new ApiManagementException("Device not registered");
            case -9000002:
                return new ApiManagementException("Wrong API key");
            case -9000001:
                return new ApiManagementException("Token API server unreachable");
            case -9000000:
                return new ApiManagementException("Unknown error from API server");
            case -1000144:
            case -1000143:
                return new ApiManagementException("Wrong token retrieved from server");
            case -1000142:
                return new ApiManagementException("API access expired");
            case -1000141:
                return new ApiManagementException("API access refused");
            default:
                return defaultError(errorCode, errorMessage);
        }
    }

    private static IngenicoException getCustomError(final int errorCode, final String errorMessage) {
        switch (errorCode) {
            // ***** Custom errors *****
            case -9100000:
                // This is the only mapped code that keeps the caller's message, and it is wrapped
                // as a CommunicationException instead of a plain IngenicoException.
                return new CommunicationException(errorMessage);
            case -9100100:
                return new IngenicoException("Service unavailable");
            // Any other code below -9100000, such as -9200000, ends here.
            default:
                return defaultError(errorCode, errorMessage);
        }
    }


    private static IngenicoException defaultError(final int errorCode, final String errorMessage) {
        // TextUtils.isEmpty treats null and "" alike, so both produce the prefixed code text.
        if (!TextUtils.isEmpty(errorMessage)) {
            return new IngenicoException(errorMessage);
        } else {
            return new IngenicoException(UNKNOWN_PREFIX + errorCode);
        }

    }

}
