package jp.gartenia.android.videoenhancerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.gc.materialdesign.views.LayoutRipple;

public class Review extends FragmentActivity
{
	public LayoutRipple laterButton = null;
	public LayoutRipple rateButton = null;
	public LottieAnimationView starAnimation;
	public TextView descriptionText;
	public SharedPreferences prefs = null;
	public SharedPreferences.Editor prefsEditor; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			//タイトルバーを非表示にします(このメソッドはsetContentView()より前に書く)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			//レイアウトをセット
			setContentView(R.layout.review);

			//プリファレンス呼び出し
			prefs = getSharedPreferences("app",MODE_MULTI_PROCESS); 

			laterButton = findViewById(R.id.button1);
			rateButton = findViewById(R.id.button2);

			LinearLayout layout1 = findViewById(R.id.layout1);
			LinearLayout layout2 = findViewById(R.id.layout2);

			starAnimation = findViewById(R.id.star);

			//説明テキストの変更
			descriptionText = findViewById(R.id.setsumei);	
			descriptionText.setText(getString(R.string.te603, getString(R.string.app_name))); 

			Handler handler = new Handler();
			// Starts the animation 1000 ms after onCreate; if playing fails, the animation is
			// simply left unplayed.
			handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						try
						{
							starAnimation.playAnimation();
						}
						catch(Exception e)
						{
							e.getStackTrace();
						}
					}
				}, 1000);

			//ボタンのスピードを設定
			laterButton.setRippleSpeed(120);
			rateButton.setRippleSpeed(120);

			//キャンセルボタンの動作を指定
			laterButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						prefsEditor = prefs.edit();
						// Declining also sets the flag, so the choice is recorded either way.
						prefsEditor.putBoolean("reviewzumi",true);
						prefsEditor.apply();
						finish();
					}
				});

			//OKボタンの動作を指定
			rateButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean("reviewzumi",true);
						prefsEditor.apply();

						//PlayStoreのURLを指定
						try
						{
							// If no app handles the market URI, startActivity throws; the
							// exception is caught and the screen still closes.
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						catch(Exception e)
						{
							e.getStackTrace();
						}

						finish();
					}
				});

		}
		catch(Exception e)
		{
			// A failure during setup leaves the screen as far as it got, so an early error can
			// leave the buttons without listeners.
			e.getStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		//戻るボタンを無効にする 
	}
}
