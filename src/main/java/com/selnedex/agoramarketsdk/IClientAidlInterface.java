/*
 * Defines a Binder IPC contract together with both of its ends. A caller passes an IBinder to
 * Stub.asInterface. It gets back the local object when the service lives in the same process, and
 * otherwise a ClientAidlProxy. The proxy marshals each call into a Parcel and sends it with
 * transact under a fixed integer code. In the receiving process, Stub.onTransact switches on that
 * code, reads the arguments in the same order, calls the concrete subclass and writes the result
 * back. Both sides must agree on the descriptor token, every code and every field order. When the
 * remote end does not handle a code, a proxy falls back to a process-wide default implementation
 * if one was registered; Default answers every method with null, false or nothing.
 */
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.ActiveFeature;
import com.selnedex.agoramarketsdk.model.AggregatedOperationsResponse;
import com.selnedex.agoramarketsdk.model.ApplicationOperationDto;
import com.selnedex.agoramarketsdk.model.BasicResponse;
import com.selnedex.agoramarketsdk.model.GeneralInformationResponse;
import com.selnedex.agoramarketsdk.model.InAppPurchase;
import com.selnedex.agoramarketsdk.model.Operation;
import com.selnedex.agoramarketsdk.model.OperationCancelation;
import com.selnedex.agoramarketsdk.model.OperationQueryParameters;
import com.selnedex.agoramarketsdk.model.OperationQueryStatistics;
import com.selnedex.agoramarketsdk.model.OperationsResponse;
import com.selnedex.agoramarketsdk.model.Parameter;
import com.selnedex.agoramarketsdk.model.PaymentService;
import com.selnedex.agoramarketsdk.model.PurchaseOrder;
import com.selnedex.agoramarketsdk.model.SimData;
import com.selnedex.agoramarketsdk.model.StatusResponse;
import com.selnedex.agoramarketsdk.model.VersionInfo;

import java.util.List;

/**
 * Remote operations offered by the service. Many reads exist twice: a blocking form that returns
 * its result in the Binder reply, and an Async form that returns nothing and takes a listener
 * binder through which results can be delivered. Every method can throw RemoteException when the
 * transport fails or the remote side reports an exception.
 */
public interface IClientAidlInterface extends IInterface {

    /**
     * May return null: the stub writes a 0 marker for a null result and the proxy turns that
     * marker back into null.
     */
    GeneralInformationResponse getGeneralInformation(String messageId) throws RemoteException;

    /**
     * The list travels as a typed list. A null list on the service side reaches the caller as
     * null, not as an empty list.
     */
    List<InAppPurchase> getInAppPurchases(String messageId) throws RemoteException;

    /**
     * Same null rule as getGeneralInformation: a 0 marker in the reply becomes null.
     */
    StatusResponse getStatus(String messageId) throws RemoteException;

    BasicResponse start(String messageId) throws RemoteException;

    /**
     * features is sent with writeIntArray, so null and an empty array stay distinct on the
     * receiving side.
     */
    BasicResponse activate(String messageId, int[] features) throws RemoteException;

    /**
     * featureId is passed as a plain int. Nothing on either side of this contract checks its
     * range.
     */
    BasicResponse activateFeature(String messageId, int featureId) throws RemoteException;

    BasicResponse deactivateFeature(String messageId, int featureId) throws RemoteException;

    /**
     * Carries no arguments besides the interface token and returns nothing. Only completion or an
     * exception reaches the caller.
     */
    void authenticateAdm() throws RemoteException;

    /**
     * Like authenticateAdm, this sends only the token and gets back only the exception header.
     */
    void setFeatureStatus() throws RemoteException;

    List<PaymentService> getAvailablePaymentServices(String messageId) throws RemoteException;

    /**
     * Returns the service's PurchaseOrder, or null when the stub writes a 0 marker.
     */
    PurchaseOrder processPayment(String messageId, int paymentServiceId) throws RemoteException;

    List<Parameter> getParameters(String messageId) throws RemoteException;

    /**
     * Sends messageId and then amId, both as strings. The result is null when the service returned
     * null.
     */
    Parameter getParameter(String messageId, String amId) throws RemoteException;

    /**
     * Three string arguments in a fixed order. Because all three share one type, swapping two of
     * them would go unnoticed by the transport.
     */
    BasicResponse updateParameter(String messageId, String amId, String value) throws RemoteException;

    List<ActiveFeature> getFeatures(String messageId) throws RemoteException;

    /**
     * Takes no arguments yet still returns a nullable BasicResponse framed with the 1/0 marker.
     */
    BasicResponse setFeature() throws RemoteException;

    /**
     * operation may be null. It is then sent as a 0 marker alone, and the service receives null.
     */
    BasicResponse saveOperation(String messageId, Operation operation) throws RemoteException;

    /**
     * parameters may be null and is framed with the same 1/0 marker as operation in saveOperation.
     */
    OperationsResponse getOperations(String messageId, OperationQueryParameters parameters) throws RemoteException;

    AggregatedOperationsResponse getAgregatedOpperations(String messageId, OperationQueryParameters parameters) throws RemoteException;

    /**
     * Returns a list rather than a single object, so the reply uses typed-list framing instead of
     * the 1/0 marker.
     */
    List<ApplicationOperationDto> cancelOperation(String messageId, OperationCancelation operationCancelation) throws RemoteException;

    /**
     * Despite its get prefix, this returns void, so nothing but the exception header comes back.
     */
    void getPaymentServiceAvailable() throws RemoteException;

    /**
     * Blocks until the service's startAsync returns. Any result that arrives later goes through
     * serviceResultListener, which is sent as a binder the service can call back on.
     */
    void startAsync(String messageId, String calleeId, IServiceResultListener serviceResultListener) throws RemoteException;

    void activateAsync(String messageId, int[] features, IServiceResultListener serviceResultListener) throws RemoteException;

    void activateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException;

    void deactivateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException;

    /**
     * Sends only the listener binder. No messageId accompanies this request.
     */
    void getToken(IServiceResultListener serviceResultListener) throws RemoteException;

    /**
     * Asynchronous counterpart of getFeatures; it uses its own listener type,
     * IServiceFeaturesListener.
     */
    void getFeaturesAsync(String messageId, IServiceFeaturesListener serviceFeaturesListener) throws RemoteException;

    void saveAsyncOperation(String messageId, Operation operation, IServiceResultListener serviceResultListener) throws RemoteException;

    void getAsyncOperations(String messageId, OperationQueryParameters parameters, IServiceGetOperationsListener serviceGetOperationsListener) throws RemoteException;

    void getAsyncAgregatedOpperations(String messageId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException;

    void cancelAsyncOperation(String messageId, OperationCancelation operationCancelation, IServiceCancelOperationListener serviceCancelOperationListener) throws RemoteException;

    void getAsyncParameters(String messageId, IServiceGetParametersListener serviceGetParametersListener) throws RemoteException;

    void getAsyncParameter(String messageId, String amId, IServiceGetParameterListener serviceGetParameterListener) throws RemoteException;

    void updateAsyncParameter(String messageId, String amId, String value, IServiceResultListener serviceResultListener) throws RemoteException;

    void getAsyncGeneralInformation(String messageId, IServiceGetGeneralInformationListener serviceGetGeneralInformationListener) throws RemoteException;

    void getAsyncStatus(String messageId, IServiceGetStatusListener serviceGetStatusListener) throws RemoteException;

    /**
     * parameters crosses as a typed array, so a null array arrives as null and element order is
     * kept.
     */
    void updateAsyncParameters(String messageId, Parameter[] parameters, IServiceResultListener serviceResultListener) throws RemoteException;

    /**
     * Like getToken, this takes nothing but the listener binder.
     */
    void getAsyncGpsCoordinates(IServiceGetGpsCoordinatesListener serviceGetGpsCoordinatesListener) throws RemoteException;

    /**
     * Same as saveAsyncOperation plus questionId, which is written between the Operation block and
     * the listener.
     */
    void saveAsyncOperationWithQuestion(String messageId, Operation operation, String questionId, IServiceResultListener serviceResultListener) throws RemoteException;

    /**
     * Uses OperationQueryStatistics rather than OperationQueryParameters as its query type.
     */
    void getAsyncOperationStatistics(String messageId, OperationQueryStatistics parameters, IServiceGetOperationsStatisticsListener listener) throws RemoteException;

    /**
     * historicalOrderId is written right after messageId, ahead of the parameters marker.
     */
    void getAsyncAgregatedOpperationsOffset(String messageId, String historicalOrderId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException;

    /**
     * Here amId is an int, whereas the parameter calls pass amId as a string. The boolean result
     * travels as an int, 1 or 0.
     */
    boolean changeServiceTypeWhenExpired(String messageId, int amId, String amValue, int issueType) throws RemoteException;

    VersionInfo getVersionInfo() throws RemoteException;

    void checkPaymentStatus(String messageId, IServiceResultListener serviceResultListener) throws RemoteException;

    /**
     * Returns a string read with readString. A null written by the service reaches the caller as
     * null.
     */
    String getCurrentOID() throws RemoteException;

    void cleanCurrentOID() throws RemoteException;

    /**
     * Sends one string and returns a boolean encoded in the reply as 1 or 0.
     */
    boolean setHostName(String hostname) throws RemoteException;

    void getAsyncGeneralInformationComplete(String messageId, IServiceGetGeneralInformationCompleteListener serviceGetGeneralInformationCompleteListener) throws RemoteException;

    /**
     * Nullable parcelable result, using the same 1/0 framing as getVersionInfo.
     */
    SimData getSimData()  throws RemoteException;

    /**
     * Receiving end of the contract. A concrete subclass implements the interface methods, and
     * this class turns incoming transactions into calls on them. It registers itself under
     * DESCRIPTOR so that a same-process asInterface call gets this object back instead of a proxy.
     */
    abstract class Stub extends Binder implements IClientAidlInterface {

        /**
         * Interface token written first in every request and checked by enforceInterface before
         * any argument is read. The proxies write the same string inline, so both copies must
         * change together or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.selnedex.agoramarketsdk.IClientAidlInterface";
        /**
         * Transaction codes. Each one must be identical on the calling and the receiving side and
         * unique within this interface. The numbering does not follow declaration order;
         * getInAppPurchases is 9 although it is declared second. Changing an existing number
         * breaks any peer that still sends the old value.
         */
        static final int TRANSACTION_getGeneralInformation = 1;
        static final int TRANSACTION_getStatus = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_activate = 4;
        static final int TRANSACTION_activateFeature = 5;
        static final int TRANSACTION_deactivateFeature = 6;
        static final int TRANSACTION_authenticateAdm = 7;
        static final int TRANSACTION_setFeatureStatus = 8;
        static final int TRANSACTION_getInAppPurchases = 9;
        static final int TRANSACTION_getAvailablePaymentServices = 10;
        static final int TRANSACTION_processPayment = 11;
        static final int TRANSACTION_getParameters = 12;
        static final int TRANSACTION_getParameter = 13;
        static final int TRANSACTION_updateParameter = 14;
        static final int TRANSACTION_getFeatures = 15;
        static final int TRANSACTION_setFeature = 16;
        static final int TRANSACTION_saveOperation = 17;
        static final int TRANSACTION_getOperations = 18;
        static final int TRANSACTION_getAgregatedOpperations = 19;
        static final int TRANSACTION_cancelOperation = 20;
        static final int TRANSACTION_getPaymentServiceAvailable = 21;
        /**
         * Codes 22 through 41 are exactly the calls that pass a callback binder, read on the stub
         * side with readStrongBinder.
         */
        static final int TRANSACTION_startAsync = 22;
        static final int TRANSACTION_activateAsync = 23;
        static final int TRANSACTION_activateAsyncFeature = 24;
        static final int TRANSACTION_deactivateAsyncFeature = 25;
        static final int TRANSACTION_getToken = 26;
        static final int TRANSACTION_getFeaturesAsync  = 27;
        static final int TRANSACTION_saveAsyncOperation = 28;
        static final int TRANSACTION_getAsyncOperations = 29;
        static final int TRANSACTION_getAsyncAgregatedOpperations = 30;
        static final int TRANSACTION_cancelAsyncOperation = 31;
        static final int TRANSACTION_getAsyncParameters = 32;
        static final int TRANSACTION_getAsyncParameter = 33;
        static final int TRANSACTION_updateAsyncParameter = 34;
        static final int TRANSACTION_getAsyncGeneralInformation = 35;
        static final int TRANSACTION_getAsyncStatus = 36;
        static final int TRANSACTION_updateAsyncParameters = 37;
        static final int TRANSACTION_getAsyncGpsCoordinates = 38;
        static final int TRANSACTION_saveAsyncOperationWithQuestion = 39;
        static final int TRANSACTION_getAsyncOperationStatistics = 40;
        static final int TRANSACTION_getAsyncAgregatedOpperationsOffset = 41;
        /**
         * Codes 42 through 49 mix blocking calls with two listener calls, 44 and 48.
         */
        static final int TRANSACTION_changeServiceTypeWhenExpired = 42;
        static final int TRANSACTION_getVersionInfo = 43;
        static final int TRANSACTION_checkPaymentStatus = 44;
        static final int TRANSACTION_getCurrentOID = 45;
        static final int TRANSACTION_cleanCurrentOID = 46;
        static final int TRANSACTION_setHostName = 47;
        static final int TRANSACTION_getAsyncGeneralInformationComplete = 48;
        static final int TRANSACTION_getSimData = 49;

        public Stub()
        {
            // attachInterface records this object and DESCRIPTOR so that queryLocalInterface on
            // this binder returns it. Without it, asInterface in the same process would wrap the
            // stub in a proxy and parcel every call.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder is local
         * and implements this interface, and otherwise a new ClientAidlProxy. Each call with a
         * remote binder therefore allocates a fresh proxy; with a local one, calls run directly
         * and arguments are not parcelled.
         */
        public static IClientAidlInterface asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            // queryLocalInterface returns the object registered by attachInterface only when the
            // binder lives in this process and the descriptor matches, and null otherwise.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IClientAidlInterface)
                return (IClientAidlInterface) iin;
            return new IClientAidlInterface.Stub.ClientAidlProxy(obj);
        }

        /**
         * Returns what setDefaultImpl registered, or what was assigned directly to
         * ClientAidlProxy.defaultImpl; it is null until either happens.
         */
        public static IClientAidlInterface getDefaultImpl()
        {
            return ClientAidlProxy.defaultImpl;
        }

        /**
         * Registers the fallback at most once. It returns true only when none was set and impl is
         * non-null; otherwise it changes nothing and returns false. Example: setDefaultImpl(a)
         * returns true, a later setDefaultImpl(b) returns false, and a stays registered;
         * setDefaultImpl(null) always returns false.
         */
        public static boolean setDefaultImpl(IClientAidlInterface impl)
        {
            if (ClientAidlProxy.defaultImpl == null && impl != null) {
                ClientAidlProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * A Stub is itself the binder that gets published to callers.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Decodes one incoming call. For each known code it checks the token and reads the
         * arguments in exactly the order the proxy wrote them. It then calls the subclass method,
         * writes the no-exception header followed by the result, and returns true to tell Binder
         * the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query by writing DESCRIPTOR to the reply, with no token
                // check and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getGeneralInformation: {

                    // enforceInterface throws SecurityException when the leading token is not
                    // DESCRIPTOR. A request meant for another interface that happens to use code 1
                    // is therefore rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    GeneralInformationResponse r = getGeneralInformation(data.readString());
                    // The header must precede the result, because the proxy calls readException
                    // before reading anything else.
                    reply.writeNoException();
                    // A nullable parcelable is framed by an int marker: 1 followed by the object,
                    // or 0 alone for null. The proxy reads the marker to decide whether to call
                    // CREATOR at all.
                    if (r != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value; what
                        // the model type does with that flag depends on its writeToParcel.
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getStatus: {

                    data.enforceInterface(DESCRIPTOR);
                    // Same shape as getGeneralInformation: one string in, one nullable parcelable
                    // out.
                    StatusResponse r = getStatus(data.readString());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_start: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId is the only argument; the BasicResponse result uses the 1/0
                    // marker.
                    BasicResponse r = start(data.readString());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_activate: {

                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray returns null when the proxy wrote a null array, so activate
                    // can receive null. It reads the string first and the array second, matching
                    // the write order.
                    BasicResponse r = activate(data.readString(), data.createIntArray());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_activateFeature: {

                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read positionally, string first and then int, mirroring
                    // activateFeature in the proxy.
                    BasicResponse r = activateFeature(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_deactivateFeature: {

                    data.enforceInterface(DESCRIPTOR);
                    // Identical framing to activateFeature; only the code and the method called
                    // differ.
                    BasicResponse r = deactivateFeature(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_authenticateAdm: {

                    data.enforceInterface(DESCRIPTOR);
                    // There is no result to write, so only the no-exception header goes back.
                    authenticateAdm();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFeatureStatus: {

                    data.enforceInterface(DESCRIPTOR);
                    // Void call with no arguments, framed like authenticateAdm.
                    setFeatureStatus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInAppPurchases: {

                    data.enforceInterface(DESCRIPTOR);
                    List<InAppPurchase> r = getInAppPurchases(data.readString());
                    reply.writeNoException();
                    // writeTypedList writes a null list as length -1, which createTypedArrayList
                    // on the proxy side turns back into null; an empty list is written as length
                    // 0.
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_getAvailablePaymentServices: {

                    data.enforceInterface(DESCRIPTOR);
                    List<PaymentService> r = getAvailablePaymentServices(data.readString());
                    reply.writeNoException();
                    // Same typed-list framing as getInAppPurchases, for PaymentService elements.
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_processPayment: {

                    data.enforceInterface(DESCRIPTOR);
                    // The payment service id is read as a raw int after messageId.
                    PurchaseOrder r = processPayment(data.readString(), data.readInt());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getParameters: {

                    data.enforceInterface(DESCRIPTOR);
                    List<Parameter> r = getParameters(data.readString());
                    reply.writeNoException();
                    // A null or empty list is framed as in getInAppPurchases.
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_getParameter: {

                    data.enforceInterface(DESCRIPTOR);
                    // Two strings in order, messageId and then amId.
                    Parameter r = getParameter(data.readString(), data.readString());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateParameter: {

                    data.enforceInterface(DESCRIPTOR);
                    // Three strings in order: messageId, amId, value.
                    BasicResponse r = updateParameter(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getFeatures: {

                    data.enforceInterface(DESCRIPTOR);
                    List<ActiveFeature> r = getFeatures(data.readString());
                    reply.writeNoException();
                    // List result with typed-list framing; elements are ActiveFeature.
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_setFeature: {

                    data.enforceInterface(DESCRIPTOR);
                    // setFeature takes no arguments but still checks the token and returns a
                    // nullable result.
                    BasicResponse r = setFeature();
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_saveOperation: {

                    data.enforceInterface(DESCRIPTOR);
                    // A 0 marker yields null without touching CREATOR. Otherwise Operation.CREATOR
                    // reads the object from the current position, so its readers must consume
                    // exactly what writeToParcel wrote, or messageId-independent fields that
                    // follow would be misread.
                    BasicResponse r = saveOperation(data.readString(), 0 != data.readInt() ? Operation.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getOperations: {

                    data.enforceInterface(DESCRIPTOR);
                    // The query object is optional and uses the same 1/0 marker as the Operation
                    // argument of saveOperation.
                    OperationsResponse r = getOperations(data.readString(), 0 != data.readInt() ? OperationQueryParameters.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAgregatedOpperations: {

                    data.enforceInterface(DESCRIPTOR);
                    // Reads the same arguments as getOperations but returns an
                    // AggregatedOperationsResponse.
                    AggregatedOperationsResponse r = getAgregatedOpperations(data.readString(), 0 != data.readInt() ? OperationQueryParameters.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_cancelOperation: {

                    data.enforceInterface(DESCRIPTOR);
                    // Takes a nullable OperationCancelation and, because it returns a list,
                    // answers with typed-list framing rather than the marker.
                    List<ApplicationOperationDto> r = cancelOperation(data.readString(), 0 != data.readInt() ? OperationCancelation.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_getPaymentServiceAvailable: {

                    data.enforceInterface(DESCRIPTOR);
                    // No arguments, no result.
                    getPaymentServiceAvailable();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startAsync: {

                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder, and
                    // IServiceResultListener.Stub.asInterface converts it into a callable object.
                    // The reply is written only after startAsync returns, so the caller stays
                    // blocked until then.
                    startAsync(data.readString(), data.readString(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activateAsync: {

                    data.enforceInterface(DESCRIPTOR);
                    // Reads messageId, then the int array, then the listener binder; this is the
                    // asynchronous form of activate.
                    activateAsync(data.readString(), data.createIntArray(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activateAsyncFeature: {

                    data.enforceInterface(DESCRIPTOR);
                    // Reads string, int and listener binder in that order.
                    activateAsyncFeature(data.readString(), data.readInt(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deactivateAsyncFeature: {

                    data.enforceInterface(DESCRIPTOR);
                    // Same order as activateAsyncFeature: messageId, the feature int, then the
                    // listener.
                    deactivateAsyncFeature(data.readString(), data.readInt(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getToken: {

                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is the only argument.
                    getToken(IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFeaturesAsync : {

                    data.enforceInterface(DESCRIPTOR);
                    // The binder is converted with IServiceFeaturesListener, the type the proxy's
                    // getFeaturesAsync sends.
                    getFeaturesAsync(data.readString(), IServiceFeaturesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveAsyncOperation: {

                    data.enforceInterface(DESCRIPTOR);
                    // The Operation marker and object come before the listener binder, as in the
                    // proxy.
                    saveAsyncOperation(data.readString(), 0 != data.readInt() ? Operation.CREATOR.createFromParcel(data) : null, IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncOperations: {

                    data.enforceInterface(DESCRIPTOR);
                    // Reads the optional query and then an IServiceGetOperationsListener binder.
                    getAsyncOperations(data.readString(), 0 != data.readInt() ? OperationQueryParameters.CREATOR.createFromParcel(data) : null, IServiceGetOperationsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncAgregatedOpperations: {

                    data.enforceInterface(DESCRIPTOR);
                    // Same arguments as getAsyncOperations but a different listener type.
                    getAsyncAgregatedOpperations(data.readString(), 0 != data.readInt() ? OperationQueryParameters.CREATOR.createFromParcel(data) : null, IServiceGetAgregatedOperationsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAsyncOperation: {

                    data.enforceInterface(DESCRIPTOR);
                    // The optional cancellation object precedes the
                    // IServiceCancelOperationListener binder.
                    cancelAsyncOperation(data.readString(), 0 != data.readInt() ? OperationCancelation.CREATOR.createFromParcel(data) : null, IServiceCancelOperationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncParameters: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId followed by an IServiceGetParametersListener binder.
                    getAsyncParameters(data.readString(), IServiceGetParametersListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncParameter: {

                    data.enforceInterface(DESCRIPTOR);
                    // Two strings and then an IServiceGetParameterListener binder.
                    getAsyncParameter(data.readString(), data.readString(), IServiceGetParameterListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAsyncParameter: {

                    data.enforceInterface(DESCRIPTOR);
                    // Three strings and then the listener; this is the asynchronous form of
                    // updateParameter.
                    updateAsyncParameter(data.readString(), data.readString(), data.readString(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncGeneralInformation: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId followed by an IServiceGetGeneralInformationListener binder.
                    getAsyncGeneralInformation(data.readString(), IServiceGetGeneralInformationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncStatus: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId followed by an IServiceGetStatusListener binder.
                    getAsyncStatus(data.readString(), IServiceGetStatusListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAsyncParameters: {

                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray pairs with the proxy's writeTypedArray: it reads the
                    // length, gives null for -1, and builds each element with Parameter.CREATOR.
                    updateAsyncParameters(data.readString(),data.createTypedArray(Parameter.CREATOR), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncGpsCoordinates : {

                    data.enforceInterface(DESCRIPTOR);
                    // No messageId is sent; the listener binder is the only argument.
                    getAsyncGpsCoordinates(IServiceGetGpsCoordinatesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveAsyncOperationWithQuestion: {

                    data.enforceInterface(DESCRIPTOR);
                    // questionId sits between the Operation block and the listener, so it is read
                    // after the marker and any object.
                    saveAsyncOperationWithQuestion(data.readString(), 0 != data.readInt() ? Operation.CREATOR.createFromParcel(data) : null, data.readString(), IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncOperationStatistics: {

                    data.enforceInterface(DESCRIPTOR);
                    // Uses OperationQueryStatistics.CREATOR. Reading with another type's CREATOR
                    // would misread every field that follows, including the listener binder.
                    getAsyncOperationStatistics(data.readString(), 0 != data.readInt() ? OperationQueryStatistics.CREATOR.createFromParcel(data) : null, IServiceGetOperationsStatisticsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncAgregatedOpperationsOffset: {

                    data.enforceInterface(DESCRIPTOR);
                    // Two strings, then the parameters marker and object, then the listener
                    // binder.
                    getAsyncAgregatedOpperationsOffset(data.readString(), data.readString(), 0 != data.readInt() ? OperationQueryParameters.CREATOR.createFromParcel(data) : null, IServiceGetAgregatedOperationsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAsyncGeneralInformationComplete: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId followed by an IServiceGetGeneralInformationCompleteListener
                    // binder; this case is placed here in the switch although its code is 48.
                    getAsyncGeneralInformationComplete(data.readString(), IServiceGetGeneralInformationCompleteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_changeServiceTypeWhenExpired: {

                    data.enforceInterface(DESCRIPTOR);
                    // Reads string, int, string and int in that order. The boolean is written as 1
                    // or 0 because the reply carries it as an int.
                    boolean r = changeServiceTypeWhenExpired(data.readString(), data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVersionInfo: {

                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the nullable VersionInfo uses the 1/0 marker.
                    VersionInfo r = getVersionInfo();
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_checkPaymentStatus: {

                    data.enforceInterface(DESCRIPTOR);
                    // messageId followed by an IServiceResultListener binder.
                    checkPaymentStatus(data.readString(), IServiceResultListener.Stub.asInterface( data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getCurrentOID: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeString can carry null, so a null OID reaches the caller as null.
                    String r = getCurrentOID();
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }

                case TRANSACTION_cleanCurrentOID:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result.
                    cleanCurrentOID();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setHostName:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // One string in; the boolean out is encoded as 1 or 0.
                    boolean r = setHostName(data.readString());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getSimData: {

                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the nullable SimData uses the 1/0 marker.
                    SimData r = getSimData();
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }

            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for the rest. A false result makes the proxy's transact
            // return false, which triggers the default-implementation fallback.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Calling end for a binder in another process. Each method obtains two pooled Parcels and
         * writes the token and arguments. It calls transact with flags 0, so the thread waits for
         * the reply, then reads the exception header and result. Both Parcels are recycled in
         * finally.
         */
        public static class ClientAidlProxy implements IClientAidlInterface
        {
            /**
             * Binder of the service. Every call is sent through it, and asBinder hands it out.
             */
            private IBinder remote;
            /**
             * Fallback shared by every proxy in the process. It is used only when transact returns
             * false, that is when the remote end did not handle the code. setDefaultImpl writes it
             * once, but as a public field it can also be assigned directly.
             */
            public static IClientAidlInterface defaultImpl;

            public ClientAidlProxy(IBinder remote){
                this.remote = remote;
            }

            /**
             * Returns the remote binder, not this proxy, so passing the proxy on sends the
             * service's binder.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Blocking call that returns the service's GeneralInformationResponse, or null when
             * the reply carries a 0 marker.
             */
            public GeneralInformationResponse getGeneralInformation(String messageId) throws RemoteException {
                GeneralInformationResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must equal DESCRIPTOR, which enforceInterface on the other side checks
                    // first.
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // transact returns false when the remote onTransact did not handle the code.
                    // Only then, and only with a registered fallback, is the call rerouted to the
                    // default implementation with the same arguments; in every other case the
                    // reply is read below.
                    if (!this.remote.transact(TRANSACTION_getGeneralInformation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getGeneralInformation(messageId);
                    }
                    // readException rethrows an exception that the remote side wrote into the
                    // reply in place of the no-exception header, so no result is read after a
                    // remote failure.
                    _reply.readException();
                    // Marker 0 means the service returned null. Any other value means a
                    // GeneralInformationResponse follows.
                    if (0 != _reply.readInt()) {
                        r = GeneralInformationResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }



            public List<InAppPurchase> getInAppPurchases(String messageId) throws RemoteException {
                List<InAppPurchase> r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    if (!this.remote.transact(TRANSACTION_getInAppPurchases, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getInAppPurchases(messageId);
                    }
                    _reply.readException();
                    // createTypedArrayList reads the length written by writeTypedList. Example: -1
                    // gives null, 0 gives an empty list, and 3 gives three elements each built
                    // with InAppPurchase.CREATOR.
                    r = _reply.createTypedArrayList(InAppPurchase.CREATOR);
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }



            public StatusResponse getStatus(String messageId) throws RemoteException {
                StatusResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same fallback test as getGeneralInformation, with code 2.
                    if (!this.remote.transact(TRANSACTION_getStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStatus(messageId);
                    }
                    _reply.readException();
                    // 0 gives null; otherwise StatusResponse.CREATOR reads the object.
                    if (0 != _reply.readInt()) {
                        r = StatusResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }



            public BasicResponse start(String messageId) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Code 3; the fallback receives the same messageId.
                    if (!this.remote.transact(TRANSACTION_start, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().start(messageId);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse activate(String messageId, int[] features) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // writeIntArray writes the length and then the values, or -1 for null; the
                    // stub's createIntArray reverses this. Example: {3, 5} is written as 2, 3, 5.
                    _data.writeIntArray(features);
                    if (!this.remote.transact(TRANSACTION_activate, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's array variable itself, not a copy
                        // read back from the Parcel.
                        return Stub.getDefaultImpl().activate(messageId, features);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse activateFeature(String messageId, int feature) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The feature int follows messageId, the order activateFeature on the stub
                    // side reads.
                    _data.writeInt(feature);
                    if (!this.remote.transact(TRANSACTION_activateFeature, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().activateFeature(messageId, feature);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse deactivateFeature(String messageId, int feature) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeInt(feature);
                    // Same framing as activateFeature under code 6.
                    if (!this.remote.transact(TRANSACTION_deactivateFeature, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deactivateFeature(messageId, feature);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void authenticateAdm() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // This is the negation of the test used by the result-returning methods. It
                    // reads the reply when the remote handled the code or no fallback exists, and
                    // delegates otherwise; both forms choose the same branch in all four
                    // combinations.
                    if (this.remote.transact(TRANSACTION_authenticateAdm, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().authenticateAdm();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setFeatureStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // Same negated test as authenticateAdm, with code 8.
                    if (this.remote.transact(TRANSACTION_setFeatureStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().setFeatureStatus();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<PaymentService> getAvailablePaymentServices(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Reads the reply on the same condition as authenticateAdm and builds the list
                    // with PaymentService.CREATOR after the exception header.
                    if (this.remote.transact(TRANSACTION_getAvailablePaymentServices, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createTypedArrayList(PaymentService.CREATOR);
                    }
                    return Stub.getDefaultImpl().getAvailablePaymentServices(messageId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public PurchaseOrder processPayment(String messageId, int paymentServiceId) throws RemoteException {
                PurchaseOrder r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The payment service id is written after messageId.
                    _data.writeInt(paymentServiceId);
                    if (!this.remote.transact(TRANSACTION_processPayment, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().processPayment(messageId, paymentServiceId);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = PurchaseOrder.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<Parameter> getParameters(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    if (this.remote.transact(TRANSACTION_getParameters, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // A null, empty or filled list is decoded as in getInAppPurchases.
                        return _reply.createTypedArrayList(Parameter.CREATOR);
                    }
                    return Stub.getDefaultImpl().getParameters(messageId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Parameter getParameter(String messageId, String amId) throws RemoteException {
                Parameter r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // messageId and then amId; the stub reads two strings in the same order.
                    _data.writeString(amId);
                    if (!this.remote.transact(TRANSACTION_getParameter, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getParameter(messageId, amId);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = Parameter.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse updateParameter(String messageId, String amId, String value) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeString(amId);
                    // value is the third string and must stay third to match the stub.
                    _data.writeString(value);
                    if (!this.remote.transact(TRANSACTION_updateParameter, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateParameter(messageId, amId, value);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<ActiveFeature> getFeatures(String messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    if (this.remote.transact(TRANSACTION_getFeatures, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Elements are built with ActiveFeature.CREATOR.
                        return _reply.createTypedArrayList(ActiveFeature.CREATOR);
                    }
                    return Stub.getDefaultImpl().getFeatures(messageId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse setFeature() throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // Only the token is sent; the result is nullable.
                    if (!this.remote.transact(TRANSACTION_setFeature, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setFeature();
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public BasicResponse saveOperation(String messageId, Operation operation) throws RemoteException {
                BasicResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Writes 1 and the object, or 0 alone for null, matching the stub's 0 !=
                    // readInt() test. The flags are 0 here because an argument is not a return
                    // value.
                    if (operation != null) {
                        _data.writeInt(1);
                        operation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(TRANSACTION_saveOperation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // On fallback the caller's operation object is passed as is, including
                        // null.
                        return Stub.getDefaultImpl().saveOperation(messageId, operation);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = BasicResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public OperationsResponse getOperations(String messageId, OperationQueryParameters parameters) throws RemoteException {
                OperationsResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same 1/0 framing for the optional query object.
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(TRANSACTION_getOperations, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOperations(messageId, parameters);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = OperationsResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public AggregatedOperationsResponse getAgregatedOpperations(String messageId, OperationQueryParameters parameters) throws RemoteException {
                AggregatedOperationsResponse r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Framing identical to getOperations; only the code and the result type
                    // differ.
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(TRANSACTION_getAgregatedOpperations, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAgregatedOpperations(messageId, parameters);
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = AggregatedOperationsResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<ApplicationOperationDto> cancelOperation(String messageId, OperationCancelation operationCancelation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The optional cancellation object is framed with the 1/0 marker.
                    if (operationCancelation != null) {
                        _data.writeInt(1);
                        operationCancelation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.remote.transact(TRANSACTION_cancelOperation, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The result list is decoded with ApplicationOperationDto.CREATOR.
                        return _reply.createTypedArrayList(ApplicationOperationDto.CREATOR);
                    }
                    return Stub.getDefaultImpl().cancelOperation(messageId, operationCancelation);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getPaymentServiceAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // Void call: reads only the exception header.
                    if (this.remote.transact(TRANSACTION_getPaymentServiceAvailable, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getPaymentServiceAvailable();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startAsync(String messageId, String calleeId, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeString(calleeId);
                    // A null listener is sent as a null binder. A non-null one is sent as its
                    // binder so the service can call back into this process.
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // Flags 0 make this a blocking call even though the method is named Async. It
                    // returns once the service's startAsync has returned, and any later result
                    // travels through the listener.
                    if (this.remote.transact(TRANSACTION_startAsync, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().startAsync(messageId, calleeId, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void activateAsync(String messageId, int[] features, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The array goes between messageId and the listener, as in activate.
                    _data.writeIntArray(features);
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_activateAsync, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().activateAsync(messageId, features, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void activateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The feature int is written before the listener binder.
                    _data.writeInt(feature);
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_activateAsyncFeature, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().activateAsyncFeature(messageId, feature, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deactivateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same order as activateAsyncFeature under code 25.
                    _data.writeInt(feature);
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_deactivateAsyncFeature, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().deactivateAsyncFeature(messageId, feature, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getToken(IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // Single-expression form of the null-listener handling used in startAsync.
                    _data.writeStrongBinder(serviceResultListener != null ? serviceResultListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getToken, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getToken(serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getFeaturesAsync(String messageId, IServiceFeaturesListener serviceFeaturesListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same null handling for an IServiceFeaturesListener.
                    _data.writeStrongBinder(serviceFeaturesListener != null ? serviceFeaturesListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getFeaturesAsync, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getFeaturesAsync(messageId, serviceFeaturesListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void saveAsyncOperation(String messageId, Operation operation, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The Operation block must be written before the listener, the order the stub
                    // reads.
                    if (operation != null) {
                        _data.writeInt(1);
                        operation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_saveAsyncOperation, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().saveAsyncOperation(messageId, operation, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncOperations(String messageId, OperationQueryParameters parameters, IServiceGetOperationsListener serviceGetOperationsListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Optional query framed with the 1/0 marker, followed by the listener binder.
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (serviceGetOperationsListener != null) {
                        iBinder = serviceGetOperationsListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_getAsyncOperations, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncOperations(messageId, parameters, serviceGetOperationsListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncAgregatedOpperations(String messageId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same framing as getAsyncOperations under code 30, with an
                    // aggregated-operations listener.
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (serviceGetAgregatedOperationsListener != null) {
                        iBinder = serviceGetAgregatedOperationsListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_getAsyncAgregatedOpperations, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncAgregatedOpperations(messageId, parameters, serviceGetAgregatedOperationsListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancelAsyncOperation(String messageId, OperationCancelation operationCancelation, IServiceCancelOperationListener serviceCancelOperationListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Optional cancellation framed with the 1/0 marker ahead of the listener.
                    if (operationCancelation != null) {
                        _data.writeInt(1);
                        operationCancelation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = null;
                    if (serviceCancelOperationListener != null) {
                        iBinder = serviceCancelOperationListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_cancelAsyncOperation, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().cancelAsyncOperation(messageId, operationCancelation, serviceCancelOperationListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncParameters(String messageId, IServiceGetParametersListener serviceGetParametersListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // messageId followed by the listener binder, or null.
                    _data.writeStrongBinder(serviceGetParametersListener != null ? serviceGetParametersListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncParameters, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncParameters(messageId, serviceGetParametersListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncParameter(String messageId, String amId, IServiceGetParameterListener serviceGetParameterListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeString(amId);
                    // amId is written after messageId and before the listener.
                    _data.writeStrongBinder(serviceGetParameterListener != null ? serviceGetParameterListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncParameter, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncParameter(messageId, amId, serviceGetParameterListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateAsyncParameter(String messageId, String amId, String value, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeString(amId);
                    // value comes third, matching updateParameter.
                    _data.writeString(value);
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_updateAsyncParameter, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().updateAsyncParameter(messageId, amId, value, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncGeneralInformation(String messageId, IServiceGetGeneralInformationListener serviceGetGeneralInformationListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // One string and a listener binder.
                    _data.writeStrongBinder(serviceGetGeneralInformationListener != null ? serviceGetGeneralInformationListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncGeneralInformation, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncGeneralInformation(messageId, serviceGetGeneralInformationListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncGeneralInformationComplete(String messageId, IServiceGetGeneralInformationCompleteListener serviceGetGeneralInformationCompleteListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // Same two-field framing as getAsyncGeneralInformation, under code 48.
                    _data.writeStrongBinder(serviceGetGeneralInformationCompleteListener != null ? serviceGetGeneralInformationCompleteListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncGeneralInformationComplete, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncGeneralInformationComplete(messageId, serviceGetGeneralInformationCompleteListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncStatus(String messageId, IServiceGetStatusListener serviceGetStatusListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // One string and a listener binder, under code 36.
                    _data.writeStrongBinder(serviceGetStatusListener != null ? serviceGetStatusListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncStatus(messageId, serviceGetStatusListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateAsyncParameters(String messageId, Parameter[] parameters, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // writeTypedArray with flags 0 writes the length, or -1 for null, and then
                    // each element. The stub rebuilds the array with Parameter.CREATOR.
                    _data.writeTypedArray(parameters, 0);
                    IBinder iBinder = null;
                    if (serviceResultListener != null) {
                        iBinder = serviceResultListener.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    if (this.remote.transact(TRANSACTION_updateAsyncParameters, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().updateAsyncParameters(messageId, parameters, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncGpsCoordinates(IServiceGetGpsCoordinatesListener serviceGetGpsCoordinatesListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // The listener binder is the only field after the token.
                    _data.writeStrongBinder(serviceGetGpsCoordinatesListener != null ? serviceGetGpsCoordinatesListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncGpsCoordinates, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncGpsCoordinates(serviceGetGpsCoordinatesListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void saveAsyncOperationWithQuestion(String messageId, Operation operation, String questionId, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    if (operation != null) {
                        _data.writeInt(1);
                        operation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // questionId is written after the Operation block and before the listener,
                    // matching the stub's read order.
                    _data.writeString(questionId);
                    _data.writeStrongBinder(serviceResultListener != null ? serviceResultListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_saveAsyncOperationWithQuestion, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().saveAsyncOperationWithQuestion(messageId, operation, questionId, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncOperationStatistics(String messageId, OperationQueryStatistics parameters, IServiceGetOperationsStatisticsListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // The statistics query uses the same 1/0 marker as the other optional objects.
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncOperationStatistics, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncOperationStatistics(messageId, parameters, listener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getAsyncAgregatedOpperationsOffset(String messageId, String historicalOrderId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // historicalOrderId follows messageId and precedes the parameters marker.
                    _data.writeString(historicalOrderId);
                    if (parameters != null) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(serviceGetAgregatedOperationsListener != null ? serviceGetAgregatedOperationsListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_getAsyncAgregatedOpperationsOffset, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().getAsyncAgregatedOpperationsOffset(messageId, historicalOrderId, parameters, serviceGetAgregatedOperationsListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean changeServiceTypeWhenExpired(String messageId, int amId, String amValue, int issueType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    _data.writeInt(amId);
                    _data.writeString(amValue);
                    // Write order is string, int, string, int; the stub reads the same four in
                    // that order.
                    _data.writeInt(issueType);
                    if (this.remote.transact(TRANSACTION_changeServiceTypeWhenExpired, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Any nonzero int is read as true; the stub writes 1 or 0.
                        return 0 != _reply.readInt();
                    }
                    return Stub.getDefaultImpl().changeServiceTypeWhenExpired(messageId, amId, amValue, issueType);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public VersionInfo getVersionInfo() throws RemoteException {
                VersionInfo r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // No arguments; falls back under the same rule as the other nullable results.
                    if (!this.remote.transact(TRANSACTION_getVersionInfo, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersionInfo();
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = VersionInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void checkPaymentStatus(String messageId, IServiceResultListener serviceResultListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(messageId);
                    // messageId and the listener binder, under code 44.
                    _data.writeStrongBinder(serviceResultListener != null ? serviceResultListener.asBinder() : null);
                    if (this.remote.transact(TRANSACTION_checkPaymentStatus, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().checkPaymentStatus(messageId, serviceResultListener);
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getCurrentOID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    if (this.remote.transact(TRANSACTION_getCurrentOID, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // readString returns null if the service wrote null.
                        return _reply.readString();
                    }
                    return Stub.getDefaultImpl().getCurrentOID();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cleanCurrentOID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // No arguments and no result, under code 46.
                    if (this.remote.transact(TRANSACTION_cleanCurrentOID, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    } else {
                        Stub.getDefaultImpl().cleanCurrentOID();
                        return;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setHostName(String hostname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    _data.writeString(hostname);
                    // Sends the single string and reads back an int-encoded boolean.
                    if (this.remote.transact(TRANSACTION_setHostName, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Nonzero means true, as in changeServiceTypeWhenExpired.
                        return 0 != _reply.readInt();
                    }
                    return Stub.getDefaultImpl().setHostName(hostname);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public SimData getSimData() throws RemoteException {
                SimData r;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnedex.agoramarketsdk.IClientAidlInterface");
                    // No arguments; a 0 marker in the reply yields null.
                    if (!this.remote.transact(TRANSACTION_getSimData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSimData();
                    }
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        r = SimData.CREATOR.createFromParcel(_reply);
                    } else {
                        r = null;
                    }
                    return r;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Answers every method without doing any work: objects and lists come back as null, booleans
     * as false, and void methods return at once. Registering it with setDefaultImpl makes a proxy
     * whose remote end does not handle a code return these values.
     */
    class Default implements IClientAidlInterface {

        /**
         * Returns no binder, so an instance cannot be sent to another process.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * Callers going through the fallback must be prepared for null.
         */
        public GeneralInformationResponse getGeneralInformation(String messageId) throws RemoteException {
            return null;
        }

        /**
         * Null, not an empty list, so callers cannot tell it from a service that returned null.
         */
        public List<InAppPurchase> getInAppPurchases(String messageId) throws RemoteException {
            return null;
        }

        public StatusResponse getStatus(String messageId) throws RemoteException {
            return null;
        }

        public BasicResponse start(String messageId) throws RemoteException {
            return null;
        }

        /**
         * Returns null whatever features holds.
         */
        public BasicResponse activate(String messageId, int[] features) throws RemoteException {
            return null;
        }

        public BasicResponse activateFeature(String messageId, int featureId) throws RemoteException {
            return null;
        }

        public BasicResponse deactivateFeature(String messageId, int featureId) throws RemoteException {
            return null;
        }

        public void authenticateAdm() throws RemoteException {
        }

        public void setFeatureStatus() throws RemoteException {
        }

        /**
         * Null list, the same value the proxy decodes from a length of -1.
         */
        public List<PaymentService> getAvailablePaymentServices(String messageId) throws RemoteException {
            return null;
        }

        /**
         * No PurchaseOrder is produced.
         */
        public PurchaseOrder processPayment(String messageId, int paymentServiceId) throws RemoteException {
            return null;
        }

        public List<Parameter> getParameters(String messageId) throws RemoteException {
            return null;
        }

        public Parameter getParameter(String messageId, String amId) throws RemoteException {
            return null;
        }

        /**
         * Ignores all three strings.
         */
        public BasicResponse updateParameter(String messageId, String amId, String value) throws RemoteException {
            return null;
        }

        public List<ActiveFeature> getFeatures(String messageId) throws RemoteException {
            return null;
        }

        public BasicResponse setFeature() throws RemoteException {
            return null;
        }

        /**
         * The operation is discarded.
         */
        public BasicResponse saveOperation(String messageId, Operation operation) throws RemoteException {
            return null;
        }

        public OperationsResponse getOperations(String messageId, OperationQueryParameters parameters) throws RemoteException {
            return null;
        }

        public AggregatedOperationsResponse getAgregatedOpperations(String messageId, OperationQueryParameters parameters) throws RemoteException {
            return null;
        }

        /**
         * Null, the same result a remote null list produces.
         */
        public List<ApplicationOperationDto> cancelOperation(String messageId, OperationCancelation operationCancelation) throws RemoteException {
            return null;
        }

        public void getPaymentServiceAvailable() throws RemoteException {
        }

        /**
         * The listener is never called.
         */
        public void startAsync(String messageId, String calleeId, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void activateAsync(String messageId, int[] features, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void activateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void deactivateAsyncFeature(String messageId, int feature, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getToken(IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getFeaturesAsync(String messageId, IServiceFeaturesListener serviceFeaturesListener) throws RemoteException {
        }

        /**
         * Neither operation nor listener is touched.
         */
        public void saveAsyncOperation(String messageId, Operation operation, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getAsyncOperations(String messageId, OperationQueryParameters parameters, IServiceGetOperationsListener serviceGetOperationsListener) throws RemoteException {
        }

        public void getAsyncAgregatedOpperations(String messageId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException {
        }

        public void cancelAsyncOperation(String messageId, OperationCancelation operationCancelation, IServiceCancelOperationListener serviceCancelOperationListener) throws RemoteException {
        }

        public void getAsyncParameters(String messageId, IServiceGetParametersListener serviceGetParametersListener) throws RemoteException {
        }

        public void getAsyncParameter(String messageId, String amId, IServiceGetParameterListener serviceGetParameterListener) throws RemoteException {
        }

        public void updateAsyncParameter(String messageId, String amId, String value, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getAsyncGeneralInformation(String messageId, IServiceGetGeneralInformationListener serviceGetGeneralInformationListener) throws RemoteException {
        }

        public void getAsyncStatus(String messageId, IServiceGetStatusListener serviceGetStatusListener) throws RemoteException {
        }

        /**
         * The array is ignored and the listener is never called.
         */
        public void updateAsyncParameters(String messageId, Parameter[] parameters, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getAsyncGpsCoordinates(IServiceGetGpsCoordinatesListener serviceGetGpsCoordinatesListener) throws RemoteException {
        }

        public void saveAsyncOperationWithQuestion(String messageId, Operation operation, String questionId, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        public void getAsyncOperationStatistics(String messageId, OperationQueryStatistics parameters, IServiceGetOperationsStatisticsListener listener) throws RemoteException {
        }

        public void getAsyncAgregatedOpperationsOffset(String messageId, String historicalOrderId, OperationQueryParameters parameters, IServiceGetAgregatedOperationsListener serviceGetAgregatedOperationsListener) throws RemoteException {
        }

        /**
         * Returns false, the same value the proxy would decode from a 0 in the reply.
         */
        public boolean changeServiceTypeWhenExpired(String messageId, int amId, String amValue, int issueType) throws RemoteException {
            return false;
        }

        public VersionInfo getVersionInfo() throws RemoteException {
            return null;
        }

        public void checkPaymentStatus(String messageId, IServiceResultListener serviceResultListener) throws RemoteException {
        }

        /**
         * Null, which callers see the same way as a null OID from the service.
         */
        public String getCurrentOID() throws RemoteException {
            return null;
        }

        public void cleanCurrentOID() throws RemoteException {
        }

        /**
         * Always reports false.
         */
        public boolean setHostName(String hostname) throws RemoteException {
            return false;
        }

        /**
         * The listener is never called.
         */
        public void getAsyncGeneralInformationComplete(String messageId, IServiceGetGeneralInformationCompleteListener serviceGetGeneralInformationCompleteListener) throws RemoteException {
        }

        /**
         * Returns null, as a 0 marker in the reply would.
         */
        public SimData getSimData() throws RemoteException {
            return null;
        }
    }
}
