// Stand-in for the Weex SDK's DefaultWXHttpAdapter, written for this project (not the real engine).
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wx-http");
        t.setDaemon(true);
        return t;
    });

    // Runs the request on a worker thread and reports there.
    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        EXECUTOR.execute(() -> {
            WXResponse response = execute(request);
            if (listener != null) {
                // Only the finish callback fires here, on the worker thread; the Weex SDK's
                // adapter also calls onHttpStart before queuing the request and reports headers
                // and upload and download progress through the listener.
                listener.onHttpFinish(response);
            }
        });
    }

    private static WXResponse execute(WXRequest request) {
        WXResponse response = new WXResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            String method = request.method == null || request.method.isEmpty()
                    ? "GET" : request.method.toUpperCase(Locale.US);
            conn.setRequestMethod(method);
            if (request.timeoutMs > 0) {
                conn.setConnectTimeout(request.timeoutMs);
                conn.setReadTimeout(request.timeoutMs);
            }
            if (request.paramMap != null) {
                for (Map.Entry<String, String> e : request.paramMap.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            // A body on GET/HEAD would turn the request into a POST, so it is dropped there.
            if (request.body != null && !"GET".equals(method) && !"HEAD".equals(method)) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            response.statusCode = String.valueOf(code);
            try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                response.originalData = out.toByteArray();
            }
            if (code < 200 || code >= 300) {
                response.errorCode = response.statusCode;
                response.errorMsg = conn.getResponseMessage();
            }
        } catch (IOException | RuntimeException e) {
            response.statusCode = response.errorCode = "-1";
            response.errorMsg = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
