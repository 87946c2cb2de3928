// Stand-in for RxHttp 2.x (not served here): SimpleParser. An anonymous subclass
// `object : SimpleParser<T>() {}` fixes T; the answer body is parsed with Gson into T.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class SimpleParser<T> {

    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected SimpleParser(Type type) {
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
