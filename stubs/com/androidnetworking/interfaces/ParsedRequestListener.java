package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Stand-in for the networking library's listener of a reply parsed into T. */
public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
