// Stand-in for the app's account server: login 1-1-2, heartbeat 1-1-3 and card pay 1-1-6 (a billing stand-in), from data/account.json and its state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Accounts are kept by device (params.device_id, else params.sn): a new device gets a new account
 * that has not paid. Only a card that a test registered pays; nothing else sets an expiry.
 */
final class Accounts {
    static final long DAY = 86400L;

    static final class Account {
        String id;
        String password;
        String token = "";
        long expire;
    }

    static final class Card {
        String password;
        String paidMessage;
        int days;
        boolean used;
    }

    final JsonObject app;
    final String dataHost;
    int tokenSeconds;
    int nextId;
    final int passwordLength;
    final Map<String, Account> byId = new HashMap<>();
    final Map<String, Account> byDevice = new HashMap<>();
    final Map<String, Card> cards = new HashMap<>();
    final Random random = new Random();

    Accounts(JsonObject data, String dataHost) {
        this.app = data.getAsJsonObject("app");
        this.dataHost = dataHost;
        this.tokenSeconds = data.get("token_seconds").getAsInt();
        this.nextId = data.get("first_client_id").getAsInt();
        this.passwordLength = data.get("password_length").getAsInt();
    }

    /** Answers one request envelope {"system":{…},"params":{…},"method":"1-1-x"}; the sign is not checked. */
    synchronized JsonObject answer(JsonObject request) {
        JsonElement params = request.get("params");
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        String method = text(request, "method");
        long now = System.currentTimeMillis() / 1000;
        switch (method) {
            case "1-1-2":
                return login(p, now);
            case "1-1-3":
                return heartbeat(p, now);
            case "1-1-6":
                return pay(p, now);
            default:
                return reply(10001, "unknown method " + method, null);
        }
    }

    JsonObject login(JsonObject p, long now) {
        Account a;
        String id = text(p, "client_id");
        if (!id.isEmpty()) {
            a = byId.get(id);
            if (a == null || !a.password.equals(text(p, "password")))
                return reply(10015, "wrong client id or password", null);
        } else {
            String device = device(p);
            if (device.isEmpty())
                return reply(10001, "no device id", null);
            a = byDevice.get(device);
            if (a == null)
                a = create(device);
        }
        JsonObject client = new JsonObject();
        client.addProperty("client_id", a.id);
        client.addProperty("password", a.password);
        JsonObject data = new JsonObject();
        if (a.expire <= now) {
            data.add("client", client);
            return reply(10016, a.expire == 0 ? "account not paid" : "account expired", data);
        }
        renewToken(a, now);
        client.addProperty("token", a.token);
        client.addProperty("expire_time", String.valueOf(a.expire));
        client.addProperty("duration", String.valueOf((a.expire - now + DAY - 1) / DAY));
        JsonObject host = new JsonObject();
        host.addProperty("url", dataHost);
        JsonArray hosts = new JsonArray();
        hosts.add(host);
        JsonObject server = new JsonObject();
        server.add("hosts", hosts);
        server.addProperty("api", "/api");
        data.add("app", app.deepCopy());
        data.add("client", client);
        data.add("server", server);
        return reply(0, "ok", data);
    }

    JsonObject heartbeat(JsonObject p, long now) {
        Account a = byId.get(text(p, "client_id"));
        if (a == null || !a.password.equals(text(p, "password")))
            return reply(10015, "wrong client id or password", null);
        if (a.expire <= now)
            return reply(10016, "account expired", null);
        if (a.token.isEmpty() || !a.token.equals(text(p, "token")) || Long.parseLong(a.token.split("-")[1]) < now)
            return reply(10014, "token not valid", null);
        renewToken(a, now);
        JsonObject client = new JsonObject();
        client.addProperty("token", a.token);
        client.addProperty("expire_time", String.valueOf(a.expire));
        client.addProperty("time", String.valueOf(now));
        JsonObject data = new JsonObject();
        data.add("app", app.deepCopy());
        data.add("client", client);
        return reply(0, "ok", data);
    }

    JsonObject pay(JsonObject p, long now) {
        Card card = cards.get(text(p, "card_sn"));
        if (card == null || card.used || !card.password.equals(text(p, "card_pwd")))
            return reply(10018, "card not valid", null);
        String id = text(p, "client_id");
        Account a = id.isEmpty() ? byDevice.get(device(p)) : byId.get(id);
        if (a == null || !id.isEmpty() && !a.password.equals(text(p, "password")))
            return reply(10015, "wrong client id or password", null);
        a.expire = Math.max(a.expire, now) + card.days * DAY;
        card.used = true;
        JsonObject client = new JsonObject();
        client.addProperty("recharge_days", String.valueOf((a.expire - now + DAY - 1) / DAY));
        JsonObject data = new JsonObject();
        data.add("client", client);
        return reply(0, card.paidMessage, data);
    }

    synchronized void registerCard(String sn, String password, int days, String paidMessage) {
        Card card = new Card();
        card.password = password;
        card.days = days;
        card.paidMessage = paidMessage;
        cards.put(sn, card);
    }

    synchronized void setNotice(String text, int seconds) {
        JsonObject item = new JsonObject();
        item.addProperty("time", String.valueOf(seconds));
        item.addProperty("txt", text);
        JsonArray items = new JsonArray();
        items.add(item);
        app.getAsJsonObject("notice").add("vod", items);
    }

    synchronized void setTokenSeconds(int seconds) {
        tokenSeconds = seconds;
    }

    Account create(String device) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < passwordLength; i++)
            password.append(random.nextInt(10));
        a.password = password.toString();
        byId.put(a.id, a);
        byDevice.put(device, a);
        return a;
    }

    /** A token has five '-' parts; the second is its expiry in epoch seconds, never past the account's. */
    void renewToken(Account a, long now) {
        long expiry = Math.min(now + tokenSeconds, a.expire);
        a.token = a.id + "-" + expiry + "-" + Integer.toHexString(random.nextInt()) + "-"
                + Integer.toHexString(random.nextInt()) + "-" + Integer.toHexString(random.nextInt());
    }

    static String device(JsonObject p) {
        String device = text(p, "device_id");
        return device.isEmpty() ? text(p, "sn") : device;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** Replies hold no null and no boolean: code is a number, every other value a string. */
    static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null)
            r.add("data", data);
        return r;
    }
}
