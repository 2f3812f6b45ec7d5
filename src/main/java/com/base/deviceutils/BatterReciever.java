package com.base.deviceutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Feeds each ACTION_BATTERY_CHANGED into BaseDevice (the bat_* values), raw as the intent carries
 * them: health code, level, temperature in tenths of a degree, millivolts, technology, scale.
 */
public class BatterReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) return;
        BaseDevice.setBatterInfo(
                String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)),
                String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)),
                String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)),
                String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)),
                intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY),
                String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
    }
}
