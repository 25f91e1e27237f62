package com.dalsarex.batterystats;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

public class Widget3 extends AppWidgetProvider {

	   


	    @Override
	    public void onEnabled(Context context) {
	        super.onEnabled(context);
	    }
	    int cnt;
	   static Handler handler;
	   final int max =100;
	    int typeface = 1;
	    @Override
	    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
	            final int[] appWidgetIds) {
	        super.onUpdate(context, appWidgetManager, appWidgetIds);
	        // The Handler is bound to the thread calling onUpdate, so the runnable runs there. It is
	        // static, as each broadcast gets a new provider, so a new onUpdate ends the old loop.
	        if (handler != null) handler.removeCallbacksAndMessages(null);
	        handler = new Handler();
	        // Refreshes the widget text every 3 seconds
	        Runnable r = new Runnable() {
	            @Override
	            public void run() {
	               
	              
	                    
	               // Each tick restarts ServiceUpdate2 so battery broadcasts keep arriving and the
	               // notification setting is applied again.
	               Intent intent = new Intent(context, ServiceUpdate2.class);
	               context.startService(intent);
	                    
	                    Intent intent2 = new Intent(context, MainActivity.class);
	                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
	                            intent2, 0);
	                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	                            R.layout.widget3);
	                    // Text comes from Receiver's static fields, so it is only as fresh as the
	                    // last battery broadcast.
	                    remoteViews.setTextViewText(R.id.tv, context.getResources().getString(R.string.charged) + " " + String.valueOf(Receiver.chargedPct)+"%"+ context.getResources().getString(R.string.health)+ " " + Receiver.bshealt + 
	                    		context.getResources().getString(R.string.status)+ " " + Receiver.bsstatus + 
	                    		context.getResources().getString(R.string.plugged) + " " + Receiver.bsplugged+  
	                    		context.getResources().getString(R.string.voltage) + " " +  Receiver.vlevel + 
	                    		context.getResources().getString(R.string.temperature) + " " + Receiver.tlevel+ 
	                    		context.getResources().getString(R.string.technology) + " " +  Receiver.techology);
	                    remoteViews.setOnClickPendingIntent(R.id.tv, pendingIntent);
	                   
	                   
	                    // Every widget of this provider gets the same views, not only those passed to
	                    // this onUpdate call.
	                    appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget3.class)), remoteViews);
	                  
	                    	
	                	
	                    // Reposting itself repeats the refresh every 3000 ms.
	                    handler.postDelayed(this, 3000);
	                
	            }
	        };
	        handler.removeCallbacks(r);
	        // The first refresh comes 3 s after onUpdate, not at once.
	        handler.postDelayed(r, 3000);

	    }

	    @Override
	    public void onDeleted(Context context, int[] appWidgetIds) {
	        super.onDeleted(context, appWidgetIds);
	    }

	    @Override
	    public void onDisabled(Context context) {
	        super.onDisabled(context);
	    	
	    	// The last widget is gone, so the refresh loop ends.
	        if (handler != null) handler.removeCallbacksAndMessages(null);
	    }
	}
