/*
 * Restarts MainEmptyService in the same way, and under the same two preference checks, as
 * StartupReceiver. It acts only when the broadcast is ACTION_MY_PACKAGE_REPLACED, which the system
 * sends to an app after its own package has been updated.
 */
package jp.gartenia.android.videoenhancerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
	
    public Context context;
   
    public SharedPreferences prefs=null;

	public UpdateBroadcastReceiver() {
        context = null;
        prefs=null;
	}
	

	@Override
	public void onReceive(Context context1, Intent intent) {
		
		try{
	        // Broadcasts with any other action, or with a null action, are ignored.
	        if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
	        	
	 	       context=context1;
			   
		       prefs = context.getSharedPreferences("app", Context.MODE_MULTI_PROCESS);  	
			   
		       // Nothing is started before the first-run flag is set, or while the "app_betsu"
		       // switch is off.
		       if(!(prefs.getBoolean("syokaikidou_kanryou",false))){return;}
		       
		       if(!(prefs.getBoolean("app_betsu",true))){return;}
		       
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				   Intent i=new Intent(context,MainEmptyService.class);
				   i.putExtra("from_update", true);
				   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   context.startForegroundService(i);
			   }else{
				   Intent i=new Intent(context,MainEmptyService.class);
				   i.putExtra("from_update", true);
				   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   context.startService(i);
			   }

	        }
		}catch(Exception e){e.getStackTrace();}

	}

}
