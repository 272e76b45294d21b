/*
 * Hosts the SegView display and drives it. Touches become key presses by testing the point against
 * SegView's key ranges, and each release stops any key sound and redraws. Resume starts SegView's
 * ticks and pause stops them. State lives in the private "CM80" preferences: it is restored in
 * onCreate, and in onPause it is saved before the next alarm or timer is scheduled. Until a Splash
 * page with the privacy text has been accepted, the activity closes when that page is declined. A
 * start from Alarm turns the screen on and shows the window over the lock screen.
 */
package hr.dralelio.cm80e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * The start: holds the SegView display, turns touches into its key presses, runs its ticks while
 * shown and keeps its state in the "CM80" preferences between starts.
 */
public class Play extends Activity {

	public static Bitmap bgImage;
	public static boolean noBg = false;
	/**
	 * Made once with empty text, so other code can reuse one toast.
	 */
	public static Toast mToast;
	/** Display density; SegView reads it while it is constructed. */
	public static float ddf = 1;
	/** Set by Alarm when the system alarm brought Play up. */
	public static boolean fromAlarm = false;
	private SegView seg;

	@SuppressLint({"ShowToast", "ClickableViewAccessibility"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before setContentView because the layout builds SegView, which reads it then.
		ddf = getResources().getDisplayMetrics().density;
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		if (fromAlarm) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		setContentView(R.layout.activity_play);
		seg = (SegView) findViewById(R.id.seg);
		// SegView gets references to the activity and to the layout's picture and progress bar
		// before it restores state.
		seg.mPlay = this;
		seg.bgPic = (ImageView) findViewById(R.id.ibg);
		seg.pb = (ProgressBar) findViewById(R.id.progressBar2);
		SharedPreferences prefs = getSharedPreferences("CM80", MODE_PRIVATE);
		seg.dRestore(prefs);
		// mode0 is the value the mode switch steps from, so it starts equal to the restored mode.
		SegView.mode0 = SegView.mode;
		SegView.noRot = prefs.getBoolean("noRot", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.createNotificationChannel(new NotificationChannel("hr.dralelio.cm80e",
							getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		seg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Dividing by SegView's scale factors turns view pixels into the layout units
					// of krs and kss.
					pressKey(event.getX() / SegView.dfx, event.getY() / SegView.dfy);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release or cancel the key goes up, a key sound still playing is stopped,
					// and the display is redrawn without the highlight.
					SegView.kd = false;
					if (SegView.kPlay > 0) {
						SegView.snd.stop(SegView.splId);
						SegView.kPlay = 0;
					}
					seg.update(true);
					break;
				}
				// Returning true keeps the gesture's later events coming to this listener,
				// including the release.
				return true;
			}
		});
		// Until the privacy page has been accepted, every start shows it; its answer comes back in
		// onActivityResult with request code 1.
		if (!prefs.getBoolean("privacy", false)) {
			Intent i = new Intent(this, Splash.class);
			i.putExtra("url", getString(R.string.privacy));
			i.putExtra("bt", getString(R.string.agree_button));
			startActivityForResult(i, 1);
		}
	}

	/**
	 * Presses the key whose hit range holds the point, given in layout units. Slot 5 of rows 0
	 * and 1 is the mode switch.
	 */
	private void pressKey(float x, float y) {
		// Rows and slots are scanned in order and the first range holding the point wins; a point
		// between keys matches none, and nothing is pressed.
		for (int r = 0; r < 6; r++) {
			for (int s = 0; s < 6; s++) {
				if ((y >= SegView.krs[r][0]) && (y <= SegView.krs[r][1])
						&& (x >= SegView.kss[s][0]) && (x <= SegView.kss[s][1])) {
					SegView.kr = r;
					SegView.ks = s;
					SegView.kd = true;
					// The switch steps mode0 from 0 to 1, 1 to 2 and 2 back to 0, and slot 5
					// counts in either of the two rows.
					if ((s == 5) && (r < 2)) SegView.mode0 = (SegView.mode0 + 1) % 3;
					seg.update(true);
					return;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				getSharedPreferences("CM80", MODE_PRIVATE).edit().putBoolean("privacy", true).apply();
			} else {
				// Declining or backing out of the privacy page closes the activity.
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SegView.mRunning = true;
		// The first tick loads the saved picture and applies the background settings.
		SegView.newBg = true;
		// LOCKED keeps the orientation the screen has now; UNSPECIFIED lets the system rotate.
		setRequestedOrientation(SegView.noRot ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		seg.update();
	}

	@Override
	protected void onPause() {
		// Ticking stops first; then the state is saved and the next alarm or timer is handed to
		// the system while Play is not shown.
		SegView.mRunning = false;
		seg.dSave(getSharedPreferences("CM80", MODE_PRIVATE));
		seg.setNext();
		super.onPause();
	}

	/** Schedules the next alarm or timer once a ring has ended. */
	public void gasi() {
		seg.setNext();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_play, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.m_help:
			Intent i = new Intent(this, Help.class);
			// SegView picks the help entry for what is shown; Help reads it as an index into its
			// text array.
			i.putExtra("wh", SegView.whHt());
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
