/*
 * A cached icon is shown at once; a miss is decoded on one background thread and handed back
 * through the main-looper Handler. Because list rows reuse their views, each view records the last
 * path asked of it. A finished load reaches a view only if that record still names the load's
 * path, and cancelRequest drops the record so the result is ignored. Loaded icons are cached
 * whether or not a view still wants them, while failed loads are not, so a later request tries
 * again.
 */
package garbage.phones.cleans.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads APK icons and picture or video thumbnails off the main thread and keeps the loaded ones by
 * path. The cache and the pending requests are used on the main thread only.
 */
public class FileIconLoader {
    private static final int THUMBNAIL_SIZE = 160;

    public interface IconLoadFinishListener {
        void onIconLoadFinished(ImageView view);
    }

    private final Context mContext;
    private final IconLoadFinishListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mLoadThread = Executors.newSingleThreadExecutor();
    /**
     * Without a sizeOf override LruCache counts entries, so this holds the 100 most recently used
     * icons.
     */
    private final LruCache<String, Drawable> mIconCache = new LruCache<>(100);
    // The path each view waits for; a view missing here no longer wants its load
    private final HashMap<ImageView, String> mPendingRequests = new HashMap<>();

    public FileIconLoader(Context context, IconLoadFinishListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns true when the icon was loaded before and is set at once; otherwise loads it in the
     * background, sets it later and returns false.
     */
    public boolean loadIcon(ImageView view, String path, long id, FileHelperUtils.FileCategory category) {
        Drawable icon = mIconCache.get(path);
        if (icon != null) {
            view.setImageDrawable(icon);
            return true;
        }
        // Overwrites any earlier path for a reused view, so the older load's result fails the
        // check below.
        mPendingRequests.put(view, path);
        mLoadThread.execute(() -> {
            Drawable loadedIcon = loadDrawable(path, category);
            mMainHandler.post(() -> {
                if (loadedIcon != null) {
                    mIconCache.put(path, loadedIcon);
                }
                // Skips views that were cancelled or rebound to another path while this one
                // loaded.
                if (!path.equals(mPendingRequests.get(view))) {
                    return;
                }
                mPendingRequests.remove(view);
                // On a failed load the view keeps what it shows and the listener is not called.
                if (loadedIcon != null) {
                    // Drops a fallback icon request that Glide may still deliver to this view.
                    Glide.with(mContext).clear(view);
                    view.setImageDrawable(loadedIcon);
                    mListener.onIconLoadFinished(view);
                }
            });
        });
        return false;
    }

    public void cancelRequest(ImageView view) {
        mPendingRequests.remove(view);
    }

    private Drawable loadDrawable(String path, FileHelperUtils.FileCategory category) {
        try {
            Bitmap bitmap;
            switch (category) {
                case Apk:
                    return FileManangerUtils.getApkIcon(mContext, path);
                case Picture:
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int sampleSize = 1;
                    // Doubles the sample size while both sides stay at least 160 after halving
                    // again: a 4000x3000 photo passes 2000x1500, 1000x750, 500x375 and 250x187,
                    // then stops at 16 because 125 is too narrow.
                    while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE
                            && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
                        sampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    break;
                case Video:
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    break;
                default:
                    return null;
            }
            return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
