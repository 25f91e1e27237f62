/*
 * Shows the battery values last stored in Receiver's static fields as an expanded notification,
 * rebuilds it on every start, and cancels it when the service is destroyed.
 */
package com.dalsarex.batterystats;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceUpdate extends Service{
	
	NotificationManager notificationManager;
	private static final int ID_NOTIFY = 101;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		

		
		// Before any battery broadcast has arrived, the percentage reads 0 and the strings print
		// as null.
		String batText = getResources().getString(R.string.charged) + " " + String.valueOf(Receiver.chargedPct)+"%"+ " " 
        		+ getResources().getString(R.string.health)+ " " + Receiver.bshealt + 
        		getResources().getString(R.string.status)+ " " + Receiver.bsstatus + 
        		getResources().getString(R.string.plugged) + " " + Receiver.bsplugged+  
        		getResources().getString(R.string.voltage) + " " +  Receiver.vlevel + 
        		getResources().getString(R.string.temperature) + " " + Receiver.tlevel+ 
        		getResources().getString(R.string.technology) + " " +  Receiver.techology; 
		
	
		
		Intent intent1 = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);
		
		Notification n = new Notification.Builder(this)
				.setContentTitle(getResources().getString(R.string.notif_name))
				.setContentText(getResources().getString(R.string.notif_hide))
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setNumber(3)
				.setStyle(new Notification.BigTextStyle().bigText(batText))
				.build();
		
		// Plain assignment replaces every flag the builder set, including auto-cancel, and leaves
		// only FLAG_NO_CLEAR, so clearing all notifications keeps this one.
		n.flags = Notification.FLAG_NO_CLEAR;

				
		
		// The fixed ID makes each start replace the earlier notification instead of adding
		// another.
		notificationManager.notify(ID_NOTIFY, n);
		
		
		return super.onStartCommand(intent1, flags, startId);
	}
				
		

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs when ServiceUpdate2 stops this service, which removes the notification.
		notificationManager.cancel(ID_NOTIFY);
		
	}

	

}
