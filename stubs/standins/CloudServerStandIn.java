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
//   named as the countries_<iso>.json assets name its country, with its country's currency as the
//   currencies_full.json asset names it. Nothing else of a region (taxes, payment methods, ticket
//   kinds) is named by the program, so none is given: the wizard's own pages take them;
// - the regions' properties (keyValue), as cRestfulGetRegionsProperties parses them into cRegionProperty: the
//   properties a run gives it (addRegionProperty), public as the regions are; the program names no region's value;
// - the enrolment (an account is opened by its first login, with that password): the user's id
//   (user/id/<email>), companies (company, company/user/<id>, company/<id>), stores (store,
//   store/company/<id>, store/appLicense/<licence>) and the links of terminals to stores
//   (terminal/store, terminal/company), kept as the program sends them;
// - the reports the send queue posts (reporting's report/<kind>), kept in order;
// - the hub's orders (hub's order/list): the orders a run gives it (addHubOrder), filtered by the
//   query's company, store and status, in pages;
// - the backups (storage's backup: the file sent, backup/store/<id>: the list, backup/link/<id>:
//   a link to the file, which it returns);
// - the receipts' PDFs (documents' invoice/invoice, as cRestfulSendTicketPDFV2 posts them: a "json"
//   part with the store, company and the receipt's cloud id, and a "file" part), kept with their file.
// A user's requests name the user by a login or session token it gave; an unknown token gets
// the session error. A user, company, store or backup it does not hold gets "the information
// does not exist" (error 100, code 121), a terminal without a store "error to get" (100/113),
// as the program's requests treat them.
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
import java.util.LinkedHashMap;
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
    private static String enrollmentPath;
    private static String reportingPath;
    private static String hubPath;
    private static String storagePath;
    private static String documentsPath;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // login token -> the email it was given to
    private static final Map<String, String> loginTokens = Collections.synchronizedMap(new HashMap<>());
    // session token -> the email it was given to
    private static final Map<String, String> sessionTokens = Collections.synchronizedMap(new HashMap<>());
    // what the program sent, kept in the order it came: email -> password, and the records by id
    private static final Map<String, String> passwords = new LinkedHashMap<>();
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private static final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private static final Map<String, JsonObject> terminals = new LinkedHashMap<>();
    private static final Map<String, JsonObject> backups = new LinkedHashMap<>();
    private static final Map<String, byte[]> backupFiles = new HashMap<>();
    private static final List<JsonObject> reports = new ArrayList<>();
    private static final Map<String, JsonObject> invoices = new LinkedHashMap<>();
    private static final Map<String, byte[]> invoiceFiles = new HashMap<>();
    private static final List<JsonObject> hubOrders = new ArrayList<>();
    private static final JsonArray regionProperties = new JsonArray();

    /**
     * Starts the stand-in on a free port of localhost (once) and points the setting at it; a
     * run starts with an empty cloud (nothing kept, no requests). Returns the base address.
     */
    public static synchronized String start() throws IOException {
        for (Map<?, ?> kept : List.of(loginTokens, sessionTokens, passwords, users, companies, stores, terminals, backups, backupFiles, invoices, invoiceFiles))
            kept.clear();
        reports.clear();
        hubOrders.clear();
        while (!regionProperties.isEmpty()) regionProperties.remove(0);
        requests.clear();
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
        enrollmentPath = URI.create(cCloudServices.getCloudEnrollmentServer()).getPath();
        reportingPath = URI.create(cCloudServices.getCloudReportingServer()).getPath();
        hubPath = URI.create(cCloudServices.getCloudFactoryHUBServer()).getPath();
        storagePath = URI.create(cCloudServices.getCloudStorageServer()).getPath();
        documentsPath = URI.create(cCloudServices.getCloudReceiptServer()).getPath();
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

    /** The records kept of a kind ("users", "companies", "stores", "terminals", "backups", "reports", "invoices"), as JSON. */
    public static synchronized List<JsonObject> getKept(String kind) {
        switch (kind) {
            case "users": return new ArrayList<>(users.values());
            case "companies": return new ArrayList<>(companies.values());
            case "stores": return new ArrayList<>(stores.values());
            case "terminals": return new ArrayList<>(terminals.values());
            case "backups": return new ArrayList<>(backups.values());
            case "reports": return new ArrayList<>(reports);
            case "invoices": return new ArrayList<>(invoices.values());
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** The hub holds this order (an Order as JSON) for the company and store it names. */
    public static synchronized void addHubOrder(String order) {
        hubOrders.add(JsonParser.parseString(order).getAsJsonObject());
    }

    /** The cloud holds this region property (a cRegionProperty as JSON: its code, default and the regions it differs in). */
    public static synchronized void addRegionProperty(String property) {
        regionProperties.add(JsonParser.parseString(property));
    }

    private static synchronized Reply regionProperties() {
        return data(200, regionProperties.deepCopy());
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
                String contentType = "";
                int length = 0;
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Authorization")) authorization = value;
                    if (name.equalsIgnoreCase("Content-Type")) contentType = value;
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
                    reply = contentType.startsWith("multipart/form-data")
                            ? answerForm(method, path, token, contentType, body)
                            : answer(method, path, token, new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    reply = error(500, 500, 500, String.valueOf(e));
                }
                byte[] bytes = reply.bytes;
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + reply.status + " " + reply.reason() + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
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
        if (path.equals(systemPath + "/keyValue") && method.equals("GET")) return regionProperties();
        if (path.startsWith(enrollmentPath + "/")) return enrollment(method, path.substring(enrollmentPath.length()), token, params(body));
        if (path.startsWith(reportingPath + "/report/") && method.equals("POST")) return report(path.substring(reportingPath.length() + 8), token, body);
        if (path.equals(hubPath + "/order/list") && method.equals("POST")) return hubOrders(params(body));
        if (path.startsWith(storagePath + "/backup/") && method.equals("GET")) return backup(path.substring(storagePath.length() + 8), token);
        if (path.startsWith(updatesPath()) && method.equals("GET")) return updates(path.substring(updatesPath().length()));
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

    /**
     * A login with an email and a password gives a login token for that email. The first login of
     * an email opens its account with that password; a later one must give the same password.
     */
    private static synchronized Reply login(String body) {
        JsonObject params = params(body);
        String email = string(params, "email");
        String password = string(params, "password");
        if (email.isEmpty() || password.isEmpty()) return error(401, 100, 104, "User not identified");
        if (passwords.containsKey(email) && !password.equals(passwords.get(email))) return error(401, 100, 104, "User not identified");
        if (!passwords.containsKey(email)) {
            passwords.put(email, password);
            JsonObject user = new JsonObject();
            user.addProperty("id", UUID.randomUUID().toString());
            user.addProperty("email", email);
            user.addProperty("uName", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
            user.addProperty("status", "A");
            user.addProperty("created", now());
            users.put(user.get("id").getAsString(), user);
        }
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
        sessionTokens.put(sessionToken, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", sessionToken);
        return data(200, answer);
    }

    /** The user a login or session token was given to, or null. */
    private static JsonObject user(String token) {
        String email = sessionTokens.containsKey(token) ? sessionTokens.get(token) : loginTokens.get(token);
        for (JsonObject user : users.values())
            if (string(user, "email").equals(email)) return user;
        return null;
    }

    /** The enrolment service: users, companies, stores and the terminals' links to stores. */
    private static synchronized Reply enrollment(String method, String path, String token, JsonObject params) {
        JsonObject user = user(token);
        if (method.equals("POST") && path.equals("/terminal/company")) {
            // the companies of the stores the terminal is linked to
            JsonObject link = terminals.get(string(params, "terminalId"));
            JsonObject store = link == null ? null : stores.get(string(link, "idStore"));
            if (store == null) return error(500, 100, 113, "Error to get");
            JsonArray ids = new JsonArray();
            for (JsonElement company : store.getAsJsonArray("companies")) ids.add(string(company.getAsJsonObject(), "key"));
            JsonObject answer = new JsonObject();
            answer.add("idCompanies", ids);
            return data(200, answer);
        }
        if (method.equals("GET") && path.startsWith("/store/appLicense/")) {
            String license = path.substring("/store/appLicense/".length());
            for (JsonObject link : terminals.values())
                if (license.equals(string(link, "license")) && stores.containsKey(string(link, "idStore")))
                    return data(200, stores.get(string(link, "idStore")));
            return notFound("store");
        }
        if (method.equals("GET") && path.startsWith("/user/id/")) {
            // asked right after the login, before any session (cRestfulGetUserId sends the
            // session token it holds, none on a first sign-in): the email names the user
            String email = path.substring("/user/id/".length());
            for (JsonObject known : users.values())
                if (string(known, "email").equals(email)) return data(200, known);
            return notFound("user");
        }
        if (user == null) return sessionError();
        String userId = string(user, "id");
        if (method.equals("GET") && path.startsWith("/company/user/")) {
            String owner = path.substring("/company/user/".length());
            if (!users.containsKey(owner)) return notFound("user");
            JsonArray list = new JsonArray();
            for (JsonObject company : companies.values())
                if (string(company, "owner").equals(owner)) list.add(company);
            return data(200, list);
        }
        if (method.equals("GET") && path.startsWith("/company/")) {
            JsonObject company = companies.get(path.substring("/company/".length()));
            return company == null ? notFound("company") : data(200, company);
        }
        if (method.equals("POST") && path.equals("/company")) {
            JsonObject company = params.deepCopy();
            company.addProperty("id", UUID.randomUUID().toString());
            company.addProperty("owner", userId);
            company.addProperty("created", now());
            companies.put(string(company, "id"), company);
            return data(200, company);
        }
        if (method.equals("GET") && path.startsWith("/store/company/")) {
            String companyId = path.substring("/store/company/".length());
            if (!companies.containsKey(companyId)) return notFound("company");
            JsonArray list = new JsonArray();
            for (JsonObject store : stores.values())
                for (JsonElement company : store.getAsJsonArray("companies"))
                    if (string(company.getAsJsonObject(), "key").equals(companyId)) list.add(store);
            return data(200, list);
        }
        if (method.equals("POST") && path.equals("/store")) {
            JsonArray owners = params.has("companies") && params.get("companies").isJsonArray() ? params.getAsJsonArray("companies") : new JsonArray();
            if (owners.size() == 0) return notFound("company");
            for (JsonElement company : owners)
                if (!companies.containsKey(string(company.getAsJsonObject(), "key"))) return notFound("company");
            JsonObject store = params.deepCopy();
            store.addProperty("id", UUID.randomUUID().toString());
            store.addProperty("owner", userId);
            store.addProperty("created", now());
            stores.put(string(store, "id"), store);
            return data(200, store);
        }
        if (method.equals("POST") && path.equals("/terminal/store")) {
            if (!stores.containsKey(string(params, "idStore"))) return notFound("store");
            terminals.put(string(params, "terminalId"), params.deepCopy());
            return data(200, params);
        }
        return error(404, 404, 404, "Not found: " + method + " " + path);
    }

    /** A report the send queue posts (report/x, report/z ...), kept with its kind and the user who sent it. */
    private static synchronized Reply report(String kind, String token, String body) {
        JsonObject user = user(token);
        if (user == null) return sessionError();
        JsonObject report = new JsonObject();
        report.addProperty("id", UUID.randomUUID().toString());
        report.addProperty("kind", kind);
        report.addProperty("user", string(user, "id"));
        report.add("report", params(body));
        reports.add(report);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", string(report, "id"));
        return data(200, answer);
    }

    /** The hub's orders that match the query's company, store and status, a page of them. */
    private static synchronized Reply hubOrders(JsonObject query) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject order : hubOrders) {
            if (query.has("companyId") && !string(query, "companyId").equals(string(order, "companyId"))) continue;
            if (!selects(query, "storeId", string(order, "storeId"))) continue;
            if (!selects(query, "status", string(order, "status"))) continue;
            matching.add(order);
        }
        int offset = query.has("offset") ? query.get("offset").getAsInt() : 0;
        int limit = query.has("limit") && query.get("limit").getAsInt() > 0 ? query.get("limit").getAsInt() : matching.size();
        JsonArray values = new JsonArray();
        for (int i = offset; i < matching.size() && i < offset + limit; i++) values.add(matching.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("elements", matching.size());
        answer.add("values", values);
        return data(200, answer);
    }

    /** A query's selector ({operation eq/in, value, array}) on a field; no selector selects all. */
    private static boolean selects(JsonObject query, String field, String value) {
        if (!query.has(field) || !query.get(field).isJsonObject()) return true;
        JsonObject selector = query.getAsJsonObject(field);
        if (string(selector, "operation").equals("in") && selector.has("array") && selector.get("array").isJsonArray()) {
            for (JsonElement item : selector.getAsJsonArray("array"))
                if (value.equals(item.getAsString())) return true;
            return false;
        }
        return value.equals(string(selector, "value"));
    }

    /** The storage service's backups: the list of a store, a backup's link, and the file the link names. */
    private static synchronized Reply backup(String path, String token) {
        if (path.startsWith("file/")) {
            byte[] file = backupFiles.get(path.substring(5));
            return file == null ? notFound("backup") : new Reply(200, "application/octet-stream", file);
        }
        if (user(token) == null) return sessionError();
        if (path.startsWith("store/")) {
            String storeId = path.substring(6);
            if (!stores.containsKey(storeId)) return notFound("store");
            JsonArray list = new JsonArray();
            for (JsonObject backup : backups.values())
                if (string(backup, "idStore").equals(storeId)) list.add(backup);
            return data(200, list);
        }
        if (path.startsWith("link/")) {
            JsonObject backup = backups.get(path.substring(5));
            if (backup == null) return notFound("backup");
            JsonObject link = new JsonObject();
            link.addProperty("url", string(backup, "url"));
            link.addProperty("file", string(backup, "fName"));
            link.addProperty("size", backup.get("length").getAsDouble());
            link.addProperty("expiration", 0);
            return data(200, link);
        }
        return error(404, 404, 404, "Not found: GET backup/" + path);
    }

    /** The file kept with a receipt's PDF (an "invoices" record's id), as it was sent. */
    public static synchronized byte[] getInvoiceFile(String id) {
        return invoiceFiles.get(id);
    }

    /**
     * A form post (a "json" part with the record's data and a "file" part): the storage service's backup, or the
     * documents service's receipt PDF.
     */
    private static synchronized Reply answerForm(String method, String path, String token, String contentType, byte[] body) {
        boolean invoice = method.equals("POST") && path.equals(documentsPath + "/invoice/invoice");
        if (!invoice && !(method.equals("POST") && path.equals(storagePath + "/backup"))) return error(404, 404, 404, "Not found: " + method + " " + path);
        JsonObject user = user(token);
        if (user == null) return sessionError();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject data = null;
        byte[] file = null;
        String fileName = "";
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (headers.contains("name=\"json\"")) data = params(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (headers.contains("name=\"file\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                int name = headers.indexOf("filename=\"");
                if (name >= 0) fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
            }
        }
        if (data == null || file == null) return error(400, 100, 113, "A backup needs its data and its file");
        if (!stores.containsKey(string(data, "idStore"))) return notFound("store");
        if (invoice) {
            if (!companies.containsKey(string(data, "idCompany"))) return notFound("company");
            JsonObject pdf = new JsonObject();
            pdf.addProperty("id", UUID.randomUUID().toString());
            pdf.addProperty("idCompany", string(data, "idCompany"));
            pdf.addProperty("idStore", string(data, "idStore"));
            pdf.addProperty("idTicket", string(data, "idTicket"));
            pdf.addProperty("file", fileName);
            pdf.addProperty("length", file.length);
            pdf.addProperty("createdBy", string(user, "id"));
            invoices.put(string(pdf, "id"), pdf);
            invoiceFiles.put(string(pdf, "id"), file);
            return data(200, pdf);
        }
        String id = UUID.randomUUID().toString();
        JsonObject backup = new JsonObject();
        backup.addProperty("id", id);
        backup.addProperty("idStore", string(data, "idStore"));
        backup.addProperty("fName", string(data, "fName").isEmpty() ? fileName : string(data, "fName"));
        backup.addProperty("file", fileName);
        backup.addProperty("length", file.length);
        backup.addProperty("created", now());
        backup.addProperty("createdBy", string(user, "id"));
        backup.addProperty("url", "http://localhost:" + server.getLocalPort() + storagePath + "/backup/file/" + id);
        backups.put(id, backup);
        backupFiles.put(id, file);
        return data(200, backup);
    }

    // The accessories' software updates: the last version a run publishes for an application and
    // flavour (GET <accessories>/updates/<application>/<flavour>/<licence>, as RestfulGetLastVersion
    // asks and cRestUpdate parses), and its file at the address the version names.
    private static final Map<String, JsonObject> updates = new HashMap<>();
    private static final Map<String, byte[]> updateFiles = new HashMap<>();

    private static String updatesPath() {
        return URI.create(com.selvorix.components.communications.restful.cloud.CommonVariables.GetCloudUpdatesServer()).getPath() + "/updates/";
    }

    /** The last version of an application and flavour is this one (a cRestUpdate as JSON), its file these bytes. */
    public static synchronized void publishUpdate(String application, String flavour, JsonObject version, byte[] file) {
        String name = application + "-" + flavour + "-" + string(version, "build") + ".apk";
        version.addProperty("updateurl", System.getProperty(SETTING) + updatesPath() + "file/" + name);
        updates.put(application + "/" + flavour, version);
        updateFiles.put(name, file);
    }

    private static synchronized Reply updates(String path) {
        if (path.startsWith("file/")) {
            byte[] file = updateFiles.get(path.substring(5));
            return file == null ? notFound("file") : new Reply(200, "application/vnd.android.package-archive", file);
        }
        String[] names = path.split("/");
        JsonObject version = names.length == 3 ? updates.get(names[0] + "/" + names[1]) : null;
        return version == null ? notFound("version") : data(200, version);
    }

    private static String now() {
        return java.time.OffsetDateTime.now().withNano(0).format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static Reply notFound(String what) {
        return error(404, 100, 121, "The " + what + " does not exist");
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
            region.add("currencies", currencies(entry.getValue()));
            list.add(region);
        }
        return list;
    }

    /**
     * A region's currencies, as cRegion.cRegionCurrency: its country's currency (java.util.Currency, as cCore's
     * locale currency finds it), named from the program's currencies_full.json (name, symbol, decimals), the
     * region's only, so its default (code 1, conversion 1, active); none when the asset does not name it.
     */
    private static JsonArray currencies(String country) {
        JsonArray list = new JsonArray();
        java.util.Currency currency;
        try {
            currency = java.util.Currency.getInstance(new java.util.Locale("", country));
        } catch (IllegalArgumentException e) {
            return list;
        }
        JsonObject named;
        try (InputStream in = open("currencies_full.json"); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            named = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(currency.getCurrencyCode());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (named == null) return list;
        JsonObject item = new JsonObject();
        item.addProperty("currencyCode", "1");
        item.addProperty("iso", string(named, "code"));
        item.addProperty("cName", string(named, "name"));
        item.addProperty("symbol", string(named, "symbol"));
        item.addProperty("decimals", named.get("decimals").getAsInt());
        item.addProperty("conversion", 1);
        item.addProperty("status", "A");
        item.addProperty("isDefault", true);
        list.add(item);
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
        return new Reply(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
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
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        String reason() {
            switch (status) {
                case 200: return "OK";
                case 400: return "Bad Request";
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
