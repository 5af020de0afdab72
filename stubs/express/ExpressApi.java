/*
 * Stand-in for the express API (express/type, express/query), which can't be reached here.
 * A small HTTP server on this machine that works out every answer from express.json beside it
 * and the request; the tests and the start run it, and point the setting express.api at it.
 */
package express;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the companies array for /express/type. For /express/query it looks up the shipment by its
 * number and gives status 201 when none matches, or 202 when the shipment has a phone other than
 * the mobile parameter. Otherwise it gives status 0 with the shipment's list and the company name
 * found by its type. Every reply is HTTP 200, with the outcome only in the JSON status and msg.
 */
public class ExpressApi {

    /** Starts the stand-in on a free local port and points express.api at it. */
    public static void start() throws IOException {
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/express/express.json", StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray companies = data.getAsJsonArray("companies");
        JsonArray shipments = data.getAsJsonArray("shipments");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/express/type", exchange -> answer(exchange, ok(companies)));
        server.createContext("/express/query", exchange -> answer(exchange, query(companies, shipments, params(exchange))));
        server.start();
        System.setProperty("express.api", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static JsonObject query(JsonArray companies, JsonArray shipments, Map<String, String> params) {
        JsonObject shipment = find(shipments, "number", params.get("number"));
        if (shipment == null) {
            return error(201, "没有找到单号 " + params.get("number") + " 的物流信息");
        }
        if (shipment.has("phone") && !shipment.get("phone").getAsString().equals(params.get("mobile"))) {
            return error(202, "手机号与单号 " + params.get("number") + " 不符");
        }
        String type = shipment.get("type").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("number", shipment.get("number").getAsString());
        result.addProperty("type", type);
        result.addProperty("typename", find(companies, "type", type).get("name").getAsString());
        result.add("list", shipment.get("list"));
        return ok(result);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = error(0, "ok");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> params(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
