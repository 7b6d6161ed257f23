/*
 * Sends form-encoded requests over HttpURLConnection and parses the reply as a JSON object. Every
 * failure on the way becomes an empty JSONObject, so callers read fields with opt methods and
 * treat missing ones as failure.
 */
package app.helpers;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls the app's JSON APIs.
 */
public class ApiClient {

    /**
     * Sends the params URL-encoded, in the query for GET and as a form body for POST, and returns
     * the parsed JSON answer; an empty JSONObject when the request or the parsing fails.
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            // Each pair becomes key=value, joined by '&' with UTF-8 form encoding, so {"q": "a b"}
            // gives q=a+b; a null key or value throws and ends in the empty result.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // Only the exact string "POST" sends a body; any other method carries the query in the
            // URL.
            boolean post = method.equals("POST");
            if (!post && query.length() > 0) {
                // A URL that already has a query gets the parameters after '&', so "x.php?a=1"
                // with b=2 becomes "x.php?a=1&b=2".
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // An error HTTP status makes this throw, which also ends in the empty result.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("ApiClient", "request failed: " + url, e);
            return new JSONObject();
        }
    }
}
