/*
 * Describes one forecast parameter by unit, period and multilingual name, and makes it parcelable.
 * Type links each supported parameter to the code string it is known by and to a legend drawable,
 * and can resolve a code back to its constant. Name stores the name in six languages and picks one
 * for a Locale, falling back to English.
 */
package com.galvalin.guidefinder.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalin.guidefinder.android.R;

import java.util.Locale;

public class MetGisParameter implements Parcelable {

    private String parameterUnit;
    private int parameterPeriod;
    private Name parameterName;

    /**
     * Fills the private fields directly, in the order writeToParcel writes them: unit, period,
     * then the nested Name.
     */
    public static final Creator<MetGisParameter> CREATOR = new Creator<MetGisParameter>() {
        @Override
        public MetGisParameter createFromParcel(Parcel in) {
            MetGisParameter item = new MetGisParameter();
            item.parameterUnit = in.readString();
            item.parameterPeriod = in.readInt();
            item.parameterName = in.readParcelable(Name.class.getClassLoader());
            return item;
        }

        @Override
        public MetGisParameter[] newArray(int size) {
            return new MetGisParameter[size];
        }
    };

    /**
     * toString returns the code string, so a Type can stand in wherever its code is needed in
     * string building.
     */
    public enum Type {
        FreshSnow ("hr_sn", R.drawable.legend_hr_sn),
        Temperature ("tmp2m", R.drawable.legend_tmp2m),
        Wind ("wind", R.drawable.legend_wind),
        Cloudiness ("tcdcprs", R.drawable.legend_tcdcprs),
        Precipitation ("hr_p", R.drawable.legend_hr_p);

        Type(String value, int legendResId) {
            this.value = value;
            this.legendResId = legendResId;
        }
        /**
         * value is the code string that getTypeForValue matches and toString returns; legendResId
         * points at the legend drawable.
         */
        private String value;
        private int legendResId;

        public String getValue() {
            return value;
        }

        public int getLegendResId() {
            return legendResId;
        }

        /**
         * Scans the constants in order and returns the first whose code equals value. An unknown
         * or null value gives null, so callers must check the result.
         */
        public static Type getTypeForValue(String value) {
            Type result = null;
            for (Type type : Type.values()) {
                if (type.getValue().equals(value)) {
                    result = type;
                    break;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public String getParameterUnit() {
        return parameterUnit;
    }

    public int getParameterPeriod() {
        return parameterPeriod;
    }

    public Name getParameterName() {
        return parameterName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parameterUnit);
        dest.writeInt(parameterPeriod);
        dest.writeParcelable(parameterName, flags);
    }

    public static class Name implements Parcelable {
        public static final Creator<Name> CREATOR = new Creator<Name>() {
            @Override
            public Name createFromParcel(Parcel in) {
                // Reads the languages in the order sl, de, it, fr, en, es, which is the order
                // writeToParcel uses.
                Name name = new Name();
                name.sl = in.readString();
                name.de = in.readString();
                name.it = in.readString();
                name.fr = in.readString();
                name.en = in.readString();
                name.es = in.readString();
                return name;
            }

            @Override
            public Name[] newArray(int size) {
                return new Name[size];
            }
        };
        private String sl;
        private String de;
        private String it;
        private String fr;
        private String en;
        private String es;

        public String getSl() {
            return sl;
        }

        public String getDe() {
            return de;
        }

        public String getIt() {
            return it;
        }

        public String getFr() {
            return fr;
        }

        public String getEn() {
            return en;
        }

        public String getEs() {
            return es;
        }

        /**
         * Matches only the language code of the locale, so regional variants such as Swiss German
         * still get de. Any language other than de, it, fr, sl or es returns the English name,
         * which may itself be null.
         */
        public String getLocalizedName(final Locale locale) {
            if (locale.getLanguage().equals("de")) {
                return de;
            }
            else if (locale.getLanguage().equals("it")) {
                return it;
            }
            else if (locale.getLanguage().equals("fr")) {
                return fr;
            }
            else if (locale.getLanguage().equals("sl")) {
                return sl;
            }
            else if (locale.getLanguage().equals("es")) {
                return es;
            }
            else {
                return en;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sl);
            dest.writeString(de);
            dest.writeString(it);
            dest.writeString(fr);
            dest.writeString(en);
            dest.writeString(es);
        }
    }
}
