package garbage.phones.cleans.allinterface;

/**
 * Like IRecycleItemClick, but adds a type separating header clicks from child clicks.
 */
public interface ITypeRecycleItemClick {
    /**
     * @param type 当前点击头部或者子item的区分方式
     * @param currPosition 当前点击头部或者子item的位置
     */
    void recycleViewCallBackForType(int type,int currPosition);
}
