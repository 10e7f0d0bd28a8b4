/*
 * Exposes a singleton facade through which a host app reaches a client service held by
 * AgoraSessionSDK. start hands session setup to AgoraSessionSDK and then stores apiKey and
 * context, which later calls read. Most methods check AgoraSessionSDK.isSessionActive and then
 * that clientService is non-null, and report either failure through the caller's listener with
 * ExceptionMessage text. When both hold, they forward apiKey and the arguments with a result
 * listener that wraps the caller's listener, so outcomes arrive through that wrapper rather than
 * as return values. A few methods return values directly instead, and payment processing runs
 * through a keep-alive request built on the stored context.
 */
package com.selnedex.agoramarketsdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import android.util.Log
import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ActivateFeatureListener
import com.selnedex.agoramarketsdk.interfaces.ActivationListener
import com.selnedex.agoramarketsdk.interfaces.AuthenticateAdmListener
import com.selnedex.agoramarketsdk.interfaces.CancelOperationListener
import com.selnedex.agoramarketsdk.interfaces.DeactivateFeatureListener
import com.selnedex.agoramarketsdk.interfaces.GeneralInformationCompleteListener
import com.selnedex.agoramarketsdk.interfaces.GeneralInformationListener
import com.selnedex.agoramarketsdk.interfaces.GetAggregatedOperationsListener
import com.selnedex.agoramarketsdk.interfaces.GetFeaturesListener
import com.selnedex.agoramarketsdk.interfaces.GetGpsCoordinatesListener
import com.selnedex.agoramarketsdk.interfaces.GetOperationsListener
import com.selnedex.agoramarketsdk.interfaces.GetOperationsStatisticsListener
import com.selnedex.agoramarketsdk.interfaces.GetStatusListener
import com.selnedex.agoramarketsdk.interfaces.GetTokenListener
import com.selnedex.agoramarketsdk.interfaces.ParameterListener
import com.selnedex.agoramarketsdk.interfaces.ParametersListener
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.interfaces.ReadyListener
import com.selnedex.agoramarketsdk.interfaces.SaveOperationListener
import com.selnedex.agoramarketsdk.interfaces.SetFeatureListener
import com.selnedex.agoramarketsdk.interfaces.StartSessionListener
import com.selnedex.agoramarketsdk.interfaces.UpdateParameterListener
import com.selnedex.agoramarketsdk.model.InAppPurchase
import com.selnedex.agoramarketsdk.model.Operation
import com.selnedex.agoramarketsdk.model.OperationCancelation
import com.selnedex.agoramarketsdk.model.OperationQueryParameters
import com.selnedex.agoramarketsdk.model.OperationQueryStatistics
import com.selnedex.agoramarketsdk.model.Parameter
import com.selnedex.agoramarketsdk.model.PaymentInformation
import com.selnedex.agoramarketsdk.model.PaymentService
import com.selnedex.agoramarketsdk.model.SimData
import com.selnedex.agoramarketsdk.model.VersionInfo
import com.selnedex.agoramarketsdk.model.enums.ExceptionMessage
import com.selnedex.agoramarketsdk.requests.KeepAliveRequest
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Lint's StaticFieldLeak warning is suppressed because this singleton keeps an Android Context in
 * a static field.
 */
@SuppressLint("StaticFieldLeak")
object AgoraClientSDK {

    /**
     * Empty until start returns without throwing; nearly every clientService call receives it as
     * its first argument.
     */
    internal var apiKey: String = ""

    /**
     * The fully qualified class name, used as the log tag by most methods here.
     */
    internal val TAG: String = AgoraClientSDK::class.java.name
    /**
     * Set by start or startNoRegisteredTerminal; processPayment and ensureClientService read it,
     * so calling either before one of those throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context

    /**
     * Calls the listener exactly once and synchronously: false without touching the service when
     * the session is inactive or clientService is null, otherwise true or false depending on
     * whether authenticateAdm throws.
     */
    fun authenticateAdm(authenticateAdmListener: AuthenticateAdmListener) {
        if (!AgoraSessionSDK.isSessionActive || AgoraSessionSDK.clientService == null)
            authenticateAdmListener.authenticationSuccess(false)
        else {
            // The try is an expression: whatever authenticateAdm returns is ignored, and the value
            // is true unless the call throws an exception.
            val authenticated = try {
                AgoraSessionSDK.clientService?.authenticateAdm()
                true
            } catch (e: Exception) {
                false
            }
            authenticateAdmListener.authenticationSuccess(authenticated)
        }
    }

    /**
     * The session check runs before the client check, so an inactive session with a null client
     * reports NON_ACTIVE_SESSION. Unlike the statistics and aggregated methods, the forward is not
     * inside a try, so an exception thrown synchronously by getAsyncOperations reaches the caller
     * instead of the listener.
     */
    fun getOperations(operationQueryParameter: OperationQueryParameters, getOperationsListener: GetOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            // The same query object goes to the service and to the result listener that later
            // reports to getOperationsListener.
            AgoraSessionSDK.clientService?.getAsyncOperations(apiKey, operationQueryParameter, AgoraClientSDKGetOperationsResultListener(operationQueryParameter, getOperationsListener))
        }
    }

    /**
     * Same precondition order as getOperations, with failures reported through
     * getOperationsStatisticsFailed.
     */
    fun getOperationsStatistics(operationQueryStatistics: OperationQueryStatistics, getOperationsStatisticsListener: GetOperationsStatisticsListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            // An exception thrown while forwarding becomes a getOperationsStatisticsFailed call; a
            // null message becomes the text "null", since toString on a null String? yields that
            // string.
            try {
                AgoraSessionSDK.clientService?.getAsyncOperationStatistics(
                    apiKey,
                    operationQueryStatistics,
                    AgoraClientSDKGetOperationsStatisticsResultListener(operationQueryStatistics, getOperationsStatisticsListener))
            } catch (e: Exception) {
                getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    /**
     * The overload without an offset calls getAsyncAgregatedOpperations and wraps the listener in
     * AgoraClientSDKGetAggregatedOperationsResultListener.
     */
    fun getAggregatedOperations(operationQueryParameter: OperationQueryParameters, getAggregatedOperationsListener: GetAggregatedOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            try {
                AgoraSessionSDK.clientService?.getAsyncAgregatedOpperations(apiKey, operationQueryParameter, AgoraClientSDKGetAggregatedOperationsResultListener(operationQueryParameter, getAggregatedOperationsListener))
            } catch (e: Exception) {
                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    /**
     * The offset string is passed unchanged, with no local checks, to both the service and
     * AgoraClientSDKGetAggregatedOperationsResultListener2, so an empty or malformed offset is
     * left to the service to reject.
     */
    fun getAggregatedOperations(operationQueryParameter: OperationQueryParameters, offset: String, getAggregatedOperationsListener: GetAggregatedOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            try {
                AgoraSessionSDK.clientService?.getAsyncAgregatedOpperationsOffset(apiKey, offset, operationQueryParameter, AgoraClientSDKGetAggregatedOperationsResultListener2(offset, operationQueryParameter, getAggregatedOperationsListener))
            } catch (e: Exception) {
                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    /**
     * Has the same preconditions as getGeneralInformation but calls a different service method and
     * wraps a different listener type; neither wraps the forward in a try.
     */
    fun getGeneralInformationComplete(generalInformationCompleteListener: GeneralInformationCompleteListener) {
        if (!AgoraSessionSDK.isSessionActive)
            generalInformationCompleteListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            generalInformationCompleteListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGeneralInformationThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncGeneralInformationComplete(
                apiKey,
                AgoraClientSDKGetGeneralInformationCompleteResultListener(generalInformationCompleteListener))
        }
    }

    fun getGeneralInformation(generalInformationListener: GeneralInformationListener) {
        if (!AgoraSessionSDK.isSessionActive)
            generalInformationListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            generalInformationListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGeneralInformationThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncGeneralInformation(
                apiKey,
                AgoraClientSDKGetGeneralInformationResultListener(generalInformationListener))
        }
    }

    /**
     * Precondition failures are reported through getStatusError, and the service call takes no
     * apiKey, only the wrapped listener.
     */
    fun getGpsCoordinates(getGpsCoordinatesListener: GetGpsCoordinatesListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getGpsCoordinatesListener.getStatusError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getGpsCoordinatesListener.getStatusError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGpsCoordinatesThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncGpsCoordinates(
                AgoraClientSDKGetGpsCoordinatesResultListener(getGpsCoordinatesListener))
        }
    }

    /**
     * Status results come back through StatusResultListener; failures before forwarding go to
     * getStatusFailed.
     */
    fun getStatus(getStatusListener: GetStatusListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getStatusListener.getStatusFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getStatusListener.getStatusFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getStatusThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncStatus(
                apiKey,
                StatusResultListener(getStatusListener))
        }
    }

    /**
     * Runs no session check; a null or empty hashPayment is reported as an error immediately. If
     * clientService is null, the safe call skips checkPaymentStatus and the listener is not
     * notified at all.
     */
    internal fun checkPaymentToAgora(
        hashPayment: String?,
        processPaymentListener: ProcessPaymentSuscriptionListener,
        message: String?
    ) {
        if (hashPayment != null && hashPayment.isNotEmpty()) {
            // The wrapper keeps the listener, the hash and the optional message, so it has them
            // when the status check completes.
            AgoraSessionSDK.clientService?.checkPaymentStatus(hashPayment, AgoraClientSDKCheckPaymentResultListener(processPaymentListener, hashPayment, message))
        } else {
            processPaymentListener.onProcessPaymentError(
                AgoraException("Payment check error order ID not found")
            )
        }

    }

    /**
     * Calls the same checkPaymentStatus as checkPaymentToAgora and differs only in the result
     * listener, which also receives parseObject. It has the same silent case when clientService is
     * null.
     */
    internal fun confirmSuccessPaymentToAgora(
        hashPayment: String?,
        processPaymentListener: ProcessPaymentSuscriptionListener,
        parseObject: JSONObject?
    ) {
        if (hashPayment != null && hashPayment.isNotEmpty()) {
            AgoraSessionSDK.clientService?.checkPaymentStatus(hashPayment, AgoraClientSDKConfirmPaymentResultListener(parseObject, processPaymentListener, hashPayment))
        } else {
            processPaymentListener.onProcessPaymentError(
                AgoraException("Payment confirmation error order ID not found")
            )
        }
    }


    /**
     * Returns the service's answer only when the session is active and the client is present;
     * otherwise it logs the reason and returns null, so null means the call was not attempted, as
     * distinct from a false result.
     */
    fun setHostname(hostname: String): Boolean? {
        if (!AgoraSessionSDK.isSessionActive)
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
        else if (AgoraSessionSDK.clientService == null)
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
        else {
            return AgoraSessionSDK.clientService?.setHostName(hostname)
        }
        return null
    }

    /**
     * Synchronous and never throws: precondition failures, exceptions from the service and a null
     * service result all end as false, with exceptions logged.
     */
    fun changeServiceTypeWhenExpired(
        serviceId: Int,
        date: String,
        typeServiceProgram: Int
    ): Boolean {
        try {
            checkSessionState()
            if (!AgoraSessionSDK.isSessionActive)
                // Throwing inside the try sends precondition failures through the same catch as
                // service errors, so the caller only sees false and the log entry uses the literal
                // tag "AgoraClientSDK".
                throw AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
            if (AgoraSessionSDK.clientService == null)
                throw AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
            return AgoraSessionSDK.clientService?.changeServiceTypeWhenExpired(
                apiKey,
                serviceId,
                date,
                typeServiceProgram
            ) ?: false
        } catch (e: Exception) {
            Log.e("AgoraClientSDK", " changeServiceTypeWhenExpired ${e.message}", e)
            return false
        }
    }

    /**
     * The key is passed to both the service and AgoraClientSDKGetParameterResultListener, which
     * reports to parameterListener.
     */
    fun getParameter(key: String, parameterListener: ParameterListener) {
        if (!AgoraSessionSDK.isSessionActive)
            parameterListener.getParameterFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            parameterListener.getParameterFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getParameterThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncParameter(
                apiKey,
                key,
                AgoraClientSDKGetParameterResultListener(key, parameterListener))
        }
    }

    /**
     * Fetches the whole parameter set; failures before forwarding go to getParametersFailed.
     */
    fun getParameters(parametersListener: ParametersListener) {
        if (!AgoraSessionSDK.isSessionActive)
            parametersListener.getParametersFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            parametersListener.getParametersFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getParameterThread = Thread()
            AgoraSessionSDK.clientService?.getAsyncParameters(
                apiKey,
                AgoraClientSDKGetParametersResultListener(parametersListener)
            )
        }
    }

    /**
     * A single key/value update, reported through UpdateParameterResultListener; no check is made
     * on key or value here.
     */
    fun updateParameter(key: String, value: String, updateParameterListener: UpdateParameterListener) {
        if (!AgoraSessionSDK.isSessionActive)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            AgoraSessionSDK.clientService?.updateAsyncParameter(
                apiKey,
                key,
                value,
                UpdateParameterResultListener(updateParameterListener)
            )
        }
    }

    /**
     * The list is converted to an array for the service; an empty list is forwarded as an empty
     * array. Results come through UpdateParametersResultListener, a different wrapper from the
     * single-key update, though both report to the same listener interface.
     */
    fun updateParameters(parameters: List<Parameter>, updateParameterListener: UpdateParameterListener) {
        if (!AgoraSessionSDK.isSessionActive)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            AgoraSessionSDK.clientService?.updateAsyncParameters(
                apiKey,
                parameters.toTypedArray(),
                UpdateParametersResultListener(updateParameterListener)
            )

        }
    }

    /**
     * Bundles the original and refund payment information into one OperationCancelation for the
     * service, and also passes both to the result listener separately.
     */
    fun cancelOperation(
        originalPaymentInfo: PaymentInformation,
        refundPaymentInfo: PaymentInformation,
        cancelOperationListener: CancelOperationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive)
            cancelOperationListener.cancelOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            cancelOperationListener.cancelOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val cancelOperationThread = Thread()
            val operationCanceled = OperationCancelation(originalPaymentInfo, refundPaymentInfo)
            AgoraSessionSDK.clientService
                ?.cancelAsyncOperation(
                    apiKey,
                    operationCanceled,
                    AgoraClientSDKCancelOperationResultListener(originalPaymentInfo, refundPaymentInfo, cancelOperationListener)
                )
        }
    }

    /**
     * Saves without a question string; the overload further down differs only in the service
     * method it calls.
     */
    fun saveOperation(operation: Operation, saveOperationListener: SaveOperationListener) {
        if (!AgoraSessionSDK.isSessionActive)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val saveOperationThread = Thread()
            AgoraSessionSDK.clientService?.saveAsyncOperation(
                apiKey,
                operation,
                SaveOperationResultListener(operation, saveOperationListener))
        }
    }

    /**
     * Returns the first failing precondition in the same order the public methods test them
     * (session before client), or null when both hold.
     */
    private fun checkSessionState() : ExceptionMessage? {
        if (!AgoraSessionSDK.isSessionActive)
            return ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION
        if (AgoraSessionSDK.clientService == null)
            return ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT
        return null
    }

    /**
     * The service receives an IntArray copy of the feature ids; the result listener gets a new
     * mutable list made by toMutableList, not the caller's list object. An empty list is forwarded
     * as is.
     */
    fun activate(
        featureList: List<Int>,
        activationListener: ActivationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive)
            activationListener.activateError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            activationListener.activateError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.clientService?.activateAsync(
                apiKey,
                featureList.toIntArray(),
                AgoraClientSDKActivateResultListener(featureList.toMutableList(), activationListener)
            )
        }
    }

    /**
     * The feature id goes to both the service and the result listener.
     */
    fun activateFeature(id: Int, activateFeatureListener: ActivateFeatureListener) {
        if (!AgoraSessionSDK.isSessionActive)
            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.clientService?.activateAsyncFeature(
                apiKey,
                id,
                AgoraClientSDKActivateFeatureResultListener(id, activateFeatureListener)
            )
        }
    }

    /**
     * Mirrors activateFeature, with failures reported through onDeactivateFeatureFailure.
     */
    fun deactivateFeature(id: Int, deactivateFeatureListener: DeactivateFeatureListener) {
        if (!AgoraSessionSDK.isSessionActive)
            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.clientService?.deactivateAsyncFeature(
                apiKey,
                id,
                AgoraClientSDKDeactivateFeatureResultListener(id, deactivateFeatureListener)
            )
        }
    }

    /**
     * Feature results arrive through AgoraClientSDKGetFeaturesResultListener.
     */
    fun getFeatures(getFeaturesListener: GetFeaturesListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getFeaturesListener.getFeaturesError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getFeaturesListener.getFeaturesError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getFeaturesThread = Thread()
            AgoraSessionSDK.clientService?.getFeaturesAsync(
                apiKey,
                AgoraClientSDKGetFeaturesResultListener(getFeaturesListener)
            )
        }
    }

    fun active(
        features: List<Int>,
        readyListener: ReadyListener
    ) {
    }


    fun setFeature(
        description: Int,
        applicationId: String,
        setFeaturesListener: SetFeatureListener
    ) {
    }

    /**
     * ensureClientService runs outside the try, so when the service cannot be brought up its
     * AgoraException reaches the caller. After that, exceptions from the service are logged and
     * turned into null, and an inactive session or a null client also yields null.
     */
    suspend fun getVersionInfo() : VersionInfo? {
        ensureClientService()
        try {
            if (AgoraSessionSDK.isSessionActive) {
                val versionInfo = AgoraSessionSDK.clientService?.getVersionInfo()
                // Writes a fixed string into versionSdkClientAgora on whatever object the service
                // returned; a null result skips this through the safe call.
                versionInfo?.versionSdkClientAgora = "1.0"
                return versionInfo
            }
        }catch(e:Exception)
        {
            Log.e(TAG, e.message, e)
        }
        return null
    }

    /**
     * Same preconditions and result wrapper as the plain saveOperation; only the question string
     * and the call to saveAsyncOperationWithQuestion differ.
     */
    fun saveOperation(
        operation: Operation, question: String,
        saveOperationListener: SaveOperationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val saveOperationThread = Thread()
            AgoraSessionSDK.clientService?.saveAsyncOperationWithQuestion(
                apiKey,
                operation,
                question,
                SaveOperationResultListener(operation, saveOperationListener)
            )
        }
    }

    /**
     * Synchronous, with three outcomes: an empty list when the session is inactive, null when the
     * session is active but clientService is null, and otherwise whatever the service returns.
     * Callers must handle both the empty and the null case.
     */
    fun getAvailablePaymentServices(): List<PaymentService>? {
        checkSessionState()
        if (AgoraSessionSDK.isSessionActive) {
            return AgoraSessionSDK.clientService?.getAvailablePaymentServices(apiKey)
        }
        return mutableListOf()
    }

    /**
     * Follows the same outcome rules as getAvailablePaymentServices, with the service's
     * getInAppPurchases.
     */
    fun getInAppPurchases(): List<InAppPurchase>? {
        checkSessionState()
        if (AgoraSessionSDK.isSessionActive) {
            return AgoraSessionSDK.clientService?.getInAppPurchases(apiKey)
        }
        return mutableListOf()
    }

    /**
     * Only clientService is checked here, not the session flag; a missing client is logged and
     * returns null.
     */
    fun getSimData(): SimData? {
        if (AgoraSessionSDK.clientService == null) {
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
            return null
        }
        return AgoraSessionSDK.clientService?.getSimData()
    }

    /**
     * Precondition failures go to onProcessPaymentError. Otherwise the client's current OID is
     * cleared, a keep-alive request built on the stored context is sent, and the rest of the
     * payment flow runs through SubscriptionKeepAliveListener, which receives the operation id and
     * the caller's listener.
     */
    fun processPayment(operationId: Int, processPaymentListener: ProcessPaymentSuscriptionListener ) {
        when {
            !AgoraSessionSDK.isSessionActive ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
            AgoraSessionSDK.clientService == null ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
            else -> {
                // This runs before the keep-alive request is built and sent, so it happens before
                // any listener created below can act.
                AgoraSessionSDK.clientService?.cleanCurrentOID()

                // The PaymentFinishedListenerV1 is handed over inside a Ref.ObjectRef holder
                // rather than directly, so code holding the holder reads its element field when it
                // uses it.
                var iPaymentStoreResult = Ref.ObjectRef<PaymentFinishedListenerV1>()
                iPaymentStoreResult.element = PaymentFinishedListenerV1(processPaymentListener)

                val keepAliveRequest = KeepAliveRequest(context, SubscriptionKeepAliveListener(iPaymentStoreResult, operationId, processPaymentListener))

                keepAliveRequest.sendToAgoraMarket()
            }
        }
    }

    /**
     * Same flow as the other processPayment, but with PaymentFinishedListenerV2 and
     * SubscriptionAmountKeepAliveListener, which also receives the amount. The amount is not
     * checked here, so zero or negative values pass through.
     */
    fun processPayment(operationId: Int, amountPayment: Double , processPaymentListener: ProcessPaymentSuscriptionListener) {
        when {
            !AgoraSessionSDK.isSessionActive ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
            AgoraSessionSDK.clientService == null ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
            else -> {
                AgoraSessionSDK.clientService?.cleanCurrentOID()

                var iPaymentStoreResult = Ref.ObjectRef<PaymentFinishedListenerV2>()
                iPaymentStoreResult.element = PaymentFinishedListenerV2(processPaymentListener)

                val keepAliveRequest = KeepAliveRequest(context, SubscriptionAmountKeepAliveListener(iPaymentStoreResult, operationId, amountPayment, processPaymentListener))

                keepAliveRequest.sendToAgoraMarket()
            }
        }
    }

    /**
     * Suspends on AgoraSessionSDK.requireClientService with the stored context and apiKey, and
     * throws AgoraException with ERRORMSN_SERVICE_NOT_RUNNING when that returns false. Because it
     * reads context, start must have run.
     */
    internal suspend fun ensureClientService(){
        if(!AgoraSessionSDK.requireClientService(context, apiKey))
            throw AgoraException(ExceptionMessage.ERRORMSN_SERVICE_NOT_RUNNING.value)
    }

    /**
     * The token request takes only the wrapped listener, with no apiKey.
     */
    fun getToken(getTokenListener: GetTokenListener) {
        if (!AgoraSessionSDK.isSessionActive)
            getTokenListener.onGetTokenFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.clientService == null)
            getTokenListener.onGetTokenFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getTokenThread = Thread()
            AgoraSessionSDK.clientService?.getToken(TokenResultListener(getTokenListener))
        }
    }

    /**
     * apiKey and context are stored only after AgoraSessionSDK.start returns normally. If it
     * throws, both keep their previous values, the error is logged, and onStartSessionFailure is
     * called.
     */
    fun start(apiKey: String, context: Context, startSessionListener: StartSessionListener) {
        try {

            AgoraSessionSDK.start(context, apiKey, SDKType.CLIENT_SDK, startSessionListener)
            this.apiKey = apiKey
            this.context = context
        }
        catch (e:Exception)
        {
            Log.e(TAG, e.message.toString())
            startSessionListener.onStartSessionFailure()
        }
    }

    /**
     * Binds through startOnlyBind with a package name instead of an API key. The context is stored
     * as in start, and any exception is logged and reported as onStartSessionFailure.
     */
    fun startNoRegisteredTerminal(packageName: String, context: Context, startSessionListener: StartSessionListener) {
        try {
            AgoraSessionSDK.startOnlyBind(context, packageName, startSessionListener)
            apiKey = apiKey
            this.context = context
        }
        catch (e:Exception)
        {
            Log.e(TAG, e.message.toString())
            startSessionListener.onStartSessionFailure()
        }
    }

    /**
     * Delegates to AgoraSessionSDK.isActiveSession(), a function separate from the isSessionActive
     * property the other methods check.
     */
    fun isActiveSession() : Boolean {
        return AgoraSessionSDK.isActiveSession()
    }

}
