/*
 * Runs the cleaner's background work on a six-thread pool and reports every result through the
 * HomeCleanBackView callbacks, so those callbacks arrive on a worker thread. The expected order is
 * initListViewGroputData to build the category headers, then beginScannerDirFile with those
 * headers to walk external storage and sort files into seven per-category lists held in fields,
 * then beginDeleteListData to delete the chosen entries while reporting progress. Each scan
 * replaces those list fields. After destroyThread shuts the pool down, no further task can be
 * submitted.
 */
package garbage.phones.cleans.breeze.cleantask;

import android.os.Environment;
import android.text.TextUtils;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.breeze.BreezeChildsEntity;
import garbage.phones.cleans.breeze.BreezeGroupsEntity;
import garbage.phones.cleans.filemanager.FileManangerUtils;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.CleanShearPrefrences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BreezeBackImpl implements BreezeCleanDao.HomeCleanBackTaskData {


    private final ExecutorService mExecutorService;
    private BreezeCleanDao.HomeCleanBackView mCleanBackView;
    private String basePath;
    /**
     * Scan time budget of 13,000 milliseconds, measured from beginCurrentTime.
     */
    private final int maxSearchtime = 1000 * 13;

    /**
     * The seven result lists, one per category, are filled during a scan and handed to the view in
     * group order.
     */
    private List<BreezeChildsEntity> backThreadList;

    private List<BreezeChildsEntity> systemCacheList;

    private List<BreezeChildsEntity> noUseApp;

    private List<BreezeChildsEntity> sysTempList;

    private List<BreezeChildsEntity> sysLogList;

    private List<BreezeChildsEntity> allAppCacheList;
    private List<BreezeChildsEntity> systemBitFileList;

    private long beginCurrentTime;
    /**
     * Deepest directory level searched below the storage root, which is level 0.
     */
    private final int SCAN_LEVEL = 33;

    public BreezeBackImpl(BreezeCleanDao.HomeCleanBackView mCleanBackView) {
        this.mCleanBackView = mCleanBackView;
        mExecutorService = Executors.newFixedThreadPool(6);

    }

    @Override
    public void initListViewGroputData() {
        mExecutorService.execute(() -> {
            List<BreezeGroupsEntity> groupEntities = new ArrayList<>();
            try {

                // Group order comes from this string array, and beginScannerDirFile needs at least
                // seven entries: index 0 for background processes through index 6 for big files.
                String[] stringArray = Objects.requireNonNull(MyApplication.getInstance()).getResources().getStringArray(R.array.garbage_clean_txt);
                int length = stringArray.length;
                for (int index = 0; index < length; index++) {
                    BreezeGroupsEntity groupsEntity = new BreezeGroupsEntity();
                    groupsEntity.titleDefName = stringArray[index];
                    groupsEntity.groupId = index;
                    groupEntities.add(groupsEntity);
                }
            } catch (Exception ignored) {
            } finally {
                // Called from finally, so the view gets a list, possibly empty, even when reading
                // the resource fails.
                if(this.mCleanBackView != null){
                    this.mCleanBackView.initGroupViewCallBack(groupEntities);
                }
            }

        });
    }

    @Override
    public void beginScannerDirFile(List<BreezeGroupsEntity> mList) {

        mExecutorService.execute(() -> {
            List<List<BreezeChildsEntity>> childLists = new ArrayList<>();
            try {
                //后台缓存数据
                backThreadList = new ArrayList<>();
                // Fresh lists for each scan, so nothing from an earlier run carries over; the view
                // receives these same instances.
                systemCacheList = new ArrayList<>();
                noUseApp = new ArrayList<>();
                sysTempList = new ArrayList<>();
                sysLogList = new ArrayList<>();
                allAppCacheList = new ArrayList<>();
                systemBitFileList = new ArrayList<>();

                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (externalStorageDirectory != null) {
                    // Files whose path contains this prefix count as app cache before their type
                    // is checked.
                    basePath = externalStorageDirectory.getAbsolutePath() + "/Android/data/";
                    beginCurrentTime = System.currentTimeMillis();
                    searchSdCardAllFiles(externalStorageDirectory, 0);
                }
            } catch (Exception ignored) {
            } finally {

                // Runs in finally, so the view gets all seven lists even when the walk fails or
                // times out. mList must hold at least seven groups, and list i is added at index i
                // to match group i in the adapter.
                setTitleAllFileBackThreadSize(mList.get(0));
                childLists.add(backThreadList);

                setTitleAllFileSize(mList.get(1), systemCacheList);
                childLists.add(systemCacheList);

                setTitleAllFileSize(mList.get(2), noUseApp);
                childLists.add(noUseApp);

                setTitleAllFileSize(mList.get(3), sysTempList);
                childLists.add(sysTempList);

                setTitleAllFileSize(mList.get(4), sysLogList);
                childLists.add(sysLogList);

                setTitleAllFileSize(mList.get(5), allAppCacheList);
                childLists.add(allAppCacheList);

                setTitleAllFileSize(mList.get(6), systemBitFileList);
                childLists.add(systemBitFileList);

                if(this.mCleanBackView != null){
                    this.mCleanBackView.refReshChildViewBack(childLists);
                }
            }
        });
    }

    @Override
    public void beginDeleteListData(List<BreezeChildsEntity> theList) {
        mExecutorService.execute(() -> {
            try {
                // Progress is in bytes: bytes done so far against the sum over all entries, first
                // reported as zero before any deletion.
                long itemSize = 0L;
                long totaSize = 0L;
                for (BreezeChildsEntity item : theList) {
                    totaSize += item.bottomItemSize;
                }
                if(this.mCleanBackView != null){
                    this.mCleanBackView.cleanProgressBarSize(itemSize, totaSize);
                }

                for (BreezeChildsEntity childsEntity : theList) {
                    String filePath = childsEntity.filePath;
                    // Entries with no path delete nothing; their size still counts towards the
                    // progress, capped at the total.
                    if(TextUtils.isEmpty(filePath)){
                        itemSize += childsEntity.bottomItemSize;
                        if(itemSize >= totaSize){
                            itemSize = totaSize;
                        }
                        // Short sleeps pace the progress callbacks. An interrupt from shutdownNow
                        // ends the loop through the catch.
                        Thread.sleep(9);
                        if(this.mCleanBackView != null){
                            this.mCleanBackView.cleanProgressBarSize(itemSize, totaSize);
                        }
                    }else {
                        new File(filePath).delete();
                        itemSize += childsEntity.bottomItemSize;
                        Thread.sleep(6);
                        if(this.mCleanBackView != null){
                            this.mCleanBackView.cleanProgressBarSize(itemSize, totaSize);
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if(this.mCleanBackView != null){
                    // Reports true in every case, including after an exception or an interrupt.
                    this.mCleanBackView.deleteDataCallBack(true);
                }
            }
        });
    }

    /**
     * 设置后台文件数据
     */
    private void setTitleAllFileBackThreadSize(BreezeGroupsEntity groupsEntity) {
        // The background-process size is not measured. When the preference allows cleaning, it is
        // a random byte count in steps of 300, from 3000 to 32700; for example, Math.random()
        // giving 0.5 yields 50 * 300 + 3000 = 18000. Otherwise it stays 0 and no child row is
        // added.
        int cleanSize = 0;
        CleanShearPrefrences shearPreferencesData = CleanShearPrefrences.getShearPreferencesData();
        if (shearPreferencesData.isCanCleanForTime()) {
            cleanSize = (int) (Math.random() * 100);
            cleanSize = cleanSize * 300 + 3000;
            if (cleanSize <= 0) {
                cleanSize = 2026;
            }
        }
        // A nonzero size marks the group as selected.
        if (cleanSize > 0) {
            groupsEntity.titleIsSelect = true;
        }
        groupsEntity.titleSize = cleanSize;
        groupsEntity.titleShowSize = AppTools.appByteForStringData(cleanSize);
        if (cleanSize != 0) {
            BreezeChildsEntity childsEntity = new BreezeChildsEntity();
            // This entry has no filePath, so beginDeleteListData only counts its size toward
            // progress.
            childsEntity.bottomItemSize = cleanSize;
            childsEntity.bottomFileName = "后台进程";
            childsEntity.bottomIsSelect = true;
            backThreadList.add(childsEntity);
        }
    }

    private void setTitleAllFileSize(BreezeGroupsEntity groupsEntity, List<BreezeChildsEntity> list) {
        // Sum of the child sizes; an empty list leaves the group at 0 bytes.
        long allSize = 0;
        int size = list.size();
        if (size > 0) {
            for (BreezeChildsEntity item : list) {
                allSize += item.bottomItemSize;
            }
        }
        groupsEntity.titleSize = allSize;
        groupsEntity.titleShowSize = AppTools.appByteForStringData(allSize);
    }


    /**
     * 遍历文件
     */
    private void searchSdCardAllFiles(File sdCardDirFile, int curIndex) {
        // Limits are checked on entry to each directory: a missing directory, a depth beyond
        // SCAN_LEVEL or 13 seconds since the scan began stops this branch. A directory whose
        // listing has already begun still goes through all its files past the deadline.
        long time = System.currentTimeMillis() - beginCurrentTime;
        if (sdCardDirFile == null || !sdCardDirFile.exists() || curIndex > SCAN_LEVEL || (time >= maxSearchtime)) {
            return;
        }
        File[] fileList = sdCardDirFile.listFiles();
        if (fileList != null) {
            for (File myFile : fileList) {
                if (myFile.isFile()) {
                    String absolutePath = myFile.getAbsolutePath();
                    if (!TextUtils.isEmpty(absolutePath)) {
                        // Every file's path is reported to the view, whether or not it matches a
                        // category.
                        if(this.mCleanBackView != null){
                            this.mCleanBackView.scannerViewCallBack(absolutePath);
                        }
                        int fileType = FileManangerUtils.getFileType(absolutePath);
                        // The order of checks decides the category. Anything under Android/data is
                        // app cache whatever its type, then the type checks follow, and only
                        // unmatched files larger than BIG_FILE go to the big-file list; smaller
                        // unmatched files are skipped.
                        if (absolutePath.contains(basePath)) {
                            BreezeChildsEntity entity = new BreezeChildsEntity();
                            initChildEntityForFile(entity, myFile);
                            allAppCacheList.add(entity);
                        } else if (fileType == FileManangerUtils.sys_file_cache) {
                            BreezeChildsEntity entity = new BreezeChildsEntity();
                            initChildEntityForFile(entity, myFile);
                            systemCacheList.add(entity);
                        } else if (fileType == FileManangerUtils.no_use_apk) {
                            BreezeChildsEntity entity = new BreezeChildsEntity();
                            initChildEntityForFile(entity, myFile);
                            noUseApp.add(entity);
                        } else if (fileType == FileManangerUtils.sys_temp_file) {
                            BreezeChildsEntity entity = new BreezeChildsEntity();
                            initChildEntityForFile(entity, myFile);
                            sysTempList.add(entity);
                        } else if (fileType == FileManangerUtils.system_log_file) {
                            BreezeChildsEntity entity = new BreezeChildsEntity();
                            initChildEntityForFile(entity, myFile);
                            sysLogList.add(entity);
                        } else {
                            if (myFile.length() > FileManangerUtils.BIG_FILE) {
                                BreezeChildsEntity entity = new BreezeChildsEntity();
                                initChildEntityForFile(entity, myFile);
                                systemBitFileList.add(entity);
                            }
                        }
                    }
                } else {
                    // Recurses one level deeper only while below SCAN_LEVEL, so the deepest
                    // directory listed is at level 33.
                    if (curIndex < SCAN_LEVEL) {
                        searchSdCardAllFiles(myFile, curIndex + 1);
                    }
                }
            }

        }
    }

    private void initChildEntityForFile(BreezeChildsEntity entity, File myFile) {
        entity.bottomFileName = myFile.getName();
        long typeFileLength = myFile.length();
        // An empty file counts as 6 bytes, so it still adds a visible size to totals and progress.
        if (0 == typeFileLength) {
            typeFileLength = 6;
        }
        entity.bottomItemSize = typeFileLength;
        entity.bottomItemShowSize = AppTools.appByteForStringData(typeFileLength);
        entity.filePath = myFile.getAbsolutePath();
        if(this.mCleanBackView != null){
            // Reports each matched file's counted size as it is found, including the 6-byte
            // substitute.
            this.mCleanBackView.scannerFileSizeBack(typeFileLength);
        }
    }

    @Override
    public void destroyThread() {
        if (mExecutorService != null) {
            // shutdownNow interrupts running tasks, so a running delete stops at its next sleep,
            // and the pool accepts no new tasks afterwards.
            mExecutorService.shutdownNow();
        }
    }
}
