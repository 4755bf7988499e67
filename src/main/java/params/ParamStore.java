/*
 * Holds the OCR request values as static volatile fields behind plain getters and setters with no
 * defaults, so each reads null until set. Every value is process-wide: a set is seen by any later
 * reader on any thread. A group of setters is not applied as one step, so a reader running while
 * they are called may see some old and some new values.
 */
package params;

/**
 * The values that the OCR requests carry, copied from Param when a capture starts, so that a
 * session's requests all use one snapshot.
 */
public final class ParamStore {

    private static volatile String appId;
    private static volatile String version;
    private static volatile String cardType;
    private static volatile String csrfToken;
    private static volatile String deviceInfo;
    private static volatile String name;
    private static volatile String nonce;
    private static volatile String userId;
    private static volatile String orderNo;
    private static volatile String ocrId;
    private static volatile String sign;

    /**
     * The class is only used through its static members.
     */
    private ParamStore() {
    }

    /** The key under which an order's ocrId is saved: the order number. */
    public static String getOrderNoKey() {
        // Reads the same field as getOrderNo, so the key changes whenever setOrderNo does, and a
        // null order number gives a null key.
        return orderNo;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * None of the setters checks its value; a null is stored as given and replaces the earlier
     * value.
     */
    public static void setAppId(String value) {
        appId = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String value) {
        version = value;
    }

    public static String getCardType() {
        return cardType;
    }

    public static void setCardType(String value) {
        cardType = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String value) {
        name = value;
    }

    public static String getNonce() {
        return nonce;
    }

    public static void setNonce(String value) {
        nonce = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getOcrId() {
        return ocrId;
    }

    public static void setOcrId(String value) {
        ocrId = value;
    }

    public static String getSign() {
        return sign;
    }

    public static void setSign(String value) {
        sign = value;
    }
}
