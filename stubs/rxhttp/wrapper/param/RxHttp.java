// Stand-in for RxHttp 2.x (rxhttp.wrapper.param.RxHttp, not served here): builds a request (get(url): GET,
// postForm(url): form POST), adds parameters with add(key, value), and runs it on the OkHttpClient given to
// init(client) as an RxJava 3 Observable on a background thread: asClass(Class) parses the body with Gson,
// asParser(parser) with the given parser, asString() gives the body text, asDownload(path) downloads the body
// to path and gives the path.
// An HTTP error status reaches onError. Relative URLs resolve against ServerConfig.getBaseUrl().
package rxhttp.wrapper.param;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import quan.ming.du.util.ServerConfig;

import rxhttp.wrapper.parse.SimpleParser;

public class RxHttp {

    private static OkHttpClient client;
    private static boolean debug;

    private final String url;
    final List<String> keys = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    RxHttp(String url) {
        this.url = url;
    }

    /**
     * Sets the client every request runs on.
     */
    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Logs each request and its answer status when debug is on.
     */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    /**
     * A form POST request.
     */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    /**
     * A GET request; parameters go into the query.
     */
    public static RxHttp get(String url) {
        return new RxHttp(url);
    }

    public RxHttp add(String key, Object value) {
        keys.add(key);
        values.add(value);
        return this;
    }

    /**
     * The answer parsed with Gson into the given class.
     */
    public <T> ObservableCall<T> asClass(Class<T> type) {
        return new ObservableCall<>(this, new SimpleParser<T>(type) {
        });
    }

    public <T> ObservableCall<T> asParser(SimpleParser<T> parser) {
        return new ObservableCall<>(this, parser);
    }

    /**
     * The answer body as text.
     */
    public ObservableCall<String> asString() {
        return new ObservableCall<>(this, new SimpleParser<String>() {
            @Override
            public String onParse(Response response) throws IOException {
                return response.body().string();
            }
        });
    }

    /**
     * Downloads the answer body into destPath (a failed download leaves no file) and gives destPath.
     */
    public ObservableCall<String> asDownload(String destPath) {
        return new ObservableCall<>(this, new SimpleParser<String>() {
            @Override
            public String onParse(Response response) throws IOException {
                File file = new File(destPath);
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                return destPath;
            }
        });
    }

    HttpUrl httpUrl() {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        HttpUrl resolved = HttpUrl.get(ServerConfig.getBaseUrl()).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("Bad url: " + url);
        }
        return resolved;
    }

    Request buildRequest() {
        HttpUrl.Builder builder = httpUrl().newBuilder();
        for (int i = 0; i < keys.size(); i++) {
            builder.addQueryParameter(keys.get(i), String.valueOf(values.get(i)));
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    Call newCall() {
        Request request = buildRequest();
        if (debug) {
            Log.d("RxHttp", request.method() + " " + request.url());
        }
        return client.newCall(request);
    }

    static void log(Response response) {
        if (debug) {
            Log.d("RxHttp", response.code() + " " + response.request().url());
        }
    }
}
