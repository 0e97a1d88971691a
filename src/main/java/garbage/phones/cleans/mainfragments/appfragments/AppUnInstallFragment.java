/*
 * Lists the other installed apps, lets the user tick several, and either backs them up or opens
 * the system uninstall screen for each one. AppCleanTaskData loads the list and does the backup;
 * its callbacks post to the Handler before they change mAdapterList, packagerList or the adapter.
 * mAdapterList is the adapter's own list, and packagerList holds the ticked entries taken from it.
 * A package-removed receiver is registered on the activity in onViewCreated and unregistered in
 * onDestroyView. It drops an uninstalled app from both lists.
 */
package garbage.phones.cleans.mainfragments.appfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;
import garbage.phones.cleans.appgrbageclean.AppCleanBean;
import garbage.phones.cleans.appgrbageclean.AppCleanTaskData;
import garbage.phones.cleans.appgrbageclean.IAppCleanCallBack;
import garbage.phones.cleans.appgrbageclean.OtherAppUninstallRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppUnInstallFragment extends Fragment implements View.OnClickListener, IRecycleItemClick, IAppCleanCallBack {

    private Handler mHandler;
    private View mRootView;
    private AppCleanTaskData mAppCleanTaskData;
    private RecyclerView mAppRecycleView;
    private TextView mDefaultText;
    private OtherAppUninstallRecycleAdapter mOtherAppUninstallRecycleAdapter;
    /**
     * mAdapterList is shared with the adapter by reference; packagerList holds the same bean
     * objects for the ticked rows, so removal works by identity.
     */
    private List<AppCleanBean> mAdapterList, packagerList;
    private UnInstallReceiver mUnInstallReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mAdapterList = new ArrayList<>();
        packagerList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_uninstall_layout, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDefaultText = mRootView.findViewById(R.id.app_loading);
        mAppRecycleView = mRootView.findViewById(R.id.app_uninstall_recycleview);
        // Both buttons go to onClick, which branches on the view id.
        mRootView.findViewById(R.id.app_save_txt).setOnClickListener(this);
        mRootView.findViewById(R.id.app_clean_btn).setOnClickListener(this);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAppRecycleView.setLayoutManager(mLinearLayoutManager);
        mOtherAppUninstallRecycleAdapter = new OtherAppUninstallRecycleAdapter(mAdapterList, this);
        mAppRecycleView.setAdapter(mOtherAppUninstallRecycleAdapter);

        // A new task data object is made each time the view is created; onDestroyView releases it.
        mAppCleanTaskData = new AppCleanTaskData(this);
        mAppCleanTaskData.queryAllOtherAppList();

        mUnInstallReceiver = new UnInstallReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: URI, and an intent that has data only
        // matches a filter that declares its scheme, so without this no broadcast would arrive.
        mIntentFilter.addDataScheme("package");
        requireActivity().registerReceiver(mUnInstallReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int visId = v.getId();
        if (visId == R.id.app_save_txt) {
            if (packagerList.size() == 0) {
                Toast.makeText(getActivity(), "请先选择应用", Toast.LENGTH_SHORT).show();
                return;
            }
            mAppCleanTaskData.backupsAppForAppPath(packagerList);
        } else if (visId == R.id.app_clean_btn) {
            if (packagerList.size() == 0) {
                Toast.makeText(getActivity(), "请先选择应用", Toast.LENGTH_SHORT).show();
                return;
            }
            // Starts one uninstall screen for each ticked app. Entries leave the lists only when
            // the receiver sees the removal, so an app kept by the user stays ticked.
            for (AppCleanBean appCleanBean : packagerList) {
                Intent intent = getUninstallAppIntent(appCleanBean.appPackageName);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds an ACTION_DELETE intent for a package URI. Example: com.example.app becomes
     * package:com.example.app.
     */
    public Intent getUninstallAppIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void appCacheCallBackView(List<AppCleanBean> groupList, List<List<AppCleanBean>> childList) {

    }

    @Override
    public void appBackUpsCallBack(boolean isSuccess) {
        // Whether the backup succeeds or fails, every row is unticked and the selection is
        // emptied.
        mHandler.post(() -> {

            Toast.makeText(getActivity(), isSuccess ? "备份成功" : "备份失败", Toast.LENGTH_SHORT).show();
            for (AppCleanBean mAppCleanBean : mAdapterList) {
                mAppCleanBean.childSelect = false;
                packagerList.remove(mAppCleanBean);
            }
            mOtherAppUninstallRecycleAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Toggles each entry whose package name equals the tapped one, so duplicate rows for one
     * package change together.
     */
    private void updateListData(AppCleanBean mAppCleanBean) {
        String packageName = mAppCleanBean.appPackageName;
        for (AppCleanBean acb : mAdapterList) {
            if (packageName.equals(acb.appPackageName)) {
                if (acb.childSelect) {
                    acb.childSelect = false;
                    packagerList.remove(acb);
                } else {
                    acb.childSelect = true;
                    packagerList.add(acb);
                }
            }
        }
    }

    private void updateBottomBtnData() {
    }

    @Override
    public void recycleViewCallBack(int index) {
        // index is the adapter position of the tapped row.
        updateListData(mAdapterList.get(index));
        mOtherAppUninstallRecycleAdapter.notifyDataSetChanged();
        updateBottomBtnData();
    }

    @Override
    public void deleteAppCacheFileCallBack() {
        // Shows a toast, then unticks every row and empties the selection.
        mHandler.post(() -> {

            Toast.makeText(getActivity(), "卸载成功", Toast.LENGTH_SHORT).show();
            for (AppCleanBean appCleanBean : mAdapterList) {
                appCleanBean.childSelect = false;
                packagerList.remove(appCleanBean);
            }
            mOtherAppUninstallRecycleAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void appListCallBack(List<AppCleanBean> list) {
        mHandler.post(() -> {
            // The list is refilled in place because the adapter keeps this reference. The new
            // entries are unselected, so the selection of the old ones goes too.
            mAdapterList.clear();
            packagerList.clear();
            mAdapterList.addAll(list);
            mDefaultText.setVisibility(View.GONE);
            mOtherAppUninstallRecycleAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        // Exceptions here are ignored, so a failed unregister does not interrupt teardown.
        super.onDestroyView();
        try {
            if (mAppCleanTaskData != null) {
                mAppCleanTaskData.destroyBeezeBackData();
            }
            if (mUnInstallReceiver != null) {
                requireActivity().unregisterReceiver(mUnInstallReceiver);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * An inner class, so it changes the fragment's lists and adapter directly.
     */
    private class UnInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action or no data string are ignored.
            if (intent == null) {
                return;
            }
            String mActionCode = intent.getAction();
            if (TextUtils.isEmpty(mActionCode)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(mActionCode)) {
                // The data string has the form package:<name>. The displayed entry with that exact
                // package name is removed.
                String dataString = intent.getDataString();
                if (TextUtils.isEmpty(dataString)) {
                    return;
                }
                // The loop breaks right after removing, because continuing a for-each over
                // mAdapterList after changing it would throw ConcurrentModificationException.
                for (AppCleanBean appCleanBean : mAdapterList) {
                    if (dataString.equals("package:" + appCleanBean.appPackageName)) {
                        packagerList.remove(appCleanBean);
                        mAdapterList.remove(appCleanBean);
                        mOtherAppUninstallRecycleAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
