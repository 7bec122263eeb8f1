// Stand-in for the app's catalogue server (categories, tags, movie list, detail, media), update list and translate host, from data/catalog.json and data/dictionary.json.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
    static final Pattern MEDIA = Pattern.compile("/media/(\\d+)(?:-(\\d+))?\\.mp4");

    final JsonArray categories;
    final Map<Integer, Integer> parents = new HashMap<>();
    final JsonArray areas;
    final JsonArray languages;
    final Map<Integer, JsonObject> movies = new LinkedHashMap<>();
    final JsonObject dictionary;
    final List<JsonObject> releases = new ArrayList<>();
    final Map<String, byte[]> apks = new HashMap<>();

    Catalog(JsonObject data, JsonObject dictionary) throws IOException {
        this.categories = data.getAsJsonArray("category");
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            parents.put(c.get("id").getAsInt(), c.has("pid") ? c.get("pid").getAsInt() : -5);
        }
        this.areas = data.getAsJsonArray("area");
        this.languages = data.getAsJsonArray("language");
        for (JsonElement e : data.getAsJsonArray("movies"))
            movies.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        this.dictionary = dictionary;
        for (JsonElement e : data.getAsJsonArray("releases"))
            addRelease(e.getAsJsonObject().get("package_name").getAsString(), e.getAsJsonObject().get("version").getAsInt());
    }

    JsonObject categories() {
        JsonObject data = new JsonObject();
        data.add("category", categories.deepCopy());
        return Accounts.reply(0, "ok", data);
    }

    JsonObject tags() {
        JsonObject data = new JsonObject();
        data.add("area", areas.deepCopy());
        data.add("language", languages.deepCopy());
        return Accounts.reply(0, "ok", data);
    }

    /** Filters by category (a kind or its parent; "" or -5 = all), area, language, year, initials or title; pages by page and number. */
    JsonObject list(Map<String, String> q) {
        String category = q.getOrDefault("category", "");
        String letter = q.getOrDefault("letter", "").toUpperCase(Locale.ROOT);
        String title = q.getOrDefault("title", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : movies.values()) {
            int kind = m.get("category").getAsInt();
            if (!category.isEmpty() && !category.equals("-5") && !category.equals(String.valueOf(kind))
                    && !category.equals(String.valueOf(parents.get(kind))))
                continue;
            if (!matches(q, "area", m) || !matches(q, "language", m) || !matches(q, "year", m))
                continue;
            if (!m.get("title").getAsString().contains(title))
                continue;
            boolean initials = letter.isEmpty();
            for (JsonElement e : m.getAsJsonArray("letter"))
                initials |= e.getAsString().startsWith(letter);
            if (initials)
                hits.add(m);
        }
        int page = number(q.get("page"), 1);
        int size = number(q.get("number"), 20);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(hits.size(), page * size); i++) {
            JsonObject m = hits.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", m.get("id").getAsInt());
            item.addProperty("title", m.get("title").getAsString());
            item.addProperty("img", "/img/" + m.get("id").getAsInt() + ".png");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", hits.size());
        data.add("list", list);
        return Accounts.reply(0, "ok", data);
    }

    static boolean matches(Map<String, String> q, String key, JsonObject m) {
        String want = q.getOrDefault(key, "");
        return want.isEmpty() || want.equals(m.get(key).getAsString());
    }

    static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One movie: a single url, or a vurl list when it has episodes; img and urls relative to the media host. */
    JsonObject detail(String id) {
        JsonObject m = movies.get(number(id, -1));
        if (m == null)
            return null;
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"title", "language", "area", "year", "director", "actor", "content"})
            detail.addProperty(key, m.get(key).getAsString());
        detail.addProperty("img", "/img/" + m.get("id").getAsInt() + ".png");
        detail.addProperty("long", m.get("long").getAsInt());
        int episodes = m.get("episodes").getAsInt();
        if (episodes == 0) {
            detail.addProperty("url", "/media/" + m.get("id").getAsInt() + ".mp4");
        } else {
            JsonArray vurl = new JsonArray();
            for (int n = 1; n <= episodes; n++) {
                JsonObject u = new JsonObject();
                u.addProperty("url", "/media/" + m.get("id").getAsInt() + "-" + n + ".mp4");
                vurl.add(u);
            }
            detail.add("vurl", vurl);
        }
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        return Accounts.reply(0, "ok", data);
    }

    boolean isMedia(String path) {
        Matcher matcher = MEDIA.matcher(path);
        if (!matcher.matches())
            return false;
        JsonObject m = movies.get(number(matcher.group(1), -1));
        int episodes = m == null ? -1 : m.get("episodes").getAsInt();
        return matcher.group(2) == null ? episodes == 0 : number(matcher.group(2), 0) >= 1 && number(matcher.group(2), 0) <= episodes;
    }

    /** update.json: a top-level array, one entry per release, urls on the host that was asked. */
    synchronized JsonArray releases(String host) {
        JsonArray list = new JsonArray();
        for (JsonObject r : releases) {
            JsonObject item = new JsonObject();
            item.addProperty("package_name", r.get("package_name").getAsString());
            item.addProperty("version", r.get("version").getAsString());
            item.addProperty("url", host + r.get("path").getAsString());
            list.add(item);
        }
        return list;
    }

    /** Adds a release; its APK ships beside it as data/PACKAGE-VERSION.apk (made by aapt from a manifest with that versionCode). */
    synchronized void addRelease(String packageName, int versionCode) throws IOException {
        String file = packageName + "-" + versionCode + ".apk";
        try (InputStream in = Catalog.class.getResourceAsStream("data/" + file)) {
            if (in == null)
                throw new IllegalArgumentException("no data/" + file);
            apks.put("/apk/" + file, in.readAllBytes());
        }
        JsonObject r = new JsonObject();
        r.addProperty("package_name", packageName);
        r.addProperty("version", String.valueOf(versionCode));
        r.addProperty("path", "/apk/" + file);
        releases.add(r);
    }

    synchronized byte[] apk(String path) {
        return apks.get(path);
    }

    /**
     * The translate reply: [[[translated, source], …]], one segment per line of q, line ends kept.
     * A line is looked up whole in the dictionary for tl, else word by word (longest entry first);
     * what it lacks stays as it is.
     */
    JsonArray translate(String q, String tl) {
        JsonObject words = dictionary.has(tl) ? dictionary.getAsJsonObject(tl) : new JsonObject();
        JsonArray segments = new JsonArray();
        for (String line : q.split("(?<=\n)")) {
            String text = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            JsonArray segment = new JsonArray();
            segment.add(translateLine(text, words) + line.substring(text.length()));
            segment.add(line);
            segments.add(segment);
        }
        JsonArray reply = new JsonArray();
        reply.add(segments);
        return reply;
    }

    static String translateLine(String text, JsonObject words) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String best = null;
            for (String key : words.keySet())
                if (text.startsWith(key, i) && (best == null || key.length() > best.length()))
                    best = key;
            String piece = best == null ? text.substring(i, i + 1) : words.get(best).getAsString();
            if (best != null && out.length() > 0 && !piece.isEmpty()
                    && Character.isLetterOrDigit(out.charAt(out.length() - 1)) && Character.isLetterOrDigit(piece.charAt(0)))
                out.append(' ');
            out.append(piece);
            i += best == null ? 1 : best.length();
        }
        return out.toString();
    }
}
