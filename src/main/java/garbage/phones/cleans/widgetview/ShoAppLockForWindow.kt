/*
 * Shows a full-screen overlay that covers a chosen app until the user draws the stored image
 * password. showAppLockViewForPackageName builds the view and window parameters only when they are
 * missing, registers this object for pattern callbacks, and posts the addView to the main thread.
 * imageCheckBack compares the drawn pattern with the stored one and closes the window on a match.
 * The shared windowIsShow flag stops a second request from adding a second view, and
 * closeAppLockWindow clears it. A receiver registered at construction closes the window on the
 * close broadcast, and it stays registered until removeViewBroadCast is called.
 */
package garbage.phones.cleans.widgetview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import garbage.phones.cleans.GarbeLockService
import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.R
import garbage.phones.cleans.lockappdata.IAppLockPassWordBack
import garbage.phones.cleans.lockappdata.databasemsg.DbBaseMessage
import garbage.phones.cleans.tools.closewindowbroadcast
import garbage.phones.cleans.tools.goHomeForAppLockWindow
import garbage.phones.cleans.tools.myWindowMangerObj
import garbage.phones.cleans.tools.serviceIsRuning
import garbage.phones.cleans.tools.windowIsShow
import garbage.phones.cleans.tools.CleanShearPrefrences

class ShoAppLockForWindow(context: Context) : IAppLockPassWordBack {

    /**
     * Handler on the main looper, so that view changes and the delayed closes run on the UI
     * thread.
     */
    private var hander: Handler? = Handler(Looper.getMainLooper())
    private var mContext: Context?
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null
    private var mAppLockView: View? = null
    private var titleView: View? = null
    private var passWordStatusText: TextView? = null
    private var appIconImage: ImageView? = null
    private var appNameText: TextView? = null
    /**
     * Package of the app being covered. It is set on each show and read on unlock to mark that
     * app's row and save it as the last package.
     */
    private var showPackageName: String? = null
    private var passWordView: ImageLockPatternPasswordView? = null

    private var mCloseWindowBroacast: CloseWindowBroacast? = null

    /**
     * Stored pattern. It is read at construction and read again on every check, so a password
     * changed while this object lives still takes effect.
     */
    private var mImagePassWord: String? = null

    init {
        mContext = context
            // With no stored pattern there is nothing to check against. closeAppLockWindow then
            // removes nothing, because no view exists yet, and it only resets windowIsShow to
            // false.
            mImagePassWord = CleanShearPrefrences.getShearPreferencesData().imageUserPassWordData
            if (TextUtils.isEmpty(mImagePassWord)) {
                closeAppLockWindow()
            }
        try {
            mCloseWindowBroacast = CloseWindowBroacast()
            // From Android 13 the receiver is registered as not exported, so only broadcasts sent
            // by this app reach it. Registration failures are swallowed, and in that case the
            // window simply never reacts to the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext!!.registerReceiver(mCloseWindowBroacast, IntentFilter(closewindowbroadcast), Context.RECEIVER_NOT_EXPORTED)
            } else {
                mContext!!.registerReceiver(mCloseWindowBroacast, IntentFilter(closewindowbroadcast))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Undoes the registration made at construction. Exceptions, such as those from unregistering a
     * second time, are ignored.
     */
    fun removeViewBroadCast(){
        try {
            if (mCloseWindowBroacast != null&&mContext!=null) {
                mContext!!.unregisterReceiver(mCloseWindowBroacast);
            }
        } catch ( e:Exception) {
        }
    }

    /**
     * Inflates the view and builds the layout parameters only when they are null.
     * closeAppLockWindow nulls both, so every show after a close starts from a fresh view.
     */
    private fun windowViewInit() {
        myWindowMangerObj
        if (mAppLockView == null) {
            val inflaterService = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mAppLockView = inflaterService.inflate(R.layout.applock_window_layout, null)

            titleView = mAppLockView!!.findViewById(R.id.title_back_image)
            passWordStatusText = mAppLockView!!.findViewById<TextView>(R.id.passwordtexts)
            appIconImage = mAppLockView!!.findViewById<ImageView>(R.id.appimageicon)
            appNameText = mAppLockView!!.findViewById<TextView>(R.id.appnames)

            passWordView = mAppLockView!!.findViewById<ImageLockPatternPasswordView>(R.id.passwordsforimages)

            // Sends the user home first and removes the overlay 500 ms later, so the locked app is
            // already behind the home screen when the overlay disappears.
            titleView!!.setOnClickListener(View.OnClickListener {
                goHomeForAppLockWindow()
                hander!!.postDelayed(Runnable {
                    closeAppLockWindow()
                }, 500)

            })

            // Back behaves like the title tap, going home and then closing after a delay. Home
            // closes the window at once, and both keys are consumed by returning true.
            mAppLockView!!.setOnKeyListener(View.OnKeyListener { _ , _, event: KeyEvent ->
                return@OnKeyListener when (event.keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        goHomeForAppLockWindow()
                        hander!!.postDelayed(Runnable {
                            closeAppLockWindow()
                        }, 500)
                        true
                    }
                    KeyEvent.KEYCODE_HOME -> {
                        closeAppLockWindow()
                        true
                    }
                    else -> false
                }
            })

        }


        if (mWindowLayoutParams == null) {
            mWindowLayoutParams = WindowManager.LayoutParams()
            // Android 8 and later require the overlay window type, and older versions use the
            // system alert type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindowLayoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                mWindowLayoutParams!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            mWindowLayoutParams!!.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_FULLSCREEN
            mWindowLayoutParams!!.format = PixelFormat.RGBA_8888
            // The size comes from the default display's metrics, so the window covers the whole
            // screen in pixels, for example 1080 by 2340.
            mWindowLayoutParams!!.width = screenWidthSize()
            mWindowLayoutParams!!.height = screenHeightSize()
        }

    }

    private fun screenWidthSize(): Int {
        val manager = MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    private fun screenHeightSize(): Int {
        val manager = MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Does nothing when a lock window is already shown or the package name is empty. Exceptions
     * are only logged.
     */
    fun showAppLockViewForPackageName(appPackageNames: String) {
        try {
            if (windowIsShow) {
                return
            }

            if (TextUtils.isEmpty(appPackageNames)) {
                return
            }
            showPackageName = appPackageNames

            if (mAppLockView == null || mWindowLayoutParams == null) {
                windowViewInit()
            }

            passWordView!!.visibility = View.VISIBLE
            // Registers this object for pattern results. The matching removal happens in
            // closeAppLockWindow.
            ImageLockBack.getmImageLockBack().addImageLockPassWordBack(this)

            // The window is added only when the app has a row in the app list table. With no row,
            // no view is added and windowIsShow stays false, but the callback registration above
            // remains.
            val entityData = DbBaseMessage.getInstance().getAppListTables().queryOneAppMessageForAppPackageName(appPackageNames)
            if (entityData != null) {
                // Set now, not when the post runs, so a second request before it adds no second view.
                windowIsShow = true
                // The name, icon and addView all run later on the main looper. Until then, the
                // flag set above is the only guard against a second show.
                hander!!.post {
                    appNameText!!.text = entityData.appName
                    val context = mContext
                    if (context != null) {
                        Glide.with(context).load(entityData.appDrawIcon).into(appIconImage!!)
                    }

                    myWindowMangerObj!!.addView(mAppLockView, mWindowLayoutParams)
                    windowIsShow = true
                }
            }

        } catch (e: Exception) {
            Log.e("AppLockWindow", "e== " + e.message)
        }
    }

    /**
     * The view and parameters are nulled even when removal throws, so the next show inflates a
     * fresh view. windowIsShow is reset to false in every case.
     */
    fun closeAppLockWindow() {
        try {
            if (mAppLockView != null || mWindowLayoutParams != null) {
                myWindowMangerObj!!.removeViewImmediate(mAppLockView!!)
                ImageLockBack.getmImageLockBack().removeImageLockPassWordBack(this)
                mAppLockView = null
                mWindowLayoutParams = null
            }
        } catch (e: Exception) {
            Log.e("AppLockWindow", "e== " + e.message)
            mAppLockView = null
            mWindowLayoutParams = null
        }

        windowIsShow = false

    }

    /**
     * An empty pattern and a wrong pattern each show their own message. A match calls
     * updateOneDbOpenCloseLock with false for the shown package, saves that package as the last
     * one, and closes the window.
     */
    override fun imageCheckBack(passWord: String) {
        if (TextUtils.isEmpty(passWord)) {
            passWordStatusText!!.text = MyApplication.getInstance().resources.getString(R.string.password_error_four_txt)
            return
        }
        mImagePassWord = CleanShearPrefrences.getShearPreferencesData().imageUserPassWordData
        if (mImagePassWord == passWord) {
            DbBaseMessage.getInstance().getAppListTables().updateOneDbOpenCloseLock(false, showPackageName!!)
            CleanShearPrefrences.getShearPreferencesData()!!.saveLastAppPackageNames(showPackageName!!)
            closeAppLockWindow()
        } else {
            passWordStatusText!!.text = MyApplication.getInstance().resources.getString(R.string.error_psd_please_argin)
        }
    }

    /**
     * Only the start of a redraw resets the prompt text. A call with false leaves the current
     * message in place.
     */
    override fun reDrawImageBack(isStart: Boolean) {
        if (isStart) {
            passWordStatusText!!.text = MyApplication.getInstance().resources.getString(R.string.draw_one_image_psd)
        }
    }

    // Closes the lock window and restarts the lock service if it is no longer running
    private inner class CloseWindowBroacast : BroadcastReceiver() {
        /**
         * Intents that are null or have an empty action are ignored. Only the close action is
         * handled.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            var action = intent.getAction()
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (closewindowbroadcast.equals(action)) {
                closeAppLockWindow()
                try {
                    // After closing, the lock service is started as a foreground service only if
                    // serviceIsRuning reports false. Failures here are swallowed, and the window
                    // stays closed either way.
                    if (!serviceIsRuning()) {
                        ContextCompat.startForegroundService(mContext!!, Intent(mContext, GarbeLockService::class.java))
                    }
                } catch (e: Exception) {

                }
            }
        }

    }

}
