// Stand-in for the marketplace app (the app store / billing service the SDK binds to through
// IClientAidlInterface, action "com.selnedex.agoramarket.services.ClientService"), which is not on
// this machine. It answers as a store for a terminal that has not paid: sessions start, the status
// is "not activated" with no features, activations and payment checks are refused, no purchases,
// payment services or tokens. Parameters and operations are kept for the session like the store
// keeps them. Only a test may declare the subscription paid, through setPaidForTest.
package com.selnedex.agoramarketsdk.standin;

import android.os.RemoteException;

import com.selnedex.agoramarketsdk.IClientAidlInterface;
import com.selnedex.agoramarketsdk.IServiceCancelOperationListener;
import com.selnedex.agoramarketsdk.IServiceFeaturesListener;
import com.selnedex.agoramarketsdk.IServiceGetAgregatedOperationsListener;
import com.selnedex.agoramarketsdk.IServiceGetGeneralInformationCompleteListener;
import com.selnedex.agoramarketsdk.IServiceGetGeneralInformationListener;
import com.selnedex.agoramarketsdk.IServiceGetGpsCoordinatesListener;
import com.selnedex.agoramarketsdk.IServiceGetOperationsListener;
import com.selnedex.agoramarketsdk.IServiceGetOperationsStatisticsListener;
import com.selnedex.agoramarketsdk.IServiceGetParameterListener;
import com.selnedex.agoramarketsdk.IServiceGetParametersListener;
import com.selnedex.agoramarketsdk.IServiceGetStatusListener;
import com.selnedex.agoramarketsdk.IServiceResultListener;
import com.selnedex.agoramarketsdk.model.ActiveFeature;
import com.selnedex.agoramarketsdk.model.AggregatedOperationsResponse;
import com.selnedex.agoramarketsdk.model.ApplicationOperationDto;
import com.selnedex.agoramarketsdk.model.BasicResponse;
import com.selnedex.agoramarketsdk.model.Feature;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgoraMarketStandIn extends IClientAidlInterface.Stub {
    public static final String UNPAID = "subscription not paid";

    private static volatile boolean paid = false;

    /**
     * Test-only: a test's own call may declare the subscription paid (or unpaid again). Nothing in
     * the program calls it; without it the store answers unpaid.
     */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }

    private final Map<String, String> parameters = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Operation> operations = Collections.synchronizedList(new ArrayList<>());
    private String hostName = null;
    private String currentOID = null;

    private static BasicResponse refused() {
        return new BasicResponse(false, UNPAID);
    }

    private static BasicResponse answer(boolean ok) {
        return ok ? new BasicResponse(true, "") : refused();
    }

    public List<Operation> getSavedOperations() {
        synchronized (operations) {
            return new ArrayList<>(operations);
        }
    }

    // ------------------------------------------------------------ session and status

    @Override
    public BasicResponse start(String messageId) throws RemoteException {
        return new BasicResponse(true, "");
    }

    @Override
    public void startAsync(String messageId, String calleeId, IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(start(messageId));
    }

    @Override
    public StatusResponse getStatus(String messageId) throws RemoteException {
        return new StatusResponse(paid, new ArrayList<Feature>());
    }

    @Override
    public void getAsyncStatus(String messageId, IServiceGetStatusListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getStatus(messageId));
    }

    @Override
    public void authenticateAdm() throws RemoteException {
    }

    // ------------------------------------------------------------ activations and payments

    @Override
    public BasicResponse activate(String messageId, int[] features) throws RemoteException {
        return answer(paid);
    }

    @Override
    public BasicResponse activateFeature(String messageId, int featureId) throws RemoteException {
        return answer(paid);
    }

    @Override
    public BasicResponse deactivateFeature(String messageId, int featureId) throws RemoteException {
        return answer(paid);
    }

    @Override
    public void activateAsync(String messageId, int[] features, IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(activate(messageId, features));
    }

    @Override
    public void activateAsyncFeature(String messageId, int feature, IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(activateFeature(messageId, feature));
    }

    @Override
    public void deactivateAsyncFeature(String messageId, int feature, IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(deactivateFeature(messageId, feature));
    }

    @Override
    public void setFeatureStatus() throws RemoteException {
    }

    @Override
    public BasicResponse setFeature() throws RemoteException {
        return answer(paid);
    }

    @Override
    public List<ActiveFeature> getFeatures(String messageId) throws RemoteException {
        return new ArrayList<>();
    }

    @Override
    public void getFeaturesAsync(String messageId, IServiceFeaturesListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getFeatures(messageId));
    }

    /**
     * "0" is an unpaid order, "1" a paid one.
     */
    @Override
    public void checkPaymentStatus(String messageId, IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(new BasicResponse(paid, paid ? "1" : "0"));
    }

    @Override
    public List<PaymentService> getAvailablePaymentServices(String messageId) throws RemoteException {
        return new ArrayList<>();
    }

    @Override
    public void getPaymentServiceAvailable() throws RemoteException {
    }

    @Override
    public PurchaseOrder processPayment(String messageId, int paymentServiceId) throws RemoteException {
        return null;
    }

    @Override
    public List<InAppPurchase> getInAppPurchases(String messageId) throws RemoteException {
        return new ArrayList<>();
    }

    @Override
    public boolean changeServiceTypeWhenExpired(String messageId, int amId, String amValue, int issueType) throws RemoteException {
        return paid;
    }

    @Override
    public String getCurrentOID() throws RemoteException {
        return currentOID;
    }

    @Override
    public void cleanCurrentOID() throws RemoteException {
        currentOID = null;
    }

    @Override
    public void getToken(IServiceResultListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(refused());
    }

    // ------------------------------------------------------------ parameters

    @Override
    public List<Parameter> getParameters(String messageId) throws RemoteException {
        List<Parameter> result = new ArrayList<>();
        synchronized (parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet())
                result.add(new Parameter(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @Override
    public Parameter getParameter(String messageId, String amId) throws RemoteException {
        return new Parameter(amId, parameters.get(amId));
    }

    @Override
    public BasicResponse updateParameter(String messageId, String amId, String value) throws RemoteException {
        if (amId == null) return new BasicResponse(false, "no parameter");
        parameters.put(amId, value);
        return new BasicResponse(true, "");
    }

    @Override
    public void getAsyncParameters(String messageId, IServiceGetParametersListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getParameters(messageId));
    }

    @Override
    public void getAsyncParameter(String messageId, String amId, IServiceGetParameterListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getParameter(messageId, amId));
    }

    @Override
    public void updateAsyncParameter(String messageId, String amId, String value, IServiceResultListener listener) throws RemoteException {
        BasicResponse result = updateParameter(messageId, amId, value);
        if (listener != null) listener.sendResult(result);
    }

    @Override
    public void updateAsyncParameters(String messageId, Parameter[] values, IServiceResultListener listener) throws RemoteException {
        BasicResponse result = new BasicResponse(true, "");
        if (values != null) {
            for (Parameter parameter : values) {
                BasicResponse one = updateParameter(messageId, parameter.getKey(), parameter.getValue());
                if (!one.success) result = one;
            }
        }
        if (listener != null) listener.sendResult(result);
    }

    // ------------------------------------------------------------ operations

    @Override
    public BasicResponse saveOperation(String messageId, Operation operation) throws RemoteException {
        if (operation == null) return new BasicResponse(false, "no operation");
        operations.add(operation);
        return new BasicResponse(true, "");
    }

    @Override
    public void saveAsyncOperation(String messageId, Operation operation, IServiceResultListener listener) throws RemoteException {
        BasicResponse result = saveOperation(messageId, operation);
        if (listener != null) listener.sendResult(result);
    }

    @Override
    public void saveAsyncOperationWithQuestion(String messageId, Operation operation, String questionId, IServiceResultListener listener) throws RemoteException {
        BasicResponse result = saveOperation(messageId, operation);
        if (listener != null) listener.sendResult(result);
    }

    @Override
    public OperationsResponse getOperations(String messageId, OperationQueryParameters query) throws RemoteException {
        return null;
    }

    @Override
    public void getAsyncOperations(String messageId, OperationQueryParameters query, IServiceGetOperationsListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getOperations(messageId, query));
    }

    @Override
    public AggregatedOperationsResponse getAgregatedOpperations(String messageId, OperationQueryParameters query) throws RemoteException {
        return null;
    }

    @Override
    public void getAsyncAgregatedOpperations(String messageId, OperationQueryParameters query, IServiceGetAgregatedOperationsListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(new ArrayList<>());
    }

    @Override
    public void getAsyncAgregatedOpperationsOffset(String messageId, String historicalOrderId, OperationQueryParameters query, IServiceGetAgregatedOperationsListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(new ArrayList<>());
    }

    @Override
    public List<ApplicationOperationDto> cancelOperation(String messageId, OperationCancelation cancelation) throws RemoteException {
        return new ArrayList<>();
    }

    @Override
    public void cancelAsyncOperation(String messageId, OperationCancelation cancelation, IServiceCancelOperationListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(cancelOperation(messageId, cancelation));
    }

    @Override
    public void getAsyncOperationStatistics(String messageId, OperationQueryStatistics query, IServiceGetOperationsStatisticsListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(new ArrayList<>());
    }

    // ------------------------------------------------------------ terminal information

    @Override
    public GeneralInformationResponse getGeneralInformation(String messageId) throws RemoteException {
        return null;
    }

    @Override
    public void getAsyncGeneralInformation(String messageId, IServiceGetGeneralInformationListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(getGeneralInformation(messageId));
    }

    @Override
    public void getAsyncGeneralInformationComplete(String messageId, IServiceGetGeneralInformationCompleteListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(null);
    }

    @Override
    public void getAsyncGpsCoordinates(IServiceGetGpsCoordinatesListener listener) throws RemoteException {
        if (listener != null) listener.sendResult(null);
    }

    @Override
    public VersionInfo getVersionInfo() throws RemoteException {
        return null;
    }

    @Override
    public boolean setHostName(String hostname) throws RemoteException {
        hostName = hostname;
        return true;
    }

    public String getHostName() {
        return hostName;
    }

    @Override
    public SimData getSimData() throws RemoteException {
        return null;
    }
}
