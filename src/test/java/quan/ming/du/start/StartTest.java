/*
 * Runs start-up through StartActivity's consent dialog, LauncherActivity and MainActivity, and the
 * VIP card dialog that MainActivity shows to a logged-in non-VIP user. A MockWebServer set up by
 * Api.serve answers from the answers map, which a test may change mid-run because it is read on
 * each request. Screens are driven on the main looper by idle, while network work is awaited by
 * polling with short sleeps. Request counts on the server show which calls each start made.
 */
package quan.ming.du.start;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabIcon;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import quan.ming.du.R;
import quan.ming.du.activity.LauncherActivity;
import quan.ming.du.activity.MainActivity;
import quan.ming.du.activity.StartActivity;
import quan.ming.du.dialog.TwoButtonDialog;
import quan.ming.du.loginAndVip.model.User;
import quan.ming.du.loginAndVip.ui.VipcenActivity;
import quan.ming.du.manager.UserManager;
import quan.ming.du.server.Api;
import quan.ming.du.view.HomeDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up (consent, launcher, main screen) and the VIP card dialog over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A concurrent map, because the server's dispatcher thread reads it while the test thread
     * writes it.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private MockWebServer server;

    @Before
    public void serve() throws Exception {
        // The action endpoint answers with code 404 in its body on every start.
        answers.put("/api/action", new MockResponse().setBody("{\"code\":404,\"msg\":\"当前没有进行中的活动\"}"));
        answers.put("/vip.png", new MockResponse().setBody(png(30, 20)));
        server = Api.serve(answers);
        // Added after serve because the card's imageUrl needs the server's own address, which is
        // known only once the server has started.
        answers.put("/api/vip/queryVipCardConfig", Api.signed("{\"imageUrl\":\"" + server.url("/vip.png") + "\"}"));
    }

    @After
    public void stop() throws Exception {
        // Clears the error handler that vipDialog installs, so it cannot carry into later tests.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    @Test
    public void startJob() throws Exception {
        // no consent: the dialog shows; declining finishes without going on
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TwoButtonDialog dialog = privacyDialog();
        dialog.findViewById(R.id.tvLeftBtn).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());

        // next start asks again; agreeing opens LauncherActivity, which opens MainActivity
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        privacyDialog().findViewById(R.id.tvRightBtn).performClick();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // LauncherActivity starts MainActivity as soon as it is set up, with no waiting.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        String[] titles = {"文案", "图片", "贴纸", "工具", "我的"};
        // Each tab pairs a normal and a selected icon; the icons are compared by the resource each
        // drawable was created from.
        int[][] icons = {{R.mipmap.tab_copy_normal, R.mipmap.tab_copy_selected},
            {R.mipmap.tab_pic_normal, R.mipmap.tab_pic_selected}, {R.mipmap.tab_sticker_normal, R.mipmap.tab_sticker_selected},
            {R.mipmap.tab_tool_normal, R.mipmap.tab_tool_selected}, {R.mipmap.tab_mine_normal, R.mipmap.tab_mine_selected}};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTab(i).getText().toString());
            assertEquals(icons[i][0], iconRes(tabs.getTab(i), "mNormalIconDrawable"));
            assertEquals(icons[i][1], iconRes(tabs.getTab(i), "mSelectedIconDrawable"));
        }
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // A down event that onTouchEvent refuses shows the pager cannot be swiped by hand.
        assertFalse("pager not swipeable", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        // with consent stored: no dialog, LauncherActivity at once
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // Only a showing privacy dialog counts, since dialogs from earlier starts in this test
        // stay in the shown list.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof TwoButtonDialog && d.isShowing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipDialog() throws Exception {
        // This user has false as the last argument and gets the card dialog; the case at the end
        // passes true.
        UserManager.getInstance().login(new User("1", "u", "n", "1", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeDialog dialog = awaitVipDialog();
        ImageView card = dialog.findViewById(R.id.ivBuy);
        // A width of 30 shows the card image is the PNG served at /vip.png, loaded from the URL in
        // the config answer.
        assertEquals(30, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
        card.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(dialog)); // a closed dialog leaves the event bus
        assertEquals(VipcenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = awaitVipDialog();
        // Closing the dialog instead of tapping the card starts nothing.
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(dialog));
        assertNull(shadowOf(main).getNextStartedActivity());

        // the card config failing (no network, server error): no dialog and no error left unhandled
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // From here the card config answers 500, so a start makes two requests: the action query
        // and the failed config.
        answers.put("/api/vip/queryVipCardConfig", new MockResponse().setResponseCode(500));
        int dialogs = ShadowDialog.getShownDialogs().size();
        startMainAndSettle(2);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(Collections.emptyList(), unhandled);

        // a VIP user: ActionUtil asks, but the card config is never fetched and no dialog shows
        UserManager.getInstance().login(new User("1", "u", "n", "1", true));
        startMainAndSettle(1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Starts MainActivity, waits for its requests and checks that no more follow. */
    private void startMainAndSettle(int requests) throws InterruptedException {
        // Counts on top of the server's running total, so requests from earlier starts in the same
        // test are left out.
        int expected = server.getRequestCount() + requests;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 100 × 50 ms for the expected requests, then waits 500 ms more so any extra
        // request is counted and fails the equality; for example, with 3 requests already made and
        // 2 expected, the total must be exactly 5.
        for (int i = 0; i < 100 && server.getRequestCount() < expected; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(500);
        idle();
        assertEquals(expected, server.getRequestCount());
    }

    private HomeDialog awaitVipDialog() throws InterruptedException {
        // Polls for about 5 s; the idle first lets a dialog posted from the network result be
        // shown.
        for (int i = 0; i < 100; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof HomeDialog && d.isShowing()) return (HomeDialog) d;
            Thread.sleep(50);
        }
        throw new AssertionError("no VIP dialog");
    }

    private static int iconRes(QMUITab tab, String field) throws ReflectiveOperationException {
        Field f = QMUITabIcon.class.getDeclaredField(field); // QMUITab shows no getter for its two icons
        f.setAccessible(true);
        // getCreatedFromResId gives the resource the drawable was loaded from.
        return shadowOf((Drawable) f.get(tab.getTabIcon())).getCreatedFromResId();
    }

    private static TwoButtonDialog privacyDialog() {
        // Idles first so that a dialog shown from posted work has appeared; the title check tells
        // the privacy dialog from other TwoButtonDialogs.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TwoButtonDialog && d.isShowing());
        assertEquals("用户协议和隐私政策", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        return (TwoButtonDialog) d;
    }

    private static Buffer png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank w×h RGB image written as PNG by ImageIO, wrapped in an okio Buffer to serve as a
        // response body.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return new Buffer().write(out.toByteArray());
    }

    private static void idle() {
        // Runs all tasks queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
