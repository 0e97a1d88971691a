package garbage.phones.cleans.appgrbageclean;

/**
 * cache 点击的监听事件接口回调
 */
public interface IAppCleanItemSelect {
    /**
     * 点击子集应用数据的回调，进行多选框的选择等一系列的处理
     * @param groupPosition-一级目录
     * @param childPosition-二级目录
     */
    void expandItemClickSelect(int groupPosition, int childPosition);
}
