package com.galvalin.guidefinder.android.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageViewWrapper implements Parcelable {

    /**
     * Kept as a long, although setId accepts only an int, which is widened.
     */
    private long id;

    private Uri uri;

    private String originalImageUrl;

    /**
     * Starts non-null, so getTransformedUrls returns an object for a freshly built wrapper.
     */
    private TransformedUrls transformedUrls = new TransformedUrls();

    public static final Creator<ImageViewWrapper> CREATOR =
            new Creator<ImageViewWrapper>() {

                @Override
                public ImageViewWrapper createFromParcel(Parcel source) {
                    return new ImageViewWrapper(source);
                }

                @Override
                public ImageViewWrapper[] newArray(int size) {
                    return new ImageViewWrapper[size];
                }
            };

    public ImageViewWrapper() { }

    /**
     * Reads id, original URL, the three transformed URLs and the Uri, matching writeToParcel;
     * TransformedUrls takes its strings straight from the same parcel.
     */
    public ImageViewWrapper(Parcel source) {

        id = source.readLong();
        originalImageUrl = source.readString();
        transformedUrls = new TransformedUrls(source);
        uri = source.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getOriginalImageUrl() {
        if (originalImageUrl == null) {
            return null;
        }
        if (originalImageUrl.startsWith("https://") == false && originalImageUrl.startsWith("http://") == false)
            setOriginalImageUrl("http://"+originalImageUrl);
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public TransformedUrls getTransformedUrls() {
        return transformedUrls;
    }

    public void setTransformedUrls(TransformedUrls transformedUrls) {
        this.transformedUrls = transformedUrls;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ImageViewWrapper. It has no
     * CREATOR of its own; ImageViewWrapper reads it back through its Parcel constructor.
     */
    public class TransformedUrls implements Parcelable {

        /**
         * Gson fills these fields from the JSON keys given in the annotations rather than from the
         * field names.
         */
        @SerializedName("share_2x")
        private String share2x;

        @SerializedName("app_androidphone_2x")
        private String android2x;

        @SerializedName("app_androidphone_1x")
        private String android1x;

        public String getShare2x() {
            if (share2x == null) {
                return null;
            }
            if (share2x.startsWith("https://") == false && share2x.startsWith("http://") == false)
                setShare2x("http://"+ share2x);
            return share2x;
        }

        public void setShare2x(String share2x) {
            this.share2x = share2x;
        }

        public String getAndroid2x() {
            if (android2x == null) {
                return null;
            }
            if (android2x.startsWith("https://") == false && android2x.startsWith("http://") == false)
                setAndroid2x("http://"+ android2x);
            return android2x;
        }

        public void setAndroid2x(String android2x) {
            this.android2x = android2x;
        }

        public String getAndroid1x() {
            if (android1x == null) {
                return null;
            }
            if (android1x.startsWith("https://") == false && android1x.startsWith("http://") == false)
                setAndroid1x("http://"+ android1x);
            return android1x;
        }

        public void setAndroid1x(String android1x) {
            this.android1x = android1x;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public TransformedUrls() { }

        /**
         * Reads the Android 2x, Android 1x and share 2x URLs in that order, the same order
         * writeToParcel uses.
         */
        public TransformedUrls(Parcel source) {

            android2x = source.readString();
            android1x = source.readString();
            share2x = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(android2x);
            dest.writeString(android1x);
            dest.writeString(share2x);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeString(originalImageUrl);
        // A null transformedUrls is written as an empty instance. The reader always builds
        // TransformedUrls from the parcel, so it still finds its three strings before the Uri.
        if (transformedUrls != null)
            transformedUrls.writeToParcel(dest, flags);
        else
            new TransformedUrls().writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
    }

    /**
     * Compares id, original URL and Uri and leaves transformedUrls out; hashCode uses the same
     * three fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageViewWrapper that = (ImageViewWrapper) o;

        if (id != that.id) return false;
        if (originalImageUrl != null ? !originalImageUrl.equals(that.originalImageUrl) : that.originalImageUrl != null)
            return false;
        return !(uri != null ? !uri.equals(that.uri) : that.uri != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, then mixes in the
        // other fields with factor 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (originalImageUrl != null ? originalImageUrl.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }
}
