package garbage.phones.cleans.appgrbageclean;

import java.util.List;

/**
 * Every method is called from a pool thread in AppCleanTaskData, not from the main thread.
 */
public interface IAppCleanCallBack {
    /**
     * 进行应用数据的填充回调
     * @param appCleanBeans
     * @param listList
     */
    void appCacheCallBackView(List<AppCleanBean> appCleanBeans, List<List<AppCleanBean>> listList);

    /**
     * 点击空间清理进行应用数据的清理的回调接口
     */
    void deleteAppCacheFileCallBack();


    /**
     *应用列表数据
     * @param cleanBeanList
     */
    void appListCallBack(List<AppCleanBean> cleanBeanList);

    /**
     * 存储卡备份回调
     * @param isSuccess false when a copy failed
     */
    void appBackUpsCallBack(boolean isSuccess);




}
