/*
 * Schedules broadcasts to XmppConnectionKeeperReceiver through AlarmManager, either a one-shot
 * wakeup 30 seconds ahead or an inexact repeat every 30 minutes. Both use elapsed time that wakes
 * the device. Both also use the same request code and intent, so they share one PendingIntent, and
 * setting either replaces an alarm already set with it. Without an AlarmManager nothing is
 * scheduled.
 */
package app.xmpp.net

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.tordevia.swiss.securium.xmpp.util.XmppConnectionKeeperReceiver

class XmppConnectionKeeper {

    private val requestCode = 11000
    private val wakeupDelayMillis = 30 * 1000L
    private val tag = "XmppConnectionKeeper"

    fun scheduleWakeup(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        val intent = Intent(context, XmppConnectionKeeperReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0)
        // From API 23 the exact-while-idle call lets the alarm fire during Doze; older versions
        // use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + wakeupDelayMillis, pendingIntent)
        } else {
            alarmManager?.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + wakeupDelayMillis, pendingIntent)
        }
    }

    fun scheduleRepeating(context: Context){
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        val intent = Intent(context, XmppConnectionKeeperReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0)
        alarmManager?.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 60 * 1000L, 30 * 60 * 1000L, pendingIntent)
    }
}
