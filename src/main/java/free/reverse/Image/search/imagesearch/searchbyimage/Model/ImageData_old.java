/*
 * An image record that can be passed through an Android Parcel. The Parcel constructor reads
 * fields in exactly the order that writeToParcel writes them, and CREATOR connects the two. The
 * getters return fields as stored, except getMimetype, which turns an empty mimetype into "jpg".
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData_old implements Parcelable {
    public String id;
    public String imageUrl;
    public String mimetype;
    /**
     * Starts as "" for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written, which can be null.
     */
    public String oImageUrl = "";
    public String openUrl;
    public String rid;
    public String tu;
    public String title;
    public int height = 0;
    public int width = 0;

    public ImageData_old() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Read order must match writeToParcel field for field: id, mimetype, height, imageUrl,
     * oImageUrl, width, title, rid, openUrl, tu. Reordering one side alone shifts every later
     * value into the wrong field.
     */
    public ImageData_old(Parcel in) {
        this.id = in.readString();
        this.mimetype = in.readString();
        this.height = in.readInt();
        this.imageUrl = in.readString();
        this.oImageUrl = in.readString();
        this.width = in.readInt();
        this.title = in.readString();
        this.rid = in.readString();
        this.openUrl = in.readString();
        this.tu = in.readString();
    }

    public int getHeight() {
        return this.height;
    }

    public String getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Only an empty string becomes "jpg", and the field itself is not changed. A null mimetype is
     * returned as null.
     */
    public String getMimetype() {
        try {
            if (this.mimetype != null && this.mimetype.isEmpty()) {
                return "jpg";
            }
            return this.mimetype;
        } catch (Exception e) {
            this.mimetype = "jpg";
            return "jpg";
        }
    }

    public String getOpenUrl() {
        return this.openUrl;
    }

    public String getRid() {
        return this.rid;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTu() {
        return this.tu;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read back at the same position in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.mimetype);
        dest.writeInt(this.height);
        dest.writeString(this.imageUrl);
        dest.writeString(this.oImageUrl);
        dest.writeInt(this.width);
        dest.writeString(this.title);
        dest.writeString(this.rid);
        dest.writeString(this.openUrl);
        dest.writeString(this.tu);
    }

    /**
     * Android finds this static field by its name to rebuild objects from a Parcel, so the field
     * must stay public, static and named CREATOR.
     */
    public static final Creator<ImageData_old> CREATOR = new Creator<ImageData_old>() {
        @Override
        public ImageData_old createFromParcel(Parcel source) {
            return new ImageData_old(source);
        }

        @Override
        public ImageData_old[] newArray(int size) {
            return new ImageData_old[size];
        }
    };
}
