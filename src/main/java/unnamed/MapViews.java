/*
 * Gathers the views the map screen works with: the toolbar, search drawer, location and snow layer
 * buttons, the guide and event info panels, and the layer menu with its legend, provider text, tab
 * strip and pager. The guide and event panels are further split into GuideInfoViews and
 * EventViewHolder, built on their root views, so they can be filled by the same code used for list
 * rows. All lookups run in the constructor on the MapActivity, whose layout must already be set.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.screens.map.MapActivity;
import com.galvalin.guidefinder.android.screens.map.views.SlidingTabLayout;

public class MapViews {
    Toolbar toolbar;
    public SlidingDrawer searchDrawer;
    public View guideInfo;
    public GuideInfoViews guideInfoViews;
    public ImageButton myLocationButton;
    public ToggleButton snowLayerToggle;
    public View eventInfo;
    public EventViewHolder eventInfoViews;
    public View layerMenu;
    public ImageView legendImage;
    public TextView providerText;
    public SlidingTabLayout layerTabLayout;
    public ViewPager layerViewPager;

    public MapViews(MapActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        searchDrawer = (SlidingDrawer) activity.findViewById(R.id.searchDrawer);
        guideInfo = activity.findViewById(R.id.guideInfo);
        guideInfoViews = new GuideInfoViews(guideInfo);
        myLocationButton = (ImageButton) activity.findViewById(R.id.btnMyLocation);
        snowLayerToggle = (ToggleButton) activity.findViewById(R.id.tbtnSnowLayer);
        eventInfo = activity.findViewById(R.id.eventInfo);
        // The event row holder is reused here outside any RecyclerView, for its view references
        // and bind method.
        eventInfoViews = new EventViewHolder(eventInfo);
        layerMenu = activity.findViewById(R.id.layerMenu);
        legendImage = (ImageView) activity.findViewById(R.id.ivLayerMenuLegend);
        layerTabLayout = (SlidingTabLayout) activity.findViewById(R.id.layerMenuSlidingTabLayout);
        layerViewPager = (ViewPager) activity.findViewById(R.id.layerMenuViewPager);
        providerText = (TextView) activity.findViewById(R.id.tvLayerMenuProvider);
    }
}
