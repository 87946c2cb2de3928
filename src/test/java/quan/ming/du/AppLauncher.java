/*
 * Walks the app's start-up chain under Robolectric. Each hop builds the activity named by the
 * current intent, idles the main looper in a timed loop, and can tap 同意 in the newest dialog. It
 * then takes the next intent that activity started. The last activity built is dumped view by view
 * through Screens, together with any dialog still showing. The report goes to
 * target/screenshots/launch.txt and to standard output.
 */
package quan.ming.du;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app like a user tapping its icon: run with  mvn -q test -Dtest=AppLauncher
 *  (the name does not match Surefire's default includes, so a plain `mvn test` skips it).
 *  With -Dlaunch.agree=true it taps 同意 on the privacy dialog.
 *  It follows the screens the app starts by itself and prints the last one, with any dialog over it;
 *  start.sh adds -Drobolectric.graphicsMode=NATIVE where Robolectric has native graphics, for a PNG. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The intent the launcher would fire: the MAIN/LAUNCHER activity of the app's own package.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in manifest");
        StringBuilder sb = new StringBuilder();
        sb.append("Application: ").append(ctx.getClass().getName()).append('\n');
        Activity a = null;
        // At most five hops, so screens that start each other cannot loop forever. a ends as the
        // last activity built.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, as a real launch would.
            a = Robolectric.buildActivity(cls, intent).setup().get();
            // the screen's requests run on real threads: give their answers time to arrive
            for (long end = System.currentTimeMillis() + Long.getLong("launch.waitMs", 3000); System.currentTimeMillis() < end; ) {
                // Each pass runs the main-looper tasks due within idleMs of looper time, then
                // sleeps 100 ms of real time. waitMs bounds the whole wait, so the defaults give
                // roughly 30 passes.
                ShadowLooper.idleMainLooper(Long.getLong("launch.idleMs", 1000), TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            sb.append("Launched: ").append(cls.getName()).append('\n');
            Dialog shown = ShadowDialog.getLatestDialog();
            // Requires the property and a dialog still showing, because the latest dialog may be
            // one that was already dismissed.
            if (Boolean.getBoolean("launch.agree") && shown != null && shown.isShowing()) {
                ArrayList<View> agree = new ArrayList<>();
                // findViewsWithText matches substrings, so 不同意 is collected too. The exact check
                // below skips it.
                shown.getWindow().getDecorView().findViewsWithText(agree, "同意", View.FIND_VIEWS_WITH_TEXT);
                for (View v : agree) {
                    if (!"同意".contentEquals(((TextView) v).getText())) continue;
                    v.performClick();
                    ShadowLooper.idleMainLooper(Long.getLong("launch.idleMs", 1000), TimeUnit.MILLISECONDS);
                    sb.append("Tapped 同意\n");
                }
            }
            // Takes the next started intent off the queue. An intent without a component, or for
            // another package, ends the chain.
            intent = shadowOf(a).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(ctx.getPackageName()))) intent = null;
        }
        // a is set here, because the launch intent was checked before the loop and the loop runs
        // at least once.
        Screens.dump(a.getWindow().getDecorView(), "", sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("Dialog over it:\n");
            Screens.dump(dialog.getWindow().getDecorView(), "  ", sb);
        }
        // Any error from saving is written into the report instead of failing the run.
        try {
            File png = Screens.save(a, new File("target/screenshots/launch.png"));
            sb.append("Screenshot: ").append(png.getAbsolutePath()).append('\n');
        } catch (Throwable t) {
            sb.append("Screenshot: none (").append(t).append(")\n");
        }
        File txt = new File("target/screenshots/launch.txt");
        // Creates target/screenshots in case the screenshot step did not.
        txt.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(txt)) { w.write(sb.toString()); }
        System.out.println(sb);
    }
}
