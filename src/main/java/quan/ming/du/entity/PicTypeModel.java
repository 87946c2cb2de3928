/*
 * Parcelable pair of a type name and an associated JSON string, built directly or rebuilt from a
 * Parcel.
 */
package quan.ming.du.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PicTypeModel implements Parcelable {

    private String typeName;
    private String json;

    /**
     * Reads typeName then json, matching the write order in writeToParcel.
     */
    protected PicTypeModel(Parcel in) {
        typeName = in.readString();
        json = in.readString();
    }

    /**
     * Lets the platform recreate instances and arrays when unparceling.
     */
    public static final Creator<PicTypeModel> CREATOR = new Creator<PicTypeModel>() {
        @Override
        public PicTypeModel createFromParcel(Parcel in) {
            return new PicTypeModel(in);
        }

        @Override
        public PicTypeModel[] newArray(int size) {
            return new PicTypeModel[size];
        }
    };

    public String getJson() {
        return json;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor.
        dest.writeString(typeName);
        dest.writeString(json);
    }

    /**
     * Public constructor for creating a model in code; the Parcel constructor is protected.
     */
    public PicTypeModel(String typeName, String json) {
        this.typeName = typeName;
        this.json = json;
    }

}
