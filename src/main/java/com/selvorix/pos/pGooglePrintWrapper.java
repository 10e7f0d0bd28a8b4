/*
 * Prints an existing file through the Android print framework and reports back whether the file
 * reached the printer. onCreate checks the "data" extra, builds the job name and hands
 * PrintManager an adapter together with default attributes for unknown landscape media with no
 * margins. The framework then calls onLayout, onWrite and onFinish on that adapter. The only state
 * they share is the written flag, which onWrite sets once the whole file is copied and onFinish
 * turns into the activity result.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Prints a file through the Android print framework. The file and the job title arrive in the
 * "data" extra; the activity finishes with result 1 when the document was written to the printer,
 * 0 otherwise.
 */
public class pGooglePrintWrapper extends Activity {

    /**
     * Serializable so it can travel as the "data" intent extra; filename must name an existing
     * file, and title may be null.
     */
    public static class PrintParseData implements Serializable {
        public File filename;
        public String title;
    }

    // Set once the whole file has been handed to the print framework
    private boolean written = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintParseData data = (PrintParseData) getIntent().getSerializableExtra("data");
        // A missing extra, a missing file name or a file that does not exist ends the activity at
        // once with RESULT_CANCELED (0), before any print job is started.
        if (data == null || data.filename == null || !data.filename.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final File file = data.filename;
        // A null title falls back to the file name, so report.pdf with no title becomes the job
        // "report.pdf Document".
        String jobName = (data.title != null ? data.title : file.getName()) + " Document";
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // No page count is set, so the document is described only by its file name and its
                // document content type.
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                // Passing true reports the layout as changed, so the framework goes on to request
                // the content through onWrite.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // try-with-resources closes both the file stream and the printer stream on every
                // path, including the cancel return.
                try (InputStream input = new FileInputStream(file);
                     OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
                    // The file is copied in 1024-byte chunks: a 2500-byte file takes reads of
                    // 1024, 1024 and 452 bytes, and the next read returns -1, which ends the loop.
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buf)) > 0) {
                        // Cancellation is checked before each chunk is written, so a cancelled job
                        // stops within one chunk and leaves written false.
                        if (cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            return;
                        }
                        output.write(buf, 0, bytesRead);
                    }
                    // Set only after the last chunk, so a failed or cancelled copy makes onFinish
                    // return 0.
                    written = true;
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any I/O failure, including a file that disappeared after the check in
                    // onCreate, is passed to the framework as a write failure.
                    callback.onWriteFailed(e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs whether the job succeeded or not; 1 here is a custom code,
                // distinct from RESULT_OK (-1).
                setResult(written ? 1 : 0);
                finish();
            }
        }, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
    }
}
