/*
 * Parcelable model that carries one home-screen copywriting type between screens. The Parcel
 * constructor and writeToParcel must keep the same field order, with titleDetails last because it
 * is not a constructor parameter.
 */
package quan.ming.du.entity

import android.os.Parcel
import android.os.Parcelable

import quan.ming.du.App

/**
 * One copywriting type of a HomeModel group. type is the Chinese label, titleEn its English name,
 * title the group; titleDetails is the sub-type chosen in CopywritersTypeActivity.
 */
class HomeItemModel(
    val iconName: String,
    val position: Int,
    val title: String,
    val titleEn: String,
    val type: String
) : Parcelable {

    /**
     * Not part of the constructor, so it starts empty until a screen sets it, and it still travels
     * in the parcel.
     */
    var titleDetails: String = ""

    /**
     * Read order must match writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: ""
    ) {
        titleDetails = source.readString() ?: ""
    }

    /**
     * The group's icon, mipmap/<iconName>.
     */
    fun loadIconBig(): Int {
        val app = App.getInstance()
        // getIdentifier looks the name up at run time and returns 0 when no mipmap has that name,
        // so an unknown iconName gives 0 rather than an exception.
        return app.resources.getIdentifier(iconName, "mipmap", app.packageName)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(iconName)
        dest.writeInt(position)
        dest.writeString(title)
        dest.writeString(titleEn)
        dest.writeString(type)
        dest.writeString(titleDetails)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeItemModel> = object : Parcelable.Creator<HomeItemModel> {
            override fun createFromParcel(source: Parcel): HomeItemModel = HomeItemModel(source)

            override fun newArray(size: Int): Array<HomeItemModel?> = arrayOfNulls(size)
        }
    }
}
