/*
 * Parcelable holder for a chosen media file. It is filled through its setters after the
 * no-argument constructor and rebuilt from a Parcel in the order writeToParcel uses: path, name,
 * flag, sizeV.
 */
package quan.ming.du.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked or taken file handed to ToTextActivity. flag: 0 image, 1 audio, 2 video; sizeV is the
 * size in bytes.
 */
class MediaModel() : Parcelable {
    var path: String = ""
    var name: String = ""
    var flag: Int = 0
    var sizeV: Long = 0L

    /**
     * Read order must match writeToParcel.
     */
    constructor(source: Parcel) : this() {
        // A null string read from the parcel becomes empty, so path and name are never null after
        // reading.
        path = source.readString() ?: ""
        name = source.readString() ?: ""
        flag = source.readInt()
        sizeV = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeInt(flag)
        dest.writeLong(sizeV)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaModel> = object : Parcelable.Creator<MediaModel> {
            override fun createFromParcel(source: Parcel): MediaModel = MediaModel(source)

            override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
        }
    }
}
