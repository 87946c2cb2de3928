/*
 * Checks two rules of the app's protocol against a MockWebServer: form values are sent
 * Base64-encoded, and an answer is accepted only when its objKey matches its data. Two answers are
 * queued, the first signed over its own data and the second over different data, and they are
 * served in request order.
 */
package quan.ming.du.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import quan.ming.du.loginAndVip.model.VipCardConfigModel;
import quan.ming.du.util.ServerConfig;
import quan.ming.du.util.SignatureHelper;
import rxhttp.wrapper.param.RxHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The API protocol on the client App.onCreate gives RxHttp (HttpInitializer's, with both interceptors). */
@RunWith(RobolectricTestRunner.class)
public class ApiProtocolTest {

    @Test
    public void signedAnswersAndEncodedForms() throws Exception {
        String data = "{\"imageUrl\":\"http://img/vip.png\"}";
        MockWebServer server = new MockWebServer();
        ServerConfig.setBaseUrl(server.url("/").toString());
        server.enqueue(Api.signed(data));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"\",\"data\":" + JSONObject.quote(data)
            + ",\"objKey\":\"" + SignatureHelper.sign(data + " ") + "\"}")); // signs other data

        VipCardConfigModel ok = RxHttp.postForm("api/vip/queryVipCardConfig").add("key", "值 a&b=c+/")
            .asClass(VipCardConfigModel.class).blockingFirst();
        assertEquals(200, ok.getCode());
        assertEquals("http://img/vip.png", ok.getObj().getImageUrl());
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        // The form body is parsed as a query string so its percent-encoding is undone; the value
        // must then Base64-decode to the original, whose &, =, + and / would otherwise clash with
        // form syntax.
        String value = HttpUrl.get("http://x/?" + sent.getBody().readUtf8()).queryParameter("key");
        assertEquals("值 a&b=c+/", new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));

        VipCardConfigModel forged = RxHttp.postForm("api/vip/queryVipCardConfig").add("key", "k")
            .asClass(VipCardConfigModel.class).blockingFirst();
        // The mismatched answer still arrives without an error, but with code -1 and an obj whose
        // fields are empty.
        assertEquals(-1, forged.getCode());
        assertNull(forged.getObj().getImageUrl());
        server.shutdown();
    }
}
