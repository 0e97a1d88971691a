/*
 * Keeps one writable SQLite database opened through AppLockDbHelp with the application instance,
 * created on the first getInstance call and reused afterwards. getAppListTables hands out a single
 * AppLockTable built on that same database, also created on first request.
 */
package garbage.phones.cleans.lockappdata.databasemsg;

import android.database.sqlite.SQLiteDatabase;

import garbage.phones.cleans.MyApplication;

public class DbBaseMessage {
    private final SQLiteDatabase sqliteDataBase;
    private AppLockTable mAppLockTable;
    private static DbBaseMessage dataBaseMessage;
    private DbBaseMessage(SQLiteDatabase sqliteDataBase) {
        this.sqliteDataBase = sqliteDataBase;
    }

    public static DbBaseMessage getInstance(){
           if (null==dataBaseMessage){
               dataBaseMessage=new DbBaseMessage(new AppLockDbHelp(MyApplication.getInstance()).getWritableDatabase());
           }
        return dataBaseMessage;
    }

    public AppLockTable getAppListTables(){
       if (null==mAppLockTable){
           mAppLockTable=new AppLockTable(sqliteDataBase);
       }
        return mAppLockTable;   }
}
