/*
 * Shows the home app and every launcher activity in a list where tapping a row cycles its strength
 * 0, 1, 2, 3 and back to 0. Each strength is stored in the shared preferences file "app" under the
 * package name, and "selected_app" tracks how many apps are nonzero. onCreate starts ListLoadTask,
 * which builds items in the background with apps of nonzero stored strength ahead of the rest and
 * installs a new ItemAdapter in the static adapter field; onPostExecute attaches it to the list. A
 * CloseDialogReceiver finishes the activity on system-dialog close broadcasts, and onDestroy
 * releases the static adapter and the receiver.
 */
package jp.gartenia.android.videoenhancerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.list.data.model.AppItem;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListActivity extends AppCompatActivity
{
    public CloseDialogReceiver closeReceiver = null;
    public SharedPreferences prefs = null;

    public List<AppItem> items = null;
    public ListView appList = null;
    public Drawable homeIcon = null;
    public ProgressBarCircularIndeterminate progressBar = null;
    public List<ResolveInfo> launcherActivities;
    public TextView emptyText;
    public PackageManager packageManager;

    /**
     * Static so row click listeners can reach the current adapter through getAdapter(); set from
     * the background task and cleared in onDestroy.
     */
    public static ItemAdapter adapter;
    public static ItemAdapter setAdapter(ItemAdapter i){adapter=i;return adapter;}
    public static ItemAdapter getAdapter(){return adapter;}

    /**
     * Passing 0 for both animations makes the activity close without a transition, whether the
     * back image or the receiver triggers it.
     */
    public void finish(){super.finish();overridePendingTransition(0,0);}
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Same file name and mode as the adapter and App_short use, so strengths and flags written
        // here are visible to them.
        prefs = this.getSharedPreferences("app", MODE_MULTI_PROCESS);
        setContentView(R.layout.app_list_activity);

        backButton = findViewById(R.id.back_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppListActivity.this.finish();
            }
        });

        appList = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar1);
        emptyText = this.findViewById(R.id.text1);
        packageManager = this.getPackageManager();
        // Loading runs off the main thread; the list stays empty behind the progress bar until
        // onPostExecute.
        new ListLoadTask().execute("Test");

        try {
            // Any failure to register is swallowed, leaving the activity without the
            // close-on-broadcast behavior.
            closeReceiver = new CloseDialogReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeReceiver, intentFilter);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    public void onDestroy(){super.onDestroy();
        // The adapter holds this activity, so the static field lets go of it when its list closes.
        if (appList != null && appList.getAdapter() == adapter) {
            setAdapter(null);
        }
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // registration in onCreate failed; the catch absorbs that.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }}
    public void onResume(){super.onResume();try {
        // Clears the "main_activity_hyoujityuu" flag each time this screen comes to the front.
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("main_activity_hyoujityuu", false);
        e.apply();
    } catch (Exception e) {
        e.getStackTrace();
    }}
    public void onStop(){super.onStop();}

    /**
     * Counts apps loaded with a nonzero stored strength; during loading it is also the index just
     * past the selected block at the front of items.
     */
    public int selectedCount = 0;
    /**
     * Inner class, so getString and items refer to the enclosing activity; its own prefs come from
     * the context it is given, the same "app" file.
     */
    public class ItemAdapter extends ArrayAdapter<AppItem> {
        public Context context;
        public SharedPreferences prefs = null;

        public ItemAdapter(Context context, List<AppItem> items) {
            super(context, 0, items);
            this.context = context;
            this.prefs = context.getSharedPreferences("app", MODE_MULTI_PROCESS);

            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        public class ViewHolder {
            public RelativeLayout container;
            public ImageView icon;
            public TextView name;
            public TextView enhanceText;
        }

        public LayoutInflater inflater = null;
        /**
         * Reassigned on every getView call; it only points at the holder of the row currently
         * being bound.
         */
        public ViewHolder holder;
        public View getView(final int position, View convertView,ViewGroup parent)
        {
            try {
                //高速かつコンパクトなView保持構造体
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_layout2, parent, false);
                    holder = new ViewHolder();
                    holder.container = convertView.findViewById(R.id.set);
                    holder.icon = convertView.findViewById(R.id.image);
                    holder.name = convertView.findViewById(R.id.text10);
                    holder.enhanceText = convertView.findViewById(R.id.enhance_text);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final AppItem item = this.getItem(position);

                holder.icon.setImageDrawable(item.icon);
                holder.name.setText(item.label);
                // Strength 0 shows no text; 1 to 3 map to their string resources.
                if (item.strength == 0)
                    holder.enhanceText.setText("");
                else if (item.strength == 1)
                    holder.enhanceText.setText(getString(R.string.enhance_strength1));
                else if (item.strength == 2)
                    holder.enhanceText.setText(getString(R.string.enhance_strength2));
                else if (item.strength == 3)
                    holder.enhanceText.setText(getString(R.string.enhance_strength3));

                // A new listener is attached on each bind, capturing this position and item.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Advances strength one step: 0 to 1 raises "selected_app" by one, 3 to 0
                        // lowers it, and the middle steps leave it unchanged. The new value is
                        // saved under the package name before the AppItem in items is updated.
                        if(item.strength == 0) {
                            SharedPreferences.Editor e = prefs.edit();
                            e.putInt(item.packageName, 1);
                            e.putInt("selected_app", prefs.getInt("selected_app", 0) + 1);
                            e.apply();
                            AppItem it = items.get(position);
                            it.toStrength1();
                            items.set(position, it);
                        } else if (item.strength == 1) {
                            SharedPreferences.Editor e = prefs.edit();
                            e.putInt(item.packageName, 2);
                            e.apply();
                            AppItem it = items.get(position);
                            it.toStrength2();
                            items.set(position, it);
                        } else if (item.strength == 2) {
                            SharedPreferences.Editor e = prefs.edit();
                            e.putInt(item.packageName, 3);
                            e.apply();
                            AppItem it = items.get(position);
                            it.toStrength3();
                            items.set(position, it);
                        } else if (item.strength == 3) {
                            SharedPreferences.Editor e = prefs.edit();
                            e.putInt(item.packageName, 0);
                            e.putInt("selected_app", prefs.getInt("selected_app", 0) - 1);
                            e.apply();
                            AppItem it = items.get(position);
                            it.toStrength0();
                            items.set(position, it);
                        }
                        // Goes through the static adapter to redraw the rows with the new strength
                        // text.
                        AppListActivity.getAdapter().notifyDataSetChanged();
                    }
                });
            }catch(Exception e2){e2.getStackTrace();}
            return convertView;
        }
    }

    public ApplicationInfo homeApp;
    public class ListLoadTask extends AsyncTask<String, Integer, String>{
        @Override
        public void onPreExecute(){
            // Runs on the main thread before loading, so a reload starts counting from zero.
            selectedCount = 0;
        }
        @Override
        public String doInBackground(String... arg){

            items = new ArrayList<>();
            try {
                PackageManager pm = AppListActivity.this.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // If no home activity resolves, the resulting exception lands in the outer catch
                // and no home row is added.
                String homePkg = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
                try {
                    homeApp = pm.getApplicationInfo(homePkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    homeApp = null;
                }
                // Falls back to "(unknown)" when the home package's info can't be found.
                final String homeLabel = (String) ((homeApp != null) ? pm.getApplicationLabel(homeApp) : "(unknown)");

                homeIcon = null;
                homeIcon = AppListActivity.this.getPackageManager().getApplicationIcon(homePkg);
                // A package seen for the first time gets 0 stored so later loads find the key;
                // with a nonzero value the home row goes to index 0, ahead of everything.
                if (!prefs.contains(homePkg)) {
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt(homePkg, 0);
                    e.apply();
                    items.add(new AppItem(homeIcon, homeLabel, 0, homePkg));
                } else {
                    if (prefs.getInt(homePkg, 0) != 0) {
                        selectedCount++;
                        items.add(0, new AppItem(homeIcon, homeLabel, prefs.getInt(homePkg, 0), homePkg));
                    } else {
                        items.add(new AppItem(homeIcon, homeLabel, 0, homePkg));
                    }
                }
            }catch (Exception e){e.getStackTrace();}

            final Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // Uses the packageManager field set in onCreate before the task started.
            launcherActivities = packageManager.queryIntentActivities(i, 0);
            try {
                // Sorted by display label, so both the selected block and the rest come out in
                // label order; a failed sort keeps the query order.
                Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(packageManager));
            } catch (Exception e) {
                e.getStackTrace();
            }
            if (launcherActivities != null) {
                for (ResolveInfo launcherActivity : launcherActivities) {
                    try {
                        // A package with several launcher activities gets a row for each, all
                        // reading and writing one preference key.
                        String pkg = launcherActivity.activityInfo.packageName;
                        homeIcon = null;
                        homeIcon = launcherActivity.loadIcon(packageManager);
                        if (!prefs.contains(pkg)) {
                            SharedPreferences.Editor e = prefs.edit();
                            e.putInt(pkg, 0);
                            e.apply();
                            items.add(new AppItem(homeIcon, (String) launcherActivity.loadLabel(packageManager), 0, pkg));
                        } else {
                            // Selected apps are inserted at selectedCount - 1, the end of the
                            // selected block. Example: home unselected, then A at 2, B at 0, C at
                            // 1 gives A, home, B after B, and A, C, home, B once C is inserted at
                            // index 1.
                            if (prefs.getInt(pkg, 0) != 0) {
                                selectedCount++;
                                items.add(selectedCount - 1, new AppItem(homeIcon, (String) launcherActivity.loadLabel(packageManager), prefs.getInt(pkg, 0), pkg));
                            } else {
                                items.add(new AppItem(homeIcon, (String) launcherActivity.loadLabel(packageManager), 0, pkg));
                            }
                        }
                    } catch(OutOfMemoryError e){System.gc();} catch(Exception e){e.getStackTrace();}
                }
            }
            // The adapter is built here on the background thread but only attached to the ListView
            // in onPostExecute, on the main thread.
            setAdapter(new ItemAdapter(getApplicationContext(), items));
            return "";
        }

        @Override
        public void onPostExecute(String str){
            try {
                SharedPreferences.Editor e = prefs.edit();
                // Overwrites "selected_app" with the count found while loading, bringing it back
                // in line with the stored strengths.
                e.putInt("selected_app", selectedCount);
                e.apply();

                progressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                // Pulls the adapter from the static field set at the end of doInBackground.
                appList.setAdapter(getAdapter());
            }catch (Exception e3){e3.getStackTrace();}
        }
    }
    public ImageView backButton;
    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS, so that broadcast finishes this
     * activity.
     */
    public class CloseDialogReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppListActivity.this.finish();
        }
    }
}
