/*
 * Two-method callback for an OCR request: one method gets the result string, the other the error
 * string.
 */
package quan.ming.du.util;

public interface OcrCallback {

    void onSuccess(String result);

    void onError(String error);
}
