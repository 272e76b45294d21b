/*
 * Shows the page given by the url extra in a WebView, with a button labelled by the bt extra. It
 * reports RESULT_OK only when that button is touched, and leaving any other way keeps
 * RESULT_CANCELED.
 */
package hr.dralelio.cm80e;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		((WebView)findViewById(R.id.wsplash)).loadUrl(getIntent().getStringExtra("url"));
		setResult(RESULT_CANCELED);
		Button agreeBtn = (Button) findViewById(R.id.agButton);
		agreeBtn.setText(getIntent().getStringExtra("bt"));
		agreeBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setResult(RESULT_OK);
				finish();
				return false;
			}
		});
	}
	
}
