/*
 * Scans each app folder under external storage's Android/data, lists launcher apps with their APK
 * files, deletes chosen files and copies APKs to a backup folder. Each job runs on one shared
 * five-thread pool and reports through IAppCleanCallBack from its worker thread.
 * searchCacheFileForAppData first builds one bean per non-system, labelled app folder with
 * searchAppCacheData. It then walks each folder with beginScannerAppCacheData, which adds a bean
 * per file to the field oneItemList via initChildDataForEntity, and checkChilderList turns those
 * sizes into the app's shown total. Every callback is called in a finally block, so the listener
 * hears back even after an exception.
 */
package garbage.phones.cleans.appgrbageclean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.tools.AppTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCleanTaskData {
    /**
     * Recursion stops once the level passed in exceeds 16. The level is the folder's depth below
     * the app's folder.
     */
    private final int SCAN_LEVEL_APP = 16;//扫描应用数据目录的管理级别
    private final IAppCleanCallBack mIAppCleanCallBack;//app canche 的回调
    private final ExecutorService mExecutorService;//线程池
    private final PackageManager mPackagerNameManager;//管理
    private final SimpleDateFormat formatter;//用时间的格式进行格式转换
    /**
     * Holds the file beans of the app folder being walked. searchCacheFileForAppData replaces it
     * before each walk and then hands that same list to itemList, so each app keeps its own list.
     */
    private List<AppCleanBean> oneItemList;
    /**
     * Set on the first queryAllOtherAppList run from the application context; searchAppCacheData
     * uses mPackagerNameManager instead.
     */
    private PackageManager mPackageManager;
    public AppCleanTaskData(IAppCleanCallBack iappCacheResult) {
        this.mIAppCleanCallBack = iappCacheResult;//回调
        // Five threads let a scan, a delete, an app-list query and a backup run at the same time.
        this.mExecutorService = Executors.newFixedThreadPool(5);//5个线程的线程池
        this.mPackagerNameManager = MyApplication.getInstance().getPackageManager();//程序管理器
        // Used only by queryAllOtherAppList to turn an APK's lastUpdateTime into a day-level date
        // string.
        this.formatter = new SimpleDateFormat("yyyy年MM月dd日");
    }

    /**
     * 开启线程获取默认的app缓存数据
     */
    public void searchCacheFileForAppData() {
        // The whole scan and its callback run on a pool thread, not the main thread, so the
        // listener must switch threads before touching views.
        mExecutorService.execute(() -> {
            // Starts empty so the finally block has something to report when storage is missing or
            // the scan throws early.
            List<AppCleanBean> appCleanBeanList = new ArrayList<>();//包装类的集合大对象
            List<List<AppCleanBean>> itemList = new ArrayList<>();//子集合
            try {
                //在这个线程里面进行app cahche 数据的扫描等
                File filePath = Environment.getExternalStorageDirectory();//先获取外部存储卡的目录
                // Returning here still runs the finally block, so the callback receives two empty
                // lists.
                if (!(filePath != null && filePath.exists())) {//文件夹存在filePath.exists();
                    return;
                }
                appCleanBeanList = searchAppCacheData(filePath.getAbsolutePath() + "/Android/data/");//返回以包名 命名的第一次收缩的应用集合，只包含了 包名和 groupfliepath数据
                if (appCleanBeanList != null && appCleanBeanList.size() > 0) {//这里面是有包名数据

                    List<AppCleanBean> appOthberData = new ArrayList<>();//垃圾点数据
                    for (AppCleanBean cleanBean : appCleanBeanList) {//拿到包名的数据类后，就是 -》 返回的是第一次访问的应用数据的 bean 的类
                        String childFile = cleanBean.appGroupFilePath;
                        if (TextUtils.isEmpty(childFile)) {
                            continue;
                        }
                        // A new list per app is required: itemList keeps this reference, so
                        // reusing one list would merge every app's files into one entry.
                        oneItemList = new ArrayList<>();//第一个大集合添加 子集-》就是第二次的数据，并且携带了路径数据
                        // Depth 0 is the app folder itself; files there and in subfolders down to
                        // level 16 are collected.
                        beginScannerAppCacheData(new File(childFile), 0);//开启应用大小扫描-》递归填充 oneItemList，从应用目录最低层级开始
                        // An app whose folder holds only empty or unreadable subfolders collects
                        // nothing and is dropped below.
                        if (oneItemList.size() > 0) {
                            checkChilderList(oneItemList, cleanBean);//检测一级目录集合的数量到底有多大
                            itemList.add(oneItemList);//这里说明值填充了app的子数据
                        } else {//这里就是目录下什么数据都没有，放到其他数据里面
                            appOthberData.add(cleanBean);
                        }
                    }
                    // Removal waits until after the loop, since changing appCleanBeanList inside
                    // its own for-each would throw ConcurrentModificationException.
                    if (appOthberData.size() > 0) {
                        appCleanBeanList.removeAll(appOthberData);//将没有数据的应用全部去掉
                    }
                }
            } catch (Exception e) {//这个逻辑出错了啊
                Log.e("appclean", "e== " + e.getMessage());
            } finally {
                if (mIAppCleanCallBack != null) {
                    mIAppCleanCallBack.appCacheCallBackView(appCleanBeanList, itemList);//结果返回给应用activity 上
                }
            }

        });
    }


    /**
     * 0-》先检测当前应用一级目录的总大小
     * 这个block 操作就是用来显示当前应用的大小
     *
     * @param arrayLists
     * @param appCleanBean-应用的包名数据
     */
    private void checkChilderList(List<AppCleanBean> arrayLists, AppCleanBean appCleanBean) {
        // Sums raw byte sizes of every file found for the app, e.g. files of 1024 and 2048 bytes
        // give 3072, before formatting.
        long childerTotalSize = 0;
        for (AppCleanBean childBean : arrayLists) {
            childerTotalSize += childBean.childFileSize;
        }
        String showAppChildCount = AppTools.appByteForStringData(childerTotalSize);//返回一个String 的值
        // When the formatter returns exactly "0B", the fixed text 0.06B is shown instead, the same
        // substitution initChildDataForEntity makes for each file.
        if ("0B".equals(showAppChildCount)) {//拿到这个子数据的级别数
            appCleanBean.gropuShowSize = "0.06B";
        } else {
            appCleanBean.gropuShowSize = showAppChildCount;
        }
    }


    /**
     * 开启 用户扫描这个应用数据了 -》需要循环，写递归
     *
     * @param childFile -》文件路径
     */
    private void beginScannerAppCacheData(File childFile, int userLecel) {
        // Any exception ends this folder's walk silently; files already added stay in oneItemList.
        try {
            // The app folder is level 0, so folders down to level 16 are listed; the contents of a
            // folder at level 17 are never counted.
            if (!(childFile != null && childFile.exists() && userLecel <= SCAN_LEVEL_APP)) {//文件是否存在，最多扫描16级
                return;
            }
            // listFiles gives null for an unreadable folder, which is treated the same as an empty
            // one.
            File[] listFiles = childFile.listFiles();//获取子集文件
            if (listFiles == null || listFiles.length == 0) {
                return;
            } else {
                for (File listFile : listFiles) {
                    if (listFile != null && listFile.exists()) {
                        if (listFile.isFile()) {//是文件就添加到集合
                            if (!TextUtils.isEmpty(listFile.getAbsolutePath())) {
                                initChildDataForEntity(listFile);//初始化一个数据文件到集合里面-》
                            }
                        } else {
                            // The child is one level deeper; its siblings share this level.
                            beginScannerAppCacheData(listFile, userLecel + 1);//这个其实就是文件路径
                        }
                    }
                }
            }
        } catch (Exception E) {
        }
    }

    /**
     * 初始化文件数据
     *
     * @param fileCachePkgNamePath-包名路径数据，封装Bean类进行保存，
     */
    private void initChildDataForEntity(File fileCachePkgNamePath) {
        // Appends to the shared oneItemList, so it must only be called during a walk started by
        // searchCacheFileForAppData after that list has been created.
        AppCleanBean cleanBean = new AppCleanBean();
        // File.length gives 0 for a file that vanished since listing, so such a file is still
        // added with size 0.
        long fileLength = fileCachePkgNamePath.length();
        cleanBean.childName = fileCachePkgNamePath.getName();//这个是文件的名称
        cleanBean.childFileSize = fileLength;//获取文件的大小
        cleanBean.childShowSize = AppTools.appByteForStringData(fileLength);
        if ("0B".equals(cleanBean.childShowSize)) {
            cleanBean.childShowSize = "0.06B";
        }
        cleanBean.childFilePath = fileCachePkgNamePath.getAbsolutePath();//保存文件的路径
        oneItemList.add(cleanBean);//装进集合里面
    }


    /**
     * 进行存储卡的扫描
     *
     * @param filepathStr 进行app data 数据的目录扫描
     */
    private List<AppCleanBean> searchAppCacheData(String filepathStr) {
        // Never returns null: a missing or unreadable folder gives an empty list, and an exception
        // mid-loop gives the apps added so far.
        List<AppCleanBean> appCleanBeanList = new ArrayList<>();
        File file = new File(filepathStr);
        try {
            if (!file.exists()) {
                return appCleanBeanList;
            }
            File[] listFiles = file.listFiles();//开启app data的扫描-》找目录文件夹
            if (listFiles == null) {
                return appCleanBeanList;
            }
            if (listFiles.length > 0) {
                // Folder names are package names, so comparing with the own package skips this
                // app's data folder.
                String mPkgName = MyApplication.getInstance().getPackageName();//获取到当前的包名
                for (File listFile : listFiles) {//将文件夹进行循环
                    if (!(listFile != null && listFile.exists() && listFile.isDirectory())) {//只处理存在的文件夹
                        continue;
                    }
                    // Each app starts as unknown, so a failed lookup shows no other app's version.
                    String appVersionName = "未知";
                    String appGroupName = listFile.getName();//先获取这个文件的名称-》拿到的就是包名
                    if (TextUtils.isEmpty(appGroupName)) {
                        continue;
                    }
                    if (mPkgName.equals(appGroupName)) {//在这里过滤掉本应用的数据
                        continue;
                    }
                    // appName stays empty when the package lookup throws, e.g. a leftover folder
                    // of an uninstalled app, or when the label is empty; such folders are dropped
                    // at the check below.
                    String appName = "";
                    Drawable drawable = null;
                    try {
                        ApplicationInfo applicationInfo = mPackagerNameManager.getApplicationInfo(appGroupName, PackageManager.GET_META_DATA);// 获取应用信息
                        // continue inside the try still moves to the next folder; the catch below
                        // only covers lookup failures.
                        if (isSystemapp(applicationInfo)) {//过滤掉系统应用
                            continue;
                        }
                        appName = mPackagerNameManager.getApplicationLabel(applicationInfo).toString();//这里进行判断
                        // If the label succeeds but this call throws, the app is still kept with
                        // the unknown version text.
                        appVersionName = mPackagerNameManager.getPackageInfo(appGroupName, 0).versionName;//获取应用的版本号
                    } catch (Exception E) {
                    }
                    if (TextUtils.isEmpty(appName)) {
                        continue;
                    }

                    // A failed icon lookup leaves drawable null and the bean is still added.
                    try {
                        drawable = mPackagerNameManager.getApplicationIcon(appGroupName);//通过包名获取图标
                    } catch (Exception E) {
                    }

                    AppCleanBean cleanBean = new AppCleanBean();
                    cleanBean.appPackageName = appGroupName.trim();//在这里获取程序对应的包名
                    // This path is where searchCacheFileForAppData later starts the recursive walk
                    // for this app.
                    cleanBean.appGroupFilePath = listFile.getAbsolutePath();//包名后面的文件目录-》这个是一级目录
                    cleanBean.groupAppVersionName = appVersionName;//版本号

                    cleanBean.appIcon = drawable;
                    cleanBean.appName = appName;//app对应的名字

                    appCleanBeanList.add(cleanBean);//在这里添加数据
                }
            }

        } catch (Exception E) {
            Log.e("appclean", "e== " + E.getMessage());
        }
        return appCleanBeanList;
    }


    /**
     * 判断此程序是否是系统自带的
     *
     * @param applicationInfo
     * @return
     */
    private boolean isSystemapp(ApplicationInfo applicationInfo) {
        int flags = applicationInfo.flags;
        // FLAG_SYSTEM is one bit, so the mask gives either that bit or 0; updated system apps keep
        // the flag and are excluded too.
        return (flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * cache 销毁
     */
    public void destoryAppCacheTaskData() {
        // shutdownNow interrupts running tasks and drops queued ones, so queued work never calls
        // back. The pool is shared, so this stops every kind of job, exactly as
        // destroyBeezeBackData does.
        try {
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
        } catch (Exception E) {
        }

    }


    /**
     * 删除应用缓存记录数据
     *
     * @param list
     */
    public void removeAppCahceDataForListPath(List<AppCleanBean> list) {
        // Deletes each bean's childFilePath. Delete results are ignored, so the callback carries
        // no success flag and fires even when nothing was removed.
        mExecutorService.execute(() -> {
            try {
                if (list != null && list.size() > 0) {
                    for (AppCleanBean item : list) {
                        // A null childFilePath makes new File throw, ending the loop; later files
                        // stay but the callback still fires.
                        File file = new File(item.childFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception E) {
            } finally {
                if (mIAppCleanCallBack != null) {
                    mIAppCleanCallBack.deleteAppCacheFileCallBack();
                }
            }
        });
    }

    /**
     * 查询当前应用外的所手机所有列表数据
     */
    public void queryAllOtherAppList() {
        // This outer catch only guards the submission itself, e.g. the RejectedExecutionException
        // thrown once the pool has been shut down.
        try {
            mExecutorService.execute(() -> {
                List<AppCleanBean> cleanBeanList = new ArrayList<>();//所以的应用列表数据
                try {
                    Context context = MyApplication.getInstance().getApplicationContext();
                    String packageName = context.getPackageName();
                    // ACTION_MAIN with CATEGORY_LAUNCHER finds only apps with a launcher entry; an
                    // app with several launcher activities yields several ResolveInfo entries and
                    // so several beans.
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    if (mPackageManager == null) {
                        mPackageManager = context.getPackageManager();
                    }
                    List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, 0);
                    if (resolveInfoList.size() > 0) {
                        // This label sort sets the loop order only; the final order comes from the
                        // Collections.sort on the beans at the end, using AppCleanBean's
                        // compareTo.
                        Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(mPackageManager));//进行排序，按照名字进行排序
                        for (ResolveInfo resolveInfo : resolveInfoList) {
                            if (resolveInfo == null) {
                                continue;
                            }
                            ActivityInfo activityInfo = resolveInfo.activityInfo;//获取是 activtiy的info
                            if (activityInfo == null) {
                                continue;
                            }

                            String appPkageName = activityInfo.packageName;
                            if (TextUtils.isEmpty(appPkageName)) {
                                continue;
                            }

                            if (packageName.equals(appPkageName)) {
                                continue;
                            }

                            // getApplicationInfo throws for a package removed meanwhile; that ends
                            // the whole loop, and the callback receives the apps gathered so far.
                            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(appPkageName, PackageManager.GET_META_DATA);
                            if (isSystemapp(applicationInfo)) {
                                continue;
                            }
                            //这里开始获取应用的信息了
                            Drawable drawable = applicationInfo.loadIcon(mPackageManager);
                            PackageInfo packageInfo = mPackageManager.getPackageInfo(appPkageName, 0);
                            if (packageInfo == null) {
                                continue;
                            }
                            // The default icon resource covers an app whose loadIcon gives null.
                            if (drawable == null) {
                                drawable = ContextCompat.getDrawable(context, R.mipmap.apkdefault_icon);
                            }
                            String publicSourceDir = applicationInfo.publicSourceDir;//这个就是手机上 app 的 apk 路径

                            File file = new File(publicSourceDir);
                            AppCleanBean appCleanBean = new AppCleanBean();
                            long lastUpdateTime = packageInfo.lastUpdateTime;
                            // Only the base APK file is measured; a path that does not exist gives
                            // 0.
                            long apkfileSize = file.length();

                            appCleanBean.childFilePath = publicSourceDir;
                            appCleanBean.appPackageName = appPkageName;//设置app包名
                            appCleanBean.appName = applicationInfo.loadLabel(mPackageManager).toString();//获取app 名字
                            appCleanBean.appUpdateTimp = lastUpdateTime;//app 时间戳
                            // Passing the long works because DateFormat.format(Object) accepts a
                            // Number as milliseconds.
                            appCleanBean.showappUpdateTime = formatter.format(lastUpdateTime);
                            appCleanBean.appSize = apkfileSize;//apk 包大小
                            appCleanBean.showAppSize = AppTools.appByteForStringData(apkfileSize);
                            appCleanBean.appIcon = drawable;
                            cleanBeanList.add(appCleanBean);

                        }
                        Collections.sort(cleanBeanList);//排序
                    }
                } catch (Exception E) {
                } finally {
                    if (mIAppCleanCallBack != null) {
                        // Called even after an exception, with a possibly partial list.
                        mIAppCleanCallBack.appListCallBack(cleanBeanList);
                    }
                }
            });
        }catch (Exception E){}
    }

    /**
     * 复制到指定的外部存储器上去（路径）
     * @param list
     */
    public void backupsAppForAppPath(List<AppCleanBean> list) {
        mExecutorService.execute(() -> {
            // Cleared by any failure, a failed copy among them.
            boolean isSuccess = true;
            try {
                // FileOutputStream does not create missing parent folders, so if this folder does
                // not exist every copy throws and the backup reports failure.
                String savePath = AppTools.getAppBackUpsPath();

                // A null list throws here; the callback still fires and reports the failure.
                for (AppCleanBean appCleanBean : list) {
                    String path = appCleanBean.childFilePath;//源文件所占用的路径
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    File SourceFile = new File(path);
                    if (!SourceFile.exists()) {
                        continue;
                    }
                    // Files are named after the app label, e.g. label Notes gives Notes.apk, so
                    // apps with equal labels write the same file and the later copy overwrites the
                    // earlier; a null or empty label falls back to the source file name.
                    String apkName =appCleanBean.appName +".apk";
                    if(TextUtils.isEmpty(appCleanBean.appName)) {
                        apkName = SourceFile.getName();
                    }

                    File BeiFenLu = new File(savePath + "/"+apkName);//备份路径
                    //开始复制
                    mCopyFile(SourceFile, BeiFenLu);
                    Log.e("appclean", "备份路径: " + BeiFenLu.getAbsolutePath());
                    BeiFenLu.createNewFile();//开始创建备份文件

                }

            } catch (Exception E) {
                // The first failure ends the loop, so files after it are not copied.
                isSuccess = false;
            } finally {
                if (mIAppCleanCallBack != null) {
                    mIAppCleanCallBack.appBackUpsCallBack(isSuccess);
                }
            }
        });
    }

    /**
     * 开启 进行文件的 复制操作-》我们自己写复制到指定的目录上
     * @param soucrceFile-源文件
     * @param distinationFile-将源文件复制到那里去
     */
    public void mCopyFile(File soucrceFile, File distinationFile) throws IOException {
        // Copies in 1 MiB chunks. Both streams are closed on every path, and a failure goes to the
        // caller.
        try (FileInputStream fis = new FileInputStream(soucrceFile);//读取一个源文件
             FileOutputStream fos = new FileOutputStream(distinationFile)) {//最终写到一个在外部存储卡的制定的地方
            byte[] buffer = new byte[1024*1024];
            int len = 0;
            // read returns -1 at end of file, ending the loop; FileOutputStream truncates an
            // existing target first, so an old backup is overwritten, not appended to.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        }

    }

    /**
     * 销毁
     */
    public void destroyBeezeBackData(){
        // Shuts down the same pool as destoryAppCacheTaskData, so either call ends all four kinds
        // of jobs.
        try {
            if(mExecutorService != null){
                mExecutorService.shutdownNow();
            }
        }catch (Exception E){

        }


    }

}
