package jp.gartenia.android.videoenhancerpro;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches which app is in front. When it changes, the new package is stored in
 * current_package_name and ChangeBrightnessService applies that app's strength.
 */
public class DetectService extends Service
{
	public SharedPreferences prefs = null;
	public Timer pollTimer;
	public Handler mainHandler;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		prefs = getSharedPreferences("app", MODE_MULTI_PROCESS);

		// A repeated start keeps the running poll.
		if (pollTimer == null)
		{
			mainHandler = new Handler();
			pollTimer = new Timer();
			pollTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						mainHandler.post(new Runnable()
							{
								public void run()
								{
									try
									{
										String foreground = getForegroundPackage();
										if (foreground != null && !foreground.equals(prefs.getString("current_package_name", null)))
										{
											SharedPreferences.Editor prefsEditor = prefs.edit();
											prefsEditor.putString("current_package_name", foreground);
											prefsEditor.apply();
											startService(new Intent(getApplicationContext(), ChangeBrightnessService.class));
										}
									}
									catch(Exception e)
									{
										e.getStackTrace();
									}
								}
							});
					}
				}, 0, 500);
		}
		return START_STICKY;
	}

	/**
	 * The package of the last app moved to the foreground in the past minute, or null when there
	 * was none.
	 */
	public String getForegroundPackage()
	{
		UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = usageStatsManager.queryEvents(now - 60000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String foreground = null;
		while (events.hasNextEvent())
		{
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
			{
				foreground = event.getPackageName();
			}
		}
		return foreground;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (pollTimer != null)
		{
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
