/*
 * Forwards each finished download's success flag and file result from WebDownloader to
 * Initializer.showDownloadResult, holding no state.
 */
package com.selvorix.components.updates;

import com.selvorix.components.communications.WebDownloader;

public final class UpdateDownloadListener implements WebDownloader.OnTaskCompleted {

    public UpdateDownloadListener() {
    }

    @Override
    public final void TaskCompleted(Boolean success, WebDownloader.FileDownloaded response) {
        Initializer.showDownloadResult(success, response);
    }
}
