/*
 * Requests the latest published update for an application, flavour and license from the cloud
 * updates server and reports it through the request callback. The init block configures a GET
 * whose service path and suffix carry the three values. BeforeRun supplies the session token, and
 * AfterRun turns the reply's data object into a cRestUpdate.
 */
package com.selvorix.components.updates

import android.util.Log
import com.selvorix.components.communications.cHttpResponse
import com.selvorix.components.communications.restful.cloud.CommonVariables
import com.selvorix.components.communications.restful.cloud.RestfulBase
import com.selvorix.components.updates.structs.cRestUpdate
import com.google.gson.GsonBuilder
import org.json.JSONException
import org.json.JSONObject

class RestfulGetLastVersion(Application: String, Flavour: String, License: String) : RestfulBase() {
    private var cachedApplication = ""
    var application = cachedApplication
    private var cachedFlavour = ""
    var flavour = cachedFlavour
    private var cachedLicense = ""
    var license = cachedLicense

    /**
     * The public properties are assigned before mSERVICE and mSUFIX are built, since those strings
     * read them; for application app, flavour pro and license L1 they become /updates/app and
     * /pro/L1.
     */
    init {
        this.application = Application
        cachedApplication = Application
        this.flavour = Flavour
        cachedFlavour = Flavour
        this.license = License
        cachedLicense = License
        mRequestKind = RequestKind.GET
        mSERVER = CommonVariables.GetCloudUpdatesServer()
        mSERVICE = "/updates/$application"
        mSUFIX = "/$flavour/$license"
    }
    /**
     * Supplies no JSON parameters for this GET request.
     */
    override fun SetParams(): JSONObject?{
        return null
    }
    /**
     * Every outcome reaches the callback when one is set: Succesful with the parsed object, or
     * Error with null for a null or invalid response or a JSONException.
     */
    override fun AfterRun(httpResponse: cHttpResponse?) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    val contentGenericResult = JSONObject(httpResponse.response)
                    val contentGenericResultData = contentGenericResult.getJSONObject("data")

                    // Crear un objeto Gson
                    val gson = GsonBuilder().create()

                    // Deserializar el JSONObject en un objeto cRestUpdate
                    val jsonOutput = gson.fromJson(contentGenericResultData.toString(), cRestUpdate::class.java)

                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful,jsonOutput)
                    }
                } else {
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Error,null)
                    }
                }
            } catch (e: JSONException) {
                if (com.selvorix.components.core.CommonVariables.isExtendedLog) Log.e(TAG, e.toString())
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null)
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null)
            }
        }
    }

    override fun BeforeRun() {
        setTOKEN(CommonVariables.GetSessionToken())
    }

}
