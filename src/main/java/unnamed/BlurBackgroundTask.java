package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galvalin.guidefinder.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * BlurBackgroundTask class which blurs backgrounds and sets them asynchronously.
 */
public class BlurBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

  private static final String TAG = BlurBackgroundTask.class.getSimpleName();

  private ImageView sourceView;
  private boolean animateOnLoad;
  private ImageView targetView;
  private boolean animateOnReload;
  private Context context;
  private Animation fadeInAnimation;
  private boolean isDefaultBackground = false;
  /**
   * Shared by all tasks. It holds the first blurred default background and is handed, uncopied, to
   * later default-background tasks.
   */
  private static Bitmap cachedBackground = null;
  private Bitmap sourceBitmap;
  private float aspectRatio;

  /**
   * Constructs a new BlurBackgroundTask instance.
   *
   * @param  sourceImageView  the ImageView to load the source bitmap from.
   * @param  animateOnLoad  if true - the ImageView on which the result of the task will be shown
   *                        will start an animation.
   * @param  targetImageView  the ImageView on which the result of the task will be shown.
   * @param  animateOnReload  if true - the targetImageView will start an animation after the bitmap is set.
   * @param  context  Activity context.
   * @param  isDefaultGuideBackground  if true - the blurred result is cached and reused for later tasks.
   */
  public BlurBackgroundTask(final Context context, final ImageView sourceImageView, boolean animateOnLoad,
                            ImageView targetImageView, boolean animateOnReload, boolean isDefaultGuideBackground) {
    sourceView = sourceImageView;
    this.animateOnLoad = animateOnLoad;
    targetView = targetImageView;
    this.animateOnReload = animateOnReload;
    this.context = context;
    this.isDefaultBackground = isDefaultGuideBackground;
  }


  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    // the views are read here, on the UI thread
    sourceView.buildDrawingCache();
    // 1.0f forces float division, e.g. a 1080x540 target gives 2.0.
    aspectRatio = 1.0f * targetView.getWidth()/ targetView.getHeight();
    // The drawing cache is read on the UI thread and stays owned by the view.
    sourceBitmap = sourceView.getDrawingCache();
  }

  @Override
  protected Bitmap doInBackground(Void... voids) {
    return createBlurredBitmap(voids);
  }

  @Override
  protected void onPostExecute(Bitmap bmp) {
    showBitmap(bmp);
  }

  protected Bitmap createBlurredBitmap(Void... voids) {
    Bitmap outBitmap;
    Logger.log(TAG, " HAs Cache: " + (BlurBackgroundTask.cachedBackground != null ? " YES " : " NO "));
    Logger.log(TAG, " isDefaultGuideBackground: " + isDefaultBackground);
    // Only default-background tasks reuse the cached bitmap; all others blur again.
    if (isDefaultBackground && BlurBackgroundTask.cachedBackground != null) {
      Logger.log(TAG, "Loading from cache");
      outBitmap = BlurBackgroundTask.cachedBackground;
    }
    else {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG round trip at quality 30 yields an independent, opaque copy, so recycling it
        // below leaves the view's drawing cache untouched.
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] bitmapdata = baos.toByteArray();
        Bitmap source = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapdata));
        // Crops the bottom strip of the source at full width, matching the target ratio. A
        // 1080x1920 source with ratio 2.0 gives height 540 starting at y = 1380.
        Bitmap inBitmap = Bitmap.createBitmap(source, 0, (source.getHeight() - (int) (source.getWidth() / aspectRatio)),
          source.getWidth(), (int) (source.getWidth() / aspectRatio));
        Logger.log(TAG, String.format("inBitmap size [%d, %d]", inBitmap.getWidth(), inBitmap.getHeight()));
        Logger.log(TAG, String.format("source size [%d, %d]", source.getWidth(), source.getHeight()));
        outBitmap = Bitmap.createBitmap(source.getWidth(), (int) (source.getWidth() / aspectRatio), Bitmap.Config.ARGB_8888);
        // createBitmap may return the source itself when the crop covers all of it, so it is
        // recycled only when distinct.
        if (source != inBitmap) {
          source.recycle();
        }
        Logger.log(TAG, String.format("outBitmap size [%d, %d]", outBitmap.getWidth(), outBitmap.getHeight()));
        RenderScript renderScript = RenderScript.create(context);

        // U8_4 matches the ARGB_8888 layout of both allocations.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outBitmap);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);


        tmpOut.copyTo(outBitmap);

        inBitmap.recycle();
        renderScript.destroy();
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        outBitmap = null;
      } catch (Exception ex) {
        ex.printStackTrace();
        outBitmap = null;
      }
    }
    return outBitmap;
  }

  protected void showBitmap(Bitmap b) {
    // showBitmap stands in for onPostExecute, so the base call is made here.
    super.onPostExecute(b);
    // Only the first result is cached. A null result leaves the cache empty, so the next default
    // task blurs again.
    if (isDefaultBackground && BlurBackgroundTask.cachedBackground == null) {
      BlurBackgroundTask.cachedBackground = b;
    }
    targetView.setImageBitmap(b);
    // Both flags start the same fade-in animation.
    if (animateOnLoad) {
      targetView.startAnimation(fadeInAnimation);
    }
    if (animateOnReload) {
      targetView.startAnimation(fadeInAnimation);
    }
  }

}
