/*
 * Opens the system installer for a downloaded APK as soon as it is constructed, exposing the file
 * through a FileProvider whose authority is the package name plus .updatefileprovider.
 */
package com.selvorix.components.updates

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

class Updater(context: Context?, pathToApk: String) {

    var context: Context? = context
    var pathToApk: String = pathToApk

    init {
        val promptInstall = Intent(Intent.ACTION_VIEW).setDataAndType(
                FileProvider.getUriForFile(this.context!!, "" +
                        this.context!!.getApplicationContext().getPackageName() + ".updatefileprovider", File(this.pathToApk)),
                "application/vnd.android.package-archive"
        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the receiving installer read the content URI.
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        this.context!!.startActivity(promptInstall)
    }
}
