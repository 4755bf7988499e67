/*
 * Carries an ID card scan's fields between components as a Parcelable. writeToParcel writes type
 * as an int followed by every String field in a fixed order, and the Parcel constructor reads them
 * back in exactly that order. CREATOR is how Android rebuilds an instance from a parcel. reset
 * returns an instance to the state of a freshly built one, so it can be refilled.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** An ID card result: type 0 both sides (Normal), 1 front, 2 back; front and back fields. */
public class EXIDCardResult implements Parcelable {
    /**
     * type is the only non-String field and is the first value in the parcel.
     */
    public int type;
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;
    public String frontWarning;
    public String frontIdcardForm;
    public String frontMultiWarning;
    public String frontClarity;
    public String frontFullImageSrc;
    public String frontCropSrc;
    public String office;
    public String validDate;
    public String backIdcardForm;
    public String backWarning;
    public String backMultiWarning;
    public String backClarity;
    public String backFullImageSrc;
    public String backCropSrc;
    public String sign;
    public String orderNo;
    public String ocrId;

    public EXIDCardResult() {
    }

    /**
     * Reads 24 values: the int type, then 23 strings. A Parcel stores no field names, so the order
     * here must match writeToParcel exactly. Any new field goes at the same position in both, or
     * every value after it shifts into the wrong field.
     */
    protected EXIDCardResult(Parcel in) {
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birth = in.readString();
        address = in.readString();
        cardNum = in.readString();
        frontWarning = in.readString();
        frontIdcardForm = in.readString();
        frontMultiWarning = in.readString();
        frontClarity = in.readString();
        frontFullImageSrc = in.readString();
        frontCropSrc = in.readString();
        office = in.readString();
        validDate = in.readString();
        backIdcardForm = in.readString();
        backWarning = in.readString();
        backMultiWarning = in.readString();
        backClarity = in.readString();
        backFullImageSrc = in.readString();
        backCropSrc = in.readString();
        sign = in.readString();
        orderNo = in.readString();
        ocrId = in.readString();
    }

    /** Clears every field, for a new capture. */
    public void reset() {
        type = 0;
        name = null;
        sex = null;
        nation = null;
        birth = null;
        address = null;
        cardNum = null;
        frontWarning = null;
        frontIdcardForm = null;
        frontMultiWarning = null;
        frontClarity = null;
        frontFullImageSrc = null;
        frontCropSrc = null;
        office = null;
        validDate = null;
        backIdcardForm = null;
        backWarning = null;
        backMultiWarning = null;
        backClarity = null;
        backFullImageSrc = null;
        backCropSrc = null;
        sign = null;
        orderNo = null;
        ocrId = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(cardNum);
        dest.writeString(frontWarning);
        dest.writeString(frontIdcardForm);
        dest.writeString(frontMultiWarning);
        dest.writeString(frontClarity);
        dest.writeString(frontFullImageSrc);
        dest.writeString(frontCropSrc);
        dest.writeString(office);
        dest.writeString(validDate);
        dest.writeString(backIdcardForm);
        dest.writeString(backWarning);
        dest.writeString(backMultiWarning);
        dest.writeString(backClarity);
        dest.writeString(backFullImageSrc);
        dest.writeString(backCropSrc);
        dest.writeString(sign);
        dest.writeString(orderNo);
        dest.writeString(ocrId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild the object. It delegates to
     * the protected constructor.
     */
    public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    @Override
    public String toString() {
        return "EXIDCardResult{" + "type=" + type + ", " + "name=" + name + ", " + "sex=" + sex + ", " + "nation=" + nation + ", " + "birth=" + birth + ", " + "address=" + address + ", " + "cardNum=" + cardNum + ", " + "frontWarning=" + frontWarning + ", " + "frontIdcardForm=" + frontIdcardForm + ", " + "frontMultiWarning=" + frontMultiWarning + ", " + "frontClarity=" + frontClarity + ", " + "frontFullImageSrc=" + frontFullImageSrc + ", " + "frontCropSrc=" + frontCropSrc + ", " + "office=" + office + ", " + "validDate=" + validDate + ", " + "backIdcardForm=" + backIdcardForm + ", " + "backWarning=" + backWarning + ", " + "backMultiWarning=" + backMultiWarning + ", " + "backClarity=" + backClarity + ", " + "backFullImageSrc=" + backFullImageSrc + ", " + "backCropSrc=" + backCropSrc + ", " + "sign=" + sign + ", " + "orderNo=" + orderNo + ", " + "ocrId=" + ocrId + "}";
    }
}
