// Stand-in for RxHttp 2.x (not served here): SimpleParser (named `d_2` as the app calls it). An anonymous
// subclass `object : d_2<T>() {}` fixes T; the answer body is parsed with Gson into T.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class d_2<T> {

    private final Type type;

    protected d_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected d_2(Type type) {
        this.type = type;
    }

    public T onParse(Response response) throws IOException {
        T result = new Gson().fromJson(response.body().string(), type);
        if (result == null) {
            throw new IOException("Empty answer from " + response.request().url());
        }
        return result;
    }
}
