/*
 * Channels and TalkBack queues live only in memory, in maps keyed by id, and are created or
 * re-keyed by addChannel and addTalkback either before or after start. Every path goes to serve,
 * which records the request, routes on method and path while holding the instance lock, and sends
 * a "-1" reply with status 400, or 404 when no route matched. Helpers such as addEntry,
 * getLastValue and getTalkbackCommands take the same lock, so a test sees and changes the same
 * state that HTTP requests do. Entry ids count up from 1 in each channel, and timestamps come from
 * the system clock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IoT cloud service (channels with eight fields, and TalkBack command queues)
 * that ClassServerIoT talks to, which cannot be had here. Plain HTTP on 127.0.0.1 only, with the
 * paths and one-line replies the app reads: POST /update, GET /channels/CH/field/N/last.json,
 * GET /channels/CH/fields/N.json, POST and DELETE /talkbacks/TB/commands.json.
 */
public class IotCloudStandIn {

    static final int FIELDS = 8;
    static final int MAX_RESULTS = 8000;
    private static final Pattern LAST_FIELD = Pattern.compile("/channels/(\\d+)/field/(\\d+)/last\\.json");
    private static final Pattern FIELD_FEED = Pattern.compile("/channels/(\\d+)/fields/(\\d+)\\.json");
    private static final Pattern TALKBACK = Pattern.compile("/talkbacks/(\\d+)/commands\\.json");

    static class Entry {
        int id;
        long created;
        String[] fields = new String[FIELDS + 1];
    }

    static class Channel {
        String readKey, writeKey;
        final List<Entry> feeds = new ArrayList<>();
    }

    static class Command {
        int id;
        String text;
        long created;
    }

    static class Talkback {
        String apiKey;
        int nextId = 1;
        final List<Command> commands = new ArrayList<>();
    }

    private final int requestedPort;
    private final Map<Integer, Channel> channels = new HashMap<>();
    private final Map<Integer, Talkback> talkbacks = new HashMap<>();
    private HttpServer server;
    private volatile String lastRequest = "";

    public IotCloudStandIn(int port) {
        this.requestedPort = port;
    }

    /** Adds or re-keys a channel; an empty read key makes it public. */
    public synchronized void addChannel(int channelId, String readKey, String writeKey) {
        Channel c = channels.get(channelId);
        if (c == null) channels.put(channelId, c = new Channel());
        c.readKey = readKey == null ? "" : readKey;
        c.writeKey = writeKey == null ? "" : writeKey;
    }

    public synchronized void addTalkback(int talkbackId, String apiKey) {
        Talkback t = talkbacks.get(talkbackId);
        if (t == null) talkbacks.put(talkbackId, t = new Talkback());
        t.apiKey = apiKey == null ? "" : apiKey;
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 10);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(new Runnable() { public void run() { s.start(); } });
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        server = s;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized int getPort() { return server == null ? -1 : server.getAddress().getPort(); }

    /** Base URL for the server record's ip field, e.g. http://127.0.0.1:8080 (no trailing '/'). */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** Method, raw path and raw query of the last request. */
    public String getLastRequest() { return lastRequest; }

    /** Stores value as a new entry of the channel (as a device update would); returns the entry id. */
    public synchronized int addEntry(int channelId, int field, String value) {
        Channel c = channels.get(channelId);
        if (c == null || field < 1 || field > FIELDS) return 0;
        Map<Integer, String> m = new HashMap<>();
        m.put(field, value);
        return addEntry(c, m, System.currentTimeMillis());
    }

    /** Last non-null value of fieldN in the channel, or null. */
    public synchronized String getLastValue(int channelId, int field) {
        Entry e = lastWithField(channels.get(channelId), field);
        return e == null ? null : e.fields[field];
    }

    public synchronized int getEntryCount(int channelId) {
        Channel c = channels.get(channelId);
        return c == null ? 0 : c.feeds.size();
    }

    /** The TalkBack queue in order (position 1 first). */
    public synchronized List<String> getTalkbackCommands(int talkbackId) {
        List<String> list = new ArrayList<>();
        Talkback t = talkbacks.get(talkbackId);
        if (t != null) for (Command c : t.commands) list.add(c.text);
        return list;
    }

    private int addEntry(Channel c, Map<Integer, String> values, long time) {
        Entry e = new Entry();
        e.id = c.feeds.size() + 1;
        e.created = time;
        for (Map.Entry<Integer, String> v : values.entrySet()) e.fields[v.getKey()] = v.getValue();
        c.feeds.add(e);
        return e.id;
    }

    private static Entry lastWithField(Channel c, int field) {
        if (c == null || field < 1 || field > FIELDS) return null;
        for (int i = c.feeds.size() - 1; i >= 0; i--) if (c.feeds.get(i).fields[field] != null) return c.feeds.get(i);
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        lastRequest = method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
        InputStream in = ex.getRequestBody();
        byte[] skip = new byte[1024];
        for (int i = 0; i < 1024 && in.read(skip) > 0; i++) { }
        Map<String, String> q = parseQuery(rawQuery);
        String reply;
        int status = 200;
        synchronized (this) {
            Matcher m;
            if (path.equals("/update") && (method.equals("POST") || method.equals("GET"))) {
                reply = update(q);
            } else if (method.equals("GET") && (m = LAST_FIELD.matcher(path)).matches()) {
                reply = lastFieldEntry(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), q);
            } else if (method.equals("GET") && (m = FIELD_FEED.matcher(path)).matches()) {
                reply = fieldFeed(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), q);
            } else if ((m = TALKBACK.matcher(path)).matches() && (method.equals("POST") || method.equals("DELETE"))) {
                reply = talkback(method, Integer.parseInt(m.group(1)), q);
            } else {
                reply = "-1";
                status = 404;
            }
        }
        if (reply.equals("-1") && status == 200) status = 400;
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private String update(Map<String, String> q) {
        Channel c = null;
        String key = q.containsKey("key") ? q.get("key") : q.get("api_key");
        for (Channel ch : channels.values()) if (key != null && key.length() > 0 && key.equals(ch.writeKey)) c = ch;
        if (c == null) return "0";
        Map<Integer, String> values = new LinkedHashMap<>();
        for (int f = 1; f <= FIELDS; f++) if (q.containsKey("field" + f)) values.put(f, q.get("field" + f));
        if (values.isEmpty()) return "0";
        return "" + addEntry(c, values, System.currentTimeMillis());
    }

    private Channel readableChannel(int channelId, Map<String, String> q) {
        Channel c = channels.get(channelId);
        if (c == null) return null;
        if (c.readKey.length() > 0 && !c.readKey.equals(q.get("api_key"))) return null;
        return c;
    }

    private String lastFieldEntry(int channelId, int field, Map<String, String> q) {
        Entry e = lastWithField(readableChannel(channelId, q), field);
        if (e == null) return "-1";
        return "{\"created_at\":\"" + utc(e.created) + "\",\"entry_id\":" + e.id + ",\"field" + field + "\":" + json(e.fields[field]) + "}";
    }

    private String fieldFeed(int channelId, int field, Map<String, String> q) {
        Channel c = readableChannel(channelId, q);
        if (c == null || field < 1 || field > FIELDS) return "-1";
        long start = parseDate(q.get("start"), Long.MIN_VALUE), end = parseDate(q.get("end"), Long.MAX_VALUE);
        double min = parseNumber(q.get("min"), -Double.MAX_VALUE), max = parseNumber(q.get("max"), Double.MAX_VALUE);
        List<Entry> list = new ArrayList<>();
        for (Entry e : c.feeds) {
            if (e.fields[field] == null || e.created < start || e.created > end) continue;
            double v = parseNumber(e.fields[field], Double.NaN);
            if (!Double.isNaN(v) && (v < min || v > max)) continue;
            list.add(e);
        }
        int averageMinutes = (int) parseNumber(q.get("average"), 0);
        if (averageMinutes > 0) list = average(list, field, averageMinutes * 60000L);
        int results = Math.min(MAX_RESULTS, (int) parseNumber(q.get("results"), MAX_RESULTS));
        if (list.size() > results) list = list.subList(list.size() - results, list.size());
        int round = (int) parseNumber(q.get("round"), -1);
        StringBuilder sb = new StringBuilder("{\"channel\":{\"id\":" + channelId + ",\"last_entry_id\":" + c.feeds.size() + "},\"feeds\":[");
        for (int i = 0; i < list.size(); i++) {
            Entry e = list.get(i);
            String value = e.fields[field];
            double v = parseNumber(value, Double.NaN);
            if (round >= 0 && !Double.isNaN(v)) value = String.format(Locale.US, "%." + round + "f", v);
            if (i > 0) sb.append(',');
            sb.append("{\"created_at\":\"").append(utc(e.created)).append("\",\"entry_id\":").append(e.id)
                    .append(",\"field").append(field).append("\":").append(json(value)).append('}');
        }
        return sb.append("]}").toString();
    }

    /** Averages numeric values over consecutive periods; each result is stamped with its period start. */
    private static List<Entry> average(List<Entry> list, int field, long period) {
        List<Entry> out = new ArrayList<>();
        long bucket = Long.MIN_VALUE;
        double sum = 0;
        int n = 0;
        for (int i = 0; i <= list.size(); i++) {
            Entry e = i < list.size() ? list.get(i) : null;
            double v = e == null ? Double.NaN : parseNumber(e.fields[field], Double.NaN);
            if (e != null && Double.isNaN(v)) continue;
            long b = e == null ? Long.MAX_VALUE : Math.floorDiv(e.created, period) * period;
            if (b != bucket && n > 0) {
                Entry a = new Entry();
                a.created = bucket;
                a.fields[field] = String.valueOf(sum / n);
                out.add(a);
                sum = 0;
                n = 0;
            }
            bucket = b;
            sum += e == null ? 0 : v;
            n++;
        }
        return out;
    }

    private String talkback(String method, int talkbackId, Map<String, String> q) {
        Talkback t = talkbacks.get(talkbackId);
        if (t == null || !t.apiKey.equals(q.get("apikey"))) return "-1";
        if (method.equals("DELETE")) {
            t.commands.clear();
            return "[]";
        }
        String text = q.get("command_string");
        if (text == null || text.length() == 0) return "-1";
        Command c = new Command();
        c.id = t.nextId++;
        c.text = text;
        c.created = System.currentTimeMillis();
        int position = (int) parseNumber(q.get("position"), 0);
        if (position < 1 || position > t.commands.size()) t.commands.add(c);
        else t.commands.add(position - 1, c);
        return "{\"id\":" + c.id + ",\"command_string\":" + json(c.text) + ",\"position\":" + (t.commands.indexOf(c) + 1)
                + ",\"executed_at\":null,\"created_at\":\"" + utc(c.created) + "\"}";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            if (!map.containsKey(name)) map.put(name, value);
        }
        return map;
    }

    private static double parseNumber(String s, double fallback) {
        if (s == null) return fallback;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** start/end are UTC "yyyy-MM-dd HH:mm:ss" (the app sends the space as %20). */
    private static long parseDate(String s, long fallback) {
        if (s == null || s.length() == 0) return fallback;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static String utc(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(time);
    }

    private static String json(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** Usage: java -cp target/classes standin.IotCloudStandIn PORT [CHANNEL READKEY WRITEKEY [TALKBACK APIKEY]] */
    public static void main(String[] args) throws Exception {
        IotCloudStandIn cloud = new IotCloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 3) cloud.addChannel(Integer.parseInt(args[1]), args[2], args[3]);
        if (args.length > 5) cloud.addTalkback(Integer.parseInt(args[4]), args[5]);
        cloud.start();
        System.out.println("IoT cloud stand-in on " + cloud.getBaseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }
}
