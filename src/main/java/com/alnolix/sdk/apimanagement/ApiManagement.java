/*
 * Client side of the API management service. getInstance lazily creates one shared instance, which
 * binds through BaseServiceConnector and keeps the binder proxy it receives. The three shorter
 * subscribe overloads fill in an empty device serial and persistent=false, then delegate to the
 * full overload, which makes the remote call. getUsageToken never touches the binder: it reads the
 * stored token from a content provider instead, so it does not depend on the binding state.
 */
package com.alnolix.sdk.apimanagement;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.internal.BaseServiceConnector;

/**
 * This class provides access to the IngenicoServices ApiManagement.
 * <p/>
 * The Api Management includes services allowing application to manage their
 * libraries usage.
 * <p/>
 * To get an instance of this class just use the {@link #getInstance(Context)}
 * method.
 * <p/>
 */
public final class ApiManagement extends BaseServiceConnector implements IApiManagement {

    /**
     * Shared by every caller of getInstance; the context passed on the first call is the one the
     * instance is built with.
     */
    private static IApiManagement instance;

    /**
     * Set by onServiceReady and cleared by onServiceUnbinded, so it is null whenever no service is
     * bound.
     */
    private ApiManagementInterface2 binder;

    private ApiManagement(Context context) {
        super(context);
    }

    /**
     * This method get the instance of this API
     *
     * @param context Android context to interact with the system
     * @return the instance wanted
     */
    public static IApiManagement getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManagement(context);
        }
        return instance;
    }

    @Override
    public long subscribe(String appId) throws IngenicoException {
        return subscribe(appId, "", false);
    }

    @Override
    public long subscribe(String appId, String deviceSerial) throws IngenicoException {
        return subscribe(appId, deviceSerial, false);
    }

    @Override
    public long subscribe(String appId, boolean persistent) throws IngenicoException {
        return subscribe(appId, "", persistent);
    }

    @Override
    public long subscribe(String appId, String deviceSerial, boolean persistent)
            throws IngenicoException {
        ensureServiceIsReady();
        Log.d(this.getClass().getName(), "subscribe: " + appId);
        // Read into a local once, so that an unbind between the null check and the remote call
        // cannot make the reference null mid-use.
        ApiManagementInterface2 binder = this.binder;
        if (binder == null) {
            throw new IngenicoException("Remote service is not ready");
        }
        try {
            // The remote ServiceResult is unwrapped with getContentOrException, cast to Long and
            // auto-unboxed into the returned long.
            return (Long) binder.subscribe(appId, deviceSerial, persistent).getContentOrException();
        } catch (RemoteException e) {
            Log.e(this.getClass().getName(), "Error on remote service", e);
            throw new IngenicoException("Error connecting to remote service", e);
        }
    }

    @Override
    public ApiManagementToken getUsageToken() {
        Uri tokenUri = Uri.parse("content://com.alnolix.service.apimanagement/stored_tokens/mytoken");
        Cursor c = this.getContext().getContentResolver().query(tokenUri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Only the first row is read, and columns are looked up by name, so the
                    // provider's column order does not matter.
                    String token = c.getString(c.getColumnIndex("usage_token"));
                    long validity = c.getLong(c.getColumnIndex("validity"));
                    return new ApiManagementToken(token, validity);
                }
            } finally {
                // Runs even when the return above is taken, so the cursor is closed on every path.
                c.close();
            }
        }

        // Reached when the provider gives no cursor or a cursor with no rows.
        return null;
    }

    @Override
    protected void onServiceReady(IBinder binder) {
        this.binder = ApiManagementInterface2.Stub.asInterface(binder);

    }

    @Override
    protected void onServiceUnbinded() {
        this.binder = null;
    }

    @Override
    protected String getServiceName() {
        return "ApiManagementService";
    }
}
