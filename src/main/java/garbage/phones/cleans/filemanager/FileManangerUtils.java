/*
 * Static helpers for a file manager and phone cleaner. They build content-provider selection
 * strings for APK, ZIP and document queries, and turn `File` objects into `FileManagerInfo`
 * records. The `GetFileInfo` variants fill in permissions, names, size and child counts, using
 * `getNameFromFilepath`, `getExtFromFilename` and `isNormalFile`. The class also sorts junk files
 * into the numeric category codes below by suffix, loads icons from APK archives, and kills other
 * apps' background processes on a worker thread. Every member is static, and the only shared
 * mutable state is the public static fields.
 */
package garbage.phones.cleans.filemanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.tools.AppTools;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class FileManangerUtils {

    /**
     * Full path of the `.android_secure` entry under the storage base; `isNormalFile` compares
     * against it with exact string equality, so the path must be spelled the same way to be
     * excluded.
     */
    private static final String ANDROID_SECURE = AppTools.SDCARDBASE + ".android_secure";
    /**
     * Threshold in bytes: 10 × 1024 × 1024 = 10,485,760.
     */
    public static final long BIG_FILE = 1024 * 1024 * 10; // 10mb

    /**
     * Junk-category codes; `getFileType` returns codes 0 to 3, or -1 when no suffix matches.
     */
    public static final int sys_file_cache = 0;
    public static final int sys_temp_file = 1;
    public static final int no_use_apk = 2;
    public static final int system_log_file = 3;
    public static final int allappcachefile = 4;
    public static final int sys_big_file = 5;
    public static String sZipFileMimeType = "application/zip";
    public static boolean FILELISTISEDIT;
    /**
     * Built with an instance-initializer subclass; it is a separate collection from the list
     * `getDocMimeType` returns (which also has epub and powerpoint), so changing one leaves the
     * other as it was.
     */
    public static HashSet<String> sDocMimeTypesSet = new HashSet<String>() {{
        add("text/plain");
        add("text/html");
        add("application/pdf");
        add("application/msword");
        add("application/vnd.ms-excel");
    }};

    /**
     * Compares a bare extension, without the dot, against a fixed set, ignoring case; null or
     * empty gives false, and "MP4" gives true.
     */
    public static boolean isVideoForEnd(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if ("wma".equalsIgnoreCase(str)) {
            return true;
        }
        if ("wav".equalsIgnoreCase(str)) {
            return true;
        }
        if ("mid".equalsIgnoreCase(str)) {
            return true;
        }
        if ("mp4".equalsIgnoreCase(str)) {
            return true;
        }
        if ("wmv".equalsIgnoreCase(str)) {
            return true;
        }
        if ("m4v".equalsIgnoreCase(str)) {
            return true;
        }
        if ("3gpp".equalsIgnoreCase(str)) {
            return true;
        }
        if ("3g2".equalsIgnoreCase(str)) {
            return true;
        }
        return "asf".equalsIgnoreCase(str);
    }

    /**
     * Returns a SQL WHERE fragment for a content query, or null for any type other than APK, ZIP
     * or document, which a query treats as no filter.
     */
    public static String getBuildSelection(int fileType) {
        String selection = null;
        switch (fileType) {
            case AppTools.SHOWTYPE_APK:
                selection = buildApkSelection();
                break;
            case AppTools.SHOWTYPE_ZIP:
                selection = "(mime_type == '" + sZipFileMimeType + "')";
                break;

            case AppTools.SHOWTYPE_FILE:
                selection = buildDocSelection();
                break;
        }
        return selection;
    }

    private static String buildApkSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append("_data LIKE '%.apk'");
        return selection.toString();
    }

    /**
     * Joins one equality test per document MIME type with OR, then cuts at the last ')' to drop
     * the trailing " OR ".
     */
    private static String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        List<String> docMimeTypeList = getDocMimeType();
        for (String type : docMimeTypeList) {
            selection.append("(mime_type=='")
                    .append(type)
                    .append("') OR ");
        }
        // For two types the builder holds "(mime_type=='a') OR (mime_type=='b') OR "; cutting
        // after the last ')' leaves "(mime_type=='a') OR (mime_type=='b')". For an empty list the
        // index is -1, so the result is "".
        int idx = selection.lastIndexOf(")");
        return selection.substring(0, idx + 1);
    }

    public static List<String> getDocMimeType() {
        List<String> mimeTypeList = new ArrayList<>();
        mimeTypeList.add("text/plain");
        mimeTypeList.add("text/html");
        mimeTypeList.add("application/pdf");
        mimeTypeList.add("application/epub+zip");
        mimeTypeList.add("application/msword"); // .doc
        mimeTypeList.add("application/vnd.ms-excel"); // .xls
        mimeTypeList.add("application/vnd.ms-powerpoint"); // .ppt
        return mimeTypeList;
    }

    /**
     * rename the file
     */
    public static boolean renameFile(String oldName, String newName) {
        // `File.renameTo` reports failure by returning false rather than throwing, so callers must
        // check the result.
        File olddir = new File(oldName);
        File newdir = new File(newName);
        return olddir.renameTo(newdir);

    }

    /**
     * Adds a separator only when needed: both "/sdcard" and "/sdcard/" with "a.txt" give
     * "/sdcard/a.txt".
     */
    public static String makePath(String path, String filename) {
        if (path.endsWith(File.separator)) {
            return path + filename;
        } else {
            return path + File.separator + filename;
        }
    }

    /**
     * get SDcard root dir
     */
    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Is file/dir android .android_secure
     */
    public static boolean isNormalFile(String fullFileName) {
        return !fullFileName.equals(ANDROID_SECURE);
    }

    /**
     * @param fullFileName (path + "/" + fileName)
     */
    public static void setFileInfo(File f, String fullFileName, FileManagerInfo info) {
        // Fills an existing record in place. Unlike `GetFileInfo(String)`, it sets `fileSuffix`
        // but leaves `fileSize` alone.
        info.canRead = f.canRead();
        info.canWrite = f.canWrite();
        info.isHidden = f.isHidden();
        info.fileName = getNameFromFilepath(fullFileName);
        info.IsDir = f.isDirectory();
        info.filePath = fullFileName;
        info.fileSuffix = getExtFromFilename(info.fileName);
    }

    /**
     * read file
     *
     * @param fullFileName (path + "/" + fileName)
     * @return null if the file does not exist
     */
    public static FileManagerInfo GetFileInfo(String fullFileName) {
        FileManagerInfo mFileManagerInfo = null;
        File f = new File(fullFileName);
        // A path that does not exist gives null rather than an empty record; `fileSuffix` and
        // `fileUpdateTime` stay unset.
        if (f.exists()) {
            mFileManagerInfo = new FileManagerInfo();
            mFileManagerInfo.canRead = f.canRead();
            mFileManagerInfo.canWrite = f.canWrite();
            mFileManagerInfo.isHidden = f.isHidden();
            mFileManagerInfo.fileName = getNameFromFilepath(fullFileName);
            mFileManagerInfo.IsDir = f.isDirectory();
            mFileManagerInfo.filePath = fullFileName;
            mFileManagerInfo.fileSize = f.length();
        }
        return mFileManagerInfo;
    }

    /**
     * 时间戳转日期
     */
    public static String formatDateString(Context context, long time) {
        // Uses the device's locale and 12/24-hour settings, joining date and time with a single
        // space.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /**
     * @param f directory(dir or sd)
     */
    private static FileManagerInfo setFileMessage(File f, File realFile) {
        // The display name and path come from `realFile`, while the permission, hidden, directory
        // and timestamp flags are read from `f`.
        String showName = realFile.getName();
        FileManagerInfo fileMessage = new FileManagerInfo();
        fileMessage.canRead = f.canRead();
        fileMessage.canWrite = f.canWrite();
        fileMessage.fileName = showName;
        fileMessage.isHidden = f.isHidden();
        fileMessage.IsDir = f.isDirectory();
        fileMessage.filePath = realFile.getPath();
        fileMessage.fileUpdateTime = formatDateString(MyApplication.getInstance(), f.lastModified());
        fileMessage.fileSuffix = getExtFromFilename(fileMessage.fileName);
        return fileMessage;
    }

    /**
     * @param realFile absolute dir
     */
    public static FileManagerInfo GetFileInfo(File realFile, boolean showHiddenDir) {

        String fullFileName = realFile.getPath();

        File f = new File(fullFileName);
        // Any name starting with '.' is rejected even when `showHiddenDir` is true; that flag only
        // affects which children are counted below.
        if (f.getName().startsWith(".")) {
            return null;
        }
        FileManagerInfo mFileManagerInfo = setFileMessage(f, realFile);
        if (mFileManagerInfo.IsDir) {
            int fileCount = 0, dirCount = 0;
            // When the directory cannot be listed, `listFiles` returns null, so both counts stay 0
            // and the record is still returned.
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File mFile : files) {
                    // A child is counted when it is not hidden (or hidden entries are allowed) and
                    // it is not the `.android_secure` path.
                    if ((!mFile.isHidden() || showHiddenDir) && isNormalFile(mFile.getAbsolutePath())) {
                        if (mFile.isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }
                }
            }
            mFileManagerInfo.dirNumber = dirCount;
            mFileManagerInfo.fileNumber = fileCount;
        } else {
            mFileManagerInfo.fileSize = f.length();
        }
        return mFileManagerInfo;
    }

    /**
     * Variant that counts files and folders together into `Count` through a caller-supplied
     * filter. Unlike the method above, it returns null when a directory cannot be listed, and it
     * does not reject dot-named entries itself.
     */
    public static FileManagerInfo GetFileInfo(File realFile, FilenameFilter filter,
                                              boolean showHiddenDir) {
        FileManagerInfo mFileManagerInfo = new FileManagerInfo();

        String fullFileName = realFile.getPath();

        File f = new File(fullFileName);

        mFileManagerInfo.canRead = f.canRead();
        mFileManagerInfo.canWrite = f.canWrite();
        mFileManagerInfo.isHidden = f.isHidden();
        mFileManagerInfo.fileName = realFile.getName();
        mFileManagerInfo.IsDir = f.isDirectory();
        mFileManagerInfo.filePath = fullFileName;
        if (mFileManagerInfo.IsDir) {
            int Count = 0;
            File[] files = f.listFiles(filter);
            if (files == null) {
                return null;
            }
            for (File file : files) {
                // The hidden check and the `.android_secure` check apply on top of `filter`, so an
                // entry must pass all three to be counted.
                if ((!file.isHidden() || showHiddenDir) && isNormalFile(file.getAbsolutePath())) {
                    Count++;
                }
            }
            mFileManagerInfo.Count = Count;
        } else {
            mFileManagerInfo.fileSize = f.length();
        }
        return mFileManagerInfo;
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets `loadIcon` read resources from the
            // uninstalled APK file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIcon", "oom_error== " + e.toString());
            }
        }
        return null;
    }

    public static String getExtFromFilename(String mFileName) {
        try {
            if (!TextUtils.isEmpty(mFileName)) {
                // Takes everything after the last dot, so "a.tar.gz" gives "gz"; null or empty
                // input gives "".
                int dotPosition = mFileName.lastIndexOf(".");
                return mFileName.substring(dotPosition + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNameFromFilename(String filename) {
        // Drops the last extension, so "a.tar.gz" gives "a.tar"; a name without a dot gives "".
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    public static String getPathFromFilepath(String filepath) {
        // Splits on '/' only, so "/sdcard/a.txt" gives "/sdcard" and "a.txt" gives "".
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    public static String getNameFromFilepath(String filepath) {
        try {
            // "/sdcard/a.txt" gives "a.txt"; a path without '/' gives "", and a null path throws
            // inside the try and also ends at "".
            int pos = filepath.lastIndexOf('/');
            if (pos != -1) {
                return filepath.substring(pos + 1);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static void killAll(Activity activity) {

        try {
            // A thread of its own, which ends with the work.
            new Thread(() -> {
                try {
                    // Lists running processes and calls `killBackgroundProcesses` for each listed
                    // package. It skips system processes, this process, this app and anything
                    // named with "push".
                    String myPackageName = Objects.requireNonNull(MyApplication.getInstance()).getPackageName();
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.processName.contains("com.android.system")) {
                            continue;
                        }
                        // Matching on the pid also spares the current process when its name does
                        // not contain the package name.
                        if (info.pid == android.os.Process.myPid()) {
                            continue;
                        }
                        if (info.processName.contains(myPackageName)) {
                            continue;
                        }
                        if (info.processName.contains("push")) {
                            continue;
                        }
                        String[] pkgNames = info.pkgList;
                        if (pkgNames != null && pkgNames.length > 0) {
                            for (String pn : pkgNames) {
                                if (TextUtils.isEmpty(pn)) {
                                    continue;
                                }
                                // A process already kept can still carry other packages in
                                // `pkgList`, so the same exclusions are checked again for each
                                // package name.
                                if (myPackageName.equals(pn)) {
                                    continue;
                                }
                                if (pn.contains("push")) {
                                    continue;
                                }

                                am.killBackgroundProcesses(pn);
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The order of the checks decides overlaps: "x.apk.tmp" ends with ".tmp" and is temp, while
     * "x.apk.bak" matches the `contains(".apk")` test and is an APK. Unmatched names give -1, and
     * so does a null name, through the caught exception.
     */
    public static int getFileType(String filename) {
        try {
            if (filename.endsWith(".log")) {
                return system_log_file;
            } else if (filename.endsWith(".tmp") || filename.endsWith(".temp")) {
                return sys_temp_file;
            } else if (filename.contains(".apk")) {
                return no_use_apk;
            } else if (filename.endsWith(".dir") || filename.endsWith(".cache")) {
                return sys_file_cache;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Case-sensitive suffix check; "A.APK" gives false.
     */
    public static boolean fileIsApk(String file) {
        return !TextUtils.isEmpty(file) && file.endsWith(".apk");
    }

    public static boolean isLogFile(String file) {
        return !TextUtils.isEmpty(file) && file.endsWith(".log");
    }

    public static boolean isTmpFile(String file) {
        return !TextUtils.isEmpty(file) && (file.endsWith(".tmp") || file.endsWith(".temp"));
    }

    public static int getResourceForFileType(String filename) {
        return FileIconHelper.getFileIcon(filename);
    }

    public static String getFileName(final File file) {
        if (file == null) {
            return null;
        }
        return getFileName(file.getPath());
    }

    /**
     * A null or whitespace-only path comes back unchanged; otherwise the text after the last
     * platform separator is returned, so "/a/b.txt" gives "b.txt".
     */
    public static String getFileName(final String path) {
        if (isSpace(path)) {
            return path;
        }
        int lastSep = path.lastIndexOf(File.separator);
        return lastSep == -1 ? path : path.substring(lastSep + 1);
    }

    public static boolean isSpace(final String s) {
        // True for null, "" and whitespace-only strings such as "  ".
        return s == null || s.trim().length() == 0;
    }
}
