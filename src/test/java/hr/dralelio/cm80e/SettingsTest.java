/*
 * Robolectric tests drive the Settings, Help and Splash screens from a running Play activity,
 * using the start, tick, press and newProcess steps of PlayHelper. Most tests start Play, open a
 * screen through a menu item with open, act on its views, then close it with closeSettings so Play
 * resumes, and check the static state left in SegView and Play. Picture picks are faked: picked
 * writes a file into the cache directory, pick feeds it back as the picker's result, and waitFor
 * polls a progress bar until the decode has ended. Static fields such as Play.bgImage and
 * SegView.mVolume carry results between activities, so the asserts read them after the screens
 * close.
 */
package hr.dralelio.cm80e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VerticalSeekBar;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, background picture, help, picture search, no-rotate, privacy page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends PlayHelper {

    /**
     * Set by openSettings and torn down by closeSettings; valid only between those two calls.
     */
    ActivityController<Settings> settingsController;
    Settings settings;

    /** Opens the screen that a menu item of an activity starts. */
    static <T extends Activity> ActivityController<T> open(Activity from, int item, Class<T> type) {
        // Item 0 skips the click and takes whatever activity the first one started by itself, as
        // the privacy test does with Splash.
        if (item != 0) shadowOf(from).clickMenuItem(item);
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails at once if the menu item started some other class, before any view of the wrong
        // screen is looked up.
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup runs the whole start-up sequence through resume, so the returned screen has its
        // views ready.
        return Robolectric.buildActivity(type, i).setup();
    }

    void openSettings() {
        settingsController = open(play, R.id.m_settings, Settings.class);
        settings = settingsController.get();
    }

    /** Closes Settings and goes back to Play, which ticks again. */
    void closeSettings() {
        // Play pauses before Settings goes through pause, stop and destroy, and resumes after it,
        // as going back would; the 100 ticks then let Play run with the saved settings.
        controller.pause();
        settingsController.pause().stop().destroy();
        controller.resume();
        tick(100);
    }

    /** The picker's answer: a picture file made here, or a file that holds no picture. */
    Intent picked(boolean picture) throws Exception {
        // The flag picks the name, so a picture and a non-picture can both sit in the cache
        // directory; Picker also reads pick.png from there.
        File f = new File(context().getCacheDir(), picture ? "pick.png" : "pick.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (picture) {
                // A 1000 by 900 red picture, wider than what Settings keeps, so the width check
                // below can see that it was made smaller.
                Bitmap b = Bitmap.createBitmap(1000, 900, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.RED);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else out.write("no picture".getBytes());
        }
        return new Intent().setData(Uri.fromFile(f));
    }

    /** Hands the picker's answer to Settings and waits for its decode. */
    void pick(int result, Intent data) throws Exception {
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(settings).receiveResult(request, result, data);
        // The decode finishes later, so the test waits on the Settings progress bar rather than
        // checking at once.
        waitFor(settings.findViewById(R.id.progressBar1));
    }

    static void waitFor(View progress) throws Exception {
        // At most 200 polls 20 ms apart, about 4 seconds, each followed by idle so that work
        // posted to the main looper runs; the assert below fails if the bar is still visible.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void settingsShowAndSaveVolumeAndFlags() {
        start();
        openSettings();
        VerticalSeekBar volume = settings.findViewById(R.id.seekBar1);
        // A fresh start shows progress 35, and the show-buttons box stays hidden while no picture
        // is chosen.
        assertEquals(35, volume.getProgress());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.checkBox1).getVisibility());
        volume.setProgress(50);
        ((CheckBox) settings.findViewById(R.id.norot)).setChecked(true);
        closeSettings();
        // Progress 50 is saved as volume 0.1, in SegView and in the CM80 preferences alike, and
        // progress 100 as 1.0 further down.
        assertEquals(0.1f, SegView.mVolume, 1e-6);
        assertTrue(SegView.noRot);
        assertEquals(0.1f, context().getSharedPreferences("CM80", 0).getFloat("volume", 0), 1e-6);
        // Ticking no-rotate locks Play's orientation; clearing it gives UNSPECIFIED again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, play.getRequestedOrientation());
        openSettings();
        volume = settings.findViewById(R.id.seekBar1);
        assertEquals(50, volume.getProgress());
        assertTrue(((CheckBox) settings.findViewById(R.id.norot)).isChecked());
        // Dragging the upright slider to its top gives full volume.
        long t = SystemClock.uptimeMillis();
        // A touch-down at y 0, the slider's top edge, is enough to move progress to 100.
        volume.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(100, volume.getProgress());
        ((CheckBox) settings.findViewById(R.id.norot)).setChecked(false);
        closeSettings();
        assertEquals(1.0f, SegView.mVolume, 1e-6);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play.getRequestedOrientation());
    }

    @Test
    public void pickedPictureIsSavedShownAndLoadedAfterARestart() throws Exception {
        start();
        openSettings();
        settings.findViewById(R.id.imageView1).performClick();
        pick(Activity.RESULT_OK, picked(true));
        Bitmap shown = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.imageView1))
                .getDrawable()).getBitmap();
        // Settings shows the very bitmap it stores in Play.bgImage, and a width under 1000 shows
        // it was made smaller than the source.
        assertSame(Play.bgImage, shown);
        assertTrue(shown.getWidth() < 1000);
        // The picture is also written as bkg in the files directory, and the show-buttons box
        // becomes visible once a picture exists.
        assertTrue(new File(context().getFilesDir(), "bkg").exists());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.checkBox1).getVisibility());
        closeSettings();
        // After closing, the segment view's background holds that same bitmap.
        assertSame(Play.bgImage, ((BitmapDrawable) seg.getBackground()).getBitmap());

        // A new process loads the saved picture on its first ticks.
        controller.pause().stop().destroy();
        // Play is destroyed and ticked before newProcess and startAgain, so the red picture seen
        // below cannot come from the earlier activity.
        tick(1000);
        newProcess();
        startAgain();
        waitFor(play.findViewById(R.id.progressBar2));
        tick(1000);
        // Pixel (1,1) being red shows that the picture loaded after the restart is the one that
        // was picked.
        assertEquals(Color.RED, ((BitmapDrawable) seg.getBackground()).getBitmap().getPixel(1, 1));

        // Show-buttons lays the key layer over the picture, which then shows behind it.
        openSettings();
        ((CheckBox) settings.findViewById(R.id.checkBox1)).setChecked(true);
        closeSettings();
        // With show-buttons ticked, the segment view shows the nbut drawable, and the picture
        // moves to the ibg view behind it.
        assertEquals(R.drawable.nbut, shadowOf(seg.getBackground()).getCreatedFromResId());
        View bgPic = play.findViewById(R.id.ibg);
        assertEquals(View.VISIBLE, bgPic.getVisibility());
        assertSame(Play.bgImage, ((BitmapDrawable) bgPic.getBackground()).getBitmap());
    }

    /** A picker's provider that hands the picture over but knows no file path for it. */
    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        }

        @Override
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "pick.png"),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri u) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureFromAProviderWithNoFilePathIsUsed() throws Exception {
        start();
        openSettings();
        // Registered under the authority picker, which the content URI given to pick below uses.
        Robolectric.setupContentProvider(Picker.class, "picker");
        // Called only so that pick.png exists for the provider to open; the returned intent is not
        // used.
        picked(true);
        settings.findViewById(R.id.imageView1).performClick();
        pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/pick.png")));
        assertEquals(Color.RED, Play.bgImage.getPixel(1, 1));
        // A successful pick also checks the picture radio button.
        assertTrue(((RadioButton) settings.findViewById(R.id.radio1)).isChecked());
    }

    @Test
    public void failedOrCancelledPickKeepsTheEarlierBackground() throws Exception {
        start();
        openSettings();
        RadioButton picture = settings.findViewById(R.id.radio1);
        picture.performClick();
        // Clicking the picture radio button starts the picker; a file holding no picture gives the
        // bgerr toast, falls back to radio0 and hides the show-buttons box.
        pick(Activity.RESULT_OK, picked(false));
        assertEquals(settings.getString(R.string.bgerr), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) settings.findViewById(R.id.radio0)).isChecked());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.checkBox1).getVisibility());
        picture.performClick();
        pick(Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) settings.findViewById(R.id.radio0)).isChecked());
        // A cancel with no earlier picture leaves bgImage null.
        assertNull(Play.bgImage);

        picture.performClick();
        pick(Activity.RESULT_OK, picked(true));
        Bitmap earlier = Play.bgImage;
        settings.findViewById(R.id.radio0).performClick();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.checkBox1).getVisibility());
        // With a picture kept, choosing it again needs no pick; a failed one keeps it.
        picture.performClick();
        // No picker started: the kept picture is reused, and the show-buttons box is visible
        // again.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.checkBox1).getVisibility());
        settings.findViewById(R.id.imageView1).performClick();
        pick(Activity.RESULT_OK, picked(false));
        // A failed pick over a kept picture leaves the same bitmap object in place.
        assertSame(earlier, Play.bgImage);
        assertTrue(picture.isChecked());
        settings.findViewById(R.id.imageView1).performClick();
        pick(Activity.RESULT_CANCELED, null);
        assertTrue(picture.isChecked());
        closeSettings();
        // With the picture option kept, closing leaves SegView.bgIm at 1.
        assertEquals(1, SegView.bgIm);
    }

    @Test
    public void settingsMenuOpensHelpAndAsksBeforeThePictureSearch() {
        start();
        openSettings();
        Help help = open(settings, R.id.menu_help, Help.class).get();
        assertEquals(settings.getString(R.string.ihlp),
                ((TextView) help.findViewById(R.id.htext)).getText().toString());
        // The negative button is clicked first, then the positive one, so exactly one browser
        // intent is expected after the loop.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(settings).clickMenuItem(R.id.menu_sgi);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(settings.getString(R.string.dbi), shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            idle();
        }
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The search is opened as a view intent whose query string holds tbm=isch.
        assertTrue(browser.getDataString().contains("tbm=isch"));
        // The empty queue shows that the negative answer started nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void helpFromPlayShowsTheTextOfTheCurrentMode() {
        start();
        String[] ht = play.getResources().getStringArray(R.array.ht);
        // Presses add up because Play is never restarted: no key gives ht[5], AC gives ht[1], MODE
        // gives ht[0] and a second MODE gives ht[2].
        String[][] steps = {{}, {"AC"}, {"MODE"}, {"MODE"}};
        int[] texts = {5, 1, 0, 2};
        for (int i = 0; i < steps.length; i++) {
            press(steps[i]);
            Help help = open(play, R.id.m_help, Help.class).get();
            assertEquals(ht[texts[i]], ((TextView) help.findViewById(R.id.htext)).getText().toString());
        }
    }

    @Test
    public void privacyPageOnFirstStartAgreeingIsRememberedAnyOtherWayCloses() {
        // Cancel runs first, then OK; each round restarts Play, which starts Splash by itself, so
        // open is called with item 0.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            startAgain();
            ActivityController<Splash> page = open(play, 0, Splash.class);
            Splash splash = page.get();
            assertEquals(splash.getString(R.string.privacy),
                    shadowOf((WebView) splash.findViewById(R.id.wsplash)).getLastLoadedUrl());
            Button agree = splash.findViewById(R.id.agButton);
            assertEquals(splash.getString(R.string.agree_button), agree.getText().toString());
            if (result == Activity.RESULT_OK) {
                long t = SystemClock.uptimeMillis();
                // The agree button acts on touch-down, with no click needed.
                agree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            } else splash.onBackPressed();
            assertTrue(splash.isFinishing());
            assertEquals(result, shadowOf(splash).getResultCode());
            // Splash's result is handed to Play by hand; Play finishes unless the result is OK.
            shadowOf(play).receiveResult(page.getIntent(), result, null);
            assertEquals(result != Activity.RESULT_OK, play.isFinishing());
        }
        // After agreeing once, a further start opens no privacy page.
        startAgain();
        assertNull(shadowOf(play).getNextStartedActivity());
    }
}
