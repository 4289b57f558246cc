/*
 * Writes a small feed to a temporary file and reads it through a file URL, so RssReader is tested
 * without a network.
 */
package com.fentevia.lockscreen.app.saxrssreader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class RssReaderTest {
    @Test
    public void readsItemsWithUnescapedDescriptionsAndSkipsTheChannel() throws Exception {
        File file = File.createTempFile("feed", ".xml");
        file.deleteOnExit();
        // The first item pads its link with spaces and double-escapes its description, so one
        // level of unescaping leaves &amp;. The second gives its description as CDATA, which comes
        // back verbatim, and the title element is ignored.
        Files.write(file.toPath(), ("<rss><channel><link>http://blog/</link><description>Blog</description>"
                + "<item><title>1</title><link> http://blog/post/1 </link><description>a &amp;amp; &lt;img/&gt;</description></item>"
                + "<item><link>http://blog/post/2</link><description><![CDATA[<img src=\"2\"/>]]></description></item>"
                + "</channel></rss>").getBytes());

        ArrayList<RssItem> items = RssReader.read(file.toURI().toURL()).getRssItems();

        assertEquals(2, items.size());
        assertEquals("http://blog/post/1", items.get(0).getLink());
        assertEquals("a &amp; <img/>", items.get(0).getDescription());
        assertEquals("http://blog/post/2", items.get(1).getLink());
        assertEquals("<img src=\"2\"/>", items.get(1).getDescription());
    }
}
