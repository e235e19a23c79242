/*
 * Stand-in for the YouTube Data API v3 (search.list and videos.list) and for the search
 * suggestion service, for runs on this machine, where neither can be reached. It is a small HTTP
 * server on 127.0.0.1 (an ephemeral port) that answers from a catalogue of videos it is given,
 * computing every answer from that catalogue: filtering, ordering and nextPageToken paging. The
 * app reaches it through utils.ServiceUrls: set the System property "deeb.youtube.root" to
 * rootUrl() and "deeb.suggest.url" to suggestUrl(). API keys sent by the app are ignored.
 *
 * Catalogue: a JSON array of videos, each
 *   {"id", "title", "channelTitle", "publishedAt" (RFC 3339), "duration" (ISO 8601, e.g. PT4M13S),
 *    "thumbnail" (url)}                                        -- required
 *   {"channelId", "description", "categoryId", "topicIds": [..], "regions": [..],
 *    "viewCount": n, "localizations": {"de": {"title", "description"}, ..}} -- optional
 *
 * Endpoints (GET only):
 *   /youtube/v3/search  part, q, type, topicId, videoCategoryId, order, maxResults, pageToken
 *   /youtube/v3/videos  part, id | chart=mostPopular (regionCode, videoCategoryId), maxResults,
 *                       pageToken
 *   /complete/search    q  -> plain JSON array of matching titles
 */
package com.hd.deebplayer.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class YouTubeStandInServer {

    private static final String SEARCH_PATH = "/youtube/v3/search";
    private static final String VIDEOS_PATH = "/youtube/v3/videos";
    private static final String SUGGEST_PATH = "/complete/search";

    /** The API's default page size for search.list and videos.list. */
    private static final int DEFAULT_MAX_RESULTS = 5;
    /** The API's largest page size. */
    private static final int MAX_MAX_RESULTS = 50;
    /** The suggestion service answers at most this many titles. */
    private static final int MAX_SUGGESTIONS = 10;

    /** Page tokens are "p" followed by the offset of the page's first item. */
    private static final Pattern PAGE_TOKEN = Pattern.compile("p(\\d{1,9})");
    /** ISO 8601 durations as contentDetails.duration gives them, e.g. PT4M13S, PT1H2M3S, P1DT2H. */
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?!$)(\\d+Y)?(\\d+M)?(\\d+W)?(\\d+D)?(T(?=\\d)(\\d+H)?(\\d+M)?(\\d+S)?)?");

    private static final Set<String> VIDEO_PARTS =
            new HashSet<>(Arrays.asList("id", "snippet", "contentDetails", "localizations"));
    private static final Set<String> SEARCH_PARTS = new HashSet<>(Arrays.asList("id", "snippet"));

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final List<Entry> mCatalogue;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;

    /** One video of the catalogue, as read from its JSON (Gson fills the fields). */
    private static class Entry {
        String id;
        String title;
        String channelTitle;
        String channelId;
        String description;
        String publishedAt;
        String duration;
        String thumbnail;
        List<String> topicIds;
        String categoryId;
        List<String> regions;
        Long viewCount;
        Map<String, Map<String, String>> localizations;

        /** publishedAt parsed, for ordering by date. */
        transient Instant published;
        /** Position in the catalogue, for the default order and to break ties. */
        transient int index;
    }

    private YouTubeStandInServer(List<Entry> catalogue) throws IOException {
        mCatalogue = catalogue;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "youtube-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
    }

    /**
     * Reads the catalogue file (UTF-8 JSON array) and starts answering on 127.0.0.1.
     *
     * @throws IllegalArgumentException when the catalogue is not a valid array of videos
     */
    public static YouTubeStandInServer start(File catalogueJson) throws IOException {
        return start(new String(Files.readAllBytes(catalogueJson.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Starts a server over a catalogue given as JSON text (a JSON array of videos).
     *
     * @throws IllegalArgumentException when the catalogue is not a valid array of videos
     */
    public static YouTubeStandInServer start(String catalogueJson) throws IOException {
        YouTubeStandInServer server = new YouTubeStandInServer(parseCatalogue(catalogueJson));
        server.mServer.start();
        return server;
    }

    /** The port the server listens on. */
    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Value for the "deeb.youtube.root" property: "http://127.0.0.1:port/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Value for the "deeb.suggest.url" property; the encoded text is appended to it. */
    public String suggestUrl() {
        return "http://127.0.0.1:" + port() + SUGGEST_PATH + "?q=";
    }

    /** Stops listening at once and ends the worker threads. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // ---------------------------------------------------------------- catalogue

    private static List<Entry> parseCatalogue(String json) {
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Catalogue is not valid JSON: " + e.getMessage(), e);
        }
        if (!root.isJsonArray()) {
            throw new IllegalArgumentException("Catalogue must be a JSON array of videos");
        }
        List<Entry> entries = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (JsonElement element : root.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("Catalogue item " + entries.size() + " is not an object");
            }
            Entry entry = GSON.fromJson(element, Entry.class);
            String where = "Catalogue item " + entries.size();
            require(entry.id, where, "id");
            require(entry.title, where, "title");
            require(entry.channelTitle, where, "channelTitle");
            require(entry.publishedAt, where, "publishedAt");
            require(entry.duration, where, "duration");
            require(entry.thumbnail, where, "thumbnail");
            if (!ids.add(entry.id)) {
                throw new IllegalArgumentException(where + ": duplicate id " + entry.id);
            }
            try {
                entry.published = OffsetDateTime.parse(entry.publishedAt).toInstant();
            } catch (DateTimeParseException e) {
                throw new IllegalArgumentException(where + ": publishedAt is not RFC 3339: " + entry.publishedAt);
            }
            if (!ISO_DURATION.matcher(entry.duration).matches()) {
                throw new IllegalArgumentException(where + ": duration is not ISO 8601: " + entry.duration);
            }
            if (entry.channelId == null) entry.channelId = "";
            if (entry.description == null) entry.description = "";
            if (entry.categoryId == null) entry.categoryId = "";
            if (entry.topicIds == null) entry.topicIds = Collections.emptyList();
            if (entry.regions == null) entry.regions = Collections.emptyList();
            if (entry.viewCount == null) entry.viewCount = 0L;
            entry.index = entries.size();
            entries.add(entry);
        }
        return Collections.unmodifiableList(entries);
    }

    private static void require(String value, String where, String field) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(where + ": missing \"" + field + "\"");
        }
    }

    // ---------------------------------------------------------------- dispatch

    /** Thrown by the handlers to answer with a Google-style JSON error. */
    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean known = SEARCH_PATH.equals(path) || VIDEOS_PATH.equals(path) || SUGGEST_PATH.equals(path);
            if (!known) {
                throw new ApiError(404, "notFound", "Not Found: " + path);
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, "httpMethodNotAllowed", "Method not allowed: " + exchange.getRequestMethod());
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonElement answer;
            if (SEARCH_PATH.equals(path)) {
                answer = search(params);
            } else if (VIDEOS_PATH.equals(path)) {
                answer = videos(params);
            } else {
                answer = suggest(params);
            }
            send(exchange, 200, answer);
        } catch (ApiError e) {
            send(exchange, e.code, error(e.code, e.reason, e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, error(500, "backendError", String.valueOf(e)));
        }
    }

    /**
     * Decodes a raw query string; "+" and %XX are decoded as UTF-8, the first value of a name wins
     * and a name without "=" has the empty value.
     */
    private static Map<String, String> parseQuery(String rawQuery) throws ApiError {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new ApiError(400, "badRequest", "Malformed query: " + pair);
            }
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static JsonObject error(int code, String reason, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return root;
    }

    // ---------------------------------------------------------------- search.list

    private JsonObject search(Map<String, String> params) throws ApiError {
        Set<String> parts = parts(params, SEARCH_PARTS);
        String type = params.get("type");
        String videoCategoryId = params.get("videoCategoryId");
        boolean videoType = false;
        if (!isEmpty(type)) {
            for (String t : type.split(",")) {
                if ("video".equals(t.trim())) videoType = true;
            }
        }
        // As the real API: a category filter is only allowed when searching for videos alone.
        if (!isEmpty(videoCategoryId) && !"video".equals(type)) {
            throw new ApiError(400, "invalidSearchFilter",
                    "videoCategoryId needs the type parameter set to video");
        }

        List<Entry> matches = new ArrayList<>();
        // The catalogue holds only videos, so a type list without "video" finds nothing.
        if (isEmpty(type) || videoType) {
            String[] words = splitWords(params.get("q"));
            String topicId = params.get("topicId");
            for (Entry entry : mCatalogue) {
                if (!containsAllWords(entry.title, words)) continue;
                if (!isEmpty(topicId) && !entry.topicIds.contains(topicId)) continue;
                if (!isEmpty(videoCategoryId) && !videoCategoryId.equals(entry.categoryId)) continue;
                matches.add(entry);
            }
        }
        if ("date".equals(params.get("order"))) {
            // Newest first; equal times keep catalogue order.
            Collections.sort(matches, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    int byDate = b.published.compareTo(a.published);
                    return byDate != 0 ? byDate : Integer.compare(a.index, b.index);
                }
            });
        }

        int maxResults = maxResults(params, 0);
        int offset = offset(params);
        List<Entry> page = page(matches, offset, maxResults);

        JsonArray items = new JsonArray();
        for (Entry entry : page) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", entry.id);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.addProperty("etag", etag("search", entry.id));
            item.add("id", id);
            if (parts.contains("snippet")) {
                item.add("snippet", snippet(entry, false));
            }
            items.add(item);
        }

        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#searchListResponse");
        response.addProperty("etag", etag("searchList", new TreeMap<>(params).toString(), String.valueOf(matches.size())));
        addPaging(response, matches.size(), offset, maxResults);
        response.add("items", items);
        return response;
    }

    // ---------------------------------------------------------------- videos.list

    private JsonObject videos(Map<String, String> params) throws ApiError {
        Set<String> parts = parts(params, VIDEO_PARTS);
        String idParam = params.get("id");
        String chart = params.get("chart");
        boolean byId = idParam != null;
        boolean byChart = chart != null;
        if (byId == byChart) {
            throw new ApiError(400, "missingRequiredParameter",
                    "Exactly one of the filters id and chart must be given");
        }

        List<Entry> matches = new ArrayList<>();
        int offset = 0;
        int maxResults;
        if (byId) {
            // The listed videos in the order asked; unknown ids are left out, as the API does.
            Map<String, Entry> byKey = new LinkedHashMap<>();
            for (Entry entry : mCatalogue) byKey.put(entry.id, entry);
            Set<String> seen = new LinkedHashSet<>();
            for (String id : idParam.split(",")) {
                Entry entry = byKey.get(id.trim());
                if (entry != null && seen.add(entry.id)) matches.add(entry);
            }
            maxResults = matches.size();
        } else {
            if (!"mostPopular".equals(chart)) {
                throw new ApiError(400, "invalidChart", "Unknown chart: " + chart);
            }
            // An empty or missing region (a device without a mobile network sends "") means any
            // region.
            String regionCode = params.get("regionCode");
            String videoCategoryId = params.get("videoCategoryId");
            for (Entry entry : mCatalogue) {
                if (!isEmpty(regionCode) && !containsIgnoreCase(entry.regions, regionCode)) continue;
                if (!isEmpty(videoCategoryId) && !videoCategoryId.equals(entry.categoryId)) continue;
                matches.add(entry);
            }
            // Most viewed first; equal counts keep catalogue order.
            Collections.sort(matches, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    int byViews = Long.compare(b.viewCount, a.viewCount);
                    return byViews != 0 ? byViews : Integer.compare(a.index, b.index);
                }
            });
            maxResults = maxResults(params, 1);
            offset = offset(params);
        }

        List<Entry> page = byId ? matches : page(matches, offset, maxResults);
        JsonArray items = new JsonArray();
        for (Entry entry : page) {
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("etag", etag("video", entry.id, parts.toString()));
            item.addProperty("id", entry.id);
            if (parts.contains("snippet")) {
                item.add("snippet", snippet(entry, true));
            }
            if (parts.contains("contentDetails")) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.addProperty("duration", entry.duration);
                item.add("contentDetails", contentDetails);
            }
            // Like the API, a video without localizations has no localizations field.
            if (parts.contains("localizations") && entry.localizations != null
                    && !entry.localizations.isEmpty()) {
                item.add("localizations", GSON.toJsonTree(entry.localizations));
            }
            items.add(item);
        }

        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#videoListResponse");
        response.addProperty("etag", etag("videoList", new TreeMap<>(params).toString(), String.valueOf(matches.size())));
        if (byId) {
            addPaging(response, matches.size(), 0, matches.size());
        } else {
            addPaging(response, matches.size(), offset, maxResults);
        }
        response.add("items", items);
        return response;
    }

    // ---------------------------------------------------------------- suggestions

    /**
     * The titles containing the text (case-insensitive), catalogue order, without repeats, at
     * most MAX_SUGGESTIONS. An empty text gets an empty array.
     */
    private JsonArray suggest(Map<String, String> params) {
        String q = params.get("q");
        JsonArray answer = new JsonArray();
        if (isEmpty(q) || q.trim().isEmpty()) {
            return answer;
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        Set<String> titles = new LinkedHashSet<>();
        for (Entry entry : mCatalogue) {
            if (titles.size() >= MAX_SUGGESTIONS) break;
            if (entry.title.toLowerCase(Locale.ROOT).contains(needle)) {
                titles.add(entry.title);
            }
        }
        for (String title : titles) answer.add(title);
        return answer;
    }

    // ---------------------------------------------------------------- pieces

    /**
     * The snippet of search results and, with categoryId, of videos. publishedAt is written in UTC
     * with seconds ("2020-01-09T12:00:00Z"), the form the client library's DateTime parses.
     */
    private static JsonObject snippet(Entry entry, boolean forVideo) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", DateTimeFormatter.ISO_INSTANT.format(entry.published));
        snippet.addProperty("channelId", entry.channelId);
        snippet.addProperty("title", entry.title);
        snippet.addProperty("description", entry.description);
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(entry.thumbnail, 120, 90));
        thumbnails.add("medium", thumbnail(entry.thumbnail, 320, 180));
        thumbnails.add("high", thumbnail(entry.thumbnail, 480, 360));
        snippet.add("thumbnails", thumbnails);
        snippet.addProperty("channelTitle", entry.channelTitle);
        if (forVideo) {
            snippet.addProperty("categoryId", entry.categoryId);
        }
        snippet.addProperty("liveBroadcastContent", "none");
        return snippet;
    }

    private static JsonObject thumbnail(String url, long width, long height) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", url);
        thumbnail.addProperty("width", width);
        thumbnail.addProperty("height", height);
        return thumbnail;
    }

    /**
     * The parts asked for. part is required and every name in it must be known, as in the API.
     */
    private static Set<String> parts(Map<String, String> params, Set<String> known) throws ApiError {
        String part = params.get("part");
        if (isEmpty(part)) {
            throw new ApiError(400, "required", "Required parameter: part");
        }
        Set<String> parts = new LinkedHashSet<>();
        for (String p : part.split(",")) {
            String name = p.trim();
            if (!known.contains(name)) {
                throw new ApiError(400, "unknownPart", "Unknown part: " + name);
            }
            parts.add(name);
        }
        return parts;
    }

    private static int maxResults(Map<String, String> params, int min) throws ApiError {
        String value = params.get("maxResults");
        if (isEmpty(value)) {
            return DEFAULT_MAX_RESULTS;
        }
        try {
            int max = Integer.parseInt(value);
            if (max >= min && max <= MAX_MAX_RESULTS) {
                return max;
            }
        } catch (NumberFormatException e) {
            // Answered below.
        }
        throw new ApiError(400, "invalidValue",
                "maxResults must be between " + min + " and " + MAX_MAX_RESULTS + ": " + value);
    }

    private static int offset(Map<String, String> params) throws ApiError {
        String token = params.get("pageToken");
        if (isEmpty(token)) {
            return 0;
        }
        if (!PAGE_TOKEN.matcher(token).matches()) {
            throw new ApiError(400, "invalidPageToken", "Invalid page token: " + token);
        }
        return Integer.parseInt(token.substring(1));
    }

    private static List<Entry> page(List<Entry> all, int offset, int maxResults) {
        int from = Math.min(offset, all.size());
        int to = Math.min(from + maxResults, all.size());
        return all.subList(from, to);
    }

    /**
     * pageInfo, plus nextPageToken only while items remain after this page and prevPageToken when
     * the page is not the first.
     */
    private static void addPaging(JsonObject response, int total, int offset, int maxResults) {
        if (maxResults > 0 && offset + maxResults < total) {
            response.addProperty("nextPageToken", "p" + (offset + maxResults));
        }
        if (offset > 0) {
            response.addProperty("prevPageToken", "p" + Math.max(0, offset - Math.max(maxResults, 1)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", total);
        pageInfo.addProperty("resultsPerPage", maxResults);
        response.add("pageInfo", pageInfo);
    }

    private static String[] splitWords(String q) {
        if (q == null || q.trim().isEmpty()) {
            return new String[0];
        }
        return q.trim().toLowerCase(Locale.ROOT).split("\\s+");
    }

    private static boolean containsAllWords(String title, String[] words) {
        String lower = title.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word)) return false;
        }
        return true;
    }

    private static boolean containsIgnoreCase(List<String> values, String wanted) {
        for (String value : values) {
            if (value != null && value.equalsIgnoreCase(wanted)) return true;
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** A short, stable etag computed from what the answer depends on. */
    private static String etag(String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (String part : parts) {
                digest.update(part.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 27);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
