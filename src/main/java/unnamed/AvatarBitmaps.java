package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

import com.galvalin.guidefinder.android.R;

/**
 * A class performing basic bitmap operations for the avatar views.
 */
public class AvatarBitmaps {

  /**
   * Budget in bytes, because BitmapCache sizes entries by byte count: 10 * 1024 * 1024 =
   * 10,485,760.
   */
  private static BitmapCache bitmapCache = new BitmapCache(10 * 1024 * 1024); // 10 MB


  /**
   * Tints a bitmap with a color.
   *
   * @param ctx     the context used mainly for the resource access.
   * @param bitmap  the source bitmap.
   * @param color   the tint color.
   * @return the tinted Bitmap.
   */
  public static Bitmap tint(final Context ctx, final Bitmap bitmap, int color) {
    // SRC_IN keeps the source alpha and replaces every color with the tint, so the shape survives
    // as a single color. The source is left unchanged.
    Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(tintedBitmap);
    Paint paint = new Paint();
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, 0, 0, paint);
    return tintedBitmap;
  }


  /**
   * Fill-in the background of an image. In case of transparencies or transparent areas.
   *
   * @param ctx     Activity context.
   * @param bitmap  source image
   * @param color   background fill-in color.
   * @return the new bitmap with filled background.
   */
  public static Bitmap fillBackground(final Context ctx, final Bitmap bitmap, int color) {
    int width = bitmap.getWidth(), height = bitmap.getHeight();
    Bitmap tintedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(tintedBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Fills the background
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    // The fill must come first so transparent source pixels show the color. Drawing in the other
    // order would cover the image.
    canvas.drawRect(0, 0, width, height, paint);

    // Draws the original bitmap over the color fill-in.
    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
    return tintedBitmap;
  }


  /**
   *  Masks an avatar image bitmap with the guide mask and shape.
   *
   * @param ctx         the context for loading the (guide) mask and shape bitmaps.
   * @param avatarBmp   the original image bitmap.
   * @param shapeType   the shape type of the mask (Circular/rounded)
   * @return the bitmap masked with guide shape && mask
   */
  public static Bitmap maskAvatar(final Context ctx, final Bitmap avatarBmp, final ImageLoader.ImageType shapeType) {
    // The guide mask is loaded for every shape type.
    Bitmap avatarMask = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.guide_avatar_mask);
    Bitmap shapeMask = null;

    // Each shape type picks its outline bitmap. ADD_BUTTON and CIRCULAR_SPONSOR share the user
    // outline.
    if (shapeType == ImageLoader.ImageType.CIRCULAR_GUIDE) {
      shapeMask = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.guide_avatar_shape);
    } else if (shapeType == ImageLoader.ImageType.CIRCULAR ||
               shapeType == ImageLoader.ImageType.ADD_BUTTON ||
               shapeType == ImageLoader.ImageType.CIRCULAR_SPONSOR) {
      shapeMask = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.user_avatar_shape);
    }
    else if (shapeType == ImageLoader.ImageType.CIRCULAR_DELETE) {
      shapeMask = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.delete_avatar_btn);
    }

    int width, height;
    Bitmap scaledAvatar = avatarBmp;
    // Small image - masks are larger. Make all of them the same size.
    if (avatarBmp.getWidth() < avatarMask.getWidth() && avatarBmp.getHeight() < avatarMask.getHeight()) {
      width = avatarMask.getWidth();
      height = avatarMask.getHeight();
      scaledAvatar = Bitmap.createScaledBitmap(avatarBmp, width, height, true);
      avatarBmp.recycle();
    } else {
      width = avatarBmp.getWidth();
      height = avatarBmp.getHeight();
      avatarMask = Bitmap.createScaledBitmap(avatarMask, width, height, true);
    }

    shapeMask = Bitmap.createScaledBitmap(shapeMask, width, height, true);
    Bitmap finalBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(finalBmp);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Use DST_IN porter duff to mask the avatar with the inner guide mask
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    // The avatar is drawn plain first. The DST_IN pass then keeps its pixels only where the mask
    // is opaque, scaling their alpha by the mask's.
    canvas.drawBitmap(scaledAvatar, 0, 0, null);
    canvas.drawBitmap(avatarMask, 0, 0, paint);

    // Add the outside shape mask - the outline shape around the avatar
    paint.setXfermode(null);
    canvas.drawBitmap(shapeMask, 0, 0, paint);

    avatarMask.recycle();
    shapeMask.recycle();
    scaledAvatar.recycle();
    // The input avatar is recycled on every path, so callers must not draw it after this call.
    avatarBmp.recycle();

    return finalBmp;
  }


}
