/*
 * Wraps one SharedPreferences file, clean_shear_file, behind a single lazily created instance that
 * stores a few flags, strings and timestamps under fixed keys. Callers reach it through
 * getShearPreferencesData, and the first call needs MyApplication.getInstance() to return the
 * running application. Each save method opens an editor and applies one value, which updates the
 * in-memory preferences at once and writes to disk in the background. Each getter supplies a
 * default for keys that were never saved.
 */
package garbage.phones.cleans.tools;

import android.content.Context;
import android.content.SharedPreferences;

import garbage.phones.cleans.MyApplication;

public class CleanShearPrefrences {
    private final String DIALOGFIRST = "first_dialogs";
    private final String INSTALLTIME = "first_install_time";
    private static CleanShearPrefrences mBratterSharedPreferences;
    private SharedPreferences mSharedPreferences;
    private final String USERPASSWORDDATA = "userPassWorddatas";
    private final String LASTOPENLOCKAPP = "last_open_lock_app";
    private final String CLEANTIME = "clean_time";

    private CleanShearPrefrences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = MyApplication.getInstance()
                    .getSharedPreferences("clean_shear_file",
                            Context.MODE_APPEND);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static CleanShearPrefrences getShearPreferencesData() {
        if (mBratterSharedPreferences == null) {
            mBratterSharedPreferences = new CleanShearPrefrences();
        }
        return mBratterSharedPreferences;
    }

    public String getLastAppApckageName(){
        // Returns an empty string until a package name is saved.
        return mSharedPreferences.getString(LASTOPENLOCKAPP,"");
    }

    public void saveLastAppPackageNames(String pkNames){
        SharedPreferences.Editor mEditor =  mSharedPreferences.edit();
        mEditor.putString(LASTOPENLOCKAPP,pkNames);
        mEditor.apply();
    }

    public boolean isNeedShowFirstDialog(){
        // Returns true until saveFirstShowDialogStatus has stored false.
        return mSharedPreferences.getBoolean(DIALOGFIRST,true);
    }

    public void saveFirstShowDialogStatus(){
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(DIALOGFIRST,false);
        mEditor.apply();
    }

    public String getImageUserPassWordData() {
        return mSharedPreferences.getString(USERPASSWORDDATA, "");
    }

    public void saveImageUserPassWordData(String value) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(USERPASSWORDDATA, value);
        mEditor.apply();
    }

    public void savePrivTime(long timeData) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong(CLEANTIME, timeData);
        mEditor.apply();
    }

    /**
     * Allows a clean once at least 68,000 ms (68 seconds) have passed since the time saved by
     * savePrivTime. When nothing was saved, the default 0 makes the result true. A saved time
     * later than now gives a negative gap and false.
     */
    public boolean isCanCleanForTime() {
        long now = System.currentTimeMillis();
        long lastCleanTime = mSharedPreferences.getLong(CLEANTIME, 0);
        return now - lastCleanTime >= 68000;
    }

    public void saveFirstInstallTime(long timeData){
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong(INSTALLTIME,timeData);
        mEditor.apply();
    }

    /**
     * Returns -1 until saveFirstInstallTime has stored a value.
     */
    public long getFirstInstallTime(){
        return mSharedPreferences.getLong(INSTALLTIME,-1);
    }
}
