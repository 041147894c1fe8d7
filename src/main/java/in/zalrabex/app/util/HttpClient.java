/*
 * Every call goes through the one static client, whose timeout is set once when the class loads.
 * Each URL passes through route, and each header map becomes an array for the request.
 */
package in.zalrabex.app.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.Map;

/**
 * One AsyncHttpClient for every request of the app. The system property "zalrabex.api" (for
 * example http://127.0.0.1:8080) replaces the scheme and host of each URL; unset, URLs go out as
 * written.
 */
public class HttpClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(Constants.HTTP_TIMEOUT);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler, Map<String, String> headers) {
        client.get(null, route(url), toHeaders(headers), params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler, Map<String, String> headers) {
        client.post(null, route(url), toHeaders(headers), params, null, handler);
    }

    private static Header[] toHeaders(Map<String, String> headers) {
        if (headers == null) {
            // No map means the request carries no extra headers.
            return null;
        }
        Header[] result = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            result[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        return result;
    }

    static String route(String url) {
        String api = System.getProperty("zalrabex.api");
        if (api == null || api.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return api.replaceAll("/+$", "") + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
