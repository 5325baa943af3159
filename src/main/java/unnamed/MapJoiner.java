/*
 * Concatenates each key's strings with no separator and puts a newline between keys, in the map's
 * iteration order. For example, {a=[x, y], b=[z]} gives "xy\nz". A null map gives null, and a null
 * list throws NullPointerException.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class MapJoiner {

    public static String join(Map<String, List<String>> map) {
        if (map == null)
            return null;

        StringBuilder s = new StringBuilder();

        for(String key : map.keySet()) {
            if (s.length() > 0) {
                s.append("\n");
            }
            List<String> values = map.get(key);
            for(String value : values) {
                s.append(value);
            }
        }
        return s.toString();
    }
}
