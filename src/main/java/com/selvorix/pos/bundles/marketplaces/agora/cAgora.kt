/*
 * Gets a terminal unique id through the Agora client SDK by chaining async callbacks: start a
 * session, activate with timed retries, read a centralized parameter, and, when that parameter is
 * empty, generate an id over REST and write it back. The companion holds the state this chain
 * shares: a cached id plus initialized and activated flags that let later calls skip steps already
 * done. Each step reports through its own callback interface, and every failure path ends by
 * calling the caller's callback with false. The API key used to start the SDK is chosen from the
 * device model and the current environment.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pEnum
import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.restful.cRestfulGenerateUniqueId
import com.selvorix.cloud.commons.structs.cUniqueId
import com.selvorix.pos.R
import com.selvorix.pos.cCommon
import com.selnedex.agoramarketsdk.AgoraClientSDK
import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ActivationListener
import com.selnedex.agoramarketsdk.interfaces.GetStatusListener
import com.selnedex.agoramarketsdk.interfaces.ParameterListener
import com.selnedex.agoramarketsdk.interfaces.ParametersListener
import com.selnedex.agoramarketsdk.interfaces.StartSessionListener
import com.selnedex.agoramarketsdk.interfaces.UpdateParameterListener
import com.selnedex.agoramarketsdk.model.Feature
import com.selnedex.agoramarketsdk.model.Parameter
import com.selnedex.agoramarketsdk.model.StatusResponse

/**
 * Everything lives in the companion object, so the flags and the cached id are shared by every
 * caller in the process rather than held per instance.
 */
class cAgora {

    companion object {

        const val saturn1000DevelopmentKey = "<SATURN1000_DEVELOPMENT_API_KEY>"
        const val defaultApiKey = "<PRODUCTION_API_KEY>"

        const val developmentApiKey = "<DEVELOPMENT_API_KEY>"
        const val fallbackApiKey = "<PRODUCTION_API_KEY>"
        const val fallbackDevelopmentKey = "<DEVELOPMENT_API_KEY>"
        const val fallbackDefaultKey = "<PRODUCTION_API_KEY>"

        /**
         * Invoked once per getUniqueId call with the outcome of the whole chain; uniqueId is null
         * whenever success is false.
         */
        interface IGetUniqueIdCallback {
            fun completed(success: Boolean, uniqueId: String?)
        }
        /**
         * Filled when the parameter read or REST generation yields an id, and reset to null on
         * each failure, so the next getUniqueId call restarts the full chain.
         */
        var internalUniqueId: String? = null

        // Returns the cached id right away; otherwise returns null and resolves the id through the callback
        fun getUniqueId(callback: IGetUniqueIdCallback? = null):String? {
            // The cached id is also handed to the callback synchronously, so callers see the same
            // contract whether or not the id was cached.
            if (internalUniqueId != null) {
                callback?.completed(true, internalUniqueId);
                return internalUniqueId
            }
            // Calls made before the first chain has stored an id each start their own chain,
            // because the cache is only set at the end.
            initializeAgoraClient(object : IInitializeAgoraCallback {
                override fun completed(success: Boolean) {
                    if (success) {
                        // Passing 5 allows the first attempt plus five retries, six activations in
                        // all.
                        activateAgora(5, object : IActivateAgoraCallback {
                            override fun completed(success: Boolean) {
                                if (success) {
                                    // Overrides whatever getStatus stored in agoraActivated, since
                                    // reaching this point means activation and the status call
                                    // both reported success.
                                    agoraActivated = true
                                    getCentralizedParam(paramKey, object : ICentralizedParamsCallback {
                                        override fun completed(success: Boolean, value: String?) {
                                            if (success) {

                                                // A missing or empty stored value means no id has
                                                // been assigned yet, so a new one is requested from
                                                // the REST service.
                                                if (pBasics.isNotNullAndEmpty(value)) {
                                                    internalUniqueId = value
                                                    callback?.completed(true, internalUniqueId);
                                                } else {
                                                    cRestfulGenerateUniqueId().setRequestCallback(object : cRestfulBase.RequestCallback {
                                                        @Override
                                                        override fun onStep(step: String?) {
                                                        }

                                                        @Override
                                                        override fun onFinished(state: Any?, status: cRestfulBase.RequestResultStatus?, result: Any?) {
                                                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                                                if (result != null) {
                                                                    // The REST result is cast to cUniqueId; the !! on
                                                                    // the next line throws if its serialNumber is null.
                                                                    internalUniqueId = (result as cUniqueId).serialNumber
                                                                    setCentralizedParam(paramKey, internalUniqueId!!, object : ICentralizedParamsCallback {
                                                                        override fun completed(
                                                                            success: Boolean,
                                                                            value: String?
                                                                        ) {
                                                                            // The outcome of the write is not checked, so the
                                                                            // caller receives the new id even when storing it in
                                                                            // the parameter failed.
                                                                            callback?.completed(true, internalUniqueId);
                                                                        }

                                                                    })
                                                                } else {
                                                                    internalUniqueId = null
                                                                    callback?.completed(false, null);
                                                                }
                                                            } else {
                                                                internalUniqueId = null
                                                                callback?.completed(false, null);
                                                            }
                                                        }

                                                    }).run()
                                                }
                                            } else {
                                                internalUniqueId = null
                                                callback?.completed(false, null);
                                            }
                                        }

                                    })
                                } else {
                                    // An activation failure after all retries clears the flag and
                                    // ends the chain without touching the cached id.
                                    cAgora.agoraActivated = false
                                    callback?.completed(false, null);
                                }
                            }

                        })
                    } else {
                        cAgora.agoraActivated = false
                        callback?.completed(false, null);
                    }
                }
            })
            // The chain finishes later through callbacks, so callers that need the id on the first
            // call must use the callback rather than this return value.
            return null
        }

        interface IInitializeAgoraCallback {
            fun completed(success: Boolean)
        }

        /**
         * Set only by a successful session start; a failed start leaves it false so the next call
         * tries again.
         */
        var agoraInitialized = false

        fun initializeAgoraClient(callback: IInitializeAgoraCallback) {
            // Once a session has started, later calls complete at once without calling
            // AgoraClientSDK.start again.
            if (agoraInitialized) {
                callback.completed(true)
            } else {
                cAgora.apiKey.let {
                    AgoraClientSDK.start(
                        it,
                        psCommon.getContextMain()!!,
                        object : StartSessionListener {
                            override fun onStartSessionSuccess() {
                                cAgora.agoraInitialized = true
                                callback.completed(true)
                            }

                            override fun onStartSessionFailure() {
                                cAgora.agoraInitialized = false
                                callback.completed(false)
                            }
                        },
                    )
                }
            }
        }

        /**
         * Written by getStatus from the SDK's status response and forced true or false by
         * getUniqueId after activation.
         */
        var agoraActivated = false

        interface IActivateAgoraSdkCallback {
            fun completed(success: Boolean)
        }

        /**
         * The features argument is not read; activation is always requested with an empty list.
         */
        fun activateAgoraSdk(callback: IActivateAgoraSdkCallback, features: List<Feature>?) {
            try {
                val activations: MutableList<Int> = ArrayList()
                AgoraClientSDK.activate(activations,object : ActivationListener {
                    override fun activate() {
                        callback.completed(true)
                    }

                    override fun activateError(error: Throwable) {
                        pMessage.AddErrorLog("AgoraClientSDK.activate", error.message, error);
                        // The error dialog is posted to the main looper because the listener's
                        // thread is not assumed, and Android UI must be shown on the main thread.
                        Handler(Looper.getMainLooper()).post {
                            pMessage.ShowMessage(psCommon.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.AGORA_ACTIVATE_ERROR) + "\n" + error.message, pEnum.MessageKind.Error, object : pMessage.OnMessageCallback {
                                override fun MessageCallback() {
                                    // Failure is reported only after the user dismisses the
                                    // dialog, so activateAgora's one-second retry delay starts
                                    // from the dismissal.
                                    callback.completed(false)
                                }
                            })
                        }
                    }
                })
            } catch (agoraException: AgoraException) {
                // A synchronous exception from activate completes with false at once, without a
                // dialog, which activateAgora also treats as a failed attempt.
                pMessage.AddErrorLog("cAgora.activateAgoraSdk", agoraException.message, agoraException);
                if (psCommon.isExtendedLog()) agoraException.printStackTrace()
                callback.completed(false)
            } catch (exception: Exception) {
                pMessage.AddErrorLog("cAgora.activateAgoraSdk", exception.message, exception);
                if (psCommon.isExtendedLog()) exception.printStackTrace()
                callback.completed(false)
            }
        }

        interface IActivateAgoraCallback {
            fun completed(success: Boolean)
        }

        // Retries the activation up to the given number of extra times, one second apart
        fun activateAgora(times: Int, callback: IActivateAgoraCallback) {
            // Activation success is confirmed by a status call, and the caller gets whether that
            // status call succeeded, not the isActivated value it returned.
            activateAgoraSdk(object : IActivateAgoraSdkCallback {
                override fun completed(success: Boolean) {
                    if (success) {
                        getStatus(object: IGetStatusCallback {
                            override fun completed(success: Boolean, features: List<Feature>?) {
                                callback.completed(success)
                            }

                        })
                    } else {
                        // Example: with times 5 every failure posts a new attempt with times minus
                        // one, so after the sixth failure times is 0 and the caller gets false.
                        if (times == 0) {
                            callback.completed(false)
                        } else {
                            // postDelayed on the main looper waits 1000 ms before the next
                            // attempt, and the retry runs on the main thread.
                            Handler(Looper.getMainLooper()).postDelayed({activateAgora(times - 1, callback)}, 1000)
                        }
                    }
                }

            }, null)
        }

        interface IGetStatusCallback {
            fun completed(success: Boolean, features: List<Feature>?)
        }

        fun getStatus(callback: IGetStatusCallback) {
            try {
                // Only AgoraException is caught here; any other exception from getStatus reaches
                // the caller of this method.
                AgoraClientSDK.getStatus(object : GetStatusListener {
                    override fun getStatus(statusResponse: StatusResponse) {
                        // Also updates the shared flag, so code reading agoraActivated sees the
                        // SDK's reported state.
                        cAgora.agoraActivated = statusResponse.isActivated
                        callback.completed(true, statusResponse.availableFeatures)
                    }

                    override fun getStatusFailed(error: Throwable) {
                        pMessage.AddErrorLog("AgoraClientSDK.getStatus", error.message, error);
                        if (psCommon.isExtendedLog()) error.printStackTrace()
                        callback.completed(false, null)
                    }
                })
            } catch (agoraException: AgoraException) {
                pMessage.AddErrorLog("cAgora.getStatus", agoraException.message, agoraException);
                if (psCommon.isExtendedLog()) agoraException.printStackTrace()
                callback.completed(false, null)
            }
        }

        interface ICentralizedParamsCallback {
            fun completed(success: Boolean, value: String?)
        }

        /**
         * Declares RemoteException for Java callers; Kotlin itself does not enforce the
         * declaration.
         */
        @Throws(RemoteException::class)
        fun getCentralizedParams(callback: ICentralizedParamsCallback) {
            try {
                AgoraClientSDK.getParameters(object : ParametersListener {
                    override fun getParameters(parameterList: MutableList<Parameter?>) {
                        callback.completed(true, null)
                    }

                    override fun getParametersFailed(error: Throwable) {

                        TODO("Not yet implemented")
                    }
                })
            } catch (agoraException: AgoraException) {
                callback.completed(false, null)
            }
        }

        /**
         * Name of the centralized parameter in which getUniqueId reads and stores the terminal id.
         */
        const val paramKey = "FPOS_TERMINAL_KEY"

        fun getCentralizedParam(key: String, callback: ICentralizedParamsCallback) {
            try {
                AgoraClientSDK.getParameter(key, object : ParameterListener {
                    override fun getParameter(parameter: Parameter) {
                        // The parameter value is passed through as is, and may be null or empty
                        // when nothing has been stored yet.
                        callback.completed(true, parameter.value)
                    }

                    // Both listener errors and thrown AgoraException still complete with success
                    // true and a null value, which getUniqueId handles like an unset parameter and
                    // answers by generating a new id.
                    override fun getParameterFailed(e: Throwable) {
                        pMessage.AddErrorLog("AgoraClientSDK.getParameter", e.message, e);
                        callback.completed(true, null)
                    }
                })
            } catch (agoraException: AgoraException) {
                pMessage.AddErrorLog("cAgora.getCentralizedParam", agoraException.message, agoraException);
                if (psCommon.isExtendedLog()) agoraException.printStackTrace()
                callback.completed(true, null);
            }
        }

        fun setCentralizedParam(key: String, value: String, callback: ICentralizedParamsCallback) {
            try {
                AgoraClientSDK.updateParameter(key, value, object: UpdateParameterListener{
                    override fun updateParameter() {
                        // On success the value that was sent is echoed back, since the SDK's
                        // update listener returns nothing.
                        callback.completed(true, value)
                    }

                    override fun updateParameterError(e: Throwable) {
                        pMessage.AddErrorLog("AgoraClientSDK.updateParameter", e.message, e);
                        // As with activation errors, the dialog is shown on the main thread and
                        // the callback runs only after the user closes it.
                        Handler(Looper.getMainLooper()).post {
                            pMessage.ShowMessage(psCommon.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.AGORA_UPDATE_ERROR) + "\n" + e.message, pEnum.MessageKind.Error, object : pMessage.OnMessageCallback {
                                override fun MessageCallback() {
                                    callback.completed(false, value)
                                }
                            })
                        }
                    }

                })
            } catch (agoraException: AgoraException) {
                pMessage.AddErrorLog("cAgora.setCentralizedParam", agoraException.message, agoraException);
                if (psCommon.isExtendedLog()) agoraException.printStackTrace()
                // A synchronous AgoraException completes with false at once, without a dialog, and
                // still returns the attempted value.
                callback.completed(false, value);
            }
        }

        /**
         * A computed property, evaluated again on each read, so a change of environment affects
         * the next session start.
         */
        val apiKey: String
            get() {
                // Device checks run in this order and the first match wins; each matched branch
                // returns a development key only when the environment is Development, otherwise
                // its non-development key.
                return if (pBasics.isCastlesSaturn1000E()) {
                    when (psCommon.getCurrentEnvironment()) {
                        psCommon.Environment.Development -> developmentApiKey
                        else -> defaultApiKey
                    }
                } else
                    if (pBasics.isCastlesSaturn1000()) {
                    when (psCommon.getCurrentEnvironment()) {
                        // The second device check is the only branch with its own development key
                        // constant; the other branches share developmentApiKey or
                        // fallbackDevelopmentKey.
                        psCommon.Environment.Development -> saturn1000DevelopmentKey
                        else -> defaultApiKey
                    }
                } else
                    if (pBasics.isIngenicoDX8000()) {
                        when (psCommon.getCurrentEnvironment()) {
                            psCommon.Environment.Development -> fallbackDevelopmentKey
                            else -> fallbackDefaultKey
                        }
                    } else
                        if (pBasics.isNewlandX800()) {
                            when (psCommon.getCurrentEnvironment()) {
                                psCommon.Environment.Development -> fallbackDevelopmentKey
                                else -> fallbackDefaultKey
                            }
                        } else {
                            // Devices matching none of the checks get fallbackApiKey whatever the
                            // environment, including Development.
                            fallbackApiKey
                        }
            }
    }


}
