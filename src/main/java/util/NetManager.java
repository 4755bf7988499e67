package util;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

/** Owns the HTTP client that the SDK's requests go through. */
public class NetManager {

    private WeOkHttp client = new WeOkHttp();
    private boolean debugMode;
    private String serverUrl;

    /** Starts over with a fresh client, keeping the debug mode and server address. */
    public void reset() {
        client = new WeOkHttp();
        client.setLogEnabled(debugMode);
        client.setBaseUrl(serverUrl);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        client.setLogEnabled(debugMode);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        client.setBaseUrl(serverUrl);
    }

    public WeOkHttp getClient() {
        return client;
    }
}
