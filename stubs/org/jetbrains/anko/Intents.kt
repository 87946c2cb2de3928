// Stand-in for anko (org.jetbrains.anko, not served here): Context.startActivity<T>(vararg pairs), which
// starts activity T with each pair put into the intent extras by the type of its value (the app passes
// String, Int, Parcelable and lists of Parcelable values).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(createIntent(this, T::class.java, params))
}

/**
 * An intent for the activity with the pairs as extras; from a context that is not an activity it starts
 * a new task.
 */
@Suppress("UNCHECKED_CAST")
@PublishedApi
internal fun createIntent(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, activity)
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    for ((name, value) in params) {
        // Only these value types are accepted here, and a null value throws. Anko also accepts
        // null, Long, Boolean, Serializable, Bundle and array values.
        when (value) {
            is String -> intent.putExtra(name, value)
            is Int -> intent.putExtra(name, value)
            is Parcelable -> intent.putExtra(name, value)
            is ArrayList<*> -> intent.putParcelableArrayListExtra(name, value as ArrayList<Parcelable>)
            else -> throw IllegalArgumentException("Intent extra $name has the unsupported type ${value?.javaClass?.name}")
        }
    }
    return intent
}
