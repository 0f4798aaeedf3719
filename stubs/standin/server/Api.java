// Stand-in for the print-management server's REST API (/api/auth/token, /api/v3, /edupack/api, package /api/v2) and its state.
package standin.server;

import static standin.server.StandInServer.JSON;
import static standin.server.StandInServer.list;
import static standin.server.StandInServer.log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.*;

import javax.imageio.ImageIO;

/** Answers the app's calls from the data file's users, jobs, accounts and projects, keeping every change in memory. */
final class Api {
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        /** Work done once the answer is sent, e.g. printing released jobs. */
        Runnable after;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    final ObjectNode data;
    private final StandInServer server;
    private final Set<String> appTokens = new HashSet<>();
    private final Map<String, Integer> userTokens = new HashMap<>();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<String, ObjectNode> payments = new HashMap<>();
    final Set<String> previews = new HashSet<>();
    final List<JsonNode> statistics = new ArrayList<>();
    /** The logins granted, each "username grant type". */
    final List<String> logins = new java.util.concurrent.CopyOnWriteArrayList<>();
    int logosSent;
    int qrCodesSent;
    final List<String> terminalLog = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int nextId = 1000;
    private String[] p;

    Api(StandInServer server, ObjectNode data) {
        this.server = server;
        this.data = data;
    }

    static ObjectNode obj() { return JSON.createObjectNode(); }

    static String name(JsonNode user) { return user.path("username").asText(); }

    String terminal(String key) { return data.path("terminal").path(key).asText(); }

    synchronized boolean isAppToken(String token) { return appTokens.contains(token); }

    /** Gives the login token that the terminal's external login (TCP link START_EXTERNAL_LOGIN) carries. */
    synchronized String referenceToken(String username) {
        String token = "ref-" + UUID.randomUUID();
        userTokens.put(token, user(username).path("id").asInt());
        return token;
    }

    synchronized Resp handle(String method, String path, Map<String, String> q, Map<String, String> headers, byte[] raw) throws Exception {
        int v2 = path.indexOf("/api/v2/");
        if (path.startsWith("/package/") && path.contains("/api/v2/qr/")) return qr(path.substring(path.lastIndexOf('/') + 1), q);
        if (path.startsWith("/package/") && v2 > 0) return packageCall(method, path.substring(v2), raw);
        JsonNode body = raw.length == 0 ? JSON.missingNode() : JSON.readTree(raw);
        if (is(method, "POST", path, "/api/auth/token")) return token(body);
        if (is(method, "GET", path, data.path("config").path("logoUrl").asText("-"))) return logo(q);
        if (is(method, "GET", path, "/api/v3/themes/*/*") && !p[1].equals("terminal")) return sprite(p[0]);
        String auth = headers.getOrDefault("authorization", "");
        String bearer = auth.substring(auth.indexOf(' ') + 1);
        ObjectNode user = userTokens.containsKey(bearer) ? userById(userTokens.get(bearer)) : null;
        if (user == null && !appTokens.contains(bearer)) return error(401, "Invalid or expired token");
        String me = user == null ? "?" : name(user);

        if (is(method, "POST", path, "/api/v3/terminals/*/authenticate")) return authenticate(body);
        if (is(method, "GET", path, "/api/v3/users/find")) return users(u -> name(u).equalsIgnoreCase(q.get("username")));
        if (is(method, "GET", path, "/api/v3/terminals/*/offlineUsers")) return users(u -> !u.path("guest").asBoolean());
        if (is(method, "POST", path, "/api/v3/terminals/*/release")) return release(body);
        if (is(method, "POST", path, "/api/v3/terminals/*/release/cancel")) return ok("released jobs cancelled for the terminal");
        if (is(method, "POST", path, "/api/v3/statistics") || is(method, "POST", path, "/edupack/api/statistics")) return statistics(body);
        if (is(method, "POST", path, "/api/v3/accounts/*/sessions")) return openSession(p[0], body);
        if (path.startsWith("/api/v3/accounts/")) return accountSession(method, path, body);
        if (is(method, "POST", path, "/api/v3/rechargeProviders/*/payments")) return recharge(p[0], body);
        if (is(method, "POST", path, "/api/v3/rechargeProviders/*/payments/*/commit")) return commitRecharge(p[1]);
        if (is(method, "GET", path, "/api/v3/terminalActions/*")) return json(obj().set("releaseOptions", data.get("releaseOptions")));
        if (is(method, "GET", path, "/api/v3/priceList")) return q.getOrDefault("printerId", "").equals(terminal("printerId")) && userById(Integer.parseInt(q.getOrDefault("userId", "0"))) != null
                ? json(data.get("pricelist")) : error(404, "No price list for user " + q.get("userId") + " on printer " + q.get("printerId"));
        if (is(method, "GET", path, "/api/v3/themes/*/terminal")) return data.path("themes").has(p[0]) ? json(data.path("themes").get(p[0])) : error(404, "No such theme");
        if (is(method, "GET", path, "/api/v3/scanProfiles/*")) return scanProfile(p[0]);
        if (is(method, "POST", path, "/api/v3/scanProfiles/*/validate")) return ok("scan profile " + p[0] + " valid for user " + body.path("userId"));
        if (is(method, "POST", path, "/api/v3/scanProfiles/*/submit")) return ok("scan submitted to profile " + p[0] + ": " + body.path("files"));
        if (is(method, "GET", path, "/api/v3/users/*") && !path.endsWith("/activity")) return userById(Integer.parseInt(p[0])) == null
                ? error(404, "No such user") : json(offlineUser(userById(Integer.parseInt(p[0]))));
        if (user == null) return error(401, "A user token is needed");

        if (is(method, "GET", path, "/api/v3/jobs")) return jobs(user, q.get("type"));
        if (is(method, "GET", path, "/api/v3/jobs/remote")) return jobs(user, "roaming");
        if (is(method, "POST", path, "/api/v3/jobs/discover")) return ok(me + " asked to discover roaming jobs");
        if (is(method, "POST", path, "/api/v3/jobs/download")) return download(user, body);
        if (is(method, "POST", path, "/api/v3/jobs/download/cancel")) return ok(me + " cancelled downloads of " + body.path("jobIds"));
        if (is(method, "POST", path, "/api/v3/jobs/delete")) return delete(user, body);
        if (is(method, "PATCH", path, "/api/v3/jobs")) return patchJobs(user, body);
        if (is(method, "GET", path, "/api/v3/jobs/*/releaseOptions")) return releaseOptions(user, p[0]);
        if (is(method, "GET", path, "/api/v3/jobs/*/preview")) return preview(user, p[0], q);
        if (is(method, "GET", path, "/api/v3/terminals/*/printAll")) return json(printAll(user));
        if (is(method, "GET", path, "/api/v3/projects")) return projects(user, q);
        if (is(method, "PATCH", path, "/api/v3/projects")) return patchProjects(user, body, q);
        if (is(method, "POST", path, "/api/v3/users/*/cards")) return registerCard(p[0], body.path("card").asText());
        if (is(method, "GET", path, "/api/v3/users/*/activity")) return activity(p[0]);
        if (is(method, "GET", path, "/api/v3/fileSystem/*")) return fileSystem(p[0], q.get("onlyFolders"));
        if (is(method, "DELETE", path, "/api/v3/fileSystem/*")) return deleteFile(user, p[0]);
        if (is(method, "POST", path, "/api/v3/jobs/remote/download")) return downloadFiles(user, body);
        if (is(method, "POST", path, "/api/v3/jobs/remote/cancel")) return ok(me + " cancelled remote download task " + body.path("taskId"));
        if (is(method, "GET", path, "/api/v3/users/*/edit")) return profile(userById(Integer.parseInt(p[0])));
        if (is(method, "POST", path, "/api/v3/users/*/edit")) return editProfile(userById(Integer.parseInt(p[0])), body);
        if (is(method, "GET", path, "/api/v3/dataSets/*")) return dataSet(p[0], q);
        if (is(method, "GET", path, "/edupack/api/costCenters")) return eduPackList("costCenters", data.path("eduPack").path("costCenters"));
        if (is(method, "GET", path, "/edupack/api/accounts/*")) return eduPackClasses(null);
        if (is(method, "GET", path, "/edupack/api/accounts/*/my")) return eduPackClasses(me);
        if (is(method, "GET", path, "/edupack/api/accounts/*/*")) return eduPackMembers(Integer.parseInt(p[1]));
        log("no handler for " + method + " " + path);
        return error(404, "Not found: " + path);
    }

    /** Matches a path against a pattern whose '*' stands for one segment; the segments go to p. */
    private boolean is(String method, String expected, String path, String pattern) {
        String[] a = path.split("/"), b = pattern.split("/");
        if (!method.equals(expected) || a.length != b.length) return false;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (b[i].equals("*")) found.add(a[i]);
            else if (!b[i].equals(a[i])) return false;
        }
        p = found.toArray(new String[0]);
        return true;
    }

    static Resp json(JsonNode node) {
        return new Resp(200, "application/json; charset=utf-8", node.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp error(int status, String message) {
        ObjectNode e = obj().put("error", status == 401 ? "unauthorized" : "error").put("message", message);
        return new Resp(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp ok(String line) {
        log(line);
        return new Resp(200, "application/json; charset=utf-8", new byte[0]);
    }

    private static String text(JsonNode node, String... names) {
        for (String name : names) if (node.hasNonNull(name)) return node.get(name).asText();
        return "";
    }

    private Resp token(JsonNode b) {
        if (!text(b, "clientId", "client_id").equals(terminal("clientId")) || !text(b, "clientSecret", "client_secret").equals(terminal("secret"))) {
            log("refused application token for client '" + text(b, "clientId", "client_id") + "'");
            return error(401, "Invalid client credentials");
        }
        String token = "app-" + UUID.randomUUID();
        appTokens.add(token);
        log("issued application token to " + terminal("clientId"));
        return json(tokenJson(token, null));
    }

    /**
     * The token is declared to last 3600 seconds, but this stub never drops an issued access
     * token, so it stays valid until the process ends. Only refresh and reference tokens go, and
     * they go when first used. An OAuth 2 server, by contrast, treats expires_in as the access
     * token's lifetime and refuses the token once that time has passed.
     */
    private static ObjectNode tokenJson(String access, String refresh) {
        ObjectNode t = obj().put("access_token", access).put("accessToken", access).put("token_type", "Bearer")
                .put("tokenType", "Bearer").put("expires_in", 3600).put("expiresIn", 3600).put("scope", "").put("refresh_token", refresh)
                .put("refreshToken", refresh);
        return t;
    }

    // ---- users and login

    ObjectNode user(String username) {
        for (JsonNode u : data.path("users")) if (name(u).equalsIgnoreCase(username)) return (ObjectNode) u;
        return null;
    }

    private ObjectNode userById(Integer id) {
        for (JsonNode u : data.path("users")) if (id != null && u.path("id").asInt() == id) return (ObjectNode) u;
        return null;
    }

    private Resp authenticate(JsonNode b) {
        String grant = text(b, "grantType", "grant_type");
        JsonNode li = b.has("loginInfo") ? b.get("loginInfo") : b.path("login_info");
        ObjectNode found = null;
        if (grant.equals("guest")) {
            for (JsonNode u : data.path("users")) if (u.path("guest").asBoolean()) found = (ObjectNode) u;
        } else if (grant.equals("reference") || grant.equals("refresh_token")) {
            found = userById(userTokens.remove(text(b, "referenceToken", "reference_token", "refreshToken", "refresh_token")));
        } else {
            // The app fills pin and pwd alike; the login type says which fields count (1 card, 2 PIN, 3 user and password, 4 card and PIN, 5 card and password).
            int type = li.path("type").asInt();
            String card = type == 2 || type == 3 ? "" : text(li, "card"), pin = type == 2 || type == 4 ? text(li, "pin") : "";
            String name = type == 3 ? text(li, "user") : "", pwd = type == 3 || type == 5 ? text(li, "pwd") : "";
            for (JsonNode u : data.path("users")) {
                boolean match = !(card + pin + name).isEmpty() && !u.path("guest").asBoolean()
                        && (card.isEmpty() || list(u.path("cards")).stream().anyMatch(c -> c.asText().equals(card)))
                        && (pin.isEmpty() || pin.equals(u.path("pin").asText()))
                        && (name.isEmpty() || name.equalsIgnoreCase(name(u)))
                        && (pwd.isEmpty() || pwd.equals(u.path("password").asText()));
                if (match) found = (ObjectNode) u;
            }
        }
        if (found == null) {
            log("login refused (" + grant + " " + li + ")");
            return error(400, "Invalid credentials");
        }
        String access = "usr-" + UUID.randomUUID(), refresh = "rfr-" + UUID.randomUUID();
        userTokens.put(access, found.path("id").asInt());
        userTokens.put(refresh, found.path("id").asInt());
        ObjectNode info = obj();
        info.putObject("user").put("id", found.path("id").asInt()).put("username", name(found))
                .put("fullname", found.path("fullname").asText()).put("email", found.path("email").asText());
        info.putObject("locale").put("lang", "en");
        ObjectNode printer = info.putObject("printerData").put("loginScreen", "");
        printer.set("policies", data.get("policies"));
        printer.set("pricelist", data.get("pricelist"));
        printer.putObject("print").set("printAll", printAll(found));
        printer.set("terminalActions", data.get("menu"));
        info.set("token", tokenJson(access, refresh));
        info.set("accounts", accounts(found));
        info.putObject("credit");
        info.putObject("quota").put("enabled", list(found.path("accounts")).stream().anyMatch(a -> account(a.asText()).path("type").asText().equals("quota")));
        logins.add(name(found) + " " + grant + (li.isMissingNode() ? "" : " " + li.path("type").asInt()));
        log("user " + name(found) + " logged in (" + grant + (li.isMissingNode() ? "" : " type " + li.path("type").asInt()) + ")");
        return json(info);
    }

    /** What the server hands the terminal for a direct release (TCP link DIRECT_RELEASE_JOB): the user, the jobs, the user's first account, the price list. */
    synchronized ObjectNode directPrintInfo(String username, int... jobIds) {
        JsonNode u = user(username);
        ObjectNode info = obj().put("projectId", -1);
        info.set("user", obj().put("id", u.path("id").asInt()).put("username", name(u)).put("fullname", u.path("fullname").asText()).put("email", u.path("email").asText()));
        ArrayNode ids = info.putArray("jobIds");
        for (int id : jobIds) ids.add(id);
        if (accounts(u).size() > 0) info.set("account", accounts(u).get(0));
        info.set("priceList", data.get("pricelist"));
        return info;
    }

    private ArrayNode accounts(JsonNode user) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode ref : user.path("accounts")) {
            ObjectNode a = account(ref.asText()).deepCopy();
            a.remove("balance");
            a.remove("quotas");
            list.add(a);
        }
        return list;
    }

    private Resp users(java.util.function.Predicate<JsonNode> which) {
        ArrayNode users = JSON.createArrayNode();
        for (JsonNode u : data.path("users")) if (which.test(u)) users.add(offlineUser(u));
        ObjectNode r = obj().put("count", users.size());
        r.set("users", users);
        return json(r);
    }

    private ObjectNode offlineUser(JsonNode u) {
        ObjectNode o = obj().put("id", u.path("id").asInt()).put("username", name(u))
                .put("fullname", u.path("fullname").asText()).put("email", u.path("email").asText()).put("lang", "en");
        ArrayNode cards = o.putArray("cards");
        for (JsonNode c : u.path("cards")) cards.addObject().put("card", c.asText());
        if (u.hasNonNull("pin")) o.putArray("pins").add(u.get("pin").asText());
        if (u.hasNonNull("ldapDomain")) o.put("ldapDomain", u.get("ldapDomain").asText());
        o.set("policies", data.get("policies"));
        o.set("accounts", accounts(u));
        return o;
    }

    /** The user fields that "My account" edits; a field's id is its place here plus one. */
    private static final String[][] PROFILE = {{"fullname", "Full name"}, {"email", "E-mail"}};

    private Resp profile(ObjectNode u) {
        if (u == null) return error(404, "No such user");
        ObjectNode d = obj().put("id", 1).put("version", 1).put("name", "My account");
        ArrayNode fields = d.putArray("fields");
        for (int i = 0; i < PROFILE.length; i++) {
            fields.addObject().put("id", i + 1).put("name", PROFILE[i][1]).put("type", 500).put("value", u.path(PROFILE[i][0]).asText())
                    .put("readOnly", 0).put("emptyAllowed", 0);
        }
        return json(d);
    }

    private Resp editProfile(ObjectNode u, JsonNode body) {
        if (u == null) return error(404, "No such user");
        for (int i = 0; i < PROFILE.length; i++) {
            if (body.path("fields").hasNonNull(Integer.toString(i + 1))) u.put(PROFILE[i][0], body.path("fields").get(Integer.toString(i + 1)).asText());
        }
        return ok(name(u) + " edited the account: " + body.path("fields"));
    }

    private Resp registerCard(String userId, String card) {
        ObjectNode u = userById(Integer.parseInt(userId));
        for (JsonNode other : data.path("users")) {
            if (list(other.path("cards")).stream().anyMatch(c -> c.asText().equals(card))) {
                log("card " + card + " refused for " + name(u) + ": already registered");
                return error(409, "The card is already registered");
            }
        }
        u.withArray("cards").add(card);
        return ok("registered card " + card + " for " + name(u));
    }

    // ---- jobs

    private List<ObjectNode> jobsOf(JsonNode user) {
        List<ObjectNode> mine = new ArrayList<>();
        for (JsonNode j : data.path("jobs")) if (j.path("ownerId").asInt() == user.path("id").asInt()) mine.add((ObjectNode) j);
        return mine;
    }

    private ObjectNode job(JsonNode user, String id) {
        for (ObjectNode j : jobsOf(user)) if (j.path("id").asText().equals(id)) return j;
        return null;
    }

    private ObjectNode jobDto(ObjectNode j) {
        ObjectNode d = j.deepCopy();
        d.put("id", j.path("id").asText());
        d.put("dateTime", j.path("dateTime").asText(Instant.now().toString()));
        int pages = j.path("pageCount").asInt() * Math.max(1, j.path("copies").asInt());
        d.put("colorCount", j.path("color").asBoolean() ? pages : 0).put("monoCount", j.path("color").asBoolean() ? 0 : pages);
        ObjectNode owner = userById(j.path("ownerId").asInt());
        d.put("ownerLogin", owner.path("username").asText()).put("printerCompatible", true).put("preview", true);
        d.remove("favoriteOf");
        return d;
    }

    private Resp jobs(JsonNode user, String type) {
        ArrayNode jobs = JSON.createArrayNode();
        for (ObjectNode j : jobsOf(user)) {
            String state = j.path("state").asText();
            boolean shown = "favorite".equals(type) ? j.path("favorite").asBoolean() && !state.equals("remote")
                    : state.equals("roaming".equals(type) ? "remote" : "history".equals(type) ? "history" : "ready");
            if (shown) jobs.add(jobDto(j));
        }
        ObjectNode r = obj().put("count", jobs.size());
        r.set("jobs", jobs);
        return json(r);
    }

    private ObjectNode printAll(JsonNode user) {
        ObjectNode all = obj();
        ArrayNode jobs = all.putArray("jobs");
        int[] counters = new int[33];
        for (ObjectNode j : jobsOf(user)) {
            if (!j.path("state").asText().equals("ready")) continue;
            jobs.add(jobDto(j));
            count(j, counters);
        }
        ArrayNode c = all.putArray("counters");
        for (int n : counters) c.add(n);
        return all.put("moreJobs", false).put("projectSelected", false);
    }

    /** Adds a job's pages to the server counters: 0 mono print, 1 colour print, 5 A4 sheets; gives their price by the data file's price list. */
    private double count(JsonNode j, int[] counters) {
        int pages = j.path("pageCount").asInt() * Math.max(1, j.path("copies").asInt());
        int kind = j.path("color").asBoolean() ? 1 : 0, sheets = j.path("duplex").asBoolean() ? (pages + 1) / 2 : pages;
        counters[kind] += pages;
        counters[5] += sheets;
        JsonNode price = data.path("pricelist").path("counterPrice");
        return pages * price.path(kind).asDouble() + sheets * price.path(5).asDouble();
    }

    private Resp release(JsonNode b) {
        ObjectNode user = userById(b.path("userId").asInt());
        if (user == null) return error(404, "No such user");
        ObjectNode r = obj();
        ArrayNode results = r.putArray("jobs");
        int[] counters = new int[33];
        double amount = 0;
        List<ObjectNode> released = new ArrayList<>();
        for (JsonNode id : b.path("jobIds")) {
            ObjectNode j = job(user, id.asText());
            boolean ok = j != null && j.path("state").asText().equals("ready");
            results.addObject().put("jobId", id.asInt()).put("result", ok ? 0 : 1);
            if (!ok) {
                log("release of job " + id + " for " + name(user) + " refused");
                continue;
            }
            JsonNode options = b.path("releaseOptions");
            // the dialog's values as the terminal reads them: color "0" is colour, duplex other than "0" two-sided
            if (options.hasNonNull("copies")) j.put("copies", options.get("copies").asInt());
            if (options.hasNonNull("color")) j.put("color", options.get("color").asText().equals("0"));
            if (options.hasNonNull("duplex")) j.put("duplex", !options.get("duplex").asText().equals("0"));
            if (b.path("projectId").asInt(-1) > 0) j.put("projectId", b.path("projectId").asInt());
            j.put("state", "releasing");
            amount += count(j, counters);
            released.add(j);
            log("released job " + id + " for " + name(user) + (j.has("projectId") ? " on project " + j.get("projectId") : "")
                    + " (copies " + j.path("copies").asInt() + ", color " + j.path("color").asBoolean() + ", duplex " + j.path("duplex").asBoolean() + ")");
        }
        // the released jobs' credit stays held on the session the terminal names: what it offers as already blocked and the rest blocked anew
        ObjectNode s = sessions.get(b.path("account").path("sessionId").asText());
        double held = Math.max(amount - b.path("account").path("availableBlockedResources").path("amount").asDouble(), 0);
        if (s != null && s.path("type").asText().equals("credit") && hold(s, held))
            log("held " + held + " on " + s.path("account").asText() + " for the released jobs, " + s.path("blocked").asDouble() + " blocked");
        ObjectNode res = r.putObject("resources").put("amount", amount);
        ArrayNode c = res.putArray("counters");
        for (int n : counters) c.add(n);
        Resp resp = json(r);
        resp.after = () -> print(user, released);
        return resp;
    }

    /** Delivers released jobs like a server would: start notice, print stream, finish notice over the terminal's links. */
    private void print(ObjectNode user, List<ObjectNode> jobs) {
        if (jobs.isEmpty()) return;
        int userId = user.path("id").asInt();
        stateChange(userId, jobs, 2, 16);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            return;
        }
        TermLink link = null;
        try {
            if (server.terminalHost != null) link = new TermLink(server.terminalHost, server.terminalPort);
            for (ObjectNode j : jobs) {
                String id = j.path("id").asText();
                boolean sent = false;
                if (link != null) {
                    link.command(51, obj().put("jobId", id).put("userId", userId).put("externalId", ""), true);
                    try {
                        TermLink.printStream(server.terminalHost, server.printPort, server.printerPort(), printData(j));
                        sent = true;
                    } catch (IOException e) {
                        log("print stream of job " + id + " failed: " + e);
                    }
                    link.command(52, obj().put("jobId", id).put("success", sent), true);
                }
                synchronized (this) {
                    j.put("state", "history").put("printedTime", System.currentTimeMillis());
                }
                log(link == null ? "no terminal link known: job " + id + " moved to history unsent" : "printed job " + id + " for "
                        + name(user) + (sent ? " through the terminal's print link" : ", print stream failed"));
            }
        } catch (IOException e) {
            log("terminal link failed while printing: " + e);
        } finally {
            try {
                if (link != null) link.close();
            } catch (IOException ignored) {
            }
        }
        stateChange(userId, jobs, 16, 64);
    }

    static byte[] printData(JsonNode j) {
        // the billing code the terminal reads back from the device's counts and job log: MyQ_<job>_<owner>[_<project>] in base 36
        String billing = "MyQ_" + Integer.toString(j.path("id").asInt(), 36) + "_" + Integer.toString(j.path("ownerId").asInt(), 36)
                + (j.has("projectId") ? "_" + Integer.toString(j.path("projectId").asInt(), 36) : "");
        StringBuilder s = new StringBuilder("\u001b%-12345X@PJL JOB NAME=\"" + j.path("name").asText() + "\"\r\n@PJL SET BILLINGCODE=\"" + billing
                + "\"\r\n@PJL SET AUTHENTICATIONUSERNAME=\"" + billing + "\"\r\n@PJL SET COPIES="
                + Math.max(1, j.path("copies").asInt()) + "\r\n@PJL SET DUPLEX=" + (j.path("duplex").asBoolean() ? "ON" : "OFF")
                + "\r\n@PJL SET RENDERMODE=" + (j.path("color").asBoolean() ? "COLOR" : "GRAYSCALE") + "\r\n@PJL ENTER LANGUAGE=PCL\r\n");
        for (int page = 1; page <= j.path("pageCount").asInt(); page++) s.append(j.path("name").asText()).append(" page ").append(page).append("\f");
        return s.append("\u001b%-12345X@PJL EOJ\r\n\u001b%-12345X").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A job printed to the server by a data-file user: it joins the user's ready jobs and the terminal hears of it (NONE -> READY). */
    void receiveJob(int ownerId, int id, String name, int pageCount) {
        ObjectNode j;
        synchronized (this) {
            j = data.withArray("jobs").addObject().put("id", id).put("ownerId", ownerId).put("name", name).put("state", "ready")
                    .put("pageCount", pageCount).put("copies", 1).put("color", false).put("duplex", false).put("cost", 0.1 * pageCount).put("favorite", false).put("paper", 0);
        }
        log("received job " + id + " " + name + " for user " + ownerId);
        stateChange(ownerId, List.of(j), 0, 2);
    }

    private void stateChange(int userId, List<ObjectNode> jobs, int oldState, int state) {
        ObjectNode params = obj().put("userId", userId);
        ArrayNode changes = params.putArray("jobsStateChange");
        for (ObjectNode j : jobs) {
            changes.addObject().put("jobId", j.path("id").asText()).put("oldState", oldState).put("state", state).put("ownerId", userId);
        }
        server.event("jobList.change", userId, params);
    }

    private Resp delete(JsonNode user, JsonNode ids) {
        List<ObjectNode> gone = new ArrayList<>();
        for (JsonNode id : ids) {
            ObjectNode j = job(user, id.asText());
            if (j == null) continue;
            ArrayNode all = (ArrayNode) data.get("jobs");
            for (int i = 0; i < all.size(); i++) if (all.get(i) == j) all.remove(i);
            gone.add(j);
            log("deleted job " + id + " for " + name(user));
        }
        if (gone.size() != ids.size()) return error(404, "Some jobs were not found");
        stateChange(user.path("id").asInt(), gone, 2, 64);
        return json(obj());
    }

    private Resp patchJobs(JsonNode user, JsonNode body) {
        for (JsonNode change : body.path("jobs")) {
            ObjectNode j = job(user, change.path("id").asText());
            if (j == null) return error(404, "No such job " + change.path("id"));
            if (change.hasNonNull("favorite")) {
                j.put("favorite", change.get("favorite").asBoolean());
                log(name(user) + (j.get("favorite").asBoolean() ? " marked" : " unmarked") + " job " + j.get("id") + " as favourite");
            }
            if (change.hasNonNull("projectId")) j.put("projectId", change.get("projectId").asInt());
        }
        return json(obj());
    }

    private Resp releaseOptions(JsonNode user, String id) {
        ObjectNode j = job(user, id);
        if (j == null) return error(404, "No such job");
        ObjectNode dialog = data.get("releaseOptions").deepCopy();
        for (JsonNode f : dialog.path("fields")) {
            String option = f.path("releaseOption").asText();
            boolean on = j.path(option).asBoolean();
            ((ObjectNode) f).put("value", option.equals("color") ? (on ? "0" : "1") : option.equals("duplex") ? (on ? "1" : "0") : j.path(option).asText());
        }
        return json(dialog);
    }

    /** The first request for a page answers 202 and renders it; the platform websocket then tells, and the next request gets the image. */
    private Resp preview(JsonNode user, String id, Map<String, String> q) throws IOException {
        ObjectNode j = job(user, id);
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        if (j == null || page < 0 || page > j.path("pageCount").asInt()) return error(404, "No such page");
        int w = Integer.parseInt(q.getOrDefault("width", "0")), h = Integer.parseInt(q.getOrDefault("height", "0"));
        String key = id + "/" + page + "/" + w + "/" + h;
        if (previews.add(key)) {
            log("rendering preview of job " + id + " page " + page);
            Resp resp = new Resp(202, "application/json", new byte[0]);
            ObjectNode params = obj().put("success", true);
            params.putObject("requestParams").put("jobId", Integer.parseInt(id)).put("format", q.getOrDefault("format", "jpg"))
                    .put("width", w).put("height", h);
            resp.after = () -> server.event("jobPreview.request.processed", user.path("id").asInt(), params);
            return resp;
        }
        w = w > 0 ? w : h > 0 ? h * 210 / 297 : 420;
        h = h > 0 ? h : w * 297 / 210;
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(j.path("color").asBoolean() ? Color.BLUE : Color.BLACK);
        g.drawString(j.path("name").asText() + " - page " + page, 10, 20);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        log("sent preview of job " + id + " page " + page);
        return new Resp(200, "image/jpeg", jpg.toByteArray());
    }

    private Resp download(JsonNode user, JsonNode body) {
        List<ObjectNode> fetched = new ArrayList<>();
        for (JsonNode id : body.path("jobIds")) {
            ObjectNode j = job(user, id.asText());
            if (j == null || !j.path("state").asText().equals("remote")) return error(404, "No such roaming job " + id);
            j.put("state", "ready");
            fetched.add(j);
            log("downloaded roaming job " + id + " for " + name(user));
        }
        Resp resp = json(obj());
        resp.after = () -> stateChange(user.path("id").asInt(), fetched, 128, 2);
        return resp;
    }

    // ---- remote storage (Easy Print, scan folder browsing)

    private ObjectNode file(String id) {
        for (JsonNode f : data.path("fileSystem")) if (f.path("id").asText().equals(id)) return (ObjectNode) f;
        return null;
    }

    private Resp fileSystem(String ref, String onlyFolders) {
        if (file(ref) == null) return error(404, "No such folder " + ref);
        ArrayNode items = JSON.createArrayNode();
        for (JsonNode f : data.path("fileSystem")) {
            if (!f.path("parent").asText().equals(ref) || "1".equals(onlyFolders) && f.path("kind").asText().equals("file")) continue;
            ObjectNode i = items.addObject().put("id", f.path("id").asText()).put("name", f.path("name").asText()).put("kind", f.path("kind").asText())
                    .put("size", f.path("pageCount").asInt() * 1000).put("lastModified", "2026-01-01T00:00:00Z");
            if (f.has("releaseOptions")) i.set("releaseOptions", f.get("releaseOptions"));
        }
        return json(obj().set("items", items));
    }

    private Resp deleteFile(JsonNode user, String ref) {
        ArrayNode all = (ArrayNode) data.get("fileSystem");
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).path("id").asText().equals(ref) && all.get(i).path("kind").asText().equals("file")) {
                all.remove(i);
                log(name(user) + " deleted file " + ref);
                return json(JSON.valueToTree(true));
            }
        }
        return error(404, "No such file " + ref);
    }

    /** Takes the files into the user's queue as ready jobs; once answered, tells the download finished and the job list changed. */
    private Resp downloadFiles(JsonNode user, JsonNode body) {
        int task = ++nextId;
        List<ObjectNode> fetched = new ArrayList<>();
        List<ObjectNode> finished = new ArrayList<>();
        for (JsonNode f : body.path("files")) {
            ObjectNode file = file(f.path("id").asText());
            ObjectNode done = obj().put("downloadingTaskId", task).put("success", file != null).put("fileId", f.path("id").asText())
                    .put("fileName", f.path("name").asText()).put("userId", user.path("id").asInt());
            if (file != null) {
                ObjectNode j = ((ArrayNode) data.get("jobs")).addObject().put("id", ++nextId).put("ownerId", user.path("id").asInt())
                        .put("name", file.path("name").asText()).put("state", "ready").put("pageCount", file.path("pageCount").asInt())
                        .put("favorite", false).put("paper", 0);
                JsonNode options = body.path("releaseOptions").size() > 0 ? body.path("releaseOptions") : file.path("releaseOptions");
                j.put("copies", options.path("copies").asInt(1)).put("color", options.path("color").asText().equals("0"))
                        .put("duplex", !options.path("duplex").asText("0").equals("0")).put("cost", 0.1 * j.path("pageCount").asInt() * j.path("copies").asInt());
                if (body.path("projectId").asInt(-1) > 0) j.put("projectId", body.path("projectId").asInt());
                done.put("jobId", j.path("id").asInt());
                fetched.add(j);
                log("downloaded file " + file.path("name").asText() + " as job " + j.path("id") + " for " + name(user) + " under task " + task);
            }
            finished.add(done);
        }
        Resp resp = json(obj().put("taskId", task));
        resp.after = () -> {
            for (ObjectNode done : finished) server.event("remoteJobs.download.finished", user.path("id").asInt(), done);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            stateChange(user.path("id").asInt(), fetched, 0, 2);
        };
        return resp;
    }

    // ---- projects

    private Resp projects(JsonNode user, Map<String, String> q) {
        String query = q.getOrDefault("query", "");
        String filter = query.contains("'") ? query.split("'")[1].toLowerCase() : "";
        int start = Integer.parseInt(q.getOrDefault("start", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        ArrayNode found = JSON.createArrayNode();
        for (JsonNode pr : data.path("projects")) {
            if (!(pr.path("name").asText() + "\n" + pr.path("code").asText()).toLowerCase().contains(filter)) continue;
            ObjectNode d = obj().put("id", pr.path("id").asInt()).put("name", pr.path("name").asText())
                    .put("code", pr.path("code").asText());
            d.put("favorite", list(pr.path("favoriteOf")).stream().anyMatch(u -> u.asInt() == user.path("id").asInt()));
            found.add(d);
        }
        ObjectNode r = obj().put("count", found.size());
        ArrayNode page = r.putArray("projects");
        for (int i = start; i < found.size() && i < start + limit; i++) page.add(found.get(i));
        return json(r);
    }

    private Resp patchProjects(JsonNode user, JsonNode body, Map<String, String> q) {
        for (JsonNode change : body) {
            for (JsonNode pr : data.path("projects")) {
                if (pr.path("id").asInt() != change.path("id").asInt()) continue;
                ArrayNode fans = ((ObjectNode) pr).withArray("favoriteOf");
                for (int i = fans.size() - 1; i >= 0; i--) if (fans.get(i).asInt() == user.path("id").asInt()) fans.remove(i);
                if (change.path("favorite").asBoolean()) fans.add(user.path("id").asInt());
                log(name(user) + (change.path("favorite").asBoolean() ? " marked" : " unmarked") + " project "
                        + pr.path("name").asText() + " as favourite");
            }
        }
        return projects(user, q);
    }

    // ---- accounts: credit, quota and cost-centre sessions, recharge

    ObjectNode account(String reference) {
        for (JsonNode a : data.path("accounts")) if (a.path("reference").asText().equals(reference)) return (ObjectNode) a;
        return null;
    }

    private Resp openSession(String reference, JsonNode body) {
        ObjectNode a = account(reference);
        if (a == null) return error(404, "No such account");
        String id = "S" + ++nextId;
        ObjectNode s = obj().put("id", id).put("account", reference).put("type", a.path("type").asText())
                .put("blocked", 0.0).put("user", text(body, "username", "userName"));
        sessions.put(id, s);
        log("opened " + a.path("type").asText() + " session " + id + " on " + reference + " for " + s.path("user").asText());
        return json(sessionState(s));
    }

    /** The scans submitted: profile id, then the file names. */
    final List<String> scans = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The description (profile, fields, user) that came with each submitted scan. */
    final List<JsonNode> scanForms = new java.util.concurrent.CopyOnWriteArrayList<>();

    synchronized List<String> openAccountSessions() {
        List<String> accounts = new ArrayList<>();
        for (ObjectNode s : sessions.values()) accounts.add(s.path("account").asText());
        return accounts;
    }

    private ObjectNode sessionState(ObjectNode s) {
        ObjectNode a = account(s.path("account").asText());
        ObjectNode r = obj().put("id", s.path("id").asText());
        ObjectNode balance = r.putObject("balance");
        if (a.path("type").asText().equals("credit")) balance.put("amount", a.path("balance").asDouble() - s.path("blocked").asDouble());
        if (a.has("quotas")) {
            boolean alone = sessions.values().stream().noneMatch(o -> o != s && o.path("account").equals(s.path("account")));
            ObjectNode values = balance.put("exclusiveOwnership", alone).putObject("counterValues");
            for (JsonNode rule : a.get("quotas")) values.put(rule.path("counter").asText(), rule.path("counterValue").asDouble());
            r.set("quotas", a.get("quotas"));
        }
        return r;
    }

    private Resp accountSession(String method, String path, JsonNode body) {
        if (!is(method, method, path, "/api/v3/accounts/*/sessions/*") && !is(method, method, path, "/api/v3/accounts/*/sessions/*/*")
                && !is(method, method, path, "/api/v3/accounts/*/sessions/*/payments/*/commit")) return error(404, "Not found: " + path);
        ObjectNode s = sessions.get(p[1]);
        if (s == null) return error(404, "No such session");
        ObjectNode a = account(p[0]);
        boolean credit = a.path("type").asText().equals("credit");
        if (method.equals("DELETE")) {
            sessions.remove(p[1]);
            return ok("closed " + a.path("type").asText() + " session " + p[1] + " on " + p[0]);
        }
        if (path.endsWith("/commit")) return commitPayment(a, s, p[2]);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "balance":
                return json(sessionState(s));
            case "block":
                double amount = body.path("amount").asDouble();
                if (!hold(s, amount)) return error(422, "Not enough credit");
                return ok("blocked " + amount + " on " + p[0] + ", " + s.path("blocked").asDouble() + " blocked");
            case "payments":
                double price = credit ? body.path("amount").asDouble() : body.path("resources").path("amount").asDouble();
                if (credit && price > a.path("balance").asDouble()) {
                    log("payment of " + price + " from " + p[0] + " refused: balance " + a.path("balance").asDouble());
                    return error(422, "Not enough credit");
                }
                if (!credit && overQuota(a, body.path("resources"))) {
                    log("payment from " + p[0] + " refused: quota exceeded");
                    return error(422, "Quota exceeded");
                }
                String id = "P" + ++nextId;
                ObjectNode pay = ((ObjectNode) body.deepCopy()).put("id", id);
                payments.put(id, pay);
                return json(pay);
            default:
                return error(404, "Not found: " + path);
        }
    }

    /** Adds the amount to what the credit session holds, unless it is more than the account's balance leaves free. */
    private boolean hold(ObjectNode s, double amount) {
        if (amount > account(s.path("account").asText()).path("balance").asDouble() - s.path("blocked").asDouble()) return false;
        s.put("blocked", s.path("blocked").asDouble() + amount);
        return true;
    }

    private static boolean overQuota(JsonNode a, JsonNode resources) {
        for (JsonNode rule : a.path("quotas")) {
            double used = rule.path("counterValue").asDouble() + spent(rule, resources);
            if (rule.path("denyAccess").asInt() != 0 && used > rule.path("counterLimit").asDouble()) return true;
        }
        return false;
    }

    /** What a payment's counters (print mono 0, colour 1, copy mono 2, colour 3 and 24, scan 4, cost amount) spend on a rule's counter (1 total, 2 colour, 3 scan, 4 cost, 5 mono). */
    private static double spent(JsonNode rule, JsonNode resources) {
        JsonNode c = resources.path("counters");
        double mono = c.path(0).asDouble() + c.path(2).asDouble(), color = c.path(1).asDouble() + c.path(3).asDouble() + c.path(24).asDouble();
        switch (rule.path("counter").asInt()) {
            case 1: return mono + color;
            case 2: return color;
            case 3: return c.path(4).asDouble();
            case 4: return resources.path("amount").asDouble();
            case 5: return mono;
            default: return 0;
        }
    }

    private Resp commitPayment(ObjectNode a, ObjectNode s, String id) {
        ObjectNode pay = payments.remove(id);
        if (pay == null) return error(404, "No such payment");
        if (a.path("type").asText().equals("credit")) {
            a.put("balance", a.path("balance").asDouble() - pay.path("amount").asDouble());
            s.put("blocked", Math.max(s.path("blocked").asDouble() - pay.path("amount").asDouble(), 0));
            return ok("paid " + pay.path("amount").asDouble() + " from " + a.path("reference").asText() + ", balance " + a.path("balance").asDouble()
                    + ", " + s.path("blocked").asDouble() + " blocked");
        }
        for (JsonNode rule : a.path("quotas")) {
            ((ObjectNode) rule).put("counterValue", rule.path("counterValue").asDouble()
                    + spent(rule, pay.path("resources")));
        }
        return ok("charged " + pay.path("resources") + " to " + a.path("reference").asText() + ", quotas " + a.path("quotas"));
    }

    private Resp recharge(String provider, JsonNode body) {
        String code = body.path("params").path("code").asText();
        JsonNode value = data.path("rechargeCodes").get(code);
        if (value == null) {
            log("recharge code '" + code + "' refused");
            return error(422, "Invalid recharge code");
        }
        int id = ++nextId;
        payments.put(Integer.toString(id), obj().put("id", id).put("userId", body.path("userId").asInt()).put("code", code)
                .put("amount", value.asDouble()));
        return json(obj().put("id", id).put("amount", value.asDouble()));
    }

    private Resp commitRecharge(String id) {
        ObjectNode pay = payments.remove(id);
        if (pay == null || !((ObjectNode) data.get("rechargeCodes")).has(pay.path("code").asText())) return error(404, "No such payment");
        ((ObjectNode) data.get("rechargeCodes")).remove(pay.path("code").asText());
        ObjectNode user = userById(pay.path("userId").asInt());
        for (JsonNode ref : user.path("accounts")) {
            ObjectNode a = account(ref.asText());
            if (!a.path("type").asText().equals("credit")) continue;
            a.put("balance", a.path("balance").asDouble() + pay.path("amount").asDouble());
            log("recharged " + pay.path("amount").asDouble() + " for " + name(user) + " with code "
                    + pay.path("code").asText() + ", balance " + a.path("balance").asDouble());
            return json(obj().put("id", pay.path("id").asInt()).put("amount", pay.path("amount").asDouble()).put("balance", a.path("balance").asDouble()));
        }
        return error(422, "The user has no credit account");
    }

    private Resp activity(String userId) {
        ObjectNode r = obj();
        ArrayNode list = r.putObject("printer").putArray("accountSessions");
        ObjectNode user = userById(Integer.parseInt(userId));
        for (ObjectNode s : sessions.values()) {
            if (!s.path("user").asText().equals(name(user))) continue;
            list.addObject().put("id", s.path("id").asText()).put("account", s.path("account").asText()).put("type", s.path("type").asText())
                    .put("clientId", terminal("terminalId"));
        }
        return json(r);
    }

    private Resp statistics(JsonNode body) {
        statistics.add(body);
        String who = body.path("user").path("myqUserName").asText(body.path("user").path("myqUserId").asText());
        for (JsonNode j : body.path("jobs")) {
            log("statistics from printer " + body.path("printerId").asText() + " for " + who + ": " + j.path("type").asText() + " job '"
                    + j.path("name").asText() + "' " + j.path("counters"));
        }
        return json(obj());
    }

    // ---- scan profiles and package calls

    private Resp scanProfile(String id) {
        for (JsonNode sp : data.path("scanProfiles")) if (sp.path("id").asText().equals(id)) return json(sp);
        return error(404, "No such scan profile");
    }

    /** The data set's items whose name or value holds the filter, from offset, at most count of them. */
    private Resp dataSet(String reference, Map<String, String> q) {
        String filter = q.getOrDefault("filter", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(q.getOrDefault("offset", "0")), count = Integer.parseInt(q.getOrDefault("count", "50"));
        ArrayNode items = JSON.createArrayNode();
        for (JsonNode item : data.path("dataSets").path(reference)) {
            String text = (item.path("name").asText() + " " + item.path("value").asText()).toLowerCase(Locale.ROOT);
            if (text.contains(filter) && offset-- <= 0 && items.size() < count) items.add(item);
        }
        return json(obj().set("items", items));
    }

    /** EduPack's classes (all, or those the teacher teaches) as accounts of type class with their member count. */
    private Resp eduPackClasses(String teacher) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode c : data.path("eduPack").path("classes")) {
            if (teacher != null && !has(c.path("teachers"), teacher)) continue;
            list.addObject().put("id", c.path("id").asInt()).put("name", c.path("name").asText()).put("type", "class").put("members", c.path("members").size());
        }
        return eduPackList("accounts", list);
    }

    /** The students of an EduPack class as accounts of type student. */
    private Resp eduPackMembers(int classId) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode c : data.path("eduPack").path("classes")) {
            if (c.path("id").asInt() != classId) continue;
            for (JsonNode s : data.path("eduPack").path("students")) {
                if (has(c.path("members"), s.path("id").asText())) list.add(((ObjectNode) s.deepCopy()).put("type", "student"));
            }
        }
        return eduPackList("accounts", list);
    }

    private static boolean has(JsonNode array, String value) {
        for (JsonNode item : array) if (item.asText().equals(value)) return true;
        return false;
    }

    private static Resp eduPackList(String key, JsonNode items) {
        return json(obj().put("count", items.size()).set(key, items));
    }

    /** The company logo at the size and format the terminal asks for (h, w, f), drawn from the data file's logo. */
    private Resp logo(Map<String, String> q) throws IOException {
        int w = Integer.parseInt(q.getOrDefault("w", "410")), h = Integer.parseInt(q.getOrDefault("h", "113"));
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(data.path("logo").path("color").asText()));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(data.path("logo").path("name").asText(), 10, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, q.getOrDefault("f", "png"), out);
        logosSent++;
        log("sent logo " + w + "x" + h);
        return new Resp(200, "image/" + q.getOrDefault("f", "png"), out.toByteArray());
    }

    /** A theme's icon sprite: at each style's position, three square frames (enabled, pressed, disabled) filled with the style's colours. */
    private Resp sprite(String themeId) throws IOException {
        JsonNode styles = data.path("themes").path(themeId).path("styles");
        int size = data.path("themes").path(themeId).path("sprites").path(0).path("iconWidth").asInt(72);
        System.setProperty("java.awt.headless", "true");
        int icons = 1;
        for (JsonNode style : styles) icons = Math.max(icons, style.path("pos").asInt() + 1);
        BufferedImage image = new BufferedImage(icons * 3 * size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (JsonNode style : styles) {
            for (int i = 0; i < 3; i++) {
                g.setColor(Color.decode("#" + style.path("colorScheme").path(new String[] {"enabled", "pressed", "disabled"}[i]).asText()));
                g.fillRect((style.path("pos").asInt() * 3 + i) * size, 0, size, size);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        log("sent the sprite of theme " + themeId);
        return new Resp(200, "image/png", out.toByteArray());
    }

    /** The login QR code of a terminal (by the device's serial number) at the size and format it asks for: a plain square naming the serial. */
    private Resp qr(String serial, Map<String, String> q) throws IOException {
        int w = Integer.parseInt(q.getOrDefault("w", "200")), h = Integer.parseInt(q.getOrDefault("h", "200"));
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(serial, 4, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, q.getOrDefault("f", "png"), out);
        qrCodesSent++;
        log("sent QR code of " + serial + " " + w + "x" + h);
        return new Resp(200, "image/" + q.getOrDefault("f", "png"), out.toByteArray());
    }

    private Resp packageCall(String method, String path, byte[] raw) throws IOException {
        if (path.matches("/api/v2/log/[^/]+/message")) {
            for (JsonNode entry : JSON.readTree(raw)) terminalLog.add(entry.path("level").asText() + " " + entry.path("message").asText());
            return ok("terminal log: " + new String(raw, StandardCharsets.UTF_8));
        }
        if (path.matches("/api/v2/scan/[^/]+/submit")) {
            String form = new String(raw, StandardCharsets.ISO_8859_1);
            StringBuilder files = new StringBuilder();
            for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(form); m.find(); ) files.append(m.group(1)).append(' ');
            scans.add(path.split("/")[4] + ": " + files.toString().trim());
            java.util.regex.Matcher meta = java.util.regex.Pattern.compile("name=\"dataDescription\".*?\r\n\r\n(.*?)\r\n--", java.util.regex.Pattern.DOTALL).matcher(form);
            if (meta.find()) scanForms.add(JSON.readTree(new String(meta.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            return ok("scan submitted to profile " + path.split("/")[4] + " (" + raw.length + " bytes): " + files.toString().trim()
                    + (meta.find(0) ? " " + meta.group(1) : ""));
        }
        return error(404, "Not found: " + path);
    }
}
