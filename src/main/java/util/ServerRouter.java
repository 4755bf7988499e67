package util;

import java.util.ArrayList;
import java.util.List;

/** Picks the OCR servers for an app key, environment and region. */
public final class ServerRouter {

    private ServerRouter() {
    }

    /**
     * The server set in {@link AppConfig} serves every environment and region; the list holds it
     * once, tagged with the environment and region asked for.
     */
    public static List<ServerInfo> route(String appKey, String env, String region) {
        List<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo(AppConfig.getInstance().getServerUrl(), env, region));
        return servers;
    }
}
