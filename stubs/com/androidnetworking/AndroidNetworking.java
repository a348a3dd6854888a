package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Fast Android Networking: form POSTs whose JSON reply Gson parses, and downloads
 * into a file. Requests run on a background thread; listeners are called on the main thread.
 */
public class AndroidNetworking {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, new File(dirPath, fileName));
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** Sends the request and copies the reply to out, telling progress of each block read. */
    private static void exchange(HttpURLConnection connection, OutputStream out, DownloadProgressListener progress) throws IOException {
        try {
            // Any status but 200 fails here, with the code only in the message text. The library
            // fails on 400 and up and gives the code through ANError.getErrorCode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            }
            long total = connection.getContentLengthLong(), done = 0;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    final long bytes = done, size = total;
                    final DownloadProgressListener listener = progress;
                    onMain(new Runnable() {
                        public void run() {
                            listener.onProgress(bytes, size);
                        }
                    });
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            try {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public PostRequest build() {
            return new PostRequest(url, body.toString());
        }
    }

    public static class PostRequest {
        private final String url, body;

        PostRequest(String url, String body) {
            this.url = url;
            this.body = body;
        }

        public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        HttpURLConnection connection = open(url);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                        ByteArrayOutputStream reply = new ByteArrayOutputStream();
                        exchange(connection, reply, null);
                        final T response = new Gson().fromJson(reply.toString("UTF-8"), type);
                        onMain(new Runnable() {
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    } catch (final Exception e) {
                        onMain(new Runnable() {
                            public void run() {
                                listener.onError(new ANError(e.toString()));
                            }
                        });
                    }
                }
            });
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final File file;

        DownloadBuilder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, file);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final File file;
        private DownloadProgressListener progressListener;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest setDownloadProgressListener(DownloadProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public void startDownload(final DownloadListener listener) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        file.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            exchange(open(url), out, progressListener);
                        } finally {
                            out.close();
                        }
                        onMain(new Runnable() {
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final IOException e) {
                        onMain(new Runnable() {
                            public void run() {
                                listener.onError(new ANError(e.toString()));
                            }
                        });
                    }
                }
            });
        }
    }
}
