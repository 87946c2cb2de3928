/*
 * Drives photo editing end to end under Robolectric. A 200×100 PNG written before each test is
 * opened in PsActivity, which starts the doodle, text and sticker editors for a result and gets
 * back a working file path in the "pic" extra. Each test taps real views, feeds touch events to
 * the drawing and sticker views, and answers started activities by hand through the activity
 * shadows. Background work is awaited with waitFor, which idles the main looper between polls.
 * checkOutput checks every editor's output for format, location and size, and the save test
 * follows PsActivity's chain of versions to the final copy and the cleanup on destroy.
 */
package quan.ming.du.ps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import cn.hzw.doodle.DoodleView;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.Sticker;
import com.zero.magicshow.stickers.TextSticker;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import quan.ming.du.App;
import quan.ming.du.Drive;
import quan.ming.du.R;
import quan.ming.du.activity.AddTextActivity;
import quan.ming.du.activity.MainActivity;
import quan.ming.du.activity.PhotoDrawActivity;
import quan.ming.du.activity.PsActivity;
import quan.ming.du.activity.PsStickerActivity;
import quan.ming.du.adapter.BaseCheckPositionAdapter;
import quan.ming.du.entity.ResModel;
import quan.ming.du.entity.StickerModel;
import quan.ming.du.entity.TypefaceModel;
import quan.ming.du.view.ColorPickerDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 工具 tab's photo editing, driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest {
    /**
     * The running application, used here for its file locations, assets and shared preferences.
     */
    private final App app = App.getInstance();
    /**
     * The picture every flow starts from; its 200×100 size is what checkOutput expects back from
     * each editor.
     */
    private File input;

    @Before
    public void picture() throws Exception {
        // Written fresh before each test, so an editor's output can be told apart from it by
        // content.
        input = picture(new File(app.getFilesDir(), "in.png"), 200, 100);
    }

    @Test
    public void open_toolsTabPicksImageAndShowsItInPsActivity() {
        // Pager item 3 is the tools tab; the idle after switching lets its page be created before
        // its button is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        main.findViewById(R.id.ib_tool1).performClick();
        idle();
        assertTrue(Drive.grantRequested(main).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The picker is started for a result; its own Intent is passed back to receiveResult so
        // the shadow can match the answer to that request.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // Answers the picker with a file Uri of the input, as a gallery app would.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(input)));
        idle();
        Intent ps = shadowOf(main).getNextStartedActivity();
        assertEquals(PsActivity.class.getName(), ps.getComponent().getClassName());
        // The Intent MainActivity sent, extras included, is what builds the editor screen here.
        PsActivity activity = Robolectric.buildActivity(PsActivity.class, ps).setup().get();
        ImageView photo = activity.findViewById(R.id.photo_view);
        // The picture loads off the main thread, so the drawable appears only after waitFor has
        // run the posted work; an intrinsic size of 200×100 shows it was decoded at the input's
        // full size.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(200, photo.getDrawable().getIntrinsicWidth());
        assertEquals(100, photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void doodle_drawsUndoesRedoesAndSavesPng() throws Exception {
        PhotoDrawActivity draw = editor(openPs().get(), R.id.qib_boodle, PhotoDrawActivity.class);
        // The DoodleView is put into its frame only after the picture has loaded, so the test
        // waits for the frame's first child.
        waitFor(() -> doodle(draw) != null);
        SeekBar size = draw.findViewById(R.id.sb_size);
        View pen = draw.findViewById(R.id.ib_pen), eraser = draw.findViewById(R.id.ib_eraser);
        // The pen is set to 20 first. The eraser then starts at 0 and hides the colour list, and
        // switching back and forth shows that each tool keeps its own size (pen 20, eraser 7).
        setSize(size, 20);
        eraser.performClick();
        assertEquals(0, size.getProgress());
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.rv_color).getVisibility());
        setSize(size, 7);
        pen.performClick();
        assertEquals(20, size.getProgress());
        eraser.performClick();
        assertEquals(7, size.getProgress());
        pen.performClick();

        clickItem(draw.findViewById(R.id.rv_color), 0);
        assertTrue(draw.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ColorPickerDialog));

        View undo = draw.findViewById(R.id.qib_undo), redo = draw.findViewById(R.id.qib_redo);
        DoodleView view = doodle(draw);
        // One horizontal stroke across the middle half of the view becomes one doodle item; the
        // undo and redo buttons show through their selected state whether there is a step to undo
        // or redo.
        swipe(view, view.getWidth() / 4f, view.getHeight() / 2f, view.getWidth() * 3 / 4f, view.getHeight() / 2f);
        assertEquals(1, view.getItemCount());
        assertTrue(undo.isSelected());
        undo.performClick();
        assertEquals(0, view.getItemCount());
        assertFalse(undo.isSelected());
        assertTrue(redo.isSelected());
        redo.performClick();
        assertEquals(1, view.getItemCount());
        assertTrue(undo.isSelected());
        assertFalse(redo.isSelected());

        // With a stroke present, saving writes in the background, so the test waits for the finish
        // before reading the result.
        draw.findViewById(R.id.photo_draw_save).performClick();
        waitFor(draw::isFinishing);
        checkOutput(draw, new byte[] {(byte) 0x89, 'P', 'N', 'G'});

        // A second editor with no strokes: saving finishes at once with RESULT_CANCELED, so no
        // waitFor is needed.
        PhotoDrawActivity empty = editor(openPs().get(), R.id.qib_boodle, PhotoDrawActivity.class);
        waitFor(() -> doodle(empty) != null);
        empty.findViewById(R.id.photo_draw_save).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void text_addsStickersInChosenColourAndTypefaceAndSavesJpeg() throws Exception {
        AddTextActivity text = editor(openPs().get(), R.id.qib_text, AddTextActivity.class);
        ImageView image = text.findViewById(R.id.iv_image);
        RecyclerView colors = text.findViewById(R.id.recycler_color), fonts = text.findViewById(R.id.recycler_typeface);
        // The typeface list holds four entries plus one per file under assets/typeface, for
        // example 4 + 3 = 7 with three font files; waiting for that count ensures the asset fonts
        // have loaded.
        int fontCount = 4 + app.getAssets().list("typeface").length;
        waitFor(() -> image.getDrawable() != null && fonts.getAdapter().getItemCount() == fontCount);
        EditText content = text.findViewById(R.id.et_content);
        View sure = text.findViewById(R.id.qib_text_sure);
        StickerView stickers = text.findViewById(R.id.sticker_view);
        // Confirming with empty content only shows a prompt dialog and adds no sticker.
        sure.performClick();
        assertTrue(dialogShows("请输入文字"));
        assertTrue(stickers.isNoneSticker());

        ArrayList<Integer> palette = ResModel.Companion.getColorData();
        // A colour and font chosen before typing are applied to the new sticker; the expected font
        // is read back from the adapter's TypefaceModel at that position.
        clickItem(colors, 2);
        clickItem(fonts, fontCount - 1);
        content.setText("你好");
        sure.performClick();
        TextSticker first = (TextSticker) stickers.getCurrentSticker();
        assertEquals("你好", first.getText());
        assertEquals((int) palette.get(2), first.getTextColor());
        assertEquals(font(fonts, fontCount - 1), first.getTypeface());
        // Choices made while a sticker is current restyle that sticker in place; font position 1
        // is Typeface.SERIF.
        clickItem(colors, 3);
        clickItem(fonts, 1);
        assertEquals((int) palette.get(3), first.getTextColor());
        assertEquals(Typeface.SERIF, first.getTypeface());

        content.setText("世界");
        sure.performClick();
        // The second sticker is dragged from its centre to one height below its bottom edge, which
        // moves it down by one and a half of its heights (for a 40 px tall sticker, 60 px), so a
        // tap on the first no longer lands on it.
        RectF r = bound(stickers.getCurrentSticker());
        swipe(stickers, r.centerX(), r.centerY(), r.centerX(), r.bottom + r.height());
        // These choices go to the second sticker, which is still current, and must not show up on
        // the first.
        clickItem(colors, 4);
        clickItem(fonts, 0);
        r = bound(first);
        // A down and up at the same point is a tap; selecting the first sticker loads its text,
        // colour index, font index and text colour back into the input controls.
        swipe(stickers, r.centerX(), r.centerY(), r.centerX(), r.centerY());
        assertSame(first, stickers.getCurrentSticker());
        assertEquals("你好", content.getText().toString());
        assertEquals(3, ((BaseCheckPositionAdapter<?, ?>) colors.getAdapter()).getSelectedPosition());
        assertEquals(1, ((BaseCheckPositionAdapter<?, ?>) fonts.getAdapter()).getSelectedPosition());
        assertEquals((int) palette.get(3), content.getCurrentTextColor());
        content.setText("再见");
        sure.performClick();
        assertEquals((int) palette.get(3), ((TextSticker) stickers.getCurrentSticker()).getTextColor()); // the tapped sticker's colour

        text.findViewById(0x7f080461).performClick();
        waitFor(text::isFinishing);
        checkOutput(text, new byte[] {(byte) 0xFF, (byte) 0xD8});
    }

    @Test
    public void stickers_addUndoRedoDeleteAndConfirmAfterAd() throws Exception {
        PsActivity ps = openPs().get();
        PsStickerActivity sticker = editor(ps, R.id.qib_add_paster, PsStickerActivity.class);
        ImageView image = sticker.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        RecyclerView types = sticker.findViewById(R.id.recycler_sticker_type), list = sticker.findViewById(R.id.recycler_sticker);
        // There are four sticker categories; choosing category 1 fills the list from
        // StickerModel.getStickerModel2.
        assertEquals(4, types.getAdapter().getItemCount());
        clickItem(types, 1);
        assertEquals(StickerModel.getStickerModel2().size(), list.getAdapter().getItemCount());

        StickerView view = sticker.findViewById(R.id.sticker);
        View undo = sticker.findViewById(R.id.qib_undo), redo = sticker.findViewById(R.id.qib_redo);
        // Each added sticker is an undoable step, and redo becomes available only after an undo.
        clickItem(list, 0);
        clickItem(list, 1);
        assertTrue(undo.isSelected());
        assertFalse(redo.isSelected());
        undo.performClick();
        assertTrue(redo.isSelected());
        redo.performClick();
        assertFalse(redo.isSelected());
        RectF r = bound(view.getCurrentSticker());
        swipe(view, r.left, r.top, r.left, r.top); // the delete icon
        assertTrue(undo.isSelected());
        undo.performClick();
        assertTrue(view.isNoneSticker());
        assertFalse(undo.isSelected());
        redo.performClick();
        assertFalse(view.isNoneSticker());

        // Confirming shows a dialog first and keeps the screen open; only closing that dialog lets
        // the JPEG be written and the screen finish.
        sticker.findViewById(R.id.qmui_topbar_item_right_back).performClick();
        assertFalse(sticker.isFinishing());
        clickText(ShadowDialog.getLatestDialog(), "关闭");
        waitFor(sticker::isFinishing);
        checkOutput(sticker, new byte[] {(byte) 0xFF, (byte) 0xD8});

        // The back button on the left finishes at once, without the dialog.
        PsStickerActivity back = editor(ps, R.id.qib_add_paster, PsStickerActivity.class);
        back.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void save_copiesCurrentVersionAfterAdAndClearsWorkingFiles() throws Exception {
        ActivityController<PsActivity> controller = openPs();
        PsActivity ps = controller.get();
        View save = ps.findViewById(R.id.compose_save);
        // With no edits yet, save only shows a notice.
        save.performClick();
        assertTrue(dialogShows("未修改图片，无需保存"));

        // The two working files sit in the cache path and have distinct sizes, so the picture on
        // screen tells which version is current: 60×30 for the doodle result, 50×40 for the text
        // result.
        File work1 = picture(new File(app.getCachePath(), "w1.png"), 60, 30);
        File work2 = picture(new File(app.getCachePath(), "w2.png"), 50, 40);
        finishEditor(ps, R.id.qib_boodle, work1);
        // The next editor is handed the latest version, the doodle's file, not the original input.
        ps.findViewById(R.id.qib_text).performClick();
        Intent next = shadowOf(ps).getNextStartedActivityForResult().intent;
        assertEquals(work1.getPath(), next.getStringExtra("pic"));
        shadowOf(ps).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("pic", work2.getPath()));
        ImageView photo = ps.findViewById(R.id.photo_view);
        // A width of 50 means work2 has replaced work1 on screen.
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 50);

        // Saving, like confirming stickers, waits on a dialog; closing it copies the file, shows a
        // toast and finishes.
        save.performClick();
        assertFalse(ps.isFinishing());
        clickText(ShadowDialog.getLatestDialog(), "关闭");
        waitFor(ps::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The gallery folder gets exactly one file, byte for byte the current version, so it is
        // copied rather than re-encoded. That file is also handed to the media scanner, and the
        // edit counter in count_statistics goes from 0 to 1.
        File[] saved = new File(app.getImgPath()).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(work2.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals(1, app.getSharedPreferences("count_statistics", Context.MODE_PRIVATE).getInt("key_count_img_edit", 0));

        // Destroying PsActivity deletes the working files it was handed, while the original input
        // and the saved copy stay.
        controller.destroy();
        assertFalse(work1.exists());
        assertFalse(work2.exists());
        assertTrue(input.exists());
        assertTrue(saved[0].exists());
    }

    // --- helpers

    private static File picture(File file, int w, int h) throws Exception {
        // A single-colour ARGB bitmap compressed as PNG; the quality argument has no effect on
        // PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ActivityController<PsActivity> openPs() {
        // The picture path travels in the "pic" extra; the controller is returned so a test can
        // destroy the activity later.
        Intent intent = new Intent(app, PsActivity.class).putExtra("pic", input.getPath());
        ActivityController<PsActivity> controller = Robolectric.buildActivity(PsActivity.class, intent).setup();
        ImageView photo = controller.get().findViewById(R.id.photo_view);
        // Returns only once the picture is shown, so callers start from a loaded screen.
        waitFor(() -> photo.getDrawable() != null);
        return controller;
    }

    /** taps an editor button of PsActivity and starts the editor it asked for */
    private static <T extends AppCompatActivity> T editor(PsActivity ps, int button, Class<T> cls) {
        ps.findViewById(button).performClick();
        // Asserting the component here makes a tap on the wrong button fail before any editor
        // runs; the activity is then built from that same Intent with its extras.
        Intent intent = shadowOf(ps).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void finishEditor(PsActivity ps, int button, File result) {
        // No editor runs: PsActivity receives the given file in the "pic" extra as if that editor
        // had saved it.
        ps.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(ps).getNextStartedActivityForResult();
        shadowOf(ps).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pic", result.getPath()));
    }

    /** the editor's returned picture: a working file of the input's size, in the given format, not the input */
    private void checkOutput(Activity editor, byte[] magic) throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The output path comes back in the "pic" extra and must sit directly in the app's cache
        // path; because the paths are compared as strings, a trailing separator on either side
        // fails the check.
        File out = new File(shadowOf(editor).getResultIntent().getStringExtra("pic"));
        assertEquals(app.getCachePath(), out.getParent());
        byte[] bytes = Files.readAllBytes(out.toPath());
        // Compares the leading bytes with the format signature, for example 89 50 4E 47 for PNG or
        // FF D8 for JPEG; a file shorter than the signature is zero-padded by copyOf and fails the
        // comparison.
        assertArrayEquals(magic, Arrays.copyOf(bytes, magic.length));
        // Differing from the input shows the editor wrote a new picture, yet decoding it must
        // still give the input's 200×100 size.
        assertFalse(Arrays.equals(Files.readAllBytes(input.toPath()), bytes));
        Bitmap bitmap = BitmapFactory.decodeFile(out.getPath());
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    private static DoodleView doodle(Activity a) {
        ViewGroup frame = a.findViewById(R.id.fl_doodle);
        // Null until the activity has put its DoodleView into the frame, which lets waitFor poll
        // for it.
        return frame.getChildCount() > 0 ? (DoodleView) frame.getChildAt(0) : null;
    }

    private static void setSize(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so it is called here to make the screen
        // take up the new size as it would after a real drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Typeface font(RecyclerView fonts, int position) {
        // The adapter item at that position is a TypefaceModel; its Typeface is what a sticker
        // styled from that position should carry.
        return ((TypefaceModel) ((BaseCheckPositionAdapter<?, ?>) fonts.getAdapter()).getItem(position)).getTypeface();
    }

    private static RectF bound(Sticker sticker) {
        RectF r = new RectF();
        // getMappedBound fills the rectangle with the sticker's bounds after its matrix, in the
        // view's coordinates, which is where touches land.
        sticker.getMappedBound(r);
        return r;
    }

    private static void swipe(View view, float x1, float y1, float x2, float y2) {
        // Sends a down at the start, one move at the midpoint and an up at the end, 10 ms apart;
        // with equal start and end points this is a tap. The idle afterwards runs whatever the
        // view posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private static void clickItem(RecyclerView list, int position) {
        // Scrolling alone only requests a layout; measuring and laying the list out again at its
        // current size binds the holder now, so findViewHolderForAdapterPosition does not return
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Only the most recent dialog is searched; it must be showing and hold a view whose text
        // contains the given text.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return dialog.isShowing() && !found.isEmpty();
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no match, get(0) throws and the test fails there.
        found.get(0).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including those posted from worker
        // threads so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** lets the screens' worker threads finish, running what they post to the main thread */
    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 300 times with a 20 ms sleep, about 6 s plus the time spent idling, then
        // idles once more and asserts, so a timeout fails as an assertion rather than hanging.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
