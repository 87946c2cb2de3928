/*
 * Holds a quote record (title, content, image path) that LitePal can store and that can travel
 * inside a Parcel. writeToParcel and the Parcel constructor must keep the same field order: id,
 * title, content, then image. loadDefaultModel builds an unsaved record whose image points at a
 * bundled asset file URI.
 */
package quan.ming.du.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

class InspirationModel() : LitePalSupport(), Parcelable {
    var title:String = ""
    var content:String = ""
    var image:String = ""

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InspirationModel> = object : Parcelable.Creator<InspirationModel> {
            override fun createFromParcel(source: Parcel): InspirationModel {
                return InspirationModel(source)
            }

            override fun newArray(size: Int): Array<InspirationModel?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Builds a new instance each call; id stays 0.
         */
        fun loadDefaultModel(): InspirationModel {
            val m = InspirationModel()
            m.title = "钱钟书《围城》"
            m.image = "file:///android_asset/ic_inspiration.jpg"
            m.content = "约着见一面，就能使见面的前后几天都沾着光，变成好日子。"
            return m
        }
    }

    var id:Long = 0

    /**
     * Null strings read from the Parcel become "", so the fields are never null.
     */
    constructor(parcel: Parcel) : this() {
        this.id = parcel.readLong()
        this.title = parcel.readString()?:""
        this.content = parcel.readString()?:""
        this.image = parcel.readString()?:""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

}
