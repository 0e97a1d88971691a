/*
 * One adapter row; itemType selects its title or content layout.
 */
package garbage.phones.cleans.mydialogs;

public class DeviceMsgEntity {

    public int itemType;
    public int titleText;
    public int typeContexttext;
    public String contentText;

}
