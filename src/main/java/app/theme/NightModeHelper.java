/*
 * Keeps an activity's theme in step with the "nightmode" preference. applyNightModeTheme records
 * the stored flag in the shared MyApp.state and sets the matching theme. restartIfNightModeChanged
 * compares that recorded flag with the stored preference and relaunches the activity on mismatch,
 * so it relies on applyNightModeTheme having run first.
 */
package app.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvotra.pddrucd.MyApp;
import com.cyvotra.pddrucd.R;

public class NightModeHelper {
    public static short[] emptyShortsA = {};
    public static short[] emptyShortsB = {};
    public static short[] emptyShortsC = {};
    public static char[] emptyCharsD = {};

    // Restarts the activity when the stored night mode preference differs from the applied one.
    public static boolean restartIfNightModeChanged(Activity activity) {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as false, matching the default light mode.
        if (MyApp.state.nightMode != sharedPreferences.getBoolean("nightmode", false)) {
            // Launching the same class and finishing this instance recreates the activity; true
            // tells the caller this one is ending.
            activity.startActivity(new Intent(activity, activity.getClass()));
            activity.finish();
            return true;
        }
        return false;
    }

    public static void applyNightModeTheme(Activity activity) {
        if (activity != null) {
            // With readAgain false, defaults are written only once, so values the user has already
            // chosen are kept.
            androidx.preference.PreferenceManager.setDefaultValues(activity, R.xml.pref_general, false);
            androidx.preference.PreferenceManager.setDefaultValues(activity, R.xml.pref_ref, false);
            androidx.preference.PreferenceManager.setDefaultValues(activity, R.xml.pref_text, false);
            SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
            MyApp.state.nightMode = sharedPreferences.getBoolean("nightmode", false);
            // False picks the light theme, true the night theme.
            int resId = !MyApp.state.nightMode ?
                    R.style.AppTheme_NoActionBar : R.style.AppNightTheme_NoActionBar;
            activity.setTheme(resId);
        }
    }
}
