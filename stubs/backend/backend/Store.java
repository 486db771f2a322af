package backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's data: loaded from stubs/data/seed.json (folder set by -Dbackend.data),
 * then changed by the requests. Pictures are served from stubs/data/img and from the uploads kept
 * here. Text messages are appended to the outbox file (-Dbackend.outbox), one line each:
 * mobile number, a tab, the text.
 */
final class Store {

    static final String BASE_URL = "https://members.example/";
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> companies = new LinkedHashMap<>();
    final Map<String, JSONObject> events = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final List<JSONObject> registrations = new ArrayList<>();
    final List<JSONObject> notifications = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    JSONObject seed;
    /**
     * Time of the last change to the events, in milliseconds, always rising: getAllEvents
     * answers with it as max_date.
     */
    long eventsVersion;
    private int nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    static File dataDir() {
        return new File(System.getProperty("backend.data", "stubs/data"));
    }

    static File outbox() {
        return new File(System.getProperty("backend.outbox", "target/sms-outbox.txt"));
    }

    void load() throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "seed.json").toPath()), StandardCharsets.UTF_8));
        users.clear();
        companies.clear();
        events.clear();
        codes.clear();
        orders.clear();
        registrations.clear();
        notifications.clear();
        uploads.clear();
        byId(seed.getJSONArray("users"), users);
        byId(seed.getJSONArray("companies"), companies);
        JSONArray seedEvents = seed.getJSONArray("events");
        for (int i = 0; i < seedEvents.length(); i++) {
            JSONObject event = seedEvents.getJSONObject(i);
            event.put("start", relative(event.getString("start")));
            event.put("end", relative(event.getString("end")));
            events.put(event.getString("id"), event);
        }
        eventsVersion = System.currentTimeMillis();
        File outbox = outbox();
        if (outbox.getParentFile() != null) {
            outbox.getParentFile().mkdirs();
        }
        Files.write(outbox.toPath(), new byte[0]);
    }

    private static void byId(JSONArray list, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            into.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    /**
     * "+2d 10:00" is 10:00 two days from today; anything else is taken as written.
     */
    private static String relative(String when) {
        if (!when.startsWith("+") && !when.startsWith("-")) {
            return when;
        }
        String[] parts = when.split(" ");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("d", "").replace("+", "")));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + " " + parts[1];
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    void touchEvents() {
        eventsVersion = Math.max(System.currentTimeMillis(), eventsVersion + 1);
    }

    void sms(String mobile, String text) throws IOException {
        try (Writer out = new FileWriter(outbox(), true)) {
            out.write(mobile + "\t" + text + "\n");
        }
    }

    /**
     * Keeps an uploaded base64 picture and gives its address.
     */
    String savePicture(String base64) {
        String name = "uploads/" + newId() + ".jpg";
        uploads.put(name, Base64.getMimeDecoder().decode(base64));
        return BASE_URL + name;
    }

    byte[] picture(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        File file = new File(dataDir(), path);
        if (path.startsWith("img/") && !path.contains("..") && file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        return null;
    }

    /**
     * Seed pictures are stored as paths under stubs/data; the app gets full addresses.
     */
    static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : BASE_URL + path;
    }
}
