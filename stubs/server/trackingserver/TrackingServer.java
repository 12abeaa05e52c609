// Stand-in for the tracking server the app talks to: the sign-in URL and the mobile API on port 80, the
// events service on port 8080. Its answers are computed from data.json beside it (see server-api.md).
// Run: java stubs/server/trackingserver/TrackingServer.java  (settings: -Dtrackingserver.host, -Dtrackingserver.data)
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Answers the app's sign-in, mobile API and events requests from data.json, with every vehicle
 * event synthesised from the device's trips in that file rather than recorded by a tracking box.
 * The events are rebuilt when a request arrives more than 300 seconds after the last build.
 * Alarms, items, descriptions and registration ids changed through requests live only in memory
 * and are never written back to the file, so reset or a new process returns to the file's
 * contents.
 */
public class TrackingServer {
    private static final String KEY = "trackingserver.instance";
    private static TrackingServer running;

    private final String host, dataFile;
    private Object delegate; // the instance of another class loader that holds the ports
    private Map<String, Object> data;
    private final Map<String, List<Ev>> evs = new HashMap<>();
    private final Map<String, Set<String>> regIds = new HashMap<>();
    private long now, genAt;

    /** One generated event of a vehicle. */
    static class Ev {
        long ts; double lat, lon, kmh, head, odo, fuel = Double.NaN, used, temp = Double.NaN, cot;
        boolean ign; String addr; int harsh; String harshVal;
    }

    TrackingServer(String host, String dataFile) { this.host = host; this.dataFile = dataFile; }

    /** Starts the server once per JVM and returns it (an instance of another class loader is reused). */
    public static synchronized TrackingServer startDefault() {
        if (running != null) return running;
        TrackingServer s = new TrackingServer(System.getProperty("trackingserver.host", "127.0.0.1"),
                System.getProperty("trackingserver.data", "stubs/server/trackingserver/data.json"));
        // This server can be started inside the test JVM rather than reached as a separate
        // process. Only the first class loader binds ports 80 and 8080. It records itself under a
        // system property, and a copy loaded by another class loader finds that instance there and
        // forwards reset and regIds to it by reflection.
        synchronized (System.getProperties()) {
            Object other = System.getProperties().get(KEY);
            if (other != null) s.delegate = other;
            else {
                s.load();
                try {
                    for (int port : new int[] {80, 8080}) {
                        HttpServer h = HttpServer.create(new InetSocketAddress(s.host, port), 0);
                        boolean ev = port == 8080;
                        h.createContext("/", x -> s.serve(x, ev));
                        h.setExecutor(Executors.newCachedThreadPool());
                        h.start();
                    }
                } catch (BindException e) {
                    throw new IllegalStateException("ports 80/8080 of " + s.host + " are in use by another program", e);
                } catch (Exception e) { throw new IllegalStateException(e); }
                System.getProperties().put(KEY, s);
            }
        }
        return running = s;
    }

    public static void main(String[] args) {
        TrackingServer s = startDefault();
        System.out.println("Tracking server stand-in running (data " + s.dataFile + "):");
        System.out.println("  sign-in:  http://" + s.host + "/api/auth/?a=demo&u=&p=demo123");
        System.out.println("  mobile:   http://" + s.host + "/api/mobile/...");
        System.out.println("  events:   http://" + s.host + ":8080/events/org.opengts.war.events.Eventsdata.jsonx?&a=demo&u=&p=demo123&g=all&l=1");
    }

    /** Reloads the data file, dropping every change made through requests. */
    public synchronized void reset() {
        if (delegate != null) call("reset");
        else load();
    }

    /** The registration ids stored for an account by regids.php. */
    @SuppressWarnings("unchecked")
    public synchronized List<String> regIds(String account) {
        if (delegate != null) return (List<String>) call("regIds", account);
        return new ArrayList<>(regIds.getOrDefault(account, Collections.emptySet()));
    }

    private Object call(String m, Object... a) {
        try {
            for (java.lang.reflect.Method x : delegate.getClass().getMethods())
                if (x.getName().equals(m)) return x.invoke(delegate, a);
            return null;
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        try {
            data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).val();
        } catch (Exception e) { throw new IllegalStateException("cannot read " + dataFile, e); }
        regIds.clear();
        generate();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange x, boolean events) {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery(); // " a" arrives as "%20a"; a bare space cuts the request line
            if (raw != null) for (String p : raw.split("&")) {
                int e = p.indexOf('=');
                q.put(dec(e < 0 ? p : p.substring(0, e)).trim(), e < 0 ? "" : dec(p.substring(e + 1)));
            }
            String path = x.getRequestURI().getPath();
            Object out;
            synchronized (this) {
                now = System.currentTimeMillis() / 1000;
                if (now - genAt > 300) generate();
                out = events ? events(q) : api(path, q);
            }
            byte[] body = out instanceof byte[] ? (byte[]) out : json(out).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally { x.close(); }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** The account of a/u/p, or null. An empty or absent u means the account itself; no u also accepts a user's password. */
    private Map<String, Object> account(Map<String, String> q) {
        Map<String, Object> a = find(list("accounts"), "id", q.get("a"));
        String p = q.get("p"), u = q.getOrDefault("u", "");
        if (a == null || p == null) return null;
        Map<String, Object> users = map(a, "users");
        if (!u.isEmpty()) return p.equals(users.get(u)) ? a : null;
        return p.equals(a.get("password")) || (!q.containsKey("u") && users.containsValue(p)) ? a : null;
    }

    private Object api(String path, Map<String, String> q) throws Exception {
        if (path.startsWith("/pictures/")) return picture(path);
        Map<String, Object> acc = account(q);
        String p = path.replaceAll("/+$", ""), d = q.get("d");
        Map<String, Object> dev = acc == null ? null : device(acc, d);
        if (p.equals("/api/auth")) {
            if (acc == null) return obj("success", "false");
            return obj("success", "true", "name", acc.get("desc"), "endPoint", "http://" + host, "timeDiff", "0", "ip", host);
        }
        if (p.endsWith("/showNotifications.php") || p.endsWith("/optionsNotifications.php")) {
            if (acc == null) return new ArrayList<>();
            return notifications(acc, q, p.endsWith("/showNotifications.php"));
        }
        if (p.endsWith("/showAlarms.php")) {
            List<Object> r = new ArrayList<>();
            if (dev != null) for (Map<String, Object> al : list("alarms"))
                if (al.get("dev").equals(d))
                    r.add(obj("deviceID", d, "type", al.get("type"), "onoff", al.get("onoff"), "value", al.get("value"), "geozoneID", al.getOrDefault("geozoneID", "")));
            return r;
        }
        if (p.endsWith("/addAlarm.php") || p.endsWith("/editAlarm.php")) {
            if (dev == null || q.get("type") == null) return obj("success", "false");
            Map<String, Object> al = null;
            for (Map<String, Object> x : list("alarms")) if (x.get("dev").equals(d) && x.get("type").equals(q.get("type"))) al = x;
            if (al == null) {
                al = obj("dev", d, "type", q.get("type"), "value", "true", "onoff", "false");
                list("alarms").add(al);
            }
            for (String k : new String[] {"value", "geozoneID", "onoff"}) if (q.get(k) != null) al.put(k, q.get(k));
            if (al.get("value").equals("")) al.put("value", "true");
            return obj("success", "true");
        }
        if (p.endsWith("/regids.php")) {
            if (acc == null || q.get("regid") == null) return obj("success", "false");
            // Registration ids are only collected in memory so that regIds can read them back;
            // nothing here ever sends anything to them.
            regIds.computeIfAbsent(acc.get("id").toString(), k -> new LinkedHashSet<>()).add(q.get("regid"));
            return obj("success", "true");
        }
        if (p.endsWith("/device/update")) {
            if (dev == null) return obj("success", "false");
            if (q.get("description") != null && !q.get("description").isEmpty()) dev.put("desc", q.get("description"));
            if (q.get("odometer") != null && !q.get("odometer").isEmpty()) { // metres, as rawData ioLastOdo
                List<Ev> l = evs.get(d);
                double cur = l.isEmpty() ? num(dev, "odoKm") : l.get(l.size() - 1).odo;
                dev.put("odoKm", num(dev, "odoKm") + Double.parseDouble(q.get("odometer")) / 1000 - cur);
            }
            generate();
            return obj("success", "true");
        }
        if (p.endsWith("/device/driver")) {
            Map<String, Object> dr = dev == null || dev.get("driver") == null ? null : map(dev, "driver");
            if (dr == null) return obj("success", "false");
            return obj("success", "true", "driver_name", dr.get("name"), "driver_phone", dr.get("phone"),
                    "driver_picture", "http://" + host + "/pictures/driver_" + d + ".png");
        }
        if (p.contains("/device/options/")) return items(acc, p.substring(p.lastIndexOf('/') + 1), q);
        return obj("success", "false");
    }

    // ---------------------------------------------------------------- events service

    private Object events(Map<String, String> q) {
        Map<String, Object> acc = account(q);
        if (acc == null) return obj("Error", "Compte, utilisateur ou mot de passe incorrect");
        long rf = q.get("rf") == null ? 0 : secs(q.get("rf")), rt = q.get("rt") == null ? now : secs(q.get("rt"));
        long lim = q.get("l") == null ? 1000 : (long) Double.parseDouble(q.get("l"));
        boolean sum = "true".equals(q.get("sum")), hist = "true".equals(q.get("histevent"));
        Double speed = q.get("speed") == null ? null : Double.valueOf(q.get("speed"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> dev : list("devices")) {
            if (!dev.get("account").equals(acc.get("id"))) continue;
            if (!"all".equals(q.get("g")) && !dev.get("id").equals(q.get("d"))) continue;
            List<Ev> all = evs.get(dev.get("id").toString()), in = new ArrayList<>();
            for (Ev e : all) if (e.ts >= rf && e.ts <= rt) in.add(e);
            Map<String, Object> o = devFields(dev);
            List<Object> ed = new ArrayList<>();
            if (sum) ed.add(summary(dev, in, rf, rt));
            else if (hist) segments(dev, in, o, ed);
            else {
                for (int i = in.size() - 1; i >= 0 && ed.size() < lim; i--) {
                    Ev e = in.get(i);
                    if (speed == null || (e.ign && e.kmh > speed)) ed.add(event(dev, e, i));
                }
                if (!all.isEmpty()) {
                    Ev last = all.get(all.size() - 1);
                    o.put("Device_LastEventTimestamp", "" + last.ts);
                    o.put("Device_LastEventTimestamp_date", fmt(last.ts, "yyyy-MM-dd", acc));
                    o.put("Device_LastEventTimestamp_time", fmt(last.ts, "HH:mm:ss", acc));
                }
            }
            o.put("EventData", ed);
            out.add(o);
        }
        return obj("Account", acc.get("id"), "Account_desc", acc.get("desc"), "TimeZone", acc.get("tz"), "DeviceList", out);
    }

    private Map<String, Object> summary(Map<String, Object> dev, List<Ev> l, long rf, long rt) {
        double max = 0, cons = 0, added = 0, ig = num(dev, "ignoreFuel");
        long run = 0, stop = 0; int stops = 0, parks = 0;
        for (int i = 0; i < l.size(); i++) {
            Ev e = l.get(i);
            max = Math.max(max, e.kmh);
            if (i == 0) continue;
            Ev p = l.get(i - 1);
            if (p.ign) run += e.ts - p.ts; else stop += e.ts - p.ts;
            double df = e.fuel - p.fuel;
            if (df < 0) cons -= df; else if (df > ig) added += df;
        }
        for (long[] r : runs(l)) if (r[2] == 0) { if (r[1] - r[0] < 3600) stops++; else parks++; }
        double odoS = l.isEmpty() ? odoAt(dev, rf) : l.get(0).odo, odoE = l.isEmpty() ? odoS : l.get(l.size() - 1).odo;
        double dist = odoE - odoS;
        return obj("startTime", l.isEmpty() ? rf : l.get(0).ts, "endTime", l.isEmpty() ? rt : l.get(l.size() - 1).ts,
                "power", run > 0 ? "1" : "0", "Distance", f1(dist), "Distance1", f1(dist), "OdoStart", f1(odoS), "OdoEnd", f1(odoE),
                "SpeedMax", f1(max), "SpeedMoy", f1(run > 0 ? dist * 3600 / run : 0), "RunningTime", run, "FRunningTime", dur(run),
                "StoppedTime", stop, "FStoppedTime", dur(stop), "Stops", stops, "Parkings", parks,
                "Consuption", f1(cons), "OilAdded", f1(added), "OilLevel", f1(l.isEmpty() || Double.isNaN(l.get(l.size() - 1).fuel) ? 0 : l.get(l.size() - 1).fuel));
    }

    private double odoAt(Map<String, Object> dev, long t) {
        double o = num(dev, "odoKm");
        for (Ev e : evs.get(dev.get("id").toString())) if (e.ts <= t) o = e.odo;
        return o;
    }

    /** Runs of equal ignition: {start, end (first event of the next run, or the last event), ign, first index, end index}. */
    private static List<long[]> runs(List<Ev> l) {
        List<long[]> r = new ArrayList<>();
        for (int i = 0, j; i < l.size(); i = j + 1) {
            for (j = i; j + 1 < l.size() && l.get(j + 1).ign == l.get(i).ign; ) j++;
            int end = Math.min(j + 1, l.size() - 1);
            r.add(new long[] {l.get(i).ts, l.get(end).ts, l.get(i).ign ? 1 : 0, i, end});
        }
        return r;
    }

    private void segments(Map<String, Object> dev, List<Ev> l, Map<String, Object> o, List<Object> ed) {
        double km = 0; long tr = 0, tp = 0;
        for (long[] r : runs(l)) {
            Ev a = l.get((int) r[3]), b = l.get((int) r[4]);
            long len = r[1] - r[0];
            double dist = b.odo - a.odo, max = 0;
            for (int i = (int) r[3]; i <= r[4]; i++) max = Math.max(max, l.get(i).kmh);
            if (r[2] == 1) { km += dist; tr += len; } else tp += len;
            ed.add(obj("startTime", r[0], "endTime", r[1], "power", r[2] == 1 ? "1" : "0", "Distance", f1(dist),
                    "SpeedMoy", f1(len > 0 ? dist * 3600 / len : 0), "SpeedMax", f1(max), "OdoStart", f1(a.odo), "OdoEnd", f1(b.odo),
                    "RunningTime", r[2] == 1 ? len : 0, "FRunningTime", dur(r[2] == 1 ? len : 0),
                    "StoppedTime", r[2] == 1 ? 0 : len, "FStoppedTime", dur(r[2] == 1 ? 0 : len)));
        }
        o.put("TotalKM", f1(km));
        o.put("TotalFRunning", dur(tr));
        o.put("TotalFParking", dur(tp));
    }

    private Map<String, Object> devFields(Map<String, Object> dev) {
        return obj("Device", dev.get("id"), "Device_desc", dev.get("desc"), "Device_sim_phone", dev.get("sim"),
                "Device_EquipmentType", dev.get("type"), "Device_IgnoreFuel", dev.get("ignoreFuel"), "Device_fuelCapacity", dev.get("fuelCap"),
                "Device_LVCANProfile", dev.get("lvcan"), "Device_lastBatteryLevel", dev.get("battery"));
    }

    private static final String[] HEADINGS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** The event as the events service sends it, rawData as a JSON string with the keys of the box type. */
    private Map<String, Object> event(Map<String, Object> dev, Ev e, int index) {
        String type = dev.get("type").toString(), ig = e.ign ? "1" : "0";
        Map<String, Object> r = obj("priority", "0", "sat", "9", "io24", Math.round(e.kmh), "io21", "4",
                "io66", e.ign ? "13800" : "12400", "ioCOT", f1(e.cot), "ioLastOdo", Math.round(e.odo * 1000),
                "io72", Double.isNaN(e.temp) ? "3000" : "" + Math.round(e.temp * 10));
        if (type.startsWith("GATOR")) r.putAll(obj("key", ig, "power", e.ign ? "13.8" : "12.4", "odometer", f1(e.odo)));
        else r.put("power", ig);
        if (type.startsWith("GATOR") && !Double.isNaN(e.fuel)) r.put("oil", f1(e.fuel));
        if (type.startsWith("RUPTELA")) r.putAll(obj("io5", ig, "io27", "20", "io29", e.ign ? "13800" : "12400", "io32", "24", "io65", f1(e.odo)));
        if (dev.get("can") != null) {
            double cap = num(dev, "fuelCap");
            r.putAll(obj("io81", Math.round(e.kmh), "io82", e.ign ? Math.round(20 + e.kmh / 3) : 0, "io83", Math.round(e.used * 10),
                    "io84", f1(e.fuel), "io85", e.ign ? Math.round(800 + e.kmh * 12) : 0, "io87", Math.round(e.odo * 1000),
                    "io89", Math.round(e.fuel * 100 / cap), "io115", e.ign ? "88" : "35", "ioFuelLevel", f1(e.fuel),
                    "ioFuelLevel2", Math.round(e.fuel * 100 / cap)));
        }
        if (dev.get("probe") != null) r.put("io9", Math.round((e.fuel + 16.25) * 8000 / 130));
        if (e.harsh > 0) r.putAll(obj("io253", e.harsh, "io254", e.harshVal));
        String city = e.addr.substring(e.addr.lastIndexOf(", ") + 2);
        return obj("Timestamp", e.ts, "GPSPoint_lat", String.format(Locale.US, "%.6f", e.lat), "GPSPoint_lon", String.format(Locale.US, "%.6f", e.lon),
                "Address", e.addr, "City", city, "PostalCode", "", "Speed", f1(e.kmh / 1.852), "Speed_units", "knots",
                "Heading", Math.round(e.head), "Heading_desc", HEADINGS[(int) Math.round(e.head / 45) % 8], "Altitude", "50", "Altitude_units", "m",
                "Odometer", f1(e.odo), "Odometer_units", "km", "StatusCode", e.ign ? "62465" : "62467", "DigitalInputMask", "0", "Index", index,
                "ExpiredDate", LocalDate.now().plusDays((long) num(dev, "exp")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                "ignitionStatus", ig, "DevCode", dev.get("devCode"), "rawData", json(r));
    }

    // ---------------------------------------------------------------- notifications, reminders, items

    private Object notifications(Map<String, Object> acc, Map<String, String> q, boolean alarms) {
        long from = q.get("date") == null ? 0 : secs(q.get("date")), to = q.get("dateEnd") == null ? now : secs(q.get("dateEnd"));
        Set<String> types = q.get("type") == null || q.get("type").isEmpty() ? null : new HashSet<>(Arrays.asList(q.get("type").split(",")));
        List<Map<String, Object>> r = new ArrayList<>();
        List<Map<String, Object>> src = list(alarms ? "notifications" : "reminders");
        for (int i = 0; i < src.size(); i++) {
            Map<String, Object> n = src.get(i);
            Map<String, Object> dev = device(acc, n.get("dev").toString());
            long t = time(n);
            String type = n.get("type").toString();
            if (dev == null || t < from || t > to || t > now) continue;
            if (types != null && !types.contains(type) && !types.contains(type.replace("option_", ""))) continue;
            Map<String, Object> o = obj("notificationID", i + 1, "accountID", acc.get("id"), "deviceID", dev.get("id"), "type", type,
                    "valueAlarm", n.get("alarm"), "notificationTime", t);
            if (alarms) {
                List<Ev> l = evs.get(dev.get("id").toString());
                int k = 0;
                for (int j = 0; j < l.size(); j++) if (l.get(j).ts <= t) k = j;
                Map<String, Object> snap = obj("accountID", acc.get("id"));
                snap.putAll(devFields(dev));
                if (!l.isEmpty()) snap.putAll(event(dev, l.get(k), k));
                if (type.equals("capot")) snap.put("rawData", snap.get("rawData").toString().replace("{", "{\"io2\":\"1\","));
                o.put("valueNotification", json(snap));
                if (n.get("radar") != null) o.put("radar", json(n.get("radar")));
            } else o.putAll(obj("valueNotification", n.get("text"), "itinerary_id", "0", "geozone_id", "0", "radar_id", "0"));
            r.add(o);
        }
        r.sort((a, b) -> Long.compare(Long.parseLong(b.get("notificationTime").toString()), Long.parseLong(a.get("notificationTime").toString())));
        return r;
    }

    /** device/options/list|add|edit|delete: items filtered by d and type; add/edit take name, date_from, date_to (s), value_1, value_2, file_name_1..3, notification_enabled. */
    private Object items(Map<String, Object> acc, String op, Map<String, String> q) {
        if (acc == null) return obj("success", "false", "items", new ArrayList<>());
        List<Map<String, Object>> all = list("items");
        Map<String, Object> it = find(all, "id", q.get("id"));
        if (it != null && device(acc, it.get("dev").toString()) == null) it = null;
        String[][] keys = {{"name", "name"}, {"value_1", "v1"}, {"value_2", "v2"}, {"notification_enabled", "on"}, {"type", "type"},
                {"file_name_1", "f1"}, {"file_name_2", "f2"}, {"file_name_3", "f3"}};
        switch (op) {
            case "add":
                if (device(acc, q.get("d")) == null || q.get("type") == null) return obj("success", "false");
                int id = 0;
                for (Map<String, Object> x : all) id = Math.max(id, Integer.parseInt(x.get("id").toString()));
                it = obj("id", "" + (id + 1), "dev", q.get("d"), "name", "", "v1", "", "v2", "", "on", "1", "files", 0.0, "from", 0.0, "to", 0.0);
                all.add(it);
                // fall through
            case "edit":
                if (it == null) return obj("success", "false");
                for (String[] k : keys) if (q.get(k[0]) != null) it.put(k[1], q.get(k[0]));
                if (q.get("date_from") != null) it.put("fromS", secs(q.get("date_from")));
                if (q.get("date_to") != null) it.put("toS", secs(q.get("date_to")));
                return obj("success", true, "id", it.get("id"));
            case "delete":
                if (it == null) return obj("success", "false");
                all.remove(it);
                return obj("success", true, "id", it.get("id"));
            default:
                List<Object> r = new ArrayList<>();
                String d = q.get("d"), type = q.get("type");
                for (Map<String, Object> x : all) {
                    Map<String, Object> dev = device(acc, x.get("dev").toString());
                    if (dev == null || (d != null && !d.isEmpty() && !d.equals(x.get("dev")))) continue;
                    if (type != null && !type.isEmpty() && !type.equals(x.get("type"))) continue;
                    Map<String, Object> o = obj("id", x.get("id"), "deviceId", x.get("dev"), "deviceName", dev.get("desc"), "name", x.get("name"),
                            "type", x.get("type"), "date_from", x.containsKey("fromS") ? x.get("fromS") : dayStart((long) num(x, "from")),
                            "date_to", x.containsKey("toS") ? x.get("toS") : dayStart((long) num(x, "to")),
                            "value_1", x.get("v1"), "value_2", x.get("v2"), "notification_enabled", x.get("on"));
                    for (int k = 1; k <= 3; k++)
                        o.put("file_name_" + k, x.containsKey("f" + k) ? x.get("f" + k)
                                : k <= num(x, "files") ? "http://" + host + "/pictures/item" + x.get("id") + "_" + k + ".png" : "");
                    r.add(o);
                }
                return obj("success", true, "items", r);
        }
    }

    /**
     * Draws a 64 by 64 PNG, a white square with a circle coloured from the path's hash, instead of
     * reading any stored image. Every path under /pictures/ therefore gets a picture, even for a
     * driver or item that has none, and a given path always gets the same colour.
     */
    private byte[] picture(String path) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- event generation

    /** Builds every vehicle's events from its trips, with a parked event every 30 minutes between trips. */
    private void generate() {
        now = genAt = System.currentTimeMillis() / 1000;
        evs.clear();
        for (Map<String, Object> dev : list("devices")) evs.put(dev.get("id").toString(), vehicle(dev));
    }

    @SuppressWarnings("unchecked")
    private List<Ev> vehicle(Map<String, Object> dev) {
        List<Object[]> trips = new ArrayList<>(); // {start, end, spec}
        int days = (int) num(dev, "days"), last = dev.get("lastDay") == null ? 0 : (int) num(dev, "lastDay");
        for (int d = -days; d <= Math.min(-1, last); d++)
            for (Map<String, Object> t : (List<Map<String, Object>>) dev.getOrDefault("trips", new ArrayList<>()))
                trips.add(new Object[] {dayStart(d) + hm(t.get("at")), dayStart(d) + hm(t.get("to")), t});
        if (last == 0)
            for (Map<String, Object> t : (List<Map<String, Object>>) dev.getOrDefault("today", new ArrayList<>())) {
                List<Object> m = (List<Object>) t.get("m");
                trips.add(new Object[] {now - 60 * (long) num(m.get(0)), now - 60 * (long) num(m.get(1)), t});
            }
        trips.sort(Comparator.comparingLong(a -> (Long) a[0]));
        if (last != 0 && !trips.isEmpty()) { // the box went silent in the middle of its last trip
            Object[] t = trips.get(trips.size() - 1);
            t[1] = -((Long) t[0] + (Long) t[1]) / 2;
        }
        List<Ev> l = new ArrayList<>();
        boolean fuel = dev.get("fuel") != null;
        Walk s = new Walk();
        s.odo = num(dev, "odoKm");
        s.fuel = fuel ? num(dev, "fuel") : Double.NaN;
        List<Object[]> r0 = trips.isEmpty() ? null : route((Map<String, Object>) trips.get(0)[2]);
        Object[] p0 = r0 == null ? new Object[] {33.5890, -7.6035, "Rue Ibnou Sina, Casablanca"} : r0.get(0);
        s.lat = (Double) p0[0]; s.lon = (Double) p0[1]; s.addr = (String) p0[2];
        long t = dayStart(-days), end = 0;
        for (Object[] trip : trips) {
            long a = (Long) trip[0], b = Math.abs((Long) trip[1]);
            boolean cut = (Long) trip[1] < 0;
            if (a < end || a > now) continue;
            Map<String, Object> spec = (Map<String, Object>) trip[2];
            List<Object[]> rt = route(spec);
            s.lat = s.pLat = (Double) rt.get(0)[0]; // a trip starts where its route does
            s.lon = s.pLon = (Double) rt.get(0)[1];
            s.addr = (String) rt.get(0)[2];
            for (; t < a; t += 1800) l.add(step(dev, s, t, false, 0));
            double[] cum = new double[rt.size()];
            for (int i = 1; i < rt.size(); i++) cum[i] = cum[i - 1] + km(rt.get(i - 1), rt.get(i));
            List<List<Object>> harsh = (List<List<Object>>) spec.getOrDefault("h", new ArrayList<>());
            for (long ts = a; ts < b && ts <= now; ts += 120) {
                double u = (ts - a) / (double) (b - a), f = u - 0.35 * Math.sin(2 * Math.PI * u) / (2 * Math.PI);
                moveTo(s, rt, cum, f * cum[cum.length - 1]);
                Ev e = step(dev, s, ts, true, ts == a ? 0 : 120);
                for (List<Object> h : harsh)
                    if (a + 60 * (long) num(h.get(0)) - ts >= 0 && a + 60 * (long) num(h.get(0)) - ts < 120) { e.harsh = (int) num(h.get(1)); e.harshVal = h.get(2).toString(); }
                l.add(e);
            }
            if (b > now || cut) { t = Long.MAX_VALUE; continue; }
            moveTo(s, rt, cum, cum[cum.length - 1]);
            if (fuel && spec.get("fill") != null) s.fuel = Math.min(s.fuel + num(spec, "fill"), num(dev, "fuelCap"));
            l.add(step(dev, s, b, false, b - l.get(l.size() - 1).ts));
            t = (b / 1800 + 1) * 1800;
            end = b;
        }
        for (; t <= now; t += 1800) l.add(step(dev, s, t, false, 0));
        return l;
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> route(Map<String, Object> spec) {
        List<Object[]> r = new ArrayList<>();
        for (Object o : (List<Object>) list("routes").get((int) num(spec, "r"))) {
            List<Object> w = (List<Object>) o;
            r.add(new Object[] {w.get(0), w.get(1), w.get(2)});
        }
        if (spec.get("b") != null) Collections.reverse(r);
        return r;
    }

    /** Moves s to the point at x km along the route, keeping its heading and the address of the nearest waypoint. */
    private static void moveTo(Walk s, List<Object[]> rt, double[] cum, double x) {
        int i = 1;
        while (i < cum.length - 1 && cum[i] < x) i++;
        double k = cum[i] == cum[i - 1] ? 1 : Math.min(1, Math.max(0, (x - cum[i - 1]) / (cum[i] - cum[i - 1])));
        Object[] a = rt.get(i - 1), b = rt.get(i);
        double lat = (Double) a[0] + k * ((Double) b[0] - (Double) a[0]), lon = (Double) a[1] + k * ((Double) b[1] - (Double) a[1]);
        if (lat != s.lat || lon != s.lon)
            s.head = (Math.toDegrees(Math.atan2((lon - s.lon) * Math.cos(Math.toRadians(lat)), lat - s.lat)) + 360) % 360;
        s.lat = lat; s.lon = lon; s.addr = (String) (k < 0.5 ? a : b)[2];
    }

    /** Where a vehicle is while its events are generated, and what it recorded last. */
    static class Walk {
        double lat, lon, head, odo, fuel, used, pLat, pLon, dayOdo; String addr; long pTs; LocalDate day;
    }

    /** Records the vehicle at ts, counting the distance from the previous recorded point (dt seconds before). */
    private Ev step(Map<String, Object> dev, Walk w, long ts, boolean ign, long dt) {
        double moved = w.pTs == 0 ? 0 : km(new Object[] {w.pLat, w.pLon}, new Object[] {w.lat, w.lon}), burn = moved * num(dev, "cons") / 100;
        w.odo += moved;
        w.used += burn;
        w.fuel = Math.max(0, w.fuel - burn);
        LocalDate day = LocalDate.ofInstant(Instant.ofEpochSecond(ts), ZoneId.systemDefault());
        if (!day.equals(w.day)) { w.day = day; w.dayOdo = w.odo; }
        Ev e = new Ev();
        e.ts = ts; e.lat = w.lat; e.lon = w.lon; e.head = w.head; e.addr = w.addr; e.ign = ign; e.odo = w.odo;
        e.fuel = w.fuel; e.used = w.used; e.cot = w.odo - w.dayOdo;
        e.kmh = ign && dt > 0 ? moved * 3600 / dt : 0;
        if (dev.get("temp") != null) e.temp = num(dev, "temp") + 1.5 * Math.sin(ts / 2400.0) + (ign ? 1 : 0);
        w.pLat = w.lat; w.pLon = w.lon; w.pTs = ts;
        return e;
    }

    private static double km(Object[] a, Object[] b) {
        double la1 = Math.toRadians((Double) a[0]), la2 = Math.toRadians((Double) b[0]), dl = Math.toRadians((Double) b[1] - (Double) a[1]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    private long dayStart(long d) {
        ZoneId z = ZoneId.systemDefault();
        return LocalDate.ofInstant(Instant.ofEpochSecond(genAt), z).plusDays(d).atStartOfDay(z).toEpochSecond();
    }

    private static long hm(Object s) {
        String[] p = s.toString().split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60;
    }

    /** A notification time: "m" minutes before the data was generated, or day "d" at time of day "t". */
    private long time(Map<String, Object> n) {
        return n.get("m") != null ? genAt - 60 * (long) num(n, "m") : dayStart((long) num(n, "d")) + hm(n.get("t"));
    }

    /** Epoch seconds from seconds or milliseconds (values of 10^11 and more are milliseconds). */
    private static long secs(String v) {
        long x = (long) Double.parseDouble(v);
        return x >= 100_000_000_000L ? x / 1000 : x;
    }

    private static String fmt(long ts, String pattern, Map<String, Object> acc) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.of(acc.get("tz").toString())).format(Instant.ofEpochSecond(ts));
    }

    private static String dur(long s) { return String.format("%dh %02dmin", s / 3600, s % 3600 / 60); }

    private static String f1(double v) { return String.format(Locale.US, "%.1f", v); }

    private static double num(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString()); }

    private static double num(Map<String, Object> m, String k) { return num(m.get(k)); }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String k) { return (List<Map<String, Object>>) data.get(k); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String k) {
        return m.get(k) == null ? new HashMap<>() : (Map<String, Object>) m.get(k);
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String k, Object v) {
        for (Map<String, Object> m : l) if (m.get(k).equals(v)) return m;
        return null;
    }

    private Map<String, Object> device(Map<String, Object> acc, String id) {
        Map<String, Object> d = acc == null ? null : find(list("devices"), "id", id);
        return d != null && d.get("account").equals(acc.get("id")) ? d : null;
    }

    /** A map of key/value pairs; numbers become strings (every scalar the app reads is a JSON string). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put(kv[i].toString(), v instanceof Number ? (v instanceof Double && (Double) v % 1 != 0 ? v.toString() : "" + ((Number) v).longValue()) : v);
        }
        return m;
    }

    // ---------------------------------------------------------------- tiny JSON reader and writer

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                quote(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            for (Object x : (List<?>) o) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, x);
            }
            b.append(']');
        } else if (o instanceof Boolean) b.append(o);
        else quote(b, o instanceof Double && (Double) o % 1 == 0 ? "" + ((Double) o).longValue() : String.valueOf(o));
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object val() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = str();
                    ws();
                    i++; // ':'
                    m.put(k, val());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(val()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return str();
            int b = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(b, i);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : (Object) Double.valueOf(t);
        }

        private String str() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
                b.append(c);
            }
            return b.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}
