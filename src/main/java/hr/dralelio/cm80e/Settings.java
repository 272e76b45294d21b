/*
 * Lets the user set the volume, the background (a built-in drawable or an image they pick), a
 * button-visibility option and a rotation option. It reads the current values from static fields
 * of SegView and Play, and writes them back to those fields and to SharedPreferences when the
 * activity pauses or saves state. A picked image comes from the system content picker. UpdateBg
 * then decodes it off the UI thread, scales it toward SegView.gmw by SegView.gmh, stores it as a
 * PNG in a private file and hands the bitmap to Play.bgImage.
 */
package hr.dralelio.cm80e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.VerticalSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Settings extends Activity {

	/**
	 * The choice shown on screen: 0 for the built-in background, 1 for an image. It can differ
	 * from SegView.bgIm until dStop copies it across.
	 */
	Integer backgroundMode = 0;
	/**
	 * Written by UpdateBg on its worker thread and read in onPostExecute once the decode has
	 * finished.
	 */
	Bitmap decodedBitmap;
	private ProgressBar progressBar;
	private RadioButton defaultRadio;
	private RadioButton imageRadio;
	private VerticalSeekBar volumeBar;
	private ImageView backgroundView;
	private CheckBox showButtonBox;
	private CheckBox noRotateBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Example: volume 1.0 gives 50*log10(100) = 100, volume 0.1 gives 50, and anything at or
		// below 0.01 gives 0.
		volumeBar = (VerticalSeekBar) findViewById(R.id.seekBar1);
		// Volume is shown on a logarithmic scale, rounded to the step that dStop maps back
		volumeBar
				.setProgress((int) Math
						.min(Math.round(50 * Math
								.log10(Math.max(SegView.mVolume * 100.0f, 1.0f))),
								100));
		backgroundView = (ImageView) findViewById(R.id.imageView1);
		this.defaultRadio = (RadioButton) findViewById(R.id.radio0);
		this.imageRadio = (RadioButton) findViewById(R.id.radio1);
		// If showing the stored image throws, the screen falls back to mode 0, so the image radio
		// is not checked.
		this.backgroundMode = SegView.bgIm;
		if (this.backgroundMode == 1) {
			try {
				backgroundView.setImageBitmap(Play.bgImage);
				this.imageRadio.setChecked(true);
			} catch (Exception e) {
				this.backgroundMode = 0;
			}
		}
		this.showButtonBox = (CheckBox) findViewById(R.id.checkBox1);
		this.showButtonBox.setChecked(SegView.showButt);
		this.noRotateBox = (CheckBox) findViewById(R.id.norot);
		this.noRotateBox.setChecked(SegView.noRot);
		// The button checkbox is shown only while an image background is chosen.
		if (this.backgroundMode == 0) {
			showButtonBox.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// Settings are pushed to SegView and stored each time the activity pauses.
		dStop();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Inverse of the onCreate mapping: volume = 10^(progress/50)/100, capped at 1. Example:
	 * progress 50 gives 0.1 and 100 gives 1.0, while 0 is raised to 1, giving about 0.0105 rather
	 * than 0.01.
	 */
	private void dStop() {
		SegView.mVolume = (float) Math.min(Math.exp((Math.max(
				volumeBar.getProgress(), 1) / 50.0) * Math.log(10))/100.0 , 1.0);
		SharedPreferences.Editor prefs = getSharedPreferences("CM80", MODE_PRIVATE).edit();
		// The background key is written only when the mode changed, and switching back to the
		// default also sets SegView.newBg.
		if (backgroundMode != SegView.bgIm) {
			SegView.bgIm = backgroundMode;
			if (backgroundMode == 0) {
				SegView.newBg = true;
			}
			prefs.putInt("bkg", backgroundMode);
		}
		prefs.putFloat("volume", SegView.mVolume);
		SegView.showButt = showButtonBox.isChecked();
		prefs.putBoolean("showButt", SegView.showButt);
		SegView.noRot = noRotateBox.isChecked();
		prefs.putBoolean("noRot", SegView.noRot);
		// apply() writes in the background, so saving does not block onPause.
		new PrefsHelper().commit(prefs);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		dStop();
	}

	/**
	 * Holds the two newer-API calls behind the lint suppression; each acts directly on the object
	 * it is given.
	 */
	@SuppressLint("NewApi")
	class PrefsHelper {

		public void setP(Options op) {
			// Lets the decoder purge and re-decode the pixels under memory pressure on platforms
			// that honour the flag.
			op.inPurgeable = true;
		}

		public void commit(SharedPreferences.Editor ed) {
			ed.apply();
		}

	}

	/**
	 * Opens the system picker for any openable image, and the result comes back to
	 * onActivityResult. If no app can handle the intent, the exception is swallowed and nothing
	 * happens.
	 */
	private void pickIm() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(intent, 0);
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Handles both radio buttons. The image radio reuses Play.bgImage when one exists and the mode
	 * is still default; with no stored image, or when image mode is already active, it opens the
	 * picker instead.
	 */
	public void onRadioButtonClicked(View view) {
		this.showButtonBox = (CheckBox) findViewById(R.id.checkBox1);
		switch (view.getId()) {
		case R.id.radio0:
			Resources res = getBaseContext().getResources();		
				this.backgroundView.setImageDrawable(res.getDrawable(R.drawable.n1));
			this.backgroundMode = 0;
			showButtonBox.setVisibility(View.INVISIBLE);
			break;
		case R.id.radio1:
			if (Play.bgImage == null || this.backgroundMode == 1) {
				pickIm();
			} else {
				backgroundView.setImageBitmap(Play.bgImage);
				this.backgroundMode = 1;
			}

			// When the picker was opened from default mode, the mode is still 0 here, and
			// onActivityResult shows the checkbox once an image is returned.
			if (backgroundMode == 1) {
				showButtonBox.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the image radio before opening the picker, so a cancel in onActivityResult can set
	 * the default radio back.
	 */
	public void onBgImageClicked(View v) {
		this.imageRadio.setChecked(true);
		pickIm();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the old preview is cleared and decoding starts, and backgroundMode becomes 1
		// only in onPostExecute. On cancel with no stored image, the mode returns to 0 and the
		// default radio is checked again.
		if (resultCode == RESULT_OK) {
			backgroundView.setImageBitmap(null);
			new UpdateBg().execute(data);
			showButtonBox.setVisibility(View.VISIBLE);
		} else {
			if (Play.bgImage == null) {
				this.backgroundMode = 0;
			}
			if (this.backgroundMode == 0) {
				this.defaultRadio.setChecked(true);
			}
		}
	}

	/**
	 * Decodes, scales and stores the picked image off the UI thread; the Boolean result says
	 * whether decodedBitmap holds a usable image.
	 */
	protected class UpdateBg extends AsyncTask<Intent, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			// The controls stay disabled until onPostExecute, so a second pick cannot start while
			// this one runs.
			defaultRadio.setClickable(false);
			imageRadio.setClickable(false);
			backgroundView.setClickable(false);
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Intent... imageIntent) {
			Intent intent = imageIntent[0];
			Uri u = intent.getData();
			// A file path is used only when the content resolver cannot open the URI; without
			// either a provider path or a URI path, the pick fails.
			String path = getPath(u);
			if (path == null)
				path = u.getPath();
			if (path == null)
				return false;
			Options op = new Options();
			// The first pass only reads the image dimensions into op, without allocating pixels.
			op.inJustDecodeBounds = true;
			try (InputStream in = Settings.this.getApplicationContext()
					.getContentResolver().openInputStream(intent.getData())) {
				decodedBitmap = BitmapFactory.decodeStream(in, null, op);
			} catch (FileNotFoundException ee) {
				decodedBitmap = BitmapFactory.decodeFile(path, op);
			} catch (IOException ignored) {
				// Only closing failed, after the decode.
			}
			// Missing dimensions, or a display size of zero, would make the division below
			// meaningless or divide by zero.
			if (op.outHeight <= 0 || SegView.gmh <= 0
					|| SegView.gmw <= 0) {
				return false;
			}
			// Downsample the image to roughly the size of the display area
			int is = Math.min(op.outHeight / SegView.gmh, op.outWidth
					/ SegView.gmw);
			// Example: a 2400 by 1800 image with an 800 by 480 area gives min(3, 3) = 3. An image
			// smaller than the area gives 0, which the decoder treats as 1, and the decoder may
			// round the factor down to a power of two.
			op.inJustDecodeBounds = false;
			op.inSampleSize = is;

			new PrefsHelper().setP(op);
			// The second pass decodes the pixels and opens a fresh stream, because the first one
			// was consumed.
			try (InputStream in = Settings.this.getApplicationContext()
					.getContentResolver().openInputStream(intent.getData())) {
				decodedBitmap = BitmapFactory.decodeStream(in, null, op);
			} catch (FileNotFoundException e) {
				decodedBitmap = BitmapFactory.decodeFile(path, op);
			} catch (IOException ignored) {
				// Only closing failed, after the decode.
			}
			if (decodedBitmap == null) {
				return false;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 1 has no effect; the bytes replace the
				// private file bkg.
				decodedBitmap.compress(CompressFormat.PNG, 1, bos);
				try (FileOutputStream outputStream = getBaseContext().openFileOutput(
						"bkg", MODE_PRIVATE)) {
					outputStream.write(bos.toByteArray());
				}
			} catch (Exception ignored) {
				return false;
			}
			// Set only after the file has been written.
			Play.noBg = false;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure an existing Play.bgImage is kept and shown again; the screen reverts to
			// default mode only when none exists.
			progressBar.setVisibility(View.INVISIBLE);
			defaultRadio.setClickable(true);
			imageRadio.setClickable(true);
			backgroundView.setClickable(true);
			if (result) {
				backgroundView.setImageBitmap(decodedBitmap);
				Play.bgImage = decodedBitmap;
				backgroundMode = 1;
			} else {
				Play.mToast.setText(R.string.bgerr);
				Play.mToast.show();
				if (Play.bgImage == null) {
					backgroundMode = 0;
					defaultRadio.setChecked(true);
					showButtonBox.setVisibility(View.INVISIBLE);
				} else {
					backgroundView.setImageBitmap(Play.bgImage);
				}
			}
			// Set after success and failure alike.
			SegView.newBg = true;
		}

		@Override
		protected void onCancelled() {
			// A cancelled decode sets SegView.bgIm to 0 directly, bypassing backgroundMode and
			// dStop.
			SegView.bgIm = 0;
			super.onCancelled();
		}

	}

	/**
	 * Asks the provider for the MediaStore DATA column of the URI and returns null when the query
	 * gives no cursor.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			// A provider may give no file path: no such column, or no row.
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String result = null;
			if (column_index >= 0 && cursor.moveToFirst())
				result = cursor.getString(column_index);
			cursor.close();
			return result;
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.menu_help:
			i = new Intent(this, Help.class);
			// The help screen receives, under the extra wh, the string resource id to show.
			i.putExtra("wh", R.string.ihlp);
			startActivity(i);
			break;
		case R.id.menu_sgi:
			showGoogleImagesDialog();
			break;
		}
		return false;
	}

	/**
	 * Asks for confirmation before opening a web image search; the negative button only closes the
	 * dialog.
	 */
	private void showGoogleImagesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dbi);
		builder.setMessage(R.string.wsgi);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent viewIntent = new Intent(
								Intent.ACTION_VIEW);
						viewIntent
								.setData(Uri
										.parse("http://www.google.com/search?hl=en&site=webhp&tbm=isch&q=casio+melody+80"));
						startActivity(viewIntent);
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_settings, menu);
		return true;
	}
}
