package garbage.phones.cleans.filemanager;

import java.util.List;

public interface IFileManagerCallBack {
    /**
     * isLoadMore is true when the list is a further page to append.
     */
    void fileScannerClassManagerListCallBack(List<FileManagerInfo> list, boolean isLoadMore);

    /**
     * Reports three counts plus the three scanned lists in one call.
     */
    void fileScannerRecylcleListDataCallBack(int imageCount,int videoCount,int audioCount,List<FragmentFileBean> imageList
            ,List<FragmentFileBean> videoList,List<FragmentFileBean> audioList);

    void deleteDataCallBack(boolean isSuccess);
}
