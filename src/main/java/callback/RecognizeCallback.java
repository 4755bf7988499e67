package callback;

import android.os.Parcelable;

import model.ErrorInfo;

/**
 * The end of a scan: success with the result (EXIDCardResult, ResultOfBank, ResultOfDriverLicense
 * or VehicleLicenseResult), or failure with the error.
 */
public interface RecognizeCallback {
    void onResult(boolean success, ErrorInfo errorInfo, Parcelable result);
}
