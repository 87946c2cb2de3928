/*
 * Robolectric tests of turning photos, audio and video into text through the tools page,
 * PhotographActivity, TakePhotoResultActivity and ToTextActivity. A MockWebServer answers every
 * request. setUp points ServerConfig's base URL at it, and its dispatcher replies by path with a
 * token, an OCR result built from words, or a signed upload reply whose url leads back to /files/,
 * which answers 404. Tests either drive the screens or open ToTextActivity directly with a
 * MediaModel, then take() pulls the recorded requests to check what was sent. The flag is 0 for a
 * photo, 1 for audio and 2 for video.
 */
package quan.ming.du.totext;

import android.app.*;
import android.content.*;
import android.hardware.camera2.*;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.*;
import androidx.viewpager.widget.ViewPager;
import java.io.*;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import quan.ming.du.R;
import quan.ming.du.activity.*;
import quan.ming.du.entity.MediaModel;
import quan.ming.du.util.*;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.*;

@RunWith(RobolectricTestRunner.class)
public class ToTextTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads words and fail on MockWebServer's own threads while
     * the tests set them. words is spliced in as the words_result array of every OCR reply.
     */
    private volatile String words = "[{\"words\":\"床前明月光\"},{\"words\":\"疑是地上霜\"}]";
    private volatile boolean fail; // every answer is an HTTP 500

    @Before
    public void setUp() throws Exception {
        // The order of the checks matters. fail is tested first, so when it is set even the token
        // and OCR paths answer 500. /files/ answers 404 either way, so any fetch of an uploaded
        // file fails.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getPath();
                if (fail || path.startsWith("/files/")) return new MockResponse().setResponseCode(fail ? 500 : 404);
                if (path.startsWith("/oauth/2.0/token")) return json("{\"access_token\":\"tok\"}");
                if (path.startsWith("/rest/2.0/ocr/")) return json("{\"words_result\":" + words + "}");
                // The url is absolute, made by server.url, so a fetch of the uploaded file comes
                // back to this server and hits the /files/ 404.
                if (path.equals("/api/upload")) return json(signed("{\"url\":\"" + server.url("/files/long.mp3") + "\"}"));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Requests from the screens reach this server because the base URL is set here, before any
        // test opens a screen.
        ServerConfig.setBaseUrl(server.url("/").toString());
        // Granted here so neither the camera nor saving waits on a permission prompt.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit makes a new instance for each test, so every test gets its own server and fresh
        // words and fail, shut down here.
        server.shutdown();
    }

    @Test
    public void photoToTextFromTheToolsTab() throws Exception {
        // A camera with a flash unit is registered so PhotographActivity has a flash to switch.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        MainActivity main = toolsTab();
        main.findViewById(R.id.ib_tool2).performClick();
        PhotographActivity photo = startNext(PhotographActivity.class);

        ImageButton flash = photo.findViewById(R.id.tb_back1);
        // getCreatedFromResId names the drawable the button shows: off, then on, then off again
        // after two taps.
        assertEquals(R.drawable.camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.camera_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // 100 bytes: the name as text, then zero bytes (see file()).
        File picked = file("picked.jpg", 100);
        // The album button starts a picker for a result, which pick() answers with the file.
        photo.findViewById(R.id.qib_ablum).performClick();
        pick(photo, picked);
        TakePhotoResultActivity result = startNext(TakePhotoResultActivity.class);
        // img_btn first shows a dialog. Closing it lets the screen start ToTextActivity for a
        // result.
        result.findViewById(R.id.img_btn).performClick();
        click(dialog(), "关闭");
        Intent toTextIntent = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(0, toTextIntent.<MediaModel>getParcelableExtra("model").getFlag());
        // Built by hand from the captured intent, since nothing in the test runs the started
        // activity.
        ToTextActivity toText = Robolectric.buildActivity(ToTextActivity.class, toTextIntent).setup().get();

        take("/oauth/2.0/token");
        // The OCR body is a URL-encoded form. The greedy .* drops everything up to the last
        // image=, which leaves the picture field. That field must be the Base64 of the file's
        // exact bytes.
        String image = URLDecoder.decode(take("/rest/2.0/ocr/").getBody().readUtf8().replaceAll(".*image=", ""), "UTF-8");
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(picked.toPath())), image);
        EditText text = toText.findViewById(R.id.et_text);
        until(() -> text.length() > 0);
        // Each words entry becomes one line ending in a newline, so the two entries give two
        // newline-terminated lines.
        assertEquals("床前明月光\n疑是地上霜\n", text.getText().toString());
        // One successful photo recognition adds one to key_count_img_text.
        assertEquals(1, app.getSharedPreferences("count_statistics", 0).getInt("key_count_img_text", 0));

        toText.findViewById(R.id.retake).performClick(); // 重拍: back to the camera
        // Robolectric does not pass results between activities by itself, so ToTextActivity's
        // result code is handed to TakePhotoResultActivity here.
        shadowOf(result).receiveResult(toTextIntent, shadowOf(toText).getResultCode(), null);
        // Retake closes the text and result screens but keeps the camera open, and its close
        // button then finishes it.
        assertTrue(toText.isFinishing() && result.isFinishing());
        assertFalse(photo.isFinishing());
        photo.findViewById(R.id.it_close).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void ocrFailureShowsATip() throws Exception {
        // Set before the screen opens, so the very first request, for the token, already gets a
        // 500.
        fail = true;
        open(0, file("blank.jpg", 10));
        take("/oauth/2.0/token");
        until(() -> dialogText().contains("accessToken request error"));
        // The message argument shows the dialog's actual text if this fails.
        assertTrue(dialogText(), dialogText().contains("accessToken request error"));
    }

    @Test
    public void audioOrVideoToTextFromTheToolsTab() throws Exception {
        MainActivity main = toolsTab();
        File audio = file("speech.mp3", 1000); // not speech: the recogniser fails on it
        main.findViewById(R.id.ib_tool3).performClick();
        click(dialog(), "关闭");
        // After the first dialog is closed, a second one offers audio or video.
        click(dialog(), "提取音频文字");
        pick(main, audio);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MediaModel model = intent.getParcelableExtra("model");
        // Audio from the picker gives flag 1 and keeps the file's path.
        assertEquals(1, model.getFlag());
        assertEquals(audio.getPath(), model.getPath());
        ToTextActivity toText = Robolectric.buildActivity(ToTextActivity.class, intent).setup().get();
        // The failed recognition ends in a dialog whose 确定 button finishes the screen.
        until(() -> dialogText().contains("转换失败"));
        click(dialog(), "确定");
        assertTrue(toText.isFinishing());

        main.findViewById(R.id.ib_tool3).performClick();
        click(dialog(), "关闭");
        click(dialog(), "提取视频文字");
        pick(main, file("clip.mp4", 1000));
        // Video gives flag 2. That screen is not opened here.
        assertEquals(2, shadowOf(app).getNextStartedActivity().<MediaModel>getParcelableExtra("model").getFlag());
    }

    @Test
    public void fileOver5MbIsUploadedBeforeRecognition() throws Exception {
        // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over 5 MB, so this file takes the upload
        // route.
        File big = file("long.mp3", 5 * 1024 * 1024 + 1);
        open(1, big);
        RecordedRequest upload = take("/api/upload");
        // The body is larger than the file and its first line starts with --, as in a multipart
        // body, where a boundary and part headers wrap the file.
        assertTrue(upload.getBodySize() > big.length());
        assertTrue(upload.getBody().readUtf8Line().startsWith("--"));
        until(() -> dialogText().contains("转换失败")); // the uploaded URL is no speech either
        assertTrue(dialogText().contains("转换失败"));

        // With fail set, the upload itself gets a 500, and the screen reports the failed upload
        // instead.
        fail = true;
        open(1, big);
        take("/api/upload");
        until(() -> dialogText().contains("文件上传失败了！"));
        assertTrue(dialogText().contains("文件上传失败了！"));
    }

    @Test
    public void copyShareAndNoNetwork() throws Exception {
        // With an empty words_result nothing is recognised, so a toast says so and the counter
        // stays at 0.
        words = "[]";
        ToTextActivity toText = open(0, file("blank.jpg", 10));
        // take() skips the token request on its way to the OCR one.
        take("/rest/2.0/ocr/");
        until(() -> toast().equals("未识别到内容"));
        assertEquals("未识别到内容", toast());
        assertEquals(0, app.getSharedPreferences("count_statistics", 0).getInt("key_count_img_text", 0));
        toText.findViewById(R.id.iv_copy).performClick();
        assertEquals("无内容", toast());
        toText.<EditText>findViewById(R.id.et_text).setText("  识别的文字 \n");
        toText.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the text exactly as typed, spaces and newline kept. Sharing below
        // sends it trimmed, to 识别的文字.
        assertEquals("  识别的文字 \n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        toText.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("识别的文字", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // With no active network the screen shows a dialog and finishes on 确定. The request count
        // is the same before and after, so nothing was sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        int requests = server.getRequestCount();
        ToTextActivity offline = open(0, file("blank.jpg", 10));
        assertTrue(dialogText().contains("网络不可用~"));
        click(dialog(), "确定");
        assertTrue(offline.isFinishing());
        assertEquals(requests, server.getRequestCount());
    }

    /**
     * Page 3 of the pager is the tools page, and idle() runs before its buttons are clicked.
     */
    private MainActivity toolsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<ViewPager>findViewById(R.id.pager).setCurrentItem(3);
        idle();
        return main;
    }

    /**
     * Checks that the next started activity is cls, then builds that activity from the same intent
     * so its extras arrive.
     */
    private <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** answers the media picker the screen opened with the given file */
    private static void pick(Activity activity, File file) {
        // Answers the pending request, which must be ACTION_GET_CONTENT, with RESULT_OK and a file
        // URI. idle() then runs so the screen handles the result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /**
     * Opens ToTextActivity with path, name, flag and the file's length as sizeV. The over-5 MB
     * test depends on sizeV carrying the real length.
     */
    private ToTextActivity open(int flag, File file) {
        MediaModel model = new MediaModel();
        model.setPath(file.getPath());
        model.setName(file.getName());
        model.setFlag(flag);
        model.setSizeV(file.length());
        Intent intent = new Intent(app, ToTextActivity.class).putExtra("model", model);
        ToTextActivity activity = Robolectric.buildActivity(ToTextActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Writes the name as text and then sets the exact length, padding with zero bytes or cutting
     * off. For example, "bytes of blank.jpg" is 18 bytes, so file("blank.jpg", 10) holds just
     * "bytes of b". An existing file of that name is rewritten to the new size.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.write(("bytes of " + name).getBytes());
            raf.setLength(size);
        }
        return f;
    }

    /** the next request to this path (requests the screens make on the way are skipped) */
    private RecordedRequest take(String path) throws InterruptedException {
        // Waits up to 5 seconds for each request. Requests to other paths are consumed and lost,
        // so paths must be taken in the order they are sent. If no request arrives within 5
        // seconds, the test fails.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(path)) return r;
        }
        throw new AssertionError("no request to " + path);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Wraps data as a quoted JSON string with code 200, and objKey is SignatureHelper.sign of that
     * same data string.
     */
    private static String signed(String data) {
        return "{\"code\":200,\"msg\":\"\",\"data\":" + JSONObject.quote(data) + ",\"objKey\":\"" + SignatureHelper.sign(data) + "\"}";
    }
}
