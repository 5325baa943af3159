/*
 * Models a snow forecast response that Gson maps from JSON, with SerializedName linking JSON keys
 * that contain spaces or differ from the field names. The top level carries a model run time,
 * three day strings, a unit and a list of ForecastItem entries, each with a region, coordinates,
 * altitude and three daily fresh-snow values. getTimeFormated turns the run time into a Joda
 * DateTime, and getTimeCompletedFormated shifts it ten hours later. ForecastItem can be passed in
 * a parcel and sorts by total fresh snow, largest first.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

public class ForecastResponse {
    private String name;
    /**
     * The JSON key contains spaces, so it cannot match a Java field name without this mapping.
     */
    @SerializedName("Model Initial Time")
    private String time;

    private String Day1;
    private String Day2;
    private String Day3;

    private String unit;

    @SerializedName("forecast_data")
    private List<ForecastItem> forecastItemList = new ArrayList<>();

    private String DATE_FORMAT = "yyyy-MM-dd'T'HH:mmZ";

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTime() {
        return time;
    }

    /**
     * Parses time as an ISO-8601 string with Joda's DateTime.parse, so a null or malformed time
     * throws instead of returning null.
     */
    public DateTime getTimeFormated() {
        return DateTime.parse(getTime());
    }

    /**
     * Same parse, then ten hours added: a run time of 00:00 gives 10:00 on the same day in the
     * parsed offset.
     */
    public DateTime getTimeCompletedFormated() {
        return DateTime.parse(getTime()).plusHours(10);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay1() {
        return Day1;
    }

    public void setDay1(String day1) {
        Day1 = day1;
    }

    public String getDay2() {
        return Day2;
    }

    public void setDay2(String day2) {
        Day2 = day2;
    }

    public String getDay3() {
        return Day3;
    }

    public void setDay3(String day3) {
        Day3 = day3;
    }

    public List<ForecastItem> getForecastItemList() {
        return forecastItemList;
    }

    public void setForecastItemList(List<ForecastItem> forecastItemList) {
        this.forecastItemList = forecastItemList;
    }

    public static class ForecastItem implements Parcelable, Comparable<ForecastItem>{
        private String region;
        private String id;
        private String name;
        @SerializedName("fresh_snow_day1")
        private Float snowDay1;
        @SerializedName("fresh_snow_day2")
        private Float snowDay2;
        @SerializedName("fresh_snow_day3")
        private Float snowDay3;
        private Double longitude;
        private Double latitude;
        @SerializedName("altitude [m]")
        private int altitude;

        public static final Creator<ForecastItem> CREATOR = new Creator<ForecastItem>() {
            @Override
            public ForecastItem createFromParcel(Parcel in) {
                return new ForecastItem(in);
            }

            @Override
            public ForecastItem[] newArray(int size) {
                return new ForecastItem[size];
            }
        };

        /**
         * Reads fields in the order writeToParcel writes them; the snow and coordinate values come
         * back as primitives boxed into Float and Double, so a parcelled item never has them null.
         */
        public ForecastItem(Parcel parcel){
            region = parcel.readString();
            id = parcel.readString();
            name =parcel.readString();
            snowDay1 = parcel.readFloat();
            snowDay2 = parcel.readFloat();
            snowDay3 = parcel.readFloat();
            longitude = parcel.readDouble();
            latitude = parcel.readDouble();
            altitude = parcel.readInt();
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Float getSnowDay1() {
            return snowDay1;
        }

        public void setSnowDay1(Float snowDay1) {
            this.snowDay1 = snowDay1;
        }

        public Float getSnowDay2() {
            return snowDay2;
        }

        public void setSnowDay2(Float snowDay2) {
            this.snowDay2 = snowDay2;
        }

        public Float getSnowDay3() {
            return snowDay3;
        }

        /**
         * Adds the three daily values; each is a boxed Float, so all three must be non-null or
         * unboxing throws NullPointerException. For 2.5, 1.0 and 0.5 the result is 4.0.
         */
        public Float getSnowComulative() {
            return snowDay1 + snowDay2 + snowDay3;
        }

        public void setSnowDay3(Float snowDay3) {
            this.snowDay3 = snowDay3;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public int getAltitude() {
            return altitude;
        }

        public void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        /**
         * Compares cumulative snow rounded to hundredths, in descending order: 5.0 against 3.5
         * becomes 500 against 350 and returns -1, so the snowier item sorts first. Totals of
         * 12.344 and 12.341 both round to 1234 and compare as equal.
         */
        @Override
        public int compareTo(ForecastItem o) {
            long firstSnow = Math.round(getSnowComulative()*100);
            long secondSnow = Math.round(o.getSnowComulative()*100);
            if(firstSnow > secondSnow) {
                return -1;
            } else if(firstSnow < secondSnow) {
                return 1;
            }
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Unboxes snowDay1 to snowDay3, longitude and latitude, so each of them must be non-null
         * before writing.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(region);
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeFloat(snowDay1);
            parcel.writeFloat(snowDay2);
            parcel.writeFloat(snowDay3);
            parcel.writeDouble(longitude);
            parcel.writeDouble(latitude);
            parcel.writeInt(altitude);
        }
    }
}
