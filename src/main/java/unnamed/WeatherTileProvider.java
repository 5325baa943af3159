/*
 * Builds weather tile URLs by filling a template from string resources with the parameter value,
 * integer forecast offset, zoom, x, y and API key, in that order. The template and key are read
 * once in the constructor.
 */
package unnamed;

import android.content.Context;

import com.galvalin.guidefinder.android.R;
import com.galvalin.guidefinder.android.models.MetGisParameter;

import java.net.MalformedURLException;
import java.net.URL;

public class WeatherTileProvider extends MetGisTileProvider {
	
	private static final String TAG = WeatherTileProvider.class.getSimpleName();
	
	private String urlTemplate;
	private String apiKey;
	private int forecastOffset;

	public WeatherTileProvider(Context context, MetGisParameter.Type type, int forecastOffset) {
		super(context, type);
		urlTemplate = context.getString(R.string.metgis_tms_weather_url);
		apiKey = context.getString(R.string.metgis_api_key);
		this.forecastOffset = forecastOffset;
	}

	@Override
	public URL buildUrl(int x, int y, int zoom) {
		URL url = null;
		// If the filled template is not a valid URL, the exception is printed and null is
		// returned.
		try {
			url = new URL(String.format(urlTemplate, parameterType.getValue(), forecastOffset,
                    zoom, x, y, apiKey));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

}
