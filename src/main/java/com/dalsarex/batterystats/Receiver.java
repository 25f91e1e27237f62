/*
 * Turns each battery-changed broadcast into readable figures and stores them in static fields. The
 * raw extras are read first. The health, status and plug codes are then mapped to localized
 * strings and the charge percentage is computed. Last, one summary string is joined from resource
 * labels and values. The results go to MainActivity's static views and progress field and to
 * Widget4's static progress, while ServiceUpdate and Widget3 read the static fields later, so they
 * show whatever the last broadcast stored.
 */
package com.dalsarex.batterystats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class Receiver extends BroadcastReceiver {

		
	static String batText;
	/**
	 * Static, so other components can read the latest values without a reference to this receiver;
	 * until the first broadcast arrives they hold 0 or null.
	 */
	static int chargedPct;
	static String bshealt;
	static String bsstatus;
	static String bsplugged;
	static float vlevel;
	static int nlevel;
	static int mlevel;
	static float tlevel;
	static String techology;
	static String BatteryInfo;

	 
	
	
	SharedPreferences sp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// A missing extra yields the -1 default, which matches no case in the switches below and
		// so keeps the generic text.
		nlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);// текущий заряд
        mlevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);// максимальный заряд
        // Temperature arrives in tenths of a degree and voltage in millivolts: 325 becomes 32.5
        // and 4012 becomes 4.012.
        tlevel = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)) / 10f;// температура
        vlevel = (intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)) / 1000f;// вольтаж
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);// присутствие аккумулятора
        techology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);// технология аккумулятора
        int icons = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);// id иконки аккумулятора
        int bstatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);// номер состояния устройства зарядка, разрядка и тд
        int bhealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);// номер здоровья аккумулятора
        int bplugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);// вид зарядки от компьютера или от сети
        
        // Preset before each switch so that a code with no case, such as -1 from a missing extra,
        // still leaves readable text.
        bshealt = context.getResources().getString(R.string.reported);
       
        switch (bhealth) {
        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
        	bshealt = context.getResources().getString(R.string.health_unknown);

            break;
        case BatteryManager.BATTERY_HEALTH_GOOD:
        	bshealt = context.getResources().getString(R.string.health_good);

            break;
        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
        	bshealt = context.getResources().getString(R.string.health_overheat);

            break;
        case BatteryManager.BATTERY_HEALTH_DEAD:
        	bshealt = context.getResources().getString(R.string.health_dead);

            break;
        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
        	bshealt = context.getResources().getString(R.string.health_over_voltage);

            break;
        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
        	bshealt = context.getResources().getString(R.string.health_failure);

            break;
        
        }
        
        bsstatus = context.getResources().getString(R.string.reported);
        
        switch (bstatus) {
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
        	bsstatus = context.getResources().getString(R.string.status_unknown);
        	
            break;
        case BatteryManager.BATTERY_STATUS_CHARGING:
        	bsstatus = context.getResources().getString(R.string.status_charging);
            break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
        	bsstatus = context.getResources().getString(R.string.status_discharging);
            break;
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
        	bsstatus = context.getResources().getString(R.string.status_not_charging);
            break;
        case BatteryManager.BATTERY_STATUS_FULL:
        	bsstatus = context.getResources().getString(R.string.status_full);
            break;
        }
        
        
        // Only AC and USB are named; 0, which BatteryManager sends when running on battery, and
        // any other source keep the generic text.
        bsplugged = context.getResources().getString(R.string.reported);
        
        switch (bplugged) {
        case BatteryManager.BATTERY_PLUGGED_AC:
        	bsplugged = context.getResources().getString(R.string.plugged_ac);
        	
            break;
        case BatteryManager.BATTERY_PLUGGED_USB:
        	bsplugged = context.getResources().getString(R.string.plugged_usb);
            break;
       
        }
        
        
        // Integer division truncates: level 57 of scale 100 gives 57, and level 1 of scale 3 gives
        // 100/3 = 33.
        chargedPct = ((nlevel * 100) / mlevel);
        
        
        // No separators are added here, so any spacing between a label and its value must come
        // from the label strings.
        BatteryInfo = context.getResources().getString(R.string.health)+ bshealt + 
        		context.getResources().getString(R.string.status) + bsstatus + 
        		context.getResources().getString(R.string.charged) + chargedPct + 
        		context.getResources().getString(R.string.plugged) + bsplugged +  
        		context.getResources().getString(R.string.voltage) + vlevel + 
        		context.getResources().getString(R.string.technology) + techology + 
        		context.getResources().getString(R.string.temperature) +tlevel;
        
        Widget4.progres = chargedPct;
       
        // Each view is written only when MainActivity has set it; setText can be called directly
        // because onReceive runs on the main thread.
        if (MainActivity.statsinfo != null)
        	MainActivity.statsinfo.setText(BatteryInfo);
        if (MainActivity.text_percent != null)
        	MainActivity.text_percent.setText((String.valueOf(chargedPct)) + "%");
        
        MainActivity.progress= chargedPct;
        
	}

}
