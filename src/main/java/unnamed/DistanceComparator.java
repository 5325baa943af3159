/*
 * Orders located objects by great-circle distance from a fixed center, nearest first.
 * SphericalUtil measures each distance on the object's position converted to LatLng.
 */
package unnamed;

import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.Comparator;

/**
 *  This class implements a Comparator between two ObjectWithLocation and
 *  compares their distances to a given central point.
 *
 */
public class DistanceComparator implements Comparator<ObjectWithLocation> {
  private double latitude;
  private double longitude;

  public DistanceComparator(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public int compare(ObjectWithLocation o1, ObjectWithLocation o2) {
    return compareDistances(o1, o2);
  }

  public int compareDistances(ObjectWithLocation o1, ObjectWithLocation o2) {
    double distance1 = this.distanceTo(o1);
    double distance2 = this.distanceTo(o2);
    // Distances are in meters. Equal distances give 0, so a stable sort keeps those objects in
    // their original order.
    return distance1 > distance2 ? 1 : (distance1 < distance2 ? -1 : 0);
  }

  /**
   * Recomputed on every comparison, including a fresh LatLng for the center; nothing is cached.
   */
  private double distanceTo(ObjectWithLocation object) {
    LatLng objectLatLngCoords = object.getPosition().toLatLng();
    LatLng point = new LatLng(latitude, longitude);

    return SphericalUtil.computeDistanceBetween(objectLatLngCoords, point);
  }

}
