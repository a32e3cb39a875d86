// Stand-in for the provider's mail server: the in-memory mail store (accounts, folders, messages,
// labels, contacts, aliases, tokens and the logs the mobile API receives) behind StubMailServer.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/** All state of the stub server. Every public method locks the store, so tests may call them at any time. */
public final class MailStore {

    public static final class Addr {
        public final String email, name;
        public Addr(String email, String name) { this.email = email; this.name = name; }
        public static Addr parse(String s) {
            try {
                InternetAddress a = new InternetAddress(s, false);
                return new Addr(a.getAddress(), a.getPersonal());
            } catch (Exception e) {
                return new Addr(s.trim(), null);
            }
        }
        @Override public String toString() { return name == null ? email : name + " <" + email + ">"; }
    }

    /** An attachment or an inline part of a message. */
    public static final class Attachment {
        public String id, filename, type, charset, contentId;
        public byte[] data;
    }

    public static final class Message {
        public String id, folderId, subject, body = "", priority = "3";
        public Addr from;
        public List<Addr> to = new ArrayList<>(), cc = new ArrayList<>();
        /** Seconds since the epoch, as the API sends it. */
        public long recvTime;
        public boolean seen, answered, forwarded, noReply, html;
        public final LinkedHashSet<String> labels = new LinkedHashSet<>();
        public final List<Attachment> attachments = new ArrayList<>(), inline = new ArrayList<>();
        public long size;
        /** The uploaded .eml for sent mail and drafts, null for seeded mail. */
        public byte[] eml;

        public String preview() {
            String text = html ? body.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replace("&nbsp;", " ") : body;
            text = text.replaceAll("\\s+", " ").trim();
            return text.length() > 120 ? text.substring(0, 120) : text;
        }

        Attachment part(String partId) {
            for (Attachment a : attachments) if (a.id.equals(partId)) return a;
            for (Attachment a : inline) if (a.id.equals(partId)) return a;
            return null;
        }
    }

    public static final class Folder {
        public String id, name, system, parent;
        public Folder(String id, String name, String system, String parent) {
            this.id = id; this.name = name; this.system = system; this.parent = parent;
        }
    }

    public static final class Label {
        public int id;
        public String name, color;
        public Label(int id, String name, String color) { this.id = id; this.name = name; this.color = color; }
    }

    public static final class Contact {
        public final String email, name;
        public Contact(String email, String name) { this.email = email; this.name = name; }
    }

    public static final class Alias {
        public final String alias, mail, active;
        public Alias(String alias, String mail, String active) { this.alias = alias; this.mail = mail; this.active = active; }
    }

    public static final class Account {
        public final String email;
        public String password, name;
        public long quotaMaxSize = 1L << 30;
        public final List<Folder> folders = new ArrayList<>();
        public final Map<String, Message> messages = new LinkedHashMap<>();
        public final List<Label> labels = new ArrayList<>();
        public final List<Contact> contacts = new ArrayList<>();
        public final List<Alias> aliases = new ArrayList<>();

        Account(String email) { this.email = email; }

        public Folder folder(String id) {
            for (Folder f : folders) if (f.id.equals(id)) return f;
            return null;
        }

        /** The folder with the given system name: inbox, sent, drafts, trash or spam. */
        public Folder systemFolder(String system) {
            for (Folder f : folders) if (system.equals(f.system)) return f;
            return null;
        }

        public Label label(String id) {
            for (Label l : labels) if (String.valueOf(l.id).equals(id)) return l;
            return null;
        }

        /** Messages of one folder, newest first. */
        public List<Message> messagesIn(String folderId) {
            return messages.values().stream().filter(m -> m.folderId.equals(folderId))
                    .sorted((a, b) -> Long.compare(b.recvTime, a.recvTime)).collect(Collectors.toList());
        }

        public long usedSize() {
            return messages.values().stream().mapToLong(m -> m.size).sum();
        }
    }

    public static final class Token {
        public final String token, email;
        public Date validUntil;
        Token(String token, String email, Date validUntil) { this.token = token; this.email = email; this.validUntil = validUntil; }
    }

    /** A push token that arrived, by login (via "login") or by the push call (via "push"). */
    public static final class Push {
        public final String email, token, via;
        Push(String email, String token, String via) { this.email = email; this.token = token; this.via = via; }
    }

    /** A log event that arrived on applog (email of the token's account) or loginlog (email null). */
    public static final class LogEntry {
        public final String email;
        public final JsonObject event;
        LogEntry(String email, JsonObject event) { this.email = email; this.event = event; }
    }

    /** One message accepted by sendmail, as uploaded. */
    public static final class Outgoing {
        public final String account, from;
        public final List<String> recipients;
        public final byte[] eml;
        public final String sentCopyId;
        Outgoing(String account, String from, List<String> recipients, byte[] eml, String sentCopyId) {
            this.account = account; this.from = from; this.recipients = recipients; this.eml = eml; this.sentCopyId = sentCopyId;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Push> pushTokens = new ArrayList<>();
    private final List<LogEntry> appLogs = new ArrayList<>(), loginLogs = new ArrayList<>();
    private final List<Outgoing> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private long nextMessageId = 1000;
    private int nextLabelId = 1;
    private int buildNumber = 338;
    private boolean spammer, locked;
    private String recaptchaSiteKey = "stub-recaptcha-site-key";
    private long tokenLifetimeSeconds = 3600;

    // ---------------------------------------------------------------- seed

    static MailStore load(Reader seed) {
        MailStore s = new MailStore();
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        if (root.has("buildNumber")) s.buildNumber = root.get("buildNumber").getAsInt();
        if (root.has("recaptchaSiteKey")) s.recaptchaSiteKey = root.get("recaptchaSiteKey").getAsString();
        for (JsonElement e : root.getAsJsonArray("accounts")) s.seedAccount(e.getAsJsonObject());
        return s;
    }

    private void seedAccount(JsonObject o) {
        Account a = new Account(o.get("email").getAsString());
        a.password = o.get("password").getAsString();
        a.name = str(o, "name");
        if (o.has("quotaMaxSize")) a.quotaMaxSize = o.get("quotaMaxSize").getAsLong();
        if (o.has("folders")) {
            for (JsonElement e : o.getAsJsonArray("folders")) {
                JsonObject f = e.getAsJsonObject();
                a.folders.add(new Folder(f.get("id").getAsString(), f.get("name").getAsString(), str(f, "system"), str(f, "parent")));
            }
        } else {
            a.folders.add(new Folder("inbox", "Inbox", "inbox", null));
            a.folders.add(new Folder("sent", "Sent", "sent", null));
            a.folders.add(new Folder("drafts", "Drafts", "drafts", null));
            a.folders.add(new Folder("trash", "Trash", "trash", null));
            a.folders.add(new Folder("junk", "Junk", "spam", null));
        }
        for (JsonElement e : arr(o, "labels")) {
            JsonObject l = e.getAsJsonObject();
            int id = l.has("id") ? l.get("id").getAsInt() : nextLabelId;
            nextLabelId = Math.max(nextLabelId, id + 1);
            a.labels.add(new Label(id, l.get("name").getAsString(), l.get("color").getAsString()));
        }
        for (JsonElement e : arr(o, "contacts")) {
            JsonObject c = e.getAsJsonObject();
            a.contacts.add(new Contact(c.get("email").getAsString(), str(c, "name")));
        }
        for (JsonElement e : arr(o, "aliases")) {
            JsonObject c = e.getAsJsonObject();
            a.aliases.add(new Alias(c.get("alias").getAsString(), c.get("mail").getAsString(), c.has("active") ? c.get("active").getAsString() : "1"));
        }
        accounts.put(a.email.toLowerCase(Locale.ROOT), a);
        for (JsonElement e : arr(o, "messages")) seedMessage(a, e.getAsJsonObject());
    }

    private void seedMessage(Account a, JsonObject o) {
        Message m = new Message();
        m.id = newId();
        m.folderId = o.get("folder").getAsString();
        m.from = o.has("from") ? Addr.parse(o.get("from").getAsString()) : new Addr(a.email, a.name);
        JsonArray to = o.has("to") ? o.getAsJsonArray("to") : null;
        if (to == null) m.to.add(new Addr(a.email, a.name));
        else for (JsonElement e : to) m.to.add(Addr.parse(e.getAsString()));
        for (JsonElement e : arr(o, "cc")) m.cc.add(Addr.parse(e.getAsString()));
        m.subject = str(o, "subject");
        m.recvTime = Instant.parse(o.get("date").getAsString()).getEpochSecond();
        m.body = o.has("body") ? o.get("body").getAsString() : "";
        m.html = o.has("html") && o.get("html").getAsBoolean();
        m.seen = o.has("seen") && o.get("seen").getAsBoolean();
        m.answered = o.has("answered") && o.get("answered").getAsBoolean();
        if (o.has("priority")) m.priority = o.get("priority").getAsString();
        for (JsonElement e : arr(o, "labels")) m.labels.add(e.getAsString());
        int part = 2;
        for (JsonElement e : arr(o, "attachments")) m.attachments.add(seedPart(e.getAsJsonObject(), part++));
        for (JsonElement e : arr(o, "inline")) m.inline.add(seedPart(e.getAsJsonObject(), part++));
        m.size = 400 + m.body.getBytes(StandardCharsets.UTF_8).length
                + (m.subject == null ? 0 : m.subject.length())
                + m.attachments.stream().mapToLong(x -> x.data.length * 4L / 3).sum()
                + m.inline.stream().mapToLong(x -> x.data.length * 4L / 3).sum();
        a.messages.put(m.id, m);
    }

    private static Attachment seedPart(JsonObject o, int part) {
        Attachment p = new Attachment();
        p.id = String.valueOf(part);
        p.filename = o.get("filename").getAsString();
        p.type = o.get("type").getAsString();
        p.contentId = str(o, "contentId");
        p.charset = o.has("text") ? "utf-8" : "";
        p.data = o.has("text") ? o.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                : Base64.getDecoder().decode(o.get("base64").getAsString());
        return p;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    synchronized String newId() {
        return String.valueOf(nextMessageId++);
    }

    // ---------------------------------------------------------------- .eml

    /** Reads an uploaded .eml into a message (no id or folder yet). */
    static Message parseEml(byte[] eml) throws MessagingException, IOException {
        MimeMessage mm = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml));
        Message m = new Message();
        Address[] from = mm.getFrom();
        if (from != null && from.length > 0) m.from = addr(from[0]);
        m.to = addrs(mm.getRecipients(javax.mail.Message.RecipientType.TO));
        m.cc = addrs(mm.getRecipients(javax.mail.Message.RecipientType.CC));
        m.subject = mm.getSubject();
        m.recvTime = System.currentTimeMillis() / 1000;
        m.size = eml.length;
        m.eml = eml;
        String priority = mm.getHeader("X-Priority", null);
        if (priority != null && !priority.isBlank()) m.priority = priority.trim().substring(0, 1);
        int[] partNo = {2};
        walk(mm, m, partNo);
        return m;
    }

    private static void walk(Part p, Message m, int[] partNo) throws MessagingException, IOException {
        if (p.isMimeType("multipart/*")) {
            MimeMultipart mp = new MimeMultipart(p.getDataHandler().getDataSource());
            for (int i = 0; i < mp.getCount(); i++) walk(mp.getBodyPart(i), m, partNo);
            return;
        }
        String disposition = p.getDisposition();
        String filename = p.getFileName();
        String contentId = p instanceof MimePart ? ((MimePart) p).getContentID() : null;
        ContentType type = new ContentType(p.getContentType());
        byte[] data;
        try (InputStream in = p.getInputStream()) { data = in.readAllBytes(); }
        boolean isBody = filename == null && contentId == null && !Part.ATTACHMENT.equalsIgnoreCase(disposition)
                && p.isMimeType("text/*") && !(m.html && !m.body.isEmpty());
        if (isBody && (p.isMimeType("text/html") || m.body.isEmpty())) {
            String cs = type.getParameter("charset");
            m.body = new String(data, cs == null ? StandardCharsets.UTF_8 : Charset.forName(MimeUtility.javaCharset(cs)));
            m.html = p.isMimeType("text/html");
            return;
        }
        if (isBody) return;
        Attachment a = new Attachment();
        a.id = String.valueOf(partNo[0]++);
        a.type = type.getBaseType().toLowerCase(Locale.ROOT);
        a.charset = type.getParameter("charset") == null ? "" : type.getParameter("charset");
        a.data = data;
        a.filename = filename == null ? "part" + a.id : decode(filename);
        if (contentId != null && !Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
            a.contentId = contentId.replaceAll("^<|>$", "");
            m.inline.add(a);
        } else {
            m.attachments.add(a);
        }
    }

    private static String decode(String s) {
        try { return MimeUtility.decodeText(s); } catch (Exception e) { return s; }
    }

    private static Addr addr(Address a) {
        if (a instanceof InternetAddress) return new Addr(((InternetAddress) a).getAddress(), ((InternetAddress) a).getPersonal());
        return Addr.parse(a.toString());
    }

    private static List<Addr> addrs(Address[] list) {
        List<Addr> out = new ArrayList<>();
        if (list != null) for (Address a : list) out.add(addr(a));
        return out;
    }

    // ---------------------------------------------------------------- tokens

    synchronized Token issueToken(Account a) {
        Token t = new Token(UUID.randomUUID().toString(), a.email,
                new Date(System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        tokens.put(t.token, t);
        return t;
    }

    /** The account of a valid token, or null for an unknown or expired one. */
    synchronized Account accountForToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.validUntil.before(new Date())) return null;
        return account(t.email);
    }

    // ---------------------------------------------------------------- mail operations

    /** Sends an uploaded message from account a: a copy goes to Sent and to each recipient the store holds. */
    synchronized Outgoing send(Account a, String from, List<String> recipients, byte[] eml) throws MessagingException, IOException {
        Message parsed = parseEml(eml);
        if (recipients.isEmpty()) {
            for (Addr x : parsed.to) recipients.add(x.email);
            for (Addr x : parsed.cc) recipients.add(x.email);
        }
        Message sent = parseEml(eml);
        sent.id = newId();
        sent.folderId = folderIdOr(a, "sent");
        sent.seen = true;
        a.messages.put(sent.id, sent);
        for (String r : new LinkedHashSet<>(recipients)) {
            Account target = accountForAddress(r);
            if (target != null) {
                Message in = parseEml(eml);
                in.id = newId();
                in.folderId = folderIdOr(target, "inbox");
                target.messages.put(in.id, in);
            }
        }
        Outgoing out = new Outgoing(a.email, from, new ArrayList<>(recipients), eml, sent.id);
        outbox.add(out);
        return out;
    }

    /** Saves a draft of account a, replacing the draft draftId when it exists. Returns the draft's id. */
    synchronized String saveDraft(Account a, String draftId, byte[] eml) throws MessagingException, IOException {
        Message d = parseEml(eml);
        Message old = draftId == null ? null : a.messages.get(draftId);
        d.id = old != null ? old.id : newId();
        d.folderId = folderIdOr(a, "drafts");
        d.seen = true;
        if (old != null) d.labels.addAll(old.labels);
        a.messages.put(d.id, d);
        return d.id;
    }

    private static String folderIdOr(Account a, String system) {
        Folder f = a.systemFolder(system);
        return f != null ? f.id : a.folders.get(0).id;
    }

    private Account accountForAddress(String address) {
        String addr = Addr.parse(address).email.toLowerCase(Locale.ROOT);
        Account a = accounts.get(addr);
        if (a != null) return a;
        for (Account x : accounts.values())
            for (Alias al : x.aliases) if (al.mail.equalsIgnoreCase(addr)) return x;
        return null;
    }

    /** Filters and pages a's messages like GET emails does; a null argument does not filter. */
    synchronized List<Message> query(Account a, String folder, String label, String seen, String fulltext, String fields) {
        String term = fulltext == null || fulltext.isBlank() ? null : fold(fulltext);
        List<String> f = fields == null || fields.isBlank() ? List.of("to", "from", "subject", "body")
                : List.of(fields.toLowerCase(Locale.ROOT).split("\\s*,\\s*"));
        return a.messages.values().stream()
                .filter(m -> folder == null || m.folderId.equals(folder))
                .filter(m -> label == null || m.labels.contains(label))
                .filter(m -> seen == null || m.seen == "1".equals(seen))
                .filter(m -> term == null || matches(m, term, f))
                .sorted((x, y) -> Long.compare(y.recvTime, x.recvTime))
                .collect(Collectors.toList());
    }

    private static boolean matches(Message m, String term, List<String> fields) {
        StringBuilder sb = new StringBuilder();
        if (fields.contains("subject")) sb.append(m.subject).append('\n');
        if (fields.contains("body")) sb.append(m.preview()).append(' ').append(m.html ? "" : m.body).append('\n');
        if (fields.contains("from") && m.from != null) sb.append(m.from).append('\n');
        if (fields.contains("to")) m.to.forEach(x -> sb.append(x).append('\n'));
        if (fields.contains("to")) m.cc.forEach(x -> sb.append(x).append('\n'));
        return fold(sb.toString()).contains(term);
    }

    /** Lower case without diacritics, so a search for "zprava" finds "Zpráva". */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- public API for tests

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Messages of one folder of an account, newest first. */
    public synchronized List<Message> messages(String email, String folderId) {
        return account(email).messagesIn(folderId);
    }

    public synchronized Message message(String email, String id) {
        return account(email).messages.get(id);
    }

    /** Changes a password; the account's tokens stop working, so the app has to log in again. */
    public synchronized void setPassword(String email, String password) {
        account(email).password = password;
        expireTokens(email);
    }

    /** Makes every token of the account invalid: the next call with one gets 401. */
    public synchronized void expireTokens(String email) {
        tokens.values().removeIf(t -> t.email.equalsIgnoreCase(email));
    }

    public synchronized void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** Puts a new unseen message into the inbox of account email and returns it. */
    public synchronized Message deliver(String email, String from, String subject, String body) {
        Account a = account(email);
        Message m = new Message();
        m.id = newId();
        m.folderId = folderIdOr(a, "inbox");
        m.from = Addr.parse(from);
        m.to.add(new Addr(a.email, a.name));
        m.subject = subject;
        m.body = body;
        m.recvTime = System.currentTimeMillis() / 1000;
        m.size = 400 + body.getBytes(StandardCharsets.UTF_8).length;
        a.messages.put(m.id, m);
        return m;
    }

    /** Puts a raw .eml into the inbox of account email and returns the new message. */
    public synchronized Message deliverEml(String email, byte[] eml) throws MessagingException, IOException {
        Account a = account(email);
        Message m = parseEml(eml);
        m.id = newId();
        m.folderId = folderIdOr(a, "inbox");
        a.messages.put(m.id, m);
        return m;
    }

    public synchronized int buildNumber() { return buildNumber; }
    public synchronized void setBuildNumber(int buildNumber) { this.buildNumber = buildNumber; }
    public synchronized boolean spammer() { return spammer; }
    /** When set, the spammer check asks for reCAPTCHA and sendmail needs a recaptcha_token. */
    public synchronized void setSpammer(boolean spammer) { this.spammer = spammer; }
    public synchronized boolean locked() { return locked; }
    public synchronized void setLocked(boolean locked) { this.locked = locked; }
    public synchronized String recaptchaSiteKey() { return recaptchaSiteKey; }
    public synchronized void setRecaptchaSiteKey(String key) { recaptchaSiteKey = key; }

    public synchronized List<Push> pushTokens() { return new ArrayList<>(pushTokens); }
    public synchronized List<LogEntry> appLogs() { return new ArrayList<>(appLogs); }
    public synchronized List<LogEntry> loginLogs() { return new ArrayList<>(loginLogs); }
    public synchronized List<Outgoing> outbox() { return new ArrayList<>(outbox); }
    /** Every request that arrived, as "METHOD /path?query". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    // package-private recorders used by the server
    synchronized void recordPush(String email, String token, String via) { pushTokens.add(new Push(email, token, via)); }
    synchronized void recordAppLog(String email, JsonObject event) { appLogs.add(new LogEntry(email, event)); }
    synchronized void recordLoginLog(JsonObject event) { loginLogs.add(new LogEntry(null, event)); }
    synchronized void recordRequest(String line) { requests.add(line); }
    synchronized int newLabelId() { return nextLabelId++; }

    static <T> void moveBy(List<T> list, T item, int delta) {
        int i = list.indexOf(item), j = i + delta;
        if (i >= 0 && j >= 0 && j < list.size()) Collections.swap(list, i, j);
    }
}
