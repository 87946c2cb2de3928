/*
 * Describes a sticker by a mipmap icon id, a raw resource id kept in checkIcon, and that raw
 * resource's name. LitePal can store it, and it can be passed through a Parcel. Four companion
 * getters each fill their own cached list once, looking up numbered resource names through
 * App.getInstance(). Later calls return that same list. equals and hashCode compare all three
 * fields. writeToParcel and the Parcel constructor share the field order icon, checkIcon,
 * rawResName.
 */
package quan.ming.du.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

import quan.ming.du.App

class StickerModel() : LitePalSupport(), Parcelable {
    var icon: Int = 0
    var checkIcon: Int = 0

    var rawResName: String = ""

    companion object {
        /**
         * Shared cache that only getStickerModel1 fills.
         */
        @Column(ignore = true)
        private val stickerModels1 = arrayListOf<StickerModel>()

        @JvmStatic
        fun getStickerModel1(): ArrayList<StickerModel> {
            // Fills only while the list is empty, so callers share one mutable list that any of
            // them can change.
            if (stickerModels1.isEmpty()) {
                // 1 until 40 gives a = 1 to 39, i.e. 39 stickers. %02d pads the number, so a=5
                // looks up tzhmxiao05 in mipmap and tzhmda05 in raw.
                for (a in 1 until 40) {
                    // getIdentifier returns 0 for a missing name, so a missing file leaves that id
                    // at 0 without failing.
                    val icon = App.getInstance().resources.getIdentifier(String.format("tzhmxiao%02d", a), "mipmap", App.getInstance().packageName)
                    val res = App.getInstance().resources.getIdentifier(String.format("tzhmda%02d", a), "raw", App.getInstance().packageName)
                    // The raw id goes into checkIcon and the formatted raw name into rawResName.
                    stickerModels1.add(StickerModel(icon, res, String.format("tzhmda%02d", a)))
                }
            }

            return stickerModels1
        }

        @Column(ignore = true)
        private val stickerModels2 = arrayListOf<StickerModel>()
        @JvmStatic
        fun getStickerModel2(): ArrayList<StickerModel> {
            if (stickerModels2.isEmpty()) {
                // Same pattern with the tzwx prefixes: 1 until 38 gives 37 stickers.
                for (a in 1 until 38) {
                    val icon = App.getInstance().resources.getIdentifier(String.format("tzwxxiao%02d", a), "mipmap", App.getInstance().packageName)
                    val res = App.getInstance().resources.getIdentifier(String.format("tzwxda%02d", a), "raw", App.getInstance().packageName)
                    stickerModels2.add(StickerModel(icon, res, String.format("tzwxda%02d", a)))
                }
            }

            return stickerModels2
        }

        @Column(ignore = true)
        private val stickerModels3 = arrayListOf<StickerModel>()

        @JvmStatic
        fun getStickerModel3(): ArrayList<StickerModel> {
            if (stickerModels3.isEmpty()) {
                // 1 until 24 gives 23 stickers with the tzss prefixes.
                for (a in 1 until 24) {
                    val icon = App.getInstance().resources.getIdentifier(String.format("tzssxiao%02d", a), "mipmap", App.getInstance().packageName)
                    val res = App.getInstance().resources.getIdentifier(String.format("tzssda%02d", a), "raw", App.getInstance().packageName)
                    stickerModels3.add(StickerModel(icon, res, String.format("tzssda%02d", a)))
                }
            }
            return stickerModels3
        }

        @Column(ignore = true)
        private val stickerModels4 = arrayListOf<StickerModel>()

        @JvmStatic
        fun getStickerModel4(): ArrayList<StickerModel> {
            if (stickerModels4.isEmpty()) {
                // 1 until 29 gives 28 stickers with the tzzx prefixes.
                for (a in 1 until 29) {
                    val icon = App.getInstance().resources.getIdentifier(String.format("tzzxxiao%02d", a), "mipmap", App.getInstance().packageName)
                    val res = App.getInstance().resources.getIdentifier(String.format("tzzxda%02d", a), "raw", App.getInstance().packageName)
                    stickerModels4.add(StickerModel(icon, res, String.format("tzzxda%02d", a)))
                }
            }
            return stickerModels4
        }

        @JvmStatic
        fun getStickerTypeModel(): ArrayList<String> {
            val stickerTypeModel = arrayListOf<String>()
            stickerTypeModel.add("画面")
            stickerTypeModel.add("温馨")
            stickerTypeModel.add("时尚")
            stickerTypeModel.add("占星")
            return stickerTypeModel
        }

        @JvmField
        val CREATOR: Parcelable.Creator<StickerModel> = object : Parcelable.Creator<StickerModel> {
            override fun createFromParcel(source: Parcel): StickerModel = StickerModel(source)

            override fun newArray(size: Int): Array<StickerModel?> = arrayOfNulls(size)
        }
    }

    constructor(icon: Int, checkIcon: Int, rawResName: String) : this() {
        this.icon = icon
        this.checkIcon = checkIcon
        this.rawResName = rawResName
    }

    /**
     * Reads in the order writeToParcel writes: int, int, then string. A null string becomes "".
     * The LitePal row id is not carried through the Parcel.
     */
    constructor(source: Parcel) : this() {
        this.icon = source.readInt()
        this.checkIcon = source.readInt()
        this.rawResName = source.readString()?:""
    }

    /**
     * Two models are equal when icon, checkIcon and rawResName all match. An object whose runtime
     * class differs is never equal.
     */
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StickerModel

        if (icon != other.icon) return false
        if (checkIcon != other.checkIcon) return false
        if (rawResName != other.rawResName) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal models give equal hashes. For
     * icon=1, checkIcon=2 the result is 31*(31*1+2) + rawResName.hashCode().
     */
    override fun hashCode(): Int{
        var result = icon
        result = 31 * result + checkIcon
        result = 31 * result + rawResName.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must stay in step with the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(icon)
        dest.writeInt(checkIcon)
        dest.writeString(rawResName)
    }
}
