// Stand-in for RxHttp 2.x (not served here): RxHttpFormParam, the form-POST request made by
// RxHttp.postForm(url); the fields added with add(key, value) go into the form body.
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url) {
        super(url);
    }

    @Override
    Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keys.size(); i++) {
            body.add(keys.get(i), String.valueOf(values.get(i)));
        }
        return new Request.Builder().url(httpUrl()).post(body.build()).build();
    }
}
