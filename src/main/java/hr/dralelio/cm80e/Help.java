package hr.dralelio.cm80e;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a help text: the "wh" extra indexes R.array.ht, or, past its end, names a string.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		int wh = getIntent().getIntExtra("wh", 0);
		String[] ht = getResources().getStringArray(R.array.ht);
		((TextView) findViewById(R.id.htext)).setText((wh >= 0) && (wh < ht.length) ? ht[wh]
				: getString(wh));
	}

}
