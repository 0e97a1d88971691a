/*
 * One row of an app-cleaning list: the group fields describe an app, the child fields describe one
 * of its files, and the beans sort by appSize with the largest first.
 */
package garbage.phones.cleans.appgrbageclean;

import android.graphics.drawable.Drawable;

public class AppCleanBean implements Comparable<AppCleanBean>{
    //group
    public String appGroupFilePath;
    public Drawable appIcon;
    public String appName;
    public String gropuShowSize;
    public boolean titleIsSelect;
    public String appPackageName;
    public String groupAppVersionName;

    //child
    public String childName;
    public String childFilePath;
    public boolean childSelect;
    public String childShowSize;
    public long childFileSize;

    public long appSize;
    public String showAppSize;

    public long appUpdateTimp;
    public String showappUpdateTime;

    @Override
    public int compareTo(AppCleanBean o) {
        // The reversed order gives a descending sort. With this.appSize=10 and o.appSize=30, x=20
        // and the method returns 1, so the 30 sorts first.
        long x = o.appSize - this.appSize;
        return x > 0 ? 1 : (x < 0 ? -1 : 0);
    }
}
