/*
 * Runs one real start the way the host does, with no local server, so the feed comes from whatever
 * the app's URL and the JVM proxy properties reach. It prints the stored rows, whether each image
 * is cached and the saved counters, and asserts nothing.
 */
package com.fentevia.lockscreen.app;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fentevia.lockscreen.app.DB.DAO;
import com.fentevia.lockscreen.app.DB.LockImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The host's part of a start: starts the service, waits for its sync and prints what it stored. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenExample {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes
        // only after the sync's background work that startCommand queued before it. get throws
        // TimeoutException after 60 seconds.
        FutureTask<Void> sync = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(sync);
        sync.get(60, TimeUnit.SECONDS);
        Thread.sleep(3000); // images are cached in the background

        DAO dao = new DAO(app);
        dao.open();
        for (LockImage link : dao.getAll())
            System.out.println(link.getId() + " post " + link.getPost_id() + " " + link.getState() + " " + link.getSrc()
                    + (DiskCacheUtils.findInCache(link.getSrc(), ImageLoader.getInstance().getDiskCache()) != null ? " cached" : " not cached"));
        dao.close();
        Map<String, ?> pref = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        // Keys that were never written print null.
        for (String key : new String[]{"last_sync_key", "last_sync_result", "daily_use", "max"})
            System.out.println(key + ": " + pref.get(key));
    }
}
