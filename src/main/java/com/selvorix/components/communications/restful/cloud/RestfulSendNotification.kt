/*
 * Sends an email notification through a cloud notifications service, first uploading any given
 * files as base64 attachments. Run starts a worker thread that calls ensureToken; once a token
 * exists, doInBackground posts each file to the attachment endpoint, stores the returned ids in
 * mAttachments, then builds the notification JSON with SetParams and posts it. A response is
 * handed to AfterRun on the main looper, which reports the outcome through mRequestCallback, while
 * failures caught on the worker thread are reported from that thread. mTOKEN is shared state: the
 * constructor seeds it from getSessionToken, and ensureToken fills it only when it is still null.
 */
package com.selvorix.components.communications.restful.cloud

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Base64OutputStream
import android.util.Log
import com.selvorix.components.communications.cHttpRequest
import com.selvorix.components.communications.cHttpResponse
import com.selvorix.cloud.commons.structs.cAttachment
import com.selvorix.cloud.commons.structs.cAttachmentResult
import com.selvorix.cloud.commons.structs.cNotification
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class RestfulSendNotification(
    recipients: String?,
    subject: String,
    body: String,
    filenames: List<File>?,
    from: String = "selvorix"
) : RestfulBase() {
    /**
     * Stays null until doInBackground fills it with the uploaded attachment ids just before
     * SetParams reads it.
     */
    var mAttachments: Array<String?>? = null
    var mTAG: Any? = null
    var mCURRENT_RETRIES: Int = 3
    var mRecipients: String?
    var mSubject: String
    var mBody: String
    var mFilenames: List<File>?
    var mATTACHMENTSERVICE: String
    var mFrom: String

    /**
     * Sets the base-class login credentials, login kind, server and endpoint paths, so everything
     * Run needs is in place when construction finishes.
     */
    init {
        mFULLREAUTHENTICATE_USERNAME =
            "cHJMRDJvNlh2djdwZGhsUlo1VU10K1hXbEptb0gxQ1dOYUloazc1VGNKMVV4TFFqQ2dhS3Y0dVhadz09Cg=="
        mFULLREAUTHENTICATE_PASSWORD =
            "OFo3eWdkbTRtZG1sV2tON0hySlo3TktKM3RqcE1XZjdaWWg5RkRZcU5FTTV3L2Y3RVJXVnBGcE9UMjJGckM0ZDk1WE4zays5T0l1egovZFJhVjVubHhMRzk5L1h6S2V0NzF2djFoMjBlc1p4aUpYeGlMQTFMZjRiQVpKZGNjSzFFR01hNVpxN1VEaEU0M2tadGR2Z2JUckVzClBuNHc4d1I1WTkxMklUTjgwallMeUUzVmVvQXd4V3VtYU1EaHFYZloK"
        mLOGINKIND = "NOTIFICATIONS"
        // May be null, in which case ensureToken negotiates a token before any request is sent.
        mTOKEN = getSessionToken()
        mRecipients = recipients
        if (recipients != null) {
            mRecipients = recipients.replace(" ", "")
        }
        mSubject = subject
        mBody = body
        mFilenames = filenames
        mRequestKind = RequestKind.POST
        mSERVER = CommonVariables.GetCloudNotificationsServer()
        mSERVICE = "/notification/send"
        mATTACHMENTSERVICE = "/attachment/upload"
        mCURRENT_RETRIES = 3
        mFrom = from
    }

    /**
     * Runs on the main looper; a valid response reports Succesful with a null result object, an
     * invalid one goes to generateErrorPassThrough, and any exception thrown here is reported as
     * Error.
     */
    override fun AfterRun(result: cHttpResponse?) {
        try {
            // A null response returns without calling mRequestCallback; this is also the path
            // taken when doInBackground returns null after a failed upload.
            if (result == null) return
            if (!result.isValid) {
                generateErrorPassThrough(result)
                return
            }
            mRequestCallback?.onFinished(
                this,
                RequestResultStatus.Succesful,
                null
            )
        } catch (e: Exception) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) Log.e(TAG, e.toString())
            mRequestCallback?.onFinished(
                this,
                RequestResultStatus.Error,
                e
            )
        }
    }

    /**
     * BeforeRun runs on the caller's thread; the token check and both network phases run on a new
     * thread because doInBackground blocks until its requests finish.
     */
    override fun Run() {
        try {
            BeforeRun()
            object : Thread() {
                override fun run() {
                    ensureToken(object : NegotiateTokenCallback {
                        override fun onCompleted(success: Boolean) {
                            if (!success) {
                                mRequestCallback?.onFinished(this@RestfulSendNotification, RequestResultStatus.Error, null)
                                return
                            }

                            try {
                                // doInBackground returns either an Exception or the response, so
                                // the type check decides between the main-looper path and a direct
                                // Error callback.
                                val r = this@RestfulSendNotification.doInBackground(null)
                                if (r !is Exception) {
                                    val result: cHttpResponse? = r as cHttpResponse?
                                    Handler(Looper.getMainLooper()).post(object : Runnable {
                                        override fun run() {
                                            this@RestfulSendNotification.AfterRun(result)
                                        }
                                    })
                                } else {
                                    mRequestCallback?.onFinished(
                                        this@RestfulSendNotification,
                                        RequestResultStatus.Error,
                                        r
                                    )
                                }
                            } catch (ex: Exception) {
                                if (com.selvorix.components.core.CommonVariables.isExtendedLog) ex.printStackTrace()
                                mRequestCallback?.onFinished(
                                    this@RestfulSendNotification,
                                    RequestResultStatus.Error,
                                    ex
                                )
                            }
                        }
                    })
                }
            }.start()
        } catch (ex: Exception) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) ex.printStackTrace()
            mRequestCallback?.onFinished(
                this,
                RequestResultStatus.Error,
                ex
            )
        }
    }

    /**
     * Receives false when no token could be obtained, and true when mTOKEN holds one.
     */
    fun interface NegotiateTokenCallback {
        fun onCompleted(success: Boolean)
    }

    /**
     * Gson serialises the notification to a string, which is then parsed into a JSONObject; on
     * JSONException it returns null, and doInBackground then sends an empty body.
     */
    override fun SetParams(): JSONObject? {
        return try {
            val notification = cNotification()
            notification.app = "selvorix"
            notification.nclass = "direct"
            notification.ntype = "email"
            notification.scope = "direct://email/$mRecipients"
            notification.priority = 100
            notification.attachments = mAttachments
            val payload = notification.cPayload()
            notification.payload = payload
            payload.title = mSubject
            // The plain-text body is left empty, and mBody is sent only as the HTML body.
            payload.body = ""
            payload.bodyHtml = mBody
            payload.attachUrl = ""
            payload.from = mFrom
            val gSonBuilder = GsonBuilder()
            val gson = gSonBuilder.create()
            val jsonObject = gson.toJson(notification, cNotification::class.java)
            JSONObject(jsonObject)
        } catch (ex: JSONException) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) ex.printStackTrace()
            null
        }
    }

    /**
     * Uploads the files one at a time in list order on a single cHttpRequest, and the first
     * invalid upload stops the loop so the notification is never posted. Exceptions are returned
     * rather than thrown so that Run can tell them apart from a response.
     */
    override fun doInBackground(vararg values: Void?): Any? {
        try {
            val attachList = ArrayList<String?>()
            val httpRequest = cHttpRequest()
            var error = false
            if (mFilenames != null) {
                if (mFilenames!!.size > 0) {
                    val i = mFilenames!!.iterator()
                    while (i.hasNext()) {
                        val file = i.next()
                        val attachment = cAttachment ()
                        attachment.app = "selvorix"
                        attachment.name = file.name
                        attachment.scope = "direct://email/$mRecipients"
                        // getStringFile returns an empty string when the file cannot be read, so
                        // the upload is still sent with empty data.
                        attachment.data = getStringFile(file)

                        val attachBuilder = GsonBuilder()
                        val attachGson = attachBuilder.create()
                        val attachSubmit = attachGson.toJson(attachment, cAttachment::class.java)
                        val attjsObj = JSONObject(attachSubmit)

                        val httpResponse = httpRequest.doRequest(
                            mSERVER + mATTACHMENTSERVICE + mSUFIX,
                            "POST",
                            getRequestBody(attjsObj, true),
                            mTOKEN, 60000, 60000
                        )

                        if (httpResponse.isValid) {
                            val resultJs = httpResponse.response
                            val joPr = JSONObject(resultJs)
                            // The upload response must be a JSON object with a "data" object. If
                            // either is missing, a JSONException is thrown, caught below and
                            // returned.
                            val jaListAtt = joPr.getJSONObject("data")
                            val builderAtt = GsonBuilder()
                            val gsonAtt = attachBuilder.create()
                            val result =
                                gsonAtt.fromJson<cAttachmentResult>(jaListAtt.toString(), cAttachmentResult::class.java)
                            attachList.add(result!!.id)
                        } else {
                            generateErrorPassThrough(httpResponse)
                            error = true
                            break
                        }
                    }
                }
            }
            if (error) return null
            val service: String = mSERVER + mSERVICE + mSUFIX
            // Ids keep the upload order; with no files, or an empty list, the array is empty.
            mAttachments = attachList.toTypedArray<String?>()
            val newParams: JSONObject? = this.SetParams()
            // mRequestKind is set to POST in init, so POST is the branch taken unless a caller
            // changes it.
            val requestType = when (mRequestKind) {
                RequestKind.GET -> "GET"
                RequestKind.POST -> "POST"
                RequestKind.PUT -> "PUT"
                RequestKind.DELETE -> "DELETE"
                else -> throw NoWhenBranchMatchedException()
            }
            // The !! turns a null response into an exception, which the catch below returns
            // instead of a null result.
            return httpRequest.doRequest(
                service,
                requestType,
                if (newParams != null) this.getRequestBody(newParams, true) else "",
                mTOKEN
            )!!
        } catch (ex: Exception) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) Log.e(TAG, ex.toString())
            return ex
        }
    }

    /**
     * Reads the file in 10240-byte chunks through a Base64OutputStream with DEFAULT flags, whose
     * output is broken into lines. It returns an empty string if the file is missing or a read
     * fails.
     */
    fun getStringFile(f: File): String {
        var ret = ""
        try {
            val inputStream = FileInputStream(f.absolutePath)
            val buffer = ByteArray(10240)

            var bytesRead = 0
            val output = ByteArrayOutputStream()
            val output64 = Base64OutputStream(output, Base64.DEFAULT)

            while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                output64.write(buffer, 0, bytesRead)
            }
            // Closing the base64 stream writes the last partial group and its padding, so it must
            // happen before output is read.
            output64.close()
            ret = output.toString()
        } catch (e: FileNotFoundException) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) e.printStackTrace()
        } catch (e: IOException) {
            if (com.selvorix.components.core.CommonVariables.isExtendedLog) e.printStackTrace()
        }
        return ret
    }

    /**
     * When mTOKEN is already set, the callback fires at once on the calling thread. Otherwise the
     * result arrives through the callbacks of ReauthenticateLogin and ReauthenticateSession.
     */
    fun ensureToken(callback: NegotiateTokenCallback) {
        if (mTOKEN != null) {
            callback.onCompleted(true)
            return
        }
        // After a successful login, the session is reauthenticated to obtain the token
        fun authCallback(result: RequestResultStatus?) {
            if (result == RequestResultStatus.Succesful) {
                ReauthenticateSession { s, `object` ->
                    if (s == RequestResultStatus.Succesful) {
                        // The session result object is taken as the new token string.
                        mTOKEN = `object` as String
                        callback.onCompleted(true)
                    } else {
                        callback.onCompleted(false)
                    }
                }
            } else {
                callback.onCompleted(false)
            }
        }

        ReauthenticateLogin { s, _ -> authCallback(s) }
    }

    override fun BeforeRun() {
    }
}
