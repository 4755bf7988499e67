/*
 * Keeps the session's values in static volatile fields shared by all code in the process. Each
 * getter returns the last value set, or null before any set. LoginRequestEn and
 * GetVehicleLicenseResultEn read these fields when their requests are built, so the matching
 * setters have to run before those calls.
 */
package com.tencent.cloud.huiyansdkocr.net;

/**
 * The session's parameters as the SDK learns them: the caller's input, the login's csrfToken and
 * bizSeqNo, the device info and the order's ocrId.
 */
public final class Param {

    /**
     * volatile makes each single write visible to other threads. The fields are set one by one,
     * though, so a reader can see old and new values mixed while a session is being set up.
     */
    private static volatile String appId;
    private static volatile String version;
    private static volatile String nonce;
    private static volatile String userId;
    private static volatile String sign;
    private static volatile String orderNo;
    private static volatile String csrfToken;
    /**
     * Holds the bizSeqNo value under this spelling; its getter and setter use the same name.
     */
    private static volatile String bizeSeqNo;
    private static volatile String ocrId;
    private static volatile String deviceInfo;
    private static volatile String cardType;
    private static volatile String name;
    /**
     * Read by GetVehicleLicenseResultEn.requestExec when it builds its upload.
     */
    private static volatile String vehicleLicenseSide;

    /**
     * Never instantiated; all state is static.
     */
    private Param() {
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String value) {
        version = value;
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

    public static String getSign() {
        return sign;
    }

    public static void setSign(String value) {
        sign = value;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String value) {
        orderNo = value;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String value) {
        csrfToken = value;
    }

    public static String getBizeSeqNo() {
        return bizeSeqNo;
    }

    public static void setBizeSeqNo(String value) {
        bizeSeqNo = value;
    }

    public static String getOcrId() {
        return ocrId;
    }

    public static void setOcrId(String value) {
        ocrId = value;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String value) {
        deviceInfo = value;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getName() {
        return name;
    }

    public static String getVehicleLicenseSide() {
        return vehicleLicenseSide;
    }

    public static void setVehicleLicenseSide(String value) {
        vehicleLicenseSide = value;
    }
}
