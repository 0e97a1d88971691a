/*
 * Holds one app's usage record for a list, namely name, icon, package, foreground time and display
 * strings, and orders records so the most-used app comes first.
 */
package garbage.phones.cleans.appgrbageclean;

import android.graphics.drawable.Drawable;

/**
 * 应用使用情况记录数据
 */
public class AppUseHistory implements Comparable<AppUseHistory>{
    public String appName;
    public Drawable appIcon = null;
    public long totalTimeInForeground;//app所以运行的时间
    public int showProgressBarSize;
    public String showTime;
    public String appPacakgerName;
    /**
     * Sorts by foreground time, longest first. Equal times give 0.
     */
    @Override
    public int compareTo(AppUseHistory o) {
        return Long.compare(o.totalTimeInForeground, totalTimeInForeground);
    }
}
