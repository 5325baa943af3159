/*
 * Builds snow tile URLs by filling a template from string resources with the parameter value, time
 * period string, zoom, x, y and API key, in that order. Both strings are read once in the
 * constructor.
 */
package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.MetGisParameter;

import java.net.MalformedURLException;
import java.net.URL;

public class SnowTileProvider extends MetGisTileProvider {
	
	private String urlTemplate;
	private String apiKey;
	private String timePeriod;

	public SnowTileProvider(Context context, MetGisParameter.Type type, String timePeriod) {
		super(context, type);
		urlTemplate = context.getString(R.string.metgis_tms_snow_url);
		apiKey = context.getString(R.string.metgis_api_key);
		this.timePeriod = timePeriod;
	}

	@Override
	public URL buildUrl(int x, int y, int zoom) {
		URL url = null;
		// A template that yields a malformed URL makes this method return null.
		try {
			url = new URL(String.format(urlTemplate, parameterType.getValue(), timePeriod,
                    zoom, x, y, apiKey));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

}
