// Stand-in for QMUI's arch module (com.qmuiteam.qmui:arch, not served here): QMUIActivity, the base of
// base.BaseActivity. Only the back handling that the app calls.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * No swipe-back here, unlike QMUI's QMUIActivity.
 */
public class QMUIActivity extends AppCompatActivity {

    /**
     * Does what the system back key does (finishes the screen unless something takes the back press).
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
