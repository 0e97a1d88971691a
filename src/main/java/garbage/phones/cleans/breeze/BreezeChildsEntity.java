/*
 * One file row of a cleaning list: name, sizes, selection and path.
 */
package garbage.phones.cleans.breeze;

public class BreezeChildsEntity {
    public String bottomFileName;
    public String bottomItemShowSize;
    public boolean bottomIsSelect;
    public long bottomItemSize;
    public String filePath = "";
}
