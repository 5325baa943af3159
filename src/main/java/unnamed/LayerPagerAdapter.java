/*
 * Supplies a ViewPager with one map layer page per MetGisParameter.Type, in enum order, and
 * supplies icons to the sliding tab strip. getItem builds the fragment for a position.
 * instantiateItem records the tag FragmentPagerAdapter gave it, so getCachedPage can fetch the
 * live fragment from the FragmentManager later. Only FreshSnow receives the forecast item; every
 * other type uses the default fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.ForecastResponse;
import com.galvalin.guidefinder.android.models.MetGisParameter;
import com.galvalin.guidefinder.android.screens.map.views.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

public class LayerPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.IconProvider {
    private ForecastResponse.ForecastItem forecastItem;

    private Map<Integer, String> pageTags;
    private FragmentManager fragmentManager;

    public LayerPagerAdapter(FragmentManager fm, ForecastResponse.ForecastItem forecastItem) {
        super(fm);
        this.forecastItem = forecastItem;
        pageTags = new HashMap<>();
        fragmentManager = fm;
    }

    @Override
    public int getCount() {
        // The page count follows the enum length, and each position indexes values() directly.
        return MetGisParameter.Type.values().length;
    }

    // remembers the tag of every created page so it can be looked up later
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment the manager already holds instead of calling
        // getItem, so the tag is taken here, where both paths meet.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            String tag = ((Fragment) fragment).getTag();
            pageTags.put(position, tag);
        }
        return fragment;
    }

    /**
     * Returns null for a position whose page has not been instantiated yet.
     */
    public Fragment getCachedPage(int position) {
        String tag = pageTags.get(position);
        return tag == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    @Override
    public Fragment getItem(int position) {
        MetGisBaseFragment fragment;
        MetGisParameter.Type type = MetGisParameter.Type.values()[position];
        switch (type) {
            case FreshSnow:
                fragment = MetGisFreshSnowFragment.newInstance(type, forecastItem);
                break;

            default:
                fragment = MetGisDefaultFragment.newInstance(type);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the enum constant's name, e.g. FreshSnow.
        return MetGisParameter.Type.values()[position].name();
    }

    @Override
    public int getIconResource(int position) {
        // Stays 0 for any type without a case below.
        int iconResource = 0;
        MetGisParameter.Type type = MetGisParameter.Type.values()[position];

        switch (type) {
            case FreshSnow:
                iconResource = R.drawable.map_layer_snow;
                break;

            case Temperature:
                iconResource = R.drawable.map_layer_temperatur;
                break;

            case Cloudiness:
                iconResource = R.drawable.map_layer_clouds;
                break;

            case Precipitation:
                iconResource = R.drawable.map_layer_rain;
                break;

            case Wind:
                iconResource = R.drawable.map_layer_wind;
                break;
        }

        return iconResource;
    }
}
