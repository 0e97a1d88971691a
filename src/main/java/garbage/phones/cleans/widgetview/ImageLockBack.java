/*
 * Keeps one process-wide list of IAppLockPassWordBack callbacks that other classes register in and
 * remove from. getAllImageBackData hands out that same live list for callers to iterate.
 */
package garbage.phones.cleans.widgetview;

import garbage.phones.cleans.lockappdata.IAppLockPassWordBack;

import java.util.ArrayList;
import java.util.List;

public class ImageLockBack {
    private final List<IAppLockPassWordBack> mArrayList = new ArrayList<>();
    /**
     * Created on the first call to getmImageLockBack and reused afterwards.
     */
    private static ImageLockBack mImageLockBack;

    private ImageLockBack() {
    }

    public static ImageLockBack getmImageLockBack() {
        if (mImageLockBack == null) {
            mImageLockBack = new ImageLockBack();
        }
        return mImageLockBack;
    }

    public List<IAppLockPassWordBack> getAllImageBackData() {
        return this.mArrayList;
    }

    public void addImageLockPassWordBack(IAppLockPassWordBack mPassWordBack) {
        if (mPassWordBack != null && mArrayList.size() > 0) {
            // A non-null callback already in the list is not added again.
            if (mArrayList.contains(mPassWordBack)) return;
        }
        mArrayList.add(mPassWordBack);
    }

    public void removeImageLockPassWordBack(IAppLockPassWordBack mPassWordBack) {
        if (mPassWordBack != null && mArrayList.size() > 0) {
            for (IAppLockPassWordBack entity : mArrayList) {
                if (entity == mPassWordBack) {
                    // Breaking right after the removal keeps the for-each iterator from advancing
                    // over the modified list, which would throw ConcurrentModificationException.
                    mArrayList.remove(mPassWordBack);
                    break;
                }
            }
        }
    }
}
