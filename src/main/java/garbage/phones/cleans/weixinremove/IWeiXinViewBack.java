/*
 * Callbacks that hand grouped file entities, a signal to clear title data and a delete result back
 * to a view.
 */
package garbage.phones.cleans.weixinremove;

import java.util.List;

public interface IWeiXinViewBack {

   void wxOtherFileCallBackData(List<MyFilesEntity> entities);
   void updateWxTitleDataBck(List<MyFilesEntity> yichishu,List<MyFilesEntity> ziwodingyi);
   void cleanWeiXinTitleDataBack();
   void initWxAdapterBack(List<MyFilesEntity> title);
   void deleteDataCallBack(boolean isSuccess);
}
