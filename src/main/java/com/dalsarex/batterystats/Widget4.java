/*
 * Puts one progress bar, max 100, into a RemoteViews built from the static progres and sends that
 * same view to every widget id passed to onUpdate.
 */
package com.dalsarex.batterystats;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Shows the charge in percent, which Receiver sets, as a bar.
 */
public class Widget4 extends AppWidgetProvider {

	static int progres;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4);
		// progres is read only here, so a later change to it shows on the bar only at the next
		// onUpdate.
		remoteViews.setProgressBar(R.id.progress, 100, progres, false);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

}
