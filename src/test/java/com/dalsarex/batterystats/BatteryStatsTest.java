/*
 * Robolectric tests that drive the app through broadcasts, activity setup and service controllers,
 * then check Receiver's static fields, MainActivity's views, the widgets and the notification. The
 * helpers work together: battery builds a reading, idle delivers queued broadcasts and posted
 * work, and runServices plays out the service starts and stops the app queued. Most tests start
 * the flow, idle or run services, and then assert on the resulting state.
 */
package com.dalsarex.batterystats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatsTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Holds service controllers by class name so a repeated start reuses the created instance and
	 * a stop can destroy it; only runServices fills and empties it.
	 */
	Map<String, ServiceController<?>> running = new HashMap<>();

	/**
	 * Scale 100 makes the level equal the percent; raw temperature 312 and voltage 4150 are
	 * expected to read as 31.2 °C and 4.15 V.
	 */
	static Intent battery(int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4150)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
	}

	/**
	 * Runs the main looper's pending tasks; without it a sent broadcast or posted task would not
	 * have reached its handler before the assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the oldest queued service start and throws if none is queued, so tests check for no
	 * start with assertNull on getNextStartedService instead.
	 */
	static String nextStartedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
	}

	/** Creates, starts and destroys the services that the app started and stopped, as Android does. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	void runServices() throws Exception {
		Intent started;
		Intent stopped = null;
		// Loops until both queues are empty, always taking a start before a stop; stopped may keep
		// an old value while starts remain, so the started check comes first.
		while ((started = shadowOf(app).getNextStartedService()) != null
				|| (stopped = shadowOf(app).getNextStoppedService()) != null) {
			if (started != null) {
				String name = started.getComponent().getClassName();
				// Creates a service only on its first start, as Android does.
				if (!running.containsKey(name))
					running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
				running.get(name).withIntent(started).startCommand(0, 1);
			} else if (running.containsKey(stopped.getComponent().getClassName())) {
				running.remove(stopped.getComponent().getClassName()).destroy();
			}
			// Idling after each step lets any work a service posts, such as a further start, be
			// queued before the next round.
			idle();
		}
	}

	/**
	 * Returns the expanded text of notification id 101, or null when none is posted, so tests can
	 * tell shown from removed.
	 */
	String bigText() {
		Notification n = shadowOf(notifications).getNotification(101);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
	}

	@Test
	public void batteryReadingShowsOnTheOpenMainScreen() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the ServiceUpdate2 that onCreate queued, so Receiver is registered before the
		// broadcast arrives.
		runServices();
		app.sendStickyBroadcast(battery(57));
		idle();

		// The expected text shows the raw temperature divided by ten and the voltage by a
		// thousand.
		assertEquals("\nHealth: good\nStatus: charging\nCharged: 57\nPlugged: AC charger"
				+ "\nVoltage, V: 4.15\nTechnology: Li-ion\nTemperature, °C: 31.2", Receiver.BatteryInfo);
		assertEquals(Receiver.BatteryInfo, MainActivity.statsinfo.getText().toString());
		assertEquals("57%", MainActivity.text_percent.getText().toString());
		assertEquals(57, MainActivity.progress);
		assertEquals(57, Widget4.progres);
	}

	@Test
	public void codesWithoutACaseReadAsReportedAndPercentRoundsDown() {
		// Level 199 of scale 200 is 99.5 percent, and the expected 99 shows it is truncated; cold
		// health, wireless plugging and status -1 all expect the reported string.
		new Receiver().onReceive(app, battery(199)
				.putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS)
				.putExtra(BatteryManager.EXTRA_STATUS, -1));

		String reported = app.getString(R.string.reported);
		assertEquals(reported, Receiver.bshealt);
		assertEquals(reported, Receiver.bsstatus);
		assertEquals(reported, Receiver.bsplugged);
		assertEquals(99, Receiver.chargedPct);
	}

	@Test
	public void mainScreenIsTheLauncherAndStartsMonitoring() {
		// Using the package's launch intent also checks that MainActivity is the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(activity.findViewById(R.id.statsinfo), MainActivity.statsinfo);
		assertSame(activity.findViewById(R.id.text_percent), MainActivity.text_percent);
		assertEquals(ServiceUpdate2.class.getName(), nextStartedService());
	}

	@Test
	public void monitoringGetsTheStickyStateAtOnceAndAppliesNotifShow() {
		// The sticky reading is sent before the service exists, yet 42 arrives once its onCreate
		// registers the receiver, because a sticky intent is delivered on registration.
		app.sendStickyBroadcast(battery(42));
		ServiceController<ServiceUpdate2> monitor = Robolectric.buildService(ServiceUpdate2.class).create();
		idle();
		assertEquals(42, Receiver.chargedPct);

		// With notif_show unset, a start command stops ServiceUpdate and starts nothing.
		monitor.startCommand(0, 1);
		assertEquals(ServiceUpdate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif_show", true).commit();
		// Once notif_show is true, the next start command starts ServiceUpdate instead.
		monitor.startCommand(0, 2);
		assertEquals(ServiceUpdate.class.getName(), nextStartedService());
	}

	@Test
	public void statsNotificationIsReplacedOpensTheMainScreenAndGoesWithTheService() {
		new Receiver().onReceive(app, battery(64));
		// Two start commands must leave just one notification, id 101, so the second replaces the
		// first.
		ServiceController<ServiceUpdate> notifier = Robolectric.buildService(ServiceUpdate.class).create()
				.startCommand(0, 1).startCommand(0, 2);

		assertEquals(1, shadowOf(notifications).size());
		Notification n = shadowOf(notifications).getNotification(101);
		assertEquals(app.getString(R.string.notif_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notif_hide), n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(bigText().contains("64%"));
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Destroying the service must cancel its notification.
		notifier.destroy();
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void bootStartsBothServices() {
		// Boot must queue ServiceUpdate first, then ServiceUpdate2.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertEquals(ServiceUpdate.class.getName(), nextStartedService());
		assertEquals(ServiceUpdate2.class.getName(), nextStartedService());
	}

	@Test
	public void textWidgetShowsTheLastReadingEveryThreeSeconds() {
		new Receiver().onReceive(app, battery(73));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(Widget3.class, R.layout.widget3, 2);

		// 2999 ms starts nothing and 1 ms more starts ServiceUpdate2, so each refresh tick comes
		// three seconds after the last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(ServiceUpdate2.class.getName(), nextStartedService());
		for (int id : ids)
			assertTrue(((TextView) widgets.getViewFor(id)).getText().toString().contains("73%"));

		new Receiver().onReceive(app, battery(74));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView tv = widgets.getViewFor(ids[1]).findViewById(R.id.tv);
		assertTrue(tv.getText().toString().contains("74%"));

		// Clicking the text must open MainActivity.
		tv.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Clears earlier starts so only the next tick's starts are counted.
		shadowOf(app).clearStartedServices();
		// A second onUpdate and a widget added later must not add a second timer: one tick yields
		// exactly one ServiceUpdate2 start, and the new widget is filled too.
		new Widget3().onUpdate(app, AppWidgetManager.getInstance(app), ids);
		int added = widgets.createWidget(Widget3.class, R.layout.widget3);
		new Receiver().onReceive(app, battery(75));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ServiceUpdate2.class.getName(), nextStartedService());
		assertNull(shadowOf(app).getNextStartedService());
		for (int id : new int[] {ids[0], added})
			assertTrue(((TextView) widgets.getViewFor(id)).getText().toString().contains("75%"));

		// After onDisabled a full tick starts no service, so the timer has stopped.
		new Widget3().onDisabled(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void chargeBarWidgetShowsProgres() {
		// Set before creation because createWidgets calls onUpdate, which reads progres.
		Widget4.progres = 57;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(Widget4.class, R.layout.widget4, 2);

		for (int id : ids) {
			ProgressBar bar = (ProgressBar) widgets.getViewFor(id);
			assertEquals(100, bar.getMax());
			assertEquals(57, bar.getProgress());
		}
	}

	@Test
	public void notificationSwitchShowsAndRemovesTheNotification() throws Exception {
		app.sendStickyBroadcast(battery(88));
		CheckBox box = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.notif_show);
		runServices();
		// notif_show defaults to false, so no notification is posted.
		assertFalse(box.isChecked());
		assertNull(bigText());

		// The click saves notif_show and starts ServiceUpdate2, which then starts ServiceUpdate;
		// runServices plays out that chain.
		box.performClick();
		runServices();
		assertTrue(bigText().contains("88%"));
		// A new activity reads the saved preference, so its box comes up checked.
		CheckBox shown = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.notif_show);
		assertTrue(shown.isChecked());

		// Unchecking makes ServiceUpdate2 stop ServiceUpdate, whose destroy removes the
		// notification.
		box.performClick();
		runServices();
		assertNull(bigText());
	}
}
