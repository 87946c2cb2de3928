// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served here): the multi-item entity interface
// (named `o.a` as the app calls it), an item that tells its view type. Kotlin, because the app
// implements it with `override val itemType`.
package com.chad.library.adapter.base.o

interface a {
    val itemType: Int
}
