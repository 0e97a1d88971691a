package garbage.phones.cleans.filemanager;

import java.util.List;

public interface IFileManagerCallBack {
    /**
     * isFinished is false while more results may still follow.
     */
    void fileScannerClassManagerListCallBack(List<FileManagerInfo> list, boolean isFinished);

    /**
     * Reports three counts plus the three scanned lists in one call.
     */
    void fileScannerRecylcleListDataCallBack(int systemFile,int mediaFile,int apkFile,List<FragmentFileBean> appCache
            ,List<FragmentFileBean> memoryScan,List<FragmentFileBean> systemScan);

    void deleteDataCallBack(boolean isFinish);
}
