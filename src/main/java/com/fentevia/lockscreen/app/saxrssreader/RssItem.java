/*
 * Fields are package-private so RssReader sets them directly; either one stays null when its item
 * lacks that element.
 */
package com.fentevia.lockscreen.app.saxrssreader;

/**
 * One feed item: the text of its link and of its description (unescaped HTML).
 */
public class RssItem {
    String link;
    String description;

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
