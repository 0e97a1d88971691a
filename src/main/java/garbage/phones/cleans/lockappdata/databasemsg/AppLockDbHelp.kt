/*
 * Opens a SQLite database, version 1, and creates four tables: apps, private files, bookmarks and
 * tools. Each create statement is assembled from the shared name constants, so renaming a constant
 * changes the schema. onUpgrade drops all four tables and then calls onCreate, so any version
 * change discards every stored row.
 */
package garbage.phones.cleans.lockappdata.databasemsg

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLiteOpenHelper calls onCreate when the database file is first made, and calls onUpgrade once
 * versonNumber is raised above the stored version.
 */
class AppLockDbHelp(context: Context):SQLiteOpenHelper(context, APPLOCKNAME, null, versonNumber) {
    companion object{
        private val versonNumber=1
        private val APPLOCKNAME="cleanPhoneDataBase"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createAppTable())
        db.execSQL(createToolsTable())
        db.execSQL(createPrivateFileTable())
        db.execSQL(createBookMakesTable())

    }
    private fun createToolsTable():String{
        val builders=StringBuilder()
        // Here _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit it get an id
        // assigned automatically. The same holds for all four tables.
        builders.append(" CREATE TABLE IF NOT EXISTS ").append(toolsTableName)
                .append(" (\n").append(" _id INTEGER PRIMARY KEY,\n")
                .append(" $titleShowText VARCHAR,\n").append(contentText).append(" VARCHAR,\n")
                .append(fileIntentForUri).append(" VARCHAR,\n")
                .append(showTypeIndex).append(" INTEGER,\n").append(iconitemPositionId).append(" INTEGER,\n")
                .append(usetime).append(" INTEGER,\n").append(iconGroupPositionId).append(" INTEGER);\n")

        return builders.toString()
    }
    private fun createBookMakesTable():String{
        val builders=StringBuilder()
        builders.append(" CREATE TABLE IF NOT EXISTS ").append(webMakeTableName)
                .append(" (\n").append(" _id INTEGER PRIMARY KEY,\n")
                .append(" $weburl VARCHAR);\n")
        return builders.toString()
    }
    private fun createAppTable():String{
        val builders=StringBuilder()
        builders.append(" CREATE TABLE IF NOT EXISTS ").append(appTableName)
                .append(" (\n").append(" _id INTEGER PRIMARY KEY,\n")
                .append(" $appnamekey VARCHAR,\n").append(packageNameKey).append(" VARCHAR,\n")
                .append(appIconKey).append(" INTEGER,\n").append(isopenLock).append(" INTEGER,\n")
                .append(isSystemApp).append(" INTEGER);\n")
        return builders.toString()
    }
    private fun createPrivateFileTable():String{
        val builders=StringBuilder()
        builders.append(" CREATE TABLE IF NOT EXISTS ").append(privateTableName)
                .append(" (\n").append(" _id INTEGER PRIMARY KEY,\n")
                .append(" $fileName VARCHAR,\n").append(oldFileAbsPath).append(" VARCHAR,\n")
                .append(fileType).append(" INTEGER,\n").append(fileAbsPath).append(" VARCHAR);\n")
        return builders.toString()
    }

    /**
     * Tables are dropped rather than migrated, so upgrading from any older version empties them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val builder= StringBuilder()
        builder.append(" DROP TABLE IF EXISTS ").append(appTableName)
        db.execSQL(builder.toString())
        val builderF=StringBuilder()
        builderF.append(" DROP TABLE IF EXISTS ").append(privateTableName)
        db.execSQL(builderF.toString())
        val builderW=StringBuilder()
        builderW.append(" DROP TABLE IF EXISTS ").append(webMakeTableName)
        db.execSQL(builderW.toString())
        val builderG=StringBuilder()
        builderG.append(" DROP TABLE IF EXISTS ").append(toolsTableName)
        db.execSQL(builderG.toString())
        // Rebuilding the tables requires every drop to run first; otherwise IF NOT EXISTS would
        // keep the old table layouts.
        onCreate(db)
    }


}
