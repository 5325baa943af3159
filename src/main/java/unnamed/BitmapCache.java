package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap LRU cache keyed by string.
 */
public class BitmapCache extends SizedLruCache<String, Bitmap> {

  private static final String TAG = BitmapCache.class.getSimpleName();


  /**
   * Instantiates a {@link BitmapCache} with the specified size limit.
   *
   * @param maxSize the size of the LRU Cache.
   */
  public BitmapCache(int maxSize) {
    super(maxSize);
  }

}
