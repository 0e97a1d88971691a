package garbage.phones.cleans.wxgarbageclean;

/**
 * 内容简介：微信垃圾检测回调
 */
public interface IWeiXinCleanViewBack {
}
