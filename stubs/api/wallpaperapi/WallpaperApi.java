// Stand-in for the wallpaper web API that ApiUrls names, which can't be had here: a small HTTP server
// on this machine that answers the app's paths from a data file of its own (wallpapers.tsv beside
// this folder, or the file that the system property wallpaperapi.data names) and serves its images.
package wallpaperapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WallpaperApi {

    /** One line of the data file. */
    static class Wallpaper {
        String id, category, image, dimensions;
        int likes, downloads;
    }

    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final Path images;
    private final HttpServer server;
    private final String base;

    /** Reads the data and listens on 127.0.0.1 at the given port, 0 for any free one. */
    public WallpaperApi(int port) throws IOException {
        Path data = Paths.get(System.getProperty("wallpaperapi.data", "stubs/api/wallpapers.tsv"));
        images = data.resolveSibling("images");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Wallpaper w = new Wallpaper();
            w.id = f[0];
            w.category = f[1];
            w.image = f[2];
            w.dimensions = f[3];
            w.likes = Integer.parseInt(f[4]);
            w.downloads = Integer.parseInt(f[5]);
            wallpapers.add(w);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The stand-in's address for an API link, matched by the link's file name. */
    public String url(String link) {
        return base + link.substring(link.lastIndexOf('/') + 1);
    }

    public synchronized int likes(String id) {
        return find(id).likes;
    }

    public synchronized int downloads(String id) {
        return find(id).downloads;
    }

    public void stop() {
        server.stop(0);
    }

    private Wallpaper find(String id) {
        for (Wallpaper w : wallpapers) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.startsWith("/images/")) {
            Path file = images.resolve(path.substring("/images/".length())).normalize();
            if (file.startsWith(images) && Files.isRegularFile(file)) {
                reply(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        // newest first: the data file lists the oldest first
        List<Wallpaper> newest = new ArrayList<>(wallpapers);
        Collections.reverse(newest);
        String json;
        if (path.endsWith("categories_read_main.php")) {
            Map<String, Wallpaper> firstOfEach = new LinkedHashMap<>();
            for (Wallpaper w : wallpapers) {
                firstOfEach.putIfAbsent(w.category, w);
            }
            List<String> items = new ArrayList<>();
            for (Wallpaper w : firstOfEach.values()) {
                items.add("{\"name\":" + quote(w.category) + ",\"img_link\":" + quote(base + "images/" + w.image)
                        + ",\"page_link\":" + quote(base + "category_page.php") + "}");
            }
            json = "[" + String.join(",", items) + "]";
        } else if (path.endsWith("category_page.php")) {
            String category = param(query, "category");
            newest.removeIf(w -> !w.category.equals(category));
            json = items(newest);
        } else if (path.endsWith("_read_new.php")) {
            json = items(newest);
        } else if (path.endsWith("_read_popular.php")) {
            newest.sort(Comparator.comparingInt((Wallpaper w) -> w.likes).reversed());
            json = items(newest);
        } else if (path.endsWith("_read_random.php")) {
            Collections.shuffle(newest);
            json = items(newest);
        } else if (path.endsWith("_read_my_favourites.php")) {
            List<String> ids = Arrays.asList(param(query, "fav_ids").split(","));
            newest.removeIf(w -> !ids.contains(w.id));
            json = items(newest);
        } else if (path.endsWith("_like_increment.php") || path.endsWith("_download_increment.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Wallpaper w = find(param(body, "id"));
            if (w == null || !"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 400, "text/plain", "no such wallpaper".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.endsWith("_like_increment.php")) {
                w.likes++;
            } else {
                w.downloads++;
            }
            json = "{\"id\":" + quote(w.id) + "}";
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String items(List<Wallpaper> list) {
        List<String> items = new ArrayList<>();
        for (Wallpaper w : list) {
            String link = quote(base + "images/" + w.image);
            items.add("{\"id\":" + quote(w.id) + ",\"category\":" + quote(w.category) + ",\"link1\":" + link
                    + ",\"thumblink1\":" + link + ",\"dimensions\":" + quote(w.dimensions) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** A field of a query string or form body, decoded; "" when it is missing. */
    private static String param(String form, String name) {
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
