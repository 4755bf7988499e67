package com.tencent.cloud.huiyansdkocr.net;

/** The server's outer answer: its code and message, and the encrypted result in enMsg. */
public class EnResponse {
    public String code;
    public String msg;
    public String enMsg;
}
