/*
 * Collects static helpers that tests chain together. open and page give a screen, row, withText
 * and texts read it, and click and clickInDialog act on it. idle or until follows each step,
 * because Robolectric runs posted main-thread work only when the looper is idled. The dialog
 * helpers always use ShadowDialog's latest dialog, and toast uses ShadowToast's latest toast, so
 * each sees only the most recent one.
 */
package quan.ming.du;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives real screens in tests: starts them, waits for background work, finds views by text, closes the ad stand-in. */
public final class Drive {
    /**
     * Runs setup and then idles, so work posted during start-up has run before the test reads any
     * views.
     */
    public static <T extends FragmentActivity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The view of the fragment of that class shown in the activity. */
    public static View page(FragmentActivity a, Class<?> fragment) {
        // Throws NoSuchElementException when no such fragment is attached, and
        // IllegalStateException from requireView when the fragment has no view.
        return a.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().requireView();
    }

    /** Idles the main looper until cond holds (background threads post their results), at most 10 s. */
    public static void until(BooleanSupplier cond) {
        // 500 passes with 20 ms sleeps make about 10 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            idle();
            if (cond.getAsBoolean()) return;
            // A real sleep gives background threads time to post; idling alone would not wait for
            // them.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("condition not reached");

    }

    public static void idle() {
        // Runs every main-looper task already due; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants what the screen's last permission request asked the platform for, through the activity's result; returns those permissions. */
    public static List<String> grantRequested(Activity a) {
        // Takes the next started-for-result intent off the queue and asserts it is the platform's
        // permission request.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Grants at the application first, so permission checks agree with the result delivered
        // next.
        shadowOf(a.getApplication()).grantPermissions(asked);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length])); // all PERMISSION_GRANTED (0)
        idle();
        return Arrays.asList(asked);
    }

    /** The view of the adapter position, scrolled into view and laid out. */
    public static View row(RecyclerView rv, int pos) {
        // scrollToPosition only requests a layout; idling runs that layout so the holder exists.
        rv.scrollToPosition(pos);
        idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        // The failure names the row when no holder exists even after the scroll.
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    public static String text(View row, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is absent.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static View withText(View v, String text) {
        // Skips hidden or gone views and everything under them. The first match in depth-first
        // child order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Whole-text match only, on the text with its spans dropped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view showing text (or the clickable view holding it). */
    public static void click(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Every text shown under v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        // An empty TextView still adds an empty line.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        // QMUIQQFaceView is not a TextView, so its text is read separately.
        if (v instanceof QMUIQQFaceView) sb.append(((QMUIQQFaceView) v).getText()).append('\n'); // top-bar titles
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The window of the dialog shown last, while it shows. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, even if an older dialog
        // still shows.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The texts of the dialog shown last (tips, questions, the ad). */
    public static String dialogText() {
        View d = dialog();
        return d == null ? "" : texts(d);
    }

    /** Clicks the button with that text in the dialog shown last. */
    public static void clickInDialog(String text) {
        assertTrue("dialog shown", dialog() != null);
        // dialog() is looked up again, and it gives the same window while that dialog shows.
        click(dialog(), text);
    }

    /** Closes the ad stand-in, which runs the action waiting behind it. */
    public static void closeAd() {
        // Matches the exact text 关闭 in the latest dialog and idles afterwards, so the action's
        // effects are visible on return.
        clickInDialog("关闭");
    }

    /** The text of the latest toast, also when it shows it in its own view (blankj ToastUtils). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Empty when no toast was shown.
        if (t == null) return "";
        String s = ShadowToast.getTextOfLatestToast();
        // Uses the plain text when there is any, or when the toast has no own view; otherwise it
        // reads that view's texts. A null text with no view yields the string null.
        return s != null && !s.isEmpty() || t.getView() == null ? String.valueOf(s) : texts(t.getView()).trim();
    }

    /** Detail screens (pictures, stickers): swipes recycler_pic to the page and lets the scroll settle. */
    public static void swipe(FragmentActivity a, int page) {
        ((RecyclerView) a.findViewById(R.id.recycler_pic)).smoothScrollToPosition(page);
        // Smooth scrolling is animated, so two seconds of looper time are advanced to let it
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Detail screens: the resource id of the collect button's icon. */
    public static int collectIcon(FragmentActivity a) {
        // The shadow records the resource the drawable was created from, so tests compare this
        // against R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.ib_collect)).getDrawable()).getCreatedFromResId();
    }
}
