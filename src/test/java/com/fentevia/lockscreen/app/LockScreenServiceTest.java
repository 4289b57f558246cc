/*
 * Runs the service as the host would, against feeds from an in-process HTTP server that the JVM
 * http proxy properties point the app's requests at. Each test saves the counters to preferences,
 * starts the service and waits for the background sync. It then checks stored rows, preferences
 * and the static counters. The assertions trace the paging rule: a sync fetches page MAX, page 1
 * being /rss and 0 wrapping to 278, and leaves MAX one below the page it fetched.
 */
package com.fentevia.lockscreen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fentevia.lockscreen.app.DB.DAO;
import com.fentevia.lockscreen.app.DB.LockImage;
import com.fentevia.lockscreen.app.connection.AsyncURL;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Syncs started as the host starts the app, against a feed served here through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    /**
     * This host is never resolved: the proxy setting sends every request for it to the local
     * server.
     */
    private static final String HOST = "http://feed.example";
    private final Map<String, String> pages = new HashMap<String, String>();
    private final String today = LockScreenService.getCurrentDate("yyyy-MM-dd");
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final DAO dao = new DAO(RuntimeEnvironment.getApplication());
    private HttpServer server;

    @Before
    public void serveFeed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any /img/ path answers with the bytes of "image". A path not put in pages gets 404
            // with no body, since a length of -1 means none.
            String body = path.startsWith("/img/") ? "image" : pages.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
            exchange.close();
        });
        server.start();
        // These properties are process-wide and stay set after a test; only the port changes from
        // test to test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // The static counters outlive a test, so they are zeroed before each one.
        LockScreenService.DAILY_USE = LockScreenService.MAX = 0;
        LockScreenService.LAST_DAY = "";
        dao.open();
    }

    @After
    public void stop() {
        dao.close();
        server.stop(0);
        // The ImageLoader singleton also outlives a test. Destroying it, when a sync initialised
        // it, lets the next sync initialise it again.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
    }

    /**
     * Builds one item whose description holds an escaped img tag, which SAX unescapes to <img
     * src="HOST/img/post"/>. With image false the description is plain text with no img tag.
     */
    private static String item(String post, boolean image) {
        return "<item><link>" + HOST + "/post/" + post + "</link><description>"
                + (image ? "&lt;img src=\"" + HOST + "/img/" + post + "\"/&gt;" : "text") + "</description></item>";
    }

    /** Saves the counters as the last sync left them, starts the service and waits for its sync. */
    private void start(int dailyUse, String lastDay, int max, String feedPath, String items) throws Exception {
        // commit writes synchronously, so onStartCommand reads these values and not earlier ones.
        pref.edit().putInt("daily_use", dailyUse).putString("last_day", lastDay).putInt("max", max).commit();
        // Only feedPath is served. Null items give a body that is not XML, which makes the parser
        // fail. The channel's own link checks that it is not read as an item.
        pages.put(feedPath, items == null ? "not xml" : "<rss><channel><link>" + HOST + "</link>" + items + "</channel></rss>");
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        // Waits as LockScreenExample does: the serial executor runs this empty task only after the
        // sync queued before it, with a 30-second limit.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void syncPutsNewPostsBeforeStoredOnesAndCachesImages() throws Exception {
        dao.insertImage(new LockImage(0, HOST + "/img/s1", "s1"));
        dao.insertImage(new LockImage(1, HOST + "/img/s2", "s2"));

        // Same day, daily_use 3, and max 1 means /rss is fetched. n2 has no img and is dropped, s1
        // is already stored, and n4, listed after s1, is not kept either. The new n1 and n3 go
        // before the stored rows, and ids are renumbered 0–3.
        start(3, today, 1, "/rss", item("n1", true) + item("n2", false) + item("n3", true)
                + item("s1", true) + item("n4", true));

        LinkedList<LockImage> links = dao.getAll();
        String[] posts = {"n1", "n3", "s1", "s2"};
        assertEquals(posts.length, links.size());
        for (int i = 0; i < posts.length; i++) {
            assertEquals(i, links.get(i).getId());
            assertEquals(posts[i], links.get(i).getPost_id());
            assertEquals(HOST + "/img/" + posts[i], links.get(i).getSrc());
        }
        // One sync spends one daily use (3 to 2) and lowers max from 1 to 0.
        assertEquals("synced", pref.getString("last_sync_result", null));
        assertEquals(2, pref.getInt("daily_use", 0));
        assertEquals(0, pref.getInt("max", -1));
        File cached = null;
        // Images are cached in the background, so this polls for up to 100 × 100 ms.
        for (int i = 0; i < 100 && cached == null; i++, Thread.sleep(100))
            cached = DiskCacheUtils.findInCache(HOST + "/img/n1", ImageLoader.getInstance().getDiskCache());
        assertNotNull(cached);
    }

    @Test
    public void newDayRefillsQuotaPage0WrapsTo278AndThirtyAreKept() throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 32; i++)
            items.append(item("p" + i, true));

        // A last_day before today counts as a new day: the quota refills to QUOTA and this sync
        // spends one, leaving 4, and last_day becomes today. max 0 wraps to page 278 and MAX ends
        // at 277. Of the 32 items, only the first 30 in feed order are kept.
        start(0, "2000-01-01", 0, "/page/278/rss", items.toString());

        assertEquals(30, dao.counter());
        assertEquals("p29", dao.getAll().getLast().getPost_id());
        assertEquals(LockScreenService.QUOTA - 1, LockScreenService.DAILY_USE);
        assertEquals(today, pref.getString("last_day", null));
        assertEquals(277, LockScreenService.MAX);
    }

    @Test
    public void spentQuotaOnTheSameDayFetchesNothing() throws Exception {
        // Same day with no daily uses left: nothing is fetched, no result is written and MAX stays
        // 5, even though a feed is served at /page/5/rss.
        start(0, today, 5, "/page/5/rss", item("a", true));

        assertNull(pref.getString("last_sync_result", null));
        assertEquals(5, LockScreenService.MAX);
    }

    @Test
    public void missingOrBadFeedRecordsFailAndKeepsCounters() throws Exception {
        // max 7 makes the sync request /page/7/rss, which is not served, so the 404 is recorded as
        // a failure.
        start(2, today, 7, "/page/8/rss", item("a", true));
        assertEquals("sync failed", pref.getString("last_sync_result", null));

        // A body that is not XML fails the same way. Neither failure spends a daily use, changes
        // MAX or stores rows.
        start(2, today, 7, "/page/7/rss", null);
        assertEquals("sync failed", pref.getString("last_sync_result", null));
        assertEquals(2, LockScreenService.DAILY_USE);
        assertEquals(7, LockScreenService.MAX);
        assertEquals(0, dao.counter());
    }

    @Test
    public void getSrcAndGetPostCutTheirMarkers() throws Exception {
        // Built only to call its string helpers; it is never executed here.
        AsyncURL sync = new AsyncURL(RuntimeEnvironment.getApplication());
        // getSrc returns the text between <img src=" and the next double quote, even after other
        // quoted attributes; with single quotes it finds nothing and gives null.
        assertEquals("a.jpg", sync.getSrc("x<img src=\"a.jpg\"/>y"));
        assertEquals("a.jpg", sync.getSrc("<br class=\"c\"/><img src=\"a.jpg\"/>"));
        assertNull(sync.getSrc("<img src='a.jpg'>"));
        assertEquals("123/x", sync.getPost("http://h/post/123/x"));
        assertEquals("://h/p/1", sync.getPost("http://h/p/1"));
        // A null link gives "NO" rather than throwing.
        assertEquals("NO", sync.getPost(null));
    }
}
