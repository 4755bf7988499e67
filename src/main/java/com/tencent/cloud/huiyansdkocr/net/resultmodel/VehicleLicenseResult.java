/*
 * Holds a vehicle licence result as thirty public strings: fields shared by both sides, the
 * original side's fields with its image, code and message, and the transcript side's fields with
 * its image, code and message. It carries the result across components as a Parcelable, with the
 * read and write orders kept identical. Every field is public, non-static, non-final and
 * non-primitive. That is exactly what CaptureActivity.copyFilledFields copies, so two separately
 * recognised sides can be merged into one instance of this class.
 */
package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** A vehicle licence result: the original side's fields and image, the transcript side's fields and image. */
public class VehicleLicenseResult implements Parcelable {
    /**
     * orderNo, ocrId, sign and retry can come back with either side. When both sides are merged,
     * the side copied later overwrites these. For example, a front result with orderNo "A"
     * followed by a back result with orderNo "B" leaves "B". A back result with a null orderNo
     * leaves "A" in place.
     */
    public String orderNo;
    public String ocrId;
    public String sign;
    public String retry;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
    /**
     * The original side's image, code and message sit in their own fields, so merging the
     * transcript side does not overwrite them.
     */
    public String originalImageSrc;
    public String originalCode;
    public String originalMsg;
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
    /**
     * The transcript side's image, code and message are kept apart from the original side's, so
     * one merged object reports the outcome of each side.
     */
    public String transcriptImageSrc;
    public String transcriptCode;
    public String transcriptMsg;

    /**
     * Starts with every field null. VehicleLicenseActivity.newResult returns this empty object,
     * and both sides are then merged into it.
     */
    public VehicleLicenseResult() {
    }

    /**
     * Reads the values in the exact order writeToParcel writes them, because a Parcel carries no
     * names. With thirty fields, one read out of step misassigns every later field without any
     * error. A null that was written comes back as null.
     */
    protected VehicleLicenseResult(Parcel in) {
        orderNo = in.readString();
        ocrId = in.readString();
        sign = in.readString();
        retry = in.readString();
        plateNo = in.readString();
        vehicleType = in.readString();
        owner = in.readString();
        address = in.readString();
        useCharacter = in.readString();
        model = in.readString();
        vin = in.readString();
        engineNo = in.readString();
        registeDate = in.readString();
        issueDate = in.readString();
        licenseStamp = in.readString();
        originalImageSrc = in.readString();
        originalCode = in.readString();
        originalMsg = in.readString();
        authorizedCarryCapacity = in.readString();
        authorizedLoadQuality = in.readString();
        fileNumber = in.readString();
        total = in.readString();
        inspectionRecord = in.readString();
        externalDimensions = in.readString();
        totalQuasiTractionMass = in.readString();
        curbWeright = in.readString();
        licensePlateNum = in.readString();
        transcriptImageSrc = in.readString();
        transcriptCode = in.readString();
        transcriptMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout that the Parcel constructor reads back. A new field must be
        // added at the same position in both lists.
        dest.writeString(orderNo);
        dest.writeString(ocrId);
        dest.writeString(sign);
        dest.writeString(retry);
        dest.writeString(plateNo);
        dest.writeString(vehicleType);
        dest.writeString(owner);
        dest.writeString(address);
        dest.writeString(useCharacter);
        dest.writeString(model);
        dest.writeString(vin);
        dest.writeString(engineNo);
        dest.writeString(registeDate);
        dest.writeString(issueDate);
        dest.writeString(licenseStamp);
        dest.writeString(originalImageSrc);
        dest.writeString(originalCode);
        dest.writeString(originalMsg);
        dest.writeString(authorizedCarryCapacity);
        dest.writeString(authorizedLoadQuality);
        dest.writeString(fileNumber);
        dest.writeString(total);
        dest.writeString(inspectionRecord);
        dest.writeString(externalDimensions);
        dest.writeString(totalQuasiTractionMass);
        dest.writeString(curbWeright);
        dest.writeString(licensePlateNum);
        dest.writeString(transcriptImageSrc);
        dest.writeString(transcriptCode);
        dest.writeString(transcriptMsg);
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
    public static final Creator<VehicleLicenseResult> CREATOR = new Creator<VehicleLicenseResult>() {
        @Override
        public VehicleLicenseResult createFromParcel(Parcel in) {
            return new VehicleLicenseResult(in);
        }

        @Override
        public VehicleLicenseResult[] newArray(int size) {
            return new VehicleLicenseResult[size];
        }
    };

    @Override
    public String toString() {
        // TwoSideActivity shows this text on screen after each side is merged. Before the second
        // side arrives, that side's fields still print as "null".
        return "VehicleLicenseResult{" + "orderNo=" + orderNo + ", " + "ocrId=" + ocrId + ", " + "sign=" + sign + ", " + "retry=" + retry + ", " + "plateNo=" + plateNo + ", " + "vehicleType=" + vehicleType + ", " + "owner=" + owner + ", " + "address=" + address + ", " + "useCharacter=" + useCharacter + ", " + "model=" + model + ", " + "vin=" + vin + ", " + "engineNo=" + engineNo + ", " + "registeDate=" + registeDate + ", " + "issueDate=" + issueDate + ", " + "licenseStamp=" + licenseStamp + ", " + "originalImageSrc=" + originalImageSrc + ", " + "originalCode=" + originalCode + ", " + "originalMsg=" + originalMsg + ", " + "authorizedCarryCapacity=" + authorizedCarryCapacity + ", " + "authorizedLoadQuality=" + authorizedLoadQuality + ", " + "fileNumber=" + fileNumber + ", " + "total=" + total + ", " + "inspectionRecord=" + inspectionRecord + ", " + "externalDimensions=" + externalDimensions + ", " + "totalQuasiTractionMass=" + totalQuasiTractionMass + ", " + "curbWeright=" + curbWeright + ", " + "licensePlateNum=" + licensePlateNum + ", " + "transcriptImageSrc=" + transcriptImageSrc + ", " + "transcriptCode=" + transcriptCode + ", " + "transcriptMsg=" + transcriptMsg + "}";
    }
}
