/*
 * Opens the URL's stream and lets one anonymous SAX handler collect text. The handler fills an
 * RssItem only between an item's start and end tags. The stream is closed even when parsing
 * throws, and any parse or I/O error reaches the caller.
 */
package com.fentevia.lockscreen.app.saxrssreader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS document with the platform's SAX parser. Each item element gives one RssItem; the
 * channel's own link and description give none.
 */
public class RssReader {

    public static RssFeed read(URL url) throws Exception {
        final RssFeed feed = new RssFeed();
        // For http URLs, openStream honours the JVM proxy properties, which the tests use to route
        // requests to a local server.
        InputStream stream = url.openStream();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(stream, new DefaultHandler() {
                private RssItem item;
                // SAX may hand an element's text over in several chunks.
                private StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Names are compared as qualified names without namespace handling, so a
                    // prefixed name such as atom:link does not match.
                    if (qName.equals("item"))
                        item = new RssItem();
                    // Clearing the buffer at every start tag means a leaf element's end tag sees
                    // only the text since its own start.
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (item == null)
                        return;
                    // A repeated link or description inside one item overwrites the earlier one.
                    // Only the link is trimmed, so description whitespace and unescaped markup
                    // come through as parsed.
                    if (qName.equals("link"))
                        item.link = text.toString().trim();
                    else if (qName.equals("description"))
                        item.description = text.toString();
                    else if (qName.equals("item")) {
                        feed.getRssItems().add(item);
                        item = null;
                    }
                }
            });
        } finally {
            stream.close();
        }
        return feed;
    }
}
