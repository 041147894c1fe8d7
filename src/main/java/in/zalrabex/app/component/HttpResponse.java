package in.zalrabex.app.component;

/**
 * Callback for a request: onSuccess receives the body and the caller's request code, while
 * onFailure carries nothing.
 */
public interface HttpResponse {
    void onSuccess(String response, int requestCode);
    void onFailure();
}
