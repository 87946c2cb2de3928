/*
 * Robolectric tests of the sticker screens. The main pager's sticker page lists four types and
 * fills a grid for the chosen one. A tapped sticker opens PasterDetailActivity with the tapped
 * model and the whole list. The detail screen collects stickers into the LitePal database and
 * downloads them as PNG files. detail() builds the same intent the grid sends, so the detail tests
 * can skip the grid, and shownPage() reads which picture the detail list shows. The tests assume
 * that no collected stickers and no PNG files are left from before.
 */
package quan.ming.du.sticker;

import android.Manifest;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import quan.ming.du.App;
import quan.ming.du.R;
import quan.ming.du.activity.*;
import quan.ming.du.entity.*;
import quan.ming.du.fragment.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.*;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /**
     * Puts the model at index and the full list into the intent, as the grid does. The list is
     * copied into an ArrayList because putParcelableArrayListExtra takes only that type, and index
     * must lie within models.
     */
    private static PasterDetailActivity detail(List<StickerModel> models, int index) {
        return open(PasterDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasterDetailActivity.class)
                .putExtra("model", models.get(index)).putParcelableArrayListExtra("models", new ArrayList<>(models)));
    }

    /**
     * The first visible item of the picture list is the page shown, as long as one page fills the
     * list. The cast fails if the list is not laid out by a LinearLayoutManager.
     */
    private static int shownPage(PasterDetailActivity a) {
        return ((LinearLayoutManager) ((RecyclerView) a.findViewById(R.id.recycler_pic)).getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void browseTypesAndOpenSticker() {
        MainActivity main = open(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        idle();
        View root = page(main, PasterFragment.class);
        RecyclerView types = root.findViewById(R.id.recycler_sticker_type), grid = root.findViewById(R.id.recycler_sticker);
        String[] names = {"画面", "温馨", "时尚", "占星"};
        assertEquals(4, types.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) assertEquals(names[i], text(row(types, i), R.id.itemTV));
        // With no type tapped the grid already holds the first set, so the first type is the
        // default.
        assertEquals(StickerModel.getStickerModel1(), ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData());

        // Tapping the second type, 温馨, must swap the grid's data to set 2.
        row(types, 1).performClick();
        idle();
        List<StickerModel> warm = StickerModel.getStickerModel2();
        assertEquals(warm, ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData());
        // The fourth cell has a drawable, so its picture was loaded.
        assertNotNull(((ImageView) row(grid, 3).findViewById(R.id.ivSticker)).getDrawable());

        row(grid, 3).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        // The click starts the detail screen with the tapped model and the whole set, in grid
        // order.
        assertEquals(warm.get(3), toDetail.getParcelableExtra("model"));
        assertEquals(warm, toDetail.getParcelableArrayListExtra("models"));
        // The detail list opens scrolled to the tapped sticker, index 3.
        assertEquals(3, shownPage(open(PasterDetailActivity.class, toDetail)));
    }

    @Test
    public void collectTogglesThePageShown() {
        PasterDetailActivity a = detail(StickerModel.getStickerModel3(), 0);
        // Starts uncollected, since the database holds nothing.
        assertEquals(R.mipmap.edit_collect_normal, collectIcon(a));
        a.findViewById(R.id.ib_collect).performClick();
        assertEquals(R.mipmap.edit_collect_select, collectIcon(a));
        // tzssda01 is taken to be the rawResName of the sticker on page 0, and collecting stores
        // exactly one row for it.
        assertEquals(1, LitePal.where("rawResName=?", "tzssda01").find(StickerModel.class).size());

        // Page 1 shows the normal icon although page 0 is collected, so the icon follows the page
        // shown and not the screen.
        swipe(a, 1);
        assertEquals(1, shownPage(a));
        assertEquals(R.mipmap.edit_collect_normal, collectIcon(a));
        swipe(a, 0);
        // Back on page 0 the selected icon returns for that sticker.
        assertEquals(R.mipmap.edit_collect_select, collectIcon(a));
        a.findViewById(R.id.ib_collect).performClick();
        assertEquals(R.mipmap.edit_collect_normal, collectIcon(a));
        // Uncollecting deletes the row, and the whole table is empty, so no other row was left
        // behind.
        assertTrue(LitePal.findAll(StickerModel.class).isEmpty());
        a.findViewById(R.id.ib_collect).performClick(); // collect it again on the same page
        // Still one row, not two, after collect, uncollect and collect.
        assertEquals(1, LitePal.where("rawResName=?", "tzssda01").find(StickerModel.class).size());
    }

    @Test
    public void downloadSavesPngOnce() {
        // Granted up front so the download does not wait on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<StickerModel> models = StickerModel.getStickerModel4();
        PasterDetailActivity a = detail(models, 2);
        File root = new File(App.getInstance().getRootPath());
        a.findViewById(R.id.ib_load).performClick();
        closeAd();
        until(() -> dialogText().contains("下载成功~"));
        File[] saved = root.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        // getCheckIcon() is a drawable resource id, since it is passed to decodeResource below.
        // The file is therefore named by that id in decimal followed by .png.
        assertEquals(models.get(2).getCheckIcon() + ".png", saved[0].getName());
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        Bitmap art = BitmapFactory.decodeResource(a.getResources(), models.get(2).getCheckIcon());
        // Only the size is compared: the saved PNG has the width and height of the sticker's own
        // resource.
        assertEquals(art.getWidth(), png.getWidth());
        assertEquals(art.getHeight(), png.getHeight());

        a.findViewById(R.id.ib_load).performClick();
        closeAd();
        until(() -> dialogText().contains("贴纸已下载~"));
        assertEquals(1, root.listFiles((d, n) -> n.endsWith(".png")).length); // the second tap finds the saved file: no second copy
    }
}
