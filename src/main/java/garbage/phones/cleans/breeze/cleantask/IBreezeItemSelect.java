/*
 * Receives taps from list rows; a child position of -1 means the group itself.
 */
package garbage.phones.cleans.breeze.cleantask;

public interface IBreezeItemSelect {
    public void expandItemClickSelect(int groupPostion, int ckildPosttion);
}
