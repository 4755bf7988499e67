package util;

/**
 * The SDK's settings: app key, environment, region, debug logging, whether captured images are
 * kept, and the OCR server's address and public key. The server address has no default: the
 * host application (or a test) sets it.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final String appKey = "";
    private final String env = "release";
    private final String region = "";
    private final boolean debug = false;
    private volatile boolean saveImages = true;
    private volatile String serverUrl;
    private volatile String serverPublicKey;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getEnv() {
        return env;
    }

    public String getRegion() {
        return region;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isSaveImages() {
        return saveImages;
    }

    public void setSaveImages(boolean saveImages) {
        this.saveImages = saveImages;
    }

    /** Base URL of the OCR server, for example http://127.0.0.1:8080/. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The server's RSA public key (X.509, Base64) that request keys are encrypted with. */
    public String getServerPublicKey() {
        return serverPublicKey;
    }

    public void setServerPublicKey(String serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }
}
