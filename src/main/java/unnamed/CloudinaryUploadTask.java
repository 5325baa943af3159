/*
 * Uploads gallery images in the background and reports one result per image. onPreExecute builds
 * the Cloudinary client from the response's cloud name and a rewritten upload prefix.
 * doInBackground hands the lists to uploadImages, and onPostExecute passes the results on through
 * publishResults. Images without a URI count as already stored. Any other image gets a public id
 * derived from its content and is uploaded unsigned with the response's preset, unless the
 * response already lists that id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.cloudinary.Cloudinary;
import com.galvalin.guidefinder.android.models.ImageViewWrapper;
import com.galvalin.guidefinder.android.models.TitlesImagesResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class wrapper around cloudinary image uploading for gallery images process. Returns the uri and parameters.
 */
public class CloudinaryUploadTask extends AsyncTask<List<ImageViewWrapper>, Void, ArrayList<CloudinaryUploadTask.UploadItem>> {

  private static final String TAG = CloudinaryUploadTask.class.getSimpleName();

  /**
   * Built in onPreExecute on the UI thread, so uploadImages depends on that step having run first.
   */
  private Cloudinary cloudinary;
  private TitlesImagesResponse titlesResponse;
  private String requestId;
  Context context;

  @Override
  protected ArrayList<UploadItem> doInBackground(List<ImageViewWrapper>... images) {
    return uploadImages(images);
  }

  @Override
  protected void onPostExecute(ArrayList<UploadItem> results) {
    publishResults(results);
  }

  /**
   * The logging walks the image-upload settings chain, so titlesResponse and its image upload,
   * service and settings must be non-null here.
   */
  public CloudinaryUploadTask(final Context context, final String requestId, final TitlesImagesResponse titlesResponse) {
    this.requestId = requestId;
    this.titlesResponse = titlesResponse;
    this.context = context;
    Logger.log(TAG, " UPLOAD CLOUD NAME:" + titlesResponse.getImageUpload().getImageService().getSettings().getCloudName());
    Logger.log(TAG, " PRESET NAME:" + titlesResponse.getImageUpload().getUploadPreset());
    Logger.log(TAG, " ID:" + requestId);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    Map config = new HashMap();
    config.put("cloud_name", titlesResponse.getImageUpload().getImageService().getSettings().getCloudName());
    config.put("upload_prefix", BaseApi.rewriteUrl("https://api.cloudinary.com"));
    cloudinary = new Cloudinary(config);
  }

  /**
   * Only images[0] is read. Each UploadItem is added before any work, so results match the input
   * in size and order. An item stays uploaded=false, holding just its URI, when reading or
   * uploading fails.
   */
  protected ArrayList<UploadItem> uploadImages(List<ImageViewWrapper>... images) {
    ArrayList<UploadItem> uploaded = new ArrayList<>();
    for(ImageViewWrapper image:images[0]) {
      final UploadItem uploadItem = new UploadItem();
      uploadItem.setUri(image.getUri());
      uploadItem.setUploaded(false);
      uploaded.add(uploadItem);
      // public_id is taken from the first title image whose id equals the wrapper's id. If none
      // matches, params stay empty, yet the item is still marked uploaded.
      if(image.getUri()==null) { // Existing image.
        Map params = new HashMap();
        for(TitlesImagesResponse.TitleImages ti:titlesResponse.getTitleImages()) {
          if(ti.getId()==image.getId()) {
            params.put("public_id", ti.getValue());
            break;
          }
        }
        uploadItem.setParams(params);
        uploadItem.setUploaded(true);
        continue;
      }
      InputStream iStream = null;
      try {
        iStream = context.getContentResolver().openInputStream(image.getUri());
        // The whole image is buffered in memory, both for hashing and for the upload body.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for(int read; (read = iStream.read(buffer)) != -1; ) {
          content.write(buffer, 0, read);
        }
        // one char per byte, so the id follows the image's content
        String publicId = String.format("%s/%s", requestId, HashUtils.md5(content.toString("ISO-8859-1")));
        Map params = new HashMap();
        params.put("public_id", publicId);
        // A probe carrying only the new public id. contains() relies on TitleImages equality to
        // decide whether the response already has this image; if it does, the upload is skipped.
        TitlesImagesResponse.TitleImages present = titlesResponse.new TitleImages();
        present.setValue(publicId);
        if(titlesResponse.getTitleImages().contains(present)) {
          uploadItem.setParams(params);
          uploadItem.setUploaded(true);
          continue;
        }
        try {
          Map uploadResult = cloudinary.uploader().unsignedUpload(content.toByteArray(), titlesResponse.getImageUpload().getUploadPreset(), params);
          // On success, the params become the full map returned by the upload, replacing the
          // request params.
          uploadItem.setParams(uploadResult);
          uploadItem.setUploaded(true);
        } catch (IOException e) {
          Logger.log(TAG, "IO EXCEPTION"+ e.getMessage());
        }
      } catch (FileNotFoundException fnfe) {
        Logger.log(TAG, " File not found:"+fnfe.getMessage());
      }
      catch (OutOfMemoryError outOfMemoryError) {
        Logger.log(TAG, " Our of memory:"+outOfMemoryError.getMessage());
        // Here the item is left unuploaded, and the loop moves on to the next image after a
        // garbage-collection hint.
        System.gc();
        Thread.yield();
      }
      catch (Exception e) {
        Logger.log(TAG, " Error:"+e.getMessage());
      }
      finally {
        try {
          // Any throwable from closing is ignored, so the loop continues.
          iStream.close();
        }
        catch (Throwable t) {
        }
      }
    }
    return uploaded;
  }

  protected void publishResults(ArrayList<UploadItem> results) {
    super.onPostExecute(results);
  }

  /**
   * Per-image outcome: the source URI (null for existing images), whether it counts as stored, and
   * params holding its public_id or the upload result.
   */
  public class UploadItem {
    private Uri uri;
    private boolean uploaded;
    private Map params;

    public Uri getUri() {
      return uri;
    }

    public void setUri(Uri uri) {
      this.uri = uri;
    }

    public boolean isUploaded() {
      return uploaded;
    }

    public void setUploaded(boolean uploaded) {
      this.uploaded = uploaded;
    }

    public Map getParams() {
      return params;
    }

    public void setParams(Map params) {
      this.params = params;
    }
  }
}
