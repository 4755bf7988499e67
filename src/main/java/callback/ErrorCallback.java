package callback;

import model.ErrorInfo;

/** A failed upload after which the scan goes on with the next frames. */
public interface ErrorCallback {
    void onError(ErrorInfo errorInfo);
}
