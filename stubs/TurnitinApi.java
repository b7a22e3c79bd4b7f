/*
 * STAND-IN for the plagiarism-checking web API, which cannot be reached from this machine.
 * A JDK single-file program with no dependencies:
 *
 *     java stubs/TurnitinApi.java PORT AID SHARED_KEY STATE_FILE
 *
 * Its state (users, classes, assignments, papers, the next id) is written to STATE_FILE after
 * each change and read back at start, so a restart keeps what the database refers to.
 *
 * It takes multipart POSTs and GETs on /api.asp, URL-decodes each value and checks aid and md5
 * (the hex MD5 of all other parameter values, in ascending order of their names, followed by the
 * shared key). It answers <returndata><rcode>N</rcode><rmessage>..</rmessage>..</returndata>.
 * Success codes: 10/11 user existed/created, 20/21 class existed/created, 22 class updated,
 * 31 joined, 41/42/43 assignment created (and its class, when unknown)/updated/deleted,
 * 51 paper submitted, 52/53 a user's paper found/not found, 61 report, 72 list, 81 paper
 * deleted, 91 login session.
 * Its own error codes are 100 and above. fid 6 fcmd 1 answers an HTML report page, fid 7 the
 * paper's bytes. A paper's overlap is the percentage of its three-word runs that stand in the
 * other stored papers; its score is the same number. One log line per request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TurnitinApi {

    static String aid;
    static String key;
    static Path state;
    static int nextId = 1000;
    static final Map<String, String[]> users = new HashMap<>();          // email -> {id, first, last, utp}
    static final Map<String, Set<String>> classes = new HashMap<>();     // title -> student emails
    static final Map<String, Map<String, String>> assignments = new LinkedHashMap<>(); // class|title -> fields
    static final Map<String, Paper> papers = new LinkedHashMap<>();      // object id -> paper

    static class Paper implements Serializable {
        String id, assignment, title, firstname, lastname, submitter, date;
        byte[] data;
        int overlap;
    }

    static class Answer {
        int code;
        String message;
        String extra = "";
        String contentType = "text/xml; charset=UTF-8";
        byte[] body;

        Answer(int code, String message) {
            this.code = code;
            this.message = message;
        }

        Answer with(String tag, Object value) {
            extra += "<" + tag + ">" + xml(String.valueOf(value)) + "</" + tag + ">";
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        aid = args[1];
        key = args[2];
        state = Paths.get(args[3]);
        if (Files.exists(state)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(state))) {
                nextId = in.readInt();
                users.putAll((Map<String, String[]>) in.readObject());
                classes.putAll((Map<String, Set<String>>) in.readObject());
                assignments.putAll((Map<String, Map<String, String>>) in.readObject());
                papers.putAll((Map<String, Paper>) in.readObject());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.asp", TurnitinApi::handle);
        server.start();
        System.out.println("TurnitinApi stand-in listening on port " + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        Map<String, String> p = new TreeMap<>();
        Map<String, byte[]> files = new HashMap<>();
        try {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        p.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            }
            for (Map.Entry<String, String> e : p.entrySet()) {
                e.setValue(URLDecoder.decode(e.getValue(), StandardCharsets.UTF_8));
            }
            answer = answer(p, files);
            if (Arrays.asList("1", "2", "3", "4", "5", "8").contains(p.get("fid"))) {
                save();
            }
        } catch (Exception ex) {
            answer = new Answer(199, "Bad request: " + ex);
        }
        System.out.println(LocalDateTime.now() + " fid=" + p.get("fid") + " fcmd=" + p.get("fcmd")
                + " uem=" + p.get("uem") + " ctl=" + p.get("ctl") + " assign=" + p.get("assign")
                + " oid=" + p.get("oid") + " -> " + answer.code + " " + answer.message + " " + answer.extra);
        byte[] out = answer.body != null ? answer.body
                : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<returndata><rcode>" + answer.code
                + "</rcode><rmessage>" + xml(answer.message) + "</rmessage>" + answer.extra
                + "</returndata>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static synchronized void save() throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(state))) {
            out.writeInt(nextId);
            out.writeObject(users);
            out.writeObject(classes);
            out.writeObject(assignments);
            out.writeObject(papers);
        }
    }

    /** Splits a multipart/form-data body into text values and file parts. */
    static void readMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static synchronized Answer answer(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (!aid.equals(p.get("aid"))) {
            return new Answer(100, "Unknown account id");
        }
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("md5")) {
                raw.append(e.getValue());
            }
        }
        if (!md5(raw + key).equals(p.get("md5"))) {
            return new Answer(101, "MD5 check failed");
        }
        String fid = p.getOrDefault("fid", "");
        String fcmd = p.getOrDefault("fcmd", "");
        String uem = p.getOrDefault("uem", "");
        String ctl = p.getOrDefault("ctl", "");
        switch (fid) {
            case "1": {
                if (uem.isEmpty()) {
                    return new Answer(110, "User email missing");
                }
                String[] user = users.get(uem);
                if (user != null) {
                    return new Answer(10, "User exists").with("userid", user[0]);
                }
                user = new String[]{String.valueOf(nextId++), p.get("ufn"), p.get("uln"), p.get("utp")};
                users.put(uem, user);
                return new Answer(11, "User created").with("userid", user[0]);
            }
            case "2":
                if (ctl.isEmpty()) {
                    return new Answer(120, "Class title missing");
                }
                if ("3".equals(fcmd)) {
                    return classes.containsKey(ctl) ? new Answer(22, "Class updated") : new Answer(121, "Class not found: " + ctl);
                }
                if (classes.containsKey(ctl)) {
                    return new Answer(20, "Class exists");
                }
                classes.put(ctl, new HashSet<>());
                return new Answer(21, "Class created");
            case "3":
                if (!classes.containsKey(ctl)) {
                    return new Answer(121, "Class not found: " + ctl);
                }
                classes.get(ctl).add(uem);
                return new Answer(31, "Joined class");
            case "4":
                return assignment(p, fcmd, ctl);
            case "5": {
                String assignment = findAssignment(ctl, p.get("assign"));
                byte[] data = files.get("pdata");
                if (assignment == null) {
                    return new Answer(140, "Assignment not found: " + p.get("assign"));
                }
                if (data == null) {
                    return new Answer(150, "Paper missing");
                }
                Paper paper = new Paper();
                paper.id = String.valueOf(nextId++);
                paper.assignment = assignment;
                paper.title = p.getOrDefault("ptl", "");
                paper.firstname = p.getOrDefault("pfn", p.get("ufn"));
                paper.lastname = p.getOrDefault("pln", p.get("uln"));
                paper.submitter = uem;
                paper.date = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                paper.data = data;
                // The score is computed once, at submission, only against the papers this stub
                // already holds, and the internet_check, journal_check, exclude_biblio and
                // exclude_quoted settings are ignored. The real service also compares papers
                // against internet and published sources and applies those exclusion settings.
                paper.overlap = overlap(data);
                papers.put(paper.id, paper);
                return new Answer(51, "Paper submitted").with("objectID", paper.id);
            }
            case "6": {
                Paper paper = papers.get(p.get("oid"));
                if (paper == null) {
                    return new Answer(160, "Paper not found: " + p.get("oid"));
                }
                if (!"1".equals(fcmd)) {
                    return new Answer(61, "Report ready").with("originalityscore", paper.overlap);
                }
                Answer page = new Answer(61, "Report page");
                page.contentType = "text/html; charset=UTF-8";
                page.body = ("<html><head><title>Originality report</title></head><body><h1>" + xml(paper.title)
                        + "</h1><p>Author: " + xml(paper.firstname + " " + paper.lastname) + "</p><p>Submitted: "
                        + paper.date + "</p><p>Similarity score: " + paper.overlap + "%</p></body></html>\n")
                        .getBytes(StandardCharsets.UTF_8);
                return page;
            }
            case "7": {
                Paper paper = papers.get(p.get("oid"));
                if (paper == null) {
                    return new Answer(160, "Paper not found: " + p.get("oid"));
                }
                Answer download = new Answer(70, "Paper sent");
                download.contentType = "application/octet-stream";
                download.body = paper.data;
                return download;
            }
            case "8":
                return papers.remove(p.get("oid")) != null ? new Answer(81, "Paper deleted")
                        : new Answer(160, "Paper not found: " + p.get("oid"));
            case "9":
                return new Answer(91, "Login session started");
            case "10": {
                String assignment = findAssignment(ctl, p.get("assign"));
                if (assignment == null) {
                    return new Answer(140, "Assignment not found: " + p.get("assign"));
                }
                Answer list = new Answer(72, "Submissions listed");
                for (Paper paper : papers.values()) {
                    if (paper.assignment.equals(assignment)) {
                        list.extra += "<object><objectID>" + paper.id + "</objectID><title>" + xml(paper.title)
                                + "</title><firstname>" + xml(paper.firstname) + "</firstname><lastname>"
                                + xml(paper.lastname) + "</lastname><date_submitted>" + paper.date
                                + "</date_submitted><overlap>" + paper.overlap + "</overlap><score>"
                                + paper.overlap + "</score></object>";
                    }
                }
                return list;
            }
            case "11": {
                String assignment = findAssignment(ctl, p.get("assign"));
                if (assignment == null) {
                    return new Answer(140, "Assignment not found: " + p.get("assign"));
                }
                for (Paper paper : papers.values()) {
                    if (paper.assignment.equals(assignment) && paper.submitter.equals(uem)) {
                        return new Answer(52, "Paper found").with("objectID", paper.id);
                    }
                }
                return new Answer(53, "No paper submitted");
            }
            default:
                return new Answer(190, "Unknown fid: " + fid);
        }
    }

    static Answer assignment(Map<String, String> p, String fcmd, String ctl) {
        String title = p.getOrDefault("assign", "");
        if (title.isEmpty()) {
            return new Answer(130, "Assignment title missing");
        }
        String existing = findAssignment(ctl, title);
        if ("2".equals(fcmd)) {
            if (!ctl.isEmpty()) {
                classes.putIfAbsent(ctl, new HashSet<>());
            }
            if (existing != null) {
                return new Answer(131, "Assignment exists: " + title);
            }
            Map<String, String> fields = new HashMap<>(p);
            assignments.put(ctl + "|" + title, fields);
            return new Answer(41, "Assignment created");
        }
        if (existing == null) {
            return new Answer(140, "Assignment not found: " + title);
        }
        if ("4".equals(fcmd)) {
            assignments.remove(existing);
            papers.values().removeIf(paper -> paper.assignment.equals(existing));
            return new Answer(43, "Assignment deleted");
        }
        if (!"3".equals(fcmd)) {
            return new Answer(191, "Unknown fcmd: " + fcmd);
        }
        String newTitle = p.getOrDefault("newassign", "");
        Map<String, String> fields = assignments.remove(existing);
        fields.putAll(p);
        String className = existing.substring(0, existing.indexOf('|'));
        String renamed = className + "|" + (newTitle.isEmpty() ? title : newTitle);
        if (assignments.containsKey(renamed)) {
            assignments.put(existing, fields);
            return new Answer(131, "Assignment exists: " + newTitle);
        }
        assignments.put(renamed, fields);
        for (Paper paper : papers.values()) {
            if (paper.assignment.equals(existing)) {
                paper.assignment = renamed;
            }
        }
        return new Answer(42, "Assignment updated");
    }

    /** The key of assignment title in class ctl, or of the first one with that title when ctl is empty. */
    static String findAssignment(String ctl, String title) {
        for (String k : assignments.keySet()) {
            if (k.endsWith("|" + title) && (ctl.isEmpty() || k.equals(ctl + "|" + title))) {
                return k;
            }
        }
        return null;
    }

    /** Percentage of the paper's three-word runs that stand in the papers stored before it. */
    static int overlap(byte[] data) {
        List<String> runs = runs(data);
        if (runs.isEmpty()) {
            return 0;
        }
        Set<String> others = new HashSet<>();
        for (Paper paper : papers.values()) {
            others.addAll(runs(paper.data));
        }
        int found = 0;
        for (String run : runs) {
            if (others.contains(run)) {
                found++;
            }
        }
        return Math.round(100f * found / runs.size());
    }

    static List<String> runs(byte[] data) {
        List<String> words = new ArrayList<>();
        for (String w : new String(data, StandardCharsets.UTF_8).toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<String> runs = new ArrayList<>();
        for (int i = 0; i + 2 < words.size(); i++) {
            runs.add(words.get(i) + " " + words.get(i + 1) + " " + words.get(i + 2));
        }
        return runs;
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
