/*
 * Stand-in for the app's server. The real server can't be had, so this small replacement serves
 * every path of the app's ApiService and BidBatchApi over HTTP (the JDK's com.sun.net.httpserver,
 * JSON by Gson) and does the work from each request: accounts, wallet, deposits, withdrawals, bids,
 * results and their settlement, histories, notifications, settings. State lives in memory, seeded
 * from stubs/server/seed.json. Standalone it listens on port 8080; tests and the start run it
 * in-process on a free port through shared().
 */
package com.evremex.xsi.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] TIME_PATTERNS = {"hh:mm a", "h:mm a", "HH:mm", "HH:mm:ss"};

    private static StandInServer shared;
    private static int sharedPort;

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final Set<String> failing = new HashSet<>();
    private boolean stopped;

    private JsonObject settings, contact;
    private JsonArray rates, markets, results, users, transactions, bids, notifications;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        this.port = http.getAddress().getPort();
        reset();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The server of this JVM: started on a free port at the first call (and again on the same
     * port after stop()), with System property api.base.url pointing at it.
     */
    public static synchronized StandInServer shared() {
        if (shared == null || shared.stopped) {
            shared = start(sharedPort);
            sharedPort = shared.port;
            System.setProperty("api.base.url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        stopped = true;
        http.stop(0);
        pool.shutdownNow();
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        JsonObject seed = loadSeed();
        failing.clear();
        settings = seed.getAsJsonObject("settings");
        contact = seed.getAsJsonObject("contact");
        rates = seed.getAsJsonArray("rates");
        markets = seed.getAsJsonArray("markets");
        users = seed.getAsJsonArray("users");
        results = datedCopy(seed.getAsJsonArray("results"));
        transactions = datedCopy(seed.getAsJsonArray("transactions"));
        notifications = seed.getAsJsonArray("notifications");
        bids = new JsonArray();
    }

    /** Makes a path (e.g. "game_rates") answer HTTP 500 until reset(). */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    /** The live settings, e.g. to change a limit or the app version from a test. */
    public synchronized JsonObject settings() {
        return settings;
    }

    /** The live contact data (WhatsApp, Telegram, UPI ids, notice board). */
    public synchronized JsonObject contact() {
        return contact;
    }

    /** The stored account of a mobile number, or null. */
    public synchronized JsonObject user(String mobile) {
        for (JsonElement e : users) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The live markets; a test may add or change one (gameName, marketType, segment, openTime, closeTime). */
    public synchronized JsonArray markets() {
        return markets;
    }

    /** The wallet entries of a mobile number, oldest first. */
    public synchronized JsonArray transactions(String mobile) {
        JsonArray list = new JsonArray();
        for (JsonElement e : transactions) if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) list.add(e);
        return list;
    }

    /** Adds a notification for everyone and returns its id. */
    public synchronized int addNotification(String title, String message) {
        int id = 0;
        for (JsonElement e : notifications) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject n = new JsonObject();
        n.addProperty("id", id + 1);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("createdAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        notifications.add(n);
        return id + 1;
    }

    /** Declares today's result of a market (a null panna stays undeclared), as admin/declare_result does. */
    public synchronized JsonObject declareResult(String gameName, String openPanna, String closePanna) {
        JsonObject req = new JsonObject();
        req.addProperty("game_name", gameName);
        if (openPanna != null) req.addProperty("open_panna", openPanna);
        if (closePanna != null) req.addProperty("close_panna", closePanna);
        return declareResult(req);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(8080);
        System.out.println("Stand-in server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int code = 200;
        JsonObject out;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject req = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            synchronized (this) {
                out = failing.contains(path) ? failure("Server error") : route(path, req);
                if (failing.contains(path)) {
                    code = 500;
                } else if (out == null) {
                    code = 404;
                    out = failure("Unknown path " + path);
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            out = failure("Bad request: " + e.getMessage());
        }
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject route(String path, JsonObject req) {
        if (path.startsWith("games/segment/")) return games("segment", path.substring("games/segment/".length()));
        switch (path) {
            case "check_mobile": return checkMobile(str(req, "mobile"));
            case "login": return login(req);
            case "signup": return signup(req);
            case "profile": return profile(str(req, "mobile"));
            case "profile/update": return updateProfile(req);
            case "change_password": return changePassword(req);
            case "contact": return success(null, contact);
            case "settings": return success(null, settings);
            case "notifications": return notifications(toInt(str(req, "last_seen_id")));
            case "games": return games("marketType", str(req, "market_type"));
            case "game_rates": return success(null, object("rates", rates));
            case "results": return results(req);
            case "wallet/balance": return balance(str(req, "mobile"));
            case "wallet/deposit": return deposit(req);
            case "wallet/withdraw": return withdraw(req);
            case "wallet/withdraw_status": return withdrawStatus();
            case "wallet/withdrawals": return history(str(req, "mobile"), "", "withdraw", toInt(str(req, "limit")));
            case "wallet/history": return history(str(req, "mobile"), str(req, "date"), "", 0);
            case "bank_details": return bankDetails(str(req, "mobile"));
            case "bank_details/save": return saveBankDetails(req);
            case "bids/place": return placeBids(str(req, "mobile"), str(req, "game_name"), List.of(req));
            case "bids/batch": return placeBids(str(req, "mobile"), str(req, "game_name"), objects(req.getAsJsonArray("bids")));
            case "bids/history": return bidHistory(str(req, "mobile"), str(req, "date"), false);
            case "bids/win_loss": return bidHistory(str(req, "mobile"), str(req, "date"), true);
            case "admin/declare_result": return declareResult(req);
            default: return null;
        }
    }

    // ---- Accounts ----

    private JsonObject checkMobile(String mobile) {
        JsonObject u = user(mobile);
        JsonObject data = new JsonObject();
        data.addProperty("exists", u != null);
        if (u != null) {
            data.addProperty("status", str(u, "status"));
            data.addProperty("name", str(u, "name"));
        }
        return success(null, data);
    }

    private JsonObject login(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return failure("Mobile number not registered");
        if (!"Active".equalsIgnoreCase(str(u, "status"))) return failure("Account is " + str(u, "status").toLowerCase(Locale.ROOT) + ". Contact support.");
        if (!str(u, "password").equals(str(req, "password"))) return failure("Incorrect password");
        u.addProperty("firebaseToken", str(req, "firebaseToken"));
        return success("Login successful!", account(u));
    }

    private JsonObject signup(JsonObject req) {
        String name = str(req, "name").trim(), mobile = str(req, "mobile").trim();
        String pin = str(req, "pin").isEmpty() ? str(req, "password") : str(req, "pin");
        if (name.isEmpty()) return failure("Please enter your name");
        if (!mobile.matches("\\d{10}")) return failure("Enter a valid 10-digit mobile number");
        if (pin.isEmpty()) return failure("Please enter a password");
        if (user(mobile) != null) return failure("Mobile number already registered");
        int id = 0;
        for (JsonElement e : users) id = Math.max(id, e.getAsJsonObject().get("userId").getAsInt());
        JsonObject u = new JsonObject();
        u.addProperty("userId", id + 1);
        u.addProperty("name", name);
        u.addProperty("mobile", mobile);
        u.addProperty("password", pin);
        u.addProperty("email", "");
        u.addProperty("joinedDate", LocalDate.now().format(DATE));
        u.addProperty("status", "Active");
        u.addProperty("balance", 0.0);
        users.add(u);
        double bonus = toDouble(str(settings, "welcomeBonus"));
        if (bonus > 0) credit(u, bonus, "received", "admin", "Welcome bonus");
        return success("Account created", account(u));
    }

    private JsonObject account(JsonObject u) {
        JsonObject data = new JsonObject();
        data.add("userId", u.get("userId"));
        data.addProperty("name", str(u, "name"));
        data.addProperty("mobile", str(u, "mobile"));
        data.addProperty("balance", money(balanceOf(u)));
        return data;
    }

    private JsonObject profile(String mobile) {
        JsonObject u = user(mobile);
        if (u == null) return failure("User not found");
        JsonObject data = new JsonObject();
        for (String k : new String[] {"name", "email", "joinedDate", "status"}) data.addProperty(k, str(u, k));
        return success(null, data);
    }

    private JsonObject updateProfile(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return failure("User not found");
        if (str(req, "name").trim().isEmpty()) return failure("Name cannot be empty");
        u.addProperty("name", str(req, "name").trim());
        if (req.has("email")) u.addProperty("email", str(req, "email").trim());
        return success("Profile updated", null);
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject u = null;
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "userId").equals(str(req, "user_id"))) u = e.getAsJsonObject();
        }
        if (u == null) return failure("User not found");
        if (!str(u, "password").equals(str(req, "current_password"))) return failure("Current password is incorrect");
        if (str(req, "new_password").isEmpty()) return failure("New password cannot be empty");
        u.addProperty("password", str(req, "new_password"));
        return success("Password changed", null);
    }

    private JsonObject notifications(int lastSeenId) {
        JsonArray list = new JsonArray();
        int maxId = 0, unread = 0;
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject n = notifications.get(i).getAsJsonObject().deepCopy();
            int id = n.get("id").getAsInt();
            maxId = Math.max(maxId, id);
            n.addProperty("isRead", id <= lastSeenId);
            if (id > lastSeenId) unread++;
            list.add(n);
        }
        JsonObject data = object("notifications", list);
        data.addProperty("maxId", maxId);
        data.addProperty("unreadCount", unread);
        return success(null, data);
    }

    // ---- Markets and results ----

    private JsonObject games(String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : markets) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, key).equalsIgnoreCase(value.trim())) continue;
            JsonObject g = m.deepCopy();
            JsonObject r = result(str(m, "gameName"), LocalDate.now().format(DATE));
            if (r != null) g.add("result", r);
            list.add(g);
        }
        return success(null, object("games", list));
    }

    private JsonObject results(JsonObject req) {
        String date = str(req, "date").isEmpty() ? LocalDate.now().format(DATE) : str(req, "date");
        int limit = str(req, "limit").isEmpty() ? Integer.MAX_VALUE : toInt(str(req, "limit"));
        JsonArray list = new JsonArray();
        for (JsonElement e : results) {
            if (date.equals(str(e.getAsJsonObject(), "date")) && list.size() < limit) list.add(e);
        }
        return success(null, object("results", list));
    }

    private JsonObject result(String gameName, String date) {
        for (JsonElement e : results) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "gameName").equalsIgnoreCase(gameName) && str(r, "date").equals(date)) return r;
        }
        return null;
    }

    private JsonObject market(String gameName) {
        for (JsonElement e : markets) {
            if (str(e.getAsJsonObject(), "gameName").equalsIgnoreCase(gameName.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A session takes bids until its time: the open session until openTime, the close one until closeTime. */
    private static boolean sessionOpen(JsonObject market, String session) {
        LocalTime end = parseTime(str(market, "open".equals(session) ? "openTime" : "closeTime"));
        return end != null && LocalTime.now().isBefore(end);
    }

    /** Declares (part of) a market's result for a date and settles the bids it decides. */
    private JsonObject declareResult(JsonObject req) {
        JsonObject m = market(str(req, "game_name"));
        if (m == null) return failure("Unknown market");
        String date = str(req, "date").isEmpty() ? LocalDate.now().format(DATE) : str(req, "date");
        JsonObject r = result(str(m, "gameName"), date);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("gameName", str(m, "gameName"));
            r.addProperty("date", date);
            results.add(r);
        }
        for (String side : new String[] {"open", "close"}) {
            String panna = str(req, side + "_panna"), digit = str(req, side + "_digit");
            if (!panna.isEmpty()) {
                r.addProperty(side + "Panna", panna);
                if (digit.isEmpty()) digit = String.valueOf(panna.chars().map(c -> c - '0').sum() % 10);
            }
            if (!digit.isEmpty()) r.addProperty(side + "Digit", digit);
        }
        int settled = 0;
        for (JsonElement e : bids) {
            JsonObject bid = e.getAsJsonObject();
            if (!"pending".equals(str(bid, "status")) || !str(bid, "game").equalsIgnoreCase(str(m, "gameName")) || !date.equals(str(bid, "date"))) continue;
            Boolean won = judge(bid.getAsJsonObject("digits"), r);
            if (won == null) continue;
            settled++;
            bid.addProperty("status", won ? "win" : "loss");
            bid.addProperty("declareAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            if (won) {
                JsonObject rate = rate(str(bid, "gameType"));
                double win = toDouble(str(bid, "amount")) * toDouble(str(rate, "win")) / Math.max(1, toDouble(str(rate, "bet")));
                bid.addProperty("winningAmount", money(win));
                credit(user(str(bid, "mobile")), win, "received", "winning", "Game " + str(bid, "game") + " (" + cap(str(bid, "session")) + ") " + str(bid, "gameType") + " win");
            }
        }
        JsonObject data = object("result", r);
        data.addProperty("settled", settled);
        return success("Result declared", data);
    }

    /** True or false once every part the bid names is declared; null while one is missing. */
    private static Boolean judge(JsonObject digits, JsonObject r) {
        boolean won = true;
        for (String key : digits.keySet()) {
            String want = str(digits, key);
            String got = want.length() == 2 && key.endsWith("Digit")
                    ? (r.has("openDigit") && r.has("closeDigit") ? str(r, "openDigit") + str(r, "closeDigit") : "")
                    : str(r, key);
            if (got.isEmpty()) return null;
            won &= want.equals(got);
        }
        return won;
    }

    private JsonObject rate(String name) {
        for (JsonElement e : rates) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    // ---- Wallet ----

    private JsonObject balance(String mobile) {
        JsonObject u = user(mobile);
        if (u == null) return failure("User not found");
        JsonObject data = new JsonObject();
        data.addProperty("balance", money(balanceOf(u)));
        double held = 0;
        for (JsonElement e : transactions) {
            JsonObject t = e.getAsJsonObject();
            if (mobile.equals(str(t, "mobile")) && "withdraw".equals(str(t, "mode")) && "pending".equals(str(t, "status"))) held += toDouble(str(t, "amount"));
        }
        data.addProperty("passbookBalance", money(balanceOf(u) + held));
        return success(null, data);
    }

    private JsonObject deposit(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        double amount = toDouble(str(req, "amount"));
        if (u == null) return failure("User not found");
        if (amount <= 0) return failure("Invalid amount");
        String status = str(req, "status").toLowerCase(Locale.ROOT);
        String remark = "UPI deposit, UTR " + str(req, "utr") + (str(req, "txn_id").isEmpty() ? "" : ", order " + str(req, "txn_id"));
        if ("success".equals(status)) credit(u, amount, "received", "deposit", remark);
        else record(u, amount, "received", "deposit", status, remark);
        return success("success".equals(status) ? "Deposit credited" : "Deposit recorded", null);
    }

    private JsonObject withdraw(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        double amount = toDouble(str(req, "amount"));
        if (u == null) return failure("User not found");
        if (amount <= 0) return failure("Invalid amount");
        if (!withdrawWindowOpen()) return failure("Withdrawals are open between " + str(settings, "withdrawOpenTime") + " and " + str(settings, "withdrawCloseTime"));
        if (amount > balanceOf(u)) return failure("Insufficient balance. Available: ₹" + money(balanceOf(u)));
        u.addProperty("balance", balanceOf(u) - amount);
        record(u, amount, "paid", "withdraw", "pending", (str(req, "method") + " " + str(req, "remark")).trim());
        return success("Withdraw request of ₹" + money(amount) + " submitted", null);
    }

    private JsonObject withdrawStatus() {
        boolean open = withdrawWindowOpen();
        JsonObject data = new JsonObject();
        data.addProperty("isAvailable", open);
        return success(open ? "Withdrawals are available" : "Withdrawals are open between " + str(settings, "withdrawOpenTime") + " and " + str(settings, "withdrawCloseTime"), data);
    }

    private boolean withdrawWindowOpen() {
        LocalTime from = parseTime(str(settings, "withdrawOpenTime")), to = parseTime(str(settings, "withdrawCloseTime"));
        LocalTime now = LocalTime.now();
        return from != null && to != null && !now.isBefore(from) && now.isBefore(to);
    }

    /** The user's entries, newest first: all of one day, or one mode (limited). */
    private JsonObject history(String mobile, String date, String mode, int limit) {
        if (user(mobile) == null) return failure("User not found");
        JsonArray items = new JsonArray();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JsonObject t = transactions.get(i).getAsJsonObject();
            if (!mobile.equals(str(t, "mobile")) || (!date.isEmpty() && !date.equals(str(t, "date")))
                    || (!mode.isEmpty() && !mode.equals(str(t, "mode"))) || (limit > 0 && items.size() >= limit)) continue;
            items.add(t);
        }
        return success(null, object("items", items));
    }

    private JsonObject bankDetails(String mobile) {
        JsonObject u = user(mobile);
        if (u == null) return failure("User not found");
        return success(null, u.has("bank") ? u.getAsJsonObject("bank") : null);
    }

    private JsonObject saveBankDetails(JsonObject req) {
        JsonObject u = user(str(req, "mobile"));
        if (u == null) return failure("User not found");
        if (str(req, "account_holder").isBlank() || str(req, "account_number").isBlank() || str(req, "ifsc").isBlank()) {
            return failure("Account holder, account number and IFSC are required");
        }
        JsonObject bank = new JsonObject();
        String[][] keys = {{"accountHolder", "account_holder"}, {"accountNumber", "account_number"}, {"ifsc", "ifsc"}, {"bankName", "bank_name"}, {"branch", "branch"}};
        for (String[] k : keys) bank.addProperty(k[0], str(req, k[1]).trim());
        u.add("bank", bank);
        return success("Bank details saved", null);
    }

    // ---- Bids ----

    private JsonObject placeBids(String mobile, String gameName, List<JsonObject> entries) {
        JsonObject u = user(mobile);
        JsonObject m = market(gameName);
        if (u == null) return failure("User not found");
        if (m == null) return failure("Unknown market " + gameName);
        if (entries.isEmpty()) return failure("No bids");
        double total = 0;
        List<JsonObject> placed = new ArrayList<>();
        for (JsonObject e : entries) {
            double amount = toDouble(str(e, "amount"));
            String session = str(e, "session").toLowerCase(Locale.ROOT);
            JsonObject digits = new JsonObject();
            for (String side : new String[] {"open", "close"}) {
                if (!str(e, side + "_digit").isEmpty()) digits.addProperty(side + "Digit", str(e, side + "_digit"));
                if (!str(e, side + "_panna").isEmpty()) digits.addProperty(side + "Panna", str(e, side + "_panna"));
            }
            String kind = kind(digits);
            if (amount <= 0) return failure("Invalid amount");
            if (kind == null) return failure("Invalid bid digits");
            if (!session.equals("open") && !session.equals("close")) return failure("Invalid session");
            if (!sessionOpen(m, session)) return failure(str(m, "gameName") + " " + cap(session) + " session is closed");
            total += amount;
            JsonObject bid = new JsonObject();
            bid.addProperty("id", bids.size() + placed.size() + 1);
            bid.addProperty("mobile", mobile);
            bid.addProperty("game", str(m, "gameName"));
            bid.addProperty("gameType", kind);
            bid.addProperty("gameTypeId", str(e, "game_type"));
            bid.addProperty("session", session);
            bid.addProperty("amount", money(amount));
            bid.addProperty("winningAmount", "0");
            bid.addProperty("status", "pending");
            bid.addProperty("date", LocalDate.now().format(DATE));
            bid.addProperty("time", LocalTime.now().format(TIME));
            bid.addProperty("timestamp", Instant.now().toEpochMilli());
            bid.add("digits", digits);
            placed.add(bid);
        }
        if (total > balanceOf(u) + 1e-9) return failure("Insufficient balance. Available: ₹" + money(balanceOf(u)));
        u.addProperty("balance", balanceOf(u) - total);
        for (JsonObject bid : placed) {
            bids.add(bid);
            String label = String.join(" ", bid.getAsJsonObject("digits").entrySet().stream().map(d -> d.getValue().getAsString()).toArray(String[]::new));
            record(u, toDouble(str(bid, "amount")), "paid", "bid", "success", "Game " + str(bid, "game") + " (" + cap(str(bid, "session")) + ") " + str(bid, "gameType") + " " + label);
        }
        return success(placed.size() == 1 ? "Bid placed successfully" : placed.size() + " bids placed successfully", null);
    }

    /** The game type a bid's digits make, or null when they make none. */
    private static String kind(JsonObject d) {
        String od = str(d, "openDigit"), cd = str(d, "closeDigit"), op = str(d, "openPanna"), cp = str(d, "closePanna");
        for (String digit : new String[] {od, cd}) if (!digit.matches("\\d{0,2}")) return null;
        for (String panna : new String[] {op, cp}) if (!panna.matches("(\\d{3})?")) return null;
        int digits = (od.isEmpty() ? 0 : 1) + (cd.isEmpty() ? 0 : 1), pannas = (op.isEmpty() ? 0 : 1) + (cp.isEmpty() ? 0 : 1);
        if (pannas == 2 && digits == 0) return "Full Sangam";
        if (pannas == 1 && digits == 1) return (od + cd).length() == 1 ? "Half Sangam" : null;
        if (pannas == 1) {
            String p = op + cp;
            long distinct = p.chars().distinct().count();
            return distinct == 3 ? "Single Panna" : distinct == 2 ? "Double Panna" : "Triple Panna";
        }
        if (digits == 1) return (od + cd).length() == 2 ? "Jodi Digit" : "Single Digit";
        return null;
    }

    private JsonObject bidHistory(String mobile, String date, boolean settledOnly) {
        if (user(mobile) == null) return failure("User not found");
        JsonArray list = new JsonArray();
        for (int i = bids.size() - 1; i >= 0; i--) {
            JsonObject b = bids.get(i).getAsJsonObject();
            if (!mobile.equals(str(b, "mobile")) || (!date.isEmpty() && !date.equals(str(b, "date")))) continue;
            if (settledOnly && "pending".equals(str(b, "status"))) continue;
            JsonObject row = b.deepCopy();
            row.addProperty("bidDate", str(b, "date"));
            list.add(row);
        }
        return success(null, object(settledOnly ? "history" : "bids", list));
    }

    // ---- State helpers ----

    private void credit(JsonObject u, double amount, String type, String mode, String remark) {
        u.addProperty("balance", balanceOf(u) + amount);
        record(u, amount, type, mode, "success", remark);
    }

    private void record(JsonObject u, double amount, String type, String mode, String status, String remark) {
        JsonObject t = new JsonObject();
        t.addProperty("mobile", str(u, "mobile"));
        t.addProperty("type", type);
        t.addProperty("mode", mode);
        t.addProperty("status", status);
        t.addProperty("amount", money(amount));
        t.addProperty("remark", remark);
        t.addProperty("date", LocalDate.now().format(DATE));
        t.addProperty("time", LocalTime.now().format(TIME));
        transactions.add(t);
    }

    private static double balanceOf(JsonObject u) {
        return u.get("balance").getAsDouble();
    }

    /** A copy of seed rows whose daysAgo becomes a date (yyyy-MM-dd). */
    private static JsonArray datedCopy(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (row.has("daysAgo")) row.addProperty("date", LocalDate.now().minusDays(row.remove("daysAgo").getAsInt()).format(DATE));
            if (row.has("amount")) row.addProperty("amount", money(row.get("amount").getAsDouble()));
            out.add(row);
        }
        return out;
    }

    private static JsonObject loadSeed() {
        String configured = System.getProperty("stub.seed");
        Path dir = Paths.get("").toAbsolutePath();
        Path file = configured != null ? Paths.get(configured) : dir.resolve("stubs/server/seed.json");
        while (configured == null && !Files.exists(file) && dir.getParent() != null) {
            dir = dir.getParent();
            file = dir.resolve("stubs/server/seed.json");
        }
        try {
            return new JsonParser().parse(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Seed not found: " + file, e);
        }
    }

    private static LocalTime parseTime(String text) {
        for (String pattern : TIME_PATTERNS) {
            try {
                return LocalTime.parse(text.trim().toUpperCase(Locale.ROOT), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (RuntimeException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static int toInt(String s) {
        return (int) toDouble(s);
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String cap(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject success(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (message != null) o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }
}
