/*
 * Headless activity that opens the system notification settings screen for this app's channel id
 * my_channel_id_0111111 and finishes at once.
 */
package jp.gartenia.android.videoenhancerpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class NotifiSettingActivity100 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String targetChannelId = "my_channel_id_0111111"; // 対象となるchannel id
            Context context = this;
            openNotificationSettings(targetChannelId, context);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        finish();
    }

    /**
     * On Android O and later, a null channelId opens the app-wide notification settings and any
     * other value opens that channel's page, both for this package. Only Android P and later add
     * FLAG_ACTIVITY_NEW_TASK. Below O the intent gets no action, so startActivity throws and
     * onCreate's catch absorbs it before finish().
     */
    public void openNotificationSettings(String channelId, Context context){
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(channelId == null){
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }else{
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(channelId == null){
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }else{
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        context.startActivity(intent);
    }

}
