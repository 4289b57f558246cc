/*
 * Runs one background sync that chooses a feed page from LockScreenService's static page counter
 * and reads it with RssReader. Each item's link and description become a post id and an image url.
 * Newly seen images go ahead of the stored ones, the table is rewritten with at most MAX rows, and
 * each kept image is queued for disk caching. The sync time, result, daily quota and page counter
 * are saved to default shared preferences; nothing is fetched once the quota reaches zero.
 */
package com.fentevia.lockscreen.app.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fentevia.lockscreen.app.DB.DAO;
import com.fentevia.lockscreen.app.DB.LockImage;
import com.fentevia.lockscreen.app.LockScreenService;
import com.fentevia.lockscreen.app.R;
import com.fentevia.lockscreen.app.saxrssreader.RssFeed;
import com.fentevia.lockscreen.app.saxrssreader.RssItem;
import com.fentevia.lockscreen.app.saxrssreader.RssReader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

public class AsyncURL extends AsyncTask<String, Void, Void> {

    /**
     * Caps the rows written back, so ids run from 0 to MAX-1.
     */
    public static final int MAX = 30;
    private final String sourceUrl = "http://feed.example";
    private Context context;


    private DAO dao;

    public AsyncURL(Context c) {
        this.context = c;
        this.dao = new DAO(this.context);
    }

    @Override
    protected Void doInBackground(String... strings) {
        // GET Image cache
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();



        String currentDay = LockScreenService.getCurrentDate("yyyy-MM-dd");
        String current = LockScreenService.getCurrentDate("yyyy-MM-dd HH:mm");
        editor.putString("last_sync_key", current);

        // The quota refills only once it has reached zero on a new day; for example, with
        // DAILY_USE at 0 and LAST_DAY holding yesterday, it is set back to QUOTA and today is
        // stored.
        if (LockScreenService.DAILY_USE == 0 && !currentDay.equals(LockScreenService.LAST_DAY)){
            LockScreenService.DAILY_USE = LockScreenService.QUOTA;
            LockScreenService.LAST_DAY = currentDay;
            editor.putInt("daily_use", LockScreenService.DAILY_USE);
            editor.putString("last_day", currentDay);
        }
        // A page counter at zero or below is reset to 278, so the fetch always has a page number.
        if (LockScreenService.MAX <= 0){
            LockScreenService.MAX = 278;
        }

        if (LockScreenService.DAILY_USE > 0) {
            String urlIn;
            // Page 1 is the feed root, and other pages use /page/N/rss; for example, a counter of
            // 5 gives sourceUrl + "/page/5/rss".
            if (LockScreenService.MAX == 1) {
                urlIn = sourceUrl + "/rss";
            } else {
                urlIn = sourceUrl + "/page/" + LockScreenService.MAX +  "/rss";
            }
            try {
                // This is applied at once so the in-progress status is saved before the network
                // read.
                editor.putString("last_sync_result", context.getString(R.string.sync_result_sync)).apply();

                URL url = new URL(urlIn);
                RssFeed feed = RssReader.read(url);
                LinkedList<LockImage> currentList = new LinkedList<LockImage>();
                LinkedList<LockImage> newList = new LinkedList<LockImage>();
                String lastId = "NO";

                dao.open();
                currentList.addAll(dao.getAll());
                // lastId stays "NO" when the table is empty, so the scan below covers the whole
                // page.
                if (currentList.size()!=0)
                    lastId = currentList.getFirst().getPost_id();
                ArrayList<RssItem> rssItems = feed.getRssItems();

                // Collect posts newer than the last stored one, then keep at most MAX links
                for (RssItem item : rssItems) {

                    String post = getPost(item.getLink());
                    String src = getSrc(item.getDescription());
                    // The scan stops at the first item whose post id matches the first stored row;
                    // items without an image tag are skipped but do not stop it.
                    if (post.equals(lastId)) {
                        break;
                    }
                    if (src!=null)
                    newList.add(new LockImage(-1, src, post));
                }
                // New items come first; for example, 5 new plus 28 stored gives 33, and the loop
                // below keeps 30, dropping the last 3 stored.
                newList.addAll(currentList);
                currentList = newList;
                dao.dropAll();
                int id = 0;
                for (LockImage item : currentList) {
                    if (id >= MAX)
                        break;
                    item.setId(id);
                    dao.insertImage(item);
                    imageLoader.loadImage(item.getSrc(), options, null);
                    id++;
                }
                // These counters change only when the rewrite finishes, so an exception leaves the
                // quota and the page counter unchanged.
                LockScreenService.COUNT = 0;
                LockScreenService.DAILY_USE--;
                LockScreenService.MAX--;

                editor.putInt("daily_use", LockScreenService.DAILY_USE);
                editor.putInt("max",LockScreenService.MAX);
                editor.putString("last_sync_result", context.getString(R.string.sync_result_success));

            } catch (Exception e) {
                editor.putString("last_sync_result", context.getString(R.string.sync_result_fail));
            } finally {
                // This runs on success and on failure, so the helper is closed and the sync time
                // and result are saved either way.
                dao.close();
                editor.apply();
            }
        }
        return null;
    }

    public String getSrc(String in) throws Exception {
        // Takes the text between the first `<img src="` and the first `"/>` after it. 10 is the
        // length of the opening marker, so `<img src="a.jpg"/>` gives a.jpg.
        int start = in.indexOf("<img src=\"");
        int end = in.indexOf("\"/>", start + 10);
        if (start != -1 && end!=-1)
            return in.substring(start + 10, end);
        else
            return null;
    }

    /**
     * Returns everything after the first "post/", so "site/post/123" gives "123"; a null link
     * throws inside the try and leaves "NO".
     */
    public String getPost(String in) throws Exception {
        String post = "NO";
        try {
            int start = in.indexOf("post/");
            start += 5;
            post = in.substring(start, in.length());
        } catch (Exception e) {

        }
        return post;
    }
}
