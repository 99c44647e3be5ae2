// Stand-in for the operator's servers (provisioning, signup, messages, contacts, credits, number
// lookup), used by the start and the tests: it answers only from what was signed up and sent to it.
package no.dorvinix.stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operator's servers on 127.0.0.1: HTTPS on 443 and plain HTTP on 80, one store behind every
 * host name (the hosts file beside this package maps the names the app uses to 127.0.0.1). The
 * URLs it hands out are built from the Host of the request, so they point back at itself. Each
 * connection carries one request (HTTP/1.1, Connection: close), so header names keep their case.
 */
public class StandInServer {

    /** The server's own key store (key and self-signed certificate), relative to the project. */
    static final String KEY_STORE = "stubs/host/server.p12";
    private static final char[] KEY_STORE_PASSWORD = "st73SpYnt0h2CubwsarCLNKN".toCharArray();
    /** Page a STANDALONE device is sent to (support_url); GOJI and SKYCALL pages post to /goji/signup, /skycall/signup. */
    static final String SIGNUP_URL = "https://signup.example/signup";
    static final String PROV_LOCATION = "https://devices.config.example/devices/%s/config";
    private static final DateTimeFormatter ISO =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HTTP_TIME =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    /** Settings handed out on provisioning. */
    public String audioGain = "0";
    public String facebookAppId = "100000000000001";

    /** A signed-up number. */
    static class Account {
        final String number;
        String name = "", country, credits = "0";
        boolean paid;
        final Map<String, String> xids = new HashMap<>();
        Account(String number) { this.number = number; }
    }

    /** A device of an account; pin is set while its number waits for the PIN sent by SMS. */
    static class Device {
        final String id;
        final Account account;
        String pin, pushToken;
        Device(String id, Account account) { this.id = id; this.account = account; }
    }

    /** A stored message; hidden holds the parties that deleted it. */
    static class Blob {
        long id, created, received;
        String sender, recipient, description, contentType;
        byte[] data, thumbnail;
        final Set<String> hidden = new HashSet<>();
        boolean seenBy(String number) {
            return (sender.equals(number) || recipient.equals(number)) && !hidden.contains(number);
        }
    }

    static class Request {
        String method, path, host;
        final Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        byte[] body;
    }

    static class Response {
        int code;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Response(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final TreeMap<Long, Blob> blobs = new TreeMap<>();
    private final Map<String, String> smsSent = new HashMap<>();
    private final Random random = new Random();
    private final List<ServerSocket> sockets = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private long lastBlobId;

    public static void main(String[] args) throws Exception {
        new StandInServer().start();
        System.out.println("Operator stand-in listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
        Thread.currentThread().join();
    }

    /** TLS for a client (the tests' browser) that trusts this server's own certificate. */
    public static SSLContext clientContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        return tls;
    }

    /** Binds port 443 (TLS with the key store under stubs/host) and 80 on the address that the hosts file gives. */
    public StandInServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The address that the hosts file gives the operator's names (127.0.0.1, or another loopback one).
        InetAddress loopback = InetAddress.getByName("initial.provisioning.example");
        listen(tls.getServerSocketFactory().createServerSocket(443, 50, loopback), "https");
        listen(new ServerSocket(80, 50, loopback), "http");
        return this;
    }

    public void stop() throws IOException {
        for (ServerSocket socket : sockets) {
            socket.close();
        }
        pool.shutdownNow();
    }

    // ---- calls for the tests and the start (billing and SMS can't be had here) ----

    /** The PIN last sent by SMS to number, or null. */
    public synchronized String pinSentTo(String number) {
        return smsSent.get(digits(number));
    }

    public synchronized void setCredits(String number, String credits) {
        accounts.get(digits(number)).credits = credits;
    }

    public synchronized void setPaid(String number, boolean paid) {
        accounts.get(digits(number)).paid = paid;
    }

    /** Registers an external id of number, as its app does (POST /users/NUMBER/xids). */
    public synchronized void setExternalId(String number, String serviceName, String externalId) {
        accounts.get(digits(number)).xids.put(serviceName, externalId);
    }

    /** The push id the device registered, or null. */
    public synchronized String pushIdOf(String deviceId) {
        Device device = devices.get(deviceId);
        return device == null ? null : device.pushToken;
    }

    // ---- HTTP ----

    private void listen(ServerSocket server, String scheme) {
        sockets.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket, scheme));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private void serve(Socket socket, String scheme) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Request r = new Request();
            // A request line with fewer than two space-separated parts throws here, outside the
            // try that makes a 400. So does a header line with no colon, in the loop below. Either
            // way the outer catch closes the connection without any response, where an HTTP/1.1
            // server answers a malformed request with status 400.
            String[] parts = line.split(" ");
            r.method = parts[0];
            String target = parts[1];
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            // The body is read by Content-Length alone, taken as 0 when the header is absent. A
            // request sent with chunked transfer encoding, which HTTP/1.1 servers must accept,
            // therefore reaches handle() with an empty body, and its chunks are left unread.
            r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("content-length", "0")));
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            parseParams(r, q < 0 ? "" : target.substring(q + 1));
            if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                parseParams(r, new String(r.body, StandardCharsets.UTF_8));
            }
            // A request with no Host header is served as if its host were localhost, and the URLs
            // handed out are built from that name. HTTP/1.1 requires a server to answer a request
            // that lacks Host with 400.
            r.host = r.headers.getOrDefault("host", "localhost").replaceFirst(":\\d+$", "");
            Response res;
            try {
                synchronized (this) {
                    res = handle(r);
                }
            } catch (JSONException | RuntimeException e) {
                res = text(400, e + "\n");
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + res.code + " " + reason(res.code) + "\r\n");
            res.headers.put("Content-Type", res.type);
            res.headers.put("Content-Length", "" + res.body.length);
            res.headers.put("Connection", "close");
            for (Map.Entry<String, String> header : res.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(r.method)) {
                out.write(res.body);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    private static void parseParams(Request r, String query) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                             URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String reason(int code) {
        return code == 200 ? "OK" : code == 201 ? "Created" : code == 401 ? "Unauthorized"
             : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed" : "Bad Request";
    }

    private static Response text(int code, String body) {
        return new Response(code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Response json(int code, Object body) {
        return new Response(code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Response html(String body) {
        return new Response(200, "text/html; charset=UTF-8",
            ("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
             + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A page that goes on to an app URL (elgrande:...), which the app's WebView clients catch. */
    private static Response goTo(String url) {
        return html("<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"><a href=\"" + url + "\">Continue</a>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Digits of a number or SIP URI without leading zeros: "sip:0047 900@x" gives "47900". */
    static String digits(String number) {
        return number == null ? "" : number.replaceFirst("@.*", "").replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    // ---- endpoints ----

    private static final Pattern DEVICE = Pattern.compile("/devices/([^/]+)/(config|push_ids)");
    private static final Pattern USER = Pattern.compile("/users/([^/]+)/(credits|xids)");
    private static final Pattern BLOB = Pattern.compile("/blobs(?:/(\\d+)(/thumbnail/?)?)?");

    private Response handle(Request r) throws JSONException {
        String p = r.path;
        boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
        Matcher m;
        if (p.equals("/iphone/") && get) {
            return provision(r, r.params.get("udid"));
        } else if ((m = DEVICE.matcher(p)).matches()) {
            return m.group(2).equals("config") ? provision(r, m.group(1)) : pushId(r, devices.get(m.group(1)));
        } else if (p.endsWith("/signup")) {
            return signup(r);
        } else if (p.endsWith("/signup/enterpinfromsms")) {
            return enterPin(r);
        } else if (p.endsWith("/payment")) {
            Device d = devices.get(r.params.get("deviceKey"));
            return goTo(d != null && d.account.paid ? "elgrande:payment:ok" : "elgrande:payment:failed");
        } else if (p.equals("/lookup")) {
            return lookup(r.params.get("number"));
        } else if (p.equals("/contacts") && post) {
            return contacts(new JSONObject(new String(r.body, StandardCharsets.UTF_8)));
        } else if ((m = USER.matcher(p)).matches()) {
            return user(r, m.group(1), m.group(2));
        } else if ((m = BLOB.matcher(p)).matches()) {
            return blobs(r, m.group(1), m.group(2) != null);
        }
        return text(404, "no such page\n");
    }

    /**
     * Lines "key value" for a device, is_authenticated false while its PIN is due; 404 (with the
     * signup page) for an unknown one.
     */
    private Response provision(Request r, String deviceId) {
        Device d = deviceId == null ? null : devices.get(deviceId);
        if (d == null) {
            return text(404, "support_url " + SIGNUP_URL + "\n");
        }
        Account a = d.account;
        String base = "https://" + r.host;
        StringBuilder sb = new StringBuilder();
        sb.append("account <sip:").append(a.number).append(':').append(d.id).append('@').append(r.host).append(">;regint=600\n");
        sb.append("support_url ").append(SIGNUP_URL).append('\n');
        sb.append("audio_gain ").append(audioGain).append('\n');
        sb.append("number_lookup_url http://").append(r.host).append("/lookup?number=\n");
        sb.append("contact_server_url ").append(base).append("/contacts\n");
        sb.append("online_server_url ").append(base).append("/online\n");
        sb.append("user_server_url ").append(base).append("/users/\n");
        sb.append("gem_server_url ").append(base).append("/blobs\n");
        if (a.country != null) {
            sb.append("default_country ").append(a.country).append('\n');
        }
        sb.append("is_authenticated ").append(d.pin == null).append('\n');
        sb.append("facebook_app_id ").append(facebookAppId).append('\n');
        return text(200, sb.toString());
    }

    /**
     * Signup page: without a number it shows the form. With one it creates the account (or adds the
     * device to it): a STANDALONE device names itself with sn and gets a page; the GOJI and SKYCALL
     * pages get a new device key through elgrande:signup:ok:. A SKYCALL number is sent a PIN first.
     */
    private Response signup(Request r) {
        String number = digits(r.params.get("number"));
        String sn = r.params.get("sn");
        if (number.isEmpty()) {
            return html("<form method=\"post\" action=\"" + esc(r.path) + "\">"
                + "<input type=\"hidden\" name=\"sn\" value=\"" + esc(sn) + "\">"
                + "<p>Mobile number <input name=\"number\" type=\"tel\"></p><p>Name <input name=\"name\"></p>"
                + "<p>Country <input name=\"country\" value=\"" + esc(r.params.get("countryCode")) + "\"></p>"
                + "<input type=\"submit\" value=\"Sign up\"></form>");
        }
        Account a = accounts.computeIfAbsent(number, Account::new);
        a.name = r.params.getOrDefault("name", a.name).trim();
        a.country = r.params.getOrDefault("country", a.country);
        Device d = new Device(sn != null && !sn.isEmpty() ? sn : UUID.randomUUID().toString().replace("-", ""), a);
        if (r.path.startsWith("/skycall/")) {
            d.pin = String.format("%04d", random.nextInt(10000));
            smsSent.put(number, d.pin);
        }
        devices.put(d.id, d);
        if (sn != null && !sn.isEmpty()) {
            return html("<p>" + number + " is signed up. Go back to the app.</p>");
        }
        return goTo("elgrande:signup:ok:deviceKey=" + d.id + "&provLocation=" + enc(PROV_LOCATION));
    }

    private Response enterPin(Request r) {
        Device d = devices.get(r.params.get("deviceKey"));
        String pin = r.params.get("pin");
        if (pin == null) {
            return html("<form method=\"post\" action=\"" + esc(r.path) + "\">"
                + "<input type=\"hidden\" name=\"deviceKey\" value=\"" + esc(r.params.get("deviceKey")) + "\">"
                + "<p>PIN from the SMS <input name=\"pin\" type=\"number\"></p><input type=\"submit\" value=\"OK\"></form>");
        } else if (d == null || (d.pin != null && !d.pin.equals(pin.trim()))) {
            return goTo("elgrande:signup:failure:pin");
        }
        d.pin = null;
        return goTo("elgrande:signup:ok:verified=yes");
    }

    private Response pushId(Request r, Device d) throws JSONException {
        if (!"POST".equals(r.method)) {
            return text(405, "\n");
        } else if (d == null) {
            return text(404, "unknown device\n");
        }
        d.pushToken = new JSONObject(new String(r.body, StandardCharsets.UTF_8)).getString("deviceToken");
        return json(200, new JSONObject());
    }

    private Account find(String number) {
        String n = digits(number);
        for (Account a : accounts.values()) {
            if (a.number.equals(n) || (n.length() >= 6 && a.number.endsWith(n))) {
                return a;
            }
        }
        return null;
    }

    /** RESULT_PERSON|count, then the entry: first name in field 1, last name in field 3, number in field 12. */
    private Response lookup(String number) {
        Account a = find(number);
        String body = "RESULT_PERSON|0\n";
        if (a != null && !a.name.isEmpty()) {
            String[] name = a.name.split("\\s+", 2);
            body = "RESULT_PERSON|1\n1|" + name[0] + "||" + (name.length > 1 ? name[1] : "") + "|||||||||" + a.number + "\n";
        }
        return new Response(200, "text/plain; charset=ISO-8859-15", body.getBytes(Charset.forName("ISO-8859-15")));
    }

    /** For each id (a number, or a Facebook id registered through xids) that has an account: its number and capabilities. */
    private Response contacts(JSONObject request) throws JSONException {
        JSONArray ids = request.getJSONArray("ids"), answer = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject id = ids.getJSONObject(i);
            Account a = null;
            if ("facebook".equals(id.optString("type"))) {
                for (Account each : accounts.values()) {
                    a = id.getString("id").equals(each.xids.get("SERVICE_FACEBOOK")) ? each : a;
                }
            } else {
                a = find(id.getString("id"));
            }
            if (a != null) {
                answer.put(new JSONObject().put("index", id.optString("index")).put("number", a.number)
                    .put("capabilities", "calls,blobs"));
            }
        }
        return json(200, answer);
    }

    /** The device of a Basic "number:deviceId" authorization, if it is a verified device of that number. */
    private Device authorized(Request r) {
        String auth = r.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Basic ")) {
            return null;
        }
        String[] user = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Device d = user.length == 2 ? devices.get(user[1]) : null;
        return d != null && d.pin == null && d.account.number.equals(digits(user[0])) ? d : null;
    }

    private Response user(Request r, String number, String what) throws JSONException {
        Device d = authorized(r);
        if (d == null || !d.account.number.equals(digits(number))) {
            return text(401, "\n");
        } else if (what.equals("credits")) {
            return json(200, new JSONObject().put("credits", d.account.credits));
        } else if (!"POST".equals(r.method)) {
            return text(405, "\n");
        }
        JSONObject xid = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
        d.account.xids.put(xid.getString("serviceName"), xid.getString("externalId"));
        return json(201, new JSONObject());
    }

    private JSONObject item(Blob b, String me) throws JSONException {
        return new JSONObject().put("location", "" + b.id).put("contentLength", b.data.length)
            .put("username", b.sender).put("userRole", b.sender.equals(me) ? "sender" : "recipient")
            .put("peer", b.sender.equals(me) ? b.recipient : b.sender).put("created", ISO.format(Instant.ofEpochMilli(b.created)))
            .put("contentType", b.contentType).put("description", b.description);
    }

    /** Messages of the authorized number: the list, sending, one message and its thumbnail, deleting. */
    private Response blobs(Request r, String id, boolean thumbnail) throws JSONException {
        Device d = authorized(r);
        if (d == null) {
            return text(401, "\n");
        }
        String me = d.account.number;
        long now = System.currentTimeMillis();
        if (id == null && "POST".equals(r.method)) {
            Account to = find(r.params.get("recipient"));
            if (to == null) {
                return text(404, "unknown recipient\n");
            }
            Blob b = new Blob();
            b.id = ++lastBlobId;
            b.sender = me;
            b.recipient = to.number;
            b.description = r.params.getOrDefault("description", "");
            b.contentType = r.headers.getOrDefault("content-type", "application/octet-stream");
            b.data = r.body;
            b.created = now;
            blobs.put(b.id, b);
            Response res = json(201, item(b, me));
            res.headers.put("Location", "https://" + r.host + "/blobs/" + b.id);
            return res;
        } else if (id == null && "GET".equals(r.method)) {
            boolean diff = "diff".equals(r.params.get("format")) && r.params.containsKey("since");
            long since = diff ? OffsetDateTime.parse(r.params.get("since")).toInstant().toEpochMilli() : -1;
            JSONArray added = new JSONArray(), received = new JSONArray();
            for (Blob b : blobs.values()) {
                if (b.seenBy(me) && b.created > since) {
                    added.put(item(b, me));
                    b.received = b.recipient.equals(me) && b.received == 0 ? now : b.received;
                }
                if (b.seenBy(me) && b.sender.equals(me) && b.received > since) {
                    received.put(new JSONObject().put("location", "" + b.id).put("userRole", "sender"));
                }
            }
            Response res = json(200, diff ? new JSONObject().put("added", added).put("received", received) : added);
            res.headers.put("X-Current-Time", HTTP_TIME.format(Instant.ofEpochMilli(now)));
            return res;
        } else if (id == null && "DELETE".equals(r.method)) {
            Account peer = r.params.containsKey("peer") ? find(r.params.get("peer")) : null;
            for (Blob b : blobs.values()) {
                if (peer == null || b.sender.equals(peer.number) || b.recipient.equals(peer.number)) {
                    b.hidden.add(me);
                }
            }
            blobs.values().removeIf(b -> b.hidden.contains(b.sender) && b.hidden.contains(b.recipient));
            return json(200, new JSONObject());
        }
        Blob b = id == null ? null : blobs.get(Long.parseLong(id));
        if (b == null || !b.seenBy(me)) {
            return text(404, "no such message\n");
        } else if ("GET".equals(r.method) && thumbnail) {
            return b.thumbnail == null ? text(404, "no thumbnail\n") : new Response(200, "image/png", b.thumbnail);
        } else if ("GET".equals(r.method)) {
            return new Response(200, b.contentType, b.data);
        } else if ("PUT".equals(r.method) && thumbnail && b.sender.equals(me)) {
            b.thumbnail = r.body;
            return json(200, item(b, me));
        } else if ("DELETE".equals(r.method) && !thumbnail) {
            b.hidden.add(me);
            blobs.values().removeIf(x -> x.hidden.contains(x.sender) && x.hidden.contains(x.recipient));
            return json(200, new JSONObject());
        }
        return text(405, "\n");
    }
}
