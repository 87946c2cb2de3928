/*
 * OkHttp interceptor that rewrites form bodies for URLs accepted by UrlMatcher. Each field is
 * URL-decoded, its value is passed through FormValueEncoder.encode, and the pairs are rebuilt into
 * a new FormBody under the original method. Other requests, and matching requests without a form
 * body, proceed unchanged.
 */
package quan.ming.du.base;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import quan.ming.du.util.FormValueEncoder;
import quan.ming.du.util.UrlMatcher;

public class FormParamInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        String url = originalRequest.url().toString();
        if (UrlMatcher.matches(url)) {

            Request.Builder builder = originalRequest.newBuilder();
            if (originalRequest.body() instanceof FormBody) {

                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) originalRequest.body();

                for (int i = 0; i < formBody.size(); i++) {

                    // Values are decoded first because FormBody stores them encoded and
                    // FormBody.Builder.add encodes again; skipping this would double-encode.
                    String value = URLDecoder.decode(formBody.encodedValue(i));
                    String key = URLDecoder.decode(formBody.encodedName(i));

                    value = FormValueEncoder.encode(value);

                    // Pairs whose name or encoded value is empty are dropped, and both parts are
                    // trimmed; duplicate names are kept in order.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bodyBuilder.add(key.trim(), value.trim());
                    }

                }

                builder.method(originalRequest.method(), bodyBuilder.build());

            }

            return chain.proceed(builder.build());

        } else {
            return chain.proceed(originalRequest);
        }


    }
}
