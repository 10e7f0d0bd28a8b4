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

@SuppressLint("StaticFieldLeak")
object AgoraClientSDK {

    private var apiKey: String = ""

    private val TAG: String = AgoraClientSDK::class.java.name
    private lateinit var context: Context

    fun authenticateAdm(authenticateAdmListener: AuthenticateAdmListener) {
        authenticateAdmListener.authenticationSuccess(true)
    }

    fun getOperations(operationQueryParameter: OperationQueryParameters, getOperationsListener: GetOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncOperations(apiKey, operationQueryParameter, object : ClientService.GetOperationsInterface {
                override fun resultCallback(amountTotal: Int, operations: ArrayList<Operation>?) {
                    if (amountTotal == 0) {
                        getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                    } else if (operations != null) {
                        getOperationsListener.getOperationsSuccess(amountTotal, operations)
                    } else {
                        getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                    }
                }

                override fun errorCallback(exception: Exception) {
                    getOperationsListener.getOperationsError(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                }
            })
        }
    }

    fun getOperationsStatistics(operationQueryStatistics: OperationQueryStatistics, getOperationsStatisticsListener: GetOperationsStatisticsListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            try {
                AgoraSessionSDK.getClientService()?.getAsyncOperationStatistics(
                    apiKey,
                    operationQueryStatistics,
                    object :
                        ClientService.GetOperationsStatisticsCallback {
                        override fun resultCallback(timeSpan: Int?, total: Int?) {
                            if (total == 0) {
                                getOperationsStatisticsListener.getOperationsStatisticsFailed(
                                    AgoraException(
                                        ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value
                                    )
                                )
                            } else if (timeSpan != null) {
                                getOperationsStatisticsListener.getOperationsStatisticsSuccess(
                                    timeSpan,
                                    total
                                )
                            } else {
                                getOperationsStatisticsListener.getOperationsStatisticsFailed(
                                    AgoraException(
                                        ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value
                                    )
                                )
                            }
                        }

                        override fun errorCallback(exception: Exception) {
                            getOperationsStatisticsListener.getOperationsStatisticsFailed(
                                AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value)
                            )
                        }
                    })
            } catch (e: Exception) {
                getOperationsStatisticsListener.getOperationsStatisticsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    fun getAggregatedOperations(operationQueryParameter: OperationQueryParameters, getAggregatedOperationsListener: GetAggregatedOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            try {
                AgoraSessionSDK.getClientService()?.getAsyncAgregatedOpperations(apiKey, operationQueryParameter, object : ClientService.GetAggregatedOperationsInterface {
                        override fun resultCallback(serviceType: Int?, xmlList: AggregatedOperations?) {
                            if (serviceType == 0) {
                                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                            } else if (xmlList != null) {
                                getAggregatedOperationsListener.getAggregatedOperationsSuccess(xmlList.descriptions, xmlList.quantity, xmlList.amount)
                            } else {
                                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                            }
                        }

                        override fun errorCallback(exception: Exception) {
                            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                        }
                    })
            } catch (e: Exception) {
                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    fun getAggregatedOperations(operationQueryParameter: OperationQueryParameters, offset: String, getAggregatedOperationsListener: GetAggregatedOperationsListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getOperationsThread = Thread()
            try {
                AgoraSessionSDK.getClientService()?.getAsyncAgregatedOpperationsOffset(apiKey, offset, operationQueryParameter, object : ClientService.GetAggregatedOperationsInterface {
                        override fun resultCallback(serviceType: Int?, xmlList: AggregatedOperations?) {
                            if (serviceType == 0) {
                                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                            } else if (xmlList != null) {
                                getAggregatedOperationsListener.getAggregatedOperationsSuccess(xmlList.descriptions, xmlList.quantity, xmlList.amount)
                            } else {
                                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_NO_OPERATIONS_FOUND.value))
                            }
                        }

                        override fun errorCallback(exception: Exception) {
                            getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                        }
                    })
            } catch (e: Exception) {
                getAggregatedOperationsListener.getAggregatedOperationsFailed(AgoraException(e.message.toString()))
            }
        }
    }

    fun getGeneralInformationComplete(generalInformationCompleteListener: GeneralInformationCompleteListener) {
        if (!AgoraSessionSDK.isSessionActive())
            generalInformationCompleteListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            generalInformationCompleteListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGeneralInformationThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncGeneralInformationComplete(
                apiKey,
                object :
                    ClientService.AgoraDataExtInterface {
                    override fun resultCallback(agoraData: AgoraDataExt) {
                        generalInformationCompleteListener.onGeneralInformationSuccess(agoraData)
                    }

                    override fun errorCallback(exception: Exception) {
                        generalInformationCompleteListener.onGeneralInformationFailed(
                            AgoraException(exception.message.toString())
                        )
                    }
                })
        }
    }

    fun getGeneralInformation(generalInformationListener: GeneralInformationListener) {
        if (!AgoraSessionSDK.isSessionActive())
            generalInformationListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            generalInformationListener.onGeneralInformationFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGeneralInformationThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncGeneralInformation(
                apiKey,
                object : ClientService.AgoraDataInterface {
                    override fun resultCallback(agoraData: AgoraData) {
                        generalInformationListener.onGeneralInformationSuccess(agoraData)
                    }

                    override fun errorCallback(exception: Exception) {
                        generalInformationListener.onGeneralInformationFailed(
                            AgoraException(
                                exception.message.toString()
                            )
                        )
                    }
                })
        }
    }

    fun getGpsCoordinates(getGpsCoordinatesListener: GetGpsCoordinatesListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getGpsCoordinatesListener.getStatusError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getGpsCoordinatesListener.getStatusError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getGpsCoordinatesThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncGpsCoordinates(
                object : ClientService.GetGpsCoordinatesInterface {
                    override fun resultCallback(latitude: Double?, longitude: Double?) {
                        getGpsCoordinatesListener.getGpsCoordinatesSuccess(latitude, longitude)
                    }

                    override fun errorCallback(exception: Exception) {
                        getGpsCoordinatesListener.getStatusError(
                            AgoraException(
                                exception.message.toString()
                            )
                        )
                    }
                })
        }
    }

    fun getStatus(getStatusListener: GetStatusListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getStatusListener.getStatusFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getStatusListener.getStatusFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getStatusThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncStatus(
                apiKey,
                object : ClientService.GetStatusInterface {
                    override fun statusCallback(status: String?) {
                        getStatusListener.getStatusSuccess(status)
                    }

                    override fun errorCallback(exception: Exception) {
                        getStatusListener.getStatusFailed(
                            AgoraException(
                                exception.message.toString()
                            )
                        )
                    }
                })
        }
    }

    private fun checkPaymentToAgora(
        hashPayment: String?,
        processPaymentListener: ProcessPaymentSuscriptionListener,
        PspName: String
    ) {
        if (hashPayment != null && hashPayment.isNotEmpty()) {
            AgoraSessionSDK.getClientService()?.checkPaymentStatus(hashPayment, object : ClientService.GetPaymentStatusInterface {
                override fun statusPayment(status: String) {
                    if (status.toInt() == 0) {
                        var value = 1013
                        if (PspName.isNotEmpty()) {
                            when (PspName) {
                                "PlacetoPayServicesImpl" -> {
                                    value = 1013
                                }
                                "PaymentezServicesImpl" -> {
                                    value = 1008
                                }
                                "BoldServicesImpl" -> {
                                    value = 3006
                                }
                            }
                        }
                        processPaymentListener.onProcessPaymentError(
                            PaymentError(
                                hashPayment,
                                value,
                                "Payment check error order ID not found"
                            )
                        )
                    } else {
                        processPaymentListener.onProcessPaymentSuccess(
                            PaymentSuccess(
                                status,
                                hashPayment,
                                XMLController.getDefaultEmptyOperation()
                            )
                        )
                    }
                }

                override fun errorCallback(exception: Exception) {
                    processPaymentListener.onProcessPaymentError(
                        PaymentError(hashPayment, 1008, "Payment check error")
                    )
                }
            })
        } else {
            processPaymentListener.onProcessPaymentError(
                AgoraException("Payment check error order ID not found")
            )
        }

    }

    private fun confirmSuccessPaymentToAgora(
        hashPayment: String?,
        processPaymentListener: ProcessPaymentSuscriptionListener,
        parseObject: JSONObject
    ) {
        if (hashPayment != null && hashPayment.isNotEmpty()) {
            AgoraSessionSDK.getClientService()?.checkPaymentStatus(hashPayment, object :
                ClientService.GetPaymentStatusInterface {
                override fun statusPayment(status: String) {
                    if (status.toInt() == 0) {
                        processPaymentListener.onProcessPaymentError(
                            PaymentError(hashPayment, 1008, "Payment confirmation error")
                        )
                    } else {
                        val operation = String(
                            Base64.decode(
                                parseObject.optString("data").toString(),
                                0
                            )
                        )
                        val responsePayment =
                            parseObject.optString("data_transaction").toString()
                        val successPayment = PaymentSuccess(
                            status,
                            hashPayment,
                            XMLController.parseOperation(operation)!!
                        )
                        successPayment.setDataTransaction(responsePayment)
                        processPaymentListener.onProcessPaymentSuccess(successPayment)
                    }
                }

                override fun errorCallback(exception: Exception) {
                    if (parseObject.has("object")) {
                        var responsePayment =
                            parseObject.optString("object").toString()
                        responsePayment =
                            responsePayment.replace("Transaccion Expirada.", "")
                        val paymentError = XMLController.parseError(responsePayment)
                        processPaymentListener.onProcessPaymentError(paymentError!!)
                    } else {
                        processPaymentListener.onProcessPaymentError(
                            PaymentError(hashPayment, 1008, "Payment check error")
                        )
                    }
                }
            })
        } else {
            processPaymentListener.onProcessPaymentError(
                AgoraException("Payment confirmation error order ID not found")
            )
        }
    }


    fun setHostname(hostname: String): Boolean? {
        if (!AgoraSessionSDK.isSessionActive())
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
        else if (AgoraSessionSDK.getClientService() == null)
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
        else {
            return AgoraSessionSDK.getClientService()?.setHostName(hostname)
        }
        return null
    }

    fun changeServiceTypeWhenExpired(
        serviceId: Int,
        date: String,
        typeServiceProgram: Int
    ): Boolean {
        try {
            checkSessionState()
            if (!AgoraSessionSDK.isSessionActive())
                throw AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
            if (AgoraSessionSDK.getClientService() == null)
                throw AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
            return AgoraSessionSDK.getClientService()?.changeServiceTypeWhenExpired(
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

    fun getParameter(key: String, parameterListener: ParameterListener) {
        if (!AgoraSessionSDK.isSessionActive())
            parameterListener.getParameterFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            parameterListener.getParameterFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getParameterThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncParameter(
                apiKey,
                key,
                object : ClientService.GetParameterInterface {
                    override fun resultCallback(
                        parameterId: Int?,
                        parameterName: String?,
                        status: String?
                    ) {
                        parameterListener.getParameterSuccess(
                            parameterId,
                            parameterName,
                            status
                        )
                    }

                    override fun errorCallback(exception: Exception) {
                        parameterListener.getParameterFailed(AgoraException(exception.message.toString()))
                    }
                })
        }
    }

    fun getParameters(parametersListener: ParametersListener) {
        if (!AgoraSessionSDK.isSessionActive())
            parametersListener.getParametersFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            parametersListener.getParametersFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getParameterThread = Thread()
            AgoraSessionSDK.getClientService()?.getAsyncParameters(
                apiKey,
                object : ClientService.GetParametersInterface {
                    override fun resultCallback(parameter: ArrayList<Parameter>?) {
                        parametersListener.getParametersSuccess(parameter)
                    }

                    override fun errorCallback(exception: Exception) {
                        parametersListener.getParametersFailed(AgoraException(exception.message.toString()))
                    }
                }
            )
        }
    }

    fun updateParameter(key: String, value: String, updateParameterListener: UpdateParameterListener) {
        if (!AgoraSessionSDK.isSessionActive())
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            AgoraSessionSDK.getClientService()?.updateAsyncParameter(
                key,
                apiKey,
                value,
                object : ClientService.UpdateParameterInterface {
                    override fun resultCallback(agoraAnswer: AgoraAnswer?) {
                        updateParameterListener.updateParameterSuccess(agoraAnswer)
                    }

                    override fun errorCallback(exception: Exception) {
                        updateParameterListener.updateParameterError((AgoraException(exception.message.toString())))
                    }
                }
            )
        }
    }

    fun updateParameters(parameters: List<Parameter>, updateParameterListener: UpdateParameterListener) {
        if (!AgoraSessionSDK.isSessionActive())
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            updateParameterListener.updateParameterError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            AgoraSessionSDK.getClientService()?.updateAsyncParameters(
                apiKey,
                parameters.toTypedArray(),
                object : ClientService.UpdateParametersInterface {
                    override fun resultCallback(agoraAnswer: AgoraAnswer?) {
                        updateParameterListener.updateParameterSuccess(agoraAnswer)
                    }

                    override fun errorCallback(exception: Exception) {
                        updateParameterListener.updateParameterError((AgoraException(exception.message.toString())))
                    }
                }
            )

        }
    }

    fun cancelOperation(
        originalPaymentInfo: PaymentInformation,
        refundPaymentInfo: PaymentInformation,
        cancelOperationListener: CancelOperationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive())
            cancelOperationListener.cancelOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            cancelOperationListener.cancelOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val cancelOperationThread = Thread()
            val operationCanceled = OperationCancelation(originalPaymentInfo, refundPaymentInfo)
            AgoraSessionSDK.getClientService()
                ?.cancelAsyncOperation(
                    apiKey,
                    operationCanceled,
                    object : ClientService.CancelOperationInterface {
                        override fun resultCallback(
                            idPayment: String?,
                            refundPayment: String?,
                            agoraAnswer: AgoraAnswer?
                        ) {
                            if (agoraAnswer?.answerType != null) {
                                when (agoraAnswer.answerType) {
                                    ExceptionMessage.REFUND_OPERATION_ERROR.value -> {
                                        cancelOperationListener.cancelOperationFailure(
                                            AgoraException(
                                                ExceptionMessage.REFUND_OPERATION_ERROR.value
                                            )
                                        )
                                    }
                                    ExceptionMessage.INVALID_HASH.value -> {
                                        cancelOperationListener.cancelOperationFailure(
                                            AgoraException(ExceptionMessage.INVALID_HASH.value)
                                        )
                                    }
                                    ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value -> {
                                        cancelOperationListener.cancelOperationFailure(
                                            AgoraException(
                                                ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value
                                            )
                                        )
                                    }
                                    ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value -> {
                                        cancelOperationListener.cancelOperationFailure(
                                            AgoraException(
                                                ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value
                                            )
                                        )
                                    }
                                    else -> {
                                        cancelOperationListener.cancelOperationSuccess(
                                            idPayment,
                                            refundPayment
                                        )
                                    }
                                }
                            } else {
                                cancelOperationListener.cancelOperationSuccess(
                                    idPayment,
                                    refundPayment
                                )
                            }
                        }

                        override fun errorCallback(exception: Exception) {
                            cancelOperationListener.cancelOperationError(AgoraException(exception.message.toString()))
                        }
                    }
                )
        }
    }

    fun saveOperation(operation: Operation, saveOperationListener: SaveOperationListener) {
        if (!AgoraSessionSDK.isSessionActive())
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val saveOperationThread = Thread()
            AgoraSessionSDK.getClientService()?.saveAsyncOperation(
                apiKey,
                operation,
                object : ClientService.SaveOperationInterface {
                    override fun resultCallback() {
                        saveOperationListener.saveOperation()
                    }

                    override fun errorCallback(exception: Exception) {
                        // Errors are not reported to the listener
                    }
                })
            saveOperationListener.saveOperation()
        }
    }

    private fun checkSessionState() : ExceptionMessage? {
        if (!AgoraSessionSDK.isSessionActive())
            return ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION
        if (AgoraSessionSDK.getClientService() == null)
            return ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT
        return null
    }

    fun activate(
        featureList: List<Int>,
        activationListener: ActivationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive())
            activationListener.activateError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            activationListener.activateError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.getClientService()?.activateAsync(
                apiKey,
                featureList.toIntArray(),
                object : ClientService.ActivateInterface {

                    override fun activateListAnswers(answers: ArrayList<Int>?, features: IntArray?) {
                        if (features == null) {
                            activationListener.activateError(answers)
                        } else
                            activationListener.activateSuccess(featureList)
                    }

                    override fun errorCallback(exception: Exception) {
                        activationListener.activateError(AgoraException(exception.message.toString()))
                    }
                }
            )
        }
    }

    fun activateFeature(id: Int, activateFeatureListener: ActivateFeatureListener) {
        if (!AgoraSessionSDK.isSessionActive())
            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.getClientService()?.activateAsyncFeature(
                apiKey,
                id,
                object : ClientService.ActivateFeatureInterface {

                    override fun activateFeatureResult(answer: AgoraAnswer?, features: Int?, byteArray: ByteArray?) {
                        if (answer?.answerType == "activate_feature_success")
                            activateFeatureListener.onActivateFeatureSuccess(id, byteArray)
                        else
                            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                    }

                    override fun errorCallback(exception: Exception) {
                        if (exception.message != null)
                            activateFeatureListener.onActivateFeatureFailure(AgoraException(exception.message.toString()))
                        else
                            activateFeatureListener.onActivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))

                    }
                }
            )
        }
    }

    fun deactivateFeature(id: Int, deactivateFeatureListener: DeactivateFeatureListener) {
        if (!AgoraSessionSDK.isSessionActive())
            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val activateThread = Thread()
            AgoraSessionSDK.getClientService()?.deactivateAsyncFeature(
                apiKey,
                id,
                object : ClientService.DeactivateFeatureInterface {

                    override fun activateFeatureResult(answer: AgoraAnswer?, feature: Int?) {
                        if (answer?.answerType == "deactivate_feature_success")
                            deactivateFeatureListener.onDeactivateFeatureSuccess(id)
                        else
                            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                    }

                    override fun errorCallback(exception: Exception) {
                        if (exception.message != null)
                            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(exception.message.toString()))
                        else
                            deactivateFeatureListener.onDeactivateFeatureFailure(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))

                    }
                }
            )
        }
    }

    fun getFeatures(getFeaturesListener: GetFeaturesListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getFeaturesListener.getFeaturesError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getFeaturesListener.getFeaturesError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getFeaturesThread = Thread()
            AgoraSessionSDK.getClientService()?.getFeaturesAsync(
                apiKey,
                object : ClientService.GetFeaturesInterface {

                    override fun getFeaturesResults(features: Array<Feature>?) {
                        if (features == null)
                            getFeaturesListener.getFeaturesError(AgoraException(ExceptionMessage.ERRORMSG_UNDEFINED.value))
                        else
                            getFeaturesListener.getFeaturesSuccess(features)
                    }

                    override fun errorCallback(exception: Exception) {
                        getFeaturesListener.getFeaturesError(
                            AgoraException(
                                exception.message.toString()
                            )
                        )
                    }
                }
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

    suspend fun getVersionInfo() : VersionInfo? {
        ensureClientService()
        try {
            if (AgoraSessionSDK.isSessionActive()) {
                val versionInfo = AgoraSessionSDK.getClientService()?.getVersionInfo()
                versionInfo?.versionSdkClientAgora = "1.0"
                return versionInfo
            }
        }catch(e:Exception)
        {
            Log.e(TAG, e.message, e)
        }
        return null
    }

    fun saveOperation(
        operation: Operation, question: String,
        saveOperationListener: SaveOperationListener
    ) {
        if (!AgoraSessionSDK.isSessionActive())
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            saveOperationListener.saveOperationError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val saveOperationThread = Thread()
            AgoraSessionSDK.getClientService()?.saveAsyncOperationWithQuestion(
                apiKey,
                operation,
                question,
                object : ClientService.SaveOperationInterface {
                    override fun resultCallback() {
                        saveOperationListener.saveOperation()
                    }

                    override fun errorCallback(exception: Exception) {
                        saveOperationListener.saveOperationError(AgoraException(exception.message.toString()))
                    }
                }
            )
            saveOperationListener.saveOperation()
        }
    }

    fun getAvailablePaymentServices(): List<PaymentService>? {
        checkSessionState()
        if (AgoraSessionSDK.isSessionActive()) {
            return AgoraSessionSDK.getClientService()?.getAvailablePaymentServices(apiKey)
        }
        return mutableListOf()
    }

    fun getInAppPurchases(): List<InAppPurchase>? {
        checkSessionState()
        if (AgoraSessionSDK.isSessionActive()) {
            return AgoraSessionSDK.getClientService()?.getInAppPurchases(apiKey)
        }
        return mutableListOf()
    }

    fun getSimData(): SimData? {
        if (AgoraSessionSDK.getClientService() == null) {
            Log.e(TAG, ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value)
            return null
        }
        return AgoraSessionSDK.getClientService()?.getSimData()
    }

    fun processPayment(operationId: Int, processPaymentListener: ProcessPaymentSuscriptionListener ) {
        when {
            !AgoraSessionSDK.isSessionActive() ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
            AgoraSessionSDK.getClientService() == null ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
            else -> {
                AgoraSessionSDK.getClientService()?.cleanCurrentOID()

                var iPaymentStoreResult = object : IPaymentStoreResult {
                    override fun checkPayment(orderId: String?, pspName: String) {
                        checkPaymentToAgora(orderId, processPaymentListener, pspName)
                    }

                    override fun confirmPayment(orderId: String?, response: JSONObject) {
                        confirmSuccessPaymentToAgora(orderId, processPaymentListener, response)
                    }
                }

                val keepAliveRequest = KeepAliveRequest(context, object : KeepAliveRequest.ServiceResponseInterface {
                    override fun resultCallback(service: Service) {
                        PaymentResult(processPaymentListener, operationId, service, context, iPaymentStoreResult)
                            .getPaymentByOperationId()
                    }

                    override fun errorCallback(exception: Exception) {
                        processPaymentListener.onProcessPaymentError(AgoraException(exception.message.toString()))
                    }
                })

                keepAliveRequest.sendToAgoraMarket()
            }
        }
    }

    fun processPayment(operationId: Int, amountPayment: Double , processPaymentListener: ProcessPaymentSuscriptionListener) {
        when {
            !AgoraSessionSDK.isSessionActive() ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
            AgoraSessionSDK.getClientService() == null ->
                processPaymentListener.onProcessPaymentError(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
            else -> {
                AgoraSessionSDK.getClientService()?.cleanCurrentOID()

                var iPaymentStoreResult = object : IPaymentStoreResult {
                    override fun checkPayment(orderId: String?, pspName: String) {
                        checkPaymentToAgora(orderId, processPaymentListener, pspName)
                    }

                    override fun confirmPayment(orderId: String?, response: JSONObject) {
                        confirmSuccessPaymentToAgora(orderId, processPaymentListener, response)
                    }
                }

                val keepAliveRequest = KeepAliveRequest(context, object : KeepAliveRequest.ServiceResponseInterface {
                    override fun resultCallback(service: Service) {
                        PaymentResult(processPaymentListener, operationId, amountPayment, service, context, iPaymentStoreResult)
                            .getPaymentByOperationId()
                    }

                    override fun errorCallback(exception: Exception) {
                        processPaymentListener.onProcessPaymentError(AgoraException(exception.message.toString()))
                    }
                })

                keepAliveRequest.sendToAgoraMarket()
            }
        }
    }

    internal suspend fun ensureClientService(){
        if(!AgoraSessionSDK.requireClientService(context, apiKey))
            throw AgoraException(ExceptionMessage.ERRORMSN_SERVICE_NOT_RUNNING.value)
    }

    fun getToken(getTokenListener: GetTokenListener) {
        if (!AgoraSessionSDK.isSessionActive())
            getTokenListener.onGetTokenFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value))
        else if (AgoraSessionSDK.getClientService() == null)
            getTokenListener.onGetTokenFailed(AgoraException(ExceptionMessage.ERRORMSG_NON_ACTIVE_CLIENT.value))
        else {
            val getTokenThread = Thread()
            AgoraSessionSDK.getClientService()?.getToken(object : ClientService.GetTokenInterface{
                override fun onGetTokenSuccess(token: String, connectionSettings: ConnectionSettings) {
                    getTokenListener.onGetTokenSuccess(token,connectionSettings)
                }

                override fun errorCallback(exception: Exception) {
                    getTokenListener.onGetTokenFailed(AgoraException(exception.message.toString()))
                }

            })
        }
    }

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

    fun isActiveSession() : Boolean {
        return AgoraSessionSDK.isActiveSession()
    }

}
