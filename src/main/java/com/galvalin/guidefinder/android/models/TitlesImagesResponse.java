/*
 * Holds a list of title images and the image upload settings, nested as imageUpload, then
 * imageService, then settings with a cloud name and base URL. The nested classes are inner, not
 * static, so code that builds them directly needs an enclosing TitlesImagesResponse instance.
 * titleImages starts as an empty list, so getTitleImages returns null only after
 * setTitleImages(null).
 */
package com.galvalin.guidefinder.android.models;

import java.util.ArrayList;
import java.util.List;

public class TitlesImagesResponse {

    private List<TitleImages> titleImages = new ArrayList<>();
    private ImageUpload imageUpload;

    public class ImageUpload {
        private String uploadPreset;
        private ImageService imageService;

        public ImageService getImageService () {
            return imageService;
        }

        public void setImageService (ImageService imageService) {
            this.imageService = imageService;

        }

        public String getUploadPreset () {
            return uploadPreset;
        }

        public void setUploadPreset (String uploadPreset) {
            this.uploadPreset = uploadPreset;
        }
    }

    /**
     * Names the service by an id string and links it to its Settings.
     */
    public class ImageService {
        private Settings settings;
        private String id;

        public Settings getSettings () {
            return settings;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public String getId () {
            return id;
        }

        public void setId (String id) {
            this.id = id;
        }
    }

    public class Settings {
        private String cloudName;
        private String baseUrl;

        public String getBaseUrl () {
            return baseUrl;
        }

        public void setBaseUrl (String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getCloudName () {
            return cloudName;
        }

        public void setCloudName (String cloudName) {
            this.cloudName = cloudName;
        }
    }

    public class TitleImages {
        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Equality looks at value alone. Entries with ids 1 and 2 and the same value are equal,
         * and two null values are equal too.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TitleImages that = (TitleImages) o;

            return getValue() != null ? getValue().equals(that.getValue()) : that.getValue() == null;

        }

        @Override
        public int hashCode() {
            // Uses 0 for a null value, matching equals, which treats two null values as equal.
            return getValue() != null ? getValue().hashCode() : 0;
        }
    }

    public TitlesImagesResponse () {
    }

    public ImageUpload getImageUpload () {
        return imageUpload;
    }

    public void setImageUpload (ImageUpload imageUpload) {
        this.imageUpload = imageUpload;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this response.
     */
    public List<TitleImages> getTitleImages () {
        return titleImages;
    }

    public void setTitleImages (List<TitleImages> titleImages) {
        this.titleImages = titleImages;
    }
}
