// Stand-in for anko's support library part (org.jetbrains.anko.support.v4, not served here):
// Fragment.startActivity<T>(vararg pairs) for androidx fragments, extras put by value type as in
// org.jetbrains.anko.startActivity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.createIntent

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(requireActivity(), T::class.java, params))
}
