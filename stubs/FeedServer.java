// Stand-in for the blog's feed host, which cannot be reached here: RSS pages built from a posts file
// and, for each image, a small PNG of one colour taken from its name. The app reaches it through the
// JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
// Run: java stubs/FeedServer.java PORT POSTS_FILE, each line of POSTS_FILE being PAGE POST_ID IMAGE_NAME.
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FeedServer {
    private static final Pattern PAGE = Pattern.compile("/(?:page/(\\d+)/)?rss");

    public static void main(String[] args) throws Exception {
        List<String> posts = Files.readAllLines(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Matcher page = PAGE.matcher(path);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (path.startsWith("/img/")) {
                BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 32 * 32; i++)
                    image.setRGB(i % 32, i / 32, path.hashCode() & 0xFFFFFF);
                ImageIO.write(image, "png", body);
            } else if (page.matches()) {
                String number = page.group(1) == null ? "1" : page.group(1);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><link>" + host + "</link>");
                for (String line : posts) {
                    String[] post = line.trim().split("\\s+");
                    if (post.length == 3 && post[0].equals(number))
                        xml.append("<item><link>" + host + "/post/" + post[1] + "</link><description>&lt;img src=\""
                                + host + "/img/" + post[2] + "\"/&gt;</description></item>");
                }
                body.write(xml.append("</channel></rss>").toString().getBytes());
            }
            exchange.sendResponseHeaders(body.size() == 0 ? 404 : 200, body.size() == 0 ? -1 : body.size());
            body.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
    }
}
