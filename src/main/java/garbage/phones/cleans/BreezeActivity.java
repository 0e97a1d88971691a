/*
 * Drives a junk-file cleanup screen: an expandable list of groups and their child entries, filled
 * by a BreezeBackImpl that reports the groups first and the scanned children later through
 * callbacks. initGroupViewCallBack sets the shared AppTools.SCANNERISLOADING flag and starts the
 * scan, and refReshChildViewBack clears it; while it is set, group taps, child taps and the clean
 * button are refused with a toast. Selected entries are kept in needDeleteList, whose byte total
 * is shown in the title. The clean button hands that list to a BreezeDialog, whose dialogBack
 * closes the screen, and onDestroy resets the shared flags and stops the scanner thread.
 */
package garbage.phones.cleans;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import garbage.phones.cleans.breeze.BreezeChildsEntity;
import garbage.phones.cleans.breeze.BreezeGroupsEntity;
import garbage.phones.cleans.breeze.BreezeListViewAdapter;
import garbage.phones.cleans.breeze.cleantask.BreezeBackImpl;
import garbage.phones.cleans.breeze.cleantask.BreezeCleanDao;
import garbage.phones.cleans.breeze.cleantask.IBreezeItemSelect;
import garbage.phones.cleans.mainviewbase.BaseActivity;
import garbage.phones.cleans.mydialogs.BreezeDialog;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.CleanShearPrefrences;

import java.util.ArrayList;
import java.util.List;

public class BreezeActivity extends BaseActivity implements BreezeCleanDao.HomeCleanBackView,
        IBreezeItemSelect, BreezeDialog.DialogCallBack, View.OnClickListener {

    private ExpandableListView mExpandableListView;
    private BreezeListViewAdapter mBreezeListViewAdapter;
    /**
     * Created in onCreate with this activity as its callback target; scan results return through
     * the HomeCleanBackView methods.
     */
    private BreezeCleanDao.HomeCleanBackTaskData mIOnClickCleanDao;
    /**
     * mGroupList and mChildList are the same list objects given to the adapter, so they are
     * cleared and refilled in place rather than replaced.
     */
    private List<BreezeGroupsEntity> mGroupList;
    private List<List<BreezeChildsEntity>> mChildList;
    private TextView mLoading, mTitleSelectText;
    /**
     * Entries chosen for deletion; this same list object is later handed to the dialog.
     */
    private List<BreezeChildsEntity> needDeleteList;
    private BreezeDialog mOneClickDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breeze);
        mLoading = findViewById(R.id.load_txt);
        mExpandableListView = findViewById(R.id.cleans_recycleview);
        mTitleSelectText = findViewById(R.id.title_view_txt);
        mGroupList = new ArrayList<>();
        mChildList = new ArrayList<>();
        findViewById(R.id.mastclean).setOnClickListener(this);
        findViewById(R.id.breeze_exit).setOnClickListener(this);
        // The adapter gets this activity as IBreezeItemSelect, so its header and child selection
        // taps arrive in expandItemClickSelect.
        mBreezeListViewAdapter = new BreezeListViewAdapter(this, mGroupList, mChildList, this);
        mExpandableListView.setAdapter(mBreezeListViewAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setDividerHeight(0);
        mIOnClickCleanDao = new BreezeBackImpl(this);
        needDeleteList = new ArrayList<>();
        // Starts the flow; the group list comes back in initGroupViewCallBack.
        mIOnClickCleanDao.initListViewGroputData();
        mExpandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Returning true consumes the click, so the list never toggles a group by itself;
            // expansion is toggled by hand below, and not at all while scanning.
            if (AppTools.SCANNERISLOADING) {
                Toast.makeText(BreezeActivity.this, "正在加载数据", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (parent.isGroupExpanded(groupPosition)) {
                mExpandableListView.collapseGroup(groupPosition);
            } else {
                mExpandableListView.expandGroup(groupPosition);
            }

            return true;
        });

        mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (AppTools.SCANNERISLOADING) {
                Toast.makeText(BreezeActivity.this, "正在加载数据", Toast.LENGTH_SHORT).show();
                return true;
            }
            // Returning false leaves the child click to default handling once scanning is over.
            return false;
        });
    }

    @Override
    public void scannerViewCallBack(String data) {

    }

    @Override
    public void refReshChildViewBack(List<List<BreezeChildsEntity>> data) {
        // runOnUiThread makes the list update run on the main thread whatever thread calls this.
        runOnUiThread(() -> {
            try {
                AppTools.SCANNERISLOADING = false;
                // With a null or empty result the flag is still cleared but the loading text stays
                // visible.
                if (data != null && data.size() > 0) {
                    List<BreezeChildsEntity> breezeChildsEntities = data.get(0);
                    if (breezeChildsEntities != null && breezeChildsEntities.size() > 0) {
                        BreezeChildsEntity breezeChildsEntity = breezeChildsEntities.get(0);
                        // Only the first child of the first group is checked: if it arrives
                        // already selected, that whole group is added to needDeleteList and the
                        // title total is updated.
                        if (breezeChildsEntity != null && breezeChildsEntity.bottomIsSelect) {
                            if (needDeleteList.addAll(breezeChildsEntities)) {
                                updateShowSelectTitleText();
                            }
                        }
                    }

                    if (mChildList != null) {
                        mChildList.clear();
                        mChildList.addAll(data);
                        refReshListViewStatus(data.size());
                    }
                    mLoading.setVisibility(View.GONE);

                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * 刷新listview展开减少状态数据
     *
     * @param size size
     */
    private void refReshListViewStatus(int size) {
        try {
            // Each group is expanded and then collapsed at once, so all groups end up collapsed
            // after a refresh.
            for (int index = 0; index < size; index++) {
                mExpandableListView.expandGroup(index);
                mExpandableListView.collapseGroup(index);
            }
            mBreezeListViewAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void cleanProgressBarSize(long progressSize, long maxSize) {
    }

    @Override
    public void deleteDataCallBack(boolean deleteStatus) {

    }

    @Override
    public void scannerFileSizeBack(long allFileSize) {

    }

    @Override
    public void initGroupViewCallBack(List<BreezeGroupsEntity> data) {
        runOnUiThread(() -> {
            try {
                // Set before the scan starts so taps are blocked until refReshChildViewBack clears
                // it.
                AppTools.SCANNERISLOADING = true;
                mGroupList.clear();
                mGroupList.addAll(data);
                mBreezeListViewAdapter.notifyDataSetChanged();
                //进行listview 数据加载
                mIOnClickCleanDao.beginScannerDirFile(data);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * 将一组子项全部选中或全部取消，并同步待删除列表
     *
     * @param data      data
     * @param allSelect allSelect
     */
    private void checkGroupForChildDataStatus(List<BreezeChildsEntity> data, boolean allSelect) {
        // Selecting skips entries already in the list so none is counted twice in the title total;
        // deselecting removes one matching entry.
        if (allSelect) {
            for (BreezeChildsEntity entity : data) {
                entity.bottomIsSelect = true;
                if (!needDeleteList.contains(entity)) {
                    needDeleteList.add(entity);
                }
            }
        } else {
            for (BreezeChildsEntity entity : data) {
                entity.bottomIsSelect = false;
                needDeleteList.remove(entity);
            }
        }

    }

    /**
     * 监听item 项目的其他操作，主要是parent list item 点击操作，用于控制 删除不要的数据
     *
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     */

    @Override
    public void expandItemClickSelect(int groupPosition, int childPosition) {
        try {
            // A child position of -1 marks a tap on the group header.
            if (-1 == childPosition) {
                //表示直接选中这个数据，点击的是parent_item,用来选中或者取消这一组数据
                BreezeGroupsEntity groupsEntity = mGroupList.get(groupPosition);
                List<BreezeChildsEntity> breezeChildsEntities = mChildList.get(groupPosition);
                // The header flag is flipped and the new value is pushed to every child in that
                // group.
                groupsEntity.titleIsSelect = !groupsEntity.titleIsSelect;
                checkGroupForChildDataStatus(breezeChildsEntities, groupsEntity.titleIsSelect);
            } else {
                List<BreezeChildsEntity> breezeChildsEntities = mChildList.get(groupPosition);
                BreezeChildsEntity breezeChildsEntity = breezeChildsEntities.get(childPosition);
                // A single child toggles on its own flag, so it is added only when it was
                // unselected, which keeps it from being listed twice.
                if (breezeChildsEntity.bottomIsSelect) {
                    breezeChildsEntity.bottomIsSelect = false;
                    needDeleteList.remove(breezeChildsEntity);
                } else {
                    breezeChildsEntity.bottomIsSelect = true;
                    needDeleteList.add(breezeChildsEntity);
                }
                // The header is then marked selected only when every child in the group is
                // selected.
                checkChildSelectData(breezeChildsEntities, groupPosition);
            }
            mBreezeListViewAdapter.notifyDataSetChanged();
            updateShowSelectTitleText();
        } catch (Exception ignored) {
        }
    }

    /**
     * 判断当前的数据是否全部选中
     *
     * @param data data
     */
    private void checkChildSelectData(List<BreezeChildsEntity> data, int groupPosition) {
        try {
            int selectedCount = 0;
            for (BreezeChildsEntity entity : data) {
                if (entity.bottomIsSelect) {
                    selectedCount++;
                }
            }
            // Three of three selected sets the header true, two of three sets it false; an empty
            // group counts as fully selected since 0 equals size 0.
            mGroupList.get(groupPosition).titleIsSelect = selectedCount == data.size();
        } catch (Exception ignored) {
        }
    }


    /**
     * 更新垃圾文件总选择数据
     */
    private void updateShowSelectTitleText() {
        // Sums bottomItemSize over selected entries: two entries of 1,024 and 2,048 give 3,072,
        // which appByteForStringData formats for the title.
        long totalSelectSize = 0;
        for (BreezeChildsEntity entity : needDeleteList) {
            totalSelectSize = totalSelectSize + entity.bottomItemSize;
        }
        mTitleSelectText.setText(AppTools.appByteForStringData(totalSelectSize));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.breeze_exit:
                finish();
                break;
            case R.id.mastclean:
                if (AppTools.SCANNERISLOADING) {
                    Toast.makeText(this, "正在加载数据", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (needDeleteList.size() == 0) {
                    Toast.makeText(this, "请先选择数据", Toast.LENGTH_SHORT).show();
                    return;
                }

                //展示清理数据
                if (mOneClickDialog == null) {
                    // The dialog is built once with the needDeleteList object, so reopening it
                    // after changing selections works on that same list.
                    mOneClickDialog = new BreezeDialog(this, this, needDeleteList);
                }
                mOneClickDialog.show();
                //把清理时间修改了
                CleanShearPrefrences.getShearPreferencesData().savePrivTime(System.currentTimeMillis());
                break;
        }
    }


    @Override
    public void dialogBack() {
        runOnUiThread(() -> {
            Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // These flags are static on AppTools and outlive the activity; SCANNERISLOADING is left
        // true, the same state initGroupViewCallBack sets before a scan.
        AppTools.FILEEDITMODLE = false;
        AppTools.SCANNERISLOADING = true;
        if (mIOnClickCleanDao != null) {
            // Stops the scanner's work before the activity goes away.
            mIOnClickCleanDao.destroyThread();
        }
        super.onDestroy();
    }
}
