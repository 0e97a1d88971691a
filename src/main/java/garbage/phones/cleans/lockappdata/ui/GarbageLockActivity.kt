/*
 * Shows the device's apps on two swipeable pages, one filled by systemAppCallBack and one by
 * otherAppCallBack, and lets the user tap an app to flip its lock state and save it. onCreate
 * builds both pages before it starts AppLockBackData loading, because the callbacks write into
 * lists that initPagerRecycleView creates. currentPagerPosition is the shared state linking
 * paging, clicks and refreshes: 0 means the system list and any other value means the other list.
 * onCreate also requests the overlay and usage-access permissions, and the results come back
 * through onActivityResult, windowRequestPermissBack and onPermissOkClick. GarbeLockService is
 * started whenever a check finds it not running.
 */
package garbage.phones.cleans.lockappdata.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import garbage.phones.cleans.GarbeLockService
import garbage.phones.cleans.R
import garbage.phones.cleans.allinterface.IRecycleItemClick
import garbage.phones.cleans.lockappdata.AppListRecycleAdapter
import garbage.phones.cleans.lockappdata.AppLockBackData
import garbage.phones.cleans.lockappdata.AppLockForWindowBack
import garbage.phones.cleans.lockappdata.AppLockPagerAdapter
import garbage.phones.cleans.lockappdata.ILockCallBack
import garbage.phones.cleans.lockappdata.MyAppLockBean
import garbage.phones.cleans.mainviewbase.BaseActivity
import garbage.phones.cleans.mydialogs.PermissDialog
import garbage.phones.cleans.tools.LOCKPERMISSREQUEST
import garbage.phones.cleans.tools.PermissTools
import garbage.phones.cleans.tools.serviceIsRuning

import java.lang.ref.WeakReference
import java.util.Objects

class GarbageLockActivity : BaseActivity(), View.OnClickListener, IRecycleItemClick, ILockCallBack,
    AppLockForWindowBack, PermissDialog.PermissDialogClickBack {
    private lateinit var mTabLayout: TabLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var mLockPagerAdapter: AppLockPagerAdapter
    private lateinit var viewPagerList: MutableList<View>
    private lateinit var systemAdapter: AppListRecycleAdapter
    private lateinit var otherAdapter: AppListRecycleAdapter
    private lateinit var backData: AppLockBackData

    /**
     * Set only in checkTitleBtnStauts when a page is selected. It starts at 0 to match the first
     * page, and recycleViewCallBack uses it to choose which list a tapped position indexes.
     */
    private var currentPagerPosition = 0
    private lateinit var loadText: TextView

    private lateinit var mainHandler: Handler
    /**
     * Each list is the same instance the adapter was built with, so the callbacks clear and refill
     * it in place instead of replacing it.
     */
    private lateinit var systemMyAppItemList: MutableList<MyAppLockBean>
    private lateinit var otherMyAppItemList: MutableList<MyAppLockBean>
    /**
     * Set in onCreate and cleared in onDestroy; the permission handlers below dereference it with
     * !!.
     */
    private var weakReference: WeakReference<Activity>? = null
    /**
     * Created lazily on first need and then reused, so only one dialog instance exists.
     */
    private var mPermissDialog: PermissDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        setContentView(R.layout.activity_applock)
        mTabLayout = findViewById(R.id.title_table_layout)
        loadText = findViewById(R.id.loadtext)
        mViewPager = findViewById(R.id.app_viewpager)

        findViewById<ImageView>(R.id.left_back).setOnClickListener(this)

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab strip in step with swipes. requireNonNull throws if no tab exists at
            // this position, so the tab count must match the two pages.
            override fun onPageSelected(position: Int) {
                checkTitleBtnStauts(position)
                Objects.requireNonNull(mTabLayout.getTabAt(position))?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // A no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so posted refreshes run on the UI thread.
        mainHandler = Handler()

        viewPagerList = mutableListOf()
        // The pager adapter holds viewPagerList by reference, and initPagerRecycleView adds the
        // two page views to that list afterwards.
        mLockPagerAdapter = AppLockPagerAdapter(viewPagerList)
        mViewPager.setAdapter(mLockPagerAdapter)
        initPagerRecycleView()
        // Created only after initPagerRecycleView, so its callbacks always find the lists and
        // adapters initialised.
        backData = AppLockBackData(this)
        backData.loadAllAppData()
        PermissTools.requestWindowAlertPermiss(weakReference!!.get(), this)

        // The dialog appears only when usage access is missing and isNoOption also holds; its OK
        // button leads to onPermissOkClick.
        if (!PermissTools.isStatAccessPermissionSet(this) && PermissTools.isNoOption(this)) {
            //如果没有权限打开设置权限
            if (mPermissDialog == null) {
                mPermissDialog = PermissDialog(this, this)
            }
            mPermissDialog!!.show()
        }
        if (!serviceIsRuning()) {
            startService(Intent(this, GarbeLockService::class.java))
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting a tab moves the pager, which fires onPageSelected above, so both paths
                // end in checkTitleBtnStauts.
                mViewPager.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

    }

    private fun initPagerRecycleView() {
        // Both pages inflate the same layout. Searching each inflated root for pager_recycleview
        // gives two separate RecyclerViews.
        val systemAppListView = LayoutInflater.from(this).inflate(R.layout.applock_recycle_view, null)
        val otherAppListView = LayoutInflater.from(this).inflate(R.layout.applock_recycle_view, null)
        viewPagerList.add(systemAppListView)
        viewPagerList.add(otherAppListView)
        mLockPagerAdapter.notifyDataSetChanged()
        val systemReView: RecyclerView = systemAppListView.findViewById(R.id.pager_recycleview)
        val otherReView: RecyclerView = otherAppListView.findViewById(R.id.pager_recycleview)
        // One decoration instance is shared by both lists. Its default divider is replaced only if
        // the drawable resource resolves.
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val diveDrawable = ContextCompat.getDrawable(this, R.drawable.applock_dive_bg)
        if (diveDrawable != null) {
            decoration.setDrawable(diveDrawable)
        }
        systemReView.addItemDecoration(decoration)
        systemReView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        otherReView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        otherReView.addItemDecoration(decoration)
        systemMyAppItemList = mutableListOf()
        otherMyAppItemList = mutableListOf()
        systemAdapter = AppListRecycleAdapter(systemMyAppItemList, this)
        otherAdapter = AppListRecycleAdapter(otherMyAppItemList, this)
        systemReView.adapter = systemAdapter
        otherReView.adapter = otherAdapter
        mLockPagerAdapter.notifyDataSetChanged()
    }


    /**
     * Records the new page at once but delays its refresh by 500 ms. For example, swiping to page
     * 1 sets currentPagerPosition to 1 immediately, and otherAdapter and the pager redraw half a
     * second later.
     */
    private fun checkTitleBtnStauts(position: Int) {
        if (position == 0) {
            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    systemAdapter.notifyDataSetChanged()
                    mLockPagerAdapter.notifyDataSetChanged()
                }
            }, 500)

        } else {
            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    otherAdapter.notifyDataSetChanged()
                    mLockPagerAdapter.notifyDataSetChanged()
                }
            }, 500)
        }
        currentPagerPosition = position
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_back -> finish()
        }
    }

    /**
     *item 点击回调
     */
    override fun recycleViewCallBack(position: Int) {
        // position comes from the adapter of the visible page, so it is only valid for the list
        // that matches currentPagerPosition.
        var itemBean: MyAppLockBean
        if (currentPagerPosition == 0) {
            itemBean = systemMyAppItemList[position]
        } else {
            itemBean = otherMyAppItemList[position]
        }
        updateRecyleData(itemBean)
    }

    private fun updateRecyleData(myAppBean: MyAppLockBean) {
        Toast.makeText(this, myAppBean.appName + " 操作成功", Toast.LENGTH_LONG).show()
        // The other list stops at the first matching package. The system loop toggles every entry
        // with that package name.
        if (currentPagerPosition != 0) {
            //更新数据
            for (bean in otherMyAppItemList) {
                if (bean.packageName.equals(myAppBean.packageName)) {
                    // isSelect and appIsLock always flip together, so the two fields stay in step.
                    bean.isSelect = !bean.isSelect
                    bean.appIsLock = !bean.appIsLock
                    break
                }
            }
            otherAdapter.notifyDataSetChanged()
        } else {
            for (bean in systemMyAppItemList) {
                if (bean.packageName.equals(myAppBean.packageName)) {
                    bean.isSelect = !bean.isSelect
                    bean.appIsLock = !bean.appIsLock
                }
            }
            systemAdapter.notifyDataSetChanged()
        }
        // myAppBean is taken from the list by index, so when the matched entry is that same
        // object, appIsLock already holds the new value. For example, tapping an unlocked app
        // saves true for its package. The !! throws if packageName is null.
        backData.updateLockDataForDb(myAppBean.appIsLock, myAppBean.packageName!!)
    }

    /**
     * An empty list is ignored, so the loading text stays visible and the old items remain. The
     * adapter is refreshed here only while page 0 is showing; otherwise the next page selection
     * refreshes it.
     */
    override fun systemAppCallBack(myAppList: List<MyAppLockBean>) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (myAppList.size > 0) {
                    loadText.visibility = View.GONE
                    systemMyAppItemList.clear()
                    systemMyAppItemList.addAll(myAppList)

                    if (currentPagerPosition == 0) {
                        systemAdapter.notifyDataSetChanged()
                        mLockPagerAdapter.notifyDataSetChanged()
                    }
                }
            }

        })

    }

    override fun otherAppCallBack(myAppList: List<MyAppLockBean>) {
        runOnUiThread(object : Runnable {
            override fun run() {
                if (myAppList.size > 0) {
                    // A non-empty result from either callback hides the shared loading text, even
                    // if the other list is still empty.
                    loadText.visibility = View.GONE
                    otherMyAppItemList.clear()
                    otherMyAppItemList.addAll(myAppList)

                    if (currentPagerPosition == 1) {
                        otherAdapter.notifyDataSetChanged()
                        mLockPagerAdapter.notifyDataSetChanged()
                    }
                }
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The overlay-permission result is handled on API 23 and above. Without
        // the overlay permission the activity closes. With it, the lock service is started if it
        // is not already running.
        if (PermissTools.requealertwindowpermiss == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(weakReference!!.get(), "请给与权限", Toast.LENGTH_LONG).show()
                finish()
            } else {
                if (!serviceIsRuning()) {
                    startService(Intent(weakReference!!.get(), GarbeLockService::class.java))
                }
            }
        }

        // The usage-access settings screen was opened by onPermissOkClick. If access is still not
        // granted on return, the activity closes.
        if (LOCKPERMISSREQUEST == requestCode) {
            if (PermissTools.isStatAccessPermissionSet(this)) {
                Toast.makeText(this, " 获取权限成功", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, " 获取权限失败", Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * The service is started only when the overlay request succeeds and the service is not yet
     * running; on failure nothing happens.
     */
    override fun windowRequestPermissBack(success: Boolean) {
        if (success && !serviceIsRuning()) {
            startService(Intent(weakReference!!.get(), GarbeLockService::class.java))
        }
    }

    override fun onDestroy() {
        // The reference is dropped before super.onDestroy, so any later callback that uses it with
        // !! would fail.
        if (weakReference != null) {
            weakReference!!.clear()
            weakReference = null
        }
        super.onDestroy()
    }

    override fun onPermissOkClick() {
        // Opens the system usage-access settings. The result returns to onActivityResult under
        // LOCKPERMISSREQUEST.
        startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), LOCKPERMISSREQUEST)
    }

}
