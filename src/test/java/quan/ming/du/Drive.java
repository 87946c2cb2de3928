package quan.ming.du;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers for driving screens: wait for background work, read and click what a window shows. */
public final class Drive {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until the condition holds (at most ~10 s); the caller asserts afterwards */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        idle();
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** all texts shown in the tree, one per line */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** clicks the view showing exactly this text (or its nearest clickable parent), as a finger would */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in:\n" + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the window of the dialog shown last, while it shows */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    public static String dialogText() {
        View d = dialog();
        return d == null ? "" : texts(d);
    }

    /** the text of the latest toast, also when it shows it in its own view (blankj ToastUtils) */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        String s = ShadowToast.getTextOfLatestToast();
        return s != null && !s.isEmpty() || t.getView() == null ? String.valueOf(s) : texts(t.getView()).trim();
    }
}
