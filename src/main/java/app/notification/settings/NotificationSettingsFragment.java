/*
 * Shows and edits three stored notification settings kept in the SharedPreferences file "app": an
 * int "notifi_pattern" (1 to 3), an int "priority" (1 to 5) and a boolean "toast_message".
 * onCreateView opens the preferences and binds the views into fields, and setupViews paints the
 * stored values and attaches click handlers. Two nested DialogFragments let the user pick a
 * pattern or a priority. Each dialog writes the choice, rewrites the fragment's static summary
 * TextView directly, and then stops, restarts or leaves NotifiService depending on the pattern.
 * The dialogs reach the preferences and the summary views only through static fields, so the
 * fragment's onCreateView must have run before either dialog is built.
 */
package app.notification.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.gartenia.android.videoenhancerpro.R;
import jp.gartenia.android.videoenhancerpro.NotifiService;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * The fields are public, and the ones the nested dialogs need are static, because a static nested
 * class has no reference to an outer instance.
 */
public class NotificationSettingsFragment extends Fragment {
    /**
     * Assigned on every onCreateView and null before the first one, so getPrefs() and both dialogs
     * depend on a view having been created first.
     */
    public static SharedPreferences prefs;
    /**
     * Receives the over-scroll effect in onCreateView and is not touched again in this class.
     */
    public ScrollView scrollView;
    public LinearLayout notifiLayout;
    /**
     * Static so NotifiPatternDialogFragment can update the summary text after a choice; it holds
     * the view from the most recent onCreateView.
     */
    public static TextView notificationText;

    /**
     * Tapping this row opens PriorityDialogFragment.
     */
    public LinearLayout priorityLayout;
    /**
     * Static for the same reason as notificationText, and written by PriorityDialogFragment.
     */
    public static TextView priorityText;

    /**
     * The whole row is the tap target for the toast setting, and its handler also drives
     * toastSwitch and messageText.
     */
    public LinearLayout toastLayout;
    public Switch toastSwitch;
    public TextView messageText;

    /**
     * Replaced with a new Dialog each time NotifiPatternDialogFragment.onCreateDialog runs.
     */
    public static Dialog notifiPatternDialog;
    /**
     * Replaced with a new Dialog each time PriorityDialogFragment.onCreateDialog runs.
     */
    public static Dialog priorityDialog;

    /**
     * Used by the toast handler and by both dialogs, so all of them read and write the same
     * preferences object that onCreateView opened.
     */
    public static SharedPreferences getPrefs(){
        return prefs;
    }

    /**
     * Sets no arguments Bundle, so the fragment carries no state of its own beyond what it reads
     * from the preferences.
     */
    public static NotificationSettingsFragment newInstance(){
        return new NotificationSettingsFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment2, container, false);
        // getContext() is non-null here because onCreateView runs only while the fragment is
        // attached.
        prefs = getContext().getSharedPreferences("app", Context.MODE_MULTI_PROCESS);

        scrollView = v.findViewById(R.id.scrollview);
        // Adds the overscroll-decor library's bounce effect to the ScrollView.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        notifiLayout = v.findViewById(R.id.layout0);
        notificationText = v.findViewById(R.id.notification_text);

        priorityLayout = v.findViewById(R.id.layout1);
        priorityText = v.findViewById(R.id.priority_text);

        toastLayout = v.findViewById(R.id.layout3);
        toastSwitch = v.findViewById(R.id.onoff3);
        messageText = v.findViewById(R.id.message_text);

        // Must come after every findViewById above, because setupViews dereferences all of these
        // fields.
        setupViews();
        return v;
    }

    /** Shows the saved settings and wires up the option rows. */
    public void setupViews(){
        // The default of 1 means a fresh install shows te62. A stored value outside 1 to 3 matches
        // no branch, and the text keeps whatever the layout inflated. Each branch re-reads the
        // same key and gets the same value.
        if (prefs.getInt("notifi_pattern",1) == 1){
            notificationText.setText(getString(R.string.te62));
        }else if (prefs.getInt("notifi_pattern",1) == 2){
            notificationText.setText(getString(R.string.te63));
        }else if (prefs.getInt("notifi_pattern",1) == 3){
            notificationText.setText(getString(R.string.te64));
        }

        // Defaults to 5, so with no key stored the chain falls through to the last branch and
        // shows te70. Values outside 1 to 5 leave the inflated text.
        if (prefs.getInt("priority",5) == 1){
            priorityText.setText(getString(R.string.te66));
        }else if (prefs.getInt("priority",5) == 2){
            priorityText.setText(getString(R.string.te67));
        }else if (prefs.getInt("priority",5) == 3){
            priorityText.setText(getString(R.string.te68));
        }else if (prefs.getInt("priority",5) == 4){
            priorityText.setText(getString(R.string.te69));
        }else if (prefs.getInt("priority",5) == 5){
            priorityText.setText(getString(R.string.te70));
        }

        // The checked state, the text and the colour must match the toggle handler below, which
        // writes the same two states. Edit both places together.
        if (prefs.getBoolean("toast_message",true)){
            toastSwitch.setChecked(true);
            messageText.setText(getString(R.string.te0013));
            messageText.setTextColor(Color.parseColor("#fee902"));
        }else {
            toastSwitch.setChecked(false);
            messageText.setText(getString(R.string.te0014));
            messageText.setTextColor(Color.parseColor("#c1def5"));
        }

        // Shown through the activity's fragment manager under the tag "dialog". The priority row
        // uses the same tag.
        notifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new NotifiPatternDialogFragment().show(requireActivity().getSupportFragmentManager(), "dialog");

            }
        });

        // Opens the five-option priority picker. The summary text is refreshed by the dialog
        // itself, not when this fragment resumes.
        priorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PriorityDialogFragment().show(requireActivity().getSupportFragmentManager(), "dialog");

            }
        });

        toastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks the next state from the stored preference, not from toastSwitch. For
                // example, a stored true, or an absent key, leads to unchecking the switch and
                // writing false.
                if (getPrefs().getBoolean("toast_message", true)){
                    toastSwitch.setChecked(false);
                    messageText.setText(getString(R.string.te0014));
                    messageText.setTextColor(Color.parseColor("#c1def5"));
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background. Because of that, the next tap already reads the new value.
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.putBoolean("toast_message",false);
                    editor.apply();
                }else {
                    toastSwitch.setChecked(true);
                    messageText.setText(getString(R.string.te0013));
                    messageText.setTextColor(Color.parseColor("#fee902"));
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.putBoolean("toast_message",true);
                    editor.apply();
                }

            }
        });

    }

    /**
     * A static nested class, so the fragment manager can recreate it without an outer instance. It
     * reaches the outer fragment's state only through the static fields.
     */
    @SuppressLint("ValidFragment")
    public static class NotifiPatternDialogFragment extends DialogFragment {
        /**
         * Rebound every time onCreateDialog builds a new Dialog.
         */
        public LinearLayout option1Layout;
        public LinearLayout option2Layout;
        public LinearLayout option3Layout;
        public RadioButton option1Radio;
        public RadioButton option2Radio;
        public RadioButton option3Radio;
        public LinearLayout okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the dialog directly instead of returning a view from onCreateView. The
            // DialogFragment then shows and dismisses this Dialog.
            notifiPatternDialog = new Dialog(requireActivity());
            // Window.requestFeature must be called before setContentView, which adds the content,
            // so these window calls have to stay above it.
            notifiPatternDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            notifiPatternDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            notifiPatternDialog.setContentView(R.layout.dialog_notifi_pattern_select);
            // A transparent window background removes the default dialog frame, leaving only what
            // the layout draws.
            notifiPatternDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            option1Layout = notifiPatternDialog.findViewById(R.id.select1);
            option2Layout = notifiPatternDialog.findViewById(R.id.select2);
            option3Layout = notifiPatternDialog.findViewById(R.id.select3);
            option1Radio = notifiPatternDialog.findViewById(R.id.select1_img);
            option2Radio = notifiPatternDialog.findViewById(R.id.select2_img);
            option3Radio = notifiPatternDialog.findViewById(R.id.select3_img);
            okButton = notifiPatternDialog.findViewById(R.id.ok_button);

            // Checks the radio that matches the stored pattern. If the stored value is outside 1
            // to 3, all three stay as the layout set them.
            if (getPrefs().getInt("notifi_pattern",1) == 1){
                option1Radio.setChecked(true);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
            }else if (getPrefs().getInt("notifi_pattern",1) == 2){
                option1Radio.setChecked(false);
                option2Radio.setChecked(true);
                option3Radio.setChecked(false);
            }else if (getPrefs().getInt("notifi_pattern",1) == 3){
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(true);
            }

            // Saves pattern 1, updates the fragment's summary and restarts NotifiService.
            option1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(true);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(false);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("notifi_pattern", 1);
                        editor.apply();
                        notificationText.setText(getString(R.string.te62));
                        // Stopping first makes the next startService create a fresh service
                        // instead of only delivering another start to a running one.
                        requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    // dismiss() runs outside the try, so it is reached even when a step inside throws.
                    dismiss();
                }
            });

            // Pattern 2 always stops the service and starts it again only when "enhance_dousatyuu"
            // is true. Because that key defaults to false, an absent key leaves the service
            // stopped.
            option2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(true);
                        option3Radio.setChecked(false);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("notifi_pattern", 2);
                        editor.apply();
                        notificationText.setText(getString(R.string.te63));
                        requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        if (getPrefs().getBoolean("enhance_dousatyuu",false)){
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();

                }
            });

            // Pattern 3 stops NotifiService and does not start it again.
            option3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(true);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("notifi_pattern", 3);
                        editor.apply();
                        notificationText.setText(getString(R.string.te64));
                        requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();

                }
            });

            // Only closes the dialog. Tapping a row has already saved the choice and dismissed the
            // dialog.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                }
            });

            // Handed to DialogFragment, which shows it and ties it to this fragment's lifecycle.
            return notifiPatternDialog ;
        }
    }

    /**
     * Same structure as NotifiPatternDialogFragment, with five priority options. Whether the
     * service restarts depends on the stored pattern, not on the chosen priority.
     */
    @SuppressLint("ValidFragment")
    public static class PriorityDialogFragment extends DialogFragment {
        /**
         * Rebound each time onCreateDialog builds a new Dialog.
         */
        public LinearLayout option1Layout;
        public LinearLayout option2Layout;
        public LinearLayout option3Layout;
        public LinearLayout option4Layout;
        public LinearLayout option5Layout;
        public RadioButton option1Radio;
        public RadioButton option2Radio;
        public RadioButton option3Radio;
        public RadioButton option4Radio;
        public RadioButton option5Radio;
        public LinearLayout okButton;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built the same way as the pattern dialog, and stored in the static priorityDialog
            // field.
            priorityDialog = new Dialog(requireActivity());
            priorityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            priorityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // setContentView comes after the requestFeature call, as the window requires.
            priorityDialog.setContentView(R.layout.dialog_priority_select);
            priorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            option1Layout = priorityDialog.findViewById(R.id.select1);
            option2Layout = priorityDialog.findViewById(R.id.select2);
            option3Layout = priorityDialog.findViewById(R.id.select3);
            option4Layout = priorityDialog.findViewById(R.id.select4);
            option5Layout = priorityDialog.findViewById(R.id.select5);
            option1Radio = priorityDialog.findViewById(R.id.select1_img);
            option2Radio = priorityDialog.findViewById(R.id.select2_img);
            option3Radio = priorityDialog.findViewById(R.id.select3_img);
            option4Radio = priorityDialog.findViewById(R.id.select4_img);
            option5Radio = priorityDialog.findViewById(R.id.select5_img);
            okButton = priorityDialog.findViewById(R.id.ok_button);

            // Uses the same default of 5 as setupViews, so with no key stored the fifth radio is
            // the one checked.
            if (getPrefs().getInt("priority",5) == 1){
                option1Radio.setChecked(true);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                option4Radio.setChecked(false);
                option5Radio.setChecked(false);
            }else if (getPrefs().getInt("priority",5) == 2){
                option1Radio.setChecked(false);
                option2Radio.setChecked(true);
                option3Radio.setChecked(false);
                option4Radio.setChecked(false);
                option5Radio.setChecked(false);
            }else if (getPrefs().getInt("priority",5) == 3){
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(true);
                option4Radio.setChecked(false);
                option5Radio.setChecked(false);
            }else if (getPrefs().getInt("priority",5) == 4){
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                option4Radio.setChecked(true);
                option5Radio.setChecked(false);
            }else if (getPrefs().getInt("priority",5) == 5){
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                option4Radio.setChecked(false);
                option5Radio.setChecked(true);
            }

            // Saves priority 1, shows te66 and restarts NotifiService only under the condition
            // below.
            option1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(true);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(false);
                        option4Radio.setChecked(false);
                        option5Radio.setChecked(false);
                        // The new value is written before the restart check, and the check reads
                        // only "notifi_pattern" and "enhance_dousatyuu".
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("priority", 1);
                        editor.apply();
                        priorityText.setText(getString(R.string.te66));
                        // restart the notification service so it uses the new priority
                        if (getPrefs().getInt("notifi_pattern",1) == 1 ||
                                (getPrefs().getInt("notifi_pattern",1) == 2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();
                }
            });

            option2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(true);
                        option3Radio.setChecked(false);
                        option4Radio.setChecked(false);
                        option5Radio.setChecked(false);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("priority", 2);
                        editor.apply();
                        priorityText.setText(getString(R.string.te67));
                        // Restarts only when the pattern is 1, or when it is 2 and
                        // "enhance_dousatyuu" is true. For example, pattern 2 with the flag false
                        // evaluates to false || (true && false), which is false. Pattern 3 is also
                        // false. In both cases the service is left as it was.
                        if (getPrefs().getInt("notifi_pattern",1) == 1 ||
                                (getPrefs().getInt("notifi_pattern",1) == 2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }

                    dismiss();

                }
            });

            // Saves priority 3 and shows te68, with the same restart condition as the other
            // options.
            option3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(true);
                        option4Radio.setChecked(false);
                        option5Radio.setChecked(false);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("priority", 3);
                        editor.apply();
                        priorityText.setText(getString(R.string.te68));
                        if (getPrefs().getInt("notifi_pattern",1) == 1 ||
                                (getPrefs().getInt("notifi_pattern",1) == 2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();

                }
            });

            // Saves priority 4 and shows te69, with the same restart condition.
            option4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(false);
                        option4Radio.setChecked(true);
                        option5Radio.setChecked(false);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("priority", 4);
                        editor.apply();
                        priorityText.setText(getString(R.string.te69));
                        if (getPrefs().getInt("notifi_pattern",1) == 1 ||
                                (getPrefs().getInt("notifi_pattern",1) == 2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();

                }
            });

            // Saves priority 5, the default, and shows te70, with the same restart condition.
            option5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        option1Radio.setChecked(false);
                        option2Radio.setChecked(false);
                        option3Radio.setChecked(false);
                        option4Radio.setChecked(false);
                        option5Radio.setChecked(true);
                        SharedPreferences.Editor editor = getPrefs().edit();
                        editor.putInt("priority", 5);
                        editor.apply();
                        priorityText.setText(getString(R.string.te70));
                        if (getPrefs().getInt("notifi_pattern",1) == 1 ||
                                (getPrefs().getInt("notifi_pattern",1) == 2 && getPrefs().getBoolean("enhance_dousatyuu",false))){
                            requireActivity().stopService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                            requireActivity().startService(new Intent(requireActivity().getApplicationContext(),NotifiService.class));
                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    dismiss();
                }
            });

            // Only closes the dialog, because each row saves its choice and dismisses the dialog
            // itself.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                }
            });

            // Returned to DialogFragment, which shows it and handles dismissal.
            return priorityDialog ;
        }
    }

}
