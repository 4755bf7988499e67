package util;

/** One OCR server that requests may go to. */
public class ServerInfo {

    public final String url;
    public final String env;
    public final String region;

    public ServerInfo(String url, String env, String region) {
        this.url = url;
        this.env = env;
        this.region = region;
    }
}
