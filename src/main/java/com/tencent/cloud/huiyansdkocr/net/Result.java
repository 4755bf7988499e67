/*
 * A plain holder whose public fields match the keys of the decrypted ID card answer. retry is a
 * String, like every other field.
 */
package com.tencent.cloud.huiyansdkocr.net;

/** The decrypted ID card upload result (one side). */
public class Result {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idcard;
    public String authority;
    public String validDate;
    public String warning;
    public String multiWarning;
    public String clarity;
    public String frontIdcardForm;
    public String backIdcardForm;
    public String frontCrop;
    public String backCrop;

    /**
     * Prints only the status and ids. Name, idcard, address and the image fields stay out of logs.
     */
    @Override
    public String toString() {
        return "Result{code='" + code + "', msg='" + msg + "', retry='" + retry + "', orderNo='"
                + orderNo + "', ocrId='" + ocrId + "'}";
    }
}
