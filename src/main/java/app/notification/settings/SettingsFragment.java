/*
 * Runs a settings screen with two toggles, app_betsu and relative, both stored in the "app"
 * preferences and mirrored on a switch and a status label. onCreateView loads the preferences into
 * the static appPrefs, binds the views and lets setupControls show stored values and attach every
 * click listener. onResume re-reads app_betsu and starts AppCountTask, which counts the selected
 * packages off the UI thread, stores the count as selected_app and shows it. Turning app_betsu on
 * starts brightness, detection and sometimes notification services, and turning it off stops
 * detection and notification. first_hyoujityuu is true only while the fragment is resumed.
 */
package app.notification.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.gartenia.android.videoenhancerpro.AppListActivity;
import jp.gartenia.android.videoenhancerpro.ChangeBrightnessService;
import jp.gartenia.android.videoenhancerpro.DetectService;
import jp.gartenia.android.videoenhancerpro.NotifiService;
import jp.gartenia.android.videoenhancerpro.R;
import jp.gartenia.android.videoenhancerpro.RestoreBrightnessService;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingsFragment extends Fragment {

    public ScrollView scrollView;
    public ImageView expandIcon;
    public TextView descriptionText;
    public TextView selectedAppText;
    public TextView powerText;
    public LinearLayout perAppLayout;
    /**
     * Static, so it always points at the switch from the most recently created view, which the
     * listeners then update.
     */
    public static Switch perAppSwitch;
    public LinearLayout appListLayout;
    public LinearLayout helpLayout;
    public TextView relativeText;
    public LinearLayout relativeLayout;
    public static Switch relativeSwitch;

    /**
     * Static and assigned in onCreateView; getPrefs, the listeners and AppCountTask all read it,
     * so it is null until a view has been created.
     */
    public static SharedPreferences appPrefs;
    /**
     * Tracks whether descriptionText is shown; the expand icon flips it, starting from collapsed.
     */
    public boolean expanded = false;

    /**
     * Written by AppCountTask: reset in onPreExecute, raised in doInBackground and shown in
     * onPostExecute.
     */
    public int selectedAppCount = 0;
    public List<ResolveInfo> launcherActivities;
    public PackageManager packageManager;

    public static SharedPreferences getPrefs() {
        return appPrefs;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cleared on pause, so first_hyoujityuu is set only between this fragment's onResume
            // and onPause.
            SharedPreferences.Editor e = appPrefs.edit();
            e.putBoolean("first_hyoujityuu", false);
            e.apply();
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor e = appPrefs.edit();
            e.putBoolean("first_hyoujityuu", true);
            e.apply();
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        try {
            // Re-applied on every resume, so the switch and label match the stored app_betsu even
            // if it changed while the fragment was paused.
            if (appPrefs.getBoolean("app_betsu", false)) {
                perAppSwitch.setChecked(true);
                powerText.setText(getString(R.string.te0013));
                powerText.setTextColor(Color.parseColor("#fee902"));
            } else {
                perAppSwitch.setChecked(false);
                powerText.setText(getString(R.string.te0014));
                powerText.setTextColor(Color.parseColor("#c1def5"));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // A new task each time, because an AsyncTask instance can execute only once; the string
        // argument is not read.
        new AppCountTask().execute("Test");
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment1, container, false);

        // appPrefs must be set here, because setupControls and then onResume read it;
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process changed
        // it.
        appPrefs = getContext().getSharedPreferences("app", Context.MODE_MULTI_PROCESS);

        scrollView = rootView.findViewById(R.id.scrollview);
        // Adds an overscroll bounce effect to the scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        perAppLayout = rootView.findViewById(R.id.layout0);
        perAppSwitch = rootView.findViewById(R.id.onoff1);
        appListLayout = rootView.findViewById(R.id.layout1);
        helpLayout = rootView.findViewById(R.id.layout2);
        expandIcon = rootView.findViewById(R.id.expand);
        descriptionText = rootView.findViewById(R.id.setsumei);
        selectedAppText = rootView.findViewById(R.id.selected_app_text);
        powerText = rootView.findViewById(R.id.power_text);
        relativeLayout = rootView.findViewById(R.id.layout3);
        relativeText = rootView.findViewById(R.id.relative_text);
        relativeSwitch = rootView.findViewById(R.id.onoff3);

        // Needs every view field above bound first, because it dereferences each of them.
        setupControls();

        return rootView;
    }

    /**
     * Brings both switches and labels in line with the stored values, shows the cached app count
     * and attaches all click listeners; must run after the views are bound.
     */
    public void setupControls() {

        if (appPrefs.getBoolean("app_betsu", false)) {
            perAppSwitch.setChecked(true);
            powerText.setText(getString(R.string.te0013));
            powerText.setTextColor(Color.parseColor("#fee902"));
        } else {
            perAppSwitch.setChecked(false);
            powerText.setText(getString(R.string.te0014));
            powerText.setTextColor(Color.parseColor("#c1def5"));
        }


        // relative defaults to true and app_betsu to false, so with no stored values the first
        // shows on and the second off.
        if (appPrefs.getBoolean("relative", true)) {
            relativeSwitch.setChecked(true);
            relativeText.setText(getString(R.string.te0013));
            relativeText.setTextColor(Color.parseColor("#fee902"));
        } else {
            relativeSwitch.setChecked(false);
            relativeText.setText(getString(R.string.te0014));
            relativeText.setTextColor(Color.parseColor("#c1def5"));
        }


        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The whole row takes the click and flips relative; the new value is saved
                    // with apply before the switch and label change, and both keep te0013 and
                    // #fee902 for on, te0014 and #c1def5 for off.
                    if (!getPrefs().getBoolean("relative", true)) {
                        SharedPreferences.Editor e = getPrefs().edit();
                        e.putBoolean("relative", true);
                        e.apply();
                        relativeSwitch.setChecked(true);
                        relativeText.setText(getString(R.string.te0013));
                        relativeText.setTextColor(Color.parseColor("#fee902"));
                    } else {
                        SharedPreferences.Editor e = getPrefs().edit();
                        e.putBoolean("relative", false);
                        e.apply();
                        relativeSwitch.setChecked(false);
                        relativeText.setText(getString(R.string.te0014));
                        relativeText.setTextColor(Color.parseColor("#c1def5"));
                    }
                }catch (Exception e){e.getStackTrace();}
            }
        });




        // Shows the count cached by the last AppCountTask run, or 0 if none has run, e.g. 3
        // followed by the te0012 text; the task started in onResume then replaces it.
        selectedAppText.setText((appPrefs.getInt("selected_app",0) + getString(R.string.te0012)));

        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Each tap swaps the arrow icon and shows or hides descriptionText by the
                    // opposite of expanded.
                    if (!expanded) {
                        expanded = true;
                        expandIcon.setImageResource(R.drawable.up2_v);
                        descriptionText.setVisibility(View.VISIBLE);
                    } else {
                        expanded = false;
                        expandIcon.setImageResource(R.drawable.down2_v);
                        descriptionText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });


        perAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Turning on saves app_betsu and restyles the label before any service starts,
                    // so a failed start still leaves the preference and switch on.
                    if (!getPrefs().getBoolean("app_betsu", false)) {
                        SharedPreferences.Editor e = getPrefs().edit();
                        e.putBoolean("app_betsu", true);
                        e.apply();
                        perAppSwitch.setChecked(true);
                        powerText.setText(getString(R.string.te0013));
                        powerText.setTextColor(Color.parseColor("#fee902"));

                        try{
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(), ChangeBrightnessService.class));
                        }catch (Exception e2){e2.getStackTrace();}

                        try{
                            // The Handler uses the looper of the click's thread, so
                            // DetectService's start request goes out 100 ms after
                            // ChangeBrightnessService's.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    requireActivity().startService(new Intent(requireActivity().getApplicationContext(), DetectService.class));
                                }
                            }, 100);
                        }catch (Exception e2){e2.getStackTrace();}


                        // NotifiService starts when notifi_pattern is 1, its default, or when it
                        // is 2 and enhance_dousatyuu is true; for example pattern 2 with
                        // enhance_dousatyuu false, or pattern 3, leaves it unstarted.
                        if(getPrefs().getInt("notifi_pattern",1)==1 || (getPrefs().getInt("notifi_pattern",1)==2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(), NotifiService.class));}


                    } else {
                        // Turning off saves false, starts RestoreBrightnessService only when
                        // enhance_dousatyuu is set, then stops NotifiService and DetectService.
                        SharedPreferences.Editor e = getPrefs().edit();
                        e.putBoolean("app_betsu", false);
                        e.apply();
                        perAppSwitch.setChecked(false);
                        powerText.setText(getString(R.string.te0014));
                        powerText.setTextColor(Color.parseColor("#c1def5"));

                        try{
                            if(getPrefs().getBoolean("enhance_dousatyuu",false)) {
                                requireActivity().startService(new Intent(requireActivity().getApplicationContext(), RestoreBrightnessService.class));
                            }
                        }catch (Exception e2){e2.getStackTrace();}

                        requireActivity().stopService(new Intent(requireActivity().getApplicationContext(), NotifiService.class));
                        requireActivity().stopService(new Intent(requireActivity().getApplicationContext(), DetectService.class));

                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });


        appListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // アプリ一覧画面を表示
                    Intent intent = new Intent(requireActivity().getApplicationContext(), AppListActivity.class);
                    // Opens the app list in a new task without a transition animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });


        //heruplayout
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Shown through the activity's fragment manager under the tag "dialog".
                    new AutoSaveHelpDialog().show(requireActivity().getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });


    }


    /**
     * Static nested, so the fragment manager can recreate it without an enclosing
     * SettingsFragment; it shows a full-screen untitled help dialog that the OK row dismisses.
     */
    @SuppressLint("ValidFragment")
    public static class AutoSaveHelpDialog extends DialogFragment {

        public LinearLayout okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(requireActivity());
            // requestFeature has to come before setContentView, because Android throws once
            // content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_auto_save_setsumei);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            okButton = dialog.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return dialog;
        }
    }


    /**
     * Counts packages whose int entry in the preferences is present and nonzero, among the default
     * home app and each launcher-visible app; as an inner class it writes the fragment's
     * selectedAppCount and launcherActivities directly.
     */
    public class AppCountTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work: it fetches packageManager for the
            // launcher query and zeroes the count so repeated runs do not add up.
            packageManager = requireActivity().getPackageManager();
            selectedAppCount = 0;
        }

        @Override
        public String doInBackground(String... params) {

            // A package counts once, however many launcher entries it has.
            Set<String> countedPackages = new HashSet<>();
            // The default home app is checked on its own, since it need not declare a launcher
            // activity; if nothing resolves, the exception is caught and counting goes on with the
            // launcher list.
            try {
                PackageManager pm = requireActivity().getPackageManager();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = pm.resolveActivity(homeIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                String defaultHomePackage = resolveInfo.activityInfo.packageName;
                if (getPrefs().contains(defaultHomePackage)) {
                    // The key must exist and hold a nonzero int, so a stored 2 counts and a stored
                    // 0 does not; countedPackages.add also records the package so the launcher
                    // loop skips it.
                    if (getPrefs().getInt(defaultHomePackage, 0) != 0 && countedPackages.add(defaultHomePackage)) {
                        selectedAppCount += 1;
                    }
                }
            }catch (Exception e){e.getStackTrace();}


            try {
                final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherActivities = packageManager.queryIntentActivities(launcherIntent, 0);

                if (launcherActivities != null) {
                    // Example: a package with two launcher activities and value 1 is met twice,
                    // but add returns false the second time, so it adds 1 in total, or 0 if it was
                    // already counted as the home app.
                    for (ResolveInfo ri : launcherActivities) {
                        try {
                            String packagename = ri.activityInfo.packageName;
                            if (getPrefs().contains(packagename)) {

                                if (getPrefs().getInt(packagename, 0) != 0 && countedPackages.add(packagename)) {
                                    selectedAppCount += 1;
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // An OutOfMemoryError on one entry only requests garbage collection,
                            // and the loop goes on with the next entry.
                            System.gc();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }catch (Exception e){e.getStackTrace();}

            // The return value is ignored, because onPostExecute reads selectedAppCount instead.
            return "";
        }

        @Override
        public void onPostExecute(String value) {
            try {
                SharedPreferences.Editor e = getPrefs().edit();
                // Cached as selected_app so the next onCreateView can show the count at once,
                // before a new task finishes.
                e.putInt("selected_app",selectedAppCount);
                e.apply();

                selectedAppText.setText((selectedAppCount + getString(R.string.te0012)));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }



}
