/*
 * Tests the rules that several screens depend on, away from their full flows. It covers the undo
 * and redo history of NavigationStack, including a push after undo and removal of entries. It also
 * covers selection in MainFrg2TypeAdapter and the null result of BitmapUtil when a save fails.
 * Finally it checks the ad gate in an activity and in a fragment: a non-VIP gets its screen only
 * after closeAd, and a VIP gets it at once with no new dialog. Each test builds its own state. The
 * ad-gate tests sign in a VIP user only after the non-VIP path has been checked.
 */
package quan.ming.du.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import quan.ming.du.R;
import quan.ming.du.activity.CopywritersSearchActivity;
import quan.ming.du.activity.MainActivity;
import quan.ming.du.activity.TakePhotoResultActivity;
import quan.ming.du.activity.ToTextActivity;
import quan.ming.du.adapter.MainFrg2TypeAdapter;
import quan.ming.du.entity.HomeModel;
import quan.ming.du.fragment.MainFragment2;
import quan.ming.du.loginAndVip.model.User;
import quan.ming.du.manager.UserManager;
import quan.ming.du.server.Api;
import quan.ming.du.util.BitmapUtil;
import quan.ming.du.util.NavigationStack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quan.ming.du.Drive.closeAd;
import static quan.ming.du.Drive.idle;

/** The rules the screens rest on: undo/redo history, list selection and the ad gate. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void navigationStackUndoRedoAndRemove() {
        NavigationStack<String> stack = new NavigationStack<>();
        // A new stack has no current entry.
        assertFalse(stack.hasCurrent());
        stack.push("a");
        stack.push("b");
        stack.push("c");
        // undo as PsStickerActivity does: take current, then move back
        String undone = stack.current();
        stack.moveBack(undone);
        assertEquals("c", undone);
        assertEquals("b", stack.current());
        // Going by these assertions, canMove(false) reports whether a redo is available: true
        // while "c" sits ahead of the current position, false once it has been moved forward.
        assertTrue(stack.canMove(false));
        assertEquals("c", stack.moveForward());
        assertFalse(stack.canMove(false));
        // moveForward past the last entry returns null rather than throwing.
        assertNull(stack.moveForward());
        // a push after an undo drops the redo part
        stack.moveBack(stack.current());
        stack.moveBack(stack.current());
        // The push drops "b" and "c", leaving the history as "a" then "d".
        stack.push("d");
        assertEquals("d", stack.current());
        assertFalse(stack.canMove(false));
        // removing a shown entry moves the current position back with it; unknown items change nothing
        stack.remove("a");
        // Removing "a" leaves "d" current; removing "x", which was never pushed, must change
        // nothing.
        stack.remove("x");
        assertEquals("d", stack.current());
        // Undoing the only entry leaves no current entry, and current() then returns null.
        stack.moveBack(stack.current());
        assertFalse(stack.hasCurrent());
        assertNull(stack.current());
        // removing an entry in the redo part leaves nothing to redo
        stack.remove("d");
        assertFalse(stack.canMove(false));
        assertNull(stack.moveForward());
    }

    @Test
    public void checkPositionSelection() {
        // The adapter is built directly from the static group data, with no RecyclerView attached.
        MainFrg2TypeAdapter adapter = new MainFrg2TypeAdapter(HomeModel.Companion.getData());
        int count = adapter.getItemCount();
        assertTrue(count > 1);
        // Position 0 starts selected; setSelectedPosition returns true only when the selection
        // actually changes.
        assertFalse(adapter.setSelectedPosition(0)); // already selected
        assertTrue(adapter.setSelectedPosition(1));
        assertSame(adapter.getItem(1), adapter.getSelectedItem());
        assertFalse(adapter.setSelectedPosition(1));
        // count is one past the last index, so it is rejected and the selection stays at 1.
        assertFalse(adapter.setSelectedPosition(count));
        assertEquals(1, adapter.getSelectedPosition());
    }

    @Test
    public void bitmapThatCannotBeWrittenGivesNoPath() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The directory is never created, so the write into it fails.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing");
        // A failed save returns null instead of a path.
        assertNull(BitmapUtil.saveBitmap(RuntimeEnvironment.getApplication(), bitmap, Bitmap.CompressFormat.PNG, missing.getPath(), "a.png", 100));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty()); // nothing handed to the media scan
    }

    @Test
    public void adGateInScreen() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // Three arbitrary bytes are enough because the screen is handed a file path under "pic";
        // the test only follows navigation.
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("pic", pic.getPath());

        TakePhotoResultActivity screen = Robolectric.buildActivity(TakePhotoResultActivity.class, intent).setup().get();
        screen.findViewById(R.id.img_btn).performClick();
        idle();
        // Before closeAd no activity has started.
        assertNull("no extraction before the ad", shadowOf(screen).getNextStartedActivity());
        closeAd();
        assertEquals(ToTextActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A user built with the last flag true counts as a VIP from here on.
        UserManager.getInstance().login(new User("1", "u", "vip", "1", true));
        // The dialog count taken before the click shows whether the VIP path opened any new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen = Robolectric.buildActivity(TakePhotoResultActivity.class, intent).setup().get();
        screen.findViewById(R.id.img_btn).performClick();
        idle();
        assertEquals("no ad for a VIP", dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(ToTextActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adGateInFragment() throws Exception {
        // Api.serve answers "/api/action" with a signed empty JSON object for whatever the main
        // screen requests on start.
        MockWebServer server = Api.serve(Collections.singletonMap("/api/action", Api.signed("{}")));
        // 文案 tab (MainFragment2): the search button goes through the fragment's ad gate
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View search = null;
        // Picks the view of the MainFragment2 instance among the attached fragments; if none is
        // found, search stays null and the click throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment2) search = f.requireView().findViewById(R.id.iv_top_right);
        }
        search.performClick();
        idle();
        // The fragment gate behaves like the activity gate: nothing starts until closeAd.
        assertNull(shadowOf(main).getNextStartedActivity());
        closeAd();
        assertEquals(CopywritersSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserManager.getInstance().login(new User("1", "u", "vip", "1", true));
        int dialogs = ShadowDialog.getShownDialogs().size();
        search.performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(CopywritersSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Shut down at the end so the server's port and threads do not outlive the test.
        server.shutdown();
    }
}
