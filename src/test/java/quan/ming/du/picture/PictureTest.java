/*
 * Drives the picture features: the home tab's type list and two-column grid, the category buttons,
 * the detail screen's download and collect actions, and the collection screen. Expected grid
 * contents come from the same JSON assets under pics/ that the screens read, parsed with Gson into
 * PicModel lists. Downloads go to a MockWebServer whose dispatcher records only the app's own
 * requests. One test wraps HomeFragment's context in HeldContext to block a background asset read
 * while the activity is destroyed. It then checks that the late result causes no crash. Collected
 * items live in LitePal, so the tests compare database rows with the lists shown.
 */
package quan.ming.du.picture;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import quan.ming.du.App;
import quan.ming.du.R;
import quan.ming.du.activity.*;
import quan.ming.du.base.BaseFragment;
import quan.ming.du.entity.*;
import quan.ming.du.fragment.*;
import quan.ming.du.util.NetworkUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.*;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private static final Application app = RuntimeEnvironment.getApplication();

    private static List<PicModel> pics(String json) {
        // The anonymous TypeToken subclass keeps the element type PicModel, which the erased
        // ArrayList class would lose.
        return new Gson().fromJson(json, new TypeToken<ArrayList<PicModel>>() { }.getType());
    }

    private static List<PicModel> asset(String name) throws Exception {
        // Reads an asset as UTF-8 and parses it the same way as inline JSON, so the result
        // compares equal to the grid's data.
        return pics(new String(app.getAssets().open("pics/" + name).readAllBytes(), "UTF-8"));
    }

    private static List<?> data(RecyclerView rv) {
        // Every grid here uses a BaseQuickAdapter, whose data list is what the tests compare.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    private static PicDetailActivity detail(List<PicModel> models) {
        // The detail screen opens on the first model and gets the whole list for swiping.
        return open(PicDetailActivity.class, new Intent(app, PicDetailActivity.class).putExtra("model", models.get(0))
                .putParcelableArrayListExtra("models", new ArrayList<>(models)));
    }

    @Test
    public void browseTypesGridCategoriesAndDetail() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        View root = page(main, HomeFragment.class);
        RecyclerView types = root.findViewById(R.id.type_rv), grid = root.findViewById(R.id.rv_detail);
        // The type list shows one row per entry of NetworkUtil.getPicTypes.
        assertEquals(NetworkUtil.getPicTypes().size(), types.getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<PicModel> first = asset("aiqing.json");
        // The first type's grid loads asynchronously, so the test waits until it equals the parsed
        // asset.
        until(() -> data(grid).equals(first));

        row(grid, 1).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // A grid tap passes the tapped model and the whole list, so the detail screen can swipe
        // through its neighbours.
        assertEquals(first.get(1), toDetail.getParcelableExtra("model"));
        assertEquals(first, toDetail.getParcelableArrayListExtra("models"));

        row(types, 1).performClick();
        closeAd();
        List<PicModel> second = asset("chuangyi.json");
        until(() -> data(grid).equals(second));
        // Index 5 is one of the types with no list behind it.
        row(types, 5).performClick(); // a type without a list: empty grid
        closeAd();
        until(() -> data(grid).isEmpty());

        int[] buttons = {R.id.ib_home1, R.id.ib_home2, R.id.ib_home3, R.id.ib_home4};
        String[] names = {"花草植物", "动物萌宠", "风景建筑", "美食诱惑"};
        Intent toList = null;
        // Each of the four category buttons starts PicTypeListActivity after closeAd, carrying the
        // category's type name.
        for (int i = 0; i < 4; i++) {
            root.findViewById(buttons[i]).performClick();
            closeAd();
            toList = shadowOf(main).getNextStartedActivity();
            assertEquals(PicTypeListActivity.class.getName(), toList.getComponent().getClassName());
            assertEquals(names[i], toList.<PicTypeModel>getParcelableExtra("model").getTypeName());
        }
        // toList now holds the intent of the last button, so the list shown is the food category.
        PicTypeListActivity list = open(PicTypeListActivity.class, toList);
        RecyclerView listGrid = list.findViewById(R.id.rv_detail);
        List<PicModel> food = asset("meishi.json");
        until(() -> data(listGrid).equals(food));
        assertTrue(texts(list.getWindow().getDecorView()).contains("美食诱惑\n"));
        row(listGrid, 0).performClick();
        assertEquals(food.get(0), shadowOf(list).getNextStartedActivity().getParcelableExtra("model"));
    }

    @Test
    public void downloadAfterAdIntoDownloadFolder() throws Exception {
        List<String> downloads = new CopyOnWriteArrayList<>(); // the app's own requests (Glide loads the page too)
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                // Only requests whose User-Agent starts with okhttp are recorded, so images that
                // Glide loads for display are left out.
                if (String.valueOf(r.getHeader("User-Agent")).startsWith("okhttp")) downloads.add(r.getPath());
                // Only one.jpg has a body of four bytes; every other path gets 404.
                return r.getPath().equals("/img/one.jpg") ? new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3, 4}))
                        : new MockResponse().setResponseCode(404);
            }
        });
        PicDetailActivity a = detail(pics("[{\"wallpaperId\":1,\"img\":\"" + server.url("/img/one.jpg")
                + "\"},{\"wallpaperId\":2,\"img\":\"" + server.url("/img/two.jpg") + "\"}]"));
        // The download is expected under the download path with the file name taken from the image
        // URL.
        File one = new File(App.getInstance().getDownloadPath(), "one.jpg");

        a.findViewById(R.id.ib_load).performClick();
        closeAd();
        // The storage permission is requested before any download starts.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), grantRequested(a)); // asked for storage first
        until(() -> dialogText().contains("下载成功~"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(one.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> new File(p).equals(one)));
        // A successful download also increments the download counter in the count_statistics
        // preferences, here to 1.
        assertEquals(1, app.getSharedPreferences("count_statistics", 0).getInt("key_count_img_download", 0));

        a.findViewById(R.id.ib_load).performClick();
        closeAd();
        until(() -> dialogText().contains("图片已下载~"));
        // A second tap on an image already saved only reports it, and the server sees no new
        // request.
        assertEquals(List.of("/img/one.jpg"), downloads);

        swipe(a, 1);
        a.findViewById(R.id.ib_load).performClick();
        closeAd();
        until(() -> dialogText().contains("下载失败！"));
        // two.jpg is requested, gets 404, fails, and leaves no file behind.
        assertEquals(List.of("/img/one.jpg", "/img/two.jpg"), downloads);
        assertFalse(new File(App.getInstance().getDownloadPath(), "two.jpg").exists());
        server.shutdown();
    }

    @Test
    public void collectTogglesThePageShown() {
        PicDetailActivity a = detail(pics("[{\"wallpaperId\":1,\"img\":\"http://h/1.jpg\"},{\"wallpaperId\":2,\"img\":\"http://h/2.jpg\"}]"));
        // A model that is not in the database shows the empty collect icon.
        assertEquals(R.drawable.ic_collect_no, collectIcon(a));
        a.findViewById(R.id.ib_collect).performClick();
        assertEquals(R.drawable.ic_collect, collectIcon(a));
        // Collecting saves one row for the shown wallpaperId.
        assertEquals(1, LitePal.where("wallpaperId=?", "1").find(PicModel.class).size());

        swipe(a, 1);
        // The icon follows the page shown: page 1 is not collected, and page 0 still is.
        assertEquals(R.drawable.ic_collect_no, collectIcon(a));
        swipe(a, 0);
        assertEquals(R.drawable.ic_collect, collectIcon(a));
        a.findViewById(R.id.ib_collect).performClick();
        assertEquals(R.drawable.ic_collect_no, collectIcon(a));
        // Uncollecting deletes the row, and the table is empty again.
        assertTrue(LitePal.findAll(PicModel.class).isEmpty());
        a.findViewById(R.id.ib_collect).performClick(); // collect it again on the same page
        assertEquals(1, LitePal.where("wallpaperId=?", "1").find(PicModel.class).size());
    }

    /** The fragment's context, whose first asset read off the main thread waits for release. */
    private static class HeldContext extends ContextWrapper {
        /**
         * Held at one until release, so the first asset read off the main thread waits on it.
         */
        final CountDownLatch open = new CountDownLatch(1);
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        /**
         * The first thread that reads assets off the main thread; volatile because it is set on
         * that thread and read in release.
         */
        volatile Thread first;

        HeldContext(Context base) { super(base); }

        @Override public AssetManager getAssets() {
            // Only the first off-main read blocks; main-thread reads and later reads pass straight
            // through to the wrapped context.
            if (first == null && Looper.myLooper() != Looper.getMainLooper()) {
                first = Thread.currentThread();
                // An exception escaping that thread is recorded instead of being lost, so the test
                // can assert there were none.
                first.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
                try { open.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            return super.getAssets();
        }

        void release() throws InterruptedException {
            // Lets the blocked read go, waits for its thread to end, then idles so work it posted
            // to the main thread runs too.
            open.countDown();
            first.join();
            idle();
        }
    }

    private static HeldContext hold(HomeFragment f) throws Exception {
        // mContext is a private field of BaseFragment, so the wrapper is installed by reflection
        // and the fragment's later reads go through it.
        Field field = BaseFragment.class.getDeclaredField("mContext");
        field.setAccessible(true);
        HeldContext held = new HeldContext((Context) field.get(f));
        field.set(f, held);
        return held;
    }

    @Test
    public void leavingWhileATypeLoadsDoesNotCrash() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        HomeFragment f = (HomeFragment) c.get().getSupportFragmentManager().getFragments().stream()
                .filter(HomeFragment.class::isInstance).findFirst().get();
        RecyclerView types = f.requireView().findViewById(R.id.type_rv), grid = f.requireView().findViewById(R.id.rv_detail);
        // Waits for the first type's grid so the initial read is done and the next off-main read
        // is the one for type 1.
        until(() -> !data(grid).isEmpty());
        HeldContext held = hold(f);
        row(types, 1).performClick();
        closeAd();
        // The activity is destroyed while the held thread waits inside getAssets.
        c.destroy(); // the type's list is still being read
        held.release();
        // The late result must reach a destroyed fragment without any exception on the loading
        // thread.
        assertEquals(List.of(), held.crashes);
    }

    @Test
    public void collectionScreenListsReloadsAndShowsNoRecord() {
        List<PicModel> models = pics("[{\"wallpaperId\":1,\"img\":\"http://h/1.jpg\"}]");
        // One picture and one sticker are saved first, so each tab has exactly one record.
        models.get(0).save();
        StickerModel sticker = StickerModel.getStickerModel1().get(2);
        sticker.save();
        MyRecordActivity a = open(MyRecordActivity.class, null);
        SlidingTabLayout tabs = a.findViewById(R.id.slide_bar);
        assertEquals(2, tabs.getTabCount());
        assertEquals("图片", tabs.getTitleView(0).getText().toString());
        assertEquals("贴纸", tabs.getTitleView(1).getText().toString());
        // Both tab pages are found up front, and the sticker page is read only after switching
        // tabs.
        View picPage = page(a, PicRecordFragment.class), stickerPage = page(a, PasterRecordFragment.class);
        RecyclerView picList = picPage.findViewById(R.id.recycler_record);
        TextView picNone = picPage.findViewById(R.id.tv_no_record);
        until(() -> data(picList).equals(models));
        assertEquals(View.GONE, picNone.getVisibility());

        row(picList, 0).performClick(); // a quick double tap opens the detail twice
        row(picList, 0).performClick();
        // Each tap starts the detail for a result, and both starts are kept, so each can receive
        // its own result.
        Intent first = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent second = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PicDetailActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(models.get(0), first.getParcelableExtra("model"));

        open(PicDetailActivity.class, first).findViewById(R.id.ib_collect).performClick(); // uncollect
        // Delivering the first result makes the picture tab reload from the database; the record
        // was deleted, so the empty note shows.
        shadowOf(a).receiveResult(first, Activity.RESULT_CANCELED, null);
        until(() -> data(picList).isEmpty());
        assertEquals(View.VISIBLE, picNone.getVisibility());
        assertEquals("暂无收藏记录", picNone.getText().toString());

        open(PicDetailActivity.class, second).findViewById(R.id.ib_collect).performClick(); // collect again
        // The second detail collected the picture again, so the reload finds one item.
        shadowOf(a).receiveResult(second, Activity.RESULT_CANCELED, null);
        until(() -> data(picList).size() == 1);
        assertEquals(View.GONE, picNone.getVisibility()); // the empty note goes once the list has items again

        tabs.setCurrentTab(1);
        RecyclerView stickerList = stickerPage.findViewById(R.id.recycler_record);
        // The sticker tab lists the saved sticker, and a tap opens its detail with the same model.
        until(() -> data(stickerList).equals(List.of(sticker)));
        assertEquals(View.GONE, stickerPage.findViewById(R.id.tv_no_record).getVisibility());
        row(stickerList, 0).performClick();
        Intent toSticker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PasterDetailActivity.class.getName(), toSticker.getComponent().getClassName());
        assertEquals("tzhmda03", toSticker.<StickerModel>getParcelableExtra("model").getRawResName());
    }
}
