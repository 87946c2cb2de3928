/*
 * Turns a Base64 image into recognised text through two chained HTTP calls. The first fetches an
 * access token with client credentials; the second posts the image with that token to an OCR
 * endpoint, and the returned lines are joined. Each step reports through OcrCallback, so
 * recognizeText nests callbacks and forwards every failure message to the caller's callback. Both
 * requests are tied to the given LifecycleOwner through RxLife and deliver their answers on the
 * main thread.
 */
package quan.ming.du.util;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DisposableObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class OcrUtil {

    public static void recognizeText(LifecycleOwner owner, String imageBase64, OcrCallback callback) {
        // The OCR request starts only inside the token callback's success branch. With a null
        // callback both requests are still made, but nothing is reported.
        requestAccessToken(owner, new OcrCallback() {
            @Override
            public void onSuccess(String accessToken) {
                requestOcr(owner, new OcrCallback() {
                    @Override
                    public void onSuccess(String ocrResult) {
                        if (callback != null) {
                            // Parsing happens only when a callback exists. A null result means the
                            // answer lacked the expected fields and is reported as ocr result
                            // error.
                            String strInfo = parseOcrResult(ocrResult);
                            if (strInfo == null) {
                                callback.onError("ocr result error");
                            } else {
                                callback.onSuccess(strInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(String strError) {
                        if (callback != null) {
                            callback.onError(strError);
                        }
                    }
                }, accessToken, imageBase64);
            }

            @Override
            public void onError(String strError) {
                if (callback != null) {
                    callback.onError(strError);
                }
            }
        });
    }

    /**
     * Joins the words field of each words_result entry, ending every line with a newline; two
     * entries ab and cd give ab\ncd\n. An empty words_result gives an empty string, not null.
     */
    private static String parseOcrResult(String ocrResult) {
        StringBuilder strInfo = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(ocrResult);
            JSONArray jsonArray = jsonObject.getJSONArray("words_result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject child = jsonArray.getJSONObject(i);
                String str = child.getString("words");
                strInfo.append(str);
                strInfo.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null; // an error answer has no words_result
        }
        return strInfo.toString();
    }

    private static void requestAccessToken(LifecycleOwner owner, OcrCallback callback) {
        // A GET with grant_type client_credentials plus the client id and secret; the access_token
        // field of the answer is passed on.
        RxHttp.get(ServerConfig.getBaseUrl() + "oauth/2.0/token")
                .add("grant_type", "client_credentials")
                .add("client_id", "")  // AK
                .add("client_secret", "")  //SK
                .asString()
                .to(RxLife.toMain(owner))
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        try {
                            // An answer without access_token throws inside getString and is
                            // reported as accessToken is null.
                            JSONObject jsonObject = new JSONObject(result);
                            String accessToken = jsonObject.getString("access_token");
                            if (callback != null) {
                                callback.onSuccess(accessToken);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("accessToken is null");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP failures are reported with a fixed message; the
                        // exception itself is only printed.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("accessToken request error");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private static void requestOcr(LifecycleOwner owner, OcrCallback callback, String accessToken, String imageBase64) {
        try {
            // The image travels as a form field, so imageBase64 must already be Base64 text. The
            // raw answer is handed on unparsed, and recognizeText parses it.
            RxHttpFormParam request = RxHttp.postForm(ServerConfig.getBaseUrl() + "rest/2.0/ocr/v1/accurate_basic");
            request.add("access_token", accessToken);
            request.add("image", imageBase64);

            request.asString()
                    .to(RxLife.toMain(owner))
                    .subscribe(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String result) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("");
            }
        }
    }
}
