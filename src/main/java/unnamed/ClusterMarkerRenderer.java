package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.Event;
import com.galvalin.guidefinder.android.models.GuideProfile;
import com.galvalin.guidefinder.android.models.interfaces.ObjectWithLocation;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.google.android.gms.maps.model.MarkerOptions;

public class ClusterMarkerRenderer extends atj<MapMarkerItem>
        implements atd.d<MapMarkerItem> {

    private static final String TAG = ClusterMarkerRenderer.class.getSimpleName();

    /*
     * marker background icons without numbers
     */
    private alf eventIcon;
    private alf eventActiveIcon;
	private alf availableIcon;
	private alf availableActiveIcon;
	private alf notAvailableIcon;
	private alf notAvailableActiveIcon;
	private alf unknownIcon;
	private alf unknownActiveIcon;

    private MapMarkerItem selectedItem;

	private atq iconGenerator;
    private Context context;
	private TextView eventCountView;
	private TextView availableCountView;
	private TextView notAvailableCountView;
	private TextView unknownCountView;
	private ImageView backgroundView;
	
	public ClusterMarkerRenderer(Context context, ajq map, atd<MapMarkerItem> clusterManager) {
		super(context, map, clusterManager);
        this.context = context;
        View markerContent = LayoutInflater.from(context).inflate(R.layout.mapmarker_cluster, null);
		iconGenerator = new atq(context);
		iconGenerator.a((Drawable) null);
		iconGenerator.a(markerContent);
		backgroundView = (ImageView) markerContent.findViewById(R.id.ivMarkerBackground);
		eventCountView = (TextView) markerContent.findViewById(R.id.tvCountEvents);
		unknownCountView = (TextView) markerContent.findViewById(R.id.tvCountUnknown);
		notAvailableCountView = (TextView) markerContent.findViewById(R.id.tvCountNotAvailable);
		availableCountView = (TextView) markerContent.findViewById(R.id.tvCountAvailable);

		eventIcon = alg.a(R.drawable.icon_mapmarker_event);
        eventActiveIcon = alg.a(R.drawable.icon_mapmarker_event_active);
		availableIcon = alg.a(R.drawable.icon_mapmarker_available);
		availableActiveIcon = alg.a(R.drawable.icon_mapmarker_available_active);
		notAvailableIcon = alg.a(R.drawable.icon_mapmarker_notavailable);
		notAvailableActiveIcon = alg.a(R.drawable.icon_mapmarker_notavailable_active);
		unknownIcon = alg.a(R.drawable.icon_mapmarker_unknown);
		unknownActiveIcon = alg.a(R.drawable.icon_mapmarker_unknown_active);
	}
	
	@Override
	protected void a(MapMarkerItem item, MarkerOptions markerOptions) {
		super.a(item, markerOptions);

		if (item.getItem() instanceof GuideProfile) {
            GuideProfile profile = (GuideProfile) item.getItem();
            switch(profile.getAvailability()) {
                case Available:
                    markerOptions.a(item != selectedItem ? availableIcon : availableActiveIcon);
                    break;
                case NotAvailable:
                    markerOptions.a(item != selectedItem ? notAvailableIcon : notAvailableActiveIcon);
                    break;
                default:
                    markerOptions.a(item != selectedItem ? unknownIcon : unknownActiveIcon);
                    break;
            }
		} else {
			markerOptions.a(item != selectedItem ? eventIcon : eventActiveIcon);
		}
	}
	
	@Override
	protected boolean a(atb<MapMarkerItem> cluster) {
		return cluster.b().size() > 1;
	}
	
	@Override
	protected void a(atb<MapMarkerItem> cluster, MarkerOptions markerOptions) {
		super.a(cluster, markerOptions);

		int countEvents = 0;
		int countGuides = 0;
		int countUnknown = 0;
		int countNotAvailable = 0;
		int countAvailable = 0;

		for (MapMarkerItem item : cluster.b()) {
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
			backgroundView.setImageResource(R.drawable.icon_mapmarker_stackedbig);
		}

		eventCountView.setText(Integer.toString(countEvents));
		availableCountView.setText(Integer.toString(countAvailable));
		notAvailableCountView.setText(Integer.toString(countNotAvailable));
		unknownCountView.setText(Integer.toString(countUnknown));

		markerOptions.a(alg.a(iconGenerator.a()));
		markerOptions.a(0.25f, 1.0f);
	}

	public void hideCounts() {
		eventCountView.setVisibility(View.GONE);
		availableCountView.setVisibility(View.GONE);
		notAvailableCountView.setVisibility(View.GONE);
		unknownCountView.setVisibility(View.GONE);
	}

	@Override
	public boolean a(MapMarkerItem item) {
        if (item != selectedItem) {
            deselectMarker(false);
			selectedItem = item;
			alh marker = b(selectedItem);
			ObjectWithLocation objectWithLocation = item.getItem();
			if (objectWithLocation instanceof GuideProfile) {
				GuideProfile profile = (GuideProfile) objectWithLocation;
				switch (profile.getAvailability()) {
					case Available:
						marker.a(availableActiveIcon);
						break;
					case NotAvailable:
						marker.a(notAvailableActiveIcon);
						break;
					default:
						marker.a(unknownActiveIcon);
				}
			} else if (objectWithLocation instanceof Event) {
				marker.a(eventActiveIcon);
			}

			//show info
            ((MapActivity) context).showObjectInfo(item.getItem());
		}
		return false;
	}

    public void deselectMarker(boolean hideInfo) {
        if (selectedItem != null) {
            alh marker = b(selectedItem);
            if (marker != null) {
                if (selectedItem.getItem() instanceof GuideProfile) {
                    GuideProfile profile = (GuideProfile) selectedItem.getItem();
                    switch (profile.getAvailability()) {
                        case Available:
                            marker.a(availableIcon);
                            break;
                        case NotAvailable:
                            marker.a(notAvailableIcon);
                            break;
                        default:
                            marker.a(unknownIcon);
                    }

                    //hide info
                    if (hideInfo) {
                        ((MapActivity) context).hideGuideInfo();
                    }
                } else if (selectedItem.getItem() instanceof Event) {
                    marker.a(eventIcon);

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
