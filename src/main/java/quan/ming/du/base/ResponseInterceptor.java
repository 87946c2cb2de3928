/*
 * OkHttp interceptor that post-processes successful responses for URLs accepted by UrlMatcher.
 * When the JSON body has code 200, the string under data is signed with SignatureHelper.sign and
 * compared with objKey. A mismatch replaces the body with a code -1 error object, and a match adds
 * data, parsed as an object, under obj. Any other case, including parse failures, returns the
 * original response.
 */
package quan.ming.du.base;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import quan.ming.du.util.SignatureHelper;
import quan.ming.du.util.UrlMatcher;

public class ResponseInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originRequest = chain.request();
        HttpUrl httpUrl = originRequest.url();
        // The request is sent first; URL filtering and rewriting act only on the response.
        Response originResponse = chain.proceed(originRequest);

        if (!UrlMatcher.matches(httpUrl.toString())) {
            return originResponse;
        }

        if (originResponse.isSuccessful()) {

            ResponseBody body = originResponse.body();
            if (body != null) {

                try {

                    BufferedSource source = body.source();
                    // Requesting Long.MAX_VALUE loads the whole body into the source buffer
                    // without consuming it.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    Charset charset = StandardCharsets.UTF_8;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        // UTF-8 is the fallback when the content type declares no charset.
                        charset = contentType.charset(charset);
                    }

                    // Reading from a clone leaves the original buffer intact, so the unmodified
                    // response body can still be read when it is returned.
                    Buffer original = buffer.clone();

                    String resp = original.readString(charset);
                    try {

                        JSONObject rootObject = new JSONObject(resp);
                        // optInt yields 0 when code is missing or not numeric, so such bodies fall
                        // through unchanged.
                        int code = rootObject.optInt("code");
                        if (code == 200) {

                            String objStr = rootObject.optString("data");
                            String signature = SignatureHelper.sign(objStr);
                            String confirmSign = rootObject.optString("objKey");


                            //签名校验失败时返回错误信息
                            if (!TextUtils.equals(confirmSign, signature)) {

                                Log.d("testXX", "=================登录失败，请检查您的账号信息！==================");

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("code", -1);
                                jsonObject.put("msg", "登录失败，请检查您的账号信息！");
                                ResponseBody editedBody = ResponseBody.create(contentType, jsonObject.toString());
                                return originResponse.newBuilder().body(editedBody).build();

                            }

                            // If data is missing or not a JSON object, this throws; the catch
                            // prints it and the original response is returned.
                            JSONObject objObject = new JSONObject(objStr);
                            rootObject.put("obj", objObject);

                            ResponseBody editedBody = ResponseBody.create(contentType, rootObject.toString());

                            return originResponse.newBuilder().body(editedBody).build();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("ResponseInterceptor", "onHttpResultResponse: 响应体为空");
            }

        }

        return originResponse;

    }

}
