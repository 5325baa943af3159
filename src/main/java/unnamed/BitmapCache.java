package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmap LRU cache keyed by string.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

  private static final String TAG = BitmapCache.class.getSimpleName();


  /**
   * Instantiates a {@link BitmapCache} with the specified size limit.
   *
   * @param maxSize the size of the LRU Cache.
   */
  public BitmapCache(int maxSize) {
    super(maxSize);
  }

  @Override
  protected int sizeOf(String key, Bitmap value) {
    // Entries are measured in bytes, so the constructor's maxSize is a byte budget, not an entry
    // count.
    return value.getByteCount();
  }

}
