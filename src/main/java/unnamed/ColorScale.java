/*
 * Maps a numeric value to an Android color int using one of five named threshold tables (tmp2m,
 * hr_p, hr_sn, tcdcprs, wind). The tables live in a static map that the first constructor call
 * fills, and later instances reuse it. getColor reads that map, so a lookup always follows at
 * least one construction. A value takes the color of the smallest threshold at or above it, and a
 * value past a table's top threshold takes the top color.
 */
package unnamed;

import android.graphics.Color;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ColorScale {
    private static final String TAG = ColorScale.class.getSimpleName();

    /**
     * Maps each table name to its threshold-to-hex-color map. It is null until the first
     * constructor runs and is then shared by all instances.
     */
    private static Map<String, Map<Float, String>> colorMaps;

    public ColorScale() {
        // Only the first construction builds the tables; later constructors leave the existing
        // maps in place.
        if (colorMaps == null) {
            colorMaps = new HashMap<String, Map<Float, String>>();

            Map<Float, String> tmp2mColors = new HashMap<Float, String>();
            tmp2mColors.put(-32F, "#737373");
            tmp2mColors.put(-30F, "#969696");
            tmp2mColors.put(-28F, "#bdbdbd");
            tmp2mColors.put(-26F, "#efedf5");
            tmp2mColors.put(-24F, "#dadaeb");
            tmp2mColors.put(-22F, "#bcbddc");
            tmp2mColors.put(-20F, "#9e9ac8");
            tmp2mColors.put(-18F, "#807dba");
            tmp2mColors.put(-16F, "#6a51a3");
            tmp2mColors.put(-14F, "#544082");
            tmp2mColors.put(-12F, "#06407c");
            tmp2mColors.put(-10F, "#08519c");
            tmp2mColors.put(-8F, "#2171b5");
            tmp2mColors.put(-6F, "#4292c6");
            tmp2mColors.put(-4F, "#6baed6");
            tmp2mColors.put(-2F, "#9ecae1");
            tmp2mColors.put(0F, "#238443");
            tmp2mColors.put(2F, "#41ab5d");
            tmp2mColors.put(4F, "#78c679");
            tmp2mColors.put(6F, "#addd8e");
            tmp2mColors.put(8F, "#d9f0a3");
            tmp2mColors.put(10F, "#f7fcb9");
            tmp2mColors.put(12F, "#ffffcc");
            tmp2mColors.put(14F, "#ffeda0");
            tmp2mColors.put(16F, "#fed976");
            tmp2mColors.put(18F, "#feb24c");
            tmp2mColors.put(20F, "#fd8d3c");
            tmp2mColors.put(22F, "#fdbb84");
            tmp2mColors.put(24F, "#fc8d59");
            tmp2mColors.put(26F, "#ef6548");
            tmp2mColors.put(28F, "#d7301f");
            tmp2mColors.put(30F, "#bd0026");
            tmp2mColors.put(32F, "#b30000");
            tmp2mColors.put(34F, "#800026");
            tmp2mColors.put(36F, "#7f0000");
            tmp2mColors.put(38F, "#4c0016");
            // The infinite key gives temperatures above 38 their own color. Without it they would
            // fall back to the 38 color.
            tmp2mColors.put(Float.POSITIVE_INFINITY, "#35000f");
            colorMaps.put("tmp2m", tmp2mColors);

            Map<Float, String> hrPColors = new HashMap<Float, String>();
            hrPColors.put(0.1F, "#deebf7");
            hrPColors.put(0.2F, "#c6dbef");
            hrPColors.put(0.5F, "#9ecae1");
            hrPColors.put(1F, "#6baed6");
            hrPColors.put(1.5F, "#4292c6");
            hrPColors.put(2F, "#2171b5");
            hrPColors.put(3F, "#08519c");
            hrPColors.put(4F, "#08306b");
            hrPColors.put(6F, "#fde0ef");
            hrPColors.put(8F, "#f1b6da");
            hrPColors.put(12F, "#de77ae");
            hrPColors.put(16F, "#c51b7d");
            colorMaps.put("hr_p", hrPColors);

            Map<Float, String> hrSnColors = new HashMap<Float, String>();
            hrSnColors.put(0.1F, "#ffffff");
            hrSnColors.put(0.3F, "#c6ecf9");
            hrSnColors.put(1F, "#a0e0f6");
            hrSnColors.put(2F, "#59ccf2");
            hrSnColors.put(4F, "#19bbf1");
            hrSnColors.put(6F, "#019ccf");
            hrSnColors.put(8F, "#f79df3");
            hrSnColors.put(12F, "#f353ec");
            hrSnColors.put(16F, "#f311e8");
            hrSnColors.put(20F, "#fbc607");
            hrSnColors.put(30F, "#fba204");
            hrSnColors.put(50F, "#f7760f");
            hrSnColors.put(80F, "#e03603");
            hrSnColors.put(120F, "#a11a04");
            colorMaps.put("hr_sn", hrSnColors);

            Map<Float, String> tcdcprsColors = new HashMap<Float, String>();
            tcdcprsColors.put(25F, "#cccccc");
            tcdcprsColors.put(37.5F, "#b2b2b2");
            tcdcprsColors.put(50F, "#999999");
            tcdcprsColors.put(62.5F, "#7f7f7f");
            tcdcprsColors.put(75F, "#666666");
            tcdcprsColors.put(87.5F, "#4c4c4c");
            colorMaps.put("tcdcprs", tcdcprsColors);

            Map<Float, String> windColors = new HashMap<Float, String>();
            windColors.put(1F, "#e9f6e4");
            windColors.put(2F, "#d4eece");
            windColors.put(3F, "#bbe4b4");
            windColors.put(6F, "#9dd798");
            windColors.put(9F, "#7ac77b");
            windColors.put(12F, "#54b466");
            windColors.put(15F, "#359e53");
            windColors.put(18F, "#1d8640");
            windColors.put(21F, "#006d2c");
            windColors.put(24F, "#00441b");
            colorMaps.put("wind", windColors);
        }
    }

    /**
     * Sorts the table's thresholds ascending on every call, because HashMap keys come in no order.
     * It then walks them, keeping the latest color, and stops at the first threshold not below
     * value. For example, getColor("wind", 5) passes 1, 2 and 3 and stops at 6, giving #9dd798. A
     * value of 30 passes 24 without stopping and keeps #00441b, and 0.5 stops at the first key, 1.
     * An unknown table name makes colorMap null, and the keySet call throws NullPointerException.
     */
    public int getColor(String map, float value) {

        Map<Float, String> colorMap = colorMaps.get(map);
        Float[] keys = new Float[colorMap.keySet().size()];
        colorMap.keySet().toArray(keys);

        Arrays.sort(keys);

        String colorString = null;
        for (int i = 0; i < keys.length; i++) {
            Float key = keys[i];
            colorString = colorMap.get(key);
            if (value <= key) {
                break;
            }
        }
        // parseColor turns the #rrggbb string into an opaque ARGB int. colorString is set on the
        // first iteration, and every table built above has entries, so it is non-null here.
        return Color.parseColor(colorString);
    }

    /**
     * Uses the hr_sn table. For example, 3 passes 0.1, 0.3, 1 and 2 and stops at 4, giving
     * #19bbf1.
     */
    public int getDefaultColor(float value) {
        return getColor("hr_sn", value);
    }
}
