/*
 * Keeps a callback and a six-thread pool, both set once in the constructor; each
 * searchWeiXinMainData call queues one task on that pool.
 */
package garbage.phones.cleans.wxgarbageclean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 内容简介：微信清理的数据
 */
public class WeiXinCleanTaskData {

    /**
     * 微信回调接口
     */
    private final IWeiXinCleanViewBack mIWeiXinCleanViewBack;

    /**
     * 微信搜索线程池
     */
    private final ExecutorService mExecutorService;

    /**
     * 函数功能：构造函数
     *
     * @param iWeiXinCleanViewBack 微信清理回调
     */
    public WeiXinCleanTaskData(IWeiXinCleanViewBack iWeiXinCleanViewBack) {
        mIWeiXinCleanViewBack = iWeiXinCleanViewBack;
        // At most six tasks run at once; extra submissions wait in the pool's unbounded queue.
        mExecutorService = Executors.newFixedThreadPool(6);
    }

    /**
     * 函数功能：向线程池提交搜索微信数据的任务
     */
    public void searchWeiXinMainData() {
        // Returns at once; the task runs later on a pool thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
            }

        });
    }
}
