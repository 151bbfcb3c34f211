/*
 * Applies or clears a brightness boost, given as a level in the "enhance_strength" extra, and
 * records that level under the package name stored in "current_package_name". Both applyStrength
 * and restoreBrightness need MainEmptyActivity's window. So onStartCommand first checks for that
 * activity's instance; if there is none, it launches the activity and re-sends the same level to
 * itself after 100 ms, and keeps doing so until the instance exists. The first boost saves the
 * system brightness mode and value and sets "enhance_dousatyuu". Later boosts work from that saved
 * value, and restoreBrightness writes it back and clears the flag.
 */
package jp.gartenia.android.videoenhancerpro;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.widget.Toast;

public class NotifiSwitchService extends Service
{
	public SharedPreferences prefs = null;
	public ContentResolver contentResolver;
	public Window window;
	public int enhanceStrength = 0;
	public int targetBrightness;

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A missing extra yields 0, which takes the restore path below rather than a boost.
		enhanceStrength = intent.getIntExtra("enhance_strength", 0);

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
			// The retry carries enhanceStrength forward so the re-delivered start applies the same
			// level; it repeats every 100 ms for as long as the activity instance stays null.
			handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						//自分自身を呼び出し
						Intent intent = new Intent(getApplicationContext(), NotifiSwitchService.class); 
						intent.putExtra("enhance_strength", enhanceStrength);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startService(intent); 
					}
				}, 100);
		}
		else
		{
			// Prefs are loaded only on this path; applyStrength and restoreBrightness read the
			// prefs field and depend on it being assigned here first.
			prefs =	getSharedPreferences("app",MODE_MULTI_PROCESS); 

			try
			{
				if(enhanceStrength == 0)
				{
					restoreBrightness();

					SharedPreferences.Editor prefsEditor ;
					prefsEditor = prefs.edit();
					// The level is stored per app: the key is the package name saved in
					// current_package_name, or "test" when none is stored.
					prefsEditor.putInt(prefs.getString("current_package_name","test"), 0);
					prefsEditor.apply();
				}
				else
				{
					applyStrength(enhanceStrength);

					SharedPreferences.Editor prefsEditor ;
					prefsEditor = prefs.edit();
					prefsEditor.putInt(prefs.getString("current_package_name","test"), enhanceStrength);
					prefsEditor.apply();
				}
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			// The service stops after one pass, and START_NOT_STICKY keeps the system from
			// recreating it if it is killed.
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Any exception while looking up the instance counts as not ready, which sends onStartCommand
	 * down the launch-and-retry path.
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

	//輝度を変更
	public void applyStrength(int level)
	{
		try 
		{
			contentResolver = getContentResolver();
			window = MainEmptyActivity.getInstance().getWindow();

			//一番最初に、バックアップを取る　2回目以降は読み取れない
			try 
			{
				// The backup is taken only while no boost is active, because once the mode is
				// forced to manual and the brightness raised, the live values no longer show what
				// the user had.
				if(!prefs.getBoolean("enhance_dousatyuu", false)) 
				{	
					SharedPreferences.Editor prefsEditor ;
					prefsEditor = prefs.edit();
					prefsEditor.putInt("previous_brightness_mode",android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
																							 android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
					prefsEditor.putBoolean("enhance_dousatyuu",true);
					prefsEditor.apply();
					// Manual mode is set before SCREEN_BRIGHTNESS is read and written, so the
					// fixed value written below is the one the system uses.
					android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

					targetBrightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);

					prefsEditor = prefs.edit();
					prefsEditor.putInt("previous_brightness",targetBrightness);
					prefsEditor.apply();
				}
				else // 2回目以降
				{
					//輝度モードを手動に書き換え
					android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

					// 現在のディスプレイの輝度を取得する
					targetBrightness = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS);
				}
			} 
			catch (android.provider.Settings.SettingNotFoundException e) 
			{
				e.printStackTrace();
			}

			// Relative mode moves the saved brightness a quarter, half or three quarters of the
			// way to 255 using integer division; for a saved 100, (255-100)/4=38, so level 1 gives
			// 138, level 2 gives 100+77=177 and level 3 gives 100+38*3=214. A level outside 1 to 3
			// keeps the live value read above.
			if(prefs.getBoolean("relative", false))
			{	
				if(level == 1)
				{
					try
					{
						targetBrightness = prefs.getInt("previous_brightness",220)+((255-prefs.getInt("previous_brightness",220))/4);
					}
					catch(Exception e)
					{
						targetBrightness = 255;
						e.getStackTrace();
					}
					// The cap only bites when the saved value exceeds 255, where the negative step
					// still leaves it high; for example, 300 gives 300+(-45/4)=289, which is
					// clamped to 255.
					if(targetBrightness > 255)
					{
						targetBrightness = 255;
					}
				}
				else if(level == 2)
				{
					try
					{
						targetBrightness = prefs.getInt("previous_brightness",220)+((255-prefs.getInt("previous_brightness",220))/2);
					}
					catch(Exception e)
					{
						targetBrightness = 255;
						e.getStackTrace();
					}
					if(targetBrightness > 255)
					{
						targetBrightness = 255;
					}
				}
				else if(level == 3)
				{
					try
					{
						targetBrightness = prefs.getInt("previous_brightness",220)+(((255-prefs.getInt("previous_brightness",220))/4)*3);
					}
					catch(Exception e)
					{
						targetBrightness = 255;
						e.getStackTrace();
					}
					if(targetBrightness > 255)
					{
						targetBrightness = 255;
					}
				}
			}
			else
			{ 
				// Absolute mode is a floor. Levels 1 and 2 lift to 150 or 200 only when the saved
				// value is lower; otherwise the saved value is set. Level 3 always sets 255.
				if(level == 1)
				{
					if(prefs.getInt("previous_brightness",220) < 150)
					{
						targetBrightness = 150;
					}
					else
					{
						targetBrightness = prefs.getInt("previous_brightness",220);
					}
				}
				else if(level == 2)
				{
					if(prefs.getInt("previous_brightness",220) < 200)
					{
						targetBrightness = 200;
					}
					else
					{
						targetBrightness = prefs.getInt("previous_brightness",220);
					}
				}
				else if(level == 3)
				{
					targetBrightness = 255;
				}
			} 

			// The value is written both to the system setting and to the activity window, whose
			// screenBrightness takes a 0 to 1 fraction; 255 maps to 1.0 and 177 to about 0.69.
			android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, targetBrightness);

			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = (float)targetBrightness / 255;
			window.setAttributes(lp);

			// Notification pattern 3 suppresses the notification during a boost; when the pattern
			// is unset, it counts as 1.
			if(prefs.getInt("notifi_pattern",1) != 3)
			{
				// 通知を表示
				Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class); 
				startService(notifiIntent);
			}


			if(prefs.getBoolean("toast_message", false))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.te127), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	/**
	 * Puts back the saved mode and brightness and clears the active flag, so the next
	 * applyStrength takes a fresh backup. With no saved mode, the default 0 equals
	 * SCREEN_BRIGHTNESS_MODE_MANUAL, so manual mode is set.
	 */
	public void restoreBrightness()
	{
		try 
		{	
			contentResolver = getContentResolver();
			window = MainEmptyActivity.getInstance().getWindow();

			//元の輝度モードにセット
			if(prefs.getInt("previous_brightness_mode",0) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
			{
				android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			else if(prefs.getInt("previous_brightness_mode",0) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			{
				android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}

			//元の輝度にセット
			targetBrightness = prefs.getInt("previous_brightness", 220);
			// With no backup stored, 220 is written.
			android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, targetBrightness);  

			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = (float)targetBrightness / 255;
			window.setAttributes(lp);

			SharedPreferences.Editor prefsEditor ;
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("enhance_dousatyuu",false);
			prefsEditor.apply();

			// Pattern 1 keeps the notification after restoring, while patterns 2 and 3 remove it;
			// as a result, pattern 2 shows it only while a boost is active.
			if(prefs.getInt("notifi_pattern",1) == 1)
			{
				// 通知を表示
				Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class); 
				startService(notifiIntent);
			}
			else if(prefs.getInt("notifi_pattern",1) == 2 || prefs.getInt("notifi_pattern",1) == 3)
			{
				// 通知を停止
				Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class); 
				stopService(notifiIntent);
			}

			if(prefs.getBoolean("toast_message", false))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.te128), Toast.LENGTH_SHORT).show();
			}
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
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

}
