package jp.gartenia.android.videoenhancerpro;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Applies the strength stored under current_package_name: 1 to 3 boosts through
 * NotifiSwitchService, 0 restores through it while a boost is on, and otherwise only refreshes the
 * notification for pattern 1 so that it shows the new app.
 */
public class ChangeBrightnessService extends Service
{
	public SharedPreferences prefs = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		prefs = getSharedPreferences("app", MODE_MULTI_PROCESS);
		int strength = prefs.getInt(prefs.getString("current_package_name", "test"), 0);

		try
		{
			if(strength != 0 || prefs.getBoolean("enhance_dousatyuu", false))
			{
				Intent switchIntent = new Intent(getApplicationContext(), NotifiSwitchService.class);
				switchIntent.putExtra("enhance_strength", strength);
				startService(switchIntent);
			}
			else if(prefs.getInt("notifi_pattern", 1) == 1)
			{
				startService(new Intent(getApplicationContext(), NotifiService.class));
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}

		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
