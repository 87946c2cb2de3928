/*
 * Serves canned answers in the app's envelope from a MockWebServer and points ServerConfig's base
 * URL at it, so the app's requests reach it. signed puts the data in as a JSON string next to an
 * objKey made by SignatureHelper.sign over that same string.
 */
package quan.ming.du.server;

import java.io.IOException;
import java.util.Map;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import quan.ming.du.util.ServerConfig;
import quan.ming.du.util.SignatureHelper;

/** Answers in the app's API protocol, from a MockWebServer the app is pointed at. */
public final class Api {

    public static MockResponse signed(String data) {
        return new MockResponse().setBody("{\"code\":200,\"msg\":\"\",\"data\":" + JSONObject.quote(data)
            + ",\"objKey\":\"" + SignatureHelper.sign(data) + "\"}");
    }

    /** Answers each path with its entry (404 for others) and makes it the app's server. */
    public static MockWebServer serve(Map<String, MockResponse> answers) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches on the request's full path, query included, so one map entry answers one
                // endpoint; the map is read on every request, so later changes take effect.
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ServerConfig.setBaseUrl(server.url("/").toString());
        return server;
    }
}
