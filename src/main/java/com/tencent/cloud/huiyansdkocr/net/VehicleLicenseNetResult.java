/*
 * A plain holder whose public String fields match the keys of the decrypted vehicle licence
 * answer. Field names such as registeDate and curbWeright are used exactly as spelled. The fields
 * that get filled depend on the side read.
 */
package com.tencent.cloud.huiyansdkocr.net;

/** The decrypted vehicle licence result; vehicleLicenseSide tells which side was read. */
public class VehicleLicenseNetResult {
    public String code;
    public String msg;
    public String retry;
    public String orderNo;
    public String ocrId;
    public String sign;
    public String vehicleLicenseSide;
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
     * Prints only the status, side and ids; plate, owner, address and the other licence data stay
     * out of logs.
     */
    @Override
    public String toString() {
        return "VehicleLicenseNetResult{code='" + code + "', msg='" + msg + "', side='"
                + vehicleLicenseSide + "', orderNo='" + orderNo + "', ocrId='" + ocrId + "'}";
    }
}
