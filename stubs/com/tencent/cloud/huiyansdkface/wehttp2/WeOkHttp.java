// Stand-in for the SDK's HTTP client library, which no registry serves: a base URL, a log switch
// and a worker pool; requests go over the platform's HttpURLConnection (see WeReq).
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeOkHttp {

    private volatile String baseUrl;
    private volatile boolean logEnabled;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "WeOkHttp");
        t.setDaemon(true);
        return t;
    });

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /** A POST to path, resolved against the base URL unless it is absolute. */
    public WeReq post(String path) {
        String url = path;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            String base = baseUrl == null ? "" : baseUrl;
            url = base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
        }
        return new WeReq(this, url);
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
