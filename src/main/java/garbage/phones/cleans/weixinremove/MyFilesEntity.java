/*
 * Serializable row model for a file-cleanup list: each instance holds icon and type ids, display
 * texts, size and time, a selection flag and the paths it covers.
 */
package garbage.phones.cleans.weixinremove;

import java.io.Serializable;
import java.util.List;

public class MyFilesEntity implements Serializable {
    public int topIcon;//icon
    public int itemId;//栏目类别 定义为父id
    public int showContentType;//标记是隐藏一行还是第二行隐藏
    public int fileRecycleItemType;//当前项的文件类型
    public int fileType;//文件类型
    public String showTypeText;//显示的文字
    public String itemDetailText;//怎显示的文字
    public long fileUpdateTime;

    public long fileSize;
    public String showFileUpdateTime = "";
    public String showTowFileUpdatTime = "";
    /**
     * Display strings start out non-null, with the size text as "0B", so a row can be shown before
     * its file data is filled in.
     */
    public String fileShowSizeText = "0B";
    public int fileTypeResource;
    public int fiteRecycleItemType;
    public String filePath;//当前文件夹路径
    public boolean isSelect;
    public List<String> fileItemPathList;
}
