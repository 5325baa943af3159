/*
 * Draws map markers for guide profiles and events with the Google Maps clustering utility, and
 * tracks one selected item. A single item gets a prebuilt icon chosen by item kind and guide
 * availability, using the active variant when it is the selected item. Groups of two or more are
 * drawn from one shared inflated layout; its count labels and background are set per cluster and
 * then turned into a bitmap. The click listener stores the selection and swaps icons on live
 * markers, and deselectMarker restores the plain icon, so rendering and clicks both read the same
 * selectedItem field.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class ClusterMarkerRenderer extends DefaultClusterRenderer<MapMarkerItem>
        implements ClusterManager.OnClusterItemClickListener<MapMarkerItem> {

    private static final String TAG = ClusterMarkerRenderer.class.getSimpleName();

    /*
     * marker background icons without numbers
     */
    private BitmapDescriptor eventIcon;
    /**
     * Each active descriptor pairs with the plain one above it and is used only for the currently
     * selected item.
     */
    private BitmapDescriptor eventActiveIcon;
	private BitmapDescriptor availableIcon;
	private BitmapDescriptor availableActiveIcon;
	private BitmapDescriptor notAvailableIcon;
	private BitmapDescriptor notAvailableActiveIcon;
	private BitmapDescriptor unknownIcon;
	private BitmapDescriptor unknownActiveIcon;

    /**
     * The item whose marker shows an active icon, or null when nothing is selected. It is compared
     * by reference, so a different MapMarkerItem for the same object counts as a different item.
     */
    private MapMarkerItem selectedItem;

	/**
	 * One generator and one view tree serve every cluster, so each cluster render must reset all
	 * labels and the background before calling makeIcon.
	 */
	private IconGenerator iconGenerator;
    private Context context;
	private TextView eventCountView;
	private TextView availableCountView;
	private TextView notAvailableCountView;
	private TextView unknownCountView;
	private ImageView backgroundView;
	
	public ClusterMarkerRenderer(Context context, GoogleMap map, ClusterManager<MapMarkerItem> clusterManager) {
		super(context, map, clusterManager);
        this.context = context;
        // Inflated without a parent because the icon generator hosts this view; the child views
        // looked up below stay bound to this single tree.
        View markerContent = LayoutInflater.from(context).inflate(R.layout.mapmarker_cluster, null);
		iconGenerator = new IconGenerator(context);
		// A null background drops the generator's default bubble, so the bitmap shows only the
		// layout's own background image.
		iconGenerator.setBackground(null);
		iconGenerator.setContentView(markerContent);
		backgroundView = (ImageView) markerContent.findViewById(R.id.ivMarkerBackground);
		eventCountView = (TextView) markerContent.findViewById(R.id.tvCountEvents);
		unknownCountView = (TextView) markerContent.findViewById(R.id.tvCountUnknown);
		notAvailableCountView = (TextView) markerContent.findViewById(R.id.tvCountNotAvailable);
		availableCountView = (TextView) markerContent.findViewById(R.id.tvCountAvailable);

		// Plain and active descriptors are created once here and reused for every marker render
		// and every selection change.
		eventIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_event);
        eventActiveIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_event_active);
		availableIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_available);
		availableActiveIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_available_active);
		notAvailableIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_notavailable);
		notAvailableActiveIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_notavailable_active);
		unknownIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_unknown);
		unknownActiveIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_unknown_active);
	}
	
	@Override
	protected void onBeforeClusterItemRendered(MapMarkerItem item, MarkerOptions markerOptions) {
		super.onBeforeClusterItemRendered(item, markerOptions);

		// Guides pick the icon by availability, and any value other than Available or NotAvailable
		// falls to the unknown icon; every other item type gets the event icon. Checking
		// selectedItem here keeps the active look when a marker is recreated, for instance after a
		// cluster splits.
		if (item.getItem() instanceof GuideProfile) {
            GuideProfile profile = (GuideProfile) item.getItem();
            switch(profile.getAvailability()) {
                case Available:
                    markerOptions.icon(item != selectedItem ? availableIcon : availableActiveIcon);
                    break;
                case NotAvailable:
                    markerOptions.icon(item != selectedItem ? notAvailableIcon : notAvailableActiveIcon);
                    break;
                default:
                    markerOptions.icon(item != selectedItem ? unknownIcon : unknownActiveIcon);
                    break;
            }
		} else {
			markerOptions.icon(item != selectedItem ? eventIcon : eventActiveIcon);
		}
	}
	
	@Override
	protected boolean shouldRenderAsCluster(Cluster<MapMarkerItem> cluster) {
		// Two or more items form a cluster; a lone item is drawn as its own marker with the
		// per-item icons.
		return cluster.getItems().size() > 1;
	}
	
	@Override
	protected void onBeforeClusterRendered(Cluster<MapMarkerItem> cluster, MarkerOptions markerOptions) {
		super.onBeforeClusterRendered(cluster, markerOptions);

		int countEvents = 0;
		int countGuides = 0;
		int countUnknown = 0;
		int countNotAvailable = 0;
		int countAvailable = 0;

		// Items that are neither GuideProfile nor Event are left out of all counts. Example: two
		// available guides, one guide with another availability and one event give countGuides 3,
		// countAvailable 2, countUnknown 1, countEvents 1.
		for (MapMarkerItem item : cluster.getItems()) {
			if (item.getItem() instanceof GuideProfile) {
                GuideProfile profile = (GuideProfile) item.getItem();
				switch (profile.getAvailability()) {
                    case Available:
                        countAvailable++;
                        break;
                    case NotAvailable:
                        countNotAvailable++;
                        break;
                    default:
                        countUnknown++;
				}
                countGuides++;
			} else if (item.getItem() instanceof Event) {
				countEvents++;
			}
		}

		// Every label starts hidden because the shared layout still holds the visibility from the
		// previous cluster; each branch then shows only what applies. If neither guides nor events
		// were counted, all labels stay hidden.
		hideCounts();
		if (countGuides == 0 && countEvents > 0) {
			eventCountView.setVisibility(View.VISIBLE);
			backgroundView.setImageResource(R.drawable.icon_mapmarker_stackedevents);
		} else if (countGuides > 0 && countEvents == 0) {
			eventCountView.setVisibility(View.GONE);
			availableCountView.setVisibility(View.VISIBLE);
			notAvailableCountView.setVisibility(View.VISIBLE);
			unknownCountView.setVisibility(View.VISIBLE);
			backgroundView.setImageResource(R.drawable.icon_mapmarker_stacked);

		} else if (countGuides > 0 && countEvents > 0) {
			eventCountView.setVisibility(View.VISIBLE);
			availableCountView.setVisibility(View.VISIBLE);
			notAvailableCountView.setVisibility(View.VISIBLE);
			unknownCountView.setVisibility(View.VISIBLE);
			// With the example above both kinds are present, so the big stacked background is used
			// and all four labels show.
			backgroundView.setImageResource(R.drawable.icon_mapmarker_stackedbig);
		}

		// Texts are set on hidden labels too; views marked GONE take no space in the layout, so
		// they do not appear in the bitmap.
		eventCountView.setText(Integer.toString(countEvents));
		availableCountView.setText(Integer.toString(countAvailable));
		notAvailableCountView.setText(Integer.toString(countNotAvailable));
		unknownCountView.setText(Integer.toString(countUnknown));

		// makeIcon renders the shared layout as it currently stands, so it must come after every
		// label and the background are set.
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
		// An anchor of 0.25 across and 1.0 down places the marker's map position a quarter of the
		// icon width from its left edge, on its bottom edge.
		markerOptions.anchor(0.25f, 1.0f);
	}

	public void hideCounts() {
		eventCountView.setVisibility(View.GONE);
		availableCountView.setVisibility(View.GONE);
		notAvailableCountView.setVisibility(View.GONE);
		unknownCountView.setVisibility(View.GONE);
	}

	@Override
	public boolean onClusterItemClick(MapMarkerItem item) {
        // A click on the already selected item changes nothing. Otherwise the old marker is reset
        // first without hiding info, because the info for the new item is shown right after.
        if (item != selectedItem) {
            deselectMarker(false);
			selectedItem = item;
			Marker marker = getMarker(selectedItem);
			ObjectWithLocation objectWithLocation = item.getItem();
			if (objectWithLocation instanceof GuideProfile) {
				GuideProfile profile = (GuideProfile) objectWithLocation;
				switch (profile.getAvailability()) {
					case Available:
						marker.setIcon(availableActiveIcon);
						break;
					case NotAvailable:
						marker.setIcon(notAvailableActiveIcon);
						break;
					default:
						marker.setIcon(unknownActiveIcon);
				}
			} else if (objectWithLocation instanceof Event) {
				marker.setIcon(eventActiveIcon);
			}

			//show info
            ((MapActivity) context).showObjectInfo(item.getItem());
		}
		// Returning false does not consume the click, so the cluster manager and map still run
		// their default marker handling.
		return false;
	}

    /**
     * Passing true also closes the matching guide or event info panel in MapActivity. When the
     * selected item has no live marker, for instance because it now sits inside a cluster, no icon
     * is reset; the selection is cleared in every case.
     */
    public void deselectMarker(boolean hideInfo) {
        if (selectedItem != null) {
            Marker marker = getMarker(selectedItem);
            if (marker != null) {
                if (selectedItem.getItem() instanceof GuideProfile) {
                    GuideProfile profile = (GuideProfile) selectedItem.getItem();
                    switch (profile.getAvailability()) {
                        case Available:
                            marker.setIcon(availableIcon);
                            break;
                        case NotAvailable:
                            marker.setIcon(notAvailableIcon);
                            break;
                        default:
                            marker.setIcon(unknownIcon);
                    }

                    //hide info
                    if (hideInfo) {
                        ((MapActivity) context).hideGuideInfo();
                    }
                } else if (selectedItem.getItem() instanceof Event) {
                    marker.setIcon(eventIcon);

                    //hide info
                    if (hideInfo) {
                        ((MapActivity) context).hideEventInfo();
                    }
                }
            } else {
                selectedItem = null;
            }
        }
        selectedItem = null;
    }
}
