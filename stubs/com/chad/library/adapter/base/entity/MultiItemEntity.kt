// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served here): MultiItemEntity, an item that
// tells its view type. Kotlin, because the app implements it with `override val itemType`.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
