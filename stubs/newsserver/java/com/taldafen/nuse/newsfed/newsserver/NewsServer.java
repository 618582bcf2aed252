// Stand-in for the app's news server, which cannot be had here (see README.md): a small HTTP server
// over the articles in newsserver/articles.json. It filters, pages and counts them, and stores what
// users send.
package com.taldafen.nuse.newsfed.newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class NewsServer {

    static class Article {
        String Title, PublicationName, NewsURL, ImageURL, NewsGroupId, NewsDate, Country, Language, Category;
        List<String> Topics;
    }

    // The four tabs that the app always shows come first among the categories.
    private static final String[][] FIXED_SECTIONS = {
            {"country", "Country"}, {"world", "World"}, {"sports", "Sports"}, {"entertainment", "Entertainment"}};

    private final Gson gson = new Gson();
    private final List<Article> articles;
    private final Map<String, String> stored = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Serves on 127.0.0.1 at port, or at a free port when port is 0. */
    public NewsServer(int port) throws IOException {
        try (InputStream in = NewsServer.class.getResourceAsStream("/newsserver/articles.json")) {
            articles = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<List<Article>>() {}.getType());
        }
        articles.sort(Comparator.comparing((Article a) -> a.NewsDate).reversed());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("news server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (ex.getRequestMethod().equals("POST") && (path.equals("follow") || path.equals("notification"))) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String user = gson.fromJson(body, JsonObject.class).get("user_id").getAsString();
                stored.put(path + "/" + user, body);
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("follow") || path.equals("notification")) {
                String body = stored.get(path + "/" + q.get("user_id"));
                sendJson(ex, body == null ? 404 : 200, body == null ? "{}" : body);
            } else if (path.equals("news")) {
                sendJson(ex, 200, gson.toJson(news(q, base)));
            } else if (path.equals("trending")) {
                sendJson(ex, 200, gson.toJson(trending(q, base)));
            } else if (path.equals("categories")) {
                sendJson(ex, 200, gson.toJson(categories(q)));
            } else if (isKnownImage(path)) {
                try (InputStream in = NewsServer.class.getResourceAsStream("/newsserver/placeholder.png")) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            } else {
                sendJson(ex, 404, "{}");
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, "{}");
        }
    }

    private List<Map<String, Object>> news(Map<String, String> q, String base) {
        List<Map<String, Object>> result = new ArrayList<>();
        String text = q.getOrDefault("aSearchText", "").toLowerCase();
        boolean world = "true".equals(q.get("aWorldFlag"));
        for (Article a : articles) {
            if (!matches(q, "id", a.NewsGroupId) || !matches(q, "Language", a.Language) || !matches(q, "Category", a.Category)
                    || (!world && !matches(q, "Country", a.Country))
                    || !(a.Title.toLowerCase().contains(text) || a.Topics.stream().anyMatch(t -> t.contains(text)))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Title", a.Title);
            item.put("NewsScore", articles.stream().filter(o -> o.NewsGroupId.equals(a.NewsGroupId)).count());
            item.put("PublicationName", a.PublicationName);
            item.put("NewsAge", age(LocalDateTime.parse(a.NewsDate)));
            item.put("NewsURL", a.NewsURL);
            item.put("ImageURL", a.ImageURL == null ? null : base + a.ImageURL);
            item.put("NewsGroupId", a.NewsGroupId);
            item.put("NewsDate", a.NewsDate);
            result.add(item);
        }
        return page(result, q);
    }

    private Map<String, Object> trending(Map<String, String> q, String base) {
        Map<String, Integer> counts = new HashMap<>();
        for (Article a : articles) {
            if (matches(q, "Country", a.Country) && matches(q, "Language", a.Language)) {
                a.Topics.forEach(t -> counts.merge(t, 1, Integer::sum));
            }
        }
        List<Map<String, Object>> topics = new ArrayList<>();
        counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> topics.add(Map.of("topic", e.getKey(), "lQuery", "aSearchText=" + e.getKey(),
                        "lImageURL", base + "images/" + imageName(e.getKey()) + ".png")));
        Map<String, Object> result = header(q);
        result.put("topics", page(topics, q));
        return result;
    }

    private Map<String, Object> categories(Map<String, String> q) {
        List<Map<String, String>> list = new ArrayList<>();
        TreeSet<String> fixed = new TreeSet<>();
        for (String[] s : FIXED_SECTIONS) {
            list.add(Map.of("Category", s[0], "LocaleLabel", s[1]));
            fixed.add(s[0]);
        }
        TreeSet<String> others = new TreeSet<>();
        for (Article a : articles) {
            if (matches(q, "Language", a.Language) && !fixed.contains(a.Category)) {
                others.add(a.Category);
            }
        }
        for (String c : others) {
            list.add(Map.of("Category", c, "LocaleLabel", c.substring(0, 1).toUpperCase() + c.substring(1)));
        }
        Map<String, Object> result = header(q);
        result.put("AvailableCategories", list);
        return result;
    }

    private boolean isKnownImage(String path) {
        for (Article a : articles) {
            for (String t : a.Topics) {
                if (path.equals("images/" + imageName(t) + ".png")) {
                    return true;
                }
            }
            if (path.equals("icons/" + a.PublicationName.replace(".", "").replace(" ", "") + ".jpg")) {
                return true;
            }
        }
        return false;
    }

    private static String imageName(String topic) {
        return topic.trim().toLowerCase().replace(" ", "");
    }

    private static Map<String, Object> header(Map<String, String> q) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Language", q.get("Language"));
        result.put("Country", q.get("Country"));
        return result;
    }

    /** A missing or empty parameter does not filter. */
    private static boolean matches(Map<String, String> q, String key, String value) {
        String wanted = q.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), all.size());
        int rows = Integer.parseInt(q.getOrDefault("rows", "20"));
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + rows)));
    }

    static String age(LocalDateTime date) {
        Duration d = Duration.between(date, LocalDateTime.now());
        if (d.toDays() > 0) {
            return d.toDays() + (d.toDays() == 1 ? " day ago" : " days ago");
        }
        if (d.toHours() > 0) {
            return d.toHours() + (d.toHours() == 1 ? " hour ago" : " hours ago");
        }
        return Math.max(0, d.toMinutes()) + " minutes ago";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
