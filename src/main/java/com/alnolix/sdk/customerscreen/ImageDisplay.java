/*
 * Singleton client for the customer-screen image service. Once BaseServiceConnector delivers the
 * binder, openSession, closeSession, clear and postImage each call ensureServiceIsReady, make one
 * remote call and unwrap the ServiceResult into an ImageDisplayResult. A RemoteException is
 * rethrown as an IngenicoException with the original as its cause.
 */
package com.alnolix.sdk.customerscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.data.ImageDisplayResult;
import com.alnolix.sdk.internal.BaseServiceConnector;

/**
 * API for displaying images on the customer screen
 */
public final class ImageDisplay extends BaseServiceConnector implements IImageDisplay {

    /**
     * Get an instance of the image display API
     *
     * @param context Android context to interact with the system
     * @return the instance wanted
     */
    public static ImageDisplay getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplay(context);
        }
        return instance;
    }

    /**
     * Created by the first getInstance call and reused afterwards, keeping the context from that
     * first call.
     */
    private static ImageDisplay instance;

    /**
     * Replaced on each onServiceReady and set to null by onServiceUnbinded.
     */
    private ImageDisplayInterface binder;

    private ImageDisplay(Context context) {
        super(context);
    }

    @Override
    protected void onServiceReady(IBinder binder) {
        this.binder = ImageDisplayInterface.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceUnbinded() {
        this.binder = null;
    }

    /**
     * The four calls are synchronized on the shared instance, so from this client they run one at
     * a time.
     */
    @Override
    public synchronized ImageDisplayResult openSession() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return ((ImageDisplayResult) this.binder.openSession().getContentOrException());
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult closeSession() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return ((ImageDisplayResult) binder.closeSession().getContentOrException());
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult clear() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return ((ImageDisplayResult) binder.clear().getContentOrException());
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult postImage(Bitmap bitmap) throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The Bitmap travels to the service as a Parcelable, or as a single 0 flag when it is
            // null.
            return ((ImageDisplayResult) binder.postImage(bitmap).getContentOrException());
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    protected String getServiceName() {
        return "ImageDisplayService";
    }
}
