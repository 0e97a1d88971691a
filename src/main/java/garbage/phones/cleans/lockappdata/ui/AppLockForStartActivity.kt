/*
 * Sends the user to CreatePassWordActivity when no image password is saved, and to
 * AppLockDrawAppPasswrod otherwise, then closes itself.
 */
package garbage.phones.cleans.lockappdata.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import garbage.phones.cleans.GarbeLockService
import garbage.phones.cleans.mainviewbase.BaseActivity
import garbage.phones.cleans.tools.CleanShearPrefrences
import garbage.phones.cleans.tools.serviceIsRuning

/**
 * 根据是否已设置图形密码，跳转到创建密码或绘制密码页面
 */
class AppLockForStartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (TextUtils.isEmpty(CleanShearPrefrences.getShearPreferencesData().imageUserPassWordData)) {
            startActivity(Intent(this, CreatePassWordActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, AppLockDrawAppPasswrod::class.java))
            finish()
        }
        // Still runs after finish(), because finish only schedules the close, so the lock service
        // is started on every launch path.
        if (!serviceIsRuning()) {
            startService(Intent(this, GarbeLockService::class.java))
        }
    }
}
