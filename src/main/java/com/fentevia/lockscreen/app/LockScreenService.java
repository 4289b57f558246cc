/*
 * Keeps the sync counters in public static fields that AsyncURL and the tests read and write
 * directly. Each start reloads three of them from the default preferences and then launches one
 * background sync. COUNT is never loaded here.
 */
package com.fentevia.lockscreen.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fentevia.lockscreen.app.connection.AsyncURL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's start: restores the sync counters that AsyncURL saves, then runs a sync.
 */
public class LockScreenService extends Service {
    // Syncs a day.
    public static final int QUOTA = 5;

    public static int DAILY_USE = 0;
    public static int MAX = 0;
    public static int COUNT = 0;
    public static String LAST_DAY = "";

    public static String getCurrentDate(String pattern) {
        // Locale.US keeps digits and names independent of the device locale, so a "yyyy-MM-dd"
        // date stored as last_day compares equal across starts.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each default is the field's current value, so with nothing saved the fields keep what
        // they already hold: 0 and "" when the class is first loaded.
        DAILY_USE = pref.getInt("daily_use", DAILY_USE);
        LAST_DAY = pref.getString("last_day", LAST_DAY);
        MAX = pref.getInt("max", MAX);
        new AsyncURL(this).execute();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
