/*
 * Checks the calculator, dates, stopwatch and voice mode by touching keys at their places on the
 * view and reading results from the lit segments through PlayHelper. Native graphics mode lets
 * screen() render SegView into a real bitmap, so pixel colours can show the key highlight and the
 * mode mark. Most tests begin with AC, so no earlier entry leaks into the result.
 */
package hr.dralelio.cm80e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/** Keys touched on Play's display, results read from what it lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorTest extends PlayHelper {

    /**
     * Renders the whole view into a new bitmap, so each call shows the state after the latest
     * touch.
     */
    Bitmap screen() {
        Bitmap b = Bitmap.createBitmap(seg.getWidth(), seg.getHeight(), Bitmap.Config.ARGB_8888);
        seg.draw(new Canvas(b));
        return b;
    }

    @Test
    public void touchPressesTheKeyAtOnceWithItsHighlightAndReleaseEndsIt() {
        start();
        press("AC");
        float[] p = place("7");
        // The key's colour at its middle before it is touched.
        int face = screen().getPixel((int) p[0], (int) p[1]);
        down(p[0], p[1]);
        assertEquals("7", number());
        // While the key is held, its middle is drawn in another colour.
        assertNotEquals(face, screen().getPixel((int) p[0], (int) p[1]));
        up(p[0], p[1]);
        assertFalse(SegView.kd);
        assertEquals(face, screen().getPixel((int) p[0], (int) p[1]));
        // Between two keys nothing is pressed.
        float[] q = place("8");
        // The point halfway between slot 1's right edge and slot 2's left edge, scaled to pixels,
        // lies in no slot's range.
        down((SegView.kss[1][1] + SegView.kss[2][0]) / 2f * SegView.dfx, q[1]);
        assertFalse(SegView.kd);
        assertEquals("7", number());
    }

    @Test
    public void modeSwitchStepsThroughTheModesAndMovesItsMark() {
        start();
        // Starting from mode 0, MODE steps to 1, 2 and back to 0.
        for (int m : new int[]{1, 2, 0}) {
            press("MODE");
            assertEquals(m, SegView.mode);
            assertEquals(m == 1, seg.segs[64]);
            Bitmap b = screen();
            float x = 1498 * SegView.dfx;
            // The mark for mode m sits at y = 209 - 37m in layout units: 209, 172 and 135 for
            // modes 0, 1 and 2. The current mode's mark is black and the next mode's is not.
            assertEquals(Color.BLACK, b.getPixel((int) x, (int) ((209 - m * 37) * SegView.dfy)));
            assertNotEquals(Color.BLACK, b.getPixel((int) x, (int) ((209 - (m + 1) % 3 * 37) * SegView.dfy)));
        }
    }

    @Test
    public void calculatesChainsAndConstants() {
        start();
        press("AC");
        type("12");
        press("+");
        type("7");
        press("=");
        assertEquals("19", number());
        press("AC");
        type("2");
        press("+");
        type("3");
        // Operations chain left to right: 2 + 3 gives 5, then * 4 = gives 20.
        press("*");
        assertTrue(seg.segs[69]);
        type("4");
        press("=");
        assertEquals("20", number());
        press("AC");
        type("123456789");
        // Only eight digits are taken, so the ninth is ignored.
        assertEquals("12345678", number());
        // ÷ twice: the divisor stays for each "=".
        press("AC");
        type("2");
        // Pressing / twice keeps 2 as a constant divisor: 10 = gives 5, and 30 = gives 15.
        press("/", "/");
        type("10");
        press("=");
        assertEquals("5", number());
        type("30");
        press("=");
        assertEquals("15", number());
        assertTrue(seg.segs[68]);
    }

    @Test
    public void entryAndErrors() {
        start();
        press("AC");
        type("12");
        press("+");
        type("7");
        // CE clears only the 7, so 12 + 3 = gives 15.
        press("CE");
        type("3");
        press("=");
        assertEquals("15", number());
        press("AC");
        type("1");
        press("/");
        type("0");
        press("=");
        // Dividing by zero shows E, and keys are ignored until AC.
        assertEquals("E", number());
        type("5");
        press("+");
        assertEquals("E", number());
        press("AC");
        assertEquals("0", number());
        type("12345678");
        press("*");
        type("100");
        press("=");
        // 12345678 * 100 = 1234567800 needs ten digits, so the value divided by 10^8 is shown with
        // the E mark; CE then reveals 12.345678.
        assertEquals("12.34567E", display());
        press("CE");
        assertEquals("12.345678", number());
        // A second dot is ignored, so 2.5.0 enters 2.50.
        type("2.5.0");
        assertEquals("2.50", number());
    }

    @Test
    public void percentAndSquareRoot() {
        start();
        // Each case is a, op, b, then % with its expected result: 120 - 100% gives 20, 50 / 200%
        // gives 25, 200 * 15% gives 30, and 80 + 20% gives 100.
        String[][] cases = {{"120", "-", "100", "20"}, {"50", "/", "200", "25"},
                {"200", "*", "15", "30"}, {"80", "+", "20", "100"}};
        for (String[] c : cases) {
            press("AC");
            type(c[0]);
            press(c[1]);
            type(c[2]);
            press("%");
            assertEquals(c[0] + c[1] + c[2] + "%", c[3], number());
        }
        press("AC");
        type("2");
        press("SQRT");
        // The root of 2 is cut to eight digits.
        assertEquals("1.4142135", number());
        press("AC");
        type("4");
        press("-");
        type("8");
        press("=");
        assertEquals("-4", number());
        press("SQRT");
        // The root of -4 shows the root of its size, 2, with the error mark.
        assertEquals("2.000000E", display());
    }

    @Test
    public void memoryAddsSubtractsRecallsAndClears() {
        start();
        press("AC");
        type("5");
        press("M+");
        assertTrue(seg.segs[72]);
        type("3");
        // 5 M+ and then 3 M- leave 2 in memory; AC does not clear it.
        press("M-");
        press("AC");
        assertTrue(seg.segs[72]);
        press("MRC");
        assertEquals("2", number());
        // The second MRC in a row clears the memory and its mark, so the third recalls 0.
        press("MRC");
        assertFalse(seg.segs[72]);
        press("MRC");
        assertEquals("0", number());
    }

    static String date(Calendar c) {
        // Even centuries use a space as the separator and odd ones a dash: 2024 gives 20, which is
        // even, so "24 03 05".
        String sep = c.get(Calendar.YEAR) / 100 % 2 == 0 ? " " : "-";
        return String.format("%02d%s%02d%s%02d", c.get(Calendar.YEAR) % 100, sep,
                c.get(Calendar.MONTH) + 1, sep, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void datesShowAddAndSubtract() {
        start();
        press("DATE");
        tick(1000);
        Calendar today = new GregorianCalendar();
        assertEquals(date(today), display());
        // The mark is indexed by Calendar's day of week, Sunday 1 to Saturday 7, so segments 73 to
        // 79.
        assertTrue(seg.segs[72 + today.get(Calendar.DAY_OF_WEEK)]);
        press("AC");
        type("2024");
        press("DATE");
        type("03");
        press("DATE");
        type("05");
        press("DATE");
        assertEquals("24 03 05", display());
        // 2024-03-05 is a Tuesday.
        assertTrue(seg.segs[72 + Calendar.TUESDAY]);
        press("+");
        type("30");
        press("=");
        // 5 March plus 30 days: March has 31 days, so the result is 4 April.
        assertEquals("24 04 04", display());
        press("-");
        type("2024");
        press("DATE");
        type("01");
        press("DATE");
        type("01");
        press("DATE", "=");
        // From 1 January to 4 April 2024 is 31 + 29 + 31 + 3 = 94 days.
        assertEquals("94", number());
        press("AC");
        type("1999");
        press("DATE");
        type("12");
        press("DATE");
        type("31");
        press("DATE", "*");
        type("3");
        press("=");
        // Multiplying a date gives E.
        assertEquals("E", number());
    }

    @Test
    public void dateEntryKeepsFieldsInRange() {
        start();
        press("AC");
        type("24");
        press("DATE");
        type("13");
        // A month past 12 is not taken as typed; the display shows month 3.
        assertEquals("24- 3", display().trim());
        press("DATE");
        type("31");
        assertEquals("24-03-31", display());
        press("AC");
        type("2023");
        press("DATE");
        type("2");
        press("DATE");
        type("29");
        press("DATE");
        // 2023 has no 29 February, so the date rolls to 1 March.
        assertEquals("23 03 01", display());
    }

    @Test
    public void stopwatchStartsHoldsALapStopsAndClears() throws Exception {
        start();
        press("AC", "SS");
        Thread.sleep(300);
        tick(100);
        String running = display();
        // After 300 ms the running stopwatch shows 0:00 0x.x, not zero.
        assertTrue(running, running.matches(" 000 0\\d\\.\\d") && !running.equals(" 000 00.0"));
        press("LAP");
        tick(100);
        String lap = display();
        Thread.sleep(200);
        tick(500);
        // LAP freezes the shown time while the count goes on; the next LAP shows the live count
        // again.
        assertEquals(lap.replace(".", ""), display().replace(".", ""));
        press("LAP");
        tick(100);
        assertNotEquals(lap.replace(".", ""), display().replace(".", ""));
        press("SS");
        String stopped = display();
        Thread.sleep(200);
        tick(1000);
        // SS stops the count, so later ticks leave the display unchanged.
        assertEquals(stopped, display());
        press("AC");
        assertEquals("0", number());
        press("SS");
        tick(100);
        // After AC, SS starts again from zero.
        assertTrue(display().startsWith(" 000 00."));
    }

    @Test
    public void voiceModeSoundsKeysAndSpeaksTheResult() throws Exception {
        start();
        ShadowSoundPool pool = shadowOf(SegView.snd);
        press("MODE", "AC");
        float[] p = place("7");
        down(p[0], p[1]);
        // kPlay is 1 while a key's sound plays, and releasing the key stops it.
        assertEquals(1, SegView.kPlay);
        assertTrue(pool.wasResourcePlayed(R.raw.m7));
        up(p[0], p[1]);
        assertEquals(0, SegView.kPlay);
        press("+");
        assertTrue(pool.wasResourcePlayed(R.raw.m10));
        type("5");
        pool.clearPlayed();
        press("=");
        // 7 + 5 = gives 12, spoken as the sounds for 1 and 2.
        assertEquals("12", number());
        spoken();
        assertTrue(pool.wasResourcePlayed(R.raw.m1));
        assertTrue(pool.wasResourcePlayed(R.raw.m2));

        // Results with eight whole digits: a chain's is spoken without its zeros after a dot.
        press("AC");
        type("20000000");
        press("*");
        type("15");
        press("%");
        spoken();
        pool.clearPlayed();
        press("+");
        // The shown 23000000 is spoken without the dot sound.
        assertEquals("23000000", number());
        spoken();
        assertFalse(pool.wasResourcePlayed(R.raw.mdot));
        press("AC");
        type("1234567");
        press("/");
        type("3");
        press("%");
        // 1234567 / 3% is 1234567 / 0.03 = 41152233.33, shown as its eight whole digits.
        assertEquals("41152233", number());
        spoken();
    }
}
