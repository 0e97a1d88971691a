/*
 * Click callback carrying a tapped position; WxBottomItemActivity uses it as an index into
 * mAdapterList.
 */
package garbage.phones.cleans.allinterface;

public interface IRecycleItemClick {

    //当前点击item 的位置
    void recycleViewCallBack(int currPosition);
}
