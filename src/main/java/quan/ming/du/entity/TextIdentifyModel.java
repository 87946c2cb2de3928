/*
 * Parcelable record that LitePal can persist, made of five fields: an int flag plus path, name,
 * date and content strings, with date kept as text.
 */
package quan.ming.du.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

public class TextIdentifyModel extends LitePalSupport implements Parcelable {

    private int flag;
    private String path;
    private String name;
    private String date;
    private String content;

    /**
     * A public no-argument constructor lets callers build an empty record and fill it through the
     * setters.
     */
    public TextIdentifyModel() {
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is flag, path, name, date, content; the Parcel constructor must read in this
        // same order or values land in the wrong fields.
        dest.writeInt(flag);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(date);
        dest.writeString(content);

    }

    protected TextIdentifyModel(Parcel in) {

        flag = in.readInt();
        path = in.readString();
        name = in.readString();
        date = in.readString();
        content = in.readString();

    }

    /**
     * Lets the platform recreate instances and arrays from a Parcel, delegating to the protected
     * constructor.
     */
    public static final Creator<TextIdentifyModel> CREATOR = new Creator<TextIdentifyModel>() {
        @Override
        public TextIdentifyModel createFromParcel(Parcel in) {
            return new TextIdentifyModel(in);
        }

        @Override
        public TextIdentifyModel[] newArray(int size) {
            return new TextIdentifyModel[size];
        }
    };

}
