// Stand-in for the provider's IMAP server: a small IMAP4rev1 server over the stub mail store, for runs and tests.
package stub.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import stub.server.MailStore.Account;
import stub.server.MailStore.Addr;
import stub.server.MailStore.Attachment;
import stub.server.MailStore.Folder;
import stub.server.MailStore.Message;

/**
 * One thread per connection on 127.0.0.1 and a free port, over the MailStore that StubMailServer
 * serves, locked like the HTTP side. Mailbox names are the folder names joined with "/" along their
 * parents (the app's InboxFolder.fullName, e.g. "Inbox", "Work/Projects"); "INBOX" in any case is
 * also the inbox. UIDs are the REST message ids, UIDVALIDITY is 1. \Seen and \Answered are the
 * store's seen and answered; \Deleted, which the store lacks, is kept here until EXPUNGE or CLOSE
 * removes the message from the store. HIGHESTMODSEQ (only in STATUS) grows whenever a mailbox's
 * messages or flags are seen to have changed since it was last asked for.
 */
public final class ImapServer {
    static final String CAPABILITIES = "IMAP4rev1 MOVE UIDPLUS LIST-EXTENDED LIST-STATUS SPECIAL-USE";
    private static final String PERMANENT_FLAGS = "\\Answered \\Deleted \\Seen";
    private static final Set<String> STATUS_ITEMS = Set.of("MESSAGES", "RECENT", "UIDNEXT", "UIDVALIDITY", "UNSEEN", "HIGHESTMODSEQ");
    private static final Pattern SECTION = Pattern.compile("(?i)|HEADER|TEXT|HEADER\\.FIELDS(\\.NOT)? \\(.*\\)");
    private static final DateTimeFormatter INTERNALDATE =
            DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final Session MIME = Session.getInstance(new Properties());

    private final MailStore store;
    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    /** Ids of messages marked \Deleted. Guarded by store. */
    private final Set<String> deleted = new HashSet<>();
    /** Per account and folder id: {fingerprint of ids and flags, HIGHESTMODSEQ, UIDNEXT}. Guarded by store. */
    private final Map<String, long[]> mailboxState = new HashMap<>();
    private long lastModSeq;

    public ImapServer(MailStore store) throws IOException {
        this.store = store;
        // Binds only to the IPv4 loopback address on a port the system picks, so callers must read
        // port() after construction. An IMAP server is usually reached on the fixed port 143, or
        // 993 with TLS, and this one offers neither TLS nor STARTTLS.
        server = new ServerSocket(0, 50, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
        Thread t = new Thread(this::accept, "stub-imap-server");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : clients) try { s.close(); } catch (IOException ignored) { }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(new Connection(s), "stub-imap-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    /** A tagged NO or BAD. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final String status;
        Failure(String status, String text) { super(text); this.status = status; }
    }

    private static Failure bad(String text) { return new Failure("BAD", text); }
    private static Failure no(String text) { return new Failure("NO", text); }

    // ---------------------------------------------------------------- the store seen as IMAP

    private static String path(Account a, Folder f) {
        return f.parent == null || a.folder(f.parent) == null ? f.name : path(a, a.folder(f.parent)) + "/" + f.name;
    }

    private static Folder folder(Account a, String encodedName) {
        String name = decodeName(encodedName);
        if (name.equalsIgnoreCase("INBOX") && a.systemFolder("inbox") != null) return a.systemFolder("inbox");
        for (Folder f : a.folders) if (path(a, f).equals(name)) return f;
        return null;
    }

    /** The ids of a folder's messages, in UID order. */
    private static List<String> ids(Account a, Folder f) {
        return a.messages.values().stream().filter(m -> m.folderId.equals(f.id)).map(m -> m.id)
                .sorted(Comparator.comparingLong(Long::parseLong)).collect(Collectors.toList());
    }

    private String flags(Message m) {
        List<String> f = new ArrayList<>();
        if (m.seen) f.add("\\Seen");
        if (m.answered) f.add("\\Answered");
        if (deleted.contains(m.id)) f.add("\\Deleted");
        return String.join(" ", f);
    }

    /** Sets a flag the store can keep; other flags are not permanent and are dropped. */
    private void setFlag(Message m, String flag, boolean on) {
        switch (flag.toLowerCase(Locale.ROOT)) {
            case "\\seen": m.seen = on; break;
            case "\\answered": m.answered = on; break;
            case "\\deleted": if (on) deleted.add(m.id); else deleted.remove(m.id); break;
            // Any flag other than \Seen, \Answered and \Deleted is dropped without error and never
            // shows up in FLAGS, including the system flags \Flagged and \Draft. IMAP4rev1 lets a
            // server keep such non-permanent flags for the rest of the session, which this stub
            // does not do.
            default: break;
        }
    }

    /** {fingerprint, HIGHESTMODSEQ, UIDNEXT} of a folder now; neither number ever goes down. */
    private long[] state(Account a, Folder f) {
        List<String> ids = ids(a, f);
        long fp = 1, max = 0;
        for (String id : ids) {
            fp = 31 * fp + (id + " " + flags(a.messages.get(id))).hashCode();
            max = Math.max(max, Long.parseLong(id));
        }
        long[] s = mailboxState.get(a.email + "\0" + f.id);
        // This HIGHESTMODSEQ is not a CONDSTORE per-message mod-sequence. The number is taken from
        // one server-wide counter, and only when a STATUS or SELECT finds that the ids-and-flags
        // fingerprint has changed. So several changes between two queries raise it by one, and no
        // two mailboxes ever report the same value.
        if (s == null || s[0] != fp) s = new long[] {fp, ++lastModSeq, s == null ? 1 : s[2]};
        s[2] = Math.max(s[2], max + 1);
        mailboxState.put(a.email + "\0" + f.id, s);
        return s;
    }

    private String statusLine(Account a, Folder f, List<String> items) {
        List<String> out = new ArrayList<>();
        List<String> ids = ids(a, f);
        for (String item : items) {
            String i = item.toUpperCase(Locale.ROOT);
            switch (i) {
                case "MESSAGES": out.add(i + " " + ids.size()); break;
                // RECENT is always 0 here. IMAP4rev1 counts the messages that carry \Recent, a
                // flag this stub never sets.
                case "RECENT": out.add(i + " 0"); break;
                case "UIDNEXT": out.add(i + " " + state(a, f)[2]); break;
                // UIDVALIDITY is fixed at 1 for every mailbox, so clients never see their cached
                // UIDs invalidated. An IMAP4rev1 server must change this value whenever it cannot
                // keep a mailbox's UIDs.
                case "UIDVALIDITY": out.add(i + " 1"); break;
                case "UNSEEN": out.add(i + " " + ids.stream().filter(id -> !a.messages.get(id).seen).count()); break;
                default: out.add(i + " " + state(a, f)[1]); break; // HIGHESTMODSEQ
            }
        }
        return "* STATUS " + quote(encodeName(path(a, f))) + " (" + String.join(" ", out) + ")";
    }

    /** The message as RFC 822 bytes: the uploaded .eml, or one built from the stored fields. */
    private static byte[] render(Message m) throws MessagingException, IOException {
        if (m.eml != null) return m.eml;
        MimeMessage mm = new MimeMessage(MIME) {
            @Override protected void updateMessageID() throws MessagingException {
                setHeader("Message-ID", "<" + m.id + "@stub.server>");
            }
        };
        if (m.from != null) mm.setFrom(address(m.from));
        for (Addr x : m.to) mm.addRecipient(javax.mail.Message.RecipientType.TO, address(x));
        for (Addr x : m.cc) mm.addRecipient(javax.mail.Message.RecipientType.CC, address(x));
        mm.setSubject(m.subject, "utf-8");
        mm.setSentDate(new Date(m.recvTime * 1000));
        if (!"3".equals(m.priority)) mm.setHeader("X-Priority", m.priority);
        String subtype = m.html ? "html" : "plain";
        if (m.attachments.isEmpty() && m.inline.isEmpty()) {
            mm.setText(m.body, "utf-8", subtype);
        } else {
            MimeMultipart mp = new MimeMultipart() {{ contentType = "multipart/mixed; boundary=\"=_stub_" + m.id + "\""; }};
            MimeBodyPart text = new MimeBodyPart();
            text.setText(m.body, "utf-8", subtype);
            mp.addBodyPart(text);
            for (Attachment x : m.attachments) mp.addBodyPart(part(x, Part.ATTACHMENT));
            for (Attachment x : m.inline) mp.addBodyPart(part(x, Part.INLINE));
            mm.setContent(mp);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        mm.writeTo(b);
        return b.toByteArray();
    }

    private static InternetAddress address(Addr a) throws IOException {
        return new InternetAddress(a.email, a.name, "utf-8");
    }

    private static MimeBodyPart part(Attachment x, String disposition) throws MessagingException {
        MimeBodyPart p = new MimeBodyPart();
        String type = x.charset == null || x.charset.isEmpty() ? x.type : x.type + "; charset=" + x.charset;
        p.setDataHandler(new DataHandler(new ByteArrayDataSource(x.data, type)));
        p.setFileName(x.filename);
        p.setDisposition(disposition);
        if (x.contentId != null) p.setContentID("<" + x.contentId + ">");
        return p;
    }

    /** BODY[section] for "", HEADER, TEXT and HEADER.FIELDS[.NOT] (names). */
    private static byte[] section(Message m, String spec) throws MessagingException, IOException {
        byte[] eml = render(m);
        String all = new String(eml, StandardCharsets.ISO_8859_1);
        int split = all.indexOf("\r\n\r\n");
        String header = split < 0 ? all : all.substring(0, split + 4), text = split < 0 ? "" : all.substring(split + 4);
        String s = spec.toUpperCase(Locale.ROOT);
        if (s.isEmpty()) return eml;
        if (s.equals("TEXT")) return text.getBytes(StandardCharsets.ISO_8859_1);
        if (s.equals("HEADER")) return header.getBytes(StandardCharsets.ISO_8859_1);
        boolean not = s.startsWith("HEADER.FIELDS.NOT");
        Set<String> names = Set.of(s.substring(s.indexOf('(') + 1, s.lastIndexOf(')')).trim().split("\\s+"));
        StringBuilder out = new StringBuilder();
        for (String field : header.split("\r\n(?![ \t])")) {
            int colon = field.indexOf(':');
            if (colon > 0 && names.contains(field.substring(0, colon).trim().toUpperCase(Locale.ROOT)) != not)
                out.append(field).append("\r\n");
        }
        return out.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- names

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Modified UTF-7 (RFC 3501 5.1.3), as JavaMail sends and expects mailbox names. */
    static String encodeName(String s) {
        StringBuilder out = new StringBuilder(), run = new StringBuilder();
        for (char c : (s + "\0").toCharArray()) {
            boolean plain = c >= 0x20 && c <= 0x7e || c == '\0';
            if (plain && run.length() > 0) {
                out.append('&').append(Base64.getEncoder().withoutPadding()
                        .encodeToString(run.toString().getBytes(StandardCharsets.UTF_16BE)).replace('/', ',')).append('-');
                run.setLength(0);
            }
            if (!plain) run.append(c);
            else if (c == '&') out.append("&-");
            else if (c != '\0') out.append(c);
        }
        return out.toString();
    }

    static String decodeName(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int end = s.indexOf('-', i);
            if (s.charAt(i) != '&' || end < 0) { out.append(s.charAt(i)); continue; }
            String b64 = s.substring(i + 1, end).replace(',', '/');
            out.append(b64.isEmpty() ? "&" : new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_16BE));
            i = end;
        }
        return out.toString();
    }

    private static boolean matches(String pattern, String name) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) re.append(c == '*' ? ".*" : c == '%' ? "[^/]*" : Pattern.quote(String.valueOf(c)));
        return name.matches(re.toString());
    }

    // ---------------------------------------------------------------- one connection

    private final class Connection implements Runnable {
        private final Socket socket;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private InputStream in;
        private OutputStream raw;
        private String line;
        private int pos;
        private Account account;
        private Folder selected;
        private boolean readOnly;
        /** The UIDs of the selected mailbox by sequence number minus one, as this client last heard. */
        private final List<String> uids = new ArrayList<>();

        Connection(Socket socket) { this.socket = socket; }

        @Override public void run() {
            try (Socket s = socket) {
                in = new BufferedInputStream(s.getInputStream());
                raw = new BufferedOutputStream(s.getOutputStream());
                send("* OK [CAPABILITY " + CAPABILITIES + "] Stub IMAP server ready");
                flush();
                boolean open = true;
                while (open && (line = readLine()) != null) {
                    pos = 0;
                    open = command();
                    flush();
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                clients.remove(socket);
            }
        }

        private void send(String s) { out.writeBytes((s + "\r\n").getBytes(StandardCharsets.UTF_8)); }

        private void flush() throws IOException {
            out.writeTo(raw);
            raw.flush();
            out.reset();
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') b.write(c);
            if (c == -1 && b.size() == 0) return null;
            String s = text(b.toByteArray());
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        /** UTF-8 when the bytes are UTF-8, else ISO-8859-1, which is how JavaMail sends a non-ASCII login. */
        private String text(byte[] b) {
            try {
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
            } catch (CharacterCodingException e) {
                return new String(b, StandardCharsets.ISO_8859_1);
            }
        }

        /** The next argument: a String (atom, quoted string or literal) or a List for "( ... )"; null at the end. */
        private Object next() throws IOException, Failure {
            while (pos < line.length() && line.charAt(pos) == ' ') pos++;
            if (pos >= line.length() || line.charAt(pos) == ')') return null;
            char c = line.charAt(pos);
            if (c == '(') {
                pos++;
                List<Object> list = new ArrayList<>();
                for (Object o; (o = next()) != null; ) list.add(o);
                if (pos >= line.length()) throw bad("missing )");
                pos++;
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                while (++pos < line.length() && (c = line.charAt(pos)) != '"') sb.append(c == '\\' ? line.charAt(++pos) : c);
                if (pos++ >= line.length()) throw bad("unterminated string");
                return sb.toString();
            }
            if (c == '{' && line.endsWith("}")) {
                int n = Integer.parseInt(line.substring(pos + 1, line.length() - 1));
                send("+ Ready for literal data");
                flush();
                String literal = text(in.readNBytes(n));
                if ((line = readLine()) == null) throw new IOException("connection closed in a literal");
                pos = 0;
                return literal;
            }
            int start = pos, depth = 0; // an atom; "[...]" may hold spaces and parentheses, as in BODY[HEADER.FIELDS (FROM)]
            for (; pos < line.length(); pos++) {
                c = line.charAt(pos);
                if (c == '[') depth++;
                else if (c == ']') depth--;
                else if (depth == 0 && (c == ' ' || c == '(' || c == ')')) break;
            }
            return line.substring(start, pos);
        }

        /** Runs one command line; false after LOGOUT. */
        private boolean command() throws IOException {
            String tag = "*";
            try {
                Object t = next();
                if (t instanceof String) tag = (String) t;
                Object n = next();
                if (!(t instanceof String) || !(n instanceof String)) throw bad("tag and command expected");
                String name = ((String) n).toUpperCase(Locale.ROOT);
                boolean uid = name.equals("UID");
                if (uid) name = String.valueOf(next()).toUpperCase(Locale.ROOT);
                List<Object> args = new ArrayList<>();
                for (Object a; (a = next()) != null; ) args.add(a);
                if (pos < line.length()) throw bad("unexpected )");
                String done;
                try {
                    synchronized (store) { done = execute(name, uid, args); }
                } catch (IOException e) { // from building a message, not from the connection
                    throw bad(e.toString());
                }
                send(tag + " OK " + done);
                return !name.equals("LOGOUT");
            } catch (Failure f) {
                send(tag + " " + f.status + " " + f.getMessage());
            } catch (RuntimeException | MessagingException e) {
                send(tag + " BAD " + e);
            }
            return true;
        }

        private String execute(String name, boolean uid, List<Object> a) throws Failure, MessagingException, IOException {
            if (uid && !Set.of("FETCH", "STORE", "COPY", "MOVE", "EXPUNGE").contains(name)) throw bad("unknown command UID " + name);
            switch (name) {
                case "CAPABILITY": send("* CAPABILITY " + CAPABILITIES); return "CAPABILITY completed";
                case "NOOP": case "CHECK": if (selected != null) sync(); return name + " completed";
                case "LOGOUT": send("* BYE Stub IMAP server logging out"); return "LOGOUT completed";
                case "LOGIN": return login(str(a, 0), str(a, 1));
                case "LIST": case "STATUS": case "SELECT": case "EXAMINE":
                case "FETCH": case "STORE": case "COPY": case "MOVE": case "EXPUNGE": case "CLOSE": break;
                // Only the commands listed above are handled. Other IMAP4rev1 commands, such as
                // AUTHENTICATE, STARTTLS, APPEND, CREATE, DELETE, RENAME, SUBSCRIBE, LSUB and
                // SEARCH, get a tagged BAD instead of being carried out. UID SEARCH is likewise
                // refused by the check just above.
                default: throw bad("unknown command " + name);
            }
            if (account == null) throw no("not logged in");
            switch (name) {
                case "LIST": return list(a);
                case "STATUS": {
                    Folder f = folder(account, str(a, 0));
                    if (f == null) throw no("[NONEXISTENT] no mailbox " + str(a, 0));
                    send(statusLine(account, f, statusItems(a.size() > 1 ? a.get(1) : null)));
                    return "STATUS completed";
                }
                case "SELECT": case "EXAMINE": return select(str(a, 0), name);
                default: break;
            }
            if (selected == null) throw bad("no mailbox selected");
            switch (name) {
                case "FETCH": return fetch(seqs(str(a, 0), uid), a.size() > 1 ? a.get(1) : null, uid);
                case "STORE": return store(seqs(str(a, 0), uid), str(a, 1), a.subList(2, a.size()), uid);
                case "COPY": case "MOVE": return copyOrMove(seqs(str(a, 0), uid), str(a, 1), name.equals("MOVE"));
                case "EXPUNGE": {
                    if (readOnly) throw no("mailbox is read-only");
                    expunge(uid ? seqs(str(a, 0), true).stream().map(s -> uids.get(s - 1)).collect(Collectors.toSet()) : null);
                    sync();
                    return "EXPUNGE completed";
                }
                default: // CLOSE: expunges silently unless read-only
                    if (!readOnly) expunge(null);
                    selected = null;
                    uids.clear();
                    return "CLOSE completed";
            }
        }

        private String str(List<Object> a, int i) throws Failure {
            if (i >= a.size() || !(a.get(i) instanceof String)) throw bad("argument " + (i + 1) + " missing or not a string");
            return (String) a.get(i);
        }

        private List<String> strings(Object o) throws Failure {
            if (!(o instanceof List)) throw bad("parenthesized list expected");
            List<String> out = new ArrayList<>();
            for (Object x : (List<?>) o) {
                if (!(x instanceof String)) throw bad("nested list not expected");
                out.add((String) x);
            }
            return out;
        }

        private List<String> statusItems(Object o) throws Failure {
            List<String> items = strings(o);
            for (String i : items) if (!STATUS_ITEMS.contains(i.toUpperCase(Locale.ROOT))) throw bad("unknown STATUS item " + i);
            return items;
        }

        private String login(String user, String password) throws Failure {
            if (account != null) throw bad("already logged in");
            Account a = store.account(user);
            if (a == null || !a.password.equals(password)) throw no("[AUTHENTICATIONFAILED] invalid user name or password");
            account = a;
            return "[CAPABILITY " + CAPABILITIES + "] LOGIN completed";
        }

        /** LIST [(selection options)] reference pattern(s) [RETURN (SPECIAL-USE | XCENTRUM-SPECIAL-USE | CHILDREN | STATUS (items))]. */
        private String list(List<Object> a) throws Failure {
            // Selection options such as SUBSCRIBED or REMOTE are parsed but ignored, so every
            // matching folder is listed. Under LIST-EXTENDED, SUBSCRIBED would limit the listing
            // to subscribed mailboxes.
            int i = a.size() > 0 && a.get(0) instanceof List ? 1 : 0; // selection options: none narrows the listing here
            String ref = decodeName(str(a, i));
            List<String> patterns = a.size() > i + 1 && a.get(i + 1) instanceof List ? strings(a.get(i + 1)) : List.of(str(a, i + 1));
            boolean specialUse = false;
            List<String> status = null;
            if (a.size() > i + 2) {
                if (!"RETURN".equalsIgnoreCase(str(a, i + 2)) || a.size() != i + 4 || !(a.get(i + 3) instanceof List))
                    throw bad("RETURN (options) expected");
                List<?> options = (List<?>) a.get(i + 3);
                for (int j = 0; j < options.size(); j++) {
                    String o = String.valueOf(options.get(j)).toUpperCase(Locale.ROOT);
                    if (o.equals("SPECIAL-USE") || o.equals("XCENTRUM-SPECIAL-USE")) specialUse = true;
                    else if (o.equals("STATUS") && j + 1 < options.size()) status = statusItems(options.get(++j));
                    else if (!o.equals("CHILDREN")) throw bad("unknown LIST return option " + o);
                }
            }
            if (patterns.size() == 1 && patterns.get(0).isEmpty()) {
                send("* LIST (\\Noselect) \"/\" \"\"");
                return "LIST completed";
            }
            for (Folder f : account.folders) {
                String name = path(account, f);
                boolean inbox = "inbox".equals(f.system);
                boolean match = false;
                for (String p : patterns) {
                    String full = ref + decodeName(p);
                    match |= matches(full, name) || inbox && matches(full.toUpperCase(Locale.ROOT), name.toUpperCase(Locale.ROOT));
                }
                if (!match) continue;
                List<String> attrs = new ArrayList<>();
                attrs.add(account.folders.stream().anyMatch(x -> f.id.equals(x.parent)) ? "\\HasChildren" : "\\HasNoChildren");
                if (specialUse && f.system != null) {
                    switch (f.system) {
                        case "sent": attrs.add("\\Sent"); break;
                        case "drafts": attrs.add("\\Drafts"); break;
                        case "trash": attrs.add("\\Trash"); break;
                        case "spam": attrs.add("\\Junk"); break;
                        default: break;
                    }
                }
                send("* LIST (" + String.join(" ", attrs) + ") \"/\" " + quote(encodeName(name)));
                if (status != null) send(statusLine(account, f, status));
            }
            return "LIST completed";
        }

        private String select(String mailbox, String name) throws Failure {
            selected = null;
            uids.clear();
            Folder f = folder(account, mailbox);
            if (f == null) throw no("[NONEXISTENT] no mailbox " + mailbox);
            selected = f;
            readOnly = name.equals("EXAMINE");
            uids.addAll(ids(account, f));
            send("* FLAGS (" + PERMANENT_FLAGS + ")");
            send("* " + uids.size() + " EXISTS");
            send("* 0 RECENT");
            for (int i = 0; i < uids.size(); i++) {
                if (!account.messages.get(uids.get(i)).seen) {
                    send("* OK [UNSEEN " + (i + 1) + "] first unseen");
                    break;
                }
            }
            send("* OK [UIDVALIDITY 1] UIDs valid");
            send("* OK [UIDNEXT " + state(account, f)[2] + "] predicted next UID");
            send("* OK [PERMANENTFLAGS (" + (readOnly ? "" : PERMANENT_FLAGS) + ")] flags permitted");
            return (readOnly ? "[READ-ONLY] " : "[READ-WRITE] ") + name + " completed";
        }

        /** The message at a sequence number, or null when it has left the mailbox since this client last heard. */
        private Message message(int seq) {
            Message m = account.messages.get(uids.get(seq - 1));
            return m != null && m.folderId.equals(selected.id) ? m : null;
        }

        /** The sequence numbers, ascending, that a sequence set (or with uid a UID set) names; those not present are left out. */
        private List<Integer> seqs(String set, boolean uid) throws Failure {
            long star = uid ? uids.stream().mapToLong(Long::parseLong).max().orElse(0) : uids.size();
            List<long[]> ranges = new ArrayList<>();
            try {
                for (String part : set.split(",")) {
                    String[] ends = part.split(":", 2);
                    long lo = ends[0].equals("*") ? star : Long.parseLong(ends[0]);
                    long hi = ends.length == 1 ? lo : ends[1].equals("*") ? star : Long.parseLong(ends[1]);
                    ranges.add(new long[] {Math.min(lo, hi), Math.max(lo, hi)});
                }
            } catch (NumberFormatException e) {
                throw bad("bad sequence set " + set);
            }
            List<Integer> out = new ArrayList<>();
            for (int seq = 1; seq <= uids.size(); seq++) {
                long v = uid ? Long.parseLong(uids.get(seq - 1)) : seq;
                if (ranges.stream().anyMatch(r -> r[0] <= v && v <= r[1])) out.add(seq);
            }
            return out;
        }

        /** Reports what changed in the selected mailbox since this client last heard: EXPUNGE, then EXISTS. */
        private void sync() {
            List<String> now = ids(account, selected);
            for (int i = uids.size() - 1; i >= 0; i--) {
                if (!now.contains(uids.get(i))) {
                    uids.remove(i);
                    send("* " + (i + 1) + " EXPUNGE");
                }
            }
            int before = uids.size();
            for (String id : now) if (!uids.contains(id)) uids.add(id);
            if (uids.size() != before) send("* " + uids.size() + " EXISTS");
        }

        /** Removes the selected mailbox's \Deleted messages (only those with the given ids, when not null) from the store. */
        private void expunge(Set<String> only) {
            account.messages.values().removeIf(m ->
                    m.folderId.equals(selected.id) && (only == null || only.contains(m.id)) && deleted.remove(m.id));
        }

        /** FETCH items: UID, FLAGS, INTERNALDATE, BODY[section] and BODY.PEEK[section]. */
        private String fetch(List<Integer> seqs, Object what, boolean uid) throws Failure, MessagingException, IOException {
            List<String> items = what instanceof List ? strings(what) : List.of(String.valueOf(what));
            List<String> upper = items.stream().map(s -> s.toUpperCase(Locale.ROOT)).collect(Collectors.toList());
            for (String i : upper) {
                boolean body = (i.startsWith("BODY[") || i.startsWith("BODY.PEEK[")) && i.endsWith("]")
                        && SECTION.matcher(i.substring(i.indexOf('[') + 1, i.length() - 1)).matches();
                // FETCH accepts only UID, FLAGS, INTERNALDATE and the whole-message, HEADER, TEXT
                // and HEADER.FIELDS[.NOT] sections. Everything else gets BAD here, although
                // IMAP4rev1 defines it: ENVELOPE, BODYSTRUCTURE, RFC822.SIZE, the ALL, FAST and
                // FULL macros, numbered parts such as BODY[1], and partial fetches such as
                // BODY[]<0.100>.
                if (!body && !Set.of("UID", "FLAGS", "INTERNALDATE").contains(i)) throw bad("unsupported FETCH item " + i);
            }
            if (uid && !upper.contains("UID")) {
                items = new ArrayList<>(items);
                items.add(0, "UID");
            }
            for (int seq : seqs) {
                Message m = message(seq);
                if (m == null) continue;
                boolean wasSeen = m.seen, flagsSent = false;
                out.writeBytes(("* " + seq + " FETCH (").getBytes(StandardCharsets.US_ASCII));
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i), u = item.toUpperCase(Locale.ROOT), text;
                    if (u.equals("UID")) text = "UID " + m.id;
                    else if (u.equals("FLAGS")) { text = "FLAGS (" + flags(m) + ")"; flagsSent = true; }
                    else if (u.equals("INTERNALDATE")) text = "INTERNALDATE \"" + INTERNALDATE.format(Instant.ofEpochSecond(m.recvTime)) + "\"";
                    else {
                        String spec = item.substring(item.indexOf('[') + 1, item.length() - 1);
                        byte[] data = section(m, spec);
                        if (!u.startsWith("BODY.PEEK") && !readOnly) m.seen = true;
                        out.writeBytes(((i > 0 ? " " : "") + "BODY[" + spec + "] {" + data.length + "}\r\n").getBytes(StandardCharsets.UTF_8));
                        out.writeBytes(data);
                        continue;
                    }
                    out.writeBytes(((i > 0 ? " " : "") + text).getBytes(StandardCharsets.UTF_8));
                }
                if (m.seen != wasSeen && !flagsSent) out.writeBytes((" FLAGS (" + flags(m) + ")").getBytes(StandardCharsets.US_ASCII));
                out.writeBytes(")\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            return "FETCH completed";
        }

        /** STORE set (+|-)FLAGS[.SILENT] (flags). */
        private String store(List<Integer> seqs, String op, List<Object> flagArgs, boolean uid) throws Failure {
            if (readOnly) throw no("mailbox is read-only");
            String o = op.toUpperCase(Locale.ROOT);
            boolean silent = o.endsWith(".SILENT");
            if (silent) o = o.substring(0, o.length() - 7);
            if (!o.matches("[+-]?FLAGS")) throw bad("unknown STORE item " + op);
            List<String> flags = flagArgs.size() == 1 && flagArgs.get(0) instanceof List ? strings(flagArgs.get(0)) : strings(flagArgs);
            for (int seq : seqs) {
                Message m = message(seq);
                if (m == null) continue;
                if (o.equals("FLAGS")) for (String f : PERMANENT_FLAGS.split(" ")) setFlag(m, f, false);
                for (String f : flags) setFlag(m, f, !o.startsWith("-"));
                if (!silent) send("* " + seq + " FETCH (FLAGS (" + flags(m) + ")" + (uid ? " UID " + m.id : "") + ")");
            }
            return "STORE completed";
        }

        /** COPY makes new messages (new ids) in the target; MOVE changes the messages' folderId and keeps their ids. */
        private String copyOrMove(List<Integer> seqs, String mailbox, boolean move) throws Failure {
            if (move && readOnly) throw no("mailbox is read-only");
            Folder target = folder(account, mailbox);
            if (target == null) throw no("[TRYCREATE] no mailbox " + mailbox);
            List<String> from = new ArrayList<>(), to = new ArrayList<>();
            for (int seq : seqs) {
                Message m = message(seq);
                if (m == null) continue;
                from.add(m.id);
                if (move) {
                    m.folderId = target.id;
                    to.add(m.id);
                } else {
                    to.add(copy(m, target).id);
                }
            }
            String copyUid = from.isEmpty() ? "" : "[COPYUID 1 " + String.join(",", from) + " " + String.join(",", to) + "] ";
            if (!move) return copyUid + "COPY completed";
            if (!from.isEmpty()) send("* OK " + copyUid + "moved");
            sync();
            return "MOVE completed";
        }

        private Message copy(Message m, Folder target) {
            Message c = new Message();
            c.id = store.newId();
            c.folderId = target.id;
            c.subject = m.subject;
            c.body = m.body;
            c.priority = m.priority;
            c.from = m.from;
            c.to = new ArrayList<>(m.to);
            c.cc = new ArrayList<>(m.cc);
            c.recvTime = m.recvTime;
            c.seen = m.seen;
            c.answered = m.answered;
            c.forwarded = m.forwarded;
            c.noReply = m.noReply;
            c.html = m.html;
            c.size = m.size;
            c.eml = m.eml;
            c.labels.addAll(m.labels);
            c.attachments.addAll(m.attachments);
            c.inline.addAll(m.inline);
            if (deleted.contains(m.id)) deleted.add(c.id);
            account.messages.put(c.id, c);
            return c;
        }
    }
}
