/*
 * Guards resource ids that the app's code refers to by raw number, and checks that library
 * packages resolve to the app's own resources. The test first walks a table of expected and
 * generated values. It then compares four fields in library-package R classes with the app's
 * fields of the same name. Any change that shifts one of these ids, or splits a library's resource
 * from the app's, fails this single test.
 */
package quan.ming.du.build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import quan.ming.du.R;

import static org.junit.Assert.assertEquals;

/** The numeric ids the code uses keep their values, and the extra-package R classes carry the app's ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void pinnedIdsAndExtraPackages() {
        // Each row pairs an expected literal with the generated constant, and the two are compared
        // by position, so pinning another id means adding one row.
        int[][] pinned = {
            {0x7f01000d, R.anim.activity_close_enter}, {0x7f01000e, R.anim.activity_close_exit},
            {0x7f010054, R.anim.activity_open_enter}, {0x7f010055, R.anim.activity_open_exit},
            {0x7f080461, R.id.text_save}, {0x7f080463, R.id.retake},
            {0x7f0b0026, R.layout.activity_photo_draw}, {0x7f0b002a, R.layout.activity_ps},
            {0x7f0b002f, R.layout.activity_to_text}, {0x7f0b005e, R.layout.item_color},
            {0x7f0d0102, R.mipmap.save}, {0x7f0d0138, R.mipmap.ic_color_picker},
            {0x7f0d0193, R.mipmap.tab_pic_normal}, {0x7f0d0194, R.mipmap.tab_pic_selected},
            {0x7f0d0195, R.mipmap.tab_copy_normal}, {0x7f0d0196, R.mipmap.tab_copy_selected},
            {0x7f0d0197, R.mipmap.tab_sticker_normal}, {0x7f0d0198, R.mipmap.tab_sticker_selected},
            {0x7f0d0199, R.mipmap.tab_tool_normal}, {0x7f0d019a, R.mipmap.tab_tool_selected},
            {0x7f0d019b, R.mipmap.tab_mine_normal}, {0x7f0d019c, R.mipmap.tab_mine_selected},
            {0x7f10004a, R.string.app_channel}, {0x7f100052, R.string.app_company},
        };
        for (int[] p : pinned) {
            // The failure message is the expected value in hex, so a failure names the pinned id
            // that moved without the table having to be searched.
            assertEquals(Integer.toHexString(p[0]), p[0], p[1]);
        }

        // Equal values mean code compiled against the library's R class and the app's layouts
        // point at one resource rather than two copies.
        assertEquals(R.string.app_name, org.litepal.R.string.app_name);
        assertEquals(R.drawable.ykfsdk_kf_pic_thumb_bg, com.m7.imkfsdk.R.drawable.ykfsdk_kf_pic_thumb_bg);
        assertEquals(R.drawable.ykfsdk_image_download_fail_icon, com.m7.imkfsdk.R.drawable.ykfsdk_image_download_fail_icon);
        assertEquals(R.color.black, com.bytedance.sdk.openadsdk.R.color.black);
    }
}
