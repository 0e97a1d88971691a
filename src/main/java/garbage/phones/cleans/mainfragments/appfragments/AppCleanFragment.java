/*
 * Lists app cache files grouped by app in an expandable list, lets the user select single files or
 * whole groups, and deletes the selected ones. AppCleanTaskData does the search and the delete and
 * reports back through the IAppCleanCallBack methods. Those callbacks post to a Handler before
 * they touch views or lists. mGroupList and mChildList are shared with the adapter by reference
 * and refilled in place. needDeleteList holds the selected child entries; it sets the clean button
 * label and is what gets passed to the delete call. When a delete finishes, the selection is
 * cleared and a new search starts.
 */
package garbage.phones.cleans.mainfragments.appfragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import garbage.phones.cleans.R;
import garbage.phones.cleans.appgrbageclean.AppCleanBean;
import garbage.phones.cleans.appgrbageclean.AppCleanExpandAdapter;
import garbage.phones.cleans.appgrbageclean.AppCleanTaskData;
import garbage.phones.cleans.appgrbageclean.IAppCleanCallBack;
import garbage.phones.cleans.appgrbageclean.IAppCleanItemSelect;
import garbage.phones.cleans.filemanager.FileOpenTools;
import garbage.phones.cleans.tools.AppTools;

import java.util.ArrayList;
import java.util.List;

public class AppCleanFragment extends Fragment implements IAppCleanCallBack, IAppCleanItemSelect {

    /**
     * Created in onCreate, so it is bound to the main looper; task callbacks post their view and
     * list updates through it.
     */
    private Handler mHander;
    private View mRootView;
    private TextView mOnclickCleanBtn, mLoadingText;
    private ExpandableListView mExpandableListView;
    private AppCleanTaskData mAppCleanTaskData;
    private AppCleanExpandAdapter mAppCleanExpandAdapter;
    private List<AppCleanBean> mGroupList;
    private List<List<AppCleanBean>> mChildList;
    private ProgressDialog progressDialog;
    /**
     * Selected child entries. A group selection checks contains before adding, so picking a group
     * after some of its children does not add those children twice.
     */
    private List<AppCleanBean> needDeleteList;
    private String cleanText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHander = new Handler();
        mGroupList = new ArrayList<>();
        mChildList = new ArrayList<>();
        needDeleteList = new ArrayList<>();
        mAppCleanTaskData = new AppCleanTaskData(this);
        // Base label for the clean button; updateShowSelectTitleText appends the selected size to
        // it.
        cleanText = getResources().getString(R.string.mas_clean_txt);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_appclean_layout, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOnclickCleanBtn = mRootView.findViewById(R.id.clean_btn);
        mExpandableListView = mRootView.findViewById(R.id.app_clean_expandab);
        mLoadingText = mRootView.findViewById(R.id.loading);
        // The adapter gets these same list objects, so the callbacks refresh it by clearing and
        // refilling them and then calling notifyDataSetChanged.
        mAppCleanExpandAdapter = new AppCleanExpandAdapter(getActivity(), mGroupList, mChildList, this);
        mExpandableListView.setAdapter(mAppCleanExpandAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setDividerHeight(0);

        // With nothing selected, a toast is shown and no delete starts. Otherwise a progress
        // dialog, created once and then reused, stays up until deleteAppCacheFileCallBack
        // dismisses it.
        mOnclickCleanBtn.setOnClickListener(v -> {
            try {
                if (needDeleteList.size() == 0) {
                    Toast.makeText(getActivity(), "请先选择数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("正在删除,请稍后");
                }
                progressDialog.show();
                mAppCleanTaskData.removeAppCahceDataForListPath(needDeleteList);
            } catch (Exception e) {

            }
        });

        // Returning true skips the list's own group-click handling, so expanding and collapsing
        // are done here by hand.
        mExpandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (parent.isGroupExpanded(groupPosition)) {
                mExpandableListView.collapseGroup(groupPosition);
            } else {
                mExpandableListView.expandGroup(groupPosition);
            }
            return true;
        });
        // Starts the cache search; its results arrive through appCacheCallBackView.
        mAppCleanTaskData.searchCacheFileForAppData();
        // Looks up the tapped child in mChildList and opens its file path. Any failure is ignored,
        // and the click is consumed either way.
        mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            try {
                AppCleanBean mCache = mChildList.get(groupPosition).get(childPosition);
                FileOpenTools.openFileForFilePath(getActivity(), mCache.childFilePath);
            } catch (Exception e) {
            }
            return true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void appCacheCallBackView(final List<AppCleanBean> groupList, final List<List<AppCleanBean>> childList) {
        mHander.post(() -> {
            // An empty result clears the previous groups and shows the no-data message.
            mGroupList.clear();
            mGroupList.addAll(groupList);
            mChildList.clear();
            mChildList.addAll(childList);
            mAppCleanExpandAdapter.notifyDataSetChanged();
            if (groupList.size() > 0) {
                mLoadingText.setVisibility(View.GONE);
            } else {
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setText(R.string.no_data_message);
            }

        });
    }

    @Override
    public void appBackUpsCallBack(boolean isSuccess) {

    }

    @Override
    public void appListCallBack(List<AppCleanBean> list) {

    }

    @Override
    public void deleteAppCacheFileCallBack() {
        // Runs on the main thread. It dismisses the dialog, empties the selection, resets the
        // label from the now-empty selection, and searches again so that deleted files drop out of
        // the list.
        mHander.post(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
            needDeleteList.clear();
            updateShowSelectTitleText();
            mAppCleanTaskData.searchCacheFileForAppData();
        });
    }

    @Override
    public void expandItemClickSelect(final int groupPosition, final int childPosition) {
        try {
            // a child position of -1 means the group header itself was toggled
            if (-1 == childPosition) {
                AppCleanBean mAppCleanBean = mGroupList.get(groupPosition);
                List<AppCleanBean> childList = mChildList.get(groupPosition);
                mAppCleanBean.titleIsSelect = !mAppCleanBean.titleIsSelect;
                checkGroupForChildDataStatus(childList, mAppCleanBean.titleIsSelect);
            } else {
                List<AppCleanBean> childList = mChildList.get(groupPosition);
                AppCleanBean mAppCleanBean = childList.get(childPosition);
                if (mAppCleanBean.childSelect) {
                    mAppCleanBean.childSelect = false;
                    needDeleteList.remove(mAppCleanBean);
                } else {
                    mAppCleanBean.childSelect = true;
                    needDeleteList.add(mAppCleanBean);
                }
                checkChildSelectData(childList, groupPosition);
            }
            mAppCleanExpandAdapter.notifyDataSetChanged();
            updateShowSelectTitleText();
        } catch (Exception e) {

        }
    }

    /**
     * Sets every child of one group to the group's new state and adds each child to needDeleteList
     * or removes it.
     */
    private void checkGroupForChildDataStatus(List<AppCleanBean> mdatas, boolean isSelect) {
        if (isSelect) {
            for (AppCleanBean node : mdatas) {
                node.childSelect = true;
                if (!needDeleteList.contains(node)) {
                    needDeleteList.add(node);
                }
            }
        } else {
            for (AppCleanBean node : mdatas) {
                node.childSelect = false;
                needDeleteList.remove(node);
            }
        }
    }

    /**
     * Counts the selected children. The group is marked selected only when the count equals the
     * list size, so an empty child list also counts as selected (0 == 0).
     */
    private void checkChildSelectData(List<AppCleanBean> mdatas, int groupPosition) {
        try {
            int selectbuber = 0;
            for (AppCleanBean node : mdatas) {
                if (node.childSelect) {
                    selectbuber++;
                }
            }
            mGroupList.get(groupPosition).titleIsSelect = selectbuber == mdatas.size();
        } catch (Exception e) {

        }
    }

    /**
     * Sums childFileSize over the selection and formats the total with AppTools. Example: files of
     * 1024 and 2048 bytes give 3072, and the formatted total is appended in parentheses. When the
     * formatted string is "0B", only the plain label is shown.
     */
    private void updateShowSelectTitleText() {
        long selectLength = 0;
        for (AppCleanBean mAppCleanBean : needDeleteList) {
            selectLength += mAppCleanBean.childFileSize;
        }
        String spaceSize = AppTools.appByteForStringData(selectLength);
        if ("0B".equals(spaceSize)) {
            mOnclickCleanBtn.setText(cleanText);
        } else {
            mOnclickCleanBtn.setText(cleanText + "(" + spaceSize + ")");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the task data before super.onDestroyView; any exception is ignored so that
        // teardown still goes on.
        try {
            if (mAppCleanTaskData != null) {
                mAppCleanTaskData.destroyBeezeBackData();
            }
        } catch (Exception e) {

        }
        super.onDestroyView();
    }
}
