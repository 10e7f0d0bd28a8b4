/*
 * Wraps one RestfulSendNotification for callers that use the batch callback interface. Run builds
 * the request from the stored recipients, subject, body and files, copies TAG onto it and starts
 * it. Outcomes are mapped so that Succesful and AuthError pass through, any other status becomes
 * Error, and the result object is always null. setRequestCallback returns this for chaining.
 */
package com.selvorix.components.communications.restful.cloud

import java.io.File

class RestfulSendNotificationBatch(
    private val mRecipients: String,
    private val mSubject: String,
    private val mBody: String,
    private val mFilenames: List<File>
) {
    private var requestCallback: iRestfulSendNotificationBatchCallback? = null
    var TAG: Int = 0

    /**
     * Nothing in this class calls onStep; only onFinished is forwarded.
     */
    interface iRestfulSendNotificationBatchCallback {
        fun onFinished(requestObject: Any?, resultCode: RestfulBase.RequestResultStatus?, resultObject: Any?)

        fun onStep(message: String?)
    }

    fun Run() {
        sendNotification()
    }

    private fun sendNotification() {
        val recipients = this.mRecipients
        val subject = this.mSubject
        val body = this.mBody
        val filenames = this.mFilenames
        // The sender is left at the constructor default "selvorix".
        val objSerManager = RestfulSendNotification(recipients, subject, body, filenames)
        objSerManager.setTAG(this@RestfulSendNotificationBatch.TAG)
        objSerManager.setRequestCallback(object : RestfulBase.RequestCallback {
            override fun onStep(message: String?) {
            }

            override fun onFinished(
                requestObject: Any?,
                resultCode: RestfulBase.RequestResultStatus?,
                resultObject: Any?
            ) {
                // If no callback is set when the result arrives, the outcome is dropped.
                if (this@RestfulSendNotificationBatch.requestCallback == null) return

                when (resultCode) {
                    // Exceptions and result objects from the inner request are not forwarded; the
                    // batch object is passed as requestObject in every case.
                    RestfulBase.RequestResultStatus.Succesful ->                         this@RestfulSendNotificationBatch.requestCallback!!.onFinished(
                        this@RestfulSendNotificationBatch,
                        RestfulBase.RequestResultStatus.Succesful,
                        null
                    )

                    RestfulBase.RequestResultStatus.AuthError ->
                        this@RestfulSendNotificationBatch.requestCallback!!.onFinished(
                            this@RestfulSendNotificationBatch,
                            RestfulBase.RequestResultStatus.AuthError,
                            null
                        )

                    else ->                         this@RestfulSendNotificationBatch.requestCallback!!.onFinished(
                        this@RestfulSendNotificationBatch,
                        RestfulBase.RequestResultStatus.Error,
                        null
                    )
                }
            }
        })

        objSerManager.Run()
    }

    fun setRequestCallback(requestCallback: iRestfulSendNotificationBatchCallback?): RestfulSendNotificationBatch {
        this.requestCallback = requestCallback
        return this
    }
}
