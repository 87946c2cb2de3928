/*
 * Drives the copywriting screens end to end on the Robolectric main looper through the shared
 * Drive helpers. The first test goes from the group list on the main screen, through the sub-type
 * screen, to the text list. It checks which clicks start the next screen at once and which wait
 * for closeAd. The second test pages through one sub-type's texts with simulated pull-ups and
 * copies and shares rows. The third covers the search screen, whose keyword tags must survive a
 * restart of the activity, move to the front when used, and be removable by long press.
 */
package quan.ming.du.copywriting;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import quan.ming.du.R;
import quan.ming.du.activity.*;
import quan.ming.du.adapter.CopywritersAdapter;
import quan.ming.du.entity.*;
import quan.ming.du.fragment.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.*;

@RunWith(RobolectricTestRunner.class)
public class CopywritingTest {

    @Test
    public void browseGroupsOpensTypeWithSubTypesThenTexts() {
        // A null intent opens MainActivity in its default state; page finds the MainFragment2 view
        // inside it.
        MainActivity main = open(MainActivity.class, null);
        View root = page(main, MainFragment2.class);
        RecyclerView groups = root.findViewById(R.id.type_rv), items = root.findViewById(R.id.rv_detail);
        // The adapter count is checked against the same static data the screen is built from, so
        // adding a group to the data needs no change here.
        List<HomeModel> data = HomeModel.Companion.getData();
        assertEquals(data.size(), groups.getAdapter().getItemCount());
        assertEquals("日常文案", text(row(groups, 0), R.id.tv_title));
        // Looks the month group up by title rather than by index, so reordering groups does not
        // break the month checks.
        HomeModel months = data.stream().filter(g -> g.getTitle().equals("月份文案")).findFirst().get();
        assertEquals(12, months.getList().size()); // every month, 八月 and 九月 included
        assertEquals("八月", months.getList().get(7).getType());
        // rv_detail shows the sub-types of the selected group, and group 0 starts selected, so its
        // first row is the first sub-type of the daily group.
        View first = row(items, 0);
        assertEquals("日常", text(first, R.id.tv_title));
        assertEquals("Daily", text(first, R.id.tv_subtitle));
        assertNotNull(((ImageView) first.findViewById(R.id.iv_pic)).getDrawable());

        // Selecting another group must replace the detail list with that group's sub-types; the
        // count and first title are compared with data.get(1).
        row(groups, 1).performClick();
        idle();
        assertEquals(data.get(1).getList().size(), items.getAdapter().getItemCount());
        assertEquals(data.get(1).getList().get(0).getType(), text(row(items, 0), R.id.tv_title));

        // Switches back to group 0 so that row 2 of the detail list is the sub-type the comment
        // names.
        row(groups, 0).performClick();
        idle();
        row(items, 2).performClick(); // 早安
        closeAd();
        // The activity start is only recorded once closeAd has run, so this read must follow it.
        Intent toType = shadowOf(main).getNextStartedActivity();
        assertEquals(CopywritersTypeActivity.class.getName(), toType.getComponent().getClassName());

        CopywritersTypeActivity type = open(CopywritersTypeActivity.class, toType);
        RecyclerView subTypes = type.findViewById(R.id.recycler_copywriters_type);
        // The sub-type list fills asynchronously, so the test waits for a non-empty adapter before
        // reading rows.
        until(() -> subTypes.getAdapter().getItemCount() > 0);
        // texts joins the visible texts of a view tree with a newline after each, so this checks
        // that the title appears as a whole entry.
        assertTrue(texts(type.getWindow().getDecorView()).contains("早安\n"));
        assertEquals("早安问候", text(row(subTypes, 0), R.id.tvCopywriters));
        assertEquals("早安心语", text(row(subTypes, 1), R.id.tvCopywriters));

        row(subTypes, 0).performClick(); // row 0: no ad
        idle();
        // Only row 0 starts the text list with no closeAd in between.
        Intent toTexts = shadowOf(type).getNextStartedActivity();
        assertEquals(CopywritersActivity.class.getName(), toTexts.getComponent().getClassName());
        // The chosen sub-type travels as a parcelable HomeItemModel under the key "model", and its
        // detail title is the row's text.
        assertEquals("早安问候", toTexts.<HomeItemModel>getParcelableExtra("model").getTitleDetails());

        row(subTypes, 1).performClick(); // another row: after the ad
        idle();
        // Before closeAd no start is recorded, so a start here would mean row 1 skipped the ad.
        assertNull(shadowOf(type).getNextStartedActivity());
        closeAd();
        toTexts = shadowOf(type).getNextStartedActivity();
        assertEquals("早安心语", toTexts.<HomeItemModel>getParcelableExtra("model").getTitleDetails());
    }

    /** The load-more action of QMUIPullLayout, as a pull-up at the bottom of the list fires it. */
    private static void pullUp(QMUIPullLayout pull) throws Exception {
        // Both methods are private in QMUIPullLayout, so they are reached by reflection; a library
        // update that renames them throws NoSuchMethodException here.
        Method get = QMUIPullLayout.class.getDeclaredMethod("getPullAction", int.class);
        Method trigger = QMUIPullLayout.class.getDeclaredMethod("onActionTriggered", QMUIPullLayout.PullAction.class);
        get.setAccessible(true);
        trigger.setAccessible(true);
        // Fetches the bottom-edge action and triggers it, as a finished pull-up at the end of the
        // list would.
        trigger.invoke(pull, get.invoke(pull, QMUIPullLayout.PULL_EDGE_BOTTOM));
        // Runs the main looper for 600 ms so that the load the action posts, and the adapter
        // update after it, complete before the caller reads the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void readPagesCopyAndShare() throws Exception {
        // Reuses the third sub-type of group 0 and sets its detail title, which picks the text set
        // the screen loads.
        HomeItemModel model = HomeModel.Companion.getData().get(0).getList().get(2);
        model.setTitleDetails("早安问候"); // 25 texts
        CopywritersActivity a = open(CopywritersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CopywritersActivity.class).putExtra("model", model));
        assertTrue(texts(a.getWindow().getDecorView()).contains("早安问候\n"));
        RecyclerView rv = a.findViewById(R.id.recycler_copywriters);
        CopywritersAdapter adapter = (CopywritersAdapter) rv.getAdapter();
        // The first page shows 10 texts and each pull-up adds up to 10 more: 10, then 20, then 25
        // after the third pull.
        assertEquals(10, adapter.getItemCount());
        QMUIPullLayout pull = a.findViewById(R.id.pull_layout);
        pullUp(pull);
        assertEquals(20, adapter.getItemCount());
        pullUp(pull);
        pullUp(pull);
        // The set count checks that the 25 texts are distinct, so no page was loaded twice.
        assertEquals(25, new HashSet<>(adapter.getData()).size());

        View row = row(rv, 0);
        row.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        // Copy must put the row's own text on the clipboard as the first clip item, and a dialog
        // must confirm it.
        assertEquals(text(row, R.id.tvCopywriters), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialogText().contains("复制成功"));

        row = row(rv, 1);
        row.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; the text sent
        // is the row's text.
        Intent chooser = shadowOf(a).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text(row, R.id.tvCopywriters), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Types keyword into the search field and sends Enter as separate down and up key events, as a
     * keyboard does.
     */
    private static void enter(Activity a, String keyword) {
        EditText et = a.findViewById(R.id.et_search);
        et.setText(keyword);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // An empty keyword is rejected with a toast and never loads results, so waiting for
        // results would time out.
        if (!keyword.isEmpty()) waitResults(a, keyword);
    }

    /** Waits for the shown texts to be a search result for keyword. */
    private static void waitResults(Activity a, String keyword) {
        CopywritersAdapter shown = (CopywritersAdapter) ((RecyclerView) a.findViewById(R.id.recycler_copywriters)).getAdapter();
        // Results from the previous keyword may still be shown, so the wait ends only when the
        // list is non-empty and every text contains the new keyword.
        until(() -> shown.getItemCount() > 0 && shown.getData().stream().allMatch(t -> t.contains(keyword)));
    }

    private static String tags(Activity a) {
        // The tag flow layout's texts, one per line and in display order.
        return texts(a.findViewById(R.id.qfl_search));
    }

    /** A finger held on v past the long-press time, then lifted. */
    private static void longPress(View v) {
        // Both events share t as their down time, so the view treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // Running the looper for one second passes the long-press timeout while the finger is
        // down, which fires the long-click handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        // Idles after the up event so that any click it could cause would already show in the
        // tags.
        idle();
    }

    @Test
    public void searchKeepsKeywordTags() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopywritersSearchActivity.class);
        CopywritersSearchActivity a = open(CopywritersSearchActivity.class, intent);
        enter(a, "");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        enter(a, "早安");
        enter(a, "晚安");
        // Repeating a keyword that already has a tag adds no tag and, as the next assertion shows,
        // leaves the tag order as it was.
        enter(a, "早安"); // again: no second tag
        assertEquals("早安\n晚安\n", tags(a));

        // A new activity with the same intent must read the tags back from storage, not from the
        // old instance.
        a = open(CopywritersSearchActivity.class, intent); // restart
        assertEquals("早安\n晚安\n", tags(a));
        ViewGroup tagViews = a.findViewById(R.id.qfl_search);
        tagViews.getChildAt(1).performClick(); // 晚安
        waitResults(a, "晚安");
        assertEquals("晚安", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        // Searching through a tag moves that tag to the front, so the old second tag is now at
        // index 1.
        assertEquals("晚安\n早安\n", tags(a));

        longPress(tagViews.getChildAt(1)); // 早安; lifting the finger must not also search it
        assertTrue(dialogText().contains("是否要删除此条搜索记录？"));
        // Confirming the dialog deletes only the long-pressed tag, and the reopened screen shows
        // that the deletion was stored.
        clickInDialog("确认");
        assertEquals("晚安\n", tags(a));
        a = open(CopywritersSearchActivity.class, intent);
        assertEquals("晚安\n", tags(a));

        // Cancel finishes the search screen.
        a.findViewById(R.id.qtv_cancel).performClick();
        assertTrue(a.isFinishing());
    }
}
