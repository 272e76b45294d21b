/*
 * Drives Play with PlayHelper's touches to check the timer, the two alarms, saving on pause,
 * restoring in a new process, and the path from a fired system alarm to a ringing Play. The setup
 * gives Robolectric's media player shadow every raw sound as a 3 s clip and records each player as
 * it is created, so played() lists sounds by raw id in creation order. Alarm times are typed from
 * the wall clock, so each test begins outside the last ten seconds of a minute. PlayHelper clears
 * the statics before each test.
 */
package hr.dralelio.cm80e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.WindowManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Timer, alarms, leaving and coming back, and the alarm wake-up. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends PlayHelper {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    /** The host's part: the media player knows each sound, a few seconds long. */
    @Before
    public void sounds() throws Exception {
        // Every field of R.raw is a sound; without media info the shadow player cannot play it.
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(sound(f.getInt(null)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // Runs for each MediaPlayer the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Alarms are set for the current minute: keep clear of its end.
        while (new GregorianCalendar().get(Calendar.SECOND) > 50) Thread.sleep(500);
    }

    /** The sounds created so far, by raw id. */
    List<Integer> played() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // A player matches a raw id when its data source is that id's resource URI; the outer loop
        // runs over players, so the ids come out in creation order.
        for (MediaPlayer p : players)
            for (Field f : R.raw.class.getFields())
                if (shadowOf(p).getDataSource().equals(sound(f.getInt(null)))) ids.add(f.getInt(null));
        return ids;
    }

    static DataSource sound(int id) {
        return DataSource.toDataSource("android.resource://hr.dralelio.cm80e/" + id);
    }

    /** Keys for the given time of day on the 12-hour display, with the dot for PM. */
    void typeTime(Calendar c) {
        // HOUR is 0 at noon and midnight, which the display shows as 12; 13:05 types 1, 0, 5 and
        // then the dot.
        int h = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        type(h + String.format("%02d", c.get(Calendar.MINUTE)));
        if (c.get(Calendar.AM_PM) == Calendar.PM) press(".");
    }

    void settingMode() {
        // Two MODE presses step from mode 0 to 2, and AC clears the entry.
        press("MODE", "MODE", "AC");
        assertEquals(2, SegView.mode);
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void timerCountsDownRingsOnceAndAnAlarmKeySilencesIt() throws Exception {
        start();
        settingMode();
        // 00002 is two seconds; right after TIMER the display reads 0 h 00 min and 0x s.
        type("00002");
        press("TIMER");
        assertTrue(seg.segs[82]);
        assertTrue(display(), display().startsWith(" 000 0"));
        // Real time must pass for the countdown to end; the tick then lets the main looper run the
        // ring.
        Thread.sleep(2100);
        tick(100);
        assertEquals(List.of(R.raw.mtimer0x), played());
        assertTrue(players.get(0).isPlaying());
        tick(1000);
        // A second later there is still only one player, so the timer rang once.
        assertEquals(1, players.size());
        press("AL1");
        assertEquals(0, SegView.timerPlay0);
        // h mm read from the left; 0 then TIMER cancels it.
        press("AC");
        // 130 is 1 h 30 min, and it shows as 1:29 59 once started.
        type("130");
        press("TIMER");
        assertTrue(seg.segs[65]);
        assertTrue(display(), display().startsWith(" 129 59"));
        press("AC");
        type("0");
        press("TIMER");
        tick(1000);
        // The timer is off, and the entry reads 0.
        assertFalse(seg.segs[65]);
        assertEquals("0", number());
    }

    @Test
    public void alarmsAreSetShownAndRingInTheirMinute() throws Exception {
        start();
        settingMode();
        Calendar now = new GregorianCalendar();
        // now sets an alarm inside the current minute; later sets one two hours ahead that must
        // not ring.
        Calendar later = new GregorianCalendar();
        later.add(Calendar.HOUR_OF_DAY, 2);
        typeTime(later);
        press("AL1");
        assertTrue(seg.segs[66]);
        // The alarm two hours ahead makes no sound.
        assertTrue(players.isEmpty());
        press("AC");
        typeTime(now);
        press("AL2");
        // Alarm 2 rings at once, in its minute, in its minute, and is then cleared; alarm 1 stays.
        assertEquals(List.of(R.raw.mal20x), played());
        assertFalse(seg.segs[67]);
        assertTrue(seg.segs[66]);
        // A second AL2 press stops the ringing sound.
        press("AL2");
        assertFalse(players.get(0).isPlaying());
        tick(2000);
        // No new player comes in the next two seconds, so a cleared alarm does not ring again.
        assertEquals(1, players.size());
        // Outside mode 2 the AL1 key shows the set time.
        press("MODE", "AL1");
        int h = later.get(Calendar.HOUR) == 0 ? 12 : later.get(Calendar.HOUR);
        // Dots are dropped before comparing, and the PM mark is checked on its own.
        assertEquals(String.format("%2d%02d AL1", h, later.get(Calendar.MINUTE)),
                display().replace(".", ""));
        assertEquals(later.get(Calendar.AM_PM) == Calendar.PM, seg.segs[80]);
    }

    @Test
    public void leavingSavesStateSchedulesTheNextAlarmAndNotifies() throws Exception {
        start();
        settingMode();
        Calendar later = new GregorianCalendar();
        later.add(Calendar.MINUTE, 90);
        // Seconds and milliseconds are zeroed so the scheduled trigger can be compared exactly.
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 0);
        typeTime(later);
        // AL2 sets the alarm, MODE steps from mode 2 to mode 0, and AC clears; 42 goes to memory
        // and 7 + is left pending; the last MODE goes to mode 1.
        press("AL2", "MODE", "AC");
        type("42");
        press("M+");
        type("7");
        press("+", "MODE");
        // Pausing saves the state and schedules the alarm; stop and destroy then end the activity.
        controller.pause().stop().destroy();
        SharedPreferences prefs = context().getSharedPreferences("CM80", 0);
        assertEquals("42", prefs.getString("M", ""));
        assertTrue(prefs.getBoolean("Al2s", false));
        // The system alarm is set 4000 ms before the alarm's minute: for a 10:30 alarm, at
        // 10:29:56.
        assertEquals(later.getTimeInMillis() - 4000, alarms().getNextScheduledAlarm().triggerAtTime);
        Notification n = shadowOf(notifications()).getNotification(1);
        // The notification shows the time in 24-hour form, e.g. 22:05.
        String next = later.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", later.get(Calendar.MINUTE));
        assertEquals("Next alarm: " + next, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alarm2: " + next, n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("hr.dralelio.cm80e", n.getChannelId());

        // Coming back in a new process restores it, voice mode and its mark too, and the chain
        // goes on; with nothing set the notification goes.
        newProcess();
        startAgain();
        tick(1000);
        // Mode 1 comes back with the pending 7 and the marks that were lit before leaving.
        assertEquals(1, SegView.mode);
        assertTrue(seg.segs[64]);
        assertEquals("7", number());
        assertTrue(seg.segs[71]);
        assertTrue(seg.segs[72]);
        assertTrue(seg.segs[67]);
        type("3");
        // The restored 7 + then 3 = gives 10.
        press("=");
        assertEquals("10", number());
        spoken();
        press("MODE", "AC");
        assertEquals(2, SegView.mode);
        type("0");
        // 0 then AL2 clears alarm 2.
        press("AL2");
        assertFalse(seg.segs[67]);
        controller.pause();
        // With no alarm or timer left, pausing removes the notification and schedules nothing.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void restoreDropsAnOverdueTimerAndKeepsARunningStopwatch() throws Exception {
        long now = System.currentTimeMillis();
        // The timer's stored end is 11 s ago, which is too old to ring; the stopwatch was started
        // 61 s ago.
        context().getSharedPreferences("CM80", 0).edit().putLong("sTimer", now - 11000)
                .putLong("sSw", now - 61000).putInt("mode2", 2).commit();
        start();
        tick(100);
        assertTrue(players.isEmpty());
        assertFalse(seg.segs[65]);
        // 61 s shows as 0 h 01 min 01 s.
        assertTrue(display(), display().startsWith(" 001 0"));
        controller.pause();
        // The dropped timer leaves nothing to schedule.
        assertNull(alarms().peekNextScheduledAlarm());
        // A timer that ran out within 10 s still rings.
        context().getSharedPreferences("CM80", 0).edit().putLong("sTimer", now - 5000).commit();
        startAgain();
        tick(100);
        assertEquals(List.of(R.raw.mtimer0x), played());
    }

    @Test
    public void alarmWakesPlayWhichRingsAndUndoesTheWakeUpWhenSilenced() throws Exception {
        Calendar now = new GregorianCalendar();
        // sAl1 is milliseconds since midnight of the current minute: at 14:25 it is 14 * 3600000 +
        // 25 * 60000 = 51900000.
        context().getSharedPreferences("CM80", 0).edit().putBoolean("privacy", true)
                .putBoolean("Al1s", true).putLong("sAl1", now.get(Calendar.HOUR_OF_DAY) * 3600000L
                        + now.get(Calendar.MINUTE) * 60000L).commit();
        Alarm.SetAlarm(context(), System.currentTimeMillis());
        ShadowAlarmManager am = alarms();
        // The shadow fires the alarm at once rather than waiting for its time.
        am.fireAlarm(am.peekNextScheduledAlarm());
        idle();
        assertTrue(Play.fromAlarm);
        assertTrue(Alarm.wl.isHeld());
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Play.class.getName(), started.getComponent().getClassName());
        // Built from the intent Alarm started, so onCreate sees fromAlarm and adds the wake-up
        // flags.
        controller = org.robolectric.Robolectric.buildActivity(Play.class, started).setup();
        play = controller.get();
        seg = (SegView) play.findViewById(R.id.seg);
        draw();
        tick(100);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((play.getWindow().getAttributes().flags & keepOn) != 0);
        assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(List.of(R.raw.mal10x), played());
        press("AL1");
        // Silencing clears fromAlarm, releases the wake lock and drops keep-screen-on.
        assertFalse(Play.fromAlarm);
        assertFalse(Alarm.wl.isHeld());
        assertEquals(0, play.getWindow().getAttributes().flags & keepOn);
        // gasi() schedules alarm 1 again, for tomorrow.
        assertNotNull(am.peekNextScheduledAlarm());
        // 80000000 ms is over 22 h, so the next trigger is tomorrow's.
        assertTrue(am.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 80000000L);
    }
}
