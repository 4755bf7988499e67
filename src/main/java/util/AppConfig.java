package util;

/**
 * The SDK's settings: app key, environment, region, debug logging, whether captured images are
 * kept, and the OCR server's address and public key. The server address has no default: the
 * host application (or a test) sets it.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private volatile String appKey = "";
    private volatile String env = "release";
    private volatile String region = "";
    private volatile boolean debug = false;
    private volatile boolean saveImages = true;
    private volatile String serverUrl;
    private volatile String serverPublicKey;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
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
