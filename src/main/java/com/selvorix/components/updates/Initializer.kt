/*
 * Checks a remote service for a newer build of an application flavour and, when one exists, offers
 * it to the user. The constructor stores its arguments, runs a RestfulGetLastVersion request and,
 * on a successful reply whose build exceeds currentBuild, calls ShowInformation. That method holds
 * back the offer for a day after a dismissal unless forced. It then either downloads the update
 * into the public Downloads folder or records the dismissal time. A finished download goes to
 * showDownloadResult, which hands the file to Updater for installation.
 */
package com.selvorix.components.updates

import android.content.Context
import android.os.Environment
import com.selvorix.components.communications.WebDownloader
import com.selvorix.components.communications.restful.cloud.CommonVariables
import com.selvorix.components.communications.restful.cloud.RestfulBase
import com.selvorix.components.core.CommonFunctions
import com.selvorix.components.core.GenericPersistence
import com.selvorix.components.core.R
import com.selvorix.components.messages.MessageBox
import com.selvorix.components.updates.structs.cRestUpdate

class Initializer(context: Context, application: String, flavour: String, license: String, currentBuild: Int, force: Boolean) {
    var mApplication = ""
    var mFlavour = ""
    var mLicense = ""
    var mForce = false

    init {
        // Kept in the companion so showDownloadResult and the message boxes can reach it; it stays
        // null until an Initializer has been constructed.
        Initializer.context = context
        this.mApplication = application
        this.mFlavour = flavour
        this.mLicense = license
        this.mForce = force
        val restfulGetLastVersion = RestfulGetLastVersion(application, flavour, license)
        restfulGetLastVersion.setRequestCallback(object: RestfulBase.RequestCallback{
            override fun onFinished(refObject: Any?, status: RestfulBase.RequestResultStatus?, resultObject: Any?) {
                if (status == RestfulBase.RequestResultStatus.Succesful) {
                    if (resultObject is cRestUpdate) {
                        val res = resultObject as cRestUpdate
                        // Only a strictly higher build is offered; a reply with the same build
                        // number as currentBuild is ignored.
                        if (res.build!! > currentBuild) ShowInformation(res)
                    }
                }
            }

            override fun onStep(step: String?) {

            }
        })
        restfulGetLastVersion.Run()
    }

    fun ShowInformation(res: cRestUpdate) {
        // The key is per flavour and build, so dismissing build 42 of flavour pro writes
        // dismiss-pro-42, and a later build has a fresh key and is offered at once.
        val preference = UPDATE_PREFERENCES_VALUE + mFlavour + "-" + res.build
        // Defaults to 0, so for a never-dismissed update the difference from the current time is
        // far above one day and the offer is shown.
        val aux = GenericPersistence.GetConfig(null,preference, 0L)
        val currentTime = java.util.Date().time
        // Skip if the update was dismissed less than a day ago, unless forced
        if (currentTime - aux < (1000*60*60*24) && !mForce) return
        val infoBox = NotificationBox(res.longname, res.whatsnewurl, CommonVariables.currentContext, object: NotificationBox.OnDialogResult{
            override fun onResult(sender: Any?, result: Boolean?) {
                if (result!!) {
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    WebDownloader().WebBulkDownloader().apply {
                        setOnTaskCompleted { result, file ->
                            showDownloadResult(result, file)
                        }
                        execute(WebDownloader().WebBulkDownloaderParams().apply {
                            UriPath = res.updateurl
                            DestPath = path.absolutePath
                            FileSize = 0
                        })
                    }
                } else {
                    MessageBox(CommonFunctions.getLanguageString(R.string.Informacion_al_usuario), CommonFunctions.getLanguageString(R.string.Remember_Tomorrow), context, MessageBox.MessageBoxKind.Information).RunNoModal()
                    // Records the dismissal time that the one-day check above compares against on
                    // later runs.
                    GenericPersistence.SetConfig(null,preference, java.util.Date().time)
                }
            }

        }).Run()
    }

    companion object {
        @JvmStatic
        fun showDownloadResult(success: Boolean, file: WebDownloader.FileDownloaded?) {
            // A failed download shows nothing; the alert appears only when the task reports
            // success but the file is null or its Result is not success.
            if (success) {
                if (success == true && file != null && file.Result == WebDownloader.DownloadResult.success) {
                    Updater(CommonVariables.currentContext, file.Filename)
                } else {
                    MessageBox(CommonFunctions.getLanguageString(R.string.Informacion_al_usuario), CommonFunctions.getLanguageString(R.string.Error_downloading_update), context, MessageBox.MessageBoxKind.Alert).RunNoModal()
                }
            }
        }
        @JvmStatic
        var UPDATE_PREFERENCES_VALUE = "dismiss-"
        @JvmStatic
        var context: Context? = null
    }


}
