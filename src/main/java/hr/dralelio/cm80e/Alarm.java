/*
 * Sets one wake-up broadcast with the system alarm service; when it fires, a partial wake lock is
 * taken and Play is started, marked as woken by the alarm. SetAlarm and CancelAlarm build the same
 * broadcast PendingIntent, so a new alarm replaces any earlier one, and cancelling removes it.
 */
package hr.dralelio.cm80e;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

/**
 * Receives the system alarm that SegView.setNext schedules and brings Play up to ring. The wake
 * lock is released by SegView when the ring ends.
 */
public class Alarm extends BroadcastReceiver {

	/**
	 * Static so other code can release the lock taken here; it stays null until the first
	 * broadcast arrives.
	 */
	public static PowerManager.WakeLock wl;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cm80e:alarm");
		// The timeout frees the lock after 60 s even if nothing releases it.
		wl.acquire(60000);
		// Set before the activity starts, because Play reads it in onCreate.
		Play.fromAlarm = true;
		Intent i = new Intent(context, Play.class);
		// A receiver's context has no activity task, so the new activity needs its own task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private static PendingIntent alarmIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), 0);
	}

	public static void SetAlarm(Context context, long time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, plain set may be deferred, so setExact is used to ring at the given
			// time.
			am.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
		} else am.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
	}

	public static void CancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context));
	}
}
