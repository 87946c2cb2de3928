/*
 * Tests the signed-in side of the app: the mine tab, the login flow, the VIP center with its order
 * URL and retention offer, the policy pages, and the image loader used by customer service chat.
 * Screens are built with Robolectric and driven through the Drive helpers. Starts are read from
 * the application's shadow, so a start from any activity is seen. Network answers come from
 * MockWebServer, which is bound to the app through ServerConfig.setBaseUrl, or through the
 * loader's own URLs. Sign-in state lives in the UserManager singleton. Tests set it with login,
 * and one test clears the singleton by reflection to prove the user is stored.
 */
package quan.ming.du.mine;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.text.*;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import quan.ming.du.R;
import quan.ming.du.activity.*;
import quan.ming.du.kefu.KfImageLoader;
import quan.ming.du.loginAndVip.model.*;
import quan.ming.du.loginAndVip.ui.*;
import quan.ming.du.manager.UserManager;
import quan.ming.du.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.*;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Shared by the helpers below, which read started activities from the application shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mineTabOffersSignInThenTheMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Page index 4 of the main pager holds MineFragment.
        controller.get().<ViewPager>findViewById(R.id.pager).setCurrentItem(4);
        idle();
        View mine = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.requireView();
        }
        // The message gives the full text of the tab when the prefix check fails.
        assertTrue(texts(mine), texts(mine).startsWith("未登录\n登录\n"));
        click(mine, "登录");
        assertNextStarted(LoginIndexActivity.class);

        UserManager.getInstance().login(new User("7", "alice", "小爱", "1", false));
        // A pause and resume lets the fragment redraw from the user now signed in.
        controller.pause().resume();
        idle();
        assertEquals("小爱\n普通用户\n", texts(mine));
        // The menu is the fragment root's third child, reached by position because the test uses
        // no id for it.
        RecyclerView menu = (RecyclerView) ((android.view.ViewGroup) mine).getChildAt(2);
        assertEquals(5, menu.getAdapter().getItemCount());
        clickItem(menu, 0);
        assertNextStarted(MyRecordActivity.class);
        clickItem(menu, 1);
        assertEquals("在线客服暂未开通", toast()); // KfChatHelper.initChat on the 7moor stand-in
        // With no unread messages the badge on the second menu row stays hidden.
        assertEquals(View.GONE, menu.getChildAt(1).findViewById(R.id.tv_badge).getVisibility()); // no unread
        clickItem(menu, 2);
        assertNextStarted(VipcenActivity.class);
        clickItem(menu, 3);
        // The "type" extra chooses the page PrivacyActivity shows; -1 as the default makes a
        // missing extra fail the check.
        assertEquals(1, assertNextStarted(PrivacyActivity.class).getIntExtra("type", -1));
        clickItem(menu, 4);
        assertEquals(0, assertNextStarted(PrivacyActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void signInIsKeptAcrossRestarts() throws Exception {
        VipcenActivity.startVipCenter(Robolectric.setupActivity(MainActivity.class)); // signed out: sign in first
        Intent intent = assertNextStarted(LoginIndexActivity.class);
        LoginIndexActivity login = Robolectric.buildActivity(LoginIndexActivity.class, intent).setup().get();
        // The login index signs in from its 登录 button, finishes itself, and then starts the VIP
        // center it was opened for.
        click(login.getWindow().getDecorView(), "登录");
        assertTrue(login.isFinishing());
        assertNextStarted(VipcenActivity.class);

        User signedIn = UserManager.getInstance().getUser();
        // A user signed in this way has login type "1".
        assertEquals("1", signedIn.getLoginType());
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // as after a restart
        assertNotSame(signedIn, UserManager.getInstance().getUser());
        // The new instance holds a different object with the same fields, so the user was read
        // back from storage.
        assertEquals(new Gson().toJson(signedIn), new Gson().toJson(UserManager.getInstance().getUser()));
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void vipCenterListsPricesAndOpensTheOrder() throws Exception {
        UserManager.getInstance().login(new User("7", "alice", "小爱", "1", false));
        ActivityController<VipcenActivity> controller = Robolectric.buildActivity(VipcenActivity.class).setup();
        VipcenActivity vip = controller.get();
        RecyclerView prices = vip.findViewById(R.id.rvVipConfig);
        TextView price = vip.findViewById(R.id.tvprice);
        // Three price options; the first shows 59.9 until another is picked.
        assertEquals(3, prices.getAdapter().getItemCount());
        assertEquals("59.9", price.getText().toString());
        clickItem(prices, 1);
        assertEquals("39.9", price.getText().toString());
        // Two seconds on the main looper let the countdown tick.
        shadowOf(vip.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = vip.<TextView>findViewById(R.id.downTimeView).getText().toString();
        // The pattern allows a few seconds of slack, so the check does not depend on exact tick
        // timing.
        assertTrue(left, left.matches("00:59:5[5-8]"));

        vip.findViewById(R.id.qibpay).performClick();
        // Pay is refused while the purchase agreement is unticked, and no activity starts.
        assertTrue(dialogText().contains("请先同意购买协议"));
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView agreement = vip.findViewById(R.id.buyNow);
        // The agreement text carries two clickable spans. The second opens PrivacyActivity with
        // type 2, and the first ticks the agreement.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[1].onClick(agreement);
        assertEquals(2, assertNextStarted(PrivacyActivity.class).getIntExtra("type", -1));
        links[0].onClick(agreement); // ticks the agreement
        vip.findViewById(R.id.qibpay).performClick();
        // Payment opens the order page for a result; its query carries the chosen price, VIP type,
        // pay method and user id.
        Uri order = shadowOf(vip).getNextStartedActivityForResult().intent.getData();
        assertTrue(order.toString(), order.toString().startsWith(ServerConfig.getBaseUrl() + "m/orderApi/view?"));
        assertEquals("39.9", order.getQueryParameter("amount"));
        assertEquals("2", order.getQueryParameter("vipType"));
        assertEquals("alipay", order.getQueryParameter("type"));
        assertEquals("7", order.getQueryParameter("userid"));
        // The order page alone does not make the user a VIP.
        assertFalse(UserManager.getInstance().isVip()); // the billing stand-in answers unpaid

        // A UserEvent finishes the VIP center only once the current user is a VIP; for a non-VIP
        // it is ignored.
        EventBus.getDefault().post(new UserEvent());
        assertFalse(vip.isFinishing());
        UserManager.getInstance().login(new User("7", "alice", "小爱", "1", true));
        EventBus.getDefault().post(new UserEvent());
        assertTrue(vip.isFinishing());
        // Destroying the controller ends the activity so it does not react to events posted by
        // later tests.
        controller.destroy();
    }

    @Test
    public void closingAsNonVipOffersTheRetentionDialog() throws Exception {
        UserManager.getInstance().login(new User("7", "alice", "小爱", "1", false));
        ActivityController<VipcenActivity> leaving = Robolectric.buildActivity(VipcenActivity.class).setup();
        leaving.get().findViewById(R.id.loginclose).performClick();
        // Closing the center as a non-VIP shows the offer dialog instead of finishing.
        assertTrue(dialogText().contains("限时特惠"));
        click(dialog(), "残忍离开");
        assertTrue(leaving.get().isFinishing());
        // Leaving through the dialog finishes the center with no order started.
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<VipcenActivity> buying = Robolectric.buildActivity(VipcenActivity.class).setup();
        clickItem(buying.get().findViewById(R.id.rvVipConfig), 2); // the center's choice: 月度会员
        buying.get().findViewById(R.id.loginclose).performClick();
        // The offer ignores the center's selection: its default tick orders the permanent plan at
        // 49.9 with vipType 3.
        click(dialog(), "立即开通"); // the offer's default tick
        assertFalse(buying.get().isFinishing());
        Uri order = shadowOf(buying.get()).getNextStartedActivityForResult().intent.getData();
        assertEquals("49.9", order.getQueryParameter("amount")); // the offer price of 永久会员
        assertEquals("3", order.getQueryParameter("vipType"));
        // Closing again reopens the offer; idle lets the dialog show before it is clicked.
        buying.get().findViewById(R.id.loginclose).performClick();
        idle();
        click(dialog(), "年度会员");
        click(dialog(), "立即开通");
        order = shadowOf(buying.get()).getNextStartedActivityForResult().intent.getData();
        // Picking the yearly option in the offer orders 29.9 with vipType 2.
        assertEquals("29.9", order.getQueryParameter("amount"));
        assertEquals("2", order.getQueryParameter("vipType"));
        leaving.destroy();
        buying.destroy();
    }

    @Test
    public void policyPages() throws Exception {
        MockWebServer server = new MockWebServer();
        String data = "{\"id\":1,\"pageUrl\":\"policy/privacy.html\"}";
        // The first answer is a success whose data is a JSON string, quoted inside the body, with
        // objKey set to its signature from SignatureHelper. The second answer is a server error.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":" + JSONObject.quote(data) + ",\"objKey\":\"" + SignatureHelper.sign(data) + "\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        ServerConfig.setBaseUrl(server.url("/").toString());

        // Type 0 asks /api/getPolicyInfo for the page and loads the returned pageUrl under the
        // base URL's "m/" path.
        WebView web = policy(0);
        assertEquals("/api/getPolicyInfo", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.url("/m/policy/privacy.html").toString(), shadowOf(web).getLastLoadedUrl());
        // The shadow WebView never finishes a load by itself, so the page-finished callback is
        // called by hand.
        finishPage(web);
        // No script runs for a page that came from the server.
        assertNull(shadowOf(web).getLastEvaluatedJavascript()); // the server's page is complete

        // The second request gets the 500 answer, so type 0 falls back to the bundled privacy
        // asset.
        WebView fallback = policy(0);
        server.takeRequest(5, TimeUnit.SECONDS);
        until(() -> shadowOf(fallback).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(fallback).getLastLoadedUrl());
        finishPage(fallback);
        // The fallback page gets a setQQ call with the contact line once it has finished.
        assertEquals("setQQ('或者添加QQ：123456789与我们取得联系。')", shadowOf(fallback).getLastEvaluatedJavascript());

        // Types 1 and 2 are read right after setup with no wait, so these assets load without
        // going to the server.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(policy(1)).getLastLoadedUrl());
        assertEquals("file:///android_asset/vip.html", shadowOf(policy(2)).getLastLoadedUrl());
        server.shutdown();
    }

    @Test
    public void customerServiceImagesLoad() throws Exception {
        Buffer png = new Buffer();
        // A 20 by 10 PNG encoded into an Okio buffer serves as both answers.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        MockWebServer server = new MockWebServer();
        // Enqueuing a clone keeps the original buffer for the second answer, since sending a body
        // uses up its buffer.
        server.enqueue(new MockResponse().setBody(png.clone()));
        server.enqueue(new MockResponse().setBody(png));
        // Slot 0 takes the bitmap or "failed", and slot 1 takes the file from onResourceReady, so
        // each load is checked on its own slot.
        Object[] got = new Object[2];
        IMoorImageLoaderListener listener = new IMoorImageLoaderListener() {
            public void onLoadStarted(Drawable d) {}
            public void onLoadComplete(Bitmap bitmap) { got[0] = bitmap; }
            public void onLoadFailed(Drawable d) { got[0] = "failed"; }
            public void onResourceReady(File file) { got[1] = file; }
        };
        ImageView view = new ImageView(app);
        KfImageLoader loader = new KfImageLoader();
        // With both flags false and a target view, the loader returns a bitmap; the width of 20
        // shows it decoded the served PNG.
        loader.loadImage(false, false, server.url("/chat/a.png").toString(), view, 0, 0, 0, null, null, listener);
        until(() -> got[0] != null);
        assertTrue(String.valueOf(got[0]), got[0] instanceof Bitmap);
        assertEquals(20, ((Bitmap) got[0]).getWidth());
        // With the second flag true and no view, the result comes back as a downloaded file that
        // must not be empty.
        loader.loadImage(false, true, server.url("/chat/b.png").toString(), null, 0, 0, 0, null, null, listener);
        until(() -> got[1] != null);
        assertTrue(((File) got[1]).length() > 0);
        server.shutdown();
    }

    private WebView policy(int type) {
        Intent intent = new Intent(app, PrivacyActivity.class).putExtra("type", type);
        // Builds and sets up a PrivacyActivity of the given type and returns its WebView, whose
        // shadow records loads and scripts.
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get().findViewById(R.id.webView);
    }

    private static void finishPage(WebView web) {
        // Replays the page-finished callback for the last loaded URL, which makes the activity run
        // its post-load script.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    private Intent assertNextStarted(Class<? extends Activity> cls) {
        // Reads from the application shadow, so starts from any activity are seen, and each call
        // consumes one start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickItem(RecyclerView list, int position) {
        // Measures 720 pixels wide and up to 1280 tall, then lays the list out, so that view
        // holders exist for the rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
