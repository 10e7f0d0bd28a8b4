/*
 * Copies a PDF from the app's assets to a fixed file in the downloads folder, then opens that
 * copy. A FileProvider content URI is given to a chooser of viewer apps. The copy must finish
 * before the URI is built, since the viewer reads the file afterwards.
 */
package com.selvorix.pos

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.selvorix.base.common.pExternalStorage
import java.io.File
import java.io.FileOutputStream

class cKotlinUtils {
    companion object {
        fun openPdf(context: Context, pathToPdf: String) {
            // Each call overwrites the same mypdf.pdf, so only the latest PDF is kept.
            context.assets.open(pathToPdf).use { input ->
                FileOutputStream(File(pExternalStorage.getDownloadsPath(), "mypdf.pdf")).use { output ->
                    val buffer = ByteArray(4 * 1024) // buffer size
                    while (true) {
                        val byteCount = input.read(buffer)
                        // read returns -1 at end of stream, and only byteCount bytes are written.
                        if (byteCount == -1) break
                        output.write(buffer, 0, byteCount)
                    }
                    output.flush()
                }
            }

            // The authority string must match a FileProvider declared for this app, or a URI
            // cannot be built for the file.
            val pdfFile = FileProvider.getUriForFile(context, "com.selvorix.pos.fileProvider",
                File(pExternalStorage.getDownloadsPath(), "mypdf.pdf"))
            pdfFile?.let { uri ->
                val target = Intent(Intent.ACTION_VIEW)
                target.setData(uri)
                // Lets the chosen viewer read the content URI without its own storage access.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val intent = Intent.createChooser(target, "Choose PDF viewer")
                context.startActivity(intent)
            }
        }
    }
}
