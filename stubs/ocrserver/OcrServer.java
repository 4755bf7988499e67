// Stand-in for the OCR service, which cannot be had: a small HTTP server on 127.0.0.1 (a free
// port) for tests and the example. It answers the login path and the four upload paths, reads the
// request key with its RSA private key and the body with that key (util.CryptoUtil's scheme),
// answers encrypted with the same key, needs a csrfToken that its own login issued, and returns
// the card fields kept in its data file, the order number it was sent and an ocrId derived from
// the image bytes (or the ocrId the request carries).
package ocrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import util.CryptoUtil;

/**
 * The data file (ocrserver/cards.properties) holds: app.ID.corpName / needAuth / protocolVersion
 * for each app that may log in; the card fields under idcard.front., idcard.back., bank., driver.,
 * vehicle.1. and vehicle.2.; and order.ORDERNO.FIELD entries that replace or add fields of the
 * answers for that order (code, msg, retry, vehicleLicenseSide, ...).
 */
public class OcrServer {

    private final Properties data;
    private final KeyPair keyPair;
    private final Set<String> csrfTokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public OcrServer(Properties data) throws GeneralSecurityException {
        this.data = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
    }

    /** A server with the data file from the class path. */
    public static OcrServer withDefaultData() throws IOException, GeneralSecurityException {
        Properties data = new Properties();
        try (InputStream in = OcrServer.class.getResourceAsStream("/ocrserver/cards.properties")) {
            data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return new OcrServer(data);
    }

    public Properties data() {
        return data;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/idap/ssoLoginEn", this::login);
        server.createContext("/ocrapp/uploadEn", ex -> upload(ex, "idcard"));
        server.createContext("/bankcardocrapp/uploadEn", ex -> upload(ex, "bank"));
        server.createContext("/driverlicenseocrapp/uploadEn", ex -> upload(ex, "driver"));
        server.createContext("/vehiclelicenseocrapp/uploadEn", ex -> upload(ex, "vehicle"));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL, for AppConfig.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The RSA public key (X.509, Base64), for AppConfig.setServerPublicKey. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String[] request = decrypt(ex);
        if (request == null) {
            return;
        }
        String appId = query.get("app_id");
        JSONObject result = new JSONObject();
        try {
            if (isEmpty(appId) || isEmpty(query.get("user_id")) || isEmpty(query.get("nonce"))
                    || isEmpty(query.get("sign")) || isEmpty(query.get("version"))) {
                result.put("code", "400101").put("msg", "missing login parameter");
            } else if (data.getProperty("app." + appId + ".corpName") == null) {
                result.put("code", "400104").put("msg", "unknown app " + appId);
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                csrfTokens.add(token);
                result.put("code", "0").put("msg", "success").put("csrfToken", token)
                        .put("bizSeqNo", UUID.randomUUID().toString().replace("-", ""))
                        .put("needAuth", data.getProperty("app." + appId + ".needAuth", "0"))
                        .put("protocolCorpName", data.getProperty("app." + appId + ".corpName"))
                        .put("authProtocolVersion", data.getProperty("app." + appId + ".protocolVersion"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(ex, request[0], result);
    }

    private void upload(HttpExchange ex, String type) throws IOException {
        String[] request = decrypt(ex);
        if (request == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            JSONObject body = new JSONObject(request[1]);
            String orderNo = body.optString("orderNo", null);
            byte[] image = Base64.getDecoder().decode(body.optString("image", ""));
            if (!csrfTokens.contains(body.optString("csrfToken"))) {
                result.put("code", "400201").put("msg", "csrfToken invalid").put("retry", "0");
            } else {
                String ocrId = body.optString("ocrId", "");
                result.put("code", "0").put("msg", "success").put("orderNo", orderNo)
                        .put("ocrId", ocrId.isEmpty() ? "ocr" + sha1(image).substring(0, 24) : ocrId);
                String prefix = type + ".";
                if ("idcard".equals(type)) {
                    prefix = "0".equals(body.optString("side")) ? "idcard.front." : "idcard.back.";
                } else if ("vehicle".equals(type)) {
                    // the side read: the order's record may say it, else the side asked for
                    String side = data.getProperty("order." + orderNo + ".vehicleLicenseSide",
                            body.optString("vehicleLicenseSide"));
                    result.put("vehicleLicenseSide", side);
                    prefix = "vehicle." + side + ".";
                }
                copy(prefix, result);
            }
            if (orderNo != null) {
                copy("order." + orderNo + ".", result);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(ex, request[0], result);
    }

    private void copy(String prefix, JSONObject into) throws JSONException {
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                into.put(name.substring(prefix.length()), data.getProperty(name));
            }
        }
    }

    /** The request key and body; null when they cannot be read (then the answer is sent). */
    private String[] decrypt(HttpExchange ex) throws IOException {
        String key;
        String body;
        try {
            JSONObject outer = new JSONObject(read(ex.getRequestBody()));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            key = new String(cipher.doFinal(Base64.getDecoder().decode(outer.getString("encryptedAESKey"))),
                    StandardCharsets.UTF_8);
            body = CryptoUtil.aesDecrypt(outer.getString("requestBody"), key);
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            send(ex, "{\"code\":\"400102\",\"msg\":\"request cannot be decrypted\"}");
            return null;
        }
        return new String[]{key, body};
    }

    private void answer(HttpExchange ex, String key, JSONObject result) throws IOException {
        try {
            JSONObject outer = new JSONObject().put("code", "0").put("msg", "success")
                    .put("enMsg", CryptoUtil.aesEncrypt(result.toString(), key));
            send(ex, outer.toString());
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
