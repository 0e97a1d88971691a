/*
 * Pairs the contract of the cleaning worker with the callbacks it uses to report back to the
 * screen. The worker expects calls in order: build groups, scan, then delete. The view side
 * receives the groups, each scanned path and size, the per-group child lists and the deletion
 * progress.
 */
package garbage.phones.cleans.breeze.cleantask;

import garbage.phones.cleans.breeze.BreezeChildsEntity;
import garbage.phones.cleans.breeze.BreezeGroupsEntity;

import java.util.List;

public interface BreezeCleanDao {
    /**
     * 后台东西处理接口
     */
    public interface HomeCleanBackTaskData {
        //初始化大类数据
        public void initListViewGroputData();

        //初始化小类数据数据
        public void beginScannerDirFile(List<BreezeGroupsEntity> mList);

        public void beginDeleteListData(List<BreezeChildsEntity> theList);

        public void destroyThread();
    }


    /**
     * 后台操作界面接口
     */
    public interface HomeCleanBackView {
        public void initGroupViewCallBack(List<BreezeGroupsEntity> mGroupList);

        public void scannerViewCallBack(String scannerPath);

        public void scannerFileSizeBack(long itemSize);

        public void refReshChildViewBack(List<List<BreezeChildsEntity>> mList);

        public void cleanProgressBarSize(long itemSize, long totleSize);

        public void deleteDataCallBack(boolean isSucess);
    }
}
