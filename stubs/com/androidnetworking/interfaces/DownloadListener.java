package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Stand-in for the networking library's listener of a finished download. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
