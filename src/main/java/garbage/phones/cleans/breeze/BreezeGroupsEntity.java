/*
 * One category header of the cleaning list, with its total size, selection flag and icon.
 */
package garbage.phones.cleans.breeze;

public class BreezeGroupsEntity {
    public String titleDefName;
    public String titleShowSize = "0B";

    public int groupId;
    public long titleSize;
    public boolean titleIsSelect;
    public int titleLeftIcon;

}
