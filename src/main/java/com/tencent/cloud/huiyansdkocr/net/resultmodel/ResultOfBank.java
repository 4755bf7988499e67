/*
 * Carries a bank card result between components as a Parcelable of eleven String fields.
 * writeToParcel and the Parcel constructor process them in one shared fixed order, and CREATOR
 * rebuilds an instance from a parcel. Unlike EXIDCardResult, it keeps the server's code, msg and
 * retry and has no reset.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** A bank card result, as decrypted from the server and handed to the caller. */
public class ResultOfBank implements Parcelable {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String bankcardNo;
    public String bankcardValidDate;
    public String bankcardNoPhoto;
    public String bankcardFullPhotoSrc;
    public String bankcardNoPhotoSrc;

    public ResultOfBank() {
    }

    /**
     * Reads the eleven strings in the order writeToParcel writes them. Reordering either side
     * silently swaps field values.
     */
    protected ResultOfBank(Parcel in) {
        code = in.readString();
        msg = in.readString();
        retry = in.readString();
        orderNo = in.readString();
        ocrId = in.readString();
        sign = in.readString();
        bankcardNo = in.readString();
        bankcardValidDate = in.readString();
        bankcardNoPhoto = in.readString();
        bankcardFullPhotoSrc = in.readString();
        bankcardNoPhotoSrc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeString(retry);
        dest.writeString(orderNo);
        dest.writeString(ocrId);
        dest.writeString(sign);
        dest.writeString(bankcardNo);
        dest.writeString(bankcardValidDate);
        dest.writeString(bankcardNoPhoto);
        dest.writeString(bankcardFullPhotoSrc);
        dest.writeString(bankcardNoPhotoSrc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR. It builds each instance through the protected
     * constructor.
     */
    public static final Creator<ResultOfBank> CREATOR = new Creator<ResultOfBank>() {
        @Override
        public ResultOfBank createFromParcel(Parcel in) {
            return new ResultOfBank(in);
        }

        @Override
        public ResultOfBank[] newArray(int size) {
            return new ResultOfBank[size];
        }
    };

    @Override
    public String toString() {
        return "ResultOfBank{" + "code=" + code + ", " + "msg=" + msg + ", " + "retry=" + retry + ", " + "orderNo=" + orderNo + ", " + "ocrId=" + ocrId + ", " + "sign=" + sign + ", " + "bankcardNo=" + bankcardNo + ", " + "bankcardValidDate=" + bankcardValidDate + ", " + "bankcardNoPhoto=" + bankcardNoPhoto + ", " + "bankcardFullPhotoSrc=" + bankcardFullPhotoSrc + ", " + "bankcardNoPhotoSrc=" + bankcardNoPhotoSrc + "}";
    }
}
