/*
 * Holds the process-wide Application object in a static field that any code can reach through
 * getInstance. It also keeps the pro flag in memory and reads two settings from the default shared
 * preferences. Those settings are read again on each call, so a change made in the settings screen
 * applies to the next read.
 */
package renlalor.nathanhaze.com.renlalor;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class RenlalorApp extends Application {
    private static RenlalorApp instance;
    private Tracker mTracker;
    /**
     * Not persisted: it is false in each new process until setPro is called.
     */
    private boolean pro;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public static RenlalorApp getInstance() {
        return instance;
    }

    /**
     * Set by billing once it knows whether remove-ads is owned.
     */
    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public boolean getPro() {
        return pro;
    }

    /**
     * The settings' beta switch: clean through Glide.
     */
    public boolean getBeta() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("beta", false);
    }

    /**
     * The settings' JPEG quality, 0 to 100.
     */
    public int getSize() {
        // The preference is stored as text, so "50" parses to 50. A value that is not a number
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("size", "100"));
    }

    /**
     * Synchronized, so two threads asking at the same time still create only one tracker, which is
     * then reused.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracking_id));
        }
        return mTracker;
    }
}
