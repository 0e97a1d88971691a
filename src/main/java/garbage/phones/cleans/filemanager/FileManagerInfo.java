/*
 * Plain mutable holder for one entry of the file lists, used both for file items and for
 * day-header items.
 */
package garbage.phones.cleans.filemanager;

import android.net.Uri;

public class FileManagerInfo {


    public String fileName;
    public String fileDisplayName;//MediaStore
    public String filePath;
    public long fileSize;
    /**
     * Set by FileManagerCallBack to IMAGEFILEADAPTERCONTENTTYPE for files or to
     * IMAGEFILEADAPTERTITLETYPE for day headers.
     */
    public int recycleViewType;
    public boolean IsDir;
    public int Count;
    /**
     * Holds DATE_MODIFIED in seconds and serves as the sort key for the grouped list.
     */
    public long ModifiedDate;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long dbId;
    public boolean isMainItemFile;
    public boolean isSelected ;
    public Uri fileUri;
    public String fileUpdateTime;
    public String showTitltTimeText;
    public String fileShowSizeText = "1.3B";
    public String fileSuffix;
    public int showContentType;


    public int fileNumber;
    public int dirNumber;
    public int comperSize;
    public int searchKeyBeginPosition = -1;
    public int searchKeyEndPosition;
}
