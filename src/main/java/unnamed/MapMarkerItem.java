/*
 * Wraps any object with a location so the maps clustering utility can place it. getPosition
 * converts the item's position on every call, and getItem returns the wrapped object.
 */
package unnamed;

import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapMarkerItem implements ClusterItem {
    private static final String LOG_TAG = MapMarkerItem.class.getSimpleName();

    private ObjectWithLocation item;

    public MapMarkerItem(ObjectWithLocation item) {
        this.item = item;
    }

    @Override
    public LatLng getPosition() {
        return item.getPosition().toLatLng();
    }

    public ObjectWithLocation getItem() {
        return item;
    }
}
