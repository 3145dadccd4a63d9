package net.meldarel.netexpress;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Sends a request to the server and reads its JSON reply.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

    /**
     * GET sends the params as the query string, POST as a form body, both URL-encoded. A request
     * that fails, or a reply that is not JSON, gives an empty JSONObject, so that reading a field
     * of it throws JSONException.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection;
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(scanner.hasNext() ? scanner.next() : "");
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return new JSONObject();
        }
    }
}
