package com.androidnetworking.error;

/**
 * Stand-in for the networking library's error: why a request failed.
 */
public class ANError extends Exception {
    /**
     * Only a message is kept; the library's ANError also carries an error code, body and detail.
     */
    public ANError(String message) {
        super(message);
    }
}
