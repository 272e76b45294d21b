/*
 * Drives a segmented clock and calculator display. Each tick, update handles a newly pressed key
 * through uKeys, rebuilds the segs flags for the screen that mode2 selects in uDisp, sounds the
 * alarms and the timer, and has onDraw paint the flagged segment bitmaps scaled from a 1618 by 792
 * design. RefreshHandler repeats update after the delay each tick computes, as long as mRunning is
 * true. Calculator, timer, stopwatch and alarm state sit in static fields that outlive a view;
 * dSave and dRestore carry them through SharedPreferences. In mode 1 keys and results are voiced
 * through a SoundPool, while alarm and timer sounds share one MediaPlayer.
 */
package hr.dralelio.cm80e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SegView extends View {
    /**
     * Bitmaps for the 23 shapes. Indexes 0–19 are the segment and indicator images that getSegC
     * places, and 20–22 are the mode markers that onDraw picks as mode0 + 20.
     */
    private Bitmap[] mSegs;
    /**
     * Scratch output of getSegC, read by onDraw right after each call, so getSegC must run before
     * each drawBitmap that uses these values.
     */
    private int segx, segy, segI;
    /**
     * 83 display flags. 0–63 are eight character positions of eight flags each: seven segments,
     * then the dot at flag 7. 64–67 are the mode 1, timer and two alarm indicators, and 68–71 the
     * operator for calOp % 5 values 1–4. 72 is memory, 73–79 the day of week, 80 and 81 PM and AM,
     * and 82 the flag prTim sets.
     */
    public final boolean[] segs = new boolean[83];
    private final Paint mPaint = new Paint();
    /**
     * Design-unit offsets added after getSegC halves a segment's coordinates, before scaling by
     * dfx and dfy.
     */
    public static final int offx = 38;
    public static final int offy = 58;
    /**
     * Key grid in design units. Rows start at ky0 and step by kdy; slots step by kdx and are kxw
     * wide. Rows 0 and 1 are kyh1 tall and the rest kyh, six units taller.
     */
    public static final int kx0 = 38 + 631 + 38,
            ky0 = 101,
            kxw = 90,
            kyh1 = 58,
            kyh = kyh1 + 6,
            kdx = 150,
            kdy = 113;
    /**
     * timerPlay holds the start time of the timer sound, 0 when none plays. delay is the wait
     * before the next tick, and lDelay is the previous tick's delay.
     */
    private long timerPlay = 0, lDelay = 0, delay = 1000;
    /**
     * Read once at the start of each update, so every handler in one tick works from the same
     * instant.
     */
    private long sTime = 0;
    /**
     * Context given to initSeg; UpdateBg reads its files directory.
     */
    Context sContext = null;
    /**
     * Set by the first MRC press; a second MRC press in a row empties the memory. Any key in rows
     * 2, 4 and 5, and every row 3 key other than MRC, clears it.
     */
    private boolean MRC = false;
    /**
     * Index into wPl of the character rezPl is speaking; plRez resets it.
     */
    int nPl = 0;
    /**
     * True while rezPl runs. plRez will not start again meanwhile, and uKeys drops every key.
     */
    boolean rezPlaying = false;
    /**
     * Sound indexes of the characters in cBuf, at most 15. plRez fills them and rezPl plays
     * sndId[wPl[n]].
     */
    final int[] wPl = new int[15];
    // speaks the result digit by digit
    final Runnable rezPl = new Runnable() {
        @Override
        public void run() {
            // Each character gets a 150 ms slot. A clip starts when now reaches t and is stopped
            // once now passes dt, 100 ms after its start; the next clip starts at t. Example: the
            // first clip starts at 0 ms, stops at 100 ms, and the second starts at 150 ms. The
            // loop sleeps 1 ms while more than 5 ms remain and spins otherwise.
            long dt = System.currentTimeMillis() + 1000, t = 0;
            while (nPl < cBuf.length()) {
                if (System.currentTimeMillis() >= t) {
                    splId = snd.play(sndId[wPl[nPl]], mVolume, mVolume, 1, 0, 1f);
                    t = System.currentTimeMillis() + 150;
                    dt = t - 50;
                } else if (System.currentTimeMillis() < dt) {
                    if (Math.min(t, dt) > System.currentTimeMillis() + 5) try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For 'E' the clip is left to play to its end, and no later character is
                    // spoken.
                    if (wPl[nPl] == 17) break; // E
                    snd.stop(splId);
                    nPl++;
                    dt += 1000;
                }
            }
            // Clearing this lets plRez and uKeys accept work again.
            rezPlaying = false;
        }
    };
    /**
     * Created without a Looper argument, so it posts to the thread that builds the view.
     */
    final Handler plHandler = new Handler();
    /**
     * While mode is 1 and the clock is not the home screen, plays SoundPool sample ID 10 (not
     * sndId[10]) at zero volume once a second. It reposts itself and stops on the first run where
     * the condition fails; plDum starts it.
     */
    final Runnable pl1 = new Runnable() {
        @Override
        public void run() {
            snd.play(10, 0, 0, 0, 0, 2f);  // silent
            if ((mode == 1) && (!inTime))
                plHandler.postDelayed(pl1, 1000);
        }
    };
    /**
     * One player shared by the timer and both alarms. playS releases it before creating the next,
     * so only the latest of these sounds plays.
     */
    private static MediaPlayer mp = new MediaPlayer();
    /**
     * Static with two streams, so clips load once per process; the sndId[16] gate in initSeg skips
     * reloading.
     */
    public static final SoundPool snd = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    /**
     * SoundPool IDs: 0–9 digits, 10 played by the operator, start/stop and lap keys, 11 loaded but
     * not played in this view, 15 the dot, 16 minus, 17 E, 18 the full-hour chime. 12–14 are not
     * loaded.
     */
    private static final int[] sndId = new int[19];
    /**
     * Volume from 0 to 1 for key clips and unforced sounds; forced sounds use full volume instead.
     */
    public static float mVolume = 0.5F;
    /**
     * Set to 1 when the sound was started outside mode 1. uPlay then keeps the player until 9.9 s
     * (timer) or 9 s (alarms) after the start, and releases it once it has stopped.
     */
    public static int timerPlay0 = 0,
            al1Play0 = 0,
            al2Play0 = 0;
    /**
     * Set to 1 when kNum or kDot starts a key clip in mode 1.
     */
    public static int kPlay = 0;
    /**
     * 1 selects the picture background held in Play.bgImage; any other value selects the n1
     * drawable.
     */
    public static int bgIm = 0;
    /**
     * Start times of the alarm sounds, 0 when none plays.
     */
    public static long al1Play = 0, al2Play = 0;
    private static boolean rPlay = false;
    /**
     * When false, update returns before scheduling the next tick, so the refresh loop stops until
     * update is called again.
     */
    public static boolean mRunning = false;
    /**
     * Last measured size; onDraw recomputes the scale and reloads the bitmaps when it changes.
     */
    public static int gmw = 0;
    public static int gmh = 0;
    /**
     * newBg asks update and onDraw to load and apply the background again. showButt puts the
     * picture in bgPic and sets the nbut drawable on the view.
     */
    public static boolean newBg = false, showButt = false,
            noRot = false;
    /**
     * Scale factors from the 1618 by 792 design to the measured view, set in onDraw and 0 until
     * its first run.
     */
    public static float dfx = 0, dfy = 0;
    /**
     * mode is the active mode, and mode0 the requested one that update adopts when no timer or
     * alarm sound is pending. mode2 picks the screen: 0 clock, 1 calculator, 2 stopwatch, 3 timer,
     * 4 and 5 the alarms, 6 date.
     */
    public static int mode = 0, mode2 = 0, mode0 = 0;
    /**
     * True when the clock is the screen to return to. kTime sets it, and several calculator, timer
     * and stopwatch keys clear it. uPlay returns to the clock after an alarm only while it is set.
     */
    public static boolean inTime = true;
    /**
     * Set by any step that changed the display; update invalidates once at the end of the tick and
     * clears it.
     */
    public static boolean updIm = false;
    public Play mPlay;

    /**
     * Each constructor defers to initSeg, so bitmaps, key ranges and the one-time sound loading
     * happen however the view is inflated.
     */
    public SegView(Context context) {
        super(context);

        initSeg(context);
    }

    public SegView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSeg(context);
    }

    /**
     * Assigned from outside. chanBg uses bgPic and update uses pb, so both must be set before
     * newBg becomes true.
     */
    public ImageView bgPic;
    public ProgressBar pb;
    /**
     * Copy of the result for rezPl, so later edits to calBuf do not change what is spoken.
     */
    String cBuf;

    public SegView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initSeg(context);
    }

    /**
     * Writes the clock and calculator state. A held lap (swL.set) is saved as the stopwatch time
     * with its flag on, so a restore shows the lap. CompatHelper.commit calls apply, which writes
     * asynchronously.
     */
    @SuppressLint("NewApi")
    public void dSave(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("mode", mode);
        editor.putInt("mode2", mode2);
        editor.putString("calBuf", calBuf);
        editor.putString("calBuf2", calBuf2);
        editor.putInt("calOp", calOp);
        editor.putLong("sTimer", sTimer);
        editor.putBoolean("Al1s", al1.set);
        editor.putLong("sAl1", al1.getMs());
        editor.putBoolean("Al2s", al2.set);
        editor.putLong("sAl2", al2.getMs());
        editor.putString("M", calMem);
        editor.putLong("sSw", sSw);
        editor.putFloat("volume", mVolume);
        editor.putInt("bkg", bgIm);
        editor.putBoolean("showButt", showButt);
        editor.putBoolean("calEq", calEq);
        if (swL.set) {
            editor.putBoolean("sws", true);
            editor.putLong("sw", swL.getMs());
        } else {
            editor.putBoolean("sws", sw.set);
            editor.putLong("sw", sw.getMs());
        }
        new CompatHelper().commit(editor);
    }

    /**
     * Reads back what dSave wrote. Missing keys give an idle calculator, unset alarms and volume
     * 0.05.
     */
    public void dRestore(SharedPreferences settings) {
        mode = settings.getInt("mode", 0);
        mode2 = settings.getInt("mode2", 0);
        calBuf = settings.getString("calBuf", "");
        calBuf2 = settings.getString("calBuf2", "");
        calOp = settings.getInt("calOp", 0);
        sTimer = settings.getLong("sTimer", 0);
        // A timer that ran out more than 10 s ago is dropped. One that ran out 5 s ago is kept, so
        // the next tick still sounds it.
        if (sTimer < System.currentTimeMillis() - 10000) sTimer = 0;
        al1.setMs(settings.getLong("sAl1", 0));
        // setMs leaves set untouched, so the flag is read from its own key afterwards.
        al1.set = settings.getBoolean("Al1s", false);
        al2.setMs(settings.getLong("sAl2", 0));
        al2.set = settings.getBoolean("Al2s", false);
        calMem = settings.getString("M", "");
        sSw = settings.getLong("sSw", 0);
        sw.setMs(settings.getLong("sw", 0));
        sw.set = settings.getBoolean("sws", false);
        mVolume = settings.getFloat("volume", 0.05f);
        // Checked before bgIm is overwritten, so a view that already used the picture background
        // reloads it.
        if (bgIm == 1) newBg = true;
        bgIm = settings.getInt("bkg", 0);
        showButt = settings.getBoolean("showButt", false);
        // State saved on the clock screen makes the clock the home screen again.
        inTime = (mode2 == 0);
        calEq = settings.getBoolean("calEq", false);
        // Restarts the silent loop for the restored mode and screen.
        plDum();
    }

    /**
     * Renders drawable n into a bitmap of its intrinsic size, doubled for the mode markers (n >
     * 19), with bounds scaled by dfx and dfy over Play.ddf. Before onDraw has measured the view,
     * dfx and dfy are 0, so the bounds are empty and the bitmap stays blank until onDraw reloads.
     */
    public void loadSeg(int n, Drawable dp) {
        int dx = dp.getIntrinsicWidth(), dy = dp.getIntrinsicHeight(), ds = n > 19 ? 2 : 1;
        Bitmap bmp = Bitmap.createBitmap(dx * ds, dy * ds, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        dp.setBounds(0, 0, (int) (dx * ds / Play.ddf * dfx), (int) (dy * ds / Play.ddf * dfy));
        dp.draw(c);

        mSegs[n] = bmp;
    }

    /**
     * Runs from each constructor and from onDraw on every size change. Each run redraws all 23
     * bitmaps at the current scale and recomputes the key ranges. The Ctime objects and sounds are
     * created only while sndId[16] is still 0.
     */
    @SuppressLint("NewApi")
    private void initSeg(Context context) {
        sContext = context;
        setFocusable(true);

        Resources res = this.getContext().getResources();

        mSegs = new Bitmap[23];
        loadSeg(0, res.getDrawable(R.drawable.s1));
        loadSeg(1, res.getDrawable(R.drawable.s2));
        loadSeg(2, res.getDrawable(R.drawable.s3));
        loadSeg(3, res.getDrawable(R.drawable.s4));
        loadSeg(4, res.getDrawable(R.drawable.s5));
        loadSeg(5, res.getDrawable(R.drawable.s6));
        loadSeg(6, res.getDrawable(R.drawable.s7));
        loadSeg(7, res.getDrawable(R.drawable.s8));
        loadSeg(8, res.getDrawable(R.drawable.s9));
        loadSeg(9, res.getDrawable(R.drawable.s10));
        loadSeg(10, res.getDrawable(R.drawable.s11));
        loadSeg(11, res.getDrawable(R.drawable.s12));
        loadSeg(12, res.getDrawable(R.drawable.s13));
        loadSeg(13, res.getDrawable(R.drawable.s14));
        loadSeg(14, res.getDrawable(R.drawable.s15));
        loadSeg(15, res.getDrawable(R.drawable.s16));
        loadSeg(16, res.getDrawable(R.drawable.s17));
        loadSeg(17, res.getDrawable(R.drawable.s18));
        loadSeg(18, res.getDrawable(R.drawable.s19));
        loadSeg(19, res.getDrawable(R.drawable.s20));
        loadSeg(20, res.getDrawable(R.drawable.m0));
        loadSeg(21, res.getDrawable(R.drawable.m1));
        loadSeg(22, res.getDrawable(R.drawable.m2));

        // key hit ranges: rows (y) and slots (x)
        int ky = ky0, kx = 712;
        // krs[i] holds the top and bottom of row i, and kss[i] the left and right of slot i. Each
        // is widened by 24 (rows) or 30 (slots), minus 4 * Play.ddf rounded. Before that
        // correction, row 0 spans 77 to 183 and slot 0 spans 682 to 832. onDraw draws the
        // highlight of key kr, ks from these values.
        for (int i = 0; i < 6; i++) {
            krs[i][0] = (ky - 24 + (int) (4 * Play.ddf + 0.5f));
            krs[i][1] = (ky + (i < 2 ? kyh1 : kyh) + 24 - (int) (4 * Play.ddf + 0.5f));
            ky += kdy;
            kss[i][0] = (kx - 30 + (int) (4 * Play.ddf + 0.5f));
            kss[i][1] = (kx + kxw + 30 - (int) (4 * Play.ddf + 0.5f));
            kx += kdx;
        }

        // sndId and the Ctime fields are static, so alarms and the stopwatch survive a new view.
        // Once sndId[16] holds a nonzero ID, this block is skipped.
        if (sndId[16] == 0) {
            al1 = new Ctime();
            al2 = new Ctime();
            sw = new Ctime();
            swL = new Ctime();

            sndId[18] = snd.load(context, R.raw.mvura, 0);

            sndId[17] = snd.load(context, R.raw.me, 0);
            sndId[16] = snd.load(context, R.raw.mminus, 0);
            sndId[15] = snd.load(context, R.raw.mdot, 0);

            sndId[0] = snd.load(context, R.raw.m0, 0);
            sndId[1] = snd.load(context, R.raw.m1, 0);
            sndId[2] = snd.load(context, R.raw.m2, 0);
            sndId[3] = snd.load(context, R.raw.m3, 0);
            sndId[4] = snd.load(context, R.raw.m4, 0);
            sndId[5] = snd.load(context, R.raw.m5, 0);
            sndId[6] = snd.load(context, R.raw.m6, 0);
            sndId[7] = snd.load(context, R.raw.m7, 0);
            sndId[8] = snd.load(context, R.raw.m8, 0);
            sndId[9] = snd.load(context, R.raw.m9, 0);
            sndId[10] = snd.load(context, R.raw.m10, 0);
            sndId[11] = snd.load(context, R.raw.m11, 0);
        }
    }

    /**
     * Acts only when newBg is set. For the picture background it waits until Play.bgImage has
     * loaded and leaves newBg set until then, so each update retries. The default background is
     * applied at once.
     */
    @SuppressLint("NewApi")
    private void chanBg() {
        if (newBg)
            if (bgIm == 1) {
                if (Play.bgImage != null) {
                    // With showButt the picture goes into bgPic and the view gets the nbut
                    // drawable. Without it the picture becomes the view's own background and bgPic
                    // is hidden.
                    if (showButt) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), Play.bgImage);
                        new CompatHelper().setBgB(b);
                        setBackgroundResource(R.drawable.nbut);
                        bgPic.setVisibility(View.VISIBLE);
                    } else {
                        BitmapDrawable b = new BitmapDrawable(getResources(), Play.bgImage);
                        new CompatHelper().setBg(b);
                        bgPic.setVisibility(View.INVISIBLE);
                    }
                    newBg = false;
                }
            } else {
                bgPic.setVisibility(View.INVISIBLE);
                newBg = false;
                setBackgroundResource(R.drawable.n1);
            }
    }

    // maps a segment index to its bitmap and screen position
    private void getSegC(int s) {
        // Index s splits into group s / 8 and member s % 8. Groups 0–7 are the eight character
        // positions, 8 holds flags 64–71, 9 holds memory and day of week (72–79), and 10 holds
        // flags 80–82.
        int row = s / 8, col = s % 8;
        switch (row) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: // digits
                // Member col uses image 12 + col. Each position sits dx2 right of the last, with
                // an extra 47 from position 2 on. Example: s = 18 is position 2, col 2, image 14,
                // at x = 366 + 2 * 132 + 47 = 677.
                segI = 12 + col;
                segx = sgx[segI] + row * dx2;
                if (row > 1) segx += 47;
                break;

            case 8:
                // Flag 67 reuses image 2 shifted dx1 to the right (x 692). Flags 64–66 and 68–71
                // use images 0–7.
                if (col == 3) {
                    segx = sgx[2] + dx1;
                    segI = 2;
                } else {
                    segx = sgx[col];
                    segI = col;
                }
                break;

            case 9:
                // Flag 72 uses image 10. Flags 73–79 share image 11, dx4 apart; for example, flag
                // 75 sits at 361 + 2 * 140 = 641.
                if (col == 0) {
                    segx = sgx[10];
                    segI = 10;
                } else {
                    segx = sgx[11] + (col - 1) * dx4;
                    segI = 11;
                }
                break;

            default:
                // Flag 82 uses image 3; flags 80 and 81 use images 8 and 9.
                if (col == 2) {
                    segx = sgx[3];
                    segI = 3;
                } else {
                    segI = 8 + col;
                    segx = sgx[segI];
                }
        }
        segy = sgy[segI];
        // Table coordinates are halved with integer division, offset and scaled. For x = 677 this
        // gives (338 + 38) * dfx.
        segx = (int) ((segx / 2 + offx) * dfx);
        segy = (int) ((segy / 2 + offy) * dfy);
    }

    /**
     * Recomputes scale and bitmaps when the size changes or a background change is pending. It
     * then draws every flagged segment, the mode marker, and a translucent rounded box over the
     * key being held.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // gmw and gmh start at 0, so the first draw with a measured size also sets dfx and dfy.
        if (gmw != getMeasuredWidth() ||
                gmh != getMeasuredHeight() ||
                newBg) {

            gmw = getMeasuredWidth();
            gmh = getMeasuredHeight();
            dfx = (float) getMeasuredWidth() / 1618;
            dfy = (float) getMeasuredHeight() / 792;
            initSeg(getContext());
        }

        mPaint.setAlpha(255);
        for (int i = 0; i < segs.length; i++) {
            if (segs[i]) {
                getSegC(i);
                canvas.drawBitmap(mSegs[segI], segx, segy, mPaint);
            }
        }

        // A picture background without key faces gets marker bitmap mode0 + 20. Otherwise a bar 18
        // units tall is drawn, its top moving up 37 units per mode; mode0 2 puts it from 126 to
        // 144. The bar is white over a picture and black over the default.
        if ((bgIm == 1) && !showButt)
            canvas.drawBitmap(mSegs[mode0 + 20], 1454 * dfx, 111 * dfy, mPaint);
        else {
            tmpRect.left = (int) ((1461 + 2) * dfx);
            tmpRect.right = (int) ((1460 + 71 + 3) * dfx);
            tmpRect.top = (int) ((200 - mode0 * 37) * dfy);
            tmpRect.bottom = (int) ((200 + 18 - mode0 * 37) * dfy);

            if (bgIm == 1) mPaint.setARGB(255, 255, 255, 255);
            else mPaint.setARGB(255, 0, 0, 0);

            canvas.drawRect(tmpRect, mPaint);
        }

        if (kd) {
            // Undoes the 4 * Play.ddf shrink from initSeg, so the box spans the key's outline.
            tmpRect.left = (int) ((kss[ks][0] - (int) (4 * Play.ddf + 0.5f)) * dfx);
            tmpRect.right = (int) ((kss[ks][1] + (int) (4 * Play.ddf + 0.5f)) * dfx);
            tmpRect.top = (int) ((krs[kr][0] - (int) (4 * Play.ddf + 0.5f)) * dfy);
            tmpRect.bottom = (int) ((krs[kr][1] + (int) (4 * Play.ddf + 0.5f)) * dfy);

            mPaint.setARGB(160, 0x97, 0xA2, 0xEC);
            canvas.drawRoundRect(tmpRect, 6, 6, mPaint);
        }
    }


    /**
     * Lets a caller force a redraw, through updIm, before a normal tick.
     */
    public void update(boolean inRezPlaying) {
        updIm = inRezPlaying;
        this.update();
    }

    /**
     * One tick. The requested mode is adopted before keys are handled, keys before the display is
     * rebuilt, and the display before alarms and the timer, which may set updIm. Redraw and
     * rescheduling come last.
     */
    public void update() {
        if (newBg) {
            // Starts a background load unless one is running; chanBg applies the picture once it
            // has loaded.
            if ((mupdateBg == null) || (mupdateBg.getStatus() ==
                    AsyncTask.Status.FINISHED)) {
                mupdateBg = new UpdateBg();
                pb.setVisibility(View.VISIBLE);
                mupdateBg.execute();
            }
            chanBg();
        }

        // A new mode is adopted only while a key is down or no redraw is pending, and never while
        // a timer or alarm start time is set. A change into or out of mode 2 also returns to the
        // clock screen.
        if ((!updIm) || kd) {
            if ((mode0 != mode) && (timerPlay == 0) && (al1Play == 0) &&
                    (al2Play == 0)) {
                if ((mode0 == 2) || (mode == 2)) kTime();
                mode = mode0;
                updIm = true;
                plDum();
            }
        }

        // Screens that change faster shorten this in uDisp.
        delay = 1000;

        sTime = System.currentTimeMillis();
        // No further tick is scheduled past this return.
        if (!mRunning) {
            return;
        }
        uKeys();

        uDisp();

        // Alarms match the hour and minute of wall time, and the Done flags let each sound once in
        // its minute. Example: al1 at 7:30 sounds on the first tick of 7:30 and is armed again
        // once the minute changes. al2 is switched off after sounding.
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        int tHrs = calendar.get(Calendar.HOUR_OF_DAY),
                tMin = calendar.get(Calendar.MINUTE),
                tSec = calendar.get(Calendar.SECOND);

        if (al1.set) {
            if (((int) al1.hour == tHrs) && ((int) al1.minute == tMin)) {
                if (!al1Done) {
                    playAl1(true);
                    al1Done = true;
                }
            } else al1Done = false;
        }
        if (al2.set) {
            if (((int) al2.hour == tHrs) && ((int) al2.minute == tMin)) {
                if (!al2Done) {
                    playAl2(true);
                    al2Done = true;
                    updIm = true;
                    al2.set = false;         // al2 jednokratni
                }
            } else al2Done = false;
        }
        // The timer sounds on the first tick at or after sTimer. timerDone blocks a repeat while
        // the time stays past sTimer; kTimer resets it when setting a new timer.
        if (sTimer > 0) {
            if (sTime - sTimer >= 0) {
                if (!timerDone) {
                    playTimer(true);
                    timerDone = true;
                    updIm = true;
                }
            } else timerDone = false;
        }

        // In mode 1, seconds 57–59 of minute 59 play sample 6. Second 0 of minute 0 plays the
        // chime with loop 1, which SoundPool plays twice.
        if (mode == 1) switch (tSec) {
            case 59:
            case 58:
            case 57:
                if (tMin == 59) snd.play(sndId[6], mVolume, mVolume, 1, 0, 1f);
                break;

            case 0:
                if (tMin == 0) snd.play(sndId[18], mVolume, mVolume, 1, 1, 1f);
                break;
        }

        uPlay();

        // Subtracts the time this tick took, so delay 1000 and a 30 ms tick give 970. It applies
        // whenever lDelay is positive, which holds after the first tick with a positive delay.
        if (lDelay > 0) delay = delay - (System.currentTimeMillis() - sTime);
        lDelay = delay;
        if (updIm) {
            invalidate();
            updIm = false;
        }
        // Replaces any pending tick, so only one is queued.
        mRedrawHandler.sleep(delay);

        // Stored after the tick, so uKeys acts once per press, on the tick where kd first turns
        // true.
        okd = kd;
    }

    /**
     * Handles a key only on the tick its press is first seen.
     */
    private void uKeys() {
        if (kd && (!okd)) {
            // while a sound plays only the alarm/timer stop keys are accepted
            if (((al1Play > 0) || (al2Play > 0) || (timerPlay > 0) ||
                    (al1Play0 > 0) || (al2Play0 > 0) || (timerPlay0 > 0)) &&
                    !(((kr == 0) && ((ks == 2) || (ks == 3))) ||
                            ((kr == 1) && ((ks == 1) || (ks == 2)))))
                return;

            // While a result is being spoken, every key is dropped rather than queued.
            if (rezPlaying) {
                return;
            }

            // Row 0 holds timer, alarm 1 and alarm 2 in slots 1–3. Row 1 holds kStSt, kLap, kDate
            // and kTime in slots 1–4. Rows 2–5 are the keypad: digits in slots 1–3, setCop 1–4 in
            // slot 4, and kPosto, kMRC, kMminus and kMplus in slot 5.
            switch (kr) {
                case 0:
                    switch (ks) {
                        case 1:
                            kTimer();
                            break;
                        case 2:
                            kAl1();
                            break;
                        case 3:
                            kAl2();
                            break;
                    }
                    break;
                case 1:
                    switch (ks) {
                        case 1:
                            kStSt();
                            break;
                        case 2:
                            kLap();
                            break;
                        case 3:
                            kDate();
                            break;
                        case 4:
                            kTime();
                            break;
                    }
                    break;
                case 2:
                    // Clearing MRC here makes two MRC presses count only when consecutive.
                    MRC = false;
                    switch (ks) {
                        case 0:
                            break;
                        case 1:
                            knum = 7;
                            kNum();
                            break;
                        case 2:
                            knum = 8;
                            kNum();
                            break;
                        case 3:
                            knum = 9;
                            kNum();
                            break;
                        case 4:
                            setCop(1);
                            break;
                        case 5:
                            kPosto();
                            break;
                    }
                    break;
                case 3:
                    switch (ks) {

                        case 0:
                            MRC = false;
                            kSQR();
                            break;

                        case 1:
                            MRC = false;
                            knum = 4;
                            kNum();
                            break;
                        case 2:
                            MRC = false;
                            knum = 5;
                            kNum();
                            break;
                        case 3:
                            MRC = false;
                            knum = 6;
                            kNum();
                            break;
                        case 4:
                            MRC = false;
                            setCop(2);
                            break;
                        case 5:
                            kMRC();
                            break;
                    }
                    break;
                case 4:
                    MRC = false;
                    switch (ks) {
                        case 0:
                            clearEntry();
                            break;
                        case 1:
                            knum = 1;
                            kNum();
                            break;
                        case 2:
                            knum = 2;
                            kNum();
                            break;
                        case 3:
                            knum = 3;
                            kNum();
                            break;
                        case 4:
                            setCop(3);
                            break;
                        case 5:
                            kMminus();
                            break;
                    }
                    break;
                case 5:
                    MRC = false;
                    switch (ks) {
                        case 0:
                            kAC();
                            break;
                        case 1:
                            knum = 0;
                            kNum();
                            break;
                        case 2:
                            kDot();
                            break;
                        case 3:
                            kEq();
                            break;
                        case 4:
                            setCop(4);
                            break;
                        case 5:
                            kMplus();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * kDot in mode 2 toggles this between 1 and 2, with 0 going to 1. setAl adds 12 hours when it
     * is 1. In mode 2 prCbuf lights flag 80 for 1 and flag 81 for 2.
     */
    public static int sPM = 0;
    /**
     * Clears all flags and relights them for the current screen. Screens that change faster than
     * once a second set delay and updIm.
     */
    private void uDisp() {
        boolean dot;
        clSegs();
        Ctime t = new Ctime();
        segs[64] = (mode == 1);
        segs[65] = sTimer > sTime; // timer neon
        segs[66] = al1.set;
        segs[67] = al2.set;

        switch (mode2) {
            case 0: // sysclock
                Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
                // HOUR is the 12-hour field 0–11, so prTim turns 0 into 12, and the PM/AM flags
                // come from AM_PM.
                t.hour = calendar.get(Calendar.HOUR);
                t.minute = calendar.get(Calendar.MINUTE);
                t.second = calendar.get(Calendar.SECOND);
                prTim(t, true, (calendar.get(Calendar.AM_PM) == Calendar.PM), true, false, false);
                // DAY_OF_WEEK 1–7 lights flags 73–79.
                segs[calendar.get(Calendar.DAY_OF_WEEK) + 72] = true;

                // Aligns the next tick to the next whole second: sTime ending in 250 ms waits 750.
                delay = 1000 - sTime % 1000;
                inTime = true;
                updIm = true;
                break;
            case 1:
                prCbuf();
                break;
            case 2: // stopwatch
                // A held time is shown. If the stopwatch is also running, the dot blinks by
                // half-second of the running time. Example: 1700 ms since sSw gives 700, so the
                // dot is off and the next tick comes in 300 ms.
                if (sw.set) {
                    dot = true;
                    boolean on = (sSw > 0);
                    delay = (sTime - sSw) % 1000;
                    if (on) {
                        dot = delay < 500;
                        delay = 500 - (delay % 500);
                        updIm = true;
                    } else delay = 1000;
                    prTim(sw, false, false, true, true, dot);
                    break;
                }
                if (sSw > 0) {
                    // If the clock moved back past sSw, counting restarts from zero instead of
                    // going negative.
                    if (sTime < sSw) sSw = sTime;
                    t.setMs(sTime - sSw);
                    prTim(t, false, false, true, true, true);
                    // Next tick at the next 100 ms boundary of sTime: 37 ms past gives 63.
                    delay = 100 - (sTime % 100);
                    updIm = true;
                }
                break;
            case 3: // timer
                if (sTimer > 0) {
                    long ms = sTimer - sTime;
                    // Redraws continue up to 200 ms past the end, while the shown time is clamped
                    // at zero.
                    if (ms > -200) {
                        updIm = true;
                    }
                    if (ms < 0) {
                        ms = 0;
                    }
                    t.setMs(ms);
                    prTim(t, false, false, true, true, true);
                    // Ticks land just past the next 100 ms boundary, where the tenths change.
                    delay = (ms > 0) ? ms % 100 + 1 : 100;
                    // The timer indicator is lit in the upper half of each remaining second: 1700
                    // ms left gives 700, so it is lit. For the delay, 1234 ms left gives 35 ms,
                    // and the next tick comes at 1199 ms left.
                    segs[65] = ((ms % 1000) >= 500);
                } else {
                    // With no timer set, the timer screen falls back to the calculator.
                    prCbuf();
                    mode2 = 1;
                }
                break;
            case 4:
                // Shows the alarm time in 12-hour form when set, with PM for hours above 11. The
                // letters in positions 5–7 show in either case.
                if (al1.set) prTim(al1, true, al1.hour > 11, false, false, false);
                prChar(5, "A");
                prChar(6, "L");
                prChar(7, "1");
                break;
            case 5:
                if (al2.set) prTim(al2, true, al2.hour > 11, false, false, false);
                prChar(5, "A");
                prChar(6, "L");
                prChar(7, "2");
                break;
            case 6: // date
                calendar = new GregorianCalendar(TimeZone.getDefault());

                // Midnight forces a redraw, so the new date appears.
                if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) &&
                        (calendar.get(Calendar.MINUTE) == 0) &&
                        (calendar.get(Calendar.SECOND) == 0)) updIm = true;

                // The date reaches prCbuf through calBuf, which is then emptied, so any calculator
                // entry is replaced.
                calBuf = stDate(calendar);
                prCbuf();
                calBuf = "";
        }
        // Memory is lit whenever calMem is nonempty, on every screen.
        if (!calMem.equals("")) segs[72] = true; // memNeon
    }

    /**
     * When Play.fromAlarm is set, clears the keep-screen-on flag and releases Alarm.wl, ignoring
     * any exception, then resets the flag so this runs once. mPlay.gasi runs on every call.
     */
    private void clL() {
        if (Play.fromAlarm) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                Alarm.wl.release();
            } catch (Exception e) {
            }
            Play.fromAlarm = false;
        }
        mPlay.gasi();
    }

    /**
     * Handles timer, alarm 1 and alarm 2 alike. A sound started outside mode 1 is kept until 9.9 s
     * or 9 s after its start and released once it has stopped. Otherwise the player is released as
     * soon as it stops. Each release clears the start time and calls clL.
     */
    private void uPlay() {
        // timer
        if (timerPlay0 > 0) {
            if ((sTime - timerPlay) > 9900) {
                mp.setLooping(false);
                if (!mp.isPlaying()) {
                    mp.release();

                    timerPlay0 = 0;
                    timerPlay = 0;
                    clL();
                }
            }
        } else if (timerPlay > 0) {
            // isPlaying throws IllegalStateException on a player that another branch already
            // released; the catch lets the rest of the tick run.
            try {
                if (!mp.isPlaying()) {
                    mp.release();
                    timerPlay = 0;
                    clL();
                }
            } catch (Exception e) {
            }
        }
        // alarm 1
        if (al1Play0 > 0) {
            if ((sTime - al1Play) > 9000) {
                mp.setLooping(false);
                if (!mp.isPlaying()) {
                    mp.release();

                    al1Play = 0;
                    al1Play0 = 0;
                    clL();
                }
            }
        } else if (al1Play > 0) {
            try {
                if (!mp.isPlaying()) {
                    mp.release();
                    al1Play = 0;
                    // An ended alarm returns to the clock screen only if the clock is the home
                    // screen.
                    if (inTime) mode2 = 0;
                    clL();
                }
            } catch (Exception e) {
            }
        }
        // alarm 2
        if (al2Play0 > 0) {
            if ((sTime - al2Play) > 9000) {
                mp.setLooping(false);
                if (!mp.isPlaying()) {
                    mp.release();

                    al2Play = 0;
                    al2Play0 = 0;
                    clL();
                }
            }
        } else if (al2Play > 0) {
            try {
                if (!mp.isPlaying()) {
                    mp.release();
                    al2Play = 0;
                    if (inTime) mode2 = 0;
                    clL();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Recalls calMem into the display. If the display showed a result, that result first becomes
     * the other operand of a pending operation. Empty memory shows as 0.
     */
    private void kMRC() {
        if (!chMod()) return;
        if (!cFilt()) return;
        if (calEq && (calOp == 0)) calBuf2 = "";
        if ((calEq || calDe) && (calOp < 5) && calEq) calBuf2 = calBuf;
        calBuf = calMem;
        if (MRC) {
            calMem = "";
            MRC = false;
        } else MRC = true;

        calEq = false;
        // calDe marks the display as not being typed, so the next digit starts a new entry.
        calDe = true;
        if (calOp == 0) calBuf2 = "";

        if (calBuf.equals("")) calBuf = "0";
        if (mode == 1) plRez();
    }

    /**
     * In mode 1 plays mtimer. Otherwise it plays mtimer0x and sets timerPlay0 so uPlay keeps the
     * player. force selects the alarm stream at full volume in playS.
     */
    private void playTimer(boolean force) {
        if (mode == 1) playS(R.raw.mtimer, force, false);
        else {
            playS(R.raw.mtimer0x, force, false);
            timerPlay0 = 1;
        }
        timerPlay = System.currentTimeMillis();
    }

    private void playS(int id, boolean force, boolean looping) {
        // A sound that still plays is stopped, as its player is replaced.
        if (mp != null) mp.release();
        // MediaPlayer.create returns a prepared player. It is stopped and prepared again so the
        // stream type set below, which applies only before prepare, takes effect. A failed prepare
        // is ignored, and start still runs.
        mp = MediaPlayer.create(getContext(), id);
        mp.stop();
        if (force) {
            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            mp.setVolume(1f, 1f);
        } else {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setVolume(mVolume, mVolume);
        }
        try {
            mp.prepare();
        } catch (IllegalStateException | IOException ignored) {
        }
        mp.setLooping(looping);
        mp.start();
    }

    private void playAl1(boolean force) {
        if (mode == 1) playS(R.raw.mal1, force, false);
        else {
            playS(R.raw.mal10x, force, false);
            al1Play0 = 1;
        }
        al1Play = System.currentTimeMillis();
    }

    private void playAl2(boolean force) {
        if (mode == 1) playS(R.raw.mal2, force, false);
        else {
            playS(R.raw.mal20x, force, false);
            al2Play0 = 1;
        }
        al2Play = System.currentTimeMillis();
    }

    private void kMminus() {
        mMP(3);
    }

    private void kMplus() {
        mMP(4);
    }

    /**
     * Applies op (3 subtracts, 4 adds) between memory and the display value. First the pending
     * operation is evaluated. The calculator fields are then saved, calMem and the value are
     * combined by calc, and the fields are restored, so the display keeps its result and only
     * calMem changes.
     */
    private void mMP(int op) {
        if (!cFilt()) return;
        calc(true);
        if (mode == 1) plRez();
        if (calBuf.contains("E")) return;

        String tmpB = calBuf, tmpB2 = calBuf2;
        int tmpOp = calOp;
        // A calOp up to 5 is dropped; a repeated operation above 5 is kept.
        if (calOp <= 5) tmpOp = 0;

        // Example: calMem "10", display "4", op 3. calBuf2 becomes "10", calc gives 10 - 4 = 6,
        // and calMem becomes "6".
        calBuf2 = calMem;
        if (calBuf2.equals("")) calBuf2 = "0";
        calOp = op;
        calEq = false;

        calc(true);
        if (calBuf.contains("E")) return;
        // A zero result empties the memory, which turns its indicator off.
        if (calBuf.equals("0")) calBuf = "";
        calMem = calBuf;

        // Cuts a number in memory to 8 characters, or 9 with a dot.
        if (!cbDat()) {
            int q = 8;
            if (calMem.contains(".")) q++;
            if (calMem.length() > q) calMem = calMem.substring(0, q);
        }
        calOp = tmpOp;
        calBuf = tmpB;
        calBuf2 = tmpB2;
    }

    /**
     * Seven segment flags per glyph, in the order of images 12–18. Rows 10–13 are -, A, L and E,
     * as prChar maps them.
     */
    private static final boolean[][] segTab = {
            {true, true, true, false, true, true, true}, // 0
            {false, false, true, false, false, false, true}, // 1
            {false, true, true, true, true, true, false}, // 2
            {false, true, true, true, false, true, true}, // 3
            {true, false, true, true, false, false, true}, // 4
            {true, true, false, true, false, true, true}, // 5
            {true, true, false, true, true, true, true}, // 6
            {true, true, true, false, false, false, true}, // 7
            {true, true, true, true, true, true, true}, // 8
            {true, true, true, true, false, true, true}, // 9
            {false, false, false, true, false, false, false}, // -
            {true, true, true, true, true, false, true}, // A
            {true, false, false, false, true, true, false}, // L
            {true, true, false, true, true, true, false} // E
    };

    /**
     * Speaks calBuf, with empty counting as "0"; dates are not spoken, and a result that is being
     * spoken is not started again. Digits map to sndId 0–9, '.' to 15, '-' to 16 and 'E' to 17.
     * Only the first wPl.length characters are spoken.
     */
    private void plRez() {
        if (cbDat() || rezPlaying) return;
        nPl = 0;
        rezPlaying = true;
        cBuf = calBuf.equals("") ? "0" : calBuf;
        cBuf = cBuf.substring(0, Math.min(cBuf.length(), wPl.length));
        for (int n = 0; n < cBuf.length(); n++) {
            switch (cBuf.substring(n, n + 1)) {
                case ".":
                    wPl[n] = 15;
                    break;
                case "-":
                    wPl[n] = 16;
                    break;
                case "E":
                    wPl[n] = 17;
                    break;
                default:
                    wPl[n] = Integer.parseInt(cBuf.substring(n, n + 1));
            }
        }
        // Speaking runs on its own thread so the tick loop keeps going; that thread clears
        // rezPlaying.
        new Thread(rezPl).start();
    }

    /**
     * Evaluates without the display cut that = and the memory keys use.
     */
    private void calc() {
        calc(false);
    }

    /**
     * Removes a pending pl1 before running it, so repeated calls keep a single self-posting chain.
     */
    void plDum() {
        if ((mode == 1) && (!inTime)) {
            plHandler.removeCallbacks(pl1);
            pl1.run();
        }
    }


    /**
     * Evaluates calOp between calBuf2 and calBuf and leaves the result in calBuf with calEq set,
     * or "E" through gre. lop 1–4 is divide, multiply, subtract or add. calOp above 5 repeats that
     * operation with calBuf2 as a constant. fix truncates to one decimal fewer and cuts the result
     * to display width. Either operand may be a date.
     */
    private boolean calc(boolean fix) {
        if (calBuf.equals("")) calBuf = "0";
        int lop = calOp % 5;
        boolean seq = (calOp > 5);
        if (calBuf2.equals("")) {
            calBuf2 = "0";
            // A subtraction after = with no other operand ends the operation and reports failure,
            // leaving the entry as is.
            if ((calOp == 3) && calEq) {
                calOp = 0;
                return false;
            }
        }
        final String tmpB = calBuf, tmpB2 = calBuf2;
        Calendar cTst = new GregorianCalendar();

        // In a repeated operation the constant goes first. Example: calOp 8, constant "5" and
        // display "20" give patt 5 and sodp 20, so the result is 20 - 5 = 15, and calBuf2 is set
        // back to "5".
        if (seq) {
            calBuf = calBuf2;
            calBuf2 = tmpB;
        }
        if (cbDat()) { // first operand is a date
            cTst = filCbuf();
            long tL = cTst.getTimeInMillis();
            // With no operation, the date is normalized through the lenient Calendar; for example,
            // day 00 becomes the last day of the previous month. Years outside 1901–2099 give E.
            if (lop == 0) {
                if ((cTst.get(Calendar.YEAR) < 1901) || (cTst.get(Calendar.YEAR) > 2099))
                    return gre();

                calBuf = stDate(cTst);
                calEq = true;
                return true;
            }
            calBuf = calBuf2;

            if (cbDat()) { // date - date: days between
                if ((lop != 3) && (lop > 0)) return gre();
                // The date in calBuf2 minus the date on display, in milliseconds divided by a day
                // and rounded, so a 23-hour gap across a clock change counts as one day. Only
                // subtraction or no operation is allowed.
                long t = filCbuf().getTimeInMillis() - tL;
                calBuf = String.valueOf(Math.round((double) t / 86400000));
                if (!seq) calOp = 0;
                if (mode == 1) plRez();
            } else { // date + days
                // Only addition or no operation is allowed. The day count is cut to a whole
                // number, so 2.7 adds 2 days.
                if ((lop != 4) && (lop > 0)) return gre();
                cTst.add(Calendar.DAY_OF_YEAR, (int) Double.parseDouble(calBuf));
                if ((cTst.get(Calendar.YEAR) < 1901) || (cTst.get(Calendar.YEAR) > 2099))
                    return gre();

                calBuf = stDate(cTst);
            }
        } else {
            BigDecimal patt = new BigDecimal(calBuf.toCharArray());
            calBuf = calBuf2;
            if (cbDat()) { // date +/- days
                // Divide and multiply with a date give E. Subtraction negates the count, so a date
                // minus 10 moves back ten days.
                if ((lop < 3) && (lop > 0)) return gre();
                BigDecimal days = (lop == 3) ? patt.negate() : patt;
                Calendar c = filCbuf();
                c.add(Calendar.DAY_OF_YEAR, (int) Double.parseDouble(days.toString()));
                if ((c.get(Calendar.YEAR) < 1901) || (c.get(Calendar.YEAR) > 2099))
                    return gre();
                calBuf = stDate(c);
            } else {
                // Plain numbers: for calBuf2 "20", display "5" and calOp 1, sodp / patt gives 4.
                BigDecimal sodp = new BigDecimal(calBuf.toCharArray());
                try {
                    switch (lop) {
                        case 1: // divide
                            // Division by zero gives E; otherwise the quotient is rounded half up
                            // to 9 decimals.
                            if (patt.compareTo(new BigDecimal(0)) == 0) {
                                return gre();
                            }
                            patt = sodp.divide(patt, 9, RoundingMode.HALF_UP);
                            break;
                        case 2: // multiply
                            patt = patt.multiply(sodp);
                            break;
                        case 3: // subtract
                            // nulUj drops an operand more than seven orders of magnitude smaller,
                            // so 100000000 + 0.1 is computed as 100000000 alone.
                            switch (nulUj(patt, sodp)) {
                                case 1:
                                    patt = new BigDecimal(0);
                                    break;
                                case 2:
                                    sodp = new BigDecimal(0);
                                    break;
                            }
                            patt = sodp.subtract(patt);
                            break;
                        case 4: // add
                            switch (nulUj(patt, sodp)) {
                                case 1:
                                    patt = new BigDecimal(0);
                                    break;
                                case 2:
                                    sodp = new BigDecimal(0);
                                    break;
                            }
                            patt = patt.add(sodp);
                            break;
                        default:
                            break;
                    }

                } catch (Error e) {
                    return gre();
                }
                if (!seq) calOp = 0;
                // Truncates to 8 decimals, or 7 with fix, before formatting. Example: 2 / 3 gives
                // 0.666666667, which becomes 0.6666666 with fix and is shown as "0.6666666".
                setCbuf(patt.setScale(8 - (fix ? 1 : 0), RoundingMode.DOWN), fix);
            }
        }
        // Keeps the constant for a repeated operation; otherwise the operation ends.
        if (seq) {
            calBuf2 = tmpB2;
        } else {
            calOp = 0;
        }

        calEq = true;
        return true;

    }

    // which operand is too small to matter next to the other: 1 = first, 2 = second
    private int nulUj(BigDecimal first, BigDecimal second) {
        double fd = first.doubleValue();
        double sd = second.doubleValue();
        if ((fd == 0) || (sd == 0)) return 0;
        double fE = Math.floor(Math.log10(Math.abs(fd)));
        double sE = Math.floor(Math.log10(Math.abs(sd)));
        // Compares decimal exponents. 12345678 (exponent 7) and 0.5 (exponent -1) differ by 8, so
        // 2 is returned and the second operand counts as negligible.
        if (Math.abs(fE - sE) > 7) {
            if (fE > sE) return 2;
            else return 1;
        }
        return 0;
    }

    private boolean cFilt() {
        return cFilt(true);
    }

    /**
     * Calculator keys work only on the calculator screen and never in mode 2. An empty entry
     * passes and a lone "E" always blocks. A value with an overflow E blocks only when top is
     * true, so setCop's second check lets an operator follow an overflow.
     */
    private boolean cFilt(boolean top) {
        if ((mode == 2) || (mode2 != 1)) return false;
        if (calBuf.equals("")) return true;
        if (calBuf.contains("E") && top) return false;
        return (!calBuf.equals("E"));
    }

    private void setCbuf(BigDecimal tmp) {
        setCbuf(tmp, false);
    }

    /**
     * Turns a number into a display string of at most 8 digits. r marks a fraction with at most 8
     * characters before its dot; that case is allowed one extra character for the dot. Fractions
     * lose trailing zeros and a bare dot: 12.50 gives "12.5" and 3.000 gives "3". With cut, the
     * string is first cut to 8 characters, or 9 with the dot.
     */
    private void setCbuf(BigDecimal tmp, boolean cut) {
        calBuf = tmp.toPlainString();
        boolean r = false;
        int pos = calBuf.indexOf(".");
        if (pos == -1) pos = calBuf.length();
        else {
            if (pos <= 8) r = true;
            if (cut) calBuf = calBuf.substring(0, Math.min(r ? 9 : 8, calBuf.length()));
            if (r) while (calBuf.endsWith("0")) calBuf = calBuf.substring(0, calBuf.length() - 1);

            if (calBuf.endsWith(".")) {
                calBuf = calBuf.substring(0, calBuf.length() - 1);
                pos = calBuf.length();
                r = false;
            }
        }
        // Example: 123456789012 has its dot at index 12. A dot is put 8 digits earlier, and the
        // first 8 characters, E and the next digit give "1234.567E8".
        if (pos > (r ? 9 : 8)) { // overflow: show with E
            calBuf = calBuf.substring(0, pos - 8 - (r ? 1 : 0)) + "." + calBuf.substring(pos - 8 - (r ? 1 : 0));
            boolean dot = true;
            if (calBuf.indexOf(".") >= 8) dot = false;
            calBuf = calBuf.substring(0, 7 + (dot ? 1 : 0)) + "E" + calBuf.substring(7 + (dot ? 1 : 0), 8 + (dot ? 1 : 0));
        }
        // A string made only of 0, - and . becomes empty, which prCbuf shows as 0; "-0" and "0.0"
        // both end up empty.
        int r2 = 0;
        for (int j = 0; j < calBuf.length(); j++) {
            String cha = calBuf.substring(j, j + 1);
            if (!cha.equals("0") && !cha.equals("-") && !cha.equals(".")) break;
            r2 = j + 1;

        }
        if (r2 == calBuf.length()) calBuf = "";
    }

    /**
     * Returns false so callers can return gre() directly.
     */
    private boolean gre() {
        calBuf = "E";
        calOp = 0;
        if (mode == 1) splId = snd.play(sndId[17], mVolume, mVolume, 1, 0, 1f);
        return false;
    }

    /**
     * Operator key s, from 1 to 4. A pending calculation is evaluated first unless a result is
     * showing. Pressing the active operator again toggles repeat mode: calOp gains 5 and the
     * display becomes the constant; a further press drops it. For divide and multiply, calBuf2
     * takes the display at once. For subtract and add it stays empty, and the next digit, dot,
     * date or MRC key copies the result into it.
     */
    private void setCop(int s) {
        if (!cFilt()) return;
        if (!calEq) calc();

        if (!cFilt(false)) return;
        boolean seq = calOp > 5;
        int lop = calOp % 5;
        if (lop == s) {
            if (seq) {
                calOp = calOp - 5;
                calBuf2 = "";
                if (calOp < 3) calBuf2 = calBuf;
            } else {
                calOp += 5;
                calBuf2 = calBuf;
            }

        } else {
            // After kPosto's multiply case sets postPu, a following subtract or add combines the
            // percentage with the saved base and ends the operation. Example: 200 × 15 % shows 30,
            // then + shows 230 and - shows 170.
            if (postPu) {
                postPu = false;
                if (s > 2) {

                    calOp = s;
                    calc();
                    if (mode == 1) {
                        plRez();
                        lDelay = 200;
                    }
                    s = 0;
                }
            }
            // After kPosto's add case sets postPl, a following subtract shows the difference it
            // saved. Example: 80 + 20 % shows 100, then - shows 20.
            if (postPl) {
                postPl = false;
                if (s == 3) {
                    calBuf = calBuf2;
                    if (mode == 1) {
                        plRez();
                        lDelay = 200;
                    }
                    s = 0;
                }
            }
            // After a follow-up s is 0 here, which leaves no operation and keeps the result as
            // calBuf2.
            calBuf2 = "";
            if (s < 3) calBuf2 = calBuf;

            calOp = s;
        }

        if (mode == 1) splId = snd.play(sndId[10], mVolume, mVolume, 1, 0, 1f);
    }

    /**
     * Writes a Ctime. In time form the hour is 12-hour, with 0 shown as 12 and PM or AM lit. Hours
     * have no leading zero, minutes fill positions 2–3, seconds 5–6, and tenths position 7, with
     * the dot after position 6. Example: 9:05:07 puts "9" in position 1 only.
     */
    private void prTim(Ctime c, boolean time, boolean pm, boolean sec, boolean csec, boolean dot) {
        int h = (int) c.hour;
        if (time) {
            h = h % 12;
            if (h == 0) h = 12;
            segs[80] = pm;
            segs[81] = !pm;
        }
        prNum(0, h, false);
        prNum(2, (int) c.minute, true);
        if (sec) prNum(5, (int) c.second, true);
        if (csec) {
            segs[55] = dot;
            pr1Seg(7, (int) c.ms / 100);
        }

        segs[82] = true;
    }

    /**
     * Stream ID of the last SoundPool clip started; plStop and rezPl stop it.
     */
    public static int splId = 0;

    private void prCbuf() {
        boolean dat = cbDat(), sm = false;
        if (dat) {
            for (int i = 0; i < calBuf.length(); i++) {
                String cha = calBuf.substring(i, i + 1);
                // Positions 0–7 take the date characters. The ninth character, the day of week,
                // lights flag 72 plus that digit.
                if (i > 7) segs[Integer.parseInt(cha) + 72] = true; // day of week
                else prChar(i, cha);
            }
        } else {
            if (!calBuf.equals("")) {
                // Right-aligns the digits, and a dot lights flag 7 of the position before it.
                // Example: "12.5" starts at position 5, the dot lights flag 55 and 5 lands in
                // position 7. Without a dot, position 7's dot is lit.
                int pos = 8 - Math.min(calBuf.replace(".", "").length(), 8);
                // Up to 8 characters are shown, or 9 once a dot has been seen.
                for (int i = 0; (i < calBuf.length()) && (i <= (sm ? 1 : 0) + 7); i++) {
                    String cha = calBuf.substring(i, i + 1);
                    if (cha.equals(".")) {
                        segs[(pos - 1) * 8 + 7] = true;
                        sm = true;
                    } else prChar(pos++, cha);
                }
                if (!sm) segs[63] = true;
            } else {
                pr1Seg(7, 0);
                segs[63] = true;
            }
            if (mode == 2) {
                segs[80] = (sPM == 1);
                segs[81] = (sPM == 2);
            }
        }
        // Lights operator indicator 68–71, on the calculator screen only.
        if ((calOp != 0) && (mode2 == 1)) segs[67 + calOp % 5] = true;
    }

    /**
     * Takes a digit, a space (left blank), -, A, L or E. Any other character makes parseInt throw
     * NumberFormatException.
     */
    private void prChar(int pos, String cha) {
        if (cha.equals(" ")) return;
        int s;
        if (cha.equals("-")) s = 10;
        else if (cha.equals("A")) s = 11;
        else if (cha.equals("L")) s = 12;
        else if (cha.equals("E")) s = 13;
        else s = Integer.parseInt(cha);
        pr1Seg(pos, s);
    }

    private void clSegs() {
        for (int i = 0; i < segs.length; i++) segs[i] = false;
    }

    /**
     * Pads with leading zeros, or drops leading characters, to exactly length: lz(7, 2) is "07"
     * and lz(2024, 2) is "24".
     */
    private String lz(long prvi, int length) {
        StringBuilder d = new StringBuilder(String.valueOf(prvi));
        while (d.length() < length) d.insert(0, "0");
        while (d.length() > length) d = new StringBuilder(d.substring(1));
        return d.toString();
    }

    /**
     * Two digits at pos and pos + 1; the tens digit is drawn only when lead is set or sub is above
     * 9.
     */
    private void prNum(int pos, int sub, boolean lead) {
        if (lead || (sub > 9)) pr1Seg(pos, sub / 10);
        pr1Seg(pos + 1, sub % 10);
    }

    /**
     * Copies the seven segment flags of glyph sub into position pos, leaving its dot flag as it
     * was.
     */
    private void pr1Seg(int pos, int sub) {
        System.arraycopy(segTab[sub], 0, segs, pos * 8, 7);
    }

    /**
     * In mode 2 on the calculator screen, "0" clears the timer. Other digits go through setAl with
     * seconds: "130" is 1 h 30 min, and sPM 1 adds 12 hours. The end is stored as sTime plus the
     * duration less 1 ms. A running timer then shows its screen; otherwise the calculator is
     * cleared. Mode 1 plays the timer sound unforced.
     */
    private void kTimer() {
        if ((mode == 2) && (mode2 == 1)) {
            timerDone = false;
            if (calBuf.equals("0")) sTimer = 0;
            else {
                Ctime t = new Ctime();
                setAl(t, true);
                if (t.set) {
                    sTimer = sTime + t.getMs() - 1;
                }
            }
        }
        // A timer already more than 1 ms past its end is cleared.
        if ((sTimer - sTime) < -1) sTimer = 0;
        if (sTimer > 0) {
            mode2 = 3;
            inTime = false;
        } else kAC();

        if (mode == 1) {
            playTimer(false);
        }
        plDum();
    }

    /**
     * In mode 2 on the calculator screen, sets alarm 1 from the entry. Then, if any timer or alarm
     * sound is marked, it is stopped; otherwise the alarm screen opens and mode 1 plays its sound
     * unforced. kAl2 does the same for alarm 2.
     */
    private void kAl1() {
        if ((mode == 2) && (mode2 == 1)) setAl(al1, false);
        if ((timerPlay > 0) || (al1Play > 0) || (al2Play > 0) ||
                (timerPlay0 > 0) || (al1Play0 > 0) || (al2Play0 > 0))
            plStop();
        else {
            mode2 = 4;
            if (mode == 1) playAl1(false);
        }
        plDum();
    }

    private void kAl2() {
        if ((mode == 2) && (mode2 == 1)) setAl(al2, false);
        if ((timerPlay > 0) || (al1Play > 0) || (al2Play > 0) ||
                (timerPlay0 > 0) || (al1Play0 > 0) || (al2Play0 > 0))
            plStop();
        else {
            mode2 = 5;
            if (mode == 1) playAl2(false);
        }
        plDum();
    }

    /**
     * Stops and releases the player if a timer or alarm start time is set. It then clears every
     * sound marker, stops the last SoundPool stream and calls clL.
     */
    public void plStop() {
        if ((al1Play > 0) || (al2Play > 0) || (timerPlay > 0)) {
            try {
                if (mp.isPlaying()) mp.stop();
                mp.release();
            } catch (Exception e) {
            }
        }
        timerPlay0 = 0;
        al1Play0 = 0;
        al2Play0 = 0;
        snd.stop(splId);

        timerPlay = 0;
        al1Play = 0;
        al2Play = 0;
        clL();
    }

    /**
     * Timer end and stopwatch start in epoch milliseconds, 0 when unset. Like the calculator
     * strings they are static, so a new view keeps them.
     */
    static private long sTimer = 0, sSw = 0;
    /**
     * calBuf is the entry or result on display, calBuf2 the other operand or constant, and calMem
     * the memory. "" means empty and displays as 0.
     */
    private static String calBuf = "", calBuf2 = "", calMem = "";
    private final static RectF tmpRect = new RectF();

    /**
     * Starts the stopwatch when it is stopped on its screen, or when the calculator entry is
     * empty. On its own screen, sSw is back-dated by any held time so counting resumes: 5000 ms
     * held gives sSw = sTime - 5000. Otherwise, on its screen, it stops and saves the time in sw,
     * or in swL when sw already holds a lap.
     */
    private void kStSt() {
        if (mode == 1) {
            splId = snd.play(sndId[10], mVolume, mVolume, 1, 0, 1f);
        }
        if (((mode2 == 2) && (sSw == 0)) || ((mode2 == 1) && calBuf.equals(""))) {
            sSw = sTime;
            if (mode2 == 2) {
                if (swL.set) sSw -= swL.getMs();
                else if (sw.set) sSw -= sw.getMs();
            }
            sw.set = false;
            swL.set = false;
            mode2 = 2;
            updIm = true;
        } else if (mode2 == 2) {
            if (!sw.set) {
                sw.setMs(sTime - sSw);
                sw.set = true;
                sSw = 0;
            } else {
                swL.setMs(sTime - sSw);
                swL.set = true;
                sSw = 0;
            }
        }

    }

    /**
     * Always empties the entry. On the stopwatch screen while running, the first press freezes a
     * lap in sw and the next releases it; while stopped, it moves a stop time held in swL into sw.
     * On other screens it opens the stopwatch if there is anything to show; otherwise it clears
     * the calculator.
     */
    private void kLap() {
        calBuf = "";
        if (mode2 == 2) {
            if (sSw > 0) {
                if (!sw.set) {
                    sw.setMs(sTime - sSw);
                    sw.set = true;
                } else sw.set = false;
            } else if (swL.set) {
                sw.setMs(swL.getMs());
                swL.set = false;
            }
        } else if ((sSw > 0) || sw.set || swL.set) {
            // A running stopwatch is shown live rather than as a held lap.
            if (sSw > 0) sw.set = false;
            if (swL.set) {
                sw.setMs(swL.getMs());
                swL.set = false;
            }
            mode2 = 2;
            inTime = false;
        } else kAC();

        if (mode == 1) {
            splId = snd.play(sndId[10], mVolume, mVolume, 1, 0, 1f);
        }
        plDum();
    }

    /**
     * On the clock screen this opens the date screen; otherwise it builds a date on the
     * calculator. A number 1–99 or 1901–2099 becomes the year: 2024 gives "24 " and 95 gives
     * "95-". After a month it appends the separator to start the day, and after a day it
     * normalizes the date. With no entry, or after a result, it takes today.
     */
    private void kDate() {
        if ((mode2 != 1) && inTime) mode2 = 6;
        else {
            if (mode2 != 1) calBuf = "";
            mode2 = 1;
            if (!chMod()) return;
            if (!cFilt() && (mode != 2)) return;
            if ((calEq || calDe) && (calOp == 0)) kAC();
            if (calEq) {
                if ((calOp < 5) && calEq) calBuf2 = calBuf;
                calEq = false;
                calBuf = "";
            }
            if (cbDat()) {
                switch (calBuf.length()) {
                    // A one-digit day has a blank first character, which becomes 0 before
                    // normalizing.
                    case 8: // days
                        if (calBuf.substring(6, 7).equals(" "))
                            calBuf = calBuf.substring(0, 6) + "0" + calBuf.substring(7, 8);
                        calBuf = stDate(filCbuf());
                        calDe = true;
                        break;
                    case 5: // months
                        // A one-digit month gets a leading 0, and the separator is repeated to
                        // start the day field: "24  3" becomes "24 03 ".
                        if (calBuf.substring(3, 4).equals(" ")) calBuf =
                                calBuf.substring(0, 3) + "0" + calBuf.substring(4, 5);
                        calBuf += calBuf.substring(2, 3);
                }
            } else if (calBuf.equals("") || calEq || calDe) {
                calBuf = stDate(new GregorianCalendar(TimeZone.getDefault()));
                calDe = true;
            } else {
                // A trailing dot is dropped; a value with a dot inside is left alone.
                if (calBuf.indexOf(".") == (calBuf.length() - 1)) calBuf =
                        calBuf.substring(0, calBuf.length() - 1);
                if (!calBuf.contains(".")) {
                    int cb = Integer.parseInt(calBuf);
                    if (((cb > 0) && (cb < 100)) || ((cb > 1900) && (cb < 2100))) {
                        String r = ((cb > 1999) ? " " : "-");
                        calBuf = lz(cb % 100, 2) + r;
                    }
                }
            }
        }
        plDum();
    }


    /**
     * Reads calBuf as a date and rewrites it. It pads to 8 characters with zeros, takes the
     * century from the character at index 2 (" " for 2000s, otherwise 1900s), turns spaces into
     * zeros and appends the day of week. Calendar is lenient, so "24 03" pads to "24 03000", and
     * day 00 gives 29 February 2024. Hour, minute and second are fixed at 1. For a 2000s date the
     * rewritten text no longer passes cbDat, so callers replace it.
     */
    private Calendar filCbuf() {
        while (calBuf.length() < 8) calBuf += "0";
        Calendar c = new GregorianCalendar();
        int r = (calBuf.indexOf(" ") == 2) ? 2000 : 1900;
        calBuf = calBuf.replace(" ", "0");
        c.set(r + Integer.parseInt(calBuf.substring(0, 2)),
                Integer.parseInt(calBuf.substring(3, 5)) - 1,
                Integer.parseInt(calBuf.substring(6, 8)),
                1, 1, 1);

        if (calBuf.length() < 9)
            calBuf += c.get(Calendar.DAY_OF_WEEK);
        return c;
    }

    /**
     * In mode 2, toggles sPM for the time being entered. Otherwise a shown result starts a new
     * entry, dates take no dot, a second dot is ignored, and a leading dot becomes "0.". In mode 1
     * the dot clip loops until stopped.
     */
    private void kDot() {
        if (!chMod()) return;
        if (!cFilt() && (mode != 2)) return;

        if (mode == 2) {
            mode2 = 1;
            sPM = (sPM == 1 ? 2 : 1);
        } else {
            if (calEq || calDe) {
                if ((calOp < 5) && calEq) calBuf2 = calBuf;
                calBuf = "";
                calEq = false;
                calDe = false;
            }
            if (cbDat()) return;

            if (!calBuf.contains(".")) calBuf += ".";
            if (calBuf.equals(".")) calBuf = "0.";
        }
        if (mode == 1) {
            splId = snd.play(sndId[15], mVolume, mVolume, 1, -1, 1f); // "."
            kPlay = 1;
        }
    }

    /**
     * Percentage of the pending operation; a date in either operand stops it. For a first value a
     * and an entry b, subtract gives (a / b - 1) × 100, so 150 - 120 % gives 25, and divide gives
     * a / b × 100. Multiply and add also leave follow-up values for setCop through postPu and
     * postPl.
     */
    private void kPosto() {
        if (!chMod()) return;
        if (!cFilt()) return;

        String b1 = calBuf, b2 = calBuf2;
        if (cbDat()) return;
        calBuf = calBuf2;
        if (cbDat()) {
            calBuf = b1;
            return;
        }
        calBuf = b1;

        if (calBuf.equals("")) calBuf = "0";
        int lop = calOp % 5;
        boolean seq = calOp > 5;
        if (calBuf2.equals("")) return;
        if (seq) {
            calBuf = calBuf2;
            calBuf2 = b1;
        }
        BigDecimal sodp = new BigDecimal(calBuf.toCharArray());
        BigDecimal patt = new BigDecimal(calBuf2.toCharArray());
        switch (lop) {
            case 0:
                break;

            case 3:
                // An entry of zero gives E.
                if (sodp.compareTo(new BigDecimal(0)) == 0) {
                    gre();
                    return;
                }
                sodp = patt.divide(sodp, 9, RoundingMode.HALF_UP).
                        subtract(new BigDecimal(1)).multiply(new BigDecimal(100));
                break;
            case 1:
                if (sodp.compareTo(new BigDecimal(0)) == 0) {
                    gre();
                    return;
                }
                sodp = patt.divide(sodp, 9, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                break;
            case 2:
                // 200 × 15 % gives 30 and saves 200 as calBuf2.
                sodp = patt.multiply(sodp).divide(new BigDecimal(100));
                if (!seq) {
                    setCbuf(patt);
                    calBuf2 = calBuf;
                    postPu = true;
                }
                break;
            default:
                // 100 % in add mode would divide by zero, so it gives E.
                if (sodp.compareTo(new BigDecimal(100)) == 0) {
                    gre();
                    return;
                }
                // 80 + 20 % gives 80 / (100 - 20) × 100 = 100 and saves the difference 20 as
                // calBuf2.
                sodp = patt.divide(new BigDecimal(100).subtract(sodp), 9, RoundingMode.HALF_UP).
                        multiply(new BigDecimal(100));
                if (!seq) {
                    setCbuf(sodp.subtract(patt));
                    calBuf2 = calBuf;
                    postPl = true;
                }
        }

        setCbuf(sodp);
        if (seq) {
            calBuf2 = b2;
        } else {
            calOp = 0;
        }
        calEq = true;
        if (mode == 1) plRez();
    }

    private void kEq() {
        // Works only on the calculator. With no operation, calBuf2 is dropped, so the entry is
        // just reformatted.
        if (cFilt() && (mode2 == 1)) {
            if (calOp == 0) {
                calBuf2 = "";
            }
            calc(true);
            if (mode == 1) plRez();
        }
    }

    /**
     * Parses calBuf as hhmm or hhmmss, and an odd length gives a one-digit hour: "730" and "0730"
     * are both 7:30. For alarms (sec false) hour 12 counts as 0, then sPM 1 adds 12, so "1230" is
     * 0:30, or 12:30 with sPM 1. An empty or date entry leaves the Ctime alone, and "0" unsets it.
     * calBuf is consumed as it is parsed.
     */
    private void setAl(Ctime a, boolean sec) {
        if (calBuf.equals("")) return;
        if (cbDat()) return;
        a.setMs(0);
        if (calBuf.equals("0")) a.set = false;
        else {
            if ((calBuf.length() % 2) > 0) {
                a.hour = Long.parseLong(calBuf.substring(0, 1));
                calBuf = calBuf.substring(1);
            } else {
                a.hour = Long.parseLong(calBuf.substring(0, 2));
                calBuf = calBuf.substring(2);
            }

            if (!calBuf.equals("")) {
                a.minute = Long.parseLong(calBuf.substring(0, 2));
                calBuf = calBuf.substring(2);
            }
            if (!calBuf.equals("")) if (sec) {
                a.second = Long.parseLong(calBuf.substring(0, 2));
                calBuf = calBuf.substring(2);
            }
            if ((a.hour == 12) && !sec) a.hour = 0;
            if (sPM == 1) a.hour += 12;
            // Normalizes through milliseconds and carries overflow: minute 75 at hour 1 becomes
            // 2:15, and hour 25 becomes 1.
            a.setMs(a.getMs());
            a.set = true;
        }
    }

    /**
     * Replaces the wake-up after Alarm.CancelAlarm. The earliest of the set alarms' next times and
     * a future timer, capped at 24 hours ahead, goes into the notification and, less 4 s, to
     * Alarm.SetAlarm. With nothing set, the notification is removed.
     */
    public void setNext() {
        Alarm.CancelAlarm(getContext());
        if (al1.set || al2.set || (sTimer > 0)) {
            long nextT = System.currentTimeMillis() + 86400000;
            if (al1.set) nextT = Math.min(nextT, al1.getNextMs());
            if (al2.set) nextT = Math.min(nextT, al2.getNextMs());
            if (sTimer > System.currentTimeMillis()) nextT = Math.min(nextT, sTimer);

            alNotify(nextT);
            Alarm.SetAlarm(getContext(), nextT - 4000);
        } else alNotifyC();
    }

    /**
     * Cancels notification 1, the one alNotify posts.
     */
    public void alNotifyC() {
        NotificationManager nNM = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nNM.cancel(1);
    }

    /**
     * Posts ongoing notification 1, titled with the next time such as "Next alarm: 7:05" (hour
     * unpadded). The text lists the timer end and the set alarms, and tapping it opens Play.
     */
    private void alNotify(long nextT) {
        Calendar cNow = new GregorianCalendar(TimeZone.getDefault());
        cNow.setTimeInMillis(nextT);
        String cont = "", nextS =
                cNow.get(Calendar.HOUR_OF_DAY) + ":" + lz(cNow.get(Calendar.MINUTE), 2);

        if (sTimer > 0) {
            cNow.setTimeInMillis(sTimer);
            cont = "Timer: " + cNow.get(Calendar.HOUR_OF_DAY) + ":" + lz(cNow.get(Calendar.MINUTE), 2);
        }
        if (al1.set) cont += (cont.equals("") ? "" : ", ") + "Alarm1: " + al1.hour + ":" + lz(al1.minute, 2);
        if (al2.set) cont += (cont.equals("") ? "" : ", ") + "Alarm2: " + al2.hour + ":" + lz(al2.minute, 2);

        NotificationCompat.Builder nNotifyBuilder = new NotificationCompat.Builder(getContext()).
                setSmallIcon(R.drawable.ic_notif).
                setContentTitle("Next alarm: " + nextS).
                setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW).
                        setContentText(cont).setAutoCancel(false).
                        setChannelId("hr.dralelio.cm80e").setCategory(NotificationCompat.CATEGORY_ALARM).setColor(Color.rgb(128, 128, 128));

        Intent notificationIntent = new Intent(getContext(), Play.class);
        nNotifyBuilder.setContentIntent(PendingIntent.getActivity(getContext(), 0, notificationIntent, 0));

        NotificationManager nNM = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nNM.notify(1, nNotifyBuilder.build());
    }

    // date as yy?mm?dd plus day of week; separator " " for even centuries, "-" otherwise
    private String stDate(Calendar c) {
        // Example: 5 March 2024, a Tuesday (3), gives "24 03 053", and 31 December 1999, a Friday
        // (6), gives "99-12-316". filCbuf reads the century back from the separator.
        int r = c.get(Calendar.YEAR);
        String r2 = "-";
        if (((r / 100) % 2) == 0) r2 = " ";
        return lz(r % 100, 2) + r2 +
                lz(c.get(Calendar.MONTH) + 1, 2) + r2 +
                lz(c.get(Calendar.DAY_OF_MONTH), 2) + (c.get(Calendar.DAY_OF_WEEK));
    }

    private boolean cbDat() {
        // Any entry with - or a space at index 2 counts as a date.
        return ((calBuf.indexOf("-") == 2) || (calBuf.indexOf(" ") == 2));
    }

    /**
     * Returns to the clock screen and makes it the home screen.
     */
    public void kTime() {
        mode2 = 0;
        inTime = true;
    }

    /**
     * Prepares the calculator screen, resetting its state, and returns whether calculator input
     * may go on. It refuses on the clock screen, for slot 5 keys in mode 2, while the timer runs,
     * and on the stopwatch screen unless a time is held. The alarm and date screens switch over.
     */
    private boolean chMod() {
        if (mode2 == 1) return true;
        if ((mode == 2) && (ks == 5)) return false;
        if (mode2 == 0) return false;

        switch (mode2) {
            case 3:
                if (sTimer > System.currentTimeMillis()) return false;
                break;
            case 2:
                if (!sw.set) return false;
                break;
        }

        calBuf = "";
        calBuf2 = "";
        calEq = false;
        calDe = false;
        calOp = 0;
        MRC = false;
        inTime = false;
        mode2 = 1;
        sPM = 0;
        return true;
    }

    /**
     * Digit for kNum, set by uKeys right before each call.
     */
    public static int knum;

    /**
     * Enters digit knum. A showing result or recalled value ends first, and everything is cleared
     * when no operation is pending. In mode 2 the last six digits are kept; otherwise at most 8
     * digits, not counting the dot.
     */
    private void kNum() {
        if (!chMod()) return;
        if (!cFilt() && (mode != 2)) return;
        if ((calEq || calDe) && (calOp == 0)) kAC();
        if (calBuf.equals("")) sPM = 0;

        if (calEq || calDe) {
            if ((calOp < 5) && calEq) calBuf2 = calBuf;
            calBuf = "";
            calEq = false;
            calDe = false;
        }

        if (mode == 1) {
            splId = snd.play(sndId[knum], mVolume, mVolume, 1, -1, 1f);
            kPlay = 1;
        }
        if (cbDat()) {
            String cB2;
            int maxDay = 0;
            switch (calBuf.length()) {
                case 3:
                    // A year alone gets a blank month field, and a finished month gets a blank day
                    // field in the same way.
                    calBuf += "  ";
                    // fallthrough
                case 5: // month entry
                    maxDay = 12;
                    break;
                case 6:
                    calBuf += "  ";
                    // fallthrough
                case 8: // day entry
                    // Day limits follow the month, with February allowing 29.
                    switch (Integer.parseInt(calBuf.substring(3, 5))) {
                        case 2:
                            maxDay = 29;
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            maxDay = 30;
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            maxDay = 31;
                            break;
                    }
                    break;
            }
            cB2 = calBuf.substring(calBuf.length() - 2) + knum;
            cB2 = cB2.substring(cB2.length() - 2);
            // A value above the limit keeps only the new digit after a blank, so typing 1 then 3
            // into the month gives " 1" then " 3".
            if (Integer.parseInt(cB2.trim()) > maxDay) cB2 = " " + cB2.substring(1);
            calBuf = calBuf.substring(0, calBuf.length() - 2) + cB2;
        } else {
            if (mode >= 2) {
                calBuf += knum;
                // Typing 1234567 keeps "234567".
                if (calBuf.length() > 6) calBuf = calBuf.substring(1);
            } else
            if (calBuf.replace(".", "").length() < 8) {
                if (!calBuf.equals("")) {
                    // A lone "0" is removed before the digit is added, so 0 then 7 gives "7"; "0."
                    // is kept.
                    while ((calBuf.indexOf("0") == 0) && (calBuf.indexOf(".") != 1)) {
                        calBuf = calBuf.substring(0, calBuf.length() - 1);
                    }
                }
                calBuf += knum;
            }
        }
    }

    // square root by bisection
    private void kSQR() {
        // Dates are ignored. If a result is showing and calBuf2 is empty, the result becomes the
        // other operand first. A negative entry is rooted by its magnitude and then shown with an
        // E.
        if (!cFilt()) return;
        if (calBuf.equals("")) calBuf = "0";
        if (cbDat()) return;
        if ((calOp < 5) && calBuf2.equals("") && calEq) calBuf2 = calBuf;
        boolean neg = false;
        BigDecimal x = new BigDecimal(calBuf);
        BigDecimal xZ = new BigDecimal(0), dx, root;
        if (x.compareTo(new BigDecimal(0)) < 0) {
            neg = true;
            x = x.negate();
        }

        // Values within 0.00000001 of 1.0000001 are treated as exactly 1.
        if (x.subtract(new BigDecimal(1.0000001)).abs().compareTo(new BigDecimal(0.00000001)) < 0)
            x = new BigDecimal(1);

        // The search starts at x / 2 above 1 and at 0.5 below 1. Each step halves dx and moves
        // root by comparing root² at 15 decimals with x. Example: x = 4 starts at 2, and the first
        // comparison finds 4 exactly and stops.
        if (x.compareTo(new BigDecimal(1)) > 0)
            dx = x.divide(new BigDecimal(2));
        else if (x.compareTo(new BigDecimal(1)) < 0)
            dx = (new BigDecimal(1)).divide(new BigDecimal(2));
        else {
            dx = x;
        }
        root = dx;

        boolean rAll = false;
        while (!rAll) {
            dx = dx.divide(new BigDecimal(2));
            BigDecimal x0 = root.multiply(root).setScale(15, BigDecimal.ROUND_HALF_UP);

            // Also stops when root² repeats, so a root with no exact 15-decimal square still ends.
            if (xZ.compareTo(x0) == 0) break;
            switch (x0.compareTo(x)) {
                case -1:
                    root = root.add(dx);
                    break;
                case 1:
                    root = root.subtract(dx);
                    break;
                default: //0
                    rAll = true;
            }
            xZ = x0;
        }

        setCbuf(root.setScale(15, BigDecimal.ROUND_HALF_UP), true);
        if (neg) {
            if (!calBuf.contains(".")) calBuf += ".";
            StringBuilder sb = new StringBuilder(calBuf);
            while (calBuf.length() < 9) {
                sb.append("0");
                calBuf = sb.toString();
            }
            // Example: -4 gives root 2, padded to "2.0000000", then shown as "2.000000E0".
            calBuf = calBuf.substring(0, 8) + "E" + calBuf.substring(8, 9);
        }
        // With no pending operation the other operand is dropped, and calDe makes the next digit
        // start a new entry.
        if (calOp == 0) calBuf2 = "";
        if (mode == 1) plRez();
        calDe = true;
        calEq = false;
    }

    /**
     * Leaves a lone E. It removes the E marker from an overflow display, turning "1234.567E8" into
     * "1234.5678", kept as a shown value. Otherwise it empties the entry but keeps the operation
     * and calBuf2.
     */
    private void clearEntry() {
        if (calBuf.equals("E")) return;
        if (calBuf.contains("E")) {
            boolean j = calBuf.contains(".");
            calBuf = calBuf.substring(0, 7 + (j ? 1 : 0)) + calBuf.substring(8 + (j ? 1 : 0), 9 + (j ? 1 : 0));
            calEq = false;
            calDe = true;
        } else calBuf = "";
    }

    /**
     * Clears the calculator and shows it. On the stopwatch screen with the stopwatch stopped, it
     * also drops held times.
     */
    public void kAC() {
        calBuf = "";
        calBuf2 = "";
        if ((mode2 == 2) && (sSw == 0)) {
            sw.set = false;
            swL.set = false;
        }
        calEq = false;
        calDe = false;
        calOp = 0;
        MRC = false;
        inTime = false;
        mode2 = 1;
        sPM = 0;
        postPl = false;
        postPu = false;
        plDum();
    }

    /**
     * Returns 1 for mode 0 on the calculator screen and 5 for mode 0 on any other, 0 for mode 1, 2
     * for mode 2, and 0 for any other mode.
     */
    public static int whHt() {
        switch (mode) {
            case 0:
                if (mode2 == 1) return 1;
                return 5;
            case 1:
                return 0;
            case 2:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Design-unit steps used in getSegC: dx1 shifts flag 67, dx2 is the digit pitch and dx4 the
     * day-of-week pitch.
     */
    public static final int dx1 = 171, dx2 = 132, dx3 = 179, dx4 = 140;
    /**
     * Design x and y of the 20 segment images, at twice the scale getSegC works in, since it
     * halves them.
     */
    public static final int[] sgx = {170, 287, 521, 553, 847, 981, 1116, 1249, 171, 167, 209, 361,
            300, 313, 366, 312, 291, 293, 356, 384};

    public static final int[] sgy = {191, 187, 186, 325, 179, 179, 179, 179, 327, 389, 449, 481,
            281, 269, 279, 340, 354, 419, 353, 429};

    /**
     * Key ranges filled by initSeg.
     */
    public static final int[][] krs = new int[6][2];
    public static final int[][] kss = new int[6][2];
    /**
     * Current key row and slot, and whether a key is held; okd is kd as of the previous tick.
     */
    public static int kr = 0, ks = 0;
    public static boolean kd = false, okd = false;
    /**
     * calEq means the display shows a result, and calDe that it shows a value not being typed,
     * such as a recall, date or root. In both cases the next digit starts a new entry. postPl and
     * postPu are set by kPosto and used once by setCop.
     */
    public static boolean calEq = false, calDe = false,
            postPl = false, postPu = false;
    /**
     * Latches that let each alarm and the timer sound once per match.
     */
    static private boolean timerDone = false, al1Done = false, al2Done = false;
    /**
     * Alarm times, the stopwatch's held time, and the stop time saved while a lap is held.
     */
    static public Ctime al1, al2, sw, swL;
    /**
     * 0 for none, 1–4 for divide, multiply, subtract and add, plus 5 when repeated with a
     * constant.
     */
    static public int calOp = 0;

    /**
     * A time of day in hours, minutes, seconds and ms, with set marking it in use; setMs keeps
     * hours modulo 24.
     */
    private class Ctime {
        public long hour = 0, minute = 0, second = 0, ms = 0;
        public boolean set = false;

        public long getMs() {
            return hour * 3600000 + minute * 60000 + second * 1000 + ms;
        }

        /**
         * Example: 90061001 gives 1:01:01.001, as 25 hours wrap to 1.
         */
        public void setMs(long a) {
            hour = ((a / 3600000) % 24);
            minute = (a % 3600000) / 60000;
            second = (a % 60000) / 1000;
            ms = a % 1000;
        }

        /**
         * Next epoch time at which the hour and minute come round: today if still ahead of now,
         * counting seconds and ms, otherwise tomorrow, with seconds zeroed. Example: an alarm at
         * 7:30 checked at 7:30:00.500 goes to tomorrow.
         */
        public long getNextMs() {
            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
            Ctime cNow = new Ctime();
            cNow.hour = calendar.get(Calendar.HOUR_OF_DAY);
            cNow.minute =  calendar.get(Calendar.MINUTE);
            cNow.second =  calendar.get(Calendar.SECOND);
            cNow.ms =  calendar.get(Calendar.MILLISECOND);
            if (cNow.getMs() >= getMs())
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
            calendar.set(Calendar.HOUR_OF_DAY, (int) hour);
            calendar.set(Calendar.MINUTE, (int) minute);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            return calendar.getTimeInMillis();
        }
    }


    @SuppressLint("HandlerLeak")
    static class RefreshHandler extends Handler {
        /**
         * Holds the view weakly. Once it is collected, get returns null, update throws, and the
         * catch schedules nothing, which ends the loop.
         */
        private final WeakReference<SegView> mSegView;

        RefreshHandler(SegView tv) {
            mSegView = new WeakReference<SegView>(tv);
        }

        @Override
        public void handleMessage(Message msg) {
            SegView view = mSegView.get();

            try {
                view.update();
            } catch (Exception e) {
                // The clock keeps ticking after a failed tick.
                if (view != null) sleep(1000);
            }

        }

        /**
         * Replaces any pending tick message, so at most one is queued.
         */
        public void sleep(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    private final RefreshHandler mRedrawHandler = new RefreshHandler(this);

    /**
     * Chooses setBackground or the older setBackgroundDrawable by API level.
     */
    @SuppressLint("NewApi")
    class CompatHelper {
        public void setBg(Drawable backg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(backg);
            } else setBackgroundDrawable(backg);
        }

        public void setBgB(Drawable backg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bgPic.setBackground(backg);
            } else bgPic.setBackgroundDrawable(backg);
        }

        /**
         * apply writes asynchronously.
         */
        public void commit(SharedPreferences.Editor h) {
            h.apply();
        }
    }

    /**
     * Loads the picture background from the app's "bkg" file off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    protected class UpdateBg extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Loads only when no picture is held and no load has failed. Success sets newBg so
                // the next update applies it through chanBg; failure or an exception sets
                // Play.noBg, so no load is tried again.
                if ((Play.bgImage == null) && (!Play.noBg)) {
                    Play.bgImage = BitmapFactory.decodeFile((new File(sContext.getFilesDir(), "bkg")).getAbsolutePath());
                    if (Play.bgImage != null) newBg = true;
                    else Play.noBg = true;
                }
            } catch (Exception e) {
                Play.noBg = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the progress bar that update showed when starting the load.
            pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so update starts a new load only when none has started or the last one has finished,
     * across views.
     */
    private static UpdateBg mupdateBg;
}
