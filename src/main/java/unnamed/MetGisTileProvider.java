/*
 * Base tile source for MetGis overlays: subclasses build the tile URL, and getTile downloads the
 * image, redraws it through a shared Paint to apply the layer opacity, and returns it as a 256 by
 * 256 PNG tile. A read error or an answer that does not decode as an image yields null instead of
 * a tile.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvalin.guidefinder.android.models.MetGisParameter;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class MetGisTileProvider implements TileProvider {
	
	private static final String TAG = MetGisTileProvider.class.getSimpleName();
	
	protected Paint paint;
	protected MetGisParameter.Type parameterType;
	
	public MetGisTileProvider(Context context, MetGisParameter.Type parameterType) {
		paint = new Paint();
		this.parameterType = parameterType;
		// Overlays start half transparent.
		setOpacity(0.5f);
	}
	
	public void setOpacity(float opacity) {
		// Clamped to 0..1, then scaled to an alpha value: 0.5 gives 127, since the int cast
		// truncates 127.5.
		opacity = Math.min(1.0f, Math.max(0.0f, opacity));
		paint.setAlpha((int)(opacity * 255f));
	}

	@Override
	public Tile getTile(int x, int y, int z) {
		URL url = buildUrl(x, y, z);
		ByteArrayOutputStream buffer = null;
		InputStream input = null;
		try {
			// The URL passes through BaseApi.rewriteUrl before the connection is opened.
			input = new URL(BaseApi.rewriteUrl(url.toString())).openConnection().getInputStream();
			Bitmap original = BitmapFactory.decodeStream(input);
			if (original == null) {
				// the answer is no image
				return null;
			}
			Bitmap bitmap = drawWithPaint(original);
			buffer = new ByteArrayOutputStream();
			// PNG keeps the alpha channel that drawWithPaint produced.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
			byte[] tileData = buffer.toByteArray();
			return new Tile(256, 256, tileData);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					// close silently
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// close silently
				}
			}
		}
		return null;
	}
	
	private Bitmap drawWithPaint(Bitmap original) {
		// Drawing the original onto a blank bitmap of the same size and config through the paint
		// applies the paint's alpha to every pixel.
		Bitmap alphaModified = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
		Canvas canvas = new Canvas(alphaModified);
		canvas.drawBitmap(original, 0, 0, paint);
		return alphaModified;
	}

	public abstract URL buildUrl(int x, int y, int z);

}
