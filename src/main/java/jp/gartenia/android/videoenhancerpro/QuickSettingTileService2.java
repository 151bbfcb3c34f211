/*
 * A Quick Settings tile that shows and toggles the "app_betsu" flag in the shared "app"
 * preferences. refreshTile reads the flag and marks the tile active or inactive, and the added and
 * listening callbacks call it so the tile follows changes made elsewhere. A click turns the
 * feature off through disableEnhance, or on through enableEnhance when usage-stats access is
 * granted; without that access, a toast is shown instead. After either branch, it reopens
 * MainActivity if "main_hyoujityuu" is set, restarts the widget service and redraws the tile.
 */
package jp.gartenia.android.videoenhancerpro;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

// クイック設定画面にタイルを追加(Android 7.0移行対応)
@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingTileService2 extends TileService 
{
	/**
	 * onClick reads this field without loading it, so it relies on an earlier refreshTile, which
	 * onStartListening supplies while the panel is open.
	 */
	public SharedPreferences prefs = null;

	//アプリ利用統計情報へのアクセス権があるかをチェック
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	public boolean hasUsageStats() 
	{
		android.app.AppOpsManager appOps = (android.app.AppOpsManager) getSystemService(APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow( 
			android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName()); 
		return mode == android.app.AppOpsManager.MODE_ALLOWED; 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
			// Performs the same tile sync as refreshTile, then stops the service; when getQsTile
			// returns null, nothing is changed.
			final Tile tile = getQsTile();
			if (tile != null) 
			{
				//プリファレンス呼び出し
				prefs =	getSharedPreferences("app",MODE_MULTI_PROCESS);

				if(prefs.getBoolean("app_betsu",false))
				{
					tile.setState(Tile.STATE_ACTIVE);
				}
				else
				{
					tile.setState(Tile.STATE_INACTIVE);
				}
				tile.updateTile();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}

		stopSelf();
		return START_STICKY;
	}

	@Override
	public void onTileAdded() 
	{
		refreshTile();
	}

	@Override
	public void onTileRemoved() 
	{
	}

	@Override
	public void onStartListening() 
	{
		refreshTile();
	}

	@Override
	public void onStopListening()
	{
		refreshTile();
	}

	public void refreshTile()
	{
		try
		{
			final Tile tile = getQsTile();
			if (tile != null) 
			{
				//プリファレンス呼び出し
				prefs =	getSharedPreferences("app",MODE_MULTI_PROCESS);

				if(prefs.getBoolean("app_betsu",false))
				{
					tile.setState(Tile.STATE_ACTIVE);
				}
				else
				{
					tile.setState(Tile.STATE_INACTIVE);
				}
				tile.updateTile();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	@Override
	public void onClick()
	{
		try
		{
			final Tile tile = getQsTile();
			if (tile != null) 
			{
				// An unset flag counts as off, as the tile shows it.
				if(prefs.getBoolean("app_betsu",false))
				{
					//STOP
					disableEnhance();
				}
				else
				{
					//START

					//アプリ利用統計情報へのアクセス権限がない場合は、ユーザーに要求する
					if(!hasUsageStats())
					{
						//表示
						Toast.makeText(getApplicationContext(), getString(R.string.te200000), Toast.LENGTH_LONG).show(); //要求する
					}
					else
					{
						enableEnhance();
					}
				}

				// This runs after either branch, including when enabling was refused, so
				// MainActivity reopens whenever "main_hyoujityuu" is true.
				try
				{
					if(prefs.getBoolean("main_hyoujityuu", false))
					{
						Intent startintent = new Intent(getApplicationContext(), MainActivity.class);
						startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startintent);								
					}
				}
				catch(Exception e)
				{
					e.getStackTrace();
				}

				//ウィジェット更新
				try
				{
					Intent updateIntent = new Intent(getApplicationContext(), WidgetService2.class); 
					startService(updateIntent);
				}
				catch(Exception e)
				{
					e.getStackTrace();
				}

				// The tile is redrawn from the stored flag, so a refused enable leaves it
				// inactive.
				refreshTile();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	public void enableEnhance()
	{
		//有効化
		try
		{
			Intent stopIntent = new Intent(getApplicationContext(), MainEmptyService.class); 
			stopService(stopIntent);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}

		try
		{
			Toast.makeText(getApplicationContext(), getString(R.string.te200001), Toast.LENGTH_LONG).show();

			SharedPreferences.Editor prefsEditor ;
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("app_betsu",true);
			prefsEditor.apply();

			try
			{
				Intent changeBrightnessIntent = new Intent(getApplicationContext(), ChangeBrightnessService.class); 
				startService(changeBrightnessIntent);
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			try
			{
				// DetectService is started from a main-thread Handler 100 ms later, after this
				// method has already returned.
				Handler h = new Handler();
				//呼び出しを遅らせる
				h.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Intent mDetectService = new Intent(getApplicationContext(), DetectService.class); 
							startService(mDetectService);
						}
					}, 100);  //遅延時間を指定
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			try
			{
				//ノーティフィケーションの表示
				if(prefs.getInt("notifi_pattern",1) == 1 || (prefs.getInt("notifi_pattern",1) == 2 && prefs.getBoolean("enhance_dousatyuu",false)))
				{
					// The notification starts for pattern 1, or for pattern 2 only when
					// enhance_dousatyuu shows a boost already active; pattern 3 never starts it
					// here.
					Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class); 
					startService(notifiIntent);
				}
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	public void disableEnhance()
	{
		//停止処理
		try
		{
			Toast.makeText(getApplicationContext(), getString(R.string.te200002), Toast.LENGTH_LONG).show();

			SharedPreferences.Editor prefsEditor ;
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("app_betsu",false);
			prefsEditor.apply();

			try
			{
				//Brightnessを元に戻す
				if(prefs.getBoolean("enhance_dousatyuu",false))
				{
					// The restore runs only when enhance_dousatyuu shows that a backup was saved;
					// RestoreBrightnessService clears that flag itself.
					Intent restoreIntent = new Intent(getApplicationContext(), RestoreBrightnessService.class); 
					startService(restoreIntent);
				}
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			try
			{
				//ノーティフィケーション停止
				Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class); 
				stopService(notifiIntent);
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}

			try
			{
				//アプリ監視サービス停止
				Intent mDetectService = new Intent(getApplicationContext(), DetectService.class); 
				stopService(mDetectService);
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
	}
}
