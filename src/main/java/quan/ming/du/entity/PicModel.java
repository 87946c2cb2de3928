/*
 * Picture or video item that LitePal can persist and Android can pass in a Parcel. Parceling
 * writes and reads the seven fields in the same fixed order, and equality and hashing use only img
 * and videoUrl.
 */
package quan.ming.du.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.litepal.crud.LitePalSupport;

public class PicModel extends LitePalSupport implements Parcelable {

    private int wallpaperId;
    private int likeCnt;
    /**
     * Held as an int flag rather than a boolean; the getter and setter pass it through unchanged.
     */
    private int isLike;
    private String title;
    private String tags;
    private String img;
    private String videoUrl;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field requires changing both together.
     */
    protected PicModel(Parcel in) {

        wallpaperId = in.readInt();
        likeCnt = in.readInt();
        isLike = in.readInt();
        title = in.readString();
        tags = in.readString();
        img = in.readString();
        videoUrl = in.readString();

    }

    /**
     * Required by Parcelable so the platform can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PicModel> CREATOR = new Creator<PicModel>() {
        @Override
        public PicModel createFromParcel(Parcel in) {
            return new PicModel(in);
        }

        @Override
        public PicModel[] newArray(int size) {
            return new PicModel[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PicModel model = (PicModel) o;
        // Two models with the same img and videoUrl are equal even if wallpaperId, likeCnt or
        // title differ, e.g. ids 3 and 7 both with img a.png and a null videoUrl; Objects.equals
        // treats two nulls as equal.
        return Objects.equals(img, model.img) &&
                Objects.equals(videoUrl, model.videoUrl);
    }

    public String getImg() {
        return img;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWallpaperId() {
        return wallpaperId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, which keeps equal models in the same bucket of
        // hash-based collections.
        return Objects.hash(img, videoUrl);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWallpaperId(int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    @Override
    public String toString() {
        return "PicModel{" +
                "wallpaperId=" + wallpaperId +
                ", likeCnt=" + likeCnt +
                ", isLike=" + isLike +
                ", title='" + title + '\'' +
                ", tags='" + tags + '\'' +
                ", img='" + img + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(wallpaperId);
        dest.writeInt(likeCnt);
        dest.writeInt(isLike);
        dest.writeString(title);
        dest.writeString(tags);
        dest.writeString(img);
        dest.writeString(videoUrl);

    }

}
