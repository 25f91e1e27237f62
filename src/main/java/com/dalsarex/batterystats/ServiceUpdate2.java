/*
 * Keeps Receiver registered for battery changes while it runs and, on each start, starts or stops
 * ServiceUpdate according to the notif_show preference.
 */
package com.dalsarex.batterystats;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class ServiceUpdate2 extends Service {
	
	
	SharedPreferences sp;
	BroadcastReceiver mybroadcast;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// This broadcast is sticky, so registering delivers the current battery state at once.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mybroadcast = new Receiver();
		// Registered once per service creation, and unregistered in onDestroy; later starts only
		// run onStartCommand.
		registerReceiver(mybroadcast, intentFilter);
		
	}
		
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			Intent intent2 = new Intent(this, ServiceUpdate.class);
			
			
			sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to false, so the notification stays hidden until the preference is set.
			Boolean notif = sp.getBoolean("notif_show", false);
			
			// Starting an already running ServiceUpdate calls its onStartCommand again, which
			// refreshes the notification text.
			if(notif)
				startService(intent2);
			else
				stopService(intent2);
			
			
			
			return super.onStartCommand(intent, flags, startId);
		}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		unregisterReceiver(mybroadcast);
	}
		
}
