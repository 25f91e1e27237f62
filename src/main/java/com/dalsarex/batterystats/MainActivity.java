package com.dalsarex.batterystats;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The main screen; Receiver writes each reading into the views held in these static fields.
 */
public class MainActivity extends Activity {

	static TextView statsinfo;
	static TextView text_percent;
	static int progress;

	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		statsinfo = findViewById(R.id.statsinfo);
		text_percent = findViewById(R.id.text_percent);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		CheckBox notif = findViewById(R.id.notif_show);
		notif.setChecked(sp.getBoolean("notif_show", false));
		notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("notif_show", isChecked).commit();
				// ServiceUpdate2 starts or stops the notification by the new value.
				startService(new Intent(MainActivity.this, ServiceUpdate2.class));
			}
		});

		// ServiceUpdate2 registers Receiver, so readings arrive.
		startService(new Intent(this, ServiceUpdate2.class));
	}

}
