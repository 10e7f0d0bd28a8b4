package com.alnolix.sdk.apimanagement;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;

/**
 * The ApiManagement API interface
 */
public interface IApiManagement extends IIngenicoApi {

    // Functions
    /**
     * Allow an app to subscribe to the IngenicoServices API Management and
     * gather a license token.
     * <p/>
     * Any valid code returned by the service will allow to use the {@link #getUsageToken()}
     * later on.
     * <p/>
     *
     * @param appId The Application Identifier
     * @return long A code returned by the service or any {@link com.alnolix.sdk.apimanagement.error.ApimError} value
     * @throws IngenicoException If any error occurred
     */
    public long subscribe(String appId) throws IngenicoException;

    /**
     * Allow an app to subscribe to the IngenicoServices API Management and
     * gather a license token.
     * <p/>
     * The deviceSerial is an identification number of the reader which is used in the request to
     * the server. This won't create a binding between this device and this app later on.
     * The deviceSerial might be empty
     * <p/>
     * The service will check for errors and might give a {@link com.alnolix.sdk.apimanagement.error.ApimError} code or a valid code
     * to be used later on.
     * <p/>
     * Any valid code returned by the service will allow to use the {@link #getUsageToken()}
     * later on.
     * <p/>
     *
     * @param appId        The Application Identifier
     * @param deviceSerial The Device Identifier, might be empty
     * @return long A code returned by the service or any {@link com.alnolix.sdk.apimanagement.error.ApimError} value
     * @throws IngenicoException If any error occurred
     **/
    public long subscribe(String appId, String deviceSerial) throws IngenicoException;

    /**
     * Allow an app to subscribe to the IngenicoServices API Management and
     * gather a license token.
     * <p/>
     * If the parameter persistent is true, the service will keep the key in its internal storage, even though the
     * application reboots or the service crashes.
     * <p/>
     * The service will check for errors and might give a {@link com.alnolix.sdk.apimanagement.error.ApimError} code or a valid code
     * to be used later on.
     * <p/>
     * Any valid code returned by the service will allow to use the {@link #getUsageToken()}
     * later on.
     * <p/>
     *
     * @param appId      The Application Identifier
     * @param persistent Set to true to persist the result in the service
     * @return long A code returned by the service or any {@link com.alnolix.sdk.apimanagement.error.ApimError} value
     * @throws IngenicoException If any error occurred
     **/
    public long subscribe(String appId, boolean persistent) throws IngenicoException;

    /**
     * Allow an app to subscribe to the IngenicoServices API Management and
     * gather a license token.
     * <p/>
     * The deviceSerial is an identification number of the reader which is used in the request to
     * the server. This won't create a binding between this device and this app later on.
     * The deviceSerial might be empty
     * <p/>
     * If the parameter persistent is true, the service will keep the key in its internal storage, even though the
     * application reboots or the service crashes.
     * <p/>
     * The service will check for errors and might give a {@link com.alnolix.sdk.apimanagement.error.ApimError} code or a valid code
     * to be used later on.
     * <p/>
     * Any valid code returned by the service will allow to use the {@link #getUsageToken()}
     * later on.
     * <p/>
     *
     * @param appId        The Application Identifier
     * @param deviceSerial The Device Identifier, might be empty
     * @param persistent   Set to true to persist the result in the service
     * @return long A code returned by the service or any {@link com.alnolix.sdk.apimanagement.error.ApimError} value
     * @throws IngenicoException If any error occurred
     **/
    public long subscribe(String appId, String deviceSerial, boolean persistent) throws IngenicoException;

    /**
     * Allow an app to get the last known usage token.
     * <p/>
     * The token will only be available if the {@link #subscribe(String)} has been called
     * and then returned a valid key value.
     * <p/>
     * The last known token might be expired at that point. Consequently every call to a new service
     * must be done after a call to {@link #subscribe(String)}
     * <p/>
     *
     * @return The token or null if there is no available token, or if the last one is expired.
     * @throws IngenicoException If anything went wrong during token retrieval
     **/
    public ApiManagementToken getUsageToken() throws IngenicoException;

}
