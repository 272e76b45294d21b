package hr.dralelio.cm80e;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Play as a user does and works its display: keys are touched at their place on SegView
 * and the result is read from the segments it lights.
 */
abstract class PlayHelper {

    /** Key names by row (krs) and slot (kss), as uKeys reads them; null is no key. */
    static final String[][] KEYS = {
            {null, "TIMER", "AL1", "AL2", null, "MODE"},
            {null, "SS", "LAP", "DATE", "TIME", "MODE"},
            {null, "7", "8", "9", "/", "%"},
            {"SQRT", "4", "5", "6", "*", "MRC"},
            {"CE", "1", "2", "3", "-", "M-"},
            {"AC", "0", ".", "=", "+", "M+"}};
    /** Glyphs in the order of SegView's segment table. */
    static final String GLYPHS = "0123456789-ALE";
    static final String[] SEGMENTS = {"1110111", "0010001", "0111110", "0111011", "1011001",
            "1101011", "1101111", "1110001", "1111111", "1111011", "0001000", "1111101",
            "1000110", "1101110"};

    ActivityController<Play> controller;
    Play play;
    SegView seg;

    /** Clears SegView's and Play's statics, as a new process has them. */
    @Before
    public void newProcess() throws Exception {
        for (String f : new String[]{"mode0", "mode", "mode2", "timerPlay0", "al1Play0",
                "al2Play0", "kPlay", "bgIm", "sPM", "gmw", "gmh"}) set(SegView.class, f, 0);
        for (String f : new String[]{"kd", "okd", "calDe", "calEq", "postPl", "postPu",
                "timerDone", "al1Done", "al2Done", "newBg", "showButt", "noRot", "mRunning"})
            set(SegView.class, f, false);
        set(SegView.class, "al1Play", 0L);
        set(SegView.class, "al2Play", 0L);
        set(SegView.class, "mupdateBg", null);
        Object swL = SegView.class.getField("swL").get(null);
        if (swL != null) set(swL, "set", false);
        Play.bgImage = null;
        Play.noBg = false;
        Play.fromAlarm = false;
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts Play past the privacy page and lets it draw once, as the screen does. */
    Play start() {
        context().getSharedPreferences("CM80", 0).edit().putBoolean("privacy", true).commit();
        return startAgain();
    }

    Play startAgain() {
        controller = Robolectric.buildActivity(Play.class).setup();
        play = controller.get();
        seg = (SegView) play.findViewById(R.id.seg);
        idle();
        draw();
        return play;
    }

    void draw() {
        seg.draw(new Canvas(Bitmap.createBitmap(seg.getWidth(), seg.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ticks that fall due in the next ms milliseconds of the main looper. */
    static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The middle of a key, in the view's pixels. */
    float[] place(String key) {
        for (int r = 0; r < 6; r++)
            for (int s = 0; s < 6; s++)
                if (key.equals(KEYS[r][s]))
                    return new float[]{(SegView.kss[s][0] + SegView.kss[s][1]) / 2f * SegView.dfx,
                            (SegView.krs[r][0] + SegView.krs[r][1]) / 2f * SegView.dfy};
        throw new IllegalArgumentException(key);
    }

    void down(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    void up(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        seg.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Touches and releases each key in turn. */
    void press(String... keys) {
        for (String k : keys) {
            float[] p = place(k);
            down(p[0], p[1]);
            up(p[0], p[1]);
        }
    }

    /** Enters a number or a time key by key: "12.5" presses 1, 2, the dot and 5. */
    void type(String digits) {
        for (char c : digits.toCharArray()) press(String.valueOf(c));
    }

    /** Waits until the spoken result ends; voice mode ignores keys until then. */
    void spoken() throws InterruptedException {
        for (int i = 0; i < 200 && seg.rezPlaying; i++) Thread.sleep(20);
        assertFalse(seg.rezPlaying);
    }

    /** The eight digit places as lit: a glyph or a blank each, with "." after a lit dot. */
    String display() {
        StringBuilder b = new StringBuilder();
        for (int pos = 0; pos < 8; pos++) {
            StringBuilder bits = new StringBuilder();
            for (int i = 0; i < 7; i++) bits.append(seg.segs[pos * 8 + i] ? '1' : '0');
            int g = java.util.Arrays.asList(SEGMENTS).indexOf(bits.toString());
            b.append(bits.toString().equals("0000000") ? " " : g < 0 ? "?" : GLYPHS.substring(g, g + 1));
            if (seg.segs[pos * 8 + 7]) b.append('.');
        }
        return b.toString();
    }

    /** The shown number, without the blanks before it and the dot that ends a whole number. */
    String number() {
        String d = display().trim();
        return d.endsWith(".") ? d.substring(0, d.length() - 1) : d;
    }
}
