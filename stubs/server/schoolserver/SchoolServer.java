// Stand-in for the school's PHP server used by the app, so that the app can run against this machine.
// Answers come from the small JSON data file next to it (school-data.json) and the files/ folder.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class SchoolServer {
    private static final String[] STUDENT_KEYS = {"FULL_NAME", "EMAIL", "STUDENT_PHOTO_PATH", "MOBILE_NUMBER",
            "CLASS_TEACHER_FULL_NAME", "STUD_FATHER_NAME", "STUD_MOTHER_NAME", "ENROLLMENT_NO", "STUDENT_ID",
            "ADMISSION_YEAR", "GRADE_ID", "ACADEMIC_YEAR", "BRANCH", "STUDENT_QUOTA", "STANDARD_ID", "SECTION_NAME",
            "SECTION_ID", "STUDENT_ENROLLMENT_DATE", "STUDENT_ROLL_NO", "STUDENT_GENDER", "ADDRESS", "PERM_ADDRESS",
            "CITY_NAME", "STANDARD_SYEAR", "MARKING_PERIOD", "BLOOD_GROUP", "RESERVE_CATEGORY",
            "MOD_OF_TRANSPOTATION_ID", "DISTANCE_FROM_INSTITUTE", "NAME_SUFFIX", "CLASS_TEACHER_NAME_SUFFIX",
            "BIRTHDATE", "HOSTELPHONE_NO", "ADMISSION_ROUND", "MERIT_NO", "MERIT_MARKS", "MEDIUM",
            "SUB_INSTITUTE_ID", "REQ_APP_VERIFICATION_CODE"};
    private static final Set<String> URL_KEYS = Set.of("STUDENT_PHOTO_PATH", "IMAGE_PATH", "imagefile", "attachment");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Path filesDir;
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    private final Map<String, String> otpByMobile = new ConcurrentHashMap<>();
    private final Map<String, String> playerIdByStudent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SchoolServer(HttpServer server, JsonObject data, Path filesDir) {
        this.server = server;
        this.data = data;
        this.filesDir = filesDir;
        routes.put("app_login.php", this::login);
        routes.put("app_checkmobile_number.php", this::checkMobile);
        routes.put("app_setplayerids.php", this::setPlayerId);
        routes.put("app_getcounts.php", this::counts);
        routes.put("app_school_aboutus.php", f -> list("data", rows("aboutus", "sub_institute_id", f.get("sub_institute_id"), "TITLE")));
        routes.put("app_school_contactus.php", f -> list("data", rows("contactus", "sub_institute_id", f.get("sub_institute_id"), "TITLE")));
        routes.put("app_achivements.php", f -> list("data", rows("achievements", "sub_institute_id", f.get("sub_institute_id"), "TITLE")));
        routes.put("app_attendance.php", this::attendance);
        routes.put("app_attendance_detail.php", this::attendanceDetail);
        routes.put("app_calendar.php", f -> list("data",
                rows("calendar", "sub_institute_id", f.get("sub_institute_id"), "school_date", "event_type")));
        routes.put("app_calendar_detail.php", this::calendarDetail);
        routes.put("app_assignment.php", f -> list("data", rows("assignments", "standard_id", f.get("standard_id"),
                "assignment_date", "title", "description", "assignment_type", "imagefile")));
        routes.put("app_circular.php", f -> list("data", rows("circulars", "standard_id", f.get("standard_id"),
                "circular_date", "header_text", "circular_description", "standard_title", "standard_id", "attachment")));
        routes.put("app_examschedule.php", f -> list("data", rows("exams", "standard_id", f.get("standard_id"),
                "on_date", "title", "from_time", "to_time")));
        routes.put("app_notification.php", f -> list("data", rows("notifications", "standard_id", f.get("standard_id"),
                "notification_date", "notification_type", "open_window", "notification_description")));
        routes.put("app_photoalbum.php", this::albums);
        routes.put("app_photoalbum_images.php", this::albumImages);
        routes.put("app_videogallery.php", f -> list("video_gallery",
                rows("videos", "standard_id", f.get("standard_id"), "TITLE", "VIDEO_PATH")));
    }

    public static SchoolServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        if (data == null) throw new IOException("Empty data file: " + dataFile);
        HttpServer http = bind(port);
        SchoolServer school = new SchoolServer(http, data, dataFile.toAbsolutePath().getParent().resolve("files").normalize());
        http.createContext("/", school::handle);
        http.start();
        return school;
    }

    private static HttpServer bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (port == 0 || attempt >= 40) throw e;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String playerIdOf(String studentId) {
        return playerIdByStudent.get(studentId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/school-data.json");
        if (!Files.isRegularFile(dataFile)) {
            System.err.println("Data file not found: " + dataFile.toAbsolutePath());
            System.exit(1);
        }
        SchoolServer school = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(school::stop));
        System.out.println("School server stand-in running at " + school.baseUrl());
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.equals("/store/apps/details")) {
                storePage(ex);
                return;
            }
            String route = path.substring(path.lastIndexOf('/') + 1);
            if (route.equals("mobile_app_path.php")) {
                drain(ex);
                JsonObject entry = new JsonObject();
                entry.addProperty("evdarel", baseUrl());
                JsonArray paths = new JsonArray();
                paths.add(entry);
                JsonObject answer = new JsonObject();
                answer.add("path", paths);
                sendJson(ex, answer);
                return;
            }
            Function<Map<String, String>, JsonObject> handler = routes.get(route);
            if (handler == null) {
                drain(ex);
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(ex);
            String auth = ex.getRequestHeaders().getFirst("auth");
            sendJson(ex, auth == null || auth.trim().isEmpty() ? status("5", "Authentication required") : handler.apply(form));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseInto(form, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            parseInto(form, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void parseInto(Map<String, String> form, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void drain(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, JSON_TYPE, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        drain(ex);
        Path file = filesDir.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".html") || lower.endsWith(".htm") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private void storePage(HttpExchange ex) throws IOException {
        drain(ex);
        Map<String, String> query = new HashMap<>();
        parseInto(query, ex.getRequestURI().getRawQuery());
        JsonObject store = data.getAsJsonObject("store");
        String id = escape(query.getOrDefault("id", str(store, "package")));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + id + " - App store</title></head>\n"
                + "<body><h1>" + id + "</h1>\n<div itemprop=\"softwareVersion\">" + escape(str(store, "version"))
                + "</div>\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- answers

    private static JsonObject status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = status("1", "Success");
        o.add(key, value);
        return o;
    }

    private static JsonObject noRecord() {
        return status("0", "No record found");
    }

    private static JsonObject list(String key, JsonArray rows) {
        return rows.size() == 0 ? noRecord() : ok(key, rows);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String url(String value) {
        return value.isEmpty() || value.contains("://") ? value : baseUrl() + value;
    }

    private JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        // A field the row lacks is left out of the reply.
        for (String k : keys) if (row.has(k)) o.addProperty(k, URL_KEYS.contains(k) ? url(str(row, k)) : str(row, k));
        return o;
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr = data.getAsJsonArray(name);
        if (arr != null) for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonArray rows(String table, String key, String value, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject row : table(table)) if (str(row, key).equals(value)) out.add(pick(row, keys));
        return out;
    }

    private JsonObject student(String studentId) {
        for (JsonObject s : table("students")) if (str(s, "STUDENT_ID").equals(studentId)) return s;
        return null;
    }

    private JsonObject attendanceOf(String studentId) {
        JsonObject all = data.getAsJsonObject("attendance");
        return all == null || studentId == null ? null : all.getAsJsonObject(studentId);
    }

    // ---- endpoints

    private JsonObject login(Map<String, String> f) {
        if (f.getOrDefault("imei_no", "").trim().isEmpty()) return status("5", "Device id required");
        String mobile = f.getOrDefault("mobile_number", "").trim();
        String enrollment = f.getOrDefault("enrollment_number", "").trim();
        Set<String> mobiles = new LinkedHashSet<>();
        for (JsonObject s : table("students")) {
            String number = str(s, "MOBILE_NUMBER");
            boolean byMobile = !mobile.isEmpty() && mobile.equals(number);
            boolean byEnrollment = !enrollment.isEmpty()
                    && (enrollment.equals(number) || enrollment.equals(str(s, "ENROLLMENT_NO")));
            if (byMobile || byEnrollment) mobiles.add(number);
        }
        if (mobiles.isEmpty()) return status("0", "Invalid login: number not registered");
        if ("1".equals(f.get("send_otp"))) {
            for (String number : mobiles) {
                String previous = otpByMobile.get(number), code;
                do code = String.valueOf(1000 + random.nextInt(9000)); while (code.equals(previous));
                otpByMobile.put(number, code);
            }
        }
        JsonArray students = new JsonArray();
        for (JsonObject s : table("students")) {
            String number = str(s, "MOBILE_NUMBER");
            if (!mobiles.contains(number)) continue;
            JsonObject o = pick(s, STUDENT_KEYS);
            o.addProperty("REQ_APP_VERIFICATION_CODE", otpByMobile.getOrDefault(number, ""));
            students.add(o);
        }
        JsonObject answer = ok("data", students);
        answer.addProperty("message", "Login successful");
        return answer;
    }

    private JsonObject checkMobile(Map<String, String> f) {
        String mobile = f.getOrDefault("mobile_number", "").trim();
        for (JsonObject s : table("students")) {
            if (!mobile.isEmpty() && mobile.equals(str(s, "MOBILE_NUMBER"))) return status("1", "Registered number");
        }
        return status("0", "Mobile number is not registered");
    }

    private JsonObject setPlayerId(Map<String, String> f) {
        String studentId = f.get("student_id");
        if (student(studentId) == null) return noRecord();
        playerIdByStudent.put(studentId, f.getOrDefault("player_id", ""));
        return status("1", "Player id saved");
    }

    private JsonObject counts(Map<String, String> f) {
        String studentId = f.get("student_id");
        if (student(studentId) == null) return noRecord();
        String subInstitute = f.get("sub_institute_id"), standard = f.get("standard_id");
        int absent = 0;
        JsonObject days = attendanceOf(studentId);
        if (days != null) for (Map.Entry<String, JsonElement> d : days.entrySet()) if ("A".equals(d.getValue().getAsString())) absent++;
        JsonObject counts = new JsonObject();
        counts.addProperty("news", str(data.getAsJsonObject("news"), subInstitute == null ? "" : subInstitute));
        counts.addProperty("ATTENDANCE", String.valueOf(absent));
        counts.addProperty("ASSIGNMENT", String.valueOf(rows("assignments", "standard_id", standard).size()));
        counts.addProperty("CIRCULAR", String.valueOf(rows("circulars", "standard_id", standard).size()));
        counts.addProperty("EXAM", String.valueOf(rows("exams", "standard_id", standard).size()));
        counts.addProperty("PHOTO_GALLERY", String.valueOf(rows("albums", "sub_institute_id", subInstitute).size()));
        counts.addProperty("VIDEO_GALLERY", String.valueOf(rows("videos", "standard_id", standard).size()));
        return ok("data", counts);
    }

    private JsonObject attendance(Map<String, String> f) {
        JsonArray out = new JsonArray();
        JsonObject days = attendanceOf(f.get("student_id"));
        if (days != null) {
            for (Map.Entry<String, JsonElement> d : days.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("school_date", d.getKey());
                o.addProperty("attendance", d.getValue().getAsString());
                out.add(o);
            }
        }
        return list("data", out);
    }

    private JsonObject attendanceDetail(Map<String, String> f) {
        JsonObject student = student(f.get("student_id"));
        JsonObject days = attendanceOf(f.get("student_id"));
        String date = f.get("school_date");
        JsonArray out = new JsonArray();
        JsonObject timetable = data.getAsJsonObject("timetable");
        if (student != null && days != null && date != null && days.has(date) && timetable != null
                && timetable.has(str(student, "STANDARD_ID"))) {
            for (JsonElement subject : timetable.getAsJsonArray(str(student, "STANDARD_ID"))) {
                JsonArray pair = subject.getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("attendance", days.get(date).getAsString());
                o.addProperty("subject_name", pair.get(0).getAsString());
                if (pair.size() > 1) o.addProperty("subject_type", pair.get(1).getAsString());
                out.add(o);
            }
        }
        return list("data", out);
    }

    private JsonObject calendarDetail(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (JsonObject row : table("calendar")) {
            if (str(row, "sub_institute_id").equals(f.get("sub_institute_id")) && str(row, "school_date").equals(f.get("school_date"))) {
                out.add(pick(row, "school_date", "title", "description"));
            }
        }
        return list("data", out);
    }

    private JsonObject albums(Map<String, String> f) {
        JsonObject student = student(f.get("student_id"));
        if (student == null) return noRecord();
        return list("PHOTO_GALLERY", rows("albums", "sub_institute_id", str(student, "SUB_INSTITUTE_ID"),
                "pam_title", "IMAGE_PATH", "PHOTO_ALBUM_ID"));
    }

    private JsonObject albumImages(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (JsonObject album : table("albums")) {
            if (!str(album, "PHOTO_ALBUM_ID").equals(f.get("album_id")) || album.getAsJsonArray("images") == null) continue;
            for (JsonElement image : album.getAsJsonArray("images")) out.add(pick(image.getAsJsonObject(), "TITLE", "IMAGE_PATH"));
        }
        return list("PHOTO_GALLERY", out);
    }
}
