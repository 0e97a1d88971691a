/*
 * Table and column names shared by the schema strings in AppLockDbHelp, plus two integer flag
 * values.
 */
package garbage.phones.cleans.lockappdata.databasemsg

val packageNameKey="package_names"
val appnamekey="appNames"
val appIconKey="app_icons"
val isopenLock="openorclose_lock"
/**
 * appLock and systemApp both equal 1. They are values, not column names.
 */
val appLock=1
val systemApp=1
val isSystemApp="isSystemApp"
val fileAbsPath="private_fileabspath"
val oldFileAbsPath="old_filepath"
val appTableName ="applist_table"
val privateTableName="privatetable_table"
val webMakeTableName="webmake_name_table"
val toolsTableName="tools_tables"
val titleShowText="title_show_text"
val contentText="content_text"
val showTypeIndex="showTypeIndex"
val iconitemPositionId="iconitem_position"
val iconGroupPositionId="icon_group_position"
val fileIntentForUri="fileIntentForUri"
val usetime="use_times"


/**
 * These columns belong to the private-file table (name, type) and the bookmark table (web_urls).
 */
val fileName="private_fileName"
val fileType="private_filetype"
val weburl="web_urls"
