/*
 * Checks a drawn pattern against the saved image password and opens GarbageLockActivity when they
 * match. onCreate reads the saved pattern once from CleanShearPrefrences. If none is saved, it
 * sends the user to CreatePassWordActivity instead. It also registers this activity with
 * ImageLockBack and starts GarbeLockService when it is not running. The IAppLockPassWordBack
 * callbacks imageCheckBack and reDrawImageBack then update the prompt or move on, and onDestroy
 * removes the registration.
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

class AppLockDrawAppPasswrod : BaseActivity(), IAppLockPassWordBack {
    private var inputPassWordView: ImageLockPatternPasswordView? = null
    private var mPassWordText: TextView? = null
    private var imageTitleView: View? = null
    /**
     * Saved pattern, read only in onCreate, so imageCheckBack compares against the value as it was
     * when the activity was created.
     */
    private var mImagePassWord: String? = null
    private var weakReference: WeakReference<Activity>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakReference = WeakReference<Activity>(this)
        setContentView(R.layout.applock_create_pasword_layout)
        mPassWordText = findViewById(R.id.inputpasswords)
        inputPassWordView = findViewById(R.id.passimages)
        imageTitleView = findViewById(R.id.imagedeficon)
        mImagePassWord = CleanShearPrefrences.getShearPreferencesData().imageUserPassWordData
        // An empty saved pattern means nothing has been created yet, so the user is routed to the
        // creation screen.
        if (TextUtils.isEmpty(mImagePassWord)) {
            startActivity(Intent(weakReference!!.get(), CreatePassWordActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.nopassword).setOnClickListener { v: View? -> Toast.makeText(weakReference!!.get(), "您还没有添加数据", Toast.LENGTH_SHORT).show() }
        inputPassWordView!!.visibility = View.VISIBLE
        imageTitleView!!.visibility = View.VISIBLE
        // This registration must be undone in onDestroy, or ImageLockBack keeps a reference to a
        // finished activity.
        ImageLockBack.getmImageLockBack().addImageLockPassWordBack(this)
        mPassWordText!!.text = "请绘制你的密码"
        if (!serviceIsRuning()) {
            startService(Intent(weakReference!!.get(), GarbeLockService::class.java))
        }
    }

    /**
     * An empty pattern shows the error text, a match opens GarbageLockActivity and closes this
     * screen, and anything else shows the retry text. For example, with "1234" saved, drawing
     * "1234" opens the lock list, while "1243" only changes the prompt.
     */
    override fun imageCheckBack(passWord: String) {
        if (TextUtils.isEmpty(passWord)) {
            mPassWordText!!.text = MyApplication.getInstance()!!.resources
                    .getString(R.string.password_error_four_txt)
            return
        }

        if (mImagePassWord == passWord) {
            startActivity(Intent(weakReference!!.get(), GarbageLockActivity::class.java))
            finish()
            return
        }
        mPassWordText!!.text = MyApplication.getInstance()!!.resources.getString(R.string.error_psd_please_argin)
    }

    /**
     * The prompt is reset only when isStart is true; false leaves whatever message is showing.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart)
            mPassWordText!!.text = MyApplication.getInstance()!!.resources.getString(R.string.draw_one_image_psd)
    }

    /**
     * Unregisters the callback before clearing the weak reference, so no callback arrives for this
     * destroyed activity.
     */
    override fun onDestroy() {
        ImageLockBack.getmImageLockBack().removeImageLockPassWordBack(this)
        if (weakReference != null) {
            weakReference!!.clear()
            weakReference = null
        }
        super.onDestroy()
    }
}
