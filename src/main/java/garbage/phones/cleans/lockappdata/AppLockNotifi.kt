/*
 * Posts an ongoing notification that opens MainActivity when tapped. The constructor looks up the
 * NotificationManager through the application instance, registers a low-importance channel on
 * Android O and later, and prepares a builder with the app name as title. showNotitifData and
 * updateNotifyData build from that shared builder and post under the shared notifictionId, so each
 * call replaces the previous notification. cancleNotification removes it. The show and update
 * methods rely on the constructor having obtained a manager, because otherwise the builder stays
 * null.
 */
package garbage.phones.cleans.lockappdata

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import garbage.phones.cleans.MainActivity
import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.R
import garbage.phones.cleans.tools.notifictionId

/**
 * 保护隐私 ， 使用通知，自动生成一个回到应用的常驻通知
 * **/
class AppLockNotifi(context: Context) {
    private var mContext: Context? = null
    private var notifictionManager: NotificationManager? = null
    private var buinder: NotificationCompat.Builder? = null
    private var notification:Notification?=null
    fun showNotitifData():Notification{
       notification = buinder!!.build()
        // The flag is set on the built Notification rather than the builder, so clear-all leaves
        // the notification in place.
        notification!!.flags = Notification.FLAG_NO_CLEAR
        notifictionManager!!.notify(notifictionId, notification)
        return notification!!
    }
    fun updateNotifyData(){
        // The builder keeps this title, so every later build also shows it instead of the app
        // name.
        buinder!!.setContentTitle("应用锁")
        showNotitifData()
    }

    private fun notificationChannelId():String {
        val applicationName= MyApplication.getInstance()!!.resources.getString(R.string.app_name)
        // The channel id is the app name plus a fixed suffix, so the same id is produced on every
        // call. On O and later, re-creating an existing channel does not create a duplicate.
        val channelId=applicationName+"notifiyId"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, applicationName,
                    NotificationManager.IMPORTANCE_LOW)
            channel.setDescription("保护您的隐私")
            channel.enableLights(false)
            channel.enableVibration(false)
            notifictionManager!!.createNotificationChannel(channel)
        }
        return channelId
    }

    init {
        mContext = context
        notifictionManager= MyApplication.getInstance()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (notifictionManager != null) {
            val title = MyApplication.getInstance()!!.resources!!.getString(R.string.app_name)
            val myintent = Intent(mContext, MainActivity::class.java)
            val mPendingIntent = PendingIntent.getActivity(mContext, 0, myintent, PendingIntent.FLAG_UPDATE_CURRENT)
            buinder = NotificationCompat.Builder(mContext!!, notificationChannelId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(mPendingIntent)
                    .setContentTitle(title)
                    .setContentText("保护您的隐私")
                    .setWhen(System.currentTimeMillis())

        // This hides the timestamp that was set with setWhen above.
        buinder!!.setShowWhen(false)
            buinder!!.setVisibility(Notification.VISIBILITY_PUBLIC)

        }
    }
    fun cancleNotification(){
        // Without a manager, cancelling does nothing.
        if( notifictionManager!=null){
            notifictionManager!!.cancel(notifictionId)
        }
    }
}
