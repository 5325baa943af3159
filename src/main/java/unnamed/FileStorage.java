/*
 * Keeps guide data, saved responses and one background image as private files in the app's files
 * directory. Guides use a "_guide_" prefix; backgrounds use "_background_" plus an id in which
 * each "/" becomes "::". Responses use the caller's key as the file name. IOExceptions are printed
 * rather than thrown, so loads return null when a file is missing or unreadable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The guides file storage and cache.
 */
public class FileStorage {

    private static final String TAG = FileStorage.class.getSimpleName();

    private Context context;

  public FileStorage(Context context) {
    this.context = context;
  }

  /**
   * Every stored background is deleted first, so at most one "_background_" file remains once this
   * one is written.
   */
  public void saveBackground(Bitmap bitmap, String backgroundImageId) {
      deleteBackgrounds();
      String key = "_background_" + toFileKey(backgroundImageId);
      Logger.log(TAG, "saving file: " + bitmap + " to " + key);
      FileOutputStream outputStream = null;
      try {
          outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          try {
              if (outputStream != null) {
                  outputStream.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
  }

  /**
   * Builds the same path that saveBackground writes to; the file may not exist yet, which
   * hasBackground checks.
   */
  public String getBackgroundPath(String backgroundImageId) {
    String filename = "_background_" + toFileKey(backgroundImageId);
    return context.getFilesDir() + File.separator + filename;
  }

  private void deleteBackgrounds() {
    Logger.log(TAG, "deleting all saved background images");
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File file, String name) {
        return name.startsWith("_background_");
      }
    };
    // list() returns names relative to the files directory, hence the prefix added before each
    // delete.
    String[] list = context.getFilesDir().list(filter);
    String prefix = context.getFilesDir() + File.separator;
    for (String item : list) {
      File file = new File(prefix + item);
      boolean deleted = file.delete();
      Logger.log(TAG, String.format("deleted [%s]: %b", item, deleted));
    }
  }

  public boolean hasBackground(String backgroundImageId) {
    String filename = "_background_" + toFileKey(backgroundImageId);
    String path = context.getFilesDir() + File.separator + filename;
    File file = new File(path);
    boolean exists = file.exists();
    Logger.log(TAG, String.format("file exists [%s, %b]", filename, exists));

    return exists;
  }

  /**
   * The key is used as given, without the toFileKey mapping that hasGuide applies. The JSON is
   * written with the platform default charset.
   */
  public void saveGuide(String guideKey, String json) {
    String filename = "_guide_" + guideKey;
    Logger.log(TAG, "writing data to: " + filename);
    try (FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
      outputStream.write(json.getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String loadGuide(String guideKey) {
      String filename = "_guide_" + guideKey;
      Logger.log(TAG, "trying to load: " + filename);
      String content = null;
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename)))) {
          StringBuilder sb = new StringBuilder("");
          String line;
          // readLine drops line terminators, so a multi-line file comes back joined into one line.
          while ((line = reader.readLine()) != null) {
              sb.append(line);
          }
          content = sb.toString();
          Logger.log(TAG, "loaded guide: " + content);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return content;
  }

  public void deleteGuides() {
    Logger.log(TAG, "deleting all saved guide files");
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File file, String name)
      {
        return name.startsWith("_guide_");
      }
    };
    String[] list = context.getFilesDir().list(filter);
    String prefix = context.getFilesDir() + File.separator;
    for (String item : list) {
      File file = new File(prefix + item);
      boolean deleted = file.delete();
      Logger.log(TAG, String.format("deleted [%s]: %b", item, deleted));
    }
  }

  public void saveResponse(String json, String key) {
    Logger.log(TAG, "saving response to " + key);
    // The key becomes the file name directly, and openFileOutput rejects names containing a path
    // separator.
    try (FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE)) {
      outputStream.write(json.getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String loadResponse(String key) {
      Logger.log(TAG, "trying to load: " + key);
      String content = null;
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(key)))) {
          StringBuilder sb = new StringBuilder("");
          String line;
          while ((line = reader.readLine()) != null) {
              sb.append(line);
          }
          content = sb.toString();
          Logger.log(TAG, "response loaded: " + content);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return content;
  }

    /**
     * Looks up "_guide_" plus the mapped key; for example, key "a/b" is checked as "_guide_a::b".
     */
    public boolean hasGuide(String key) {
      String filename = "_guide_" + toFileKey(key);
      String path = context.getFilesDir() + File.separator + filename;
      File file = new File(path);
      boolean exists = file.exists();
      Logger.log(TAG, String.format("file exists [%s, %b]", filename, exists));

      return exists;
    }

    /**
     * Replaces each "/" with "::" so that an id forms a single file name. A null id stays null,
     * and concatenation then turns it into the text "null".
     */
    private String toFileKey(String id) {
        return id != null ? id.replaceAll("/", "::") : null;
    }
}
