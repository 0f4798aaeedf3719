// Stand-in for the multifunction printer's REST API (/rws/...) on 127.0.0.1: properties, capabilities, copy/scanner/fax jobs, scanned files, job log, UDP transmission.
package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.device.StandInDevice.json;

final class DeviceRest {
    private static final String SIZES = "[\"auto\",\"iso_a3\",\"iso_a4\",\"iso_a5\",\"jis_b4\",\"jis_b5\",\"na_letter\",\"na_legal\",\"ledger\",\"mixed\"]";

    private DeviceRest() {}

    static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rws/", DeviceRest::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-device-rest");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("device: " + method + " " + ex.getRequestURI() + (text.isEmpty() ? "" : " " + text));
        try {
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String[] p = path.substring(1).split("/");
            if ("GET".equals(method) && path.equals("/rws/property/deviceInfo")) {
                reply(ex, 200, json("deviceDescription", json("modelName", StandInDevice.MODEL, "serialNumber", StandInDevice.SERIAL,
                        "paperSizeType", StandInDevice.PAPER_SIZE_TYPE),
                    "plotter", json("colorSupported", "full_color"), "scanner", json("colorSupported", "full_color")));
            } else if ("GET".equals(method) && path.equals("/rws/property/smartSdkInfo")) {
                reply(ex, 200, json("version", StandInDevice.SDK_VERSION));
            } else if ("GET".equals(method) && path.equals("/rws/property/firmware/versionList")) {
                reply(ex, 200, json("packageVersion", StandInDevice.FIRMWARE));
            } else if ("GET".equals(method) && path.equals("/rws/property/network")) {
                // The gateway, domain name and MAC address are fixed values here, whereas a real
                // device reports its own network settings.
                reply(ex, 200, json("ipv4", json("address", StandInDevice.address(), "subnetmask", StandInDevice.mask(), "gatewayAddress", "127.0.0.1"),
                    "domainName", "localdomain", "macAddress", "02:00:00:00:00:01"));
            } else if (p.length == 4 && p[1].equals("service") && p[3].equals("capability") && service(p[2]) && "GET".equals(method)) {
                reply(ex, 200, json("jobSettingCapability", json("originalSizeList", new JSONArray(SIZES))));
            } else if ("GET".equals(method) && path.equals("/rws/service/scanner/status")) {
                boolean busy = StandInDevice.jobs.values().stream().anyMatch(j -> j.type.equals("scanner") && j.status.startsWith("processing"));
                reply(ex, 200, json("scannerStatus", busy ? "processing" : "idle", "documentFeederStatus", StandInDevice.ORIGINALS > 0 ? "set" : "not_set"));
            } else if (p.length == 4 && p[1].equals("service") && p[3].equals("jobs") && service(p[2]) && "POST".equals(method)) {
                JSONObject setting = body.optJSONObject("jobSetting");
                if (setting == null) {
                    error(ex, 400, "error.invalid_parameter", "jobSetting is missing");
                } else if (body.optBoolean("validateOnly")) {
                    reply(ex, 200, new JSONObject());
                } else {
                    reply(ex, 201, json("jobId", StandInDevice.Job.create(p[2], setting).id));
                }
            } else if (p.length >= 5 && p[1].equals("service") && p[3].equals("jobs") && service(p[2])) {
                job(ex, method, p, query, body);
            } else if ("GET".equals(method) && path.equals("/rws/log/printerlog/devicelog/joblog.json")) {
                if (admin(ex)) jobLog(ex, query);
            } else if ("PUT".equals(method) && path.equals("/rws/udp/transmission")) {
                byte[] data = Base64.getDecoder().decode(body.getString("data"));
                InetAddress ip = "broadcast".equals(body.optString("sendMethod")) ? broadcast() : InetAddress.getByName(body.getString("ip"));
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    socket.send(new DatagramPacket(data, data.length, ip, body.getInt("port")));
                }
                reply(ex, 200, new JSONObject());
            } else {
                error(ex, 404, "error.not_found", "No such resource: " + method + " " + path);
            }
        } catch (org.json.JSONException | IllegalArgumentException e) {
            error(ex, 400, "error.invalid_parameter", e.getMessage());
        } catch (IOException | RuntimeException e) {
            error(ex, 500, "error.internal_error", String.valueOf(e));
        }
    }

    /** /rws/service/{type}/jobs/{jobId}[/file]: status, operation (PUT jobStatus), scanned file path, file deletion. */
    private static void job(HttpExchange ex, String method, String[] p, Map<String, String> query, JSONObject body) throws IOException {
        StandInDevice.Job job = StandInDevice.jobs.get(p[4]);
        if (job == null || !job.type.equals(p[2])) {
            error(ex, 404, "error.job_not_found", "No " + p[2] + " job " + p[4]);
        } else if (p.length == 5 && "GET".equals(method)) {
            reply(ex, 200, job.statusBody());
        } else if (p.length == 5 && "PUT".equals(method)) {
            if (job.operate(body.optString("jobStatus"))) reply(ex, 200, new JSONObject());
            else error(ex, 400, "error.invalid_job_status", "Job " + job.id + " is " + job.status);
        } else if (p.length == 6 && p[5].equals("file") && "GET".equals(method)) {
            int page = Integer.parseInt(query.getOrDefault("pageNo", "1"));
            if (page < 1 || page > job.files.size()) error(ex, 404, "error.file_not_found", "No page " + page + " in job " + job.id);
            else reply(ex, 200, json("filePath", job.files.get(page - 1)));
        } else if (p.length == 6 && p[5].equals("file") && "DELETE".equals(method)) {
            for (String f : job.files) java.nio.file.Files.deleteIfExists(java.nio.file.Path.of(f));
            job.files.clear();
            reply(ex, 200, new JSONObject());
        } else {
            error(ex, 405, "error.method_not_allowed", method + " not allowed here");
        }
    }

    /** The job log: after ?id in ascending order or newest first, only unforwarded with state=unforward, marked with change_state=forwarded. */
    private static void jobLog(HttpExchange ex, Map<String, String> q) throws IOException {
        JSONArray out = new JSONArray();
        synchronized (StandInDevice.jobLog) {
            List<JSONObject> log = StandInDevice.jobLog;
            boolean ascending = "ascending".equals(q.get("order"));
            int after = q.containsKey("id") ? Integer.parseInt(q.get("id")) : 0, num = Integer.parseInt(q.getOrDefault("num", "0"));
            for (int i = 0; i < log.size(); i++) {
                JSONObject entry = log.get(ascending ? i : log.size() - 1 - i);
                String id = entry.optJSONObject("logProperty").optString("logId");
                if (ascending && Integer.parseInt(id) <= after || !ascending && after > 0 && Integer.parseInt(id) >= after) continue;
                if (q.containsKey("type") && !entry.toString().contains("\"" + q.get("type") + "\"")) continue;
                if ("unforward".equals(q.get("state")) && StandInDevice.forwarded.contains(id)) continue;
                if (num > 0 && out.length() >= num) break;
                out.put(entry);
                if ("forwarded".equals(q.get("change_state"))) StandInDevice.forwarded.add(id);
            }
        }
        StandInDevice.jobLogReads++;
        reply(ex, 200, json("machineInfo", json("machineName", StandInDevice.MODEL, "machineNumber", StandInDevice.SERIAL),
            "machineLog", out, "acquiredNumber", out.length()));
    }

    /** The broadcast address of the device's network. */
    private static InetAddress broadcast() throws IOException {
        byte[] a = InetAddress.getByName(StandInDevice.address()).getAddress(), m = InetAddress.getByName(StandInDevice.mask()).getAddress();
        for (int i = 0; i < a.length; i++) a[i] |= ~m[i];
        return InetAddress.getByAddress(a);
    }

    private static boolean service(String type) {
        return type.equals("copy") || type.equals("scanner") || type.equals("fax");
    }

    /** Checks the admin Basic header against the device's administrator (device.admin.user, device.admin.password; factory "admin" and no password). */
    private static boolean admin(HttpExchange ex) throws IOException {
        String credentials = System.getProperty("device.admin.user", "admin") + ":" + System.getProperty("device.admin.password", "");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (expected.equals(ex.getRequestHeaders().getFirst("X-SS-OneShotAuthorization"))) return true;
        error(ex, 401, "error.unauthorized", "Administrator authentication failed");
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void error(HttpExchange ex, int status, String messageId, String message) throws IOException {
        reply(ex, status, json("errors", new JSONArray().put(json("messageId", messageId, "message", message))));
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
