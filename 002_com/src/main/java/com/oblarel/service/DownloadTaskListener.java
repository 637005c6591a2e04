/*
 * Callbacks a DownloadTask uses to report its progress and completion.
 */
package com.oblarel.service;

public interface DownloadTaskListener {
    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    void preDownload(DownloadTask task);
}
