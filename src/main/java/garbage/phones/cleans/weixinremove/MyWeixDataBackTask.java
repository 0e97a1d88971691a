/*
 * Scans chat-app storage folders on a fixed six-thread pool, sizes or lists the files it finds,
 * and deletes paths on request. Results go back through the IWeiXinViewBack callback, on a pool
 * thread. The summary scan builds one entity per category, each with its path list and total size.
 * The per-type loader walks type-specific folders, filters the files by media type, then sorts
 * them newest first into day groups. Each group gets a header row carrying the group's total size.
 * The two date formatters are shared by all pool tasks and are used only under a lock.
 */
package garbage.phones.cleans.weixinremove;

import android.text.TextUtils;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.filemanager.MediaFile;
import garbage.phones.cleans.tools.AllFilePathUtils;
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

public class MyWeixDataBackTask {


    /**
     * The callback may be null; every task checks for null before reporting, so work still runs
     * with no listener.
     */
    private final IWeiXinViewBack mIWeiXinViewBack;
    private final ExecutorService mExecutorService;
    private final SimpleDateFormat formatter, twoSimpleData;


    public MyWeixDataBackTask(IWeiXinViewBack callBack) {
        this.mIWeiXinViewBack = callBack;
        // With six threads, separate requests can run at once and finish in any order, so a caller
        // cannot assume replies arrive in request order.
        this.mExecutorService = Executors.newFixedThreadPool(6);
        this.formatter = new SimpleDateFormat("yyyy年MM月dd日");
        this.twoSimpleData = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    }


    /**
     * The results go into two lists. titleDataList holds five size entities in a fixed order, and
     * titleTempList holds the icon and label rows.
     */
    public void WeiXinNoWorryCleanData() {
        mExecutorService.execute(() -> {
            List<MyFilesEntity> titleTempList = new ArrayList<>(), titleDataList = new ArrayList<>();
            try {

                // Each 32-character subfolder name under the base path is used twice: once under
                // that base and once as a sns folder under the second base.
                List<String> getWxBadPathTxtData = getFriendFileName(AllFilePathUtils.WXLAJBASENAME);
                ArrayList<String> temPathList = new ArrayList<>();
                if (getWxBadPathTxtData.size() > 0) {
                    for (String itemPath : getWxBadPathTxtData) {
                        searchFileForPath(AllFilePathUtils.WXLAJBASENAME + itemPath, temPathList);
                    }

                    for (String itemPath : getWxBadPathTxtData) {
                        searchFileForPath(AllFilePathUtils.FRIENDCACHEFILE + "/" + itemPath + "/sns", temPathList);
                    }

                }

                // The order of these five adds is the category order the callback receives.
                // Reordering them would mismatch them against the labels built below.
                titleDataList.add(titleDataCallBack(temPathList));
                ArrayList<String> filePathList = new ArrayList<>();
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE1, filePathList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE7, filePathList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE2, filePathList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE9, filePathList);
                titleDataList.add(titleDataCallBack(filePathList));
                ArrayList<String> trashFileList = new ArrayList<>();
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE3, trashFileList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE4, trashFileList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE6, trashFileList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE11, trashFileList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE12, trashFileList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE13, trashFileList);
                titleDataList.add(titleDataCallBack(trashFileList));

                ArrayList<String> otherFilesList = new ArrayList<>();
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE10, otherFilesList);
                searchFileForPath(AllFilePathUtils.WEIXINLAJIFILE5, otherFilesList);
                titleDataList.add(titleDataCallBack(otherFilesList));
                ArrayList<String> qqFilesList = new ArrayList<>();
                searchFileForPath(AllFilePathUtils.QQLAJONE, qqFilesList);
                searchFileForPath(AllFilePathUtils.QQLAJTWO, qqFilesList);
                titleDataList.add(titleDataCallBack(qqFilesList));


                String[] deatilTextArray = Objects.requireNonNull(MyApplication.getInstance()).getResources().getStringArray(R.array.weixin_res_text_array);
                int[] imageIcoArray = {R.mipmap.wexin_icon_photo, R.mipmap.wexin_icon_videos, R.mipmap.wexin_icon_musics, R.mipmap.wexin_icon_files, R.mipmap.wexin_icon_emj};
                // The labels and the five icons are matched by index, so the string array may hold
                // at most five entries. A longer array throws here, and the catch leaves
                // titleTempList only partly filled.
                for (int i = 0, length = deatilTextArray.length; i < length; i++) {
                    MyFilesEntity myFilesEntity = new MyFilesEntity();
                    myFilesEntity.topIcon = imageIcoArray[i];
                    myFilesEntity.itemDetailText = deatilTextArray[i];
                    titleTempList.add(myFilesEntity);
                }

            } catch (Exception ignored) {
            } finally {
                // The finally block runs on success and on failure, so the listener always gets
                // both lists, even partial or empty ones.
                if (null != mIWeiXinViewBack) {
                    mIWeiXinViewBack.updateWxTitleDataBck(titleDataList, titleTempList);
                }
            }
        });
    }


    /**
     * The delete is best-effort, and each delete's boolean result is ignored. The try wraps the
     * whole loop, so an exception on one entity stops the remaining entities. The completion
     * callback still fires from finally.
     */
    public void beginCleanWeXtitleData(List<MyFilesEntity> titleDataList) {
        mExecutorService.execute(() -> {
            try {
                for (MyFilesEntity entity : titleDataList) {
                    List<String> fileItemPathList = entity.fileItemPathList;
                    if (fileItemPathList.size() > 0) {
                        for (String itemPath : fileItemPathList) {
                            if (TextUtils.isEmpty(itemPath)) continue;

                            File fileItem = new File(itemPath);
                            if (fileItem.exists()) {
                                fileItem.delete();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != mIWeiXinViewBack) {
                    mIWeiXinViewBack.cleanWeiXinTitleDataBack();
                }
            }
        });
    }


    /**
     * isDeleteFile ends up holding only the last non-empty path's delete result. For example, with
     * ["a", "b"], if a is deleted and b fails, the callback gets false. A null or empty list
     * reports false.
     */
    public void deleteOhterFileListForPath(List<String> fileList) {
        mExecutorService.execute(() -> {
            boolean isDeleteFile = false;
            try {
                if (null != fileList && fileList.size() > 0) {
                    for (String path : fileList) {
                        if (TextUtils.isEmpty(path)) continue;

                        // This calls delete without first checking that the path exists. A missing
                        // file returns false rather than throwing.
                        isDeleteFile = new File(path).delete();
                    }
                }

            } catch (Exception ignored) {
            } finally {
                if (null != mIWeiXinViewBack) {
                    mIWeiXinViewBack.deleteDataCallBack(isDeleteFile);
                }
            }
        });
    }


    /*
     * Loads files by type: 0/1 images and videos, 2 voice, 4 emoji, others received files
     * */
    public void loadWxOtherFileData(int fileTypeForPosition) {
        // The file-type code chooses both the folders to scan and the filter applied later. Every
        // value that is not image, video, voice or emoji falls to the last branch.
        if (AppTools.SHOWTYPE_IMAGE == fileTypeForPosition || AppTools.SHOWTYPE_VIDEO == fileTypeForPosition) {

            mExecutorService.execute(() -> {
                List<File> fileImageList = new ArrayList<>();
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINIMAGEANDVIDEOFILE, fileImageList);
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINIMAGEANDVIDEOTWOPATH, fileImageList);
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINIMAGEPATH, fileImageList);
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINIMAGEPATHTWO, fileImageList);
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.QQIMAGEANDVIDEOTWOPATH, fileImageList);

                if (fileImageList.size() > 0) {
                    backWxinXinOtherData(fileImageList, fileTypeForPosition);
                } else {
                    if (null != mIWeiXinViewBack) {
                        // An empty scan reports null. A scan that finds files which the filter
                        // then rejects reports an empty list from backWxinXinOtherData instead, so
                        // listeners must handle both.
                        mIWeiXinViewBack.wxOtherFileCallBackData(null);
                    }
                }
            });

        } else if (AppTools.SHOWTYPE_VOICE == fileTypeForPosition) {

            mExecutorService.execute(() -> {
                List<String> getWxBadPathTxtData = getFriendFileName(AllFilePathUtils.WXLAJBASENAME);
                List<File> fileImageList = new ArrayList<>();
                if (getWxBadPathTxtData.size() > 0) {
                    for (String itemPath : getWxBadPathTxtData) {
                        // Voice files come from the voice2 folder of every 32-character subfolder,
                        // under each of the two base paths.
                        searchWeiXinImageAndVideoListFile(AllFilePathUtils.WXLAJBASENAME + itemPath + "/voice2", fileImageList);
                    }
                }
                List<String> getWxTwoDataFile = getFriendFileName(AllFilePathUtils.WXLAJTOWBASENAME);
                // No size check is needed here, because getFriendFileName returns an empty list,
                // never null, and the loop simply runs zero times.
                for (String item : getWxTwoDataFile) {
                    searchWeiXinImageAndVideoListFile(AllFilePathUtils.WXLAJTOWBASENAME + item + "/voice2", fileImageList);
                }

                if (fileImageList.size() > 0) {
                    backWxinXinOtherData(fileImageList, fileTypeForPosition);
                } else {
                    if (null != mIWeiXinViewBack) {
                        mIWeiXinViewBack.wxOtherFileCallBackData(null);
                    }
                }
            });
        } else if (AppTools.SHOWTYPE_EMOJE == fileTypeForPosition) {

            mExecutorService.execute(() -> {
                List<String> getWxBadPathTxtData = getFriendFileName(AllFilePathUtils.WXLAJBASENAME);
                List<File> fileImageList = new ArrayList<>();
                if (getWxBadPathTxtData.size() > 0) {
                    for (String itemPath : getWxBadPathTxtData) {
                        // Emoji files come only from the first base path's 32-character
                        // subfolders.
                        searchWeiXinImageAndVideoListFile(AllFilePathUtils.WXLAJBASENAME + itemPath + "/emoji", fileImageList);
                    }
                }

                if (fileImageList.size() > 0) {
                    backWxinXinOtherData(fileImageList, fileTypeForPosition);
                } else {
                    if (null != mIWeiXinViewBack) {
                        mIWeiXinViewBack.wxOtherFileCallBackData(null);
                    }
                }

            });
        } else {

            mExecutorService.execute(() -> {
                List<File> fileImageList = new ArrayList<>();
                // Received files are scanned from two roots into one list. A file present under
                // both roots would be listed twice.
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINJIESHOUFILE, fileImageList);
                searchWeiXinImageAndVideoListFile(AllFilePathUtils.WEIXINJIESHOUFILE2, fileImageList);
                if (fileImageList.size() > 0) {
                    backWxinXinOtherData(fileImageList, fileTypeForPosition);
                } else {
                    if (null != mIWeiXinViewBack) {
                        mIWeiXinViewBack.wxOtherFileCallBackData(null);
                    }
                }

            });
        }

    }


    /**
     * This sums File.length over the paths. If the list is empty, the returned entity keeps its
     * default fields, with no path list, size or size text set. For example, paths of 100 and 250
     * bytes give fileSize 350.
     */
    private MyFilesEntity titleDataCallBack(List<String> filePathList) {
        MyFilesEntity myFilesEntity = new MyFilesEntity();
        long fileSize = 0;
        try {
            if (filePathList.size() > 0) {
                for (String item : filePathList) {
                    fileSize += (new File(item).length());
                }
                myFilesEntity.fileItemPathList = filePathList;
                myFilesEntity.fileSize = fileSize;
                myFilesEntity.fileShowSizeText = AppTools.appByteForStringData(fileSize);
            }

        } catch (Exception e) {
        }
        return myFilesEntity;
    }


    /**
     * Only the direct children of basePath are checked, files and folders alike, and only names
     * exactly 32 characters long are kept. A missing or empty folder gives an empty list.
     */
    private List<String> getFriendFileName(String basePath) {
        List<String> fileNameList = new ArrayList<>();
        File faceFilePath = new File(basePath);
        if (faceFilePath.exists()) {
            File[] faceFileList = faceFilePath.listFiles();
            if (null == faceFileList || faceFileList.length == 0) {
                return fileNameList;
            }
            for (File item : faceFileList) {
                String name = item.getName();
                if (name.length() == 32) {
                    fileNameList.add(name);
                }
            }
        }
        return fileNameList;
    }


    /**
     * This walks depth-first and appends every regular file to the caller's list. It adds to the
     * list rather than replacing it, which lets several roots share one list. An exception inside
     * one folder is caught at that level, so the parent keeps scanning its remaining children.
     */
    private void searchWeiXinImageAndVideoListFile(String basePath, List<File> fileList) {

        try {
            File searchFile = new File(basePath);
            if (!searchFile.exists()) return;

            File[] searchChild = searchFile.listFiles();
            if (null != searchChild && searchChild.length > 0) {
                for (File item : searchChild) {
                    if (item.isDirectory()) {
                        searchWeiXinImageAndVideoListFile(item.getAbsolutePath(), fileList);
                    } else {
                        if (item.exists() && item.isFile()) {
                            fileList.add(item);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * This is the same recursive walk, but it collects absolute path strings instead of File
     * objects.
     */
    private void searchFileForPath(String basePath, List<String> fileList) {
        try {
            File searchFile = new File(basePath);
            if (!searchFile.exists()) return;
            File[] searchChild = searchFile.listFiles();
            if (null != searchChild && searchChild.length > 0) {
                for (File item : searchChild) {
                    if (item.isDirectory()) {
                        searchFileForPath(item.getAbsolutePath(), fileList);
                    } else {
                        if (item.exists() && item.isFile()) {
                            fileList.add(item.getAbsolutePath());
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * shutdownNow interrupts running tasks and rejects new ones. Any load or delete call after
     * this throws RejectedExecutionException from execute, so the object must not be reused.
     */
    public void destroyWeixData() {
        try {
            if (null != mExecutorService) {
                mExecutorService.shutdownNow();
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * The listener gets exactly one reply. If there are grouped rows, resultLoadAllData sends
     * them. Otherwise the finally block sends the empty list, and it also does so when filtering
     * threw part way through.
     */
    private void backWxinXinOtherData(List<File> fileList, int fileTypeForPosition) {
        List<MyFilesEntity> tempBackList = new ArrayList<>();
        try {
            if (fileList.size() > 0) {
                initTempListForType(tempBackList, fileList, fileTypeForPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempBackList.size() > 0) {
                resultLoadAllData(tempBackList, fileTypeForPosition);
            } else {
                if (null != mIWeiXinViewBack) {
                    mIWeiXinViewBack.wxOtherFileCallBackData(tempBackList);
                }
            }

        }
    }

    /**
     * File and emoji types accept any file. Other types need MediaFile to recognise the path and
     * match the requested media kind. Zero-length files are always dropped, after the size is
     * read.
     */
    private void initTempListForType(List<MyFilesEntity> tempBackList, List<File> fileList, int fileType) {
        for (File item : fileList) {
            if (item.exists()) {
                String path = item.getAbsolutePath();
                if (TextUtils.isEmpty(path)) continue;
                boolean isData;
                if (AppTools.SHOWTYPE_FILE == fileType || AppTools.SHOWTYPE_EMOJE == fileType) {
                    isData = true;
                } else {

                    MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(path);
                    if (null == mediaFileType) continue;
                    isData = getMedaFile(mediaFileType, fileType);

                }
                if (isData) {
                    MyFilesEntity entity = new MyFilesEntity();
                    entity.fileSize = item.length();
                    if (0 == entity.fileSize) continue;
                    long updateTime = item.lastModified();
                    entity.itemDetailText = item.getName();
                    entity.fileUpdateTime = updateTime;
                    entity.filePath = item.getAbsolutePath();
                    // The day-only string is the grouping key in resultLoadAllData. Files from the
                    // same calendar day share one header.
                    // The formatters are shared by the pool threads.
                    synchronized (formatter) {
                        entity.showFileUpdateTime = formatter.format(updateTime);
                        entity.showTowFileUpdatTime = twoSimpleData.format(updateTime);
                    }
                    entity.fileRecycleItemType = AppTools.IMAGEFILEADAPTERCONTENTTYPE;
                    entity.fileType = fileType;
                    tempBackList.add(entity);
                }
            }
        }
    }

    /**
     * File and emoji return true here, though initTempListForType already handles them before
     * calling this. Unknown type codes reject every file.
     */
    private boolean getMedaFile(MediaFile.MediaFileType mediaFileType, int fileType) {
        switch (fileType) {
            case AppTools.SHOWTYPE_IMAGE:
                return MediaFile.isImageFileType(mediaFileType.fileType);
            case AppTools.SHOWTYPE_VIDEO:
                return MediaFile.isVideoFileType(mediaFileType.fileType);
            case AppTools.SHOWTYPE_VOICE:
                return MediaFile.isAudioFileType(mediaFileType.fileType);
            case AppTools.SHOWTYPE_FILE:
            case AppTools.SHOWTYPE_EMOJE:
                return true;
            default:
                return false;
        }
    }


    /**
     * The input is sorted newest first, and a header row is inserted whenever the day string
     * changes. Files from the same day are contiguous after the sort, so each day gets exactly one
     * header. For example, a1 and a2 on day A and b1 on an earlier day B give [H(A), a1, a2, H(B),
     * b1].
     */
    private void resultLoadAllData(List<MyFilesEntity> tempBackList, int fileType) {
        List<MyFilesEntity> bckList = new ArrayList<>();
        Collections.sort(tempBackList, comparator);
        // This sentinel never matches a formatted date, so the first file always opens a header.
        String dataTempString = "0Temp";

        int headerCount = 0;
        for (MyFilesEntity item : tempBackList) {
            String daString = item.showFileUpdateTime;
            if (!dataTempString.equals(daString)) {
                MyFilesEntity entityTime = new MyFilesEntity();
                entityTime.fileRecycleItemType = AppTools.IMAGEFILEADAPTERTITLETYPE;
                entityTime.showFileUpdateTime = daString;
                bckList.add(entityTime);
                headerCount = headerCount + 1;
                dataTempString = daString;
            }
            // headerCount counts the headers seen so far, so showContentType is the 1-based index of the
            // file's day group.
            item.showContentType = headerCount;
            bckList.add(item);
        }

        // After reversing, each header follows its own group's files. Sizes can then be summed in
        // one pass and handed to the header when it is reached. With a1=100, a2=200 and b1=50, the
        // reversed list is [b1, H(B), a2, a1, H(A)], which gives H(B) 50 and H(A) 300.
        Collections.reverse(bckList);
        long groupSize = 0;
        if (AppTools.SHOWTYPE_FILE == fileType) {
            for (MyFilesEntity item : bckList) {
                if (item.fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
                    item.fileShowSizeText = AppTools.appByteForStringData(groupSize);
                    groupSize = 0;
                } else if (AppTools.IMAGEFILEADAPTERCONTENTTYPE == item.fileRecycleItemType) {
                    groupSize += item.fileSize;
                    // Only the received-file type sets a per-extension icon. Voice uses a fixed
                    // icon, and image, video and emoji rows get none.
                    item.fileTypeResource = getFileResourceIcon(item.filePath);
                }
            }
        } else if (AppTools.SHOWTYPE_VOICE == fileType) {
            for (MyFilesEntity item : bckList) {
                if (item.fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
                    item.fileShowSizeText = AppTools.appByteForStringData(groupSize);
                    groupSize = 0;
                } else if (AppTools.IMAGEFILEADAPTERCONTENTTYPE == item.fileRecycleItemType) {
                    groupSize += item.fileSize;
                    item.fileTypeResource = R.mipmap.ic_launcher;
                }
            }

        } else {
            for (MyFilesEntity item : bckList) {
                if (item.fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
                    item.fileShowSizeText = AppTools.appByteForStringData(groupSize);
                    groupSize = 0;
                } else if (AppTools.IMAGEFILEADAPTERCONTENTTYPE == item.fileRecycleItemType) {
                    groupSize += item.fileSize;
                }
            }

        }

        // The second reverse restores newest-first order, with each header above its files.
        Collections.reverse(bckList);
        if (null != mIWeiXinViewBack) {
            mIWeiXinViewBack.wxOtherFileCallBackData(bckList);
        }

    }

    public int getFileResourceIcon(String filePath) {
        int fileIcon = R.mipmap.ic_launcher;
        try {
            // The extension is the text after the last dot. A path with no dot gives lastIndexOf
            // -1, so the whole path is compared. Comparisons ignore case.
            String fexString = filePath.substring(filePath.lastIndexOf(".") + 1);
            if (fexString.equalsIgnoreCase("doc") || fexString.equalsIgnoreCase("docx")) {
                fileIcon = R.mipmap.ic_launcher;
            } else if (fexString.equalsIgnoreCase("pdf")) {
                fileIcon = R.mipmap.ic_launcher;
            } else if (fexString.equalsIgnoreCase("txt")) {
                fileIcon = R.mipmap.ic_launcher;
            } else if (fexString.equalsIgnoreCase("zip") || fexString.equalsIgnoreCase("rar")) {
                fileIcon = R.mipmap.ic_launcher;
            } else {
                fileIcon = R.mipmap.ic_launcher;
            }

        } catch (Exception e) {
        }
        return fileIcon;
    }

    // Newest files first
    Comparator<MyFilesEntity> comparator = (o1, o2) -> Long.compare(o2.fileUpdateTime, o1.fileUpdateTime);


}
