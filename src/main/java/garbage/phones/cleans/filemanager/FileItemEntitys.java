/*
 * Serializable holder of one file item's style type, URI text and directory name.
 */
package garbage.phones.cleans.filemanager;

import java.io.Serializable;

public class FileItemEntitys implements Serializable {

    public int fileStyleType;
    public String fileIntentForUri;
    public String dirFileName;
}
