// Stand-in for the print-management server: HTTPS REST, package and platform websockets on 127.0.0.1.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.*;

/** Starts the stand-in: {@link #start(File)}, then hand {@link #caPem()} and the URLs to the app and call {@link #provision}. */
public class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();

    final Api api;
    private final ServerSocket listener;
    private final String pem;
    final List<Ws> sockets = new CopyOnWriteArrayList<>();
    private int subscriptionIds;
    /** How many times the terminal subscribed to the package link (once per connection). */
    private volatile int packageSubscriptions;
    /** The terminal's TCP link and print-stream ports, known after {@link #provision}. */
    String terminalHost;
    int terminalPort, printPort = 10040;
    /** The terminal's last status message on the package link (op 2): its logged-in userId, idle flag and jobs. */
    private volatile JsonNode terminalStatus = MissingNode.getInstance();

    private StandInServer(File dataFile, int port) throws Exception {
        api = new Api(this, (ObjectNode) JSON.readTree(dataFile));
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1, O=Print server stand-in");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86_400_000L), new Date(now + 365 * 86_400_000L), name, keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), password, new java.security.cert.Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listener = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "standin-server");
        accept.setDaemon(true);
        accept.start();
        Thread ticker = new Thread(this::tick, "standin-server-ping");
        ticker.setDaemon(true);
        ticker.start();
    }

    /** Starts on an ephemeral port. */
    public static StandInServer start(File dataFile) throws Exception { return start(dataFile, 0); }

    public static StandInServer start(File dataFile, int port) throws Exception {
        StandInServer server = new StandInServer(dataFile, port);
        log("listening on https://127.0.0.1:" + server.httpsPort());
        return server;
    }

    public int httpsPort() { return listener.getLocalPort(); }
    public String serverUrl() { return "https://127.0.0.1:" + httpsPort(); }
    public String packageUrl() { return serverUrl() + "/package/" + api.terminal("terminalId") + "/"; }
    public String packageWebSocketUrl() { return packageUrl() + "tws"; }
    public String platformWebSocketUrl() { return serverUrl() + "/platform/messages"; }
    /** The certificate that the app takes as its {@code serverCertificateAuthority}. */
    public String caPem() { return pem; }

    /** Properties pushed to the terminal in REFRESH_CONFIG's packageInfo. */
    public ObjectNode packageInfo() {
        ObjectNode info = ((ObjectNode) api.data.get("config")).deepCopy();
        for (String key : new String[] {"terminalId", "clientId", "secret"}) info.put(key, api.terminal(key));
        info.put("printerId", api.data.path("terminal").path("printerId").asInt());
        info.put("serverName", "127.0.0.1").put("serverPort", httpsPort()).put("serverScheme", "https")
                .put("packageUrl", packageUrl()).put("serverCertificateAuthority", pem);
        return info;
    }

    /** The terminal configuration that {@link #provision} pushes; a change reaches the terminal at the next provisioning. */
    public ObjectNode config() { return (ObjectNode) api.data.get("config"); }

    /** A data-file account as the server holds it now (credit balance, quota counters). */
    public ObjectNode account(String reference) { synchronized (api) { return api.account(reference); } }

    /** A data-file user as the server holds it now (full name, e-mail...). */
    public JsonNode user(String username) { synchronized (api) { return api.user(username).deepCopy(); } }

    /** The statistics the terminal sent, in order. */
    public java.util.List<com.fasterxml.jackson.databind.JsonNode> statistics() { synchronized (api) { return new java.util.ArrayList<>(api.statistics); } }

    /** The preview pages the terminal asked for, each "jobId/page/width/height". */
    public java.util.List<String> previews() { synchronized (api) { return new java.util.ArrayList<>(api.previews); } }

    /** The cards a data-file user holds now. */
    public List<String> cards(String username) { synchronized (api) { return list(api.user(username).path("cards")).stream().map(JsonNode::asText).toList(); } }

    /** The logins the server granted, in order, each "username grant loginType" (e.g. "alice login_info 4"). */
    public List<String> logins() { return api.logins; }

    /** How many logos the terminal downloaded. */
    public int logosSent() { synchronized (api) { return api.logosSent; } }
    /** How many login QR codes the terminal downloaded. */
    public int qrCodesSent() { synchronized (api) { return api.qrCodesSent; } }

    /** Connects to the terminal's TCP link and sends REFRESH_CONFIG (forced). */
    public void provision(String terminalHost, int terminalPort) throws IOException {
        this.terminalHost = terminalHost;
        this.terminalPort = terminalPort;
        try (TermLink link = new TermLink(terminalHost, terminalPort)) {
            ObjectNode value = JSON.createObjectNode();
            value.set("packageInfo", packageInfo());
            value.put("force", true);
            link.command(48, value, false);
        }
        log("provisioned terminal " + api.terminal("terminalId") + " at " + terminalHost + ":" + terminalPort);
    }

    /** Server-started login (START_EXTERNAL_LOGIN) of a data-file user at the provisioned terminal. */
    public void externalLogin(String username) throws IOException {
        try (TermLink link = new TermLink(terminalHost, terminalPort)) {
            log("external login of " + username + ": " + link.command(43, JSON.createObjectNode().put("reference_token", api.referenceToken(username)), true));
        }
    }

    /** Server-started logout (START_EXTERNAL_LOGOUT) of a user at the provisioned terminal. */
    public void externalLogout(int userId) throws IOException {
        try (TermLink link = new TermLink(terminalHost, terminalPort)) {
            log("external logout of user " + userId + ": " + link.command(44, JSON.createObjectNode().put("userId", userId), true));
        }
    }

    public JsonNode terminalStatus() { return terminalStatus; }

    public int packageSubscriptions() { return packageSubscriptions; }

    /** The accounts on which a payment session is open. */
    public List<String> openAccountSessions() { return api.openAccountSessions(); }
    /** The scans the terminal submitted, each "profileId: file names". */
    public List<String> submittedScans() { return api.scans; }

    /** The description of each submitted scan: profile (format, field values by field id), userId, terminalId, projectId. */
    public List<JsonNode> submittedScanForms() { return api.scanForms; }

    /** Sends one management command on a new TCP link session and returns the terminal's reply value (null when it has none). */
    public JsonNode command(int opcode, JsonNode value) throws IOException {
        try (TermLink link = new TermLink(terminalHost, terminalPort)) {
            JsonNode reply = link.command(opcode, value, true);
            log("command " + opcode + " answered " + reply);
            return reply;
        }
    }

    /** Fetches the terminal's whole log (GET_LOG_ALL): the stored log files as the terminal keeps them. */
    public byte[] fetchLog() throws IOException {
        try (TermLink link = new TermLink(terminalHost, terminalPort)) {
            link.command(17, null, true);
            byte[] log = link.logBlocks();
            log("fetched " + log.length + " bytes of terminal log");
            return log;
        }
    }

    /** The printer's RAW port behind the terminal (setting device.raw.port, as the terminal reads it; 9100 on a real device). */
    int printerPort() { return Integer.getInteger("device.raw.port", 9100); }

    /** Streams a data-file job to the terminal's print link, as a release does, without the TCP link's notices. */
    public void printStream(int jobId) throws IOException {
        for (JsonNode j : api.data.get("jobs")) {
            if (j.path("id").asInt() == jobId) TermLink.printStream(terminalHost, printPort, printerPort(), Api.printData(j));
        }
        log("streamed job " + jobId + " to the terminal's print link");
    }

    /** A job of the data file as the server keeps it now (state, favorite, projectId, release options), null when gone. */
    public JsonNode job(int jobId) {
        synchronized (api) {
            for (JsonNode j : api.data.get("jobs")) if (j.path("id").asInt() == jobId) return j.deepCopy();
        }
        return null;
    }

    /** A data-file project as the server keeps it now (favoriteOf: the ids of the users who marked it). */
    public JsonNode project(int projectId) {
        synchronized (api) {
            for (JsonNode p : api.data.get("projects")) if (p.path("id").asInt() == projectId) return p.deepCopy();
        }
        return null;
    }

    /** Server-started direct release (DIRECT_RELEASE_JOB) of a user's jobs at the provisioned terminal; returns the terminal's result. */
    public JsonNode directRelease(String username, int... jobIds) throws IOException {
        JsonNode result = command(45, api.directPrintInfo(username, jobIds));
        log("direct release of jobs " + Arrays.toString(jobIds) + " for " + username + ": " + result);
        return result;
    }

    /** A remote storage entry of the data file as the server keeps it now, null once deleted. */
    public JsonNode file(String id) {
        synchronized (api) {
            for (JsonNode f : api.data.path("fileSystem")) if (f.path("id").asText().equals(id)) return f.deepCopy();
        }
        return null;
    }

    /** The state of a data-file job ("ready", "history"...), or null when there is none. */
    public String jobState(int jobId) {
        synchronized (api) {
            for (JsonNode j : api.data.get("jobs")) if (j.path("id").asInt() == jobId) return j.path("state").asText();
        }
        return null;
    }

    /** A user prints a job to the server: it is added to the user's ready jobs and a job-list notice goes to the terminal. */
    public void receiveJob(int ownerId, int id, String name, int pageCount) { api.receiveJob(ownerId, id, name, pageCount); }

    /** The terminal's log lines received so far ("LEVEL message"). */
    public List<String> terminalLog() { return api.terminalLog; }

    public void stop() throws IOException {
        listener.close();
        for (Ws ws : sockets) ws.close();
    }

    static void log(String line) {
        System.out.println("server: " + line);
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread t = new Thread(() -> serve(socket), "standin-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) log("accept failed: " + e);
            }
        }
    }

    /** Pings every package socket well inside the app's 15 s read timeout. */
    private void tick() {
        while (!listener.isClosed()) {
            try {
                Thread.sleep(10_000);
                for (Ws ws : sockets) if (ws.isPackage && ws.heard) ws.frame(0x9, new byte[0]);
            } catch (InterruptedException e) {
                return;
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(0);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String request = line(in);
            if (request == null || request.isEmpty()) return;
            String[] parts = request.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String target = parts[1].replaceAll("/{2,}", "/");
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                upgrade(s, in, out, path, headers.get("sec-websocket-key"));
                return;
            }
            Map<String, String> query = new HashMap<>();
            if (target.contains("?")) {
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = body(in, headers);
            Api.Resp resp;
            try {
                resp = api.handle(parts[0], path, query, headers, body);
            } catch (Exception e) {
                log("error on " + parts[0] + " " + path + ": " + e);
                resp = Api.error(500, e.toString());
            }
            out.write(("HTTP/1.1 " + resp.status + " X\r\nContent-Type: " + resp.type + "\r\nContent-Length: " + resp.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(resp.body);
            out.flush();
            if (resp.after != null) new Thread(resp.after, "standin-server-after").start();
        } catch (Exception e) {
            if (!listener.isClosed()) log("connection failed: " + e);
        }
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) body.write(in.readNBytes(n));
            line(in);
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) return line.size() == 0 ? null : line.toString("ISO-8859-1");
            if (b != '\r') line.write(b);
        }
        return line.toString("ISO-8859-1");
    }

    private void upgrade(Socket s, InputStream in, OutputStream out, String path, String key) throws Exception {
        boolean isPackage = path.endsWith("/tws");
        if (!isPackage && !path.equals("/platform/messages") || key == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        // The app's client recognises the accept header only in this spelling.
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-Websocket-Accept: "
                + accept + "\r\nSec-Websocket-Protocol: chat\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Ws ws = new Ws(isPackage, in, out);
        sockets.add(ws);
        log((isPackage ? "package" : "platform") + " websocket connected");
        try {
            for (String msg; (msg = ws.read()) != null; ) {
                JsonNode m = JSON.readTree(msg);
                if (isPackage) onPackage(ws, m);
                else onPlatform(ws, m);
            }
        } finally {
            sockets.remove(ws);
            log((isPackage ? "package" : "platform") + " websocket closed");
        }
    }

    private void onPackage(Ws ws, JsonNode m) throws IOException {
        int op = m.path("opCode").asInt();
        ObjectNode reply = JSON.createObjectNode().put("opCode", op == 6 ? 7 : op).put("requestId", m.path("requestId").asText());
        if (op == 1) {
            String id = m.path("message").path("terminalId").asText();
            int result = id.equals(api.terminal("terminalId")) ? 0 : 2;
            reply.putObject("message").put("result", result);
            if (result == 0) packageSubscriptions++;
            ws.send(reply);
            log("terminal " + id + " subscribed to the package link, result " + result);
            if (result == 0) {
                ObjectNode status = JSON.createObjectNode().put("opCode", 3).put("requestId", "status");
                status.putObject("message").put("hello", 0).put("heartbeat", 0);
                ws.send(status);
            }
        } else if (op == 2) {
            terminalStatus = m.path("message");
            log("terminal status " + terminalStatus);
        } else if (op == 6) {
            reply.putObject("message");
            ws.send(reply);
        }
    }

    private void onPlatform(Ws ws, JsonNode m) throws IOException {
        JsonNode data = m.path("data");
        if (m.path("opcode").asInt() == 100) {
            if (!api.isAppToken(data.path("authToken").asText())) {
                log("platform subscription refused: bad token");
                return;
            }
            int id;
            synchronized (this) { id = ++subscriptionIds; }
            String user = null;
            for (JsonNode f : data.path("filter")) if ("userId".equals(f.path("param").asText())) user = f.path("value").asText();
            ws.topics.put(id, new String[] {data.path("topic").asText(), user});
            ws.send(JSON.createObjectNode().put("opcode", 3).put("data", id));
            log("subscribed " + data.path("topic").asText() + (user == null ? "" : " for user " + user) + " as " + id);
        } else if (m.path("opcode").asInt() == 101) {
            ws.topics.remove(data.path("id").asInt());
            log("unsubscribed " + data.path("id").asInt());
        }
    }

    /** Sends a platform event to every subscription of the topic whose user filter matches. */
    void event(String topic, int userId, ObjectNode params) {
        for (Ws ws : sockets) {
            for (Map.Entry<Integer, String[]> sub : ws.topics.entrySet()) {
                String[] t = sub.getValue();
                if (!t[0].equals(topic) || t[1] != null && !t[1].equals(String.valueOf(userId))) continue;
                ObjectNode msg = JSON.createObjectNode().put("opcode", 1);
                msg.putObject("data").put("topic", topic).put("id", sub.getKey()).set("params", params);
                try {
                    ws.send(msg);
                    log("sent " + topic + " to subscription " + sub.getKey());
                } catch (IOException e) {
                    log("event not sent: " + e);
                }
            }
        }
    }

    /** One server side websocket: reads the client's masked frames, writes plain frames. */
    static final class Ws {
        final boolean isPackage;
        /** Set at the client's first message: the app's client loses frames sent before it. */
        volatile boolean heard;
        final Map<Integer, String[]> topics = new java.util.concurrent.ConcurrentHashMap<>();
        private final InputStream in;
        private final OutputStream out;

        Ws(boolean isPackage, InputStream in, OutputStream out) {
            this.isPackage = isPackage;
            this.in = in;
            this.out = out;
        }

        void send(JsonNode msg) throws IOException {
            frame(0x1, msg.toString().getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length);
            }
            out.write(data);
            out.flush();
        }

        /** The next text message, or null once the client closes. Control frames are answered here. */
        String read() throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return null;
                long len = b1 & 0x7F;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) len = new BigInteger(1, in.readNBytes(8)).longValue();
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                for (int i = 0; mask != null && i < data.length; i++) data[i] ^= mask[i & 3];
                int opcode = b0 & 0xF;
                if (opcode == 0x8) {
                    frame(0x8, new byte[0]);
                    return null;
                }
                if (opcode == 0x9) frame(0xA, data);
                if (opcode > 0x2) continue;
                message.write(data);
                heard = true;
                if ((b0 & 0x80) != 0) return message.toString("UTF-8");
            }
        }

        void close() {
            try {
                frame(0x8, new byte[0]);
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    static List<JsonNode> list(JsonNode array) {
        List<JsonNode> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }
}
