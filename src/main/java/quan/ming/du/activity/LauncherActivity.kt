/*
 * Has no view of its own: it opens MainActivity and finishes at once, so Back from the main screen
 * does not come back here.
 */
package quan.ming.du.activity

import android.app.Activity
import android.os.Bundle

import org.jetbrains.anko.startActivity

/**
 * Opened by StartActivity once consent is given; goes straight on to the main screen.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity<MainActivity>()
        finish()
    }
}
