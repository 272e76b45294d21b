/*
 * Starts Play and checks that after one tick the clock shows the current 12-hour time with
 * seconds, together with the AM or PM mark, the weekday mark and a background. The shown time is
 * compared with readings taken just before and just after the tick, so the test still passes when
 * a second boundary falls between them.
 */
package hr.dralelio.cm80e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockTest extends PlayHelper {

    /** "h:mm ss" as the clock lights it, from a calendar. */
    static String clock(Calendar c) {
        // HOUR is 0 at noon and midnight, shown as 12; 9:05:07 gives " 905 07".
        int h = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        return String.format("%2d%02d %02d", h, c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Test
    public void startShowsTheTickingClockWithItsMarks() {
        start();
        Calendar before = new GregorianCalendar();
        tick(1000);
        // Dots are dropped, and the first seven characters are kept: hours, minutes, a blank and
        // seconds.
        String shown = display().replace(".", "").substring(0, 7);
        Calendar after = new GregorianCalendar();
        assertTrue(shown + " between " + clock(before) + " and " + clock(after),
                shown.equals(clock(before)) || shown.equals(clock(after)));
        boolean pm = after.get(Calendar.AM_PM) == Calendar.PM;
        // The PM and AM marks are always opposite.
        assertEquals(pm, seg.segs[80]);
        assertEquals(!pm, seg.segs[81]);
        assertTrue(seg.segs[82]);
        assertTrue(seg.segs[72 + after.get(Calendar.DAY_OF_WEEK)]);
        // The face is the default background.
        assertTrue(seg.getBackground() != null);
    }
}
