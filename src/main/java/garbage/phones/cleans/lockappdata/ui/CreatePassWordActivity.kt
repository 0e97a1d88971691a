/*
 * Creates the image password in two drawings. The first non-empty pattern is held in
 * firstPassWord. A second pattern equal to it is saved to CleanShearPrefrences and leads to
 * GarbageLockActivity. checkImageKeyView shows the pattern views and registers this activity with
 * ImageLockBack. It runs from both onCreate and onNewIntent, and onDestroy removes the
 * registration.
 */
package garbage.phones.cleans.lockappdata.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import garbage.phones.cleans.GarbeLockService
import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.R
import garbage.phones.cleans.lockappdata.IAppLockPassWordBack
import garbage.phones.cleans.mainviewbase.BaseActivity
import garbage.phones.cleans.tools.CleanShearPrefrences
import garbage.phones.cleans.tools.serviceIsRuning
import garbage.phones.cleans.widgetview.ImageLockBack
import garbage.phones.cleans.widgetview.ImageLockPatternPasswordView
import java.lang.ref.WeakReference

class CreatePassWordActivity : BaseActivity(), IAppLockPassWordBack {
    /**
     * First accepted drawing; it stays null until a non-empty pattern arrives and is not cleared
     * after a mismatch.
     */
    private var firstPassWord: String? = null
    private var mPassWordText: TextView? = null
    private var mImageLockPassWordView: ImageLockPatternPasswordView? = null
    private var imageTitleView: View? = null
    private var weakReference: WeakReference<Activity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference(this)
        setContentView(R.layout.applock_create_pasword_layout)
        mImageLockPassWordView = findViewById(R.id.passimages)
        mPassWordText = findViewById(R.id.inputpasswords)
        imageTitleView = findViewById(R.id.imagedeficon)
        // The shared layout's nopassword view is hidden here because it only serves the verify
        // screen.
        findViewById<View>(R.id.nopassword).visibility = View.INVISIBLE
        checkImageKeyView()
        if (!serviceIsRuning()) startService(Intent(weakReference!!.get(), GarbeLockService::class.java))
        mPassWordText!!.text = "请创建你的密码"
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // setIntent makes later reads of intent return the newest one, and the view setup is then
        // run again for the reused activity.
        setIntent(newIntent)
        if (intent != null) {
            checkImageKeyView()
        }
    }

    private fun checkImageKeyView() {
        mImageLockPassWordView!!.visibility = View.VISIBLE
        imageTitleView!!.visibility = View.VISIBLE
        ImageLockBack.getmImageLockBack().addImageLockPassWordBack(this)
        mImageLockPassWordView!!.noVerificationPassWord()
    }

    /**
     * Example: drawing "123" first stores it and asks for a repeat. A second "123" saves it and
     * opens the lock list. A second "456" shows the mismatch text and toast, but firstPassWord
     * stays "123", so the next drawing is still compared to "123".
     */
    override fun imageCheckBack(passWord: String) {
        if (TextUtils.isEmpty(passWord)) {
            mPassWordText!!.text = MyApplication.getInstance()!!.resources
                    .getString(R.string.password_error_four_txt)
            return
        }

        if (TextUtils.isEmpty(firstPassWord)) {
            firstPassWord = passWord
            mPassWordText!!.text = MyApplication.getInstance()!!.resources.getString(R.string.argin_ok_pasowrd)
        } else if (firstPassWord == passWord) {
            Toast.makeText(weakReference!!.get(), "设置成功", Toast.LENGTH_LONG).show()
            CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData(firstPassWord)
            startActivity(Intent(weakReference!!.get(), GarbageLockActivity::class.java))
            finish()
        } else {
            mPassWordText!!.text = MyApplication.getInstance()!!.resources.getString(R.string.passowrd_no_reads)
            Toast.makeText(weakReference!!.get(), MyApplication.getInstance()!!.resources.getString(R.string.passowrd_no_reads), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The draw prompt is restored only before the first pattern is accepted, so the confirmation
     * prompt stays during the second drawing.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart && TextUtils.isEmpty(firstPassWord))
            mPassWordText!!.text = MyApplication.getInstance()!!.resources.getString(R.string.draw_one_image_psd)
    }

    /**
     * Removes the ImageLockBack registration made in checkImageKeyView so no callbacks reach this
     * destroyed activity.
     */
    override fun onDestroy() {
        ImageLockBack.getmImageLockBack().removeImageLockPassWordBack(this)
        weakReference?.clear()
        super.onDestroy()
    }
}
