/*
 * Restores the brightness mode and value saved before a boost and clears "enhance_dousatyuu",
 * running as a foreground service on Android 8.0 and later. Like the switch service, it needs
 * MainEmptyActivity's window. When no instance of that activity exists, it launches the activity
 * and restarts itself every 100 ms until one does. restoreBrightness writes the saved values to
 * both the system setting and the activity window, then stops the service. onDestroy posts the
 * foreground notification if the builder was never created.
 */
package jp.gartenia.android.videoenhancerpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class RestoreBrightnessService extends Service
{		
	public SharedPreferences prefs = null;
	public ContentResolver contentResolver;
	public Window window;
	public int savedBrightness;
	//ノーティフィケーションを登録する
	public NotificationManager notificationManager;
	//ノーティフィケーションチャンネルID用
	public String channelId = "my_channel_id_0111111";
	public NotificationCompat.Builder notificationBuilder;
	public Intent settingsIntent;

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{		
		//プリファレンス呼び出し
		prefs =	getSharedPreferences("app",MODE_MULTI_PROCESS); 

		// Going foreground happens on every start, including each retry while the service waits
		// for the activity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			startForegroundNotification();
		}

		if(!isActivityReady())
		{
			try
			{
				//メインアクティビティをonStartCommandから起動
				Intent newIntent = new Intent(getApplicationContext(), MainEmptyActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(newIntent);
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			//少し待ってから自分自身を再度呼び出す
			Handler handler = new Handler();
			// No extra is carried, so each retry simply repeats the whole restore.
			handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						//自分自身を呼び出し
						Intent intent = new Intent(getApplicationContext(), RestoreBrightnessService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent); 
					}
				}, 100);
		}
		else
		{
			restoreBrightness();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Any exception during the lookup counts as not ready.
	 */
	public final boolean isActivityReady()
	{
		try
		{
			return MainEmptyActivity.getInstance() != null;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public void startForegroundNotification() 
	{
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Oreo向け、Android8.0以上は追加が必要
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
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
			PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
			notificationBuilder.setContentIntent(resultIntent);
		}

		// 通知を表示
		startForeground(111111, notificationBuilder.build());
	}

	public void restoreBrightness()
	{
		try 
		{	
			contentResolver = getContentResolver();
			// If the instance has become null since the check, the exception is caught, and only
			// stopSelf follows.
			window = MainEmptyActivity.getInstance().getWindow();

			//元の輝度モードにセット
			if(prefs.getInt("previous_brightness_mode",0) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
			{
				// Any saved mode other than manual or automatic leaves the mode unchanged.
				android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			else if(prefs.getInt("previous_brightness_mode",0) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			{
				android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}

			//元の輝度にセット
			savedBrightness = prefs.getInt("previous_brightness", 220);
			// Without a saved backup, 220 is written.
			android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);  

			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// Window brightness takes a 0 to 1 fraction, so 220 becomes about 0.86.
			lp.screenBrightness = (float)savedBrightness / 255;
			window.setAttributes(lp);

			SharedPreferences.Editor prefsEditor ;
			prefsEditor = prefs.edit();
			// Clearing the flag makes the next boost take a new backup of the user's settings.
			prefsEditor.putBoolean("enhance_dousatyuu",false);
			prefsEditor.apply();

			if(prefs.getBoolean("toast_message", false))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.te128), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
		// The service stops whether or not the restore succeeded, so a failed restore is not
		// retried.
		stopSelf();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		try
		{
			// The builder is null only when startForegroundNotification never ran, which happens
			// below Android 8.0; in that case it is built and posted now.
			if (notificationBuilder == null)
			{
				startForegroundNotification();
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
