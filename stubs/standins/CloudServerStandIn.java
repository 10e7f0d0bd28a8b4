// Stand-in for the vendor's cloud services (cCloudServices.getCloud*Server()), which cannot be had
// here. It runs on this machine and answers what the start path asks:
// - the login service: login/login (a user's login gives a login token), login/token (a login
//   token and its user's email give a session token), as cRestfulLogin and cRestfulSession parse them;
// - the system service: systemLanguage (the language list) and systemLanguage/code/<n> (one
//   language), as cRestfulGetLanguages / cRestfulGetLanguage parse them into cLanguage. The
//   language catalogue is public here: it is answered with or without a session token, since the
//   agnostic account those requests would log in with is sealed by a key in a native library
//   (SecureVault's native-selvorix-values) that is not here;
// - the regions: region/lite (the list) and region/<id> (one region), as cRestfulGetRegions and
//   cRestfulGetRegion parse them into cRegion, public as the languages are. The regions are the
//   program's own: the region codes whose country it names (cCommon's region countries), each
//   named as the countries_<iso>.json assets name its country. Nothing else of a region (taxes,
//   payment methods, currencies, ticket kinds) is named by the program, so none is given: the
//   wizard's own pages take them.
// A login token it did not give gets the session error (error 100, code 104) that makes
// cRestfulBase log in again.
// The languages are the program's own: the numbers and ISO codes of psCommon's language table and
// the English names of the languages_en.json asset. The program ships no pictures of the languages:
// a language's picture address gets "not found", as does every other request.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.pos.cCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CloudServerStandIn {
    /** The setting cCloudServices reads for the cloud servers' address. */
    public static final String SETTING = "selvorix.cloud.server";
    /** Where the program keeps its assets (languages_en.json), under the project's root. */
    public static final String ASSETS = "src/main/assets";
    /** psCommon's language table holds the numbers 0..99. */
    private static final int LANGUAGE_NUMBERS = 100;
    /** The language whose names languages_en.json gives. */
    private static final String NAMES_ISO = "en";

    private static ServerSocket server;
    private static String loginPath;
    private static String systemPath;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // login token -> the email it was given to
    private static final Map<String, String> loginTokens = Collections.synchronizedMap(new HashMap<>());

    /**
     * Starts the stand-in on a free port of localhost (once) and points the setting at it.
     * Returns the base address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(CloudServerStandIn::serve, "cloud-server-stand-in");
            t.setDaemon(true);
            t.start();
        }
        String url = "http://localhost:" + server.getLocalPort();
        System.setProperty(SETTING, url);
        loginPath = URI.create(cCloudServices.getCloudLoginServer()).getPath();
        systemPath = URI.create(cCloudServices.getCloudSystemServer()).getPath();
        return url;
    }

    public static synchronized void stop() throws IOException {
        if (server != null) server.close();
        server = null;
        System.clearProperty(SETTING);
    }

    /** Requests so far, as "METHOD path" (for a run to read). */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void serve() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try (Socket client = s.accept()) {
                client.setSoTimeout(10000);
                InputStream in = client.getInputStream();
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) continue;
                String authorization = "";
                int length = 0;
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Authorization")) authorization = value;
                    if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                }
                byte[] body = in.readNBytes(length);
                String[] parts = requestLine.split(" ");
                String method = parts[0];
                String path = parts.length > 1 ? parts[1] : "";
                int query = path.indexOf('?');
                if (query >= 0) path = path.substring(0, query);
                requests.add(method + " " + path);
                String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
                Reply reply;
                try {
                    reply = answer(method, path, token, new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    reply = error(500, 500, 500, String.valueOf(e));
                }
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + reply.status + " " + reply.reason() + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (s.isClosed()) return;
            }
        }
    }

    private static Reply answer(String method, String path, String token, String body) {
        if (path.equals(systemPath + "/region/lite") && method.equals("GET")) return data(200, regions());
        if (path.startsWith(systemPath + "/region/") && method.equals("GET")) {
            String id = path.substring(systemPath.length() + "/region/".length());
            for (JsonElement region : regions())
                if (id.equals(string(region.getAsJsonObject(), "id"))) return data(200, region);
            return error(404, 100, 121, "The region does not exist");
        }
        if (path.equals(loginPath + "/login/login") && method.equals("POST")) return login(body);
        if (path.equals(loginPath + "/login/token") && method.equals("POST")) return session(token, body);
        if (path.equals(systemPath + "/systemLanguage") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (int number = 0; number < LANGUAGE_NUMBERS; number++) {
                JsonObject language = language(number);
                if (language != null) list.add(language);
            }
            return data(200, list);
        }
        String byCode = systemPath + "/systemLanguage/code/";
        if (path.startsWith(byCode) && method.equals("GET")) {
            JsonObject language = null;
            try {
                language = language(Integer.parseInt(path.substring(byCode.length())));
            } catch (NumberFormatException e) {
                language = null;
            }
            if (language == null) return error(404, 100, 121, "The language does not exist");
            return data(200, language);
        }
        return error(404, 404, 404, "Not found: " + method + " " + path);
    }

    /** A login with an email and a password gives a login token for that email. */
    private static Reply login(String body) {
        JsonObject params = params(body);
        String email = string(params, "email");
        String password = string(params, "password");
        if (email.isEmpty() || password.isEmpty()) return error(401, 100, 104, "User not identified");
        String loginToken = UUID.randomUUID().toString();
        loginTokens.put(loginToken, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", loginToken);
        return data(200, answer);
    }

    /** A login token given to the email the request names gives a session token. */
    private static Reply session(String loginToken, String body) {
        String email = string(params(body), "email");
        if (loginToken.isEmpty() || !email.equals(loginTokens.get(loginToken))) return sessionError();
        String sessionToken = UUID.randomUUID().toString();
        JsonObject answer = new JsonObject();
        answer.addProperty("token", sessionToken);
        return data(200, answer);
    }

    /**
     * The language with that number in psCommon's table (a number its ISO code leads back to),
     * named in English from languages_en.json; null when the table has no such language.
     */
    private static JsonObject language(int number) {
        String iso = psCommon.INSTANCE.getIsoForLanguage(number);
        if (iso == null || psCommon.INSTANCE.getLanguageForIso(iso) != number) return null;
        JsonObject englishNames = englishNames();
        String main = psCommon.INSTANCE.getIsoFallbackForIso(iso);
        String name = string(englishNames, iso);
        if (name.isEmpty()) {
            name = string(englishNames, main);
            // a regional variant (es-PE) is its language's name with the region
            if (!name.isEmpty() && !main.equals(iso)) name += " (" + iso.substring(main.length() + 1) + ")";
        }
        JsonObject language = new JsonObject();
        language.addProperty("id", String.valueOf(number));
        language.addProperty("code", String.valueOf(number));
        language.addProperty("iso", iso);
        language.addProperty("lName", name);
        String picture = "http://localhost:" + server.getLocalPort() + systemPath + "/systemLanguage/image/" + number;
        language.addProperty("thumbnail", picture);
        language.addProperty("url", picture);
        language.addProperty("order", number);
        JsonArray names = new JsonArray();
        if (!name.isEmpty()) {
            JsonObject english = new JsonObject();
            english.addProperty("key", NAMES_ISO);
            english.addProperty("value", name);
            names.add(english);
        }
        language.add("names", names);
        return language;
    }

    private static JsonObject names;

    /**
     * The program's regions: each region code cCommon gives a country for, with that country's
     * ISO code and its names in the languages that have a countries_<iso>.json asset.
     */
    @SuppressWarnings("unchecked")
    private static JsonArray regions() {
        Map<String, String> countries;
        try {
            Field field = cCommon.class.getDeclaredField("REGION_COUNTRIES");
            field.setAccessible(true);
            countries = new TreeMap<>(Comparator.comparing(Integer::valueOf));
            countries.putAll((Map<String, String>) field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> entry : countries.entrySet()) {
            JsonObject region = new JsonObject();
            region.addProperty("id", entry.getKey());
            region.addProperty("code", entry.getKey());
            region.addProperty("iso", entry.getValue());
            region.addProperty("order", Integer.parseInt(entry.getKey()));
            JsonObject nameMulti = new JsonObject();
            JsonArray legacyNames = new JsonArray();
            for (int number = 0; number < LANGUAGE_NUMBERS; number++) {
                String iso = psCommon.INSTANCE.getIsoForLanguage(number);
                JsonObject countryNames = iso == null || nameMulti.has(iso) ? null : countryNames(iso);
                String name = string(countryNames, entry.getValue());
                if (name.isEmpty()) continue;
                nameMulti.addProperty(iso, name);
                JsonObject legacy = new JsonObject();
                legacy.addProperty("key", iso);
                legacy.addProperty("value", name);
                legacyNames.add(legacy);
            }
            region.add("nameMulti", nameMulti);
            region.add("names", legacyNames);
            list.add(region);
        }
        return list;
    }

    /** The program's countries_<iso>.json (country ISO code -> name), or null when it has none for that language. */
    private static JsonObject countryNames(String iso) {
        try (InputStream in = open("countries_" + iso + ".json")) {
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The program's languages_en.json: ISO code -> English name. */
    private static synchronized JsonObject englishNames() {
        if (names != null) return names;
        String file = "languages_" + NAMES_ISO + ".json";
        try (InputStream in = open(file)) {
            if (in == null) throw new IOException(file + " is neither in " + ASSETS + " nor on the classpath");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                names = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** The asset in the project's src/main/assets (searched from the working directory up: tests run in app/), else on the classpath. */
    private static InputStream open(String file) throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File onDisk = new File(new File(dir, ASSETS), file);
            if (onDisk.isFile()) return new FileInputStream(onDisk);
        }
        InputStream in = CloudServerStandIn.class.getResourceAsStream("/assets/" + file);
        return in != null ? in : CloudServerStandIn.class.getResourceAsStream("/" + file);
    }

    /** The request's parameters: the body's "data" object (cRestfulBase wraps them so), or the body itself. */
    private static JsonObject params(String body) {
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) return new JsonObject();
            JsonObject object = parsed.getAsJsonObject();
            return object.has("data") && object.get("data").isJsonObject() ? object.getAsJsonObject("data") : object;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null || key == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Reply sessionError() {
        return error(401, 100, 104, "Session not valid");
    }

    private static Reply error(int status, int error, int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("error", error);
        err.addProperty("code", code);
        err.addProperty("message", message);
        return data(status, err);
    }

    private static Reply data(int status, JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Reply(status, new Gson().toJson(body));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        String reason() {
            switch (status) {
                case 200: return "OK";
                case 401: return "Unauthorized";
                case 500: return "Internal Server Error";
                default: return "Not Found";
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }
}
