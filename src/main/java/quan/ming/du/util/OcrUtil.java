package quan.ming.du.util;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.d_2;

import io.reactivex.rxjava3.observers.DisposableObserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrUtil {

    public static void recognizeText(LifecycleOwner owner, String imageBase64, OcrCallback callback) {
        requestAccessToken(owner, new OcrCallback() {
            @Override
            public void onSuccess(String accessToken) {
                requestOcr(owner, new OcrCallback() {
                    @Override
                    public void onSuccess(String ocrResult) {
                        if (callback != null) {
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
        ((d_2) rxhttp.wrapper.param.RxHttp.p(ServerConfig.getBaseUrl() + "oauth/2.0/token")
                .y("grant_type", "client_credentials")
                .y("client_id", "")  // AK
                .y("client_secret", "")  //SK
                .h()
                .i(com.rxjava.rxlife.f_2.c(owner)))
                .d(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        try {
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
            rxhttp.wrapper.param.u request = rxhttp.wrapper.param.RxHttp.postForm(ServerConfig.getBaseUrl() + "rest/2.0/ocr/v1/accurate_basic");
            request.y("access_token", accessToken);
            request.y("image", imageBase64);

            ((d_2) request.h()
                    .i(com.rxjava.rxlife.f_2.c(owner)))
                    .d(new DisposableObserver<String>() {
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
