// Stand-in for the provider's mail server: serves the mail REST API under /mail/ and the mobile REST
// API under /mobile/ on 127.0.0.1, one port, over one in-memory MailStore (JDK HTTP server + Gson),
// and IMAP over the same store on a second port (ImapServer).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import stub.server.MailStore.Account;
import stub.server.MailStore.Attachment;
import stub.server.MailStore.Folder;
import stub.server.MailStore.Label;
import stub.server.MailStore.Message;

/**
 * Start with {@link #start(int)} (seed.json from the class path or stubs/server/stub/server/), or with
 * a seed of your own; port 0 picks a free port. Point the app at {@link #mailApiUrl()} and
 * {@link #mobileApiUrl()}, and read or change the state through {@link #store()}.
 */
public final class StubMailServer {
    static final String SEED_RESOURCE = "/stub/server/seed.json";
    static final String SEED_FILE = "stubs/server/stub/server/seed.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final long LATENCY_MS = 100;
    private final HttpServer http;
    private final ExecutorService pool;
    private final MailStore store;
    private final ImapServer imap;

    private StubMailServer(int port, MailStore store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-mail-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        imap = new ImapServer(store);
    }

    /** Starts with the default seed.json. */
    public static StubMailServer start(int port) throws IOException {
        InputStream in = StubMailServer.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) in = Files.newInputStream(Paths.get(SEED_FILE));
        return start(port, in);
    }

    public static StubMailServer start(int port, Path seed) throws IOException {
        return start(port, Files.newInputStream(seed));
    }

    public static StubMailServer start(int port, InputStream seed) throws IOException {
        try (Reader r = new InputStreamReader(seed, StandardCharsets.UTF_8)) {
            return new StubMailServer(port, MailStore.load(r));
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String mailApiUrl() { return "http://127.0.0.1:" + port() + "/mail/"; }
    public String mobileApiUrl() { return "http://127.0.0.1:" + port() + "/mobile/"; }
    public MailStore store() { return store; }
    /** The IMAP server's port on 127.0.0.1 (plain IMAP, no TLS). */
    public int imapPort() { return imap.port(); }

    /** Sets economiaemail.mailApiUrl, economiaemail.mobileApiUrl, economiaemail.imapHost and economiaemail.imapPort to this server. */
    public StubMailServer applySystemProperties() {
        System.setProperty("economiaemail.mailApiUrl", mailApiUrl());
        System.setProperty("economiaemail.mobileApiUrl", mobileApiUrl());
        System.setProperty("economiaemail.imapHost", "127.0.0.1");
        System.setProperty("economiaemail.imapPort", String.valueOf(imapPort()));
        return this;
    }

    public void stop() {
        imap.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.server.StubMailServer -Dexec.args="8025 [seed.json]" */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        StubMailServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub mail server running");
        System.out.println("  mail API:   " + s.mailApiUrl());
        System.out.println("  mobile API: " + s.mobileApiUrl());
        System.out.println("  IMAP:       127.0.0.1:" + s.imapPort());
        for (Account a : s.store.accounts()) System.out.println("  account:    " + a.email + "  password: " + a.password);
        System.out.println("  app flags:  -Deconomiaemail.mailApiUrl=" + s.mailApiUrl() + " -Deconomiaemail.mobileApiUrl=" + s.mobileApiUrl()
                + " -Deconomiaemail.imapHost=127.0.0.1 -Deconomiaemail.imapPort=" + s.imapPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement body;
        HttpError(int code, JsonElement body) { super(String.valueOf(body)); this.code = code; this.body = body; }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static final class Req {
        String method, token, contentType;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String param(String name) { return query.get(name); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            store.recordRequest(ex.getRequestMethod() + " " + ex.getRequestURI());
            // A network's round trip: the app shows what its database holds before the server answers.
            Thread.sleep(LATENCY_MS);
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.token = ex.getRequestHeaders().getFirst("X-GMAPI-Token");
            q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            q.body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) q.query.put(dec(kv), "");
                else q.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            String path = ex.getRequestURI().getPath();
            synchronized (store) {
                if (path.startsWith("/mail/")) reply = mail(q, path.substring(6));
                else if (path.startsWith("/mobile/")) reply = mobile(q, path.substring(8));
                else throw notFound();
            }
        } catch (HttpError e) {
            reply = json(e.code, e.body);
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | MessagingException e) {
            reply = json(400, status(400, "bad request: " + e));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, status(500, e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject status(Object status, String error) {
        JsonObject o = new JsonObject();
        if (status instanceof Number) o.addProperty("status", (Number) status);
        else o.addProperty("status", String.valueOf(status));
        if (error != null) o.addProperty("error", error);
        return o;
    }

    private static HttpError notFound() { return new HttpError(404, status(404, "not found")); }

    private static JsonObject obj(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new HttpError(400, status(400, "JSON object expected"));
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** true, "1", "true" or 1 (the app may send plain or server-style booleans). */
    private static boolean truthy(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        String s = p.getAsString();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private Account auth(Req q) {
        Account a = store.accountForToken(q.token);
        if (a == null) throw new HttpError(401, status(401, "invalid or expired token"));
        return a;
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> formParts(Req q) throws MessagingException, IOException {
        if (q.contentType == null || !q.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/"))
            throw new HttpError(400, status(400, "multipart/form-data expected"));
        MimeMultipart mp = new MimeMultipart(new ByteArrayDataSource(q.body, q.contentType));
        Map<String, byte[]> parts = new HashMap<>();
        for (int i = 0; i < mp.getCount(); i++) {
            BodyPart bp = mp.getBodyPart(i);
            String[] cd = bp.getHeader("Content-Disposition");
            String name = cd == null ? null : new ContentDisposition(cd[0]).getParameter("name");
            if (name == null) continue;
            try (InputStream in = ((MimeBodyPart) bp).getRawInputStream()) { parts.put(name, in.readAllBytes()); }
        }
        return parts;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    // ---------------------------------------------------------------- mail API

    private Reply mail(Req q, String rest) throws Exception {
        String[] s = rest.split("/");
        String route = q.method + " " + s[0];
        if (route.equals("GET message") && s.length == 3 && s[2].equals("inline")) return inline(s[1], q.param("part"));
        Account a = auth(q);
        switch (route) {
            case "GET folder": if (s.length == 1) return json(200, folders(a)); break;
            case "GET emails": if (s.length == 1) return emails(a, q); break;
            case "PATCH emails": if (s.length == 1) return patchEmails(a, obj(q.body)); break;
            case "DELETE emails": if (s.length == 1) return deleteEmails(a, obj(q.body)); break;
            case "GET message":
                if (s.length == 2) return detail(a, s[1], q);
                if (s.length == 5 && s[2].equals("attachment") && s[4].equals("download")) return download(a, s[1], s[3]);
                break;
            case "GET sendmail": if (s.length == 1) return json(200, spamCheck()); break;
            case "POST sendmail":
                if (s.length == 1) return send(a, q);
                if (s.length == 2 && s[1].equals("emldraft")) return draft(a, q);
                break;
            case "GET settings": if (s.length == 1) return json(200, settings(a)); break;
            case "GET alias": if (s.length == 1) return json(200, aliases(a)); break;
            case "GET label": if (s.length == 1) return json(200, labels(a)); break;
            case "POST label": if (s.length == 1) return addLabel(a, obj(q.body)); break;
            case "PATCH label": if (s.length == 2) return patchLabel(a, s[1], obj(q.body)); break;
            case "DELETE label": if (s.length == 2) return deleteLabel(a, s[1]); break;
            default: break;
        }
        throw notFound();
    }

    private JsonArray folders(Account a) {
        JsonArray out = new JsonArray();
        for (Folder f : a.folders) {
            List<Message> ms = a.messagesIn(f.id);
            List<Folder> siblings = a.folders.stream().filter(x -> Objects.equals(x.parent, f.parent)).collect(Collectors.toList());
            Folder parent = f.parent == null ? null : a.folder(f.parent);
            int level = 0;
            for (Folder p = parent; p != null; p = p.parent == null ? null : a.folder(p.parent)) level++;
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            o.addProperty("unfolded", true);
            o.addProperty("count", ms.size());
            o.addProperty("unread", ms.stream().filter(m -> !m.seen).count());
            o.addProperty("size", ms.stream().mapToLong(m -> m.size).sum());
            o.addProperty("show-rcpt", "sent".equals(f.system) || "drafts".equals(f.system));
            o.addProperty("system", f.system);
            o.add("icon", JsonNull.INSTANCE);
            o.addProperty("parent", f.parent);
            o.addProperty("level", level);
            o.addProperty("has-subfolder", a.folders.stream().anyMatch(x -> f.id.equals(x.parent)));
            o.addProperty("last-subfolder", siblings.get(siblings.size() - 1) == f);
            o.addProperty("parent-name", parent == null ? null : parent.name);
            out.add(o);
        }
        return out;
    }

    private Reply emails(Account a, Req q) {
        String folder = q.param("folder");
        if (folder != null && a.folder(folder) == null) throw new HttpError(404, status(404, "no folder " + folder));
        int page = q.param("i") == null ? 0 : Integer.parseInt(q.param("i"));
        int size = q.param("pp") == null ? 20 : Integer.parseInt(q.param("pp"));
        List<Message> all = store.query(a, folder, q.param("label"), q.param("seen"), q.param("fulltext"), q.param("fulltext_fields"));
        int from = Math.min(all.size(), Math.max(0, page) * size);
        JsonArray list = new JsonArray();
        for (Message m : all.subList(from, Math.min(all.size(), from + size))) list.add(emailJson(m, false));
        JsonObject o = status(200, null);
        o.add("emails", list);
        return json(200, o);
    }

    private static JsonArray contacts(List<MailStore.Addr> list) {
        JsonArray out = new JsonArray();
        for (MailStore.Addr x : list) {
            JsonObject c = new JsonObject();
            c.addProperty("email", x.email);
            c.addProperty("name", x.name);
            out.add(c);
        }
        return out;
    }

    /** The list entry (detail == false) or the message detail without its body parts. */
    private static JsonObject emailJson(Message m, boolean detail) {
        JsonObject o = new JsonObject();
        o.addProperty("msg-id", m.id);
        o.addProperty("folder-id", m.folderId);
        o.add("from", m.from == null ? new JsonArray() : contacts(List.of(m.from)));
        o.add("to", contacts(m.to));
        if (detail) o.add("cc", contacts(m.cc));
        o.addProperty("subject", m.subject);
        o.addProperty("recv-time", String.valueOf(m.recvTime));
        o.addProperty("size", String.valueOf(m.size));
        o.addProperty("labels", String.join(",", m.labels));
        if (!detail) {
            o.addProperty("answered", flag(m.answered));
            o.addProperty("forwarded", flag(m.forwarded));
        }
        o.addProperty("seen", flag(m.seen));
        o.addProperty("priority", m.priority);
        o.addProperty("has-attachments", flag(!m.attachments.isEmpty()));
        if (!detail) {
            o.addProperty("no-reply", flag(m.noReply));
            o.addProperty("preview", m.preview());
        } else {
            o.addProperty("has-html", flag(m.html));
        }
        return o;
    }

    private Message message(Account a, String id) {
        Message m = a.messages.get(id);
        if (m == null) {
            JsonObject o = status("not_found", "no message " + id);
            o.add("message", JsonNull.INSTANCE);
            throw new HttpError(404, o);
        }
        return m;
    }

    private Reply detail(Account a, String id, Req q) {
        Message m = message(a, id);
        JsonObject o = emailJson(m, true);
        String body = m.body;
        if (m.html && !"0".equals(q.param("fqdn-images")))
            for (Attachment p : m.inline)
                if (p.contentId != null) body = body.replace("cid:" + p.contentId, mailApiUrl() + "message/" + m.id + "/inline?part=" + p.id);
        o.addProperty("body", body);
        JsonArray att = new JsonArray();
        for (Attachment p : m.attachments) {
            JsonObject x = new JsonObject();
            x.addProperty("id", p.id);
            x.addProperty("filename", p.filename);
            x.addProperty("type", p.type);
            x.addProperty("size", String.valueOf(p.data.length));
            att.add(x);
        }
        o.add("att", att);
        JsonArray inline = new JsonArray();
        if (!"0".equals(q.param("require-inline-data"))) for (Attachment p : m.inline) {
            JsonObject x = new JsonObject();
            x.addProperty("id", p.id);
            x.addProperty("data", Base64.getEncoder().encodeToString(p.data));
            x.addProperty("filename", p.filename);
            x.addProperty("type", p.type);
            x.addProperty("size", String.valueOf(p.data.length));
            x.addProperty("charset", p.charset == null ? "" : p.charset);
            inline.add(x);
        }
        o.add("inlineData", inline);
        JsonObject r = status("ok", null);
        r.add("message", o);
        return json(200, r);
    }

    private static Reply part(Attachment p, String disposition) {
        Reply r = new Reply(200, p.charset == null || p.charset.isEmpty() ? p.type : p.type + "; charset=" + p.charset, p.data);
        r.headers.put("Content-Disposition", disposition + "; filename=\"" + p.filename.replace("\"", "") + "\"");
        return r;
    }

    private Reply download(Account a, String id, String partId) {
        Attachment p = message(a, id).part(partId);
        if (p == null) throw notFound();
        return part(p, "attachment");
    }

    /** The absolute image URL that a detail with fqdn-images=1 puts in place of cid: references. */
    private Reply inline(String id, String partId) {
        for (Account a : store.accounts()) {
            Message m = a.messages.get(id);
            Attachment p = m == null || partId == null ? null : m.part(partId);
            if (p != null) return part(p, "inline");
        }
        throw notFound();
    }

    private JsonObject spamCheck() {
        JsonObject o = new JsonObject();
        o.addProperty("locked", store.locked());
        o.addProperty("spammer", store.spammer());
        o.addProperty("recaptcha", store.locked() || store.spammer() ? store.recaptchaSiteKey() : null);
        return o;
    }

    private void checkRecaptcha(Map<String, byte[]> parts) {
        String token = text(parts, "recaptcha_token");
        if ((store.locked() || store.spammer()) && (token == null || token.isEmpty()))
            throw new HttpError(400, status("recaptcha_required", "reCAPTCHA token required"));
    }

    private static List<String> recipients(String to) {
        List<String> out = new ArrayList<>();
        if (to != null) for (String r : to.split(",")) if (!r.isBlank()) out.add(r.trim());
        return out;
    }

    private Reply send(Account a, Req q) throws Exception {
        Map<String, byte[]> parts = formParts(q);
        if (parts.get("eml") == null) throw new HttpError(400, status(400, "eml part missing"));
        checkRecaptcha(parts);
        store.send(a, text(parts, "from"), recipients(text(parts, "to")), parts.get("eml"));
        return json(200, status("ok", null));
    }

    private Reply draft(Account a, Req q) throws Exception {
        Map<String, byte[]> parts = formParts(q);
        if (parts.get("eml") == null) throw new HttpError(400, status(400, "eml part missing"));
        checkRecaptcha(parts);
        String id = store.saveDraft(a, text(parts, "draft_id"), parts.get("eml"));
        JsonObject o = new JsonObject();
        o.addProperty("saved", true);
        o.addProperty("draftId", id);
        return json(200, o);
    }

    private JsonObject settings(Account a) {
        long used = a.usedSize();
        JsonObject quota = new JsonObject();
        quota.addProperty("big-mailbox", "0");
        quota.addProperty("max-count", "100000");
        quota.addProperty("max-size", String.valueOf(a.quotaMaxSize));
        quota.addProperty("used-count", String.valueOf(a.messages.size()));
        quota.addProperty("used-size", String.valueOf(used));
        quota.addProperty("used", String.valueOf(a.quotaMaxSize == 0 ? 0 : used * 100 / a.quotaMaxSize));
        JsonObject folders = new JsonObject();
        folders.addProperty("bulk", false);
        JsonObject s = new JsonObject();
        s.addProperty("id", String.valueOf(store.accounts().indexOf(a) + 1));
        s.addProperty("addr", a.email);
        s.add("brand", JsonNull.INSTANCE);
        s.add("folders", folders);
        s.add("quota", quota);
        JsonObject o = status(200, null);
        o.add("settings", s);
        return o;
    }

    private static JsonArray aliases(Account a) {
        JsonArray out = new JsonArray();
        for (MailStore.Alias x : a.aliases) {
            JsonObject o = new JsonObject();
            o.addProperty("alias", x.alias);
            o.addProperty("mail", x.mail);
            o.addProperty("active", x.active);
            out.add(o);
        }
        return out;
    }

    private static JsonArray labels(Account a) {
        JsonArray out = new JsonArray();
        for (Label l : a.labels) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(l.id));
            o.addProperty("name", l.name);
            o.addProperty("color", l.color);
            out.add(o);
        }
        return out;
    }

    private static JsonObject labelOk(Label l) {
        JsonObject o = status("ok", null);
        o.addProperty("id", l.id);
        return o;
    }

    private Reply addLabel(Account a, JsonObject body) {
        String name = str(body, "name"), color = str(body, "color");
        if (name == null || name.isBlank()) throw new HttpError(400, status("invalid", "name missing"));
        if (a.labels.stream().anyMatch(l -> l.name.equalsIgnoreCase(name)))
            return json(200, status("exists", "label " + name + " exists"));
        Label l = new Label(store.newLabelId(), name, color == null ? "0" : color);
        a.labels.add(l);
        return json(200, labelOk(l));
    }

    private Reply patchLabel(Account a, String id, JsonObject body) {
        Label l = a.label(id);
        if (l == null) throw new HttpError(404, status("not_found", "no label " + id));
        if (str(body, "name") != null) l.name = str(body, "name");
        if (str(body, "color") != null) l.color = str(body, "color");
        if (truthy(body, "move-up") || truthy(body, "moveUp")) MailStore.moveBy(a.labels, l, -1);
        if (truthy(body, "move-down") || truthy(body, "moveDown")) MailStore.moveBy(a.labels, l, 1);
        return json(200, labelOk(l));
    }

    private Reply deleteLabel(Account a, String id) {
        Label l = a.label(id);
        if (l == null) throw new HttpError(404, status("not_found", "no label " + id));
        a.labels.remove(l);
        a.messages.values().forEach(m -> m.labels.remove(id));
        return json(200, status("ok", null));
    }

    private static List<String> ids(JsonObject body) {
        JsonObject query = body.has("query") && body.get("query").isJsonObject() ? body.getAsJsonObject("query") : new JsonObject();
        List<String> ids = new ArrayList<>();
        if (query.has("ids") && query.get("ids").isJsonArray()) for (JsonElement e : query.getAsJsonArray("ids")) ids.add(e.getAsString());
        return ids;
    }

    /** Answers HTTP 200; a failed operation carries its code in "status", as the app expects. */
    private Reply patchEmails(Account a, JsonObject body) {
        String op = str(body, "op");
        List<Message> ms = ids(body).stream().map(a.messages::get).filter(Objects::nonNull).collect(Collectors.toList());
        String from = ms.isEmpty() ? null : ms.get(0).folderId, to = null;
        if (op == null) return json(200, status(400, "op missing"));
        switch (op) {
            case "markRead": ms.forEach(m -> m.seen = true); break;
            case "markUnread": ms.forEach(m -> m.seen = false); break;
            case "markSpam":
            case "markNoSpam": {
                Folder f = a.systemFolder(op.equals("markSpam") ? "spam" : "inbox");
                if (f == null) return json(200, status(404, "no " + (op.equals("markSpam") ? "spam" : "inbox") + " folder"));
                to = f.id;
                for (Message m : ms) m.folderId = f.id;
                break;
            }
            case "setLabel":
            case "removeLabel": {
                String labelId = str(body, "labelId");
                if (a.label(labelId) == null) return json(200, status(404, "no label " + labelId));
                for (Message m : ms) if (op.equals("setLabel")) m.labels.add(labelId); else m.labels.remove(labelId);
                break;
            }
            case "move": {
                String folderId = str(body, "folderId");
                if (folderId == null || a.folder(folderId) == null) return json(200, status(404, "no folder " + folderId));
                to = folderId;
                for (Message m : ms) m.folderId = folderId;
                break;
            }
            default: return json(200, status(400, "unknown op " + op));
        }
        JsonObject o = status(200, null);
        JsonArray done = new JsonArray();
        ms.forEach(m -> done.add(m.id));
        o.add("emails", done);
        o.addProperty("from", to == null ? null : from);
        o.addProperty("to", to);
        o.addProperty("type", op);
        return json(200, o);
    }

    /** {"query":{"ids":[...]}} destroys those messages; {"query":{"folder":id}} purges a folder. */
    private Reply deleteEmails(Account a, JsonObject body) {
        JsonObject query = body.has("query") && body.get("query").isJsonObject() ? body.getAsJsonObject("query") : new JsonObject();
        String folder = str(query, "folder");
        List<String> ids = ids(body);
        if (folder != null) {
            if (a.folder(folder) == null) return json(200, status(404, "no folder " + folder));
            a.messages.values().removeIf(m -> m.folderId.equals(folder));
        } else {
            ids.forEach(a.messages::remove);
        }
        return json(200, status(200, null));
    }

    // ---------------------------------------------------------------- mobile API

    private Reply mobile(Req q, String rest) {
        switch (q.method + " " + rest) {
            case "POST user/login": return login(obj(q.body));
            case "GET version": {
                JsonObject o = new JsonObject();
                o.addProperty("buildNumber", store.buildNumber());
                return json(200, o);
            }
            case "GET contact": {
                Account a = auth(q);
                JsonArray out = new JsonArray();
                for (MailStore.Contact c : a.contacts) {
                    JsonObject o = new JsonObject();
                    o.addProperty("email", c.email);
                    o.addProperty("name", c.name);
                    out.add(o);
                }
                return json(200, out);
            }
            case "POST push": {
                Account a = auth(q);
                String token = str(obj(q.body), "firebaseToken");
                if (token == null) throw new HttpError(400, status(400, "firebaseToken missing"));
                store.recordPush(a.email, token, "push");
                return json(200, status("ok", null));
            }
            case "POST applog": {
                Account a = auth(q);
                store.recordAppLog(a.email, obj(q.body));
                return json(200, status("ok", null));
            }
            case "POST loginlog":
                store.recordLoginLog(obj(q.body));
                return json(200, status("ok", null));
            default: throw notFound();
        }
    }

    /** 403 for an unknown account, 401 for a wrong password. */
    private Reply login(JsonObject body) {
        Account a = store.account(str(body, "email"));
        if (a == null) throw new HttpError(403, status(403, "unknown account"));
        if (!a.password.equals(str(body, "password"))) throw new HttpError(401, status(401, "wrong password"));
        MailStore.Token t = store.issueToken(a);
        String fcm = str(body, "firebaseToken");
        if (fcm != null && !fcm.isEmpty()) store.recordPush(a.email, fcm, "login");
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name);
        o.addProperty("token", t.token);
        // The app reads validUntil with this pattern in the JVM's default time zone.
        o.addProperty("validUntil", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(t.validUntil));
        return json(200, o);
    }
}
