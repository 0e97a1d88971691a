/*
 * Chooses the icon shown for a file in an ImageView. A static table maps lower-cased extensions to
 * drawable resources and gives placeholder icons. For Apk, Picture and Video files, a
 * FileIconLoader is asked for an icon, and it reports back through onIconLoadFinished. The
 * three-argument setIcon stores a pending mask view in a static map keyed by the image view. The
 * callback shows that mask and removes the entry.
 */
package garbage.phones.cleans.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;

import java.util.HashMap;
import java.util.Objects;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {
  // Image views whose mask view is shown once the async icon load finishes
  private static final HashMap<ImageView, ImageView> imageFrames =
    new HashMap<ImageView, ImageView>();
  /**
   * Keys are stored lower-cased, so a later duplicate extension replaces the earlier entry; "xsl"
   * and "xslx" are added twice with the same icon.
   */
  private static final HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();
  static {
    addItem(new String[] { "mp3" }, R.mipmap.file_view_music);
    addItem(new String[] { "wma", "mp4", "wmv", "mpeg", "m4v",
            "3gp", "3gpp", "3g2", "3gpp2", "asf", "wav", "mid" }, R.mipmap.file_view_downs);
    addItem(new String[] { "jpg", "jpeg", "gif", "png", "bmp", "wbmp" }, R.mipmap.file_view_photos);
    addItem(new String[] { "txt" }, R.mipmap.file_view_connections);
    addItem(new String[] { "log","xml", "ini", "lrc" ,"ppt","pptx","xsl","xslx" },
            R.mipmap.file_view_connections);
    addItem(new String[] { "doc", "docx" }, R.mipmap.file_view_connections);
    addItem(new String[] { "xsl", "xslx" }, R.mipmap.file_view_connections);
    addItem(new String[] { "pdf" }, R.mipmap.file_view_connections);
    addItem(new String[] { "zip" ,  "rar" }, R.mipmap.file_view_zips);
  }
  private static void addItem(String[] exts, int resId) {
    if (exts != null) {
      for (String ext : exts) {
        fileExtToIcons.put(ext.toLowerCase(), Integer.valueOf(resId));
      }
    }
  }
  /**
   * The lookup lower-cases too, so "PNG" gives file_view_photos, while "exe" falls back to
   * apkdefault_icon; a null ext throws NullPointerException.
   */
  public static int getFileIcon(String ext) {
    Integer iconResId = fileExtToIcons.get(ext.toLowerCase());
    if(iconResId != null) {
      return iconResId.intValue();
    } else {
      return R.mipmap.apkdefault_icon;
    }
  }
  private final FileIconLoader mIconLoader;
  /**
   * Passing this as the listener routes every finished load to onIconLoadFinished.
   */
  public FileIconHelper(Context context) {
    mIconLoader = new FileIconLoader(context, this);
  }

  public void setIcon(FileManagerInfo fileManagerInfo, ImageView imageView) {
    String path = fileManagerInfo.filePath;
    long id = fileManagerInfo.dbId;
    FileHelperUtils.FileCategory fc = FileHelperUtils.getCategoryFromPath(path);
    boolean set = false;
    mIconLoader.cancelRequest(imageView);
    // Only Apk, Picture and Video start a loader request; every other category leaves set false.
    switch (fc) {
      case Apk:
        set = mIconLoader.loadIcon(imageView, path, id, fc);
        break;
      case Picture:
      case Video:
        set = mIconLoader.loadIcon(imageView, path, id, fc);
        break;
      default:
        break;
    }
    // Glide picks the suffix-based resource when no loader request was made or loadIcon returned
    // false, and shows apkdefault_icon if loading fails.
    if (!set) {
      Glide.with(Objects.requireNonNull(MyApplication.getInstance()))
          .load(FileManangerUtils.getResourceForFileType(fileManagerInfo.fileSuffix))
          .error(R.mipmap.apkdefault_icon).into(imageView);
    }
  }

  public void setIcon(FileManagerInfo fileManagerInfo, ImageView imageView,
                      ImageView imageMaskView) {
    String path = fileManagerInfo.filePath;
    long id = fileManagerInfo.dbId;
    String ext = FileManangerUtils.getExtFromFilename(path);
    FileHelperUtils.FileCategory fc = FileHelperUtils.getCategoryFromPath(path);
    imageMaskView.setVisibility(View.GONE);
    // The extension icon is set first, so the view shows it while any load is still pending.
    imageView.setImageResource(getFileIcon(ext));
    mIconLoader.cancelRequest(imageView);
    // A mask still waiting from this view's earlier file no longer applies.
    imageFrames.remove(imageView);
    // Starting true keeps the extension icon for other categories; only a failed Apk load falls
    // back to filemsg_def_icon.
    boolean set = true;
    switch (fc) {
      case Apk:
        set = mIconLoader.loadIcon(imageView, path, id, fc);
        break;
      case Picture:
      case Video:
        boolean loaded = mIconLoader.loadIcon(imageView, path, id, fc);
        // On true the mask shows at once; on false a category placeholder is shown and the mask
        // waits for the callback.
        if (loaded) {
          imageMaskView.setVisibility(View.VISIBLE);
        } else {
          imageView.setImageResource((fc == FileHelperUtils.FileCategory.Picture) ? R.mipmap.file_view_photos
              : R.mipmap.file_view_video);
          imageFrames.put(imageView, imageMaskView);
        }
        break;
      default:
        break;
    }
    if (!set) {
      imageView.setImageResource(R.mipmap.filemsg_def_icon);
    }
  }
  @Override
  public void onIconLoadFinished(ImageView view) {
    // Views with no pending mask are ignored, and removing the entry ensures each mask is revealed
    // once.
    ImageView frame = imageFrames.get(view);
    if (frame != null) {
      frame.setVisibility(View.VISIBLE);
      imageFrames.remove(view);
    }
  }
}
