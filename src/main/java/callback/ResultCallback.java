package callback;

/** The outcome of OcrScanner.prepareRecognize: login done, or the code and message of a failure. */
public interface ResultCallback {
    void onSuccess();

    void onFail(String code, String msg);
}
