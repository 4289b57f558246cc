/*
 * The list is handed out itself, not a copy, which is how RssReader adds items through
 * getRssItems.
 */
package com.fentevia.lockscreen.app.saxrssreader;

import java.util.ArrayList;

/**
 * A read feed: its items in document order.
 */
public class RssFeed {
    private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
