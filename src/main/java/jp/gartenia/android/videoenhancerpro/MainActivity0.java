/*
 * Routes a launch: if the starting intent carries a click_action extra, it opens the Play Store
 * listing whose id is that value; otherwise it starts MainActivity. In both cases the activity
 * finishes itself in onResume, and MyFirebaseMessagingService's notification tap opens it.
 */
package jp.gartenia.android.videoenhancerpro;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity0 extends AppCompatActivity {

    public String click_action = null;

    @Override
    public void onResume() {
        super.onResume();
        // 受け取ったIntentからデータを取り出す
        try {
            Intent intent = getIntent();
            click_action = intent.getStringExtra("click_action");
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        if(click_action != null) {
            try {
                Uri uri = Uri.parse("market://details?id="+click_action);
                Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        } else {
            Intent i_main = new Intent(MainActivity0.this, MainActivity.class);
            startActivity(i_main);
        }
        // Finishing here keeps this screen out of the back stack after either branch.
        finish();
    }

}
