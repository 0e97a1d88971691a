/*
 * Plain holder for the display strings of one file in a list.
 */
package garbage.phones.cleans.filemanager;

public class FragmentFileBean {

    public String fileName;
    public String filePath;
    public String showFileSize;
    public String fileUpdateTime;
}
