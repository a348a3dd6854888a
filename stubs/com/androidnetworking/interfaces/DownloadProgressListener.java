package com.androidnetworking.interfaces;

/** Stand-in for the networking library's listener of a download's progress. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
