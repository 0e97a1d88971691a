/*
 * Loads media-store listings on a fixed pool of six threads and reports results through the
 * IFileManagerCallBack given to the constructor. Results arrive on a pool thread, except in one
 * case: a null URI passed to scannerFileClassMsgForUri is answered on the caller's thread.
 * scannerFileInitData gives totals and up to ten sample paths for images, videos and audio.
 * scannerFileClassMsgForUri pages through one category and, via reLoadListAndCallBack, turns the
 * rows into day headers and file items with per-day size totals. The paging counters and the date
 * formatters are shared by all tasks and are guarded by locks.
 */
package garbage.phones.cleans.filemanager;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.tools.AppTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileManagerCallBack {

    private final IFileManagerCallBack mIFileManagerCallBack;
    private final ExecutorService mExecutorService;
    /**
     * SimpleDateFormat is not thread-safe, so every use of these three happens inside synchronized
     * (formatter), including uses of formatterThree. formatter gives the day-header text,
     * formatterTwo the HH:mm time on each item, and formatterThree the yyyy-MM-dd date on audio
     * samples.
     */
    private final SimpleDateFormat formatter;
    private final SimpleDateFormat formatterTwo;
    private final SimpleDateFormat formatterThree;

    public FileManagerCallBack(IFileManagerCallBack iFileManagerCallBack) {
        mIFileManagerCallBack = iFileManagerCallBack;
        // With six threads several scans and a delete can run at once, so callbacks may arrive in
        // a different order from the requests.
        mExecutorService = Executors.newFixedThreadPool(6);

        formatter = new SimpleDateFormat("yyyy年MM月dd日");
        formatterTwo = new SimpleDateFormat("HH:mm");
        formatterThree = new SimpleDateFormat("yyyy-MM-dd");
    }


    public void scannerFileInitData() {
        // The callback is made in finally, so it still fires if the resolver is null and the task
        // returns early, or if a query throws; the counts and lists then hold whatever was
        // gathered, zero and empty at worst.
        mExecutorService.execute(() -> {
            List<FragmentFileBean> resultImage = new ArrayList<>();
            List<FragmentFileBean> resultVideo = new ArrayList<>();
            List<FragmentFileBean> resultAudio = new ArrayList<>();
            int imageCount = 0;
            int videoCount = 0;
            int audioCount = 0;
            try {
                ContentResolver contentResolver = Objects.requireNonNull(MyApplication.getInstance()).getContentResolver();
                if (contentResolver == null) {
                    return;
                }
                final String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
                Cursor cursor = contentResolver.query(getUriByCateoryData(AppTools.SHOWTYPE_IMAGE), columns, null, null, null);
                if (cursor != null) {
                    // The count is the full number of rows, while the list stops after ten rows
                    // with a non-empty DATA path; a store with 250 images reports 250 and at most
                    // ten paths, and rows skipped for an empty path do not count toward the ten.
                    imageCount = cursor.getCount();
                    if (imageCount > 0) {
                        int j = 0;
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(1);
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            FragmentFileBean fragmentFileBean = new FragmentFileBean();
                            fragmentFileBean.filePath = filePath;
                            resultImage.add(fragmentFileBean);
                            j++;
                            if (j >= 10) {
                                break;
                            }
                        }
                    }
                    cursor.close();
                }
                cursor = contentResolver.query(getUriByCateoryData(AppTools.SHOWTYPE_VIDEO), columns, null, null, null);
                if (cursor != null) {
                    videoCount = cursor.getCount();
                    if (videoCount > 0) {
                        int j = 0;
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(1);
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            FragmentFileBean fragmentFileBean = new FragmentFileBean();
                            fragmentFileBean.filePath = filePath;
                            resultVideo.add(fragmentFileBean);
                            j++;
                            if (j >= 10) {
                                break;
                            }
                        }
                    }
                    cursor.close();
                }
                // Audio samples also need size, date and name, so this query asks for five
                // columns; index 1 is DATA and index 4 is DISPLAY_NAME.
                final String[] columnsFile = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME};
                cursor = contentResolver.query(getUriByCateoryData(AppTools.SHOWTYPE_VOICE), columnsFile, null, null, null);
                if (cursor != null) {
                    audioCount = cursor.getCount();
                    if (audioCount > 0) {
                        int j = 0;
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(1);
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            FragmentFileBean fragmentFileBean = new FragmentFileBean();
                            fragmentFileBean.filePath = filePath;

                            File file = new File(filePath);
                            fragmentFileBean.fileName = cursor.getString(4);
                            if (TextUtils.isEmpty(fragmentFileBean.fileName)) {
                                fragmentFileBean.fileName = FileManangerUtils.getNameFromFilepath(fragmentFileBean.filePath);
                            }
                            // The shown size comes from the file on disk rather than the SIZE
                            // column; File.length() returns 0 for a missing file.
                            fragmentFileBean.showFileSize = AppTools.appByteForStringData(file.length());
                            synchronized (formatter) {
                                // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to give
                                // the milliseconds that SimpleDateFormat expects; for example, 60
                                // becomes 60000.
                                fragmentFileBean.fileUpdateTime = formatterThree.format(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L);
                            }
                            resultAudio.add(fragmentFileBean);
                            j++;
                            if (j >= 10) {
                                break;
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // 查询失败时仍返回已取得的数据
            } finally {
                if (mIFileManagerCallBack != null) {
                    mIFileManagerCallBack.fileScannerRecylcleListDataCallBack(imageCount, videoCount, audioCount, resultImage, resultVideo, resultAudio);
                }
            }
        });
    }

    /**
     * 根据分类获得URI
     */
    public Uri getUriByCateoryData(int cateory) {
        // Images, audio and video each map to their own external collection, while file, APK,
        // download and zip share the general Files collection, so any narrowing for those must
        // come from the query's selection; any other category yields null.
        Uri fileUri = null;
        switch (cateory) {
            case AppTools.SHOWTYPE_IMAGE:
                fileUri = MediaStore.Images.Media.getContentUri("external");
                break;
            case AppTools.SHOWTYPE_VOICE:
                fileUri = MediaStore.Audio.Media.getContentUri("external");
                break;
            case AppTools.SHOWTYPE_VIDEO:
                fileUri = MediaStore.Video.Media.getContentUri("external");
                break;
            case AppTools.SHOWTYPE_FILE:
            case AppTools.SHOWTYPE_APK:
            case AppTools.SHOWTYPE_DOWNLOAD:
            case AppTools.SHOWTYPE_ZIP:
                fileUri = MediaStore.Files.getContentUri("external");
                break;
        }
        return fileUri;
    }


    /**
     * Paging state is shared by all calls on this instance. A non-scroll request resets pageIndex
     * to 1 and reads offset 0; each scroll request reads offset pageIndex*30 and then increments
     * it. A first load followed by two scrolls therefore reads rows 0–29, 30–59 and 60–89.
     */
    private final int pageSize = 30;
    private int pageIndex = 1;

    /**
     * 根据分类查询图片、音乐、视频、文档、压缩。apk文件
     */
    public void scannerFileClassMsgForUri(Uri categoryUri, int categoryValue, boolean isScroll) {
        // A null URI is answered at once on the calling thread with a null list rather than an
        // empty one, and the page counters are left unchanged.
        if (categoryUri == null) {
            if (mIFileManagerCallBack != null) {
                mIFileManagerCallBack.fileScannerClassManagerListCallBack(null, isScroll);
            }
            return;
        }
        mExecutorService.execute(() -> {
            List<FileManagerInfo> results = new ArrayList<>();
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = Objects.requireNonNull(MyApplication.getInstance()).getContentResolver();
                if (contentResolver == null) {
                    return;
                }
                final String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME};
                String orderBy = MediaStore.Files.FileColumns._ID + " desc ";
                int selectionIndex = 0;
                // Requests run on several pool threads, so each takes its page alone.
                synchronized (this) {
                    if (isScroll) {
                        selectionIndex = pageIndex * pageSize;
                        pageIndex++;
                    } else {
                        pageIndex = 1;
                    }
                }
                // The offset and page size are appended to the sort order; a first scroll gives
                // "_ID desc  limit  30,30". Rows are thus paged by descending _ID before the
                // in-memory sort by ModifiedDate.
                orderBy = orderBy + " limit  " + selectionIndex + "," + pageSize;
                cursor = contentResolver.query(categoryUri, columns, FileManangerUtils.getBuildSelection(categoryValue), null, orderBy);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String filePath = cursor.getString(1);
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }
                            File file = new File(filePath);
                            // Directory rows are skipped, so a full page of 30 rows can still
                            // yield fewer than 30 items.
                            if (file.isDirectory()) {
                                continue;
                            }
                            FileManagerInfo fileManagerInfo = new FileManagerInfo();
                            fileManagerInfo.fileDisplayName = cursor.getString(4);
                            fileManagerInfo.isMainItemFile = true;
                            fileManagerInfo.fileUri = categoryUri;
                            fileManagerInfo.filePath = filePath;
                            fileManagerInfo.dbId = cursor.getLong(0);
                            if (TextUtils.isEmpty(fileManagerInfo.fileDisplayName)) {
                                fileManagerInfo.fileName = FileManangerUtils.getNameFromFilepath(fileManagerInfo.filePath);
                                fileManagerInfo.fileDisplayName = fileManagerInfo.fileName;
                            } else {
                                fileManagerInfo.fileName = fileManagerInfo.fileDisplayName;
                            }
                            // This SIZE value, not the on-disk length, is what
                            // reLoadListAndCallBack sums into each header.
                            fileManagerInfo.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                            // ModifiedDate keeps the raw cursor value in seconds; in this class
                            // only the comparator reads it.
                            fileManagerInfo.ModifiedDate = cursor.getLong(3);
                            long lasModifiedTime = file.lastModified();
                            // Headers group by the file's lastModified day, while the sort uses
                            // ModifiedDate from the cursor. A new header starts whenever the text
                            // differs from the previous item, so a day forms one group only if the
                            // sort keeps its files adjacent.
                            // The formatters are shared by the pool threads.
                            synchronized (formatter) {
                                fileManagerInfo.showTitltTimeText = formatter.format(lasModifiedTime);
                                fileManagerInfo.recycleViewType = AppTools.IMAGEFILEADAPTERCONTENTTYPE;
                                fileManagerInfo.fileUpdateTime = formatterTwo.format(lasModifiedTime);
                            }
                            FileManangerUtils.setFileInfo(file, fileManagerInfo.filePath, fileManagerInfo);
                            results.add(fileManagerInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // 查询失败时仍返回已取得的数据
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (mIFileManagerCallBack != null) {
                    // Only non-empty results go through reLoadListAndCallBack, so an empty page
                    // yields an empty list with no headers. Rows collected before an exception are
                    // still grouped and reported.
                    if (results.size() > 0) {
                        mIFileManagerCallBack.fileScannerClassManagerListCallBack(reLoadListAndCallBack(results), isScroll);
                    } else {
                        mIFileManagerCallBack.fileScannerClassManagerListCallBack(results, isScroll);
                    }
                }
            }
        });
    }


    /**
     * Sorts the page in place, newest ModifiedDate first, then builds a new list that puts a title
     * item before each run of items sharing the same day text; each item's showContentType is the
     * 1-based number of its run. Totals are filled by walking the reversed list, where every title
     * follows its own items, summing item sizes into the title and resetting. For [T1, a 10, b 20,
     * T2, c 5] the walk sees c, T2, b, a, T1, giving T2 a total of 5 and T1 a total of 30.
     */
    private List<FileManagerInfo> reLoadListAndCallBack(List<FileManagerInfo> results) {
        List<FileManagerInfo> resultsCopy = new ArrayList<>();
        Collections.sort(results, comparator);

        // This sentinel never matches formatter output, so the first item opens a group.
        String time = "0Temp";
        int showTitleData = 0;
        FileManagerInfo fileManagerInfoTitle;
        for (FileManagerInfo fileManagerInfo : results) {
            String timelastMode = fileManagerInfo.showTitltTimeText;
            if (!time.equals(timelastMode)) {
                showTitleData++;
                time = timelastMode;
                fileManagerInfoTitle = new FileManagerInfo();
                fileManagerInfoTitle.recycleViewType = AppTools.IMAGEFILEADAPTERTITLETYPE;
                fileManagerInfoTitle.showTitltTimeText = timelastMode;
                resultsCopy.add(fileManagerInfoTitle);
            }
            fileManagerInfo.showContentType = showTitleData;
            resultsCopy.add(fileManagerInfo);
        }

        Collections.reverse(resultsCopy);
        long everySumSize = 0L;


        for (FileManagerInfo fileManagerInfo : resultsCopy) {
            if (fileManagerInfo.recycleViewType == AppTools.IMAGEFILEADAPTERCONTENTTYPE) {
                everySumSize = everySumSize + fileManagerInfo.fileSize;
            } else if (AppTools.IMAGEFILEADAPTERTITLETYPE == fileManagerInfo.recycleViewType) {
                // A group whose sizes sum to zero or less is given 3 before formatting, so its
                // header never shows zero.
                if (everySumSize <= 0) {
                    everySumSize = 3;
                }
                fileManagerInfo.fileShowSizeText = AppTools.appByteForStringData(everySumSize);
                everySumSize = 0L;
            }
        }
        // The second reverse restores the header-first order built in the first loop.
        Collections.reverse(resultsCopy);
        return resultsCopy;
    }

    /**
     * 按ModifiedDate倒序排列
     */
    Comparator<FileManagerInfo> comparator = (lhs, rhs) -> Long.compare(rhs.ModifiedDate, lhs.ModifiedDate);


    /**
     * 删除数据的时候根据相对应的数据类型
     */
    public void onDeleteSelectDataForFilePathList(List<FileManagerInfo> results) {
        // The list is read later on a pool thread, so the caller should not change it until
        // deleteDataCallBack arrives.
        mExecutorService.execute(() -> {
            // A thrown exception or a file that is still there after delete() clears this.
            boolean isSuccess = true;
            try {
                if (results != null && results.size() > 0) {
                    for (FileManagerInfo fileManagerInfo : results) {
                        String filePath = fileManagerInfo.filePath;
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        File file = new File(filePath);
                        // A false result from delete() counts as failure only while the file still
                        // exists, so an entry whose file was already gone counts as deleted.
                        if (!file.delete() && file.exists()) {
                            isSuccess = false;
                        }
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
            } finally {
                // Media-store rows are removed for every entry whose file is gone, even after an
                // exception. Entries with an empty path are ignored inside deleteSystemImageDb.
                if (results != null) {
                    for (FileManagerInfo fileManagerInfo : results) {
                        if (TextUtils.isEmpty(fileManagerInfo.filePath) || !new File(fileManagerInfo.filePath).exists()) {
                            deleteSystemImageDb(fileManagerInfo.fileUri, fileManagerInfo.filePath);
                        }
                    }
                }
                if (mIFileManagerCallBack != null) {
                    mIFileManagerCallBack.deleteDataCallBack(isSuccess);
                }
            }
        });
    }

    /**
     * 删除媒体库里对应的记录并通知媒体扫描
     */
    public void deleteSystemImageDb(Uri uriPath, String photoPath) {
        // Removes the rows of uriPath whose DATA equals the path exactly, then broadcasts a scan
        // request for that path. Any exception is printed and not rethrown, so callers see no
        // failure from this step.
        try {
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }
            String columnMedia = MediaStore.MediaColumns.DATA;
            String where = columnMedia + "=?";
            ContentResolver cr = Objects.requireNonNull(MyApplication.getInstance()).getContentResolver();
            cr.delete(uriPath, where, new String[]{photoPath});
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(photoPath)));
            Objects.requireNonNull(MyApplication.getInstance()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
