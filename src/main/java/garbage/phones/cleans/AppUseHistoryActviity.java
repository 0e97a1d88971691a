/*
 * Shows each app's foreground time over the last two days in a list, after making sure usage
 * access is granted. onCreate asks PermissTools whether to show the explanation dialog or to load
 * right away. The dialog's callback either finishes the screen or opens the usage-access settings,
 * and onActivityResult loads the data once access is found. Loading runs on a worker thread that
 * builds AppUseHistory rows, gives each a share of the total time, sorts them and posts the result
 * to the main-thread handler, which replaces the adapter's list. Tapping a row opens the system
 * app-details page for that package.
 */
package garbage.phones.cleans;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.allinterface.IRecycleItemClick;
import garbage.phones.cleans.appgrbageclean.AppUseHistory;
import garbage.phones.cleans.appgrbageclean.UseHdAdapter;
import garbage.phones.cleans.mainviewbase.BaseActivity;
import garbage.phones.cleans.mydialogs.AppHistoryPermiss;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.PermissTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于统计应用使用记录说有详情
 */
public class AppUseHistoryActviity extends BaseActivity implements IRecycleItemClick,
        AppHistoryPermiss.PermissDialogClickBack {

    /**
     * Same list object the adapter reads; it is cleared and refilled only inside the handler post,
     * on the main thread, followed by notifyDataSetChanged.
     */
    private List<AppUseHistory> adapterList;
    private UseHdAdapter mAppUseHistoryAdapter;
    private Handler mHandler;
    /**
     * Request code for the usage-access settings screen; onActivityResult only acts on this value.
     */
    private final int requestuseTimePermiss = 0;
    /**
     * In onCreate this is set from the API level alone when the dialog is not shown; after the
     * settings screen returns it is set from a real permission check.
     */
    private boolean hasUseHistoryPermiss;
    /**
     * Built once and reused; each tap only replaces its data URI.
     */
    private Intent mIntent;
    private AppHistoryPermiss mAppHistoryPermiss;
    private TextView mDefaultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usehistory_layout);
        //初始化handler
        mHandler = new Handler();
        mDefaultText = findViewById(R.id.defaulttext);
        RecyclerView recyclerView = findViewById(R.id.app_use_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapterList = new ArrayList<>();
        mAppUseHistoryAdapter = new UseHdAdapter(adapterList, this);
        recyclerView.setAdapter(mAppUseHistoryAdapter);

        // When the dialog is shown the flag stays false, so the placeholder text is made visible
        // behind it.
        if (!PermissTools.isStatAccessPermissionSet(this) && PermissTools.isNoOption(this)) {
            //这里展示我们的说明界面
            if (mAppHistoryPermiss == null) {
                mAppHistoryPermiss = new AppHistoryPermiss(this, this);
            }
            mAppHistoryPermiss.show();
        } else {
            //api22及以上才存在该权限
            hasUseHistoryPermiss = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
        }


        if (hasUseHistoryPermiss) {
            //已经授予权限，则加载数据
            mDefaultText.setVisibility(View.GONE);
            loadAppHistoryForThreadBack();
        } else {
            //显示缺省的提示文字
            mDefaultText.setVisibility(View.VISIBLE);
            //点击提示文字时展示权限说明
            mDefaultText.setOnClickListener(v -> {
                if (mAppHistoryPermiss == null) {
                    mAppHistoryPermiss = new AppHistoryPermiss(this, this);
                }
                mAppHistoryPermiss.show();
            });
        }


        findViewById(R.id.wx_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 使用线程池加载数据，并返回主线程加载内容
     */
    public void loadAppHistoryForThreadBack() {
        mDefaultText.setVisibility(View.GONE);
        // A fresh pool is made on each call and given a single task.
        ExecutorService service = Executors.newFixedThreadPool(5);
        service.execute(() -> {
            List<AppUseHistory> appUseHistoryList = new ArrayList<>();
            try {
                // The window queried below is 1000*3600*24*2 = 172,800,000 ms, which fits in int
                // before it is subtracted from the long current time.
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                //定义当前时间.
                long time = System.currentTimeMillis();
                //调用系统服务接口，获取最近两天的统计数据，每个应用一条.
                List<UsageStats> usageStatsList = new ArrayList<>(((UsageStatsManager) MyApplication.getInstance()
                        .getSystemService(USAGE_STATS_SERVICE))
                        .queryAndAggregateUsageStats(time - 1000 * 3600 * 24 * 2, time).values());

                // Used below so this app never lists itself.
                String myPackageName = MyApplication.getInstance().getPackageName();

                // Sums foreground time only over rows that pass every filter; it is the divisor
                // for each row's bar length.
                long totalTimeinForeground = 0L;
                for (UsageStats usageStats : usageStatsList) {
                    if (null == usageStats) {
                        continue;
                    }

                    //使用时间过滤，只关注时间大于0的应用
                    long currentTotalTimeInForeground = usageStats.getTotalTimeInForeground();
                    if (currentTotalTimeInForeground <= 0) {
                        continue;
                    }

                    //包名过滤
                    String packageName = usageStats.getPackageName();
                    if (TextUtils.isEmpty(packageName) || packageName.equals(myPackageName)) {
                        continue;
                    }

                    //获取应用信息
                    ApplicationInfo applicationInfo = null;
                    try {
                        // A package whose info cannot be read stays null and is dropped by the
                        // system-app filter below.
                        applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (Exception ignored) {
                    }

                    //过滤系统应用
                    if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        continue;
                    }


                    //创建对象
                    AppUseHistory appUseHistory = new AppUseHistory();
                    appUseHistory.appPacakgerName = packageName;
                    //获取应用名称
                    appUseHistory.appName = pm.getApplicationLabel(applicationInfo).toString();

                    //获取应用图标
                    try {
                        // A failed icon lookup leaves appIcon unset but the row is still kept.
                        appUseHistory.appIcon = pm.getApplicationIcon(packageName);
                    } catch (Exception ignored) {
                    }

                    //add已处理应用总时间
                    totalTimeinForeground += currentTotalTimeInForeground;
                    //包装textview显示时间
                    appUseHistory.totalTimeInForeground = currentTotalTimeInForeground;
                    // A duration that formats as empty or "0秒" is shown as "1秒", so every listed
                    // app shows a nonzero time.
                    String showTime = AppTools.getTimeFromInt(currentTotalTimeInForeground);
                    if (TextUtils.isEmpty(showTime) || "0秒".equals(showTime)) {
                        showTime = "1秒";
                    }
                    appUseHistory.showTime = showTime;

                    //加载到数组中
                    appUseHistoryList.add(appUseHistory);
                }

                // Every kept row has time above zero, so a non-empty list means a nonzero total
                // and the division below is safe from zero; the list is then ordered by
                // AppUseHistory's own natural ordering.
                if (appUseHistoryList.size() > 0) {
                    for (AppUseHistory historyData : appUseHistoryList) {
                        // Progress is the share in hundredths of a percent: 30 minutes out of a
                        // 2-hour total gives 1,800,000 / 7,200,000 × 10000 = 2500.
                        int progress = (int) ((double) historyData.totalTimeInForeground / totalTimeinForeground * 10000);
                        // A tiny share that truncates to 0 is raised to 1 so each row still draws
                        // a sliver of bar.
                        if (progress == 0) {
                            progress = 1;
                        }

                        // Caps the value at 10000, the full bar.
                        if (progress > 10000) {
                            progress = 10000;
                        }
                        //设置进度条的长度
                        historyData.showProgressBarSize = progress;
                    }

                    //排序
                    Collections.sort(appUseHistoryList);
                }
            } catch (Exception ignored) {
            } finally {
                // Posting from finally means this step runs even when the query throws; an empty
                // result leaves whatever list was already shown.
                mHandler.post(() -> {
                    if (appUseHistoryList.size() > 0) {
                        adapterList.clear();
                        adapterList.addAll(appUseHistoryList);
                        mAppUseHistoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // The pool takes no more work, so its thread ends once this load is done.
        service.shutdown();
    }

    /**
     * 【监听】recycleview_item点击事件,并跳转到应用详情设置界面
     * action设置为：Settings.ACTION_APPLICATION_DETAILS_SETTINGS
     *
     * @param position item
     */
    @Override
    public void recycleViewCallBack(int position) {
        // NEW_TASK and the details-settings action are set once; only the package URI changes per
        // tap.
        if (mIntent == null) {
            mIntent = new Intent();
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        // position indexes adapterList, which is the list the adapter displays.
        String packageName = adapterList.get(position).appPacakgerName;
        mIntent.setData(Uri.fromParts("package", packageName, null));
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestuseTimePermiss) {
            // Success is judged by re-checking the permission itself, not by resultCode.
            if (PermissTools.isStatAccessPermissionSet(this)) {
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_LONG).show();
                hasUseHistoryPermiss = true;
                loadAppHistoryForThreadBack();
            } else {
                hasUseHistoryPermiss = false;
                Toast.makeText(this, "权限获取失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 监听诶权限说明界面会掉，并执行权限授权操作
     *
     * @param closeAct 返回的类型，当未true时，需要关闭当前界面，当false时，需要开启Intent，去获取权限
     */
    @Override
    public void onPermissOkClick(boolean closeAct) {
        if (closeAct) {
            //关闭当前界面，不再展示该界面
            this.finish();
        } else {
            //去开启当前界面，等待用户授权
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Passing requestuseTimePermiss ties the return from settings to the check in
            // onActivityResult.
            startActivityForResult(intent, requestuseTimePermiss);
        }
    }
}
