/*
 * Stand-in for the app's PHP server (Android/Express/get_All_livraisons.php and LivraisonLu.php),
 * which can't be had here. It answers on 127.0.0.1 from a list of deliveries, by default
 * livraisons.json beside this file, and keeps LivraisonLu's changes while it runs.
 */
package deliveries;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class DeliveryServer {

    private final JSONArray deliveries;
    private final HttpServer server;

    public DeliveryServer(JSONArray deliveries) throws IOException {
        this.deliveries = deliveries;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Android/Express/get_All_livraisons.php", this::allLivraisons);
        server.createContext("/Android/Express/LivraisonLu.php", this::livraisonLu);
        server.start();
    }

    /** A server holding the deliveries of livraisons.json. */
    public static DeliveryServer withSampleData() throws IOException, JSONException {
        try (InputStream in = DeliveryServer.class.getResourceAsStream("livraisons.json")) {
            return new DeliveryServer(new JSONArray(read(in)));
        }
    }

    /** The base address, to store as the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET CodeCml, ACL_All: ACL_All 1 gets every delivery, else those of that CodeCml. */
    private void allLivraisons(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        JSONArray found = new JSONArray();
        synchronized (deliveries) {
            for (int i = 0; i < deliveries.length(); i++) {
                JSONObject delivery = deliveries.optJSONObject(i);
                if ("1".equals(params.get("ACL_All"))
                        || delivery.optString("CodeCml").equals(params.get("CodeCml"))) {
                    found.put(delivery);
                }
            }
        }
        reply(exchange, found.length() > 0
                ? "{\"success\":1,\"All_livraisons\":" + found + "}"
                : "{\"success\":0,\"message\":\"Aucune livraison\"}");
    }

    /** POST CodeLivraison: marks that delivery read (LivLu "1"). */
    private void livraisonLu(HttpExchange exchange) throws IOException {
        String code = parse(read(exchange.getRequestBody())).get("CodeLivraison");
        int success = 0;
        synchronized (deliveries) {
            for (int i = 0; i < deliveries.length(); i++) {
                JSONObject delivery = deliveries.optJSONObject(i);
                if (delivery.optString("Code_Livraison").equals(code)) {
                    try {
                        delivery.put("LivLu", "1");
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                    success = 1;
                }
            }
        }
        reply(exchange, "{\"success\":" + success + "}");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, StandardCharsets.UTF_8).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
