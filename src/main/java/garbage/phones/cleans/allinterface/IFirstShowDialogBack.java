/*
 * Single-method callback that hands one boolean, isNext, to its implementer.
 */
package garbage.phones.cleans.allinterface;

public interface IFirstShowDialogBack {
    void firstDialogCallBack(boolean isNext);
}
