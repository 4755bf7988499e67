/*
 * Holds one driver licence recognition result as sixteen public strings and carries it between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR calls that constructor, so the two lists must change
 * together. toString puts every field on one line.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** A driver licence result, as decrypted from the server and handed to the caller. */
public class ResultOfDriverLicense implements Parcelable {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String licenseNo;
    public String name;
    public String sex;
    public String nationality;
    public String address;
    public String birth;
    public String issueDate;
    public String drivingClass;
    public String validDate;
    public String imageSrc;

    /**
     * Leaves every field null; a result filled field by field starts from this state.
     */
    public ResultOfDriverLicense() {
    }

    /**
     * A Parcel stores no field names, only values in sequence. A field added, dropped or moved on
     * only one side shifts every later value into the wrong field. A null written by writeString
     * comes back as null here.
     */
    protected ResultOfDriverLicense(Parcel in) {
        code = in.readString();
        msg = in.readString();
        retry = in.readString();
        orderNo = in.readString();
        ocrId = in.readString();
        sign = in.readString();
        licenseNo = in.readString();
        name = in.readString();
        sex = in.readString();
        nationality = in.readString();
        address = in.readString();
        birth = in.readString();
        issueDate = in.readString();
        drivingClass = in.readString();
        validDate = in.readString();
        imageSrc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout that the Parcel constructor reads back. Keep both lists in
        // step.
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeString(retry);
        dest.writeString(orderNo);
        dest.writeString(ocrId);
        dest.writeString(sign);
        dest.writeString(licenseNo);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nationality);
        dest.writeString(address);
        dest.writeString(birth);
        dest.writeString(issueDate);
        dest.writeString(drivingClass);
        dest.writeString(validDate);
        dest.writeString(imageSrc);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ResultOfDriverLicense> CREATOR = new Creator<ResultOfDriverLicense>() {
        @Override
        public ResultOfDriverLicense createFromParcel(Parcel in) {
            return new ResultOfDriverLicense(in);
        }

        @Override
        public ResultOfDriverLicense[] newArray(int size) {
            return new ResultOfDriverLicense[size];
        }
    };

    @Override
    public String toString() {
        // Every field goes into the text, including name, address and sign, so anything that
        // prints or logs this writes them all. A null field shows as "null".
        return "ResultOfDriverLicense{" + "code=" + code + ", " + "msg=" + msg + ", " + "retry=" + retry + ", " + "orderNo=" + orderNo + ", " + "ocrId=" + ocrId + ", " + "sign=" + sign + ", " + "licenseNo=" + licenseNo + ", " + "name=" + name + ", " + "sex=" + sex + ", " + "nationality=" + nationality + ", " + "address=" + address + ", " + "birth=" + birth + ", " + "issueDate=" + issueDate + ", " + "drivingClass=" + drivingClass + ", " + "validDate=" + validDate + ", " + "imageSrc=" + imageSrc + "}";
    }
}
