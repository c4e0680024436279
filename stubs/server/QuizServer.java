// Stand-in for the app's server at R.string.url (http://localhost:8765/), which is not part of this project and
// can't be had: a small working replacement on the JDK's HTTP server and Gson. It keeps users, purchases,
// activations and started tests in memory, seeded from stubs/server/seed.json, and answers each call the app
// makes with a JSON object: status "success" or "failed", error (a message, or ""), result (a model as JSON text).
// GET /privacy.html, the page at R.string.privacy_policy_url, answers with privacy.html from beside the seed.
// Start it with: mvn -q compile exec:java -Dexec.mainClass=server.QuizServer
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class QuizServer {
    public static final int PORT = 8765;
    public static final String SEED = "stubs/server/seed.json";
    // The app's R.string values that it compares answers with
    static final String SUCCESS = "success", FAILED = "failed", NO_UPDATES = "No updates";

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> purchases = new HashMap<>();
    private final Map<String, JsonArray> activations = new HashMap<>();
    private final Map<String, JsonArray> startedTests = new HashMap<>();
    private int rows;
    private byte[] privacyPage;
    private HttpServer http;

    QuizServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement purchase : seed.getAsJsonArray("purchases")) {
            purchases.put(purchase.getAsJsonObject().get("email").getAsString(), purchase.getAsJsonObject());
        }
    }

    public static QuizServer start(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        QuizServer server = new QuizServer(JsonParser.parseString(text).getAsJsonObject());
        server.privacyPage = Files.readAllBytes(Paths.get(seedPath).resolveSibling("privacy.html"));
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, args.length > 0 ? args[0] : SEED);
        System.out.println("Listening on http://localhost:" + PORT + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("GET") && page.equals("privacy.html")) {
            send(exchange, privacyPage, "text/html; charset=utf-8");
            return;
        }
        JsonObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(page, JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            answer = failed("Bad request: " + e.getMessage());
        }
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JsonObject answer(String page, JsonObject request) {
        String email = text(request, "email");
        if (page.equals("register.jsp")) {
            return register(request, email);
        }
        JsonObject user = users.get(email);
        if (user == null) {
            return failed("No user is registered with this email");
        }
        long now = System.currentTimeMillis();
        switch (page) {
            case "login.jsp":
                return user.get("password").getAsString().equals(text(request, "password"))
                        ? success(user, "") : failed("Wrong email or password");
            case "data.jsp":
                return data(user, text(request, "date"), now);
            case "activateUniqueCode.jsp":
                return activate(user, text(request, "uniqueCode"), now);
            case "purchaseUpdate.jsp":
                JsonObject started = record(user, now);
                started.addProperty("subject", text(request, "purchaseSubject"));
                startedTests.computeIfAbsent(email, k -> new JsonArray()).add(started);
                return success(started, "");
            case "enablePurchase.jsp":
                JsonObject purchase = new JsonObject();
                purchase.addProperty("email", email);
                purchase.addProperty("tocken", text(request, "purchase_token"));
                purchase.addProperty("date", text(request, "date"));
                purchases.put(email, purchase);
                return success(purchase, "");
            case "disablePurchase.jsp":
                JsonObject owned = purchases.get(email);
                if (owned == null || !owned.get("tocken").getAsString().equals(text(request, "purchase_token"))) {
                    return failed("No purchase with this token");
                }
                purchases.remove(email);
                return success(owned, "");
            default:
                return failed("Unknown page " + page);
        }
    }

    private JsonObject register(JsonObject user, String email) {
        if (email.isEmpty()) {
            return failed("An email is required");
        }
        if (users.containsKey(email)) {
            return failed("This email is already registered");
        }
        user.addProperty("id", String.valueOf(users.size() + 1));
        users.put(email, user);
        return success(user, "");
    }

    /**
     * The user's whole data; the question lists are left out when the app already holds this date's data.
     */
    private JsonObject data(JsonObject user, String appDate, long now) {
        String email = user.get("email").getAsString();
        String date = seed.get("date").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("id", user.get("id").getAsString());
        result.addProperty("date", date);
        result.add("user", user);
        result.add("purchaseModel", purchaseModel(email, now));
        JsonArray userActivations = activations.getOrDefault(email, new JsonArray());
        JsonArray codes = new JsonArray();
        for (JsonElement activation : userActivations) {
            codes.add(code("id", activation.getAsJsonObject().get("uniqueCodeId").getAsString()));
        }
        result.add("arrayListUniqueCode", codes);
        result.add("userActivation", userActivations);
        result.add("userPurchaseList", startedTests.getOrDefault(email, new JsonArray()));
        boolean upToDate = date.equals(appDate);
        if (!upToDate) {
            for (String list : new String[]{"subjectList", "questionList", "mockupList", "practiceList"}) {
                result.add(list, seed.get(list));
            }
        }
        return success(result, upToDate ? NO_UPDATES : "");
    }

    /**
     * status: a Play purchase is held; purchaseStatus: a purchase or an activation still within its code's
     * validity days; date: when the purchase or that activation was made, else now.
     */
    private JsonObject purchaseModel(String email, long now) {
        JsonObject purchase = purchases.get(email);
        String date = purchase != null ? purchase.get("date").getAsString() : null;
        for (JsonElement element : activations.getOrDefault(email, new JsonArray())) {
            JsonObject activation = element.getAsJsonObject();
            long activated = activation.get("date").getAsLong();
            long days = Long.parseLong(code("id", activation.get("uniqueCodeId").getAsString()).get("validityDays").getAsString());
            if (date == null && now < activated + TimeUnit.DAYS.toMillis(days)) {
                date = String.valueOf(activated);
            }
        }
        JsonObject model = new JsonObject();
        model.addProperty("status", String.valueOf(purchase != null));
        model.addProperty("purchaseStatus", String.valueOf(date != null));
        model.addProperty("tocken", purchase != null ? purchase.get("tocken").getAsString() : "");
        model.addProperty("date", date != null ? date : String.valueOf(now));
        return model;
    }

    private JsonObject activate(JsonObject user, String uniqueCode, long now) {
        JsonObject code = code("uniqueCode", uniqueCode);
        if (code == null) {
            return failed("This activation code is not valid");
        }
        String codeId = code.get("id").getAsString();
        int uses = 0;
        for (JsonArray list : activations.values()) {
            for (JsonElement activation : list) {
                if (activation.getAsJsonObject().get("uniqueCodeId").getAsString().equals(codeId)) {
                    uses++;
                }
            }
        }
        if (uses >= Integer.parseInt(code.get("validityCount").getAsString())) {
            return failed("This activation code has been used up");
        }
        JsonObject activation = record(user, now);
        activation.addProperty("agentId", code.get("agentId").getAsString());
        activation.addProperty("uniqueCodeId", codeId);
        activations.computeIfAbsent(user.get("email").getAsString(), k -> new JsonArray()).add(activation);
        return success(code, "");
    }

    /**
     * The seed's activation code whose field has this value, or null.
     */
    private JsonObject code(String field, String value) {
        for (JsonElement element : seed.getAsJsonArray("uniqueCodes")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A new row of the user's: a started test or an activation.
     */
    private JsonObject record(JsonObject user, long now) {
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(++rows));
        row.addProperty("userId", user.get("id").getAsString());
        row.addProperty("date", String.valueOf(now));
        return row;
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject success(JsonObject result, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", SUCCESS);
        answer.addProperty("error", error);
        answer.addProperty("result", new Gson().toJson(result));
        return answer;
    }

    private static JsonObject failed(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", FAILED);
        answer.addProperty("error", error);
        return answer;
    }
}
