/*
 * Runs while the user grants a permission elsewhere, polling every 700 ms until the permission
 * appears and then relaunching MainActivity. The start intent picks the check: "usage" polls
 * usage-stats access through AppOps, otherwise "system" polls the write-settings permission, and
 * with neither no poll starts. One Timer, held in pollTimer, hands each tick to mainHandler, so
 * every check runs on the main thread. The tick that sees the grant cancels the timer and clears
 * checkingPermission, and onDestroy cancels any poll still running.
 */
package jp.gartenia.android.videoenhancerpro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

//ノーティフィケーションチャンネルIDは同じにしておく
public class PermissionAutobackService extends Service
{
	public NotificationCompat.Builder notificationBuilder;
	public Intent settingsIntent;

	//ノーティフィケーションを登録する
	public NotificationManager notificationManager;
	//ノーティフィケーションチャンネルID用
	public String channelId = "my_channel_id_0111111";
	public boolean usageCheck = false;
	public boolean systemCheck = false;
	public Timer pollTimer;
	public Handler mainHandler;
	/**
	 * Static, so its value is shared across the process; this service only ever clears it, when a
	 * poll sees the grant.
	 */
	public static boolean checkingPermission = false;

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// The service is promoted to the foreground only on Android 8.0 and later; below that it
		// runs without a notification.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			startForegroundNotification();
		}

		usageCheck = intent.getBooleanExtra("usage", false);
		systemCheck = intent.getBooleanExtra("system", false);

		// When both extras are true, the usage check wins.
		if (usageCheck)
		{
			startUsagePolling();
		}
		else if (systemCheck)
		{
			startSystemPolling();
		}
		return START_NOT_STICKY;
	} 

	//アプリ利用統計情報へのアクセス権があるかをチェック
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	public boolean hasUsageStats() 
	{
		// checkOpNoThrow returns a mode instead of throwing; anything other than MODE_ALLOWED,
		// including MODE_DEFAULT, counts as not granted.
		android.app.AppOpsManager appOps = (android.app.AppOpsManager) getSystemService(APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow( 
			android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName()); 
		return mode == android.app.AppOpsManager.MODE_ALLOWED; 
	}

	//システム設定書き込み権限があるか調べる
	public final boolean canWriteSettings() 
	{
		// Before Android 6.0, WRITE_SETTINGS is granted at install, so true is returned there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
		{
			return Settings.System.canWrite(this);
		} 
		else 
		{
			return true;
		}
	}

	public void startForegroundNotification() 
	{
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Oreo向け、Android8.0以上は追加が必要
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			// IMPORTANCE_MIN, together with lights, vibration and badge turned off, keeps the
			// required foreground notification as quiet as the channel allows.
			NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
			// 通知チャンネルを修飾
			notificationChannel.setDescription(getString(R.string.ff3));
			//通知時のライトの色
			notificationChannel.enableLights(false);
			notificationChannel.setLightColor(Color.RED);
			//通知時のバイブレーションのパターン
			notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			//通知時のバイブレーションのON/OFF
			notificationChannel.enableVibration(false);
			//バッジを表示しない
			notificationChannel.setShowBadge(false);

			// 通知チャンネルを登録する
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// 通知ビルダーを初期化
		try
		{
			notificationBuilder = null;
			settingsIntent = null;
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}

		notificationBuilder = new NotificationCompat.Builder(this, channelId);

		// 表示時間を設定
		notificationBuilder.setWhen(0L);
		// アイコンを設定
		notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
		// 通知の優先度を設定
		notificationBuilder.setPriority(Notification.PRIORITY_MIN);

		// Oreo向け、Android8.0以上は追加が必要
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			// タイトルを設定
			notificationBuilder.setContentTitle(getString(R.string.ff4));
			// 内容テキストを設定
			notificationBuilder.setContentText(getString(R.string.ff5));
			// 通知をタップした時のアクションを設定
			settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
			// The title, text and the tap action, which opens NotifiSettingActivity100, are set
			// only on Android 8.0 and later.
			PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
			notificationBuilder.setContentIntent(resultIntent);
		}

		// 通知を表示
		startForeground(111111, notificationBuilder.build());
	}	

	public void startUsagePolling() 
	{
		try 
		{
			// The Handler binds to the calling thread, here the main thread of onStartCommand; the
			// Timer only supplies ticks, starting at once and repeating every 700 ms.
			mainHandler = new Handler();

			// A poll left from an earlier start is stopped before the new one replaces it.
			if (pollTimer != null)
			{
				pollTimer.cancel();
			}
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
										//非同期化させたメイン処理
										if (hasUsageStats())
										{
											checkingPermission = false;

											if (pollTimer != null)
											{
												pollTimer.cancel();
												pollTimer = null;
											}

											//再起動
											Intent startintent = new Intent(getApplicationContext(), MainActivity.class);
											startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(startintent);

											// Only this path stops the service itself; the
											// write-settings path below cancels its timer but
											// leaves the service running.
											stopSelf();
										}								
									}
									catch(Exception e)
									{
										e.getStackTrace();
									}
								}
							});
					}
				}, 0, 700);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	public void startSystemPolling() 
	{
		try 
		{
			mainHandler = new Handler();

			// A poll left from an earlier start is stopped before the new one replaces it.
			if (pollTimer != null)
			{
				pollTimer.cancel();
			}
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
										if (canWriteSettings())
										{
											checkingPermission = false;

											if (pollTimer != null)
											{
												pollTimer.cancel();
												pollTimer = null;
											}

											//再起動
											Intent startintent = new Intent(getApplicationContext(), MainActivity.class);
											startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(startintent);
										}								
									}
									catch(Exception e)
									{
										e.getStackTrace();
									}
								}
							});
					}
				}, 0, 700);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Stops further ticks if the service is destroyed before a poll has seen the grant.
			if (pollTimer != null)
			{
				pollTimer.cancel();
				pollTimer = null;
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
}
