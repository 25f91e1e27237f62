/*
 * Starts both ServiceUpdate and ServiceUpdate2 on any broadcast it receives; the received intent's
 * action is never checked.
 */
package com.dalsarex.batterystats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

	
	
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		
		Intent intent = new Intent(context, ServiceUpdate.class);
		context.startService(intent);
		
		Intent intent2 = new Intent(context, ServiceUpdate2.class);
		context.startService(intent2);

	
	}

}
