// Stand-in for the SDK's HTTP request type, which no registry serves: one JSON POST over
// HttpURLConnection, run on the client's worker pool; the callback runs on that worker thread.
package com.tencent.cloud.huiyansdkface.wehttp2;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WeReq {

    public enum ErrType {
        NETWORK, HTTP, SERVER, LOCAL
    }

    public interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T result);

        void onFailed(WeReq req, ErrType errType, int code, String msg, IOException e);

        void onFinish();
    }

    /** Turns the response body into the callback's type; throws when it cannot. */
    public interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private final WeOkHttp client;
    private final String url;
    private long timeoutMs = 10000;
    private String body = "";

    WeReq(WeOkHttp client, String url) {
        this.client = client;
        this.url = url;
    }

    public String url() {
        return url;
    }

    public WeReq timeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public WeReq bodyJson(String json) {
        this.body = json;
        return this;
    }

    public <T> void execute(final Parser<T> parser, final Callback<T> callback) {
        client.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStart(WeReq.this);
                try {
                    String text = send();
                    T result;
                    try {
                        result = parser.parse(text);
                    } catch (Exception e) {
                        callback.onFailed(WeReq.this, ErrType.LOCAL, 0, "parse failed: " + e, null);
                        return;
                    }
                    callback.onSuccess(WeReq.this, result);
                } catch (HttpError e) {
                    callback.onFailed(WeReq.this, ErrType.HTTP, e.code, e.getMessage(), e);
                } catch (IOException e) {
                    callback.onFailed(WeReq.this, ErrType.NETWORK, 0, String.valueOf(e.getMessage()), e);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private String send() throws IOException {
        if (client.isLogEnabled()) {
            WLogger.d("WeReq", "POST " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout((int) timeoutMs);
            conn.setReadTimeout((int) timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpError(code, "http status " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static final class HttpError extends IOException {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
